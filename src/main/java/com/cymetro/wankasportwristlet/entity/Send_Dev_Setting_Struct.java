/*
 * Builds the 14-byte device settings packet from a clock format byte, four notification bytes, a
 * block of vibration counts, and a reserved byte. Each notification kind is a DevSettingUnit
 * subclass that packs its motor, display and LED switches into bits 0, 1 and 2 of one byte and can
 * unpack them again. The constructor takes byte 0 of each unit's getBytes() and copies the
 * one-byte Vibrate units in list order. App.isTcl() decides both when the object is built and when
 * it is serialized whether the vibration block is six bytes at offset 6 with an extra setting byte
 * at 5, or five bytes at offset 5.
 */
package com.cymetro.wankasportwristlet.entity;

import com.cymetro.wankasportwristlet.App;

import java.util.List;

public class Send_Dev_Setting_Struct {

    /**
     * These are the values for the clock_disp_type constructor argument; they are ints, so callers
     * cast them to byte.
     */
    public final static int TIME_FORMATE_12 = 0;
    public final static int TIME_FORMATE_24 = 1;

    /**
     * 0： 12 小时，1：24 小时
     */
    byte clock_disp_type = 0;

    public Send_Dev_Setting_Struct(byte clock_disp_type, CallEnable callEnable, MsgEnable msgEnable, AlarmEnable alarmEnable,
                                   LowpowerEnable lowpowerEnable, List<Vibrate> vibrateList, byte reservedChar) {
        // The block is sized here, and getBytes() checks App.isTcl() again to choose the offset it
        // is copied to.
        if (App.isTcl()) {
            vibrate = new byte[6];
        } else {
            vibrate = new byte[5];
        }

        this.clock_disp_type = clock_disp_type;
        // Only byte 0 of each unit's encoding is kept, and that is the only byte each of these
        // units produces.
        seting_byte_1 = callEnable.getBytes()[0];
        seting_byte_2 = msgEnable.getBytes()[0];
        seting_byte_3 = alarmEnable.getBytes()[0];
        seting_byte_4 = lowpowerEnable.getBytes()[0];
        // Vibrate
        for (int i = 0; i < vibrateList.size(); i++) {
            Vibrate this_vibrate = vibrateList.get(i);
            byte[] this_vibrate_bytes = this_vibrate.getBytes();
            System.arraycopy(this_vibrate_bytes, 0, vibrate, i * Vibrate.getItemSize(), Vibrate.getItemSize());
        }
        this.reservedChar = reservedChar;
    }

    /**
     * Uses the same bit layout as the other enable units, although the outer constructor takes no
     * EmailEnable.
     */
    public static class EmailEnable extends DevSettingUnit {
        //电机
        private boolean email_alarm_motor_enable;
        //显示
        private boolean email_alarm_disp_enable;
        //指示灯
        private boolean email_alarm_led_enable;

        public EmailEnable(boolean email_alarm_motor_enable, boolean email_alarm_disp_enable, boolean email_alarm_led_enable) {
            this.email_alarm_motor_enable = email_alarm_motor_enable;
            this.email_alarm_disp_enable = email_alarm_disp_enable;
            this.email_alarm_led_enable = email_alarm_led_enable;
        }

        @Override
        public byte[] getBytes() {
            // Bit 0 is motor, bit 1 is display and bit 2 is LED. Motor and LED on with display off
            // gives 0x01|0x04 = 0x05.
            byte[] ret = new byte[getItemSize()];
            byte b = 0;
            b |= (byte) (email_alarm_motor_enable ? 1 : 0) & (0x01);
            b |= (byte) ((email_alarm_disp_enable ? 1 : 0) << 1) & (0x01 << 1);
            b |= (byte) ((email_alarm_led_enable ? 1 : 0) << 2) & (0x01 << 2);
            ret[0] = b;
            return ret;
        }

        public static int getItemSize() {
            return 1;
        }

        @Override
        public void unpackFromBytes(byte[] bytes) {
            // Null or empty input leaves all three flags unchanged, and bits above bit 2 are
            // ignored.
            if (bytes != null && bytes.length != 0) {
                byte b = bytes[0];
                email_alarm_motor_enable = (b & (0x01)) != 0;
                email_alarm_disp_enable = (b & (0x01 << 1)) != 0;
                email_alarm_led_enable = (b & (0x01 << 2)) != 0;
            }
        }
    }

