/*
 * Grades body-measurement values against reference ranges. Each Type constant builds a Range from
 * age, height, sex and weight. Some constants use fixed bounds, some use a formula, and some look
 * up tables keyed first by sex and then by age or weight through RangeKeyValue. Range.getLevel
 * then maps one measured value to a Level. WeightApi chains
 * Type.getRange(member).getLevel(value).getValue() to produce its 0–3 result codes.
 */
package com.cymetro.wankasportwristlet.api.qq;

import com.cymetro.wankasportwristlet.entity.Member;
import com.cymetro.wankasportwristlet.util.RangeKeyValue;

import java.util.Map;

public class WeightHelper {
    /**
     * 评估等级,从低到高{低,普通(正常),高} <p/>在范围from-to都定义为普通 <p/>特别地，数值<=0 表示无结果
     * 
     */
    public static enum Level {
        /**
         * These numbers are the result codes sent in the report: 0 no result, 1 low, 2 normal, 3
         * high.
         */
        NONE(0), LOW(1), NORMAL(2), HIGH(3);
        int value;
        public int getValue() {
            return value;
        }

        Level(int value) {
            this.value = value;
        }
    }

    public static enum Type {
        WEIGHT {

            @Override
            public Range getRange(int age, double heightNumber, boolean man,
                    double weight) {
                double heightC = heightNumber; // 以cm为单位
                // Standard weight is (height in cm minus 80 for men, or 70 for women) times 0.6,
                // and the normal band is ±10% of it. Example: a 175 cm man gives (175−80)×0.6 =
                // 57, so the band is 51.3 to 62.7.
                double standweight = (heightC - (man ? 80 : 70)) * 0.6;

                return new Range(standweight * 0.9, standweight * 1.1);

            }

        },

        /*
         * 体重指数 计算公式：W/（H*H）
         */
        BMI {

            @Override
            public Range getRange(int age, double height, boolean man,
                    double weight) {
                // A fixed band. None of the inputs change it.
                return new Range(18.5, 25);
            }

        },

        FAT {

            // Each sex has five bands against the four age boundaries in AGE_RANGE_18_61. The
            // tables are listed men first, matching MAN_WOMAN, and RangeKeyValue.getValue picks
            // the band for the given age.
            final Map<Boolean, RangeKeyValue<Integer, Range>> map = RangeKeyValue
            .generateMap(Const.MAN_WOMAN, 
                    new RangeKeyValue<Integer, Range>(Const.AGE_RANGE_18_61, 
                            new Range[] {
                                new Range(12.1, 17),
                                new Range(12.5, 18),
                                new Range(13.1, 18.4),
                                new Range(13.5, 19),
                                new Range(14.1, 19.4)
                            }
                )    , new RangeKeyValue<Integer, Range>(Const.AGE_RANGE_18_61,
                        new Range[] {
                        new Range(15.1, 22),
                        new Range(15.5, 23),
                        new Range(16.1, 23.4),
                        new Range(16.5, 24),
                        new Range(17.1, 24.4),
                }))
            
            ;

            @Override
            public Range getRange(int age, double height, boolean man,
                    double weight) {
                return map.get(man).getValue(age);
            }
        },

        CALORIE {
            // Two age boundaries and three values per sex, so a and b each have one entry per age
            // bracket.
            final Integer[] ages = new Integer[] {31, 61};
            final Map<Boolean, RangeKeyValue<Integer, Double>> aMap = RangeKeyValue
                    .generateMap(Const.MAN_WOMAN,
                            new RangeKeyValue<Integer, Double>(ages, new Double[] {
                                    15.2, 11.5, 13.4 }),
                            new RangeKeyValue<Integer, Double>(ages, new Double[] {
                                    14.6, 8.6, 10.4 }));

            final Map<Boolean, RangeKeyValue<Integer, Double>> bMap = RangeKeyValue
                    .generateMap(Const.MAN_WOMAN,
                            new RangeKeyValue<Integer, Double>(ages, new Double[] {680.0, 830.0,
                                    490.0 }),
                            new RangeKeyValue<Integer, Double>(ages, new Double[] {450.0, 830.0,
                                    600.0 }));

            @Override
            public Range getRange(int age, double height, boolean man,
                    double weight) {

                // The calorie band is a linear function of the WEIGHT band: from·a+b to to·a+b. If
                // the first male entries apply (a=15.2, b=680), the 51.3–62.7 band becomes 1459.76
                // to 1633.04.
                Range weightRange = WEIGHT.getRange(age, height, man, weight);

                double a = aMap.get(man).getValue(age);
                double b = bMap.get(man).getValue(age);
                return new Range(weightRange.from * a + b, weightRange.to * a + b);
            }

        },

