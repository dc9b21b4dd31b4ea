/*
 * Lists downloaded chapters (DownLoadInfo) in a SlideListView. Each row is wrapped in a SlideView
 * that reveals a button when swiped. The adapter serves as that button's click handler, as the
 * switch that decides whether sliding is allowed, and as the slide listener. Pressing the button
 * removes the chapter from the list and deletes its download task. Edit mode shows checkboxes and
 * turns sliding off. Row taps are forwarded to the hosting OfflineCatalogActivity.
 */
package com.caldario.epaper.modules.me.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.me.ui.OfflineCatalogActivity;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.util.download.DownloadTaskManager;
import com.caldario.libs.utils.CWLog;
import com.caldario.mobilelib.widget.listview.SlideItemHolder;
import com.caldario.mobilelib.widget.listview.SlideListView;
import com.caldario.mobilelib.widget.listview.SlideView;

import java.util.ArrayList;
import java.util.List;

public class OfflineCatalogAdapter extends BaseAdapter implements SlideView.OnSlideClickListener,
        SlideView.SlideSwitch, SlideView.OnSlideListener
{
    private List<DownLoadInfo> data;
    private Context context;
    /**
     * Read in getView and canSlide; setEditMode does not refresh, so the caller must call
     * notifyDataSetChanged to show the checkboxes.
     */
    private boolean editMode;
    private SlideListView slideListView;

    public OfflineCatalogAdapter(Context context, List<DownLoadInfo> data,
                                 SlideListView slideListView)
    {
        this.context = context;
        this.slideListView = slideListView;
        this.data = data;
    }

    @Override
    public int getCount()
    {
        return data == null || data.isEmpty() ? 0 : data.size();
    }

    @Override
    public Object getItem(int position)
    {
        return data == null || data.isEmpty() ? null : data.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup)
    {

        // Rows are always built as SlideView wrappers, so a recycled view can be cast back to one.
        SlideView slideView = (SlideView) view;
        OfflineFileViewHolder holder = null;
        if (slideView == null) {
            View itemView = View.inflate(context, R.layout.adapter_offline_file_item, null);

            slideView = new SlideView(context);
            slideView.setContentView(itemView);
            slideView.setupSlideMenu();
            // The holder finds its title and checkbox inside the SlideView, which now contains the
            // inflated item layout.
            holder = new OfflineFileViewHolder(slideView);
            holder.setNeedInflate(false);
            holder.slideView = slideView;
            slideView.setTag(holder);
        } else {
            OfflineFileViewHolder viewHolder = (OfflineFileViewHolder) view.getTag();
            // A recycled holder flagged as needing inflation gets a completely new SlideView
            // instead of being reused.
            if (viewHolder.isNeedInflate()) {
			/**根据状态的改变改变当前Item的状态（创建或者从回收集合里面拿）*/
                View page = View.inflate(context, R.layout.adapter_offline_file_item, null);

                slideView = new SlideView(context);
                slideView.setContentView(page);
                slideView.setupSlideMenu();
                holder = new OfflineFileViewHolder(slideView);
                holder.setNeedInflate(false);
                holder.slideView = slideView;
                slideView.setTag(holder);
            } else {
                holder = (OfflineFileViewHolder) slideView.getTag();
            }
        }
        // Listeners are rewired on every bind, and resetSlide closes a recycled row that was left
        // open.
        slideView.setSlideSwitch(this);
        slideView.setISlideListView(slideListView);
        slideView.resetSlide();
        slideView.setOnSlideClickListener(this);
        // The click handler casts the context, so the adapter must be hosted by an
        // OfflineCatalogActivity.
        slideView.setSlideItemOnClickListener(new SlideView.OnSlideItemClickListener() {
            @Override
            public void onItemClick(SlideView slideView, int position) {
                CWLog.i("onClick-position", "" + position);
                ((OfflineCatalogActivity) context).onCatalogItemClick(position);
            }
        });
        DownLoadInfo downloadInfo = null;
        // If the lookup throws, a refresh is requested and the incoming view is returned without
        // being bound.
        try {
            downloadInfo = data.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            notifyDataSetChanged();
            return view;
        }
        holder.titleText.setText(downloadInfo.getChapterName());
        holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // The checkbox mirrors the item's isCheck flag, so checked state must be stored on the
        // DownLoadInfo to survive recycling.
        holder.checkBox.setChecked(data.get(position).isCheck());
        return slideView;
    }

    /**
     * Removes the row and refreshes first, then passes a one-element list to the download manager
     * so its task is deleted.
     */
    @Override
    public void onSlideButtonClick(int position, View view) {
        DownLoadInfo downLoadInfo = data.get(position);
        data.remove(position);
        notifyDataSetChanged();
        List<DownLoadInfo> downLoadInfos = new ArrayList<>();
        downLoadInfos.add(downLoadInfo);
        DownloadTaskManager.getInstance().deleteTasks(downLoadInfos);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public void onSlide(SlideView slideView, int position, int offset) {

    }

    /**
     * Sliding is blocked while edit mode is on, so swipe-to-delete and checkbox selection never
     * run at the same time.
     */
    @Override
    public boolean canSlide(SlideView slideView, int position, long id) {
        return !editMode;
    }

    @Override
    public void onSlideStateChanged(int position, View view, boolean open) {
    }


    /**
     * Holds the row's views and the SlideView that wraps them; getSlideView gives the list access
     * to that wrapper.
     */
    private class OfflineFileViewHolder extends SlideItemHolder implements SlideView.SlideViewProvider
    {
        TextView titleText;
        CheckBox checkBox;
        private SlideView slideView;

        OfflineFileViewHolder(View view)
        {
            titleText = (TextView) view.findViewById(R.id.offline_file_item_title_tv);
            checkBox = (CheckBox) view.findViewById(R.id.offline_file_item_cb);
        }

        @Override
        public SlideView getSlideView() {
            return slideView;
        }
    }
}
