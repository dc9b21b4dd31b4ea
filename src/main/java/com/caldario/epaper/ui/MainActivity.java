/*
 * preCreate decides once whether someone is signed in, and each later step checks that flag, so a
 * screen that is already finishing sets nothing up. The tabs are fragments in main_container under
 * fixed tags. switchTab adds a tab on first use and afterwards only shows or hides it, so each tab
 * keeps its state. currentTab records the tab shown, for getCurrentFragment and for forwarding
 * results.
 */
package com.caldario.epaper.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.ui.BookcaseFragment;
import com.caldario.epaper.modules.me.ui.MeFragment;
import com.caldario.epaper.modules.me.ui.MyWorkFragment;
import com.caldario.epaper.modules.me.util.MeNavigator;
import com.caldario.epaper.util.ZipPackageUtils;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.volley.HttpRequest;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.ui.BaseActivity;

/**
 * The app's start and main screen: three tabs, homework (0), the bookdesk (1) and me (2), over a
 * tab bar. With nobody signed in it opens the sign-in screen instead and closes.
 * <p>
 * At start it checks the local web pages and resource packages (ZipPackageUtils). The bookdesk's
 * edit mode hides the tab bar with the broadcast BROADCAST_HIDE_TAB_BAR and shows it again with
 * BROADCAST_SHOW_TAB_BAR. Results of screens a tab opened through this activity go to the tab
 * shown.
 */
public class MainActivity extends BaseActivity {

	private static final String TAG = "MainActivity";

	public static final int TAB_WORK = 0;
	public static final int TAB_BOOKDESK = 1;
	public static final int TAB_ME = 2;

	private static final String[] TAB_TAGS = {"tab_work", "tab_bookdesk", "tab_me"};

	private boolean signedIn;
	private int currentTab = -1;
	private TextView[] tabViews;
	private View tabBar;

	private final BroadcastReceiver tabBarReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("BROADCAST_HIDE_TAB_BAR".equals(intent.getAction())) {
				tabBar.setVisibility(View.GONE);
			} else if ("BROADCAST_SHOW_TAB_BAR".equals(intent.getAction())) {
				tabBar.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void preCreate() {
		super.preCreate();
		// All three must hold: a stored current user id other than 0, the request verify info and
		// the base user info. If any one is missing, the user is sent to sign in.
		signedIn = CWSys.getSharedLong("SHARE_PRE_CURR_LOGIN_USER", 0L) != 0
				&& HttpRequest.getVerifyInfo() != null && getUserInfoBase() != null;
		if (!signedIn) {
			MeNavigator.jumpToLogin(this);
			finish();
		}
	}

	@Override
	protected int setView() {
		return R.layout.activity_main;
	}

	@Override
	protected void findViews() {
		tabBar = findViewById(R.id.main_tab_bar);
		tabViews = new TextView[]{(TextView) findViewById(R.id.main_tab_work),
				(TextView) findViewById(R.id.main_tab_bookdesk),
				(TextView) findViewById(R.id.main_tab_me)};
	}

	@Override
	protected void initEvent() {
		for (int i = 0; i < tabViews.length; i++) {
			final int index = i;
			tabViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchTab(index);
				}
			});
		}
		// Click listeners are set either way, but switchTab refuses when nobody is signed in. The
		// receiver is registered only when signed in, which matches the check in onDestroy.
		if (!signedIn) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("BROADCAST_HIDE_TAB_BAR");
		filter.addAction("BROADCAST_SHOW_TAB_BAR");
		registerReceiver(tabBarReceiver, filter);
	}

	@Override
	protected void init() {
		hideTitleBar();
		if (signedIn) {
			// tabs the system kept for a recreated screen are found by tag and reused; the me tab
			// is made first, as its load saves the user's school, which the book search needs
			switchTab(TAB_ME);
			// Ends with homework shown and currentTab at 0, while the me tab is added but hidden.
			switchTab(TAB_WORK);
		}
	}

	@Override
	protected void loadData() {
		if (!signedIn) {
			return;
		}
		ZipPackageUtils.checkAndUpdate(getApplicationContext(), new RequestCallback() {
			@Override
			public void success(Object data) {
				CWLog.i(TAG, "local pages and resource packages ready");
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (signedIn) {
			// Unregistering a receiver that was never registered throws IllegalArgumentException,
			// so this condition mirrors the one in initEvent.
			unregisterReceiver(tabBarReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Shows the tab: 0 homework, 1 bookdesk, 2 me.
	 */
	public void switchTab(int index) {
		// Unknown indexes, the tab already shown and a signed-out screen are ignored. currentTab
		// starts at -1, so the first valid call always gets past the equality check.
		if (index < 0 || index >= TAB_TAGS.length || index == currentTab || !signedIn) {
			return;
		}
		FragmentManager manager = getFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		for (int i = 0; i < TAB_TAGS.length; i++) {
			Fragment fragment = manager.findFragmentByTag(TAB_TAGS[i]);
			if (i == index) {
				// On first use a new fragment is added under the tab's tag; later calls find it by
				// that tag and only show it.
				if (fragment == null) {
					transaction.add(R.id.main_container, newTab(i), TAB_TAGS[i]);
				} else {
					transaction.show(fragment);
				}
			} else if (fragment != null) {
				transaction.hide(fragment);
			}
			tabViews[i].setSelected(i == index);
		}
		// commitAllowingStateLoss lets a switch go through even after the activity state has been
		// saved. The change may then be lost if the activity is later restored.
		transaction.commitAllowingStateLoss();
		// Runs the transaction now, so the fragment is in place by the time currentTab points at
		// it and getCurrentFragment looks it up.
		manager.executePendingTransactions();
		currentTab = index;
	}

	private Fragment newTab(int index) {
		switch (index) {
			case TAB_BOOKDESK:
				return BookcaseFragment.newInstance();
			case TAB_ME:
				return MeFragment.newInstance();
			default:
				// Index 0, and any other index not matched above, gives MyWorkFragment.
				return MyWorkFragment.newInstance();
		}
	}

	/**
	 * The tab shown, or null before the first one.
	 */
	public Fragment getCurrentFragment() {
		if (currentTab < 0) {
			return null;
		}
		return getFragmentManager().findFragmentByTag(TAB_TAGS[currentTab]);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Example: a result that arrives while the bookdesk is shown reaches only
		// BookcaseFragment; hidden tabs never see it.
		super.onActivityResult(requestCode, resultCode, data);
		Fragment fragment = getCurrentFragment();
		if (fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
