/*
 * Holds one alarm's settings and packs part of them into a fixed three-byte record for the device.
 * Callers fill the fields through the constructor and setters, then read getBytes(). The repeat
 * type, date fields and reserved byte are stored but left out of that record.
 */
package com.cymetro.wankasportwristlet.entity;

public class Send_Alarm_Info_Struct {

    /**
     * Repeat-type codes run from 0 to 4, as the comment on alarm_repeat_type lists, and MAX is 5,
     * one past the last valid code.
     */
    public static byte ALARM_REPEAT_TYPE_NO = 0x00;
    public static byte ALARM_REPEAT_TYPE_DAY = 0x01;
    public static byte ALARM_REPEAT_TYPE_WEEK = 0x02;
    public static byte ALARM_REPEAT_TYPE_MONTH = 0x03;
    public static byte ALARM_REPEAT_TYPE_YEAR = 0x04;
    public static byte ALARM_REPEAT_TYPE_MAX = 0x05;

    /**
     * Weekday bits for week_repeat run from Sunday in bit 0 to Saturday in bit 6. OR them to pick
     * several days: MON|WED|FRI = 0x02|0x08|0x20 = 0x2A.
     */
    public static byte ALARM_WEEK_REPEAT_SUN = 0x01;
    public static byte ALARM_WEEK_REPEAT_MON = 0x02;
    public static byte ALARM_WEEK_REPEAT_TUES = 0x04;
    public static byte ALARM_WEEK_REPEAT_WED = 0x08;
    public static byte ALARM_WEEK_REPEAT_THU = 0x10;
    public static byte ALARM_WEEK_REPEAT_FRI = 0x20;
    public static byte ALARM_WEEK_REPEAT_SAT = 0x40;

    /**
     * 闹钟的重复模式（0：不重复，1：每日重复，2：每周重复，3：每月重复，4：每年重复）
     */
    byte alarm_repeat_type;
    //年
    byte year;
    //月
    byte month;
    //日
    byte day;
    /**
     * 每周的哪几天重复（支持多选）（alarm_repeat_type==2时有效）
     */
    byte week_repeat;
    byte hour;
    byte min;

    byte reservedChar;

    public Send_Alarm_Info_Struct(byte week_repeat, byte hour, byte min) {
        this.week_repeat = week_repeat;
        this.hour = hour;
        this.min = min;
    }

    public byte getAlarm_repeat_type() {
        return alarm_repeat_type;
    }

    public void setAlarm_repeat_type(byte alarm_repeat_type) {
        this.alarm_repeat_type = alarm_repeat_type;
    }

    public byte getYear() {
        return year;
    }

    public void setYear(byte year) {
        this.year = year;
    }

    public byte getMonth() {
        return month;
    }

    public void setMonth(byte month) {
        this.month = month;
    }

    public byte getDay() {
        return day;
    }

    public void setDay(byte day) {
        this.day = day;
    }

    public byte getWeek_repeat() {
        return week_repeat;
    }

    public void setWeek_repeat(byte week_repeat) {
        this.week_repeat = week_repeat;
    }

    public byte getHour() {
        return hour;
    }

    public void setHour(byte hour) {
        this.hour = hour;
    }

    public byte getMin() {
        return min;
    }

    public void setMin(byte min) {
        this.min = min;
    }

    public byte getReservedChar() {
        return reservedChar;
    }

    public void setReservedChar(byte reservedChar) {
        this.reservedChar = reservedChar;
    }

    /**
     * The layout is [week mask, hour, minute], and the values are copied as given with no range
     * check.
     */
    public byte[] getBytes() {
        byte[] ret = new byte[getItemSize()];
        ret[0] = week_repeat;
        ret[1] = hour;
        ret[2] = min;
        return ret;
    }

    /**
     * This must stay equal to the number of bytes getBytes() writes, because it sizes that array.
     */
    public static int getItemSize() {
        return 3;
    }
}
