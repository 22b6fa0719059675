/*
 * Sends and receives whole blocks on top of a TransPacketQueue, which start() must attach to
 * before any packet events arrive. A block taken from the send queue is split by toSubUnits into
 * packets that go to the packet queue. Packet events come back through the inner listener: once
 * the last packet has been sent, the block waits up to MAX_WAIT_ACK_TIMEOUT_MS for the device's
 * ack, and a failure or timeout goes to sendBlockFailed. Incoming send and request packets are
 * collected into blocks in rcvUnitMap, keyed by packet key. Each complete block is verified,
 * reported to the listener and answered with an ack packet. clear and chearByDataType are mirrored
 * onto the packet queue.
 */
package com.cymetro.wankasportwristlet.bluetooth.trans;

import com.cymetro.wankasportwristlet.bluetooth.BleConst;

public class TransBlockQueue extends TransQueue
{
	private TransBlockQueueListener transBlockQueueListener = null;
	private TransPacketQueue transPacketQueue;
	/**
	 * Turns packet-level events from the packet queue into block-level handling; the queue
	 * argument here is the packet queue, not this block queue.
	 */
	private TransPacketQueue.TransPacketQueueLintener transPacketQueueLintener = new TransPacketQueue.TransPacketQueueLintener()
	{

		
		@Override
		public void transQueuRcvUnitSuccess(TransQueue queue, TransUnit unit)
		{			
			dealWithRecvedPacket((TransPacket)unit);			
		}

		@Override
		public void transQueuSendUnitFullFailed(TransQueue queue, TransUnit unit)
		{
			//这个包的重发次数达到上限
			TransPacket packet = (TransPacket)unit;
			// Ack packets belong to no sent block, so a failed one only moves the packet queue on;
			// a failed data packet fails its whole block, which is looked up by packet key in
			// sndUnitMap.
			if(packet.getCmd_type() == BleConst.CMD_ACK_TYPE ){
				logd("向设备发送的ack包发送失败");
				queue.checkAndSendNext();
			}else {
				TransBlock block = (TransBlock)sndUnitMap.get(packet.getKey());
				if (block != null) {	
					sendBlockFailed(block);		
				}
				else {
					queue.checkAndSendNext();
				}
			}
		
			
		}

		@Override
		public void transQueuSendUnitSuccess(TransQueue queue, TransUnit unit)
		{
			if (unit != null) {
				TransPacket packet = (TransPacket)unit;
				if(packet.getCmd_type() == BleConst.CMD_ACK_TYPE ){
					logd("向设备发送的ack包发送成功");
					queue.checkAndSendNext();	
				}else {
					TransBlock block = (TransBlock)sndUnitMap.get(packet.getKey());
					if (block != null) {
						//判断是不是整个block的结尾
						if (block.isLastSubUnit(unit)) {
							
							// Drops whatever packets of this data type and product are left in the
							// packet queue before the block starts waiting for the device's ack.
							queue.chearByDataType(block.getData_type(), block.getProduct_id());
							// An ack queued for the device meanwhile goes out now.
							queue.checkAndSendNext();
							logd("block:"+ block + " 发送完成,开始等待ack");
							
							//启动 等待ack 定时器
							block.setState(3);
							// The timer runs on transHandler; on timeout it clears itself first
							// and then fails the block, the same path as a failed packet.
							block.beginWaitAck(TransBlock.MAX_WAIT_ACK_TIMEOUT_MS, new TransUnit.WaitAckTimeoutListener()
							{									
								@Override
								public void transUnitWaitAckTimeout(TransUnit unit)
								{
									TransBlock timeoutBlock = (TransBlock)unit;
									logd("timeoutBlock " + timeoutBlock + " 等待ack超时了");
									
									timeoutBlock.clearWaitAckTimeout();
									sendBlockFailed(timeoutBlock);
								}
							}, transHandler);
						
							//这个block已经发送完毕，可以拿队列里的下一个block继续发，如果是和这个同一种类型的block需要等待ack回复
							TransBlock nextBlock = (TransBlock)sendQueue.peek();
							if (nextBlock != null) { //有下一个block在排着队等待被发送
								logd("有下一个block等待被发送");
								if (nextBlock.getData_type() == block.getData_type()) {//等待回复的block是同类型数据的包，不允许发送
									logd("下一个block和当前等待ack的block相同数据类型，不可以发送");
								}else {
									logd("下一个block和当前等待ack的block不同数据类型，可以发送");
									setLastSendFinish(true);
									checkAndSendNext();
								}
							}else {										
								logd("没有下一个block等待被发送");
								setLastSendFinish(true);
								checkAndSendNext();
							}
						}else {
							// More packets of this block remain, so the packet queue sends the
							// next one.
							queue.checkAndSendNext(); //发送下一个packet
						}
						
					}else {
						queue.checkAndSendNext(); //数据包已经给设备端回复了，但在本地等待重发的定时器任务中已经超出重发次数被删除了。
					}	
				}
			
			}
		}
		
	};
	
	
	public TransBlockQueue(TransPacketQueue transPacketQueue)
	{	
		this.transPacketQueue =  transPacketQueue;
	}



