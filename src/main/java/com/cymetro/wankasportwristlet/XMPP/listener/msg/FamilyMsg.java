package com.cymetro.wankasportwristlet.XMPP.listener.msg;

import android.text.TextUtils;

import com.cymetro.wankasportwristlet.entity.Member;
import com.cymetro.wankasportwristlet.sql.greendao.Family;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Family message parsed from JSON with the keys type, family_id, user_id, user_type,
 * extra_finfo and the optional extra_uinfo.
 */
public class FamilyMsg {
    private int mType, mFamilyId, mMemberId, mMemberType;
    private Family mFamily;
    private Member mMember;

    public FamilyMsg(JSONObject jsonObject) throws JSONException {
        mType = jsonObject.getInt("type");
        mFamilyId = jsonObject.getInt("family_id");
        // An empty user_id string becomes 0; otherwise getInt converts the value, so "12" gives 12
        // and a non-numeric string throws JSONException.
        mMemberId = TextUtils.isEmpty(jsonObject.getString("user_id")) ? 0 : jsonObject.getInt("user_id");
        mMemberType = jsonObject.getInt("user_type");

        mFamily = new Family(jsonObject.getJSONObject("extra_finfo"));

        mMember = null;
        if (!jsonObject.isNull("extra_uinfo")) {
            // Member parsing takes the member type and family id read above, so those assignments
            // must stay before this call.
            mMember = Member.parserJsonObject(mMemberType, mFamilyId, jsonObject.getJSONObject("extra_uinfo"));
        }
    }

    public int getType() {
        return mType;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    public int getFamilyId() {
        return mFamilyId;
    }

    public void setFamilyId(int mFamilyId) {
        this.mFamilyId = mFamilyId;
    }

    public int getMemberId() {
        return mMemberId;
    }

    public void setMemberId(int mMemberId) {
        this.mMemberId = mMemberId;
    }

    public int getMemberType() {
        return mMemberType;
    }

    public void setMemberType(int mMemberType) {
        this.mMemberType = mMemberType;
    }

    public Family getFamily() {
        return mFamily;
    }

    public void setFamily(Family mFamily) {
        this.mFamily = mFamily;
    }

    public Member getMember() {
        return mMember;
    }

    public void setMember(Member mMember) {
        this.mMember = mMember;
    }
}
