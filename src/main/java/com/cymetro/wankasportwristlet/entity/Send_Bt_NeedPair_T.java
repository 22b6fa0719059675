/*
 * Packs a pairing request as pair_type, size, the first size bytes of a six-byte random buffer,
 * and a reserved byte.
 */
package com.cymetro.wankasportwristlet.entity;

public class Send_Bt_NeedPair_T {

	byte pair_type;
	byte size;
	
	byte[] random=new byte[6];
	
	byte reservedChar;
	
	/**
	 * rdm may be shorter than six bytes, which leaves the rest of the buffer zero; a longer rdm
	 * makes arraycopy throw.
	 */
	public Send_Bt_NeedPair_T(byte pair_type,byte size,byte[] rdm,byte reserveredChar){
		this.pair_type=pair_type;
		this.size=size;
		this.reservedChar=reserveredChar;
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

		// The length follows size rather than the buffer: size 6 gives 2+6+1 = 9 bytes, which
		// matches getItemSize(). A size larger than the random array makes arraycopy throw.
		byte[] ret = new byte[2+size+1];
		ret[0] = pair_type;
		ret[1] = size;
		System.arraycopy(random,0,ret,2,size);
		ret[2+size] = reservedChar;
		return ret;
	}

	public static int getItemSize(){
		return 9;
	}
}
