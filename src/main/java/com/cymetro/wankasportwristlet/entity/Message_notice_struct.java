/*
 * Packs a message name and a message body into fixed fields of 6 and 10 bytes, giving the 16-byte
 * record that getItemSize reports. Encoding uses the platform default charset; longer input is
 * truncated and shorter input is zero-padded, so "AB" as the name gives A, B and four zero bytes.
 */
package com.cymetro.wankasportwristlet.entity;

public class Message_notice_struct {
	private byte[] mMessageName;// 6
	private byte[] mMessageBytes;// 10

	public Message_notice_struct(String messageName, String messageBytes) {
		mMessageName = new byte[6];
		mMessageBytes = new byte[10];

		byte[] b = messageName.getBytes();
		System.arraycopy(b, 0, mMessageName, 0,
				Math.min(b.length, mMessageName.length));
		b = messageBytes.getBytes();
		System.arraycopy(b, 0, mMessageBytes, 0,
				Math.min(b.length, mMessageBytes.length));
	}

	public byte[] getMessage_name() {
		return mMessageName;
	}

	public void setMessage_name(byte[] messageName) {
		this.mMessageName = messageName;
	}

	public byte[] getMessageBytes() {
		return mMessageBytes;
	}

	public void setMessageBytes(byte[] messageBytes) {
		this.mMessageBytes = messageBytes;
	}

	public byte[] getBytes() {
		byte[] buff = new byte[mMessageName.length + mMessageBytes.length];
		System.arraycopy(mMessageName, 0, buff, 0, mMessageName.length);
		// The body always starts at offset 6, right after the name field.
		System.arraycopy(mMessageBytes, 0, buff, 6, mMessageBytes.length);
		return buff;
	}

	public static int getItemSize() {
		return 16;
	}
}
