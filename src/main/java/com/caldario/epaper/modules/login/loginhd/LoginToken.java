/*
 * Describes the login record shared through a content provider at CONTENT_URI. Static helpers read
 * the first row into a LoginToken, write tokens or profile fields back to the row named by its id,
 * clear the table on a pool thread, and open login or logout screens in another package. The KEY_
 * constants are the provider's column names. Because updates address a row by id, callers read
 * with queryTokenAndUserInfo, keep the id from that row, and pass the same object to an update
 * helper.
 */
package com.caldario.epaper.modules.login.loginhd;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.caldario.libs.utils.CWSys;
import com.caldario.mobilelib.utils.ThreadPoolManager;

import java.io.IOException;
import java.io.Serializable;

public class LoginToken implements Serializable {

    /**
     * Request codes passed to startActivityForResult by goToLauncherLogin and
     * goToLauncherExitLogin, so the calling activity's onActivityResult can tell the two results
     * apart.
     */
    public static final int REQUEST_CODE_TO_LAUNCHER_LOGIN = 1018;
    public static final int REQUEST_CODE_TO_LAUNCHER_LOGIN_OUT = 1019;

    public static final String ACTION_LOGIN_SUCCESS = "ACTION_LOGIN_SUCCESS";
    public static final String ACTION_EXIT_LOGIN = "ACTION_EXIT_LOGIN";
    public static final String ACTION_EXIT_LOGIN_BY_OTHER = "ACTION_EXIT_LOGIN_BY_OTHER";
    public static final String ACTION_KEY_RELOGIN = "ACTION_KEY_RELOGIN";
    public static final String ACTION_TOKEN_EXPIRED_EXIT_LOGIN = "ACTION_TOKEN_EXPIRED_EXIT_LOGIN";
    public static final String USERINFO_CHANGED = "caldario.userinfo.infochange";

    private static final String TAG = "LoginToken";

    /**
     * Column names in the provider's token table; queryTokenAndUserInfo asks for every one of
     * them, while each update helper writes only a subset.
     */
    public static final String KEY_ID = "_id";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_REFTOKEN = "reftoken";
    public static final String KEY_USER_ID = "userid";
    public static final String KEY_MOBILE = "mobile";
    public static final String KEY_NICK_NAME = "nickName";
    public static final String KEY_SEX = "sex";
    public static final String KEY_REAL_NAME = "realName";
    public static final String KEY_AVATAR = "avatar";
    public static final String KEY_SCHOOL_AREA_NAME = "schoolAreaName";
    public static final String KEY_SCHOOL_NAME = "schoolName";
    public static final String KEY_CLASS_NAME = "className";
    public static final String KEY_USER_ROLE = "userRole";
    public static final String KEY_EXPIRESIN = "expresin";
    public static final String STSRT_UP_ACTIVITY = "STSRT_UP_ACTIVITY";

    public static final String AUTHORITY = "com.caldario.login.contentprovider.sqlite";

