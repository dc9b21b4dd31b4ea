/*
 * Lists one book's downloaded chapters and opens them. The book comes from the intent in
 * preCreate, before the views exist. loadData filters finished downloads the same way
 * OfflineBookActivity does, so this list matches the chapter count shown there. The chapters list
 * is shared with OfflineCatalogAdapter, which removes deleted rows and calls back
 * onCatalogItemClick for taps, and a data set observer keeps the empty notice in step with the
 * list.
 */
package com.caldario.epaper.modules.me.ui;

import android.database.DataSetObserver;
import android.view.View;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.epaper.util.EpaperNavigator;
import com.caldario.epaper.modules.me.adapter.OfflineCatalogAdapter;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.util.download.DownloadDao;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.widget.listview.SlideListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 离线目录: the downloaded chapters of one book (the EpaperInfo in INTENT_FLAG_OBJ, as
 * OfflineBookActivity makes it). A tap opens the chapter from its files; swiping a row out and
 * tapping its delete button removes the chapter's files (OfflineCatalogAdapter).
 */
public class OfflineCatalogActivity extends BaseActivity {

    private EpaperInfo book;
    private SlideListView listView;
    private View emptyView;
    private OfflineCatalogAdapter adapter;
    private List<DownLoadInfo> chapters = new ArrayList<DownLoadInfo>();

    @Override
    protected void preCreate() {
        super.preCreate();
        // The book may be null when the extra is missing; then the title falls back to 离线目录 and
        // the list stays empty.
        book = (EpaperInfo) getIntent().getSerializableExtra("INTENT_FLAG_OBJ");
    }

    @Override
    protected int setView() {
        return R.layout.activity_offline_catalog;
    }

    @Override
    protected void findViews() {
        listView = (SlideListView) findViewById(R.id.offline_catalog_lv);
        emptyView = findViewById(R.id.empty_view);
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void init() {
        setTitleText(book == null ? "离线目录" : book.getProductName());
        adapter = new OfflineCatalogAdapter(this, chapters, listView);
        // A deleted chapter leaves the list through the adapter; the empty notice follows it.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // The observer also runs for loadData's notifyDataSetChanged, so the first load
                // sets the notice as well.
                emptyView.setVisibility(chapters.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * The book's finished chapter downloads whose folder is still on disk, in chapter order.
     */
    @Override
    protected void loadData() {
        // The list is cleared first, so a reload never doubles rows; with no book it is left
        // empty.
        chapters.clear();
        if (book != null) {
            for (DownLoadInfo chapter : DownloadDao.queryFinishedTasks()) {
                // This is the same filter as OfflineBookActivity, narrowed to this book's package
                // id.
                if (chapter.getType() == 0 && book.getPackageId().equals(chapter.getBookId())
                        && new File(FilePaths.getCatalogueDir(chapter.getBookId(), chapter.getChapterId())).exists()) {
                    chapters.add(chapter);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Called by OfflineCatalogAdapter when a row is tapped: opens the downloaded chapter.
     */
    public void onCatalogItemClick(int position) {
        // A position outside the current list opens nothing.
        if (position < 0 || position >= chapters.size()) {
            return;
        }
        // The chapter is opened together with the book it belongs to and an empty server list.
        EpaperNavigator.openDownloadedChapter(R.string.go_back, this,
                chapters.get(position), -1, book, new ArrayList<EpaperInfo.Server>());
    }
}
