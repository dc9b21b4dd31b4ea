/*
 * Shows the contents of one chapter of a package as a list, with one row per undeleted resource
 * across the chapter's modules, and drives downloading and opening each resource. A cached module
 * list is read on a worker thread and is then replaced by the server's list. Both paths flatten
 * the modules into contentList and moduleByPosition, merge them with the stored download tasks
 * into downLoadInfos, and hand all three to the adapter. A row click finds that row's download
 * record and either opens the resource or starts, pauses or resumes its download, remembering the
 * row's views so that download events posted through EventBus can redraw them. The ids read in
 * preCreate key the cache and the requests, and init uses the chapter info for the title, so both
 * must be set before init and loadData run.
 */
package com.caldario.epaper.modules.epaper.ui;

import android.net.TrafficStats;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.event.download.DownLoadEvent;
import com.caldario.epaper.modules.epaper.adapter.ContentListAdapter;
import com.caldario.epaper.modules.epaper.bean.CatalogueInfo;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.epaper.bean.ModuleContent;
import com.caldario.epaper.modules.epaper.data.EpaperApi;
import com.caldario.epaper.modules.epaper.util.ServicesDialog;
import com.caldario.epaper.modules.me.bean.CheckValidBean;
import com.caldario.epaper.modules.me.util.MeNavigator;
import com.caldario.epaper.util.ErrorHandler;
import com.caldario.epaper.util.FileImageUtils;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.ModuleOpener;
import com.caldario.epaper.util.RequestCallback;
import com.caldario.epaper.util.UserPrefStore;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.util.download.DownloadDao;
import com.caldario.epaper.util.download.DownloadTaskManager;
import com.caldario.epaper.util.download.ProgressCircle;
import com.caldario.epaper.widget.EmptyFooterView;
import com.caldario.eventbus.EventBus;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.utils.ThreadPoolManager;
import com.caldario.mobilelib.widget.TitleBar;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 目录界面
 */
public class NewContentActivity2 extends BaseActivity {
	/**
	 * Package taken from the intent; its free and required flags, product name and cover are
	 * copied into every download record built here.
	 */
	private EpaperInfo epaperInfo;
	private CatalogueInfo catalogueInfo;// 章节
	private ListView listView;
	private String chapterId;
	private String packageId;
	private com.caldario.epaper.modules.epaper.bean.Module currentModule;
	private ContentListAdapter adapter;

	private List<EpaperInfo.Server> serverList;
	/**
	 * Stays -1 when the intent has no service id; openResource offers the service choice only in
	 * that case.
	 */
	private int serviceId;
	/** 模块信息列表 */
	private Map<Integer, com.caldario.epaper.modules.epaper.bean.Module> moduleByPosition = new HashMap<Integer, com.caldario.epaper.modules.epaper.bean.Module>();
	/**
	 * Replaced as a whole by the cached or server result; buildModuleContents reads it to rebuild
	 * the rows.
	 */
	private ArrayList<com.caldario.epaper.modules.epaper.bean.Module> moduleList = new ArrayList<com.caldario.epaper.modules.epaper.bean.Module>();
	/** 下载实体 */
	private List<DownLoadInfo> downLoadInfos = new ArrayList<DownLoadInfo>();// 下载列表
	/**
	 * Filled only by handleItemClick, so only rows clicked in this activity get live progress;
	 * lookups match on module and version id rather than on key identity.
	 */
	private Map<DownLoadInfo, DownloadViewHolder> viewHolderByInfo = new HashMap<DownLoadInfo, DownloadViewHolder>();
	/**
	 * Baseline for calculateSpeed, taken when the activity object is created, so the first
	 * measured interval starts there.
	 */
	private long lastRxBytes = TrafficStats.getTotalRxBytes();

	/**
	 * Flattened rows in list order; the same list object is given to the adapter in init and is
	 * refilled in place by buildModuleContents.
	 */
	private List<ModuleContent> contentList = new ArrayList<ModuleContent>();

	/**
	 * Views of a clicked row, looked up at click time and used by download events to draw that
	 * row's progress while the row still shows the clicked position.
	 */
	private class DownloadViewHolder {
		public ProgressCircle progressCircle;
		public ImageView icon;
		public TextView speedText;
		public TextView sizeText;
		public int position;
	}

