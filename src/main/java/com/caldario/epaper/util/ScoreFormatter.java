/*
 * formatScore rounds a float to two decimals through NumberFormatUtils and then trims it;
 * trimTrailingZeros trims a string that is already formatted.
 */
package com.caldario.epaper.util;

import android.util.Log;

public class ScoreFormatter {

	public static String formatScore(float score) {
		Log.d("scoreformat", "#########scroe######" + score);
		String str = NumberFormatUtils.formatDecimal(Double.valueOf(score + ""), 2);
		// For '90.00', zeros are removed one per pass to '90.', then the dot is cut and the loop
		// stops at '90'. '85.50' ends as '85.5'.
		while (str.endsWith("0") || str.endsWith(".")) {

			if ((str.endsWith("0")) && str.length() - 2 >= 0) {
				str = str.substring(0, str.length() - 1);
				continue;
			}

			if ((str.endsWith(".")) && str.length() - 2 >= 0) {
				str = str.substring(0, str.length() - 1);
				break;
			}
		}
		Log.d("scoreformat", "#########return scroe######" + score);
		return str;
	}

	public static String trimTrailingZeros(String str) {
		// Only strings with a dot after the first character are changed: '12.500' becomes '12.5'
		// and '3.00' becomes '3'.
		if (str.indexOf(".") > 0) {
			str = str.replaceAll("0+?$", "");
			str = str.replaceAll("[.]$", "");
		}
		return str;
	}
}
