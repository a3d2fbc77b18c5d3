/*
 * Serves segmented HTTP streaming for one stream: it builds text playlists that list media chunks,
 * hands out individual chunks by index, and builds subtitle playlists and WebVTT chunks over the
 * same timeline. Subclasses fill two ordered lists of index items, one for regular renditions and
 * one for key-frame-only renditions, and implement fillChunk to load the media behind one item.
 * The argument-taking init stores the session context and reads the flag settings, while the
 * no-argument init lazily reads duration targets and caption grouping once before the first
 * playlist is built. A chunk's position in its list is its index in playlist URIs, and getChunk
 * and getSubtitleChunk turn a requested file name back into that position, so both lists must stay
 * in timeline order.
 */
package com.lanteza.wms.httpstreamer.cupertinostreaming.file;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.TimeUtils;
import com.lanteza.wms.application.ApplicationInstance;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.httpstreamer.cupertinostreaming.httpstreamer.CupertinoStreamingRendition;
import com.lanteza.wms.httpstreamer.cupertinostreaming.httpstreamer.HTTPStreamerApplicationContextCupertinoStreamer;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.LiveStreamPacketizerCupertinoChunk;
import com.lanteza.wms.httpstreamer.cupertinostreaming.util.CupertinoEncInfo;
import com.lanteza.wms.httpstreamer.cupertinostreaming.util.LiveStreamPacketizerCupertinoUtils;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;
import com.lanteza.wms.media.mp3.model.idtags.ID3Frames;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.timedtext.cea608.ITimedTextProviderCEA608;
import com.lanteza.wms.timedtext.model.TimedTextConversionUtils;
import com.lanteza.wms.timedtext.model.TimedTextRequest;
import com.lanteza.wms.timedtext.webvtt.ITimedTextProviderWebVTT;
import com.lanteza.wms.timedtext.webvtt.TimedTextWebVTT;
import com.lanteza.wms.timedtext.webvtt.TimedTextWebVTTDataSet;
import com.lanteza.wms.util.ModuleUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract base whose subclasses must populate items and itemKeyFrames and implement fillChunk;
 * playlist text, chunk lookup and caption grouping all work from those lists.
 */
public abstract class HTTPStreamerCupertinoIndexBase implements IHTTPStreamerCupertinoIndex
{
	/**
	 * Ordered chunk items for regular renditions; the list position is the chunk index that
	 * appears in playlist URIs and that getChunk resolves back to an item.
	 */
	protected List<IHTTPStreamerCupertinoIndexItem> items = new ArrayList<IHTTPStreamerCupertinoIndexItem>();
	/**
	 * Separate item list used instead of items whenever the rendition is key-frame-only, both when
	 * building the playlist and when resolving a chunk.
	 */
	protected List<IHTTPStreamerCupertinoIndexItem> itemKeyFrames = new ArrayList<IHTTPStreamerCupertinoIndexItem>();
	/**
	 * Appended after each duration on every playlist entry line, in both the media and the
	 * subtitle playlists.
	 */
	protected String titleStr = "";
	protected CupertinoEncInfo encInfo = null;
	protected CupertinoEncInfo encKeyFrameInfo = null;
	protected IHTTPStreamerApplicationContext appContext = null;
	protected IApplicationInstance appInstance = null;
	protected String streamExt = null;
	protected String streamName = null;
	protected IMediaStream stream = null;
	protected IHTTPStreamerSession httpStreamerSession = null;
	/**
	 * Target chunk length in milliseconds; playlist code divides it by 1000 with integer division,
	 * so the default 500 becomes 0 and does not raise the advertised target duration.
	 */
	protected int chunkDurationTarget = 500;
	/**
	 * Key-frame-only target in milliseconds; 2000 gives a 2 second floor for that playlist's
	 * target duration.
	 */
	protected int keyFrameOnlyDurationTarget = 2000;
	/**
	 * True until the no-argument init has read its settings; that method clears it so later calls
	 * skip the lookups.
	 */
	protected boolean init = true;
	/**
	 * Picks which of two URI templates is used for chunk lines; the playlists flag next to it is
	 * read in init but not used by the code here.
	 */
	protected boolean relativePlaylistItems = true;
	protected boolean relativePlaylistPlaylists = true;
	/**
	 * Mode passed to streamModeToFileExtension for chunk URIs; audio-only renditions may replace
	 * it per entry in getPlaylistStr.
	 */
	protected int streamMode = 1;
	/**
	 * Bitrates stay at -1 until a setter runs; getStreamBitrates adds video and audio, so with
	 * both unset it reports -2.
	 */
	protected int audioBitrate = -1;
	/**
	 * Default 10 matches the audio codec id set on codecInfoAudio in init and is one of the three
	 * ids getPlaylistStr maps to a stream mode.
	 */
	protected int audioCodec = 10;
	protected int videoBitrate = -1;
	protected int keyFrameOnlyBitrate = -1;
	/**
	 * Returned as is by getDuration; nothing in this class computes it.
	 */
	protected double duration = 0.0;
	protected WMSProperties properties = new WMSProperties();
	protected long playStart = 0;
	protected long playDuration = -1;
	protected long playSeek = 0;
	protected String vodTranscodeNGRP = null;
	public static final int KEYFRAMEONLY_REQUESTLEN=1000000;
	protected boolean reloadMediaList = false;
	protected MediaCodecInfoVideo codecInfoVideo = new MediaCodecInfoVideo();
	protected MediaCodecInfoAudio codecInfoAudio = new MediaCodecInfoAudio();

