/*
 * Takes a snapshot of the processor count, which is at least one, and of the JVM's maximum heap in
 * whole megabytes.
 */
package com.lanteza.wms.bootstrap;

public class BootstrapSystemTuningInfo
{
	private int cores = 1;
	private long heapMemory = 0;

	public static BootstrapSystemTuningInfo getSystemTuningInfo()
	{
		BootstrapSystemTuningInfo info = new BootstrapSystemTuningInfo();
		info.cores = Math.max(1, Runtime.getRuntime().availableProcessors());
		// maxMemory is in bytes, and the division truncates: 1610612736 bytes gives 1536.
		info.heapMemory = Runtime.getRuntime().maxMemory() / (1024 * 1024);
		return info;
	}

	public int getCores()
	{
		return cores;
	}

	// megabytes
	public long getHeapMemory()
	{
		return heapMemory;
	}
}
