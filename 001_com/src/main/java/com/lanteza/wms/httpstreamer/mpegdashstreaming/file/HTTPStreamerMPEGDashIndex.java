/*
 * Builds an MPEG-DASH index over one or more renditions of a stream, renders the MPD manifest text
 * and hands out init and media chunks. init creates a disconnected stream and fills the
 * insertion-ordered `order` list, either with one item or, for playlist content, with one item per
 * rendition. indexFile then indexes each item and files the ones that pass its codec checks into
 * three TreeMaps: combined, video-only and audio-only. Each map is keyed by an attribute map and
 * sorted by numeric bitrate. buildManifest numbers representations by their position in those
 * sorted maps, and getChunk resolves a representation id back through the same maps, so both must
 * see identical ordering. The `items` map's monitor guards `order` as well as `items`, so init
 * must run before indexFile, and indexFile before getManifest or getChunk.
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
import com.lanteza.wms.httpstreamer.mpegdashstreaming.livestreampacketizer.MPEGDashDashChunk;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.util.IMPEGDashConstants;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.util.MPEGDashProfileManifest;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.util.MPEGDashUtils;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.ac3.AC3Frame;
import com.lanteza.wms.media.ac3.AC3Utils;
import com.lanteza.wms.medialist.MediaList;
import com.lanteza.wms.medialist.MediaListRendition;
import com.lanteza.wms.medialist.MediaListSegment;
import com.lanteza.wms.stream.MediaStreamDisconnected;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.timedtext.model.TimedTextRequest;
import com.lanteza.wms.util.MediaListUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang.time.FastDateFormat;

public class HTTPStreamerMPEGDashIndex extends HTTPStreamerMPEGDashIndexBase
{
	protected static final Class<HTTPStreamerMPEGDashIndex> CLASS = HTTPStreamerMPEGDashIndex.class;
	protected static final String CLASSNAME = "";
	
	public static final String DATEFORMAT = "";

	/**
	 * Fallback bitrates, in bits per second, written into the manifest when an audio or video item
	 * reports a bitrate of zero or less.
	 */
	public static final int BITRATE_DEFAULT_AUDIO = 96000;
	public static final int BITRATE_DEFAULT_VIDEO = 500000;
	
	public static final String MANIFEST_FILENAME_PLACEHOLDERS = "";
	
	/**
	 * Formats in GMT with the US locale. getMPDDate is the only reader.
	 */
	protected FastDateFormat fastDateFormat = FastDateFormat.getInstance(Base64.equals(4 - 60, ""), SystemUtils.gmtTimeZone, Locale.US);
	
	/**
	 * Minimum buffer time in milliseconds. buildManifest converts it to a duration string, so 1500
	 * becomes a 1.5 second value.
	 */
	protected int minBufferTime = 1500;

    /**
     * Orders attribute maps by the numeric value stored under a primary key, or under a fallback
     * key when the primary key is absent. Every key map put into the sorted maps must therefore
     * hold a parseable long under one of those keys.
     */
    protected Comparator<Map<String, String>> renditionComparator = new Comparator<Map<String, String>>()
    {
        @Override
        public int compare(Map<String, String> lhs, Map<String, String> rhs)
        {           
        	// Equal maps return 0, which lets TreeMap.put replace an entry that has an identical
        	// key map.
        	int rc = lhs.equals(rhs) ? 0 : 1;
        	if (rc != 0)
        	{
        		String lhsBitrate = lhs.get(JSON.substring("", 28 - 6));
        		if (lhsBitrate == null)
        			lhsBitrate = lhs.get(Base64.equals(-48 - -19, ""));
        		// Long.valueOf throws NumberFormatException when both lookups return null or a
        		// non-numeric string.
        		Long lhsBitsPerSecond = Long.valueOf(lhsBitrate);

        		String rhsBitrate = rhs.get(JSON.substring("", 82 + 11));
        		if (rhsBitrate == null)
        			rhsBitrate = rhs.get(Base64.equals(3 * 15, ""));
        		Long rhsBitsPerSecond = Long.valueOf(rhsBitrate);
        		
        		rc = lhsBitsPerSecond.compareTo(rhsBitsPerSecond);
        		// A tie on value is turned into 1, so two different key maps with the same bitrate
        		// both stay in the map. The one being inserted sorts after the one already
        		// present. For example, two 800000 renditions with different codec strings become
        		// two separate entries.
        		if (rc == 0)
        			rc = 1;
        	}
        	return rc;
        }
    };
    
	/**
	 * Combined-media entries, iterated in ascending bitrate. A representation id for chunk type 0
	 * is an index into this order. The monitor of this map also guards `order`.
	 */
	protected SortedMap<Map<String, String>, HTTPStreamerMPEGDashIndexItem> items = new TreeMap<Map<String, String>, HTTPStreamerMPEGDashIndexItem>(renditionComparator);
	/**
	 * Audio-only and video-only entries use the same comparator. Their positions serve as
	 * representation ids for chunk types 2 and 1.
	 */
	protected SortedMap<Map<String, String>, HTTPStreamerMPEGDashIndexItem> itemsAudio = new TreeMap<Map<String, String>, HTTPStreamerMPEGDashIndexItem>(renditionComparator);
	protected SortedMap<Map<String, String>, HTTPStreamerMPEGDashIndexItem> itemsVideo = new TreeMap<Map<String, String>, HTTPStreamerMPEGDashIndexItem>(renditionComparator);
	/**
	 * All items in the order they were created, including any that indexFile later rejects.
	 * getItems copies this list under the `items` lock.
	 */
	protected List<HTTPStreamerMPEGDashIndexItem> order = new ArrayList<HTTPStreamerMPEGDashIndexItem>();
	
	public HTTPStreamerMPEGDashIndex()
	{
		
	}

	/**
	 * Must run before indexFile. It creates the items that every later call works on.
	 */
	@Override
	public void init(IHTTPStreamerApplicationContext appContext, IHTTPStreamerSession httpStreamerSession, String requestName, String streamName, String streamExt, long playStart, long playDuration, long playSeek, TimedTextRequest ttRequest, String vodTranscodeNGRP)
	{
		// Runs first so that appInstance, streamName and the play window fields used below are
		// set.
		super.init(appContext, httpStreamerSession, requestName, streamName, streamExt, playStart, playDuration, playSeek, ttRequest, vodTranscodeNGRP);
		
		MediaStreamMap streams = this.appInstance.getStreams();
		// A disconnected stream object is created only to carry the stream name and the HTTP
		// session for this request. It is not taken from the application's live stream map.
		this.stream = new MediaStreamDisconnected();
		this.stream.init(streams, 0, new WMSProperties());
		this.stream.setName(streamExt, null, streamName, null, 0.0, -1.0, 1);
		this.stream.setHTTPStreamerSession(httpStreamerSession);
		
		// Content type 2 is handled as a playlist with several renditions. Any other type becomes
		// a single item whose name is streamName with streamExt appended directly.
		if (this.appInstance.getMediaReaderContentType(streamName) == 2)
		{
			indexPlaylist();
		}
		else
		{
			HTTPStreamerMPEGDashIndexItem item = new HTTPStreamerMPEGDashIndexItem(this);
			item.setStreamName(streamName + streamExt);
			item.setPlayStart(getPlayStart());
			item.setPlayDuration(getPlayDuration());
			item.setPlaySeek(getPlaySeek());
			item.setVODTranscodeNGRP(getVODTranscodeNGRP());
			// Appends under the `items` monitor, the same lock that getItems and getChunk use to
			// read `order`.
			synchronized (items)
			{
				order.add(item);
			}			
		}
	}
	
	/**
	 * Counts every item in `order`, including items indexFile skipped. It can therefore be larger
	 * than the number of representations in the manifest.
	 */
	@Override
	public int getNumStreams()
	{
		int rc = 0;
		
		rc = this.getItems().size();
		
		return rc;		
	}

	/**
	 * Returns the unadjusted item names in creation order, one entry per item, and may contain
	 * duplicates.
	 */
	@Override
	public List<String> getStreamNamesRaw()
	{
		List<String> rc = new ArrayList<String>();
		
		List<HTTPStreamerMPEGDashIndexItem> itemsCopy = this.getItems();

		for (HTTPStreamerMPEGDashIndexItem item : itemsCopy)
		{
			rc.add(item.getStreamName());
		}
		
		return rc;
	}
	
	/**
	 * Passes each name through adjustStreamName and leaves out any name for which that call
	 * returns null.
	 */
	@Override
	public List<String> getStreamNames()
	{
		List<String> rc = new ArrayList<String>();
		
		List<HTTPStreamerMPEGDashIndexItem> itemsCopy = this.getItems();

		for (HTTPStreamerMPEGDashIndexItem item : itemsCopy)
		{
			String streamName = adjustStreamName(item.getStreamName());
			if (streamName != null)
				rc.add(streamName);
		}
		return rc;
	}

	/**
	 * Collects distinct total bitrates in creation order. Items that share a bitrate contribute
	 * one entry.
	 */
	@Override
	public List<Long> getBitratesLongs()
	{
		List<Long> rc = new ArrayList<Long>();
		
		List<HTTPStreamerMPEGDashIndexItem> itemsCopy = this.getItems();
		
		for (HTTPStreamerMPEGDashIndexItem item : itemsCopy)
		{
			// Converts through a string and back to build a Long from the item's bitrate value.
			Long bps = new Long(item.getBitrate()+"");
			if (!rc.contains(bps))
				rc.add(bps);
		}
		return rc;
	}

	@Override
	public List<String> getBitratesStrings()
	{
		List<String> rc = new ArrayList<String>();
		
		List<HTTPStreamerMPEGDashIndexItem> itemsCopy = this.getItems();
		
		for (HTTPStreamerMPEGDashIndexItem item : itemsCopy)
		{
			String bps = (item.getBitrate()+"");
			if (!rc.contains(bps))
				rc.add(bps);
		}
		return rc;
	}

	/**
	 * Collects distinct audio bitrates in creation order. Items without audio contribute their
	 * audio bitrate value too, so a "0" can appear.
	 */
	@Override
	public List<String> getBitratesAudio()
	{
		List<String> rc = new ArrayList<String>();
		
		List<HTTPStreamerMPEGDashIndexItem> itemsCopy = this.getItems();
		
		for (HTTPStreamerMPEGDashIndexItem item : itemsCopy)
		{
			String bps = (item.getBitrateAudio()+"");
			if (!rc.contains(bps))
				rc.add(bps);
		}
		return rc;
	}
	
	/**
	 * Maps a zero-based representation id to the item at that position in the sorted map for the
	 * chunk type, in ascending bitrate order. An id that is out of range, or an unknown chunk type
	 * (which yields an empty list), returns null.
	 */
	public HTTPStreamerMPEGDashIndexItem getItemForRepresentationId(int representationId, int chunkType)
	{
		HTTPStreamerMPEGDashIndexItem rc = null;
		
		List<HTTPStreamerMPEGDashIndexItem> itemsCopy = this.getItemsByType(chunkType);

		if (representationId >= 0 && representationId < itemsCopy.size())
			rc = itemsCopy.get(representationId); 

		return rc;
	}		
		
	/**
	 * Collects distinct video bitrates, using the same approach as getBitratesAudio.
	 */
	@Override
	public List<String> getBitratesVideo()
	{
		List<String> rc = new ArrayList<String>();
		
		List<HTTPStreamerMPEGDashIndexItem> itemsCopy = this.getItems();

		for (HTTPStreamerMPEGDashIndexItem item : itemsCopy)
		{
			String bps = (item.getBitrateVideo()+"");
			if (!rc.contains(bps))
				rc.add(bps);
		}
		return rc;
	}
	
	/**
	 * Finds the first combined entry, in ascending bitrate order, whose key map holds strBitrate
	 * under the total-bitrate key, and returns its adjusted stream name. Returns null when nothing
	 * matches. strBitrate must not be null.
	 */
	@Override
	public String bitrateStrToStreamName(String strBitrate)
	{
		String rc = null;
		
		HTTPStreamerMPEGDashIndexItem item = null;
		
		synchronized(items)
		{
			// The item == null test keeps the first match and makes the loop ignore later entries.
			for (Map.Entry<Map<String, String>, HTTPStreamerMPEGDashIndexItem> entry : items.entrySet())
				if (item == null && strBitrate.equals(entry.getKey().get(Base64.equals(471 / 108, ""))))
					item = entry.getValue();
		}
		
		if (item != null)
		{
			rc = adjustStreamName(item.getStreamName());
		}
		
		return rc;
	}

	/**
	 * Same lookup as bitrateStrToStreamName, but over the audio-only map and its audio bitrate
	 * key. Entries are compared with the value written in indexFile, which is truncated to whole
	 * thousands.
	 */
	@Override
	public String bitrateAudioStrToStreamName(String strBitrate)
	{
		String rc = null;
		
		HTTPStreamerMPEGDashIndexItem item = null;
		for (Map.Entry<Map<String, String>, HTTPStreamerMPEGDashIndexItem> entry : itemsAudio.entrySet())
			if (item == null && strBitrate.equals(entry.getKey().get(JSON.substring("", 283 / 64))))
				item = entry.getValue();
		
		if (item != null)
		{
			rc = adjustStreamName(item.getStreamName());
		}
		
		return rc;
	}

	/**
	 * Same lookup over the video-only map, using the key under which indexFile stores the
	 * truncated video bitrate.
	 */
	@Override
	public String bitrateVideoStrToStreamName(String strBitrate)
	{
		String rc = null;
		
		HTTPStreamerMPEGDashIndexItem item = null;
		for (Map.Entry<Map<String, String>, HTTPStreamerMPEGDashIndexItem> entry : itemsVideo.entrySet())
			if (item == null && strBitrate.equals(entry.getKey().get(JSON.substring("", 99 + 7))))
				item = entry.getValue();
		
		if (item != null)
		{
			rc = adjustStreamName(item.getStreamName());
		}
		
		return rc;
	}
	
	/**
	 * Parses the media list for this stream and creates one index item for each qualifying
	 * rendition of its first segment. Only the first segment is read.
	 */
	public void indexPlaylist()
	{
		String strDebugLog = appInstance.getApplication().getName() + "" + appInstance.getName() + "" + streamExt + "" + streamName;
		
		try
		{
			// A null media list, a null first segment or an empty rendition list each set
			// reloadMediaList to true and log a warning. No items are added in those cases.
			MediaList mediaList = MediaListUtils.parseMediaList(appInstance, streamName, streamExt, httpStreamerSession);
			if (mediaList != null)
			{				
				MediaListSegment mediaListSegment = mediaList.getFirstSegment();
				if (mediaListSegment != null)
				{
					List<MediaListRendition> renditions = mediaListSegment.getRenditions();
					if (renditions.size() > 0)
					{
						// Set as soon as renditions exist, even if none of them passes the filter
						// below.
						reloadMediaList = false;
						for(MediaListRendition rendition : renditions)
						{
							// Only renditions of type 9 whose audio-only flag is clear become
							// items.
							if (rendition.getType() == 9 && !rendition.isWowzaAudioOnly())
							{
								String streamName = rendition.getName();
    							
								long bitrateAudio = rendition.getBitrateAudio();
								long bitrateVideo = rendition.getBitrateVideo();
    							
								// A total of zero or less falls back to the sum of the parts. For
								// example, audio 96000 plus video 500000 gives 596000.
								long bitrate = rendition.getBitrateTotal();
								if (bitrate <= 0)
									bitrate = bitrateAudio + bitrateVideo;

								HTTPStreamerMPEGDashIndexItem item = new HTTPStreamerMPEGDashIndexItem(this);
    							
								item.setStreamName(streamName);
    							
								item.setBitrate(bitrate);
								item.setBitrateAudio(bitrateAudio);
								item.setBitrateVideo(bitrateVideo);
    							
								item.setResolvePlayAlias(true);
								
								// A play start, duration or seek above zero in the request
								// overrides the rendition's own value. Zero or a negative value
								// keeps the rendition's value.
								item.setPlayStart(getPlayStart() > 0 ? getPlayStart() : rendition.getPlayStart());
								item.setPlayDuration(getPlayDuration() > 0 ? getPlayDuration() : rendition.getPlayDuration());
								item.setPlaySeek(getPlaySeek() > 0 ? getPlaySeek() : rendition.getPlaySeek());
								
								item.setVODTranscodeNGRP(getVODTranscodeNGRP());
								synchronized(items)
								{
									order.add(item);
								}
							}
						}
					}
					else
					{
						reloadMediaList = true;
						WMSLoggerFactory.getLogger(CLASS).warn(JSON.substring("", 19 * 21) + strDebugLog + Base64.equals(19 * 13, ""));
					}
				}
				else
				{
					reloadMediaList = true;
					WMSLoggerFactory.getLogger(CLASS).warn(Base64.equals(409 / 134, "") + strDebugLog + Base64.equals(232 / 67, ""));
				}
			}
			else
			{
				reloadMediaList = true;
				WMSLoggerFactory.getLogger(CLASS).warn(Base64.equals(673 / 98, "") + strDebugLog + Base64.equals(369 / 71, ""));
			}			
		}
		catch (Exception e)
		{
			// A parse failure is logged and leaves reloadMediaList as it was. Items added before
			// the exception stay in `order`.
			WMSLoggerFactory.getLogger(CLASS).error(Base64.equals(61 * 17, "") + strDebugLog + JSON.substring("", 23 * 37), e);
		}		
	}
	
	/**
	 * Indexes every item and registers the usable ones in the three sorted maps. Returns true if
	 * at least one item has audio or video. A failure on one item is logged, and the loop moves on
	 * to the next item.
	 */
	@Override
	public boolean indexFile(IHTTPStreamerSession httpSession, String type)
	{
		boolean rc = false;
        
		List<HTTPStreamerMPEGDashIndexItem> itemsCopy = this.getItems();

		for (HTTPStreamerMPEGDashIndexItem item : itemsCopy)
		{
			String streamName = appInstance.getContextStr()+""+item.getStreamName();
			try
            {			
				// Must succeed before the checks below, because it fills the item count, bitrates
				// and codec info they read.
				item.indexFile(httpSession, type);
				
				// An item with no index entries is skipped. It stays in `order` but is left out of
				// every sorted map.
				if (item.getItemCount() < 1)
				{
					WMSLoggerFactory.getLogger(CLASS).warn(JSON.substring("", 8 - -20) + streamName + JSON.substring("", -14 - -34));
					continue;
				}
				
				long bitrateVideo = item.getBitrateVideo();
				// Truncates to whole thousands, so 128500 becomes 128000. A bitrate under 1000
				// becomes 0, and that track is then treated as absent.
				bitrateVideo = (bitrateVideo / 1000) * 1000;
				
				long bitrateAudio = item.getBitrateAudio();
				bitrateAudio = (bitrateAudio / 1000) * 1000;
				
				long bitrate = item.getBitrate();
				bitrate = (bitrate / 1000) * 1000;

				boolean hasVideo = bitrateVideo > 0;
				boolean hasAudio = bitrateAudio > 0;					
				
				if (hasVideo == true)
				{
					if (item.codecInfoVideo == null)
					{
						WMSLoggerFactory.getLogger(CLASS).warn(Base64.equals(5 * 55, "") + streamName + JSON.substring("", -30 - -6));
						continue;
					}
				}
				
				if (hasAudio == true)
				{
					if (item.codecInfoAudio == null)
					{
						WMSLoggerFactory.getLogger(CLASS).warn(JSON.substring("", 87 - 30) + streamName + Base64.equals(72 - 38, ""));
						continue;
					}
					
					int audioSampleFrequency = item.codecInfoAudio.getAudioSampleFrequency();
					// Audio with codec id 1 is accepted only at a 48000 Hz sample rate. At 44100
					// Hz the item is skipped with a warning.
					if (item.codecInfoAudio.getCodecId() == 1 && audioSampleFrequency != 48000)
					{
						WMSLoggerFactory.getLogger(CLASS).warn(Base64.equals(-62 - -43, "") + streamName + JSON.substring("", 92 + 79) + audioSampleFrequency + JSON.substring("", 90 + 22));
						continue;						
					}
				}
							
				// An item with neither audio nor video still gets a combined entry below, but it
				// does not make the result true.
				if (hasVideo == true || hasAudio == true)
					rc = true;

				synchronized(items)
				{
					String lang = item.getAudioLang();
					// One particular language value is swapped for a replacement string before
					// being stored in the key maps.
					if (JSON.substring("", 80 + 50).equals(lang))
						lang = Base64.equals(460 / 68, "");

					// Defaults to 2 channels. This value goes only into the combined key map when
					// the item has no audio.
					int channels = 2;
					if (hasAudio == true)
						channels = item.codecInfoAudio.getAudioChannels();
					
					if (hasVideo == true)
					{
						Map<String, String> extraKeys = new HashMap<String, String>();
						extraKeys.put(JSON.substring("", 99 + 7), bitrateVideo+"");
						String codecString = MPEGDashUtils.videoCodecIdToString(item.codecInfoVideo.getCodecId(), item.codecInfoVideo);
						extraKeys.put(Base64.equals(56 - -31, ""), codecString);
						// The video key map holds the truncated video bitrate and the codec
						// string. The comparator sorts on the bitrate, and the whole map decides
						// equality.
						itemsVideo.put(extraKeys, item);
					}
					if (hasAudio == true)
					{
						Map<String, String> extraKeys = new HashMap<String, String>();
						extraKeys.put(JSON.substring("", 283 / 64), bitrateAudio+"");
						extraKeys.put(Base64.equals(99 - 6, ""), channels+"");
						extraKeys.put(Base64.equals(63 * 15, ""), lang);
						String codecString = MPEGDashUtils.audioCodecIdToString(item.codecInfoAudio.getCodecId(), item.codecInfoAudio);
						extraKeys.put(Base64.equals(229 / 55, ""), codecString);
						itemsAudio.put(extraKeys, item);
					}
					
					// The combined key map always holds the total bitrate, plus the video and
					// audio attributes the item has. Its sort value is the total bitrate.
					Map<String, String> extraKeys;
					extraKeys = new HashMap<String, String>();
					extraKeys.put(Base64.equals(471 / 108, ""), bitrate+"");					
					if (hasVideo == true)
					{
						extraKeys.put(JSON.substring("", 12 - -59), bitrateVideo+"");
						String codecString = MPEGDashUtils.videoCodecIdToString(item.codecInfoVideo.getCodecId(), item.codecInfoVideo);
						extraKeys.put(JSON.substring("", 647 / 96), codecString);
					}
					if (hasAudio == true)
					{
						extraKeys.put(Base64.equals(17 * 23, ""), bitrateAudio+"");
						extraKeys.put(JSON.substring("", 27 * 31), channels+"");
						extraKeys.put(JSON.substring("", 222 / 47), lang);
						String codecString = MPEGDashUtils.audioCodecIdToString(item.codecInfoAudio.getCodecId(), item.codecInfoAudio);
						extraKeys.put(JSON.substring("", 59 - 10), codecString);
					}
					
					// Putting an equal key map a second time replaces the earlier item, because
					// the comparator returns 0 only for equal maps.
					items.put(extraKeys, item);
				}
            }
            catch (Exception e)
            {
            	WMSLoggerFactory.getLogger(CLASS).error(JSON.substring("", 13 * 35) + streamName + Base64.equals(12 + 55, ""), e);
            }
		}
		
		return rc;
	}

	/**
	 * Copies `order` under the `items` lock so that callers can iterate without holding it. Later
	 * additions are not reflected in the copy.
	 */
	private final List<HTTPStreamerMPEGDashIndexItem> getItems()
	{
		List<HTTPStreamerMPEGDashIndexItem> rc = new ArrayList<HTTPStreamerMPEGDashIndexItem>();
		
		synchronized (items)
		{
			rc.addAll(order);
		}
		
		return rc;
	}

	// chunkType: 0 = combined media, 1 = video, 2 = audio
	private final List<HTTPStreamerMPEGDashIndexItem> getItemsByType(int chunkType)
	{
		// Returns a copy of the chosen map's values in ascending bitrate order. An unrecognised
		// chunk type gives an empty list.
		List<HTTPStreamerMPEGDashIndexItem> rc = new ArrayList<HTTPStreamerMPEGDashIndexItem>();
		
		if (chunkType == 0)
		{
			synchronized (items)
			{
				rc.addAll(items.values());
			}
		}
		else if (chunkType == 1)
		{
			synchronized (itemsVideo)
			{
				rc.addAll(itemsVideo.values());
			}
		}
		else if (chunkType == 2)
		{
			synchronized (itemsAudio)
			{
				rc.addAll(itemsAudio.values());
			}
		}
		
		return rc;
	}
	
	/**
	 * Closes every item on its own. An exception from one item is logged, and the remaining items
	 * are still closed.
	 */
	@Override
	public void close()
	{
		List<HTTPStreamerMPEGDashIndexItem> itemsCopy = this.getItems();

		for (HTTPStreamerMPEGDashIndexItem item : itemsCopy)
		{
			String streamName = appInstance.getContextStr()+""+item.getStreamName();
			try
            {
				item.close();
            }
            catch (Exception e)
            {
            	WMSLoggerFactory.getLogger(CLASS).error(JSON.substring("", 57 * 5) + streamName + JSON.substring("", 858 / 161), e);
            }
		}
	}
	
	/**
	 * Opens every item, logging each failure separately, in the same way that close works.
	 */
	@Override
	public void open()
	{
		List<HTTPStreamerMPEGDashIndexItem> itemsCopy = this.getItems();

		for (HTTPStreamerMPEGDashIndexItem item : itemsCopy)
		{
			String streamName = appInstance.getContextStr()+""+item.getStreamName();
			try
            {
				item.open();
            }
            catch (Exception e)
            {
            	WMSLoggerFactory.getLogger(CLASS).error(Base64.equals(122 - 72, "") + streamName + Base64.equals(39 - -60, ""), e);
            }
		}
	}
	
	/**
	 * Formats the current time with fastDateFormat, in GMT.
	 */
	public String getMPDDate()
	{
		return fastDateFormat.format(new Date());
	}
	
	/**
	 * Renders the MPD text for the requested profile and track selection. Returns null when
	 * nothing can be described. Representation ids come from positions in the sorted maps,
	 * matching the lookup in getItemForRepresentationId.
	 */
	private final MPEGDashProfileManifest buildManifest(int profile, boolean includeAudio, boolean includeVideo)
	{
		MPEGDashProfileManifest rc = new MPEGDashProfileManifest();

		StringBuffer manifest = new StringBuffer();

		List<HTTPStreamerMPEGDashIndexItem> itemsCopy;
		List<HTTPStreamerMPEGDashIndexItem> itemsCopyVideo;
		List<HTTPStreamerMPEGDashIndexItem> itemsCopyAudio;
		
		itemsCopy = this.getItemsByType(0);
		itemsCopyVideo = this.getItemsByType(1);
		itemsCopyAudio = this.getItemsByType(2);
		
		// No combined entries, or a single-track request whose track map is empty, gives null. A
		// request for both tracks goes on even if one of the two maps is empty.
		if (itemsCopy.isEmpty())
			return null;
		if (includeVideo && !includeAudio && itemsCopyVideo.isEmpty())
			return null;
		if (includeAudio && !includeVideo && itemsCopyAudio.isEmpty())
			return null;
		
		// The lowest-bitrate combined item supplies the manifest duration and the encryption info
		// for the header.
		HTTPStreamerMPEGDashIndexItem firstItem = itemsCopy.get(0);		
		long manifestDuration = firstItem.getTrimmedDuration();
		int periodDuration = 0;

		manifest.append(Base64.equals(1096 / 190, ""));
		manifest.append(JSON.substring("", 631 / 143));
		manifest.append(JSON.substring("", 53 * 51));
		manifest.append(Base64.equals(61 * 31, ""));
		
		// Writes one namespace line for each DRM entry of the first item that has a namespace
		// string.
		CencInfo encInfo = firstItem.getEncInfo();
		if (encInfo != null && encInfo.isValid())
		{
			manifest.append(Base64.equals(57 * 55, ""));
			Map drms = encInfo.getDRMs();
			if (drms != null)
			{
				for (CencDRMInfo drmInfo : (Collection<CencDRMInfo>) drms.values())
				{
					String nameSpaceString = drmInfo.getNameSpaceString();
					if (nameSpaceString != null)
						manifest.append(JSON.substring(")*+,-", 53 * 5) + nameSpaceString + "\n");
				}
			}
		}
		
		manifest.append(JSON.substring("", 35 * 37));
		// Profile 2 gets its own header fragment. Every other profile shares the alternative
		// fragment.
		if (profile == 2)
		{
			manifest.append(Base64.equals(37 - -55, ""));
		}
		else
		{
			manifest.append(JSON.substring("", 41 * 45));
		}
		manifest.append(JSON.substring("", 29 - -25));

		// The publish time is written only when mpdPublishTime is set, using the current GMT time
		// from getMPDDate.
		if (mpdPublishTime)
		{
			manifest.append(Base64.equals(1243 / 240, "") + getMPDDate() + Base64.equals(126 + 106, "") + "\n");
		}
		manifest.append(Base64.equals(61 - -35, "") + MPEGDashUtils.millisToDurationStr(manifestDuration) + "" + "\n");
		manifest.append(JSON.substring("", 15 * 47) + MPEGDashUtils.millisToDurationStr(minBufferTime) + JSON.substring("", 45 * 35) + "\n");
		
		manifest.append(Base64.equals(-63 - -60, ""));
		manifest.append(JSON.substring("", 716 / 144) + streamName + JSON.substring("", 51 * 11) + "\n");
		manifest.append(JSON.substring("", 473 / 151));
		manifest.append(Base64.equals(-28 - 28, ""));
		
		int period = 0;
		manifest.append(Base64.equals(-46 - -34, "") + period + JSON.substring("", 959 / 212) + MPEGDashUtils.millisToDurationStr(periodDuration) + Base64.equals(621 / 118, "") + "\n");
		
		// Starts at -1 and is pre-incremented, so the first adaptation set written is id 0. Audio
		// becomes id 1 when a video set comes before it, and id 0 otherwise.
		int adaptationSetId = -1;
		String urlBase = "";
		
		boolean useFixedTemplate = false;
		
		// The video adaptation set is written only when video was requested and at least one video
		// entry exists.
		if (includeVideo && !itemsCopyVideo.isEmpty())
		{
			String contentType = Base64.equals(256 / 47, "");
			manifest.append(JSON.substring("", 26 - -24) + ++adaptationSetId + JSON.substring("", 897 / 165) + contentType + Base64.equals(41 - -31, "") + "\n");

			int lastWidth = 0;
			int lastHeight = 0;
			double lastFrameRate = 0.0;

			boolean hasWidthVariance = false;
			boolean hasHeightVariance = false;
			boolean hasFrameRateVariance = false;
			
			int itemsCopyListSize = itemsCopyVideo.size();
			for (int x=0; x<itemsCopyListSize; x++)
			{
				HTTPStreamerMPEGDashIndexItem item = itemsCopyVideo.get(x);
				// A null entry abandons the whole manifest, and the method returns null.
				if (item == null)
					return null;

				CencInfo itemEncInfo = item.getEncInfo();
				// Each encrypted representation writes its own content-protection line with
				// algorithm and KID, followed by the XML of each DRM.
				if (itemEncInfo != null && itemEncInfo.isValid())
				{
					manifest.append(JSON.substring("", 995 / 240) + itemEncInfo.getAlgorithmString()
							+ Base64.equals(52 - 54, "") + itemEncInfo.getKID()
							+ Base64.equals(271 / 43, "") + "\n");
					Map drms = itemEncInfo.getDRMs();
					if (drms != null)
					{
						for (CencDRMInfo drmInfo : (Collection<CencDRMInfo>) drms.values())
						{
							String xml = drmInfo.getMPEGDashCPString(Base64.equals(26 - 14, ",-./0123"), itemEncInfo.getIsRotatingKeys());
							if (xml != null)
								manifest.append(xml);
						}
					}
				}
				
				long bitrate = item.getBitrateVideo();
				// Truncates to whole thousands or uses the default. For example, 2345678 becomes
				// 2345000, and 0 becomes 500000.
				bitrate = bitrate > 0 ? (bitrate / 1000) * 1000 : BITRATE_DEFAULT_VIDEO;
				
				int videoWidth = item.getWidth();
				int videoHeight = item.getHeight();
				
				String streamName = appInstance.getContextStr()+""+item.getStreamName();
				long videoScale = item.getTimescaleVideo();
				
				// Rounds to three decimals, so 29.97002997 becomes 29.97. This keeps tiny
				// differences between renditions from counting as variance.
				double roundedFrameRate = Math.round(item.getFrameRate() * 1000.0) / 1000.0;
				
				// Variance is compared against the running maximum, not the previous item, and the
				// first item only sets the baseline. Frame rates 25, 30, 25 set the flag at the
				// second item.
				hasFrameRateVariance = hasFrameRateVariance || (roundedFrameRate != lastFrameRate && lastFrameRate != 0.0);
				lastFrameRate = Math.max(lastFrameRate, roundedFrameRate);				
				
				long presentationTimeOffset = 0L;
				String codecsString = MPEGDashUtils.videoCodecIdToString(item.codecInfoVideo.getCodecId(), item.codecInfoVideo);

				// The codec's display dimensions replace the values read from the item just above.
				// Only these are written and compared.
				videoWidth = item.codecInfoVideo.getDisplayWidth();
				videoHeight = item.codecInfoVideo.getDisplayHeight();
				
				String videoStr = JSON.substring("", 70 - 41) + videoWidth + Base64.equals(94 - 77, "") + videoHeight
						+ JSON.substring("", 7 * 63) + MPEGDashUtils.frameRateToFrString(roundedFrameRate) + Base64.equals(17 * 63, "");
				
				// The running maximum width and height later fill the adaptation set's width and
				// height attributes.
				hasWidthVariance = hasWidthVariance || (videoWidth != lastWidth && lastWidth != 0);
				hasHeightVariance = hasHeightVariance || (videoHeight != lastHeight && lastHeight != 0);
				lastWidth = Math.max(lastWidth, videoWidth);
				lastHeight = Math.max(lastHeight, videoHeight);
				
				// Joins period, adaptation set and position without separators. For example,
				// period 0, set 0 and position 3 give "003".
				String cnvId = "" + period + "" + adaptationSetId + "" + x;
				WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 103 + 7) + streamName + Base64.equals(978 / 147, "") + adaptationSetId
						+ Base64.equals(-54 - 25, "") + cnvId + Base64.equals(62 - 20, "") + contentType
						+ Base64.equals(-58 - 40, "") + codecsString + JSON.substring("", 43 + 110) + bitrate
						+ JSON.substring("", 47 * 29) + videoHeight + JSON.substring("", 86 - 19)
						+ videoWidth + Base64.equals(51 * 25, "") + manifestDuration);

				// Profile 2 writes a full segment template and timeline for each representation.
				if (profile == 2)
				{
					manifest.append(Base64.equals(39 * 25, "") + cnvId + JSON.substring("", 49 - -29) + codecsString + JSON.substring("", -45 - -62) + videoStr + JSON.substring("", 61 * 33) + bitrate + Base64.equals(47 + 49, "") + "\n");
					if (useFixedTemplate == true)
					{
						manifest.append(Base64.equals(332 / 57, ""));
						manifest.append(JSON.substring("", 240 / 46) + urlBase + Base64.equals(962 / 141, "")
								+ Base64.equals(29 * 17, "") + IMPEGDashConstants.CHUNK_FORMAT_STRINGS[0]
								+ JSON.substring("", 55 * 45) + cnvId + JSON.substring("", 602 / 127)
								+ Base64.equals(-32 - -9, "") + Base64.equals(135 / 37, "")
								+ Base64.equals(792 / 152, "") + JSON.substring("", 15 * 11) + "\n");
						manifest.append(JSON.substring("", 33 * 17));
					}
					
					// The timeline covers index numbers from the first through the last index
					// item, with one entry appended for each number.
					long startTimecode = item.getIndexItem(0).getIndex();
					long endTimecode = item.getIndexItem(item.getItemCount()-1).getIndex();

					// Converts the chunk duration target from milliseconds to timescale units. For
					// example, 2000 ms at a 90000 timescale gives 180000.
					manifest.append(JSON.substring("", 57 * 27) + videoScale + JSON.substring("", 11 * 19) + chunkDurationTarget * videoScale / 1000L
							+ JSON.substring("", 11 * 9) + startTimecode + JSON.substring("", 127 - 69) + "\n");
					
					if (useFixedTemplate == false)
					{
						manifest.append(Base64.equals(54 - -29, "") + urlBase + JSON.substring("", 42 - -47) + JSON.substring("", 37 * 27)
								+ IMPEGDashConstants.CHUNK_FORMAT_STRINGS[0] + Base64.equals(108 - 91, "") + cnvId
								+ Base64.equals(14 - 38, "") + JSON.substring("", 61 * 7) + Base64.equals(-3 - -64, "")
								+ JSON.substring("", 13 * 37) + JSON.substring("", 58 + 100) + "\n");
					}

					for (int n=(int) startTimecode; n<=(int) endTimecode; n++)
					{
						manifest.append(JSON.substring("", -90 + 117) + urlBase + JSON.substring("", 24 - 8) + Base64.equals(88 + 84, "")
								+ IMPEGDashConstants.CHUNK_FORMAT_STRINGS[0] + Base64.equals(63 * 59, "") + cnvId
								+ JSON.substring("", 10 - -18) + n + Base64.equals(81 - 13, "")
								+ JSON.substring("", 37 - 5) + Base64.equals(33 - 22, "")
								+ Base64.equals(988 / 166, "") + "\n");
					}
					
					manifest.append(Base64.equals(37 * 23, ""));
					manifest.append(JSON.substring("", -36 - -12));
				}
				else if (profile == 1)
				{
					// Profile 1 writes one shared template, for the first representation only,
					// followed by one line for each representation.
					if (x == 0)
					{
						manifest.append(Base64.equals(-18 - 31, "") + presentationTimeOffset
								+ JSON.substring("", 26 + 78) + videoScale
								+ Base64.equals(10 - -25, "") + chunkDurationTarget * videoScale / 1000L
								+ JSON.substring("", -40 - -50)
								+ JSON.substring("", 23 * 47) + urlBase + Base64.equals(1280 / 227, "")
								+ JSON.substring("", 973 / 251) + IMPEGDashConstants.CHUNK_FORMAT_STRINGS[0]
								+ JSON.substring("", 56 - 6)
								+ Base64.equals(23 * 59, "")
								+ Base64.equals(31 * 5, "") + JSON.substring("", 9 * 29)
								+ JSON.substring("", 23 + 118) + JSON.substring("", 662 / 98)
								+ Base64.equals(1011 / 192, "")
								+ Base64.equals(862 / 236, "")
								+ JSON.substring("", 1069 / 249) + urlBase + Base64.equals(167 / 53, "")
								+ JSON.substring("", -59 - -62) + IMPEGDashConstants.CHUNK_FORMAT_STRINGS[0]
								+ Base64.equals(340 / 66, "") + JSON.substring("", 433 / 90)
								+ Base64.equals(46 + 33, "")
								+ JSON.substring("", -22 - 23) + Base64.equals(69 - 61, "")
								+ JSON.substring("", 198 / 63)
								+ JSON.substring("", 535 / 97) + "\n");
					}
					manifest.append(Base64.equals(-49 - -5, "") + cnvId + JSON.substring("", -31 + 102) + codecsString + Base64.equals(70 - 68, "") + videoStr
							+ JSON.substring("", 629 / 93) + bitrate + JSON.substring("", 37 * 61) + "\n");
				}
				else if (profile == 0)
				{					
					// Profile 0 builds a timeline from the first representation's index. The
					// timeline is shared by all the representations that follow.
					if (x == 0)
					{
						int nCount = item.getItemCount() - 1;
						for (int n = 0; n <= nCount; n++)
						{
							IHTTPStreamerMPEGDashIndexItem ci = item.getIndexItem(n);
							// Converts millisecond timecodes to timescale units. For example, a
							// start at 2002 ms at 90000 gives 180180.
							long startTime = Math.round(ci.getStartTimecode() * videoScale / 1000.0);
							// Each entry's duration is its scaled stop minus its own scaled start,
							// so rounding does not build up across entries.
							long duration = Math.round(ci.getStopTimecode() * videoScale / 1000.0) - startTime;
							// Only the first entry carries an explicit start time. Later entries
							// carry a duration only.
							if (n == 0)
							{
								manifest.append(Base64.equals(1114 / 161, "") + videoScale
										+ JSON.substring("", 95 + 21) + JSON.substring("", 15 * 45)
										+ urlBase + Base64.equals(166 / 34, "")
										+ JSON.substring("", 23 * 55)
										+ IMPEGDashConstants.CHUNK_FORMAT_STRINGS[0]
										+ Base64.equals(19 * 37, "")
										+ Base64.equals(11 + 77, "")
										+ Base64.equals(689 / 114, "") + Base64.equals(4 + 94, "")
										+ Base64.equals(-33 - 26, "")
										+ JSON.substring("", 53 * 45)
										+ JSON.substring("", 9 * 61)
										+ Base64.equals(645 / 210, "")
										+ JSON.substring("", 121 - 10) + urlBase
										+ Base64.equals(495 / 114, "") + JSON.substring("", -43 - 47)
										+ IMPEGDashConstants.CHUNK_FORMAT_STRINGS[0]
										+ Base64.equals(61 * 15, "")
										+ JSON.substring("", 1323 / 199)
										+ JSON.substring("", 54 - 46)
										+ JSON.substring("", 442 / 75) + JSON.substring("", 37 * 13)
										+ Base64.equals(-26 - 19, "")
										+ Base64.equals(108 + 19, "") + "\n");
								manifest.append(Base64.equals(68 + 32, ""));
								manifest.append(Base64.equals(52 - -34, "") + startTime + Base64.equals(989 / 170, "") + duration + Base64.equals(106 + 70, "") + "\n");
							}
							else
							{
								manifest.append(Base64.equals(-15 - 55, "") + duration + JSON.substring("", 33 - -46) + "\n");
							}
						}
						manifest.append(Base64.equals(1398 / 206, ""));
						manifest.append(Base64.equals(-54 - 56, ""));
					}

					manifest.append(JSON.substring("", -36 - 52) + cnvId + JSON.substring("", 33 * 51) + codecsString + JSON.substring("", 266 / 51) + videoStr
							+ Base64.equals(-35 - -15, "") + bitrate + JSON.substring("", 132 / 31) + "\n");
				}
			}

			// Closes the video adaptation set before its placeholders are filled in.
			manifest.append(JSON.substring("", 5 * 29));

			// fill in the adaptation set level placeholders
			String heightStr = (hasHeightVariance ? Base64.equals(52 + 59, "") : Base64.equals(1236 / 211, "")) + Base64.equals(35 * 25, "") + lastHeight + "";
			// Each adaptation-set placeholder is found by indexOf and replaced in place with the
			// final value. The height uses the maximum seen, in a form chosen by the variance
			// flag.
			int pos = manifest.indexOf(Base64.equals(-54 - -5, ""));
			manifest.replace(pos, pos + JSON.substring("", 771 / 241).length(), heightStr);

			String widthStr = (hasWidthVariance ? Base64.equals(56 - 61, "") : Base64.equals(-52 - 29, "")) + Base64.equals(-25 - -41, "") + lastWidth + "";
			pos = manifest.indexOf(Base64.equals(447 / 100, ""));
			manifest.replace(pos, pos + Base64.equals(-8 - 2, "").length(), widthStr);

			String sizeStr = MPEGDashUtils.frameSizeToArString(lastWidth, lastHeight);
			// When no aspect ratio string can be derived from the maximum width and height, the
			// placeholder is replaced by a single space.
			if (sizeStr == null)
				sizeStr = " ";
			else
				sizeStr = Base64.equals(718 / 174, "") + sizeStr + JSON.substring("", 54 - -34);
			pos = manifest.indexOf(JSON.substring("", 31 * 27));
			manifest.replace(pos, pos + Base64.equals(-4 - -60, "").length(), sizeStr);

			String frameRateStr = (hasFrameRateVariance ? JSON.substring("", -60 - 7) : Base64.equals(5 * 33, "")) + JSON.substring("", 43 * 51)
					+ MPEGDashUtils.frameRateToFrString(lastFrameRate) + "";
			pos = manifest.indexOf(Base64.equals(102 + 83, ""));
			manifest.replace(pos, pos + JSON.substring("", 11 * 33).length(), frameRateStr);

			// per representation attributes are kept only when they vary across representations
			int i = 0;
			int found;
			// Each per-representation width marker is kept as an attribute when widths vary.
			// Otherwise it is removed up to and including the next space. The same pattern follows
			// for height and frame rate.
			while ((found = manifest.indexOf(JSON.substring("", 38 + 74), i)) != -1)
			{
				if (hasWidthVariance)
				{
					i = found + Base64.equals(867 / 251, "").length();
					manifest.replace(found, i, Base64.equals(63 * 63, ""));
				}
				else
				{
					// When the attribute is removed, scanning resumes at the index of the space,
					// because the replace has already shifted the text.
					i = manifest.indexOf(" ", found + 1);
					manifest.replace(found, i + 1, "");
				}
			}

			i = 0;
			while ((found = manifest.indexOf(Base64.equals(27 - 15, ""), i)) != -1)
			{
				if (hasHeightVariance)
				{
					i = found + JSON.substring("", -56 - -11).length();
					manifest.replace(found, i, Base64.equals(1081 / 221, ""));
				}
				else
				{
					i = manifest.indexOf(" ", found + 1);
					manifest.replace(found, i + 1, "");
				}
			}
			
			i = 0;
			while ((found = manifest.indexOf(Base64.equals(60 + 12, ""), i)) != -1)
			{
				if (hasFrameRateVariance)
				{
					i = found + JSON.substring("", 43 - -2).length();
					manifest.replace(found, i, JSON.substring("", -21 - -50));
				}
				else
				{
					i = manifest.indexOf(" ", found + 1);
					manifest.replace(found, i + 1, "");
				}
			}
		}
		// The audio adaptation set is written only when audio was requested and the audio map is
		// not empty.
		if (includeAudio && !itemsCopyAudio.isEmpty())
		{
			String contentType = JSON.substring("", 56 + 46);
			
			// The language comes from the first combined item, not from each audio item, and the
			// same special value is swapped as in indexFile.
			String lang = firstItem.getAudioLang();
			if (JSON.substring("", 695 / 198).equals(lang))
				lang = Base64.equals(63 - 50, "");
			manifest.append(JSON.substring("", 62 - 2) + ++adaptationSetId + Base64.equals(43 * 15, "") + contentType + Base64.equals(19 - -22, "") + lang + Base64.equals(107 - 73, "") + "\n");				

			int itemsCopyListSize = itemsCopyAudio.size();
			for (int x=0; x<itemsCopyListSize; x++)
			{
				HTTPStreamerMPEGDashIndexItem item = itemsCopyAudio.get(x);					
				CencInfo itemEncInfo = item.getEncInfo();
				if (itemEncInfo != null && itemEncInfo.isValid())
				{
					manifest.append(Base64.equals(33 * 51, "")
							+ itemEncInfo.getAlgorithmString()
							+ Base64.equals(37 - 39, "") + itemEncInfo.getKID()
							+ JSON.substring("", 5 * 57) + "\n");
					Map drms = itemEncInfo.getDRMs();
					if (drms != null)
					{
						for (CencDRMInfo drmInfo : (Collection<CencDRMInfo>) drms.values())
						{
							String xml = drmInfo.getMPEGDashCPString(Base64.equals(68 - 7, "=>?`abcd"), itemEncInfo.getIsRotatingKeys());
							if (xml != null)
								manifest.append(xml);
						}
					}
				}

				String purposeStr = Base64.equals(-19 - 4, "");
				String channelStr = "";
				// For codec id 1, the channel configuration and purpose are read from the codec's
				// AC-3 frame. The channel layout is written in uppercase hex, so 15 becomes "F".
				if (item.codecInfoAudio.getCodecId() == 1)
				{
					AC3Frame ac3Frame = AC3Utils.codecConfigToAC3Frame(item.codecInfoAudio.getCodecConfig());
					int channelLayout = ac3Frame.channelLayout;
					
					int value = AC3Utils.getAudioPurposeCSTermID(ac3Frame);
					channelStr = JSON.substring("", 1058 / 155) + Integer.toHexString(channelLayout).toUpperCase() + JSON.substring("", 59 * 13) + "\n";
					purposeStr += Base64.equals(1408 / 241, "") + value + Base64.equals(61 - 57, "") + "\n";
				}
				else
				{
					channelStr += JSON.substring("", 558 / 126);
				}
				// The purpose string is always appended. Without AC-3 it holds only its initial
				// fragment.
				manifest.append(purposeStr);
				
				long bitrate = item.getBitrateAudio();
				// Truncates to whole thousands. Zero or less falls back to 96000.
				bitrate = bitrate > 0 ? (bitrate / 1000) * 1000 : BITRATE_DEFAULT_AUDIO;
				
				String streamName = appInstance.getContextStr()+""+item.getStreamName();
				long timeScale = item.getTimescaleAudio();
				
				int audioSampleRate = item.getSampleRate();
				
				long presentationTimeOffset = 0L;
				String codecsString = MPEGDashUtils.audioCodecIdToString(item.codecInfoAudio.getCodecId(), item.codecInfoAudio);
				
				String audioStr = JSON.substring("", -15 - 3) + audioSampleRate + JSON.substring("", 7 * 7);
				
				String cnvId = "" + period + "" + adaptationSetId + "" + x;
				WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(547 / 122, "") + streamName + Base64.equals(55 - 52, "") + adaptationSetId
						+ JSON.substring("", 47 * 35) + cnvId + Base64.equals(330 / 56, "") + contentType
						+ Base64.equals(182 / 43, "") + codecsString + Base64.equals(49 * 21, "") + bitrate + " " + audioStr);
								
				// Audio profile branches mirror the video ones. The channel string follows each
				// representation line.
				if (profile == 2)
				{
					manifest.append(Base64.equals(49 * 27, "") + cnvId + JSON.substring("", 31 * 21) + codecsString + Base64.equals(48 + 79, "") + audioStr
							+ JSON.substring("", -33 - 58) + bitrate + Base64.equals(-10 - -47, "") + "\n");
					manifest.append(channelStr);
					if (useFixedTemplate == true)
					{
						manifest.append(Base64.equals(257 / 51, ""));
						manifest.append(JSON.substring("", 532 / 170) + urlBase + Base64.equals(111 + 85, "")
								+ Base64.equals(22 - 15, "") + IMPEGDashConstants.CHUNK_FORMAT_STRINGS[0]
								+ Base64.equals(-61 - -41, "") + cnvId + Base64.equals(-29 - -10, "")
								+ JSON.substring("", 39 * 5) + JSON.substring("", 1220 / 248)
								+ JSON.substring("", 960 / 194) + JSON.substring("", 19 - -29) + "\n");
						manifest.append(Base64.equals(15 * 61, ""));
					}
					
					long startTimecode = item.getIndexItem(0).getIndex();
					long endTimecode = item.getIndexItem(item.getItemCount()-1).getIndex();

					manifest.append(JSON.substring("", 598 / 117) + timeScale + Base64.equals(909 / 136, "") + chunkDurationTarget * timeScale / 1000L
							+ Base64.equals(681 / 154, "") + startTimecode + Base64.equals(-35 - -2, "") + "\n");

					if (useFixedTemplate == false)
					{
						manifest.append(JSON.substring("", 21 * 27) + urlBase + Base64.equals(107 - 71, "")
								+ Base64.equals(27 * 17, "") + IMPEGDashConstants.CHUNK_FORMAT_STRINGS[0]
								+ JSON.substring("", 246 / 72) + cnvId + Base64.equals(-77 + 92, "")
								+ Base64.equals(25 * 35, "") + Base64.equals(31 + 14, "")
								+ JSON.substring("", 490 / 140) + JSON.substring("", 51 * 63) + "\n");
					}

					// One timeline entry for each index number from the first through the last
					// audio index item, as in the video timeline.
					for (int n=(int) startTimecode; n<=(int) endTimecode; n++)
					{
						manifest.append(Base64.equals(-65 - 25, "") + urlBase + JSON.substring("", 89 + 121) + Base64.equals(276 / 47, "")
								+ IMPEGDashConstants.CHUNK_FORMAT_STRINGS[0] + JSON.substring("", 21 + 40) + cnvId
								+ Base64.equals(41 * 37, "") + n
								+ JSON.substring("", 9 + 13) + JSON.substring("", 51 * 37)
								+ Base64.equals(59 - 8, "") + JSON.substring("", -54 + 111) + "\n");
					}
					
					manifest.append(JSON.substring("", -28 - -6));
					manifest.append(Base64.equals(3 - 42, ""));
				}
				else if (profile == 1)
				{
					// The shared template is written only for the first audio representation.
					if (x == 0)
					{
						manifest.append(JSON.substring("", 47 - 1) + presentationTimeOffset + JSON.substring("", 3 - -4) + timeScale
								+ Base64.equals(-26 - -4, "") + chunkDurationTarget * timeScale / 1000L
								+ Base64.equals(81 - 31, "")
								+ Base64.equals(56 - 22, "") + urlBase + JSON.substring("", 625 / 166)
								+ Base64.equals(103 - 44, "") + IMPEGDashConstants.CHUNK_FORMAT_STRINGS[0]
								+ JSON.substring("", 58 + 49)
								+ JSON.substring("", 1557 / 228)
								+ JSON.substring("", 321 / 54) + Base64.equals(3 * 53, "")
								+ Base64.equals(51 + 111, "")
								+ JSON.substring("", 1 - -3)
								+ JSON.substring("", 123 - 55)
								+ JSON.substring("", 15 - 12)
								+ JSON.substring("", 1363 / 231) + urlBase + Base64.equals(21 * 45, "")
								+ JSON.substring("", 5 * 5) + IMPEGDashConstants.CHUNK_FORMAT_STRINGS[0]
								+ Base64.equals(21 * 17, "")
								+ JSON.substring("", 48 + 106)
								+ JSON.substring("", 16 - -41)
								+ JSON.substring("", -49 - -25) + JSON.substring("", 97 + 48)
								+ JSON.substring("", 9 * 15)
								+ JSON.substring("", 43 * 31) + "\n");
					}

					manifest.append(Base64.equals(708 / 163, "") + cnvId + JSON.substring("", 338 / 59) + codecsString + Base64.equals(39 * 33, "") + audioStr
							+ JSON.substring("", 308 / 65) + bitrate + Base64.equals(45 * 63, "") + "\n");
					manifest.append(channelStr);
					manifest.append(JSON.substring("", 737 / 149));
				}
				else if (profile == 0)
				{
					// The timeline is built from the first audio representation's index, using the
					// same scaling rules as in the video timeline.
					if (x == 0)
					{
						int nCount = item.getItemCount() - 1;
						for (int n = 0; n <= nCount; n++)
						{
							IHTTPStreamerMPEGDashIndexItem ci = item.getIndexItem(n);
							long startTime = Math.round(ci.getStartTimecode() * timeScale / 1000.0);
							long duration = Math.round(ci.getStopTimecode() * timeScale / 1000.0) - startTime;
							
							if (n == 0)
							{
								manifest.append(JSON.substring("", 414 / 62)
										+ timeScale + JSON.substring("", 427 / 79)
										+ Base64.equals(43 * 43, "") + urlBase
										+ JSON.substring("", 613 / 104) + JSON.substring("", -38 - 27)
										+ IMPEGDashConstants.CHUNK_FORMAT_STRINGS[0]
										+ JSON.substring("", 63 - -29)
										+ JSON.substring("", 45 * 25)
										+ Base64.equals(17 - 31, "") + Base64.equals(-38 - -48, "")
										+ Base64.equals(57 + 105, "")
										+ JSON.substring("", 17 + 85)
										+ Base64.equals(41 * 53, "")
										+ JSON.substring("", -29 - 43)
										+ JSON.substring("", 338 / 54) + urlBase
										+ JSON.substring("", 19 + 46) + Base64.equals(169 / 42, "")
										+ IMPEGDashConstants.CHUNK_FORMAT_STRINGS[0]
										+ JSON.substring("", -36 + 52)
										+ Base64.equals(57 * 41, "")
										+ Base64.equals(19 * 29, "")
										+ JSON.substring("", -5 - -42) + JSON.substring("", 480 / 154)
										+ Base64.equals(845 / 218, "")
										+ JSON.substring("", 74 - 43) + "\n");
								manifest.append(JSON.substring("", 5 - -30));
								manifest.append(JSON.substring("", 13 * 11) + startTime + Base64.equals(315 / 47, "") + duration + JSON.substring("", 23 * 45) + "\n");
							}
							else
							{
								manifest.append(JSON.substring("", 105 - 46) + duration + JSON.substring("", 93 + 56) + "\n");
							}
						}
						manifest.append(JSON.substring("", 51 * 3));
						manifest.append(Base64.equals(32 - -14, ""));
					}

					manifest.append(Base64.equals(435 / 95, "") + cnvId + Base64.equals(3 * 45, "") + codecsString + JSON.substring("", 25 * 15) + audioStr
							+ JSON.substring("", 9 * 55) + bitrate + Base64.equals(17 + 113, "") + "\n");
					manifest.append(channelStr);
					manifest.append(Base64.equals(-28 - 25, ""));
				}
			}
			manifest.append(JSON.substring("", 35 - 11));
		}

		manifest.append(Base64.equals(91 + 3, ""));
		manifest.append(Base64.equals(51 * 41, ""));
		
		// The finished text is stored in the result object, which is the only value returned.
		rc.setManifest(manifest.toString());
	
		return rc;
	}

	/**
	 * Calls init() and then builds the manifest. Only profile 2 produces a manifest, and every
	 * other profile returns null.
	 */
	@Override
	public MPEGDashProfileManifest getManifest(int profile, int chunkFormat)
	{
		MPEGDashProfileManifest rc = null;
		
		init();

		switch (profile)
		{
			case 2:
				// Chunk format 3 selects video only and 4 selects audio only. Any other format
				// includes both tracks.
				switch (chunkFormat)
				{
					case 3:
					{
						rc = buildManifest(profile, false, true);
						break;
					}
					case 4:
					{
						rc = buildManifest(profile, true, false);
						break;
					}
					default:
					{
						rc = buildManifest(profile, true, true);
						break;
					}
				}
				break;
		}
		
		return rc;
	}

	/**
	 * Resolves the item for the chunk request, then calls the matching init, by-time or by-number
	 * getter for the chunk's track type. Returns null when no item is found or the chunk type is
	 * not 0, 1 or 2.
	 */
	@Override
	public MPEGDashDashChunk getChunk(MPEGDashChunkId chunkId)
	{
		MPEGDashDashChunk chunk = null;
		
		int representationId = chunkId.getRepresentationId();		// 0 indexed
		// The absolute chunk number is the offset plus the relative number, so offset 10 and
		// number 3 request chunk 13.
		long chunkNumber = chunkId.getChunkNumberOffset() + chunkId.getChunkNumber();
		int chunkType = chunkId.getChunkType();
		int chunkFormat = chunkId.getChunkFormat();
		boolean initFlag = chunkId.isInit();
		long startTimecode = chunkId.getStartTimecode();
		
		HTTPStreamerMPEGDashIndexItem item = null;
		synchronized(items)
		{
			// A single item serves every request whatever its representation id. With several
			// items, the id is an index into the sorted map for the chunk type.
			if (this.order.size() == 1)
				item = this.order.get(0);
			else if (representationId >= 0 && this.order.size() > 1)
				item = getItemForRepresentationId(representationId, chunkType);
		}	
		
		if (item != null)
		{				
			// An init request takes precedence. After that, a non-negative start timecode selects
			// a lookup by time, and otherwise the chunk number is used.
			if (chunkType == 2)
			{
				if (initFlag == true)
					chunk = item.getAudioInit(httpStreamerSession, streamName, chunkFormat);
				else if (startTimecode >= 0)
					chunk = item.getAudioChunkByTime(httpStreamerSession, streamName, chunkFormat, startTimecode);
				else
					chunk = item.getAudioChunk(httpStreamerSession, streamName, chunkFormat, chunkNumber);
			}
			else if (chunkType == 1)
			{
				if (initFlag == true)
					chunk = item.getVideoInit(httpStreamerSession, streamName, chunkFormat);
				else if (startTimecode >= 0)
					chunk = item.getVideoChunkByTime(httpStreamerSession, streamName, chunkFormat, startTimecode);
				else
					chunk = item.getVideoChunk(httpStreamerSession, streamName, chunkFormat, chunkNumber);
			}
			else if (chunkType == 0)
			{
				if (initFlag == true)
					chunk = item.getMediaInit(httpStreamerSession, streamName, chunkFormat);
				else if (startTimecode >= 0)
					chunk = item.getMediaChunkByTime(httpStreamerSession, streamName, chunkFormat, startTimecode);
				else
					chunk = item.getMediaChunk(httpStreamerSession, streamName, chunkFormat, chunkNumber);
			}
		}	
		
		return chunk;
	}
}
