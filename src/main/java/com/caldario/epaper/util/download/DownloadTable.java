/*
 * Holds the downLoad table's schema: CREATE_SQL, used by DownloadDbHelper, and the column list for
 * queries, both in the same order.
 */
package com.caldario.epaper.util.download;

/**
 * The table of download records ("downLoad"): one row per chapter package (TYPE 0) or module
 * package (TYPE 1), with its state (STATUS: 0 idle, 1 waiting, 2 downloading, 3 done, 4 paused,
 * 5 failed, 22 unpacking) and what the lists show of it.
 */
public class DownloadTable {

	public static final String TABLE_NAME = "downLoad";

	/**
	 * Same names and order as CREATE_SQL, so a query with these columns gives index 0 to _id.
	 */
	private static final String[] COLUMNS = {"_id", "URL", "ICON_URL", "STATUS", "TYPE",
			"PROGRESS", "SAVE_PATH", "LENGTH", "KEY", "BOOK_ID", "CHAPTER_ID", "MODULE_ID",
			"VERSION_ID", "BOOK_NAME", "CHAPTER_NAME", "SIZE", "IS_FREE", "IS_KAOSHI", "HASH",
			"RESOURCENAME", "RESOURCETYPE", "SUBJECTID"};

	/**
	 * IF NOT EXISTS keeps a second run from failing on an existing table.
	 */
	static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "URL TEXT, ICON_URL TEXT, STATUS INTEGER, TYPE INTEGER, PROGRESS INTEGER, "
			+ "SAVE_PATH TEXT, LENGTH INTEGER, KEY TEXT, BOOK_ID TEXT, CHAPTER_ID TEXT, "
			+ "MODULE_ID TEXT, VERSION_ID TEXT, BOOK_NAME TEXT, CHAPTER_NAME TEXT, SIZE TEXT, "
			+ "IS_FREE INTEGER, IS_KAOSHI INTEGER, HASH TEXT, RESOURCENAME TEXT, "
			+ "RESOURCETYPE TEXT, SUBJECTID INTEGER)";

	/**
	 * Every column, the row id first.
	 */
	public static String[] getColumns() {
		// Returns a copy, so a caller that changes the array cannot change the shared list.
		return COLUMNS.clone();
	}
}
