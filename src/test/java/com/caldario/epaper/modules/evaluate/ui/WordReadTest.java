/*
 * Runs word reading end to end against a fake device. fakeDevice logs each clip given to the
 * MediaPlayer and feeds each new AudioRecord the next PCM buffer from readings, so the shrinking
 * queue shows how far the session has got. openWordRead reaches the screen from a typed download
 * code, the homework test reaches it from the homework tab, and readWords waits word by word on
 * the queue and the score view. The tests check the clips played, the evaluator's scores, the
 * saved recordings and answers, the submitted homework, and resuming after leaving midway. The
 * static fakes are reset after each test.
 */
package com.caldario.epaper.modules.evaluate.ui;

import android.app.Dialog;
import android.content.Intent;
import android.media.AudioRecord;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldario.epaper.AppTestCase;
import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.epaper.util.SaveKeyUtils;
import com.caldario.epaper.modules.evaluate.bean.AnswerRecorder;
import com.caldario.epaper.modules.evaluate.bean.WordDetail;
import com.caldario.epaper.modules.scan.ui.CaptureActivity;
import com.caldario.epaper.modules.scan.ui.NewTypeQrDetailActivity;
import com.caldario.epaper.ui.MainActivity;
import com.caldario.epaper.util.AppConstants;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.util.download.DownloadTaskManager;
import com.caldario.libs.utils.CWSys;
import com.caldario.mobilelib.widget.ConfirmDialog;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Word reading, opened from a scanned download code: each word is played, the user reads it into
 * the microphone (here: recordings fed to the microphone), the speech evaluator scores what it
 * heard, and the session is saved and handed to its result.
 */
public class WordReadTest extends AppTestCase {

    /**
     * Sample rate in Hz of the generated PCM; RATE * 2 bytes hold one second of 16-bit mono.
     */
    private static final int RATE = 16000;

    /** The clips played, in order. */
    private final List<DataSource> played = new ArrayList<>();
    /** What the user says into the microphone, one recording per word. */
    private final List<byte[]> readings = new ArrayList<>();

    @After
    public void quietDevice() {
        // Both providers are static; clearing them keeps one test's fakes from feeding the next.
        ShadowAudioRecord.clearSource();
        ShadowMediaPlayer.resetStaticState();
    }

