/*
 * Turns a MediaStream into a live stream by handing nearly all live work to the ILiveReceiver in
 * liveReceiver. init sets up that receiver from the stream's properties. Each add*Data method
 * reads the current per-track size and timecode under lock and passes them to the receiver along
 * with the chunk. The timecode, codec-config, flush and packetizer queries all read straight
 * through to the receiver. The class never assigns a receiver itself, so a subclass must set
 * liveReceiver before init runs, or init fails on the first dereference.
 */
package com.lanteza.wms.stream.live;

import com.lanteza.util.Base64;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.amf.IAMFPacketExtraData;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.stream.IMediaStreamTimecodeControl;
import com.lanteza.wms.stream.MediaStream;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.stream.livepacketizer.ILiveStreamPacketizer;

import java.util.List;
import java.util.Map;

abstract public class MediaStreamLiveAbstract extends MediaStream implements IMediaStreamTimecodeControl
{

	/**
	 * Null until a subclass assigns it, and every delegating method below dereferences it.
	 */
	protected ILiveReceiver liveReceiver = null;

	@Override
	public void init(MediaStreamMap streamMap, int streamid, WMSProperties properties)
	{
		// The base init runs before the receiver is touched, so the receiver is bound to a stream
		// the base class has already set up.
		super.init(streamMap, streamid, properties);

		liveReceiver.init(this);

		// Reads an int property whose key comes from Base64.equals, with 8000 as the second
		// argument, and applies the result as the receiver's maximum live latency.
		int maxLiveLatency = getProperties().getPropertyInt(Base64.equals(0x63, ".%=*.>,+>($!#1%7=7,"), 8000);
		liveReceiver.setMaximumLiveLatency(maxLiveLatency);
		
		// Same pattern with 200 as the second argument; the result limits packets per second in
		// the receiver.
		int maxPPS = getProperties().getPropertyInt(Base64.equals(0x06, "kfpYkhghz|@t`@qvyy|"), 200);
		liveReceiver.setMaximumPacketsPerSecond(maxPPS);

		// Tags the receiver with the stream id passed to init.
		liveReceiver.setSrc(streamid);
	}

	public void startPublishing()
	{
	}

	public void stopPublishing()
	{
	}

	/**
	 * Copies videoSize while holding lock so the receiver gets one consistent value, then calls
	 * the receiver after the lock is released.
	 */
	public int getVideoMissing()
	{
		int videoSize = 0;
		synchronized (lock)
		{
			videoSize = this.videoSize;
		}

		return liveReceiver.getVideoMissing(videoSize);
	}

	/**
	 * Same pattern as getVideoMissing, applied to the data track.
	 */
	public int getDataMissing()
	{
		int dataSize = 0;
		synchronized (lock)
		{
			dataSize = this.dataSize;
		}

		return liveReceiver.getDataMissing(dataSize);
	}

	/**
	 * Same pattern as getVideoMissing, applied to the audio track.
	 */
	public int getAudioMissing()
	{
		int audioSize = 0;
		synchronized (lock)
		{
			audioSize = this.audioSize;
		}

		return liveReceiver.getAudioMissing(audioSize);
	}

	/**
	 * Reads videoTC and videoSize inside one lock so both values come from the same moment. The
	 * chunk is forwarded outside the lock, and the byte array is passed on as given.
	 */
	public void addVideoData(byte[] data, int offset, int dataLength)
	{
		int videoSize = 0;
		long videoTC = 0;
		synchronized (lock)
		{
			videoTC = this.videoTC;
			videoSize = this.videoSize;
		}

		liveReceiver.addVideoData(data, offset, dataLength, videoSize, videoTC);
	}

	/**
	 * Mirrors addVideoData, using the data-track size and timecode.
	 */
	public void addDataData(byte[] data, int offset, int dataLength)
	{
		int dataSize = 0;
		long dataTC = 0;
		synchronized (lock)
		{
			dataTC = this.dataTC;
			dataSize = this.dataSize;
		}

		liveReceiver.addDataData(data, offset, dataLength, dataSize, dataTC);
	}

	/**
	 * Mirrors addVideoData, using the audio-track size and timecode.
	 */
	public void addAudioData(byte[] data, int offset, int dataLength)
	{
		int audioSize = 0;
		long audioTC = 0;
		synchronized (lock)
		{
			audioTC = this.audioTC;
			audioSize = this.audioSize;
		}

		liveReceiver.addAudioData(data, offset, dataLength, audioSize, audioTC);		
	}

	public long getMaxTimecode()
	{
		return liveReceiver.getMaxTimecode();
	}

	public int getPacketCount()
	{
		return liveReceiver.getPacketCount();
	}
	
	@Override
	public AMFPacket getLastPacket()
	{
		return liveReceiver.getLastPacket();
	}

	@Override
	public AMFPacket getLastKeyFrame()
	{
		return liveReceiver.getLastKeyFrame();
	}

	@Override
	public List<AMFPacket> getPlayPackets()
	{
		return liveReceiver.getPlayPackets();
	}

	public void trim()
	{
		liveReceiver.trim();
	}

