/*
 * Abstract send queue for transfer units. Callers enqueue TransUnits, and the queue passes the
 * highest-priority unit to the subclass's sendUnit, then records it in sndUnitMap. rcvUnitMap
 * holds units being received, under the same data-type/product key. The lastSendFinish flag gates
 * each round, so an enqueue only starts sending when the previous round has finished. Every
 * instance shares one background HandlerThread and its Handler.
 */
package com.cymetro.wankasportwristlet.bluetooth.trans;

import com.cymetro.wankasportwristlet.bluetooth.BleConst;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

public abstract class TransQueue {
	public final static int MIN_PRIORITY_NUM = Integer.MIN_VALUE;
	public final static int MAX_PRIORITY_NUM = Integer.MAX_VALUE;

	public static HandlerThread transThread = new HandlerThread("transThread");
	public static Handler transHandler = null;

	static {
		// Runs once at class load, so transHandler has a live looper before any queue instance
		// exists.
		transThread.start();
		transHandler = new Handler(transThread.getLooper());
	}

	public interface TransQueueListener {
		public void transQueuSendUnitSuccess(TransQueue queue, TransUnit unit);

		public void transQueuRcvUnitSuccess(TransQueue queue, TransUnit unit);

		public void transQueuSendUnitFullFailed(TransQueue queue, TransUnit unit);
	}

	private final String TAG = getClass().getSimpleName();

	// 等待发送的DataUnit队列
	protected PriorityQueue<TransUnit> sendQueue = new PriorityQueue<TransUnit>();
	// 当前发送的DataUnit
	protected volatile TransUnit curSendUnit = null;
	// 正在接收的unit，按 data_type_product_id 索引
	protected Map<String, TransUnit> rcvUnitMap = new HashMap<String, TransUnit>();

	/**
	 * Units already handed to sendUnit, keyed by getKey; a later unit with the same key replaces
	 * the earlier entry.
	 */
	protected Map<String, TransUnit> sndUnitMap = new HashMap<String, TransUnit>();

	// 上轮队列传输结束标志位
	protected volatile boolean lastSendFinish = true;

	/**
	 * Counts down from here, so the first normal unit gets MAX_VALUE - 6 and the next MAX_VALUE -
	 * 7, and earlier units are polled first; all such values stay below the Integer.MAX_VALUE used
	 * for immediate sends.
	 */
	private volatile int globalPriorityCounter = Integer.MAX_VALUE - 5;

	public void start() {

	}

	public void pasueSend() {

	}

	/**
	 * 根据需要debug
	 */
	protected void logd(String msg) {
	}

	protected void loge(String msg) {
	}

	/**
	 * Does not check lastSendFinish itself; checkAndSendNext does that. When the queue is empty,
	 * it closes the round and restarts priority numbering.
	 */
	public void sendNext() {
		if (sendQueue.size() > 0) {
			TransUnit unit = sendQueue.poll();
			if (unit != null) {
				if (this instanceof TransPacketQueue)
					logd("取得一个packet，准备发送");
				else if (this instanceof TransBlockQueue)
					logd("取得一个block，准备发送");
				else if (this instanceof TransDataQueue)
					logd("取得一个data，准备发送");

				// The round is marked unfinished before sendUnit runs, so an enqueue arriving
				// meanwhile only queues its unit instead of starting a second send.
				curSendUnit = unit;
				setLastSendFinish(false);
				sendUnit(curSendUnit);
				saveToSendMap(curSendUnit);
			}
		} else {
			setLastSendFinish(true);
			logd("发送队列目前为空");
			resetGlobalPriority();
		}
	}

	/**
	 * Called by every put method; while a round is unfinished the new unit just waits until
	 * sendNext is called again.
	 */
	public void checkAndSendNext() {
		logd("checkAndSendNext, +lastSendFinish = " + isLastSendFinish());
		if (isLastSendFinish())
			sendNext();
	}

