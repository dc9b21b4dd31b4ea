package com.caldario.mobilelib;

import com.caldario.epaper.R;

/**
 * Resource ids of the shared library screens (payment, image preview), by type.
 */
public final class MobileLibResources {

    /** Drawables. */
    public static class DrawableResources {
        public static final int celebrate_success = R.drawable.celebrate_success;
        public static final int check_circle_checked = R.drawable.check_circle_checked;
        public static final int check_circle_normal = R.drawable.check_circle_normal;
        public static final int check_circle_press = R.drawable.check_circle_press;
        public static final int commodity_info_bg = R.drawable.commodity_info_bg;
        public static final int cw_icon = R.drawable.cw_icon;
        public static final int go_back_selector = R.drawable.go_back_selector;
        public static final int line = R.drawable.line;
        public static final int loading = R.drawable.loading;
        public static final int pay_btn_enabled = R.drawable.pay_btn_enabled;
        public static final int pay_btn_normal = R.drawable.pay_btn_normal;
        public static final int pay_btn_press = R.drawable.pay_btn_press;
        public static final int scan_image_color = R.drawable.scan_image_color;
        public static final int title_bar_bg = R.drawable.title_bar_bg;
    }

    /** View ids. */
    public static class IdResources {
        public static final int iv_pay_qr = R.id.iv_pay_qr;
        public static final int pay_advertisement = R.id.pay_advertisement;
        public static final int pay_status_title = R.id.pay_status_title;
        public static final int title_bar = R.id.title_bar;
        public static final int tx_book_number = R.id.tx_book_number;
        public static final int tx_pay_statues = R.id.tx_pay_statues;
        public static final int tx_service_name = R.id.tx_service_name;
    }

    /** Layouts. */
    public static class LayoutResources {
        public static final int activity_pay_status = R.layout.activity_pay_status;
        public static final int activity_qrcode = R.layout.activity_qrcode;
        public static final int layout_widget_progress_bar = R.layout.layout_widget_progress_bar;
    }

    /** Same names as {@link DrawableResources}. */
    public static class drawable extends DrawableResources {
    }

    /** Images and backgrounds kept in the mipmap folders. */
    public static class mipmap {
        public static final int check_circle_checked = R.mipmap.check_circle_checked;
        public static final int check_circle_normal = R.mipmap.check_circle_normal;
        public static final int cw_icon = R.mipmap.cw_icon;
        public static final int go_back_press = R.mipmap.go_back_press;
        public static final int line = R.mipmap.line;
        public static final int loading = R.mipmap.loading;
        public static final int pay_btn_enabled = R.mipmap.pay_btn_enabled;
        public static final int pay_btn_normal = R.mipmap.pay_btn_normal;
        public static final int pay_btn_press = R.mipmap.pay_btn_press;
    }
}
