/*
 * Records a published stream by passing incoming audio, video and data bytes to a RecordReceiver
 * that is built in the constructor and bound to this stream. init sets the receiver's two flags
 * from stream properties and then calls receiver.init, so init has to run before any packets
 * arrive. Each add and missing-count method reads the matching timecode and size fields under the
 * inherited lock and then calls the receiver outside it. When the stream is not in play mode, its
 * length, size and logging values come from the receiver.
 */
package com.lanteza.wms.stream.record;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.stream.MediaStream;
import com.lanteza.wms.stream.MediaStreamMap;

public class MediaStreamRecord extends MediaStream
{
	private RecordReceiver receiver = null;
	
	public MediaStreamRecord()
	{
		super();
		receiver = new RecordReceiver(this);
	}
	
	@Override
	public void init(MediaStreamMap streamMap, int streamId, WMSProperties connectionProperties)
	{
		super.init(streamMap, streamId, connectionProperties);

		// Both flags are read with false passed as the default, and they are set before
		// receiver.init is called so that init sees them.
		boolean versionFile = getProperties().getPropertyBoolean(Base64.equals(245, ""), false);
		boolean waitForVideoKeyFrame = getProperties().getPropertyBoolean(JSON.substring("", 1647), false);
		receiver.setVersionFile(versionFile);
		receiver.setWaitForVideoKeyFrame(waitForVideoKeyFrame);

		receiver.init();
	}
	
	public void resetRecord()
	{
		receiver.resetRecord();
	}

	public void addVideoData(byte[] data, int offset, int len)
	{
		int videoSize = 0;
		long videoTime = 0;
		// The timecode and size are copied together under the lock so the receiver gets a matching
		// pair, and the receiver call happens after the lock is released.
		synchronized(lock)
		{
			videoTime = this.videoTC;
			videoSize = this.videoSize;
		}
		receiver.addVideoData(data, offset, len, videoSize, videoTime);
	}
	
	public void addDataData(byte[] data, int offset, int len)
	{
		int dataSize = 0;
		long dataTime = 0;
		// The data track follows the same snapshot pattern as video: copy dataTC and dataSize
		// under the lock, then call the receiver.
		synchronized(lock)
		{
			dataTime = this.dataTC;	
			dataSize = this.dataSize;
		}
		receiver.addDataData(data, offset, len, dataSize, dataTime);
	}
	
	public void addAudioData(byte[] data, int offset, int len)
	{
		int audioSize = 0;
		long audioTime = 0;
		// The audio timecode and size are copied under the lock in the same way before the
		// receiver is called.
		synchronized(lock)
		{
			audioTime = this.audioTC;
			audioSize = this.audioSize;
		}
		
		receiver.addAudioData(data, offset, len, audioSize, audioTime);
	}
	
	public void trim()
	{
	}

	public boolean play()
	{
		return false;
	}

	public int getAudioMissing()
	{
		int audioSize = 0;
		synchronized(lock)
		{
			audioSize = this.audioSize;
		}

		// The missing count is worked out by the receiver from the audio size read here, not from
		// any state of its own.
		return receiver.getAudioMissing(audioSize);
	}

	public int getVideoMissing()
	{
		int videoSize = 0;
		synchronized(lock)
		{
			videoSize = this.videoSize;
		}

		return receiver.getVideoMissing(videoSize);
	}

	public int getDataMissing()
	{
		int dataSize = 0;
		synchronized(lock)
		{
			dataSize = this.dataSize;
		}

		return receiver.getDataMissing(dataSize);
	}

	public void resetNoLookup()
	{
	}
	
	// Intentionally empty; publish() resets the underlying stream through super.reset()
	@Override
	public void reset()
	{
	}
	
	public void publish()
	{
		// The receiver publishes first and only then is the inherited stream state reset, because
		// the overridden reset() here does nothing.
		receiver.publish();
		super.reset();
	}
	
	@Override
	public void updateLoggingValues()
	{
		super.updateLoggingValues();
		
		// The receiver's logging values are added only for a stream that is not playing.
		if (!isPlay())
			receiver.updateLoggingValues();
	}
	
	@Override
	public double length()
	{
		if (isPlay())
			return super.length();
		
		// A recording stream reports the length and size held by its receiver, not those of the
		// inherited stream.
		return receiver.length();
	}
	
	@Override
	public long size()
	{
		if (isPlay())
			return super.size();
		
		return receiver.size();
	}	

	public void startPublishing()
	{
		receiver.startPublishing();
	}
	
	public void stopPublishing()
	{
		receiver.stopPublishing();
	}	
	
	public void setVersionFile(boolean versionFile)
	{
		this.receiver.setVersionFile(versionFile);
	}

	public void startAudioPacket()
	{
		this.receiver.startAudioPacket();
	}

	public void startVideoPacket()
	{
		this.receiver.startVideoPacket();
	}
	
	public void startDataPacket()
	{
		this.receiver.startDataPacket();
	}
	
	public int getPublishVideoCodecId()
	{
		return this.receiver.getVideoCodecId();
	}

	public int getPublishAudioCodecId()
	{
		return this.receiver.getAudioCodecId();
	}
	
	public void setPublishVideoCodecId(int videoCodecId)
	{
		this.receiver.setVideoCodecId(videoCodecId);
	}

	public void setPublishAudioCodecId(int audioCodecId)
	{
		this.receiver.setAudioCodecId(audioCodecId);
	}	

}
