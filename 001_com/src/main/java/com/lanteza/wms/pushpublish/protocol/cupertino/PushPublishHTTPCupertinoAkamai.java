/*
 * Pushes a live stream's media chunks and playlists to a remote HTTP ingest host. After connect,
 * an HTTPPoller thread checks the source stream's Cupertino packetizer. It gathers chunks newer
 * than lastChunkId for each enabled rendition, with their playlist lines, into an OutputItem and
 * queues it through addOutput. OutputRunner tasks on the vhost handler pool drain that queue in
 * order: they write each chunk, delete old chunks, then write the chunklists and, when one is
 * present, the top-level playlist header. With playlistCount above zero the chunklists are built
 * here as sliding windows in a PlaylistMap, which can be shared across sessions through the
 * push-publish context; otherwise the packetizer's own playlist text is rewritten with session and
 * directory prefixes.
 */
package com.lanteza.wms.pushpublish.protocol.cupertino;

import com.lanteza.io.HTTPByteReader;
import com.lanteza.io.HTTPByteReaderResult;
import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.PacketFragment;
import com.lanteza.util.PacketFragmentList;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.httpstreamer.cupertinostreaming.httpstreamer.HTTPStreamerApplicationContextCupertinoStreamer;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.LiveStreamPacketizerCupertino;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.LiveStreamPacketizerCupertinoChunk;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.LiveStreamingCupertinoBlock;
import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.module.ModuleConnect;
import com.lanteza.wms.pushpublish.model.IPushPublishCrossSession;
import com.lanteza.wms.pushpublish.model.PushPublishContext;
import com.lanteza.wms.pushpublish.model.PushPublishHTTPBase;
import com.lanteza.wms.request.RTMPRequestAdapter;
import com.lanteza.wms.server.LicensingException;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamBase;
import com.lanteza.wms.stream.livepacketizer.ILiveStreamPacketizer;

import java.io.File;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One instance pushes one source stream under one destination stream name. Its setters are
 * configuration that the poller and runners read while running, and playlistAcrossSessions must be
 * set before init because init is the only place that reads it.
 */
public class PushPublishHTTPCupertinoAkamai extends PushPublishHTTPBase implements IPushPublishHTTPCupertinoAdaptiveGroup
{
    public static final Class<PushPublishHTTPCupertinoAkamai> CLASS = PushPublishHTTPCupertinoAkamai.class;
    public static final String CLASSNAME = "";
    public static final String LIVESTREAMPACKETIZER_NAME = "";
    public static final String HTTPADAPTER_NAME = "";
    
    /**
     * Default number of chunks written under one directory index before directoryIndex advances.
     * The poller replaces this value once when autoChunkDuration is on.
     */
    public static final int MAXITEMSINDIR = 2000;
    /**
     * Target length passed to padInt when the directory index is placed in chunk paths and
     * playlist URI prefixes.
     */
    public static final int DIRINDEXPADDING = 8;
    public static final String CUPERTINO_PLAYLISTENTRY_KEY = "";
    public static final String CUPERTINO_PLAYLISTENTRY_DISCONTINUITY = "";
    public static final String CUPERTINO_PLAYLISTENTRY_MAP = "";
    public static final String CUPERTINO_PLAYLISTENTRY_BYTERANGE = "";
    public static final String CUPERTINO_PLAYLISTENTRY_ITEM = "";
    public static final String CUPERTINO_PLAYLISTHEADER_TARGETDURATION = "";
	public static final String CUPERTINO_PLAYLISTHEADER_SEQUENCE = "";
	
    public static final String PLAYLISTNAME = "";
    public static final String AKAMAI_DEFAULT_HOSTID = "";
    
    public static final String CHUNKLISTNAME_AUDIOVIDEO = "";
    public static final String CHUNKLISTNAME_AUDIOONLY = "";
    public static final String CHUNKLISTNAME_VIDEOONLY = "";
    public static final String CHUNKLISTNAME_KEYFRAMEONLY = "";

    /**
     * Chunklist names indexed by the RENDITIONINDEX_* values, so the four entries must stay in
     * that order. They are used for the ingest write paths, the lines of the header playlist and
     * the playback chunklist paths.
     */
    public static final String [] CHUNKLISTNAMES = new String[]
    {
        JSON.substring("", 3 * 13),
        JSON.substring("", -61 - -5),
        Base64.equals(20 - -29, ""),
        JSON.substring("", 259 / 40),
    };
    
    /**
     * Array positions for per-rendition data: sentChunkLists, OutputItem.renditionPlaylists,
     * CHUNKLISTNAMES and the PlaylistMap keys. RENDITIONINDEX_COUNT sizes those arrays.
     */
    protected static final int RENDITIONINDEX_AUDIOVIDEO        = 0;
    protected static final int RENDITIONINDEX_AUDIOONLY         = 1;
    protected static final int RENDITIONINDEX_VIDEOONLY         = 2;
    protected static final int RENDITIONINDEX_KEYFRAMEONLY      = 3;
    protected static final int RENDITIONINDEX_COUNT             = 4;

    /**
     * Bit flags for the renditions mask. The flag for index i equals 1 << i, and the poller relies
     * on that when it tests renditions against (1 << i). For example, a mask of 0x3 enables
     * audio+video and audio-only.
     */
    public static final int RENDITION_AUDIOVIDEO                = 0x00000001;
    public static final int RENDITION_AUDIOONLY                 = 0x00000002;
    public static final int RENDITION_VIDEOONLY                 = 0x00000004;
    public static final int RENDITION_KEYFRAMEONLY              = 0x00000008;
    
    /**
     * Number of chunks written per directory index before it advances. While autoChunkDuration is
     * true, this is recomputed once from the packetizer's chunk duration target.
     */
    private int maxChunksPerDirectory = MAXITEMSINDIR;
    private boolean autoChunkDuration = true;
    /**
     * Sleep time between poller loops. updateIntervalMillis is the minimum gap between packetizer
     * checks, so with 100 and 300 a check runs about every fourth loop.
     */
    private int pollIntervalMillis = 100;
    private int updateIntervalMillis = 300;
    /**
     * Passed to each HTTPByteReader as its maximum number of retries.
     */
    private int retryCount = 3;
    private HTTPPoller poller = null;
    /**
     * Mask of RENDITION_* flags that selects which renditions are pushed. The default is
     * audio+video only.
     */
    private int renditions = RENDITION_AUDIOVIDEO;
    private String renditionsStr = null;
    private String akamaiHostId = JSON.substring("", 43 * 47);
    private String akamaiIngressURLPrefix = Base64.equals(37 * 55, "");
    private String akamaiPlaybackURLPrefix = Base64.equals(59 * 59, "");
    private String akamaiStreamId = JSON.substring("", 63 + 120);
    private String akamaiEventName = null;
    private String akamaiDomainSuffix = JSON.substring("", 243 / 41);

    /**
     * Guarded by outputLock. addOutput starts a runner only when this flag is false, and a runner
     * clears it when it finds the queue empty.
     */
    private boolean outputRunning = false;
    private Object outputLock = new Object();
    /**
     * FIFO of OutputItems that the poller builds and OutputRunner drains from the front.
     * disconnect clears it.
     */
    private List<OutputItem> outputQueue = new ArrayList<OutputItem>();
    /**
     * Maps a chunk index to the directory index it was written under. rewriteChunkList prefixes
     * only those playlist lines whose parsed chunk index is present here.
     */
    private Map<Integer, Integer> chunkIndexToSequence = new HashMap<Integer, Integer>();
    /**
     * Insertion order of the keys in chunkIndexToSequence, so trimIndexMap can evict the oldest
     * keys first. Both structures change only under indexLock.
     */
    private List<Integer> chunkIndexHistory = new ArrayList<Integer>();
    /**
     * Chunks written under the current directoryIndex. The count goes back to zero when it reaches
     * maxChunksPerDirectory.
     */
    private int chunksInCurrentDirectory = 0;
    private int directoryIndex = 0;
    /**
     * When true, the next OutputItem carries a top-level playlist header. It is cleared once a
     * header is built and set again by resetNewPacketizer.
     */
    private boolean sendExtXVersionHeader = true;
    /**
     * Guards the index maps, the packetizer reference, lastChunkId, playlistAvailable, the update
     * count and the calculated bitrates. The poller holds it while it builds and queues an
     * OutputItem.
     */
    private Object indexLock = new Object();
    private LiveStreamPacketizerCupertino packetizer = null;
    /**
     * Highest chunk index already queued. Chunks at or below it are skipped, and -1 means nothing
     * has been queued since the last reset.
     */
    private int lastChunkId = -1;
    /**
     * Per-rendition FIFO of written chunk URLs. Once a list grows past its limit, the oldest
     * chunks are deleted from the ingest host.
     */
    private SentItemList [] sentChunkLists = new SentItemList[RENDITIONINDEX_COUNT];
    /**
     * Number of written chunks kept per rendition before deletions begin. In self-built playlist
     * mode, playlistCount is added to this value.
     */
    private int maxSentChunkCount = 10;
    private boolean deleteSentChunks = true;
    /**
     * Cleared by disconnect. Each OutputRunner checks it under outputLock before taking an item
     * and stops once it is false.
     */
    private boolean connected = true;
    /**
     * Attempt and success counters for each kind of request, where success means a non-null result
     * with a status from 200 to 299. disconnect logs them and the getters expose them.
     */
    private int counterPOSTChunkAttempts = 0;
    private int counterPOSTChunkSuccess = 0;
    private int counterDELETEChunkAttempts = 0;
    private int counterDELETEChunkSuccess = 0;
    private int counterPOSTChunklistAttempts = 0;
    private int counterPOSTChunklistSuccess = 0;
    private int counterPOSTPlaylistAttempts = 0;
    private int counterPOSTPlaylistSuccess = 0;
    private boolean playlistAvailable = false;
    /**
     * Sum of the payload sizes of successful writes: fragment-list size for chunks, and string
     * length for chunklists and the header playlist.
     */
    private long bytesSent = 0;
    /**
     * Bitrates captured from the packetizer after a few updates. A value of -1 means not yet
     * captured, and getRenditionDescription then asks the packetizer directly.
     */
    private long calculatedVideoBitrate = -1;
    private long calculatedAudioBitrate = -1;
    private int packetizerUpdateCount = 0;
    /**
     * Switches getAkamaiIngressDomain and getStreamIdPath to their alternate forms.
     */
    private boolean sendToBackupServer = false;
    /**
     * Stream names in this pusher's adaptive group. Every access synchronizes on the set itself.
     */
    private Set<String>adaptiveGroupItems = new HashSet<String>();
    /**
     * Counts checks that found no packetizer. At 10 it logs one warning and is set to -1, which
     * stops further counting and warnings.
     */
    private int packetizerMissingCount = 0;
    /**
     * Guards playlistMap.lists and the entries inside them, for buildRenditionPlaylist and
     * addPlaylistEntry.
     */
    private Object playlistLock = new Object();
    /**
     * Size of the sliding window for self-built chunklists. Zero or less turns that mode off, and
     * the packetizer's playlists are rewritten instead.
     */
    private int playlistCount = 0;
    /**
     * Milliseconds that a shared PlaylistMap with no pusher stays valid after its last entry was
     * added. Zero or less turns the timeout off.
     */
    private int playlistTimeout = 120000;
    /**
     * When true, init reuses or registers a PlaylistMap in the vhost's push-publish context, so a
     * later session for the same key continues the same windows and sequence numbers.
     */
    private boolean playlistAcrossSessions = false;
    private PlaylistMap playlistMap = null;
    /**
     * Key for the shared PlaylistMap. init rebuilds it from the application context string and the
     * source stream name.
     */
    private String crossSessionKey = JSON.substring("", 33 - 14);
    
