/*
 * Holds one activity record from the wristband. Each record has a sport type, a start time and
 * totals for steps, calories, distance and duration in minutes. The start time is kept twice: as
 * separate year-offset, month, day, hour, minute and second bytes, and as a formatted timestamp
 * string. Records are built from a device byte block by parseSportInfo, from a server JSON object,
 * from raw field values, or by copying another record, and getBytes packs one back into a
 * fixed-size block. Only the field-value and JSON constructors and setTimeStamp keep the bytes and
 * the string in step; the single setters and addMinute change the bytes only.
 */
package com.cymetro.wankasportwristlet.entity;

import com.cymetro.common.util.DateTimeUtil;
import com.cymetro.wankasportwristlet.util.ParseUtils;
import com.cymetro.wankasportwristlet.util.TimeUtil;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Sport_Info_Struct implements Serializable ,Comparable<Sport_Info_Struct>{
	public static byte DATA_TYPE_WALKING = (byte)0;
	public static byte DATA_TYPE_RUNNING;
	public static byte DATA_TYPE_BASKETBALL;
	public static byte DATA_TYPE_CLIMBING;
	public static byte DATA_TYPE_UP_STARING;
	public static byte DATA_TYPE_GOLF;
	public static byte DATA_TYPE_MAX;
	/**
	 * Size of the array that getBytes allocates and fills.
	 */
	public static final byte sportTypeDataLen = 16;
	
	/**
	 * Epoch milliseconds from the JSON key uploadTime. Only the JSON constructor sets it, so every
	 * other constructor leaves it 0.
	 */
	private long updateTime;
	
	public long getUpdateTime() {
		return updateTime;
	}
	
	/**
	 * Copies every field except timestamp, updateTime and difSteps, so on the copy getTimeStamp
	 * returns null and getUpdateTime returns 0 until they are set again.
	 */
	public Sport_Info_Struct(Sport_Info_Struct entity) {
		this.sport_type = entity.getSport_type();
		this.year = entity.getYear();
		this.month = entity.getMonth();
		this.day = entity.getDay();
		this.hour = entity.getHour();
		this.min = entity.getMin();
		this.second = entity.getSecond();
		this.isUpload = entity.getIsUpload();
		this.beginX = entity.getBeginX();
		this.endX = entity.getEndX();
		this.steps = entity.getSteps();
		this.calories = entity.getCalories();
		this.distance = entity.getDistance();
		this.sustain_mins = entity.getSustain_mins();
		this.reservedChars = entity.getReservedChars();
	}
	
	/**
	 * Minutes since midnight from hour and min only, so 13:25 gives 13*60+25 = 805.
	 */
	public int getAllMinute(){
		return hour*60+min;
	}
	
	/**
	 * Carries whole hours into hour: min 50 plus 25 gives 75, so hour gains 1 and min becomes 15.
	 * hour is not wrapped past 23, day is untouched and the timestamp string is not refreshed.
	 */
	public void addMinute(int minute){
		min+=minute;
		if(min>=60){
			hour+=min/60;
			min%=60;
		}
	}
	
	public Sport_Info_Struct() {
        super();
    }
	public Sport_Info_Struct(byte tSportType,byte tYear,
							byte tMonth,byte tDay,
							byte tHour,byte tMin,
							byte tSecond,int tSteps,
							int tCalories,int tDistance,
							int tSustain_mins,int tReservedChars) {
		sport_type = tSportType;
		year = tYear;
		month = tMonth;
		day = tDay;
		hour = tHour;
		min = tMin;
		second = tSecond;
		steps = tSteps;
		calories = tCalories;
		distance = tDistance;
		sustain_mins = tSustain_mins;
		reservedChars = tReservedChars;
		// Formats the same fields into the string so that getTimeStamp and getTimeStampDate agree
		// with the byte fields from the start.
		timestamp = DateTimeUtil.getFormatDate(DateTimeUtil.getCalendarByTime(year,month,day,hour,min,second).getTime(), "yyyy-MM-dd HH:mm:ss");
	}
	public Sport_Info_Struct(JSONObject jsonObject) throws JSONException {
		// startTime is epoch milliseconds, split into fields in the default time zone. Any missing
		// key makes org.json throw JSONException out of the constructor.
		long startTime = jsonObject.getLong("startTime");
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(startTime);
		// Stored as an offset from 2000, so a calendar year of 2000+24 becomes 24.
		this.year = (byte)(c.get(Calendar.YEAR) - 2000);
		this.month = (byte)(c.get(Calendar.MONTH)+1);
		this.day = (byte)c.get(Calendar.DAY_OF_MONTH);
		this.hour = (byte)c.get(Calendar.HOUR_OF_DAY);
		this.min = (byte)c.get(Calendar.MINUTE);
		// Seconds are dropped so the record starts on a whole minute; sport_type keeps its default
		// 0.
		this.second = (byte)0;
		// Records built from server JSON start as uploaded, per the legend on the isUpload field.
		this.isUpload = (byte)1;
		this.steps = jsonObject.getInt("steps");
		this.calories = jsonObject.getInt("calories");
		this.distance = jsonObject.getInt("distance");
		
		this.updateTime = jsonObject.getLong("uploadTime");//矫正时间
		
		this.sustain_mins = jsonObject.getInt("sustain_mins");
		this.reservedChars = 0;
		
		timestamp = DateTimeUtil.getFormatDate(DateTimeUtil.getCalendarByTime(year,month,day,hour,min,second).getTime(), "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * set时间stamp后，会自动同步年、月、日、小时、分钟、秒
	 * @param tTimestamp
	 */
	public void setTimeStamp(String tTimestamp){
		// Parses with the same pattern the constructors format with, then splits the calendar
		// using the same 2000 offset and 1-based month.
		Calendar c = DateTimeUtil.getCalendar(tTimestamp, "yyyy-MM-dd HH:mm:ss");
		year = (byte)(c.get(Calendar.YEAR) - 2000);
		month = (byte)(c.get(Calendar.MONTH)+1);
		day = (byte)c.get(Calendar.DAY_OF_MONTH);
		hour = (byte)c.get(Calendar.HOUR_OF_DAY);
		min = (byte)c.get(Calendar.MINUTE);
		second = (byte)c.get(Calendar.SECOND);
		timestamp = tTimestamp;
	}
	public int getDifSteps() {
		return difSteps;
	}
	public void setDifSteps(int difSteps) {
		this.difSteps = difSteps;
	}
	public String getTimeStamp(){
		return timestamp;
	}
	public Date getTimeStampDate(){
		// Parses the stored string back. The result reflects the last constructor or setTimeStamp
		// call, not later changes made through the single byte setters.
		return DateTimeUtil.getFormatDate(timestamp, "yyyy-MM-dd HH:mm:ss");
	}
	public Calendar getTimeStampCalendar(){
		Calendar c = Calendar.getInstance();
		c.setTime(getTimeStampDate());
		return c;
	}
	public byte getSport_type() {
		return sport_type;
	}
	public void setSport_type(byte sport_type) {
		this.sport_type = sport_type;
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
	public byte getHour() {
		return hour;
	}
	public void setHour(byte hour) {
		this.hour = hour;
	}
	public byte getLastMin(){
		// Adds the whole hours of sustain_mins (integer division) to min and casts to byte: min 10
		// with sustain_mins 125 gives 10 + 2 = 12.
		return (byte) (min+sustain_mins/60);
	}
	public byte getMin() {
		return min;
	}
	
	public void setMin(byte min) {
		this.min = min;
	}
	
	public int getSteps() {
		return steps;
	}
	public void setSteps(int steps) {
		this.steps = steps;
	}
	public int getCalories() {
		return calories;
	}
	public void setCalories(int calories) {
		this.calories = calories;
	}
	public int getDistance() {
		return distance;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}
	public int getSustain_mins() {
		return sustain_mins;
	}
	public void setSustain_mins(int sustain_mins) {
		this.sustain_mins = sustain_mins;
	}
	public int getReservedChars() {
		return reservedChars;
	}
	public void setReservedChars(int reservedChars) {
		this.reservedChars = reservedChars;
	}
	public byte getSecond() {
		return second;
	}
	public void setSecond(byte second) {
		this.second = second;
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
	 * 判定某运动类型数据是否被选中
	 * @param x
	 * @return
	 */
	public boolean isChoosedSport(float x) {
		// Inclusive at both ends: with beginX 10 and endX 20, x = 20 counts as chosen. If beginX
		// exceeds endX, no x matches, and both bounds default to 0 until set.
		return x>=getBeginX()&&x<=getEndX();
	}

	byte sport_type;// 0-走路，1-跑步，2-篮球，3-爬楼
	byte year;// 年（距2000年）
	byte month;// 月
	byte day;// 日
	byte hour;// 时
	byte min;// 分
	byte second;// 秒
	byte isUpload;// 是否上传 0 未上传 ，1 已上传 ,2,上传失败
	/**
	 * Uses the pattern yyyy-MM-dd HH:mm:ss; it stays null after the no-argument and copy
	 * constructors.
	 */
	String timestamp;
	float beginX;
	float endX;
	int steps;// 步数
	int calories;// 卡路里
	int distance;// 步行距离
	int sustain_mins;// 运动持续的时间 单位：分钟
	int reservedChars;
	
	/**
	 * Filled only through setDifSteps; no constructor or parser in this class sets it.
	 */
	int  difSteps;//某一次 上报和上一次上报的步数差。
	
	@Override
	public String toString() {
	    return  "sport_type="+sport_type+" "+
				year +"-" + month + "-" + day + " " + 
				hour + ":" + min+":"+steps +" calories=" + calories+"  distance="+ distance +" sustain_mins="+sustain_mins;
	}
	/**
	 * Writes sport type and the year to minute bytes into slots 0 to 5, leaving out second and
	 * isUpload. It then writes steps, calories, distance, sustain_mins and reservedChars in that
	 * order, advancing pos by each converted array's length. Each value is cast to short, so
	 * anything above 32767 keeps only its low 16 bits. parseSportInfo reads a different layout
	 * (time, steps, distance, calories), so its result is not a parse of this block.
	 */
	public byte[] getBytes(){
		byte[] bytes = new byte[sportTypeDataLen];
		bytes[0] = sport_type;
		bytes[1] = year;
		bytes[2] = month;
		bytes[3] = day;
		bytes[4] = hour;
		bytes[5] = min;
		int pos = 6;
		byte[] tsteps = ParseUtils.shortToByteArray((short)steps);
		System.arraycopy(tsteps, 0, bytes, pos, tsteps.length);
		pos+=tsteps.length;
		byte[] tcalories = ParseUtils.shortToByteArray((short)calories);
		System.arraycopy(tcalories, 0, bytes, pos, tcalories.length);
		pos+=tcalories.length;
		byte[] tdistance = ParseUtils.shortToByteArray((short)distance);
		System.arraycopy(tdistance, 0, bytes, pos, tdistance.length);
		pos+=tdistance.length;
		byte[] tsustain_mins = ParseUtils.shortToByteArray((short)sustain_mins);
		System.arraycopy(tsustain_mins, 0, bytes, pos, tsustain_mins.length);
		pos+=tsustain_mins.length;
		byte[] treservedChars = ParseUtils.shortToByteArray((short)reservedChars);
		System.arraycopy(treservedChars, 0, bytes, pos, treservedChars.length);
		return bytes;
	}
	/**
	 * Reads a device block laid out as 4 time bytes decoded by TimeUtil.byte2C, then 4 bytes of
	 * steps, 4 bytes of distance, 2 bytes of calories and 2 bytes of duration. It returns null
	 * when the year offset is below 14, or is 14 with month 1. Otherwise sport type, second and
	 * reservedChars are always 0. A block too short for the bytes read makes System.arraycopy
	 * throw an index exception.
	 */
	public static Sport_Info_Struct parseSportInfo(byte[] sportBytes) {
        int pos = 0;
        byte tSportType = 0;
        // 前4字节为时间
        byte[] minsTo1970 = new byte[4];
        System.arraycopy(sportBytes, pos, minsTo1970, 0, minsTo1970.length);
        Calendar c = TimeUtil.byte2C(minsTo1970);
        pos+=4;
        byte tYear = (byte) (c.get(Calendar.YEAR)- 2000);
        byte tMonth = (byte)(c.get(Calendar.MONTH) + 1);
        byte tDay = (byte)c.get(Calendar.DAY_OF_MONTH);
        byte tHour = (byte)c.get(Calendar.HOUR_OF_DAY);
        byte tMin = (byte)c.get(Calendar.MINUTE);
        byte tSecond = (byte)0;
        Sport_Info_Struct struct = null;
        if (tYear >= 14) {
            if (tYear == 14 && tMonth == 1) {
                // Error time , skip it.
            } else {
                byte[] tSteps = new byte[4];
                System.arraycopy(sportBytes, pos, tSteps, 0, 4);
                int tmpSteps = Data_Block_Head_T.byteToInt2(tSteps);
                pos += 4;

                byte[] tDistance = new byte[4];
                System.arraycopy(sportBytes, pos, tDistance, 0, 4);
                int tmpDistance = Data_Block_Head_T.byteToInt2(tDistance);
                pos += 4;

                byte[] tCalories = new byte[2];
                System.arraycopy(sportBytes, pos, tCalories, 0, 2);
                // The raw calorie value is scaled by 100, so a raw 12 becomes 1200.
                int tmpCalories = ParseUtils.byteToShort2(tCalories)*100;
                pos+=2;
                byte[] tSustain_mins = new byte[2];
                System.arraycopy(sportBytes, pos, tSustain_mins, 0, 2);
                int tmpSustain_mins = ParseUtils.byteToShort2(tSustain_mins);

                struct = new Sport_Info_Struct(tSportType, tYear, tMonth, tDay, tHour, tMin, tSecond,
                        tmpSteps, tmpCalories, tmpDistance, tmpSustain_mins, 0);
            }
        }
		return struct;
	}
	
	/**
	 * 获取真实时间
	 * @return
	 */
	public long getRealTime(){
		// The record's own second is used and the millisecond is 0, so two calls agree.
		Calendar c = Calendar.getInstance();
		// year is an offset and month is 1-based, so year 24 and month 3 set 2000+24 and Calendar
		// index 2. Calendar is lenient by default, so a value out of range, such as hour 24, rolls
		// into the next day instead of failing.
		c.set(Calendar.YEAR,year+2000);
		c.set(Calendar.MONTH, month-1);
		c.set(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, min);
		c.set(Calendar.SECOND, second);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
	
	
	@Override
	public int compareTo(Sport_Info_Struct another) {
		// Sorts ascending by start time. The long difference is reduced to its sign rather than
		// cast to int, because a cast could flip the sign once the gap exceeds about 24.8 days in
		// milliseconds.
		long diff = getRealTime()-another.getRealTime();
		return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
	}
}
