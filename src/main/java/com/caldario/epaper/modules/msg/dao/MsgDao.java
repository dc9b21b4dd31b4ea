package com.caldario.epaper.modules.msg.dao;

import com.caldario.epaper.modules.msg.bean.MessageCount;
import com.caldario.libs.utils.volley.HttpRequest;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.utils.BaseRequestUtil;
import com.google.gson.reflect.TypeToken;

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
    public void getNetMsgCount(int brandId, long userId, RequestCallback callback) {
        Map<String, String> param = HttpRequest.params(MsgAction.class, MsgAction.ACTION_GET_NET_MSG_COUNT);
        param.put("brandId", brandId + "");
        param.put("userId", userId + "");
        BaseRequestUtil.getInstance().send(param, new TypeToken<List<MessageCount>>() {
        }.getType(), callback, null);
    }
}
