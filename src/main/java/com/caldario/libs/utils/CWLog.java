package com.caldario.libs.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * The app's log. Debug and info lines are written only in a debuggable build; errors always.
 */
public class CWLog {

    private static Boolean debug;

    /**
     * Whether the running app is a debuggable build. Read once from the application flags, after
     * CWSys.init has given the context.
     */
    public static boolean isDebug() {
        if (debug == null) {
            Context context = CWSys.getContext();
            if (context == null) {
                return true;
            }
            debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
        return debug;
    }

    public static void d(String tag, String msg) {
        if (isDebug()) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
