/*
 * Low-level AMF3 codecs: the variable-length 29-bit integer, and UTF-8 strings whose integer
 * header holds either a string-table index (low bit 0) or an inline byte length (low bit 1).
 */
package com.lanteza.wms.amf;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class AMF3Utils
{
	public static int deserializeInt(ByteBuffer buffer)
	{
		int value = 0;
		// The first three bytes give seven bits each, with the high bit marking that another byte
		// follows; e.g. 0x81 0x00 reads as (1 << 7) | 0 = 128.
		for (int i = 0; i < 3; i++)
		{
			int b = buffer.get() & 0xFF;
			if ((b & 0x80) == 0)
				return (value << 7) | b;
			value = (value << 7) | (b & 0x7F);
		}
		// A fourth byte contributes all eight of its bits, for 29 bits in all.
		return (value << 8) | (buffer.get() & 0xFF);
	}

	public static void serializeInt(DataOutputStream out, int value) throws IOException
	{
		// Only the low 29 bits are encoded; e.g. 300 takes the two-byte form 0x82 0x2C.
		value &= 0x1FFFFFFF;
		if (value < 0x80)
			out.write(value);
		else if (value < 0x4000)
		{
			out.write(((value >> 7) & 0x7F) | 0x80);
			out.write(value & 0x7F);
		}
		else if (value < 0x200000)
		{
			out.write(((value >> 14) & 0x7F) | 0x80);
			out.write(((value >> 7) & 0x7F) | 0x80);
			out.write(value & 0x7F);
		}
		else
		{
			out.write(((value >> 22) & 0x7F) | 0x80);
			out.write(((value >> 15) & 0x7F) | 0x80);
			out.write(((value >> 8) & 0x7F) | 0x80);
			out.write(value & 0xFF);
		}
	}

	public static String readUTF(ByteBuffer buffer, int length)
	{
		if (length > buffer.remaining())
			throw new BufferUnderflowException();
		byte[] bytes = new byte[length];
		buffer.get(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	public static String deserializeString(ByteBuffer buffer, AMFDataContextDeserialize context)
	{
		int ref = deserializeInt(buffer);
		if ((ref & 0x01) == 0)
			return context.getString(ref >> 1);
		String value = readUTF(buffer, ref >> 1);
		// The empty string never enters the table, since serializeZeroLengthString always sends it
		// inline.
		if (value.length() > 0)
			context.addString(value);
		return value;
	}

	public static void serializeString(DataOutputStream out, String value) throws IOException
	{
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		serializeInt(out, (bytes.length << 1) | 0x01);
		out.write(bytes);
	}

	public static void serializeZeroLengthString(DataOutputStream out) throws IOException
	{
		out.write(0x01);
	}
}
