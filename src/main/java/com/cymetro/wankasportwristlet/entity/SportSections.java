package com.cymetro.wankasportwristlet.entity;

import java.io.Serializable;

/**
 * One row of the sportsections table: a sport section of a day. Type 1 run, 2 walk, 3 cycle (GPS
 * sessions), 4 band sport, 5 band sleep. Times are "yyyy-MM-dd HH:mm:ss". For GPS sessions data1 is
 * the distance in metres, data2 the length in seconds and data3 the goal; band sport puts its
 * distance and band sleep its sleep length into data1.
 */
public class SportSections implements Serializable {

	private static final long serialVersionUID = 2584618243563210513L;

	private String userId;
	private String sportId;
	private String startTime;
	private String endTime;
	private int type;
	private int calorie;
	private int isUpload;
	private int data1;
	private int data2;
	private String data3;

	public SportSections() {
	}

	public SportSections(String userId, String sportId, String startTime,
			String endTime, int type, int calorie, int isUpload, int data1,
			int data2, String data3) {
		this.userId = userId;
		this.sportId = sportId;
		this.startTime = startTime;
		this.endTime = endTime;
		this.type = type;
		this.calorie = calorie;
		this.isUpload = isUpload;
		this.data1 = data1;
		this.data2 = data2;
		this.data3 = data3;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSportId() {
		return sportId;
	}

	public void setSportId(String sportId) {
		this.sportId = sportId;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCalorie() {
		return calorie;
	}

	public void setCalorie(int calorie) {
		this.calorie = calorie;
	}

	public int getIsUpload() {
		return isUpload;
	}

	public void setIsUpload(int isUpload) {
		this.isUpload = isUpload;
	}

	public int getData1() {
		return data1;
	}

	public void setData1(int data1) {
		this.data1 = data1;
	}

	public int getData2() {
		return data2;
	}

	public void setData2(int data2) {
		this.data2 = data2;
	}

	public String getData3() {
		return data3;
	}

	public void setData3(String data3) {
		this.data3 = data3;
	}

	@Override
	public String toString() {
		return "SportSections [userId=" + userId + ", sportId=" + sportId
				+ ", startTime=" + startTime + ", endTime=" + endTime
				+ ", type=" + type + ", calorie=" + calorie + ", isUpload="
				+ isUpload + ", data1=" + data1 + ", data2=" + data2
				+ ", data3=" + data3 + "]";
	}
}
