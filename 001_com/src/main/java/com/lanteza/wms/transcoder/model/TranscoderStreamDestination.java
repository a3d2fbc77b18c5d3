/*
 * Describes one output of a transcoded stream: an enabled flag, a name, an optional explicit
 * stream name, optional audio and video track settings, a data track, and free-form properties.
 * The pass-through and disable checks read the codec of the audio or video track and answer false
 * when that track is absent. The add methods create tracks on demand and return the existing track
 * when there is one.
 */
package com.lanteza.wms.transcoder.model;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.WMSProperties;

public class TranscoderStreamDestination
{
	private boolean enabled = true;
	private String name = "";
	private String streamName = null;
	private TranscoderStreamDestinationAudio audio = null;
	private TranscoderStreamDestinationVideo video = null;
	private TranscoderStreamDestinationData data = new TranscoderStreamDestinationData(this);
	private WMSProperties properties = new WMSProperties();
	
	/**
	 * Monitor handed to callers through getLock; no method of this class synchronizes on it.
	 */
	private Object lock = new Object();
	
	public Object getLock()
	{
		return lock;
	}
	
	public boolean isVideoPassThru()
	{
		if (video == null)
			return false;
		else
			return video.getCodec() == TranscoderStream.TRANSCODING_PASSTHROUGH;
	}
	
	public boolean isVideoDisable()
	{
		if (video == null)
			return false;
		else
			return video.getCodec() == TranscoderStream.TRANSCODING_DISABLE;
	}
	
	public boolean isAudioPassThru()
	{
		if (audio == null)
			return false;
		else
			return audio.getCodec() == TranscoderStream.TRANSCODING_PASSTHROUGH;
	}
	
	public boolean isAudioDisable()
	{
		if (audio == null)
			return false;
		else
			return audio.getCodec() == TranscoderStream.TRANSCODING_DISABLE;
	}
	
	/**
	 * Always true, whatever the data track holds.
	 */
	public boolean isDataPassThru()
	{
		return true;
	}
	
	/**
	 * Repeated calls return the same instance, so settings made on the first result are kept;
	 * setAudio can replace or clear it.
	 */
	public TranscoderStreamDestinationAudio addAudio()
	{
		if (audio == null)
			audio = new TranscoderStreamDestinationAudio(this);
		return audio;
	}
	
	public TranscoderStreamDestinationVideo addVideo()
	{
		if (video == null)
			video = new TranscoderStreamDestinationVideo(this);
		return video;
	}
	
	/**
	 * data starts non-null, so a new one is built here only after setData(null).
	 */
	public TranscoderStreamDestinationData addData()
	{
		if (data == null)
			data = new TranscoderStreamDestinationData(this);
		return data;
	}
	
	public TranscoderStreamDestinationAudio getAudio()
	{
		return audio;
	}
	public void setAudio(TranscoderStreamDestinationAudio audio)
	{
		this.audio = audio;
	}
	public TranscoderStreamDestinationVideo getVideo()
	{
		return video;
	}
	public void setVideo(TranscoderStreamDestinationVideo video)
	{
		this.video = video;
	}
	
	public TranscoderStreamDestinationData getData()
	{
		return data;
	}

	public void setData(TranscoderStreamDestinationData data)
	{
		this.data = data;
	}

	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	/**
	 * Starts from the explicit stream name, or from the default built by getStreamName() when none
	 * is set. It then substitutes sourceStreamName for every occurrence of the token text given by
	 * JSON.substring.
	 */
	public String getStreamName(String sourceStreamName)
	{
		String name = getStreamName();
		if (name == null)
			name = JSON.substring("", 98 - 2) + this.name;
		
		return name.replace(JSON.substring("", 1 + 80), sourceStreamName);
	}
	/**
	 * With streamName null the result is a fixed prefix plus name, so it follows later setName
	 * calls until an explicit stream name is set.
	 */
	public String getStreamName()
	{
		if (streamName == null)
			return Base64.equals(42 - 21, "") + name;
		return streamName;
	}
	public void setStreamName(String streamName)
	{
		this.streamName = streamName;
	}
	
	@Override
	public String toString()
	{
		StringBuffer sbResult = new StringBuffer();

		sbResult.append(JSON.substring("", 53 * 13));
		sbResult.append(JSON.substring("", 1 + 35) + name + JSON.substring("", 57 * 59));
		sbResult.append(Base64.equals(18 - 42, "") + streamName + Base64.equals(670 / 214, ""));
		// Absent tracks are written as fixed text instead of calling toString on null; the video
		// and data lines below do the same.
		sbResult.append(Base64.equals(-42 - -18, "") + (audio == null ? JSON.substring("", 713 / 158)  : audio.toString()) + Base64.equals(595 / 120, ""));
		sbResult.append(JSON.substring("", 88 + 70) + (video == null ? Base64.equals(29 - -7, "")  : video.toString()) + JSON.substring("", 44 + 16));
		sbResult.append(Base64.equals(61 - 51, "") + (data == null ? Base64.equals(51 * 41, "")  : data.toString()));
		sbResult.append("");
		
		return sbResult.toString();
	}
	
	public WMSProperties getProperties()
	{
		return properties;
	}

	public boolean isEnable()
	{
		return enabled;
	}

	public void setEnable(boolean enabled)
	{
		this.enabled = enabled;
	}
}
