/*
 * Represents an incoming-call notice as a 5-byte name field followed by an 11-byte number field.
 * getBytes packs the two into one array, which is 16 bytes long while both fields keep their
 * default sizes.
 */
package com.cymetro.wankasportwristlet.entity;

/********************
 * 来电通知
 * 
 * 
 */
public class Call_notice_struct {

	private byte[] call_name = new byte[5];
	private byte[] call_num = new byte[11];
	private byte reservedChar = 0;// 保留字节

	public Call_notice_struct(String name, String num) {
	}

	public byte[] getCall_name() {
		return call_name;
	}

	public void setCall_name(byte[] call_name) {
		this.call_name = call_name;
	}

	public byte[] getCall_num() {
		return call_num;
	}

	public void setCall_num(byte[] call_num) {
		this.call_num = call_num;
	}

	public byte[] getBytes() {
		byte[] bytes = new byte[call_name.length + call_num.length];
		System.arraycopy(call_name, 0, bytes, 0, call_name.length);
		System.arraycopy(call_num, 0, bytes, call_name.length, call_num.length);
		return bytes;
	}

	/**
	 * Returns a fixed 16 that matches the default field sizes, not the lengths of the current
	 * arrays.
	 */
	public static int getItemSize() {
		return 5 + 11;
	}


}
