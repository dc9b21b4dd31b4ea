package com.caldario.mobilelib.utils;

import android.app.Activity;
import android.content.Intent;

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
        if (goBackRes != 0) {
            intent.putExtra(GO_BACK, goBackRes);
        }
        return intent;
    }
}
