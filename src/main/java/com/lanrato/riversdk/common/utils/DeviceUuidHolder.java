/*
 * Provides one UUID per installation: the first constructor call in a process loads it from the
 * DeviceUUID_Setting preferences, or generates a random one and stores it, and every later
 * instance shares that static value.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;

import java.util.UUID;

public class DeviceUuidHolder {

    public static final String PREFS_NAME = "DeviceUUID_Setting";

    protected static final String USER_ID_KEY = "customUserId";
    protected static UUID deviceUuid;

    public DeviceUuidHolder(Context context) {
        // The class lock keeps concurrent first constructors from generating and storing two
        // different IDs.
        synchronized (DeviceUuidHolder.class) {
            if (deviceUuid == null) {
                String id = ApplicationPrefUtils.getString(context.getApplicationContext(), PREFS_NAME, USER_ID_KEY, null);
                if (id != null) {
                    // Use the ID from previous time
                    deviceUuid = UUID.fromString(id);

                } else {
                    // Generate a new random UUID
                    deviceUuid = UUID.randomUUID();
                    ApplicationPrefUtils.putString(context.getApplicationContext(), PREFS_NAME, USER_ID_KEY, deviceUuid.toString());
                }
            }
        }
    }

    public UUID getDeviceUuid() {
        return deviceUuid;
    }
}
