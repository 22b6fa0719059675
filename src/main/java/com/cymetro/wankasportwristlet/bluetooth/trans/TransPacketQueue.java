/*
 * Writes packets to one of two BLE device proxies and turns the proxies' callbacks into queue
 * events. start() registers one listener on each proxy and then starts the base queue. sendUnit
 * sends a packet through write_ack or write, choosing the proxy by product id. Write results are
 * posted to transHandler: success marks the send finished and notifies the upper listener, while
 * failure retries at once until MAX_TRANS_FAIL_TIMES and then reports a final failure. Received
 * bytes are parsed into a TransPacket and passed up, except that on the wrist proxy a leading 0x1A
 * byte instead sends a broadcast and clears the packet in flight. Packets are never stored in the
 * send map.
 */
package com.cymetro.wankasportwristlet.bluetooth.trans;

import com.cymetro.wankasportwristlet.bluetooth.BleConst;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.util.Log;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.bluetooth.BleDeviceProxy;
import com.cymetro.wankasportwristlet.bluetooth.BleManager;

import java.util.Arrays;

public class TransPacketQueue extends TransQueue {

	/**
	 * Upper-level listener; while it is null, send results and received packets go nowhere.
	 */
	private TransPacketQueueLintener transPacketQueueLintener = null;

	/**
	 * The argument is not used; proxies are looked up through BleManager in start() and on every
	 * send.
	 */
	public TransPacketQueue(BleDeviceProxy deviceProxy) {
	}

