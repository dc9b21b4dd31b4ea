/*
 * Lists the resources behind a scanned QR code and, on tap, opens them, downloads them or controls
 * their download. A tap builds a ViewHolder from the tapped row and hands it to handleItemClick,
 * which records it in downloadMap under the item. DownLoadEvent posts then find that holder again
 * through findHolder and redraw the row with updateItemView. Opening goes through openContent. In
 * preview mode, openByModule dispatches on the module id. Otherwise ModuleOpener runs with a
 * callback that, for an invalid result, opens a service page or a ServicesDialog. The event-bus
 * registration in init is undone in onDestroy.
 */
package com.caldario.epaper.modules.scan.ui;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.event.download.DownLoadEvent;
import com.caldario.epaper.modules.epaper.util.EpaperNavigator;
import com.caldario.epaper.modules.epaper.util.ServicesDialog;
import com.caldario.epaper.modules.me.bean.CheckValidBean;
import com.caldario.epaper.modules.me.util.MeNavigator;
import com.caldario.epaper.modules.scan.adapter.DownloadListAdapter;
import com.caldario.epaper.modules.viedoexplantion.intent.VideoExplanationNavigator;
import com.caldario.epaper.util.ErrorHandler;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.ModuleOpener;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.util.download.DownloadTaskManager;
import com.caldario.epaper.util.download.ProgressCircle;
import com.caldario.epaper.widget.ResourceChoiceDialog;
import com.caldario.eventbus.EventBus;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.libs.widget.CWToast;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.widget.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 二维码资源详情
 */
public class NewTypeQrDetailActivity extends BaseActivity {
	private ListView listView;
	private DownloadListAdapter adapter;

	/**
	 * Starts as an empty list so the adapter built in initEvent has something to show before
	 * loadData replaces it.
	 */
	private List<DownLoadInfo> itemList = new ArrayList<DownLoadInfo>();
	/**
	 * Holds the row views captured when each item was clicked. put uses the key's equals and
	 * hashCode, but findHolder searches by moduleId and versionId instead.
	 */
	private Map<DownLoadInfo, ViewHolder> downloadMap = new HashMap<DownLoadInfo, ViewHolder>();
	private boolean preview;

	private class ViewHolder {
		public ProgressCircle progressCircle;
		public ImageView iconView;
		public TextView speedView;
		public TextView sizeView;
	}

