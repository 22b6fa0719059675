/*
 * Splits a block's payload into a head packet and 16-byte data packets for sending, and rebuilds a
 * received block from the same kind of packets. On the send side, toSubUnits puts the item count,
 * item size, CRC16 of the payload, user id and an 8-byte argument array into the head packet at
 * index 0, followed by data packets at indexes 1..n. On the receive side, appendRecvedSubUnit
 * needs the head packet first, because the head gives the expected payload size. verify then
 * checks that size and the CRC. blockHeadPacket is the state both directions share, and
 * isLastSubUnit reads its total index.
 */
package com.cymetro.wankasportwristlet.bluetooth.trans;

import com.cymetro.wankasportwristlet.bluetooth.ota.CRC16;
import com.cymetro.wankasportwristlet.entity.Call_notice_struct;
import com.cymetro.wankasportwristlet.entity.Email_notice_struct;
import com.cymetro.wankasportwristlet.entity.Free_notice_struct;
import com.cymetro.wankasportwristlet.entity.Message_notice_struct;
import com.cymetro.wankasportwristlet.entity.Send_Alarm_Info_Struct;
import com.cymetro.wankasportwristlet.entity.Send_Bt_NeedPair_T;
import com.cymetro.wankasportwristlet.entity.Send_Dev_Setting_Struct;
import com.cymetro.wankasportwristlet.entity.Send_Time_Sync_Struct;
import com.cymetro.wankasportwristlet.entity.Send_User_Info_Struct;
import com.cymetro.wankasportwristlet.entity.Send_cheng_checkcode;
import com.cymetro.wankasportwristlet.entity.Send_cheng_userinfo;

import java.util.ArrayList;
import java.util.List;

public class TransBlock extends TransUnit
{
	public static final int MAX_BLOCK_SIZE         = 20 * 16;
	public static final int MAX_NUM_PACKET_OF_ABLOCK = 16;
	/**
	 * 240 bytes in 16-byte packets is at most 15 data packets, which with the head packet makes
	 * MAX_NUM_PACKET_OF_ABLOCK (16).
	 */
	public static final int MAX_BLOCK_PAYLOAD_SIZE = 240;
	/**
	 * TransBlockQueue gives up once the fail count reaches this, so with 1 the first failure is
	 * final.
	 */
	public static final int MAX_TRANS_FAIL_TIMES   = 1;
	public static final int MAX_WAIT_ACK_TIMEOUT_MS   = 5 * 1000;
	
	/**
	 * Set by toSubUnits when sending and by appendRecvedSubUnit when receiving; every receive-side
	 * check reads totals and the CRC from it.
	 */
	private TransPacket blockHeadPacket = null;
	public TransBlock()
	{	
		
	}
	
	public TransBlock(short cmd_type, short data_type, byte[] payload)
	{
		super(cmd_type, data_type, payload);
		
	}
	
	public static TransBlock buildOne(short cmd_type, short data_type, byte[] payload){
		return new TransBlock(cmd_type, data_type, payload);
	}

	@Override
	public boolean equals(Object otherObj)
	{
		// Blocks count as equal when data type, command type and order all match, so sibling
		// blocks cut from one TransData stay distinct.
		boolean res = true;
		if(otherObj != this){
		
			if(!(otherObj instanceof TransBlock)){
			   res = false;
			}else{
				TransBlock otherBlock = (TransBlock)otherObj;
				if(     data_type != otherBlock.data_type 
					||  cmd_type  != otherBlock.cmd_type
					||  order     != otherBlock.order){
					res = false;
				}
			}
		}
		
		return res;
	}

	@Override
	public int hashCode()
	{
		return super.hashCode();
	}

