/*
 * Computes an MSB-first CRC-16 with polynomial 0x8005, a zero start value and no final XOR,
 * returning 0 for a null array.
 */
package com.cymetro.wankasportwristlet.bluetooth.ota;

public class CRC16
{
    private int crc_dsp(int crc_in, short data_crc)
    {
        int crc_reg;
        int i = 0;
        int poly = 0x8005;

        crc_reg = crc_in;
        // Bits above 15, including sign extension from negative bytes, never move down into bit
        // 15, so masking once at the end of crc16 is enough.
        crc_reg ^= (data_crc << 8);

        do
        {
            if ((crc_reg & 0x8000) == 0x8000)
            {
                crc_reg <<= 1;
                crc_reg ^= poly;
            }
            else
                crc_reg <<= 1;
        }
        while (++i < 8);

        return crc_reg;
    }

    public int crc16(byte[] prt)
    {
        if (prt == null)
        {
            return 0;
        }
        int i = 0;
        int crc_16 = 0;
        int len = prt.length;

        for (i = 0; i < len; i++)
        {
        	 crc_16 = crc_dsp(crc_16, (short) prt[i]);
        }
        crc_16 &= 0xffff;
        return crc_16;
    }
}
