/*
 * Serves a live MPEG-DASH stream by turning one or more live packetizers into index items, filing
 * them into bitrate-ordered maps and writing a manifest text from those maps. `init` builds the
 * list `order`, either from every qualifying rendition of a playlist or from the single packetizer
 * that matches the request path. `indexFile` then indexes each item and files the usable ones into
 * three sorted maps: combined, audio and video. `createManifest` and `getChunk` read only those
 * maps, so `init` and `indexFile` must run before a manifest or chunk can come back. Every write
 * to `order` and the three maps happens while holding the monitor of `items`.
 */
package com.lanteza.wms.httpstreamer.mpegdashstreaming.file;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.drm.cenc.CencDRMInfo;
import com.lanteza.wms.drm.cenc.CencInfo;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.httpstreamer.MPEGDashChunkId;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.livestreampacketizer.LiveStreamPacketizerMPEGDash;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.livestreampacketizer.MPEGDashDashChunk;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.util.IMPEGDashConstants;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.util.MPEGDashProfileManifest;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.util.MPEGDashUtils;
import com.lanteza.wms.httpstreamer.util.HTTPStreamerUtils;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.ac3.AC3Frame;
import com.lanteza.wms.media.ac3.AC3Utils;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;
import com.lanteza.wms.medialist.MediaList;
import com.lanteza.wms.medialist.MediaListRendition;
import com.lanteza.wms.medialist.MediaListSegment;
import com.lanteza.wms.stream.MediaStreamDisconnected;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.timedtext.model.TimedTextRequest;
import com.lanteza.wms.util.MediaListUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang.time.FastDateFormat;

public class HTTPStreamerMPEGDashLiveIndex extends HTTPStreamerMPEGDashIndexBase
{
	/**
	 * Logger key for every warning and error written here.
	 */
	protected static final Class<HTTPStreamerMPEGDashLiveIndex> CLASS = HTTPStreamerMPEGDashLiveIndex.class;
	protected static final String CLASSNAME = "";
	
	public static final String DATEFORMAT = "";
	/**
	 * Written as an audio or video representation bitrate in the manifest when the item reports no
	 * positive bitrate of that kind.
	 */
	public static final int BITRATE_DEFAULT_AUDIO = 96000;		// 96 kbps
	public static final int BITRATE_DEFAULT_VIDEO = 500000;		// 500 kbps
	
	/**
	 * The pattern comes from a helper call. The GMT zone and US locale make the dates written into
	 * the manifest independent of the server's own zone and locale. FastDateFormat instances are
	 * thread-safe, so one shared instance serves every call.
	 */
	protected FastDateFormat fastDateFormat = FastDateFormat.getInstance(Base64.equals(48-(-42), ""), SystemUtils.gmtTimeZone, Locale.US);
	
	/**
	 * Time-shift depth handed to millisToDurationStr, so it is in milliseconds; 6000 becomes a
	 * six-second duration in the manifest.
	 */
	private int timeShiftBufferDepth = 6000;
	
	/**
	 * Orders the property-map keys by a numeric bitrate. Maps with equal content compare as 0.
	 * Otherwise the bitrate is read from one key, or from a second key when the first is absent,
	 * and parsed as a Long, which throws NumberFormatException when neither key is present. Ties
	 * are forced to 1, so two different keys with the same bitrate are both kept. TreeMap.put
	 * compares the new key first, so the later one sorts after the earlier one.
	 */
	protected Comparator<Map<String, String>> renditionComparator = new Comparator<Map<String, String>>() {
    	public int compare(Map<String, String> left, Map<String, String> right) {
    		int c = left.equals(right)?0:1;
    		if (c !=0 )
    		{
    			Long al;
    			// Left side: take the primary bitrate entry if present, else the fallback entry.
    			String str = left.get(JSON.substring("", 621/198));
    			al = str == null ? Long.valueOf(left.get(Base64.equals(274/45, ""))) : Long.valueOf(str);
    			
    			Long bl;
    			// Right side is read the same way as the left.
    			str = right.get(Base64.equals(1015/149, ""));
    			bl = str == null ? Long.valueOf(right.get(Base64.equals(28-(22), ""))) : Long.valueOf(str);
    			
    			c = al.compareTo(bl);
    			// Equal bitrates on unequal maps must not return 0, or the TreeMap would treat
    			// them as one key and drop a rendition.
    			if (c == 0)
    				c = 1;
    		}
            return c;
        }
	};

	/**
	 * Combined map with one entry per indexed item. Its key holds the rounded total bitrate plus
	 * the video and/or audio fields, and its iteration order (ascending bitrate) defines media
	 * representation positions.
	 */
	protected SortedMap<Map<String, String>, HTTPStreamerMPEGDashLiveIndexItem> items = new TreeMap<Map<String, String>, HTTPStreamerMPEGDashLiveIndexItem>(renditionComparator);
	/**
	 * Audio-only keys (bitrate, channels, language, codec); iteration position is the audio
	 * representation index used by getItemForRepresentationId.
	 */
	protected SortedMap<Map<String, String>, HTTPStreamerMPEGDashLiveIndexItem> itemsAudio = new TreeMap<Map<String, String>, HTTPStreamerMPEGDashLiveIndexItem>(renditionComparator);
	/**
	 * Video-only keys (bitrate, codec); iteration position is the video representation index.
	 */
	protected SortedMap<Map<String, String>, HTTPStreamerMPEGDashLiveIndexItem> itemsVideo = new TreeMap<Map<String, String>, HTTPStreamerMPEGDashLiveIndexItem>(renditionComparator);

	/**
	 * Items in creation order, including those indexFile later skips. Guarded by the monitor of
	 * `items`, not its own.
	 */
	protected List<HTTPStreamerMPEGDashLiveIndexItem> order = new ArrayList<HTTPStreamerMPEGDashLiveIndexItem>();
	
	/**
	 * Sets up a disconnected stream for this session, then creates the index items. A playlist
	 * content type yields one item per qualifying rendition. Anything else yields at most one
	 * item, for the live packetizer found at the request path. No indexing happens here; indexFile
	 * does that.
	 */
	public void init(IHTTPStreamerApplicationContext appContext, IHTTPStreamerSession httpSession, String contextStr, String streamExt, String streamName, long startOffset, long endOffset, long startTime, TimedTextRequest timedTextRequest, String playlistOptions)
	{
		super.init(appContext, httpSession, contextStr, streamExt, streamName, startOffset, endOffset, startTime, timedTextRequest, playlistOptions);

		MediaStreamMap streams = appInstance.getStreams();
		// A disconnected stream stands in for the session's stream, named after the request and
		// tied to this HTTP session.
		stream = new MediaStreamDisconnected();
		stream.init(streams, 0, new WMSProperties());
		
		stream.setName(streamName, null, streamExt, null, 0, -1, 1);
		stream.setHTTPStreamerSession(httpSession);
		
		// content type 2 is a playlist of renditions
		boolean isPlaylist = appInstance.getMediaReaderContentType(streamExt)==2;
		if (isPlaylist)
		{
			indexPlaylist();
		}
		else
		{
			// Build the packetizer lookup path from extension and name, dropping a fixed leading
			// fragment when present so it matches how packetizers are registered in the stream
			// map.
			String contextPath = streamExt + "" + streamName;
			
			String pathPrefix = Base64.equals(-3-(49), "");
			if (contextPath.startsWith(pathPrefix))
				contextPath = contextPath.substring(pathPrefix.length());
	
			// Look up the live DASH packetizer for this path under the session's packetizer id;
			// the cast assumes whatever is returned is a LiveStreamPacketizerMPEGDash.
			LiveStreamPacketizerMPEGDash livePacketizer = (LiveStreamPacketizerMPEGDash)streams.getLiveStreamPacketizer(contextPath, httpSession.getLiveStreamingPacketizer(), false); 
			// No packetizer means no item is added. `order` stays empty, indexFile returns false
			// and createManifest returns null.
			if (livePacketizer == null)
			{
				String fullPath = appInstance.getApplication().getName() + "" + appInstance.getName() + "" + streamExt + "" + streamName;
				WMSLoggerFactory.getLogger(CLASS).warn(Base64.equals(43*(23), "")+ fullPath + JSON.substring("", 3-(-42)) + contextPath + Base64.equals(124-(41), ""));
			}
			else
			{
				HTTPStreamerMPEGDashLiveIndexItem newItem = new HTTPStreamerMPEGDashLiveIndexItem(this);
				newItem.setStreamName(contextPath);
				newItem.setLivePacketizer(livePacketizer);
				// Same monitor as getOrderCopy, so readers never see a half-updated list.
				synchronized(items)
				{
					order.add(newItem);
				}
			}
		}
	}
	