	@Override
	protected void preCreate() {
		// If an extra is absent, the matching id stays null and becomes the text "null" inside the
		// cache key.
		epaperInfo = (EpaperInfo) getIntent().getSerializableExtra(
				"INTENT_FLAG_OBJ");
		catalogueInfo = (CatalogueInfo) getIntent().getSerializableExtra(
				"INTENT_FLAG_CATALOGUE_INFO");
		if (epaperInfo != null) {
			packageId = epaperInfo.getPackageId();
		}
		if (catalogueInfo != null) {
			chapterId = catalogueInfo.getId();
		}
		serviceId = getIntent().getIntExtra(
				"INTENT_FLAG_SERVICE_ID", -1);
		serverList = (List<EpaperInfo.Server>) getIntent().getSerializableExtra(
				"INTENT_FLAG_OBJ_LIST");
	}

	@Override
	protected int setView() {
		return R.layout.activity_new_content;
	}

	@Override
	protected void findViews() {
		titleBar = (TitleBar) findViewById(R.id.activity_base_titlebar);
		listView = (ListView) findViewById(R.id.list_view);
		listView.setOnItemClickListener(itemClickListener);
	}

	@Override
	protected void initEvent() {

	}

	@Override
	protected void init() {
		// Registering here and unregistering in onDestroy bounds the period in which
		// onEventMainThread can be called.
		EventBus.getDefault().register(this);
		titleBar.setTitle(catalogueInfo.getName());
		// The adapter receives the same list and map objects, so clearing and refilling them in
		// buildModuleContents changes what it holds even before refreshAdapter runs.
		adapter = new ContentListAdapter(NewContentActivity2.this, contentList,
				moduleByPosition);
		listView.setAdapter(adapter);
	}

	@Override
	protected void loadData() {
		loadChapters();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 解除下载器订阅
		EventBus.getDefault().unregister(this);
	}

	/**
	 * By EventBus naming convention this handler runs on the main thread, so it can touch the row
	 * views directly.
	 */
	public void onEventMainThread(DownLoadEvent event) {
		DownLoadInfo info = event.getDownLoadInfo();
		DownloadViewHolder viewHolder = findViewHolder(info);
		// 只更新本界面点击过的条目
		if (viewHolder != null) {
			// A row since scrolled away, or reused for another item, is drawn again by the adapter.
			if (listView.getPositionForView(viewHolder.progressCircle) == viewHolder.position) {
				updateItemView(info, viewHolder);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Matches on module id and version id instead of object identity, because each reload replaces
	 * the DownLoadInfo objects; returns the first match or null.
	 */
	private DownloadViewHolder findViewHolder(DownLoadInfo downloadInfo) {
		for (DownLoadInfo info : viewHolderByInfo.keySet()) {
			if (info.getModuleId().equals(downloadInfo.getModuleId())
					&& info.getVersionId().equals(downloadInfo.getVersionId())) {
				return viewHolderByInfo.get(info);
			}
		}
		return null;
	}

	/** 该章节下所有模块的数据 */
	private void loadChapters() {
		// The cache read runs on the thread pool; both the hit and the miss paths reach
		// loadChaptersFromServer, so cached rows show only until the server list replaces them.
		ThreadPoolManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				UserPrefStore.getInstance().loadSerializable(
						"SHARE_KEY_BOOK_CHAPTER" + packageId
								+ chapterId,
						new com.caldario.mobilelib.callback.BaseCallback() {
							@Override
							public void failed(int code, Object error) {
								loadChaptersFromServer();
							}

							@Override
							public void failed(Object error) {
								loadChaptersFromServer();
							}

							@Override
							public void success(Object result) {
								try {
									if (result != null) {
										moduleList = (ArrayList<com.caldario.epaper.modules.epaper.bean.Module>) result;
										if (moduleList != null) {
											buildModuleContents();
											// The stored tasks must be queried first, because
											// buildDownLoadInfos matches against the downLoadInfos
											// field before its returned list replaces it.
											downLoadInfos = DownloadDao
													.queryTasksByChapterAndType(packageId,
															chapterId, 1);
											downLoadInfos = buildDownLoadInfos(contentList);
											if (downLoadInfos.size() != 0
													&& downLoadInfos != null) {
												Log.d("DownLoadInfos",
														"######mDownLoadInfos.size()#######"
																+ downLoadInfos
																		.size());
											} else {
												Log.d("DownLoadInfos",
														"####mDownLoadInfos.size() == 0 || mDownLoadInfos == null#########");
											}
											refreshAdapter();
										}
									}
									// The server fetch runs even after a cache hit, to refresh the
									// cached rows.
									loadChaptersFromServer();
								} catch (Exception e) {
									e.getStackTrace();
								}
							}
						});
			}
		}, 10);

	}

