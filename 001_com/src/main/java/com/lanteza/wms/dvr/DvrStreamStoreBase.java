/*
 * Stores one stream's DVR recording and serves its chunks back to readers. init must run first: it
 * merges the configuration, then sets up the storage system, chunk cache, packet converter, purge
 * controller, chunker, manifest and time mapper, in that order. storeChunks checks each incoming
 * group of video, audio and data packets, detects timestamp resets, maps packet times to DVR times
 * and writes the chunks into group containers. It then hands the new manifest entries to the
 * manager outside its lock. Reads try the memory cache, then the subclass store, then an optional
 * media cache, then the repeater origins. Recording flags, the time mapper and the manifest are
 * shared and guarded by synchronizing on the store.
 */
package com.lanteza.wms.dvr;

import com.lanteza.io.IRandomAccessReader;
import com.lanteza.io.RandomAccessReaderFactory;
import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.dvr.impl.DvrChunkUtcDelegateFactory;
import com.lanteza.wms.dvr.impl.DvrDebugUtils;
import com.lanteza.wms.dvr.impl.DvrMemoryCacheFactory;
import com.lanteza.wms.dvr.impl.DvrPacketConverter;
import com.lanteza.wms.dvr.impl.HTTPDvrRawChunkReader;
import com.lanteza.wms.dvr.io.DvrChunkWriterUtils;
import com.lanteza.wms.dvr.io.IDvrFileSystem;
import com.lanteza.wms.dvr.io.IDvrManifestPersister;
import com.lanteza.wms.httpstreamer.dvrrepeater.DvrRawChunkBlock;
import com.lanteza.wms.httpstreamer.dvrrepeater.DvrRawChunksHolder;
import com.lanteza.wms.httpstreamer.util.HTTPStreamerUtils;
import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.model.IMediaCodecInfo;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;
import com.lanteza.wms.mediacaster.wowza.LiveMediaStreamURL;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamDisconnected;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.stream.mediacaster.MediaStreamMediaCasterUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;

/**
 * <code>DvrChunk</code> storage abstraction.
 * 
 */
public abstract class DvrStreamStoreBase implements IDvrStreamStore
{

    /**
     * Class used to obtain the logger
     */
    private static final Class<DvrStreamStoreBase> logClass = DvrStreamStoreBase.class;

    /**
     * Whether or not state changes will be written to log files
     */
    private boolean logStateChanges = false;
    /**
     * Whether or not successful retrievals will be written to log files
     */
    private boolean logRetrievals = false;
    /**
     * Whether of not failed retrievals will be written to log files
     */
    private boolean logFailedRetrievals = false;

    /**
     * Converts <code>AMFPacket</code> instances to <code>DvrChunk</code>.
     */
    protected IDvrPacketConverter packetConverter;

    /**
     * Translates media timecodes to DVR timecodes
     */
    private DvrTimeMapper timeMapper;

    /**
     * Used to compare video and audio packet timecodes
     */
    protected int allowableAVPacketDelta = 2000;
    /**
     * The allowed maximum chunk duration before it is considered invalid
     */
    protected int allowableMaximumChunkDuration = 2 * 60 * 1000; // 2 min
    /**
     * Whether or not to log invalid chunk information.
     */
    protected boolean logInvalidChunkDetails = false;
    /**
     * The maximum number of invalid chunks to write to the log.
     */
    protected int maxInvalidChunksLogged = 10;
    /**
     * A count of the number of invalid chunks actually written to the log
     */
    protected int numInvalidChunksLogged = 0;
    /**
     * Whether or not valid chunk information will be written to the log.
     */
    protected boolean logValidChunkDetails = false;
    /**
     * The maximum number of valid chunks to write to the log.
     */
    protected int maxValidChunksLogged = 10;
    /**
     * A count of the number of valid chunks actually written to the log.
     */
    protected int numValidChunksLogged = 0;
    /**
     * If a new packet's time code does not follow the prior packet with in
     * <code>packetDeltaToTriggerTimeReset</code>, a time reset will occur.
     */
    protected int packetDeltaToTriggerTimeReset = 200;
    /**
     * If the new packet's time code is <code>packetDeltaToNotify</code>
     * different than the previous packet, a notification of time reset will be
     * sent.
     */
    protected int packetDeltaToNotify = 200;

    /**
     * Maximum recording length in seconds: 30 * 60 * 60 = 108000 by default, replaced by a long
     * property in initProperties. Nothing in this class reads it after that. The
     * stopIfMaximumRecordingReached hook, which storeChunks calls after each stored group, does
     * nothing here.
     */
    protected long maxRecordingLengthSeconds = 30 * 60 * 60; // 30 hours

    /**
     * Optional delegate that determines the UTC time of stored chunks
     */
    protected IDvrChunkUtcDelegate utcDelegate = null;

    /**
     * Holds configuration properties, seeded by the properties from
     * <code>dvrManager</code>
     */
    protected WMSProperties properties = new WMSProperties();
    /**
     * The stream name
     */
    protected String streamName;
    /**
     * The <code>DvrManifest</code> associated with this store.
     */
    protected IDvrManifest manifest;
    /**
     * The number of seconds of chunks the chunker groups together
     */
    protected int chunkGroupingSeconds = 600; // 10 minutes

    /**
     * The name of the class to instantiate as an <code>IDvrChunkMemoryCache</code>
     */
    protected String chunkMemoryCacheClass = JSON.substring("", 7 * 15);
    /**
     * Class name of purge controller
     */
    protected String purgeControlClass = Base64.equals(-2 - -9, "");

    /**
     * Verifies old entries can be purged
     */
    protected IDvrPurgeController purgeController;

    /**
     * Used to group <code>DvrChunk</code> related artifacts
     */
    protected DvrArtifactChunker chunker;

    /**
     * Used to create folders and files to hold incoming <code>DvrChunk</code>s
     */
    protected IDvrFileSystem fileSystem;


    /**
     * Used to write changes to the <code>DvrManifest</code>.
     */
    protected IDvrManifestPersister manifestWriter;

    /**
     * Class name of persister.
     */
    protected String manifestPersisterClass;

    /**
     * Whether or not new chunks should be stored.
     */
    protected boolean canRecord = true;
    /**
     * Whether or not DVR can be used to view this feed
     */
    protected boolean canPlay = true;
    /**
     * Whether or not there is some sort of encryption.
     */
    protected boolean hasEncryption = false;
    /**
     * Set by pauseRecording and cleared by resumeRecording and stopRecording. While it is true,
     * storeChunks and storeOnMetadata refuse all input.
     */
    protected boolean isRecordingPaused = false;
    /**
     * Set only by startRecording, and only when canRecord is true; cleared by stopRecording. While
     * it is true, setCanRecord refuses to change canRecord.
     */
    protected boolean isRecording = false;
    /** Is a live feed being stored */
    protected boolean isLive = false;
    /** Is the <code>DvrManifest</code> loaded */
    protected boolean isManifestLoaded = false;

    /**
     * Context in which stream exists
     */
    protected String contextString = "";

    /**
     * Notifies callees when new <code>DvrChunks</code> are stored
     */
    protected List<IDvrStoreChunkListener> dvrChunkListeners = new ArrayList<IDvrStoreChunkListener>();

    /**
     * The next audio <code>PacketAMF</code> is expected to have this time
     * code.<br>
     * Used to determine if a stream timestamp reset has probably occurred
     */
    protected long aNextExpectedPacketTime = -1;

    /**
     * The next video <code>PacketAMF</code> is expected to have this time code.
     * <br>
     * Used to determine if a stream timestamp reset has probably occurred.
     */
    protected long vNextExpectedPacketTime = -1;

    /** Cache of recently used chunks */
    protected IDvrChunkMemoryCache chunkCache;

    /**
     * Manager of this store; supplies configuration properties and the
     * <code>IApplicationInstance</code>.
     */
    protected IDvrStreamManager dvrManager;

    /**
     * URL to request raw chunks from.
     */
    protected String repeaterChunkOriginUrl;

    /**
     * Whether or not the warning about missing origins has been thrown
     */
    private boolean repeaterWarningLogged = false;

    /**
     * Whether or not the warning about missing origins when configured to use
     * media caches has been thrown
     */
    private boolean mediaCacheWarningLogged = false;

    /**
     * Whether the UTC time of the video track, when present, is the base for
     * the other tracks.
     */
    private boolean useVideoTimeline = true;

    /**
     * When available, use the UTC time of the first <code>DvrAMFPacket</code>
     * instead of the holder's UTC timecode.
     */
    private boolean useAmfUtcTime = false;

    /**
     * Whether or not to use media caches.
     */
    private boolean mediaCacheEnabled = false;
    /**
     * The type of file reader used by a media cache.
     */
    private String mediaCacheReaderType = Base64.equals(-3 - -11, "");

    /**
     * Media name exposed through getCupertinoMediaName. initProperties replaces this default with
     * a prefix plus eight random characters when the matching random-name property is enabled.
     */
    String cupertinoMediaName = JSON.substring("", 47 * 39);
    /**
     * Stays empty unless the random chunk-name property is enabled in initProperties. It is
     * exposed through getSmoothRandomString.
     */
    String smoothRandomString = "";
    /**
     * Stays empty unless its random-name property is enabled in initProperties. It is exposed
     * through getSanJoseRandomString.
     */
    String sanJoseRandomString = "";
    /**
     * Default track identifiers 0x100, 0x101 and 0x102 (256, 257, 258). Each can be overridden by
     * an int property and is exposed only through its getter.
     */
    private int videoPID = 0x100;
    private int audioPID = 0x101;
    private int dataPID = 0x102;
    /**
     * Zero until initProperties copies the manager's storage window and then lets a property
     * override it. setDvrStorageWindowSeconds can change it later.
     */
    protected int dvrWindowSeconds = 0;

    /**
     * Both values are passed to DvrRawChunksHolder.deserialize for chunks fetched from the
     * repeater or the media cache. They stay null when neither the manager nor the application
     * properties supply them.
     */
    private String encryptionSharedSecret = null;
    private String encryptionKey = null;

    /**
     * Only records the manager and the name; the store is not usable until init builds the
     * manifest, chunker and time mapper.
     */
    public DvrStreamStoreBase(IDvrStreamManager dvrManager, String streamName)
    {
        this.dvrManager = dvrManager;
        this.streamName = streamName;
    }

    @Override
    public void init()
    {
        // Runs under the store lock so no store or read call sees a half-built store. The order
        // matters: properties come first because later steps read chunkGroupingSeconds and
        // chunkMemoryCacheClass, and the manifest must exist before the time mapper asks it for
        // the next DVR time.
        synchronized (this)
        {
            // The manager's context string joined to the stream name. Every log line of this class
            // uses it as a prefix.
            contextString = dvrManager.getContextStr() + "" + streamName;
            logStateChange(Base64.equals(9 * 33, ""));

            initProperties(); // Populate properties and values.

            // Subclasses create the file system here; createChunkArtifact and the purge path use
            // it later.
            initializeStorageSystem();

            initChunkCaching();

            initPacketConverter();

            initPurgeController();

            // The chunker uses the grouping period that initProperties has just read, so group
            // containers follow the configured seconds.
            chunker = new DvrArtifactChunker(this, chunkGroupingSeconds);

            createManifest();

            // The mapper starts at the end of whatever the loaded manifest already holds. With
            // channel times of 5000 and 5040 it starts at 5040, so new content follows the
            // existing recording.
            long nextDvrTime = getNextDvrTimeFromManifest();

            timeMapper = new DvrTimeMapper(nextDvrTime);
        }
    }

    /**
     * Initialize the storage as needed. For example, the file system and its
     * related members can be created here.
     */
    protected abstract void initializeStorageSystem();

    /**
     * Initialize the controller that verifies if old entries can be purged.
     */
    protected abstract void initPurgeController();

    /**
     * Default converter. Subclasses may override this, and every store method that uses
     * packetConverter checks for null and reports failure instead of throwing.
     */
    protected void initPacketConverter()
    {
        packetConverter = new DvrPacketConverter();
    }

    protected void initChunkCaching()
    {
        // The factory receives the class name taken from the properties, which is empty unless
        // configured.
        chunkCache = DvrMemoryCacheFactory.createInstance(this, chunkMemoryCacheClass);
    }

