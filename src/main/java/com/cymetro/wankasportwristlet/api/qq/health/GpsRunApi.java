/*
 * Builds a running-session report for the QQ health running endpoint. Values come from the
 * five-value constructor or the setters. getParam adds all ten fields after the common login
 * fields from BaseHealthApi. Fields never set stay null and are handed to Param as null. speed,
 * route, achieve, target and pm25 can be given only through setters.
 */
package com.cymetro.wankasportwristlet.api.qq.health;

import com.cymetro.wankasportwristlet.api.base.Param;

public class GpsRunApi extends BaseHealthApi {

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
    /* 平均速度 */
    private Float speed;
    /* 轨迹是通过经纬度来描述，每个经度纬度用逗号隔开，点与点通过分号隔开 例如(纬度32.034048，经度
    118.789597,纬度32.054048，经度118.789597) str_route = "32.034048,118.789597;32
    .054048,118.789597"; */
    private String route;
    /* 达成状态，0/1 */
    private Integer achieve;
    /* 目标出行距离，单位米 */
    private Integer target;
    /* PM2.5 指数 */
    private Integer pm25;

    public GpsRunApi() {
        // This URL is the only difference between this report's transport and the other
        // BaseHealthApi reports.
        super("https://openmobile.qq.com/v3/health/report_running");
    }

    public GpsRunApi(Integer time, Integer distance, Integer steps, Integer duration,
            Integer calories) {
        // Chaining to this() keeps the endpoint and the capture of login fields in one place
        // before these values are stored.
        this();
        
        this.time = time;
        this.distance = distance;
        this.steps = steps;
        this.duration = duration;
        this.calories = calories;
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
                .__("speed", speed)
                .__("route", route)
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

    public Float getSpeed() {
        return speed;
    }

    public void setSpeed(Float speed) {
        this.speed = speed;
    }

    public String getRoute() {
        return route;
    }

    /**
     * Expects the lat,lng;lat,lng text described on the field. The value is passed on without any
     * check.
     */
    public void setRoute(String route) {
        this.route = route;
    }

    public Integer getAchieve() {
        return achieve;
    }

    /**
     * The field note allows 0 or 1, but nothing here enforces it.
     */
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
