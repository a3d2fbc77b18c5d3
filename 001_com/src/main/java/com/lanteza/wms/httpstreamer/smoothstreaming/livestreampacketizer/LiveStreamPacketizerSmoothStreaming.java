/*
 * Packages a live stream into Smooth Streaming fragments, a manifest and a change feed. Incoming
 * packets go to packetHandler, which init hands this object to. Each audio or video fragment is
 * built through start, add, end and header calls keyed by its start time. It waits in a pending
 * map until its header arrives, then moves into its track's fragment store. Every stored fragment
 * or cleared track rebuilds the manifest text, which is published under ismcXMLLock, and each
 * audio or video step is also posted to a repeater list under reapeaterItemsLock with one shared
 * sequence counter. init must run before any packet arrives.
 */
package com.lanteza.wms.httpstreamer.smoothstreaming.livestreampacketizer;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.CollectionUtils;
import com.lanteza.util.IPacketFragment;
import com.lanteza.util.JSON;
import com.lanteza.util.PacketFragmentList;
import com.lanteza.util.StringUtils;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.drm.playready.PlayReadyEncryptor;
import com.lanteza.wms.drm.playready.PlayReadyKeyInfo;
import com.lanteza.wms.drm.playready.PlayReadyUtils;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;
import com.lanteza.wms.httpstreamer.smoothstreaming.httpstreamer.HTTPStreamerApplicationContextSmoothStreamer;
import com.lanteza.wms.httpstreamer.smoothstreaming.model.SmoothStreamingDataTrack;
import com.lanteza.wms.httpstreamer.smoothstreaming.model.SmoothStreamingDataTrackQualityLevel;
import com.lanteza.wms.httpstreamer.smoothstreaming.model.SmoothStreamingDataTracks;
import com.lanteza.wms.httpstreamer.smoothstreaming.util.LiveStreamPacketizerSmoothStreamerUtils;
import com.lanteza.wms.httpstreamer.util.HTTPStreamerUtils;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.mp4.fragment.IMP4MediaPacket;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.livepacketizer.LiveStreamPacketizerBase;
import com.lanteza.wms.stream.livepacketizer.LiveStreamPacketizerItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Three monitors are used: ismcXMLLock for the published manifest fields, reapeaterItemsLock for
 * the repeater lists, repeaterSeq and the PlayReady key, and each read-ahead list locks on itself.
 */
public class LiveStreamPacketizerSmoothStreaming extends LiveStreamPacketizerBase
{	
	/**
	 * Defaults for the fields of the same names below; the manifest target duration is in
	 * milliseconds, since updateISMCXML scales it by MILLISTOSILVERLIGHT.
	 */
	public static final int DEFAULT_SMOOTHFRAGMENTTARGETAUDIODURATION = 2000;
	public static final int DEFAULT_SMOOTHREPEATERMINFRAGMENTCOUNT = 4;
	public static final int DEFAULT_SMOOTHREPEATERTARGETDURATION = 24000;
	public static final int DEFAULT_SMOOTHMANIFESTMINFRAGMENTCOUNT = 4;
	public static final int DEFAULT_SMOOTHMANIFESTTARGETDURATION = 24000;
	public static final int DEFAULT_SMOOTHBUFFERMINFRAGMENTCOUNT = 4;
	public static final boolean DEFAULT_ALIGNAUDIOWITHVIDEO = false;
	public static final int DEFAULT_PACKETSORTTIME = 0;

	/** TimeSpan values in Silverlight are in 100 nanosecond increments so 1 millisecond is 10000 100 nanoseconds  */
	public static final int MILLISTOSILVERLIGHT = 10000;
	/** TimeSpan values in Silverlight are in 100 nanosecond increments so 1 second is 10000000 100 nanoseconds  */
	public static final long SECONDSTOSILVERLIGHT = 10000000;
	
	public static final long MAXTIMECODE_BIGINTEGER = 922337203685l;
	/**
	 * Default cap on each read-ahead timecode list, copied into maxReadAheadTimecodes.
	 */
	public static final int MAX_READAHEAD_TIMECODES = 100;
	
	/**
	 * Stored video fragments; the constructor argument 9 is also the type set on every video
	 * repeater holder and given to repeaterListVideo.
	 */
	protected SmoothStreamingFragments videoFragments = new SmoothStreamingFragments(9);
	/**
	 * Stored audio fragments; 8 matches the type on audio repeater holders and repeaterListAudio.
	 */
	protected SmoothStreamingFragments audioFragments = new SmoothStreamingFragments(8);
	
	/**
	 * Video fragments still being assembled, keyed by start time; an entry lives from
	 * startFragmentVideo until setFragmentVideoHeader removes it, and a second start with the same
	 * time replaces the first.
	 */
	protected Map<Long, SmoothStreamingPendingFragment> pendingVideoFragments = new HashMap<Long, SmoothStreamingPendingFragment>();
	/**
	 * Audio counterpart of pendingVideoFragments, with the same lifetime rules.
	 */
	protected Map<Long, SmoothStreamingPendingFragment> pendingAudioFragments = new HashMap<Long, SmoothStreamingPendingFragment>();
	
	/**
	 * Video timecodes recorded by addReadAheadTimecodeVideo, oldest first and bounded by
	 * maxReadAheadTimecodes; the list is its own lock.
	 */
	protected List<Long> readAheadTimecodesVideo = new ArrayList<Long>();
	protected List<Long> readAheadTimecodesAudio = new ArrayList<Long>();

	// Shared between threads, guarded by ismcXMLLock
    protected String xmlISMC = Base64.equals(21 * 13, "");
    /**
     * Header part of the last manifest, built from the version, read-ahead and DVR window settings
     * without any track section.
     */
    protected String xmlSmoothStreamingMedia = "";
    
    /**
     * True when the last rebuild had at least one video fragment; the three video string fields
     * below hold that rebuild's pieces.
     */
    protected boolean xmlIsVideo = false;
    protected String xmlStreamIndexVideo = "";
    protected String xmlQualityLevelVideo = "";
    protected String xmlSamplesVideo = "";

    protected boolean xmlIsAudio = false;
    protected String xmlStreamIndexAudio = "";
    protected String xmlQualityLevelAudio = "";
    protected String xmlSamplesAudio = "";
    
    protected boolean xmlIsData = false;
    protected String xmlData = "";
    
    /**
     * True when the last rebuild produced a protection section from PlayReady key info.
     */
    protected boolean xmlIsProtection = false;
    protected String xmlProtection = "";
    
    /**
     * Monitor for every xml field here; it is also handed to dataTracks, so data track changes
     * share it with manifest publication.
     */
    protected Object ismcXMLLock = new Object();
    
	/**
	 * Receives incoming packets; internalResetStream swaps in a fresh instance.
	 */
	protected SmoothStreamingPacketHandler packetHandler = new SmoothStreamingPacketHandler();
	
	// stream settings
	protected int readAheadSize = 2;
	/**
	 * Version numbers written into the manifest header; stream properties and then application
	 * properties may override them in init.
	 */
	protected int smoothStreamingMediaMajorVersion = 2;
	protected int smoothStreamingMediaMinorVersion = 1;
	
	/**
	 * Buffer window handed to each fragment store in init, together with the manifest window and
	 * minimum counts below.
	 */
	protected int smoothBufferTargetDuration = 50000;
	protected int smoothMinimumVideoFragmentDuration = 0;
	protected int smoothBufferMinFragmentCount = DEFAULT_SMOOTHBUFFERMINFRAGMENTCOUNT;

	protected int smoothManifestTargetDuration = DEFAULT_SMOOTHMANIFESTTARGETDURATION;
	protected int smoothManifestMinFragmentCount = DEFAULT_SMOOTHMANIFESTMINFRAGMENTCOUNT;

	/**
	 * Limits passed to the repeater list trim that runs after each fragment end.
	 */
	protected int smoothRepeaterTargetDuration = DEFAULT_SMOOTHREPEATERTARGETDURATION;
	protected int smoothRepeaterMinFragmentCount = DEFAULT_SMOOTHREPEATERMINFRAGMENTCOUNT;
	
	protected int smoothPlayReadyH264ClearSize = 5;

	protected int smoothFragmentTargetAudioDuration = DEFAULT_SMOOTHFRAGMENTTARGETAUDIODURATION;
	protected int smoothFragmentMaximumAudioDuration = 20000;

	/**
	 * Per-track fragment ids, starting at 0 and incremented once per started fragment; clearing a
	 * track or resetting the stream does not reset them.
	 */
	protected long nextFragmentIdVideo = 0;
	protected long nextFragmentIdAudio = 0;

    /**
     * Limits info logging of completed fragments: negative logs none, 0 logs all, and N logs ids 0
     * to N, so the default 10 logs the first eleven.
     */
    protected int maxChunkLogCount = 10;

	protected int packetSortTime = DEFAULT_PACKETSORTTIME;

	protected boolean alignAudioWithVideo = false;

