package com.caldario.epaper.modules.msg.intent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import com.caldario.libs.utils.CWLog;
import com.caldario.libs.widget.CWToast;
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
        Intent intent = new Intent(ACTION_MESSAGES);
        intent.setPackage(activity.getPackageName());
        if (goBackRes != 0) {
            intent.putExtra(GO_BACK, goBackRes);
        }
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            CWLog.e("MsgNavigator", "no screen for " + e.getMessage());
            CWToast.makeTextWithString(activity, "该功能暂未开放", Toast.LENGTH_SHORT).show();
        }
    }
}
