/*
 * Builds an adaptive-streaming master playlist from a media list. indexFile parses the media list
 * for the current stream and turns caption renditions into CaptionNode entries. Every other
 * rendition becomes a PlaylistNode, which is kept both in order and in a map keyed by bitrate,
 * language and title. getPlaylistStr then walks the ordered nodes and writes tag lines for each
 * one, taking attribute values from each node's properties and falling back to values from the
 * rendition. The lookup and per-index accessors read the same collections, so until indexFile has
 * run they return null, empty lists, zero or false.
 */
package com.lanteza.wms.httpstreamer.cupertinostreaming.file;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.httpstreamer.cupertinostreaming.httpstreamer.CupertinoStreamingRendition;
import com.lanteza.wms.httpstreamer.cupertinostreaming.httpstreamer.HTTPStreamerApplicationContextCupertinoStreamer;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.LiveStreamPacketizerCupertino;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.LiveStreamPacketizerCupertinoChunk;
import com.lanteza.wms.httpstreamer.cupertinostreaming.util.LiveStreamPacketizerCupertinoUtils;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.medialist.MediaList;
import com.lanteza.wms.medialist.MediaListRendition;
import com.lanteza.wms.medialist.MediaListSegment;
import com.lanteza.wms.timedtext.model.TimedTextLanguageUtils;
import com.lanteza.wms.util.MediaListUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Reads inherited fields it never assigns itself, such as the application instance, stream name
 * and extension, play seek, session and caption flags. The one exception is reloadMediaList, which
 * indexFile sets.
 */
public class HTTPStreamerCupertinoIndexPlaylist extends HTTPStreamerCupertinoIndexBase
{
	/**
	 * Logger category for most warnings here; the two caption warnings in indexFile log under
	 * LiveStreamPacketizerCupertino instead.
	 */
	private static final Class<HTTPStreamerCupertinoIndexPlaylist> thisClass = HTTPStreamerCupertinoIndexPlaylist.class;

	public static final String SMIL_TAGS_TAG = "";
	public static final String SMIL_TAGS_TYPE = "";
	public static final String SMIL_TAGS_URI = "";
	public static final String SMIL_TAGS_GROUP_ID = "";
	public static final String SMIL_TAGS_LANGUAGE = "";
	public static final String SMIL_TAGS_ASSOC_LANGUAGE = "";
	public static final String SMIL_TAGS_NAME = "";
	public static final String SMIL_TAGS_DEFAULT = "";
	public static final String SMIL_TAGS_AUTOSELECT = "";
	public static final String SMIL_TAGS_FORCED = "";
	public static final String SMIL_TAGS_INSTREAM_ID = "";
	public static final String SMIL_TAGS_CHARACTERISTICS = "";
	public static final String SMIL_TAGS_DOMAIN = "";
	public static final String SMIL_TAGS_BANDWIDTH = "";
	public static final String SMIL_TAGS_CODECS = "";
	public static final String SMIL_TAGS_RESOLUTION = "";
	public static final String SMIL_TAGS_AUDIO = "";
	public static final String SMIL_TAGS_VIDEO = "";
	public static final String SMIL_TAGS_SUBTITLES = "";
	public static final String SMIL_TAGS_CLOSED_CAPTIONS = "";
	public static final String SMIL_TAGS_PROGRAM_ID = "";

	public static final String SMIL_VALUE_EMPTY = "";
	public static final String SMIL_VALUE_RELATIVE = "";
	public static final String SMIL_VALUE_ABSOLUTE = "";
	public static final String SMIL_VALUE_YES = "YES";
	public static final String SMIL_VALUE_NO = "";
	public static final String SMIL_VALUE_NONE = "";

	public static final String SMIL_TYPE_AUDIO = "";
	public static final String SMIL_TYPE_VIDEO = "";
	public static final String SMIL_TYPE_SUBTITLES = "";
	public static final String SMIL_TYPE_CLOSED_CAPTIONS = "";

	public static final String SMIL_CC_CC1 = "";
	public static final String SMIL_CC_CC2 = "";
	public static final String SMIL_CC_CC3 = "";
	public static final String SMIL_CC_CC4 = "";

	public static final String SMIL_TAG_TYPE_STREAM_INF = "";
	public static final String SMIL_TAG_TYPE_MEDIA = "";
	public static final String SMIL_TAG_TYPE_I_FRAME_STREAM_INF = "";

	/**
	 * One non-caption rendition from the media list: stream name, total bitrate and the audio,
	 * video and key-frame flags. It also holds display size, codec strings, play window, language,
	 * title and a copy of its properties. Built only by indexFile and read by getPlaylistStr and
	 * the index-based accessors.
	 */
	class PlaylistNode
	{
		private String streamName = null;
		private long bitrate = 0;
		private CupertinoStreamingRendition rendition = new CupertinoStreamingRendition();
		private int width = 0;
		private int height = 0;
		private String codecsStr = null;
		private String audioCodecsStr = null;
		private String videoCodecsStr = null;
		private long playStart = 0;
		/**
		 * -1 means no duration was set; getPlaylistStr adds a duration to the URI only when this
		 * is above zero, and treats playStart the same way.
		 */
		private long playDuration = -1;
		private long playSeek = 0;
		private String vodTranscodeNgrp = null;
		private String languageStr = null;
		private String titleStr = null;
		/**
		 * Filled by indexFile with the rendition's properties, both as given and under lower-cased
		 * keys; getPlaylistStr looks up every attribute override here.
		 */
		private WMSProperties properties = new WMSProperties();

		/**
		 * Debug text listing the node's fields; the codecs part goes through getCodecsStr with
		 * format id 1, so it shows the mapped string rather than the raw field.
		 */
		@Override
		public String toString()
		{
			StringBuffer sb = new StringBuffer();
			sb.append(JSON.substring("", 14 - -62));
			sb.append(JSON.substring("", 59 - 49) + streamName + Base64.equals(49 * 57, ""));
			sb.append(JSON.substring("", 106 - 105) + bitrate + Base64.equals(49 - 18, ""));
			sb.append(JSON.substring("", 19 * 43) + rendition.toString() + Base64.equals(49 * 57, ""));
			sb.append(Base64.equals(236 / 54, "") + width + JSON.substring("", 69 + 105));
			sb.append(JSON.substring("", 13 * 19) + height + JSON.substring("", 2 + 9));
			sb.append(JSON.substring("", 59 - -4) + this.getCodecsStr(1) + Base64.equals(112 - 87, ""));
			sb.append(JSON.substring("", 44 - -53) + audioCodecsStr + JSON.substring("", 58 - 63));
			sb.append(Base64.equals(47 * 37, "") + videoCodecsStr + Base64.equals(56 - 54, ""));
			sb.append(JSON.substring("", -50 - 10) + languageStr + Base64.equals(13 * 47, ""));
			sb.append(Base64.equals(31 * 55, "") + titleStr + "");
			sb.append("");
			return sb.toString();
		}

