/*
 * Shows the outcome of a purchase inside PayStatusActivity, which hosts it as an embedded child
 * activity. It reads the result code and PayDetail from that parent in preCreate, builds its views
 * from PayResult, and fills them in init. Its one button hands control back to the parent, which
 * returns the result to its own caller and finishes.
 */
package com.caldario.mobilepay.ui;

import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.mobilepay.bean.PayDetail;
import com.caldario.mobilepay.view.PayResult;

public class PayResultActivity extends MPBaseActivity {
    /**
     * 购买结果0成功，1失败
     */
    private int               result;
    /**
     * 支付详情
     */
    private PayDetail         mPayDetail;
    /** 购买结果 */
    private TextView          payResult;
    /** 商品名称 */
    private TextView          payResultCommodityName;
    /** 商品数量 */
    private TextView          payResultCommodityNumber;
    /** 完成(确定)按钮 */
    private Button            payResultComplete;

    @Override
    public void preCreate() {
        super.preCreate();
        setForbiddenTitleBar(true);
        // Both values come from the hosting activity, so this screen must be started through
        // PayStatusActivity's LocalActivityManager; any other parent fails this cast.
        result = ((PayStatusActivity) getParent()).getResult();
        mPayDetail = ((PayStatusActivity) getParent()).getPayDetail();
    }

    @Override
    protected View setView() {
        return new PayResult(this);
    }

    @Override
    protected void findViews() {
        // PayResult 中设置的控件 id
        payResult = (TextView) findViewById(PayResult.payResult);
        payResultCommodityName = (TextView) findViewById(PayResult.payResultCommodityName);
        payResultCommodityNumber = (TextView) findViewById(PayResult.payResultCommodityNumber);
        payResultComplete = (Button) findViewById(PayResult.payResultComplete);
    }

    @Override
    protected void initEvent() {
        // Whichever label init puts on the button, a click only calls the parent's setResult(),
        // which reports the stored result and finishes the parent, and that also closes this
        // embedded child.
        payResultComplete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //关流程
                ((PayStatusActivity)getParent()).setResult();
            }
        });
    }

    @Override
    protected void init() {
        // With no detail passed, the name and number views keep whatever text they had.
        if (mPayDetail != null) {
            payResultCommodityName.setText(String.format("商品名称:%s", mPayDetail.getName()));
            payResultCommodityNumber.setText(String.format("商品数量:%s", mPayDetail.getNumber()));
        }
        Drawable drawable;
        // Only 0 counts as success; every other code, including the parent's default of 2 for a
        // missing extra, takes the failure branch.
        if (result == 0) {
            payResult.setText("恭喜你!购买成功");
            drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.celebrate_success, null);
            payResult.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            payResultComplete.setText("完成");
        } else {
            payResult.setText("Sorry!购买失败");
            // A null left drawable clears the compound drawable, so no success icon shows on
            // failure.
            drawable = null;
            payResultComplete.setText("重新购买");
            payResult.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    @Override
    protected void loadData() {

    }

}
