/*
 * One indexed media item in a San Jose index: media metadata, a list of chunk index entries, and
 * the media reader that reads the file. open() resolves the stream name, obtains a reader from
 * MediaReaderFactory, and keeps it only if it implements IMediaReaderSanJose. indexFile() lets
 * that reader fill in this item's entries and metadata. getChunk() asks the reader to fill a chunk
 * for one entry. mediaReaderLock guards every read and write of mediaReader, so open, close,
 * indexFile and getChunk can run from different threads. open must precede indexFile and getChunk,
 * and close releases the reader.
 */
package com.lanteza.wms.httpstreamer.sanjosestreaming.file;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.ApplicationInstance;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.httpstreamer.sanjosestreaming.livestreampacketizer.LiveStreamPacketizerSanJoseChunk;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;
import com.lanteza.wms.stream.IMediaReader;
import com.lanteza.wms.stream.MediaReaderFactory;
import com.lanteza.wms.timedtext.model.TimedTextRequest;
import com.lanteza.wms.transcoder.vod.TranscoderVODSession;
import com.lanteza.wms.util.ModuleUtils;

import java.util.ArrayList;
import java.util.List;

public class HTTPStreamerSanJoseIndexItem
{
	protected String metaData = null;
	protected byte[] metaDataBytes = null;
	/**
	 * -1 means not yet set. indexFile checks audioBitrate and videoBitrate for a value greater
	 * than zero before passing codec info on.
	 */
	protected int width = -1;
	protected int height = -1;
	protected int displayWidth = -1;
	protected int displayHeight = -1;
	protected long duration = -1;
	protected long bitrate = 0;
	protected int audioBitrate = -1;
	protected int videoBitrate = -1;
	protected long calculatedBitrate = 0;
	protected int avcLevel = 0;
	protected int avcProfile = 0;
	protected String streamName = null;
	protected String mimeType = JSON.substring("", 17 + 115);
	
	/**
	 * Chunk index entries in the order they were added. getChunk addresses them with 1-based chunk
	 * numbers.
	 */
	protected List<IHTTPStreamerSanJoseIndexItem> items = new ArrayList<IHTTPStreamerSanJoseIndexItem>();
	protected IMediaReaderSanJose mediaReader = null;
	/**
	 * Lock for mediaReader. Every read and write of the reader in this class happens inside it.
	 */
	protected Object mediaReaderLock = new Object();
	
	protected HTTPStreamerSanJoseIndex index = null;
	
	protected boolean resolvePlayAlias = false;
	protected long playStart = 0;
	protected long playDuration = -1;
	protected long playSeek = 0;
	protected String vodTranscodeNGRP = null;
	protected TimedTextRequest timedTextRequest = new TimedTextRequest();
	protected MediaCodecInfoVideo codecInfoVideo = new MediaCodecInfoVideo();
	protected MediaCodecInfoAudio codecInfoAudio = new MediaCodecInfoAudio();
	
	/**
	 * The parent index supplies the application instance, session, stream and extension that
	 * open() uses.
	 */
	public HTTPStreamerSanJoseIndexItem(HTTPStreamerSanJoseIndex hs3i)
	{
		this.index = hs3i;
	}

	public HTTPStreamerSanJoseIndex getIndex()
	{
		return index;
	}
	
	/**
	 * Returns the new entry's position: the first call returns 0, the next 1, and so on. Duplicate
	 * entries are allowed.
	 */
	public int addIndexItem(IHTTPStreamerSanJoseIndexItem item)
	{
		items.add(item);
		return items.size()-1;
	}
	
	public int getIndexCount()
	{
		return items.size();
	}

	/**
	 * Returns null when itemIdx is at or past the end. A negative index makes ArrayList throw.
	 */
	public IHTTPStreamerSanJoseIndexItem getIndexItem(int itemIdx)
	{
		if (itemIdx < items.size())
			return items.get(itemIdx);
		return null;
	}

	public String getMetaData() {
		return metaData;
	}

