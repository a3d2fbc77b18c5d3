/*
 * Reads integers a given number of bits wide, in order.
 */
package com.lanteza.util;

public interface IBitReader
{
	public int getInt(int bits);

	public int peekInt(int bits);

	public void skip(int bits);

	public int remaining();
}
