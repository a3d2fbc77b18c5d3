/*
 * Stores an index item's start and stop timecodes and its position, all defaulting to zero. The
 * interface's getters and setters read and write them without validation, so a stop timecode
 * earlier than the start is stored as given.
 */
package com.lanteza.wms.httpstreamer.smoothstreaming.file;

public abstract class HTTPStreamerSmoothStreamerIndexItemBase implements IHTTPStreamerSmoothStreamerIndexItem
{
	
	private long startTimecode = 0;
	private long stopTimecode = 0;
	private int index = 0;
	
	@Override
	public long getStartTimecode()
	{
		return startTimecode;
	}
	
	@Override
	public void setStartTimecode(long startTimecode)
	{
		this.startTimecode = startTimecode;
	}
	
	@Override
	public long getStopTimecode()
	{
		return stopTimecode;
	}
	
	@Override
	public void setStopTimecode(long stopTimecode)
	{
		this.stopTimecode = stopTimecode;
	}
	
	@Override
	public int getIndex()
	{
		return index;
	}
	
	@Override
	public void setIndex(int index)
	{
		this.index = index;
	}
	
}
