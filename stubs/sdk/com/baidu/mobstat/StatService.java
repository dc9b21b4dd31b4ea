/*
 * Stand-in for com.baidu.mobstat.StatService, the page-analytics entry of the Baidu Mobile Stat
 * SDK, which no registry serves. Nothing is counted or sent: the page calls do nothing and never
 * throw.
 */
package com.baidu.mobstat;

import android.app.Fragment;

public class StatService {

    /** 页面开始 (called from Fragment.onResume) */
    public static void onResume(Fragment fragment) {
    }

    /** 页面结束 (called from Fragment.onPause) */
    public static void onPause(Fragment fragment) {
    }
}
