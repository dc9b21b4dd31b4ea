/*
 * Drives the desk tab of the main screen for a signed-in student. It covers paging the desk, the
 * kept copy of its first page, opening a book, adding from the library, edit-mode deletion, the
 * empty desk and book management. openDesk builds the main screen, switches to the desk tab, and
 * waits until books or the empty tips show and every request has been answered. The controller is
 * kept so that @After can destroy the screen. Desk reads the tiles shown and the server's desk
 * rows, and server.store lets a test change the server's data between steps.
 */
package com.caldario.epaper.modules.epaper.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldario.epaper.AppTestCase;
import com.caldario.epaper.R;
import com.caldario.epaper.bean.AddEvent;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.ui.MainActivity;
import com.caldario.epaper.util.UserPrefStore;
import com.caldario.libs.utils.CWSys;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookcaseTest extends AppTestCase {

    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    private BookcaseFragment deskTab;

    @Before
    public void signInAsStudent() throws Exception {
        signIn("13800000001", "123456");
    }

    @After
    public void closeMain() {
        // the tab stays registered on the app-wide event bus until its screen is destroyed
        if (mainController != null) {
            mainController.pause().stop().destroy();
        }
    }

    /** Opens the app's main screen and its "书桌" tab, and waits for the desk to show. */
    private void openDesk() throws Exception {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        main.findViewById(R.id.main_tab_bookdesk).performClick();
        deskTab = (BookcaseFragment) main.getCurrentFragment();
        // Either outcome ends the wait: an empty desk shows the tips instead of tiles.
        waitFor(() -> !Desk.shown(deskTab.getView()).isEmpty()
                || deskTab.getView().findViewById(R.id.handle_no_book_tips).getVisibility() == View.VISIBLE);
        // the start has loaded the user's class too, whose grade the library shows first
        waitForRequests();
    }

    private int deskRows() {
        // Counts rows, not books. At three tiles a row, 12 books make 4 rows.
        return ((RecyclerView) deskTab.getView().findViewById(R.id.swipe_target)).getAdapter().getItemCount();
    }

    private static void clickDialogButton(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must be showing a view with this id.
        dialog.findViewById(id).performClick();
    }

    @Test
    public void deskListsTheUsersBooksPageByPage() throws Exception {
        // Adds 13 books next to the desk's 2 seeded ones, 15 in all.
        Desk.addBooks(server, "书", 13, 10001);
        openDesk();

        // page 1: the 12 newest books, no add tile while more are on the server
        List<String> shown = Desk.shown(deskTab.getView());
        // The two seeded books come first, then the added ones from 书13 down.
        assertEquals(Arrays.asList("中考英语听说模考", "七年级英语上册 同步听说", "书13"), shown.subList(0, 3));
        assertFalse(shown.contains("+"));
        assertEquals(4, deskRows());

        // pull up: the other 3 books and the add tile
        deskTab.onLoadMore();
        // The 3 remaining books plus the add tile make 16 tiles, which at three a row fill 6 rows.
        waitFor(() -> deskRows() == 6);
        RecyclerView rows = (RecyclerView) deskTab.getView().findViewById(R.id.swipe_target);
        // Scrolling to the last row makes the recycler bind it, so its tiles can be read.
        rows.scrollToPosition(5);
        waitFor(() -> Desk.shown(deskTab.getView()).contains("+"));
        List<String> end = Desk.shown(deskTab.getView());
        assertEquals(Arrays.asList("书2", "书1", "+"), end.subList(end.size() - 3, end.size()));

        // pull down: page 1 again
        deskTab.onRefresh();
        // The pull-down refresh drops the later pages: back to 12 books in 4 rows.
        waitFor(() -> deskRows() == 4);
    }

    @Test
    public void firstPageIsKeptWithoutTheAddTile() throws Exception {
        openDesk();
        assertEquals(Arrays.asList("中考英语听说模考", "七年级英语上册 同步听说", "+"), Desk.shown(deskTab.getView()));

        // The kept desk is stored per user, under a key ending in the user's suffix.
        String key = "SHARE_KEY_BOOKCASE" + UserPrefStore.getInstance().getUserKeySuffix(true);
        waitFor(() -> CWSys.getSharedSerializable(key) != null);
        List<EpaperInfo> cached = (List<EpaperInfo>) CWSys.getSharedSerializable(key);
        // Only the two books are kept; the add tile is left out of what is saved.
        assertEquals(2, cached.size());
        for (EpaperInfo info : cached) {
            assertFalse(info.isAddEntrance());
        }
    }

    @Test
    public void pullUpWhileTheKeptDeskShowsLoadsTheFirstPageInItsPlace() throws Exception {
        openDesk();
        String key = "SHARE_KEY_BOOKCASE" + UserPrefStore.getInstance().getUserKeySuffix(true);
        waitFor(() -> CWSys.getSharedSerializable(key) != null);
        // Destroying the screen takes the tab off the event bus. The next openDesk then builds a
        // fresh screen, which starts from the kept desk.
        mainController.pause().stop().destroy();

        // a desk book the library no longer has: the next first page fails, the kept desk shows
        JsonObject gone = JsonParser.parseString(
                "{\"userId\":10001,\"packageId\":\"9999\",\"serviceId\":1,\"addTime\":1}").getAsJsonObject();
        server.store.table("bookcase").add(gone);
        openDesk();
        assertEquals(Arrays.asList("中考英语听说模考", "七年级英语上册 同步听说"), Desk.shown(deskTab.getView()));

        // With the bad row gone, onLoadMore while the kept desk shows loads the first page in its
        // place, and the add tile comes back.
        server.store.table("bookcase").remove(gone);
        deskTab.onLoadMore();
        waitFor(() -> Desk.shown(deskTab.getView()).equals(Arrays.asList("中考英语听说模考", "七年级英语上册 同步听说", "+")));
    }

    @Test
    public void tappingACoverOpensItsCatalogue() throws Exception {
        openDesk();
        assertEquals(Arrays.asList("中考英语听说模考", "七年级英语上册 同步听说", "+"), Desk.shown(deskTab.getView()));

        Desk.slot(deskTab.getView(), "中考英语听说模考").performClick();

        Intent catalogue = shadowOf(main).getNextStartedActivity();
        assertEquals(CatalogNewActivity.class.getName(), catalogue.getComponent().getClassName());
        // A desk cover opens the catalogue with action 5, where the library uses 1. It also passes
        // the book's service id 2 and product 2002.
        assertEquals(5, catalogue.getIntExtra("INTENT_FLAG_ACTION", 0));
        assertEquals(2, catalogue.getIntExtra("INTENT_FLAG_SERVICE_ID", 0));
        assertEquals("2002", ((EpaperInfo) catalogue.getSerializableExtra("INTENT_FLAG_OBJ")).getProductId());
    }

    @Test
    public void addTileOpensTheLibraryAndTheAddedBookShowsOnTheDesk() throws Exception {
        openDesk();
        Desk.slot(deskTab.getView(), "+").performClick();

        // Peeked so that the request intent survives next(), which consumes the record, and can be
        // answered later.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        AddBookActivity library = next(main, AddBookActivity.class);
        final ListView books = (ListView) library.findViewById(R.id.add_book_lv);
        waitFor(() -> books.getChildCount() > 0);
        EpaperInfo book = (EpaperInfo) books.getItemAtPosition(0);
        assertEquals(0, book.isBookCase);
        books.getChildAt(0).findViewById(R.id.ll_add_book_to_bookcase).performClick();
        // The toast confirms the add. The server's desk now holds the book, and the library's
        // result is OK.
        waitFor(() -> "1本书已添加到书桌".equals(lastToast()));
        assertTrue(Desk.onServer(server, 10001).contains(book.getPackageId()));
        assertEquals(Activity.RESULT_OK, shadowOf(library).getResultCode());

        // back on the desk, the book is there
        library.finish();
        // Handing the result back to the main screen is what makes the desk reload and show the
        // new book.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        waitFor(() -> Desk.shown(deskTab.getView()).contains(book.getProductName()));
    }

    @Test
    public void editModeDeletesTheTickedBooks() throws Exception {
        openDesk();
        TextView modeButton = (TextView) main.findViewById(R.id.btn_change_mode);
        TextView addButton = (TextView) main.findViewById(R.id.btn_add_book);
        View tabBar = main.findViewById(R.id.main_tab_bar);

        modeButton.performClick();
        // Edit mode hides the tab bar and turns the add button into the delete button.
        waitFor(() -> tabBar.getVisibility() == View.GONE);
        assertEquals("删除", addButton.getText().toString());
        // nothing ticked: nothing to confirm
        Dialog before = ShadowDialog.getLatestDialog();
        addButton.performClick();
        // With nothing ticked, delete opens no confirm dialog, so the latest dialog is still the
        // same object.
        assertSame(before, ShadowDialog.getLatestDialog());

        Desk.slot(deskTab.getView(), "中考英语听说模考").performClick();
        // Ticking a book turns the delete button red.
        assertEquals(main.getResources().getColor(R.color.red), addButton.getCurrentTextColor());
        addButton.performClick();
        clickDialogButton(R.id.mobilelib_dialog_positive);
        // After the confirm, the desk drops the deleted book and the server keeps only 1001. The
        // screen then leaves edit mode: the buttons read add and edit again, and the tab bar
        // returns.
        waitFor(() -> Desk.shown(deskTab.getView()).equals(Arrays.asList("七年级英语上册 同步听说", "+")));
        assertEquals(Arrays.asList("1001"), Desk.onServer(server, 10001));
        assertEquals("添加", addButton.getText().toString());
        assertEquals("编辑", modeButton.getText().toString());
        waitFor(() -> tabBar.getVisibility() == View.VISIBLE);
    }

    @Test
    public void emptyDeskOffersTheLibrary() throws Exception {
        // The seeded desk table holds two rows, so two removals at index 0 empty it.
        server.store.table("bookcase").remove(0);
        server.store.table("bookcase").remove(0);
        openDesk();
        assertEquals(View.VISIBLE, main.findViewById(R.id.handle_no_book_tips).getVisibility());
        // The edit button is hidden but keeps its space.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btn_change_mode).getVisibility());

        main.findViewById(R.id.tx_add_book).performClick();
        next(main, AddBookActivity.class);
    }

    @Test
    public void bookManagementDeletesABookButKeepsTheLast() throws Exception {
        openDesk();
        // the tab's "manage books" event (nothing in the app posts it yet), handed to the tab as the
        // event bus does
        deskTab.onEventMainThread(new AddEvent(2));
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        BookManageActivity manage = next(main, BookManageActivity.class);
        GridView grid = (GridView) manage.findViewById(R.id.book_manage_grid);
        // Both desk books show as grid cells once the answer has arrived.
        waitFor(() -> grid.getChildCount() == 2);
        assertEquals(2, grid.getAdapter().getCount());

        grid.getChildAt(0).findViewById(R.id.icon_delete_book).performClick();
        clickDialogButton(R.id.mobilelib_dialog_positive);
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("1001"), Desk.onServer(server, 10001));
        // A deletion sets RESULT_OK, with the remaining list of one book in the result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(manage).getResultCode());
        assertEquals(1, ((List<?>) shadowOf(manage).getResultIntent()
                .getSerializableExtra("INTENT_FLAG_OBJ_LIST")).size());

        // the last book stays
        ShadowDialog.reset();
        grid.getChildAt(0).findViewById(R.id.icon_delete_book).performClick();
        // Deleting the last book is refused with a toast and no dialog, and the book stays on the
        // server.
        assertEquals(manage.getString(R.string.exist_one_book), lastToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList("1001"), Desk.onServer(server, 10001));

        manage.finish();
        // The management result carries the remaining list, and the desk then shows that book and
        // the add tile.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(manage).getResultIntent());
        waitFor(() -> Desk.shown(deskTab.getView()).equals(Arrays.asList("七年级英语上册 同步听说", "+")));
    }
}