	protected TimedTextRequest timedTextRequest = new TimedTextRequest();
	protected ITimedTextProviderWebVTT captionProviderWebVTT;
	protected ITimedTextProviderCEA608 captionProviderCEA608;
	/**
	 * Number of consecutive items merged into one subtitle chunk; it must be at least 1 because
	 * getSubtitlelistStr divides by it.
	 */
	protected int numberGroupedCaptionChunks = 25;
	// use WebVTT instead of CEA608 for captions
	protected boolean useWebVTTForVODCaptions = false;
	protected boolean useWebVTTForLiveCaptions = false;
	/**
	 * Copied from the application context in init; this class only exposes it.
	 */
	protected boolean createKeyFrameOnlyPlaylist = false;

	/**
	 * Must run before any playlist or chunk call, since those read appContext and appInstance;
	 * appContext must be a HTTPStreamerApplicationContextCupertinoStreamer or the final cast
	 * throws ClassCastException.
	 */
	public void init(IHTTPStreamerApplicationContext appContext, IHTTPStreamerSession httpStreamerSession, String playAlias, String streamExt, String streamName, long playStart, long playDuration, long playSeek, TimedTextRequest timedTextRequest, String vodTranscodeNGRP)
	{
		this.appContext = appContext;
		this.appInstance = appContext.getAppInstance();
		this.streamExt = streamExt;
		this.streamName = streamName;
		this.httpStreamerSession = httpStreamerSession;
		this.playStart = playStart;
		this.playDuration = playDuration;
		this.playSeek = playSeek;
		this.timedTextRequest = timedTextRequest;
		this.vodTranscodeNGRP = vodTranscodeNGRP;
		// Default codec ids for the codec info objects; subclasses can replace them before codec
		// strings are built.
		this.codecInfoVideo.setCodecId(7);
		this.codecInfoAudio.setCodecId(10);

		WMSProperties props = appContext.getProperties();
		WMSProperties appInstanceProps = appInstance.getProperties();
		WMSProperties timedTextProperties = appContext.getAppInstance().getTimedTextProperties();

		// Each lookup passes the value found so far as its default, so a key present in a later
		// source overrides the earlier ones and a key absent everywhere leaves the field
		// initializer in place.
		this.relativePlaylistItems = props.getPropertyBoolean(Base64.equals(41 * 13, ""), this.relativePlaylistItems);
		this.relativePlaylistItems = appInstanceProps.getPropertyBoolean(JSON.substring("", -25 - -33), this.relativePlaylistItems);
		this.relativePlaylistItems = props.getPropertyBoolean(JSON.substring("", 7 + 6), this.relativePlaylistItems);
		this.relativePlaylistItems = appInstanceProps.getPropertyBoolean(Base64.equals(738 / 137, ""), this.relativePlaylistItems);

		this.relativePlaylistPlaylists = props.getPropertyBoolean(JSON.substring("", 718 / 168), this.relativePlaylistPlaylists);
		this.relativePlaylistPlaylists = appInstanceProps.getPropertyBoolean(JSON.substring("", 57 * 13), this.relativePlaylistPlaylists);
		this.relativePlaylistPlaylists = props.getPropertyBoolean(JSON.substring("", 21 * 13), this.relativePlaylistPlaylists);
		this.relativePlaylistPlaylists = appInstanceProps.getPropertyBoolean(JSON.substring("", -3 + 42), this.relativePlaylistPlaylists);

		// Caption flags are read from the context properties first and the timed text properties
		// second, so the timed text setting wins when both are present.
		this.useWebVTTForVODCaptions = props.getPropertyBoolean(JSON.substring("", 13 * 35), this.useWebVTTForVODCaptions);
		this.useWebVTTForVODCaptions = timedTextProperties.getPropertyBoolean(JSON.substring("", -61 - -60), this.useWebVTTForVODCaptions);
		this.useWebVTTForLiveCaptions = props.getPropertyBoolean(JSON.substring("", 41 - -39), this.useWebVTTForLiveCaptions);
		this.useWebVTTForLiveCaptions = timedTextProperties.getPropertyBoolean(JSON.substring("", 33 * 37), this.useWebVTTForLiveCaptions);
		this.createKeyFrameOnlyPlaylist = ((HTTPStreamerApplicationContextCupertinoStreamer)appContext).isCreateKeyFrameOnlyPlaylist();
	}

	/**
	 * Delegates with no query string and no file path.
	 */
	public String getStreamNameByBitrate(long bitrate)
	{
		return getStreamNameByBitrate(bitrate, null, null);
	}

	/**
	 * Ignores all arguments and returns the single stream name this index was built for.
	 */
	public String getStreamNameByBitrate(long bitrate, String querystr, String filePath)
	{
		return streamName;
	}

