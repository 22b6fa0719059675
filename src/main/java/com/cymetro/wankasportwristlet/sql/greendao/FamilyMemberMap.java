/*
 * A plain data holder for one member-to-family link row, with private boxed fields, a getter and a
 * setter for each, and three constructors that hold no checks or logic. Every field is a wrapper
 * type, so null marks a value that was never set. The no-argument and id-only constructors leave
 * all other fields null, needObtainHistoryData included, while the nine-value constructor sets
 * that flag to true.
 */
package com.cymetro.wankasportwristlet.sql.greendao;

/**
 * Links a member (memberType 0 app user, 1 normal member) to a family of the logged-in account
 * (loginId), with the member's nickname and weight range in that family.
 */
public class FamilyMemberMap {

    private Long id;
    private String loginId;
    private Integer memberType;
    private Integer memberId;
    private Integer familyId;
    private java.util.Date joinTime;
    private String nickName;
    /**
     * weightHigh and weightLow are set separately with no check between them, so the two values
     * are kept in whatever order they are given.
     */
    private Float weightHigh;
    private Float weightLow;
    /**
     * Unboxing this in a condition throws NullPointerException when it was never set, as after the
     * no-argument or id-only constructor.
     */
    private Boolean needObtainHistoryData;

    public FamilyMemberMap() {
    }

    public FamilyMemberMap(Long id) {
        this.id = id;
    }

    /**
     * Assigns each argument as given, nulls included.
     */
    public FamilyMemberMap(Long id, String loginId, Integer memberType, Integer memberId, Integer familyId, java.util.Date joinTime, String nickName, Float weightHigh, Float weightLow, Boolean needObtainHistoryData) {
        this.id = id;
        this.loginId = loginId;
        this.memberType = memberType;
        this.memberId = memberId;
        this.familyId = familyId;
        this.joinTime = joinTime;
        this.nickName = nickName;
        this.weightHigh = weightHigh;
        this.weightLow = weightLow;
        this.needObtainHistoryData = needObtainHistoryData;
    }

    /**
     * Without needObtainHistoryData, which starts as true, so a new member's history is fetched.
     */
    public FamilyMemberMap(Long id, String loginId, Integer memberType, Integer memberId, Integer familyId, java.util.Date joinTime, String nickName, Float weightHigh, Float weightLow) {
        // Delegates to the ten-value constructor, so field assignment happens in one place.
        this(id, loginId, memberType, memberId, familyId, joinTime, nickName, weightHigh, weightLow, true);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public Integer getMemberType() {
        return memberType;
    }

    public void setMemberType(Integer memberType) {
        this.memberType = memberType;
    }

    public Integer getMemberId() {
        return memberId;
    }

    public void setMemberId(Integer memberId) {
        this.memberId = memberId;
    }

    public Integer getFamilyId() {
        return familyId;
    }

    public void setFamilyId(Integer familyId) {
        this.familyId = familyId;
    }

    public java.util.Date getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(java.util.Date joinTime) {
        this.joinTime = joinTime;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public Float getWeightHigh() {
        return weightHigh;
    }

    public void setWeightHigh(Float weightHigh) {
        this.weightHigh = weightHigh;
    }

    public Float getWeightLow() {
        return weightLow;
    }

    public void setWeightLow(Float weightLow) {
        this.weightLow = weightLow;
    }

    public Boolean getNeedObtainHistoryData() {
        return needObtainHistoryData;
    }

    public void setNeedObtainHistoryData(Boolean needObtainHistoryData) {
        this.needObtainHistoryData = needObtainHistoryData;
    }

}
