/*
 * Sends the signed-in user's account, class, service and feedback requests. Every method builds
 * its base parameters through action() and queues the request through send(). One lazily created
 * instance is shared. The school list is the only answer cached: getSchoolInfo reads and fills
 * MeCacheManager under the current access token, and both join calls clear that cache through
 * onJoined before passing a successful answer on. Errors are never handled here; they reach the
 * caller's callback unchanged.
 */
package com.caldario.epaper.modules.me.dao;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.caldario.epaper.bean.LoginInfo;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.me.bean.ClassMember;
import com.caldario.epaper.modules.me.bean.Clazz;
import com.caldario.epaper.modules.me.bean.ExperimentService;
import com.caldario.epaper.modules.me.bean.SchoolDetail;
import com.caldario.epaper.modules.me.bean.Service;
import com.caldario.epaper.modules.me.bean.ServiceDetail;
import com.caldario.epaper.modules.me.bean.UserBg;
import com.caldario.epaper.modules.me.helper.MeCacheManager;
import com.caldario.libs.utils.volley.BaseRequest;
import com.caldario.libs.utils.volley.HttpRequest;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.utils.BaseRequestUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * The "me" module's server calls: account token, school and classes, services, background and
 * feedback. Each one names MeAction and one of its actions, picks the class or Gson type the
 * answer is parsed into and queues the request through BaseRequestUtil, tagged with this dao so
 * that release() can drop what is still pending. Every outcome reaches the given callback
 * through failed(VolleyError), failed(code, msg) or success.
 */
public class MeDao {

    /**
     * Read and written only under the MeDao.class lock, by the static synchronized getInstance and
     * by the block in release, so the two cannot interleave.
     */
    private static MeDao instance;

    private MeDao() {
    }

    /**
     * Creates the instance on first use, or again after release; holding the class lock keeps two
     * threads from building two instances.
     */
    public static synchronized MeDao getInstance() {
        if (instance == null) {
            instance = new MeDao();
        }
        return instance;
    }

    /**
     * Cancels the requests still pending (their answers belong to the user who is leaving) and
     * drops the instance; the next getInstance() starts afresh.
     */
    public void release() {
        // Runs before the instance is cleared and outside the lock. It matches requests by the tag
        // that send() passes, which is this object.
        BaseRequestUtil.getInstance().cancelAll(this);
        synchronized (MeDao.class) {
            // Clears the field only if it still points to this object, so releasing an old
            // instance after a new one was made leaves the new one in place.
            if (instance == this) {
                instance = null;
            }
        }
    }

    /**
     * 登录: account (mobile number or user id) and password for the user's token.
     */
    public void getUserToken(Context context, String account, String password, RequestCallback callback) {
        Map<String, String> param = action(MeAction.ACTION_GET_USER_TOKEN);
        param.put("username", account);
        param.put("password", password);
        // The answer arrives as a LoginInfo; keeping it is left to the callback.
        send(param, LoginInfo.class, callback);
    }

    /**
     * 获取用户所在的学校: the user's own school first, then the schools of the user's classes. The
     * list is kept for the session (see MeCacheManager); joining a class drops it.
     */
    public void getSchoolInfo(final RequestCallback callback) {
        // The token is read once, before the request, so the answer is stored under the key that
        // was checked, even if the token changes in the meantime.
        final String user = currentToken();
        List<SchoolDetail> schools = MeCacheManager.getInstance().getSchools(user);
        // Only null counts as not cached. A cached list, even an empty one, is returned at once
        // without a request.
        if (schools != null) {
            callback.success(schools);
            return;
        }
        Map<String, String> param = action(MeAction.ACTION_GET_SCHOOL_INFO);
        send(param, new TypeToken<List<SchoolDetail>>() {
        }.getType(), new RequestCallback() {
            // The unchecked cast below holds only because send() is given the List<SchoolDetail>
            // type token.
            @SuppressWarnings("unchecked")
            @Override
            public void success(Object data) {
                // Stored before the caller hears of it, so a call made from inside success already
                // finds the cache filled. Failures are passed through without caching, so the next
                // call asks the server again.
                MeCacheManager.getInstance().putSchools(user, (List<SchoolDetail>) data);
                callback.success(data);
            }

            @Override
            public void failed(Object error) {
                callback.failed(error);
            }

            @Override
            public void failed(int code, Object msg) {
                callback.failed(code, msg);
            }
        });
    }

    /**
     * 获取我的班级列表 → List&lt;Clazz&gt;, each with its members.
     */
    public void getClassList(int brandId, RequestCallback callback) {
        Map<String, String> param = action(MeAction.ACTION_GET_CLASS_LIST);
        // Numbers go into the parameters as strings through + ""; for example, brand id 3 becomes
        // "3".
        param.put("brandId", brandId + "");
        send(param, new TypeToken<List<Clazz>>() {
        }.getType(), callback);
    }

