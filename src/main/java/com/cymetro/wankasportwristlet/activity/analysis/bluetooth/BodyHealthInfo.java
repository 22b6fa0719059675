/*
 * Looks up the current member's normal ranges for body measurements and rates a value against
 * them. Most range getters read age and sex from MemberManager.getCurMember() and ask
 * BodyHealthUtils.getHeathInfo with a RECORD_TYPE code. The BMI and visceral fat getters return
 * fixed ConstantUtils arrays instead. getBodyHealthInfo(flag) returns a range, and
 * getBodyHealthInfo(flag, value) passes that range to bodyInfo to get RECORD_LOWER, RECORD_NORMAL
 * or RECORD_HIGH.
 */
package com.cymetro.wankasportwristlet.activity.analysis.bluetooth;

import com.cymetro.wankasportwristlet.entity.Member;
import com.cymetro.wankasportwristlet.sql.table.MemberManager;

public class BodyHealthInfo {

	/**
	 * 体重正常值
	 */
	public static double[] getWeightNormalInfo() {
		int age, sex;
		Member CurMember = MemberManager.getCurMember();
		age = CurMember.getAge();
		sex = CurMember.getSex();
		// Code 0 is RECORD_TYPE_WEIGHT: a range of ±10% around a standard weight derived from
		// height.
		return BodyHealthUtils.getHeathInfo(0, age, sex);
	}

	/**
	 * BMI正常值
	 */
	public static double[] getBmiNormalInfo() {

		// Returns the ConstantUtils array itself, not a copy, so callers must not write into it.
		return ConstantUtils.BMI_ALL;

	}

	/**
	 * 脂肪含量正常值
	 */
	public static double[] getFatNormalInfo() {
		int age, sex;
		Member CurMember = MemberManager.getCurMember();
		age = CurMember.getAge();
		sex = CurMember.getSex();
		// Code 3 is RECORD_TYPE_FAT, chosen by age band and sex.
		return BodyHealthUtils.getHeathInfo(3, age, sex);
	}

	public static double getCalorieMax(int age, int sex) {
		// Uses the fixed weight range {200, 200} in place of the member's and returns the upper
		// bound. For a male aged 25 that is (int)(200*15.2+680) = 3720.
		return BodyHealthUtils.getCalorieNormalInfo(new double[]{200, 200}, age, sex)[1];
	}

	/**
	 * 卡路里正常值
	 */
	public static double[] getCalorieNormalInfo() {
		int age, sex;
		Member CurMember = MemberManager.getCurMember();
		age = CurMember.getAge();
		sex = CurMember.getSex();

		// Code 1 is RECORD_TYPE_CALORIE, derived from the member's standard weight range.
		return BodyHealthUtils.getHeathInfo(1, age, sex);

	}

	/**
	 * 身体水分正常值
	 */
	public static double[] getWetNormalInfo() {
		int age, sex;
		Member CurMember = MemberManager.getCurMember();
		age = CurMember.getAge();
		sex = CurMember.getSex();

		// Code 4 is RECORD_TYPE_WET, chosen by age band and sex.
		return BodyHealthUtils.getHeathInfo(4, age, sex);

	}

	/**
	 * 肌肉含量正常值
	 */
	public static double[] getMuscleNormalInfo() {
		int age, sex;
		Member CurMember = MemberManager.getCurMember();
		age = CurMember.getAge();
		sex = CurMember.getSex();

		// Code 5 is RECORD_TYPE_MUSCLE, which depends on sex only.
		return BodyHealthUtils.getHeathInfo(5, age, sex);
	}

	/**
	 * 骨骼含量正常值
	 */
	public static double[] getSkeletonNormalInfo() {
		int age, sex;
		Member CurMember = MemberManager.getCurMember();
		age = CurMember.getAge();
		sex = CurMember.getSex();

		// Code 2 is RECORD_TYPE_SKELETON, chosen from the member's stored weight.
		return BodyHealthUtils.getHeathInfo(2, age, sex);

	}

	/**
	 * 内脏脂肪含量正常值
	 */
	public static double[] getEntrailsFatNormalInfo() {

		// Same shared-array rule as the BMI getter.
		return ConstantUtils.ENTRAILS_FAT_ALL;
	}