	// 按product_id清除等待发送的队列及收发缓存，再将末次发送标识设置为true；10008 清除全部
	public synchronized void clear(int clearWhat) {
		// Only product ids 1 and 3 and CLEAR_ALL_DATA_FOR_QUEUE are handled; any other value
		// changes nothing. Removed units have their ack timers cancelled so they cannot fire
		// later.
		switch (clearWhat) {
		case 1: {
			Iterator<TransUnit> sendIterator = sendQueue.iterator();
			while (sendIterator.hasNext()) {
				TransUnit sendUnit = sendIterator.next();
				if (sendUnit.getProduct_id() == 1) {
					sendIterator.remove();
				}
			}

			Iterator<TransUnit> rcvIterator = rcvUnitMap.values().iterator();
			while (rcvIterator.hasNext()) {
				TransUnit unit = rcvIterator.next();
				if (unit.getProduct_id() == 1) {
					unit.clearWaitAckTimeout();
					rcvIterator.remove();
				}
			}

			Iterator<TransUnit> sndIterator = sndUnitMap.values().iterator();
			while (sndIterator.hasNext()) {
				TransUnit unit = sndIterator.next();
				if (unit.getProduct_id() == 1) {
					unit.clearWaitAckTimeout();
					sndIterator.remove();
				}
			}

			// Restarting the counter here gives new normal units values above those of units still
			// queued, so new sends rank ahead of them.
			if (sndUnitMap.size() == 0) {
				setLastSendFinish(true);
				resetGlobalPriority();
			}

			// Closes the round when nothing waits, even if a unit of another product id remains in
			// sndUnitMap.
			if (sendQueue.size() == 0) {
				setLastSendFinish(true);
			}
			break;
		}
		case 3: {
			Iterator<TransUnit> sendIterator = sendQueue.iterator();
			while (sendIterator.hasNext()) {
				TransUnit sendUnit = sendIterator.next();
				if (sendUnit.getProduct_id() == 3) {
					sendIterator.remove();
				}
			}

			Iterator<TransUnit> rcvIterator = rcvUnitMap.values().iterator();
			while (rcvIterator.hasNext()) {
				TransUnit unit = rcvIterator.next();
				if (unit.getProduct_id() == 3) {
					unit.clearWaitAckTimeout();
					rcvIterator.remove();
				}
			}

			Iterator<TransUnit> sndIterator = sndUnitMap.values().iterator();
			while (sndIterator.hasNext()) {
				TransUnit unit = sndIterator.next();
				if (unit.getProduct_id() == 3) {
					unit.clearWaitAckTimeout();
					sndIterator.remove();
				}
			}

			if (sndUnitMap.size() == 0) {
				setLastSendFinish(true);
				resetGlobalPriority();
			}

			if (sendQueue.size() == 0) {
				setLastSendFinish(true);
			}
			break;
		}
		case BleConst.CLEAR_ALL_DATA_FOR_QUEUE:
			sendQueue.clear();
			for (TransUnit unit : rcvUnitMap.values()) {
				unit.clearWaitAckTimeout();
			}
			rcvUnitMap.clear();
			for (TransUnit unit : sndUnitMap.values()) {
				unit.clearWaitAckTimeout();
			}
			sndUnitMap.clear();
			setLastSendFinish(true);
			resetGlobalPriority();

			break;
		}

	}

	protected abstract void sendUnit(TransUnit unit);

	// 向map中保存正在发送的，或者为了在发送失败后重发
	protected void saveToSendMap(TransUnit unit) {
		if (needSaveToSendMap(unit))
			sndUnitMap.put(unit.getKey(), unit);
	}

	protected boolean needSaveToSendMap(TransUnit unit) {
		return true;
	}

	// 将等待发送的数据unit发到队列中
	public void putForSend(TransUnit unit) {
		// The failure count and any pending ack timer from an earlier attempt are reset before the
		// unit takes the next counter value.
		unit.setPriority(nextGlobalPriority());
		unit.sendFaileTimes = 0;
		unit.clearWaitAckTimeout();
		sendQueue.add(unit);

		checkAndSendNext();

	}