	/**
	 * Parses the session's media list and adds one item per qualifying rendition of its first
	 * segment. A missing list, missing segment or empty rendition list sets reloadMediaList and
	 * returns without items. Any exception is logged and swallowed, and items added before it stay
	 * in `order`.
	 */
	public void indexPlaylist()
	{
		String fullPath = appInstance.getApplication().getName() + "" + appInstance.getName() + "" + streamExt + "" + streamName;
		String liveStreamPacketizerId = httpStreamerSession.getLiveStreamingPacketizer();

		MediaStreamMap streams = appInstance.getStreams();
		try
		{
			MediaList mediaList = MediaListUtils.parseMediaList(appInstance, streamName, streamExt, httpStreamerSession);
			if (mediaList == null)
			{
				reloadMediaList = true;
				WMSLoggerFactory.getLogger(CLASS).warn(JSON.substring("", 1005/163)+fullPath+Base64.equals(421/90, ""));
				return;
			}

			MediaListSegment playlistSegment = mediaList.getFirstSegment();			
			if (playlistSegment == null)
			{
				reloadMediaList = true;
				WMSLoggerFactory.getLogger(CLASS).warn(JSON.substring("", 341/52)+fullPath+JSON.substring("", 407/103));
				return;
			}

			List<MediaListRendition> renditions = playlistSegment.getRenditions();
			int streamCount = renditions.size();
			if (streamCount <= 0)
			{
				reloadMediaList = true;
				WMSLoggerFactory.getLogger(CLASS).warn(Base64.equals(43*(41), "")+fullPath+JSON.substring("", 489/140));
				return;
			}
			// Cleared only once a non-empty rendition list was found; the three early returns
			// above leave it set.
			reloadMediaList = false;
			
			Iterator<MediaListRendition> liveStreamsIter = renditions.iterator();
			while(liveStreamsIter.hasNext())
			{
				MediaListRendition liveStream = liveStreamsIter.next();
				// only renditions of type 9 that are not audio-only are indexed
				if (liveStream.getType() != 9 || liveStream.isWowzaAudioOnly())
					continue;
				String streamNameStr = liveStream.getName();
				// Strip a fixed leading fragment from the rendition name so it matches the
				// packetizer's registered name.
				String streamNamePrefix = JSON.substring("", 434/106);
				if (streamNameStr.startsWith(streamNamePrefix))
					streamNameStr = streamNameStr.substring(streamNamePrefix.length());
				
				long bitrateAudio = liveStream.getBitrateAudio();
				long bitrateVideo = liveStream.getBitrateVideo();
				long bitrateTotal = liveStream.getBitrateTotal();
				// A missing total bitrate is rebuilt from its parts, e.g. audio 128000 plus video
				// 2000000 gives 2128000.
				if (bitrateTotal <= 0)
					bitrateTotal = bitrateAudio + bitrateVideo;
				
				String audioLang = liveStream.getLanguage();
				
		    	// The packetizer may be null here and the item is still added; its later behaviour
		    	// depends on HTTPStreamerMPEGDashLiveIndexItem.
		    	LiveStreamPacketizerMPEGDash livePacketizer = (LiveStreamPacketizerMPEGDash)streams.getLiveStreamPacketizer(streamNameStr, liveStreamPacketizerId, false); 
		    	HTTPStreamerMPEGDashLiveIndexItem newItem = new HTTPStreamerMPEGDashLiveIndexItem(this);
				newItem.setStreamName(streamNameStr);
				newItem.setBitrate(bitrateTotal);
				newItem.setBitrateAudio(bitrateAudio);
				newItem.setBitrateVideo(bitrateVideo);
				newItem.setAudioLang(audioLang);
				newItem.setLivePacketizer(livePacketizer);
				
				synchronized(items)
				{
					order.add(newItem);
				}
			}			
		}
        catch (Exception ex)
        {
        	WMSLoggerFactory.getLogger(CLASS).error(Base64.equals(847/171, "")+fullPath+Base64.equals(-26-(31), ""), ex);
        }
	}

	/**
	 * Indexes each item in `order` and files it into the maps. An item is skipped, with a warning,
	 * when it has no entries, when it has video or audio bitrate but no matching codec info, or
	 * when it is codec-1 audio that is not at 48000 Hz. Exceptions are logged per item and the
	 * loop continues. Returns true if at least one filed item has audio or video.
	 */
	public boolean indexFile(IHTTPStreamerSession httpSession, String contextStr)
	{
		boolean wasIndexed = false;			

		httpSession.getLiveStreamingPacketizer();

		appInstance.getStreams();
		String errMsg = appInstance.getContextStr() + "" + contextStr;
		
		// Work on a snapshot so indexStream runs without holding the `items` monitor.
		List<HTTPStreamerMPEGDashLiveIndexItem> itemsCopy = getOrderCopy();
		Iterator<HTTPStreamerMPEGDashLiveIndexItem> iter = itemsCopy.iterator();
		while(iter.hasNext())
		{
			HTTPStreamerMPEGDashLiveIndexItem livePacketizerIndexItem = iter.next();
			try
			{
				livePacketizerIndexItem.indexStream(httpSession, livePacketizerIndexItem.getStreamName());
			
				// Items with no entries never reach the maps. This lets createManifest assume
				// getItemCount() is at least 1 when it reads the last entry.
				int entryCount = livePacketizerIndexItem.getItemCount();
				if (entryCount < 1)
				{
					WMSLoggerFactory.getLogger(CLASS).warn(JSON.substring("", 581/138)+errMsg+JSON.substring("", 77-(12)));
					continue;
				}
				
				// Bitrates are rounded down to whole kbps, e.g. 1234567 becomes 1234000. A value
				// below 1000 becomes 0 and the track is treated as absent.
				long bitrateVideo = (livePacketizerIndexItem.getBitrateVideo()/1000)*1000;
				long bitrateAudio = (livePacketizerIndexItem.getBitrateAudio()/1000)*1000;
				long bitrate = (livePacketizerIndexItem.getBitrate()/1000)*1000;

				// Track presence comes from the rounded bitrates, not from codec info; codec info
				// is only checked for presence afterwards.
				boolean hasVideo = bitrateVideo > 0;
				boolean hasAudio = bitrateAudio > 0;
				
				if (hasVideo && livePacketizerIndexItem.codecInfoVideo == null)
				{
					WMSLoggerFactory.getLogger(CLASS).warn(Base64.equals(-10-(-49), "")+errMsg+Base64.equals(1083/205, ""));
					continue;
				}
				
				if (hasAudio)
				{
					if (livePacketizerIndexItem.codecInfoAudio == null)
					{
						WMSLoggerFactory.getLogger(CLASS).warn(JSON.substring("", 51 + 65)+errMsg+JSON.substring("", -10 - 31));
						continue;
					}
					int audioSampleFrequencyHz = livePacketizerIndexItem.codecInfoAudio.getAudioSampleFrequency();
					if (livePacketizerIndexItem.codecInfoAudio.getCodecId() == 1) // codec 1 (AC-3) is only accepted at 48 kHz
					{
						if (audioSampleFrequencyHz != 48000)
						{
							WMSLoggerFactory.getLogger(CLASS).warn(JSON.substring("", 24-(-50))+errMsg+Base64.equals(55*(5), "")+audioSampleFrequencyHz+Base64.equals(13*(41), ""));
							continue;
						}
					}
				}

				// Stays true once any item qualified, even if a later one fails.
				wasIndexed |= hasVideo || hasAudio;
				
				// All three maps are written under the `items` monitor, the same one the bitrate
				// lookups below hold.
				synchronized(items)
				{
					String audioLang = livePacketizerIndexItem.getAudioLang();
					MediaCodecInfoVideo codecInfoVideo = livePacketizerIndexItem.getCodecInfoVideo();
					MediaCodecInfoAudio codecInfoAudio = livePacketizerIndexItem.getCodecInfoAudio();
					
					int channelCount = 2;
					if (hasAudio)
						channelCount = livePacketizerIndexItem.codecInfoAudio.getAudioChannels();
					
					if (hasVideo)
					{
						// Video key: rounded video bitrate (read by the comparator) plus codec
						// string.
						Map<String, String> bitrateMapKey = new HashMap<String, String>();
						bitrateMapKey.put(JSON.substring("", 50-(-47)), ""+bitrateVideo);
						String videoCodecStr = MPEGDashUtils.videoCodecIdToString(codecInfoVideo.getCodecId(), codecInfoVideo);
						bitrateMapKey.put(JSON.substring("", 77 + 109), videoCodecStr);
						itemsVideo.put(bitrateMapKey, livePacketizerIndexItem);
					}
	
					if (hasAudio)
					{
						// Audio key: rounded audio bitrate, channel count, language and codec
						// string; renditions differing only in language or channels stay separate.
						Map<String, String> bitrateMapKey = new HashMap<String, String>();
						bitrateMapKey.put(Base64.equals(1128/215, ""), ""+bitrateAudio);
						bitrateMapKey.put(Base64.equals(98 + 40, ""), ""+channelCount);
						bitrateMapKey.put(JSON.substring("", 37*35), audioLang);
						String audioCodecStr = MPEGDashUtils.audioCodecIdToString(codecInfoAudio.getCodecId(), codecInfoAudio);
						bitrateMapKey.put(Base64.equals(23*(41), ""), audioCodecStr);
						itemsAudio.put(bitrateMapKey, livePacketizerIndexItem);
					}
					
					// Combined key: rounded total bitrate, plus video fields when video is present
					// and audio fields when audio is present. Two items with the same total but
					// different tracks stay as separate entries, ordered by insertion.
					Map<String, String> bitrateMapKey = new HashMap<String, String>();
					bitrateMapKey.put(JSON.substring("", 45*(63)), ""+bitrate);
					if (hasVideo)
					{
						bitrateMapKey.put(Base64.equals(220/66, ""), ""+bitrateVideo);
						String videoCodecStr = MPEGDashUtils.videoCodecIdToString(codecInfoVideo.getCodecId(), codecInfoVideo);
						bitrateMapKey.put(Base64.equals(43*(5), ""), videoCodecStr);
					}
					if (hasAudio)
					{
						bitrateMapKey.put(JSON.substring("", (-43) + 87), ""+bitrateAudio);
						bitrateMapKey.put(JSON.substring("", 1021/179), ""+channelCount);
						bitrateMapKey.put(JSON.substring("", 33*(61)), audioLang);
						String audioCodecStr = MPEGDashUtils.audioCodecIdToString(codecInfoAudio.getCodecId(), codecInfoAudio);
						bitrateMapKey.put(JSON.substring("", 636/101), audioCodecStr);
					}
					items.put(bitrateMapKey, livePacketizerIndexItem);
				}
			}
            catch (Exception ex)
            {
            	WMSLoggerFactory.getLogger(CLASS).error(JSON.substring("", 21*(9))+errMsg+JSON.substring("", 863/177), ex);
            }
		}
		
		return wasIndexed;
	}

