/*
 * Builds the payment method section in code, top to bottom: a divider, a "支付方式" heading, a row for
 * paying with the 习币 balance, a 1 px strip, a ListView of payment methods, a divider and a
 * password area. The balance row, the password area, the lack-of-balance notice and a frame
 * overlay all start GONE, and nothing here shows them again; code holding the view tree must look
 * them up by the public id constants to reveal them. Inside the balance row a hidden CheckBox
 * keeps the selection, toggled by clicks anywhere on the row, while a spinning icon marks loading.
 * The list height is fixed from itemCount at 80dp per row.
 */
package com.caldario.mobilepay.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.mobilepay.util.PayUtil;

/**
 * 支付方式容器<br/>
 * 1.显示可用习币支付项<br/>
 * 2.显示支付方式列表<br/>
 */
public class EPayMethodContainer extends LinearLayout {

    /** 可用习币 */
    public static final int payMethodVirtual = 0xff0f1;

    /** 余额不足 */
    public static final int payMethodLack = 0xff0f2;

    /** 加载中 */
    public static final int loading = 0xff0f3;
    /** 余额容器 */
    public static final int balanceContainer = 0xff0f4;

    /** 支付方式列表 */
    public static final int payMethodLV = 0xff0f5;
    /** 支付密码容器 */
    public static final int payPasswordContainer = 0xff0f6;
    /** 支付密码标题 */
    public static final int payMethodPassword = 0xff0f7;
    /** 支付密码输入框 */
    public static final int payMethodPasswordET = 0xff0f8;

    /** 可支付习币iv */
    public static final int payMethodVirtualIv = 0xff0f9;
    /** 可支付习币tv */
    public static final int payMethodVirtualTv = 0xff0f11;
    /** 可支付习币容器 */
    public static final int payMethodVirtualContainer = 0xff0f10;
    /**
     * Number of rows the method list is sized for; the constructor replaces this default.
     */
    private int itemCount = 3;

    public EPayMethodContainer(Context activity, int itemCount) {
        super(activity);
        this.itemCount = itemCount;
        init();
    }

    private void init() {
        // Height wraps content so the section grows with its children inside the parent
        // ScrollView.
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        this.setOrientation(LinearLayout.VERTICAL);

        // 顶部分割线
        {
            View view = new View(getContext());
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.line, null);
            view.setBackgroundDrawable(drawable);
            // Height is 1 pixel, not 1dp, so the divider stays a hairline at every density.
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
            addView(view);
            view.setLayoutParams(llp);
        }

        DisplayMetrics metric = getResources().getDisplayMetrics();

