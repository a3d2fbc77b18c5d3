/*
 * Tracks how many bytes of the current audio, video and data message have arrived, so a caller can
 * ask how many are still missing; the packet bytes themselves are dropped. A message starts when a
 * start method sets its counter to 0, or when the counter wraps to 0 after reaching the declared
 * size in an add method. Most other queries answer with empty lists, null packets, zero counts or
 * -1 timecodes. Codec ids, latency and rate limits are only stored. The stream given to init is
 * used only to look up a packetizer by the stream's name.
 */
package com.lanteza.wms.stream.live;

import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.amf.IAMFPacketExtraData;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.livepacketizer.ILiveStreamPacketizer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Receiver that keeps no packets: it only tracks how much of each incoming message has arrived.
 * Live repeater receivers extend it and hand the completed messages on to their packetizer.
 */
public class NullLiveReceiver implements ILiveReceiver
{
	/**
	 * Set by init; while it is null, getLiveStreamPacketizer returns null.
	 */
	protected IMediaStream stream = null;
	protected int src = 0;
	/**
	 * Bytes received so far of the current audio, video and data message; each counter goes back
	 * to 0 when its message completes or a new one starts.
	 */
	protected int audioLevel = 0;
	protected int videoLevel = 0;
	protected int dataLevel = 0;
	/**
	 * -1 means no codec id has been set.
	 */
	protected int audioCodecId = -1;
	protected int videoCodecId = -1;
	protected int maximumLiveLatency = 8000;
	protected int maximumPacketsPerSecond = 200;

	public void init(IMediaStream stream)
	{
		this.stream = stream;
	}

	/**
	 * Only the three byte counters are cleared, so any partly received message is forgotten; no
	 * timecode is held here.
	 */
	public void resetTimecodes()
	{
		audioLevel = 0;
		videoLevel = 0;
		dataLevel = 0;
	}

	/**
	 * Example: a 300-byte message after 128 bytes have arrived gives 172. Right after a message
	 * completes the level is 0, so the full size is returned.
	 */
	public int getAudioMissing(int size)
	{
		return size - audioLevel;
	}

	public int getVideoMissing(int size)
	{
		return size - videoLevel;
	}

	public int getDataMissing(int size)
	{
		return size - dataLevel;
	}

	public void startAudioPacket()
	{
		audioLevel = 0;
	}

	public void startVideoPacket()
	{
		videoLevel = 0;
	}

	public void startDataPacket()
	{
		dataLevel = 0;
	}

	/**
	 * Only len counts; the bytes and the timecode are ignored. Example with size 300 and chunks of
	 * 128, 128 and 44: the level goes 128, 256, then 300, which reaches size and wraps to 0, ready
	 * for the next message.
	 */
	public void addAudioData(byte[] data, int offset, int len, int size, long timecode)
	{
		audioLevel += len;
		if (audioLevel >= size)
			audioLevel = 0;
	}

	public void addVideoData(byte[] data, int offset, int len, int size, long timecode)
	{
		videoLevel += len;
		if (videoLevel >= size)
			videoLevel = 0;
	}

	public void addDataData(byte[] data, int offset, int len, int size, long timecode)
	{
		dataLevel += len;
		if (dataLevel >= size)
			dataLevel = 0;
	}

	public void addAudioExtraData(Map<String, IAMFPacketExtraData> extraData)
	{
	}

	public void addVideoExtraData(Map<String, IAMFPacketExtraData> extraData)
	{
	}

	public void addDataExtraData(Map<String, IAMFPacketExtraData> extraData)
	{
	}

	public void addAudioCodecConfigPacket(long timecode, AMFPacket packet)
	{
	}

	public void addVideoCodecConfigPacket(long timecode, AMFPacket packet)
	{
	}

	public AMFPacket getAudioCodecConfigPacket(long timecode)
	{
		return null;
	}

	public AMFPacket getVideoCodecConfigPacket(long timecode)
	{
		return null;
	}

	public int getAudioCodecId()
	{
		return audioCodecId;
	}

	public void setAudioCodecId(int audioCodecId)
	{
		this.audioCodecId = audioCodecId;
	}

	public int getVideoCodecId()
	{
		return videoCodecId;
	}

	public void setVideoCodecId(int videoCodecId)
	{
		this.videoCodecId = videoCodecId;
	}

	public boolean isPublishStreamReady(boolean isVideoCodecReady, boolean isAudioCodecReady)
	{
		return true;
	}

	/**
	 * A new empty list on each call, so a caller that changes it affects nothing here.
	 */
	public List<AMFPacket> getPlayPackets()
	{
		return new ArrayList<AMFPacket>();
	}

	public AMFPacket getLastPacket()
	{
		return null;
	}

	public AMFPacket getLastKeyFrame()
	{
		return null;
	}

	public int getPacketCount()
	{
		return 0;
	}

	/**
	 * -1 marks a timecode as unknown here and in the other timecode getters.
	 */
	public long getMaxTimecode()
	{
		return -1;
	}

	public long getTimecodeOffset()
	{
		return 0;
	}

	public long getFirstPacketTC()
	{
		return -1;
	}

	public long getLastPacketTC()
	{
		return -1;
	}

	public long getLastReceivedAudioTC()
	{
		return -1;
	}

	public long getLastReceivedVideoTC()
	{
		return -1;
	}

	public long getLastReceivedDataTC()
	{
		return -1;
	}

	public long getLastSentAudioTC()
	{
		return -1;
	}

	public long getLastSentVideoTC()
	{
		return -1;
	}

	public long getLastSentDataTC()
	{
		return -1;
	}

	public long getLastFlushAudioTC()
	{
		return -1;
	}

	public long getLastFlushVideoTC()
	{
		return -1;
	}

	public long getLastFlushDataTC()
	{
		return -1;
	}

	public long getLastFlushTimecode()
	{
		return -1;
	}

	public long getLastFlushRTTimecode()
	{
		return -1;
	}

	public long getLastFlushTime()
	{
		return -1;
	}

	/**
	 * Asks the stream's streams collection for the named packetizer under this stream's name.
	 */
	public ILiveStreamPacketizer getLiveStreamPacketizer(String packetizerName)
	{
		return stream == null ? null : stream.getStreams().getLiveStreamPacketizer(stream.getName(), packetizerName, false);
	}

	public void setMaximumLiveLatency(int maximumLiveLatency)
	{
		this.maximumLiveLatency = maximumLiveLatency;
	}

	public void setMaximumPacketsPerSecond(int maximumPacketsPerSecond)
	{
		this.maximumPacketsPerSecond = maximumPacketsPerSecond;
	}

	public void setSrc(int src)
	{
		this.src = src;
	}

	public void flush()
	{
	}

	public void trim()
	{
	}

	public void updateLoggingValues()
	{
	}

	public void shutdown()
	{
	}

	public void close()
	{
	}
}
