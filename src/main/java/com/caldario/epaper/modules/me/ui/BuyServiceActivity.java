/*
 * Shows one service's details, prices, trial offer and included newspapers, and lets the user buy
 * it, claim it free, or start a trial. preCreate reads the service id, sign state and tip text
 * from the launching intent. init shows the user's cached or fetched service records through
 * loadServiceDetails and refreshServiceState. loadData then fetches the service list, picks the
 * matching service, fills the views, preselects a price and loads the first newspaper page. The
 * buy button sends the user down one of three paths: a signed free order, a trial request, or a
 * signed payment URL handed to the payment activity. Each path ends by refreshing the records and
 * finishing with result extras. The fields for the selected price, service, current record, pay
 * result and page number are shared by all of these asynchronous callbacks.
 */
package com.caldario.epaper.modules.me.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.adapter.BookAddAdapter;
import com.caldario.epaper.modules.epaper.bean.BasePaging;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.epaper.data.EpaperApi;
import com.caldario.epaper.modules.epaper.util.EpaperNavigator;
import com.caldario.epaper.modules.me.adapter.ServicePriceAdapter;
import com.caldario.epaper.modules.me.bean.ExperimentService;
import com.caldario.epaper.modules.me.bean.Price;
import com.caldario.epaper.modules.me.bean.SchoolDetail;
import com.caldario.epaper.modules.me.bean.Service;
import com.caldario.epaper.modules.me.bean.ServiceDetail;
import com.caldario.epaper.modules.me.bean.Trial;
import com.caldario.epaper.modules.me.dao.MeAction;
import com.caldario.epaper.modules.me.dao.MeDao;
import com.caldario.epaper.modules.me.ui.mall.ItemServiceInfo;
import com.caldario.epaper.util.AppConstants;
import com.caldario.epaper.util.DateUtil;
import com.caldario.epaper.util.ErrorHandler;
import com.caldario.epaper.util.PaySigner;
import com.caldario.epaper.util.RequestCallback;
import com.caldario.epaper.util.UserPrefStore;
import com.caldario.epaper.widget.ListViewForScrollView;
import com.caldario.epaper.widget.NoScrollListView;
import com.caldario.epaper.widget.PullToRefreshView;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.libs.utils.volley.BaseRequest;
import com.caldario.libs.utils.volley.HttpHelper;
import com.caldario.libs.utils.volley.HttpRequest;
import com.caldario.mobilelib.application.BaseApplication;
import com.caldario.mobilelib.listener.BackListener;
import com.caldario.mobilelib.listener.OnRepeatClickListener;
import com.caldario.mobilelib.bean.UserInfoBase;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.widget.ConfirmDialog;
import com.caldario.mobilepay.bean.PayDetail;
import com.caldario.mobilepay.bean.SignParms;
import com.caldario.mobilepay.bean.SignResult;
import com.caldario.mobilepay.ui.EMainActivity;
import com.caldario.mobilepay.util.PayUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Acts as the price listener and the pull-to-refresh listener for its own views. Most fields are
 * filled in by network callbacks, so their values depend on which request has already answered.
 */
public class BuyServiceActivity extends BaseActivity implements ItemServiceInfo.OnPriceSelectedListener, PullToRefreshView.HeaderRefreshListener, PullToRefreshView.FooterRefreshListener
{
    /**
     * Holds the service's price options. Its adapter is created in loadData and also drives the
     * selected price fields.
     */
    private NoScrollListView priceList;
    /**
     * Created in setupNewspapers over the shared newspapers list. loadNewspapers calls
     * notifyDataSetChanged on it, so it must exist before any page arrives.
     */
    private BookAddAdapter newspaperAdapter;
    
    private ListViewForScrollView bookList;
    /**
     * Backing list shared with newspaperAdapter. A first page replaces its contents and later
     * pages are appended.
     */
    private List<EpaperInfo> newspapers = new ArrayList<EpaperInfo>();
    private LinearLayout noDataLayout;
    
    private TextView serviceName;
    private TextView servicePeriod;
    private TextView serviceSumText;
    
    private TextView expireText;
    /**
     * Made visible when no matching service is found. For an active record, refreshServiceState
     * sets its text to the expiry date.
     */
    TextView serverExpiredText;
    private ImageView serviceLogo;
    private Button buyButton;
    
    private ViewGroup serviceContainer;
    private LinearLayout freePriceLayout;
    private ImageView serviceDownArrow;
    private TextView freePriceText;
    private ImageView freeCheckBox;
    
    ScrollView scrollView;
    
    private PullToRefreshView refreshView;
    /**
     * One-based page index for the newspaper list. Header refresh resets it to 1 and footer
     * refresh increments it; each page asks for 12 items.
     */
    private int pageNo = 1;
    
    /**
     * Only the renew confirmation dialog is kept here, so an open one can be dismissed before a
     * new one replaces it.
     */
    private ConfirmDialog dialog;
    
    /**
     * Taken from the application's school detail, or 0 when there is none. It is reused for every
     * refresh.
     */
    private int schoolId;
    
    /**
     * Starts as the intent extra (default -1) and is replaced by the service's sign once loadData
     * finds it. refreshServiceState copies it onto the probe record used for lookup.
     */
    private int signState;
    /**
     * Set from the chosen trial's getTrlalsum. It feeds both the free trial label and the trial
     * success dialog.
     */
    private int trialDays;
    /**
     * From the intent, defaulting to 0. It identifies the service in the service list, in the
     * user's records and in newspaper requests.
     */
    private int serviceId;
    /**
     * When non-empty it replaces expireText: init shows tipsText instead, and every branch of
     * refreshServiceState hides expireText.
     */
    private String tipText;
    
    private TextView tipsText;
    private LinearLayout buyServiceLayout;
    
