/*
 * Drives the scan flow against the test server. openCapture signs in and reaches the capture
 * screen through the main screen's scan button. scan types a code into the edit field, presses OK
 * and returns the started intent without removing it, and the typed overload then builds that
 * screen with next. All helpers share the capture field, so openCapture must run before any scan,
 * and calling it again replaces the screen. A download is confirmed through the latest dialog,
 * then the test waits for the item's status to reach 3 before tapping it again to open.
 */
package com.caldario.epaper.modules.scan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldario.epaper.AppTestCase;
import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.epaper.ui.CatalogNewActivity;
import com.caldario.epaper.modules.epaper.ui.TheHearingActivity;
import com.caldario.epaper.modules.me.ui.BuyServiceActivity;
import com.caldario.epaper.modules.scan.ui.CaptureActivity;
import com.caldario.epaper.modules.scan.ui.EpaperQRDetailActivity;
import com.caldario.epaper.modules.scan.ui.EpaperQRInfoActivity;
import com.caldario.epaper.modules.scan.ui.NewTypeQrDetailActivity;
import com.caldario.epaper.ui.MainActivity;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scanning a code from the homework tab: the code's text goes into the scan screen, the server
 * says what it is, and the matching screen opens.
 */
public class ScanTest extends AppTestCase {

    private CaptureActivity capture;

    private void openCapture() throws Exception {
        // The default account is the one that holds the book's service; the second account is
        // offered the purchase in the last test.
        openCapture("13800000001", "123456");
    }

