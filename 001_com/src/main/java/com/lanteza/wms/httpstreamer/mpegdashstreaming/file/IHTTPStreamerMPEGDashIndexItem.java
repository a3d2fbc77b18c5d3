/*
 * Contract for one entry of an MPEG-DASH index: a numbered time span given by start and stop
 * timecodes, plus optional CENC encryption info and a creation date.
 */
package com.lanteza.wms.httpstreamer.mpegdashstreaming.file;

import com.lanteza.wms.drm.cenc.CencInfo;

import java.util.Date;

/**
 * MPEG-DASH base index item
 */
public interface IHTTPStreamerMPEGDashIndexItem
{
	public long getStartTimecode();
	public void setStartTimecode(long startTimecode);
	public long getStopTimecode();
	public void setStopTimecode(long stopTimecode);
	public int getIndex();
	public void setIndex(int index);
	
	public void setEncInfo(CencInfo encInfo);
	public CencInfo getEncInfo();
	
	public void setCreationDate(Date date);
	public Date getCreationDate();
}
