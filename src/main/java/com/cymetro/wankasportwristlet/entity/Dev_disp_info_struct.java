/*
 * Holds a display enable byte and writes it, followed by a reserved byte that nothing assigns, as
 * a 2-byte frame.
 */
package com.cymetro.wankasportwristlet.entity;

/**
 * 表盘信息类
 *
 */
public class Dev_disp_info_struct {
	
	private byte enableByte;         //使能字节
	private byte reservedChar;       //预留字节未使用
	
	public Dev_disp_info_struct(byte enableByte) {
		super();
		this.enableByte = enableByte;
	}
	
	public byte getEnableByte() {
		return enableByte;
	}
	
	public void setEnableByte(byte enableByte) {
		this.enableByte = enableByte;
	}
	
	public byte[] getBytes(){
		byte[] bytes = new byte[2];
		bytes[0] = enableByte;
		bytes[1] = reservedChar;
		return bytes;
	}
	
}
