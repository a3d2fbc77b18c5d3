/*
 * Base for chunk index entries: stores a start timecode, stop timecode and position.
 * HTTPStreamerSanJoseIndexItem.getTrimmedDuration subtracts the first entry's start from the last
 * entry's stop.
 */
package com.lanteza.wms.httpstreamer.sanjosestreaming.file;

public abstract class HTTPStreamerSanJoseIndexItemBase implements IHTTPStreamerSanJoseIndexItem
{
	private long startTimecode = 0;
	private long stopTimecode = 0;
	/**
	 * Set through setIndex. No constructor assigns it.
	 */
	private int index = 0;
	
	
	public HTTPStreamerSanJoseIndexItemBase()
	{
	}

	@Override
	public long getStartTimecode() {
		return startTimecode;
	}

	@Override
	public void setStartTimecode(long startTimecode) {
		this.startTimecode = startTimecode;
	}

	@Override
	public long getStopTimecode() {
		return stopTimecode;
	}

	@Override
	public void setStopTimecode(long stopTimecode) {
		this.stopTimecode = stopTimecode;
	}

	@Override
	public int getIndex() {
		return index;
	}

	@Override
	public void setIndex(int index) {
		this.index = index;
	}
}