    /**
     * Holds the low power notification flags; the outer constructor places this unit's byte at
     * packet index 4.
     */
    public static class LowpowerEnable extends DevSettingUnit {
        //电机
        private boolean lowpower_alarm_motor_enable;
        //显示
        private boolean lowpower_alarm_disp_enable;
        //指示灯
        private boolean lowpower_alarm_led_enable;

        public LowpowerEnable(boolean lowpower_alarm_motor_enable, boolean lowpower_alarm_disp_enable, boolean lowpower_alarm_led_enable) {
            this.lowpower_alarm_motor_enable = lowpower_alarm_motor_enable;
            this.lowpower_alarm_disp_enable = lowpower_alarm_disp_enable;
            this.lowpower_alarm_led_enable = lowpower_alarm_led_enable;
        }

        @Override
        public byte[] getBytes() {
            byte[] ret = new byte[getItemSize()];
            byte b = 0;
            // Display alone gives 0x02, and all three switches on give 0x07.
            b |= (byte) (lowpower_alarm_motor_enable ? 1 : 0) & (0x01);
            b |= (byte) ((lowpower_alarm_disp_enable ? 1 : 0) << 1) & (0x01 << 1);
            b |= (byte) ((lowpower_alarm_led_enable ? 1 : 0) << 2) & (0x01 << 2);
            ret[0] = b;
            return ret;
        }

        public static int getItemSize() {
            return 1;
        }

        @Override
        public void unpackFromBytes(byte[] bytes) {
            // As in the other units, null or empty input keeps the current flags.
            if (bytes != null && bytes.length != 0) {
                byte b = bytes[0];
                lowpower_alarm_motor_enable = (b & (0x01)) != 0;
                lowpower_alarm_disp_enable = (b & (0x01 << 1)) != 0;
                lowpower_alarm_led_enable = (b & (0x01 << 2)) != 0;
            }
        }
    }

    /**
     * Holds the alarm notification flags; the outer constructor places this unit's byte at packet
     * index 3.
     */
    public static class AlarmEnable extends DevSettingUnit {
        //电机
        private boolean alarm_motor_enable;
        //显示
        private boolean alarm_disp_enable;
        //指示灯
        private boolean alarm_led_enable;

        public AlarmEnable(boolean alarm_motor_enable, boolean alarm_disp_enable, boolean alarm_led_enable) {
            this.alarm_motor_enable = alarm_motor_enable;
            this.alarm_disp_enable = alarm_disp_enable;
            this.alarm_led_enable = alarm_led_enable;
        }

        @Override
        public byte[] getBytes() {
            byte[] ret = new byte[getItemSize()];
            byte b = 0;
            b |= (byte) (alarm_motor_enable ? 1 : 0) & (0x01);
            b |= (byte) ((alarm_disp_enable ? 1 : 0) << 1) & (0x01 << 1);
            b |= (byte) ((alarm_led_enable ? 1 : 0) << 2) & (0x01 << 2);
            ret[0] = b;
            return ret;
        }

        public static int getItemSize() {
            return 1;
        }

        @Override
        public void unpackFromBytes(byte[] bytes) {
            if (bytes != null && bytes.length != 0) {
                byte b = bytes[0];
                alarm_motor_enable = (b & (0x01)) != 0;
                alarm_disp_enable = (b & (0x01 << 1)) != 0;
                alarm_led_enable = (b & (0x01 << 2)) != 0;
            }
        }
    }

    //消息提醒
    public static class MsgEnable extends DevSettingUnit {
        //电机
        private boolean msg_motor_enable;
        //显示
        private boolean msg_disp_enable;
        //指示灯
        private boolean msg_led_enable;

        /**
         * getBytes() of this unit supplies packet index 2 through seting_byte_2.
         */
        public MsgEnable(boolean msg_motor_enable, boolean msg_disp_enable, boolean msg_led_enable) {
            this.msg_motor_enable = msg_motor_enable;
            this.msg_disp_enable = msg_disp_enable;
            this.msg_led_enable = msg_led_enable;
        }

        @Override
        public byte[] getBytes() {
            byte[] ret = new byte[getItemSize()];
            byte b = 0;
            b |= (byte) (msg_motor_enable ? 1 : 0) & (0x01);
            b |= (byte) ((msg_disp_enable ? 1 : 0) << 1) & (0x01 << 1);
            b |= (byte) ((msg_led_enable ? 1 : 0) << 2) & (0x01 << 2);
            ret[0] = b;
            return ret;
        }

        public static int getItemSize() {
            return 1;
        }

