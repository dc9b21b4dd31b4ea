/*
 * Stores download records in the downLoad SQLite table and reads them back as DownLoadInfo
 * objects. init must run first, because both open helpers build the DownloadDbHelper from the
 * stored context on first use and then reuse it. Each public read opens the database, runs one
 * query, maps every row through cursorToTask and closes the database again, while saveTask inserts
 * or updates a record and leaves the database open. The public calls synchronize on the literal
 * "SYNC_TAG", which Java interns, so they all share one lock; clearDbReferences drops both handles
 * so the next open builds a new helper.
 */
package com.caldario.epaper.util.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DownloadDao{

	/**
	 * Kept for the life of the class and handed to the helper constructor on first open, so init
	 * has to be called before any query or save.
	 */
	private static Context appContext = null;

	/**
	 * Holds the handle from the last open call; every open replaces it and closeDb closes it, so
	 * it is only usable between those calls.
	 */
	private static SQLiteDatabase database = null;

	private static DownloadDbHelper dbHelper;

	public static void init(Context context) {
		appContext = context;
	}

	/**
	 * Creates the helper lazily, then asks it for a writable handle; the readable variant below
	 * differs only in this last call.
	 */
	private static synchronized void openWritableDb() {
		if (dbHelper == null) {
			dbHelper = new DownloadDbHelper(appContext);
		}
		database = dbHelper.getWritableDatabase();
	}

	private static synchronized void openReadableDb() {
		if (dbHelper == null) {
			dbHelper = new DownloadDbHelper(appContext);
		}
		database = dbHelper.getReadableDatabase();
	}

	/**
	 * Cursor转DownLoadTask结果
	 * 
	 * @param cursor
	 * @return DownLoadTask
	 */
	private static DownLoadInfo cursorToTask(Cursor cursor) {
		// Every field is read by column name, so the cursor must project all of these columns; the
		// query methods pass DownloadTable.getColumns() for that.
		DownLoadInfo task = new DownLoadInfo();

		task.set_id(cursor.getLong(cursor.getColumnIndex("_id")));
		task.setUrl(cursor.getString(cursor
				.getColumnIndex("URL")));
		task.setIconUrl(cursor.getString(cursor
				.getColumnIndex("ICON_URL")));
		task.setStatus(cursor.getInt(cursor
				.getColumnIndex("STATUS")));
		task.setType(cursor.getInt(cursor
				.getColumnIndex("TYPE")));
		task.setProgress(cursor.getInt(cursor
				.getColumnIndex("PROGRESS")));
		task.setSavePath(cursor.getString(cursor
				.getColumnIndex("SAVE_PATH")));
		task.setLength(cursor.getLong(cursor
				.getColumnIndex("LENGTH")));
		task.setKey(cursor.getString(cursor
				.getColumnIndex("KEY")));

		task.setBookId(cursor.getString(cursor
				.getColumnIndex("BOOK_ID")));
		task.setChapterId(cursor.getString(cursor
				.getColumnIndex("CHAPTER_ID")));
		task.setModuleId(cursor.getString(cursor
				.getColumnIndex("MODULE_ID")));
		task.setVersionId(cursor.getString(cursor
				.getColumnIndex("VERSION_ID")));

		task.setBookName(cursor.getString(cursor
				.getColumnIndex("BOOK_NAME")));

		task.setChapterName(cursor.getString(cursor
				.getColumnIndex("CHAPTER_NAME")));
		task.setSize(cursor.getString(cursor
				.getColumnIndex("SIZE")));
		task.setIsFree(cursor.getInt(cursor
				.getColumnIndex("IS_FREE")));
		task.setIsKaoShi(cursor.getInt(cursor
				.getColumnIndex("IS_KAOSHI")));
		
		task.setHash(cursor.getString(cursor.getColumnIndex("HASH")));
		
		task.setResourceName(cursor.getString(cursor.getColumnIndex("RESOURCENAME")));
		task.setResourceType(cursor.getString(cursor.getColumnIndex("RESOURCETYPE")));
		task.setSubjectId(cursor.getInt(cursor.getColumnIndex("SUBJECTID")));
		return task;
	}

	/**
	 * 将一条download转出ContentValues
	 * 
	 * @param download
	 * @return ContentValues
	 */
	public static ContentValues toContentValues(DownLoadInfo download) {
		// _id is not put, so an insert lets SQLite assign the row id and an update never changes
		// it.
		ContentValues cv = new ContentValues();

		cv.put("ICON_URL", download.getIconUrl());
		cv.put("STATUS", download.getStatus());
		cv.put("TYPE", download.getType());
		cv.put("PROGRESS", download.getProgress());
		cv.put("SAVE_PATH", download.getSavePath());
		cv.put("URL", download.getUrl());
		cv.put("LENGTH", download.getLength());
		cv.put("KEY", download.getKey());
		cv.put("SIZE", download.getSize());

		cv.put("BOOK_ID", download.getBookId());

		cv.put("MODULE_ID", download.getModuleId());
		cv.put("VERSION_ID", download.getVersionId());

		cv.put("BOOK_NAME", download.getBookName());

		cv.put("CHAPTER_ID", download.getChapterId());
		cv.put("CHAPTER_NAME", download.getChapterName());

		cv.put("IS_FREE", download.getIsFree());
		cv.put("IS_KAOSHI", download.getIsKaoShi());
		cv.put("HASH", download.getHash());
		
		cv.put("RESOURCENAME", download.getResourceName());
		cv.put("RESOURCETYPE", download.getResourceType());
		cv.put("SUBJECTID", download.getSubjectId());
		return cv;
	}

	/**
	 * 保存下载信息
	 * @param task
	 */
	public static long saveTask(DownLoadInfo task) {
		String where;
		long id = 0;

		try {
			synchronized ("SYNC_TAG") {
				openWritableDb();

				Cursor cursor;
				String[] whereArgs;
				// Type 1 records are matched by book, chapter, module and version; any other type
				// by book, chapter and type, so for example a type 0 record for book B and chapter
				// C only matches rows with TYPE 0 and gets its own row beside other types.
				if(task.getType() == 1){
					where = "BOOK_ID = ? and CHAPTER_ID = ? and MODULE_ID = ? and VERSION_ID = ?";
					whereArgs = new String[] { task.getBookId(), task.getChapterId(), task.getModuleId(), task.getVersionId()};
					cursor = database.query("downLoad",
							new String[] { "_id" }, where, whereArgs, null, null, null);
				}else{
					where = "BOOK_ID = ? and CHAPTER_ID = ? and TYPE = ?";
					whereArgs = new String[] { task.getBookId(), task.getChapterId(), task.getType() + ""};
					cursor = database.query("downLoad",
							new String[] { "_id" }, where, whereArgs, null, null, null);
				}

				// When a row matches, its first _id is returned and every row matching the same
				// filter is rewritten with the new values; otherwise the insert supplies the new
				// row id.
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					id = cursor.getLong(0);

					ContentValues cv = toContentValues(task);
					database.update("downLoad", cv, where, whereArgs);
				} else {
					ContentValues cv = toContentValues(task);
					id = database.insert("downLoad", null, cv);
				}
				cursor.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Stays 0 when a SQLException is thrown before the id is read.
		return id;
	}

	/**
	 * 按书本查询
	 * @param bookId
	 * @param downType 
	 * @return
	 */
	public static List<DownLoadInfo> queryTasksByBookAndType(String bookId, int downType) {
		String whereClause = "BOOK_ID= ?"+"and TYPE=?";
		String[] whereArgs = new String[] { bookId, downType+""};

		List<DownLoadInfo> list = new ArrayList<DownLoadInfo>();
		Cursor cursor = null;
		try {
			synchronized ("SYNC_TAG") {
				openReadableDb();
				cursor = database.query("downLoad", DownloadTable.getColumns(),
						whereClause, whereArgs, null, null, null);
				// Each row becomes a new DownLoadInfo; no match gives an empty list, and an
				// exception gives the rows mapped before it.
				while (cursor.moveToNext()) {
					list.add(cursorToTask(cursor));
				}
				cursor.close();
				closeDb();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 查询所有活动的资源(除已完成的)
	 * @return 下载任务列表
	 */
	public static List<DownLoadInfo> queryActiveTasks() {
		// Statuses 0 and 3 are left out, so idle and finished records are not returned;
		// DownloadTaskManager builds its starting task list from this result.
		String whereClause = "STATUS= ? or STATUS = ? or STATUS = ? or STATUS= ? or STATUS= ?";
		String[] whereArgs = new String[]{"1", "4", "5", "2", "22"};

		List<DownLoadInfo> list = new ArrayList<DownLoadInfo>();

		try {
			synchronized ("SYNC_TAG") {
				openReadableDb();

				Cursor cursor = database.query("downLoad", DownloadTable.getColumns(),
						whereClause, whereArgs, null, null, null);

				while (cursor.moveToNext()) {
					list.add(cursorToTask(cursor));
				}
				cursor.close();
				closeDb();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 查询下载完成的资源
	 * @return 下载任务列表
	 */
	public static List<DownLoadInfo> queryFinishedTasks() {
		String whereClause = "STATUS = ?";
		String[] whereArgs = new String[] { "3" };

		List<DownLoadInfo> list = new ArrayList<DownLoadInfo>();
		Cursor cursor = null;
		try {
			synchronized ("SYNC_TAG") {
				openReadableDb();
				// The last argument orders the rows by the CHAPTER_ID column.
				cursor = database.query("downLoad", DownloadTable.getColumns(),
						whereClause, whereArgs, null, null, "CHAPTER_ID");
				while (cursor.moveToNext()) {
					list.add(cursorToTask(cursor));
				}
				cursor.close();
				closeDb();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 根据书本id与章节id查询下载信息
	 * @param bookId
	 * @param chapterId
	 * @return 下载信息
	 */
	public static DownLoadInfo queryTask(String bookId, String chapterId) {
		String whereClause = "BOOK_ID = ? and TYPE = ? and CHAPTER_ID = ?";
		// TYPE is fixed to "0", so only type 0 records are found, and with several matches only
		// the first row is mapped.
		String[] whereArgs = new String[] { bookId, "0", chapterId };

		DownLoadInfo task = null;
		try {
			synchronized ("SYNC_TAG") {
				openReadableDb();
				Cursor cursor = database.query("downLoad", DownloadTable.getColumns(),
						whereClause, whereArgs, null, null, null);
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					task = cursorToTask(cursor);
				}

				cursor.close();
				closeDb();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return task;
	}

	/**
	 * 根据书本id、章节id与类型查询下载信息
	 * @param bookId
	 * @param chapterId
	 * @param type
	 * @return
	 */
	public static List<DownLoadInfo> queryTasksByChapterAndType(String bookId,
			String chapterId, int type) {
		String whereClause = "BOOK_ID = ? and TYPE = ? and CHAPTER_ID = ?";
		String[] whereArgs = new String[] { bookId, type + "", chapterId };

		List<DownLoadInfo> list = new ArrayList<DownLoadInfo>();
		Cursor cursor = null;
		try {
			synchronized ("SYNC_TAG") {
				openReadableDb();
				cursor = database.query("downLoad", DownloadTable.getColumns(),
						whereClause, whereArgs, null, null, null);

				while (cursor.moveToNext()) {
					list.add(cursorToTask(cursor));
				}
				cursor.close();
				closeDb();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 根据bookId chapterID moduleId versionID查询课本信息
	 * @param bookId
	 * @param chapterId
	 * @param moduleId
	 * @param versionId
	 * @return
	 */
	public static DownLoadInfo queryTaskByModule(String bookId, String chapterId, String moduleId, String versionId) {
		String whereClause = "BOOK_ID = ? and MODULE_ID = ? and VERSION_ID = ? and CHAPTER_ID = ?";
		String[] whereArgs = new String[] { bookId, moduleId, versionId, chapterId};

		DownLoadInfo task = null;
		try {
			synchronized ("SYNC_TAG") {
				openReadableDb();

				Cursor cursor = database.query("downLoad", DownloadTable.getColumns(),
						whereClause, whereArgs, null, null, null);
				// Unlike queryTask, the type is not part of this filter; only the first matching
				// row is mapped and null means no match.
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					task = cursorToTask(cursor);
				}

				cursor.close();
				closeDb();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return task;
	}

	/**
	 * 删除所有已完成的下载记录
	 */
	public static void resetTasks() {

		// queryFinishedTasks takes the same lock again, which Java allows because monitors are
		// reentrant; it also closes the database, so each deletion below reopens it.
		synchronized ("SYNC_TAG") {
			List<DownLoadInfo> finishedTasks = queryFinishedTasks();

			for (int i = 0; i < finishedTasks.size(); i++) {
				openWritableDb();
				DownLoadInfo task = finishedTasks.get(i);
				// Status and progress change only the in-memory copy; the row itself is deleted by
				// its _id just after.
				task.setStatus(0);
				task.setProgress(0);
				String where = "_id = ? ";
				String[] args = new String[] { task.get_id() + ""};
				database.delete("downLoad", where, args);
				closeDb();
			}
		}
	}

	/**
	 * 关闭数据库操作
	 */
	public synchronized static void closeDb() {
		// Closes both the last handle and the helper; the helper object is kept, so the next open
		// call reopens the database through it.
		if (database != null) {
			database.close();
		}
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	/**
	 * 清空数据库引用
	 */
	public static void clearDbReferences() {
		// Only drops the references without closing them; the next open call creates a fresh
		// DownloadDbHelper.
		synchronized ("SYNC_TAG") {
			database = null;
			dbHelper = null;
		}
	}

}