	private android.widget.AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			try {
				// Reads itemList by position. This matches the adapter's rows because loadData
				// hands this same list to the adapter.
				DownLoadInfo info = itemList.get(position);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.progressCircle = (ProgressCircle) view
						.findViewById(R.id.directory_item_min_pb);
				viewHolder.iconView = (ImageView) view
						.findViewById(R.id.item_iocn);
				viewHolder.speedView = (TextView) view
						.findViewById(R.id.down_speed__tv);
				viewHolder.sizeView = (TextView) view
						.findViewById(R.id.size_tv);

				handleItemClick(info, viewHolder, position);
			} catch (Exception e) {
				e.getStackTrace();
			}
		}
	};

	@Override
	protected int setView() {
		return R.layout.activity_new_content;
	}

	@Override
	protected void findViews() {
		titleBar = (TitleBar) findViewById(R.id.activity_base_titlebar);
		listView = (ListView) findViewById(R.id.list_view);

	}

	@Override
	protected void initEvent() {
		listView.setOnItemClickListener(itemClickListener);
		// loadData calls setItems on this adapter, so it depends on the adapter already existing
		// here.
		adapter = new DownloadListAdapter(this, itemList);
		listView.setAdapter(adapter);
	}

	@Override
	protected void init() {
		setTitleText("资源详情");
		EventBus.getDefault().register(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void loadData() {
		try {
			// The field is replaced rather than filled, and the same list is then given to the
			// adapter, keeping click positions in step with the rows.
			itemList = (ArrayList<DownLoadInfo>) getIntent()
					.getSerializableExtra("INTENT_FLAG_OBJ");
			preview = getIntent().getBooleanExtra("INTENT_FLAG_PREVIEW", false);
			adapter.setItems(itemList);
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void handleItemClick(DownLoadInfo info, ViewHolder viewHolder,
			int position) {
		try {
			// Module 7 is opened directly, skipping the URL and status checks. A non-numeric
			// module id throws here and ends in the catch.
			if (7 == Integer.valueOf(info.getModuleId())) {
				openContent(info, preview);
			} else {
				// Every other module needs a URL. Without one, a toast is shown and nothing is
				// recorded.
				if (TextUtils.isEmpty(info.getUrl())) {
					showToastError(R.string.package_no_publish);
					return;
				}
				// The holder is stored before the switch, so progress events for this item can
				// find its row.
				downloadMap.put(info, viewHolder);

				switch (info.getStatus()) {
				case 0:
				case 5:
					CWLog.e("TAT",
							"★★★★★ DownloadStatus.STATUS_NORMAL");
					if (ErrorHandler.isStorageInsufficient(info)) {
						ErrorHandler.showStorageInsufficient(this,
								info.getSize());
						return;
					}
					if (NetworkUtils.isWifiOnline()) {
						DownloadTaskManager.getInstance().pauseTask(info);
						DownloadTaskManager.getInstance().resumeTask(info);
						DownloadTaskManager.getInstance().startTask(info);
					} else {
						ErrorHandler.showMobileDataWarning(this, info);
					}
					break;
				case 1:
					DownloadTaskManager.getInstance().pauseTask(info);
					break;
				case 2:
					DownloadTaskManager.getInstance().pauseTask(info);
					break;
				case 3:
					// A completed item is opened only if its resource JSON file exists. If the
					// file is missing, the download is started again on Wi-Fi, or the mobile-data
					// warning is shown.
					String path = FilePaths.getResourceJsonPath(
							info.getBookId(), info.getChapterId(),
							info.getModuleId(), info.getVersionId());
					File file = new File(path);
					if (file.exists()) {
						openContent(info, preview);
					} else {
						if (NetworkUtils.isWifiOnline()) {
							DownloadTaskManager.getInstance().startTask(info);
						} else {
							ErrorHandler.showMobileDataWarning(this, info);
						}
					}
					break;
				case 4:
					DownloadTaskManager.getInstance().resumeTask(info);
					break;

				}
			}
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	private void openContent(DownLoadInfo info,boolean previewMode) {
		try{
			// The progress indicator shown here is hidden in openByModule, in success when the
			// check passes, and in both failed callbacks.
			showCricleProgress();
			if(previewMode){
				openByModule(info);
			}else{
				ModuleOpener.openModule(NewTypeQrDetailActivity.this,info,null,null,null,-1,null,-1,previewMode,new RequestCallback() {
					@Override
					public void success(Object result) {
						final CheckValidBean bean=(CheckValidBean) result;
						// The progress is hidden when the bean reports isValid 1, or for module
						// ids 123 and 126 whatever the bean says. Any other result goes to the
						// services path.
						if((bean !=null && bean.isValid==1)||info.getModuleId().equals("123")||info.getModuleId().equals("126")){
							hideCricleProgress();
						}else{
							ServicesDialog.ServiceItemClickListener listener=new ServicesDialog.ServiceItemClickListener() {
								@Override
								public void onServicesItemClick(int i) {
									MeNavigator.openService(NewTypeQrDetailActivity.this,R.string.go_back,bean.services.get(i).id,-1,22,bean.msg);
								}
							};
							ServicesDialog dialog =new ServicesDialog(NewTypeQrDetailActivity.this, bean.services, listener);
							try{
								// With exactly one service, its page opens directly. With more,
								// the dialog lists them, and its message is set after show().
								if(bean.services.size()==1){
									MeNavigator.openService(NewTypeQrDetailActivity.this,R.string.go_back,bean.services.get(0).id,-1,22,bean.msg);
								}else{
									dialog.show();
									dialog.setMessage(bean.msg);
								}
							}catch(Exception e){
								e.getStackTrace();
							}
						}
					}
					@Override
					public void failed(Object result) {
						hideCricleProgress();
					}
					@Override
					public void failed(int errorCode, Object result) {
						hideCricleProgress();
					}
				});
			}
		}catch(Exception e){
			e.getStackTrace();
		}
	}

	public void onEventMainThread(DownLoadEvent event) {
		try {
			DownLoadInfo info = event.getInfo();
			ViewHolder viewHolder = findHolder(info);
			// The clicked row may since have been recycled for another item: it is drawn only while
			// it still shows this one.
			if (info.equals(listView.getItemAtPosition(listView.getPositionForView(viewHolder.progressCircle)))) {
				updateItemView(info, viewHolder);
			}
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	/**
	 * Matches on moduleId and versionId only, not on equals. Returns null for items never clicked;
	 * onEventMainThread then fails inside its catch and the event is dropped.
	 */
	private ViewHolder findHolder(DownLoadInfo key) {
		try {
			Iterator<DownLoadInfo> it = downloadMap.keySet().iterator();
			while (it.hasNext()) {
				DownLoadInfo infoKey = it.next();
				if (infoKey.getModuleId().equals(key.getModuleId())
						&& infoKey.getVersionId().equals(key.getVersionId())) {
					return downloadMap.get(infoKey);
				}
			}
		} catch (Exception e) {
			e.getStackTrace();
		}

		return null;
	}

	private void updateItemView(DownLoadInfo info, ViewHolder holder) {
		try {
			ProgressCircle progressBar = holder.progressCircle;
			TextView sizeView = holder.sizeView;
			TextView speedView = holder.speedView;
			// Each redraw first shows the circle, hides the icon and clears the error mark, so the
			// previous event's look does not carry over.
			holder.iconView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setIsError(false);
			// Module 7 is always drawn as completed, matching handleItemClick, which opens it
			// without downloading.
			if (Integer.parseInt(info.getModuleId()) == 7) {
				progressBar.showCompleted();
				speedView.setVisibility(View.GONE);
				sizeView.setVisibility(View.GONE);

			} else {
				switch (info.getStatus()) {
				case 0:
					progressBar.setPercent(0.0F);
					// At status 0, the error mark appears only when the URL is empty.
					progressBar.setIsError(TextUtils.isEmpty(info.getUrl()));
					progressBar.showNormal();
					break;
				case 1:
					progressBar.showWaiting();
					sizeView.setVisibility(View.VISIBLE);
					speedView.setVisibility(View.VISIBLE);
					sizeView.setText(info.getSize() + " MB");
					break;
				case 2:
					// The progress held by the manager's task for the same item is used when there
					// is one. For example, progress 40 shows the text "40/" and sets the circle to
					// 0.4.
					DownLoadInfo task = DownloadTaskManager.getInstance()
							.findTask(info);
					if (task != null) {
						info.setProgress(task.getProgress());
					}
					speedView.setText(info.getProgress() + "/");
					progressBar.setPercent(info.getProgress() / 100.0F);
					break;
				case 3:
					CWLog.e("TAT",
							"C1 ====== DownloadStatus.STATUS_COMPLETED !!!!!!!!!");
					String path = FilePaths.getResourceJsonPath(
							info.getBookId(), info.getChapterId(),
							info.getModuleId(), info.getVersionId());
					File file = new File(path);
					// A completed item whose JSON file is missing shows the icon instead of the
					// circle.
					if (file.exists()) {
						progressBar.showCompleted();
					} else {
						progressBar.setVisibility(View.GONE);
						holder.iconView.setVisibility(View.VISIBLE);
					}
					speedView.setVisibility(View.GONE);
					sizeView.setVisibility(View.GONE);
					break;
				case 4:
					progressBar.showPaused();
					break;
				case 22:
					CWLog.e("TAT",
							"C1 ====== DownloadStatus.STATUS_UPZIPING");
					progressBar.showWaiting();
					break;
				case 5:
					Log.i("qr_detail", getClass().getName() + "DownloadStatus.STATU_FAILED" + info.getChapterName());
					progressBar.showFailed();
					break;

				}

			}
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	public void openByModule(DownLoadInfo info) {
		try {
			hideCricleProgress();
			// 处理内容完成后的操作
			int moduleId = Integer.parseInt(info.getModuleId());
			switch (moduleId) {
			case 5:
				String path = FilePaths.getResourceJsonPath(info.getBookId(),
						info.getChapterId(), info.getModuleId(),
						info.getVersionId());
				File file = new File(path);
				// Module 5 opens only when its resource JSON file exists. Otherwise the offline
				// toast is shown.
				if (file.exists()) {
					EpaperNavigator.openEpaper(R.string.go_back, this, info, null, -1);
				} else {
					CWToast.makeText(
							this,
							R.string.offline_answer, 1,
							true).setToastType(2).show();
				}
				break;
			case 7:
				MeNavigator.openResource(R.string.go_back, this, info, null, -1);
				break;
			case 30:
				EpaperNavigator.openEpaper(R.string.go_back, this, info, null, -1);
				break;
			case 123:
			case 126:
				VideoExplanationNavigator.openVideoExplanation(R.string.go_back,
						NewTypeQrDetailActivity.this, info, null, 0, null,
						null, 0, preview, null);
				break;
			case 124:
				MeNavigator.openDetail(this, null, null, info, -1,
						2, "", 0,
						23);
				break;
			case 10:
				// Modules 10, 127 and 15 first check availability and stop at the unavailable
				// message when it fails.
				if(ErrorHandler.isUnavailable(info)){
					ErrorHandler.showUnavailable(this);
					break;
				}
				ResourceChoiceDialog talkDialog = new ResourceChoiceDialog(this, "0", info, null,
					-1, info.getResourceType(), -1,-1);
				talkDialog.show();
				break;
			case 127:
				if(ErrorHandler.isUnavailable(info)){
					ErrorHandler.showUnavailable(this);
					break;
				}
				ResourceChoiceDialog dialog = new ResourceChoiceDialog(this, "0", info, null,
						-1,info.getResourceType(),-1,-1);
				dialog.show();
				break;
			case 15:
				if(ErrorHandler.isUnavailable(info)){
					ErrorHandler.showUnavailable(this);
					break;
				}
				// Module 15 opens the detail only for type 1. Other types leave the switch without
				// any feedback.
				if(info != null && info.getType() == 1){
					EpaperNavigator.openEpaperDetail(R.string.go_back , this, "0" , info , null, "", 
							1,-1, -1,null,0);
				}
				break;
			default:
				CWToast.makeText(this, R.string.unknown_type, 1, true)
						.setToastType(2).show();
				break;
			}
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

}