	/**
	 * 根据每个健康值的标准数据，来比较返回界面的数据提示
	 *
	 * @param flag  ConstantUtils.RECORD_TYPE_* 类型
	 * @param value 当前数据值
	 * @return RECORD_LOWER, RECORD_NORMAL 或 RECORD_HIGH
	 */
	public static int getBodyHealthInfo(int flag, double value) {

		int result = 0;
		// Each RECORD_TYPE code from 0 to 7 maps to its range getter. Any other flag throws
		// IllegalArgumentException.
		switch (flag) {

			case ConstantUtils.RECORD_TYPE_WEIGHT:
				result = bodyInfo(getWeightNormalInfo(), value);
				break;
			case ConstantUtils.RECORD_TYPE_CALORIE:
				result = bodyInfo(getCalorieNormalInfo(), value);
				break;
			case ConstantUtils.RECORD_TYPE_SKELETON:
				result = bodyInfo(getSkeletonNormalInfo(), value);
				break;
			case ConstantUtils.RECORD_TYPE_FAT:
				result = bodyInfo(getFatNormalInfo(), value);
				break;
			case ConstantUtils.RECORD_TYPE_WET:
				result = bodyInfo(getWetNormalInfo(), value);
				break;
			case ConstantUtils.RECORD_TYPE_MUSCLE:
				result = bodyInfo(getMuscleNormalInfo(), value);
				break;
			case ConstantUtils.RECORD_TYPE_ENTRAILS_FAT:
				result = bodyInfo(getEntrailsFatNormalInfo(), value);
				break;
			case ConstantUtils.RECORD_TYPE_BMI:
				result = bodyInfo(getBmiNormalInfo(), value);
				break;

			default:
				throw new IllegalArgumentException("flag值只能是1~7");

		}
		return result;

	}

	/**
	 * 返回界面的标准数据
	 *
	 * @param flag  ConstantUtils.RECORD_TYPE_* 类型
	 */
	public static double[] getBodyHealthInfo(int flag) {

		double[] result = null;
		// Same mapping as the rating overload, but returns the range itself.
		switch (flag) {

			case ConstantUtils.RECORD_TYPE_WEIGHT:
				result = getWeightNormalInfo();
				break;
			case ConstantUtils.RECORD_TYPE_CALORIE:
				result = getCalorieNormalInfo();
				break;
			case ConstantUtils.RECORD_TYPE_SKELETON:
				result = getSkeletonNormalInfo();
				break;
			case ConstantUtils.RECORD_TYPE_FAT:
				result = getFatNormalInfo();
				break;
			case ConstantUtils.RECORD_TYPE_WET:
				result = getWetNormalInfo();
				break;
			case ConstantUtils.RECORD_TYPE_MUSCLE:
				result = getMuscleNormalInfo();
				break;
			case ConstantUtils.RECORD_TYPE_ENTRAILS_FAT:
				result = getEntrailsFatNormalInfo();
				break;
			case ConstantUtils.RECORD_TYPE_BMI:
				result = getBmiNormalInfo();
				break;

			default:
				throw new IllegalArgumentException("flag值只能是1~7");

		}
		return result;

	}

	/**
	 * 将数据值与标准范围比较
	 *
	 * @param Info 标准范围，Info[0]:下限，Info[1]:上限
	 * @param num  当前数据值
	 * @return 低于下限 RECORD_LOWER，范围内 RECORD_NORMAL，高于上限 RECORD_HIGH
	 */
	public static int bodyInfo(double[] Info, double num) {
		// Both bounds are inclusive. With BMI {18.5, 25}, values of 18.5 and 25 rate NORMAL, 18.4
		// rates LOWER and 25.1 rates HIGH. NaN fails both tests and rates HIGH. Info needs at
		// least two elements.
		if (num < Info[0]) {
			return ConstantUtils.RECORD_LOWER;
		} else if (num >= Info[0] && num <= Info[1]) {
			return ConstantUtils.RECORD_NORMAL;
		} else {
			return ConstantUtils.RECORD_HIGH;
		}
	}
}
