package com.cymetro.wankasportwristlet.util;

/**
 * Converts booleans to and from "1"/"0" text and renders an int as 32 binary digits grouped by
 * byte.
 */
public class ByteUtil
{
	public static String boolean2String(boolean b)
	{
		return b ? "1" : "0";
	}

	public static boolean string2Boolean(String s)
	{
		return !"0".equals(s);
	}

	public static String getByteStr(int v)
	{
		StringBuilder result = new StringBuilder(Integer.toBinaryString(v));
		int len = result.length();
		while (len < 32)
		{
			result.insert(0, '0');
			++len;
		}
		// Offsets 8, 17 and 26 count the commas already inserted, so 5 becomes
		// 00000000,00000000,00000000,00000101.
		result.insert(8, ',');
		result.insert(17, ',');
		result.insert(26, ',');
		return result.toString();
	}

}