	@Override
	protected void sendUnit(TransUnit unit)
	{
		logd("开始发送下一个block");
		// Each block becomes its head packet plus data packets, all queued together on the packet
		// queue.
		transPacketQueue.putForSend(unit.toSubUnits());
	}
	
	@Override
	public void start()
	{
		super.start();
		// The listener is attached before the packet queue starts, so its first events already
		// reach this class.
		transPacketQueue.setTransPacketQueueLintener(transPacketQueueLintener);
		transPacketQueue.start();
	}

	@Override
	public void clear(int clearWhat)
	{
		super.clear(clearWhat);
		transPacketQueue.clear(clearWhat);
	}
	
	@Override
	public void chearByDataType(int data_type, int pid)
	{
		super.chearByDataType(data_type, pid);
		transPacketQueue.chearByDataType(data_type, pid);
	}
	
	private void dealWithRecvedPacket(TransPacket packet)
	{
		// Send and request commands are data sent by the device. An ack command is the device's
		// ack to a block sent from here.
		if (packet.cmd_type == BleConst.CMD_SEND_TYPE || packet.cmd_type == BleConst.CMD_REQUEST_TYPE) {
			//设备主动传输
			logd("收到了一个 设备主动packet");
			// A new head packet for a key whose block already has a head discards the partial
			// block, so a restarted transfer begins empty.
			TransBlock rcvBlock = (TransBlock)rcvUnitMap.get(packet.getKey());
			if(packet.currentIndex() == 0 && rcvBlock != null && rcvBlock.getBlockHeadPacket() != null){
				rcvUnitMap.remove(packet.getKey());
				rcvBlock = null;
			}
			if (rcvBlock == null) {
				rcvBlock = new TransBlock();
				// Fresh receive blocks are created with state 2 and stored under the packet key
				// until complete.
				rcvBlock.state = 2;
				rcvUnitMap.put(packet.getKey(), rcvBlock);
			}
			boolean isFull = rcvBlock.appendRecvedSubUnit(packet);
			if (isFull) { //这个block全部到齐了
			   rcvUnitMap.remove(packet.getKey()); //暂时从数据接收map里面移出去，如果校验失败要重来                                   
				boolean success = false;
				if (rcvBlock.verify() == true) {
					logd("block crc校验通过");
					success = true;
				}else {
					logd("block crc校验失败");
					success = false;
				}
				// Only blocks that pass verify reach the listener, but the device gets an ack
				// either way.
				if (transBlockQueueListener != null && success == true ) {
					transBlockQueueListener.transQueuRcvUnitSuccess(this, rcvBlock);
					//此时不再加入列表rcvUnitMap了，由应用层决定是否接收到这个包
				}
			  //发送ACK给设备
				byte [] argv = new byte[8];
				// The first argument byte of the ack is 0 after a verified block and 2 after a
				// failed one.
				if (success == true) {
					argv[0] = 0;
				}else {
					argv[0] = 2;
				}
				TransPacket.DataHead ackDataHead = new TransPacket.DataHead((short)0, (short)0, (short)0, null, argv);
				TransPacket ackPacket = new TransPacket(packet.product_id, (short) BleConst.CMD_ACK_TYPE, packet.data_type, (short)0, 0, ackDataHead);
				logd("向设备侧发送ACK包");
				// The ack goes out through the immediate-send path of the packet queue rather than
				// its normal queue.
				transPacketQueue.putForImediateSend(ackPacket);
			}
		}else if (packet.cmd_type == BleConst.CMD_ACK_TYPE) {
			logd("收到了设备ack包，data_type="+packet.data_type);	
			// The device's ack matches a sent block by packet key; finding one stops its ack timer
			// and removes it before the ack type is judged.
			TransBlock sendBlock = (TransBlock)sndUnitMap.get(packet.getKey());
			if (sendBlock != null) { //停止这个packet的等待ack定时器任务				
				sendBlock.clearWaitAckTimeout();
				sndUnitMap.remove(packet.getKey());
				if (checkBlockAck(sendBlock, packet) == true) {
					setLastSendFinish(true);
					if (transBlockQueueListener != null) {
						transBlockQueueListener.transQueuSendUnitSuccess(this, sendBlock);
					}
				}else {
					sendBlockFailed(sendBlock);
				}
			}	
		}
		
	}

