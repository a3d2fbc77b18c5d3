/*
 * Gathers everything a playlist reader needs across write passes: the node being played, a write
 * control and a write results object created once and handed out, seek request and result data,
 * the last sent timecodes per track, packet counters, sample descriptions and the last codec
 * configs. A reader calls enterReader before its write loop, checks isBreakLoop inside it and
 * calls leaveReader after, so setInterruptPlay can stop only a loop that is running. reset clears
 * per-node reader state but keeps timecodes, seek data and codec configs, and calcTCAdj maps
 * timecodes through any fast play settings.
 */
package com.lanteza.wms.stream.file;

import com.lanteza.wms.stream.FastPlaySettings;
import com.lanteza.wms.stream.IMediaReaderStreamPosition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Play position and send state of a file playlist, shared between the playlist player and the
 * media reader that writes the packets.
 */
public class PlaylistCursor
{
	/**
	 * Created once per cursor and never replaced; getWriteControl returns this same instance every
	 * time.
	 */
	private PlaylistWriteControl writeControl = new PlaylistWriteControl();
	/**
	 * Also a single instance for the cursor's lifetime; getWriteResults resets it in place on
	 * every call.
	 */
	private PlaylistReaderWriteResults writeResults = new PlaylistReaderWriteResults();
	/**
	 * Null means normal speed, and calcTCAdj then returns timecodes unchanged.
	 */
	private FastPlaySettings fastPlaySettings = null;
	private PlaylistNode node = null;

	/**
	 * inReader is true only between enterReader and leaveReader, and breakLoop can only become
	 * true while it is.
	 */
	private boolean inReader = false;
	private boolean breakLoop = false;
	private boolean seeking = false;

	private boolean startPlaying = false;
	private boolean fillBuffer = false;
	private boolean delayedFillBuffer = false;
	private boolean firstStream = true;
	private boolean playlistReset = false;
	private boolean waitForKeyFrame = false;
	private boolean lastAudioWasZero = false;
	private boolean videoCanDFrame = true;
	private boolean videoCanPFrame = true;

	/**
	 * All three start true, and reset leaves them as they are.
	 */
	private boolean sendAbsAudioTC = true;
	private boolean sendAbsVideoTC = true;
	private boolean sendAbsBroadcastTC = true;

	private int seekType = 0;
	/**
	 * Seek types are kept in insertion order and may repeat; only addSeekType and clearSeekTypes
	 * change the list.
	 */
	private List<Integer> seekTypes = new ArrayList<Integer>();
	private int seekTarget = 1;
	private int seekVideoTarget = 1;
	private long seekReqLocation = 0;
	private long seekResLocation = 0;
	private IMediaReaderStreamPosition seekStartStreamPos = null;
	private IMediaReaderStreamPosition seekVideoStreamPos = null;

	private long startTC = 0;
	private long startTCOffset = 0;
	/**
	 * endTC and forceVideoTC start at -1, and reset puts forceVideoTC back to -1; the other
	 * timecodes start at zero.
	 */
	private long endTC = -1;
	private long realStartTC = 0;
	private long realStartTime = 0;
	private long lastTC = 0;
	private long lastAudioTC = 0;
	private long lastVideoTC = 0;
	private long lastBroadcastTC = 0;
	private long lastVideoFastTC = 0;
	private long forceVideoTC = -1;

	/**
	 * reset does not touch these two; sendSeqCount grows only through incSendSeqCount unless set
	 * directly.
	 */
	private int lastSendBufferTime = 0;
	private int sendSeqCount = 0;
	private int audioPacketCount = 0;
	private int videoPacketCount = 0;
	private int dataPacketCount = 0;

	/**
	 * Both start at -1, the value resetSampleDesc restores.
	 */
	private long audioSampleDesc = -1;
	private long videoSampleDesc = -1;
	/**
	 * These hold the caller's arrays rather than copies, so changing an array after storing it
	 * also changes what the next comparison sees.
	 */
	private byte[] lastAudioCodecConfig = null;
	private byte[] lastVideoCodecConfig = null;