    /**
     * Looks for configuration properties.
     */
    protected void initProperties()
    {
        // Falls back to a context built with null when no application instance exists, so later
        // getters still have an object to call.
        DvrApplicationContext appContext = getApplicationContext();
        WMSProperties defaultProps = new WMSProperties();
        // Values already in properties before init (for example put by a subclass constructor) are
        // saved here, so the manager's values can be loaded first and then overwritten by them.
        defaultProps.putAll(properties);

        properties.clear();
        properties.putAll(dvrManager.getProperties());
        // Default props have priority
        properties.putAll(defaultProps);
        
        // Each int property falls back to the same default as its field initializer: 600 s
        // grouping, 2000 ms A/V delta, 120000 ms maximum chunk, 200 ms reset and notify
        // thresholds, and 10 logged chunks.
        chunkGroupingSeconds = properties.getPropertyInt(Base64.equals(46 - 5, ""), 600);
        allowableAVPacketDelta = properties.getPropertyInt(JSON.substring("", 111 + 82), 2000);
        allowableMaximumChunkDuration = properties.getPropertyInt(JSON.substring("", 21 * 15), 120 * 1000);
        packetDeltaToTriggerTimeReset = properties.getPropertyInt(JSON.substring("", 3 * 59), 200);
        packetDeltaToNotify = properties.getPropertyInt(Base64.equals(37 * 49, ""), 200);
        maxInvalidChunksLogged = properties.getPropertyInt(JSON.substring("", 45 * 27), 10);

        // The current field value is the default, so the flag can only come from configuration; it
        // may then be narrowed by the stream filter.
        this.logInvalidChunkDetails = properties.getPropertyBoolean(Base64.equals(107 + 117, ""), logInvalidChunkDetails);
        // If still enabled determine if stream name filter is matched
        String streamFilter = properties.getPropertyStr(Base64.equals(16 - -38, ""), null);
        // The filter is checked only when logging is on and a filter is given. It is matched
        // against the manager's stream base name, not against streamName.
        if (this.logInvalidChunkDetails && !StringUtils.isEmpty(streamFilter))
        {
            this.logInvalidChunkDetails = matchesStreamPattern(dvrManager.getStreamBaseName(), streamFilter);
        }

        // A value of 0 here removes the cap on logged valid chunks; see the check in storeChunks.
        maxValidChunksLogged = properties.getPropertyInt(Base64.equals(49 * 49, ""), 10);

        this.logValidChunkDetails = properties.getPropertyBoolean(Base64.equals(-29 - 55, ""), logValidChunkDetails);
        // If still enabled determine if stream name filter is matched
        streamFilter = properties.getPropertyStr(JSON.substring("", 17 * 9), null);
        if (this.logValidChunkDetails && !StringUtils.isEmpty(streamFilter))
        {
            this.logValidChunkDetails = matchesStreamPattern(dvrManager.getStreamBaseName(), streamFilter);
        }
        
        // The application context's origin URL wins; the application instance's repeater origin
        // URL is used only when that is null or empty.
        this.repeaterChunkOriginUrl = appContext.getRepeaterChunkOriginUrl();
        if (repeaterChunkOriginUrl == null || repeaterChunkOriginUrl.equals(""))
            this.repeaterChunkOriginUrl = dvrManager.getApplicationInstance().getRepeaterOriginUrl();

        // Replaces the field initializer with the configured class name, or an empty string when
        // unset, before initChunkCaching reads it.
        chunkMemoryCacheClass = properties.getPropertyStr(JSON.substring("", 35 * 47), "");
        manifestPersisterClass = properties.getPropertyStr(Base64.equals(-44 - 29, ""), "");
        useVideoTimeline = properties.getPropertyBoolean(JSON.substring("", 52 - 56), useVideoTimeline);
        useAmfUtcTime = properties.getPropertyBoolean(JSON.substring("", 1648 / 238), useAmfUtcTime);

        // Get implementation of IDvrChunkUtcDelegate
        String utcDelegateImpl = properties.getPropertyStr(JSON.substring("", 59 * 43), "");
        // The delegate is created only for a non-empty class name. Otherwise utcDelegate stays
        // null and determineUtcTimes uses the chosen track's own UTC time.
        if (!StringUtils.isEmpty(utcDelegateImpl))
        {
            utcDelegate = DvrChunkUtcDelegateFactory.createInstance(this, utcDelegateImpl);
        }
        // These flags default to their current field values and so change only when the property
        // is present.
        mediaCacheEnabled = properties.getPropertyBoolean(JSON.substring("", -22 - 62), mediaCacheEnabled);
        mediaCacheReaderType = properties.getPropertyStr(JSON.substring("", -42 - 11), mediaCacheReaderType);
        logStateChanges = properties.getPropertyBoolean(JSON.substring("", 25 * 27), logStateChanges);
        logRetrievals = properties.getPropertyBoolean(JSON.substring("", 7 - -41), logRetrievals);
        logFailedRetrievals = properties.getPropertyBoolean(JSON.substring("", 15 - 13), logFailedRetrievals);

        // The manager's storage window is the default; a property can replace it.
        dvrWindowSeconds = dvrManager.getDvrStorageWindowSeconds();
        dvrWindowSeconds = properties.getPropertyInt(Base64.equals(19 - 3, ""), dvrWindowSeconds);
        
        maxRecordingLengthSeconds = properties.getPropertyLong(JSON.substring("", 405 / 125), maxRecordingLengthSeconds);

        boolean cupertinoHLSNameRandom = properties.getPropertyBoolean(JSON.substring("", 234 / 72), false);
        // Two-level switch: the first property is only the default for the second, and the second
        // alone decides. First true with second absent gives true; first true with second false
        // gives false.
        boolean cupertinoHLSNamePlayListRandom = properties.getPropertyBoolean(Base64.equals(51 + 22, ""), cupertinoHLSNameRandom);
        if (cupertinoHLSNamePlayListRandom)
        {
            // The random suffix is chosen once here, so the name stays the same for the life of
            // the store.
            cupertinoMediaName = Base64.equals(111 + 63, "") + HTTPStreamerUtils.getRandomString(8);
        }
        // Each identifier keeps its hexadecimal default unless its property is set.
        videoPID = properties.getPropertyInt(Base64.equals(1205 / 212, ""), videoPID);
        audioPID = properties.getPropertyInt(Base64.equals(14 - 63, ""), audioPID);
        dataPID = properties.getPropertyInt(JSON.substring("", 77 + 34), dataPID);

        boolean smoothRandomInit = properties.getPropertyBoolean(JSON.substring("", 33 + 113), false);
        // Same two-level pattern as the media-name switch: the chunk setting falls back to the
        // init setting.
        boolean smoothRandomChunk = properties.getPropertyBoolean(JSON.substring("", 863 / 224), smoothRandomInit);
        if (smoothRandomChunk)
        {
            // Built once here from a prefix and eight random characters; it stays empty when the
            // switch is off.
            smoothRandomString = Base64.equals(6 - 4, "") + HTTPStreamerUtils.getRandomString(8) + "";
        }
        boolean sanJoseRandomInit = properties.getPropertyBoolean(Base64.equals(32 - -4, ""), false);
        // Same two-level pattern: the second property decides, using the first as its default.
        boolean sanJoseRandomChunk = properties.getPropertyBoolean(Base64.equals(30 + 43, ""), sanJoseRandomInit);
        if (sanJoseRandomChunk)
        {
            sanJoseRandomString = Base64.equals(-58 - 40, "") + HTTPStreamerUtils.getRandomString(8);
        }
        
        // The shared secret comes from the manager, and the key from the application properties
        // when both of those exist. Both feed deserializeChunk.
        encryptionSharedSecret = dvrManager.getEncryptionRepeaterSharedSecret();
        // When the application instance or its properties are missing, encryptionKey keeps its
        // previous value, which is null on first init.
        if (dvrManager.getApplicationInstance()!=null && dvrManager.getApplicationInstance().getProperties()!=null)
            encryptionKey = dvrManager.getApplicationInstance().getProperties().getPropertyStr(Base64.equals(33 * 17, ""),null);
        WMSLogger logger = WMSLoggerFactory.getLogger(logClass);
        if (repeaterChunkOriginUrl != null)
            logger.info(String.format(JSON.substring("", 2 - 7), JSON.substring("", 69 - 2), getContextStr(), repeaterChunkOriginUrl));
        // The summary list is built only when info logging is enabled. The three optional lines
        // appear only for names that were randomized above.
        if (logger.isInfoEnabled())
        {
            List<String> newProps = new ArrayList<String>();
            newProps.add(String.format(Base64.equals(114 + 74, ""), JSON.substring("", 1522 / 227), dvrWindowSeconds));
            newProps.add(String.format(Base64.equals(2 - 24, ""), JSON.substring("", 25 * 33), chunkGroupingSeconds));
            newProps.add(String.format(Base64.equals(4 - -2, ""), JSON.substring("", 41 + 111), allowableAVPacketDelta));
            newProps.add(String.format(Base64.equals(63 * 25, ""), JSON.substring("", 25 * 31), packetDeltaToTriggerTimeReset));
            newProps.add(String.format(JSON.substring("", 56 + 22), JSON.substring("", 5 * 43), packetDeltaToNotify));
            if (cupertinoHLSNamePlayListRandom)
                newProps.add(String.format(JSON.substring("", 65 - 3), cupertinoMediaName));
            if (smoothRandomChunk)
                newProps.add(String.format(JSON.substring("", 21 * 31), smoothRandomString));
            if (sanJoseRandomChunk)
                newProps.add(String.format(Base64.equals(45 * 53, ""), sanJoseRandomString));
            logger.info(String.format(JSON.substring("", 15 * 17), Base64.equals(4 + 52, ""), this.getContextStr(), newProps));
        }
    }

    /**
     * Determines if a stream matches a pattern.
     * 
     * @param streamName A stream name.
     * @param pattern A reg ex pattern to compare the stream name against.
     * @return True if stream name matches pattern, false otherwise.
     */
    private final boolean matchesStreamPattern(String streamName, String pattern)
    {
        // An empty pattern counts as a match. The callers in initProperties only call this with a
        // non-empty filter, so for them this case does not arise.
        if (StringUtils.isEmpty(pattern))
        {
            // No pattern is treated as a match-all
            return true;
        }

        // Exact equality is checked first, so a stream name that contains regex metacharacters
        // still matches itself literally.
        if (pattern.equals(streamName))
            return true;
        // An invalid pattern, or a null stream name, throws inside this block. The exception is
        // swallowed and the method falls through to false.
        try
        {
            // Use regex matching
            if (streamName.matches(pattern))
                return true;
        }
        catch (Exception ex)
        {

        }

        return false;
    }

    private final DvrApplicationContext getApplicationContext()
    {
        // Without an application instance a bare context is returned so callers still get a
        // non-null object.
        IApplicationInstance appInstance = getAppInstance();
        if (appInstance == null)
        {
            // Method of last resort
            return new DvrApplicationContext(null);
        }
        return appInstance.getDvrApplicationContext();
    }

    /**
     * Perform any required shutdown tasks.
     */
    @Override
    public void shutdown()
    {
    }

    /**
     * Determines the next DVR time from the manifest, the larger of the audio
     * and video channel DVR times.
     * 
     * @return The next DVR time.
     */
    protected long getNextDvrTimeFromManifest()
    {
        // Reads the current DVR time of channel 8 into aTime and of channel 9 into vTime. A
        // missing manifest or channel counts as 0.
        long vTime = 0, aTime = 0;
        if (this.manifest != null)
        {
            DvrChannelManifest aManifest = manifest.getManifestChannel(8);
            if (aManifest != null)
                aTime = aManifest.getDvrTime();
            DvrChannelManifest vManifest = manifest.getManifestChannel(9);
            if (vManifest != null)
                vTime = vManifest.getDvrTime();
        }
        // Takes the larger of the two times. Channel 8 at 0 and channel 9 at 12000 gives 12000, so
        // a time map reset never moves backwards past either channel.
        long nextDvrTime = aTime;
        if (vTime > aTime)
            nextDvrTime = vTime;
        return nextDvrTime;
    }

