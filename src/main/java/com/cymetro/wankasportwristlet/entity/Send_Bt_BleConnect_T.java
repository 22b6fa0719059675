/*
 * Packs a connect request into 18 bytes: type, size, a 15-byte name field padded with zeros on the
 * right, then bindType. A name longer than 15 bytes makes the constructor's arraycopy throw.
 */
package com.cymetro.wankasportwristlet.entity;

public class Send_Bt_BleConnect_T {

	byte type;
	byte size;
	byte[] name = new byte[15];
	byte bindType;
	
	public Send_Bt_BleConnect_T(byte type, byte size, byte[] name,
			byte bindType) {
		this.type = type;
		this.size = size;
		System.arraycopy(name,0,this.name,0,name.length);
		this.bindType = bindType;
	}

	public byte[] getBytes(){
		byte[] ret = new byte[18];
		ret[0] = type;
		ret[1] = size;
		System.arraycopy(name,0,ret,2,name.length);
		ret[17] = bindType;
		return ret;
	}
}
