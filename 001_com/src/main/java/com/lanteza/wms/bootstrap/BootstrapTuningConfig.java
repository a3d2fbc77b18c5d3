/*
 * Holds the heap size and garbage-collector settings as raw strings, each null until set;
 * BootstrapTuningResult interprets them.
 */
package com.lanteza.wms.bootstrap;

public class BootstrapTuningConfig
{
	private String heapSize = null;
	private String garbageCollector = null;

	public String getHeapSize()
	{
		return heapSize;
	}

	public void setHeapSize(String heapSize)
	{
		this.heapSize = heapSize;
	}

	public String getGarbageCollector()
	{
		return garbageCollector;
	}

	public void setGarbageCollector(String garbageCollector)
	{
		this.garbageCollector = garbageCollector;
	}
}