	/**
	 * On success, caches the list under the same key loadChapters reads, then rebuilds rows and
	 * download records; failures only show a toast and leave the current list as it is.
	 */
	private void loadChaptersFromServer() {
		EpaperApi.getInstance().getChapterModules(packageId, chapterId, null,
				new RequestCallback(NewContentActivity2.this, ""
						+ EApplication.getInstance().getUserInfo().getUserId()) {
					@Override
					public void success(Object result) {
						try {
							moduleList = (ArrayList<com.caldario.epaper.modules.epaper.bean.Module>) result;
							UserPrefStore.getInstance().saveSerializable(
									"SHARE_KEY_BOOK_CHAPTER"
											+ packageId + chapterId, moduleList);
							buildModuleContents();
							downLoadInfos = DownloadDao.queryTasksByChapterAndType(packageId,
									chapterId, 1);
							downLoadInfos = buildDownLoadInfos(contentList);
							if (downLoadInfos.size() != 0
									&& downLoadInfos != null) {
								Log.d("DownLoadInfos",
										"######mDownLoadInfos.size()#######"
												+ downLoadInfos.size());
							} else {
								Log.d("DownLoadInfos",
										"####mDownLoadInfos.size() == 0 || mDownLoadInfos == null#########");
							}
							refreshAdapter();
							// Adds a non-selectable footer when no rows remain, for example when
							// every resource is marked deleted.
							if (contentList == null || contentList.size() == 0) {
								EmptyFooterView view = new EmptyFooterView(NewContentActivity2.this);
								listView.addFooterView(view, null, false);
							}
						} catch (Exception e) {
							e.getStackTrace();
						}
					}

					@Override
					public void failed(int status, Object error) {
						super.failed(status, error);
						toastInCenter(getString(R.string.connect_disable));
					}

					@Override
					public void failed(Object error) {
						toastInCenter(getString(R.string.connect_disable));
					}
				});
	}

	/**
	 * Rows follow module order and then each module's resource order; resources whose isDeleted is
	 * "1" are skipped.
	 */
	private void buildModuleContents() {
		moduleByPosition.clear();
		contentList.clear();
		for (com.caldario.epaper.modules.epaper.bean.Module module : moduleList) {
			List<ModuleContent> contents = module.getResourceList();
			if (contents != null && contents.size() > 0) {
				for (int i = 0; i < contents.size(); i++) {
					ModuleContent content = contents.get(i);
					if (!TextUtils.isEmpty(content.isDeleted)
							&& content.isDeleted.equals("1")) {
						//如果isDeleted字段值为1表示删除，则不显示在目录
					} else {
						contentList.add(contents.get(i));
						// The key is the 1-based list position: module A with two resources and
						// module B with one give keys 1 and 2 for A and key 3 for B, so row
						// position p is always looked up as p + 1.
						moduleByPosition.put(contentList.size(), module);
					}
				}
			}
		}
	}

	private void refreshAdapter() {
		adapter.update(contentList, moduleByPosition, downLoadInfos);
	}

