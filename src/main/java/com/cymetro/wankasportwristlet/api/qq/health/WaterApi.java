/*
 * Builds a drinking report for the QQ health drinking endpoint. The constructor takes only time
 * and total_water. The detail JSON strings, cup goal, count and score come through setters.
 * getParam passes all seven after the common login fields, and the two detail strings must already
 * be serialized in the array formats shown on those fields.
 */
package com.cymetro.wankasportwristlet.api.qq.health;

import com.cymetro.wankasportwristlet.api.base.Param;

public class WaterApi extends BaseHealthApi {
    /* 更新时间(unix时间戳) */
    private Integer time;
    /* 饮水总量，单位毫升 */
    private Integer total_water;
    /* 饮用明细，json数组：[{"time":1420093785,"water":500},{"time":1420
    093786, "water":500}, ...]
    time为喝水时间，water为此次喝水容量 */
    private String drink_detail;
    /* 水杯容量， 单位毫升 */
    private Integer water_goal;
    /* 水卡上传的次数 */
    private Integer cup_count;
    /* 用户水量上传的得分 */
    private Integer score;
    /* 喝水得分明细, json数组：[{ "time":1416957600, "score":8, "water":100}]
    */
    private String score_detail;

    public WaterApi() {
        // This URL is the only difference between this report's transport and the other
        // BaseHealthApi reports.
        super("https://openmobile.qq.com/v3/health/report_drinking");
    }

    public WaterApi(Integer time, Integer total_water) {
        // Chaining to this() lets the base constructor set the endpoint and capture the login
        // fields first.
        this();

        this.time = time;
        this.total_water = total_water;
    }

    @Override
    protected Param getParam() {
        // Fields are sent in declaration order after the auth fields. Unset ones go out as null.
        return super.getParam()
                .__("time", time)
                .__("total_water", total_water)
                .__("drink_detail", drink_detail)
                .__("water_goal", water_goal)
                .__("cup_count", cup_count)
                .__("score", score)
                .__("score_detail", score_detail)

        ;
    }

    public Integer getTime() {
        return time;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public Integer getTotal_water() {
        return total_water;
    }

    public void setTotal_water(Integer total_water) {
        this.total_water = total_water;
    }

    public String getDrink_detail() {
        return drink_detail;
    }

    /**
     * Takes ready-made JSON text. Nothing here builds or checks it.
     */
    public void setDrink_detail(String drink_detail) {
        this.drink_detail = drink_detail;
    }

    public Integer getWater_goal() {
        return water_goal;
    }

    public void setWater_goal(Integer water_goal) {
        this.water_goal = water_goal;
    }

    public Integer getCup_count() {
        return cup_count;
    }

    public void setCup_count(Integer cup_count) {
        this.cup_count = cup_count;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public String getScore_detail() {
        return score_detail;
    }

    public void setScore_detail(String score_detail) {
        this.score_detail = score_detail;
    }

}
