/*
 * Maps endpoint keys to the request URLs for the "me" module: user accounts and tokens, classes,
 * homework records, phone binding, passwords, services and payment. Each constant is a full URL
 * string; most are joined at class initialisation onto the inherited HOST or BASE_HOST prefix, and
 * two are absolute URLs with no prefix. Callers pass one of these constants to getActionUrl, which
 * compares it with every constant defined here and hands back the matching string. Anything it
 * does not recognise goes to the ActionUrlResolver implementation, so this class only adds entries
 * on top of the parent's lookup.
 */
package com.caldario.epaper.modules.me.dao;

import com.caldario.mobilelib.utils.ActionUrlResolver;

public class MeAction extends ActionUrlResolver {
    // 注册用户
    public static final String ACTION_REGIST_USER = HOST + "/v5/user/v2/register";

    /**
     * Token endpoint on BASE_HOST rather than HOST; its refresh counterpart,
     * ACTION_UPDATE_USER_TOKEN, shares the same host and /oauth/v2 prefix, so moving one of them
     * to another host means checking the other too.
     */
    public static final String ACTION_GET_USER_TOKEN = BASE_HOST + "/oauth/v2/token";

    /**
     * Built on BASE_HOST like the token URLs; it is one of the entries checked near the end of
     * getActionUrl, so removing the constant also means removing that branch.
     */
    public static final String ACTION_GET_ISSUED = BASE_HOST + "/v1/brand/issued";

    /**
     * Pairs with ACTION_GET_USER_TOKEN: both sit under BASE_HOST + "/oauth/v2", and both are
     * resolved by getActionUrl even though this one is declared away from the others it is checked
     * with.
     */
    public static final String ACTION_UPDATE_USER_TOKEN = BASE_HOST + "/oauth/v2/refreshToken";

    // 获取用户信息
    public static final String ACTION_GET_USER_INFO_BASE = HOST + "/v1/user/get_info_base";

    // 从BASE_HOST获取用户信息
    public static final String ACTION_GET_USER_INFO_BASE_CALDARIO = BASE_HOST + "/v2/user/get_info_base";

    // 获取用户所在的学校
    public static final String ACTION_GET_SCHOOL_INFO = HOST + "/v4/relation/school/get_my_school";

    // 获取学生交作业记录
    public static final String ACTION_GET_MY_STUDY_RECORD = HOST + "/v2/epaperwork/submit_work_records";

    // 获取听评纠错记录
    public static final String ACTION_GET_LISTEN_WORK_CORRECT = HOST + "/v1/epaperwork/examination/listen_work_correct_contents";

    // 体验服务
    public static final String ACTION_OPEN_EXPERIMENT = HOST + "/v5/user/v2/set_service_trial";

    /**
     * Read-side counterpart of ACTION_OPEN_EXPERIMENT: both live under HOST + "/v5/user/v2", one
     * setting a service trial and this one fetching the service state.
     */
    public static final String ACTION_SERVICE_STATE = HOST + "/v5/user/v2/get_service_state";

    // 提交作业报告
    public static final String ACTION_DOWORK_REPORT = HOST + "/v1/epaperwork/dowork_report";

    // 获取用户口令
    public static final String ACTION_GET_TOKEN_BY_CODE = HOST + "/v2/oauth/get_token_by_code";

    // 通过openid获取用户口令
    public static final String ACTION_GET_TOKEN_BY_OPENID = HOST + "/v2/oauth/get_token_by_openid";

    // 修改用户个人信息头像接口
    public static final String ACTION_POST_UPDATE_USER_INFO = HOST + "/v1/user/update_avatar";

    // 修改用户个人背景信息接口
    public static final String ACTION_POST_UPDATE_USER_BG_INFO = HOST + "/v5/user/background";

    // 修改用户个人信息接口
    public static final String ACTION_POST_UPDATE_USER_INFO_CALDARIO = BASE_HOST + "/v2/user/set_info";

    // 通过班级邀请获取班级id
    public static final String ACTION_JOIN_CLASS = HOST + "/v4/relation/class/join_by_code";

    // 通过班级id加入班级
    public static final String ACTION_JOIN_CLASS_BY_ID = HOST + "/v5/class/join_class_by_Id";

    // 获取我的班级列表
    public static final String ACTION_GET_CLASS_LIST = HOST + "/v4/relation/class/get_my_classes";

    // 获取班级成员接口
    public static final String ACTION_GET_CLASS_MEMBERS = HOST + "/v4/relation/class/get_members";

    // 通过手机号获取班级列表
    public static final String ACTION_GET_CLASS_LIST_BY_MOBILE = HOST + "/v5/class/get_my_classes_by_mobile";

