/*
 * A white vertical bottom bar for the word-reading screen. It inflates its own children and drives
 * four of them: a round progress ring, an animated play icon, an animated record icon and a
 * play/pause toggle icon. All three constructors go through initViews, so the child references are
 * looked up once, right after inflation. The single setters switch one child each. resetAllStates
 * and the show...State methods call them in fixed sets for idle, playing, recording and done, so a
 * caller moves the whole bar with one call.
 */
package com.caldario.epaper.modules.evaluate.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caldario.epaper.R;
import com.caldario.epaper.widget.RoundProgressBar;

public class WordBottomView extends LinearLayout
{
    private RoundProgressBar roundProgressBar;
    private ImageView playIcon;
    private ImageView recordIcon;
    private ImageView playPauseIcon;

    public WordBottomView(Context context)
    {
        super(context);
        initViews();
    }

    public WordBottomView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    public WordBottomView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * The lookups below only succeed after inflate has added the layout's children to this view,
     * so the order matters. An id missing from the layout leaves its field null; the two
     * animated-icon setters then do nothing.
     */
    private void initViews()
    {
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.white));
        inflate(getContext(), R.layout.word_bottom, this);

        roundProgressBar = (RoundProgressBar) findViewById(R.id.round_progress_bar);
        playIcon = (ImageView) findViewById(R.id.problemPlay);
        recordIcon = (ImageView) findViewById(R.id.img_micro_recording);
        playPauseIcon = (ImageView) findViewById(R.id.iv_stopOrplay);
    }

    /**
     * True makes the icon VISIBLE and starts its frame animation; false sets it GONE and stops the
     * animation. The animation is only touched when the drawable is an AnimationDrawable, so a
     * plain image just changes visibility.
     */
    public void setPlayBtnState(boolean state)
    {
        if (playIcon != null)
        {
            if (state)
            {
                playIcon.setVisibility(View.VISIBLE);
                Drawable drawable = playIcon.getDrawable();
                if (null != drawable && drawable instanceof AnimationDrawable)
                {
                    AnimationDrawable ad = (AnimationDrawable) drawable;
                    ad.start();
                }
            }
            else
            {
                playIcon.setVisibility(View.GONE);
                Drawable drawable = playIcon.getDrawable();
                if (null != drawable && drawable instanceof AnimationDrawable)
                {
                    AnimationDrawable ad = (AnimationDrawable) drawable;
                    ad.stop();
                }
            }
        }
    }

    /**
     * Same pattern as setPlayBtnState, applied to the recording icon: its visibility and animation
     * follow state together.
     */
    public void setRecordState(boolean state)
    {
        if (recordIcon != null)
        {
            if (state)
            {
                recordIcon.setVisibility(View.VISIBLE);
                Drawable drawable = recordIcon.getDrawable();
                if (null != drawable && drawable instanceof AnimationDrawable)
                {
                    AnimationDrawable ad = (AnimationDrawable) drawable;
                    ad.start();
                }
            }
            else
            {
                recordIcon.setVisibility(View.GONE);
                Drawable drawable = recordIcon.getDrawable();
                if (null != drawable && drawable instanceof AnimationDrawable)
                {
                    AnimationDrawable ad = (AnimationDrawable) drawable;
                    ad.stop();
                }
            }
        }
    }

    public void setRoundprogressMax(int max)
    {
        roundProgressBar.setMax(max);
    }

    public void setRoundProgress(int progress)
    {
        roundProgressBar.setProgress(progress);
    }

    /**
     * Applies the maximum before the progress, so the progress is set against the new range:
     * onProgress(100, 40) sets max 100, then progress 40.
     */
    public void setProgressWithMax(int max ,int progress)
    {
        setRoundprogressMax(max);
        setRoundProgress(progress);
    }

    /**
     * True shows the type_time_out artwork and tags the view "iv_playing"; false shows the play
     * artwork and tags it "stop". The tag lets other code read which state is on screen without
     * comparing images.
     */
    public void setPlayOrPause(boolean state)
    {
        if (state)
        {
            playPauseIcon.setTag("iv_playing");
            playPauseIcon.setImageResource(R.mipmap.type_time_out);
        }
        else
        {
            playPauseIcon.setTag("stop");
            playPauseIcon.setImageResource(R.mipmap.play);
        }
    }

    public void setRoundRrogressBarState(boolean state)
    {
        if (state)
        {
            roundProgressBar.setVisibility(View.VISIBLE);
        }
        else
        {
            roundProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Idle: ring, play and record icons hidden, and the toggle back to the play artwork with tag
     * "stop".
     */
    public void resetAllStates()
    {
        setRoundRrogressBarState(false);
        setPlayBtnState(false);
        setRecordState(false);
        setPlayOrPause(false);
    }

    public void showPlayingState()
    {
        setPlayOrPause(true);
        setRoundRrogressBarState(true);
        setRecordState(false);
        setPlayBtnState(true);
    }

    /**
     * Done: the ring is hidden and its progress zeroed, so it starts empty when shown again. The
     * toggle keeps the "iv_playing" artwork and tag.
     */
    public void showDoneState()
    {
        setPlayOrPause(true);
        setRoundRrogressBarState(false);
        setRoundProgress(0);
        setPlayBtnState(false);
        setRecordState(false);
    }

    /**
     * Recording: the play animation stops and the record animation starts. Progress is zeroed
     * before the ring is made visible, so the ring appears empty.
     */
    public void showRecordingState()
    {
        setPlayOrPause(true);
        setPlayBtnState(false);
        setRecordState(true);
        setRoundProgress(0);
        setRoundRrogressBarState(true);
    }

    public void setTimerValue(int time){
        roundProgressBar.setTimer(time);
    }
}
