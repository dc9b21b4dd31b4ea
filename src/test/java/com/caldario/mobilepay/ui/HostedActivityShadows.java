/*
 * Two Robolectric shadows that a test puts in place through @Config(shadows = ...). The first
 * answers that no intent is an SDK sandbox activity intent. The second gives getParent from
 * Activity's private mParent field, so a hosted screen sees its host.
 */
package com.caldario.mobilepay.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * What a device gives a screen hosted through a LocalActivityManager and Robolectric leaves out:
 * the check that it is no SDK sandbox screen, and the host as its parent.
 */
public class HostedActivityShadows {

    /**
     * The class is not in the SDK the tests compile against, so it is named by string and marked
     * as outside the SDK.
     */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
            isInAndroidSdk = false)
    public static class SandboxCheck {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    @Implements(Activity.class)
    public static class Parent extends ShadowActivity {
        @Implementation
        protected Activity getParent() {
            return ReflectionHelpers.getField(realActivity, "mParent");
        }
    }
}
