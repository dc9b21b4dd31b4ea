/*
 * Shows a play or recording indicator with a round progress bar that advances on a 100 ms timer.
 * setTimeCount sizes the bar to the number of ticks in the given duration. startPlayback and
 * startRecording make the view visible, start one icon's animation and stop the other's, then
 * start the timer. The Handler adds one to progress each tick while playing is true; stop resets
 * the icons, hides the view and the bar, and removes the pending tick.
 */
package com.caldario.epaper.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caldario.epaper.R;

public class PlayStateView extends LinearLayout {
	private ImageView playIcon;
	private ImageView recordIcon;
	private RoundProgressBar progressBar;
	/**
	 * Timer period in milliseconds; both the bar's max and the tick rate use it, so one tick
	 * equals one progress step.
	 */
	private final int tickInterval = 100;
	private boolean playing = false;
	private Long timeCount;

	public PlayStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public PlayStateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(getResources().getColor(R.color.white));
		inflate(getContext(), R.layout.play_state_view, this);
		progressBar = (RoundProgressBar) findViewById(R.id.round_progress_bar);
		playIcon = (ImageView) findViewById(R.id.problemPlay);
		recordIcon = (ImageView) findViewById(R.id.img_micro_recording);
	}

	public void setTimeCount(Long timeCount) {
		Log.d("timeCount", "########timeCount#######" + timeCount + "");
		this.timeCount = timeCount;
		// One step per 100 ms: a count of 5000 gives a max of 50. timeCount must not be null,
		// since intValue() is called on it.
		int max = timeCount.intValue() / tickInterval;
		Log.d("timeCount", "########max#######" + max + "");
		progressBar.setMax(max);
	}

	/**
	 * Ticks counted since startProgressTimer, which resets it to 0.
	 */
	private int progress;

	public void onProgressUpdate(int currentPosition, int duration) {

	}

	public void onPlaybackEnd() {
	}

	public void startPlayback() {
		setVisibility(View.VISIBLE);
		// startPlayback shows the recording icon and hides the play icon; startRecording does the
		// reverse.
		setPlayBtnState(false);
		setRecordState(true);
		startProgressTimer();
	}

	public void startRecording() {
		setVisibility(View.VISIBLE);
		setPlayBtnState(true);
		setRecordState(false);
		startProgressTimer();
	}

	private void setPlayBtnState(boolean visible) {
		if (playIcon != null) {
			if (visible) {
				playIcon.setVisibility(View.VISIBLE);
				Drawable drawable = playIcon.getDrawable();
				// Only animated drawables are started or stopped; a static image is just shown or
				// hidden.
				if (drawable != null && drawable instanceof AnimationDrawable) {
					((AnimationDrawable) drawable).start();
				}
			} else {
				playIcon.setVisibility(View.GONE);
				Drawable drawable = playIcon.getDrawable();
				if (drawable != null && drawable instanceof AnimationDrawable) {
					((AnimationDrawable) drawable).stop();
				}
			}
		}
	}

	public void setRecordState(boolean recordstate) {
		if (recordIcon != null) {
			if (recordstate) {
				recordIcon.setVisibility(View.VISIBLE);
				Drawable drawable = recordIcon.getDrawable();
				if (drawable != null && drawable instanceof AnimationDrawable) {
					((AnimationDrawable) drawable).start();
				}
			} else {
				recordIcon.setVisibility(View.GONE);
				Drawable drawable = recordIcon.getDrawable();
				if (drawable != null && drawable instanceof AnimationDrawable) {
					((AnimationDrawable) drawable).stop();
				}
			}
		}
	}

	public void stop() {
		resetState();
	}

	private void resetState() {
		setPlayBtnState(false);
		setRecordState(false);
		// INVISIBLE hides the view but keeps its layout space.
		setVisibility(View.INVISIBLE);
		playing = false;
		progressBar.setVisibility(View.GONE);
		handler.removeMessages(0);
	}
	/**
	 * Built with no looper argument, so it handles messages on the looper of the thread that
	 * creates the view.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case 0:
				if (playing) {
					progress++;
					progressBar.setProgress(progress);
					// Each tick schedules the next, forming a chain that ends once playing is
					// false or resetState removes the pending message.
					handler.sendEmptyMessageDelayed(0, tickInterval);
				} else {
					handler.removeMessages(0);
				}
				break;
			}
		}
	};

	private void startProgressTimer() {
		playing = true;
		// Progress restarts at zero on each start, so the bar counts from the beginning of the
		// duration.
		progressBar.setProgress(0);
		progressBar.setVisibility(View.VISIBLE);
		progress = 0;
		handler.sendEmptyMessageDelayed(0, tickInterval);

	}

}
