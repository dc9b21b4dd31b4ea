/*
 * Passes the screen and its signed-in user's id, read from that screen, to RequestCallback.
 */
package com.caldario.epaper.util;

import com.caldario.mobilelib.bean.UserInfoBase;
import com.caldario.mobilelib.ui.BaseActivity;

/**
 * A RequestCallback for a request a screen makes for its signed-in user.
 */
public class BaseRequestCallback extends RequestCallback {

	public BaseRequestCallback(BaseActivity activity) {
		super(activity, userIdOf(activity));
	}

	/**
	 * Null when there is no screen or it has no user; otherwise the id as text, so user id 42
	 * becomes "42".
	 */
	private static String userIdOf(BaseActivity activity) {
		UserInfoBase user = activity == null ? null : activity.getUserInfoBase();
		return user == null ? null : String.valueOf(user.getUserId());
	}
}
