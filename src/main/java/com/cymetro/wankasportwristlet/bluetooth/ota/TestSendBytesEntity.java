/*
 * Carries one queued 20-byte write and whether it is a head piece; the constructor copies the
 * array, so callers may reuse their buffer, and a null array throws.
 */
package com.cymetro.wankasportwristlet.bluetooth.ota;

public class TestSendBytesEntity {

	private boolean isOtaHead;
	private byte[] sendBytes;

	public TestSendBytesEntity(boolean isOtaHead, byte[] sendBytes) {
		this.isOtaHead = isOtaHead;
		this.sendBytes = sendBytes.clone();
	}

	public boolean isOtaHead() {
		return isOtaHead;
	}

	public void setOtaHead(boolean isOtaHead) {
		this.isOtaHead = isOtaHead;
	}

	public byte[] getSendBytes() {
		return sendBytes;
	}

	public void setSendBytes(byte[] sendBytes) {
		this.sendBytes = sendBytes;
	}

}