        WATER {
            // The table has the same shape as FAT: men first, five bands per sex, selected by age.
            final Map<Boolean, RangeKeyValue<Integer, Range>> map = RangeKeyValue
            .generateMap(Const.MAN_WOMAN,
                    new RangeKeyValue<Integer, Range>(Const.AGE_RANGE_18_61,
                            new Range[] {
                                new Range(57, 62),
                                new Range(56.5, 61.5),
                                new Range(56, 61),
                                new Range(55.5, 60.5),
                                new Range(55, 60)
                            
                            }),
                    new RangeKeyValue<Integer, Range>(Const.AGE_RANGE_18_61,
                            new Range[] {
                                new Range(54, 60),
                                new Range(53.5, 59.5),
                                new Range(53.0, 59),
                                new Range(52.5, 58.5),
                                new Range(52,   58)
                            }))

            ;

            @Override
            public Range getRange(int age, double height, boolean man,
                    double weight) {
                return map.get(man).getValue(age);
            }
        },

        MUSCLE {

            // Has no age dimension, only one band per sex. With a lower bound of 0.1, almost any
            // positive muscle value up to 46 (men) or 44 (women) grades as normal.
            final Map<Boolean, Range> map = RangeKeyValue.generateMap(Const.MAN_WOMAN,
                    new Range(.1, 46), new Range(.1, 44)
            
            );

            @Override
            public Range getRange(int age, double height, boolean man,
                    double weight) {
                return map.get(man);
            }

        },

        BONE {
            // Keyed by body weight instead of age. The 0.0001 offsets put a weight of exactly 60
            // or 75 (45 or 60 for women) below the boundary rather than on it.
            final Map<Boolean, RangeKeyValue<Double, Range>> map = RangeKeyValue
                    .generateMap(Const.MAN_WOMAN, new RangeKeyValue<Double, Range>(
                            new Double[] {60d + 0.0001d, 75d + 0.0001d},
                            new Range[] {
                                    new Range(0.5, 4.5),
                                    new Range(0.5, 6),
                                    new Range(0.5, 7.5)}),

                            new RangeKeyValue<Double, Range>(new Double[] {45d + 0.0001d,
                                    60d + 0.0001d}, new Range[] {
                                    new Range(0.5, 3), new Range(0.5, 4.2),
                                    new Range(0.5, 6.5) }));

            @Override
            public Range getRange(int age, double height, boolean man,
                    double weight) {
                // The lookup uses weight alone, so age and height play no part.
                return map.get(man).getValue(weight);
            }

        },

        VISCERAL_FAT {

            @Override
            public Range getRange(int age, double height, boolean man,
                    double weight) {
                // A fixed band. None of the inputs change it.
                return new Range(9, 14);
            }

        }

        
        ;
        
        
        private static class Const {
            /**
             * Key order for every per-sex table: the first table belongs to true (male), the
             * second to false.
             */
            public static final Boolean[] MAN_WOMAN = new  Boolean[] {true, false}; 

        public static final Integer[] AGE_RANGE_18_61 =  new Integer[] {18, 31, 41, 61};// 年龄分界点
        }

        public Range getRange(Member userInfo) {
            // Sex code 0 counts as male and any other code as female. Height is passed unchanged,
            // and WEIGHT reads it as centimetres.
            return getRange(userInfo.getAge(), userInfo.getHeight(), 
                    userInfo.getSex() == 0, userInfo.getWeight());
        }
        
        public abstract Range getRange(int age, double height, boolean man,
                double weight);
        
    }

    public static class Range {
        double from;
        double to;

        /**
         * Leaves both bounds at 0, so getLevel grades any positive value HIGH.
         */
        public Range() {
        }

        public Range(double from, double to) {
            super();
            this.from = from;
            this.to = to;
        }

        public Level getLevel(double value) {
            Level level;

            // Zero or negative input always gives NONE, whatever the range, so a missing reading
            // is never graded low. Both bounds count as normal. With BMI 18.5–25: 18.4 is LOW,
            // 18.5 and 25 are NORMAL, 25.1 is HIGH.
            if (value <= 0) {

                level = Level.NONE;
            } else if (value < from) {
                level = Level.LOW;
            } else if (value <= to) {
                level = Level.NORMAL;
            } else {
                level = Level.HIGH;
            }

            return level;
        }

    }
}
