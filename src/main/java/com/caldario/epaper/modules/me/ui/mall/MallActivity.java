/*
 * Fetches every service once when the screen loads and gives the same list to the adapter twice:
 * in full, and filtered to those with a promotion price for the banner. When offline or when the
 * request fails, only the empty view is shown, and the loading view is hidden on every reply path.
 * The screen also relays purchases: a RESULT_OK from the service detail it opened becomes its own
 * result, data included, so whoever opened the mall learns what was bought.
 */
package com.caldario.epaper.modules.me.ui.mall;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.me.adapter.MallServiceAdapter;
import com.caldario.epaper.modules.me.bean.Service;
import com.caldario.epaper.modules.me.dao.MeDao;
import com.caldario.epaper.util.RequestCallback;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.mobilelib.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 微商城: the services on sale, the ones on promotion in a banner above them
 * (MallServiceAdapter). A service opens its detail screen (request 1004); when something was
 * bought or got there, this screen answers RESULT_OK with that screen's data (INTENT_FLAG_OBJ,
 * the Service).
 */
public class MallActivity extends BaseActivity {

    /** Request code of the service detail, as MallServiceAdapter and ItemServiceBrief start it. */
    private static final int REQUEST_SERVICE_DETAIL = 1004;

    private RecyclerView recyclerView;
    private View emptyView;
    private MallServiceAdapter adapter;

    @Override
    protected int setView() {
        return R.layout.activity_mall;
    }

    @Override
    protected void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.mall_rv);
        emptyView = findViewById(R.id.empty_view);
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void init() {
        setTitleText("微商城");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MallServiceAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * All services of the app (service id 0).
     */
    @Override
    protected void loadData() {
        // Offline, the loading view is never shown, so there is nothing to hide, and the empty
        // view stands in for the list.
        if (!NetworkUtils.isOnline()) {
            showToastError(R.string.connect_disable);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        showLoadingView();
        MeDao.getInstance().getServices(EApplication.appType, 0,
                new RequestCallback(this, EApplication.getInstance().getUserInfo().getUserId() + "") {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void success(Object data) {
                        hidenLoadingView();
                        List<Service> services = (List<Service>) data;
                        // A null reply is treated as an empty list so that promoted and isEmpty
                        // below need no null checks.
                        if (services == null) {
                            services = new ArrayList<Service>();
                        }
                        // promoted keeps the order of the reply, and a promoted service appears
                        // both in the banner and in the full list.
                        adapter.setTopServices(promoted(services));
                        adapter.setServices(services);
                        emptyView.setVisibility(services.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void failed(int code, Object result) {
                        super.failed(code, result);
                        hidenLoadingView();
                        // On failure the empty view is shown regardless of what the adapter
                        // already holds.
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void failed(Object result) {
                        hidenLoadingView();
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * The services with a promotion price, for the banner.
     */
    private List<Service> promoted(List<Service> services) {
        List<Service> top = new ArrayList<Service>();
        for (Service service : services) {
            // A promotion counts only when its price string is non-null and non-empty, so a
            // promotion with an empty price stays out of the banner.
            if (service.getPromotion() != null && service.getPromotion().getPrice() != null
                    && !service.getPromotion().getPrice().isEmpty()) {
                top.add(service);
            }
        }
        return top;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled details are ignored, leaving the result as it was.
        // Because setResult keeps only the last call, a later purchase overwrites an earlier one.
        // The screen is not finished here, so the user stays in the mall and the caller gets the
        // data when the mall closes.
        if (requestCode == REQUEST_SERVICE_DETAIL && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
        }
    }
}
