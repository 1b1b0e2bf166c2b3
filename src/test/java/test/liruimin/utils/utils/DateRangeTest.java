/*
 * Checks DateUtil's IsToday and getTime against yyyy-MM-dd strings built relative to the current
 * date.
 */
package test.liruimin.utils.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The date helpers that decide whether today lies in a range. */
public class DateRangeTest {

    /**
     * The offset counts days from now, e.g. -1 gives yesterday. Adding to DAY_OF_YEAR carries
     * across year ends.
     */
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
        // A range that starts and ends today contains today, so both bounds count as inside.
        assertTrue(DateUtil.getTime(day(0), day(0)));
        assertFalse(DateUtil.getTime(day(1), day(3)));
        assertFalse(DateUtil.getTime(day(-3), day(-1)));
    }
}