	/** 更新数据 填入实体 */
	private List<DownLoadInfo> buildDownLoadInfos(
			List<ModuleContent> contentList) {
		// Builds one candidate per row, then either updates the stored record with the same module
		// id, version id and type 1, or creates a new record with status 0; each is saved through
		// DownloadDao and returned in row order.
		List<DownLoadInfo> netDownLoadInfos = new ArrayList<DownLoadInfo>();
		List<DownLoadInfo> updataInfos = new ArrayList<DownLoadInfo>();
		fillDownLoadInfos(netDownLoadInfos, contentList);
		for (DownLoadInfo info : netDownLoadInfos) {
			if (info == null) {
				continue;
			}
			boolean isItemExits = false;
			// At this point the field still holds the stored tasks queried just before this call.
			for (DownLoadInfo localData : downLoadInfos) {
				if (localData == null) {
					continue;
				}
				if (localData.getModuleId().equals(info.getModuleId())
						&& localData.getVersionId().equals(info.getVersionId())
						&& localData.getType() == 1) {
					localData.setChapterName(info.getChapterName());
					localData.setUrl(info.getUrl());
					localData.setSavePath(info.getSavePath());
					localData.setSize(info.getSize());
					localData.setIsFree(epaperInfo.getIsFree());
					localData.setIsKaoShi(epaperInfo.getRequired());
					updataInfos.add(localData);
					isItemExits = true;
					Log.d("DownLoadInfos", "#####for  insertDetail############");
					// A stored status 2 is saved as 4, so a record left at 2 comes back as 4 and a
					// click resumes it instead of pausing it.
					if (localData.getStatus() == 2) {
						localData.setStatus(4);
					}
					DownloadDao.saveTask(localData);
					break;
				}
			}
			// fillDownLoadInfos always sets type 1, so every row without a stored match gets a new
			// record.
			if (!isItemExits && info != null
					&& info.getType() == 1) {
				DownLoadInfo newDownLoadInfo = new DownLoadInfo();
				newDownLoadInfo.setBookId(packageId);
				newDownLoadInfo.setChapterId(chapterId);
				newDownLoadInfo.setBookName(epaperInfo.getProductName());
				newDownLoadInfo.setIconUrl(epaperInfo.getCover());
				newDownLoadInfo.setVersionId(info.getVersionId());
				newDownLoadInfo.setType(1);
				newDownLoadInfo.setModuleId(info.getModuleId());
				newDownLoadInfo.setChapterName(info.getChapterName());
				newDownLoadInfo.setUrl(info.getUrl());
				newDownLoadInfo.setSavePath(info.getSavePath());
				newDownLoadInfo.setStatus(0);
				newDownLoadInfo.setSize(info.getSize());
				newDownLoadInfo.setResourceName(info.getResourceName());
				newDownLoadInfo.setResourceType(info.getResourceType());
				newDownLoadInfo.setIsFree(epaperInfo.getIsFree());
				newDownLoadInfo.setIsKaoShi(epaperInfo.getRequired());
				updataInfos.add(newDownLoadInfo);
				DownloadDao.saveTask(newDownLoadInfo);
				Log.d("DownLoadInfos", "#####getType  insertDetail############");
				CWLog.e("TAT", "newDownLoadInfo" + newDownLoadInfo.toString());
			}
		}
		return updataInfos;
	}

	/** 将getResourceList()的数据填入DownLoadInfo列表 */
	private void fillDownLoadInfos(List<DownLoadInfo> netDownLoadInfos,
			List<ModuleContent> contentList) {
		// Reads moduleByPosition with i + 1, so it must run after buildModuleContents has filled
		// the same contentList.
		for (int i = 0; i < contentList.size(); i++) {
			ModuleContent content = contentList.get(i);
			if (content == null) {
				continue;
			}
			com.caldario.epaper.modules.epaper.bean.Module module = moduleByPosition.get(i + 1);
			String resourceUrl = content.getResourceUrl();
			DownLoadInfo info = new DownLoadInfo();
			info.setUrl(resourceUrl);
			info.setChapterId(catalogueInfo.getId());
			info.setChapterName(catalogueInfo.getName());
			info.setHash(catalogueInfo.getHash());
			info.setSavePath(FileImageUtils.getLocalResourcePath(resourceUrl));
			info.setType(1);
			info.setResourceName(content.getResourceName());
			info.setResourceType(content.getResourceType());
			// Without a module for the row, the module id stays unset and no stored record can
			// match it.
			if (module != null) {
				info.setModuleId(String.valueOf(module.getModuleInfo()
						.getModuleId()));
			}
			info.setVersionId(content.getVersionId());
			String fileSize = content.getFileSize();
			// Keeps the text before the first space, so "12.5 MB" gives "12.5"; a value with no
			// space leaves the size unset.
			if (!TextUtils.isEmpty(fileSize) && fileSize.contains(" "))
				info.setSize(fileSize.split(" ")[0]);
			info.setIsFree(epaperInfo.getIsFree());
			netDownLoadInfos.add(info);
		}
	}

