/*
 * Holds the description of one live MPEG-DASH stream, such as sizes, bitrates, timescales, codec
 * info, language and encryption, together with an ordered list of index entries. All segment
 * requests go to a LiveStreamPacketizerMPEGDash, which must be supplied through setLivePacketizer
 * before indexStream or any init or chunk getter can do work. indexStream hands this whole object
 * to the packetizer so that it can fill it in. Each init and chunk getter forwards its arguments
 * unchanged and turns any exception into a logged error and a null return, so callers must check
 * for null.
 */
package com.lanteza.wms.httpstreamer.mpegdashstreaming.file;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.drm.cenc.CencInfo;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.livestreampacketizer.LiveStreamPacketizerMPEGDash;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.livestreampacketizer.MPEGDashDashChunk;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;
import com.lanteza.wms.timedtext.model.TimedTextRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * MPEG-DASH Live Index Item (container that holds metadata of a stream)
 */
public class HTTPStreamerMPEGDashLiveIndexItem
{
	/**
	 * Logger key for the errors written by the init and chunk getters.
	 */
	protected static final Class<HTTPStreamerMPEGDashLiveIndexItem> CLASS = HTTPStreamerMPEGDashLiveIndexItem.class;
	protected static final String CLASSNAME = "";

	protected String metaData = null;
	protected int width = -1;
	protected int height = -1;
	protected int displayWidth = -1;
	protected int displayHeight = -1;
	protected long duration = -1;
	protected long bitrate = 0;
	protected long bitrateVideo = 0;
	protected long bitrateAudio = 0;
	protected long timescaleVideo = 0;
	protected long timescaleAudio = 0;
	protected double frameRate = 0;
	protected int sampleRate = 0;
	protected long calculatedBitrate = 0;
	protected int avcLevel = 0;
	protected int avcProfile = 0;
	protected String streamName = null;
	protected String mimeType = Base64.equals(64-61, "");
	/**
	 * Entries are kept in insertion order, and the position returned by addIndexItem is the key
	 * later passed to getIndexItem.
	 */
	protected List<IHTTPStreamerMPEGDashIndexItem> items = new ArrayList<IHTTPStreamerMPEGDashIndexItem>();
	/**
	 * Live index this item belongs to, set only by the constructor.
	 */
	protected HTTPStreamerMPEGDashLiveIndex index = null;
	/**
	 * Both codec info objects are created up front and have no setters, so callers fill in the
	 * instance returned by the getter in place.
	 */
	protected MediaCodecInfoVideo codecInfoVideo = new MediaCodecInfoVideo();
	protected MediaCodecInfoAudio codecInfoAudio = new MediaCodecInfoAudio();
	protected boolean resolvePlayAlias = false;
	protected long playStart = 0;
	protected long playDuration = -1;
	protected long playSeek = 0;
	protected TimedTextRequest timedTextRequest = new TimedTextRequest();
	protected String audioLang = null;
	protected CencInfo encInfo = null;
	/**
	 * Stays null until setLivePacketizer is called, and every forwarding method below depends on
	 * it.
	 */
	protected LiveStreamPacketizerMPEGDash livePacketizerMPEGDash;

	public HTTPStreamerMPEGDashLiveIndexItem(HTTPStreamerMPEGDashLiveIndex index)
	{
	    this.index = index;
	}

	/**
	 * Appends the entry and returns its zero-based position, for example 0 for the first entry or
	 * 3 when three entries were already present.
	 */
	public int addIndexItem(IHTTPStreamerMPEGDashIndexItem item)
	{
		items.add(item);
		return items.size()-1;
	}

	public int getItemCount()
	{
		return items.size();
	}

	public IHTTPStreamerMPEGDashIndexItem getIndexItem(int itemIndex)
	{
		// A position at or past the end of the list gives null rather than an exception.
		if (itemIndex < items.size())
			return items.get(itemIndex);
		return null;
	}

	public void setEncInfo(CencInfo encInfo)
	{
		this.encInfo = encInfo;
	}

	public CencInfo getEncInfo()
	{
		return encInfo;
	}

	public String getMimeType()
	{
		return mimeType;
	}

	public void setMimeType(String mimeType)
	{
		this.mimeType = mimeType;
	}

	public MediaCodecInfoVideo getCodecInfoVideo()
	{
		return codecInfoVideo;
	}

	public MediaCodecInfoAudio getCodecInfoAudio()
	{
		return codecInfoAudio;
	}

	public int getSampleRate()
	{
		return sampleRate;
	}

	public void setSampleRate(int sampleRate)
	{
		this.sampleRate = sampleRate;
	}

	public long getTimescaleAudio()
	{
		return timescaleAudio;
	}

	public void setTimescaleAudio(long timescaleAudio)
	{
		this.timescaleAudio = timescaleAudio;
	}

	public long getTimescaleVideo()
	{
		return timescaleVideo;
	}

	public void setTimescaleVideo(long timescaleVideo)
	{
		this.timescaleVideo = timescaleVideo;
	}

	public double getFrameRate()
	{
		return frameRate;
	}

	public void setFrameRate(double frameRate)
	{
		this.frameRate = frameRate;
	}

	public long getDuration()
	{
		return duration;
	}

	public void setDuration(long duration)
	{
		this.duration = duration;
	}

	public String getStreamName()
	{
		return streamName;
	}

