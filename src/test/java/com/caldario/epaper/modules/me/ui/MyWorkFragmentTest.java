/*
 * Robolectric tests of MyWorkFragment inside MainActivity, run against AppTestCase's fake server.
 * The tests edit the server's store before openTab so that the fragment's first load sees the
 * changes. openTab signs in, builds the activity and keeps the fragment and its ExpandableListView
 * in fields that every helper shares. row turns a group and child into a flat position and waits
 * for that view; tap lets the looper run before clicking; confirmDownload answers the
 * ConfirmDialog; started waits for the next intent and consumes it. Downloads go through the
 * DownloadTaskManager singleton, whose completed tasks are polled by package, chapter and
 * sometimes module ids.
 */
package com.caldario.epaper.modules.me.ui;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.caldario.epaper.AppTestCase;
import com.caldario.epaper.R;
import com.caldario.epaper.application.AppConfig;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.ui.BookcaseFragment;
import com.caldario.epaper.modules.epaper.ui.TheHearingActivity;
import com.caldario.epaper.modules.epaper.util.EpaperNavigator;
import com.caldario.epaper.modules.evaluate.ui.WordReadActivity;
import com.caldario.epaper.modules.me.util.MeNavigator;
import com.caldario.epaper.modules.msg.intent.MsgNavigator;
import com.caldario.epaper.modules.onlineanswer.OnlineAnswerActivity;
import com.caldario.epaper.modules.onlineanswer.OnlineAnswerResultActivity;
import com.caldario.epaper.modules.me.bean.WorkContents;
import com.caldario.epaper.modules.scan.ui.CaptureActivity;
import com.caldario.epaper.modules.scan.ui.EpaperQRInfoActivity;
import com.caldario.epaper.ui.MainActivity;
import com.caldario.epaper.util.AppConstants;
import com.caldario.epaper.modules.epaper.ui.newlistenspeak.ListenSpeakExamActivity;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.util.download.DownloadTaskManager;
import com.caldario.mobilelib.utils.ThreadPoolManager;
import com.caldario.mobilelib.widget.ConfirmDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The homework tab as its users run it: the list from the server, a tap that checks the service,
 * downloads and opens the content by its module, the row menu and the title bar.
 * Works of 13800000001, newest first: 30003 (module 15), 30002 (module 10), 30001 (modules 5, 30).
 */
@Config(qualifiers = "h2000dp")
public class MyWorkFragmentTest extends AppTestCase {

    /** ProgressCircle's states of a failed and of a finished download. */
    private static final int STATE_COMPLETED = 4;
    /**
     * Read through reflection from the row's progress view field "state", so these values must
     * match that view's own numbering.
     */
    private static final int STATE_FAILED = 5;

    /**
     * The three fields are set by openTab, and calling it again for another account replaces all
     * of them.
     */
    private MainActivity main;
    private MyWorkFragment tab;
    private ExpandableListView list;

    /**
     * signIn must come before the activity is built, so the fragment's first load asks for that
     * account's works.
     */
    private void openTab(String account, String password) throws Exception {
        signIn(account, password);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The cast assumes that the main activity starts on the work tab.
        tab = (MyWorkFragment) main.getCurrentFragment();
        list = (ExpandableListView) main.findViewById(R.id.my_work_exlistv);
    }

    private void openTabWithWorks() throws Exception {
        openTab("13800000001", "123456");
        // Works arrive asynchronously, and every helper that reads rows needs them loaded first.
        waitFor(() -> tab.works.size() > 0);
    }