	public void handleItemClick(ModuleContent content, DownLoadInfo downloadInfo,
			DownloadViewHolder viewHolder, int position) {
		// Module id 7 opens at once, with no URL check and no download step; Integer.valueOf
		// throws NumberFormatException for a non-numeric id.
		if (7 == Integer.valueOf(downloadInfo.getModuleId())) {
			openResource(content, downloadInfo, position);
			return;
		}
		if (TextUtils.isEmpty(downloadInfo.getUrl())) {
			showToastError(R.string.package_no_publish2);
			return;
		}
		// Stored before the switch so that the events for this task are drawn into the clicked
		// row.
		viewHolderByInfo.put(downloadInfo, viewHolder);
		// Status 1 and 4 resume, 2 pauses, 0, 5 and 22 start after the space and Wi-Fi checks, and
		// 3 opens the resource if its unpacked file is present.
		switch (downloadInfo.getStatus()) {
		case 1:
			Log.d(TAG,
					"##########DownloadStatus.STATUS_LOADING############");
			DownloadTaskManager.getInstance().resumeTask(downloadInfo);
			break;
		case 2:
			Log.d(TAG,
					"##########DownloadStatus.STATUS_DOWNLOADING############");
			DownloadTaskManager.getInstance().pauseTask(downloadInfo);
			break;
		case 0:
		case 5:
		case 22:
			CWLog.e("TAT", "★★★★★ DownloadStatus.STATUS_NORMAL");
			// When the failure was lack of space, only the dialog with the size is shown and no
			// task starts.
			if (ErrorHandler.isNoSpaceFailure(downloadInfo)) {
				ErrorHandler.showNoSpaceDialog(this,downloadInfo.getSize());
				break;
			}
			// Without Wi-Fi, only the non-Wi-Fi dialog is shown and the task is not started here.
			if (!NetworkUtils.isWifiOnline()) {
				ErrorHandler.showNonWifiDialog(
						NewContentActivity2.this, downloadInfo);
			} else {
				DownloadTaskManager.getInstance().startTask(downloadInfo);
			}
			break;
		case 3:
			// The completed status alone is not relied on: the resource JSON path built from book,
			// chapter, module and version must exist, or the download is started again.
			String path = FilePaths.getResourceJsonPath(downloadInfo.getBookId(), downloadInfo.getChapterId(), downloadInfo.getModuleId(), content.getVersionId());
			File file = new File(path);
			if (file.exists()) {
				openResource(content, downloadInfo, position);
			} else {
				if (!NetworkUtils.isWifiOnline()) {
					ErrorHandler.showNonWifiDialog(
							NewContentActivity2.this, downloadInfo);
				} else {
					DownloadTaskManager.getInstance().startTask(downloadInfo);
				}
			}

			break;
		case 4:
			DownloadTaskManager.getInstance().resumeTask(downloadInfo);
			break;
		default:
			break;
		}
	}

