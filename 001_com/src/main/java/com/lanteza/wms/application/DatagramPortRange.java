/*
 * Checks ports against an inclusive range, and the constructor swaps reversed bounds, so (9000,
 * 8000) accepts 8000 through 9000.
 */
package com.lanteza.wms.application;

public class DatagramPortRange
{
	private int min = 0;
	private int max = 65535;

	public DatagramPortRange(int min, int max)
	{
		this.min = Math.min(min, max);
		this.max = Math.max(min, max);
	}

	public static DatagramPortRange createAllPorts()
	{
		return new DatagramPortRange(0, 65535);
	}

	public boolean isValid(int port)
	{
		return port >= min && port <= max;
	}
}
