/*
 * Holds one queued Bluetooth job: a command array, one or two payload arrays, send and failure
 * counters, a direction flag and a priority used for ordering. The constructors copy whatever
 * arrays they get. The setters and getters store and return the arrays themselves. For an OTA
 * upgrade the entity has a null command and two payloads, which is the shape excute acts on.
 */
package com.cymetro.wankasportwristlet.bluetooth.ota;

public class BleEntity implements Comparable<BleEntity> {
	boolean isDevSendToApp = false;
	byte[] cmdBytes;
	byte[] sendBytes;
	byte[] sendBytes2;
	int sendCount = 0;
	// 失败次数
	int sendFailTimes = 0;
	/**
	 * compareTo orders by this value; the OTA path stores System.currentTimeMillis() here, so a
	 * smaller value means an earlier job.
	 */
	private long priority;

	public BleEntity(byte[] cmdBytes, byte[] sendBytes) {
		if (cmdBytes != null) {
			this.cmdBytes = cmdBytes.clone();
		}
		if (sendBytes != null) {
			this.sendBytes = sendBytes.clone();
		}
	}

	public BleEntity(byte[] cmdBytes, byte[] sendBytes, int sendCount) {
		if (cmdBytes != null) {
			this.cmdBytes = cmdBytes.clone();
		}
		if (sendBytes != null) {
			this.sendBytes = sendBytes.clone();
		}
		this.sendCount = sendCount;
	}

	public BleEntity(byte[] cmdBytes, byte[] sendBytes, byte[] sendBytes2) {
		if (cmdBytes != null) {
			this.cmdBytes = cmdBytes.clone();
		}
		if (sendBytes != null) {
			this.sendBytes = sendBytes.clone();
		}
		if (sendBytes2 != null) {
			this.sendBytes2 = sendBytes2.clone();
		}

	}

	public long getPriority() {
		return priority;
	}

	public void setPriority(long priority) {
		this.priority = priority;
	}

	public void addFailTime() {
		sendFailTimes++;
	}

	public int getSendFailTimes() {
		return sendFailTimes;
	}

	public boolean isDevSendToApp() {
		return isDevSendToApp;
	}

	public void setDevSendToApp(boolean isDevSendToApp) {
		this.isDevSendToApp = isDevSendToApp;
	}

	public byte[] getSendBytes2() {
		return sendBytes2;
	}

	public void setSendBytes2(byte[] sendBytes2) {
		this.sendBytes2 = sendBytes2;
	}

	public int getSendCount() {
		return sendCount;
	}

	public void setSendCount(int sendCount) {
		this.sendCount = sendCount;
	}

	public byte[] getCmdBytes() {
		return cmdBytes;
	}

	public void setCmdBytes(byte[] cmdBytes) {
		this.cmdBytes = cmdBytes;
	}

	public byte[] getSendBytes() {
		return sendBytes;
	}

	public void setSendBytes(byte[] sendBytes) {
		this.sendBytes = sendBytes;
	}

	@Override
	public int compareTo(BleEntity another) {
		// Orders by priority ascending, e.g. 1000 before 2000. It compares rather than
		// subtracting, so large long differences cannot turn into a wrong sign.
		return getPriority() > another.getPriority() ? 1 : getPriority() < another.getPriority() ? -1 : 0;
	}

	@Override
	public String toString() {
		// -100 is shown when cmdBytes is null or shorter than three bytes, because the exception
		// from the read is caught and only logged.
		byte cmdByte = -100;
		try {
			cmdByte = this.getCmdBytes()[2];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "命令是：" + cmdByte;
	}
}