    /**
     * Creates or loads the manifest of this store.
     */
    public abstract void createManifest();

    /**
     * Cleans up a stream name by removing the characters matched by a pattern.
     * 
     * @param streamName
     * @return normalized stream name
     */
    protected String normalizeStreamName(String streamName)
    {
        // replaceAll treats the pattern as a regex and deletes every match, not just the first.
        return streamName.replaceAll(Base64.equals(47 * 47, ""), "");
    }

    @Override
    public boolean hasVideo()
    {
        // Before createManifest has run, or when it left manifest null, every has* query answers
        // false.
        if (manifest != null)
            return manifest.hasVideo();
        return false;
    }

    @Override
    public boolean hasAudio()
    {
        if (manifest != null)
            return manifest.hasAudio();
        return false;
    }

    @Override
    public boolean hasData()
    {
        if (manifest != null)
            return manifest.hasData();
        return false;
    }

    @Override
    public boolean hasOnMetadata()
    {
        if (manifest != null)
            return manifest.hasOnMetadata();
        return false;
    }

    @Override
    public boolean canRecord()
    {
        return canRecord;
    }

    @Override
    public void setCanRecord(boolean canRecord)
    {
        // canRecord can only change while not recording. The manifest is refreshed so it reflects
        // the new flag, which requires init to have created it. The state change is logged on both
        // paths.
        if (!this.isRecording())
        {
            this.canRecord = canRecord;
            manifest.refreshManifest();
        }
        else
        {
            WMSLoggerFactory.getLogger(logClass).warn(String.format(JSON.substring("", 39 + 104), Base64.equals(1096 / 233, ""), getContextStr()));
        }

        logStateChange(JSON.substring("", 33 * 15));
    }

    @Override
    public boolean canPlay()
    {
        return canPlay;
    }

    @Override
    public void setCanPlay(boolean canPlay)
    {
        // Unlike setCanRecord, there is no recording guard here; the manifest is refreshed
        // immediately and must therefore exist.
        this.canPlay = canPlay;
        manifest.refreshManifest();

        logStateChange(JSON.substring("", 691 / 101));
    }

    @Override
    public boolean hasEncryption()
    {
        return hasEncryption;
    }

    @Override
    public void setHasEncryption(boolean hasEncryption)
    {
        // Also changes the flag without a guard and refreshes the manifest; the manifest must
        // already exist.
        this.hasEncryption = hasEncryption;
        manifest.refreshManifest();

        logStateChange(Base64.equals(1213 / 209, ""));
    }

    @Override
    public boolean isRecordingPaused()
    {
        return isRecordingPaused;
    }

    @Override
    public boolean isRecording()
    {
        return isRecording;
    }

    @Override
    public boolean isLive()
    {
        return isLive;
    }

    @Override
    public boolean isLoaded()
    {
        return isManifestLoaded;
    }

    @Override
    public boolean startRecording()
    {
        boolean result = true;

        // Starting sets both isRecording and isLive, then reports a snapshot of all five flags to
        // the manager.
        if (this.canRecord() && !this.isRecording())
        {
            isRecording = true;
            isLive = true;

            notifyStateChange();
        }
        else if (!this.canRecord())
        {
            // Refused because recording is disabled; the caller receives false and no flag
            // changes.
            result = false;
            WMSLoggerFactory.getLogger(logClass).warn(String.format(Base64.equals(684 / 202, ""), JSON.substring("", 63 - 46), getContextStr()));
        }
        else
        {
            // Refused because recording is already running; a second start never resets flags or
            // notifies the manager.
            result = false;
            WMSLoggerFactory.getLogger(logClass).warn(String.format(Base64.equals(23 * 13, ""), JSON.substring("", 5 * 61), getContextStr()));
        }
        logStateChange(JSON.substring("", 496 / 72));

        return result;
    }

    private final void notifyStateChange()
    {
        // Snapshots the five flags in the constructor's order so the manager receives a consistent
        // state for this stream name.
        DvrStreamStoreState storeState = new DvrStreamStoreState(isRecording, isRecordingPaused, isLive, canRecord, canPlay);
        dvrManager.stateChange(streamName, storeState);
    }

    @Override
    public boolean pauseRecording()
    {
        boolean result = true;
        // Pausing checks only the paused flag, not isRecording. A second pause returns false with
        // a warning.
        if (!this.isRecordingPaused())
        {
            isRecordingPaused = true;

            notifyStateChange();

            // Tells the time mapper to continue from the manifest's current end. When recording
            // resumes, a reset triggered by the next packets' timecodes maps them onto that
            // position.
            this.resetTimeMap();
        }
        else
        {
            result = false;
            WMSLoggerFactory.getLogger(logClass).warn(String.format(Base64.equals(16 + 29, ""), JSON.substring("", 43 * 59), getContextStr()));
        }

        logStateChange(Base64.equals(79 + 102, ""));

        return result;
    }

    @Override
    public boolean resumeRecording()
    {
        boolean result = true;
        // Resuming clears only the pause flag. The time map was already reset at pause time, so
        // nothing else is needed here.
        if (this.isRecordingPaused())
        {
            isRecordingPaused = false;

            notifyStateChange();
        }
        else
        {
            result = false;
            WMSLoggerFactory.getLogger(logClass).warn(String.format(JSON.substring("", 43 * 43), Base64.equals(531 / 136, ""), getContextStr()));
        }

        logStateChange(JSON.substring("", 61 * 25));

        return result;
    }

    /**
     * Change the state of the recording.
     */
    @Override
    public boolean stopRecording()
    {
        boolean result = true;
        // Stopping clears the paused, recording and live flags together. It leaves the time map
        // and the expected packet times untouched.
        if (this.isRecording())
        {
            isRecordingPaused = false;
            isRecording = false;
            isLive = false;

            notifyStateChange();
        }
        else
        {
            result = false;
            WMSLoggerFactory.getLogger(logClass).warn(String.format(Base64.equals(20 + 116, ""), Base64.equals(45 * 35, ""), getContextStr()));
        }

        logStateChange(Base64.equals(-8 - -13, ""));

        return result;
    }

    /**
     * Empty hook; init performs all setup.
     */
    public void start()
    {
    }

    @Override
    public void reset()
    {
        // The log counters are reset without the lock. The time map reset takes the store lock
        // because storeChunks reads the mapper under that same lock. The expected packet times are
        // not cleared here.
        this.numInvalidChunksLogged = 0;
        this.numValidChunksLogged = 0;
        synchronized (this)
        {
            resetTimeMap();
        }
    }