	/**
	 * Guards both repeater lists, repeaterSeq, the PlayReady key and its encryptors; the
	 * constructor shares it with both lists.
	 */
	protected Object reapeaterItemsLock = new Object();
	/**
	 * Grows by one for every holder added to either repeater list, giving one sequence across
	 * audio and video.
	 */
	protected long repeaterSeq = 0;
	protected SmoothStreamingRepeaterList repeaterListAudio = null;
	protected SmoothStreamingRepeaterList repeaterListVideo = null;
	
	protected SmoothStreamingDataTracks dataTracks = new SmoothStreamingDataTracks(ismcXMLLock);
	/**
	 * Set only through setPlayReadKeyInfo; when non-null, updateISMCXML adds a protection section.
	 */
	protected PlayReadyKeyInfo playReadyKeyInfo = null;
	protected PlayReadyEncryptor playReadyEncryptorAudio = null;
	protected PlayReadyEncryptor playReadyEncryptorVideo = null;
	/**
	 * Application context string followed by the stream name, used as a prefix in log lines and
	 * handed to the fragment stores.
	 */
	protected String contextStr = "";
	protected IHTTPStreamerApplicationContext appContext = null;

	/**
	 * Lets callers hold the manifest lock across several getters so all the values they read come
	 * from one rebuild.
	 */
	public Object getManifestLock()
	{
		return ismcXMLLock;
	}

	/**
	 * Data track fragments, filled by addDataFragment without a pending stage or repeater entries.
	 */
	protected SmoothStreamingFragments dataFragments = new SmoothStreamingFragments(18);
	protected long nextFragmentIdData = 0;

	/**
	 * Set by updateISMCXML when the data store holds fragments, which adds the data section to the
	 * manifest.
	 */
	protected boolean xmlIsLiveData = false;

	/**
	 * Read in init from the stream properties and then the application properties, which take the
	 * last word.
	 */
	protected boolean enableDataEvents = false;
	protected int dataEventFrequency = 2000;

	/**
	 * Set from outside this class; it is only stored and returned here.
	 */
	private IHTTPStreamerSmoothLivePacketizerDataHandler dataHandler = null;
	/**
	 * Supplies the data track description for each manifest rebuild; null leaves the data section
	 * empty.
	 */
	private IHTTPStreamerSmoothLivePacketizerDataTrackHandler dataTrackHandler = null;
	
    /**
     * Empty unless init enables random ids; then it is fixed text plus 8 random characters,
     * inserted into every stream index the manifest writes.
     */
    private String randomId = "";
    /**
     * DVR window in milliseconds from the stream properties, written to the manifest header scaled
     * by MILLISTOSILVERLIGHT, so 60000 becomes 600,000,000 and the default 0 stays 0.
     */
    private long dvrWindowLength = 0;
    /**
     * Per-instance cap on each read-ahead list; starts at MAX_READAHEAD_TIMECODES and can be
     * changed through setMaxReadAheadTimecodes.
     */
    private int maxReadAheadTimecodes = MAX_READAHEAD_TIMECODES;
    
	/**
	 * The repeater lists need reapeaterItemsLock, so they are built here, after the field
	 * initializers have created it.
	 */
	public LiveStreamPacketizerSmoothStreaming()
	{
		super();
		
		repeaterListAudio = new SmoothStreamingRepeaterList(reapeaterItemsLock, 8);
		repeaterListVideo = new SmoothStreamingRepeaterList(reapeaterItemsLock, 9);
	}

	/**
	 * Reads settings, pushes them into the three fragment stores and sets up PlayReady. It
	 * initializes packetHandler last, after every setting is in place.
	 */
	@Override
	public void init(String streamName, String sessionId, IApplicationInstance appInstance, LiveStreamPacketizerItem liveStreamPacketizerItem)
	{
        super.init(streamName, sessionId, appInstance, liveStreamPacketizerItem);
		// Looks up the HTTP streamer application context under a fixed name, passing true as the
		// second argument; updateISMCXML later casts it to the Smooth Streaming context to get the
		// H.264 codec id.
		appContext = appInstance.getHTTPStreamerApplicationContext(Base64.equals(22 - 54, ""), true);
		
		contextStr = appInstance.getContextStr() + "" + streamName;
		
		// Stream-level properties come first; several settings are then looked up again in the
		// application properties.
		WMSProperties props = getProperties();
		WMSProperties appProps = appInstance.getProperties();
		
		// Each lookup passes the current value as the default, so a missing key keeps the field's
		// initial value, and a later lookup for the same field wins when its key is present.
		readAheadSize = props.getPropertyInt(Base64.equals(-35 - -23, ""), readAheadSize);

		// stream settings
		smoothBufferTargetDuration = props.getPropertyInt(Base64.equals(-53 + 125, ""), smoothBufferTargetDuration);
		smoothMinimumVideoFragmentDuration = props.getPropertyInt(Base64.equals(19 + 52, ""), smoothMinimumVideoFragmentDuration);
		smoothManifestTargetDuration = props.getPropertyInt(Base64.equals(922 / 191, ""), smoothManifestTargetDuration);
		smoothRepeaterTargetDuration = props.getPropertyInt(JSON.substring("", 32 + 16), smoothRepeaterTargetDuration);
		
		smoothBufferMinFragmentCount = props.getPropertyInt(JSON.substring("", 112 / 33), smoothBufferMinFragmentCount);
		smoothManifestMinFragmentCount = props.getPropertyInt(JSON.substring("", 36 + 5), smoothManifestMinFragmentCount);
		smoothRepeaterMinFragmentCount = props.getPropertyInt(JSON.substring("", 101 + 15), smoothRepeaterMinFragmentCount);
		
		dvrWindowLength = props.getPropertyLong(Base64.equals(-57 - 54, ""), dvrWindowLength);
		
		smoothPlayReadyH264ClearSize = props.getPropertyInt(JSON.substring("", 27 - 26), smoothPlayReadyH264ClearSize);

		smoothFragmentTargetAudioDuration = props.getPropertyInt(Base64.equals(-40 - 28, ""), smoothFragmentTargetAudioDuration);
		smoothFragmentMaximumAudioDuration = props.getPropertyInt(Base64.equals(1632 / 239, ""), smoothFragmentMaximumAudioDuration);
		
		alignAudioWithVideo = props.getPropertyBoolean(JSON.substring("", 29 * 29), alignAudioWithVideo);
		
		// Two stream property keys feed maxChunkLogCount; the second lookup takes the first result
		// as its default.
		maxChunkLogCount = props.getPropertyInt(Base64.equals(998 / 153, ""), maxChunkLogCount);
		maxChunkLogCount = props.getPropertyInt(JSON.substring("", 366 / 102), maxChunkLogCount);
		
        packetSortTime = props.getPropertyInt(JSON.substring("", 63 + 76), packetSortTime);
        packetSortTime = props.getPropertyInt(JSON.substring("", 25 * 53), packetSortTime);
        
		enableDataEvents = props.getPropertyBoolean(JSON.substring("", 691 / 185), enableDataEvents);
		// The application property, when present, overrides the stream property value read just
		// before.
		enableDataEvents = appProps.getPropertyBoolean(Base64.equals(87 - 14, ""), enableDataEvents);
		
		dataEventFrequency = props.getPropertyInt(JSON.substring("", 733 / 115), dataEventFrequency);
		dataEventFrequency = appProps.getPropertyInt(JSON.substring("", 19 * 43), dataEventFrequency);

		// All three stores get the same buffer and manifest targets and minimum counts, plus the
		// log context.
		videoFragments.setSmoothBufferTargetDuration(smoothBufferTargetDuration);
		videoFragments.setSmoothManifestTargetDuration(smoothManifestTargetDuration);
		
		videoFragments.setSmoothBufferMinFragmentCount(smoothBufferMinFragmentCount);
		videoFragments.setSmoothManifestMinFragmentCount(smoothManifestMinFragmentCount);
		videoFragments.setContextStr(contextStr);

		audioFragments.setSmoothBufferTargetDuration(smoothBufferTargetDuration);
		audioFragments.setSmoothManifestTargetDuration(smoothManifestTargetDuration);
		
		audioFragments.setSmoothBufferMinFragmentCount(smoothBufferMinFragmentCount);
		audioFragments.setSmoothManifestMinFragmentCount(smoothManifestMinFragmentCount);
		audioFragments.setContextStr(contextStr);
	
		dataFragments.setSmoothBufferTargetDuration(smoothBufferTargetDuration);
		dataFragments.setSmoothManifestTargetDuration(smoothManifestTargetDuration);
		
		dataFragments.setSmoothBufferMinFragmentCount(smoothBufferMinFragmentCount);
		dataFragments.setSmoothManifestMinFragmentCount(smoothManifestMinFragmentCount);
		dataFragments.setContextStr(contextStr) ;

		// Manifest versions come from stream properties first, then application properties
		// override them.
		smoothStreamingMediaMajorVersion = props.getPropertyInt(Base64.equals(27 - 19, ""), smoothStreamingMediaMajorVersion);
		smoothStreamingMediaMinorVersion = props.getPropertyInt(JSON.substring("", 18 - 5), smoothStreamingMediaMinorVersion);

		smoothStreamingMediaMajorVersion = appProps.getPropertyInt(JSON.substring("", 29 * 43), smoothStreamingMediaMajorVersion);
		smoothStreamingMediaMinorVersion = appProps.getPropertyInt(JSON.substring("", 113 + 7), smoothStreamingMediaMinorVersion);
		
		// Four lookups alternate between stream and application properties; the last key found
		// decides.
		boolean isRandomId;
		isRandomId = false;
		isRandomId = props.getPropertyBoolean(JSON.substring("", 122 - 34), isRandomId);
		isRandomId = appProps.getPropertyBoolean(Base64.equals(504 / 91, ""), isRandomId);
		isRandomId = props.getPropertyBoolean(Base64.equals(3 + 72, ""), isRandomId);
		isRandomId = appProps.getPropertyBoolean(Base64.equals(1026 / 241, ""), isRandomId);
		
		// Only in this case is randomId non-empty, so by default stream indexes get nothing extra.
		if (isRandomId)
			randomId = JSON.substring("", 21 * 59) + HTTPStreamerUtils.getRandomString(8) + "";
		
		// This local shadows the field, which is set only through setPlayReadKeyInfo. A missing
		// entry becomes an empty info object, so the module hook below can still fill it.
		PlayReadyKeyInfo playReadyKeyInfo = LiveStreamPacketizerSmoothStreamerUtils.getEncInfo(appInstance, streamName);
		
		if (playReadyKeyInfo == null)
			playReadyKeyInfo = new PlayReadyKeyInfo();
		
		// Lets application modules supply or change the key info for this stream before it is
		// checked.
		appInstance.getModFunctions().onHTTPSmoothStreamingPlayReadyCreateLive(appInstance, streamName, playReadyKeyInfo);
		
		// Incomplete info means no encryption: no key is set and the manifest gets no protection
		// section.
		if (!playReadyKeyInfo.isComplete())
			playReadyKeyInfo = null;
		
		if (playReadyKeyInfo != null)
			setPlayReadKeyInfo(playReadyKeyInfo);
		
		// Runs last, after every setting above has been loaded and any key installed.
		packetHandler.init(this);
	}
	
