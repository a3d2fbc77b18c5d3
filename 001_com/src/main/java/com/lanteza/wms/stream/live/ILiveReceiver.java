/*
 * Contract for the receiving side of a live stream: it takes audio, video and data payloads with
 * their timecodes and extra data, keeps codec config packets, reports received, sent and flushed
 * timecodes and packet counts, and hands out play packets and named packetizers.
 * MediaStreamLiveRepeater creates one from a class name, calls init and then setSrc on it, swaps
 * it in and shuts down the receiver it replaces.
 */
package com.lanteza.wms.stream.live;

import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.amf.IAMFPacketExtraData;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.livepacketizer.ILiveStreamPacketizer;

import java.util.List;
import java.util.Map;

public interface ILiveReceiver
{
	/**
	 * Codec config packets are stored with a timecode and looked up by timecode through the
	 * matching get methods.
	 */
	public void addAudioCodecConfigPacket(long timecode, AMFPacket packet);
	public void addAudioData(byte[] data, int offset, int len, int size, long timecode);
	public void addAudioExtraData(Map<String, IAMFPacketExtraData> extraData);
	public void addDataData(byte[] data, int offset, int len, int size, long timecode);
	public void addDataExtraData(Map<String, IAMFPacketExtraData> extraData);
	public void addVideoCodecConfigPacket(long timecode, AMFPacket packet);
	public void addVideoData(byte[] data, int offset, int len, int size, long timecode);
	public void addVideoExtraData(Map<String, IAMFPacketExtraData> extraData);
	public void close();
	public void flush();
	public AMFPacket getAudioCodecConfigPacket(long timecode);
	public int getAudioCodecId();
	public int getAudioMissing(int size);
	public int getDataMissing(int size);
	public long getFirstPacketTC();
	public long getLastFlushAudioTC();
	public long getLastFlushDataTC();
	public long getLastFlushRTTimecode();
	public long getLastFlushTime();
	public long getLastFlushTimecode();
	public long getLastFlushVideoTC();
	public AMFPacket getLastKeyFrame();
	public AMFPacket getLastPacket();
	public long getLastPacketTC();
	public long getLastReceivedAudioTC();
	public long getLastReceivedDataTC();
	public long getLastReceivedVideoTC();
	public long getLastSentAudioTC();
	public long getLastSentDataTC();
	public long getLastSentVideoTC();
	public ILiveStreamPacketizer getLiveStreamPacketizer(String packetizerName);
	public long getMaxTimecode();
	public int getPacketCount();
	public List<AMFPacket> getPlayPackets();
	public long getTimecodeOffset();
	public AMFPacket getVideoCodecConfigPacket(long timecode);
	public int getVideoCodecId();
	public int getVideoMissing(int size);
	/**
	 * MediaStreamLiveRepeater calls this first, passing itself, before setSrc.
	 */
	public void init(IMediaStream stream);
	public boolean isPublishStreamReady(boolean isVideoCodecReady, boolean isAudioCodecReady);
	public void resetTimecodes();
	public void setAudioCodecId(int audioCodecId);
	public void setMaximumLiveLatency(int maxLatency);
	public void setMaximumPacketsPerSecond(int maxPacketsPerSec);
	public void setSrc(int src);
	public void setVideoCodecId(int videoCodecId);
	/**
	 * MediaStreamLiveRepeater calls this on a receiver after a new one has replaced it.
	 */
	public void shutdown();
	public void startAudioPacket();
	public void startDataPacket();
	public void startVideoPacket();
	public void trim();
	public void updateLoggingValues();
}
