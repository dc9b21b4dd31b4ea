/*
 * Keeps an in-memory list of active download records, drives each through a FileDownloader
 * download and a ZipHelper unzip, and persists each change through DownloadDao. A record goes
 * through waiting (1) and downloading (2), then unzipping (22) once the file is complete, and ends
 * finished (3) or in error (5); pause sets 4 and stop sets 0. Library tasks are kept in
 * runningTasks, keyed by version id for type 1 and by chapter id otherwise, so pause, stop and the
 * listener can find them. Every state change is written on a pool thread by saveInBackground and
 * announced as a DownLoadEvent on the EventBus.
 */
package com.caldario.epaper.util.download;

import android.text.TextUtils;
import android.util.Log;

import com.caldario.epaper.event.download.DownLoadEvent;
import com.caldario.epaper.util.ErrorHandler;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.FileImageUtils;
import com.caldario.epaper.util.NetworkDiagnostics;
import com.caldario.eventbus.EventBus;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.FileUtils;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.utils.ZipHelper;
import com.caldario.mobilelib.utils.PathUtils;
import com.caldario.mobilelib.utils.ThreadPoolManager;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资源下载控制器
 * 
 */
public class DownloadTaskManager {
	/**
	 * Set by initInstance and cleared by release.
	 */
	private static DownloadTaskManager instance;

	public static final String cachePath = PathUtils.getCachePath();
	public static final String unzipPath = PathUtils.getUnzipPath();

	/* 单个任务的所有相关信息 */
	private List<DownLoadInfo> taskList;

	/**
	 * Maps a version id (type 1) or chapter id to the library task last started for it; a new
	 * start with the same key replaces the entry.
	 */
	private Map<String, BaseDownloadTask> runningTasks = new HashMap<String, BaseDownloadTask>();

	/**
	 * Synchronized on the class, so only one thread builds the instance and runs its loading.
	 */
	public static synchronized DownloadTaskManager getInstance() {
		if (instance == null) {
			initInstance();
		}
		return instance;
	}

	private static synchronized void initInstance() {
		if (instance == null) {
			instance = new DownloadTaskManager();
			instance.loadTasks();
		}
	}

	/**
	 * Loading runs restoreTasks, so the first getInstance call can already start downloads and
	 * unzips. It runs once the instance is set: the events restoreTasks posts reach subscribers
	 * that call getInstance.
	 */
	private DownloadTaskManager() {
	}

