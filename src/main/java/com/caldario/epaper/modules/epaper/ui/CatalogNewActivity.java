/*
 * Shows a book's detail and catalogue screen: preCreate reads the EpaperInfo, launch action,
 * service id and server list from the intent, and loadData shows a cached catalogue before
 * refreshing it from the network. Each load merges the catalogue's chapters with the stored
 * download records and rebuilds a two-page ViewPager; the second page is a LayersView of chapters.
 * A chapter click looks up its download record on a pool thread, then starts, pauses, resumes or
 * opens the chapter on the main thread. DownLoadEvents from the EventBus registered in init reach
 * the clicked row through holderMap. catelogBean, catalogues, downLoadInfos and bookChapters are
 * written by background callbacks and read when views are built, and init and loadData both need
 * epaperInfo to have been set by preCreate.
 */
package com.caldario.epaper.modules.epaper.ui;

import android.net.TrafficStats;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.event.download.DownLoadEvent;
import com.caldario.epaper.modules.epaper.bean.CatalogueInfo;
import com.caldario.epaper.modules.epaper.bean.CatelogBean;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.epaper.bean.Node;
import com.caldario.epaper.modules.epaper.bean.PackageInfo;
import com.caldario.epaper.modules.epaper.bean.Video;
import com.caldario.epaper.modules.epaper.data.EpaperApi;
import com.caldario.epaper.modules.epaper.util.EpaperNavigator;
import com.caldario.epaper.modules.epaper.util.LayersView;
import com.caldario.epaper.modules.epaper.util.ScrollViewExtend;
import com.caldario.epaper.modules.epaper.util.ViewPageTitle;
import com.caldario.epaper.modules.viedoexplantion.intent.VideoExplanationNavigator;
import com.caldario.epaper.util.ErrorHandler;
import com.caldario.epaper.util.FileImageUtils;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.RequestCallback;
import com.caldario.epaper.util.UserPrefStore;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.util.download.DownloadDao;
import com.caldario.epaper.util.download.DownloadTaskManager;
import com.caldario.epaper.util.download.ProgressCircle;
import com.caldario.epaper.util.download.VideoDownloadUtils;
import com.caldario.eventbus.EventBus;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.FileUtils;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.mobilelib.callback.BaseCallback;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.utils.ThreadPoolManager;
import com.caldario.mobilelib.widget.TitleBar;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * FileName: CatalogNewActivity.java
 * <p/>
 * 书籍详情与目录页
 */
