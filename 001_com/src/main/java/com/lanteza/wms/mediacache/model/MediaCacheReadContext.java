/*
 * Pairs a media cache reader with a request priority, which defaults to PRIORITY_MED; the three
 * priority constants are 100 apart, and PRIORITY_HIGH has the largest value.
 */
package com.lanteza.wms.mediacache.model;

public class MediaCacheReadContext
{
	public static final int PRIORITY_HIGH = 300;
	public static final int PRIORITY_MED = 200;
	public static final int PRIORITY_LOW = 100;
	private IMediaCacheReader reader = null;
	private int priority = PRIORITY_MED;

	/**
	 * The priority stays at PRIORITY_MED unless the two-argument constructor is used.
	 */
	public MediaCacheReadContext(IMediaCacheReader reader)
	{
		this.reader = reader;
	}
	
	public MediaCacheReadContext(IMediaCacheReader reader, int priority)
	{
		this.reader = reader;
		this.priority = priority;
	}

	public IMediaCacheReader getReader()
	{
		return reader;
	}

	public void setReader(IMediaCacheReader reader)
	{
		this.reader = reader;
	}

	public int getPriority()
	{
		return priority;
	}

	public void setPriority(int priority)
	{
		this.priority = priority;
	}
	
}
