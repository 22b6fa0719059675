/*
 * Packs a name and a message into a fixed 16-byte frame. Each is encoded in the default charset,
 * then cut down or zero-padded to 6 and 10 bytes.
 */
package com.cymetro.wankasportwristlet.entity;

/**
 * 邮箱类，写多个信息到设备信息
 *
 */
public class Email_notice_struct {

	private byte[] message_name = new byte[6];
	private byte[] messageBytes = new byte[10];
	
	public Email_notice_struct(String name , String message) {
		byte[] nameBytes = name.getBytes();
		System.arraycopy(nameBytes, 0, message_name, 0, Math.min(nameBytes
				.length, message_name.length));
		byte[] msgByts = message.getBytes();
		System.arraycopy(msgByts, 0, messageBytes, 0, Math.min(msgByts.length,
				messageBytes.length));

	}
	
	public byte[] getMessage_name() {
		return message_name;
	}
	
	public void setMessage_name(byte[] message_name) {
		this.message_name = message_name;
	}

	public byte[] getMessageBytes() {
		return messageBytes;
	}

	public void setMessageBytes(byte[] messageBytes) {
		this.messageBytes = messageBytes;
	}

	public byte[] getBytes(){
		byte[] bytes = new byte[message_name.length+messageBytes.length];
		System.arraycopy(message_name, 0, bytes, 0, message_name.length);
		// The message is written at offset 6, so any array passed to setMessage_name must stay
		// exactly 6 bytes long.
		System.arraycopy(messageBytes, 0, bytes, 6, messageBytes.length);
		return bytes;
	}
	
	/**
	 * Equals 6 + 10 with the default arrays.
	 */
	public static int getItemSize(){
		return 16;
	}
}