    // 根据班级id获取班级详情
    public static final String ACTION_GET_CLASS_DETAIL = HOST + "/v5/class/get_class_by_classId";

    // 根据班级邀请码获取班级信息
    public static final String ACTION_GET_CLASS_INFO = HOST + "/v4/relation/class/join_by_code";

    // 获取手机验证码
    public static final String ACTION_GET_SMS_VERITY_CODE = HOST + "/v5/user/sendVerifyCode";

    // 绑定手机
    public static final String ACTION_BIND_PHONE = HOST + "/v5/user/bindMobile";

    // 重置密码
    public static final String ACTION_RESET_PSW = HOST + "/v5/user/setPassword";

    // 校验短信验证码
    public static final String ACTION_CHECK_SMS_VERITY_CODE = HOST + "/v5/user/checkVerifyCode";

    // 根据手机号获取用户
    public static final String ACTION_GET_USER_ID_BY_PHONE = HOST + "/v5/service/get_user_by_mobile";

    // 获取作业错题统计接口
    public static final String ACTION_GET_WRONG_QUESTON = HOST + "/v1/epaperwork/paper_analytical";

    //<-------------------------------- 服务部分 --------------------------------->
    // 检验用户密码是否正确
    public static final String ACTION_VERIFY_PWD = BASE_HOST + "/v2/user/verify_pwd";

    // 修改密码
    public static final String ACTION_MODIFY_PWD = BASE_HOST + "/v5/user/new/updatePwd";

    // 获取服务列表
    public static final String ACTION_GET_SERVICE_LIST = HOST + "/v5/service/v2/get_epage_service";

    // 是否已购买服务
    public static final String ACTION_IS_BUY_SERVICE = BASE_HOST + "/v5/pay/Epape/BuyService";

    // 获取服务价格
    public static final String GET_GET_SERVICE_PIRCE = HOST + "/v4/relation/user/get_Service_Pirce";

    // 获取绑定手机信息
    public static final String GET_BIND_PHONE_INFO = HOST + "/v5/user/bindInfo";

    // 添加反馈日志
    public static final String ACTION_ADD_FEEDBACK_LOG = HOST + "/v5/userlogs/addLog";

    // 支付宝支付成功后回调接口
    public static final String Test = "http://pay.paysite.example/cash/AlipayMobileNotify&service=mobile.securitypay.pay&payment_type=1&_input_charset=utf-8&it_b_pay=30m&sign=YOUR_SIGN&sign_type=RSA";

    // 充值余额支付状态
    public static final String ACTION_REF_PLAY_STATE = "http://api.rechargesite.example/v2/pay/User/GetRechargeInfo";

    // 生成服务订单
    public static final String ACTION_REF_PLAY_GET_ORDER = BASE_HOST + "/v5/service/v2/set_epage_service_order";

