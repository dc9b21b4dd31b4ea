/*
 * Builds every screen from one base layout holding a title bar, a content frame and a loading
 * cover, and inflates the subclass's own layout into the frame. It also offers helpers for the
 * title bar, a blocking progress dialog and typed toasts. Each screen is registered with
 * ActivityStackManager for its lifetime and remembers the user id it started with, so onResume can
 * close it after that user signs out or is replaced. Calling setContentView later would replace
 * the whole skeleton.
 */
package com.caldario.mobilelib.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldario.epaper.R;
import com.caldario.libs.widget.CWToast;
import com.caldario.mobilelib.application.BaseApplication;
import com.caldario.mobilelib.bean.UserInfoBase;
import com.caldario.mobilelib.callback.BackListener;
import com.caldario.mobilelib.listener.OnRepeatClickListener;
import com.caldario.mobilelib.utils.ActivityStackManager;
import com.caldario.mobilelib.utils.BaseJumpManager;
import com.caldario.mobilelib.widget.TitleBar;

/**
 * Base of the app's screens. onCreate runs the steps in this order: preCreate() (read the intent;
 * no views yet), the page (setView()) under the title bar, findViews(), initEvent(), init(),
 * loadData().
 * <p>
 * The title bar's back button finishes the screen (or runs the BackListener given with
 * setGoBackListener); its label is the string resource the launcher put in the GO_BACK extra.
 * <p>
 * A screen opened for a signed-in user closes itself when it comes back to the front and that
 * user is no longer signed in; setValideSource(false) turns this check off.
 */
public abstract class BaseActivity extends Activity {

    /**
     * Taken from the runtime class, so each subclass logs under its own simple name.
     */
    protected String TAG = getClass().getSimpleName();

    /** The title bar over the page. */
    protected TitleBar titleBar;

