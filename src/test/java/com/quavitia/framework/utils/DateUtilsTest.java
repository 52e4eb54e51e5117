package com.quavitia.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class DateUtilsTest {

    /** Dates travel as "yyyy-MM-dd"; text that is no date reads as null. */
    @Test
    public void parsesAndFormatsDays() {
        Date d = DateUtils.parseDate("2026-03-05");
        assertEquals("2026-03-05", DateUtils.formatDate(d));
        assertEquals("03-06", DateUtils.format(DateUtils.addDays(d, 1), DateUtils.LIST_DATE_FORMAT));
        assertNull(DateUtils.parseDate("tomorrow"));
        assertNull(DateUtils.parseDate(""));
    }

    /** The time filters compare "HH:mm" as hours*100+minutes; other shapes count as 0. */
    @Test
    public void readsTimesAsNumbers() {
        assertEquals(930, DateUtils.parseTime("09:30"));
        assertEquals(1800, DateUtils.parseHourMinute("18:00"));
        assertEquals(0, DateUtils.parseTime("9:30"));
        assertEquals(0, DateUtils.parseTime(null));
    }

    /** Today, tomorrow and the day after are named; later days get their weekday. */
    @Test
    public void namesNearDays() {
        Calendar c = Calendar.getInstance();
        assertEquals("今天", DateUtils.getDateLabel(c.getTime()));
        c.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals("明天", DateUtils.getDateLabel(c.getTime()));
        c.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals("后天", DateUtils.getDateLabel(c.getTime()));
        c.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(DateUtils.formatWeek(c.getTime()), DateUtils.getDateLabel(c.getTime()));
        assertTrue(DateUtils.formatWeek(c.getTime()).startsWith("周"));
    }

    /** A favour notification shows until its end time. */
    @Test
    public void endTimesAgainstNow() {
        assertTrue(DateUtils.isAfterNow("2999-01-01 00:00:00", "yyyy-MM-dd HH:mm:ss"));
        assertFalse(DateUtils.isAfterNow("2000-01-01 00:00:00", "yyyy-MM-dd HH:mm:ss"));
        assertFalse(DateUtils.isAfterNow("", "yyyy-MM-dd HH:mm:ss"));
    }
}
