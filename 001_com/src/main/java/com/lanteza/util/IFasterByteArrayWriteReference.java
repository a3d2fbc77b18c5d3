package com.lanteza.util;

public interface IFasterByteArrayWriteReference
{
	/**
	 * Writes the bytes. With reference true the stream keeps the array itself instead of a copy,
	 * so the caller must not change those bytes afterwards.
	 */
	public void write(byte[] buffer, int offset, int len, boolean reference);
}
