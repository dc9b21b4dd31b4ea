/*
 * Runs one payment from order to outcome. MPBaseActivity's onCreate calls preCreate, findViews,
 * initEvent, init and loadData in that order, so the extras are read before any view is touched,
 * and the adapter exists before loadData posts the first button refresh. The confirm button starts
 * requestOrder. Its answer leads to the status screen, the QR screen or payWithAlipay, and the
 * AlipayListener callbacks either reopen the button or move on to PayStatusActivity, whose result
 * this screen forwards before finishing. The paying flag, changed only through setPaying, is the
 * state these paths share.
 */
package com.caldario.mobilepay.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldario.epaper.modules.me.dao.MeAction;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.libs.utils.volley.BaseRequest;
import com.caldario.libs.utils.volley.HttpRequest;
import com.caldario.libs.widget.CWToast;
import com.caldario.mobilelib.listener.OnRepeatClickListener;
import com.caldario.mobilelib.utils.BaseRequestUtil;
import com.caldario.mobilepay.adapter.PayMethodAdapter;
import com.caldario.mobilepay.alipay.AlipayHelper;
import com.caldario.mobilepay.alipay.AlipayListener;
import com.caldario.mobilepay.bean.PayDetail;
import com.caldario.mobilepay.bean.PayMethod;
import com.caldario.mobilepay.bean.SignParms;
import com.caldario.mobilepay.bean.SignResult;
import com.caldario.mobilepay.util.PayUtil;
import com.caldario.mobilepay.view.EPayMain;
import com.caldario.mobilepay.view.EPayMethodContainer;
import com.caldario.mobilepay.view.PayDetailContainer;
import com.caldario.mobilepay.view.TitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 支付: pays for the goods of the PAY_DETAIL extra (PayDetail; GO_BACK is the back label). The
 * page (EPayMain) shows the goods, the ways to pay (支付宝, 扫码支付) and the confirm button.
 * <p>
 * Paying first asks the server for the order (the service order call with the order's
 * parameters and rechargeType 2, 支付宝). Its SignResult says whether the order was made; an
 * empty bugmsg means nothing is left to pay, otherwise bugmsg is the Alipay order as the server
 * signed it (the order's key="value" pairs, then &sign="..."), which goes to Alipay through
 * AlipayHelper. The outcome is shown on PayStatusActivity; leaving it, this screen answers
 * RESULT_OK with pay_result (0 paid, 2 not paid). Leaving before that answers RESULT_CANCELED.
 * Paid by scanning (rechargeType 3), bugmsg is the order's code_url instead, shown as a QR code on
 * QRCodePayActivity for the payer's wallet.
 */
public class EMainActivity extends MPBaseActivity implements AlipayListener {

    private static final String TAG = "EMainActivity";

    /** pay_result of a payment that went through. */
    public static final int PAY_SUCCESS = 0;
    /** pay_result of a payment that did not go through (PayStatusActivity's default). */
    public static final int PAY_FAILED = 2;

    /** rechargeType of an order paid with Alipay. */
    private static final String RECHARGE_TYPE_ALIPAY = "2";
    /** rechargeType of an order paid by scanning its code with another phone. */
    private static final String RECHARGE_TYPE_QR = "3";

    /**
     * Marks the PayStatusActivity launch so that onActivityResult forwards only its answer.
     */
    private static final int REQUEST_PAY_STATUS = 1;

    private PayDetail payDetail;
    /**
     * 0 when the caller gave no GO_BACK extra; the back button then keeps its own text.
     */
    private int goBackRes;

    private Button goBackButton;
    private TextView titleText;
    private TextView nameText;
    private TextView numberText;
    private TextView priceText;
    private ListView payMethodList;
    private Button payOkButton;

    private PayMethodAdapter payMethodAdapter;
    private AlipayHelper alipayHelper;
    /** An order is being made or paid; the confirm button stays off meanwhile. */
    private boolean paying;

    @Override
    protected void preCreate() {
        super.preCreate();
        // Null when the extra is missing, a case that loadData handles.
        payDetail = (PayDetail) getIntent().getSerializableExtra("PAY_DETAIL");
        goBackRes = getIntent().getIntExtra("GO_BACK", 0);
        // EPayMain has its own title bar.
        setForbiddenTitleBar(true);
    }

    @Override
    protected View setView() {
        return new EPayMain(this, 2);
    }

    @Override
    protected void findViews() {
        // The page is built in code, so views are found by ids the view classes expose. This only
        // works because the base class has already set the content view.
        goBackButton = (Button) findViewById(TitleBar.goBack);
        titleText = (TextView) findViewById(TitleBar.title);
        nameText = (TextView) findViewById(PayDetailContainer.payDetailName);
        numberText = (TextView) findViewById(PayDetailContainer.payDetailNumber);
        priceText = (TextView) findViewById(PayDetailContainer.payDetailPrice);
        payMethodList = (ListView) findViewById(EPayMethodContainer.payMethodLV);
        payOkButton = (Button) findViewById(EPayMain.payOk);
    }

    @Override
    protected void initEvent() {
        goBackButton.setOnClickListener(new OnRepeatClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                // Going through onBackPressed applies its RESULT_CANCELED answer to this button
                // too.
                onBackPressed();
            }
        });
        payMethodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageView box = (ImageView) view.findViewById(PayMethodAdapter.PayMethodItem.payMethodBoxIv);
                // The tapped row's check box goes to the adapter with its position. The button is
                // then refreshed, because a way to pay may now be chosen.
                payMethodAdapter.setChecked(box, position);
                updatePayButton();
            }
        });
        payOkButton.setOnClickListener(new OnRepeatClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                // The paying flag keeps this button disabled while an order is in flight, so a
                // second order cannot start from here meanwhile.
                requestOrder();
            }
        });
    }

    @Override
    protected void init() {
        titleText.setText("确认支付");
        if (goBackRes != 0) {
            goBackButton.setText(getString(goBackRes));
        }
        // List order matters: position 0 is Alipay and position 1 is scan, which is how
        // requestOrder reads the selection.
        List<PayMethod> payMethods = new ArrayList<PayMethod>();
        PayMethod alipay = new PayMethod();
        alipay.setName("支付宝");
        alipay.setHint("推荐有支付宝账号的用户使用");
        payMethods.add(alipay);
        PayMethod qr = new PayMethod();
        qr.setName("扫码支付");
        qr.setHint("用另一台手机扫码付款");
        payMethods.add(qr);
        payMethodAdapter = new PayMethodAdapter(this, payMethods);
        payMethodList.setAdapter(payMethodAdapter);
        // The outcome of the Alipay payment is handled in this activity's AlipayListener methods
        // below.
        alipayHelper = new AlipayHelper(this, this);
    }

    @Override
    protected void loadData() {
        // Without a detail or its SignParms there is nothing to order. updatePayButton checks the
        // same conditions, so the button never turns on later.
        if (payDetail == null || payDetail.getSingParms() == null) {
            CWToast.makeTextWithString(this, "支付信息有误", Toast.LENGTH_SHORT).show();
            payOkButton.setEnabled(false);
            return;
        }
        nameText.setText("商品名称：" + payDetail.getName());
        numberText.setText("购买数量：" + payDetail.getNumber());
        // A total of 12.5f shows as ￥12.50.
        priceText.setText("应付金额：￥" + PayUtil.radixPoint(payDetail.getSingParms().getTotal_fee(), 2));
        // The list selects its first way to pay when it draws it.
        payMethodList.post(new Runnable() {
            @Override
            public void run() {
                updatePayButton();
            }
        });
    }

    /**
     * The button is on while a way to pay is chosen and nothing is being paid.
     */
    private void updatePayButton() {
        // A non-null box means some row is checked.
        boolean chosen = payMethodAdapter.getPayMethodBox() != null;
        payOkButton.setEnabled(chosen && !paying && payDetail != null && payDetail.getSingParms() != null);
    }

    /**
     * Every change of paying goes through here, so the button always matches it.
     */
    private void setPaying(boolean paying) {
        this.paying = paying;
        updatePayButton();
    }

    /**
     * Asks the server for the order of this payment.
     */
    private void requestOrder() {
        // Returning before setPaying leaves the button on for another try.
        if (!NetworkUtils.isOnline()) {
            CWToast.makeTextWithString(this, "网络不可用，请检查网络连接", Toast.LENGTH_SHORT).show();
            return;
        }
        // Set before the request goes out, so the button is already off if the user taps again.
        setPaying(true);
        SignParms parms = payDetail.getSingParms();
        Map<String, String> map = HttpRequest.params(MeAction.class, MeAction.ACTION_REF_PLAY_GET_ORDER);
        map.put("brandId", String.valueOf(parms.getBrandId()));
        map.put("serviceId", parms.getServiceId());
        map.put("userId", String.valueOf(parms.getUserId()));
        map.put("userName", parms.getUserName());
        // Same formatting as the screen, e.g. 30f is sent as "30.00".
        map.put("total_fee", PayUtil.radixPoint(parms.getTotal_fee(), 2));
        map.put("goods_num", String.valueOf(parms.getGoods_num()));
        // Final so the callback can read it. Only position 1, the scan row, sends 3; any other
        // position sends 2.
        final boolean byQr = payMethodAdapter.getSelectPosition() == 1;
        map.put("rechargeType", byQr ? RECHARGE_TYPE_QR : RECHARGE_TYPE_ALIPAY);

        HttpRequest request = new HttpRequest(map, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CWLog.e(TAG, "order request failed: " + error);
                // Code -1 marks a failure with no server status. onAliPayErr only toasts and
                // clears paying, because no order exists.
                onAliPayErr(-1, "网络连接出错，请稍后再试");
            }
        }, new BaseRequest.ResponseCallback() {
            @Override
            public void success(Object data, int bCode, int hCode, String msg) {
                SignResult signResult = (SignResult) data;
                // A non-zero status code, a missing body or a false flag all mean the order was
                // not made. The server's msg is shown when it has one.
                if (bCode != 0 || hCode != 0 || signResult == null || !signResult.isFlag()) {
                    onAliPayErr(bCode, TextUtils.isEmpty(msg) ? "下单失败，请稍后再试" : msg);
                } else if (TextUtils.isEmpty(signResult.getBugmsg())) {
                    // Nothing is left to pay for this order.
                    showPayStatus(PAY_SUCCESS);
                } else if (byQr) {
                    // Cleared first because QRCodePayActivity is started without a request for its
                    // result, so nothing here would clear it later.
                    setPaying(false);
                    startActivity(new Intent(EMainActivity.this, QRCodePayActivity.class)
                            .putExtra("code_url", signResult.getBugmsg()));
                } else {
                    // paying stays set until one of the AlipayListener callbacks answers.
                    payWithAlipay(signResult.getBugmsg());
                }
            }

            @Override
            public void error(int code, String msg) {
                super.error(code, msg);
                // After the base handling, the user gets a toast and the button back.
                onAliPayErr(code, "下单失败，请稍后再试");
            }
        });
        request.setResponseDataType(2);
        request.setResponseClazz(SignResult.class);
        BaseRequestUtil.getInstance().add(request);
    }

    /**
     * Hands the signed order to Alipay: AlipayHelper takes the order and its sign apart.
     */
    private void payWithAlipay(String signedOrder) {
        // For p="1"&sign="S"&q="2", the order is p="1" and the sign is S; everything from &sign=
        // on is left out of the order. Without &sign=, the whole string goes as the order with an
        // empty sign.
        String orderInfo = signedOrder;
        String sign = "";
        int at = signedOrder.indexOf("&sign=");
        if (at >= 0) {
            orderInfo = signedOrder.substring(0, at);
            sign = signedOrder.substring(at + "&sign=".length());
            int end = sign.indexOf('&');
            if (end >= 0) {
                sign = sign.substring(0, end);
            }
            // Quotes are removed only when they wrap the sign; a lone quote stays.
            if (sign.length() >= 2 && sign.startsWith("\"") && sign.endsWith("\"")) {
                sign = sign.substring(1, sign.length() - 1);
            }
        }
        alipayHelper.payAction(orderInfo, sign);
    }

    @Override
    public void onAliPaySucc(String result) {
        // paying stays set, so the button stays off until this screen finishes after the status
        // screen.
        showPayStatus(PAY_SUCCESS);
    }

    /**
     * Alipay is still processing the payment: the user may try again later.
     */
    @Override
    public void onAliPaying(String msg) {
        CWToast.makeTextWithString(this, msg, Toast.LENGTH_LONG).show();
        // The outcome is not known yet, so the button comes back instead of a status screen.
        setPaying(false);
    }

    @Override
    public void onAliPayFailure(String msg) {
        CWToast.makeTextWithString(this, msg, Toast.LENGTH_LONG).show();
        // Failure and cancellation both end on the status screen with PAY_FAILED.
        showPayStatus(PAY_FAILED);
    }

    /**
     * The payment could not be made (no order, no network): nothing was paid, the user may try
     * again.
     */
    @Override
    public void onAliPayErr(int code, String msg) {
        CWLog.e(TAG, "pay error " + code + ": " + msg);
        CWToast.makeTextWithString(this, msg, Toast.LENGTH_LONG).show();
        setPaying(false);
    }

    private void showPayStatus(int payResult) {
        // A callback can arrive while the screen is closing; no status screen is started then.
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent(this, PayStatusActivity.class);
        intent.putExtra("pay_result", payResult);
        // The status screen gets the same detail and back label this screen received.
        intent.putExtra("PAY_DETAIL", payDetail);
        intent.putExtra("GO_BACK", goBackRes);
        startActivityForResult(intent, REQUEST_PAY_STATUS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PAY_STATUS) {
            Intent result = new Intent();
            // Without data, for example when the status screen closed without setting a result,
            // the answer is PAY_FAILED. Either way the caller gets RESULT_OK, and this screen
            // finishes so it sees it.
            result.putExtra("pay_result", data == null ? PAY_FAILED : data.getIntExtra("pay_result", PAY_FAILED));
            setResult(RESULT_OK, result);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Set before super, because the default back handling finishes the activity and delivers
        // whatever result is set by then.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
