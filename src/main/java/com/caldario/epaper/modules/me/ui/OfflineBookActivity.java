/*
 * Builds the offline book list by grouping finished chapter downloads by book id. loadData reads
 * DownloadDao.queryFinishedTasks, keeps type 0 rows whose chapter folder exists, and folds them
 * into one EpaperInfo per book. The shared books list hands these to OfflineBookAdapter, and a tap
 * passes the book's EpaperInfo to OfflineCatalogActivity. The list is rebuilt on every restart,
 * and the adapter toggles the empty notice through showEmptyView and hideEmptyView.
 */
package com.caldario.epaper.modules.me.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.me.adapter.OfflineBookAdapter;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.util.download.DownloadDao;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.utils.BaseJumpManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 离线书本: the books with chapters downloaded to this device, usable without the network. A
 * book is made from its finished chapter downloads (type 0 rows of the download table whose
 * folder is still on disk): name, cover, free and exam marks of the download, the chapters'
 * bytes added up, and the number of chapters. A tap opens the book's chapters
 * (OfflineCatalogActivity).
 */
public class OfflineBookActivity extends BaseActivity {

    private ListView listView;
    private View emptyView;
    private OfflineBookAdapter adapter;
    private List<EpaperInfo> books = new ArrayList<EpaperInfo>();

    @Override
    protected int setView() {
        return R.layout.activity_offline_book;
    }

    @Override
    protected void findViews() {
        listView = (ListView) findViewById(R.id.offline_book_lv);
        emptyView = findViewById(R.id.empty_view);
    }

    @Override
    protected void initEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped book is handed whole to the chapter screen as INTENT_FLAG_OBJ.
                EpaperInfo book = (EpaperInfo) parent.getItemAtPosition(position);
                if (book != null) {
                    Intent intent = BaseJumpManager.createIntent(R.string.go_back,
                            OfflineBookActivity.this, OfflineCatalogActivity.class);
                    intent.putExtra("INTENT_FLAG_OBJ", book);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void init() {
        setTitleText("离线书本");
        adapter = new OfflineBookAdapter(this, books);
        listView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        // A LinkedHashMap keeps the books in the order in which their first chapter comes from the
        // query.
        Map<String, EpaperInfo> byBook = new LinkedHashMap<String, EpaperInfo>();
        for (DownLoadInfo chapter : DownloadDao.queryFinishedTasks()) {
            // Other download types, and chapters whose folder is no longer on disk, are not
            // counted.
            if (chapter.getType() != 0
                    || !new File(FilePaths.getCatalogueDir(chapter.getBookId(), chapter.getChapterId())).exists()) {
                continue;
            }
            EpaperInfo book = byBook.get(chapter.getBookId());
            // The book's name, cover and marks come from the first chapter seen for it; later
            // chapters only add to its totals.
            if (book == null) {
                book = new EpaperInfo();
                book.setPackageId(chapter.getBookId());
                book.setProductName(chapter.getBookName());
                book.setCover(chapter.getIconUrl());
                book.setIsFree(chapter.getIsFree());
                book.setRequired(chapter.getIsKaoShi());
                byBook.put(chapter.getBookId(), book);
            }
            // Length sums the chapters' bytes and size counts the chapters: chapters of 10, 20 and
            // 30 bytes give length 60 and size 3.
            book.setLength(book.getLength() + chapter.getLength());
            book.setSize(book.getSize() + 1);
        }
        // The list is replaced in full, so a reload after deletions drops books that have no
        // chapters left.
        books.clear();
        books.addAll(byBook.values());
        // The adapter reads the shared books list, so it only needs to be notified.
        adapter.notifyDataSetChanged();
    }

    /**
     * Chapters may have been deleted on the chapter screen.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        loadData();
    }

    /**
     * Called by OfflineBookAdapter when the list is empty.
     */
    public void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }

    public void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }
}
