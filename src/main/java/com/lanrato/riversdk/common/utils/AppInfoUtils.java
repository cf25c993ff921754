/*
 * Reads the version code and version name of the context's own package, both through one shared
 * PackageInfo lookup made with no flags. A NameNotFoundException from the package manager passes
 * straight to the caller.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Version of the app that the context belongs to.
 */
public class AppInfoUtils {

    /**
     * The int versionCode is returned as its decimal text, so a code of 12 comes back as "12".
     */
    public static String getVersionCode(Context context) throws PackageManager.NameNotFoundException {
        return String.valueOf(getPackageInfo(context).versionCode);
    }

    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return getPackageInfo(context).versionName;
    }

    private static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }
}
