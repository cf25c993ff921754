/*
 * Exercises FileUtils against real files in a JUnit temporary folder that is removed after each
 * test. It covers text and byte reads and writes, directory creation, recursive delete and copy,
 * and the choice between internal and external app directories. Each test builds its own tree
 * through path(), so tests share no files.
 */
package com.lanrato.riversdk.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Resolves a relative name, including nested ones like a/b, under the temporary root.
     */
    private String path(String name) {
        return new File(folder.getRoot(), name).getPath();
    }

    @Test
    public void writeAndReadFiles() {
        FileUtils.appendToFile(path("note.txt"), "old text\n");
        // appendToFile adds to the existing text without a separator, so the two calls join into
        // one string.
        FileUtils.appendToFile(path("note.txt"), "first\nsecond");
        assertEquals("old text\nfirst\nsecond", FileUtils.readTextFile(path("note.txt")));
        assertEquals("old text\nfirst\nsecond", FileUtils.readTextFile(new File(path("note.txt"))));

        byte[] bytes = {1, 2, 3, 0, 9};
        assertEquals(new File(path("data.bin")), FileUtils.writeBytesToFile(bytes, path("data.bin")));
        assertArrayEquals(bytes, FileUtils.readFileBytes(path("data.bin")));
        // Writing a stream replaces the file, so the five earlier bytes are gone rather than
        // followed by the new two.
        FileUtils.writeStreamToFile(new ByteArrayInputStream(new byte[]{4, 5}), path("data.bin"));
        assertArrayEquals(new byte[]{4, 5}, FileUtils.readFileBytes(path("data.bin")));

        assertEquals("data.bin", FileUtils.getFileNameFromPath(path("data.bin")));
        // A bare name with no separator gives null rather than the name itself.
        assertNull(FileUtils.getFileNameFromPath("data.bin"));
    }

    @Test
    public void missingFilesReadAsNullOrEmpty() {
        // The two overloads treat a missing file differently: the File version gives null and the
        // path version gives an empty string.
        assertNull(FileUtils.readTextFile(new File(path("none.txt"))));
        assertEquals("", FileUtils.readTextFile(path("none.txt")));
        assertNull(FileUtils.readFileBytes(path("none.txt")));
    }

    @Test
    public void directoriesAreMadeUnlessAFileStandsThere() {
        FileUtils.createDirectory(path("a/b"));
        assertTrue(new File(path("a/b")).isDirectory());
        assertTrue(FileUtils.ensureDirectory(path("c/d")));
        // An existing directory counts as success, while a regular file at the path or a null
        // gives false.
        assertTrue(FileUtils.createDirectoryIfMissing(new File(path("c/d"))));
        FileUtils.appendToFile(path("plain"), "x");
        assertFalse(FileUtils.createDirectoryIfMissing(new File(path("plain"))));
        assertFalse(FileUtils.createDirectoryIfMissing(null));
    }

    @Test
    public void deletingAFolderRemovesItsWholeTree() {
        FileUtils.ensureDirectory(path("tree/sub/deeper"));
        FileUtils.appendToFile(path("tree/one.txt"), "1");
        FileUtils.appendToFile(path("tree/sub/two.txt"), "2");
        assertTrue(new File(path("tree/one.txt")).isFile());
        FileUtils.deleteFileAtPath(path("tree"));
        assertFalse(new File(path("tree")).exists());

        FileUtils.appendToFile(path("single.txt"), "1");
        assertTrue(FileUtils.deleteFileOrDirectory(new File(path("single.txt"))));
        assertFalse(new File(path("single.txt")).exists());
        // Deleting a file that is already gone still reports true.
        assertTrue(FileUtils.deleteFileOrDirectory(new File(path("single.txt"))));
    }

    @Test
    public void copyingFilesAndFolders() {
        FileUtils.ensureDirectory(path("src/sub"));
        FileUtils.appendToFile(path("src/one.txt"), "1");
        FileUtils.appendToFile(path("src/sub/two.txt"), "2");
        // Copying a folder recreates its nested structure under the new name.
        assertTrue(FileUtils.copyPath(path("src"), path("dest")));
        assertEquals("1", FileUtils.readTextFile(path("dest/one.txt")));
        assertEquals("2", FileUtils.readTextFile(path("dest/sub/two.txt")));

        FileUtils.ensureDirectory(path("other"));
        FileUtils.appendToFile(path("other/two.txt"), "old");
        // An existing target is overwritten, so "old" is replaced by "2".
        assertTrue(FileUtils.copyFileOrDirectory(new File(path("src/sub/two.txt")), new File(path("other/two.txt"))));
        assertEquals("2", FileUtils.readTextFile(path("other/two.txt")));
    }

    @Test
    public void copyRefusesItselfItsOwnSubfolderAndMissingSources() {
        FileUtils.ensureDirectory(path("src"));
        // Copying a folder into its own subfolder fails and leaves no partial target behind.
        assertFalse(FileUtils.copyPath(path("src"), path("src/inner")));
        assertFalse(new File(path("src/inner")).exists());
        FileUtils.appendToFile(path("src/one.txt"), "1");
        assertFalse(FileUtils.copyPath(path("src/one.txt"), path("src/one.txt")));
        assertFalse(FileUtils.copyPath(path("none.txt"), path("copy.txt")));
        assertFalse(FileUtils.copyFileOrDirectory(null, new File(path("copy.txt"))));
    }

    @Test
    public void cacheDirectoriesAreMadeInternallyOrOnMountedStorage() {
        Application context = RuntimeEnvironment.getApplication();
        // Before external storage is marked mounted, the cache directory falls back to the named
        // folder under the internal files dir, and that folder is created.
        File internal = FileUtils.getCacheDirectory(context, "img");
        assertEquals(new File(context.getFilesDir(), "img"), internal);
        assertTrue(internal.isDirectory());
        // A null name gives the internal cache dir itself.
        assertEquals(context.getCacheDir(), FileUtils.getInternalDirectory(context, null));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File external = FileUtils.getExternalDirectory(context, "img");
        assertEquals(context.getExternalFilesDir("img"), external);
        assertTrue(external.isDirectory());
        // With storage mounted, an empty name yields the external cache dir itself.
        assertEquals(context.getExternalCacheDir(), FileUtils.getCacheDirectory(context, ""));
    }
}
