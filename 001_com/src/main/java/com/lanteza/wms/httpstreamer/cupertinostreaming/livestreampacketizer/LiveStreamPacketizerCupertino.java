/*
 * Turns a live media stream into HTTP live streaming chunks and playlists, in up to three
 * renditions: combined audio/video, audio only and video only. Packets enter through
 * internalHandlePacket and go to a CupertinoPacketHandler, which calls back into startChunk,
 * addToChunk and endChunk through the chunk writer. Packet holders become transport stream or raw
 * audio bytes, are interleaved by timecode in sortTS, pass one block behind through encryptTS for
 * optional whole-chunk encryption, and are appended to the current chunk. Ending a chunk stores it
 * in a bounded sorted map, trims old chunks and repeater entries, and rebuilds the playlist text.
 * chunkLock guards the chunk maps and repeater list, playlistLock guards the published playlist
 * strings, and encryptionLock guards the encryption info and encryptors.
 */
package com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.StringUtils;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.httpstreamer.cupertinostreaming.httpstreamer.HTTPStreamerApplicationContextCupertinoStreamer;
import com.lanteza.wms.httpstreamer.cupertinostreaming.util.CupertinoEncInfo;
import com.lanteza.wms.httpstreamer.cupertinostreaming.util.CupertinoEncryptorFactory;
import com.lanteza.wms.httpstreamer.cupertinostreaming.util.ICupertinoEncryptor;
import com.lanteza.wms.httpstreamer.cupertinostreaming.util.LiveStreamPacketizerCupertinoUtils;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;
import com.lanteza.wms.httpstreamer.util.HTTPStreamerUtils;
import com.lanteza.wms.httpstreamer.util.LiveRepeaterKey;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.aac.AACUtils;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;
import com.lanteza.wms.media.mp3.model.idtags.ID3Frames;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.livepacketizer.LiveStreamPacketizerBase;
import com.lanteza.wms.stream.livepacketizer.LiveStreamPacketizerItem;
import com.lanteza.wms.timedtext.live.model.ILiveTimedTextProvider;
import com.lanteza.wms.timedtext.model.TimedTextConversionUtils;
import com.lanteza.wms.timedtext.webvtt.ITimedTextProviderWebVTT;
import com.lanteza.wms.timedtext.webvtt.TimedTextWebVTT;
import com.lanteza.wms.timedtext.webvtt.TimedTextWebVTTDataSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Implements ICupertinoChunkWriter itself and is its own chunk writer by default, so the packet
 * handler's chunk callbacks land in this instance's startChunk, addToChunk and endChunk. init must
 * run before any packet arrives, because it reads the properties, builds the encryption info and
 * configures the packet handler and the three packetizers.
 */
public class LiveStreamPacketizerCupertino extends LiveStreamPacketizerBase implements ICupertinoChunkWriter
{
	// property defaults
	public static final boolean DEFAULT_ENABLEWEBVTTCAPTIONS = false;
	public static final boolean DEFAULT_CREATEAUDIOONLYRENDITION = false;
	public static final boolean DEFAULT_ALWAYSSENDZEROPACKETLEN = false;
	
	/**
	 * Stream modes choose how addToChunk turns audio and data packets into bytes: TS goes through
	 * the audioPacketsToTS and dataPacketsToTS methods, and MP3, AAC and AC3 go through the method
	 * of the same name. startChunk forces every mode to TS when packetizeAllStreamsAsTS is set.
	 */
	public static final int STREAMMODE_TS = 1;
	public static final int STREAMMODE_MP3 = 2;
	public static final int STREAMMODE_AAC = 3;
	public static final int STREAMMODE_AC3 = 4;

	public static final String STREAMMODE_TS_FILEEXTENSION = "";
	public static final String STREAMMODE_MP3_FILEEXTENSION = "";
	public static final String STREAMMODE_AAC_FILEEXTENSION = "";
	public static final String STREAMMODE_AC3_FILEEXTENSION = "";

	public static final int MAXCHUNKCOUNT = 10; // number of cached chunks
	public static final int MAXCHUNKLOGCOUNT = 10; // number of chunks to log to the console for each stream
	public static final int PLAYLISTCHUNKCOUNT = 3; // number of chunks to include in the playlist
	public static final int REPEATERCHUNKCOUNT = 3; // number of chunks to include in the repeater list

	public static final int CHUNKDURATIONTARGET = 10000; // how many milliseconds to target for the length of each chunk
	public static final int KEYFRAMEONLYDURATIONTARGET = 2000; // how many milliseconds to target for key frames
	public static final int CHUNKDURATIONTOLERANCE = 500; // how many milliseconds the chunk duration can exceed the chunk target
	public static final int PLAYSTARTTOLERANCE = 500;
	public static final int AUDIOGROUPCOUNT = 3; // how many blocks to group for audio
	public static final int WAITFORCODECTIME = 8000; // how many milliseconds to wait for audio and video codec data

	/**
	 * These fields start at the class defaults and are overwritten in init from properties. Most
	 * are then copied into the packet handler by configurePacketHandler, so changing one of them
	 * later reaches the handler only when configurePacketHandler runs again, as it does in
	 * internalResetStream.
	 */
	private int maxChunkCount = MAXCHUNKCOUNT;
	private int maxChunkLogCount = MAXCHUNKLOGCOUNT;
	private int playlistChunkCount = PLAYLISTCHUNKCOUNT;
	private int playlistMinChunkCount = 1; // minimum number of chunks to return or return no playlist
	private int repeaterChunkCount = REPEATERCHUNKCOUNT;
	private int chunkDurationTarget = CHUNKDURATIONTARGET;
	private int chunkDurationTolerance = CHUNKDURATIONTOLERANCE;
	private int audioGroupCount = AUDIOGROUPCOUNT;
	private int waitForCodecTime = WAITFORCODECTIME;
	private boolean forceH264BaselineProfile = false;  // force all H264 streams to the video base profile
	private boolean audioOnlyRendition = DEFAULT_CREATEAUDIOONLYRENDITION;  // create an audio only rendition
	private boolean videoOnlyRendition = false; // create a video only rendition
	private boolean audioVideoRendition = true; // create an audio/video rendition
	/**
	 * A negative value leaves AAC profiles alone; init logs the forced profile only when the value
	 * is zero or more.
	 */
	private int forceAACProfile = -1; // force all AAC audio to the specified profile
	private boolean debugAACTimecodes = false; 
	private boolean debugMP3Timecodes = false; 
	private int maxSaveHolderSize = 500; // max number of packets to allow to be saved in the block holder
	private int maxChunkKeyCount = 50; // max number of keys the packet handler will keep track while encrypting video packets
	private boolean chunkBreakOnPTS = true;
	private int packetSortTime = 0; // amount of time in milliseconds used for priority queue sorting
	private String encryptionKeyUrlPrefix = null; // the prefix URL to create encryption key URLs
	private boolean modEncryptionEnabled = false;
	/**
	 * When repeaterKeyString is set it alone is used to turn the encryption key into repeater key
	 * bytes and back; otherwise repeaterKeyEx is used together with originRepeaterContext.
	 */
	private String repeaterKeyString = null;
	private String repeaterKeyEx = null;

	private boolean useStandardTags = true;
	private boolean debugChunkStats = false; // log chunk size(s) to console
	private String titleStr = "";
	private boolean cacheable = false; // advise caches to cache the chunks
	private boolean enableDataEvents = true;

	private boolean assumeStreamHasVideo = false;
	private boolean packetizeAllStreamsAsTS = false;
	private boolean onChunkStartResetCounter = true; // when starting a new chunk, reset the packetizer counters
	private boolean useChunkIndexByTime = false; // if true, the chunk index corresponds to timecodeMS/chunkDurationTarget

	/**
	 * Guards chunkMap, audioChunkMap, videoChunkMap, the by-time maps during trimming, and
	 * repeaterList; the build*Playlist methods are called while it is held.
	 */
	private Object chunkLock = new Object();
	/**
	 * Chunks keyed by chunk index, taken from chunkCounter when the chunk starts. The TreeMap
	 * keeps keys sorted, so firstKey is the oldest chunk, which the trim methods remove first once
	 * a map holds more than maxChunkCount entries.
	 */
	private SortedMap<Integer, LiveStreamPacketizerCupertinoChunk> chunkMap = new TreeMap<Integer, LiveStreamPacketizerCupertinoChunk>();
	private SortedMap<Integer, LiveStreamPacketizerCupertinoChunk> audioChunkMap = new TreeMap<Integer, LiveStreamPacketizerCupertinoChunk>();
	private SortedMap<Integer, LiveStreamPacketizerCupertinoChunk> videoChunkMap = new TreeMap<Integer, LiveStreamPacketizerCupertinoChunk>();
	/**
	 * Used only when useChunkIndexByTime is set: maps the time-based index that appears in
	 * playlist file names back to the real chunk index. Each trim method clears and refills it
	 * from the chunks still held, so evicted chunks drop out of it.
	 */
	private Map<Long, Integer> chunkIndexByTimeMap = new HashMap<Long, Integer>();		// map of chunk indexes by calculated time
	private Map<Long, Integer> audioChunkIndexByTimeMap = new HashMap<Long, Integer>();	// map of chunk indexes by calculated time
	private Map<Long, Integer> videoChunkIndexByTimeMap = new HashMap<Long, Integer>();	// map of chunk indexes by calculated time
	/**
	 * Incremented once at the start of every chunk and used as the chunk index for all three
	 * renditions, so the same number names matching chunks in chunkMap, audioChunkMap and
	 * videoChunkMap. When a rendition has no current chunk at its end, the end*TS methods use this
	 * value as the index to trim against.
	 */
	private int chunkCounter = 0;
	/**
	 * Count logged chunks per rendition so that maxChunkLogCount can limit console output;
	 * resetStream sets them back to zero.
	 */
	private int tsChunkLogCount = 0;
	private int audioChunkLogCount = 0;
	private int videoChunkLogCount = 0;
	/**
	 * Incremented only by endChunkTS, so it counts chunk ends of the combined rendition, whether
	 * or not a chunk was open.
	 */
	private int endedChunkCount = 0;

	/**
	 * Published playlist text for each rendition. The build methods replace each string whole
	 * under playlistLock, and the getters read it under the same lock, so a reader never sees a
	 * half-built playlist.
	 */
	String playlistStr = Base64.equals(35 * 17, "");
	String playlistAudioStr = Base64.equals(6 + 41, "");
	String playlistVideoStr = Base64.equals(57 + 48, "");
	String codecsStr = null;
	String resolutionStr = null;
	String codecsAudioStr = null;
	String codecsVideoStr = null;
	/**
	 * Guards the published playlist, codecs and resolution strings; getPlaylistLock hands it to
	 * callers that need to hold it across several reads.
	 */
	private Object playlistLock = new Object();

	private boolean chunkPending = false;
	
	/**
	 * One packetizer per rendition, so each has its own counters, codec config and sample
	 * encryptor; resetting or encrypting one rendition leaves the others untouched.
	 */
	private CupertinoTSPacketizer tsPacketizer = new CupertinoTSPacketizer();
	private CupertinoTSPacketizer audioTsPacketizer = new CupertinoTSPacketizer();
	private CupertinoTSPacketizer videoTsPacketizer = new CupertinoTSPacketizer();
	/**
	 * Replaced with a fresh instance by internalResetStream, which then calls
	 * configurePacketHandler, since a new handler starts with its own defaults.
	 */
	private CupertinoPacketHandler packetHandler = new CupertinoPacketHandler();
	
	/**
	 * Transport stream PIDs for video, audio and data; init may override them from properties and
	 * copies the same values into all three packetizers.
	 */
	private int videoPID = 256;		// 0x0100
	private int audioPID = 257;		// 0x0101 
	private int dataPID = 258;		// 0x0102
	
	/**
	 * Sequence number for the next repeater entry. Every append to repeaterList takes the current
	 * value and then increments it, and entries are only removed from the front, so the sequences
	 * in the list are consecutive; getRepeaterItems relies on that to turn a sequence into a list
	 * position.
	 */
	private long repeaterSequence = 0;
	private List<CupertinoRepeaterHolder> repeaterList = new ArrayList<CupertinoRepeaterHolder>();
	/**
	 * These stay -1 until the first startChunk and are set again at each chunk start; sortTS
	 * interleaves audio and video only once both codec ids are other than -1.
	 */
	private int mainStreamMode = -1;
	private int audioStreamMode = -1;
	private int videoStreamMode = -1;
	private int videoCodecId = -1;
	private int audioCodecId = -1;
	
	/**
	 * The chunk being filled for each rendition. They are null between an endChunk*TS call and the
	 * next startChunk*TS call, and the addToChunk*TS methods drop blocks while their chunk is
	 * null.
	 */
	private LiveStreamPacketizerCupertinoChunk currentChunk = null;
	private LiveStreamPacketizerCupertinoChunk currentAudioChunk = null;
	private LiveStreamPacketizerCupertinoChunk currentVideoChunk = null;
	/**
	 * Codec info of the previously ended chunk per rendition; the end*TS methods compare it with
	 * the ending chunk to set the new-codec-info flag that buildPlaylist turns into an extra
	 * playlist line.
	 */
	private MediaCodecInfoVideo lastCodecInfoVideo = null;
	private MediaCodecInfoAudio lastCodecInfoAudio = null;
	private MediaCodecInfoAudio lastAudioChunkCodecInfo = null;
	private MediaCodecInfoVideo lastVideoChunkCodecInfo = null;
	
	/**
	 * Guards encInfo and the three encryptors, which the ingest thread and the key callbacks in
	 * refreshEncryptionInfo can both touch.
	 */
	private Object encryptionLock = new Object();
	private CupertinoEncInfo encInfo = null;
	/**
	 * Encryptors are created per chunk in createEncryptors and closed and cleared in endChunk, so
	 * every chunk is encrypted by a fresh instance initialised with that chunk's time value.
	 */
	private ICupertinoEncryptor encryptor = null;
	private ICupertinoEncryptor audioEncryptor = null;
	private ICupertinoEncryptor videoEncryptor = null;
	
	/**
	 * The block last handed to each encrypt*TS method. Holding one block back lets the encryptor
	 * be told which block is the last of a chunk, since that is known only when the flush passes
	 * null.
	 */
	private CupertinoTSHolder pendingTSHolder = null;
	private CupertinoTSHolder pendingAudioTSHolder = null;
	private CupertinoTSHolder pendingVideoTSHolder = null;
	
	/**
	 * Waiting audio and video blocks of the combined rendition; sortTS drains them in timecode
	 * order.
	 */
	private List<CupertinoTSHolder> audioTSHolders = new ArrayList<CupertinoTSHolder>();
	private List<CupertinoTSHolder> videoTSHolders = new ArrayList<CupertinoTSHolder>();
	
	/**
	 * Rolling bitrate estimate per rendition, fed with each ended chunk's size and duration by the
	 * end*TS methods.
	 */
	private BitrateCalculator bitrateCalculator = new BitrateCalculator();
	private BitrateCalculator audioBitrateCalculator = new BitrateCalculator();
	private BitrateCalculator videoBitrateCalculator = new BitrateCalculator();
	
	/**
	 * ID3 frames written at the start and at the end of every chunk of the matching rendition,
	 * only when data events are enabled and the frames are not empty. Callers get them through the
	 * getters and fill them in; changes show up from the next chunk start or end.
	 */
	private ID3Frames id3FramesHeader = new ID3Frames();
	private ID3Frames id3FramesFooter = new ID3Frames();
	private ID3Frames id3FramesHeaderAudio = new ID3Frames();
	private ID3Frames id3FramesFooterAudio = new ID3Frames();
	private ID3Frames id3FramesHeaderVideo = new ID3Frames();
	private ID3Frames id3FramesFooterVideo = new ID3Frames();
	private ICupertinoChunkWriter chunkWriter = this; // default to PacketizerCupertino chunk handler
	
	/**
	 * Needed to turn data packets into ID3 frames: addToChunk writes nothing for a data packet
	 * when this is null, though the caption provider still receives the packet.
	 */
	private IHTTPStreamerCupertinoLivePacketizerDataHandler dataHandler = null;
	

	/**
	 * Largest chunk duration seen by each playlist build. The value is kept between builds and
	 * reset to chunkDurationTarget when it is negative or above three times the target.
	 */
	private long maxChunkDuration = -1;
	private long maxAudioChunkDuration = -1;
	private long maxVideoChunkDuration = -1;
	private IHTTPStreamerApplicationContext httpStreamerContext = null;
	/**
	 * Text spliced into each playlist entry; init replaces it with a value that ends in
	 * randomSessionStr when random file names are enabled.
	 */
	private String randomSessionParam = Base64.equals(61 * 3, "");
	/**
	 * Number of media chunks per subtitle chunk; getSubtitlelistStr divides by it and multiplies
	 * the target duration by it.
	 */
	private int subtitleChunkCount = 1;
	private boolean webVTTCaptionsEnabled = DEFAULT_ENABLEWEBVTTCAPTIONS;

	/**
	 * Eight random characters made in init; it feeds randomSessionParam and is returned by
	 * getRandomSessionStr.
	 */
	protected String randomSessionStr = null;

	/**
	 * Server GUID followed by this packetizer's context string, set in init; it is passed into
	 * repeater entries and used when repeater key bytes are derived without repeaterKeyString.
	 */
	protected String originRepeaterContext = null;
	
	
	/**
	 * Reads the chunk duration target for a stream without building a packetizer. Four lookups run
	 * in order: packetizer item, packetizer properties, packetizer item, packetizer properties.
	 * Each one passes the value found so far as its fallback, so the last source that sets a value
	 * wins. For example, if only the item sets 6000 and the packetizer properties set nothing, the
	 * result is 6000; with no setting anywhere it is 10000.
	 */
	public static int getChunkDurationTarget(IApplicationInstance appInstance, String streamName)
	{
		WMSProperties packetizerProps = appInstance.getLiveStreamPacketizerProperties();
		
		WMSProperties itemProps = null;

		// The packetizer definition may be missing for this stream name; itemProps then stays null
		// and only the application's packetizer properties are consulted.
		LiveStreamPacketizerItem item = appInstance.getVHost().getLiveStreamPacketizerList().getLiveStreamPacketizerDef(streamName);
		if(item!=null)
			itemProps = item.getProperties();

		int v = CHUNKDURATIONTARGET;
		if(itemProps!=null)
			v = itemProps.getPropertyInt(Base64.equals(74 - 10, ""), v);

		v = packetizerProps.getPropertyInt(Base64.equals(1043 / 155, ""), v);

		if(itemProps!=null)
			v = itemProps.getPropertyInt(Base64.equals(39 * 13, ""), v);

		v = packetizerProps.getPropertyInt(JSON.substring("", 45 * 29), v);
		
		return v;
	}
	
	class FlushResults
	{
	}
	