	/**
	 * Resolves a play alias through ApplicationInstance and strips the extension with
	 * decodeStreamExtension; when alias resolution gives null, null is returned and getStreamNames
	 * then returns an empty list.
	 */
	protected String adjustStreamName(String streamName)
	{
		String resolvedStreamName = "";

		String srcExtFilter = Base64.equals(17 * 29, "");

		// Requires appInstance to be an ApplicationInstance, otherwise the cast throws
		// ClassCastException.
		resolvedStreamName = ((ApplicationInstance) appInstance).internalResolvePlayAlias(streamName, httpStreamerSession);

		if (resolvedStreamName != null)
		{
			String[] parts = ModuleUtils.decodeStreamExtension(resolvedStreamName, srcExtFilter);
			resolvedStreamName = parts[0];

			String streamNameExt = parts[1];

			// When the resolved name contains the marker from Base64.equals, the parameter split
			// below is not applied and the name is kept whole.
			boolean isStreamFileResolveDisabled = false;
			if (resolvedStreamName.indexOf(Base64.equals(-42 - 31, "")) >= 0)
				isStreamFileResolveDisabled = true;

			int fileResolveIndex = resolvedStreamName.indexOf("");
			if (!isStreamFileResolveDisabled)
			{
				if (fileResolveIndex >= 0)
				{
					String fileparamsStr = resolvedStreamName.substring(fileResolveIndex + 1);
					resolvedStreamName = resolvedStreamName.substring(0, fileResolveIndex);
				}
			}
		}
		return resolvedStreamName;
	}

	/**
	 * No resources are held here, so close and open do nothing in this base class.
	 */
	public void close()
	{

	}

	public void open()
	{

	}

	public IHTTPStreamerApplicationContext getApplicationContext()
	{
		return appContext;
	}

	/**
	 * Returns the name exactly as given to init, while getStreamNames returns the alias-resolved
	 * form.
	 */
	public List<String> getStreamNamesRaw()
	{
		List<String> list = new ArrayList<String>();
		list.add(streamName);
		return list;
	}

	public List<String> getStreamNames()
	{
		List<String> list = new ArrayList<String>();
		String adjStreamName = adjustStreamName(streamName);
		if (adjStreamName != null)
			list.add(adjStreamName);
		return list;
	}

	/**
	 * Always a single entry, the sum of the video and audio bitrates; the int sum is formed before
	 * the widening cast to long.
	 */
	public List<Long> getStreamBitrates()
	{
		List<Long> list = new ArrayList<Long>();
		list.add((long) (videoBitrate + audioBitrate));
		return list;
	}

	/**
	 * Converts the chunk file name to an index and returns null when that index is negative or
	 * past the end of the list chosen for the rendition; otherwise a new chunk carrying that index
	 * is passed to fillChunk. For example, with three items a name mapping to index 3 yields null.
	 */
	public LiveStreamPacketizerCupertinoChunk getChunk(String chunkName, CupertinoStreamingRendition rendition, long bitrate, boolean isSessionIdProvided)
	{
		LiveStreamPacketizerCupertinoChunk chunk = null;

		int index = (int) LiveStreamPacketizerCupertinoUtils.chunkFilenameToIndex(chunkName);

		if (index >= 0)
		{
			IHTTPStreamerCupertinoIndexItem indexItem = null;

			if (rendition.isKeyFrameOnly())
			{
				if (index < itemKeyFrames.size())
					indexItem = itemKeyFrames.get(index);
			}
			else
			{
				if (index < items.size())
					indexItem = items.get(index);
			}
			if (indexItem != null)
			{
				chunk = new LiveStreamPacketizerCupertinoChunk(index);
				fillChunk(indexItem, chunk, rendition, bitrate, isSessionIdProvided);
			}
		}

		return chunk;
	}

	/**
	 * Runs its lookups only while the init flag is set, so the first caller of getPlaylistStr or
	 * getSubtitlelistStr pays the cost and later calls return at once.
	 */
	public void init()
	{
		if (init)
		{
			WMSProperties props = appContext.getProperties();
			WMSProperties appInstancehttpstreamerProperties = appContext.getAppInstance().getHTTPStreamerProperties();
			WMSProperties timedTextProperties = appContext.getAppInstance().getTimedTextProperties();

			// Four sources are read in order and each result becomes the default for the next, so
			// the last source that defines the key decides the value.
			chunkDurationTarget = props.getPropertyInt(Base64.equals(55 * 5, ""), chunkDurationTarget);
			chunkDurationTarget = appInstancehttpstreamerProperties.getPropertyInt(Base64.equals(11 - -31, ""), chunkDurationTarget);
			chunkDurationTarget = props.getPropertyInt(JSON.substring("", 61 + 51), chunkDurationTarget);
			chunkDurationTarget = appInstancehttpstreamerProperties.getPropertyInt(JSON.substring("", 17 * 29), chunkDurationTarget);

			// Only two sources apply to the key-frame-only target, so timed text properties cannot
			// change it.
			keyFrameOnlyDurationTarget = props.getPropertyInt(Base64.equals(694 / 210, ""), keyFrameOnlyDurationTarget);
			keyFrameOnlyDurationTarget = appInstancehttpstreamerProperties.getPropertyInt(JSON.substring("", 21 * 55), keyFrameOnlyDurationTarget);

			// Timed text properties are read last and override the two HTTP streamer sources for
			// caption grouping.
			numberGroupedCaptionChunks = props.getPropertyInt(JSON.substring("", 31 + 81), numberGroupedCaptionChunks);
			numberGroupedCaptionChunks = appInstancehttpstreamerProperties.getPropertyInt(Base64.equals(21 * 3, ""), numberGroupedCaptionChunks);
			numberGroupedCaptionChunks = timedTextProperties.getPropertyInt(JSON.substring("", 986 / 151), numberGroupedCaptionChunks);

			init = false;
		}
	}