	// clears the state of the reader that played the last node
	public void reset()
	{
		// Only per-node values are cleared here: counters, sample descriptions, the forced video
		// timecode, the key frame wait, the two video frame flags and both seek stream positions.
		resetPacketCounts();
		resetSampleDesc();
		forceVideoTC = -1;
		waitForKeyFrame = false;
		videoCanDFrame = true;
		videoCanPFrame = true;
		seekStartStreamPos = null;
		seekVideoStreamPos = null;
	}

	public void enterReader()
	{
		inReader = true;
		// Clears a break left from an earlier loop, so a new loop does not stop at once.
		breakLoop = false;
	}

	public void leaveReader()
	{
		inReader = false;
		// Clears the break together with the flag, so no break outlives the loop it was meant for.
		breakLoop = false;
	}

	// breaks the write loop of a reader that is running
	public void setInterruptPlay()
	{
		// Outside a write loop the interrupt is dropped rather than stored.
		if (inReader)
			breakLoop = true;
	}

	public boolean isBreakLoop()
	{
		return breakLoop;
	}

	public void setSeeking(boolean seeking)
	{
		this.seeking = seeking;
	}

	// the timecode that the client sees: played faster or slower in fast play
	public long calcTCAdj(long timecode)
	{
		// Read once into a local so both checks and the calculation use the same settings object.
		FastPlaySettings settings = fastPlaySettings;
		if (settings == null || settings.getMultiplier() <= 0)
			return timecode;
		long settingsStartTC = settings.getStartTC();
		// Scales the distance from the fast play start by the multiplier: start 1000, timecode
		// 5000 and multiplier 2 give 1000 + 4000 / 2 = 3000.
		return settingsStartTC + Math.round(Math.abs(timecode - settingsStartTC) / settings.getMultiplier());
	}

	public long getLastTCAdj()
	{
		return calcTCAdj(lastTC);
	}

	public boolean compareAndSetAudioCodecConfig(byte[] codecConfig)
	{
		// True only when a previous config exists and matches byte for byte; the first call, or
		// one after null was stored, returns false. The new config is stored either way.
		boolean isSame = lastAudioCodecConfig != null && Arrays.equals(lastAudioCodecConfig, codecConfig);
		lastAudioCodecConfig = codecConfig;
		return isSame;
	}

	public boolean compareAndSetVideoCodecConfig(byte[] codecConfig)
	{
		// Same rule as the audio version, applied to the video config.
		boolean isSame = lastVideoCodecConfig != null && Arrays.equals(lastVideoCodecConfig, codecConfig);
		lastVideoCodecConfig = codecConfig;
		return isSame;
	}

	public void setLastAudioCodecConfig(byte[] lastAudioCodecConfig)
	{
		this.lastAudioCodecConfig = lastAudioCodecConfig;
	}

	public void setLastVideoCodecConfig(byte[] lastVideoCodecConfig)
	{
		this.lastVideoCodecConfig = lastVideoCodecConfig;
	}

	public void resetSampleDesc()
	{
		audioSampleDesc = -1;
		videoSampleDesc = -1;
	}

	public void resetPacketCounts()
	{
		audioPacketCount = 0;
		videoPacketCount = 0;
		// Also called from reset, so the counts cover packets since the last reset.
		dataPacketCount = 0;
	}

	public void incAudioPacketCount()
	{
		audioPacketCount++;
	}

	public void incVideoPacketCount()
	{
		videoPacketCount++;
	}

	public void incDataPacketCount()
	{
		dataPacketCount++;
	}

	public PlaylistWriteControl getWriteControl()
	{
		return writeControl;
	}

	// each write pass starts with empty results
	public PlaylistReaderWriteResults getWriteResults()
	{
		// Returns the same object each time, so a second call wipes results that an earlier caller
		// has not yet read.
		writeResults.reset();
		return writeResults;
	}