	private void openResource(final ModuleContent content,
			DownLoadInfo downloadInfo, int position) {
		// Row position p maps to key p + 1, following buildModuleContents.
		currentModule = moduleByPosition.get(position + 1);
		List<ModuleContent> contents = currentModule.getResourceList();
		// Index of the clicked content within its module's resource list, matched on version and
		// parent version id; it stays 0 if nothing matches.
		int checkedIndex = 0;
		for (int j = 0; j < contents.size(); j++) {
			if (content.getVersionId().equals(contents.get(j).getVersionId())
					&& content.getParentVersionId().equals(
							contents.get(j).getParentVersionId())) {
				checkedIndex = j;
				break;
			}
		}
		int moduleId;
		if (downloadInfo != null
				&& downloadInfo.getType() == 1) {
			moduleId = Integer.parseInt(downloadInfo.getModuleId());
		} else {
			moduleId = currentModule.getModuleInfo()
					.getModuleId();
		}
		// The progress circle shown here is hidden by either failure callback.
		showCricleProgress();
		ModuleOpener.openModule(this, downloadInfo, currentModule, epaperInfo,
				content, serviceId, serverList, checkedIndex, false,
				new com.caldario.mobilelib.callback.BaseCallback() {
					@Override
					public void success(Object result) {
						CheckValidBean validBean = (CheckValidBean) result;
						// Only when no service id was passed and the result reports isValid 0: a
						// single service opens its detail page directly, otherwise a dialog lists
						// the services.
						if (serviceId == -1 && validBean != null
								&& validBean.isValid == 0) {
							ServicesDialog.ServiceItemClickListener listener = new ServicesDialog.ServiceItemClickListener() {
								@Override
								public void onServicesItemClick(int index) {
									MeNavigator.openServiceDetail(
											NewContentActivity2.this,
											R.string.go_back,
											validBean.services.get(index).id,
											-1,
											22,
											validBean.msg);
								}
							};

							ServicesDialog dialog = new ServicesDialog(
									NewContentActivity2.this,
									validBean.services, listener);
							// Exceptions thrown while opening the detail page or showing the
							// dialog are swallowed.
							try {
								if (validBean.services.size() == 1) {
									MeNavigator
											.openServiceDetail(NewContentActivity2.this,
													R.string.go_back,
													validBean.services.get(0).id,
													-1,
													22,
													validBean.msg);
								} else {
									dialog.show();
									dialog.setMessage(validBean.msg);
								}
							} catch (Exception e) {
							}
						}
					}

					@Override
					public void failed(Object error) {
						hideCricleProgress();
					}

					@Override
					public void failed(int code, Object msg) {
						hideCricleProgress();
					}
				});
	}

	/**
	 * Resets the row to show the progress circle without an error mark, then draws the state for
	 * the current status.
	 */
	private void updateItemView(DownLoadInfo info, DownloadViewHolder viewHolder) {
		ProgressCircle progress = viewHolder.progressCircle;
		TextView downSize = viewHolder.sizeText;
		TextView downSpeed = viewHolder.speedText;
		viewHolder.icon.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
		progress.setIsError(false);
		switch (info.getStatus()) {
		case 0:
			progress.setProgress(0f);
			// A record with an empty URL shows the error mark at zero progress.
			progress.setIsError(TextUtils.isEmpty(info.getUrl()));
			progress.showNormal();
			break;

		case 1:
			progress.showWaiting();
			downSize.setVisibility(View.VISIBLE);
			downSpeed.setVisibility(View.VISIBLE);
			downSize.setText(info.getSize() + " MB");
			break;
		case 2:
			// The task manager's live progress is copied onto the record when it has a running
			// task for it.
			DownLoadInfo taskInfo = DownloadTaskManager
					.getInstance().findTask(info);
			if (taskInfo != null) {
				info.setProgress(taskInfo.getProgress());
			}
			// 下载速度
			try {
				// Progress is a percentage: progress 40 with size "12.5" gives 0.4 × 12.5 = 5 MB,
				// shown as "5MB/".
				double percent = info.getProgress() * 0.01;
				double downloadedMB = percent * Double.valueOf(info.getSize());
				DecimalFormat df = new DecimalFormat("#.##");
				String size = df.format(downloadedMB);
				downSpeed.setText(size + "MB" + "/");
				long currentSpeedKB = calculateSpeed();
				// Remaining KB divided by the measured speed: (12.5 − 5) × 1024 / 768 ≈ 10 gives
				// "00:10"; a speed of 0 yields Infinity, which the int cast turns into
				// Integer.MAX_VALUE, so "59:59" is shown.
				int time = (int) ((float) (Double.valueOf(info.getSize()) - downloadedMB) * 1024.0F / currentSpeedKB);
				String timeFormat = formatTime(time);
				downSize.setText(info.getSize() + " MB" + "," + timeFormat);
			} catch (Exception e) {
				e.printStackTrace();
			}
			progress.setProgress(info.getProgress() / 100f);
			break;
		case 3:
			CWLog.e("TAT", "C1 ====== DownloadStatus.STATUS_COMPLETED !!!!!!!!!");
			// Completed but with the resource file missing shows the plain icon instead of the
			// circle.
			String path = FilePaths.getResourceJsonPath(info);
			File file = new File(path);
			if (file.exists()) {
				progress.showCompleted();
			} else {
				progress.setVisibility(View.GONE);
				viewHolder.icon.setVisibility(View.VISIBLE);
			}
			downSpeed.setVisibility(View.GONE);
			downSize.setVisibility(View.GONE);
			break;
		case 4:
			progress.showPaused();
			break;
		case 5:
			Log.i("kestrel", getClass().getName()
					+ "DownloadStatus.STATU_FAILED"
					+ info.getChapterName());
			progress.showFailed();
			break;
		case 22:
			CWLog.e("TAT", "C1 ====== DownloadStatus.STATUS_UPZIPING");
			progress.showWaiting();
			break;
		default:
			break;
			
		}
	}

