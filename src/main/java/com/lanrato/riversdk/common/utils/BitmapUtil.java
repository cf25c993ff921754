/*
 * Decodes, downsamples, rotates, recompresses and saves image files with BitmapFactory.
 * compressFile and compressImage shrink a file in place by lowering JPEG quality until the bytes
 * fall under about 1 MB, and compressFile also applies a sample size first. compressBitmapFile
 * builds a small PNG at a new path by sampling toward 200 pixels and applying the source's EXIF
 * rotation. rotateBitmap with a non-zero angle and saveBitmapAsPng recycle the bitmap handed to
 * them, so callers must treat it as used up.
 */
package com.lanrato.riversdk.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
	public static final String TAG = "BitmapUtil";

	public static void compressFile(String filePath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels; the second
		// decode below uses the sample size derived from them.
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, newOpts);

		newOpts.inJustDecodeBounds = false;
		int width = newOpts.outWidth;
		int height = newOpts.outHeight;

		float maxHeight = 1280f;// 这里设置高度为1280f
		float maxWidth = 720f;// 这里设置宽度为720f
		int sampleSize = 1;
		// Landscape images are limited by width and portrait ones by height. For example,
		// 3000x2000 gives 3000/720 = 4.16, truncated to 4, while 1000x2000 gives 2000/1280 = 1.56,
		// truncated to 1. Square images keep sample size 1.
		if (width > height && width > maxWidth) {
			sampleSize = (int) (newOpts.outWidth / maxWidth);
		} else if (width < height && height > maxHeight) {
			sampleSize = (int) (newOpts.outHeight / maxHeight);
		}
		if (sampleSize <= 0)
			sampleSize = 1;
		newOpts.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, newOpts);
		compressBitmap(bitmap, filePath);
	}

	/**
	 * 压缩图片
	 * 
	 * @param bitmap
	 * @param filePath
	 * @return
	 */
	public static Bitmap compressBitmap(Bitmap bitmap, String filePath) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;

		// The loop re-encodes until the JPEG is at most 1024 KB. Quality drops after each pass, so
		// the tries run 100, 100, 90, 80 and so on.
		while (baos.toByteArray().length / 1024 > 1024) {
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		// The returned bitmap is decoded from the compressed bytes, so it carries the JPEG loss,
		// while the bitmap passed in is left as it was.
		Bitmap newBitmap = BitmapFactory.decodeStream(isBm, null, null);
		try {
			FileOutputStream out = new FileOutputStream(filePath);
			// The file gets the JPEG bytes that the size loop measured.
			out.write(baos.toByteArray());
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogHelper.e(TAG, "bitmap size=" + getBitmapSize(newBitmap));
		return newBitmap;
	}

	/**
	 * 对图片进行压缩，压缩到最大板为1M左右
	 * 
	 * @param path
	 *            原文件路径
	 * @return
	 */
	public static boolean compressImage(String path) {
		LogHelper.i(TAG, "compressImage");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;

		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = false;

		Bitmap bitmap = BitmapFactory.decodeFile(path, newOpts);
		// A file that cannot be decoded returns false without touching the path.
		if (bitmap == null)
			return false;
		bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);

		// Here the limit is 1000 KB, and quality drops before each re-encode, so the tries run
		// 100, 90, 80 and so on.
		while (baos.toByteArray().length / 1024 > 1000) {
			baos.reset();
			options -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(
				baos.toByteArray());
		Bitmap newBitmap = BitmapFactory.decodeStream(isBm, null, null);
		try {
			FileOutputStream out = new FileOutputStream(path);
			// Rewritten as JPEG at the quality that the size loop stopped at.
			newBitmap.compress(Bitmap.CompressFormat.JPEG, options, out);
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 获取bitmap的尺寸
	 * 
	 * @param bitmap
	 * @return
	 */
	public static long getBitmapSize(Bitmap bitmap) {
		if (bitmap == null)
			return 0;

		// From API 12, getByteCount gives the pixel memory directly; the older path computes the
		// same figure. For example, a 100x100 ARGB_8888 bitmap has 400 row bytes, so 400 x 100 =
		// 40000.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) { // API 12
			return bitmap.getByteCount();
		}
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	/**
	 * 压缩图片
	 * 
	 * @param filePath
	 * @param newPath
	 * @return
	 */
	public static File compressBitmapFile(String filePath, String newPath) {
		LogHelper.e(TAG, "compressBitmap oldPath = " + filePath + " newPath="
				+ newPath);
		int degree = readPictureDegree(filePath);
		LogHelper.e(TAG, "compressBitmap degree = " + degree);

		// The sampled image is first written to newPath, leaving the source as it is. Then the
		// result is decoded and rotated by the EXIF angle read from the source, because the PNG
		// has no EXIF data.
		File tempFile = saveBitmapAsPng(decodeSampled(filePath), newPath);
		// newPath is written twice, first with the sampled source and then with the rotated
		// result, so any existing file there is replaced. This second decode samples the already
		// reduced file again.
		Bitmap compress = decodeSampled(tempFile.getAbsolutePath());
		compress = rotateBitmap(compress, degree);
		File newFile = saveBitmapAsPng(compress, newPath);
		return newFile;
	}

	/**
	 * The same read-angle, decode and rotate sequence as compressBitmapFile, but kept in memory
	 * with no file written.
	 */
	private static Bitmap decodeRotated(String src) {
		int degree = readPictureDegree(src);
		Bitmap raw = decodeSampled(src);
		return rotateBitmap(raw, degree);
	}

	/**
	 * 旋转bitmap
	 * 
	 * @param raw
	 * @param degree
	 * @return
	 */
	public static Bitmap rotateBitmap(Bitmap raw, int degree) {
		Bitmap rotated = raw;
		// With angle 0 or a null bitmap, the same object is returned. Otherwise a rotated copy is
		// made and raw is recycled, so the caller must stop using it.
		if (degree != 0 && null != raw) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			rotated = Bitmap.createBitmap(raw, 0, 0, raw.getWidth(),
					raw.getHeight(), matrix, true);
			if (raw != null && !raw.isRecycled()) {
				raw.recycle();
				raw = null;
			}

		}
		return rotated;
	}

	private static int readPictureDegree(String src) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(src);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotations map to an angle; mirrored or transposed orientations,
			// a missing tag and an unreadable file all give 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				degree = 0;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
			LogHelper.e(TAG, "readPictureDegree error:" + e.getMessage());
		}
		return degree;
	}

	public static Bitmap decodeSampled(final String src) {
		int sampleSize = 1;

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inDither = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		// This first pass only reads the dimensions into outHeight and outWidth.
		BitmapFactory.decodeFile(src, options);

		final int srcHeight = options.outHeight;
		final int srcWidth = options.outWidth;

		final int DEFAULT_IMAGE_HEIGHT = 200;
		final int DEFAULT_IMAGE_WIDTH = 200;

		if (srcHeight > DEFAULT_IMAGE_HEIGHT || srcWidth > DEFAULT_IMAGE_WIDTH) {
			final int heightRatio = Math.round((float) srcHeight
					/ (float) DEFAULT_IMAGE_HEIGHT);
			final int widthRatio = Math.round((float) srcWidth
					/ (float) DEFAULT_IMAGE_WIDTH);

			// The smaller of the two rounded ratios wins. For example, 800x600 gives widthRatio
			// round(800/200) = 4 and heightRatio round(600/200) = 3, so the sample size is 3.
			// Images within 200x200 decode at full size.
			sampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		// The copy gives a mutable-independent ARGB_8888 bitmap, whatever config the decode
		// produced. A missing or undecodable file gives null.
		Bitmap decoded = BitmapFactory.decodeFile(src, options);
		return decoded == null ? null : decoded.copy(
				Bitmap.Config.ARGB_8888, false);
	}

	/**
	 * 
	 * @param bitmapSrc
	 * @param filePath
	 * @return
	 */
	public static File saveBitmapAsPng(Bitmap bitmapSrc, String filePath) {
		try {

			File file = new File(filePath);
			// An existing file at filePath is deleted before writing, and an IO failure returns
			// null.
			if (file.exists()) {
				file.delete();
			}
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality argument has no effect. The bitmap is recycled right
			// after encoding, so the caller must not use it afterwards.
			bitmapSrc.compress(Bitmap.CompressFormat.PNG, 100, out);
			if (bitmapSrc != null && !bitmapSrc.isRecycled()) {
				bitmapSrc.recycle();
				bitmapSrc = null;
			}
			out.flush();
			out.close();
			return file;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取指定路径的bitmap
	 * 
	 * @param filePath
	 * @return
	 */
	public static Bitmap getBitmap(String filePath) {
		LogHelper.i(TAG, "getBitmap filePath = " + filePath);
		Bitmap bitmap = null;
		// An empty path returns null without decoding; a path that does not decode also gives
		// null.
		if (StringUtil.isEmpty(filePath)) {
			return null;
		}
		try {
			bitmap = BitmapFactory.decodeFile(filePath);
		} catch (Exception e) {
			e.printStackTrace();
			LogHelper.e(TAG, "getBitmap error e = " + e);
		}
		return bitmap;
	}

	/**
	 * 放大或缩小Bitmap
	 * 
	 * @param priBitmap
	 * @param multiple
	 */
	public static Bitmap scaleBitmap(Bitmap priBitmap, float multiple) {
		Matrix matrix = new Matrix();
		// The same factor scales both axes with filtering; for example, 0.5 turns 400x300 into
		// 200x150. priBitmap is not recycled.
		matrix.postScale(multiple, multiple);

		Bitmap resizeBitmap = Bitmap.createBitmap(priBitmap, 0, 0,
				priBitmap.getWidth(), priBitmap.getHeight(), matrix, true);

		return resizeBitmap;
	}
}