	public void publish()
	{
	}

	/**
	 * Shuts the receiver down before the base stream.
	 */
	@Override
	public void shutdown()
	{
		liveReceiver.shutdown();
		super.shutdown();
	}

	/**
	 * Closes the receiver first and then the base stream; MediaStreamLiveRecord.close uses the
	 * opposite order.
	 */
	@Override
	public void close()
	{
		liveReceiver.close();
		super.close();
	}

	public void resetTimecodes()
	{
		liveReceiver.resetTimecodes();
	}

	/**
	 * The receiver's logging values are refreshed only when isPlay() returns false, after the base
	 * values have been updated.
	 */
	@Override
	public void updateLoggingValues()
	{
		super.updateLoggingValues();
		if (!isPlay())
		{
			liveReceiver.updateLoggingValues();
		}
	}
	
	public long getTimecodeOffset()
	{
		return liveReceiver.getTimecodeOffset();
	}
	
	public long getLastReceivedAudioTC()
	{
		return liveReceiver.getLastReceivedAudioTC();
	}
	
	public long getLastReceivedVideoTC()
	{
		return liveReceiver.getLastReceivedVideoTC();
	}

	public long getLastReceivedDataTC()
	{
		return liveReceiver.getLastReceivedDataTC();
	}

	public long getLastSentAudioTC()
	{
		return liveReceiver.getLastSentAudioTC();
	}
	
	public long getLastSentVideoTC()
	{
		return liveReceiver.getLastSentVideoTC();
	}
	
	public long getLastSentDataTC()
	{
		return liveReceiver.getLastSentDataTC();
	}
	
	public long getLastFlushAudioTC()
	{
		return liveReceiver.getLastFlushAudioTC();
	}

	public long getLastFlushVideoTC()
	{
		return liveReceiver.getLastFlushVideoTC();
	}

	public long getLastFlushDataTC()
	{
		return liveReceiver.getLastFlushDataTC();
	}

	public long getLastFlushTimecode()
	{
		return liveReceiver.getLastFlushTimecode();
	}
	
	public long getLastFlushRTTimecode()
	{
		return liveReceiver.getLastFlushRTTimecode();
	}
	
	public long getLastFlushTime()
	{
		return liveReceiver.getLastFlushTime();
	}

	public long getLastPacketTC()
	{
		return liveReceiver.getLastPacketTC();
	}

	public long getFirstPacketTC()
	{
		return liveReceiver.getFirstPacketTC();
	}

	@Override
	public AMFPacket getAudioCodecConfigPacket(long ts)
	{
		return liveReceiver.getAudioCodecConfigPacket(ts);
	}

	@Override
	public AMFPacket getVideoCodecConfigPacket(long ts)
	{
		return liveReceiver.getVideoCodecConfigPacket(ts);
	}

	public void addAudioCodecConfigPacket(long ts, AMFPacket ai)
	{
		liveReceiver.addAudioCodecConfigPacket(ts, ai);
	}

	public void addVideoCodecConfigPacket(long ts, AMFPacket vc)
	{
		liveReceiver.addVideoCodecConfigPacket(ts, vc);
	}

	public void flush()
	{
		liveReceiver.flush();
	}

	public void startAudioPacket()
	{
		liveReceiver.startAudioPacket();
	}
	
	public void startVideoPacket()
	{
		liveReceiver.startVideoPacket();
	}
	
	public void startDataPacket()
	{
		liveReceiver.startDataPacket();
	}

	/**
	 * Passes winner through unchanged; the receiver chooses the packetizer.
	 */
	public ILiveStreamPacketizer getLiveStreamPacketizer(String winner)
	{
		return liveReceiver.getLiveStreamPacketizer(winner);
	}

	/**
	 * Publish codec ids are kept in the receiver, not in this stream, so the getters and setters
	 * below read and write receiver state.
	 */
	public int getPublishVideoCodecId()
	{
		return liveReceiver.getVideoCodecId();
	}

	public int getPublishAudioCodecId()
	{
		return liveReceiver.getAudioCodecId();
	}

	public void setPublishVideoCodecId(int codecId)
	{
		liveReceiver.setVideoCodecId(codecId);
	}

	public void setPublishAudioCodecId(int codecId)
	{
		liveReceiver.setAudioCodecId(codecId);
	}
	
	public boolean isPublishStreamReady(boolean isVideoCodecInfoReady, boolean isAudioCodecInfoReady)
	{
		return liveReceiver.isPublishStreamReady(isVideoCodecInfoReady, isAudioCodecInfoReady);
	}
	
	public void addAudioExtraData(Map<String, IAMFPacketExtraData> ampfKeyExtraData)
	{
		liveReceiver.addAudioExtraData(ampfKeyExtraData);
	}

	public void addVideoExtraData(Map<String, IAMFPacketExtraData> ampfKeyExtraData)
	{
		liveReceiver.addVideoExtraData(ampfKeyExtraData);
	}

	public void addDataExtraData(Map<String, IAMFPacketExtraData> ampfKeyExtraData)
	{
		liveReceiver.addDataExtraData(ampfKeyExtraData);
	}
}
