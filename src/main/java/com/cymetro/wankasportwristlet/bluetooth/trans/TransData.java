/*
 * Cuts a whole data payload into TransBlocks of at most MAX_BLOCK_PAYLOAD_SIZE bytes each. Each
 * block gets its order, the total block count, the user id, product id and a copy of this unit's
 * extras, which TransBlock.toSubUnits reads for its argument bytes. For example, 500 bytes gives
 * blocks of 240, 240 and 20 bytes with orders 0, 1 and 2. An empty or null payload still gives one
 * block with a null payload. isLastSubUnit judges a block by its order against the total count.
 */
package com.cymetro.wankasportwristlet.bluetooth.trans;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TransData extends TransUnit
{
	public static final int MAX_TRANS_FAIL_TIMES = 1;

	public TransData()
	{

	}

	public TransData(short cmd_type, short data_type, byte[] payload)
	{
		super(cmd_type, data_type, payload);
	}
	/*
	 * 每个data数据在发送前先分包成block
	 */
	public static TransData buildOne(short cmd_type, short data_type, byte[] payload)
	{
		return new TransData(cmd_type, data_type, payload);
	}

	@Override
	public List<TransUnit> toSubUnits()
	{
		List<TransUnit> unitList = new ArrayList<TransUnit>();
		int left = 0;
		int payload_len = 0;
		if (payload != null) {
			payload_len = payload.length;
			left = payload_len;
		}
		int total_block_num = payload_len / TransBlock.MAX_BLOCK_PAYLOAD_SIZE
				+ (payload_len % TransBlock.MAX_BLOCK_PAYLOAD_SIZE > 0 ? 1 : 0);
		int index = 0;
		while (total_block_num > 0 && left > 0) {
			int len = Math.min(TransBlock.MAX_BLOCK_PAYLOAD_SIZE, left);	
			left -= len;
			byte[] bytes = new byte[len];
			System.arraycopy(payload, index * TransBlock.MAX_BLOCK_PAYLOAD_SIZE, bytes, 0, len);
			TransBlock block = new TransBlock(cmd_type, data_type, bytes);	
			block.setOrder(index);
			block.setTotalBrotherUnitNum(total_block_num);
			block.setUser_id(user_id);
			block.getExTra().putAll(this.exTra);
			block.setProduct_id(this.getProduct_id());
			unitList.add(block);
			index++;	
		}
		// With no payload the loop adds nothing, so the count becomes 0 + 1 = 1 and the single
		// block sends only a head packet with total index 0.
		if (unitList.size() == 0) {
			total_block_num += 1;
			TransBlock block = new TransBlock(cmd_type,  data_type, null);
			block.setOrder(0);
			block.setTotalBrotherUnitNum(total_block_num);
			block.setUser_id(user_id);
			block.getExTra().putAll(this.exTra);
			block.setProduct_id(this.getProduct_id());
			unitList.add(block);
		}
		return unitList;
	}

	@Override
	public byte[] packToBytes()
	{
		return null;
	}


	@Override
	public void unpackFromBytes(byte[] bytes)
	{
		
	}

	@Override
	public boolean appendRecvedSubUnit(TransUnit unit)
	{
		return false;
	}

	@Override
	public boolean verify()
	{
		return false;
	}

	@Override
	public boolean isLastSubUnit(TransUnit subUnit)
	{
		TransBlock block = (TransBlock)subUnit;
		int orderOfBlock = block.getOrder();
		int totalBrotherUnitNum = block.getTotalBrotherUnitNum();
		// The last block has order total - 1; e.g. order 2 of 3 blocks is last.
		if (orderOfBlock >= (totalBrotherUnitNum - 1)) {
			return true;
		}else {
			return false;
		}

	}


	@Override
	public String toString()
	{
		String str = super.toString();
		return str + "  payload:" + (payload != null ? Arrays.toString(payload) : "null");
	}

	@Override
	public boolean equals(Object otherObj)
	{
		// Unlike TransBlock, equality ignores order: only data type and command type are compared.
		boolean res = true;
		if(otherObj != this){
			if(!(otherObj instanceof TransData)){
			   res = false;
			}else{
				TransData otherData = (TransData)otherObj;
				if(data_type != otherData.data_type || cmd_type != otherData.cmd_type)
				{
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
}
