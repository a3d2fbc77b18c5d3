package com.lanteza.wms.media.mp3.model.idtags;

// ID3v2 "synchsafe" integers: 7 bits per byte, the top bit of each byte clear
public class ID3V2Utils
{
	/**
	 * Writes len bytes, most significant first, 7 bits per byte. Bits above 7*len are lost.
	 * Example: 257 with len 4 gives 00 00 02 01.
	 */
	public static void intToByteArraySafeSync(int value, byte[] buff, int offset, int len)
	{
		for (int i = len - 1; i >= 0; i--)
		{
			buff[offset + i] = (byte)(value & 0x7f);
			value >>>= 7;
		}
	}

	/**
	 * Ignores the top bit of each byte. len above 4 shifts high bits out of the int.
	 */
	public static int byteArrayToIntSafeSync(byte[] buff, int offset, int len)
	{
		int value = 0;
		for (int i = 0; i < len; i++)
			value = (value << 7) | (buff[offset + i] & 0x7f);
		return value;
	}
}
