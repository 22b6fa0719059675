/*
 * Models a fixed 20-byte transfer packet: 4 header bytes (product id, command type, data type,
 * index) followed by 16 payload bytes. The index byte holds the total count in its high nibble and
 * the current index in its low nibble, so each is limited to 0–15. packToBytes writes this layout
 * and unpackFromBytes reads it back. When unpacking the first packet (current index 0) of sleep or
 * sport data, the payload is also read as a DataHead to fill user_id. DataHead is a 16-byte header
 * of item count, item size, little-endian CRC16, little-endian 32-bit user id and 8 argv bytes.
 * toSubUnits, verify, appendRecvedSubUnit and isLastSubUnit return fixed null or false values.
 */
package com.cymetro.wankasportwristlet.bluetooth.trans;

import com.cymetro.wankasportwristlet.bluetooth.BleConst;
import java.util.List;

/**
 * 数据传输过程中的最小单位<br>
 * 单向传输<br>
 * Android和设备在传输的时候，都只用一个办法传输<br>
 * 就是切割成packet逐个发送，
 * packet中有自己的信息标识总共有多少个<br>
 * */
public class TransPacket extends TransUnit {
	public static final int PACKET_HEAD_SIZE = 4;

	public static final int MAX_PACKET_SIZE = 20;

	/**
	 * 20 − 4 = 16 payload bytes per packet, exactly the size of a packed DataHead.
	 */
	public static final int MAX_PACKET_PAYLOAD_SIZE = MAX_PACKET_SIZE
			- PACKET_HEAD_SIZE;

	/**
	 * TransPacketQueue gives up on a packet once its failure count reaches this.
	 */
	public static final int MAX_TRANS_FAIL_TIMES = 2;

	/**
	 * High nibble is the total count, low nibble the current index; see currentIndex and
	 * totalIndex.
	 */
	private byte index;

	public TransPacket() {
		// An empty 16-byte payload, ready to be filled by unpackFromBytes.
		payload = new byte[MAX_PACKET_PAYLOAD_SIZE];
	}

	/**
	 * @param pid
	 * @param cmd_type
	 * @param data_type
	 * @param total_index
	 * @param cur_index
	 * @param payload
	 */
	public TransPacket(
			short pid,
			short cmd_type,
			short data_type,
			short total_index,
			int cur_index,
			byte[] payload ) {
		this.payload = new byte[MAX_PACKET_PAYLOAD_SIZE];
		this.product_id = pid;
		this.cmd_type = cmd_type;
		this.data_type = data_type;
		// Each value is cut to 4 bits before packing: total 3, current 1 gives 0x30 | 0x01 = 0x31,
		// while total 17 would wrap to 1.
		index = (byte) (( total_index ) & 0x0f);
		index = (byte) (index<<4);
		index = (byte) (index|(( cur_index ) & 0x0f));
		// A longer payload is cut to 16 bytes; a shorter one leaves the remaining bytes as zero.
		System.arraycopy(payload, 0, this.payload, 0, 
				Math.min( this.payload.length, payload.length ) );
	}
	
	public TransPacket(short pid, short cmd_type, short data_type,
			short total_index, int cur_index, DataHead dataHead) {
		this(pid, cmd_type, data_type, total_index, cur_index,
				dataHead.packToBytes());
	}

