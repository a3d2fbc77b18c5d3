/*
 * Converts between byte arrays and integers in either byte order, helps with hex and Latin-1 text,
 * and computes a table-driven CRC-32. The integer readers all end in byteArrayToLong and the
 * writers in longToByteArray, so the width and order rules there hold for every overload.
 */
package com.lanteza.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class BufferUtils
{
	private static final char[] HEXCHARS = "0123456789abcdef".toCharArray();
	private static final int[] CRC32TABLE = new int[256];

	/**
	 * Fills the lookup table once: entry i is the register after eight shift steps of byte i
	 * through the polynomial, most significant bit first.
	 */
	static
	{
		for (int i = 0; i < 256; i++)
		{
			int crc = i << 24;
			for (int j = 0; j < 8; j++)
				crc = (crc & 0x80000000) != 0 ? (crc << 1) ^ 0x04C11DB7 : (crc << 1);
			CRC32TABLE[i] = crc;
		}
	}

	public static long byteArrayToLong(byte[] buffer, int offset, int len, boolean littleEndian)
	{
		long value = 0;
		for (int i = 0; i < len; i++)
		{
			// Little-endian reads from the last byte back, so bytes 01 02 give 0x0102 big-endian
			// and 0x0201 little-endian. With len above 8, the first bytes shift out of the long.
			int index = littleEndian ? offset + len - 1 - i : offset + i;
			// The mask stops a negative byte such as FF from sign-extending into the higher bits.
			value = (value << 8) | (buffer[index] & 0xff);
		}
		return value;
	}

	public static long byteArrayToLong(byte[] buffer, int offset, int len)
	{
		return byteArrayToLong(buffer, offset, len, false);
	}

	public static long byteArrayToLong(byte[] buffer)
	{
		// Uses at most the first 8 bytes, and a shorter array gives a smaller value: {01, 00}
		// reads as 256.
		return byteArrayToLong(buffer, 0, Math.min(8, buffer.length), false);
	}

	public static int byteArrayToInt(byte[] buffer, int offset, int len, boolean littleEndian)
	{
		// The cast keeps the low 32 bits, so FF FF FF FF reads as -1.
		return (int)byteArrayToLong(buffer, offset, len, littleEndian);
	}

	public static int byteArrayToInt(byte[] buffer, int offset, int len)
	{
		return (int)byteArrayToLong(buffer, offset, len, false);
	}

	public static int byteArrayToInt(byte[] buffer, int offset)
	{
		return byteArrayToInt(buffer, offset, 4);
	}

	public static int byteArrayToInt(byte[] buffer)
	{
		return byteArrayToInt(buffer, 0, Math.min(4, buffer.length));
	}

	public static short byteArrayToShort(byte[] buffer, int offset, int len)
	{
		return (short)byteArrayToLong(buffer, offset, len, false);
	}

	public static short byteArrayToShort(byte[] buffer, int offset)
	{
		return byteArrayToShort(buffer, offset, 2);
	}

	public static int getUnsignedShort(ByteBuffer buffer)
	{
		// Reads two bytes in the buffer's byte order, moves its position on by 2, and widens them
		// without sign, so FF FE gives 65534.
		return buffer.getShort() & 0xffff;
	}

	public static void longToByteArray(long value, byte[] buffer, int offset, int len, boolean littleEndian)
	{
		for (int i = 0; i < len; i++)
		{
			// Big-endian fills from the end backwards, so 0x0102 with len 2 writes 01 02. Bytes
			// beyond the value's width repeat its sign byte, because the shift is arithmetic.
			int index = littleEndian ? offset + i : offset + len - 1 - i;
			buffer[index] = (byte)(value & 0xff);
			value >>= 8;
		}
	}

	public static void longToByteArray(long value, byte[] buffer, int offset, int len)
	{
		longToByteArray(value, buffer, offset, len, false);
	}

	public static byte[] longToByteArray(long value, int len)
	{
		byte[] buffer = new byte[len];
		longToByteArray(value, buffer, 0, len, false);
		return buffer;
	}

	public static byte[] longToByteArray(long value)
	{
		return longToByteArray(value, 8);
	}

	public static void intToByteArray(int value, byte[] buffer, int offset, int len, boolean littleEndian)
	{
		// The int widens with its sign, so -1 written over 8 bytes gives all FF.
		longToByteArray(value, buffer, offset, len, littleEndian);
	}

	public static void intToByteArray(int value, byte[] buffer, int offset, int len)
	{
		longToByteArray(value, buffer, offset, len, false);
	}

	public static byte[] intToByteArray(int value, int len)
	{
		return longToByteArray(value, len);
	}

	public static byte[] intToByteArray(int value)
	{
		return longToByteArray(value, 4);
	}

	public static String byteArrayToString(byte[] buffer, int offset, int len)
	{
		// ISO-8859-1 maps each byte to the character of the same value, so any bytes survive the
		// trip to a String and back.
		return new String(buffer, offset, len, StandardCharsets.ISO_8859_1);
	}

	public static String byteArrayToString(byte[] buffer)
	{
		return byteArrayToString(buffer, 0, buffer.length);
	}

	public static String encodeHexString(byte[] buffer, int offset, int len)
	{
		// A null buffer gives an empty string, whatever offset and len are.
		if (buffer == null)
			return "";
		char[] chars = new char[len * 2];
		for (int i = 0; i < len; i++)
		{
			int b = buffer[offset + i] & 0xff;
			chars[i * 2] = HEXCHARS[b >> 4];
			chars[i * 2 + 1] = HEXCHARS[b & 0x0f];
		}
		return new String(chars);
	}

	public static String encodeHexString(byte[] buffer)
	{
		return buffer == null ? "" : encodeHexString(buffer, 0, buffer.length);
	}

	public static byte[] decodeHexString(String hex)
	{
		if (hex == null)
			return null;
		hex = hex.trim();
		// Input is trimmed, then an odd length drops the last character, so "abc" gives the single
		// byte 0xab.
		byte[] ret = new byte[hex.length() / 2];
		for (int i = 0; i < ret.length; i++)
		{
			int hi = Character.digit(hex.charAt(i * 2), 16);
			int lo = Character.digit(hex.charAt(i * 2 + 1), 16);
			if (hi < 0 || lo < 0)
				throw new NumberFormatException("Invalid hex string: " + hex);
			ret[i] = (byte)((hi << 4) | lo);
		}
		return ret;
	}

	public static boolean startsWith(byte[] buffer, byte[] prefix)
	{
		// An empty prefix matches any non-null buffer.
		if (buffer == null || prefix == null || buffer.length < prefix.length)
			return false;
		for (int i = 0; i < prefix.length; i++)
		{
			if (buffer[i] != prefix[i])
				return false;
		}
		return true;
	}

	/**
	 * MPEG-2 CRC-32 (polynomial 0x04C11DB7, no reflection) of the given bytes, starting from crc.
	 * The result is returned with its bytes swapped, so writing it lowest byte first puts the CRC in
	 * the stream most significant byte first, as the transport stream sections need.
	 */
	public static int doCRC32(int crc, byte[] buffer, int offset, int len)
	{
		for (int i = 0; i < len; i++)
			crc = (crc << 8) ^ CRC32TABLE[((crc >>> 24) ^ buffer[offset + i]) & 0xff];
		return Integer.reverseBytes(crc);
	}
}
