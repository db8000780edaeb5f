/*
 * Checks that TimeUtil reads server time text as UTC milliseconds and formats it back to the same
 * text, and that unreadable text yields 0.
 */
package com.hello.tutor_ko.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Server times travel as UTC text; the book list shows their year. */
public class TimeUtilTest {

    @Test
    public void serverTimeIsReadAsUtcAndWrittenBack() {
        long millis = TimeUtil.UTCStringToUTCLong("2015-03-01 09:30:00.000");
        // The expected value is the UTC instant, so the result must not depend on the device's
        // time zone.
        assertEquals(1425202200000L, millis);
        assertEquals("2015-03-01 09:30:00.000", TimeUtil.UTCLongToDefaultFormat(millis));
    }

    @Test
    public void unreadableServerTimeGivesZero() {
        assertEquals(0L, TimeUtil.UTCStringToUTCLong("not a time"));
    }
}
