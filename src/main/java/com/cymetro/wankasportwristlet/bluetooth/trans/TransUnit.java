/*
 * Base unit that the queues order and track. compareTo ranks higher priority first, so a
 * PriorityQueue polls the highest value. getKey joins data_type and product_id into the queues'
 * map key. Subclasses supply packing, unpacking, verification and splitting into or rebuilding
 * from sub-units. Each unit runs at most one ack timeout: beginWaitAck posts a runnable on a
 * Handler, and clearWaitAckTimeout cancels it.
 */
package com.cymetro.wankasportwristlet.bluetooth.trans;

import android.os.Handler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TransUnit implements Comparable<TransUnit> {
	public static final int STATE_SENDING = 1;
	public static final int STATE_RCVING = 2;
	public static final int STATE_WAITING_ACK = 3;

	private final String TAG = getClass().getSimpleName();

	public interface WaitAckTimeoutListener {
		public void transUnitWaitAckTimeout(TransUnit unit);
	}

	/**
	 * Used only by compareTo; TransQueue overwrites it on every enqueue.
	 */
	protected int priority = 0;
	protected byte[] payload = new byte[0];

	protected short cmd_type;
	protected short data_type;
	protected int totalBrotherUnitNum;
	// 在兄弟中的序号，从0 到 (totalBrotherUnitNum-1)
	protected int order;

	protected short product_id = 1;

	protected int sendFaileTimes;
	protected int sendTimeoutTimes;

	protected int state = STATE_SENDING;

	protected String user_id;

	protected Map<String, Object> exTra = new HashMap<String, Object>();

	public abstract void unpackFromBytes(byte[] dataPayload);

	public abstract byte[] packToBytes();

	public abstract boolean verify();

	public abstract boolean isLastSubUnit(TransUnit unit);

	public abstract boolean appendRecvedSubUnit(TransUnit subUnit);

	public abstract List<TransUnit> toSubUnits();

	public TransUnit() {
	}

	public TransUnit(short cmd_type, short data_type, byte[] payload) {
		this(cmd_type, data_type, payload, (short) 1);
	}

	public TransUnit(short cmd_type, short data_type) {
		// Passes a null payload, replacing the empty-array default, so payload may be null;
		// toString allows for that.
		this(cmd_type, data_type, null);
	}

	public TransUnit(short cmd_type, short data_type, byte[] payload,
			short product_id) {
		this.cmd_type = cmd_type;
		this.data_type = data_type;
		this.payload = payload;
		this.product_id = product_id;
	}

	@Override
	public int compareTo(TransUnit another) {
		// Reversed order: priority 10 against 5 returns -1, so 10 is polled first.
		if (priority > another.priority)
			return -1;
		else if (priority < another.priority)
			return 1;

		return 0;
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("cmd_type:").append(cmd_type);
		builder.append("   data_type").append(data_type);
		builder.append(" payload_len:").append(payload != null ? payload.length : 0);
		return builder.toString();
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public byte[] getPayload() {
		return payload;
	}

	public void setPayload(byte[] payload) {
		this.payload = payload;
	}

	public int getSendFaileTimes() {
		return sendFaileTimes;
	}

	public synchronized void setSendFaileTimes(int sendFaileTimes) {
		this.sendFaileTimes = sendFaileTimes;
	}

	public synchronized int incSendFaileTimes(int inc) {
		sendFaileTimes += inc;
		// This method clamps at zero: 1 plus -3 gives 0, not -2.
		if (sendFaileTimes < 0)
			sendFaileTimes = 0;
		
		return sendFaileTimes;
	}
	
	public synchronized int getSendTimeoutTimes() {
		return sendTimeoutTimes;
	}

	public void setSendTimeoutTimes(int sendTimeoutTimes) {
		this.sendTimeoutTimes = sendTimeoutTimes;
	}

	public short getCmd_type() {
		return cmd_type;
	}

	public void setCmd_type(short cmd_type) {
		this.cmd_type = cmd_type;
	}

	public short getData_type() {
		return data_type;
	}

	public void setData_type(short data_type) {
		this.data_type = data_type;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getTotalBrotherUnitNum() {
		return totalBrotherUnitNum;
	}

	public void setTotalBrotherUnitNum(int totalBrotherUnitNum) {
		this.totalBrotherUnitNum = totalBrotherUnitNum;
	}

	public short getProduct_id() {
		return product_id;
	}

	public void setProduct_id(short product_id) {
		this.product_id = product_id;
	}

	/**
	 * The cast keeps only the low 16 bits, so 65537 becomes 1.
	 */
	public void setProduct_id(int product_id) {
		this.product_id = (short)product_id;
	}

	public Map<String, Object> getExTra() {
		return exTra;
	}

	public void setExTra(Map<String, Object> exTra) {
		this.exTra = exTra;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * data_type 5 and product_id 1 give "5_1"; units sharing both share a map entry.
	 */
	public String getKey() {
		return data_type + "_" + product_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	private Runnable waitAckTimeoutRunnable = new Runnable() {

		@Override
		public void run() {
			// Reads the listener at run time, so once clearWaitAckTimeout has nulled it a late run
			// does nothing.
			if (waitAckTimeoutListener != null)
				waitAckTimeoutListener.transUnitWaitAckTimeout(TransUnit.this);
		}
	};

	private WaitAckTimeoutListener waitAckTimeoutListener;
	private Handler waitAckTimeoutHandler = null;

	public void beginWaitAck(int timeoutMS,
			WaitAckTimeoutListener waitAckTimeoutListener, Handler handler) {
		try {
			// Cancels any earlier timer, even one on another Handler, so at most one timeout is
			// pending per unit.
			clearWaitAckTimeout();

			this.waitAckTimeoutListener = waitAckTimeoutListener;
			this.waitAckTimeoutHandler = handler;
			// With a null handler no timer is posted, though the listener is still stored.
			if (waitAckTimeoutHandler != null) {
				waitAckTimeoutHandler.removeCallbacks(waitAckTimeoutRunnable);
				waitAckTimeoutHandler.postDelayed(waitAckTimeoutRunnable,
						timeoutMS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void clearWaitAckTimeout() {
		try {
			// Both fields are nulled, so a repeated call, or one with no wait started, does
			// nothing.
			if (waitAckTimeoutHandler != null) {
				waitAckTimeoutHandler.removeCallbacks(waitAckTimeoutRunnable);
				waitAckTimeoutHandler = null;
			}

			this.waitAckTimeoutListener = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void logd(String msg) {
	}

	private void loge(String msg) {
	}

}
