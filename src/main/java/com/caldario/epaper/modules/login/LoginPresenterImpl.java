/*
 * Checks the typed account and password, then starts the model's login with itself as the
 * callback. The view's loading state is turned on just before the call and off again on every
 * outcome. A connection error shows a fixed string resource, while a server failure shows the
 * message the model passed on.
 */
package com.caldario.epaper.modules.login;

import android.text.TextUtils;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.me.util.ScoreFormatter;

public class LoginPresenterImpl implements LoginContract.LoginPresenter, LoginCallback {
    private LoginContract.LoginModel model;
    private LoginContract.LoginView view;
    private EApplication application;

    public LoginPresenterImpl(EApplication application, LoginContract.LoginView view) {
        this.application = application;
        this.view = view;
        this.model = new LoginModelImpl();
    }

    @Override
    public void login(String account, String password) {
        boolean loginPhone = false;
        boolean legal = true;
        if (TextUtils.isEmpty(account)) {
            // legal is the negation of what the view returns, so the view decides whether a shown
            // error stops the login: true blocks it and false lets it go on. The checks run in
            // order (empty account, wrong format, empty password) and only the first failing one
            // is shown.
            legal = !view.showAccountError(application.getApplicationContext().getString(R.string.account_null));
        } else {
            if (!view.isAccountValid(account))
                legal = !view.showAccountError(application.getApplicationContext().getString(R.string.account_format_wrong));
            else if (TextUtils.isEmpty(password))
                legal = !view.showPasswordError(application.getApplicationContext().getString(R.string.password_null));

        }
        if (legal) {
            // loginPhone is always false, so the login counts as a phone login only when
            // ScoreFormatter.isMobileNumber accepts the account.
            boolean isMobile = ScoreFormatter.isMobileNumber(account) ? true : loginPhone;
            view.setLoading(true);
            model.login(application, account, password, this, isMobile);
        }
    }

    @Override
    public void onSuccess() {
        view.setLoading(false);
        view.onLoginSuccess();
    }

    @Override
    public void onError(Object failedObj) {
        view.setLoading(false);
        view.showError(application.getApplicationContext().getString(R.string.connect_disable5));
    }

    @Override
    public void onFailed(int errCode, String msg) {
        view.setLoading(false);
        view.showError(msg);
    }
}
