package com.caldario.epaper.modules.login;

/**
 * The outcome of a sign-in request.
 */
public interface LoginCallback {

	/** Signed in; the user and the token are kept. */
	void onSuccess();

	/** The server was not reached (a transport error). */
	void onError(Object failedObj);

	/** The server refused: its code and message. */
	void onFailed(int errCode, String msg);
}
