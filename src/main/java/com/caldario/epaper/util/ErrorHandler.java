/*
 * Turns failures into messages for the user and checks a download's state before it is used. A
 * request failure goes from handleError through describe and showError to toastError, which moves
 * to the main thread and drops repeats using two static fields. The download checks read
 * DownLoadInfo's status, paths and size, and each pairs with a show method that tells the user.
 * The mobile data dialog is the only path here that starts a download, through
 * DownloadTaskManager.
 */
package com.caldario.epaper.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.caldario.epaper.R;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.util.download.DownloadTaskManager;
import com.caldario.libs.widget.CWToast;
import com.caldario.mobilelib.utils.PathUtils;
import com.caldario.mobilelib.widget.ConfirmDialog;

import java.io.File;

/**
 * What the user is told when something fails, and the checks and questions around a download.
 * <p>
 * Error toasts go through here so that one failure reported twice in a row (by the request
 * callback and by the screen) shows once: the same text within two seconds is not shown again.
 * Several names are kept for the same check or message, as the screens call them.
 */
public class ErrorHandler {

	private static final long REPEAT_MILLIS = 2000;

	/**
	 * Text and time of the last error toast. They are read and written only on the main thread,
	 * because toastError reposts itself there first.
	 */
	private static String lastText;
	private static long lastShownAt;

	// -- failures -- //

	/**
	 * Tells the user about a failed request: a transport error as a network message, a server
	 * message (text) as it is.
	 */
	public static void handleError(Context context, Object error) {
		// The code -1 appears only in the generic text, which is used when describe gives null (no
		// error) or an empty text.
		showError(context, describe(context, error), -1);
	}

	/**
	 * Same as handleError.
	 */
	public static void showError(Context context, Object error) {
		handleError(context, error);
	}

	/**
	 * Shows a failure message; without one, the generic text with the code.
	 */
	public static void showError(Context context, String msg, int code) {
		if (context == null) {
			return;
		}
		String text = msg;
		if (TextUtils.isEmpty(text)) {
			text = context.getString(R.string.mobilelib_request_failed, code);
		}
		toastError(context, text);
	}

