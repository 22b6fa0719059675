/*
 * A plain data holder for one stored member profile, with boxed fields, a getter and a setter for
 * each, and constructors that copy their arguments as given with no validation. Every field is a
 * wrapper type, so null marks an unset value. The no-argument and id-only constructors leave every
 * field except id null.
 */
package com.cymetro.wankasportwristlet.sql.greendao;

/**
 * A family member without an app account (Member.Normal); memberId 0 is the visitor.
 */
public class NormalMember {

    private Long id;
    private String loginId;
    private Integer memberId;
    private String headIco;
    /**
     * birthday is kept as a String, and no date format is parsed or checked here.
     */
    private String birthday;
    /**
     * height and weight are Float values, with no unit or range check in this class.
     */
    private Float height;
    private Float weight;
    /**
     * sex is an Integer code whose values are not interpreted in this class.
     */
    private Integer sex;
    private String signature;

    public NormalMember() {
    }

    public NormalMember(Long id) {
        this.id = id;
    }

    public NormalMember(Long id, String loginId, Integer memberId, String headIco, String birthday, Float height, Float weight, Integer sex, String signature) {
        this.id = id;
        this.loginId = loginId;
        this.memberId = memberId;
        this.headIco = headIco;
        this.birthday = birthday;
        this.height = height;
        this.weight = weight;
        this.sex = sex;
        this.signature = signature;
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

    public Integer getMemberId() {
        return memberId;
    }

    public void setMemberId(Integer memberId) {
        this.memberId = memberId;
    }

    public String getHeadIco() {
        return headIco;
    }

    public void setHeadIco(String headIco) {
        this.headIco = headIco;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public Float getHeight() {
        return height;
    }

    public void setHeight(Float height) {
        this.height = height;
    }

    public Float getWeight() {
        return weight;
    }

    public void setWeight(Float weight) {
        this.weight = weight;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

}
