/*
 * Builds one intent per "me" screen, fills in the extras that screen expects and hands the intent
 * to start, startActivity or a fragment, so callers need not know the extra keys. Screens of this
 * app are addressed by class through createIntent, and the others by an ACTION_* constant through
 * createActionIntent. Many public methods forward their arguments unchanged to one launcher, so
 * changing the extras of jumpToServiceDetail, for example, affects all five service entry points
 * at once. The extra keys are plain string literals, so a launcher and the screen that reads it
 * must spell them identically.
 */
package com.caldario.epaper.modules.me.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.bean.ModuleContent;
import com.caldario.epaper.modules.login.LoginActivity;
import com.caldario.epaper.modules.me.bean.Clazz;
import com.caldario.epaper.modules.me.bean.Member;
import com.caldario.epaper.modules.me.bean.WorkContents;
import com.caldario.epaper.modules.me.ui.BuyServiceActivity;
import com.caldario.epaper.modules.me.ui.ClassListActivity;
import com.caldario.epaper.modules.me.ui.FAQActivity;
import com.caldario.epaper.modules.me.ui.IssueRespActivity;
import com.caldario.epaper.modules.me.ui.JoinClassActivity;
import com.caldario.epaper.modules.me.ui.MyServicesActivity;
import com.caldario.epaper.modules.me.ui.StudyRecordActivity;
import com.caldario.epaper.modules.me.ui.clazz.ClassDetailActivity;
import com.caldario.epaper.modules.me.ui.clazz.ClassMemberActivity;
import com.caldario.epaper.modules.me.ui.mall.MallActivity;
import com.caldario.epaper.modules.onlineanswer.OnlineAnswerActivity;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.mobilelib.ui.BrowserActivity;
import com.caldario.mobilelib.utils.BaseJumpManager;

/**
 * Static launchers of the "me" screens. The first int named goBackRes is the string resource of
 * the opened screen's back label. A request code below 0 starts the screen without waiting for a
 * result.
 * <p>
 * Screens that are not part of this app yet are started by an action of the app's own package
 * (ACTION_*), with their extras; until a screen declares that action, the launch only logs and
 * tells the user that the function is not available.
 */
public class MeNavigator extends BaseJumpManager {

    /** 排行榜: INTENT_FLAG_ID (String, the content's id), INTENT_FLAG_TITLE (String). */
    public static final String ACTION_RANK = "com.caldario.epaper.action.RANK";
    /** 作文 (module 7): INTENT_FLAG_DOWNLOAD_INFO, INTENT_FLAG_OBJ (Module), INTENT_FLAG_POSITION. */
    public static final String ACTION_ESSAY = "com.caldario.epaper.action.ESSAY";
    /** 作业详情 of a work whose workTag is 2, see {@link #openWorkDetail}. */
    public static final String ACTION_WORK_DETAIL = "com.caldario.epaper.action.WORK_DETAIL";
    /** 专题详情: INTENT_FLAG_ID (String, the theme's id). */
    public static final String ACTION_THEME_DETAIL = "com.caldario.epaper.action.THEME_DETAIL";
    /** 专题列表: INTENT_FLAG_ID (String, the theme's id). */
    public static final String ACTION_THEME_LIST = "com.caldario.epaper.action.THEME_LIST";
    /** 个人信息; answers RESULT_OK with INTENT_FLAG_TYPE (0-3: what changed). */
    public static final String ACTION_USER_INFO = "com.caldario.epaper.action.USER_INFO";
    /** 设置: INTENT_FLAG_FROM (int); answers like {@link #ACTION_USER_INFO}. */
    public static final String ACTION_SETTING = "com.caldario.epaper.action.SETTING";
    /** 清除缓存. */
    public static final String ACTION_CLEAR_CACHE = "com.caldario.epaper.action.CLEAR_CACHE";
    /** The sign-in screen of the versionType 1002 edition. */
    public static final String ACTION_ZJYW_LOGIN = "com.caldario.epaper.action.ZJYW_LOGIN";

    // -- services -- //

