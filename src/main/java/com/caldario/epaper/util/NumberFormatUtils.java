/*
 * Formats a double to a fixed number of decimals through BigDecimal, using String.format only for
 * NaN and infinities.
 */
package com.caldario.epaper.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * Number texts.
 */
public class NumberFormatUtils {

	/**
	 * The value with exactly {@code digits} decimals (half up), '.' as the decimal point whatever
	 * the device's language: formatDecimal(85.5, 2) gives "85.50", formatDecimal(100, 2) gives
	 * "100.00". A negative digits counts as 0.
	 */
	public static String formatDecimal(double value, int digits) {
		// digits -1 becomes 0, so 2.5 gives "3" under half-up rounding.
		int scale = Math.max(digits, 0);
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			// BigDecimal cannot hold NaN or infinity, so those go through String.format and come
			// out as "NaN" or "Infinity".
			return String.format(Locale.US, "%." + scale + "f", value);
		}
		// Double.toString gives the shortest text of the value, so 2.675 rounds to 2.68
		return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.HALF_UP)
				.toPlainString();
	}
}