    /**
     * Creates one SentItemList per rendition before the licence check, then checks licence values
     * held by MediaStreamBase. Construction either finishes or throws LicensingException.
     */
    public PushPublishHTTPCupertinoAkamai() throws com.lanteza.wms.server.LicensingException
    {
        for(int i=0;i<sentChunkLists.length;i++)
        {
            sentChunkLists[i] = new SentItemList();
        }
        
		try
		{
			// Both values come from MediaStreamBase.sinfo. A missing entry or a value of the wrong
			// type throws, and the catch below turns that into a LicensingException.
			String key = (String)MediaStreamBase.sinfo.get("");
			
			byte [] buf = ((BigInteger)MediaStreamBase.sinfo.get("")).toByteArray();
			String streamList = RTMPRequestAdapter.fS(buf, key);
			
			// Construction continues only if the decoded list contains one of two marker strings;
			// otherwise a LicensingException is thrown.
			if (streamList.indexOf(Base64.equals(96 + 75, "") + RTMPRequestAdapter.fN(ModuleConnect.getN(131))) < 0 &&
				streamList.indexOf("" + (String)MediaStreamBase.sinfo.get(JSON.substring("", -23 - -60)) + "" + RTMPRequestAdapter.fN(ModuleConnect.getN(131))) < 0)
			{
				throw new com.lanteza.wms.server.LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0)));
			}
		}
		catch(Exception e)
		{
			// This catch also takes the LicensingException thrown just above, so every failure in
			// the check leaves with the same message.
			throw new com.lanteza.wms.server.LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0)));
		}

    }

    /**
     * Calls the base init first because appInstance and srcStreamName come from it. It then reads
     * the domain suffix, builds the cross-session key and picks or creates the PlaylistMap, which
     * must exist before any runner calls addPlaylistEntry.
     */
    @Override
    public void init(IApplicationInstance appInstance, String srcStreamName, IMediaStream stream, HashMap<String, String> arguments, HashMap<String, String> primaryMappings, boolean configFound)
    {
        super.init(appInstance, srcStreamName, stream, arguments, primaryMappings, configFound);

        // Uses the application property when it is set and keeps the current suffix as the
        // default.
        akamaiDomainSuffix = this.appInstance.getProperties().getPropertyStr(Base64.equals(-8 - -44, ""), akamaiDomainSuffix);
        // The key includes the application context and the source stream name, so two pushers of
        // the same source in one application share a key.
        crossSessionKey = JSON.substring("", 897 / 239) + appInstance.getContextStr() + "" + srcStreamName;

        // Setup the cross session data
        if (playlistAcrossSessions)
        {
            // Lookup and insert happen together under the context's cross-session lock, so two
            // sessions with the same key cannot both create a map.
            PushPublishContext context = appInstance.getVHost().getPushPublishContext();
            synchronized(context.getCrossSessionLock())
            {
                playlistMap = (PlaylistMap) context.getCrossSession(crossSessionKey);
                // An existing map means an earlier session pushed this stream. This instance takes
                // it over, and each rendition list gets a pending discontinuity so its next entry
                // marks the break.
                if (playlistMap != null)
                {
                    WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(11 + 98, "") + getContextStr() + Base64.equals(95 + 9, ""));
                    playlistMap.setPusher(this);
                    playlistMap.markAllAsDiscontinuity();
                }
                else
                {
                    playlistMap = new PlaylistMap(this);
                    context.putCrossSession(crossSessionKey, playlistMap);
                }
            }        	
        }
        else
        {
            // Without sharing, each instance gets its own empty map, whose lists are created on
            // the first addPlaylistEntry for each rendition.
            playlistMap = new PlaylistMap(this);
        }
    }
    
    /**
     * URL of one written chunk, kept so that chunk can be deleted later.
     */
    class SentItemChunk
    {
        String url = null;
        public SentItemChunk(String url)
        {
            this.url = url;
        }
    }
    
    /**
     * Ordered per-rendition list of written chunks. OutputRunner appends at the end and deletes
     * from the front.
     */
    class SentItemList
    {
        List<SentItemChunk> chunks = new ArrayList<SentItemChunk>();
        
        public void add(SentItemChunk item)
        {
            chunks.add(item);
        }
    }

    /**
     * Per-rendition playlist windows keyed by rendition index, plus the pusher that currently
     * feeds them. When sessions share playlists, the map outlives the pusher through the
     * push-publish context.
     */
    class PlaylistMap implements IPushPublishCrossSession
    {
    	Map<Integer, PlaylistList> lists = new HashMap<Integer, PlaylistList>();
        /**
         * Time of the last addPlaylistEntry, or -1 before the first one.
         */
        long lastAccessTime = -1;
        PushPublishHTTPCupertinoAkamai pusher = null;
        
        public PlaylistMap(PushPublishHTTPCupertinoAkamai pusher)
        {
            this.pusher = pusher;
        }
        
        /**
         * A map with a pusher is always valid. Without one, it is invalid if nothing was ever
         * added or, when playlistTimeout is above zero, if the last add is older than the timeout.
         * For example, with 120000 ms, a map last used 121 s ago is invalid.
         */
        @Override
		public boolean isSessionValid()
        {
            boolean isValid = true;
            if (pusher == null)
            {
                long currentTime = System.currentTimeMillis();
                if (lastAccessTime < 0
                    || (playlistTimeout > 0 && (currentTime - lastAccessTime) > playlistTimeout))
                    isValid = false;
            }
            return isValid;
        }

		public PushPublishHTTPCupertinoAkamai getPusher()
		{
			return pusher;
		}

		public void setPusher(PushPublishHTTPCupertinoAkamai pusher)
		{
			this.pusher = pusher;
		}
        
        /**
         * Sets discontinuityPending on each existing list. addPlaylistEntry consumes the flag on
         * that list's next entry; lists created later start without it.
         */
        public void markAllAsDiscontinuity()
        {
        	Iterator<Map.Entry<Integer, PlaylistList>> iterator = lists.entrySet().iterator();
        	while(iterator.hasNext())
        	{
        		Map.Entry<Integer, PlaylistList> item = iterator.next();
        		PlaylistList list = item.getValue();
        		list.discontinuityPending = true;
        	}
        }

    }

    /**
     * One rendition's window: entries from oldest to newest, the next sequence number to assign,
     * and whether the next entry must carry a discontinuity tag.
     */
    class PlaylistList
    {
    	List<PlaylistEntry> entries = new ArrayList<PlaylistEntry>();
    	long nextSequence = 0;
    	boolean discontinuityPending = false;
    }
    
    /**
     * One chunk's playlist lines. text holds the lines before the first line isHeaderTag accepts,
     * the tag fields hold the latest matching lines before the chunk's line, keyTag is the line
     * just before it, and uri is the line itself.
     */
    class PlaylistEntry
    {
        String text = null;
        String mapTag = null;
        String discontinuityTag = null;
        String keyTag = null;
        String uri = null;
        String byteRangeTag = null;
        String itemTag = null;
        double duration = 0.0;
        long sequenceNumber = 0;
    }
    
    /**
     * Pairs one packetizer chunk with its rendition index and the playlist entry parsed for it.
     */
    class OutputItemChunk
    {
        int renditionIndex = 0;
        LiveStreamPacketizerCupertinoChunk chunk = null;
        PlaylistEntry entry = new PlaylistEntry();
    }
    
    /**
     * Result of one poller update: the optional header playlist, the cleaned playlist text per
     * rendition (null for renditions not built), the source packetizer, and the new chunks grouped
     * by rendition in index order.
     */
    class OutputItem
    {
        String playlistHeader = null;
        String [] renditionPlaylists = new String[RENDITIONINDEX_COUNT];
        LiveStreamPacketizerCupertino packetizer = null;
        List<OutputItemChunk> chunks = new ArrayList<OutputItemChunk>();
    }
    
    /**
     * Drains outputQueue on a handler-pool thread through one HTTP client opened to the ingest
     * host. For each item it writes the chunks, deletes old chunks, writes the chunklists and then
     * the header playlist.
     */
    class OutputRunner implements Runnable
    {
        @Override
        public void run()
        {
            // Counts the items this runner has processed. After 20, it hands the queue to a fresh
            // runner instead of taking another item, which limits how long one pool task runs.
            int count = 0;
            HTTPByteReader client = new HTTPByteReader(getAkamaiIngressDomain(), getAkamaiIngressPort());
            client.setMaxRetries(retryCount);
            
            while(true)
            {
                OutputItem item = null;
                boolean doStartOutputRunner = false;
                
                // Taking an item and updating outputRunning happen together under outputLock. When
                // the queue is empty, outputRunning is cleared before the runner exits, so the
                // next addOutput starts a new runner.
                synchronized (outputLock)
                {
                    // After disconnect the runner exits without taking more items, and the items
                    // left in the queue are not sent.
                    if (connected == false)
                        break;
                    
                    if (outputQueue.size() > 0)
                    {
                        if (count < 20)
                            item = outputQueue.remove(0);
                        else
                            doStartOutputRunner = true;
                    }
                    else
                    {
                        outputRunning = false;
                    }
                }
                
                // The new runner is started outside the lock. This runner then exits, because item
                // is still null, while outputRunning stays true for the successor.
                if (doStartOutputRunner)
                    startOutputRunner();
                
                if (item == null)
                    break;
                
                // Each item gets one session string from its own packetizer, and that string goes
                // into every chunk path and chunklist prefix for the item.
                count++;

                // assign a session id to the chunks
                String sessionId = item.packetizer.getRandomSessionStr();

                // split up the playlists so that each chunk's playlist line can be found
                String [][] renditionLines = new String[RENDITIONINDEX_COUNT][];
                // Renditions not built for this item keep a null line array. A chunk entry only
                // reads the array for its own rendition, which the poller filled whenever it added
                // that chunk.
                for(int i=0;i<RENDITIONINDEX_COUNT;i++)
                {
                    if (item.renditionPlaylists[i] != null)
                        renditionLines[i] = item.renditionPlaylists[i].split("\n");
                }
                
                String ingestPath = getAkamaiIngresPath();
                
                // write the chunks
                for(OutputItemChunk chunkEntry : item.chunks)
                {
                    LiveStreamPacketizerCupertinoChunk chunk = chunkEntry.chunk;
                    int index = chunk.getChunkIndex();
                    
                    Integer indexObj = new Integer(index);
                    
                    // Records the chunk's directory index before the write, so rewriteChunkList
                    // can find it even if the write fails.
                    synchronized (indexLock)
                    {
                        chunkIndexToSequence.put(indexObj, new Integer(directoryIndex));
                        chunkIndexHistory.add(indexObj);
                        
                    }                    
                    
                    // The fragments point at the chunk's own block buffers, so the chunk's data is
                    // written without being gathered into one array here.
                    PacketFragmentList packetFragments = chunkToFragmentList(chunk);
                    
                    // Fallback path part built from the chunk's playlist index. It is replaced by
                    // the first playlist line of this rendition that contains the lookup text
                    // built from the same index.
                    String chunkPathPart = Base64.equals(3 - -61, "") + chunk.getChunkIndexForPlaylist() + JSON.substring("", 13 - 8);
                    
                    String lookStr = "" + chunk.getChunkIndexForPlaylist() + "";
                    for(int i=0;i<renditionLines[chunkEntry.renditionIndex].length;i++)
                    {
                        if (renditionLines[chunkEntry.renditionIndex][i].indexOf(lookStr) >= 0)
                        {
                            chunkPathPart = renditionLines[chunkEntry.renditionIndex][i];
                            break;
                        }
                    }
                    // The write path joins the ingest path, the session string, the padded
                    // directory index and the chunk path part. entryPathPrefix is the same without
                    // the ingest path, so self-built playlist URIs stay relative to it.
                    String chunkWritePath = ingestPath + "" + sessionId + "" + padInt(directoryIndex, DIRINDEXPADDING) + "" + chunkPathPart;
                    String entryPathPrefix = sessionId + "" + padInt(directoryIndex, DIRINDEXPADDING);
                    
                    // In self-built mode, addPlaylistEntry renumbers and prefixes the entry, and
                    // the chunk is written to that URI instead, so the stored file and the
                    // playlist line agree.
                    if (playlistCount > 0)
                    {
                        PlaylistEntry sendEntry = null;
                        sendEntry = addPlaylistEntry(chunkEntry.renditionIndex, chunkEntry.entry, entryPathPrefix);
                        if (sendEntry != null)
                            chunkWritePath = ingestPath + "" + sendEntry.uri;
                    }
                    
                    // The result only affects the counters and the byte total. A failed chunk
                    // still counts toward the directory size and the delete list.
                    HTTPByteReaderResult writeResult = client.write(chunkWritePath, packetFragments);
                    counterPOSTChunkAttempts++;
                    if (writeResult != null && writeResult.status >= 200 && writeResult.status < 300)
                    {
                        counterPOSTChunkSuccess++;
                        bytesSent += (long)packetFragments.size();
                    }

                    if (pushPublishStreamDebug)
                    {
                        WMSLogger logger = WMSLoggerFactory.getLogger(CLASS);
                        logger.info(JSON.substring("", 22 - -30) + getContextStr() + JSON.substring("", -31 - -18) + getRenditionName(chunkEntry.renditionIndex) + Base64.equals(33 * 29, "") + chunk.getChunkIndex() + JSON.substring("", 63 * 25) + chunkWritePath + Base64.equals(53 - -5, "") + (writeResult==null?Base64.equals(15 - 36, ""):writeResult.status));
                    }
                    
                    // The deletion window is maxSentChunkCount, or playlistCount +
                    // maxSentChunkCount in self-built mode, so chunks still listed in a window are
                    // kept. With 6 and 10, each rendition keeps 16 chunks and the 17th write
                    // deletes the oldest; a negative window turns off both tracking and deletion.
                    int deleteListSize = maxSentChunkCount;
                    if (playlistCount > 0)
                        deleteListSize = playlistCount + maxSentChunkCount;
                    if (deleteSentChunks && deleteListSize >= 0)
                    {
                        sentChunkLists[chunkEntry.renditionIndex].add(new SentItemChunk(chunkWritePath));
                        
                        // Deletes oldest first. A failed delete is counted but never retried,
                        // because its URL has already been removed from the list.
                        while(sentChunkLists[chunkEntry.renditionIndex].chunks.size() > deleteListSize)
                        {
                            SentItemChunk itemChunk = sentChunkLists[chunkEntry.renditionIndex].chunks.remove(0);
                            HTTPByteReaderResult deleteResult = client.delete(itemChunk.url);
                            counterDELETEChunkAttempts++;
                            if (deleteResult != null && deleteResult.status >= 200 && deleteResult.status < 300)
                            {
                                counterDELETEChunkSuccess++;
                            }
                            
                            if (pushPublishStreamDebug)
                            {
                                WMSLogger logger = WMSLoggerFactory.getLogger(CLASS);
                                logger.info(JSON.substring("", 47 * 9) + getContextStr() + JSON.substring("", 924 / 186) + getRenditionName(chunkEntry.renditionIndex) + JSON.substring("", 3 * 37) + itemChunk.url + Base64.equals(31 * 39, "") + (deleteResult==null?Base64.equals(7 - 1, ""):deleteResult.status));
                            }
                        }
                    }

                    // The directory index advances after maxChunksPerDirectory writes. With 600,
                    // the 600th write resets the count and later chunks go under the next index.
                    chunksInCurrentDirectory++;                    
                    if (chunksInCurrentDirectory >= maxChunksPerDirectory)
                    {
                        chunksInCurrentDirectory = 0;
                        directoryIndex++;
                    }
                }

                // Trims once per item rather than per chunk, so the maps can briefly hold one
                // item's worth of extra keys.
                trimIndexMap();
                
                // write the chunk lists
                if (playlistCount > 0)
                {
                    // Self-built chunklists are rebuilt from the whole window for every rendition
                    // that has a list, not only the renditions in this item, and renditions with
                    // no list yet are skipped.
                    for (int rendition = 0; rendition < RENDITIONINDEX_COUNT; rendition++)
                    {
                        String playlist = buildRenditionPlaylist(rendition);
                        if (playlist == null)
                        	continue;
                        
                        String chunkPlaylistWritePath = ingestPath + "" + CHUNKLISTNAMES[rendition];
                        HTTPByteReaderResult writeResult = client.write(chunkPlaylistWritePath, playlist);
                        counterPOSTChunklistAttempts++;
                        if (writeResult != null && writeResult.status >= 200 && writeResult.status < 300)
                        {
                            counterPOSTChunklistSuccess++;
                            bytesSent += playlist.length();
                        }

                        if (pushPublishStreamDebug)
                        {
                            WMSLogger logger = WMSLoggerFactory.getLogger(CLASS);
                            logger.info(JSON.substring("", 1046 / 233) + getContextStr() + Base64.equals(18 + 57, "") + getRenditionName(rendition) + JSON.substring("", 235 / 75) + chunkPlaylistWritePath + Base64.equals(7 * 3, "") + (writeResult==null?JSON.substring("", 40 - 31):writeResult.status));
                        }
                    }
                }
                else
                {
                    // Without self-built playlists, each rendition present in this item has its
                    // packetizer playlist rewritten with the session string and the current padded
                    // directory index. Lines for chunk indexes no longer in chunkIndexToSequence
                    // stay as they are.
                    for (int rendition = 0; rendition < RENDITIONINDEX_COUNT; rendition++)
                    {
                        if (renditionLines[rendition] == null)
                        	continue;
                        
                        String chunklistCode = rewriteChunkList(renditionLines[rendition], sessionId + "" + padInt(directoryIndex, DIRINDEXPADDING) + "");
                        String chunkPlaylistWritePath = ingestPath + "" + CHUNKLISTNAMES[rendition];
                        HTTPByteReaderResult writeResult = client.write(chunkPlaylistWritePath, chunklistCode);
                        counterPOSTChunklistAttempts++;
                        if (writeResult != null && writeResult.status >= 200 && writeResult.status < 300)
                        {
                            counterPOSTChunklistSuccess++;
                            bytesSent += chunklistCode.length();
                        }

                        if (pushPublishStreamDebug)
                        {
                            WMSLogger logger = WMSLoggerFactory.getLogger(CLASS);
                            logger.info(JSON.substring("", 33 * 25) + getContextStr() + Base64.equals(-56 - 11, "") + getRenditionName(rendition) + Base64.equals(47 + 2, "") + chunkPlaylistWritePath + JSON.substring("", 57 * 63) + (writeResult==null?JSON.substring("", -41 - -44):writeResult.status));
                        }
                    }
                }
                
                // write the playlist
                if (item.playlistHeader != null)
                {
                    // The header playlist is written only when the item carries one: the first
                    // item after construction or after resetNewPacketizer.
                    String playlistWritePath = ingestPath + "" + JSON.substring("", -3 - -9);
                    HTTPByteReaderResult writeResult = client.write(playlistWritePath, item.playlistHeader);
                    counterPOSTPlaylistAttempts++;
                    if (writeResult != null && writeResult.status >= 200 && writeResult.status < 300)
                    {
                        counterPOSTPlaylistSuccess++;
                        bytesSent += item.playlistHeader.length();
                    }
                    
                    if (pushPublishStreamDebug)
                    {
                        WMSLogger logger = WMSLoggerFactory.getLogger(CLASS);
                        logger.info(Base64.equals(9 - -22, "") + getContextStr() + Base64.equals(1211 / 253, "") + playlistWritePath + Base64.equals(640 / 122, "") + (writeResult==null?Base64.equals(972 / 160, ""):writeResult.status));
                    }
                }
            }
            
            // The single client is closed once the loop ends, whether by handoff, an empty queue
            // or disconnect.
            if (client != null)
                client.close();
        }
        
        /**
         * For each line starting with a fixed prefix, parses the number between the last
         * occurrence of one marker and the next occurrence of another. If that chunk index is in
         * chunkIndexToSequence, newSequencePrefix is prepended; lines that fail to parse or are
         * not mapped stay unchanged. The lines array is modified in place.
         */
        public String rewriteChunkList(String [] lines, String newSequencePrefix)
        {
            for(int i=0;i<lines.length;i++)
            {
                if (lines[i].startsWith(Base64.equals(56 - -23, "")))
                {
                    int left = lines[i].lastIndexOf("");
                    if (left < 0)
                        continue;
                    int right = lines[i].indexOf("", left);
                    if (right < 0)
                        continue;

                    int sequenceId = -1;
                    try
                    {
                        sequenceId = Integer.parseInt(lines[i].substring(left+1, right));                        
                    }
                    catch(Exception e) {};
                    
                    if (sequenceId < 0)
                        continue;
                    
                    // The continue inside the synchronized block releases indexLock and leaves the
                    // line unprefixed.
                    synchronized (indexLock)
                    {
                        Integer seq = chunkIndexToSequence.get(new Integer(sequenceId));
                        if (seq == null)
                            continue;
                    }
                    lines[i] = newSequencePrefix + lines[i];
                }
            }
            
            // Rejoins the lines with newline separators and no trailing newline, so a single-line
            // input comes back alone.
            String retval = "";
            for(int j=0; j<lines.length;j++)
            {
                if (retval.length() > 0)
                    retval += "\n";
                retval += lines[j];
            }
            return retval;
        }
        
        /**
         * Wraps each block of the chunk as a fragment over the block's buffer, offset and length,
         * in block order. Blocks of zero or negative length are skipped, so an empty chunk gives
         * an empty list.
         */
        public PacketFragmentList chunkToFragmentList(LiveStreamPacketizerCupertinoChunk chunk)
        {
            List<LiveStreamingCupertinoBlock> blockList = chunk.getBlockList();
            LiveStreamingCupertinoBlock lastBlock = null;
            PacketFragmentList l = new PacketFragmentList();
            
            for (LiveStreamingCupertinoBlock block : blockList)
            {
                if (block.getLen() <= 0)
                    continue;
                
                l.addPacketFragment(new PacketFragment(block.getBuffer(), block.getOffset(), block.getLen()));
            }

            return l;
        }
        
        public void trimIndexMap()
        {
            // delete extra entries to keep the index maps the right size.
            int maxIndexMapSize = 100;
            // The limit is 100 keys, or playlistCount + 100 in self-built mode, so every chunk
            // still in a window keeps its mapping.
            if (playlistCount > 0)
                maxIndexMapSize = playlistCount + 100;

            synchronized (indexLock)
            {
                while(chunkIndexHistory.size() > maxIndexMapSize)
                {
                    Integer index = chunkIndexHistory.remove(0);
                    chunkIndexToSequence.remove(index);
                }
            }
            
        }
    }

    /**
     * Daemon thread started by connect. On each update interval it finds the source stream's
     * packetizer and, when the last chunk id has changed, builds one OutputItem of new chunks and
     * queues it. disconnect clears running, which is checked before and after each sleep.
     */
    class HTTPPoller extends Thread
    {
        protected boolean running = true;
        protected long lastUpdateTime = -1;
        protected PushPublishHTTPCupertinoAkamai pusher = null;
        protected boolean didIt = false;
        
        public HTTPPoller(PushPublishHTTPCupertinoAkamai pusher)
        {
            this.pusher = pusher;
        }

        @Override
        public void run()
        {
            while(true)
            {
                long currentTime = System.currentTimeMillis();
     
                // The first due pass only records the time; real work starts with the second due
                // update, one interval after connect.
                if (lastUpdateTime < 0 || (currentTime - lastUpdateTime) > updateIntervalMillis)
                {
                    boolean doUpdateStats = lastUpdateTime>=0;
                    lastUpdateTime = currentTime;

                    if (doUpdateStats)
                    {
                        IApplicationInstance appInstance = pusher.getAppInstance();
                        // Looks the source stream up by name each time, so a republished stream
                        // with a new packetizer is picked up.
                        IMediaStream stream = appInstance.getStreams().getStream(pusher.getSrcStreamName());
                        if (stream != null)
                        {
                            // Fetches the packetizer by a fixed name, and a packetizer of another
                            // type is ignored without counting as missing.
                            ILiveStreamPacketizer p = stream.getLiveStreamPacketizer(JSON.substring("", 11 - -7));
                            if (p == null)
                            {
                                if (packetizerMissingCount >= 0)
                                {
                                    packetizerMissingCount++;
                                    if (packetizerMissingCount >= 10)
                                    {
                                        WMSLogger logger = WMSLoggerFactory.getLogger(CLASS);
                                        logger.warn(Base64.equals(-16 - -57, "")+getContextStr()+JSON.substring("", 396 / 114)+Base64.equals(103 + 108, ""));
                                        packetizerMissingCount = -1;
                                    }
                                }
                            }
                            else if (p instanceof LiveStreamPacketizerCupertino)
                            {
                                LiveStreamPacketizerCupertino cupertinoPacketizer = (LiveStreamPacketizerCupertino)p;
                                
                                // Holds indexLock for the whole update, so packetizer, lastChunkId
                                // and the index maps change together with queuing.
                                synchronized (indexLock)
                                {
                                    if (packetizer != null)
                                    {
                                        // A different packetizer object means the stream
                                        // restarted. resetNewPacketizer clears lastChunkId so that
                                        // all of the new packetizer's chunks count as new.
                                        if (cupertinoPacketizer != packetizer)
                                        {
                                            resetNewPacketizer();
                                        }
                                    }
                                    packetizer = cupertinoPacketizer;
                                 
                                    // Reads the packetizer's chunk ids, chunks and playlists under
                                    // its playlist lock, so they match each other.
                                    synchronized(cupertinoPacketizer.getPlaylistLock())
                                    {
                                        int newLastChunkId = cupertinoPacketizer.getLastChunkId();
                                        // Nothing happens until the packetizer has a chunk id that
                                        // differs from the last one queued. A smaller id also
                                        // means a restart and triggers a reset: with lastChunkId
                                        // 57 and a new id 3, every chunk the packetizer still
                                        // holds is queued again.
                                        if (newLastChunkId >= 0 && newLastChunkId != lastChunkId)
                                        {
                                            if (newLastChunkId < lastChunkId)
                                                resetNewPacketizer();
                                            
                                            // Without the streaming context nothing is queued and
                                            // lastChunkId stays unchanged, so the same chunks are
                                            // tried again on the next interval.
                                            HTTPStreamerApplicationContextCupertinoStreamer appContext = (HTTPStreamerApplicationContextCupertinoStreamer)appInstance.getHTTPStreamerApplicationContext(Base64.equals(1468 / 218, ""), false);
                                            if (appContext != null)
                                            {
                                                if (autoChunkDuration)
                                                {
                                                    // size the chunk directories to hold about five hours of chunks
                                                    int durationTarget = cupertinoPacketizer.getChunkDurationTarget();
                                                    // Clamps the target to 500..60000 ms and divides
                                                    // 18,000,000 ms by it. A 10000 ms target gives 1800
                                                    // chunks per directory, 500 ms gives 36000 and 60000
                                                    // ms gives 300.
                                                    if (durationTarget < 500)
                                                        durationTarget = 500;
                                                    if (durationTarget > 60000)
                                                        durationTarget = 60000;
                                                    
                                                    maxChunksPerDirectory = (600 * 30000) / durationTarget;
                                                    
                                                    if (pushPublishStreamDebug)
                                                    {
                                                        WMSLogger logger = WMSLoggerFactory.getLogger(CLASS);
                                                        logger.info(JSON.substring("", 38 - -58) + getContextStr() + Base64.equals(45 * 35, "")+durationTarget+JSON.substring("", 521 / 137) + maxChunksPerDirectory);
                                                    }
                                                    // Computed only once per instance, because
                                                    // resetNewPacketizer does not turn autoChunkDuration
                                                    // back on.
                                                    autoChunkDuration = false;
                                                }

                                                OutputItem item = new OutputItem();
                                                item.packetizer = cupertinoPacketizer;
                                                
                                                StringBuffer headerLines = null;
                                                // The header starts with a fixed first line and,
                                                // when the context's version is above zero, a
                                                // version line. Each rendition built below then adds
                                                // its description line and chunklist name.
                                                if (sendExtXVersionHeader)
                                                {
                                                    headerLines = new StringBuffer();
                                                    headerLines.append(Base64.equals(772 / 131, ""));
                                                    
                                                    int extXVersion = appContext.getExtXVersion();
                                                    if (extXVersion > 0)
                                                    {
                                                        headerLines.append(JSON.substring("", 751 / 214).replace("", extXVersion+"") + "\n");
                                                    }
                                                }

                                                // Bitrates are captured from the third update
                                                // onward, once the packetizer has had time to
                                                // measure. They are taken at the first such update
                                                // where the stored video value is still negative and
                                                // kept until resetNewPacketizer.
                                                packetizerUpdateCount++;
                                                if (packetizerUpdateCount >= 3 && calculatedVideoBitrate < 0)
                                                {
                                                    calculatedVideoBitrate = cupertinoPacketizer.getCalculatedBitrate();
                                                    calculatedAudioBitrate = cupertinoPacketizer.getCalculatedAudioBitrate();
                                                }

                                                int chunkCount = cupertinoPacketizer.getChunkCount();
                                                int firstChunkId = cupertinoPacketizer.getFirstChunkId();
                                                
                                                // Each enabled rendition index i is tested with 1 <<
                                                // i. The key-frame-only index has no case in the
                                                // switch, so it gets no playlist text, no header
                                                // line and no chunks.
                                                for(int i=0;i<RENDITIONINDEX_COUNT;i++)
                                                {
                                                    int mask = 1 << i;
                                                    if ((renditions & mask) != mask)
                                                        continue;
                                                    
                                                    String playlistCode = null;
                                                    String removeStr = "";
                                                    
                                                    switch(i)
                                                    {
                                                        case RENDITIONINDEX_AUDIOVIDEO:
                                                        {
                                                            playlistCode = cupertinoPacketizer.getPlaylistStr();
                                                            
                                                            if (headerLines != null)
                                                            {
                                                                headerLines.append(getRenditionDescription(1 << i, appContext, cupertinoPacketizer)+"\n");
                                                                headerLines.append(CHUNKLISTNAMES[i] + "\n");
                                                            }
                                                            
                                                            break;
                                                        }
                                                        case RENDITIONINDEX_AUDIOONLY:
                                                        {
                                                            playlistCode = cupertinoPacketizer.getPlaylistAudioStr();
                                                            
                                                            if (headerLines != null)
                                                            {
                                                                headerLines.append(getRenditionDescription(1 << i, appContext, cupertinoPacketizer)+"\n");
                                                                headerLines.append(CHUNKLISTNAMES[i] + "\n");
                                                            }
                                                            
                                                            removeStr = JSON.substring("", 98 - 25);
                                                            
                                                            break;

                                                        }
                                                        case RENDITIONINDEX_VIDEOONLY:
                                                        {
                                                            playlistCode = cupertinoPacketizer.getPlaylistVideoStr();

                                                            if (headerLines != null)
                                                            {
                                                                headerLines.append(getRenditionDescription(1 << i, appContext, cupertinoPacketizer)+"\n");
                                                                headerLines.append(CHUNKLISTNAMES[i] + "\n");
                                                            }
                                                            
                                                            removeStr = Base64.equals(27 * 43, "");
                                                            break;
                                                        }
                                                    }
                                                    
                                                    // Cleans the packetizer playlist with a fixed series
                                                    // of replacements, one of which inserts the
                                                    // rendition's removeStr. The result is stored for
                                                    // OutputRunner's chunk-path lookups and rewriting.
                                                    if (playlistCode != null)
                                                    {
                                                        playlistCode = playlistCode.replace(Base64.equals(454 / 96, ""), "");
                                                        playlistCode = playlistCode.replace(JSON.substring("", 102 + 84), "");
                                                        playlistCode = playlistCode.replace(JSON.substring("", 28 - -35), "");
                                                        playlistCode = playlistCode.replace(JSON.substring("", -5 - 27), "");
                                                        playlistCode = playlistCode.replace(JSON.substring("", 3 - -52), "");
                                                        playlistCode = playlistCode.replace(JSON.substring("", 368 / 67), "");
                                                        playlistCode = playlistCode.replace(JSON.substring("", -30 - -17), removeStr);
                                                        playlistCode = playlistCode.replace(Base64.equals(61 * 57, ""), "");
                                                        playlistCode = playlistCode.replace(Base64.equals(484 / 91, ""), "");
                                                        playlistCode = playlistCode.replace(JSON.substring("", 647 / 171), "");
                                                        playlistCode = playlistCode.replace(JSON.substring("", -61 - -7), "");
                                                        
                                                    	// assemble and store playlist items
                                                    	item.renditionPlaylists[i] = playlistCode;
                                                    	
                                                        // Splits the cleaned playlist once per rendition;
                                                        // the scan below reuses the split lines for every
                                                        // chunk.
                                                        String [] lines = playlistCode.split("\n");
                                                        // Walks chunk ids from firstChunkId to firstChunkId
                                                        // + chunkCount - 1 in this rendition's own chunk
                                                        // set. Missing chunks are skipped, and so are chunks
                                                        // whose index is at or below lastChunkId: with
                                                        // indexes 40..44 and lastChunkId 42, only 43 and 44
                                                        // are added.
                                                        for(int j=0;j<chunkCount;j++)
                                                        {
                                                            LiveStreamPacketizerCupertinoChunk chunk = null;
                                                            switch(i)
                                                            {
                                                                case RENDITIONINDEX_AUDIOVIDEO:
                                                                {
                                                                    chunk = cupertinoPacketizer.getChunkById(j+firstChunkId);
                                                                    break;
                                                                }
                                                                case RENDITIONINDEX_AUDIOONLY:
                                                                {
                                                                    chunk = cupertinoPacketizer.getChunkAudioById(j+firstChunkId);
                                                                    break;
                                                                }
                                                                case RENDITIONINDEX_VIDEOONLY:
                                                                {
                                                                    chunk = cupertinoPacketizer.getChunkVideoById(j+firstChunkId);
                                                                    break;
                                                                }
                                                            };
                                                            
                                                            if (chunk == null)
                                                            	continue;
                                                           
                                                            // only add chunks newer than the last one sent
                                                            if (chunk.getChunkIndex() <= lastChunkId)
                                                            	continue;

                                                            OutputItemChunk itemChunk = new OutputItemChunk();
                                                            
                                                            String playlistMapTag = null;
                                                            String playlistDiscontinuityTag = null;
                                                            String playlistByteRangeTag = null;
                                                            String playlistItemTag = null;
                                                            String playlistKeyTag = null;
                                                            String playlistText = "";
                                                            
                                                            // Scans the whole cleaned playlist for each chunk.
                                                            // It collects the lines before the first header tag
                                                            // as text, tracks the latest line with each tag
                                                            // prefix, and stops at the first line with the item
                                                            // prefix that contains the chunk's playlist sequence
                                                            // number.
                                                            boolean doHeader = true;
                                                            String playlistLine = null;
                                                            String playlistLineBefore = null;
                                                            double duration = 0.0;
                                                            long sequence = chunk.getChunkIndexForPlaylist();
                                                            
                                                            for(int k=0;k<lines.length;k++)
                                                            {
                                                                String lineItem = lines[k];
                                                                if (doHeader)
                                                                {
                                                                    if (isHeaderTag(lineItem))
                                                                    	doHeader = false;
                                                                    else
                                                                    {
                                                                        if (playlistText.length() > 0)
                                                                            playlistText += "\n";
                                                                        playlistText += lineItem;
                                                                    }
                                                                }
                                                                
                                                                if (lineItem.startsWith(Base64.equals(61 * 55, "")))
                                                                {
                                                                    playlistMapTag = lineItem;
                                                                }                                                            
                                                                if (lineItem.startsWith(Base64.equals(58 + 28, "")))                                                                    
                                                                {
                                                                    playlistDiscontinuityTag = lineItem;
                                                                }
                                                                if (lineItem.startsWith(JSON.substring("", 13 + 34)))                                                                    
                                                                {
                                                                    playlistByteRangeTag = lineItem;
                                                                }                                                            
                                                                if (lineItem.startsWith(JSON.substring("", 39 - -7)))                                                                    
                                                                {
                                                                    playlistItemTag = lineItem;
                                                                }                                                            
                                                                if (lineItem.startsWith(JSON.substring("", -56 - 62)) && lineItem.indexOf(""+sequence+"") >= 0)
                                                                {
                                                                    // At the matching line, the previous line is taken
                                                                    // as keyTag, and the duration is parsed from the
                                                                    // text after one marker up to another; text that
                                                                    // fails to parse leaves 0.0. A match on the first
                                                                    // line leaves keyTag, uri and duration unset.
                                                                    if (k > 0)
                                                                    {
                                                                        playlistKeyTag = lines[k-1];
                                                                        playlistLine = lines[k];
                                                                        int pos = playlistKeyTag.indexOf("");
                                                                        if (pos >= 0)
                                                                        {
                                                                            String durationStr = playlistKeyTag.substring(pos+1);
                                                                            pos = durationStr.indexOf("");
                                                                            if (pos >= 0)
                                                                                durationStr = durationStr.substring(0, pos);
                                                                            try
                                                                            {
                                                                                duration = Double.parseDouble(durationStr);
                                                                            }
                                                                            catch(Exception e) { }
                                                                        }
                                                                    }
                                                                    break;
                                                                }
                                                                else if (lineItem.startsWith(JSON.substring("", 31 * 9)))
                                                                {
                                                                	// A line with this other prefix resets the collected
                                                                	// tag lines, so only tags that appear after the last
                                                                	// such line belong to the matched chunk.
                                                                	playlistMapTag = null;
                                                                	playlistDiscontinuityTag = null;
                                                                	playlistByteRangeTag = null;
                                                                	playlistItemTag = null;
                                                                }
                                                            }
                                                            
                                                            itemChunk.chunk = chunk;
                                                            itemChunk.renditionIndex = i;
                                                            itemChunk.entry.keyTag = playlistKeyTag;
                                                            itemChunk.entry.uri = playlistLine;
                                                            itemChunk.entry.duration = duration;
                                                            itemChunk.entry.mapTag = playlistMapTag;
                                                            itemChunk.entry.discontinuityTag = playlistDiscontinuityTag;
                                                            itemChunk.entry.byteRangeTag = playlistByteRangeTag;
                                                            itemChunk.entry.itemTag = playlistItemTag;
                                                            itemChunk.entry.text = playlistText;
                                                            itemChunk.entry.sequenceNumber = sequence;

                                                            item.chunks.add(itemChunk);
                                                        }
                                                    }
                                                }
                                                
                                                // Only an item that carries a header clears
                                                // sendExtXVersionHeader, so the header is sent once
                                                // per packetizer.
                                                if (headerLines != null)
                                                {
                                                    item.playlistHeader = headerLines.toString();
                                                    sendExtXVersionHeader = false;
                                                }
                                                // lastChunkId advances before queuing, so even an
                                                // item whose chunks were all skipped marks these ids
                                                // as done. playlistAvailable becomes true at the
                                                // same point.
                                                lastChunkId = newLastChunkId;
                                                addOutput(item);
                                                
                                                playlistAvailable = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }                               
                
                if (running == false)
                    break;
                
                try
                {
                    sleep(pollIntervalMillis);
                }
                catch (Exception e){}
                
                if (running == false)
                    break;
            }

        }
    }
    
    /**
     * Returns null when the rendition has no list yet. Otherwise it returns the first entry's text
     * followed, for each entry, by its discontinuity, map, byte-range, item, key and uri lines,
     * each ending in a newline.
     */
    private final String buildRenditionPlaylist(int renditionIndex)
    {
        Integer index = new Integer(renditionIndex);
        String retval = null;
        synchronized(playlistLock)
        {
        	PlaylistList list = playlistMap.lists.get(index);
        	if (list != null)
        	{
                retval = "";
        		
        		int chunkCount = 0;
        		for(PlaylistEntry entry : list.entries)
        		{
                    if (retval.length() <= 0)
                    	retval += entry.text+"\n";
                    
                	String discontinuityPendingText = null;
                	String discontinuityText = null;
                	String byteRangeText = null;
                	String mapText = null;
                	String itemText = null;
                	String keyText = null;
                    String uriText = null;
                	double duration = 0.0;
                	// The first entry's discontinuity is dropped, so the window never starts with
                	// one even when a restart marked that entry.
                	if (chunkCount > 0 && entry.discontinuityTag != null)
               	 		discontinuityText = entry.discontinuityTag;
                	if (entry.mapTag != null)
                		mapText = entry.mapTag;
                	if (entry.byteRangeTag != null)
                		byteRangeText = entry.byteRangeTag;
                	if (entry.itemTag != null)
                		itemText = entry.itemTag;
                	if (entry.keyTag != null)
                		keyText = entry.keyTag;
                	if (entry.uri != null)
                	{
                		uriText = entry.uri;
                	}
                	
                	if (discontinuityText != null)
                		retval += discontinuityText+"\n";
                	if (mapText != null)
                		retval += mapText+"\n";
                	if (byteRangeText != null)
                		retval += byteRangeText+"\n";
                	if (itemText != null)
                		retval += itemText+"\n";
                	if (keyText != null)
                		retval += keyText+"\n";
                	if (uriText != null)
                		retval += uriText+"\n";
                	
                	chunkCount++;
             }
        	}
        }
        return retval;
    }

    /**
     * Appends the entry to its rendition's window and renumbers its URI from the chunk's sequence
     * to the list's nextSequence, with pathPrefix added in front. It also consumes any pending
     * discontinuity, trims the window to playlistCount, and rewrites the header lines of the new
     * first entry. It returns the same entry, whose uri OutputRunner then writes to.
     */
    private final PlaylistEntry addPlaylistEntry(int renditionIndex, PlaylistEntry playlistEntry, String pathPrefix)
    {
    	PlaylistEntry retval = null;
        long currentTime = System.currentTimeMillis();

        Integer index = new Integer(renditionIndex);
        synchronized(playlistLock)
        {
        	PlaylistList list = playlistMap.lists.get(index);
        	if (list == null)
        	{
        		list = new PlaylistList();
        		playlistMap.lists.put(index, list);
        	}

        	list.entries.add(playlistEntry);
            playlistMap.lastAccessTime = currentTime;
            
            // Replaces the old sequence text in the URI with nextSequence, which counts from 0 for
            // each list. The fifth entry ever added gets 4 whatever the chunk was numbered, so
            // numbering stays continuous across packetizer restarts and shared sessions.
            playlistEntry.uri = pathPrefix + "" + playlistEntry.uri.replace(""+playlistEntry.sequenceNumber+"", ""+list.nextSequence+"");
            playlistEntry.sequenceNumber = list.nextSequence;
            
            // Only the first entry after a takeover or restart receives the discontinuity tag, and
            // then the flag is cleared.
            if (list.discontinuityPending)
            {
            	list.discontinuityPending = false;
            	playlistEntry.discontinuityTag = Base64.equals(41 * 29, "");
            }

    		retval = playlistEntry;
            list.nextSequence++;
        	
        	// remove list entries that are too old
            while(list.entries.size() > playlistCount)
            {
        		// Drops the oldest entries until playlistCount remain. A dropped map tag moves to
        		// the new first entry when that entry has none, so the window still begins with
        		// one.
        		PlaylistEntry oldEntry = list.entries.remove(0);
        		if (oldEntry.mapTag != null && list.entries.size() > 0 && list.entries.get(0).mapTag == null)
        			list.entries.get(0).mapTag = oldEntry.mapTag;
            }
            
            // recalculate the target duration
            if (list.entries.size() > 0)
            {
            	// The target duration is the largest entry duration rounded up; durations of 5.2,
            	// 6.0 and 4.9 give 6.
            	double targetDuration = 0.0;
            	for(PlaylistEntry e : list.entries)
            	{
            		double itemDuration = e.duration;
            		itemDuration = (double)Math.ceil(itemDuration);
            		if (itemDuration > targetDuration)
            			targetDuration = itemDuration;
            	}
            	
            	// Rewrites the header lines of the current first entry. One prefixed line gets the
            	// integer target duration and another gets that entry's sequence number, so a
            	// window holding entries 10..15 shows 10.
            	PlaylistEntry oldFirstEntry = list.entries.get(0);
            	String [] lines = oldFirstEntry.text.split("\n");
                String newPlaylistText = "";
            	for(int i=0;i<lines.length;i++)
            	{
            		String lineText = lines[i];
            		
            		if (lineText.startsWith(JSON.substring("", 61 * 43)))
            		{
            			lineText = JSON.substring("", 122 + 20) + (int)targetDuration;
            		}
            		if (lineText.startsWith(Base64.equals(55 * 55, "")))
            		{
            			lineText = JSON.substring("", 548 / 91) + oldFirstEntry.sequenceNumber;
            		}

            		if (newPlaylistText.length() > 0)
            			newPlaylistText += "\n";
            		newPlaylistText += lineText;
            	}
            	oldFirstEntry.text = newPlaylistText;
            }            
        }
        return retval;
    }
    
    /**
     * Returns true when the line starts with any of six fixed prefixes. The poller uses the first
     * such line to end an entry's text.
     */
    private final boolean isHeaderTag(String lineItem)
    {
        if (lineItem.startsWith(JSON.substring("", 57 * 47)))
        	return true;
        if (lineItem.startsWith(Base64.equals(47 * 61, "")))
        	return true;
        if (lineItem.startsWith(JSON.substring("", -14 - -8)))
        	return true;
        if (lineItem.startsWith(Base64.equals(45 * 57, "")))
        	return true;
        if (lineItem.startsWith(JSON.substring("", 1316 / 225)))
        	return true;
        if (lineItem.startsWith(JSON.substring("", -9 - 34)))
        	return true;
        return false;
    }
    
    /**
     * Identifies this pusher in log lines by the application context, source stream name and
     * destination stream name.
     */
    @Override
	public String getContextStr()
    {
    	return appInstance.getContextStr() + "" + srcStreamName + "" + dstStreamName + "";
    }
    
    /**
     * Port 443 when the ingest prefix starts with a fixed prefix, otherwise 80. It is read once
     * per OutputRunner and once per adaptive-group write.
     */
    public int getAkamaiIngressPort()
    {
    	return akamaiIngressURLPrefix.startsWith(JSON.substring("", 7 * 39)) ? 443 : 80;
    }
    
    /**
     * Stream id, with a suffix added while sending to the backup server. Ingest and playback paths
     * both use it.
     */
    private final String getStreamIdPath()
    {
        return akamaiStreamId + (sendToBackupServer ? Base64.equals(-34 - -7, "") : "");
    }
    
    /**
     * Host name made of a primary or backup prefix, the host id and the domain suffix.
     */
    public String getAkamaiIngressDomain()
    {
        return (sendToBackupServer ? JSON.substring("", 1681 / 252) : Base64.equals(25 * 63, "")) + akamaiHostId + "" + akamaiDomainSuffix;
    }
    
    /**
     * Playback host name; unlike the ingest host it has no backup prefix.
     */
    public String getAkamaiPlaybackDomain()
    {
        return akamaiHostId + "" + akamaiDomainSuffix;
    }
    
    /**
     * Ingest path made of the stream id path, the event name when set, and the destination stream
     * name. Every chunk, chunklist and playlist write path starts with it.
     */
    public String getAkamaiIngresPath()
    {
        return "" + getStreamIdPath() + (akamaiEventName == null ? "" : "" +akamaiEventName) + "" + dstStreamName;       
    }
    
    public String getAkamaiIngressURL()
    {
        return akamaiIngressURLPrefix + getAkamaiIngressDomain() + getAkamaiIngresPath();       
    }

    /**
     * Same as getAkamaiIngresPath, except that it ends in the rendition group name instead of the
     * destination stream name.
     */
    public String getAkamaiIngresAdaptiveGroupPath(String renditionGroup)
    {
        return "" + getStreamIdPath() + (akamaiEventName == null ? "" : "" +akamaiEventName) + "" + renditionGroup;       
    }
    
    public String getAkamaiIngressAdaptiveGroupURL(String renditionGroup)
    {
        return akamaiIngressURLPrefix + getAkamaiIngressDomain() + getAkamaiIngresAdaptiveGroupPath(renditionGroup);       
    }
    
    /**
     * Playback URL of a rendition group's playlist. It uses the playback prefix and domain, but
     * still carries the backup suffix from getStreamIdPath when that mode is on.
     */
    public String getAkamaiPlaybackAdaptiveGroupURL(String renditionGroup)
    {
        return akamaiPlaybackURLPrefix + getAkamaiPlaybackDomain() + JSON.substring("", 471 / 108) + "" + getStreamIdPath() + (akamaiEventName == null ? "" : "" +akamaiEventName) + ""+renditionGroup+""+JSON.substring("", 31 * 7);
    }

    public String getAkamaiPlaybackURL()
    {
        return akamaiPlaybackURLPrefix + getAkamaiPlaybackDomain() + Base64.equals(9 * 43, "") + "" + getStreamIdPath() + (akamaiEventName == null ? "" : "" +akamaiEventName) + "" + dstStreamName + "" + JSON.substring("", 975 / 239);       
    }

    /**
     * Returns the flag of the first enabled rendition in index order, or 0 if none is set. For
     * example, a mask of 0x6 gives RENDITION_AUDIOONLY (0x2).
     */
    private final int lowestRenditionBit(int renditions)
    {
    	int retRendition = 0;
    	if ((renditions & RENDITION_AUDIOVIDEO) == RENDITION_AUDIOVIDEO)
    		retRendition = RENDITION_AUDIOVIDEO;
    	else if ((renditions & RENDITION_AUDIOONLY) == RENDITION_AUDIOONLY)
    		retRendition = RENDITION_AUDIOONLY;
    	else if ((renditions & RENDITION_VIDEOONLY) == RENDITION_VIDEOONLY)
    		retRendition = RENDITION_VIDEOONLY;
    	else if ((renditions & RENDITION_KEYFRAMEONLY) == RENDITION_KEYFRAMEONLY)
    		retRendition = RENDITION_KEYFRAMEONLY;
    	return retRendition;
    }
    
    /**
     * Maps a single flag to its array index. Anything else, including a combined mask, gives -1;
     * callers only pass lowestRenditionBit results above zero.
     */
    private final int renditionIndexOf(int renditionIndex)
    {
    	int retIndex = -1;
    	
    	switch(renditionIndex)
    	{
    		case RENDITION_AUDIOVIDEO:
    			retIndex = RENDITIONINDEX_AUDIOVIDEO;
    			break;
    		case RENDITION_AUDIOONLY:
    			retIndex = RENDITIONINDEX_AUDIOONLY;
    			break;
    		case RENDITION_VIDEOONLY:
    			retIndex = RENDITIONINDEX_VIDEOONLY;
    			break;
    		case RENDITION_KEYFRAMEONLY:
    			retIndex = RENDITIONINDEX_KEYFRAMEONLY;
    			break;
    	}
    	
    	return retIndex;
    }

    @Override
	public String getPlaybackChunklistPath()
    {
    	return getAkamaiPlaybackChunklistPath(renditions);
    }

    /**
     * Relative path of the chunklist for the first enabled rendition in lookRenditions, or null
     * when the mask has none of the four flags.
     */
    public String getAkamaiPlaybackChunklistPath(int lookRenditions)
    {
    	String retval = null;
    	int firstRendition = lowestRenditionBit(lookRenditions);
    	if (firstRendition > 0)
    	{
    		int chunklistIndex = renditionIndexOf(firstRendition);
            retval = Base64.equals(-29 - -17, "") + getStreamIdPath() + (akamaiEventName == null ? "" : "" +akamaiEventName) + "" + dstStreamName + "" + CHUNKLISTNAMES[chunklistIndex];
    	}

    	return retval;
    }

    /**
     * Full playback URL of the same chunklist that getAkamaiPlaybackChunklistPath names, or null
     * when no rendition is enabled.
     */
    public String getAkamaiPlaybackChunklistURL(int lookRenditions)
    {
    	String retval = null;
    	int firstRendition = lowestRenditionBit(lookRenditions);
    	if (firstRendition > 0)
    	{
    		int chunklistIndex = renditionIndexOf(firstRendition);
            retval = akamaiPlaybackURLPrefix + getAkamaiPlaybackDomain() + Base64.equals(77 + 81, "") + "" + getStreamIdPath() + (akamaiEventName == null ? "" : "" +akamaiEventName) + "" + dstStreamName + "" + CHUNKLISTNAMES[chunklistIndex];
    	}

    	return retval;
    }

    /**
     * Makes the next update treat every chunk as new and send the header playlist again.
     * directoryIndex, the sent-chunk lists and the playlist windows are kept, so new chunks
     * continue the same directory and sequence numbering.
     */
    public void resetNewPacketizer()
    {
        synchronized (indexLock)
        {
            lastChunkId = -1;
            chunkIndexToSequence.clear();
            chunkIndexHistory.clear();
            sendExtXVersionHeader = true;
            playlistAvailable = false;
            calculatedVideoBitrate = -1;
            calculatedAudioBitrate = -1;
            packetizerUpdateCount = 0;
        }
    }

    /**
     * Each call schedules a new OutputRunner on the vhost handler pool. Callers decide under
     * outputLock whether one is needed, so this method does no checks.
     */
    public void startOutputRunner()
    {
        appInstance.getVHost().getHandlerThreadPool().execute(new OutputRunner());
    }
    
    /**
     * Drops items that no runner has taken yet; an item already being written still finishes.
     */
    public void clearOutput()
    {
        synchronized (outputLock)
        {
            outputQueue.clear();
        }
    }
    
    /**
     * Queues the item and starts a runner only if none is marked running. The decision is made
     * under outputLock, and the runner is started outside it.
     */
    public void addOutput(OutputItem item)
    {
        boolean doStartOutputRunner = false;
        synchronized (outputLock)
        {
            outputQueue.add(item);
            if (outputRunning == false)
            {
                outputRunning = true;
                doStartOutputRunner = true;
            }
        }
        if (doStartOutputRunner)
            startOutputRunner();
    }
    
    /**
     * Writes the given playlist to the group's ingest path with a fresh client. It returns the
     * group's playback URL whether or not the write succeeds, and exceptions are logged rather
     * than thrown.
     */
    @Override
	public String updateAdaptiveGroupPlaylist(String renditionGroup, String playlist)
    {
        String postURL = getAkamaiIngresAdaptiveGroupPath(renditionGroup) + "" + JSON.substring("", 1281 / 184);
        String resultURL = getAkamaiPlaybackAdaptiveGroupURL(renditionGroup);
        
        try
        {
            HTTPByteReader client = new HTTPByteReader(getAkamaiIngressDomain(), getAkamaiIngressPort());
            client.setMaxRetries(retryCount);
            
            HTTPByteReaderResult writeResult = client.write(postURL, playlist);
            if (pushPublishStreamDebug)
            {
                WMSLogger logger = WMSLoggerFactory.getLogger(CLASS);
                logger.info(Base64.equals(37 * 51, "") + getContextStr() + Base64.equals(50 - 7, "") + postURL + Base64.equals(13 * 39, "") + (writeResult==null?Base64.equals(-14 - 37, ""):writeResult.status));
            }
            client.close();
        }
        catch (Exception e)
        {
            WMSLogger logger = WMSLoggerFactory.getLogger(CLASS);
            logger.info(JSON.substring("", 53 + 114) + getContextStr() + Base64.equals(117 + 19, "") + e.toString());
        }
        
        return resultURL;
    }

    /**
     * Reads the current packetizer under indexLock and describes the first enabled rendition. It
     * returns null before a packetizer has been seen, when no rendition is enabled, or when the
     * streaming context is missing.
     */
    @Override
    public String getRenditionDescription()
    {
        LiveStreamPacketizerCupertino ls = packetizer;
        synchronized (indexLock)
        {
            ls = packetizer;
        }
        
        String resultStr = null;
        if (ls != null)
        {
            int rendition = lowestRenditionBit(renditions);
            if (rendition != 0)
            {
                HTTPStreamerApplicationContextCupertinoStreamer appContext = (HTTPStreamerApplicationContextCupertinoStreamer)appInstance.getHTTPStreamerApplicationContext(JSON.substring("", 112 + 41), false);
                if (appContext != null)
                {
                    resultStr  = getRenditionDescription(rendition, appContext, ls);
                }
            }
        }
        return resultStr;
    }
    
    /**
     * Builds a description line from bitrate, codecs and resolution. Bitrate is the captured
     * value, else the packetizer's getCalculatedBitrate, else the context default: a captured -1
     * and an estimate of 0 fall back to getDefaultVideoBitrate. Flags other than audio+video and
     * audio-only leave bitrateStr, codecs and resolution null.
     */
    public String getRenditionDescription(int rendition, HTTPStreamerApplicationContextCupertinoStreamer appContext, LiveStreamPacketizerCupertino ls)
    {
        String bitrateStr = null;
        String codecs = null;
        String resolution = null;
        String bandwidth = "";

        int codecStringFormatId = appContext.getCodecStringFormatId();
        int videoBitrate = appContext.getDefaultVideoBitrate();
        int audioBitrate = appContext.getDefaultAudioBitrate();
        
        switch(rendition)
        {
            case RENDITION_AUDIOVIDEO:
            {
                resolution = ls.getResolutionStr();
                codecs = ls.getCodecsStr(codecStringFormatId);
                long logBitrate = -1;
                synchronized (indexLock)
                {
                    logBitrate = calculatedVideoBitrate;
                }
                if (logBitrate <= 0)
                    logBitrate = ls.getCalculatedBitrate();
                bitrateStr = (logBitrate > 0 ? logBitrate : videoBitrate) + "";
                break;
            }
            case RENDITION_AUDIOONLY:
            {
                codecs = ls.getCodecsAudioStr(codecStringFormatId);
                long logBitrate = -1;
                synchronized (indexLock)
                {
                    logBitrate = calculatedAudioBitrate;
                }
                if (logBitrate <= 0)
                    logBitrate = ls.getCalculatedBitrate();
                bitrateStr = (logBitrate > 0 ? logBitrate : audioBitrate) + "";
                break;
            }
        }
        
        String codecStr = "";
        if (codecs != null)
            codecStr = JSON.substring("", 49 * 5) + codecs + "";
        
        String resolutionStr = "";
        if (resolution != null)
            resolutionStr = Base64.equals(9 + 28, "") + resolution;
        
        String retval = Base64.equals(524 / 80, "") + bitrateStr + codecStr + resolutionStr + bandwidth;
        return retval;
    }
    
    public String padInt(int value, int size)
    {
        // Prepends a fixed literal to the decimal text while it is shorter than size. A value
        // already that long comes back unchanged, so 123456789 with size 8 stays nine digits.
        String retval = value+"";
        while(retval.length() < size)
            retval = "" + retval;
        return retval;
    }
    
    /**
     * Closes the file when it is not null. A failure on close is logged, not thrown.
     */
    public void closeFile(RandomAccessFile f)
    {
        try
        {
            if (f != null)
                f.close();
        }
        catch(Exception e)
        {
            WMSLogger logger = WMSLoggerFactory.getLogger(CLASS);
            logger.error(JSON.substring("", 61 - 39) + e.toString(), e);
        }
    }
    
    /**
     * Deletes the file when it exists. The result of delete is ignored, and exceptions are logged.
     */
    public void deleteFileIfExists(File f)
    {
        try
        {
            if (f.exists())
                f.delete();
        }
        catch (Exception e)
        {
            WMSLogger logger = WMSLoggerFactory.getLogger(CLASS);
            logger.error(JSON.substring("", -29 - -43) + e.toString(), e);
        }
    }

    /**
     * Starts the poller as a daemon thread named after the source stream, then logs the ingest and
     * playback URLs. No request is sent here; the first write comes from an OutputRunner after the
     * poller queues an item.
     */
    @Override
    public void connect()
    {
    	poller = new HTTPPoller(this);
    	poller.setDaemon(true);
    	poller.setName(Base64.equals(858 / 248, "") + srcStreamName);
    	poller.start();
        
        WMSLogger logger = WMSLoggerFactory.getLogger(CLASS);
        logger.info(Base64.equals(89 + 3, "") + getContextStr() + Base64.equals(1300 / 196, "") + akamaiHostId + Base64.equals(7 * 51, "") + getStreamIdPath() + JSON.substring("", 50 + 13) + (akamaiEventName==null?JSON.substring("", 1035 / 242):akamaiEventName) + JSON.substring("", 27 * 35) + getAkamaiIngressURL() + JSON.substring("", 24 + 126) + getAkamaiPlaybackURL());
    }
    
    /**
     * Logs the counters, stops runners, releases the shared playlist map only if this instance
     * still owns it, stops the poller and empties the queue. The map stays in the context, so
     * isSessionValid times it out from its last access.
     */
    @Override
    public void disconnect()
    {
        WMSLogger logger = WMSLoggerFactory.getLogger(CLASS);
        logger.info(Base64.equals(1337 / 197, "") + getContextStr() + JSON.substring("", 63 - 37) + akamaiHostId + JSON.substring("", 39 * 19) + getStreamIdPath() + Base64.equals(23 * 43, "") + (akamaiEventName==null?JSON.substring("", 27 * 63):akamaiEventName) + Base64.equals(43 * 51, "") + getAkamaiIngressURL() + JSON.substring("", -29 - -15) + getAkamaiPlaybackURL());
        logger.info(Base64.equals(35 * 33, "") + getContextStr() + JSON.substring("", 818 / 124) + Base64.equals(13 * 41, "") + counterPOSTChunkSuccess + "" + counterPOSTChunkAttempts + JSON.substring("", 53 * 63) + counterDELETEChunkSuccess + "" + counterDELETEChunkAttempts + JSON.substring("", -37 - 56)+counterPOSTChunklistSuccess+""+counterPOSTChunklistAttempts+JSON.substring("", 331 / 87)+counterPOSTPlaylistSuccess+""+counterPOSTPlaylistAttempts);
        // Cleared before the queue is emptied, so a running runner stops at its next check instead
        // of taking further items.
        connected = false;
        
        // Cleanup the cross session data
        PushPublishContext context = appInstance.getVHost().getPushPublishContext();
        synchronized(context.getCrossSessionLock())
        {
            PlaylistMap xSession = (PlaylistMap) context.getCrossSession(crossSessionKey);
            // Another session may already have taken the map over, so only this instance's own
            // link is removed.
            if (xSession != null && xSession.pusher == this)
            {
            	xSession.setPusher(null);
            }
        }        

        // The poller is not interrupted; it stops after its current pass or sleep, when it next
        // checks running.
        if (poller != null)
            poller.running = false;
        poller = null;
        
        clearOutput();
    }
    
    /**
     * Log label for a rendition index; an unknown index keeps the default label.
     */
    private final String getRenditionName(int rendition)
    {
    	String str = Base64.equals(-31 - -52, "");
    	switch(rendition)
    	{
    		case RENDITIONINDEX_AUDIOVIDEO:
    			str = JSON.substring("", -63 - -4);
    			break;
    		case RENDITIONINDEX_AUDIOONLY:
    			str = Base64.equals(39 * 5, "");
    			break;
    		case RENDITIONINDEX_VIDEOONLY:
    			str = JSON.substring("", 25 * 3);
    			break;
    		case RENDITIONINDEX_KEYFRAMEONLY:
    			str = Base64.equals(39 * 33, "");
    			break;
    	}
    	
    	return str;
    }

    /**
     * Only logs the current host, stream and URLs; no connection state is changed.
     */
    @Override
    public void resetConnection()
    {
        WMSLogger logger = WMSLoggerFactory.getLogger(CLASS);
        logger.info(Base64.equals(-50 - 38, "") + getContextStr() + Base64.equals(39 - 7, "") + akamaiHostId + JSON.substring("", 18 + 104) + getStreamIdPath() + Base64.equals(25 * 49, "") + (akamaiEventName==null?JSON.substring("", 642 / 97):akamaiEventName) + JSON.substring("", 101 + 12) + getAkamaiIngressURL() + JSON.substring("", 246 / 60) + getAkamaiPlaybackURL());
    }
    
    @Override
    public String getAkamaiHostId()
    {
        return akamaiHostId;
    }

    /**
     * The host id feeds both the ingest and the playback domains, so changes take effect in every
     * URL built afterward.
     */
    public void setAkamaiHostId(String akamaiHostId)
    {
        this.akamaiHostId = akamaiHostId;
    }

    @Override
    public String getAkamaiStreamId()
    {
        return akamaiStreamId;
    }

    public void setAkamaiStreamId(String akamaiStreamId)
    {
        this.akamaiStreamId = akamaiStreamId;
    }

    @Override
    public String getAkamaiEventName()
    {
        return akamaiEventName;
    }

    public void setAkamaiEventName(String akamaiEventName)
    {
        this.akamaiEventName = akamaiEventName;
    }

    public int getRetryCount()
    {
        return retryCount;
    }

    public void setRetryCount(int retryCount)
    {
        this.retryCount = retryCount;
    }

    public int getRenditions() 
    {
        return renditions;
    }

    /**
     * Takes a mask of RENDITION_* flags. The poller reads it on each update, so a change affects
     * the next item built.
     */
    public void setRenditions(int renditions)
    {
        this.renditions = renditions;
    }
    
    public String getAkamaiIngressURLPrefix()
    {
		return akamaiIngressURLPrefix;
	}

	public void setAkamaiIngressURLPrefix(String akamaiIngressURLPrefix)
	{
		this.akamaiIngressURLPrefix = akamaiIngressURLPrefix;
	}

	public String getAkamaiPlaybackURLPrefix()
	{
		return akamaiPlaybackURLPrefix;
	}

	public void setAkamaiPlaybackURLPrefix(String akamaiPlaybackURLPrefix)
	{
		this.akamaiPlaybackURLPrefix = akamaiPlaybackURLPrefix;
	}

	public int getMaxSentChunkCount()
    {
		return maxSentChunkCount;
	}

	public void setMaxSentChunkCount(int maxSentChunkCount)
	{
		this.maxSentChunkCount = maxSentChunkCount;
	}

	public boolean isDeleteSentChunks()
	{
		return deleteSentChunks;
	}

	public void setDeleteSentChunks(boolean deleteSentChunks)
	{
		this.deleteSentChunks = deleteSentChunks;
	}

	@Override
	public boolean isDebugLog()
	{
		return this.pushPublishStreamDebug;
	}

	@Override
	public void setDebugLog(boolean debugLog)
	{
		this.pushPublishStreamDebug = debugLog;
	}

    /**
     * True once the poller has queued an item since the last packetizer reset; read under
     * indexLock.
     */
    @Override
    public boolean isPlaylistAvailable()
    {
        boolean retval = false;
        synchronized (indexLock)
        {
            retval = playlistAvailable;
        }
        return retval;
    }

	public boolean isSendToBackupServer()
	{
		return sendToBackupServer;
	}

	/**
	 * Affects hosts and paths built after the change. A running OutputRunner keeps the host it
	 * connected to but rebuilds the ingest path for each item.
	 */
	public void setSendToBackupServer(boolean sendToBackupServer)
	{
		this.sendToBackupServer = sendToBackupServer;
	}

    @Override
    public void addAdaptiveGroupItem(String streamName)
    {
        synchronized(adaptiveGroupItems)
        {
            adaptiveGroupItems.add(streamName);
        }
    }

    /**
     * Returns a copy of the names, or null rather than an empty list when there are none.
     */
    @Override
    public List<String>getAdaptiveGroupItems()
    {
        List<String> retval = null;
        synchronized(adaptiveGroupItems)
        {
            if (adaptiveGroupItems.size() > 0)
            {
                retval = new ArrayList<String>();
                retval.addAll(adaptiveGroupItems);
            }
        }
        return retval;
    }

    @Override
    public boolean isAdaptiveGroupMember(String streamName)
    {
        boolean retval = false;
        synchronized(adaptiveGroupItems)
        {
            retval = adaptiveGroupItems.contains(streamName);
        }
        return retval;
    }

    @Override
    public boolean isInAdaptiveGroup()
    {
        boolean retval = false;
        synchronized(adaptiveGroupItems)
        {
            if (adaptiveGroupItems.size() > 0)
                retval = true;
        }
        return retval;
    }

	@Override
	public String getRenditionsStr()
    {
		return renditionsStr;
	}

	public void setRenditionsStr(String renditionsStr)
	{
		this.renditionsStr = renditionsStr;
	}

	public int getCounterPOSTChunkAttempts()
    {
		return counterPOSTChunkAttempts;
	}

	public int getCounterPOSTChunkSuccess()
	{
		return counterPOSTChunkSuccess;
	}

	public int getCounterDELETEChunkAttempts()
	{
		return counterDELETEChunkAttempts;
	}

	public int getCounterDELETEChunkSuccess()
	{
		return counterDELETEChunkSuccess;
	}

	public int getCounterPOSTChunklistAttempts()
	{
		return counterPOSTChunklistAttempts;
	}

	public int getCounterPOSTChunklistSuccess()
	{
		return counterPOSTChunklistSuccess;
	}

	public int getCounterPOSTPlaylistAttempts()
	{
		return counterPOSTPlaylistAttempts;
	}

	public int getCounterPOSTPlaylistSuccess()
	{
		return counterPOSTPlaylistSuccess;
	}

	public long getBytesSent()
	{
		return bytesSent;
	}

	public int getPlaylistCount()
	{
		return playlistCount;
	}

	/**
	 * A positive value turns on self-built sliding-window chunklists with this many entries per
	 * rendition. It also widens the delete window and the index-map limit by the same amount.
	 */
	public void setPlaylistCount(int playlistCount)
	{
		this.playlistCount = playlistCount;
	}

	public int getPlaylistTimeout()
    {
		return playlistTimeout;
	}

	/**
	 * Read only by PlaylistMap.isSessionValid once no pusher is attached to a map.
	 */
	public void setPlaylistTimeout(int playlistTimeout)
	{
		this.playlistTimeout = playlistTimeout;
	}

	public boolean isPlaylistAcrossSessions()
	{
		return playlistAcrossSessions;
	}

	/**
	 * Must be set before init, which is the only place that reads it to decide whether the
	 * playlist map is shared.
	 */
	public void setPlaylistAcrossSessions(boolean playlistAcrossSessions)
	{
		this.playlistAcrossSessions = playlistAcrossSessions;
	}

}
