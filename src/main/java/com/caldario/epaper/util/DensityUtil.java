/*
 * Reads sizes from the context's display metrics and resources, makes unique picture file names,
 * and shows app drawables in Fresco views. The only state is the counter behind generateFileName.
 */
package com.caldario.epaper.util;

import android.content.Context;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Screen sizes, dp conversion, image file names and local pictures for Fresco views.
 */
public class DensityUtil {

	/**
	 * Shared by all calls and counting from 1 again after each start of the process; the timestamp
	 * in the name tells apart runs in different seconds.
	 */
	private static final AtomicInteger sequence = new AtomicInteger();

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 11 dp at density 1.5 is 16.5,
		// and adding 0.5 gives 17.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Height of the status bar in pixels, 0 when the system does not say.
	 */
	public static int getStatusBarHeight(Context context) {
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
	}

	/**
	 * A new name for a picture the app makes (a photo, a crop): "IMG_20170901_080000_1.jpg".
	 * Two calls never give the same name.
	 */
	public static String generateFileName() {
		String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		return "IMG_" + time + "_" + sequence.incrementAndGet() + ".jpg";
	}

	/**
	 * Shows a drawable of the app in a Fresco view.
	 */
	public static void showDrawable(SimpleDraweeView view, int resId) {
		// Fresco loads the drawable through a resource URI made from its id.
		view.setImageURI(UriUtil.getUriForResourceId(resId));
	}
}
