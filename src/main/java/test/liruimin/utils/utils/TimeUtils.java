package test.liruimin.utils.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts: the friendly "x分钟前" span (utilcodex) and the VIP end date after a purchase.
 */
public class TimeUtils {

    public static String getFriendlyTimeSpanByNow(long millis) {
        return com.blankj.utilcode.util.TimeUtils.getFriendlyTimeSpanByNow(millis);
    }

    /** A yyyy-MM-dd HH:mm:ss time. */
    public static String getFriendlyTimeSpanByNow(String time) {
        return com.blankj.utilcode.util.TimeUtils.getFriendlyTimeSpanByNow(time, getDefaultFormat());
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static DateFormat getDefaultFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    public static String getNowString(DateFormat format) {
        return format.format(new Date());
    }

    /**
     * The day n days after the given date (yyyy-MM-dd, optionally with a time), as yyyy-MM-dd;
     * the given text when it can't be read.
     */
    public static String getBeforeNDate(String date, int n) {
        long time = DateUtils.dateStrToTimestamp(date);
        if (time == 0) {
            return date;
        }
        return addDays(time, n);
    }

    /** The day n days from today, as yyyy-MM-dd. */
    public static String getBeforeNDate(int n) {
        return addDays(System.currentTimeMillis(), n);
    }

    private static String addDays(long time, int n) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.add(Calendar.DAY_OF_YEAR, n);
        return DateUtils.dateStr(calendar.getTime(), "yyyy-MM-dd");
    }
}
