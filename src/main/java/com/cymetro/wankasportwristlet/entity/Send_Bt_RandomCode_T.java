/*
 * Packs a random code as a size byte, the first size bytes of a four-byte buffer, and a trailing
 * reserved byte.
 */
package com.cymetro.wankasportwristlet.entity;

public class Send_Bt_RandomCode_T {

	byte size;
	byte[] random=new byte[4];
	
	byte reservedChar;
	
	public Send_Bt_RandomCode_T(byte size,byte[] rdm,byte reserveredChar){
		this.size=size;
		// An rdm longer than four bytes makes arraycopy throw; a shorter one leaves zeros after
		// it.
		System.arraycopy(rdm,0,random,0,rdm.length);
	}

	public byte getSize() {
		return size;
	}

	public void setSize(byte size) {
		this.size = size;
	}

	public byte[] getRandom() {
		return random;
	}

	public void setRandom(byte[] random) {
		this.random = random;
	}

	public byte getReservedChar() {
		return reservedChar;
	}

	public void setReservedChar(byte reservedChar) {
		this.reservedChar = reservedChar;
	}
	
	public byte[] getBytes(){
		//head(1) + data(size) + follow(1)
		byte[] ret = new byte[1+size+1];
		ret[0] = size;
		// size must be at most the length of the random array. For example, size 4 gives 1+4+1 = 6
		// bytes.
		System.arraycopy(random,0,ret,1,size);
		ret[1+size] = reservedChar;
		return ret;
	}
	
}
