/*
 * Parses and rewrites server date texts with SimpleDateFormat in the US locale and counts the days
 * between two dates. formatDate relies on parseDate and keeps the original text when that gives
 * null.
 */
package com.caldario.epaper.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server sends them ("yyyy-MM-dd HH:mm:ss", sometimes with a 'T' between the date and
 * the time).
 */
public class DateUtil {

	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/**
	 * The date in the text, or null when the text is empty or does not match the pattern.
	 */
	public static Date parseDate(String pattern, String text) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		String value = text.trim();
		// A 'T' in the text becomes a space only when the pattern has no 'T', so
		// "2017-09-01T08:00:00" parses with "yyyy-MM-dd HH:mm:ss".
		if (pattern.indexOf('T') < 0) {
			value = value.replace('T', ' ');
		}
		try {
			// A new formatter is made on each call because one SimpleDateFormat cannot be shared
			// between threads.
			return new SimpleDateFormat(pattern, Locale.US).parse(value);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * The text rewritten from one pattern to another ("2017-09-01 08:00:00" to "2017-09-01"); the
	 * text as it is when it cannot be read.
	 */
	public static String formatDate(String text, String fromPattern, String toPattern) {
		Date date = parseDate(fromPattern, text);
		if (date == null) {
			return text;
		}
		return new SimpleDateFormat(toPattern, Locale.US).format(date);
	}

	/**
	 * Whole days from one date to the other, negative when {@code to} is earlier; 0 when either
	 * is missing.
	 */
	public static int daysBetween(Date from, Date to) {
		if (from == null || to == null) {
			return 0;
		}
		// Integer division cuts toward zero, so 36 hours gives 1 and minus 36 hours gives -1.
		return (int) ((to.getTime() - from.getTime()) / DAY_MILLIS);
	}
}
