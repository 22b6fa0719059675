/*
 * Holds one sleep-state sample with its time stored twice: as byte fields and as a "yyyy-MM-dd
 * HH:mm:ss" timestamp string. The constructors, setTimeStamp and addMinute keep the two in step,
 * while the single-field byte setters change only the bytes. getBytes and parseSleepInfo convert
 * to and from an 8-byte layout, and the JSON constructor reads server records. compareTo and
 * getRealTime work from the bytes, whereas getTimeStampDate and getCurSecond work from the string.
 * beginX and endX record a horizontal range so that isChoosedSport can test a tapped x position.
 */
package com.cymetro.wankasportwristlet.entity;

import com.cymetro.common.util.DateTimeUtil;
import com.cymetro.wankasportwristlet.util.sleepdataAnalysis.CESleepStateStruct;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Sleep_Info_Struct implements Serializable,Comparable<Sleep_Info_Struct> {

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updataTime) {
		this.updateTime = updataTime;
	}

	public String getDayString() {
		return dayString;
	}

	public void setDayString(String dayString) {
		this.dayString = dayString;
	}

	/**
	 * Set from "uploadTime" when the sample is built from JSON.
	 */
	long updateTime;//上传时间
	String dayString;// 与 date 不相关，此字段只可用于归类。

	/**
	 * Seconds are cleared on the calendar before any field or the timestamp is read, so the sample
	 * lands on a whole minute. dayString is taken from the caller rather than derived.
	 */
	public Sleep_Info_Struct(CESleepStateStruct entity,String day){
		this.sleep_type = entity.getRealSleepState();
		Calendar c = entity.getCalendar();
		c.set(Calendar.SECOND, 0);
		this.yearSub2k = (byte)(c.get(Calendar.YEAR) - 2000);
		this.month = (byte)(c.get(Calendar.MONTH) + 1);
		this.day = (byte)(c.get(Calendar.DAY_OF_MONTH));
		this.Hour = (byte)(c.get(Calendar.HOUR_OF_DAY));
		this.Min = (byte)(c.get(Calendar.MINUTE));
		this.Sec = (byte)(c.get(Calendar.SECOND));
		this.dayString = day;
		this.timestamp = DateTimeUtil.getFormatDate(c.getTime(),"yyyy-MM-dd HH:mm:ss");
	}
	
	public Sleep_Info_Struct(){
		
	}

    /**
     * Unlike the constructor that takes a reserved byte, this one leaves dayString unset.
     */
    public Sleep_Info_Struct(byte aSleepType, byte aYear, byte aMonth,
            byte aDay, byte aHour, byte aMin, byte aSec) {
        sleep_type = aSleepType;
        this.yearSub2k = aYear;
        this.month = aMonth;
        this.day = aDay;
        this.Hour = aHour;
        this.Min = aMin;
        this.Sec = aSec;
        this.reservedChar = 0;
        timestamp = DateTimeUtil.getFormatDate(DateTimeUtil.getCalendarByTime(this.yearSub2k,this.month,this.day,this.Hour,this.Min,this.Sec).getTime(),"yyyy-MM-dd HH:mm:ss");
    }

    public Sleep_Info_Struct(byte aSleepType, byte aYear, byte aMonth,
            byte aDay, byte aHour, byte aMin, byte aSec,byte aReserverType) {
        sleep_type = aSleepType;
        this.yearSub2k = aYear;
        this.month = aMonth;
        this.day = aDay;
        this.Hour = aHour;
        this.Min = aMin;
        this.Sec = aSec;
        this.reservedChar = aReserverType;
        timestamp = DateTimeUtil.getFormatDate(DateTimeUtil.getCalendarByTime(this.yearSub2k,this.month,this.day,this.Hour,this.Min,this.Sec).getTime(),"yyyy-MM-dd HH:mm:ss");
        dayString = DateTimeUtil.getFormatDate(
                DateTimeUtil.getCalendarByTime(this.yearSub2k, this.month, this.day, this.Hour, this.Min, this.Sec).getTime(), "yyyy-MM-dd");
    }

	/**
	 * startTime is in milliseconds. The timestamp and dayString use the value truncated to the
	 * whole minute (90,500 ms becomes 60,000), while the byte fields come from the untruncated
	 * calendar, so Sec can be nonzero while the string shows :00. isUpload = 1 marks the record as
	 * already on the server.
	 */
	public Sleep_Info_Struct(JSONObject obj) throws JSONException {
		long startTime = obj.getLong("startTime");
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(startTime);

		Date date= new Date();
		date.setTime(startTime / 1000 / 60 * 1000 *60);
		timestamp = DateTimeUtil.getFormatDate(date,"yyyy-MM-dd HH:mm:ss");
		dayString = DateTimeUtil.getFormatDate(date,"yyyy-MM-dd");
		yearSub2k = (byte) (c.get(Calendar.YEAR)-2000);
		month = (byte) (c.get(Calendar.MONTH)+1);
		day = (byte) c.get(Calendar.DAY_OF_MONTH);
		Hour = (byte) c.get(Calendar.HOUR_OF_DAY);
		Min = (byte) c.get(Calendar.MINUTE);
		Sec = (byte) c.get(Calendar.SECOND);
		sleep_type = (byte) obj.getInt("type");
		isUpload =1;
		updateTime = obj.getLong("uploadTime");
	}

    /**
     * Codes stored in sleep_type.
     */
    public final static byte SLEEP_TYPE_BEGIN = 0;
    public final static byte SLEEP_TYPE_WAKEUP = 1;
    public final static byte SLEEP_TYPE_SHALLOW = 2;
    public final static byte SLEEP_TYPE_DEEP = 3;
    public final static byte SLEEP_TYPE_END = 4;
    public final static byte SLEEP_TYPE_MAX = 5;
    public final static byte sleepTypeDataLen = 16;

    /**
     * Rebuilds a Calendar from the bytes and lets Calendar carry the rollover: 23:50 plus 15
     * minutes gives 00:05 on the next day. The bytes and timestamp are both updated, but dayString
     * is not.
     */
    public void addMinute(int minute){
		Calendar c = Calendar.getInstance();

		c.set(Calendar.YEAR, yearSub2k + 2000);  //设置year
		c.set(Calendar.MONTH, month - 1);  //设置month
		c.set(Calendar.DAY_OF_MONTH, day); //设置day 
		c.set(Calendar.HOUR_OF_DAY, Hour);
		c.set(Calendar.MINUTE, Min);
		c.set(Calendar.SECOND, Sec);
        c.add(Calendar.MINUTE,minute);

		this.yearSub2k = (byte)(c.get(Calendar.YEAR) - 2000);
		this.month = (byte)(c.get(Calendar.MONTH) + 1);
		this.day = (byte)(c.get(Calendar.DAY_OF_MONTH));
		this.Hour = (byte)(c.get(Calendar.HOUR_OF_DAY));
		this.Min = (byte)(c.get(Calendar.MINUTE));
		this.Sec = (byte)(c.get(Calendar.SECOND));

		timestamp = DateTimeUtil.getFormatDate(DateTimeUtil.getCalendarByTime(this.yearSub2k,this.month,this.day,this.Hour,this.Min,this.Sec).getTime(),"yyyy-MM-dd HH:mm:ss");
	}

	public String getTimeStamp() {
		return timestamp;
	}

	/**
	 * Parses the string, not the byte fields, so it reflects only what the constructors or
	 * setTimeStamp last wrote.
	 */
	public Date getTimeStampDate() {
		return DateTimeUtil.getFormatDate(timestamp,"yyyy-MM-dd HH:mm:ss");
	}

	public Calendar getTimeStampCalendar(){
		Calendar c=Calendar.getInstance();
		c.setTime(getTimeStampDate());
		return c;
	}

	/**
	 * Epoch seconds from the timestamp string, whereas getTime uses the bytes.
	 */
	public long getCurSecond(){
		Date c = getTimeStampDate();
		return c.getTime()/1000;
	}

	/**
	 * Parses the string and sets every byte field from it, so both forms agree; dayString is left
	 * unchanged.
	 */
	public void setTimeStamp(String timestamp) {
		java.util.Calendar c = DateTimeUtil.getCalendar(timestamp, "yyyy-MM-dd HH:mm:ss");
		this.yearSub2k = (byte) (c.get(Calendar.YEAR) - 2000);
		this.month = (byte) (c.get(Calendar.MONTH) + 1);
		this.day = (byte) c.get(Calendar.DAY_OF_MONTH);
		this.Hour = (byte) c.get(Calendar.HOUR_OF_DAY);
		this.Min = (byte) c.get(Calendar.MINUTE);
		this.Sec = (byte) c.get(Calendar.SECOND);
		
		this.timestamp = timestamp;
	}

	public byte getYearSub2k() {
		return yearSub2k;
	}

	public void setYearSub2k(byte year) {
		this.yearSub2k = year;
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

	public byte getHour() {
		return Hour;
	}

	public void setHour(byte hour) {
		Hour = hour;
	}

	public byte getMin() {
		return Min;
	}

	public void setMin(byte min) {
		Min = min;
	}

	public byte getSec() {
		return Sec;
	}

	public void setSec(byte sec) {
		Sec = sec;
	}

	public byte getSleep_type() {
		return sleep_type;
	}

	public void setSleep_type(byte sleep_type) {
		this.sleep_type = sleep_type;
	}

	public byte getIsUpload() {
		return isUpload;
	}
	

	public void setIsUpload(byte isUpload) {
		this.isUpload = isUpload;
	}
	
    public float getBeginX() {
        return beginX;
    }
    
    public void setBeginX(float beginX) {
        this.beginX = beginX;
    }
    
    public float getEndX() {
        return endX;
    }
    
    public void setEndX(float endX) {
        this.endX = endX;
    }

	/**
	 * Inclusive on both ends; with the default 0 and 0, only x = 0 matches.
	 */
	public boolean isChoosedSport(float x){
		if(x>= beginX&&x<=endX) {
			return true;
		} else {
			return false;
		}
	}
    
    /**
     * Built from the byte fields. MILLISECOND is cleared, so the result does not depend on the
     * current clock.
     */
    public long getRealTime(){
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, yearSub2k + 2000);  //设置year
		c.set(Calendar.MONTH, month-1);  //设置month
		c.set(Calendar.DAY_OF_MONTH, day); //设置day
		c.set(Calendar.HOUR_OF_DAY, Hour);
		c.set(Calendar.MINUTE, Min);
		c.set(Calendar.SECOND, Sec);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
	
	/**
	 * Epoch seconds from the byte fields.
	 */
	public long getTime(){
		return getRealTime()/1000;
	}

	public byte getReservedChar() {
		return reservedChar;
	}

	public void setReservedChar(byte reservedChar) {
		this.reservedChar = reservedChar;
	}

	/**
	 * Layout: type, year since 2000, month, day, hour, minute, second, reserved. parseSleepInfo
	 * reads the same layout.
	 */
	public byte[] getBytes(){
		byte[] bytes = new byte[8];
		bytes[0] = sleep_type;
		bytes[1] = yearSub2k;
		bytes[2] = month;
		bytes[3] = day;
		bytes[4] = Hour;
		bytes[5] = Min;
		bytes[6] = Sec;
		bytes[7] = reservedChar;
		return bytes;
	}
	
	/**
	 * Sets minute to 0 but keeps the current clock's seconds and milliseconds; callers read only
	 * year, month, day and hour from the result.
	 */
	private static Calendar addHourTime(byte year,byte mouth,byte day,byte hour,int addHour) {
		Calendar ca = Calendar.getInstance();
		ca.set(year+2000, mouth-1, day,hour,0);
		ca.add(Calendar.HOUR_OF_DAY, addHour);
		return ca;
	}
	
	public static Sleep_Info_Struct parseSleepInfo(byte[] aSleepBytes) {
		byte tSleepType = aSleepBytes[0];
		byte tYear = aSleepBytes[1];
		byte tMonth = aSleepBytes[2];
		byte tDay = aSleepBytes[3];
		byte tHour = aSleepBytes[4];
		byte tMin = aSleepBytes[5];
		byte tSec = aSleepBytes[6];
		byte tReser = aSleepBytes[7];
		
		// Adding zero hours still normalizes out-of-range values through Calendar: hour 24 becomes
		// hour 0 of the next day.
		Calendar ca = addHourTime(tYear,tMonth,tDay,tHour,0);
		tYear = (byte)(ca.get(Calendar.YEAR)-2000);
		tMonth = (byte)(ca.get(Calendar.MONTH)+1);
		tDay = (byte)ca.get(Calendar.DAY_OF_MONTH);
		tHour = (byte)(ca.get(Calendar.HOUR_OF_DAY));
		
		// Returns null for any date before February 2014 (year below 14, or January 2014), so
		// callers must handle null.
		if(tYear>= 14&&(tYear != 14||tMonth != 1)) {
			return new Sleep_Info_Struct(tSleepType, tYear, tMonth, tDay, tHour, tMin, tSec,tReser); 
					
		} else {
			return null;
		}
	}

    @Override
    public int compareTo(Sleep_Info_Struct another) {
        // Long.compare avoids the overflow that subtracting and casting to int could cause.
        return Long.compare(getRealTime(), another.getRealTime());
    }

	@Override
	public String toString() {
		return "Sleep_Info_Struct{" +
				"sleep_type=" + sleep_type +
				", isUpload=" + isUpload +
				", updateTime=" + updateTime +
				", dayString='" + dayString + '\'' +
				", timestamp='" + timestamp + '\'' +
				'}';
	}

	byte sleep_type;// 睡眠类型  类型：详见睡眠类型类型
	byte isUpload;//上传标志
	byte yearSub2k;//年份从2000开始  年：取值范围：0~99, 实际年份 = yearSub2k + 2000;
	byte month; // 月(1~12)
	byte day;//日
	byte Hour; // 小时
	byte Min; // 分钟 
	byte Sec; //  秒
	byte reservedChar;
	/**
	 * Kept in step with the byte fields by the constructors, setTimeStamp and addMinute.
	 */
	String timestamp;
	/**
	 * x range used by isChoosedSport; both default to 0.
	 */
	float beginX=0;
	float endX=0;

}