    /** 16-bit mono PCM: a voice-like tone for voiceMs, then silence. */
    private static byte[] reading(int voiceMs) {
        // Tone samples: 600 ms gives 16000 * 600 / 1000 = 9600.
        int voice = RATE * voiceMs / 1000;
        // Two bytes per sample for the tone plus two seconds of silence: 600 ms gives (9600 +
        // 32000) * 2 = 83200 bytes, left zero after the tone.
        byte[] pcm = new byte[(voice + RATE * 2) * 2];
        for (int i = 0; i < voice; i++) {
            // A 220 Hz sine at amplitude 8000, well inside the short range.
            short s = (short) (8000 * Math.sin(2 * Math.PI * 220 * i / RATE));
            // Little-endian: low byte first, then the high byte.
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    private void fakeDevice() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        // each recording the app starts hears the next reading
        Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> microphone = new IdentityHashMap<>();
        // Keyed by identity, each AudioRecord keeps one source for its life, so repeated lookups
        // for the same record go on reading its buffer instead of taking a new reading.
        ShadowAudioRecord.setSourceProvider(record -> microphone.computeIfAbsent(record, r -> {
            // Taking a reading is the progress readWords watches; with none left, the microphone
            // hears only zeros.
            byte[] pcm = readings.isEmpty() ? new byte[0] : readings.remove(0);
            // A one-element array lets the anonymous source advance its read position.
            int[] at = {0};
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                    // Always fills the whole requested size, zero-padding past the end, so reads
                    // never come up short and a recording keeps going as silence.
                    for (int i = 0; i < size; i++) {
                        buffer[offset + i] = at[0] < pcm.length ? pcm[at[0]++] : 0;
                    }
                    return size;
                }
            };
        }));
    }

    /** From the homework tab's scan button to the word reading of a scanned download code. */
    private WordReadActivity openWordRead() throws Exception {
        signIn("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the start readies the offline evaluator
        waitFor(() -> AppConstants.offlineEvalState == 1);
        main.findViewById(R.id.btn_scan).performClick();
        CaptureActivity capture = next(main, CaptureActivity.class);
        ((EditText) capture.findViewById(R.id.capture_code_edit)).setText("https://qr.epaper.example/d/1004-100401");
        capture.findViewById(R.id.btn_capture_ok).performClick();
        // The capture screen handles the code before starting the detail screen, so the test waits
        // for the started intent.
        waitFor(() -> shadowOf(capture).peekNextStartedActivity() != null);
        NewTypeQrDetailActivity detail = next(capture, NewTypeQrDetailActivity.class);

        ListView list = (ListView) detail.findViewById(R.id.list_view);
        // populateItems lays out the rows so getChildAt(0) exists for the click.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Confirms the download prompt raised by the first click.
        ShadowDialog.getLatestDialog().findViewById(R.id.mobilelib_dialog_positive).performClick();
        DownLoadInfo resource = (DownLoadInfo) list.getAdapter().getItem(0);
        // Waits for the resource's status to reach 3, then idles a second so the detail screen
        // settles before the row is tapped again.
        waitFor(() -> resource.getStatus() == 3);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // the resource is checked first, then its choices show; 跟读单词: hear each word, then read it
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ll_resource_choice_options) != null);
        Dialog choice = ShadowDialog.getLatestDialog();
        ((ViewGroup) choice.findViewById(R.id.ll_resource_choice_options)).getChildAt(0).performClick();
        return next(detail, WordReadActivity.class);
    }

    /** Waits until the reading of each of count words has been scored. */
    private void readWords(WordReadActivity screen, int count) throws Exception {
        TextView score = (TextView) screen.findViewById(R.id.tv_show_score);
        for (int i = 0; i < count; i++) {
            // Each word's recording takes one reading, so a queue one shorter than now shows this
            // word's microphone has opened.
            int left = readings.size() - 1;
            // the word is played, then the microphone opens; the reading is scored when it ends
            waitFor(() -> readings.size() == left);
            // A non-empty score text then marks this word as scored.
            waitFor(() -> score.getText().length() > 0);
        }
    }

    /**
     * Counts every shown dialog that has an I-know button, so each first-time tip counts once over
     * the whole test.
     */
    private static int tipsShown() {
        int tips = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            tips += dialog.findViewById(R.id.btn_i_know) != null ? 1 : 0;
        }
        return tips;
    }

    @SuppressWarnings("unchecked")
    private static <T> T extra(Intent intent, String name) {
        return (T) intent.getSerializableExtra(name);
    }

    @Test
    public void playsRecordsAndScoresEachWord() throws Exception {
        fakeDevice();
        // apple, bag, cat, dog, egg: read at their pace, except bag, drawn out far too long
        readings.addAll(Arrays.asList(reading(600), reading(1800), reading(300), reading(300), reading(300)));
        WordReadActivity screen = openWordRead();

        // the first time, a tip; closing it starts the countdown, then the reading
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_i_know).performClick();
        readWords(screen, 1);
        // The first word, read over 600 ms, gets full marks.
        assertEquals("100分", ((TextView) screen.findViewById(R.id.tv_show_score)).getText().toString());
        // The title's counter moves to the second of five words before the other four are read.
        waitFor(() -> "字母 A-E 单词跟读（2/5）".equals(screen.getTitleText()));
        readWords(screen, 4);
        waitFor(screen::isFinishing);

        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(RereadWordResultActivity.class.getName(), result.getComponent().getClassName());
        List<WordDetail> words = extra(result, "INTENT_FLAG_WORD_LIST");
        // One clip per word and no replays, matched below against the result's word list in order.
        assertEquals(5, played.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(DataSource.toDataSource("file://" + FilePaths.getRootDir() + File.separator
                    + words.get(i).getWordFile()), played.get(i));
        }
        List<AnswerRecorder> recorders = extra(result, "INTENT_FLAG_RECORDERS");
        float[] scores = new float[5];
        for (int i = 0; i < 5; i++) {
            scores[i] = recorders.get(i).getScore();
            // what the microphone heard, kept as the word's recording
            assertTrue(new File(recorders.get(i).getAudioPath()).length() > RATE * 2);
        }
        // Only bag, read over 1800 ms, loses marks.
        assertArrayEquals(new float[]{100, 75.5f, 100, 100, 100}, scores, 0.01f);
        Answer answer = extra(result, "INTENT_FLAG_ANSWER");
        // The five scores average 95.1, while the session score the result receives is a whole 95.
        assertEquals(95, answer.getActualScore(), 0.01);
        // the session's answers are saved with it
        String uuid = result.getStringExtra("INTENT_FLAG_UUID");
        File answers = new File(FilePaths.getOrCreateAnswerDir(uuid), "userAnswer.json");
        // The answer file is written in the background; the wait also requires it to record
        // versionId 5.
        waitFor(() -> answers.length() > 0 && new String(Files.readAllBytes(answers.toPath()), "UTF-8").contains("\"versionId\":\"5\""));
    }

    /** The homework tab's row of work 30002's content, once the works show. */
    private static View readingRow(ExpandableListView list) throws Exception {
        // Group 1, child 0 is packed, then mapped to a flat position and on to a visible child
        // index.
        long packed = ExpandableListView.getPackedPositionForChild(1, 0);
        // The row exists only once the works have loaded; until then the child at that index is
        // null.
        waitFor(() -> list.getChildAt(list.getFlatListPosition(packed) - list.getFirstVisiblePosition()) != null);
        return list.getChildAt(list.getFlatListPosition(packed) - list.getFirstVisiblePosition());
    }

    private static void tapReading(ExpandableListView list) throws Exception {
        // a second screen within a moment of the last one is taken as the same tap
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View row = readingRow(list);
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    @Test
    public void homeworkReadToTheEndShowsItsScoresAndIsSubmitted() throws Exception {
        fakeDevice();
        readings.addAll(Arrays.asList(reading(600), reading(1800), reading(300), reading(300), reading(300)));
        // work 30002 sets the words of 1004's chapter, each heard and read once
        JsonObject content = server.store.find("works", "workId", "30002").getAsJsonArray("workContents").get(0).getAsJsonObject();
        // Points the work's content at package 1004, chapter 100401, the chapter the scan test
        // reads.
        content.addProperty("packageId", "1004");
        content.addProperty("cId", "100401");
        content.addProperty("versionId", "10401");
        content.addProperty("resourceType", "1a0b2c3d-4e5f-4a6b-8c7d-9e0f1a2b3c10");
        // One reading per word, so the five queued readings cover the whole session.
        content.addProperty("requirementContent", "{\"speekingtype\":1,\"readtimes\":1}");
        signIn("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> AppConstants.offlineEvalState == 1);
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.my_work_exlistv);
        // The first tap finds the resource not yet downloaded and asks to download it.
        tapReading(list);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.mobilelib_dialog_positive).performClick();
        // The download manager lists the completed task for this module once the download is done.
        waitFor(() -> DownloadTaskManager.getInstance().getCompletedTaskByModule("1004", "100401", "10", "10401") != null);
        // The second tap, with the resource present, starts WordReadActivity.
        tapReading(list);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        WordReadActivity screen = next(main, WordReadActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_i_know).performClick();
        readWords(screen, 5);
        waitFor(screen::isFinishing);

        RereadWordResultActivity result = next(screen, RereadWordResultActivity.class);
        assertEquals("95分", ((TextView) result.findViewById(R.id.tv_score_value)).getText().toString());
        ListView words = (ListView) result.findViewById(R.id.lv_reread_word);
        // Each row joins the word and its score with four spaces.
        assertEquals("bag    75.5分", words.getAdapter().getItem(1));
        // The submission is sent in the background; the fake server's store gains a doworks record
        // once it arrives.
        waitFor(() -> server.store.find("doworks", "workId", "30002") != null);
        JsonObject stored = server.store.find("doworks", "workId", "30002");
        assertEquals(95, stored.get("actualScore").getAsFloat(), 0.01f);
        // One stored answer per word.
        assertEquals(5, stored.getAsJsonArray("workAnswers").size());
        // handed in: the next visit starts a new session
        Intent shown = result.getIntent();
        // The stored session uuid lives under a key built from the result's extras, work 30002 and
        // the work mode; the wait requires that entry to be gone.
        waitFor(() -> CWSys.getSharedString(SaveKeyUtils.getUuidKey(extra(shown, "INTENT_FLAG_DOWNLOAD_INFO"), extra(shown, "INTENT_FLAG_OBJ"),
                shown.getIntExtra("INTENT_FLAG_POSITION", 0), "30002", shown.getIntExtra("INTENT_FLAG_WORK_MODE", 0)), null) == null);
        // leaving the result, the homework row shows the score
        result.finish();
        // The homework row reloads after the result closes and shows the stored score.
        waitFor(() -> "95".equals(((TextView) readingRow(list).findViewById(R.id.tv_score)).getText().toString()));
    }

    @Test
    public void leavingMidwayKeepsTheReadWordsAndTheNextVisitGoesOn() throws Exception {
        fakeDevice();
        // Two readings are used before leaving, so three remain for the second visit.
        readings.addAll(Arrays.asList(reading(600), reading(300), reading(300), reading(300), reading(300)));
        WordReadActivity screen = openWordRead();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_i_know).performClick();
        readWords(screen, 2);
        // One tip so far, from the first opening.
        assertEquals(1, tipsShown());
        screen.onBackPressed();
        // Leaving midway asks first; confirming lets the screen finish and keep the two read
        // words.
        ShadowDialog.getLatestDialog().findViewById(R.id.mobilelib_dialog_positive).performClick();
        waitFor(screen::isFinishing);
        // Two of the five readings were taken.
        assertEquals(3, readings.size());

        // opened again: no tip, the two words are restored and the reading goes on at the third
        played.clear();
        // The same intent reopens the same session.
        WordReadActivity again = Robolectric.buildActivity(WordReadActivity.class, screen.getIntent()).setup().get();
        // The screen is taken as ready once the student_jilu view shows.
        waitFor(() -> again.findViewById(R.id.student_jilu).getVisibility() == View.VISIBLE);
        // Still one tip: the second opening shows none.
        assertEquals(1, tipsShown());
        readWords(again, 3);
        waitFor(again::isFinishing);
        Intent result = shadowOf(again).getNextStartedActivity();
        List<AnswerRecorder> recorders = extra(result, "INTENT_FLAG_RECORDERS");
        // Two restored recorders plus three new ones make five.
        assertEquals(5, recorders.size());
        // Only the three unread words are played again.
        assertEquals(3, played.size());
        // The third recorder is cat, the first word read on the second visit.
        assertEquals("cat", recorders.get(2).getWord());
    }
}