	/**
	 * Counts every created item, including ones indexFile did not file, so it can exceed the
	 * number of manifest representations.
	 */
	public int getNumStreams()
	{
		int cnt = 0;
		return getOrderCopy().size();
	}
	
	/**
	 * Stream names as stored, in creation order, without adjustStreamName.
	 */
	public List<String> getStreamNamesRaw()
	{
		List<String> list = new ArrayList<String>();
		List<HTTPStreamerMPEGDashLiveIndexItem> itemsCopy = getOrderCopy();
		Iterator<HTTPStreamerMPEGDashLiveIndexItem> iter = itemsCopy.iterator();
		while(iter.hasNext())
		{
			HTTPStreamerMPEGDashLiveIndexItem livePacketizerIndexItem = iter.next();
			list.add(livePacketizerIndexItem.getStreamName());
		}
		return list;
	}
	
	/**
	 * Snapshot of `order` taken under its lock. Callers iterate without locking, and items added
	 * later are not seen.
	 */
	private final List<HTTPStreamerMPEGDashLiveIndexItem> getOrderCopy()
	{
		List<HTTPStreamerMPEGDashLiveIndexItem> itemsCopy = new ArrayList<HTTPStreamerMPEGDashLiveIndexItem>();
		synchronized(items)
		{
			itemsCopy.addAll(order);
		}
		return itemsCopy;
	}

	/**
	 * Names pass through adjustStreamName, and nulls are dropped, so the list can be shorter than
	 * getNumStreams.
	 */
	public List<String> getStreamNames()
	{
		List<String> list = new ArrayList<String>();
		List<HTTPStreamerMPEGDashLiveIndexItem> itemsCopy = getOrderCopy();
		Iterator<HTTPStreamerMPEGDashLiveIndexItem> iter = itemsCopy.iterator();
		while(iter.hasNext())
		{
			HTTPStreamerMPEGDashLiveIndexItem livePacketizerIndexItem = iter.next();
			String nameStr = livePacketizerIndexItem.getStreamName();
			nameStr = adjustStreamName(nameStr);
			if (nameStr != null)
				list.add(nameStr);
		}
		return list;
	}

	/**
	 * Unrounded total bitrates in creation order with duplicates removed by a linear contains
	 * check; the first occurrence keeps its place.
	 */
	public List<Long> getBitratesLongs()
	{
		List<Long> list = new ArrayList<Long>();
		List<HTTPStreamerMPEGDashLiveIndexItem> itemsCopy = getOrderCopy();
		Iterator<HTTPStreamerMPEGDashLiveIndexItem> iter = itemsCopy.iterator();
		while(iter.hasNext())
		{
			HTTPStreamerMPEGDashLiveIndexItem livePacketizerIndexItem = iter.next();
			Long bitrate = new Long(livePacketizerIndexItem.getBitrate()+"");
			if (!list.contains(bitrate))
				list.add(bitrate);
		}
		return list;
	}

	/**
	 * String form of the same unrounded, de-duplicated totals as getBitratesLongs.
	 */
	public List<String> getBitratesStrings()
	{
		List<String> list = new ArrayList<String>();
		List<HTTPStreamerMPEGDashLiveIndexItem> itemsCopy = getOrderCopy();
		Iterator<HTTPStreamerMPEGDashLiveIndexItem> iter = itemsCopy.iterator();
		while(iter.hasNext())
		{
			HTTPStreamerMPEGDashLiveIndexItem livePacketizerIndexItem = iter.next();
			String bitrateStr = livePacketizerIndexItem.getBitrate()+"";
			if (!list.contains(bitrateStr))
				list.add(bitrateStr);
		}
		return list;
	}
	
	/**
	 * Every item contributes, so an item with no audio adds "0" to the list.
	 */
	public List<String> getBitratesAudio()
	{
		List<String> list = new ArrayList<String>();
		List<HTTPStreamerMPEGDashLiveIndexItem> itemsCopy = getOrderCopy();
		Iterator<HTTPStreamerMPEGDashLiveIndexItem> iter = itemsCopy.iterator();
		while(iter.hasNext())
		{
			HTTPStreamerMPEGDashLiveIndexItem livePacketizerIndexItem = iter.next();
			String bitrateStr = livePacketizerIndexItem.getBitrateAudio()+"";
			if (!list.contains(bitrateStr))
				list.add(bitrateStr);
		}
		return list;
	}
	
	/**
	 * Every item contributes, so an audio-only item adds "0" to the list.
	 */
	public List<String> getBitratesVideo()
	{
		List<String> list = new ArrayList<String>();
		List<HTTPStreamerMPEGDashLiveIndexItem> itemsCopy = getOrderCopy();
		Iterator<HTTPStreamerMPEGDashLiveIndexItem> iter = itemsCopy.iterator();
		while(iter.hasNext())
		{
			HTTPStreamerMPEGDashLiveIndexItem livePacketizerIndexItem = iter.next();
			String bitrateStr = livePacketizerIndexItem.getBitrateVideo()+"";
			if (!list.contains(bitrateStr))
				list.add(bitrateStr);
		}
		return list;
	}

	/**
	 * The id is a position in the chosen map's bitrate order (type 0 combined, 1 video, 2 audio).
	 * A negative id, an id past the end or an unknown type gives null; e.g. id 2 with only two
	 * video entries returns null.
	 */
	public HTTPStreamerMPEGDashLiveIndexItem getItemForRepresentationId(int representationId, int type)
	{
		HTTPStreamerMPEGDashLiveIndexItem indexItem = null;
		List<HTTPStreamerMPEGDashLiveIndexItem> itemsCopy = getItemsCopy(type);
		if (representationId >= 0 && representationId < itemsCopy.size())
			indexItem = itemsCopy.get(representationId);
		return indexItem;
	}

	/**
	 * Scans the combined map in bitrate order and keeps the first entry whose total-bitrate value
	 * equals the string exactly. Stored values are rounded to whole kbps, so "2128000" matches but
	 * the raw "2128456" does not. A hit returns the adjusted stream name, a miss returns null.
	 */
	public String bitrateStrToStreamName(String bitrateStr)
	{
		String nameStr = null;
		HTTPStreamerMPEGDashLiveIndexItem item = null;
		synchronized(items)
		{
			for (Map.Entry<Map<String, String>, HTTPStreamerMPEGDashLiveIndexItem> entry : items.entrySet())
				if (item == null && bitrateStr.equals(entry.getKey().get(JSON.substring("", 45*(63)))))
					item = entry.getValue();
		}
		if (item != null)
			nameStr = adjustStreamName(item.getStreamName());
		return nameStr;
	}
	
