/*
 * Shared state for one indexed segment: start and stop timecodes, a segment number, per-segment
 * CENC info and a creation date. Subclasses supply the rest of IHTTPStreamerMPEGDashIndexItem.
 * getIndex() is the value HTTPStreamerMPEGDashIndexItem's time lookup treats as a 1-based list
 * position.
 */
package com.lanteza.wms.httpstreamer.mpegdashstreaming.file;

import com.lanteza.wms.drm.cenc.CencInfo;

import java.util.Date;

public abstract class HTTPStreamerMPEGDashIndexItemBase implements IHTTPStreamerMPEGDashIndexItem
{
	/**
	 * The by-time chunk lookup compares start timecodes to millisecond values.
	 */
	private long startTimecode = 0;
	private long stopTimecode = 0;
    private int index = 0;
    private CencInfo encInfo = null;
    private Date creationDate = null;

	public HTTPStreamerMPEGDashIndexItemBase()
	{
	}
	
	public long getStartTimecode()
	{
		return startTimecode;
	}

	public void setStartTimecode(long startTimecode)
	{
		this.startTimecode = startTimecode;
	}

	public long getStopTimecode()
	{
		return stopTimecode;
	}

	public void setStopTimecode(long stopTimecode)
	{
		this.stopTimecode = stopTimecode;
	}

	public int getIndex()
	{
		return index;
	}
	
	public void setIndex(int index)
	{
		this.index = index;
	}
	
	public void setEncInfo(CencInfo encInfo)
	{
		this.encInfo = encInfo;
	}
	
	public CencInfo getEncInfo()
	{
		return encInfo;
	}
	
	public void setCreationDate(Date creationDate)
	{
		this.creationDate = creationDate;
	}
	
	public Date getCreationDate()
	{
		return creationDate;
	}

}