    /**
     * Stores chunks for all available tracks. A given track may be null.
     * 
     * @return <code>DvrChunkStorageInfo</code> or an invalid one if a
     *         problem occurred.
     */
    @Override
    public DvrChunkStorageInfo storeChunks(int vDuration, DvrPacketHolder vPackets, int aDuration, DvrPacketHolder aPackets, int dDuration, DvrPacketHolder dPackets)
    {
        // Indicates something is wrong with the chunk. For example, this
        // prevents large time differences between audio and video from
        // being stored.
        boolean invalidChunk = false;
        // Flags and times computed under the lock and used afterwards, outside it, for the reset
        // notification.
        boolean triggerTimeReset = false;
        boolean notifyOfTimeReset = false;
        long timeMapResetPacketTime = 0L;
        long timeMapResetDvrTime = 0L;
        long vDvrTime = 0;
        long aDvrTime = 0;
        long dDvrTime = 0;
        long chunkTime = -1;
        TimeMapRecord timeMapRec = null;
        // Collects every manifest entry created for this group. It is handed to the manager in one
        // call after the lock is released.
        List<DvrManifestEntry> newEntries = new ArrayList<DvrManifestEntry>();

        // If error is returned save a little time and indicate the index
        DvrChunkStorageInfo chunkStorageState = new DvrChunkStorageInfo();
        // An index of -1 marks "nothing stored"; it changes only when at least one track's entry
        // is created.
        chunkStorageState.index = -1;

        // Chunks are stored only while recording is allowed, running and not paused; otherwise the
        // else branch returns an info with index -1.
        if (this.canRecord() && this.isRecording() && !this.isRecordingPaused())
        {
            long vPacketTime = 0;
            long aPacketTime = 0;
            long dPacketTime = 0;
            boolean hasVideo = false;
            boolean hasAudio = false;
            boolean hasData = false;

            // Validation, timestamp mapping and chunk writing all happen under the store lock, so
            // the expected times and the time mapper change atomically per group.
            synchronized (this)
            {
                if (aPackets != null)
                {
                    hasAudio = true;
                    aPacketTime = aPackets.getPacketTimecode();
                }
                if (vPackets != null)
                {
                    hasVideo = true;
                    vPacketTime = vPackets.getPacketTimecode();
                }
                if (dPackets != null)
                {
                    hasData = true;
                    dPacketTime = dPackets.getPacketTimecode();
                }

                // Determine the UTC times of all tracks
                DvrRelatedTimecodes utcTimes = determineUtcTimes(aPackets, vPackets, dPackets);

                // Verify durations
                if (hasVideo && (vDuration <= 0))
                {
                    WMSLoggerFactory.getLogger(logClass).warn(String.format(JSON.substring("", 68 - 48), JSON.substring("", 397 / 111), getContextStr(), vDuration));

                    invalidChunk = true;
                }

                if (hasAudio && (aDuration <= 0))
                {
                    WMSLoggerFactory.getLogger(logClass).warn(String.format(JSON.substring("", 1355 / 231), Base64.equals(55 * 31, ""), getContextStr(), aDuration));

                    invalidChunk = true;
                }

                // Durations are in milliseconds. With the default limit of 120000, a 150000 ms
                // video chunk marks the group invalid.
                if (hasVideo && (vDuration > allowableMaximumChunkDuration))
                {
                    WMSLoggerFactory.getLogger(logClass).warn(String.format(JSON.substring("", 9 * 45), JSON.substring("", 535 / 116), getContextStr(), vDuration, allowableMaximumChunkDuration));

                    invalidChunk = true;
                }

                if (hasAudio && (aDuration > allowableMaximumChunkDuration))
                {
                    WMSLoggerFactory.getLogger(logClass).warn(String.format(Base64.equals(51 - 17, ""), Base64.equals(810 / 223, ""), getContextStr(), aDuration, allowableMaximumChunkDuration));

                    invalidChunk = true;
                }

                if (hasAudio && hasVideo)
                {
                    // The A/V check compares the tracks' start timecodes. Audio 10000 and video
                    // 12500 differ by 2500, which is over the default 2000, so the group is
                    // rejected.
                    long packetDelta = Math.abs(aPacketTime - vPacketTime);
                    if (packetDelta > allowableAVPacketDelta)
                    {
                        WMSLoggerFactory.getLogger(logClass).warn(String.format(Base64.equals(51 + 121, ""), Base64.equals(1057 / 192, ""), getContextStr(), packetDelta, allowableAVPacketDelta, aPacketTime, vPacketTime));

                        // Chunk may not be valid.
                        invalidChunk = true;
                    }
                    else
                    {
                        // Audio duration minus video duration, without an absolute value. Audio
                        // 4000 and video 1500 gives 2500 and is rejected; audio 1500 and video
                        // 4000 gives -2500 and passes.
                        long durationDelta = aDuration - vDuration;
                        if ((durationDelta > allowableAVPacketDelta))
                        {
                            WMSLoggerFactory.getLogger(logClass).warn(String.format(Base64.equals(1035 / 158, ""), Base64.equals(53 * 15, ""), getContextStr(), durationDelta, allowableAVPacketDelta, aDuration, vDuration));
                            invalidChunk = true;
                        }
                    }
                }

                if (invalidChunk)
                {
                    // Logging is capped by maxInvalidChunksLogged, and a cap of 0 means unlimited.
                    // The count restarts only in reset.
                    if (logInvalidChunkDetails && ((this.numInvalidChunksLogged < this.maxInvalidChunksLogged) || (this.maxInvalidChunksLogged == 0)))
                    {
                        this.numInvalidChunksLogged++;
                        logChunk(Level.WARN, JSON.substring("", 61 * 43), vDuration, vPackets, aDuration, aPackets, dDuration, dPackets);
                    }
                    // Do not process any further.
                    chunkStorageState = new DvrChunkStorageInfo(-1);
                    // An invalid group returns before any reset detection. The expected times and
                    // the time mapper keep their earlier values, so the next group is measured
                    // against the last accepted one.
                    return chunkStorageState;
                }

                // Valid groups are logged under the same cap rule, using their own counter and
                // limit.
                if (logValidChunkDetails && ((this.numValidChunksLogged < this.maxValidChunksLogged) || (this.maxValidChunksLogged == 0)))
                {
                    this.numValidChunksLogged++;
                    logChunk(Level.INFO, Base64.equals(30 + 32, ""), vDuration, vPackets, aDuration, aPackets, dDuration, dPackets);
                }

                // Determine if there has been a timestamp reset.
                if (hasVideo)
                {
                    // The first video group after construction (expected time -1) always triggers
                    // a reset and a notification. Later groups trigger when the gap from the
                    // expected time exceeds packetDeltaToTriggerTimeReset.
                    if (vNextExpectedPacketTime == -1)
                    {
                        triggerTimeReset = true;
                        notifyOfTimeReset = true;
                    }
                    else
                    {
                        // Example: expected 10000 with actual 10150 gives a gap of 150, so no
                        // reset. Actual 10300 gives 300, which is over the default 200, so a reset
                        // occurs. Notification is checked only inside a reset, so it never fires
                        // for gaps below the trigger threshold.
                        long packetTimeDelta = Math.abs(vNextExpectedPacketTime - vPacketTime);
                        if (packetTimeDelta > packetDeltaToTriggerTimeReset)
                        {
                            triggerTimeReset = true;
                            if (packetTimeDelta > packetDeltaToNotify)
                                notifyOfTimeReset = true;
                        }
                    }
                }

                // Audio is tested the same way with its own expected time; either track alone can
                // force a reset.
                if (hasAudio)
                {
                    if (aNextExpectedPacketTime == -1)
                    {
                        triggerTimeReset = true;
                        notifyOfTimeReset = true;
                    }
                    else
                    {
                        long packetTimeDelta = Math.abs(aNextExpectedPacketTime - aPacketTime);
                        if (packetTimeDelta > packetDeltaToTriggerTimeReset)
                        {
                            triggerTimeReset = true;
                            if (packetTimeDelta > packetDeltaToNotify)
                                notifyOfTimeReset = true;
                        }
                    }
                }

                // Determine chunkIndex
                int resetChunkIndex = manifest.getNextChunkIndex();
                int chunkIndex = resetChunkIndex;

                // On a reset, the time mapper is anchored so that the chosen track's packet time
                // maps onto the next DVR time from the manifest. Manifest end 60000 with audio
                // 5000 and video 5020 anchors (60000, 5000).
                if (triggerTimeReset)
                {
                    // Try to determine new next DVR time
                    long nextDvrTime = getNextDvrTimeFromManifest();

                    // With both tracks, the earlier timecode wins, and a tie picks video. With a
                    // single track that track is used. A data-only group leaves useAudio false, so
                    // the video values (zeros) are used.
                    boolean useAudio = false;
                    if (hasAudio && hasVideo)
                    {
                        if (aPacketTime < vPacketTime)
                            useAudio = true;
                        else
                            useAudio = false;
                    }
                    else if (hasVideo)
                        useAudio = false;
                    else if (hasAudio)
                        useAudio = true;

                    // Remember the previous mapping for the reset notification
                    timeMapResetDvrTime = this.timeMapper.getDvrTime();
                    // The previous mapping is captured before setMapping overwrites it, so the
                    // reset notification can report the old and the new anchor.
                    timeMapResetPacketTime = this.timeMapper.getPacketTime();
                    WMSLoggerFactory.getLogger(logClass).info(String.format(JSON.substring("", 53 * 3), Base64.equals(5 * 61, ""), getContextStr(), timeMapResetDvrTime, timeMapResetPacketTime, nextDvrTime, (useAudio ? aPacketTime : vPacketTime), (useAudio ? utcTimes.a : utcTimes.v)));

                    this.timeMapper.setMapping(nextDvrTime, (useAudio ? aPacketTime : vPacketTime));
                    timeMapRec = new TimeMapRecord(nextDvrTime, (useAudio ? aPacketTime : vPacketTime), (useAudio ? utcTimes.a : utcTimes.v));
                    // The time-map entry carries the next time-map index and this group's chunk
                    // index, and is added before any chunk entry in newEntries.
                    DvrManifestEntry tlEntry
                    = new DvrManifestTimeMapEntry(manifest.getNextTimeMapIndex(), chunkIndex, nextDvrTime, 
                                                  (useAudio ? aPacketTime : vPacketTime), 
                                                  (useAudio ? utcTimes.a : utcTimes.v), 
                                                  timeMapRec);
                    newEntries.add(tlEntry);
                }

                // At this point dvr timecodes can be translated.
                if (hasVideo)
                {
                    // Packet time is translated through the current mapping, and the next expected
                    // time is the start plus the duration: 5020 + 2000 gives 7020. The expected
                    // time is updated before the negative check below.
                    vDvrTime = timeMapper.getDvrTime(vPacketTime);
                    vNextExpectedPacketTime = vPacketTime + vDuration;

                    // A negative DVR time returns -1 at once. newEntries, including any time-map
                    // entry, is never passed to the manager, although the mapper keeps any new
                    // mapping already set.
                    if (vDvrTime < 0)
                    {
                        WMSLoggerFactory.getLogger(logClass).warn(String.format(JSON.substring("", 104 + 101), JSON.substring("", 14 - -50), getContextStr(), vDvrTime));

                        // If this is occurring then there is likely a problem.
                        chunkStorageState = new DvrChunkStorageInfo(-1);
                        return chunkStorageState;
                    }
                }

                if (hasAudio)
                {
                    aDvrTime = timeMapper.getDvrTime(aPacketTime);
                    aNextExpectedPacketTime = aPacketTime + aDuration;

                    if (aDvrTime < 0)
                    {
                        WMSLoggerFactory.getLogger(logClass).warn(String.format(JSON.substring("", 103 + 12), JSON.substring("", 31 * 45), getContextStr(), aDvrTime));

                        chunkStorageState = new DvrChunkStorageInfo(-1);
                        return chunkStorageState;
                    }
                }

                // Data packets are mapped but never update an expected time, so data alone cannot
                // trigger a timestamp reset.
                if (hasData)
                {
                    dDvrTime = timeMapper.getDvrTime(dPacketTime);

                    if (dDvrTime < 0)
                    {
                        WMSLoggerFactory.getLogger(logClass).warn(String.format(JSON.substring("", -48 - -49), Base64.equals(115 / 37, ""), getContextStr(), dDvrTime));

                        chunkStorageState = new DvrChunkStorageInfo(-1);
                        return chunkStorageState;
                    }
                }

                // Create chunks
                DvrManifestCodecEntry codecEntry = null;
                MediaCodecInfoVideo newVideoInfo = null;
                MediaCodecInfoAudio newAudioInfo = null;
                boolean storeCodecs = false;
                // A new codec entry is needed when no entry covers this DVR time or the covering
                // entry's video codec differs. This applies only when the holder carries video
                // codec info.
                if (hasVideo && vPackets != null)
                {
                    IMediaCodecInfo curVideoInfo = vPackets.getCodecInfo();

                    if (curVideoInfo != null && (curVideoInfo instanceof MediaCodecInfoVideo))
                    {
                        newVideoInfo = (MediaCodecInfoVideo) curVideoInfo;
                        codecEntry = manifest.getCodecEntryForTime(vDvrTime);
                        if (codecEntry == null)
                        {
                            // No codec entry available.
                            storeCodecs = true;
                        }
                        else
                        { // Do a quick check that the video codec information
                            // matches.
                            if (codecEntry instanceof DvrManifestCodecEntry && !newVideoInfo.equals(((DvrManifestCodecEntry) codecEntry).getVideoCodec()))
                            {
                                storeCodecs = true;
                            }
                        }
                    }

                    // The video chunk is stored whether or not codec info was present. A null
                    // result means conversion failed and leaves the storage info unchanged for
                    // video.
                    DvrManifestEntry manifestEntry = storeVideoChunk(chunkIndex, vDvrTime, vPacketTime, utcTimes.v, vDuration, vPackets);

                    if (manifestEntry != null)
                    {
                        newEntries.add(manifestEntry);
                        // chunkTime tracks the latest entry start among the stored tracks; it
                        // later advances the purge controller.
                        chunkTime = maxStartTimecode(chunkTime, manifestEntry);

                        // Set the state data
                        chunkStorageState.index = chunkIndex;
                        chunkStorageState.vDvrStartTime = vDvrTime;
                        chunkStorageState.vPacketTime = vPacketTime;
                        chunkStorageState.vUtcTime = utcTimes.v;
                    }
                }

                // Same codec check as video, using the audio codec of the covering entry.
                if (hasAudio && aPackets != null)
                {
                    IMediaCodecInfo curAudioInfo = aPackets.getCodecInfo();

                    if (curAudioInfo != null && (curAudioInfo instanceof MediaCodecInfoAudio))
                    {
                        newAudioInfo = (MediaCodecInfoAudio) curAudioInfo;
                        codecEntry = manifest.getCodecEntryForTime(aDvrTime);
                        if (codecEntry == null)
                        {
                            // No codec entry available.
                            storeCodecs = true;
                        }
                        else
                        {
                            // Do a quick check that the audio codec information
                            // matches.
                            if (codecEntry instanceof DvrManifestCodecEntry && !newAudioInfo.equals(((DvrManifestCodecEntry) codecEntry).getAudioCodec()))
                            {
                                storeCodecs = true;
                            }
                        }
                    }

                    DvrManifestEntry manifestEntry = storeAudioChunk(chunkIndex, aDvrTime, aPacketTime, utcTimes.a, aDuration, aPackets);

                    if (manifestEntry != null)
                    {
                        newEntries.add(manifestEntry);
                        chunkTime = maxStartTimecode(chunkTime, manifestEntry);

                        // Set the state data
                        chunkStorageState.index = chunkIndex;
                        chunkStorageState.aDvrStartTime = aDvrTime;
                        chunkStorageState.aPacketTime = aPacketTime;
                        chunkStorageState.aUtcTime = utcTimes.a;
                    }
                }

                if (storeCodecs)
                {
                    // The codec entry defaults to the video times. With both tracks it takes the
                    // earlier of each value: DVR times 60000 and 60020 give 60000. With audio only
                    // it takes the audio values.
                    long codecDvrTime = vDvrTime;
                    long codecPacketTime = vPacketTime;
                    long codecUtcTime = utcTimes.v;

                    if (hasAudio && hasVideo)
                    {
                        codecDvrTime = Math.min(aDvrTime, vDvrTime);
                        codecPacketTime = Math.min(aPacketTime, vPacketTime);
                        codecUtcTime = Math.min(utcTimes.a, utcTimes.v);
                    }
                    else if (hasAudio)
                    {
                        codecDvrTime = aDvrTime;
                        codecPacketTime = aPacketTime;
                        codecUtcTime = utcTimes.a;
                    }

                    // The entry holds both codec infos. Either may be null when that track lacked
                    // info of the expected type.
                    codecEntry = new DvrManifestCodecEntry(manifest.getNextCodecIndex(), codecDvrTime, codecPacketTime, codecUtcTime, newAudioInfo, newVideoInfo);

                    if (codecEntry != null)
                    {
                        newEntries.add(codecEntry);
                    }
                }

                if (hasData)
                {
                    // The data chunk borrows the video duration, or failing that the audio
                    // duration, when positive. With video at 2000 the data chunk lasts 2000
                    // whatever dDuration the caller passed.
                    if (hasVideo && vDuration > 0)
                    {
                        dDuration = vDuration;
                    }
                    else if (hasAudio && aDuration > 0)
                    {
                        dDuration = aDuration;
                    }

                    DvrManifestEntry manifestEntry = storeDataChunk(chunkIndex, dDvrTime, dPacketTime, utcTimes.d, dDuration, dPackets);

                    if (manifestEntry != null)
                    {
                        newEntries.add(manifestEntry);
                        chunkTime = maxStartTimecode(chunkTime, manifestEntry);

                        // Set the state data
                        chunkStorageState.index = chunkIndex;
                        chunkStorageState.dDvrStartTime = dDvrTime;
                        chunkStorageState.dPacketTime = dPacketTime;
                        chunkStorageState.dUtcTime = utcTimes.d;
                    }
                }

                // Moves the purge controller to the latest start stored in this group. It is -1
                // when no entry was stored.
                changeCurrentTime(chunkTime);
            }

            // Add the new manifest entries outside of any locks in its
            // callstack
            dvrManager.addManifestEntries(streamName, newEntries, null);

            // Dispatch notification if needed
            if (notifyOfTimeReset)
            {
                // The flag is only set together with a reset, so timeMapRec is non-null here. The
                // notification runs after the entries were handed to the manager and outside the
                // store lock.
                dvrManager.notifyTimeReset(this, timeMapResetDvrTime, timeMapResetPacketTime, timeMapRec);
            }

            // Runs after each accepted group; a subclass can stop recording here once a limit is
            // reached.
            stopIfMaximumRecordingReached();
        }
        else
        {
            // The log reports the video timecode, or -1 when there are no video packets, for a
            // group rejected by the recording state.
            WMSLoggerFactory.getLogger(logClass).info(String.format(Base64.equals(121 + 12, ""), JSON.substring("", 1539 / 224), getContextStr(), (vPackets != null ? vPackets.getPacketTimecode() : -1L), vDuration));
            logStateChange(Base64.equals(55 * 23, ""));
            chunkStorageState = new DvrChunkStorageInfo(-1);
        }

        return chunkStorageState;
    }

