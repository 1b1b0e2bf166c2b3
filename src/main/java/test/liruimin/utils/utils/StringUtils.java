package test.liruimin.utils.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * String checks and the date/phone text forms shown in lists.
 */
public class StringUtils {

    /** True for null or a text of length 0. */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /** True when the text is one or more digits. */
    public static boolean isDigit(String s) {
        return !isEmpty(s) && s.matches("\\d+");
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String getDate2(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
    }

    /**
     * A server time as yyyy-MM-dd HH:mm:ss: a millisecond timestamp is formatted, any other text
     * is shown as it came.
     */
    public static String getDate2(String time) {
        if (isEmpty(time)) {
            return "";
        }
        return time.matches("\\d{10,}") ? getDate2(new Date(Long.parseLong(time))) : time;
    }

    /** A time picked as yyyy-MM-dd HH:mm, in the yyyy-MM-dd HH:mm:ss form of getDate2. */
    public static String getDate3(String time) {
        return time.matches("\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{2}") ? time + ":00" : time;
    }

    /** HH:mm */
    public static String getHourMinute(Date date) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
    }

    /** yyyyMMddHHmmss, for file names. */
    public static String getTime(Date date) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(date);
    }

    /** An 11-digit mobile number grouped 3-4-4 ("138 0013 8000"); other numbers as they are. */
    public static String getTelNumber(String phone) {
        String digits = phone.replaceAll("\\s", "");
        if (digits.matches("1\\d{10}")) {
            return digits.substring(0, 3) + " " + digits.substring(3, 7) + " " + digits.substring(7);
        }
        return phone;
    }

    /** The middle four digits of an 11-digit number hidden: 138****8000. */
    public static String phoneMask(String phone) {
        if (isEmpty(phone) || phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
