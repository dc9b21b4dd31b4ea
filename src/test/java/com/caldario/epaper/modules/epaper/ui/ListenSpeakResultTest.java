/*
 * Robolectric tests of the listen-and-speak result screen that follows handing in an exam paper.
 * Each test takes the intent ListenSpeakExamTest.answerAndHandIn returns and builds
 * ListenSpeakResultActivity from it. It then checks what reached the stub server's lswParts and
 * doworks tables for user 10001, and what the screen shows. The first test feeds the microphone a
 * tone and follows the upload, submission, scoring, detail page and a rebuilt screen. The second
 * hands in offline and submits through the retry button.
 */
package com.caldario.epaper.modules.epaper.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Parcel;
import android.widget.TextView;

import com.caldario.epaper.AppTestCase;
import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.ui.newlistenspeak.ListenSpeakExamTest;
import com.caldario.epaper.modules.epaper.util.ListenSpeakUtil;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.libs.utils.CWSys;
import com.caldario.mobilelib.ui.BrowserActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListenSpeakResultTest extends AppTestCase {

    private List<JsonObject> rows(String table) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement row : server.store.table(table)) {
            if (row.getAsJsonObject().get("userId").getAsLong() == 10001) {
                rows.add(row.getAsJsonObject());
            }
        }
        return rows;
    }

    private static String uuidKey(Intent handedIn) {
        // Built from the same extras the result screen receives, with the position defaulting to
        // 0. The shared string under this key holds the sitting's uuid until submission clears it.
        return ListenSpeakUtil.getUuidKey((DownLoadInfo) handedIn.getSerializableExtra("INTENT_FLAG_DOWNLOAD_INFO"),
                (Module) handedIn.getSerializableExtra("INTENT_FLAG_OBJ"),
                handedIn.getIntExtra("INTENT_FLAG_POSITION", 0), "0");
    }

    @After
    public void quietMicrophone() {
        // The audio source is static in ShadowAudioRecord, so it is cleared after each test to
        // keep the tone out of later ones.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void handedInPaperIsUploadedSubmittedAndScored() throws Exception {
        // the reading is read aloud: the microphone hears a voice-like tone throughout
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Counts samples across reads, so each buffer continues the tone where the last one
            // ended.
            int at;

            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                // Each sample is a signed 16-bit value written low byte first, so i steps by 2
                // while at steps by 1. At 220 Hz and 16000 samples a second, one period spans
                // about 72.7 samples; at = 18 gives 8000 · sin(1.555), which truncates to 7999.
                for (int i = 0; i < size; i += 2, at++) {
                    short s = (short) (8000 * Math.sin(2 * Math.PI * 220 * at / 16000));
                    buffer[offset + i] = (byte) s;
                    buffer[offset + i + 1] = (byte) (s >> 8);
                }
                // Returning size reports a full buffer on every read.
                return size;
            }
        });
        Intent handedIn = ListenSpeakExamTest.answerAndHandIn(ListenSpeakExamTest.openExam(), 0, "nine");
        // Read before the result screen runs, because submission removes it.
        final String uuid = CWSys.getSharedString(uuidKey(handedIn), null);
        // the intent as Android keeps it
        Parcel parcel = Parcel.obtain();
        // Written out before the screen uses the intent, so the rebuild at the end starts from the
        // intent exactly as it was handed in.
        handedIn.writeToParcel(parcel, 0);
        final ListenSpeakResultActivity result = Robolectric.buildActivity(ListenSpeakResultActivity.class,
                handedIn).setup().visible().get();

        // the recording went up whole, then the paper; the server scores it for a while
        waitFor(() -> result.findViewById(R.id.ll_score_pending).isShown());
        assertEquals(1, rows("lswParts").size());
        assertTrue(rows("lswParts").get(0).get("intact").getAsBoolean());
        JsonObject dowork = rows("doworks").get(0);
        assertEquals(uuid, dowork.get("uuid").getAsString());
        // The submission carries the sitting's uuid and status 16, and once submitted the locally
        // stored uuid is gone.
        assertEquals(16, dowork.get("status").getAsInt());
        assertNull(CWSys.getSharedString(uuidKey(handedIn), null));

        // Sleeping past the server's scoring delay lets the refresh arrow fetch a final score.
        Thread.sleep(2100);
        result.findViewById(R.id.img_arrow_shuaxin).performClick();
        final TextView score = (TextView) result.findViewById(R.id.tv_score_value);
        waitFor(() -> score.isShown());
        assertTrue(score.getText().toString().startsWith("20"));

        // the score's detail page of this submission
        result.findViewById(R.id.btn_check_detail).performClick();
        Intent detail = shadowOf(result).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), detail.getComponent().getClassName());
        String url = detail.getStringExtra(BrowserActivity.EXTRA_URL);
        // The doWorkId must sit between two ampersands, so a longer id with the same prefix would
        // not match.
        assertTrue(url, url.contains("&versionId=15201&doWorkId=" + dowork.get("doWorkId").getAsString() + "&"));
        // the page there: the answers with their scores, and the total
        try (InputStream in = new URL(url).openStream()) {
            // The link is fetched from the stub server, and the page must list each answer's score
            // and the total.
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("总分：20分（满分20分）</p><ol><li>A：5分</li><li>nine：5分</li><li>录音：10分</li></ol>"));
        }

        // the screen made again by Android from its intent (the sitting is over) closes and sends
        // nothing
        parcel.setDataPosition(0);
        ShadowToast.reset();
        ListenSpeakResultActivity again = Robolectric.buildActivity(ListenSpeakResultActivity.class,
                Intent.CREATOR.createFromParcel(parcel)).setup().get();
        // Twenty rounds of idling the main looper and sleeping 100 ms give posted work and
        // background threads about two seconds to act.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertTrue(again.isFinishing());
        assertNull(lastToast());
        assertEquals("P1", rows("lswParts").get(0).get("partId").getAsString());
        assertEquals(1, rows("doworks").size());
    }

    @Test
    public void offlineHandInWaitsForRetry() throws Exception {
        Intent handedIn = ListenSpeakExamTest.answerAndHandIn(ListenSpeakExamTest.openExam(), 1, "ten");
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the hand-in cannot upload, so the retry button shows and no part
        // is stored.
        shadowOf(manager).setActiveNetworkInfo(null);
        final ListenSpeakResultActivity result = Robolectric.buildActivity(ListenSpeakResultActivity.class,
                handedIn).setup().visible().get();
        assertTrue(result.findViewById(R.id.btn_retry_commit).isShown());
        assertTrue(rows("lswParts").isEmpty());

        CatalogNewTest.setWifi(true);
        result.findViewById(R.id.btn_retry_commit).performClick();
        waitFor(() -> result.findViewById(R.id.ll_score_pending).isShown());
        // Exactly one submission is made after the retry.
        assertEquals(1, rows("doworks").size());
        // a wrong choice, a wrong blank and a silent reading: nothing scores
        assertEquals(0f, rows("doworks").get(0).get("pendingScore").getAsFloat(), 0.001f);
    }
}
