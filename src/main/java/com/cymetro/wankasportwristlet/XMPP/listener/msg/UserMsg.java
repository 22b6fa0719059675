/*
 * Holds one user message read from a JSON object in its constructor. It keeps string fields for
 * ids, names, group and time, and int fields for the type and the read and operation flags. Every
 * key is required, so a missing key, or a non-numeric value for an int field, makes the
 * constructor throw JSONException. The class has only getters, so its fields keep the values read
 * at construction.
 */
package com.cymetro.wankasportwristlet.XMPP.listener.msg;

import org.json.JSONException;
import org.json.JSONObject;

public class UserMsg {
    private String id, createUsername, createNickname, groupUid, groupTitle, createTime;
    /**
     * getInt also accepts numeric strings, so an isRead value of "1" is stored as 1.
     */
    private int type, isRead, isOperation;
    private String content, receiveUsername;

    public UserMsg(JSONObject jsonObject) throws JSONException {
        id = jsonObject.getString("id");
        type = jsonObject.getInt("type");
        // The JSON key username fills receiveUsername, and uid and title fill groupUid and
        // groupTitle, so these JSON keys differ from the getter names.
        receiveUsername = jsonObject.getString("username");
        content = jsonObject.getString("content");
        isRead = jsonObject.getInt("isRead");
        isOperation = jsonObject.getInt("isOperation");
        createUsername = jsonObject.getString("createUsername");
        createNickname = jsonObject.getString("createNickname");
        groupUid = jsonObject.getString("uid");
        groupTitle = jsonObject.getString("title");
        createTime = jsonObject.getString("createTime");
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getIsRead() {
        return isRead;
    }

    public int getIsOperation() {
        return isOperation;
    }

    public String getContent() {
        return content;
    }

    public String getReceiveUsername() {
        return receiveUsername;
    }

    public String getCreateUsername() {
        return createUsername;
    }

    public String getCreateNickname() {
        return createNickname;
    }

    public String getGroupUid() {
        return groupUid;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public String getCreateTime() {
        return createTime;
    }
}
