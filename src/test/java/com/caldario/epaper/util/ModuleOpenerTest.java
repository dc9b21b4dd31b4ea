/*
 * Tests how tapping a resource in a chapter or a scanned-detail screen ends in the screen for that
 * resource's module. openCatalogue from DownloadTest opens a book; open taps a chapter and builds
 * whatever screen the catalogue started. openDownloadedChapter first waits for the chapter's
 * download row to reach status 3, and tap clicks a list row by position. waitForStarted takes the
 * next started-for-result intent from the shadow activity, so each call consumes one intent, in
 * order. The last test feeds a resource with a non-numeric module straight to
 * ModuleOpener.openModule to reach its failure path.
 */
package com.caldario.epaper.util;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.caldario.epaper.AppTestCase;
import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.bean.CatalogueInfo;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.epaper.ui.CatalogNewActivity;
import com.caldario.epaper.modules.epaper.ui.NewContentActivity2;
import com.caldario.epaper.modules.epaper.ui.TheHearingActivity;
import com.caldario.epaper.modules.epaper.ui.newlistenspeak.ListenSpeakExamActivity;
import com.caldario.epaper.modules.epaper.util.EpaperNavigator;
import com.caldario.epaper.modules.me.ui.BuyServiceActivity;
import com.caldario.epaper.modules.me.util.MeNavigator;
import com.caldario.epaper.modules.scan.ui.EpaperQRDetailActivity;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.util.download.DownloadDao;
import com.caldario.epaper.widget.ResourceChoiceDialog;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.ui.BaseActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static com.caldario.epaper.util.download.DownloadTest.onWifi;
import static com.caldario.epaper.util.download.DownloadTest.openCatalogue;
import static com.caldario.epaper.util.download.DownloadTest.tapChapter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ModuleOpenerTest extends AppTestCase {

    @Test
    public void freeWholePaperOpensFromTheChapter() throws Exception {
        onWifi();
        signIn("13800000002", "abc123");
        // In book 1003 the chapter opens straight into NewContentActivity2, with no download
        // first.
        Activity chapter = open(openCatalogue("1003"), "第十二章 全等三角形", NewContentActivity2.class);
        tap(chapter, 0);
        Intent paper = waitForStarted(chapter).intent;
        assertEquals(MeNavigator.ACTION_ESSAY, paper.getAction());
        // The chosen paper travels as a serializable DownLoadInfo extra, and its version id tells
        // which paper row was tapped.
        assertEquals("70302", ((DownLoadInfo) paper.getSerializableExtra("INTENT_FLAG_DOWNLOAD_INFO")).getVersionId());
    }

    @Test
    public void downloadedChapterOpensEachResourceByItsModule() throws Exception {
        onWifi();
        signIn("13800000001", "123456");
        Activity chapter = openDownloadedChapter("1001", "Unit 1 Hello!");
        tap(chapter, 0);
        // Rows 0 and 2 belong to different modules, so each tap must start a different screen
        // class.
        assertEquals(TheHearingActivity.class.getName(), waitForStarted(chapter).intent.getComponent().getClassName());
        tap(chapter, 2);
        assertEquals(ListenSpeakExamActivity.class.getName(), waitForStarted(chapter).intent.getComponent().getClassName());

        // a listening paper whose file is gone is not opened
        new File(FilePaths.getResourceDir("1001", "100101"), "5/50101/resource.json").delete();
        tap(chapter, 0);
        // The tap reports this with the offline-answer toast, and the check after it shows no
        // activity was started.
        waitFor(() -> chapter.getString(R.string.offline_answer).equals(lastToast()));
        assertEquals(null, shadowOf(chapter).getNextStartedActivityForResult());
    }

    @Test
    public void downloadedModulePackagesOpenFromTheChapter() throws Exception {
        onWifi();
        signIn("13800000001", "123456");
        Activity chapter = open(openCatalogue("1001"), "Unit 2 My family", NewContentActivity2.class);
        // Row 1 needs its module package first; downloadAndTap waits for that package row to reach
        // status 3 and taps again.
        downloadAndTap(chapter, 1, "5", "50201");
        assertEquals(TheHearingActivity.class.getName(), waitForStarted(chapter).intent.getComponent().getClassName());
        downloadAndTap(chapter, 0, "10", "10201");
        // Row 0's module shows a ResourceChoiceDialog instead of starting a screen, so the test
        // waits for that dialog to be showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ResourceChoiceDialog
                && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refusedResourceLeadsToTheService() throws Exception {
        onWifi();
        signIn("13800000002", "abc123");
        // A desk entry linking book 1001 to service 1 for user 10002 goes straight into the stub
        // server's bookcase table. With it in place, tapping row 0 starts BuyServiceActivity with
        // a tip text.
        JsonObject desk = new JsonObject();
        desk.addProperty("userId", 10002);
        desk.addProperty("packageId", "1001");
        desk.addProperty("serviceId", 1);
        desk.addProperty("addTime", System.currentTimeMillis());
        server.store.table("bookcase").add(desk);
        Activity chapter = openDownloadedChapter("1001", "Unit 1 Hello!");
        tap(chapter, 0);
        ShadowActivity.IntentForResult service = waitForStarted(chapter);
        assertEquals(BuyServiceActivity.class.getName(), service.intent.getComponent().getClassName());
        assertTrue(service.intent.getStringExtra("INTENT_FLAG_TIP").contains("到期"));

        // opened under a service, the refusal goes to that service's check result
        Intent underService = new Intent(chapter.getIntent()).putExtra("INTENT_FLAG_SERVICE_ID", 1);
        Activity again = Robolectric.buildActivity(EpaperQRDetailActivity.class, underService).setup().visible().get();
        // The list fills after the screen is built, so all three rows must be there before tapping
        // by position.
        waitFor(() -> list(again).getCount() == 3);
        tap(again, 0);
        ShadowActivity.IntentForResult checked = waitForStarted(again);
        // Under a service the tap no longer leads to BuyServiceActivity. Instead it starts an
        // activity for result with request code 104, carrying service id 1.
        assertEquals(104, checked.requestCode);
        assertEquals(1, checked.intent.getIntExtra("INTENT_FLAG_ID", 0));
    }

    @Test
    public void resourceThatCannotBeOpenedEndsTheWaitAsAFailure() throws Exception {
        // Built with no extras; the screen only serves as the BaseActivity whose progress dialog
        // openModule must dismiss.
        BaseActivity screen = Robolectric.buildActivity(EpaperQRDetailActivity.class).setup().visible().get();
        // a scanned resource whose module is not a number
        DownLoadInfo resource = new DownLoadInfo();
        resource.setType(1);
        resource.setBookId("1001");
        resource.setModuleId("video");
        // The progress dialog is shown first so the test can prove the failure path hides it
        // again.
        screen.showCricleProgress();
        // A one-element array lets the anonymous callback hand the error out, and only failed is
        // overridden.
        final Object[] failure = new Object[1];
        ModuleOpener.openModule(screen, resource, null, null, null, -1, null, -1, false, new RequestCallback() {
            @Override
            public void failed(Object error) {
                failure[0] = error;
            }
        });
        // This is read right after the call, without waiting, so openModule must report this
        // failure before it returns.
        assertNotNull(failure[0]);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A chapter downloaded from the catalogue, then opened from it. */
    private static Activity openDownloadedChapter(String packageId, String name) throws Exception {
        CatalogNewActivity catalogue = openCatalogue(packageId);
        tapChapter(catalogue, name);
        waitFor(() -> {
            // Chapter rows are queried with type 0, and the helper returns once the row with this
            // chapter name reaches status 3.
            for (DownLoadInfo row : DownloadDao.queryTasksByBookAndType(packageId, 0)) {
                if (name.equals(row.getChapterName()) && row.getStatus() == 3) {
                    return true;
                }
            }
            return false;
        });
        // Tapped again after its download, the chapter opens in EpaperQRDetailActivity.
        return open(catalogue, name, EpaperQRDetailActivity.class);
    }

    private static Activity open(CatalogNewActivity catalogue, String name, Class<? extends Activity> type) throws Exception {
        tapChapter(catalogue, name);
        Intent opened = waitForStarted(catalogue).intent;
        // The catalogue picks the screen class, and asserting it here makes a wrong route fail at
        // the tap rather than later.
        assertEquals(type.getName(), opened.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, opened).setup().visible().get();
        // Waiting for at least one row means the list has data before a test taps by position.
        waitFor(() -> list(screen).getCount() > 0);
        return screen;
    }

    private static ListView list(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.list_view);
        // The two screens use different list ids, so a missing list_view falls back to the QR
        // detail list.
        return list != null ? list : (ListView) screen.findViewById(R.id.qr_detail_lv);
    }

    private static void tap(Activity screen, int position) {
        ListView list = list(screen);
        // The row view comes from the adapter, so the tap does not depend on the row being laid
        // out; the position is also passed as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The first tap downloads the resource's package, the second opens it. */
    private static void downloadAndTap(Activity chapter, int position, String moduleId, String versionId)
            throws Exception {
        // The book and chapter ids come from the chapter screen's own extras, and DownloadDao
        // looks up the module row by them together with the module and version ids.
        String bookId = ((EpaperInfo) chapter.getIntent().getSerializableExtra("INTENT_FLAG_OBJ")).getPackageId();
        String chapterId = ((CatalogueInfo) chapter.getIntent().getSerializableExtra("INTENT_FLAG_CATALOGUE_INFO")).getId();
        tap(chapter, position);
        waitFor(() -> {
            DownLoadInfo row = DownloadDao.queryTaskByModule(bookId, chapterId, moduleId, versionId);
            return row != null && row.getStatus() == 3;
        });
        tap(chapter, position);
    }

    private static ShadowActivity.IntentForResult waitForStarted(Activity from) throws Exception {
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The assignment inside the condition keeps the intent that ended the wait; fetching it
        // again afterwards would take the next one instead.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
        return started[0];
    }
}
