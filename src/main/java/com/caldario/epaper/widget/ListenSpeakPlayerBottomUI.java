/*
 * A player bottom bar that inflates a layout with a time label, a seek bar and a full-screen
 * button, and mirrors the playback position through updateProgress.
 */
package com.caldario.epaper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.caldario.epaper.R;
import com.lecloud.skin.ui.base.TextTimerView;

public class ListenSpeakPlayerBottomUI extends FrameLayout {
    protected View contentView;
    private TextTimerView timerView;
    private SeekBar seekBar;
    /**
     * Becomes true once the seek bar's max has been taken from the first duration passed in.
     */
    private boolean maxInitialized = false;

    public ListenSpeakPlayerBottomUI(Context context) {
        super(context);
        initView(context);
    }

    public ListenSpeakPlayerBottomUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ListenSpeakPlayerBottomUI(Context context, AttributeSet attrs,
                                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    protected void initView(Context context) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.listen_speak_player_bottom, null);
        addView(contentView, layoutParams);
        timerView = (TextTimerView) findViewById(R.id.vnew_text_duration_ref);
        seekBar = (SeekBar) findViewById(R.id.seek_bar_timer);
    }

    public void updateProgress(long time, long duration) {
        timerView.setTextTimer(time, duration);
        if (!maxInitialized) {
            // Max is duration minus one, so 60000 gives 59999; both longs are cast to int, and
            // later calls with another duration leave this max unchanged.
            seekBar.setMax((int) duration - 1);
            maxInitialized = true;
        }
        seekBar.setProgress((int) time);
    }

    /**
     * Looks the button up on every call, so the inflated layout must contain btn_full_screen.
     */
    public void setOnFullScreenListener(OnClickListener listener) {
        findViewById(R.id.btn_full_screen).setOnClickListener(listener);
    }

    public void hideFullScreenButton() {
        findViewById(R.id.btn_full_screen).setVisibility(View.GONE);
    }

}
