/*
 * Shows the signed-in user's books as a paged list, first from a locally cached copy and then from
 * the server, with pull-to-refresh and load-more. onActivityCreated finds the views, binds
 * listeners, builds the adapter and then calls loadBookcase, so later code can rely on the views
 * and adapter existing. Every server fetch goes through requestPage, which reads the shared page
 * and refreshing fields to decide whether to replace or append to bookList. An edit mode lets the
 * user pick books through EventBus events and delete them, and each delete, add or manage result
 * reloads from page 1.
 */
package com.caldario.epaper.modules.epaper.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.baidu.mobstat.StatService;
import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.bean.AddEvent;
import com.caldario.epaper.modules.epaper.adapter.EpaperGridAdapter;
import com.caldario.epaper.modules.epaper.bean.DeleteEP;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.epaper.bean.UserEpage;
import com.caldario.epaper.modules.epaper.data.EpaperApi;
import com.caldario.epaper.modules.epaper.util.EpaperNavigator;
import com.caldario.epaper.ui.MainActivity;
import com.caldario.epaper.ui.BaseFragment;
import com.caldario.epaper.util.RequestCallback;
import com.caldario.epaper.util.UserPrefStore;
import com.caldario.eventbus.EventBus;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.DeviceUtils;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.mobilelib.callback.BaseCallback;
import com.caldario.mobilelib.widget.ConfirmDialog;
import com.caldario.mobilelib.widget.TitleBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the swipe layout's listeners; onLoadMore() appends the next page and onRefresh()
 * reloads from page 1.
 */
