package com.lanteza.wms.mediareader.h264;

// where each track cursor of an H264Cursor stands
public class H264CursorPosition
{
	/**
	 * The defaults mean no track and everything at end; setCurrentPosition with them moves no
	 * cursor but ends every track.
	 */
	public long videoSample = -1;
	public long audioSample = -1;
	public long dataSample = -1;
	public boolean videoAtEnd = true;
	public boolean audioAtEnd = true;
	public boolean dataAtEnd = true;
	public boolean reverse = false;
}
