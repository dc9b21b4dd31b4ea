/*
 * Filters clicks by elapsed time and passes the ones it keeps to the subclass's
 * avertRepeatOnClick.
 */
package com.caldario.mobilelib.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a click coming too soon after the last one it took, so a
 * double tap does not open a screen or send a request twice.
 */
public abstract class OnRepeatClickListener implements View.OnClickListener {

    /** Clicks closer than this to the previous one are dropped. */
    private static final long MIN_INTERVAL_MS = 600;

    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // The first click always passes, because lastClickTime starts at 0. A dropped click does
        // not move lastClickTime: after a kept click at 1000 ms, one at 1400 ms is dropped (400 <
        // 600) and one at 1650 ms passes (650 ≥ 600).
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        avertRepeatOnClick(v);
    }

    public abstract void avertRepeatOnClick(View v);
}
