/*
 * Contract for the player attached to a stream. MediaStreamFactory creates the player from the
 * stream type's play class, attaches it with setPlayer, and only then calls init with the stream
 * and the stream map. After that, names are set, switched or stopped, and playback is driven
 * through play, seek, pause, reset and close.
 */
package com.lanteza.wms.stream;

import com.lanteza.wms.amf.AMFObj;

import java.io.OutputStream;

public interface IMediaStreamPlay
{
	public void init(IMediaStream parent, MediaStreamMap streams);
	public IMediaStream getParent();
	public void setBufferTime(int bufferTime);
	public void setName(String name, String altName, String streamExt, String queryStr, double playStart, double playLen, int playTransition);
	public void switchName(String name, String altName, String streamExt, String queryStr, double playStart, double playLen, int playTransition);
	public void stopName(String name, String altName, String streamExt, String queryStr, double playStart, double playLen, int playTransition);
	public void initLiveStreamRepeating(String liveStreamPacketizer, String liveStreamRepeater);
	public int play(OutputStream outStream, AMFObj audioHeaderObj, AMFObj videoHeaderObj, AMFObj dataHeaderObj, long[] packetCounts);
	public boolean play();
	public void seek(int location);
	public void pause(int playState, long location);
	public void pauseRaw(int playState, long location);
	public void reset(boolean startPlaying);
	public void resetNoLookup();
	public void interruptPlay();
	public void startPlay();
	public void switchPlay();
	public void close();
	public void shutdown();
	public void updateLoggingValues();
	public double length();
	public long size();
}
