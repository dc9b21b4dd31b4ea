/*
 * Settings screen that routes three rows to their targets. Listeners are set in initEvent, and
 * onClick dispatches on the clicked view's id: it opens LoadingFileActivity or OfflineBookActivity
 * with the go_back label, or hands the activity to LogoutHelper.logout. findViews and loadData are
 * empty because the rows are looked up only once, for their listeners, and the screen shows no
 * data.
 */
package com.caldario.epaper.modules.me.ui;

import android.view.View;

import com.caldario.epaper.R;
import com.caldario.epaper.util.LogoutHelper;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.utils.BaseJumpManager;

/**
 * 设置 (MeNavigator.ACTION_SETTING, from the "me" tab): the downloads in progress
 * (LoadingFileActivity), the downloaded books (OfflineBookActivity) and signing out.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int setView() {
        return R.layout.activity_setting;
    }

    @Override
    protected void findViews() {
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.setting_downloading).setOnClickListener(this);
        findViewById(R.id.setting_offline_books).setOnClickListener(this);
        findViewById(R.id.setting_logout).setOnClickListener(this);
    }

    @Override
    protected void init() {
        setTitleText("设置");
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three rows are ignored.
        int id = v.getId();
        if (id == R.id.setting_downloading) {
            startActivity(BaseJumpManager.createIntent(R.string.go_back, this,
                    LoadingFileActivity.class));
        } else if (id == R.id.setting_offline_books) {
            startActivity(BaseJumpManager.createIntent(R.string.go_back, this,
                    OfflineBookActivity.class));
        } else if (id == R.id.setting_logout) {
            LogoutHelper.logout(this);
        }
    }
}