    private void openCapture(String account, String password) throws Exception {
        signIn(account, password);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_scan).performClick();
        capture = next(main, CaptureActivity.class);
    }

    /** Scans a code; the screen it leads to is the one started next. */
    private Intent scan(String code) throws Exception {
        // the user takes a moment between two codes
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((EditText) capture.findViewById(R.id.capture_code_edit)).setText(code);
        capture.findViewById(R.id.btn_capture_ok).performClick();
        // peek leaves the intent queued, so the typed overload's next call can still take it.
        waitFor(() -> shadowOf(capture).peekNextStartedActivity() != null);
        return shadowOf(capture).peekNextStartedActivity();
    }

    private <T extends Activity> T scan(String code, Class<T> type) throws Exception {
        scan(code);
        return next(capture, type);
    }

    private static void tapRow(ListView list, int position) {
        // populateItems lays the rows out so that getChildAt returns a real row view to click.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /** Off Wi-Fi a download asks first; the user goes on. */
    private static void confirmMobileDownload() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.mobilelib_dialog_positive).performClick();
    }

    @Test
    public void chapterCodeDownloadsAndOpensTheChapter() throws Exception {
        openCapture();
        EpaperQRInfoActivity info = scan("EPQR-1001-100101", EpaperQRInfoActivity.class);
        ListView list = (ListView) info.findViewById(R.id.loading_files_lv);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        assertEquals("Unit 1 Hello!",
                ((TextView) list.getChildAt(0).findViewById(R.id.directory_item_title_tv)).getText().toString());

        openChapter(info);
    }

    /** Downloads the scanned chapter and opens it; its three resources are listed. */
    private static EpaperQRDetailActivity openChapter(EpaperQRInfoActivity info) throws Exception {
        ListView list = (ListView) info.findViewById(R.id.loading_files_lv);
        tapRow(list, 0);
        confirmMobileDownload();
        // The adapter's item is the DownLoadInfo the download updates, so its status can be polled
        // directly.
        DownLoadInfo chapter = (DownLoadInfo) list.getAdapter().getItem(0);
        waitFor(() -> chapter.getStatus() == 3);

        // The second tap on the downloaded row opens the detail screen instead of starting a
        // download.
        tapRow(list, 0);
        EpaperQRDetailActivity detail = next(info, EpaperQRDetailActivity.class);
        waitFor(() -> ((ListView) detail.findViewById(R.id.qr_detail_lv)).getAdapter().getCount() == 3);
        return detail;
    }

    @Test
    public void aChapterInPreviewOpensWithoutTheBooksService() throws Exception {
        // the info screen of a scanned chapter opened for a preview, for a user without the service
        openCapture("13800000002", "abc123");
        // The intent the scan started is copied with the preview extra added and the info screen
        // is built from it, so the account without the service still reaches the chapter.
        EpaperQRInfoActivity info = Robolectric.buildActivity(EpaperQRInfoActivity.class,
                new Intent(scan("EPQR-1001-100101")).putExtra("INTENT_FLAG_PRE_VIEW", true)).setup().get();
        EpaperQRDetailActivity detail = openChapter(info);
        tapRow((ListView) detail.findViewById(R.id.qr_detail_lv), 0);
        // the scan's own start of the info screen is still queued beneath: wait for this one
        waitFor(() -> shadowOf(detail).peekNextStartedActivity().getComponent().getClassName()
                .equals(TheHearingActivity.class.getName()));
        next(detail, TheHearingActivity.class);
    }

    @Test
    public void bookAndResourceCodesOpenTheirScreens() throws Exception {
        openCapture();
        // A plain number is taken as a book code; it starts the catalog screen with the book and a
        // one-item list.
        Intent book = scan("1001");
        assertEquals(CatalogNewActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("七年级英语上册 同步听说",
                ((EpaperInfo) book.getSerializableExtra("INTENT_FLAG_OBJ")).getProductName());
        assertEquals(1, ((List<?>) book.getSerializableExtra("INTENT_FLAG_OBJ_LIST")).size());
        // Takes the catalog intent off the queue, so the next scan's peek finds only its own
        // start.
        shadowOf(capture).getNextStartedActivity();

        // a book's code of resources: the resources, opened under the book's services
        Intent resources = scan("EPQR-1001-100102");
        // The default of true makes this pass only if the extra is present and false.
        assertFalse(resources.getBooleanExtra("INTENT_FLAG_PREVIEW", true));
        NewTypeQrDetailActivity detail = next(capture, NewTypeQrDetailActivity.class);
        ListView list = (ListView) detail.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        assertEquals("Unit 2 课文跟读",
                ((TextView) list.getChildAt(0).findViewById(R.id.resource_name)).getText().toString());
        assertEquals("单词测试",
                ((TextView) list.getChildAt(1).findViewById(R.id.tx_module_name)).getText().toString());

        // download codes (web addresses) open for preview, a resource list or a chapter package
        assertTrue(scan("https://qr.epaper.example/d/1004-100401").getBooleanExtra("INTENT_FLAG_PREVIEW", false));
        next(capture, NewTypeQrDetailActivity.class);
        EpaperQRInfoActivity chapter = scan("https://qr.epaper.example/d/1001-100101", EpaperQRInfoActivity.class);
        list = (ListView) chapter.findViewById(R.id.loading_files_lv);
        shadowOf(list).populateItems();
        assertEquals("Unit 1 Hello!",
                ((TextView) list.getChildAt(0).findViewById(R.id.directory_item_title_tv)).getText().toString());
    }

    @Test
    public void codesOfNothingToListSaySoEvenWhileADownloadRuns() throws Exception {
        openCapture();
        // scanned while its chapter was not yet published: the list is not shown
        JsonObject chapterRow = server.store.find("books", "packageId", "1001").getAsJsonArray("chapters")
                .get(0).getAsJsonObject();
        // The stored chapter row is edited in place, so the next server answer sees publish 0; it
        // is set back to 1 once that screen has loaded, before the next scan.
        chapterRow.addProperty("publish", 0);
        EpaperQRInfoActivity unpublished = scan("EPQR-1001-100101", EpaperQRInfoActivity.class);
        assertEquals(View.VISIBLE, unpublished.findViewById(R.id.no_data).getVisibility());
        chapterRow.addProperty("publish", 1);

        EpaperQRInfoActivity info = scan("EPQR-1001-100101", EpaperQRInfoActivity.class);
        ListView list = (ListView) info.findViewById(R.id.loading_files_lv);
        tapRow(list, 0);
        confirmMobileDownload();
        // This download keeps running while the following codes are scanned, and its status is
        // only checked after the invalid code's screen.
        DownLoadInfo chapter = (DownLoadInfo) list.getAdapter().getItem(0);

        // An unknown code still opens the info screen, with no_data shown and the file list not
        // visible.
        EpaperQRInfoActivity invalid = scan("NOT-A-CODE", EpaperQRInfoActivity.class);
        assertEquals(View.VISIBLE, invalid.findViewById(R.id.no_data).getVisibility());
        assertTrue(invalid.findViewById(R.id.loading_files_lv).getVisibility() != View.VISIBLE);
        // the download's progress reaches the open screens
        waitFor(() -> chapter.getStatus() == 3);

        // a book code of a book sold under no service: the info screen, with nothing to list
        server.store.find("books", "packageId", "1002").add("services", new JsonArray());
        EpaperQRInfoActivity noService = scan("1002", EpaperQRInfoActivity.class);
        assertEquals(View.VISIBLE, noService.findViewById(R.id.no_data).getVisibility());

        // a book code of no book: the server's message
        ((EditText) capture.findViewById(R.id.capture_code_edit)).setText("9999");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        capture.findViewById(R.id.btn_capture_ok).performClick();
        waitFor(() -> "无效的书籍码".equals(lastToast()));
    }

    /** Downloads a row of a code's resources and opens it. */
    private static void downloadAndOpen(NewTypeQrDetailActivity detail, int position) throws Exception {
        ListView list = (ListView) detail.findViewById(R.id.list_view);
        tapRow(list, position);
        confirmMobileDownload();
        DownLoadInfo resource = (DownLoadInfo) list.getAdapter().getItem(position);
        // The second tap must come after the download finishes, or it would act on an item still
        // downloading.
        waitFor(() -> resource.getStatus() == 3);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tapRow(list, position);
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
    }

    @Test
    public void aScannedResourceOpensOnlyUnderAHeldService() throws Exception {
        // the book's service is not held: it is offered
        openCapture("13800000002", "abc123");
        NewTypeQrDetailActivity detail = scan("EPQR-1001-100102", NewTypeQrDetailActivity.class);
        downloadAndOpen(detail, 1);
        Intent offer = shadowOf(detail).getNextStartedActivity();
        assertEquals(BuyServiceActivity.class.getName(), offer.getComponent().getClassName());
        // The purchase offer carries id 1 in INTENT_FLAG_ID.
        assertEquals(1, offer.getIntExtra("INTENT_FLAG_ID", 0));

        // held: off Wi-Fi nothing downloads while the user says no; once they go on, the word
        // test downloads and opens
        openCapture();
        detail = scan("EPQR-1001-100102", NewTypeQrDetailActivity.class);
        ListView list = (ListView) detail.findViewById(R.id.list_view);
        tapRow(list, 1);
        // Choosing the negative button declines the download, so the item's status stays 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.mobilelib_dialog_negative).performClick();
        assertEquals(0, ((DownLoadInfo) list.getAdapter().getItem(1)).getStatus());
        downloadAndOpen(detail, 1);
        next(detail, TheHearingActivity.class);
    }
}