    /**
     * 服务详情 (buy, try or get a service). The screen answers RESULT_OK when something was
     * bought or got.
     *
     * @param sign the service's sign, -1 when unknown (the screen reads it from the service)
     * @param tip  text shown in place of the service's state; null or "" for none
     */
    public static void jumpToServiceDetail(Activity activity, int goBackRes, int serviceId, int sign,
                                           int requestCode, String tip) {
        // All three extras are put unconditionally, so a sign of -1 and a null tip travel as those
        // values rather than as missing keys.
        Intent intent = createIntent(goBackRes, activity, BuyServiceActivity.class);
        intent.putExtra("INTENT_FLAG_ID", serviceId);
        intent.putExtra("INTENT_FLAG_SIGN", sign);
        intent.putExtra("INTENT_FLAG_TIP", tip);
        // MallActivity forwards a RESULT_OK from request 1004 to its own caller, so a purchase
        // made on this screen can reach a screen two levels up.
        start(activity, intent, requestCode);
    }

    /** Same as {@link #jumpToServiceDetail}. */
    public static void openServiceDetail(Activity activity, int goBackRes, int serviceId, int sign,
                                         int requestCode, String tip) {
        jumpToServiceDetail(activity, goBackRes, serviceId, sign, requestCode, tip);
    }

    /** Same as {@link #jumpToServiceDetail}. */
    public static void openService(Activity activity, int goBackRes, int serviceId, int sign,
                                   int requestCode, String tip) {
        jumpToServiceDetail(activity, goBackRes, serviceId, sign, requestCode, tip);
    }

    /**
     * The service a failed validity check asks for, with the check's message as the tip. Same
     * as {@link #jumpToServiceDetail}.
     */
    public static void jumpToCheckResult(Activity activity, int goBackRes, int serviceId, int sign,
                                         int requestCode, String tip) {
        jumpToServiceDetail(activity, goBackRes, serviceId, sign, requestCode, tip);
    }

    /**
     * The service a homework needs, with the permission check's message as the tip. Same as
     * {@link #jumpToServiceDetail}.
     */
    public static void openPermissionMessage(Activity activity, int goBackRes, int serviceId, int sign,
                                             int requestCode, String tip) {
        jumpToServiceDetail(activity, goBackRes, serviceId, sign, requestCode, tip);
    }

    /**
     * 微商城. Answers RESULT_OK with INTENT_FLAG_OBJ (the Service) once one was bought there.
     */
    public static void jumpToMall(int goBackRes, Activity activity, int requestCode) {
        // No extras are put, so the mall loads its own list. Its RESULT_OK data is the detail
        // screen's intent, passed through by MallActivity.onActivityResult.
        start(activity, createIntent(goBackRes, activity, MallActivity.class), requestCode);
    }

    /**
     * 我的服务. Answers RESULT_OK when a service was bought or renewed from there.
     */
    public static void jumpToMyService(int goBackRes, Activity activity, int requestCode) {
        // No extras are put; only the back label and the request code shape this launch.
        start(activity, createIntent(goBackRes, activity, MyServicesActivity.class), requestCode);
    }

    // -- classes -- //

    /**
     * The class's details; answers RESULT_OK when the user changed class from there.
     */
    public static void jumpToClassForResult(Activity activity, int goBackRes, Clazz clazz,
                                            int requestCode) {
        // Unlike jumpToClassDetail there is no fragment path, so any result always comes back to
        // the activity.
        Intent intent = createIntent(goBackRes, activity, ClassDetailActivity.class);
        intent.putExtra("INTENT_FLAG_OBJ", clazz);
        start(activity, intent, requestCode);
    }

