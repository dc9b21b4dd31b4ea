package com.caldario.libs.utils;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtils {

    /**
     * Deletes the file, or the directory with everything in it. A missing path or null does
     * nothing.
     */
    public static void delete(String path) {
        if (path == null) {
            return;
        }
        delete(new File(path));
    }

    private static void delete(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        if (file.exists() && !file.delete()) {
            CWLog.e("FileUtils", "cannot delete " + file.getAbsolutePath());
        }
    }
}
