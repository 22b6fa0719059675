package com.cymetro.wankasportwristlet.XMPP.listener.msg;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles one message type: parses the JSON and then acts on the result.
 */
public abstract class ProcessMsg<T> {
    public static Map<Integer, ProcessMsg> generateProcessMsgMap(ProcessMsg... groupMsgs) {
        Map<Integer, ProcessMsg> map = new HashMap<>();
        for (ProcessMsg groupMsg : groupMsgs) {
            // A later handler with the same type replaces an earlier one, and passing no handlers
            // gives an empty map.
            map.put(groupMsg.getType(), groupMsg);
        }
        return map;
    }

    private int type;

    protected int getType() {
        return type;
    }

    protected ProcessMsg(int type) {
        this.type = type;
    }

    public void process(JSONObject jsonObject) throws JSONException {
        toDo(parseJson(jsonObject));
    }

    protected abstract T parseJson(JSONObject jsonObject) throws JSONException;
    protected abstract void toDo(T object);
}
