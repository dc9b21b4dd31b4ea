/*
 * Handles the failures of requests made from a screen. failed(int, Object) logs, then either hands
 * code 401 to onSignInExpired or shows the message through ErrorHandler. failed(Object) logs and
 * passes on only an AuthFailureError. onSignInExpired reads the signed-in user from shared
 * preferences, picks a live Activity and shows the message before LogoutHelper signs out. The
 * context and user id are fixed at construction and only read afterwards.
 */
package com.caldario.epaper.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.CWSys;
import com.caldario.mobilelib.callback.BaseCallback;
import com.caldario.mobilelib.utils.ActivityStackManager;

/**
 * The screens' request callback. It knows the screen that made the request and the user it was
 * made for, and does the failure handling every screen shares:
 * <ul>
 * <li>a server failure (failed(code, msg)) shows the server's message, except code 17, which the
 * server uses for failures the user is not told about;</li>
 * <li>an expired sign-in (code 401, or a transport error that is an AuthFailureError) tells the
 * user and signs out to the sign-in screen (LogoutHelper), unless the request was made for a user
 * who is no longer the signed-in one;</li>
 * <li>a transport error (failed(Object)) is only logged: the screens say themselves what a
 * network failure means for them.</li>
 * </ul>
 * Overrides call super for this handling. Neither failed method calls the other.
 */
public class RequestCallback extends BaseCallback {

	private static final String CALLBACK_LOG_TAG = "RequestCallback";

	/** The server's code for an access token that is missing, wrong or expired. */
	private static final int CODE_TOKEN_EXPIRED = 401;

	/** The server's code for a failure the user is not told about. */
	private static final int CODE_SILENT = 17;

	private final Context mRequestContext;
	private final String mRequestUserId;

	/**
	 * With no user id the sign-in failure is acted on for whoever is signed in, because
	 * TextUtils.isEmpty treats null as empty.
	 */
	public RequestCallback(Context context) {
		this(context, null);
	}

	/**
	 * @param userId the user the request is made for; its sign-in failure is acted on only while
	 *               that user is still the signed-in one. Empty: whoever is signed in.
	 */
	public RequestCallback(Context context, String userId) {
		this.mRequestContext = context;
		this.mRequestUserId = userId;
	}

	@Override
	public void success(Object data) {
	}

	@Override
	public void failed(int code, Object msg) {
		CWLog.e(CALLBACK_LOG_TAG, "failed " + code + ": " + msg);
		// 401 is tested before the context, so an expired sign-in is acted on even without a
		// context; onSignInExpired then falls back to the top Activity.
		if (code == CODE_TOKEN_EXPIRED) {
			onSignInExpired(msg);
		} else if (code != CODE_SILENT && mRequestContext != null) {
			// A null message reaches ErrorHandler as null, not as the text "null".
			ErrorHandler.showError(mRequestContext, msg == null ? null : msg.toString(), code);
		}
	}

	@Override
	public void failed(Object error) {
		CWLog.e(CALLBACK_LOG_TAG, "failed: " + error);
		if (error instanceof AuthFailureError) {
			onSignInExpired(null);
		}
	}

	private void onSignInExpired(Object msg) {
		// A stored 0 means no user is signed in.
		long signedIn = CWSys.getSharedLong("SHARE_PRE_CURR_LOGIN_USER", 0L);
		if (signedIn == 0) {
			// already signed out, by another request that failed the same way
			return;
		}
		// The ids are compared as text: a request made for "42" while user 57 is signed in
		// compares "42" with "57" and is ignored.
		if (!TextUtils.isEmpty(mRequestUserId) && !mRequestUserId.equals(String.valueOf(signedIn))) {
			return;
		}
		// A finishing Activity cannot show the message, so the top of the activity stack is used
		// instead; a context that is not an Activity goes there too.
		Activity activity = mRequestContext instanceof Activity
				&& !((Activity) mRequestContext).isFinishing()
				? (Activity) mRequestContext : ActivityStackManager.getInstance().getTopActivity();
		// With no Activity at all, nothing is shown and no sign-out happens.
		if (activity == null) {
			return;
		}
		String text = msg == null ? null : msg.toString();
		if (TextUtils.isEmpty(text)) {
			text = activity.getString(com.caldario.epaper.R.string.login_expired);
		}
		// The message is shown on the Activity before LogoutHelper leaves it.
		ErrorHandler.showError(activity, text, CODE_TOKEN_EXPIRED);
		LogoutHelper.logout(activity);
	}
}