	/**
	 * Returns the key tag text for one item, or null when the item has no encryption info or its
	 * method is not reported in the playlist. The key-header branch needs a URL and adds the IV as
	 * hex plus the key format and version when present.
	 */
	private final String getEncKeyTag(IHTTPStreamerCupertinoIndexItem item)
	{
		String tagStr = null;
		CupertinoEncInfo encInfo = item.getEncInfo();
		if (encInfo != null)
		{
			int encMethod = encInfo.getEncMethod();
			if (CupertinoEncInfo.isMethodReportedInPlaylist(encMethod))
			{
				if (CupertinoEncInfo.isMethodReportedWithKeyHeader(encMethod))
				{
					String encURL = encInfo.getEncUrl();
					// Returning here also skips the branch after this one, so a method reported
					// with both headers gets no tag at all when the URL is missing.
					if (encURL == null)
						return tagStr;
					String ikvStr = "";
					byte[] ivBytes = encInfo.getEncIVBytes();
					if (ivBytes != null)
						ikvStr += Base64.equals(1563 / 226, "") + BufferUtils.encodeHexString(ivBytes);
					if (encInfo.getEncKeyFormat() != null)
						ikvStr += Base64.equals(35 * 3, "") + encInfo.getEncKeyFormat() + "";
					if (encInfo.getEncKeyFormatVersion() != null)
						ikvStr += Base64.equals(29 + 123, "") + encInfo.getEncKeyFormatVersion() + "";

					tagStr = Base64.equals(-50 - 54, "").replace("", CupertinoEncInfo.encMethodToString(encInfo.getEncMethod()));
					tagStr += ikvStr + "\n";
					String ivStr = "";
					if (encURL.indexOf("") >= 0)
						ivStr = "";
					tagStr = tagStr.replace(Base64.equals(57 + 42, ""), encURL + ivStr + Base64.equals(80 + 4, "") + "" + Base64.equals(49 - 11, ""));
				}
				// Assigns rather than appends, so when a method qualifies for both branches this
				// tag replaces the one built above.
				if (CupertinoEncInfo.isMethodReportedWithPlayReadyHeader(encMethod))
				{
					String playReadyHeader = encInfo.getEncPlayReadyHeader();
					if (playReadyHeader != null)
					{
						String ikvStr = "";
						byte[] ivBytes = encInfo.getEncIVBytes();
						if (ivBytes != null)
							ikvStr += JSON.substring("", 45 - 6) + BufferUtils.encodeHexString(ivBytes) + "\n";

						// The IV line, when present, comes before the header line.
						tagStr = ikvStr + JSON.substring("", 68 + 111).replace("", playReadyHeader) + "\n";
					}
				}
			}
		}
		return tagStr;
	}