public class CatalogNewActivity extends BaseActivity implements View.OnClickListener,
        ScrollViewExtend.ScrollViewListener, ViewPageTitle.ViewPageChangeListener {
    /**
     * Hidden in findViews; only showErrorState brings it back, with the product name as title.
     */
    private TitleBar titleBar;
    private EpaperInfo epaperInfo;
    /**
     * In this file, action 2 or 5 hides the add button, 5 also asks for the chapter tab, 3 lists
     * every server in the service node, and only 0, 1, 3, 4 and 5 react to chapter clicks; the
     * value is also handed to LayersView.setForm.
     */
    private int action; // 打开来源，决定目录页的显示与点击行为
    private ImageView bookCover; // 封面
    private ImageView videoCover; // 视频封面
    /**
     * Stays -1 until a catalogue arrives from the network; a cached catalogue does not set it.
     */
    private int subjectId = -1; // 学科ID
    /**
     * Copied from epaperInfo in preCreate; it selects this book's download records and forms the
     * cache keys for the catalogue and the chapter list.
     */
    private String packageId;
    private TextView bookTitle; // 标题头
    private TextView description; // 简介内容
    /**
     * Assigned only when the adapter builds the chapter page, so it is null before that and the
     * chapter-list callbacks check it first.
     */
    private LayersView layersView; // 目录的 自定义view
    private ImageView backImage;// 返回按钮
    private ScrollViewExtend scrollView;// 自定义的滚动视图
    private RelativeLayout topLayout;// 顶部可以变化的布局
    private TextView centerTitle;// 中间标题内容
    private Button addBookButton;// 添加到书桌按钮
    private ImageView examIcon;// 考试图片
    /**
     * Rebuilt on every updateViews: one node per package info, numbered from 1, plus a service
     * node with id -1; shown on the first page.
     */
    private List<Node> nodes = new ArrayList<>();// 目录节点
    private ViewPager viewPager;// 目录ViewPage
    private ViewPageTitle pageTitles; // 自定义的ViewPage 标题布局
    /**
     * Second tab bar bound to the same ViewPager; onScrollChanged shows it in place of pageTitles
     * once the list scrolls under the header.
     */
    private ViewPageTitle stickyPageTitles;
    private List<String> tabTitles; // 标题标签的文字
    /**
     * From the intent and possibly null; every use checks it or passes it on.
     */
    private List<EpaperInfo.Server> servers; // 目录所属服务列表
    /**
     * Read from the intent with -1 as default and passed to the chapter-list request and to the
     * navigators.
     */
    private int serviceId;

    private LayoutInflater inflater;// 布局转换器
    private CatelogBean catelogBean; // 目录的javabean
    /**
     * Replaced by the list of each newly loaded catalogue rather than refilled; the adapter reads
     * the field when it builds the chapter page.
     */
    private List<CatalogueInfo> catalogues = new ArrayList<>();// 目录的列表信息

    /**
     * Written on the pool thread in openItem with the record found for the latest click.
     */
    private DownLoadInfo currentDownLoadInfo;
    /**
     * Baseline for getNetworkSpeed, taken when the activity object is created and moved forward on
     * every speed reading.
     */
    private long lastRxBytes = TrafficStats.getTotalRxBytes();
    private Video video;
    /**
     * Download records of type 0 for this book, as returned by mergeDownLoadInfos or read from
     * DownloadDao; handed to the adapter and LayersView.
     */
    private List<DownLoadInfo> downLoadInfos = new ArrayList<DownLoadInfo>();// 下载记录
    /**
     * Built without a looper argument, so it posts to the thread that constructed the activity,
     * the main thread; openItem uses it to leave the pool thread.
     */
    private Handler handler = new Handler();
    /**
     * Last error object from the network catalogue request, shown by showLoadError.
     */
    private Object errorInfo;
    /**
     * Filled by handleChapterClick for each clicked chapter with a URL; findHolder matches entries
     * by chapter id and name, not by key identity, so a record object carried by an event still
     * finds its row.
     */
    private Map<DownLoadInfo, ItemHolder> holderMap = new HashMap<>();
    /**
     * Chapter strings from the cache or the chapter API, compared by isChaptersChanged and handed
     * to LayersView.
     */
    private ArrayList<String> bookChapters = new ArrayList<>();

    @Override
    protected int setView() {
        return R.layout.catalog_new;
    }

    @Override
    protected void findViews() {
        try {
            addBookButton = (Button) findViewById(R.id.tv_add_book_to_bookcase);
            titleBar = (TitleBar) findViewById(R.id.activity_base_titlebar);
            // The screen draws its own header in topLayout, so the base title bar stays hidden
            // unless an error state is shown.
            titleBar.setVisibility(View.GONE);
            scrollView = (ScrollViewExtend) findViewById(R.id.scro_mian);
            bookTitle = (TextView) findViewById(R.id.book_title);
            description = (TextView) findViewById(R.id.dis);
            bookCover = (ImageView) findViewById(R.id.book_cov);
            videoCover = (ImageView) findViewById(R.id.video_cov);
            backImage = (ImageView) findViewById(R.id.back_img);
            backImage.setOnClickListener(this);
            // The play button; onClick plays the book's video from it, and updateViews decides
            // whether it is visible.
            findViewById(R.id.start_iocn).setOnClickListener(this);
            topLayout = (RelativeLayout) findViewById(R.id.top_rel);
            centerTitle = (TextView) findViewById(R.id.title_center_cur);
            examIcon = (ImageView) findViewById(R.id.kao_shi);
            viewPager = (ViewPager) findViewById(R.id.viewpager_catalog);
            pageTitles = (ViewPageTitle) findViewById(R.id.page_titles);
            stickyPageTitles = (ViewPageTitle) findViewById(R.id.page_titles2);
        } catch (NullPointerException e) {
        }
    }

    @Override
    protected void loadData() {
        // The catalogue always loads; the chapter list is fetched only for books whose required
        // flag is 1.
        loadCatalogue();
        if (epaperInfo.getRequired() == 1) {
            // 加载考试接口
            loadKaoShiData();
        }
    }

    /**
     * On a pool thread, reads the cached chapter list for this packageId and shows it if present,
     * then calls loadChapters on every outcome, so the network list always follows whatever cached
     * list was shown.
     */
    private void loadKaoShiData() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                UserPrefStore.getInstance().loadSerializable("SHARE_KEY_BOOK_KAOSHI" + packageId, new
                        BaseCallback() {
                            @Override
                            public void success(Object cacheData) {
                                if (cacheData != null) {
                                    bookChapters.clear();
                                    // The cached object replaces the field, so the LayersView is
                                    // given the new list before refresh.
                                    bookChapters = (ArrayList<String>) cacheData;
                                    if (layersView != null) {
                                        layersView.setBookchapters(bookChapters);
                                        layersView.refresh();
                                    }
                                }
                                loadChapters();
                            }

                            @Override
                            public void failed(int errCode, Object cacheData) {
                                loadChapters();
                            }

                            @Override
                            public void failed(Object cacheData) {
                                loadChapters();
                            }
                        });
            }
        }, 10);

    }

    /**
     * Returns true when no list is stored, the sizes differ, or any position holds a different
     * string; order counts. Example: stored [a, b] against new [a, c] returns true at index 1; [a,
     * b] against [a, b] returns false.
     */
    private boolean isChaptersChanged(Object o) {
        if (bookChapters == null)
            return true;
        // The caller passes a non-null API result, which this cast takes to be an ArrayList of
        // strings.
        ArrayList<String> chapters = (ArrayList<String>) o;
        if (chapters.size() == bookChapters.size()) {
            for (int i = 0; i < chapters.size(); i++) {
                if (!chapters.get(i).equals(bookChapters.get(i)))
                    return true;
            }
            return false;
        } else {
            return true;
        }

    }

    /**
     * Requests the chapter list for brandId, serviceId and packageId, tagging the request with the
     * current user id. Only a non-null answer that differs from the stored list replaces it,
     * refreshes the LayersView and rewrites the cache, so an unchanged answer does no UI or disk
     * work.
     */
    private void loadChapters() {
        EpaperApi.getInstance().getBookChapters(EApplication.brandId, serviceId, packageId, new
                RequestCallback(this, EApplication.getInstance().getUserInfo().getUserId() + "") {
                    @Override
                    public void failed(int errCode, Object error) {
                        // Error codes go to RequestCallback's own handling; the plain failed
                        // variant below does nothing.
                        super.failed(errCode, error);
                    }

                    @Override
                    public void success(Object result) {
                        if (result != null && isChaptersChanged(result)) {
                            bookChapters.clear();
                            bookChapters = (ArrayList<String>) result;
                            if (layersView != null) {
                                layersView.setBookchapters(bookChapters);
                                layersView.refresh();
                            }
                            // Same key that loadKaoShiData reads, so the next visit shows this
                            // list from cache.
                            UserPrefStore.getInstance().saveSerializable("SHARE_KEY_BOOK_KAOSHI" + packageId, bookChapters);
                        }
                    }

                    @Override
                    public void failed(Object error) {

                    }

                });
    }

    /**
     * 加载目录
     */
    private void loadCatalogue() {
        // Cache first, then network: a cached CatelogBean is shown at once and the network request
        // follows in every success case; a failed cache read goes straight to the network.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                UserPrefStore.getInstance().loadSerializable("SHARE_KEY_BOOK_CATALOGUE" + packageId, new
                        BaseCallback() {
                            @Override
                            public void failed(int errCode, Object cacheData) {
                                loadCatalogueFromNetwork();
                            }

                            @Override
                            public void failed(Object cacheData) {
                                loadCatalogueFromNetwork();
                            }

                            @Override
                            public void success(Object cacheData) {
                                try {
                                    // instanceof is false for null, so cache data of any other
                                    // type is ignored and only the network load runs.
                                    if (cacheData != null && cacheData instanceof CatelogBean)
                                    // 本地缓存中存在目录数据
                                    {
                                        // 先从本地拿目录数据 ，边显示边向网络发起请求

                                        catelogBean = (CatelogBean) cacheData;
                                        if (catelogBean != null) {
                                            if (catelogBean != null) {
                                                catalogues.clear();
                                                catalogues = catelogBean.getCatalogues();
                                            }

                                            // 从本地数据库拿到下载记录
                                            downLoadInfos = DownloadDao.queryTasksByBookAndType(packageId, 0);
                                            // Stored records are used as they are; only when none
                                            // exist are they built from the catalogue by
                                            // mergeDownLoadInfos, which also saves them to
                                            // DownloadDao.
                                            if (downLoadInfos.size() != 0 && downLoadInfos != null) {
                                                Log.d("DownLoadInfos", "####mDownLoadInfos.size()#########" + downLoadInfos.size());
                                            } else {
                                                // 如果本地没有下载记录,从目录数据中解析
                                                Log.d("DownLoadInfos", "####mDownLoadInfos.size() == 0 || mDownLoadInfos == null#########");
                                                downLoadInfos = mergeDownLoadInfos(catalogues);
                                            }
                                            updateViews();

                                        }
                                    }
                                    // 请求网络目录
                                    loadCatalogueFromNetwork();
                                } catch (Exception e) {
                                    e.getStackTrace();
                                }
                            }
                        });
            }
        }, 10);
    }

    /**
     * 更新Views的显示
     */
    private void updateViews() {
        // Callers run off the main thread (the pool thread in loadCatalogue and the request
        // callbacks), so all view work is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideCricleProgress();
                if (catelogBean != null && catelogBean.getPackages() != null) {
                    video = catelogBean.getPackages().getVideo();
                    if (video != null) {
                        // The play button appears only for a video whose video_unique is non-null
                        // and not empty.
                        if (video.getVideo_unique() != null && !video.getVideo_unique().equals("")) {
                            findViewById(R.id.start_iocn).setVisibility(View.VISIBLE);// 启动动画按钮
                        } else {
                            findViewById(R.id.start_iocn).setVisibility(View.GONE);// 启动动画按钮
                        }
                    } else {
                        findViewById(R.id.start_iocn).setVisibility(View.GONE);// 启动动画按钮
                    }
                }
                centerTitle.setText(catelogBean.getPackages().getBook_name());// 头部的标题
                centerTitle.setVisibility(View.INVISIBLE);
                // 书的 简介
                if (catelogBean.getPackages() != null && catelogBean.getPackages().getWatchs() != null && !catelogBean
                        .getPackages().getWatchs().equals("")) {
                    description.setVisibility(View.VISIBLE);
                    description.setText(catelogBean.getPackages().getWatchs());
                } else {
                    description.setVisibility(View.GONE);
                }
                if (catelogBean != null) {
                    nodes.clear();
                    // Node ids start at 1 so that the service node's -1 stays apart; three package
                    // infos become nodes 1, 2 and 3.
                    for (int i = 0; i < catelogBean.getPackages().getPackageinfo().size(); i++) {
                        nodes.add(new Node(i + 1, 0, null, catelogBean.getPackages().getPackageinfo().get(i)));
                    }
                    // Action 3 joins the names of all servers with commas and no trailing comma,
                    // e.g. servers A, B and C give "A,B,C"; other actions show only epaperInfo's
                    // own server.
                    if (action == 3) {
                        if (servers != null) {
                            StringBuffer buffer = new StringBuffer();
                            for (int i = 0; i < servers.size(); i++) {
                                if (i == servers.size() - 1) {
                                    buffer.append(servers.get(i).getName());
                                } else {
                                    buffer.append(servers.get(i).getName() + ",");
                                }
                            }
                            nodes.add(new Node(-1, 0, null, new PackageInfo(0, 0, "所属服务", buffer.toString())));

                        }


                    } else {
                        if (epaperInfo != null && epaperInfo.getServer() != null) {
                            nodes.add(new Node(-1, 0, null, new PackageInfo(0, 0,
                                    "所属服务", epaperInfo.getServer().getName())));
                        }
                    }
                }

                // 装配选项卡的view 添加内容
                setupViewPager();

                try {
                    // 下载封面图片
                    if (video != null) {
                        // The video cover falls back to the book cover URL when the video has
                        // none, and the return skips the book-cover load below.
                        String vcover = video.getCover_url();
                        Log.i("lqi", "videoCover:  " + vcover);
                        if (TextUtils.isEmpty(vcover)) {
                            vcover = epaperInfo.getCover();
                        }
                        bookCover.setVisibility(View.GONE);
                        videoCover.setVisibility(View.VISIBLE);
                        if (CatalogNewActivity.this != null) {
                            Glide.with(CatalogNewActivity.this).load(vcover).placeholder(R.drawable.vo_def)
                                    .into(videoCover);
                        }
                        return;
                    } else {
                        // Without a video both images show: the video slot keeps the placeholder
                        // and the book cover is loaded next.
                        bookCover.setVisibility(View.VISIBLE);
                        videoCover.setVisibility(View.VISIBLE);
                        videoCover.setImageResource(R.drawable.vo_def);
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                    return;
                }

                try {
                    // Glide is not started once the activity is finishing.
                    if (!isFinishing() && CatalogNewActivity.this != null) {
                        Glide.with(CatalogNewActivity.this).load(epaperInfo.getCover()).into(bookCover);
                    }
                } catch (Exception e) {
                }

            }
        });

    }

    /**
     * 获取目录
     */
    private void loadCatalogueFromNetwork() {
        // Requests the catalogue for packageId. On success it replaces catelogBean and catalogues,
        // records the subject id, caches the bean under the key loadCatalogue reads, merges
        // download records and rebuilds the views; on failure it stores the error for
        // showLoadError.
        EpaperApi.getInstance().getCatalogue(packageId, "", null, new
                RequestCallback(this, EApplication.getInstance().getUserInfo().getUserId() + "") {
                    @Override
                    public void success(Object result) {
                        // An answer without a catalogue is taken as a failed load: the catalogue
                        // shown and its cache stay.
                        if (result == null) {
                            failed(result);
                            return;
                        }
                        try {
                            catelogBean = (CatelogBean) result;
                            if (catelogBean != null) {
                                catalogues.clear();
                                catalogues = catelogBean.getCatalogues();
                                subjectId = catelogBean.getPackages().getSubject_id();
                            }
                            UserPrefStore.getInstance().saveSerializable("SHARE_KEY_BOOK_CATALOGUE" + packageId, catelogBean);
                            // 从网络拿到目录数据
                            // 先从本地数据库拿到下载记录
                            downLoadInfos = DownloadDao.queryTasksByBookAndType(packageId, 0);
                            // The merged list holds only type-0 chapters present in this
                            // catalogue, in catalogue order.
                            downLoadInfos = mergeDownLoadInfos(catalogues);
                            updateViews();
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }

                    @Override
                    public void failed(int errCode, Object error) {
                        super.failed(errCode, error);
                        // Kept so showLoadError can pass it to ErrorHandler.
                        errorInfo = error;
                        showLoadError();
                    }

                    @Override
                    public void failed(Object error) {
                        errorInfo = error;
                        showLoadError();
                    }
                });
    }

    /**
     * 加载出错
     */
    private void showLoadError() {
        // Once any catalogue is on screen, from cache or an earlier load, a failed refresh stays
        // silent and the catalogue shown is kept.
        if (catelogBean != null) {
            return;
        }
        ErrorHandler.showError(this, errorInfo);
        showErrorState(false);
    }

    /**
     * Swaps the main layout for the load_err view and brings back the title bar with the product
     * name; with hasRequired the error image changes to no_erweima.
     */
    private void showErrorState(boolean hasRequired) {
        findViewById(R.id.load_err).setVisibility(View.VISIBLE);
        findViewById(R.id.mian_rel).setVisibility(View.GONE);
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setTitle(epaperInfo.getProductName());
        if (hasRequired) {
            ImageView imageView = (ImageView) findViewById(R.id.error_image);
            imageView.setImageResource(R.drawable.no_erweima);
        }
    }

    @Override
    protected void preCreate() {
        // Everything read here comes from intent extras; a missing EpaperInfo leaves packageId
        // null, while init and loadData use epaperInfo without a check.
        epaperInfo = (EpaperInfo) getIntent().getSerializableExtra("INTENT_FLAG_OBJ");
        action = getIntent().getIntExtra("INTENT_FLAG_ACTION", 0);
        if (epaperInfo != null) {
            packageId = epaperInfo.getPackageId();
            epaperInfo.setPackageId(packageId);
        }
        serviceId = getIntent().getIntExtra("INTENT_FLAG_SERVICE_ID", -1);
        servers = (List<EpaperInfo.Server>) getIntent().getSerializableExtra("INTENT_FLAG_OBJ_LIST");
    }

    /**
     * True as soon as one server has required equal to 1, false for a null or empty list; required
     * values [0, 1] give true.
     */
    private boolean hasRequiredServer() {
        if (servers == null || servers.size() == 0) {
            return false;
        }
        for (int i = 0; i < servers.size(); i++) {
            if (servers.get(i).getRequired() == 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void init() {
        TAG = "LayersView";
        // Needed for onEventMainThread to receive download events; onDestroy unregisters.
        EventBus.getDefault().register(this);
        inflater = LayoutInflater.from(this);
        // Scroll changes drive the sticky tab bar and the header colour in onScrollChanged.
        scrollView.setScrollViewListener(this);
        bookTitle.setText(epaperInfo.getProductName());
        centerTitle.setText(epaperInfo.getProductName());
        centerTitle.setVisibility(View.INVISIBLE);
        examIcon.setVisibility(epaperInfo.getRequired() == 1 ? View.VISIBLE : View.GONE);// 判断是能有考试按钮显示

        // Outside these cases the button gets its green style and label.
        if (epaperInfo.isBookCase == 1 || action == 5 || action == 2) {
            addBookButton.setVisibility(View.GONE);
        } else {
            addBookButton.setBackgroundResource(R.mipmap.button_green_selector);
            addBookButton.setText("添加到书桌");
            addBookButton.setVisibility(View.GONE);
        }
        // A required server puts up the error state at once, while the catalogue loads started by
        // loadData still run.
        if (hasRequiredServer()) {
            showErrorState(true);
        }
    }

    /**
     * 装配ViewPage
     */
    private void setupViewPager() {
        // Two fixed tabs, both bars bound to the same ViewPager and reporting page changes to
        // onPageChanged.
        tabTitles = new ArrayList<>();
        tabTitles.add("内容介绍");
        tabTitles.add("内容目录");
        viewPager.setAdapter(new CatalogPagerAdapter(tabTitles, downLoadInfos));
        pageTitles.setTitles(tabTitles);
        pageTitles.setmViewPager(viewPager);
        pageTitles.initTabs();
        pageTitles.setViewPageChanag(this);
        stickyPageTitles.setTitles(tabTitles);
        stickyPageTitles.setmViewPager(viewPager);
        stickyPageTitles.initTabs();
        stickyPageTitles.setViewPageChanag(this);
        if (action == 5) {
            viewPager.setCurrentItem(1);
        }
        // Runs after the action-5 check, so getPageCheck of the visible tab bar decides the page
        // shown.
        if (pageTitles.getPageCheck() == 1) {
            viewPager.setCurrentItem(1);
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    protected void initEvent() {
    }

    /**
     * Called for each DownLoadEvent from the EventBus; updateProgress does nothing when findHolder
     * returns null, so events for chapters not clicked here leave the screen unchanged.
     */
    public void onEventMainThread(DownLoadEvent downLoadEvent) {
        final DownLoadInfo info = downLoadEvent.getDownLoadInfo();
        updateProgress(info, findHolder(info));
    }

    /**
     * Returns the holder of the first entry whose chapter id and chapter name both equal the
     * event's, or null when none match.
     */
    private ItemHolder findHolder(DownLoadInfo downLoadInfo) {
        ItemHolder lastHolder = null;
        for (Map.Entry<DownLoadInfo, ItemHolder> downLoadInfoItemHolderEntry : holderMap.entrySet()) {
            DownLoadInfo key = downLoadInfoItemHolderEntry.getKey();
            if (key.getChapterId().equals(downLoadInfo.getChapterId()) && key.getChapterName
                    ().equals(downLoadInfo.getChapterName())) {
                lastHolder = downLoadInfoItemHolderEntry.getValue();
                logDebug("----------keykey-------------" + key.getChapterId() +
                        "-----固定的info------" + downLoadInfo.getChapterId() + "---------name--" + key.getChapterName
                        () + "----" + downLoadInfo.getChapterName());
                return lastHolder;
            }
        }
        return lastHolder;
    }

    /**
     * Scroll变化监听
     */
    @Override
    public void onScrollChanged(int x, int y, int oldX, int oldY) {
        // The sticky bar takes over when the scroll offset reaches the tab bar's top minus the
        // header height; with the tabs at y 800 and a header 150 high it switches at 650.
        if (y >= pageTitles.getY() - topLayout.getHeight()) {
            stickyPageTitles.setVisibility(View.VISIBLE);
            backImage.setImageResource(R.drawable.back_book);
            topLayout.setBackgroundColor(getResources().getColor(R.color.green));
            centerTitle.setVisibility(View.VISIBLE);
            pageTitles.setVisibility(View.INVISIBLE);
        } else {
            topLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
            backImage.setImageResource(R.drawable.v_back);
            pageTitles.setVisibility(View.VISIBLE);
            stickyPageTitles.setVisibility(View.INVISIBLE);
            centerTitle.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The DownloadDao lookup runs on a pool thread, and the click is then handled on the main
     * thread through handler, where views and dialogs may be touched.
     */
    public void openItem(final CatalogueInfo catalogueInfo, final ItemHolder holder) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Each click keeps its own record: a second click meanwhile writes the field anew.
                final DownLoadInfo downLoadInfo = findDownLoadInfo(catalogueInfo);
                currentDownLoadInfo = downLoadInfo;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleChapterClick(catalogueInfo, downLoadInfo, holder);
                    }
                });
            }
        }, 10);
    }

    /**
     * 根据目录ID 及包ID 查找下载记录
     */
    private DownLoadInfo findDownLoadInfo(CatalogueInfo catalogueInfo) {
        // Scans every type-0 record of this book and keeps the last one whose chapter id equals
        // the catalogue entry's id; returns null when none matches.
        DownLoadInfo lastinfo = null;
        for (DownLoadInfo downLoadInfo : DownloadDao.queryTasksByBookAndType(packageId, 0)) {
            if (downLoadInfo.getChapterId().equals(catalogueInfo.getId())) {
                lastinfo = downLoadInfo;
            }
        }
        if (lastinfo != null) {
            return lastinfo;
        } else {
            return null;
        }
    }

    /**
     * 处理目录条目的点击
     */
    public void handleChapterClick(CatalogueInfo catalogueInfo, DownLoadInfo downLoadInfo, ItemHolder holder) {
        // Only actions 0, 1, 3, 4 and 5 react. Entries of type 1 open as a sub-catalogue with no
        // download record; other entries need a record, and a null record ends the click with
        // nothing shown.
        if (action == 0 || action == 1 || action == 3 || action == 4 || action == 5) {
            if (catalogueInfo.getType() == 1)
            // 处理直接打开文件夹的逻辑
            {
                EpaperNavigator.openCatalogue(R.string.go_back, CatalogNewActivity.this, catalogueInfo,
                        serviceId, epaperInfo, servers);
            } else {
                // 处理下载的逻辑 如果 downloadInfo 不为空 则进行对应逻辑
                if (downLoadInfo != null) {

                    // A record without a URL has nothing to fetch, so only a toast is shown.
                    if (TextUtils.isEmpty(downLoadInfo.getUrl())) {
                        showToastError(R.string.package_no_publish);
                    } else {
                        // Registered before the status switch so that events from a task started
                        // here find this row.
                        holderMap.put(downLoadInfo, holder);
                        switch (downLoadInfo.getStatus()) {
                            // Statuses 0 and 5 start a download after a storage check; the hash is
                            // copied from the catalogue so a later open can compare it. Without
                            // Wi-Fi the non-Wi-Fi dialog is shown instead.
                            case 0:
                            case 5:
                                CWLog.e("TAT", "★★★★★ DownloadStatus.STATUS_NORMAL");
                                if (ErrorHandler.isStorageInsufficient(downLoadInfo)) {
                                    // 存储空间不足
                                    ErrorHandler.showStorageInsufficient(CatalogNewActivity.this,
                                            downLoadInfo.getSize());
                                    return;
                                }
                                downLoadInfo.setHash(catalogueInfo.getHash());
                                if (NetworkUtils.isWifiOnline()) {
                                    DownloadTaskManager.getInstance().startTask(downLoadInfo);
                                } else {
                                    ErrorHandler.showNonWifiDialog(CatalogNewActivity.this, downLoadInfo);
                                }
                                break;
                            // Statuses 1 and 2 pause the task; status 4 resumes it.
                            case 1:
                                DownloadTaskManager.getInstance().pauseTask(downLoadInfo);
                                break;
                            case 2:
                                DownloadTaskManager.getInstance().pauseTask(downLoadInfo);
                                break;
                            case 4:
                                DownloadTaskManager.getInstance().resumeTask(downLoadInfo);
                                break;
                            // Status 3 refreshes the row first, then opens, re-downloads or
                            // deletes and re-downloads depending on the hash and the files on
                            // disk.
                            case 3:
                                if (holder != null) {
                                    updateProgress(downLoadInfo, holder);
                                }

                                // A null or empty stored hash counts as a mismatch. Example:
                                // stored hash h1 with catalogue hash h1 opens the chapter if the
                                // main JSON, catalogue JSON and resource paths all exist;
                                // catalogue hash h2 deletes the chapter folder and starts again.
                                if (downLoadInfo.getHash() != null && !"".equals(downLoadInfo.getHash()) && downLoadInfo.getHash().equals
                                        (catalogueInfo
                                                .getHash())) {
                                    String jsonDir = FilePaths.getMainJsonPath(downLoadInfo.getBookId(),
                                            downLoadInfo.getChapterId());
                                    String cataJsonDir = FilePaths.getCatalogueJsonPath(downLoadInfo
                                            .getBookId(), downLoadInfo.getChapterId());
                                    String resDir = FilePaths.getResourceDir(downLoadInfo.getBookId(),
                                            downLoadInfo.getChapterId());
                                    File jsonFile = new File(jsonDir);
                                    File cataJsonFile = new File(cataJsonDir);
                                    File resFile = new File(resDir);
                                    if (jsonFile.exists() && cataJsonFile.exists() && resFile.exists()) {
                                        // 完成，开始打开书本
                                        EpaperNavigator.openDownloadedChapter(R.string.go_back,
                                                CatalogNewActivity.this, downLoadInfo, serviceId, epaperInfo, servers);
                                    } else {
                                        // 文件不完整，重新下载
                                        downLoadInfo.setHash(catalogueInfo.getHash());
                                        if (NetworkUtils.isWifiOnline()) {
                                            DownloadTaskManager.getInstance().startTask(downLoadInfo);
                                        } else {
                                            ErrorHandler.showNonWifiDialog(CatalogNewActivity.this, downLoadInfo);
                                        }
                                    }
                                } else {
                                    // Hash 不一致，先删除旧目录再重新下载
                                    FileUtils.delete(FilePaths.getCatalogueDir(downLoadInfo.getBookId(),
                                            downLoadInfo.getChapterId()));
                                    downLoadInfo.setHash(catalogueInfo.getHash());
                                    if (NetworkUtils.isWifiOnline()) {
                                        DownloadTaskManager.getInstance().startTask(downLoadInfo);
                                    } else {
                                        ErrorHandler.showNonWifiDialog(CatalogNewActivity.this, downLoadInfo);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }

                }
            }
        }
    }

    /**
     * 将目录转化成下载列表
     */
    private void collectDownLoadInfos(List<DownLoadInfo> infoList, List<CatalogueInfo> catalogues) {
        // Flattens the tree depth first, each entry before its children, skipping null entries;
        // type-1 entries are included. A size of "12.5 MB" is stored as "12.5", and a size without
        // a space is left unset.
        for (CatalogueInfo catalogueInfo : catalogues) {
            if (catalogueInfo != null) {
                String resUrl = catalogueInfo.getDownLoadUrl();
                DownLoadInfo downLoadInfo = new DownLoadInfo();
                downLoadInfo.setUrl(resUrl);
                downLoadInfo.setChapterId(catalogueInfo.getId());
                downLoadInfo.setChapterName(catalogueInfo.getName());
                downLoadInfo.setHash(catalogueInfo.getHash());
                downLoadInfo.setSavePath(FileImageUtils.getLocalResourcePath(resUrl));
                downLoadInfo.setType(catalogueInfo.getType());
                String size = catalogueInfo.getFileSize();
                if (!TextUtils.isEmpty(size) && size.contains(" ")) {
                    downLoadInfo.setSize(size.split(" ")[0]);
                }
                downLoadInfo.setIsFree(this.epaperInfo.getIsFree());
                infoList.add(downLoadInfo);

                if (catalogueInfo.getChildren() != null && catalogueInfo.getChildren().size() != 0) {
                    collectDownLoadInfos(infoList, catalogueInfo.getChildren());
                }
            }
        }
    }

    /**
     * 将下载的目录 和 接收的目录合并
     *
     * @param catalogues 接收的目录
     * @return 合并后的下载记录
     */
    private List<DownLoadInfo> mergeDownLoadInfos(List<CatalogueInfo> catalogues) {
        // For each flattened entry, a stored record with the same chapter id and type 0 is updated
        // from the catalogue and saved; otherwise a type-0 entry gets a new record with status 0,
        // also saved. Type-1 entries never get records, and stored records for chapters missing
        // from the catalogue are left out of the result.
        boolean isExist;
        DownLoadInfo newDownLoadInfo;
        List<DownLoadInfo> newDownLoadInfos = new ArrayList<>();
        List<DownLoadInfo> catalogueInfos = new ArrayList<>();
        collectDownLoadInfos(catalogueInfos, catalogues);
        for (DownLoadInfo downLoadInfo : catalogueInfos) {
            if (downLoadInfo != null) {
                isExist = false;
                // Reads the downLoadInfos field, so callers load the stored records into it before
                // calling.
                for (DownLoadInfo info : downLoadInfos) {
                    if (info != null && info.getChapterId() != null && info.getChapterId().equals(downLoadInfo.getChapterId())) {
                        if (info.getType() == 0) {
                            // 已存在目录下载记录
                            isExist = true;
                            // 更新下载记录
                            info.setChapterName(downLoadInfo.getChapterName());
                            info.setUrl(downLoadInfo.getUrl());
                            info.setSavePath(downLoadInfo.getSavePath());
                            info.setSize(downLoadInfo.getSize());
                            info.setIsFree(this.epaperInfo.getIsFree());
                            info.setIsKaoShi(this.epaperInfo.getRequired());
                            newDownLoadInfos.add(info);
                            DownloadDao.saveTask(info);
                            // At most one stored record is reused per catalogue entry.
                            break;
                        }
                    }
                }
                if (downLoadInfo != null) {
                    if (downLoadInfo.getType() == 0) {
                        // type:是否下载的文件夹 0 是下载文件 1 跳转文件
                        if (!isExist) {
                            // 新生成一条下载记录
                            newDownLoadInfo = new DownLoadInfo();
                            newDownLoadInfo.setBookId(packageId);
                            newDownLoadInfo.setBookName(this.epaperInfo.getProductName());
                            newDownLoadInfo.setIconUrl(this.epaperInfo.getCover());
                            newDownLoadInfo.setChapterId(downLoadInfo.getChapterId());
                            newDownLoadInfo.setChapterName(downLoadInfo.getChapterName());
                            newDownLoadInfo.setUrl(downLoadInfo.getUrl());
                            newDownLoadInfo.setSavePath(downLoadInfo.getSavePath());
                            newDownLoadInfo.setStatus(0);
                            newDownLoadInfo.setSize(downLoadInfo.getSize());
                            newDownLoadInfo.setIsFree(this.epaperInfo.getIsFree());
                            newDownLoadInfo.setIsKaoShi(this.epaperInfo.getRequired());
                            newDownLoadInfo.setResourceName(downLoadInfo.getResourceName());
                            newDownLoadInfo.setResourceType(downLoadInfo.getResourceType());
                            newDownLoadInfos.add(newDownLoadInfo);
                            DownloadDao.saveTask(newDownLoadInfo);
                            CWLog.e("TAT", "newDownLoadInfo" + newDownLoadInfo.toString());
                        }
                    }
                }
            }
        }
        return newDownLoadInfos;
    }


    @Override
    public void onClick(View v) {
        // Back finishes the activity; the play button plays the book's video.
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;

            case R.id.start_iocn:

                // A downloaded video plays without a network check; otherwise the device must be
                // online.
                if (VideoDownloadUtils.isVideoDownloaded(video.getVideo_unique(), this)) {
                    VideoExplanationNavigator.playVideo(0, null, R.string.go_back, this,
                            "VIDEO_SERVICE_USER_ID", video.getVideo_unique(), true, 0,
                            catelogBean.getPackages().getBook_name());
                    return;
                } else {
                    if (NetworkUtils.isOnline()) {
                        if (video != null) {
                            VideoExplanationNavigator.playVideo(0, null, R.string.go_back, this,
                                    "VIDEO_SERVICE_USER_ID", video.getVideo_unique(), true, 0,
                                    catelogBean.getPackages().getBook_name());

                        } else {
                            showToastError("服务器返回数据错误");
                        }
                    } else {
                        showToastError("您的当前网络不可用，请确认网络连接后重试!");
                        return;
                    }
                }
                break;
        }
    }

    private void logDebug(String content) {
        Log.d(getClass().getName(), content);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in init.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 根据不同的状态来显示数据
     */
    private void updateProgress(DownLoadInfo downLoadInfo, ItemHolder holder) {
        // Does nothing without a holder. Otherwise it hides the row icon, shows the progress
        // circle, clears its error mark and then styles the row by status; statuses missing from
        // the switch leave only those first changes.
        if (holder != null) {
            Log.d(TAG, "######## CatalogNewActivity  dealCircleProgress ###########");
            ProgressCircle progressCircle = holder.progressCircle;
            TextView sizeText = holder.sizeText;
            TextView downloadSpeedTV = holder.speedText;
            holder.itemIcon.setVisibility(View.GONE);
            progressCircle.setVisibility(View.VISIBLE);
            progressCircle.setIsError(false);
            switch (downLoadInfo.getStatus()) {
                case 0:
                    progressCircle.setProgress(0.0F);
                    // Status 0 marks the circle as an error when the record has no URL.
                    progressCircle.setIsError(TextUtils.isEmpty(downLoadInfo.getUrl()));
                    progressCircle.showNormal();
                    break;
                case 1:
                    progressCircle.showLoading();
                    sizeText.setVisibility(View.VISIBLE);
                    downloadSpeedTV.setVisibility(View.VISIBLE);
                    sizeText.setText(downLoadInfo.getSize() + " MB");
                    break;
                case 2:
                    // The task manager's copy of the task supplies the newest progress when it has
                    // one.
                    DownLoadInfo downLoadInfoTemp = DownloadTaskManager.getInstance()
                            .findTask(downLoadInfo);
                    if (downLoadInfoTemp != null) {
                        downLoadInfo.setProgress(downLoadInfoTemp.getProgress());
                    }
                    try {
                        // Example: size "20" at progress 25 gives 5 MB done and "5MB/", then 15 MB
                        // left, 15360 KB; with 512 KB received since the last reading the time is
                        // 30 seconds, shown as "20 MB,00:30".
                        double percent = 0.01 * downLoadInfo.getProgress();// 当前占的百分比
                        double totalMB = Double.valueOf(downLoadInfo.getSize());// 总数
                        double mb = percent * totalMB;// 当前已下载的

                        DecimalFormat df = new DecimalFormat("#.##");

                        downloadSpeedTV.setText(df.format(mb) + "MB/");
                        mb = totalMB - mb;// 剩下的
                        long netWorkSpeed = getNetworkSpeed();
                        float shengxia = (float) mb * 1024;
                        logDebug("------当前---" + mb);
                        logDebug("------当前网速---" + netWorkSpeed);
                        logDebug("------当前剩下---" + shengxia);
                        // With zero KB since the last reading the float division gives infinity,
                        // which becomes Integer.MAX_VALUE and shows as 59:59; a size that does not
                        // parse ends in the catch before these texts change.
                        sizeText.setText(downLoadInfo.getSize() + " MB,"
                                + formatTime((int) (shengxia / netWorkSpeed)));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Set after the try block, so the circle moves even when the text could not be
                    // built.
                    progressCircle
                            .setProgress(downLoadInfo.getProgress() / 100.0F);
                    break;
                case 3:
                    CWLog.e("TAT", "C1 ====== DownloadStatus.STATUS_COMPLETED !!!!!!!!!");
                    String catalogueDir = FilePaths.getCatalogueDir(downLoadInfo.getBookId(), downLoadInfo.getChapterId());// 解压后的路径
                    Log.i("se7en", "LIST_ALL" + catalogueDir);
                    // The circle shows completion only when the unzipped chapter folder exists;
                    // otherwise the row falls back to its plain icon.
                    if (new File(catalogueDir).exists()) {
                        progressCircle.showCompleted();
                    } else {
                        progressCircle.setVisibility(View.GONE);
                        holder.itemIcon.setVisibility(View.VISIBLE);
                    }
                    downloadSpeedTV.setVisibility(View.GONE);
                    sizeText.setVisibility(View.GONE);
                    break;
                case 4:
                    progressCircle.showWaiting();
                    break;
                case 5:
                    progressCircle.showFailed();
                    break;
                // Shown like an active download, with the size and no speed.
                case 22:
                    CWLog.e("TAT", "C1 ====== DownloadStatus.STATUS_UPZIPING");
                    progressCircle.showLoading();
                    if (sizeText != null) {
                        sizeText.setText(downLoadInfo.getSize() + " MB");
                    }
                    break;
            }
        }
    }


    @Override
    public void onPageChanged(int position) {
        // Only when the sticky bar is showing, scrolls so the tabs sit near the top of the new
        // page.
        if (stickyPageTitles.getVisibility() == View.VISIBLE) {
            scrollView.scrollTo(0, (int) (pageTitles.getY() - pageTitles.getHeight()));
        }

    }

    /**
     * Returns whole kilobytes received by the device since the previous call or since the activity
     * was created, truncating: 1500 bytes give 1.
     */
    private long getNetworkSpeed() {
        long newRxBytes = TrafficStats.getTotalRxBytes();
        long rxDeltaBytes = newRxBytes - lastRxBytes;
        lastRxBytes = TrafficStats.getTotalRxBytes();
        return rxDeltaBytes / 1024;
    }

    /**
     * Formats seconds as mm:ss with zero padding, capped at 59:59 once minutes pass 59. Example:
     * 75 gives "01:15"; 3600 gives 60 minutes and so "59:59".
     */
    private String formatTime(int time) {
        int min = time / 60;
        int sec = time % 60;
        String text = "";
        if (min < 10) {
            text = text + "0" + min;
        } else {
            if (min > 59) {
                text = "59" + ":" + "59";
                return text;
            }
            text = text + min;
        }
        if (sec < 10) {
            text = text + ":" + "0" + sec;
        } else {
            text = text + ":" + sec;
        }
        return text;
    }

    /**
     * Views of one clicked catalogue row, built anew on each click and kept in holderMap for
     * progress updates.
     */
    private class ItemHolder {
        public ProgressCircle progressCircle;
        public ImageView itemIcon;
        public TextView speedText;
        public TextView sizeText;
    }


    /**
     * Page 0 shows the nodes built in updateViews with the sort row hidden; page 1 is the chapter
     * LayersView, configured from the activity's fields and stored in layersView so later
     * chapter-list loads can refresh it.
     */
    private class CatalogPagerAdapter extends com.jude.rollviewpager.adapter.StaticPagerAdapter {
        private List<String> titles;
        private List<DownLoadInfo> downLoadInfos;

        public CatalogPagerAdapter(List<String> values, List<DownLoadInfo> downLoadInfos) {
            // A null title list becomes empty, giving zero pages.
            this.titles = values == null ? new ArrayList<String>() : values;
            // Keeps the list passed at construction; setupViewPager builds a new adapter after
            // each load, so the list stays current.
            this.downLoadInfos = downLoadInfos;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public View getView(ViewGroup container, int position) {
            View itemView = inflater.inflate(R.layout.catalog_page, null);
            final LayersView layersView = (LayersView) itemView.findViewById(R
                    .id.layear_layout);
            final View sortRow = itemView.findViewById(R.id.scor_item);
            if (position == 0) {
                layersView.setNodes(nodes, true);
                sortRow.setVisibility(View.GONE);
            } else {
                // Stored so loadKaoShiData and loadChapters can push a new chapter list into this
                // page.
                CatalogNewActivity.this.layersView = layersView;
                TextView count = (TextView) itemView.findViewById(R.id.count_id);
                // Shows the published count against the total number of periods from the
                // catalogue.
                count.setText("已更新" + catelogBean.getPublished() + "/共" + catelogBean.getPeriods());
                layersView.setForm(action);
                layersView.setKaoShi(epaperInfo.getRequired());
                layersView.setmDownLoadInfoList(downLoadInfos);
                layersView.setBookchapters(bookChapters);
                layersView.setCatalogueInfos(catalogues);
                sortRow.setVisibility(View.VISIBLE);
                final ImageView sortIcon = (ImageView) itemView.findViewById(R.id.sort_iocn);
                // An isdesc of 1 opens the list in descending order with the reversed icon.
                if (catelogBean.getIsdesc() == 1) {
                    // 降序
                    logDebug("降序");
                    sortIcon.setImageResource(R.drawable.sort_rev);
                    layersView.setSortState(true);
                } else {
                    // 升序
                    logDebug("升序");
                    sortIcon.setImageResource(R.drawable.sort_def);
                    layersView.setSortState(false);
                }
                itemView.findViewById(R.id.sco_lin).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 切换排序并更新排序图标
                        if (layersView.toggleSort()) {
                            sortIcon.setImageResource(R.drawable.sort_rev);
                        } else {
                            sortIcon.setImageResource(R.drawable.sort_def);
                        }

                    }
                });
                layersView.setOnItemClickListener(new LayersView.OnItemClickListener() {
                    @Override
                    public void onItemClick(Node item, View view) {
                        // Entries for which isSuo is true only show a toast; others are opened
                        // through openItem with this row's views.
                        if (item.isSuo()) {
                            showToastError("别着急，老师布置后才能学习哦~~");
                        } else {
                            ItemHolder holder = new ItemHolder();
                            holder.progressCircle = (ProgressCircle) view.findViewById(R.id.directory_item_min_pb);
                            holder.itemIcon = (ImageView) view.findViewById(R.id.item_iocn);
                            holder.speedText = (TextView) view.findViewById(R.id.down_speed__tv);
                            holder.sizeText = (TextView) view.findViewById(R.id.size_tv);
                            openItem(item.getCatalogueInfo(), holder);
                        }
                    }
                });
            }
            return itemView;

        }

    }

}
