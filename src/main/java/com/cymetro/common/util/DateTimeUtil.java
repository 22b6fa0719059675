/*
 * Date helpers for the app: they turn Date values into text and text into Date values using
 * SimpleDateFormat with the device locale, and they build Calendar values from parts. Each call
 * makes a new formatter, so no formatter state is shared between calls or threads. The text
 * overloads default to DEFAULT_PATTERN, and the helpers for the current time build on getCurrDate
 * and getFormatDate.
 */
package com.cymetro.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers; the default pattern is "yyyy-MM-dd". Text that does not parse gives null.
 */
public class DateTimeUtil {
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd";

    public static String getFormatDate(Date date) {
        return getFormatDate(date, DEFAULT_PATTERN);
    }

    public static String getFormatDate(Date date, String pattern) {
        // Example: a Date for 5 March 2024 with the default pattern gives "2024-03-05".
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static Date getFormatDate(String text) {
        return getFormatDate(text, DEFAULT_PATTERN);
    }

    public static Date getFormatDate(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            // The default lenient parse accepts some values that are out of range, for example
            // "2024-13-01" rolls over into the next year; text that does not match at all gives
            // null below.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Calendar getCalendar(String text, String pattern) {
        Calendar c = Calendar.getInstance();
        // text must parse under pattern, because getFormatDate gives null otherwise and
        // Calendar.setTime does not accept null.
        c.setTime(getFormatDate(text, pattern));
        return c;
    }

    /** year counts from 2000, month is 1-12; the time is 00:00:00. */
    public static Calendar getCalendarByTime(byte year, byte month, byte day) {
        return getCalendarByTime(year, month, day, (byte) 0, (byte) 0, (byte) 0);
    }

    public static Calendar getCalendarByTime(byte year, byte month, byte day, byte hour, byte min, byte second) {
        Calendar c = Calendar.getInstance();
        // clear() wipes the current time, including milliseconds, so only the parts set below
        // remain.
        c.clear();
        // Calendar months count from 0; for example year 24, month 3 and day 5 give 5 March 2024.
        c.set(2000 + year, month - 1, day, hour, min, second);
        return c;
    }

    /** date moved by days (negative: before). */
    public static Date getDateBeforeOrAfter(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // add() carries over month and year ends, so 31 January plus 1 day gives 1 February.
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    public static Date getCurrDate() {
        return new Date();
    }

    /** Today as "yyyy-MM-dd". */
    public static String getCurrDateStr() {
        return getFormatDate(getCurrDate());
    }

    /** Now as "yyyyMMddHHmmssSSS". */
    public static String getCurrDateTimeStrMill() {
        return getFormatDate(getCurrDate(), "yyyyMMddHHmmssSSS");
    }
}
