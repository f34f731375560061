/*
 * Adds up file sizes under a path recursively and reports the total in megabytes.
 */
package com.syvetix.app.util;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtil {

    /**
     * 目录（含子目录）中所有文件的大小，单位MB；目录不存在时为0
     */
    public static double getDirSize(File dir) {
        // Example: 3145728 bytes gives 3.0.
        return getSizeInBytes(dir) / (1024.0 * 1024.0);
    }

    private static long getSizeInBytes(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles returns null for a missing or unreadable path, which then counts as 0.
        if (children != null) {
            for (File child : children) {
                size += getSizeInBytes(child);
            }
        }
        return size;
    }
}
