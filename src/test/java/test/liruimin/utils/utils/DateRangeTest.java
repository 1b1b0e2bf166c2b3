package test.liruimin.utils.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The date helpers that decide whether now lies in a range, when a timed call starts and when VIP ends. */
public class DateRangeTest {

    private static String day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    @Test
    public void todayIsInsideARangeThatStartsOrEndsToday() {
        assertTrue(DateUtil.IsToday(day(0)));
        assertFalse(DateUtil.IsToday(day(-1)));
        assertTrue(DateUtil.getTime(day(-3), day(3)));
        assertTrue(DateUtil.getTime(day(0), day(0)));
        assertFalse(DateUtil.getTime(day(1), day(3)));
        assertFalse(DateUtil.getTime(day(-3), day(-1)));
    }

    @Test
    public void expiryAndTimedCallSpans() {
        long now = System.currentTimeMillis();
        // VIP expiry: a past date has passed, a future one not; an unreadable one counts as passed
        assertTrue(DateUtils.dateStrToTimestamp(day(-1) + " 23:59:59") < now);
        assertTrue(DateUtils.dateStrToTimestamp(day(1)) > now);
        assertTrue(DateUtils.dateStrToTimestamp("永久") < now);
        // a timed call set for a later minute today waits until then
        Calendar later = Calendar.getInstance();
        later.add(Calendar.MINUTE, 2);
        long wait = DateUtils.between(StringUtils.getHourMinute(later.getTime()));
        if (later.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
            assertTrue(String.valueOf(wait), wait > 60_000 && wait <= 120_000);
        }
        // an SMS schedule waits from now until the picked minute
        assertEquals(60_000, DateUtils.millisecondBetween("2024-03-01 10:00:00", StringUtils.getDate3("2024-03-01 10:01")));
        // buying n days extends a running VIP from its end, across month ends
        assertEquals("2024-03-02", TimeUtils.getBeforeNDate("2024-02-28 12:00:00", 3));
        assertEquals(day(30), TimeUtils.getBeforeNDate(30));
    }
}