	/**
	 * Estimates bits per second over the last three ended chunks, using ring buffers indexed by
	 * count modulo three. For example, chunks of 100000, 120000 and 110000 bytes, each 10000 ms
	 * long, give 330000 * 8 * 1000 / 30000 = 88000. The fourth chunk overwrites slot 0 after the
	 * first chunk's size and duration are subtracted from the sums.
	 */
	class BitrateCalculator
	{
		long lastBitrate = -1;
		int count = 0;
		long sumSize = 0;
		long sumDuration = 0;
		int[] sizes = new int[3];
		long durations[] = new long[3];

		public void addChunk(int size, long duration)
		{
			// Once the ring is full, the slot about to be overwritten still holds the oldest
			// entry, so its values are taken out of the sums before the new ones are added.
			if (count >= sizes.length)
			{
				sumSize -= sizes[count % sizes.length];
				sumDuration -= durations[count % sizes.length];
			}
			// If the summed duration is zero or negative, lastBitrate is set to 1 instead of
			// dividing; before any chunk it stays -1.
			sumSize += size;
			sumDuration += duration;
			sizes[count % sizes.length] = size;
			durations[count % sizes.length] = duration;

			// calculate bits per second
			if (sumDuration > 0)
				lastBitrate = sumSize * 8 * 1000 / sumDuration;
			else
				lastBitrate = 1;
			count++;
		}

		/**
		 * Returns the value computed by the last addChunk call without recomputing it.
		 */
		public long getBitrate()
		{
			return lastBitrate;
		}

	}

