/*
 * Measures and empties the internal cache directory, and the external one too when external
 * storage is mounted. Sizes are summed recursively and formatted with two decimals in the largest
 * unit whose value stays below 1024.
 */
package com.evlerex.zhzz.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * Size and clean-up of the app's cache directories (internal and external).
 */
public class DataCleanManager {

    /**
     * The size of both cache directories, formatted; exactly "0K" when they hold nothing.
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        // External storage is counted only while it is mounted; getExternalCacheDir may still
        // return null, which getFolderSize reads as 0.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        // Only the contents are removed and the cache directories themselves stay; each child is
        // passed to StorageUtils.delete.
        deleteContents(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null for a directory that cannot be read, which then adds nothing to
        // the size.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                StorageUtils.delete(child);
            }
        }
    }

    private static String getFormatSize(long size) {
        if (size == 0) {
            return "0K";
        }
        // For example, 1536 bytes give 1.50KB. 1048576 bytes give 1024 KB, which is not below
        // 1024, so the result becomes 1.00MB. Locale.US keeps the decimal mark a dot.
        double kiloByte = size / 1024d;
        if (kiloByte < 1024) {
            return String.format(Locale.US, "%.2fKB", kiloByte);
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1024) {
            return String.format(Locale.US, "%.2fMB", megaByte);
        }
        return String.format(Locale.US, "%.2fGB", megaByte / 1024);
    }
}
