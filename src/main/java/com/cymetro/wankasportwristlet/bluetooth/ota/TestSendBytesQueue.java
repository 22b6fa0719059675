/*
 * Runs one background thread that writes queued byte pieces to the Bluetooth proxy one at a time.
 * put stores a copy and wakes the thread only when it is idle and the queue had been empty. The
 * thread takes one entry, writes it, then waits until next() signals that the next piece may go.
 * clearQueue stops the loop and drops the singleton, so the following getInstance starts a new
 * thread. A timeout task resets the receive counters and data type.
 */
package com.cymetro.wankasportwristlet.bluetooth.ota;

import android.util.Log;

import com.cymetro.wankasportwristlet.bluetooth.BleDeviceProxy;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;

public class TestSendBytesQueue extends Thread {

	/**
	 * Holds at most 1000 entries; put blocks while it is full.
	 */
	private ArrayBlockingQueue<TestSendBytesEntity> queue = new ArrayBlockingQueue<TestSendBytesEntity>(1000);
	private Object lockObject = new Object();
	/**
	 * True from taking an entry until next(); put checks it so it does not wake a thread that is
	 * waiting for the device.
	 */
	public boolean isExcuting = false;
	private Object isExcutingObject = new Object();
	/**
	 * setDataType zeroes the shared receive buffer whenever it is set back to 120.
	 */
	private byte dataType = 120;// 默认是系统帧
	private boolean SendFinishCMDFlag;// 发送完成标志
	private int OutTime = 10000;// 接收超时
	private Timer receiveDataTimer;// 发送接收指令超时
	private TimerTask receiveDataTimerTask;// 发送接收指令超时任务
	private boolean isEnable = true;

	public void setDevKind(int dev_kind) {
		this.dev_kind = dev_kind;
	}

	private int dev_kind = 1;

	private TestSendBytesQueue() {
		initTimer();
	}

	public void setDataType(byte dataType) {
		if (dataType == 120) {
			BlueTeethChatUtils.getInstance().clearSendOutByte();
		}
		this.dataType = dataType;
	}

	public byte getDataType() {
		return dataType;
	}

	public boolean isSendFinishCMD() {
		return SendFinishCMDFlag;
	}

	public void setSendFinishCMDFlag(boolean SendFinishCMDFlag) {
		this.SendFinishCMDFlag = SendFinishCMDFlag;
	}

	public static TestSendBytesQueue testSendBytesQueue;

	public static synchronized TestSendBytesQueue getInstance() {
		if (testSendBytesQueue == null) {
			testSendBytesQueue = new TestSendBytesQueue();
			testSendBytesQueue.start();
		}
		return testSendBytesQueue;
	}

	public void clearQueue() {
		synchronized (lockObject) {
			Log.e("ming", "TestSendBytesQueue clearQueue");
			// Clearing isEnable and notifying lets run leave its loop instead of waiting forever;
			// nulling the field keeps the stopped thread from being reused.
			isEnable = false;
			queue.clear();
			lockObject.notify();
			isExcuting = false;
			testSendBytesQueue = null;
		}
	}

	public void put(byte[] bytes) {
		Log.d("ming", "TestSendBytesQueue put");
		synchronized (lockObject) {
			TestSendBytesEntity testSendBytesEntity = new TestSendBytesEntity(false, bytes);
			synchronized (queue) {
				try {
					Log.d("rd65", "塞入队列 j = " + queue.size());
					queue.put(testSendBytesEntity);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 防止多次尝试唤醒
				synchronized (isExcutingObject) {
					// Only the first entry into an empty, idle queue wakes the thread; later
					// entries wait for next().
					if (!isExcuting && queue.size() == 1) {
						Log.d("rd65", "put notify size=" + queue.size());
						lockObject.notify();
					}
				}
			}
		}
	}

	public void put(byte[] bytes, boolean isOtaHead) {

		synchronized (lockObject) {
			synchronized (queue) {
				Log.d("ota", "把20个字节的Ota数据放到队列中等待");
				TestSendBytesEntity testSendBytesEntity = new TestSendBytesEntity(isOtaHead, bytes);
				try {
					queue.put(testSendBytesEntity);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 防止多次尝试唤醒
				synchronized (isExcutingObject) {
					if (!isExcuting && queue.size() == 1) {
						lockObject.notify();
					}
				}
			}
		}
	}

	// 在收到蓝牙回应后，确定允许发送下一条命令、满足了特定条件就通知。
	public void next() {
		try {
			System.out.println("next: 1");
			isExcuting = false;
			synchronized (lockObject) {
				Log.d("ming", "next: 3");
				Log.d("cymetro_rd62_Ota", "吵醒数据发送队列线程 准备发送下一条20字节数据");
				lockObject.notify();
			}
			Log.d("ota", "next");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void run() {
		// Each pass takes at most one entry and then waits on lockObject, so one notify from put
		// or next() releases one entry.
		while (isEnable) {
			try {
				synchronized (lockObject) {
					if (queue.size() > 0) {
						synchronized (isExcutingObject) {
							isExcuting = true;
						}
						synchronized (queue) {
							TestSendBytesEntity testSendBytesEntity = queue.take();
							Log.e("ota","isEnable="+isEnable + " queue.size="+queue.size());
							if (isEnable) {
								exc(testSendBytesEntity);

							}
						}
					}
					if (isEnable) {
						lockObject.wait();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public void exc(TestSendBytesEntity testSendBytesEntity) {
			// Head pieces are written with the extra flag whatever the OTA state; other pieces are
			// written only while the proxy reports an OTA update.
			if (testSendBytesEntity.isOtaHead()) {
				if (isEnable) {
					BleDeviceProxy.getInstance(dev_kind).write(testSendBytesEntity.getSendBytes(), true);
				}
				Log.d("ota", "执行发送");
			} else {
				if (!isSendFinishCMD()) {
					setSendFinishCMDFlag(false);
				}
				if (BleDeviceProxy.getInstance(dev_kind).isUpatingOTA()) {
					if (isEnable) {
						BleDeviceProxy.getInstance(dev_kind).write(testSendBytesEntity.getSendBytes());
					}
				}
				Log.d("ota", "执行发送");

			}
	}

	private void initTimer() {
		// The timeout task clears the receive counters and sets the data type to 120, which also
		// zeroes the receive buffer; it is created once with the queue.
		receiveDataTimerTask = new TimerTask() {

			@Override
			public void run() {
				BlueTeethChatUtils.getInstance().clearRecvedData();
				TestSendBytesQueue.getInstance().setDataType((byte) 120);// 设置当前发送与接收为系统帧
			}
		};
		receiveDataTimer = new Timer();
	}

	private void addReceiveDataTime() {
		clearReceiveDataTime();
		receiveDataTimer.schedule(receiveDataTimerTask, OutTime);
	}

	public void clearReceiveDataTime() {
		if (receiveDataTimerTask != null) {
			try {
				receiveDataTimerTask.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
