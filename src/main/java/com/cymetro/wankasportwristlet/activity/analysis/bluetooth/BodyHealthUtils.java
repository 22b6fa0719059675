/*
 * Computes the normal range {lower, upper} for body metrics from age, sex and the current member's
 * height or weight. getHeathInfo dispatches on a RECORD_TYPE code. Weight comes from a height
 * formula, and calories come from that weight range through linear equations chosen by age and
 * sex. Skeleton uses weight bands, fat and body water use age bands, and muscle uses sex only. A
 * sex other than ConstantUtils.MALE or FEMALE throws IllegalArgumentException, and many results
 * are shared ConstantUtils arrays returned as they are.
 */
package com.cymetro.wankasportwristlet.activity.analysis.bluetooth;

import com.cymetro.wankasportwristlet.sql.table.MemberManager;

public class BodyHealthUtils {


    public static double[] getHeathInfo(int inter, int age, int sex) {
        // This {0, 0} default is returned for codes without a case, such as 6 (entrails fat) or 7
        // (BMI).
        double[] heathInfos = new double[]{0.0, 0.0};

        switch (inter) {
            case ConstantUtils.RECORD_TYPE_WEIGHT:
                heathInfos = WeightHealthInfo(age, sex);
                break;
            case ConstantUtils.RECORD_TYPE_CALORIE:
                // Passing null makes the calorie range start from the standard weight range.
                heathInfos = CalorieHealthInfo(null, age, sex);
                break;
            case ConstantUtils.RECORD_TYPE_SKELETON:
                heathInfos = SkeletonHealthInfo(age, sex);
                break;
            case ConstantUtils.RECORD_TYPE_FAT:
                heathInfos = FatHealthInfo(age, sex);
                break;
            case ConstantUtils.RECORD_TYPE_WET:
                heathInfos = WetHealthInfo(age, sex);
                break;
            case ConstantUtils.RECORD_TYPE_MUSCLE:
                heathInfos = MuscleHealthInfo(age, sex);
                break;

            default:
                break;
        }

        return heathInfos;
    }

    /**
     * 求卡路里的范围值
     *
     * @param res 体重的范围值,如果是空则采取获取标准的体重范围值
     */
    private static double[] CalorieHealthInfo(double[] res, int age, int sex) {
        // Each bound is the weight bound times a factor plus an offset, truncated by the int cast.
        // The age bands are up to 30, 31 to 60, and over 60. A female aged 40 with weight {54, 66}
        // gets 54*8.6+830 = 1294.4, giving 1294, and 66*8.6+830 = 1397.6, giving 1397.
        double[] results = new double[]{0, 0};
        double[] weight;
        if (res == null) {
            weight = WeightHealthInfo(age, sex);
        } else {
            weight = res;
        }
        // An unknown sex throws even when the caller supplies a weight range.
        switch (sex) {
            case ConstantUtils.MALE:
                if (age <= 30) {
                    results[0] = (int) (weight[0] * 15.2 + 680);
                    results[1] = (int) (weight[1] * 15.2 + 680);
                } else if (age > 30 && age <= 60) {
                    results[0] = (int) (weight[0] * 11.5 + 830);
                    results[1] = (int) (weight[1] * 11.5 + 830);
                } else {
                    results[0] = (int) (weight[0] * 13.4 + 490);
                    results[1] = (int) (weight[1] * 13.4 + 490);
                }
                break;
            case ConstantUtils.FEMALE:
                if (age <= 30) {
                    results[0] = (int) (weight[0] * 14.6 + 450);
                    results[1] = (int) (weight[1] * 14.6 + 450);
                } else if (age > 30 && age <= 60) {
                    results[0] = (int) (weight[0] * 8.6 + 830);
                    results[1] = (int) (weight[1] * 8.6 + 830);
                } else {
                    results[0] = (int) (weight[0] * 10.4 + 600);
                    results[1] = (int) (weight[1] * 10.4 + 600);
                }
                break;

            default:
                throw new IllegalArgumentException("不法参数");
        }
        return results;
    }

    /**
     * 骨骼指标，按当前用户体重取范围
     */
    private static double[] SkeletonHealthInfo(int age, int sex) {
        double[] results = new double[]{0, 0};
        double weight;
        // Weight comes from the current member, not from the parameters, and age is not used. A
        // male at 70 kg falls in the 60 to 75 band and gets MALE_BONE_75 {0.5, 6.0}.
        weight = MemberManager.getCurMember().getWeight();
        switch (sex) {
            case ConstantUtils.MALE:
                if (weight <= 60.0) {
                    results = ConstantUtils.MALE_BONE_60;
                } else if (60.0 < weight && weight <= 75.0) {
                    results = ConstantUtils.MALE_BONE_75;
                } else if (weight > 75.0) {
                    results = ConstantUtils.MALE_BONE_80;
                }
                break;
            case ConstantUtils.FEMALE:
                if (weight <= 45.0) {
                    results = ConstantUtils.FEMALE_BONE_45;
                } else if (45.0 < weight && weight <= 60.0) {
                    results = ConstantUtils.FEMALE_BONE_60;
                } else if (weight > 60.0) {
                    results = ConstantUtils.FEMALE_BONE_70;
                }
                break;

            default:
                throw new IllegalArgumentException("不法参数");
        }
        return results;
    }

