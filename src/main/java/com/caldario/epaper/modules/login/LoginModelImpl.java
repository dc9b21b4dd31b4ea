/*
 * Logs in with an account and password through MeDao and, on success, records the session on the
 * device before telling the caller. saveLoginState builds the application's in-memory user
 * profile, stores it with the current user ID, resets the saved school and class choices, and then
 * merges the account into the stored list of recent accounts. saveVerifyInfo then stores the
 * returned tokens and hands them to HttpRequest for later requests. onSuccess is called only after
 * both steps have run; the account-list merge finishes through its own callback.
 */
package com.caldario.epaper.modules.login;

import android.text.TextUtils;

import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.bean.LoginInfo;
import com.caldario.epaper.bean.UserAccountInfo;
import com.caldario.epaper.modules.me.dao.MeDao;
import com.caldario.epaper.util.AppConstants;
import com.caldario.epaper.util.UserPrefStore;
import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.DeviceUtils;
import com.caldario.libs.utils.volley.BaseRequest;
import com.caldario.libs.utils.volley.HttpRequest;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.bean.UserInfoBase;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LoginModelImpl implements LoginContract.LoginModel {

    @Override
    public void login(final EApplication application, String account, final String password, final LoginCallback callback, final boolean isMobile) {
        MeDao.getInstance().getUserToken(application, account, password, new RequestCallback() {
            @Override
            public void success(Object data) {
                // The payload is cast to LoginInfo, and saveLoginState runs before saveVerifyInfo;
                // a user ID that Long.parseLong cannot parse throws before the tokens are stored
                // or onSuccess runs.
                LoginInfo loginInfo = (LoginInfo) data;
                saveLoginState(loginInfo, application, isMobile, password);
                saveVerifyInfo(loginInfo);
                callback.onSuccess();
            }

            @Override
            public void failed(int errCode, Object failedObj) {
                // Coded failures reach the callback with the payload turned into a string, so a
                // null payload arrives as the text "null".
                callback.onFailed(errCode, String.valueOf(failedObj));
            }

            @Override
            public void failed(Object failedObj) {
                // Failures without a code pass the raw object on as an error, and the presenter
                // replaces it with a fixed message.
                callback.onError(failedObj);
            }
        });
    }

    /**
     * Copies one LoginInfo into two records: the UserInfoBase held by the application and a
     * UserAccountInfo for the recent-accounts list, which also stores the password.
     */
    private void saveLoginState(LoginInfo loginInfo, final EApplication application, boolean loginPhone, String password) {
        UserInfoBase base = new UserInfoBase();
        base.setUserId(Long.parseLong(loginInfo.getUserId()));
        base.setIsMobile(loginPhone);
        base.setAvatar(loginInfo.getAvatar());
        base.setNickName(loginInfo.getNickName());
        base.setMobile(loginInfo.getMobile());
        base.setRealName(loginInfo.getRealName());
        application.setUserInfoBase(base);
        EApplication.currentMobile = loginInfo.getMobile();
        final UserAccountInfo account = new UserAccountInfo();
        account.setPhoneNumber(loginInfo.getMobile());
        account.setPhonelogin(loginPhone);
        account.setUserId(Long.parseLong(loginInfo.getUserId()));
        account.setUserPwd(password);
        account.setAvatar(loginInfo.getAvatar());
        try {
            // The new profile and user ID are written first, then the school choice keyed by that
            // ID and the default class and class list are reset to null, both on disk and in the
            // application, so no choice from an earlier session carries over.
            CWSys.setSharedSerializable("SHARE_KEY_USER_INFO_BASE", base);//用户登陆信息
            CWSys.setSharedLong("SHARE_PRE_CURR_LOGIN_USER", base.getUserId());//保存当前登陆用户ID
            CWSys.setSharedSerializable("SHARE_KEY_CHOOSE_SCHOOL," + base.getUserId(), null);
            UserPrefStore.getInstance().saveSerializable("SHARE_KEY_CLASS_DEFAULT", null);
            UserPrefStore.getInstance().saveSerializable("SHARE_KEY_CLASS_LIST", null);
            application.setSchoolDetail(null);
            application.setClazz(null);
            application.setClassList(null);
            // The phone number is saved only when the login returned one, under a key ending in
            // the suffix from getUserKeySuffix(true).
            if (!TextUtils.isEmpty(base.getMobile())) {
                //保存上次登录用户的手机号码
                CWSys.setSharedString("SHARE_PRE_CURR_LOGIN_USER_PHONE"
                        + UserPrefStore.getInstance().getUserKeySuffix(true), base.getMobile());
            }
        } catch (IOException e) {
            // An IOException is only printed; the writes after the failing one in this block are
            // skipped, but the account list below is still updated.
            e.printStackTrace();
        }

        UserPrefStore.getInstance().loadSerializableForUser("SHARE_KEY_USER_ACCOUNT_LIST", new RequestCallback() {
            @Override
            public void success(Object data) {
                List<UserAccountInfo> userAccountInfoList;
                // Any stored value that is not a List, including a missing one, starts a fresh
                // empty list.
                if (data instanceof List) {
                    userAccountInfoList = (ArrayList<UserAccountInfo>) data;
                } else {
                    userAccountInfoList = new ArrayList<UserAccountInfo>();
                }

                // Entries with the same user ID as this login are removed before the account is
                // added again at index 0.
                for (int k = 0; k < userAccountInfoList.size(); k++) {
                    if (userAccountInfoList.get(k).getUserId() == account.getUserId()) {
                        userAccountInfoList.remove(k);
                    }
                }
                // For this one client ID the list is emptied first, so it holds only the latest
                // account.
                if ("100151".equals(AppConstants.clientId)) {
                    userAccountInfoList.clear();
                }
                // Inserting at index 0 keeps the latest login at the top of the list.
                userAccountInfoList.add(0, account);
                UserPrefStore.getInstance().saveSerializableForUser("SHARE_KEY_USER_ACCOUNT_LIST", (Serializable) userAccountInfoList, false);
            }

            @Override
            public void failed(int errCode, Object failedObj) {
                // If the stored list cannot be loaded, it is replaced by a list holding only this
                // account.
                saveAccount(account);
            }

            @Override
            public void failed(Object failedObj) {
                saveAccount(account);
            }
        }, false);
    }

    private void saveAccount(UserAccountInfo account) {
        List<UserAccountInfo> userAccountInfoList = new ArrayList<UserAccountInfo>();
        userAccountInfoList.add(account);
        UserPrefStore.getInstance().saveSerializableForUser("SHARE_KEY_USER_ACCOUNT_LIST", (Serializable) userAccountInfoList, false);
    }

    /**
     * Builds the request credentials from the login's access token, refresh token and expiry, plus
     * this app's client ID, the device's local IP address, a fixed OAuth version and the scope
     * "all".
     */
    public void saveVerifyInfo(LoginInfo loginInfo) {
        BaseRequest.VerifyInfo verifyInfo = new BaseRequest.VerifyInfo();
        verifyInfo.setAccessToken(loginInfo.getAccessToken());
        verifyInfo.setClientId(AppConstants.clientId);
        verifyInfo.setClientIp(DeviceUtils.getLocalIpAddress());
        verifyInfo.setOauthVersion("2.0");
        verifyInfo.setScope("all");
        verifyInfo.setRefreshToken(loginInfo.getRefreshToken());
        verifyInfo.setExpiresIn(loginInfo.getExpiresIn());
        try {
            CWSys.setSharedSerializable("SHARE_KEY_VERITIFY_INFO", verifyInfo);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs in finally, so HttpRequest gets the credentials even when writing them to
            // storage fails, and requests in this process still carry the token.
            HttpRequest.setVerifyInfo(verifyInfo);
        }
    }
}
