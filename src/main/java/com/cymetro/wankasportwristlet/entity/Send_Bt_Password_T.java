/*
 * Packs a password as a length byte, the first len password bytes, and a reserved trailing byte.
 */
package com.cymetro.wankasportwristlet.entity;

public class Send_Bt_Password_T {

	byte len;
	byte[] password=new byte[6];
	
	byte reservedChar;
	
	public Send_Bt_Password_T(byte len,byte[] psd,byte reservedChar){
		this.len=len;
		// A psd longer than the six-byte buffer throws; a shorter one leaves zeros after it.
		System.arraycopy(psd,0,password,0,psd.length);
		this.reservedChar = reservedChar;
	}
	
	public byte getLen() {
		return len;
	}

	public void setLen(byte len) {
		this.len = len;
	}

	public byte[] getPassword() {
		return password;
	}

	public void setPassword(byte[] password) {
		this.password = password;
	}

	public byte getReservedChar() {
		return reservedChar;
	}

	public void setReservedChar(byte reservedChar) {
		this.reservedChar = reservedChar;
	}

	public byte[] getBytes(){
		//head(1) + data(lenth) + follow(1)
		byte[] ret = new byte[1+len+1];
		ret[0] = len;
		// len must not exceed the length of the password array. For example, len 4 yields 1+4+1 =
		// 6 bytes.
		System.arraycopy(password,0,ret,1,len);
		ret[1+len] = reservedChar;
		return ret;
	}

}