    /** The shown row of a work (child -1) or of one of its contents. */
    private View row(int group, int child) throws Exception {
        // A child of -1 asks for the group's own row. The packed position is turned into the
        // list's flat index, which counts group rows and the visible child rows before it. With
        // group 0 holding one content, for example, group 1's row is at flat index 2 and its first
        // content at 3 when the groups are expanded.
        long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child);
        int flat = list.getFlatListPosition(packed);
        // getChildAt counts only the views now attached, so the flat index is shifted by the first
        // visible position. A row outside the laid-out area would never appear, and the wait would
        // not end.
        waitFor(() -> list.getChildAt(flat - list.getFirstVisiblePosition()) != null);
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void tap(int group, int child) throws Exception {
        // a second screen within a moment of the last one is taken as the same tap
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View view = row(group, child);
        // The click uses the child's flat index with an id of 0, so the fragment's listener works
        // from the position.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(view, flat, 0);
    }

    /** Answers "continue" to the mobile-data warning of a download. */
    private void confirmDownload() throws Exception {
        // The warning comes after asynchronous checks, so the test waits until a ConfirmDialog is
        // the latest dialog and is showing before it presses the positive button.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.mobilelib_dialog_positive).performClick();
    }

    /** Answers "continue" to the mobile-data warning and waits for the chapter's download. */
    private void downloadChapter(String packageId, String cId) throws Exception {
        confirmDownload();
        // A completed task is looked up by package id and chapter id, and it stays null until the
        // chapter has finished downloading.
        waitFor(() -> DownloadTaskManager.getInstance().getCompletedTask(packageId, cId) != null);
    }

    private Intent started() throws Exception {
        // peek leaves the intent in place while get removes it, so each call to started() consumes
        // one intent and the next call sees the one after.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    private boolean loadingShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The loading dialog is told apart from the ConfirmDialog by its progress message view.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.mobilelib_progress_message) != null;
    }

    /** The modules of the book's first chapter on the server. */
    private JsonArray chapterModules(String packageId) {
        // Returns the server's live JSON, so edits made through it change what the fragment later
        // loads and downloads.
        return server.store.find("books", "packageId", packageId).getAsJsonArray("chapters").get(0)
                .getAsJsonObject().getAsJsonArray("modules");
    }

    private JsonObject work(String workId) {
        return server.store.find("works", "workId", workId);
    }

    private JsonObject content(String workId, int index) {
        return work(workId).getAsJsonArray("workContents").get(index).getAsJsonObject();
    }

    /** The user's result of a content, as the server records a submission. */
    private void addResult(String workId, int contentId, int submitCount, String doWorkId) {
        JsonObject result = new JsonObject();
        result.addProperty("userId", 10001);
        result.addProperty("workId", workId);
        result.addProperty("contentId", contentId);
        result.addProperty("submitCount", submitCount);
        result.addProperty("workStatus", 1);
        result.addProperty("actualScore", 88);
        result.addProperty("doWorkId", doWorkId);
        server.store.table("workResults").add(result);
    }

    private void pullDown() throws Exception {
        // The refresh callback is called directly instead of simulating a drag on the
        // PullToRefreshView.
        tab.onHeaderRefresh((com.caldario.epaper.widget.PullToRefreshView) main.findViewById(R.id.my_work_refresh_view));
    }