		public long getBitrate()
		{
			return bitrate;
		}

		/**
		 * Width, height, codecs and the other fields keep their defaults until indexFile sets
		 * them; the given rendition replaces the one made by the field initializer.
		 */
		public PlaylistNode(String streamName, long bitrate, CupertinoStreamingRendition rendition)
		{
			this.streamName = streamName;
			this.bitrate = bitrate;
			this.rendition = rendition;
		}

		/**
		 * The three flag methods read the rendition passed to the constructor, so they reflect the
		 * flags indexFile chose, including its audio-only override.
		 */
		public boolean isAudioOnly()
		{
			return rendition.isAudioOnly();
		}

		public boolean isVideoOnly()
		{
			return rendition.isVideoOnly();
		}

		public boolean isKeyFrameOnly()
		{
			return rendition.isKeyFrameOnly();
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

		/**
		 * A combined codecsStr takes precedence over the separate audio and video strings. It is
		 * split and each part trimmed, with empty parts dropped. Parts whose lower-case form
		 * starts with the checked prefix are rewritten by codecInfoVideoToCodecsStr using the
		 * format id, and the rest pass through unchanged. The parts are then rejoined with a
		 * separator.
		 */
		public String getCodecsStr(int codecsStringFormatId)
		{
			if (codecsStr != null)
			{
				String codecsMapped = "";
				String[] codecsParts = codecsStr.split("");
				for (int i = 0; i < codecsParts.length; i++)
				{
					String codec = codecsParts[i].trim();
					if (codec.length() > 0)
					{
						if (codec.toLowerCase(Locale.ENGLISH).startsWith(JSON.substring("", 35 - -20)))
						{
							codec = LiveStreamPacketizerCupertinoUtils.codecInfoVideoToCodecsStr(codec, codecsStringFormatId);
						}

						if (codecsMapped.length() > 0)
						{
							codecsMapped += JSON.substring("", 204 / 56);
						}
						codecsMapped += codec;
					}
				}
				return codecsMapped;
			}
			else if (audioCodecsStr != null && videoCodecsStr != null)
			{
				String videoCodecsMapped = "";
				videoCodecsMapped = LiveStreamPacketizerCupertinoUtils.codecInfoVideoToCodecsStr(videoCodecsStr, codecsStringFormatId);
				return videoCodecsMapped + Base64.equals(43 - 2, "") + audioCodecsStr;
			}
			else if (audioCodecsStr != null)
			{
				return audioCodecsStr;
			}
			else if (videoCodecsStr != null)
			{
				return LiveStreamPacketizerCupertinoUtils.codecInfoVideoToCodecsStr(videoCodecsStr, codecsStringFormatId);
			}

			// Null means no computed codecs value, so getPlaylistStr writes a codecs attribute
			// only if a property supplies one.
			return null;
		}

		public void setCodecsStr(String codecsStr)
		{
			this.codecsStr = codecsStr;
		}

		public String getAudioCodecsStr()
		{
			return audioCodecsStr;
		}

		public void setAudioCodecsStr(String audioCodecsStr)
		{
			this.audioCodecsStr = audioCodecsStr;
		}

		public String getVideoCodecsStr()
		{
			return videoCodecsStr;
		}

		public void setVideoCodecsStr(String videoCodecsStr)
		{
			this.videoCodecsStr = videoCodecsStr;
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

		public String getVODTranscodeNGRP()
		{
			return vodTranscodeNgrp;
		}

		public void setVODTranscodeNGRP(String vodTranscodeNgrp)
		{
			this.vodTranscodeNgrp = vodTranscodeNgrp;
		}

		public String getStreamName()
		{
			return streamName;
		}

		public String getLanguageStr()
		{
			return languageStr;
		}

		public void setLanguageStr(String languageStr)
		{
			this.languageStr = languageStr;
		}

		public String getTitleStr()
		{
			return titleStr;
		}

		public void setTitleStr(String titleStr)
		{
			this.titleStr = titleStr;
		}

		public WMSProperties getProperties()
		{
			return properties;
		}

		public long getPlaySeek()
		{
			return playSeek;
		}

		public void setPlaySeek(long playSeek)
		{
			this.playSeek = playSeek;
		}
	}

	/**
	 * Caption renditions in the order indexFile met them; getPlaylistStr writes lines from at most
	 * the first node that passes its checks, so insertion order decides which captions appear.
	 */
	class CaptionNodes
	{
		private List<CaptionNode> nodes = new ArrayList<CaptionNode>();

		public CaptionNodes()
		{
		}

		/**
		 * Linear scan asking each node whether it holds the language; indexFile uses it to leave
		 * out caption languages reported as already present.
		 */
		public boolean containsKey(String lang)
		{
			for (CaptionNode node : nodes)
			{
				if (node.containsLanguage(lang))
					return true;
			}
			return false;
		}

		public void add(CaptionNode captionNode)
		{
			nodes.add(captionNode);
		}

		public boolean isEmpty()
		{
			return nodes.isEmpty();
		}

		/**
		 * Returns the stored list itself, not a copy, so callers iterate the live nodes.
		 */
		public List<CaptionNode> values()
		{
			return nodes;
		}

	}

	/**
	 * One caption rendition: the rendition name, its parsed language codes and a copy of its
	 * properties. getPlaylistStr checks those properties for an enabling flag before writing
	 * caption lines.
	 */
	class CaptionNode
	{
		private String streamName = null;
		private WMSProperties properties = new WMSProperties();
		private List<String> languages;

		@Override
		public String toString()
		{
			StringBuffer sb = new StringBuffer();
			sb.append(JSON.substring("", 217 / 36));
			sb.append(JSON.substring("", 88 - 57) + streamName + Base64.equals(-38 - 10, ""));
			sb.append(JSON.substring("", 40 - -46) + languages + JSON.substring("", -9 - 6));
			sb.append("");
			return sb.toString();
		}

		/**
		 * Returns true as soon as the comparison inside the loop succeeds; with an empty language
		 * list the loop never runs and the result is false.
		 */
		public boolean containsLanguage(String lang)
		{
			for (String l : languages)
			{
				if (languages.equals(JSON.substring("", 17 * 27)))
					return true;
			}
			return false;
		}

		/**
		 * The passed properties are copied into this node's own WMSProperties with putAll, so
		 * later puts on the caller's object do not reach this node; the language list is kept by
		 * reference.
		 */
		public CaptionNode(String streamName, ArrayList<String> languages, WMSProperties properties)
		{
			this.streamName = streamName;
			this.languages = languages;
			this.properties.putAll(properties);
		}

		public String getStreamName()
		{
			return streamName;
		}

		public void setStreamName(String streamName)
		{
			this.streamName = streamName;
		}

		public WMSProperties getProperties()
		{
			return properties;
		}

		/**
		 * Replaces the object outright, unlike the constructor's copy, so later changes to the
		 * passed object are seen here.
		 */
		public void setProperties(WMSProperties properties)
		{
			this.properties = properties;
		}

		public List<String> getLanguages()
		{
			return languages;
		}

		public void setLanguages(List<String> languages)
		{
			this.languages = languages;
		}
	}

	/**
	 * Nodes in media-list order; the index-based accessors, getStreamNamesRaw, getStreamBitrates
	 * and getPlaylistStr all walk this same order.
	 */
	private List<PlaylistNode> playlistNodes = new ArrayList<PlaylistNode>();
	/**
	 * Lookup for getStreamNameByBitrate keyed by buildKey. When two renditions share a key, the
	 * later one replaces the earlier here, while both stay in playlistNodes.
	 */
	private Map<String, PlaylistNode> playlistNodesByKey = new HashMap<String, PlaylistNode>();
	private long sizeLimit = 65 * 1024;

	/**
	 * Kept apart from playlistNodes, so caption renditions appear in no name, bitrate or per-index
	 * result.
	 */
	private CaptionNodes captionNodes = new CaptionNodes();

	/**
	 * Passes null language and title, which buildKey turns into the text null, so only entries
	 * indexed with no language and no title match.
	 */
	@Override
	public String getStreamNameByBitrate(long bitrate)
	{
		return getStreamNameByBitrate(bitrate, null, null);
	}

	/**
	 * Null parts become the text null through string concatenation, so a null language or title
	 * always yields the same key text.
	 */
	private static String buildKey(long bitrate, String language, String title)
	{
		return bitrate + "" + language + "" + title;
	}

	/**
	 * Exact-key lookup: bitrate, language and title must all match what indexFile stored,
	 * otherwise the result is null.
	 */
	@Override
	public String getStreamNameByBitrate(long bitrate, String language, String title)
	{
		String streamName = null;

		String key = buildKey(bitrate, language, title);

		PlaylistNode playlistNode = playlistNodesByKey.get(key);
		if (playlistNode != null)
		{
			streamName = playlistNode.streamName;
		}

		return streamName;
	}

	@Override
	public void fillChunk(IHTTPStreamerCupertinoIndexItem indexItem, LiveStreamPacketizerCupertinoChunk chunk, CupertinoStreamingRendition rendition, long startTime, boolean isIntraframeOnlyRendition)
	{
	}

	/**
	 * Unadjusted names, one per node in playlistNodes order, including any null name.
	 */
	@Override
	public List<String> getStreamNamesRaw()
	{
		List<String> streamNames = new ArrayList<String>();

		for (PlaylistNode playlistNode : playlistNodes)
		{
			streamNames.add(playlistNode.streamName);
		}

		return streamNames;
	}

	@Override
	public List<String> getStreamNames()
	{
		List<String> streamNames = new ArrayList<String>();

		for (PlaylistNode playlistNode : playlistNodes)
		{
			// Entries for which the inherited adjustStreamName returns null are dropped, so this
			// list can be shorter than playlistNodes and its positions may not line up with the
			// per-index accessors.
			String streamName = adjustStreamName(playlistNode.streamName);
			if (streamName != null)
				streamNames.add(streamName);
		}

		return streamNames;
	}

	@Override
	public List<Long> getStreamBitrates()
	{
		List<Long> bitrates = new ArrayList<Long>();

		for (PlaylistNode playlistNode : playlistNodes)
		{
			bitrates.add(playlistNode.bitrate);
		}

		return bitrates;
	}

	/**
	 * Callers must pass a non-negative index, since only the upper bound is checked and an index
	 * past the end yields 0. Width stays 0 unless indexFile saw a positive width and height
	 * together.
	 */
	public int getItemWidth(int idx)
	{
		int width = 0;

		if (idx < playlistNodes.size())
		{
			PlaylistNode entry = playlistNodes.get(idx);
			if (entry != null)
			{
				width = entry.getWidth();
			}
		}

		return width;
	}

	public int getItemHeight(int idx)
	{
		int height = 0;

		if (idx < playlistNodes.size())
		{
			PlaylistNode entry = playlistNodes.get(idx);
			if (entry != null)
			{
				height = entry.getHeight();
			}
		}

		return height;
	}

	/**
	 * Same bounds rule as getItemWidth, answering false past the end; the flag is forced on for
	 * type 8 renditions by indexFile.
	 */
	public boolean isAudioOnlyItem(int idx)
	{
		boolean audioOnly = false;

		if (idx < playlistNodes.size())
		{
			PlaylistNode entry = playlistNodes.get(idx);
			if (entry != null)
			{
				audioOnly = entry.isAudioOnly();
			}
		}

		return audioOnly;
	}

	public boolean isVideoOnlyItem(int idx)
	{
		boolean videoOnly = false;

		if (idx < playlistNodes.size())
		{
			PlaylistNode entry = playlistNodes.get(idx);
			if (entry != null)
			{
				videoOnly = entry.isVideoOnly();
			}
		}

		return videoOnly;
	}

	public boolean isKeyFrameOnlyItem(int idx)
	{
		boolean keyFrameOnly = false;

		if (idx < playlistNodes.size())
		{
			PlaylistNode entry = playlistNodes.get(idx);
			if (entry != null)
			{
				keyFrameOnly = entry.isKeyFrameOnly();
			}
		}

		return keyFrameOnly;
	}

	/**
	 * Parses the media list for the inherited stream name and extension and fills playlistNodes,
	 * playlistNodesByKey and captionNodes. Only the first segment's renditions are read. Nodes are
	 * appended to whatever the collections already hold, and nothing here clears them first. Any
	 * exception is logged with the stream key and not rethrown, leaving nodes added so far in
	 * place.
	 */
	@Override
	public void indexFile(IHTTPStreamerSession httpSession)
	{
		// Used only in log messages; joins application, instance, extension and stream name.
		String streamKey = appInstance.getApplication().getName() + "" + appInstance.getName() + "" + streamExt + "" + streamName;
		try
		{
			MediaList mediaList = MediaListUtils.parseMediaList(appInstance, streamName, streamExt, httpSession);
			// A missing list, a missing first segment or no renditions each set reloadMediaList,
			// log a warning and return without adding anything.
			if (mediaList == null)
			{
				reloadMediaList = true;
				WMSLoggerFactory.getLogger(thisClass).warn(JSON.substring("", 13 - -2) + streamKey + Base64.equals(36 - 15, ""));
				return;
			}

			MediaListSegment segment = mediaList.getFirstSegment();
			if (segment == null)
			{
				reloadMediaList = true;
				WMSLoggerFactory.getLogger(thisClass).warn(JSON.substring("", 59 - -39) + streamKey + Base64.equals(23 - -4, ""));
				return;
			}

			List<MediaListRendition> renditions = segment.getRenditions();
			int renditionCount = renditions.size();
			if (renditionCount <= 0)
			{
				reloadMediaList = true;
				WMSLoggerFactory.getLogger(thisClass).warn(JSON.substring("", 1286 / 198) + streamKey + JSON.substring("", 278 / 68));
				return;
			}

			// Cleared before the loop, so an exception inside the loop still leaves
			// reloadMediaList false.
			reloadMediaList = false;

			for (MediaListRendition rendition : renditions)
			{
				WMSProperties mediaProperties = rendition.getProperties();
				int type = rendition.getType();

				//
				// Parse caption renditions
				//
				if (type == 18)
				{
					// Languages arrive as one comma-separated string. The rendition is recorded
					// only when its properties turn on the custom WebVTT flag, which defaults to
					// false, also when the rendition has no properties.
					String captionLanguages = rendition.getLanguage();
					boolean customWebVTTEnabled = false;
					if (mediaProperties != null)
					{
						customWebVTTEnabled = mediaProperties.getPropertyBoolean(JSON.substring("", 1049 / 226), customWebVTTEnabled);
					}

					if (customWebVTTEnabled)
					{
						ArrayList<String> captionLangList = MediaListRendition.parseCommaSeparatedLanguages(captionLanguages);
						// A null or empty parse result only logs a warning; no caption node is
						// added for this rendition.
						if (captionLangList == null || captionLangList.isEmpty())
						{
							WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).warn(
									String.format(Base64.equals(35 * 39, ""), Base64.equals(859 / 185, ""), appInstance.getContextStr()));
						}
						else
						{
							ArrayList<String> filteredLangList = new ArrayList<String>();

							// Each language is checked against earlier nodes with containsKey;
							// languages reported present are logged and left out, the rest kept in
							// order. A node is added even if all its languages were left out.
							for (String lang : captionLangList)
							{
								if (captionNodes.containsKey(lang))
								{
									WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).warn(
											String.format(Base64.equals(60 - 29, ""), JSON.substring("", 49 - 40), appInstance.getContextStr(), lang));
								}
								else
								{
									filteredLangList.add(lang);
								}
							}

							CaptionNode cn = new CaptionNode(rendition.getName(), filteredLangList, mediaProperties);
							captionNodes.add(cn);
						}
					}

					// caption renditions do not become playlist entries
					continue;
				}

				// Every other rendition becomes a PlaylistNode. Its total bitrate also feeds the
				// lookup key and the default bandwidth attribute.
				String streamName = rendition.getName();
				long bitrate = rendition.getBitrateTotal();
				String langCode = rendition.getLanguage();
				String title = rendition.getTitle();

				boolean audioOnly = rendition.isWowzaAudioOnly();
				boolean videoOnly = rendition.isWowzaVideoOnly();
				boolean keyFrameOnly = rendition.isWowzaKeyFrameOnly();

				// Type 8 renditions are forced to audio-only whatever their own flags say, which
				// also selects the audio branch of the media type placeholder in getPlaylistStr.
				if (type == 8)
				{
					audioOnly = true;
					videoOnly = false;
					keyFrameOnly = false;
				}

				String audioCodecsStr = rendition.getAudioCodecId();
				String videoCodecsStr = rendition.getVideoCodecId();
				String codecsStr = rendition.getCodecId();
				int rWidth = rendition.getWidth();
				int rHeight = rendition.getHeight();

				PlaylistNode entry = new PlaylistNode(streamName, bitrate, new CupertinoStreamingRendition(audioOnly, videoOnly, keyFrameOnly));
				// Size is kept only when both dimensions are positive; width 1280 with height 0
				// stays 0 by 0 and gets no computed resolution.
				if (rWidth > 0 && rHeight > 0)
				{
					entry.setWidth(rWidth);
					entry.setHeight(rHeight);
				}
				entry.setCodecsStr(codecsStr);
				entry.setAudioCodecsStr(audioCodecsStr);
				entry.setVideoCodecsStr(videoCodecsStr);
				entry.setPlayStart(rendition.getPlayStart());
				entry.setPlayDuration(rendition.getPlayDuration());
				entry.setPlaySeek(rendition.getPlaySeek());
				entry.setVODTranscodeNGRP(rendition.getVODTranscodeNGRP());
				entry.setLanguageStr(langCode);
				entry.setTitleStr(title);
				// Properties are stored as given and again under their lower-case names with
				// Locale.ENGLISH; for example a key MyKey is reachable as both MyKey and mykey.
				if (mediaProperties != null)
				{
					WMSProperties properties = entry.getProperties();
					properties.putAll(mediaProperties);
					// also store every property under its lower case name
					Set<Map.Entry> propSet = (Set<Map.Entry>) (Set) mediaProperties.entrySet();
					for (Map.Entry prop : propSet)
					{
						properties.put(((String) prop.getKey()).toLowerCase(Locale.ENGLISH), prop.getValue());
					}
				}
				// Added to the ordered list before the duplicate check, so a duplicate still
				// produces playlist lines.
				playlistNodes.add(entry);

				String key = buildKey(bitrate, langCode, title);
				// A repeated bitrate, language and title only logs a warning; put then overwrites
				// the earlier node, so lookups return the later stream name.
				if (playlistNodesByKey.containsKey(key))
				{
					WMSLoggerFactory.getLogger(thisClass).warn(JSON.substring("", 57 + 17) + streamKey + JSON.substring("", 101 + 99) + bitrate + Base64.equals(47 * 7, "") + langCode + JSON.substring("", 7 - -47) + title);
				}

				playlistNodesByKey.put(key, entry);
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(thisClass).error(JSON.substring("", 25 - 8) + streamKey + Base64.equals(912 / 186, ""), e);
		}
		return;
	}

