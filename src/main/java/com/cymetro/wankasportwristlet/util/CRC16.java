package com.cymetro.wankasportwristlet.util;

public class CRC16
{
	private static int crc_dsp(int reg, final short data_crc)
	{
		// Polynomial 0x8005, processed most significant bit first, starting from 0.
		final int gx = 0b1000_0000_0000_0101;
		// The byte arrives sign-extended. Bits above 16 never reach the low 16 and are masked off
		// at the end.
		int v = reg ^ (data_crc << 8);
		for (int i = 0; i < 8; i++)
		{
			int temp = v & 0x8000;
			v <<= 1;
			if (temp == 0x8000)
				v ^= gx;
		}
		return v;
	}

	/**
	 * check crc 16 bit <br>
	 * 只适合传输的字节是 由8位组成
	 * 
	 * @param data
	 *        the data we need check
	 * @return a integer result
	 */
	public static int crc16(byte[] data)
	{
		if (data == null)
			return 0;
		int crc16 = 0;
		for (int i = 0; i < data.length; i++)
		{
			crc16 = crc_dsp(crc16, data[i]);
		}
		// java 是带符号,和C有差别, 这里需要屏蔽符号
		return 0xFFFF & crc16;
	}

}