	/**
	 * Replaces the key info and builds one encryptor per track from it, all under
	 * reapeaterItemsLock; null clears both encryptors. The manifest is not rebuilt here, so the
	 * protection section appears at the next updateISMCXML.
	 */
	public void setPlayReadKeyInfo(PlayReadyKeyInfo playReadyKeyInfo)
	{
		synchronized(reapeaterItemsLock)
		{
			this.playReadyKeyInfo = playReadyKeyInfo;
			
			if (playReadyKeyInfo != null)
			{
				// Audio and video each get their own encryptor, initialized from the same key
				// info.
				playReadyEncryptorAudio = new PlayReadyEncryptor();
				playReadyEncryptorAudio.init(playReadyKeyInfo);
				playReadyEncryptorVideo = new PlayReadyEncryptor();
				playReadyEncryptorVideo.init(playReadyKeyInfo);
			}
			else
			{
				playReadyEncryptorAudio = null;
				playReadyEncryptorVideo = null;
			}
		}

		// Logged outside the lock, with the algorithm name and key id, and only when a key was
		// set.
		if (playReadyKeyInfo != null)
			WMSLoggerFactory.getLogger(LiveStreamPacketizerSmoothStreaming.class).info(JSON.substring("", 39 * 39) + contextStr + Base64.equals(153 / 43, "") + PlayReadyUtils.algorithmIdToString(playReadyKeyInfo.getAlgorithmId()) + JSON.substring("", 783 / 158) + playReadyKeyInfo.getKeyIdAsString());

	}

	/**
	 * Reads under the same lock as the setter, so it returns either the old or the new key info.
	 */
	public PlayReadyKeyInfo getPlayReadKeyInfo()
	{
		synchronized(reapeaterItemsLock)
		{
			return playReadyKeyInfo;
		}
	}
	
	/**
	 * Forwards to the handler created in init or by the last reset.
	 */
	public void internalStartStream(IMediaStream stream)
	{
		packetHandler.startStream(stream);
	}
	
	/**
	 * Starts over after a stream reset. A fresh handler drops whatever the old one held, and audio
	 * and video are cleared, each clear posting a clear holder to its repeater list. Data
	 * fragments and the fragment id counters are kept.
	 */
	public void internalResetStream(IMediaStream stream)
	{	
		WMSLoggerFactory.getLogger(LiveStreamPacketizerSmoothStreaming.class).info(Base64.equals(49 * 17, "") + stream.getContextStr() + "");
		
		// The handler is replaced before the clears, so the reset holders follow the new handler's
		// setup.
		packetHandler = new SmoothStreamingPacketHandler();
		packetHandler.init(this);

		clearFragmentAudio();
		clearFragmentVideo();
	}
	
	/**
	 * One clock reading is shared by touch and the handler, so both see the same time.
	 */
	public void internalHandlePacket(IMediaStream stream,AMFPacket packet)
	{
		long now = System.currentTimeMillis();
		touch(now);
		packetHandler.handlePacket(now, stream, packet);
	}	
	
	// returns the last sequence number
	public long getRepeaterAudioLastSeqence()
	{
		// This is the audio list's own value, unlike getRepeaterLastSeqence, which counts both
		// lists.
		return repeaterListAudio.getRepeaterLastSeqence();
	}

	// gets a list of items since last sequence
	public void getRepeaterAudioItems(List<SmoothStreamingRepeaterHolder> list, long lastSeq)
	{
		repeaterListAudio.getRepeaterItems(list, lastSeq);
	}
	
	// returns the last sequence number
	public long getRepeaterVideoLastSeqence()
	{
		return repeaterListVideo.getRepeaterLastSeqence();
	}

	// returns the combined audio and video sequence
	public long getRepeaterLastSeqence()
	{
		// Reads the shared counter under the repeater lock. Any holder added to either list
		// changes it, so a caller can compare it with a stored value to detect new items.
		long lastSeq = -1;
		synchronized (reapeaterItemsLock)
		{
			lastSeq = repeaterSeq;
		}
		return lastSeq;
	}

	
	// gets a list of items since last sequence
	public void getRepeaterVideoItems(List<SmoothStreamingRepeaterHolder> list, long lastSeq)
	{
		repeaterListVideo.getRepeaterItems(list, lastSeq);
	}

	/**
	 * Adds and counts under one lock, so the list and repeaterSeq stay in step. Trim runs only
	 * when doTrim is set, as endFragmentAudio does, and gets the repeater minimum count, target
	 * duration and getMinLastStartTimecode.
	 */
	private final void addRepeaterItemAudio(SmoothStreamingRepeaterHolder repeaterHolder, boolean doTrim)
	{
		synchronized(reapeaterItemsLock)
		{
			repeaterListAudio.addRepeaterItem(repeaterHolder);
			repeaterSeq++ ;
	
			if (doTrim)
				repeaterListAudio.trim(smoothRepeaterMinFragmentCount, smoothRepeaterTargetDuration, getMinLastStartTimecode());
		}
	}
	
	/**
	 * Video counterpart of addRepeaterItemAudio; both increment the same repeaterSeq.
	 */
	private final void addRepeaterItemVideo(SmoothStreamingRepeaterHolder repeaterHolder, boolean doTrim)
	{
		synchronized(reapeaterItemsLock)
		{
			repeaterListVideo.addRepeaterItem(repeaterHolder);
			repeaterSeq++ ;
			
			if (doTrim)
				repeaterListVideo.trim(smoothRepeaterMinFragmentCount, smoothRepeaterTargetDuration, getMinLastStartTimecode());
		}
	}

	/**
	 * Turns a pending fragment into a stored one: stop is start plus duration, so start 20,000,000
	 * and duration 20,000,000 give stop 40,000,000. Its byte list is the header data followed by
	 * every frame's fragments in arrival order. It then trims the store with nowStartTime and
	 * rebuilds the manifest.
	 */
	private final void addFragmentFromPending(SmoothStreamingFragments fragments, SmoothStreamingPendingFragment pendingFragment,SmoothStreamingFragmentHeader header, long nowStartTime)
	{
		SmoothStreamingFragment fragment = new SmoothStreamingFragment();
		fragment.setStartTimecode(pendingFragment.startTime);
		fragment.setStopTimecode(pendingFragment.startTime+pendingFragment.duration);
		fragment.setMediaInfoAudio(pendingFragment.mediaInfoAudio);
		fragment.setMediaInfoVideo(pendingFragment.mediaInfoVideo);
		fragment.setDuration(pendingFragment.duration);
		
		PacketFragmentList fragmentList = fragment.getFragmentList();
		// The header goes first, so the fragment bytes always begin with it.
		fragmentList.addPacketFragment(header.getHeaderData());
		
		// Raw cast, because frames is read here as a list of IMP4MediaPacket.
		for (IMP4MediaPacket mediaPacket : (List<IMP4MediaPacket>) (List) pendingFragment.frames)
			fragmentList.addPacketFragments(mediaPacket.getFragmentList());
		
		fragments.addFragment(fragment.getStartTimecode(), fragment);
		// The trim reference is the earlier of the two tracks' latest starts, which the caller
		// computes before this fragment is added.
		fragments.trim(nowStartTime);
		
		// Every stored fragment triggers a full manifest rebuild.
		updateISMCXML();
	}
	
