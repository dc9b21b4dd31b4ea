package com.caldario.libs.utils.volley;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.caldario.libs.utils.CWLog;

import java.io.Serializable;

/**
 * Base of the app's API requests. A request ends in one of three ways: a transport failure goes
 * to the Volley error listener; an answer that was read goes to
 * {@link ResponseCallback#success} with its codes and message; an answer that came back but
 * could not be read goes to {@link ResponseCallback#error}. Both callbacks run on the main thread.
 */
public abstract class BaseRequest extends Request<BaseRequest.Answer> {

    private static final String TAG = "BaseRequest";

    /** Requests wait this long for an answer and are not repeated, so no call runs twice. */
    private static final int TIMEOUT_MS = 15000;

    private final ResponseCallback responseCallback;
    private final boolean isCancelSame;

    /**
     * @param isCancelSame when true, adding this request through BaseRequestUtil cancels a
     *                     pending request for the same URL and parameters
     */
    public BaseRequest(boolean isCancelSame, int method, String url,
                       Response.ErrorListener errorListener, ResponseCallback responseCallback) {
        super(method, url, errorListener);
        this.isCancelSame = isCancelSame;
        this.responseCallback = responseCallback;
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        setShouldCache(false);
    }

    /**
     * Whether requests and answers are written to the log.
     */
    public static boolean isLogOpen() {
        return CWLog.isDebug();
    }

    public boolean isCancelSame() {
        return isCancelSame;
    }

    /**
     * What makes two requests "the same" for isCancelSame: the URL and the sent parameters.
     */
    public abstract String getRequestKey();

    @Override
    protected void deliverResponse(Answer answer) {
        if (responseCallback == null) {
            return;
        }
        if (answer.readable) {
            responseCallback.success(answer.data, answer.bCode, answer.hCode, answer.msg);
        } else {
            responseCallback.error(answer.statusCode, answer.msg);
        }
    }

    /**
     * One answer as read on the network thread, handed to deliverResponse.
     */
    public static class Answer {
        final boolean readable;
        final Object data;
        final int bCode;
        final int hCode;
        final int statusCode;
        final String msg;

        private Answer(boolean readable, Object data, int bCode, int hCode, int statusCode, String msg) {
            this.readable = readable;
            this.data = data;
            this.bCode = bCode;
            this.hCode = hCode;
            this.statusCode = statusCode;
            this.msg = msg;
        }

        static Answer read(Object data, int bCode, int hCode, String msg) {
            return new Answer(true, data, bCode, hCode, 0, msg);
        }

        static Answer unreadable(int statusCode, String msg) {
            return new Answer(false, null, 0, 0, statusCode, msg);
        }
    }

    /**
     * What the caller gets for an answer.
     */
    public static abstract class ResponseCallback {

        /**
         * The answer was read: data (parsed as the request asked), the business and handling
         * codes (0 and 0 mean success) and the server's message.
         */
        public abstract void success(Object data, int bCode, int hCode, String msg);

        /**
         * The answer came back but could not be read. code is the HTTP status of that answer.
         */
        public void error(int code, String msg) {
            CWLog.e(TAG, "unreadable answer, status " + code + ": " + msg);
        }
    }

    /**
     * The signed-in user's credentials, kept after login and sent with every request.
     */
    public static class VerifyInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        private String accessToken;
        private String refreshToken;
        private long expiresIn;
        private String clientId;
        private String clientIp;
        private String oauthVersion;
        private String scope;

        public String getAccessToken() {
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
        }

        public void setExpiresIn(long expiresIn) {
            this.expiresIn = expiresIn;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public void setClientIp(String clientIp) {
            this.clientIp = clientIp;
        }

        public void setOauthVersion(String oauthVersion) {
            this.oauthVersion = oauthVersion;
        }

        public void setScope(String scope) {
            this.scope = scope;
        }
    }
}
