package com.cymetro.wankasportwristlet.XMPP.listener.msg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A circle or activity notice: the same JSON as UserMsg, read for its group (uid) and its user
 * (username).
 */
public class GroupMsg extends UserMsg {

    public GroupMsg(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    public String getGroupId() {
        return getGroupUid();
    }

    public String getUsername() {
        return getReceiveUsername();
    }
}
