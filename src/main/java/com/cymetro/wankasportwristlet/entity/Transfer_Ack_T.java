/*
 * Holds a transfer acknowledgement made of three bytes: the data type acknowledged, the
 * acknowledgement kind and the transfer direction. getEntity reads them from the first three bytes
 * of a received buffer, and the TRANSFER_ACK constants name the codes 1 to 6.
 */
package com.cymetro.wankasportwristlet.entity;

public class Transfer_Ack_T {
	
	public static final byte TRANSFER_ACK_SUCCESS = 1;
	public static final byte TRANSFER_ACK_FAIL = 2;
	public static final byte TRANSFER_ACK_RETRY = 3;
	public static final byte TRANSFER_ACK_OVERFLOW = 4;
	public static final byte TRANSFER_ACK_BUSY = 5;
	public static final byte TRANSFER_ACK_CUR_TRNSFER_NOT_FINISH = 6;
		
	
	private byte ackDataType;
	private byte ackType;
	private byte transferDir;
	/**
	 * Never assigned in this class, so it stays 0.
	 */
	private byte reservedChar;

	
	
	public Transfer_Ack_T(byte tAckDataType,byte tAckType,byte tTransferDir){
		ackDataType = tAckDataType;
		ackType = tAckType;
		transferDir = tTransferDir;
	}
		

	/**
	 * @return the ackDataType
	 */
	public byte getAckDataType() {
		return ackDataType;
	}


	/**
	 * @param ackDataType the ackDataType to set
	 */
	public void setAckDataType(byte ackDataType) {
		this.ackDataType = ackDataType;
	}


	/**
	 * @return the ackType
	 */
	public byte getAckType() {
		return ackType;
	}



	/**
	 * @param ackType the ackType to set
	 */
	public void setAckType(byte ackType) {
		this.ackType = ackType;
	}



	/**
	 * @return the transferDir
	 */
	public byte getTransferDir() {
		return transferDir;
	}



	/**
	 * @param transferDir the transferDir to set
	 */
	public void setTransferDir(byte transferDir) {
		this.transferDir = transferDir;
	}

	public static Transfer_Ack_T getEntity(byte[] bytes) {
		Transfer_Ack_T t = null;
		try {
			// A null buffer, or one shorter than three bytes, throws inside the try. The exception
			// is printed and null is returned, so callers must check for null. Bytes after the
			// third are ignored.
			t = new Transfer_Ack_T(bytes[0],bytes[1],bytes[2]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return t;
	}
}
