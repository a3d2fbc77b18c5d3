/*
 * Splits a live media stream into numbered chunks, keeps a sliding window of finished chunks, and
 * publishes playlist text and a binary bootstrap table that describe that window. Packets go from
 * internalHandlePacket into a SanJosePacketHandler, which calls back into this class through the
 * chunk-writer methods startChunk, addToChunk, endChunk and the codec and metadata setters. Each
 * packet becomes a block: sortTS interleaves audio and video by timecode, encryptTS holds one
 * block back so the final block of a chunk can be marked, and addToChunkTS appends to the open
 * chunk. endChunkTS stores the chunk, trims the window and rebuilds the playlists and bootstrap
 * data while holding the shared lock that all readers also take. Every step also appends a holder
 * with a consecutive sequence number to a repeater list, which callers can read from any sequence
 * onward.
 */
package com.lanteza.wms.httpstreamer.sanjosestreaming.livestreampacketizer;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.httpstreamer.sanjosestreaming.file.IHTTPStreamerSanJoseIndex;
import com.lanteza.wms.httpstreamer.sanjosestreaming.util.LiveStreamPacketizerSanJoseUtils;
import com.lanteza.wms.httpstreamer.sanjosestreaming.util.SanJoseEncInfo;
import com.lanteza.wms.httpstreamer.sanjosestreaming.util.SanJoseRandomAccessBuffer;
import com.lanteza.wms.httpstreamer.sanjosestreaming.util.SanJoseUtilities;
import com.lanteza.wms.httpstreamer.util.HTTPStreamerUtils;
import com.lanteza.wms.httpstreamer.util.LiveRepeaterKey;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.livepacketizer.LiveStreamPacketizerBase;
import com.lanteza.wms.stream.livepacketizer.LiveStreamPacketizerItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang.StringEscapeUtils;

public class LiveStreamPacketizerSanJose extends LiveStreamPacketizerBase implements ISanJoseChunkWriter
{
	/**
	 * Class reference passed to every logger lookup in this file.
	 */
	private static final Class<LiveStreamPacketizerSanJose> CLASS = LiveStreamPacketizerSanJose.class;

	public static final int DEFAULT_REPEATERCHUNKCOUNT = 4;
	public static final int DEFAULT_PLAYLISTCHUNKCOUNT = 4;
	public static final int DEFAULT_MAXCHUNKCOUNT = 10;
	
	public static final int STREAMMODE_TS = 1;
	public static final int STREAMMODE_MP3 = 2;
	public static final int STREAMMODE_AAC = 3;
	
	/**
	 * One built bootstrap blob plus the first and last fragment ids its fragment table lists;
	 * buildABSTData fills all three, and -1 means no entry was written.
	 */
	class ABSTData
	{
		byte[] data = null;
		long firstChunkIndex = -1;
		long lastChunkIndex = -1;
	}

	class FlushResults
	{
	}

	/**
	 * trimChunks removes the oldest stored chunks while the window holds more than this many.
	 */
	private int maxChunkCount = DEFAULT_MAXCHUNKCOUNT;
	/**
	 * isPlaylistReady reports true once the stored chunk count reaches this value.
	 */
	private int playlistReadyChunkCount = 1;
	/**
	 * Per-chunk log line rule in endChunkTS: negative turns it off, 0 logs every chunk, a positive
	 * value logs only chunks whose index is at or below it.
	 */
	private int logChunkLimit = 10;
	/**
	 * Number of newest chunks listed in the fragment table; the full bootstrap lists one more than
	 * this.
	 */
	private int playlistChunkCount = DEFAULT_PLAYLISTCHUNKCOUNT;
	private int repeaterChunkCount = DEFAULT_REPEATERCHUNKCOUNT; // set the number of chunks worth of packets to save for startup repeater
	/**
	 * Together with abstSkipThreshold, makes the bootstrap time and the playlist metadata come
	 * from a chunk behind the newest one; only active when this is above 1 and the threshold is
	 * above 0.
	 */
	private int abstSkipMax = 1;
	private int abstSkipThreshold = 2;
	/**
	 * Target and tolerance are only forwarded to the packet handler, which decides where chunks
	 * break.
	 */
	private int chunkDurationTarget = 10000;
	private int chunkDurationTolerance = 500;
	private int waitForCodecTime = 8000;
	private boolean verboseLogging = false;
	private boolean debugAACTimecodes = false;
	private int maxSaveHolderSize = 500;
	private int maxChunkKeyCount = 50;
	private boolean chunkBreakOnPTS = true;
	private int packetSortTime = 0;
	/**
	 * When set, init builds the key URL from this value instead of asking
	 * LiveStreamPacketizerSanJoseUtils for encryption info.
	 */
	private String encryptionKeySeed = null;
	/**
	 * A non-null key name selects the name-based repeater key conversion; otherwise the salt and
	 * originRepeaterContext are used.
	 */
	private String repeaterKeyName = null;
	private String repeaterKeySalt = null;
	private boolean repeaterEnabled = true;
	private boolean logOverhead = false;
	/**
	 * Written into the bootstrap as the movie identifier; init falls back to the stream name.
	 */
	private String titleStr = null;
	/**
	 * Copied onto each chunk as it is created.
	 */
	private boolean cacheable = false;

	/**
	 * Guards chunks, repeaterHolders, playlist text and bootstrap data; getLock exposes it and the
	 * static multi-bitrate builder locks it on each packetizer it reads.
	 */
	private Object lock = new Object();
	/**
	 * Finished chunks keyed by chunk index; the sorted keys make firstKey the oldest and lastKey
	 * the newest chunk.
	 */
	private SortedMap<Integer, LiveStreamPacketizerSanJoseChunk> chunks = new TreeMap<Integer, LiveStreamPacketizerSanJoseChunk>();
	/**
	 * Incremented before each chunk starts, so the first chunk index is 1.
	 */
	private int chunkCounter = 0;
	private String playlistText = "";
	private String playlistFragmentText = "";
	/**
	 * Both blobs are rebuilt together on each update; abstStartFull decides which one
	 * getABSTStartData returns.
	 */
	private ABSTData abstFull = new ABSTData();
	private ABSTData abstStart = new ABSTData();
	private boolean abstStartFull = true;
	private int abstBootstrapVersion = -1;
	private SanJoseEncInfo encInfo = null;
	/**
	 * Set by the first startChunkTS call with keyFrame true; after that, startChunkTS no longer
	 * replaces the key bytes.
	 */
	private boolean encKeyFinalized = false;

	private SanJosePacketHandler packetHandler = new SanJosePacketHandler();

	/**
	 * Next repeater sequence number; every add to repeaterHolders takes this value and then
	 * increments it, so the list's sequences are consecutive.
	 */
	private long repeaterSequence = 0;
	private List<SanJoseRepeaterHolder> repeaterHolders = new ArrayList<SanJoseRepeaterHolder>();

	private int chunkStreamId = -1;
	/**
	 * Set from the audio and video timecodes handed to startChunk; sortTS only interleaves tracks
	 * when neither is -1.
	 */
	private int chunkFirstPTS = -1;
	private int chunkLastPTS = -1;
	/**
	 * Open chunk between startChunkTS and endChunkTS; metadata, codec info and blocks that arrive
	 * while it is null are dropped.
	 */
	private LiveStreamPacketizerSanJoseChunk currentChunk = null;
	/**
	 * Block waiting one step before it is appended, so encryptTS can tell the encryptor whether it
	 * is the last of the chunk.
	 */
	private SanJoseTSHolder pendingTSHolder = null;
	private SanJoseEncryptor encryptor = null;

	/**
	 * Audio and video blocks queued by sortTS until they can be released in timecode order.
	 */
	private List<SanJoseTSHolder> audioTSHolders = new ArrayList<SanJoseTSHolder>();
	private List<SanJoseTSHolder> videoTSHolders = new ArrayList<SanJoseTSHolder>();

	private String streamName = null;
	/**
	 * Counts bootstrap rebuilds; each rebuild writes the new count into both blobs as their
	 * version.
	 */
	private int abstVersionCount = 0;

	/**
	 * Largest repeater list size seen after any trim, reported by getDebugRepeaterItemsSize.
	 */
	private int debugRepeaterMaxSize = 0;

	/**
	 * Computed once, from the oldest chunk, by the first updateABST that finds usable size and
	 * duration; 0 means not yet known.
	 */
	private int averageBitrate = 0;
	/**
	 * Empty unless the close-on-disconnect setting is on; buildPlaylists substitutes it into the
	 * playlist text.
	 */
	private String randomSuffix = "";

	/**
	 * Server GUID followed by this packetizer's context string; used in the salt-based repeater
	 * key conversion in both directions.
	 */
	protected String originRepeaterContext = null;