	@Override
	public boolean equals(Object other) {
		// Packets are equal when data type, command type and current index match; product id,
		// total count and payload are ignored.
		boolean result = true;
		if (( other == this ) ) {
			result = true;
		}  else if( !(other instanceof TransPacket )) {
			result = false;
		} else {
			TransPacket otherPacket = (TransPacket) other;
			if( this.data_type != otherPacket.data_type
					|| this.cmd_type != otherPacket.cmd_type
					|| this.currentIndex() != otherPacket.currentIndex() ) {
				result = false;
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public List<TransUnit> toSubUnits() {
		return null;
	}

	@Override
	public byte[] packToBytes() {
		byte[] buff = new byte[MAX_PACKET_SIZE];
		// Each header field is cut to its low byte on the wire.
		buff[0] = (byte) (product_id & 0xff);
		buff[1] = (byte) (cmd_type & 0xff);
		buff[2] = (byte) (data_type & 0xff);
		buff[3] = index;
		System.arraycopy(payload, 0, buff, 4,
				payload.length);
		return buff;
	}
	
	@Override
	public void unpackFromBytes(byte[] buff) {
		// Input shorter than 20 bytes is ignored and leaves the fields unchanged; bytes beyond 20
		// are never read.
		if ( buff.length >= MAX_PACKET_SIZE ) {
			// Java bytes are signed, so header bytes above 0x7F become negative numbers when
			// stored in these fields.
			product_id = buff[0];
			cmd_type = buff[1];
			data_type = buff[2];
			index = buff[3];
			System.arraycopy(buff, 4, payload, 0, MAX_PACKET_PAYLOAD_SIZE );
			// Only a first packet carries a DataHead, so the user id is read only from index 0 of
			// sleep or sport data.
			if (currentIndex() == 0) {
				// 如果是首packet，则需要拆理出packetHead，从中获取userId 
				if( data_type == BleConst.DATA_TYPE_SLEEP
						|| data_type == BleConst.DATA_TYPE_SPORT) {
					DataHead dataHead = getDataHead();
					this.user_id = dataHead.getUserIdFromArgv();
				}
			}
		}
	}
	
	@Override
	public boolean appendRecvedSubUnit(TransUnit transUnit) {
		return false;
	}
	
	@Override
	public boolean verify() {
		return false;
	}
	
	/**
	 * @return(index&0x0f)的值在0到15之间
	 * */
	public short currentIndex() {
		// The low nibble of index, e.g. 0x31 gives 1.
		return (short) (index & 0x0f);
	}
	
	/**
	 * @return(index>>>4&0x0f)的值在0到15之间
	 * */
	public short totalIndex() {
		// index is sign-extended to int before the shift, but the mask keeps only 4 bits: 0xF1
		// (−15) becomes 0xFFFFFFF1, then 0x0FFFFFFF, then 15.
		return (short) ((index>>>4) & 0x0f);
	}

	@Override
	public boolean isLastSubUnit(TransUnit subUnit) {
		return false;
	}
	
	public DataHead getDataHead() {
		// Builds a new DataHead from the current payload on each call; changes to it do not flow
		// back into the packet.
		DataHead dataHead = new DataHead();
		dataHead.unpackFromBytes(payload);
		return dataHead;
	}

	/**
	 * 16-byte header: [0] item count, [1] item size, [2–3] CRC16 low byte first, [4–7] user id low
	 * byte first, [8–15] argv.
	 */
	public static class DataHead {
		private short data_item_num;// 数据个数
		private short data_item_size; // 数据长度
		private int data_crc16;// 校验值
		private int user_id;// 用户id
		private byte[] argv = new byte[8];

		public DataHead() {
			
		}
		
		public DataHead(short data_item_num, short data_item_size,
				short data_crc16, String user_id_string, byte[] argv ) {
			this.data_item_num = data_item_num;
			this.data_item_size = data_item_size;
			this.data_crc16 = data_crc16;
			// A null, empty or non-numeric id string (Integer.valueOf throws
			// NumberFormatException) becomes user id 0.
			if( ( user_id_string != null ) && user_id_string.length() > 0 ) {
				try {
					this.user_id = Integer.valueOf( user_id_string );
				} catch( Exception e ) {
					this.user_id = 0;
				}
			} else {
				this.user_id = 0;
			}
			// At most 8 argv bytes are copied; a shorter array leaves the rest as zero.
			System.arraycopy(argv, 0, this.argv, 0, Math.min(this.argv.length, argv.length));
		}

		public  void unpackFromBytes(byte[] buff) {
			// Count and size are single signed bytes, so values above 127 come out negative.
			data_item_num = buff[0];
			data_item_size = buff[1];
			data_crc16 = 0;
			// Little-endian: buff[2] = 0x34 and buff[3] = 0x12 give 0x1234.
			data_crc16 |= 0xff & buff[3];
			data_crc16 = data_crc16<<8;
			data_crc16 |= 0xff & buff[2];
			user_id = 0;
			// 32位int型，低位在前
			user_id |= 0xff & buff[7];
			user_id = user_id<<8;
			user_id |= 0xff & buff[6];
			user_id = user_id<<8;
			user_id |= 0xff & buff[5];
			user_id = user_id<<8;
			user_id |= 0xff & buff[4];
			// buff must hold at least 16 bytes; a packet payload holds exactly 16.
			System.arraycopy(buff, 8, argv, 0, 8);
		}
		
		public byte[] packToBytes() {
			// Writes the same layout that unpackFromBytes reads.
			byte[] buff = new byte[16];
			buff[0] = (byte)(data_item_num&0xff);
			buff[1] = (byte)(data_item_size&0xff);
			buff[2] = (byte)(data_crc16&0xff);
			buff[3] = (byte)(data_crc16>>>8&0xff);
			buff[4] = (byte)(user_id&0xff);
			buff[5] = (byte)(user_id>>>8&0xff);
			buff[6] = (byte)(user_id>>>16&0xff);
			buff[7] = (byte)(user_id>>>24&0xff);
			System.arraycopy(argv, 0, buff, 8, argv.length);
			return buff;
		}
		
		// ack类型存放在argv的第一个字节
		private static int getAckTypeFromArgv(byte[] argv) {
			int type = 0;
			// The first argv byte, sign-extended, so ack types above 0x7F come back negative.
			type = argv[0];
			return type;
		}
		
		private static int getLeftBlockNumFromArgv(byte[] argv) {
			int type = 0;
			// Reads argv[0..1] little-endian and overlaps the ack-type byte: argv[0] = 0x05 and
			// argv[1] = 0x01 give 0x0105 = 261.
			type = type | (argv[1] & 0xff);
			type = type << 8;
			type = type | (argv[0] & 0xff);
			return type;
		}
		
		public int getAckTypeFromArgv() {
			return getAckTypeFromArgv(argv);
		}
		
		public String getUserIdFromArgv() {
			// Returns the user_id field as a decimal string; argv is not read.
			return String.valueOf(this.user_id);
		}
		
		public int getLeftBlockNumFromArgv() {
			return getLeftBlockNumFromArgv(argv);
		}
		
		public int getData_crc16() {
			return data_crc16;
		}

		public int getLeftPayloadSize() {
			// Item count times item size, e.g. 10 items of 8 bytes gives 80.
			return data_item_num*data_item_size;
		}
		
		public short getData_item_num() {
			return data_item_num;
		}

		public void setData_item_num(short data_item_num) {
			this.data_item_num = data_item_num;
		}

		public short getData_item_size() {
			return data_item_size;
		}

		public void setData_item_size(short data_item_size) {
			this.data_item_size = data_item_size;
		}

		public int getUser_id() {
			return this.user_id;
		}

		public void setUser_id(int user_id) {
			this.user_id = user_id;
		}

		public byte[] getArgv() {
			// Returns the internal array itself, so writing into it changes what packToBytes
			// emits.
			return argv;
		}

		public void setArgv(byte[] argv) {
			this.argv = argv;
		}

		public void setData_crc16(int data_crc16) {
			this.data_crc16 = data_crc16;
		}
		
	}

}
