/*
 * A part of a byte array: the array, the start offset and the byte count.
 */
package com.lanteza.util;

public interface IPacketFragment
{
	public byte[] getBuffer();

	public void setBuffer(byte[] buffer);

	public int getOffset();

	public void setOffset(int offset);

	public int getLen();

	public void setLen(int len);
}
