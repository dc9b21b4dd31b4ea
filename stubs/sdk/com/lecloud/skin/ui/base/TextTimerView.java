/*
 * Stand-in for com.lecloud.skin.ui.base.TextTimerView, the time label of the LeCloud player
 * skin, which no registry serves: a TextView showing "played/duration" as m:ss (h:mm:ss from an
 * hour on), set through the skin's setTextTimer(position, duration).
 */
package com.lecloud.skin.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

public class TextTimerView extends TextView {

    public TextTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the played time against the duration, both in milliseconds, e.g. 65000 of 200000
     * gives "1:05/3:20". Negative values show as 0.
     */
    public void setTextTimer(long position, long duration) {
        setText(format(position) + "/" + format(duration));
    }

    private static String format(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }
}
