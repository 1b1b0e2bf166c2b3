/*
 * Date helpers for 'yyyy-MM-dd' strings: formatting today's date, checking whether a date string
 * is today, and testing whether today lies within an inclusive start-to-end range.
 */
package test.liruimin.utils.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {


    public static boolean IsToday(String day) {
        Calendar pre = Calendar.getInstance();
        pre.setTime(new Date(System.currentTimeMillis()));

        Calendar cal = Calendar.getInstance();
        Date date = null;
        try {
            date = getDateFormat().parse(day);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        cal.setTime(date);
        // Two dates are the same calendar day when their year and day-of-year are both equal in
        // the default time zone.
        return cal.get(Calendar.YEAR) == (pre.get(Calendar.YEAR)) && cal.get(Calendar.DAY_OF_YEAR) - pre.get(Calendar.DAY_OF_YEAR) == 0;
    }
    //获取当前年月日
    public static String getDate() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    public static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }

    //判断是否在时间范围内
    public static boolean getTime(String datestart, String dateend) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String dates = df.format(new Date());
        Date now = null;
        Date start = null;
        Date end = null;
        try {
            // Today is formatted and then parsed again to drop the time of day, so it compares as
            // midnight against the parsed bounds.
            now = df.parse(dates);
            start = df.parse(datestart);
            end = df.parse(dateend);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // before is strict, so IsToday adds the boundary days: a range whose start or end is today
        // still counts.
        return (start.before(now) || IsToday(datestart)) && (now.before(end) || IsToday(dateend));
    }
}
