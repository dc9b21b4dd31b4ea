/*
 * Opens download.db and, only when the file is first created, makes the downLoad table from
 * DownloadTable.CREATE_SQL.
 */
package com.caldario.epaper.util.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of download records (DownloadTable).
 */
public class DownloadDbHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "download.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which changes nothing.
	 */
	private static final int DB_VERSION = 1;

	public DownloadDbHelper(Context context) {
		// A null cursor factory means the platform's default cursors are used.
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DownloadTable.CREATE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// one version so far
	}
}