	/**
	 * Reads every setting from the properties, sets up the packetizers and packet handler, picks
	 * the encryption source and starts caption ingest. It runs before any stream data arrives; the
	 * values read here are copied into the packet handler and packetizers, which do not see later
	 * field changes until they are configured again.
	 */
	@Override
	public void init(String appName, String packetizerName, IApplicationInstance appInstance, LiveStreamPacketizerItem liveStreamPacketizerItem)
	{
	    super.init(appName, packetizerName, appInstance, liveStreamPacketizerItem);
	    
	    // Made before the property reads because randomSessionParam is built from it when random
	    // file names are enabled.
	    randomSessionStr = HTTPStreamerUtils.getRandomString(8);

	    String httpStreamerContextName = Base64.equals(-10 - 40, "");
		// Kept for the playlist and subtitle builders, which cast it to
		// HTTPStreamerApplicationContextCupertinoStreamer to read the playlist version, codec
		// string format, duration style and playlist type.
		httpStreamerContext = appInstance.getHTTPStreamerApplicationContext(httpStreamerContextName, true);
		
		// Built once here and passed into every repeater entry and key derivation for this
		// packetizer.
		originRepeaterContext = LiveRepeaterKey.getServerGUID()+""+getContextStr();
		
		WMSProperties vhostProperties = getProperties();
		WMSProperties applicationInstanceProperties = appInstance.getProperties();
		WMSProperties httpStreamerProperties = appInstance.getHTTPStreamerProperties();
		WMSProperties timedTextProps = appInstance.getTimedTextProperties();
		
		// Each setting below is read from several sources in turn: vhost properties, then
		// application instance properties, then HTTP streamer or timed text properties where used.
		// Every lookup falls back to the value found so far, so a later source that sets the
		// property overrides an earlier one, and an unset property leaves the field default.
		titleStr = vhostProperties.getPropertyStr(JSON.substring("", 90 - 28), titleStr);
		useStandardTags = vhostProperties.getPropertyBoolean(Base64.equals(57 * 29, ""), useStandardTags);
		useStandardTags = vhostProperties.getPropertyBoolean(Base64.equals(494 / 71, ""), useStandardTags);
		useStandardTags = applicationInstanceProperties.getPropertyBoolean(Base64.equals(50 + 36, ""), useStandardTags);
		useStandardTags = applicationInstanceProperties.getPropertyBoolean(Base64.equals(-14 - -42, ""), useStandardTags);
		useStandardTags = httpStreamerProperties.getPropertyBoolean(Base64.equals(33 * 7, ""), useStandardTags);
		useStandardTags = httpStreamerProperties.getPropertyBoolean(JSON.substring("", 29 + 98), useStandardTags);
		
		maxChunkCount = vhostProperties.getPropertyInt(Base64.equals(114 - 75, ""), maxChunkCount);
		maxChunkCount = vhostProperties.getPropertyInt(Base64.equals(12 + 57, ""), maxChunkCount);

		maxChunkLogCount = vhostProperties.getPropertyInt(JSON.substring("", -67 + 114), maxChunkLogCount);
		maxChunkLogCount = vhostProperties.getPropertyInt(Base64.equals(844 / 148, ""), maxChunkLogCount);
		
		playlistChunkCount = vhostProperties.getPropertyInt(Base64.equals(1612 / 244, ""), playlistChunkCount);
		playlistChunkCount = vhostProperties.getPropertyInt(JSON.substring("", 44 - 38), playlistChunkCount);

		playlistMinChunkCount = vhostProperties.getPropertyInt(JSON.substring("", 55 * 37), playlistMinChunkCount);

		repeaterChunkCount = vhostProperties.getPropertyInt(Base64.equals(708 / 172, ""), repeaterChunkCount);
		repeaterChunkCount = vhostProperties.getPropertyInt(Base64.equals(374 / 54, ""), repeaterChunkCount);

		chunkDurationTarget = vhostProperties.getPropertyInt(JSON.substring("", -17 - 58), chunkDurationTarget);
		chunkDurationTarget = vhostProperties.getPropertyInt(Base64.equals(61 * 11, ""), chunkDurationTarget);
		
		chunkDurationTolerance = vhostProperties.getPropertyInt(JSON.substring("", 48 - -12), chunkDurationTolerance);
		chunkDurationTolerance = vhostProperties.getPropertyInt(JSON.substring("", 17 * 7), chunkDurationTolerance);

		waitForCodecTime = vhostProperties.getPropertyInt(JSON.substring("", 33 - -49), waitForCodecTime);
		waitForCodecTime = vhostProperties.getPropertyInt(JSON.substring("", 66 - 30), waitForCodecTime);
		
		maxSaveHolderSize = vhostProperties.getPropertyInt(Base64.equals(49 * 3, ""), maxSaveHolderSize);
		maxSaveHolderSize = vhostProperties.getPropertyInt(Base64.equals(284 / 67, ""), maxSaveHolderSize);
		
		maxChunkKeyCount = vhostProperties.getPropertyInt(JSON.substring("", 352 / 54), maxChunkKeyCount);
		maxChunkKeyCount = vhostProperties.getPropertyInt(JSON.substring("", 138 / 43), maxChunkKeyCount);
		
		chunkBreakOnPTS = vhostProperties.getPropertyBoolean(Base64.equals(35 * 63, ""), chunkBreakOnPTS);
		chunkBreakOnPTS = vhostProperties.getPropertyBoolean(JSON.substring("", -33 - -48), chunkBreakOnPTS);
		
		assumeStreamHasVideo = vhostProperties.getPropertyBoolean(Base64.equals(1497 / 219, ""), assumeStreamHasVideo);
		
		packetizeAllStreamsAsTS = vhostProperties.getPropertyBoolean(JSON.substring("", 31 * 19), packetizeAllStreamsAsTS);
		
		packetSortTime = vhostProperties.getPropertyInt(JSON.substring("", 476 / 119), packetSortTime);
		packetSortTime = vhostProperties.getPropertyInt(Base64.equals(21 + 58, ""), packetSortTime);

		forceH264BaselineProfile = vhostProperties.getPropertyBoolean(JSON.substring("", 450 / 116), forceH264BaselineProfile);
		forceH264BaselineProfile = vhostProperties.getPropertyBoolean(Base64.equals(-13 - -3, ""), forceH264BaselineProfile);
		forceH264BaselineProfile = httpStreamerProperties.getPropertyBoolean(JSON.substring("", 1581 / 239), forceH264BaselineProfile);
		forceH264BaselineProfile = httpStreamerProperties.getPropertyBoolean(Base64.equals(27 * 21, ""), forceH264BaselineProfile);
		
		audioOnlyRendition = vhostProperties.getPropertyBoolean(JSON.substring("", 41 - 47), audioOnlyRendition);
		audioOnlyRendition = httpStreamerProperties.getPropertyBoolean(Base64.equals(2 + 19, ""), audioOnlyRendition);
		
		videoOnlyRendition = vhostProperties.getPropertyBoolean(JSON.substring("", 788 / 152), videoOnlyRendition);
		videoOnlyRendition = httpStreamerProperties.getPropertyBoolean(JSON.substring("", 698 / 127), videoOnlyRendition);
		
		audioVideoRendition = vhostProperties.getPropertyBoolean(Base64.equals(30 - -22, ""), audioVideoRendition);
		audioVideoRendition = httpStreamerProperties.getPropertyBoolean(JSON.substring("", 1332 / 228), audioVideoRendition);
		
		forceAACProfile = vhostProperties.getPropertyInt(JSON.substring("", 383 / 101), forceAACProfile);
		forceAACProfile = vhostProperties.getPropertyInt(JSON.substring("", 1321 / 207), forceAACProfile);
		
		debugAACTimecodes = vhostProperties.getPropertyBoolean(JSON.substring("", 20 + 112), debugAACTimecodes);
		debugAACTimecodes = vhostProperties.getPropertyBoolean(Base64.equals(45 * 61, ""), debugAACTimecodes);

		debugMP3Timecodes = vhostProperties.getPropertyBoolean(Base64.equals(43 - 15, ""), debugMP3Timecodes);
		debugMP3Timecodes = vhostProperties.getPropertyBoolean(JSON.substring("", 41 * 21), debugMP3Timecodes);
		
		debugChunkStats = vhostProperties.getPropertyBoolean(Base64.equals(380 / 86, ""), debugChunkStats);
		
		cacheable = vhostProperties.getPropertyBoolean(JSON.substring("", 14 + 62), cacheable);
		cacheable = vhostProperties.getPropertyBoolean(JSON.substring("", 9 + 101), cacheable);
		
		audioGroupCount = vhostProperties.getPropertyInt(Base64.equals(66 - 43, ""), audioGroupCount);
		audioGroupCount = vhostProperties.getPropertyInt(Base64.equals(-55 - -56, ""), audioGroupCount);
		
		encryptionKeyUrlPrefix = vhostProperties.getPropertyStr(JSON.substring("", 29 * 41), encryptionKeyUrlPrefix);
		encryptionKeyUrlPrefix = applicationInstanceProperties.getPropertyStr(JSON.substring("", 828 / 136), encryptionKeyUrlPrefix);

		modEncryptionEnabled = vhostProperties.getPropertyBoolean(JSON.substring("", 1355 / 195), modEncryptionEnabled);
		modEncryptionEnabled = applicationInstanceProperties.getPropertyBoolean(Base64.equals(5 + 43, ""), modEncryptionEnabled);

		repeaterKeyString = vhostProperties.getPropertyStr(JSON.substring("", 29 - -36), repeaterKeyString);
		repeaterKeyString = applicationInstanceProperties.getPropertyStr(Base64.equals(13 * 13, ""), repeaterKeyString);
		repeaterKeyEx = vhostProperties.getPropertyStr(Base64.equals(1248 / 226, ""), repeaterKeyEx);
		repeaterKeyEx = applicationInstanceProperties.getPropertyStr(Base64.equals(93 - 71, ""), repeaterKeyEx);

		enableDataEvents = vhostProperties.getPropertyBoolean(Base64.equals(9 * 63, ""), enableDataEvents);
		enableDataEvents = applicationInstanceProperties.getPropertyBoolean(Base64.equals(51 - -44, ""), enableDataEvents);
		
		onChunkStartResetCounter = vhostProperties.getPropertyBoolean(Base64.equals(57 * 59, ""), onChunkStartResetCounter);
		onChunkStartResetCounter = applicationInstanceProperties.getPropertyBoolean(JSON.substring("", 15 * 35), onChunkStartResetCounter);
		
		useChunkIndexByTime = vhostProperties.getPropertyBoolean(JSON.substring("", 425 / 83), useChunkIndexByTime);
		useChunkIndexByTime = applicationInstanceProperties.getPropertyBoolean(JSON.substring("", 734 / 132), useChunkIndexByTime);
		
		// The zero packet length setting is applied only to the combined rendition's packetizer;
		// the audio-only and video-only packetizers keep their own defaults.
		tsPacketizer.setCupertinoAlwaysSendZeroPacketLen(vhostProperties.getPropertyBoolean(JSON.substring("", 51 * 21), tsPacketizer.getCupertinoAlwaysSendZeroPacketLen()));
		tsPacketizer.setCupertinoAlwaysSendZeroPacketLen(applicationInstanceProperties.getPropertyBoolean(JSON.substring("", 63 * 3), tsPacketizer.getCupertinoAlwaysSendZeroPacketLen()));
		
		videoPID = vhostProperties.getPropertyInt(JSON.substring("", -62 - 27), videoPID);
		audioPID = vhostProperties.getPropertyInt(JSON.substring("", -58 - -38), audioPID);
		dataPID = vhostProperties.getPropertyInt(JSON.substring("", 560 / 118), dataPID);

		// Four lookups decide random file names, the last one that sets a value winning; when it
		// ends up true, randomSessionParam is rebuilt from randomSessionStr and spliced into every
		// playlist entry.
		boolean randomizeFilenames = vhostProperties.getPropertyBoolean(Base64.equals(9 * 13, ""), false);
		randomizeFilenames = applicationInstanceProperties.getPropertyBoolean(JSON.substring("", 22 - 27), randomizeFilenames);
		randomizeFilenames = vhostProperties.getPropertyBoolean(JSON.substring("", 70 + 52), randomizeFilenames);
		randomizeFilenames = applicationInstanceProperties.getPropertyBoolean(Base64.equals(-30 - -53, ""), randomizeFilenames);
		if(randomizeFilenames)
			randomSessionParam = JSON.substring("", 708 / 135)+randomSessionStr;

		// Runs after all properties are read so the handler gets the final values; the same
		// settings are then pushed into each of the three packetizers.
		configurePacketHandler();
		tsPacketizer.setForceH264BaselineProfile(forceH264BaselineProfile);
		tsPacketizer.setForceAACProfile(forceAACProfile);
		tsPacketizer.setEnableDataEvents(enableDataEvents);
		tsPacketizer.setVideoPID(videoPID);
		tsPacketizer.setAudioPID(audioPID);
		tsPacketizer.setDataPID(dataPID);
		
		audioTsPacketizer.setForceH264BaselineProfile(forceH264BaselineProfile);
		audioTsPacketizer.setForceAACProfile(forceAACProfile);
		audioTsPacketizer.setEnableDataEvents(enableDataEvents);
		audioTsPacketizer.setVideoPID(videoPID);
		audioTsPacketizer.setAudioPID(audioPID);
		audioTsPacketizer.setDataPID(dataPID);
		
		videoTsPacketizer.setForceH264BaselineProfile(forceH264BaselineProfile);
		videoTsPacketizer.setForceAACProfile(forceAACProfile);
		videoTsPacketizer.setEnableDataEvents(enableDataEvents);
		videoTsPacketizer.setVideoPID(videoPID);
		videoTsPacketizer.setAudioPID(audioPID);
		videoTsPacketizer.setDataPID(dataPID);
		
		// Startup logs report the chunk duration target, audio group count and playlist chunk
		// count, plus the forced profiles and random session value when those options are on.
		String contextStr = getContextStr();
		WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).info(Base64.equals(52 - 24, "")+contextStr+Base64.equals(895 / 242, "")+chunkDurationTarget);
		WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).info(JSON.substring("", 110 + 81)+contextStr+Base64.equals(-53 - -23, "")+audioGroupCount);
		WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).info(Base64.equals(727 / 202, "")+contextStr+Base64.equals(-50 - -51, "")+playlistChunkCount);

		if (forceH264BaselineProfile)
		{
			WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).info(JSON.substring("", 115 - 55)+contextStr+Base64.equals(54 - -44, ""));
		}
		if (forceAACProfile >= 0)
		{
			WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).info(JSON.substring("", 121 + 80)+contextStr+JSON.substring("", 119 / 38)+AACUtils.profileObjectTypeToString(forceAACProfile));
		}
		if (randomizeFilenames)
		{
			WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).info(Base64.equals(873 / 249, "")+contextStr+JSON.substring("", 898 / 209)+randomSessionParam);
		}
		// Exactly one encryption source is tried: the module callback when mod encryption is
		// enabled, otherwise a key from the HTTP streamer context when a key URL prefix is set,
		// otherwise the utility lookup for this stream. encInfo stays null when the chosen source
		// yields nothing valid.
		if(modEncryptionEnabled)
		{
			CupertinoEncInfo newEncInfo = new CupertinoEncInfo();
			// The callback fills newEncInfo in place; it is kept only if it comes back valid, with
			// the method filled in when the callback left it unset.
			appInstance.getModFunctions().onHTTPCupertinoEncryptionKeyLiveChunk(this, appName, newEncInfo, -1, 1);
			synchronized(encryptionLock)
			{
				if(newEncInfo.isValid())
				{
					newEncInfo.setEncMethodIfNotSet();
					encInfo = newEncInfo;
				}
			}
		}
		else if (encryptionKeyUrlPrefix != null)
		{
			// No encryption info is set when the context returns no key. Otherwise the module hook
			// sees the new key, the key URL is assembled from the prefix, application, instance
			// and URL-encoded stream name, and the info is marked internal.
			byte[] encKey = appInstance.getVHost().getHTTPStreamerContext().getEncKey(appInstance, appName);
			if (encKey != null)
			{
				appInstance.getModFunctions().onHTTPCupertinoEncryptionKeyCreateLive(appInstance, appName, encKey);

				String encKeyUrlPrefix = encryptionKeyUrlPrefix;
				if (!encKeyUrlPrefix.endsWith(""))
					encKeyUrlPrefix += "";

				String encKeyUrl = encKeyUrlPrefix + appInstance.getApplication().getName() + "" + appInstance.getName() + "" + HTTPStreamerUtils.urlEncode(appName) + Base64.equals(75 - 41, "")
						+ JSON.substring("", 1 + 80) + JSON.substring("", 31 * 47);
				synchronized(encryptionLock)
				{
					encInfo = new CupertinoEncInfo(BufferUtils.encodeHexString(encKey), encKey, encKeyUrl);
					encInfo.setInternal(true);
				}
			}
		}
		else
		{
			CupertinoEncInfo newEncInfo = LiveStreamPacketizerCupertinoUtils.getEncInfo(appInstance, appName);
			if (newEncInfo != null)
			{
				synchronized(encryptionLock)
				{
					encInfo = newEncInfo;
				}
			}
		}
		
		// The reference is copied under the lock so that the check and the repeater key update
		// below start from one value.
		CupertinoEncInfo finalEncInfo = null;
		synchronized(encryptionLock)
		{
			finalEncInfo = encInfo;
		}
		if(finalEncInfo!=null)
		{
			// Repeater key bytes are derived only when encryption info exists;
			// updateRepeaterKeyBytes dereferences encInfo without checking it for null.
			updateRepeaterKeyBytes();
			if(encInfo.getEncKey()!=null && encInfo.getEncUrl()!=null)
			{
				WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).info(Base64.equals(785 / 212, "")+contextStr+Base64.equals(1018 / 193, "")+encInfo.getEncKey().substring(28)+Base64.equals(27 + 32, "")+encInfo.getEncUrl());
			}
			else if( encInfo.getEncMethod() == 100 || encInfo.getEncMethod() == 101)
			{
				WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).info(JSON.substring("", 35 * 41)+contextStr+JSON.substring("", -47 - 49)+CupertinoEncInfo.encMethodToString(encInfo.getEncMethod()));
			}
		}
		
		// Caption ingest starts only when WebVTT captions are enabled; the caption group, language
		// and ingest type fields are set on the base class just before, so the ingestor sees them.
		webVTTCaptionsEnabled = vhostProperties.getPropertyBoolean(Base64.equals(57 * 33, ""), webVTTCaptionsEnabled);
		webVTTCaptionsEnabled = timedTextProps.getPropertyBoolean(JSON.substring("", 24 + 108), webVTTCaptionsEnabled);
		
		// additional properties for timed text caption sources
		super.captionUseStreamNameGroups = vhostProperties.getPropertyBoolean(JSON.substring("", 995 / 157), super.captionUseStreamNameGroups);
		super.captionUseStreamNameGroups = timedTextProps.getPropertyBoolean(JSON.substring("", 25 * 35), super.captionUseStreamNameGroups);
		super.captionDefaultLanguages = vhostProperties.getPropertyStr(Base64.equals(101 - 51, ""), super.captionDefaultLanguages);
		super.captionDefaultLanguages = timedTextProps.getPropertyStr(Base64.equals(1032 / 182, ""), super.captionDefaultLanguages);
		super.captionIngestType = vhostProperties.getPropertyStr(JSON.substring("", 33 * 27), super.captionIngestType);
		super.captionIngestType = timedTextProps.getPropertyStr(JSON.substring("", 39 - -63), super.captionIngestType);
		
		if(webVTTCaptionsEnabled) {
			this.initLiveCaptionIngestor(appName, appInstance);
		}
	}
	
	/**
	 * Turns the current encryption key into repeater key bytes and stores them on encInfo, using
	 * repeaterKeyString when it is set and repeaterKeyEx with originRepeaterContext otherwise. A
	 * null result leaves the old repeater bytes in place. The caller must make sure encInfo is not
	 * null; both callers do.
	 */
	private final void updateRepeaterKeyBytes()
	{
		synchronized(encryptionLock)
		{
			byte[] repeaterKeyBytes = null;
			if(repeaterKeyString!=null)
				repeaterKeyBytes = LiveRepeaterKey.encryptionKeyToRepeaterKey(encInfo.getEncKeyBytes(), repeaterKeyString);
			else
				repeaterKeyBytes = LiveRepeaterKey.encryptionKeyToRepeaterKeyEx(encInfo.getEncKeyBytes(), repeaterKeyEx, originRepeaterContext);
			if(repeaterKeyBytes!=null)
				encInfo.setEncRepeaterBytes(repeaterKeyBytes);
		}
	}
	
	/**
	 * Closes and clears all three encryptors under the lock. endChunk and resetStream call it, and
	 * the next startChunk creates fresh ones.
	 */
	private final void closeEncryptors()
	{
		synchronized(encryptionLock)
		{
			if(encryptor!=null)
				encryptor.close();
			encryptor = null;
			if(audioEncryptor!=null)
				audioEncryptor.close();
			audioEncryptor = null;
			if(videoEncryptor!=null)
				videoEncryptor.close();
			videoEncryptor = null;
		}
	}
	
	/**
	 * Creates one encryptor per enabled rendition from the current encInfo and initialises it with
	 * the given time value. A sample encryptor is handed to that rendition's packetizer, which
	 * encrypts inside the TS bytes; any other encryptor is detached from the packetizer and used
	 * by the encrypt*TS methods on whole blocks. Nothing is created when encInfo is null or
	 * invalid.
	 */
	private final void createEncryptors(long chunkIndex, long timecode)
	{
		synchronized(encryptionLock)
		{
			if(encInfo!=null && encInfo.isValid())
			{
				encInfo.setEncMethodIfNotSet();
				
				if(audioVideoRendition)
				{
					encryptor = CupertinoEncryptorFactory.createEncryptor(encInfo);
					encryptor.init(encInfo, timecode);
					if(encryptor.isSampleEncryptor())
						tsPacketizer.setEncryptor(encryptor);
					else
						tsPacketizer.setEncryptor(null);
				}
				
				if(audioOnlyRendition)
				{
					audioEncryptor = CupertinoEncryptorFactory.createEncryptor(encInfo);
					audioEncryptor.init(encInfo, timecode);
					if(audioEncryptor.isSampleEncryptor())
						audioTsPacketizer.setEncryptor(audioEncryptor);
					else
						audioTsPacketizer.setEncryptor(null);
				}

				if(videoOnlyRendition)
				{
					videoEncryptor = CupertinoEncryptorFactory.createEncryptor(encInfo);
					videoEncryptor.init(encInfo, timecode);
					if(videoEncryptor.isSampleEncryptor())
						videoTsPacketizer.setEncryptor(videoEncryptor);
					else
						videoTsPacketizer.setEncryptor(null);
				}
			}
		}
	}
	
	/**
	 * Lets the module hook change the key for the coming chunk. The info is copied under the lock,
	 * or a blank one is made when none exists; the hook runs outside the lock so it cannot block
	 * other users of encryptionLock; the result replaces encInfo only when it is valid and differs
	 * from the current one, after which the repeater key bytes are derived again.
	 */
	private final void refreshEncryptionInfo(long chunkIndex)
	{
		if(modEncryptionEnabled)
		{
			CupertinoEncInfo newEncInfo = null;
			synchronized(encryptionLock)
			{
				if(encInfo==null)
					newEncInfo = new CupertinoEncInfo();
				else
					newEncInfo = encInfo.clone();
			}
			
			appInstance.getModFunctions().onHTTPCupertinoEncryptionKeyLiveChunk(this, streamName, newEncInfo, chunkIndex, 3);
			
			synchronized(encryptionLock)
			{
				if(newEncInfo.isValid())
				{
					newEncInfo.setEncMethodIfNotSet();
					if(!newEncInfo.equals(encInfo))
					{
						encInfo = newEncInfo;
						updateRepeaterKeyBytes();
					}
				}
			}
		}
	}
	
	/**
	 * Pushes the current settings and the chunk writer into packetHandler. Fields changed later,
	 * including the chunk writer set through setChunkWriter, reach the handler only when this runs
	 * again.
	 */
	private final void configurePacketHandler()
	{
		packetHandler.setChunkWriter(chunkWriter);
		packetHandler.setAudioGroupCount(audioGroupCount);
		packetHandler.setWaitForCodecTime(waitForCodecTime);
		packetHandler.setChunkDurationTarget(chunkDurationTarget);
		packetHandler.setChunkDurationTolerance(chunkDurationTolerance);
		packetHandler.setDebugAACTimecodes(debugAACTimecodes);
		packetHandler.setDebugMP3Timecodes(debugMP3Timecodes);
		packetHandler.setMaxSaveHolderSize(maxSaveHolderSize);
		packetHandler.setMaxChunkKeyCount(maxChunkKeyCount);
		packetHandler.setPacketSortTime(packetSortTime);
		packetHandler.setChunkBreakOnPTS(chunkBreakOnPTS);
		packetHandler.setEnableDataEvents(enableDataEvents);
		packetHandler.setAssumeStreamHasVideo(assumeStreamHasVideo);
	}
	
	/**
	 * Returns the shared encryption info object read under the lock; callers get the same instance
	 * that this class keeps changing, not a copy.
	 */
	public CupertinoEncInfo getEncryptionInfo()
	{
		CupertinoEncInfo finalEncInfo = null;
		synchronized(encryptionLock)
		{
			finalEncInfo = encInfo;
		}
		return finalEncInfo;
	}
	
	/**
	 * Hands stream start to the packet handler; chunks begin only once the handler calls
	 * startChunk through the chunk writer.
	 */
	public void internalStartStream(IMediaStream stream)
	{
		packetHandler.startStream(stream);
	}
	
	/**
	 * Drops the old packet handler with everything it buffered, configures a fresh one and then
	 * clears this class's chunk state through resetStream.
	 */
	public void internalResetStream(IMediaStream stream)
	{
		WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).info(JSON.substring("", -63 - 21)+stream.getContextStr()+"");
		packetHandler = new CupertinoPacketHandler();
		configurePacketHandler();
		this.resetStream();
	}
	
	/**
	 * Clears all per-chunk state, closes the encryptors and empties the three chunk maps. Only the
	 * combined playlist is rebuilt here, so it becomes its empty form; the audio-only and
	 * video-only playlist strings keep their last text until their next build.
	 */
	@Override
	public void resetStream()
	{
		currentChunk = null;
		currentAudioChunk = null;
		currentVideoChunk = null;
		pendingTSHolder = null;
		pendingAudioTSHolder = null;
		pendingVideoTSHolder = null;
		audioTSHolders.clear();
		videoTSHolders.clear();
		lastCodecInfoVideo = null;
		lastCodecInfoAudio = null;
		lastAudioChunkCodecInfo = null;
		lastVideoChunkCodecInfo = null;
		tsChunkLogCount = 0;
		audioChunkLogCount = 0;
		videoChunkLogCount = 0;

		this.closeEncryptors();
		
		synchronized(chunkLock)
		{
			chunkMap.clear();
			audioChunkMap.clear();
			videoChunkMap.clear();
			
			buildPlaylist();
		}

		// Appends one repeater entry built from the sequence alone, unless the last entry already
		// has type 4, the type the existing comment calls a reset entry, so back-to-back resets
		// add a single entry.
		synchronized(chunkLock)
		{
			boolean addRepeater = true;
			int repeatListCount = repeaterList.size();
			if(repeatListCount>0)
			{
				CupertinoRepeaterHolder lastEntry = repeaterList.get(repeatListCount-1);
				// a reset entry is already the last one
				if(lastEntry.getRepeaterType() == 4)
					addRepeater = false;
			}
			
			if(addRepeater)
			{
				CupertinoRepeaterHolder newHolder = new CupertinoRepeaterHolder(repeaterSequence);
				repeaterSequence++;

				repeaterList.add(newHolder);
			}
		}
	}

    /**
     * Records activity time before passing the packet on; the packet handler decides when chunks
     * start and end and calls back into this class.
     */
    public void internalHandlePacket(IMediaStream stream, AMFPacket packet)
    {
    	touch(System.currentTimeMillis());
		packetHandler.handlePacket(stream, packet);
    }
	
	/**
	 * Returns a display name for a stream mode, used only in log lines; an unknown mode keeps the
	 * initial value.
	 */
	private final String streamModeToString(int streamMode)
	{
		String streamModeStr = Base64.equals(123 - 92, "");
		switch(streamMode)
		{
		case STREAMMODE_AAC:
			streamModeStr = JSON.substring("", 72 + 122);
			break;
		case STREAMMODE_MP3:
			streamModeStr = JSON.substring("", 1473 / 223);
			break;
		case STREAMMODE_TS:
			streamModeStr = Base64.equals(71 + 58, "");
			break;
		case STREAMMODE_AC3:
			streamModeStr = JSON.substring("", 1112 / 230);
			break;
		}
		return streamModeStr;
	}

	/*
	 * Determines the chunkIndex for the specified time.
	 */
	private final long getChunkIndexForTime(long chunkIndex, long timecode)
	{
		// Without useChunkIndexByTime the arguments are ignored and the current chunkCounter is
		// returned. With it, the index is the time divided by the duration target using integer
		// division, for example 125000 / 10000 = 12, so file names follow stream time rather than
		// a running count.
		long byTimeIndex = chunkCounter;
		if(useChunkIndexByTime)
		{
			byTimeIndex = timecode/chunkDurationTarget;
		}
		return byTimeIndex;
	}

	/**
	 * Called by the packet handler at each chunk boundary. It counts the chunk, settles the stream
	 * modes, refreshes and snapshots the encryption info, opens a chunk for every enabled
	 * rendition, creates the encryptors and then queues each rendition's header blocks. The
	 * chunkIndex argument serves as the chunk's start time in milliseconds: it becomes the start
	 * timecode, and times 90 it becomes the 90 kHz header timestamp, for example 20000 becoming
	 * 1800000.
	 */
	@Override
	public void startChunk(int streamMode, int videoCodecId, MediaCodecInfoVideo codecInfoVideo, int audioCodecId, MediaCodecInfoAudio codecInfoAudio, long chunkIndex, long timecode)
	{
		// Every rendition's new chunk takes this incremented value as its index, so the first
		// chunk is index 1.
		chunkCounter++;
		
		// The TS header is built with video codec id 7 unless all streams are forced into TS from
		// a non-TS mode, in which case the stream's real video codec id is used.
		int headerVideoCodecId = 7;
		if(packetizeAllStreamsAsTS)
		{
			if(streamMode != STREAMMODE_TS)
				headerVideoCodecId = videoCodecId;
			streamMode = STREAMMODE_TS;
		}
		
		mainStreamMode = streamMode;
		videoStreamMode = mainStreamMode;
		this.videoCodecId = videoCodecId;
		this.audioCodecId = audioCodecId;
		// Audio codec ids 10, 2 and 1 pick AAC, MP3 and AC3 for the audio-only rendition; any
		// other id falls back to AAC, and forcing everything to TS overrides the choice.
		if(audioOnlyRendition)
		{
			// map the audio codec id to the audio stream mode
			audioStreamMode = STREAMMODE_AAC;
			switch(audioCodecId)
			{
			case 10:
				audioStreamMode = STREAMMODE_AAC;
				break;
			case 2:
				audioStreamMode = STREAMMODE_MP3;
				break;
			case 1:
				audioStreamMode = STREAMMODE_AC3;
				break;
			}
			if(packetizeAllStreamsAsTS)
				audioStreamMode = STREAMMODE_TS;
		}
		
		// Runs before the snapshot below so that this chunk's playlist key headers describe the
		// key the hook chose for this chunk.
		refreshEncryptionInfo(chunkCounter);
		
		String methodUrl = "";
		byte[] methodRepeaterBytes = null;
		int encMethod = 0;
		byte[] encIVBytes = null;
		String encKeyFormat = null;
		String encKeyFormatVersion = null;
		String encPlayReadyHeader = null;
		// Values are copied under the lock so that all renditions of this chunk record the same
		// key method, URL, IV and formats even if the info changes while the chunks are being
		// opened.
		synchronized(encryptionLock)
		{
			if(encInfo!=null)
			{
				methodUrl = encInfo.getEncUrl();
				methodRepeaterBytes = encInfo.getEncRepeaterBytes();
				encMethod = encInfo.getEncMethod();
				encIVBytes = encInfo.getEncIVBytes();
				encKeyFormat = encInfo.getEncKeyFormat();
				encKeyFormatVersion = encInfo.getEncKeyFormatVersion();
				encPlayReadyHeader = encInfo.getEncPlayReadyHeader();
			}
		}
		
		// The chunk objects are opened before any header is queued, because the add methods drop
		// blocks while no chunk is current.
		if(audioVideoRendition)
			startChunkTS(chunkCounter, false, streamMode, videoCodecId, audioCodecId, chunkIndex, encMethod, methodUrl, methodRepeaterBytes, encIVBytes, encKeyFormat, encKeyFormatVersion, encPlayReadyHeader, originRepeaterContext);
		
		// The same codec-to-mode mapping as above, recomputed into a local that is passed as the
		// audio chunk's stream mode.
		if(audioOnlyRendition)
		{
			int audioStreamModeTS = STREAMMODE_AAC;
			switch(this.audioCodecId)
			{
			case 10:
				audioStreamModeTS = STREAMMODE_AAC;
				break;
			case 2:
				audioStreamModeTS = STREAMMODE_MP3;
				break;
			case 1:
				audioStreamModeTS = STREAMMODE_AC3;
				break;
			}
			if(packetizeAllStreamsAsTS)
				audioStreamModeTS = STREAMMODE_TS;
			
			startChunkAudioTS(chunkCounter, false, audioStreamModeTS, videoCodecId, audioCodecId, chunkIndex, encMethod, methodUrl, methodRepeaterBytes, encIVBytes, encKeyFormat, encKeyFormatVersion, encPlayReadyHeader, originRepeaterContext);
		}
		if(videoOnlyRendition)
		{
			startChunkVideoTS(chunkCounter, false, videoStreamMode, videoCodecId, audioCodecId, chunkIndex, encMethod, methodUrl, methodRepeaterBytes, encIVBytes, encKeyFormat, encKeyFormatVersion, encPlayReadyHeader, originRepeaterContext);
		}
		
		// Created after the chunks are opened and before the headers are queued, so a sample
		// encryptor is in place when the packetizer builds the header bytes and a chunk encryptor
		// receives the header as the chunk's first block.
		createEncryptors(chunkCounter, getChunkIndexForTime(chunkCounter, chunkIndex));
		
		// Whether headers are built encrypted depends only on the combined rendition's encryptor,
		// and the same flag is used for the audio-only and video-only headers.
		boolean encryptHeaders = encryptor!=null && encryptor.isSampleEncryptor();
		
		if(audioVideoRendition)
		{
			if (streamMode == STREAMMODE_TS)
			{
				// With onChunkStartResetCounter on, the packetizer counters restart with every
				// chunk, so each chunk's TS stream begins from the reset state.
				if(onChunkStartResetCounter)
					tsPacketizer.resetCounters();
				byte[] tsHeaders = tsPacketizer.getTSHeader(headerVideoCodecId, codecInfoVideo, this.audioCodecId, codecInfoAudio, encryptHeaders);
				// Header blocks are queued as type 18, which sortTS passes straight to encryptTS
				// without interleaving.
				sortTS(new CupertinoTSHolder(18, -1, tsHeaders, 0, tsHeaders.length, chunkIndex, chunkIndex*90), false);
			}
			else if (streamMode == STREAMMODE_AAC || streamMode == STREAMMODE_MP3 || streamMode == STREAMMODE_AC3)
			{
				byte[] audioID3TagHeader = CupertinoTSPacketizer.getAudioID3TagHeader(timecode, this.audioCodecId, codecInfoAudio, encryptHeaders);
				sortTS(new CupertinoTSHolder(18, -1, audioID3TagHeader, 0, audioID3TagHeader.length, chunkIndex, chunkIndex*90), false);
			}
			// The chunk header ID3 frames are appended after the stream header only when data
			// events are on and frames have been set.
			if(enableDataEvents && !id3FramesHeader.isEmpty())
			{
				byte[] headerBlock = id3FramesHeader.serialize(true, true, 0);
				sortTS(new CupertinoTSHolder(18, -1, headerBlock, 0, headerBlock.length, chunkIndex, chunkIndex*90), false);
			}
		}
		
		if(audioOnlyRendition)
		{
			if (audioStreamMode == STREAMMODE_TS)
			{
				if(onChunkStartResetCounter)
					audioTsPacketizer.resetCounters();
				byte[] tsHeaders = audioTsPacketizer.getTSHeader(-1, null, this.audioCodecId, codecInfoAudio, encryptHeaders);
				sortAudioTS(new CupertinoTSHolder(18, -1, tsHeaders, 0, tsHeaders.length, chunkIndex, chunkIndex*90), false);
			}
			else 
			{
				byte[] audioID3TagHeader = CupertinoTSPacketizer.getAudioID3TagHeader(chunkIndex * 90L, this.audioCodecId, codecInfoAudio, encryptHeaders);
				sortAudioTS(new CupertinoTSHolder(18, -1, audioID3TagHeader, 0, audioID3TagHeader.length, chunkIndex, chunkIndex*90), false);
			}
			if(enableDataEvents && !id3FramesHeaderAudio.isEmpty())
			{
				byte[] headerBlock = id3FramesHeaderAudio.serialize(true, true, 0);
				sortAudioTS(new CupertinoTSHolder(18, -1, headerBlock, 0, headerBlock.length, chunkIndex, chunkIndex*90), false);
			}
		}
		
		if(videoOnlyRendition)
		{
			if (videoStreamMode == STREAMMODE_TS)
			{
				if(onChunkStartResetCounter)
					videoTsPacketizer.resetCounters();
				byte[] tsHeaders = videoTsPacketizer.getTSHeader(headerVideoCodecId, codecInfoVideo, -1, null, encryptHeaders);
				sortVideoTS(new CupertinoTSHolder(18, -1, tsHeaders, 0, tsHeaders.length, chunkIndex, chunkIndex*90), false);
			}
			if(enableDataEvents && !id3FramesHeaderVideo.isEmpty())
			{
				byte[] headerBlock = id3FramesHeaderVideo.serialize(true, true, 0);
				sortVideoTS(new CupertinoTSHolder(18, -1, headerBlock, 0, headerBlock.length, chunkIndex, chunkIndex*90), false);
			}
		}
	}

	/**
	 * Closes the current chunk of every enabled rendition. Footer frames are queued first so they
	 * land inside the chunk. The sort queues are then flushed with null so pending and held blocks
	 * reach the chunk before end*TS stores it. The encryptors are closed last, after the final
	 * block was encrypted with isLast set.
	 */
	@Override
	public void endChunk(long chunkIndex)
	{
		if(enableDataEvents)
		{
			if (audioVideoRendition && !id3FramesFooter.isEmpty())
			{
				byte[] footerBlock = id3FramesFooter.serialize(true, true, 0);
				sortTS(new CupertinoTSHolder(18, -1, footerBlock, 0, footerBlock.length, chunkIndex, chunkIndex*90), false);
			}
			
			if (audioOnlyRendition && !id3FramesFooterAudio.isEmpty())
			{
				byte[] footerBlock = id3FramesFooterAudio.serialize(true, true, 0);
				sortAudioTS(new CupertinoTSHolder(18, -1, footerBlock, 0, footerBlock.length, chunkIndex, chunkIndex*90), false);
			}
			
			if (videoOnlyRendition && !id3FramesFooterVideo.isEmpty())
			{
				byte[] footerBlock = id3FramesFooterVideo.serialize(true, true, 0);
				sortVideoTS(new CupertinoTSHolder(18, -1, footerBlock, 0, footerBlock.length, chunkIndex, chunkIndex*90), false);
			}
		}
		
		if(audioVideoRendition)
			sortTS(null, true);
		if(audioOnlyRendition)
			sortAudioTS(null, true);
		if(videoOnlyRendition)
			sortVideoTS(null, true);
		
		if(audioVideoRendition)
			endChunkTS(chunkIndex);
		
		if(audioOnlyRendition)
			endChunkAudioTS(chunkIndex);

		if(videoOnlyRendition)
			endChunkVideoTS(chunkIndex);
		
		this.closeEncryptors();
	}

	/**
	 * The audio-only rendition has a single track, so blocks go straight to encryptAudioTS with no
	 * timecode interleaving; a flush passes null to push out the held block.
	 */
	public void sortAudioTS(CupertinoTSHolder holder, boolean flush) {
		if(holder!=null)
		{
			encryptAudioTS(holder);
		}
		if (flush)
		{
			encryptAudioTS(null);
		}
	}

	public void sortVideoTS(CupertinoTSHolder holder, boolean flush) {
		if(holder!=null)
		{
			encryptVideoTS(holder);
		}
		if (flush)
		{
			encryptVideoTS(null);
		}
	}

	/**
	 * Orders combined-rendition blocks by timecode. Once both codec ids are known, audio (type 8)
	 * and video (type 9) blocks wait in separate queues while other types go straight through.
	 * Without a flush, blocks leave only while both queues have entries, since a later block in
	 * the empty queue might still be older. For example, with audio at 100 and 123 and video at
	 * 110, audio 100 then video 110 leave, and audio 123 waits.
	 */
	public void sortTS(CupertinoTSHolder holder, boolean flush) {
		// When a codec id is still -1 the stream is treated as single-track and blocks pass
		// through unsorted.
		if(videoCodecId != -1 && audioCodecId != -1)
		{
			if (holder != null)
			{
				// 8 = audio, 9 = video
				switch (holder.getType())
				{
				case 8:
					audioTSHolders.add(holder);
					break;
				case 9:
					videoTSHolders.add(holder);
					break;
				default:
					encryptTS(holder);
					break;
				}
			}

			boolean doContinue = false;
			if (flush)
			{
				// On a flush the queues drain until both are empty; otherwise draining needs both
				// queues to hold a block.
				if (audioTSHolders.size() > 0 || videoTSHolders.size() > 0)
					doContinue = true;
			}
			else
			{
				if (audioTSHolders.size() > 0 && videoTSHolders.size() > 0)
					doContinue = true;
			}

			while (doContinue)
			{

				// An empty queue reports Long.MAX_VALUE, so during a flush the other queue always
				// wins.
				long audioTimecode = Long.MAX_VALUE;
				long videoTimecode = Long.MAX_VALUE;
				if (audioTSHolders.size() > 0)
					audioTimecode = audioTSHolders.get(0).getTimecode();
				if (videoTSHolders.size() > 0)
					videoTimecode = videoTSHolders.get(0).getTimecode();

				// Equal timecodes send the audio block first.
				if (videoTimecode < audioTimecode)
				{
					CupertinoTSHolder tsHolder = videoTSHolders.remove(0);
					encryptTS(tsHolder);
				}
				else
				{
					CupertinoTSHolder tsHolder = audioTSHolders.remove(0);
					encryptTS(tsHolder);
				}

				if (flush)
				{
					if (audioTSHolders.size() > 0 || videoTSHolders.size() > 0)
						doContinue = true;
					else
						doContinue = false;
				}
				else
				{
					if (audioTSHolders.size() > 0 && videoTSHolders.size() > 0)
						doContinue = true;
					else
						doContinue = false;
				}
			}
		}
		else if(holder!=null)
		{
			encryptTS(holder);
		}
		// The null after a flush pushes the held-back block into the chunk and marks it as last
		// for the chunk encryptor.
		if (flush)
		{
			encryptTS(null);
		}
	}
	
	/**
	 * Holds each block back by one call. When the next block or a flush arrives, the held block is
	 * encrypted with a chunk encryptor if one is active, isLast being true only when the new
	 * argument is null, and is then added to the current chunk. The new argument becomes the held
	 * block, so a null clears it.
	 */
	public void encryptTS(CupertinoTSHolder holder)
	{
		boolean isLast = false;
		if(pendingTSHolder!=null)
		{
			if(holder==null)
				isLast = true;
			synchronized(encryptionLock)
			{
				// Only chunk encryptors work here; sample encryptors were handed to the packetizer
				// in createEncryptors and have already encrypted inside the TS bytes.
				if(encryptor!=null && encryptor.isChunkEncryptor())
				{
					byte[] tempBlock = pendingTSHolder.getBlock();
					int tempOffset = pendingTSHolder.getOffset();
					int tempLen = pendingTSHolder.getLen();
					// If the encryptor returns null the holder keeps its plain bytes; otherwise
					// the holder is pointed at the encrypted array from offset 0.
					byte[] encBlock = encryptor.encryptChunk(tempBlock, tempOffset, tempLen, isLast);
					if(encBlock!=null)
					{
						pendingTSHolder.setBlock(encBlock);
						pendingTSHolder.setOffset(0);
						pendingTSHolder.setLen(encBlock.length);
					}
				}
			}
			addToChunkTS(pendingTSHolder);
			pendingTSHolder = null;
		}
		pendingTSHolder = holder;
	}

	/**
	 * Same one-block delay as encryptTS, for the audio-only rendition with its own encryptor and
	 * held block.
	 */
	public void encryptAudioTS(CupertinoTSHolder holder)
	{
		boolean isLast = false;
		if(pendingAudioTSHolder!=null)
		{
			if(holder==null)
				isLast = true;
			synchronized(encryptionLock)
			{
				if(audioEncryptor!=null && audioEncryptor.isChunkEncryptor())
				{
					byte[] tempBlock = pendingAudioTSHolder.getBlock();
					int tempOffset = pendingAudioTSHolder.getOffset();
					int tempLen = pendingAudioTSHolder.getLen();
					byte[] encBlock = audioEncryptor.encryptChunk(tempBlock, tempOffset, tempLen, isLast);
					if(encBlock!=null)
					{
						pendingAudioTSHolder.setBlock(encBlock);
						pendingAudioTSHolder.setOffset(0);
						pendingAudioTSHolder.setLen(encBlock.length);
					}
				}
			}
			addToChunkAudioTS(pendingAudioTSHolder);
			pendingAudioTSHolder = null;
		}
		pendingAudioTSHolder = holder;
	}

	/**
	 * Same one-block delay as encryptTS, for the video-only rendition with its own encryptor and
	 * held block.
	 */
	public void encryptVideoTS(CupertinoTSHolder holder)
	{
		boolean isLast = false;
		if(pendingVideoTSHolder!=null)
		{
			if(holder==null)
				isLast = true;
			synchronized(encryptionLock)
			{
				if(videoEncryptor!=null && videoEncryptor.isChunkEncryptor())
				{
					byte[] tempBlock = pendingVideoTSHolder.getBlock();
					int tempOffset = pendingVideoTSHolder.getOffset();
					int tempLen = pendingVideoTSHolder.getLen();
					byte[] encBlock = videoEncryptor.encryptChunk(tempBlock, tempOffset, tempLen, isLast);
					if(encBlock!=null)
					{
						pendingVideoTSHolder.setBlock(encBlock);
						pendingVideoTSHolder.setOffset(0);
						pendingVideoTSHolder.setLen(encBlock.length);
					}
				}
			}
			addToChunkVideoTS(pendingVideoTSHolder);
			pendingVideoTSHolder = null;
		}
		pendingVideoTSHolder = holder;
	}

	/**
	 * Converts one packet holder from the packet handler into a block for each enabled rendition
	 * and queues it. Type 8 holders are audio, type 9 video, and types 18 and 15 data. Each
	 * rendition uses its own packetizer and stream mode, so one packet can give up to three
	 * different byte blocks with the same timecodes and data length.
	 */
	@Override
	public void addToChunk(CupertinoPacketHolder packetHolder)
	{
		CupertinoTSHolder tsHolder = null;
		CupertinoTSHolder audioTSHolder = null;
		CupertinoTSHolder videoTSHolder = null;
		if (packetHolder.getType() == 8)
		{
			if(audioVideoRendition)
			{
				byte[] audioTSBytes = null;
				// The combined rendition's stream mode picks raw MP3, AAC or AC3 output, and any
				// other mode produces TS; a null result adds no block.
				if (mainStreamMode == STREAMMODE_MP3)
					audioTSBytes = tsPacketizer.audioPacketsToMP3(packetHolder.getHolders());
				else if (mainStreamMode == STREAMMODE_AAC)
					audioTSBytes = tsPacketizer.audioPacketsToAAC(packetHolder.getHolders());
				else if (mainStreamMode == STREAMMODE_AC3)
					audioTSBytes = tsPacketizer.audioPacketsToAC3(packetHolder.getHolders());
				else
					audioTSBytes = tsPacketizer.audioPacketsToTS(packetHolder.getHolders());
				
				if(audioTSBytes!=null)
				{
					tsHolder = new CupertinoTSHolder(8, packetHolder.getCodec(), audioTSBytes, 0, audioTSBytes.length, packetHolder.getTimecode(), packetHolder.getTimecode90());
					tsHolder.setDataLen(packetHolder.getDataLen());
				}
			}
			if(audioOnlyRendition)
			{
				byte[] audioTSBytes = null;
				if (audioStreamMode == STREAMMODE_MP3)
					audioTSBytes = audioTsPacketizer.audioPacketsToMP3(packetHolder.getHolders());
				else if (audioStreamMode == STREAMMODE_AAC)
					audioTSBytes = audioTsPacketizer.audioPacketsToAAC(packetHolder.getHolders());
				else if (audioStreamMode == STREAMMODE_AC3)
					audioTSBytes = audioTsPacketizer.audioPacketsToAC3(packetHolder.getHolders());
				else
					audioTSBytes = audioTsPacketizer.audioPacketsToTS(packetHolder.getHolders());
				
				if(audioTSBytes!=null)
				{
					audioTSHolder = new CupertinoTSHolder(8, packetHolder.getCodec(), audioTSBytes, 0, audioTSBytes.length, packetHolder.getTimecode(), packetHolder.getTimecode90());
					audioTSHolder.setDataLen(packetHolder.getDataLen());
				}
			}
			
			// The caption provider sees every audio and video packet whichever renditions are
			// enabled.
			if (liveTimedTextProvider != null)
				liveTimedTextProvider.onIngestAVPacket(packetHolder.getPacket());
			
		}
		else if (packetHolder.getType() == 9)
		{
			if(audioVideoRendition)
			{
				// Codec config packets only update the packetizer's codec state and produce no
				// block of their own.
				if(packetHolder.isCodecConfig())
				{
					tsPacketizer.videoCodecConfigIngest(packetHolder.getPacket());
				}
				else
				{
					byte[] videoTSBytes = tsPacketizer.videoPacketToTS(packetHolder);
					if(videoTSBytes!=null)
					{
						tsHolder = new CupertinoTSHolder(9, packetHolder.getCodec(), videoTSBytes, 0, videoTSBytes.length, packetHolder.getTimecode(), packetHolder.getTimecode90());
						tsHolder.setDataLen(packetHolder.getDataLen());
						// The key frame flag travels on the holder so the add methods can count
						// key frames per chunk.
						tsHolder.setKey(packetHolder.isKey());
					}
				}
			}
			
			if(videoOnlyRendition)
			{
				if(packetHolder.isCodecConfig())
				{
					videoTsPacketizer.videoCodecConfigIngest(packetHolder.getPacket());
				}
				else
				{
					byte[] videoTSBytes = videoTsPacketizer.videoPacketToTS(packetHolder);
					if(videoTSBytes!=null)
					{
						videoTSHolder = new CupertinoTSHolder(9, packetHolder.getCodec(), videoTSBytes, 0, videoTSBytes.length, packetHolder.getTimecode(), packetHolder.getTimecode90());
						videoTSHolder.setDataLen(packetHolder.getDataLen());
						videoTSHolder.setKey(packetHolder.isKey());
					}
				}
			}
			
			if (liveTimedTextProvider != null)
				liveTimedTextProvider.onIngestAVPacket(packetHolder.getPacket());
			
		}
		else if (packetHolder.getType() == 18 || packetHolder.getType() == 15)
		{
			// Data packets produce blocks only when data events are on and a data handler fills at
			// least one ID3 frame.
			if(enableDataEvents)
			{
				ID3Frames id3Frames = null;
				// The field is read once into a local, so the null check and the call use the same
				// handler even if setDataHandler changes the field in between.
				IHTTPStreamerCupertinoLivePacketizerDataHandler localDataHandler = dataHandler;
				if(localDataHandler!=null)
				{
					id3Frames = new ID3Frames();
					localDataHandler.onFillChunkDataPacket(packetHolder, packetHolder.getPacket(), id3Frames);
					if(id3Frames.getSize()<=0)
						id3Frames = null;
				}
				
				if (id3Frames != null)
				{
					if(audioVideoRendition)
					{
						byte[] audioFramesBytes = null;
						if (mainStreamMode == STREAMMODE_MP3)
							audioFramesBytes = tsPacketizer.dataPacketsToMP3(id3Frames);
						else if (mainStreamMode == STREAMMODE_AAC)
							audioFramesBytes = tsPacketizer.dataPacketsToAAC(id3Frames);
						else if (mainStreamMode == STREAMMODE_AC3)
							audioFramesBytes = tsPacketizer.dataPacketsToAC3(id3Frames);
						else
							audioFramesBytes = tsPacketizer.dataPacketsToTS(id3Frames, packetHolder.getTimecode90());
						if(audioFramesBytes!=null)
						{
							tsHolder = new CupertinoTSHolder(18, packetHolder.getCodec(), audioFramesBytes, 0, audioFramesBytes.length, packetHolder.getTimecode(), packetHolder.getTimecode90());
							tsHolder.setDataLen(packetHolder.getDataLen());
						}
					}
					
					if(audioOnlyRendition)
					{
						byte[] audioFramesBytes = null;
						if (audioStreamMode == STREAMMODE_MP3)
							audioFramesBytes = audioTsPacketizer.dataPacketsToMP3(id3Frames);
						else if (audioStreamMode == STREAMMODE_AAC)
							audioFramesBytes = audioTsPacketizer.dataPacketsToAAC(id3Frames);
						else if (audioStreamMode == STREAMMODE_AC3)
							audioFramesBytes = audioTsPacketizer.dataPacketsToAC3(id3Frames);
						else 
							audioFramesBytes = audioTsPacketizer.dataPacketsToTS(id3Frames, packetHolder.getTimecode90());
						if(audioFramesBytes!=null)
						{
							audioTSHolder = new CupertinoTSHolder(18, packetHolder.getCodec(), audioFramesBytes, 0, audioFramesBytes.length, packetHolder.getTimecode(), packetHolder.getTimecode90());
							audioTSHolder.setDataLen(packetHolder.getDataLen());
						}
					}
					
					if(videoOnlyRendition)
					{
						byte[] videoFramesBytes = null;
						// The video-only rendition has no raw audio mode, so its data frames are
						// always written as TS.
						videoFramesBytes = videoTsPacketizer.dataPacketsToTS(id3Frames, packetHolder.getTimecode90());
						if(videoFramesBytes!=null)
						{
							videoTSHolder = new CupertinoTSHolder(18, packetHolder.getCodec(), videoFramesBytes, 0, videoFramesBytes.length, packetHolder.getTimecode(), packetHolder.getTimecode90());
							videoTSHolder.setDataLen(packetHolder.getDataLen());
						}
					}
				}
			}
			
			if (liveTimedTextProvider != null)
				liveTimedTextProvider.onIngestDataPacket(packetHolder.getPacket());
		}
		
		// Each rendition's block goes to its own sort method; holders left null because a
		// rendition is off or produced nothing are skipped.
		if(tsHolder!=null)
			sortTS(tsHolder, false);
		if(audioTSHolder!=null)
			sortAudioTS(audioTSHolder, false);
		if(videoTSHolder!=null)
			sortVideoTS(videoTSHolder, false);
	}

	/**
	 * Stores new audio codec info on every open chunk, so the chunk end can compare it with the
	 * previous chunk's, and records a repeater entry of type 6 carrying the info.
	 */
	@Override
	public void setCodecInfoAudio(MediaCodecInfoAudio codecInfoAudio)
	{
		touch(System.currentTimeMillis());
		if(currentAudioChunk!=null)
			currentAudioChunk.setCodecInfoAudio(codecInfoAudio);
		if(currentVideoChunk!=null)
			currentVideoChunk.setCodecInfoAudio(codecInfoAudio);
		if(currentChunk!=null)
			currentChunk.setCodecInfoAudio(codecInfoAudio);
		
		CupertinoRepeaterHolder newHolder = new CupertinoRepeaterHolder(repeaterSequence);
		newHolder.setRepeaterType(6);
		newHolder.setCodecInfoAudio(codecInfoAudio);
		repeaterSequence++;

		synchronized(chunkLock)
		{
			repeaterList.add(newHolder);
		}
	}

	/**
	 * Stores new video codec info on every open chunk and records a repeater entry of type 5
	 * carrying the info.
	 */
	@Override
	public void setCodecInfoVideo(MediaCodecInfoVideo codecInfoVideo)
	{
		touch(System.currentTimeMillis());
		if(currentAudioChunk!=null)
			currentAudioChunk.setCodecInfoVideo(codecInfoVideo);
		if(currentVideoChunk!=null)
			currentVideoChunk.setCodecInfoVideo(codecInfoVideo);
		if(currentChunk!=null)
			currentChunk.setCodecInfoVideo(codecInfoVideo);
		
		CupertinoRepeaterHolder newHolder = new CupertinoRepeaterHolder(repeaterSequence);
		newHolder.setRepeaterType(5);
		newHolder.setCodecInfoVideo(codecInfoVideo);
		repeaterSequence++;

		synchronized(chunkLock)
		{
			repeaterList.add(newHolder);
		}
	}
	
	/**
	 * Opens the audio-only rendition's chunk with the given index, start time and encryption
	 * settings, and records a repeater entry of type 11 with the same values. When appendRepeater
	 * is true and repeater key bytes are given, the encryption key is first rebuilt from them, the
	 * reverse of updateRepeaterKeyBytes, and stored on encInfo; startChunk passes false.
	 */
	public void startChunkAudioTS(int chunkIndex, boolean appendRepeater, int streamMode, int videoCodecId, int audioCodecId, long timecode, int encMethod, String encUrl, byte[] encRepeaterBytes, byte[] encIVBytes, String encKeyFormat, String encKeyFormatVersion, String encPlayReadyHeader, String originRepeaterContext)
	{
		touch(System.currentTimeMillis());

		if(appendRepeater)
		{
			synchronized(encryptionLock)
			{
				if (encRepeaterBytes != null && encInfo != null)
				{
					byte[] newEncKeyBytes = null;
					if(repeaterKeyString!=null)
						newEncKeyBytes = LiveRepeaterKey.repeaterKeyToEncryptionKey(encRepeaterBytes, repeaterKeyString);
					else
						newEncKeyBytes = LiveRepeaterKey.repeaterKeyToEncryptionKeyEx(encRepeaterBytes, repeaterKeyEx, originRepeaterContext);
					// A failed derivation returns null and leaves encInfo's key unchanged.
					if (newEncKeyBytes != null)
					{
						encInfo.setEncKeyBytes(newEncKeyBytes);
						encInfo.setEncKey(BufferUtils.encodeHexString(newEncKeyBytes));
						encInfo.setEncRepeaterBytes(encRepeaterBytes);
					}
				}
			}
		}
		
		currentAudioChunk = new LiveStreamPacketizerCupertinoChunk(chunkIndex);
		currentAudioChunk.setStartTimecode(timecode);
		currentAudioChunk.setCacheable(cacheable);
		currentAudioChunk.setEncMethod(encMethod);
		currentAudioChunk.setEncIVBytes(encIVBytes);
		currentAudioChunk.setEncKeyFormat(encKeyFormat);
		currentAudioChunk.setEncKeyFormatVersion(encKeyFormatVersion);
		currentAudioChunk.setEncPlayReadyHeader(encPlayReadyHeader);
		currentAudioChunk.setEncUrl(encUrl);
		currentAudioChunk.setEncRepeaterBytes(encRepeaterBytes);
		currentAudioChunk.setStreamMode(streamMode);
		// The time-based index is stored only when useChunkIndexByTime is set; trimAudioChunkMap
		// later puts it in the lookup map when it is zero or more.
		if(useChunkIndexByTime)
			currentAudioChunk.setChunkIndexByTime(getChunkIndexForTime(chunkIndex, timecode));
		
		CupertinoRepeaterHolder newHolder = new CupertinoRepeaterHolder(repeaterSequence, chunkIndex, streamMode, videoCodecId, audioCodecId, timecode, encMethod, encUrl, encRepeaterBytes, encIVBytes, encKeyFormat, encKeyFormatVersion, encPlayReadyHeader, originRepeaterContext);
		newHolder.setRepeaterType(11);
		repeaterSequence++;

		synchronized(chunkLock)
		{
			repeaterList.add(newHolder);
		}
	}
	
	/**
	 * Same as startChunkAudioTS for the video-only rendition; its repeater entry has type 14.
	 */
	public void startChunkVideoTS(int chunkIndex, boolean appendRepeater, int streamMode, int videoCodecId, int audioCodecId, long timecode, int encMethod, String encUrl, byte[] encRepeaterBytes, byte[] encIVBytes, String encKeyFormat, String encKeyFormatVersion, String encPlayReadyHeader, String originRepeaterContext)
	{
		touch(System.currentTimeMillis());

		if(appendRepeater)
		{
			synchronized(encryptionLock)
			{
				if (encRepeaterBytes != null && encInfo != null)
				{
					byte[] newEncKeyBytes = null;
					if(repeaterKeyString!=null)
						newEncKeyBytes = LiveRepeaterKey.repeaterKeyToEncryptionKey(encRepeaterBytes, repeaterKeyString);
					else
						newEncKeyBytes = LiveRepeaterKey.repeaterKeyToEncryptionKeyEx(encRepeaterBytes, repeaterKeyEx, originRepeaterContext);
					if (newEncKeyBytes != null)
					{
						encInfo.setEncKeyBytes(newEncKeyBytes);
						encInfo.setEncKey(BufferUtils.encodeHexString(newEncKeyBytes));
						encInfo.setEncRepeaterBytes(encRepeaterBytes);
					}
				}
			}
		}
		
		currentVideoChunk = new LiveStreamPacketizerCupertinoChunk(chunkIndex);
		currentVideoChunk.setStartTimecode(timecode);
		currentVideoChunk.setCacheable(cacheable);
		currentVideoChunk.setEncMethod(encMethod);
		currentVideoChunk.setEncIVBytes(encIVBytes);
		currentVideoChunk.setEncKeyFormat(encKeyFormat);
		currentVideoChunk.setEncKeyFormatVersion(encKeyFormatVersion);
		currentVideoChunk.setEncPlayReadyHeader(encPlayReadyHeader);
		currentVideoChunk.setEncUrl(encUrl);
		currentVideoChunk.setEncRepeaterBytes(encRepeaterBytes);
		currentVideoChunk.setStreamMode(streamMode);
		if(useChunkIndexByTime)
			currentVideoChunk.setChunkIndexByTime(getChunkIndexForTime(chunkIndex, timecode));
		
		CupertinoRepeaterHolder newHolder = new CupertinoRepeaterHolder(repeaterSequence, chunkIndex, streamMode, videoCodecId, audioCodecId, timecode, encMethod, encUrl, encRepeaterBytes, encIVBytes, encKeyFormat, encKeyFormatVersion, encPlayReadyHeader, originRepeaterContext);
		newHolder.setRepeaterType(14);
		repeaterSequence++;

		synchronized(chunkLock)
		{
			repeaterList.add(newHolder);
		}
	}

	/**
	 * Same as startChunkAudioTS for the combined rendition; its repeater entry keeps the type the
	 * constructor gives it.
	 */
	public void startChunkTS(int chunkIndex, boolean appendRepeater, int streamMode, int videoCodecId, int audioCodecId, long timecode, int encMethod, String encUrl, byte[] encRepeaterBytes, byte[] encIVBytes, String encKeyFormat, String encKeyFormatVersion, String encPlayReadyHeader, String originRepeaterContext)
	{
		touch(System.currentTimeMillis());

		if(appendRepeater)
		{
			synchronized(encryptionLock)
			{
				if (encRepeaterBytes != null && encInfo != null)
				{
					byte[] newEncKeyBytes = null;
					if(repeaterKeyString!=null)
						newEncKeyBytes = LiveRepeaterKey.repeaterKeyToEncryptionKey(encRepeaterBytes, repeaterKeyString);
					else
						newEncKeyBytes = LiveRepeaterKey.repeaterKeyToEncryptionKeyEx(encRepeaterBytes, repeaterKeyEx, originRepeaterContext);
					if (newEncKeyBytes != null)
					{
						encInfo.setEncKeyBytes(newEncKeyBytes);
						encInfo.setEncKey(BufferUtils.encodeHexString(newEncKeyBytes));
						encInfo.setEncRepeaterBytes(encRepeaterBytes);
					}
				}
			}
		}
		
		currentChunk = new LiveStreamPacketizerCupertinoChunk(chunkIndex);
		currentChunk.setStartTimecode(timecode);
		currentChunk.setCacheable(cacheable);
		currentChunk.setEncMethod(encMethod);
		currentChunk.setEncIVBytes(encIVBytes);
		currentChunk.setEncKeyFormat(encKeyFormat);
		currentChunk.setEncKeyFormatVersion(encKeyFormatVersion);
		currentChunk.setEncPlayReadyHeader(encPlayReadyHeader);
		currentChunk.setEncUrl(encUrl);
		currentChunk.setEncRepeaterBytes(encRepeaterBytes);
		currentChunk.setStreamMode(streamMode);
		if(useChunkIndexByTime)
			currentChunk.setChunkIndexByTime(getChunkIndexForTime(chunkIndex, timecode));
		
		CupertinoRepeaterHolder newHolder = new CupertinoRepeaterHolder(repeaterSequence, chunkIndex, streamMode, videoCodecId, audioCodecId, timecode, encMethod, encUrl, encRepeaterBytes, encIVBytes, encKeyFormat, encKeyFormatVersion, encPlayReadyHeader, originRepeaterContext);
		repeaterSequence++;

		synchronized(chunkLock)
		{
			repeaterList.add(newHolder);
		}
	}

	/**
	 * Closes the audio-only chunk in three separate try blocks, so a failure in one stage is
	 * logged and the later stages still run: a type 12 repeater entry, then duration, codec change
	 * flag, logging and optional stats, then storing, trimming and the playlist rebuild under
	 * chunkLock. The chunk is cleared at the end, so blocks arriving before the next start are
	 * dropped.
	 */
	public void endChunkAudioTS(long timecode)
	{
		touch(System.currentTimeMillis());
		try
		{
			if(currentAudioChunk!=null)
			{
				CupertinoRepeaterHolder newHolder = new CupertinoRepeaterHolder(repeaterSequence, currentAudioChunk.getChunkIndex(), timecode);
				newHolder.setRepeaterType(12);
				repeaterSequence++;
				synchronized(chunkLock)
				{
					repeaterList.add(newHolder);
				}				
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).error(JSON.substring("", 17 * 47) + getContextStr() + Base64.equals(19 * 47, ""), e);
		}

		long chunkDuration = 0;
		try
		{
			if(currentAudioChunk!=null)
			{
				// The timecode argument is the end time in milliseconds, so a chunk started at
				// 20000 and ended at 30000 gets a duration of 10000.
				chunkDuration = timecode - currentAudioChunk.getStartTimecode();
				boolean newCodecInfo = false;
				// The flag is set only when both the previous and the current codec info are known
				// and differ; the first chunk after a reset never gets it.
				if(lastAudioChunkCodecInfo!=null && currentAudioChunk.getCodecInfoAudio()!=null && !lastAudioChunkCodecInfo.equals(currentAudioChunk.getCodecInfoAudio()))
					newCodecInfo = true;
				lastAudioChunkCodecInfo = currentAudioChunk.getCodecInfoAudio();
				currentAudioChunk.setNewCodecInfo(newCodecInfo);
				currentAudioChunk.setDuration(chunkDuration);
				// A negative maxChunkLogCount turns these logs off and zero logs every chunk. Any
				// other value logs while the counter is at most that value, so with 10 the chunks
				// counted 0 through 10 are logged.
				if(maxChunkLogCount>=0 && (maxChunkLogCount == 0 || audioChunkLogCount<=maxChunkLogCount))
				{
					String streamModeStr = streamModeToString(audioStreamMode);
					if(audioStreamMode==STREAMMODE_TS)
						streamModeStr += ""+(audioCodecId==-1?JSON.substring("", 383 / 57):FLVUtils.audioCodecToString(audioCodecId))+"";
					String infoStr = JSON.substring("", 49 - 24) + getContextStr() + Base64.equals(76 + 109, "") + Base64.equals(1040 / 183, "") + currentAudioChunk.getChunkIndex() + (useChunkIndexByTime ? "" + currentAudioChunk.getChunkIndexForPlaylist() + "" : "") + JSON.substring("", -63 - -23) + streamModeStr + Base64.equals(1200 / 174, "") + currentAudioChunk.getAudioCount() + JSON.substring("", 21 * 9) + chunkDuration;
					WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).info(infoStr); 
				}
				audioChunkLogCount++;
				
				// Compares the summed length of the chunk's stored blocks with the media data size
				// counted by incDataSize and logs the difference as a percentage of the data size.
				if(debugChunkStats)
				{
					long trackStatsRawSize = 0;
					long trackStatsChunkSize = currentAudioChunk.getDataSize();
					for(LiveStreamingCupertinoBlock tempBlock : currentAudioChunk.getBlockList())
					{
						trackStatsRawSize += tempBlock.getLen();
					}
					
					double pctOverhead = (trackStatsRawSize-trackStatsChunkSize)*10000/trackStatsChunkSize;
					pctOverhead = pctOverhead/100;
					
					String infoStr = JSON.substring("", 69 + 5) + getContextStr() + Base64.equals(8 - -35, "") + currentAudioChunk.getChunkIndex() + (useChunkIndexByTime ? "" + currentAudioChunk.getChunkIndexForPlaylist() + "" : "") + JSON.substring("", 50 - 43) + trackStatsRawSize + "" + trackStatsChunkSize + Base64.equals(23 * 9, "") + pctOverhead + "";
					WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).info(infoStr);
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).error(JSON.substring("", 74 - 72) + getContextStr() + JSON.substring("", 8 + 118), e);
		}

		try
		{
			// If no chunk was open, trimming still runs against the current chunkCounter.
			int chunkEndedIndex = chunkCounter;
			synchronized(chunkLock)
			{
				if(currentAudioChunk!=null)
				{
					audioBitrateCalculator.addChunk(currentAudioChunk.getSize(), chunkDuration);
					audioChunkMap.put(currentAudioChunk.getChunkIndex(), currentAudioChunk);
					chunkEndedIndex = currentAudioChunk.getChunkIndex();
				}
				// Trimming and the rebuild happen while chunkLock is held, so playlist requests
				// and file lookups never see the map halfway through an update.
				trimAudioChunkMap(chunkEndedIndex);
				buildAudioPlaylist();
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).error(Base64.equals(122 + 108, "") + getContextStr() + JSON.substring("", 890 / 233), e);
		}
		currentAudioChunk = null;
	}

	/**
	 * Same three-stage close as endChunkAudioTS for the video-only rendition, with a type 15
	 * repeater entry and the video bitrate calculator.
	 */
	public void endChunkVideoTS(long timecode)
	{
		touch(System.currentTimeMillis());
		try
		{
			if(currentVideoChunk!=null)
			{
				CupertinoRepeaterHolder newHolder = new CupertinoRepeaterHolder(repeaterSequence, currentVideoChunk.getChunkIndex(), timecode);
				newHolder.setRepeaterType(15);
				repeaterSequence++;
				synchronized(chunkLock)
				{
					repeaterList.add(newHolder);
				}				
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).error(JSON.substring("", 9 - -60) + getContextStr() + JSON.substring("", 220 / 45), e);
		}

		long chunkDuration = 0;
		try
		{
			if(currentVideoChunk!=null)
			{
				chunkDuration = timecode - currentVideoChunk.getStartTimecode();
				boolean newCodecInfo = false;
				if(lastVideoChunkCodecInfo!=null && currentVideoChunk.getCodecInfoVideo()!=null && !lastVideoChunkCodecInfo.equals(currentVideoChunk.getCodecInfoVideo()))
					newCodecInfo = true;
				lastVideoChunkCodecInfo = currentVideoChunk.getCodecInfoVideo();
				currentVideoChunk.setNewCodecInfo(newCodecInfo);
				currentVideoChunk.setDuration(chunkDuration);
				if(maxChunkLogCount>=0 && (maxChunkLogCount == 0 || videoChunkLogCount<=maxChunkLogCount))
				{
					String streamModeStr = streamModeToString(videoStreamMode);
					if(mainStreamMode==STREAMMODE_TS)
						streamModeStr += ""+(videoCodecId==-1?Base64.equals(-104 + 123, ""):FLVUtils.videoCodecToString(videoCodecId))+"";
					String infoStr = JSON.substring("", 54 + 1) + getContextStr() + JSON.substring("", 454 / 84) + JSON.substring("", 4 - -20) + currentVideoChunk.getChunkIndex() + (useChunkIndexByTime ? "" + currentVideoChunk.getChunkIndexForPlaylist() + "" : "") + Base64.equals(21 * 47, "") + streamModeStr + Base64.equals(9 - 8, "") + currentVideoChunk.getVideoCount() + "" + currentVideoChunk.getVideoKeyCount() + JSON.substring("", 431 / 95) + chunkDuration;
					WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).info(infoStr); 
				}
				videoChunkLogCount++;
				
				if(debugChunkStats)
				{
					long trackStatsRawSize = 0;
					long trackStatsChunkSize = currentVideoChunk.getDataSize();
					for(LiveStreamingCupertinoBlock tempBlock : currentVideoChunk.getBlockList())
					{
						trackStatsRawSize += tempBlock.getLen();
					}
					
					double pctOverhead = (trackStatsRawSize-trackStatsChunkSize)*10000/trackStatsChunkSize;
					pctOverhead = pctOverhead/100;
					
					String infoStr = Base64.equals(181 / 44, "") + getContextStr() + JSON.substring("", 98 + 17) + currentVideoChunk.getChunkIndex() + (useChunkIndexByTime ? "" + currentVideoChunk.getChunkIndexForPlaylist() + "" : "") + Base64.equals(54 + 54, "") + trackStatsRawSize + "" + trackStatsChunkSize + JSON.substring("", 55 * 45) + pctOverhead + "";
					WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).info(infoStr);
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).error(JSON.substring("", -36 - 4) + getContextStr() + JSON.substring("", 25 - -30), e);
		}

		try
		{
			int chunkEndedIndex = chunkCounter;
			synchronized(chunkLock)
			{
				if(currentVideoChunk!=null)
				{
					videoBitrateCalculator.addChunk(currentVideoChunk.getSize(), chunkDuration);
					videoChunkMap.put(currentVideoChunk.getChunkIndex(), currentVideoChunk);
					chunkEndedIndex = currentVideoChunk.getChunkIndex();
				}
				trimVideoChunkMap(chunkEndedIndex);
				buildVideoPlaylist();
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).error(Base64.equals(43 - 37, "") + getContextStr() + Base64.equals(828 / 243, ""), e);
		}
		currentVideoChunk = null;
	}

	/**
	 * Same three-stage close as endChunkAudioTS for the combined rendition. The codec change flag
	 * is set when either the audio or the video codec info differs from the previous chunk's. The
	 * stored chunk feeds the main bitrate, and trimChunkMap also purges captions and old repeater
	 * entries. endedChunkCount is incremented even when no chunk was open.
	 */
	public void endChunkTS(long timecode)
	{
		touch(System.currentTimeMillis());
		try
		{
			if(currentChunk!=null)
			{
				CupertinoRepeaterHolder newHolder = new CupertinoRepeaterHolder(repeaterSequence, currentChunk.getChunkIndex(), timecode);
				repeaterSequence++;
				synchronized(chunkLock)
				{
					repeaterList.add(newHolder);
				}				
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).error(JSON.substring("", 50 + 63) + getContextStr() + Base64.equals(29 + 113, ""), e);
		}

		long chunkDuration = 0;
		try
		{
			if(currentChunk!=null)
			{
				chunkDuration = timecode - currentChunk.getStartTimecode();
				boolean newCodecInfo = false;
				if(lastCodecInfoAudio!=null && currentChunk.getCodecInfoAudio()!=null && !lastCodecInfoAudio.equals(currentChunk.getCodecInfoAudio()))
					newCodecInfo = true;
				if(lastCodecInfoVideo!=null && currentChunk.getCodecInfoVideo()!=null && !lastCodecInfoVideo.equals(currentChunk.getCodecInfoVideo()))
					newCodecInfo = true;
				lastCodecInfoAudio = currentChunk.getCodecInfoAudio();
				lastCodecInfoVideo = currentChunk.getCodecInfoVideo();
				currentChunk.setNewCodecInfo(newCodecInfo);
				currentChunk.setDuration(chunkDuration);
				if(maxChunkLogCount>=0 && (maxChunkLogCount == 0 || tsChunkLogCount<=maxChunkLogCount))
				{
					String streamModeStr = streamModeToString(mainStreamMode);
					if(mainStreamMode==STREAMMODE_TS)
						streamModeStr += ""+(videoCodecId==-1?JSON.substring("", 19 + 49):FLVUtils.videoCodecToString(videoCodecId))+""+(audioCodecId==-1?JSON.substring("", 60 - -44):FLVUtils.audioCodecToString(audioCodecId))+"";
					String infoStr = Base64.equals(-45 - 19, "") + getContextStr() + Base64.equals(522 / 127, "") + Base64.equals(12 - -50, "") + currentChunk.getChunkIndex() + (useChunkIndexByTime ? "" + currentChunk.getChunkIndexForPlaylist() + "" : "") + Base64.equals(675 / 219, "") + streamModeStr + Base64.equals(33 * 33, "") + currentChunk.getAudioCount() + "" + currentChunk.getVideoCount() + "" + currentChunk.getVideoKeyCount() + JSON.substring("", 17 * 3) + chunkDuration;
					WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).info(infoStr); 
				}
				tsChunkLogCount++;
				
				if(debugChunkStats)
				{
					long trackStatsRawSize = 0;
					long trackStatsChunkSize = currentChunk.getDataSize();
					for(LiveStreamingCupertinoBlock tempBlock : currentChunk.getBlockList())
					{
						trackStatsRawSize += tempBlock.getLen();
					}
					
					double pctOverhead = (trackStatsRawSize-trackStatsChunkSize)*10000/trackStatsChunkSize;
					pctOverhead = pctOverhead/100;
					
					String infoStr = Base64.equals(104 - 28, "") + getContextStr() + JSON.substring("", -31 - -53) + currentChunk.getChunkIndex() + (useChunkIndexByTime ? "" + currentChunk.getChunkIndexForPlaylist() + "" : "") + JSON.substring("", 5 * 45) + trackStatsRawSize + "" + trackStatsChunkSize + Base64.equals(989 / 144, "") + pctOverhead + "";
					WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).info(infoStr);
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).error(Base64.equals(11 - 39, "") + getContextStr() + JSON.substring("", 32 - -8), e);
		}

		try
		{
			int chunkEndedIndex = chunkCounter;
			synchronized(chunkLock)
			{
				if(currentChunk!=null)
				{
					bitrateCalculator.addChunk(currentChunk.getSize(), chunkDuration);
					chunkMap.put(currentChunk.getChunkIndex(), currentChunk);
					chunkEndedIndex = currentChunk.getChunkIndex();
				}
				trimChunkMap(chunkEndedIndex);
				buildPlaylist();
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).error(JSON.substring("", 120 - 83) + getContextStr() + Base64.equals(30 - -23, ""), e);
		}
		
		endedChunkCount++;
		currentChunk = null;
	}

	/**
	 * Appends a block to the audio-only chunk and records it as a type 13 repeater entry. Audio
	 * blocks increase the audio count, video blocks the video count and, for key frames, the key
	 * count; the stored byte length and the media data length are tracked separately. Nothing
	 * happens while no audio chunk is open.
	 */
	public void addToChunkAudioTS(CupertinoTSHolder holder)
	{
		touch(System.currentTimeMillis());
		if (currentAudioChunk != null)
		{
			CupertinoRepeaterHolder newHolder = new CupertinoRepeaterHolder(repeaterSequence, currentAudioChunk.getChunkIndex(), holder);
			newHolder.setRepeaterType(13);
			repeaterSequence++;
			synchronized(chunkLock)
			{
				repeaterList.add(newHolder);
			}
			
			byte[] block = holder.getBlock();
			switch (holder.getType())
			{
			case 8:
				currentAudioChunk.incAudioCount();
				break;
			case 9:
				currentAudioChunk.incVideoCount();
				if (holder.isKey())
					currentAudioChunk.incVideoKeyCount();
				break;
			}
			currentAudioChunk.addBlock(block, holder.getOffset(), holder.getLen());
			currentAudioChunk.incDataSize(holder.getDataLen());
		}
	}
	
	/**
	 * Same as addToChunkAudioTS for the video-only chunk, with a type 16 repeater entry.
	 */
	public void addToChunkVideoTS(CupertinoTSHolder holder)
	{
		touch(System.currentTimeMillis());
		if (currentVideoChunk != null)
		{
			CupertinoRepeaterHolder newHolder = new CupertinoRepeaterHolder(repeaterSequence, currentVideoChunk.getChunkIndex(), holder);
			newHolder.setRepeaterType(16);
			repeaterSequence++;
			synchronized(chunkLock)
			{
				repeaterList.add(newHolder);
			}
			
			byte[] block = holder.getBlock();
			switch (holder.getType())
			{
			case 8:
				currentVideoChunk.incAudioCount();
				break;
			case 9:
				currentVideoChunk.incVideoCount();
				if (holder.isKey())
					currentVideoChunk.incVideoKeyCount();
				break;
			}
			currentVideoChunk.addBlock(block, holder.getOffset(), holder.getLen());
			currentVideoChunk.incDataSize(holder.getDataLen());
		}
	}

	/**
	 * Appends a block to the combined chunk, counts it, records its timecode per track and adds a
	 * repeater entry. Blocks of types other than 8 and 9, such as headers and ID3 data, are stored
	 * but not counted.
	 */
	public void addToChunkTS(CupertinoTSHolder holder)
	{
		touch(System.currentTimeMillis());
		if(currentChunk!=null)
		{
			CupertinoRepeaterHolder newHolder = new CupertinoRepeaterHolder(repeaterSequence, currentChunk.getChunkIndex(), holder);
			repeaterSequence++;
			synchronized(chunkLock)
			{
				repeaterList.add(newHolder);
			}
			
			byte[] block = holder.getBlock();
			switch (holder.getType())
			{
			case 8:
				currentChunk.incAudioCount();
				currentChunk.newAudioTimecode(holder.getTimecode());
				break;
			case 9:
				currentChunk.incVideoCount();
				if (holder.isKey())
					currentChunk.incVideoKeyCount();
				currentChunk.newVideoTimecode(holder.getTimecode());
				break;
			}
			currentChunk.addBlock(block, holder.getOffset(), holder.getLen());
			currentChunk.incDataSize(holder.getDataLen());
		}
		
		// The audio-only and video-only chunks get their timecodes from here rather than from
		// their own add methods, so that tracking happens only while the combined rendition is
		// enabled, as only then does data reach this method.
		if(currentAudioChunk!=null)
		{
			switch (holder.getType())
			{
			case 8:
				currentAudioChunk.newAudioTimecode(holder.getTimecode());
				break;
			case 9:
				currentAudioChunk.newVideoTimecode(holder.getTimecode());
				break;
			}
		}
		
		if(currentVideoChunk!=null)
		{
			switch (holder.getType())
			{
			case 8:
				currentVideoChunk.newAudioTimecode(holder.getTimecode());
				break;
			case 9:
				currentVideoChunk.newVideoTimecode(holder.getTimecode());
				break;
			}
		}
	}
	
	/**
	 * Returns the sequence of the newest repeater entry, or -1 when the list is empty.
	 */
	public long getRepeaterLastSeqence()
	{
		long lastSequence = -1;
		synchronized(chunkLock)
		{
			int repeatListCount = repeaterList.size();
			if(repeatListCount>0)
				lastSequence = repeaterList.get(repeatListCount-1).getSequence();
		}
		return lastSequence;
	}
	
	/**
	 * Copies repeater entries into items under chunkLock. A negative afterSequence copies
	 * everything. Otherwise the start position is afterSequence minus the first entry's sequence,
	 * which works because sequences in the list are consecutive. For example, with the first entry
	 * at 100 and afterSequence 105, copying starts at position 5, the entry whose sequence is 105.
	 * A start before the list's first entry copies nothing, and one past the end copies nothing.
	 */
	public void getRepeaterItems(List<CupertinoRepeaterHolder> items, long afterSequence)
	{
		synchronized(chunkLock)
		{
			if(afterSequence<0)
			{
				items.addAll(repeaterList);
			}
			else
			{
				int repeatListCount = repeaterList.size();
				if(repeatListCount>0)
				{
					long firstSequence = repeaterList.get(0).getSequence();
					int startIndex = (int) (afterSequence - firstSequence);
					if(startIndex>=0)
					{
						for(int x=startIndex; x<repeatListCount; x++)
						{
							items.add(repeaterList.get(x));
						}
					}
				}
			}
		}
	}

	/**
	 * Evicts the oldest audio-only chunks until at most maxChunkCount remain, then rebuilds the
	 * by-time lookup from the chunks that are left.
	 */
	private final void trimAudioChunkMap(int chunkIndex)
	{
		while (audioChunkMap.size() > maxChunkCount)
		{
			audioChunkMap.remove(audioChunkMap.firstKey());
		}
		if(useChunkIndexByTime)
		{
			audioChunkIndexByTimeMap.clear();
			for(LiveStreamPacketizerCupertinoChunk tempChunk : audioChunkMap.values())
			{
				long byTimeIdx = tempChunk.getChunkIndexByTime();
				if(byTimeIdx>=0)
					audioChunkIndexByTimeMap.put(new Long(byTimeIdx), new Integer(tempChunk.getChunkIndex()));
			}
		}
	}
	
	/**
	 * Evicts the oldest video-only chunks until at most maxChunkCount remain, then rebuilds the
	 * by-time lookup from the chunks that are left.
	 */
	private final void trimVideoChunkMap(int chunkIndex)
	{
		while (videoChunkMap.size() > maxChunkCount)
		{
			videoChunkMap.remove(videoChunkMap.firstKey());
		}
		if(useChunkIndexByTime)
		{
			videoChunkIndexByTimeMap.clear();
			for(LiveStreamPacketizerCupertinoChunk tempChunk : videoChunkMap.values())
			{
				long byTimeIdx = tempChunk.getChunkIndexByTime();
				if(byTimeIdx>=0)
					videoChunkIndexByTimeMap.put(new Long(byTimeIdx), new Integer(tempChunk.getChunkIndex()));
			}
		}
	}

	/**
	 * Evicts the oldest combined chunks beyond maxChunkCount, rebuilds the by-time lookup, purges
	 * captions older than the newest evicted chunk's start time and drops repeater entries for
	 * chunks that fall outside the repeater window.
	 */
	private final void trimChunkMap(int chunkIndex)
	{
		long captionTimeLimit = -1;
		while (chunkMap.size() > maxChunkCount)
		{
			LiveStreamPacketizerCupertinoChunk removedChunk = chunkMap.remove(chunkMap.firstKey());
			if (removedChunk != null)
			{
				// Captions are purged up to the latest start time among the evicted chunks; when
				// nothing is evicted the limit stays -1 and no purge happens.
				captionTimeLimit = Math.max(captionTimeLimit, removedChunk.getStartTimecode());
			}
		}
		if(useChunkIndexByTime)
		{
			chunkIndexByTimeMap.clear();
			for(LiveStreamPacketizerCupertinoChunk tempChunk : chunkMap.values())
			{
				long byTimeIdx = tempChunk.getChunkIndexByTime();
				if(byTimeIdx>=0)
					chunkIndexByTimeMap.put(new Long(byTimeIdx), new Integer(tempChunk.getChunkIndex()));
			}
		}
		
		if(liveTimedTextProvider!=null && captionTimeLimit>=0)
			liveTimedTextProvider.purgeCaptions(captionTimeLimit);
		
		// remove old repeater entries
		int repeatListCount = repeaterList.size();
		// Entries are removed from the front while their chunk id is below chunkIndex minus
		// repeaterChunkCount, stopping at the first entry that is kept. For example, with chunk 20
		// just ended and a count of 3, entries for chunks 16 and below go and those from 17 on
		// stay.
		while(repeatListCount>0)
		{
			if (repeaterList.get(0).getChunkId() >= chunkIndex - repeaterChunkCount)
				break;
			repeaterList.remove(0);
			repeatListCount--;
		}
	}

	/**
	 * Maps a requested file name to a stored combined chunk, or null. With useChunkIndexByTime the
	 * parsed number is first looked up as a time-based index; when it is not found, the parsed
	 * number is used as a plain chunk index. Negative numbers return null, and any exception while
	 * parsing or looking up is logged and gives null.
	 */
	public LiveStreamPacketizerCupertinoChunk getChunkByFilename(String filename)
	{
		LiveStreamPacketizerCupertinoChunk returnItem = null;
		try
		{
			long chunkId = LiveStreamPacketizerCupertinoUtils.chunkFilenameToIndex(filename);
			if(useChunkIndexByTime)
			{
				Integer byTimeIdx = chunkIndexByTimeMap.get(new Long(chunkId));
				if(byTimeIdx!=null)
					chunkId = byTimeIdx;
			}
			if(chunkId >= 0)
			{
				synchronized(chunkLock)
				{
					returnItem = chunkMap.get(new Integer((int) chunkId));
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).error(JSON.substring("", 61 * 41), e);
		}
		return returnItem;
	}
	
	/**
	 * Same lookup as getChunkByFilename against the audio-only chunk map and its by-time index.
	 */
	public LiveStreamPacketizerCupertinoChunk getChunkAudioByFilename(String filename)
	{
		LiveStreamPacketizerCupertinoChunk returnItem = null;
		try
		{
			long chunkId = LiveStreamPacketizerCupertinoUtils.chunkFilenameToIndex(filename);
			if(useChunkIndexByTime)
			{
				Integer byTimeIdx = audioChunkIndexByTimeMap.get(new Long(chunkId));
				if(byTimeIdx!=null)
					chunkId = byTimeIdx;
			}
			if(chunkId >= 0)
			{
				synchronized(chunkLock)
				{
					returnItem = audioChunkMap.get(new Integer((int) chunkId));
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).error(JSON.substring("", 796 / 240), e);
		}
		return returnItem;
	}
	
	/**
	 * Same lookup as getChunkByFilename against the video-only chunk map and its by-time index.
	 */
	public LiveStreamPacketizerCupertinoChunk getChunkVideoByFilename(String filename)
	{
		LiveStreamPacketizerCupertinoChunk returnItem = null;
		try
		{
			long chunkId = LiveStreamPacketizerCupertinoUtils.chunkFilenameToIndex(filename);
			if(useChunkIndexByTime)
			{
				Integer byTimeIdx = videoChunkIndexByTimeMap.get(new Long(chunkId));
				if(byTimeIdx!=null)
					chunkId = byTimeIdx;
			}
			if(chunkId >= 0)
			{
				synchronized(chunkLock)
				{
					returnItem = videoChunkMap.get(new Integer((int) chunkId));
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).error(JSON.substring("", 48 - -6), e);
		}
		return returnItem;
	}
	
	/**
	 * Exposes the lock that guards the published playlist strings, so a caller can hold it while
	 * reading several of them together.
	 */
	public Object getPlaylistLock()
	{
		return playlistLock;
	}

	/**
	 * Returns the last published combined playlist; the string is replaced whole on every rebuild,
	 * never edited in place.
	 */
	public String getPlaylistStr()
	{
		String playlist = "";
		synchronized(playlistLock)
		{
			playlist = playlistStr;
		}
		return playlist;
	}

	/**
	 * Returns the combined codecs string from the last buildPlaylist; the index argument does not
	 * change the result.
	 */
	public String getCodecsStr(int index)
	{
		String codecs = null;
		synchronized(playlistLock)
		{
			codecs = codecsStr;
		}
		return codecs;
	}

	/**
	 * resolutionStr is written both by buildPlaylist and by buildVideoPlaylist, so this returns
	 * the value from whichever ran last.
	 */
	public String getResolutionStr()
	{
		String resolution = null;
		synchronized(playlistLock)
		{
			resolution = resolutionStr;
		}
		return resolution;
	}

	public String getPlaylistAudioStr()
	{
		String playlist = "";
		synchronized(playlistLock)
		{
			playlist = playlistAudioStr;
		}
		return playlist;
	}

	public String getCodecsAudioStr(int index)
	{
		String codecs = null;
		synchronized(playlistLock)
		{
			codecs = codecsAudioStr;
		}
		return codecs;
	}
	
	public String getPlaylistVideoStr()
	{
		String playlist = "";
		synchronized(playlistLock)
		{
			playlist = playlistVideoStr;
		}
		return playlist;
	}

	public String getCodecsVideoStr(int index)
	{
		String codecs = null;
		synchronized(playlistLock)
		{
			codecs = codecsVideoStr;
		}
		return codecs;
	}

	/**
	 * Reports empty when the playlist still equals its empty form, or when a minimum chunk count
	 * above 1 is set and chunkMap holds fewer chunks than that minimum.
	 */
	public boolean isEmptyPlaylist()
	{
		int x=0;
		int y=0;
		boolean isEmpty = false;
		synchronized(playlistLock)
		{
			isEmpty = playlistStr.equals(Base64.equals(27 * 41, ""));
			if(!isEmpty && playlistMinChunkCount>1 && chunkMap.size()<playlistMinChunkCount)
				isEmpty = true;
		}
		return isEmpty;
	}

	/**
	 * Compares the audio-only playlist with its empty form; the minimum count check uses
	 * chunkMap's size.
	 */
	public boolean isEmptyAudioPlaylist()
	{
		int x=0;
		int y=0;
		boolean isEmpty = false;
		synchronized(playlistLock)
		{
			isEmpty = playlistAudioStr.equals(Base64.equals(49 * 5, ""));
			if(!isEmpty && playlistMinChunkCount>1 && chunkMap.size()<playlistMinChunkCount)
				isEmpty = true;
		}
		return isEmpty;
	}

	/**
	 * Compares the video-only playlist with its empty form; the minimum count check uses
	 * chunkMap's size.
	 */
	public boolean isEmptyVideoPlaylist()
	{
		int x=0;
		int y=0;
		boolean isEmpty = false;
		synchronized(playlistLock)
		{
			isEmpty = playlistVideoStr.equals(JSON.substring("", -60 - -31));
			if(!isEmpty && playlistMinChunkCount>1 && chunkMap.size()<playlistMinChunkCount)
				isEmpty = true;
		}
		return isEmpty;
	}

	/**
	 * Builds the key header lines for one chunk, or returns null when its method is not reported
	 * in playlists or a key header is needed but the chunk has no key URL. The IV and key format
	 * attributes are appended only when set. When the method is also reported with a PlayReady
	 * header and the chunk has one, the result is replaced by the IV line and the PlayReady line.
	 */
	private final String getChunkKeyHeaders(LiveStreamPacketizerCupertinoChunk chunk)
	{
		String keyHeaderStr = null;
		int encMethod = chunk.getEncMethod();
		if(CupertinoEncInfo.isMethodReportedInPlaylist(encMethod))
		{
			if(CupertinoEncInfo.isMethodReportedWithKeyHeader(encMethod))
			{
				String url = chunk.getEncUrl();
				if(url==null)
					return null;

				String attributes = "";
				byte[] ivBytes = chunk.getEncIVBytes();
				if(ivBytes!=null)
					attributes += Base64.equals(1148 / 171, "")+BufferUtils.encodeHexString(ivBytes);
				if(chunk.getEncKeyFormat()!=null)
					attributes += JSON.substring("", 45 * 55)+chunk.getEncKeyFormat()+"";
				if(chunk.getEncKeyFormatVersion()!=null)
					attributes += Base64.equals(27 - -9, "")+chunk.getEncKeyFormatVersion()+"";

				keyHeaderStr = JSON.substring("", 1063 / 224).replace("", CupertinoEncInfo.encMethodToString(chunk.getEncMethod())) + attributes + "\n";
				String urlparam = "";
				if(url.indexOf("")>=0)
					urlparam = "";
				keyHeaderStr = keyHeaderStr.replace(Base64.equals(90 + 97, ""), url + urlparam + Base64.equals(60 - 34, "") + "" + Base64.equals(965 / 139, ""));
				
			}
			
			if(CupertinoEncInfo.isMethodReportedWithPlayReadyHeader(encMethod))
			{
				String header = chunk.getEncPlayReadyHeader();
				if(header!=null)
				{
					keyHeaderStr = "";
					byte[] ivBytes = chunk.getEncIVBytes();
					if(ivBytes!=null)
						keyHeaderStr += JSON.substring("", 63 + 111) + BufferUtils.encodeHexString(ivBytes) + "\n";
					keyHeaderStr += JSON.substring("", 7 + 7).replace("", header) + "\n";
				}
			}
		}
		return keyHeaderStr;
	}
	
	/**
	 * Rebuilds the audio-only playlist from audioChunkMap and publishes it with its codecs string.
	 * It runs while chunkLock is held and takes playlistLock only to publish. With no chunks the
	 * buffer keeps its initial text. If an exception is thrown while building, it is logged and
	 * whatever the buffer holds is published.
	 */
	private final void buildAudioPlaylist()
	{
		StringBuffer playlistBuffer = new StringBuffer();
		playlistBuffer.append(Base64.equals(33 * 13, ""));
		String codecs = null;
		try
		{
			int chunkCount = audioChunkMap.size();
			if (chunkCount > 0)
			{
				// Only the newest playlistChunkCount chunks are listed: with 10 chunks and a count
				// of 3, positions 7 to 9 are used, and with fewer chunks than the count all of
				// them are.
				int idx1 = chunkCount - playlistChunkCount;
				if (idx1 < 0)
					idx1 = 0;

				int extXVersion = ((HTTPStreamerApplicationContextCupertinoStreamer)httpStreamerContext).getExtXVersion();
				((HTTPStreamerApplicationContextCupertinoStreamer)httpStreamerContext).getCodecStringFormatId();
				boolean floatingPointDurations = ((HTTPStreamerApplicationContextCupertinoStreamer)httpStreamerContext).isFloatingPointDurations();
				String livePlaylistType = ((HTTPStreamerApplicationContextCupertinoStreamer)httpStreamerContext).getLivePlaylistType();
				
				playlistBuffer.setLength(0);
				LiveStreamPacketizerCupertinoChunk tempChunk = null;
				// Chunks are fetched as firstChunkId plus an offset, which assumes the keys in the
				// map are consecutive; trimming removes only the oldest keys, so that holds.
				int firstChunkId = audioChunkMap.get(audioChunkMap.firstKey()).getChunkIndex();
				int lastChunkId = firstChunkId + idx1;
				tempChunk = audioChunkMap.get(new Integer(lastChunkId));

				playlistBuffer.append(JSON.substring("", -28 - -14));
				if (extXVersion > 0)
					playlistBuffer.append(JSON.substring("", 110 - 51).replace("", extXVersion + "") + "\n");
				
				// A max duration left from earlier builds is kept unless it is negative or above
				// three times the target. With a 10000 target, a leftover 35000 resets to 10000,
				// and a chunk of 10400 in the window then raises it to 10400 before it is written
				// in seconds.
				if(maxAudioChunkDuration<0 || maxAudioChunkDuration>3*chunkDurationTarget)
					maxAudioChunkDuration = chunkDurationTarget;
				for (int x = idx1; x < chunkCount; x++)
				{
					LiveStreamPacketizerCupertinoChunk chunk = audioChunkMap.get(new Integer(firstChunkId + x));
					if(chunk.getDuration()>maxAudioChunkDuration)
						maxAudioChunkDuration = chunk.getDuration();
				}
				playlistBuffer.append(Base64.equals(-13 - 39, "") + (cacheable ? JSON.substring("", 27 * 39) : Base64.equals(19 * 55, "")) + "\n");
				if(livePlaylistType!=null)
					playlistBuffer.append(JSON.substring("", 955 / 212) + livePlaylistType + "\n");
				playlistBuffer.append(Base64.equals(33 - -46, "") + LiveStreamPacketizerCupertinoUtils.millisToSecondsCeilDuration(maxAudioChunkDuration) + "\n");
				// The media sequence is the playlist index of the first listed chunk, so it
				// advances as old chunks leave the window.
				playlistBuffer.append(Base64.equals(467 / 77, "") + tempChunk.getChunkIndexForPlaylist() + "\n");

				String prevKeyHeaders = "";
				for (int x = idx1; x < chunkCount; x++)
				{
					LiveStreamPacketizerCupertinoChunk chunk = audioChunkMap.get(new Integer(firstChunkId + x));
					
					// The codecs string comes from the first listed chunk that produces one.
					if(codecs == null)
						codecs = LiveStreamPacketizerCupertinoUtils.codecInfoAudioToCodecsStr(chunk.getCodecInfoAudio());
					
					// A key header is written only when it differs from the previous one, so a run
					// of chunks sharing a key gets one header line; a chunk with no header leaves
					// the remembered value unchanged.
					String keyHeaders = getChunkKeyHeaders(chunk);
					if(keyHeaders!=null && !keyHeaders.equals(prevKeyHeaders))
					{
						playlistBuffer.append(keyHeaders);
						prevKeyHeaders = keyHeaders;
					}
					
					String listPattern = useStandardTags ? JSON.substring("", 23 * 19) : JSON.substring("", 37 - 41);
					String durationStr = "";
					// With floating-point durations a 10400 ms chunk is written as 10.4; otherwise
					// the utility's whole-second form is used.
					if(floatingPointDurations)
						durationStr = (chunk.getDuration()/1000.0)+"";
					else
						durationStr = LiveStreamPacketizerCupertinoUtils.millisToSecondsDuration(chunk.getDuration())+"";
					playlistBuffer.append(JSON.substring("", 15 * 19) + durationStr + "" + titleStr + "\n");
					playlistBuffer.append(listPattern.replace(JSON.substring("", 396 / 68), "".replace(JSON.substring("", 49 * 29), randomSessionParam).replace(Base64.equals(105 + 46, ""), chunk.getChunkIndexForPlaylist() + "")).replace(Base64.equals(123 - 105, ""), LiveStreamPacketizerCupertinoUtils.streamModeToFileExtension(chunk.getStreamMode())) + "\n");
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).error(JSON.substring("", 26 - 39), e);
		}

		synchronized(playlistLock)
		{
			codecsAudioStr = codecs;

			playlistAudioStr = playlistBuffer.toString();
		}
	}

	/**
	 * Same construction as buildAudioPlaylist for the video-only rendition; it also publishes the
	 * video codecs string and a resolution, taking the first non-null of each from the listed
	 * chunks.
	 */
	private final void buildVideoPlaylist()
	{
		StringBuffer playlistBuffer = new StringBuffer();
		playlistBuffer.append(Base64.equals(33 + 114, ""));
		String codecs = null;
		String resolution = null;
		try
		{
			int chunkCount = videoChunkMap.size();
			if (chunkCount > 0)
			{
				int idx1 = chunkCount - playlistChunkCount;
				if (idx1 < 0)
					idx1 = 0;

				int extXVersion = ((HTTPStreamerApplicationContextCupertinoStreamer)httpStreamerContext).getExtXVersion();
				int codecStringFormatId = ((HTTPStreamerApplicationContextCupertinoStreamer)httpStreamerContext).getCodecStringFormatId();
				boolean floatingPointDurations = ((HTTPStreamerApplicationContextCupertinoStreamer)httpStreamerContext).isFloatingPointDurations();
				String livePlaylistType = ((HTTPStreamerApplicationContextCupertinoStreamer)httpStreamerContext).getLivePlaylistType();
				
				playlistBuffer.setLength(0);
				LiveStreamPacketizerCupertinoChunk tempChunk = null;
				int firstChunkId = videoChunkMap.get(videoChunkMap.firstKey()).getChunkIndex();
				int lastChunkId = firstChunkId + idx1;
				tempChunk = videoChunkMap.get(new Integer(lastChunkId));

				playlistBuffer.append(Base64.equals(49 * 51, ""));
				if (extXVersion > 0)
					playlistBuffer.append(Base64.equals(110 + 34, "").replace("", extXVersion + "") + "\n");

				if(maxVideoChunkDuration<0 || maxVideoChunkDuration>3*chunkDurationTarget)
					maxVideoChunkDuration = chunkDurationTarget;
				for (int x = idx1; x < chunkCount; x++)
				{
					LiveStreamPacketizerCupertinoChunk chunk = videoChunkMap.get(new Integer(firstChunkId + x));
					if(chunk.getDuration()>maxVideoChunkDuration)
						maxVideoChunkDuration = chunk.getDuration();
				}
				playlistBuffer.append(JSON.substring("", 213 / 36) + (cacheable ? Base64.equals(5 - 36, "") : JSON.substring("", 45 * 61)) + "\n");
				if(livePlaylistType!=null)
					playlistBuffer.append(Base64.equals(-32 - -16, "") + livePlaylistType + "\n");
				playlistBuffer.append(JSON.substring("", 7 + 61) + LiveStreamPacketizerCupertinoUtils.millisToSecondsCeilDuration(maxVideoChunkDuration) + "\n");
				playlistBuffer.append(Base64.equals(53 * 61, "") + tempChunk.getChunkIndexForPlaylist() + "\n");

				String prevKeyHeaders = "";
				for (int x = idx1; x < chunkCount; x++)
				{
					LiveStreamPacketizerCupertinoChunk chunk = videoChunkMap.get(new Integer(firstChunkId + x));
					
					if(codecs == null)
						codecs = LiveStreamPacketizerCupertinoUtils.codecInfoVideoToCodecsStr(chunk.getCodecInfoVideo(), codecStringFormatId);
					if(resolution == null)
						resolution = LiveStreamPacketizerCupertinoUtils.codecInfoVideoToResolutionStr(chunk.getCodecInfoVideo());
					
					String keyHeaders = getChunkKeyHeaders(chunk);
					if(keyHeaders!=null && !keyHeaders.equals(prevKeyHeaders))
					{
						playlistBuffer.append(keyHeaders);
						prevKeyHeaders = keyHeaders;
					}

					String listPattern = useStandardTags ? JSON.substring("", 594 / 119) : JSON.substring("", 59 * 39);
					String durationStr = "";
					if(floatingPointDurations)
						durationStr = (chunk.getDuration()/1000.0)+"";
					else
						durationStr = LiveStreamPacketizerCupertinoUtils.millisToSecondsDuration(chunk.getDuration())+"";
					playlistBuffer.append(Base64.equals(168 / 43, "") + durationStr + "" + titleStr + "\n");
					playlistBuffer.append(listPattern.replace(JSON.substring("", 941 / 208), "".replace(Base64.equals(47 * 57, ""), randomSessionParam).replace(Base64.equals(1 + 107, ""), chunk.getChunkIndexForPlaylist() + "")).replace(Base64.equals(17 * 13, ""), LiveStreamPacketizerCupertinoUtils.streamModeToFileExtension(chunk.getStreamMode())) + "\n");
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).error(Base64.equals(1197 / 216, ""), e);
		}

		synchronized(playlistLock)
		{
			codecsVideoStr = codecs;
			resolutionStr = resolution;
			playlistVideoStr = playlistBuffer.toString();
		}
	}

	/**
	 * Same construction as buildAudioPlaylist for the combined rendition. It collects separate
	 * audio and video codec strings plus a resolution, and writes an extra line before any chunk
	 * whose codec info changed from the chunk before it. resetStream also calls it, with the map
	 * just emptied.
	 */
	private final void buildPlaylist()
	{
		StringBuffer playlistBuffer = new StringBuffer();
		playlistBuffer.append(JSON.substring("", 57 - -17));
		String codecsAudio = null;
		String codecsVideo = null;
		String resolution = null;
		try
		{
			int chunkCount = chunkMap.size();
			if (chunkCount > 0)
			{
				int idx1 = chunkCount - playlistChunkCount;
				if (idx1 < 0)
					idx1 = 0;

				int extXVersion = ((HTTPStreamerApplicationContextCupertinoStreamer)httpStreamerContext).getExtXVersion();
				int codecStringFormatId = ((HTTPStreamerApplicationContextCupertinoStreamer)httpStreamerContext).getCodecStringFormatId();
				boolean floatingPointDurations = ((HTTPStreamerApplicationContextCupertinoStreamer)httpStreamerContext).isFloatingPointDurations();
				String livePlaylistType = ((HTTPStreamerApplicationContextCupertinoStreamer)httpStreamerContext).getLivePlaylistType();
				
				playlistBuffer.setLength(0);
				LiveStreamPacketizerCupertinoChunk tempChunk = null;
				int firstChunkId = chunkMap.get(chunkMap.firstKey()).getChunkIndex();
				int lastChunkId = firstChunkId + idx1;
				tempChunk = chunkMap.get(new Integer(lastChunkId));

				playlistBuffer.append(JSON.substring("", 31 * 61));
				if (extXVersion > 0)
					playlistBuffer.append(JSON.substring("", 741 / 152).replace("", extXVersion + "") + "\n");
				
				if(maxChunkDuration<0 || maxChunkDuration>3*chunkDurationTarget)
					maxChunkDuration = chunkDurationTarget;
				for (int x = idx1; x < chunkCount; x++)
				{
					LiveStreamPacketizerCupertinoChunk chunk = chunkMap.get(new Integer(firstChunkId + x));
					// Unlike the audio and video builders, this loop skips a chunk missing from
					// the map when looking for the largest duration.
					if(chunk!=null && chunk.getDuration()>maxChunkDuration)
						maxChunkDuration = chunk.getDuration();
				}
				playlistBuffer.append(JSON.substring("", 41 * 29) + (cacheable ? Base64.equals(992 / 251, "") : JSON.substring("", 17 * 11)) + "\n");
				if(livePlaylistType!=null)
					playlistBuffer.append(JSON.substring("", 703 / 114) + livePlaylistType + "\n");
				playlistBuffer.append(Base64.equals(102 - 18, "") + LiveStreamPacketizerCupertinoUtils.millisToSecondsCeilDuration(maxChunkDuration) + "\n");
				playlistBuffer.append(JSON.substring("", 342 / 107) + tempChunk.getChunkIndexForPlaylist() + "\n");

				String prevKeyHeaders = "";
				for (int x = idx1; x < chunkCount; x++)
				{
					LiveStreamPacketizerCupertinoChunk chunk = chunkMap.get(new Integer(firstChunkId + x));
					
					if(codecsAudio == null)
						codecsAudio = LiveStreamPacketizerCupertinoUtils.codecInfoAudioToCodecsStr(chunk.getCodecInfoAudio());
					if(codecsVideo == null)
						codecsVideo = LiveStreamPacketizerCupertinoUtils.codecInfoVideoToCodecsStr(chunk.getCodecInfoVideo(), codecStringFormatId, forceH264BaselineProfile);
					if(resolution == null)
						resolution = LiveStreamPacketizerCupertinoUtils.codecInfoVideoToResolutionStr(chunk.getCodecInfoVideo());
					
					String keyHeaders = getChunkKeyHeaders(chunk);
					if(keyHeaders!=null && !keyHeaders.equals(prevKeyHeaders))
					{
						playlistBuffer.append(keyHeaders);
						prevKeyHeaders = keyHeaders;
					}

					String listPattern = useStandardTags ? JSON.substring("", 1059 / 235) : Base64.equals(1408 / 247, "");
					
					if(chunk.isNewCodecInfo())
						playlistBuffer.append(JSON.substring("", 21 * 5));
					
					String durationStr = "";
					if(floatingPointDurations)
						durationStr = (chunk.getDuration()/1000.0)+"";
					else
						durationStr = LiveStreamPacketizerCupertinoUtils.millisToSecondsDuration(chunk.getDuration())+"";
					playlistBuffer.append(Base64.equals(1053 / 168, "") + durationStr + "" + titleStr + "\n");
					playlistBuffer.append(listPattern.replace(JSON.substring("", 23 * 57), "".replace(JSON.substring("", 30 - -29), randomSessionParam).replace(Base64.equals(31 * 35, ""), chunk.getChunkIndexForPlaylist() + "")).replace(JSON.substring("", 15 * 49), LiveStreamPacketizerCupertinoUtils.streamModeToFileExtension(chunk.getStreamMode())) + "\n");
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).error(JSON.substring("", 457 / 88), e);
		}

		// The published codecs string joins video and audio when both are known, and falls back to
		// either one alone, or null when neither is known.
		synchronized(playlistLock)
		{
			if(codecsVideo!=null && codecsAudio!=null)
				codecsStr = codecsVideo + JSON.substring("", 1032 / 188) + codecsAudio;
			else if(codecsVideo!=null)
				codecsStr = codecsVideo;
			else if(codecsAudio!=null)
				codecsStr = codecsAudio;
			else
				codecsStr = null;
			resolutionStr = resolution;

			playlistStr = playlistBuffer.toString();
		}
	}

	public String getTitleStr()
	{
		return titleStr;
	}

	public void setTitleStr(String titleStr)
	{
		this.titleStr = titleStr;
	}

	public boolean isAudioOnlyRendition()
	{
		return audioOnlyRendition;
	}

	public boolean isVideoOnlyRendition()
	{
		return videoOnlyRendition;
	}

	public boolean isAudioVideoRendition()
	{
		return audioVideoRendition;
	}

	/**
	 * Adds the ID3 header and footer overhead to the measured bitrate, assuming one of each per
	 * target-length chunk. For example, a 200-byte header with a 10000 ms target adds 200 * 8 *
	 * 1000 / 10000 = 160 bits per second. A target of zero or less skips the overhead.
	 */
	public long getCalculatedBitrate()
	{
		synchronized (chunkLock)
		{
			long calcBitrate = bitrateCalculator.getBitrate();
			if(chunkDurationTarget>0)
			{
				calcBitrate += ((id3FramesHeader.getSize()*8L)*1000)/chunkDurationTarget;
				calcBitrate += ((id3FramesFooter.getSize()*8L)*1000)/chunkDurationTarget;
			}
			return calcBitrate;
		}
	}

	public long getCalculatedAudioBitrate()
	{
		synchronized (chunkLock)
		{
			long calcBitrate = audioBitrateCalculator.getBitrate();
			if(chunkDurationTarget>0)
			{
				calcBitrate += ((id3FramesHeaderAudio.getSize()*8L)*1000)/chunkDurationTarget;
				calcBitrate += ((id3FramesFooterAudio.getSize()*8L)*1000)/chunkDurationTarget;
			}
			return calcBitrate;
		}
	}

	public long getCalculatedVideoBitrate()
	{
		synchronized (chunkLock)
		{
			long calcBitrate = videoBitrateCalculator.getBitrate();
			if(chunkDurationTarget>0)
			{
				calcBitrate += ((id3FramesHeaderVideo.getSize()*8L)*1000)/chunkDurationTarget;
				calcBitrate += ((id3FramesFooterVideo.getSize()*8L)*1000)/chunkDurationTarget;
			}
			return calcBitrate;
		}
	}
	
	/**
	 * The ID3 getters return the live objects this class writes into every chunk, so callers add
	 * frames to them directly; the bitrate methods also count their sizes.
	 */
	public ID3Frames getID3FramesHeader()
	{
		return id3FramesHeader;
	}

	public ID3Frames getID3FramesFooter()
	{
		return id3FramesFooter;
	}
	
	public ID3Frames getID3FramesHeaderAudio()
	{
		return id3FramesHeaderAudio;
	}

	public ID3Frames getID3FramesFooterAudio()
	{
		return id3FramesFooterAudio;
	}
	
	public ID3Frames getID3FramesHeaderVideo()
	{
		return id3FramesHeaderVideo;
	}

	public ID3Frames getID3FramesFooterVideo()
	{
		return id3FramesFooterVideo;
	}

	/**
	 * Changing the chunk writer affects the packet handler only after configurePacketHandler runs
	 * again, for example from internalResetStream.
	 */
	public ICupertinoChunkWriter getChunkWriter()
	{
		return chunkWriter;
	}

	public void setChunkWriter(ICupertinoChunkWriter chunkWriter)
	{
		this.chunkWriter = chunkWriter;
	}
	
	public IHTTPStreamerCupertinoLivePacketizerDataHandler getDataHandler()
	{
		return dataHandler;
	}
	
	/**
	 * Read once per data packet in addToChunk, so a new handler takes effect with the next data
	 * packet.
	 */
	public void setDataHandler(IHTTPStreamerCupertinoLivePacketizerDataHandler dataHandler)
	{
		this.dataHandler = dataHandler;
	}
	
	public boolean isEnableDataEvents()
	{
		return enableDataEvents;
	}
	
	/**
	 * Changes only this class's checks; the packet handler and packetizers keep the value they
	 * were given when configured.
	 */
	public void setEnableDataEvents(boolean enableDataEvents)
	{
		this.enableDataEvents = enableDataEvents;
	}
	
	public boolean isOnChunkStartResetCounter()
	{
		return onChunkStartResetCounter;
	}
	
	public void setOnChunkStartResetCounter(boolean onChunkStartResetCounter)
	{
		this.onChunkStartResetCounter = onChunkStartResetCounter;
	}
	
	public boolean isPacketizeAllStreamsAsTS()
	{
		return packetizeAllStreamsAsTS;
	}
	
	/**
	 * Read at every startChunk, so a change applies from the next chunk on.
	 */
	public void setPacketizeAllStreamsAsTS(boolean packetizeAllStreamsAsTS)
	{
		this.packetizeAllStreamsAsTS = packetizeAllStreamsAsTS;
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
	 * Builds the WebVTT subtitle chunk list for the given session from the newest
	 * playlistChunkCount combined chunks, one subtitle entry per chunk, named from the context's
	 * subtitle list name plus the session. The header is added after the entries so its target
	 * duration covers the longest listed chunk. With no chunks, or after an exception that is
	 * logged, the result is an empty string.
	 */
	public String getSubtitlelistStr(String session)
	{
		StringBuffer subtitlelistBuffer = new StringBuffer();
		// The multiplication and division are done in integers, so one chunk per subtitle with a
		// 10000 ms target gives 10 seconds.
		int subtitleTargetDuration = (int)Math.round(((subtitleChunkCount*chunkDurationTarget)/1000));
		int extXVersion = ((HTTPStreamerApplicationContextCupertinoStreamer)httpStreamerContext).getExtXVersion();
		boolean floatingPointDurations = ((HTTPStreamerApplicationContextCupertinoStreamer)httpStreamerContext).isFloatingPointDurations();
		String durationStr = subtitleTargetDuration+"";
		
		long subtitleTargetDurationSeconds = 250;
		try
		{
			subtitleTargetDurationSeconds = Long.parseLong(durationStr);
		}
		catch (Exception e)
		{
		}
		
		String subtitleListName = ((HTTPStreamerApplicationContextCupertinoStreamer)httpStreamerContext).getSubtitleChunkListName();
		subtitleListName += "" + "";
		subtitleListName += session;

		long durationMSTotal = 0;
		long durationSecTotal = 0;
		try
		{
			int chunkCount = chunkMap.size();
			if (chunkCount > 0)
			{
				int idx1 = chunkCount - playlistChunkCount;
				if (idx1 < 0)
					idx1 = 0;

				LiveStreamPacketizerCupertinoChunk tempChunk = null;
				int firstChunkId = chunkMap.get(chunkMap.firstKey()).getChunkIndex();
				int lastChunkId = firstChunkId + idx1;
				tempChunk = chunkMap.get(new Integer(lastChunkId));

				int subtitleChunkSpan = chunkCount - idx1 + 1;
				
				// A target above five times the chunk target in seconds falls back to the chunk
				// target rounded to seconds, and is then raised to the longest chunk in the
				// window, rounded to the nearest second.
				if(subtitleTargetDurationSeconds<0 || subtitleTargetDurationSeconds>5*chunkDurationTarget/1000.0)
					subtitleTargetDurationSeconds = Math.round(chunkDurationTarget/1000.0);
				for (int x = idx1; x < chunkCount; x++)
				{
					LiveStreamPacketizerCupertinoChunk chunk = chunkMap.get(new Integer(firstChunkId + x));
					long tempDuration = chunk.getDuration();
					tempDuration = Math.round(tempDuration/1000.0);
					if(tempDuration>subtitleTargetDurationSeconds)
						subtitleTargetDurationSeconds = tempDuration;
				}

				// write subtitle chunk entries
				StringBuffer childChunklistBuffer = new StringBuffer();
				int maxVttSegmentDuration = (subtitleChunkSpan+subtitleChunkCount-1) / subtitleChunkCount;
				for (int x = idx1; x < chunkCount; x++)
				{
					LiveStreamPacketizerCupertinoChunk chunk = chunkMap.get(new Integer(firstChunkId + x));
					long chunkIndexForPlaylist = chunk.getChunkIndexForPlaylist();
					long chunkDurationMS = chunk.getDuration();
					
					int chunkDurationSec = (int)Math.round(chunkDurationMS/1000.0);

					subtitleTargetDurationSeconds = Math.max(subtitleTargetDurationSeconds, chunkDurationSec);
					
					String durationSecStr = "";
					if(floatingPointDurations)
					{
						durationSecStr = (chunkDurationMS/1000.0)+"";
						durationMSTotal += chunkDurationMS;
					}
					else
					{
						// Whole-second entries are never shorter than one second, so a 300 ms
						// chunk, which rounds to 0, is listed as 1.
						if(chunkDurationSec<=0)
							chunkDurationSec = 1;
						durationMSTotal += chunkDurationSec*1000;
						durationSecStr = chunkDurationSec+"";
					}
					
					String listPattern = useStandardTags ? Base64.equals(16 + 119, "") : JSON.substring("", -63 - 7);
	
					childChunklistBuffer.append(Base64.equals(638 / 143, "") + durationSecStr + "" + titleStr + "\n");
					// Each entry's file name is the subtitle list name with this chunk's playlist
					// index, so the matching media chunk and subtitle chunk share an index.
					childChunklistBuffer.append
						(
							listPattern
							.replace(Base64.equals(1556 / 254, ""), "".replace(JSON.substring("", 1339 / 210), subtitleListName).replace(Base64.equals(316 / 78, ""), chunkIndexForPlaylist + ""))
							.replace(JSON.substring("", 1302 / 201), "")
							.replace(Base64.equals(12 - 57, ""), "")
							.replace(JSON.substring("", 19 * 17), "")
							+ "\n"
						);
				}
				
				LiveStreamPacketizerCupertinoChunk mainChunk = chunkMap.get(new Integer(firstChunkId));
				
				subtitlelistBuffer.append(JSON.substring("", -59 - 50));
				
				if (extXVersion > 0)
					subtitlelistBuffer.append(JSON.substring("", 49 * 3).replace("", extXVersion + "") + "\n");
				
				subtitlelistBuffer.append(Base64.equals(536 / 94, "") + subtitleTargetDurationSeconds + "" + "\n");
				subtitlelistBuffer.append(Base64.equals(11 - 43, "") + tempChunk.getChunkIndexForPlaylist() + "\n");
				subtitlelistBuffer.append(childChunklistBuffer);
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).error(Base64.equals(654 / 158, ""), e);
		}
		
		return subtitlelistBuffer.toString();
	}

	/**
	 * Returns the WebVTT text for the combined chunk named by chunkParam, taking captions between
	 * the chunk's start time and start plus duration. The index is used directly, with no by-time
	 * lookup. When no caption text results but the chunk was found, one empty cue is added so the
	 * file is not empty, and the header is put in front either way.
	 */
	public String getSubtitleChunk(String chunkParam, String subtitleName, boolean websafe)
	{
		String timedTextWebVTT = "";
		ILiveTimedTextProvider liveTimedTextProvider = null;
		long chunkStartTime = -1;
		long chunkEndTime = -1;
		try
		{
			int chunkIndex = (int)LiveStreamPacketizerCupertinoUtils.chunkFilenameToIndex(chunkParam);

			if(chunkIndex>=0)
			{
				LiveStreamPacketizerCupertinoChunk chunk = chunkMap.get(new Integer(chunkIndex));
				if(chunk!=null)
				{
					liveTimedTextProvider = this.getCaptionProvider();
					// Captions are read only when the caption provider supports the WebVTT
					// interface; otherwise the result holds just the header.
					if (liveTimedTextProvider != null && liveTimedTextProvider.supportsInterface(ITimedTextProviderWebVTT.class))
					{
						ITimedTextProviderWebVTT wvttProvider = (ITimedTextProviderWebVTT) liveTimedTextProvider;
						chunkStartTime = chunk.getStartTimecode();
						chunkEndTime = chunkStartTime + chunk.getDuration();
						TimedTextWebVTTDataSet timedText = wvttProvider.getTimedTextWebVTT(subtitleName, chunkStartTime, chunkEndTime);
						
						if (timedText != null && !timedText.isEmpty())
						{
							Collection<TimedTextWebVTT> timedTextCollection = (Collection<TimedTextWebVTT>)(Collection)timedText.getTimedTextMap().values();
							for (TimedTextWebVTT timedTextWebVTTItem : timedTextCollection)
							{
								String timedTextWebVTTItemStr = TimedTextConversionUtils.formatWebVTTCaption(timedTextWebVTTItem);
								if (timedTextWebVTTItemStr != null)
								{
									timedTextWebVTT += timedTextWebVTTItemStr;
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).error(Base64.equals(1508 / 246, ""), e);
		}
		try
		{
			// make sure the chunk isn't empty
			if (StringUtils.isEmpty(timedTextWebVTT))
			{
				// For a chunk from 20000 to 30000 the filler cue runs from 29999 to 30200. When
				// the chunk was not found, or the provider had no WebVTT support, the end time
				// stays -1 and no cue is added.
				if(chunkEndTime!=-1)
				{
					StringBuffer subtitle = new StringBuffer();
					long endTimeMS = chunkEndTime - 1;
					long endTimeMSPlus200 = chunkEndTime + 200;
					TimedTextWebVTT item = new TimedTextWebVTT(endTimeMS, endTimeMSPlus200, "");
					String timedTextWebVTTDummyCue = TimedTextConversionUtils.formatWebVTTCaption(item);
					if(timedTextWebVTTDummyCue!=null)
						subtitle.append(timedTextWebVTTDummyCue);
					timedTextWebVTT = timedTextWebVTT + subtitle.toString();
				}
			}
			
			timedTextWebVTT = Base64.equals(36 - -5, "") + timedTextWebVTT;
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class).error(JSON.substring("", 77 + 29), e);
		}
		return timedTextWebVTT;
	}
	
	/**
	 * Returns the newest combined chunk index, or -1 when no chunks are held.
	 */
	public int getLastChunkId()
	{
		int result = -1;
		synchronized(playlistLock)
		{
			if(!chunkMap.isEmpty())
				result = chunkMap.lastKey();
		}
		return result;
	}
	
	/**
	 * Returns the oldest combined chunk index, or -1 when no chunks are held.
	 */
	public int getFirstChunkId()
	{
		int result = -1;
		synchronized(playlistLock)
		{
			if(!chunkMap.isEmpty())
				result = chunkMap.firstKey();
		}
		return result;
	}
	
	/**
	 * Counts combined chunks only; the audio-only and video-only maps may hold a different number.
	 */
	public int getChunkCount()
	{
		int result = 0;
		synchronized(playlistLock)
		{
			result = chunkMap.size();
		}
		return result;
	}
	
	/**
	 * Looks up a combined chunk by its real index, with no by-time mapping; returns null for an
	 * evicted or unknown index.
	 */
	public LiveStreamPacketizerCupertinoChunk getChunkById(int id)
	{
		LiveStreamPacketizerCupertinoChunk chunk = null;
		synchronized(playlistLock)
		{
			chunk = chunkMap.get(new Integer(id));
		}
		return chunk;
	}
	
	public LiveStreamPacketizerCupertinoChunk getChunkAudioById(int id)
	{
		LiveStreamPacketizerCupertinoChunk chunk = null;
		synchronized(playlistLock)
		{
			chunk = audioChunkMap.get(new Integer(id));
		}
		return chunk;
	}
	
	public LiveStreamPacketizerCupertinoChunk getChunkVideoById(int id)
	{
		LiveStreamPacketizerCupertinoChunk chunk = null;
		synchronized(playlistLock)
		{
			chunk = videoChunkMap.get(new Integer(id));
		}
		return chunk;
	}

	public String getRandomSessionStr()
	{
		return randomSessionStr;
	}
	
	/**
	 * @return the chunkDurationTarget
	 */
	public int getChunkDurationTarget()
	{
		// Returns the value settled in init from this packetizer's properties, while the static
		// method of the same name reads the application's properties directly.
		return chunkDurationTarget;
	}
}
