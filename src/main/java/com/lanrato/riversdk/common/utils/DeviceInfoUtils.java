/*
 * Reads device and environment facts for the SDK: locales from the default locale list and from
 * the system resources, OS version and model, ANDROID_ID, battery level, time-zone name and UTC
 * offset text, SIM state and operator code, and the CPU core count. Each getter queries the
 * platform on every call except getCpuCount, which caches its result in a static field.
 * formatUtcOffset and appendPadded build the offset string that getUtcOffsetString returns.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.Build;
import android.os.LocaleList;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Various static Utility functions.
 */
public class DeviceInfoUtils {

    public static final String getDeviceId(Context ctx) {
        return "";
    }

    public static final Locale getSystemLocale() {
        Locale locale = null;
        // From API 24 the first entry of the default LocaleList is used; earlier versions fall
        // back to Locale.getDefault().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        return locale;
    }

    /**
     * 获取系统语言(两位的语言代码eg:CN = zh)
     *
     * @return
     */
    public static final String getLanguageCode() {
        return getSystemLocale().getLanguage();
    }

    /**
     * 当前系统地区信息(用户国家 --手机所属国家)
     *
     * @return
     */
    public static final String getCountryCode() {
        return getSystemLocale().getCountry();
    }

    /**
     * Reads the system-wide Resources configuration instead of the default locale used by
     * getSystemLocale; API 24 and later take the first locale of the configured list.
     */
    public static final Locale getResourceLocale() {
        Locale locale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            locale = Resources.getSystem().getConfiguration().locale;
        }

