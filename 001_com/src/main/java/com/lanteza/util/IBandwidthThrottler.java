package com.lanteza.util;

/**
 * Writers should send no more than the allocation returned.
 */
public interface IBandwidthThrottler
{
	/**
	 * Waits until bytes may be written and returns how many of the requested ones: at most requested.
	 */
	public long getByteAllocation(int requested);
}
