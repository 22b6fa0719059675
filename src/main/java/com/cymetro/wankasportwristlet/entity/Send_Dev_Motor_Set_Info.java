/*
 * Keeps vibration settings for several kinds of event as byte arrays and renders them in two
 * forms. toString() writes the first byte of each array into a JSON array, and getDefaultPref()
 * returns that string for a fixed set of values. getBytes() copies three bytes from each of four
 * or five arrays into the device packet. App.isTcl() decides whether the email entry appears in
 * either form.
 */
package com.cymetro.wankasportwristlet.entity;

import com.cymetro.wankasportwristlet.App;

import org.json.JSONArray;

public class Send_Dev_Motor_Set_Info {

    /**
     * getBytes() needs at least three bytes in each array it copies, while toString() reads only
     * index 0.
     */
    byte callSet[];
    byte messageSet[];
    byte alarmSet[];
    byte lowPowerSet[];
    byte spaceSet[]; // 久坐提醒
    byte emailSet[];

    /**
     * This constructor leaves emailSet null. When App.isTcl() is true, use the six-argument
     * constructor before calling toString() or getBytes().
     */
    public Send_Dev_Motor_Set_Info(byte[] callSet, byte[] messageSet, byte[] alarmSet, byte[] lowPowerSet, byte[] spaceSet) {
        this.callSet = callSet;
        this.messageSet = messageSet;
        this.alarmSet = alarmSet;
        this.lowPowerSet = lowPowerSet;
        this.spaceSet = spaceSet;
    }

    @Override
    public String toString() {
        // The order here (alarm, low power, message, call, space, email) differs from the
        // constructor's, so anything that reads this string back must use the same order.
        JSONArray array = new JSONArray();
        array.put(alarmSet[0]);
        array.put(lowPowerSet[0]);
        array.put(messageSet[0]);
        array.put(callSet[0]);
        array.put(spaceSet[0]);
        if (App.isTcl()) {
            array.put(emailSet[0]);
        }
        return array.toString();
    }

    public static String getDefaultPref() {
        // Each array holds a single byte, which is enough for toString(). The JSON comes out as
        // [7,1,3,5,3], or [7,1,3,5,3,3] when App.isTcl() is true.
        return new Send_Dev_Motor_Set_Info(new byte[]{5}, new byte[]{3}, new byte[]{7}, new byte[]{1}, new byte[]{3}, new byte[]{3}).toString();
    }

    public Send_Dev_Motor_Set_Info(byte[] callSet, byte[] messageSet, byte[] alarmSet, byte[] lowPowerSet, byte[] spaceSet, byte[] emailSet) {
        this.callSet = callSet;
        this.messageSet = messageSet;
        this.alarmSet = alarmSet;
        this.lowPowerSet = lowPowerSet;
        this.spaceSet = spaceSet;
        this.emailSet = emailSet;
    }

    public byte[] getCallSet() {
        return callSet;
    }

    public void setCallSet(byte[] callSet) {
        this.callSet = callSet;
    }

    public byte[] getMessageSet() {
        return messageSet;
    }

    public void setMessageSet(byte[] messageSet) {
        this.messageSet = messageSet;
    }

    public byte[] getAlarmSet() {
        return alarmSet;
    }

    public void setAlarmSet(byte[] alarmSet) {
        this.alarmSet = alarmSet;
    }

    public byte[] getLowPowerSet() {
        return lowPowerSet;
    }

    public void setLowPowerSet(byte[] lowPowerSet) {
        this.lowPowerSet = lowPowerSet;
    }

    /**
     * The offsets are fixed at three bytes each: call 0-2, message 3-5, alarm 6-8, low power 9-11,
     * and email 12-14 in the 15-byte form only. spaceSet is not part of the packet.
     */
    public byte[] getBytes() {
        byte[] ret;
        if (App.isTcl()) {
            ret = new byte[15];
        } else {
            ret = new byte[12];
        }
        System.arraycopy(callSet, 0, ret, 0, 3);
        System.arraycopy(messageSet, 0, ret, 3, 3);
        System.arraycopy(alarmSet, 0, ret, 6, 3);
        System.arraycopy(lowPowerSet, 0, ret, 9, 3);
        if (ret.length > 12) {
            System.arraycopy(emailSet, 0, ret, 12, 3);
        }
        return ret;
    }
}
