/*
 * Queues whole data units for sending and reports when each one has been fully sent or has failed.
 * New units are dropped while the proxy from BleDeviceProxy.getInstance(1) reports an OTA update.
 * Units whose data type containsDataType already reports are also skipped, except type 112. Each
 * accepted unit is split with toSubUnits and handed to the wrapped block queue. That queue's
 * listener reports back per block, and only the last block's success removes the data from
 * sndUnitMap, clears its blocks and notifies the outer listener. Queue changes are posted to
 * transHandler, and start() must run before block callbacks reach this queue.
 */
package com.cymetro.wankasportwristlet.bluetooth.trans;

import com.cymetro.wankasportwristlet.bluetooth.BleDeviceProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * 这个队列管理data的传输流程，判断是否要重发data，但具体逻辑在BlockQueue里<br>
 * */
public class TransDataQueue extends TransQueue {

	/**
	 * Upper-level listener; it may be null, and every callback site checks it before calling.
	 */
	private TransDataQueueListener transDataQueueListener = null;

	/**
	 * Lower queue that actually sends the blocks; start, clear and chearByDataType are forwarded
	 * to it.
	 */
	private TransBlockQueue transBlockQueue;

	public TransDataQueue(TransBlockQueue transBlockQueue) {
		this.transBlockQueue = transBlockQueue;
	}
	
	@Override
	public void putForSend(final TransUnit unit) {
		// During an OTA update the unit is dropped at once: nothing is posted and the caller is
		// not told.
		if (!BleDeviceProxy.getInstance( 1 ).isUpatingOTA() ) {
			transHandler.post(new Runnable() {
				@Override
				public void run() {
					// Data type 112 skips the duplicate check, so several units of that type can
					// wait in the queue together.
					if( unit.getData_type() == 112 ) {
						TransDataQueue.super.putForSend(unit);
					} else if( !containsDataType(unit.getData_type()) ) {
						TransDataQueue.super.putForSend(unit);
					}
				}
			});
		}
	}
	
	@Override
	public void putForImediateSend(final TransUnit unit) {
		if (!BleDeviceProxy.getInstance( 1 ).isUpatingOTA() ) {
			transHandler.post(new Runnable() {
				@Override
				public void run() {
					if( !containsDataType(unit.getData_type()) ) {
						TransDataQueue.super.putForImediateSend(unit);
					}
				}
			});
		}
	}
	
	@Override
	public void putForSend(final List<TransUnit> unitList) {
		if (!BleDeviceProxy.getInstance( 1 ).isUpatingOTA() ) {
			transHandler.post(new Runnable() {
				@Override
				public void run() {
					// Matching units are collected first and removed afterwards, because removing
					// inside the for-each would throw ConcurrentModificationException. removeAll
					// changes the caller's own list.
					List<TransUnit> remove = new ArrayList<TransUnit>();
					for( TransUnit unit : unitList ) {
						if( containsDataType(unit.getData_type())) {
							remove.add( unit );
						}
					}
					if (remove.size() > 0) {
						unitList.removeAll(remove);
					}
					//需要判断一下是否全部被移除
					if( unitList.size() > 0 ) {
						TransDataQueue.super.putForSend(unitList);
					}
				}
			});
		}
	}
	
	@Override
	protected void sendUnit(TransUnit unit) {
		logd("开始发送下一个data");
		// The whole data unit becomes a list of sub-units for the block queue. The callbacks below
		// find the parent data in sndUnitMap using the block's getKey(), so a block's key must
		// equal its data's key.
		transBlockQueue.putForSend(unit.toSubUnits());
	}

