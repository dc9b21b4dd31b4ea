/*
 * Provides defaults that never throw: success ignores the data, and both failed variants log
 * through CWLog under one tag, so a subclass overrides only the outcomes it handles.
 */
package com.caldario.mobilelib.callback;

import com.caldario.libs.utils.CWLog;

/**
 * The outcome of an asynchronous call: success with its data, or failure, either without a code
 * (failed(Object): a transport error, a local read that failed...) or with the server's or the
 * caller's code and message (failed(int, Object)). Subclasses override what they handle; the
 * defaults only log.
 */
public class RequestCallback {

    private static final String TAG = "RequestCallback";

    public void success(Object data) {
    }

    /**
     * The error is joined into the message by string concatenation, so a null error logs as
     * "failed: null".
     */
    public void failed(Object error) {
        CWLog.e(TAG, "failed: " + error);
    }

    public void failed(int code, Object msg) {
        CWLog.e(TAG, "failed " + code + ": " + msg);
    }
}