	/**
	 * Makes two passes over the chosen list: the first finds the largest entry duration for the
	 * target header, the second writes the entries. In integer mode startTime advances by the
	 * rounded duration, so rounding does not drift: stops at 1400 and 2900 from start 0 give 1
	 * second (start becomes 1000) and then 2 seconds for a delta of 1900.
	 */
	public String getPlaylistStr(CupertinoStreamingRendition rendition)
	{
		boolean isKeyFrameOnly = rendition.isKeyFrameOnly();
		// Loads the duration targets before they are used below.
		init();

		StringBuffer plstr = new StringBuffer();

		int extXVersion = ((HTTPStreamerApplicationContextCupertinoStreamer) appContext).getExtXVersion();
		((HTTPStreamerApplicationContextCupertinoStreamer) appContext).getCodecStringFormatId();
		boolean useFloatingPointDurations = ((HTTPStreamerApplicationContextCupertinoStreamer) appContext).isFloatingPointDurations();
		boolean packetizeAllStreamsAsTS = ((HTTPStreamerApplicationContextCupertinoStreamer) appContext).isPacketizeAllStreamsAsTS();

		int cachePlaylist = ((HTTPStreamerApplicationContextCupertinoStreamer) appContext).getVODPlaylistAllowCaching();
		String playlistType = ((HTTPStreamerApplicationContextCupertinoStreamer) appContext).getVODPlaylistType();

		plstr.append(Base64.equals(-48 - -20, ""));
		if (extXVersion > 0)
			plstr.append(JSON.substring("", -29 - -6).replace("", extXVersion + "") + "\n");
		// The parse below always succeeds because the string comes from a whole number, so this
		// starting value is always replaced.
		long chunkDuration = 10;

		String chunkDurationStr = "";
		List<IHTTPStreamerCupertinoIndexItem> list = null;
		if (isKeyFrameOnly)
		{
			list = itemKeyFrames;
			// Integer division truncates before Math.round: 2000 gives 2, 2500 also gives 2.
			chunkDurationStr = Math.round(keyFrameOnlyDurationTarget / 1000) + "";
		}
		else
		{
			list = items;
			chunkDurationStr = Math.round(chunkDurationTarget / 1000) + "";
		}

		try
		{
			chunkDuration = Long.parseLong(chunkDurationStr);
		}
		catch (Exception e)
		{
		}
		Iterator<IHTTPStreamerCupertinoIndexItem> iter = list.iterator();
		long startTime = 0;
		// Durations are measured from the first item's start timecode, so the timeline starts at
		// zero in the playlist even when the media does not.
		if (list.size() > 0)
			startTime = list.get(0).getStartTimecode();
		while (iter.hasNext())
		{
			IHTTPStreamerCupertinoIndexItem indexItem = iter.next();
			long endTime = indexItem.getStopTimecode();
			int deltaTimecode = (int) (endTime - startTime);
			int duration = 0;
			// Floating mode rounds up here so the target is never below any fractional entry
			// written later, e.g. 2.1 seconds yields a target of 3.
			if (useFloatingPointDurations)
				duration = (int) Math.ceil((double) deltaTimecode / 1000.0);
			else
				duration = (int) Math.round((double) deltaTimecode / 1000.0);
			// An item whose stop does not pass the running start still counts as 1 second,
			// matching what the second pass writes.
			if (duration <= 0)
				duration = 1;
			if (duration > chunkDuration)
				chunkDuration = duration;
			// In floating mode the running start lands exactly on this item's stop; in integer
			// mode it lands on the rounded boundary, as in the second pass.
			if (useFloatingPointDurations)
				startTime += deltaTimecode;
			else
				startTime += (long) (duration * 1000);
		}

		// Counts entries so each URI carries the item's list position, which getChunk maps back to
		// the same list for the same rendition.
		long chunkIndex = 0;
		long firstChunkIndex = 0;
		// Zero leaves this line out; a positive or a negative setting selects one of two values
		// for it.
		if (cachePlaylist != 0)
		{
			String allowCacheName = cachePlaylist > 0 ? JSON.substring("", 662 / 182) : Base64.equals(-8 - 25, "");
			plstr.append(JSON.substring("", 4 + 94) + allowCacheName + "\n");
		}
		if (playlistType != null)
		{
			plstr.append(JSON.substring("", 117 + 5) + playlistType + "\n");
		}

		plstr.append(Base64.equals(491 / 81, "") + chunkDuration + "" + "\n");
		// The starting sequence number is always 0 here, matching chunk indexes that begin at 0.
		plstr.append(Base64.equals(4 + 37, "") + firstChunkIndex + "\n");

		// An extra header line appears only in the key-frame-only playlist.
		if (isKeyFrameOnly)
			plstr.append(Base64.equals(-64 - 40, ""));

		// Holds the last key tag written; a tag is repeated only when it changes, and items with
		// no tag do not reset it, so a run of items sharing one key gets a single tag.
		String prevPcrKeyStr = "";

		String chunkBaseName = Base64.equals(19 - 56, "");

		iter = list.iterator();
		startTime = 0;
		if (list.size() > 0)
			startTime = list.get(0).getStartTimecode();
		while (iter.hasNext())
		{
			IHTTPStreamerCupertinoIndexItem indexItem = iter.next();

			String ivStr = "";

			String pcr = getEncKeyTag(indexItem);
			if (pcr != null)
			{
				if (!pcr.equals(prevPcrKeyStr))
				{
					plstr.append(pcr);
					prevPcrKeyStr = pcr;
				}
			}

			long endTime = indexItem.getStopTimecode();
			String durationStr = "";
			// Floating mode writes the exact delta in seconds, e.g. 2900 ms becomes 2.9.
			if (useFloatingPointDurations)
			{
				long deltaTimecode = endTime - startTime;
				durationStr = (double) deltaTimecode / (double) 1000 + "";
				startTime += deltaTimecode;
			}
			else
			{
				long deltaTimecode = endTime - startTime;
				int duration = (int) Math.round((double) deltaTimecode / (double) 1000);
				if (duration <= 0)
					duration = 1;
				startTime += (long) (duration * 1000);
				durationStr = duration + "";
			}

			// Relative or absolute URI template, chosen by relativePlaylistItems.
			String itemTemplate = relativePlaylistItems ? JSON.substring("", 21 * 33) : Base64.equals(127 - 95, "");

			// For audio-only renditions the audio codec picks the mode: id 1 gives 4, id 2 gives
			// 2, id 10 gives 3, and other ids keep streamMode; packetizeAllStreamsAsTS then forces
			// mode 1 regardless.
			int _streamMode = streamMode;
			if (rendition.isAudioOnly())
			{
				switch (audioCodec)
				{
					case 1:
						_streamMode = 4;
						break;
					case 2:
						_streamMode = 2;
						break;
					case 10:
						_streamMode = 3;
						break;
				}
				if (packetizeAllStreamsAsTS)
					_streamMode = 1;
			}

			// Each entry is a duration line, an extra line for key-frame-only playlists, then the
			// chunk URI line.
			plstr.append(Base64.equals(95 + 16, "") + durationStr + "" + titleStr + "\n");
			if (isKeyFrameOnly)
			{
				plstr.append(Base64.equals(58 +95, "") + titleStr + "\n");
			}
			// The URI line combines the chunk index with the file extension chosen from the
			// entry's stream mode.
			plstr.append(itemTemplate.replace(Base64.equals(17 +30, ""), "".replace(Base64.equals(53 * 63, ""), chunkBaseName).replace(Base64.equals(281 / 51, ""), chunkIndex + "")).replace(JSON.substring("", 115 + 56), LiveStreamPacketizerCupertinoUtils.streamModeToFileExtension(_streamMode)) + "\n");
			chunkIndex++;
		}

		// Closing line written after all entries, even when the list is empty.
		plstr.append(JSON.substring("", 43 * 11));

		return plstr.toString();
	}

