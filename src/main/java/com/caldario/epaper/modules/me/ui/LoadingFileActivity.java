/*
 * Lists unfinished downloads and keeps them current from download events. loadData builds the list
 * from the download table, replacing rows with the manager's live tasks, and onEventMainThread
 * then updates or adds entries as DownLoadEvents arrive. A tap goes to toggleDownload, which asks
 * DownloadTaskManager to pause, resume or start. The list object is shared with
 * DownloadListAdapter, which removes finished rows itself, so every change is followed by
 * notifyDataSetChanged and onDownloadRemoved to redraw and set the empty notice. Registration with
 * EventBus in init is undone in onDestroy.
 */
package com.caldario.epaper.modules.me.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.caldario.epaper.R;
import com.caldario.epaper.event.download.DownLoadEvent;
import com.caldario.epaper.modules.epaper.adapter.DownloadListAdapter;
import com.caldario.epaper.util.ErrorHandler;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.util.download.DownloadDao;
import com.caldario.epaper.util.download.DownloadTaskManager;
import com.caldario.eventbus.EventBus;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.mobilelib.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 正在下载: the downloads that are not finished (waiting, downloading, paused, failed,
 * unzipping), with their progress. A tap pauses a running download and resumes a paused or
 * failed one. A download that finishes leaves the list (DownloadListAdapter drops it and calls
 * onDownloadRemoved).
 */
public class LoadingFileActivity extends BaseActivity {

    /** DownloadListAdapter's mode for this list: finished rows are removed. */
    private static final int MODE_DOWNLOADING = 2;

    private ListView listView;
    private View emptyView;
    private DownloadListAdapter adapter;
    private List<DownLoadInfo> downloads = new ArrayList<DownLoadInfo>();

    @Override
    protected int setView() {
        return R.layout.activity_downloading;
    }

    @Override
    protected void findViews() {
        listView = (ListView) findViewById(R.id.downloading_lv);
        emptyView = findViewById(R.id.empty_view);
    }

    @Override
    protected void initEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This is the adapter's item at the tapped position; a null item is skipped.
                DownLoadInfo info = (DownLoadInfo) parent.getItemAtPosition(position);
                if (info != null) {
                    toggleDownload(info);
                }
            }
        });
    }

    @Override
    protected void init() {
        setTitleText("正在下载");
        adapter = new DownloadListAdapter(this, downloads, false, MODE_DOWNLOADING);
        listView.setAdapter(adapter);
        // onEventMainThread calls the adapter, so registration comes only once the adapter is set.
        EventBus.getDefault().register(this);
    }

    /**
     * The unfinished downloads of the download table; a task the manager is running stands for
     * its row, so its live status and progress are shown.
     */
    @Override
    protected void loadData() {
        // the manager's first use takes up the unfinished downloads; their events come first
        DownloadTaskManager manager = DownloadTaskManager.getInstance();
        // The list is cleared first, so a reload does not append the rows a second time.
        downloads.clear();
        for (DownLoadInfo row : DownloadDao.queryActiveTasks()) {
            DownLoadInfo task = manager.findTask(row);
            downloads.add(task != null ? task : row);
        }
        adapter.notifyDataSetChanged();
        // Reused here only to show or hide the empty notice for the new list.
        onDownloadRemoved();
    }

    /**
     * Called by DownloadListAdapter when it dropped a finished download.
     */
    public void onDownloadRemoved() {
        emptyView.setVisibility(downloads.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * A download changed: its row is redrawn, a download started meanwhile is added.
     */
    public void onEventMainThread(DownLoadEvent event) {
        DownLoadInfo info = event.getInfo();
        if (info == null) {
            return;
        }
        // Entries are matched through DownLoadInfo's equals; a found entry is replaced in place,
        // keeping its position and taking the event's status and progress.
        int index = downloads.indexOf(info);
        if (index >= 0) {
            downloads.set(index, info);
        } else if (info.getStatus() != 0 && info.getStatus() != 3) {
            downloads.add(info);
        }
        adapter.notifyDataSetChanged();
        onDownloadRemoved();
    }

    private void toggleDownload(DownLoadInfo info) {
        // Status 1 or 2 pauses the download, 4 resumes it, and 0 or 5 starts it; any other status
        // ignores the tap.
        switch (info.getStatus()) {
        case 1:
        case 2:
            DownloadTaskManager.getInstance().pauseTask(info);
            break;
        case 4:
            DownloadTaskManager.getInstance().resumeTask(info);
            break;
        case 0:
        case 5:
            // Starting goes ahead only on WiFi; otherwise the non-WiFi dialog is shown for this
            // download instead.
            if (NetworkUtils.isWifiOnline()) {
                DownloadTaskManager.getInstance().startTask(info);
            } else {
                ErrorHandler.showNonWifiDialog(this, info);
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the base teardown, so no event reaches a destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
