package com.lanteza.util;

/**
 * Extends a counter of a few bits that wraps (an RTP or MPEG timestamp) to a steadily growing long.
 * Each new low value is placed in the wrap period that keeps it nearest the value before it.
 */
public class RolloverLong
{
	/**
	 * For 32 bits, a value of 0xFFFFFFF0 followed by a low value of 0x10 becomes 0x100000010, not
	 * 0x10.
	 */
	private final long mask;
	private final long range;
	private long value = 0;
	private long highBits = 0;
	private boolean isSet = false;

	public RolloverLong(int bits)
	{
		this.range = 1L << bits;
		this.mask = range - 1;
	}

	public long get()
	{
		return value;
	}

	public void set(long lowValue)
	{
		lowValue &= mask;
		// The first value gets no unwrapping; it only takes any high bits set before it.
		if (!isSet)
		{
			value = highBits | lowValue;
			isSet = true;
			return;
		}
		long candidate = (value & ~mask) | lowValue;
		long diff = candidate - value;
		// A jump of more than half the range counts as a wrap into the neighbouring period. A real
		// jump that large cannot be told apart from a wrap.
		if (diff > range / 2)
			candidate -= range;
		else if (diff < -(range / 2))
			candidate += range;
		value = candidate;
	}

	/**
	 * Sets the full value, wrap periods included.
	 */
	public void setAbs(long value)
	{
		// Marks the value as set, so the next set() unwraps relative to this value.
		this.value = value;
		this.isSet = true;
	}

	/**
	 * Sets the bits above the counter's own, keeping its low bits.
	 */
	public void setHighBits(long highBits)
	{
		this.highBits = highBits & ~mask;
		this.value = this.highBits | (value & mask);
	}
}
