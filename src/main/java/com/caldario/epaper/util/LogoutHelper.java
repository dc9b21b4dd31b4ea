/*
 * Ends the current session. logout wipes the saved login user and verify info, clears the user
 * data held by EApplication, finishes the top activity and opens a login screen. clearUserState
 * then shuts down the shared thread pool, releases the data managers, the download manager and the
 * databases, and clears the activity stack. releaseManagers and releaseDownloadAndDb are public
 * and can also be called on their own.
 */
package com.caldario.epaper.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.data.EpaperApi;
import com.caldario.epaper.modules.epaper.session.EpaperStoreManager;
import com.caldario.epaper.modules.me.dao.MeDao;
import com.caldario.epaper.modules.me.dao.db.StudyRecordDB;
import com.caldario.epaper.modules.me.helper.MeCacheManager;
import com.caldario.epaper.modules.me.util.MeNavigator;
import com.caldario.epaper.modules.scan.handler.ScanHandler;
import com.caldario.epaper.util.download.DownloadDao;
import com.caldario.epaper.util.download.DownloadTaskManager;
import com.caldario.libs.utils.CWSys;
import com.caldario.mobilelib.utils.ActivityStackManager;
import com.caldario.mobilelib.utils.ThreadPoolManager;

import java.io.IOException;

public class LogoutHelper {

	private static void clearUserState(boolean stopService,
			final Context context) {
		ThreadPoolManager.getInstance().shutdown();
		releaseManagers();
		releaseDownloadAndDb();
		ActivityStackManager.getInstance().clear();
	}

	/**
	 * 注销流程
	 * 
	 * @param activity
	 */
	public static void logout(Activity activity) {
		EApplication app = (EApplication) activity.getApplication();
		// Setting the stored user id to 0 also changes the suffix UserPrefStore builds. Per-user
		// preferences read afterwards resolve to keys ending in ',0', not the old user's keys.
		CWSys.setSharedLong("SHARE_PRE_CURR_LOGIN_USER", 0L);
		try {
			CWSys.setSharedSerializable(
					"SHARE_KEY_VERITIFY_INFO", null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		EpaperHttpRequest.setVerifyInfo(null);
		app.setStudentList(null);
		app.setServiceDetail(null);
		app.setSchoolDetail(null);

		app.setUserInfo(null);
		app.setClazz(null);
		
		if(null != ActivityStackManager.getInstance().getTopActivity()){
			ActivityStackManager.getInstance().getTopActivity().finish();
		}

		// Version type 1002 gets its own login screen; every other version uses the default one.
		if (EApplication.versionType != 1002) {
			MeNavigator.jumpToLogin(activity);
		} else {
			MeNavigator.jumpToZjywLogin(activity);
		}
		// Teardown runs after the login screen has been requested. The pool shut down here is the
		// same one UserPrefStore uses for its background reads and writes.
		clearUserState(false, activity);
	}

	public static void releaseManagers() {
		MeCacheManager.getInstance().release();
		MeDao.getInstance().release();
		EpaperApi.getInstance().release();
		ScanHandler.getInstance().clearInstance();
		EpaperStoreManager.getInstance().release();

	}

	public static void releaseDownloadAndDb() {
		Log.i("logout",
				"-------------------------LOG OUT DB----------------------------------------------------------");
		DownloadTaskManager.getInstance().release();
		DownloadDao.closeDb();
		StudyRecordDB.logOut();
	}
}
