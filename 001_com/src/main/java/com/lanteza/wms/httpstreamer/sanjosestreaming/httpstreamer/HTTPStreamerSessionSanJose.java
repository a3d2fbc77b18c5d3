/*
 * Tracks one HTTP streaming session for this protocol. It caches built media indexes per key,
 * records the playback position from delivered chunks, and remembers which fragments already had
 * their first ABST request. getIndexLive and getIndex look up or build an index under the indexes
 * lock, and they cache only indexes that opened and indexed without an exception. shutdown closes
 * every cached index before the base class shuts down. indexTranscoderVOD turns a transcoder VOD
 * session's destinations into per-bitrate entries in the order list and map returned by
 * getTranscoderVODIndexDestinationsOrder and getTranscoderVODIndexDestinationsMap.
 */
package com.lanteza.wms.httpstreamer.sanjosestreaming.httpstreamer;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerSessionBase;
import com.lanteza.wms.httpstreamer.model.IHTTPSessionNotify;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.httpstreamer.sanjosestreaming.file.HTTPStreamerSanJoseIndex;
import com.lanteza.wms.httpstreamer.sanjosestreaming.file.HTTPStreamerSanJoseLiveIndex;
import com.lanteza.wms.httpstreamer.sanjosestreaming.file.HTTPStreamerSanJoseTranscoderVODDestinationIndex;
import com.lanteza.wms.httpstreamer.sanjosestreaming.file.HTTPStreamerSanJoseTranscoderVODIndex;
import com.lanteza.wms.httpstreamer.sanjosestreaming.file.IHTTPStreamerSanJoseIndex;
import com.lanteza.wms.httpstreamer.sanjosestreaming.livestreampacketizer.LiveStreamPacketizerSanJoseChunk;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.h264.H264Utils;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;
import com.lanteza.wms.module.ModuleCore;
import com.lanteza.wms.timedtext.model.TimedTextRequest;
import com.lanteza.wms.transcoder.model.LiveStreamTranscoder;
import com.lanteza.wms.transcoder.model.TranscoderStreamDestination;
import com.lanteza.wms.transcoder.model.TranscoderStreamDestinationAudio;
import com.lanteza.wms.transcoder.model.TranscoderStreamDestinationVideo;
import com.lanteza.wms.transcoder.model.TranscoderVideoFrameSizeHolder;
import com.lanteza.wms.transcoder.util.TranscoderStreamUtils;
import com.lanteza.wms.transcoder.vod.TranscoderVODDestination;
import com.lanteza.wms.transcoder.vod.TranscoderVODSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HTTPStreamerSessionSanJose extends HTTPStreamerSessionBase implements IHTTPSessionNotify
{
	/**
	 * Built indexes keyed by the vhost argument of getIndexLive and getIndex. Every read and write
	 * synchronizes on the map itself, and closeIndexes empties it.
	 */
	private Map<String, IHTTPStreamerSanJoseIndex> indexes = new HashMap<String, IHTTPStreamerSanJoseIndex>();
	/**
	 * Chunk index of the last VOD chunk logged. The value -1 means none yet, so the first chunk is
	 * never taken as a seek.
	 */
	private long lastChunkIndex = -1;
	
	/**
	 * Fragments for which addFirstABSTRequest has run, guarded by synchronizing on the set.
	 */
	private Set<String> firstABSTRequests = new HashSet<String>();
		
	public HTTPStreamerSessionSanJose()
	{
		super();
		
		connectionHolder.setConnectionType(4);
		setSessionProtocol(2);
		
		setSessionTimeout(20000);
	}

	private final void closeIndexes()
	{
		// Copies and clears the map under its lock, then closes the indexes outside it. A slow or
		// throwing close therefore never holds the lock, and later lookups already see an empty
		// map.
		List<IHTTPStreamerSanJoseIndex> closeIndexes = new ArrayList<IHTTPStreamerSanJoseIndex>();
		synchronized (indexes)
		{
			closeIndexes.addAll(indexes.values());
			indexes.clear();
		}
		
		for (IHTTPStreamerSanJoseIndex index : closeIndexes)
		{
			index.close();
		}
	}

	public void shutdown()
	{		
		// Indexes are closed before the base shutdown runs.
		closeIndexes();
		
		super.shutdown();
		
		// The disconnect line is logged only for validated sessions. The logging values are set
		// just for this line and cleared right after it.
		if (isValidated())
		{
			updateLoggingValues();
			WMSLoggerFactory.getLoggerObj(getAppInstance()).info(null,null,JSON.substring("",57-5),"disconnect",200, getSessionId());
			clearLoggingValues();
		}
	}

	public boolean containsIndex(String fragment)
	{
		boolean hasIndex = false;
		synchronized (indexes)
		{
			hasIndex = indexes.containsKey(fragment);
		}
		return hasIndex;
	}
	
	/**
	 * Builds a live index with start 0, duration -1 and seek 0. If init, open or indexFile throws,
	 * the partly built index is closed, any error from that close is ignored, and null is returned
	 * instead of an exception.
	 */
	public static IHTTPStreamerSanJoseIndex createIndexLive(IHTTPStreamerApplicationContext appContext, IHTTPStreamerSession httpSession, String appName, String appInstanceName, String vhost)
	{
		IHTTPStreamerSanJoseIndex index = null;
		
		boolean indexError = false;
		try
		{
			index = new HTTPStreamerSanJoseLiveIndex();
			index.init(appContext,httpSession,appName,appInstanceName,vhost,0,-1,0,null,null);
			index.open();
			index.indexFile(httpSession);
			indexError = false;
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(HTTPStreamerAdapterSanJoseStreamer.class).warn(JSON.substring("",63*55),e);
			indexError = true;
		}

		if(indexError)
		{
			try
			{
				if(index!=null)
					index.close();
			}
			catch(Exception e)
			{
				
			}
			index = null;
		}
		
		return index;
	}
	
	/**
	 * Returns the cached live index for vhost or builds one. The whole check-and-build runs under
	 * the map lock, so concurrent callers for the same key build at most one. A null result is not
	 * cached, so a later call tries again.
	 */
	public IHTTPStreamerSanJoseIndex getIndexLive(IHTTPStreamerApplicationContext appContext, IHTTPStreamerSession httpSession, String appName, String appInstanceName, String vhost)
	{
		IHTTPStreamerSanJoseIndex index = null;

		synchronized (indexes)
		{
			index = indexes.get(vhost);
			
			if(index != null)
			{
				
				// For HTTP origin sessions, an index that reports isReloadMediaList is removed
				// from the cache and rebuilt within this call.
				if(httpSession != null && httpSession.isHTTPOrigin())
				{
					if(index.isReloadMediaList())
					{
						index = null;
						indexes.remove(vhost);
					}
				}
			}

			if (index == null)
			{
				index = createIndexLive(appContext,httpSession,appName,appInstanceName,vhost);
				if (index != null)
					indexes.put(vhost, index);
			}
		}
		
		return index;
	}
	
	/**
	 * Like getIndexLive, but builds an HTTPStreamerSanJoseIndex from the start, duration, seek,
	 * timed-text and vodNGRP values, and never rebuilds a cached entry. Those values only take
	 * effect in the call that first creates the entry for vhost.
	 */
	public IHTTPStreamerSanJoseIndex getIndex(IHTTPStreamerApplicationContext appContext, IHTTPStreamerSession httpSession, String appName, String appInstanceName, String vhost, long startTimecode, long duration, long playSeek, TimedTextRequest timedTextReq, String vodNGRP)
	{
		IHTTPStreamerSanJoseIndex index = null;

		appContext.getAppInstance();
		synchronized (indexes)
		{
			index = indexes.get(vhost);
			if (index == null)
			{
				boolean indexError = false;
				try
				{
					index = new HTTPStreamerSanJoseIndex();
					index.init(appContext,httpSession,appName,appInstanceName,vhost,startTimecode,duration,playSeek,timedTextReq,vodNGRP);
					index.open();
					index.indexFile(httpSession);
					indexError = false;

					// The session's transcoder VOD indexing runs inside the same try. An exception
					// there also closes the index and yields null.
					TranscoderVODSession vodSession = httpSession.getTranscoderVODSession();
					if(vodSession!=null)
						vodSession.index(appContext,vodNGRP);
					
					// The index is cached only after every step above succeeded.
					indexes.put(vhost, index);
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(HTTPStreamerAdapterSanJoseStreamer.class).warn(JSON.substring("",50-13),e);
					indexError = true;
				}

				if(indexError)
				{
					try
					{
						if(index!=null)
							index.close();
					}
					catch(Exception e)
					{
						
					}
					index = null;
				}
			}
		}
		
		return index;
	}
	

	public void updateLoggingValues()
	{
		super.updateLoggingValues();
		// Adds one global log value on top of those set by the base class.
		WMSLoggerFactory.putGlobalLogValue(JSON.substring("",57*31),"http (sanjose)");
		
	}

	public void clearLoggingValues()
	{
		super.clearLoggingValues();
	}
	
	/**
	 * Sets the stream position to the chunk's end: a start of 10000 with a duration of 2000 gives
	 * 12000. A null chunk is ignored.
	 */
	public void logLiveChunk(LiveStreamPacketizerSanJoseChunk chunk)
	{
		if (chunk != null)
		{
			synchronized (lock)
			{
				long timecode = chunk.getStartTimecode();
				timecode += chunk.getDuration();
				setStreamPosition(timecode);
			}
		}
	}
	
	public void logVODChunk(LiveStreamPacketizerSanJoseChunk chunk)
	{
		if (chunk != null)
		{
			synchronized (lock)
			{
				long chunkIndex = chunk.getChunkIndex();
				long timecode = chunk.getStartTimecode();
				long duration = chunk.getDuration();
				
				// A chunk that does not directly follow the last one counts as a seek, for example
				// 9 after 5 or 3 after 5. The position first jumps to that chunk's start and a
				// seek line is logged, then the position moves to the chunk's end like any other
				// chunk.
				if (lastChunkIndex >= 0 && chunkIndex != lastChunkIndex+1)
				{
					setStreamPosition(timecode);
					WMSLoggerFactory.getLogger(ModuleCore.class).info(null,stream,Base64.equals(371,""),"seek",200, stream.getName());
				}
				lastChunkIndex = chunkIndex;
				timecode += duration;
				setStreamPosition(timecode);
			}
		}
	}
	
	/**
	 * Returns true until addFirstABSTRequest has recorded this fragment.
	 */
	public boolean isFirstABSTRequest(String fragment)
	{
		boolean isFirst = false;
		synchronized (firstABSTRequests)
		{
			isFirst = !firstABSTRequests.contains(fragment);
		}
		return isFirst;
	}
	
	public void addFirstABSTRequest(String fragment)
	{
		synchronized (firstABSTRequests)
		{
			firstABSTRequests.add(fragment);
		}
	}

	public void notifyHTTPSessionCreate(IApplicationInstance appInstance, IHTTPStreamerSession httpSession)
	{
		// The passed session is cast to this class, so it must be an HTTPStreamerSessionSanJose;
		// the same holds for the destroy notification.
		appInstance.getModFunctions().onHTTPSanJoseStreamingSessionCreate((HTTPStreamerSessionSanJose)httpSession);
	}

	public void notifyHTTPSessionDestroy(IApplicationInstance appInstance, IHTTPStreamerSession httpSession)
	{
		appInstance.getModFunctions().onHTTPSanJoseStreamingSessionDestroy((HTTPStreamerSessionSanJose)httpSession);
	}
	
	/**
	 * Builds the transcoder VOD index from the VOD session's destinations. Each usable destination
	 * becomes one entry keyed by its combined audio and video bitrate, added to both the order
	 * list and the map. Nothing happens when there is no VOD session.
	 */
	public void indexTranscoderVOD(IHTTPStreamerApplicationContext appContext, String vodNGRP)
	{
		TranscoderVODSession vodSession = getTranscoderVODSession();
		if(vodSession!=null)
		{
			List<TranscoderVODDestination> vodDestArray = vodSession.getVODDestinations();
			List<String> vodStreamsOrder = getTranscoderVODIndexDestinationsOrder();
			Map<String, HTTPStreamerSanJoseTranscoderVODDestinationIndex> vodStreamsMap = getTranscoderVODIndexDestinationsMap();
			
			HTTPStreamerSanJoseTranscoderVODIndex vodIndex = new HTTPStreamerSanJoseTranscoderVODIndex();
			
			int transcoderAudioBitrate = vodSession.getAudioBitrate();
			int transcoderVideoBitrate = vodSession.getVideoBitrate();
			MediaCodecInfoAudio transcoderAudio = vodSession.getCodecInfoAudio();
			MediaCodecInfoVideo transcoderVideo = vodSession.getCodecInfoVideo();
			
			// The new index is installed and then filled while holding the VOD session's lock.
			synchronized(vodSession.getLock())
			{
				setTranscoderVODIndex(vodIndex);
				
				for(TranscoderVODDestination vodDest : vodDestArray)
				{
					TranscoderStreamDestination streamDest = vodDest.getStreamDestination();
					if(streamDest==null)
						continue;
						
					TranscoderStreamDestinationAudio audioDest = streamDest.getAudio();
					TranscoderStreamDestinationVideo videoDest = streamDest.getVideo();
					
					// Sum of the audio and video bitrates this destination contributes. Any
					// continue below drops the destination along with its partly filled entry.
					long bitrate = 0;

					HTTPStreamerSanJoseTranscoderVODDestinationIndex vodIndexDest = new HTTPStreamerSanJoseTranscoderVODDestinationIndex();
					vodIndexDest.setTranscoderVODDestination(vodDest);
					
					if(audioDest!=null && !audioDest.isDisable())
					{
						// Pass-through audio takes the source audio bitrate and is skipped when
						// that bitrate or the codec info is missing. Transcoded audio needs a
						// positive bitrate and codec 10.
						if (audioDest.isPassThrough()) {
							if (transcoderAudioBitrate <= 0 || transcoderAudio == null)
								continue;

							vodIndexDest.isAudio = true;
							bitrate += transcoderAudioBitrate;
						} else if (audioDest.getBitrate() > 0) {
							if (audioDest.getCodec() == 10) {
								vodIndexDest.isAudio = true;
								vodIndexDest.isAudioTranscode = true;
								bitrate += audioDest.getBitrate();
							} else {
								//AAC only transcode
								continue;
							}
						} else {
							continue;
						}
					}

					// Video is ignored for audio-only destinations, so those keep only their audio
					// bitrate.
					if(videoDest!=null && !videoDest.isDisable() && !vodDest.isAudioOnly())
					{
						if (videoDest.isPassThrough()) {
							if (transcoderVideoBitrate <= 0 || transcoderVideo == null)
								continue;

							vodIndexDest.isVideo = true;
							bitrate += transcoderVideoBitrate;
							
							// The source display size is used only when both dimensions are
							// positive.
							if (transcoderVideo.getDisplayWidth() > 0 && transcoderVideo.getDisplayHeight() > 0) {
								vodIndexDest.width = transcoderVideo.getDisplayWidth();
								vodIndexDest.height = transcoderVideo.getDisplayHeight();
							}
							
						} else if (videoDest.getBitrate() > 0) {
							if (videoDest.getCodec() == 7) {
								vodIndexDest.isVideo = true;
								vodIndexDest.isVideoTranscode = true;
								bitrate += videoDest.getBitrate();
								
								vodIndexDest.profile = TranscoderStreamUtils.videoProfileIdToNumber(TranscoderStreamUtils.videoProfileToId(videoDest.getProfile()));
								// Frame rate comes from the source codec info, otherwise from the
								// live stream transcoder's source rate. It is then divided by the
								// skip count, so 30 with a skip count of 2 gives 15.
								vodIndexDest.frameRate = (transcoderVideo == null ? 0 : transcoderVideo.getFrameRate());
								if(vodIndexDest.frameRate <= 0)
									vodIndexDest.frameRate = ((LiveStreamTranscoder)vodSession.getLiveStreamTranscoder()).getSourceStreamFrameRate();
								int skipFrameCount = videoDest.getSkipFrameCount();
								if(skipFrameCount > 0)
									vodIndexDest.frameRate = vodIndexDest.frameRate / skipFrameCount;
								vodIndexDest.level = TranscoderStreamUtils.videoProfileIdToNumber(TranscoderStreamUtils.videoProfileToId(videoDest.getProfile()));
								
								// Defaults to 640x360 unless the frame size holder reports a
								// positive actual width and height.
								vodIndexDest.width = 640;
								vodIndexDest.height = 360;
								
								TranscoderVideoFrameSizeHolder fsHolder = vodDest.getVideoFrameSizeHolder();
								if(fsHolder!=null && fsHolder.getActualWidth()>0 && fsHolder.getActualHeight()>0)
								{
									vodIndexDest.width = (int)fsHolder.getActualWidth();
									vodIndexDest.height = (int)fsHolder.getActualHeight();
								}
								
								// The final level is estimated from the frame size, the frame rate
								// and the destination's target bitrate.
								vodIndexDest.level = H264Utils.estimateLevel(vodIndexDest.width, vodIndexDest.height, vodIndexDest.frameRate, videoDest.getBitrate());
									
							} else {
								//H264 only transcode
								continue;
							}
						} else {
							continue;
						}
					}
					
					// A destination with no enabled audio or video ends with bitrate 0 and is
					// skipped.
					if (bitrate <= 0)
						continue;
					
					// Keeps the largest frame area seen as the index's maximum size.
					if ((vodIndexDest.width*vodIndexDest.height) > (vodIndex.maxWidth*vodIndex.maxHeight))
					{
						vodIndex.maxWidth = vodIndexDest.width;
						vodIndex.maxHeight = vodIndexDest.height;
					}

					// Bitrate keys must be unique, so a clash is resolved by adding 1 until the
					// key is free: two 800000 destinations become 800000 and 800001.
					while (vodStreamsMap.containsKey(Long.toString(bitrate)))
						bitrate++;

					vodIndexDest.setBitrate((int) bitrate);
					vodStreamsOrder.add(Long.toString(bitrate));
					vodStreamsMap.put(Long.toString(bitrate), vodIndexDest);
				}
			}
		}

	}
}