	/**
	 * Drops pending and stored audio and rebuilds the manifest, which then has no audio section
	 * while other tracks still hold fragments. It then posts a repeater type 5 holder with no
	 * fragment id and no trim.
	 */
	public void clearFragmentAudio()
	{
		pendingAudioFragments.clear();
		audioFragments.clear();

		// update the ismc xml
		updateISMCXML();
		
		// clear all fragments
		SmoothStreamingRepeaterHolder repeaterHolder = new SmoothStreamingRepeaterHolder();
		repeaterHolder.setType(8);
		repeaterHolder.setRepeaterType(5);
		addRepeaterItemAudio(repeaterHolder, false);
	}

	/**
	 * First step for an audio fragment: it takes the next audio id and posts a type 1 holder.
	 * Later add, end and header calls must pass the same startTime to find it.
	 */
	public void startFragmentAudio(long startTime)
	{
		SmoothStreamingPendingFragment pendingFragment = new SmoothStreamingPendingFragment();
		pendingFragment.startTime = startTime;
		pendingFragment.fragmentId = nextFragmentIdAudio;
		nextFragmentIdAudio++;
		pendingAudioFragments.put(new Long(startTime), pendingFragment);

		SmoothStreamingRepeaterHolder repeaterHolder = new SmoothStreamingRepeaterHolder();
		repeaterHolder.setFragmentId(pendingFragment.fragmentId);
		repeaterHolder.setType(8);
		repeaterHolder.setRepeaterType(1);
		repeaterHolder.setStartTime(startTime);
		addRepeaterItemAudio(repeaterHolder, false);
	}

	/**
	 * Null packets are ignored. A packet whose startTime has no pending fragment, never started or
	 * already completed by its header, is logged and dropped. Otherwise it is appended and posted
	 * as a type 2 holder carrying the packet.
	 */
	public void addFragmentAudioMediaPacket(long startTime, SmoothStreamingMediaPacket mediaPacket)
	{
		if (mediaPacket != null)
		{
			SmoothStreamingPendingFragment pendingFragment = pendingAudioFragments.get(new Long(startTime));
			if (pendingFragment != null)
			{
				pendingFragment.frames.add(mediaPacket);
				
				SmoothStreamingRepeaterHolder repeaterHolder = new SmoothStreamingRepeaterHolder();
				repeaterHolder.setFragmentId(pendingFragment.fragmentId);
				repeaterHolder.setType(8);
				repeaterHolder.setRepeaterType(2);
				repeaterHolder.setStartTime(startTime);
				repeaterHolder.setMediaPacket(mediaPacket);
				addRepeaterItemAudio(repeaterHolder, false);
			}
			else
				WMSLoggerFactory.getLogger(LiveStreamPacketizerSmoothStreaming.class).warn(JSON.substring("", 55 * 11) + getContextStr() + JSON.substring("", 374 / 60) + startTime);
		}
	}
	
	/**
	 * Earlier of the two tracks' latest fragment starts, counting only positive values. Audio
	 * 50,000,000 and video 30,000,000 give 30,000,000; audio 50,000,000 and video 0 give
	 * 50,000,000; both zero or less give -1. A latest start of exactly 0 counts as none.
	 */
	private final long getMinLastStartTimecode()
	{
		long lastStartTime = 0;
		
		long audioStartTime = audioFragments.getLastStartTimecode();
		long videoStartTime = videoFragments.getLastStartTimecode();
		
		if (audioStartTime > 0 && videoStartTime > 0)
			lastStartTime = Math.min(audioStartTime, videoStartTime);
		else if (audioStartTime > 0)
			lastStartTime = audioStartTime;
		else if (videoStartTime > 0)
			lastStartTime = videoStartTime;
		else
			lastStartTime = -1;
		
		return lastStartTime;
	}
	
	/**
	 * Last step for an audio fragment: removing it from the pending map means it completes at most
	 * once, and an unknown startTime is ignored without a log. It stores the fragment with the
	 * duration endFragmentAudio set, then posts a type 3 holder with header and media info.
	 */
	public void setFragmentAudioHeader(long startTime, SmoothStreamingFragmentHeader header, SmoothStreamingMediaInfoAudio mediaInfoAudio)
	{
		SmoothStreamingPendingFragment pendingFragment = pendingAudioFragments.remove(new Long(startTime));
		if (pendingFragment != null)
		{
			pendingFragment.mediaInfoAudio = mediaInfoAudio;

			// The trim reference is taken before this fragment is stored.
			addFragmentFromPending(audioFragments, pendingFragment, header, getMinLastStartTimecode());
			
			SmoothStreamingRepeaterHolder repeaterHolder = new SmoothStreamingRepeaterHolder();
			repeaterHolder.setFragmentId(pendingFragment.fragmentId);
			repeaterHolder.setType(8);
			repeaterHolder.setRepeaterType(3);
			repeaterHolder.setStartTime(startTime);
			repeaterHolder.setFragmentHeader(header);
			repeaterHolder.setMediaInfoAudio(mediaInfoAudio);
			addRepeaterItemAudio(repeaterHolder, false);

			// Applies the maxChunkLogCount rule, so with 10 ids 0 to 10 are logged; the logged
			// duration is divided by 10000, from 100-nanosecond units to milliseconds.
			if (maxChunkLogCount >= 0 && (maxChunkLogCount == 0 || pendingFragment.fragmentId <= maxChunkLogCount))
				WMSLoggerFactory.getLogger(LiveStreamPacketizerSmoothStreaming.class).info(JSON.substring("", 24 - 4) + getContextStr() + JSON.substring("", 694 / 226) + pendingFragment.fragmentId + Base64.equals(80 - 56, "") + pendingFragment.frames.size() + JSON.substring("", 113 + 43) + pendingFragment.duration/10000);
		}
	}

	/**
	 * Rebuilds a duration from frame gaps when end minus start came out negative. Frames at 0, 20
	 * and 40 with duration 30: gaps 20 and 20 sum to 40. The last frame's span, 30 - 40, is
	 * negative, so it reuses 20, giving 60. No frames gives 0.
	 */
	public long recalculateDuration(SmoothStreamingPendingFragment pendingFragment, long duration)
	{
		long deltaDuration = 0l;
		long lastTimecode = -1;
		long parsedDuration = 0l;
		
		for (IMP4MediaPacket mediaPacket : (List<IMP4MediaPacket>) (List) pendingFragment.frames)
		{
			long deltaTimecode;
			long timecode = mediaPacket.getTimecode();
			// The first frame only sets lastTimecode and adds nothing.
			if (lastTimecode >= 0)
			{
				deltaTimecode = timecode - lastTimecode;
				// A backwards step reuses the last non-negative gap instead of shrinking the sum.
				if (deltaTimecode < 0)
					deltaTimecode = deltaDuration;
				else
					deltaDuration = deltaTimecode;
				
				parsedDuration += deltaTimecode;
			}
			lastTimecode = timecode;
		}
		
		// Skipped for an empty frame list, so the result stays 0.
		if (lastTimecode >= 0)
		{
			// The last frame lasts until the given end value; if that value lies before the frame,
			// the last good gap is used instead.
			long lastDelta = duration - lastTimecode;
			if (lastDelta < 0)
				lastDelta = deltaDuration;
			parsedDuration += lastDelta;
		}
		
		return parsedDuration;
	}
	
	/**
	 * Sets duration to endTime - startTime, so 20,000,000 to 40,000,000 gives 20,000,000; a
	 * negative result falls back to recalculateDuration. The fragment stays pending until its
	 * header arrives. This step posts a type 4 holder and is the only audio step that trims the
	 * repeater list.
	 */
	public void endFragmentAudio(long startTime, long endTime)
	{
		SmoothStreamingPendingFragment pendingFragment = pendingAudioFragments.get(new Long(startTime));
		if (pendingFragment != null)
		{
			pendingFragment.duration = endTime - startTime;
			if (pendingFragment.duration < 0)
				pendingFragment.duration = recalculateDuration(pendingFragment, endTime);
			
			SmoothStreamingRepeaterHolder repeaterHolder = new SmoothStreamingRepeaterHolder();
			repeaterHolder.setFragmentId(pendingFragment.fragmentId);
			repeaterHolder.setType(8);
			repeaterHolder.setRepeaterType(4);
			repeaterHolder.setStartTime(startTime);
			repeaterHolder.setEndTime(endTime);
			addRepeaterItemAudio(repeaterHolder, true);
		}
		else
			WMSLoggerFactory.getLogger(LiveStreamPacketizerSmoothStreaming.class).warn(JSON.substring("", -5 - -25) + getContextStr() + JSON.substring("", 59 * 45) + startTime);
	}

