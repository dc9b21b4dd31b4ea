/*
 * Binds a list of module contents into rows that show the resource name, the module name, a
 * module-type icon and a download-state circle. Each row pairs the content at its position with
 * the module stored under key position+1 in the map. It also pairs the content with the first
 * DownLoadInfo whose module id and version id match. The constructor leaves the download list
 * null, so every row shows only the idle reset until update supplies the list. getView resets the
 * row's widgets before bindDownloadState changes them, because a recycled view still carries the
 * previous row's state.
 */
package com.caldario.epaper.modules.epaper.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.bean.ModuleContent;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.util.download.DownloadTaskManager;
import com.caldario.epaper.util.download.ProgressCircle;
import com.caldario.libs.utils.CWLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContentListAdapter extends BaseAdapter
{

	/**
	 * Replaced by the constructor's list; getCount calls size on it, so the list passed in must
	 * not be null.
	 */
	private List<ModuleContent> contents = new ArrayList<ModuleContent>();

	private LayoutInflater inflater;

	/**
	 * Keyed from 1, one ahead of the row position: row 0 reads key 1, row 4 reads key 5.
	 */
	private Map<Integer, Module> modules;

	/**
	 * Null until update is called; findDownloadInfo treats null or empty as no match, giving null
	 * for every row.
	 */
	private List<DownLoadInfo> downloadInfos;

	public ContentListAdapter(Context context, List<ModuleContent> contents, Map<Integer, Module> modules)
	{
		this.contents = contents;
		inflater = LayoutInflater.from(context);
		this.modules = modules;
	}

	/**
	 * Stores the three references as given, so later changes to those lists appear on the next
	 * redraw; notifyDataSetChanged asks the list view to rebind all rows.
	 */
	public void update(List<ModuleContent> contents, Map<Integer, Module> modules, List<DownLoadInfo> downloadInfos)
	{
		this.contents = contents;
		this.modules = modules;
		this.downloadInfos = downloadInfos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return contents.size();
	}

	@Override
	public Object getItem(int position)
	{
		return contents.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (null == convertView)
		{
			// Only a missing view is inflated; no holder is stored as a tag, so every call looks
			// up the row's widgets again with findViewById.
			convertView = inflater.inflate(R.layout.adapter_content_list_item2, null);
		}
		TextView resourceName = (TextView) convertView.findViewById(R.id.resource_name);
		TextView resourceType = (TextView) convertView.findViewById(R.id.tx_module_name);
		ImageView imgModuleType = (ImageView) convertView.findViewById(R.id.img_module_type);
		ProgressCircle progressBar = (ProgressCircle) convertView.findViewById(R.id.directory_item_min_pb);
		ImageView icon = (ImageView) convertView.findViewById(R.id.item_iocn);
		// A position outside contents returns the view unbound, keeping whatever it last showed.
		if (position < contents.size())
		{
			// If the map has no entry for position+1, module is null and the next module call
			// throws NullPointerException.
			Module module = modules.get(position + 1);
			resourceName.setText(contents.get(position).getResourceName());
			resourceType.setText(module.getModuleInfo().getModuleName());
			DownLoadInfo info = findDownloadInfo(contents.get(position), module);
			// Module ids without a case show the new row's icon.
			switch (module.getModuleInfo().getModuleId())
			{
				// Ids 123 and 126 share the video icon, and any id not listed gets the same test
				// icon as id 5.
				case 123:
				case 126:
					imgModuleType.setImageResource(R.drawable.module_type_video);
					break;
				case 5:
					imgModuleType.setImageResource(R.drawable.module_type_test);
					break;
				case 9:
					imgModuleType.setImageResource(R.drawable.module_type_train);
					break;
				case 7:
					imgModuleType.setImageResource(R.drawable.module_type_essay);
					break;
				case 10:
					imgModuleType.setImageResource(R.drawable.module_type_repeat);
					break;
				case 124:
					imgModuleType.setImageResource(R.drawable.module_type_online_answer);
					break;
				case 15:
					imgModuleType.setImageResource(R.drawable.module_type_listen_speak_exam);
					break;
				case 18:
					imgModuleType.setImageResource(R.drawable.module_type_micro_skills);
					break;
				case 30:
					imgModuleType.setImageResource(R.drawable.module_type_dictation);
					break;
				default:
					imgModuleType.setImageResource(R.drawable.module_type_test);
					break;
			}

			// Rows with no matching info, or with a status outside 2 to 5 for other modules, skip
			// bindDownloadState. They show a new row's state: an idle circle, no icon, no speed.
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setIsError(false);
			progressBar.showIdle();
			icon.setVisibility(View.GONE);
			// Cleared and made visible on each bind because bindDownloadState hides this text for
			// some states, and a recycled row would otherwise keep that.
			TextView speedText = (TextView) convertView.findViewById(R.id.down_speed__tv);
			speedText.setText("");
			speedText.setVisibility(View.VISIBLE);
			if (info != null)
			{
				// essay module (id 7) is always shown, whatever its download status
				if (7 == Integer.valueOf(info.getModuleId()))
				{
					if (info != null)
					{
						// A fresh holder per bind, not kept on the view; it only bundles the
						// widgets for bindDownloadState.
						ContentViewHolder holders = new ContentViewHolder();
						holders.progress = progressBar;
						holders.icon = icon;
						holders.speedText = speedText;
						holders.sizeText = (TextView) convertView.findViewById(R.id.size_tv);
						bindDownloadState(info, holders);
					}
				}
				else
				{
					// Status 0, 1 and any value other than 2 to 5 keep the idle reset set above.
					switch (info.getStatus())
					{
						case 2:
						case 3:
						case 4:
						case 5:
							if (info != null)
							{
								ContentViewHolder holders = new ContentViewHolder();
								holders.progress = progressBar;
								holders.icon = icon;
								holders.speedText = speedText;
								holders.sizeText = (TextView) convertView.findViewById(R.id.size_tv);
								bindDownloadState(info, holders);
							}
							break;
						default:
							break;
					}
				}
			}
			else
			{
				Log.d("DownLoadInfos", "#######info == null##########");
			}
		}

		return convertView;
	}

	/**
	 * Hides the icon, shows the circle and clears its error flag, then picks a look by module id
	 * and status. For example, status 2 with progress 45 sets the speed text to "45/" and the
	 * circle to 0.45.
	 */
	private void bindDownloadState(DownLoadInfo info, ContentViewHolder holder)
	{
		ProgressCircle progressCircle = holder.progress;
		TextView downloadDetail = holder.sizeText;
		TextView downloadSpeed = holder.speedText;

		holder.icon.setVisibility(View.GONE);
		progressCircle.setVisibility(View.VISIBLE);
		progressCircle.setIsError(false);

		// Module 7 always shows a completed circle with no speed or size text, whatever its
		// status.
		if (7 == Integer.valueOf(info.getModuleId()))
		{
			progressCircle.showCompleted();
			downloadSpeed.setVisibility(View.GONE);
			downloadDetail.setVisibility(View.GONE);
		}
		else
		{
			switch (info.getStatus())
			{
				case 0:
					progressCircle.setProgress(0);
					// TextUtils.isEmpty is true for null or empty, so a ready row with no URL is
					// drawn in the error style.
					progressCircle.setIsError(TextUtils.isEmpty(info.getUrl()));
					progressCircle.showReady();
					break;
				case 1:
					progressCircle.showWaiting();
					downloadDetail.setVisibility(View.VISIBLE);
					downloadSpeed.setVisibility(View.VISIBLE);
					downloadDetail.setText(info.getSize() + " MB");
					break;
				case 3:
					CWLog.e("TAT", "C1 ====== DownloadStatus.STATUS_COMPLETED !!!!!!!!!");
					// Status 3 shows as completed only when the resource JSON file exists at the
					// path built from book, chapter, module and version ids; otherwise the circle
					// is hidden and the icon shown.
					String jsonPath = FilePaths.getResourceJsonPath(info.getBookId(), info.getChapterId(), info.getModuleId(), info.getVersionId());
					File jsonFile = new File(jsonPath);
					if (jsonFile.exists())
					{
						progressCircle.showCompleted();
					}
					else
					{
						progressCircle.setVisibility(View.GONE);
						holder.icon.setVisibility(View.VISIBLE);
					}

					downloadSpeed.setVisibility(View.GONE);
					downloadDetail.setVisibility(View.GONE);

					break;
				case 2:
					// The task manager's matching task holds the live progress; writing it back
					// into info keeps it for later binds, and with no task the stored value is
					// used.
					DownLoadInfo curDownloadInfo = DownloadTaskManager.getInstance().findTask(info);
					if (curDownloadInfo != null)
					{
						info.setProgress(curDownloadInfo.getProgress());
					}
					downloadSpeed.setText(info.getProgress() + "/");
					// Progress is taken as 0 to 100; the float cast avoids integer division, so 45
					// gives 0.45, not 0.
					progressCircle.setProgress((float) info.getProgress() / 100);
					break;
				case 5:
					Log.i("DownloadFailDebug", getClass().getName() + "DownloadStatus.STATU_FAILED" + info.getChapterName());
					progressCircle.showFailed();
					break;
				case 4:
					progressCircle.showPaused();
					break;
				case 22:
					CWLog.e("TAT", "C1 ====== DownloadStatus.STATUS_UPZIPING");
					progressCircle.showWaiting();
					break;
				default:
					break;
			}
		}
	}

	private class ContentViewHolder
	{
		public TextView speedText;
		public TextView sizeText;
		public ProgressCircle progress;
		public ImageView icon;
	}

	/**
	 * Scans in order and returns the first entry whose string module id equals the module's
	 * numeric id as text and whose version id equals the content's, so later duplicates are
	 * ignored. Id 7 matches "7" but not "07". Returns null when the list is null, empty or has no
	 * match.
	 */
	private DownLoadInfo findDownloadInfo(ModuleContent content, Module module)
	{
		if (null != downloadInfos && downloadInfos.size() > 0)
		{
			for (int i = 0; i < downloadInfos.size(); i++)
			{
				if (downloadInfos.get(i).getModuleId().equals(String.valueOf(module.getModuleInfo().getModuleId())) && downloadInfos.get(i).getVersionId().equals(content.getVersionId()))
				{
					DownLoadInfo downloadInfo = downloadInfos.get(i);
					Log.d("DownloadInfoDebug", "--------getLastViewgetDownLoadInfo-----" + downloadInfo.getStatus());
					return downloadInfo;
				}
			}
		}
		return null;
	}
}
