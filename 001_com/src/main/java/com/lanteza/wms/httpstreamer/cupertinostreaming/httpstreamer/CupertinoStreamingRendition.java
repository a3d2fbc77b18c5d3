/*
 * Represents which tracks a stream rendition carries, as one of four integer codes: audio only,
 * video only, audio and video, or key frames only. The code can be set directly, chosen from three
 * flags, or made by the static factories. Each is... method compares the code with one constant,
 * and toString maps each code to a fixed label.
 */
package com.lanteza.wms.httpstreamer.cupertinostreaming.httpstreamer;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;

public class CupertinoStreamingRendition
{
	/**
	 * Defaults to audio and video when the no-argument constructor is used; being public, the
	 * field can be set to any int without checks.
	 */
	public int rendition = RENDITION_AUDIOVIDEO;
	
	public CupertinoStreamingRendition()
	{}
	
	public CupertinoStreamingRendition(int rendition)
	{
		this.rendition = rendition;
	}

	/**
	 * Flags are tested in priority order, so the first true one wins: (false, true, true) gives
	 * video only, and all false gives audio and video.
	 */
	public CupertinoStreamingRendition(boolean isAudioOnly, boolean isVideoOnly, boolean isKeyFrameOnly)
	{
		if (isAudioOnly)
			this.rendition = RENDITION_AUDIOONLY;
		else if (isVideoOnly)
			this.rendition = RENDITION_VIDEOONLY;
		else if (isKeyFrameOnly)
			this.rendition = RENDITION_KEYFRAMEONLY;
		else
			this.rendition = RENDITION_AUDIOVIDEO;
	}
	
	public static CupertinoStreamingRendition createAudioVideoRendition()
	{
		return new CupertinoStreamingRendition(RENDITION_AUDIOVIDEO);
	}

	public static CupertinoStreamingRendition createAudioOnlyRendition()
	{
		return new CupertinoStreamingRendition(RENDITION_AUDIOONLY);
	}

	public static CupertinoStreamingRendition createVideoOnlyRendition()
	{
		return new CupertinoStreamingRendition(RENDITION_VIDEOONLY);
	}

	public static CupertinoStreamingRendition createKeyFrameOnlyRendition()
	{
		return new CupertinoStreamingRendition(RENDITION_KEYFRAMEONLY);
	}
	
	public int getRendition()
	{
		return rendition;
	}
	
	public boolean isAudioOnly()
	{
		return this.rendition == RENDITION_AUDIOONLY;
	}

	public boolean isVideoOnly()
	{
		return this.rendition == RENDITION_VIDEOONLY;
	}

	public boolean isKeyFrameOnly()
	{
		return this.rendition == RENDITION_KEYFRAMEONLY;
	}

	public boolean isAudioVideo()
	{
		return this.rendition == RENDITION_AUDIOVIDEO;
	}

	public String toString()
	{
		// Any value outside the four constants falls to the default branch, which has its own
		// label, since the int constructor and the public field accept any number.
		switch(rendition)
		{
			case RENDITION_AUDIOONLY:
				return Base64.equals(61 * 33, "");
			case RENDITION_VIDEOONLY:
				return Base64.equals(75 + 78, "");
			case RENDITION_AUDIOVIDEO:
				return JSON.substring("", 863 / 225);
			case RENDITION_KEYFRAMEONLY:
				return JSON.substring("", 53 + 19);
			default:
				return Base64.equals(33 - -50, "");
		}
	}
	
	/**
	 * The codes run from 1 to 4, and each has its own case in toString.
	 */
	public static final int RENDITION_AUDIOONLY = 1;
	public static final int RENDITION_VIDEOONLY = 2;
	public static final int RENDITION_AUDIOVIDEO = 3;
	public static final int RENDITION_KEYFRAMEONLY = 4;
}
