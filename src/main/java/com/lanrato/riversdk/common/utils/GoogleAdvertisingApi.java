package com.lanrato.riversdk.common.utils;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Loaded by reflection from CommonUtils.getGoogleAdvertisingId, only once Play services are known
 * to be present. Exceptions go to that caller.
 */
public class GoogleAdvertisingApi {

    public static String getPlayAdId(Context context) throws Exception {
        // getAdvertisingIdInfo blocks on a call to Play services and throws if it runs on the main
        // thread.
        return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
    }
}
