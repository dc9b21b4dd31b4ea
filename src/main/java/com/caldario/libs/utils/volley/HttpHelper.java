package com.caldario.libs.utils.volley;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds the query strings of request URLs.
 */
public class HttpHelper {

    /**
     * The credentials part of a URL, "?access_token=...", or "" when nobody is signed in.
     */
    public static String getVerifyStr(BaseRequest.VerifyInfo verifyInfo) {
        if (verifyInfo == null || TextUtils.isEmpty(verifyInfo.getAccessToken())) {
            return "";
        }
        return "?access_token=" + encode(verifyInfo.getAccessToken());
    }

    /**
     * Appends the parameters to the URL's query string, in the map's order. Values are appended
     * as they are: callers give URL-safe values (a "%s" left for a later String.format stays).
     */
    public static String concatUrl(Map<String, String> params, String url) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        char separator = url.indexOf('?') < 0 ? '?' : '&';
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.append(separator).append(entry.getKey()).append('=')
                    .append(entry.getValue() == null ? "" : entry.getValue());
            separator = '&';
        }
        return builder.toString();
    }

    static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
