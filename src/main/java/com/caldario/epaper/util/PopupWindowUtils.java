/*
 * Shows a small popup from a fixed layout, placed relative to an anchor view, and returns it. The
 * two public methods differ only in the offset rates they pass to createTopArrowPopup. Each
 * returns null if building or showing the popup throws. A tap on the popup's content dismisses it
 * before the given listener runs.
 */
package com.caldario.epaper.util;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.PopupWindowCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import com.caldario.epaper.R;

public class PopupWindowUtils {

	/**
	 * 向上箭头的popupwindow
	 * 
	 * @param anchor
	 * @param listener
	 * @return
	 */
	public static PopupWindow showTopArrowPopup(final View anchor,
			final View.OnClickListener listener) {
		PopupWindow windowPop = null;
		try {
			windowPop = createTopArrowPopup(anchor, listener, 0.75, 0.75);
		} catch (Exception e) {
		}
		return windowPop;
	}

	public static PopupWindow showTopArrowPopupCompact(final View anchor,
			final View.OnClickListener listener) {
		PopupWindow windowPop = null;
		try {
			windowPop = createTopArrowPopup(anchor, listener, 0.6, 0.5);
		} catch (Exception e) {
		}
		return windowPop;
	}

	/**
	 * 页面向上箭头的popupwindow
	 * 
	 * @param anchor
	 * @param listener
	 * @param topPaddingRate
	 *            水平偏移相对内容宽度的比率
	 * @param arrowRate
	 *            垂直偏移相对内容高度的比率
	 * @return
	 */
	private static PopupWindow createTopArrowPopup(final View anchor,
			final View.OnClickListener listener, double topPaddingRate,
			double arrowRate) {
		View contentView = LayoutInflater.from(anchor.getContext()).inflate(
				R.layout.popuw_content_top_arrow_layout, null);
		// Measuring with unspecified specs gives the layout's natural size. That size becomes the
		// window size and the base for the offsets.
		contentView.measure(0, 0);
		final PopupWindow popupWin = new PopupWindow(contentView,
				contentView.getMeasuredWidth(), contentView.getMeasuredHeight(),
				false);
		contentView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWin.dismiss();
				listener.onClick(v);
			}
		});

		// 获取ViewTreeObserver。注意api版本，高版本会废弃
		ViewTreeObserver vto = contentView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				// 移除监听器
				contentView.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
			}
		});

		// A background drawable lets outside touches dismiss the window. Because the window is not
		// focusable, key focus stays with the window beneath it.
		popupWin.setBackgroundDrawable(new ColorDrawable());
		popupWin.setOutsideTouchable(true);
		popupWin.setTouchable(true);
		popupWin.setFocusable(false);
		popupWin.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// 不拦截触摸事件
				return false;
			}
		});

		int xPos;
		int yPos;
		// showAsDropDown starts at the anchor's bottom-left, so subtracting the anchor height
		// lifts the popup to the anchor's top. With 200x100 content, a 40 px anchor and rates of
		// 0.75, x is -150 and y is -75 - 40 = -115.
		xPos = (int) (-contentView.getMeasuredWidth() * topPaddingRate);
		yPos = (int) (-(contentView.getMeasuredHeight() * arrowRate)
				- anchor.getMeasuredHeight() - 0);
		PopupWindowCompat.showAsDropDown(popupWin, anchor, xPos, yPos, 0);
		return popupWin;
	}

}
