/*
 * Checks the mixed helpers in CommonUtils: time stamps and whole-day counts, permission checks,
 * the advertising id, activity validity and dialog dismissal, the clipboard, cache directories, a
 * one-second repeat guard, and conversions among JSON, maps and Bundles. Robolectric supplies the
 * application and activities, plus shadows for granting permissions and setting the storage state.
 */
package com.lanrato.riversdk.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {
    /**
     * One hour in milliseconds: 3,600,000.
     */
    private static final long HOUR = 60L * 60 * 1000;
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void timestampsAndWholeDaysSince() {
        long before = System.currentTimeMillis();
        long stamp = Long.parseLong(CommonUtils.getCurrentTimestamp());
        long millis = Long.parseLong(CommonUtils.getCurrentTimeMillisString());
        // Both strings parse as milliseconds since the epoch, read in call order between the two
        // clock readings.
        assertTrue(before <= stamp && stamp <= millis && millis <= System.currentTimeMillis());
        // 47 hours back counts as 1 day (47 / 24 = 1.96) and 25 hours ahead as -1, so whole days
        // are cut toward zero, not rounded.
        assertEquals(1, CommonUtils.getDaysSince(before - 47 * HOUR));
        assertEquals(-1, CommonUtils.getDaysSince(before + 25 * HOUR));
    }

    @Test
    public void permissionIsHeldOnlyOnceGranted() {
        assertFalse(CommonUtils.hasPermission(context, Manifest.permission.CAMERA));
        // Permission is granted through the application's shadow, after which the same check turns
        // true.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(CommonUtils.hasPermission(context, Manifest.permission.CAMERA));
    }

    @Test
    public void advertisingIdComesFromPlayServices() {
        // A non-empty id is expected here, and the same id on a second call.
        String id = CommonUtils.getGoogleAdvertisingId(context);
        assertFalse(id.isEmpty());
        assertEquals(id, CommonUtils.getGoogleAdvertisingId(context));
    }

    @Test
    public void finishingOrDestroyedActivityIsInvalid() {
        assertTrue(CommonUtils.isActivityValid(Robolectric.setupActivity(Activity.class)));
        Activity finishing = Robolectric.setupActivity(Activity.class);
        // A finishing activity, a destroyed one and null all count as invalid.
        finishing.finish();
        assertFalse(CommonUtils.isActivityValid(finishing));
        ActivityController<Activity> destroyed = Robolectric.buildActivity(Activity.class).setup().destroy();
        assertFalse(CommonUtils.isActivityValid(destroyed.get()));
        assertFalse(CommonUtils.isActivityValid(null));
    }

    @Test
    public void dialogIsDismissedOnlyWhileItsActivityRuns() {
        Dialog running = new Dialog(Robolectric.setupActivity(Activity.class));
        running.show();
        CommonUtils.dismissDialogSafely(running);
        assertFalse(running.isShowing());

        Activity finishing = Robolectric.setupActivity(Activity.class);
        Dialog left = new Dialog(finishing);
        left.show();
        finishing.finish();
        // The dialog of a finishing activity is left showing, since dismissDialogSafely skips the
        // dismiss.
        CommonUtils.dismissDialogSafely(left);
        assertTrue(left.isShowing());
    }

    @Test
    public void textIsCopiedToTheClipboardAndEmptyTextIsNot() {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        CommonUtils.copyToClipboard(context, "invite code 42");
        // Empty text does not replace the clip, so the earlier text is still there.
        CommonUtils.copyToClipboard(context, "");
        assertEquals("invite code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void cacheDirectoriesAreMadeInternallyOrOnMountedStorage() {
        File internal = CommonUtils.getCacheDirectory(context, "img");
        // With external storage not mounted, a named cache directory is made under the files
        // directory, and an empty name gives the cache directory itself.
        assertEquals(new File(context.getFilesDir(), "img"), internal);
        assertTrue(internal.isDirectory());
        assertEquals(context.getCacheDir(), CommonUtils.getInternalDirectory(context, ""));

        // Once storage is mounted, the external files directory is used, and a null name gives the
        // external cache directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File external = CommonUtils.getExternalDirectory(context, "img");
        assertEquals(context.getExternalFilesDir("img"), external);
        assertTrue(external.isDirectory());
        assertEquals(context.getExternalCacheDir(), CommonUtils.getCacheDirectory(context, null));
    }

    @Test
    public void secondCallWithinASecondIsRepeated() {
        // The first call's result is ignored, since it only records the time; a second call within
        // a second counts as repeated.
        CommonUtils.isRepeatedCall();
        assertTrue(CommonUtils.isRepeatedCall());
    }

    @Test
    public void jsonMapAndBundleConvert() throws Exception {
        Map<String, String> map = CommonUtils.parseJsonToMap("{\"level\":3,\"user\":{\"id\":7}}");
        assertEquals("3", map.get("level"));
        // A nested object's value is kept as its JSON text.
        assertEquals("{\"id\":7}", map.get("user"));

        Map<String, String> out = new LinkedHashMap<>();
        out.put("city", "Hangzhou");
        out.put("none", null);
        JSONObject json = new JSONObject(CommonUtils.mapToJsonString(out));
        assertEquals("Hangzhou", json.getString("city"));
        // A null map value is written as the string "null".
        assertEquals("null", json.getString("none"));

        Bundle bundle = new Bundle();
        bundle.putInt("level", 3);
        bundle.putBoolean("vip", true);
        json = new JSONObject(CommonUtils.bundleToJsonString(bundle));
        // Bundle values turn into strings, so int 3 becomes "3" and true becomes "true".
        assertEquals("3", json.get("level"));
        assertEquals("true", json.get("vip"));
    }

    @Test
    public void emptyOrInvalidInputGivesEmptyResults() {
        assertTrue(CommonUtils.parseJsonToMap("").isEmpty());
        // Truncated JSON gives an empty map instead of throwing, while a null or empty map and a
        // null Bundle give "".
        assertTrue(CommonUtils.parseJsonToMap("{\"level\":3,").isEmpty());
        assertEquals("", CommonUtils.mapToJsonString(null));
        assertEquals("", CommonUtils.mapToJsonString(new HashMap<String, String>()));
        assertEquals("", CommonUtils.bundleToJsonString(null));
    }
}
