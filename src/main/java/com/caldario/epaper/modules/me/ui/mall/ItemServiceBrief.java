/*
 * Compact service card that the caller fills through bind. bind always sets the name and logo;
 * when the service has a promotion it also shows the struck-through original price, the discounted
 * price, a discount in tenths with "折", and the whole days left until the promotion ends. Only the
 * first price entry of the promotion is read. A click opens the service's detail page once a
 * service has been bound.
 */
package com.caldario.epaper.modules.me.ui.mall;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.me.util.MeNavigator;
import com.caldario.epaper.modules.me.bean.Service;
import com.caldario.epaper.util.AppConstants;
import com.caldario.epaper.util.DateUtil;
import com.caldario.libs.utils.CWLog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.Date;

/**
 * <p>
 * 商品简介项控件
 * </p>
 *
 */
public class ItemServiceBrief extends LinearLayout {

    // -- attributes -- //
    private Service service;

    // 商品名称
    private TextView nameView;
    // 现价
    private TextView priceView;
    // LOGO
    private ImageView logoView;
    /**
     * Filled only for promoted services, like discountView and remainTimeView.
     */
    private TextView originalPriceView;
    private TextView discountView;
    private TextView remainTimeView;
    /**
     * Rebuilt on each bind with a promotion. A later bind without a promotion leaves the previous
     * price, discount and day texts in their views.
     */
    private SpannableString strikePrice = null;

    // -- constructor -- //
    public ItemServiceBrief(Context context) {
        super(context);

        LayoutInflater.from(getContext()).inflate(
                R.layout.item_service_brief, this);
        initViews();
    }

    public ItemServiceBrief(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(
                R.layout.item_service_brief, this);
        initViews();
    }

    public ItemServiceBrief(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(getContext()).inflate(
                R.layout.item_service_brief, this);
        initViews();
    }

    // -- private methods -- //
    // 初始化控件
    private void initViews() {
        logoView = (ImageView) findViewById(R.id.iv_service_logo);
        nameView = (TextView) findViewById(R.id.tv_service_name);
        remainTimeView = (TextView) findViewById(R.id.tv_on_sale_remain_time);
        discountView = (TextView) findViewById(R.id.tv_discoint_sale);
        originalPriceView = (TextView) findViewById(R.id.money_singn1_sale);
        priceView = (TextView) findViewById(R.id.price_now_sale);

        // The whole card is clickable, but clicks do nothing until bind has stored a service.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (null != service) {

                    // getContext() must be an Activity here, or the cast throws.
                    MeNavigator.jumpToServiceDetail((Activity)getContext(), R.string.go_back,service.getId(),-1,1004,"");
                }

            }

        });

    };

    // -- public method -- //
    // 绑定数据
    public void bind(Service service) {
        // A null service is ignored, and the card keeps whatever it showed before.
        if (null != service) {
            this.service = service;
            nameView.setText(service.getName());

            // The first price entry's oprice, prefixed with ￥, is struck through across its full
            // length. A service without a promotion has none.
            if (null != service.getPromotion()) {
                String oprice = "￥" + service.getPromotion().getPrice().get(0).getOprice();
                strikePrice = new SpannableString(oprice);
                strikePrice.setSpan(new StrikethroughSpan(),0, oprice.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                originalPriceView.setText(strikePrice);
            }

            String logo = service.getLogo();

            if (TextUtils.isEmpty(logo)) {
                logo = "drawable://"
                        + R.drawable.default_img_bg_small;
            }

            ImageLoader.getInstance().displayImage(logo, logoView,
                    AppConstants.getImageOptions());

            if (null != service.getPromotion()) {
                // Reads get(0), so a promotion needs at least one price entry.
                priceView.setText(service.getPromotion().getPrice().get(0).getDprice()+"");
                DecimalFormat df = new DecimalFormat("#.0");
                Double discount =new Double(service.getPromotion().getPrice().get(0).getDprice());
                // The discount is dprice / oprice × 10, formatted with one decimal: dprice 45 and
                // oprice 60 give 7.5 → "7.5折", and 50 over 60 gives 8.33 → "8.3折". A dprice of 0
                // or less gives 0, which "#.0" renders as ".0折".
                if(discount > 0) {
                    discount = Double.valueOf(service.getPromotion().getPrice().get(0).getDprice()) / Double.valueOf(service.getPromotion().getPrice().get(0).getOprice());
                    discount = discount * 10;
                }else {
                    discount = 0d;
                }

                String format = df.format(discount);
                discountView.setText(format + "折");


                // The end time must match "yyyy-MM-dd HH:mm:ss". The remaining time is that
                // instant minus now, in milliseconds.
                Date date = DateUtil.parseDate("yyyy-MM-dd HH:mm:ss", service.getPromotion().getEndTime());
                Date currentDate= new Date();
                CWLog.d("caldario", "#########service.getPromotion().getEndTime()########"+service.getPromotion().getEndTime());
                //时间差
                long remainTime = date.getTime() - currentDate.getTime();
                //获得剩余天
                String remainDay = String.format("%02d",  remainTime / (1000 * 60 * 60 * 24));
                //获得剩余小时
                String remainHours = String.format("%02d",(remainTime % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60));
                //获得剩余分钟
                String remainMin = String.format("%02d",(remainTime % (1000 * 60 * 60)) / (1000 * 60));
                //获得剩余秒
                String remainSecond =String.format("%02d",(remainTime % (1000 * 60 )) / 1000);
                // Only the day count reaches the screen; the hour, minute and second strings are
                // only logged.
                CWLog.d("caldario", "#########remainDay########"+ remainDay);
                CWLog.d("caldario", "#########remainHours########"+ remainHours);
                CWLog.d("caldario", "#########remainMin########"+ remainMin);
                CWLog.d("caldario", "#########remainSecond########"+ remainSecond);

                // Days are truncated toward zero: 36 hours left gives "01天", one hour past the end
                // gives "00天", and two days past gives "-2天".
                remainDay += "天";
                remainTimeView.setText(remainDay);

            }
        }
    }

}
