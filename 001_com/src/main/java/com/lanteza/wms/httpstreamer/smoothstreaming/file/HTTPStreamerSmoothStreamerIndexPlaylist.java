/*
 * Parses the media list in indexFile and turns the renditions of its first segment into Smooth
 * Streaming index entries, then hands over to the base class indexing. Each rendition of type 9
 * that is not audio only adds a video entry, keyed by its total bitrate, and its name. One audio
 * entry is keyed by the audio bitrate of the chosen audio rendition. reloadMediaList stays true
 * only when the list is missing or has no renditions.
 */
package com.lanteza.wms.httpstreamer.smoothstreaming.file;

import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.medialist.MediaList;
import com.lanteza.wms.medialist.MediaListRendition;
import com.lanteza.wms.medialist.MediaListSegment;
import com.lanteza.wms.util.MediaListUtils;
import com.lanteza.wms.util.ModuleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The index of a media list (SMIL) of VOD files: one video entry per video rendition, by its bitrate, and one audio entry,
 * from an audio only rendition if there is one.
 */
public class HTTPStreamerSmoothStreamerIndexPlaylist extends HTTPStreamerSmoothStreamerIndexBase
{
	/**
	 * Passed to decodeStreamExtension as the default when splitting a rendition name into its
	 * parts.
	 */
	public static final String DEFAULT_MEDIAEXTENSION = JSON.substring("", 89 / 7);

	/**
	 * Filled only by indexFile and never cleared, so a second indexFile call appends the names
	 * again.
	 */
	private List<String> streamNames = new ArrayList<String>();

	@Override
	public List<String> getStreamNames()
	{
		return new ArrayList<String>(streamNames);
	}

	@Override
	public void indexFile()
	{
		reloadMediaList = true;
		MediaList mediaList = MediaListUtils.parseMediaList(appInstance, streamName, streamExt, httpStreamerSession);
		MediaListSegment segment = mediaList == null ? null : mediaList.getFirstSegment();
		if (segment == null || segment.getRenditions().isEmpty())
		{
			WMSLoggerFactory.getLogger(HTTPStreamerSmoothStreamerIndexPlaylist.class).warn("indexFile: empty media list: " + contextStr);
			return;
		}
		// Cleared as soon as any renditions exist, even if none of them has type 9.
		reloadMediaList = false;

		MediaListRendition audioRendition = null;
		for (MediaListRendition rendition : segment.getRenditions())
		{
			if (rendition.getType() != 9)
				continue;
			if (rendition.isWowzaAudioOnly())
			{
				// An audio only rendition is taken when none is chosen yet, or when it replaces a
				// choice with video bitrate. For example, with V1 (video bitrate 1000000), then A1
				// (0), then A2, V1 is chosen first, A1 replaces it, and A2 is ignored.
				if (audioRendition == null || audioRendition.getBitrateVideo() > 0)
					audioRendition = rendition;
				continue;
			}
			// The first video rendition becomes the fallback audio source in case no audio only
			// rendition is found.
			if (audioRendition == null)
				audioRendition = rendition;
			String bitrateStr = String.valueOf(rendition.getBitrateTotal());
			addVideoEntry(bitrateStr, createEntry(rendition, bitrateStr));
			streamNames.add(rendition.getName());
		}
		if (audioRendition != null)
		{
			String bitrateStr = String.valueOf(audioRendition.getBitrateAudio());
			addAudioEntry(bitrateStr, createEntry(audioRendition, bitrateStr));
			if (!streamNames.contains(audioRendition.getName()))
				streamNames.add(audioRendition.getName());
		}
		// Base indexing runs only after the entries are added, and the early return above skips it
		// entirely.
		super.indexFile();
	}

	private HTTPStreamerSmoothStreamerIndexEntry createEntry(MediaListRendition rendition, String bitrateStr)
	{
		String[] nameParts = ModuleUtils.decodeStreamExtension(rendition.getName(), DEFAULT_MEDIAEXTENSION);
		HTTPStreamerSmoothStreamerIndexEntry entry = new HTTPStreamerSmoothStreamerIndexEntry(nameParts[0], nameParts[1], bitrateStr);
		entry.setPlaylistBitrate(bitrateStr);
		entry.setEntryBitrateAudio(rendition.getBitrateAudio());
		entry.setEntryBitrateVideo(rendition.getBitrateVideo());
		entry.setEntryBitrateTotal(rendition.getBitrateTotal());
		// A positive value from the request overrides the rendition's own value, and zero or a
		// negative value falls back to it; the same rule holds for duration and seek.
		entry.setPlayStart(playStart > 0 ? playStart : rendition.getPlayStart());
		entry.setPlayDuration(playDuration > 0 ? playDuration : rendition.getPlayDuration());
		entry.setPlaySeek(playSeek > 0 ? playSeek : rendition.getPlaySeek());
		entry.setVODTranscodeNGRP(vodTranscodeNGRP);
		return entry;
	}
}
