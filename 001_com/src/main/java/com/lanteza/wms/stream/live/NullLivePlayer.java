/*
 * Implements the live player contract with methods that write no packets: init keeps the stream
 * and stream map, setName keeps the play range and transition, the boolean play forms report
 * whether the init stream is open, and the rest return zero or do nothing.
 */
package com.lanteza.wms.stream.live;

import com.lanteza.wms.amf.AMFObj;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamMap;

import java.io.OutputStream;

/**
 * Player that sends nothing by itself. Live repeater players extend it and write the packets
 * they pull from their origin.
 */
public class NullLivePlayer implements ILivePlayer
{
	protected IMediaStream parentStream = null;
	protected MediaStreamMap streamMap = null;
	/**
	 * These start at 0.0 and -1.0, change only in setName, and are open to subclasses.
	 */
	protected double playStart = 0.0;
	protected double playLen = -1.0;
	protected int playTransition = 0;

	public void init(IMediaStream mediaStream, MediaStreamMap streamMap)
	{
		this.parentStream = mediaStream;
		this.streamMap = streamMap;
	}

	public int play(IMediaStream mediaStream, OutputStream outStream, AMFObj audioHeaderObj, AMFObj videoHeaderObj, AMFObj dataHeaderObj, long[] packetCounts)
	{
		// Reports zero from both int play forms and writes nothing to outStream.
		return 0;
	}

	public int play(OutputStream outStream, AMFObj audioHeaderObj, AMFObj videoHeaderObj, AMFObj dataHeaderObj, long[] packetCounts)
	{
		return 0;
	}

	public boolean play(IMediaStream mediaStream)
	{
		// Ignores the stream argument and checks only the stream given to init; it returns false
		// before init.
		return parentStream != null && parentStream.isOpen();
	}

	public boolean play()
	{
		return parentStream != null && parentStream.isOpen();
	}

	public void close()
	{
	}

	public void resetNoLookup()
	{
	}

	public void reset(boolean sendPlayComplete)
	{
	}

	public void pause(int playState, long timecode)
	{
	}

	public void pauseRaw(int playState, long timecode)
	{
	}

	public void seek(int timecode)
	{
	}

	public void setBufferTime(int bufferTime)
	{
	}

	public void shutdown()
	{
	}

	public void stopName(String name, String altName, String streamExt, String queryStr, double playStart, double playLen, int playTransition)
	{
	}

	public void switchName(String name, String altName, String streamExt, String queryStr, double playStart, double playLen, int playTransition)
	{
	}

	public void setName(String name, String altName, String streamExt, String queryStr, double playStart, double playLen, int playTransition)
	{
		// Of the three name methods only this one stores anything, and the name strings themselves
		// are dropped.
		this.playStart = playStart;
		this.playLen = playLen;
		this.playTransition = playTransition;
	}

	public void interruptPlay()
	{
	}

	public void startPlay()
	{
	}

	public void switchPlay()
	{
	}

	public void updateLoggingValues()
	{
	}

	public double length()
	{
		return 0.0;
	}

	public long size()
	{
		return 0;
	}
}
