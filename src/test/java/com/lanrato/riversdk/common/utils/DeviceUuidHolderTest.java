/*
 * Checks that DeviceUuidHolder stores the UUID it makes in shared preferences. It then checks that
 * the same value is read back once the static in-memory copy is cleared.
 */
package com.lanrato.riversdk.common.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DeviceUuidHolderTest {

    @Test
    public void uuidIsSavedAndTheSameOnTheNextStart() {
        Context context = RuntimeEnvironment.getApplication();
        UUID first = new DeviceUuidHolder(context).getDeviceUuid();
        assertEquals(first.toString(), ApplicationPrefUtils.getString(context,
                DeviceUuidHolder.PREFS_NAME, DeviceUuidHolder.USER_ID_KEY, null));

        // A new process starts without the in-memory UUID.
        DeviceUuidHolder.deviceUuid = null;
        // With the static field cleared, a fresh holder can only get the earlier UUID from the
        // stored preference string.
        assertEquals(first, new DeviceUuidHolder(context).getDeviceUuid());
    }
}
