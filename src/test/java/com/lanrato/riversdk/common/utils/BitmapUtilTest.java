/*
 * Checks BitmapUtil's image helpers against real encoded files, using Robolectric's native
 * graphics mode so decoding and compression do real work. Test images are opaque random noise from
 * a fixed seed, which compresses poorly and so gives large files that are the same on each run.
 * They are written to a temporary folder and checked by decoding bounds alone and by the first
 * bytes of each file.
 */
package com.lanrato.riversdk.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Bitmap noise(int width, int height) {
        // Seed 7 gives the same pixels each run; alpha is forced to 0xFF so each pixel is opaque,
        // with the low 24 bits as a random colour.
        Random random = new Random(7);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private File write(Bitmap bitmap, Bitmap.CompressFormat format, String name) throws Exception {
        File file = new File(folder.getRoot(), name);
        FileOutputStream out = new FileOutputStream(file);
        // Quality 100 matters only for JPEG, since PNG is lossless.
        bitmap.compress(format, 100, out);
        out.close();
        return file;
    }

    private static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds fills only the width and height into the options, without decoding
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    private static boolean isPng(File file) {
        byte[] bytes = FileUtils.readFileBytes(file.getPath());
        // A PNG signature holds the letters "PNG" at bytes 1 to 3, and a JPEG file starts with the
        // marker bytes FF D8.
        return bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
    }

    private static boolean isJpeg(File file) {
        byte[] bytes = FileUtils.readFileBytes(file.getPath());
        return bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8;
    }

    @Test
    public void compressFileSamplesALargeImageDownAndRewritesItSmaller() throws Exception {
        File file = write(noise(1600, 900), Bitmap.CompressFormat.PNG, "wide.png");
        long before = file.length();
        BitmapUtil.compressFile(file.getPath());
        // A 1600 × 900 image is expected back at half size, 800 × 450, in a smaller file.
        assertEquals(800, bounds(file.getPath()).outWidth);
        assertEquals(450, bounds(file.getPath()).outHeight);
        assertTrue(file.length() < before);
    }

    @Test
    public void compressBitmapAndCompressImageRewriteTheFileAsJpegOfAboutOneMegabyte() throws Exception {
        File first = write(noise(300, 200), Bitmap.CompressFormat.JPEG, "first.jpg");
        // compressBitmap keeps the width at 300 and rewrites the file at the path as JPEG.
        Bitmap compressed = BitmapUtil.compressBitmap(noise(300, 200), first.getPath());
        assertEquals(300, compressed.getWidth());
        assertTrue(isJpeg(first));

        File second = write(noise(1200, 1000), Bitmap.CompressFormat.JPEG, "second.jpg");
        // 1200 × 1000 noise at quality 100 exceeds 1000 KiB; compressImage must bring it to at
        // most 1000 × 1024 bytes while keeping the width at 1200.
        assertTrue(second.length() > 1000 * 1024);
        assertTrue(BitmapUtil.compressImage(second.getPath()));
        assertTrue(isJpeg(second));
        assertTrue(second.length() <= 1000 * 1024);
        assertEquals(1200, bounds(second.getPath()).outWidth);
    }

    @Test
    public void compressBitmapFileSamplesAndTurnsByExifOrientation() throws Exception {
        File source = write(noise(800, 400), Bitmap.CompressFormat.JPEG, "photo.jpg");
        ExifInterface exif = new ExifInterface(source.getPath());
        // The Exif orientation says rotate 90: 800 × 400 is sampled to 400 × 200, then turned to
        // 200 × 400 and saved as PNG, while the source keeps its width of 800.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        File copy = BitmapUtil.compressBitmapFile(source.getPath(), new File(folder.getRoot(), "copy.png").getPath());
        assertEquals(200, bounds(copy.getPath()).outWidth);
        assertEquals(400, bounds(copy.getPath()).outHeight);
        assertTrue(isPng(copy));
        assertEquals(800, bounds(source.getPath()).outWidth);
    }

    @Test
    public void decodeRotateScaleSaveAndMeasure() throws Exception {
        File file = write(noise(1000, 600), Bitmap.CompressFormat.PNG, "plain.png");
        Bitmap sampled = BitmapUtil.decodeSampled(file.getPath());
        // A 1000-pixel width comes back as 333, a third of it, in ARGB_8888.
        assertEquals(333, sampled.getWidth());
        assertEquals(Bitmap.Config.ARGB_8888, sampled.getConfig());
        // A rotation of 0 returns the same object; 270 gives a new bitmap with swapped sides and
        // recycles the input.
        assertSame(sampled, BitmapUtil.rotateBitmap(sampled, 0));
        Bitmap rotated = BitmapUtil.rotateBitmap(sampled, 270);
        assertEquals(333, rotated.getHeight());
        assertTrue(sampled.isRecycled());

        Bitmap loaded = BitmapUtil.getBitmap(file.getPath());
        Bitmap half = BitmapUtil.scaleBitmap(loaded, 0.5f);
        assertEquals(500, half.getWidth());
        assertEquals(300, half.getHeight());
        // ARGB_8888 takes 4 bytes a pixel, so 500 × 300 × 4 = 600,000.
        assertEquals(500 * 300 * 4, BitmapUtil.getBitmapSize(half));

        // saveBitmapAsPng returns the file it wrote and recycles the bitmap it saved.
        File saved = BitmapUtil.saveBitmapAsPng(half, file.getPath());
        assertEquals(500, bounds(saved.getPath()).outWidth);
        assertTrue(half.isRecycled());
    }

    @Test
    public void missingInputGivesNoBitmap() {
        // An empty path and a missing file both give null, and a null bitmap measures 0.
        assertNull(BitmapUtil.getBitmap(""));
        assertNull(BitmapUtil.getBitmap(new File(folder.getRoot(), "none.png").getPath()));
        assertEquals(0, BitmapUtil.getBitmapSize(null));
    }
}
