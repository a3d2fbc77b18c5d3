/*
 * Declares a start timecode, a stop timecode and a position index for one item of an HDS index.
 */
package com.lanteza.wms.httpstreamer.sanjosestreaming.file;

public interface IHTTPStreamerSanJoseIndexItem
{
	public long getStartTimecode();

	public void setStartTimecode(long startTimecode);

	public long getStopTimecode();

	public void setStopTimecode(long stopTimecode);

	public int getIndex();

	public void setIndex(int index);
}
