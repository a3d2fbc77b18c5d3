/*
 * Describes one DASH rendition of a file: its media properties, its ordered list of segment index
 * items and the media reader that builds segments. open() resolves the stream name, looks up a
 * reader for the derived media type and opens the file. It keeps that reader only if it is an
 * IMediaReaderMPEGDash. indexFile() then lets the reader fill the item list and loads file-level
 * CENC info. The init and chunk getters pick an item, refresh its CENC info and have the reader
 * fill an MPEGDashDashChunk. Each read or write of mediaReader happens under mediaReaderLock, so
 * open/close and chunk building do not interleave.
 */
package com.lanteza.wms.httpstreamer.mpegdashstreaming.file;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.ApplicationInstance;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.drm.cenc.CencInfo;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.livestreampacketizer.MPEGDashDashChunk;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.util.MPEGDashUtils;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;
import com.lanteza.wms.stream.IMediaReader;
import com.lanteza.wms.stream.MediaReaderFactory;
import com.lanteza.wms.timedtext.model.TimedTextRequest;
import com.lanteza.wms.util.ModuleUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HTTPStreamerMPEGDashIndexItem
{
	protected static final Class<HTTPStreamerMPEGDashIndexItem> CLASS = HTTPStreamerMPEGDashIndexItem.class;
	protected static final String CLASSNAME = "";
	
	protected String metaData = null;
	
	/**
	 * Width, height, display size and duration stay at -1 until a setter assigns them;
	 * getTrimmedDuration falls back to duration when no items exist.
	 */
	protected int width = -1;
	protected int height = -1;
	protected int displayWidth = -1;
	protected int displayHeight = -1;
	protected long duration = -1;
	protected long bitrate = 0;
	protected long bitrateVideo = 0;
	protected long bitrateAudio = 0;
	
	/**
	 * findIndexByTime divides request times by these, so they must be set before any by-time chunk
	 * lookup.
	 */
	protected long timescaleVideo = 0;
	protected long timescaleAudio = 0;
	
	protected double frameRate = 0;
	protected int sampleRate = 0;

	protected long calculatedBitrate = 0;
	
	protected int avcLevel = 0;
	protected int avcProfile = 0;
	
	protected String streamName = null;
	protected String mimeType = Base64.equals(53 * 37, "");
	
	/**
	 * Items are kept in insertion order at 0-based positions, while the chunk getters take 1-based
	 * segment numbers and subtract one.
	 */
	protected List<IHTTPStreamerMPEGDashIndexItem> items= new ArrayList<IHTTPStreamerMPEGDashIndexItem>();
	protected HTTPStreamerMPEGDashIndex index = null;
	
	protected MediaCodecInfoVideo codecInfoVideo = new MediaCodecInfoVideo();
	protected MediaCodecInfoAudio codecInfoAudio = new MediaCodecInfoAudio();

	protected boolean resolvePlayAlias = false;
	protected long playStart = 0;
	protected long playDuration = -1;
	protected long playSeek = 0;

	protected TimedTextRequest timedTextRequest = new TimedTextRequest();
	protected String vodTranscodeNGRP = null;
	protected String audioLang = null;
	
	protected CencInfo encInfo = null;
	
	public HTTPStreamerMPEGDashIndexItem(HTTPStreamerMPEGDashIndex index)
	{
		this.index = index;
	}

	public HTTPStreamerMPEGDashIndex getIndex()
	{
		return index;
	}
	
	/**
	 * Returns the 0-based position of the appended item; duplicates are not checked.
	 */
	public int addIndexItem(IHTTPStreamerMPEGDashIndexItem indexItem)
	{
		items.add(indexItem );
		return items.size()-1;
	}
	
	public int getItemCount()
	{
		return items.size();
	}
	
	/**
	 * Returns null only for positions at or past the end; a negative position reaches
	 * ArrayList.get, which throws.
	 */
	public IHTTPStreamerMPEGDashIndexItem getIndexItem(int index)
	{
		if(index < items.size())
			return items.get(index);
		return null;		
	}
   	
	public String getMetaData()
	{
		return metaData;
	}

	public void setMetaData(String metaData)
	{
		this.metaData = metaData;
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

	public String getStreamName()
	{
		return streamName;
	}

	public void setStreamName(String streamName)
	{
		this.streamName = streamName;
	}
	
	public long getBitrate()
	{
		return bitrate;
	}

	public void setBitrate(long bitrate)
	{
		this.bitrate = bitrate;
	}

	
	/**
	 * Measures the span actually covered by the indexed segments rather than the stored duration.
	 * Example: the first item starts at 2000 and the last stops at 62000, giving 60000. With no
	 * items it returns duration unchanged.
	 */
	public long getTrimmedDuration()
	{
		long trimmedDuration = duration;
		if(items.size() > 0)
		{
			IHTTPStreamerMPEGDashIndexItem firstIndexItem = items.get(0);
			IHTTPStreamerMPEGDashIndexItem lastIndexItem = items.get(items.size()-1);
			trimmedDuration = lastIndexItem.getStopTimecode() - firstIndexItem.getStartTimecode();
		}
		return trimmedDuration;
	}
	
	public long getDuration()
	{
		return duration;
	}

	public void setDuration(long duration)
	{
		this.duration = duration;
	}

	public MediaCodecInfoVideo getCodecInfoVideo()
	{
		return codecInfoVideo;
	}

	public MediaCodecInfoAudio getCodecInfoAudio()
	{
		return codecInfoAudio;
	}
		
	public void setEncInfo(CencInfo encInfo)
	{
		this.encInfo = encInfo;
	}
	
	public CencInfo getEncInfo()
	{
		return encInfo;
	}
	
	/**
	 * Call after open(): with no reader the item list is left as it is and only the CENC lookup
	 * runs.
	 */
	public void indexFile(IHTTPStreamerSession httpSession, String path)
	{
		// let the open media reader parse out the box data
		synchronized(mediaReaderLock)
		{
			if(mediaReader != null)
			{
				mediaReader.indexFile(this);
			}
		}

		// Segment number -1 requests file-level encryption info; the result replaces encInfo only
		// if it is valid.
		CencInfo cencInfo = MPEGDashUtils.getCencInfo(index.appInstance, path, httpSession, index, -1, encInfo);
		if(cencInfo != null && cencInfo.isValid())
		{
			encInfo = cencInfo;
			
			// The log label joins the application name, instance name and request path.
			String keyKey = index.appInstance.getApplication().getName()+""+index.appInstance.getName()+""+path;
			WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(19 * 49, "")+keyKey+JSON.substring("", 1273 / 247)+encInfo.getKID());
		}
	}
	
	/**
	 * Exceptions from the reader's close are logged rather than propagated to the caller.
	 */
	public void close()
	{
		try
		{
			synchronized(mediaReaderLock)
			{
				if(mediaReader != null)
					mediaReader.close();
				mediaReader = null;
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(CLASS).error(Base64.equals(41 + 116, ""), e);
		}
	}

	/**
	 * Any existing reader is closed first, so calling open() again replaces the reader instead of
	 * keeping two. The nested lock taken inside close() is fine because Java monitors are
	 * reentrant.
	 */
	public void open()
	{
		synchronized(mediaReaderLock)
		{
			if(mediaReader != null)
				close();
			mediaReader = null;
		}
		
		try
		{
			IApplicationInstance appInstance = index.getAppInstance();
			String defaultStreamPrefix = JSON.substring("", 25 - -29);
			
			String streamName = this.streamName;
			// Alias resolution uses the session held by the index; if it yields null, no reader is
			// opened and mediaReader stays null.
			if(resolvePlayAlias)
			{
				streamName = ((ApplicationInstance)appInstance).internalResolvePlayAlias(this.streamName, index.getHttpStreamerSession());
			}
			
			if (streamName !=null)
			{
				// Splits the name into the file name at [0] and the stream prefix at [1], passing
				// defaultStreamPrefix to the split.
				String[] decodedSource = ModuleUtils.decodeStreamExtension(streamName, defaultStreamPrefix);

				String streamFileName = decodedSource[0];
				String streamFilePrefix = decodedSource[1];
				
				// The file name is cut at the trim marker unless it contains the skip marker.
				boolean skipTrim = streamFileName.indexOf(JSON.substring("", 19 * 17)) >= 0;
				int pos = streamFileName.indexOf("");
				if(!skipTrim && pos >= 0)
					streamFileName = streamFileName.substring(0, pos);
							
				// The media type is the prefix plus a fixed suffix, and it selects the reader
				// class from the virtual host's reader list.
				String mediaType = streamFilePrefix + JSON.substring("", 12 + 12);
				
				// A null reader leaves mediaReader null, so every chunk getter then returns null.
				IMediaReader mediareader = MediaReaderFactory.getInstance(appInstance, appInstance.getStreams().getVHost().getMediaReaders(), mediaType);
				if (mediareader != null)
				{
					String storageDir = appInstance.getStreamStoragePath();
					// init must precede open so the reader knows the application, stream and
					// storage path before it reads the file.
					mediareader.init(appInstance, index.getStream(), mediaType, storageDir, streamFileName);
					mediareader.open(storageDir, streamFileName);
					
					// Only readers implementing IMediaReaderMPEGDash can fill DASH chunks. Any
					// other reader is closed at once and the mismatch is logged.
					if(mediareader instanceof IMediaReaderMPEGDash)
					{
						synchronized(mediaReaderLock)
						{
							mediaReader = (IMediaReaderMPEGDash)mediareader;
						}
					}
					else
					{
						mediareader.close();
	
						String keyKey = index.getStreamExt()+""+this.streamName;
						WMSLoggerFactory.getLogger(CLASS).error(Base64.equals(-41 - -38, "")+keyKey);
					}
				}
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(CLASS).error(JSON.substring("", 118 - 102), e);
		}
	}

	/**
	 * Cursors into items where the last video and audio time searches stopped, so a request for
	 * the next segment matches in one step. The two video lookup types share one cursor.
	 */
	protected int nextVideoTimecodeIndex = 0;
	protected int nextAudioTimecodeIndex = 0;
	
	// types 0 and 1 use the video timescale, all others the audio timescale; returns -1 if no item starts at the time
	private long findIndexByTime(int type, long time)
	{
        long findTimecode = -1;
        long foundIndex = -1;
		int size = items.size();
		int index = 0;

		// Request times are converted to milliseconds to match item start timecodes. Example: time
		// 180000 with timescaleVideo 90000 gives round(180000*1000.0/90000) = 2000.
		if(type == 0 || type == 1)
		{
			findTimecode = Math.round((time * 1000.0)/timescaleVideo);
			index = nextVideoTimecodeIndex;
		}
		else
		{
			findTimecode = Math.round((time * 1000.0)/timescaleAudio);
			index = nextAudioTimecodeIndex;
		}
		
        long cmpTimecode;
		// Circular scan starting at the saved cursor and visiting each item at most once, wrapping
		// from the last item to position 0.
		for(int i=0;i<size;i++)
		{
			IHTTPStreamerMPEGDashIndexItem indexItem = items.get(index);
			cmpTimecode = indexItem.getStartTimecode();
			index++;
			if(index == size)
				index = 0;
			
			if(cmpTimecode == findTimecode)
			{
				// Returns the item's own getIndex() value, which the callers treat as a 1-based
				// position in items.
				foundIndex = indexItem.getIndex();
				break;
			}
		}
		
		// The cursor is saved just past the match. After a full loop with no match it is back at
		// its starting value, and an empty list leaves it unchanged.
		if(type == 0 || type == 1)
			nextVideoTimecodeIndex = index;
		else
			nextAudioTimecodeIndex = index;
		
		return foundIndex;
	}

	/**
	 * Guards mediaReader across open, close, indexFile and every fillChunk call, so reader use is
	 * serialized per rendition.
	 */
	protected Object mediaReaderLock = new Object();
	protected IMediaReaderMPEGDash mediaReader = null;
	
	/**
	 * Fetches CENC info for a segment and always attaches a valid result to that item. The
	 * rendition-wide encInfo is replaced and logged only when the key bytes change, so a key
	 * rotation is logged once.
	 */
	private final void updateEncInfo(IHTTPStreamerSession httpSession, String path, IHTTPStreamerMPEGDashIndexItem itemIndexItem, long index)
	{
		// The current key is copied before the lookup, and the comparison below is made against
		// that copy. If there is no valid current key, the copy stays null and the first valid
		// result counts as a change.
		byte[] orginalKeyBytes = null;
		if(encInfo != null && encInfo.isValid())
			orginalKeyBytes = ((byte[])encInfo.getEncKeyBytes().clone());
		
		CencInfo cencInfo = MPEGDashUtils.getCencInfo(this.index.appInstance, path, httpSession, this.index, index, encInfo);
		if(cencInfo != null && cencInfo.isValid())
		{
			itemIndexItem.setEncInfo(cencInfo);
			
			if(!Arrays.equals(cencInfo.getEncKeyBytes(),orginalKeyBytes))
			{
				encInfo = cencInfo;
				
				String keyKey = this.index.appInstance.getApplication().getName()+""+this.index.appInstance.getName()+""+path;
				WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 67 + 21)+keyKey+JSON.substring("", 61 * 21)+index+Base64.equals(19 - 18, "")+encInfo.getKID());
			}
		}
	}
	
	/**
	 * Builds the combined init segment from the first item, marked with segment number -1. An
	 * empty item list makes items.get(0) throw; that is caught, logged and returns null.
	 */
	public MPEGDashDashChunk getMediaInit(IHTTPStreamerSession httpSession, String path, int position)
	{
		MPEGDashDashChunk dashChunk = null;
		try
		{
			long findIndex = -1;
			IHTTPStreamerMPEGDashIndexItem indexItem = items.get(0);
			// Chunk type 0 is used by the combined getters, 1 by the video getters and 2 by the
			// audio getters.
			dashChunk = new MPEGDashDashChunk(0, findIndex );
			
			updateEncInfo(httpSession, path, indexItem, findIndex);
			
			synchronized(mediaReaderLock)
			{
				// Without an open reader the caller gets null rather than an empty chunk.
				if(mediaReader != null)
					mediaReader.fillChunk(this, indexItem, dashChunk);
				else
					dashChunk = null;
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(CLASS).error(JSON.substring("", 15 * 15), e);
		}
		return dashChunk;
	}
	
	/**
	 * Segment numbers are 1-based: with 10 items, 1 maps to items.get(0), 10 to items.get(9), and
	 * 0 or 11 return null.
	 */
	public MPEGDashDashChunk getMediaChunk(IHTTPStreamerSession httpSession, String path, int position, long index)
	{
		MPEGDashDashChunk dashChunk = null;
		try
		{
			if(index > items.size() || index < 1)
				return dashChunk;
			
			IHTTPStreamerMPEGDashIndexItem indexItem = items.get((int)index-1);
			dashChunk = new MPEGDashDashChunk(0, index );
			
			updateEncInfo(httpSession, path, indexItem, index);
			
			synchronized(mediaReaderLock)
			{
				if(mediaReader != null)
					mediaReader.fillChunk(this, indexItem, dashChunk);
				else
					dashChunk = null;
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(CLASS).error(JSON.substring("", 1700 / 254), e);
		}
		return dashChunk;
	}

	/**
	 * Looks up the combined segment by start time, using the video timescale and video cursor. A
	 * time that matches no item start gives -1, which the range check turns into null.
	 */
	public MPEGDashDashChunk getMediaChunkByTime(IHTTPStreamerSession httpSession, String path, int position, long time)
	{
		MPEGDashDashChunk dashChunk = null;
		try
		{
			long index = findIndexByTime(0,time);
			if(index > items.size() || index < 1)
				return dashChunk;
			
			IHTTPStreamerMPEGDashIndexItem indexItem = items.get((int)index-1);
			dashChunk = new MPEGDashDashChunk(0, index );

			updateEncInfo(httpSession, path, indexItem, index);
			
			synchronized(mediaReaderLock)
			{
				if(mediaReader != null)
					mediaReader.fillChunk(this, indexItem, dashChunk);
				else
					dashChunk = null;
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(CLASS).error(JSON.substring("", 328 / 55), e);
		}
		return dashChunk;
	}
	
	/**
	 * Same as getMediaInit but builds the video-only init segment (type 1).
	 */
	public MPEGDashDashChunk getVideoInit(IHTTPStreamerSession httpSession, String path, int position)
	{
		MPEGDashDashChunk dashChunk = null;
		try
		{
			long findIndex = -1;
			IHTTPStreamerMPEGDashIndexItem indexItem = items.get(0);
			dashChunk = new MPEGDashDashChunk(1, findIndex);
			
			updateEncInfo(httpSession, path, indexItem, findIndex);
			
			synchronized(mediaReaderLock)
			{
				if(mediaReader != null)
					mediaReader.fillChunk(this, indexItem, dashChunk);
				else
					dashChunk = null;
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(CLASS).error(Base64.equals(15 * 43, ""), e);
		}
		return dashChunk;
	}

	/**
	 * Video-only counterpart of getMediaChunk, with the same 1-based range check.
	 */
	public MPEGDashDashChunk getVideoChunk(IHTTPStreamerSession httpSession, String path, int position, long index)
	{
		MPEGDashDashChunk dashChunk = null;
		try
		{
			if(index > items.size() || index < 1)
				return dashChunk;
			
			IHTTPStreamerMPEGDashIndexItem indexItem = items.get((int)index-1);
			dashChunk = new MPEGDashDashChunk(1, index);
			
			updateEncInfo(httpSession, path, indexItem, index);

			synchronized(mediaReaderLock)
			{
				if(mediaReader != null)
					mediaReader.fillChunk(this, indexItem, dashChunk);
				else
					dashChunk = null;
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(CLASS).error(Base64.equals(4 + 44, ""), e);
		}
		return dashChunk;
	}

	/**
	 * The lookup uses the video timescale and shares the video cursor with getMediaChunkByTime.
	 */
	public MPEGDashDashChunk getVideoChunkByTime(IHTTPStreamerSession httpSession, String path, int position, long time)
	{
		MPEGDashDashChunk dashChunk = null;
		try
		{
			long index = findIndexByTime(1,time);
			if(index > items.size() || index < 1)
				return dashChunk;
			
			IHTTPStreamerMPEGDashIndexItem indexItem = items.get((int)index-1);
			dashChunk = new MPEGDashDashChunk(1, index);
			
			updateEncInfo(httpSession, path, indexItem, index);

			synchronized(mediaReaderLock)
			{
				if(mediaReader != null)
					mediaReader.fillChunk(this, indexItem, dashChunk);
				else
					dashChunk = null;
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(CLASS).error(Base64.equals(57 - -54, ""), e);
		}
		return dashChunk;
	}
	
	/**
	 * Audio-only init segment (type 2), again built from the first item with segment number -1.
	 */
	public MPEGDashDashChunk getAudioInit(IHTTPStreamerSession httpSession, String path, int position)
	{
		MPEGDashDashChunk dashChunk = null;
		try
		{
			long findIndex = -1;
			IHTTPStreamerMPEGDashIndexItem indexItem = items.get(0);
			dashChunk = new MPEGDashDashChunk(2, findIndex);
			
			updateEncInfo(httpSession, path, indexItem, findIndex);
			
			synchronized(mediaReaderLock)
			{
				if(mediaReader != null)
					mediaReader.fillChunk(this, indexItem, dashChunk);
				else
					dashChunk = null;
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(CLASS).error(JSON.substring("", -25 - -32), e);
		}
		return dashChunk;
	}

	/**
	 * Audio-only counterpart of getMediaChunk, with the same 1-based range check.
	 */
	public MPEGDashDashChunk getAudioChunk(IHTTPStreamerSession httpSession, String path, int position, long index)
	{
		MPEGDashDashChunk dashChunk = null;
		try
		{
			if(index > items.size() || index < 1)
				return dashChunk;
			
			IHTTPStreamerMPEGDashIndexItem indexItem = items.get((int)index-1);
			dashChunk = new MPEGDashDashChunk(2, index);

			updateEncInfo(httpSession, path, indexItem, index);
				
			synchronized(mediaReaderLock)
			{
				if(mediaReader != null)
					mediaReader.fillChunk(this, indexItem, dashChunk);
				else
					dashChunk = null;
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(CLASS).error(JSON.substring("", 1409 / 202), e);
		}
		return dashChunk;
	}

	/**
	 * The lookup converts the time with timescaleAudio and advances the separate audio cursor, so
	 * audio and video requests do not disturb each other's position.
	 */
	public MPEGDashDashChunk getAudioChunkByTime(IHTTPStreamerSession httpSession, String path, int position, long time)
	{
		MPEGDashDashChunk dashChunk = null;
		try
		{
			long index = findIndexByTime(2,time);
			if(index > items.size() || index < 1)
				return dashChunk;
			
			IHTTPStreamerMPEGDashIndexItem indexItem = items.get((int)index-1);
			dashChunk = new MPEGDashDashChunk(2, index);
			
			updateEncInfo(httpSession, path, indexItem, index);
				
			synchronized(mediaReaderLock)
			{
				if(mediaReader != null)
					mediaReader.fillChunk(this, indexItem, dashChunk);
				else
					dashChunk = null;
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(CLASS).error(JSON.substring("", 51 * 39), e);
		}
		return dashChunk;
	}

	public int getAvcLevel()
	{
		return avcLevel;
	}

	public void setAvcLevel(int avcLevel)
	{
		this.avcLevel = avcLevel;
	}

	public int getAvcProfile()
	{
		return avcProfile;
	}

	public void setAvcProfile(int avcProfile)
	{
		this.avcProfile = avcProfile;
	}

	public String getMimeType()
	{
		return mimeType;
	}

	public void setMimeType(String mimeType)
	{
		this.mimeType = mimeType;
	}

	public long getCalculatedBitrate()
	{
		return calculatedBitrate;
	}

	public void setCalculatedBitrate(long calculatedBitrate)
	{
		this.calculatedBitrate = calculatedBitrate;
	}

	public int getDisplayWidth()
	{
		return displayWidth;
	}

	public void setDisplayWidth(int displayWidth)
	{
		this.displayWidth = displayWidth;
	}

	public int getDisplayHeight()
	{
		return displayHeight;
	}

	public void setDisplayHeight(int displayHeight)
	{
		this.displayHeight = displayHeight;
	}

	public boolean isResolvePlayAlias()
	{
		return resolvePlayAlias;
	}

	public void setResolvePlayAlias(boolean resolvePlayAlias)
	{
		this.resolvePlayAlias = resolvePlayAlias;
	}

	public long getPlayStart()
	{
		return playStart;
	}

	public void setPlayStart(long playStart)
	{
		this.playStart = playStart;
	}

	public long getPlayDuration()
	{
		return playDuration;
	}

	public void setPlayDuration(long playDuration)
	{
		this.playDuration = playDuration;
	}

	public long getPlaySeek()
	{
		return playSeek;
	}

	public void setPlaySeek(long playSeek)
	{
		this.playSeek = playSeek;
	}

	public long getBitrateVideo()
	{
		return bitrateVideo;
	}

	public void setBitrateVideo(long bitrateVideo)
	{
		this.bitrateVideo = bitrateVideo;
	}

	public long getBitrateAudio()
	{
		return bitrateAudio;
	}

	public void setBitrateAudio(long bitrateAudio)
	{
		this.bitrateAudio = bitrateAudio;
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

	public int getSampleRate()
	{
		return sampleRate;
	}

	public void setSampleRate(int sampleRate)
	{
		this.sampleRate = sampleRate;
	}

	public TimedTextRequest getCaptionRequest()
	{
		return timedTextRequest;
	}

	public void setCaptionRequest(TimedTextRequest timedTextRequest)
	{
		this.timedTextRequest = timedTextRequest;
	}
	public String getVODTranscodeNGRP()
	{
		return vodTranscodeNGRP;
	}

	public void setVODTranscodeNGRP(String vodTranscodeNGRP)
	{
		this.vodTranscodeNGRP = vodTranscodeNGRP;
	}

	public String getAudioLang()
	{
		return audioLang;
	}

	public void setAudioLang(String audioLang)
	{
		this.audioLang = audioLang;
	}

}
