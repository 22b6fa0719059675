/*
 * Holds an int and its 4-byte little-endian form. Only the int constructor fills Nbyte, e.g.
 * 0x12345678 gives {0x78,0x56,0x34,0x12}, and setN leaves Nbyte as it was.
 */
package com.cymetro.wankasportwristlet.entity;

/**
 * N类
 *
 */
public class Dev_cheng_user_N {
	private int N;
	public byte Nbyte[] = new byte[4];
	
	/**
	 * 按小端序拆分为4个字节
	 */
	public Dev_cheng_user_N(int n) {
		super();
		N = n;
		Nbyte[0] = (byte)(N & 0x000000ff);
		Nbyte[1] = (byte)((N >>> 8) & 0x000000ff);
		Nbyte[2] = (byte)((N >>> 16) & 0x000000ff);
		Nbyte[3] = (byte)((N >>> 24) & 0x000000ff);
	}
	
	/**
	 * 按小端序从4个字节还原
	 */
	public Dev_cheng_user_N(byte[] nbyte) {
		super();
		// The & 0xFF keeps sign bits out, so byte 0x80 adds 128.
		N = (nbyte[3] & 0xFF);
		N = (N << 8) | (nbyte[2] & 0xFF);
		N = (N << 8) | (nbyte[1] & 0xFF);
		N = (N << 8) | (nbyte[0] & 0xFF);
	}
	
	public int getN() {
		return N;
	}
	
	public void setN(int n) {
		N = n;
	}
	
	public byte[] getNbyte() {
		return Nbyte;
	}
	
	public void setNbyte(byte[] nbyte) {
		Nbyte = nbyte;
	}
	
}
