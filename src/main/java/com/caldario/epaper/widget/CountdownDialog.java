/*
 * Shows a dim dialog that the user cannot cancel, and reports one onCountdownFinished per showing.
 * The report comes either from a delayed task timed to the countdown or, with the countdown off,
 * from the dismiss listener. The finished flag is reset in show and lets finish call the listener
 * at most once per showing. The dismiss listener removes the pending task and the CountDownView,
 * so a countdown closed early never reports.
 */
package com.caldario.epaper.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.caldario.epaper.R;

/**
 * The "get ready" dialog before a reading starts: a 3-2-1 countdown (CountDownView) over a short
 * notice. The listener hears onCountdownFinished once the three seconds are over; closing the
 * dialog before that drops the countdown. Without the countdown (setShowCountdown(false)) the
 * listener hears it when the dialog is closed. The back key does not close it.
 */
public class CountdownDialog extends Dialog {

    /** The length of CountDownView's 3-2-1. */
    private static final int COUNTDOWN_MS = 3000;

    public interface CountdownDialogListener {
        void onCountdownFinished();
    }

    private final CountdownDialogListener listener;
    private final FrameLayout countdownContainer;
    /**
     * Created on the thread that builds the dialog, so finishTask runs on that thread's looper.
     */
    private final Handler handler = new Handler();
    private boolean showCountdown = true;
    /**
     * Set once the listener has been told, which stops a second report from the same showing.
     */
    private boolean finished;
    private CountDownView countDownView;

    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    public CountdownDialog(Context context, CountdownDialogListener listener) {
        super(context, R.style.MyDialogStyle_Dim);
        this.listener = listener;
        setContentView(R.layout.dialog_countdown);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        countdownContainer = (FrameLayout) findViewById(R.id.fl_countdown);
        // Runs on every dismissal. With the countdown on, it only cleans up, so a dialog closed at
        // two seconds reports nothing.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacks(finishTask);
                if (countDownView != null) {
                    countDownView.release();
                    countdownContainer.removeView(countDownView);
                    countDownView = null;
                }
                if (!showCountdown) {
                    finish();
                }
            }
        });
    }

    /**
     * Whether the dialog shows the 3-2-1 countdown (the default) or only the notice.
     */
    public void setShowCountdown(boolean showCountdown) {
        this.showCountdown = showCountdown;
    }

    @Override
    public void show() {
        finished = false;
        countdownContainer.setVisibility(showCountdown ? View.VISIBLE : View.GONE);
        // The null check stops a second show() from adding another view or posting another task
        // while the current view still exists.
        if (showCountdown && countDownView == null) {
            // CountDownView starts counting when it is made, so it is made here, when the dialog
            // shows.
            countDownView = new CountDownView(getContext(), null);
            countdownContainer.addView(countDownView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            handler.postDelayed(finishTask, COUNTDOWN_MS);
        }
        super.show();
    }

    private void finish() {
        if (finished) {
            return;
        }
        finished = true;
        if (listener != null) {
            listener.onCountdownFinished();
        }
    }
}
