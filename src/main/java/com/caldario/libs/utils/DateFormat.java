package com.caldario.libs.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts shown in lists.
 */
public class DateFormat {

    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm";

    /**
     * The time in milliseconds as "yyyy-MM-dd HH:mm", in the device's time zone.
     */
    public static String getDateString(long millis) {
        return new SimpleDateFormat(DATE_PATTERN, Locale.CHINA).format(new Date(millis));
    }
}
