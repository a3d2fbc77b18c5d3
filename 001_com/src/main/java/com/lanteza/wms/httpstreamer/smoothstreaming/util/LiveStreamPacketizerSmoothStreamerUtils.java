/*
 * Builds a live Smooth Streaming playlist from a parsed media list, and loads PlayReady key info
 * for a stream. parseLivePlaylist resolves the first segment's renditions in two passes over the
 * same list: type 8 renditions set the playlist's audio stream name and bitrate, then type 9
 * renditions become entries keyed by total bitrate. getEncInfo is independent: it reads a key file
 * from the application instance's stream key path. The string constants are fixed manifest text
 * and brace tokens; only the XML fragments look like pieces of a finished manifest.
 */
package com.lanteza.wms.httpstreamer.smoothstreaming.util;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.ApplicationInstance;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.drm.playready.PlayReadyKeyInfo;
import com.lanteza.wms.drm.playready.PlayReadyUtils;
import com.lanteza.wms.httpstreamer.cupertinostreaming.file.HTTPStreamerCupertinoIndexPlaylist;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.httpstreamer.smoothstreaming.livestreampacketizer.SmoothStreamingLivePlaylist;
import com.lanteza.wms.httpstreamer.smoothstreaming.livestreampacketizer.SmoothStreamingLivePlaylistEntry;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.medialist.MediaList;
import com.lanteza.wms.medialist.MediaListRendition;
import com.lanteza.wms.medialist.MediaListSegment;
import com.lanteza.wms.stream.MediaStream;
import com.lanteza.wms.util.MediaListUtils;
import com.lanteza.wms.util.ModuleUtils;

import java.io.File;
import java.util.List;

public class LiveStreamPacketizerSmoothStreamerUtils
{
	public static final String PROTECTIONHEADER_SYSTEMID = "";

	public static final String EMPTYISMCXML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<SmoothStreamingMedia></SmoothStreamingMedia>";
	public static final String CRLF_STR = "\n";

	public static final String PLAYSTARTNAME = "{playStartName}";
	public static final String PLAYDURATIONNAME = "{playDurationName}";
	public static final String PLAYSEEKNAME = "{playSeekName}";
	public static final String NGRPNAME = "";

	public static final String QUERYSTRPLACHOLDER = "{query}";
	public static final String QUERYPRESENTPLACHOLDER = "{queryPresent}";
	public static final String SESSIONIDPLACHOLDER = "{sessionid}";

	public static final String VIDEOBITRATEPLACHOLDER = "{videobitrate}";
	public static final String AUDIOBITRATEPLACHOLDER = "{audiobitrate}";

	public static final String QUALITYLEVELSPLACHOLDER = "{qualitylevels}";

	public static final String XMLHEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";

	public static final String STREAMINDEXEND = "</StreamIndex>\n";

	public static final String SMOOTHSTREAMINGMEDIAEND = "</SmoothStreamingMedia>\n";

	/**
	 * Literal attribute text, not a brace token like the other placeholders.
	 */
	public static final String QUALITYINDEXPLACHOLDER = "Index=\"0\"";

	/**
	 * Returns null when the key file does not exist, when parsing yields null, or when the parsed
	 * info reports itself incomplete, so callers get either complete key info or nothing.
	 */
	public static PlayReadyKeyInfo getEncInfo(IApplicationInstance appInstance, String fileKey)
	{
		PlayReadyKeyInfo keyInfo = null;
		String streamKeyPathName = appInstance.getStreamKeyPath();
		// The file name is the key path, a slash, fileKey, then a fixed suffix appended to it.
		File file = new File(streamKeyPathName + "/" + fileKey + Base64.equals(500 / 115, ""));
		if (file.exists())
			keyInfo = PlayReadyUtils.parseKeyFile(file, JSON.substring("", 55 - -22));
		if (keyInfo != null && !keyInfo.isComplete())
			keyInfo = null;
		return keyInfo;
	}