	private void sendBlockFailed(TransBlock block) {
		// Both branches first drop the block's queued packets from the packet queue. At the limit
		// the block is dropped from sndUnitMap and reported as failed; below it, it is put back
		// for immediate resend.
		int times = block.incSendFaileTimes(1);
		if (times >= TransBlock.MAX_TRANS_FAIL_TIMES) {			
			//超过重传的上限，放弃
			logd("block" + block + " 失败次数：" + block.getSendFaileTimes() + "  次数达到上限");
			sndUnitMap.remove(block.getKey());
			transPacketQueue.chearByDataType(block.getData_type(), block.getProduct_id());
			setLastSendFinish(true);
			
			if (transBlockQueueListener != null) {
				transBlockQueueListener.transQueuSendUnitFullFailed(this, block);
			}			
		}else { 
			transPacketQueue.chearByDataType(block.getData_type(), block.getProduct_id());
			logd("block" + block + " 失败次数：" + block.getSendFaileTimes());
			//未达到最大重发上限，继续重发这个block
			logd("开始重发这个block");
			setLastSendFinish(true);
			putForImediateReSend(block);
		}
	}	
	
	private boolean checkBlockAck(TransBlock block, TransPacket ackPacket) {
		boolean res = true;
		// Only the three listed ack types count as failure; any other ack type counts as success.
		int ack_type = ackPacket.getDataHead().getAckTypeFromArgv();
		//校验失败
		if (ack_type == BleConst.ACK_CRC16_WRONG_TYPE) {
			res = false;
		}else if(ack_type == BleConst.ACK_OVER_TYPE){
			res = false;
		}else if(ack_type == BleConst.ACK_WRONG_TYPE){
			res = false;
		}
		return res;
	}



	public TransBlockQueueListener getTransBlockQueueListener()
	{
		return transBlockQueueListener;
	}



	public void setTransBlockQueueListener(TransBlockQueueListener transBlockQueueListener)
	{
		this.transBlockQueueListener = transBlockQueueListener;
	}




	/**
	 * Adds no methods to TransQueueListener; its callbacks receive whole TransBlocks.
	 */
	public interface TransBlockQueueListener extends TransQueueListener
	{
		  
	}
}