        return locale;
    }

    /**
     * 当前系统资源语言(资源使用语言)
     *
     * @return
     */
    public static final String getResourceLanguage() {
        return getResourceLocale().getLanguage();
    }

    /**
     * 当前系统资源地区信息
     *
     * @return
     */
    public static final String getResourceCountry() {
        return getResourceLocale().getCountry();
    }

    /**
     * 获取设备的操作系统
     *
     * @return eg: 2.3.3
     */
    public static final String getOsVersion() {
        return Build.VERSION.RELEASE;
    }


    /**
     * 获取设备的平台名称
     *
     * @return android
     */
    public static String getPlatformName() {

        return "android";
    }

    /**
     * 获取硬件设备模型
     *
     * @return
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * android_id是设备第一次启动时随机生成的，删除数据或者恢复出厂设置会发生变化.
     * 另外android_id有可能为null，或者被修改。
     *
     * @param ctx
     * @return
     */
    public static String getAndroidId(Context ctx) {
        String android_id = "";
        try {
            Context appContext = ctx.getApplicationContext();
            // An exception leaves the empty string as the result; a null from Settings.Secure is
            // passed through unchanged.
            android_id = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return android_id;
    }

    public static String getUnknownDeviceValue(Context context) {
        return "";
    }

    /**
     * 获取电池电量
     *
     * @return
     */
    public static String getBatteryLevel(Context ctx) {
        // Result is null when no battery intent is available, "-1" when the lookup throws, and
        // otherwise the raw EXTRA_LEVEL value as text (-1 if the extra is absent), not scaled
        // against EXTRA_SCALE.
        String batteryLevel = null;

        try {
            IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Context appContext = ctx.getApplicationContext();
            // A null receiver registers nothing; the call only returns the last sticky
            // ACTION_BATTERY_CHANGED intent.
            Intent batteryStatusIntent = appContext.registerReceiver(null, batteryFilter);
            int level = -1;
            if (batteryStatusIntent != null) {
                level = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                batteryLevel = String.valueOf(level);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "-1";
        }

        return batteryLevel;
    }

    /**
     * 获取时区缩写
     *
     * @return
     */
    public static String getTimeZoneName() {
        TimeZone tz = TimeZone.getDefault();
        // Short name for the standard (non-daylight) time of the default zone.
        String timeZoneName = tz.getDisplayName(false, TimeZone.SHORT);
        return timeZoneName;
    }

    /**
     * 获取时区与UTC时间的差值
     * 例如：GMT+00:00
     *
     * @return
     */
    public static String getUtcOffsetString() {

        TimeZone timeZone = TimeZone.getDefault();
        // The raw offset leaves out daylight saving, so a zone running at +02:00 in summer with a
        // standard offset of +01:00 prints "GMT+01:00".
        int offset = timeZone.getRawOffset();
        return formatUtcOffset(true, true, offset);
    }

    /**
     * 获取时区与UTC时间的差值
     *
     * @param includeGmtPrefix        是否显示GMT前缀
     * @param includeColon            小时与分钟之间是否显示冒号
     * @param utcOffsetInMilliseconds 与UTC的差值
     * @return
     */
    public static String formatUtcOffset(boolean includeGmtPrefix, boolean includeColon,
                                         int utcOffsetInMilliseconds) {
        // Whole minutes; sub-minute parts are dropped. 19,800,000 ms gives 330, printed
        // "GMT+05:30"; -12,600,000 gives "GMT-03:30".
        int minutes = utcOffsetInMilliseconds / 60000;

        char sign = '+';
        if (minutes < 0) {
            sign = '-';
            minutes = -minutes;
        }
        // Capacity 9 fits the longest form: "GMT", sign, two hour digits, colon, two minute
        // digits.
        final StringBuilder builder = new StringBuilder(9);

        if (includeGmtPrefix) {
            builder.append("GMT");
        }

        builder.append(sign);
        appendPadded(builder, 2, minutes / 60);
        // Without the colon 330 minutes prints as "GMT+0530"; without the prefix it prints as
        // "+05:30".
        if (includeColon) {
            builder.append(':');
        }
        appendPadded(builder, 2, minutes % 60);

        return builder.toString();
    }

    /**
     * Left-pads with zeros up to width but never truncates: width 2 turns 5 into "05" and leaves
     * 123 as "123".
     */
    private static void appendPadded(StringBuilder builder, int width, int number) {
        final String string = Integer.toString(number);
        for (int i = 0; i < width - string.length(); ++i) {
            builder.append('0');
        }
        builder.append(string);
    }


    public static boolean isSimReady(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        boolean result = false;
        // Only SIM_STATE_READY counts as ready; absent, locked or unknown states all give false.
        switch (simState) {
            case TelephonyManager.SIM_STATE_READY:
                result = true;
                break;
            default:
                result = false;
                break;
        }

        return result;
    }


    /**
     * 当前运营商
     *
     * @param context
     * @return
     */
    public static String getCarrierName(Context context) {
        // Matches the SIM operator code by prefix against three groups, each mapped to a fixed
        // carrier label; an empty code or an unmatched prefix keeps the default label.
        String network = "未知";
        String simOperator = getSimOperator(context);
        if (!StringUtil.isEmpty(simOperator)) {
            if (simOperator.startsWith("46000") || simOperator.startsWith("46002") || simOperator.startsWith("46007")) {
                network = "中国移动";
            } else if (simOperator.startsWith("46001") || simOperator.startsWith("46006")) {
                network = "中国联通";
            } else if (simOperator.startsWith("46003") || simOperator.startsWith("46011") || simOperator.startsWith("46005")) {
                network = "中国电信";
            }
        }

        return network;

    }

    public static String getSimOperator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimOperator();

    }

    private final static String KERNEL_CPU_CORE_PATH = "/sys/devices/system/cpu/";
    /**
     * Zero means not yet computed; once positive the value is reused for the rest of the process.
     */
    private static int cachedCpuCount = 0;

    /**
     * Method that reads the number of cpu cores of the device
     *
     * @return number of cores of the device, 1 if info isn't available
     */
    public static int getCpuCount() {
        if (cachedCpuCount > 0) {
            return cachedCpuCount;
        }

        try {
            File dir = new File(KERNEL_CPU_CORE_PATH);
            File[] files = dir.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    // Pattern.matches needs the whole name to match, so cpu0 through cpu7 count as
                    // eight cores while cpufreq or cpuidle are skipped.
                    return Pattern.matches("cpu[0-9]+", name);
                }
            });
            if (files != null) {
                cachedCpuCount = files.length;
            }
        } catch (Exception ignored) {
            //no-op
        }
        // When the folder is unreadable or has no matching entries, availableProcessors is used
        // instead, never below 1.
        if (cachedCpuCount <= 0) {
            cachedCpuCount = Math.max(Runtime.getRuntime().availableProcessors(), 1);
        }
        return cachedCpuCount;
    }

}
