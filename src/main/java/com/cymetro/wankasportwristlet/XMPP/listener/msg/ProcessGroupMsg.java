package com.cymetro.wankasportwristlet.XMPP.listener.msg;

import android.content.Intent;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.sql.table.ActivityForCircleDao;
import com.cymetro.wankasportwristlet.sql.table.CircleDao;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcessGroupMsg extends ProcessMsg<GroupMsg> {
    public static Map<Integer, ProcessMsg> generateProcessGroupMsgMap() {
        // Circle handlers are 6, 13, 15 and 18, and activity handlers are 8, 14, 16 and 19. Types
        // 6, 8, 13 and 14 add one user; the rest subtract one.
        return generateProcessMsgMap(new ProcessGroupMsg6(), new ProcessGroupMsg8(), new ProcessGroupMsg13(),
                new ProcessGroupMsg14(), new ProcessGroupMsg15(), new ProcessGroupMsg16(), new ProcessGroupMsg18(),
                new ProcessGroupMsg19());
    }

    // Change applied to the group's user count; isCircle picks circle or activity storage
    private int userCountDelta;
    private boolean isCircle;

    public ProcessGroupMsg(int type, int userCountDelta, boolean isCircle) {
        super(type);
        this.userCountDelta = userCountDelta;
        this.isCircle = isCircle;
    }

    @Override
    protected GroupMsg parseJson(JSONObject jsonObject) throws JSONException {
        return new GroupMsg(jsonObject);
    }

    @Override
    protected void toDo(GroupMsg object) {
        // The group id from the message selects the row whose count changes.
        if (isCircle) {
            CircleDao.updateUserCount(userCountDelta, object.getGroupId());
        } else {
            ActivityForCircleDao.updateUserCount(userCountDelta, object.getGroupId());
        }
        // The refresh broadcast is sent after either update, whichever storage was changed.
        App.getInstance().sendBroadcast(new Intent("ACTION_REFRESH_INTERFACE"));
    }
}
