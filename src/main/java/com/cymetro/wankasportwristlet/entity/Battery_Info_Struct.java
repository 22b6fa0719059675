/*
 * Holds the wristband's battery report (a state byte, a level byte and two reserved bytes) and
 * converts between that 4-byte layout and the object. parseBatteryInfo reads bytes 0, 1 and 2–3 of
 * a received frame, and getBytes writes them back in the same order.
 */
package com.cymetro.wankasportwristlet.entity;

import android.util.Log;

import java.util.Arrays;

/********************
 * 电池信息: 电池状态, 电量, 保留字节
 */
public class Battery_Info_Struct {
	/**
	 * Sync time as text; it starts empty and changes only through the setter, never through
	 * parsing.
	 */
	public String sysn_time="";

	public String getSysn_time() {
		return sysn_time;
	}

	public void setSysn_time(String sysn_time) {
		this.sysn_time = sysn_time;
	}

	/**
	 * Length of the packed form: 1 state byte, 1 level byte and 2 reserved bytes.
	 */
	public static final int batteryInfoByteLen = 4;
	/* 电池状态 */
	public static byte BATTERY_STATE_EMPTY = 0;// 空
	public static byte BATTERY_STATE_DISCHAGING = 1;// 放电
	public static byte BATTERY_STATE_CHAGING = 2;// 充电
	public static byte BATTERY_STATE_CHARGING_FULL = 3;// 充满
	public static byte BATTERY_STATE_MAX = 4;
	/* 电量 */
	public static byte BATTERY_LVL_EMPTY = 0;
	public static byte BATTERY_LVL_1 = 1;
	public static byte BATTERY_LVL_2 = 2;
	public static byte BATTERY_LVL_3 = 3;
	public static byte BATTERY_LVL_FULL = 4;

	byte battery_state;
	byte battery_lvl;
	byte[] reservedChars = new byte[2];// 保留字节

	public Battery_Info_Struct(byte bstate, byte blvl, byte[] res) {
		this.battery_state = bstate;
		this.battery_lvl = blvl;
		this.reservedChars = res;
	}

	public byte getBattery_state() {
		return battery_state;
	}

	public void setBattery_state(byte battery_state) {
		this.battery_state = battery_state;
	}

	public byte getBattery_lvl() {
		return battery_lvl;
	}

	public void setBattery_lvl(byte battery_lvl) {
		this.battery_lvl = battery_lvl;
	}

	public byte[] getReservedChars() {
		return reservedChars;
	}

	public void setReservedChars(byte[] reservedChars) {
		this.reservedChars = reservedChars;
	}

	/**
	 * The output length follows reservedChars, so a reserved array that is not 2 bytes long
	 * changes the size. For example, state 2, level 4 and reserved {0,0} give {2,4,0,0}.
	 */
	public byte[] getBytes() {
		byte[] bytes = new byte[2 + reservedChars.length];
		bytes[0] = battery_state;
		bytes[1] = battery_lvl;
		System.arraycopy(reservedChars, 0, bytes, 2, reservedChars.length);
		return bytes;
	}

	/**
	 * The input must hold at least 4 bytes or arraycopy throws, and any bytes after index 3 are
	 * ignored. The reserved bytes are copied into a new array, so later changes to the input do
	 * not reach the struct.
	 */
	public static Battery_Info_Struct parseBatteryInfo(byte[] returnedData) {
		byte[] reservedChars = new byte[2];
		System.arraycopy(returnedData, 2, reservedChars, 0, 2);
		Battery_Info_Struct struct = new Battery_Info_Struct(
				returnedData[0], returnedData[1], reservedChars);
		Log.i("bleDataDebug", "解析电量信息 电池状态: " + returnedData[0] + " 电池水平: "
				+ returnedData[1] + " 保留字节: " + Arrays.toString(reservedChars));
		return struct;
	}
}
