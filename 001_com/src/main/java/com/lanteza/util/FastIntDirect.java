package com.lanteza.util;

/**
 * A table of int values held in memory.
 */
public class FastIntDirect extends FastBufferBase implements IFastIntBuffer
{
	public int get(int entry)
	{
		return (int)value(entry, 0);
	}

	public int get(int entry, int item)
	{
		return (int)value(entry, item);
	}

	/**
	 * The sum of the first value of every entry.
	 */
	public long getIntSum()
	{
		// The sum is kept as a long so that many values do not wrap as an int would.
		long sum = 0;
		int len = length();
		for (int i = 0; i < len; i++)
			sum += value(i, 0);
		return sum;
	}
}
