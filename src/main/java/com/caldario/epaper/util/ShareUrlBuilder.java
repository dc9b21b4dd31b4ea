/*
 * Builds share links. build packs a parameter string into URL-safe Base64. buildShareUrl fills the
 * str_share_para template with the client, user, brand, version and submission ids, then appends
 * the work id to the page URL.
 */
package com.caldario.epaper.util;

import android.content.Context;
import android.util.Base64;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.mobilelib.bean.UserInfoBase;

import java.io.UnsupportedEncodingException;

/**
 * Links to shared results.
 */
public class ShareUrlBuilder {

	/**
	 * Packs share parameters ("clientId=..&amp;userId=..") into one URL-safe token, so that a
	 * shared link carries them as one value and does not show the ids.
	 */
	public static String build(String params) {
		// Null gives an empty token rather than an exception.
		if (params == null) {
			return "";
		}
		try {
			// With no padding and no line breaks the token needs no escaping in a URL; 2 input
			// bytes give 3 characters instead of 4.
			return Base64.encodeToString(params.getBytes("UTF-8"),
					Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The link to a submitted work's page: the page URL (ending in '?') with the client, the
	 * signed-in user, the brand, the book version, the work ("0" when done outside a homework)
	 * and the submission.
	 */
	public static String buildShareUrl(Context context, String pageUrl, String versionId,
			String workId, String doWorkId) {
		UserInfoBase user = EApplication.getInstance().getUserInfo();
		// When no one is signed in, the link carries user id 0.
		long userId = user == null ? 0 : user.getUserId();
		String params = context.getString(R.string.str_share_para, AppConstants.clientId,
				String.valueOf(userId), String.valueOf(EApplication.brandId), versionId, doWorkId);
		return pageUrl + params + "&workId=" + workId;
	}
}
