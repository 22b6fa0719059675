package com.cymetro.wankasportwristlet.XMPP.listener.msg;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcessUserMsg extends ProcessMsg<UserMsg> {
    public ProcessUserMsg(int type) {
        super(type);
    }

    /**
     * Always reports type 0 whatever the constructor was given, so any map keys it under 0.
     */
    @Override
    protected int getType() {
        return 0;
    }

    @Override
    protected UserMsg parseJson(JSONObject jsonObject) throws JSONException {
        return null;
    }

    @Override
    protected void toDo(UserMsg object) {

    }
}
