/*
 * Stores and reads booleans, strings, ints, longs and bundles in the app's shared preferences,
 * either in the default file or in a named private file. Reads go straight to SharedPreferences
 * and return the caller's default when the context is null. Every write goes through saveValue or
 * saveBundle. With a null context, these queue the value in a static map keyed by file name
 * instead of dropping it, and the next save to that file name with a context writes the queued
 * entries in the same edit. Writes use apply on API 9 and later and commit before that.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Every method is static, and the two pending maps are the only state carried from one call to the
 * next.
 */
public class ApplicationPrefUtils {
    public static final String TAG = "ApplicationPrefUtils";
    // Values saved while no context was available, written out with the next save to the same file
    private static Map<String, Map<String, Object>> pendingValues = new HashMap<>();
    /**
     * Bundles saved with no context, keyed by file name; a later bundle for the same name is
     * merged into the queued copy, its keys overwriting older ones.
     */
    private static Map<String, Bundle> pendingBundles = new HashMap<>();

    private static SharedPreferences getDefaultPrefs(Context context) {
        // Going through the application context means any Context the caller holds, such as an
        // activity, maps to the same default file.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    private static SharedPreferences getPrefs(Context context, String fileName) {
        // MODE_PRIVATE makes the named file readable only by this app.
        return context.getApplicationContext().getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // A null file name sends the value to the default preferences, and with a null context it
        // is queued under the null key of pendingValues.
        saveValue(context, null, key, value);
    }

    public static void putBoolean(Context context, String fileName, String key, boolean value) {
        saveValue(context, fileName, key, value);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        // Queued values are not consulted by any getter, so a value saved while the context was
        // null reads back as defValue until a later save writes it out.
        if (context == null) {
            LogHelper.w(TAG, "[getBoolean] Null context!! return defaultValue!!");
            LogHelper.w(TAG, key, defValue);
            return defValue;
        }
        SharedPreferences prefs = getDefaultPrefs(context);
        // SharedPreferences throws ClassCastException if the key holds a value of another type,
        // for example one stored with putString.
        return prefs.getBoolean(key, defValue);
    }

    public static boolean getBoolean(Context context, String fileName, String key,
            boolean defValue) {
        if (context == null) {
            LogHelper.w(TAG, "[getBoolean] Null context!! return defaultValue!!");
            LogHelper.w(TAG, fileName, key, defValue);
            return defValue;
        }
        // The named file is a separate store from the default preferences read by the
        // three-argument overload.
        SharedPreferences prefs = getPrefs(context, fileName);
        return prefs.getBoolean(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        saveValue(context, null, key, value);
    }

    public static void putString(Context context, String fileName, String key, String value) {
        saveValue(context, fileName, key, value);
    }

    public static String getString(Context context, String key, String defValue) {
        if (context == null) {
            LogHelper.w(TAG, "[getString] Null context!! return defaultValue!!");
            LogHelper.w(TAG, key, defValue);
            return defValue;
        }
        SharedPreferences prefs = getDefaultPrefs(context);
        return prefs.getString(key, defValue);
    }

    public static String getString(Context context, String fileName, String key,
            String defValue) {
        if (context == null) {
            LogHelper.w(TAG, "[getString] Null context!! return defaultValue!!");
            LogHelper.w(TAG, fileName, key, defValue);
            return defValue;
        }
        SharedPreferences prefs = getPrefs(context, fileName);
        return prefs.getString(key, defValue);
    }

    // ====================================== Long ======================================
    public static void putLong(Context context, String fileName, String key, long value) {
        // There is no default-file overload for longs; the value takes the same queue-or-write
        // path in saveValue.
        saveValue(context, fileName, key, value);
    }

    public static long getLong(Context context, String fileName, String key, long defValue) {
        if (context == null) {
            LogHelper.w(TAG, "[getLong] Null context!! return defaultValue!!");
            LogHelper.w(TAG, fileName, key, defValue);
            return defValue;
        }
        SharedPreferences prefs = getPrefs(context, fileName);
        return prefs.getLong(key, defValue);
    }

    // ======================================GET ALL STRINGS======================================
    public static LinkedHashMap<String, String> getAllStrings(Context context, String fileName) {
        // A null context yields this empty map rather than null, so callers can iterate the result
        // without a check.
        LinkedHashMap<String, String> mapAll = new LinkedHashMap<String, String>();
        if (context == null) {
            LogHelper.w(TAG, "[getAllString] Null context!! return defaultValue!!");
            LogHelper.w(TAG, fileName);
            return mapAll;
        }
        SharedPreferences prefs = getPrefs(context, fileName);
        // Values of other types, such as an int saved by putInt or putBundle, are read as text.
        Map<String, ?> all = prefs.getAll();
        Set<String> keys = all.keySet();
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Entries follow the order in which getAll's map iterates, which SharedPreferences
            // does not define.
            String value = String.valueOf(all.get(key));
            mapAll.put(key, value);
        }
        return mapAll;
    }
    // ======================================INT======================================

