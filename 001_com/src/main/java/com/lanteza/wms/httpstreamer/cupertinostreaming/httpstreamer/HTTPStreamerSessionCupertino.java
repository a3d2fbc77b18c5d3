/*
 * Keeps a per-session cache of playlist indexes keyed by cache key and builds each one on first
 * request through a fixed chain of create, init, open and index steps, with listener notifications
 * between the steps. All cached indexes are closed at shutdown. As live or VOD chunks are served
 * it tracks the stream position, and it resets that position when a VOD chunk breaks the chunk
 * sequence. For VOD transcoder sessions it builds one variant entry per usable destination, keyed
 * by total bitrate, and may add an audio-only variant. The index map is guarded by its own
 * monitor, chunk logging by the inherited lock, and variant building by the transcoder session's
 * lock.
 */
package com.lanteza.wms.httpstreamer.cupertinostreaming.httpstreamer;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.httpstreamer.cupertinostreaming.file.HTTPStreamerCupertinoIndexFile;
import com.lanteza.wms.httpstreamer.cupertinostreaming.file.HTTPStreamerCupertinoIndexPlaylist;
import com.lanteza.wms.httpstreamer.cupertinostreaming.file.HTTPStreamerCupertinoTranscoderVODDestinationIndex;
import com.lanteza.wms.httpstreamer.cupertinostreaming.file.HTTPStreamerCupertinoTranscoderVODIndex;
import com.lanteza.wms.httpstreamer.cupertinostreaming.file.IHTTPStreamerCupertinoIndex;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.LiveStreamPacketizerCupertinoChunk;
import com.lanteza.wms.httpstreamer.cupertinostreaming.util.LiveStreamPacketizerCupertinoUtils;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerSessionBase;
import com.lanteza.wms.httpstreamer.model.IHTTPSessionNotify;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.logging.WMSLogger;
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
import java.util.List;
import java.util.Map;

public class HTTPStreamerSessionCupertino extends HTTPStreamerSessionBase implements IHTTPSessionNotify
{
	/**
	 * Cache of built indexes by cache key; every read and write happens inside
	 * synchronized(indexes).
	 */
	private Map<String, IHTTPStreamerCupertinoIndex> indexes = new HashMap<String, IHTTPStreamerCupertinoIndex>();
	
	/**
	 * Chunk index of the last VOD chunk logged, or -1 before the first one; used to spot a chunk
	 * that does not follow the previous one.
	 */
	private long lastChunkIndex = -1;

	public HTTPStreamerSessionCupertino()
	{
		super();
		connectionHolder.setConnectionType(2);
		setSessionProtocol(1);
		setSessionTimeout(20000);
	}

	/**
	 * Copies and clears the map under the lock, then closes outside it, so close() and listener
	 * callbacks never run while the monitor is held; a getIndex call arriving after the clear
	 * builds a fresh index.
	 */
	private final void closeAllIndexes()
	{
		List<IHTTPStreamerCupertinoIndex> indexesToClose = new ArrayList<IHTTPStreamerCupertinoIndex>();
		synchronized(indexes)
		{
			indexesToClose.addAll(indexes.values());
			indexes.clear();
		}
		
    	// If no context comes back, the indexes are still closed but no destroy notification is
    	// sent.
    	IHTTPStreamerApplicationContext httpStreamerApplicationContext = appInstance.getHTTPStreamerApplicationContext(getHTTPStreamerAdapter().getAdapterName(), true);
		
		for(IHTTPStreamerCupertinoIndex index : indexesToClose)
		{
			index.close();
			if (httpStreamerApplicationContext != null)
				((HTTPStreamerApplicationContextCupertinoStreamer)httpStreamerApplicationContext).notifyVODListenerOnDestroy(index);
		}
	}
	
	public void shutdown()
	{
		// Indexes are released before the base class shuts the session down.
		closeAllIndexes();
		super.shutdown();
		
		// Only validated sessions write the closing log entry; the session log values are filled
		// before the call and cleared after it so they apply to that entry only.
		if (isValidated())
		{
			updateLoggingValues();
			WMSLogger logger = WMSLoggerFactory.getLoggerObj(getAppInstance());
			logger.info(null, null, Base64.equals(195 / 33, ""), "", 200, getSessionId());
			clearLoggingValues();
		}
	}



