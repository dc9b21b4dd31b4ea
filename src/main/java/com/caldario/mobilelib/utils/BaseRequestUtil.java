/*
 * Holds one Volley request queue for the process, made on the first getInstance with a disk cache
 * under the app's cache folder and started at once. Requests go in through add, which can tag them
 * for a later cancelAll and, for BaseRequest instances that ask, first drops pending ones with the
 * same request key. send wraps a parameter map in an HttpRequest whose success and error both land
 * in a CallbackAnswer, which turns the reply codes into the RequestCallback's success or failed.
 */
package com.caldario.mobilelib.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.volley.BaseRequest;
import com.caldario.libs.utils.volley.HttpRequest;
import com.caldario.mobilelib.callback.RequestCallback;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * The app's one request queue. It speaks HTTP through HttpURLConnection (Volley's HurlStack);
 * Volley still needs the org.apache.http classes at run time (the platform's legacy Apache HTTP
 * library on a device).
 */
public class BaseRequestUtil {

    private static BaseRequestUtil instance;

    private final RequestQueue requestQueue;

    private BaseRequestUtil() {
        // CWSys must already hold a context when getInstance is first called, since the cache
        // folder comes from it.
        Context context = CWSys.getContext();
        requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        // Without start, the queue's cache and network threads never run and added requests are
        // never dispatched.
        requestQueue.start();
    }

    public static synchronized BaseRequestUtil getInstance() {
        if (instance == null) {
            instance = new BaseRequestUtil();
        }
        return instance;
    }

    public void add(Request<?> request) {
        add(request, null);
    }

    /**
     * Queues the request under the tag (see cancelAll). A BaseRequest that asks for it first
     * cancels the pending requests for the same URL and parameters.
     */
    public void add(final Request<?> request, Object tag) {
        // A null tag keeps whatever tag the request already has.
        if (tag != null) {
            request.setTag(tag);
        }
        if (request instanceof BaseRequest && ((BaseRequest) request).isCancelSame()) {
            final String key = ((BaseRequest) request).getRequestKey();
            // The filter skips the request itself, so only the older duplicates are cancelled, and
            // this happens before the new one is queued.
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> pending) {
                    return pending != request && pending instanceof BaseRequest
                            && key.equals(((BaseRequest) pending).getRequestKey());
                }
            });
        }
        requestQueue.add(request);
    }

    /**
     * Queues a call of the action named in param (see HttpRequest.params) under the tag; its data
     * is parsed into responseType (data's text when null) and the end goes to the callback as
     * CallbackAnswer tells.
     */
    public void send(Map<String, String> param, Type responseType, RequestCallback callback, Object tag) {
        CallbackAnswer answer = new CallbackAnswer(callback);
        // The same object serves as the response callback and the error listener, so every outcome
        // reaches the one RequestCallback.
        HttpRequest request = new HttpRequest(param, answer, answer);
        request.setResponseDataType(2);
        request.setResponseType(responseType);
        add(request, tag);
    }

    /**
     * Cancels the pending requests queued under the tag; their callbacks are not called.
     */
    public void cancelAll(Object tag) {
        // Volley's cancelAll rejects a null tag, hence the check.
        if (tag != null) {
            requestQueue.cancelAll(tag);
        }
    }

    /**
     * Both ends of a request (its error listener and its response callback) for a
     * RequestCallback: success(data) when bCode and hCode are both 0, failed(hCode, msg) for any
     * other answer, failed(code, msg) for an answer that cannot be read, failed(error) when none
     * came.
     */
    public static class CallbackAnswer extends BaseRequest.ResponseCallback implements Response.ErrorListener {
        private final RequestCallback callback;

        public CallbackAnswer(RequestCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            callback.failed(error);
        }

        @Override
        public void error(int code, String msg) {
            callback.failed(code, msg);
        }

        @Override
        public void success(Object data, int bCode, int hCode, String msg) {
            // Both codes must be 0. Otherwise hCode is passed on even when only bCode is set:
            // bCode 2 with hCode 0 gives failed(0, msg), and bCode 0 with hCode 3 gives failed(3,
            // msg).
            if (bCode == 0 && hCode == 0) {
                callback.success(data);
            } else {
                callback.failed(hCode, msg);
            }
        }
    }
}
