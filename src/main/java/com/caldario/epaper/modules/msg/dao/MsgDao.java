package com.caldario.epaper.modules.msg.dao;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldario.epaper.modules.msg.bean.MessageCount;
import com.caldario.libs.utils.volley.BaseRequest;
import com.caldario.libs.utils.volley.HttpRequest;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.utils.BaseRequestUtil;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The message module's server calls, in the EpaperApi2 pattern (MsgAction names the URLs).
 */
public class MsgDao {

    private static MsgDao instance;

    private MsgDao() {
    }

    public static synchronized MsgDao getInstance() {
        if (instance == null) {
            instance = new MsgDao();
        }
        return instance;
    }

    /**
     * 获取未读消息数 → List&lt;MessageCount&gt;, one count per kind of message.
     */
    public void getNetMsgCount(int brandId, long userId, final RequestCallback callback) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("REQUEST_MODULES", MsgAction.class.getName());
        param.put("REQUEST_ACTION", MsgAction.ACTION_GET_NET_MSG_COUNT);
        param.put("brandId", brandId + "");
        param.put("userId", userId + "");
        HttpRequest request = new HttpRequest(param,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.failed(error);
                    }
                }, new BaseRequest.ResponseCallback() {
            @Override
            public void error(int code, String msg) {
                callback.failed(code, msg);
            }

            @Override
            public void success(Object data, int bCode, int hCode, String msg) {
                if (bCode == 0 && hCode == 0) {
                    callback.success(data);
                } else {
                    callback.failed(hCode, msg);
                }
            }
        });
        request.setResponseDataType(2);
        request.setResponseType(new TypeToken<List<MessageCount>>() {
        }.getType());
        BaseRequestUtil.getInstance().add(request);
    }
}