    /**
     * The class's details. With a fragment, the fragment gets the result.
     *
     * @param type not read by the class screen
     */
    public static void jumpToClassDetail(Activity activity, int goBackRes, int requestCode, int type,
                                         Fragment fragment, Clazz clazz) {
        Intent intent = createIntent(goBackRes, activity, ClassDetailActivity.class);
        intent.putExtra("INTENT_FLAG_OBJ", clazz);
        // The fragment is used only when a result is wanted; with a fragment and a request code of
        // -1, the launch falls back to start on the activity. Starting through the fragment makes
        // the result arrive in the fragment's onActivityResult rather than the activity's.
        if (fragment != null && requestCode >= 0) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            start(activity, intent, requestCode);
        }
    }

    /**
     * All members of the class.
     */
    public static void jumpToClassMember(Activity activity, int goBackRes, Clazz clazz) {
        Intent intent = createIntent(goBackRes, activity, ClassMemberActivity.class);
        intent.putExtra("INTENT_FLAG_OBJ", clazz);
        // Started directly, so no request code applies and no result comes back.
        activity.startActivity(intent);
    }

    /**
     * 转班: the class list in join mode (type 1-3), oldClass being the class left. The classes
     * offered are those of oldClass's head teacher (INTENT_FLAG_STR, the teacher's mobile, when
     * oldClass's members name one). Answers RESULT_OK once the user joined another class.
     */
    public static void jumpToChangeClass(Activity activity, int goBackRes, int type, int requestCode,
                                         Clazz oldClass) {
        Intent intent = createIntent(goBackRes, activity, ClassListActivity.class);
        intent.putExtra("INTENT_FLAG_TYPE", type);
        intent.putExtra("INTENT_FLAG_OBJ", oldClass);
        // Both null checks let a class without a member list, or no class at all, open the list
        // without INTENT_FLAG_STR.
        if (oldClass != null && oldClass.getMembers() != null) {
            for (Member member : oldClass.getMembers()) {
                // The first member with rote 2, isAdmin 1 and a non-empty mobile wins, and the
                // break keeps a later match from overwriting it. Example: with members [rote 2 and
                // isAdmin 0, then rote 2 and isAdmin 1 with a mobile], the second member's mobile
                // is sent.
                if (member.getRote() == 2 && member.getIsAdmin() == 1 && !TextUtils.isEmpty(member.getMobile())) {
                    intent.putExtra("INTENT_FLAG_STR", member.getMobile());
                    break;
                }
            }
        }
        start(activity, intent, requestCode);
    }

    /**
     * 加入班级 by invitation code. type 0 opens the joined class afterwards; any other type
     * answers RESULT_OK.
     */
    public static void startJoinClass(int goBackRes, Activity activity, int requestCode, int type) {
        Intent intent = createIntent(goBackRes, activity, JoinClassActivity.class);
        intent.putExtra("INTENT_FLAG_TYPE", type);
        start(activity, intent, requestCode);
    }

    // -- web pages -- //

    /**
     * 意见反馈.
     */
    public static void jumpToIssueResp(int goBackRes, Activity activity) {
        // Started directly with no extras, so nothing comes back to the caller.
        activity.startActivity(createIntent(goBackRes, activity, IssueRespActivity.class));
    }

    /**
     * The help page (常见问题) at url, with the feedback button over it.
     */
    public static void jumpToWebPage(int goBackRes, Activity activity, String url, String title) {
        // Uses BrowserActivity's extra keys for the URL and title, the same pair jumpToBrowser
        // puts, and starts without a request code.
        Intent intent = createIntent(goBackRes, activity, FAQActivity.class);
        intent.putExtra(BrowserActivity.EXTRA_URL, url);
        intent.putExtra(BrowserActivity.EXTRA_TITLE, title);
        activity.startActivity(intent);
    }

    /**
     * A web page inside the app.
     *
     * @param from where the page is opened from; not read by the browser
     */
    public static void jumpToBrowser(int from, Activity activity, int goBackRes, int requestCode,
                                     String url, String title) {
        // from is not put into the intent; only the URL and title travel, and requestCode decides
        // the kind of start.
        Intent intent = createIntent(goBackRes, activity, BrowserActivity.class);
        intent.putExtra(BrowserActivity.EXTRA_URL, url);
        intent.putExtra(BrowserActivity.EXTRA_TITLE, title);
        start(activity, intent, requestCode);
    }

    /** Same as {@link #jumpToBrowser}. */
    public static void openWebPage(int from, Activity activity, int goBackRes, int requestCode,
                                   String url, String title) {
        jumpToBrowser(from, activity, goBackRes, requestCode, url, title);
    }

    // -- screens started by action -- //

    /**
     * 排行榜 of a content.
     */
    public static void jumpToRank(int goBackRes, Activity activity, String id, String title) {
        // Addressed by ACTION_RANK rather than by class, so this launch depends on some screen
        // declaring that action.
        Intent intent = createActionIntent(goBackRes, activity, ACTION_RANK);
        intent.putExtra("INTENT_FLAG_ID", id);
        intent.putExtra("INTENT_FLAG_TITLE", title);
        // The request code is always -1 here, so no caller of the three rank launchers can get a
        // result back.
        start(activity, intent, -1);
    }

    /** Same as {@link #jumpToRank}. */
    public static void openRanking(int goBackRes, Activity activity, String id, String title) {
        jumpToRank(goBackRes, activity, id, title);
    }

    /** Same as {@link #jumpToRank}. */
    public static void jumpToWorkRank(int goBackRes, Activity activity, String id, String title) {
        jumpToRank(goBackRes, activity, id, title);
    }

    /**
     * The module 7 resource (作文) of a download; module may be null, then moduleIndex is -1 or 0.
     */
    public static void openResource(int goBackRes, Activity activity, DownLoadInfo info, Module module,
                                    int moduleIndex) {
        // module may be null, but putExtra still adds the INTENT_FLAG_OBJ key, with a null value;
        // the caller passes moduleIndex as given.
        Intent intent = createActionIntent(goBackRes, activity, ACTION_ESSAY);
        intent.putExtra("INTENT_FLAG_DOWNLOAD_INFO", info);
        intent.putExtra("INTENT_FLAG_OBJ", module);
        intent.putExtra("INTENT_FLAG_POSITION", moduleIndex);
        start(activity, intent, -1);
    }

    /** Same as {@link #openResource}. */
    public static void openMeResource(int goBackRes, Activity activity, DownLoadInfo info, Module module,
                                      int moduleIndex) {
        openResource(goBackRes, activity, info, module, moduleIndex);
    }

    /** Same as {@link #openResource}. */
    public static void jumpToWholePaper(int goBackRes, Activity activity, DownLoadInfo info, Module module,
                                        int moduleIndex) {
        openResource(goBackRes, activity, info, module, moduleIndex);
    }

    /**
     * 在线答题 (module 124) of a download. Extras: INTENT_FLAG_MODULE_CONTENT (ModuleContent, may
     * be null), INTENT_FLAG_OBJ (Module, may be null), INTENT_FLAG_DOWNLOAD_INFO,
     * INTENT_FLAG_POSITION (moduleIndex), INTENT_FLAG_TYPE (1 from the homework list, 2
     * elsewhere), INTENT_FLAG_WORK_ID (the homework, "" outside homework), INTENT_FLAG_ID (int
     * content id), INTENT_FLAG_FROM.
     */
    public static void openDetail(Activity activity, ModuleContent moduleContent, Module module,
                                  DownLoadInfo info, int moduleIndex, int type, String workId,
                                  int contentId, int from) {
        // Addressed by class rather than by action, with 0 passed as the back label resource,
        // which is why goBackRes is not a parameter here.
        Intent intent = createIntent(0, activity, OnlineAnswerActivity.class);
        intent.putExtra("INTENT_FLAG_MODULE_CONTENT", moduleContent);
        intent.putExtra("INTENT_FLAG_OBJ", module);
        intent.putExtra("INTENT_FLAG_DOWNLOAD_INFO", info);
        intent.putExtra("INTENT_FLAG_POSITION", moduleIndex);
        intent.putExtra("INTENT_FLAG_TYPE", type);
        intent.putExtra("INTENT_FLAG_WORK_ID", workId);
        intent.putExtra("INTENT_FLAG_ID", contentId);
        intent.putExtra("INTENT_FLAG_FROM", from);
        // Started with -1, so none of the three answer-detail launchers waits for a result, even
        // though from and type are passed along.
        start(activity, intent, -1);
    }

    /** Same as {@link #openDetail}. */
    public static void openReadRecord(Activity activity, ModuleContent moduleContent, Module module,
                                      DownLoadInfo info, int moduleIndex, int type, String workId,
                                      int contentId, int from) {
        openDetail(activity, moduleContent, module, info, moduleIndex, type, workId, contentId, from);
    }

    /** Same as {@link #openDetail}. */
    public static void jumpToAnswerDetail(Activity activity, ModuleContent moduleContent, Module module,
                                          DownLoadInfo info, int moduleIndex, int type, String workId,
                                          int contentId, int from) {
        openDetail(activity, moduleContent, module, info, moduleIndex, type, workId, contentId, from);
    }

    /**
     * 作业详情 of a work content whose workTag is 2. Extras: INTENT_FLAG_TYPE,
     * INTENT_FLAG_WORK_ID, INTENT_FLAG_SERVICE_ID, INTENT_FLAG_WORK_CONTENTS, INTENT_FLAG_FROM.
     */
    public static void openWorkDetail(Activity activity, int type, String workId, int serviceId,
                                      WorkContents contents, int from) {
        // Also passes 0 for the back label, and every argument goes in as an extra, including
        // from.
        Intent intent = createActionIntent(0, activity, ACTION_WORK_DETAIL);
        intent.putExtra("INTENT_FLAG_TYPE", type);
        intent.putExtra("INTENT_FLAG_WORK_ID", workId);
        intent.putExtra("INTENT_FLAG_SERVICE_ID", serviceId);
        intent.putExtra("INTENT_FLAG_WORK_CONTENTS", contents);
        intent.putExtra("INTENT_FLAG_FROM", from);
        start(activity, intent, -1);
    }

    /**
     * 专题详情 of the study plan's theme.
     */
    public static void openThemeDetail(int goBackRes, String themeId, Activity activity) {
        // Both theme launchers put the same INTENT_FLAG_ID extra, so only the action distinguishes
        // the detail screen from the list.
        Intent intent = createActionIntent(goBackRes, activity, ACTION_THEME_DETAIL);
        intent.putExtra("INTENT_FLAG_ID", themeId);
        start(activity, intent, -1);
    }

    /**
     * 专题列表 starting at the study plan's theme.
     */
    public static void openThemeList(int goBackRes, String themeId, Activity activity) {
        Intent intent = createActionIntent(goBackRes, activity, ACTION_THEME_LIST);
        intent.putExtra("INTENT_FLAG_ID", themeId);
        start(activity, intent, -1);
    }

    /**
     * 个人信息; the fragment gets the result.
     */
    public static void jumpToUserInfo(Fragment fragment, int goBackRes, int requestCode) {
        // The action intent is built against the fragment's host activity, because
        // createActionIntent takes an Activity.
        Intent intent = createActionIntent(goBackRes, fragment.getActivity(), ACTION_USER_INFO);
        try {
            // Called on the fragment so its onActivityResult gets the answer. Because this
            // bypasses start, the ActivityNotFoundException raised when no screen declares the
            // action is caught here and passed to notAvailable with the host activity.
            fragment.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            notAvailable(fragment.getActivity(), e);
        }
    }

    /**
     * 设置.
     *
     * @param from where the settings are opened from
     */
    public static void jumpToSetting(Activity activity, int goBackRes, int requestCode, int from) {
        Intent intent = createActionIntent(goBackRes, activity, ACTION_SETTING);
        // from travels as INTENT_FLAG_FROM, while requestCode is given to start as is.
        intent.putExtra("INTENT_FLAG_FROM", from);
        start(activity, intent, requestCode);
    }

    /**
     * 我的成绩: the work the user submitted, with its scores and the teacher's remarks.
     */
    public static void jumpToMyScore(int goBackRes, Activity activity) {
        // Opens StudyRecordActivity with -1, so nothing comes back, and that screen loads its own
        // pages.
        start(activity, createIntent(goBackRes, activity, StudyRecordActivity.class), -1);
    }

    /**
     * 清除缓存.
     */
    public static void jumpToClearCache(Activity activity, int goBackRes, int requestCode) {
        // No extras are put, and requestCode is passed to start unchanged.
        start(activity, createActionIntent(goBackRes, activity, ACTION_CLEAR_CACHE), requestCode);
    }

    // -- sign-in -- //

    /**
     * The sign-in screen, after signing out.
     */
    public static void jumpToLogin(Activity activity) {
        // Started by class, so unlike jumpToZjywLogin it does not depend on any screen declaring
        // an action.
        activity.startActivity(createIntent(0, activity, LoginActivity.class));
    }

    /**
     * The sign-in screen of the versionType 1002 edition, after signing out.
     */
    public static void jumpToZjywLogin(Activity activity) {
        // Goes through start with -1 and 0 for the back label, so while no screen declares
        // ACTION_ZJYW_LOGIN, the undeclared-action handling described for the class applies.
        start(activity, createActionIntent(0, activity, ACTION_ZJYW_LOGIN), -1);
    }
}
