/*
 * Holds one machine sample as three ints in the inherited data array: CPU usage in slot 0, memory
 * in slot 1 and disk in slot 2. toString prints dateTime and then the three values in that order.
 */
package com.lanteza.wms.stats.entry;

import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;

import org.joda.time.DateTime;

public class StatsEntryMachine extends StatsEntry
{
	private final void initData()
	{
		data = new int[3];
		for (int i = 0; i < 3; i++)
		{
			data[i] = 0;
		}
	}

	public StatsEntryMachine()
	{
		initData();
	}

	public StatsEntryMachine(DateTime dt)
	{
		super(dt);
		// Runs after super(dt), so the three-slot array set here is the one the entry keeps.
		initData();
	}

	public void setCPUUsage(int cpuUsage)
	{
		data[0] = cpuUsage;
	}

	public int getCPUUsage()
	{
		return data[0];
	}

	public void setMemoryUsage(int memoryUsage)
	{
		data[1] = memoryUsage;
	}

	public int getMemoryUsage()
	{
		return data[1];
	}

	public void setDiskUsage(int diskUsage)
	{
		data[2] = diskUsage;
	}

	public int getDiskUsage()
	{
		return data[2];
	}
	
	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder(Utils.valueOf("", 0x2f * 0x19) + dateTime);
		result.append(Severity.toString(0xaf / 0x1f, "") + getCPUUsage() + Utils.valueOf("", 0x10 + 0x36) + getMemoryUsage() + Utils.valueOf("", 0x76 / 0x27) + getDiskUsage());
		return result.toString();
	}
	
}