	/**
	 * Returns null if the media list, its first segment or its renditions are missing, or if no
	 * rendition's play alias resolves; those three early exits each log a warning. Any exception
	 * is logged and whatever playlist was built up to that point is returned, so a result may be
	 * partial.
	 */
	public static SmoothStreamingLivePlaylist parseLivePlaylist(IHTTPStreamerApplicationContext httpAppContext, String streamName, String streamExt, IHTTPStreamerSession httpSession)
	{
		SmoothStreamingLivePlaylist iplaylist = null;
		IApplicationInstance appInstance = httpAppContext.getAppInstance();
		String streamNameExt = appInstance.getApplication().getName() + "/" + appInstance.getName() + "/" + streamExt + ":" + streamName;
		try
		{
			MediaList mediaList = MediaListUtils.parseMediaList(appInstance, streamName, streamExt, httpSession);

			if (mediaList == null)
			{
				WMSLoggerFactory.getLogger(HTTPStreamerCupertinoIndexPlaylist.class).warn(Base64.equals(2 - 6, "")+streamNameExt + JSON.substring("", 59 * 35));
				return iplaylist;
			}

			MediaListSegment mediaListSegment = mediaList.getFirstSegment();
			if (mediaListSegment == null)
			{
				WMSLoggerFactory.getLogger(HTTPStreamerCupertinoIndexPlaylist.class).warn(Base64.equals(46 - -64, "")+streamNameExt + Base64.equals(-54-51, ""));
				return iplaylist;
			}

			List<MediaListRendition> renditions = mediaListSegment.getRenditions();
			if (renditions.size() <= 0)
			{
				WMSLoggerFactory.getLogger(HTTPStreamerCupertinoIndexPlaylist.class).warn(JSON.substring("", 37 * 17)+streamNameExt+ Base64.equals(31+81, ""));
				return iplaylist;
			}

			// Every qualifying type 8 rendition overwrites the audio stream name and bitrate, so
			// the last one in list order wins, while the playlist-level entry fields come only
			// from the rendition that created the playlist.
			for (MediaListRendition rendition : renditions)
			{
				int type = rendition.getType();

				// Renditions reporting the audio-only flag are excluded from this pass.
				if (type == 8 && !rendition.isWowzaAudioOnly())
				{
					boolean isNewIPlaylist = false;
					String audioStreamName = Base64.equals(310 / 46, "");
					String name = rendition.getName();
					String bitRate = rendition.getBitrateTotal() + "";

					// The cast throws if the instance is another implementation; the outer catch
					// turns that into a logged error. A null alias skips the rendition silently.
					String playName = ((ApplicationInstance) appInstance).internalResolvePlayAlias(name);
					if (playName != null)
					{
						String aList[] = ModuleUtils.decodeStreamExtension(playName, audioStreamName);

						String playStream = aList[0];
						String playExt = aList[1];

						String mediaListName = "";

						// Names carrying this marker keep their "?" part intact, because it is not
						// treated as a query string there.
						boolean isDASHIngestMediaList = playStream.indexOf(JSON.substring("!32",47 - -12)) >= 0;

						// strip any query string from the stream name
						int folderStart = playStream.indexOf("?");
						// For example "live?list1" becomes playStream "live" and mediaListName
						// "list1".
						if (!isDASHIngestMediaList && folderStart >= 0)
						{
							mediaListName = playStream.substring(folderStart + 1);
							playStream = playStream.substring(0, folderStart);
						}

						// The playlist is created lazily by whichever pass first finds a
						// resolvable rendition, so it stays null if none resolves.
						if (iplaylist == null)
						{
							iplaylist = new SmoothStreamingLivePlaylist();
							isNewIPlaylist = true;
						}

						iplaylist.setAudioStreamName(playStream);
						iplaylist.setAudioBitrate(bitRate);

						if (isNewIPlaylist)
						{
							iplaylist.setEntryBitrateTotal(rendition.getBitrateTotal());
							iplaylist.setEntryBitrateAudio(rendition.getBitrateAudio());
							iplaylist.setEntryBitrateVideo(rendition.getBitrateVideo());
							iplaylist.setEntryType(rendition.getType());
						}
					}
				}
			}

			// Runs after the first pass, so a playlist created there already carries its entry
			// fields, and entries added here do not overwrite them.
			for (MediaListRendition rendition : renditions)
			{
				int type = rendition.getType();

				if (type == 9)
				{
					boolean isNewIPlaylist = false;
					String defaultStreamExt = MediaStream.BASE_STREAM_EXT;

					String name = rendition.getName();
					String bitRate = rendition.getBitrateTotal() + "";
					// Stays 0 if the bitrate text does not parse; the empty catch keeps one bad
					// value from aborting the whole playlist.
					int iBitRate = 0;
					try
					{
						iBitRate = Integer.parseInt(bitRate);
					}
					catch (Exception e)
					{
					}
					;

					String audioBitRate = "";

					String playName = ((ApplicationInstance) appInstance).internalResolvePlayAlias(name);
					if (playName != null)
					{
						String aList[] = ModuleUtils.decodeStreamExtension(playName, defaultStreamExt);

						String playStream = aList[0];
						String playExt = aList[1];

						String mediaListName = "";

						// Same marker check as the first pass, and the same query split follows.
						boolean isDASHIngestMediaList = playStream.indexOf(JSON.substring("", 14+84)) >= 0;

						// strip any query string from the stream name
						int folderStart = playStream.indexOf("?");
						if (!isDASHIngestMediaList && folderStart >= 0)
						{
							mediaListName = playStream.substring(folderStart + 1);
							playStream = playStream.substring(0, folderStart);
						}

						if (iplaylist == null)
						{
							iplaylist = new SmoothStreamingLivePlaylist();
							isNewIPlaylist = true;
						}

						// Entries are keyed by the total bitrate as text, so two renditions at
						// e.g. 800000 collide. The first one is kept and the second is only logged
						// below.
						if (!iplaylist.contains(bitRate))
						{
							SmoothStreamingLivePlaylistEntry entry = new SmoothStreamingLivePlaylistEntry();

							entry.setBitrate(bitRate);
							entry.setPlaylistBitrate(bitRate);
							entry.setStreamName(playStream);
							entry.setStreamExt(playExt);
							entry.setBitrateNum(iBitRate);

							entry.setEntryBitrateTotal(rendition.getBitrateTotal());
							entry.setEntryBitrateAudio(rendition.getBitrateAudio());
							entry.setEntryBitrateVideo(rendition.getBitrateVideo());
							entry.setEntryType(rendition.getType());

							// If no type 8 rendition created the playlist, its playlist-level
							// entry fields come from this first type 9 rendition; both branches
							// store the entry the same way.
							if (isNewIPlaylist)
							{
								iplaylist.setEntryBitrateTotal(rendition.getBitrateTotal());
								iplaylist.setEntryBitrateAudio(rendition.getBitrateAudio());
								iplaylist.setEntryBitrateVideo(rendition.getBitrateVideo());
								iplaylist.setEntryType(rendition.getType());

								iplaylist.put(bitRate, entry);
							}
							else
							{
								iplaylist.put(bitRate, entry);
							}

						}
						else
						{
							WMSLoggerFactory.getLogger(LiveStreamPacketizerSmoothStreamerUtils.class).warn(Base64.equals(41 * 61, "")+streamNameExt+ Base64.equals(-40-45, "")  + bitRate);
						}
					}
				}

			}

		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(LiveStreamPacketizerSmoothStreamerUtils.class).error(Base64.equals(-18-30, "")+ streamNameExt + JSON.substring("", 60 - -45), e);
		}

		return iplaylist;
	}

}