	/**
	 * Shows a longer text (a teacher's comment, an explanation) in a dialog.
	 */
	public static void show(Activity activity, String text) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		ConfirmDialog dialog = new ConfirmDialog(activity);
		dialog.setMessage(text);
		dialog.setPositiveButton(activity.getString(R.string.i_know), null, true, null);
		dialog.show();
	}

	/**
	 * The text for a failure: a server message as it is, a transport error as a network message.
	 */
	private static String describe(Context context, Object error) {
		if (error == null) {
			return null;
		}
		// NoConnectionError, TimeoutError and ServerError are all VolleyErrors, so they are tested
		// before the general VolleyError branch, which would otherwise catch them with its own
		// message.
		if (error instanceof NoConnectionError || error instanceof TimeoutError) {
			return context.getString(R.string.connect_disable5);
		}
		if (error instanceof ServerError) {
			return context.getString(R.string.error_server_busy);
		}
		if (error instanceof VolleyError) {
			return context.getString(R.string.connect_disable);
		}
		// Anything that is not a Volley error, such as a server message string, is shown as its
		// toString.
		return error.toString();
	}

	private static void toastError(final Context context, final String text) {
		// Toasts have to be made on the main thread. From any other thread the call is posted
		// there, and this call ends.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					toastError(context, text);
				}
			});
			return;
		}
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		long now = SystemClock.elapsedRealtime();
		// The same text within 2000 ms is dropped: shown at 1000, repeated at 2500 and dropped,
		// shown again at 3100. A dropped repeat does not move lastShownAt, and a different text is
		// shown.
		if (text.equals(lastText) && now - lastShownAt < REPEAT_MILLIS) {
			return;
		}
		lastText = text;
		lastShownAt = now;
		CWToast.makeTextWithString(context, text, Toast.LENGTH_SHORT)
				.setToastType(CWToast.TYPE_ERROR).show();
	}

	// -- a downloaded resource -- //

	/**
	 * Whether a download cannot be used: it failed (status 5); it is done (status 3) but its
	 * unpacked folder is gone; or, just downloaded, its file is missing, empty or shorter than
	 * the server said.
	 */
	public static boolean hasError(DownLoadInfo info) {
		// A missing info counts as unusable.
		if (info == null || info.getStatus() == 5) {
			return true;
		}
		if (info.getStatus() == 3) {
			// Type 1 is a module package and needs its module folder; any other type needs the
			// chapter folder, both as FilePaths builds them.
			String dir = info.getType() == 1
					? FilePaths.getCatalogueDir(info.getBookId(), info.getChapterId(),
							info.getModuleId(), info.getVersionId())
					: FilePaths.getCatalogueDir(info.getBookId(), info.getChapterId());
			return !new File(dir).isDirectory();
		}
		// Any other status falls through to checking the downloaded file itself.
		if (TextUtils.isEmpty(info.getSavePath())) {
			return true;
		}
		File file = new File(info.getSavePath());
		// The length check is skipped when the server gave no length. With getLength 1000, an
		// 800-byte file fails; with getLength 0, any non-empty file passes.
		return !file.isFile() || file.length() == 0
				|| (info.getLength() > 0 && file.length() != info.getLength());
	}

	/** Same as hasError. */
	public static boolean isUnavailable(DownLoadInfo info) {
		return hasError(info);
	}

	/**
	 * Tells the user the resource is damaged and has to be downloaded again.
	 */
	public static void showErrorTip(Activity activity) {
		if (activity != null) {
			toastError(activity, activity.getString(R.string.error_resource_broken));
		}
	}

	/** Same as showErrorTip. */
	public static void showUnavailable(Activity activity) {
		showErrorTip(activity);
	}

	/**
	 * Whether the resource is still on its way: waiting, downloading or unpacking.
	 */
	public static boolean isDownloading(DownLoadInfo info) {
		if (info == null) {
			return false;
		}
		int status = info.getStatus();
		return status == 1 || status == 2 || status == 22;
	}

	public static void showDownloadingTip(Activity activity) {
		if (activity != null) {
			toastAlert(activity, activity.getString(R.string.error_downloading));
		}
	}

	// -- storage -- //

	/**
	 * Whether the device lacks room for the download: its size (DownLoadInfo.getSize(), in MB)
	 * twice over, for the package and its unpacked files. A download without a size is let
	 * through.
	 */
	public static boolean isStorageInsufficient(DownLoadInfo info) {
		if (info == null) {
			return false;
		}
		double sizeMb = parseMegabytes(info.getSize());
		if (sizeMb <= 0) {
			return false;
		}
		// Twice the size in bytes: "12.5M" gives 12.5 × 1048576 × 2 = 26214400.
		long needed = (long) (sizeMb * 1024 * 1024 * 2);
		// When free space cannot be read, freeBytes gives Long.MAX_VALUE, so the download is let
		// through.
		return freeBytes() < needed;
	}

	/** Same as isStorageInsufficient. */
	public static boolean isNotEnoughSpace(DownLoadInfo info) {
		return isStorageInsufficient(info);
	}

	/** Same as isStorageInsufficient. */
	public static boolean isNoSpaceFailure(DownLoadInfo info) {
		return isStorageInsufficient(info);
	}

	/**
	 * Tells the user to free some room for a download of the given size (MB).
	 */
	public static void showStorageInsufficient(Activity activity, String size) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// The message names the doubled size with one decimal, matching the check, so "12.5" shows
		// as 25.0.
		double sizeMb = parseMegabytes(size);
		String message = sizeMb > 0
				? activity.getString(R.string.error_storage_insufficient,
						NumberFormatUtils.formatDecimal(sizeMb * 2, 1))
				: activity.getString(R.string.error_storage_insufficient_plain);
		ConfirmDialog dialog = new ConfirmDialog(activity);
		dialog.setMessage(message);
		dialog.setPositiveButton(activity.getString(R.string.i_know), null, true, null);
		dialog.show();
	}

	/** Same as showStorageInsufficient. */
	public static void showNotEnoughSpace(Activity activity, String size) {
		showStorageInsufficient(activity, size);
	}

	/** Same as showStorageInsufficient. */
	public static void showNoSpaceDialog(Activity activity, String size) {
		showStorageInsufficient(activity, size);
	}

	private static double parseMegabytes(String size) {
		if (TextUtils.isEmpty(size)) {
			return 0;
		}
		// Cuts from the first character that is neither a digit nor a dot to the end. "12.5MB"
		// leaves "12.5", "MB" leaves "", and "1.2.3" stays as it is; the last two fail to parse
		// and give 0.
		String number = size.trim().replaceAll("[^0-9.].*$", "");
		try {
			return Double.parseDouble(number);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static long freeBytes() {
		try {
			// Free bytes on the volume holding the cache folder; StatFs throws
			// IllegalArgumentException for a path it cannot read.
			StatFs stat = new StatFs(PathUtils.getCachePath());
			return stat.getAvailableBytes();
		} catch (IllegalArgumentException e) {
			return Long.MAX_VALUE;
		}
	}

	// -- mobile data -- //

	/**
	 * Off Wi-Fi: asks whether to download over mobile data, and starts the download if the user
	 * says so.
	 */
	public static void showMobileDataWarning(Activity activity, final DownLoadInfo info) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// Final so the positive listener can close it.
		final ConfirmDialog dialog = new ConfirmDialog(activity);
		dialog.setMessage(activity.getString(R.string.mobile_data_warning));
		dialog.setNegativeButton(R.string.str_cancel, null);
		dialog.setPositiveButton(activity.getString(R.string.continue_download),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						dialog.dismiss();
						// The dialog is dismissed first, then the download is handed to
						// DownloadTaskManager; the cancel button starts nothing here.
						DownloadTaskManager.getInstance().startTask(info);
					}
				});
		dialog.show();
	}

	/** Same as showMobileDataWarning. */
	public static void showNonWifiDialog(Activity activity, DownLoadInfo info) {
		showMobileDataWarning(activity, info);
	}

	/** Same as showMobileDataWarning. */
	public static void confirmMobileDownload(Activity activity, DownLoadInfo info) {
		showMobileDataWarning(activity, info);
	}

	private static void toastAlert(Context context, String text) {
		// Alert-style toast, shown at once without the main-thread hop or the repeat check that
		// error toasts get.
		CWToast.makeTextWithString(context, text, Toast.LENGTH_SHORT)
				.setToastType(CWToast.TYPE_ALERT).show();
	}
}
