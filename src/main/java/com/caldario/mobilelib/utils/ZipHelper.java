/*
 * Extracts zip archives with a ZipInputStream, either synchronously through unzip(zipPath,
 * destDir) or on the shared thread pool with the outcome posted to the main thread. Each entry's
 * path is resolved against the target folder and checked to stay inside it. Folders are made as
 * needed, files are copied through one reused buffer, and the zip file is deleted afterwards
 * whatever the result.
 */
package com.caldario.mobilelib.utils;

import android.os.Handler;
import android.os.Looper;

import com.caldario.libs.utils.CWLog;
import com.caldario.mobilelib.callback.RequestCallback;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks zip files into folders, keeping the paths inside the zip.
 */
public class ZipHelper {

    private static final String TAG = "ZipHelper";

    private static ZipHelper instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ZipHelper() {
    }

    public static synchronized ZipHelper getInstance() {
        if (instance == null) {
            instance = new ZipHelper();
        }
        return instance;
    }

    /**
     * Unpacks the zip into destDir, made if missing; existing files are overwritten. Returns
     * whether every entry was written. The zip is deleted then, unpacked or damaged: a download
     * kept at its path would be taken for the next one to that path.
     */
    public boolean unzip(String zipPath, String destDir) {
        File dest = new File(destDir);
        if (!dest.exists() && !dest.mkdirs()) {
            CWLog.e(TAG, "cannot make " + destDir);
            return false;
        }
        ZipInputStream in = null;
        try {
            // Canonical paths resolve .. and links, and the added separator stops a sibling folder
            // such as dest2 from matching the prefix of dest.
            String destRoot = dest.getCanonicalPath() + File.separator;
            in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)));
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            int entries = 0;
            while ((entry = in.getNextEntry()) != null) {
                entries++;
                File target = new File(dest, entry.getName());
                // An entry named ../x resolves outside the folder and aborts the whole unpack;
                // files already written stay in place.
                if (!target.getCanonicalPath().startsWith(destRoot)) {
                    throw new IOException("entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    // Folder entries only create the folder, while a file entry also makes its
                    // parents, since a zip need not list its folders.
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
                try {
                    copy(in, out, buffer);
                } finally {
                    // Closing out leaves in open; the zip stream moves on to the next entry at
                    // getNextEntry.
                    out.close();
                }
            }
            if (entries == 0) {
                // a file that is no zip reads as one without entries
                throw new IOException("no entries");
            }
            return true;
        } catch (IOException e) {
            CWLog.e(TAG, "unzip " + zipPath + " failed: " + e);
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // nothing left to do with the stream
                }
            }
            // Runs on success, on failure and on thrown errors alike, after the stream is closed.
            new File(zipPath).delete();
        }
    }

    /**
     * Unpacks on the background pool; the callback gets success(destDir) or failed(zipPath) on the
     * main thread.
     */
    public void unzip(final String zipPath, final String destDir, final RequestCallback callback) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The blocking unpack runs on a pool thread at priority 5, ahead of queued tasks
                // with lower priorities.
                final boolean done = unzip(zipPath, destDir);
                if (callback == null) {
                    return;
                }
                // The result is posted to the main looper so the callback may touch views; with a
                // null callback the unpack is still done.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (done) {
                            callback.success(destDir);
                        } else {
                            callback.failed(zipPath);
                        }
                    }
                });
            }
        }, 5);
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int n;
        // ZipInputStream.read returns -1 at the end of the current entry, not of the archive, so
        // each call copies exactly one entry.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