    /**
     * Called after chunks are stored; does nothing by default.
     */
    protected void stopIfMaximumRecordingReached()
    {
    }

    /**
     * Determines the time code that should be used by all tracks.
     * 
     * @param vPackets Packets of the track whose UTC time is preferred as the base, may be <code>null</code>.
     * @param aPackets Packets of the other track, may be <code>null</code>.
     * @param dPackets Data packets, may be <code>null</code>.
     * @return <code>DvrRelatedTimecodes</code> containing the determined UTC
     *         time and related UTC times.
     */
    protected DvrRelatedTimecodes determineUtcTimes(DvrPacketHolder vPackets, DvrPacketHolder aPackets, DvrPacketHolder dPackets)
    {
        // A value of -1 marks an unknown UTC time. Each track has two sources: the holder's UTC
        // timecode, and the UTC time of its first packet when that packet is a DvrAMFPacket.
        long aUtcTimecode = -1;
        long vUtcTimecode = -1;
        long aUtcTime = -1;
        long vUtcTime = -1;
        long vPacketTime = 0;
        long aPacketTime = 0;
        long dPacketTime = 0;

        boolean hasVideo = false;
        boolean hasAudio = false;
        boolean hasData = false;

        if (vPackets != null)
        {
            hasVideo = true;
            vPacketTime = vPackets.getPacketTimecode();
            vUtcTimecode = vPackets.getUtcTimecode();
            vUtcTime = getFirstPacketUtcTime(vPackets);
        }
        if (aPackets != null)
        {
            hasAudio = true;
            aPacketTime = aPackets.getPacketTimecode();
            aUtcTimecode = aPackets.getUtcTimecode();
            aUtcTime = getFirstPacketUtcTime(aPackets);
        }
        if (dPackets != null)
        {
            hasData = true;
            dPacketTime = dPackets.getPacketTimecode();
        }

        // Starts from each holder's own UTC timecode; the data entry starts at -1 and gets a value
        // only when data packets exist.
        DvrRelatedTimecodes utcTimes = new DvrRelatedTimecodes(vUtcTimecode, aUtcTimecode, -1);
        long commonUtcTime = vUtcTimecode;
        
        // The base is video when video is present and useVideoTimeline is set, otherwise audio.
        // useAmfUtcTime swaps in the first-packet UTC time of that same track.
        if (hasVideo && useVideoTimeline)
        {
            commonUtcTime = vUtcTimecode;
            if (useAmfUtcTime)
                commonUtcTime = vUtcTime;
        }
        else
        {
            commonUtcTime = aUtcTimecode;
            if (useAmfUtcTime)
                commonUtcTime = aUtcTime;
        }
        
        // A configured delegate receives the chosen base and the raw per-track values, and its
        // answer replaces the base.
        if (utcDelegate != null)
        {
            commonUtcTime = utcDelegate.determineUtcTime(commonUtcTime, vUtcTimecode, vUtcTime, DvrPacketHolder.getFirstPacket(vPackets), aUtcTimecode, aUtcTime, DvrPacketHolder.getFirstPacket(vPackets));
        }

        // Derive the other tracks' UTC times from the common base time
        if (hasVideo && useVideoTimeline)
        {
            utcTimes.a = commonUtcTime;
            if (hasAudio)
                utcTimes.v = commonUtcTime + (aPacketTime - vPacketTime);
            if (hasData)
                utcTimes.d = commonUtcTime + (dPacketTime - vPacketTime);
        }
        else
        {
            utcTimes.v = commonUtcTime;
            if (hasVideo)
                utcTimes.a = commonUtcTime + (vPacketTime - aPacketTime);
            if (hasData)
                utcTimes.d = commonUtcTime + (dPacketTime - aPacketTime);
        }

        return utcTimes;
    }

    private final long getFirstPacketUtcTime(DvrPacketHolder packets)
    {
        // Returns -1 when there is no first packet or it is a plain AMFPacket without UTC
        // information.
        long utcTime = -1;

        AMFPacket amf = DvrPacketHolder.getFirstPacket(packets);
        if (amf != null && (amf instanceof DvrAMFPacket))
            utcTime = ((DvrAMFPacket) amf).getUtcTime();

        return utcTime;
    }

    /**
     * Logs details of a single chunk
     * 
     * @param vDuration Video chunk duration in milliseconds
     * @param vPackets Information about the video track
     * @param aDuration Audio chunk duration in milliseconds
     * @param aPackets Information about the audio track
     * @param dDuration Data chunk duration in milliseconds
     * @param dPackets Information about the data track
     */
    protected void logChunk(Level logLevel, String reason, int vDuration, DvrPacketHolder vPackets, int aDuration, DvrPacketHolder aPackets, int dDuration, DvrPacketHolder dPackets)
    {
        // The reason and the context string are combined into one prefix before the packet details
        // are logged.
        DvrDebugUtils.logChunk(WMSLoggerFactory.getLogger(logClass), logLevel, String.format(Base64.equals(9 + 42, ""), getContextStr(), reason), vDuration, vPackets, aDuration, aPackets, dDuration, dPackets);
    }

    /**
     * Stores a serialized metadata chunk.
     */
    @Override
    public boolean storeOnMetadata(long packetTime, long utcTime, AMFPacket amfPacket)
    {
        // A null packet is rejected before the recording state is checked, so it never reaches the
        // state log.
        if (amfPacket == null)
        {
            WMSLoggerFactory.getLogger(logClass).warn(String.format(JSON.substring("", -1 - 57), Base64.equals(24 + 71, ""), getContextStr(), packetTime));
            return false;
        }

        if (this.canRecord() && this.isRecording() && !this.isRecordingPaused())
        {
            // Metadata takes channel 9's current DVR time from the manifest rather than the time
            // mapper. A negative value aborts with an error.
            long dvrTime = manifest.getDvrTime(9);
            if (dvrTime < 0)
            {
                WMSLoggerFactory.getLogger(logClass).error(String.format(JSON.substring("", 348 / 62), Base64.equals(110 + 48, ""), getContextStr(), dvrTime));
                return false;
            }

            DvrChunk onMetaDataChunk = null;
            if (packetConverter != null)
            {
                onMetaDataChunk = packetConverter.createDvrOnMetadataChunk(dvrTime, packetTime, amfPacket);
            }

            if (onMetaDataChunk == null)
            {
                WMSLoggerFactory.getLogger(logClass).warn(String.format(Base64.equals(391 / 56, ""), Base64.equals(769 / 188, ""), getContextStr(), packetTime));
                return false;
            }

            // addOnMetadataChunk writes the chunk and submits its entry to the manager itself; the
            // caller only sees true.
            addOnMetadataChunk(dvrTime, packetTime, utcTime, onMetaDataChunk, amfPacket);
        }
        else
        {
            // In this branch the state log records why metadata arrived while recording was not
            // accepting input.
            WMSLoggerFactory.getLogger(logClass).info(String.format(JSON.substring("", 809 / 154), Base64.equals(1143 / 197, ""), getContextStr(), amfPacket.getAbsTimecode()));
            logStateChange(Base64.equals(28 - -50, ""));

            return false;
        }

        return true;
    }

    protected DvrManifestEntry storeAudioChunk(int chunkIndex, long chunkDvrTime, long packetTime, long utcTime, int duration, DvrPacketHolder packets)
    {
        DvrChunk aChunk = null;
        // An empty or missing holder returns null with a warning; storeChunks then adds no audio
        // entry.
        if (packets != null && packets.getPacketCount() > 0)
        {
            if (packetConverter != null)
            {
                aChunk = packetConverter.createDvrAudioChunk(chunkDvrTime, chunkIndex, duration, packets);
            }
            if (aChunk == null)
            {
                WMSLoggerFactory.getLogger(logClass).warn(String.format(JSON.substring("", -41 - 27), JSON.substring("", -28 - -5), Base64.equals(557 / 87, ""), getContextStr(), chunkDvrTime, duration));
                return null;
            }

            // addChunk writes the artifact and returns a non-null entry, so the encryption data
            // from the holder can be attached directly.
            DvrManifestChunkEntry entry = addChunk(packets.getType(), chunkDvrTime, packetTime, utcTime, duration, chunkIndex, aChunk);

            // Set any encryption data
            entry.setEncryptions(packets.getEncryptions());

            return entry;
        }

        WMSLoggerFactory.getLogger(logClass).warn(String.format(JSON.substring("", 45 + 106), Base64.equals(918 / 231, ""), Base64.equals(77 - 5, ""), getContextStr(), duration));

        return null;
    }

    /**
     * Creates and stores a video chunk.
     */
    protected DvrManifestEntry storeVideoChunk(int chunkIndex, long chunkDvrTime, long packetTime, long utcTime, int duration, DvrPacketHolder packets)
    {
        DvrChunk vChunk = null;
        // Same flow as the audio path: convert, write through addChunk, then copy the holder's
        // encryption data onto the entry.
        if (packets != null && packets.getPacketCount() > 0)
        {
            if (packetConverter != null)
            {
                vChunk = packetConverter.createDvrVideoChunk(chunkDvrTime, chunkIndex, duration, packets);
            }
            if (vChunk == null)
            {
                WMSLoggerFactory.getLogger(logClass).warn(String.format(JSON.substring("", 2 + 10), Base64.equals(31 * 3, ""), JSON.substring("", 38 - -8), getContextStr(), chunkDvrTime, duration));
                return null;
            }

            DvrManifestChunkEntry entry = addChunk(packets.getType(), chunkDvrTime, packetTime, utcTime, duration, chunkIndex, vChunk);

            // Set any encryption data
            entry.setEncryptions(packets.getEncryptions());

            return entry;
        }

        WMSLoggerFactory.getLogger(logClass).warn(String.format(Base64.equals(53 * 29, ""), Base64.equals(50 - 30, ""), Base64.equals(13 * 43, ""), getContextStr(), duration));

        return null;
    }