    @Test
    public void listShowsTheWorksWithTheirDatesAndContents() throws Exception {
        openTabWithWorks();
        // the withdrawn work 30005 is left out
        assertEquals(3, tab.works.size());
        assertEquals("30003", tab.works.get(0).getWorkId());
        // sendDate 1796688000 s: 2026-12-08 (or the 7th or 9th, by the time zone)
        assertTrue(text(row(0, -1), R.id.item_my_group_time_tv), text(row(0, -1), R.id.item_my_group_time_tv).startsWith("2026-12-"));

        View reading = row(1, 0);
        assertEquals("Unit 2 课文跟读", text(reading, R.id.tv_work_child_name));
        assertEquals("跟读句子", text(reading, R.id.iv_work_type_icon));
        assertEquals("老师要求读2次", text(reading, R.id.tv_work_description));
        // the required count is shown in red
        CharSequence description = ((TextView) reading.findViewById(R.id.tv_work_description)).getText();
        // Only the required count is coloured, so exactly one ForegroundColorSpan covers the
        // description.
        assertEquals(1, ((Spanned) description).getSpans(0, description.length(), ForegroundColorSpan.class).length);
        assertEquals("听说模考", text(row(0, 0), R.id.iv_work_type_icon));

        // the teacher's message behind the tips icon
        row(1, -1).findViewById(R.id.rll_tips).performClick();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) hint.findViewById(R.id.tv_hint_name)).getText().toString().endsWith("Unit 2 课文跟读"));
        assertTrue(((TextView) hint.findViewById(R.id.tv_hint_message)).getText().toString().endsWith("每句读两遍。"));
        assertTrue(((TextView) hint.findViewById(R.id.tv_hint_deadline)).getText().toString().contains("2027-0"));
    }

    @Test
    public void pullDownShowsNewWorksAndPullUpTellsThereAreNoMore() throws Exception {
        openTabWithWorks();
        // deepCopy keeps the new work from sharing its contents with work 30001. Its sendDate is
        // later than every other work's, so it sorts to the top.
        JsonObject newWork = work("30001").deepCopy();
        newWork.addProperty("workId", "30009");
        newWork.addProperty("sendDate", 1796774400L);
        server.store.table("works").add(newWork);

        pullDown();
        waitFor(() -> tab.works.size() == 4);
        assertEquals("30009", tab.works.get(0).getWorkId());

        // The footer refresh finds no further page: it shows the no-more toast and leaves the four
        // works as they were.
        tab.onFooterRefresh((com.caldario.epaper.widget.PullToRefreshView) main.findViewById(R.id.my_work_refresh_view));
        waitFor(() -> main.getString(R.string.no_anymore_news).equals(lastToast()));
        assertEquals(4, tab.works.size());
    }

    @Test
    public void tapDownloadsTheChapterThenOpensEachContentByItsModule() throws Exception {
        openTabWithWorks();
        // Group 2, child 0 is work 30001's module-5 content. The first tap starts a download of
        // chapter 100101 after the mobile-data warning.
        tap(2, 0);
        confirmDownload();
        // The download's progress is shown on the row itself, with no loading dialog.
        assertFalse(loadingShown());
        waitFor(() -> DownloadTaskManager.getInstance().getCompletedTask("1001", "100101") != null);
        // the row follows the download to its end
        waitFor(() -> (int) ReflectionHelpers.getField(row(2, 0).findViewById(R.id.pro_cir_down), "state") == STATE_COMPLETED);

        // Once the chapter is on the device, the same tap opens the content. The intent carries
        // the Module and the content's position, 0.
        tap(2, 0);
        Intent words = started();
        assertEquals(TheHearingActivity.class.getName(), words.getComponent().getClassName());
        assertEquals(5, ((Module) words.getSerializableExtra("INTENT_FLAG_OBJ")).getModuleInfo().getModuleId());
        assertEquals(0, words.getIntExtra("INTENT_FLAG_POSITION", -1));

        // the dictation of the same chapter needs no second download
        tap(2, 1);
        Intent dictation = started();
        assertEquals(TheHearingActivity.class.getName(), dictation.getComponent().getClassName());
        assertEquals(30, ((Module) dictation.getSerializableExtra("INTENT_FLAG_OBJ")).getModuleInfo().getModuleId());

        // a sentence reading, downloaded as its own resource
        tap(1, 0);
        confirmDownload();
        waitFor(() -> DownloadTaskManager.getInstance().getCompletedTaskByModule("1001", "100102", "10", "10201") != null);
        tap(1, 0);
        Intent reading = started();
        // The reading opens by its action rather than by a class, and it carries the work id and
        // an evaluate type of 1.
        assertEquals(EpaperNavigator.ACTION_LISTEN_SPEAK, reading.getAction());
        assertEquals("30002", reading.getStringExtra("INTENT_FLAG_WORK_ID"));
        assertEquals(1, reading.getIntExtra("INTENT_FLAG_EVALUATE_TYPE", 0));

        // the listen-speak mock exam
        tap(0, 0);
        downloadChapter("1002", "100201");
        tap(0, 0);
        Intent exam = started();
        assertEquals(ListenSpeakExamActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals(2, exam.getIntExtra("INTENT_FLAG_ACTION", 0));
        assertEquals(15, ((Module) exam.getSerializableExtra("INTENT_FLAG_OBJ")).getModuleInfo().getModuleId());
    }

    @Test
    public void wordReadingOfAChapterPackageOpensTheWordReadingOrIsReported() throws Exception {
        // the chapter's words as a word reading (module 127), read alone (speekingtype 2)
        chapterModules("1001").get(0).getAsJsonObject().addProperty("moduleId", 127);
        content("30001", 0).addProperty("moduleId", 127);
        content("30001", 0).addProperty("requirementContent", "{\"speekingtype\":2,\"readtimes\":1}");
        openTabWithWorks();
        tap(2, 0);
        downloadChapter("1001", "100101");
        tap(2, 0);
        Intent reading = started();
        assertEquals(WordReadActivity.class.getName(), reading.getComponent().getClassName());
        assertEquals(2, reading.getIntExtra("INTENT_FLAG_WORK_MODE", 0));
        assertEquals(127, ((Module) reading.getSerializableExtra("INTENT_FLAG_OBJ")).getModuleInfo().getModuleId());

        // the chapter's catalogue on the device names no type for the words: reported
        Path catalogue = Paths.get(FilePaths.getCatalogueJsonPath("1001", "100101"));
        String text = new String(Files.readAllBytes(catalogue), UTF_8);
        Files.write(catalogue, text.replace("\"resourceType\":\"5c1e0b52-7d4a-4e0f-8a61-0b9d2f3c4a15\",", "").getBytes(UTF_8));
        tap(2, 0);
        waitFor(() -> "获取本地Modules失败".equals(lastToast()));
        assertFalse(loadingShown());
    }

    @Test
    public void aRecycledRowShowsItsOwnContentsState() throws Exception {
        // a mock exam of two big questions, a reading without requirements; the word test
        // answered, its chapter not downloaded yet
        content("30003", 0).addProperty("checkedResource", "1,2");
        // An empty requirementContent must give an empty description, even in a row that was used
        // before.
        content("30002", 0).addProperty("requirementContent", "");
        addResult("30001", 40001, 1, "60007");
        openTabWithWorks();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // the reading bound in a row made for the mock exam, the word test in one made for the dictation
        View row = adapter.getChildView(1, 0, false, adapter.getChildView(0, 0, false, null, list), list);
        assertEquals("同步跟读", text(row, R.id.iv_work_type_icon));
        assertEquals("", text(row, R.id.tv_work_description));

        tap(2, 0);
        downloadChapter("1001", "100101");
        // The word test, answered through addResult above, is bound into a row first made for the
        // dictation. Its score must show and the not-done mark must be hidden.
        row = adapter.getChildView(2, 0, false, adapter.getChildView(2, 1, false, null, list), list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.rll_score).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tv_undo_work).getVisibility());
    }

    @Test
    public void failedDownloadShowsOnItsRowAndResumesAfterARestart() throws Exception {
        openTabWithWorks();
        tap(2, 0);
        // The test waits for the dialog without answering it, so the chapter can be unpublished
        // before the download actually starts.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        // the chapter is withdrawn for a while as the download starts
        JsonObject chapter = server.store.find("books", "packageId", "1001").getAsJsonArray("chapters").get(0).getAsJsonObject();
        chapter.addProperty("publish", 0);
        confirmDownload();
        waitFor(() -> (int) ReflectionHelpers.getField(row(2, 0).findViewById(R.id.pro_cir_down), "state") == STATE_FAILED);

        chapter.addProperty("publish", 1);
        // after a restart the download manager takes the failed download up again at the next tap
        DownloadTaskManager.getInstance().release();
        tap(2, 0);
        waitFor(() -> DownloadTaskManager.getInstance().getCompletedTask("1001", "100101") != null);
    }

    @Test
    public void aChaptersCodeScannedWhileItIsUnzippedLeavesItToItsUnzip() throws Exception {
        openTabWithWorks();
        tap(2, 0);
        // the app's background work is held up a while, so the chapter is unzipped later
        CountDownLatch busy = new CountDownLatch(1);
        for (int i = 0; i < 3; i++) {
            ThreadPoolManager.getInstance().execute(() -> {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }, 100);
        }
        confirmDownload();
        WorkContents contents = tab.works.get(2).getWorkContents().get(0);
        // The scan happens only after the content reports status 22, so the second request meets
        // the chapter while it is still in that state.
        waitFor(() -> contents.getDownloadStatus() == 22);

        // its code scanned meanwhile, the chapter's row tapped: it is left to its unzip
        main.findViewById(R.id.btn_scan).performClick();
        CaptureActivity capture = next(main, CaptureActivity.class);
        ((EditText) capture.findViewById(R.id.capture_code_edit)).setText("EPQR-1001-100101");
        capture.findViewById(R.id.btn_capture_ok).performClick();
        waitFor(() -> shadowOf(capture).peekNextStartedActivity() != null);
        ListView rows = (ListView) next(capture, EpaperQRInfoActivity.class).findViewById(R.id.loading_files_lv);
        // populateItems lays out the ListView's rows, so getChildAt(0) exists for the click.
        shadowOf(rows).populateItems();
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        confirmDownload();

        // Releasing the latch lets the held tasks end. After the download completes and the looper
        // runs, the content must end with status 3, showing that the scanned request did not
        // disturb the first unzip.
        busy.countDown();
        waitFor(() -> DownloadTaskManager.getInstance().getCompletedTask("1001", "100101") != null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(3, contents.getDownloadStatus());
    }

    @Test
    public void withoutTheServiceTheTapOpensTheServicePage() throws Exception {
        // the user no longer holds 中考听说模考 (service 2), which work 30003 is set under
        JsonArray held = server.store.table("userServices");
        // The loop runs backwards, so removing an entry does not shift the indexes still to be
        // visited.
        for (int i = held.size() - 1; i >= 0; i--) {
            JsonObject row = held.get(i).getAsJsonObject();
            if (row.get("userId").getAsLong() == 10001 && row.get("serviceId").getAsInt() == 2) {
                held.remove(i);
            }
        }
        openTabWithWorks();
        tap(0, 0);
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The service page is started for a result with request code 22, and its tip names the
        // missing service. No loading dialog or download warning is left behind.
        assertEquals(22, started.requestCode);
        Intent service = started.intent;
        assertEquals(BuyServiceActivity.class.getName(), service.getComponent().getClassName());
        assertEquals(2, service.getIntExtra("INTENT_FLAG_ID", 0));
        assertEquals("开通“中考听说模考”服务后即可使用该资源", service.getStringExtra("INTENT_FLAG_TIP"));
        assertFalse(loadingShown());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
    }

    @Test
    public void answeredContentsOpenTheirAnswerPageOrTheResourceAgain() throws Exception {
        addResult("30002", 40003, 2, "60005");
        openTabWithWorks();
        assertEquals("88", text(row(1, 0), R.id.tv_score));

        tap(1, 0);
        Intent page = started();
        String url = page.getStringExtra("INTENT_FLAG_URL");
        // The answer page URL starts with the fixed query for this user. It ends with the version,
        // the doWorkId from the stored result and the content name, URL-encoded as UTF-8 with
        // spaces as %20.
        assertTrue(url, url.startsWith(AppConfig.answerUrl + "pageType=3&parentVersionId=0&clientId=" + AppConstants.CLIENT_ID + "&userId=10001"));
        assertTrue(url, url.endsWith("&versionId=10201&doWorkId=60005&title=Unit%202%20%E8%AF%BE%E6%96%87%E8%B7%9F%E8%AF%BB"));

        // 13800000002's unit test (module 7), done once, has no answer page: it opens again
        openTab("13800000002", "abc123");
        waitFor(() -> tab.works.size() > 0);
        tap(0, 0);
        downloadChapter("1003", "100301");
        tap(0, 0);
        Intent essay = started();
        assertEquals(MeNavigator.ACTION_ESSAY, essay.getAction());
        // The unit test opens by action, with the DownLoadInfo of its chapter as the extra.
        assertEquals("100301", ((DownLoadInfo) essay.getSerializableExtra("INTENT_FLAG_DOWNLOAD_INFO")).getChapterId());
    }

    @Test
    public void rowMenuRanksAndAnswersAgain() throws Exception {
        // a reading without requirements, read once
        content("30002", 0).addProperty("requirementContent", "");
        addResult("30002", 40003, 1, "60005");
        openTabWithWorks();
        assertEquals("88", text(row(1, 0), R.id.tv_score));

        row(1, 0).findViewById(R.id.ll_more).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.ll_ranking).performClick();
        Intent rank = started();
        assertEquals(MeNavigator.ACTION_RANK, rank.getAction());
        assertEquals("40003", rank.getStringExtra("INTENT_FLAG_ID"));
        // Choosing ranking dismisses the row menu before the ranking screen opens.
        assertFalse(menu.isShowing());

        row(1, 0).findViewById(R.id.ll_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_repeat_again).performClick();
        // Answering again asks for confirmation first, so the test only waits for a ConfirmDialog
        // to appear.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
    }

    @Test
    public void brokenLocalCopiesAreDownloadedAgainOrReported() throws Exception {
        openTabWithWorks();
        tap(2, 0);
        downloadChapter("1001", "100101");

        // the word test's file is gone from the downloaded chapter
        File json = new File(FilePaths.getPaperDir("1001/100101/resource/5/50101/resource.json"));
        assertTrue(json.delete());
        tap(2, 0);
        waitFor(() -> main.getString(R.string.offline_answer).equals(lastToast()));
        assertFalse(loadingShown());

        // after a restart, the chapter's catalogue on the device lacks the dictation
        DownloadTaskManager.getInstance().release();
        Path catalogue = Paths.get(FilePaths.getCatalogueJsonPath("1001", "100101"));
        // Rewriting 30101 as 30199 in the catalogue leaves the dictation without a matching entry,
        // so the tap reports the failure and asks again to download.
        Files.write(catalogue, new String(Files.readAllBytes(catalogue), UTF_8).replace("30101", "30199").getBytes(UTF_8));
        tap(2, 1);
        waitFor(() -> "获取资源失败，正在重新下载！".equals(lastToast()));
        assertFalse(loadingShown());
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
    }

    @Test
    public void titleBarBannerAndBadge() throws Exception {
        openTabWithWorks();
        // unread: two new works and one notice
        TextView badge = (TextView) main.findViewById(R.id.my_work_msg_count);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // The badge shows the total of unread items, here 3.
        assertEquals("3", badge.getText().toString());

        main.findViewById(R.id.btn_msg).performClick();
        Intent messages = shadowOf(main).getNextStartedActivity();
        assertEquals(MsgNavigator.ACTION_MESSAGES, messages.getAction());

        main.findViewById(R.id.btn_scan).performClick();
        assertEquals(CaptureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the plan's first theme opens its detail page
        ScoViewPager banner = (ScoViewPager) main.findViewById(R.id.id_banner);
        ViewGroup pages = (ViewGroup) banner.getChildAt(0);
        waitFor(() -> banner.getVisibility() == View.VISIBLE && pages.getChildCount() > 0);
        pages.getChildAt(0).performClick();
        Intent theme = started();
        assertEquals(MeNavigator.ACTION_THEME_DETAIL, theme.getAction());
        assertEquals("701", theme.getStringExtra("INTENT_FLAG_ID"));
    }

    @Test
    public void withoutWorksTheTabOffersAClassOrTheBookdesk() throws Exception {
        // Every work gets an empty students array, so neither account receives any work. The
        // account without a class is offered to join one, and the other is offered the bookdesk.
        for (JsonElement work : server.store.table("works")) {
            work.getAsJsonObject().add("students", new JsonArray());
        }
        openTab("13800000002", "abc123");
        // 13800000002 is in no class
        waitFor(() -> main.findViewById(R.id.handle_join_class).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.btn_join_class).performClick();
        assertEquals(JoinClassActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        openTab("13800000001", "123456");
        waitFor(() -> main.findViewById(R.id.handle_go_to_bookdesk).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.btn_go_to_bookdesk).performClick();
        // The bookdesk button switches MainActivity's fragment instead of starting an activity.
        assertTrue(main.getCurrentFragment() instanceof BookcaseFragment);
    }

    @Test
    public void aResultScreensBroadcastReloadsTheList() throws Exception {
        openTabWithWorks();
        addResult("30002", 40003, 1, "60005");
        // The broadcast action makes the tab reload, and the new result then shows up as a submit
        // count of 1 on work 30002's content.
        main.sendBroadcast(new Intent("INTENT_BOACK_REF_WORK"));
        waitFor(() -> tab.works.get(1).getWorkContents().get(0).getSubmitCount() == 1);
    }

    @Test
    public void onlineAnswerIsSubmittedAndTheServersScoreShown() throws Exception {
        openTab("13800000002", "abc123");
        waitFor(() -> tab.works.size() > 0);
        // Group 0, child 1 of the second account is an online-answer content in chapter 100301,
        // which has to be downloaded before it opens.
        tap(0, 1);
        downloadChapter("1003", "100301");
        tap(0, 1);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        OnlineAnswerActivity screen = next(main, OnlineAnswerActivity.class);
        // The submit button is enabled only once the questions have loaded, so the answers are
        // filled in after that.
        waitFor(() -> screen.findViewById(R.id.btn_online_answer_submit).isEnabled());

        // the choice right (C), the blank wrong
        ViewGroup questions = (ViewGroup) screen.findViewById(R.id.online_answer_questions_ll);
        // Radio groups are choice questions and are answered by the button tagged C. Any other
        // group is a blank whose first child is the EditText.
        for (int i = 0; i < questions.getChildCount(); i++) {
            View input = questions.getChildAt(i);
            if (input instanceof RadioGroup) {
                input.findViewWithTag("C").performClick();
            } else if (input instanceof ViewGroup) {
                ((EditText) ((ViewGroup) input).getChildAt(0)).setText("89");
            }
        }
        screen.findViewById(R.id.btn_online_answer_submit).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        OnlineAnswerResultActivity page = next(screen, OnlineAnswerResultActivity.class);
        assertEquals("第十一章 在线答题", text(page.findViewById(android.R.id.content), R.id.tv_score_page_title));
        // The score page shows the server's score of 50, and the same value is checked in the
        // stored record below.
        assertEquals("50分", text(page.findViewById(android.R.id.content), R.id.tv_score_value));
        assertEquals(View.VISIBLE, page.findViewById(R.id.rank_linear).getVisibility());

        // The doWorkId extra passed to the result page finds the stored submission, whose score
        // and contentId must match.
        JsonObject stored = server.store.find("doworks", "doWorkId", page.getIntent().getStringExtra("INTENT_FLAG_DO_WORK_ID"));
        assertEquals(50f, stored.get("actualScore").getAsFloat(), 0.01f);
        assertEquals(40007, stored.get("contentId").getAsInt());
    }
}