    /**
     * Stays -1 until the payment activity answers. goBack returns RESULT_OK only when it is 0 or
     * more.
     */
    private int payResult = -1;
    /**
     * Used only to delay ending the refresh animation.
     */
    private Handler handler = new Handler();
    
    private TextView buyCountText;
    
    /**
     * A value of -1 marks no selection in all three selection fields. The paid branch of the buy
     * button returns early while any of them is still -1.
     */
    private float selectedPrice = -1f;
    private float selectedOriginalPrice = -1f;
    private int selectedUnit = -1;
    
    private boolean inTrial = false;
    private EApplication app;
    /**
     * The user's service records, taken from the application cache or fetched, and searched by
     * refreshServiceState.
     */
    List<ServiceDetail> serviceDetails;
    
    private TextView networkErrorText;
    private Service service;
    /**
     * This service's record if the user has one. Otherwise it is the probe built in
     * refreshServiceState, with bExpired set to true. It is null only until refreshServiceState
     * has run.
     */
    ServiceDetail currentServiceDetail;
    /**
     * Latest records from fetchPurchasedServices. They are sent back in the result when finishing
     * after a payment.
     */
    private List<ServiceDetail> purchasedServices;
    
    @Override
    protected void preCreate()
    {
        Intent intent = getIntent();
        if (null != intent)
        {
            // Missing extras give a sign of -1, an id of 0 and a null tip, which init treats as
            // empty.
            signState = intent.getIntExtra("INTENT_FLAG_SIGN", -1);
            serviceId = intent.getIntExtra("INTENT_FLAG_ID", 0);
            tipText = intent.getStringExtra("INTENT_FLAG_TIP");
        }
    }
    
    @Override
    protected int setView()
    {
        return R.layout.activity_buy_service;
    }
    
    @Override
    protected void findViews()
    {
        serverExpiredText = (TextView) findViewById(R.id.tv_server_Expired);
        serviceContainer = (ViewGroup) findViewById(R.id.buy_service_container);
        expireText = (TextView) findViewById(R.id.tv_buy_service_expire);
        serviceLogo = (ImageView) findViewById(R.id.buy_service_logo);
        serviceName = (TextView) findViewById(R.id.buy_service_name);
        servicePeriod = (TextView) findViewById(R.id.buy_service_period);
        serviceSumText = (TextView) findViewById(R.id.buy_service_sum);
        
        bookList = (ListViewForScrollView) findViewById(R.id.lv_book_list);
        noDataLayout = (LinearLayout) findViewById(R.id.buy_service_no_data);
        networkErrorText = (TextView) findViewById(R.id.net_work_error);
        
        buyButton = (Button) findViewById(R.id.btn_buy_service);
        
        refreshView = (PullToRefreshView) findViewById(R.id.service_refresh_view);
        tipsText = (TextView) findViewById(R.id.tv_tips);
        priceList = (NoScrollListView) findViewById(R.id.nllv_price_list);
        freePriceLayout = (LinearLayout) findViewById(R.id.ll_free_price_item);
        freeCheckBox = (ImageView) findViewById(R.id.iv_free_checked);
        scrollView = (ScrollView) findViewById(R.id.sll_scroll);
        freePriceText = (TextView) findViewById(R.id.tv_free_price);
        buyCountText = (TextView) findViewById(R.id.tv_buy_count);
        buyServiceLayout = (LinearLayout) findViewById(R.id.ll_buy_service);
        serviceDownArrow = (ImageView) findViewById(R.id.iv_service_down);
        
        setGoBackListener(new BackListener()
        {
            @Override
            public void goBack()
            {
                // The result code follows payResult. For example, a payment that returned
                // pay_result 0 sets payResult to 0 and gives RESULT_OK. Leaving without paying
                // keeps -1 and gives RESULT_CANCELED. In both cases the value is attached as
                // INTENT_FLAG_PAY.
                Intent intent = new Intent();
                intent.putExtra("INTENT_FLAG_PAY", payResult);
                if (payResult >= 0)
                {
                    setResult(RESULT_OK, intent);
                }
                else
                {
                    setResult(RESULT_CANCELED, intent);
                }
                finish();
            }
        });
    }
    
