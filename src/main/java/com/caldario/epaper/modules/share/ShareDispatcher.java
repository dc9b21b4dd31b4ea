/*
 * One process-wide instance remembers a single open share. share() builds the chooser through
 * ShareIntents and, only if it gets one back, records the activity, message and request code
 * before starting it. onActivityResult acts only on a result whose code matches that record, then
 * clears it. release() clears everything, including the activity reference the instance would
 * otherwise keep.
 */
package com.caldario.epaper.modules.share;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import com.caldario.epaper.modules.share.bean.ShareMsgObj;

/**
 * Shares to QQ and Qzone through the system share sheet, started for a result with request codes
 * 10103 (QQ) and 10104 (Qzone); the screen hands those results to onActivityResult and calls
 * release() when it goes away.
 */
public class ShareDispatcher {

    private static final int REQUEST_QQ = 10103;
    private static final int REQUEST_QZONE = 10104;

    private static ShareDispatcher instance;

    private Activity activity;
    private ShareMsgObj pending;
    private int pendingRequest;

    private ShareDispatcher() {
    }

    public static synchronized ShareDispatcher getInstance() {
        if (instance == null) {
            instance = new ShareDispatcher();
        }
        return instance;
    }

    public void shareToQq(Activity activity, ShareMsgObj msg) {
        share(activity, msg, "分享给QQ好友", REQUEST_QQ);
    }

    public void shareToQzone(Activity activity, ShareMsgObj msg) {
        share(activity, msg, "分享到QQ空间", REQUEST_QZONE);
    }

    private void share(Activity activity, ShareMsgObj msg, String title, int requestCode) {
        if (activity == null || msg == null) {
            return;
        }
        Intent chooser = ShareIntents.chooser(activity, msg, title);
        if (chooser == null) {
            return;
        }
        // A new share replaces any earlier one still open, so only the latest request code gets an
        // answer.
        this.activity = activity;
        this.pending = msg;
        this.pendingRequest = requestCode;
        activity.startActivityForResult(chooser, requestCode);
    }

    /**
     * The result of a share this dispatcher started: the share is over, and an app that reports
     * success gets a "分享成功" toast.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Example: with 10103 pending, a result for 10104 or any other code returns here and
        // leaves the record as it was.
        if (pending == null || requestCode != pendingRequest) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && activity != null) {
            Toast toast = Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        // Cleared whatever the result code was, so a second result with the same code is ignored.
        pending = null;
        pendingRequest = 0;
    }

    /**
     * Forgets the screen and any share still open.
     */
    public void release() {
        activity = null;
        pending = null;
        pendingRequest = 0;
    }
}
