/*
 * Holds one user's GPS sport totals for a single day (distance, calorie and duration) so they can
 * be used as an ISummary: getBarData exposes the calorie as the only bar value, clone makes a copy
 * without an id, and addOtherDaySummary adds another day's totals into this one. All fields are
 * nullable wrappers, so callers must fill the three counts before summing or charting.
 */
package com.cymetro.wankasportwristlet.sql.greendao;

import com.cymetro.wankasportwristlet.activity.analysis.ISummary;

import java.util.Date;

public class GpsDaySummary implements ISummary<GpsDaySummary> {
    /**
     * Row key, null on a newly built object and on every clone.
     */
    private Long id;

    private String userId;
    private Date date;
    private Integer distance;
    private Integer calorie;
    private Integer sportDuration;

    //用来标记此记录是否需要更新
    private Boolean needUpdateSport;

    public GpsDaySummary() {
    }

    public GpsDaySummary(Long id) {
        this.id = id;
    }

    public GpsDaySummary(Long id, String userId, Date date,
            Integer distance, Integer calorie, Integer sportDuration,
            Boolean needUpdateSport) {
        this.id = id;
        this.userId = userId;
        this.date = date;
        this.distance = distance;
        this.calorie = calorie;
        this.sportDuration = sportDuration;
        this.needUpdateSport = needUpdateSport;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    @Override
    public Date getDate() {
        return date;
    }


    public void setDate(Date date) {
        this.date = date;
    }

    public Integer getDistance() {
        return distance;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public Integer getCalorie() {
        return calorie;
    }

    public void setCalorie(Integer calorie) {
        this.calorie = calorie;
    }

    public Integer getSportDuration() {
        return sportDuration;
    }

    public void setSportDuration(Integer sportDuration) {
        this.sportDuration = sportDuration;
    }

    public Boolean getNeedUpdateSport() {
        return needUpdateSport;
    }

    public void setNeedUpdateSport(Boolean needUpdateSport) {
        this.needUpdateSport = needUpdateSport;
    }

    /**
     * Returns a one-element array holding the calorie; unboxing throws if calorie is null.
     */
    @Override
    public int[] getBarData() {
        return new int[]{getCalorie()};
    }

    /**
     * The copy keeps every value except id, which is null, so it carries no row key of the
     * original.
     */
    @Override
    public GpsDaySummary clone() {
        return new GpsDaySummary(null, userId, date, distance, calorie, sportDuration, needUpdateSport);
    }

    /**
     * Adds distance, calorie and duration in place and keeps this object's userId, date and flag;
     * for example, distances 1200 and 800 give 2000. All six Integer fields involved must be
     * non-null, because += unboxes them.
     */
    @Override
    public void addOtherDaySummary(GpsDaySummary other) {
        this.distance += other.distance;
        this.calorie += other.calorie;
        this.sportDuration += other.sportDuration;

    }

    @Override
    public String toString() {
        return "GpsDaySummary{" +
                "id=" + id +
                ", userId='" + userId + '\'' +
                ", date=" + date +
                ", distance=" + distance +
                ", calorie=" + calorie +
                ", sportDuration=" + sportDuration +
                ", needUpdateSport=" + needUpdateSport +
                '}';
    }
}