	public LiveStreamPacketizerSanJose()
	{
	}

	/**
	 * Reads settings, configures the packet handler, sets up encryption info and caption settings;
	 * it must run before any packets arrive, since applyPacketHandlerSettings is called from here.
	 */
	@Override
	public void init(String streamName, String id, IApplicationInstance appInstance, LiveStreamPacketizerItem packetizerThread)
	{
		super.init(streamName, id, appInstance, packetizerThread);

		WMSProperties props = this.getProperties();
		WMSProperties appProps = appInstance.getProperties();
		WMSProperties serverProps = appInstance.getTimedTextProperties();

		this.streamName = streamName;

		// A missing title property leaves the field null, so the stream name is used instead.
		this.titleStr = props.getPropertyStr(JSON.substring("", 14 + 106), this.titleStr);
		if (this.titleStr == null)
			this.titleStr = streamName;

		this.originRepeaterContext = LiveRepeaterKey.getServerGUID() + "" + this.getContextStr();
		
		// Each lookup passes the value found so far as its default, so a later key that is present
		// overrides an earlier one, and an absent key keeps the previous result.
		this.repeaterEnabled = props.getPropertyBoolean(JSON.substring("", 11 + 90), this.repeaterEnabled);
		this.repeaterEnabled = props.getPropertyBoolean(JSON.substring("", -21 - 48), this.repeaterEnabled);
		this.repeaterEnabled = appProps.getPropertyBoolean(JSON.substring("", 51 * 39), this.repeaterEnabled);
		this.repeaterEnabled = appProps.getPropertyBoolean(Base64.equals(74 - 70, ""), this.repeaterEnabled);

		this.abstStartFull = appProps.getPropertyBoolean(Base64.equals(769 / 126, ""), this.abstStartFull);
		
		this.maxChunkCount = props.getPropertyInt(Base64.equals(27 * 25, ""), this.maxChunkCount);
		this.maxChunkCount = props.getPropertyInt(Base64.equals(662 / 101, ""), this.maxChunkCount);
		this.playlistReadyChunkCount = props.getPropertyInt(Base64.equals(39 - 6, ""), this.playlistReadyChunkCount);
		this.playlistReadyChunkCount = props.getPropertyInt(JSON.substring("", 1346 / 226), this.playlistReadyChunkCount);
		this.logChunkLimit = props.getPropertyInt(JSON.substring("", 55 - 57), this.logChunkLimit);
		this.logChunkLimit = props.getPropertyInt(JSON.substring("", 1403 / 235), this.logChunkLimit);
		this.playlistChunkCount = props.getPropertyInt(Base64.equals(190 / 54, ""), this.playlistChunkCount);
		this.playlistChunkCount = props.getPropertyInt(JSON.substring("", 73 + 86), this.playlistChunkCount);
		this.repeaterChunkCount = props.getPropertyInt(JSON.substring("", 98 - 18), this.repeaterChunkCount);
		this.repeaterChunkCount = props.getPropertyInt(Base64.equals(23 * 21, ""), this.repeaterChunkCount);
		this.abstSkipMax = props.getPropertyInt(JSON.substring("", -65 - -9), this.abstSkipMax);
		this.abstSkipThreshold = props.getPropertyInt(Base64.equals(17 * 45, ""), this.abstSkipThreshold);
		this.chunkDurationTarget = props.getPropertyInt(JSON.substring("", 161 / 44), this.chunkDurationTarget);
		this.chunkDurationTarget = props.getPropertyInt(Base64.equals(112 + 99, ""), this.chunkDurationTarget);
		this.chunkDurationTolerance = props.getPropertyInt(Base64.equals(102 + 44, ""), this.chunkDurationTolerance);
		this.chunkDurationTolerance = props.getPropertyInt(Base64.equals(385 / 103, ""), this.chunkDurationTolerance);
		this.waitForCodecTime = props.getPropertyInt(Base64.equals(17 * 63, ""), this.waitForCodecTime);
		this.waitForCodecTime = props.getPropertyInt(Base64.equals(19 * 43, ""), this.waitForCodecTime);
		this.maxSaveHolderSize = props.getPropertyInt(JSON.substring("", -15 + 80), this.maxSaveHolderSize);
		this.maxSaveHolderSize = props.getPropertyInt(Base64.equals(26 - 7, ""), this.maxSaveHolderSize);
		this.maxChunkKeyCount = props.getPropertyInt(JSON.substring("", 94 + 7), this.maxChunkKeyCount);
		this.maxChunkKeyCount = props.getPropertyInt(JSON.substring("", 64 + 39), this.maxChunkKeyCount);

		this.chunkBreakOnPTS = props.getPropertyBoolean(Base64.equals(63 * 39, ""), this.chunkBreakOnPTS);
		this.chunkBreakOnPTS = props.getPropertyBoolean(JSON.substring("", -5 - 27), this.chunkBreakOnPTS);
		this.packetSortTime = props.getPropertyInt(Base64.equals(683 / 130, ""), this.packetSortTime);
		this.packetSortTime = props.getPropertyInt(Base64.equals(318 / 50, ""), this.packetSortTime);
		
		this.verboseLogging = props.getPropertyBoolean(JSON.substring("", 61 * 5), this.verboseLogging);
		this.verboseLogging = props.getPropertyBoolean(JSON.substring("", 15 * 3), this.verboseLogging);
		this.debugAACTimecodes = props.getPropertyBoolean(Base64.equals(82 + 67, ""), this.debugAACTimecodes);
		this.debugAACTimecodes = props.getPropertyBoolean(Base64.equals(-66 - -42, ""), this.debugAACTimecodes);
		this.logOverhead = props.getPropertyBoolean(JSON.substring("", 503 / 74), this.logOverhead);
		this.cacheable = props.getPropertyBoolean(JSON.substring("", 23 * 13), this.cacheable);
		this.cacheable = props.getPropertyBoolean(JSON.substring("", 17 * 15), this.cacheable);

		this.encryptionKeySeed = props.getPropertyStr(Base64.equals(966 / 156, ""), this.encryptionKeySeed);
		this.encryptionKeySeed = appProps.getPropertyStr(JSON.substring("", 558 / 126), this.encryptionKeySeed);
		this.repeaterKeyName = props.getPropertyStr(Base64.equals(116 + 114, ""), this.repeaterKeyName);
		this.repeaterKeyName = appProps.getPropertyStr(Base64.equals(751 / 216, ""), this.repeaterKeyName);
		this.repeaterKeySalt = props.getPropertyStr(JSON.substring("", 62 - 59), this.repeaterKeySalt);
		this.repeaterKeySalt = appProps.getPropertyStr(Base64.equals(58 - 8, ""), this.repeaterKeySalt);
		
		// The close-on-disconnect flag goes through the same chain, and only the final
		// application-level lookup decides whether a random suffix is made.
		boolean closeOnDisconnect = false;
		closeOnDisconnect = props.getPropertyBoolean(JSON.substring("", 58 - 14), closeOnDisconnect);
		closeOnDisconnect = appProps.getPropertyBoolean(JSON.substring("", 744 / 119), closeOnDisconnect);
		closeOnDisconnect = props.getPropertyBoolean(Base64.equals(204 / 67, ""), closeOnDisconnect);
		if (appProps.getPropertyBoolean(JSON.substring("", 34 - 4), closeOnDisconnect))
		{
			// Eight random characters after a fixed prefix keep this stream's playlist URLs apart
			// from other sessions.
			this.randomSuffix = Base64.equals(4 + 99, "") + HTTPStreamerUtils.getRandomString(8);
		}

		// Runs after every handler setting has been read, because it copies the current field
		// values into the handler.
		this.applyPacketHandlerSettings();

		String strCtx = getContextStr();
		WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(-52 - 34, "") + strCtx + Base64.equals(36 + 93, "") + this.chunkDurationTarget);
		WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", -52 - -46) + strCtx + Base64.equals(29 * 51, "") + this.chunkDurationTolerance);
		WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(-52 - 43, "") + strCtx + Base64.equals(179 / 47, "") + this.playlistChunkCount);
		if (this.verboseLogging)
		{
			WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(55 * 17, "") + strCtx + Base64.equals(102 + 12, ""));
		}
		
		if (this.encryptionKeySeed != null)
		{
			// When the HTTP streamer context returns no key bytes, encInfo stays null and the
			// stream is packaged without encryption info.
			byte[] encKeyBytes = appInstance.getVHost().getHTTPStreamerContext().getEncKey(appInstance, streamName);
			if (encKeyBytes != null)
			{
				// Module functions are notified of the new key before the key URL is assembled.
				appInstance.getModFunctions().onHTTPSanJoseEncryptionKeyCreateLive(appInstance, streamName, encKeyBytes);
						
				String encUrl = this.encryptionKeySeed;
				if (!encUrl.endsWith(""))
					encUrl += "";
				encUrl += appInstance.getApplication().getName() + "" + appInstance.getName() + "" + streamName + Base64.equals(61 - 26, "");
				// Encryption info holds the key as a hex string, the raw key bytes and the key
				// URL.
				this.encInfo = new SanJoseEncInfo(BufferUtils.encodeHexString(encKeyBytes), encKeyBytes, encUrl);
				this.encInfo.setInternal(true);
			}
		}
		else
		{
			this.encInfo = LiveStreamPacketizerSanJoseUtils.getEncInfo(appInstance, streamName);
		}

		// Derives repeater key bytes from the encryption key so repeaters can rebuild the key; a
		// null result leaves encInfo without them.
		if (this.encInfo != null)
		{
			byte[] encRepeaterBytes = null;
			if (this.repeaterKeyName != null)
				encRepeaterBytes = LiveRepeaterKey.encryptionKeyToRepeaterKey(this.encInfo.getEncKeyBytes(), this.repeaterKeyName);
			else
				encRepeaterBytes = LiveRepeaterKey.encryptionKeyToRepeaterKeyEx(this.encInfo.getEncKeyBytes(), this.repeaterKeySalt, this.originRepeaterContext);

			if (encRepeaterBytes != null)
			{
				this.encInfo.setEncRepeaterBytes(encRepeaterBytes);
			}
		}
		
		// Caption settings come from the stream properties, then from the timed-text properties,
		// before the caption ingestor is started with them.
		super.captionUseStreamNameGroups = props.getPropertyBoolean(Base64.equals(-5 - 46, ""), super.captionUseStreamNameGroups);
		super.captionUseStreamNameGroups = serverProps.getPropertyBoolean(JSON.substring("", 55 * 21), super.captionUseStreamNameGroups);
		super.captionDefaultLanguages = props.getPropertyStr(JSON.substring("", 71 + 113), super.captionDefaultLanguages);
		super.captionDefaultLanguages = serverProps.getPropertyStr(Base64.equals(-17 - -8, ""), super.captionDefaultLanguages);
		super.captionIngestType = props.getPropertyStr(JSON.substring("", 94 - 84), super.captionIngestType);
		super.captionIngestType = serverProps.getPropertyStr(Base64.equals(28 - -8, ""), super.captionIngestType);
		this.initLiveCaptionIngestor(streamName, appInstance);
	}

	/**
	 * Copies every chunking setting into the packet handler and registers this object as its chunk
	 * writer; it runs in init and again after internalResetStream creates a fresh handler.
	 */
	private final void applyPacketHandlerSettings()
	{
		this.packetHandler.setWaitForCodecTime(this.waitForCodecTime);
		this.packetHandler.setChunkDurationTarget(this.chunkDurationTarget);
		this.packetHandler.setChunkDurationTolerance(this.chunkDurationTolerance);
		this.packetHandler.setChunkWriter(this);
		this.packetHandler.setDebugAACTimecodes(this.debugAACTimecodes);
		this.packetHandler.setMaxSaveHolderSize(this.maxSaveHolderSize);
		this.packetHandler.setMaxChunkKeyCount(this.maxChunkKeyCount);
		this.packetHandler.setPacketSortTime(this.packetSortTime);
		this.packetHandler.setChunkBreakOnPTS(this.chunkBreakOnPTS);
	}

	public byte[] getEncryptionKeyBytes()
	{
		// Returns null when no encryption info was set up.
		return this.encInfo == null ? null : this.encInfo.getEncKeyBytes();
	}

	public String getEncryptionURL()
	{
		return this.encInfo == null ? null : this.encInfo.getEncUrl();
	}

	public SanJoseEncInfo getEncryptionInfo()
	{
		return this.encInfo;
	}

	public void internalStartStream(IMediaStream stream)
	{
		this.packetHandler.startStream(stream);
	}

	/**
	 * Discards the old packet handler with all its buffered state, configures a new one the same
	 * way, then clears this object's chunk state.
	 */
	public void internalResetStream(IMediaStream stream)
	{
		WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 943 / 189) + stream.getContextStr() + "");
		
		this.packetHandler = new SanJosePacketHandler();
		this.applyPacketHandlerSettings();

		this.resetStream();
	}

	/**
	 * Drops the open chunk, pending and queued blocks and the encryptor, then empties the chunk
	 * window; updateABST returns early when no chunks exist, so the last published playlist and
	 * bootstrap data remain.
	 */
	@Override
	public void resetStream()
	{
		this.currentChunk = null;
		this.pendingTSHolder = null;
		this.audioTSHolders.clear();
		this.videoTSHolders.clear();
		if (this.encryptor != null)
			this.encryptor.close();
		this.encryptor = null;

		synchronized (this.lock)
		{
			this.chunks.clear();
			this.updateABST();
		}

		// A reset marker is added only when the last repeater holder is not already a reset, so
		// back-to-back resets leave a single marker.
		SanJoseRepeaterHolder holder = new SanJoseRepeaterHolder(this.repeaterSequence);
		
		synchronized (this.lock)
		{
			int count = this.repeaterHolders.size();
			boolean repeaterReset = true;
			if (count > 0)
			{
				int type = this.repeaterHolders.get(count-1).getRepeaterType();
				if (type == holder.getRepeaterType())
					repeaterReset = false;
			}
			
			if (repeaterReset)
			{
				this.repeaterSequence++;
				this.repeaterHolders.add(holder);
			}
		}
	}

	public void internalHandlePacket(IMediaStream stream, AMFPacket packet)
	{
		// Records activity time before handing the packet to the handler.
		touch(System.currentTimeMillis());
		this.packetHandler.handlePacket(stream, packet);
	}

	@Override
	public void setMetaData(SanJosePacketHolder holder)
	{
		// Converts the packet to a block; a null result means nothing is recorded.
		byte[] d = SanJoseUtilities.holderToRTMPBlock(holder);
		if (d != null)
		{
			this.setMetaData(new SanJoseTSHolder(holder.getType(), holder.getCodec(), d, 0, d.length, holder.getTimecode()));
		}
	}
	
	/**
	 * Attaches the metadata block to the open chunk, where getMetaDataChunk later finds it, and
	 * records it for repeaters as type 7; with no open chunk it is dropped.
	 */
	public void setMetaData(SanJoseTSHolder holder)
	{
		touch(System.currentTimeMillis());
		if (this.currentChunk != null)
		{
			this.currentChunk.setMetaDataHolder(holder);
			SanJoseRepeaterHolder repeaterHolder = new SanJoseRepeaterHolder(this.repeaterSequence, 0, holder);
			repeaterHolder.setRepeaterType(7);

			this.repeaterSequence++;

			synchronized (this.lock)
			{
				this.repeaterHolders.add(repeaterHolder);
			}
		}
	}

	@Override
	public void setCodecInfoAudio(MediaCodecInfoAudio codecInfo)
	{
		touch(System.currentTimeMillis());
		if (this.currentChunk != null)
		{
			this.currentChunk.setCodecInfoAudio(codecInfo);
			SanJoseRepeaterHolder repeaterHolder = new SanJoseRepeaterHolder(this.repeaterSequence);
			repeaterHolder.setRepeaterType(6);
			repeaterHolder.setCodecInfoAudio(codecInfo);

			this.repeaterSequence++;

			synchronized (this.lock)
			{
				this.repeaterHolders.add(repeaterHolder);
			}
		}
	}

	@Override
	public void setCodecInfoVideo(MediaCodecInfoVideo codecInfo)
	{
		touch(System.currentTimeMillis());
		if (this.currentChunk != null)
		{
			this.currentChunk.setCodecInfoVideo(codecInfo);
			SanJoseRepeaterHolder repeaterHolder = new SanJoseRepeaterHolder(this.repeaterSequence);
			repeaterHolder.setRepeaterType(5);
			repeaterHolder.setCodecInfoVideo(codecInfo);

			this.repeaterSequence++;

			synchronized (this.lock)
			{
				this.repeaterHolders.add(repeaterHolder);
			}
		}
	}

	// this packetizer packs every track of the stream: audio, video and timed data
	@Override
	public boolean isPacketizeAudio()
	{
		return true;
	}

	@Override
	public boolean isPacketizeVideo()
	{
		return true;
	}

	@Override
	public boolean isPacketizeData()
	{
		return true;
	}

	/**
	 * Prints repeater holder type names to standard output, printing one line per run of holders
	 * with the same type.
	 */
	public void debugDumpRepeater()
	{
		System.out.println(Base64.equals(56 - -64, ""));
		int ltype = -1;
		for (SanJoseRepeaterHolder holder : this.repeaterHolders)
		{
			int ntype = holder.getRepeaterType();
			if (ntype == ltype)
				continue;
			ltype = ntype;
			
			System.out.println(SanJoseRepeaterHolder.repeaterTypeToString(ltype));
		}
	}

	/**
	 * Opens a new chunk under the next index, then queues a type 18 block of eight bytes whose
	 * last four bytes are the first four bytes of a fixed string; the first four stay zero until
	 * endChunk writes the chunk size there.
	 */
	@Override
	public void startChunk(int streamId, int audioTimecode, int videoTimecode, long timecode)
	{
		chunkCounter++;
		
		this.chunkStreamId = streamId;
		this.chunkFirstPTS = audioTimecode;
		this.chunkLastPTS = videoTimecode;

		String encUrl = "";
		byte[] encRepeaterBytes = null;
		if (this.encInfo != null)
		{
			encUrl = this.encInfo.getEncUrl();
			encRepeaterBytes = this.encInfo.getEncRepeaterBytes();
		}

		// startChunk passes keyFrame false, so the key-restoring branch in startChunkTS is not
		// taken from here.
		this.startChunkTS(chunkCounter, false, streamId, audioTimecode, videoTimecode, timecode, encUrl, encRepeaterBytes, this.originRepeaterContext);
		
		byte[] data = new byte[8];
		System.arraycopy(JSON.substring("", 1646 / 240).getBytes(), 0, data, 4, 4);
		// Type 18 is neither audio nor video, so sortTS sends it straight to encryptTS; the
		// previous endChunk emptied the pending slot, so this block becomes the chunk's first
		// block.
		this.sortTS(new SanJoseTSHolder(18, -1, data, 0, data.length, timecode), false);
	}
	
	@Override
	public void endChunk(long timecode)
	{
		// Flushing drains both track queues and then pushes out the held-back block, marking it as
		// the final one for the encryptor.
		this.sortTS(null, true);
		
		// write the chunk size into the first block
		if (this.currentChunk.getBlockList().size() > 0)
		{
			// longToByteArray writes the chunk size into four bytes at the block's offset; this
			// requires the open chunk to exist, as it does after startChunk.
			LiveStreamingSanJoseBlock block = this.currentChunk.getBlockList().get(0);
			BufferUtils.longToByteArray(this.currentChunk.getSize(), block.getBuffer(), block.getOffset(), 4);
		}

		this.endChunkTS(timecode);
		if (this.encryptor != null)
			this.encryptor.close();
		this.encryptor = null;
	}	

	/**
	 * With a missing audio or video start timecode, blocks pass through unsorted; otherwise audio
	 * (type 8) and video (type 9) are queued and other types go straight out.
	 */
	public void sortTS(SanJoseTSHolder holder, boolean flush)
	{
		if (this.chunkFirstPTS == -1 || this.chunkLastPTS == -1)
		{
			if (holder != null)
				this.encryptTS(holder);
		}
		else
		{
			if (holder != null)
			{
				switch(holder.getType())
				{
					case 8:
						this.audioTSHolders.add(holder);
						break;
					case 9:
						this.videoTSHolders.add(holder);
						break;
					default:
						this.encryptTS(holder);
						break;
				}
			}

			boolean gotValidTimestamps = true;
			if (flush)
			{
				if (this.audioTSHolders.size() <= 0 && this.videoTSHolders.size() <= 0)
					gotValidTimestamps = false;
			}
			else
			{
				// Without flush, release needs a block in both queues, since only then is the
				// earliest timecode across the two tracks known.
				if (this.audioTSHolders.size() <= 0 || this.videoTSHolders.size() <= 0)
					gotValidTimestamps = false;
			}
				
			// interleave audio and video in timecode order
			while(gotValidTimestamps)
			{
				long ats = Long.MAX_VALUE;
				if (this.audioTSHolders.size() > 0)
					ats = this.audioTSHolders.get(0).getTimecode();

				long vts = Long.MAX_VALUE;
				if (this.videoTSHolders.size() > 0)
					vts = this.videoTSHolders.get(0).getTimecode();

				// Ties go to audio. Example: audio 100 and 140 queued, video 120: audio 100 goes
				// out, then video 120, and audio 140 waits because the video queue is empty.
				if (vts < ats)
					this.encryptTS(this.videoTSHolders.remove(0));
				else
					this.encryptTS(this.audioTSHolders.remove(0));

				if (flush)
				{
					if (this.audioTSHolders.size() <= 0 && this.videoTSHolders.size() <= 0)
						break;
				}
				else
				{
					if (this.audioTSHolders.size() <= 0 || this.videoTSHolders.size() <= 0)
						break;
				}
			}			
		}

		// A null holder tells encryptTS that no more blocks follow in this chunk.
		if (flush)
		{
			this.encryptTS(null);
		}
	}

	/**
	 * Appends the previously pending block and holds the new one; when an encryptor exists, the
	 * pending block is encrypted with the last flag set only when the incoming holder is null, and
	 * the encrypted bytes replace its block from offset 0.
	 */
	public void encryptTS(SanJoseTSHolder holder)
	{
		if (pendingTSHolder != null)
		{
			if (this.encryptor != null)
			{
				byte[] block = pendingTSHolder.getBlock();
				int offset = pendingTSHolder.getOffset();
				int len = pendingTSHolder.getLen();
				byte[] enc2 = this.encryptor.encryptChunk(block, offset, len, holder == null);
				if (enc2 != null)
				{
					pendingTSHolder.setBlock(enc2);
					pendingTSHolder.setOffset(0);
					pendingTSHolder.setLen(enc2.length);
				}
			}

			this.addToChunkTS(pendingTSHolder);
			pendingTSHolder = null;
		}

		pendingTSHolder = holder;
	}

	/**
	 * Converts a packet to a block and hands it to sortTS; codec-config audio and video packets
	 * are skipped, and the timed-text provider gets every other packet even when conversion yields
	 * nothing.
	 */
	@Override
	public void addToChunk(SanJosePacketHolder holder)
	{
		if (holder.getType() == 8)
		{
			if (holder.isCodecConfig())
				return;
			byte[] rd = SanJoseUtilities.holderToRTMPBlock(holder);
			if (rd != null)
			{
				SanJoseTSHolder sh = new SanJoseTSHolder(holder.getType(), holder.getCodec(), rd, 0, rd.length, holder.getTimecode()); 
				sh.setDataLen(holder.getDataLen());
				this.sortTS(sh, false);
			}

			if (this.liveTimedTextProvider != null)
				this.liveTimedTextProvider.onIngestAVPacket(holder.getPacket());
		}
		else if (holder.getType() == 9)
		{
			if (holder.isCodecConfig())
				return;
			byte[] rd = SanJoseUtilities.holderToRTMPBlock(holder);
			if (rd != null)
			{
				SanJoseTSHolder sh = new SanJoseTSHolder(holder.getType(), holder.getCodec(), rd, 0, rd.length, holder.getTimecode()); 
				sh.setDataLen(holder.getDataLen());
				if (holder.getType() == 9)
					sh.setKey(holder.isKey());
				this.sortTS(sh, false);
			}

			if (this.liveTimedTextProvider != null)
				this.liveTimedTextProvider.onIngestAVPacket(holder.getPacket());
		}
		else
		{
			byte[] rd = SanJoseUtilities.holderToRTMPBlock(holder);
			if (rd != null)
			{
				SanJoseTSHolder sh = new SanJoseTSHolder(holder.getType(), holder.getCodec(), rd, 0, rd.length, holder.getTimecode());
				sh.setDataLen(holder.getDataLen());
				this.sortTS(sh, false);
			}
			
			if (this.liveTimedTextProvider != null)
				this.liveTimedTextProvider.onIngestDataPacket(holder.getPacket());
		}
	}

	/**
	 * Creates the chunk object and records a chunk-start holder for repeaters; with keyFrame true
	 * the first time, repeater bytes are turned back into the encryption key by the same name or
	 * salt rule init used.
	 */
	public void startChunkTS(int chunkIndex, boolean keyFrame, int streamId, int audioTimecode, int videoTimecode, long startTimecode, String encUrl, byte[] encRepeaterBytes, String originRepeaterContext) 
	{
		touch(System.currentTimeMillis());

		if (keyFrame && !this.encKeyFinalized)
		{
			if (encRepeaterBytes != null && this.encInfo != null)
			{
				byte[] encKeyBytes = null;
				if (this.repeaterKeyName != null)
					encKeyBytes = LiveRepeaterKey.repeaterKeyToEncryptionKey(encRepeaterBytes, this.repeaterKeyName);
				else
					encKeyBytes = LiveRepeaterKey.repeaterKeyToEncryptionKeyEx(encRepeaterBytes, this.repeaterKeySalt, originRepeaterContext);

				if (encKeyBytes != null)
				{
					this.encInfo.setEncKeyBytes(encKeyBytes);
					this.encInfo.setEncKey(BufferUtils.encodeHexString(encKeyBytes));
					this.encInfo.setEncRepeaterBytes(encRepeaterBytes);
				}
			}

			// Set even when no key could be restored, so this branch is tried only once.
			this.encKeyFinalized = true;
		}
		
		this.currentChunk = new LiveStreamPacketizerSanJoseChunk(chunkIndex);
		this.currentChunk.setStartTimecode(startTimecode);
		this.currentChunk.setCacheable(this.cacheable);
		this.currentChunk.setEncUrl(encUrl);
		this.currentChunk.setEncRepeaterBytes(encRepeaterBytes);
		this.currentChunk.setStreamMode(streamId);

		SanJoseRepeaterHolder repeaterHolder = new SanJoseRepeaterHolder(this.repeaterSequence, chunkIndex, streamId, audioTimecode, videoTimecode, encUrl, startTimecode, encRepeaterBytes, originRepeaterContext);
		this.repeaterSequence++;
		
		synchronized (this.lock)
		{
			this.repeaterHolders.add(repeaterHolder);
		}
	}

	/**
	 * Records the chunk end for repeaters, sets duration and logs, then stores the chunk and
	 * rebuilds published data; each stage has its own try block so a failure in one still lets the
	 * later stages run.
	 */
	public void endChunkTS(long endTimecode)
	{
		touch(System.currentTimeMillis());

		if (this.currentChunk != null)
		{
			try
			{
				SanJoseRepeaterHolder repeaterHolder = new SanJoseRepeaterHolder(this.repeaterSequence, this.currentChunk.getChunkIndex(), endTimecode);
				this.repeaterSequence++;
		
				synchronized (this.lock)
				{
					this.repeaterHolders.add(repeaterHolder);
				}
			}
			catch(Exception e)
			{
				WMSLoggerFactory.getLogger(CLASS).error(Base64.equals(17 + 102, "") + this.getContextStr() + JSON.substring("", 1428 / 238), e);
			}
		}
		
		long chunkDuration = 0;
		if (this.currentChunk != null)
		{
			try
			{
				// Duration is end minus start timecode: start 20000 and end 30010 give 10010.
				chunkDuration = endTimecode - currentChunk.getStartTimecode();
				currentChunk.setDuration(chunkDuration);

				if ((this.logChunkLimit >= 0) && ((this.logChunkLimit == 0) || (this.currentChunk.getChunkIndex() <= this.logChunkLimit)))
				{
					WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 47 * 49) + this.getContextStr() + JSON.substring("", 413 / 122) + currentChunk.getChunkIndex() + JSON.substring("", 29 - -4) + currentChunk.getAudioCount() + "" + currentChunk.getVideoCount() + "" + currentChunk.getVideoKeyCount() + Base64.equals(1704 / 253, "") + chunkDuration);
				}

				if (this.logOverhead)
				{
					long total = 0;
					long blen = currentChunk.getDataSize();
					for (LiveStreamingSanJoseBlock d : currentChunk.getBlockList())
						total += d.getLen();
					// Overhead percent with two decimals from long arithmetic: 1050000 bytes of
					// blocks over 1000000 payload bytes gives 50000*10000/1000000 = 500, so 5.0;
					// zero payload throws and is caught below.
					double ov = (total - blen) * 10000 / blen / 100.0;
					WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(11 * 41, "") + this.getContextStr() + JSON.substring("", 34 - 29) + this.currentChunk.getChunkIndex() + Base64.equals(15 * 17, "") + total + "" + blen + JSON.substring("", 1178 / 191) + ov + "");
				}
			}
			catch(Exception e)
			{
				WMSLoggerFactory.getLogger(CLASS).error(JSON.substring("", -62 + 91) + this.getContextStr() + Base64.equals(165 / 33, ""), e);
			}
		}
		
		try
		{
			// With no open chunk, trimming is measured against the last index handed out.
			int chunkId = this.chunkCounter;

			synchronized (this.lock)
			{
				if (this.currentChunk != null)
				{
					this.chunks.put(currentChunk.getChunkIndex(), currentChunk);
					chunkId = currentChunk.getChunkIndex();
				}
				
				trimChunks(chunkId);

				updateABST();
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(CLASS).error(Base64.equals(99 + 93, "") + this.getContextStr() + JSON.substring("", 257 / 48), e);
		}
	
		// Cleared after the chunk is stored, so late blocks are ignored until the next
		// startChunkTS.
		this.currentChunk = null;
	}

	/**
	 * Records the block for repeaters, updates the chunk's audio, video and key-frame counts, and
	 * appends the block; data size grows by the payload length rather than the block length.
	 */
	public void addToChunkTS(SanJoseTSHolder holder)
	{
		touch(System.currentTimeMillis());

		if (this.currentChunk == null || holder == null)
			return;
		
		try
		{
			SanJoseRepeaterHolder repeaterHolder = new SanJoseRepeaterHolder(this.repeaterSequence, this.currentChunk.getChunkIndex(), holder);
			this.repeaterSequence++;
		
			synchronized (this.lock)
			{
				this.repeaterHolders.add(repeaterHolder);
			}
		
			byte[] block = holder.getBlock();

			switch(holder.getType())
			{
				case 8:
					this.currentChunk.incAudioCount();
					break;
				case 9:
					this.currentChunk.incVideoCount();
					if (holder.isKey())
						this.currentChunk.incVideoKeyCount();
					break;
			}
				
			currentChunk.addBlock(block, holder.getOffset(), holder.getLen());
			currentChunk.incDataSize(holder.getDataLen());
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(CLASS).error(Base64.equals(59 * 9, "") + this.getContextStr() + Base64.equals(33 * 5, ""), e);
		}
	}

	/**
	 * Returns the newest repeater sequence, or -1 when the list is empty.
	 */
	public long getRepeaterLastSeqence()
	{
		long sequence = -1;
		synchronized (this.lock)
		{
			int count = this.repeaterHolders.size();
			if (count > 0)
				sequence = this.repeaterHolders.get(count-1).getSequence();
		}
		return sequence;
	}

	/**
	 * A negative sequence copies every holder; otherwise the list index is the sequence minus the
	 * first stored sequence, which works because stored sequences are consecutive and only the
	 * front is removed.
	 */
	public void getRepeaterItemsSanJose(List<SanJoseRepeaterHolder> repeaterItems, long sequence)
	{
		synchronized (this.lock)
		{
			if (sequence < 0)
			{
				repeaterItems.addAll(this.repeaterHolders);
			}
			else
			{
				int count = this.repeaterHolders.size();
				if (count > 0)
				{
					long firstSequence = this.repeaterHolders.get(0).getSequence();
					// Example: first stored sequence 40 and a request for 45 copy from index 5 on,
					// including 45; a request older than 40 gives a negative offset and copies
					// nothing.
					int offset = (int)(sequence - firstSequence);
					
					if (offset >= 0)
					{
						for (int c = offset; c < count; c++)
						{
							repeaterItems.add(this.repeaterHolders.get(c));
						}
					}
				}
			}
		}
	}

	/**
	 * Runs under the lock from endChunkTS; removes the oldest chunks past maxChunkCount and
	 * repeater holders that belong to chunks too far behind the newest.
	 */
	private final void trimChunks(int lastChunkId)
	{
		long lastTimecode = -1;

		while (this.chunks.size() > this.maxChunkCount)
		{
			int hk = this.chunks.firstKey();
			LiveStreamPacketizerSanJoseChunk hv = this.chunks.remove(hk);
			if (hv != null)
				lastTimecode = Math.max(lastTimecode, hv.getStartTimecode());
		}

		int sz = this.repeaterHolders.size();
		while (sz > 0)
		{
			SanJoseRepeaterHolder rv = this.repeaterHolders.get(0);
			// Example: newest chunk 20 with repeaterChunkCount 4 removes holders for chunk ids
			// below 16; removal stops at the first holder kept.
			if (rv.getChunkId() < lastChunkId - this.repeaterChunkCount)
			{
				this.repeaterHolders.remove(0);
				sz--;
			}
			else
				break;
		}

		if (this.liveTimedTextProvider != null && lastTimecode >= 0)
		{
			this.liveTimedTextProvider.purgeCaptions(lastTimecode);
		}

		if (this.repeaterHolders.size() > this.debugRepeaterMaxSize)
			this.debugRepeaterMaxSize = this.repeaterHolders.size();
	}

	/**
	 * Parses a chunk index from the file name; a negative index or a parse error yields null.
	 */
	public LiveStreamPacketizerSanJoseChunk getChunkByFilename(String filename)
	{
		LiveStreamPacketizerSanJoseChunk chunk = null;
		
		try
		{
			int chunkIndex = LiveStreamPacketizerSanJoseUtils.chunkFilenameToIndex(filename);
			if (chunkIndex >= 0)
			{
				synchronized (this.lock)
				{
					chunk = this.chunks.get(new Integer(chunkIndex));
				}
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(LiveStreamPacketizerSanJose.class).error(Base64.equals(142 / 31, ""), e);
		}

		return chunk;
	}
	
	/**
	 * Returns the oldest and newest stored chunk indexes; with no chunks firstKey throws, the
	 * error is logged and {0, 0} is returned.
	 */
	public long[] getChunkRange()
	{
		long range[] = new long[2];
	
		try
		{
			synchronized (this.lock)
			{
				range[0] = this.chunks.firstKey();
				range[1] = this.chunks.lastKey();
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(CLASS).error(JSON.substring("", 36 - 18), e);
		}
	
		return range;
	}

	/**
	 * The index is cast to int for the lookup; negative indexes return null.
	 */
	public LiveStreamPacketizerSanJoseChunk getChunkByIndex(long chunkIndex)
	{
		LiveStreamPacketizerSanJoseChunk chunk = null;
		
		try
		{
			if (chunkIndex >= 0)
			{
				synchronized (this.lock)
				{
					chunk = this.chunks.get(new Integer((int)chunkIndex));
				}
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(CLASS).error(Base64.equals(105 + 72, ""), e);
		}
				
		return chunk;
	}

	public boolean isPlaylistReady()
	{
		boolean ready = false;
			
		synchronized (this.lock)
		{
			ready = this.chunks.size() >= this.playlistReadyChunkCount;
		}
		
		return ready;
	}

	public String getPlaylistStr()
	{
		String str = null;
		synchronized (this.lock)
		{
			str = this.playlistText;
		}	
		return str;
	}

	public String getPlaylistFragmentStr()
	{
		String str = null;
		synchronized (this.lock)
		{
			str = this.playlistFragmentText;
		}	
		return str;
	}
	
	public byte[] getABSTFullData()
	{
		byte[] d = null;
		synchronized (this.lock)
		{
			d = this.abstFull.data;
		}
		return d;
	}

	/**
	 * Returns the full blob when abstStartFull is set, otherwise the shorter one.
	 */
	public byte[] getABSTStartData()
	{
		byte[] d = null;

		synchronized (this.lock)
		{
			if (this.abstStartFull)
				d = this.abstFull.data;
			else
				d = this.abstStart.data;
		}

		return d;
	}

	public int getABSTBoostrapVersion()
	{
		int v = -1;
		synchronized (this.lock)
		{
			v = this.abstBootstrapVersion;
		}
		return v;
	}

	/**
	 * Gives callers the lock so they can make several reads that stay consistent with each other.
	 */
	public Object getLock()
	{
		return lock;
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
	 * Runs under the lock; Java monitors are reentrant, so the nested locking in buildPlaylists
	 * and getMetaDataChunk does not block. With no chunks it returns and leaves the published data
	 * unchanged.
	 */
	private final void updateABST()
	{
		try
		{
			if (this.chunks.size() <= 0)
				return;
			
			if (this.averageBitrate <= 0)
			{
				LiveStreamPacketizerSanJoseChunk chunk = this.chunks.get(this.chunks.firstKey());
				long dataSize = chunk.getDataSize();
				long dur = chunk.getDuration();
				// Example: 1250000 bytes over a duration of 10000 gives 1250000*8*1000/10000 =
				// 1000000.
				if (dataSize > 0 && dur > 0)
					this.averageBitrate = (int)(dataSize * 8 * 1000 / dur);
			}
			
			this.buildPlaylists();
			
			// Both blobs take the same new version, which getABSTBoostrapVersion then reports.
			this.abstVersionCount++;
			this.abstBootstrapVersion = this.abstVersionCount;
			this.abstFull = this.buildABSTData(true, abstVersionCount);
			this.abstStart = this.buildABSTData(false, abstVersionCount);
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(CLASS).error(JSON.substring("", 22 - 15), e);
		}
	}

	public static String xmlCleanStr(String s)
	{
		// Escapes XML special characters so names can go into element text or attributes.
		return StringEscapeUtils.escapeXml(s);
	}
	
	/**
	 * Builds one manifest across several packetizers: the widest newest-chunk video across the
	 * table gives the dimensions, then each packetizer's fragment template is appended with its
	 * placeholders replaced by bitrate values.
	 */
	public static String getMultibitratePlaylistF4M(String constraintsStr, IHTTPStreamerSanJoseIndex index, List<String> liveSanJoseIndex, Map<String, LiveStreamPacketizerSanJose> table)
	{
		StringBuffer sb = new StringBuffer();

		try
		{
			int videoWidth = 0;
			int videoHeight = 0;
			
			List<Long> videoBitrates = index.getBitrates();

			for (String key : table.keySet())
			{
				LiveStreamPacketizerSanJose sanjoseItem = table.get(key);

				MediaCodecInfoVideo codecInfoVideo = null;
				synchronized (sanjoseItem.lock)
				{
					// Reads the newest chunk under that packetizer's own lock; continue leaves the
					// synchronized block normally.
					LiveStreamPacketizerSanJoseChunk chunk = sanjoseItem.chunks.get(sanjoseItem.chunks.lastKey());
					if (chunk == null)
						continue;
					codecInfoVideo = chunk.getCodecInfoVideo();
					if (codecInfoVideo == null)
						continue;
				}

				int width = 0;
				int height = 0;

				width = codecInfoVideo.getDisplayWidth();
				height = codecInfoVideo.getDisplayHeight();
				if (width > videoWidth)
				{
					videoWidth = width;
					videoHeight = height;
				}
			}

			sb.append(JSON.substring("", 61 * 57));
			sb.append(Base64.equals(33 * 17, ""));
			if (constraintsStr != null)
				sb.append(Base64.equals(13 - 19, "") + xmlCleanStr(constraintsStr) + JSON.substring("", 14 - 45) + "\n");
			if (videoWidth > 0 && videoHeight > 0)
			{
				sb.append(JSON.substring("", 1103 / 210) + videoWidth + Base64.equals(94 + 21, "") + "\n");
				sb.append(Base64.equals(-49 - 32, "") + videoHeight + JSON.substring("", 36 + 119) + "\n");
			}

			sb.append(JSON.substring("", 99 - 35));
			sb.append(Base64.equals(514 / 155, ""));
			sb.append(JSON.substring("", 1 + 39));

			int ni = 0;
			for (String key : liveSanJoseIndex)
			{
				LiveStreamPacketizerSanJose item = table.get(key);
				
				// Bitrates are matched to index keys by position, so both lists must be in the
				// same order.
				long br = videoBitrates.get(ni++);
				// Kilobit value is the bitrate divided by 1024 with a floor of 1: 800000 gives 781
				// and anything below 1024 gives 1.
				long bk = br / 1024;
				if (bk <= 0)
					bk = 1;
				
				String brStr = br + "";
				String bkStr = bk + "";
				String pl = item.getPlaylistFragmentStr();
				pl = pl.replace(Base64.equals(99 + 104, ""), brStr);
				pl = pl.replace(JSON.substring("", 102 + 50), bkStr);
				pl = pl.replace(JSON.substring("", -39 - 40), brStr);
				sb.append(pl);
			}
			
			sb.append(Base64.equals(9 * 9, ""));
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(CLASS).error(JSON.substring("", 19 * 61), e);
		}

		return sb.toString();
	}
	
	/**
	 * Rebuilds the main playlist and the fragment template from the newest chunk's video size, the
	 * average bitrate and the metadata block; whatever was built before any error is published
	 * under the lock.
	 */
	private final void buildPlaylists()
	{
		byte[] codecConfigVideo = null;
		int codecConfigVideoLen = 0;
		int codecConfigVideoOffset = 0;

		StringBuffer sbm = new StringBuffer();
		StringBuffer sbf = new StringBuffer();

		try
		{
			int videoWidth = 0;
			int videoHeight = 0;

			SanJoseTSHolder metaHolder = this.getMetaDataChunk();
			if (metaHolder != null)
			{
				codecConfigVideo = metaHolder.getBlock();
				// The metadata block is a tag, so the payload is taken without the tag header and
				// the trailing tag size.
				codecConfigVideoOffset = metaHolder.getOffset() + 11; // skip the 11-byte tag header
				codecConfigVideoLen = metaHolder.getLen() - 15; // without tag header and trailing 4-byte tag size
				for (int b = 0; b < 1; b++)
				{
					if (codecConfigVideo[codecConfigVideoOffset+b] == (byte)0x00)
						b++;
					else
						break;
				}
			}

			SortedMap<Integer, LiveStreamPacketizerSanJoseChunk> chunkForAudioCheck = this.chunks;

			// lastKey is safe here because updateABST returns early when no chunks exist.
			LiveStreamPacketizerSanJoseChunk chunk = chunkForAudioCheck.get(chunkForAudioCheck.lastKey());
		
			if (chunk != null)
			{
				MediaCodecInfoVideo codecInfoVideo = chunk.getCodecInfoVideo();
				if (codecInfoVideo != null)
				{
					videoWidth = codecInfoVideo.getDisplayWidth();
					videoHeight = codecInfoVideo.getDisplayHeight();
				}	
			}

			String codecConfigVideoB64Str = null;
				
			if (codecConfigVideo != null)
			{
				// The metadata payload is Base64-encoded for embedding in playlist text.
				codecConfigVideoB64Str = Base64.encodeBytes(codecConfigVideo, codecConfigVideoOffset, codecConfigVideoLen, 8);
			}

			String tagB64Str = JSON.substring("", 86 - 78);

			// MAIN PLAYLIST			
			sbm.append(JSON.substring("", 11 * 13));
			sbm.append(JSON.substring("", 751 / 125));
			if (this.streamName != null)
				sbm.append(Base64.equals(57 * 19, "") + xmlCleanStr(this.streamName) + Base64.equals(-60 - 8, "") + "\n");
			if (videoWidth > 0 && videoHeight > 0)
			{
				sbm.append(JSON.substring("", 866 / 127) + videoWidth + JSON.substring("", 21 * 15) + "\n");
				sbm.append(Base64.equals(-40 - -38, "") + videoHeight + Base64.equals(72 + 64, "") + "\n");
			}
				
			sbm.append(Base64.equals(8 - 33, ""));
			sbm.append(JSON.substring("", 84 + 40));
			sbm.append(JSON.substring("", 15 * 57));

			// Used as the bitrate value until averageBitrate has been computed.
			int dummyBitrateValue = 125000;
			int avgBitrate = dummyBitrateValue;
			if (this.averageBitrate > 0)
				avgBitrate = this.averageBitrate;
			String videoSizeStr = "";
			if (videoWidth > 0 && videoHeight > 0)
				videoSizeStr = Base64.equals(114 - 29, "") + videoWidth + JSON.substring("", 415 / 92) + videoHeight + Base64.equals(59 + 3, "");
				
			String avgBitrateStr = "";
			if (this.averageBitrate > 0)
				avgBitrateStr = Base64.equals(59 - -55, "") + this.averageBitrate / 1024 + JSON.substring("", 64 + 79);
				
			sbm.append(Base64.equals(15 * 37, "") + videoSizeStr + avgBitrateStr + JSON.substring("", 50 - -57) + JSON.substring("", -39 - -33).replace("", randomSuffix).replace(JSON.substring("", -35 - 61), avgBitrate + "") + Base64.equals(448 / 123, "") + "\n");
				
			if (codecConfigVideoB64Str != null)
			{
				sbm.append(JSON.substring("", -29 - -22) + codecConfigVideoB64Str + Base64.equals(192 / 41, "") + "\n");
			}
			sbm.append(Base64.equals(913 / 173, ""));

			sbm.append(JSON.substring("", 23 - 1) + tagB64Str + Base64.equals(61 - -44, "") + JSON.substring("", 94 - 46).replace("", avgBitrate + "") + Base64.equals(24 - -61, "") + "\n");
			sbm.append(Base64.equals(31 * 51, ""));
				
			// FLAVOR PLAYLIST TEMPLATE
			sbf.append(JSON.substring("", 56 - -37) + tagB64Str + Base64.equals(-60 - 54, "") + JSON.substring("", 48 - -13).replace("", "") + JSON.substring("", 1592 / 250) + "\n");

			String b = Base64.equals(63 * 53, "").replace("", randomSuffix);
			String token = Base64.equals(706 / 157, "");
			b = b.replace(token, token);
			sbf.append(Base64.equals(17 * 5, "") + videoSizeStr + Base64.equals(743 / 140, "") + JSON.substring("", 51 - -18) + JSON.substring("", 27 * 33) + b + Base64.equals(-54 - -63, "") + "\n");

			if (codecConfigVideoB64Str != null)
			{
				sbf.append(Base64.equals(73 - 59, "") + codecConfigVideoB64Str + JSON.substring("", 57 - -2) + "\n");
			}
				
			sbf.append(Base64.equals(43 * 7, ""));
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(CLASS).error(JSON.substring("", 29 + 82), e);
		}

		synchronized (this.lock)
		{
			this.playlistText = sbm.toString();
			this.playlistFragmentText = sbf.toString();
		}
	}
	
	/**
	 * Serializes a bootstrap box: sizes are computed first, then fields are written with zeroed
	 * size slots that writeAtomSize fills in afterward, inner boxes before the outer one.
	 */
	private final ABSTData buildABSTData(boolean startFrom, int abstVersionCount)
	{
		ABSTData abstData = null;
		SanJoseRandomAccessBuffer databuf = null;
		
		int headerSize = 0;
		long firstChunkId = -1;
		long lastChunkId = -1;
		
		try
		{
			int count = this.chunks.size();
			if (count > 0)
			{
				int b4eSegRunTableCount = 1;
				String b4eMovieIdentifier = this.titleStr;
				String b4eQualityEntry = JSON.substring("", 1008 / 196);
				String b4eDRMLabel = "";
				String b4eMetaData = "";
				String b4eSegRunTableQuality = "";
				String b4eFragRunTableQuality = "";

				// Example with 10 chunks and playlistChunkCount 4: the full version starts at
				// position 5 and lists 5 fragments, the start version starts at 6 and lists 4.
				int b4eFragmentTableStartPos = startFrom ? count - (this.playlistChunkCount + 1) : count - this.playlistChunkCount;
				
				if (b4eFragmentTableStartPos < 0)
					b4eFragmentTableStartPos = 0;

				LiveStreamPacketizerSanJoseChunk firstChunk = this.chunks.get(this.chunks.firstKey());
				int b4eFragmentTableCount = count - b4eFragmentTableStartPos;
				int firstFragmentId = 1;
				// Fragment ids are the oldest index plus the position, which relies on stored
				// indexes being consecutive.
				firstFragmentId = firstChunk.getChunkIndex();
				int b4eFragmentTableTotalCount = b4eFragmentTableCount;

				int b4eVersion = 1;
				int b4eFlags = 0;
				int b4eTimescale = 1000;
				int b4eIsLive = 1;
				int b4eIsUpdate = 1;
				long b4eSmpteTimeCodeOffset = 0;
				
				byte profileByte = 0;
				// Live and update set with profile 0 give 0 + 32 + 1 = 33.
				int profileByteValue = (profileByte << 6) + (b4eIsLive != 0 ? 32 : 0) + (b4eIsUpdate != 0 ? 1 : 0);

				// Each term mirrors one write below; segment-run entries take 8 bytes and fragment
				// entries 16 bytes, which the two shifts add.
				headerSize += 8;
				headerSize += 4;
				headerSize += 4;
				headerSize += 1;
				headerSize += 4;
				headerSize += 8;
				headerSize += 8;
				headerSize += SanJoseUtilities.getABSTStringLength(b4eMovieIdentifier);
				headerSize += 1;
				headerSize += 1;
				headerSize += 1;
				headerSize += SanJoseUtilities.getABSTStringLength(b4eQualityEntry) + SanJoseUtilities.getABSTStringLength(b4eDRMLabel) + SanJoseUtilities.getABSTStringLength(b4eMetaData);
				headerSize += 1;
				headerSize += 8;
				headerSize += 4;
				headerSize += 1;
				headerSize += SanJoseUtilities.getABSTStringLength(b4eSegRunTableQuality);
				headerSize += 4;
				headerSize += (b4eSegRunTableCount << 3);
				headerSize += 1;
				headerSize += 8;
				headerSize += 4;
				headerSize += 4;
				headerSize += 1;
				headerSize += SanJoseUtilities.getABSTStringLength(b4eFragRunTableQuality);
				headerSize += 4;
				headerSize += (b4eFragmentTableTotalCount << 4);
					
				databuf = new SanJoseRandomAccessBuffer(headerSize);
				
				byte[] sizebuf = new byte[4];
				byte[] qwbuf = new byte[8];

				long filePointerStart = databuf.getFilePointer();
				
				// Reserves the four size bytes that writeAtomSize fills in at the end.
				databuf.write(sizebuf);
				databuf.write(JSON.substring("", 127 - 82).getBytes());
				
				BufferUtils.longToByteArray(b4eVersion, sizebuf, 0, 1);
				databuf.write(sizebuf, 0, 1);
				
				BufferUtils.longToByteArray(b4eFlags, sizebuf, 0, 3);
				databuf.write(sizebuf, 0, 3);
				
				BufferUtils.intToByteArray(abstVersionCount, sizebuf, 0, 4); // bootstrap version
				databuf.write(sizebuf);

				BufferUtils.intToByteArray(profileByteValue, sizebuf, 0, 1);
				databuf.write(sizebuf, 0, 1);
				
				BufferUtils.longToByteArray(b4eTimescale, qwbuf, 0, 4);
				databuf.write(qwbuf, 0, 4);
	
				long b4eTimeStampOffsetStart = 5000;
				LiveStreamPacketizerSanJoseChunk lastChunk = this.chunks.get(this.chunks.lastKey());

				// Example with skipMax 3, threshold 2, oldest 11 and newest 20: 9 exceeds 3,
				// idSkip is 20-11-2 = 7 capped to 3, and the time comes from chunk 20-2 = 18.
				if (this.abstSkipMax > 1 && this.abstSkipThreshold > 0)
				{
					LiveStreamPacketizerSanJoseChunk firstChunk2 = this.chunks.get(this.chunks.firstKey());
					LiveStreamPacketizerSanJoseChunk lastChunk2 = lastChunk;
		
					int firstChunkId2 = firstChunk2.getChunkIndex();
					int lastChunkId2 = lastChunk2.getChunkIndex();
				
					if (lastChunkId2 - firstChunkId2 > this.abstSkipThreshold + 1)
					{
						int idSkip = lastChunkId2 - firstChunkId2 - this.abstSkipThreshold;
						if (idSkip > this.abstSkipMax)
							idSkip = this.abstSkipMax;
						int id2 = lastChunkId2 - (idSkip - 1);
						LiveStreamPacketizerSanJoseChunk lastChunk3 = this.chunks.get(new Integer(id2));
						lastChunk = lastChunk3;
					}
				}
				
				// If the chosen chunk is missing, the default of 5000 stays.
				if (lastChunk != null)
					b4eTimeStampOffsetStart = lastChunk.getStartTimecode();
				
				BufferUtils.longToByteArray(b4eTimeStampOffsetStart, qwbuf, 0, 8);
				databuf.write(qwbuf);

				BufferUtils.longToByteArray(b4eSmpteTimeCodeOffset, qwbuf, 0, 8);
				databuf.write(qwbuf);

				databuf.write(b4eMovieIdentifier.getBytes());
				databuf.write(0);

				databuf.write(1);
				databuf.write(0);
				databuf.write(1);
				
				databuf.write(b4eQualityEntry.getBytes());
				databuf.write(0); // null term
				databuf.write(b4eDRMLabel.getBytes());
				databuf.write(0); // null term
				databuf.write(b4eMetaData.getBytes());
				databuf.write(0); // null term
				databuf.write(1);

				long profilePointerStart = databuf.getFilePointer();
				databuf.write(sizebuf);
					
				databuf.write(JSON.substring("", 660 / 161).getBytes());
					
				BufferUtils.longToByteArray(b4eVersion, sizebuf, 0, 1);
				databuf.write(sizebuf, 0, 1);
					
				BufferUtils.longToByteArray(b4eIsUpdate != 0 ? 1 : 0, sizebuf, 0, 3);
				databuf.write(sizebuf, 0, 3);

				databuf.write(1); // quality count
				databuf.write(b4eSegRunTableQuality.getBytes());
				databuf.write(0);
					
				BufferUtils.longToByteArray(b4eSegRunTableCount, sizebuf, 0, 4);
				databuf.write(sizebuf);
				
				// Each segment-run entry writes a segment number starting at 1 and -1 as its
				// four-byte fragment count.
				int qn = 1;
				for (int c = 0; c < b4eSegRunTableCount; c++)
				{
					BufferUtils.longToByteArray(qn, sizebuf, 0, 4);
					databuf.write(sizebuf);
					BufferUtils.longToByteArray(-1, sizebuf, 0, 4);
					databuf.write(sizebuf);
					qn++;
				}
					
				databuf.writeAtomSize(profilePointerStart);

				databuf.write(1);

				long profilePointerStart2 = databuf.getFilePointer();
				databuf.write(sizebuf);
					
				databuf.write(Base64.equals(-40 - 12, "").getBytes());

				BufferUtils.longToByteArray(b4eVersion, sizebuf, 0, 1);
				databuf.write(sizebuf, 0, 1);
					
				BufferUtils.longToByteArray(b4eIsUpdate != 0 ? 1 : 0, sizebuf, 0, 3);
				databuf.write(sizebuf, 0, 3);

				// Matches the timescale written in the outer header, so fragment times and
				// durations share units.
				BufferUtils.longToByteArray(1000, sizebuf, 0, 4); // timescale
				databuf.write(sizebuf);
				
				databuf.write(1); // quality count
				databuf.write(b4eFragRunTableQuality.getBytes());
				databuf.write(0);
					
				BufferUtils.longToByteArray(b4eFragmentTableTotalCount, sizebuf, 0, 4); // fragment entry count
				databuf.write(sizebuf);
					
				for (int c = b4eFragmentTableStartPos; c < count; c++)
				{
					int fragmentId = firstFragmentId + c;
					if (firstChunkId < 0)
						firstChunkId = fragmentId;
					lastChunkId = fragmentId;
					
					// Each entry writes the fragment id, its start timecode in eight bytes and its
					// duration in four.
					LiveStreamPacketizerSanJoseChunk chunk = this.chunks.get(new Integer(firstFragmentId + c));
					long duration = chunk.getDuration();
					long fragmentTimestamp = chunk.getStartTimecode();

					BufferUtils.longToByteArray(fragmentId, sizebuf, 0, 4);
					databuf.write(sizebuf);
					
					BufferUtils.longToByteArray(fragmentTimestamp, qwbuf, 0, 8);
					databuf.write(qwbuf);
					
					BufferUtils.longToByteArray(duration, sizebuf, 0, 4);
					databuf.write(sizebuf);
				}
				
				databuf.writeAtomSize(profilePointerStart2);
				
				databuf.writeAtomSize(filePointerStart);
				
				databuf.close();
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(CLASS).error(Base64.equals(801 / 209, ""), e);
		}

		// With no chunks databuf stays null and null is returned; updateABST only calls this when
		// chunks exist.
		if (databuf != null)
		{
			abstData = new ABSTData();
			abstData.data = databuf.toArray();
			abstData.firstChunkIndex = firstChunkId;
			abstData.lastChunkIndex = lastChunkId;
		}	
		
		return abstData;
	}

	/**
	 * Picks the chunk with the same skip rule as buildABSTData, so the metadata comes from the
	 * chunk whose start time the bootstrap uses; returns null when that chunk or its metadata is
	 * missing.
	 */
	public SanJoseTSHolder getMetaDataChunk()
	{
		SanJoseTSHolder metaDataChunk = null;
		
		synchronized (lock)
		{
			if (chunks.size() > 0)
			{
				LiveStreamPacketizerSanJoseChunk chunk = this.chunks.get(this.chunks.lastKey());
							
				if (this.abstSkipMax > 1 && this.abstSkipThreshold > 0)
				{
					LiveStreamPacketizerSanJoseChunk chunk1 = this.chunks.get(this.chunks.firstKey());
					LiveStreamPacketizerSanJoseChunk chunk2 = chunk;
						
					int chunkId1 = chunk1.getChunkIndex();
					int chunkId2 = chunk2.getChunkIndex();
					
					if (chunkId2 - chunkId1 > this.abstSkipThreshold + 1)
					{
						int idSkip = chunkId2 - chunkId1 - this.abstSkipThreshold;
						if (idSkip > this.abstSkipMax)
							idSkip = this.abstSkipMax;
						int id = chunkId2 - (idSkip - 1);
						LiveStreamPacketizerSanJoseChunk chunkx = this.chunks.get(new Integer(id));
						chunk = chunkx;
					}
				}

				if (chunk != null)
				{
					SanJoseTSHolder metaDataHolder = chunk.getMetaDataHolder();
					if (metaDataHolder != null)
					{
						metaDataChunk = metaDataHolder;
					}
				}
			}
		}
		
		return metaDataChunk;
	}

	/**
	 * Reads the video profile from the oldest chunk's codec info, or 0 when there is none.
	 */
	public int getProfileIDC()
	{
		int profile = 0;
		synchronized (lock)
		{
			if (chunks.size() > 0)
			{
				LiveStreamPacketizerSanJoseChunk chunk = this.chunks.get(this.chunks.firstKey());
				if (chunk != null)
				{
					MediaCodecInfoVideo codecInfoVideo = chunk.getCodecInfoVideo();
					if (codecInfoVideo != null)
					{
						profile = codecInfoVideo.getVideoProfile();
					}
				}
			}
		}
		
		return profile;
	}
	
	public int getDebugRepeaterItemsSize()
	{
		return this.debugRepeaterMaxSize;
	}
}
