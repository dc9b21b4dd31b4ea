/*
 * Draws a list of downloadable chapters, each row showing name, size, a horizontal ProgressBar and
 * a ProgressCircle set from the item's download status. getView binds the text and calls
 * updateItemState, which picks widget states by status. For status 2 it also reads live progress
 * from DownloadTaskManager and shows the latest speed reading. That reading is taken only in
 * notifyDataSetChanged, which samples TrafficStats, so the shown speed changes only when the list
 * is refreshed.
 */
package com.caldario.epaper.modules.scan.adapter;

import android.content.Context;
import android.net.TrafficStats;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.util.download.DownloadTaskManager;
import com.caldario.epaper.util.download.ProgressCircle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @brief this is for draw DirectoryListAdapter item.
 */
public class DirectoryListAdapter extends BaseAdapter {
    private Context context;
    private List<DownLoadInfo> items;

    public DirectoryListAdapter(Context context, List<DownLoadInfo> items) {
        this.context = context;
        // A null list becomes an empty one. Otherwise the caller's list is kept by reference, so
        // its later contents are what the rows show.
        this.items = items == null ? new ArrayList<DownLoadInfo>() : items;
    }

    @Override
    public int getCount() {
        return (null != items && !items.isEmpty()) ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for an empty list; otherwise items.get throws for a position outside the
        // list.
        return null != items && !items.isEmpty() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DirectoryViewHolder viewHolder = null;
        // New rows keep their views in a DirectoryViewHolder tag. Recycled rows reuse the tag and
        // start with the bar at 0.
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.adapter_directory_item, null);
            viewHolder = new DirectoryViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.directory_item_title_tv);
            viewHolder.progressCircle = (ProgressCircle) convertView
                    .findViewById(R.id.directory_item_min_pb);
            viewHolder.progressBar = (ProgressBar) convertView
                    .findViewById(R.id.directory_item_hor_pb);
            viewHolder.sizeText = (TextView) convertView.findViewById(R.id.size_tv);
            viewHolder.speedText = (TextView) convertView.findViewById(R.id.down_speed__tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DirectoryViewHolder) convertView.getTag();
            viewHolder.progressBar.setProgress(0);
        }
        DownLoadInfo info = null;
        // If the list shrank after the ListView read the count, get throws. The row is then
        // returned unbound and a refresh is requested, which also takes a new speed reading.
        try {
            info = items.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            this.notifyDataSetChanged();
            return convertView;
        }
        viewHolder.title.setText(info.getChapterName());
        viewHolder.sizeText.setText(info.getSize() + " MB");
        updateItemState(info, viewHolder.progressBar, viewHolder.progressCircle,
                viewHolder.speedText);
        // Status 0 rows swap the circle for the no_state_ime view. This runs after
        // updateItemState, so it decides the circle's final visibility.
        if(0 == info.getStatus()){
            convertView.findViewById(R.id.no_state_ime).setVisibility(View.VISIBLE);
            viewHolder.progressCircle.setVisibility(View.INVISIBLE);
        }else{
        viewHolder.progressCircle.setVisibility(View.VISIBLE);
        convertView.findViewById(R.id.no_state_ime).setVisibility(View.GONE);
        }
        return convertView;
    }

    private void updateItemState(DownLoadInfo info, ProgressBar progress,
                                 ProgressCircle progressCircle, TextView speedText) {
        // A row drawn as completed hid these; every other status shows them again.
        speedText.setVisibility(View.VISIBLE);
        progress.setVisibility(View.VISIBLE);
        switch (info.getStatus()) {
            case 0: {
                progress.setProgress(0);
                progressCircle.setProgress(0f);
                progressCircle.showIdle();
                break;
            }
            case 1: {
                progress.setProgress(0);
                progressCircle.showWaiting();
                break;
            }
            case 2: {
                // Progress from a running task replaces the stored value and is written back into
                // info.
                DownLoadInfo downLoad = DownloadTaskManager.getInstance().findTask(info);
                if (downLoad != null) {
                    info.setProgress(downLoad.getProgress());
                }
                // Example: 204800 bytes since the previous reading shows "200 kb/s". The reading
                // spans the time between two redraws, not one second, and every downloading row
                // shows the same one.
                speedText.setText(downloadSpeed / 1024 + " kb/s");
                // Progress is on a 0–100 scale for the bar and is divided by 100 for the circle,
                // e.g. 45 gives 0.45.
                progress.setProgress(info.getProgress());
                progressCircle.setProgress(info.getProgress() / 100f);
                break;
            }
            case 3: {
                String cataloguePath = FilePaths.getCatalogueDir(info.getBookId(),
                        info.getChapterId());
                File dir = new File(cataloguePath);
                // A completed row shows full only when the chapter's catalogue directory exists.
                // Otherwise info's progress is reset to 0 and the circle keeps whatever state the
                // row had.
                if (dir.exists()) {
                    progress.setProgress(100);
                    progressCircle.showCompleted();
                } else {
                    info.setProgress(0);
                }
                speedText.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                break;
            }
            case 4: {
                progress.setProgress(info.getProgress());
                progressCircle.showPaused();
                break;
            }
            case 5: {
                progress.setProgress(0);
                Log.i("dltrace", getClass().getName() + "DownloadStatus.STATU_FAILED");
                progressCircle.showFailed();
                break;
            }
            // Status 22 shows a full bar with the waiting circle. Statuses not listed get only the
            // visibility set above.
            case 22: {
                progress.setProgress(100);
                progressCircle.showWaiting();
                break;
            }
        }
    }


    private class DirectoryViewHolder {
        TextView title;
        TextView sizeText;
        TextView speedText;
        ProgressCircle progressCircle;
        ProgressBar progressBar;
    }

    /**
     * Set when the adapter is built, so the first reading covers everything received since then.
     * TrafficStats counts bytes received by the whole device, not only this download.
     */
    private long lastRxBytes = TrafficStats.getTotalRxBytes();
    // the reading of the last redraw
    private long downloadSpeed;

    @Override
    public void notifyDataSetChanged() {
        // Every refresh consumes a reading, including the one getView requests after a failed
        // lookup.
        downloadSpeed = measureDownloadSpeed();
        super.notifyDataSetChanged();
    }

    // bytes received since the previous call
    private long measureDownloadSpeed() {
        long result = TrafficStats.getTotalRxBytes() - lastRxBytes;
        lastRxBytes = TrafficStats.getTotalRxBytes();
        return result;
    }
}