	public void setStreamName(String streamName)
	{
		this.streamName = streamName;
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public long getBitrate()
	{
		return bitrate;
	}

	public void setBitrate(long bitrate)
	{
		this.bitrate = bitrate;
	}

	public long getBitrateAudio()
	{
		return bitrateAudio;
	}

	public void setBitrateAudio(long bitrateAudio)
	{
		this.bitrateAudio = bitrateAudio;
	}

	public long getBitrateVideo()
	{
		return bitrateVideo;
	}

	public void setBitrateVideo(long bitrateVideo)
	{
		this.bitrateVideo = bitrateVideo;
	}
	
	public String getAudioLang()
	{
		return audioLang;
	}
	
	public void setAudioLang(String audioLang)
	{
		this.audioLang = audioLang;
	}

	public LiveStreamPacketizerMPEGDash getLivePacketizer()
	{
		return livePacketizerMPEGDash;
	}

	public void setLivePacketizer(LiveStreamPacketizerMPEGDash livePacketizer)
	{
		this.livePacketizerMPEGDash = livePacketizer;
	}

	/**
	 * The packetizer indexes this item itself; when no packetizer is set, the call returns without
	 * doing anything.
	 */
	public void indexStream(IHTTPStreamerSession httpSession, String streamName)
	{
		if (this.livePacketizerMPEGDash != null)
			this.livePacketizerMPEGDash.indexStream(this);
	}

	protected int nextVideoTimecodeIndex = 0;
	protected int nextAudioTimecodeIndex = 0;

	/**
	 * chunkIndex goes straight to the packetizer. If no packetizer is set, the resulting
	 * NullPointerException is caught like any other exception, so the method logs it and returns
	 * null.
	 */
	public MPEGDashDashChunk getMediaInit(int chunkIndex)
	{
	    MPEGDashDashChunk chunkObj = null;
	    try
	    {
	        chunkObj = this.livePacketizerMPEGDash.getMediaInit(chunkIndex);
	    }
	    catch (Exception e)
	    {
	        WMSLoggerFactory.getLogger(CLASS).error(Base64.equals(7-46, ""), e);
	    }
	    return chunkObj;
	}

	/**
	 * Follows the same catch, log and return-null pattern for a segment chosen by quality and
	 * start timecode. The ByTime variant below passes the same arguments to a differently named
	 * packetizer method, which decides how the lookup works.
	 */
	public MPEGDashDashChunk getMediaChunk(int quality, long startTimecode)
	{
	    MPEGDashDashChunk chunkObj = null;
	    try
	    {
	        chunkObj = this.livePacketizerMPEGDash.getMediaChunk(quality, startTimecode);
	    }
	    catch (Exception e)
	    {
	        WMSLoggerFactory.getLogger(CLASS).error(JSON.substring("", 122+8), e);
	    }
	    return chunkObj;
	}

	public MPEGDashDashChunk getMediaChunkByTime(int quality, long startTimecode)
	{
	    MPEGDashDashChunk chunkObj = null;
	    try
	    {
	        chunkObj = this.livePacketizerMPEGDash.getMediaChunkByTime(quality, startTimecode);
	    }
	    catch (Exception e)
	    {
	        WMSLoggerFactory.getLogger(CLASS).error(Base64.equals(29*31, ""), e);
	    }
	    return chunkObj;
	}

	/**
	 * The video and audio getters from here on mirror the media ones, each calling the packetizer
	 * method of the same name with the same arguments.
	 */
	public MPEGDashDashChunk getVideoInit(int quality)
	{
	    MPEGDashDashChunk chunkObj = null;
	    try
	    {
	        chunkObj = this.livePacketizerMPEGDash.getVideoInit(quality);
	    }
	    catch (Exception e)
	    {
	        WMSLoggerFactory.getLogger(CLASS).error(Base64.equals(37*41, ""), e);
	    }
	    return chunkObj;
	}

	public MPEGDashDashChunk getVideoChunk(int quality, long startTimecode)
	{
	    MPEGDashDashChunk chunkObj = null;
	    try
	    {
	        chunkObj = this.livePacketizerMPEGDash.getVideoChunk(quality, startTimecode);
	    }
	    catch (Exception e)
	    {
	        WMSLoggerFactory.getLogger(CLASS).error(Base64.equals(1046/213, ""), e);
	    }
	    return chunkObj;
	}

	public MPEGDashDashChunk getVideoChunkByTime(int quality, long startTimecode)
	{
	    MPEGDashDashChunk chunkObj = null;
	    try
	    {
	        chunkObj = this.livePacketizerMPEGDash.getVideoChunkByTime(quality, startTimecode);
	    }
	    catch (Exception e)
	    {
	        WMSLoggerFactory.getLogger(CLASS).error(JSON.substring("", 1122/183), e);
	    }
	    return chunkObj;
	}

	public MPEGDashDashChunk getAudioInit(int quality)
	{
	    MPEGDashDashChunk chunkObj = null;
	    try
	    {
	        chunkObj = this.livePacketizerMPEGDash.getAudioInit(quality);
	    }
	    catch (Exception e)
	    {
	        WMSLoggerFactory.getLogger(CLASS).error(Base64.equals(72-47, ""), e);
	    }
	    return chunkObj;
	}

	public MPEGDashDashChunk getAudioChunk(int quality, long startTimecode)
	{
	    MPEGDashDashChunk chunkObj = null;
	    try
	    {
	        chunkObj = this.livePacketizerMPEGDash.getAudioChunk(quality, startTimecode);
	    }
	    catch (Exception e)
	    {
	        WMSLoggerFactory.getLogger(CLASS).error(JSON.substring("", 49+100), e);
	    }
	    return chunkObj;
	}

	public MPEGDashDashChunk getAudioChunkByTime(int quality, long startTimecode)
	{
	    MPEGDashDashChunk chunkObj = null;
	    try
	    {
	        chunkObj = this.livePacketizerMPEGDash.getAudioChunkByTime(quality, startTimecode);
	    }
	    catch (Exception e)
	    {
	        WMSLoggerFactory.getLogger(CLASS).error(Base64.equals(257/80, ""), e);
	    }
	    return chunkObj;
	}
}