        // 支付方式 text view
        TextView tvPayMethodTitle = new TextView(getContext());
        LinearLayout.LayoutParams tvPMTitLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // 15dp, e.g. 30 px at density 2.0, on every side of the heading; reused below as the
        // balance row's bottom margin.
        int padding15 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, metric);
        tvPayMethodTitle.setPadding(padding15, padding15, padding15, padding15);

        tvPayMethodTitle.setTextColor(0xff747474);
        tvPayMethodTitle.setText("支付方式");
        tvPayMethodTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        addView(tvPayMethodTitle);
        tvPayMethodTitle.setLayoutParams(tvPMTitLP);

        // 可用习币的容器
        {
            RelativeLayout llBalanceContainer = new RelativeLayout(getContext());
            // This id lets outside code find the row and show it, since it starts GONE.
            llBalanceContainer.setId(payMethodVirtualContainer);
            // Fixed 70dp row height; children are placed inside it by RelativeLayout rules.
            LinearLayout.LayoutParams llBCLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, metric));
            llBCLP.setMargins(0, 0, 0, padding15);
            llBalanceContainer.setLayoutParams(llBCLP);
            llBalanceContainer.setBackgroundColor(0xffffffff);
            addView(llBalanceContainer);
            llBalanceContainer.setVisibility(GONE);

            int spaceSmall10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metric);
            // Both are assigned in the inner block; iconSize is 30dp and sizes the icon view and
            // the bounds of each state drawable.
            int iconSize = 0;
            ImageView imgVirtual = null;

            // 可用习币的选择图标(checked、pressed、normal)
            {
                // 分割线
                View viewLine = new View(getContext());
                Drawable lineDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.line, null);
                viewLine.setBackgroundDrawable(lineDrawable);
                viewLine.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));

                iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, metric);
                // setBounds fixes every state drawable to a 30dp square, e.g. 60 by 60 px at
                // density 2.0.
                Rect rect = new Rect(0, 0, iconSize, iconSize);
                Drawable normalDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.check_circle_normal, null);
                normalDrawable.setBounds(rect);
                Drawable pressDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.check_circle_press, null);
                pressDrawable.setBounds(rect);
                Drawable checkedDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.check_circle_checked, null);
                checkedDrawable.setBounds(rect);
                // Paired by index with the drawables: checked, then pressed, then selected
                // (reusing the pressed image), then the empty set, which matches any state and so
                // must stay last.
                int stateSets[][] = { { android.R.attr.state_checked }, { android.R.attr.state_pressed },
                        { android.R.attr.state_selected }, {} };
                Drawable drawables[] = { checkedDrawable, pressDrawable, pressDrawable, normalDrawable };

                StateListDrawable stateListDrawable = PayUtil.getDrawableSelector(stateSets, drawables);

                ViewGroup.LayoutParams imgVirtualLP = new RelativeLayout.LayoutParams(iconSize, iconSize);
                imgVirtual = new ImageView(getContext());
                ((RelativeLayout.LayoutParams) imgVirtualLP).addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                ((RelativeLayout.LayoutParams) imgVirtualLP).setMargins(spaceSmall10, 0, spaceSmall10, 0);
                // tvVirtual and the lack notice both use this id to sit RIGHT_OF the icon.
                imgVirtual.setId(payMethodVirtualIv);
                imgVirtual.setLayoutParams(imgVirtualLP);
                imgVirtual.setBackgroundDrawable(stateListDrawable);
                imgVirtual.setScaleType(ImageView.ScaleType.FIT_CENTER);

                ViewGroup.LayoutParams tvVirtualLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                TextView tvVirtual = new TextView(getContext());
                tvVirtual.setId(payMethodVirtualTv);
                ((RelativeLayout.LayoutParams) tvVirtualLP).addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                // 位于图标右侧
                ((RelativeLayout.LayoutParams) tvVirtualLP).addRule(RelativeLayout.RIGHT_OF, payMethodVirtualIv);

                tvVirtual.setText("可用习币:");
                tvVirtual.setTextColor(0xff000000);
                tvVirtual.setEnabled(false);
                tvVirtual.setLayoutParams(tvVirtualLP);

                llBalanceContainer.addView(viewLine);
                llBalanceContainer.addView(imgVirtual);
                llBalanceContainer.addView(tvVirtual);

                // The CheckBox is never shown; it only holds the selected state and can be found
                // through payMethodVirtual.
                final CheckBox cbVirtual = new CheckBox(getContext());
                cbVirtual.setId(payMethodVirtual);

                cbVirtual.setVisibility(GONE);

                llBalanceContainer.addView(cbVirtual);

                // A tap anywhere on the row flips the hidden CheckBox, so the whole row acts as
                // one toggle.
                llBalanceContainer.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        cbVirtual.setChecked(!cbVirtual.isChecked());
                    }
                });

            }

            // 余额不足
            TextView tvPayMethodLackTitle = new TextView(getContext());
            tvPayMethodLackTitle.setId(payMethodLack);

            RelativeLayout.LayoutParams tvPMTitLackLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // The bottom edge aligns with the hidden CheckBox and with the parent's bottom; -1 is
            // RelativeLayout.TRUE.
            tvPMTitLackLP.addRule(RelativeLayout.ALIGN_BOTTOM, payMethodVirtual);
            tvPMTitLackLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);

            tvPMTitLackLP.addRule(RelativeLayout.RIGHT_OF, payMethodVirtualIv);
            int padding5 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metric);
            tvPMTitLackLP.topMargin = padding5;
            tvPayMethodLackTitle.setText("余额不足,请充值!!!");

            tvPayMethodLackTitle.setTextColor(0xffb89766);
            // Hidden by default; only outside code can show it, through payMethodLack.
            tvPayMethodLackTitle.setVisibility(GONE);
            tvPayMethodLackTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);

            tvPayMethodLackTitle.setLayoutParams(tvPMTitLackLP);

            llBalanceContainer.addView(tvPayMethodLackTitle);

            // 加载动画
            Drawable pencilDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.loading, null);
            ImageView imgLoadingIV = new ImageView(getContext());
            imgLoadingIV.setId(loading);

            imgLoadingIV.setBackgroundDrawable(pencilDrawable);
            // Rotates about its own centre from 0 to 357 degrees over 2 seconds, repeating without
            // end at a constant speed through the linear interpolator.
            final Animation animation = new RotateAnimation(0, 360 - 3, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            imgLoadingIV.setAnimation(animation);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setDuration(2000L);
            animation.setFillAfter(false);
            animation.setInterpolator(new LinearInterpolator());
            // startNow starts the timing at once, so the icon is already spinning when first
            // drawn.
            animation.startNow();

            int iconSize_20 = 0;
            iconSize_20 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metric);
            // A 20dp square pinned to the right edge and centred vertically; at density 2.0 that
            // is 40 px.
            RelativeLayout.LayoutParams imgLoadingLP = new RelativeLayout.LayoutParams(iconSize_20, iconSize_20);
            imgLoadingLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            imgLoadingLP.addRule(RelativeLayout.CENTER_VERTICAL, -1);

            llBalanceContainer.addView(imgLoadingIV);
            imgLoadingIV.setLayoutParams(imgLoadingLP);

            // Added after the icon and labels, so once shown this full-size frame draws over them;
            // it starts GONE.
            FrameLayout fl = new FrameLayout(getContext());
            fl.setId(balanceContainer);
            fl.setVisibility(GONE);

            llBalanceContainer.addView(fl);
            fl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));

            View bottomLine = new View(getContext());
            Drawable lineDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.line, null);
            bottomLine.setBackgroundDrawable(lineDrawable);
            LinearLayout.LayoutParams lineLL = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
            // 决定layoutParam的方向
            lineLL.gravity = Gravity.BOTTOM;

            // RelativeLayout params, since the parent is the RelativeLayout row; the 1 px line
            // hugs the row's bottom edge.
            RelativeLayout.LayoutParams llBottomline = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
            llBottomline.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            bottomLine.setLayoutParams(llBottomline);
            llBalanceContainer.addView(bottomLine);
        }
        {

            View viewLine = new View(getContext());
            // 指定容器布局的位置设定
            LinearLayout.LayoutParams fLL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            // A 1 px strip between the balance row and the method list.
            viewLine.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.cw_icon, null));

            this.addView(viewLine);
            viewLine.setLayoutParams(fLL);
        }
        ListView lvPayMethod = new ListView(getContext());
        lvPayMethod.setId(payMethodLV);
        // Height is itemCount times 80dp, e.g. 3 rows give 240dp, or 480 px at density 2.0, so the
        // list keeps a fixed size inside the scrolling parent; a count of 0 gives zero height.
        ViewGroup.LayoutParams lvPayMethodLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (itemCount * 80), metric));

        lvPayMethod.setLayoutParams(lvPayMethodLP);
        lvPayMethod.setBackgroundColor(0xffffffff);

        lvPayMethod.setDivider(ResourcesCompat.getDrawable(getResources(), R.drawable.line, null));
        // Divider height is in pixels, so rows are split by a 1 px line.
        lvPayMethod.setDividerHeight(1);
        addView(lvPayMethod);

        { // 分割线
            {
                View viewDown = new View(getContext());
                Drawable downDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.line, null);
                viewDown.setBackgroundDrawable(downDrawable);
                LinearLayout.LayoutParams downLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
                addView(viewDown);
                viewDown.setLayoutParams(downLP);
            }
        }
        { // 习币支付密码输入区域及分割线
            // Holds the 习币 password title, the input and two dividers; it starts GONE and is found
            // through payPasswordContainer.
            LinearLayout llPasswordContainer = new LinearLayout(getContext());
            llPasswordContainer.setId(payPasswordContainer);
            LayoutParams llPassWordContainerLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            llPasswordContainer.setOrientation(LinearLayout.VERTICAL);
            llPasswordContainer.setGravity(Gravity.NO_GRAVITY);
            llPasswordContainer.setVisibility(GONE);
            addView(llPasswordContainer);
            llPasswordContainer.setLayoutParams(llPassWordContainerLP);

            TextView tvTitle = new TextView(getContext());
            tvTitle.setId(payMethodPassword);
            LinearLayout.LayoutParams tvTitleLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            int titlePadding15 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, metric);
            tvTitle.setPadding(titlePadding15, titlePadding15, titlePadding15, titlePadding15);

            tvTitle.setText("习币支付密码");
            tvTitle.setTextColor(0xff747474);
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

            llPasswordContainer.addView(tvTitle);
            tvTitle.setLayoutParams(tvTitleLP);

            // 分割线
            {
                View viewDown = new View(getContext());
                Drawable downDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.line, null);
                viewDown.setBackgroundDrawable(downDrawable);
                LinearLayout.LayoutParams downLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
                llPasswordContainer.addView(viewDown);
                viewDown.setLayoutParams(downLP);
            }
            EditText etPassword = new EditText(getContext());
            etPassword.setId(payMethodPasswordET);
            etPassword.setBackgroundColor(0xffffffff);
            etPassword.setHint("请输入习币支付密码");
            // Text class with the password variation masks the typed characters.
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // Only a 10dp left padding, so hint and text start a little in from the edge; top,
            // right and bottom padding are zero.
            etPassword.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metric), 0, 0, 0);
            // Fixed 60dp input height.
            LinearLayout.LayoutParams etPasswordLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, metric));
            llPasswordContainer.addView(etPassword);
            etPassword.setLayoutParams(etPasswordLP);

            // 分割线
            {
                View viewDown = new View(getContext());
                Drawable downDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.line, null);
                viewDown.setBackgroundDrawable(downDrawable);
                LinearLayout.LayoutParams downLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);

                llPasswordContainer.addView(viewDown);
                viewDown.setLayoutParams(downLP);
            }
        }

    }
}
