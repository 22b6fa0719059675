/*
 * Holds one body-composition reading for a user: weight, fat, wet, skeleton, muscle, entrails_fat,
 * calorie and bmi as doubles, plus a long time. It is filled either by the full constructor or
 * field by field through the setters, as RecordWeightDao does when reading a row. As an ISummary
 * it can hand out the readings as scaled integers for a bar chart and can copy itself.
 */
package com.cymetro.wankasportwristlet.activity.analysis.bluetooth;

import com.cymetro.wankasportwristlet.activity.analysis.ISummary;

import java.util.Date;

public class RecordWeight implements ISummary<RecordWeight> {
	private Integer user_id;
	private double weight;
	private double fat;
	private double wet;
	private double skeleton;
	private double muscle;
	private double entrails_fat;
	private double calorie;
	private double bmi;
	private long time;
	public RecordWeight() {
		
	}
	public RecordWeight(Integer user_id, double weight, double fat, double wet,
			double skeleton, double muscle, double entrails_fat, double calorie,
			double bmi, long time) {
		super();
		this.user_id = user_id;
		this.weight = weight;
		this.fat = fat;
		this.wet = wet;
		this.skeleton = skeleton;
		this.muscle = muscle;
		this.entrails_fat = entrails_fat;
		this.calorie = calorie;
		this.bmi = bmi;
		this.time = time;
	}
	public Integer getUser_id() {
		return user_id;
	}
	public void setUser_id(Integer user_id) {
		this.user_id = user_id;
	}
	public double getWeight() {
		return weight;
	}
	public void setWeight(double weight) {
		this.weight = weight;
	}
	public double getFat() {
		return fat;
	}
	public void setFat(double fat) {
		this.fat = fat;
	}
	public double getWet() {
		return wet;
	}
	public void setWet(double wet) {
		this.wet = wet;
	}
	public double getSkeleton() {
		return skeleton;
	}
	public void setSkeleton(double skeleton) {
		this.skeleton = skeleton;
	}
	public double getMuscle() {
		return muscle;
	}
	public void setMuscle(double muscle) {
		this.muscle = muscle;
	}
	public double getEntrails_fat() {
		return entrails_fat;
	}
	public void setEntrails_fat(double entrails_fat) {
		this.entrails_fat = entrails_fat;
	}
	public double getCalorie() {
		return calorie;
	}
	public void setCalorie(double calorie) {
		this.calorie = calorie;
	}
	public double getBmi() {
		return bmi;
	}
	public void setBmi(double bmi) {
		this.bmi = bmi;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	@Override
	public Date getDate() {
		return null;
	}
	@Override
	public int[] getBarData() {
		// Each reading is multiplied by 1000 and cast to int, which truncates toward zero, e.g.
		// weight 65.4327 gives 65432. The order is weight, calorie, skeleton, fat, wet, muscle,
		// entrails_fat, bmi, which is not field order. Values above about 2147483.647 saturate at
		// Integer.MAX_VALUE.
		int []f = new int[]{(int) (this.weight*1000), (int) (this.calorie*1000), (int) (this.skeleton*1000), 
				(int) (this.fat*1000), (int) (this.wet*1000), (int) (this.muscle*1000), (int) (this.entrails_fat*1000), 
				(int) (this.bmi*1000)};
		return f;
	}
	@Override
	public RecordWeight clone() {
		// Builds a new instance through the full constructor rather than Object.clone, so
		// Cloneable is not needed; the Integer user_id is shared by reference.
		return new RecordWeight(this.user_id, this.weight,this.fat,this.wet,this.skeleton,this.muscle,this.entrails_fat,this.calorie
				,this.bmi,this.time);
	}
	@Override
	public void addOtherDaySummary(RecordWeight o) {
		
	}
	
	
}
