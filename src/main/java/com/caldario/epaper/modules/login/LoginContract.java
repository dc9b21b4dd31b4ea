/*
 * Declares the three roles of the sign-in flow as one contract. The presenter sits between a view
 * and a model. The view shows field errors, a loading state and the result. The model calls the
 * server and answers through the three outcomes of LoginCallback.
 */
package com.caldario.epaper.modules.login;

import com.caldario.epaper.application.EApplication;

/**
 * Sign-in with an account (a mobile number or a user id) and a password.
 */
public interface LoginContract {

	/**
	 * Asks the server for a token and, when it gives one, keeps the signed-in user and the token.
	 */
	interface LoginModel {
		/**
		 * @param isMobile whether the account is a mobile number
		 */
		void login(EApplication application, String account, String password, LoginCallback callback,
				boolean isMobile);
	}

	/**
	 * Checks what the user typed and signs in.
	 */
	interface LoginPresenter {
		/**
		 * Takes the raw text as typed. The view's isAccountValid and its two field-error methods
		 * let a bad field be reported before any request is made.
		 */
		void login(String account, String password);
	}

	/**
	 * The sign-in screen.
	 */
	interface LoginView {
		/**
		 * Shows the message on the account field.
		 *
		 * @return true when the message was shown
		 */
		boolean showAccountError(String msg);

		/**
		 * Whether the text can be an account: a mobile number or a user id.
		 */
		boolean isAccountValid(String account);

		/**
		 * Shows the message on the password field.
		 *
		 * @return true when the message was shown
		 */
		boolean showPasswordError(String msg);

		/** Shows or hides that sign-in is under way. */
		void setLoading(boolean loading);

		/** The user is signed in. */
		void onLoginSuccess();

		/** Sign-in failed: the server's message, or the network message. */
		void showError(String msg);
	}
}
