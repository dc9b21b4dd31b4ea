/*
 * Tests the life of chapter downloads through the app's own screens. A catalogue tap queues a
 * chapter, DownloadDao rows record its status, and the settings screen leads to the offline-books
 * and downloading lists. The tests cover deleting a finished chapter, pausing and resuming one,
 * and taking up unfinished rows again after the task manager is released. onWifi, openCatalogue
 * and tapChapter are public and shared with other tests. openCatalogue reads the user's bookcase,
 * so a user must be signed in before it is called.
 */
package com.caldario.epaper.util.download;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.caldario.epaper.AppTestCase;
import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.epaper.bean.UserEpage;
import com.caldario.epaper.modules.epaper.data.EpaperApi;
import com.caldario.epaper.modules.epaper.ui.CatalogNewActivity;
import com.caldario.epaper.modules.me.ui.LoadingFileActivity;
import com.caldario.epaper.modules.me.ui.OfflineBookActivity;
import com.caldario.epaper.modules.me.ui.OfflineCatalogActivity;
import com.caldario.epaper.modules.me.ui.SettingActivity;
import com.caldario.epaper.util.FileImageUtils;
import com.caldario.epaper.util.FilePaths;
import com.caldario.mobilelib.callback.RequestCallback;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AppTestCase {

    @Test
    public void downloadedChapterIsOfflineUntilDeleted() throws Exception {
        onWifi();
        signIn("13800000002", "abc123");
        tapChapter(openCatalogue("1003"), "第十一章 三角形");
        // The chapter counts as downloaded at status 3, and the delete later brings it back to 0.
        waitFor(() -> status("1003", "100301") == 3);

        OfflineBookActivity books = openFromSettings(R.id.setting_offline_books, OfflineBookActivity.class);
        ListView bookList = (ListView) books.findViewById(R.id.offline_book_lv);
        assertEquals(1, bookList.getCount());
        View row = bookList.getAdapter().getView(0, null, bookList);
        assertEquals("八年级数学上册 同步练习", text(row, R.id.item_offline_title_tv));
        assertEquals("1期资源", text(row, R.id.item_offline_stage_tv));
        long length = DownloadDao.queryTask("1003", "100301").getLength();
        // The size column must show the stored task length in the format
        // FileImageUtils.formatFileSize gives.
        assertEquals(FileImageUtils.formatFileSize(length), text(row, R.id.item_offline_size_tv));

        bookList.performItemClick(row, 0, 0);
        OfflineCatalogActivity chapters = next(books, OfflineCatalogActivity.class);
        ListView chapterList = (ListView) chapters.findViewById(R.id.offline_catalog_lv);
        // The chapter list fills after the screen is built, so the test waits for its single row.
        waitFor(() -> chapterList.getChildCount() == 1);
        assertEquals("第十一章 三角形", text(chapterList.getChildAt(0), R.id.offline_file_item_title_tv));
        // Tapping the row's delete text shows the empty view at once; the status reset and the
        // folder removal are awaited afterwards.
        findText(chapterList.getChildAt(0), chapters.getString(R.string.mobilelib_delete)).performClick();

        assertEquals(View.VISIBLE, chapters.findViewById(R.id.empty_view).getVisibility());
        waitFor(() -> status("1003", "100301") == 0);
        assertFalse(new File(FilePaths.getCatalogueDir("1003", "100301")).exists());
        // The task manager must also drop the completed task, and a freshly opened offline-books
        // screen lists no book.
        assertNull(DownloadTaskManager.getInstance().getCompletedTask("1003", "100301"));
        assertEquals(0, ((ListView) openFromSettings(R.id.setting_offline_books, OfflineBookActivity.class)
                .findViewById(R.id.offline_book_lv)).getCount());
    }

    @Test
    public void downloadPausedInTheDownloadingListResumesToTheEnd() throws Exception {
        onWifi();
        signIn("13800000002", "abc123");
        View chapter = chapterRow(openCatalogue("1003"), "第十一章 三角形");
        LoadingFileActivity downloading;
        ListView list;
        // While this block holds the stub store's lock the package is held back, so the download
        // stays at status 1 long enough to be paused.
        synchronized (server.store) {
            // the server holds the package back, so the download is under way when paused
            chapter.performClick();
            waitFor(() -> status("1003", "100301") == 1);
            downloading = openFromSettings(R.id.setting_downloading, LoadingFileActivity.class);
            list = (ListView) downloading.findViewById(R.id.downloading_lv);
            assertEquals(1, list.getCount());
            assertEquals("第十一章 三角形", ((DownLoadInfo) list.getItemAtPosition(0)).getChapterName());
            // The first tap on the downloading row pauses it, which is checked as status 4.
            list.performItemClick(list.getChildAt(0), 0, 0);
            waitFor(() -> status("1003", "100301") == 4);
        }
        // the held-back answer reaches the paused download, which then ends
        Thread.sleep(500);
        assertEquals(4, ((DownLoadInfo) list.getItemAtPosition(0)).getStatus());
        assertNull(DownloadTaskManager.getInstance().getCompletedTask("1003", "100301"));

        // A second tap resumes the download. The finished chapter then leaves the list with status
        // 3 and a completed task.
        list.performItemClick(list.getChildAt(0), 0, 0);
        final ListView shown = list;
        waitFor(() -> shown.getCount() == 0);
        assertEquals(View.VISIBLE, downloading.findViewById(R.id.empty_view).getVisibility());
        assertEquals(3, status("1003", "100301"));
        assertNotNull(DownloadTaskManager.getInstance().getCompletedTask("1003", "100301"));
    }

    @Test
    public void unfinishedDownloadsAreTakenUpAgainAtStart() throws Exception {
        onWifi();
        signIn("13800000001", "123456");
        openCatalogue("1002");
        // Opening the catalogue of book 1002 alone creates three chapter rows, and all must exist
        // before they are edited.
        waitFor(() -> DownloadDao.queryTasksByBookAndType("1002", 0).size() == 3);
        // The manager is released before the rows are edited, so the next screen finds them as
        // stored here.
        DownloadTaskManager.getInstance().release();
        // as the last run left them: one failed, one paused (its chapter since withdrawn from the
        // server), one being unpacked from a damaged file
        DownLoadInfo failed = DownloadDao.queryTask("1002", "100201");
        failed.setStatus(5);
        DownloadDao.saveTask(failed);
        DownLoadInfo paused = DownloadDao.queryTask("1002", "100202");
        paused.setStatus(4);
        DownloadDao.saveTask(paused);
        for (JsonElement chapter : server.store.find("books", "packageId", "1002").getAsJsonArray("chapters")) {
            if ("100202".equals(chapter.getAsJsonObject().get("id").getAsString())) {
                // Setting publish to 0 on the stub server's chapter entry is how that chapter is
                // withdrawn.
                chapter.getAsJsonObject().addProperty("publish", 0);
            }
        }
        DownLoadInfo unpacking = DownloadDao.queryTask("1002", "100203");
        unpacking.setStatus(22);
        unpacking.setSavePath(DownloadTaskManager.cachePath + "/1002_100203.res");
        // The cache folder may not exist yet, so it is created before the fake file is written.
        new File(DownloadTaskManager.cachePath).mkdirs();
        try (FileOutputStream out = new FileOutputStream(unpacking.getSavePath())) {
            // Plain text in place of an archive makes unpacking this chapter fail.
            out.write("not a zip".getBytes("UTF-8"));
        }
        DownloadDao.saveTask(unpacking);
        // The catalogue folder is created so the test can check it is removed after the failed
        // unpack.
        new File(FilePaths.getCatalogueDir("1002", "100203")).mkdirs();

        LoadingFileActivity downloading = openFromSettings(R.id.setting_downloading, LoadingFileActivity.class);
        // Once the downloading screen opens, the failed chapter must finish, and the withdrawn and
        // damaged chapters must end at status 5.
        waitFor(() -> status("1002", "100201") == 3 && status("1002", "100202") == 5
                && status("1002", "100203") == 5);
        assertNotNull(DownloadTaskManager.getInstance().getCompletedTask("1002", "100201"));
        // The finished chapter is found as a completed task, and findTask no longer returns it.
        assertNull(DownloadTaskManager.getInstance().findTask(failed));
        assertFalse(new File(FilePaths.getCatalogueDir("1002", "100203")).exists());
        ListView list = (ListView) downloading.findViewById(R.id.downloading_lv);
        // The two chapters that ended at status 5 stay listed.
        waitFor(() -> list.getCount() == 2);
        assertEquals(5, ((DownLoadInfo) list.getItemAtPosition(0)).getStatus());
        assertEquals(5, ((DownLoadInfo) list.getItemAtPosition(1)).getStatus());
    }

    private static int status(String bookId, String chapterId) {
        DownLoadInfo row = DownloadDao.queryTask(bookId, chapterId);
        // A missing row gives -1, so a wait for any status the tests use keeps going until the row
        // exists.
        return row == null ? -1 : row.getStatus();
    }

    /** The device is on Wi-Fi, where the app starts downloads without asking. */
    public static void onWifi() {
        ConnectivityManager manager = (ConnectivityManager) EApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's shadow replaces the active network info, which the app reads through the
        // same ConnectivityManager.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The catalogue of a book on the user's desk, opened as the desk opens it. */
    public static CatalogNewActivity openCatalogue(String packageId) throws Exception {
        final EpaperInfo[] book = new EpaperInfo[1];
        // If the package is not among the products returned, book stays null and the wait below
        // never ends.
        EpaperApi.getInstance().getUserBookcase(EApplication.brandId, 1, 12, new RequestCallback() {
            @Override
            public void success(Object data) {
                for (EpaperInfo info : ((UserEpage) data).getProduct()) {
                    if (packageId.equals(info.getPackageId())) {
                        book[0] = info;
                    }
                }
            }
        });
        waitFor(() -> book[0] != null);
        // The found book goes in INTENT_FLAG_OBJ, and action 5 is passed as it stands.
        Intent intent = new Intent(EApplication.getInstance(), CatalogNewActivity.class)
                .putExtra("INTENT_FLAG_OBJ", book[0]).putExtra("INTENT_FLAG_ACTION", 5);
        return Robolectric.buildActivity(CatalogNewActivity.class, intent).setup().visible().get();
    }

    public static void tapChapter(CatalogNewActivity screen, String name) throws Exception {
        chapterRow(screen, name).performClick();
    }

    /** The catalogue's row of the chapter, once the catalogue shows. */
    private static View chapterRow(CatalogNewActivity screen, String name) throws Exception {
        final View[] row = new View[1];
        // The search starts at the decor view and repeats until a text view showing the chapter
        // name appears.
        waitFor(() -> (row[0] = findText(screen.getWindow().getDecorView(), name)) != null);
        View view = row[0];
        // The click is handled by an ancestor, so the walk climbs from the text view to the first
        // view with a listener. If no ancestor has one, the walk ends in an exception rather than
        // a result.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static <T extends android.app.Activity> T openFromSettings(int item, Class<T> type) {
        // A fresh settings screen is built each time. The item's click must start the expected
        // class, which is then built from that same intent.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(item).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View findText(View view, String text) {
        // Depth-first search in child order that returns the first view whose text matches
        // exactly, or null.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
