/*
 * Keeps one SQLiteOpenHelper per process for the signed-in user's study records, each user in a
 * file named after their id. getInstance hands out the open helper and switches users by closing
 * the previous one through logOut. onCreate lays out the single study_record table, and onUpgrade
 * rebuilds it from scratch. All access goes through the synchronized static methods, which share
 * the instance and instanceUserId fields.
 */
package com.caldario.epaper.modules.me.dao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The signed-in user's study record database: the work the user submitted from this device, kept
 * until the server has it (submit status 100 uploading, 101 submitted), with its score, work
 * status, log and the teacher's comment. Each user has a file of their own, so the database open
 * for one user is closed at logout (logOut) before another signs in.
 */
public class StudyRecordDB extends SQLiteOpenHelper {

    /**
     * Raising this makes onUpgrade drop the table, so every record stored for the user is lost.
     */
    private static final int DB_VERSION = 1;

    public static final String TABLE_STUDY_RECORD = "study_record";

    private static StudyRecordDB instance;
    /**
     * Id of the user the open instance belongs to; it is 0 while none is open.
     */
    private static long instanceUserId;

    private StudyRecordDB(Context context, long userId) {
        // The application context is held so the helper, which outlives activities, keeps no
        // activity alive; user 42 gets the file study_record_42.db.
        super(context.getApplicationContext(), "study_record_" + userId + ".db", null, DB_VERSION);
    }

    /**
     * The database of the user, opened on first use; another user's database is closed first.
     */
    public static synchronized StudyRecordDB getInstance(Context context, long userId) {
        // Asking for user 7 while user 3's database is open closes user 3's first, so only one
        // file is held open at a time.
        if (instance != null && instanceUserId != userId) {
            logOut();
        }
        if (instance == null) {
            instance = new StudyRecordDB(context, userId);
            instanceUserId = userId;
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_STUDY_RECORD + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "WORK_ID TEXT, "
                + "PACKAGE_ID TEXT, "
                + "C_ID TEXT, "
                + "MODULE_ID INTEGER, "
                + "VERSION_ID TEXT, "
                + "PARENT_VERSION_ID TEXT, "
                + "RESOURCE_NAME TEXT, "
                + "ACTUAL_SCORE REAL, "
                + "SUBMIT_STATUS INTEGER, "
                + "WORK_STATUS INTEGER, "
                + "DO_WORK_PACKAGE_URL TEXT, "
                + "LOG_INFO TEXT, "
                + "COMMENT TEXT, "
                + "CREATE_TIME INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no migration: the old table and all its rows are dropped and recreated empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STUDY_RECORD);
        onCreate(db);
    }

    /**
     * Closes the database of the user who is leaving; the next getInstance opens the new user's.
     */
    public static synchronized void logOut() {
        // Does nothing when no database is open, so a second call changes nothing.
        if (instance != null) {
            instance.close();
            instance = null;
            instanceUserId = 0;
        }
    }
}