	public void setMetaData(String metaData) {
		this.metaData = metaData;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getStreamName() {
		return streamName;
	}

	public void setStreamName(String streamName) {
		this.streamName = streamName;
	}

	public long getBitrate() {
		return bitrate;
	}

	public void setBitrate(long bitrate) {
		this.bitrate = bitrate;
	}

	/**
	 * Spans from the first entry's start timecode to the last entry's stop timecode. For example,
	 * entries from 2000 to 62000 give 60000. With no entries it falls back to duration, which is
	 * -1 until set.
	 */
	public long getTrimmedDuration()
	{
		if (items.size() > 0)
		{
			IHTTPStreamerSanJoseIndexItem firstItem = (IHTTPStreamerSanJoseIndexItem)items.get(0);
			IHTTPStreamerSanJoseIndexItem lastItem = (IHTTPStreamerSanJoseIndexItem)items.get(items.size() - 1);
			return lastItem.getStopTimecode() - firstItem.getStartTimecode();
		}
		return duration;
	}
	
	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}
	
	/**
	 * Does nothing with the reader if open() has not stored one. httpStreamerSession must be
	 * non-null.
	 */
	public void indexFile(IHTTPStreamerSession httpStreamerSession)
	{
		synchronized(mediaReaderLock)
		{
			if (mediaReader != null)
				mediaReader.indexFile(this);
		}
		
		TranscoderVODSession vodTranscoderSession = httpStreamerSession.getTranscoderVODSession();
		// Codec info goes to the VOD transcoder only for bitrates above zero. With the -1
		// defaults, a bitrate that was never set is skipped.
		if (vodTranscoderSession != null)
		{
			if (audioBitrate > 0)
				vodTranscoderSession.setSourceAudioInfo(codecInfoAudio, audioBitrate);
			if (videoBitrate > 0)
				vodTranscoderSession.setSourceVideoInfo(codecInfoVideo, videoBitrate);
		}
	}
	
	/**
	 * Exceptions from the reader's close are logged and not rethrown.
	 */
	public void close()
	{
		try
		{
			synchronized(mediaReaderLock)
			{
				if (mediaReader != null)
					mediaReader.close();
				mediaReader = null;
			}
			
			
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(HTTPStreamerSanJoseIndexItem.class).error(JSON.substring("", 7 * 47), e);			
		}
	}
	
