/*
 * Describes the 16-byte header of a data block from the device. The header holds a 4-byte lead-in,
 * four single-byte fields for data type, storage medium, item size and item count, and then two
 * 4-byte little-endian integers. getEntity parses a received header into this object.
 * getRecvingDataLen uses the item size and count to tell how many bytes the whole block should
 * take, header included.
 */
package com.cymetro.wankasportwristlet.entity;

import android.util.Log;

import java.util.Arrays;

/**
 * 数据块头协议
 * 
 * 
 */
public class Data_Block_Head_T {

	private static final String TAG = Data_Block_Head_T.class.getSimpleName();
	/**
	 * The header's first four bytes, kept as raw bytes without interpretation.
	 */
	byte[] previousHead = new byte[4];
	byte dataType;
	byte sotreMedia;
	byte dataItemSize;
	byte dataItemNums;
	int currBlockSeconds;
	int currBlockIndex;

	public Data_Block_Head_T() {
		super();
	}

	public Data_Block_Head_T(byte[] previousHead, byte dataType,
			byte sotreMedia, byte dataItemSize, byte dataItemNums,
			int currBlockSeconds, int currBlockIndex) {
		super();
		this.previousHead = previousHead;
		this.dataType = dataType;
		this.sotreMedia = sotreMedia;
		this.dataItemSize = dataItemSize;
		this.dataItemNums = dataItemNums;
		this.currBlockSeconds = currBlockSeconds;
		this.currBlockIndex = currBlockIndex;
	}

	/**
	 * Total bytes expected for the block: items plus the 16-byte header. Example: size 8 and count
	 * 10 give 8*10+16 = 96. Both fields are read here as unsigned bytes (0 to 255).
	 */
	public int getRecvingDataLen() {
		final int headLen = 16;
		return (getDataItemSize() & 0xff) * (getDataItemNums() & 0xff) + headLen;
	}

	public byte[] getPreviousHead() {
		return previousHead;
	}

	public void setPreviousHead(byte[] previousHead) {
		this.previousHead = previousHead;
	}

	public byte getDataType() {
		return dataType;
	}

	public void setDataType(byte dataType) {
		this.dataType = dataType;
	}

	public byte getSotreMedia() {
		return sotreMedia;
	}

	public void setSotreMedia(byte sotreMedia) {
		this.sotreMedia = sotreMedia;
	}

	public byte getDataItemSize() {
		return dataItemSize;
	}

	public void setDataItemSize(byte dataItemSize) {
		this.dataItemSize = dataItemSize;
	}

	public byte getDataItemNums() {
		return dataItemNums;
	}

	public void setDataItemNums(byte dataItemNums) {
		this.dataItemNums = dataItemNums;
	}

	public int getCurrBlockSeconds() {
		return currBlockSeconds;
	}

	public void setCurrBlockSeconds(int currBlockSeconds) {
		this.currBlockSeconds = currBlockSeconds;
	}

	public int getCurrBlockIndex() {
		return currBlockIndex;
	}

	public void setCurrBlockIndex(int currBlockIndex) {
		this.currBlockIndex = currBlockIndex;
	}

	@Override
	public String toString() {
		return "Data_Block_Head_T [previousHead=" + Arrays.toString(previousHead)
				+ ", dataType=" + dataType + ", sotreMedia=" + sotreMedia
				+ ", dataItemSize=" + dataItemSize + ", dataItemNums="
				+ dataItemNums + ", currBlockSeconds=" + currBlockSeconds
				+ ", currBlockIndex=" + currBlockIndex + "]";
	}

	/**
	 * Needs at least 16 bytes. A shorter or null array raises an exception that is caught and
	 * logged and turns into a null return, so callers must check for null. Bytes 8–11 and 12–15
	 * are each read as a little-endian int through byteToInt2.
	 */
	public static Data_Block_Head_T getEntity(byte[] bytes) {
		try {
			byte[] previousHead = new byte[4];
			System.arraycopy(bytes, 0, previousHead, 0, 4);
			// These single bytes stay signed here; getRecvingDataLen masks them with 0xff when it
			// multiplies them.
			byte dataType = bytes[4], sotreMedia = bytes[5], dataItemSize = bytes[6], dataItemNums = bytes[7];
			byte[] currBlockSeconds = new byte[4];// 整形占四个字节
			System.arraycopy(bytes, 8, currBlockSeconds, 0, 4);
			int curSecInx = byteToInt2(currBlockSeconds);
			byte[] currBlockIndex = new byte[4];// 整形占四个字节
			System.arraycopy(bytes, 12, currBlockIndex, 0, 4);
			int curSec = byteToInt2(currBlockIndex);
			Log.i(TAG, "curSec " + curSecInx + " curSecIndex " + curSec);
			return new Data_Block_Head_T(previousHead, dataType, sotreMedia,
					dataItemSize, dataItemNums, curSec, curSecInx);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	// 低字节在前
	public static int byteToInt2(byte[] b) {

		// Reads b[0] as the lowest byte, so {0x10,0x27,0,0} gives 0x2710 = 10000. Masking each
		// byte makes 0x80–0xFF add 128–255 instead of a negative value, but a b[3] of 0x80 or more
		// still gives a negative int. The array needs at least 4 elements.
		return b[0] & 0xff | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16
				| (b[3] & 0xff) << 24;
	}

	public static int byteToLong(byte[] b) {

		return (b[0] & 0xff) + ((b[1] & 0xff) << 8) + ((b[2] & 0xff) << 16)
				+ ((b[3] & 0xff) << 24) + ((b[3] & 0xff) << 32)
				+ ((b[3] & 0xff) << 40) + ((b[3] & 0xff) << 48)
				+ ((b[3] & 0xff) << 56);

	}



}