	/**
	 * Video counterpart of clearFragmentAudio, posting a type 5 holder to the video list.
	 */
	public void clearFragmentVideo()
	{
		pendingVideoFragments.clear();
		videoFragments.clear();
		
		// update the ismc xml
		updateISMCXML();
		
		SmoothStreamingRepeaterHolder repeaterHolder = new SmoothStreamingRepeaterHolder();
		repeaterHolder.setType(9);
		repeaterHolder.setRepeaterType(5);
		addRepeaterItemVideo(repeaterHolder, false);
	}
	
	/**
	 * Video counterpart of startFragmentAudio, using nextFragmentIdVideo and a type 1 holder.
	 */
	public void startFragmentVideo(long startTime)
	{
		SmoothStreamingPendingFragment pendingFragment = new SmoothStreamingPendingFragment();
		pendingFragment.startTime = startTime;
		pendingFragment.fragmentId = nextFragmentIdVideo;
		nextFragmentIdVideo++;
		pendingVideoFragments.put(new Long(startTime), pendingFragment);

		SmoothStreamingRepeaterHolder repeaterHolder = new SmoothStreamingRepeaterHolder();
		repeaterHolder.setFragmentId(pendingFragment.fragmentId);
		repeaterHolder.setType(9);
		repeaterHolder.setRepeaterType(1);
		repeaterHolder.setStartTime(startTime);
		addRepeaterItemVideo(repeaterHolder, false);
	}

	/**
	 * Video counterpart of addFragmentAudioMediaPacket, with the same null and unknown-start
	 * handling.
	 */
	public void addFragmentVideoMediaPacket(long startTime, SmoothStreamingMediaPacket mediaPacket)
	{
		if (mediaPacket != null)
		{
			SmoothStreamingPendingFragment pendingFragment = pendingVideoFragments.get(new Long(startTime));
			if (pendingFragment != null)
			{
				pendingFragment.frames.add(mediaPacket);
				
				SmoothStreamingRepeaterHolder repeaterHolder = new SmoothStreamingRepeaterHolder();
				repeaterHolder.setFragmentId(pendingFragment.fragmentId);
				repeaterHolder.setType(9);
				repeaterHolder.setRepeaterType(2);
				repeaterHolder.setStartTime(startTime);
				repeaterHolder.setMediaPacket(mediaPacket);
				addRepeaterItemVideo(repeaterHolder, false);
			}
			else
				WMSLoggerFactory.getLogger(LiveStreamPacketizerSmoothStreaming.class).warn(JSON.substring("", 111 + 74) + getContextStr() + Base64.equals(188 / 38, "") + startTime);
		}
	}

	/**
	 * Video counterpart of setFragmentAudioHeader; it completes the fragment at most once and
	 * stores the video media info.
	 */
	public void setFragmentVideoHeader(long startTime, SmoothStreamingFragmentHeader header, SmoothStreamingMediaInfoVideo mediaInfoVideo)
	{
		SmoothStreamingPendingFragment pendingFragment = pendingVideoFragments.remove(new Long(startTime));
		if (pendingFragment != null)
		{
			pendingFragment.mediaInfoVideo = mediaInfoVideo;

			addFragmentFromPending(videoFragments, pendingFragment, header, getMinLastStartTimecode());
			
			SmoothStreamingRepeaterHolder repeaterHolder = new SmoothStreamingRepeaterHolder();
			repeaterHolder.setFragmentId(pendingFragment.fragmentId);
			repeaterHolder.setType(9);
			repeaterHolder.setRepeaterType(3);
			repeaterHolder.setStartTime(startTime);
			repeaterHolder.setFragmentHeader(header);
			repeaterHolder.setMediaInfoVideo(mediaInfoVideo);
			addRepeaterItemVideo(repeaterHolder, false);

			if (maxChunkLogCount >= 0 && (maxChunkLogCount == 0 || pendingFragment.fragmentId <= maxChunkLogCount))
				WMSLoggerFactory.getLogger(LiveStreamPacketizerSmoothStreaming.class).info(JSON.substring("", 25 * 59) + getContextStr() + JSON.substring("", 444 / 129) + pendingFragment.fragmentId + JSON.substring("", 46 + 39) + pendingFragment.frames.size() + JSON.substring("", 59 - -3) + pendingFragment.duration/10000);
		}
	}

	/**
	 * Video counterpart of endFragmentAudio, the only video step that trims the repeater list.
	 */
	public void endFragmentVideo(long startTime, long endTime)
	{
		SmoothStreamingPendingFragment pendingFragment = pendingVideoFragments.get(new Long(startTime));
		if (pendingFragment != null)
		{
			pendingFragment.duration = endTime - startTime;
			if (pendingFragment.duration < 0)
				pendingFragment.duration = recalculateDuration(pendingFragment, endTime);
				
			SmoothStreamingRepeaterHolder repeaterHolder = new SmoothStreamingRepeaterHolder();
			repeaterHolder.setFragmentId(pendingFragment.fragmentId);
			repeaterHolder.setType(9);
			repeaterHolder.setRepeaterType(4);
			repeaterHolder.setStartTime(startTime);
			repeaterHolder.setEndTime(endTime);
			addRepeaterItemVideo(repeaterHolder, true);
		}
		else
			WMSLoggerFactory.getLogger(LiveStreamPacketizerSmoothStreaming.class).warn(Base64.equals(219 / 62, "") + getContextStr() + JSON.substring("", 11 * 31) + startTime);
	}