	public void setFastPlaySettings(FastPlaySettings fastPlaySettings)
	{
		this.fastPlaySettings = fastPlaySettings;
	}

	public PlaylistNode getNode()
	{
		return node;
	}

	public void setNode(PlaylistNode node)
	{
		// Setting a new node does not clear reader state; reset does that separately.
		this.node = node;
	}

	public boolean isStartPlaying()
	{
		return startPlaying;
	}

	public void setStartPlaying(boolean startPlaying)
	{
		this.startPlaying = startPlaying;
	}

	public boolean isFillBuffer()
	{
		return fillBuffer;
	}

	public void setFillBuffer(boolean fillBuffer)
	{
		this.fillBuffer = fillBuffer;
	}

	public boolean isDelayedFillBuffer()
	{
		return delayedFillBuffer;
	}

	public void setDelayedFillBuffer(boolean delayedFillBuffer)
	{
		this.delayedFillBuffer = delayedFillBuffer;
	}

	public boolean isFirstStream()
	{
		return firstStream;
	}

	public void setFirstStream(boolean firstStream)
	{
		this.firstStream = firstStream;
	}

	public boolean isPlaylistReset()
	{
		return playlistReset;
	}

	public void setPlaylistReset(boolean playlistReset)
	{
		this.playlistReset = playlistReset;
	}

	public boolean isWaitForKeyFrame()
	{
		return waitForKeyFrame;
	}

	public void setWaitForKeyFrame(boolean waitForKeyFrame)
	{
		this.waitForKeyFrame = waitForKeyFrame;
	}

	public void setLastAudioWasZero(boolean lastAudioWasZero)
	{
		this.lastAudioWasZero = lastAudioWasZero;
	}

	public void setVideoCanDFrame(boolean videoCanDFrame)
	{
		this.videoCanDFrame = videoCanDFrame;
	}

	public void setVideoCanPFrame(boolean videoCanPFrame)
	{
		this.videoCanPFrame = videoCanPFrame;
	}

	public boolean isSendAbsAudioTC()
	{
		return sendAbsAudioTC;
	}

	public void setSendAbsAudioTC(boolean sendAbsAudioTC)
	{
		this.sendAbsAudioTC = sendAbsAudioTC;
	}

	public boolean isSendAbsVideoTC()
	{
		return sendAbsVideoTC;
	}

	public void setSendAbsVideoTC(boolean sendAbsVideoTC)
	{
		this.sendAbsVideoTC = sendAbsVideoTC;
	}

	public boolean isSendAbsBroadcastTC()
	{
		return sendAbsBroadcastTC;
	}

	public void setSendAbsBroadcastTC(boolean sendAbsBroadcastTC)
	{
		this.sendAbsBroadcastTC = sendAbsBroadcastTC;
	}

	public int getSeekType()
	{
		return seekType;
	}

	public void setSeekType(int seekType)
	{
		this.seekType = seekType;
	}

	public List<Integer> getSeekTypes()
	{
		// A copy, so callers cannot change the stored list through it.
		return new ArrayList<Integer>(seekTypes);
	}

	public void addSeekType(int seekType)
	{
		seekTypes.add(Integer.valueOf(seekType));
	}

	public void clearSeekTypes()
	{
		seekTypes.clear();
	}

	public int getSeekTarget()
	{
		return seekTarget;
	}

	public void setSeekTarget(int seekTarget)
	{
		this.seekTarget = seekTarget;
	}

	public int getSeekVideoTarget()
	{
		return seekVideoTarget;
	}

	public void setSeekVideoTarget(int seekVideoTarget)
	{
		this.seekVideoTarget = seekVideoTarget;
	}

	public long getSeekReqLocation()
	{
		return seekReqLocation;
	}

	public void setSeekReqLocation(long seekReqLocation)
	{
		this.seekReqLocation = seekReqLocation;
	}

