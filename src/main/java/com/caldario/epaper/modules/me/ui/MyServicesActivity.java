/*
 * Shows the user's services in a RecyclerView and refreshes them after a purchase. loadData uses
 * the list kept on EApplication when there is one and otherwise calls fetchServices. On success,
 * fetchServices stores the list in UserPrefStore and on the application before showServices
 * redraws the adapter. Row taps go through one shared listener, attached to each row as it enters
 * the window, which opens the service detail for a result; a RESULT_OK from there is passed on and
 * triggers a new fetch.
 */
package com.caldario.epaper.modules.me.ui;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.me.adapter.MyServicesAdapter;
import com.caldario.epaper.modules.me.bean.ServiceDetail;
import com.caldario.epaper.modules.me.dao.MeDao;
import com.caldario.epaper.modules.me.util.MeNavigator;
import com.caldario.epaper.util.RequestCallback;
import com.caldario.epaper.util.UserPrefStore;
import com.caldario.mobilelib.bean.UserInfoBase;
import com.caldario.mobilelib.ui.BaseActivity;

import java.io.Serializable;
import java.util.List;

/**
 * 我的服务: the user's services with their state (MyServicesAdapter), from the session's list or,
 * without one, from the server. A row opens the service (to renew or buy it, request 1004); when
 * something was bought there, the list is fetched again and this screen answers RESULT_OK.
 */
public class MyServicesActivity extends BaseActivity {

    /**
     * Request code of the service detail screen, checked in onActivityResult.
     */
    private static final int REQUEST_SERVICE_DETAIL = 1004;

    private RecyclerView recyclerView;
    private View emptyView;
    private MyServicesAdapter adapter;
    private EApplication app;

    /** Each row carries its ServiceDetail as tag (MyServicesAdapter). */
    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A row without a ServiceDetail tag does nothing when tapped.
            ServiceDetail detail = (ServiceDetail) v.getTag();
            if (detail != null) {
                MeNavigator.jumpToServiceDetail(MyServicesActivity.this, R.string.go_back,
                        detail.getServiceType(), detail.getSign(), REQUEST_SERVICE_DETAIL, "");
            }
        }
    };

    @Override
    protected int setView() {
        return R.layout.activity_my_services;
    }

    @Override
    protected void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.my_services_rv);
        emptyView = findViewById(R.id.empty_view);
    }

    @Override
    protected void initEvent() {
        // Rows get the click listener as they attach and lose it as they detach, so a detached row
        // never keeps it.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(rowClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                view.setOnClickListener(null);
            }
        });
    }

    @Override
    protected void init() {
        setTitleText("我的服务");
        app = (EApplication) getApplication();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with no items; showServices fills it.
        adapter = new MyServicesAdapter(this, null);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        // Only a null list leads to the server; an empty session list is shown as empty without
        // fetching.
        List<ServiceDetail> details = app.getServiceDetailList();
        if (details != null) {
            showServices(details);
        } else {
            fetchServices();
        }
    }

    /**
     * Fetches the user's services and keeps them for the session and the next start.
     */
    private void fetchServices() {
        UserInfoBase user = app.getUserInfo();
        // Without a signed-in user, nothing is fetched and no progress bar is shown.
        if (user == null) {
            return;
        }
        showMiddleProgressBar(getTitleText());
        MeDao.getInstance().getServiceDetails(app, EApplication.appType, user.getUserId(), 0,
                new RequestCallback(this, user.getUserId() + "") {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void success(Object data) {
                        hideMiddleProgressBar();
                        List<ServiceDetail> details = (List<ServiceDetail>) data;
                        // The list is saved under this key, then put on the application so that
                        // loadData can skip the server.
                        UserPrefStore.getInstance().saveSerializable("SHARE_KEY_SERVICE_DETAIL_LIST",
                                (Serializable) details);
                        app.setServiceDetailList(details);
                        showServices(details);
                    }

                    @Override
                    public void failed(int code, Object result) {
                        // A failure with a code goes through RequestCallback's own handling first;
                        // the uncoded failure below only hides the progress bar.
                        super.failed(code, result);
                        hideMiddleProgressBar();
                    }

                    @Override
                    public void failed(Object result) {
                        hideMiddleProgressBar();
                    }
                });
    }

    private void showServices(List<ServiceDetail> details) {
        // The adapter is cleared before adding, so a fetch after a purchase replaces the rows
        // instead of appending them.
        adapter.clearItems();
        adapter.addItems(details);
        // Emptiness is read from the adapter after it is filled.
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SERVICE_DETAIL && resultCode == RESULT_OK) {
            // Any other result leaves the list untouched. On RESULT_OK the caller is told as well,
            // and fetchServices goes to the server even though a session list exists, overwriting
            // that list.
            setResult(RESULT_OK);
            fetchServices();
        }
    }
}
