/*
 * Starts the shared picture preview with its list and start index placed in the extras
 * ScanImageActivity reads, with an optional back label added through createIntent.
 */
package com.caldario.mobilelib.utils;

import android.app.Activity;
import android.content.Intent;

import com.caldario.mobilelib.ui.ScanImageActivity;

import java.util.ArrayList;

/**
 * Launchers of the shared screens of this library.
 */
public class JumpManager extends BaseJumpManager {

    /**
     * Opens the picture preview on the picture at position.
     */
    public static void jumpToImagePreview(Activity activity, int goBackRes, ArrayList<String> paths,
                                          int position) {
        Intent intent = createIntent(goBackRes, activity, ScanImageActivity.class);
        intent.putExtra(ScanImageActivity.EXTRA_PATHS, paths);
        // position is not checked here; ScanImageActivity falls back to 0 when it is out of range.
        intent.putExtra(ScanImageActivity.EXTRA_POSITION, position);
        activity.startActivity(intent);
    }
}
