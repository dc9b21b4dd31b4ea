package com.caldario.libs.utils.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.caldario.libs.utils.CWLog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A call to one server action. The parameter map names the action: REQUEST_MODULES is the class
 * that maps action names to URLs (it has a public no-argument constructor and a
 * getActionUrl(String) method) and REQUEST_ACTION the action; both are taken out of the map and
 * the rest is sent, form-encoded in the body of a POST (the default method), in the query string
 * otherwise. A subclass that overrides getBody() sends that body as JSON, the parameters then
 * going in the query string. The signed-in user's token goes in the query string as access_token.
 * <p>
 * Every answer is {"bCode":int,"hCode":int,"msg":string,"data":any}. With response data type 2,
 * data is parsed with Gson into the class or type set on the request; otherwise the caller gets
 * data's text.
 */
public class HttpRequest extends BaseRequest {

    private static final String TAG = "HttpRequest";

    /** Response data type: parse data into the response class or type. */
    private static final int DATA_TYPE_OBJECT = 2;

    private static final String KEY_MODULES = "REQUEST_MODULES";
    private static final String KEY_ACTION = "REQUEST_ACTION";

    private static final Gson GSON = new Gson();

    private static VerifyInfo verifyInfo;

    private final String actionUrl;
    private final Map<String, String> params;
    private int responseDataType;
    private Class<?> responseClazz;
    private Type responseType;

    public HttpRequest(Map<String, String> param, Response.ErrorListener errorListener,
                       ResponseCallback responseCallback) {
        this(false, Method.POST, param, errorListener, responseCallback);
    }

    public HttpRequest(int method, Map<String, String> param, Response.ErrorListener errorListener,
                       ResponseCallback responseCallback) {
        this(false, method, param, errorListener, responseCallback);
    }

    public HttpRequest(boolean isCancelSame, Map<String, String> param,
                       Response.ErrorListener errorListener, ResponseCallback responseCallback) {
        this(isCancelSame, Method.POST, param, errorListener, responseCallback);
    }

    public HttpRequest(boolean isCancelSame, int method, Map<String, String> param,
                       Response.ErrorListener errorListener, ResponseCallback responseCallback) {
        super(isCancelSame, method, resolveActionUrl(param), errorListener, responseCallback);
        this.actionUrl = super.getUrl();
        this.params = new HashMap<String, String>();
        if (param != null) {
            params.putAll(param);
        }
        params.remove(KEY_MODULES);
        params.remove(KEY_ACTION);
        // a parameter without a value is not sent
        Iterator<String> values = params.values().iterator();
        while (values.hasNext()) {
            if (values.next() == null) {
                values.remove();
            }
        }
    }

    /**
     * The URL of the action, from the named module's getActionUrl; the action itself when no
     * module is named.
     */
    private static String resolveActionUrl(Map<String, String> param) {
        String modules = param == null ? null : param.get(KEY_MODULES);
        String action = param == null ? null : param.get(KEY_ACTION);
        if (modules == null) {
            return action == null ? "" : action;
        }
        try {
            Object resolver = Class.forName(modules).newInstance();
            java.lang.reflect.Method getActionUrl = resolver.getClass().getMethod("getActionUrl", String.class);
            return (String) getActionUrl.invoke(resolver, action);
        } catch (Exception e) {
            CWLog.e(TAG, "cannot resolve " + modules + " / " + action + ": " + e);
            return action == null ? "" : action;
        }
    }

    /**
     * A parameter map naming the action: the actions class (REQUEST_MODULES) and one of its
     * actions (REQUEST_ACTION); the caller adds what is sent.
     */
    public static Map<String, String> params(Class<?> modules, String action) {
        Map<String, String> param = new HashMap<String, String>();
        param.put(KEY_MODULES, modules.getName());
        param.put(KEY_ACTION, action);
        return param;
    }

    public static void setVerifyInfo(VerifyInfo info) {
        verifyInfo = info;
    }

    public static VerifyInfo getVerifyInfo() {
        return verifyInfo;
    }

    /**
     * 2: parse data into the class or type set with setResponseClazz / setResponseType.
     */
    public void setResponseDataType(int responseDataType) {
        this.responseDataType = responseDataType;
    }

    public void setResponseClazz(Class<?> responseClazz) {
        this.responseClazz = responseClazz;
    }

    /**
     * A generic type (from a Gson TypeToken); it is used in place of the class when both are set.
     */
    public void setResponseType(Type responseType) {
        this.responseType = responseType;
    }

    /**
     * Whether a subclass sends its own body.
     */
    private boolean hasOwnBody() {
        try {
            return getClass().getMethod("getBody").getDeclaringClass() != Request.class;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    private boolean paramsInQuery() {
        int method = getMethod();
        boolean bodyMethod = method == Method.POST || method == Method.PUT || method == Method.PATCH;
        return !bodyMethod || hasOwnBody();
    }

    @Override
    public String getUrl() {
        String url = actionUrl + HttpHelper.getVerifyStr(verifyInfo);
        if (paramsInQuery() && !params.isEmpty()) {
            StringBuilder builder = new StringBuilder(url);
            char separator = url.indexOf('?') < 0 ? '?' : '&';
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.append(separator).append(HttpHelper.encode(entry.getKey())).append('=')
                        .append(HttpHelper.encode(entry.getValue()));
                separator = '&';
            }
            url = builder.toString();
        }
        return url;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    public String getBodyContentType() {
        if (hasOwnBody()) {
            return "application/json; charset=" + getParamsEncoding();
        }
        return super.getBodyContentType();
    }

    @Override
    public String getRequestKey() {
        return getMethod() + " " + actionUrl + " " + new TreeMap<String, String>(params);
    }

    @Override
    protected Response<Answer> parseNetworkResponse(NetworkResponse response) {
        String text;
        try {
            text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            text = new String(response.data);
        }
        if (isLogOpen()) {
            CWLog.d(TAG, actionUrl + " " + params + " -> " + text);
        }
        return Response.success(readAnswer(response.statusCode, text), null);
    }

    private Answer readAnswer(int statusCode, String text) {
        JsonObject envelope;
        int bCode;
        int hCode;
        String msg;
        try {
            envelope = JsonParser.parseString(text).getAsJsonObject();
            bCode = envelope.get("bCode").getAsInt();
            hCode = envelope.get("hCode").getAsInt();
            JsonElement msgElement = envelope.get("msg");
            msg = msgElement == null || msgElement.isJsonNull() ? "" : msgElement.getAsString();
        } catch (RuntimeException e) {
            return Answer.unreadable(statusCode, "应答格式错误: " + e.getMessage());
        }
        try {
            return Answer.read(readData(envelope.get("data")), bCode, hCode, msg);
        } catch (RuntimeException e) {
            if (bCode != 0 || hCode != 0) {
                // a failure answer still carries the message the user is shown
                return Answer.read(null, bCode, hCode, msg);
            }
            return Answer.unreadable(statusCode, "数据解析失败: " + e.getMessage());
        }
    }

    private Object readData(JsonElement data) {
        if (data == null || data.isJsonNull()) {
            return null;
        }
        Type target = responseType != null ? responseType : responseClazz;
        if (responseDataType == DATA_TYPE_OBJECT && target != null) {
            if (target == String.class && !data.isJsonPrimitive()) {
                return data.toString();
            }
            return GSON.fromJson(data, target);
        }
        return data.isJsonPrimitive() ? data.getAsString() : data.toString();
    }
}
