/*
 * File-system helpers for the SDK: appending and reading text, reading and writing bytes, writing
 * a stream to a path, deleting files or whole trees, copying files or trees, and choosing a cache
 * directory the same way CommonUtils does. Copying flows from copyPath or copyFileOrDirectory into
 * copyOrMoveDirectory and copyOrMoveFile, which recurse through subfolders and pass each file's
 * bytes to copyStreamToFile; isMove is false on every public path here, so sources are kept.
 * Deletion recurses the same way through deleteDirectory and deleteSingleFile. Most methods print
 * exceptions and return null, false or "" instead of throwing.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * 文件操作工具类
 */
public class FileUtils {
    public static final String TAG = "FileUtil";

    /**
     * Writes content's bytes in the platform default charset at the end of the file, creating the
     * file first if needed; I/O errors are printed and ignored.
     */
    public static void appendToFile(String filePath, String content) {
        LogHelper.i(TAG, "---save2File---:" + content);
        try {
            File file = new File(filePath);
            // Opened in append mode, so existing content is kept.
            file.createNewFile();
            FileOutputStream fileOutputStream;
            fileOutputStream = new FileOutputStream(filePath, true);
            fileOutputStream.write(content.getBytes());
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取文件返回字符串
     */
    public static String readTextFile(String filePath) {
        // Returns the whole file decoded as UTF-8, or "" when the file cannot be opened or read.
        String text = null;
        try {
            StringBuffer stringBuffer = new StringBuffer();
            FileInputStream fileInputStream = new FileInputStream(filePath);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream, "UTF-8"));
            // Read in blocks, so line breaks are kept as they are in the file.
            char[] chars = new char[1024];
            int n;
            while ((n = bufferedReader.read(chars)) != -1) {
                stringBuffer.append(chars, 0, n);
            }
            bufferedReader.close();
            text = stringBuffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
            text = "";
        }
        return text;
    }

    /**
     * Unlike the path overload, a missing file gives null here, while a read failure still gives
     * "".
     */
    public static String readTextFile(File file) {
        if (!file.exists()) {
            return null;
        }
        return readTextFile(file.getPath());
    }

