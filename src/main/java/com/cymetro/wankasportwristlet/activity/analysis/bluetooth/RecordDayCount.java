/*
 * Holds one user's averaged body measurements for one day and exposes them to the chart code as an
 * ISummary: a date built from time, and the eight averages as scaled integers in the fixed order
 * that the bar chart's metric index uses.
 */
package com.cymetro.wankasportwristlet.activity.analysis.bluetooth;

import com.cymetro.wankasportwristlet.activity.analysis.ISummary;

import java.util.Date;

public class RecordDayCount implements ISummary<RecordDayCount> {

	/**
	 * The boxed Integer fields stay null under the no-argument constructor, and their getters
	 * return that null as is.
	 */
	private Integer user_id;
	/**
	 * Milliseconds since the epoch, the form that getDate hands to java.util.Date.
	 */
	private long time;
	private double average_weight;
	private double average_calorie;
	private double average_skeleton;
	private double average_fat;
	private double average_wet;
	private double average_muscle;
	private double average_entrails_fat;
	private double average_bmi;
	private Integer is_count;
	private Integer user_type;

	public RecordDayCount() {
	}
	
	/**
	 * Leaves every average at 0.0, so getBarData gives all zeros for a record built this way.
	 */
	public RecordDayCount(Integer user_id,  Integer user_type,long time,
			Integer is_count) {
		super();
		this.user_id = user_id;
		this.time = time;
		this.is_count = is_count;
		this.user_type = user_type;
	}

	public RecordDayCount(Integer user_id, long time,
			double average_weight, double average_calorie,
			double average_skeleton, double average_fat, double average_wet,
			double average_muscle, double average_entrails_fat,
			double average_bmi, Integer is_count,Integer user_type) {
		super();
		this.user_id = user_id;
		this.time = time;
		this.average_weight = average_weight;
		this.average_calorie = average_calorie;
		this.average_skeleton = average_skeleton;
		this.average_fat = average_fat;
		this.average_wet = average_wet;
		this.average_muscle = average_muscle;
		this.average_entrails_fat = average_entrails_fat;
		this.average_bmi = average_bmi;
		this.is_count = is_count;
		this.user_type = user_type;
	}

	public Integer getUser_type() {
		return user_type;
	}

	public void setUser_type(Integer user_type) {
		this.user_type = user_type;
	}

	public Integer getUser_id() {
		return user_id;
	}

	public void setUser_id(Integer user_id) {
		this.user_id = user_id;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public double getAverage_weight() {
		return average_weight;
	}

	public void setAverage_weight(double average_weight) {
		this.average_weight = average_weight;
	}

	public double getAverage_calorie() {
		return average_calorie;
	}

	public void setAverage_calorie(double average_calorie) {
		this.average_calorie = average_calorie;
	}

	public double getAverage_skeleton() {
		return average_skeleton;
	}

	public void setAverage_skeleton(double average_skeleton) {
		this.average_skeleton = average_skeleton;
	}

	public double getAverage_fat() {
		return average_fat;
	}

	public void setAverage_fat(double average_fat) {
		this.average_fat = average_fat;
	}

	public double getAverage_wet() {
		return average_wet;
	}

	public void setAverage_wet(double average_wet) {
		this.average_wet = average_wet;
	}

	public double getAverage_muscle() {
		return average_muscle;
	}

	public void setAverage_muscle(double average_muscle) {
		this.average_muscle = average_muscle;
	}

	public double getAverage_entrails_fat() {
		return average_entrails_fat;
	}

	public void setAverage_entrails_fat(double average_entrails_fat) {
		this.average_entrails_fat = average_entrails_fat;
	}

	public double getAverage_bmi() {
		return average_bmi;
	}

	public void setAverage_bmi(double average_bmi) {
		this.average_bmi = average_bmi;
	}

	public Integer getIs_count() {
		return is_count;
	}

	public void setIs_count(Integer is_count) {
		this.is_count = is_count;
	}

  @Override
  public Date getDate() {
      // A new Date is made on each call, so changing the returned object does not touch this
      // record.
      return new Date(time);
  }

  //数组中都是 int 类型
  @Override
  public int[] getBarData() {
      // Each average is multiplied by 1000 and cast to int, which drops any fraction past three
      // decimals; a weight of 65.4321 becomes 65432. Values past the int range saturate at its
      // limits, as Java's cast does.
      int[] out = new int[] {(int)(average_weight*1000),(int)(average_calorie*1000),(int)(average_skeleton*1000),
              (int)(average_fat*1000),(int)(average_wet*1000),(int)(average_muscle*1000),
              (int)(average_entrails_fat*1000),(int)(average_bmi*1000)};
      return out;
  }

  /**
   * Another day's values are never merged in; this record keeps only its own averages.
   */
  @Override
  public void addOtherDaySummary(RecordDayCount o) {
      //ignore
  }

  @Override
  public RecordDayCount clone() {
      // Copies every field into a new instance through the full constructor; the boxed Integers
      // are immutable, so the copy and the original change independently.
      return new RecordDayCount(user_id,time,average_weight,average_calorie,average_skeleton,
              average_fat,average_wet,average_muscle,average_entrails_fat,average_bmi,is_count,user_type);
  }
}
