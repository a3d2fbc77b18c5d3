/*
 * Holds one playlist entry: its URL, name, extension, query string, requested start, length and
 * reset mode. It also keeps fields filled during playback, such as duration, size, reader state
 * and start/stop timecodes. A value of -1 marks an unset start or stop timecode, which the two
 * validity checks test. Unset fields keep their initializer values: playStart -2, playLen -1,
 * playReset 1, an empty query string and MediaStream.BASE_STREAM_EXT as the extension.
 */
package com.lanteza.wms.stream.file;

import com.lanteza.wms.stream.MediaStream;

import java.net.URL;

public class PlaylistNode
{
	private URL url = null;
	private String name = null;
	private String id = null;
	private int duration = 0;
	private int size = 0;
	private Object extra = null;
	/**
	 * MediaStreamFilePlay.setName overwrites playStart, playLen and playReset with the caller's
	 * values.
	 */
	private double playStart = -2;
	private double playLen = -1;
	private int playReset = 1;
	private String streamExt = MediaStream.BASE_STREAM_EXT;
	private String queryStr = "";
	/**
	 * Opaque per-node state, stored and returned exactly as given.
	 */
	private Object readerData = null; 
	/**
	 * -1 means unset, so a real timecode equal to -1 would also read as not valid.
	 */
	private long startTC = -1L;
	private long stopTC = -1L;
	private boolean sentStreamNotFound = false;
	
	/**
	 * Re-nulls extra and readerData, which the field initializers already set to null.
	 */
	public PlaylistNode()
	{
		extra = null;
		readerData = null;
	}

	public Object getExtra()
	{
		return extra;
	}

	public void setExtra(Object extra)
	{
		this.extra = extra;
	}

	public int getDuration()
	{
		return duration;
	}

	public void setDuration(int duration)
	{
		this.duration = duration;
	}

	public int getSize()
	{
		return size;
	}

	public void setSize(int size)
	{
		this.size = size;
	}

	public String getID()
	{
		return id;
	}

	public void setID(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public URL getURL()
	{
		return url;
	}

	public void setURL(URL url)
	{
		this.url = url;
	}

	public double getPlayLen()
	{
		return playLen;
	}

	public void setPlayLen(double playLen)
	{
		this.playLen = playLen;
	}

	public int getPlayReset()
	{
		return playReset;
	}

	public void setPlayReset(int playReset)
	{
		this.playReset = playReset;
	}

	public double getPlayStart()
	{
		return playStart;
	}

	public void setPlayStart(double playStart)
	{
		this.playStart = playStart;
	}

	public String getStreamExt()
	{
		return streamExt;
	}

	public void setStreamExt(String streamExt)
	{
		this.streamExt = streamExt;
	}

	public String getQueryStr()
	{
		return queryStr;
	}

	public void setQueryStr(String queryStr)
	{
		this.queryStr = queryStr;
	}

	public Object getReaderData()
	{
		return readerData;
	}

	public void setReaderData(Object readerData)
	{
		this.readerData = readerData;
	}

	public long getStartTC()
	{
		return startTC;
	}
	
	public boolean isStartTCValid()
	{
		return (startTC != -1L);
	}

	public void setStartTC(long startTC)
	{
		this.startTC = startTC;
	}

	public long getStopTC()
	{
		return stopTC;
	}
	
	public void setStopTC(long stopTC)
	{
		this.stopTC = stopTC;
	}
	
	public boolean isStopTCValid()
	{
		return (stopTC != -1L);
	}

	public boolean isSentStreamNotFound() {
		return sentStreamNotFound;
	}

	public void setSentStreamNotFound(boolean sentStreamNotFound) {
		this.sentStreamNotFound = sentStreamNotFound;
	}
}
