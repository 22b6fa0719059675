/*
 * Builds a sleep report for the QQ health sleep endpoint. Values come from raw numbers or from an
 * ADaySleepData summary. For the summary, the start and end strings become unix seconds and the
 * total lengths are divided by 60. Each device sleep record becomes a [second,state] pair in the
 * detail string, using the TYPE_* codes. getParam sends all eleven fields after the common login
 * fields.
 */
package com.cymetro.wankasportwristlet.api.qq.health;

import com.cymetro.wankasportwristlet.api.base.Param;
import com.cymetro.wankasportwristlet.entity.ADaySleepData;
import com.cymetro.wankasportwristlet.entity.Sleep_Info_Struct;
import com.cymetro.wankasportwristlet.util.TimeUtil;

public class SleepApi extends BaseHealthApi {
    /**
     * 睡眠结束时间
     */
    private Integer end_time;
    /**
     * 睡眠开始时间
     */
    private Integer start_time;
    /**
     * 总睡眠时间
     */
    private Integer total_time;
    /**
     * 浅睡时间
     */
    private Integer light_sleep;
    /**
     * 深睡时间
     */
    private Integer deep_sleep;
    /**
     * 清醒时间,单位分钟
     */
    private Integer awake_time;
    /**
     * 目标睡眠时间
     */
    private Integer goal;
    /**
     * 睡眠分段，格式为[时间点，状态]，其中3代表深睡，2代表浅睡，1代表清醒
     */
    private String detail;
    /**
     * 睡眠质量
     */
    private Integer sleep_quality;
    /**
     * 心跳
     */
    private Integer heart_rate;
    /**
     * 打呼噜分钟数
     */
    private Integer snore;

    /**
     * These state codes are written into detail and follow the format given on that field: 3 deep,
     * 2 light, 1 awake.
     */
    public static final int TYPE_AWAKE = 1;
    public static final int TYPE_LIGHT = 2;
    public static final int TYPE_DEEP = 3;

    public SleepApi() {
        super("https://openmobile.qq.com/v3/health/report_sleep");
    }

    public SleepApi(Integer end_time, Integer start_time, Integer total_time, Integer light_sleep,
            Integer deep_sleep, Integer awake_time, String detail) {
        this();
        
        this.end_time = end_time;
        this.start_time = start_time;
        this.total_time = total_time;
        this.light_sleep = light_sleep;
        this.deep_sleep = deep_sleep;
        this.awake_time = awake_time;
        this.detail = detail;
    }
    
    public SleepApi(ADaySleepData sleep) {
        this();

        
        // string2Long is divided by 1000 to turn milliseconds into unix seconds, then narrowed to
        // int.
        end_time = (int) (TimeUtil.string2Long(sleep.getEndTime()) / 1000);
        start_time = (int) (TimeUtil.string2Long(sleep.getStartTime()) / 1000);

        // Integer division drops the remainder, so 5999 becomes 99.
        total_time = sleep.getTotalSleepLenth() / 60;
        light_sleep = sleep.getTotalShallowLenth() / 60;
        deep_sleep = sleep.getTotalDeepLenth() / 60;
        awake_time = sleep.getTotalWakeUpLength() / 60;
//TODO:            goal
        StringBuilder detail = new StringBuilder();

        // Records are appended in list order. curSecond is copied without change, and only the
        // state code is translated.
        for (Sleep_Info_Struct info: sleep.getAllSleepInfoList()) {
            long curSecond = info.getCurSecond();
            int sleep_type;
            // device sleep types: 0 and 2 are light, 3 is deep, others are awake
            switch (info.getSleep_type()) {
                case 0:
                case 2:
                    sleep_type = TYPE_LIGHT;
                    break;

                case 3:
                    sleep_type = TYPE_DEEP;
                    break;

                default:
                    sleep_type = TYPE_AWAKE;
                    break;
            }

            // A comma goes only between entries. An empty list gives an empty string, and one
            // record gives text such as "[3600,2]".
            if(detail.length() != 0){
                detail.append(',');
            }

            // Example: type 0 at second 100, then type 3 at second 200, yield "[100,2],[200,3]".
            detail.append('[').append(curSecond).append(',').append(sleep_type).append(']');
        }

        this.detail = detail.toString();

//        TODO: sleep_quality heart_rate snore

    }
    @Override
    protected Param getParam() {
        // Every field is sent even when null. The base auth fields come first.
        return super.getParam()
                .__("end_time", end_time)
                .__("start_time", start_time)
                .__("total_time", total_time)
                .__("light_sleep", light_sleep)
                .__("deep_sleep", deep_sleep)
                .__("awake_time", awake_time)
                .__("goal", goal)
                .__("detail", detail)
                .__("sleep_quality", sleep_quality)
                .__("heart_rate", heart_rate)
                .__("snore", snore)
                ;
    }
    public Integer getEnd_time() {
        return end_time;
    }
    public void setEnd_time(Integer end_time) {
        this.end_time = end_time;
    }
    public Integer getStart_time() {
        return start_time;
    }
    public void setStart_time(Integer start_time) {
        this.start_time = start_time;
    }
    public Integer getTotal_time() {
        return total_time;
    }
    public void setTotal_time(Integer total_time) {
        this.total_time = total_time;
    }
    public Integer getLight_sleep() {
        return light_sleep;
    }
    public void setLight_sleep(Integer light_sleep) {
        this.light_sleep = light_sleep;
    }
    public Integer getDeep_sleep() {
        return deep_sleep;
    }
    public void setDeep_sleep(Integer deep_sleep) {
        this.deep_sleep = deep_sleep;
    }
    public Integer getAwake_time() {
        return awake_time;
    }
    public void setAwake_time(Integer awake_time) {
        this.awake_time = awake_time;
    }
    public Integer getGoal() {
        return goal;
    }
    public void setGoal(Integer goal) {
        this.goal = goal;
    }
    public String getDetail() {
        return detail;
    }
    public void setDetail(String detail) {
        this.detail = detail;
    }
    public Integer getSleep_quality() {
        return sleep_quality;
    }
    public void setSleep_quality(Integer sleep_quality) {
        this.sleep_quality = sleep_quality;
    }
    public Integer getHeart_rate() {
        return heart_rate;
    }
    public void setHeart_rate(Integer heart_rate) {
        this.heart_rate = heart_rate;
    }
    public Integer getSnore() {
        return snore;
    }
    public void setSnore(Integer snore) {
        this.snore = snore;
    }
}