        @Override
        public void unpackFromBytes(byte[] bytes) {
            if (bytes != null && bytes.length != 0) {
                byte b = bytes[0];
                msg_motor_enable = (b & (0x01)) != 0;
                msg_disp_enable = (b & (0x01 << 1)) != 0;
                msg_led_enable = (b & (0x01 << 2)) != 0;
            }
        }
    }

    //来电提醒
    public static class CallEnable extends DevSettingUnit {
        //电机
        private boolean call_motor_enable;
        //显示
        private boolean call_disp_enable;
        //指示灯
        private boolean call_led_enable;

        /**
         * getBytes() of this unit supplies packet index 1 through seting_byte_1.
         */
        public CallEnable(boolean call_motor_enable, boolean call_disp_enable, boolean call_led_enable) {
            this.call_motor_enable = call_motor_enable;
            this.call_disp_enable = call_disp_enable;
            this.call_led_enable = call_led_enable;
        }

        @Override
        public byte[] getBytes() {
            byte[] ret = new byte[getItemSize()];
            byte b = 0;
            b |= (byte) (call_motor_enable ? 1 : 0) & (0x01);
            b |= (byte) ((call_disp_enable ? 1 : 0) << 1) & (0x01 << 1);
            b |= (byte) ((call_led_enable ? 1 : 0) << 2) & (0x01 << 2);
            ret[0] = b;
            return ret;
        }

        public static int getItemSize() {
            return 1;
        }

        @Override
        public void unpackFromBytes(byte[] bytes) {
            if (bytes != null && bytes.length != 0) {
                byte b = bytes[0];
                call_motor_enable = (b & (0x01)) != 0;
                call_disp_enable = (b & (0x01 << 1)) != 0;
                call_led_enable = (b & (0x01 << 2)) != 0;
            }
        }
    }

    /**
     * Holds a single count byte, which is copied into the vibrate block at its list position.
     */
    public static class Vibrate extends DevSettingUnit {
        private byte times;

        public Vibrate(byte times) {
            this.times = times;
        }

        @Override
        public byte[] getBytes() {
            byte[] ret = new byte[getItemSize()];
            ret[0] = times;
            return ret;
        }

        public static int getItemSize() {
            return 1;
        }

        @Override
        public void unpackFromBytes(byte[] bytes) {
            if (bytes != null && bytes.length >= 2) {
                times = bytes[0];
            }
        }
    }

    /**
     * These are the notification bytes at packet indexes 1 to 4, in the order call, message,
     * alarm, low power, filled from the units in the constructor.
     */
    byte seting_byte_1;
    byte seting_byte_2;
    byte seting_byte_3;
    byte seting_byte_4;
    /**
     * This byte is written to index 5 only in the App.isTcl() layout. Only its setter assigns it,
     * so it is zero unless set.
     */
    byte seting_byte_5;

    public byte getSeting_byte_5() {
        return seting_byte_5;
    }

    public void setSeting_byte_5(byte seting_byte_5) {
        this.seting_byte_5 = seting_byte_5;
    }

    /**
     * Holds the vibration counts, one byte each: six bytes when App.isTcl() was true at
     * construction, otherwise five.
     */
    byte[] vibrate;

    byte reservedChar = 0;

    /**
     * With App.isTcl() the layout is 0 clock, 1-4 notifications, 5 extra setting, 6-11 vibration,
     * 12 zero, 13 reserved. Otherwise vibration takes 5-9, and 10-12 stay zero.
     */
    public byte[] getBytes() {
        byte[] ret = new byte[getItemSize()];
        ret[0] = clock_disp_type;
        ret[1] = seting_byte_1;
        ret[2] = seting_byte_2;
        ret[3] = seting_byte_3;
        ret[4] = seting_byte_4;
        if (App.isTcl()) {
            ret[5] = seting_byte_5;
            System.arraycopy(vibrate, 0, ret, 6, vibrate.length);
        } else {
            System.arraycopy(vibrate, 0, ret, 5, vibrate.length);
        }
        ret[13] = reservedChar;
        return ret;
    }

    public static int getItemSize() {
        return 14;
    }

    /**
     * Base class for the one-byte setting units. getItemSize() here is static and returns 0, and
     * each subclass declares its own static getItemSize() that hides this one rather than
     * overriding it. So the size used depends on the class named at the call.
     */
    public static abstract class DevSettingUnit {

        public abstract byte[] getBytes();

        public static int getItemSize() {
            return 0;
        }

        /**
         * Implementations decode the same bit layout that their getBytes() writes.
         */
        public abstract void unpackFromBytes(byte[] bytes);
    }

}
