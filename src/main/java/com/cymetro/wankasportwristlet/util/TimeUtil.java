/*
 * Converts between epoch milliseconds, Date, Calendar, formatted text and {year, month, day}
 * arrays, with most overloads funnelling through date2String, string2Date and long2C. Formatting
 * and parsing use the device's default locale and time zone, so the same millisecond value can
 * print differently on differently set phones. A fresh SimpleDateFormat is built for each call, so
 * no formatter is shared between threads. Day and month starts are found in local time by zeroing
 * Calendar fields.
 */
package com.cymetro.wankasportwristlet.util;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time conversions. The default pattern is "yyyy-MM-dd HH:mm:ss"; months in the int
 * arrays are 0-based, as Calendar and DatePicker keep them. Text that does not parse throws
 * IllegalArgumentException.
 */
public class TimeUtil {
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * A new instance each time because SimpleDateFormat keeps mutable state while it works; the
     * default locale decides digits and month names.
     */
    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    /** Milliseconds passed since start. */
    public static long deltaTime(long start) {
        return now() - start;
    }

    public static String getNowString() {
        return getNowString(DEFAULT_PATTERN);
    }

    public static String getNowString(String pattern) {
        return long2String(now(), pattern);
    }

    public static String long2String(long time) {
        return long2String(time, DEFAULT_PATTERN);
    }

    public static String long2String(long time, String pattern) {
        return date2String(new Date(time), pattern);
    }

    public static String date2String(Date date) {
        return date2String(date, DEFAULT_PATTERN);
    }

    public static String date2String(Date date, String pattern) {
        return format(pattern).format(date);
    }

    public static Date string2Date(String text) {
        return string2Date(text, DEFAULT_PATTERN);
    }

    public static Date string2Date(String text, String pattern) {
        // Checked up front so a null gives the same IllegalArgumentException as bad text does.
        if (text == null) {
            throw new IllegalArgumentException("no date text");
        }
        try {
            // parse(String) need not use the whole text, so "2020-01-02 03:04:05xyz" parses; only
            // text that fails to match from its start throws.
            return format(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad date \"" + text + "\" for " + pattern, e);
        }
    }

    public static long string2Long(String text) {
        return string2Long(text, DEFAULT_PATTERN);
    }

    public static long string2Long(String text, String pattern) {
        return string2Date(text, pattern).getTime();
    }

    public static String string2String(String text, String inPattern, String outPattern) {
        return date2String(string2Date(text, inPattern), outPattern);
    }

    public static Calendar long2C(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c;
    }

    /**
     * The band's record time: 4 bytes, little-endian (as Data_Block_Head_T.byteToInt2), minutes
     * since 1970-01-01 00:00 UTC.
     */
    public static Calendar byte2C(byte[] minsTo1970) {
        // Masking with 0xffL stops bytes above 0x7f from sign-extending, and the long keeps the
        // top byte from making the value negative; bytes {0x10, 0, 0, 0} give 16 minutes.
        long mins = (minsTo1970[0] & 0xffL) | (minsTo1970[1] & 0xffL) << 8
                | (minsTo1970[2] & 0xffL) << 16 | (minsTo1970[3] & 0xffL) << 24;
        // Minutes times 60000 gives epoch milliseconds, e.g. 16 minutes is 960000 ms; the Calendar
        // shows that instant in the local time zone.
        return long2C(mins * 60 * 1000);
    }

    /** The start (00:00:00.000) of the day that holds time. */
    public static long long2LongDayStart(long time) {
        return long2DateNoHMS(time).getTime();
    }

    public static Date long2DateNoHMS(long time) {
        Calendar c = long2C(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        // Milliseconds must be cleared too, or the result keeps the sub-second part of time.
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** The first day of the month that holds time, at 00:00. */
    public static Date long2DateNoDHMS(long time) {
        // Zeroes the time of day first, then moves to day 1, e.g. 2021-03-15 14:20 gives
        // 2021-03-01 00:00.
        Calendar c = long2C(long2DateNoHMS(time).getTime());
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }

    public static Date getNowDateNoHMS() {
        return long2DateNoHMS(now());
    }

    public static Date getNowDateNoDHMS() {
        return long2DateNoDHMS(now());
    }

    public static Date string2DateNoHMS(String text) {
        // Parses with DEFAULT_PATTERN, so the text must include a time of day.
        return long2DateNoHMS(string2Long(text));
    }

    /** {year, month (0-based), day of month}. */
    public static int[] long2ymd(long time) {
        Calendar c = long2C(time);
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)};
    }

    public static int[] date2ymd(Date date) {
        return long2ymd(date.getTime());
    }

    public static int[] string2ymd(String text, String pattern) {
        return date2ymd(string2Date(text, pattern));
    }

    /** month is 0-based; days and months past their end roll over (lenient). */
    public static Date ymd2Date(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the time fields that set(year, month, day) leaves untouched; e.g.
        // ymd2Date(2021, 1, 30) rolls over to March 2, 2021.
        c.clear();
        c.set(year, month, day);
        return c.getTime();
    }

    public static String ymd2String(int year, int month, int day, String pattern) {
        return date2String(ymd2Date(year, month, day), pattern);
    }

    /** Seconds to {hours, minutes, seconds}. */
    public static int[] s2hms(int seconds) {
        // E.g. 3725 gives {1, 2, 5}; hours are not capped at 24, and negative input gives negative
        // parts.
        return new int[]{seconds / 3600, seconds % 3600 / 60, seconds % 60};
    }

    /** Full years from a "yyyy-MM-dd" birthday to today. */
    public static int birthday2Age(String birthday) {
        Calendar birth = long2C(string2Long(birthday, "yyyy-MM-dd"));
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Month * 100 + day orders dates within a year: a 1990-06-15 birthday is 515 (0-based
        // month), today 06-14 is 514, so one is taken off because the birthday has not come yet.
        if (today.get(Calendar.MONTH) * 100 + today.get(Calendar.DAY_OF_MONTH)
                < birth.get(Calendar.MONTH) * 100 + birth.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return age;
    }

    /** The "yyyy-MM-dd" birthday of someone age years old today. */
    public static String age2Birthday(int age) {
        Calendar c = Calendar.getInstance();
        // Calendar.add keeps the day valid, so going back one year from Feb 29 lands on Feb 28.
        c.add(Calendar.YEAR, -age);
        return date2String(c.getTime(), "yyyy-MM-dd");
    }

    /** E.g. "5 minutes ago", "Yesterday". */
    public static String getRelativeTimeString(long time) {
        // MINUTE_IN_MILLIS is the smallest unit shown, so spans under a minute read as zero
        // minutes.
        return DateUtils.getRelativeTimeSpanString(time, now(), DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
