package com.caldario.epaper.modules.msg.intent;

import android.app.Activity;

import com.caldario.mobilelib.utils.BaseJumpManager;

/**
 * Static launchers of the message screens. The message list is not part of this app yet: it is
 * started by an action of the app's own package; until a screen declares it, the launch only
 * logs and tells the user that the function is not available.
 */
public class MsgNavigator extends BaseJumpManager {

    /** 消息列表. */
    public static final String ACTION_MESSAGES = "com.caldario.epaper.action.MESSAGES";

    /**
     * The user's messages, started for a result.
     */
    public static void openMessages(Activity activity, int goBackRes, int requestCode) {
        start(activity, createActionIntent(goBackRes, activity, ACTION_MESSAGES), requestCode);
    }
}
