package com.caldario.epaper.modules.login;

import com.caldario.epaper.bean.UserAccountInfo;

import java.util.List;

/**
 * Hears the delete button of a saved account in the sign-in screen's list.
 */
public interface AccountDeleteListener {

	/**
	 * @param accounts the list shown
	 * @param position the account to delete
	 */
	void onDeleteAccount(List<UserAccountInfo> accounts, int position);
}
