/*
 * One process-wide instance serves one screen at a time. init sets the activity and callback and
 * drops any share still open; shareToWeixin starts the chooser and remembers the message; resume
 * hands that message to onComplete once. Completion is inferred from the screen showing again, not
 * from any reply by the target app.
 */
package com.caldario.epaper.modules.share;

import android.app.Activity;
import android.content.Intent;

import com.caldario.epaper.modules.share.bean.ShareMsgObj;

/**
 * Shares to WeChat through the system share sheet: wxType 1 to a chat, 2 to the timeline. A
 * screen calls init with itself and a callback before sharing, resume() from its onResume (the
 * user is back from the share, and the callback hears of it) and destroy() when it goes away.
 */
public class ShareManager {

    private static ShareManager instance;

    private Activity activity;
    private ShareCallback callback;
    private ShareMsgObj pending;

    private ShareManager() {
    }

    public static synchronized ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    public void init(Activity activity, ShareCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.pending = null;
    }

    public void shareToWeixin(ShareMsgObj msg) {
        // Before init, or after destroy, activity is null and the call does nothing, and the
        // callback is not told.
        if (activity == null || msg == null) {
            return;
        }
        String title = msg.getWxType() == 2 ? "分享到微信朋友圈" : "分享给微信好友";
        Intent chooser = ShareIntents.chooser(activity, msg, title);
        if (chooser == null) {
            if (callback != null) {
                callback.onError(msg, ShareIntents.NO_SHARE_APP);
            }
            return;
        }
        // Recorded only once a chooser exists, so a failed attempt is never reported as complete.
        pending = msg;
        activity.startActivity(chooser);
    }

    /**
     * The screen is shown again: a share started from it is over, and its callback is told.
     */
    public void resume() {
        ShareMsgObj shared = pending;
        // Cleared before the callback runs, so a later resume does not report the same share
        // again.
        pending = null;
        if (shared != null && callback != null) {
            callback.onComplete(shared);
        }
    }

    public void onResume() {
        resume();
    }

    /**
     * Forgets the screen and its callback.
     */
    public void destroy() {
        activity = null;
        callback = null;
        pending = null;
    }
}
