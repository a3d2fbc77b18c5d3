/*
 * Holds the per-destination state of a VOD transcode: the name group member, the stream
 * destination, the video frame size and its holder. Every accessor locks whatever object the
 * public lock field holds at the time of the call. Setting that field to a shared lock makes these
 * accessors exclude the other code using that lock.
 */
package com.lanteza.wms.transcoder.vod;

import com.lanteza.wms.transcoder.model.TranscoderStreamDestination;
import com.lanteza.wms.transcoder.model.TranscoderStreamDestinationVideo;
import com.lanteza.wms.transcoder.model.TranscoderStreamNameGroupMember;
import com.lanteza.wms.transcoder.model.TranscoderVideoFrameSize;
import com.lanteza.wms.transcoder.model.TranscoderVideoFrameSizeHolder;

public class TranscoderVODDestination
{
	// the lock of the TranscoderVODSession this destination belongs to
	public Object lock = new Object();
	private TranscoderStreamNameGroupMember nameGroupMember = null;
	private TranscoderStreamDestination streamDestination = null;
	private TranscoderVideoFrameSize videoFrameSize = null;
	private TranscoderVideoFrameSizeHolder videoFrameSizeHolder = null;

	public void setNameGroupMember(TranscoderStreamNameGroupMember nameGroupMember)
	{
		synchronized(lock)
		{
			this.nameGroupMember = nameGroupMember;
		}
	}

	public TranscoderStreamDestination getStreamDestination()
	{
		synchronized(lock)
		{
			return streamDestination;
		}
	}

	public void setStreamDestination(TranscoderStreamDestination streamDestination)
	{
		synchronized(lock)
		{
			this.streamDestination = streamDestination;
		}
	}

	public void setVideoFrameSize(TranscoderVideoFrameSize videoFrameSize)
	{
		synchronized(lock)
		{
			this.videoFrameSize = videoFrameSize;
		}
	}

	public TranscoderVideoFrameSizeHolder getVideoFrameSizeHolder()
	{
		synchronized(lock)
		{
			return videoFrameSizeHolder;
		}
	}

	public void setVideoFrameSizeHolder(TranscoderVideoFrameSizeHolder videoFrameSizeHolder)
	{
		synchronized(lock)
		{
			this.videoFrameSizeHolder = videoFrameSizeHolder;
		}
	}

	// a destination without a video track that is sent
	public boolean isAudioOnly()
	{
		// The destination is read once through the locked getter and then checked without the
		// lock.
		TranscoderStreamDestination destination = getStreamDestination();
		// A destination not yet set counts as not audio-only.
		if (destination == null)
			return false;
		TranscoderStreamDestinationVideo video = destination.getVideo();
		// Counts as audio-only when the video part is missing or its isDisable returns true.
		// Passthrough video does not count.
		return video == null || video.isDisable();
	}
}