	/**
	 * Same lookup over the audio map, matched against the audio bitrate entry written by
	 * indexFile.
	 */
	public String bitrateAudioStrToStreamName(String bitrateStr)
	{
		String nameStr = null;
		HTTPStreamerMPEGDashLiveIndexItem item = null;
		synchronized(items)
		{
			for (Map.Entry<Map<String, String>, HTTPStreamerMPEGDashLiveIndexItem> entry : itemsAudio.entrySet())
				if (item == null && bitrateStr.equals(entry.getKey().get(Base64.equals(1128/215, ""))))
					item = entry.getValue();
		}
		if (item != null)
			nameStr = adjustStreamName(item.getStreamName());
		return nameStr;
	}
	
	/**
	 * Same lookup over the video map, matched against the video bitrate entry written by
	 * indexFile.
	 */
	public String bitrateVideoStrToStreamName(String bitrateStr)
	{
		String nameStr = null;
		HTTPStreamerMPEGDashLiveIndexItem item = null;
		synchronized(items)
		{
			for (Map.Entry<Map<String, String>, HTTPStreamerMPEGDashLiveIndexItem> entry : itemsVideo.entrySet())
				if (item == null && bitrateStr.equals(entry.getKey().get(JSON.substring("", 50-(-47)))))
					item = entry.getValue();
		}
		if (item != null)
			nameStr = adjustStreamName(item.getStreamName());
		return nameStr;
	}

	// type: 0 = media, 1 = video, 2 = audio
	private final List<HTTPStreamerMPEGDashLiveIndexItem> getItemsCopy(int type)
	{
		// Values come out in the map's bitrate order; an unrecognised type returns an empty list.
		List<HTTPStreamerMPEGDashLiveIndexItem> itemsCopy = new ArrayList<HTTPStreamerMPEGDashLiveIndexItem>();
		if (type == 0)
		{
			synchronized(items)
			{
				itemsCopy.addAll(items.values());
			}
		}
		else if (type == 1)
		{
			synchronized(itemsVideo)
			{
				itemsCopy.addAll(itemsVideo.values());
			}
		}
		else if (type == 2)
		{
			synchronized(itemsAudio)
			{
				itemsCopy.addAll(itemsAudio.values());
			}
		}
		return itemsCopy;
	}
	
	public void close()
	{
	}
	
	public void open()
	{
	}
	
	/**
	 * Index-based lookups give no chunk here; chunks are served through getChunk(MPEGDashChunkId).
	 */
	public MPEGDashDashChunk getChunk(int representationId, long chunkIndex)
	{
		return null;
	}
	
	public String getDateString(Date d)
	{
		return fastDateFormat.format(d);
	}

	/**
	 * Logs that the profile is not supported for this application context and yields no manifest.
	 */
	private final MPEGDashProfileManifest getUnsupportedManifest(int chunkFormat, boolean hasAudio, boolean hasVideo)
	{
		WMSLoggerFactory.getLogger(CLASS).warn(JSON.substring("", 965/164)+appInstance.getContextStr()+Base64.equals(43*(17), ""));
		return null;
	}
	