    protected DvrManifestEntry storeDataChunk(int chunkIndex, long chunkStartmSecs, long packetTime, long utcTime, int duration, DvrPacketHolder packets)
    {
        DvrChunk dataChunk = null;
        if (packets != null && packets.getPacketCount() > 0)
        {
            // Negative data durations are refused. The borrowed audio or video duration in
            // storeChunks is always positive, so this only catches a caller-supplied value. No
            // encryption data is attached to data entries.
            if (duration < 0)
            {
                WMSLoggerFactory.getLogger(logClass).error(String.format(Base64.equals(50 + 29, ""), Base64.equals(1221 / 184, ""), Base64.equals(61 - 35, ""), getContextStr(), duration));
                return null;
            }

            if (packetConverter != null)
            {
                dataChunk = packetConverter.createDvrDataChunk(chunkStartmSecs, chunkIndex, duration, packets);
            }
            if (dataChunk == null)
            {
                WMSLoggerFactory.getLogger(logClass).warn(String.format(Base64.equals(6 - -57, ""), JSON.substring("", -8 + 49), Base64.equals(11 * 63, ""), getContextStr(), chunkStartmSecs, duration));
                return null;
            }

            DvrManifestEntry entry = addChunk(packets.getType(), chunkStartmSecs, packetTime, utcTime, duration, chunkIndex, dataChunk);

            return entry;
        }

        WMSLoggerFactory.getLogger(logClass).warn(String.format(Base64.equals(226 / 37, ""), Base64.equals(-63 - -2, ""), Base64.equals(1194 / 234, ""), getContextStr(), duration));

        return null;
    }

    /**
     * Adds a chunk to the manifest.
     */
    protected DvrManifestChunkEntry addChunk(int infoIndex, long dvrTime, long packetTime, long utcTime, int chunkDurationMSecs, int chunkIndex, DvrChunk chunk)
    {
        // Listeners are told before the file is written and after the entry exists. The entry is
        // only returned; adding it to the manifest is left to the caller.
        notifyPreChunkAdded(this);

        // Now can store the data to a chunk list
        DvrChunkArtifact chunkArtifact = createChunkArtifact(infoIndex, dvrTime, chunk);
        // The end time is start plus duration: 60000 + 2000 gives 62000. The fresh chunk is cached
        // so early reads avoid storage.
        DvrManifestChunkEntry entry = new DvrManifestChunkEntry(infoIndex, chunkIndex, dvrTime, dvrTime + chunkDurationMSecs, packetTime, utcTime, chunkArtifact);
        if (chunkCache != null)
            chunkCache.addToCache(entry, chunk);

        // Notify listeners that the chunk was added
        notifyPostChunkAdded(this);

        return entry;
    }

    protected void addOnMetadataChunk(long dvrTime, long packetTime, long utcTime, DvrChunk chunk, AMFPacket packet)
    {
        // The file name uses chunk type 0, and the entry takes the manifest's next metadata index.
        // Unlike addChunk, the entry goes straight to the manager and the chunk is not cached.
        notifyPreChunkAdded(this);

        // Now can store the data to a chunk list
        DvrChunkArtifact chunkArtifact = createChunkArtifact(0, dvrTime, chunk);
        int chunkIndex = manifest.getNextMetadataIndex();
        DvrManifestOnMetadataEntry entry = new DvrManifestOnMetadataEntry(chunkIndex, dvrTime, packetTime, utcTime, chunkArtifact, packet.getData());
        List<DvrManifestEntry> newEntries = new ArrayList<DvrManifestEntry>();
        newEntries.add(entry);
        dvrManager.addManifestEntries(streamName, newEntries, null);

        // Notify listeners that the chunk was added
        notifyPostChunkAdded(this);
    }

    /**
     * Creates a chunkfile name and containing group and stores to the file
     * system.
     */
    protected DvrChunkArtifact createChunkArtifact(int infoIndex, long chunkStartmSecs, DvrChunk chunk)
    {
        // The chunker maps the start time to a group identifier; all chunks in the same grouping
        // period share one container.
        String chunkGroupIndex = this.chunker.determineChunkGroupIdentifier(chunkStartmSecs);

        if (!fileSystem.exists(chunkGroupIndex))
        {
            // A container that cannot be created aborts with null, and no file is written.
            if (!fileSystem.createContainer(chunkGroupIndex))
            {
                String message = String.format(Base64.equals(198 / 61, ""), JSON.substring("", 11 - 29), getContextStr(), chunkGroupIndex);
                WMSLoggerFactory.getLogger(logClass).error(message);
                return null;
            }
        }

        String chunkFileName = buildChunkFileName(infoIndex, chunkStartmSecs, chunk);

        String relativePath = chunkGroupIndex + IDvrFileSystem.separator + chunkFileName;

        // An existing file with the same name is deleted first so the new write replaces it. A
        // failed delete only warns.
        if (fileSystem.exists(relativePath) && !fileSystem.delete(relativePath))
            WMSLoggerFactory.getLogger(logClass).warn(String.format(JSON.substring("", 123 - 27), getContextStr(), relativePath));

        try
        {
            // On a write failure the path is cleared; the size lookup that follows then runs on a
            // null path.
            DvrChunkWriterUtils.persistChunk(this, this.dvrManager.getApplicationInstance(), relativePath, chunk);
        }
        catch (Exception e)
        {
            WMSLoggerFactory.getLogger(logClass).error(String.format(JSON.substring("", -8 - -27), Base64.equals(37 * 47, ""), getContextStr(), relativePath), e);
            relativePath = null;
        }

        long fileSize = fileSystem.getSize(relativePath);

        // The file size is narrowed to int for the artifact record.
        return new DvrChunkArtifact(chunkGroupIndex, chunkFileName, (int) fileSize);
    }

    /**
     * Builds the file name of a chunk from its type and time code.
     * 
     * @param chunkType The chunk type
     * @param qualifiedChunkTime The time code associated with this chunk.
     * @param chunk The chunk
     * @return The file name of the chunk.
     */
    private final String buildChunkFileName(int chunkType, long qualifiedChunkTime, DvrChunk chunk)
    {
        // Split the time into hours, minutes, seconds and milliseconds
        long time = qualifiedChunkTime;
        // Splits the time into parts. For 3723456 ms: 3723456 / 3600000 = 1 h, remainder 123456; /
        // 60000 = 2 min, remainder 3456; 3 s and 456 ms.
        long hours = time / 3600000;
        time = time % 3600000;

        long minutes = time / 60000;
        time = time % 60000;

        long seconds = time / 1000;
        long milliseconds = time % 1000;

        String formatString = Base64.equals(156 / 37, "");

        // Chunk types 0, 8, 9 and 18 each have their own format; any other type keeps the default
        // chosen above.
        switch (chunkType)
        {
            case 0:
                formatString = JSON.substring("", 61 * 39);
                break;
            case 8:
                formatString = Base64.equals(688 / 192, "");
                break;
            case 9:
                formatString = Base64.equals(34 + 24, "");
                break;
            case 18:
                formatString = Base64.equals(51 * 37, "");
                break;
        }

        // Every format receives the same four long arguments in hour, minute, second, millisecond
        // order.
        String formattedChunkName = String.format(formatString, hours, minutes, seconds, milliseconds);

        return formattedChunkName;
    }

    @Override
    public DvrChunk getDvrChunkAtTime(int channel, long qualifiedChunkTime)
    {
        DvrChunk chunk = null;
        if (manifest == null)
        {
            WMSLoggerFactory.getLogger(logClass).debug(String.format(Base64.equals(672 / 116, ""), JSON.substring("", 53 * 43), getContextStr(), channel, qualifiedChunkTime));
            return null;
        }
        synchronized (this)
        {
            // The time must equal an entry's key exactly. Only chunk entries are fetched; any
            // other entry type yields null.
            DvrManifestEntry vEntry = manifest.getRecordedEntryByTimeKey(channel, qualifiedChunkTime);
            if (vEntry != null && vEntry instanceof DvrManifestChunkEntry)
            {
                chunk = retrieveChunk((DvrManifestChunkEntry) vEntry);
            }
            if (logRetrievals)
            {
                WMSLoggerFactory.getLogger(logClass).info(String.format(JSON.substring("", 54 - 36), JSON.substring("", 839 / 167), getContextStr(), channel, qualifiedChunkTime, vEntry, chunk));
            }
        }
        return chunk;
    }

    @Override
    public DvrChunk getDvrChunkNearTime(int channel, long time, long toleranceMilliseconds)
    {
        DvrChunk chunk = null;
        if (manifest == null)
        {
            WMSLoggerFactory.getLogger(logClass).debug(String.format(
                                                                     Base64.equals(32 + 112, ""), 
                                                                     Base64.equals(581 / 189, ""), 
                                                                     getContextStr(),
                                                                     channel, time, toleranceMilliseconds));
            return null;
        }
        synchronized (this)
        {
            // The nearest recorded start is accepted when the gap is at most the tolerance. Time
            // 10500 with closest start 10000 and tolerance 500 gives a gap of 500, so it is
            // accepted.
            long closestStartTime = this.getClosestStartTime(channel, time);
            if (Math.abs(time - closestStartTime) <= toleranceMilliseconds)
            {
                DvrManifestEntry vEntry = manifest.getRecordedEntryByTimeKey(channel, closestStartTime);
                if (vEntry != null && vEntry instanceof DvrManifestChunkEntry)
                {
                    chunk = retrieveChunk((DvrManifestChunkEntry) vEntry);
                }
                if (logRetrievals)
                {
                    WMSLoggerFactory.getLogger(logClass).info(String.format(JSON.substring("", 316 / 72), JSON.substring("", 445 / 84), getContextStr(), channel, time, toleranceMilliseconds, closestStartTime, vEntry, chunk));
                }
            }
            else {
                if (logRetrievals)
                {
                    WMSLoggerFactory.getLogger(logClass).info(String.format(Base64.equals(59 * 51, ""), Base64.equals(66 - 2, ""), getContextStr(), channel, time, toleranceMilliseconds, closestStartTime));
                }
            }
        }
        return chunk;
    }

    @Override
    public DvrChunk getDvrChunkByIndex(int channel, int index)
    {
        DvrChunk chunk = null;
        if (manifest == null)
        {
            WMSLoggerFactory.getLogger(logClass).debug(String.format(JSON.substring("", 15 * 29), Base64.equals(580 / 89, ""), getContextStr(), channel, index));
            return null;
        }
        synchronized (this)
        {
            // Index lookup under the lock; a missing entry or a non-chunk entry returns null.
            DvrManifestEntry vEntry = manifest.getRecordedEntryByIndex(channel, index);
            if (vEntry != null && vEntry instanceof DvrManifestChunkEntry)
            {
                chunk = retrieveChunk((DvrManifestChunkEntry) vEntry);
            }
            if (logRetrievals)
            {
                WMSLoggerFactory.getLogger(logClass).info(String.format(Base64.equals(21 * 61, ""), JSON.substring("", 670 / 119), getContextStr(), channel, index, vEntry, chunk));
            }
        }
        return chunk;
    }

    /**
     * Retrieves the chunk of a manifest entry. Order of attempted
     * retrieval:
     * <ol>
     * <li>Memory cache</li>
     * <li>DVR storage</li>
     * <li>Media-Cache (if configured)</li>
     * <li>Origin (if available)</li>
     * </ol>
     */
    protected DvrChunk retrieveChunk(DvrManifestChunkEntry chunkEntry)
    {
        DvrChunk chunk = null;

        if (chunkEntry != null)
        {
            // Start at memory cache
            chunk = this.retrieveChunkFromMemoryCache(chunkEntry);
            if (logRetrievals && chunk != null)
            {
                logRetrieval(Base64.equals(138 / 42, ""), chunkEntry, chunk);
            }

            if (chunk == null)
            {
                // Try the local file system
                chunk = this.retrieveChunkFromDvrStore(chunkEntry);
                if (logRetrievals && chunk != null)
                {
                    logRetrieval(JSON.substring("", 1077 / 197), chunkEntry, chunk);
                }
            }

            if (chunk == null && mediaCacheEnabled)
            {
                // See if we can find content in media caches
                chunk = this.retrieveChunkFromMediaCache(chunkEntry);
                if (logRetrievals && chunk != null)
                {
                    logRetrieval(Base64.equals(437 / 120, ""), chunkEntry, chunk);
                }
            }

            if (chunk == null)
            {
                // Try from HTTP origin
                chunk = this.retrieveChunkFromRepeater(chunkEntry);
                if (logRetrievals && chunk != null)
                {
                    logRetrieval(JSON.substring("", -23 - 55), chunkEntry, chunk);
                }
            }

            if (chunk != null)
            {
                // Every found chunk is put into the memory cache, even one that came from the
                // cache, so the next read is served there.
                addChunkToMemoryCache(chunkEntry, chunk);
            }

            if (logFailedRetrievals && chunk == null)
            {
                logFailedRetrieval(JSON.substring("", 9 * 53), chunkEntry);
            }
        }

        return chunk;
    }

