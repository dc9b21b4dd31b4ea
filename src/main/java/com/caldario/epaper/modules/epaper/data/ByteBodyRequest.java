/*
 * Lets a caller supply the exact bytes of a request body: an anonymous subclass overrides getBody,
 * and the method, parameters and listeners go to HttpRequest unchanged.
 */
package com.caldario.epaper.modules.epaper.data;

import com.android.volley.Response;
import com.caldario.libs.utils.volley.BaseRequest;
import com.caldario.libs.utils.volley.HttpRequest;

import java.util.Map;

/**
 * A request whose body is raw JSON bytes: each caller gives the bytes by overriding getBody.
 * The parameter map still names the module and action; any other parameter goes in the query
 * string, and the body is sent as application/json.
 */
public abstract class ByteBodyRequest extends HttpRequest {

    public ByteBodyRequest(int method, Map<String, String> param,
                           Response.ErrorListener errorListener,
                           BaseRequest.ResponseCallback responseCallback) {
        // All four arguments pass straight through; this class adds no state, so the body bytes
        // must be held by the overriding class.
        super(method, param, errorListener, responseCallback);
    }

    /**
     * The JSON body, built by the caller (UTF-8 bytes).
     */
    @Override
    public abstract byte[] getBody();
}