    private View loadingView;
    private Dialog progressDialog;
    private BackListener goBackListener;
    /**
     * True by default, so every screen runs the signed-in check unless it turns the check off.
     */
    private boolean valideSource = true;
    /** The user signed in when the screen was made; 0 for nobody. */
    private long userIdAtCreate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first and removed in onDestroy, so the stack holds the screen for its whole
        // lifetime.
        ActivityStackManager.getInstance().push(this);
        UserInfoBase user = getUserInfoBase();
        // Recorded before preCreate, so onResume compares against the user present when the screen
        // was built; with no user this is 0, which turns the check off.
        userIdAtCreate = user == null ? 0 : user.getUserId();
        // preCreate runs before the layout exists, so an override may read the intent but finds no
        // views yet.
        preCreate();
        // super.setContentView installs the base layout with the title bar, the loading cover and
        // the content frame; the page goes into the frame.
        super.setContentView(R.layout.mobilelib_activity_base);
        titleBar = (TitleBar) findViewById(R.id.activity_base_titlebar);
        loadingView = findViewById(R.id.mobilelib_base_loading);
        FrameLayout content = (FrameLayout) findViewById(R.id.mobilelib_base_content);
        // The page layout from setView() is inflated straight into the content frame with
        // attachToRoot true, so findViews can look up its views with the activity's findViewById.
        getLayoutInflater().inflate(setView(), content, true);
        // The title bar is wired before findViews, so a subclass may change its text or back
        // action in any later step.
        initTitleBar();
        findViews();
        initEvent();
        init();
        loadData();
    }

    private void initTitleBar() {
        // GO_BACK carries a string resource id. A value of 0, or no intent at all, keeps the bar's
        // default label; a non-zero id that is not a string resource makes getString throw.
        int goBackRes = getIntent() == null ? 0 : getIntent().getIntExtra(BaseJumpManager.GO_BACK, 0);
        if (goBackRes != 0) {
            titleBar.setBackText(getString(goBackRes));
        }
        // Wrapped in OnRepeatClickListener, so a double tap on back acts only once within 600 ms.
        // goBackListener is read at click time, so setGoBackListener takes effect whenever it is
        // called.
        titleBar.setBackListener(new OnRepeatClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                if (goBackListener != null) {
                    goBackListener.goBack();
                } else {
                    onBackPressed();
                }
            }
        });
    }

    /**
     * First step of onCreate, before any view exists.
     */
    protected void preCreate() {
    }

    /**
     * The page's layout resource.
     */
    protected abstract int setView();

    protected abstract void findViews();

    protected abstract void initEvent();

    protected abstract void init();

    protected abstract void loadData();

    @Override
    protected void onResume() {
        super.onResume();
        // Only screens created for a signed-in user are checked. If nobody is signed in now, or
        // another id is (for example 42 at creation and 57 now), the screen finishes itself. The
        // check runs on every return to the front, including the first onResume after onCreate.
        if (valideSource && userIdAtCreate != 0) {
            UserInfoBase user = getUserInfoBase();
            if (user == null || user.getUserId() != userIdAtCreate) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed before the window is destroyed, so it does not stay
        // attached to a closing window.
        hideCricleProgress();
        ActivityStackManager.getInstance().remove(this);
        super.onDestroy();
    }

    // -- title bar -- //

    public void setTitleText(String title) {
        titleBar.setTitle(title);
    }

    public void setTitleText(int resId) {
        titleBar.setTitle(getString(resId));
    }

    /**
     * The title in the given colour (a colour resource), for a title bar given another background.
     */
    public void setTitleTextColor(int colorRes) {
        // Resources.getColor resolves a colour resource id to an ARGB int; passing a raw colour
        // value instead of an id fails the lookup.
        titleBar.setTitleTextColor(getResources().getColor(colorRes));
    }

    public String getTitleText() {
        return titleBar.getTitle();
    }

    public void hideTitleBar() {
        titleBar.setVisibility(View.GONE);
    }

    public void setBackText(String text) {
        titleBar.setBackText(text);
    }

    public void setBackImg(int drawableRes) {
        titleBar.setBackImg(drawableRes);
    }

    /**
     * Replaces what the back button does (finishing the screen).
     */
    public void setGoBackListener(BackListener listener) {
        this.goBackListener = listener;
    }

    public void setRightBtnText(String text) {
        titleBar.setRightBtnText(text);
    }

    /**
     * A right text button in the given colour (a colour resource).
     */
    public void setRightBtnText(String text, int colorRes) {
        titleBar.setRightBtnText(text);
        titleBar.setRightBtnTextColor(getResources().getColor(colorRes));
    }

    public void setRightBtnListener(View.OnClickListener listener) {
        titleBar.setRightBtnListener(listener);
    }

    public void setImgRightBtn(int drawableRes) {
        titleBar.setImgRightBtn(drawableRes);
    }

    public void setImgRightBtnListener(View.OnClickListener listener) {
        titleBar.setImgRightBtnListener(listener);
    }

    public void setTitleBarDividerGone() {
        titleBar.setDividerGone();
    }

    /**
     * The title bar's background colour (a colour resource).
     */
    public void setTitleBarBg(int colorRes) {
        titleBar.setBackgroundColor(getResources().getColor(colorRes));
    }

    /**
     * A spinner in the title bar, with text in place of the title (null keeps the title).
     */
    public void showMiddleProgressBar(String text) {
        titleBar.showMiddleProgressBar(text);
    }

    public void hideMiddleProgressBar() {
        titleBar.hideMiddleProgressBar();
    }

    // -- progress -- //

    /**
     * A spinner over the screen that blocks it until hideCricleProgress.
     */
    public void showCricleProgress() {
        showCricleProgress(null);
    }

    /**
     * Does nothing once the screen is finishing, because showing a dialog over a window that is
     * closing can throw. The dialog is built once and reused: later calls only replace the
     * message, hide the message view when it is null or empty, and call show only if the dialog is
     * not already showing, so repeated calls never stack dialogs.
     */
    public void showCricleProgress(String message) {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new Dialog(this, R.style.mobilelib_dialog);
            progressDialog.setContentView(R.layout.mobilelib_progress_dialog);
            // Neither back nor a touch outside closes it; only hideCricleProgress or onDestroy
            // does.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        TextView messageView = (TextView) progressDialog.findViewById(R.id.mobilelib_progress_message);
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideCricleProgress() {
        // Does nothing when the dialog was never built or is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * A loading cover over the page (the title bar stays usable).
     */
    public void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hidenLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    // -- toasts -- //

    public void showToastError(String text) {
        CWToast.makeTextWithString(this, text, Toast.LENGTH_SHORT).setToastType(CWToast.TYPE_ERROR).show();
    }

    public void showToastError(int resId) {
        showToastError(getString(resId));
    }

    /**
     * A failed request: the server's message, or the code when there is none.
     */
    public void showToastError(int code, Object msg) {
        // A null msg, or one whose text is empty, falls back to the mobilelib_request_failed
        // string formatted with the code; for example, code 500 fills that string's placeholder
        // with 500.
        String text = msg == null ? null : msg.toString();
        if (TextUtils.isEmpty(text)) {
            text = getString(R.string.mobilelib_request_failed, code);
        }
        showToastError(text);
    }

    public void showToastAlert(String text) {
        CWToast.makeTextWithString(this, text, Toast.LENGTH_SHORT).setToastType(CWToast.TYPE_ALERT).show();
    }

    public void showToastAlert(int resId) {
        showToastAlert(getString(resId));
    }

    public void showToastSuccess(String text) {
        CWToast.makeTextWithString(this, text, Toast.LENGTH_SHORT).setToastType(CWToast.TYPE_SUCCESS).show();
    }

    public void showToastSuccess(int resId) {
        showToastSuccess(getString(resId));
    }

    public void toastInCenter(String text) {
        CWToast.makeTextWithString(this, text, Toast.LENGTH_SHORT).setGravity(Gravity.CENTER, 0, 0).show();
    }

    public void toastInTop(String text) {
        // With the title bar shown, the toast is offset from the top by the bar's height in
        // pixels, so it sits just below the bar; with the bar gone it sits at the top. Before the
        // first layout pass, getHeight() is 0.
        int offset = titleBar.getVisibility() == View.VISIBLE ? titleBar.getHeight() : 0;
        CWToast.makeTextWithString(this, text, Toast.LENGTH_SHORT)
                .setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, offset).show();
    }

    // -- other -- //

    public void hideSoftInput(View view) {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view's window token picks the window whose keyboard is closed; a null view is
        // ignored.
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Whether this screen closes when it comes back to the front for another user (see the
     * class comment). A screen turns it off while it hands over to another flow, or when what it
     * shows does not depend on the user.
     */
    public void setValideSource(boolean valideSource) {
        this.valideSource = valideSource;
    }

    /**
     * The signed-in user, or null.
     */
    public UserInfoBase getUserInfoBase() {
        BaseApplication application = getBaseApplication();
        // Returns null when the application is not a BaseApplication as well as when nobody is
        // signed in, so callers must handle null in both cases.
        return application == null ? null : application.getUserInfoBase();
    }

    public BaseApplication getBaseApplication() {
        return getApplication() instanceof BaseApplication ? (BaseApplication) getApplication() : null;
    }
}
