/*
 * Shows a payment QR code for the code_url passed in the Intent. onCreate binds the title bar and
 * image view, sets the title and back handling, then renders the URL into a bitmap through PayUtil
 * and puts it on the image view. Back from the title bar or the device ends in finish().
 */
package com.caldario.mobilepay.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.caldario.epaper.R;
import com.caldario.mobilelib.listener.OnRepeatClickListener;
import com.caldario.mobilelib.widget.TitleBar;
import com.caldario.mobilepay.util.PayUtil;

public class QRCodePayActivity extends Activity {
    String           code_url;
    ImageView        iv_pay_qr;
    RequestQueue     requestQueue;
    TitleBar         title_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        title_bar = (TitleBar)findViewById(R.id.title_bar);
        title_bar.setBackListener(new OnRepeatClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                finish();
            }
        });
        iv_pay_qr = (ImageView)findViewById(R.id.iv_pay_qr);
    }
    @Override
    public void onBackPressed() {
        finish();
    }

    private void initListener() {
        title_bar.setTitle("支付详情");
        // This listener is set after the one in initView; whichever of the two is in effect, the
        // outcome is finish().
        title_bar.setBackListener(new OnRepeatClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initData() {
        code_url = getIntent().getStringExtra("code_url");
        // Built only while still null, and from the application context rather than the activity.
        if (null == requestQueue){
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        loadPayQR();
    }
    private void loadPayQR(){
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // 228dp is converted to pixels for the screen density, e.g. 456 px at density 2.0, giving
        // a square bitmap that matches the view's size.
        int mImageWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 228, metrics);
        int mImageHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 228, metrics);
        Bitmap bitmap = PayUtil.createQRcodeBitmap(code_url, mImageWidth, mImageHeight);
        iv_pay_qr.setImageBitmap(bitmap);

    }
}
