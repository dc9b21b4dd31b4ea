/*
 * Builds the grid through the base activity's steps: preCreate filters the passed list into books,
 * findViews finds the grid, and init sizes the covers and hands books and sizes to
 * BookshelfAdapter, which handles deletion and the result. initEvent and loadData stay empty
 * because everything the screen needs arrives in the intent.
 */
package com.caldario.epaper.modules.epaper.ui;

import android.widget.GridView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.adapter.BookshelfAdapter;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.mobilelib.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookcase's books in a grid, each with a delete mark. The books come in INTENT_FLAG_OBJ_LIST;
 * once one is removed the screen's result is RESULT_OK with the books left (set by
 * BookshelfAdapter).
 */
public class BookManageActivity extends BaseActivity {

    private static final int COLUMNS = 3;

    private GridView bookGrid;
    private List<EpaperInfo> books = new ArrayList<EpaperInfo>();

    @SuppressWarnings("unchecked")
    @Override
    protected void preCreate() {
        // The cast is unchecked; entries are tested one by one below, and a null entry is skipped.
        List<EpaperInfo> list = (List<EpaperInfo>) getIntent().getSerializableExtra("INTENT_FLAG_OBJ_LIST");
        // A missing extra leaves books empty, so the grid shows nothing.
        if (list != null) {
            for (EpaperInfo info : list) {
                // The bookcase ends its list with an "add a book" slot, which is not a book.
                if (info != null && !info.isAddEntrance()) {
                    books.add(info);
                }
            }
        }
    }

    @Override
    protected int setView() {
        return R.layout.activity_book_manage;
    }

    @Override
    protected void findViews() {
        bookGrid = (GridView) findViewById(R.id.book_manage_grid);
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void init() {
        setTitleText(R.string.book_manage_title);
        bookGrid.setNumColumns(COLUMNS);
        // Each cover fills its column less the cell's padding, at the 10:13 shape of a book.
        int gridPadding = getResources().getDimensionPixelSize(R.dimen.book_manage_padding);
        int cellPadding = getResources().getDimensionPixelSize(R.dimen.book_manage_cell_padding);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Each step floors: with a 1080 px screen, 20 px grid padding and 8 px cell padding, (1080
        // - 40) / 3 = 346, less 16 gives 330 px wide, and 330 * 13 / 10 gives 429 px high.
        int bookWidth = (screenWidth - 2 * gridPadding) / COLUMNS - 2 * cellPadding;
        int bookHeight = bookWidth * 13 / 10;
        bookGrid.setAdapter(new BookshelfAdapter(this, books, bookWidth, bookHeight));
    }

    @Override
    protected void loadData() {
    }
}