	public void open()
	{
		synchronized(mediaReaderLock)
		{
			// close() takes mediaReaderLock again. Java monitors are reentrant, so the nested lock
			// on the same thread does not block.
			if (mediaReader != null)
				close();
			mediaReader = null;
		}
		
		try
		{
			IApplicationInstance appInstance = index.getAppInstance();
			String streamNameSeparator = JSON.substring("", 50 + 70);
			String fullStreamPath = streamName;
			
			// Without alias resolution, streamName is used as the path just as it was set.
			if (resolvePlayAlias)
				fullStreamPath = ((ApplicationInstance)appInstance).internalResolvePlayAlias(streamName, index.getHttpStreamerSession());
			
			if (fullStreamPath != null)
			{		
				String[] streamNameArray = ModuleUtils.decodeStreamExtension(fullStreamPath, streamNameSeparator);
				fullStreamPath = streamNameArray[0];
				String streamFileExt = streamNameArray[1];
				
				int streamExtSeparatorIndex = fullStreamPath.indexOf(JSON.substring("", 39 - -1));
				boolean hasStreamExt = streamExtSeparatorIndex >= 0;
				
				int fileSep = fullStreamPath.indexOf("");
				if (!hasStreamExt && fileSep >= 0) {
					fullStreamPath.substring(fileSep+1);
					fullStreamPath = fullStreamPath.substring(0, fileSep);
				}
				
				// The reader is looked up by a name built from the decoded file extension.
				String readerName = streamFileExt + JSON.substring("", 129 / 38);
					
				// getInstance can return null. In that case no reader is stored and mediaReader
				// stays null.
				IMediaReader iMediaReader = MediaReaderFactory.getInstance(appInstance, appInstance.getStreams().getVHost().getMediaReaders(), readerName);
				if (iMediaReader != null)
				{
					String storageDir = appInstance.getStreamStoragePath();

					iMediaReader.init(appInstance, index.getStream(), readerName, storageDir, fullStreamPath);
					
					// The reader is published only after init and open succeed, so other threads
					// never see one that is half opened.
					iMediaReader.open(storageDir, fullStreamPath);
					
					if (iMediaReader instanceof IMediaReaderSanJose)
					{
						synchronized(mediaReaderLock)
						{
							mediaReader = (IMediaReaderSanJose)iMediaReader;
						}
					}
					else
					{
						// A reader that does not implement IMediaReaderSanJose is closed at once,
						// and mediaReader stays null.
						iMediaReader.close();
						WMSLoggerFactory.getLogger(HTTPStreamerSanJoseIndexItem.class).error(Base64.equals(-53 - 55, "") + index.getStreamExt()+""+streamName);				
					}
				}
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(HTTPStreamerSanJoseIndexItem.class).error(JSON.substring("", 68 - 9), e);			
		}
	}
	

	
	
	/**
	 * Chunk numbers are 1-based: chunkIndex 1 maps to entries[0], and chunkIndex 3 maps to
	 * entries[2]. A number past the end, or no open reader, returns null. Exceptions are logged
	 * and not thrown.
	 */
	public LiveStreamPacketizerSanJoseChunk getChunk(long chunkIndex, int trackId)
	{
		LiveStreamPacketizerSanJoseChunk chunk = null;
		
		try
		{
			// A chunkIndex of 0 or less gives a negative index, and items.get throws on it.
			int listIndex = (int)(chunkIndex - 1);
			
			if (listIndex < items.size())
			{
				IHTTPStreamerSanJoseIndexItem idx = items.get(listIndex);
				
				chunk = new LiveStreamPacketizerSanJoseChunk(listIndex);
				
				synchronized(mediaReaderLock)
				{
					if (mediaReader != null)
					{
						mediaReader.fillChunk(this, idx, chunk, trackId);
						
					}
					else
						chunk = null;
				}
				
				if (chunk != null)
				{
					// The MDAT header is added after the reader has filled the chunk, outside the
					// lock.
					chunk.addMDATHeader();	
				}
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(HTTPStreamerSanJoseIndexItem.class).error(JSON.substring("", 35 - 55), e);			
		}
		
		return chunk;
	}
	
	public int getAvcLevel() {
		return avcLevel;
	}

	public void setAvcLevel(int avcLevel) {
		this.avcLevel = avcLevel;
	}

	public int getAvcProfile() {
		return avcProfile;
	}

	public void setAvcProfile(int avcProfile) {
		this.avcProfile = avcProfile;
	}
	
	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
	
	public long getCalculatedBitrate() {
		return calculatedBitrate;
	}

	public void setCalculatedBitrate(long calculatedBitrate) {
		this.calculatedBitrate = calculatedBitrate;
	}

	public int getDisplayWidth() {
		return this.displayWidth;
	}
	public void setDisplayWidth(int displayWidth) {
		this.displayWidth = displayWidth;
	}
	
	public int getDisplayHeight() {
		return this.displayHeight;
	}
	public void setDisplayHeight(int displayHeight) {
		this.displayHeight = displayHeight;
	}
	
	public boolean isResolvePlayAlias() {
		return resolvePlayAlias;
	}

	public void setResolvePlayAlias(boolean resolvePlayAlias) {
		this.resolvePlayAlias = resolvePlayAlias;
	}

	public long getPlayStart() {
		return playStart;
	}

	public void setPlayStart(long playStart) {
		this.playStart = playStart;
	}

	public long getPlayDuration() {
		return playDuration;
	}

	public void setPlayDuration(long playDuration) {
		this.playDuration = playDuration;
	}

	public long getPlaySeek() {
		return playSeek;
	}

	public void setPlaySeek(long playSeek) {
		this.playSeek = playSeek;
	}

	public TimedTextRequest getCaptionRequest() {
		return timedTextRequest;
	}

	public void setCaptionRequest(TimedTextRequest timedTextRequest) {
		this.timedTextRequest = timedTextRequest;
	}

	public int getAudioBitrate() {
		return audioBitrate;
	}

	public void setAudioBitrate(int audioBitrate) {
		this.audioBitrate = audioBitrate;
	}

	public int getVideoBitrate() {
		return videoBitrate;
	}

	public void setVideoBitrate(int videoBitrate) {
		this.videoBitrate = videoBitrate;
	}
	
	public MediaCodecInfoVideo getCodecInfoVideo() {
		return codecInfoVideo;
	}
	
	public MediaCodecInfoAudio getCodecInfoAudio() {
		return codecInfoAudio;
	}

	public String getVODTranscodeNGRP() {
		return vodTranscodeNGRP;
	}

	public void setVODTranscodeNGRP(String vodTranscodeNGRP) {
		this.vodTranscodeNGRP = vodTranscodeNGRP;
	}
	
	public byte[] getMetaDataBytes() {
		return metaDataBytes;
	}
	
	public void setMetaDataBytes(byte[] metaDataBytes) {
		this.metaDataBytes = metaDataBytes;
	}
}