    /**
     * The lookup key is the full URL value, not a short name, so a caller must pass the constant
     * itself (or an equal string, host prefix included) for a match; each branch returns the same
     * string it compared against, so for every constant here the result equals the input. The
     * chain covers every constant declared in this class, so adding a new constant without a
     * branch here sends it to the parent resolver instead.
     */
    @Override
    public String getActionUrl(String actionName) {
        // actionName.equals is called on the argument, so a null actionName throws
        // NullPointerException before any branch or the parent lookup runs. Branches are tried top
        // to bottom and the first equal string wins. ACTION_JOIN_CLASS and ACTION_GET_CLASS_INFO
        // hold the same text (HOST + "/v4/relation/class/join_by_code"), so passing
        // ACTION_GET_CLASS_INFO is caught by the earlier ACTION_JOIN_CLASS branch; the returned
        // string is identical, so the result does not change. Test and ACTION_REF_PLAY_STATE carry
        // no HOST or BASE_HOST prefix, so their match does not depend on the inherited host
        // values.
        if (actionName.equals(ACTION_REGIST_USER))
            return ACTION_REGIST_USER;
        else if (actionName.equals(ACTION_GET_USER_TOKEN))
            return ACTION_GET_USER_TOKEN;
        else if (actionName.equals(ACTION_GET_USER_INFO_BASE))
            return ACTION_GET_USER_INFO_BASE;
        else if (actionName.equals(ACTION_GET_USER_INFO_BASE_CALDARIO))
            return ACTION_GET_USER_INFO_BASE_CALDARIO;
        else if (actionName.equals(ACTION_GET_SCHOOL_INFO))
            return ACTION_GET_SCHOOL_INFO;
        else if (actionName.equals(ACTION_GET_MY_STUDY_RECORD))
            return ACTION_GET_MY_STUDY_RECORD;
        else if (actionName.equals(ACTION_GET_LISTEN_WORK_CORRECT))
            return ACTION_GET_LISTEN_WORK_CORRECT;
        else if (actionName.equals(ACTION_OPEN_EXPERIMENT))
            return ACTION_OPEN_EXPERIMENT;
        else if (actionName.equals(ACTION_SERVICE_STATE))
            return ACTION_SERVICE_STATE;
        else if (actionName.equals(ACTION_DOWORK_REPORT))
            return ACTION_DOWORK_REPORT;
        else if (actionName.equals(ACTION_GET_TOKEN_BY_CODE))
            return ACTION_GET_TOKEN_BY_CODE;
        else if (actionName.equals(ACTION_GET_TOKEN_BY_OPENID))
            return ACTION_GET_TOKEN_BY_OPENID;
        else if (actionName.equals(ACTION_POST_UPDATE_USER_INFO))
            return ACTION_POST_UPDATE_USER_INFO;
        else if (actionName.equals(ACTION_POST_UPDATE_USER_BG_INFO))
            return ACTION_POST_UPDATE_USER_BG_INFO;
        else if (actionName.equals(ACTION_POST_UPDATE_USER_INFO_CALDARIO))
            return ACTION_POST_UPDATE_USER_INFO_CALDARIO;
        else if (actionName.equals(ACTION_JOIN_CLASS))
            return ACTION_JOIN_CLASS;
        else if (actionName.equals(ACTION_JOIN_CLASS_BY_ID))
            return ACTION_JOIN_CLASS_BY_ID;
        else if (actionName.equals(ACTION_GET_CLASS_LIST))
            return ACTION_GET_CLASS_LIST;
        else if (actionName.equals(ACTION_GET_CLASS_MEMBERS))
            return ACTION_GET_CLASS_MEMBERS;
        else if (actionName.equals(ACTION_GET_CLASS_LIST_BY_MOBILE))
            return ACTION_GET_CLASS_LIST_BY_MOBILE;
        else if (actionName.equals(ACTION_GET_CLASS_DETAIL))
            return ACTION_GET_CLASS_DETAIL;
        else if (actionName.equals(ACTION_GET_CLASS_INFO))
            return ACTION_GET_CLASS_INFO;
        else if (actionName.equals(ACTION_GET_WRONG_QUESTON))
            return ACTION_GET_WRONG_QUESTON;
        else if (actionName.equals(ACTION_VERIFY_PWD))
            return ACTION_VERIFY_PWD;
        else if (actionName.equals(ACTION_MODIFY_PWD))
            return ACTION_MODIFY_PWD;
        else if (actionName.equals(ACTION_GET_SERVICE_LIST))
            return ACTION_GET_SERVICE_LIST;
        else if (actionName.equals(ACTION_IS_BUY_SERVICE))
            return ACTION_IS_BUY_SERVICE;
        else if (actionName.equals(GET_GET_SERVICE_PIRCE))
            return GET_GET_SERVICE_PIRCE;
        else if (actionName.equals(GET_BIND_PHONE_INFO))
            return GET_BIND_PHONE_INFO;
        else if (actionName.equals(ACTION_GET_SMS_VERITY_CODE))
            return ACTION_GET_SMS_VERITY_CODE;
        else if (actionName.equals(ACTION_BIND_PHONE))
            return ACTION_BIND_PHONE;
        else if (actionName.equals(ACTION_CHECK_SMS_VERITY_CODE))
            return ACTION_CHECK_SMS_VERITY_CODE;
        else if (actionName.equals(ACTION_RESET_PSW))
            return ACTION_RESET_PSW;
        else if (actionName.equals(ACTION_GET_USER_ID_BY_PHONE))
            return ACTION_GET_USER_ID_BY_PHONE;
        else if (actionName.equals(Test))
            return Test;
        else if (actionName.equals(ACTION_ADD_FEEDBACK_LOG))
            return ACTION_ADD_FEEDBACK_LOG;
        else if (actionName.equals(ACTION_REF_PLAY_STATE))
            return ACTION_REF_PLAY_STATE;
        else if (actionName.equals(ACTION_UPDATE_USER_TOKEN))
            return ACTION_UPDATE_USER_TOKEN;
        else if (actionName.equals(ACTION_GET_ISSUED))
            return ACTION_GET_ISSUED;
        else if (actionName.equals(ACTION_REF_PLAY_GET_ORDER))
            return ACTION_REF_PLAY_GET_ORDER;
        // Reached only when no constant of this class equals actionName; the result then comes
        // entirely from ActionUrlResolver, so keys known only to the parent keep working through
        // this subclass.
        return super.getActionUrl(actionName);
    }
}
