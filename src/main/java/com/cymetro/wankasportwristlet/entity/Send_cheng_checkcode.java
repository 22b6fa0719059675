/*
 * Packs a check-code request into 8 bytes: type and class_type as one byte each, home_id as 4
 * little-endian bytes, and the low 2 bytes of random.
 */
package com.cymetro.wankasportwristlet.entity;

public class Send_cheng_checkcode {
	
	private int type;
	private int class_type;
	private int home_id;
	private int random;
	

	public Send_cheng_checkcode(int type,int class_type,String home_id ,String random){
		this.type=type;
		this.class_type=class_type;
		// home_id keeps 10000 when the string fails to parse, including when it is null; random
		// falls back to 0 in the same way.
		this.home_id = 10000;
		try {
		    this.home_id = Integer.parseInt(home_id);
        } catch (Exception e) {
		}

		this.random=0;
		try {
            this.random = Integer.parseInt(random);
        } catch (Exception e) {
        }
	}

	public Send_cheng_checkcode(int type,int class_type,int home_id ,int random){
		this.type=type;
		this.class_type=class_type;
		this.home_id=home_id;
		this.random=random;

	}
	
	public byte[] getByte(){
		byte[] b = new byte[getItemSize()];
		b[0]=(byte) type;
		b[1]=(byte) class_type;
		// home_id 10000 (0x2710) is written as 10 27 00 00.
		b[2]=(byte)(home_id&0xff);
		b[3]=(byte)((home_id>>>8)&0xff);
		b[4]=(byte)((home_id>>>16)&0xff);
		b[5]=(byte)((home_id>>>24)&0xff);
		// Only the low 16 bits of random are sent, so 70000 (0x11170) goes out as 70 11.
		b[6]=(byte)(random&0xff);
		b[7]=(byte)((random>>>8)&0xff);
		return b;
	}
	
	public static int getItemSize(){
		return 8;
	}

}