	/**
	 * 开始下载任务
	 * 
	 * @param task
	 */
	public void startTask(DownLoadInfo task) {
		try {
			// Matching goes through taskList.indexOf, so an equal record already in the list is
			// used in place of the argument and keeps its state.
			DownLoadInfo executeTask = findTask(task);
			if (executeTask != null) {
				task = executeTask;
			}

			// A task being unzipped (22) is downloaded already: a second download would report on it
			// after the unzip took it off the list, and the homework list finds no task for it.
			if (task == null || TextUtils.isEmpty(task.getUrl()) || task.getStatus() == 22) {
				return;
			}

			// Only an empty save path is filled in, so a stored path keeps pointing at the same
			// file.
			if (TextUtils.isEmpty(task.getSavePath())) {
				// 根据资源url，决定本地保存位置信息
				task.setSavePath(FileImageUtils.getLocalResourcePath(task
						.getUrl()));
			}

			if (!taskList.contains(task)) {
				// 新任务加入
				taskList.add(task);
			}

			// The download starts before the record is saved, and the save runs on a pool thread,
			// so the event can be posted before the row is written.
			startDownload(task);

			saveInBackground(task);
            EventBus.getDefault().post(new DownLoadEvent(task, null));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks the record as unzipping, saves and posts that, then unpacks its save file into
	 * unzipPath; the callback sets the final status.
	 */
	private void startUnzip(DownLoadInfo unzipInfo) {

		CWLog.i("DLState", "STATU_UPZIPING");

		DownLoadInfo executeTask = findTask(unzipInfo);
		if (executeTask != null) {
			unzipInfo = executeTask;
		}
		if (unzipInfo != null) {
			Log.d("DLTrace", "-------------点击18---解压了");
			unzipInfo.setStatus(22);
			saveInBackground(unzipInfo);
			EventBus.getDefault().post(new DownLoadEvent(unzipInfo, null));
			Log.d("upzip", "##########DownLoad startUpZip##########");
			final DownLoadInfo _unzipInfo = unzipInfo;
			ZipHelper.getInstance().unzip(unzipInfo.getSavePath(), unzipPath,
					new RequestCallback() {
						@Override
						public void success(Object object) {
							Log.d("upzip", "##########DownLoad success##########");
							updateKey(_unzipInfo);
							// 数据库不删除 改为完成状态
							_unzipInfo.setStatus(3);
							// Only success takes the record off the list; after a failure it stays
							// in taskList with status 5, so findTask still returns it.
							taskList.remove(_unzipInfo);
							saveInBackground(_unzipInfo);

							Log.d("DLTrace",
									"-------------点击19---成功了"
											+ _unzipInfo.getStatus());
							EventBus.getDefault().post(new DownLoadEvent(_unzipInfo, null));
						}

						@Override
						public void failed(Object object) {
							Log.d("upzip", "##########DownLoad failed##########");
							// 解压失败：删除目录并置为错误状态
							FileUtils
									.delete(FilePaths.getCatalogueDir(
											_unzipInfo.getBookId(),
											_unzipInfo.getChapterId()));
							_unzipInfo.setStatus(5);
							saveInBackground(_unzipInfo);

							Log.d("DLTrace",
									"-------------点击20---下载失败了"
											+ _unzipInfo.getStatus());
							EventBus.getDefault().post(new DownLoadEvent(_unzipInfo, null));
						}

						// This overload leaves the record and its status unchanged.
						@Override
						public void failed(int code, Object object) {
						}
					});
		}
	}

	/**
	 * 完成下载的做的事情
	 * 
	 * @param task
	 */
	private void updateKey(DownLoadInfo task) {
		CWLog.i("DLState", "completed");
		// The key becomes the local resource path resolved from the book and chapter ids, saved
		// together with status 3 by the success callback.
		String localResourcePath = FileImageUtils.resolveResourceUrl(
				task.getBookId(), task.getChapterId());
		task.setKey(localResourcePath);
	}

	/**
	 * 暂停下载任务
	 * 
	 * @param task
	 */
	public void pauseTask(DownLoadInfo task) {
		DownLoadInfo executeTask = findTask(task);
		// A record not yet in the list is added, so later calls find this same object.
		if (executeTask == null) {
			taskList.add(task);
			executeTask = task;
		}
		// A task being unzipped (22) has no download to pause: it goes on to its unzip.
		if (executeTask.getStatus() == 22) {
			return;
		}
		executeTask.setStatus(4);
		saveInBackground(executeTask);

		Log.i("DLTask",
				"----------------------pauseTask-----------ChapterId: ----------"
						+ executeTask.getChapterId());

		BaseDownloadTask downloadTask;
		// The key kind is chosen from the argument's type, while the key value comes from the
		// matched record.
		if (task.getType() == 1) {
			downloadTask = runningTasks.get(executeTask.getVersionId());
		} else {
			downloadTask = runningTasks.get(executeTask.getChapterId());
		}
		// Without a running library task only the status change is saved and no event is posted
		// here; with one, the paused callback saves and posts again.
		if (downloadTask != null) {
			FileDownloader.getImpl().pause(downloadTask.getId());
			EventBus.getDefault().post(new DownLoadEvent(executeTask, null));
		}
	}

	/**
	 * 继续任务
	 * 
	 * @param task
	 */
	public void resumeTask(DownLoadInfo task) {
		CWLog.i("DLState", "resumeTask");
		Log.d("DLTrace", "-----------暂停状态--------");
		DownLoadInfo executeTask = findTask(task);
		if (executeTask == null) {
			taskList.add(task);
		} else {
			task = executeTask;
		}
		// nor one to resume
		if (task.getStatus() == 22) {
			return;
		}
		// Each resume creates a new library task through startDownload, even for a record that is
		// already downloading.
		task.setStatus(2);
		Log.d("DLTrace", "-----------暂停状态改变状态--------" + task.getStatus());
		saveInBackground(task);
		startDownload(task);
		EventBus.getDefault().post(new DownLoadEvent(task, null));
	}

	/**
	 * 删除任务
	 * 
	 * @param task
	 */
	public void stopTask(DownLoadInfo task) {
		CWLog.i("DLState", "stopTask");
		DownLoadInfo executeTask = findTask(task);
		if (executeTask == null) {
			executeTask = task;
		}
		BaseDownloadTask downloadTask;
		if (task.getType() == 1) {
			downloadTask = runningTasks.get(executeTask.getVersionId());
		} else {
			downloadTask = runningTasks.get(executeTask.getChapterId());
		}
		// When no library task is running for the record, nothing changes, not even its status.
		if (downloadTask != null) {
			FileDownloader.getImpl().pause(downloadTask.getId());
			if (taskList.contains(executeTask)) {
				taskList.remove(executeTask);
			}
			Log.d("DLTrace", "-------------点击21---下载状态变成0");
			executeTask.setStatus(0);
			saveInBackground(executeTask);
			EventBus.getDefault().post(new DownLoadEvent(executeTask, null));
		}
	}

	
	public void stopAllTasks() {
		// 倒序遍历，stopTask 会从列表中移除任务
		for (int i = taskList.size() - 1; i >= 0; i--) {
			DownLoadInfo info = taskList.get(i);
			if (info.getStatus() == 1
					|| info.getStatus() == 2) {
				Log.d("DLTrace", "-------------点击24---stopTaskList");
				stopTask(info);
			}
		}
	}

	/**
	 * Returns the list's own equal record or null, so the result depends on how DownLoadInfo
	 * defines equals.
	 */
	public DownLoadInfo findTask(DownLoadInfo task) {
		int index = taskList.indexOf(task);
		if (index != -1) {
			return taskList.get(index);
		}
		return null;
	}

	public void restoreTasks() {
		try {
			// The loop runs over a copy, because startTask can append to taskList while it
			// runs.
			for (DownLoadInfo task : taskList.toArray(new DownLoadInfo[0])) {
				// 状态：0 空闲，1 等待，2 下载中，4 暂停，5 出错，22 解压中
				switch (task.getStatus()) {
				// Waiting, downloading, idle and paused records are resumed with a new download;
				// errored ones go through startTask, which also fills a missing save path.
				case 1:
				case 2:
				case 0:
				case 4:
					resumeTask(task);
					break;
				case 5:
					startTask(task);
					break;
				// A record left in the middle of an unzip is unzipped again from its saved file.
				case 22:
					startUnzip(task);
					break;
				}
			}
		} catch (ConcurrentModificationException e) {

		}
	}

	private void loadTasks() {
		// The list starts as the database's active records, so finished and idle ones are never
		// restored here.
		taskList = DownloadDao.queryActiveTasks();

		if (taskList.size() > 0) {
			restoreTasks();
		}
	}

	private void saveInBackground(final DownLoadInfo task) {
		// The record object itself is captured, so the row is written with whatever the fields
		// hold when the job runs.
		ThreadPoolManager.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				DownloadDao.saveTask(task);
			}
		}, 10);
	}

	/**
	 * @param bookId
	 * @param chapterId
	 */
	public DownLoadInfo getCompletedTask(String bookId, String chapterId) {
		// Needs both a status 3 type 0 row and an existing catalogue directory; a finished row
		// whose files were deleted counts as not completed.
		DownLoadInfo task = DownloadDao.queryTask(bookId, chapterId);
		if (task != null
				&& task.getStatus() == 3
				&& new File(FilePaths.getCatalogueDir(bookId, chapterId))
						.exists()) {
			return task;
		}

		return null;
	}

	public DownLoadInfo getCompletedTaskByModule(String bookId,
			String chapterId, String moduleId, String versionId) {
		DownLoadInfo task = DownloadDao.queryTaskByModule(bookId, chapterId,
				moduleId, versionId);

		if (task == null
				|| task.getStatus() != 3
				|| !new File(FilePaths.getCatalogueDir(bookId, chapterId,
						moduleId, versionId)).exists()) {
			return null;
		}
		return task;
	}

	/**
	 * 获取资源保存路径
	 * 
	 * @param bookId
	 * @param chapterId
	 * @return
	 */
	public String getSavePath(String bookId, String chapterId) {
		DownLoadInfo task = DownloadDao.queryTask(bookId, chapterId);
		if (task == null) {
			// An empty string, not null, means no type 0 record exists for this book and chapter.
			return "";
		}
		return task.getSavePath();
	}

	public void deleteTasks(List<DownLoadInfo> tasks) {
		Log.d("DLTrace", "-------------点击23---deletePackages");
		if (tasks == null || tasks.size() == 0)
			return;
		for (DownLoadInfo task : tasks) {
			// Each record has its own try, so a failure on one still lets the rest be stopped,
			// cleared from disk and reset to 0.
			try {
				stopTask(task);
				FileUtils.delete(FilePaths.getCatalogueDir(
						task.getBookId(), task.getChapterId()));
				task.setStatus(0);
				saveInBackground(task);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Logout: pauses every download and drops this instance, so the next user's first
	 * getInstance reloads the tasks from the database.
	 */
	public void release() {
		FileDownloader.getImpl().pauseAll();
		runningTasks.clear();
		instance = null;
	}

	/**
	 * 放弃下载任务：删除本地目录并置为错误状态
	 */
	public void discardTask(DownLoadInfo task) {
		// Called from the completed callback when ErrorHandler rejects the file; the record stays
		// in taskList with status 5.
		FileUtils.delete(FilePaths.getCatalogueDir(task.getBookId(),
				task.getChapterId()));
		task.setStatus(5);
		saveInBackground(task);

		EventBus.getDefault().post(new DownLoadEvent(task, null));
	}

	private void startDownload(DownLoadInfo info) {
		FileDownloader downloader = FileDownloader.getImpl();
        // Set to 1 on every start, so FileDownloader runs one network download at a time and the
        // rest wait as pending.
        downloader.setMaxNetworkThreadCount(1);
		// The record travels as the tag, so every listener callback gets the same DownLoadInfo
		// back and updates it in place; 15 is the number of progress callbacks requested.
		BaseDownloadTask task = downloader.create(info.getUrl()).setPath(info.getSavePath())
				.setCallbackProgressTimes(15).setTag(info).setListener(downloadListener);
		// 类型 1 的任务按版本 id 记录，其余按章节 id 记录
		if (info != null && info.getType() == 1) {
			runningTasks.put(info.getVersionId(), task);
		} else {
			runningTasks.put(info.getChapterId(), task);
		}
		task.start();
	}

	FileDownloadListener downloadListener = new FileDownloadListener() {

		@Override
		protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
			// With one network thread, every download queued behind the running one is saved with
			// status 1.
			DownLoadInfo info = (DownLoadInfo) task.getTag();
			info.setStatus(1);
			Log.i("DLTask",
					"---pending: ");
			saveInBackground(info);
			EventBus.getDefault().post(new DownLoadEvent(info, null));
		}

		@Override
		protected void error(BaseDownloadTask task, Throwable e) {
			Log.i("DLTask",
					"---error: ");
			String log = task != null ? "errorCode"+task+"##############"+task.getErrorCause() : " ";
			NetworkDiagnostics.getInstance().uploadLog(103, log, "[下载失败]");
			// The file at the save path is removed and the library's error cause is uploaded
			// before the record is marked as an error.
			DownLoadInfo info = (DownLoadInfo) task.getTag();
			File savedFile = new File(info.getSavePath());
			if (savedFile.exists()) {
				savedFile.delete();
			}
			info.setStatus(5);
			saveInBackground(info);
			EventBus.getDefault().post(new DownLoadEvent(info, null));

		}

		@Override
		protected void warn(BaseDownloadTask task) {
			Log.i("DLTask",
					"---warn: ");

		}

		@Override
		protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
			Log.i("DLTask",
					"---paused: ");
			DownLoadInfo info = (DownLoadInfo) task.getTag();
			info.setStatus(4);
			saveInBackground(info);
			// A download paused and started again at once runs on under its new task.
			String key = info.getType() == 1 ? info.getVersionId() : info.getChapterId();
			if (runningTasks.get(key) == task) {
				runningTasks.remove(key);
			}
			EventBus.getDefault().post(new DownLoadEvent(info, null));
		}

		@Override
		protected void connected(BaseDownloadTask task, String etag, boolean isContinue,
				int soFarBytes, int totalBytes) {

			Log.i("DLTask",
					"-connected--total: " + totalBytes);
			// soFarBytes 当连接的不是第一次进入时，soFarBytes为已下载的字节数
			DownLoadInfo info = (DownLoadInfo) task.getTag();
			if (info != null) {
				// The total reported at each connection, including one after a pause, is stored
				// and saved.
				info.setLength(totalBytes);
				saveInBackground(info);
			}
		}

		@Override
		protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
			// Progress is a whole percentage: 512 of 2048 bytes gives 0.25, stored as 25. This
			// callback only posts it and does not save it, so the database keeps the progress from
			// the last save.
			if (soFarBytes != 0) {
				DownLoadInfo info = (DownLoadInfo) task.getTag();
				float progress = (float) soFarBytes / totalBytes;
				Log.i("DLTask",
						"---progress: " + progress);
				info.setProgress((int) (progress * 100));
				info.setStatus(2);

				EventBus.getDefault().post(new DownLoadEvent(info, null));
			}
		}

		@Override
		protected void completed(BaseDownloadTask task) {
			Log.i("DLTask",
					"---completed: ");
			DownLoadInfo info = (DownLoadInfo) task.getTag();
			// A download started twice (resumed, then started) can complete for both of its
			// tasks: only the completion that finds it running is handled, once.
			if (runningTasks.remove(info.getType() == 1 ? info.getVersionId() : info.getChapterId()) == null) {
				return;
			}

			// ErrorHandler decides whether the downloaded file is discarded or unzipped.
			if (ErrorHandler.hasError(info)) {
                discardTask(info);
			} else {
				startUnzip(info);
			}

		}
	};

}
