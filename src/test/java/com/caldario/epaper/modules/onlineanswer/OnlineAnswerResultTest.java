/*
 * Checks the score page shown after an online answer is submitted. submit signs in, posts a
 * two-question answer through EpaperApi2 and keeps the result bean the server returns. open builds
 * the page from intent extras, taking the actual score, the subjective flag and doWorkId from that
 * bean. The type extra picks the page's mode. With 1 the page shows the rank row, offers sharing
 * and sends a refresh broadcast on finish; with 2 there is no rank row and no broadcast.
 */
package com.caldario.epaper.modules.onlineanswer;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import com.caldario.epaper.AppTestCase;
import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.data.EpaperApi2;
import com.caldario.epaper.modules.me.util.MeNavigator;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.ui.BrowserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The score page after an online answer is submitted: the test submits an answer as the answering
 * screen (OnlineAnswerActivity) does and opens the page with what the server answered.
 */
public class OnlineAnswerResultTest extends AppTestCase {

    /**
     * Set by the request callback and polled by submit; it stays null until the server's answer
     * arrives.
     */
    private OnlineAnswerSubMitResultBean submitted;

    /** Submits an answer of two questions: one scored 40, one for the teacher to correct. */
    private OnlineAnswerSubMitResultBean submit() throws Exception {
        signIn("13800000001", "123456");
        // The first question carries score 40 and assess 1, and the second has assess 0 and no
        // score, so the expected result is 40 with one question left for correction.
        String answer = "{\"workId\":\"0\",\"packageId\":\"1003\",\"cId\":\"100302\",\"moduleId\":124,"
                + "\"versionId\":\"70302\",\"workScore\":100,\"workLong\":125,"
                + "\"workAnswers\":[{\"versionId\":\"1\",\"score\":40,\"assess\":1},{\"versionId\":\"2\",\"assess\":0}]}";
        EpaperApi2.submitOnlineAnswer(answer, EApplication.brandId, "onlineanswer", new RequestCallback() {
            @Override
            public void success(Object result) {
                submitted = (OnlineAnswerSubMitResultBean) result;
            }
        });
        // Blocks until the callback has stored the bean, since the request completes
        // asynchronously.
        waitFor(() -> submitted != null);
        return submitted;
    }

    private static OnlineAnswerResultActivity open(int type, OnlineAnswerSubMitResultBean result) {
        DownLoadInfo info = new DownLoadInfo();
        info.setBookId("1003");
        info.setChapterId("100302");
        info.setVersionId("70302");
        // The resource name becomes the page title and, percent-encoded, the last parameter of the
        // detail URL.
        info.setResourceName("第十二章 单元测试");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineAnswerResultActivity.class);
        intent.putExtra("INTENT_FLAG_TYPE", type);
        // The 125 seconds appear as 2 minutes 5 seconds on the page: 125 / 60 = 2 with 5 left
        // over.
        intent.putExtra("INTENT_FLAG_WORK_TIME", 125);
        intent.putExtra("INTENT_FLAG_WORK_SCORE", 100f);
        intent.putExtra("INTENT_FLAG_ACTUAL_SCORE", result.score);
        // hasNoCorrect drives the subjective note that the first test expects to be visible.
        intent.putExtra("INTENT_FLAG_SUBJECTIVE", result.hasNoCorrect);
        intent.putExtra("INTENT_FLAG_ID", "40005");
        intent.putExtra("INTENT_FLAG_DO_WORK_ID", result.doWorkId);
        intent.putExtra("INTENT_FLAG_DOWNLOAD_INFO", info);
        return Robolectric.buildActivity(OnlineAnswerResultActivity.class, intent).setup().get();
    }

    private static String text(OnlineAnswerResultActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheSubmittedScoreAndItsDetail() throws Exception {
        OnlineAnswerSubMitResultBean result = submit();
        OnlineAnswerResultActivity page = open(1, result);

        assertEquals("第十二章 单元测试", text(page, R.id.tv_score_page_title));
        assertEquals("40分", text(page, R.id.tv_score_value));
        assertEquals("用时：2分5秒", text(page, R.id.tv_score_work_time));
        // a question waits for the teacher
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_score_subjective_note).getVisibility());

        page.findViewById(R.id.btn_check_detail).performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), detail.getComponent().getClassName());
        String url = detail.getStringExtra(BrowserActivity.EXTRA_URL);
        // Matching with the surrounding ampersands pins each parameter between its neighbours, so
        // a longer value such as a different user id cannot match.
        assertTrue(url, url.contains("&userId=10001&"));
        assertTrue(url, url.contains("&doWorkId=" + result.doWorkId + "&pageType=1&packageId=1003&cId=100302"));
        assertTrue(url, url.endsWith("&title=%E7%AC%AC%E5%8D%81%E4%BA%8C%E7%AB%A0%20%E5%8D%95%E5%85%83%E6%B5%8B%E8%AF%95"));

        // leaving tells the homework list the new state and score
        page.finish();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The refresh is taken as the last broadcast after finish, and it carries work status 17
        // and the actual score of 40.
        Intent refresh = sent.get(sent.size() - 1);
        assertEquals("INTENT_BOACK_REF_WORK", refresh.getAction());
        assertEquals(17, refresh.getIntExtra("INTENT_FLAG_WORK_STATUS", 0));
        assertEquals(40f, refresh.getFloatExtra("INTENT_FLAG_ACTUAL_SCORE", 0), 0.01f);
    }

    @Test
    public void rankRowAndRefreshOnlyFromTheWorkList() throws Exception {
        OnlineAnswerSubMitResultBean result = submit();
        OnlineAnswerResultActivity fromWork = open(1, result);
        assertEquals(View.VISIBLE, fromWork.findViewById(R.id.rank_linear).getVisibility());
        fromWork.findViewById(R.id.rank_linear).performClick();
        Intent rank = shadowOf(fromWork).getNextStartedActivity();
        assertEquals(MeNavigator.ACTION_RANK, rank.getAction());
        assertEquals("40005", rank.getStringExtra("INTENT_FLAG_ID"));
        // WeChat sharing goes through the share sheet: the prompt of a work still to be corrected
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.name = "com.example.chat.ShareActivity";
        shadowOf(fromWork.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);
        fromWork.findViewById(R.id.share_weixin).performClick();
        Intent shared = shadowOf(fromWork).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = shared.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("第十二章 单元测试\n快来看看我做的怎么样吧!\n"));
        assertTrue(text, text.contains("&doWorkId=" + result.doWorkId));
        // no QQ share without the QQ app id
        assertFalse(fromWork.findViewById(R.id.share_qq).isEnabled());
        assertFalse(fromWork.findViewById(R.id.share_qq_space).isEnabled());

        OnlineAnswerResultActivity practice = open(2, result);
        assertEquals(View.GONE, practice.findViewById(R.id.rank_linear).getVisibility());
        // Counting broadcasts before and after finish shows that type 2 sends nothing when the
        // page closes.
        int broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        practice.finish();
        assertEquals(broadcasts, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }
}
