/*
 * Lets a reader be handed IO counters for its client and its stream.
 */
package com.lanteza.io;

import com.lanteza.util.IOPerformanceCounter;

public interface ITrackRandomAccessReaderPerformance
{
	public void setClientIOTracker(IOPerformanceCounter clientIOPerformanceCounter);

	public void setStreamIOTracker(IOPerformanceCounter streamIOPerformanceCounter);
}
