/*
 * Static helpers used across the SDK: time strings and day counts, permission and activity checks,
 * guarded dialog dismissal, clipboard copy, choosing and creating a cache directory, a one-second
 * call debounce, and conversion between JSON text, string maps and Bundles. Most methods stand
 * alone; getCacheDirectory tries getExternalDirectory and then getInternalDirectory, and
 * dismissDialogSafely hands off to dismissDialog. The only mutable state is lastCallTime, shared
 * by every caller of isRepeatedCall. Failures are generally logged through LogHelper or printed
 * and turned into an empty or fallback value rather than thrown.
 */
package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class CommonUtils {
    public static final String TAG = "CommonUtils";

    /**
     * Returns the wall-clock epoch milliseconds as decimal text, the same value
     * getCurrentTimeMillisString gives.
     */
    public static final String getCurrentTimestamp() {

        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * 获取系统毫秒数
     *
     * @return
     */
    public static final String getCurrentTimeMillisString() {

        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * 当前时间距离原始时间相差的天数
     *
     * @param oriTimestamp
     * @return
     */
    public static int getDaysSince(long oriTimestamp) {
        long currentTimestamp = System.currentTimeMillis();
        long differMillis = currentTimestamp - oriTimestamp;
        // Whole days, truncated toward zero, at 86,400,000 ms per day: a difference of 90,000,000
        // ms gives 1 and 86,399,999 ms gives 0, while a timestamp in the future gives zero or a
        // negative count.
        return (int) (differMillis / (60 * 60 * 24 * 1000));
    }

    public static boolean hasPermission(Context context, String permission) {

        // Only PERMISSION_GRANTED counts; any other result of checkCallingOrSelfPermission is
        // treated as not granted.
        if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * Gets the advertising ID by reflection, so the Play services library is only needed at
     * runtime. Loading AdvertisingIdClient first means a ClassNotFoundException ends in the catch
     * when the library is absent; otherwise getPlayAdId(Context) on GoogleAdvertisingApi is called
     * with the application context. Any failure is logged and gives an empty string.
     */
    public static String getGoogleAdvertisingId(Context context) {
        String gmsClass = "com.google.android.gms.ads.identifier.AdvertisingIdClient";
        String playApi = "com.lanrato.riversdk.common.utils.GoogleAdvertisingApi";
        try {
            Class<?> adInfoClass = Class.forName(gmsClass);
            if (adInfoClass == null) {
                return "";
            }

            Class<?> advertisingApiClass = Class.forName(playApi);
            Method getPlayAdIdMethod = advertisingApiClass.getDeclaredMethod("getPlayAdId", Context.class);
            return (String) getPlayAdIdMethod.invoke(advertisingApiClass, context.getApplicationContext());

        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getGoogleAdvertisingId google-play-services_lib not available " + e.getMessage());
        }
        return "";
    }

    /**
     * Null, finishing or (from API 17) destroyed activities are logged and reported invalid; an
     * activity in any other state is valid.
     */
    public static boolean isActivityValid(Activity activity) {

        if (activity == null) {
            LogHelper.e(TAG, "isValidActivity Activity is null!");
            return false;
        }

        boolean isValid = true;
        // isDestroyed exists only from API 17, so older versions can check isFinishing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isFinishing() || activity.isDestroyed()) {
                LogHelper.e(
                        TAG,
                        "isValidActivity Activity is invalid. " + activity + " isFinishing-->"
                                + activity.isFinishing() + " isDestroyed-->" + activity.isDestroyed());
                isValid = false;

            }
        } else {
            if (activity.isFinishing()) {
                LogHelper.e(
                        TAG,
                        "isValidActivity Activity is invalid. " + activity + " isFinishing-->"
                                + activity.isFinishing());
                isValid = false;
            }

        }

        return isValid;
    }

    /**
     * Dismisses a showing dialog only while its host activity is alive, so dismissal never runs
     * against a finishing or destroyed activity; null or hidden dialogs are ignored.
     */
    public static void dismissDialogSafely(final Dialog dialog) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                Context dialogContext = dialog.getContext();
                // The dialog's context is cast to ContextWrapper and unwrapped once to reach the
                // host; when that base context is not an Activity the dialog is dismissed without
                // any lifecycle check.
                final Context baseContext = ((ContextWrapper) dialogContext).getBaseContext();
                if (baseContext instanceof Activity) {
                    // 仅在Activity未结束时dismiss
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (!((Activity) baseContext).isFinishing() && !((Activity) baseContext).isDestroyed()) {
                            dismissDialog(dialog);
                        }
                    } else {
                        if (!((Activity) baseContext).isFinishing()) {
                            dismissDialog(dialog);
                        }
                    }
                } else {
                    dismissDialog(dialog);
                }
            }

        }
    }

    /**
     * Swallows any exception from dismiss, such as the IllegalArgumentException raised when the
     * dialog's window is no longer attached.
     */
    private static void dismissDialog(final Dialog dialog) {
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            // do nothing
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Null or empty text (per StringUtil.isNotEmpty) leaves the clipboard untouched; API 11 and
     * later use the ClipData-based ClipboardManager, older versions the deprecated android.text
     * one.
     */
    @SuppressWarnings("deprecation")
    public static void copyToClipboard(Context context, String txt) {
        if (StringUtil.isNotEmpty(txt)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // 剪切板Label
                ClipboardManager clipboard = (ClipboardManager) context.getApplicationContext().getSystemService(
                        Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text label", txt);
                clipboard.setPrimaryClip(clip);
            } else {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
                        .getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(txt);

            }
        }
    }

    /**
     * Returns application cache directory. Cache directory will be created on SD card
     * <i>("/mnt/sdcard/Android/data/[app_package_name]/cache")</i> and used as the specified subDirectory under it if
     * card is mounted and app has appropriate permission. Else - Android defines cache directory on device's file system.
     *
     * @param context  Application context
     * @param cacheDir
     *
     * @return Cache {@link File directory}.<br />
     *         <b>NOTE:</b> Can be null in some unpredictable cases (if SD card is unmounted and
     *         {@link Context#getCacheDir()} returns null).
     */
    public static File getCacheDirectory(Context context, String cacheDir) {
        // External storage is preferred; the internal directory is used only when
        // getExternalDirectory returns null.
        File appCacheDir = getExternalDirectory(context, cacheDir);
        if (appCacheDir == null) {
            appCacheDir = getInternalDirectory(context, cacheDir);
        }
        if (null == appCacheDir) {
            LogHelper.e(TAG, "getCacheDirectory fail ,the reason is mobile phone unknown exception !");
        } else {
            // A failed mkdirs is only logged; the File is still returned, so callers may get a
            // path that does not exist.
            if (!appCacheDir.exists()) {
                if (!appCacheDir.mkdirs()) {
                    LogHelper.e(TAG, "getCacheDirectory fail ,the reason is make directory fail !");
                }
            }
        }
        return appCacheDir;
    }

    /**
     * Returns null when external storage is not mounted. An empty cacheDir picks the app's
     * external cache directory, otherwise getExternalFilesDir(cacheDir); if the platform gives
     * null, the path Android/data/<package>/cache/<cacheDir> under the storage root is used. The
     * directory is created if missing.
     */
    public static File getExternalDirectory(Context context, String cacheDir) {
        File appCacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (StringUtil.isEmpty(cacheDir)) {
                appCacheDir = context.getExternalCacheDir();
            } else {
                appCacheDir = context.getExternalFilesDir(cacheDir);
            }

            if (null == appCacheDir) {
                String cacheDirPath = "Android/data/" + context.getPackageName() + "/cache/" + cacheDir;
                appCacheDir = new File(Environment.getExternalStorageDirectory(), cacheDirPath);
            }
            if (null == appCacheDir) {
                LogHelper.e(TAG, "getExternalDirectory fail ,the reason is sdCard unknown exception !");
            } else {
                if (!appCacheDir.exists()) {
                    if (!appCacheDir.mkdirs()) {
                        LogHelper.e(TAG, "getExternalDirectory fail ,the reason is make directory fail !");
                    }
                }
            }
        } else {
            LogHelper.e(TAG, "getExternalDirectory fail ,the reason is sdCard nonexistence or sdCard mount fail !");
        }
        return appCacheDir;
    }

    /**
     * An empty cacheDir picks the internal cache directory, otherwise a subfolder of the internal
     * files directory, which is created if absent.
     */
    public static File getInternalDirectory(Context context, String cacheDir) {
        File appCacheDir = null;
        if (StringUtil.isEmpty(cacheDir)) {
            appCacheDir = context.getCacheDir();
        } else {
            appCacheDir = new File(context.getFilesDir(), cacheDir);
        }

        if (!appCacheDir.exists()) {
            if (!appCacheDir.mkdirs()) {
                LogHelper.e(TAG, "getInternalDirectory fail ,the reason is make directory fail !");
            }
        }
        return appCacheDir;
    }


    /**
     * Time of the last isRepeatedCall in epoch milliseconds; it is shared by all callers, so
     * unrelated actions debounce each other.
     */
    private static long lastCallTime = 0;
    private static final int DEBOUNCE_MS = 1000;

    /**
     * Reports whether less than DEBOUNCE_MS has passed since the previous call and updates the
     * stamp on every call, even repeated ones. The first call returns false since the stamp starts
     * at 0; calls at t, t+600 and t+1200 ms then give false, true, true, because each gap is
     * measured from the call just before.
     */
    public static boolean isRepeatedCall() {
        long currentTime = System.currentTimeMillis();
        boolean isRepeated = currentTime - lastCallTime < DEBOUNCE_MS;
        lastCallTime = currentTime;
        return isRepeated;
    }

    /**
     * 解析Json to Map
     *
     * @param jsonString
     * @return
     */
    public static Map<String, String> parseJsonToMap(final String jsonString) {
        // The returned map is never null; empty input or a parse failure gives an empty map.
        Map<String, String> map = new HashMap<>();
        if (StringUtil.isEmpty(jsonString)) {
            LogHelper.w(TAG, "the jsonString is null!");
            return map;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            Iterator<String> keysItr = jsonObject.keys();
            while (keysItr.hasNext()) {
                String key = keysItr.next();
                // optString turns every value into text, so numbers, booleans and nested objects
                // or arrays arrive as their string or JSON form.
                String value = jsonObject.optString(key);
                map.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing discards any entries read before the error, so the caller sees all keys or
            // none.
            map.clear();
        }

        return map;
    }


    /**
     * Map2Json
     *
     * @param map
     * @return
     */
    public static String mapToJsonString(final Map<String, String> map) {
        // A null or empty map gives "" rather than "{}".
        if (null == map || map.size() == 0) {
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        try {
            for (Object key : map.keySet()) {
                String keyStr = key.toString();
                // Null values are stored as the text "null", not JSON null, so parseJsonToMap on
                // the result gives back the string "null".
                String value = map.get(keyStr) == null ? "null" : map.get(keyStr);
                jsonObject.put(keyStr, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * bundle2JsonString
     *
     * @param bundle
     * @return
     */
    public static String bundleToJsonString(final Bundle bundle) {
        // A null or empty Bundle gives "" rather than "{}".
        if (null == bundle || bundle.size() == 0) {
            return "";
        }

        JSONObject object = new JSONObject();
        try {
            for (Object key : bundle.keySet()) {
                String keyStr = key.toString();
                // Each value is written as its toString text, with null as "null", so nested
                // Bundles or arrays appear as flat strings rather than structured JSON.
                object.put(keyStr, bundle.get(keyStr) == null ? "null" : bundle.get(keyStr).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object.toString();
    }
}
