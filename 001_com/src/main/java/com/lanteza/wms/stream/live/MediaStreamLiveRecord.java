/*
 * Combines MediaStreamRecord behaviour with live delivery. Each incoming chunk goes first to the
 * superclass and then to its own LiveReceiver, which also answers the timecode, codec-config,
 * flush and packetizer queries. Unlike MediaStreamLiveAbstract, this class creates its receiver
 * when the object is built, and init registers that receiver as the metadata provider. A boolean
 * property read in init can keep data-track chunks away from the superclass while the receiver
 * still gets them. Lifecycle methods call both layers, and the order differs from method to
 * method.
 */
package com.lanteza.wms.stream.live;

import com.lanteza.util.Base64;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.stream.IMediaStreamTimecodeControl;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.stream.livepacketizer.ILiveStreamPacketizer;
import com.lanteza.wms.stream.record.MediaStreamRecord;

import java.util.List;

public class MediaStreamLiveRecord extends MediaStreamRecord implements IMediaStreamTimecodeControl
{
	
	/**
	 * Created when the object is built, so it exists before init and every delegating method can
	 * use it.
	 */
	protected LiveReceiver liveReceiver = new LiveReceiver();
	/**
	 * Starts as true. If init sets it to false, addDataData skips only the superclass call, and
	 * the receiver still gets every data chunk.
	 */
	protected boolean recordDataPackets = true;

	@Override
	public void init(MediaStreamMap streamMap, int streamid, WMSProperties properties)
	{
		// The base init runs first, so the receiver and the property reads below work against a
		// stream that is already set up.
		super.init(streamMap, streamid, properties);

		liveReceiver.init(this);

		// Reads an int property whose key comes from Base64.equals, with 8000 as the second
		// argument, and applies it as the maximum live latency.
		int maxLiveLatency = getProperties().getPropertyInt(Base64.equals(0x27 * 0x13, "('?$ <.-8*&?=3'1;5."), 8000);
		liveReceiver.setMaximumLiveLatency(maxLiveLatency);
		
		// Same pattern with 200 as the second argument; the result caps packets per second.
		int maxPPS = getProperties().getPropertyInt(Base64.equals(0x11 * 0x3D, "`ow@pqxqaeG}kI~\u007frp{"), 200);
		liveReceiver.setMaximumPacketsPerSecond(maxPPS);

		liveReceiver.setSrc(streamid);
        
        // The receiver also acts as this stream's metadata provider.
        setMetaDataProvider(liveReceiver);
         
        // The field's current value, true, is passed as the second argument, so the result decides
        // whether data chunks reach the superclass.
        recordDataPackets = getProperties().getPropertyBoolean(Base64.equals(0x38 - -0x3E, "$2;6(?\u0018<*>P`ahaqu"), recordDataPackets);
	}
	
	@Override
	public void addVideoData(byte[] data, int offset, int dataLength)
	{
		// The superclass handles the chunk first. Size and timecode are read after it returns, so
		// they include any change super.addVideoData made to them.
		super.addVideoData(data, offset, dataLength);
		
		int videoSize = 0;
		long videoTC = 0;
		synchronized (lock)
		{
			videoTC = this.videoTC;
			videoSize = this.videoSize;
		}

		liveReceiver.addVideoData(data, offset, dataLength, videoSize, videoTC);
	}

	@Override
	public void addDataData(byte[] data, int offset, int dataLength)
	{
		// When recordDataPackets is false, this is the only step skipped. The snapshot and the
		// receiver call still run.
		if(recordDataPackets)
			super.addDataData(data, offset, dataLength);

		int dataSize = 0;
		long dataTC = 0;
		synchronized (lock)
		{
			dataTC = this.dataTC;
			dataSize = this.dataSize;
		}

		liveReceiver.addDataData(data, offset, dataLength, dataSize, dataTC);
	}

	@Override
	public void addAudioData(byte[] data, int offset, int dataLength)
	{
		// Same order as addVideoData: superclass first, then the values are read under lock and
		// passed to the receiver.
		super.addAudioData(data, offset, dataLength);
		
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
	
	@Override
	public void shutdown()
	{
		// The receiver is shut down before the base stream.
		liveReceiver.shutdown();
		super.shutdown();
	}

	/**
	 * Unlike shutdown, the base stream closes before the receiver.
	 */
	@Override
	public void close()
	{
		super.close();
		liveReceiver.close();
	}

	/**
	 * Trims the superclass state first, then the receiver's.
	 */
	@Override
	public void trim()
	{
		super.trim();
		liveReceiver.trim();
	}

	@Override
	public void updateLoggingValues()
	{
		// The receiver's logging values are refreshed only when isPlay() returns false.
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
	
	/**
	 * Calls resetRecord on the superclass as well as resetting the receiver's timecodes, so one
	 * reset reaches both layers.
	 */
	public void resetTimecodes()
	{
		super.resetRecord();
		liveReceiver.resetTimecodes();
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
	 * Publish codec ids live in the receiver, so these getters and setters read and write its
	 * state.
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
	
	/**
	 * The caller supplies both readiness flags, and the receiver decides the combined result.
	 */
	public boolean isPublishStreamReady(boolean isVideoCodecInfoReady, boolean isAudioCodecInfoReady)
	{
		return liveReceiver.isPublishStreamReady(isVideoCodecInfoReady, isAudioCodecInfoReady);
	}
}
