package test.liruimin.utils.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date strings and the spans between them, for timed calls, SMS schedules and VIP expiry.
 */
public class DateUtils {

    /** Now as yyyy-MM-dd HH:mm:ss. */
    public static String getDate() {
        return dateStr(getNow(), "yyyy-MM-dd HH:mm:ss");
    }

    public static Date getNow() {
        return new Date();
    }

    public static String dateStr(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** A millisecond timestamp as yyyy-MM-dd HH:mm; any other value as its text. */
    public static String dateStr4(Object time) {
        if (time instanceof Number) {
            return dateStr(new Date(((Number) time).longValue()), "yyyy-MM-dd HH:mm");
        }
        return time == null ? "" : time.toString();
    }

    /** yyyyMMddHHmmss, for file names. */
    public static String dateStr10(Date date) {
        return dateStr(date, "yyyyMMddHHmmss");
    }

    /**
     * Milliseconds from now until the given HH:mm today; negative when that time has passed.
     */
    public static long between(String hourMinute) {
        String[] parts = hourMinute.split(":");
        Calendar target = Calendar.getInstance();
        target.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
        target.set(Calendar.MINUTE, Integer.parseInt(parts[1].trim()));
        target.set(Calendar.SECOND, 0);
        target.set(Calendar.MILLISECOND, 0);
        return target.getTimeInMillis() - System.currentTimeMillis();
    }

    /** Milliseconds from start to end, both yyyy-MM-dd HH:mm:ss; 0 when either can't be read. */
    public static int millisecondBetween(String start, String end) {
        long from = dateStrToTimestamp(start);
        long to = dateStrToTimestamp(end);
        if (from == 0 || to == 0) {
            return 0;
        }
        return (int) (to - from);
    }

    /**
     * yyyy-MM-dd HH:mm:ss (or yyyy-MM-dd) as a millisecond timestamp; 0 when it can't be read.
     */
    public static long dateStrToTimestamp(String date) {
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
                format.setLenient(false);
                return format.parse(date.trim()).getTime();
            } catch (ParseException | RuntimeException e) {
                // try the next pattern
            }
        }
        return 0;
    }
}
