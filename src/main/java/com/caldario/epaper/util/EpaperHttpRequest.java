/*
 * Wraps HttpRequest with four constructors that pass everything through to its superclass. The two
 * without isCancelSame pass true for it. The two without method use the superclass constructor
 * that takes no method. Parameters, the error listener and the response callback go through
 * unchanged.
 */
package com.caldario.epaper.util;

import com.android.volley.Response;
import com.caldario.libs.utils.volley.BaseRequest;
import com.caldario.libs.utils.volley.HttpRequest;

import java.util.Map;

public class EpaperHttpRequest extends HttpRequest {
	public EpaperHttpRequest(Map<String, String> param,
			Response.ErrorListener errorListener,
			BaseRequest.ResponseCallback responseCallback) {
		this(true, param, errorListener, responseCallback);
	}

	public EpaperHttpRequest(boolean isCancelSame,
			Map<String, String> param,
			Response.ErrorListener errorListener,
			BaseRequest.ResponseCallback responseCallback) {
		super(isCancelSame, param,
				errorListener, responseCallback);
	}

	public EpaperHttpRequest(int method, Map<String, String> param,
			Response.ErrorListener errorListener,
			BaseRequest.ResponseCallback responseCallback) {
		this(true, method, param, errorListener, responseCallback);
	}

	public EpaperHttpRequest(boolean isCancelSame, int method,
			Map<String, String> param,
			Response.ErrorListener errorListener,
			BaseRequest.ResponseCallback responseCallback) {
		super(isCancelSame, method, param,
				errorListener, responseCallback);
	}
}
