/*
 * Builds the app's personal page. The page has a square header with a background picture and an
 * avatar, the user's name, school, class and service status, and a fixed menu that opens other
 * screens, a study-settings dialog or the phone dialer. Data is read first from EApplication and
 * local stores, and MeDao requests fill any gaps; their callbacks write results to both the
 * application object and UserPrefStore before updating the views. Changing the background is a
 * chain of activity results: pick or capture, zoom via Utils.ImageZoom, upload through
 * UploadManager, then updateUserBg. onAttach must run before onCreateView, and the upload listener
 * registered in initData is removed in onDestroy.
 */
package com.caldario.epaper.modules.me.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.me.adapter.EntranceAdapter;
import com.caldario.epaper.modules.me.util.MeNavigator;
import com.caldario.epaper.modules.me.bean.Clazz;
import com.caldario.epaper.modules.me.bean.MenuOptionBean;
import com.caldario.epaper.modules.me.bean.SchoolDetail;
import com.caldario.epaper.modules.me.bean.ServiceDetail;
import com.caldario.epaper.modules.me.bean.UserBg;
import com.caldario.epaper.modules.me.dao.MeDao;
import com.caldario.epaper.ui.BaseFragment;
import com.caldario.epaper.ui.MainActivity;
import com.caldario.epaper.util.DensityUtil;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.RequestCallback;
import com.caldario.epaper.util.UploadManager;
import com.caldario.epaper.util.UserPrefStore;
import com.caldario.epaper.util.upload.UploadListener;
import com.caldario.epaper.widget.DampScrollView;
import com.caldario.epaper.widget.MenuPopup;
import com.caldario.epaper.widget.NoScrollListView;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.DeviceUtils;
import com.caldario.libs.utils.FileUtils;
import com.caldario.libs.utils.volley.BaseRequest;
import com.caldario.mobilelib.listener.OnRepeatClickListener;
import com.caldario.mobilelib.bean.UserInfoBase;
import com.caldario.mobilelib.utils.Utils;
import com.caldario.mobilelib.widget.TitleBar;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MeFragment extends BaseFragment {

    /**
     * Tag for Log output; the CWLog calls in the callbacks use it too.
     */
    private final String logTag = "MeFragment";

    /**
     * Host activity saved in onAttach; initData, the navigation calls and the dialog all use it,
     * so it must be set before onCreateView runs.
     */
    private Activity activity;

    /** 根布局*/
    private View rootView;

    /** 菜单列表适配器 */
    private EntranceAdapter adapter;

    /** 个人信息 */
    private UserInfoBase userInfo;

    /** 学校信息 */
    private SchoolDetail school;

    /** EApplication */
    private EApplication app;

    /** 学校列表*/
    private List<SchoolDetail> schoolList;

    /** 头像*/
    private SimpleDraweeView avatarView;

    /** 背景图片*/
    private SimpleDraweeView backgroundView;

    /**
     * Toggle icons of the study-settings dialog, rebound each time showStudySettingDialog opens
     * it; their selected state mirrors per-user shared booleans.
     */
    private ImageView assessIcon, listenSpeakIcon;
    private Button closeButton;

    /** 标题栏*/
    private TitleBar titleBar;

    /** 名字account */
    private TextView accountNameView;

    /** 服务状态 */
    private TextView serviceStatusView;

    /** 学校班级*/
    private TextView schoolClassView;

    /** 顶部布局*/
    private RelativeLayout topHandleLayout;

    /** 下拉回弹scrollview*/
    public DampScrollView scrollView;

    /** 菜单列表*/
    private NoScrollListView listView;

    /** scrollView中background view*/
    private View contentView;

    /** title bar handle */
    private View titleBarHandle;

    /** screenWidth*/
    private int screenWidth;

    /** screenHeight*/
    private int screenHeight;

    /**
     * Popup for the background picture with two options, built in initMenuPopup; the option order
     * is what menuItemClickListener's positions refer to.
     */
    private MenuPopup menuPopup;

    public static MeFragment newInstance() {
        return new MeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root element's layout_ attributes are not applied at
        // this point.
        rootView = inflater.inflate(R.layout.fragment_me, null);

        // Views must be bound before initData, which reads, resizes and registers listeners on
        // them.
        initViews(rootView);
        initData();

        return rootView;
    }

    private void initViews(View rootView) {
        accountNameView = (TextView)rootView.findViewById(R.id.user_name_account);
        serviceStatusView = (TextView)rootView.findViewById(R.id.tx_service_status);
        schoolClassView = (TextView)rootView.findViewById(R.id.tx_school_class);
        scrollView = (DampScrollView)rootView.findViewById(R.id.dampScrollView);
        listView = (NoScrollListView)rootView.findViewById(R.id.noscroll_listview);
        contentView = rootView.findViewById(R.id.content_view);
        titleBar = (TitleBar)rootView.findViewById(R.id.me_title_bar);

        scrollView.setbackGroundView(contentView);
        avatarView = (SimpleDraweeView) rootView.findViewById(R.id.img_user_avatar);
        // Raised to the top of its parent's drawing order so it draws over the header background;
        // titleBarHandle below is raised the same way.
        avatarView.bringToFront();
        backgroundView = (SimpleDraweeView) rootView.findViewById(R.id
                .img_personal_page_top);
        titleBarHandle = rootView.findViewById(R.id.me_title_bar_handle);
        titleBarHandle.bringToFront();
        titleBar.setTitle("我");
        titleBar.hideBackBar();
        listView.setFocusable(false);
        // The adapter gets the seven labels from getMenuItems; itemClickListener maps click
        // positions to actions in that same order.
        adapter = new EntranceAdapter(getActivity(), getMenuItems());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        // The settings button shares clickListener with the avatar, the header background and the
        // dialog controls; the handler dispatches by view id.
        rootView.findViewById(R.id.btn_go_to_setting).setOnClickListener(clickListener);

        topHandleLayout = (RelativeLayout) rootView.findViewById(R.id.handle_top);
    }

    /**
     * 菜单项名称
     */
    public List<String> getMenuItems() {
        // Order matters: itemClickListener handles positions 0 to 6 in exactly this sequence, so
        // adding or moving an entry here needs the matching change there.
        List<String> items = new ArrayList<>();
        items.add("微商城");
        items.add("我的服务");
        items.add("我的成绩");
        items.add("学习设置");
        items.add("清除缓存");
        items.add("常见问题");
        items.add("客服电话");
        return items;
    }

    /**
     * Needs both the views bound in initViews and the activity saved in onAttach.
     */
    private void initData() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels - DeviceUtils.dip2px(92.0F);

        avatarView.setOnClickListener(clickListener);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)topHandleLayout.getLayoutParams();
        Log.d(logTag, "#####bWidth######" + screenWidth);
        Log.d(logTag, "#####bHeight######" + screenHeight);
        // Header and background are both made square at full screen width; for example, a
        // 1080-pixel-wide screen gives a 1080 by 1080 area for each.
        lp.width = screenWidth;
        lp.height = screenWidth;
        topHandleLayout.setLayoutParams(lp);

        lp = (RelativeLayout.LayoutParams)backgroundView.getLayoutParams();
        Log.d(logTag, "#####bWidth######" + screenWidth);
        Log.d(logTag, "#####bHeight######" + screenHeight);
        lp.width = screenWidth;
        lp.height = screenWidth;
        backgroundView.setLayoutParams(lp);

        backgroundView.setOnClickListener(clickListener);

        // Casts the host activity's application; refreshUserInfo below reads everything from app,
        // so this assignment must come first.
        app = (EApplication)activity.getApplication();
        refreshUserInfo();
        initMenuPopup();

        // Registers for upload callbacks for the fragment's lifetime; onDestroy removes this same
        // listener instance.
        UploadManager.getInstance().addListener(uploadListener);

        scrollView.setOnHeaderRefreshListener(new DampScrollView.HeaderRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d(logTag, "######刷新个人信息#########");
                // Pull-down refresh forces a new service request even when app already holds
                // service details.
                loadServiceDetails(true);
            }
        });
    }

    /**
     * 重新刷新用户信息
     */
    public void refreshUserInfo() {
        // The cached UserBg is keyed with the user-specific suffix from UserPrefStore, so each
        // user keeps a separate entry. A missing entry or a read error starts a silent server
        // request through updateUserBg(null, true), which caches the answer for the next call.
        try {
            Log.d(logTag, "#######befor get userBg########");
            UserBg userBg = (UserBg)CWSys.getSharedSerializable("SHARE_KEY_USER_BG" + UserPrefStore
                    .getInstance().getUserKeySuffix(true));
            Log.d(logTag, "#######after userBg########");
            if(null != userBg) {
                Log.d(logTag, "#######null != userBg########" + userBg.getBackGround());
                Uri profileImgUri = Uri.parse(userBg.getBackGround());
                backgroundView.setImageURI(profileImgUri);
            } else {
                Log.d(logTag, "#######null == userBg########");
                updateUserBg(null, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
            updateUserBg(null, true);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            updateUserBg(null, true);
        }

        // An IllegalStateException or OutOfMemoryError while filling the views is only printed;
        // the rest of this block is skipped and the page keeps what it already shows.
        try {
            userInfo = app.getUserInfoBase();
            if(null != userInfo) {
                String userImg = userInfo.getAvatar();
                if(!TextUtils.isEmpty(userImg)) {
                    Uri profileImgUri = Uri.parse(userImg);
                    avatarView.setImageURI(profileImgUri);
                } else {
                    DensityUtil.showDrawable(avatarView, R.drawable.head);
                }
                // Shown as realName(userId); for example, a user id of 10086 gives the real name
                // followed by "(10086)".
                accountNameView.setText(userInfo.getRealName() + "(" + userInfo.getUserId() + ")");
            }

            // With no school in app, loadSchoolInfo fetches it and then calls loadClassList. With
            // a school but no class, only the class list is fetched. With both, the text is set
            // directly as "school,class".
            school = app.getSchoolDetail();
            if(null == school) {
                loadSchoolInfo();
            } else {
                schoolClassView.setText(school.getSchoolName());
                Clazz clazz = app.getClazz();
                if(null != clazz) {
                    schoolClassView.append("," + clazz.getClassName());
                } else {
                    loadClassList();
                }
            }

            // Not forced, so service details already held in app are shown without a request.
            loadServiceDetails(false);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    private void loadClassList() {
        // The callback updates app, UserPrefStore and the school/class line; both failure paths
        // only log.
        MeDao.getInstance().getClassList(EApplication.BRAND_ID, new com.caldario.mobilelib.listener.BaseCallback() {
            @Override
            public void failed(Object o) {
                CWLog.d(logTag, "拉取班级列表失败:" + o);
            }

            @Override
            public void success(Object o) {
                List<Clazz> classList = (List<Clazz>) o;
                Clazz defaultClass = app.getClazz();
                Clazz clazz = null;
                if(null != classList && !classList.isEmpty()) {
                    // indexOf relies on Clazz equality to find the previously chosen class. When
                    // that class is absent the first one is used; for example, a three-item list
                    // without it gives index −1, then 0.
                    int index = classList.indexOf(defaultClass);
                    if(index < 0) {
                        index = 0;
                    }
                    clazz = classList.get(index);
                }
                // Both values are saved even when null, so a null or empty list also clears the
                // stored default class.
                UserPrefStore.getInstance().saveSerializable("SHARE_KEY_CLASS_DEFAULT", clazz);
                UserPrefStore.getInstance().saveSerializable("SHARE_KEY_CLASS_LIST",
                        (Serializable) classList);
                app.setClassList(classList);
                app.setClazz(clazz);

                // The text is rebuilt from the school name here, so repeated calls do not append
                // the class twice.
                if(null != school) {
                    schoolClassView.setText(school.getSchoolName());
                }

                if(null != clazz) {
                    schoolClassView.append("," + clazz.getClassName());
                }
            }

            @Override
            public void failed(int code, Object o) {
                CWLog.d(logTag, "拉取班级列表失败:" + code);
            }
        });
    }

    /**
     *  拉取服务信息
     */
    public void loadServiceDetails(boolean isForce) {
        // Cached details in app are reused unless absent or isForce is true. A request is made
        // only when user info exists; otherwise nothing changes on screen.
        List<ServiceDetail> data = app.getServiceDetails();
        if(null == data || isForce) {
            UserInfoBase userInfo = app.getUserInfoBase();
            if(null != userInfo) {
                MeDao.getInstance().getServiceDetails(app, EApplication.BRAND_ID, userInfo.getUserId(), 0,
                        new RequestCallback(getActivity(), EApplication.getInstance().getUserInfoBase().getUserId() + "") {
                    // This failure path leaves the current status view unchanged.
                    @Override
                    public void failed(Object o) {
                    }

                    @Override
                    public void failed(int code, Object o) {
                        super.failed(code, o);
                    }

                    @Override
                    public void success(Object o) {
                        // The list is stored in UserPrefStore and app before the status is shown,
                        // so the next non-forced call reads it from app without a request.
                        List<ServiceDetail> data = (List<ServiceDetail>) o;

                        UserPrefStore.getInstance().saveSerializable("SHARE_KEY_SERVICE_DETAIL_LIST",
                                (Serializable) data);
                        app.setServiceDetails(data);

                        showVipStatus(data);
                    }
                });
            }
        } else {
            showVipStatus(data);
        }
    }

    /**
     * The first service with isVip() stops the scan with "VIP". Before that, any service whose
     * isbExpired() is false sets "试用", and a later expired one does not reset it. For example,
     * [expired, unexpired, vip] gives VIP and [unexpired, expired] gives 试用; null, empty or
     * all-expired data hides the view.
     */
    private void showVipStatus(List<ServiceDetail> data) {
        Log.d(logTag, "########刷新vip 信息#########");
        String status = "";
        if(null != data) {
            for(ServiceDetail service : data) {
                if(service.isVip()) {
                    status = "VIP";
                    break;
                }

                if(!service.isbExpired()) {
                    status = "试用";
                }
            }
        }

        if("VIP".equals(status)) {
            serviceStatusView.setVisibility(TextView.VISIBLE);
            serviceStatusView.setText(R.string.me_vip);
        } else if("试用".equals(status)){
            serviceStatusView.setVisibility(TextView.VISIBLE);
            serviceStatusView.setText(R.string.on_trial);
        } else {
            serviceStatusView.setVisibility(TextView.GONE);
        }
    }

    /**
     * 获取学校信息
     */
    private void loadSchoolInfo() {
        // Without user info no request is made and the school line stays as it is; the id given to
        // RequestCallback comes from the same user info.
        if(null == EApplication.getInstance().getUserInfoBase()) {
            Log.d(logTag, "#######null == EApplication.getInstance().getUserInfoBase()##########");
            return;
        }
        MeDao.getInstance().getSchoolInfo(new RequestCallback(activity, EApplication.getInstance().getUserInfoBase().getUserId() + "") {
            @Override
            public void failed(Object o) {
                // Both failure paths fall back to the school list last saved in UserPrefStore.
                loadAllSchools();
            }

            @Override
            public void failed(int code, Object o) {
                super.failed(code, o);
                loadAllSchools();
            }

            @Override
            public void success(Object o) {
                List<SchoolDetail> userSchools = (List<SchoolDetail>)o;
                // The user's first school is taken; an empty list stores null in app and under
                // SHARE_KEY_CHOOSE_SCHOOL. loadClassList runs next and writes the school name to
                // the view.
                if(userSchools.isEmpty()) {
                    school = null;
                } else {
                    school = userSchools.get(0);
                }

                app.setSchoolDetail(school);

                loadClassList();

                UserPrefStore.getInstance().saveSerializable("SHARE_KEY_CHOOSE_SCHOOL", school);
                UserPrefStore.getInstance().saveSerializable("SHARE_KEY_ALL_SCHOOL",
                        (Serializable)userSchools);
            }
        });
    }

    private void loadAllSchools() {
        UserPrefStore.getInstance().loadSerializable("SHARE_KEY_ALL_SCHOOL", new com.caldario.mobilelib.listener.BaseCallback() {
            @Override
            public void failed(Object o) {
            }

            @Override
            public void failed(int code, Object o) {
            }

            @Override
            public void success(Object o) {
                // The whole saved list is kept in schoolList; a non-empty list puts its first
                // school into the field and app, while a null or empty one leaves both unchanged.
                schoolList = (List<SchoolDetail>) o;
                if(schoolList != null && !schoolList.isEmpty()) {
                    school = schoolList.get(0);
                    app.setSchoolDetail(school);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Baidu StatService gets the resume here and the pause in onPause, so the two calls must
        // stay paired.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // Runs before onCreateView in the fragment lifecycle, so initData and the listeners can
        // use the stored activity.
        this.activity = activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in initData, so UploadManager no longer calls back into
        // this fragment.
        UploadManager.getInstance().removeListener(uploadListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results other than RESULT_OK are ignored for every request code, so a cancelled pick,
        // capture or zoom leaves tempFile and the background as they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Album pick: the chosen image goes to Utils.ImageZoom with a new file in
                // FilePaths.getImageDir() as target, 600 and 600 as size values, and 20 as the
                // follow-up code handled below.
                case 18: // 从相册中选择
                    if (intent != null) {
                        imageUri = intent.getData();
                        if (imageUri != null) {
                            tempFile = new File(FilePaths.getImageDir(), DensityUtil.generateFileName());
                            Uri uri = Uri.fromFile(tempFile);
                            Utils.ImageZoom(this, imageUri, uri, 20, true, 600,
                                    600);
                        }
                    }
                    break;
                case 17: // 拍照之后
                    {
                        // Camera result: the photo is read from captureFile, the file handed to
                        // the camera in menuItemClickListener, so no intent data is needed; the
                        // follow-up code here is 19.
                        imageUri = Uri.fromFile(captureFile);
                        String fileName = DensityUtil.generateFileName();
                        Log.d(logTag, "#######fileName########" + fileName);
                        tempFile = new File(FilePaths.getImageDir(), fileName);
                        Uri uri = Uri.fromFile(tempFile);
                        Utils.ImageZoom(this, imageUri, uri, 19, true, 600,
                                600);
                        break;
                    }
                case 19:
                case 20: // 照相截图之后
                    // Both follow-up codes upload the file made in the previous step; tempFile is
                    // kept in a field between the two results, and uploadListener matches the
                    // upload by its path.
                    if (tempFile != null) {
                        uploadImage(tempFile.getPath());
                    }
                    break;
                case 21:
                    if (intent != null) {
                        // INTENT_FLAG_TYPE values 0 to 3 reload the header data; other values, and
                        // a missing extra with its default of −1, do nothing.
                        int openType = intent.getIntExtra("INTENT_FLAG_TYPE", -1);
                        switch (openType) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                refreshUserInfo();
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void initMenuPopup() {
        menuPopup = new MenuPopup(getActivity());
        // Option order sets the positions: 0 is the album and 1 is the camera.
        menuPopup.addOption(new MenuOptionBean(R.drawable.icon_photo, "从相册中选择"));
        menuPopup.addOption(new MenuOptionBean(R.drawable.icon_caram, "拍照"));
        menuPopup.setOnItemClickListener(menuItemClickListener);
    }

    /**
     * Shared by the header views, the settings button and the study-settings dialog;
     * avertRepeatOnClick receives each click, and the view id decides the action.
     */
    private OnRepeatClickListener clickListener = new OnRepeatClickListener() {
        @Override
        public void avertRepeatOnClick(View v) {
            int vId = v.getId();
            if(vId == R.id.img_user_avatar) {
                // Passes request code 21, which onActivityResult answers by refreshing the header
                // for types 0 to 3.
                MeNavigator.jumpToUserInfo(MeFragment.this, R.string.go_back,
                        21);
            } else if(vId == R.id.btn_go_to_setting) {
                MeNavigator.jumpToSetting(activity, R.string.go_back, 21,
                        102);
            } else if(vId == R.id.img_personal_page_top) {
                menuPopup.show();
            } else if(vId == R.id.iv_setting_assess) {
                // Flips the icon state and stores it at once under a per-user key, so the dialog
                // reads the new value the next time it opens.
                v.setSelected(!v.isSelected());
                CWSys.setSharedBoolean("SHARE_KEY_IS_ASSESS" +
                                ((MainActivity)activity).getUserInfoBase().getUserId(),
                        v.isSelected());
            } else if(vId == R.id.iv_setting_listen_speak) {
                v.setSelected(!v.isSelected());
                CWSys.setSharedBoolean("SHARE_KEY_IS_PLAY_STEM_AUDIO" +
                                ((MainActivity)activity).getUserInfoBase().getUserId(),
                        v.isSelected());
            } else if(vId == R.id.btn_close_setting) {
                // Dismisses the dialog most recently created by showStudySettingDialog.
                if(null != dialog) {
                    dialog.dismiss();
                }
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions follow getMenuItems: mall, services, scores, study settings, cache, FAQ,
            // then service phone.
            switch (position) {
                case 0:
                    MeNavigator.jumpToMall(R.string.go_back, activity,
                            2);
                    break;
                case 1:
                    MeNavigator.jumpToMyService(R.string.go_back, activity,
                            22);
                    break;
                case 2:
                    Log.d(logTag, "########BaseRequest.isLogOpen()###########" + BaseRequest.isLogOpen());
                    MeNavigator.jumpToMyScore(R.string.go_back, activity);
                    break;
                case 3:
                    showStudySettingDialog();
                    break;
                case 4:
                    MeNavigator.jumpToClearCache(activity, R.string.go_back, 1011);
                    break;
                case 5:
                    MeNavigator.jumpToWebPage(R.string.go_back, activity,
                            getString(R.string.faq_url),
                            getString(R.string.faq));
                    break;
                case 6:
                    try {
                        // ACTION_DIAL only opens a dialer with the number filled in; if no app
                        // handles it, the ActivityNotFoundException is logged and nothing else
                        // happens.
                        Intent it = new Intent(Intent.ACTION_DIAL);
                        it.setData(Uri.parse("tel:" + getString(R.string.service_phone)));
                        it.putExtra("INTENT_FLAG_SOURCE", true);
                        startActivity(it);
                    } catch (ActivityNotFoundException e) {
                        CWLog.e(logTag, "手机上没有安装拨号软件");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Created once with the fragment, so every camera capture from this instance writes to the
     * same file.
     */
    private File captureFile = new File(FilePaths.getImageDir(), DensityUtil.generateFileName());
    /**
     * Source image of the latest album pick or camera capture, handed to the zoom step.
     */
    private Uri imageUri;
    /**
     * Target file of the zoom step, and the upload path that uploadListener compares callback keys
     * against.
     */
    private File tempFile;
    private AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

            switch (pos) {
                case 0:
                    Utils.PickFromDick(MeFragment.this, 18);
                    break;
                case 1:
                    Utils.CaptureWithCamera(MeFragment.this, captureFile, 17);
                    break;
                default:
                    break;
            }
            // The popup closes after any choice, including positions with no action.
            if (menuPopup != null && menuPopup.isShowing()) {
                menuPopup.dismiss();
            }
        }
    };

    private UploadListener uploadListener = new UploadListener() {
        @Override
        public void onProgress(Object key, long current, long total) {
        }

        @Override
        public void onSuccess(Object key, String outUrl) {
            // Only the upload started for tempFile is handled. The local file is deleted before
            // the new URL goes to updateUserBg, which shows the success toast and hides the
            // loading dialog.
            if(null != tempFile && tempFile.getPath().equals(key)) {
                FileUtils.delete(String.valueOf(key));
                updateUserBg(outUrl, false);
            }
        }

        @Override
        public void onFailure(Object key, int responseCode) {
            // The loading dialog is hidden on any failure; the error toast is posted through
            // runOnUiThread only when the failed key is this fragment's file.
            hideLoadingDialog();
            if(null != tempFile && tempFile.getPath().equals(key)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToastError(R.string.upload_img_fail);
                    }
                });
            }
        }
    };

	/**
	 * 上传云端
	 * @param filePath
     */
    private void uploadImage(String filePath) {
        // The same path is passed twice and is what uploadListener compares with tempFile's path;
        // a missing file shows an alert and no loading dialog.
        File file = new File(filePath);
        if(file.exists()) {
            showLoadingDialog();
            UploadManager.getInstance().upload(filePath, filePath);
        } else {
            showToastAlert("文件不存在");
        }
    }

    /**
     * 修改云端的个人背景图
     * @param imgUrl
     * @param isSilence
     */
    private void updateUserBg(final String imgUrl, final boolean isSilence) {
        // With isSilence true and imgUrl null, as refreshUserInfo calls it, the background comes
        // from the server's UserBg and no toast is shown. With false, the uploaded imgUrl is
        // displayed with a success toast. A non-null response is cached under the per-user
        // SHARE_KEY_USER_BG key, and the loading dialog is hidden on every outcome.
        MeDao.getInstance().updateUserBgInfo(imgUrl, isSilence,
                new RequestCallback(getActivity(), EApplication.getInstance().getUserInfoBase().getUserId() + "") {
            @Override
            public void success(Object o) {
                if (null != o) {
                    UserBg userBg = (UserBg) o;

                    Uri uri = null;
                    if (isSilence) {
                        uri = Uri.parse(userBg.getBackGround());
                    } else {
                        if (!TextUtils.isEmpty(imgUrl)) {
                            uri = Uri.parse(imgUrl);

                            showToastSuccess(R.string.modify_user_bg_success);
                        }
                    }

                    if (null != uri) {
                        backgroundView.setImageURI(uri);
                    }
                    if (null != userBg) {
                        try {
                            CWSys.setSharedSerializable("SHARE_KEY_USER_BG" +
                                    UserPrefStore.getInstance().getUserKeySuffix(true), userBg);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
                hideLoadingDialog();
            }

            @Override
            public void failed(int code, Object o) {
                super.failed(code, o);
                hideLoadingDialog();

                // Silent reloads fail quietly; only a change the user started reports an error
                // toast.
                if (!isSilence) {
                    showToastError(R.string.modify_user_bg_fail);
                }
            }

            @Override
            public void failed(Object o) {
                hideLoadingDialog();

                if (!isSilence) {
                    showToastError(R.string.modify_user_bg_fail);
                }
            }
        });
    }


    /*****设置界面****/

    private Dialog dialog;
    private View settingView;


    public void showStudySettingDialog() {
        // A new Dialog and view are built on each call and replace the fields, so the close button
        // always dismisses the latest one.
        dialog = new Dialog(activity, R.style.ActionSheetDialogStyle);
        settingView = LayoutInflater.from(activity).inflate(R.layout.activity_read_setting, null);
        assessIcon = (ImageView)settingView.findViewById(R.id.iv_setting_assess);
        closeButton = (Button)settingView.findViewById(R.id.btn_close_setting);
        listenSpeakIcon= (ImageView)settingView.findViewById(R.id.iv_setting_listen_speak);
        assessIcon.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        listenSpeakIcon.setOnClickListener(clickListener);

        dialog.setContentView(settingView);

        // Both switches default to on when nothing is stored for this user; the keys end with the
        // user id and match the ones clickListener writes.
        boolean isAssess = CWSys.getSharedBoolean("SHARE_KEY_IS_ASSESS" +
                        ((MainActivity)activity).getUserInfoBase().getUserId(), true);
        assessIcon.setSelected(isAssess);
        boolean isPlayStemAudio = CWSys.getSharedBoolean("SHARE_KEY_IS_PLAY_STEM_AUDIO" +
                        ((MainActivity)activity).getUserInfoBase().getUserId(), true);
        listenSpeakIcon.setSelected(isPlayStemAudio);

        Window dialogWindow = dialog.getWindow();
        // Anchored at the bottom of the screen and stretched to the full screen width.
        dialogWindow.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.width = DensityUtil.getScreenWidth(activity.getApplicationContext());
        dialogWindow.setAttributes(lp);
        dialog.show();

    }
}
