/*
 * Builds the main payment screen in code: a full-screen vertical layout with a title bar on top
 * and a ScrollView holding the payment details, the payment method section and a confirm button.
 * itemCount is passed through to EPayMethodContainer to size its list. The outer layout and the
 * button carry ids from public constants so an activity can find them with findViewById. The
 * button starts disabled, so code holding this view must enable it before it can be clicked.
 */
package com.caldario.mobilepay.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.caldario.epaper.R;
import com.caldario.mobilepay.util.PayUtil;

/**
 * 电子支付主界面
 * 
 */
public class EPayMain extends LinearLayout {
    /**
     * 容器
     */
    public final static int container = 0x0ff0f0f1;
    /**
     * Id given to the confirm button.
     */
    public static final int payOk = 0x0ff0f0f2;
    /**
     * Row count handed to the method list; the constructor replaces this default.
     */
    private int itemCount = 3;

    public EPayMain(Context activity, int itemCount) {
        super(activity);
        this.itemCount = itemCount;
        init();
    }

    private void init() {
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.setBackgroundColor(0xffefeff4);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setId(container);

        // title bar
        TitleBar titleBar = new TitleBar(getContext());
        this.addView(titleBar);

        // 支付信息与支付方式的ScrollView
        ScrollView svPayInfos = new ScrollView(getContext());
        svPayInfos.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // fillViewport stretches the inner layout to at least the viewport height, which lets the
        // weighted spacer below take up the leftover space.
        svPayInfos.setFillViewport(true);
        this.addView(svPayInfos);

        // SV里面的支付信息与支付方式的布局
        LinearLayout llPayInfos = new LinearLayout(getContext());
        llPayInfos.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        llPayInfos.setLayoutParams(llp);
        // 支付信息的布局
        PayDetailContainer payDetailContainer = new PayDetailContainer(getContext());
        llPayInfos.addView(payDetailContainer);
        // 支付方式的布局
        EPayMethodContainer payMethodContainer = new EPayMethodContainer(getContext(), itemCount);
        llPayInfos.addView(payMethodContainer);

        View view = new View(getContext());
        // Zero height with weight 1 absorbs any spare height, pushing the confirm button to the
        // bottom when the content is shorter than the screen.
        view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        llPayInfos.addView(view);

        Button button = new Button(getContext());
        button.setId(payOk);
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        DisplayMetrics metric = getResources().getDisplayMetrics();
        // Margins in pixels: at density 2.0, 15dp is 30 px and 5dp is 10 px.
        int spaceNormal15 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, metric);
        int spaceNormal5 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metric);
        btnParams.bottomMargin = spaceNormal5;
        btnParams.leftMargin = spaceNormal15;
        btnParams.rightMargin = spaceNormal15;
        btnParams.topMargin = spaceNormal15;
        llPayInfos.addView(button);
        button.setLayoutParams(btnParams);

        // 按钮的state drawable
        Drawable enableDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.pay_btn_enabled, null);
        Drawable pressDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.pay_btn_press, null);
        Drawable normalDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.pay_btn_normal, null);
        // Each state set pairs with the drawable at the same index. A StateListDrawable uses the
        // first set that matches, so the disabled entry must stay ahead of the catch-all { 0 },
        // which matches any state.
        int stateSets[][] = { { -android.R.attr.state_enabled }, { android.R.attr.state_pressed }, { 0 } };
        Drawable drawables[] = { enableDrawable, pressDrawable, normalDrawable };
        StateListDrawable stateListDrawable = PayUtil.getDrawableSelector(stateSets, drawables);

        button.setBackgroundDrawable(stateListDrawable);
        button.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, metric));
        button.setText("确定购买");
        // Starts disabled, so the disabled drawable shows until outside code enables the button.
        button.setEnabled(false);
        button.setTextColor(0xffffffff);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        // Added last, once all its children are in place; a ScrollView holds only one direct
        // child.
        svPayInfos.addView(llPayInfos);
    }
}
