/*
 * Robolectric tests of the book catalogue screen reached from the bookcase tab, with static
 * helpers that other screen tests reuse. openFromBookcase drives MainActivity to a desk slot.
 * chapterRow and findRow search the live view tree for a chapter's row, and setWifi replaces the
 * active network. chapterRecord and downloadChapter poll the download table until a chapter's
 * record reaches status 3. Each test signs in and sets Wi-Fi before opening the book, so the
 * catalogue loads on that network, and the stub server's store supplies the data every step reads.
 */
package com.caldario.epaper.modules.epaper.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.caldario.epaper.AppTestCase;
import com.caldario.epaper.R;
import com.caldario.epaper.modules.scan.ui.EpaperQRDetailActivity;
import com.caldario.epaper.ui.MainActivity;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.util.download.DownloadDao;
import com.caldario.mobilelib.utils.ActionUrlResolver;
import com.caldario.mobilelib.widget.ConfirmDialog;
import com.lecloud.sdk.player.VideoPlayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CatalogNewTest extends AppTestCase {

    /** Opens the bookcase tab and taps the book in the given slot (1 = newest). */
    public static CatalogNewActivity openFromBookcase(int slot) throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.main_tab_bookdesk).performClick();
        // Any slot other than 1 taps the second handle, so only slots 1 and 2 can be reached.
        final int id = slot == 1 ? R.id.book_desk_img_handle1 : R.id.book_desk_img_handle2;
        // The desk fills in after the tab opens, so the handle is polled until it exists and is
        // shown; a click before that would hit null.
        waitFor(() -> main.findViewById(id) != null && main.findViewById(id).isShown());
        main.findViewById(id).performClick();
        return next(main, CatalogNewActivity.class);
    }

    /** The catalogue row of the chapter, once the catalogue is shown. */
    public static View chapterRow(final Activity screen, final String name) throws Exception {
        // A lambda cannot assign a local, so the match leaves through this one-element array,
        // which keeps the last search's result.
        final View[] row = new View[1];
        waitFor(() -> (row[0] = findRow(screen.getWindow().getDecorView(), name)) != null);
        return row[0];
    }

    private static View findRow(View view, String name) {
        // A depth-first walk: the first name view in tree order whose text equals the chapter name
        // wins, and its row is two parents up. The cast assumes the view with that id is a
        // TextView.
        if (view.getId() == R.id.tv_layers_name && name.equals(((TextView) view).getText().toString())) {
            return (View) view.getParent().getParent();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findRow(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Connects the device to Wi-Fi, or to mobile data only. */
    public static void setWifi(boolean wifi) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both choices report a connected network; only the type differs, TYPE_WIFI or
        // TYPE_MOBILE.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    public static DownLoadInfo chapterRecord(String bookId, String chapterId) {
        // Scans the book's records of type 0 and returns the first one with the chapter id, or
        // null when the chapter has none yet.
        for (DownLoadInfo info : DownloadDao.queryTasksByBookAndType(bookId, 0)) {
            if (chapterId.equals(info.getChapterId())) {
                return info;
            }
        }
        return null;
    }

    /** Taps the chapter and waits for its package to be downloaded and unpacked. */
    public static void downloadChapter(Activity screen, String name, final String bookId, final String chapterId)
            throws Exception {
        chapterRow(screen, name).performClick();
        // The null check must come first, because the record appears only once the tap has been
        // handled.
        waitFor(() -> chapterRecord(bookId, chapterId) != null && chapterRecord(bookId, chapterId).getStatus() == 3);
    }

    @Test
    public void bookcaseBookShowsCatalogueDownloadsAndOpensChapter() throws Exception {
        signIn("13800000001", "123456");
        setWifi(true);
        CatalogNewActivity screen = openFromBookcase(2);

        // The second desk slot holds book 1001, whose catalogue counts 2 of 3 chapters as updated.
        assertEquals("七年级英语上册 同步听说", ((TextView) screen.findViewById(R.id.book_title)).getText().toString());
        chapterRow(screen, "Unit 1 Hello!");
        assertTrue(texts(screen.getWindow().getDecorView()).contains("已更新2/共3"));

        // a chapter not published yet
        chapterRow(screen, "Unit 3 Let's play").performClick();
        // The toast arrives after the tap is handled, so it is polled rather than read at once.
        waitFor(() -> screen.getString(R.string.package_no_publish).equals(lastToast()));

        // a full device: the user is told, and nothing downloads
        ShadowStatFs.registerStats("/", 1 << 20, 0, 0);
        // The root path now reports 1 << 20 blocks with 0 free and 0 available, so the tap below
        // meets a full device.
        chapterRow(screen, "Unit 1 Hello!").performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        // With the dialog up, the chapter's record stays at status 0.
        assertEquals(0, chapterRecord("1001", "100101").getStatus());
        ShadowDialog.getLatestDialog().dismiss();
        // Half the blocks, 1 << 19 of 1 << 20, become free and available again, so the next
        // download can proceed.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);

        downloadChapter(screen, "Unit 1 Hello!", "1001", "100101");
        // Both the main JSON and the catalogue JSON of the unpacked package must be on disk.
        assertTrue(new File(FilePaths.getMainJsonPath("1001", "100101")).exists());
        assertTrue(new File(FilePaths.getCatalogueJsonPath("1001", "100101")).exists());

        chapterRow(screen, "Unit 1 Hello!").performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        EpaperQRDetailActivity chapter = next(screen, EpaperQRDetailActivity.class);
        // The chapter screen receives the chapter's download record as a serializable extra.
        assertEquals("100101", ((DownLoadInfo) chapter.getIntent().getSerializableExtra("INTENT_FLAG_OBJ")).getChapterId());
    }

    @Test
    public void examBookLocksChaptersTheTeacherHasNotAssigned() throws Exception {
        signIn("13800000001", "123456");
        setWifi(true);
        final CatalogNewActivity screen = openFromBookcase(1);
        // Slot 1 holds the exam book, which shows the kao_shi view.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.kao_shi).getVisibility());

        // first visit, nothing cached: the assigned chapters come from the server
        final View assigned = chapterRow(screen, "模拟试卷一");
        // The lock hides only after the server's list of assigned chapters arrives, hence the
        // poll.
        waitFor(() -> assigned.findViewById(R.id.iv_layers_lock).getVisibility() == View.GONE);
        View locked = chapterRow(screen, "模拟试卷二");
        assertEquals(View.VISIBLE, locked.findViewById(R.id.iv_layers_lock).getVisibility());

        locked.performClick();
        // The toast is read without waiting, so a locked tap must raise it while the click is
        // handled.
        assertEquals("别着急，老师布置后才能学习哦~~", lastToast());
        assertEquals(0, chapterRecord("1002", "100202").getStatus());
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }

    @Test
    public void introVideoPlaysDownloadedOrFromTheVideoService() throws Exception {
        signIn("13800000001", "123456");
        setWifi(true);
        CatalogNewActivity screen = openFromBookcase(2);
        waitFor(() -> screen.findViewById(R.id.start_iocn).isShown());

        // on the device: played from the video folder
        File downloaded = new File(FilePaths.getVideoRootDir(), "vu1001.mp4");
        // Files.copy throws if the target already exists, so the video folder must not hold
        // vu1001.mp4 at this point.
        Files.copy(getClass().getResourceAsStream("/vu1001.mp4"), downloaded.toPath());
        VideoPlayActivity player = play(screen);
        assertTrue(texts(player.getWindow().getDecorView()).contains("七年级英语上册 同步听说"));
        // The player's VideoView sits in a field named videoView and is read by reflection; its
        // path must be the copied file.
        assertEquals(downloaded.getPath(), shadowOf((VideoView) ReflectionHelpers.getField(player, "videoView")).getVideoPath());

        // online, not downloaded: from the video service
        downloaded.delete();
        // With the file deleted, the same tap must stream the video from the service host.
        ShadowVideoView online = shadowOf((VideoView) ReflectionHelpers.getField(play(screen), "videoView"));
        waitFor(() -> (ActionUrlResolver.HOST + "/res/video/vu1001.mp4").equals(online.getVideoURIString()));

        // a video the service does not have
        server.store.find("books", "packageId", "1001").getAsJsonObject("video").addProperty("video_unique", "vu9999");
        // Changing the stored book's video id makes the next catalogue response name a video the
        // service does not have.
        CatalogNewActivity again = openFromBookcase(2);
        // the cached catalogue shows first, then the server's
        waitForRequests();
        // waitForRequests first lets the server's catalogue replace the cached one, so the tap
        // plays vu9999 and not the cached vu1001.
        waitFor(() -> again.findViewById(R.id.start_iocn).isShown());
        VideoPlayActivity unknown = play(again);
        waitFor(() -> texts(unknown.getWindow().getDecorView()).contains("视频不存在"));
    }

    private static VideoPlayActivity play(Activity screen) {
        screen.findViewById(R.id.start_iocn).performClick();
        // getNextStartedActivity removes the intent it returns, so each play needs a fresh tap.
        // Resolving through the package manager checks the target whether the intent is explicit
        // or implicit.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), screen.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
    }

    private static String texts(View view) {
        // Every TextView's text is appended in tree order, each followed by a newline, so a
        // searched string without a newline can only match inside one view's text.
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
