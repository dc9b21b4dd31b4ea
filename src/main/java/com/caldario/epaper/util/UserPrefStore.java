/*
 * Saves and loads serializable values through CWSys preferences off the main thread. Keys can
 * carry the logged-in user's id as a suffix. Reads and writes run on ThreadPoolManager and are
 * serialized by locking the single instance. Load results are posted back to the main thread
 * through mainHandler. getUserKeySuffix supplies the suffix for every per-user key, including the
 * phone and first-login entries.
 */
package com.caldario.epaper.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.caldario.libs.utils.CWSys;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.utils.ThreadPoolManager;

import java.io.IOException;
import java.io.Serializable;

public class UserPrefStore {

	private static UserPrefStore instance;

	private Handler mainHandler;

	private UserPrefStore() {
		mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Lazy singleton. The unlocked check skips locking once the instance exists, and
	 * createInstance checks again under the class lock so only one instance is built.
	 */
	public static UserPrefStore getInstance() {
		if (instance == null)
			createInstance();
		return instance;
	}

	private static synchronized void createInstance() {
		if (instance == null) {
			instance = new UserPrefStore();
		}
	}

	public void saveSerializable(final String key, final Serializable value) {
		saveSerializableForUser(key, value, true);
	}

	public void saveSerializableForUser(final String key,
			final Serializable value, final boolean forUser) {
		// An empty key is dropped silently; nothing is reported.
		if (TextUtils.isEmpty(key))
			return;
		ThreadPoolManager.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				try {
					synchronized (UserPrefStore.this) {
						CWSys.setSharedSerializable(key
								+ getUserKeySuffix(forUser), value);
					}
				} catch (IOException e) {
					Log.d("retryscore2", "########序列化异常##########" + e.getMessage());
					e.printStackTrace();
				}
			}

		}, 10);
	}

	public String getUserKeySuffix(boolean forUser) {
		// A user id of 42 gives ',42', so key 'score' is stored as 'score,42'. After logout the
		// stored id is 0 and the suffix is ',0'. forUser false gives an empty suffix and a key
		// shared by all users.
		return forUser ? ","
				+ CWSys.getSharedLong("SHARE_PRE_CURR_LOGIN_USER", 0L)
				: "";

	}

	public String getSavedUserPhone(boolean forUser) {
		return forUser ? CWSys.getSharedString(
				"SHARE_PRE_CURR_LOGIN_USER_PHONE" + getUserKeySuffix(true), null): null;
	}

	public boolean isFirstLogin(boolean forUser) {
		// An unset flag reads as true, and forUser false always returns true.
		return forUser ? CWSys.getSharedBoolean(
				"SHARE_KEY_IS_FIRST_LOGIN"
						+ getUserKeySuffix(true), true) : true;

	}

	public void loadSerializable(final String key, RequestCallback callback) {
		loadSerializableForUser(key, callback, true);
	}

	public void loadSerializableForUser(final String key,
			final RequestCallback callback, final boolean forUser) {
		// Unlike saving, an empty key is reported at once on the caller's thread with code -7.
		// Read failures are posted to the main thread: -6 for IOException and -5 for
		// ClassNotFoundException.
		if (TextUtils.isEmpty(key)) {
			if (null != callback) {
				callback.failed(-7, "Key is null！");
			}
		} else {
			ThreadPoolManager.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					try {
						final Object object;
						synchronized (UserPrefStore.this) {
							object = CWSys.getSharedSerializable(key
									+ getUserKeySuffix(forUser));
						}
						if (null != callback) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									callback.success(object);
								}
							});
						}
					} catch (IOException e) {
						e.printStackTrace();
						if (null != callback) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									callback.failed(-6, e.getMessage());
								}
							});
						}
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
						if (null != callback) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									callback.failed(-5, e.getMessage());
								}
							});
						}
					}
				}

			}, 10);
		}
	}

}
