/*
 * Adapts ProgressCircle to the homework list: the constructor turns the arrow off so downloads
 * show their percentage, and each method maps to a ProgressCircle state.
 */
package com.caldario.epaper.util.download;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The download state of a homework row: a ProgressCircle that shows the rate done (percentage)
 * in the middle while downloading, under the names the homework list uses.
 */
public class DownLoadRateView extends ProgressCircle {

    public DownLoadRateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIsArrow(false);
    }

    /** Nothing local yet: "tap to download". */
    public void showDownload() {
        showIdle();
    }

    /** The download runs; the share done comes with setProgress. */
    public void showDownloading() {
        // Shows the arc for whatever share was last set; it does not reset it.
        setState(STATE_DOWNLOADING);
    }

    /** Same as showFailed. */
    public void showError() {
        showFailed();
    }
}
