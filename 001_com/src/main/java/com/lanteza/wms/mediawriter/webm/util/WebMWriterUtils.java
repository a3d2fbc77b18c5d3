package com.lanteza.wms.mediawriter.webm.util;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import com.lanteza.wms.mediawriter.webm.WebMWriterGroupItem;
import com.lanteza.wms.mediawriter.webm.WebMWriterOutputStream;

// writes EBML elements: the id with its marker bits as given, a variable length size, then the data
public class WebMWriterUtils
{
	// size field of master elements whose size is filled in when they end
	public static final int GROUP_SIZE_LENGTH = 8;

	private static final SecureRandom random = new SecureRandom();

	public static void writeId(WebMWriterOutputStream os, long id)
	{
		int len = 1;
		while (len < 4 && (id >>> (8 * len)) != 0)
			len++;
		for (int i = len - 1; i >= 0; i--)
			os.write((int)((id >>> (8 * i)) & 0xff));
	}

	public static byte[] encodeSize(long size, int len)
	{
		byte[] ret = new byte[len];
		long value = size | (1L << (7 * len));
		for (int i = 0; i < len; i++)
			ret[i] = (byte)((value >>> (8 * (len - 1 - i))) & 0xff);
		return ret;
	}

	public static void writeSize(WebMWriterOutputStream os, long size)
	{
		int len = 1;
		while (len < 8 && size >= (1L << (7 * len)) - 1)
			len++;
		byte[] bytes = encodeSize(size, len);
		os.write(bytes, 0, bytes.length);
	}

	public static WebMWriterGroupItem pushGroupStart(WebMWriterOutputStream os, long id)
	{
		writeId(os, id);
		int sizePosition = os.size();
		byte[] placeholder = new byte[GROUP_SIZE_LENGTH];
		os.write(placeholder, 0, placeholder.length);
		return new WebMWriterGroupItem(id, sizePosition, os.size());
	}

	public static void popGroupStart(WebMWriterOutputStream os, WebMWriterGroupItem item)
	{
		byte[] size = encodeSize(os.size() - item.getDataPosition(), GROUP_SIZE_LENGTH);
		os.writeAt(item.getSizePosition(), size, 0, size.length);
	}

	// a master element of the given size; a size of 0xffffffffffffff marks an unknown size
	public static void writeGroupStart(WebMWriterOutputStream os, long id, long size)
	{
		writeId(os, id);
		byte[] bytes = encodeSize(size, GROUP_SIZE_LENGTH);
		os.write(bytes, 0, bytes.length);
	}

	public static void writeBytes(WebMWriterOutputStream os, long id, byte[] value)
	{
		writeId(os, id);
		writeSize(os, value.length);
		os.write(value, 0, value.length);
	}

	public static void writeString(WebMWriterOutputStream os, long id, String value)
	{
		writeBytes(os, id, value.getBytes(StandardCharsets.UTF_8));
	}

	public static void writeUnsignedLong(WebMWriterOutputStream os, long id, long value)
	{
		int len = 1;
		while (len < 8 && (value >>> (8 * len)) != 0)
			len++;
		byte[] bytes = new byte[len];
		for (int i = 0; i < len; i++)
			bytes[i] = (byte)((value >>> (8 * (len - 1 - i))) & 0xff);
		writeBytes(os, id, bytes);
	}

	public static void writeUnsignedInt(WebMWriterOutputStream os, long id, int value)
	{
		writeUnsignedLong(os, id, value & 0xffffffffL);
	}

	public static void writeDouble(WebMWriterOutputStream os, long id, double value)
	{
		long bits = Double.doubleToLongBits(value);
		byte[] bytes = new byte[8];
		for (int i = 0; i < 8; i++)
			bytes[i] = (byte)((bits >>> (8 * (7 - i))) & 0xff);
		writeBytes(os, id, bytes);
	}

	public static byte[] generateUUID(int len)
	{
		byte[] ret = new byte[len];
		random.nextBytes(ret);
		return ret;
	}

	// a random unsigned 64 bit value with the top bit clear, as used for track ids
	public static byte[] generateUUID()
	{
		byte[] ret = generateUUID(8);
		ret[0] &= 0x7f;
		return ret;
	}
}
