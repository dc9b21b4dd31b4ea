/*
 * Robolectric tests of SearchBookActivity covering hot words, keyword search with paging, empty
 * and failed refreshes, and adding or opening a found book. openSearch signs in, lets MainActivity
 * load the user's school and opens the screen. enter types a keyword and presses Enter, and found
 * lists the names of every result in the adapter. The stub server's book table decides the
 * results, and Desk.addBooks grows it before the paging tests search.
 */
package com.caldario.epaper.modules.epaper.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldario.epaper.AppTestCase;
import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.epaper.bean.SearchBookKeyNameBean;
import com.caldario.epaper.ui.MainActivity;
import com.caldario.epaper.widget.PullToRefreshView;
import com.caldario.libs.utils.CWSys;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchBookTest extends AppTestCase {

    /**
     * Replaced with a fresh screen by openSearch before each test.
     */
    private SearchBookActivity search;
    private ListView results;

    /**
     * Signs in and starts the app, which learns the user's school (the hot words are the
     * school's), then opens the search as the library's search bar does, and waits for its hot
     * words, as a user sees them before typing.
     */
    @Before
    public void openSearch() throws Exception {
        signIn("13800000001", "123456");
        // Built only so the app fetches the user's school detail; the screen itself is not kept.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> EApplication.getInstance().getSchoolDetail() != null);
        search = Robolectric.buildActivity(SearchBookActivity.class,
                new Intent(EApplication.getInstance(), SearchBookActivity.class)).setup().get();
        results = (ListView) search.findViewById(R.id.lv_searchbook);
        waitForRequests();
    }

    private void enter(String keyword) {
        EditText field = (EditText) search.findViewById(R.id.edt_searching_book_str);
        field.setText(keyword);
        field.requestFocus();
        // Only a key-down Enter is dispatched to the activity, after the field takes focus.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private List<String> found() {
        List<String> names = new ArrayList<>();
        // Every adapter item is read, not only the visible rows, so a count of 30 means a whole
        // page was loaded.
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            names.add(((EpaperInfo) results.getAdapter().getItem(i)).getProductName());
        }
        return names;
    }

    @Test
    public void hotWordSearchesAndMarksTheWordInTheTitle() throws Exception {
        ListView hotWords = (ListView) search.findViewById(R.id.lv_hot_word);
        waitFor(() -> hotWords.getAdapter().getCount() == 5);
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_hot_word).getVisibility());
        assertEquals("数学", ((SearchBookKeyNameBean) hotWords.getAdapter().getItem(4)).keyName);

        // Clicking item 4 searches for its word, 数学, which also fills the search field.
        hotWords.performItemClick(hotWords.getChildAt(4), 4, 4);
        waitFor(() -> found().equals(Arrays.asList("八年级数学上册 同步练习")));
        assertEquals("数学", ((EditText) search.findViewById(R.id.edt_searching_book_str)).getText().toString());
        assertEquals(View.GONE, search.findViewById(R.id.ll_hot_word).getVisibility());
        waitFor(() -> results.getChildCount() == 1);
        Spanned title = (Spanned) ((TextView) results.getChildAt(0).findViewById(R.id.tv_book_name)).getText();
        ForegroundColorSpan[] marks = title.getSpans(0, title.length(), ForegroundColorSpan.class);
        assertEquals(1, marks.length);
        assertEquals(0xFF19B200, marks[0].getForegroundColor());
        // The mark covers exactly the word: in "八年级数学上册 同步练习", 数学 starts at index 3 and, being two
        // characters long, ends at 5.
        assertEquals(3, title.getSpanStart(marks[0]));
        assertEquals(5, title.getSpanEnd(marks[0]));
    }

    @Test
    public void hotWordsShowFirstThingAfterARestart() throws Exception {
        // the app starts again, still signed in, and the search is the first screen opened
        waitFor(() -> CWSys.getSharedSerializable("SHARE_KEY_CHOOSE_SCHOOL,10001") != null);
        EApplication.getInstance().setSchoolDetail(null);
        // Clearing the in-memory school and running onCreate again starts the app as after a
        // restart, with only the cache to go on.
        EApplication.getInstance().onCreate();
        search = Robolectric.buildActivity(SearchBookActivity.class).setup().get();
        ListView hotWords = (ListView) search.findViewById(R.id.lv_hot_word);
        waitFor(() -> hotWords.getAdapter().getCount() == 5);
    }

    @Test
    public void keywordSearchPagesAndShowsWhenNothingIsFound() throws Exception {
        // Adds 31 books named 拼读练习1 to 拼读练习31, on no desk, alongside the one book that already
        // matches.
        Desk.addBooks(server, "拼读练习", 31, 0);
        enter(" 拼读 ");
        // The first page holds 30 of the 32 matches, with the existing book first.
        waitFor(() -> found().size() == 30);
        assertEquals("英语自然拼读入门", found().get(0));

        PullToRefreshView refresh = (PullToRefreshView) search.findViewById(R.id.plv_searchbook);
        search.onFooterRefresh(refresh);
        // The footer refresh appends the last 2 (30 + 2 = 32); the header refresh then reloads
        // only the first page.
        waitFor(() -> found().size() == 32);
        search.onHeaderRefresh(refresh);
        waitFor(() -> found().size() == 30);

        enter("没有这本书");
        waitFor(() -> search.findViewById(R.id.rel_search_empty).getVisibility() == View.VISIBLE);
        // With no match, the empty panel replaces the results list.
        assertEquals(View.GONE, refresh.getVisibility());
    }

    @Test
    public void refreshesThatCannotSearchEndAndKeepTheResults() throws Exception {
        Desk.addBooks(server, "拼读练习", 31, 0);
        enter("拼读");
        waitFor(() -> found().size() == 30);
        PullToRefreshView refresh = (PullToRefreshView) search.findViewById(R.id.plv_searchbook);

        // the next page cannot be fetched
        ApiServer.stop();
        search.onFooterRefresh(refresh);
        waitForRequests();
        assertEquals(View.VISIBLE, refresh.getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.rel_search_empty).getVisibility());
        // The failed page load keeps the 30 results and leaves the empty panel hidden.
        assertEquals(30, found().size());

        View busy = refresh.findViewById(R.id.pull_to_refresh_header_progress);
        // Offline, a pull must end without leaving the header's progress shown.
        AddBookTest.setOffline();
        AddBookTest.pull(refresh, true);
        assertEquals(View.GONE, busy.getVisibility());
        CatalogNewTest.setWifi(true);
        ((EditText) search.findViewById(R.id.edt_searching_book_str)).setText("");
        // Back online but with an empty keyword, the pull still ends without showing progress.
        AddBookTest.pull(refresh, true);
        assertEquals(View.GONE, busy.getVisibility());
    }

    @Test
    public void foundBookIsAddedToTheDeskOrOpened() throws Exception {
        enter("数学");
        waitFor(() -> results.getChildCount() == 1);
        results.getChildAt(0).findViewById(R.id.ll_add_book_to_bookcase).performClick();
        waitFor(() -> "1本书已添加到书桌".equals(lastToast()));
        // The server now has book 1003 on user 10001's desk, and the item is flagged isBookCase 1.
        assertTrue(Desk.onServer(server, 10001).contains("1003"));
        assertEquals(1, ((EpaperInfo) results.getAdapter().getItem(0)).isBookCase);
        // Once a book is added, the search sets RESULT_OK for the screen that started it.
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());

        results.performItemClick(results.getChildAt(0), 0, 0);
        // Tapping the row opens the catalogue with action 4 and service id 3 as extras.
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(CatalogNewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(4, detail.getIntExtra("INTENT_FLAG_ACTION", 0));
        assertEquals(3, detail.getIntExtra("INTENT_FLAG_SERVICE_ID", 0));
    }
}