    /**
     * 获取我的班级列表, for screens that have no brand id at hand: the server takes the user's
     * classes from the token alone.
     */
    public void getClassList(Context context, RequestCallback callback) {
        // Uses the same action as the brandId overload but sends no brandId parameter at all.
        send(action(MeAction.ACTION_GET_CLASS_LIST), new TypeToken<List<Clazz>>() {
        }.getType(), callback);
    }

    /**
     * 通过手机号获取班级列表: the classes the teacher with this mobile number teaches.
     */
    public void getClassListByTeacherPhoneNum(Context context, String mobile, RequestCallback callback) {
        Map<String, String> param = action(MeAction.ACTION_GET_CLASS_LIST_BY_MOBILE);
        param.put("mobile", mobile);
        send(param, new TypeToken<List<Clazz>>() {
        }.getType(), callback);
    }

    /**
     * 根据班级邀请码获取班级信息 → Clazz with its school. It shares its URL with
     * joinClassByApplyCode; isJoin 0 only looks the class up.
     */
    public void getClassInfoByApplyCode(Context context, String applyCode, RequestCallback callback) {
        Map<String, String> param = action(MeAction.ACTION_GET_CLASS_INFO);
        param.put("applyCode", applyCode);
        // isJoin is what separates this lookup from joinClassByApplyCode, which sends "1".
        param.put("isJoin", "0");
        send(param, Clazz.class, callback);
    }

    /**
     * 入班申请: joins the class of the invite code → the joined Clazz. Fails with
     * "已经是该班级成员" for a member.
     */
    public void joinClassByApplyCode(Context context, String applyCode, RequestCallback callback) {
        Map<String, String> param = action(MeAction.ACTION_JOIN_CLASS);
        param.put("applyCode", applyCode);
        param.put("isJoin", "1");
        // Wrapped in onJoined, so a successful join clears the cached schools; the lookup above
        // does not.
        send(param, Clazz.class, onJoined(callback));
    }

    /**
     * 通过班级id加入班级 with the given role (1 student). A non-zero oldClassId is the class the
     * user leaves (转班). Fails with "已经是该班级成员" for a member.
     */
    public void joinClassById(int brandId, int rote, long oldClassId, long classId, RequestCallback callback) {
        Map<String, String> param = action(MeAction.ACTION_JOIN_CLASS_BY_ID);
        param.put("brandId", brandId + "");
        param.put("rote", rote + "");
        // Always sent, even when it is 0, which by the method comment means no class is left.
        param.put("oldClassId", oldClassId + "");
        param.put("classId", classId + "");
        // Also wrapped in onJoined, so this join clears the school cache too.
        send(param, Clazz.class, onJoined(callback));
    }

    /**
     * 根据班级id获取班级详情 → Clazz with school, grade and members.
     */
    public void getClassDetail(int brandId, long classId, RequestCallback callback) {
        Map<String, String> param = action(MeAction.ACTION_GET_CLASS_DETAIL);
        param.put("brandId", brandId + "");
        param.put("classId", classId + "");
        send(param, Clazz.class, callback);
    }

    /**
     * 获取班级成员 → List&lt;ClassMember&gt;: the members of the class in role rote (1 students,
     * 2 teachers) and state (1 in the class).
     */
    public void getClassMember(int brandId, long classId, int rote, int state, RequestCallback callback) {
        Map<String, String> param = action(MeAction.ACTION_GET_CLASS_MEMBERS);
        param.put("brandId", brandId + "");
        param.put("classId", classId + "");
        param.put("rote", rote + "");
        param.put("state", state + "");
        send(param, new TypeToken<List<ClassMember>>() {
        }.getType(), callback);
    }

    /**
     * 获取学生交作业记录 → List&lt;Answer&gt;: one page of the signed-in user's submitted works,
     * newest first.
     */
    public void getMyStudyRecord(int brandId, int pageIndex, int pageSize, RequestCallback callback) {
        Map<String, String> param = action(MeAction.ACTION_GET_MY_STUDY_RECORD);
        param.put("brandId", brandId + "");
        param.put("pageIndex", pageIndex + "");
        param.put("pageSize", pageSize + "");
        // pageIndex and pageSize are sent as given; nothing here checks their range or counts
        // pages.
        send(param, new TypeToken<List<Answer>>() {
        }.getType(), callback);
    }

