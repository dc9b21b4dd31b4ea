/*
 * A BaseActivity screen with no title bar, one button and nothing to load; the button signs out
 * through LogoutHelper and closes this screen.
 */
package com.caldario.epaper.ui;

import android.view.View;

import com.caldario.epaper.R;
import com.caldario.epaper.util.LogoutHelper;
import com.caldario.mobilelib.listener.OnRepeatClickListener;
import com.caldario.mobilelib.ui.BaseActivity;

/**
 * Shown when the server no longer accepts the sign-in: the user is signed out and taken to the
 * login screen.
 */
public class DialogActivity extends BaseActivity {

    private View reloginButton;

    @Override
    protected int setView() {
        return R.layout.activity_dialog_relogin;
    }

    @Override
    protected void findViews() {
        reloginButton = findViewById(R.id.btn_relogin);
    }

    @Override
    protected void initEvent() {
        reloginButton.setOnClickListener(new OnRepeatClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                // Logout is handed this activity before finish is called on it.
                LogoutHelper.logout(DialogActivity.this);
                finish();
            }
        });
    }

    @Override
    protected void init() {
        // The prompt is about the user who is signed in now, so it stays when that changes.
        setValideSource(false);
        hideTitleBar();
        // Touches outside the dialog-style window do not close it, so a stray touch cannot dismiss
        // the prompt.
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void loadData() {
    }
}
