/*
 * Holds do-not-disturb settings and writes them as a 7-byte frame: the enable flag, the length in
 * hours, the start hour and minute, the end hour and minute, and a reserved byte.
 */
package com.cymetro.wankasportwristlet.entity;

/**
 * 静音类
 *
 */
public class Free_notice_struct {
	byte free_enable;    //免打扰启用与否
	byte time;           //时间长度 以小时为单位
	byte start_time_hour;//总起始时和分
	byte start_time_minute;
	byte end_time_hour;  //总结束时和分
	byte end_time_minute;
	/**
	 * Zero unless setReservedChar is called, because the constructor leaves it unset.
	 */
	byte reservedChar;   //预留字节
	
	public Free_notice_struct(byte freeEnable, byte time, byte startTimeHour,
			byte startTimeMinute, byte endTimeHour, byte endTimeMinute) {
		super();
		this.free_enable = freeEnable;
		this.time = time;
		this.start_time_hour = startTimeHour;
		this.start_time_minute = startTimeMinute;
		this.end_time_hour = endTimeHour;
		this.end_time_minute = endTimeMinute;
	}
	
	public byte getFree_enable() {
		return free_enable;
	}
	
	public void setFree_enable(byte freeEnable) {
		free_enable = freeEnable;
	}
	
	public byte getTime() {
		return time;
	}
	
	public void setTime(byte time) {
		this.time = time;
	}
	
	public byte getStart_time_hour() {
		return start_time_hour;
	}
	
	public void setStart_time_hour(byte startTimeHour) {
		start_time_hour = startTimeHour;
	}
	
	public byte getStart_time_minute() {
		return start_time_minute;
	}
	
	public void setStart_time_minute(byte startTimeMinute) {
		start_time_minute = startTimeMinute;
	}
	
	public byte getEnd_time_hour() {
		return end_time_hour;
	}
	
	public void setEnd_time_hour(byte endTimeHour) {
		end_time_hour = endTimeHour;
	}
	
	public byte getEnd_time_minute() {
		return end_time_minute;
	}
	
	public void setEnd_time_minute(byte endTimeMinute) {
		end_time_minute = endTimeMinute;
	}
	
	public byte getReservedChar() {
		return reservedChar;
	}

	public void setReservedChar(byte reservedChar) {
		this.reservedChar = reservedChar;
	}

	/**
	 * The byte order here must match the order of the field list above, because the receiving side
	 * reads positions, not names.
	 */
	public byte[] getBytes(){
		byte[] bytes = new byte[7];
		bytes[0] = free_enable;
		bytes[1] = time;
		bytes[2] = start_time_hour;
		bytes[3] = start_time_minute;
		bytes[4] = end_time_hour;
		bytes[5] = end_time_minute;
		bytes[6] = reservedChar;
		return bytes;
	}
	
	/**
	 * Fixed at the length getBytes returns; change both together if a field is added.
	 */
	public static int getItemSize(){
		return 7;
	}
}