	/**
	 * Callbacks from the wrist proxy returned by Wrist_getDeviceProxy, registered in start().
	 */
	private BleDeviceProxy.BleDeviceListener Wrist_bleDeviceListener = new BleDeviceProxy.BleDeviceListener() {

		@Override
		public void writeDataToDeviceTimeout(BleDeviceProxy deviceProxy) {
			// Posted to transHandler so that curSendUnit is read on the queue's handler thread.
			TransQueue.transHandler.post(new Runnable() {

				@Override
				public void run() {
					logd("向设备写数据超时");
					// The timeout is blamed on whatever unit is current when the task runs; a null
					// current unit is handled inside writePacketFailed.
					TransPacket curSendUnit = (TransPacket) TransPacketQueue.this.curSendUnit;
					writePacketFailed( curSendUnit );
				}
			});
		}

		@Override
		public void writeDataToDeviceFinish(BleDeviceProxy deviceProxy,
				final boolean isToTheEnd) {
			TransQueue.transHandler.post(new Runnable() {

				@Override
				public void run() {
					logd( "向设备写数据"+ ( isToTheEnd ? "成功" : "失败" ) );
					// A write that did not reach the end is handled the same way as a timeout.
					if( isToTheEnd ) {
						TransPacket curSendUnit = (TransPacket) TransPacketQueue.this.curSendUnit;
						writePacketSuccess( curSendUnit );
					} else {
						TransPacket curSendUnit = (TransPacket) TransPacketQueue.this.curSendUnit;
						writePacketFailed( curSendUnit );
					}
				}
			});

		}

		@Override
		public void didRecvDataFromDevice(BleDeviceProxy deviceProxy, final byte[] data) {
			
			logd( " 收到设备侧的数据:"+Arrays.toString(data) );
			// Data starting with 0x1A is not parsed or passed up; it stops BleManager's
			// device-info wait and sends a broadcast instead.
			if (data != null && data.length >= 1 && data[0] == (byte) 0x1A) { // 固件版本提示
				BleManager.getInstance().cancelWaitDevInfoTimeout();

				Intent brocIntent = new Intent("ACTION_DEVICE_VERSION_OLD");
				App.getInstance().sendBroadcast(brocIntent);
				
				//更新版本的时候让目前等待的ack跳过
				transHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// If a packet is in flight, entries with its data type and product id are
						// cleared, and BleManager.clearTransQueue(1) is called as well.
						if( TransPacketQueue.this.curSendUnit != null ) {
							chearByDataType(TransPacketQueue.this.curSendUnit.data_type,
									TransPacketQueue.this.curSendUnit.product_id);
							BleManager.getInstance().clearTransQueue(1);
						}
					}
				});
			} else {
				
				transHandler.post(new Runnable() {

					@Override
					public void run() {
						// Data shorter than 20 bytes leaves the new packet at its defaults (zero
						// header, empty payload), and it is still passed to the listener.
						TransPacket packet = new TransPacket();
						packet.unpackFromBytes(data);
						if( transPacketQueueLintener != null ) {
							transPacketQueueLintener.transQueuRcvUnitSuccess(TransPacketQueue.this, packet);
						}
					}
				});
			}
		}

		@Override
		public void deviceConnectOk(BleDeviceProxy deviceProxy) {

		}

		@Override
		public void deviceDisconnected(BleDeviceProxy deviceProxy) {
		}

		@Override
		public void deviceConnecting(BleDeviceProxy deviceProxy) {
		}

		@Override
		public void bleDeviceFound(BleDeviceProxy deviceProxy,
				BluetoothDevice bleDevice) {
		}
	};

	/**
	 * Callbacks from the Cheng_getDeviceProxy proxy. Writes are handled as for the wrist proxy,
	 * but every received packet is passed up with no 0x1A check.
	 */
	private BleDeviceProxy.BleDeviceListener cheng_bleDeviceListener = new BleDeviceProxy.BleDeviceListener() {

		@Override
		public void writeDataToDeviceTimeout(BleDeviceProxy deviceProxy) {
			TransQueue.transHandler.post(new Runnable() {

				@Override
				public void run() {
					logd("向设备写数据超时");
					TransPacket curSendUnit = (TransPacket) TransPacketQueue.this.curSendUnit;
					writePacketFailed( curSendUnit );
				}
			});
		}

		@Override
		public void writeDataToDeviceFinish(BleDeviceProxy deviceProxy,
				final boolean isToTheEnd) {
			TransQueue.transHandler.post(new Runnable() {

				@Override
				public void run() {
					logd("向设备写数据" + (isToTheEnd ? "成功" : "失败"));
					if (isToTheEnd) {
						TransPacket curSendUnit = (TransPacket) TransPacketQueue.this.curSendUnit;
						writePacketSuccess(curSendUnit);
					} else {
						TransPacket curSendUnit = (TransPacket) TransPacketQueue.this.curSendUnit;
						writePacketFailed(curSendUnit);
					}
				}
			});

		}

		@Override
		public void didRecvDataFromDevice(BleDeviceProxy deviceProxy,
				final byte[] data) {
			TransQueue.transHandler.post(new Runnable() {

				@Override
				public void run() {
					logd("<<<<从设备侧收到一个packet数据:" + Arrays.toString(data));
					// The same bytes are also logged to Logcat under the "trans" tag.
					Log.d("trans", "<<<<称收到一个packet数据:" + Arrays.toString(data));
					TransPacket packet = new TransPacket();
					packet.unpackFromBytes(data);
					
					if (transPacketQueueLintener != null) {
						transPacketQueueLintener.transQueuRcvUnitSuccess(TransPacketQueue.this, packet);
					}
				}
			});
		}

		@Override
		public void deviceConnectOk(BleDeviceProxy deviceProxy) {

		}

		@Override
		public void deviceDisconnected(BleDeviceProxy deviceProxy) {
		}

		@Override
		public void deviceConnecting(BleDeviceProxy deviceProxy) {
		}

		@Override
		public void bleDeviceFound(BleDeviceProxy deviceProxy,
				BluetoothDevice bleDevice) {
		}
	};

	/**
	 * Marking the send finished lets the base queue move on; the packet is not kept for retry.
	 */
	private void writePacketSuccess(TransPacket packet) {
		//packet发送成功，不需要重发这个packet,所以push需要发送下一个packet
		setLastSendFinish(true);
		
		//packet发送成功，也不需要添加到接收队列中，直接回调给上层
		if( transPacketQueueLintener != null ) {
			transPacketQueueLintener.transQueuSendUnitSuccess( TransPacketQueue.this,packet );
		}
	}

	private void writePacketFailed(TransPacket packet) {
		// A null packet means a callback arrived with nothing in flight, so the send is only
		// marked finished.
		if( packet == null ) {
			//当前没有正在发送的packet
			setLastSendFinish(true);
		} else if( packet.incSendFaileTimes(1) >= TransPacket.MAX_TRANS_FAIL_TIMES ) {
			// With the limit at 2, a returned count of 1 leads to an immediate resend, and 2 or
			// more drops the packet and reports transQueuSendUnitFullFailed.
			logd( "packet"+packet+" 失败次数："+packet.getSendFaileTimes()+"  次数达到上限");
			setLastSendFinish(true);
			
			//次数达到上限了，直接放弃这个packet，然后回调给上层
			if( transPacketQueueLintener != null ) {
				transPacketQueueLintener.transQueuSendUnitFullFailed( TransPacketQueue.this, packet );
			}
		} else {
			// Below the limit, the same packet object goes through putForImediateReSend, so its
			// failure count carries over to the next try.
			logd("packet"+packet+" 失败次数："+packet.getSendFaileTimes());
			logd("开始重发这个packet");
			
			//packet发送失败，需要重发这个packet。所以不影响上一条packet的状态，故为true
			setLastSendFinish(true);
			
			//packet发送失败，则需要立即重发这个packet
			putForImediateReSend(packet);
		}
	}

	public TransPacketQueueLintener getTransPacketQueueLintener() {
		return transPacketQueueLintener;
	}

	public void setTransPacketQueueLintener(
			TransPacketQueueLintener transPacketQueueLintener) {
		this.transPacketQueueLintener = transPacketQueueLintener;
	}

	@Override
	public void start() {
		// Both listeners are registered before super.start(), so write results from either proxy
		// are caught.
		BleManager.getInstance().Wrist_getDeviceProxy().registerDeviceListener(Wrist_bleDeviceListener);
		BleManager.getInstance().Cheng_getDeviceProxy().registerDeviceListener(cheng_bleDeviceListener);
		super.start();
	}

	/**
	 * Returning false keeps packets out of sndUnitMap; the write callbacks work on curSendUnit
	 * instead.
	 */
	@Override
	protected boolean needSaveToSendMap(TransUnit unit) {
		//packet不需要保存到发送队列
		return false;
	}
	
	@Override
	public void chearByDataType( int data_type, int pid ) {
		super.chearByDataType(data_type, pid);
	}
	
	@Override
	protected void sendUnit(TransUnit unit) {
		// A null unit, or any unit while the wrist proxy reports an OTA update, is neither written
		// nor reported from here.
		if (unit != null && !BleManager.getInstance().Wrist_getDeviceProxy().isUpatingOTA() ) {
			logd("开始往设备写packet");
			byte[] packetBytes = unit.packToBytes();
			boolean isAckType = false;
			// Packets whose command type is CMD_ACK_TYPE go through write_ack; all others go
			// through write.
			isAckType = unit.getCmd_type() == BleConst.CMD_ACK_TYPE;
			if( isAckType ){
				logd("向设备侧写入一个ACK packet:" + Arrays.toString( packetBytes ));
				// Product id 1 goes to the wrist proxy and 3 to the Cheng proxy; any other id is
				// not written.
				if( unit.getProduct_id() == 1 ) {
					BleManager.getInstance().Wrist_getDeviceProxy().write_ack( packetBytes );
				} else if( unit.getProduct_id() == 3) {
					BleManager.getInstance().Cheng_getDeviceProxy().write_ack( packetBytes );
				}
			} else {
				logd("向设备侧写入一个普通packet:" + Arrays.toString( packetBytes ));
				if( unit.getProduct_id() == 1 ) {
					BleManager.getInstance().Wrist_getDeviceProxy().write( packetBytes );
				} else if( unit.getProduct_id() == 3) {
					BleManager.getInstance().Cheng_getDeviceProxy().write( packetBytes );
				}
			}
		}
	}
	
	/**
	 * Adds nothing to TransQueueListener; it gives the packet-level listener its own type.
	 */
	public interface TransPacketQueueLintener extends TransQueueListener {
		
	}
	
}
