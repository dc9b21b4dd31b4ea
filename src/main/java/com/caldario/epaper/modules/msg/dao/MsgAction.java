package com.caldario.epaper.modules.msg.dao;

import com.caldario.mobilelib.utils.ActionUrlResolver;

/**
 * URL constants for the message module, on HOST. Each constant is both the action name and its
 * URL, as in MeAction.
 */
public class MsgAction extends ActionUrlResolver {
    // 获取未读消息数
    public static final String ACTION_GET_NET_MSG_COUNT = HOST + "/v5/message/get_unread_count";

    @Override
    public String getActionUrl(String actionName) {
        if (actionName.equals(ACTION_GET_NET_MSG_COUNT))
            return ACTION_GET_NET_MSG_COUNT;
        return super.getActionUrl(actionName);
    }
}