	/**block队列接口处理，简单的委托给mainQueue处理*/
	private  TransBlockQueue.TransBlockQueueListener transBlockQueueListener = new TransBlockQueue.TransBlockQueueListener() {
		@Override
		public void transQueuSendUnitFullFailed(TransQueue sender,
				TransUnit unit) {
			// A block has failed for good: if its parent data is still tracked, the whole data
			// counts as failed; otherwise the block queue just moves on.
			TransData data = (TransData) sndUnitMap.get( unit.getKey() );
			if( data != null ) {
				sendDataFailed(data);
			} else {
				sender.checkAndSendNext();
			}
		}

		@Override
		public void transQueuSendUnitSuccess(TransQueue sender,TransUnit unit) {
			TransData data = (TransData) sndUnitMap.get( unit.getKey() );
			if( data != null ) {
				//判断是否发送的是data的最后一个block
				if( data.isLastSubUnit( unit ) ) {
					// Only the last block ends the data: it is untracked, the send is marked
					// finished, and leftover blocks of the same type and product id are cleared.
					sndUnitMap.remove( unit.getKey() );
					setLastSendFinish(true);
					//清空这条data对应的那些block
					sender.chearByDataType(data.getData_type(), data.getProduct_id());
					if( transDataQueueListener != null ) {
						transDataQueueListener.transQueuSendUnitSuccess( TransDataQueue.this,data );
					}
				} else {
					//不是最后一个block就还需要继续发送下一个block
					sender.checkAndSendNext();
				}
			} else {
				//这种情况应该不会遇到
				sender.checkAndSendNext();
			}
		}

		@Override
		public void transQueuRcvUnitSuccess(TransQueue sender,TransUnit data) {
			// Received blocks are passed up one at a time with a null data argument; putting them
			// back together is left to the listener.
			if( transDataQueueListener != null ) {
				//只回调收到的block，data直接传null
				transDataQueueListener.dataQueueRcvBlockOfDataSuccess( TransDataQueue.this,null,(TransBlock) data );
			}
		}
	};
	
	@Override
	public void start() {
		transHandler.post(new Runnable() {	
			@Override
			public void run() {
				TransDataQueue.super.start();
				// The listener is attached inside the same posted task, before the block queue
				// starts, so block callbacks have somewhere to go.
				transBlockQueue.setTransBlockQueueListener(transBlockQueueListener);
				transBlockQueue.start();
			}
		});
	}
	
	@Override
	public void clear(final int clearWhat) {
		transHandler.post(new Runnable() {	
			@Override
			public void run() {
				TransDataQueue.super.clear(clearWhat);
				// Both levels are cleared with the same clearWhat flag, in one handler task.
				transBlockQueue.clear(clearWhat);
			}
		});
	}
	
	/**按数据类型清空这种数据类型的队列*/
	@Override
	public void chearByDataType( int data_type, int pid ) {
		// Unlike clear, this is not posted; it runs on the caller's thread at both levels.
		super.chearByDataType(data_type,pid);
		transBlockQueue.chearByDataType( data_type, pid );
	}
	
	private void sendDataFailed(TransData failData) {
		// The limit here is 1, so a returned count of 1 or more gives up on the data. It is
		// untracked, its blocks are cleared and the listener gets transQueuSendUnitFullFailed. A
		// lower count re-queues it through putForImediateSend, which again applies the OTA and
		// duplicate checks.
		if( failData.incSendFaileTimes( 1 ) >= 1 ) {
			logd( "data"+failData+" 失败次数："+failData.getSendFaileTimes()+"  次数达到上限");
			setLastSendFinish(true);
			sndUnitMap.remove(failData.getKey());
			transBlockQueue.chearByDataType( failData.getData_type(),failData.getProduct_id() );
			if( transDataQueueListener != null ) {
				transDataQueueListener.transQueuSendUnitFullFailed(TransDataQueue.this, failData);
			}
		} else {
			logd("data"+failData+" 失败次数："+failData.getSendFaileTimes());
			logd("开始重发这个data");
			setLastSendFinish(true);
			putForImediateSend( failData );
		}
	}
	
	public TransDataQueueListener getTransDataQueueListener() {
		return transDataQueueListener;
	}

	public void setTransDataQueueListener(
			TransDataQueueListener transDataQueueListener) {
		this.transDataQueueListener = transDataQueueListener;
	}

	public interface TransDataQueueListener extends TransQueueListener {
		/**
		 * 成功接收一个分块数据，
		 * @param sender
		 * @param data
		 * @param block
		 */
		public void dataQueueRcvBlockOfDataSuccess(TransDataQueue sender, TransData data, TransBlock block);
	}
}
