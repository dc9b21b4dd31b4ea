/*
 * Subclasses call the loading, toast and navigation helpers. These share one host lookup, which
 * prefers getActivity() and, for toasts and errors, falls back to the activity stored in onAttach.
 * The single loading dialog is created on the first showLoading and reused, and every change to it
 * runs on the main thread through runOnUi.
 */
package com.caldario.epaper.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.caldario.epaper.R;
import com.caldario.epaper.util.ErrorHandler;
import com.caldario.libs.widget.CWToast;

/**
 * Base of the main screen's tabs: the host activity (set when attached), a loading dialog, the
 * toasts of the app's kinds and a guard against opening two screens from one tap.
 * The loading dialog may be shown and hidden from any thread.
 */
public class BaseFragment extends Fragment {

	/** Two screen jumps closer than this count as one tap. */
	private static final long NAVIGATE_INTERVAL_MILLIS = 800;

	/** The host activity while attached. */
	protected Activity activity;

	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private Dialog loadingDialog;
	private long lastNavigateAt;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onDestroy() {
		// Closes a dialog still showing so it does not outlive the fragment's screen.
		dismissLoadingDialog();
		super.onDestroy();
	}

	// -- loading -- //

	/**
	 * A spinner over the screen until hideLoading.
	 */
	public void showLoading() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				Activity host = getActivity();
				// A show that arrives after the fragment has left its activity, or while that
				// activity is finishing, is dropped.
				if (host == null || host.isFinishing()) {
					return;
				}
				if (loadingDialog == null) {
					loadingDialog = new Dialog(host, R.style.mobilelib_dialog);
					loadingDialog.setContentView(R.layout.mobilelib_progress_dialog);
					loadingDialog.setCancelable(false);
					loadingDialog.setCanceledOnTouchOutside(false);
					TextView message = (TextView) loadingDialog.findViewById(R.id.mobilelib_progress_message);
					message.setVisibility(View.GONE);
				}
				// Repeated shows while the dialog is up do nothing. There is no count, so one
				// hideLoading closes it after any number of shows.
				if (!loadingDialog.isShowing()) {
					loadingDialog.show();
				}
			}
		});
	}

	public void hideLoading() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				dismissLoadingDialog();
			}
		});
	}

	/** Same as showLoading. */
	public void showLoadingDialog() {
		showLoading();
	}

	/** Same as hideLoading. */
	public void hideLoadingDialog() {
		hideLoading();
	}

	private void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	private void runOnUi(Runnable action) {
		// On the main thread the action runs at once; from any other thread it is posted to the
		// main looper, so calls from one thread keep their order.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			action.run();
		} else {
			uiHandler.post(action);
		}
	}

	// -- toasts -- //

	private void toast(String text, int type) {
		// Falls back to the activity stored at attach. An empty or null text, including a resource
		// lookup that had no host, shows nothing.
		Activity host = getActivity() != null ? getActivity() : activity;
		if (host == null || TextUtils.isEmpty(text)) {
			return;
		}
		CWToast toast = CWToast.makeTextWithString(host, text, Toast.LENGTH_SHORT);
		// A negative type, which the plain showToast passes, keeps the toast's default look.
		if (type >= 0) {
			toast.setToastType(type);
		}
		toast.show();
	}

	private String text(int resId) {
		Activity host = getActivity() != null ? getActivity() : activity;
		return host == null ? null : host.getString(resId);
	}

	public void showToast(String text) {
		toast(text, -1);
	}

	public void showToast(int resId) {
		toast(text(resId), -1);
	}

	public void showToastError(int resId) {
		toast(text(resId), CWToast.TYPE_ERROR);
	}

	/** Same as showToastError. */
	public void showToastFailed(int resId) {
		showToastError(resId);
	}

	public void showToastAlert(String text) {
		toast(text, CWToast.TYPE_ALERT);
	}

	public void showToastAlert(int resId) {
		toast(text(resId), CWToast.TYPE_ALERT);
	}

	public void showToastSuccess(int resId) {
		toast(text(resId), CWToast.TYPE_SUCCESS);
	}

	/**
	 * A failed request: the server's message, or the generic text with the code when there is
	 * none (shown once when the request callback already showed it).
	 */
	public void showRequestError(int code, Object msg) {
		Activity host = getActivity() != null ? getActivity() : activity;
		ErrorHandler.showError(host, msg == null ? null : msg.toString(), code);
	}

	// -- navigation -- //

	/**
	 * Whether this tab may open another screen now: it is shown in a live activity and no screen
	 * was opened from it a moment ago.
	 */
	protected boolean canNavigate() {
		Activity host = getActivity();
		if (!isAdded() || host == null || host.isFinishing()) {
			return false;
		}
		// elapsedRealtime does not jump when the wall clock is changed, so the gap between taps is
		// measured on a steady clock.
		long now = SystemClock.elapsedRealtime();
		// Example: a jump allowed at 10000 ms sets the stamp. A tap at 10500 is refused, since 500
		// < 800, and does not move the stamp. A tap at 10900 is allowed.
		if (now - lastNavigateAt < NAVIGATE_INTERVAL_MILLIS) {
			return false;
		}
		lastNavigateAt = now;
		return true;
	}
}
