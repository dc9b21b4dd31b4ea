/*
 * Signs a user in and lists the accounts saved on the device. loadData reads the saved account
 * list into UserAccountAdapter, and showSavedAccounts hides the title and list while it is empty.
 * submit passes the trimmed account and the untrimmed password to the LoginPresenter. The
 * presenter calls back through the LoginView methods to check the account, show errors, switch the
 * loading state and, on success, open MainActivity in place of this screen. Deleting an account
 * edits the shown list, saves a copy under the same key and refreshes the adapter.
 */
package com.caldario.epaper.modules.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.bean.UserAccountInfo;
import com.caldario.epaper.ui.MainActivity;
import com.caldario.epaper.util.UserPrefStore;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.listener.OnRepeatClickListener;
import com.caldario.mobilelib.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The sign-in screen: an account (a mobile number or a user id) and a password. Below them, the
 * accounts that signed in on this device, newest first: a tap puts the account in the account
 * field, the delete button takes it off the list. Once signed in, the main screen opens in its
 * place.
 */
public class LoginActivity extends BaseActivity implements LoginContract.LoginView,
		AccountDeleteListener {

	/** Key of the saved account list (not per user). */
	private static final String KEY_ACCOUNT_LIST = "SHARE_KEY_USER_ACCOUNT_LIST";

	private EditText accountInput;
	private EditText passwordInput;
	private Button loginButton;
	private TextView savedTitle;
	private ListView savedList;

	private UserAccountAdapter accountAdapter;
	/**
	 * Created in init with the application and this view; submit relies on it being set.
	 */
	private LoginContract.LoginPresenter presenter;

	@Override
	protected int setView() {
		return R.layout.activity_login;
	}

	@Override
	protected void findViews() {
		accountInput = (EditText) findViewById(R.id.login_account_input);
		passwordInput = (EditText) findViewById(R.id.login_password_input);
		loginButton = (Button) findViewById(R.id.login_submit);
		savedTitle = (TextView) findViewById(R.id.login_saved_title);
		savedList = (ListView) findViewById(R.id.login_saved_accounts);
	}

	@Override
	protected void initEvent() {
		loginButton.setOnClickListener(new OnRepeatClickListener() {
			@Override
			public void avertRepeatOnClick(View v) {
				submit();
			}
		});
		// Done or Go on the password keyboard signs in like the button; any other action returns
		// false and is left to the keyboard.
		passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
					submit();
					return true;
				}
				return false;
			}
		});
		savedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A null item is ignored.
				UserAccountInfo account = (UserAccountInfo) accountAdapter.getItem(position);
				if (account != null) {
					fillAccount(account);
				}
			}
		});
	}

	@Override
	protected void init() {
		setTitleText(R.string.login);
		titleBar.hideBackButton();
		// Starts empty; loadData fills it when the load reports back.
		accountAdapter = new UserAccountAdapter(this, new ArrayList<UserAccountInfo>());
		accountAdapter.setListener(this);
		savedList.setAdapter(accountAdapter);
		presenter = new LoginPresenterImpl((EApplication) getApplication(), this);
	}

	@Override
	protected void loadData() {
		UserPrefStore.getInstance().loadSerializableForUser(KEY_ACCOUNT_LIST, new RequestCallback() {
			@Override
			public void success(Object data) {
				// If the screen is already finishing when the result arrives, the views are left
				// alone.
				if (isFinishing()) {
					return;
				}
				// Cleared first, so a repeated load does not double the rows; data that is not a
				// List leaves the list empty.
				accountAdapter.clear();
				if (data instanceof List) {
					accountAdapter.addAccounts((List<UserAccountInfo>) data);
				}
				showSavedAccounts();
			}
		}, false);
	}

	private void submit() {
		hideSoftInput(passwordInput);
		// Only the account is trimmed, so spaces in a password count.
		presenter.login(accountInput.getText().toString().trim(), passwordInput.getText().toString());
	}

	/**
	 * Puts a saved account in the account field (its mobile number when it signed in with it,
	 * otherwise its user id) and waits for the password.
	 */
	private void fillAccount(UserAccountInfo account) {
		// For example, an account that signed in by phone with a number fills that number; one
		// whose number is empty fills its user id instead.
		String text = account.getPhonelogin() && !TextUtils.isEmpty(account.getPhoneNumber())
				? account.getPhoneNumber() : String.valueOf(account.getUserId());
		accountInput.setText(text);
		// Puts the cursor at the end of the filled text.
		accountInput.setSelection(text.length());
		passwordInput.setText("");
		passwordInput.requestFocus();
	}

	private void showSavedAccounts() {
		int visibility = accountAdapter.getCount() > 0 ? View.VISIBLE : View.GONE;
		savedTitle.setVisibility(visibility);
		savedList.setVisibility(visibility);
	}

	// -- AccountDeleteListener -- //

	@Override
	public void onDeleteAccount(List<UserAccountInfo> accounts, int position) {
		// Out-of-range positions and a null list change nothing.
		if (accounts == null || position < 0 || position >= accounts.size()) {
			return;
		}
		accounts.remove(position);
		// The list after the removal is saved as a new ArrayList copy.
		UserPrefStore.getInstance().saveSerializableForUser(KEY_ACCOUNT_LIST,
				new ArrayList<UserAccountInfo>(accounts), false);
		accountAdapter.notifyDataSetChanged();
		showSavedAccounts();
	}

	// -- LoginView -- //

	@Override
	public boolean showAccountError(String msg) {
		showToastError(msg);
		accountInput.requestFocus();
		return true;
	}

	/**
	 * A mobile number (11 digits from 1) or a user id: digits, no leading zero, at most 19 (a
	 * long).
	 */
	@Override
	public boolean isAccountValid(String account) {
		// For example, "13800000000" and "42" pass, while "0123", "" and any 20-digit string fail,
		// as do letters and spaces.
		return account != null && account.matches("[1-9]\\d{0,18}");
	}

	@Override
	public boolean showPasswordError(String msg) {
		showToastError(msg);
		passwordInput.requestFocus();
		return true;
	}

	@Override
	public void setLoading(boolean loading) {
		// The button stays disabled while loading, so a second submit cannot start.
		loginButton.setEnabled(!loading);
		if (loading) {
			showCricleProgress(getString(R.string.login_loading));
		} else {
			hideCricleProgress();
		}
	}

	@Override
	public void onLoginSuccess() {
		startActivity(new Intent(this, MainActivity.class));
		// Finishing takes the sign-in screen off the back stack, so back from the main screen does
		// not return to it.
		finish();
	}

	@Override
	public void showError(String msg) {
		showToastError(msg);
	}
}