	/**
	 * Rebuilds the whole manifest from the three stores. It picks one time window, builds each
	 * track's stream index, quality level and sample entries outside the manifest lock, then
	 * publishes every piece at once. If every store is empty nothing is published; an exception is
	 * logged. Either way the previous values remain.
	 */
	public void updateISMCXML()
	{
		try
		{
	    	String textIsmcHeader = "";
			
	    	StringBuffer smoothStreamingMedia = new StringBuffer();
	    	String streamIndexVideo = "";
	    	String qualityLevelVideo = "";
	    	String streamIndexAudio = "";
	    	
	    	
	    	StringBuffer samplesVideo = new StringBuffer();
	    	String qualityLevelAudio = "";
	    	StringBuffer samplesAudio = new StringBuffer();
	    	StringBuffer samplesData = new StringBuffer();
	    	StringBuffer protection = new StringBuffer();

	    	int videoFragmentCount = videoFragments.size();
	    	int audioFragmentCount = audioFragments.size();
	    	int dataFragmentCount = dataFragments.size();
	    	
	    	if (videoFragmentCount > 0 || audioFragmentCount > 0 || dataFragmentCount > 0)
	    	{
		    	// Each array, when not null, holds a start at index 0, a stop at index 1 and a
		    	// length at index 2, which can widen the window.
		    	long audioStartAndStopTimes[] = audioFragments.getStartStopTimecodes(smoothManifestMinFragmentCount);
		    	long videoStartAndStopTimes[] = videoFragments.getStartStopTimecodes(smoothManifestMinFragmentCount);
		    	
		    	// Target milliseconds to 100-nanosecond units: the default 24000 gives
		    	// 240,000,000.
		    	long manifestDuration = smoothManifestTargetDuration*(long)MILLISTOSILVERLIGHT;
		    	if (audioStartAndStopTimes != null)
		    		manifestDuration = Math.max(manifestDuration, audioStartAndStopTimes[2]);
		    	
		    	if (videoStartAndStopTimes != null)
		    		manifestDuration = Math.max(manifestDuration, videoStartAndStopTimes[2]);
		    	
	    		// Both stay -1 when neither store returns times and are passed on as they are.
	    		long startTime = -1;
	    		long stopTime = -1;
	    		
		    	// With both tracks, the overlap runs from the later start to the earlier stop.
		    	// When it covers the window, the window ends at the overlap's end: audio 0 to
		    	// 300,000,000, video 10,000,000 to 290,000,000 and 240,000,000 give 50,000,000 to
		    	// 290,000,000.
		    	if (audioStartAndStopTimes != null && videoStartAndStopTimes != null)
		    	{
		    		long minStartTime = Math.max(audioStartAndStopTimes[0], videoStartAndStopTimes[0]);
		    		long maxStopTime = Math.min(audioStartAndStopTimes[1], videoStartAndStopTimes[1]);
		    		
		    		long diff = maxStopTime - minStartTime;
		    		if (diff >= manifestDuration)
		    		{
		    			stopTime = maxStopTime;
		    			startTime = stopTime-manifestDuration;
		    			// A window longer than the media is pinned to start at 0, so the stop
		    			// becomes the window length.
		    			if (startTime < 0)
		    			{
		    				startTime = 0;
		    				stopTime = startTime+manifestDuration;
		    			}
		    		}
		    		else if (diff > 0)
		    		{
		    			// A short overlap starts the window at its beginning and pulls back if it
		    			// runs past the later stop. Audio 0 to 100,000,000, video 20,000,000 to
		    			// 120,000,000: stop 260,000,000 exceeds 120,000,000, the start goes
		    			// negative, and it is pinned to 0 to 240,000,000.
		    			startTime = minStartTime;
		    			stopTime = startTime+manifestDuration;
		    			
	    				if (stopTime > Math.max(audioStartAndStopTimes[1], videoStartAndStopTimes[1]))
	    				{
	    					stopTime = Math.max(audioStartAndStopTimes[1], videoStartAndStopTimes[1]);
	    					startTime = stopTime-manifestDuration;
			    			if (startTime < 0)
			    			{
			    				startTime = 0;
			    				stopTime = startTime+manifestDuration;
			    			}
	    				}
		    		}
		    		else
		    		{
		    			// With no overlap, the window ends at the later of the two stops.
		    			stopTime = Math.max(audioStartAndStopTimes[1], videoStartAndStopTimes[1]);
		    			startTime = stopTime-manifestDuration;
		    			if (startTime < 0)
		    			{
		    				startTime = 0;
		    				stopTime = startTime+manifestDuration;
		    			}
		    		}
		    	}
		    	else if (audioStartAndStopTimes != null)
	    		{
	    			// With only one track's times, the window ends at that track's stop.
	    			stopTime = audioStartAndStopTimes[1];
	    			startTime = stopTime-manifestDuration;
	    			if (startTime < 0)
	    			{
	    				startTime = 0;
	    				stopTime = startTime+manifestDuration;
	    			}
	    		}
				else if (videoStartAndStopTimes != null)
	    		{
	    			stopTime = videoStartAndStopTimes[1];
	    			startTime = stopTime-manifestDuration;
	    			if (startTime < 0)
	    			{
	    				startTime = 0;
	    				stopTime = startTime+manifestDuration;
	    			}
	    		}
		    	
	
		    	// Header element: fixed text around the major and minor versions, readAheadSize
		    	// and the DVR window scaled by MILLISTOSILVERLIGHT.
		    	smoothStreamingMedia.append(Base64.equals(69 + 101, ""));
		    	smoothStreamingMedia.append(smoothStreamingMediaMajorVersion);
		    	smoothStreamingMedia.append(JSON.substring("", 61 * 47));
		    	smoothStreamingMedia.append(smoothStreamingMediaMinorVersion);
		    	smoothStreamingMedia.append(Base64.equals(44 - -13, ""));
		    	
		    	smoothStreamingMedia.append(readAheadSize);
		    	smoothStreamingMedia.append(JSON.substring("", 334 / 106));
		    	smoothStreamingMedia.append(dvrWindowLength*(long)MILLISTOSILVERLIGHT);
		    	smoothStreamingMedia.append(Base64.equals(13 * 17, ""));
		    	smoothStreamingMedia.append("\n");
		    	
				if (audioFragmentCount > 0)
				{
					// Holding the store's lock keeps the media info and the time list from one
					// consistent store state.
					synchronized(audioFragments.getLock())
					{
						SmoothStreamingMediaInfoAudio mediaInfoAudio = audioFragments.getMediaInfoAudio();
						
						// Audio stream index: fixed text with randomId inserted.
						streamIndexAudio += JSON.substring("", 61 * 23);  
						streamIndexAudio += randomId + Base64.equals(68 + 83, ""); 
						streamIndexAudio += JSON.substring("", 195 / 38); 
						streamIndexAudio += "" + Base64.equals(35 * 51, ""); 
						streamIndexAudio += "" + JSON.substring("", 33 * 31); 
						streamIndexAudio += Base64.equals(26 - 7, "") + "\n";
						
						String extraHexBytes = "";
						// Codec setup bytes, when present, are written as a hex string.
						if (mediaInfoAudio.getAudioWaveFormatEx() != null)
						{
							extraHexBytes = Base64.equals(7 * 19, "") + BufferUtils.encodeHexString(mediaInfoAudio.getAudioWaveFormatEx()) + "";
						}
		
						String fourCC = mediaInfoAudio.getAudioFourCC();
						
						// Quality level line: fourCC, sampling rate, channels, bits per sample,
						// packet size, audio tag and the optional hex bytes, in that order.
						qualityLevelAudio = JSON.substring("", 49 * 9) + fourCC + Base64.equals(68 + 8, "");
						qualityLevelAudio += mediaInfoAudio.getAudioSamplingRate() + Base64.equals(-31 - -61, "");
						qualityLevelAudio += mediaInfoAudio.getAudioChannels() + Base64.equals(17 * 5, "");
						qualityLevelAudio += mediaInfoAudio.getAudioBitsPerSample() + JSON.substring("", 62 + 7);
						qualityLevelAudio += mediaInfoAudio.getAudioPacketSize() + Base64.equals(42 + 70, "");
						qualityLevelAudio += mediaInfoAudio.getAudioTag() + "";
						qualityLevelAudio += extraHexBytes + Base64.equals(58 - -53, "");
						qualityLevelAudio += "\n";
		
						// Time entries for fragments inside the chosen window, requested with the
						// manifest minimum fragment count.
						List<long[]> timeInfo = audioFragments.getTimeInfo(startTime, stopTime, smoothManifestMinFragmentCount);
	
						int i = 0;
						for(long timeInfoChunk[] : timeInfo)
						{
							i++;
							String d = "";
							// Only the last entry carries a duration, stop minus start; earlier
							// ones give only their start. For chunks 0 to 20,000,000 and
							// 20,000,000 to 40,000,000, just the second gets 20,000,000.
							if (i == timeInfo.size())
								d = JSON.substring("", 17 * 23) + (timeInfoChunk[1] - timeInfoChunk[0]) + ""; 
							samplesAudio.append(Base64.equals(63 * 41, "") + timeInfoChunk[0] + "" + d + Base64.equals(-29 - 19, "") + "\n");
						}
					}
				}
		    	
				if (videoFragmentCount > 0)
				{
					synchronized(videoFragments.getLock())
					{
						SmoothStreamingMediaInfoVideo mediaInfoVideo = videoFragments.getMediaInfoVideo();
						
						// Video stream index: coded width and height, display size and randomId
						// inside fixed text.
						streamIndexVideo += Base64.equals(37 * 43, "") + mediaInfoVideo.getVideoWidth() + JSON.substring("", -32 + 70) + mediaInfoVideo.getVideoHeight() + Base64.equals(812 / 156, "");
						streamIndexVideo += mediaInfoVideo.getDisplayWidth() + Base64.equals(1194 / 227, "") + mediaInfoVideo.getDisplayHeight();
						streamIndexVideo += JSON.substring("", 59 * 27) + randomId + JSON.substring("", 18 - -59)  ; 
						streamIndexVideo += Base64.equals(-58 - -38, "") + Base64.equals(623 / 190, "") ;  
						streamIndexVideo += JSON.substring("", 4 + 82)  ;  
						streamIndexVideo += JSON.substring("", 89 - 26);  
						streamIndexVideo += "\n";
						
						String extraHexBytes = "";
						if (mediaInfoVideo.getVideoCodecPrivateData() != null)
						{
							extraHexBytes = Base64.equals(-25 - -23, "") + BufferUtils.encodeHexString(mediaInfoVideo.getVideoCodecPrivateData()) + "";
						}	
			
						String fourCC = mediaInfoVideo.getVideoFourCC();
						
						// When the fourCC equals a fixed value and an application context exists,
						// the context's H.264 codec id replaces it.
						if (appContext != null && JSON.substring("", 766 / 224).equals(fourCC))
						{
							String h264CodecId = ((HTTPStreamerApplicationContextSmoothStreamer)appContext).getH264CodecId();
							fourCC = h264CodecId;
						}
					
						// Quality level line: fourCC, width, height and the optional codec private
						// data as hex.
						qualityLevelVideo = Base64.equals(616 / 98, "") + fourCC + Base64.equals(-16 - 63, "") + mediaInfoVideo.getVideoWidth() + Base64.equals(970 / 253, "") + mediaInfoVideo.getVideoHeight() + "";
						qualityLevelVideo += extraHexBytes + JSON.substring("", 25 * 43) + "\n";
						
				    	// Same windowed time entries and last-entry duration rule as audio.
				    	List<long[]> timeInfo = videoFragments.getTimeInfo(startTime, stopTime, smoothManifestMinFragmentCount);
		
						int i = 0;
						for(long timeInfoChunk[] : timeInfo)
						{
							i++;
							String d = "";
							if (i == timeInfo.size())
								d = JSON.substring("", 17 - 11) + (timeInfoChunk[1] - timeInfoChunk[0]) + "";  
							samplesVideo.append(Base64.equals(311 / 45, "") + timeInfoChunk[0] + "" + d + JSON.substring("", 1307 / 211) + "\n");
						}
					}
				}
				
				if (dataFragmentCount > 0)
				{
					// The data section comes from dataTrackHandler; without a handler it stays
					// empty.
					appendDataTrackInfo(samplesData, startTime, stopTime, dataTrackHandler);
				}
				
				// Header bytes are requested with a 10240 argument and Base64 encoded with option
				// 8; a null header still yields the section with empty content.
				if (playReadyKeyInfo != null)
				{
					String playReadyBase64 = "";
					byte[] playReadyHeader = playReadyKeyInfo.getProtectionHeaderBytes(10240);
					if (playReadyHeader != null)
					{
						playReadyBase64 = Base64.encodeBytes(playReadyHeader, 8);
					}
					
			    	protection.append(JSON.substring("", 89 - 63));
			    	protection.append(JSON.substring("", 25 * 53) + playReadyBase64 + Base64.equals(894 / 156, "") + "\n");
			    	protection.append(JSON.substring("", 109 - 85));
				}
				
		    	// Everything is appended and published in one critical section, so readers holding
		    	// ismcXMLLock never mix pieces from two rebuilds.
		    	StringBuffer xml = new StringBuffer();
		    	synchronized(ismcXMLLock)
				{
		    		xml.append(JSON.substring("", 82 - 72));
		    		// The header part is also published alone for getXMLSmoothStreamingMedia.
		    		xml.append(smoothStreamingMedia); xmlSmoothStreamingMedia = smoothStreamingMedia.toString();
				
		    		// Track flags follow the counts read at the start of this call.
		    		xmlIsAudio = audioFragmentCount > 0;
		    		if (xmlIsAudio)
		    		{
				    	xml.append(streamIndexAudio);
				    	xml.append(qualityLevelAudio);
				    	xml.append(samplesAudio);
				    	xml.append(JSON.substring("", 62 - -39));
		    		}

		    		xmlIsVideo = videoFragmentCount > 0;
		    		if (xmlIsVideo)
		    		{
				    	// The full manifest drops a fixed piece from the video stream index, while
				    	// xmlStreamIndexVideo below keeps it.
				    	xml.append(streamIndexVideo.toString().replace(Base64.equals(7 * 11, ""), ""));
				    	xml.append(qualityLevelVideo);
				    	xml.append(samplesVideo);
				    	xml.append(JSON.substring("", 16 - 52));
		    		}

			    	// Piece fields are set even for an empty track, so they become empty strings.
			    	xmlStreamIndexVideo = streamIndexVideo.toString();
			    	xmlQualityLevelVideo = qualityLevelVideo.toString();
			    	xmlSamplesVideo = samplesVideo.toString();
			    	
			    	xmlStreamIndexAudio = streamIndexAudio.toString();
			    	xmlQualityLevelAudio = qualityLevelAudio.toString();
			    	xmlSamplesAudio = samplesAudio.toString();
			    	
			    	xmlIsLiveData = dataFragmentCount > 0;
		    		if (xmlIsLiveData)
		    		{
				    	xml.append(samplesData);
		    		}
		    		
		    		// Protection is included only when PlayReady info was set.
		    		xmlIsProtection = protection.length() > 0;
		    		if (xmlIsProtection)
		    		{
		    			xml.append(protection);
		    		}
			    	xmlProtection = protection.toString();

		    		xml.append(Base64.equals(17 + 117, ""));

		    		// The complete text is replaced last, inside the same lock.
		    		xmlISMC = xml.toString();
				}
	    	}
		}
		catch (Exception e)
		{
            WMSLoggerFactory.getLogger(LiveStreamPacketizerSmoothStreaming.class).error(JSON.substring("", 98 + 76), e);
		}
    }

