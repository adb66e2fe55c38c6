/*
 * Checks DateHelper's conversion between Jalali and Gregorian date strings in both directions and
 * its Saturday-based weekday numbering.
 */
package com.norlevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlevel.app.util.DateHelper;

import org.junit.Test;

/**
 * The Jalali-Gregorian conversions that the entry screens' dates go through.
 */
public class DateHelperTest {

    @Test
    public void jalaliAndGregorianDatesConvertBothWays() {
        assertTrue(DateHelper.toGregorian("1402/07/15").startsWith("2023-10-07 "));
        // The last day of Jalali 1403 maps to 2025-03-20 and the next day, 1404/01/01, to
        // 2025-03-21; startsWith skips the time that follows the space.
        assertTrue(DateHelper.toGregorian("1403/12/30").startsWith("2025-03-20 "));
        assertTrue(DateHelper.toGregorian("1404/01/01").startsWith("2025-03-21 "));
        assertEquals("1402/07/15", DateHelper.ToJalaliStr("2023-10-07 10:00:00"));
        assertEquals("1395/12/30", DateHelper.ToJalaliStr("2017-03-20 00:00:00"));
        assertEquals("", DateHelper.ToJalaliStr("not a date"));
    }

    @Test
    public void weekStartsOnSaturday() {
        // 1402/07/15 is Saturday 2023-10-07, so 0; six days later is a Friday, so 6.
        assertEquals(0, DateHelper.dayOfWeek(1402, 7, 15));
        assertEquals(6, DateHelper.dayOfWeek(1402, 7, 21));
    }
}
