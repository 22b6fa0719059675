/*
 * Shared constants for the body-health analysis. They include the RECORD_TYPE codes that
 * BodyHealthInfo and BodyHealthUtils switch on, and the rating codes that bodyInfo returns. There
 * are also unit and network state codes, key strings, and {lower, upper} range tables chosen by
 * sex, age band or weight band. The range arrays are public and writable, and the getters hand
 * them out directly. Writing into one therefore changes every later lookup and rating.
 */
package com.cymetro.wankasportwristlet.activity.analysis.bluetooth;

public class ConstantUtils {

    /**
     * Codes 0 to 5 are also the values passed to BodyHealthUtils.getHeathInfo. Codes 6 and 7 are
     * served only from the fixed ENTRAILS_FAT_ALL and BMI_ALL arrays.
     */
    public static final int RECORD_TYPE_WEIGHT      = 0;//体重type
    public static final int RECORD_TYPE_CALORIE     = 1;
    public static final int RECORD_TYPE_SKELETON    = 2;//骨骼type
    public static final int RECORD_TYPE_FAT         = 3;//体脂肪type
    public static final int RECORD_TYPE_WET         = 4;//身体水分type
    public static final int RECORD_TYPE_MUSCLE      = 5;//肌肉量type
    public static final int RECORD_TYPE_ENTRAILS_FAT= 6;//内脏脂肪type
    public static final int RECORD_TYPE_BMI         = 7;//BMI type

    /**
     * bodyInfo returns only LOWER, NORMAL or HIGH; RECORD_NULL is never produced by the shown
     * rating code.
     */
    public static final int RECORD_HIGH     = 2;//記錄高了
    public static final int RECORD_NORMAL   = 1;//記錄正常
    public static final int RECORD_LOWER    = 0;//記錄偏低
    public static final int RECORD_NULL     = 3;//記錄空

    public static final int NOT_EXIST_UNIT  = 3;
    public static final int KG_UNIT         = 0;
    public static final int PERCENT_UNIT    = 1;
    public static final int KCAL_UNIT       = 2;
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms; the l suffix makes the product a long.
     */
    public static final long ONE_DAY_MS     = 24l * 60 * 60 * 1000;

    public static final String USER_ID   = "user_id";

    public static final String USER_NAME = "username";
    public static final String USER_TYPE = "user_type";

    public static final int NET_STATE_NORMAL = 1;
    public static final int NET_STATE_NOT_NORMAL = 0;

    /**
     * The suffix names the age band that FatHealthInfo maps to the array: _17 covers up to 17, _30
     * covers 18–30, _40 covers 31–40, _60 covers 41–60 and _70 covers over 60.
     */
    public static final double[] MALE_FAT_17            = new double[]{12.1, 17.0};
    public static final double[] FEMALE_FAT_17          = new double[]{15.1, 22.0};
    public static final double[] FEMALE_FAT_30          = new double[]{15.5, 23.0};
    public static final double[] MALE_FAT_30            = new double[]{12.5, 18.0};

    public static final double[] FEMALE_FAT_40          = new double[]{16.1, 23.4};
    public static final double[] MALE_FAT_40            = new double[]{13.1, 18.4};

    public static final double[] FEMALE_FAT_60          = new double[]{16.5, 24};
    public static final double[] MALE_FAT_60            = new double[]{13.5, 19};

    public static final double[] FEMALE_FAT_70          = new double[]{17.1, 24.4};
    public static final double[] MALE_FAT_70            = new double[]{14.1, 19.4};

    /**
     * These ranges ignore age and sex. bodyInfo treats both ends as inclusive, so a BMI of exactly
     * 25 rates NORMAL.
     */
    public static final double[] ENTRAILS_FAT_ALL       = new double[]{0.1, 9};
    public static final double[] BMI_ALL                = new double[]{18.5, 25};


    /**
     * The range depends on sex only. For a male, any value from 0.1 to 46 rates NORMAL and
     * anything above 46 rates HIGH.
     */
    public static final double[] MALE_MUSCLE            = new double[]{0.1, 46};
    public static final double[] FEMALE_MUSEL           = new double[]{0.1, 44};


    /**
     * Body water ranges, in percent according to WetHealthInfo. They use the same age-band suffix
     * rule as the fat arrays, with males about three points above females in each band.
     */
    public static final double[] MALE_WET_17            = new double[]{57.0, 62.0};
    public static final double[] FEMALE_WET_17          = new double[]{54.0, 60.0};

    public static final double[] FEMALE_WET_30          = new double[]{53.5, 59.5};
    public static final double[] MALE_WET_30            = new double[]{56.5, 61.5};
    public static final double[] FEMALE_WET_40          = new double[]{53.0, 59.0};
    public static final double[] MALE_WET_40            = new double[]{56.0, 61.0};
    public static final double[] FEMALE_WET_60          = new double[]{52.5, 58.5};
    public static final double[] MALE_WET_60            = new double[]{55.5, 60.5};
    public static final double[] FEMALE_WET_70          = new double[]{52.0, 58.0};
    public static final double[] MALE_WET_70            = new double[]{55.0, 60.0};
    public static final double[] FAT_DATA_0             = new double[]{14.0, 25.0};
    public static final double[] FAT_DATA_1             = new double[]{21.0, 31.0};


    public static final double[] WATER_DATA_1           = new double[]{75.0, 80.0};
    public static final double[] WATER_DATA_0           = new double[]{70.0, 75.0};
    public static final double[] WATER_DATA_2           = new double[]{65.0, 70.0};

    /**
     * The suffix marks the weight band in SkeletonHealthInfo. For females it is up to 45, 45–60
     * and above 60. For males it is up to 60, 60–75 and above 75, which uses the _80 array.
     */
    public static final double[] FEMALE_BONE_45         = new double[]{0.5, 3.0};
    public static final double[] FEMALE_BONE_60         = new double[]{0.5, 4.2};
    public static final double[] FEMALE_BONE_70         = new double[]{0.5, 6.5};
    public static final double[] MALE_BONE_60           = new double[]{0.5, 4.5};
    public static final double[] MALE_BONE_75           = new double[]{0.5, 6.0};
    public static final double[] MALE_BONE_80           = new double[]{0.5, 7.5};


    public static final String REFLSH_DETAIL_DATA_ACTION = "reflsh_detail_data_action";
    public static final int REFLSH_DETAIL_DATA = 1;

    public static final String START_DAY = "start_day";
    public static final String END_DAY = "end_day";
    public static final String OFFSET_DAY = "offset_day";

    /**
     * These codes are compared against the sex argument in every BodyHealthUtils range helper, and
     * any other value throws IllegalArgumentException.
     */
    public static final int MALE            = 0;
    public static final int FEMALE          = 1;

}
