/*
 * Maps bitrate strings to live stream names and answers manifest, bootstrap and fragment requests
 * by finding each stream's HDS live packetizer. The map is filled once in init. For a plain stream
 * it holds one entry under "0". For a media list it holds one entry per rendition of type 9 that
 * is not audio only, keyed by the rendition's total bitrate. Every read and write of the map locks
 * on it, and the lists handed out are copies. open and close do nothing, and indexFile only calls
 * the inherited no-argument init.
 */
package com.lanteza.wms.httpstreamer.sanjosestreaming.file;

import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.httpstreamer.sanjosestreaming.livestreampacketizer.LiveStreamPacketizerSanJose;
import com.lanteza.wms.httpstreamer.sanjosestreaming.livestreampacketizer.LiveStreamPacketizerSanJoseChunk;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.medialist.MediaList;
import com.lanteza.wms.medialist.MediaListRendition;
import com.lanteza.wms.medialist.MediaListSegment;
import com.lanteza.wms.stream.livepacketizer.ILiveStreamPacketizer;
import com.lanteza.wms.timedtext.model.TimedTextRequest;
import com.lanteza.wms.util.MediaListUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The index of a live HDS stream, or of the live streams of a media list (SMIL) by bitrate. Its fragments, bootstrap
 * data and manifest come from the streams' live packetizers.
 */
public class HTTPStreamerSanJoseLiveIndex extends HTTPStreamerSanJoseIndexBase
{
	/**
	 * Insertion order is kept, so stream numbers in getChunk and the order of getBitrates follow
	 * the media list order. Two renditions with the same total bitrate share a key, and the later
	 * one replaces the earlier.
	 */
	private Map<String, String> streamsByBitrate = new LinkedHashMap<String, String>();

	@Override
	public void init(IHTTPStreamerApplicationContext appContext, IHTTPStreamerSession httpStreamerSession, String playPath, String streamExt, String streamName, long playStart, long playDuration, long playSeek, TimedTextRequest timedTextRequest, String vodTranscodeNGRP)
	{
		super.init(appContext, httpStreamerSession, playPath, streamExt, streamName, playStart, playDuration, playSeek, timedTextRequest, vodTranscodeNGRP);
		// Any content type other than 2 is handled as a single stream, stored under the key "0".
		if (appInstance.getMediaReaderContentType(streamExt) != 2)
		{
			synchronized (streamsByBitrate)
			{
				streamsByBitrate.put("0", streamName);
			}
			return;
		}

		// Set before parsing so that a failed parse or a list with no first segment leaves the
		// index marked for reload.
		reloadMediaList = true;
		MediaList mediaList = MediaListUtils.parseMediaList(appInstance, streamName, streamExt, httpStreamerSession);
		MediaListSegment segment = mediaList == null ? null : mediaList.getFirstSegment();
		if (segment == null)
		{
			WMSLoggerFactory.getLogger(HTTPStreamerSanJoseLiveIndex.class).warn("init: no media list: " + appInstance.getContextStr() + "/" + streamExt + ":" + streamName);
			return;
		}
		synchronized (streamsByBitrate)
		{
			for (MediaListRendition rendition : segment.getRenditions())
			{
				// Only renditions of type 9 that are not audio only become entries.
				if (rendition.getType() != 9 || rendition.isWowzaAudioOnly())
					continue;
				streamsByBitrate.put(String.valueOf(rendition.getBitrateTotal()), rendition.getName());
			}
			// If no rendition qualified, the map stays empty and reloadMediaList stays true.
			reloadMediaList = streamsByBitrate.isEmpty();
		}
	}

	@Override
	public void open()
	{
	}

	@Override
	public void indexFile(IHTTPStreamerSession httpStreamerSession)
	{
		// This calls the inherited no-argument init, not the overload above, so the stream map is
		// not rebuilt here.
		init();
	}

	@Override
	public void close()
	{
	}

	@Override
	public List<String> getStreamNamesRaw()
	{
		synchronized (streamsByBitrate)
		{
			return new ArrayList<String>(streamsByBitrate.values());
		}
	}

	@Override
	public List<String> getStreamNames()
	{
		List<String> streamNames = new ArrayList<String>();
		for (String name : getStreamNamesRaw())
		{
			// Names for which adjustStreamName returns null are dropped, so positions here can
			// differ from getStreamNamesRaw.
			String adjustedName = adjustStreamName(name);
			if (adjustedName != null)
				streamNames.add(adjustedName);
		}
		return streamNames;
	}

	@Override
	public List<Long> getBitrates()
	{
		List<Long> bitrates = new ArrayList<Long>();
		synchronized (streamsByBitrate)
		{
			// Every key was written either from a number or as "0", so Long.valueOf does not fail
			// here.
			for (String bitrate : streamsByBitrate.keySet())
				bitrates.add(Long.valueOf(bitrate));
		}
		return bitrates;
	}

	@Override
	public String bitrateStrToStreamName(String bitrateStr)
	{
		String name = null;
		synchronized (streamsByBitrate)
		{
			// With exactly one stream, any bitrate string resolves to it. For example, a request
			// for "800000" against the map {"0"=name} returns that name, while with two streams an
			// unknown bitrate gives null.
			name = streamsByBitrate.size() == 1 ? streamsByBitrate.values().iterator().next() : streamsByBitrate.get(bitrateStr);
		}
		return name == null ? null : adjustStreamName(name);
	}

	private LiveStreamPacketizerSanJose getPacketizer(String name)
	{
		// Without a session, or without a packetizer name from it, no packetizer can be looked up.
		String packetizerName = httpStreamerSession == null ? null : httpStreamerSession.getLiveStreamingPacketizer();
		if (name == null || packetizerName == null)
			return null;
		ILiveStreamPacketizer packetizer = appInstance.getStreams().getLiveStreamPacketizer(name, packetizerName, false);
		// A packetizer of any other kind is treated as absent.
		return packetizer instanceof LiveStreamPacketizerSanJose ? (LiveStreamPacketizerSanJose)packetizer : null;
	}

	@Override
	public byte[] getABSTData(String bitrate)
	{
		LiveStreamPacketizerSanJose packetizer = getPacketizer(bitrateStrToStreamName(bitrate));
		return packetizer == null ? null : packetizer.getABSTFullData();
	}

	@Override
	public String getPlaylistStr()
	{
		List<String> streamNames = getStreamNames();
		Map<String, LiveStreamPacketizerSanJose> packetizers = new LinkedHashMap<String, LiveStreamPacketizerSanJose>();
		for (String name : streamNames)
		{
			LiveStreamPacketizerSanJose packetizer = getPacketizer(name);
			// If any stream lacks its packetizer, the whole manifest is null rather than a partial
			// one.
			if (packetizer == null)
				return null;
			packetizers.put(name, packetizer);
		}
		return LiveStreamPacketizerSanJose.getMultibitratePlaylistF4M(null, this, streamNames, packetizers);
	}

	@Override
	public LiveStreamPacketizerSanJoseChunk getChunk(int streamNumber, long fragmentNumber)
	{
		List<String> streamNames = getStreamNames();
		// streamNumber indexes the adjusted names list, which is in map insertion order.
		if (streamNumber < 0 || streamNumber >= streamNames.size())
			return null;
		LiveStreamPacketizerSanJose packetizer = getPacketizer(streamNames.get(streamNumber));
		return packetizer == null ? null : packetizer.getChunkByIndex(fragmentNumber);
	}
}
