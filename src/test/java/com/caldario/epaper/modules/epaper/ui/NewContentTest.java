/*
 * Robolectric tests of NewContentActivity2, the resource list of chapter 100102 in book 1001,
 * together with helpers other tests reuse. open takes the intent an activity started last and
 * builds the named screen from it, and openFolderChapter walks bookcase, catalogue and chapter to
 * reach the list. tapResource, resourceRecord and downloadAndOpen tap a row, poll the download
 * table for the resource's record, and tap again once it reaches status 3. Tests edit the stub
 * server's book before opening the screen, because the list is built from what the server sends.
 */
package com.caldario.epaper.modules.epaper.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caldario.epaper.AppTestCase;
import com.caldario.epaper.R;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.util.download.DownloadDao;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.epaper.util.EpaperNavigator;
import com.caldario.epaper.modules.epaper.util.ServicesDialog;
import com.caldario.epaper.modules.me.ui.BuyServiceActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class NewContentTest extends AppTestCase {

    /** Opens, visible, the screen the activity started last. */
    public static <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
        // The start may be posted, so the intent is polled with peek, which leaves it queued, and
        // then taken with getNextStartedActivity, which removes it.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The intent must name its component explicitly; the class check fails at once if another
        // screen was started.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /** Bookcase → book 1001 → its folder chapter "Unit 2 My family". */
    public static NewContentActivity2 openFolderChapter() throws Exception {
        CatalogNewActivity book = CatalogNewTest.openFromBookcase(2);
        CatalogNewTest.chapterRow(book, "Unit 2 My family").performClick();
        return open(book, NewContentActivity2.class);
    }

    /** Taps the row of the resource, once listed. */
    public static void tapResource(final NewContentActivity2 screen, final String name) throws Exception {
        final ListView list = (ListView) screen.findViewById(R.id.list_view);
        // The lambda cannot write a local, so the found index leaves through this array; it stays
        // -1 only if the poll never matches.
        final int[] position = {-1};
        waitFor(() -> {
            // Only rows the ListView has laid out are searched; contentEquals compares the
            // CharSequence without building a String.
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = (TextView) list.getChildAt(i).findViewById(R.id.resource_name);
                if (text != null && name.contentEquals(text.getText())) {
                    position[0] = i;
                    return true;
                }
            }
            return false;
        });
        // The index counts laid-out children, so it equals the adapter position only while the
        // list is scrolled to its top.
        shadowOf(list).performItemClick(position[0]);
    }

    public static DownLoadInfo resourceRecord(String versionId) {
        // Records of type 1 under book 1001 and chapter 100102, matched on version id; the result
        // is null until the first tap creates one.
        for (DownLoadInfo info : DownloadDao.queryTasksByChapterAndType("1001", "100102", 1)) {
            if (versionId.equals(info.getVersionId())) {
                return info;
            }
        }
        return null;
    }

    /** Downloads the resource of the folder chapter and opens it. */
    public static void downloadAndOpen(NewContentActivity2 screen, String name, final String versionId) throws Exception {
        tapResource(screen, name);
        // The first tap starts the download, and the second tap, made once the record reaches
        // status 3, opens the resource.
        waitFor(() -> resourceRecord(versionId) != null && resourceRecord(versionId).getStatus() == 3);
        tapResource(screen, name);
    }

    @Test
    public void folderChapterListsItsResourcesWhichDownloadAndOpen() throws Exception {
        signIn("13800000001", "123456");
        CatalogNewTest.setWifi(true);
        NewContentActivity2 screen = openFolderChapter();
        final ListView list = (ListView) screen.findViewById(R.id.list_view);
        // The stub server lists two resources for this chapter.
        waitFor(() -> list.getAdapter().getCount() == 2);

        downloadAndOpen(screen, "Unit 2 单词测试", "50201");
        TheHearingActivity hearing = open(screen, TheHearingActivity.class);
        assertEquals("Unit 2 单词测试", ((TextView) hearing.findViewById(R.id.the_hearing_title_center)).getText().toString());
    }

    @Test
    public void rowReusedForAnotherResourceShowsThatResourcesState() throws Exception {
        signIn("13800000001", "123456");
        CatalogNewTest.setWifi(true);
        // the reading module of the chapter holds 12 more resources, more than the screen shows
        for (JsonElement chapter : server.store.find("books", "packageId", "1001").getAsJsonArray("chapters")) {
            if ("100102".equals(chapter.getAsJsonObject().get("id").getAsString())) {
                JsonArray resources = chapter.getAsJsonObject().getAsJsonArray("modules").get(0)
                        .getAsJsonObject().getAsJsonArray("resources");
                // Twelve copies of the first resource get version ids 10211 to 10222 and names
                // ending in 1 to 12, so the list holds 2 + 12 = 14 rows.
                for (int i = 1; i <= 12; i++) {
                    JsonObject copy = resources.get(0).getAsJsonObject().deepCopy();
                    copy.addProperty("versionId", String.valueOf(10210 + i));
                    copy.addProperty("resourceName", "Unit 2 课文跟读 " + i);
                    resources.add(copy);
                }
            }
        }
        // a phone's screen, which the finger keeps in touch mode
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        NewContentActivity2 screen = openFolderChapter();
        final ListView list = (ListView) screen.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() == 14);

        View tapped;
        // While this block holds the store's monitor, the download stays at status 1 and the list
        // scrolls. The download can complete only after the block ends.
        synchronized (server.store) {
            // the server holds the package back while the user scrolls the row away
            tapResource(screen, "Unit 2 课文跟读");
            tapped = list.getChildAt(0);
            waitFor(() -> resourceRecord("10201").getStatus() == 1);
            // Scrolling by one row height plus 10 pixels pushes the tapped first row off screen,
            // so the list may reuse its view for another resource.
            list.scrollListBy(tapped.getHeight() + 10);
            waitFor(() -> list.getFirstVisiblePosition() > 0);
        }
        waitFor(() -> resourceRecord("10201").getStatus() == 3);
        // Idling the looper delivers the completion update before the reused row is checked.
        ShadowLooper.idleMainLooper();
        assertSame(list, tapped.getParent());
        int position = list.getPositionForView(tapped);
        // The reused view must show the resource at its new position. For example, at position 9
        // it shows "Unit 2 课文跟读 9", the copies following the original at position 0.
        assertEquals("Unit 2 课文跟读 " + position, ((TextView) tapped.findViewById(R.id.resource_name)).getText().toString());
        // The progress bar's state field, read by reflection, must be 0 and must not carry over
        // the finished download of 10201.
        assertEquals(0, (int) ReflectionHelpers.getField(tapped.findViewById(R.id.directory_item_min_pb), "state"));
    }

    @Test
    public void onMobileDataTheDownloadWaitsForTheUsersYes() throws Exception {
        signIn("13800000001", "123456");
        CatalogNewTest.setWifi(false);
        NewContentActivity2 screen = openFolderChapter();

        tapResource(screen, "Unit 2 课文跟读");
        // On mobile data the tap raises a dialog, and the record stays at status 0 until the
        // positive button is pressed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(0, resourceRecord("10201").getStatus());

        dialog.findViewById(R.id.mobilelib_dialog_positive).performClick();
        waitFor(() -> resourceRecord("10201").getStatus() == 3);
    }

    @Test
    public void resourceTheUserMayNotUseOpensTheServicesThatGiveIt() throws Exception {
        // 10002's trial of service 1 has ended and 10002 does not hold service 4
        signIn("13800000002", "abc123");
        CatalogNewTest.setWifi(true);

        // from the bookcase, under the book's service: that service, with the check's message
        server.store.table("bookcase").add(JsonParser.parseString(
                "{\"userId\":10002,\"packageId\":\"1001\",\"serviceId\":1,\"addTime\":1}"));
        // The desk row added above puts book 1001 under service 1 for user 10002, so the check
        // names that service and its expiry.
        NewContentActivity2 screen = openFolderChapter();
        downloadAndOpen(screen, "Unit 2 单词测试", "50201");
        // The purchase screen receives the blocking service's id and the check's message as
        // extras.
        Intent service = open(screen, BuyServiceActivity.class).getIntent();
        assertEquals(1, service.getIntExtra("INTENT_FLAG_ID", 0));
        assertEquals("你的“英语同步听说”服务已于2020-06-30到期，续费后即可使用", service.getStringExtra("INTENT_FLAG_TIP"));

        // a scanned book under no service, sold in two: the user picks one of them
        server.store.find("books", "packageId", "1004").add("services", JsonParser.parseString("[1, 4]"));
        // Book 1004 is now sold under services 1 and 4, in that order; a plain Activity is the
        // screen the catalogue is started from.
        Activity scan = Robolectric.buildActivity(Activity.class).setup().get();
        EpaperInfo book = new Gson().fromJson("{\"packageId\":\"1004\",\"productName\":\"英语自然拼读入门\","
                + "\"server\":{\"id\":1,\"name\":\"英语同步听说\"}}", EpaperInfo.class);
        // startEpaper receives the book and a one-item list of its server entry; open then checks
        // that it started CatalogNewActivity.
        EpaperNavigator.startEpaper(R.string.go_back, scan, book, 3, -1, Arrays.asList(book.getServer()));
        CatalogNewActivity catalogue = open(scan, CatalogNewActivity.class);
        CatalogNewTest.chapterRow(catalogue, "字母 A-E").performClick();
        screen = open(catalogue, NewContentActivity2.class);
        tapResource(screen, "字母 A-E 单词跟读");
        // The module record for book 1004, chapter 100401, module 10 and version 10401 is queried
        // twice per poll, with the null check first.
        waitFor(() -> DownloadDao.queryTaskByModule("1004", "100401", "10", "10401") != null
                && DownloadDao.queryTaskByModule("1004", "100401", "10", "10401").getStatus() == 3);
        tapResource(screen, "字母 A-E 单词跟读");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ServicesDialog);
        ListView services = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_services_dialog);
        // Both services are listed in the order given; item 1 is service 4, which the purchase
        // screen receives as its id.
        assertEquals(2, services.getAdapter().getCount());
        shadowOf(services).performItemClick(1);
        assertEquals(4, open(screen, BuyServiceActivity.class).getIntent().getIntExtra("INTENT_FLAG_ID", 0));
    }

    @Test
    public void chapterWhoseResourcesAreAllDeletedShowsTheEmptyFooter() throws Exception {
        signIn("13800000001", "123456");
        for (JsonElement chapter : server.store.find("books", "packageId", "1001").getAsJsonArray("chapters")) {
            if ("100102".equals(chapter.getAsJsonObject().get("id").getAsString())) {
                for (JsonElement module : chapter.getAsJsonObject().getAsJsonArray("modules")) {
                    for (JsonElement resource : module.getAsJsonObject().getAsJsonArray("resources")) {
                        // Every resource of every module in chapter 100102 is marked deleted, so
                        // nothing is left to list.
                        resource.getAsJsonObject().addProperty("isDeleted", "1");
                    }
                }
            }
        }
        final NewContentActivity2 screen = openFolderChapter();
        final ListView list = (ListView) screen.findViewById(R.id.list_view);
        waitFor(() -> list.getFooterViewsCount() == 1);
        // When the list has a footer, its adapter count includes the footer, so a count of 1 means
        // the footer alone.
        assertEquals(1, list.getAdapter().getCount());
        // the user taps the footer
        View footer = list.getChildAt(0);
        // The footer is tapped with real touch events at its centre, a down and then an up 50 ms
        // later, so the list's own touch handling runs.
        long now = SystemClock.uptimeMillis();
        float x = footer.getWidth() / 2f;
        float y = footer.getTop() + footer.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // One second of looper time lets any delayed click run before the check that the screen
        // stays open.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(screen.isFinishing());
    }
}
