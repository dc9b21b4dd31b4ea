/*
 * Drives the library screen, where a signed-in student picks books for the desk, against the
 * seeded server. It covers the grade and service filters, paging by pull, pulls without a network,
 * a refused add, and the screens the library opens. Each test opens the screen with openLibrary,
 * which waits for the first rows. It then acts through the views or the refresh callbacks and
 * waits on the adapter's contents, since answers come over sockets. pull feeds real touch events
 * to the refresh view, while setOffline clears the active network.
 */
package com.caldario.epaper.modules.epaper.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caldario.epaper.AppTestCase;
import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.me.ui.mall.MallActivity;
import com.caldario.epaper.util.UserPrefStore;
import com.caldario.epaper.widget.PullToRefreshView;
import com.caldario.libs.utils.CWSys;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class AddBookTest extends AppTestCase {

    private AddBookActivity library;
    private ListView books;

    @Before
    public void signInAsStudent() throws Exception {
        // Every test runs signed in as this account.
        signIn("13800000001", "123456");
    }

    /** Opens the library as the desk's add button does, and waits for its first page. */
    private void openLibrary(Intent intent) throws Exception {
        library = Robolectric.buildActivity(AddBookActivity.class, intent).setup().get();
        books = (ListView) library.findViewById(R.id.add_book_lv);
        // Rows exist only once the first page has been answered and the adapter has bound them.
        waitFor(() -> books.getChildCount() > 0);
    }

    private Intent libraryIntent() {
        return new Intent(EApplication.getInstance(), AddBookActivity.class);
    }

    private List<String> shownBooks() {
        List<String> names = new ArrayList<>();
        // Reads the adapter, not the child views, so books scrolled off screen count too.
        for (int i = 0; i < books.getAdapter().getCount(); i++) {
            names.add(((EpaperInfo) books.getAdapter().getItem(i)).getProductName());
        }
        return names;
    }

    private static void pick(int listId, int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(listId);
        // getChildAt indexes only the rows on screen, so the chosen position must be visible. The
        // position also serves as the row id.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void libraryIsFilteredByGradeAndService() throws Exception {
        openLibrary(libraryIntent());
        assertEquals("全部年级", ((TextView) library.findViewById(R.id.tv_grade)).getText().toString());
        // The seeded library: four books across every grade.
        assertEquals(Arrays.asList("七年级英语上册 同步听说", "中考英语听说模考", "八年级数学上册 同步练习",
                "英语自然拼读入门"), shownBooks());

        library.findViewById(R.id.ll_grade_choose).performClick();
        pick(R.id.lv_choose_grade, 2);
        // The grade at position 2 leaves only the one book of that grade, and the dialog closes on
        // the choice.
        waitFor(() -> shownBooks().equals(Arrays.asList("八年级数学上册 同步练习")));
        assertEquals("八年级", ((TextView) library.findViewById(R.id.tv_grade)).getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // back to every grade, then one service ("全部服务" heads the list)
        library.findViewById(R.id.ll_grade_choose).performClick();
        pick(R.id.lv_choose_grade, 0);
        waitFor(() -> shownBooks().size() == 4);
        library.findViewById(R.id.ll_service_choose).performClick();
        // The test waits for the service dialog to become the latest dialog before picking from
        // it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChooseServiceDialog);
        pick(R.id.lv_choose_service, 1);
        waitFor(() -> shownBooks().equals(Arrays.asList("七年级英语上册 同步听说", "英语自然拼读入门")));
        assertEquals("英语同步听说", ((TextView) library.findViewById(R.id.tv_service_name)).getText().toString());
    }

    @Test
    public void pullingUpLoadsTheNextPageAndPullingDownTheFirst() throws Exception {
        Desk.addBooks(server, "练习", 31, 0);
        openLibrary(libraryIntent());
        PullToRefreshView refresh = (PullToRefreshView) library.findViewById(R.id.add_book_refresh_view);
        // The 4 seeded books plus 31 added make 35; the first page holds 30.
        assertEquals(30, books.getAdapter().getCount());

        library.onFooterRefresh(refresh);
        // The footer refresh fetches the next page, holding the remaining 5: 30 + 5 = 35.
        waitFor(() -> books.getAdapter().getCount() == 35);
        library.onHeaderRefresh(refresh);
        // The header refresh replaces the list with page one again: back to 30, with the first
        // seeded book on top.
        waitFor(() -> books.getAdapter().getCount() == 30);
        assertEquals("七年级英语上册 同步听说", ((EpaperInfo) books.getAdapter().getItem(0)).getProductName());
    }

    /** The user pulls the content down (or up) past the header (footer) and lets go. */
    static void pull(PullToRefreshView view, boolean down) {
        // All events carry the same time. The finger starts 10 px inside the top (down) or the
        // bottom (up), and 20 moves of 40 px carry it 800 px, far enough to pass the header or
        // footer.
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = down ? 10 : view.getHeight() - 10;
        float step = down ? 40 : -40;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < 20; i++) {
            y += step;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The device has no network. */
    static void setOffline() {
        ConnectivityManager manager = (ConnectivityManager) EApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    @Test
    public void pullsWhileOfflineEndAndThePageAfterIsStillTheNext() throws Exception {
        Desk.addBooks(server, "练习", 31, 0);
        openLibrary(libraryIntent());
        PullToRefreshView refresh = (PullToRefreshView) library.findViewById(R.id.add_book_refresh_view);
        setOffline();
        pull(refresh, true);
        // Offline, the header pull ends at once: its spinner is already gone when the call
        // returns, without any waiting.
        assertEquals(View.GONE, refresh.findViewById(R.id.pull_to_refresh_header_progress).getVisibility());
        // Row 29 is the last of the 30 loaded, so the list is at its end and the up-pull reaches
        // the footer.
        books.setSelection(29);
        waitFor(() -> books.getLastVisiblePosition() == 29);
        pull(refresh, false);
        assertEquals(View.GONE, refresh.findViewById(R.id.pull_to_refresh_footer_progress).getVisibility());

        // After setWifi(true), the same pull loads the remaining 5 books. The failed offline pulls
        // therefore did not move the page on.
        CatalogNewTest.setWifi(true);
        pull(refresh, false);
        waitFor(() -> books.getAdapter().getCount() == 35);
    }

    @Test
    public void addRefusedByTheServerLeavesTheBookOff() throws Exception {
        openLibrary(libraryIntent());
        EpaperInfo book = (EpaperInfo) books.getItemAtPosition(2);
        // the book left its service after the list was loaded
        server.store.find("books", "packageId", book.getPackageId()).getAsJsonArray("services").remove(0);

        books.getChildAt(2).findViewById(R.id.ll_add_book_to_bookcase).performClick();
        waitFor(() -> "添加失败，请稍后重试".equals(lastToast()));
        // The refused book stays marked as off the desk, and user 10001's desk on the server keeps
        // its two books. The result stays canceled, so the caller has nothing to reload.
        assertEquals(0, book.isBookCase);
        assertEquals(Arrays.asList("1001", "1002"), Desk.onServer(server, 10001));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(library).getResultCode());
    }

    @Test
    public void libraryOpensCatalogueSearchAndMall() throws Exception {
        openLibrary(libraryIntent());
        // The first-login flag, read with a default of true, must have been stored as false by
        // opening the library.
        assertFalse(CWSys.getSharedBoolean("SHARE_KEY_IS_FIRST_LOGIN"
                + UserPrefStore.getInstance().getUserKeySuffix(true), true));

        books.performItemClick(books.getChildAt(2), 2, 2);
        Intent catalogue = shadowOf(library).getNextStartedActivity();
        assertEquals(CatalogNewActivity.class.getName(), catalogue.getComponent().getClassName());
        // Row 2 opens its catalogue with action 1 and service id 3 in these extras.
        assertEquals(1, catalogue.getIntExtra("INTENT_FLAG_ACTION", 0));
        assertEquals(3, catalogue.getIntExtra("INTENT_FLAG_SERVICE_ID", 0));

        library.findViewById(R.id.ll_search).performClick();
        // Peeked before next() consumes the record, so the request can still be answered below.
        Intent search = shadowOf(library).peekNextStartedActivityForResult().intent;
        next(library, SearchBookActivity.class);
        // a book added from the search tells the desk too
        shadowOf(library).receiveResult(search, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(library).getResultCode());

        // With jumpToService set, the library starts the mall right away.
        Intent mall = new Intent(libraryIntent()).putExtra("jumpToService", true);
        AddBookActivity fromService = Robolectric.buildActivity(AddBookActivity.class, mall).setup().get();
        assertEquals(MallActivity.class.getName(),
                shadowOf(fromService).getNextStartedActivity().getComponent().getClassName());
    }
}