    public static void putInt(Context context, String key, int value) {
        saveValue(context, null, key, value);
    }

    public static void putInt(Context context, String fileName, String key, int value) {
        saveValue(context, fileName, key, value);
    }

    public static int getInt(Context context, String key, int defValue) {
        if (context == null) {
            LogHelper.w(TAG, "[getInt] Null context!! return defaultValue!!");
            LogHelper.w(TAG, key, defValue);
            return defValue;
        }
        SharedPreferences prefs = getDefaultPrefs(context);
        return prefs.getInt(key, defValue);
    }

    public static int getInt(Context context, String fileName, String key, int defValue) {
        if (context == null) {
            LogHelper.w(TAG, "[getInt] Null context!! return defaultValue!!");
            LogHelper.w(TAG, fileName, key, defValue);
            return defValue;
        }
        SharedPreferences prefs = getPrefs(context, fileName);
        return prefs.getInt(key, defValue);
    }

    // ====================================== Bundle ======================================
    public static void putBundle(Context context, String fileName, Bundle value) {
        // Null or empty bundles and an empty file name return with no warning, so a bundle never
        // goes to the default preferences.
        if (value == null || value.size() <= 0 || !StringUtil.isNotEmpty(fileName)) {
            return;
        }
        saveBundle(context, fileName, value);
    }