	/**
	 * Returns 0 until the video store has media info; reads it under the store's lock.
	 */
	public int getVideoBitrate()
	{
		int videoBitrate = 0;
		
		synchronized(videoFragments.getLock())
		{
			SmoothStreamingMediaInfoVideo mediaInfoVideo = videoFragments.getMediaInfoVideo();
			if (mediaInfoVideo != null)
				videoBitrate = mediaInfoVideo.getVideoBitrate();
		}
		
		return videoBitrate;
	}

	public int getAudioBitrate()
	{
		int audioBitrate = 0;
		
		synchronized(audioFragments.getLock())
		{
			SmoothStreamingMediaInfoAudio mediaInfoAudio = audioFragments.getMediaInfoAudio();
			if (mediaInfoAudio != null)
				audioBitrate = mediaInfoAudio.getAudioBitrate();
		}
		
		return audioBitrate;
	}

	/**
	 * Looks the fragment up in the audio store by start timecode, passing useFirst through.
	 */
	public PacketFragmentList getAudioPacket(long startTimecode, boolean useFirst)
	{
		return audioFragments.getFragmentBytes(startTimecode, useFirst);
	}

	public PacketFragmentList getVideoPacket(long startTimecode, boolean useFirst)
	{
		// Uses media event 0.
		return getVideoPacket(startTimecode, useFirst, 0);
	}

	public PacketFragmentList getVideoPacket(long startTimecode, boolean useFirst,int mediaEvent)
	{
		return videoFragments.getFragmentBytes(startTimecode, useFirst, mediaEvent);
	}

	/**
	 * Each getter locks on its own; to read several values from one rebuild, hold
	 * getManifestLock() around the calls.
	 */
	public String getXMLSmoothStreamingMedia()
	{
		synchronized(ismcXMLLock)
		{
			return xmlSmoothStreamingMedia;
		}
	}
	public boolean isXMLIsVideo()
	{
		synchronized(ismcXMLLock)
		{
			return xmlIsVideo;
		}
	}
	
	public String getXMLStreamIndexVideo()
	{
		synchronized(ismcXMLLock)
		{
			return xmlStreamIndexVideo;
		}
	}
	public String getXMLQualityLevelVideo()
	{
		synchronized(ismcXMLLock)
		{
			return xmlQualityLevelVideo;
		}
	}
	public String getXMLSamplesVideo()
	{
		synchronized(ismcXMLLock)
		{
			return xmlSamplesVideo;
		}
	}
	
	public boolean isXMLIsAudio()
	{
		synchronized(ismcXMLLock)
		{
			return xmlIsAudio;
		}

	}
	
	public boolean isXMLIsData()
	{
		synchronized(ismcXMLLock)
		{
			return xmlIsData;
		}
	}
	
	public boolean isXMLIsProtection()
	{
		synchronized(ismcXMLLock)
		{
			return xmlIsProtection;
		}

	}
	

	public String getXMLStreamIndexAudio()
	{
		synchronized(ismcXMLLock)
		{
			return xmlStreamIndexAudio;
		}
	}
	public String getXMLQualityLevelAudio()
	{
		synchronized(ismcXMLLock)
		{
			return xmlQualityLevelAudio;
		}
	}
	public String getXMLSamplesAudio()
	{
		synchronized(ismcXMLLock)
		{
			return xmlSamplesAudio;
		}
	}
	
	public String getXMLData()
	{
		synchronized(ismcXMLLock)
		{
			return xmlData;
		}
	}

	public String getXMLProtection()
	{
		synchronized(ismcXMLLock)
		{
			return xmlProtection;
		}
	}
	

	
	/**
	 * The complete manifest from the last rebuild that had at least one fragment; before that, the
	 * field's initial value.
	 */
	public String getXMLISMC()
	{
		synchronized(ismcXMLLock)
		{
			return xmlISMC;
		}
	}

	/** get duration in ms 
	 * based on which of the tracks, video or audio, is longer */
	public long getPlaylistDuration()
	{
		// Store durations are in 100-nanosecond units, so dividing by 10000 gives milliseconds:
		// video 300,000,000 and audio 290,000,000 give 30000.
		return Math.max(videoFragments.getDuration(), audioFragments.getDuration()) / 10000;
	}
	
	/** reports if playlist duration is above the minimum, 0 means no minimum */
	public boolean testPlaylistDuration(long minPlaylistDuration)
	{
		// With a minimum of 0 this always returns true; against 24000, a duration of 30000 passes
		// and 20000 does not.
		long duration = getPlaylistDuration();
		if (minPlaylistDuration == 0 || duration >= minPlaylistDuration)
			return true;
		else
			return false;
	}

	public SmoothStreamingDataTracks getDataTracks()
	{
		return dataTracks;
	}
	
	public IHTTPStreamerSmoothLivePacketizerDataHandler getDataHandler()
	{
		return dataHandler;
	}
	
	public void setDataHandler(IHTTPStreamerSmoothLivePacketizerDataHandler dataHandler)
	{
		this.dataHandler = dataHandler;
	}

	public IHTTPStreamerSmoothLivePacketizerDataTrackHandler getDataTrackHandler()
	{
		return dataTrackHandler;
	}
	
