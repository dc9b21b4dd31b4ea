package com.caldario.epaper.modules.me.util;

/**
 * The "me" module's text helpers: the score text of epaper.util.ScoreFormatter (formatScore,
 * trimTrailingZeros) under the names the me and result screens use, and the mobile number check
 * of the login screen.
 */
public class ScoreFormatter extends com.caldario.epaper.util.ScoreFormatter {

    /**
     * A mainland mobile number: 11 digits, "1" then 3-9.
     */
    private static final String MOBILE_PATTERN = "1[3-9]\\d{9}";

    /**
     * The score as text, as formatScore: 85.5 → "85.5", 90.0 → "90".
     */
    public static String format(float score) {
        return formatScore(score);
    }

    /**
     * Whether the text is a mobile number (the login account may also be a user id).
     */
    public static boolean isMobileNumber(String text) {
        return text != null && text.matches(MOBILE_PATTERN);
    }
}
