/*
 * Builds a daily step report for the QQ health step endpoint, from raw values or from an
 * ADaySportData summary. getParam sends the eight report fields after the common login fields from
 * BaseHealthApi. achieve, target and pm25 are filled only through setters and otherwise go out as
 * null.
 */
package com.cymetro.wankasportwristlet.api.qq.health;

import com.cymetro.wankasportwristlet.api.base.Param;
import com.cymetro.wankasportwristlet.entity.ADaySportData;
import com.cymetro.wankasportwristlet.util.TimeUtil;

public class StepApi extends BaseHealthApi {
    /* 运动结束时间（unix时间戳） */
    private Integer time;
    /* 运动距离，单位米 */
    private Integer distance;
    /* 运动步数 */
    private Integer steps;
    /* 持续时间，单位秒 */
    private Integer duration;
    /* 消耗卡路里，单位卡 */
    private Integer calories;
    /* 达成状态，0/1 */
    private Integer achieve;
    /* 目标出行距离，单位米 */
    private Integer target;
    /* PM2.5 指数 */
    private Integer pm25;

    public StepApi() {
        // This URL is the only difference between this report's transport and the other
        // BaseHealthApi reports.
        super("https://openmobile.qq.com/v3/health/report_steps");
    }

    public StepApi(Integer time, Integer distance, Integer steps, Integer duration,
            Integer calories) {
        // Chaining to this() lets the base constructor set the endpoint and capture the login
        // fields before these values are stored.
        this();
        
        this.time = time;
        this.distance = distance;
        this.steps = steps;
        this.duration = duration;
        this.calories = calories;
    }

    public StepApi(ADaySportData sport) {
        this();
        
        // The end-time string is parsed to milliseconds, divided by 1000 into unix seconds, and
        // narrowed to int.
        time = (int) (TimeUtil.string2Long(sport.getEndTime()) / 1000);
        // Distance, steps and duration are copied unchanged, so the source must already use the
        // units on the field notes: metres and seconds.
        distance = sport.getTotalDistance();
        steps = sport.getTotalSteps();
        duration = sport.getTotalTime();
        // Integer division by 1000 truncates, so 123456 becomes 123.
        calories = sport.getTotalCalories() / 1000;
    }
    @Override
    protected Param getParam() {
        // Parameter names are the wire keys and match the field names. The base auth fields come
        // first.
        return super.getParam()
                .__("time", time)
                .__("distance", distance)
                .__("steps", steps)
                .__("duration", duration)
                .__("calories", calories)
                .__("achieve", achieve)
                .__("target", target)
                .__("pm25", pm25)

        ;
    }

    public Integer getTime() {
        return time;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public Integer getDistance() {
        return distance;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public Integer getSteps() {
        return steps;
    }

    public void setSteps(Integer steps) {
        this.steps = steps;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Integer getCalories() {
        return calories;
    }

    public void setCalories(Integer calories) {
        this.calories = calories;
    }

    public Integer getAchieve() {
        return achieve;
    }

    public void setAchieve(Integer achieve) {
        this.achieve = achieve;
    }

    public Integer getTarget() {
        return target;
    }

    public void setTarget(Integer target) {
        this.target = target;
    }

    public Integer getPm25() {
        return pm25;
    }

    public void setPm25(Integer pm25) {
        this.pm25 = pm25;
    }

}
