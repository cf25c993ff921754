/*
 * Checks the device and locale readers of DeviceInfoUtils under Robolectric. Each input is set
 * through the framework: qualifiers, secure settings, a sticky broadcast, the default zone and a
 * shadowed telephony service. The test then compares the strings it gets back. Only the time-zone
 * test changes JVM-wide state, and the After hook puts it back.
 */
package com.lanrato.riversdk.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoUtilsTest {
    /**
     * Captured once when the class loads, before any test swaps the default, so it holds the zone
     * the JVM started with.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    private final Application context = RuntimeEnvironment.getApplication();

    @After
    public void restoreZone() {
        // TimeZone.setDefault is process-wide, so without this reset later tests in the same JVM
        // would run in the Kolkata zone.
        TimeZone.setDefault(ZONE);
    }

    @Test
    @Config(qualifiers = "fr-rCA")
    public void systemAndResourceLocale() {
        assertEquals("fr", DeviceInfoUtils.getLanguageCode());
        assertEquals("CA", DeviceInfoUtils.getCountryCode());
        // Under the fr-rCA qualifier the language code must equal the system locale's language, so
        // both readers agree.
        assertEquals(DeviceInfoUtils.getSystemLocale().getLanguage(), DeviceInfoUtils.getLanguageCode());
        assertEquals("fr", DeviceInfoUtils.getResourceLanguage());
        assertEquals("CA", DeviceInfoUtils.getResourceCountry());
        assertEquals("fr_CA", DeviceInfoUtils.getResourceLocale().toString());
    }

    @Test
    public void deviceFacts() {
        // Any id string works here, because the getter must return exactly what the secure setting
        // holds.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // These three values are whatever the Robolectric runtime reports, and the test does not
        // set them.
        assertEquals("15", DeviceInfoUtils.getOsVersion());
        assertEquals("android", DeviceInfoUtils.getPlatformName());
        assertEquals("robolectric", DeviceInfoUtils.getDeviceModel());
        assertEquals("9774d56d682e549c", DeviceInfoUtils.getAndroidId(context));
        assertTrue(DeviceInfoUtils.getCpuCount() >= 1);
    }

    @Test
    public void batteryLevelIsTheLastBroadcastLevel() {
        // With no battery broadcast sent yet the level is null, not a number.
        assertNull(DeviceInfoUtils.getBatteryLevel(context));
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57));
        // The level comes back as the string form of the extra, so 57 becomes "57".
        assertEquals("57", DeviceInfoUtils.getBatteryLevel(context));
    }

    @Test
    public void timeZoneNameAndUtcOffset() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        assertEquals("IST", DeviceInfoUtils.getTimeZoneName());
        assertEquals("GMT+05:30", DeviceInfoUtils.getUtcOffsetString());
        // -12600000 ms is -3.5 hours, giving a minus sign, 03 hours and 30 minutes. With both
        // flags false the result has no GMT prefix and no colon, unlike the line above.
        assertEquals("-0330", DeviceInfoUtils.formatUtcOffset(false, false, -12600000));
    }

    @Test
    public void simStateAndCarrierName() {
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertFalse(DeviceInfoUtils.isSimReady(context));
        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        assertTrue(DeviceInfoUtils.isSimReady(context));

        // Each row pairs an operator code with the carrier name expected for it. The last code
        // lies outside the first three, which checks the result for an unlisted operator.
        String[][] carriers = {{"46000", "中国移动"}, {"46001", "中国联通"}, {"46011", "中国电信"}, {"31026", "未知"}};
        for (String[] carrier : carriers) {
            telephony.setSimOperator(carrier[0]);
            assertEquals(carrier[0], DeviceInfoUtils.getSimOperator(context));
            assertEquals(carrier[1], DeviceInfoUtils.getCarrierName(context));
        }
    }
}
