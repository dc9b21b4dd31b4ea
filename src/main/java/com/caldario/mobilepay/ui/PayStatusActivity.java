/*
 * Final screen of the payment flow: it takes the result code and PayDetail from its launching
 * Intent, shows them in its own layout, and embeds PayResultActivity below them through a
 * LocalActivityManager. The child reads the same data back through getResult() and getPayDetail(),
 * so preCreate must have filled those fields before init starts the child. Title-bar back, system
 * back and the child's button all end in setResult(), which hands the result code to the caller
 * and finishes.
 */
package com.caldario.mobilepay.ui;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldario.libs.utils.CWLog;
import com.caldario.epaper.R;
import com.caldario.mobilelib.listener.OnRepeatClickListener;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.widget.TitleBar;
import com.caldario.mobilepay.bean.PayDetail;

public class PayStatusActivity extends BaseActivity {

    /**
     * 购买结果，0成功，其他失败
     */
    private int result;
    /**
     * 支付详情
     */
    private PayDetail mPayDetail;
    /**
     * 购买结果
     */
    private TextView payResult;
    /**
     * 商品名称
     */
    private TextView payResultCommodityName;
    /**
     * 商品数量
     */
    private TextView payResultCommodityNumber;
    /**
     * 广告图
     */
    private ViewGroup payAdvertisement;
    private LocalActivityManager manager;
    private TitleBar pay_status_title;

    @Override
    public void preCreate() {
        super.preCreate();
        // A missing extra yields 2, which both init and the embedded child treat as failure.
        this.result = getIntent().getIntExtra("pay_result", 2);
        this.mPayDetail = (PayDetail) getIntent().getSerializableExtra("PAY_DETAIL");
    }

    @Override
    protected int setView() {
        return R.layout.activity_pay_status;
    }

    @Override
    protected void findViews() {
        payResult = (TextView) findViewById(R.id.tx_pay_statues);
        payResultCommodityName = (TextView) findViewById(R.id.tx_service_name);
        payResultCommodityNumber = (TextView) findViewById(R.id.tx_book_number);
        pay_status_title = (TitleBar) findViewById(R.id.pay_status_title);
        payAdvertisement = (ViewGroup) findViewById(R.id.pay_advertisement);
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void init() {
        // The base title bar is hidden; the TitleBar from the layout takes its place with its own
        // title and back handling.
        hideTitleBar();
        pay_status_title.setTitle("购买结果");
        pay_status_title.setBackListener(new OnRepeatClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                setResult();
            }
        });
        if (mPayDetail != null) {
            payResultCommodityName.setText(String.format("商品名称:%s", mPayDetail.getName()));
            payResultCommodityNumber.setText(String.format("商品数量:%s", mPayDetail.getNumber()));
        }
        if (result == 0) {
            payResult.setText("恭喜你!购买成功");
        } else {
            payResult.setText("Sorry!购买失败");
        }
        // dispatchCreate must run before startActivity so the manager can drive the child's
        // lifecycle; the child's decor view is then added into payAdvertisement, so it draws
        // inside this screen rather than in a window of its own.
        manager = new LocalActivityManager(this, true);
        manager.dispatchCreate(null);
        payAdvertisement.addView(manager.startActivity("PayResultActivity",
                new Intent(this, PayResultActivity.class)).getDecorView());
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void onDestroy() {
        // Passes the finishing flag so the embedded child is torn down together with this
        // activity.
        manager.dispatchDestroy(isFinishing());
        super.onDestroy();
    }


    /**
     * Back does not just finish; it reports the result first, so the caller still receives
     * pay_result.
     */
    @Override
    public void onBackPressed() {
        CWLog.i("debug", "onBackPressed");
        setResult();
    }

    public int getResult() {
        return result;
    }

    public PayDetail getPayDetail() {
        return mPayDetail;
    }

    /**
     * -1 is Activity.RESULT_OK, and it is returned for success and failure alike, so the caller
     * must read the pay_result extra to tell them apart.
     */
    public void setResult() {
        Intent intent = new Intent();
        intent.putExtra("pay_result", result);
        setResult(-1, intent);
        finish();
    }
}
