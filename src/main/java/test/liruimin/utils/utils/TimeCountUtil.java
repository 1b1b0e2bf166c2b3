package test.liruimin.utils.utils;

import java.util.Calendar;

/**
 * A list time: 刚刚, x分钟前, x小时前 today, 昨天 HH:mm, else the date.
 */
public class TimeCountUtil {

    public static String getTimeShowString(long millis) {
        long span = System.currentTimeMillis() - millis;
        if (span < 0) {
            return DateUtils.dateStr(new java.util.Date(millis), "yyyy-MM-dd HH:mm");
        }
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long startOfToday = today.getTimeInMillis();
        if (span < 60_000) {
            return "刚刚";
        } else if (span < 3_600_000) {
            return span / 60_000 + "分钟前";
        } else if (millis >= startOfToday) {
            return span / 3_600_000 + "小时前";
        } else if (millis >= startOfToday - 86_400_000L) {
            return "昨天 " + DateUtils.dateStr(new java.util.Date(millis), "HH:mm");
        }
        return DateUtils.dateStr(new java.util.Date(millis), "yyyy-MM-dd");
    }
}
