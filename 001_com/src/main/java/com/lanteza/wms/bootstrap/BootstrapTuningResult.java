/*
 * Combines the raw tuning strings with a BootstrapSystemTuningInfo snapshot into two settled
 * values, read back through its getters.
 */
package com.lanteza.wms.bootstrap;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.Locale;

public class BootstrapTuningResult
{
	private long heapSize = 0;
	private String gcStr = null;

	// the heap (megabytes) and collector the config asks for; what the JVM runs with where it names no value
	public static BootstrapTuningResult calculateTuning(BootstrapSystemTuningInfo systemTuningInfo, BootstrapTuningConfig tuningConfig)
	{
		// tuningConfig must not be null. Bootstrap.getTuningConfig returns null for a missing or
		// unreadable file, so callers handle that case first.
		BootstrapTuningResult result = new BootstrapTuningResult();
		long heapSize = parseSize(tuningConfig.getHeapSize());
		// A missing, non-positive or unparsable heap size falls back to the snapshot's maximum
		// heap.
		result.heapSize = heapSize > 0 ? heapSize : systemTuningInfo.getHeapMemory();

		String gcStr = tuningConfig.getGarbageCollector();
		// A value that still holds an unresolved ${...} placeholder counts as unset. In that case
		// the names of the JVM's collectors, joined with commas, are used instead.
		if (gcStr == null || gcStr.trim().length() == 0 || gcStr.indexOf("${") >= 0)
		{
			StringBuilder sb = new StringBuilder();
			for (GarbageCollectorMXBean gc : ManagementFactory.getGarbageCollectorMXBeans())
				sb.append(sb.length() > 0 ? ", " : "").append(gc.getName());
			gcStr = sb.toString();
		}
		result.gcStr = gcStr.trim();
		return result;
	}

	/**
	 * Returns megabytes. A trailing g multiplies by 1024, and a trailing m or no suffix is taken
	 * as is. So "2G" gives 2048, "512m" gives 512, and "1.5g" fails to parse and gives -1, as does
	 * null.
	 */
	private static final long parseSize(String size)
	{
		if (size == null)
			return -1;
		String value = size.trim().toLowerCase(Locale.ENGLISH);
		long multiplier = 1;
		if (value.endsWith("g"))
			multiplier = 1024;
		if (value.endsWith("g") || value.endsWith("m"))
			value = value.substring(0, value.length() - 1).trim();
		try
		{
			return Long.parseLong(value) * multiplier;
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	public long getHeapSize()
	{
		return heapSize;
	}

	public String getGCStr()
	{
		return gcStr;
	}
}
