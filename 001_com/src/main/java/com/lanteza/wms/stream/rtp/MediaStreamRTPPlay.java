/*
 * Adapts the generic play object to RTP by handing packet sending to an RTPPlayer that init
 * creates, so init must run before any other method here. The lifecycle calls that reset (reset,
 * resetNoLookup, startPlay, close) only clear the player's selection state. The name, seek, pause
 * and shutdown calls do nothing. length and size read the parent's RTP stream and give 0 when it,
 * or its reader, is missing.
 */
package com.lanteza.wms.stream.rtp;

import com.lanteza.wms.amf.AMFObj;
import com.lanteza.wms.rtp.model.RTPStream;
import com.lanteza.wms.stream.IMediaReader;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.stream.MediaStreamPlay;

import java.io.OutputStream;

/**
 * Play class of the streams of RTSP sessions: the RTP stream's idle call makes it send the stream
 * to the session's RTP tracks.
 */
public class MediaStreamRTPPlay extends MediaStreamPlay
{
	protected RTPPlayer rtpPlayer = null;

	public void init(IMediaStream stream, MediaStreamMap streamMap)
	{
		super.init(stream, streamMap);
		// Passing this object lets the player reach the parent stream through getParent on each
		// call, so it always uses the parent's current RTP stream.
		rtpPlayer = new RTPPlayer(this);
	}

	public RTPPlayer getInternalPlayer()
	{
		return rtpPlayer;
	}

	public void setRTPTargetAudioPacketSeq(long seq)
	{
		// A target of -1 means no target; while targets are set, a fresh live read starts at the
		// lower of the two sequences.
		rtpPlayer.setTargetAudioSeq(seq);
	}

	public void setRTPTargetVideoPacketSeq(long seq)
	{
		rtpPlayer.setTargetVideoSeq(seq);
	}

	public int play(OutputStream outStream, AMFObj audioHeaderObj, AMFObj videoHeaderObj, AMFObj dataHeaderObj, long[] packetCounts)
	{
		// A closed parent sends nothing and reports 0 bytes; the header objects are not used by
		// the RTP path.
		if (!parent.isOpen())
			return 0;
		return rtpPlayer.play(outStream, packetCounts);
	}

	public boolean play()
	{
		return parent.isOpen();
	}

	public void reset(boolean startPlaying)
	{
		rtpPlayer.reset();
	}

	public void resetNoLookup()
	{
		rtpPlayer.reset();
	}

	public void startPlay()
	{
		rtpPlayer.reset();
	}

	public void close()
	{
		rtpPlayer.reset();
	}

	public void setName(String name, String altName, String streamExt, String queryStr, double playStart, double playLen, int playTransition)
	{
	}

	public void switchName(String name, String altName, String streamExt, String queryStr, double playStart, double playLen, int playTransition)
	{
	}

	public void stopName(String name, String altName, String streamExt, String queryStr, double playStart, double playLen, int playTransition)
	{
	}

	public void seek(int location)
	{
	}

	public void pause(int playState, long location)
	{
	}

	public void pauseRaw(int playState, long location)
	{
	}

	public void interruptPlay()
	{
	}

	public void switchPlay()
	{
	}

	public void shutdown()
	{
	}

	public void updateLoggingValues()
	{
	}

	public double length()
	{
		RTPStream rtpStream = parent.getRTPStream();
		// A missing stream or a negative duration both come out as 0.0; for example, a duration of
		// -1 gives 0.0.
		double duration = rtpStream == null ? -1 : rtpStream.getDuration();
		return duration < 0 ? 0.0 : duration;
	}

	public long size()
	{
		RTPStream rtpStream = parent.getRTPStream();
		IMediaReader mediaReader = rtpStream == null ? null : rtpStream.getMediaReader();
		return mediaReader == null ? 0 : mediaReader.getLength();
	}
}
