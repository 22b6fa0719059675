/*
 * Estimates a step length in centimetres from age, height and sex, then converts step counts to
 * rounded distance and calories, and distance back to steps. Both constructors fill the profile
 * fields and call init, which replaces a zero age, weight or height with 30, 60 or 170 before
 * computing stepDisInterval once. Every conversion reads that cached value, and weight is used
 * only for calories. The sportMode argument changes only the result of step2Calorie.
 */
package com.cymetro.wankasportwristlet.util;

import com.cymetro.wankasportwristlet.entity.UserInfo;

public class DistanceStepConvert {
    /**
     * Step length in cm, set in init; changing age, height or sex afterwards does not recompute
     * it.
     */
    int stepDisInterval;
    int age, weight, height, sex;

    public static final char SPORT_MODE_WALK = '0';
    public static final char SPORT_MODE_RUN = '1';

    public static void main(String... args) {
    }

    public DistanceStepConvert(UserInfo userinfo) {
        age = userinfo.getAge();
        weight = (int) Math.round(userinfo.getWeight());
        height = userinfo.getHeight();
        // Any gender value other than 1 maps to sex 0.
        sex = (userinfo.getGender() == 1 ? 1 : 0);
        init();
    }

    public DistanceStepConvert(int age, int weight, int height, int sex) {
        this.age = age;
        this.weight = weight;
        this.height = height;
        this.sex = sex;
        init();
    }

    private void init() {
        if (age == 0) age = 30;
        if (weight == 0) weight = 60;
        if (height == 0) height = 170;
        stepDisInterval = arth_init_person_info(age, height, sex);
    }

    /**
     * Worked example for height 170, age 30 and sex 1: the base is (170 - 8) / 2 = 81 and the
     * height correction is (17000 - 9355) / 326 = 23, giving 58. The age factor 100, scaled by
     * 95%, is 95, so the result is 58 * 95 / 100 = 55 cm. With sex 0 the correction is (17000 -
     * 13053) / 141 = 27 and the result is 54.
     */
    public static int arth_init_person_info(int age, int height, int sex) {
        int step_dis = 70;
        int male_height_step = 9355;
        int female_height_step = 13053;

        int persontypestepincrease = 100;

        // Age decades map to a percentage: under 10 and 70 or over give 70, teens and fifties give
        // 90, twenties and thirties 100, forties 95, sixties 85.
        switch ((int) (age / 10)) {
            case 0:
                persontypestepincrease = 70;
                break;
            case 1:
                persontypestepincrease = 90;
                break;
            case 2:
            case 3:
                persontypestepincrease = 100;
                break;
            case 4:
                persontypestepincrease = 95;
                break;
            case 5:
                persontypestepincrease = 90;
                break;
            case 6:
                persontypestepincrease = 85;
                break;
            default:
                persontypestepincrease = 70;
                break;
        }

        if (sex != 0) {
            persontypestepincrease = (95 * (persontypestepincrease)) / 100;
        }

        if (height >= 166) {
            step_dis = ((height) - (height / 21)) / 2;
        } else if (height >= 140 && height < 166) {
            step_dis = ((height) - (height / 14)) / 2;
        } else {
            step_dis = ((height) - ((2 *
                    (height)) / 21)) / 2;
        }

        if (sex != 0) {
            if (height > 94) {
                male_height_step = ((height) * 100 - male_height_step) / 326;
            } else {
                male_height_step = 18;
            }
        } else {
            if (height > 131) {
                female_height_step = (((height) * 100) - female_height_step) / 141;
            } else {
                female_height_step = 15;
            }
        }

        if (sex != 0) {
            step_dis -= male_height_step;
        } else {
            step_dis -= female_height_step;
        }

        step_dis = (char) ((step_dis * (persontypestepincrease)) / 100);

        TestL.p(String.format("init: height %s, step_dis %s \r\n", height, step_dis));

        return step_dis;
    }

    public int distance2Step(char sportMode, int distance) {
        return distance * 100 / stepDisInterval;
    }

    /**
     * Multiplies into centimetres, then divides by 100 rounding half up; e.g. 9 steps at 55 cm =
     * 495 cm gives 5. Zero steps returns 0 without logging.
     */
    public int step2Distance(char sportMode, int steps) {
        int distance = 0;
        if (steps != 0) {
            distance = steps * stepDisInterval;//cm
            //四舍五入
            if (distance % 100 >= 50) {
                distance = distance / 100 + 1;
            } else {
                distance = distance / 100;
            }

            TestL.p(String.format("step2Distance: sportMode = %s,distance = %s,steps=%s,stepDisInterval=%s, height = %s\r\n",
                    sportMode, distance, steps, stepDisInterval, height));
        }
        return distance;
    }

    /**
     * Speed is cm per second over daltSec. Walking keeps the base rate, times weight, times 10/16;
     * running adds 40% and any other mode 20%. The total is then divided by 100, rounding half up.
     * Example: walking 1000 steps at 55 cm in 600 s at 60 kg gives speed 91, base 409, times 60 =
     * 24540, times 10/16 = 15337, result 153.
     */
    public int step2Calorie(char sportMode, int steps, int daltSec) {
        int calories = 0, distance, speed;
        if (steps != 0 && daltSec != 0) {
            distance = steps * stepDisInterval;
            speed = distance / daltSec;

            if (sportMode == SPORT_MODE_WALK) {
                calories = speed * 5 * 3600 / 4 / 1000;
            } else if (sportMode == SPORT_MODE_RUN) {
                calories = speed * 5 * 3600 / 4 / 1000;
                calories = (calories * 14) / 10;
            } else {
                calories = speed * 5 * 3600 / 4 / 1000;
                calories = (calories * 12) / 10;
            }
            calories = calories * weight;
            if (sportMode == SPORT_MODE_WALK) {
                calories = (calories * 10) / 16;
            }

            //四舍五入
            if (calories % 100 >= 50) {
                calories = calories / 100 + 1;
            } else {
                calories = calories / 100;
            }

            TestL.p(String.format("step2Calorie: "
                            + "sportMode = %s,steps = %s, distance = %s,daltSec=%s,weight=%s,speed=%s,calorie=%s\r\n",
                    sportMode, steps, distance,
                    daltSec, weight,
                    speed, calories));
        }
        return calories;
    }
}
