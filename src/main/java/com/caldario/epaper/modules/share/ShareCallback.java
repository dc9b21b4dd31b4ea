/*
 * Base callback that ShareManager calls after a WeChat share: onComplete when the screen resumes
 * after the sheet, and onError when no app takes the message.
 */
package com.caldario.epaper.modules.share;

import com.caldario.epaper.modules.share.bean.ShareMsgObj;
import com.caldario.libs.utils.CWLog;

/**
 * What a screen hears of a share it started through ShareManager. The defaults only log, so a
 * screen overrides what it cares about.
 */
public class ShareCallback {

    private static final String TAG = "ShareCallback";

    /**
     * The share went to the app the user picked, and the user is back on the screen.
     */
    public void onComplete(ShareMsgObj msg) {
        // ShareManager never calls this with a null msg.
        CWLog.d(TAG, "shared: " + msg.getUrl());
    }

    /**
     * The share could not be handed over (no app on the device takes it).
     */
    public void onError(ShareMsgObj msg, String reason) {
        CWLog.e(TAG, "share failed: " + reason);
    }
}