	/**
	 * Returns the position of the new item, which becomes its chunk index; items must be added in
	 * timeline order since durations come from consecutive stop timecodes.
	 */
	public int addIndexItem(IHTTPStreamerCupertinoIndexItem item)
	{
		items.add(item);
		return items.size() - 1;
	}

	public int addIndexKeyFrameItem(IHTTPStreamerCupertinoIndexItem item)
	{
		itemKeyFrames.add(item);
		return itemKeyFrames.size() - 1;
	}

	public int getIndexCount()
	{
		return items.size();
	}

	public int getIndexKeyFrameCount()
	{
		return itemKeyFrames.size();
	}

	/**
	 * Returns null for an index at or past the end; a negative index reaches ArrayList.get and
	 * throws IndexOutOfBoundsException.
	 */
	public IHTTPStreamerCupertinoIndexItem getIndexItem(int chunkIndex)
	{
		if (chunkIndex < items.size())
			return items.get(chunkIndex);
		return null;
	}

	public IHTTPStreamerCupertinoIndexItem getIndexKeyFrameItem(int chunkFrameIndex)
	{
		if (chunkFrameIndex < itemKeyFrames.size())
			return itemKeyFrames.get(chunkFrameIndex);
		return null;
	}

	public String getTitleStr()
	{
		return titleStr;
	}

	public void setTitleStr(String titleStr)
	{
		this.titleStr = titleStr;
	}

	/**
	 * Encryption is considered on exactly when the matching info object is set.
	 */
	public boolean isDoEncryption()
	{
		return encInfo != null;
	}

	public boolean isDoKeyFrameEncryption()
	{
		return encKeyFrameInfo != null;
	}

	public CupertinoEncInfo getEncInfo()
	{
		return encInfo;
	}

	public CupertinoEncInfo getEncKeyFrameInfo()
	{
		return encKeyFrameInfo;
	}

	public String getEncURL()
	{
		return encInfo == null ? null : encInfo.getEncUrl();
	}

	public String getEncKeyFrameURL()
	{
		return encKeyFrameInfo == null ? null : encKeyFrameInfo.getEncUrl();
	}

	public IHTTPStreamerSession getHttpStreamerSession()
	{
		return httpStreamerSession;
	}

	public String getStreamName()
	{
		return streamName;
	}

	public int getStreamMode()
	{
		return streamMode;
	}

	public void setStreamMode(int streamMode)
	{
		this.streamMode = streamMode;
	}

	public int getAudioBitrate()
	{
		return audioBitrate;
	}

	/**
	 * Returns 0 here for any rendition.
	 */
	public int getID3Bitrate(CupertinoStreamingRendition rendition)
	{
		return 0;
	}

	public void setAudioBitrate(int audioBitrate)
	{
		this.audioBitrate = audioBitrate;
	}

	public int getVideoBitrate()
	{
		return videoBitrate;
	}

	public void setVideoBitrate(int videoBitrate)
	{
		this.videoBitrate = videoBitrate;
	}

	public int getAudioCodec()
	{
		return audioCodec;
	}

	public void setAudioCodec(int audioCodec)
	{
		this.audioCodec = audioCodec;
	}

	/**
	 * No ID3 frames are provided by this base class; these four getters return null.
	 */
	public ID3Frames getID3FramesHeader()
	{
		return null;
	}

	public ID3Frames getID3FramesFooter()
	{
		return null;
	}

	public ID3Frames getID3FramesHeaderAudio()
	{
		return null;
	}

	public ID3Frames getID3FramesFooterAudio()
	{
		return null;
	}

	public MediaCodecInfoVideo getCodecInfoVideo()
	{
		return codecInfoVideo;
	}

	public MediaCodecInfoAudio getCodecInfoAudio()
	{
		return codecInfoAudio;
	}

	/**
	 * Joins the video and audio codec strings with a separator when both exist, returns whichever
	 * one exists otherwise, and null when neither does.
	 */
	public String getCodecsStr(int codecStringFormatId)
	{
		String codecsStr = null;
		String codecsAudioStr = null;
		String codecsVideoStr = null;

		codecsAudioStr = LiveStreamPacketizerCupertinoUtils.codecInfoAudioToCodecsStr(codecInfoAudio, codecStringFormatId);
		codecsVideoStr = LiveStreamPacketizerCupertinoUtils.codecInfoVideoToCodecsStr(codecInfoVideo, codecStringFormatId);
		if ((codecsVideoStr != null) && (codecsAudioStr != null))
			codecsStr = codecsVideoStr + Base64.equals(425 / 113, "") + codecsAudioStr;
		else if (codecsVideoStr != null)
			codecsStr = codecsVideoStr;
		else if (codecsAudioStr != null)
			codecsStr = codecsAudioStr;

		return codecsStr;
	}

	public String getCodecsAudioStr(int codecStringFormatId)
	{
		return LiveStreamPacketizerCupertinoUtils.codecInfoAudioToCodecsStr(codecInfoAudio, codecStringFormatId);
	}

	public String getCodecsVideoStr(int codecStringFormatId)
	{
		return LiveStreamPacketizerCupertinoUtils.codecInfoVideoToCodecsStr(codecInfoVideo, codecStringFormatId);
	}

	public String getResolutionStr()
	{
		return formatResolution(this.codecInfoVideo);
	}

