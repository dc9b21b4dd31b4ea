/*
 * Runs a picture upload in two steps: upload reads the whole file on a pool thread, then send
 * Base64-encodes it into a form request queued through BaseRequestUtil. Every outcome goes to all
 * registered listeners under the caller's key. They get a progress of 0 before sending, then
 * either full progress and onSuccess with the returned URL, or onFailure with a code. Listener
 * calls are made on the main thread, through mainHandler or from the response callback.
 */
package com.caldario.epaper.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldario.epaper.application.AppConfig;
import com.caldario.epaper.util.upload.UploadListener;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.volley.BaseRequest;
import com.caldario.libs.utils.volley.HttpRequest;
import com.caldario.mobilelib.utils.BaseRequestUtil;
import com.caldario.mobilelib.utils.ThreadPoolManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Uploads pictures (a new avatar or background) to the server's file store
 * (AppConfig.uploadUrl) and tells every registered listener how it went. The file goes as the
 * form parameter "file", Base64-encoded, with its name as "fileName"; the answer's data is the
 * stored file's URL.
 */
public class UploadManager {

	private static final String TAG = "UploadManager";

	private static UploadManager instance;

	/**
	 * Copy-on-write, so listeners may register or unregister from inside a callback while the list
	 * is being walked.
	 */
	private final List<UploadListener> listeners = new CopyOnWriteArrayList<UploadListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private UploadManager() {
	}

	public static synchronized UploadManager getInstance() {
		if (instance == null) {
			instance = new UploadManager();
		}
		return instance;
	}

	public void addListener(UploadListener listener) {
		// Null and repeated listeners are ignored, so each listener is told once per event.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(UploadListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Uploads the file in the background.
	 *
	 * @param key      handed back to the listeners with the outcome
	 * @param filePath the file to send
	 */
	public void upload(final Object key, final String filePath) {
		ThreadPoolManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				final File file = new File(filePath);
				final byte[] bytes;
				try {
					// The whole file is held in memory, and its Base64 text is a third larger
					// again: 3 MB becomes 4 MB.
					bytes = readFile(file);
				} catch (IOException e) {
					CWLog.e(TAG, "cannot read " + filePath + ": " + e);
					// -1 stands for a file that cannot be read.
					notifyFailure(key, -1);
					return;
				}
				// This is the only progress before the answer; there are no steps in between.
				notifyProgress(key, 0, bytes.length);
				send(key, file.getName(), bytes);
			}
		}, 5);
	}

	private void send(final Object key, String fileName, final byte[] bytes) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("REQUEST_ACTION", AppConfig.uploadUrl);
		param.put("fileName", fileName);
		param.put("file", Base64.encodeToString(bytes, Base64.NO_WRAP));
		HttpRequest request = new HttpRequest(param, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				CWLog.e(TAG, "upload failed: " + error);
				// -1 when no HTTP response came back.
				notifyFailure(key, error.networkResponse == null ? -1 : error.networkResponse.statusCode);
			}
		}, new BaseRequest.ResponseCallback() {
			@Override
			public void success(Object data, int bCode, int hCode, String msg) {
				String url = data == null ? null : data.toString();
				if (bCode != 0 || hCode != 0 || TextUtils.isEmpty(url)) {
					CWLog.e(TAG, "upload refused " + bCode + "/" + hCode + ": " + msg);
					// hCode wins over bCode, else -1: bCode 3 with hCode 0 gives 3, and both 0
					// with an empty URL gives -1.
					notifyFailure(key, hCode != 0 ? hCode : (bCode != 0 ? bCode : -1));
					return;
				}
				// answers are delivered on the main thread already
				for (UploadListener listener : listeners) {
					// Each listener gets full progress and then success before the next listener
					// is called.
					listener.onProgress(key, bytes.length, bytes.length);
					listener.onSuccess(key, url);
				}
			}

			@Override
			public void error(int code, String msg) {
				super.error(code, msg);
				notifyFailure(key, code);
			}
		});
		request.setResponseDataType(2);
		request.setResponseClazz(String.class);
		BaseRequestUtil.getInstance().add(request);
	}

	private void notifyProgress(final Object key, final long current, final long total) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (UploadListener listener : listeners) {
					listener.onProgress(key, current, total);
				}
			}
		});
	}

	private void notifyFailure(final Object key, final int code) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (UploadListener listener : listeners) {
					listener.onFailure(key, code);
				}
			}
		});
	}

	private static byte[] readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			// Presized to the file's length, so a full read fills the buffer without growing it.
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(file.length(), 0));
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			// Closed in finally, so a read error does not leave the file open.
			in.close();
		}
	}
}
