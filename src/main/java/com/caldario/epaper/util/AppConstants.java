/*
 * Holds fixed values the app's screens read, a grade-code table built once when the class loads,
 * and three getters of Universal Image Loader display settings. The first two getters hand out
 * DisplayOptionsFactory's settings. The book-cover settings are built on the first request, and
 * that same object is returned afterwards.
 */
package com.caldario.epaper.util;

import android.graphics.Bitmap;

import com.caldario.epaper.R;
import com.caldario.mobilelib.utils.DisplayOptionsFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Constants of this build of the app and shared image settings.
 */
public class AppConstants {

	/** This app's client id, sent with the sign-in credentials and in the web page links. */
	public static final String clientId = "100101";

	/** The client id, under the name some screens use. */
	public static final String CLIENT_ID = clientId;

	/** App id of the QQ share SDK; empty: this build has no QQ sharing. */
	public static final String qqAppId = "";

	/**
	 * State of the offline speech evaluation engine: 0 not started yet, 1 ready, 2 failed to
	 * start.
	 */
	public static int offlineEvalState = 0;

	/** Grade names by grade code ("1107" is 七年级). */
	public static final Map<String, String> gradeNames;

	static {
		// The names are in grade order, and position i gets code 1101 + i, so the order decides
		// the codes: "一年级" at 0 gets "1101", "高三" at 11 gets "1112".
		String[] names = {"一年级", "二年级", "三年级", "四年级", "五年级", "六年级", "七年级", "八年级",
				"九年级", "高一", "高二", "高三"};
		Map<String, String> grades = new HashMap<String, String>();
		for (int i = 0; i < names.length; i++) {
			grades.put(String.valueOf(1101 + i), names[i]);
		}
		// Wrapped read-only, so a put through gradeNames throws UnsupportedOperationException, and
		// a code outside 1101 to 1112 looks up null.
		gradeNames = Collections.unmodifiableMap(grades);
	}

	/**
	 * Built once by getItemImageOptions and shared afterwards; it is only read or set inside that
	 * synchronized method.
	 */
	private static DisplayImageOptions itemImageOptions;

	/** Settings for user pictures (avatars). */
	public static DisplayImageOptions getHeadImageOptions() {
		return DisplayOptionsFactory.getAvatarOptions();
	}

	/** Settings for content pictures (class pictures, service logos). */
	public static DisplayImageOptions getImageOptions() {
		return DisplayOptionsFactory.getInstance().create();
	}

	/** Settings for book covers in lists: a grey plate while loading and when there is none. */
	public static synchronized DisplayImageOptions getItemImageOptions() {
		if (itemImageOptions == null) {
			// RGB_565 keeps two bytes per pixel and no transparency, half of ARGB_8888. EXACTLY
			// decodes the cover scaled to the target view's size.
			itemImageOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_img_bg_small)
					.showImageForEmptyUri(R.drawable.default_img_bg_small)
					.showImageOnFail(R.drawable.default_img_bg_small)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return itemImageOptions;
	}
}