    @Override
    protected void initEvent()
    {
        bookList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Opens the tapped newspaper, passing the fixed arguments 2 and -1 along with this
                // service's id.
                EpaperInfo epaperInfo = (EpaperInfo) parent.getItemAtPosition(position);
                if (null != epaperInfo)
                {
                    EpaperNavigator.openEpaper(R.string.go_back, BuyServiceActivity.this, epaperInfo, 2, -1, serviceId);
                }
            }
        });
        
        buyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The branch order matters. Sign 3 always takes the free order path, whatever the
                // label says. Otherwise the trial path is chosen only by the exact button text
                // "免费体验" (free trial), which loadData and the free row click set. Any change to
                // that label must be made in all three places.
                if (service != null && service.getSign() == 3)
                {
                    requestSignOrder("1", service);
                }
                else if (buyButton.getText().toString().equals("免费体验"))
                {
                    openExperiment2(service);
                }
                else
                {
                    // Guards the paid path. While the trial is offered no price is preselected, so
                    // the user has to tap a price first.
                    if (service == null || selectedPrice == -1f || selectedOriginalPrice == -1f || selectedUnit == -1)
                    {
                        return;
                    }
                    
                    // Counts the days from now to the record's expiry time. For a record expiring
                    // ten days ahead, days is 10 and a bought record asks for confirmation; an
                    // expired record gives a value below 1 and pays straight away.
                    int days;
                    if (currentServiceDetail != null)
                    {
                        days = DateUtil.daysBetween(new Date(), DateUtil.parseDate("yyyy-MM-dd HH:mm:ss", currentServiceDetail.getExpireTime()));
                    }
                    else
                    {
                        days = 0;
                    }
                    if (currentServiceDetail == null || days < 1)
                    {
                        payService(service, selectedPrice, selectedOriginalPrice, selectedUnit);
                    }
                    else
                    {
                        // Only bought records ask for confirmation before renewing; trial records
                        // go straight to payment.
                        if (currentServiceDetail.isBuy())
                        {
                            // Closes any earlier confirmation so that only one is on screen.
                            if (null != dialog && dialog.isShowing())
                            {
                                dialog.dismiss();
                            }
                            dialog = new ConfirmDialog(BuyServiceActivity.this);
                            // The message reads "service expires in N days, confirm purchase?"
                            // using the days value computed above.
                            dialog.setMessage("服务还有" + days + "天到期，是否确认购买？");
                            dialog.setCancelable(false);
                            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            });
                            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Reads the selection fields when the button is pressed, not
                                    // when the dialog was built, so a change made in between is
                                    // the one that gets paid.
                                    payService(service, selectedPrice, selectedOriginalPrice, selectedUnit);
                                    dialog.dismiss();
                                }
                            }).show();
                        }
                        else
                        {
                            payService(service, selectedPrice, selectedOriginalPrice, selectedUnit);
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Asks the server for a signed order for a sign 3 service. It builds the payment parameters
     * from the current selection, posts them as a get-order request and, when the order needs no
     * payment, finishes as a successful acquisition.
     */
    public void requestSignOrder(String rechargeType, final Service item)
    {
        try
        {
            // Uses selectedOriginalPrice and selectedUnit, so the selection fields must already
            // hold the preselected first price.
            SignParms signParms = PaySigner.getInstance().buildSignParams(getUserInfoBase().getUserId(), getUserInfoBase().getRealName(), item.getName(), item.getLogo(), selectedOriginalPrice,
                    item.getDesc(), selectedUnit, 1, "", "", item.getId() + "", "0", "1", "2", "", "", item.getId() + "", null)
                    .getSingParms();
            
            if (signParms != null)
            {
                // The request module and action keys route the call to MeAction's get-order
                // handler. The remaining keys copy fields out of the signed parameters.
                Map<String, String> map = new HashMap<String, String>();
                map.put("REQUEST_MODULES", MeAction.class.getName());
                map.put("REQUEST_ACTION", MeAction.ACTION_REF_PLAY_GET_ORDER);
                map.put("brandId", String.valueOf(signParms.getBrandId()));
                map.put("serviceId", signParms.getServiceId());
                map.put("userId", String.valueOf(signParms.getUserId()));
                map.put("userName", signParms.getUserName());
                map.put("total_fee", PayUtil.radixPoint(signParms.getTotal_fee(), 2));
                map.put("goods_num", String.valueOf(signParms.getGoods_num()));
                map.put("rechargeType", rechargeType);
                
                HttpRequest baseRequest = new HttpRequest(map, new Response.ErrorListener()
                {
                    
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        CWLog.d("debug", error.toString() + "getSignServerOrder获取订单签名出错 onErrorResponse!");
                        Toast toast = Toast.makeText(BuyServiceActivity.this, "获取失败", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        
                    }
                }, new BaseRequest.ResponseCallback()
                {
                    
                    @Override
                    public void success(Object data, int code, int total, String msg)
                    {
                        CWLog.e("debug", String.valueOf(data));
                        // Counts as success only when both code and total are 0. Anything else
                        // shows the same failure toast.
                        if (code == 0 && total == 0)
                        {
                            SignResult signResult = (SignResult) data;
                            
                            if (signResult.isFlag())
                            {
                                // A flagged result with an empty bugmsg is treated as a zero-cost
                                // acquisition. A flagged result with any other bugmsg leaves the
                                // screen unchanged and shows no message.
                                if ("".equals(signResult.getBugmsg()))
                                {//0元购买
                                    // Starts a record refresh with action 0 but does not wait for
                                    // it, because the activity finishes a few lines later.
                                    fetchPurchasedServices(0);
                                    CWLog.d("debug", "getSignServerOrder成功结果:msg:=0元购买 ");
                                    Toast toast = Toast.makeText(BuyServiceActivity.this, "获取成功", Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    Intent intent = new Intent();
                                    intent.putExtra("INTENT_FLAG_OBJ", item);
                                    intent.putExtra("INTENT_FLAG_PAY", 0);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                                
                                
                            }
                            else
                            {
                                CWLog.d("debug", "getSignServerOrder获取签名失败 ");
                                Toast toast = Toast.makeText(BuyServiceActivity.this, "获取失败", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        }
                        else
                        {
                            CWLog.d("debug", "getSignServerOrder获取签名失败 ");
                            Toast toast = Toast.makeText(BuyServiceActivity.this, "获取失败", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                    
                    @Override
                    public void error(int code, String msg)
                    {
                        CWLog.d("debug", "getSignServerOrder获取签名失败 " + "error:" + code + "msg=" + msg);
                        Toast toast = Toast.makeText(BuyServiceActivity.this, "获取失败", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
                // The response data type is 2 and is parsed into SignResult, which is why success
                // can cast data to that class.
                baseRequest.setResponseDataType(2);
                baseRequest.setResponseClazz(SignResult.class);
                // A new Volley queue is created for every call to this method.
                RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
                requestQueue.add(baseRequest);
            }
            else
            {
                CWLog.d("debug", "getSignServerOrder签名参数为空:");
            }
        }
        catch (Exception e)
        {
            e.getStackTrace();
        }
    }
    
    @Override
    protected void init()
    {
        app = (EApplication) getApplication();
        
        // Shows the user's status from cached records before the service list arrives. loadData
        // calls it again once the service's real sign is known.
        loadServiceDetails();
        // The phone button is added for every app id except 1002.
        if (BaseApplication.appId != 1002)
        {
            setImgRightBtn(R.drawable.icon_phone_white);
            setImgRightBtnListener(new OnRepeatClickListener()
            {
                @Override
                public void avertRepeatOnClick(View v)
                {
                    dialServicePhone();
                    
                }
            });
        }
        refreshView.setOnFooterRefreshListener(this);
        refreshView.setEnablePullLoadMoreDataStatus(true);
        refreshView.setOnHeaderRefreshListener(this);
        
        // The same rule applies throughout: a non-empty tip hides the expiry label and shows the
        // tip instead.
        if (TextUtils.isEmpty(tipText))
        {
            expireText.setVisibility(View.VISIBLE);
            tipsText.setText("");
            tipsText.setVisibility(View.GONE);
        }
        else
        {
            
            expireText.setVisibility(View.GONE);
            tipsText.setVisibility(View.VISIBLE);
            tipsText.setText(tipText);
            
        }
    }
    
    @Override
    protected void loadData()
    {
        // When offline, only the error text is shown and nothing is fetched. This method is the
        // only place the service list is requested.
        if (!NetworkUtils.isOnline())
        {
            serviceContainer.setVisibility(View.GONE);
            networkErrorText.setVisibility(View.VISIBLE);
        }
        else
        {
            showLoadingView();
            MeDao.getInstance().getServices(EApplication.appType, serviceId, new RequestCallback(BuyServiceActivity.this, EApplication.getInstance().getUserInfo().getUserId() + "")
            {
                
                @Override
                public void failed(int code, Object result)
                {
                    super.failed(code, result);
                    ErrorHandler.handleError(BuyServiceActivity.this, result);
                    hideMiddleProgressBar();
                    hidenLoadingView();
                }
                
                @Override
                public void failed(Object result)
                {
                    ErrorHandler.handleError(BuyServiceActivity.this, result);
                    hideMiddleProgressBar();
                    hidenLoadingView();
                }
                
                @SuppressWarnings("unchecked")
                @Override
                public void success(Object item)
                {
                    hidenLoadingView();
                    List<Service> serviceList = (List<Service>) item;
                    // The service is found with indexOf on a probe that carries only the id, so
                    // the match depends on Service.equals. If nothing matches, service stays null
                    // and the expired layout is shown.
                    Service currentService = new Service();
                    currentService.setId(serviceId);
                    if (serviceList != null && !serviceList.isEmpty())
                    {
                        int index = serviceList.indexOf(currentService);
                        if (index >= 0)
                        {
                            service = serviceList.get(index);
                        }
                    }
                    
                    if (service != null)
                    {
                        // signState is updated before loadServiceDetails so that
                        // refreshServiceState's probe and its not-found branch use the service's
                        // own sign.
                        signState = service.getSign();
                        loadServiceDetails();
                        serviceId = service.getId();
                        setTitleText(service.getName());
                        // The text means "(N people have bought)". It is changed to "obtained"
                        // wording for sign 3 further down.
                        buyCountText.setText("(已有" + service.getBuycount() + "人购买)");
                        String logoUrl = service.getLogo();
                        
                        ImageLoader.getInstance().displayImage(TextUtils.isEmpty(logoUrl) ? "drawable://" + R.drawable.ic_launcher : logoUrl, serviceLogo, AppConstants.getHeadImageOptions());
                        serviceName.setText(service.getName());
                        // The period row is shown only when the period is neither null nor empty.
                        if (service.getPeriod() != null && !"".equals(service.getPeriod()))
                        {
                            servicePeriod.setText(getString(R.string.buy_service_period, service.getPeriod()));
                            servicePeriod.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            servicePeriod.setVisibility(View.GONE);
                        }
                        // Must run before any newspaper page loads, because it creates the adapter
                        // the load callback refreshes.
                        setupNewspapers();
                        // The price adapter is also captured by the click listeners below, which
                        // change its items' checked flags.
                        final ServicePriceAdapter priceAdapter = new ServicePriceAdapter(service.getPrice(), service);
                        priceList.setAdapter(priceAdapter);
                        // With no trial list at all, neither the trial offer nor a default price
                        // is set up, and the button keeps whatever text refreshServiceState gave
                        // it.
                        if (service.getTrial() != null)
                        {
                            List<Trial> trials = service.getTrial();
                            Trial trial = null;
                            if (trials != null)
                            {
                                // Only the first trial whose type id is 5 is considered.
                                for (Trial tempTrial : trials)
                                {
                                    if (tempTrial.getTrlaltypeId() == 5)
                                    {
                                        trial = tempTrial;
                                        break;
                                    }
                                }
                            }
                            
                            // The trial is offered only when its count is 0, its sum is above 0
                            // and the sign is not 3. For example, count 0 and sum 7 show "7天免费体验"
                            // (7-day free trial) and leave every price unselected.
                            if (trial != null && trial.getTrlalcount() == 0 && trial.getTrlalsum() > 0 && service.getSign() != 3)
                            {
                                trialDays = trial.getTrlalsum();
                                freePriceLayout.setVisibility(View.VISIBLE);
                                buyButton.setText("免费体验");
                                
                                freePriceText.setText(trialDays + "天免费体验");
                                
                            }
                            else
                            {
                                freePriceLayout.setVisibility(View.GONE);
                                // Sign 3 services are labelled "免费获取" (get free), and the count
                                // text switches to "obtained" wording.
                                if (service.getSign() == 3)
                                {
                                    buyButton.setText("免费获取");
                                    buyCountText.setText("(已有" + service.getBuycount() + "人获取)");
                                }
                                else
                                {
                                    buyButton.setText("立即购买");
                                }
                                // Preselects the first price. With prices 30 and 60 listed,
                                // selectedPrice and selectedOriginalPrice become 30, and
                                // selectedUnit becomes the first price's unit.
                                if (priceAdapter.getItems().size() > 0)
                                {
                                    ((Price) priceAdapter.getItems().get(0)).checked = true;
                                    selectedPrice = ((Price) priceAdapter.getItems().get(0)).getPrice();
                                    selectedOriginalPrice = ((Price) priceAdapter.getItems().get(0)).getPrice();
                                    selectedUnit = ((Price) priceAdapter.getItems().get(0)).getUnit();
                                }
                                priceAdapter.notifyDataSetChanged();
                            }
                        }
                        // Action 0 only sets RESULT_OK once the records arrive; it does not finish
                        // the screen.
                        fetchPurchasedServices(0);
                        priceList.setOnItemClickListener(new AdapterView.OnItemClickListener()
                        {
                            
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                            {
                                // Checks only the tapped row and copies its price and unit into
                                // the selection fields. It then clears the free trial box and
                                // switches the label back to "立即购买" (buy now), so the buy button
                                // takes the paid path.
                                for (int i = 0; i < priceAdapter.getItems().size(); i++)
                                {
                                    if (i == position)
                                    {
                                        ((Price) priceAdapter.getItems().get(i)).checked = true;
                                        selectedPrice = ((Price) priceAdapter.getItems().get(i)).getPrice();
                                        selectedOriginalPrice = ((Price) priceAdapter.getItems().get(i)).getPrice();
                                        selectedUnit = ((Price) priceAdapter.getItems().get(i)).getUnit();
                                    }
                                    else
                                    {
                                        ((Price) priceAdapter.getItems().get(i)).checked = false;
                                    }
                                    
                                }
                                freeCheckBox.setBackgroundResource(R.mipmap.check_box_check_false1);
                                priceAdapter.notifyDataSetChanged();
                                buyButton.setText("立即购买");
                                
                            }
                        });
                        freePriceLayout.setOnClickListener(new View.OnClickListener()
                        {
                            
                            @Override
                            public void onClick(View v)
                            {
                                // Unchecks every price row but leaves the selection fields
                                // unchanged. Only the "免费体验" label it sets makes the buy button
                                // take the trial path.
                                for (int i = 0; i < priceAdapter.getItems().size(); i++)
                                {
                                    ((Price) priceAdapter.getItems().get(i)).checked = false;
                                    priceAdapter.notifyDataSetChanged();
                                }
                                freeCheckBox.setBackgroundResource(R.mipmap.check_box_check_true1);
                                buyButton.setText("免费体验");
                                
                            }
                        });
                    }
                    else
                    {
                        // No service matched the id, so the screen shows the "server out" title
                        // and the expired and no-data views, and hides the service content.
                        setTitleText(R.string.server_out);
                        serverExpiredText.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.VISIBLE);
                        serviceContainer.setVisibility(View.GONE);
                        hideMiddleProgressBar();
                    }
                }
            });
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only successful results that carry data are handled. Request code 1 is the payment
        // activity started in startPay.
        if (resultCode == RESULT_OK && data != null)
        {
            switch (requestCode)
            {
            case 1:
                // A pay_result of 0 counts as paid. The refresh with action 1 then finishes the
                // screen two seconds after the records arrive.
                payResult = data.getIntExtra("pay_result", 0);
                if (payResult == 0)
                {
                    showToastSuccess(R.string.buy_server_succ_hint);
                    fetchPurchasedServices(1);
                }
                else
                {
                    showToastError(R.string.buy_server_err_hint);
                }
                break;
            
            default:
                break;
            }
        }
        // Runs for every result, including cancelled ones, so a progress bar left from payment
        // setup is always cleared.
        hideMiddleProgressBar();
    }
    
    private void loadNewspapers(int schoolId)
    {
        // Requests page pageNo with 12 items per page for the given school and this service.
        EpaperApi.getInstance().getEpaperPage(schoolId, serviceId, pageNo, 12,
                new RequestCallback(BuyServiceActivity.this, EApplication.getInstance().getUserInfo().getUserId() + "")
                {
                    @Override
                    public void failed(int code, Object result)
                    {
                        super.failed(code, result);
                        stopRefreshAnimation();
                    }
                    
                    @Override
                    public void failed(Object result)
                    {
                        stopRefreshAnimation();
                    }
                    
                    @SuppressWarnings("unchecked")
                    @Override
                    public void success(Object data)
                    {
                        BasePaging basePaging = (BasePaging) data;
                        // An empty page changes nothing, so the list keeps its earlier items; on
                        // page 1 an empty result therefore does not clear the list.
                        if (basePaging.getPageList().size() > 0)
                        {
                            if (pageNo == 1)
                            {
                                newspapers.clear();
                            }
                            newspapers.addAll((List<EpaperInfo>) basePaging.getPageList());
                        }
                        // Every listed item, old or new, gets a server entry named after this
                        // service, so service must already be set.
                        for (EpaperInfo epaperInfo : newspapers)
                        {
                            EpaperInfo.Server server = new EpaperInfo.Server();
                            server.setName(service.getName());
                            epaperInfo.setServer(server);
                        }
                        newspaperAdapter.notifyDataSetChanged();
                        // The text means "(N books in total)", using the server's total count
                        // rather than the size of the loaded list.
                        serviceSumText.setText("(共" + basePaging.getTotalCount() + "本)");
                        stopRefreshAnimation();
                    }
                });
    }
    
    private void loadServiceDetails()
    {
        // Uses the application's cached list when present. Otherwise it fetches the records,
        // stores them in preferences and in the application, and then refreshes the labels. With
        // no user, nothing is fetched and the labels stay as they are.
        serviceDetails = app.getServiceDetailList();
        if (serviceDetails == null)
        {
            UserInfoBase userInfoBase = app.getUserInfo();
            if (userInfoBase != null)
            {
                MeDao.getInstance().getServiceDetails(app, EApplication.appType, userInfoBase.getUserId(), 0,
                        new RequestCallback(BuyServiceActivity.this, EApplication.getInstance().getUserInfo().getUserId() + "")
                        {
                            @Override
                            public void failed(int code, Object result)
                            {
                                super.failed(code, result);
                                hideMiddleProgressBar();
                            }
                            
                            @Override
                            public void failed(Object result)
                            {
                                hideMiddleProgressBar();
                            }
                            
                            @SuppressWarnings("unchecked")
                            @Override
                            public void success(Object data)
                            {
                                serviceDetails = (List<ServiceDetail>) data;
                                refreshServiceState();
                                UserPrefStore.getInstance().saveSerializable("SHARE_KEY_SERVICE_DETAIL_LIST", (Serializable) serviceDetails);
                                app.setServiceDetailList(serviceDetails);
                                hideMiddleProgressBar();
                            }
                        });
            }
        }
        else
        {
            refreshServiceState();
        }
    }
    
    private void refreshServiceState()
    {
        // Builds a probe record with this service id, marked expired and with the current sign.
        // indexOf finds the user's real record through ServiceDetail.equals; when there is none,
        // the probe stands in as the not-found state.
        currentServiceDetail = new ServiceDetail();
        currentServiceDetail.setServiceType(serviceId);
        currentServiceDetail.setbExpired(true);
        currentServiceDetail.setIsShow(1);
        currentServiceDetail.setSign(signState);
        int index = -1;
        if (serviceDetails != null)
        {
            index = serviceDetails.indexOf(currentServiceDetail);
            if (index >= 0)
            {
                currentServiceDetail = serviceDetails.get(index);
            }
        }
        if (index >= 0) setTitleText(currentServiceDetail.getServiceTypeName());
        
        // Not found means the user has no record. Sign 3 shows "未获取" (not obtained) with the get
        // free label; any other sign shows "未购买" (not bought). In both cases the buy area stays
        // visible.
        if (index < 0)
        {
            if (currentServiceDetail.getSign() == 3)
            {
                buyServiceLayout.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(tipText))
                {
                    expireText.setText("未获取");
                    expireText.setVisibility(View.VISIBLE);
                }
                else
                {
                    expireText.setVisibility(View.GONE);
                }
                buyButton.setText("免费获取");
            }
            else
            {
                buyServiceLayout.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(tipText))
                {
                    if (TextUtils.isEmpty(tipText))
                    {
                        expireText.setText("未购买");
                        expireText.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        expireText.setVisibility(View.GONE);
                    }
                }
                else
                {
                    expireText.setVisibility(View.GONE);
                }
            }
        }
        else if (currentServiceDetail.getSign() == 3)
        {
            // An obtained sign 3 record hides the buy area and shows "已获取" (obtained).
            buyServiceLayout.setVisibility(View.GONE);
            if (TextUtils.isEmpty(tipText))
            {
                expireText.setText("已获取");
                expireText.setVisibility(View.VISIBLE);
            }
            else
            {
                expireText.setVisibility(View.GONE);
            }
        }
        else
        {
            // A value such as yyyy-MM-ddTHH:mm:ss becomes yyyy-MM-dd HH:mm:ss, which matches the
            // pattern used below to cut it down to the date.
            String expireTime = currentServiceDetail.getExpireTime();
            if (expireTime.indexOf("T") != -1)
            {
                expireTime = expireTime.replace('T', ' ');
            }
            
            // A bought sign 1 record hides the buy area; every other record keeps it.
            if ((currentServiceDetail.getSign() == 1 && currentServiceDetail.isBuy()) || currentServiceDetail.getSign() == 3)
            {
                buyServiceLayout.setVisibility(View.GONE);
            }
            else
            {
                buyServiceLayout.setVisibility(View.VISIBLE);
            }
            String expireDate = DateUtil.formatDate(expireTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
            
            // An expired record shows "服务已于X过期" (service expired on X).
            if (index >= 0 && currentServiceDetail.isbExpired())
            {
                if (TextUtils.isEmpty(tipText))
                {
                    expireText.setText("服务已于" + expireDate + "过期");
                    expireText.setVisibility(View.VISIBLE);
                }
                else
                {
                    expireText.setVisibility(View.GONE);
                }
            }
            else if (index >= 0 && !currentServiceDetail.isbExpired() && currentServiceDetail.isBuy())
            {
                // A bought, active record shows "permanent use" when the sign is 1 and isFree is
                // 0. It shows "expires on X" when the sign is 0 or isFree is 1. Any other
                // combination sets no expiry text, but the expiry notice and arrow are still
                // updated.
                if (currentServiceDetail.getSign() == 1 && currentServiceDetail.getIsFree() == 0)
                {
                    if (TextUtils.isEmpty(tipText))
                    {
                        expireText.setText("已购买(永久使用)");
                        expireText.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        expireText.setVisibility(View.GONE);
                    }
                }
                else if (currentServiceDetail.getSign() == 0 || currentServiceDetail.getIsFree() == 1)
                {
                    if (TextUtils.isEmpty(tipText))
                    {
                        expireText.setText("已购买(" + expireDate + "到期)");
                        expireText.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        expireText.setVisibility(View.GONE);
                    }
                }
                String serverExpiredTexts = getString(R.string.server_no_show_3, expireDate);
                serverExpiredText.setText(serverExpiredTexts);
                serviceDownArrow.setImageResource(R.drawable.icon_service_down_noexpire);
                
            }
            else if (index >= 0 && !currentServiceDetail.isbExpired() && !currentServiceDetail.isBuy())
            {
                // An active record that was not bought is a trial, so it shows "试用中(X到期)" (in
                // trial, expires on X).
                if (TextUtils.isEmpty(tipText))
                {
                    expireText.setText("试用中(" + expireDate + "到期)");
                    expireText.setVisibility(View.VISIBLE);
                }
                else
                {
                    expireText.setVisibility(View.GONE);
                }
                serviceDownArrow.setImageResource(R.drawable.icon_service_down_noexpire);
                String serverExpiredTexts = getString(R.string.server_no_show_3, expireDate);
                serverExpiredText.setText(serverExpiredTexts);
                inTrial = true;
            }
        }
    }
    
    private void setupNewspapers()
    {
        // The adapter wraps the same newspapers list that loadNewspapers fills, so changes show up
        // after notifyDataSetChanged.
        newspaperAdapter = new BookAddAdapter(this, 0, newspapers, false);
        bookList.setAdapter(newspaperAdapter);
        final String key = "SHARE_KEY_NEWSPAPER_LIST_" + serviceId;
        SchoolDetail school = app.getSchoolDetail();
        // A missing school detail falls back to school id 0.
        schoolId = school == null ? 0 : school.getSchoolId();
        loadNewspapers(schoolId);
    }
    
    /**
     * Re-fetches the user's records and stores them only in the application cache, without
     * refreshing the labels. The action decides what happens next: 0 sets RESULT_OK, 1 finishes
     * after 2000 ms through finishHandler, and 2 shows the trial success dialog.
     */
    private void fetchPurchasedServices(final int action)
    {
        showMiddleProgressBar(getTitleText());
        MeDao.getInstance().getServiceDetails(app, EApplication.appType, getUserInfoBase().getUserId(), 0,
                new RequestCallback(BuyServiceActivity.this, EApplication.getInstance().getUserInfo().getUserId() + "")
                {
                    @Override
                    public void failed(Object data)
                    {
                        hideMiddleProgressBar();
                    }
                    
                    @Override
                    public void failed(int code, Object result)
                    {
                        super.failed(code, result);
                        hideMiddleProgressBar();
                        // Only the coded failure shows an error toast; the other failure just
                        // hides the progress bar.
                        showToastError(code, result);
                    }
                    
                    @SuppressWarnings("unchecked")
                    @Override
                    public void success(Object data)
                    {
                        purchasedServices = (List<ServiceDetail>) data;
                        app.setServiceDetailList(purchasedServices);
                        hideMiddleProgressBar();
                        
                        switch (action)
                        {
                        case 1:
                            finishHandler.sendEmptyMessageDelayed(1, 2000);
                            break;
                        case 2:
                            
                            // Action 2 is used only after a trial opens, so service is the one
                            // loaded in loadData.
                            showExperimentDialog(service.getName());
                            break;
                        
                        default:
                            setResult(RESULT_OK);
                            break;
                        }
                    }
                });
    }
    
    /**
     * Requests a trial for the given service with action 1 and app type 14. A missing user or
     * service sends 0 for that id.
     */
    private void openExperiment2(final Service item)
    {
        showMiddleProgressBar(getTitleText());
        
        UserInfoBase userInfoBase = app.getUserInfo();
        long userId = userInfoBase == null ? 0 : userInfoBase.getUserId();
        int serviceId = item == null ? 0 : item.getId();
        int actionId = 1;
        int appType = 14;
        MeDao.getInstance().openExperiment(userId, serviceId, actionId, appType,
                new RequestCallback(BuyServiceActivity.this, EApplication.getInstance().getUserInfo().getUserId() + "")
                {
                    @Override
                    public void failed(int code, Object result)
                    {
                        super.failed(code, result);
                        ErrorHandler.handleError(BuyServiceActivity.this, result);
                        hideMiddleProgressBar();
                    }
                    
                    @Override
                    public void failed(Object result)
                    {
                        ErrorHandler.handleError(BuyServiceActivity.this, result);
                        hideMiddleProgressBar();
                    }
                    
                    @Override
                    public void success(Object item)
                    {
                        ExperimentService experimentService = (ExperimentService) item;
                        // A false result only hides the progress bar, so the user gets no message.
                        if (experimentService.isResult())
                        {
                            fetchPurchasedServices(2);
                        }
                        else
                        {
                            hideMiddleProgressBar();
                        }
                    }
                });
    }
    
    @SuppressLint("StringFormatMatches")
    private void showExperimentDialog(String serviceName)
    {
        try
        {
            // Skips the dialog while the activity is finishing, and catches BadTokenException in
            // case the window is already gone.
            if (!isFinishing())
            {
                ConfirmDialog dialog = new ConfirmDialog(BuyServiceActivity.this);
                // The message is filled with the service name and trialDays.
                dialog.setMessage(getString(R.string.experiment_success_new, serviceName, trialDays));
                dialog.setCancelable(false);
                dialog.setPositiveButton(getString(R.string.i_know), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface d, int which)
                    {
                        
                        // Confirming returns the service and a pay value of 0 as a success, then
                        // closes the screen.
                        Intent intent = new Intent();
                        intent.putExtra("INTENT_FLAG_OBJ", service);
                        intent.putExtra("INTENT_FLAG_PAY", 0);
                        setResult(RESULT_OK, intent);
                        d.dismiss();
                        finish();
                    }
                }, true, getResources().getDrawable(R.mipmap.dialog_floor_selector)).show();
            }
            
        }
        catch (WindowManager.BadTokenException e)
        {
            e.getStackTrace();
        }
        
    }
    
    /**
     * Called with selectedPrice as actualamount, selectedOriginalPrice as price and selectedUnit
     * as num. The ids come from the service field, while the names and logo come from the service
     * argument, which callers pass as the same object.
     */
    private void payService(Service service, float actualamount, float price, int num)
    {
        UserInfoBase userInfo = getUserInfoBase();
        String url = buildPayUrl(userInfo.getUserId() + "", this.service.getId(), 1, actualamount, price, num);
        CWLog.e("debug", url);
        // setValideSource is called with false before the pay activity starts, and startPay calls
        // it with true after launching.
        setValideSource(false);
        startPay(PaySigner.getInstance()
                .buildSignParams(userInfo.getUserId(), userInfo.getRealName(), service.getName(), service.getLogo(), price, service.getDesc(), num, 1, url, "", service.getId() + "",
                        "0", "1", "2", "", "", this.service.getId() + "", null));
    }
    
    private String buildPayUrl(String userId, int typeId, int versionType, float actualamount, float price, int num)
    {
        // Keys are sorted alphabetically ignoring case, which fixes the order of the signed
        // string. The order is _input_charset, actualamount, num, price, receiveid, source,
        // typeid, userid, versiontype, because '_' sorts before letters.
        Map<String, String> map = new TreeMap<String, String>(new Comparator<String>()
        {
            @Override
            public int compare(String lhs, String rhs)
            {
                return compareKeys(lhs, rhs);
            }
            
            public int compareKeys(String key1, String key2)
            {
                return key1.compareToIgnoreCase(key2);
            }
        });
        
        // Amounts are cut to whole numbers before signing, so 29.9 is sent as "29".
        map.put("actualamount", (int) actualamount + "");
        map.put("num", num + "");
        map.put("price", (int) price + "");
        map.put("receiveid", userId + "");
        map.put("source", "3");
        map.put("typeid", typeId + "");
        map.put("versiontype", versionType + "");
        map.put("_input_charset", "utf-8");
        map.put("userid", userId + "");
        // The signature covers every entry above. signParams then removes _input_charset and
        // userid, so those two are signed but never appear in the URL.
        map.put("sign", signParams(map));
        // Added after signing, so this entry is sent but not signed.
        map.put("payPassword", "%s");
        // The base address is the buy-service action plus the verification string, and the
        // remaining map entries are appended to it.
        String url = MeAction.ACTION_IS_BUY_SERVICE + HttpHelper.getVerifyStr(HttpRequest.getVerifyInfo());
        url = HttpHelper.concatUrl(map, url);
        return url;
    }
    
    /**
     * Joins the sorted entries as key=value pairs separated by '&', with no trailing separator,
     * and appends the key constant directly. It then returns the MD5 of that text as lowercase
     * hex. It changes the passed map by removing two keys, and returns an empty string if MD5 is
     * unavailable.
     */
    private String signParams(Map<String, String> mapNoCode)
    {
        StringBuilder signBuf = new StringBuilder();
        int index = 0;
        for (String key : mapNoCode.keySet())
        {
            if (index != 0)
                signBuf.append("&");
            signBuf.append(key + "=" + mapNoCode.get(key));
            ++index;
            
        }
        signBuf.append("YOUR_SIGN_KEY");
        
        mapNoCode.remove("_input_charset");
        mapNoCode.remove("userid");
        MessageDigest messageDigest;
        try
        {
            
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            // getBytes uses the platform default charset, so non-ASCII values are hashed in that
            // encoding.
            messageDigest.update(signBuf.toString().getBytes());
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
            return "";
        }
        return bytesToHex(messageDigest.digest());
    }
    
    private String bytesToHex(byte[] bytes)
    {
        StringBuilder md5str = new StringBuilder();
        // 把数组每一字节换成16进制连成md5字符串
        int digital;
        for (int i = 0; i < bytes.length; i++)
        {
            digital = bytes[i];
            
            // Java bytes are signed, so negative values are shifted into 0 to 255, for example -1
            // becomes 255 and prints "ff". Values below 16 get a leading zero, for example 10
            // prints "0a". Every byte therefore yields two characters, giving 32 for an MD5
            // digest.
            if (digital < 0)
            {
                digital += 256;
            }
            if (digital < 16)
            {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        CWLog.d("debug", md5str.toString());
        return md5str.toString();
    }
    
    private void startPay(PayDetail payDetail)
    {
        Intent intent = new Intent(BuyServiceActivity.this, EMainActivity.class);
        intent.putExtra("PAY_DETAIL", payDetail);
        intent.putExtra("GO_BACK", R.string.go_back);
        // Request code 1 is the code onActivityResult checks to read pay_result.
        startActivityForResult(intent, 1);
        setValideSource(true);
    }
    
    private void dialServicePhone()
    {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + getString(R.string.service_phone));
        intent.setData(data);
        intent.putExtra("INTENT_FLAG_SOURCE", true);
        startActivity(intent);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    
    @Override
    public void onPriceSelected(float price, float originalPrice, int unit)
    {
        // Stores the tapped price in both price fields, matching what the list click handler does,
        // so the buy button reads one consistent selection.
        selectedPrice = price;
        selectedOriginalPrice = price;
        selectedUnit = unit;
    }
    
    @Override
    public void onHeaderRefresh(PullToRefreshView view)
    {
        // Page 1 makes the next successful load replace the list instead of appending to it.
        pageNo = 1;
        loadNewspapers(schoolId);
    }
    
    @Override
    public void onFooterRefresh(PullToRefreshView view)
    {
        // The page number is increased before the request, and a failed request does not undo it.
        pageNo++;
        loadNewspapers(schoolId);
    }
    
    private void stopRefreshAnimation()
    {
        // Waits 200 ms, then ends both refresh indicators. After a first-page load it also scrolls
        // the container near its top.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                refreshView.onHeaderRefreshComplete();
                refreshView.onFooterRefreshComplete();
                if (pageNo == 1)
                {
                    scrollView.smoothScrollTo(0, 10);
                }
            }
        }, 200);
        
    }
    
    /**
     * Message 1 is sent 2000 ms after a successful post-payment refresh. If service and the
     * refreshed records are both present, it returns them with a pay value of 0. It finishes the
     * screen either way.
     */
    private Handler finishHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 1:
                if (service != null && purchasedServices != null)
                {
                    Intent intent = new Intent();
                    intent.putExtra("INTENT_FLAG_OBJ", service);
                    intent.putExtra("INTENT_FLAG_PAY", 0);
                    intent.putExtra("INTENT_FLAG_OBJ_LIST", (Serializable) purchasedServices);
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
            
            default:
                break;
            }
        }
    };
}