	@Override
	public List<TransUnit> toSubUnits()
	{
		List<TransUnit> unitList = new ArrayList<TransUnit>();
		int payload_len = 0; 
		if (payload != null)
			payload_len = payload.length;
		// Rounds up to whole 16-byte packets: a 40-byte payload gives 2 + 1 = 3 data packets,
		// numbered 1..3 after the head packet.
		int usefull_packet_num =   payload_len / 16 + (payload_len % 16 > 0 ? 1:0);  
		int i = usefull_packet_num + 1;
		//数据头生成
		int a_data = 0;
		byte[] argv = new byte[8]; //保留八个byte的参数
		// Only these two data-type cases fill the argument bytes, both from the "enable" extra
		// copied in by TransData; in every other case argv stays all zero.
		if(data_type == 112){
			  a_data = ((Boolean)exTra.get("enable")).booleanValue() ? 1 : 0;
			  argv[0] = (byte)a_data;
		}else if (data_type == 102 && product_id == 3 && cmd_type == 2){
			  Object logo = exTra.get("enable");
			  System.arraycopy(logo, 0, argv, 0, 4);
		}
	
		// An empty or null payload sends a CRC of 0.
		int crc16 = 0;
		if (payload_len > 0) {
			CRC16 crc16Obj = new CRC16();
			crc16  = crc16Obj.crc16(payload);
		}

		int data_item_size = this.getDataItemSize();
		int data_item_num = 0;
		if(data_item_size > 0){
			// Rounds up the same way: with a hypothetical item size of 12, 40 bytes gives 3 + 1 =
			// 4 items; an item size of 0 leaves the count at 0.
			data_item_num = payload_len / data_item_size + (payload_len % data_item_size > 0 ? 1 : 0);
		}
		TransPacket.DataHead dataHead = new TransPacket.DataHead((short)(data_item_num), (short)data_item_size, (short)crc16, this.user_id, argv);
		TransPacket packet = new TransPacket(getProduct_id(), cmd_type, data_type, (short)(usefull_packet_num), 0, dataHead);
		unitList.add(packet);
		// The sender keeps its own head packet, so isLastSubUnit can compare sent packets against
		// its total index.
		blockHeadPacket = packet;
		
		int left = payload_len;
		int index = 0;
		while (left > 0) {
			int len = Math.min(16, left);
			left -= len;
			// Every data packet is a full 16 bytes: a 40-byte payload leaves 8 real bytes in the
			// third packet, zero-padded, which the receiver trims by the declared size.
			byte[] packet_payload = new byte[16];	
			System.arraycopy(payload, index * 16, packet_payload, 0, len);
			TransPacket aPacket = new TransPacket(product_id, cmd_type, data_type, (short)(usefull_packet_num), index + 1, packet_payload);
			unitList.add(aPacket);
			index++;
		}
		
		return unitList;
	}
	
	/**
	 * Looks up the per-item size of the entity for this product_id and data_type; unknown
	 * combinations give 0.
	 */
	private int getDataItemSize(){
		int size = 0;
		if(product_id == 1){
			switch (data_type) {
			case 102:
				size = Send_User_Info_Struct.getItemSize();
				break;
			case 103:
				size = Send_Dev_Setting_Struct.getItemSize();
				break;
			case 104:
				size = Send_Time_Sync_Struct.getItemSize();
				break;
			case 105:
				size = Send_Alarm_Info_Struct.getItemSize();
				break;
			case 106:
				size = Message_notice_struct.getItemSize();
				break;
			case 107:
				size = Call_notice_struct.getItemSize();
				break;
			case 108:
				size = Free_notice_struct.getItemSize();
				break;
			case 110:
				size = Send_Bt_NeedPair_T.getItemSize();
				break;
			case 113:
				size = Email_notice_struct.getItemSize();
				break;
			default:
				size = 0;
				break;
			}
		}else if(product_id == 3){
			switch (data_type) {
			case 102:
				size = Send_cheng_userinfo.getItemSize();
				break;
			case 103:
				size = Send_Time_Sync_Struct.getItemSize();
				break;
			case 104:
				size = Send_cheng_checkcode.getItemSize();
				break;
			default:
			}
		}
		return size;
	}