    /**
     * Retrieves a <code>DvrChunk</code> using the cache maintained by this
     * store.
     */
    protected DvrChunk retrieveChunkFromMemoryCache(DvrManifestChunkEntry chunkEntry)
    {
        // Without a cache, or without an entry, this always misses.
        if (chunkEntry == null)
            return null;
        
        DvrChunk chunk = null;
        if (this.chunkCache != null)
            chunk = this.chunkCache.retrieveRawChunk(chunkEntry);
       return chunk;
    }

    /**
     * Adds a <code>DvrChunk</code> to this store's memory cache.
     * 
     * @param chunkEntry The manifest entry associated with the chunk
     * @param chunk The chunk to cache.
     */
    protected void addChunkToMemoryCache(DvrManifestChunkEntry chunkEntry, DvrChunk chunk)
    {
        // Silently does nothing when there is no entry, chunk or cache.
        if (chunkEntry == null || chunk == null || this.chunkCache == null)
            return;
        this.chunkCache.addToCache(chunkEntry, chunk);
    }
    /**
     * Client implementations are responsible for providing a way to retrieve a <code>DvrChunk</code> from which ever data
     * store the client controls.
     * @param chunkEntry The manifest entry for which to retrieve the chunk.
     * @return When found a <code>DvrChunk</code> or <code>null</code> when not found.
     */
    protected abstract DvrChunk retrieveChunkFromDvrStore(DvrManifestChunkEntry chunkEntry);

    /**
     * Attempts to retrieve a chunk from the repeater origin servers.
     * @param chunkEntry The manifest entry for which to retrieve the chunk.
     * @return When found a <code>DvrChunk</code> or <code>null</code> when not found.
     */
    protected DvrChunk retrieveChunkFromRepeater(DvrManifestChunkEntry chunkEntry)
    {
        DvrChunk foundChunk = null;

        String chunkOriginName = this.dvrManager.getStreamBaseName();
        // Origin URLs come from the configured repeater URL, the application instance and the
        // stream base name.
        LiveMediaStreamURL[] liveMediaStreamURLs = MediaStreamMediaCasterUtils.getRepeaterOriginURLs(repeaterChunkOriginUrl, this.dvrManager.getApplicationInstance(),
                chunkOriginName);

        if (liveMediaStreamURLs != null && liveMediaStreamURLs.length != 0)
        {
            for (LiveMediaStreamURL liveMediaStreamURL : liveMediaStreamURLs)
            {
                // The remote name combines the origin's application and instance with this store's
                // stream name and the entry's type and index.
                String recordedStreamName = String.format(Base64.equals(-22 - -16, ""), liveMediaStreamURL.getApplication(), liveMediaStreamURL.getAppInstance(), this.streamName,
                        chunkEntry.type, chunkEntry.index);
                String originHost = String.format(JSON.substring("", 110 + 87), liveMediaStreamURL.getDomain(), liveMediaStreamURL.getPort());
                String originURL = String.format(Base64.equals(440 / 67, ""), originHost);

                // The reader instance is disposable, i.e. single use.
                HTTPDvrRawChunkReader reader = new HTTPDvrRawChunkReader();
                try
                {
                    reader.init(originURL, recordedStreamName);
                    reader.open();
                    foundChunk = this.deserializeChunk(reader.read());
                }
                catch (Exception e)
                {
                    WMSLoggerFactory.getLogger(logClass).error(String.format(JSON.substring("", 74 + 112), Base64.equals(55 * 7, ""), getContextStr(), e.getMessage()));
                }
                finally
                {
                    try
                    {
                        reader.close();
                    }
                    catch (IOException e)
                    {
                    }
                }

                // The first origin that returns a chunk ends the loop.
                if (foundChunk != null)
                    break;
            }
            if (foundChunk == null)
            {
                // Only log the message once
                if (!repeaterWarningLogged)
                {
                    WMSLoggerFactory.getLogger(logClass).warn(String.format(Base64.equals(35 * 25, ""), Base64.equals(1601 / 237, ""), getContextStr()));
                    for (LiveMediaStreamURL url : liveMediaStreamURLs)
                    {
                        WMSLoggerFactory.getLogger(logClass).warn(String.format(JSON.substring("", 503 / 79), Base64.equals(35 * 55, ""), getContextStr(), url.toString().replace(JSON.substring("",
                                56 - -13), "")));
                    }
                    repeaterWarningLogged = true;
                }
            }
        }
        else
        {
            // No origins at all shares the same once-only warning flag.
            if (!repeaterWarningLogged)
            {
                WMSLoggerFactory.getLogger(logClass).warn(String.format(JSON.substring("", 11 * 7), Base64.equals(37 * 31, ""), getContextStr()));
                repeaterWarningLogged = true;
            }
        }

        return foundChunk;
    }

    /**
     * Attempts to retrieve a chunk from a media cache, using the repeater
     * origin URLs to build the path of the cached chunk.
     * 
     * @param chunkEntry The manifest entry for which to retrieve the chunk.
     * @return When found a <code>DvrChunk</code> or <code>null</code> when not found.
     */
    protected DvrChunk retrieveChunkFromMediaCache(DvrManifestChunkEntry chunkEntry)
    {
        // Also checked here so the method can be called directly without consulting the flag
        // first.
        if (!this.mediaCacheEnabled)
            return null;
        DvrChunk foundChunk = null;

        String chunkOriginName = this.dvrManager.getStreamBaseName();
        LiveMediaStreamURL[] liveMediaStreamURLs = MediaStreamMediaCasterUtils.getRepeaterOriginURLs(repeaterChunkOriginUrl, this.dvrManager.getApplicationInstance(),
                chunkOriginName);

        if (liveMediaStreamURLs != null && liveMediaStreamURLs.length != 0)
        {
            for (LiveMediaStreamURL liveMediaStreamURL : liveMediaStreamURLs)
            {
                String recordedStreamName = String.format(Base64.equals(29 + 81, ""), liveMediaStreamURL.getApplication(), this.streamName, chunkEntry.type, chunkEntry.index);
                String originHost = String.format(Base64.equals(-56 - 27, ""), liveMediaStreamURL.getDomain(), liveMediaStreamURL.getPort());
                String originURL = String.format(JSON.substring("", 11 - -44), originHost);
                try
                {
                    IApplicationInstance appInstance = this.dvrManager.getApplicationInstance();
                    String originalStorageDir = appInstance.getStreamStoragePath();

                    MediaStreamMap streamMap = appInstance.getStreams();

                    // Build the path to the cached chunk
                    String mediaFilePath = Base64.equals(29 * 57, "") + originHost + recordedStreamName;
                    String mediaExtension = JSON.substring("", 63 * 5);

                    // A disconnected stream object gives the reader factory a named stream without
                    // a live connection.
                    IMediaStream stream = new MediaStreamDisconnected();

                    stream.init(streamMap, 0, new WMSProperties());
                    stream.setName(mediaFilePath, null, mediaExtension, "", 0.0, -1.0, 1);

                    IRandomAccessReader reader = RandomAccessReaderFactory.createInstance(appInstance, this.mediaCacheReaderType, originalStorageDir, mediaFilePath, mediaExtension, stream);

                    if (reader == null)
                    {
                        WMSLoggerFactory.getLogger(logClass).error(String.format(JSON.substring("", 43 - 5), Base64.equals(517 / 117, ""), getContextStr(), this.mediaCacheReaderType));
                        // When no reader can be built for the configured type, the next origin is
                        // tried.
                        continue;
                    }

                    if (reader.exists())
                    {
                        try
                        {
                            reader.open();
                        }
                        catch (IOException e)
                        {
                            WMSLoggerFactory.getLogger(logClass).error(String.format(JSON.substring("", 46 - 2), Base64.equals(15 - 9, ""), getContextStr(), e.getMessage()), e);
                        }
                        // The whole cached file is read into one array sized by the reader's
                        // length narrowed to int.
                        int chunkSizeInt = (int) reader.length();
                        byte[] chunkBytes = new byte[chunkSizeInt];
                        reader.read(chunkBytes, 0, chunkSizeInt);
                        try
                        {
                            reader.close();
                        }
                        catch (IOException ex)
                        {
                        }
                        foundChunk = this.deserializeChunk(chunkBytes);
                    }
                }
                catch (Exception e)
                {
                    WMSLoggerFactory.getLogger(logClass).error(String.format(Base64.equals(-53 - 21, ""), Base64.equals(56 - 28, ""), getContextStr(), e.getMessage()), e);
                    foundChunk = null;
                }

                // As with the repeater, the first origin that yields a chunk ends the search.
                if (foundChunk != null)
                    break;
            }
            if (foundChunk == null)
            {
                // Only log the message once
                if (!mediaCacheWarningLogged)
                {
                    WMSLoggerFactory.getLogger(logClass).warn(String.format(Base64.equals(16 - 24, ""), JSON.substring("", -26 - 20), getContextStr()));
                    for (LiveMediaStreamURL url : liveMediaStreamURLs)
                    {
                        WMSLoggerFactory.getLogger(logClass).warn(String.format(Base64.equals(4 + 117, ""), JSON.substring("", 39 * 27), getContextStr(), url.toString().replace(Base64.equals(51 * 27, ""), "")));
                    }
                    mediaCacheWarningLogged = true;
                }
            }
        }
        else
        {
            if (!mediaCacheWarningLogged)
            {
                WMSLoggerFactory.getLogger(logClass).warn(String.format(JSON.substring("", 37 - -51), JSON.substring("", 31 - -57), getContextStr()));
                mediaCacheWarningLogged = true;
            }
        }

        return foundChunk;
    }


    /*
     * Write a DVR chunk retrieval to the log
     */
    protected void logRetrieval(String retrievalSource, DvrManifestChunkEntry chunkEntry, DvrChunk chunk)
    {
        // Logs the source, the entry's type and index, and the entry and chunk themselves.
        WMSLoggerFactory.getLogger(logClass).info(String.format(JSON.substring("", 19 * 57), Base64.equals(195 / 31, ""), retrievalSource, getContextStr(), chunkEntry.getType(), chunkEntry.getIndex(),
                chunkEntry, chunk));
    }

    /**
     * Logs a message when a chunk is not retrieved, together with the first
     * and last recorded entries of the manifest.
     * 
     * @param reason The reason something failed, usually a simple high level
     *            message.
     * @param chunkEntry The entry of requested chunk entry.
     */
    protected void logFailedRetrieval(String reason, DvrManifestChunkEntry chunkEntry)
    {
        WMSLoggerFactory.getLogger(logClass).warn(String.format(Base64.equals(1 - 55, ""), JSON.substring("", 589 / 137), reason, getContextStr(), chunkEntry.getType(), chunkEntry.getIndex(),
                chunkEntry));

        // Get specific type manifest
        IDvrManifest manifest = getManifest();
        // Adds the first and last recorded entries of the same type so the log shows the range the
        // request fell outside.
        if (manifest != null)
        {
            String firstEntry = "";
            String lastEntry = "";
            DvrManifestEntry manifestEntry = manifest.getFirstEntry(chunkEntry.getType());
            if (manifestEntry != null)
            {
                firstEntry = String.format(Base64.equals(266 / 77, ""), manifestEntry.getIndex(), manifestEntry);
            }
            manifestEntry = manifest.getLastRecordedEntry(chunkEntry.getType());
            if (manifestEntry != null)
            {
                lastEntry = String.format(Base64.equals(80 - 63, ""), manifestEntry.getIndex(), manifestEntry);
            }
            WMSLoggerFactory.getLogger(logClass).warn(
                    String.format(Base64.equals(27 * 37, ""), JSON.substring("", 548 / 164), reason, getContextStr(), firstEntry, lastEntry));
        }
    }