	// 以最高优先级将unit放入队列发送，并重置失败次数
	public void putForImediateSend(TransUnit unit) {
		unit.clearWaitAckTimeout();
		unit.sendFaileTimes = 0;
		// Polled before all normally queued units; among several units at MAX_VALUE the
		// PriorityQueue gives no defined order.
		unit.setPriority(Integer.MAX_VALUE);
		sendQueue.add(unit);

		checkAndSendNext();

	}

	// 将等待发送的数据unit部分放入队列的头部发送
	public void putForImediateReSend(TransUnit unit) {
		// Unlike putForImediateSend, sendFaileTimes is kept, so failures across resends
		// accumulate.
		unit.clearWaitAckTimeout();
		unit.setPriority(Integer.MAX_VALUE);
		sendQueue.add(unit);

		checkAndSendNext();

	}

	public void putForSend(List<TransUnit> unitList) {
		for (TransUnit unit : unitList) {
			unit.sendFaileTimes = 0;
			unit.clearWaitAckTimeout();
			// Assigned in list order: for [a, b] with the counter at MAX_VALUE - 5, a gets
			// MAX_VALUE - 6 and b MAX_VALUE - 7, so a goes first.
			unit.setPriority(nextGlobalPriority());// 设置优先级
		}
		logd("putForSend--list --1");
		sendQueue.addAll(unitList);
		logd("putForSend--list --2");

		checkAndSendNext();
	}

	// 查看是否含有dataType的包
	public boolean containsDataType(int data_type) {
		boolean contains = false;

		// Searches only waiting units, not the current unit or the maps.
		for (TransUnit unit : sendQueue) {
			if (unit.getData_type() == data_type) {
				contains = true;
				break;
			}
		}
		return contains;
	}

	public void chearByDataType(int data_type, int pid) {
		// Same format as TransUnit.getKey: data_type 5 and pid 1 give "5_1".
		String key = data_type + "_" + pid;

		TransUnit unit = sndUnitMap.get(key);
		if (unit != null)
			unit.clearWaitAckTimeout();

		sndUnitMap.remove(key);
		rcvUnitMap.remove(key);

		// Matches are collected first and removed afterwards, so the queue is not changed while
		// its iterator runs.
		List<TransUnit> removeUnits = new ArrayList<TransUnit>();
		Iterator<TransUnit> iterator = sendQueue.iterator();
		while (iterator.hasNext()) {
			TransUnit waiting = iterator.next();
			if (key.equals(waiting.getKey())) {
				removeUnits.add(waiting);
			}
		}

		if (removeUnits.size() > 0) {
			sendQueue.removeAll(removeUnits);
		}
	}

	public TransUnit getMaxSendPriorityUnit() {
		// Does not remove the unit; returns null for an empty queue.
		TransUnit unit = sendQueue.peek();
		return unit;
	}

	public synchronized TransUnit getCurSendUnit() {
		return curSendUnit;
	}

	public synchronized void setCurSendUnit(TransUnit curSendUnit) {
		this.curSendUnit = curSendUnit;
	}

	protected synchronized int nextGlobalPriority() {
		// On reaching Integer.MIN_VALUE it wraps to MAX_VALUE - 5, so new units then rank ahead of
		// any still queued with low values.
		globalPriorityCounter--;
		// 重用优先级
		if (globalPriorityCounter == Integer.MIN_VALUE)
			globalPriorityCounter = Integer.MAX_VALUE - 5;

		return globalPriorityCounter;
	}

	protected synchronized void resetGlobalPriority() {
		globalPriorityCounter = Integer.MAX_VALUE - 5;
	}

	protected synchronized boolean isLastSendFinish() {
		return lastSendFinish;
	}

	protected synchronized void setLastSendFinish(boolean lastSendFinish) {
		this.lastSendFinish = lastSendFinish;
	}

}