	@Override
	public byte[] packToBytes()
	{
		return null;
	}

	@Override
	 public synchronized void unpackFromBytes(byte[] bytes)
	{
	}

	@Override
	public boolean appendRecvedSubUnit(TransUnit unit)
	{
		boolean res = false;
		TransPacket packet = (TransPacket)unit;
		// Index 0 is the head packet; it carries the block's identity fields, which a block built
		// by the no-argument constructor takes over here.
		if (packet.currentIndex() == 0) {
			//block头packet
			if ( packet.totalIndex() == 0) {
				// A head packet with total index 0 announces no data packets, so the block is
				// already complete.
				res = true;  //直接收完
			}
			blockHeadPacket = packet;
			data_type = blockHeadPacket.getData_type();
			cmd_type = blockHeadPacket.getCmd_type();
			product_id = blockHeadPacket.getProduct_id();
			user_id = blockHeadPacket.getUser_id();
			
		}else {
			// Data packets before any head packet are ignored, since appendRecvedPayloadBytes
			// returns false without a head.
			res = appendRecvedPayloadBytes(packet.getPayload());
		}	
		return res;
	}
	
	private boolean appendRecvedPayloadBytes(byte[] bytes){
		boolean full = false;
		if (blockHeadPacket == null) {
			return full;
		}
		
		if(bytes.length > 0) {
		    TransPacket.DataHead dataHead = blockHeadPacket.getDataHead();
			int totalPayloadSize =  dataHead.getLeftPayloadSize();
			// The head's declared size minus what has arrived; e.g. 40 declared and 32 held leaves
			// 8, so only 8 of a 16-byte packet are kept and the padding is dropped.
			int need_len = totalPayloadSize - payload.length;
			if (need_len > 0) {
				int this_len = Math.min(need_len, bytes.length);				
				int new_len = payload.length + this_len;
				byte[] new_payload = new byte[new_len];
				System.arraycopy(payload, 0, new_payload, 0, payload.length);
				System.arraycopy(bytes, 0, new_payload, payload.length, this_len);
	            payload = new_payload;
	            
				if (totalPayloadSize - payload.length <= 0) {
					full = true;
				}else {
					full = false;
				}
			}else {
				//已经满了
				full = true;
			}
			
		}
		
		return full;
	}

	@Override
	public boolean verify()
	{
		boolean success = false;
						
		if (blockHeadPacket != null) {
			// A block without data packets passes without a CRC check; otherwise the length must
			// match the declared size exactly and the CRC16 must equal the head's.
			if (blockHeadPacket.totalIndex() == 0) {
				success = true;
			}else {	
				int totalPayloadSize =  blockHeadPacket.getDataHead().getLeftPayloadSize();
				if (totalPayloadSize == payload.length ) {
					//CRC校验
                    int origin_crc = blockHeadPacket.getDataHead().getData_crc16();
				    CRC16 crc16Obj = new CRC16();
			        int cal_crc = crc16Obj.crc16(payload);
				     
					if (origin_crc == cal_crc) {
						success = true;
					}else {
						success = false;
					}
					
				}else {
					success = false;
				}
			}
			
		}else {
			success = false;
		}
		
		return success;
	}

	@Override
	public boolean isLastSubUnit(TransUnit subUnit)
	{
		TransPacket packet = (TransPacket)subUnit;
		// Without a head packet no packet can be the last; otherwise the last one is the packet
		// whose index equals the head's total index.
		if (blockHeadPacket != null) {
			int total_index = blockHeadPacket.totalIndex();
			int cur_index = packet.currentIndex();
			if (total_index == cur_index) {
				return true;
			}
		}
		return false;
	}

	public synchronized TransPacket getBlockHeadPacket()
	{
		return blockHeadPacket;
	}

	public synchronized void setBlockHeadPacket(TransPacket blockHeadPacket)
	{
		this.blockHeadPacket = blockHeadPacket;
	}

}