    public static void remove(Context context, String key) {
        if (context == null) {
            LogHelper.w(TAG, "remove failed!!! the context is null!!");
            LogHelper.w(TAG, key);
            return;
        }
        // An empty key returns quietly, unlike saveValue, which logs it.
        if (StringUtil.isEmpty(key)) {

            return;
        }

        SharedPreferences prefs = getDefaultPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        // The edit is applied only when the key exists, so removing an absent key writes nothing.
        if (prefs.contains(key)) {
            editor.remove(key);
            // apply updates memory at once and writes to disk in the background; commit, used
            // below API 9, writes synchronously.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                editor.apply();
            } else {
                editor.commit();
            }
        }
    }

    public static void remove(Context context, String fileName, String key) {
        if (context == null) {
            LogHelper.w(TAG, "remove failed!!! the context is null!!");
            LogHelper.w(TAG, fileName, key);
            return;
        }
        // Both names must be non-empty here; an empty file name never falls back to the default
        // preferences.
        if (StringUtil.isEmpty(fileName) || StringUtil.isEmpty(key)) {
            return;
        }

        SharedPreferences prefs = getPrefs(context, fileName);
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.contains(key)) {
            editor.remove(key);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                editor.apply();
            } else {
                editor.commit();
            }
        }
    }


    public static void clear(Context context) {
        if (context == null) {
            LogHelper.w(TAG, "clear failed!!! the context is null!!");
            return;
        }
        SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
        // Only the stored file is cleared; entries still queued under the null file name survive
        // and are written with the next default-file save.
        editor.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public static void clear(Context context, String fileName) {
        if (context == null) {
            LogHelper.w(TAG, "clear failed!!! the context is null!!");
            LogHelper.w(TAG, fileName);
            return;
        }
        if (StringUtil.isEmpty(fileName)) {

            return;
        }
        // Entries queued in pendingValues or pendingBundles for this file name are not discarded.
        SharedPreferences.Editor editor = getPrefs(context, fileName).edit();
        editor.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
    public static boolean contains(Context context, String fileName, String key) {

        if (context == null) {
            LogHelper.w(TAG, "[contains] Null context!! return false!!");
            return false;
        }

        // Only the stored file is checked, so a key still waiting in pendingValues reports false.
        SharedPreferences prefs = getPrefs(context, fileName);
        return prefs.contains(key);
    }

    /**
     * Empty key and null value are dropped with a warning. An empty file name, as the overloads
     * without one pass, writes to the default preferences.
     */
    private static void saveValue(Context context, String fileName, String key, Object value) {
        // Key and value are checked before the context, so bad input is dropped rather than
        // queued.
        if (StringUtil.isEmpty(key)) {
            LogHelper.w(TAG, "saveValue failed!!! the key is null!!");
            LogHelper.w(TAG, fileName, key, value);
            return;
        }
        if (value == null) {
            LogHelper.w(TAG, "saveValue failed!!! the value is null!!");
            LogHelper.w(TAG, fileName, key, value);
            return;
        }

        // With no context the value is queued under its file name, null for the default file. A
        // later queued value for the same key replaces the earlier one.
        if (context == null) {
            LogHelper.w(TAG, "saveValue failed!!! the context is null!!");
            LogHelper.w(TAG, fileName, key, value);
            if (pendingValues.get(fileName) != null) {
                pendingValues.get(fileName).put(key, value);
            } else {
                Map<String, Object> map = new HashMap<>();
                map.put(key, value);
                pendingValues.put(fileName, map);
            }
            return;
        }
        SharedPreferences prefs;
        // An empty or null file name picks the default preferences, but the pending lookup below
        // uses fileName exactly. Values queued under null are therefore flushed only by saves that
        // also pass null, not by ones that pass "".
        if (StringUtil.isEmpty(fileName)) {
            prefs = getDefaultPrefs(context);
        } else {
            prefs = getPrefs(context, fileName);
        }
        SharedPreferences.Editor editor = prefs.edit();

        // The new value and any entries queued for this file go into one map, so a single edit
        // writes them all.
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        // For example, with {a=1, b=2} queued for "f", saving a=5 to "f" drops the queued a and
        // writes {a=5, b=2}; the queue for "f" is removed either way.
        if (pendingValues.get(fileName) != null) {
            Map pending = pendingValues.remove(fileName);
            Set<String> keys = pending.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String pendingKey = iterator.next();
                if (key.equals(pendingKey)) {
                    iterator.remove();
                }
            }
            if (pending.size() > 0) {
                map.putAll(pending);
            }
        }
        putMap(editor, map);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * Follows saveValue for whole bundles: it queues while the context is null, and otherwise
     * merges the queue and writes every key in one edit.
     */
    private static void saveBundle(Context context, String fileName, Bundle bundle) {
        if (StringUtil.isEmpty(fileName)) {
            LogHelper.w(TAG, "saveValue failed!!! the fileName is null!!");
            LogHelper.w(TAG, fileName, bundle);
            return;
        }
        if (bundle == null || bundle.size() == 0) {
            LogHelper.w(TAG, "saveValue failed!!! bundle is empty!!");
            LogHelper.w(TAG, fileName, bundle);
            return;
        }

        if (context == null) {
            LogHelper.w(TAG, "saveValue failed!!! the context is null!!");
            LogHelper.w(TAG, fileName, bundle);
            if (pendingBundles.get(fileName) != null) {
                pendingBundles.get(fileName).putAll(bundle);
            } else {
                // A copy is queued, so later changes to the caller's bundle do not alter the
                // queued mappings.
                Bundle copy = new Bundle();
                copy.putAll(bundle);
                pendingBundles.put(fileName, copy);
            }
            return;
        }

        SharedPreferences prefs;
        if (StringUtil.isEmpty(fileName)) {
            prefs = getDefaultPrefs(context);
        } else {
            prefs = getPrefs(context, fileName);
        }
        SharedPreferences.Editor editor = prefs.edit();

        // Queued keys that the new bundle also holds are dropped so the new values win. The rest
        // are added into the caller's own bundle, which therefore holds extra keys after the call.
        if (pendingBundles.get(fileName) != null) {
            Bundle pending = pendingBundles.remove(fileName);
            Set<String> keys = pending.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (bundle.containsKey(key)) {
                    iterator.remove();
                }
            }
            if (pending.size() > 0) {
                bundle.putAll(pending);
            }
        }
        putBundle(editor, bundle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    private static void putMap(SharedPreferences.Editor editor, Map<String, Object> map) {
        Set<String> set = map.keySet();
        for (String key : set) {
            Object value = map.get(key);
            putValue(editor, key, value);
        }
    }

    private static void putBundle(SharedPreferences.Editor editor, Bundle bundle) {
        Set<String> set = bundle.keySet();
        for (String key : set) {
            // Bundle.get returns the boxed value, which putValue then sorts by type.
            Object value = bundle.get(key);
            putValue(editor, key, value);
        }
    }

    private static void putValue(SharedPreferences.Editor editor, String key, Object value) {

        // Only String, Integer, Boolean, Long and Float are written; any other type, such as a
        // Double or a String array from a bundle, is skipped with no warning.
        if (value instanceof String) {
            editor.putString(key, value.toString());
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        }
    }

}
