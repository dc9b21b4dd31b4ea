/*
 * Drives the listening screen end to end under Robolectric. openWordTest signs in, downloads the
 * word test of a chapter through the content list and builds TheHearingActivity from the intent
 * that list started. It also fakes the media player so that every source set is appended to a
 * shared list and each clip reports 400 ms. The two tests then click play, next and back, and
 * advance the main looper by set amounts of fake time. They check the shown index, the order and
 * count of played sources, and when leaving needs confirming.
 */
package com.caldario.epaper.modules.epaper.ui;

import android.widget.TextView;

import com.caldario.epaper.AppTestCase;
import com.caldario.epaper.R;
import com.caldario.epaper.util.FilePaths;
import com.caldario.mobilelib.widget.ConfirmDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TheHearingTest extends AppTestCase {

    /**
     * Opens the word test of "Unit 2 My family" on the listening screen, once its three words are
     * listed; every clip lasts 400 ms and the player's sources are noted in played.
     */
    private static ActivityController<TheHearingActivity> openWordTest(final List<DataSource> played)
            throws Exception {
        signIn("13800000001", "123456");
        CatalogNewTest.setWifi(true);
        // Registered before the screen opens, so every source the screen's MediaPlayer is given
        // afterwards lands in played in order; 400 ms lets one second of looper idle finish a
        // clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(400, 0);
        });
        NewContentActivity2 list = NewContentTest.openFolderChapter();
        NewContentTest.downloadAndOpen(list, "Unit 2 单词测试", "50201");
        // The list starts the screen only after the download; waiting for the started intent keeps
        // getNextStartedActivity from coming back null.
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        ActivityController<TheHearingActivity> controller = Robolectric.buildActivity(TheHearingActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().visible();
        final TextView index = (TextView) controller.get().findViewById(R.id.activity_hearing_which_tx);
        // Callers start from a loaded screen whose three words are listed.
        waitFor(() -> "1 of 3".contentEquals(index.getText()));
        return controller;
    }

    @Test
    public void listeningPlaysEachWordOfTheResourceInTurn() throws Exception {
        final List<DataSource> played = new ArrayList<DataSource>();
        final TheHearingActivity screen = openWordTest(played).get();
        final TextView index = (TextView) screen.findViewById(R.id.activity_hearing_which_tx);

        // leaving before the end asks first
        screen.findViewById(R.id.the_hearing_go_back_img).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertFalse(screen.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();

        // Lets the dismissed dialog and any queued work settle before play is pressed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        screen.findViewById(R.id.activity_hearing_media_play).performClick();
        // Each pass advances one second of fake time; 30 passes bound the wait, and the loop stops
        // as soon as the last toast matches.
        for (int i = 0; i < 30 && !"音频播放完毕".equals(lastToast()); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertEquals("3 of 3", index.getText().toString());
        String media = FilePaths.getRootDir() + "/1001/100102/5/50201/media/";
        assertEquals(Arrays.asList(DataSource.toDataSource("file://" + media + "father.wav"),
                DataSource.toDataSource("file://" + media + "mother.wav"),
                DataSource.toDataSource("file://" + media + "family.wav")), played);
        assertTrue(new File(media + "family.wav").length() > 0);

        // At the last word, back finishes at once, unlike the first click, which raised a
        // ConfirmDialog.
        screen.findViewById(R.id.the_hearing_go_back_img).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theAdvanceQueuedAfterAWordWaitsForTheUserAndTheScreen() throws Exception {
        List<DataSource> played = new ArrayList<DataSource>();
        ActivityController<TheHearingActivity> controller = openWordTest(played);
        TheHearingActivity screen = controller.get();
        TextView index = (TextView) screen.findViewById(R.id.activity_hearing_which_tx);
        screen.findViewById(R.id.activity_hearing_media_play).performClick();
        // the first word has ended and its advance waits 3 s: the user goes on at once
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        screen.findViewById(R.id.activity_hearing_next_iv).performClick();
        // Total idle since play is 3.9 s; the first clip ended at 0.4 s, so its 3 s advance would
        // have come at 3.4 s, yet the index stays at 2 of 3 with two sources played.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertEquals("2 of 3", index.getText().toString());
        assertEquals(2, played.size());

        // the screen is left while the second word's advance waits, and plays nothing meanwhile
        controller.pause();
        // The second clip started near 1 s and ended near 1.4 s, so its advance falls inside these
        // five seconds; played staying at 2 shows the pause held it back.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(2, played.size());
        controller.resume();
        for (int i = 0; i < 30 && !"音频播放完毕".equals(lastToast()); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertEquals("3 of 3", index.getText().toString());
        assertEquals(3, played.size());
    }
}
