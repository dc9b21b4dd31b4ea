/*
 * Each test builds one player widget on a bare Robolectric activity, works it the way a user or
 * the player would, and checks which of its child views show and what they report. The grasp bar
 * reports each state to a listener and shows the analysis bar only for "not grasped". The
 * play-state view shows one icon for playback and the other for recording, with the ring while it
 * runs. The countdown is never drawn on screen: the test renders it to a recording Canvas once per
 * simulated second. The bottom bar formats played time and total time as m:ss.
 */
package com.caldario.epaper.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.caldario.epaper.AppTestCase;
import com.caldario.epaper.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The pieces of the video-explanation and listen-speak player screens (an outside player). */
public class PlayerWidgetsTest extends AppTestCase {

    /**
     * JUnit builds a new test instance for each test method, so every test gets its own activity,
     * already taken through setup.
     */
    private final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void graspBarAsksForAnalysisOnlyWhenNotGrasped() {
        GraspStateBar bar = new GraspStateBar(screen, null);
        screen.setContentView(bar);
        // The anonymous listener can only reach a final local, so it records every reported state
        // in order here.
        final List<Integer> states = new ArrayList<Integer>();
        bar.setOnGraspStateChangeListener(new GraspStateBar.OnGraspStateChangeListener() {
            @Override
            public void onGraspStateChanged(int state) {
                states.add(state);
            }
        });
        View analysis = bar.findViewById(R.id.handle_analysis_bar);
        assertEquals(View.GONE, analysis.getVisibility());

        // A "not grasped" click must set state 1 and bring the analysis bar back; the "grasped"
        // click after it must set state 2 and hide the bar again. The listener fires once per
        // click, giving "[1, 2]".
        bar.findViewById(R.id.video_no_grasp_btn).performClick();
        assertEquals(View.VISIBLE, analysis.getVisibility());
        assertEquals(1, bar.getGraspState());
        bar.findViewById(R.id.video_grasp_btn).performClick();
        assertEquals(View.GONE, analysis.getVisibility());
        assertEquals(2, bar.getGraspState());
        assertEquals("[1, 2]", states.toString());
    }

    @Test
    public void playStateShowsOneIconAndTheRingWhileRunning() {
        PlayStateView view = new PlayStateView(screen, null);
        screen.setContentView(view);
        View play = view.findViewById(R.id.problemPlay);
        View record = view.findViewById(R.id.img_micro_recording);
        View ring = view.findViewById(R.id.round_progress_bar);
        view.setTimeCount(5000L);

        view.startPlayback();
        assertEquals(View.VISIBLE, ring.getVisibility());
        // Booleans compared with != act as exclusive or: exactly one of the two icons is visible.
        // The test does not fix which icon playback uses, only that recording shows the other one.
        assertTrue((play.getVisibility() == View.VISIBLE) != (record.getVisibility() == View.VISIBLE));
        boolean playShown = play.getVisibility() == View.VISIBLE;
        view.startRecording();
        assertEquals(!playShown, play.getVisibility() == View.VISIBLE);
        assertEquals(playShown, record.getVisibility() == View.VISIBLE);

        view.stop();
        // The view itself becomes INVISIBLE, so it keeps its place in the layout, while its ring
        // and icons become GONE.
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertEquals(View.GONE, ring.getVisibility());
        assertEquals(View.GONE, play.getVisibility());
        assertEquals(View.GONE, record.getVisibility());
    }

    @Test
    public void countdownOfAnotherLengthShowsEachNumberInItsLastSeconds() {
        // The view shows 3 for any length of three seconds or more until its last two seconds. For
        // 5000 ms, the samples at 0, 1, 2, 3 and 4 s read 3, 3, 3, 2, 1; for 2000 ms, the samples
        // at 0 and 1 s read 2, 1.
        assertEquals("[3, 3, 3, 2, 1]", countdownShown(5000));
        assertEquals("[2, 1]", countdownShown(2000));
    }

    /** The number the countdown shows at each second of the given length. */
    private String countdownShown(int length) {
        CountDownView view = new CountDownView(screen, null);
        view.setTimeCount(length);
        List<Integer> shown = new ArrayList<Integer>();
        // One sample per whole second of the length; each is taken before the clock moves, so the
        // first shows the frame at time 0.
        for (int second = 0; second < length / 1000; second++) {
            shown.add(frameShown(view));
            // Moves the paused main looper's clock on by one second and runs whatever falls due in
            // that second.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        return shown.toString();
    }

    /** The number on the countdown's frame as drawn now, or 0 when it draws none. */
    private int frameShown(CountDownView view) {
        final List<Bitmap> drawn = new ArrayList<Bitmap>();
        // Only the four-argument drawBitmap is overridden: it records the bitmap instead of
        // drawing it, and every other draw call still goes to the plain Canvas.
        view.draw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn.add(bitmap);
            }
        });
        int[] numbers = {R.drawable.count_1, R.drawable.count_2, R.drawable.count_3};
        for (int i = 0; i < numbers.length; i++) {
            // Only the first bitmap drawn is compared. sameAs needs equal size, config and pixels
            // with a fresh decode of each count drawable, so index i gives the number i + 1. The
            // method returns 0 when nothing was drawn or nothing matches.
            if (!drawn.isEmpty() && drawn.get(0).sameAs(BitmapFactory.decodeResource(screen.getResources(), numbers[i]))) {
                return i + 1;
            }
        }
        return 0;
    }

    @Test
    public void playerBarShowsThePlayedTime() {
        ListenSpeakPlayerBottomUI bar = new ListenSpeakPlayerBottomUI(screen);
        screen.setContentView(bar);
        final boolean[] fullScreen = new boolean[1];
        bar.setOnFullScreenListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullScreen[0] = true;
            }
        });

        // 65000 ms of 200000 ms reads 1:05/3:20 (65 s is 1 min 5 s, 200 s is 3 min 20 s). The seek
        // bar takes the played milliseconds as its progress.
        bar.updateProgress(65000, 200000);
        assertEquals("1:05/3:20", ((TextView) bar.findViewById(R.id.vnew_text_duration_ref)).getText().toString());
        SeekBar seek = (SeekBar) bar.findViewById(R.id.seek_bar_timer);
        assertEquals(65000, seek.getProgress());
        bar.findViewById(R.id.btn_full_screen).performClick();
        assertTrue(fullScreen[0]);
        bar.hideFullScreenButton();
        assertEquals(View.GONE, bar.findViewById(R.id.btn_full_screen).getVisibility());
    }
}
