/*
 * Shows the signed-in user's homework as an expandable list, with one group per work and one child
 * per resource, plus paged pull-to-refresh, a theme banner header, an unread-message badge and an
 * empty-state prompt. Tapping a child runs a chain: a submission check, a remote validity check, a
 * local package lookup and a hash-based update check. It then loads the local Main and module JSON
 * and opens a screen chosen by module id, or downloads the package instead. The works list is
 * shared by reference with the adapter and changes through paging, event-bus answers, download
 * events and broadcasts. onAttach must run before onCreateView, because initData reads the stored
 * activity.
 */
package com.caldario.epaper.modules.me.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.bumptech.glide.Glide;
import com.caldario.epaper.R;
import com.caldario.epaper.application.AppConfig;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.event.download.DownLoadEvent;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.epaper.bean.BasePaging;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.bean.ModuleContent;
import com.caldario.epaper.modules.epaper.data.EpaperApi;
import com.caldario.epaper.modules.epaper.data.EpaperValidityApi;
import com.caldario.epaper.modules.epaper.util.EpaperNavigator;
import com.caldario.epaper.modules.me.adapter.MyWorkAdapter;
import com.caldario.epaper.modules.me.bean.CheckValidBean;
import com.caldario.epaper.modules.me.bean.Clazz;
import com.caldario.epaper.modules.me.bean.MyWork;
import com.caldario.epaper.modules.me.bean.PlanBean;
import com.caldario.epaper.modules.me.bean.RequirementContent;
import com.caldario.epaper.modules.me.bean.WorkContents;
import com.caldario.epaper.modules.me.dao.MeDao;
import com.caldario.epaper.modules.me.util.MeNavigator;
import com.caldario.epaper.modules.msg.bean.MessageCount;
import com.caldario.epaper.modules.msg.dao.MsgDao;
import com.caldario.epaper.modules.msg.intent.MsgNavigator;
import com.caldario.epaper.modules.scan.bean.EpaperQRInfo;
import com.caldario.epaper.modules.scan.intent.ScanNavigator;
import com.caldario.epaper.modules.scan.ui.CaptureActivity;
import com.caldario.epaper.modules.viedoexplantion.intent.VideoExplanationNavigator;
import com.caldario.epaper.ui.BaseFragment;
import com.caldario.epaper.ui.MainActivity;
import com.caldario.epaper.util.ActivityLauncher;
import com.caldario.epaper.util.AppConstants;
import com.caldario.epaper.util.DensityUtil;
import com.caldario.epaper.util.ErrorHandler;
import com.caldario.epaper.util.FileImageUtils;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.NetworkDiagnostics;
import com.caldario.epaper.util.RequestCallback;
import com.caldario.epaper.util.UserPrefStore;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.util.download.DownloadDao;
import com.caldario.epaper.util.download.DownloadTaskManager;
import com.caldario.epaper.widget.HintPopup;
import com.caldario.epaper.widget.MoreMenuPopup;
import com.caldario.epaper.widget.PullToRefreshView;
import com.caldario.epaper.widget.ResourceChoiceDialog;
import com.caldario.eventbus.CWEventBus;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.FileUtils;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.mobilelib.bean.Main;
import com.caldario.mobilelib.bean.UserInfoBase;
import com.caldario.mobilelib.callback.BaseCallBack;
import com.caldario.mobilelib.utils.DeviceUtil;
import com.caldario.mobilelib.utils.ThreadPoolManager;
import com.caldario.mobilelib.widget.IndicateText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jude.rollviewpager.hintview.ColorPointHintView;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MyWorkFragment extends BaseFragment implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, PullToRefreshView.HeaderRefreshListener,
        PullToRefreshView.FooterRefreshListener{
    /**
     * Message codes for msgHandler. Code 1 carries the badge count; these two mark the offline
     * notice and hiding the network tips view.
     */
    private final int msgNetOffline = 3;
    private final int msgHideTips = 4;
    /**
     * Built in initData over the same works list this fragment mutates, so every change must be
     * followed by notifyDataSetChanged on the main thread.
     */
    public MyWorkAdapter adapter;
    /**
     * Group and child of the last tapped resource, or -1 when nothing is pending. The
     * INTENT_BOACK_REF_WORK broadcast applies its score or status to that child and then resets
     * both to -1.
     */
    public int pendingGroupIndex = -1;
    public int pendingChildIndex = -1;
    /**
     * Assigned in the instance initializer near the end of the class, so it is already non-null
     * when onCreateView registers it.
     */
    BroadcastReceiver workReceiver;

    private AnimationDrawable loadingAnimation;
    private Activity activity;
    /**
     * Written on every online child tap, after the open chain has been started.
     */
    private int lastGroupIndex, lastChildIndex;
    /**
     * Holds all pages loaded so far. refresh(true) replaces the contents and footer loads append
     * to them, but the list object itself is never replaced, because the adapter keeps a reference
     * to it.
     */
    public List<MyWork> works = new ArrayList<>();
    private ExpandableListView workListView;      // 作业信息列表
    private PullToRefreshView refreshView;

    private TextView joinClassButton;     // 加入班级
    private TextView goToBookdeskButton;       // 去书桌
    private View joinClassHandle;
    private View goToBookdeskHandle;
    private Button msgButton;    // 消息
    private View scanButton;
    private TextView netTipsView;
    private ImageView noDataIcon;

    private LinearLayout emptyLayout; // 没有数据提示
    private IndicateText msgCountView;
    private MyWork selectedWork;
    private WorkContents selectedContents;

    /**
     * pageIndex is the next page to request. refresh(true) resets it to 1 and addWorks advances it
     * after each successful page, so footer loads ask for pages 2, 3 and so on.
     */
    private final int firstPage = 1;
    private int pageIndex = firstPage;
    /**
     * Decides three things for the request in flight: clear or append, whether the list is cached,
     * and whether finishRefresh completes the header or the footer.
     */
    private boolean isRefresh = true;
    /**
     * Running total built by updateMsgBadge; msgHandler sets it back to 0 after the badge is
     * drawn.
     */
    private int msgCount;
    private EApplication app;
    private PlanBean planBean;
    private String currentVersion = "";
    /**
     * Starts true. updateBannerVersion clears it when a plan arrives with the same version as the
     * last one, so setBannerAdapter keeps the existing banner pages instead of rebuilding them.
     */
    private boolean versionChanged = true;
    /**
     * A banner tap sets this false so the next onResume skips the reload once; onResume always
     * sets it back to true.
     */
    private boolean needReload = true;
    private View bannerHeader;
    private ScoViewPager banner;
    /**
     * Bound to the thread that constructs the fragment. finishRefresh posts delayed completions to
     * it.
     */
    private Handler mainHandler = new Handler();

    public static MyWorkFragment newInstance() {
        return new MyWorkFragment();
    }

    @Override
    public void onResume() {
        // Clears any spinner left over from an open chain that launched another screen, before the
        // reloads below can start.
        hideLoading();
        super.onResume();
        if (needReload) {
            loadCachedMsgCount();
            loadClassList();
            loadPlan();
        }
        needReload = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: bindViews fills the fields that bindListeners and initData read,
        // loadNotifications shows the cached list and then starts the network refresh, and the
        // receiver is registered last.
        View view = inflater.inflate(R.layout.fragment_home_work, container, false);
        bindViews(view);
        bindListeners();
        initData();
        loadNotifications();
        registerWorkReceiver();
        return view;
    }

    protected void bindViews(View view) {
        msgButton = (Button) view.findViewById(R.id.btn_msg);
        msgCountView = (IndicateText) view.findViewById(R.id.my_work_msg_count);
        scanButton = view.findViewById(R.id.btn_scan);
        refreshView = (PullToRefreshView) view.findViewById(R.id.my_work_refresh_view);
        workListView = (ExpandableListView) view.findViewById(R.id.my_work_exlistv);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_no_data);
        noDataIcon = (ImageView) view.findViewById(R.id.no_data_iv);
        // The no-data image's drawable must be an AnimationDrawable for this cast to succeed.
        // refreshWorkList starts it when the list is empty and stops it otherwise.
        loadingAnimation   = (AnimationDrawable) noDataIcon.getDrawable();
        joinClassButton = (TextView) view.findViewById(R.id.btn_join_class);
        goToBookdeskButton = (TextView) view.findViewById(R.id.btn_go_to_bookdesk);
        goToBookdeskHandle = view.findViewById(R.id.handle_go_to_bookdesk);
        joinClassHandle = view.findViewById(R.id.handle_join_class);
        netTipsView = (TextView) view.findViewById(R.id.tv_net_tips);
    }

    protected void bindListeners() {
        msgButton.setOnClickListener(itemClickListener);
        scanButton.setOnClickListener(itemClickListener);
        joinClassButton.setOnClickListener(itemClickListener);
        goToBookdeskButton.setOnClickListener(itemClickListener);
        workListView.setOnGroupClickListener(this);
        workListView.setOnChildClickListener(this);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
    }

    protected void initData() {
        // Relies on the activity stored by onAttach. Both event-bus registrations here are undone
        // in onDestroy.
        app = ((EApplication) activity.getApplication());
        CWEventBus.getSecondary().register(this);
        CWEventBus.getDefault().register(this);
        LayoutInflater inflater = activity.getLayoutInflater();
        bannerHeader = inflater.inflate(R.layout.banner_adverst, workListView, false);
        banner = (ScoViewPager) bannerHeader.findViewById(R.id.id_banner);
        banner.setNestParent(workListView);
        // The banner stays hidden until a plan with at least one theme arrives from loadPlan or
        // loadAdvert.
        banner.setVisibility(View.GONE);
        initBanner();
        // The header is added before setAdapter, which older ListView versions require; the header
        // then takes list position 0.
        workListView.addHeaderView(bannerHeader);
        adapter = new MyWorkAdapter(activity, this, works);
        workListView.setAdapter(adapter);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refresh(true);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        refresh(false);
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Picks the view or the open path. Modules 15 and 124 with any submission, and modules 10
        // and 127 with submitCount at or above readtimes, go straight to the detail page.
        // Everything else goes through checkPermissionAndOpen. Example: module 10 with readtimes 3
        // and submitCount 2 is opened again, while submitCount 3 shows the detail page.
        showLoading();
        selectedWork = works.get(groupPosition);
        selectedContents = selectedWork.getWorkContents().get(childPosition);
        // Stored before the network check so that a later INTENT_BOACK_REF_WORK broadcast knows
        // which child to update, even when the tap ends in a toast.
        pendingGroupIndex = groupPosition;
        pendingChildIndex = childPosition;
        //检查网络
        if (!NetworkUtils.isOnline()) {
            showToast("网络不可用，请连接网络后重试!");
            hideLoading();
        } else {
            String requirementContent = selectedContents.requirementContent;
            // Defaults to one required reading. It is only taken from the requirement JSON for
            // modules 10 and 127 when that JSON is present.
            int times = 1;
            if ((selectedContents.getModuleId()==10||selectedContents.getModuleId()==127)
                    &&!TextUtils.isEmpty(requirementContent)) {
                times = new Gson().fromJson(requirementContent, RequirementContent.class).getReadtimes();
            }
            if (((selectedContents.getModuleId()==15||selectedContents.getModuleId()==124)&&selectedContents.getSubmitCount() > 0)
                    ||((selectedContents.getModuleId()==10||selectedContents.getModuleId()==127)&&selectedContents.getSubmitCount() >= times)) {
                // 已作答，查看详情
                hideLoading();
                openResourceDetail(selectedContents);
            } else {// 检查权限
                checkPermissionAndOpen(selectedWork,selectedContents, groupPosition, childPosition);
            }

            lastGroupIndex = groupPosition;
            lastChildIndex = childPosition;
        }
        // Returns false, leaving the click unconsumed by this listener.
        return false;
    }

    private void openResourceDetail(WorkContents contents) {
        // Builds the web detail URL. Module 15 uses the report base, modules 10 and 127 use the
        // answer base with a pageType and the parent version, and module 124 uses the module base.
        // The client, user, brand, version, do-work id and title are appended for every module.
        String url = "";
        if (contents.moduleId==15){
            url = AppConfig.reportUrl;
        }else if (contents.moduleId == 10||contents.moduleId == 127) {
            String pageType = "";
            // Resource type strings are compared exactly: this one value selects pageType 1 and
            // any other value selects 3.
            if(contents.getResourceType().equals("a7527f97-14e6-44ef-bf73-3039033f128e")){
                pageType = "1";
            }else{
                pageType = "3";
            }
            url = AppConfig.answerUrl + "pageType="
                    + pageType + "&parentVersionId=" + contents.parentVersionId;
        }else if (contents.moduleId == 124){
            url = AppConfig.moduleUrl + "pageType=1";
        }
        StringBuffer sbUrl = new StringBuffer(url).append("&clientId=")
                .append(AppConstants.CLIENT_ID);
        long userId = EApplication.getInstance().getUserInfo().getUserId();
        sbUrl.append("&userId=").append(userId).append("&brandId=")
                .append(EApplication.brandId).append("&versionId=")
                .append(contents.getVersionId()).append("&doWorkId=")
                .append(contents.getDoWorkId());
        String resourceName = "";
        try {
            // URLEncoder turns spaces into '+', which the next replace changes to %20. Example:
            // "Unit 1" becomes "Unit%201". If encoding throws, the title parameter stays empty.
            resourceName = URLEncoder.encode(contents.getResourceName(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        resourceName = resourceName.replace("+", "%20");
        sbUrl.append("&title=").append(resourceName);
        // The page title gets the raw resource name, while the URL gets the encoded one.
        MeNavigator.openWebPage(10, getActivity(), R.string.go_back,-1,	sbUrl.toString(), contents.getResourceName());
    }
    /**
     * Receives download events from the buses registered in initData. Events without a
     * DownLoadInfo are dropped.
     */
    public void onEventMainThread(DownLoadEvent downLoadEvent) {
        if (downLoadEvent.getInfo() != null) {
            onDownloadStatusChanged(downLoadEvent.getInfo());
        }
    }

    private void onDownloadStatusChanged(DownLoadInfo info) {
        int visibleFirstPosition = workListView.getFirstVisiblePosition();
        int visibleLastPosition = workListView.getLastVisiblePosition();
        boolean needNotify = false;
        // 找到与下载信息对应的作业资源，更新其下载状态
        int memoryStatus = info.getStatus();
        for (int groupIndex = 0; groupIndex < works.size(); groupIndex++) {
            MyWork work = works.get(groupIndex);
            CWLog.d("作业下载状态一层循环"+groupIndex,""+memoryStatus);
            List<WorkContents> workContents = work.getWorkContents();
            for (int j = 0; j < workContents.size(); j++) {
                WorkContents contents = workContents.get(j);
                if (contents.getcId().equals(info.getChapterId())&&contents.getPackageId().equals(info.getBookId())) {
                    CWLog.d("作业下载状态二层循环"+j,""+memoryStatus);
                    contents.childPosition = info.childPosition;
                    contents.groupPosition = info.groupPosition;
                    contents.setDownloadStatus(memoryStatus);
                    DownLoadInfo taskInfo = DownloadTaskManager.getInstance().findTask(info);
                    if (memoryStatus == 2) {
                        contents.downLoadProgress = taskInfo.getProgress();
                    }
                    needNotify = true;
                }
            }
        }
        // The adapter is redrawn only when at least one child matched, so events for unrelated
        // downloads cost no redraw.
        if (needNotify) {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadNotifications() {
        // Shows the cached first page right away. Whether reading the cache succeeds or fails,
        // refresh(true) then replaces it with fresh data.
        showLoading();
        UserPrefStore.getInstance().loadSerializable("SHARE_KEY_NOTIFICATION_LIST", new BaseCallBack() {
            @Override
            public void success(Object data) {
                if (data != null) {
                    // The cache holds the list that addWorks saved on the last refresh, which is
                    // page 1 after the isDel filter.
                    List<MyWork> cachedWorks = (List<MyWork>) data;
                    works.clear();
                    works.addAll(cachedWorks);
                    refreshWorkList();
                }
                hideLoading();
                refresh(true);
            }

            @Override
            public void failed(int code, Object object) {
                hideLoading();
                refresh(true);
            }

            @Override
            public void failed(Object object) {
                hideLoading();
                refresh(true);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored for initData, the request callbacks and the navigators, all of which use this
        // reference instead of getActivity().
        this.activity = activity;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registrations made in initData and onCreateView.
        super.onDestroy();
        CWEventBus.getSecondary().unregister(this);
        CWEventBus.getDefault().unregister(this);
        unregisterWorkReceiver();
    }

    public void refresh(boolean isRefresh) {
        // A refresh resets paging to page 1, while a footer load keeps the current pageIndex. The
        // flag stays set until the next call and steers addWorks and finishRefresh.
        this.isRefresh = isRefresh;
        if (this.isRefresh) {
            pageIndex = firstPage;
        }
        loadWorkPage();
    }

    /**
     * Applies an answer result pushed over the event bus. The work is found with a probe that
     * carries only the work id, and the resource with a probe carrying package, chapter, version
     * and parent version, so both matches depend on how those classes define equality.
     */
    public void onEventMainThread(Answer answer) {
        MyWork work = new MyWork();
        work.setWorkId(answer.getWorkId());
        int workIndex = works.indexOf(work);
        if (workIndex != -1) {
            work = works.get(workIndex);
            List<WorkContents> workContents = work.getWorkContents();
            WorkContents contents = new WorkContents();
            contents.setPackageId(answer.getPackageId());
            contents.setcId(answer.getcId());
            contents.setVersionId(answer.getVersionId());
            contents.setParentVersionId(answer.getParentVersionId());
            int contentIndex = workContents.indexOf(contents);
            if (contentIndex != -1) {
                boolean needRefresh = false;
                float actualScore = answer.getActualScore();
                contents = workContents.get(contentIndex);
                // Submit status 101 counts as a new submission and stores the returned package
                // URL. The score only ever rises: with 80 stored, an answer of 90 replaces it and
                // an answer of 70 is ignored.
                if (answer.getSubmitStatus() == 101) {
                    needRefresh = true;
                    contents.setSubmitCount(contents.getSubmitCount() + 1);
                    contents.setDoWorkPackageUrl(answer.getDoWorkPackageUrl());
                }
                if (actualScore > contents.getActualScore()) {
                    needRefresh = true;
                    contents.setActualScore(actualScore);
                }
                // The adapter is redrawn only when the submit count or the score actually changed.
                if (needRefresh) {
                    workContents.set(contentIndex, contents);
                    work.setWorkContents(workContents);
                    works.set(workIndex, work);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * On a refresh, the page replaces the list. pageIndex advances even for an empty page.
     * Example: a refresh requests page 1 and leaves pageIndex at 2 for the first footer load.
     */
    private void addWorks(List<MyWork> pageWorks) {
        if (isRefresh) {
            works.clear();
        }
        pageIndex = pageIndex + 1;
        works.addAll(pageWorks);
        refreshWorkList();
        if (isRefresh) {
            // Only refreshes are cached, so loadNotifications restores just the first page rather
            // than everything appended by footer loads.
            UserPrefStore.getInstance().saveSerializable("SHARE_KEY_NOTIFICATION_LIST", (Serializable) works);
        }
    }

    /**
     * Redraws, expands every group so children are always visible, and asks loadClassList to
     * decide whether the empty prompt shows.
     */
    private void refreshWorkList() {
        adapter.notifyDataSetChanged();
        emptyLayout.setVisibility(View.GONE);
        refreshView.setVisibility(View.VISIBLE);
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            workListView.expandGroup(i);
        }
        loadClassList();
        // An empty list disables loading more. Loading more is only re-enabled after a refresh, so
        // an appended page never re-enables it after loadWorkPage has disabled it at the end of
        // the data.
        if (works.isEmpty()) {
            loadingAnimation.start();
            refreshView.setEnablePullLoadMoreDataStatus(false);
        } else {
            loadingAnimation.stop();
            if (isRefresh) {
                //第一次加载成功或者刷新过才能上拉刷新
                refreshView.setEnablePullLoadMoreDataStatus(true);
            }
        }
    }

    private void initBanner() {
        // Pages auto-advance every 3000 ms, and the position dots are drawn in black and white.
        banner.setPlayDelay(3000);
        banner.setHintView(new ColorPointHintView(getActivity(),
                Color.BLACK, Color.WHITE));
    }

    /**
     * Fallback used when the network plan request fails: reads the plan cached by loadPlan. If the
     * cache is missing or unreadable, the banner is hidden.
     */
    private void loadAdvert() {
        UserPrefStore.getInstance().loadSerializable("SHARE_KEY_ADVERST", new BaseCallBack() {
            @Override
            public void failed(int code, Object object) {
                failed(null);
            }

            @Override
            public void failed(Object object) {
                banner.setVisibility(View.GONE);
            }

            @Override
            public void success(Object data) {
                // Shows the banner first, then updateBannerVisibility hides it again if the cached
                // plan has no themes.
                planBean = (PlanBean) data;
                updateBannerVersion(planBean);
                if (planBean == null) {
                    banner.setVisibility(View.GONE);
                } else {
                    banner.setVisibility(View.VISIBLE);
                    updateBannerVisibility();
                    setBannerAdapter();
                }
            }
        });
    }

    private void updateBannerVisibility() {
        if ((planBean.getThemelist() != null) &&
                (planBean.getThemelist().size() > 0)) {
            banner.setVisibility(View.VISIBLE);
        } else {
            banner.setVisibility(View.GONE);
        }
    }

    private void loadPlan() {
        // Only runs for a logged-in user whose brandId equals EApplication.BRAND_ID; otherwise the
        // banner keeps its current state.
        final UserInfoBase user = EApplication.getInstance().getUserInfo();
        if (user != null && EApplication.brandId == EApplication.BRAND_ID) {
            EpaperApi.getInstance().getPlan(EApplication.brandId, user.getUserId(),
                    new RequestCallback(activity, ""
                            + EApplication.getInstance().getUserInfo().getUserId()) {
                        @Override
                        public void failed(int errorCode, Object object) {
                            // Both failure overloads end in loadAdvert, so a network error still
                            // shows the last cached plan.
                            super.failed(errorCode, object);
                            failed(null);
                        }

                        @Override
                        public void failed(Object object) {
                            loadAdvert();
                        }

                        @Override
                        public void success(Object data) {
                            planBean = (PlanBean) data;
                            // Cached before the version check so that loadAdvert can show the same
                            // plan offline.
                            UserPrefStore.getInstance().saveSerializableForUser("SHARE_KEY_ADVERST"
                                    , planBean, true);
                            updateBannerVersion(planBean);
                            if (planBean != null) {
                                updateBannerVisibility();
                                setBannerAdapter();
                            } else {
                                banner.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }

    /**
     * Tracks the last plan version seen. Example: the first plan with version A stores A and sets
     * changed; reloading A on the next resume clears changed, so the banner pages are not rebuilt.
     * A null plan leaves both fields untouched.
     */
    private void updateBannerVersion(PlanBean data) {
        if (data == null) {
            return;
        }
        if (currentVersion.equals(data.getVersion())) {
            versionChanged = false;
        } else {
            currentVersion = data.getVersion();
            versionChanged = true;
        }
    }

    private void setBannerAdapter() {
        // Callers only reach this with planBean non-null; the adapter treats a null theme list as
        // empty.
        if (versionChanged) {
            banner.setAdapter(new BannerAdapter(planBean.getThemelist()));
        }
    }

    private class BannerAdapter extends com.jude.rollviewpager.adapter.StaticPagerAdapter {
        private List<PlanBean.ThemelistBean> themeList;

        public BannerAdapter(List<PlanBean.ThemelistBean> themeList) {
            // A null theme list becomes an empty list, so getCount returns 0 instead of throwing.
            this.themeList = themeList == null ? new ArrayList<PlanBean.ThemelistBean>() : themeList;
        }

        @Override
        public View getView(ViewGroup viewGroup, final int position) {
            ImageView imageView = new ImageView(viewGroup.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The image is only loaded while the fragment still has an activity; otherwise the
            // page stays blank.
            if (getActivity()!=null){
                Glide.with(getActivity()).load(themeList.get(position).getThemeImgUrl())
                        .centerCrop().into(imageView);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // hasPreEntry 1 opens the theme detail, and any other value opens the theme
                    // list. Both paths set needReload false so returning from the theme screen
                    // does not reload the whole page.
                    if (themeList.get(position).getHasPreEntry() == 1) {
                        needReload = false;
                        MeNavigator.openThemeDetail(R.string.go_back, themeList.get(position).getThemeID(), getActivity());
                    } else {
                        needReload = false;
                        MeNavigator.openThemeList(R.string.go_back, themeList.get(position).getThemeID(), getActivity());
                    }
                }
            });
            return imageView;
        }

        @Override
        public int getCount() {
            return themeList.size();
        }
    }

    private void loadWorkPage() {
        // Requests page pageIndex with 20 works per page for the current brand. Nothing happens
        // while no user is logged in.
        if (EApplication.getInstance().getUserInfo() != null) {
            EpaperApi.getInstance().getMyWorks(EApplication.brandId, pageIndex, 20, new RequestCallback(activity, ""
                    + EApplication.getInstance().getUserInfo().getUserId()) {
                @Override
                public void success(Object data) {
                    try {
                        netTipsView.setVisibility(View.GONE);
                        BasePaging basePaging = (BasePaging) data;
                        // Copying into a CopyOnWriteArrayList lets the loop remove isDel 1 works
                        // while iterating, because the iterator walks a snapshot and so no
                        // ConcurrentModificationException is thrown.
                        CopyOnWriteArrayList<MyWork> list = new CopyOnWriteArrayList<>(basePaging.getPageList());
                        if (list != null) {
                            for (MyWork myWork : list) {
                                if (myWork.getIsDel()==1){
                                    list.remove(myWork);
                                }
                            }
                            addWorks(list);
                            // An empty page from a footer load means the data has ended: the user
                            // is told and loading more is switched off.
                            if ((list.size() == 0) && (!isRefresh)) {
                                showToast(R.string.no_anymore_news);
                                refreshView.setEnablePullLoadMoreDataStatus(false);
                            }
                            // Download states are synced for this page only, on a pool thread.
                            syncDownloadStatus(list);
                        }
                        // Both the success path and the exception path end the pull indicator.
                        finishRefresh();
                    }catch (Exception e){
                        e.getStackTrace();
                        finishRefresh();
                    }
                }

                @Override
                public void failed(int errorCode, Object object) {
                    super.failed(errorCode, object);
                    failed(object);
                }

                @Override
                public void failed(Object object) {
                    // Auth failures, and a no-connection error carrying this exact text, both open
                    // the dialog activity. Other errors are shown only while the device is online,
                    // so offline failures stay silent.
                    if(object instanceof AuthFailureError) {
                        ActivityLauncher.startDialogActivity(activity);
                    } else if("com.android.volley.NoConnectionError: java.io.IOException: No authentication challenges found".equals(object.toString())){
                        ActivityLauncher.startDialogActivity(activity);
                    } else if(NetworkUtils.isOnline()){
                        ErrorHandler.showError(activity, object);
                    }
                    finishRefresh();
                }
            });
        }
    }

    /**
     * 同步作业资源的下载状态
     */
    private void syncDownloadStatus(final List<MyWork> works) {
        // Runs on a pool thread. It reads the active download tasks, and for each resource builds
        // a probe with the package and chapter ids, looks it up through DownLoadInfo equality, and
        // copies the task status once both ids match exactly. Redrawing is handed back to the UI
        // thread.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<DownLoadInfo> tasks = DownloadDao.queryActiveTasks();
                // Without active tasks, no status is changed and no redraw is posted.
                if (tasks == null || tasks.isEmpty()) {
                    return;
                }
                // 循环同步
                for (MyWork work : works) {
                    for (WorkContents contents : work.getWorkContents()) {
                        DownLoadInfo info = new DownLoadInfo();
                        info.setIsEqualsWork(true);
                        info.setBookId(contents.getPackageId());
                        info.setChapterId(contents.getcId());
                        int index = tasks.indexOf(info);
                        if (index == -1) {
                            continue;
                        }
                        DownLoadInfo task = tasks.get(index);
                        if (!(contents.getcId().equals(task.getChapterId())&&contents.getPackageId()
                                .equals(task.getBookId()))) {
                            continue;
                        }
                        contents.setDownloadStatus(task.getStatus());
                    }
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }, 10);
    }

    /**
     * Completes the pull indicator after 500 ms. isRefresh is read when the runnable runs, not
     * when it is posted.
     */
    private void finishRefresh() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isRefresh) {
                    refreshView.completeHeaderRefresh();
                } else {
                    refreshView.completeFooterRefresh();
                }
            }
        }, 500);

    }

    /**
     * Sends a getZipPackages request for the work id and ignores both outcomes. Both open paths
     * call it whenever a work is actually opened.
     */
    private void markWorkRead(String workId) {
        RequestCallback requestCallback = new RequestCallback(activity, ""
                + EApplication.getInstance().getUserInfo().getUserId()) {
            @Override
            public void success(Object data) {
            }

            @Override
            public void failed(int errorCode, Object object) {
                super.failed(errorCode, object);
            }

            @Override
            public void failed(Object object) {
            }
        };
        EpaperApi.getInstance().getZipPackages(workId, requestCallback);
    }

    /**
     * 检查资源版本是否有更新
     */
    public void checkWorkUpdate(final MyWork work, final WorkContents contents, final DownLoadInfo downLoadInfo,final int groupPosition, final int childPosition) {
        // Compares the server hash for this module with the completed download's hash. When they
        // differ, the local directory is deleted and the package is downloaded again. When they
        // match, or the reply carries no data, the failure path opens the local copy. A network
        // failure also opens the local copy, but marked as failed so the later toast text differs.
        RequestCallback requestCallback = new RequestCallback(activity, ""
                + EApplication.getInstance().getUserInfo().getUserId()) {
            @Override
            public void success(Object data) {
                try {
                    EpaperQRInfo info = (EpaperQRInfo) data;
                    if (downLoadInfo != null && info != null) {
                        if (!info.getHash().equals(downLoadInfo.getHash())) {
                            String filesPath = "";
                            if (downLoadInfo != null
                                    && downLoadInfo.getType() == 1) {
                                // Type 1 downloads live in a per-module, per-version directory,
                                // and other types in a per-chapter directory, so only the matching
                                // tree is deleted.
                                filesPath = FilePaths.getCatalogueDir(contents.getPackageId(), contents.getcId(),
                                        "" + contents.getModuleId(), contents.getVersionId());
                            } else  {
                                filesPath = FilePaths.getCatalogueDir(contents.getPackageId(), contents.getcId());
                            }
                            // 删除文件
                            FileUtils.delete(filesPath);
                            // 重新下载
                            downloadResource(contents, groupPosition, childPosition);
                        } else {
                            failed("没有更新");
                        }
                    } else {
                        failed(data);
                    }
                }catch (Exception e){
                    e.getStackTrace();
                }

            }

            @Override
            public void failed(int errorCode, Object object) {
                super.failed(errorCode, object);
                // The failure is logged with code 110, and then routed through failed(Object) with
                // a fixed marker string.
                String message = object == null ? "" : "失败信息：" + object.toString();
                NetworkDiagnostics.getInstance().uploadLog(110, message, "检查更新失败");
                failed("检查更新失败");
            }

            @Override
            public void failed(Object object) {
                try {
                    DownLoadInfo info = new DownLoadInfo();
                    // Without a completed task, a fresh info is built from the resource ids. It is
                    // only marked type 1 with module and version when the resource carries a URL.
                    if (downLoadInfo == null) {
                        info.setBookId(contents.getPackageId());
                        info.setChapterId(contents.getcId());
                        if (!TextUtils.isEmpty(contents.resourceUrl)) {
                            info.setType(1);
                            info.setModuleId("" + contents.getModuleId());
                            info.setVersionId(contents.getVersionId());
                        }
                    } else {
                        info = downLoadInfo;
                    }

                    // The marker string set by failed(int, Object) turns on isFailed, which later
                    // selects the redownload toast in openModuleWork.
                    if(object instanceof String && object.toString().equals("检查更新失败"))
                        loadLocalMain(work, contents, info,true);
                    else
                        loadLocalMain(work, contents, info,false);
                }catch (Exception e){
                    e.getStackTrace();
                }

            }
        };
        EpaperApi.getInstance()
                .getModuleQrInfo(contents.getPackageId(),
                        contents.getcId(), contents.getModuleId()
                                + "", contents.getVersionId(),
                        requestCallback);
    }

    /**
     * 作业资源已存在，开始打开作业
     */
    private void jumpToAction(WorkContents contents, DownLoadInfo info, MyWork work) {
        // Used when no chapter-level task exists but module-level files are on disk. Navigators
        // get no Module and index 0, unlike openModuleWork. The branches follow the module id;
        // modules 10 and 127 share one branch, and so do 123 and 126.
        markWorkRead(work.workId);
        int moduleId = contents.getModuleId();
        if (moduleId == 7) {
            if (canNavigate()) {
                info.setVersionId(contents.getVersionId());
                MeNavigator.openMeResource(R.string.go_back, activity, info, null, 0);
            }

            hideLoading();
        } else if (moduleId == 5) {
            // Module 5 only opens when its resource JSON exists; otherwise the offline-answer
            // error is shown.
            String mainJsonFilePath = FilePaths.getResourceJsonPath(
                    info.getBookId(), info.getChapterId(),
                    info.getModuleId(), info.getVersionId());
            File mainJson = new File(mainJsonFilePath);
            if (mainJson.exists()) {
                if (canNavigate()) {
                    EpaperNavigator.openEpaper(R.string.go_back, activity, info, null, 0);
                }
                hideLoading();
            } else {
                showToastError(R.string.offline_answer);
                hideLoading();
            }

        } else if (moduleId == 10 || moduleId == 127) { // 跟读
            //判断是否正在下载中（下载中给用户提示）
            if (ErrorHandler.isDownloading(info)) {
                //下载中提示
                ErrorHandler.showDownloadingTip(activity);
                hideLoading();
            } else {
                Log.e("MyWorkFragment", "jumpToAction: 同步跟读");
                // The resource type comes from the download info here, while openModuleWork reads
                // it from the module's resource list.
                String resourceType = info.getResourceType();
                String requirementContent = contents.getRequirementContent();
                RequirementContent requirement = null;
                if (!TextUtils.isEmpty(requirementContent)) {
                    requirement = new Gson().fromJson(requirementContent, RequirementContent.class);
                }
                // Without requirement JSON, a dialog lets the user choose how to work the
                // resource.
                if (requirement == null) {
                    ResourceChoiceDialog dialog = new ResourceChoiceDialog(activity, work.workId, info, null, 0, resourceType, 23, work.getServiceType(), work.classId);
                    dialog.show();
                    hideLoading();
                } else {
                    // For this resource type, speaking types 1, 2 and 3 map to evaluate types 1,
                    // 11 and 21, and any other value keeps 1. Example: speekingtype 2 opens
                    // listen-speak with 11.
                    if (resourceType.equals("992a5055-e9d0-453f-ab40-666b4d7030bb")) {
                        int evaluateType = 1;
                        switch (requirement.getSpeekingtype()) {
                            case 1:
                                evaluateType = 1;
                                break;
                            case 2:
                                evaluateType = 11;
                                break;
                            case 3:
                                evaluateType = 21;
                                break;
                        }

                        if (canNavigate()) {
                            EpaperNavigator.openListenSpeak(R.string.go_back, activity, work.workId, info, null, requirement, 0, evaluateType, 23, work.getServiceType(), work.classId, contents.contentId, contents);
                        }
                        hideLoading();
                    } else {
                        // Other resource types pass speaking type 1 or 2 through unchanged and
                        // fall back to 1 for any other value.
                        int speakingType = 1;
                        switch (requirement.getSpeekingtype()) {
                            case 1:
                                speakingType = 1;
                                break;
                            case 2:
                                speakingType = 2;
                                break;
                        }
                        if (canNavigate()) {
                            Log.e("MyWorkFragment", "jumpToAction:jumpToWordRead ");
                            EpaperNavigator.openWordRead(
                                    R.string.go_back,
                                    activity, work.workId, info, null, requirement,
                                    0, speakingType, 23, work.classId, contents.getVersionId(),
                                    work.getServiceType(), false, contents);
                        }
                        hideLoading();
                    }
                }
            }
        } else if (moduleId == 15) {
            if (ErrorHandler.isDownloading(info)) {
                ErrorHandler.showDownloadingTip(activity);
                hideLoading();
            } else {
                // Module 15 passes the checked-resource list and mode 2 to the epaper-with-check
                // screen, without a canNavigate guard.
                EpaperNavigator.openEpaperWithCheck(R.string.go_back, getActivity(),
                        work.getWorkId(), info, work.classId, contents.getCheckedResource(), 2, -1
                        , work.getServiceType(),contents, 0);
                hideLoading();
            }
        } else if (moduleId == 30) {
            if (canNavigate()) {
                EpaperNavigator.openEpaper(R.string.go_back, activity, info, null, 0);
            }
            hideLoading();
        } else if (moduleId == 123 || moduleId == 126) {
            if (canNavigate()) {
                VideoExplanationNavigator.openVideoExplanation(R.string.go_back, getActivity(), info, null, 0, contents.getCommentContent(), contents.getResourceName(), work.getServiceType(),null,null,work.classId);
            }
            hideLoading();
        } else if (moduleId == 124) {
            if (canNavigate()) {
                MeNavigator.openReadRecord(activity, null, null, info, 0, 1, work.getWorkId(), contents.contentId,1);
            }
        }
    }


    /**
     * 展示更多菜单窗口
     */
    public void showMoreMenu(final MyWork work, final WorkContents contents, final MyWorkAdapter.WorkChildHolder holder, final int groupPosition, final int childPosition) {
        // Anchors a popup to the row's more button. While the popup is open, the repeat label is
        // hidden and the button shows its disabled image; the dismiss listener restores both.
        View contentView = buildMoreMenuView(contents);
        int[] position = new int[2];
        holder.moreButton.getLocationOnScreen(position);
        int moreButtonHeight = holder.moreButton.getHeight();
        int moreButtonWidth = holder.moreButton.getWidth();
        Log.i("锚点X轴的位置:",position[0]+"");
        Log.i("锚点Y轴的位置:",position[1]+"");
        int screenWidth = DensityUtil.getScreenWidth(activity);
        int screenHeight = DensityUtil.getScreenHeight(activity);
        LinearLayout ll_more_menu = (LinearLayout) contentView.findViewById(R.id.ll_more_menu);
        RelativeLayout rll_arrow_down = (RelativeLayout) contentView.findViewById(R.id.rll_arrow_down);
        RelativeLayout rll_arrow_up = (RelativeLayout) contentView.findViewById(R.id.rll_arrow_up);
        LinearLayout ll_repeat_again = (LinearLayout) contentView.findViewById(R.id.ll_repeat_again);
        LinearLayout ll_look_detail = (LinearLayout) contentView.findViewById(R.id.ll_look_detail);
        LinearLayout ll_ranking = (LinearLayout) contentView.findViewById(R.id.ll_ranking);
        ImageView iv_repeat_again_dot = (ImageView) contentView.findViewById(R.id.iv_repeat_again_dot);
        holder.repeatText.setVisibility(View.GONE);
        holder.moreButton.setBackgroundResource(R.mipmap.btn_more_disable);
        boolean needShowRepeatWord = false;
        // Only module 10 can show the dot; every other module hides it.
        if (contents.getModuleId() == 10) {
            String requirementContent = contents.requirementContent;
            // Without requirement JSON times is 1. The dot on "answer again"
            // shows only when 0 < submitCount < readtimes.
            int times = TextUtils.isEmpty(requirementContent) ? 1 : new Gson().fromJson(requirementContent, RequirementContent.class).getReadtimes();
            if (contents.getSubmitCount() < times && contents.getSubmitCount() >0 && contents.getModuleId() == 10) {
                needShowRepeatWord = true;
                iv_repeat_again_dot.setVisibility(View.VISIBLE);
            } else {
                iv_repeat_again_dot.setVisibility(View.INVISIBLE);
            }
        }else{
            iv_repeat_again_dot.setVisibility(View.INVISIBLE);
        }

        // measure(0, 0) passes an UNSPECIFIED spec, so the measured size is the menu's natural
        // size before it is shown.
        ll_more_menu.measure(0, 0);
        contentView.measure(0,0);
        int contentViewWidth = contentView.getMeasuredWidth();
        int contentViewHeight = contentView.getMeasuredHeight();

        // Offset from the screen centre to the button's centre, shifted 15dp for the arrow.
        // Example: a screen 1080 wide, menu 600, button at x 900 with width 60, and 15dp as 45px
        // give 540-300-180 = 60, then +30 = 90, then +45 = 135.
        int offsetAccordingX = screenWidth/2 - contentViewWidth/2 - (screenWidth - position[0]);
        //中点（+moreButton）
        offsetAccordingX += moreButtonWidth/2;
        // 箭头偏移15dp
        offsetAccordingX += DensityUtil.dip2px(activity,15);
        // Vertical offset placing the menu below the button. Example: a screen 1920 high, menu
        // 400, 10dp as 30, button at y 500, status bar 72 and button height 60 give 960-200+30-500
        // = 290, then +36 = 326, then -60 = 266, negated to -266.
        int offsetAccordingY = screenHeight/2 - contentViewHeight/2 + DensityUtil.dip2px(activity,10) - position[1];
        offsetAccordingY += (DensityUtil.getStatusBarHeight(activity)/2);
        offsetAccordingY -= moreButtonHeight;
        offsetAccordingY = -offsetAccordingY;
        CWLog.i("X轴的偏移量",offsetAccordingX+"");
        CWLog.i("Y轴的偏移量",offsetAccordingY+"");

        // Space left below the button after the status bar and 55dp. Example: a button at y 1600
        // on a 1920 screen leaves 320-72-165 = 83 px, which is less than 400, so the menu moves
        // above the button with the down arrow showing.
        int heightRemain = screenHeight - position[1];
        heightRemain-=DensityUtil.getStatusBarHeight(activity);
        heightRemain-=DensityUtil.dip2px(activity,48+7);
        // 下方空间不足时，菜单显示在按钮上方
        if(heightRemain < contentViewHeight){
            offsetAccordingY = screenHeight/2 - contentViewHeight/2 - (screenHeight - position[1] + (DensityUtil.getStatusBarHeight(activity)/2));
            rll_arrow_down.setVisibility(View.VISIBLE);
            rll_arrow_up.setVisibility(View.GONE);
        }
        final MoreMenuPopup popup = new MoreMenuPopup(activity, contentView,offsetAccordingX,offsetAccordingY);
        // Tapping the up arrow dismisses an open menu.
        rll_arrow_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(popup.isShowing() && view.getId()==R.id.rll_arrow_up){
                    popup.dismiss();
                }
            }
        });
        // Copied to a final local so the dismiss listener can read it.
        final boolean finalNeedShowRepeatWord = needShowRepeatWord;
        popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                holder.moreButton.setBackgroundResource(R.mipmap.btn_more_menu);
                if (finalNeedShowRepeatWord) {
                    holder.repeatText.setVisibility(View.VISIBLE);
                }else{
                    holder.repeatText.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Each menu action runs first and the popup is then dismissed. Answering again shows the
        // loading state and repeats the full permission and open chain for this child.
        View.OnClickListener menuClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.ll_ranking) { // 排行榜
                    MeNavigator.openRanking(R.string.go_back,activity, contents.contentId + "", contents.getResourceName());
                } else if (v.getId() == R.id.ll_look_detail) {// 查看详情
                    openResourceDetail(contents);
                } else if (v.getId() == R.id.ll_repeat_again) {// 重新作答
                    showLoading();
                    checkPermissionAndOpen(work,contents, groupPosition, childPosition);
                }
                if (popup.isShowing()) {
                    popup.dismiss();
                }
            }
        };

        ll_look_detail.setOnClickListener(menuClickListener);
        ll_repeat_again.setOnClickListener(menuClickListener);
        ll_ranking.setOnClickListener(menuClickListener);

        popup.show();
    }


    /**
     * 作业权限检查
     */
    public void checkPermissionAndOpen(final MyWork work,final WorkContents contents, final int groupPosition, final int childPosition) {
        //检查权限
        if(contents.getModuleId()==123 || contents.getModuleId()==126){
            // Modules 123 and 126 skip the remote check. workTag 2 opens the work detail page
            // instead. Every other resource needs a validity reply with isValid 1 before
            // routeWorkOpen; any other reply opens the permission message with the server's text.
            routeWorkOpen(contents, groupPosition, childPosition, work);
        }else if (contents.workTag == 2) {
            MeNavigator.openWorkDetail(activity, 1, work.getWorkId(), work.getServiceType(), contents, 1);
            hideLoading();
        } else {
            RequestCallback callback = new RequestCallback(getActivity()) {

                @Override
                public void success(Object data) {
                    if (data == null) {
                        showToast("检查权限失败!");
                        hideLoading();
                    } else {
                        CheckValidBean bean = (CheckValidBean) data;
                        if (bean != null && bean.isValid == 1) {
                            //跳作业,找本地资源
                            routeWorkOpen(contents, groupPosition, childPosition, work);
                        } else {
                            MeNavigator.openPermissionMessage(activity, R.string.go_back, work.getServiceType()
                                    , -1, 22, bean.msg);
                            hideLoading();
                        }
                    }
                }

                @Override
                public void failed(int errorCode, Object object) {
                    super.failed(errorCode, object);
                    // Error 5201 shows the server's own text. Other codes show a generic
                    // connection message. Both failure overloads log with code 110 and clear the
                    // loading state.
                    if (errorCode == 5201) {
                        showToast(object.toString());
                    } else {
                        showToastFailed(R.string.connect_disable2);
                    }
                    String message = object == null ? "" : "失败信息：" + object.toString();
                    NetworkDiagnostics.getInstance().uploadLog(110, message, "检查权限失败", true);
                    hideLoading();
                }

                @Override
                public void failed(Object object) {
                    showToastFailed(R.string.connect_disable2);
                    String message = object == null ? "" : "失败信息：" + object.toString();
                    NetworkDiagnostics.getInstance().uploadLog(110, message, "检查权限失败", true);
                    hideLoading();
                }
            };
            EpaperValidityApi.checkValidity("" + EApplication.brandId, work.getServiceType() + "",
                    contents.getPackageId(), null, null, callback);
        }
    }

    /**
     * 根据本地资源情况打开作业或下载资源
     *
     * @param contents      资源
     * @param groupPosition 一层索引
     * @param childPosition 二层索引
     * @param work          作业类
     */
    private void routeWorkOpen(final WorkContents contents, final int groupPosition, final int childPosition, MyWork work) {
        // Looks up a completed module-level task and a completed chapter-level task. With neither,
        // the package is downloaded. A chapter task takes priority over a module task.
        DownLoadInfo resourceDownInfo = DownloadTaskManager.getInstance().getCompletedTaskByModule(contents.getPackageId(), contents.getcId(), contents.getModuleId() + "", contents.getVersionId());
        DownLoadInfo chapterDownInfo = DownloadTaskManager.getInstance().getCompletedTask(contents.getPackageId(), contents.getcId());
        String rootJson = FilePaths.getMainJsonPath(contents.getPackageId(), contents.getcId());
        String catalogueJson = FilePaths.getCatalogueJsonPath(contents.getPackageId(), contents.getcId());
        String contentRes = FilePaths.getResourceDir(contents.getPackageId(), contents.getcId());

        //无完成任务，进行资源下载
        if (resourceDownInfo == null && chapterDownInfo == null) {
            downloadResource(contents, groupPosition, childPosition);
        } else {// 有完成任务，完成任务包含此资源
            if (chapterDownInfo != null) {  //有章节的任务
                // The outer test and the nested test read the same three paths. With all three
                // present, the chain ends in checkWorkUpdate; if any one is missing, the package
                // is downloaded again.
                if (new File(rootJson).exists()
                    && new File(catalogueJson).exists()
                    && new File(contentRes).exists()) {//主json存在的情况，才可以做如下操作
                    //Main，catalogue是否存在
                    if (        !new File(rootJson).exists() //主JSON文件
                            || !new File(catalogueJson).exists()
                            || !new File(contentRes).exists()
                            ) {
                        //重新下载
                        downloadResource(contents, groupPosition, childPosition);
                    } else {
                        //有zip包，需要检查更新，check version
                        checkWorkUpdate(work ,contents, chapterDownInfo, groupPosition, childPosition);
                    }
                } else {
                    //重新下载
                    downloadResource(contents, groupPosition, childPosition);
                }
            } else {
                // 没有章节包下载任务，检查模块相应的文件是否存在
                File catalogue = new File(FilePaths.getCatalogueDir(
                        contents.getPackageId(), contents.getcId(),
                        contents.getModuleId() + "",
                        contents.getVersionId()));
                File media = new File(FilePaths.getMediaDir(
                        contents.getPackageId(), contents.getcId(),
                        contents.getModuleId() + "",
                        contents.getVersionId()));
                File scorePaper = new File(FilePaths.getResourceDir(
                        contents.getPackageId(), contents.getcId(),
                        contents.getModuleId() + "",
                        contents.getVersionId()));
                // Module 124 and workTag 2 only need the catalogue and resource directories; every
                // other module also needs the media directory.
                if (contents.getModuleId() == 124 || contents.workTag==2) {
                    if (catalogue.exists() && scorePaper.exists()) {
                        jumpToAction(contents, resourceDownInfo, work);
                    } else {
                        downloadResource(contents, groupPosition, childPosition);
                    }
                } else {
                    if (catalogue.exists() && media.exists() && scorePaper.exists()) {
                        jumpToAction(contents, resourceDownInfo, work);
                    } else {
                        downloadResource(contents, groupPosition, childPosition);
                    }

                }
            }
        }
    }


    /**
     * 下载作业资源
     */
    private void downloadResource(final WorkContents contents, int groupPosition, int childPosition) {
        // Posts the offline message, which msgHandler takes no action on, and then continues with
        // the lookup below.
        if (!NetworkUtils.isOnline()) {
            msgHandler.sendEmptyMessage(msgNetOffline);
        }
        // Existing tasks are found by the chapter's save path alone, so any module of the same
        // chapter maps to one task.
        DownLoadInfo searchDownLoadInfo = new DownLoadInfo();
        searchDownLoadInfo.setSavePath(DownloadTaskManager.getInstance()
                .getSavePath(contents.getPackageId(), contents.getcId()));
        DownLoadInfo downLoadInfo = DownloadTaskManager.getInstance()
                .findTask(searchDownLoadInfo);
        // An unfinished task is paused and resumed to restart its transfer, and the user is asked
        // to wait. Status 4 gets a further resume.
        if (downLoadInfo != null
                && downLoadInfo.getStatus() != 5) {
            DownloadTaskManager.getInstance().pauseTask(downLoadInfo);
            DownloadTaskManager.getInstance().resumeTask(downLoadInfo);
            showToast("正在下载作业资源,请下载完成再打开作业！");
            hideLoading();
            switch (downLoadInfo.getStatus()) {
                case 4:
                    DownloadTaskManager.getInstance().resumeTask(downLoadInfo);
                    break;
                case 5:
                    DownloadTaskManager.getInstance().startTask(downLoadInfo);
                    break;
            }
        } else {
            // With no task, or one at status 5, the download address is fetched and a new task is
            // built.
            fetchDownloadInfo(contents, contents.getcId(), groupPosition, childPosition);
        }
    }

    private void fetchDownloadInfo(final WorkContents contents, final String chapterId, final int groupPosition, final int childPosition) {
        // Builds a new task from the server's package and chapter info and the resource's module
        // and version. The subject id is read from works at callback time, using the group
        // position captured at tap time.
        RequestCallback requestCallback = new RequestCallback(activity) {
            @Override
            public void success(Object data) {
                hideLoading();
                EpaperQRInfo qrInfo = (EpaperQRInfo) data;
                String url = qrInfo.getDownLoadUrl();
                NetworkDiagnostics.getInstance().uploadLog(110, url, "获取到的下载地址", true);
                DownLoadInfo info = new DownLoadInfo();
                info.setSubjectId(works.get(groupPosition).subjectId);
                info.setType(qrInfo.getcType());
                info.setResourceName(contents.getResourceName());
                info.setResourceType(contents.getResourceType());
                info.setBookId(qrInfo.getPackageId());
                info.setBookName(qrInfo.getPackageName());
                info.setIconUrl(qrInfo.getPackageCover());
                info.setChapterId(qrInfo.getcId());
                info.setChapterName(qrInfo.getcName());
                info.setResourceName(contents.getResourceName());
                info.setResourceType(contents.getResourceType());
                info.setModuleId(contents.getModuleId() + "");
                info.setVersionId(contents.getVersionId());

                info.setUrl(url);
                info.setSavePath(FileImageUtils.getLocalResourcePath(url));
                info.setStatus(1);
                info.setHash(qrInfo.getHash());
                String size = qrInfo.getFileSize();
                info.groupPosition=groupPosition;
                info.childPosition=childPosition;
                // Keeps the number before the first space. Example: "12.5 MB" becomes "12.5". A
                // size without a space is left unset.
                if (!TextUtils.isEmpty(size) && size.contains(" ")) {
                    info.setSize(size.split(" ")[0]);
                }

                // The space check runs first. On Wi-Fi the task starts immediately; on any other
                // network the user must confirm the download.
                if (ErrorHandler.isNotEnoughSpace(info)) {
                    ErrorHandler.showNotEnoughSpace(activity, info.getSize());
                } else {
                    if (NetworkUtils.isWifiOnline()) {
                        DownloadTaskManager.getInstance().startTask(info);
                    } else {
                        //非WIFI环境，提示用户是否下载
                        ErrorHandler.confirmMobileDownload(getActivity(), info);
                    }
                }
            }

            @Override
            public void failed(int errorCode, Object object) {
                super.failed(errorCode, object);
                hideLoading();
                String msg = object == null ? "" : object.toString();
                String message = "packageId:" + contents.getPackageId() + ",cId:" + chapterId + errorCode + ",errorMsg:" + msg;
                NetworkDiagnostics.getInstance().uploadLog(110, message, "获取章节目录信息以及下载地址失败");
                showToast("获取章节目录信息以及下载地址失败");
            }

            @Override
            public void failed(Object object) {
                hideLoading();
                String msg = object == null ? "" : object.toString();
                String message = "packageId:" + contents.getPackageId() + "mcId:" + chapterId + ",errorMsg:" + msg;
                NetworkDiagnostics.getInstance().uploadLog(110, message, "获取章节目录信息以及下载地址失败");
                showToast("获取章节目录信息以及下载地址失败");
                super.failed(object);
            }
        };
        EpaperApi.getInstance().getModuleQrInfo(contents.getPackageId(), chapterId, contents.getModuleId() + "", contents.getVersionId() + "",
                requestCallback);
    }

    /**
     * Reads the chapter's Main JSON from disk. On success, its catalogue file name and JSON
     * version go to loadLocalModules. The isFailed flag from checkWorkUpdate is passed through
     * unchanged.
     */
    private void loadLocalMain(final MyWork work,final WorkContents contents, final DownLoadInfo downLoadInfo, final boolean isFailed) {
        // 加载本地Main主Json文件
        String jsonPath = FilePaths.getMainJsonPath(contents.getPackageId(), contents.getcId());
        EpaperApi.getInstance().loadLocalObject(jsonPath, Main.class, new RequestCallback(activity,""+EApplication.getInstance().getUserInfo().getUserId()) {
            @Override
            public void failed(Object object) {
                String message = "获取本地Main数据失败";
                String title = "本地读取资源";
                NetworkDiagnostics.getInstance().uploadLog(110, message, title);
                showToast("获取本地Main数据失败");
                hideLoading();
            }

            @Override
            public void failed(int errorCode, Object object) {
                hideLoading();
                String message = "获取本地Main数据失败";
                String title = "本地读取资源";
                NetworkDiagnostics.getInstance().uploadLog(110, message, title);
                showToast("获取本地Main数据失败");
                // The base failure handling is skipped when the download info has status 22.
                if (downLoadInfo.getStatus() != 22) {
                    super.failed(errorCode, object);
                }
            }

            @Override
            public void success(Object data) {
                Main main = (Main) data;
                loadLocalModules(work, contents, downLoadInfo,
                        main.getCatalogueFile(), main.getJsonVersion(),isFailed);
            }
        });
    }

    private void loadLocalModules(final MyWork work, final WorkContents contents,
                                  final DownLoadInfo info, String catalogueFile,
                                  final String jsonVersion, final boolean isFailed) {
        // 加载本地Catalogue文件
        String path = FilePaths.getModulesDir() + File.separator
                + catalogueFile;
        // A TypeToken keeps the generic List<Module> type, which a plain class literal would lose
        // to erasure.
        Type type = new TypeToken<List<Module>>() {
        }.getType();
        EpaperApi.getInstance().loadLocalObject(path, type, new RequestCallback(activity,""+EApplication.getInstance().getUserInfo().getUserId()) {
            @Override
            public void failed(Object object) {
                String msg = "获取本地Modules失败";
                String title = "本地读取资源";
                NetworkDiagnostics.getInstance().uploadLog(110, msg, title);
                showToast("获取本地Modules失败");
                hideLoading();
                CWLog.e("MyWorkFragment", object.toString());
            }

            @Override
            public void failed(int errorCode, Object object) {
                hideLoading();
                String msg = "获取本地Modules失败";
                String title = "本地读取资源";
                NetworkDiagnostics.getInstance().uploadLog(110, msg, title, true);
                showToast("获取本地Modules失败");
                super.failed(errorCode, object);
            }

            @Override
            public void success(Object data) {
                try {
                    List<Module> modules = (List<Module>) data;
                    // Any exception while matching or opening is routed to failed(Object), which
                    // logs, shows a toast and clears the loading state.
                    Module module = findModule(modules, contents);
                    int index = findModuleIndex(module, contents);
                    openModuleWork(work, contents, info, module, index,
                            jsonVersion, isFailed);
                }catch (Exception e){
                    e.getStackTrace();
                    failed(e);
                }
            }
        });
    }

    /**
     * Only modules whose id equals the resource's module id are considered, and the last
     * qualifying match wins. For id 10, a content with the exact non-"0" version wins; otherwise a
     * content with version "0" and the same parent version is the fallback. Other ids, including
     * 127, need both version and parent version to be equal.
     */
    private Module findModule(List<Module> modules, WorkContents contents) {
        Module localmodule = null;
        Module parentLocalModule = null;
        try {
            for (Module module : modules) {
                if (module.getModuleInfo().getModuleId() != contents.getModuleId()) {
                    continue;
                }
                if (module != null) {
                    List<ModuleContent> mcs = module.getResourceList();
                    for (int i = 0; i < mcs.size(); i++) {
                        ModuleContent moduleContent = mcs.get(i);
                        if (module.getModuleInfo().getModuleId() == 10) {
                            if (moduleContent.getVersionId().equals(contents.getVersionId())
                                    && !moduleContent.getVersionId().equals("0")) {
                                localmodule = module;
                            } else if (moduleContent.getParentVersionId().equals(contents.getParentVersionId()) &&
                                    moduleContent.getVersionId().equals("0")) {
                                parentLocalModule = module;
                            }
                        } else if (moduleContent.getVersionId().equals(contents.getVersionId()) &&
                                moduleContent.getParentVersionId().equals(contents.getParentVersionId())) {
                            localmodule = module;
                        }
                    }
                }
            }
            // The parent-version fallback is used only when no exact match was found.
            if (localmodule == null) {
                localmodule = parentLocalModule;
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        return localmodule;
    }

    /**
     * 查找作业资源在模块资源列表中的位置，找不到返回-1
     */
    private int findModuleIndex(Module module, WorkContents contents) {

        // Applies the same matching rules inside the chosen module and returns the position.
        // Example: entries [version "0" with parent P, version X] give index 1 for version X, and
        // index 0 for an unknown version under parent P. Without a match, the result is -1.
        int parentIndex = -1;
        int index = -1;
        try {
            if (module != null) {
                List<ModuleContent> mcs = module.getResourceList();
                for (int i = 0; i < mcs.size(); i++) {
                    ModuleContent moduleContent = mcs.get(i);
                    if (module.getModuleInfo().getModuleId() == 10) {
                        if (moduleContent.getVersionId().equals(contents.getVersionId())
                                && !moduleContent.getVersionId().equals("0")) {
                            index = i;
                        } else if (moduleContent.getParentVersionId().equals(contents.getParentVersionId()) &&
                                moduleContent.getVersionId().equals("0")) {
                            parentIndex = i;
                        }
                    } else if (moduleContent.getVersionId().equals(contents.getVersionId()) &&
                            moduleContent.getParentVersionId().equals(contents.getParentVersionId())) {
                        index = i;
                    }
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
            return -1;
        }
        if (index == -1) {
            index = parentIndex;
        }
        return index;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void openModuleWork(final MyWork work, final WorkContents contents,
   final DownLoadInfo info, final Module module, final int moduleIndex, final String jsonVersion,
                                boolean isFailed) {
        int moduleId = contents.getModuleId();
        // moduleIndex above -1 implies the module is non-null, because findModuleIndex returns -1
        // for a null module.
        ModuleContent moduleContent = moduleIndex > -1 ? module.getResourceList().get(moduleIndex) : null;
        if (moduleContent != null) info.mJsonResPath =
                FilePaths.getPaperDir(moduleContent.getResourceFile());
        // Work continues when a resource entry was found or the module id is 9 or 5. Otherwise the
        // package is downloaded again, and the toast reports either an update-check failure or a
        // missing resource, depending on isFailed.
        if ((moduleIndex > -1 || moduleId == 9
                || moduleId == 5)) {
            markWorkRead(work.workId);
        } else {
            // Positions are recomputed from the current list, since the list may have changed
            // since the tap.
            downloadResource(contents, works.indexOf(work), work.getWorkContents().indexOf(contents));
            if (isFailed)
                showToast("检查更新失败，正在重新下载！");
            else
                showToast("获取资源失败，正在重新下载！");
            hideLoading();
            return;
        }

        if (moduleId == 7) {
            if (canNavigate()) {
                MeNavigator.openMeResource(R.string.go_back,
                        activity, info, module, moduleIndex);
            }
            hideLoading();
        } else if (moduleId == 5) {
            // Module 5 opens only with a found entry whose paper JSON exists; every other case
            // shows the offline-answer error.
            if (moduleIndex > -1) {
                ModuleContent mContent = module.getResourceList().get(moduleIndex);
                String jsonFilePath = FilePaths.getPaperDir(mContent.getResourceFile());
                File json = new File(jsonFilePath);
                if (json.exists()) {
                    if (canNavigate()) {
                        EpaperNavigator.openEpaper(R.string.go_back,
                                activity, info, module, moduleIndex);
                    }
                    hideLoading();
                    return;
                }
            }
            showToastError(R.string.offline_answer);
            hideLoading();
        } else if (moduleId == 10 || moduleId == 127) { // 跟读
            if (ErrorHandler.isDownloading(info)) {
                //下载中提示
                ErrorHandler.showDownloadingTip(activity);
                hideLoading();
            } else {
                Log.e("MyWorkFragment", "jumpToAction: 同步跟读");
                // Modules 10 and 127 only reach this line with moduleIndex above -1, so the list
                // entry exists.
                String resourceType = module.getResourceList().get(moduleIndex).getResourceType();
                String requirementContent = contents.getRequirementContent();
                RequirementContent requirement = null;
                if (!TextUtils.isEmpty(requirementContent)) {
                    requirement = new Gson().fromJson(requirementContent, RequirementContent.class);
                }
                if (requirement == null) {
                    ResourceChoiceDialog dialog = new ResourceChoiceDialog(activity, work.workId, info, module, moduleIndex, resourceType, 23, work.getServiceType(), work.classId);
                    dialog.show();
                    hideLoading();
                } else {
                    if (resourceType.equals("992a5055-e9d0-453f-ab40-666b4d7030bb")) {
                        int evaluateType = 1;
                        // Same mapping as in jumpToAction: 1, 2 and 3 become 1, 11 and 21, and any
                        // other value stays 1.
                        switch (requirement.getSpeekingtype()) {
                            case 1:
                                evaluateType = 1;
                                break;
                            case 2:
                                evaluateType = 11;
                                break;
                            case 3:
                                evaluateType = 21;
                                break;
                        }

                        if (canNavigate()) {
                            EpaperNavigator.openListenSpeak(R.string.go_back, activity, work.workId, info, module, requirement, moduleIndex, evaluateType, 23, work.getServiceType(), work.classId, contents.contentId, contents);
                        }
                        hideLoading();
                    } else {
                        int speakingType = 1;
                        switch (requirement.getSpeekingtype()) {
                            case 1:
                                speakingType = 1;
                                break;
                            case 2:
                                speakingType = 2;
                                break;
                        }
                        if (canNavigate()) {
                            Log.e("MyWorkFragment", "jumpToAction:jumpToWordRead ");
                            EpaperNavigator.openWordRead(
                                    R.string.go_back,
                                    activity, work.workId, info, module, requirement,
                                    moduleIndex, speakingType, 23, work.classId, contents.getVersionId(),
                                    work.getServiceType(), false, contents);
                        }
                        hideLoading();
                    }
                }
            }
        } else if (moduleId == 15) {
            if (ErrorHandler.isDownloading(info)) {
                //下载中提示
                ErrorHandler.showDownloadingTip(activity);
                hideLoading();
            } else {
                // Module 15 hops to a pool thread and straight back to the UI thread before
                // navigating, so the navigation runs in a later main-thread message.
                ThreadPoolManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (canNavigate()) {
                                    EpaperNavigator.openEpaperDetail(R.string.go_back,
                                            activity, work.workId, info, module, moduleIndex, work.classId, jsonVersion
                                            , contents.getCheckedResource(), 2,
                                            23, work.getServiceType(),contents, 0);
                                }
                                hideLoading();
                            }
                        });
                    }
                }, 10);

            }
        } else if (moduleId == 30) {
            if (canNavigate()) {
                EpaperNavigator.openEpaper(R.string.go_back,
                        activity, info, module, moduleIndex);
            }
            hideLoading();
        } else if (moduleId == 9) {
            // Module 9 passes the gate above but always ends in the offline-answer error.
            showToastError(R.string.offline_answer);
            hideLoading();
        } else if (moduleId == 123 || moduleId == 126) {
            if (canNavigate()) {
                VideoExplanationNavigator.openVideoExplanation(R.string.go_back, getActivity(), info, module, moduleIndex, contents.getCommentContent(), contents.getResourceName(), work.getServiceType(),null,null,work.classId);
            }
            hideLoading();
        } else if (moduleId == 124) {
            if (canNavigate()) {
                MeNavigator.openReadRecord(activity, moduleContent, module, info, moduleIndex, 1, work.getWorkId(), contents.contentId,1);
            }
        } else {
            // Any module id not handled above shows the unsupported-type alert.
            showToastAlert(R.string.no_support_work_type);
            hideLoading();
        }
    }


    /**
     * Draws the cached badge first. fetchUnreadMsgCount then runs whether the cache read succeeds
     * or fails.
     */
    private void loadCachedMsgCount() {
        UserPrefStore.getInstance().loadSerializable("SHARE_KEY_NO_READ_MSG_COUNT", new BaseCallBack() {
            @Override
            public void success(Object data) {
                if (data != null) {
                    List<MessageCount> msgCounts = (List<MessageCount>) data;
                    updateMsgBadge(msgCounts);
                }
                fetchUnreadMsgCount();
            }

            @Override
            public void failed(int code, Object object) {
                fetchUnreadMsgCount();
            }

            @Override
            public void failed(Object object) {
                fetchUnreadMsgCount();
            }
        });
    }

    private void fetchUnreadMsgCount() {
        final UserInfoBase user = app.getUserInfo();
        if (user != null) {
            MsgDao.getInstance().getNetMsgCount(EApplication.brandId
                    , user.getUserId(), new RequestCallback(activity, ""
                            + EApplication.getInstance().getUserInfo().getUserId()) {
                        @Override
                        public void failed(int errorCode, Object object) {
                            super.failed(errorCode, object);
                            // Error 17 is silent; other error codes show a toast. Failures without
                            // a code are ignored.
                            if (errorCode == 17) {
                            } else {
                                showToast("获取未读消息失败");
                            }
                        }

                        @Override
                        public void failed(Object object) {
                        }

                        @Override
                        public void success(Object data) {
                            if (data != null) {
                                List<MessageCount> msgCounts = (List<MessageCount>) data;
                                updateMsgBadge(msgCounts);
                                // Cached for loadCachedMsgCount on the next resume.
                                UserPrefStore.getInstance().saveSerializable(
                                        "SHARE_KEY_NO_READ_MSG_COUNT", (Serializable) msgCounts);
                            }

                        }
                    });
        }
    }

    /**
     * Sums the counts and hands the total to msgHandler through a short-lived thread. Example:
     * counts 2 and 3 show "5", and a total of 0 hides the badge. The handler resets msgCount
     * afterwards, so totals do not carry over between updates.
     */
    private void updateMsgBadge(List<MessageCount> msgCounts) {
        for (MessageCount message : msgCounts) {
            msgCount += message.getMsgCount();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                android.os.Message message = new android.os.Message();
                message.what = 1;
                Bundle bundle = new Bundle();
                bundle.putInt("msgNum", msgCount);
                message.setData(bundle);
                msgHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Created on the thread that constructs the fragment. Messages sent to it from other threads
     * are handled on that thread.
     */
    private Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                int unreadCount = msg.getData().getInt("msgNum");
                if (unreadCount == 0) {
                    msgCountView.setVisibility(View.GONE);
                } else {
                    msgCountView.setVisibility(View.VISIBLE);
                    msgCountView.setText(unreadCount + "");
                }
                msgCount = 0;
            } else if (msg.what == msgNetOffline) {
                // 无网络时不做处理
            } else if (msg.what == msgHideTips) {
                netTipsView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Listens on the host activity for package deletion, the two push message kinds, work status
     * changes and the work-result action.
     */
    private void registerWorkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_PACKAGE_DELETE");
        filter.addAction("BROADCAST_JPUSH_GET_CUSTOM_MSG");
        filter.addAction("BROADCAST_JPUSH_GET_NOTICE_MSG");
        filter.addAction("BROADCAST_HOME_WORK_STATUS_CHANGE_MSG");
        filter.addAction("INTENT_BOACK_REF_WORK");
        getActivity().registerReceiver(workReceiver, filter);
    }

    private void unregisterWorkReceiver() {
        if (workReceiver != null)
            getActivity().unregisterReceiver(workReceiver);
    }

    {
        // Push messages refresh both the badge and the list, and a status change only refreshes
        // the list. The work-result action writes its score or status into the pending child
        // before a full refresh.
        workReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                if (intent != null && "ACTION_PACKAGE_DELETE".equals(intent.getAction())) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("BROADCAST_JPUSH_GET_CUSTOM_MSG".equals(intent.getAction())) {
                    CWLog.d("MyWorkFragment", "[MyWorkFragment] 接收到推送下来的自定义消息:");
                    fetchUnreadMsgCount();
                    refresh(true);
                } else if ("BROADCAST_JPUSH_GET_NOTICE_MSG".equals(intent.getAction())) {
                    CWLog.d("MyWorkFragment", "[MyWorkFragment] 接收到推送下来的通知:");
                    fetchUnreadMsgCount();
                    refresh(true);
                } else if ("BROADCAST_HOME_WORK_STATUS_CHANGE_MSG".equals(intent.getAction())) {
                    refresh(true);
                }else if ("INTENT_BOACK_REF_WORK".equals(intent.getAction())) {
                    // Statuses 16 and 17 only set the work status. Any other status writes the
                    // score and redraws. A stale index throws IndexOutOfBoundsException, which is
                    // ignored; the reset and refresh below then run anyway.
                    if(pendingChildIndex>-1&&pendingGroupIndex>-1) {
                        try {
                            try {
                                    float actualScore = intent.getFloatExtra("INTENT_FLAG_ACTUAL_SCORE", 0);
                                    int status       = intent.getIntExtra("INTENT_FLAG_WORK_STATUS",0);
                                    WorkContents currentWorkContent = works.get(pendingGroupIndex).getWorkContents()
                                            .get(pendingChildIndex);
                                    if(status == 16){
                                        currentWorkContent.setWorkStatus(16);
                                    }else if(status == 17){
                                        currentWorkContent.setWorkStatus(17);
                                    }else{
                                            currentWorkContent.setSubmitCount(currentWorkContent.getSubmitCount());
                                            currentWorkContent.setActualScore(actualScore);
                                        adapter.notifyDataSetChanged();
                                    }
                            }catch (IndexOutOfBoundsException e){

                            }
                        } catch (Exception e) {

                        }

                    }
                        pendingGroupIndex    = -1;
                        pendingChildIndex    = -1;
                        refresh(true);
                }
            }
        };
    }

    /**
     * Scan, join class, bookdesk and messages. The bookdesk button casts the host to MainActivity
     * to switch tabs, and the message screen is started with request code 101.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_scan) { // 扫描
                ScanNavigator.startCapture(activity, CaptureActivity.TYPE_OPEN, 0);
            } else if (id == R.id.btn_join_class) {// 添加班级
                MeNavigator.startJoinClass(R.string.go_back, activity, 2, 0);
            } else if (id == R.id.btn_go_to_bookdesk) {// 去书桌
                ((MainActivity) getActivity()).switchTab(MainActivity.TAB_BOOKDESK);
            } else if (id == R.id.btn_msg) { // 消息
                MsgNavigator.openMessages(activity, R.string.go_back, 101);
            }
        }
    };

    /**
     * Fetches classes only when no class is selected and the device is online; in every other case
     * it just updates the empty state. A failed fetch only logs, leaving the empty state as it
     * was.
     */
    private void loadClassList() {
        Clazz currentClass = app.getCurrentClass();
        if (currentClass == null  && NetworkUtils.isOnline()) {
            MeDao.getInstance().getClassList(EApplication.brandId, new BaseCallBack() {
                @Override
                public void success(Object data) {
                    List<Clazz> classList = (List<Clazz>) data;
                    Clazz currentClass = app.getCurrentClass();
                    Clazz defaultClass = null;
                    if (classList != null && !classList.isEmpty()) {
                        // Keeps the current class if it is still in the new list, otherwise the
                        // first class. Example: [A, B, C] with B current keeps B, and with none
                        // current picks A. An empty list stores a null default.
                        int index = classList.indexOf(currentClass);
                        index = index < 0 ? 0 : index;
                        defaultClass = classList.get(index);
                    }
                    UserPrefStore.getInstance().saveSerializable(
                            "SHARE_KEY_CLASS_DEFAULT", defaultClass);
                    UserPrefStore.getInstance().saveSerializable(
                            "SHARE_KEY_CLASS_LIST", (Serializable) classList);
                    app.setClassList(classList);
                    app.setCurrentClass(defaultClass);
                    updateEmptyState();
                }

                @Override
                public void failed(int code, Object object) {
                    CWLog.d("MyWorkFragment", "拉取班级列表失败:" + code);
                }

                @Override
                public void failed(Object object) {
                    CWLog.d("MyWorkFragment", "拉取班级列表失败:" + object);
                }
            });
        } else {
            updateEmptyState();
        }
    }

    /**
     * A non-empty list hides the prompt. An empty list shows the join-class handle when no class
     * is selected and the device is online, and the bookdesk handle otherwise.
     */
    private void updateEmptyState() {
        Clazz currentClass = app.getCurrentClass();
        if (currentClass == null && NetworkUtils.isOnline()) {
            if (works != null && works.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                joinClassHandle.setVisibility(View.VISIBLE);
                goToBookdeskHandle.setVisibility(View.GONE);
            }
        } else {
            if (works != null && works.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                joinClassHandle.setVisibility(View.GONE);
                goToBookdeskHandle.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Uses the same centre-relative offset math as showMoreMenu, without the arrow and 10dp
     * adjustments, to place a hint with three texts below the anchor. Tapping the hint's head
     * dismisses it.
     */
    public void showHintPopup(View parent, ImageView anchorView ,String text1 , String text2 ,String text3) {
        View contentView = LayoutInflater.from(activity).inflate(
                R.layout.dialog_home_work_hint, null);
        int[] position = new int[2];
        anchorView.getLocationOnScreen(position);
        int anchorHeight = anchorView.getHeight();
        int anchorWidth = anchorView.getWidth();
        int screenWidth = DensityUtil.getScreenWidth(activity);
        int screenHeight = DensityUtil.getScreenHeight(activity);

        contentView.measure(0, 0);
        int contentViewWidth = contentView.getMeasuredWidth();
        int contentViewHeight = contentView.getMeasuredHeight();

        int offsetAccordingX = screenWidth/2 - contentViewWidth/2 - (screenWidth - position[0]);
        //中点（+anchorView）
        offsetAccordingX += anchorWidth/2;
        int offsetAccordingY = screenHeight/2 - contentViewHeight/2 - position[1];
        offsetAccordingY += (DensityUtil.getStatusBarHeight(activity)/2);
        offsetAccordingY -= anchorHeight;
        offsetAccordingY = -offsetAccordingY;
        CWLog.i("X轴的偏移量",offsetAccordingX+"");
        CWLog.i("Y轴的偏移量",offsetAccordingY+"");

        final HintPopup popup = new HintPopup(activity, contentView, text1 , text2 ,text3,offsetAccordingX,offsetAccordingY);
        popup.show();
        contentView.findViewById(R.id.rll_group_head).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }
        });
    }

    /**
     * For modules 10, 124 and 15: before any submission, both details and answer-again are hidden;
     * after one, modules 15 and 124 hide answer-again while module 10 keeps both. Other modules
     * show every entry. Small screens get 14sp text.
     */
    private View buildMoreMenuView(WorkContents contents) {
        View contentView =
                LayoutInflater.from(activity).inflate(R.layout.dialog_more_menu, null);

        // 重新作答
        LinearLayout repeatLayout = (LinearLayout) contentView
                .findViewById(R.id.ll_repeat_again);
        // 查看详情
        LinearLayout detailLayout = (LinearLayout) contentView
                .findViewById(R.id.ll_look_detail);

        if(DeviceUtil.isSmallScreen(activity)){
            ((TextView)contentView
                    .findViewById(R.id.tv_repeat_again2)).setTextSize(14);
        }
        if (contents.getModuleId() == 10 || contents.getModuleId() == 124 || contents.getModuleId() == 15 ) {
            if (contents.getSubmitCount() >= 1) { //已作答
                if (contents.getModuleId() == 15 || contents.getModuleId() == 124) {
                    repeatLayout.setVisibility(View.GONE);
                }
            } else { // 未作答
                detailLayout.setVisibility(View.GONE);
                repeatLayout.setVisibility(View.GONE);
            }
        }

        return contentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every returning activity clears the loading state. A list refresh follows only for
        // RESULT_OK with request code 20.
        hideLoading();
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 20:
                        refresh(true);
                        break;
                }
                break;
        }
    }
}
