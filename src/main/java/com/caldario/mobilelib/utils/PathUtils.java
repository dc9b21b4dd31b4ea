/*
 * Resolves the app's download and unpack folders under one root that is picked afresh on each
 * call: the external files folder when external storage is mounted and that folder is available,
 * otherwise the internal files folder. folder joins a fixed name onto that root and makes the
 * folder when it is missing.
 */
package com.caldario.mobilelib.utils;

import android.content.Context;
import android.os.Environment;

import com.caldario.libs.utils.CWSys;

import java.io.File;

/**
 * Where the app keeps its downloaded files: under its external files folder when external
 * storage is mounted, otherwise under its internal one. The paths have no trailing separator;
 * the folders are made when asked for.
 */
public class PathUtils {

    private static final String CACHE_DIR = "download";
    private static final String UNZIP_DIR = "resource";

    private static String root() {
        Context context = CWSys.getContext();
        File base = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            base = context.getExternalFilesDir(null);
        }
        // getExternalFilesDir can return null even when storage is mounted, so the internal folder
        // covers that case too.
        if (base == null) {
            base = context.getFilesDir();
        }
        return base.getAbsolutePath();
    }

    private static String folder(String name) {
        File dir = new File(root(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Folder of downloaded packages, before they are unpacked.
     */
    public static String getCachePath() {
        return folder(CACHE_DIR);
    }

    /**
     * Folder the downloaded packages are unpacked into.
     */
    public static String getUnzipPath() {
        return folder(UNZIP_DIR);
    }
}