public class BookcaseFragment extends BaseFragment implements  View.OnClickListener,
        com.aspsine.swipetoloadlayout.OnLoadMoreListener, com.aspsine.swipetoloadlayout.OnRefreshListener{

    private View rootView;
    private RecyclerView recyclerView;
    private SwipeToLoadLayout swipeLayout;
    private View noBookTips;
    private View noNetTips;
    private TitleBar titleBar;
    /**
     * Built in initAdapter and fed the same list object as bookList by each setItems call, so
     * changes to bookList's items show in the adapter.
     */
    private EpaperGridAdapter bookcaseAdapter;
    private int screenWidth;
    private int screenHeight;
    /**
     * Set once in initAdapter from the screen width and passed to the adapter; height keeps a
     * 150:210 ratio.
     */
    private float itemWidth;
    private float itemHeight;
    private TextView changeModeButton;
    private TextView addBookButton;
    private final String tag = "EpaperFragment";
    protected boolean refreshing = true;// 下拉刷新还是加载更多的标志
    private int pageSize = 12;// 每一页显示的数据条数
    private int page = 1;// 要请求的页码
    protected boolean noBook = false;// 没有书籍

    /**
     * After a fetch that reaches the server's total count, the last element is a placeholder with
     * the add-entrance flag set rather than a real book.
     */
    private List<EpaperInfo> bookList = new ArrayList<>();//书架中的所有书籍
    /**
     * Filled from selection events and cleared whenever edit mode ends or a delete succeeds.
     */
    private List<EpaperInfo> deleteList = new ArrayList<>();//选中要删除的书籍
    private boolean editMode = false;//true为编辑模式,false为正常模式

    public BookcaseFragment() {
    }

    public static BookcaseFragment newInstance() {
        return new BookcaseFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_epaper, container, false);

        return rootView;
    }



    /**
     * initViews must run before initAdapter, which sets the adapter on recyclerView, and both
     * before refresh, whose cache callback calls bookcaseAdapter.setItems.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        bindListeners();
        initAdapter();
        refresh();
        EventBus.getDefault().register(this);
    }


    private void initViews() {

        recyclerView = (RecyclerView) rootView.findViewById(R.id.swipe_target);
        swipeLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.swipe_toLoad_layout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        titleBar = (TitleBar) rootView.findViewById(R.id.epaper_title_bar);

        noBookTips = rootView.findViewById(R.id.handle_no_book_tips);
        noNetTips = rootView.findViewById(R.id.handle_no_net_tips);
        changeModeButton = (TextView) rootView.findViewById(R.id.btn_change_mode);
        addBookButton = (TextView) rootView.findViewById(R.id.btn_add_book);


    }

    /**
     * The fragment itself is the refresh and load-more listener, so swipe gestures go to onRefresh
     * and onLoadMore.
     */
    protected void bindListeners() {
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
        changeModeButton.setOnClickListener(this);
        rootView.findViewById(R.id.btn_add_book).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In edit mode this button is the delete button and does nothing while no book is
                // selected; otherwise it opens the add-book screen.
                if (editMode) {
                    if (!deleteList.isEmpty()) {
                        showDeleteConfirm();
                    }
                } else {
                    // Request code 102 is handled in onActivityResult, which reloads page 1 when
                    // the screen returns RESULT_OK.
                    EpaperNavigator.openAddBook(R.string.go_back, activity,BookcaseFragment.this, 102);
                }
            }
        });
        //触发点击事件时直接复制[+]事件
        rootView.findViewById(R.id.tx_add_book).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EpaperNavigator.openAddBook(R.string.go_back, activity, BookcaseFragment.this, 102);
            }
        });
        //btn_retry 重试,刷新
        rootView.findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry starts over from page 1 as a refresh, so a success replaces whatever
                // bookList holds.
                refreshing = true;
                page = 1;
                requestPage(page);
            }
        });

    }

    /**
     * Only btn_change_mode is routed here; it flips edit mode each tap.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_change_mode) {//切换编辑模式
            if (!editMode) {
                setEditMode(true);
            } else {
                setEditMode(false);
            }
        }

    }

    /**
     * 适配器实例化
     */
    private void initAdapter() {
        // The usable height takes 92 dp off the screen height in pixels.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels
                - DeviceUtils.dip2px(92);
        // On a 1080 px wide screen this gives 324 px wide and 324 * 210 / 150 = 453.6 px high
        // items.
        itemWidth = screenWidth * 0.3F;
        itemHeight = itemWidth * 210 / 150;
        bookcaseAdapter = new EpaperGridAdapter(this, itemWidth, itemHeight);
        recyclerView.setAdapter(bookcaseAdapter);


        titleBar.setTitle("书桌");
        titleBar.hideBackButton();
    }


    /**
     * Reloads through the cache first, so the user sees saved books before the server answers.
     */
    public void refresh() {
        loadBookcase();

    }

    /**
     * The same fixed key is used to read the cache in loadBookcase and write it after a first-page
     * fetch.
     */
    private String getCacheKey() {
        return "SHARE_KEY_BOOKCASE";
    }



    @Override
    public void onResume() {
        super.onResume();
       CWLog.e("TAT","【Fragement】----onResume");
        StatService.onResume(this);

        if (((MainActivity)activity).getCurrentFragment() instanceof BookcaseFragment) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onActivityCreated so events stop reaching a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread. Event 2 opens the manage screen with the full
     * bookList, and event 3 adds or removes one book from the delete selection.
     */
    public void onEventMainThread(AddEvent event) {
        if (event.getEvent()==2) {
            // Request code 101 is handled in onActivityResult, which reloads page 1 on RESULT_OK.
            EpaperNavigator.openBookManage(R.string.go_back,
                    activity, BookcaseFragment.this, bookList, 101);


        } else if (event.getEvent()==3) {//选择时处理
            if (event.isSelect()){//被选中加入编辑集合
                if (deleteList==null){
                    deleteList = new ArrayList<>();
                }
                // The contains check keeps a book from being queued twice if the select event
                // repeats.
                if (!deleteList.contains(event.getEpaperInfo())){
                    deleteList.add(event.getEpaperInfo());
                }
            }else{//被取消,从删除集合中移除
                if (deleteList.contains(event.getEpaperInfo())){
                    deleteList.remove(event.getEpaperInfo());
                }
            }
            //处理当前的选择状态
            for (int i = 0; i < bookcaseAdapter.getItems().size(); ++i) {
                // Items are matched by product id, so only the first adapter item with that id
                // gets the new selection flag.
                if (bookcaseAdapter.getItems().get(i).getProductId().equals(event.getEpaperInfo().getProductId())){
                    bookcaseAdapter.getItems().get(i).setSelectDelete(event.isSelect());
                    break;
                }
            }
            Log.d(tag,"#######mDeleteInfoList.size()########"+deleteList.size());

            // The delete button turns red only while at least one book is selected, and gray again
            // when the selection empties.
            if (deleteList.isEmpty()){
                addBookButton.setTextColor(getResources().getColor(R.color.gray));
            }else{
                addBookButton.setTextColor(getResources().getColor(R.color.red));
            }
        }
    }

    /**
     * 询问是否取消收藏
     */
    private void showDeleteConfirm() {

        // The message is formatted with the number of selected books; only the positive button
        // starts the delete.
        ConfirmDialog confirmDialog;
        confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setMessage(getString(R.string.str_confirm_delete,deleteList.size()));
        confirmDialog.setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteSelected();


            }
        });
        confirmDialog.setNegativeButton(R.string.str_cancel,null);
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.show();
    }

    //抽离出的加载或获取书架数据,方法
    public void loadBookcase() {

        // A cache hit shows the saved list at once and still fetches page 1 to bring it up to
        // date. A failure with a code fetches page 1 when online, else shows the no-network tips.
        UserPrefStore.getInstance().loadSerializable(
                getCacheKey(), new BaseCallback() {

                    @Override
                    public void success(Object result) {

                        // The cached value is what requestPage saved, an ArrayList of EpaperInfo.
                        bookList = (List<EpaperInfo>) result;
                        bookcaseAdapter.setItems(bookList);
                        refreshing = true;
                        page = 1;
                        requestPage(page);

                    }

                    @Override
                    public void failed(Object error) {
                    }

                    @Override
                    public void failed(int code, Object error) {
                        if (NetworkUtils.isOnline()) {
                            refreshing = true;
                            page = 1;
                            requestPage(page);
                        } else {
                            noNetTips.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the manage result (101) and the add result (102) reload from page 1 as a refresh;
        // other codes and any non-OK result are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 101:
                    Log.d(tag,"#####删除书籍完成####");
                    refreshing = true;
                    page = 1;
                    requestPage(page);
                    break;
                case 102:
                    Log.d(tag,"##### 添加书籍完成####");
                    refreshing = true;
                    page = 1;
                    requestPage(page);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * The parameter shadows the page field, and the success callback advances the field through
     * BookcaseFragment.this.page.
     */
    private void requestPage(int page) {
        if (UserPrefStore.getInstance().isFirstLogin(true)) {
        }

    // No request is made without a signed-in user, so the swipe indicators then stay as they are.
    if (EApplication.getInstance().getUserInfo()!=null) {
        EpaperApi.getInstance().getUserBookcase(EApplication.brandId, page,
                pageSize, new RequestCallback(activity,EApplication.getInstance().getUserInfo().getUserId()+"") {
                    @Override
                    public void failed(int action, Object response) {
                        super.failed(action, response);
                        CWLog.e("TAT", "【EpaperFragment】    书籍列表获取失败1");
                        showRequestError(action, response);
                        // Both indicators are stopped because the same request serves refresh and
                        // load-more.
                        swipeLayout.setRefreshing(false);
                        swipeLayout.setLoadingMore(false);
                        hideLoading();
                    }

                    @Override
                    public void failed(Object response) {
                        CWLog.e("TAT", "【EpaperFragment】    书籍列表获取失败2");
                        hideLoading();
                        swipeLayout.setRefreshing(false);
                        swipeLayout.setLoadingMore(false);
                        // The no-network tips are shown only when this failure happens while
                        // offline.
                        if (!NetworkUtils.isOnline()) {
                            Log.d(tag,"######无网络#####");
                            showToast(
                                    getString(R.string.connect_disable5));
                            noNetTips.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void success(Object response) {
                        CWLog.e("TAT", "【EpaperFragment】    书籍列表获取成功");
                        swipeLayout.setRefreshing(false);
                        swipeLayout.setLoadingMore(false);


                        UserEpage userEpage = (UserEpage) response;

                        List<EpaperInfo> list = new ArrayList<>();

                          // A null response leaves list empty, which counts as no books on refresh
                          // and as no more data on load-more.
                          if (null != userEpage) {
                            list = userEpage
                                    .getProduct();
                            Log.d(tag,"######userEpage.getTotalCount()#####"+userEpage.getTotalCount());
                        }

                        // Replaces the list. With data it caches the page and moves to page 2; an
                        // empty result marks noBook.
                        if (refreshing) {
                            if (null != list && list.size() > 0) {
                                noBook = false;
                                // The saved list is its own ArrayList, so the add-entrance item
                                // later appended to bookList is not in it.
                                UserPrefStore
                                        .getInstance()
                                        .saveSerializable(
                                                getCacheKey(),
                                                new ArrayList<>(list));
                                BookcaseFragment.this.page++;
                            } else {
                                list = new ArrayList<>();
                                noBook = true;
                            }
                            bookList = list;

                            // Adds the add-entrance item once every book is loaded. With a total
                            // of 20 and 12 per page, page 1 brings 12 books and no entrance, and
                            // load-more brings 8 more, so 20 equals the total and the entrance is
                            // added.
                            if (userEpage!=null && userEpage.getTotalCount() == bookList.size()) {
                                EpaperInfo info = new EpaperInfo();
                                info.setAddEntrance(true);
                                bookList.add(info);
                            }


                            bookcaseAdapter.setItems(bookList);


                        } else {
                            // Appends the page and advances page only when it held books; an empty
                            // page leaves page unchanged so the next load-more asks again.
                            if (null != list && list.size() > 0) {
                                noBook = false;
                                bookList.addAll(list);
                                //设置添加按钮
                                if (userEpage!=null && userEpage.getTotalCount() == bookList.size()) {
                                    EpaperInfo info = new EpaperInfo();
                                    info.setAddEntrance(true);
                                    bookList.add(info);
                                }

                                bookcaseAdapter.setItems(bookList);

                                Log.d(tag,"######mBookCaseAdapter.getDataList().size()#####"+bookcaseAdapter.getItems().size());
                                BookcaseFragment.this.page++;
                            } else {
                                Toast.makeText(getActivity(),
                                        "没有更多数据了", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Any successful answer hides the no-network tips, even one with no books.
                        noNetTips.setVisibility(View.GONE);

                        if (noBook) {

                            noBookTips.setVisibility(View.VISIBLE);
                            changeModeButton.setVisibility(View.INVISIBLE);
                            // With no books, edit mode is left and its selection cleared, and the
                            // tab bar is shown again.
                            setEditMode(false);
                            getActivity().sendBroadcast(new Intent("BROADCAST_SHOW_TAB_BAR"));
                        } else {
                            noBookTips.setVisibility(View.GONE);
                            changeModeButton.setVisibility(View.VISIBLE);

                        }
                    }
                });
    }
    }

    /**
     * Entering edit mode hides the tab bar by broadcast and shows the buttons as cancel and
     * delete. Leaving it shows the tab bar, restores the edit and add labels, and clears every
     * selection.
     */
    private void setEditMode(boolean isEdit) {
        if (!isEdit) {
            changeModeButton.setText("编辑");
            editMode = false;
            bookcaseAdapter.setEditMode(editMode);

            addBookButton.setText("添加");
            addBookButton.setTextColor(getResources().getColor(R.color.black));
            getActivity().sendBroadcast(new Intent("BROADCAST_SHOW_TAB_BAR"));
            bookcaseAdapter.setEditMode(editMode);

            // 取消编辑时清除选择的书籍
            deleteList.clear();
            // Clears each item's flag so no checkmarks remain when edit mode is entered again.
            for (int i = 0; i < bookcaseAdapter.getItems().size(); i++) {
                bookcaseAdapter.getItems().get(i).setSelectDelete(false);
            }
            bookcaseAdapter.notifyDataSetChanged();
        } else {
            editMode = true;
            changeModeButton.setText("取消");
            addBookButton.setText("删除");
            addBookButton.setTextColor(getResources().getColor(R.color.gray));
            // The tab bar is hidden through a broadcast intent, so the component that owns it must
            // listen for this action.
            getActivity().sendBroadcast(new Intent("BROADCAST_HIDE_TAB_BAR"));
            bookcaseAdapter.setEditMode(editMode);
            bookcaseAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onLoadMore() {
            // Requests the current page without resetting it, so results are appended. While page 1
            // is still to come for a desk that shows books (the cache, or the pages a failed
            // refresh left), it replaces them.
            refreshing = page == 1 && !noBook;
            requestPage(page);

    }

    @Override
    public void onRefresh() {
            // A manual refresh always restarts at page 1 and replaces bookList on success.
            refreshing = true;
            page = 1;
            requestPage(page);

    }

    /**
     * Sends one delete request for every selected book, each identified by product id and its
     * server's id. On success it leaves edit mode and refreshes from page 1; with nothing selected
     * no request is made.
     */
    public void deleteSelected() {
        ArrayList<DeleteEP> deleteEPList = new ArrayList<>();
        for (EpaperInfo info : deleteList) {
            DeleteEP deleteEP = new DeleteEP();
            deleteEP.setProductId(info.getProductId());
            deleteEP.setServiceId(info.getServer().getId());
            deleteEPList.add(deleteEP);
        }

        if (deleteEPList.size() != 0) {
            showLoading();

            EpaperApi.getInstance().deleteBookcase(
                    EApplication.brandId, deleteEPList,
                    new RequestCallback(getActivity()) {
                        @Override
                        public void failed(int action, Object response) {
                            super.failed(action, response);
                            CWLog.e("TAT", "setDelBookcase 上传失败");
                            hideLoading();
                            Log.d(tag,"######删除失败#####"+response.toString());
                        }

                        @Override
                        public void failed(Object response) {
                            CWLog.e("TAT", "setDelBookcase 上传失败");
                            hideLoading();
                        }

                        @Override
                        public void success(Object response) {
                            CWLog.e("TAT",
                                    "setDelBookcase  上传成功");
                            Log.d(tag,"######删除成功#####");
                            deleteList.clear();
                            setEditMode(false);
                            // onRefresh resets page to 1, so the list is rebuilt without the
                            // deleted books.
                            onRefresh();
                            hideLoading();
                        }
                    });
        }
    }




}