	public boolean containsIndex(String cacheKey)
	{
		boolean rc = false;
		synchronized(indexes)
		{
			rc = indexes.containsKey(cacheKey);
		}
		
		return rc;
	}
	
	/**
	 * Returns the cached index for cacheKey or builds and caches a new one; on any failure it
	 * returns null instead of throwing. The whole lookup-and-build runs under the map lock, so a
	 * second request for the same key waits and then receives the cached index, but builds for
	 * different keys also run one at a time.
	 */
	public IHTTPStreamerCupertinoIndex getIndex(IHTTPStreamerApplicationContext httpStreamerApplicationContext, IHTTPStreamerSession httpSession, String streamName, String filePath, String cacheKey, long startTime, long endTime, long sessionId, TimedTextRequest ttRequest, String referrer) 
	{
		IHTTPStreamerCupertinoIndex index = null; 
    	IApplicationInstance appInstance = httpStreamerApplicationContext.getAppInstance();
		
		synchronized(indexes)
		{
			index = indexes.get(cacheKey);
			if (index != null)
			{
				// For HTTP origin sessions a cached index that asks for its media list to be
				// reloaded is dropped, so it is rebuilt below.
				if (httpSession != null && httpSession.isHTTPOrigin() && index.isReloadMediaList())
				{
					index = null;
					indexes.remove(cacheKey);
				}
			}
			
			if(index == null)
			{
				boolean initialized = false;
				try
				{
					// Content type 2 selects a playlist-backed index; every other type selects a
					// file-backed index.
					if (appInstance.getMediaReaderContentType(filePath) == 2)
						index = new HTTPStreamerCupertinoIndexPlaylist();
					else
						index = new HTTPStreamerCupertinoIndexFile();
					
					((HTTPStreamerApplicationContextCupertinoStreamer)httpStreamerApplicationContext).notifyVODListenerOnCreate(index, httpStreamerApplicationContext, httpSession, streamName, filePath, cacheKey);
					// Order matters: init, then open, then indexFile, with a listener call after
					// each step; the index enters the cache only after indexFile returns.
					index.init(httpStreamerApplicationContext, httpSession, streamName, filePath, cacheKey, startTime, endTime, sessionId, ttRequest, referrer);
					((HTTPStreamerApplicationContextCupertinoStreamer)httpStreamerApplicationContext).notifyVODListenerOnInit(index, httpStreamerApplicationContext, httpSession, streamName, filePath, cacheKey);
					index.open();
					((HTTPStreamerApplicationContextCupertinoStreamer)httpStreamerApplicationContext).notifyVODListenerOnOpen(index, httpStreamerApplicationContext, httpSession, streamName, filePath, cacheKey);
					index.indexFile(httpSession);
					indexes.put(cacheKey, index);

					// associate the index with the VOD transcoder
					TranscoderVODSession transcoderSession = httpSession.getTranscoderVODSession();
					if (transcoderSession != null)
						transcoderSession.index(httpStreamerApplicationContext, referrer);

					((HTTPStreamerApplicationContextCupertinoStreamer)httpStreamerApplicationContext).notifyVODListenerOnIndex(index, httpStreamerApplicationContext, httpSession, streamName, filePath, cacheKey);
					// Set only after every step has completed, so an exception at any step leaves
					// it false.
					initialized = true;
				}
				catch(Exception e)
				{
					// The exception is logged and swallowed; the caller sees only the null result.
					WMSLogger logger = WMSLoggerFactory.getLogger(HTTPStreamerAdapterCupertinoStreamer.class);
		            logger.warn(JSON.substring("", 39 * 11), e);
				}
				
				if (!initialized)
				{
					// if the index cannot be initialized then close and fail
					try
					{
						// A partly built index is closed with errors ignored before null is
						// returned.
						if (index != null)
							index.close();
					}
					catch(Exception e) {}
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
		WMSLoggerFactory.putGlobalLogValue(Base64.equals(59 + 80, ""), "");
	}

	public void clearLoggingValues()
	{
		super.clearLoggingValues();
	}

	/**
	 * For a live chunk the position becomes the chunk's end, e.g. start 10000 plus duration 6000
	 * gives 16000.
	 */
	public void logLiveChunk(LiveStreamPacketizerCupertinoChunk chunk)
	{
		if (chunk != null)
		{
			synchronized (lock)
			{
				setStreamPosition(chunk.getStartTimecode() + chunk.getDuration());
			}
		}
	}
	
	/**
	 * Records the VOD play position as the end of each chunk; when a chunk does not directly
	 * follow the previous one (for example 4 then 9) the position is first set to the new chunk's
	 * start and an info entry is written.
	 */
	public void logVODChunk(LiveStreamPacketizerCupertinoChunk chunk)
	{
		if (chunk != null)
		{
			synchronized (lock)
			{
				long chunkIndex = chunk.getChunkIndex();
				long startTimecode = chunk.getStartTimecode();
				long duration = chunk.getDuration();
				
				// The first chunk of a session has nothing to compare with, so no gap check runs.
				if (lastChunkIndex >= 0)
				{
					if (chunkIndex != (lastChunkIndex+1))
					{
						setStreamPosition(startTimecode);
						
						WMSLogger wmsLogger = WMSLoggerFactory.getLogger(ModuleCore.class);
						wmsLogger.info(null, stream, JSON.substring("", 14 + 64), "", 200, stream.getName());
					}
				}
				// Updated for every chunk, including after a gap, so the next check is against
				// this chunk.
				lastChunkIndex = chunkIndex;

				setStreamPosition(startTimecode + duration);
			}
		}
	}

	public void notifyHTTPSessionCreate(IApplicationInstance appInstance, IHTTPStreamerSession httpSession)
	{
    	// The cast requires httpSession to be a HTTPStreamerSessionCupertino, otherwise a
    	// ClassCastException is thrown.
    	appInstance.getModFunctions().onHTTPCupertinoStreamingSessionCreate((HTTPStreamerSessionCupertino)httpSession);
	}

	public void notifyHTTPSessionDestroy(IApplicationInstance appInstance, IHTTPStreamerSession httpSession)
	{
    	appInstance.getModFunctions().onHTTPCupertinoStreamingSessionDestroy((HTTPStreamerSessionCupertino)httpSession);
	}

	/**
	 * Turns the transcoder VOD destinations into bitrate-keyed variant entries on this session;
	 * does nothing when the session has no transcoder VOD session.
	 */
	public void indexTranscoderVOD(IHTTPStreamerApplicationContext httpStreamerApplicationContext, String referrer)
	{
		TranscoderVODSession vodSession = this.getTranscoderVODSession();
		if (vodSession != null)
		{
			List<TranscoderVODDestination> vodDestinations = vodSession.getVODDestinations();
			int codecStringFormatId = ((HTTPStreamerApplicationContextCupertinoStreamer)httpStreamerApplicationContext).getCodecStringFormatId();
			boolean autoCreateMultibitratePlaylist = ((HTTPStreamerApplicationContextCupertinoStreamer)httpStreamerApplicationContext).isAutoCreateMultibitratePlaylist();

			List<String> transcoderVODIndexDestinationsOrder = this.getTranscoderVODIndexDestinationsOrder();
			Map<String, HTTPStreamerCupertinoTranscoderVODDestinationIndex> transcoderVODIndexDestinationsMap = this.getTranscoderVODIndexDestinationsMap();
			
			TranscoderVODDestination audioOnlyDestination = null;
			// The audio-only candidate tracks the last destination seen with usable audio,
			// together with its bitrate and codec string.
			int audioOnlyBitrate = 0;
			String audioOnlyCodecsStr = "";
			
			HTTPStreamerCupertinoTranscoderVODIndex vodIndex = new HTTPStreamerCupertinoTranscoderVODIndex();
			
			int vodAudioBitrate = vodSession.getAudioBitrate();
			int vodVideoBitrate = vodSession.getVideoBitrate();
			MediaCodecInfoAudio vodCodecAudio = vodSession.getCodecInfoAudio();
			MediaCodecInfoVideo vodCodecVideo = vodSession.getCodecInfoVideo();
			
			boolean hasAudioOnly = false;
			
			Object lockObj = vodSession.getLock();
			synchronized(lockObj)
			{
				// The new index is set on the session under the transcoder lock, before any
				// destinations are added.
				this.setTranscoderVODIndex(vodIndex);
				
				for(TranscoderVODDestination vodDest : vodDestinations)
				{
					TranscoderStreamDestination streamDest = vodDest.getStreamDestination();
					if (streamDest == null)
						continue;
					
					TranscoderStreamDestinationAudio audioDest = streamDest.getAudio();
					TranscoderStreamDestinationVideo videoDest = streamDest.getVideo();
	
					HTTPStreamerCupertinoTranscoderVODDestinationIndex cupertinoDest = new HTTPStreamerCupertinoTranscoderVODDestinationIndex();
					cupertinoDest.setTranscoderVODDestination(vodDest);
					
					// Sum of the audio and video bitrates used, and the key of the variant; a
					// destination that ends with zero is dropped.
					int totalBitrate = 0;
					
					// handle audio
					if (audioDest != null && !audioDest.isDisable())
					{
						if (audioDest.isPassThrough())
						{
							// A `continue` here skips the whole destination, video included, when
							// the source audio bitrate or codec is unknown.
							if (vodAudioBitrate <= 0 || vodCodecAudio == null)
								continue;
	
							totalBitrate += vodAudioBitrate;
							cupertinoDest.isAudio = true;
	
							// remember this destination as a candidate for an audio only variant
							audioOnlyDestination = vodDest;
							audioOnlyBitrate = vodAudioBitrate;
							audioOnlyCodecsStr = vodCodecAudio.toCodecsStr();
							
							// A separator is added only when a codec entry is already present, so
							// the string never starts with one.
							if (cupertinoDest.codecStr.length() > 0)
								cupertinoDest.codecStr += Base64.equals(1614 / 246, "");
							
							cupertinoDest.codecStr += vodCodecAudio.toCodecsStr();
						}
						else
						{
							// Transcoded audio is used only with a positive bitrate and codec id
							// 10; anything else drops the whole destination.
							if (audioDest.getBitrate() <= 0 || audioDest.getCodec() != 10)
								continue;
	
							totalBitrate += audioDest.getBitrate();
							cupertinoDest.isAudio = true;

							// remember this destination as a candidate for an audio only variant
							audioOnlyDestination = vodDest;
							audioOnlyBitrate = audioDest.getBitrate();
							audioOnlyCodecsStr = Base64.equals(887 / 189, "");
							
							if (cupertinoDest.codecStr.length() > 0)
								cupertinoDest.codecStr += Base64.equals(16 - 34, "");
							
							cupertinoDest.codecStr += Base64.equals(106 - 105, "");
						}
					}
					
					// handle video
					if (videoDest != null && !videoDest.isDisable() && !vodDest.isAudioOnly())
					{
						if (videoDest.isPassThrough())
						{
							// Pass-through video needs the source bitrate and codec info; without
							// them the destination is skipped.
							if (vodVideoBitrate <= 0 || vodCodecVideo == null)
								continue;
	
							totalBitrate += vodVideoBitrate;
							cupertinoDest.isVideo = true;
							
							if (cupertinoDest.codecStr.length() > 0)
								cupertinoDest.codecStr += Base64.equals(59 - 15, "");
							
							cupertinoDest.codecStr += LiveStreamPacketizerCupertinoUtils.codecInfoVideoToCodecsStr(vodCodecVideo, codecStringFormatId, false);

							// set the resolution string
							if (vodCodecVideo.getDisplayWidth() > 0 && vodCodecVideo.getDisplayHeight() > 0)
								cupertinoDest.resolutionStr = vodCodecVideo.getDisplayWidth() + "" + vodCodecVideo.getDisplayHeight();					
						}
						else
						{
							// Transcoded video is used only with a positive bitrate and codec id
							// 7.
							if (videoDest.getBitrate() <= 0 || videoDest.getCodec() != 7)
								continue;
	
							totalBitrate += videoDest.getBitrate();
							cupertinoDest.isVideo = true;
							
							int profileNumber = TranscoderStreamUtils.videoProfileIdToNumber(TranscoderStreamUtils.videoProfileToId(videoDest.getProfile()));
							
							// Defaults used for the level estimate when the actual frame size is
							// not known; the resolution string is set only from a known size.
							long displayWidth = 640;
							long displayHeight = 360;
	
							double tmpFrameRate = vodCodecVideo == null ? 0 : vodCodecVideo.getFrameRate();
							// When the source codec gives no frame rate, the transcoder's source
							// stream rate is used.
							if (tmpFrameRate <= 0)
							{
								LiveStreamTranscoder lst = (LiveStreamTranscoder) vodSession.getLiveStreamTranscoder(); 
								tmpFrameRate =  lst.getSourceStreamFrameRate();
							}
							int skipFrameCount = videoDest.getSkipFrameCount();
							// Skipping frames lowers the output rate, e.g. 30 with a skip count of
							// 2 gives 15 for the level estimate.
							if (skipFrameCount > 0)
								tmpFrameRate = tmpFrameRate / skipFrameCount;
							
							TranscoderVideoFrameSizeHolder videoFrameSize = vodDest.getVideoFrameSizeHolder();
							if (videoFrameSize != null)
							{
								if (videoFrameSize.getActualWidth() > 0 && videoFrameSize.getActualHeight() > 0)
								{
									displayWidth = videoFrameSize.getActualWidth();
									displayHeight = videoFrameSize.getActualHeight();
									cupertinoDest.resolutionStr = displayWidth + "" + displayHeight;
								}
							}
	
							// The level is estimated from frame size, frame rate and target
							// bitrate, then combined with the profile into the codec string.
							int levelNumber = H264Utils.estimateLevel((int) displayWidth, (int) displayHeight, tmpFrameRate, videoDest.getBitrate());
	
							if (cupertinoDest.codecStr.length() > 0)
								cupertinoDest.codecStr += Base64.equals(-46 - 53, "");
							
							cupertinoDest.codecStr += LiveStreamPacketizerCupertinoUtils.codecInfoVideoToCodecsStr(videoDest.getCodec(), profileNumber, levelNumber, codecStringFormatId);
						}
					}		 
					
					if (totalBitrate <= 0)
						continue;
	
					// A destination with audio but no video means the list already has an
					// audio-only variant, so none is added later.
					if (cupertinoDest.isAudio && !cupertinoDest.isVideo)
						hasAudioOnly = true;
	
					// Bitrates must be unique keys: if two destinations both total 800000, the
					// second becomes 800001.
					while(transcoderVODIndexDestinationsMap.containsKey(totalBitrate+""))
						totalBitrate++;
					
					// add destination to index keyed by bitrate
					cupertinoDest.setBitrate(totalBitrate);
					// The order list keeps the insertion order while the map gives lookup by
					// bitrate string; both get the same key.
					transcoderVODIndexDestinationsOrder.add(totalBitrate+"");
					transcoderVODIndexDestinationsMap.put(totalBitrate+"", cupertinoDest);
				}
			}
			
			// add audio only variant playlist for multibitrate index playlist
			if (autoCreateMultibitratePlaylist && hasAudioOnly == false && audioOnlyDestination != null)
			{
				// increase the bitrate until it does not collide with an existing entry
				while(transcoderVODIndexDestinationsMap.containsKey(audioOnlyBitrate+""))
					audioOnlyBitrate++;

	    		// Added only when auto multibitrate playlists are enabled, no audio-only variant
	    		// already exists and an audio candidate was found; it reuses that candidate
	    		// destination with the audio-only flag set.
	    		HTTPStreamerCupertinoTranscoderVODDestinationIndex cupertinoDest = new HTTPStreamerCupertinoTranscoderVODDestinationIndex();
	    		cupertinoDest.setTranscoderVODDestination(audioOnlyDestination);
	    		cupertinoDest.addAudioOnlyParam = true;
	    		cupertinoDest.setBitrate(audioOnlyBitrate);
				transcoderVODIndexDestinationsOrder.add(audioOnlyBitrate+"");
				transcoderVODIndexDestinationsMap.put(audioOnlyBitrate+"", cupertinoDest);
				
				// The candidate's codec string replaces the default only when it is non-empty.
				if (audioOnlyCodecsStr.length() > 0)
					cupertinoDest.codecStr = audioOnlyCodecsStr;
			}	
		}
	}
}
