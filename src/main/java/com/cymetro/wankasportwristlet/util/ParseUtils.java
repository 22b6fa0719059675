/*
 * Converts between ints or shorts and byte arrays in little- or big-endian order, and joins byte
 * arrays.
 */
package com.cymetro.wankasportwristlet.util;

public class ParseUtils {
	// 将两个字节的小端byte数组转为int表示
	public static int byteToShort2(byte[] b) {
		// Bytes are masked to unsigned, so {0xFF, 0xFF} gives 65535; the array needs at least two
		// bytes.
		int s0 = b[0] & 0xff;// 最低位
		int s1 = (b[1] & 0xff) << 8;
		return s0 + s1;
	}

	/**
	 * Same little-endian read, but cast to short, so {0xFF, 0xFF} gives -1 while {0x34, 0x12}
	 * gives 4660.
	 */
	public static short byteToShort3(byte[] b) {
		short s= 0;
		short s0 = (short)(b[0] & 0xff);// 最低位
		short s1 = (short) (b[1]&0xff);
		s1 <<= 8;
		s = (short)(s0 | s1 );
		return s;
	}

	// short类型转换为大端表示
	public static byte[] shortToByteArray(short c) {
		byte[] b = new byte[2];
		b[0] = (byte) (c >>> 8); // 将最高位移动到最低位
		b[1] = (byte) c; // 通过byte类型转型截取最低位

		return b;
	}

	// int类型转换为大端表示
	public static byte[] intToByteArray(int i) {
		byte[] b = new byte[4];
		b[0] = (byte) (i >>> 24); // 将最高位移动到最低位
		b[1] = (byte) (i >>> 16);
		b[2] = (byte) (i >>> 8);
		b[3] = (byte) i; // 通过byte类型转型截取最低位

		return b;
	}

	// int类型转换为小端表示
	public static byte[] intToByteArray2(int i) {
		byte[] b = new byte[4];
		b[0] = (byte) i; // 通过byte类型转型截取最低位
		b[1] = (byte) (i >>> 8);
		b[2] = (byte) (i >>> 16);
		b[3] = (byte) (i >>> 24); // 将最高位移动到最低位

		return b;
	}

	// 将字符串转化为byte数组
	public static byte[] stringToByteArray(String str) {
		// Uses the platform default charset.
		return str.getBytes();
	}

	// 将两个byte组合成为一个byte数组
	public static byte[] addByteArray(byte[] byte1, byte[] byte2) {
		// Output is byte1 followed by byte2; neither argument may be null.
		byte[] data = new byte[byte1.length + byte2.length];
		System.arraycopy(byte1, 0, data, 0, byte1.length);
		System.arraycopy(byte2, 0, data, byte1.length, byte2.length);
		return data;
	}
}
