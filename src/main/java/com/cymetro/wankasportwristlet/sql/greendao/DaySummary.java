/*
 * Holds one user's activity and sleep totals for a date, as a plain row object with nullable boxed
 * fields and accessor pairs. Beyond the accessors, it supplies a two-value bar through ISummary
 * and derives total sleep time from three sleep phases. It can also merge another summary's
 * counters into itself for aggregation, and it can copy itself field by field.
 */
package com.cymetro.wankasportwristlet.sql.greendao;

import com.cymetro.wankasportwristlet.activity.analysis.ISummary;

public class DaySummary implements ISummary<DaySummary> {

    private Long id;
    private String userId;
    private java.util.Date date;
    private Integer distance;
    private Integer calorie;
    private Integer sportDuration;
    private Integer sportStep;
    private Integer sleepWakeupDuration;
    private Integer sleepShallowDuration;
    private Integer sleepDeepDuration;
    private Integer sleepWakeupTimes;
    /**
     * The two update flags are stored and copied, but the arithmetic below never reads them, and
     * merging another summary leaves them unchanged.
     */
    private Boolean needUpdateSport;
    private Boolean needUpdateSleep;

    public DaySummary() {
    }

    public DaySummary(Long id) {
        this.id = id;
    }

    public DaySummary(Long id, String userId, java.util.Date date, Integer distance, Integer calorie, Integer sportDuration, Integer sportStep, Integer sleepWakeupDuration, Integer sleepShallowDuration, Integer sleepDeepDuration, Integer sleepWakeupTimes, Boolean needUpdateSport, Boolean needUpdateSleep) {
        this.id = id;
        this.userId = userId;
        this.date = date;
        this.distance = distance;
        this.calorie = calorie;
        this.sportDuration = sportDuration;
        this.sportStep = sportStep;
        this.sleepWakeupDuration = sleepWakeupDuration;
        this.sleepShallowDuration = sleepShallowDuration;
        this.sleepDeepDuration = sleepDeepDuration;
        this.sleepWakeupTimes = sleepWakeupTimes;
        this.needUpdateSport = needUpdateSport;
        this.needUpdateSleep = needUpdateSleep;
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

    public java.util.Date getDate() {
        return date;
    }

    public void setDate(java.util.Date date) {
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

    public Integer getSportStep() {
        return sportStep;
    }

    public void setSportStep(Integer sportStep) {
        this.sportStep = sportStep;
    }

    public Integer getSleepWakeupDuration() {
        return sleepWakeupDuration;
    }

    public void setSleepWakeupDuration(Integer sleepWakeupDuration) {
        this.sleepWakeupDuration = sleepWakeupDuration;
    }

    public Integer getSleepShallowDuration() {
        return sleepShallowDuration;
    }

    public void setSleepShallowDuration(Integer sleepShallowDuration) {
        this.sleepShallowDuration = sleepShallowDuration;
    }

    public Integer getSleepDeepDuration() {
        return sleepDeepDuration;
    }

    public void setSleepDeepDuration(Integer sleepDeepDuration) {
        this.sleepDeepDuration = sleepDeepDuration;
    }

    public Integer getSleepWakeupTimes() {
        return sleepWakeupTimes;
    }

    public void setSleepWakeupTimes(Integer sleepWakeupTimes) {
        this.sleepWakeupTimes = sleepWakeupTimes;
    }

    public Boolean getNeedUpdateSport() {
        return needUpdateSport;
    }

    public void setNeedUpdateSport(Boolean needUpdateSport) {
        this.needUpdateSport = needUpdateSport;
    }

    public Boolean getNeedUpdateSleep() {
        return needUpdateSleep;
    }

    public void setNeedUpdateSleep(Boolean needUpdateSleep) {
        this.needUpdateSleep = needUpdateSleep;
    }

    @Override
    public int[] getBarData() {
        // Index 0 holds calories and index 1 holds total sleep. Unboxing into the int array throws
        // NullPointerException when calorie or any sleep phase is null. For example, calorie 350
        // with sleep phases 300, 120 and 20 yields {350, 440}.
        int [] out = new int[]{getCalorie(), getSleepDuration()};
        return out;
    }

    /**
     * Time awake during the night counts toward the total. Each field is unboxed, so a single null
     * among the three throws NullPointerException.
     */
    public int getSleepDuration() {
        return sleepDeepDuration + sleepShallowDuration + sleepWakeupDuration;
    }

    /**
     * Adds the other summary's eight counters into this one in place, while id, userId, date and
     * both update flags keep this object's values. For example, merging distance 1200 into 800
     * leaves 2000. Every summed field on both objects must be non-null. If a null throws partway
     * through, the fields already added stay changed.
     */
    public void addOtherDaySummary(DaySummary other){
        this.distance += other.distance;
        this.calorie += other.calorie;
        this.sportDuration += other.sportDuration;
        this.sleepDeepDuration += other.sleepDeepDuration;
        this.sleepShallowDuration += other.sleepShallowDuration;
        this.sleepWakeupDuration += other.sleepWakeupDuration;
        this.sleepWakeupTimes += other.sleepWakeupTimes;
        this.sportStep += other.sportStep;
    }

    /**
     * Returns a new summary with the same field values, but the Date instance is shared with the
     * original, so changing it through either object affects both. The boxed numbers and the
     * String are immutable. No super.clone call is made, so Cloneable is not needed.
     */
    public DaySummary clone(){
        DaySummary day = new DaySummary(id,userId,date,distance,calorie,sportDuration,
                sportStep,sleepWakeupDuration,sleepShallowDuration,sleepDeepDuration,
                sleepWakeupTimes, needUpdateSport, needUpdateSleep);

        return day;
    }

    @Override
    public String toString() {
        return "DaySummary{" +
                "id=" + id +
                ", userId='" + userId + '\'' +
                ", date=" + date +
                ", distance=" + distance +
                ", calorie=" + calorie +
                ", sportDuration=" + sportDuration +
                ", sleepWakeupDuration=" + sleepWakeupDuration +
                ", sleepShallowDuration=" + sleepShallowDuration +
                ", sleepDeepDuration=" + sleepDeepDuration +
                ", sleepWakeupTimes=" + sleepWakeupTimes +
                ", needUpdateSport=" + needUpdateSport +
                ", needUpdateSleep=" + needUpdateSleep +
                '}';
    }
}