	/**
	 * Formats seconds as mm:ss, for example 125 gives "02:05"; 3600 or more is shown as "59:59".
	 */
	private String formatTime(int value) {
		String minute = null;
		String second = null;
		int secondTemp = 0;
		int minuteTemp = 0;

		minuteTemp = value / 60;
		if (minuteTemp < 10) {
			minute = "0" + minuteTemp;
		} else if (minuteTemp <= 59) {
			minute = "" + minuteTemp;
		} else {
			return "59:59";
		}
		secondTemp = value % 60;
		if (secondTemp < 10) {
			second = "0" + secondTemp;
		} else {
			second = "" + secondTemp;
		}
		return minute + ":" + second;
	}

	/**
	 * Counts bytes received by the whole device since the previous call, in KB, without dividing
	 * by elapsed time, so the estimate in seconds holds only when calls are about one second
	 * apart.
	 */
	private long calculateSpeed() {
		long speed = TrafficStats.getTotalRxBytes() - lastRxBytes;
		lastRxBytes = TrafficStats.getTotalRxBytes();
		return speed / 1024;
	}
	/** 找到当前item对应的下载实体 */
	private DownLoadInfo findDownLoadInfo(ModuleContent moduleContent,
			com.caldario.epaper.modules.epaper.bean.Module module) {
		// Returns the first record with the same module id and version id, or null when there is
		// none.
		if (downLoadInfos != null && downLoadInfos.size() > 0) {
			for (int i = 0; i < downLoadInfos.size(); i++) {
				if (downLoadInfos.get(i).getModuleId()
						.equals(String.valueOf(module.getModuleInfo().getModuleId()))
						&& downLoadInfos.get(i).getVersionId()
								.equals(moduleContent.getVersionId())) {
					DownLoadInfo downloadInfo = downLoadInfos.get(i);
					Log.d("orion", "--------getLastViewgetDownLoadInfo-----"
							+ downloadInfo.getStatus());
					return downloadInfo;
				}
			}
		}
		return null;
	}

	/**
	 * Captures the clicked row's views so that later download events for that resource can redraw
	 * this row.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes contentList directly; the only footer is added when the list is
			// empty, and it is not selectable.
			final ModuleContent content = contentList.get(position);
			currentModule = moduleByPosition.get(position + 1);
			DownLoadInfo info = findDownLoadInfo(content, currentModule);
			DownloadViewHolder viewHolder = new DownloadViewHolder();
			viewHolder.progressCircle = (ProgressCircle) view.findViewById(R.id.directory_item_min_pb);
			viewHolder.icon = (ImageView) view.findViewById(R.id.item_iocn);
			viewHolder.speedText = (TextView) view.findViewById(R.id.down_speed__tv);
			viewHolder.sizeText = (TextView) view.findViewById(R.id.size_tv);
			viewHolder.position = position;
			handleItemClick(content, info,viewHolder, position);
		}
	};
}
