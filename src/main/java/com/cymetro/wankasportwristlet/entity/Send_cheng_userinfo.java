/*
 * Packs and unpacks a 16-byte user-info record. The first constructor takes values from the app:
 * it stores the numeric user id as four little-endian bytes in user_id_to_byte and five profile
 * bytes in user_data, and getByte copies those arrays into the output array. The byte-array
 * constructor reads the same layout back, but into the int fields user_id, data_type, name, sex,
 * age and height. In both directions the weights are carried as tenths in two little-endian bytes.
 */
package com.cymetro.wankasportwristlet.entity;

import java.util.Arrays;

public class Send_cheng_userinfo {
	
	private int data_type=16;//默认 16 个字节

	private int class_type;
	private int type;
	private int user_id;

	private float weight_low;
    private float weight_high;

	private int name;
	private int sex;
	private int age;
	private int height;
	
	public Send_cheng_userinfo(int class_type, int type,
			String wanka_name, float weight_low,
			float weight_high, int target_step, int target_weight, byte user_sex, byte user_age, byte user_height) {
		super();
		this.class_type = class_type;
		this.type = type;
		int i=0;
		// A name that is null, empty, not a number or out of int range leaves i at 0, because the
		// parse exception is swallowed.
		if(wanka_name != null && wanka_name.length() > 0){
			try {
				i = Integer.valueOf(wanka_name);
			} catch (Exception e) {
			}
		}
		// Little-endian split, low byte first: an id of 258 gives {2, 1, 0, 0}.
		this.user_id_to_byte[0] = (byte) (i & 0xff);
		this.user_id_to_byte[1] = (byte) (i >>> 0x8 & 0xff);
		this.user_id_to_byte[2] = (byte) (i >>> 0x10 & 0xff);
		this.user_id_to_byte[3] = (byte) (i >>> 0x18 & 0xff);
		this.weight_low = weight_low;
		this.weight_high = weight_high;
		// Any age below 1 is sent as 1, including byte values that read as negative.
		if(user_age <= 0){
			user_age = 1;
		}
		// The first two profile bytes are fixed at 16 and 1 and become bytes 10 and 11 of the
		// record.
		user_data[0] = 16;
	    user_data[1] = 1;
	    user_data[2] = user_sex;
	    user_data[3] = user_age;
	    user_data[4] = user_height;
	}
	
	/**
	 * Expects at least 15 bytes, in the same positions that getByte writes.
	 */
	public Send_cheng_userinfo(byte[] userInfoByte){
		class_type = 0xff & userInfoByte[0];
		type = 0xff & userInfoByte[1];
		// Rebuilds the id from bytes 2..5, with byte 5 as the most significant: {.., 2, 1, 0, 0}
		// gives 258.
		user_id |= 0xff & userInfoByte[5];
		user_id <<= 8;
		user_id |= 0xff & userInfoByte[4];
		user_id <<= 8;
		user_id |= 0xff & userInfoByte[3];
		user_id <<= 8;
		user_id |= 0xff & userInfoByte[2];
		// Weight is low byte first, in tenths: bytes 0xF4, 0x01 give 500, which becomes 50.0.
		weight_low = (0xff & userInfoByte[6]) + (0xff & userInfoByte[7]) * 256;
		weight_low /= 10;
		
		weight_high = (0xff & userInfoByte[8]) + (0xff & userInfoByte[9]) * 256;
		weight_high /= 10;
		data_type = (0xff & userInfoByte[10]);
		name = 0xff & userInfoByte[11];
		sex = 0xff & userInfoByte[12];
		age = 0xff & userInfoByte[13];
		height = 0xff & userInfoByte[14];
	}
	
	public byte[] getByte(){
		byte[] b = new byte[getItemSize()];
		b[0] = (byte) class_type;
		b[1] = (byte) type;
		b[2] = user_id_to_byte[0];
		b[3] = user_id_to_byte[1];
		b[4] = user_id_to_byte[2];
		b[5] = user_id_to_byte[3];
		// Scales to tenths and splits the value into two bytes: 65.5 gives 655, so the low byte is
		// 655 % 256 = 143 and the high byte is (int) 2.55 = 2.
		b[6] = (byte) ((weight_low*10) % 256);
		b[7] = (byte) ((weight_low*10) / 256);
		b[8] = (byte) ((weight_high*10) % 256);
		b[9] = (byte) ((weight_high*10) / 256);
		b[10] = user_data[0];
		b[11] = user_data[1];
		b[12] = user_data[2];
		b[13] = user_data[3];
		b[14] = user_data[4];
		return b;
	}
	
	/**
	 * Only bytes 0..14 are written, so the last byte of the 16-byte array stays 0.
	 */
	public static int getItemSize(){
		return 16;
	}
	

	public int getClass_type() {
		return class_type;
	}
	
	public void setClass_type(int class_type) {
		this.class_type = class_type;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public int getUser_id() {
		return user_id;
	}
	
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	
	public float getWeight_low() {
		return weight_low;
	}
	
	public void setWeight_low(float weight_low) {
		this.weight_low = weight_low;
	}
	
	public float getWeight_high() {
		return weight_high;
	}
	
	public void setWeight_high(float weight_high) {
		this.weight_high = weight_high;
	}

	public int getData_type() {
		return data_type;
	}

	public void setData_type(int data_type) {
		this.data_type = data_type;
	}
	public int getName() {
		return name;
	}
	
	public void setName(int name) {
		this.name = name;
	}
	
	public int getSex() {
		return sex;
	}
	
	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}
	
	public void setAge(int age) {
		this.age = age;
	}
	
	public int getHeight() {
		return height;
	}
	
	public void setHeight(int height) {
		this.height = height;
	}

	public byte[] getUser_id_to_byte() {
		return user_id_to_byte;
	}

	public void setUser_id_to_byte(byte[] user_id_to_byte) {
		this.user_id_to_byte = user_id_to_byte;
	}

	public byte[] getUser_data() {
		return user_data;
	}

	public void setUser_data(byte[] user_data) {
		this.user_data = user_data;
	}
	/**
	 * Holds the id little-endian for getByte and is filled only by the value constructor.
	 */
	byte[] user_id_to_byte = new byte[4];
	/**
	 * Holds bytes 10..14 of the record: two fixed bytes, then sex, age and height.
	 */
	private byte[] user_data = new byte[5];
	@Override
	public String toString() {
		return "Send_cheng_userinfo [class_type=" + class_type + ", type="
				+ type + ", user_id=" + user_id + ", weight_low=" + weight_low
				+ ", weight_high=" + weight_high + ", data_type=" + data_type
				+ ", name=" + name + ", sex=" + sex + ", age=" + age
				+ ", height=" + height + ", user_id_to_byte="
				+ Arrays.toString(user_id_to_byte) + ", user_data="
				+ Arrays.toString(user_data) + "]";
	}
}
