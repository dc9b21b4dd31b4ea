package com.caldario.mobilelib.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.volley.BaseRequest;

import java.io.File;

/**
 * The app's one request queue. It speaks HTTP through HttpURLConnection (Volley's HurlStack);
 * Volley still needs the org.apache.http classes at run time (the platform's legacy Apache HTTP
 * library on a device).
 */
public class BaseRequestUtil {

    private static BaseRequestUtil instance;

    private final RequestQueue requestQueue;

    private BaseRequestUtil() {
        Context context = CWSys.getContext();
        requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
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
        if (tag != null) {
            request.setTag(tag);
        }
        if (request instanceof BaseRequest && ((BaseRequest) request).isCancelSame()) {
            final String key = ((BaseRequest) request).getRequestKey();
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
     * Cancels the pending requests queued under the tag; their callbacks are not called.
     */
    public void cancelAll(Object tag) {
        if (tag != null) {
            requestQueue.cancelAll(tag);
        }
    }
}
