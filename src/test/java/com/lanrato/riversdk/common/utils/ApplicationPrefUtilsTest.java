/*
 * Checks ApplicationPrefUtils, which keeps SharedPreferences values either in a default file or in
 * a file named by the extra argument. Besides put, get, remove, contains and clear, the tests
 * cover saving a Bundle and reading every entry back as a string. They also cover puts made with a
 * null context: those values wait and are written along with the next put that has a context and
 * targets the same file.
 */
package com.lanrato.riversdk.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class ApplicationPrefUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void defaultFilePutsGetsRemovesAndClears() {
        // Calls with no file name use the default file, which clear(context) empties.
        ApplicationPrefUtils.putBoolean(context, "sound", true);
        ApplicationPrefUtils.putString(context, "name", "river");
        ApplicationPrefUtils.putInt(context, "level", 3);
        assertTrue(ApplicationPrefUtils.getBoolean(context, "sound", false));
        assertEquals("river", ApplicationPrefUtils.getString(context, "name", "DEF"));
        assertEquals(3, ApplicationPrefUtils.getInt(context, "level", 0));

        ApplicationPrefUtils.remove(context, "name");
        assertEquals("DEF", ApplicationPrefUtils.getString(context, "name", "DEF"));
        ApplicationPrefUtils.clear(context);
        // After clear the key is gone, so the default 0 comes back.
        assertEquals(0, ApplicationPrefUtils.getInt(context, "level", 0));
    }

    @Test
    public void namedFilePutsGetsRemovesAndClears() {
        ApplicationPrefUtils.putBoolean(context, "game", "sound", true);
        ApplicationPrefUtils.putString(context, "game", "name", "river");
        ApplicationPrefUtils.putInt(context, "game", "level", 3);
        // 1700000000000 is beyond the int range, so the round trip shows putLong keeps all 64
        // bits.
        ApplicationPrefUtils.putLong(context, "game", "since", 1700000000000L);
        assertTrue(ApplicationPrefUtils.getBoolean(context, "game", "sound", false));
        assertEquals("river", ApplicationPrefUtils.getString(context, "game", "name", "DEF"));
        assertEquals(3, ApplicationPrefUtils.getInt(context, "game", "level", 0));
        assertEquals(1700000000000L, ApplicationPrefUtils.getLong(context, "game", "since", 0));
        // The default file and "game" are separate, so "name" saved in "game" is not found in the
        // default file.
        assertEquals("DEF", ApplicationPrefUtils.getString(context, "name", "DEF"));

        ApplicationPrefUtils.remove(context, "game", "name");
        assertFalse(ApplicationPrefUtils.contains(context, "game", "name"));
        assertTrue(ApplicationPrefUtils.contains(context, "game", "level"));
        ApplicationPrefUtils.clear(context, "game");
        assertFalse(ApplicationPrefUtils.contains(context, "game", "level"));
    }

    @Test
    public void bundleIsSavedAndStringsAreReadBack() {
        Bundle bundle = new Bundle();
        bundle.putString("city", "Hangzhou");
        bundle.putString("river", "Qiantang");
        // Four entries go in but three come back: the double is not among them, and the int is
        // read back as the text "12".
        bundle.putDouble("ignored", 1.5);
        bundle.putInt("bridges", 12);
        ApplicationPrefUtils.putBundle(context, "place", bundle);

        LinkedHashMap<String, String> all = ApplicationPrefUtils.getAllStrings(context, "place");
        assertEquals(3, all.size());
        assertEquals("12", all.get("bridges"));
        assertEquals("Hangzhou", all.get("city"));
        assertEquals("Qiantang", all.get("river"));
    }

    @Test
    public void valuesSavedWithoutContextAreWrittenWithTheNextSaveToTheirFile() {
        // With a null context nothing is written yet, as the contains check below confirms.
        ApplicationPrefUtils.putString(null, "queue", "token", "queued");
        ApplicationPrefUtils.putString(null, "queue", "user", "old");
        ApplicationPrefUtils.putInt(null, "count", 5);
        assertFalse(ApplicationPrefUtils.contains(context, "queue", "token"));

        // This put to "queue" also writes the waiting token; for "user" its own "current" wins
        // over the waiting "old".
        ApplicationPrefUtils.putString(context, "queue", "user", "current");
        assertEquals("queued", ApplicationPrefUtils.getString(context, "queue", "token", ""));
        assertEquals("current", ApplicationPrefUtils.getString(context, "queue", "user", ""));
        // The count waiting for the default file is not written by a put to "queue"; it appears
        // only after the next put to the default file.
        assertEquals(0, ApplicationPrefUtils.getInt(context, "count", 0));

        ApplicationPrefUtils.putBoolean(context, "ready", true);
        assertEquals(5, ApplicationPrefUtils.getInt(context, "count", 0));
    }

    @Test
    public void bundleSavedWithoutContextIsMergedUnderTheNextBundle() {
        Bundle queued = new Bundle();
        queued.putString("city", "queued");
        queued.putString("lang", "zh");
        // The waiting bundle is merged under the next one: "city" takes the later value "Hangzhou"
        // and "lang" keeps the waiting "zh".
        ApplicationPrefUtils.putBundle(null, "merge", queued);
        Bundle current = new Bundle();
        current.putString("city", "Hangzhou");
        ApplicationPrefUtils.putBundle(context, "merge", current);

        assertEquals("Hangzhou", ApplicationPrefUtils.getString(context, "merge", "city", ""));
        assertEquals("zh", ApplicationPrefUtils.getString(context, "merge", "lang", ""));
    }

    @Test
    public void missingContextKeyOrValueSavesNothing() {
        // With a null context the getters return their defaults and contains is false.
        assertEquals("DEF", ApplicationPrefUtils.getString(null, "game", "name", "DEF"));
        assertEquals(7L, ApplicationPrefUtils.getLong(null, "game", "since", 7L));
        assertFalse(ApplicationPrefUtils.contains(null, "game", "name"));
        // An empty key, a null value and an empty Bundle each save nothing, so file "empty" has no
        // entries.
        ApplicationPrefUtils.putString(context, "empty", "", "v");
        ApplicationPrefUtils.putString(context, "empty", "k", null);
        ApplicationPrefUtils.putBundle(context, "empty", new Bundle());
        assertTrue(ApplicationPrefUtils.getAllStrings(context, "empty").isEmpty());
    }
}
