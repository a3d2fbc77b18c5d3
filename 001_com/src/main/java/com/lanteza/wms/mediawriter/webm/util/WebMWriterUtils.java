package com.lanteza.wms.mediawriter.webm.util;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import com.lanteza.util.BufferUtils;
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
		// Uses the bytes up to the highest nonzero one, at most 4: 0x4286 takes 2.
		while (len < 4 && (id >>> (8 * len)) != 0)
			len++;
		os.write(BufferUtils.longToByteArray(id, len), 0, len);
	}

	public static byte[] encodeSize(long size, int len)
	{
		// Sets the marker bit just above the 7*len value bits: size 5 in 1 byte is 0x85, and in 8
		// bytes it is 0x01 followed by six zero bytes and 0x05.
		return BufferUtils.longToByteArray(size | (1L << (7 * len)), len);
	}

	public static void writeSize(WebMWriterOutputStream os, long size)
	{
		int len = 1;
		// A value with all bits set would read back as unknown size, so 127 takes 2 bytes: 0x40
		// 0x7F.
		while (len < 8 && size >= (1L << (7 * len)) - 1)
			len++;
		byte[] bytes = encodeSize(size, len);
		os.write(bytes, 0, bytes.length);
	}

	public static WebMWriterGroupItem pushGroupStart(WebMWriterOutputStream os, long id)
	{
		writeId(os, id);
		int sizePosition = os.size();
		// Zero bytes for now; popGroupStart overwrites them once the data length is known.
		byte[] placeholder = new byte[GROUP_SIZE_LENGTH];
		os.write(placeholder, 0, placeholder.length);
		return new WebMWriterGroupItem(id, sizePosition, os.size());
	}

	public static void popGroupStart(WebMWriterOutputStream os, WebMWriterGroupItem item)
	{
		// Measured from the data start to the current end, so every child must be written before
		// this call.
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
		// Uses the fewest bytes; 0 writes one zero byte.
		while (len < 8 && (value >>> (8 * len)) != 0)
			len++;
		writeBytes(os, id, BufferUtils.longToByteArray(value, len));
	}

	public static void writeUnsignedInt(WebMWriterOutputStream os, long id, int value)
	{
		// The int is taken as unsigned: -1 writes 0xffffffff.
		writeUnsignedLong(os, id, value & 0xffffffffL);
	}

	public static void writeDouble(WebMWriterOutputStream os, long id, double value)
	{
		writeBytes(os, id, BufferUtils.longToByteArray(Double.doubleToLongBits(value), 8));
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
		// Keeps the value positive when read back into a signed long.
		ret[0] &= 0x7f;
		return ret;
	}
}