    public static final String CONTENT_URI_STRING = "content://" + AUTHORITY
            + "/" + "token";
    public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_STRING);
    public static final String PATH_SINGLE = "token/#";
    public static final String PATH_MULTIPLE = "token";
    /**
     * The standard cursor MIME prefixes; joined with MIME_ITEM by a slash, they give
     * MIME_TYPE_SINGLE and MIME_TYPE_MULTIPLE below.
     */
    public static final String MIME_DIR_PREFIX = "vnd.android.cursor.dir";// 多个返回vnd.android.cursor.dir/vnd.caldario.sqlite
    public static final String MIME_ITEM_PREFIX = "vnd.android.cursor.item";// 单个返回：vnd.android.cursor.item/vnd.caldario.sqlite
    public static final String MIME_ITEM = "vnd.caldario.sqlite";

    public static final String MIME_TYPE_SINGLE = MIME_ITEM_PREFIX + "/" + MIME_ITEM;// 单个返回：vnd.android.cursor.item/vnd.caldario.sqlite
    public static final String MIME_TYPE_MULTIPLE = MIME_DIR_PREFIX + "/" + MIME_ITEM;// 多个返回：vnd.android.cursor.dir/vnd.caldario.sqlite

    private String avatar;// 用户头像
    private String realName;// 用户真实姓名
    private String nickName;// 用户昵称
    private int sex;// 性别
    private String mobile;// 用户的手机号
    private String schoolName;// 学校名称
    private String schoolAreaName;// 学校区域
    private String className;// 班级名称
    private int userRole;// 用户类型
    /**
     * Holds the row's _id as text; both update helpers append it to the content URI, so an object
     * without it cannot address a row.
     */
    private String id;// 唯一标示
    private String reftoken;// 刷新的token
    private String token;// 用户令牌
    private String expresin;// 过期时间
    private String userid;// 用户ID

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getSchoolAreaName() {
        return schoolAreaName;
    }

    public void setSchoolAreaName(String schoolAreaName) {
        this.schoolAreaName = schoolAreaName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getUserRole() {
        return userRole;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReftoken() {
        return reftoken;
    }

    public void setReftoken(String reftoken) {
        this.reftoken = reftoken;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getExpresin() {
        return expresin;
    }

    public void setExpresin(String expresin) {
        this.expresin = expresin;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * Returns null when the provider returns no cursor or the table is empty; otherwise only the
     * first row is read and any other rows are ignored. Every column in the projection must exist,
     * because getColumnIndex returns -1 for a missing name.
     */
    public static LoginToken queryTokenAndUserInfo(ContentResolver contentResolver) {
        LoginToken loginToken = null;
        Cursor cursor = contentResolver
                .query(CONTENT_URI,
                        new String[]{KEY_ID, KEY_REFTOKEN, KEY_TOKEN,
                                KEY_USER_ID, KEY_AVATAR, KEY_REAL_NAME,
                                KEY_NICK_NAME, KEY_SEX, KEY_MOBILE, KEY_SCHOOL_NAME,
                                KEY_SCHOOL_AREA_NAME, KEY_CLASS_NAME, KEY_USER_ROLE, KEY_EXPIRESIN},
                        null, null, null);
        // A null cursor leaves nothing to close, and loginToken stays null.
        if (cursor == null) {
            // 没有可关闭的cursor
        } else if (cursor.getCount() <= 0) {
            cursor.close();
        } else {
            // The cursor is moved to row 0 first; sex and userRole are read as ints and every
            // other column as a string.
            cursor.moveToFirst();
            loginToken = new LoginToken();
            loginToken.setId(cursor.getString(cursor.getColumnIndex(KEY_ID)));
            loginToken.setReftoken(cursor.getString(cursor
                    .getColumnIndex(KEY_REFTOKEN)));
            loginToken.setToken(cursor.getString(cursor
                    .getColumnIndex(KEY_TOKEN)));
            loginToken.setUserid(cursor.getString(cursor
                    .getColumnIndex(KEY_USER_ID)));
            loginToken.setAvatar(cursor.getString(cursor
                    .getColumnIndex(KEY_AVATAR)));
            loginToken.setRealName(cursor.getString(cursor
                    .getColumnIndex(KEY_REAL_NAME)));
            loginToken.setNickName(cursor.getString(cursor
                    .getColumnIndex(KEY_NICK_NAME)));
            loginToken.setSex(cursor.getInt(cursor.getColumnIndex(KEY_SEX)));
            loginToken.setMobile(cursor.getString(cursor
                    .getColumnIndex(KEY_MOBILE)));
            loginToken.setSchoolName(cursor.getString(cursor.getColumnIndex(KEY_SCHOOL_NAME)));
            loginToken.setSchoolAreaName(cursor.getString(cursor.getColumnIndex(KEY_SCHOOL_AREA_NAME)));
            loginToken.setClassName(cursor.getString(cursor.getColumnIndex(KEY_CLASS_NAME)));
            loginToken.setUserRole(cursor.getInt(cursor.getColumnIndex(KEY_USER_ROLE)));
            loginToken.setExpresin(cursor.getString(cursor.getColumnIndex(KEY_EXPIRESIN)));
            cursor.close();
        }
        return loginToken;
    }

    public static void updateProviderToken(ContentResolver contentResolver, LoginToken loginToken) {
        ContentValues values = new ContentValues();
        values.put(KEY_TOKEN, loginToken.getToken());
        values.put(KEY_REFTOKEN, loginToken.getReftoken());
        String uri = CONTENT_URI_STRING + "/" + loginToken.getId();
        // update returns the number of rows changed; zero is only logged, and the caller gets no
        // result.
        int rows = contentResolver.update(Uri.parse(uri), values, null, null);
        Log.d(TAG, "#####updateProviderToken########" + "更新ID为"
                + loginToken.getId() + "的数据" + (rows > 0 ? "成功" : "失败"));
    }

    /**
     * Writes only the profile columns, leaving userid, userRole, the tokens and the expiry as they
     * are; its log line uses the same text as updateProviderToken.
     */
    public static void updateProviderUserInfo(ContentResolver contentResolver, LoginToken loginToken) {
        ContentValues values = new ContentValues();
        values.put(KEY_AVATAR, loginToken.getAvatar());
        values.put(KEY_REAL_NAME, loginToken.getRealName());
        values.put(KEY_NICK_NAME, loginToken.getNickName());
        values.put(KEY_SEX, loginToken.getSex());
        values.put(KEY_MOBILE, loginToken.getMobile());
        values.put(KEY_SCHOOL_NAME, loginToken.getSchoolName());
        values.put(KEY_SCHOOL_AREA_NAME, loginToken.getSchoolAreaName());
        values.put(KEY_CLASS_NAME, loginToken.getClassName());
        String uri = CONTENT_URI_STRING + "/" + loginToken.getId();
        int rows = contentResolver.update(Uri.parse(uri), values, null, null);
        Log.d(TAG, "#####updateProviderToken########" + "更新ID为"
                + loginToken.getId() + "的数据" + (rows > 0 ? "成功" : "失败"));

    }


    /**
     * 在后台线程中清空本地token表
     */
    public static void cleanLocalToken(final ContentResolver contentResolver) {
        // The query and delete run on a ThreadPoolManager thread, so this method returns before
        // the table has been cleared.
        ThreadPoolManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                Cursor cursor = contentResolver
                        .query(CONTENT_URI,
                                new String[]{KEY_ID, KEY_REFTOKEN, KEY_TOKEN},
                                null, null, null);
                // Returning early here also skips the reset of the saved school entry below.
                if (cursor == null) {
                    // 没有可关闭的cursor
                    return;
                }
                Log.d(TAG, "数据库：" + String.valueOf(cursor.getCount()) + "条记录");
                // The query only counts rows; delete with a null selection removes every row under
                // CONTENT_URI.
                if (cursor.getCount() > 0) {
                    Log.d(TAG, "删除全部重新添加");
                    contentResolver.delete(CONTENT_URI, null, null);
                }
                cursor.close();
                try {
                    // The saved school entry is reset to null after the table is handled, whether
                    // or not any rows existed.
                    CWSys.setSharedSerializable("SHARE_PRE_CURR_LOGIN_USER_SCHOOL", null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, 5);
    }

    /**
     * Opens a login activity in another package by its explicit component name, with
     * INTENT_FLAG_TYPE 1001; the result comes back under REQUEST_CODE_TO_LAUNCHER_LOGIN. If that
     * component is not installed, startActivityForResult throws ActivityNotFoundException.
     */
    public static void goToLauncherLogin(Activity context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.caldario.launcher3",
                "com.caldario.login.view.NewLoginActivity"));
        intent.putExtra("INTENT_FLAG_TYPE", 1001);
        context.startActivityForResult(intent, REQUEST_CODE_TO_LAUNCHER_LOGIN);
    }


    /**
     * Follows the same steps for the logout screen, with INTENT_FLAG_TYPE 1002 and
     * REQUEST_CODE_TO_LAUNCHER_LOGIN_OUT.
     */
    public static void goToLauncherExitLogin(Activity context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.caldario.launcher3",
                "com.caldario.login.view.CWExitActivity"));
        intent.putExtra("INTENT_FLAG_TYPE", 1002);
        context.startActivityForResult(intent, REQUEST_CODE_TO_LAUNCHER_LOGIN_OUT);
    }
}