    /**
     * 读取文件返回字节数组
     */
    public static byte[] readFileBytes(String filePath) {
        // Stays null when the file is missing or unreadable; otherwise becomes the complete
        // contents.
        byte buffer[] = null;
        try {
            File file = new File(filePath);
            FileInputStream in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while ((n = in.read(b)) != -1) {
                out.write(b, 0, n);
            }
            in.close();
            out.close();
            buffer = out.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * Creates missing parent folders too; a failed mkdirs is not reported.
     */
    public static void createDirectory(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Takes the text after the last '/': "a/b/c.txt" gives "c.txt", "dir/" gives "", and a path
     * with no '/' gives null.
     */
    public static String getFileNameFromPath(String filePath) {
        String fileName = null;
        int split = filePath.lastIndexOf("/");
        if (split != -1) {
            fileName = filePath.substring(split + 1, filePath.length());
        }
        return fileName;
    }

    /**
     * 删除制定路径的文件
     *
     * @param filePath
     */
    public static void deleteFileAtPath(String filePath) {
        // Null or empty paths and nonexistent files are ignored, and the result of the delete is
        // discarded.
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                deleteFileOrDirectory(file);
            }
        }
    }

    /**
     * A path that does not exist is not a directory, so it goes to deleteSingleFile, which reports
     * success.
     */
    public static boolean deleteFileOrDirectory(File file) {
        if (file == null) {
            return false;
        }
        if (file.isDirectory()) {
            return deleteDirectory(file);
        } else {
            return deleteSingleFile(file);
        }
    }

    /**
     * Removes the directory itself after its children.
     */
    private static boolean deleteDirectory(File directory) {
        if (directory == null) {
            return false;
        }

        // 目录不存在认为删除成功
        if (!directory.exists()) {
            return true;
        }

        // 如果是文件
        if (!directory.isDirectory()) {
            return false;
        }

        File[] fileArray = directory.listFiles();
        // An unreadable (null) or empty listing goes straight to deleting the folder itself, which
        // fails for a folder that still has contents.
        if (fileArray == null || fileArray.length == 0) {
            return directory.delete();
        }

        // Children are removed depth first, and the walk stops at the first failure, returning
        // false and leaving the rest on disk.
        for (File currentFile : fileArray) {
            // 如果是文件需要删除每个文件夹中的文件
            if (currentFile.isFile()) {
                if (!currentFile.delete()) {
                    return false;
                }
            } else {
                if (currentFile.isDirectory() && !deleteDirectory(currentFile)) {
                    return false;
                }
            }
        }
        return directory.delete();
    }

    private static boolean deleteSingleFile(File file) {
        if (file == null) {
            return false;
        }

        if (!file.exists()) {
            return true;
        }

        // A path that exists but is not a regular file is left in place and gives false.
        return file.isFile() && file.delete();
    }

    /**
     * Overwrites any existing file at outPath; no folders are created, so the parent must already
     * exist.
     */
    public static File writeBytesToFile(byte[] bytes, String outPath) {
        BufferedOutputStream bos = null;
        File file = null;

        try {
            file = new File(outPath);
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bos.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    file = null;
                }
            }
        }
        // null when the write failed.
        return file;
    }

    /**
     * Returns application cache directory. Cache directory will be created on SD card
     * <i>("/mnt/sdcard/Android/data/[app_package_name]/cache")</i> and used as the specified subDirectory under it if
     * card is mounted and app has appropriate permission. Else - Android defines cache directory on device's file system.
     *
     * @param context  Application context
     * @param cacheDir
     * @return Cache {@link File directory}.<br />
     * <b>NOTE:</b> Can be null in some unpredictable cases (if SD card is unmounted and
     * {@link Context#getCacheDir()} returns null).
     */
    public static File getCacheDirectory(Context context, String cacheDir) {
        // External storage first, internal only when that returns null; the chosen directory is
        // created if missing and returned even if creation fails.
        File appCacheDir = getExternalDirectory(context, cacheDir);
        if (appCacheDir == null) {
            appCacheDir = getInternalDirectory(context, cacheDir);
        }
        if (null == appCacheDir) {
            LogHelper.e(TAG, "getCacheDirectory fail ,the reason is mobile phone unknown exception !");
        } else {
            if (!appCacheDir.exists()) {
                if (!appCacheDir.mkdirs()) {
                    LogHelper.e(TAG, "getCacheDirectory fail ,the reason is make directory fail !");
                }
            }
        }
        return appCacheDir;
    }

    /**
     * Null when external storage is not mounted. An empty cacheDir picks the external cache
     * directory, otherwise getExternalFilesDir(cacheDir), falling back to
     * Android/data/<package>/cache/<cacheDir> under the storage root when the platform returns
     * null.
     */
    public static File getExternalDirectory(Context context, String cacheDir) {
        File appCacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (TextUtils.isEmpty(cacheDir)) {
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
                        LogHelper.e(TAG, "getExternalDiretory fail ,the reason is make directory fail !");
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
     * files directory, created if missing.
     */
    public static File getInternalDirectory(Context context, String cacheDir) {
        File appCacheDir = null;
        if (TextUtils.isEmpty(cacheDir)) {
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
     * Null arguments do nothing. An existing file is truncated and overwritten; the input stream
     * is read to its end but not closed, so the caller keeps ownership of it. Errors are printed,
     * not thrown.
     */
    public static void writeStreamToFile(InputStream inputStream, String path) {
        if (inputStream == null || path == null) {
            return;
        }

        File file = new File(path);
        byte[] buffer = new byte[1024];
        int length;

        FileOutputStream fileOutputStream = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }

            fileOutputStream = new FileOutputStream(file);

            while ((length = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, length);
                // Flushing after each chunk of up to 1024 bytes pushes data to the file as it
                // arrives.
                fileOutputStream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 拷贝文件或目录
     *
     * @param from 文件路径
     * @param to   文件路径
     * @return boolean
     */
    public static boolean copyPath(String from, String to) {
        // True only when every file under the source was copied.
        return copyFileOrDirectory(new File(from), new File(to));
    }

    /**
     * 拷贝文件或目录
     *
     * @param from 文件路径
     * @param to   文件路径
     * @return boolean
     */
    public static boolean copyFileOrDirectory(File from, File to) {
        // A nonexistent source is not a directory, so it reaches copyFile, which returns false for
        // it.
        if (from == null) {
            return false;
        } else {
            // 如果是目录
            if (from.isDirectory()) {
                return copyDirectory(from, to);
            } else {
                return copyFile(from, to);
            }
        }
    }

    /**
     * 拷贝目录
     *
     * @param fromDir 源目录
     * @param toDir   目标目录
     * @return boolean
     */
    private static boolean copyDirectory(File fromDir, File toDir) {
        return copyOrMoveDirectory(fromDir, toDir, false);
    }

    /**
     * Copies a file from one location to another.
     *
     * @param fromFile Original file to be copied
     * @param toFile   Location to copy the file
     * @return Whether we were successful
     */
    private static boolean copyFile(File fromFile, File toFile) {
        return copyOrMoveFile(fromFile, toFile, false);
    }

    /**
     * With isMove true the source tree is deleted only after every child has been copied.
     */
    private static boolean copyOrMoveDirectory(File fromDir, File toDir, boolean isMove) {
        if (fromDir == null || toDir == null) {
            return false;
        }
        // 防止自身子目录递归，造成死循环
        String fromDirPath = fromDir.getPath() + File.separator;
        String toDirPath = toDir.getPath() + File.separator;
        // Appending the separator makes the prefix test match whole folder names: copying /a/b
        // into /a/b/c or into /a/b itself is refused, while /a/bc is allowed.
        if (toDirPath.startsWith(fromDirPath)) {
            return false;
        }

        if (!fromDir.exists() || !fromDir.isDirectory()) {
            return false;
        }

        // The destination folder is created, with parents, before any child is copied; a plain
        // file already at that path makes this fail.
        if (!createDirectoryIfMissing(toDir)) {
            return false;
        }

        // listFiles gives null when the folder cannot be read.
        File[] files = fromDir.listFiles();
        if (files == null) {
            return false;
        }
        for (File currentFile : files) {
            // Children keep their names under the destination; the first child that fails stops
            // the walk and returns false, leaving a partial copy.
            File destFile = new File(toDirPath + currentFile.getName());
            if (currentFile.isFile()) {
                if (!copyOrMoveFile(currentFile, destFile, isMove)) {
                    return false;
                }
            } else if (currentFile.isDirectory()) {
                if (!copyOrMoveDirectory(currentFile, destFile, isMove)) {
                    return false;
                }
            }
        }
        return isMove ? deleteDirectory(fromDir) : true;
    }

    private static boolean copyOrMoveFile(File fromFile, File toFile,
                                          boolean isMove) {
        if (fromFile == null || toFile == null) {
            return false;
        }
        // Copying a File onto an equal File is refused, since deleting the target first would
        // delete the source.
        if (fromFile.equals(toFile)) {
            return false;
        }

        // 如果原始文件不存在或者不是文件，则直接返回False
        if (!fromFile.exists() || !fromFile.isFile()) {
            return false;
        }
        // 当目标文件存在时，删除之
        if (toFile.exists()) {
            // An existing target is removed first; if it cannot be removed nothing is copied.
            if (!toFile.delete()) {
                return false;
            }
        }
        // 创建目标文件所在目录并进行是否创建成功的判断
        if (!createDirectoryIfMissing(toFile.getParentFile())) {
            return false;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fromFile);
            // copyStreamToFile closes fis itself, so it is not closed here.
            if (!copyStreamToFile(toFile, fis)) {
                return false;
            }

            // 复制成功且为移动操作，删除原始文件
            return isMove ? deleteFileOrDirectory(fromFile) : true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 拷贝失败，直接返回False

        return false;
    }

    /**
     * 创建目录（文件路径）
     *
     * @param path path
     * @return 创建成功或该目录已存在，返回true; 创建失败返回false。
     */

    public static boolean ensureDirectory(String path) {
        return createDirectoryIfMissing(new File(path));
    }

    /**
     * 创建传入的目录，并返回是否创建成功
     *
     * @param file file
     * @return directory can be created or existed return true.
     * otherwise return false
     */

    public static boolean createDirectoryIfMissing(File file) {
        if (file != null) {
            // True when the path already is a directory or mkdirs creates it; an existing regular
            // file at the path gives false, as does null.
            return file.exists() ? file.isDirectory() : file.mkdirs();
        }
        return false;
    }

    /**
     * Copies in 8 KB blocks and closes both the source and the output in every case, so callers
     * must not reuse the stream; returns true once the read loop ends without an IOException.
     */
    private static boolean copyStreamToFile(File toFile, InputStream source) {
        // 实际复制功能
        OutputStream output = null;
        try {
            output = new BufferedOutputStream(new FileOutputStream(toFile));
            byte[] buffer = new byte[8192];
            int numRead;
            while ((numRead = source.read(buffer, 0, buffer.length)) != -1) {
                output.write(buffer, 0, numRead);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                source.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
