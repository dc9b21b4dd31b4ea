/*
 * Holds stateless static helpers: a converter from small positive integers to Chinese numerals
 * that builds the text digit by digit with place units, a screen-size test on the configuration's
 * smallest width, and a blank-text test.
 */
package com.caldario.mobilelib.utils;

import android.content.Context;

/**
 * Small helpers for texts and screens.
 */
public class DeviceUtil {

    /**
     * DIGITS is indexed by a digit's value and UNITS by its place counted from the right, 0 for
     * ones up to 3 for thousands, which is why numbers stop at 9999.
     */
    private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    private static final String[] UNITS = {"", "十", "百", "千"};

    /** Screens narrower than this (in dp, shorter side) count as small. */
    private static final int SMALL_SCREEN_DP = 360;

    /**
     * The number in Chinese numerals, as in "第X题": 1 → 一, 10 → 十, 12 → 十二, 20 → 二十,
     * 105 → 一百零五. Numbers outside 1..9999 are given in digits.
     */
    public static String toSerialNumber(int number) {
        if (number <= 0 || number > 9999) {
            return String.valueOf(number);
        }
        String digits = String.valueOf(number);
        StringBuilder builder = new StringBuilder();
        boolean pendingZero = false;
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(i) - '0';
            int unit = digits.length() - 1 - i;
            // Zeros write nothing but mark that one 零 is owed before the next non-zero digit. So
            // 1005 gives 一千零五, 1010 gives 一千零一十, and trailing zeros write none, as in 1000 giving
            // 一千.
            if (digit == 0) {
                pendingZero = builder.length() > 0;
                continue;
            }
            if (pendingZero) {
                builder.append(DIGITS[0]);
                pendingZero = false;
            }
            // "十二", not "一十二", when ten leads
            if (!(digit == 1 && unit == 1 && builder.length() == 0)) {
                builder.append(DIGITS[digit]);
            }
            builder.append(UNITS[unit]);
        }
        return builder.toString();
    }

    /**
     * Whether the device's screen is a small one (its shorter side under 360dp).
     */
    public static boolean isSmallScreen(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp < SMALL_SCREEN_DP;
    }

    /**
     * Whether the text is null, empty or only blanks.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