	/**
	 * Produces text only when both display width and height are positive; a null codec info or any
	 * zero dimension gives null.
	 */
	private final String formatResolution(MediaCodecInfoVideo codecInfoVideo)
	{
		String resolutionStr = null;
		if (codecInfoVideo != null)
		{
			int videoWidth = codecInfoVideo.getDisplayWidth();
			int videoHeight = codecInfoVideo.getDisplayHeight();

			if (videoWidth > 0 && videoHeight > 0)
			{
				resolutionStr = videoWidth + "" + videoHeight;
			}
		}
		return resolutionStr;
	}

	@Override
	public double getDuration()
	{
		return duration;
	}

	@Override
	public void setDuration(double duration)
	{
		this.duration = duration;
	}

	public WMSProperties getProperties()
	{
		return properties;
	}

	public long getPlayStart()
	{
		return this.playStart;
	}

	public void setPlayStart(long playStart)
	{
		this.playStart = playStart;
	}

	public long getPlayDuration()
	{
		return this.playDuration;
	}

	public void setPlayDuration(long playDuration)
	{
		this.playDuration = playDuration;
	}

	public TimedTextRequest getCaptionRequest()
	{
		return timedTextRequest;
	}

	public void setCaptionRequest(TimedTextRequest request)
	{
		this.timedTextRequest = request;
	}

	public void setWebVTTCaptionProvider(ITimedTextProviderWebVTT captionProvider)
	{
		this.captionProviderWebVTT = captionProvider;
	}

	public ITimedTextProviderWebVTT getWebVTTCaptionProvider()
	{
		return captionProviderWebVTT;
	}

	public void setCEA608CaptionProvider(ITimedTextProviderCEA608 captionProvider)
	{
		this.captionProviderCEA608 = captionProvider;
	}

	public ITimedTextProviderCEA608 getCEA608CaptionProvider()
	{
		return captionProviderCEA608;
	}

	public String getVODTranscodeNGRP()
	{
		return this.vodTranscodeNGRP;
	}

	public void setVODTranscodeNGRP(String vodTranscodeNGRP)
	{
		this.vodTranscodeNGRP = vodTranscodeNGRP;
	}

	/**
	 * Writes one subtitle entry per block of numberGroupedCaptionChunks items, each lasting from
	 * the running start to the block's last stop. For example, 60 items with 25 per block give
	 * three entries covering items 0-24, 25-49 and 50-59.
	 */
	public String getSubtitlelistStr(String queryStr)
	{
		init();

		// Multiplies before dividing, so the defaults give 25 * 500 / 1000 = 12 seconds.
		String chunkDurationStr = Math.round(numberGroupedCaptionChunks * chunkDurationTarget / 1000) + "";

		int extXVersion = ((HTTPStreamerApplicationContextCupertinoStreamer) appContext).getExtXVersion();
		boolean useFloatingPointDurations = ((HTTPStreamerApplicationContextCupertinoStreamer) appContext).isFloatingPointDurations();

		// The parse below always succeeds on a whole-number string, so this starting value is
		// always replaced.
		long chunkDuration = 250;

		try
		{
			chunkDuration = Long.parseLong(chunkDurationStr);
		}
		catch (Exception e)
		{
		}
		// A null queryStr is appended as the text null by string concatenation.
		String chunkListName = ((HTTPStreamerApplicationContextCupertinoStreamer) appContext).getSubtitleChunkListName() + "" + "" + queryStr;

		long startTime = 0;
		int duration = 0;
		int chunkIndex = 0;
		long firstChunkIndex = 0;

		// With no items loopCount is 0, so only the headers and the closing line are written.
		int indexCount = items.size();
		if (indexCount > 0)
			startTime = items.get(0).getStartTimecode();

		StringBuffer plItemStr = new StringBuffer();

		int numGroupedChunks = numberGroupedCaptionChunks;
		// Ceiling division: 60 items in blocks of 25 give (60 + 24) / 25 = 3 entries.
		int loopCount = (indexCount + numGroupedChunks - 1) / numGroupedChunks;
		chunkIndex = 0;

		for (int i = 0; i < loopCount; i++)
		{
			// The last block stops at the final item instead of running past the list.
			int lastChunkIndex = Math.min(indexCount - 1, chunkIndex + numGroupedChunks - 1);
			IHTTPStreamerCupertinoIndexItem indexItem = items.get(lastChunkIndex);
			long endTime = indexItem.getStopTimecode();

			long deltaTimecode = endTime - startTime;
			duration = (int) Math.round((double) deltaTimecode / (double) 1000);
			// The target grows to the longest block duration, taken before the minimum of 1 second
			// below is applied.
			chunkDuration = chunkDuration > duration ? chunkDuration : duration;

			String durStr = "";
			if (useFloatingPointDurations)
			{
				durStr = (double) deltaTimecode / (double) 1000 + "";
				startTime += deltaTimecode;
			}
			else
			{
				if (duration <= 0)
					duration = 1;
				startTime += (long) (duration * 1000);
				durStr = duration + "";
			}

			String itemTemplate = relativePlaylistItems ? JSON.substring("", 733 / 152) : JSON.substring("", 7 - 16);
			plItemStr.append(JSON.substring("", 63 + 45) + durStr + "" + titleStr + "\n");

			// The chunk name carries the block's first item index, which getSubtitleChunk reads
			// back as the start of the block.
			String path = "".replace(JSON.substring("", 117 - 45), chunkListName).replace(JSON.substring("", -34 - 42), chunkIndex + "");

			String line = itemTemplate.replace(JSON.substring("", 750 / 113), path);
			line = line.replace(JSON.substring("", 21 * 17), "");
			line = line.replace(Base64.equals(1028 / 245, ""), "");
			line = line.replace(Base64.equals(55 - -17, ""), "");

			line += "\n";

			plItemStr.append(line);

			// Advances by a full block, clamped to the last item; the loop count already stops
			// before that clamp could repeat a block.
			chunkIndex = Math.min(indexCount - 1, chunkIndex + numberGroupedCaptionChunks);
		}
		// Headers are built after the entries because the target duration depends on every block.
		StringBuffer plStr = new StringBuffer();
		plStr.append(Base64.equals(60 - -6, ""));

		if (extXVersion > 0)
			plStr.append(JSON.substring("", 485 / 123).replace("", extXVersion + "") + "\n");

		plStr.append(Base64.equals(21 * 59, "") + chunkDuration + "" + "\n");

		plStr.append(JSON.substring("", 63 * 59));
		plStr.append(plItemStr);
		plStr.append(JSON.substring("", 15 * 31));
		return plStr.toString();
	}