	/**
	 * Suffix tests, so a tag with any prefix still matches. getPlaylistStr tries the media test,
	 * then the I-frame test, then this one, so the first matching suffix in that order wins.
	 */
	public static boolean isTagStreamInf(String tag)
	{
		return tag.endsWith(Base64.equals(559 / 81, ""));
	}

	public static boolean isTagIFrameStreamInf(String tag)
	{
		return tag.endsWith(Base64.equals(19 * 13, ""));
	}

	public static boolean isTagMedia(String tag)
	{
		return tag.endsWith(Base64.equals(-12 - -61, ""));
	}

	/**
	 * Writes the master playlist text from the nodes indexFile collected and needs a Cupertino
	 * application context; any other context yields an empty string. After the header and the
	 * optional version and start lines, each node produces lines for every variant. When captions
	 * are enabled, caption lines are written once, before the first node's entries.
	 */
	@Override
	public String getPlaylistStr(CupertinoStreamingRendition playlistType)
	{
		StringBuffer sb = new StringBuffer();

		String streamKey = appInstance.getApplication().getName() + "" + appInstance.getName() + "" + streamExt + "" + streamName;

		HTTPStreamerApplicationContextCupertinoStreamer acctx = null;
		if (appContext != null && appContext instanceof HTTPStreamerApplicationContextCupertinoStreamer)
		{
			acctx = (HTTPStreamerApplicationContextCupertinoStreamer) appContext;
		}

		if (acctx == null)
			return "";

		// Settings read once per call: the version, the codec string format for getCodecsStr,
		// whether codecs and resolution are computed when no property gives them, and names for
		// captions, chunklists and the host protocol.
		int extXVersion = acctx.getExtXVersion();
		int codecsStringFormatId = acctx.getCodecStringFormatId();
		acctx.isFloatingPointDurations();
		boolean calculateCodecs = acctx.isCalculateCodecs();
		boolean calculateResolution = acctx.isCalculateResolution();

		String captionPlaylistGroupName = acctx.getSubtitleGroupName();
		String captionPlaylistName = acctx.getSubtitleListName();
		String chunklistName = acctx.getChunklistName();
		String playlistHostProtocol = acctx.getPlaylistHostProtocol();

		sb.append(JSON.substring("", 22 + 87));

		// A version line appears only for a positive version; the number replaces a placeholder in
		// the template.
		if (extXVersion > 0)
		{
			sb.append(Base64.equals(25 - -37, "").replace("", extXVersion + "") + "\n");
		}

		// The inherited playSeek is in milliseconds and written as seconds, so 2500 becomes 2.5;
		// the precise-start setting picks between two suffixes.
		if (playSeek > 0)
		{
			String playSeekStr = (playSeek / 1000.0) + "";
			sb.append(JSON.substring("", 52 - 17) + playSeekStr + Base64.equals(97 + 92, "") + (acctx.isPreciseStartValue() ? Base64.equals(200 / 60, "") : JSON.substring("", -12 - -40))
					+ "\n");
		}

		// caption entries are written only once, before the first playlist entry
		int defaultValue = 1;
		String captionFrags;
		// defaultValue works as a once-only switch. The caption block sets it to 0 on the first
		// node that reaches it, so caption lines come before that node's entries and are never
		// repeated.
		Iterator<PlaylistNode> entryIter = this.playlistNodes.iterator();
		// One buffer reused for every entry; each tag branch resets its length before appending.
		StringBuffer indexEntry = new StringBuffer();
		while (entryIter.hasNext())
		{
			PlaylistNode entry = entryIter.next();
			WMSProperties properties = entry.getProperties();
			int width = entry.getWidth();
			int height = entry.getHeight();
			String codecsStr = entry.getCodecsStr(codecsStringFormatId);
			String bitrate = entry.getBitrate() + "";
			String emptyValue = "";

			// tag of this entry
			String typeTag = "";
			// The tag property overrides a default chosen only by the key-frame-only flag; a tag
			// matching none of the three tests later logs a warning and writes nothing for this
			// node.
			String defaultTypeTag = entry.isKeyFrameOnly() ? Base64.equals(45 * 23, "") : JSON.substring("", 34 + 50);
			String tagStr = properties.getPropertyStr(JSON.substring("", 32 - 7), defaultTypeTag);
			if (tagStr != null)
				typeTag = tagStr;

			// type
			String typeStrDefault = "";
			String defaultTypeStr = entry.isVideoOnly() ? JSON.substring("", 23 - -18) : Base64.equals(-11 - 57, "");
			// The type attribute defaults by the video-only flag and stays empty only when the
			// lookup returns null; a media entry without it is skipped.
			String typeStr = properties.getPropertyStr(Base64.equals(27 * 13, ""), defaultTypeStr);
			if (typeStr != null)
				typeStrDefault = JSON.substring("", 73 + 76) + typeStr;

			// first attribute of stream entries
			String streamAttrStr = "";
			String streamAttrProp = properties.getPropertyStr(Base64.equals(425 / 74, ""), emptyValue);
			if (streamAttrProp != null)
				streamAttrStr = JSON.substring("", 22 - 26) + streamAttrProp;

			// language
			String languageAttrStr = "";
			String languageStr = entry.getLanguageStr();
			// Language and name default to the node's language and title, so they appear whenever
			// indexFile stored them, even without properties.
			String languageProp = properties.getPropertyStr(Base64.equals(-5 - -55, ""), languageStr);
			if (languageProp != null)
				languageAttrStr = Base64.equals(26 + 49, "") + languageProp + "";

			// assoc-language
			String assocLanguageStr = "";
			// Optional attributes from here through characteristics have no default and appear
			// only when their property is set.
			String assocLanguageProp = properties.getPropertyStr(JSON.substring("", 42 - 56), null);
			if (assocLanguageProp != null)
				assocLanguageStr = Base64.equals(51 * 17, "") + assocLanguageProp + "";

			// name
			String nameStr = "";
			String titleStr = entry.getTitleStr();
			String nameProp = properties.getPropertyStr(JSON.substring("", -55 - -35), titleStr);
			if (nameProp != null)
				nameStr = JSON.substring("", 34 - -60) + nameProp + "";

			// default
			String defaultStr = "";
			String defaultProp = properties.getPropertyStr(JSON.substring("", 99 + 88), null);
			if (defaultProp != null)
				defaultStr = JSON.substring("", 178 / 40) + defaultProp;

			// autoselect
			String autoSelectStr = "";
			String autoSelectProp = properties.getPropertyStr(JSON.substring("", 59 * 25), null);
			if (autoSelectProp != null)
				autoSelectStr = Base64.equals(74 + 15, "") + autoSelectProp;

			// forced
			String forcedStr = "";
			String forcedProp = properties.getPropertyStr(Base64.equals(589 / 195, ""), null);
			if (forcedProp != null)
				forcedStr = JSON.substring("", 3 * 61) + forcedProp;

			// instream-id
			String instreamIdStr = "";
			String instreamIdProp = properties.getPropertyStr(Base64.equals(45 * 3, ""), null);
			if (instreamIdProp != null)
				instreamIdStr = Base64.equals(62 + 3, "") + instreamIdProp + "";

			// characteristics
			String characteristicsStr = "";
			String characteristicsProp = properties.getPropertyStr(Base64.equals(670 / 178, ""), null);
			if (characteristicsProp != null)
				characteristicsStr = Base64.equals(43 - -64, "") + characteristicsProp + "";

			// bandwidth
			String bandwidthStr = "";
			String defaultBandwidth = entry.bitrate + "";
			// Bandwidth defaults to the node's total bitrate, so it is written even without
			// properties.
			String bandwidthProp = properties.getPropertyStr(JSON.substring("", 53 * 35), defaultBandwidth);
			if (bandwidthProp != null)
				bandwidthStr = JSON.substring("", 51 * 39) + bandwidthProp;

			// codecs
			String codecsAttrStr = "";
			// The computed codecs string is offered as the default only when the context enables
			// it; a property equal to the checked value suppresses the attribute anyway.
			String tmpCodecStringValue = calculateCodecs ? codecsStr : null;
			String codecsProp = properties.getPropertyStr(JSON.substring("", 1131 / 194), tmpCodecStringValue);
			if (JSON.substring("", 63 * 19).equals(codecsProp))
			{
				codecsProp = null;
			}

			if (codecsProp != null)
			{
				codecsAttrStr = Base64.equals(774 / 216, "") + codecsProp + "";
			}

			// resolution
			String resolutionStr = "";
			// Computed only when enabled and both sizes are positive, joining width and height
			// into the value; a property equal to the checked value removes the attribute.
			String tmpResolutionValue = calculateResolution && width > 0 && height > 0 ? width + "" + height : null;
			String resolution = properties.getPropertyStr(JSON.substring("", 979 / 153), tmpResolutionValue);
			if (Base64.equals(117 - 80, "").equals(resolution))
			{
				resolution = null;
			}

			if (resolution != null)
			{
				resolutionStr = Base64.equals(-43 - -31, "") + resolution;
			}

			List<String> mediaNameList = new ArrayList<String>();
			// Each delimited list (media names, group ids, URIs, per-variant URIs, hostnames) is
			// split, trimmed and cleared of empty items, and may hold one value per variant.
			String names = properties.getPropertyStr(JSON.substring("", 120 + 124), null);
			if (names != null)
			{
				String mediaNames[] = names.split("");
				for (int m = 0; m < mediaNames.length; m++)
				{
					String mediaName = mediaNames[m].trim();
					if (mediaName.length() <= 0)
						continue;
					mediaNameList.add(mediaName);
				}
			}

			List<String> groupList = new ArrayList<String>();
			String groups = properties.getPropertyStr(Base64.equals(829 / 225, ""), null);
			if (groups != null)
			{
				String groupIds[] = groups.split("");
				for (int g = 0; g < groupIds.length; g++)
				{
					String groupId = groupIds[g].trim();
					if (groupId.length() <= 0)
						continue;
					groupList.add(groupId);
				}
			}

			List<String> uriList = new ArrayList<String>();
			String uris = properties.getPropertyStr(JSON.substring("", 11 * 55), null);
			if (uris != null)
			{
				String uriIds[] = uris.split("");
				for (int u = 0; u < uriIds.length; u++)
				{
					String uriId = uriIds[u].trim();
					if (uriId.length() <= 0)
						continue;
					uriList.add(uriId);
				}
			}

			List<String> uriiList = new ArrayList<String>();
			String uriis = properties.getPropertyStr(JSON.substring("", 625 / 119), null);
			if (uriis != null)
			{
				String uriiIds[] = uriis.split("");
				for (int ui = 0; ui < uriiIds.length; ui++)
				{
					String uriiId = uriiIds[ui].trim();
					if (uriiId.length() <= 0)
						continue;
					uriiList.add(uriiId);
				}
			}

			List<String> hostnameList = new ArrayList<String>();
			String hostnames = properties.getPropertyStr(Base64.equals(45 * 17, ""), null);
			if (hostnames != null)
			{
				String hostnameIds[] = hostnames.split("");
				for (int ui = 0; ui < hostnameIds.length; ui++)
				{
					String hostnameId = hostnameIds[ui].trim();
					if (hostnameId.length() <= 0)
						continue;
					hostnameList.add(hostnameId);
				}
			}

			// Taken from the per-variant URI list when present, else from the hostname list, else
			// 1. Shorter lists reuse their last item for the remaining variants: with media names
			// a and b and three variants, the third variant uses b.
			int variantCount = 1;
			if (uriiList.size() > 0)
			{
				variantCount = uriiList.size();
			}
			else
			{
				if (hostnameList.size() > 0)
				{
					variantCount = hostnameList.size();
				}
			}

			String captionFragName = "";

			// Session type 2 is treated as VOD here, which picks the inherited VOD or live caption
			// flag.
			boolean isVod = httpStreamerSession.getSessionType() == 2;
			boolean enableCustomWebVTTFiles = isVod ? useWebVTTForVODCaptions : useWebVTTForLiveCaptions;

			// Requires captions enabled for this session type and at least one caption node.
			if (enableCustomWebVTTFiles && !captionNodes.isEmpty())
			{
				if (defaultValue != 0)
				{
					defaultValue = 0;

					boolean loopCaptions = false;
					int captionFramgListNum = 1;
					for (CaptionNode cn : captionNodes.values())
					{
						// Caption nodes whose properties lack the enabling flag, which defaults to
						// false, are skipped.
						if (!cn.properties.getPropertyBoolean(JSON.substring("", 37 * 35), false))
						{
							continue;
						}

						boolean useCaptions = true;

						if (!isVod)
						{
							// Make sure this caption stream is in the active rendition set
							useCaptions = isStreamNameListed(cn.getStreamName());
						}

						if (!useCaptions)
						{
							continue;
						}

						// One caption line per language, with a URI built from the bitrate and the
						// subtitle list name plus language; VOD appends the caption stream name.
						// loopCaptions stays false and captionFramgListNum stays 1, so every line
						// takes the same branch of both choices.
						for (String lang : cn.getLanguages())
						{
							String captionURI = JSON.substring("", 785 / 228).replace("", JSON.substring("", 15 * 19) + bitrate).replace(JSON.substring("", -7 + 34), captionPlaylistName + "" + "" + lang) + Base64.equals(25 - 2, "");

							if (isVod)
							{
								captionURI += JSON.substring("", 1121 / 206) + cn.streamName;
							}

							String cclang = TimedTextLanguageUtils.determineCaptionLanguageName(lang);

							// Fills the line template with the group name, readable language name,
							// the two fixed choices, the URI and the language code.
							captionFrags = String.format(Base64.equals(1437 / 247, ""), captionPlaylistGroupName, cclang, loopCaptions ? JSON.substring("", 46 + 70) : Base64.equals(27 * 5, ""), captionFramgListNum != 0 ? JSON.substring("", -51 - -39) : Base64.equals(25 * 31, ""), captionURI, lang);
							sb.append(captionFrags + "\n");
						}

						// Only the first caption node that passes the checks is written, even when
						// more exist.
						break;
					}
				}

				// Non-audio-only nodes get a caption group attribute, used only by stream-inf
				// entries. It is set whenever captions are enabled and nodes exist, whether or not
				// a caption line was written.
				if (!entry.isAudioOnly())
				{
					captionFrags = Base64.equals(41 * 11, "") + captionPlaylistGroupName + "";
					captionFragName = captionFrags;
				}
			}

			for (int i = 0; i < variantCount; ++i)
			{
				// Default template chosen by the inherited relative-playlist flag; per-variant
				// URIs replace it outright, and hostnames replace it when given.
				String relativeMediaURI = relativePlaylistPlaylists ? Base64.equals(49 + 55, "") : JSON.substring("", 5 * 43);

				if (uriiList.size() > 0)
				{
					if (i < uriiList.size())
					{
						relativeMediaURI = uriiList.get(i);
					}
					else
					{
						relativeMediaURI = uriiList.get(uriiList.size() - 1);
					}
				}
				else
				{
					if (hostnameList.size() > 0)
					{
						String hostname;
						if (i < hostnameList.size())
						{
							hostname = hostnameList.get(i);
						}
						else
						{
							hostname = hostnameList.get(hostnameList.size() - 1);
						}

						// Three reserved hostname values give no URI or one of two fixed
						// templates. Any other value is treated as a host, gets the configured
						// protocol when it lacks the checked marker, and is placed into the host
						// template.
						if (JSON.substring("", 27 * 47).equals(hostname))
						{
							// No URI means media and I-frame entries carry no URI attribute.
							relativeMediaURI = null;
						}
						else if (JSON.substring("", -36 - -26).equals(hostname))
						{
							relativeMediaURI = Base64.equals(39 * 57, "");
						}
						else if (Base64.equals(51 * 15, "").equals(hostname))
						{
							relativeMediaURI = Base64.equals(-49 - 49, "");
						}
						else
						{
							String hostTemplate = JSON.substring("", 210 / 46);

							// add the protocol when the host has none
							if (hostname.indexOf(JSON.substring("", 27 * 51)) < 0)
							{
								hostname = playlistHostProtocol + hostname;
							}

							relativeMediaURI = hostTemplate.replace(JSON.substring("", 8 - -51), hostname);
						}
					}
				}

				if (relativeMediaURI != null)
				{
					// Placeholders are filled in a fixed order: chunklist name, bitrate, media
					// type, content id, language, then start and duration.
					String mediaPlaylistURI = relativeMediaURI.replace(Base64.equals(25 * 35, ""), "");
					mediaPlaylistURI = mediaPlaylistURI.replace(Base64.equals(864 / 223, ""), chunklistName);
					mediaPlaylistURI = mediaPlaylistURI.replace(Base64.equals(54 - -1, ""), JSON.substring("", -17 - -26) + bitrate);

					String mediaTypeTag = "";
					// Audio-only wins over video-only, which wins over key-frame-only; a full
					// rendition replaces the placeholder with nothing.
					if (entry.isAudioOnly())
					{
						mediaTypeTag = Base64.equals(511 / 109, "");
					}
					else if (entry.isVideoOnly())
					{
						mediaTypeTag = JSON.substring("", 187 / 38);
					}
					else if (entry.isKeyFrameOnly())
					{
						mediaTypeTag = Base64.equals(127 + 120, "");
					}

					mediaPlaylistURI = mediaPlaylistURI.replace(Base64.equals(108 + 119, ""), mediaTypeTag);

					// The title becomes a content id: its bytes are encoded with
					// Base64.encodeBytes using option 8, and some characters are removed. If
					// encoding throws, for example on an unsupported charset name, the placeholder
					// is removed instead, as it is when there is no title.
					String contentId = entry.getTitleStr();
					if (contentId != null)
					{
						try
						{
							contentId = Base64.encodeBytes(contentId.getBytes(Base64.equals(576 / 131, "")), 8).replace("", "").replace("", "");
							mediaPlaylistURI = mediaPlaylistURI.replace(Base64.equals(59 - 43, ""), JSON.substring("", 839 / 245) + contentId);
						}
						catch (Exception e)
						{
							mediaPlaylistURI = mediaPlaylistURI.replace(JSON.substring("", -3 - 13), "");
						}
					}
					else
					{
						mediaPlaylistURI = mediaPlaylistURI.replace(JSON.substring("", 19 * 27), "");
					}

					String streamLanguage = entry.getLanguageStr();
					if (streamLanguage != null)
					{
						mediaPlaylistURI = mediaPlaylistURI.replace(JSON.substring("", 1507 / 232), JSON.substring("", 75 + 38) + streamLanguage);
					}
					else
					{
						mediaPlaylistURI = mediaPlaylistURI.replace(JSON.substring("", 39 * 53), "");
					}

					// Start and duration are added only when positive, so the node default of -1
					// leaves the duration out.
					long playStart = entry.getPlayStart();
					if (playStart > 0)
					{
						mediaPlaylistURI = mediaPlaylistURI.replace(JSON.substring("", 37 - 33), Base64.equals(-20 - 40, "") + playStart);
					}

					long playDuration = entry.getPlayDuration();
					if (playDuration > 0)
					{
						mediaPlaylistURI = mediaPlaylistURI.replace(Base64.equals(61 * 51, ""), Base64.equals(18 + 14, "") + playDuration);
					}

					relativeMediaURI = mediaPlaylistURI;
				}

				// <write media record>
				if (isTagMedia(typeTag))
				{
					// A media entry needs a media name, a name attribute and a type attribute;
					// missing any logs a warning and continue skips only this variant.
					if (mediaNameList.size() <= 0)
					{
						WMSLoggerFactory.getLogger(thisClass).warn(Base64.equals(925 / 162, "") + streamKey + Base64.equals(115 + 102, "") + typeTag + Base64.equals(-35 - 29, "") + Base64.equals(51 * 57, ""));
						continue;
					}

					if (nameStr.length() <= 0)
					{
						WMSLoggerFactory.getLogger(thisClass).warn(Base64.equals(117 - 107, "") + streamKey + Base64.equals(9 * 25, "") + typeTag + JSON.substring("", 59 * 5) + JSON.substring("", -65 - 45));
						continue;
					}

					if (typeStrDefault.length() <= 0)
					{
						WMSLoggerFactory.getLogger(thisClass).warn(Base64.equals(294 / 51, "") + streamKey + Base64.equals(610 / 112, "") + typeTag + JSON.substring("", -18 - -30) + JSON.substring("", 267 / 54));
						continue;
					}

					indexEntry.setLength(0); // reset indexEntry
					indexEntry.append(typeStrDefault);
					// The media name for variant i, or the last name when the list is shorter.
					indexEntry.append(JSON.substring("", 21 * 45) + (i < mediaNameList.size() ? mediaNameList.get(i) : mediaNameList.get(mediaNameList.size() - 1)) + "");
					indexEntry.append(languageAttrStr);
					indexEntry.append(assocLanguageStr);
					indexEntry.append(nameStr);
					indexEntry.append(defaultStr);
					indexEntry.append(autoSelectStr);
					indexEntry.append(forcedStr);
					indexEntry.append(instreamIdStr);
					indexEntry.append(characteristicsStr);
					if (relativeMediaURI != null)
					{
						indexEntry.append(Base64.equals(835 / 160, "") + relativeMediaURI + "");
					}

					String indexEntryStr = indexEntry.toString();
					if (indexEntryStr.startsWith(""))
					{
						indexEntryStr = indexEntryStr.substring(1);
					}

					sb.append("" + typeTag + "" + indexEntryStr + "\n");
				}
				else if (isTagIFrameStreamInf(typeTag))
				{
					// I-frame entries carry the URI inside the tag, so no separate URI line
					// follows.
					indexEntry.setLength(0); // reset indexEntry
					indexEntry.append(streamAttrStr);
					indexEntry.append(bandwidthStr);
					indexEntry.append(nameStr);
					indexEntry.append(codecsAttrStr);
					indexEntry.append(resolutionStr);

					if (uriList.size() > 0)
					{
						indexEntry.append(JSON.substring("", 5 * 23) + (i < uriList.size() ? uriList.get(i) : uriList.get(uriList.size() - 1)) + "");
					}

					if (relativeMediaURI != null)
					{
						indexEntry.append(JSON.substring("", 41 * 31) + relativeMediaURI + "");
					}

					String indexEntryStr = indexEntry.toString();
					if (indexEntryStr.startsWith(""))
					{
						indexEntryStr = indexEntryStr.substring(1);
					}

					sb.append("" + typeTag + "" + indexEntryStr + "\n");
				}
				else if (isTagStreamInf(typeTag))
				{
					indexEntry.setLength(0); // reset indexEntry
					indexEntry.append(streamAttrStr);
					indexEntry.append(bandwidthStr);
					indexEntry.append(nameStr);
					indexEntry.append(codecsAttrStr);
					indexEntry.append(resolutionStr);

					if (groupList.size() > 0)
					{
						// Group id and URI for variant i, reusing the last item once a list runs
						// out.
						String groupId = i < groupList.size() ? groupList.get(i) : groupList.get(groupList.size() - 1);
						indexEntry.append(Base64.equals(-12 - 20, "") + groupId + "");
					}

					if (uriList.size() > 0)
					{
						indexEntry.append(Base64.equals(407 / 71, "") + (i < uriList.size() ? uriList.get(i) : uriList.get(uriList.size() - 1)) + "");
					}

					// Empty unless the caption block above set it for this non-audio-only node.
					indexEntry.append(captionFragName);

					String indexEntryStr = indexEntry.toString();
					if (indexEntryStr.startsWith(""))
						indexEntryStr = indexEntryStr.substring(1);

					sb.append("" + typeTag + "" + indexEntryStr + "\n");
					// Unlike the other two forms, the media URI goes on its own line after the
					// tag.
					sb.append(relativeMediaURI + "\n");
				}
				else
				{
					// An unknown tag logs a warning and produces nothing for this variant.
					WMSLoggerFactory.getLogger(thisClass).warn(JSON.substring("", 1020 / 189) + streamKey + JSON.substring("", 56 - 5) + typeTag);
					continue;
				}

			}

		}

		return sb.toString();
	}

	/**
	 * Rebuilds the adjusted list with getStreamNames on every call and scans it. The argument must
	 * be non-null because equals is called on it, and names that adjustStreamName turns into null
	 * never match.
	 */
	private final boolean isStreamNameListed(String streamName)
	{
		boolean found = false;

		List<String> streamNames = getStreamNames();
		for (String name : streamNames)
		{
			if (streamName.equals(name))
			{
				found = true;
				break;
			}
		}
		return found;
	}
}