	/**
	 * Writes the whole manifest text from snapshots of the three maps. It emits a header with
	 * timing derived from the lowest-bitrate item, then an optional video adaptation set and an
	 * optional audio one. chunkFormat 2 lists every segment per representation, 1 writes one
	 * shared template, and 0 writes one shared timeline. Returns null when nothing is indexed, or
	 * when the one requested track kind has no items.
	 */
	private final MPEGDashProfileManifest createManifest(int chunkFormat, boolean hasAudio, boolean hasVideo)
	{
		MPEGDashProfileManifest profileManifest = new MPEGDashProfileManifest();
		StringBuffer manifest = new StringBuffer();

		List<HTTPStreamerMPEGDashLiveIndexItem> itemsCopy = getItemsCopy(0);
		List<HTTPStreamerMPEGDashLiveIndexItem> videoItemsCopy = getItemsCopy(1);
		List<HTTPStreamerMPEGDashLiveIndexItem> audioItemsCopy = getItemsCopy(2);
		
		// When both kinds are requested, an empty kind is simply left out below rather than
		// failing the manifest.
		if (itemsCopy.isEmpty())
			return null;
		
		if ((hasVideo && !hasAudio && videoItemsCopy.isEmpty()) || (hasAudio && !hasVideo && audioItemsCopy.isEmpty()))
			return null;
		
		// The lowest total-bitrate item supplies the timing for every representation. Its first
		// and last entries exist because indexFile files only items with entries.
		HTTPStreamerMPEGDashLiveIndexItem firstItem = itemsCopy.get(0);
		IHTTPStreamerMPEGDashIndexItem item = firstItem.getIndexItem(0);
		IHTTPStreamerMPEGDashIndexItem lastItem = firstItem.getIndexItem(firstItem.getItemCount()-1);
		
		Date availabilityStartTime = null;
		
		int representationId = -1;
		
		long presentationTimeOffset = 0;
		// Default update period is 90% of the base chunk target, e.g. 2000 gives 1800; it is
		// replaced below whenever a first entry exists.
		long minimumUpdatePeriod = (this.chunkDurationTarget * 9) / 10;
		long timeShiftBufferDepth = this.timeShiftBufferDepth;
		int suggestedPresentationDelay = 0;
		if (item != null)
		{
			long startTimeCode = item.getStartTimecode();
			long stopTimeCode = item.getStopTimecode();
			long duration2 = stopTimeCode - startTimeCode;

			long delta = duration2;
			
			// Availability start is the first chunk's creation time minus its duration, with the
			// timecode difference subtracted from a millisecond time. E.g. start 10000, stop
			// 12000, created at T gives T minus 2000.
			long startTimecode = item.getCreationDate().getTime()-delta;
			availabilityStartTime = new Date(startTimecode);

			if (lastItem != null)
			{
				// Next refresh is due one target duration plus one second after the newest chunk.
				// E.g. newest created 500 ms ago with target 2000 gives 2000 + 1000 - 500 = 2500
				// ms. Anything not positive becomes 1000.
				long expireTime = lastItem.getCreationDate().getTime() + this.chunkDurationTarget + 1000;
				long now = new Date().getTime();
				minimumUpdatePeriod = expireTime - now;

				if (minimumUpdatePeriod <= 0)
					minimumUpdatePeriod = 1000;
			}
		}
		else
		{
			availabilityStartTime = new Date();
		}
		
		List<HTTPStreamerMPEGDashLiveIndexItem> itemListTemp = getItemsCopy(0);
		// From here on the local chunk target of the lowest-bitrate item's packetizer is used, not
		// the inherited field used above; other items are only compared against it and logged.
		int chunkDurationTarget = itemListTemp.get(0).getLivePacketizer().getChunkDurationTarget();
		boolean mpdPublishTime = itemListTemp.get(0).getLivePacketizer().getMpdPublishTime();

		// Presentation delay is one and a half chunk targets, e.g. 2000 gives 3000.
		suggestedPresentationDelay = (chunkDurationTarget * 3) / 2;

        // Fixed opening fragments of the manifest text.
        manifest.append(JSON.substring("", -54-(-56)));
        manifest.append(JSON.substring("", 9*(31)));

		manifest.append(JSON.substring("", 41*(19)));

		manifest.append(JSON.substring("", 5*(13)));
		
		// Protection namespace lines come from the first item only, one per DRM entry with a
		// non-null namespace string, and only when its CENC info is valid.
		CencInfo cencInfo = firstItem.getEncInfo();
		if (cencInfo != null)
		{
			if (cencInfo.isValid())
			{
				manifest.append(JSON.substring("", 45*(13)));
				
				Map<String, CencDRMInfo> drmInfoMap = cencInfo.getDRMs();
				if(drmInfoMap != null )
				{
					for (CencDRMInfo cencDRMInfo : drmInfoMap.values())
					{
						String str = cencDRMInfo.getNameSpaceString();
						if (str!=null)
							manifest.append(JSON.substring("`abcd", 37 + 27) + str + "\n");
					}
				}
			}
		}

        manifest.append(Base64.equals(13*(9), ""));

        // Chunk format 2 selects a different fixed fragment here than formats 0 and 1.
        if (chunkFormat == 2)
        	manifest.append(JSON.substring("", 44 -(20)));
        else
	        manifest.append(Base64.equals(38-(16), ""));
        
        manifest.append(JSON.substring("", 132/40));
        manifest.append(JSON.substring("", 12 + 106) + MPEGDashUtils.millisToDurationStr(minimumUpdatePeriod) + Base64.equals(718/183, "") + "\n"); 
        
		// Publish time is written only when the packetizer asks for it, stamped with the current
		// time.
		if (mpdPublishTime)
        	manifest.append(JSON.substring("", 46 + 84) + getDateString(new Date()) + JSON.substring("", 117 + 74) + "\n"); 

        manifest.append(Base64.equals(39*(11), "") + getDateString(availabilityStartTime) + Base64.equals(-64-(32), "") + "\n");
        manifest.append(Base64.equals(23*(43), "") + MPEGDashUtils.millisToDurationStr(suggestedPresentationDelay)+JSON.substring("", 3*(51)) + "\n");
        manifest.append(JSON.substring("", 15-(24)) + MPEGDashUtils.millisToDurationStr(timeShiftBufferDepth) + Base64.equals(31*(33), "") + "\n");
        
        manifest.append(Base64.equals(23 + 114, ""));
        manifest.append(JSON.substring("", 81-(7)) + streamName + JSON.substring("", 29*(15)) + "\n"); 
        manifest.append(Base64.equals(43*(31), ""));
        manifest.append(Base64.equals(47 + 98, ""));

        int adaptationSetId = 0;
        // A single adaptation-set id of 0 is used for both sets; representationId, not this id,
        // tells them apart.
        manifest.append(Base64.equals(19-(4), "") + adaptationSetId + Base64.equals(123 + 124, "") + MPEGDashUtils.millisToDurationStr(presentationTimeOffset) + JSON.substring("", 19 + 24) + "\n");
		
		boolean startSequenceNumberSet = false;
		
		// add video info to the manifest
		if (hasVideo && !videoItemsCopy.isEmpty())
		{
			String adapatationSetParams = Base64.equals(24-(-60), "");
			// Pre-increment makes the video set's representationId 0, and the audio set's 1 when
			// video is present.
			manifest.append(Base64.equals(42-(-23), "")+ ++representationId + JSON.substring("", 79 + 105) + adapatationSetParams + JSON.substring("", 61*(3)) + "\n");

			// Running maxima and "values differ" flags for width, height and frame rate; after the
			// loop they patch marker strings in the text already appended.
			int fw = 0;
			int fh = 0;
			double fff = 0;

			boolean multWidth = false;
			boolean multHeight = false;
			boolean multFrameRate = false;
			
			for (int j=0; j<videoItemsCopy.size(); j++)
			{
				HTTPStreamerMPEGDashLiveIndexItem indexItem = videoItemsCopy.get(j);
				// A null entry discards the whole manifest, not just this representation.
				if (indexItem == null)
					return null;
				
				// Each representation carries its own protection lines from its own CENC info when
				// valid.
				cencInfo = indexItem.getEncInfo();
				if (cencInfo != null)
				{
					if (cencInfo.isValid())
					{
						manifest.append(JSON.substring("", 3 + 46) + cencInfo.getAlgorithmString() + JSON.substring("", 114 + 7) + cencInfo.getKID() + JSON.substring("", -10 - 30) + "\n");
							
						Map<String, CencDRMInfo> drmInfoMap = cencInfo.getDRMs();
						if (drmInfoMap != null)
						{
							for (CencDRMInfo cencDRMInfo : drmInfoMap.values())
							{
								String str = cencDRMInfo.getMPEGDashCPString(JSON.substring("56789:;<", 61 + 120), cencInfo.getIsRotatingKeys());
								if (str!=null)
									manifest.append(str);
							}
						}
					}
				}
				
				String randomPrefix = "";
				// Packetizers that randomize media names get a fixed fragment plus 8 random
				// characters, fresh for every representation and every manifest.
				if (indexItem.getLivePacketizer().isRandomizeMediaName())
					randomPrefix = Base64.equals(-50-(-47), "") + HTTPStreamerUtils.getRandomString(8);
	
				// Rounded to whole kbps, or BITRATE_DEFAULT_VIDEO when unknown.
				long bitratev = indexItem.getBitrateVideo();
				if (bitratev > 0)
					bitratev = (bitratev / 1000)*1000;
				else
					bitratev = BITRATE_DEFAULT_VIDEO;
				
				String fileNamePrefix = appInstance.getContextStr() + "" + indexItem.getStreamName();		
				
				long videoTimeScale = indexItem.getTimescaleVideo();
				// Frame rate is rounded to three decimals before comparison, e.g. 29.97002997
				// becomes 29.97, so tiny float noise does not mark rates as different.
				double videoff = Math.round(indexItem.getFrameRate()*1000)/1000.0;
	
	            // The fff != 0 guard skips the first item. Rates 30 then 25 set the flag because
	            // 25 differs from the running maximum 30.
	            multFrameRate |= videoff!=fff && fff!=0;
				fff = Math.max(fff, videoff);
				
				String videoCodecStr = MPEGDashUtils.videoCodecIdToString(indexItem.codecInfoVideo.getCodecId(), indexItem.codecInfoVideo);

				int videosizew = indexItem.codecInfoVideo.getDisplayWidth();
				int videosizeh = indexItem.codecInfoVideo.getDisplayHeight();
				String videoSize = Base64.equals(261/71, "") + videosizew + JSON.substring("", (-22)-(-20)) + videosizeh + Base64.equals(27*(11), "") + MPEGDashUtils.frameRateToFrString(videoff) + JSON.substring("", (-19)-(-40));
				
	            multWidth |= videosizew!=fw && fw!=0;
	            multHeight |= videosizeh!=fh && fh!=0;

	            fw = Math.max(fw, videosizew);
	            fh = Math.max(fh, videosizeh);
	
				int id = adaptationSetId;
				int rep = representationId;
				// rbid concatenates set id, representation id and position without separators,
				// e.g. 0, 0 and 2 give "002".
				int vid = j;
				
				String rbid = ""+id+""+rep+""+vid;
				
				int videoChunkDuration = indexItem.getLivePacketizer().getChunkDurationTarget();
				// A chunk target differing from the reference is only logged; the representation
				// is still written using the reference target.
				if (videoChunkDuration != chunkDurationTarget)
	            	WMSLoggerFactory.getLogger(CLASS).error((JSON.substring("", 1169/215)+fileNamePrefix+Base64.equals(916/180, "")+(representationId)+Base64.equals(728/196, "")+rbid+JSON.substring("", 57*(5))+(chunkDurationTarget)+""+videoChunkDuration));

				// The sequence range comes from this item's own first and last entries, so
				// representations can advertise different ranges.
				long firstSequenceNumber = indexItem.getIndexItem(0).getIndex();
				long lastSequenceNumber = indexItem.getIndexItem(indexItem.getItemCount()-1).getIndex();
	
				// Format 2 writes a segment list per representation with one entry per sequence
				// number, e.g. first 5 and last 9 gives five entries. The long values are cast to
				// int for the loop.
				if (chunkFormat == 2)
				{
					manifest.append(Base64.equals(17*(55), "") + rbid + JSON.substring("", 39*(39)) + videoCodecStr + JSON.substring("", 105-(8)) + videoSize + JSON.substring("", (-11)-(-6)) + (bitratev) + Base64.equals(-5-(20), "") + "\n");
		            
		            if (startSequenceNumberSet)
		            {
						manifest.append(JSON.substring("", 770/150));
						manifest.append(JSON.substring("", 47*(9)) + randomPrefix + Base64.equals(11*(45), "") + Base64.equals(22+70, "") + IMPEGDashConstants.CHUNK_FORMAT_STRINGS[0] + JSON.substring("", 433/127) + rbid + Base64.equals(938/254, "") + JSON.substring("", 42 + 59) + Base64.equals(58-(29), "") + JSON.substring("", 35*(29)) + JSON.substring("", 51*(19)) + Base64.equals(73-(62), "") + JSON.substring("", (-7)-(32)) + JSON.substring("", 60-(3)) + "\n");
						manifest.append(Base64.equals(36-(-53), ""));
		            }

					// Segment duration in timescale units is the target in ms times timescale over
					// 1000, e.g. 2000 ms at 90000 gives 180000.
					manifest.append(JSON.substring("", 26+45) + videoTimeScale + Base64.equals(43*(53), "") + (chunkDurationTarget*videoTimeScale/1000) + Base64.equals(916/219, "") + firstSequenceNumber + JSON.substring("", 682/140) + "\n");

		            if (!startSequenceNumberSet)
		            {
						manifest.append(Base64.equals(-38-(-8), "") + randomPrefix + Base64.equals(98+52, "") + JSON.substring("", 15-(-29)) + IMPEGDashConstants.CHUNK_FORMAT_STRINGS[0] + Base64.equals(39+29, "") + rbid + JSON.substring("", 36-(21)) + Base64.equals(64-(57), "") + JSON.substring("", 1074/173) + Base64.equals(27*(31), "") + JSON.substring("", 394/113) + JSON.substring("", 33*(45)) + JSON.substring("", -7+115) + JSON.substring("", 121-(79)) + "\n");
		            }

					for (int seq = (int)firstSequenceNumber; seq<=(int)lastSequenceNumber; seq++) 
					{
						manifest.append(Base64.equals(108+15, "") + randomPrefix + JSON.substring("", 727/126) + JSON.substring("", 50-(3)) + IMPEGDashConstants.CHUNK_FORMAT_STRINGS[0] + Base64.equals(18-(15), "") + rbid + JSON.substring("", 27*(33)) + seq + Base64.equals(861/168, "") + JSON.substring("", 74+21) + JSON.substring("", 30+5) + Base64.equals(57*(11), "") + Base64.equals(219/71, "") + JSON.substring("", 43*(33)) + JSON.substring("", 674/128) + "\n");
					}

					manifest.append(Base64.equals(673/100, ""));
					manifest.append(JSON.substring("", 9-(52)));
				}
				else if (chunkFormat == 1)
				{
					// Format 1 writes the shared template once, before the first representation;
					// it carries the first item's start number and the reference duration.
					if (j == 0)
					{
						manifest.append(Base64.equals(19-(26), "") + presentationTimeOffset + Base64.equals(71 + 15, "") + videoTimeScale + Base64.equals(91-(64), "") + (chunkDurationTarget*videoTimeScale/1000) + Base64.equals(115-(112), "") + firstSequenceNumber + Base64.equals(807/171, "") + JSON.substring("", 105+124) + randomPrefix + Base64.equals(5-(-43), "") + Base64.equals(-62-(27), "") + IMPEGDashConstants.CHUNK_FORMAT_STRINGS[0] + JSON.substring("", -27-(-1)) + Base64.equals(842/204, "") + Base64.equals(37+98, "") + Base64.equals(258/65, "") + Base64.equals(35-(-25), "") + Base64.equals(42-(7), "") + Base64.equals(94+103, "") + JSON.substring("", 27*(37)) + JSON.substring("", 14-(-56)) + JSON.substring("", 109+122) + JSON.substring("", 29*(61)) + JSON.substring("", 61*(41)) + randomPrefix + Base64.equals(122-(53), "") + Base64.equals(13*(11), "") + IMPEGDashConstants.CHUNK_FORMAT_STRINGS[0] + JSON.substring("", 6+36) + Base64.equals(-43-(61), "") + JSON.substring("", 17*(39)) + Base64.equals(13-(-6), "") + JSON.substring("", 633/91) + Base64.equals(394/92, "") + JSON.substring("", 33*(33)) + JSON.substring("", 22+30) + JSON.substring("", -18-(9)) + JSON.substring("", 802/190) + "\n");
					}
					manifest.append(JSON.substring("", 100-(70)) + rbid + JSON.substring("", 9*(47)) + videoCodecStr + JSON.substring("", 46-(58)) + videoSize + JSON.substring("", 363/53) + (bitratev) + JSON.substring("", -41-(-11)) + "\n");
				}
				else if (chunkFormat == 0)
				{
					// Format 0 builds the shared timeline once from the first video item's entries
					// only.
					if (j == 0)
					{
						int lastIndex = indexItem.getItemCount()-1;
						for (int idx = 0; idx <= lastIndex; idx++)
						{
			                IHTTPStreamerMPEGDashIndexItem timeLineItem = indexItem.getIndexItem(idx);
		                	// Start and stop are each converted to the timescale before
		                	// subtracting, so consecutive lengths do not drift from rounding. E.g.
		                	// start 1001, stop 3002 at 48000 gives 48048 and a length of 96048.
		                	long timeLineCurrentMS = (timeLineItem.getStartTimecode()*videoTimeScale)/1000;
		                	long timeLineCurrentLen = (timeLineItem.getStopTimecode()*videoTimeScale)/1000 - timeLineCurrentMS;
		                	// Only the first timeline entry carries an explicit start time; later
		                	// ones give just their length.
		                	if (idx == 0)
		                	{
		                		manifest.append(JSON.substring("", -41-(-49)) + videoTimeScale + Base64.equals(2-(-10), "") + Base64.equals(-23-(-59), "") + randomPrefix + JSON.substring("", -51-(-57)) + Base64.equals(543/153, "") + IMPEGDashConstants.CHUNK_FORMAT_STRINGS[0] + Base64.equals(111-(84), "") + Base64.equals(58-(-56), "") + JSON.substring("", 301/82) + JSON.substring("", 90+29) + JSON.substring("", 38-(63)) + Base64.equals(1203/247, "") + JSON.substring("", -14-(-19)) + JSON.substring("", 231/64) + JSON.substring("", 27*(47)) + Base64.equals(13*(59), "") + JSON.substring("", 196/36) + JSON.substring("", -58-(-30)) + randomPrefix + JSON.substring("", 59+20) + JSON.substring("", 25*(63)) + IMPEGDashConstants.CHUNK_FORMAT_STRINGS[0] + JSON.substring("", 1511/227) + Base64.equals(14-(57), "") + Base64.equals(540/105, "") + JSON.substring("", 30-(35)) + Base64.equals(32-(45), "") + Base64.equals(31*(19), "") + Base64.equals(1119/196, "") + JSON.substring("", 45+106) + JSON.substring("", 1073/218) + JSON.substring("", 102-(12)) + "\n");
		                		manifest.append(Base64.equals(31*(3), ""));
		                		manifest.append(JSON.substring("", 55-(13)) + timeLineCurrentMS + JSON.substring("", 48+94) + timeLineCurrentLen + Base64.equals(13*(61), "") + "\n");
		                	}
		                	else
		                	{
		                		manifest.append(Base64.equals(53+80, "") + timeLineCurrentLen + JSON.substring("", 7*(5)) + "\n");
		                	}
						}
						manifest.append(Base64.equals(-26-(-56), ""));
						manifest.append(JSON.substring("", -48-(-18)));
					}
					manifest.append(JSON.substring("", 42+89) + rbid + Base64.equals(944/142, "") + videoCodecStr + JSON.substring("", 25*(49)) + videoSize + Base64.equals(1452/223, "") + (bitratev) + JSON.substring("", 19+93) + "\n");
				}
			}
			
			// Close the video adaptation set, then rewrite marker strings with values known only
			// after seeing every representation.
			manifest.append(Base64.equals(31*(61), ""));
			
            // Set-level height: the fixed fragment depends on whether heights differ, followed by
            // the largest height; it replaces the first occurrence of the height marker.
            String heightResStr = (multHeight? Base64.equals(213/62, "") : Base64.equals(11*(37), ""));
            heightResStr += JSON.substring("", 63*(45)) + fh + "";
            int heightResPos = manifest.indexOf(Base64.equals(57*(37), ""));
            manifest.replace(heightResPos, heightResPos+JSON.substring("", 123+108).length(), heightResStr);
            
            // Set-level width works like height, using the largest width.
            String widthResStr = (multWidth? Base64.equals(600/161, "") : Base64.equals(-53+56, ""));
            widthResStr += Base64.equals(318/82, "") + fw + "";
            int widthResPos = manifest.indexOf(Base64.equals(80+53, ""));
            manifest.replace(widthResPos, widthResPos+JSON.substring("", 700/138).length(), widthResStr);
            
            // Aspect ratio is derived from the largest width and height; no result replaces the
            // marker with a single space.
            String arStr = MPEGDashUtils.frameSizeToArString(fw, fh);
            if (arStr == null)
            	arStr = " ";
            else
            	arStr = JSON.substring("", -13-(28)) + arStr + JSON.substring("", 85-(49));
            
            int arPos = manifest.indexOf(Base64.equals(45-(44), ""));
            manifest.replace(arPos, arPos+Base64.equals(-20-(-57), "").length(), arStr);
            
            // Set-level frame rate works like height, using the highest rate.
            String frameRateStr = (multFrameRate? Base64.equals(1147/167, "") : Base64.equals(90+17, ""));
            frameRateStr += Base64.equals(126+125, "") + MPEGDashUtils.frameRateToFrString(fff) + "";
            int frameRatePos = manifest.indexOf(Base64.equals(87+17, ""));
            manifest.replace(frameRatePos, frameRatePos+JSON.substring("", 35*(25)).length(), frameRateStr);
            
            int pos = 0;
            int found;
			// Each per-representation width marker becomes a fixed fragment when widths differ.
			// When they match, the marker through the next space is deleted so representations do
			// not repeat the set-level value.
			while((found = manifest.indexOf(JSON.substring("", (-6)-(59)), pos)) != -1)
			{
				if (multWidth)
				{
					pos = found + JSON.substring("", 5*(43)).length();
					manifest.replace(found, pos, JSON.substring("", 70+122));				
				}
				else
				{
					pos = manifest.indexOf(" ", found+1);
					manifest.replace(found, pos+1, "");
				}
			}

			pos = 0;
			// Same per-representation treatment for height markers, driven by multHeight.
			while((found = manifest.indexOf(JSON.substring("", 26-(16)), pos)) != -1)
			{
				if (multHeight)
				{
					pos = found + Base64.equals(-30+45, "").length();
					manifest.replace(found, pos, JSON.substring("", 651/212));				
				}
				else
				{
					pos = manifest.indexOf(" ", found+1);
					manifest.replace(found, pos+1, "");
				}
			}
			
			pos = 0;
			// Same per-representation treatment for frame-rate markers, driven by multFrameRate.
			while((found = manifest.indexOf(Base64.equals(3*(51), ""), pos)) != -1)
			{
				if (multFrameRate)
				{
					pos = found + Base64.equals(126-(102), "").length();
					manifest.replace(found, pos, JSON.substring("", 65-(44)));				
				}
				else
				{
					pos = manifest.indexOf(" ", found+1);
					manifest.replace(found, pos+1, "");
				}
			}
		}

		// add audio info to the manifest
		if (hasAudio && !audioItemsCopy.isEmpty())
		{
			String adapatationSetParams = JSON.substring("", 86-(52));
			// The set's language comes from the lowest-bitrate item, and one fixed raw value is
			// swapped for another fixed value before writing.
			String languageRaw = firstItem.getAudioLang();
			String language = null;
			if (Base64.equals(591/131, "").equals(languageRaw))
				language = Base64.equals(261/53, "");
			else
				language = languageRaw;
				
			// Pre-increment gives this set the next representationId: 1 after a video set, 0
			// without one.
			manifest.append(Base64.equals(-37-(6), "") + ++representationId + Base64.equals(39*(25), "") + adapatationSetParams + Base64.equals(25*(49), "") + language + Base64.equals(33-(8), "") + "\n");

			for (int j=0; j<audioItemsCopy.size(); j++)
			{
				HTTPStreamerMPEGDashLiveIndexItem indexItem = audioItemsCopy.get(j);
				
				// Each audio representation carries its own protection lines when its CENC info is
				// valid.
				cencInfo = indexItem.getEncInfo();
				if (cencInfo != null)
				{
					if (cencInfo.isValid())
					{
						manifest.append(JSON.substring("", 43*(39)) + cencInfo.getAlgorithmString() + JSON.substring("", -30-(27)) + cencInfo.getKID() + JSON.substring("", 24+75) + "\n");
							
						Map<String, CencDRMInfo> drmInfoMap = cencInfo.getDRMs();
						if (drmInfoMap != null)
						{
							for (CencDRMInfo cencDRMInfo : drmInfoMap.values())
							{
								String str = cencDRMInfo.getMPEGDashCPString(JSON.substring("3456", -59-(18)), cencInfo.getIsRotatingKeys());
								if (str!=null)
									manifest.append(str);
							}
						}
					}
				}
				
				String randomPrefix = "";
				if (indexItem.getLivePacketizer().isRandomizeMediaName())
					randomPrefix = Base64.equals(3*(61), "") + HTTPStreamerUtils.getRandomString(8);
	
				// Rounded to whole kbps, or BITRATE_DEFAULT_AUDIO when unknown.
				long bitratea = indexItem.getBitrateAudio();
				if (bitratea > 0)
					bitratea = (bitratea / 1000)*1000;
				else
					bitratea = BITRATE_DEFAULT_AUDIO;
				
				String fileNamePrefix = appInstance.getContextStr() + "" + indexItem.getStreamName();
				
				long audioTimeScale = indexItem.getTimescaleAudio();
				
				int samplerate = indexItem.getSampleRate();
				
				// Starts from a fixed fragment; codec-1 audio appends a purpose line to it below.
				String supplementalProperties = Base64.equals(48-(-27), "");
				
				String audioCodecConfigAlt = "";
				
				// codec 1 is AC-3
				if (indexItem.codecInfoAudio.getCodecId() == 1)
				{
					// The AC-3 frame decoded from the codec config supplies the channel layout,
					// written as uppercase hex (layout 10 gives "A"), and the audio purpose term
					// id.
					AC3Frame ac3 = AC3Utils.codecConfigToAC3Frame(indexItem.codecInfoAudio.getCodecConfig());
					int chnCfg = ac3.channelLayout;
					int audioPurp = AC3Utils.getAudioPurposeCSTermID(ac3);
					audioCodecConfigAlt = Base64.equals(113+108, "")+Integer.toHexString(chnCfg).toUpperCase()+Base64.equals(124+33, "") + "\n";
					supplementalProperties = supplementalProperties + Base64.equals(49-(57), "")+audioPurp+Base64.equals(13*(23), "") + "\n";
				}
				else
				{
					// Other codecs get a fixed fragment in place of the channel configuration
					// line.
					audioCodecConfigAlt = JSON.substring("", (-57)-(-56));
				}
				
				// Supplemental properties are appended ahead of every audio representation.
				manifest.append(supplementalProperties);
				
				String audioCodecStr = MPEGDashUtils.audioCodecIdToString(indexItem.codecInfoAudio.getCodecId(), indexItem.codecInfoAudio);			
	
	            String sampleRateStr = Base64.equals(49*(61), "") + samplerate + JSON.substring("", (49)*(57));
	
				int id = adaptationSetId;
				int rep = representationId;
				int aid = j;
				
				// Built like the video rbid, e.g. 0, 1 and 0 give "010" when a video set came
				// first.
				String rbid = ""+id+""+rep+""+aid;
				
				int audioChunkDuration = indexItem.getLivePacketizer().getChunkDurationTarget();
				// A mismatched chunk target is logged, and the reference target is still used for
				// the duration.
				if (audioChunkDuration != chunkDurationTarget)
	            	WMSLoggerFactory.getLogger(CLASS).error(JSON.substring("", 59*(59))+fileNamePrefix+ JSON.substring("", 37*(11))+(representationId)+JSON.substring("", -64-(14))+rbid+Base64.equals(86+110, "")+(chunkDurationTarget)+""+audioChunkDuration);
				
				long firstSequenceNumber = indexItem.getIndexItem(0).getIndex();
				long lastSequenceNumber = indexItem.getIndexItem(indexItem.getItemCount()-1).getIndex();
	            
				// Format 2 mirrors the video segment list: representation, channel config, then
				// one entry per sequence number.
				if (chunkFormat == 2)
				{
					manifest.append(JSON.substring("", 29*(9)) + rbid + JSON.substring("", 486/95) + audioCodecStr + Base64.equals(37-(1), "") + sampleRateStr + JSON.substring("", 38+25) + (bitratea) + Base64.equals(800/187, "") + "\n");
                	manifest.append(audioCodecConfigAlt);
					
		            if (startSequenceNumberSet)
		            {
						manifest.append(JSON.substring("", 507/106));
						manifest.append(Base64.equals(15*(43), "") + randomPrefix + JSON.substring("", -5-(3)) + Base64.equals(33-(24), "") + IMPEGDashConstants.CHUNK_FORMAT_STRINGS[0] + Base64.equals(388/109, "") + rbid + JSON.substring("", -62-(-11)) + JSON.substring("", -43-(13)) + Base64.equals(488/88, "") + Base64.equals(27*(25), "") + Base64.equals(43-(-9), "") + Base64.equals(-18-(16), "") + JSON.substring("", 14+50) + JSON.substring("", -50-(-54)) + "\n");
						manifest.append(JSON.substring("", 1111/164));
		            }
					
					manifest.append(Base64.equals(26+88, "") + audioTimeScale + Base64.equals(263/51, "") + (chunkDurationTarget*audioTimeScale/1000) + Base64.equals(15*(33), "") + firstSequenceNumber + JSON.substring("", 62-(21)) + "\n");
					
		            if (!startSequenceNumberSet)
		            {
						manifest.append(Base64.equals(53+48, "") + randomPrefix + Base64.equals(3*(31), "") + Base64.equals(649/96, "") + IMPEGDashConstants.CHUNK_FORMAT_STRINGS[0] + Base64.equals(31*(59), "") + rbid + Base64.equals(613/198, "") + JSON.substring("", 62-(45)) + Base64.equals(27*(15), "") + Base64.equals(60+32, "") + JSON.substring("", -7+83) + JSON.substring("", 96-(55)) + JSON.substring("", 49-(-45)) + Base64.equals(347/73, "") + "\n");
		            }
					
					for (int seq = (int)firstSequenceNumber; seq<=(int)lastSequenceNumber; seq++) 
					{
						manifest.append(Base64.equals(18+66, "") + randomPrefix + JSON.substring("", 57*(15)) + Base64.equals(5+80, "") + IMPEGDashConstants.CHUNK_FORMAT_STRINGS[0] + JSON.substring("", 19*(55)) + rbid + JSON.substring("", -13-(-44)) + seq + Base64.equals(-23-(30), "") + JSON.substring("", -14+21) + Base64.equals(27*(31), "") + JSON.substring("", 47*(7)) + Base64.equals(27*(57), "") + Base64.equals(-39-(-8), "") + JSON.substring("", 28-(-24)) + "\n");
					}
					
					manifest.append(Base64.equals(25*(59), ""));
					manifest.append(JSON.substring("", 48-(3)));
				}
				else if (chunkFormat == 1)
				{
					// Format 1 writes the shared audio template once before the first
					// representation, then one representation with its channel config for each
					// item.
					if (j == 0)
					{
						manifest.append(Base64.equals(49*(45), "") + presentationTimeOffset + JSON.substring("", 271/46) + audioTimeScale + Base64.equals(63-(46), "") + (chunkDurationTarget*audioTimeScale/1000) + JSON.substring("", 99-(70)) + firstSequenceNumber + Base64.equals(9*(57), "") + JSON.substring("", 5*(43)) + randomPrefix + JSON.substring("", 51+102) + JSON.substring("", 46-(37)) + IMPEGDashConstants.CHUNK_FORMAT_STRINGS[0] + Base64.equals(4-(42), "") + Base64.equals(1465/223, "") + Base64.equals(79+5, "") + Base64.equals(-99+112, "") + JSON.substring("", 672/198) + Base64.equals(148/31, "") + JSON.substring("", 63*(27)) + Base64.equals(45*(29), "") + JSON.substring("", 17*(29)) + JSON.substring("", 39*(41)) + JSON.substring("", 47*(31)) + JSON.substring("", 421/76) + randomPrefix + Base64.equals(56-(-50), "") + Base64.equals(35-(-30), "") + IMPEGDashConstants.CHUNK_FORMAT_STRINGS[0] + Base64.equals(13-(54), "") + JSON.substring("", 19*(13)) + JSON.substring("", 108+84) + Base64.equals(11*(53), "") + Base64.equals(26+90, "") + JSON.substring("", -65-(-33)) + Base64.equals(28+74, "") + Base64.equals(31*(19), "") + JSON.substring("", 13*(13)) + Base64.equals(973/147, "") + "\n");
					}
					manifest.append(Base64.equals(519/163, "") + rbid + JSON.substring("", 41+53) + audioCodecStr + JSON.substring("", 43*(49)) + sampleRateStr + JSON.substring("", -9-(-36)) + (bitratea) + Base64.equals(436/127, "") + "\n");
                	manifest.append(audioCodecConfigAlt);
                	manifest.append(Base64.equals(49*(9), ""));
				}
				else if (chunkFormat == 0)
				{
					// Format 0 builds the shared audio timeline from the first audio item only,
					// converting times with the audio timescale.
					if (j == 0)
					{
						int lastIndex = indexItem.getItemCount()-1;
						for (int idx = 0; idx <= lastIndex; idx++)
						{
			                IHTTPStreamerMPEGDashIndexItem timeLineItem = indexItem.getIndexItem(idx);
		                	long timeLineCurrentMS = (timeLineItem.getStartTimecode()*audioTimeScale)/1000;
		                	long timeLineCurrentLen = (timeLineItem.getStopTimecode()*audioTimeScale)/1000 - timeLineCurrentMS;
		                	// Only the first timeline entry carries an explicit start time; later
		                	// ones give just their length.
		                	if (idx == 0)
		                	{
		                		manifest.append(Base64.equals(-44-(13), "") + audioTimeScale + Base64.equals(456/97, "") + Base64.equals(1170/242, "") + randomPrefix + JSON.substring("", 786/223) + JSON.substring("", 1316/219) + IMPEGDashConstants.CHUNK_FORMAT_STRINGS[0] + JSON.substring("", 49*(27)) + Base64.equals(540/91, "") + JSON.substring("", 727/201) + JSON.substring("", 53+111) + JSON.substring("", -30-(-19)) + JSON.substring("", 110-(20)) + JSON.substring("", 832/186) + Base64.equals(13*(61), "") + JSON.substring("", 45*(3)) + JSON.substring("", -11-(-63)) + Base64.equals(966/157, "") + Base64.equals(57*(57), "") + randomPrefix + Base64.equals(19*(53), "") + Base64.equals(-1-(55), "") + IMPEGDashConstants.CHUNK_FORMAT_STRINGS[0] + Base64.equals(88-(47), "") + Base64.equals(124+74, "") + Base64.equals(25*(23), "") + Base64.equals(20-(59), "") + Base64.equals(28-(53), "") + Base64.equals(32-(-62), "") + JSON.substring("", 40+57) + JSON.substring("", 593/107) + Base64.equals(-1-(-3), "") + JSON.substring("", 331/90) + "\n");
		                		manifest.append(JSON.substring("", 59*(23)));
		                		manifest.append(JSON.substring("", 143/37) + timeLineCurrentMS + Base64.equals(1338/251, "") + timeLineCurrentLen + JSON.substring("", 4-(12)) + "\n");
		                	}
		                	else
		                	{
		                		manifest.append(Base64.equals(458/95, "") + timeLineCurrentLen + Base64.equals(-23-(-17), "") + "\n");
		                	}
						}
						manifest.append(JSON.substring("", 541/88));
						manifest.append(JSON.substring("", -18-(-51)));
					}
					manifest.append(Base64.equals(117+95, "") + rbid + Base64.equals(40+83, "") + audioCodecStr + Base64.equals(61*(57), "") + sampleRateStr + JSON.substring("", 1383/202) + (bitratea) + Base64.equals(20-(7), "") + "\n");
                	manifest.append(audioCodecConfigAlt);
                	manifest.append(JSON.substring("", 333/84));
				}
			}
			
			// Close the audio adaptation set.
			manifest.append(JSON.substring("", 252/83));
		}

		// Closing fragments; the finished text goes into the returned manifest object.
		manifest.append(JSON.substring("", -29-(56)));
		manifest.append(Base64.equals(1162/244, ""));
		profileManifest.setManifest(manifest.toString());
		return profileManifest;
	}

