/*
 * Holds fast-play settings: a speed multiplier, a frame rate, and a direction, plus a start
 * timecode and a start offset that callers set after construction.
 */
package com.lanteza.wms.stream;

public class FastPlaySettings
{
	private double multiplier = 1.0;
	private double fps = 1.0;
	private int direction = 1;
	private long startTC = 0;
	private long startTCOffset = 0;

	public FastPlaySettings(double multiplier, double fps, int direction)
	{
		this.multiplier = multiplier;
		this.fps = fps;
		// Any negative value becomes -1, and zero or any positive value becomes 1.
		this.direction = direction < 0 ? -1 : 1;
	}

	public double getMultiplier()
	{
		return multiplier;
	}

	public double getFps()
	{
		return fps;
	}

	public int getDirection()
	{
		return direction;
	}

	public long getStartTC()
	{
		return startTC;
	}

	public void setStartTC(long startTC)
	{
		this.startTC = startTC;
	}

	public long getStartTCOffset()
	{
		return startTCOffset;
	}

	public void setStartTCOffset(long startTCOffset)
	{
		this.startTCOffset = startTCOffset;
	}
}