    /**
     * 获取服务列表 → List&lt;Service&gt; on sale for the app type; a serviceId above 0 asks for
     * that service alone. Trial counts are the signed-in user's.
     */
    public void getServices(int appType, int serviceId, RequestCallback callback) {
        Map<String, String> param = action(MeAction.ACTION_GET_SERVICE_LIST);
        param.put("appType", appType + "");
        // Always sent, so a serviceId of 0 or below still goes out, and per the method comment it
        // asks for the full list.
        param.put("serviceId", serviceId + "");
        send(param, new TypeToken<List<Service>>() {
        }.getType(), callback);
    }

    /**
     * 获取服务状态 → List&lt;ServiceDetail&gt;: what the user holds (bought, free, trial) and
     * whether it has expired. type 0 gives every service the user holds, 1 only the unexpired.
     */
    public void getServiceDetails(Context app, int brandId, long userId, int type, RequestCallback callback) {
        Map<String, String> param = action(MeAction.ACTION_SERVICE_STATE);
        param.put("brandId", brandId + "");
        param.put("userId", userId + "");
        param.put("type", type + "");
        send(param, new TypeToken<List<ServiceDetail>>() {
        }.getType(), callback);
    }

    /**
     * 体验服务: opens the service's free trial for the user (actionId 1) → ExperimentService.
     */
    public void openExperiment(long userId, int serviceId, int actionId, int appType, RequestCallback callback) {
        Map<String, String> param = action(MeAction.ACTION_OPEN_EXPERIMENT);
        param.put("userId", userId + "");
        param.put("serviceId", serviceId + "");
        param.put("actionId", actionId + "");
        param.put("appType", appType + "");
        send(param, ExperimentService.class, callback);
    }

    /**
     * 修改用户个人背景: a silent call, or one without a picture, only reads the current background;
     * otherwise imgUrl becomes the user's background. → UserBg.
     */
    public void updateUserBgInfo(String imgUrl, boolean isSilence, RequestCallback callback) {
        Map<String, String> param = action(MeAction.ACTION_POST_UPDATE_USER_BG_INFO);
        // Without backGround the same action only reads. isSilence true, a null imgUrl or an empty
        // one all send no picture. Example: ("", false) reads, ("a.png", true) reads too, and
        // ("a.png", false) sets.
        if (!isSilence && imgUrl != null && imgUrl.length() > 0) {
            param.put("backGround", imgUrl);
        }
        send(param, UserBg.class, callback);
    }

    /**
     * 意见反馈: the text, the user's name and mobile, and the app version and device it came from.
     */
    public void getIssued(Context context, String content, String realName, String mobile, RequestCallback callback) {
        Map<String, String> param = action(MeAction.ACTION_GET_ISSUED);
        param.put("content", content);
        param.put("realName", realName);
        param.put("mobile", mobile);
        // Null when the package lookup fails, and put into the map as it is.
        param.put("appVersion", appVersion(context));
        // One string joined from the Build constants: maker, model, then "Android" and the
        // release, separated by spaces.
        param.put("device", Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE);
        // The answer is read as a plain String; no bean is parsed.
        send(param, String.class, callback);
    }

    private static String appVersion(Context context) {
        try {
            // Reads the versionName of this app's own package, with no extra flags (0).
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The version is then sent as null, and the feedback still goes out.
            return null;
        }
    }

    /**
     * A joined class can bring a new school, so the session's school list is dropped before the
     * caller hears of the join.
     */
    private static RequestCallback onJoined(final RequestCallback callback) {
        return new RequestCallback() {
            @Override
            public void success(Object data) {
                // Runs before the caller's success, so a getSchoolInfo made from inside success
                // already goes to the server. removeSchools takes no token, unlike getSchools and
                // putSchools.
                MeCacheManager.getInstance().removeSchools();
                callback.success(data);
            }

            @Override
            public void failed(Object error) {
                // Failures leave the cache untouched, since a join that did not happen brings no
                // new school.
                callback.failed(error);
            }

            @Override
            public void failed(int code, Object msg) {
                callback.failed(code, msg);
            }
        };
    }

    private static String currentToken() {
        BaseRequest.VerifyInfo verifyInfo = HttpRequest.getVerifyInfo();
        // Null when no verify info is set; getSchoolInfo then uses null as its cache key.
        return verifyInfo == null ? null : verifyInfo.getAccessToken();
    }

    private static Map<String, String> action(String action) {
        // Every request starts from the map that HttpRequest.params builds for MeAction and the
        // action name; the callers then add their own keys.
        return HttpRequest.params(MeAction.class, action);
    }

    private void send(Map<String, String> param, Type responseType, RequestCallback callback) {
        // responseType is either a Class or a Gson TypeToken type, and success receives the parsed
        // object. Passing this as the tag is what lets release() cancel the request later.
        BaseRequestUtil.getInstance().send(param, responseType, callback, this);
    }
}
