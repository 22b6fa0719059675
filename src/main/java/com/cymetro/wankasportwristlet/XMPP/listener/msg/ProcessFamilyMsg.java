package com.cymetro.wankasportwristlet.XMPP.listener.msg;

import android.content.Intent;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.sql.table.FamilyManager;
import com.cymetro.wankasportwristlet.sql.table.MemberManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcessFamilyMsg extends ProcessMsg<FamilyMsg> {
    /**
     * The map has entries for types 41, 42, 43, 44, 45 and 47 only; any other type finds no
     * handler.
     */
    public static Map<Integer,ProcessMsg> generateProcessFamilyMsgMap(){
        return generateProcessMsgMap(new ProcessFamilyMsg41(),new ProcessFamilyMsg42(),new ProcessFamilyMsg43(),new ProcessFamilyMsg44(),new ProcessFamilyMsg45(),new ProcessFamilyMsg47());
    }

    @Override
    protected FamilyMsg parseJson(JSONObject jsonObject) throws JSONException {
        return new FamilyMsg(jsonObject);
    }

    /**
     * Saves the member first, then the family. The change broadcast is always sent: by
     * FamilyManager.save, or here when no family is set.
     */
    @Override
    protected void toDo(FamilyMsg object) {
        // The member is stored before the family, so both are saved by the time the change
        // broadcast goes out.
        if (object.getMember() != null) {
            MemberManager.save(object.getMember());
        }
        if (object.getFamily() != null) {
            FamilyManager.save(object.getFamily(), true, true);
        } else {
            App.getInstance().sendBroadcast(new Intent("ACTION_FAMILY_CHANGE"));
        }
    }

    public ProcessFamilyMsg(int type) {
        super(type);
    }
}
