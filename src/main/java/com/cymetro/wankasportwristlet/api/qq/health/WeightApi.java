/*
 * Builds a weight and body-composition report for the QQ health weight endpoint. From a BodyFat
 * reading it copies the raw measures and turns the millisecond time into seconds. When
 * MemberManager finds the reading's owner, it grades weight, fat, BMI, muscle, bone and water with
 * WeightHelper into codes 0 to 3. getParam then sends time, weight, fat and BMI with their
 * results, plus muscle_per, after the common login fields.
 */
package com.cymetro.wankasportwristlet.api.qq.health;

import com.cymetro.wankasportwristlet.api.base.Param;
import com.cymetro.wankasportwristlet.api.qq.WeightHelper;
import com.cymetro.wankasportwristlet.entity.BodyFat;
import com.cymetro.wankasportwristlet.entity.Member;
import com.cymetro.wankasportwristlet.sql.table.MemberManager;

public class WeightApi extends BaseHealthApi {

    /* 测量结果更新时间(unix时间戳) */
    private Integer time;
    /* 体重，精确到小数点后，如 123.5 */
    private Float weight;
    /* 体重结果，分为偏重、正常、偏轻，对应：
    1：偏轻 2：正常 3：偏重
     0是没结果*/
    private Integer weight_result;
    /* 体重目标，精确到小数点后，如 123.5 */
    private Float weight_target;
    /* 体脂率，如20.0 */
    private Float fat_per;
    private Integer fat_result;
    /* 基础代谢值，精确到整数，如 1234 */
    private Integer bolism_result;
    /* 基础代谢百分率，如20.1 */
    private Float bolism_per;
    /* 肌肉量,如20.1 */
    private Float muscle_per;
    private Integer muscle_result;
    /* 骨骼重,如20（单位斤） */
    private Float bone_weight;

    private Integer bone_result;
    /* 内脂指数，精确到整数，如 12 */
    private Integer fat_index;
    /* 内脂指数评估结果 1 2 3 分别为低，中，高脂肪 */
    private Integer index_result;
    /* 皮下脂肪 ,如20 */
    private Float protei_per;
    /* 皮下脂肪评估结果 1 2 3 分别 低 适中 高 */
    private Integer protei_result;
    /* 水含量,如20 */
    private Float warter_per;
    /* BMI,如20.1 */
    private Float bmi;
    private Integer bmi_result;
    private Integer water_retult;
    /**
     * These match WeightHelper.Level LOW, NORMAL and HIGH, whose getValue supplies the result
     * fields.
     */
    public static final int RESULT_LOW = 1;
    public static final int RESULT_NORM = 2;
    public static final int RESULT_HIGH = 3;


    public WeightApi() {
        super("https://openmobile.qq.com/v3/health/report_weight");
    }

    public WeightApi(Integer time, Float weight, Float fat_per, Float bmi) {
        this();
        
        this.time = time;
        this.weight = weight;
        this.fat_per = fat_per;
        this.bmi = bmi;
    }
    
    public WeightApi(BodyFat bodyFat) {
        this();

        // Milliseconds become unix seconds through integer division before the int cast.
        time = (int) (bodyFat.getTime() / 1000);
        weight = (float) bodyFat.getWeight();
        fat_per = (float) bodyFat.getFat();
        bmi = (float) bodyFat.getBmi();
        muscle_per = (float) bodyFat.getMuscle();
       bone_weight = (float) bodyFat.getBone();
       warter_per = (float) bodyFat.getWater();

        // The member is looked up by the reading's user type and id. If none is found, every
        // *_result field stays null.
        Member member = MemberManager.getMember(bodyFat.getUser_type(), bodyFat.getUser_id());
        if (member != null) {
            // Each grade uses the member's age, height and sex but the reading's own value.
            // Example: 65 kg for a 175 cm man falls above 51.3–62.7, so the result is HIGH, value
            // 3.
            weight_result = WeightHelper.Type.WEIGHT.getRange(member)
                    .getLevel(bodyFat.getWeight()).getValue();
            fat_result = WeightHelper.Type.FAT.getRange(member)
                    .getLevel(bodyFat.getFat()).getValue();
            bmi_result = WeightHelper.Type.BMI.getRange(member)
                    .getLevel(bodyFat.getBmi()).getValue();
            muscle_result = WeightHelper.Type.MUSCLE.getRange(member)
                    .getLevel(bodyFat.getMuscle()).getValue();
            bone_result = WeightHelper.Type.BONE.getRange(member)
                    .getLevel(bodyFat.getBone()).getValue();
            water_retult = WeightHelper.Type.WATER.getRange(member)
                    .getLevel(bodyFat.getWater()).getValue();
        }

    }

    @Override
    protected Param getParam() {
        // Parameter names are the wire keys. The base auth fields come first, and any value that
        // was not graded is passed as null.
        return super.getParam()
                .__("time", time)
                .__("weight", weight)
                .__("weight_result", weight_result)
                .__("fat_per", fat_per)
                .__("fat_result", fat_result)
                .__("bmi", bmi)
                .__("bmi_result", bmi_result)
                .__("muscle_per", muscle_per)

        ;
    }


}