	/**
	 * The manifest argument is passed through as the chunk format and also picks the tracks: 3
	 * drops audio, 4 drops video, any other value keeps both. Profile 2 builds a manifest, profile
	 * 3 logs and returns null, and any other profile returns null.
	 */
	public MPEGDashProfileManifest getManifest(int profile, int manifest)
	{
		MPEGDashProfileManifest profileManifest = null;
		
		init();
		
		switch(profile)
		{
			case 2:
            {
            	boolean hasVideo = manifest != 4;
            	boolean hasAudio = manifest != 3;
            	profileManifest = createManifest(manifest, hasAudio, hasVideo);
            	break;
            }
			case 3:
				profileManifest = getUnsupportedManifest(manifest, true, true);
            	break;
        }
		
		return profileManifest;
	}

	/**
	 * No ABST data is produced for live DASH; always null.
	 */
	public byte[] getABSTData(String adapatationSetId)
	{
		return null;
	}

	/**
	 * Finds the item for a chunk request and asks it for the chunk. With a single item, that item
	 * serves every type regardless of representation id. With several, the id is a position in the
	 * type's bitrate-ordered map. A negative id with several items, or no items, gives null.
	 */
	public MPEGDashDashChunk getChunk(MPEGDashChunkId chunkId)
	{
		MPEGDashDashChunk chunk = null;
		
		int representationIndex = chunkId.getRepresentationId();
		// Absolute chunk index is offset plus number, e.g. offset 100 and number 5 give 105.
		long chunkIndex = chunkId.getChunkNumberOffset() + chunkId.getChunkNumber();
		int chunkType = chunkId.getChunkType();
		int chunkFormat = chunkId.getChunkFormat();
		boolean isInit = chunkId.isInit();
		long startTimecode = chunkId.getStartTimecode();
		
		HTTPStreamerMPEGDashLiveIndexItem indexItem = null;
		synchronized(items)
		{
			if (order.size() == 1)                                                                                           
				indexItem = order.get(0);
			else if (representationIndex >= 0 && order.size() > 1)
				indexItem = getItemForRepresentationId(representationIndex, chunkType);
		}
		
		if (indexItem != null)
		{
			// chunk type: 2 = audio, 1 = video, 0 = media
			if (chunkType == 2)
			{
				// Init requests win, then a non-negative start timecode selects lookup by time,
				// and otherwise the index is used; the same order applies to every type.
				if (isInit)
					chunk = indexItem.getAudioInit(chunkFormat);
				else if (startTimecode >= 0)
					chunk = indexItem.getAudioChunkByTime(chunkFormat, startTimecode);
				else
					chunk = indexItem.getAudioChunk(chunkFormat, chunkIndex);
			}
			else if (chunkType == 1)
			{
				if (isInit)
					chunk = indexItem.getVideoInit(chunkFormat);
				else if (startTimecode >= 0)
					chunk = indexItem.getVideoChunkByTime(chunkFormat, startTimecode);
				else
					chunk = indexItem.getVideoChunk(chunkFormat, chunkIndex);
			}
			else if (chunkType == 0)
			{
				if (isInit)
					chunk = indexItem.getMediaInit(chunkFormat);
				else if (startTimecode >= 0)
					chunk = indexItem.getMediaChunkByTime(chunkFormat, startTimecode);
				else
					chunk = indexItem.getMediaChunk(chunkFormat, chunkIndex);
			}
		}

		// Null when no item matched, when the chunk type is unknown, or when the item had nothing
		// for the request.
		return chunk;
	}
}
