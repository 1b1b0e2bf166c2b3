/*
 * Formats a second count as zero-padded mm:ss, with a leading hh: only when there is at least one
 * full hour.
 */
package com.calnozo.call.utils;

import java.util.Locale;

/**
 * Count-down text: 75 seconds gives "01:15", 3725 seconds gives "01:02:05".
 */
public class CountDownUtils {

    public static String initData(long seconds) {
        long hour = seconds / 3600;
        // Taking % 3600 first removes whole hours, so minutes stay in 0–59.
        long minute = seconds % 3600 / 60;
        long second = seconds % 60;
        if (hour > 0) {
            return String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, second);
        }
        return String.format(Locale.CHINA, "%02d:%02d", minute, second);
    }
}
