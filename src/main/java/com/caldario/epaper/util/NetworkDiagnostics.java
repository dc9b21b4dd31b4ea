/*
 * Sends a diagnostic log entry. Each call writes the entry to the device log, then, when allowed,
 * posts it with device details as a request through the shared Volley queue. The single instance
 * holds no state, so getInstance only hands out one shared object. Of the two uploadLog overloads,
 * the shorter one never forces the send.
 */
package com.caldario.epaper.util;

import android.os.Build;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldario.epaper.modules.me.dao.MeAction;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.volley.BaseRequest;
import com.caldario.libs.utils.volley.HttpRequest;
import com.caldario.mobilelib.application.BaseApplication;
import com.caldario.mobilelib.utils.BaseRequestUtil;

import java.util.Map;

/**
 * Diagnostic logs of what went wrong on a device (a failed download, a resource that could not be
 * read, a submitted answer), sent to the server's log collector (MeAction.ACTION_ADD_FEEDBACK_LOG)
 * so that a reported problem can be traced.
 * <p>
 * Every log is written to the device log. It is sent when log sending is on
 * (BaseApplication.sendLogEnabled, switched from the feedback screen), or when the caller asks
 * for it to be sent in any case. Sending is best effort: a failure is only written to the log.
 */
public class NetworkDiagnostics {

	private static final String TAG = "NetworkDiagnostics";

	private static NetworkDiagnostics instance;

	private NetworkDiagnostics() {
	}

	/**
	 * Created on the first call; synchronized so two threads cannot each make one.
	 */
	public static synchronized NetworkDiagnostics getInstance() {
		if (instance == null) {
			instance = new NetworkDiagnostics();
		}
		return instance;
	}

	/**
	 * @param type  what the log is about (1 answer submission, 103 download failure, 110 opening
	 *              a resource...)
	 * @param msg   the details
	 * @param title a short title
	 */
	public void uploadLog(int type, String msg, String title) {
		uploadLog(type, msg, title, false);
	}

	/**
	 * @param always send even when log sending is off
	 */
	public void uploadLog(int type, String msg, String title, boolean always) {
		// Written before the check, so the device log keeps every entry even when nothing is sent.
		CWLog.i(TAG, "[" + type + "] " + title + ": " + msg);
		if (!always && !BaseApplication.sendLogEnabled) {
			return;
		}
		// Starts from the parameters HttpRequest.params gives for the feedback log action, then
		// adds the log's fields.
		Map<String, String> param = HttpRequest.params(MeAction.class, MeAction.ACTION_ADD_FEEDBACK_LOG);
		param.put("type", String.valueOf(type));
		// A null title or message is sent as empty text.
		param.put("title", title == null ? "" : title);
		param.put("content", msg == null ? "" : msg);
		param.put("device", Build.MANUFACTURER + " " + Build.MODEL);
		param.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
		HttpRequest request = new HttpRequest(param, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				CWLog.e(TAG, "log not sent: " + error);
			}
		}, new BaseRequest.ResponseCallback() {
			@Override
			public void success(Object data, int bCode, int hCode, String message) {
				// A reply that arrives with a nonzero code of either kind means the log was
				// refused; it is only logged, never retried.
				if (bCode != 0 || hCode != 0) {
					CWLog.e(TAG, "log refused: " + message);
				}
			}
		});
		// Queued and left: uploadLog returns at once, and no result reaches the caller.
		BaseRequestUtil.getInstance().add(request);
	}
}
