package com.cymetro.wankasportwristlet.entity;

/**
 * A plain public-field holder. Nothing here checks the ranges in the field list below.
 */
public class ScaleDataInfo {
	/*
	 * flag 1：判断数据包是否正常 type 1：单次测量，2：历史测量 user_id 4：用户id time 4：测量时间 weight 4：体重
	 * scope 10：秒表计数类型 pillar 10：脉柱测量类型 BMI 4：BMI fat 4：脂肪 muscle 4：肌肉量 water 4：水分
	 * bone 4：骨骼量 cal 4：卡路里 fat 2：内脏脂肪 age 2：推算年龄 sex 1：性别，1： 男性，0：女性 name 4:昵称（10字节）
	 * height 1：身高（1~255cm） weightType 1：计重类型（1：kg，2：lb，4：st） bodyType 1:身体类型（1：哈巴狗，2：狗，3：猫，4：豹，5：老虎，6：狮子）
	 */
	public int flag, user_id, height, weightType, age, sex, type, bodyType,calorie;
	/**
	 * time and the tYear…tSecond fields are set independently, so they can disagree.
	 */
	public long time;
	public float weight, BMI, fat, muscle, water, bone;
	public int vis_fat;
	public String scope, pillar, name;
	/* 测量时间 */
	public int tYear, tMonth, tDay, tHour, tMin, tSecond;
}