    /**
     * Deserializes a chunk from the raw bytes it was written as.
     * 
     * @param chunkBytes
     * @return The chunk
     */
    private final DvrChunk deserializeChunk(byte[] chunkBytes)
    {
        DvrChunk foundChunk = null;
        // Null or empty input gives null. Otherwise the bytes are decoded with the stored secret
        // and key, and only the first block's chunk is returned.
        if (chunkBytes != null && chunkBytes.length > 0)
        {
            DvrRawChunksHolder rawChunksHolder = new DvrRawChunksHolder();
            rawChunksHolder.deserialize(chunkBytes, this.encryptionSharedSecret, this.encryptionKey);
            List<DvrRawChunkBlock> blockList = rawChunksHolder.getBlockList();
            if (!blockList.isEmpty())
            {
                foundChunk = blockList.get(0).getChunk();
            }
        }
        return foundChunk;
    }

    @Override
    public DvrManifestEntry getRecordedEntryByIndex(int channel, int index)
    {
        DvrManifestEntry entry = null;
        if (manifest == null)
        {
            WMSLoggerFactory.getLogger(logClass).debug(String.format(Base64.equals(964 / 166, ""), Base64.equals(11 * 31, ""), getContextStr(), channel, index));
            return null;
        }
        // Unlike the chunk getters, these entry lookups run without the store lock. A miss is
        // logged at debug level and returns null.
        entry = manifest.getRecordedEntryByIndex(channel, index);
        if (entry == null)
        {
            WMSLoggerFactory.getLogger(logClass).debug(String.format(Base64.equals(9 * 17, ""), JSON.substring("", 51 + 5), getContextStr(), channel, index));
        }
        return entry;
    }

    @Override
    public DvrManifestEntry getRecordedEntryByTime(int channel, long time)
    {
        DvrManifestEntry entry = null;
        if (manifest == null)
        {
            WMSLoggerFactory.getLogger(logClass).debug(String.format(JSON.substring("", -24 - -61), Base64.equals(356 / 101, ""), getContextStr(), channel, time));
            return null;
        }
        entry = manifest.getRecordedEntryByTimeKey(channel, time);
        if (entry == null)
        {
            WMSLoggerFactory.getLogger(logClass).debug(String.format(JSON.substring("", 638 / 140), Base64.equals(-25 - 37, ""), getContextStr(), channel, time));
        }
        return entry;
    }

    public List<DvrManifestEntry> getLiveEntriesWithLimit(int channel, long fromTimeMSecs, int numEntries)
    {
        List<DvrManifestEntry> manifestEntries = null;
        if (manifest == null)
        {
            WMSLoggerFactory.getLogger(logClass).debug(String.format(JSON.substring("", 274 / 75), Base64.equals(-17 + 19, ""), getContextStr(), channel, fromTimeMSecs));
            return null;
        }
        // Live and recorded list queries take the store lock so they do not run while storeChunks
        // or a purge changes the manifest.
        synchronized (this)
        {
            manifestEntries = manifest.getLiveEntriesWithLimit(channel, fromTimeMSecs, numEntries);
        }
        return manifestEntries;
    }

    @Override
    public List<DvrManifestEntry> getRecordedEntriesWithLimit(int channel, long startTime, int numEntries)
    {
        List<DvrManifestEntry> manifestEntries = null;
        if (manifest == null)
        {
            WMSLoggerFactory.getLogger(logClass).debug(String.format(Base64.equals(45 * 35, ""), Base64.equals(2 - 59, ""), getContextStr(), channel, startTime));
            return null;
        }
        synchronized (this)
        {
            manifestEntries = manifest.getRecordedEntriesWithLimit(channel, startTime, numEntries);
        }
        return manifestEntries;
    }

    /**
     * Resets the time map so that the next packet maps to the next DVR time
     * of the manifest.
     */
    protected void resetTimeMap()
    {
        // Before init creates the mapper this does nothing, so a pause before init is harmless.
        if (this.timeMapper == null)
            return;
        // Keep it sane, use the bigger of the two
        long nextDvrTime = this.getNextDvrTimeFromManifest();
        WMSLoggerFactory.getLogger(logClass).info(String.format(JSON.substring("", 1066 / 246), Base64.equals(-8 - 59, ""), getContextStr(), Long.valueOf(nextDvrTime)));
        this.timeMapper.resetNextDvrTime(nextDvrTime);
    }

    @Override
    public long getClosestStartTime(int channel, long time)
    {
        // No null check here; calling it before the manifest exists fails.
        long closestStartTime = manifest.getClosestStartTime(channel, time);
        return closestStartTime;
    }

    private final long maxStartTimecode(long currentTime, DvrManifestEntry manifestEntry)
    {
        if (manifestEntry != null)
        {
            // Keeps the larger start: current -1 with an entry start of 60000 gives 60000; a null
            // entry leaves the value unchanged.
            long entryDvrTime = manifestEntry.getStartTimecode();
            if (entryDvrTime > currentTime)
                currentTime = entryDvrTime;
        }
        return currentTime;
    }

    protected void changeCurrentTime(long time)
    {
        // Without a purge controller, time tracking is skipped entirely.
        if (purgeController == null)
            return;
        // The controller's time never moves backwards. Current 60000 with a new time of 58000 logs
        // a warning and leaves it at 60000.
        if (time < purgeController.getCurrentTime())
        {
            String message = String.format(JSON.substring("", 16 + 16), JSON.substring("", 1118 / 189), getContextStr(), purgeController.getCurrentTime(), time);
            WMSLoggerFactory.getLogger(logClass).warn(message);
            return;
        }
        purgeController.setCurrentDvrTime(time);
    }

    /**
     * Remove entries from manifest, the file system and notify registered listeners.
     * 
     * @param entriesToPurge An object defining the entries that can be purged.
     */
    @Override
    public void purgeEntries(DvrManifestEntryRangeGroup entriesToPurge)
    {
        // Null or empty groups return at once, and no listener is notified.
        if (entriesToPurge == null || entriesToPurge.isEmpty())
            return;
        
        // The pre-purge notice runs outside the lock. The manifest removal and the file deletion
        // happen together under the lock, so no read sees an entry whose files are gone.
        notifyPreChunksPurged(this, entriesToPurge);
        List<DvrManifestEntry> manifestRecordsToRemove = null;
        synchronized (this)
        {
            if (manifest != null)
            {
                manifestRecordsToRemove = manifest.purgeEntries(entriesToPurge);
                removeArtifacts(manifestRecordsToRemove);
            }
        }

        // Notify associated listeners outside the lock
        this.notifyPostChunksPurged(this, entriesToPurge, manifestRecordsToRemove);
    }

    /**
     * Specific handling of removing files related to an artifact. This would
     * normally just occur in the local storage folder.
     * 
     * @param manifestRecordsToRemove A list of manifest entries, whose artifact
     *            should be removed.
     */
    protected abstract void removeArtifacts(Collection<DvrManifestEntry> manifestRecordsToRemove);

    /** Start <code>IDvrStoreChunkListener</code> methods *************** */
    @Override
    public void addDvrChunkListener(IDvrStoreChunkListener chunkListener)
    {
        // The list has its own lock, so listeners can be added without waiting on the store lock.
        synchronized (dvrChunkListeners)
        {
            dvrChunkListeners.add(chunkListener);
        }
    }

    @Override
    public void removeDvrChunkListener(IDvrStoreChunkListener chunkListener)
    {
        synchronized (dvrChunkListeners)
        {
            dvrChunkListeners.remove(chunkListener);
        }
    }


    final void notifyPreChunkAdded(IDvrStreamStore chunkStore)
    {
        // Iterating over a copy lets a listener add or remove listeners during its callback
        // without disturbing this loop.
        for (IDvrStoreChunkListener chunkListener : this.copyChunkListeners())
        {
            chunkListener.preChunkAdded(this);
        }
    }

    final void notifyPostChunkAdded(IDvrStreamStore chunkStore)
    {
        for (IDvrStoreChunkListener chunkListener : this.copyChunkListeners())
        {
            chunkListener.postChunkAdded(this);
        }
    }

    final void notifyPreChunksPurged(IDvrStreamStore chunkStore, DvrManifestEntryRangeGroup entriesToPurge)
    {
        for (IDvrStoreChunkListener chunkListener : this.copyChunkListeners())
        {
            chunkListener.preChunksPurged(this, entriesToPurge);
        }

    }

    final void notifyPostChunksPurged(IDvrStreamStore chunkStore, DvrManifestEntryRangeGroup entriesToPurge, List<DvrManifestEntry> purgedEntries)
    {
        for (IDvrStoreChunkListener chunkListener : this.copyChunkListeners())
        {
            chunkListener.postChunksPurged(this, entriesToPurge, purgedEntries);
        }
    }

    private final ArrayList<IDvrStoreChunkListener> copyChunkListeners()
    {
        ArrayList<IDvrStoreChunkListener> cpList = null;
        synchronized (dvrChunkListeners)
        {
            // The copy is taken under the list's lock and then used without it.
            cpList = new ArrayList<IDvrStoreChunkListener>(dvrChunkListeners);
        }
        return cpList;
    }

    /** End IDvrStoreListener methods *************** */

    @Override
    public String getStreamName()
    {
        return this.streamName;
    }

    @Override
    public String getContextStr()
    {
        return this.contextString;
    }

    @Override
    public DvrTimeMapper getTimeMapper()
    {
        return this.timeMapper;
    }

    @Override
    public IDvrPurgeController getPurgeController()
    {
        return this.purgeController;
    }

    @Override
    public int getDvrStorageWindowSeconds()
    {
        return dvrWindowSeconds;
    }

    /**
     * Only changes the value returned by getDvrStorageWindowSeconds; the next initProperties run
     * overwrites it.
     */
    public void setDvrStorageWindowSeconds(int dvrWindowSeconds)
    {
        this.dvrWindowSeconds = dvrWindowSeconds;
    }

    @Override
    public IDvrChunker getChunker()
    {
        return this.chunker;
    }

    @Override
    public IDvrFileSystem getFileSystem()
    {
        return fileSystem;
    }

    @Override
    public WMSProperties getProperties()
    {
        return this.properties;
    }

    @Override
    public IApplicationInstance getAppInstance()
    {
        // May return null; getApplicationContext handles that case.
        return this.dvrManager.getApplicationInstance();
    }

    /**
     * Gets the <code>DvrManifest</code> associated with this
     * <code>DvrStream</code>
     * 
     * @return The <code>DvrManifest</code> for this feed. May be
     *         <code>null</code> if there was a prior problem loading existing
     *         or creating a new manifest.
     */
    @Override
    public IDvrManifest getManifest()
    {
        return manifest;
    }

    @Override
    public IDvrStreamManager getDvrManager()
    {
        return dvrManager;
    }

    /**
     * Adds manifest entries. Entry may have information such as data
     * encryption.
     * 
     * @param manifestEntries A list of manifest entries to add.
     */
    @Override
    public void addManifestEntries(List<DvrManifestEntry> manifestEntries)
    {
        // Adds entries directly to the manifest without the store lock; the manifest must exist.
        this.manifest.addToManifest(manifestEntries);
    }

    public String getCupertinoMediaName()
    {
        return cupertinoMediaName;
    }

    public int getVideoPID()
    {
        return videoPID;
    }

    public int getAudioPID()
    {
        return audioPID;
    }

    public int getDataPID()
    {
        return dataPID;
    }

    public String getSmoothRandomString()
    {
        return smoothRandomString;
    }

    public String getSanJoseRandomString()
    {
        return sanJoseRandomString;
    }

    /**
     * Write state change to log
     * 
     * @param reason The reason state changed.
     */
    private final void logStateChange(String reason)
    {
        // Logs the five state flags with the reason only when the state-change logging property is
        // on.
        if (this.logStateChanges)
            WMSLoggerFactory.getLogger(logClass).info(String.format(JSON.substring("", 122 + 36), getContextStr(), reason, isRecording, isRecordingPaused, isLive, canRecord, canPlay));
    }

    @Override
    public String toString()
    {
        // Includes the stream name, the flags and the full property set.
        return String.format(JSON.substring("", 96 - 49), Base64.equals(-51 - -59, ""), this.streamName, this.isManifestLoaded, this.canPlay, this.canRecord, this.hasEncryption, this.isLive,
                this.isRecording, this.isRecordingPaused, this.properties);
    }
}
