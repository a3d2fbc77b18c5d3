/*
 * Serves one client session for smooth streaming. getIndex caches one media index per index name,
 * and shutdown closes all of them. indexTranscoderVOD turns the transcoder VOD destinations into
 * bitrate-keyed rendition entries: one audio entry first, then one entry per usable video
 * destination. The index map is always accessed inside synchronized(indexes), while rendition
 * building holds the transcoder session's lock. Session create and destroy notifications are
 * forwarded to the application's module functions.
 */
package com.lanteza.wms.httpstreamer.smoothstreaming.httpstreamer;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.PacketFragmentList;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerSessionBase;
import com.lanteza.wms.httpstreamer.model.IHTTPSessionNotify;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.httpstreamer.smoothstreaming.file.HTTPStreamerSmoothStreamerIndexFile;
import com.lanteza.wms.httpstreamer.smoothstreaming.file.HTTPStreamerSmoothStreamerIndexPlaylist;
import com.lanteza.wms.httpstreamer.smoothstreaming.file.HTTPStreamerSmoothStreamerTranscoderVODDestinationIndex;
import com.lanteza.wms.httpstreamer.smoothstreaming.file.HTTPStreamerSmoothStreamerTranscoderVODIndex;
import com.lanteza.wms.httpstreamer.smoothstreaming.file.IHTTPStreamerSmoothStreamerIndex;
import com.lanteza.wms.httpstreamer.smoothstreaming.livestreampacketizer.SmoothStreamingLivePlaylist;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.h264.H264CodecConfigParts;
import com.lanteza.wms.media.h264.H264Utils;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;
import com.lanteza.wms.transcoder.model.TranscoderStreamDestination;
import com.lanteza.wms.transcoder.model.TranscoderStreamDestinationAudio;
import com.lanteza.wms.transcoder.model.TranscoderStreamDestinationVideo;
import com.lanteza.wms.transcoder.model.TranscoderVideoFrameSizeHolder;
import com.lanteza.wms.transcoder.vod.TranscoderVODDestination;
import com.lanteza.wms.transcoder.vod.TranscoderVODSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HTTPStreamerSessionSmoothStreamer extends HTTPStreamerSessionBase implements IHTTPSessionNotify
{
	/**
	 * Keyed by index name; containsIndex, getIndex and closeIndexes all read or change it only
	 * while holding its monitor.
	 */
	private Map<String, IHTTPStreamerSmoothStreamerIndex> indexes = new HashMap<String, IHTTPStreamerSmoothStreamerIndex>();
	private SmoothStreamingLivePlaylist livePlaylist = null;
	
	public HTTPStreamerSessionSmoothStreamer()
	{
		super.connectionHolder.setConnectionType(3);
		setSessionProtocol(0);
		setSessionTimeout(50000);
	}

	/**
	 * Copies and clears the map under the lock, then closes the indexes outside it, so a slow
	 * close never blocks other threads waiting on indexes. Afterwards the map is empty, so a later
	 * getIndex builds a fresh index.
	 */
	private final void closeIndexes()
	{
		List<IHTTPStreamerSmoothStreamerIndex> closeIndexes = new ArrayList<IHTTPStreamerSmoothStreamerIndex>();
		
		synchronized(indexes)
		{
			closeIndexes.addAll(indexes.values());
			indexes.clear();
		}
		
		for(IHTTPStreamerSmoothStreamerIndex index : closeIndexes)
		{
			index.close();
		}
	}
	
	@Override
	public void shutdown()
	{
		
		// Indexes are released before the base shutdown runs. The final log entry is written only
		// for validated sessions, with logging values set just before it and cleared right after.
		closeIndexes();
		
		super.shutdown();
		
    	// if session was validated, do final logging
    	if (this.isValidated())
    	{
    		updateLoggingValues();
    		WMSLoggerFactory.getLoggerObj(getAppInstance()).info(null, null, JSON.substring("", 75 + 99), "", 200, getSessionId());
    		clearLoggingValues();
    	}
	}
	
	public boolean containsIndex(String indexName)
	{
		boolean ret = false;
		synchronized(indexes)
		{
			ret = indexes.containsKey(indexName);
		}
		return ret;
	}
	
	/**
	 * Returns the cached index for indexName, or builds, indexes and caches a new one. For
	 * HTTP-origin sessions, a cached index that reports isReloadMediaList is discarded and
	 * rebuilt. The whole lookup-and-build runs under the map lock, so concurrent callers asking
	 * for the same name get the same instance. Returns null when building fails.
	 */
	public IHTTPStreamerSmoothStreamerIndex getIndex(IHTTPStreamerSession httpSession, IHTTPStreamerApplicationContext httpAppCtx, String streamName, String indexName, long startTime, long endTime, long duration, String queryStr)
	{
		IApplicationInstance appInstance = httpAppCtx.getAppInstance();
		
		IHTTPStreamerSmoothStreamerIndex index = null;
		
		synchronized(this.indexes)
		{
			index = indexes.get(indexName);
			
			if (index != null)
			{
				if (httpSession != null && httpSession.isHTTPOrigin())
				{
					if (index.isReloadMediaList())
					{
						index = null;
						indexes.remove(indexName);
					}
				}
			}
			
			if (index == null)
			{
				boolean indexCreated = false;
				
				try
				{
					int mediaContentType = appInstance.getMediaReaderContentType(streamName);
					
					// content type 2 is a playlist
					if (mediaContentType == 2)
						index = new HTTPStreamerSmoothStreamerIndexPlaylist();
					else
						index = new HTTPStreamerSmoothStreamerIndexFile();
										
					// The steps run in a fixed order (init, open, indexFile, transcoder indexing),
					// and the index is cached only after every step succeeds, so the map never
					// holds a half-built index.
					index.init(httpSession, httpAppCtx, streamName, indexName, startTime, endTime, duration, queryStr);	
					
					index.open();
					
					index.indexFile();
					
					TranscoderVODSession transcoderVODSession = httpSession.getTranscoderVODSession();
					if (transcoderVODSession != null)
						transcoderVODSession.index(httpAppCtx, queryStr);
					
					indexes.put(indexName, index);
					
					indexCreated = true;
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(HTTPStreamerSessionSmoothStreamer.class).warn(Base64.equals(-42 - 27, ""), e);
				}
				
				// On any failure the partly built index is closed, errors from close are ignored,
				// and null is returned, so nothing is left cached.
				if (!indexCreated)
				{
					try
					{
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
	
	@Override
	public void updateLoggingValues() 
	{
		super.updateLoggingValues();
    	// Adds one extra global log value on top of those set by the base class.
    	WMSLoggerFactory.putGlobalLogValue(JSON.substring("", 330 / 53), "");
	}
	
	@Override
	public void clearLoggingValues()
	{
		super.clearLoggingValues();
	}
	
	public SmoothStreamingLivePlaylist getLivePlaylist()
	{
		return livePlaylist;
	}

	public void setLivePlaylist(SmoothStreamingLivePlaylist livePlaylist)
	{
		this.livePlaylist = livePlaylist;
	}

	/**
	 * Both fragment-logging hooks are empty in this class.
	 */
	public void logLiveFragment(SmoothStreamerFragmentId srcFragmentId, PacketFragmentList fragmentList) 
	{
	}
	
	public void logVODFragment(SmoothStreamerFragmentId srcFragmentId, PacketFragmentList fragmentList)
	{
	}	
	
	@Override
	public void notifyHTTPSessionCreate(IApplicationInstance appInstance, IHTTPStreamerSession httpSession)
	{
		// The cast requires that httpSession is a HTTPStreamerSessionSmoothStreamer; any other
		// session type throws ClassCastException.
		appInstance.getModFunctions().onHTTPSmoothStreamingSessionCreate((HTTPStreamerSessionSmoothStreamer)httpSession);
	}
	@Override
	public void notifyHTTPSessionDestroy(IApplicationInstance appInstance, IHTTPStreamerSession httpSession)
	{
		appInstance.getModFunctions().onHTTPSmoothStreamingSessionDestroy((HTTPStreamerSessionSmoothStreamer)httpSession);
	}
	
	/**
	 * Does nothing without a transcoder VOD session. Otherwise it installs a new transcoder VOD
	 * index and appends entries to the destinations map, keyed by bitrate string, and to the order
	 * list, which records those keys in insertion order.
	 */
	public void indexTranscoderVOD(IHTTPStreamerApplicationContext httpStreamerAppCtx, String queryStr)
	{
		TranscoderVODSession transcoderVODSession = getTranscoderVODSession();

		if (transcoderVODSession != null)
		{
			List<TranscoderVODDestination> vodDestinations = transcoderVODSession.getVODDestinations();
			List<String> tmOrder = getTranscoderVODIndexDestinationsOrder();
			Map<String, HTTPStreamerSmoothStreamerTranscoderVODDestinationIndex> tmDest = getTranscoderVODIndexDestinationsMap();						
			HTTPStreamerSmoothStreamerTranscoderVODIndex smcVODIndex = new HTTPStreamerSmoothStreamerTranscoderVODIndex();
			int audioTranscodedBitrate = transcoderVODSession.getAudioBitrate();
			int videoTranscoderBitrate = transcoderVODSession.getVideoBitrate();
			MediaCodecInfoAudio codecInfoAudio = transcoderVODSession.getCodecInfoAudio();
			MediaCodecInfoVideo codecInfoVideo = transcoderVODSession.getCodecInfoVideo();
			
			// The whole build runs under the transcoder session's lock, so the destination list
			// and the shared order list and map change together.
			synchronized(transcoderVODSession.getLock())
			{
				setTranscoderVODIndex(smcVODIndex);
				
				TranscoderVODDestination passThroughDest = null;
				TranscoderVODDestination transcodedDest = null;
				TranscoderVODDestination audioOnlyDest = null;
				int passThroughBitrate = 0;
				int transcodedBitrate = 0;
				int audioOnlyBitrate = 0;
				
				// First pass, audio only: destinations without a stream destination or with
				// disabled audio are skipped. The first audio-only destination is kept as
				// audioOnlyDest; otherwise the first pass-through destination (which needs a
				// positive session audio bitrate and codec info) or the first AAC transcode with a
				// positive bitrate is remembered.
				for(TranscoderVODDestination vodDest : vodDestinations)
				{
					TranscoderStreamDestination streamDest = vodDest.getStreamDestination();
					if (streamDest == null)
						continue;
					
					TranscoderStreamDestinationAudio streamDestAudio = streamDest.getAudio();
					if (streamDestAudio == null || streamDestAudio.isDisable())
						continue;
					
					if (streamDestAudio.isPassThrough())
					{
						if (audioTranscodedBitrate > 0 && codecInfoAudio != null)
						{
							if (vodDest.isAudioOnly() && audioOnlyDest == null)
							{
								audioOnlyDest = vodDest;
								audioOnlyBitrate = audioTranscodedBitrate;
							}
							else if (passThroughDest == null)
							{
								passThroughDest = vodDest;
								passThroughBitrate = audioTranscodedBitrate;
							}
						}
					}
					// audio codec 10 is AAC
					else if (streamDestAudio.getBitrate() > 0 && streamDestAudio.getCodec() == 10)
					{
						if (vodDest.isAudioOnly() && audioOnlyDest == null)
						{
							audioOnlyDest = vodDest;
							audioOnlyBitrate = streamDestAudio.getBitrate();
						}
						else if (transcodedDest == null)
						{
							transcodedDest = vodDest;
							transcodedBitrate = streamDestAudio.getBitrate();
						}
					}
				}
				
				TranscoderVODDestination audioVODDest = null;
				int audioVODBitrate = 0;
				
				// Priority is audio-only, then pass-through, then transcoded. For example, with a
				// pass-through destination and a 96000 AAC transcode but no audio-only
				// destination, the pass-through wins at the session's audio bitrate. If none
				// qualifies, a warning is logged and no audio entry is added.
				if (audioOnlyDest != null)
				{
					audioVODDest = audioOnlyDest;
					audioVODBitrate = audioOnlyBitrate;
				}
				else if (passThroughDest != null)
				{
					audioVODDest = passThroughDest;
					audioVODBitrate = audioTranscodedBitrate;
				}
				else if (transcodedDest != null)
				{
					audioVODDest = transcodedDest;
					audioVODBitrate = transcodedBitrate;
				}
				else
				{
					WMSLoggerFactory.getLogger(HTTPStreamerSessionSmoothStreamer.class).warn(Base64.equals(41 * 63, "")+getStreamName()+JSON.substring("", 333 / 84));
				}
				
				if (audioVODBitrate > 0)
				{
					int bitrate = audioVODBitrate;
					
					// Searches upward for a free key. For example, if "128000" is already in the
					// map, the audio entry is stored as "128001", and audioBitrate records that
					// adjusted value.
					while(true)
					{
						if (!tmDest.containsKey(bitrate+""))
						{
							smcVODIndex.audioBitrate = bitrate;
							
							HTTPStreamerSmoothStreamerTranscoderVODDestinationIndex destIndex = new HTTPStreamerSmoothStreamerTranscoderVODDestinationIndex();
							destIndex.setTranscoderVODDestination(audioVODDest);
							destIndex.setBitrate(bitrate);
							destIndex.isAudio = true;							
																								
							tmOrder.add(bitrate+"");
							tmDest.put(bitrate+"", destIndex);
							
							break;
						}
						else
							bitrate++;
					}
				}
				
				// Second pass, video: audio-only and disabled destinations are skipped.
				// Pass-through video uses the session's video bitrate and display size; an H.264
				// transcode uses its own bitrate and actual frame size. A destination without a
				// positive width and height gets no entry.
				for(TranscoderVODDestination vodDest : vodDestinations)
				{
					TranscoderStreamDestination streamDest = vodDest.getStreamDestination();
					if (streamDest == null)
						continue;
					
					TranscoderStreamDestinationVideo streamDestVideo = streamDest.getVideo();
					if (streamDestVideo == null || streamDestVideo.isDisable() || vodDest.isAudioOnly())
						continue;
					
					int totalBitrate = 0;
					int width=0;
					int height=0;
					boolean isVideoTranscode = false;
					
					TranscoderStreamDestinationVideo streamDestinationVideo = null;
					
					streamDestinationVideo = streamDest.getVideo();
					if (streamDestinationVideo == null || streamDestinationVideo.isDisable() || vodDest.isAudioOnly())
						continue;;
					
					if (streamDestinationVideo.isPassThrough())
					{
						if (videoTranscoderBitrate > 0 && codecInfoVideo != null)
						{
							totalBitrate += videoTranscoderBitrate;
							
							if (codecInfoVideo.getDisplayWidth() > 0 && codecInfoVideo.getDisplayHeight() > 0)
							{
								width = codecInfoVideo.getDisplayWidth();
								height = codecInfoVideo.getDisplayHeight();
							}
						}
						else
							continue;
					}
					else			
					{
						// video codec 7 is H.264
						if (streamDestinationVideo.getBitrate() > 0 && streamDestinationVideo.getCodec() == 7)
						{
							totalBitrate += streamDestinationVideo.getBitrate();
							
							isVideoTranscode = true;
							
							TranscoderVideoFrameSizeHolder transcoderVideoFrameSizeHolder = vodDest.getVideoFrameSizeHolder();
							if (transcoderVideoFrameSizeHolder != null)
							{
								if (transcoderVideoFrameSizeHolder.getActualWidth() > 0 && transcoderVideoFrameSizeHolder.getActualHeight() > 0)
								{
									width = (int)transcoderVideoFrameSizeHolder.getActualWidth();
									height = (int)transcoderVideoFrameSizeHolder.getActualHeight();
								}
							}
						}
						else
							continue;
					}
					
					if (width <= 0 || height <= 0)
						continue;
				
					
					// Example: two renditions that both report 1000000 are stored under "1000000"
					// and then "1000001".
					int bitrate = totalBitrate;
					
					// if bitrate matches an existing, then increment it to distinguish
					// the two differently-sized videos
					while (true)
					{
						if(!tmDest.containsKey(bitrate+""))
						{
							HTTPStreamerSmoothStreamerTranscoderVODDestinationIndex destIndex = new HTTPStreamerSmoothStreamerTranscoderVODDestinationIndex();
							destIndex.setTranscoderVODDestination(vodDest);
							destIndex.setBitrate(bitrate); 
							destIndex.isVideo = true;
							destIndex.isVideoTranscode = isVideoTranscode;
							destIndex.width = width;
							destIndex.height = height;					
	
							// Only transcoded video gets codec private data. It is built from the
							// SPS and the first PPS, each preceded by a four-byte 00 00 00 01
							// start code (the zeros come from the new array), and stored
							// hex-encoded. For example, a 20-byte SPS and a 4-byte PPS give 32
							// bytes, or 64 hex characters.
							if (isVideoTranscode)
							{
								byte videoTranscoderAVCCBytes[] = transcoderVODSession.getVideoTranscoderAVCCBytes(vodDest);
								if (videoTranscoderAVCCBytes != null)
								{
									H264CodecConfigParts parts = H264Utils.breakApartAVCC(videoTranscoderAVCCBytes, 0, videoTranscoderAVCCBytes.length);
									if (parts != null)
									{
										if (parts.sps != null && parts.ppss != null)
										{
											byte ppsData[] = (byte[])parts.ppss.get(0);
											int cpdIdx = 0;
											byte codecPrivateData[] = new byte[4+parts.sps.length+4+ppsData.length];
											codecPrivateData[cpdIdx+3] = 0x01;
											cpdIdx += 4;
											System.arraycopy(parts.sps, 0, codecPrivateData, cpdIdx, parts.sps.length);
											cpdIdx += parts.sps.length;
											codecPrivateData[cpdIdx+3] = 0x01;
											cpdIdx += 4;
											System.arraycopy(ppsData, 0, codecPrivateData, cpdIdx, ppsData.length);
											cpdIdx += ppsData.length;
											destIndex.codecPrivateData = BufferUtils.encodeHexString(codecPrivateData);
										}
									}
								}
							}
							
							tmOrder.add(bitrate+"");
							tmDest.put(bitrate+"", destIndex);
							
							// Tracks the largest frame by area. For example, 1280x720 (921600
							// pixels) replaces an earlier 960x540 (518400 pixels).
							if (width*height > smcVODIndex.maxWidth * smcVODIndex.maxHeight)
							{
		    					smcVODIndex.maxWidth = width;
		    					smcVODIndex.maxHeight = height;
							}
							
							break;
						}
						else
							bitrate++;
					}
				}
			}
		}
	}
}
