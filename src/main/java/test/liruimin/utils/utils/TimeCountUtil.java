package test.liruimin.utils.utils;

/**
 * A list time as utilcodex's friendly span by now (刚刚, x分钟前, 今天/昨天 HH:mm, the date).
 */
public class TimeCountUtil {

    public static String getTimeShowString(long millis) {
        return TimeUtils.getFriendlyTimeSpanByNow(millis);
    }
}
