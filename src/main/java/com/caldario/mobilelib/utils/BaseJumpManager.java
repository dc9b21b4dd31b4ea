/*
 * Builds intents for other screens, either explicit by class or limited to an action declared in
 * this app, optionally carrying the back label under GO_BACK. It starts them so that a missing
 * target logs and shows a short message instead of throwing.
 */
package com.caldario.mobilelib.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import com.caldario.libs.utils.CWLog;
import com.caldario.libs.widget.CWToast;

/**
 * Base of the screen launchers.
 */
public class BaseJumpManager {

    /** Extra: string resource of the back button's label on the opened screen. */
    public static final String GO_BACK = "GO_BACK";

    /**
     * An intent for the screen; goBackRes, when not 0, is the label of its back button.
     */
    public static Intent createIntent(int goBackRes, Activity activity, Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        // 0 means no label, so the opened screen gets no GO_BACK extra at all.
        if (goBackRes != 0) {
            intent.putExtra(GO_BACK, goBackRes);
        }
        return intent;
    }

    /**
     * An intent for the screen that declares action in this app; goBackRes as in createIntent.
     */
    protected static Intent createActionIntent(int goBackRes, Activity activity, String action) {
        Intent intent = new Intent(action);
        // Limiting the intent to the app's package keeps the action from resolving to another
        // app's screen; with no match here, starting it throws ActivityNotFoundException, which
        // start handles.
        intent.setPackage(activity.getPackageName());
        if (goBackRes != 0) {
            intent.putExtra(GO_BACK, goBackRes);
        }
        return intent;
    }

    /**
     * Starts the intent, for a result when requestCode is 0 or more; when no screen of this app
     * declares it, the launch only logs and tells the user that the function is not available.
     */
    protected static void start(Activity activity, Intent intent, int requestCode) {
        try {
            // Any negative requestCode, such as -1, starts the screen without a result.
            if (requestCode >= 0) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            notAvailable(activity, e);
        }
    }

    protected static void notAvailable(Activity activity, ActivityNotFoundException e) {
        CWLog.e("BaseJumpManager", "no screen for " + e.getMessage());
        // With no activity there is nothing to show the message on; the log still records the
        // missing target.
        if (activity != null) {
            CWToast.makeTextWithString(activity, "该功能暂未开放", Toast.LENGTH_SHORT).show();
        }
    }
}