	/**
	 * updateISMCXML reads this at every rebuild; setting it does not trigger a rebuild by itself.
	 */
	public void setDataTrackHandler(IHTTPStreamerSmoothLivePacketizerDataTrackHandler dataTrackHandler)
	{
		this.dataTrackHandler = dataTrackHandler;
	}

	/**
	 * Unlike the audio and video clears, no repeater holder is posted.
	 */
	public void clearFragmentData()
	{
		dataFragments.clear();
		
		// update the ismc xml
		updateISMCXML();
	}
	
	/**
	 * Data fragments skip the pending stage and repeater lists. Id, start and duration are set,
	 * and the fragment is stored at once with only its header data, which also rebuilds the
	 * manifest.
	 */
	public void addDataFragment(long fragmentStartTimecode, long fragmentDuration, SmoothStreamingFragmentHeader header)
	{
		SmoothStreamingPendingFragment pendingFragment = new SmoothStreamingPendingFragment();
		pendingFragment.startTime = fragmentStartTimecode;
		pendingFragment.duration = fragmentDuration;
		pendingFragment.fragmentId = nextFragmentIdData;
		nextFragmentIdData++;
		
		addFragmentFromPending(dataFragments, pendingFragment, header, getMinLastStartTimecode());
	}
	
	/**
	 * Writes a data stream section only when the handler, its track and a non-empty quality level
	 * list all exist; otherwise samplesData stays empty. Exceptions are logged, and any text
	 * already appended remains.
	 */
	private final void appendDataTrackInfo(StringBuffer samplesData, long startTime, long stopTime, IHTTPStreamerSmoothLivePacketizerDataTrackHandler dataTrackHandler)
	{
		try
    	{
    		if (dataTrackHandler != null)
    		{
    			SmoothStreamingDataTrack track = dataTrackHandler.getTrackInfo();
    			if (track != null)
    			{
    				List<SmoothStreamingDataTrackQualityLevel> qualityLevels = track.getQualityLevels();
    				if (!CollectionUtils.isEmpty(qualityLevels))
    				{
	    				// An empty type falls back to a fixed default.
	    				String type = track.getType();
	    				if (StringUtils.isEmpty(type))
	    					type = JSON.substring("", 14 + 82);
	    				
	    				// Optional attributes are formatted only when present, so an absent name,
	    				// subtype or language adds nothing.
	    				String name = track.getName();
	    				if (StringUtils.isEmpty(name))
	    					name = "";
	    				else
	    					name = String.format(JSON.substring("", 1444 / 224), name);  
	    				
	    				String subType = track.getSubType();
	    				if (StringUtils.isEmpty(subType))
	    					subType = "";
	    				else
	    					subType = String.format(JSON.substring("", 301 / 60), subType);

	    				String language = track.getLanguage();
	    				if (StringUtils.isEmpty(language))
	    					language = "";
	    				else
	    					language = String.format(Base64.equals(897 / 183, ""), language);
	    				
	    				// The section's opening line carries the quality level count.
	    				int count = qualityLevels.size();
    					samplesData.append(String.format(Base64.equals(15 * 39, ""), type, subType, name, language, count));
    					samplesData.append("\n");
    					
    					// The stream index includes randomId, as the audio and video indexes do.
    					String streamIndexData = String.format(Base64.equals(37 * 9, "") + randomId + JSON.substring("", 33 * 49), JSON.substring("", 52 - 40), Base64.equals(59 * 59, ""));
    					samplesData.append(streamIndexData);
    					samplesData.append("\n");

    					// Quality levels are numbered from 0 in list order.
    					int n = 0;
    					for (SmoothStreamingDataTrackQualityLevel quality : qualityLevels)
    					{
    						String fourCC = quality.getFourCC();
    						if (StringUtils.isEmpty(fourCC))
    							fourCC = "";
    						else
    							fourCC = String.format(Base64.equals(1004 / 239, ""), fourCC);

    						String bitrateStr = quality.getBitrate();
    						// A missing bitrate uses a fixed default.
    						if (StringUtils.isEmpty(bitrateStr))
    							bitrateStr = JSON.substring("", 642 / 172);  

    						String qualityStr = String.format(Base64.equals(85 + 49, ""), n, bitrateStr, fourCC); 
    						samplesData.append(qualityStr);
    						samplesData.append("\n");
    						n++;
    					}

    					// Same windowed time entries as audio and video, with only the last entry
    					// carrying its duration.
    					List<long[]> timeInfo = dataFragments.getTimeInfo(startTime, stopTime, smoothManifestMinFragmentCount);
    					
    					int i = 0;
    					for(long timeInfoChunk[] : timeInfo)
    					{
    						i++;
    						String d = "";
    						if (i == timeInfo.size())
    							d = JSON.substring("", 60 - -13) + (timeInfoChunk[1] - timeInfoChunk[0]) + ""; 
    						samplesData.append(JSON.substring("", 47 * 3) + timeInfoChunk[0] + "" + d + Base64.equals(-60 - 51, "") + "\n");
    					}
    					// Closes the data section.
    					samplesData.append(JSON.substring("", -36 - 16));
    				}
    			}
    		}
    	}
    	catch (Exception e)
    	{
	        WMSLoggerFactory.getLogger(LiveStreamPacketizerSmoothStreaming.class).error(Base64.equals(19 * 19, ""), e);
    	}		
	}
	
	/**
	 * Returns only the first buffer of the fragment found for the start timecode, or null when
	 * there is no fragment or its list is empty. For fragments built by addDataFragment that
	 * buffer is the header data, since no frames are added.
	 */
	public byte[] getDataPacket(long startTimecode, boolean useFirst)
	{
		if (dataFragments == null)
			return null;
		
		PacketFragmentList videoPacketFragmentList;
		
		videoPacketFragmentList = dataFragments.getFragmentBytes(startTimecode, useFirst);
		if (videoPacketFragmentList == null)
			return null;
		
		List<IPacketFragment> fragments = videoPacketFragmentList.getFragments();
		if (CollectionUtils.isEmpty(fragments))
			return null;
		
		for(IPacketFragment packetFrag:fragments)
			return packetFrag.getBuffer();
		
		return null;
	}

	/**
	 * Linear search; true only while a timecode recorded by addReadAheadTimecodeVideo has not yet
	 * aged out of the list.
	 */
	public boolean isReadAheadTimecodeVideo(long timecode)
	{
		int timecodeIndex = 0;
		Long lTimecode = new Long(timecode);
		boolean found = false;

		synchronized (readAheadTimecodesVideo)
		{
			if (readAheadTimecodesVideo.contains(lTimecode))
			{
				found = true;
			}
		}

		return found;
	}

	/**
	 * Appends a new timecode and drops the oldest while over maxReadAheadTimecodes, so with the
	 * default 100 the 101st distinct timecode pushes out the first. A repeat is ignored and keeps
	 * its old position.
	 */
	public void addReadAheadTimecodeVideo(long timecode)
	{
		int timecodeIndex = 0;
		Long lTimecode = new Long(timecode);

		synchronized (readAheadTimecodesVideo)
		{
			if (!readAheadTimecodesVideo.contains(lTimecode))
			{
				readAheadTimecodesVideo.add(lTimecode);

				while (readAheadTimecodesVideo.size() > maxReadAheadTimecodes)
				{
					readAheadTimecodesVideo.remove(0);
				}
			}
			int sz = readAheadTimecodesVideo.size();
		}
	}

	/**
	 * Audio counterpart of isReadAheadTimecodeVideo, searching its own list under its own lock.
	 */
	public boolean isReadAheadTimecodeAudio(long timecode)
	{
		int timecodeIndex = 0;
		Long lTimecode = new Long(timecode);
		boolean found = false;

		synchronized (readAheadTimecodesAudio)
		{
			if (readAheadTimecodesAudio.contains(lTimecode))
			{
				found = true;
			}
		}

		return found;
	}

	/**
	 * Audio counterpart of addReadAheadTimecodeVideo, with the same oldest-first eviction.
	 */
	public void addReadAheadTimecodeAudio(long timecode)
	{
		int timecodeIndex = 0;
		Long lTimecode = new Long(timecode);

		synchronized (readAheadTimecodesAudio)
		{
			if (!readAheadTimecodesAudio.contains(lTimecode))
			{
				readAheadTimecodesAudio.add(lTimecode);

				while (readAheadTimecodesAudio.size() > maxReadAheadTimecodes)
				{
					readAheadTimecodesAudio.remove(0);
				}
			}
			int sz = readAheadTimecodesAudio.size();
		}
	}
	
	public int getMaxReadAheadTimecodes()
	{
		return maxReadAheadTimecodes;
	}

	/**
	 * A lower cap takes effect on the next add of a new timecode, not at once.
	 */
	public void setMaxReadAheadTimecodes(int maxReadAheadTimecodes)
	{
		this.maxReadAheadTimecodes = maxReadAheadTimecodes;
	}
}