	public long getSeekResLocation()
	{
		return seekResLocation;
	}

	public void setSeekResLocation(long seekResLocation)
	{
		this.seekResLocation = seekResLocation;
	}

	public IMediaReaderStreamPosition getSeekStartStreamPos()
	{
		return seekStartStreamPos;
	}

	public void setSeekStartStreamPos(IMediaReaderStreamPosition seekStartStreamPos)
	{
		this.seekStartStreamPos = seekStartStreamPos;
	}

	public IMediaReaderStreamPosition getSeekVideoStreamPos()
	{
		return seekVideoStreamPos;
	}

	public void setSeekVideoStreamPos(IMediaReaderStreamPosition seekVideoStreamPos)
	{
		this.seekVideoStreamPos = seekVideoStreamPos;
	}

	public long getStartTC()
	{
		return startTC;
	}

	public void setStartTC(long startTC)
	{
		this.startTC = startTC;
	}

	public long getStartTCOffset()
	{
		return startTCOffset;
	}

	public void setStartTCOffset(long startTCOffset)
	{
		this.startTCOffset = startTCOffset;
	}

	public long getEndTC()
	{
		return endTC;
	}

	public void setEndTC(long endTC)
	{
		this.endTC = endTC;
	}

	public void setRealStartTC(long realStartTC)
	{
		this.realStartTC = realStartTC;
	}

	public long getRealStartTime()
	{
		return realStartTime;
	}

	public void setRealStartTime(long realStartTime)
	{
		this.realStartTime = realStartTime;
	}

	public long getLastTC()
	{
		return lastTC;
	}

	public void setLastTC(long lastTC)
	{
		this.lastTC = lastTC;
	}

	public long getLastAudioTC()
	{
		return lastAudioTC;
	}

	public void setLastAudioTC(long lastAudioTC)
	{
		this.lastAudioTC = lastAudioTC;
	}

	public long getLastVideoTC()
	{
		return lastVideoTC;
	}

	public void setLastVideoTC(long lastVideoTC)
	{
		this.lastVideoTC = lastVideoTC;
	}

	public long getLastBroadcastTC()
	{
		return lastBroadcastTC;
	}

	public void setLastBroadcastTC(long lastBroadcastTC)
	{
		this.lastBroadcastTC = lastBroadcastTC;
	}

	public long getLastVideoFastTC()
	{
		return lastVideoFastTC;
	}

	public void setLastVideoFastTC(long lastVideoFastTC)
	{
		this.lastVideoFastTC = lastVideoFastTC;
	}

	public void incLastVideoFastTC(long delta)
	{
		// Adds to the fast play video timecode rather than replacing it; a negative delta moves it
		// back.
		this.lastVideoFastTC += delta;
	}

	public long getForceVideoTC()
	{
		return forceVideoTC;
	}

	public void setForceVideoTC(long forceVideoTC)
	{
		this.forceVideoTC = forceVideoTC;
	}

	public int getLastSendBufferTime()
	{
		return lastSendBufferTime;
	}

	public void setLastSendBufferTime(int lastSendBufferTime)
	{
		this.lastSendBufferTime = lastSendBufferTime;
	}

	public int getSendSeqCount()
	{
		return sendSeqCount;
	}

	public void setSendSeqCount(int sendSeqCount)
	{
		this.sendSeqCount = sendSeqCount;
	}

	public void incSendSeqCount()
	{
		sendSeqCount++;
	}

	public long getAudioSampleDesc()
	{
		return audioSampleDesc;
	}

	public void setAudioSampleDesc(long audioSampleDesc)
	{
		this.audioSampleDesc = audioSampleDesc;
	}

	public long getVideoSampleDesc()
	{
		return videoSampleDesc;
	}

	public void setVideoSampleDesc(long videoSampleDesc)
	{
		this.videoSampleDesc = videoSampleDesc;
	}
}
