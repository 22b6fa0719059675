/*
 * Classifies body measurements against fixed reference ranges, returning 0 inside the range, 1
 * below it and 2 above it, with both range ends counted as inside. The string constants hold range
 * texts, and several checks choose their range by the sex code; any code other than those tested
 * falls to the last branch.
 */
package com.cymetro.wankasportwristlet.util;

public class BMIAnalyzeUtils {

	public static final int BMI_TYPE_LOW = 1;
	public static final int BMI_TYPE_WELL = 0;
	public static final int BMI_TYPE_HEIGHT = 2;
	public static final String BMI_DATA = "19.8~25";
	public static final String WATER_DATA_0 = "70~75";
	public static final String WATER_DATA_1 = "75~80";
	public static final String WATER_DATA_2 = "65~70";
	public static final String SKELETON_DATA_0 = "20~22";
	public static final String SKELETON_DATA_1 = "13~15";
	public static final String FAT_DATA_0 = "14~25";
	public static final String FAT_DATA_1 = "21~31";
	public static final String MUSCLE_FAT_DATA = "40~45";
	public static final String ENTRAILS_FAT_DATA = "4~6";

	// 0 -正常 1-偏瘦 2-超重
	public static int isBmi(double bmi) {
		// Values from 19.8 through 24.2 inclusive give 0, so 24.2 gives 0 and 24.3 gives 2.
		return bmi < 19.8 ? BMI_TYPE_LOW
				: (bmi >= 19.8 && bmi <= 24.2) ? BMI_TYPE_WELL : BMI_TYPE_HEIGHT;
	}

	// 0 -正常 1-偏少 2-充足
	public static int isWater(double water, int sex) {
		int result = 1;
		// Code 1 uses 75 to 80, code 2 uses 65 to 70, and any other code uses 70 to 75; for
		// example, 72 gives 1 under code 1, 2 under code 2 and 0 for any other code.
		if (sex == 1) {
			result = water < 75 ? 1 : (water >= 75 && water <= 80) ? 0 : 2;
		} else if (sex == 2) {
			result = water < 65 ? 1 : (water >= 65 && water <= 70) ? 0 : 2;
		} else {
			result = water < 70 ? 1 : (water >= 70 && water <= 75) ? 0 : 2;
		}
		return result;
	}

	// 0 -正常 1-偏低 2-偏高
	public static int isSkeleton(double skeleton, int sex) {
		int result = 1;
		if (sex == 1) {
			result = skeleton < 13 ? 1 : (skeleton >= 13 && skeleton <= 15) ? 0 : 2;
		} else {
			result = skeleton < 20 ? 1 : (skeleton >= 20 && skeleton <= 22) ? 0 : 2;
		}
		return result;
	}

	// 0 -正常 1-偏低 2-偏高
	public static int isFat(double fat, int sex) {
		int result = 1;
		if (sex == 1) {
			result = fat < 21 ? 1 : (fat >= 21 && fat <= 31) ? 0 : 2;
		} else {
			result = fat < 14 ? 1 : (fat >= 14 && fat <= 25) ? 0 : 2;
		}
		return result;
	}

	// 0 -正常 1-偏低 2-偏高
	public static int isEntrailsFat(double entrails_fat) {
		return entrails_fat < 4 ? 1 : (entrails_fat >= 4 && entrails_fat <= 6) ? 0 : 2;
	}

	// 0 -正常 1-偏低 2-偏高
	public static int isMuscle(double muscle) {
		return muscle < 40 ? 1 : (muscle >= 40 && muscle <= 45) ? 0 : 2;
	}

	// 0 -正常 1-偏低 2-偏高
	public static int isCalorie(double waight, double calorie) {
		// The normal band scales with weight: for a weight of 60, calories from 1500 to 2100 give
		// 0.
		return calorie < waight * 25 ? 1 : (calorie >= waight * 25 && calorie <= waight * 35) ? 0 : 2;
	}

}