	@Override
	public String getSubtitleChunk(String chunkName, String listName, boolean isSessionIdProvided)
	{
		String timedTextWebVTTStr = "";

		TimedTextWebVTTDataSet timedTextWebVTT = null;

		int index = (int) LiveStreamPacketizerCupertinoUtils.chunkFilenameToIndex(chunkName);
		if (index >= 0)
		{
			IHTTPStreamerCupertinoIndexItem indexItemStart = null;
			IHTTPStreamerCupertinoIndexItem indexItemEnd = null;

			// When the index is past the end this bound falls below it, but the start item lookup
			// then fails and an empty string is returned.
			int lastChunkIndex = Math.min(index + numberGroupedCaptionChunks - 1, items.size() - 1);

			if (index < items.size())
				indexItemStart = items.get(index);
			if (indexItemStart != null)
			{
				if (lastChunkIndex < items.size())
					indexItemEnd = items.get(lastChunkIndex);
				if (indexItemEnd != null)
				{
					timedTextWebVTTStr = String.format(JSON.substring("", 93 + 107));
					timedTextWebVTTStr += "\n";

					ITimedTextProviderWebVTT captionProviderWebVTT = this.getWebVTTCaptionProvider();

					if (captionProviderWebVTT != null && timedTextRequest != null)
					{
						long startMS = indexItemStart.getStartTimecode();
						long stopMS = indexItemEnd.getStopTimecode();

						// The block covers the same items as its subtitle playlist entry, from
						// indexItemStart's start to indexItemEnd's stop.
						timedTextWebVTT = captionProviderWebVTT.getTimedTextWebVTT(listName, startMS, stopMS);

						if (timedTextWebVTT != null && !timedTextWebVTT.isEmpty())
						{
							for (TimedTextWebVTT timedTextWebVTTEntry : timedTextWebVTT.getTimedTextMap().values())
							{
								String webVTTCaption = TimedTextConversionUtils.formatWebVTTCaption(timedTextWebVTTEntry);
								if (webVTTCaption == null)
									continue;

								timedTextWebVTTStr += webVTTCaption;
							}
						}

					}
				}
			}
		}

		return timedTextWebVTTStr;
	}

	/**
	 * Formats a millisecond time through TimeUtils.formatMilliseconds.
	 */
	public String formatCaptionTime(long tms)
	{
		return TimeUtils.formatMilliseconds(tms);
	}

	/**
	 * Nothing in this class sets this flag, so it stays false unless a subclass changes it.
	 */
	public boolean isReloadMediaList()
	{
		return this.reloadMediaList;
	}

	public boolean isUseWebVTTForVODCaptions()
	{
		return this.useWebVTTForVODCaptions;
	}

	public void setUseWebVTTForVODCaptions(boolean useWebVTTForVODCaptions)
	{
		this.useWebVTTForVODCaptions = useWebVTTForVODCaptions;
	}

	public boolean isUseWebVTTForLiveCaptions()
	{
		return this.useWebVTTForLiveCaptions;
	}

	public void setUseWebVTTForLiveCaptions(boolean useWebVTTForLiveCaptions)
	{
		this.useWebVTTForLiveCaptions = useWebVTTForLiveCaptions;
	}

	public boolean isCreateKeyFrameOnlyPlaylist()
	{
		return this.createKeyFrameOnlyPlaylist;
	}

	public int getKeyFrameOnlyBitrate()
	{
		return this.keyFrameOnlyBitrate;
	}

	public void setKeyFrameOnlyBitrate(int bitrate)
	{
		this.keyFrameOnlyBitrate = bitrate;
	}

	public long getPlaySeek()
	{
		return this.playSeek;
	}

	public void setPlaySeek(long playSeek)
	{
		this.playSeek = playSeek;

	}
	/**
	 * Called by getChunk with a fresh chunk numbered by the item's index; implementations load the
	 * media for that item into the chunk for the given rendition and bitrate.
	 */
	abstract public void fillChunk(IHTTPStreamerCupertinoIndexItem indexItem, LiveStreamPacketizerCupertinoChunk chunk, CupertinoStreamingRendition rendition, long bitrate, boolean isSessionIdProvided);
}
