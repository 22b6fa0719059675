/*
 * Represents one family record kept per logged-in user, either filled field by field or built from
 * a JSON object. The JSON constructor maps response keys onto fields and parses both timestamps
 * with a pattern that includes milliseconds. It takes loginId from the app's current user rather
 * than from the JSON.
 */
package com.cymetro.wankasportwristlet.sql.greendao;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.util.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Family {

    private Long id;
    private String loginId;
    private Integer familyId;
    private String familyName;
    private String adminId;
    private Integer updateN;
    private java.util.Date createTime;
    private String signature;
    private String headIco;
    private java.util.Date lastUpdateTime;

    public Family() {
    }

    public Family(Long id) {
        this.id = id;
    }

    public Family(Long id, String loginId, Integer familyId, String familyName, String adminId, Integer updateN, java.util.Date createTime, String signature, String headIco, java.util.Date lastUpdateTime) {
        this.id = id;
        this.loginId = loginId;
        this.familyId = familyId;
        this.familyName = familyName;
        this.adminId = adminId;
        this.updateN = updateN;
        this.createTime = createTime;
        this.signature = signature;
        this.headIco = headIco;
        this.lastUpdateTime = lastUpdateTime;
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

    public Integer getFamilyId() {
        return familyId;
    }

    public void setFamilyId(Integer familyId) {
        this.familyId = familyId;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getAdminId() {
        return adminId;
    }

    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }

    public Integer getUpdateN() {
        return updateN;
    }

    public void setUpdateN(Integer updateN) {
        this.updateN = updateN;
    }

    public java.util.Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(java.util.Date createTime) {
        this.createTime = createTime;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getHeadIco() {
        return headIco;
    }

    public void setHeadIco(String headIco) {
        this.headIco = headIco;
    }

    public java.util.Date getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(java.util.Date lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * Each key is read with getString or getInt, which throw JSONException when the key is absent;
     * getInt also throws when the value cannot be read as a number. The key mapping is: icon fills
     * headIco, n fills updateN, owner fills adminId and uid fills familyId. id stays null, so the
     * object carries no primary key until one is assigned.
     */
    public Family(JSONObject obj) throws JSONException{
        createTime = TimeUtil.string2Date(obj.getString("create_time"), "yyyy-MM-dd HH:mm:ss.SSS");
        headIco = obj.getString("icon");
        lastUpdateTime = TimeUtil.string2Date(obj.getString("last_update_time"), "yyyy-MM-dd HH:mm:ss.SSS");
        updateN = obj.getInt("n");
        familyName = obj.getString("name");
        adminId = obj.getString("owner");
        signature = obj.getString("signature");
        familyId = obj.getInt("uid");
        // loginId comes from App, not from the JSON, so parsing the same JSON under two different
        // logins gives objects with different loginId values.
        loginId = App.getUserId_2();
    }

}
