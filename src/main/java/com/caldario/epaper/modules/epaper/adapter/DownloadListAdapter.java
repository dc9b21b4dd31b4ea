/*
 * A ListView adapter for chapter downloads: each row shows the chapter name, size in MB, a
 * progress bar, a ProgressCircle and a speed text. updateItemStatus sets these from the item's
 * status code, with live progress read from DownloadTaskManager for status 2. mode changes how
 * status 3 is handled: mode 1 checks the chapter folder, mode 2 removes the finished item and
 * tells LoadingFileActivity, and mode 3 hides the icons. When disabled is true every row hides its
 * circle and speed and gets a white background. Speed comes from device-wide received bytes,
 * shared by all rows.
 */
package com.caldario.epaper.modules.epaper.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.me.ui.LoadingFileActivity;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.util.download.DownloadTaskManager;
import com.caldario.epaper.util.download.ProgressCircle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<DownLoadInfo> downloads;
	private boolean disabled = false;
	private Context context;
	private int mode;
	public DownloadListAdapter (Context context, List<DownLoadInfo> items, boolean isGone, int mode) {
		inflater = LayoutInflater.from(context);
		// A null list is replaced by an empty one, so later calls can use the list without null
		// checks.
		downloads = items == null ? new ArrayList<DownLoadInfo>() : items;
		disabled = isGone;
		this.mode = mode;
		this.context = context;
	}

	@Override
	public int getCount() {
		return downloads == null || downloads.isEmpty() ? 0 :downloads.size();
	}

	@Override
	public Object getItem(int position) {
		return downloads == null || downloads.isEmpty() ? null : downloads.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DownloadViewHolder holder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.adapter_directory_item, null);
			holder = new DownloadViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.directory_item_title_tv);
			holder.circle = (ProgressCircle) convertView.findViewById(R.id.directory_item_min_pb);
			holder.bar = (ProgressBar) convertView.findViewById(R.id.directory_item_hor_pb);
			holder.size = (TextView) convertView.findViewById(R.id.size_tv);
			holder.speed = (TextView) convertView.findViewById(R.id.down_speed__tv);
			convertView.setTag(holder);
		}else{
			holder = (DownloadViewHolder) convertView.getTag();
		}
		DownLoadInfo item = null;
		// A position no longer in the list, as after a removal in mode 2, is caught: a refresh is
		// requested and the row is returned unbound.
		try {
			item = downloads.get(position);
		} catch (Exception e) {
			e.printStackTrace();
			notifyDataSetChanged();
			return convertView;
		}
		holder.title.setText(item.getChapterName());
		holder.size.setText(item.getSize() + " MB");
		updateItemStatus(item,holder.bar, holder.circle, holder.speed);
		if(disabled){
			convertView.setBackgroundColor(Color.WHITE);
		}
		return convertView;
	}

	private void updateItemStatus(DownLoadInfo item , ProgressBar bar  , ProgressCircle circle,TextView speed){
		// In these cases the bar keeps whatever it showed before, since only the circle and speed
		// are hidden.
		if(disabled || (mode == 3 && item.getStatus() == 3)){// 此模式下已完成的条目不显示进度图标
			circle.setVisibility(View.GONE);
			speed.setVisibility(View.GONE);
		} else {
			// A reused row shows again what an earlier item's status hid.
			circle.setVisibility(View.VISIBLE);
			speed.setVisibility(View.VISIBLE);
			bar.setVisibility(View.VISIBLE);
			// The error flag is cleared on each bind and set again only for status 0 or 23 rows
			// without a URL.
			circle.setIsError(false);
			Log.i("asmith", "---LoadingFileActivity Item  info Status: ---" + item.getStatus());
			switch (item.getStatus()) {
			// Statuses 0 and 23 reset progress and show the idle circle, marked as an error when
			// the item has no download URL.
			case 0:
			case 23:
				bar.setProgress(0);
				circle.setProgress(0.0f);
				circle.setIsError(TextUtils.isEmpty(item.getUrl()));
				circle.showIdle();
				break;
			case 1:
				bar.setProgress(0);
				circle.showPending();
				break;
			case 2:
				// The item's progress is refreshed from the running task when one is found, then
				// shown as 0 to 100 on the bar and 0 to 1 on the circle: 45 becomes 0.45f.
				DownLoadInfo task = DownloadTaskManager.getInstance().findTask(item);
				if(task != null)
				{
					item.setProgress(task.getProgress());
				}
				// Bytes received by the whole device per second, divided by 1024: 204800 bytes a
				// second give "200 kb/s".
				speed.setText(getDownloadSpeed() / 1024 + " kb/s");
				bar.setProgress(item.getProgress());
				circle.setProgress(item.getProgress() / 100f);
				break;
			case 3:
				{
					if(mode == 1)
					{
						// Mode 1: when the chapter folder exists the row shows finished; otherwise
						// only the stored progress is reset to 0, and the speed is hidden in both
						// cases.
						String path = FilePaths.getCatalogueDir(item.getBookId(), item.getChapterId());
						Log.i("jdoe", "LIST_ALL" + path);
						if(new File(path).exists())
						{
							bar.setProgress(0);
							circle.showFinished();
						}
						else
						{
							item.setProgress(0);
						}
						speed.setVisibility(View.GONE);
					}
					else if(mode == 2)
					{
						// A finished item whose folder exists is removed and the activity is told.
						// The list view learns the new count at once, so a layout before the redraw
						// finds it in step; the redraw is posted 10 ms later rather than run inside
						// getView. A missing folder pauses the task.
						String path = FilePaths.getCatalogueDir(item.getBookId(), item.getChapterId());
						Log.i("jdoe", "LIST_DOWNLOADING" + path);
						if(new File(path).exists())
						{
							downloads.remove(item);
							notifyDataSetChanged();
							if(context instanceof LoadingFileActivity)
							{
								((LoadingFileActivity) context).onDownloadRemoved();
							}
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									notifyDataSetChanged();
								}
							}, 10l);
						}
						else
						{
							DownloadTaskManager.getInstance().pauseTask(item);
						}
						speed.setVisibility(View.GONE);
						bar.setVisibility(View.GONE);
					}
				}
				break;
			case 4:
				bar.setProgress(item.getProgress());
				circle.showPaused();
				break;
			case 5:
				bar.setProgress(0);
				Log.i("jdoe", getClass().getName() + "DownloadStatus.STATU_FAILED");
				circle.showFailed();
				break;
			// Status 22 fills the bar to 100 while the circle shows pending.
			case 22:
				bar.setProgress(100);
				circle.showPending();
				break;
				
			}
		}
	}
	
	/**
	 * The baseline is taken when the adapter is created, so the first speed figure covers the time
	 * since then. The figure is renewed at most once a second, so the rows of one redraw show the
	 * same speed.
	 */
	private long lastRxBytes = TrafficStats.getTotalRxBytes();
	private long lastRxTime = SystemClock.elapsedRealtime();
	private long lastSpeed;
	/**
	 * Rate in bytes per second: 3,000,000 bytes received over 1500 ms give 3,000,000 × 1000 / 1500
	 * = 2,000,000, shown as 1953 kb/s.
	 */
	private long getDownloadSpeed(){
		long now = SystemClock.elapsedRealtime();
		if (now - lastRxTime >= 1000) {
			long rxBytes = TrafficStats.getTotalRxBytes();
			lastSpeed = (rxBytes - lastRxBytes) * 1000 / (now - lastRxTime);
			lastRxBytes = rxBytes;
			lastRxTime = now;
		}
		return lastSpeed;
	};
	private class DownloadViewHolder{
		TextView title;
		TextView size;
		TextView speed;
		ProgressBar bar;
		ProgressCircle circle;
		
	}
	
	private Handler handler = new Handler();
}
