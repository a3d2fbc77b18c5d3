/*
 * Contract for the object that plays a live stream; MediaStreamLivePlay forwards its calls to one,
 * and NullLivePlayer implements it with mostly empty methods. In the callers here, init receives
 * the stream and stream map and is called on a new player before any other method.
 */
package com.lanteza.wms.stream.live;

import com.lanteza.wms.amf.AMFObj;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamMap;

import java.io.OutputStream;

public interface ILivePlayer
{
	public void init(IMediaStream mediaStream, MediaStreamMap streamMap);
	/**
	 * The play methods come in pairs, with and without an explicit stream; NullLivePlayer returns
	 * 0 from the int forms and the open state of its init stream from the boolean forms.
	 */
	public int play(IMediaStream mediaStream, OutputStream outStream, AMFObj audioHeaderObj, AMFObj videoHeaderObj, AMFObj dataHeaderObj, long[] packetCounts);
	public int play(OutputStream outStream, AMFObj audioHeaderObj, AMFObj videoHeaderObj, AMFObj dataHeaderObj, long[] packetCounts);
	public boolean play(IMediaStream mediaStream);
	public boolean play();
	public void close();
	public void resetNoLookup();
	public void reset(boolean sendPlayComplete);
	public void pause(int playState, long timecode);
	public void pauseRaw(int playState, long timecode);
	public void seek(int timecode);
	public void setBufferTime(int bufferTime);
	public void shutdown();
	public void stopName(String name, String altName, String streamExt, String queryStr, double playStart, double playLen, int playTransition);
	public void switchName(String name, String altName, String streamExt, String queryStr, double playStart, double playLen, int playTransition);
	public void setName(String name, String altName, String streamExt, String queryStr, double playStart, double playLen, int playTransition);
	public void interruptPlay();
	public void startPlay();
	public void switchPlay();
	public void updateLoggingValues();
	public double length();
	public long size();
}