    /**
     * 获取体重标准值范围的范围
     * <p/>
     * 体重健康值的范围=标准值x90%~标准值x110%(10%)计算
     *
     * @param age 年龄参数
     * @param sex 性别参数
     * @return div[0]:下限;div[1]:上限
     */
    private static double[] WeightHealthInfo(int age, int sex) {
        double[] results = new double[]{0, 0};
        double height;

        // Height comes from the current member and age is not used. The standard weight is
        // (h−80)×0.7 for males and (h−70)×0.6 for females, then ±10% is applied. A male of 180 cm
        // gives 70, so about {63, 77}. A female of 160 cm gives 54, so about {48.6, 59.4}.
        height = MemberManager.getCurMember().getHeight();
        switch (sex) {
            case ConstantUtils.MALE:
                double male = (height - 80) * 0.7;
                double max = male + male * 0.1;
                double min = male - male * 0.1;
                results = new double[]{min, max};
                break;
            case ConstantUtils.FEMALE:
                double female = (height - 70) * 0.6;
                max = female + female * 0.1;
                min = female - female * 0.1;
                results = new double[]{min, max};
                break;

            default:
                throw new IllegalArgumentException("不法参数");
        }
        return results;
    }

    /**
     * 当前用户的标准身体水分范围值
     *
     * @param age 年龄标准
     * @param sex 性别标准
     * @return 范围值(单位:%) results[0]:下限;results[1]:上限
     */
    private static double[] WetHealthInfo(int age, int sex) {
        double[] results = new double[]{0, 0};
        // The age bands (up to 17, 18–30, 31–40, 41–60, over 60) select the _17, _30, _40, _60 and
        // _70 arrays. A male aged 35 gets MALE_WET_40 {56.0, 61.0}.
        switch (sex) {
            case ConstantUtils.MALE:
                if (17 >= age) {
                    results = ConstantUtils.MALE_WET_17;
                } else if (age > 17 && age <= 30) {
                    results = ConstantUtils.MALE_WET_30;
                } else if (age > 30 && age <= 40) {
                    results = ConstantUtils.MALE_WET_40;
                } else if (age > 40 && age <= 60) {
                    results = ConstantUtils.MALE_WET_60;
                } else if (age > 60) {
                    results = ConstantUtils.MALE_WET_70;
                }
                break;
            case ConstantUtils.FEMALE:
                if (17 >= age) {
                    results = ConstantUtils.FEMALE_WET_17;
                } else if (age > 17 && age <= 30) {
                    results = ConstantUtils.FEMALE_WET_30;
                } else if (age > 30 && age <= 40) {
                    results = ConstantUtils.FEMALE_WET_40;
                } else if (age > 40 && age <= 60) {
                    results = ConstantUtils.FEMALE_WET_60;
                } else if (age > 60) {
                    results = ConstantUtils.FEMALE_WET_70;
                }
                break;

            default:
                throw new IllegalArgumentException("不法参数");
        }
        return results;
    }

    /**
     * 肌肉标准波动范围，不用考虑年龄跟体重的问题
     */
    private static double[] MuscleHealthInfo(int age, int sex) {
        double[] results = new double[]{0, 0};
        // Age is not read here; only sex picks the array.
        switch (sex) {
            case ConstantUtils.MALE:
                results = ConstantUtils.MALE_MUSCLE;
                break;
            case ConstantUtils.FEMALE:
                results = ConstantUtils.FEMALE_MUSEL;
                break;
            default:
                throw new IllegalArgumentException("不法参数");
        }
        return results;
    }

    /**
     * 脂肪标准波动范围
     *
     * @param age 年龄
     * @param sex 性别
     * @return double[0]:下限，double[1]:上限
     */
    private static double[] FatHealthInfo(int age, int sex) {
        double[] results = new double[]{0, 0};
        // Uses the same age bands as body water. A female aged 25 gets FEMALE_FAT_30 {15.5, 23.0}.
        switch (sex) {
            case ConstantUtils.MALE:
                if (17 >= age) {
                    results = ConstantUtils.MALE_FAT_17;
                } else if (age > 17 && age <= 30) {
                    results = ConstantUtils.MALE_FAT_30;
                } else if (age > 30 && age <= 40) {
                    results = ConstantUtils.MALE_FAT_40;
                } else if (age > 40 && age <= 60) {
                    results = ConstantUtils.MALE_FAT_60;
                } else if (age > 60) {
                    results = ConstantUtils.MALE_FAT_70;
                }
                break;
            case ConstantUtils.FEMALE:
                if (17 >= age) {
                    results = ConstantUtils.FEMALE_FAT_17;
                } else if (age > 17 && age <= 30) {
                    results = ConstantUtils.FEMALE_FAT_30;
                } else if (age > 30 && age <= 40) {
                    results = ConstantUtils.FEMALE_FAT_40;
                } else if (age > 40 && age <= 60) {
                    results = ConstantUtils.FEMALE_FAT_60;
                } else if (age > 60) {
                    results = ConstantUtils.FEMALE_FAT_70;
                }
                break;

            default:
                throw new IllegalArgumentException("不法参数");
        }
        return results;
    }

    /**
     * 获取卡路里的范围值，传入null时采用标准体重范围值
     *
     * @param weight 体重的范围值
     */
    public static double[] getCalorieNormalInfo(double[] weight, int age, int sex) {
        // Public entry point that takes a caller's weight range; getCalorieMax uses it with a
        // fixed range.
        return CalorieHealthInfo(weight, age, sex);
    }
}
