package com.lanteza.wms.dvr;

/**
 * An inclusive range of manifest indexes; empty when either end is negative.
 */
public class IndexRange
{
	private int startIndex = -1;
	/**
	 * The -1 defaults make new IndexRange() empty.
	 */
	private int endIndex = -1;

	public IndexRange()
	{
	}

	public IndexRange(int startIndex, int endIndex)
	{
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}

	public int getStartIndex()
	{
		return startIndex;
	}

	public int getEndIndex()
	{
		return endIndex;
	}

	public boolean isEmpty()
	{
		// Both ends are inclusive, so (3,3) holds one index and (3,2) holds none.
		return startIndex < 0 || endIndex < 0 || endIndex < startIndex;
	}

	public boolean isInRange(int index)
	{
		return !isEmpty() && index >= startIndex && index <= endIndex;
	}
}
