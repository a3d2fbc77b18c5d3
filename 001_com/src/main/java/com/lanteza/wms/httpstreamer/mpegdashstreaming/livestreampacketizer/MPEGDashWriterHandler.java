/*
 * Turns a live stream's audio and video packets into fragmented-MP4 DASH segments and init
 * segments, caches them by chunk id, and answers segment lookups and index builds. Packets go
 * through handlePacket into a LiveStreamPacketizerPacketHandler that has this object as its chunk
 * writer, so a chunk runs startChunk, then addToChunk per packet, then endChunk. endChunk calls
 * createChunkM4S, which merges the buffered packets by timecode, may CENC-encrypt the samples,
 * writes combined, audio-only and video-only fragments and init segments, and stores them in chunk
 * set 0. Each state change also appends an MPEGDashRepeaterHolder with a rising sequence number,
 * so a reader can replay changes from any retained sequence. Shared state is guarded by the single
 * lock object, which every chunk set also uses.
 */
package com.lanteza.wms.httpstreamer.mpegdashstreaming.livestreampacketizer;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.IPacketFragment;
import com.lanteza.util.JSON;
import com.lanteza.util.PacketFragment;
import com.lanteza.util.PacketFragmentList;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.drm.cenc.CencDRMInfo;
import com.lanteza.wms.drm.cenc.CencEncryptorFactory;
import com.lanteza.wms.drm.cenc.CencInfo;
import com.lanteza.wms.drm.cenc.ICencEncryptor;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerPendingFragment;
import com.lanteza.wms.httpstreamer.model.ILiveStreamPacketizerChunkWriter;
import com.lanteza.wms.httpstreamer.model.LiveStreamPacketizerPacketHandler;
import com.lanteza.wms.httpstreamer.model.LiveStreamPacketizerPacketHolder;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.file.HTTPStreamerMPEGDashIndexItemH264;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.file.HTTPStreamerMPEGDashLiveIndexItem;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.file.IHTTPStreamerMPEGDashIndexItem;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.util.MPEGDashSampleAuxiliaryData;
import com.lanteza.wms.httpstreamer.util.LiveRepeaterKey;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.aac.AACFrame;
import com.lanteza.wms.media.aac.AACUtils;
import com.lanteza.wms.media.h264.H264CodecConfigInfo;
import com.lanteza.wms.media.h264.H264CodecConfigParts;
import com.lanteza.wms.media.h264.H264Utils;
import com.lanteza.wms.media.h265.H265CodecConfigInfo;
import com.lanteza.wms.media.h265.H265CodecConfigParts;
import com.lanteza.wms.media.h265.H265Utils;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;
import com.lanteza.wms.media.mp4.fragment.IMP4MediaPacket;
import com.lanteza.wms.media.mp4.fragment.MP4FragmentWriter;
import com.lanteza.wms.media.mp4.fragment.MP4FragmentWriterContext;
import com.lanteza.wms.media.mp4.fragment.MP4FragmentWriterMedia;
import com.lanteza.wms.media.mp4.fragment.MP4MediaPacket;
import com.lanteza.wms.rtp.depacketizer.RTPPacketCodecConfigInfo;
import com.lanteza.wms.stream.IMediaStream;

import java.util.ArrayList;
import java.util.List;

/**
 * The lookup methods and the chunk lifecycle coordinate through the lock field rather than through
 * synchronized methods, so chunk sets and writer fields change under the same monitor.
 */
public class MPEGDashWriterHandler implements ILiveStreamPacketizerChunkWriter
{
	/**
	 * Used as the logger key for every log line this class writes.
	 */
	protected final static Class<MPEGDashWriterHandler> CLASS = MPEGDashWriterHandler.class;
	protected final static String CLASSNAME = "";

	/**
	 * Taken from the packetizer in init; stays null until then.
	 */
	protected IApplicationInstance appInstance = null; 
	
	public static final int BITRATE_DEFAULT_AUDIO = 96000;
	public static final int BITRATE_DEFAULT_VIDEO = 500000;

    protected static final int VIDEOTRACKID = 2;
    protected static final int AUDIOTRACKID = 1;

	/**
	 * Set in init and then used for properties, the log context string and per-chunk CENC lookups,
	 * so init must run before any chunk callback or logging call.
	 */
	protected LiveStreamPacketizerMPEGDash liveStreamPacketizer = null;
	protected MediaCodecInfoAudio codecInfoAudio = null;
	protected MediaCodecInfoVideo codecInfoVideo = null;
	/**
	 * Created eagerly, but it only routes chunk callbacks here after init registers this object as
	 * its chunk writer.
	 */
	protected LiveStreamPacketizerPacketHandler packetHandler = new LiveStreamPacketizerPacketHandler();
	protected IMediaStream stream = null;
	/**
	 * Replaced by the name passed to init and again by the stream's own name in startStream.
	 */
	protected String streamName = Base64.equals(41 - 25, "");
	
	/**
	 * Monitor shared by this writer and every chunk set it creates, so a reader of a chunk set
	 * never sees it half updated by createChunkM4S.
	 */
	protected Object lock = new Object();
	/**
	 * Chunk start timecode recorded by startChunk and handed to createChunkM4S by endChunk; -1
	 * means no chunk has started since the last reset.
	 */
	protected long startTimecode = -1;
	/**
	 * Codec ids from the latest startChunk; endChunk writes segments only if at least one of them
	 * is a supported type.
	 */
	protected int audioCodecId = -1;
	protected int videoCodecId = -1;

	/**
	 * Per-chunk packet buffers without codec config packets; they are cleared at the start and end
	 * of each chunk and by doReset, and drained by getSortedPackets.
	 */
	protected List<LiveStreamPacketizerPacketHolder> audioPackets = new ArrayList<LiveStreamPacketizerPacketHolder> ();
	protected List<LiveStreamPacketizerPacketHolder> videoPackets = new ArrayList<LiveStreamPacketizerPacketHolder> ();

	/**
	 * Starts at 1 and is raised by one after each endChunk; it becomes the fragment sequence
	 * number and the key under which the chunk is cached.
	 */
	protected long chunkId = 1;
	
	/**
	 * Four slots picked by getChunkSetIndex, but only slot 0 is ever filled here (by init and
	 * doReset), so lookups that map to slots 1 to 3 find null.
	 */
	protected MPEGDashChunkSet[] chunkSets = new MPEGDashChunkSet[4];	
	
	/**
	 * Passed to chunkSet.trim after every chunk to bound how many chunks stay cached.
	 */
	private int chunkSetTrimSize = 5;
	/**
	 * Once the chunk id passes a positive limit, per-chunk detail logging stops; for example with
	 * 10, chunk 11 onward logs nothing, while 0 or less keeps logging forever.
	 */
	private int chunkLogLimit = 10;
	private boolean logChunkTiming = false;
	private boolean logIndexItems = false;
	/**
	 * indexStream lists at most this many of the newest chunks; with chunks 1 to 20 cached and 5
	 * here, the index starts at chunk 16.
	 */
	private int maxIndexItems = 5;
	/**
	 * Holders whose chunk id is below the current chunk id minus this value are dropped at each
	 * chunk end; at chunk 12 with 5, holders from chunks 1 to 6 go.
	 */
	private int repeaterRetention = 5;
	/**
	 * Bits per second from the first chunk with a positive duration, then kept fixed; -1 means not
	 * yet measured, and the getters report that as 0.
	 */
	private long measuredBitrateAudio = -1;
	private long measuredBitrateVideo = -1;
	/**
	 * Converts endTimecode from milliseconds into the 90 kHz video timescale when closing the last
	 * video frame.
	 */
	private int millisecondsPerSecond = 1000;
	/**
	 * Frames per second from the first video chunk; -1 until then, and indexStream passes it on as
	 * is.
	 */
	private double frameRate = -1;
	private boolean mpdPublishTime = false;
	/**
	 * Handed to the packet handler in init; the handler decides when chunks are closed.
	 */
	private int chunkDurationTarget = 10000;
	
	// encryption
	private CencInfo cencInfo = null;
	/**
	 * Built in endChunk whenever cencInfo is non-null; createChunkM4S encrypts samples and fills
	 * auxiliary data only while it is non-null.
	 */
	private ICencEncryptor cencEncryptor = null;
	/**
	 * Key id last seen in startChunk, so the key-change log line is written only when the KID
	 * differs from the previous chunk's.
	 */
	private String lastKid = null;

	
	// repeater support
	private long repeaterSequence = 0;
	/**
	 * Repeater holders in sequence order, trimmed only from the front, which
	 * getRepeaterItemsMPEGDash relies on to turn a sequence into a list index.
	 */
	private List<MPEGDashRepeaterHolder> repeaterHolders = new ArrayList<MPEGDashRepeaterHolder>();
	/**
	 * Highest list size seen after trimming, kept for reporting.
	 */
	private int peakRepeaterCount = 0;
	/**
	 * Combined with the repeater context in startChunk to turn repeater key bytes into an
	 * encryption key.
	 */
	private String encryptionSharedSecret = null;
	/**
	 * Used as the repeater context recorded for a chunk when startChunk is given none.
	 */
	protected String originRepeaterContext = null;
	
	/**
	 * Depends on init having set liveStreamPacketizer; calling it earlier throws
	 * NullPointerException.
	 */
	protected String getContextStr()
	{
		return liveStreamPacketizer.getContextStr();
	}

	/**
	 * Returns 0 rather than the -1 marker until a chunk has been measured.
	 */
	public long getBitrateAudio() 
	{
		long bitrateAudio = 0;
		
		synchronized(lock)
		{
			if (measuredBitrateAudio >= 0)
				bitrateAudio += measuredBitrateAudio;
		}
		
		return bitrateAudio;
	}

	public long getBitrateVideo() 
	{
		long bitrateVideo = 0;
		
		synchronized(lock)
		{
			if (measuredBitrateVideo >= 0)
				bitrateVideo += measuredBitrateVideo;
		}
		
		return bitrateVideo;
	}
	
	
	/**
	 * The nested getters lock the same monitor again, which Java monitors allow, so audio and
	 * video are read as one consistent pair.
	 */
	public long getBitrate() 
	{
		long bitrate = 0;
		
		synchronized(lock)
		{
			bitrate += getBitrateAudio();
			bitrate += getBitrateVideo();
		}
		
		return bitrate;
	}
	
	/**
	 * Stores a new empty set in the slot, dropping any set and cached chunks already there; only
	 * slot 0 gets MIME types, so other slots would report null.
	 */
	private final MPEGDashChunkSet createChunkSet(int set)
	{
		MPEGDashChunkSet chunkSet = new MPEGDashChunkSet();
		chunkSet.setLock(lock);
		
		chunkSets[set] = chunkSet;

		switch(set)
		{
			case 0:
				chunkSet.setAudioMimeType(JSON.substring("", 1440 / 250));
				chunkSet.setVideoMimeType(JSON.substring("", 52 + 15));
				chunkSet.setMediaMimeType(JSON.substring("", -13 - -22));
				break;
		}

		return chunkSet;
	}
	
	/**
	 * Restarts chunk numbering at 1 and swaps in an empty slot-0 set, dropping cached chunks; the
	 * repeater holders and their sequence counter are left as they are.
	 */
	protected void doReset()
	{
		synchronized(lock)
		{
			startTimecode = -1;
			
			audioPackets.clear();
			videoPackets.clear();

    		chunkId = 1;
    		createChunkSet(0);
		}
	}
	
	/**
	 * Must run before packets arrive; each property read uses the field's current value as
	 * default, so a missing property keeps the defaults declared above.
	 */
	public void init(LiveStreamPacketizerMPEGDash liveStreamPacketizer, String streamName, CencInfo cencInfo)
	{
		this.liveStreamPacketizer = liveStreamPacketizer;
		this.chunkSetTrimSize = liveStreamPacketizer.props.getPropertyInt(Base64.equals(636 / 119, ""), chunkSetTrimSize);
		this.maxIndexItems = liveStreamPacketizer.props.getPropertyInt(Base64.equals(100 + 68, ""), maxIndexItems);
		this.repeaterRetention = liveStreamPacketizer.props.getPropertyInt(JSON.substring("", 344 / 91), repeaterRetention);
		this.chunkDurationTarget = liveStreamPacketizer.props.getPropertyInt(Base64.equals(12 - -37, ""), chunkDurationTarget);
		this.mpdPublishTime = liveStreamPacketizer.props.getPropertyBoolean(Base64.equals(44 - -17, ""), mpdPublishTime);
		// Two property names feed chunkLogLimit; the second read uses the first result as its
		// default, so the second takes effect when both are set.
		this.chunkLogLimit = liveStreamPacketizer.props.getPropertyInt(JSON.substring("", 450 / 80), this.chunkLogLimit);
		this.chunkLogLimit = liveStreamPacketizer.props.getPropertyInt(Base64.equals(819 / 130, ""), this.chunkLogLimit);
		this.logChunkTiming = liveStreamPacketizer.props.getPropertyBoolean(JSON.substring("", 1456 / 253), logChunkTiming);
		this.logIndexItems = liveStreamPacketizer.props.getPropertyBoolean(Base64.equals(2 + 22, ""), logIndexItems);
		this.encryptionSharedSecret = liveStreamPacketizer.liveRepeaterEncryptionSharedSecret;
		this.originRepeaterContext = liveStreamPacketizer.originRepeaterContext;
		this.cencInfo = cencInfo;
		this.appInstance = liveStreamPacketizer.getApplicationInstance();

		this.streamName = streamName;
		
		// Registering this object is what routes the handler's chunk callbacks to startChunk,
		// addToChunk and endChunk.
		packetHandler.setChunkWriter(this);
		// Packet sort time and chunk duration target are the handler's settings; this class only
		// passes them on.
		packetHandler.setPacketSortTime(600);
		packetHandler.setChunkDurationTarget(chunkDurationTarget);
	
		// Without this slot-0 set, createChunkM4S would have nowhere to store chunks.
		createChunkSet(0);
	}
	
	public void handlePacket(IMediaStream stream, AMFPacket packet)
	{
		// The guard lets a subclass that sets packetHandler to null drop packets without failing.
		if (packetHandler != null)
			packetHandler.handlePacket(stream, packet);
	}
	
    /**
     * Records the stream and its own name under the lock, then lets the handler start its own
     * packet state.
     */
    public void startStream(IMediaStream stream)
    {
    	synchronized(lock)
    	{
    		this.stream = stream;
    		this.streamName = stream.getName();
    	}
   	
    	if (packetHandler != null)
    		packetHandler.startStream(stream);
    }
    
    /**
     * Besides storing the info, records a type-6 holder carrying it with the current sequence and
     * chunk id, so a repeater sees codec changes in order with the packets.
     */
    public void setCodecInfoAudio(MediaCodecInfoAudio codecInfo)
    {
    	synchronized(lock)
    	{
        	this.codecInfoAudio = codecInfo;
    	}
    	
		MPEGDashRepeaterHolder repeaterHolder = new MPEGDashRepeaterHolder(repeaterSequence, chunkId);
		repeaterHolder.setRepeaterType(6);
		repeaterHolder.setCodecInfoAudio(codecInfo);
		addRepeaterHolder(repeaterHolder);
    }

    public MediaCodecInfoAudio getCodecInfoAudio()
    {
    	synchronized(lock)
    	{
    		return codecInfoAudio;
    	}
    }

    /**
     * Same as the audio setter, but records a type-5 holder carrying the video codec info.
     */
    public void setCodecInfoVideo(MediaCodecInfoVideo codecInfo)
    {
    	synchronized(lock)
    	{
        	this.codecInfoVideo = codecInfo;
    	}
    	
		MPEGDashRepeaterHolder repeaterHolder = new MPEGDashRepeaterHolder(repeaterSequence, chunkId);
		repeaterHolder.setRepeaterType(5);
		repeaterHolder.setCodecInfoVideo(codecInfo);
		addRepeaterHolder(repeaterHolder);
    }

    public MediaCodecInfoVideo getCodecInfoVideo()
    {
    	synchronized(lock)
    	{
    		return codecInfoVideo;
    	}
    }
	
    /**
     * startChunk replaces this value whenever it is given CENC info, and otherwise replaces it
     * with the packetizer's info for the chunk.
     */
    public void setEncInfo(CencInfo cencInfo)
    {
    	synchronized(lock)
    	{
    		this.cencInfo = cencInfo;
    	}
    }

    public CencInfo getEncInfo()
    {
    	synchronized(lock)
    	{
    		return this.cencInfo;
    	}
    }

    /**
     * Always true, so the handler hands over audio, video and data packets alike; addToChunk
     * buffers only audio and video.
     */
    public boolean isPacketizeAudio()
	{
		return true;
	}

	public boolean isPacketizeVideo()
	{
		return true;
	}

	public boolean isPacketizeData()
	{
		return true;
	}
	
    
    // repeaters
    private final void addRepeaterHolder(MPEGDashRepeaterHolder repeaterHolder)
	{
    	// Callers build the holder with the current repeaterSequence first, so raising it here
    	// gives the next holder the next number.
    	repeaterSequence++;
    	
		synchronized(lock)
		{
			repeaterHolders.add(repeaterHolder);
		}
	}
    
    /**
     * Returns -1 when no holders are kept, otherwise the sequence of the newest one.
     */
    public long getRepeaterLastSeqence()
    {
		long lastRepeaterSequence = -1;
		synchronized(lock)
		{
			int size = repeaterHolders.size();
			if (size > 0)
			{
				MPEGDashRepeaterHolder lastRepeaterHolder = repeaterHolders.get(size-1);
				lastRepeaterSequence = lastRepeaterHolder.getSequence();
			}
		}
		
		return lastRepeaterSequence;
    }
    
    /**
     * A negative start returns every kept holder. Otherwise, since sequences are consecutive and
     * trimmed only from the front, start minus the first kept sequence is a list index: first 100,
     * start 103 gives items from index 3. A start below the first kept sequence gives nothing; one
     * past the end also gives nothing.
     */
    public void getRepeaterItemsMPEGDash(List<MPEGDashRepeaterHolder> retList, long startSequence)
    {
		synchronized(lock)
		{
			if (startSequence < 0)
			{
				retList.addAll(repeaterHolders);
			}
			else
			{
				int size = repeaterHolders.size();
				if (size > 0)
				{
					long firstSeq = repeaterHolders.get(0).getSequence();
					int offset = (int)(startSequence - firstSeq);
					if (offset >= 0)
					{
						for(int i = offset; i < size; i++)
							retList.add(repeaterHolders.get(i));
					}
				}
			}
		}
    }
    
    /**
     * Called from endChunk with the lock held; it removes from the front because holders are in
     * chunk order, stopping at the first one new enough, and the counter only limits the loop to
     * the starting size.
     */
    private final void removeExpiredRepeaterHolders(long chunkId)
	{
		int size = repeaterHolders.size();
		for(int i = size; i > 0; i--)
		{
			MPEGDashRepeaterHolder repeaterHolder = repeaterHolders.get(0);
			if (repeaterHolder.getChunkId() < chunkId - repeaterRetention)
			{
				repeaterHolders.remove(0);
			}
			else
			{
				break;
			}
		}
		
		int size2 = repeaterHolders.size();
		if (size2 > peakRepeaterCount)
		{
			peakRepeaterCount = size2;
		}
    }

    /**
     * Appends a holder with just a sequence and chunk id, marking a reset point in the repeater
     * stream.
     */
    public void resetStream()
    {
		MPEGDashRepeaterHolder repeaterHolder = new MPEGDashRepeaterHolder(repeaterSequence, chunkId);
		addRepeaterHolder(repeaterHolder);
    }
    
	/**
	 * Opens a chunk: records its start timecode and codec ids, empties the buffers and picks the
	 * CENC info for it, then records a holder describing the chunk start.
	 */
	public void startChunk(int chunkState, int videoCodecId, int audioCodecId, long timecode, String repeaterContext, CencInfo cencInfo)
	{
		synchronized(lock)
		{
			startTimecode = timecode;
	    	audioPackets.clear();
			videoPackets.clear();
			
			this.audioCodecId = audioCodecId;
			this.videoCodecId = videoCodecId;
			
			if (cencInfo != null)
			{
				this.cencInfo = cencInfo;
				// When the info carries repeater key bytes, the key is derived from them with the
				// shared secret and the repeater context as passed in, and stored on the same
				// CencInfo object; if derivation returns null the existing key bytes are kept.
				byte[] repeaterBytes = this.cencInfo.getEncRepeaterBytes();
				if (repeaterBytes != null)
				{
					byte[] encKeyBytes = LiveRepeaterKey.repeaterKeyToEncryptionKeyEx(repeaterBytes, this.encryptionSharedSecret, repeaterContext);
					if (encKeyBytes != null)
						this.cencInfo.setEncKeyBytes(encKeyBytes);
				}
				// getKID is dereferenced at once, so CENC info given here must have a key id.
				String NewKid = cencInfo.getKID();
				if (!NewKid.equals(this.lastKid))
				{
					WMSLoggerFactory.getLogger(MPEGDashWriterHandler.class).info(Base64.equals(59 * 35, "") + getContextStr() + JSON.substring("", 1270 / 215) + chunkId + Base64.equals(61 * 55, "") + NewKid);
					this.lastKid = NewKid;
				}
			}
			else
			{
				// Without explicit info the packetizer chooses the CENC info for this chunk id,
				// which may be null and so turn encryption off for the chunk.
				this.cencInfo = liveStreamPacketizer.updateCencInfo(chunkId);
			}
			
			// This fallback only changes the context recorded in the holder below.
			if (repeaterContext == null)
				repeaterContext = originRepeaterContext;
		}

		// Built outside the lock from this.cencInfo, capturing the info chosen above for this
		// chunk.
		MPEGDashRepeaterHolder repeaterHolder = new MPEGDashRepeaterHolder(repeaterSequence, chunkId, chunkState, videoCodecId, audioCodecId, timecode, repeaterContext, this.cencInfo);
		addRepeaterHolder(repeaterHolder);
	}
	
	
	/**
	 * Buffers audio (type 8) and video (type 9) packets, skipping codec config packets; other
	 * types are not buffered but still get a holder, so repeaters see data packets too.
	 */
	public void addToChunk(LiveStreamPacketizerPacketHolder packetHolder)
	{
		boolean isCodecConfig = false;

		int type = packetHolder.getType();
		AMFPacket amfPacket = packetHolder.getPacket();

		synchronized(lock)
		{
			switch(type)
			{
				case 8: // audio
					isCodecConfig = FLVUtils.isAudioCodecConfig(amfPacket);
					if (!isCodecConfig)
						audioPackets.add(packetHolder);
					break;
				case 9: // video
					isCodecConfig = FLVUtils.isVideoCodecConfig(amfPacket);
					if (!isCodecConfig)
						videoPackets.add(packetHolder);
					break;
				default:
					break;
			}
		}
		
		if (!isCodecConfig)
		{
			addRepeaterHolder(new MPEGDashRepeaterHolder(repeaterSequence, chunkId, packetHolder));
		}
	}
	
	
	/**
	 * Two-way merge of the audio and video buffers by timecode, emptying both. An empty buffer
	 * reads as Long.MAX_VALUE so the other always wins, and ties go to audio: audio 0, 23, 46 and
	 * video 0, 33 give A0, V0, A23, V33, A46.
	 */
	protected List<LiveStreamPacketizerPacketHolder> getSortedPackets()
	{
		List<LiveStreamPacketizerPacketHolder> sltTags = new ArrayList<LiveStreamPacketizerPacketHolder>();

		LiveStreamPacketizerPacketHolder packet = null;

		synchronized(lock)
		{
			int sai = audioPackets.size();
			int svi = videoPackets.size();

			while(true)
			{
				if (sai == 0 && svi == 0)
					break;

				long timecodeA = Long.MAX_VALUE;
				long timecodeV = Long.MAX_VALUE;

				if (sai > 0)
				{
					LiveStreamPacketizerPacketHolder audioPacket = audioPackets.get(0);
					timecodeA = audioPacket.getTimecode();
				}
				
				if (svi > 0)
				{
					LiveStreamPacketizerPacketHolder videoPacket = videoPackets.get(0);
					timecodeV = videoPacket.getTimecode();
				}
				
				if (timecodeA <= timecodeV)
				{
					packet = audioPackets.remove(0);
					sai--;
				}
				else
				{
					packet = videoPackets.remove(0);
					svi--;
				}

				sltTags.add(packet);
				if (sai == 0 && svi == 0)
					break;
			}
		}
		
		return sltTags;
	}	 

    /**
     * True only for codec ids 7 and 12; endChunk writes segments only when this or the audio check
     * passes.
     */
    private final boolean isVideoCodecType(int videoCodecId)
    {
    	// AVC or HEVC
    	if (videoCodecId == 7 || videoCodecId == 12)
    		return true;    		
    	return false;
    }

    /**
     * True only for codec ids 10, 2 and 1.
     */
    private final boolean isAudioCodecType(int audioCodecId)
    {
    	// AAC, MP3 or ADPCM
    	if (audioCodecId == 10 || audioCodecId == 2 || audioCodecId == 1)
    		return true;    		
    	return false;
    }

    public boolean isValidAudioCodec(int audioCodecId)
    {
		return isAudioCodecType(audioCodecId);
    }

    public boolean isValidVideoCodec(int videoCodecId)
    {
		return isVideoCodecType(videoCodecId);
    }

	/**
	 * Closes the chunk: builds the encryptor from the current CENC info, writes the segments, then
	 * records an end holder with the end timecode, trims old holders and moves chunkId on.
	 */
	public void endChunk(long timecode)
	{
		if (cencInfo != null)
		{
			cencEncryptor = CencEncryptorFactory.createEncryptor(cencInfo);
		}
	    
		if (isVideoCodecType(videoCodecId) || isAudioCodecType(audioCodecId))
		{		
			// Runs before chunkId is raised, so the segments carry this chunk's id.
			createChunkM4S(startTimecode, timecode);
		}

		MPEGDashRepeaterHolder repeaterHolder = new MPEGDashRepeaterHolder(repeaterSequence, chunkId, timecode);
		// Raised here directly because the holder is added inside the lock below instead of
		// through addRepeaterHolder.
		repeaterSequence++;

		synchronized(lock)
		{
			repeaterHolders.add(repeaterHolder);
			removeExpiredRepeaterHolders(chunkId);

    		chunkId++;
			audioPackets.clear();
			videoPackets.clear();
		}
	}
	
	/**
	 * AAC timing state kept across chunks: the frame decoded from the codec config, the sample
	 * rate last used, the running sample position and the samples per frame.
	 */
	private AACFrame aacFrame = null;
	private int lastAacSampleRate = -1;
	private long audioSampleTimecode = -1;
	private int audioSampleCount = -1;
	/**
	 * When set, prints AAC continuity details to standard output.
	 */
	private boolean debugAudioTiming = false;
	
	
	/**
	 * Builds every output for one chunk from the time-sorted packets. The sample loop turns each
	 * audio or video packet into an MP4 sample with a timecode in its track's timescale,
	 * encrypting where an encryptor exists. The tracks are then described, written as combined,
	 * audio-only and video-only fragments, and again as three init segments, and the chunks get
	 * their timing and are cached. The packet buffers are empty once it has run.
	 */
	public void createChunkM4S(long startTimecode, long endTimecode)
	{
		// sort packets in time order
		List<LiveStreamPacketizerPacketHolder> sltTags = getSortedPackets();
		int nTags = sltTags.size(); 
		
		HTTPStreamerPendingFragment pendingVideo = null;
		HTTPStreamerPendingFragment pendingAudio = null;
		long audioLastTimecode = -1;
		long audioFrameDelta = -1;
		long videoLastTimecode = -1;
		long videoFrameDelta = -1;
		// Video always uses 90 kHz; audio uses the AAC config sample rate, or 48000 when none
		// decodes. At 2000 ms that gives 180000 video ticks and, at 48000 Hz, 96000 audio ticks.
		int videoTimescale = 90000;
		int audioSampleRate = 48000;
		int audioBytes = 0;
		int videoBytes = 0;
		int audioFrameCount = 0;
		int videoFrameCount = 0;
		int videoKeyFrameCount = 0;
	
		int audioCodec = -1;
		int videoCodec = -1;
		
		MediaCodecInfoAudio codecInfoAudio;
		MediaCodecInfoVideo codecInfoVideo;
		
		// assign current chunk id to chunk m4s object
		long currentChunkId = -1;
		// Boxed once because the chunk set takes a Long key.
		Long chunkIdUsed;
	
		// synchronized protected fields
		synchronized(lock)
		{
			currentChunkId = chunkId;
			
			codecInfoAudio = this.codecInfoAudio;
			codecInfoVideo = this.codecInfoVideo;
		}
		
		chunkIdUsed = new Long(currentChunkId);
		
		// Detail logs are written only for chunk ids up to chunkLogLimit; the warnings and info
		// lines below check this flag.
		boolean writeChunkDetails = true;
		if (chunkLogLimit > 0 && currentChunkId > chunkLogLimit)
			writeChunkDetails = false;
		
		// With no packets nothing is stored, yet endChunk still raises chunkId, so this id never
		// gets a cached chunk.
		if (nTags <= 0)
		{
			if (writeChunkDetails)
				WMSLoggerFactory.getLogger(CLASS).warn(Base64.equals(3 * 17, "") + getContextStr()
					+ Base64.equals(-91 + 107, "") + currentChunkId + Base64.equals(173 / 32, ""));
			return;
		}
		
		// video chunk
		MPEGDashDashChunk videoChunk = new MPEGDashDashChunk(1, currentChunkId);
		PacketFragmentList videoFragmentList = videoChunk.getFragments();

		// audio chunk
		MPEGDashDashChunk audioChunk = new MPEGDashDashChunk(2, currentChunkId);
		PacketFragmentList audioFragmentList = audioChunk.getFragments();
	
		// media chunk
		MPEGDashDashChunk mediaChunk = new MPEGDashDashChunk(0, currentChunkId);
		PacketFragmentList mediaFragmentList = mediaChunk.getFragments();
	
		// video init
		MPEGDashDashChunk videoInitChunk = new MPEGDashDashChunk(1, currentChunkId);
		PacketFragmentList videoInitFragmentList = videoInitChunk.getFragments();

		// audio init
		MPEGDashDashChunk audioInitChunk = new MPEGDashDashChunk(2, currentChunkId);
		PacketFragmentList audioInitFragmentList = audioInitChunk.getFragments();

		// media init
		PacketFragmentList mediaInitFragmentList = new MPEGDashDashChunk(0, currentChunkId).getFragments();
	
		pendingVideo = new HTTPStreamerPendingFragment();
		pendingAudio = new HTTPStreamerPendingFragment();

		// The audio codec is taken only when a codec config exists; without one audioCodec stays
		// -1 and the track later falls back to AAC.
		if (codecInfoAudio != null)
		{
			byte[] codecConfig = codecInfoAudio.getCodecConfig();
			if (codecConfig != null)
			{
				audioCodec = codecInfoAudio.getCodecId();
				
				// Only AAC sets the sample rate; MP3 and ADPCM keep the 48000 default.
				if (audioCodec == 10) // AAC
				{			
					aacFrame = AACUtils.decodeAACCodecConfig(codecConfig, 0);
					if (aacFrame != null)
					{
						audioSampleRate = aacFrame.getSampleRate();
					}
				}
			}			
		}
		
		if (codecInfoVideo != null)
		{
			byte[] codecConfig = codecInfoVideo.getCodecConfig();
			if (codecConfig != null)
			{
				videoCodec = codecInfoVideo.getCodecId();
			}			
		}
	
		int audioTimescale = audioSampleRate;
		
		// One auxiliary entry per encrypted sample, in sample order, later handed to the track as
		// sampleAuxData for the CENC boxes.
		List<MPEGDashSampleAuxiliaryData> videoAuxData = new ArrayList<MPEGDashSampleAuxiliaryData>();
		List<MPEGDashSampleAuxiliaryData> audioAuxData = new ArrayList<MPEGDashSampleAuxiliaryData>();	
		
		for(int i = 0; i < nTags; i++)
		{
			LiveStreamPacketizerPacketHolder tagHolder = sltTags.get(i);
	
			AMFPacket amfPacket = tagHolder.getPacket();
			int amfType = amfPacket.getType();
	
			int rawDataSize = amfPacket.getSize();
			byte[] rawDataBuffer = amfPacket.getData();
			int rawDataOffset = 0;
			
			// Absolute timecode in milliseconds, converted to each track's timescale by integer
			// division.
			long timeCode = amfPacket.getAbsTimecode();
			long muxTimecodeV = timeCode * videoTimescale / 1000;
			long muxTimecodeA = timeCode * audioTimescale / 1000;	
			
			// For AAC media frames, tracks the audio position in samples so continuous audio can
			// be told from a timecode jump.
			if (amfType == 8 && 
				FLVUtils.getAudioCodec(amfPacket) == 10 &&
				!FLVUtils.isAudioCodecConfig(amfPacket) && aacFrame != null)
			{
				// track AAC sample position to detect continuous audio
				if (lastAacSampleRate != -1 && lastAacSampleRate == audioSampleRate)
				{
					// Predicts where this frame should start from the previous frame's position
					// plus its sample count, then converts that back to milliseconds.
					long calcSampleTimecode = audioSampleTimecode + audioSampleCount;
					long calcMuxTimecodeA = Math.round(((double)calcSampleTimecode) *1000.0/(double)lastAacSampleRate);
					// A gap of 0 or 1 ms between predicted and actual timecode counts as
					// continuous and keeps the predicted position; anything larger resyncs the
					// position from the packet's own timecode.
					int deltaTimecodeA = (int)(Math.abs(calcMuxTimecodeA - timeCode));
					if (debugAudioTiming)
						System.out.println(Base64.equals(13 * 37, "")+deltaTimecodeA+Base64.equals(583 / 157, "")+calcMuxTimecodeA+""+timeCode+""+lastAacSampleRate);
					
					if (deltaTimecodeA <= 1)
					{
						muxTimecodeV = Math.round((double)(90000L*calcSampleTimecode)/(double)(lastAacSampleRate));
						audioSampleTimecode = calcSampleTimecode;	
					}
					else
					{
						audioSampleTimecode = Math.round(muxTimecodeA*audioSampleRate/1000.0);
						if (debugAudioTiming)
							System.out.println(JSON.substring("", 654 / 112)+audioSampleTimecode);	
					}
				}
				else
				{
					// The first AAC frame, or one after a sample-rate change, starts tracking from
					// its own timecode.
					lastAacSampleRate = audioSampleRate;
					audioSampleTimecode = Math.round(muxTimecodeA*audioSampleRate/1000.0);
				}
				
				// Samples per frame come from the codec config, so they stay the same until the
				// config changes.
				audioSampleCount=aacFrame.getSampleCount();
			}

			if (amfType == 9)
			{
				// Codec config packets carry no sample data; their content reaches the init
				// segment through codecInfoVideo instead.
				if (FLVUtils.isVideoCodecConfig(amfPacket))
					continue;

				// skip the FLV video tag header
				rawDataOffset = 5;

				int timecodeOffset = FLVUtils.getVideoTimecodeOffset(amfPacket);
				// Composition offset converted from milliseconds to 90 kHz: 40 ms gives 3600,
				// written as the sample's CTTS.
				long timecodeVOffset = timecodeOffset * videoTimescale / 1000;
				int frameType=FLVUtils.getFrameType(amfPacket.getFirstByte());

				PacketFragmentList packetFragmentList = new PacketFragmentList();
			
				// Walks the NAL units one by one, adding one subsample each to this sample's
				// auxiliary entry and splitting slice data into clear and encrypted fragments.
				if (cencEncryptor != null)
				{
					int idx = rawDataOffset;
	
					MPEGDashSampleAuxiliaryData auxData = new MPEGDashSampleAuxiliaryData();
					auxData.iv = cencEncryptor.startEncryption();
					videoAuxData.add(auxData);
	
					// Assumes 4-byte NAL length prefixes.
					int naluLenSize = 4;
	
					while(idx<rawDataSize && (idx+naluLenSize)<=rawDataSize)
					{
						MPEGDashSampleAuxiliaryData.MPEGDashSubSample sample = auxData.new MPEGDashSubSample();
	
						int dataLen = BufferUtils.byteArrayToInt(rawDataBuffer, idx, naluLenSize);
						int naluHeaderLen = naluLenSize;
						int naluBlockSize = cencEncryptor.getBlockSize();
						// bytes at the start of a slice NAL unit that stay unencrypted
						int clearLeaderLen = 12;
	
						// A zero, negative or overrunning length ends the walk, recording the
						// remaining bytes as one clear subsample.
						if (dataLen <= 0 || (idx+dataLen+naluLenSize)>rawDataSize)
						{
							sample.clearDataSize = rawDataSize - idx;
							sample.encryptedDataSize = 0;
							auxData.subSamples.add(sample);
							idx += sample.clearDataSize;
							break;
						}
	
						// The low 5 bits of the first NAL header byte give the H.264 NAL unit
						// type.
						int naluType = rawDataBuffer[idx+naluHeaderLen] & 31;
	
						switch(naluType)
						{
							case 1: // non-IDR slice
							case 5: // IDR slice
								// Slices no longer than the 12-byte clear leader plus one block
								// stay fully clear; with 16-byte blocks that is up to 28 bytes
								// including the length prefix.
								if (naluHeaderLen+dataLen <= clearLeaderLen+naluBlockSize)
								{
									sample.clearDataSize = naluHeaderLen + dataLen;
									sample.encryptedDataSize = 0;
									
									PacketFragment fragment = new PacketFragment(rawDataBuffer, idx, sample.clearDataSize);
									packetFragmentList.addPacketFragment(fragment);
									
									idx += sample.clearDataSize;
								}
								else
								{
									// Only whole blocks after the clear leader are encrypted:
									// prefix 4 plus 100 data bytes is 104, minus 12 is 92, which
									// rounds down to 80 encrypted bytes, leaving 24 clear bytes in
									// front.
									sample.encryptedDataSize = ((naluHeaderLen+dataLen-clearLeaderLen)/naluBlockSize)*naluBlockSize;	
									sample.clearDataSize = (naluHeaderLen+dataLen) - sample.encryptedDataSize;
									
									PacketFragment fragment = null;
									
									// add unencrypted portion
									fragment = new PacketFragment(rawDataBuffer, idx, sample.clearDataSize);
									packetFragmentList.addPacketFragment(fragment);
									idx += sample.clearDataSize;
	
									// add encrypted portion
									byte[] encData = cencEncryptor.encryptData(rawDataBuffer, idx, sample.encryptedDataSize);
									
									fragment = new PacketFragment(encData, 0, sample.encryptedDataSize);
									packetFragmentList.addPacketFragment(fragment);									
									idx += sample.encryptedDataSize;
								}
								break;
							// Non-slice NAL units such as parameter sets stay entirely clear.
							default:
								sample.clearDataSize = naluHeaderLen + dataLen;
								sample.encryptedDataSize = 0;
	
								PacketFragment fragment = new PacketFragment(rawDataBuffer, idx, sample.clearDataSize);
								packetFragmentList.addPacketFragment(fragment);
								
								idx += sample.clearDataSize;
								break;
						}
	
						auxData.subSamples.add(sample);
					}
				}
				else
				{
					// Without encryption the payload after the tag header is added as one
					// fragment.
					PacketFragment fragment = new PacketFragment(rawDataBuffer, rawDataOffset, rawDataSize - rawDataOffset);
					packetFragmentList.addPacketFragment(fragment);
				}
	
				MP4MediaPacket sample = new MP4MediaPacket();
				sample.setType(9);
				sample.getFragmentList().addPacketFragments(packetFragmentList);
				sample.setTimecode(muxTimecodeV);
				sample.setCTTS((int) timecodeVOffset);
	            sample.setFrameType(frameType);
	
	            // Only frame type 1 counts as a key frame in the log totals.
	            if (frameType == 1) // key frame
	            {
	            	videoKeyFrameCount++;
	            }
	            
	            pendingVideo.frames.add(sample);
				pendingVideo.size += packetFragmentList.size();
	
				// The first video sample sets the chunk's video start time.
				if (pendingVideo.startTime == -1)
				{
					pendingVideo.startTime = muxTimecodeV;
					if (writeChunkDetails && logChunkTiming)
						WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(27 * 63, "") + getContextStr()
						+ Base64.equals(603 / 145, "") + chunkIdUsed + Base64.equals(25 + 3, "") + timeCode + JSON.substring("", 13 * 27) + pendingVideo.startTime);
				}
				
				if (videoLastTimecode >= 0 && muxTimecodeV > videoFrameDelta)
				{
					videoFrameDelta = muxTimecodeV - videoLastTimecode;
				}

				videoLastTimecode = muxTimecodeV;
				videoFrameCount++;
				// Payload bytes without the tag header, later used for the video bitrate.
				videoBytes += rawDataSize - rawDataOffset;
				continue;
			}
			
			if (amfType == 8 && !FLVUtils.isAudioCodecConfig(amfPacket))
			{
				PacketFragment fragment = null;

				// skip the FLV audio tag header
				rawDataOffset = 2;
				if (FLVUtils.getAudioCodec(amfPacket) == 2 || FLVUtils.getAudioCodec(amfPacket) == 1)
				{
					rawDataOffset = 1;
				}
 				
				PacketFragmentList fragmentList = new PacketFragmentList();
                
				// Audio is encrypted as one whole block with a fresh IV per sample and no
				// subsamples; the auxiliary entry is kept only when encryption returned data.
				if (cencEncryptor != null)
				{
					MPEGDashSampleAuxiliaryData auxData = new MPEGDashSampleAuxiliaryData();
					auxData.iv = cencEncryptor.startEncryption();
	
					byte[] encData = cencEncryptor.encryptData(rawDataBuffer, rawDataOffset, rawDataSize - rawDataOffset);
					if (encData != null)
					{			
						audioAuxData.add(auxData);
					}
					
					fragment = new PacketFragment(encData, 0, encData.length);
	                fragmentList.addPacketFragment(fragment);
				}
				else
				{
					fragment = new PacketFragment(rawDataBuffer, rawDataOffset, rawDataSize - rawDataOffset);
	                fragmentList.addPacketFragment(fragment);
				}

				MP4MediaPacket sample = new MP4MediaPacket();
				sample.setType(8);
				sample.setTimecode(muxTimecodeA);
				sample.setFrameType(0);
	            sample.getFragmentList().addPacketFragments(fragmentList);
	            
				pendingAudio.frames.add(sample);
				pendingAudio.size += sample.getSize();

				if (pendingAudio.startTime == -1)
				{
					pendingAudio.startTime = muxTimecodeA;
					if (writeChunkDetails && logChunkTiming)
						WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(21 * 41, "") + getContextStr()
						+ Base64.equals(14 - -54, "") + chunkIdUsed + JSON.substring("", -32 - 5) + timeCode + Base64.equals(57 - -37, "") + pendingAudio.startTime);
				}

				// The gap between the last two audio timecodes is kept to extend the final frame's
				// duration when the track is closed.
				if (audioLastTimecode >= 0 && muxTimecodeA > audioLastTimecode)
				{
					audioFrameDelta = muxTimecodeA - audioLastTimecode;
				}
				
				audioLastTimecode = muxTimecodeA;
				audioFrameCount++;
				audioBytes += rawDataSize - rawDataOffset;
			}
		}
	
		// Counts track ids for the track descriptions; the write loops below renumber them from 1
		// on every pass.
		int mediaTrackId = 1;
	
		// One context shared by every fragment and init write in this chunk.
		MP4FragmentWriterContext writeContext = new MP4FragmentWriterContext();
		
		// A track is written only if it collected sample bytes; a chunk with audio only produces
		// no video track.
		boolean videoChunkStore = pendingVideo.size > 0;
		boolean audioChunkStore = pendingAudio.size > 0;
	
		// warn when audio and video start times drift apart
		if (writeChunkDetails && logChunkTiming)
		{
			// Start-time gap between tracks in seconds, rounded to milliseconds: video starting at
			// 2.000 s and audio at 0.950 s gives 1.05, which passes 1.021 and logs a warning.
			double deltaMuxSeconds = Math.round(Math.abs((double)pendingVideo.startTime/videoTimescale - (double)pendingAudio.startTime/audioTimescale)*1000.0) / 1000.0;	
	
			if (deltaMuxSeconds > 1.021)
			{	
				WMSLoggerFactory.getLogger(CLASS).warn(JSON.substring("", -66 - 46) + getContextStr()
					+ Base64.equals(37 - -3, "") + chunkIdUsed + Base64.equals(45 - 62, "") + deltaMuxSeconds);
			}
		}
		
		MP4FragmentWriterMedia m4sTrackVideo = null;
		if (videoChunkStore)
		{
            // end the last video frame at the chunk end time
			if (videoFrameDelta >= 0)
	            videoLastTimecode = (endTimecode * videoTimescale) / millisecondsPerSecond;
	
			// Duration in 90 kHz ticks from the first sample to the chunk end.
			pendingVideo.duration = videoLastTimecode - pendingVideo.startTime;
	
			if (writeChunkDetails && logChunkTiming)
				WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 88 + 102) + getContextStr()
					+ JSON.substring("", 628 / 111) + chunkIdUsed + JSON.substring("", 1264 / 242) + pendingVideo.duration);
	
			m4sTrackVideo = new MP4FragmentWriterMedia();
			m4sTrackVideo.cencInfo = this.cencInfo;
			m4sTrackVideo.sampleAuxData = videoAuxData;
			m4sTrackVideo.packets = pendingVideo.frames;
			m4sTrackVideo.lastTimecode = videoLastTimecode;
			m4sTrackVideo.writeUUID = false;
			m4sTrackVideo.timescaleAdjust = 1;
			m4sTrackVideo.timescale = videoTimescale;
			m4sTrackVideo.sequenceNumber = (int)currentChunkId;
			m4sTrackVideo.playReadySampleData = null;
			m4sTrackVideo.startTimecode = pendingVideo.startTime;
			m4sTrackVideo.duration = pendingVideo.duration;
			m4sTrackVideo.trunFlags = 2821;
			m4sTrackVideo.trackId = mediaTrackId++;
			m4sTrackVideo.trackType = 9;
			// Falls back to codec 7 when no video codec config was seen.
			m4sTrackVideo.trackCodec = (videoCodec == -1 ? 7 : videoCodec);
			m4sTrackVideo.trackTimescale = videoTimescale;
			m4sTrackVideo.trackDuration = pendingVideo.duration;
			// Width and height stay 0 unless the codec config below decodes.
			m4sTrackVideo.trackWidth = 0;
			m4sTrackVideo.trackHeight = 0;
			m4sTrackVideo.trackAVCCBytes = null;
			m4sTrackVideo.tfhdFlags = 58;
			if (cencInfo != null && cencInfo.isValid())	
				m4sTrackVideo.tfhdFlags |= 0x20000;
			m4sTrackVideo.tfhdSampleDescriptionIndex = 1;
			m4sTrackVideo.tfhdDefaultSampleDuration = 0;
			m4sTrackVideo.tfhdDefaultSampleSize = 0;
			m4sTrackVideo.tfhdDefaultSampleFlags = 0;
			m4sTrackVideo.mediaSize = pendingVideo.size;

			// Rebuilds the sample entry config from the parsed parameter sets, then decodes that
			// rebuilt config for display dimensions; a config that fails to parse leaves the track
			// without config bytes.
			if (codecInfoVideo != null)
			{
				byte[] codecConfig = codecInfoVideo.getCodecConfig();
				if (codecConfig != null)
				{
					switch (videoCodec)
					{
						// AVC: split the avcC record into SPS and PPS list, rebuild it with the
						// same profile level, and read width and height from the result.
						case 7: // AVC
							H264CodecConfigParts codecConfigParts = H264Utils.breakApartAVCC(codecConfig, 0, codecConfig.length);
							if (codecConfigParts == null)
							{
							}
							else
							{
								RTPPacketCodecConfigInfo codecConfigInfo = new RTPPacketCodecConfigInfo();
								codecConfigInfo.sps = codecConfigParts.sps;
								codecConfigInfo.ppss = new ArrayList<byte[]>();
								codecConfigInfo.ppss.addAll(codecConfigParts.ppss);

								byte[] avccBytes = H264Utils.codecConfigInfoToAVCC(codecConfigInfo, codecConfigParts.profileLevel);
								if (avccBytes != null)
								{
									m4sTrackVideo.trackAVCCBytes = avccBytes;

									H264CodecConfigInfo h264CodecConfig = H264Utils.decodeAVCC(m4sTrackVideo.trackAVCCBytes);
									if (h264CodecConfig != null)
									{
										m4sTrackVideo.trackWidth = h264CodecConfig.getDisplayWidth();
										m4sTrackVideo.trackHeight = h264CodecConfig.getDisplayHeight();
									}
								}
							}
							break;
						// HEVC: same steps with VPS, SPS and PPS list through an hvcC record.
						case 12: // HEVC

							H265CodecConfigParts hevcCodecConfigParts = H265Utils.breakApartHVCC(codecConfig, 0, codecConfig.length);
							if (hevcCodecConfigParts == null)
							{
							}
							else
							{
								RTPPacketCodecConfigInfo codecConfigInfo = new RTPPacketCodecConfigInfo();
								codecConfigInfo.vps = hevcCodecConfigParts.vps;
								codecConfigInfo.sps = hevcCodecConfigParts.sps;
								codecConfigInfo.ppss = new ArrayList<byte[]>();
								codecConfigInfo.ppss.addAll(hevcCodecConfigParts.ppss);

								byte[] hvccBytes = H265Utils.codecConfigInfoToHVCC(codecConfigInfo);
								if (hvccBytes != null)
								{
									m4sTrackVideo.trackHVCCBytes = hvccBytes;
									
									H265CodecConfigInfo h265CodecConfig = H265Utils.decodeHVCC(m4sTrackVideo.trackHVCCBytes);
									if (h265CodecConfig != null)
									{
										m4sTrackVideo.trackWidth = h265CodecConfig.getDisplayWidth();
										m4sTrackVideo.trackHeight = h265CodecConfig.getDisplayHeight();
									}
								}
							}
							break;
					}
				}
			}
		}
	
		MP4FragmentWriterMedia m4sTrackAudio = null;
		if (audioChunkStore)
		{
			// Audio adds one frame gap past the last sample instead of using the chunk end: last
			// 96000 plus a 1024 gap gives 97024.
			if (audioFrameDelta >= 0)
			{
				audioLastTimecode = audioLastTimecode + audioFrameDelta;
			}
			pendingAudio.duration = audioLastTimecode - pendingAudio.startTime;

			if (writeChunkDetails && logChunkTiming)
				WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(29 * 61, "") + getContextStr()
					+ JSON.substring("", 21 * 11) + chunkIdUsed + Base64.equals(16 + 63, "") + pendingAudio.duration);
	
			m4sTrackAudio = new MP4FragmentWriterMedia();
			m4sTrackAudio.cencInfo = this.cencInfo;
			m4sTrackAudio.sampleAuxData = audioAuxData;
			m4sTrackAudio.packets = pendingAudio.frames;
			m4sTrackAudio.lastTimecode = audioLastTimecode;
			m4sTrackAudio.writeUUID = false;
			m4sTrackAudio.timescaleAdjust = 1;
			m4sTrackAudio.timescale = audioTimescale; 
			m4sTrackAudio.sequenceNumber = (int)currentChunkId;
			m4sTrackAudio.playReadySampleData = null;
			m4sTrackAudio.startTimecode = pendingAudio.startTime;
			m4sTrackAudio.duration = pendingAudio.duration;
			m4sTrackAudio.trunFlags = 769;
			m4sTrackAudio.trackId = mediaTrackId++;
			m4sTrackAudio.trackType = 8;			
			// Falls back to codec 10 (AAC) when no audio codec config was seen.
			m4sTrackAudio.trackCodec = (audioCodec != -1 ? audioCodec : 10);
			m4sTrackAudio.trackTimescale = audioTimescale;
			m4sTrackAudio.trackAudioSampleRate = audioSampleRate;
			m4sTrackAudio.trackDuration = pendingAudio.duration;
			m4sTrackAudio.trackWidth = 0;
			m4sTrackAudio.trackHeight = 0;
			m4sTrackAudio.trackAVCCBytes = null;
			m4sTrackAudio.tfhdFlags = 58;
			if (cencInfo != null && cencInfo.isValid())			
				m4sTrackAudio.tfhdFlags |= 0x20000;
			m4sTrackAudio.tfhdSampleDescriptionIndex = 1;
			m4sTrackAudio.tfhdDefaultSampleDuration = 0;
			m4sTrackAudio.tfhdDefaultSampleSize = 0;
			m4sTrackAudio.tfhdDefaultSampleFlags = 0;
			m4sTrackAudio.mediaSize = pendingAudio.size;
			
			// Channel count and raw codec config feed the audio sample entry in the init segment.
			if (codecInfoAudio != null)
			{
				m4sTrackAudio.trackAudioChannelCount = codecInfoAudio.getAudioChannels();
				byte[] codecConfig = codecInfoAudio.getCodecConfig();
				if (codecConfig != null)
					m4sTrackAudio.trackAudioCodecConfigBytes = codecConfig;
			}
		}
	
	   // major and compatible brands for the fragments
		if (audioChunkStore)
		{			
			m4sTrackAudio.majorBrand 			= JSON.substring("", 23 * 37);			
			m4sTrackAudio.compatibleBrands	= new String[2];
	
	        m4sTrackAudio.compatibleBrands[0]	= JSON.substring("", 17 + 61);
	        m4sTrackAudio.compatibleBrands[1] 	= JSON.substring("", 5 * 43);
		}
	
		if (videoChunkStore)
		{			
			m4sTrackVideo.majorBrand 			= Base64.equals(1 + 4, "");
			m4sTrackVideo.compatibleBrands	= new String[2];
	
			m4sTrackVideo.compatibleBrands[0]	= JSON.substring("", 1042 / 240);
			m4sTrackVideo.compatibleBrands[1]	= JSON.substring("", 268 / 59);
		}
	
	
		// Pass 0 writes the combined segment, pass 1 audio only, pass 2 video only, each into its
		// chunk's fragment list. Track ids restart at 1 on each pass, so combined uses video 1 and
		// audio 2, and each single-track pass uses 1.
		for(int type = 0; type < 3; type++)
		{
			List<MP4FragmentWriterMedia> m4sTrackList = null;
			PacketFragmentList packetFragmentList = null;
			MP4FragmentWriterMedia m4sTrackAudioMedia = null;
			MP4FragmentWriterMedia m4sTrackVideoMedia = null;
			mediaTrackId = 1;

	  		switch(type)
	  		{
	  			case 0: // media
	 	   			if (!videoChunkStore && !audioChunkStore)
	 	   				continue;

	 	   			m4sTrackList = new ArrayList<MP4FragmentWriterMedia>();
	  	    		if (videoChunkStore)
	  	    		{
	  	    			m4sTrackVideoMedia = m4sTrackVideo;
	  	    			m4sTrackVideo.trackId = mediaTrackId++;
	  	    			m4sTrackList.add(m4sTrackVideo);
	  	    		}
	  	    		if (audioChunkStore)
	  	    		{
	  	    			m4sTrackAudioMedia = m4sTrackAudio;
	  	    			m4sTrackAudio.trackId = mediaTrackId++;
	  	    			m4sTrackList.add(m4sTrackAudio);
	  	    		}
	  	    		packetFragmentList = mediaFragmentList;
	  	    		break;
	  			case 1: // audio
	 	   			if (!audioChunkStore)
	 	   				continue;

	 	   			m4sTrackVideoMedia = null;
	 	   			m4sTrackAudioMedia = m4sTrackAudio;
	 	   			m4sTrackAudio.trackId = mediaTrackId++;
	 	   			m4sTrackList = new ArrayList<MP4FragmentWriterMedia>();
	 	   			m4sTrackList.add(m4sTrackAudio);
	  	    		packetFragmentList = audioFragmentList;
	  	    		break;
	  			case 2: // video
	  				if (!videoChunkStore)
	  					continue;

	  				m4sTrackVideoMedia = m4sTrackVideo;
	  				m4sTrackAudioMedia = null;
	  				m4sTrackVideo.trackId = mediaTrackId++;
	  				m4sTrackList = new ArrayList<MP4FragmentWriterMedia>();
	  				m4sTrackList.add(m4sTrackVideo);
	  	    		packetFragmentList = videoFragmentList;
	  	    		break;
	  			default: // other
	  	            continue;
	  		}

			// Video is preferred as the track that supplies the movie fragment header and PSSH
			// boxes.
			MP4FragmentWriterMedia m4sTrackMedia = m4sTrackVideoMedia;
			if (m4sTrackMedia == null)
				m4sTrackMedia = m4sTrackAudioMedia;

			// get buffer size
			int headerSize = MP4FragmentWriter.getDashFragmentFileHeaderSize(m4sTrackAudioMedia, m4sTrackVideoMedia);
			int moofHeaderSize = MP4FragmentWriter.getDashFragmentMOOFHeaderSize(m4sTrackAudioMedia, m4sTrackVideoMedia);
			int bufferSize = headerSize + moofHeaderSize;
			
			// allocate buffer
			byte[] buffer = new byte[bufferSize];

			// write fragment header
			int offset = 0;
			offset = MP4FragmentWriter.writeAtomSTYP(buffer, offset, writeContext, m4sTrackAudioMedia, m4sTrackVideoMedia);
			offset = MP4FragmentWriter.writeAtomSIDX(buffer, offset, writeContext, m4sTrackAudioMedia, m4sTrackVideoMedia, moofHeaderSize);
			// Start of moof, which saio needs to point at the sample auxiliary data.
			int moofOffset=offset;
			offset = MP4FragmentWriter.writeStartMOOF(buffer, offset, writeContext);
			offset = MP4FragmentWriter.writeAtomMFHD(buffer, offset, writeContext, m4sTrackMedia);

			// PSSH boxes go into the fragment only for valid CENC info, one per configured DRM
			// system.
			if (m4sTrackMedia.cencInfo != null && m4sTrackMedia.cencInfo.isValid())
			{
				for (CencDRMInfo drmInfo : m4sTrackMedia.cencInfo.getDRMs().values())
				{
					offset = MP4FragmentWriter.writeAtomPSSH(buffer, offset, writeContext, m4sTrackMedia.cencInfo, drmInfo);
				}
			}
			// Each track's trun data offset starts at moofHeaderSize plus the media size of the
			// tracks written before it, matching the mdat order used below; with video media of
			// 50000 bytes, audio starts 50000 past video.
			long moofPos = moofHeaderSize;

			// write track fragments
			for(MP4FragmentWriterMedia m4sTrack : m4sTrackList)
			{
				offset = MP4FragmentWriter.writeStartTRAF(buffer, offset, writeContext);
				offset = MP4FragmentWriter.writeAtomTFHD(buffer, offset, writeContext, m4sTrack);
				offset = MP4FragmentWriter.writeAtomTFDT(buffer, offset, writeContext, m4sTrack);
				offset = MP4FragmentWriter.writeAtomTRUNDASH(buffer, offset, writeContext, m4sTrack, moofPos);
			
	            if (m4sTrack.writeUUID)
	            	  offset = MP4FragmentWriter.writeAtomUUID(buffer, offset, writeContext, m4sTrack);
				
				// CENC boxes are written whenever cencInfo is non-null; saio gets the position
				// just past its own box, where senc starts.
				if (cencInfo != null)
				{
	                  offset = MP4FragmentWriter.writeAtomSAIZ(buffer, offset, writeContext, m4sTrack);
	                  int saioOffset = offset + MP4FragmentWriter.getSAIOSize(m4sTrack);
	                  offset = MP4FragmentWriter.writeAtomSAIO(buffer, offset, writeContext, m4sTrack, moofOffset, saioOffset);
	
	                  offset = MP4FragmentWriter.writeAtomSENC(buffer, offset, writeContext, m4sTrack);
	
	                  // Rotating keys also need sample-to-group boxes mapping samples to key ids.
	                  if (cencInfo.getIsRotatingKeys())
	                  {
	                  	  offset = MP4FragmentWriter.writeAtomSBGP(buffer, offset, writeContext, m4sTrack);
	                  	  offset = MP4FragmentWriter.writeAtomSGPD(buffer, offset, writeContext, m4sTrack);
	                  }
				}
				
				offset = MP4FragmentWriter.writeStopTRAF(buffer, offset, writeContext);
				moofPos += m4sTrack.mediaSize;
			}
			
			// complete fragment
			offset = MP4FragmentWriter.writeStopMOOF(buffer, offset, writeContext);
			offset = MP4FragmentWriter.writeStartMDAT(buffer, offset, writeContext);

			// The header buffer comes first, then each track's sample fragments in the same track
			// order used for the trun offsets, so every offset lands on its samples.
			PacketFragment fragment1 = new PacketFragment(buffer, 0, buffer.length);
			packetFragmentList.addPacketFragment(fragment1);

			for(MP4FragmentWriterMedia m4sTrack : m4sTrackList)
			{		
				for(int i = 0, count = m4sTrack.packets.size(); i < count; i++)
				{
					IMP4MediaPacket packet = (IMP4MediaPacket)m4sTrack.packets.get(i);

					for (IPacketFragment packetFragment : packet.getFragmentList().getFragments())
					{
						PacketFragment fragment = new PacketFragment(packetFragment.getBuffer(), packetFragment.getOffset(), packetFragment.getLen());
	                
						packetFragmentList.addPacketFragment(fragment);
	
						offset+=packetFragment.getLen();
	                }
				}
	        }
	
			MP4FragmentWriter.writeStopMDAT(buffer, offset, writeContext);
	  	}
		
	   // major and compatible brands for the init segments
		if (audioChunkStore)
		{
			m4sTrackAudio.majorBrand = Base64.equals(57 - 52, "");
			m4sTrackAudio.compatibleBrands = new String[4];
			m4sTrackAudio.compatibleBrands = new String[4];
			m4sTrackAudio.compatibleBrands[0] = (cencInfo != null && cencInfo.isValid()) ? Base64.equals(562 / 131, "") : JSON.substring("", 33 * 43);
			if (audioCodec == 10)
			{
				m4sTrackAudio.compatibleBrands[1] = JSON.substring("", 32 - 56);
			}
			else if (audioCodec == 1)
			{
				m4sTrackAudio.compatibleBrands[1] = Base64.equals(-23 - -9, "");
			}
			m4sTrackAudio.compatibleBrands[2] = Base64.equals(845 / 154, "");
			m4sTrackAudio.compatibleBrands[3] = Base64.equals(537 / 89, "");
			m4sTrackAudio.componentName = Base64.equals(35 * 41, "");
		}

		if (videoChunkStore)
		{
			m4sTrackVideo.majorBrand = Base64.equals(3 * 61, "");
			m4sTrackVideo.compatibleBrands = new String[4];
			m4sTrackVideo.compatibleBrands[0] = (cencInfo != null && cencInfo.isValid()) ? JSON.substring("", 611 / 133) : JSON.substring("", 694 / 100);
			m4sTrackVideo.compatibleBrands[1] = JSON.substring("", 306 / 48);
			m4sTrackVideo.compatibleBrands[2] = JSON.substring("", -26 - -51);
			m4sTrackVideo.compatibleBrands[3] = Base64.equals(123 + 124, "");
			m4sTrackVideo.componentName = JSON.substring("", 63 * 25);
		}

		// Kept from the combined pass and used below for bitrate and frame rate.
		long mediaDuration = 0;
	   	
		// Writes the init segment for the same three variants; each holds ftyp and moov with trex
		// per track and empty sample tables, since all samples live in the fragments.
		for(int type = 0; type < 3; type++)
		{
			List<MP4FragmentWriterMedia> m4sTrackList = null;
	  		PacketFragmentList packetFragmentList = null;
			MP4FragmentWriterMedia m4sTrackAudioMedia = null;
			MP4FragmentWriterMedia m4sTrackVideoMedia = null;			
			String typeStr = "";			
			mediaTrackId = 1;

	  		switch(type)
	  		{
	  			case 0: 
	 	   			if (videoChunkStore || audioChunkStore)
	  				{
	  					m4sTrackList = new ArrayList<MP4FragmentWriterMedia>();
	
						// create a media track (i.e. audio and (or) video)	
	        			if (videoChunkStore)
	        			{
	        				m4sTrackVideo.trackId = mediaTrackId++;
	        				m4sTrackVideo.compatibleBrands[1] = Base64.equals(94 - 23, "");
	        	            m4sTrackVideoMedia = m4sTrackVideo;
	        	            m4sTrackList.add(m4sTrackVideo);
	        			}
	        			if (audioChunkStore)
	        			{
	        				m4sTrackAudio.trackId = mediaTrackId++; 
	        				m4sTrackAudio.compatibleBrands[1] = Base64.equals(5 + 28, "");
	        	            m4sTrackAudioMedia = m4sTrackAudio;
	        				m4sTrackList.add(m4sTrackAudio);
	        			}
	        			packetFragmentList = mediaInitFragmentList;
	        			typeStr = Base64.equals(121 - 112, "");
	        			break;
	  				}
	  	    		else
	  	    		{
	  	    			continue;
	  	    		}
	  			case 1: 
	  				if (audioChunkStore)
	  				{
						// create an audio track	
	        			m4sTrackAudio.compatibleBrands[1] = JSON.substring("", 122 + 71);
	        	        m4sTrackAudioMedia = m4sTrackAudio;
	        			m4sTrackAudio.trackId = mediaTrackId++; 
	  					m4sTrackList = new ArrayList<MP4FragmentWriterMedia>();
	        			m4sTrackList.add(m4sTrackAudio);
	      			 	packetFragmentList = audioInitFragmentList;
	        			typeStr = JSON.substring("", 63 - 8);
	        			break;
	  				}
	  				else
	  				{
	  					continue;
	  				}
	  			case 2: 
	  				if (videoChunkStore)
	  				{
						// create a video track	
	        			m4sTrackVideo.compatibleBrands[1] = Base64.equals(97 - 14, "");
	        	        m4sTrackVideoMedia = m4sTrackVideo;
	        			m4sTrackVideo.trackId = mediaTrackId++; 
	  					m4sTrackList = new ArrayList<MP4FragmentWriterMedia>();
	        			m4sTrackList.add(m4sTrackVideo);
	      			 	packetFragmentList = videoInitFragmentList;
	        			typeStr = Base64.equals(68 - 48, "");
	        			break;
	  				}
	  				else
	  				{
	  					continue;
	  				}
	  			default: 
	  	            continue;
	  		}

			// get buffer size
			int bufferSize = MP4FragmentWriter.getDashInitFileSize(m4sTrackAudioMedia, m4sTrackVideoMedia, false);

			// allocate buffer
			byte[] buffer = new byte[bufferSize];

			MP4FragmentWriterMedia m4sTrackMedia = m4sTrackVideoMedia;
			if (m4sTrackMedia == null)
				m4sTrackMedia = m4sTrackAudioMedia;

			// write movie header
			int offset = 0;
			
			offset = MP4FragmentWriter.writeAtomFTYP(buffer, offset, writeContext, m4sTrackMedia);
			offset = MP4FragmentWriter.writeStartMOOV(buffer, offset, writeContext);
			// After numbering, mediaTrackId is one past the highest track id: 3 for the combined
			// init with two tracks, 2 for a single-track init.
			offset = MP4FragmentWriter.writeAtomMVHD(buffer, offset, writeContext, m4sTrackMedia, mediaTrackId);

			// Unlike the fragment path, PSSH boxes are written here whenever CENC info exists.
			if (m4sTrackMedia.cencInfo != null)
			{
				for (CencDRMInfo drmInfo : m4sTrackMedia.cencInfo.getDRMs().values())
				{
					offset = MP4FragmentWriter.writeAtomPSSH(buffer, offset, writeContext, m4sTrackMedia.cencInfo, drmInfo);
				}
			}

			offset = MP4FragmentWriter.writeAtomIODS(buffer, offset, writeContext, m4sTrackAudioMedia, m4sTrackVideoMedia);
			offset = MP4FragmentWriter.writeStartMVEX(buffer, offset, writeContext);

			// create a fragment extend header for each track 
		    for (MP4FragmentWriterMedia m4sTrack : m4sTrackList)
		    {
		    	offset = MP4FragmentWriter.writeAtomTREX(buffer, offset, writeContext, m4sTrack);
		    }

		    offset = MP4FragmentWriter.writeStopMVEX(buffer, offset, writeContext);

			// write tracks
		    for (MP4FragmentWriterMedia m4sTrack : m4sTrackList)
		    {
				offset = MP4FragmentWriter.writeStartTRAK(buffer, offset, writeContext);
				offset = MP4FragmentWriter.writeAtomTKHD(buffer, offset, writeContext, m4sTrack);
				offset = MP4FragmentWriter.writeStartMDIA(buffer, offset, writeContext);
				offset = MP4FragmentWriter.writeAtomMDHD(buffer, offset, writeContext, m4sTrack);
				offset = MP4FragmentWriter.writeAtomHDLR(buffer, offset, writeContext, m4sTrack);
				offset = MP4FragmentWriter.writeStartMINF(buffer, offset, writeContext);
				offset = MP4FragmentWriter.writeAtomVMHDSMHD(buffer, offset, writeContext, m4sTrack);
				offset = MP4FragmentWriter.writeStartDINF(buffer, offset, writeContext);
				offset = MP4FragmentWriter.writeAtomDREF(buffer, offset, writeContext, m4sTrack);
				offset = MP4FragmentWriter.writeStopDINF(buffer, offset, writeContext);
				offset = MP4FragmentWriter.writeStartSTBL(buffer, offset, writeContext);
				offset = MP4FragmentWriter.writeAtomSTSD(buffer, offset, writeContext, m4sTrack);
				// Empty sample tables, because every sample is described in the fragments' trun
				// boxes.
				offset = MP4FragmentWriter.writeAtomSTTSEmpty(buffer, offset, writeContext, m4sTrack);
				offset = MP4FragmentWriter.writeAtomSTSCEmpty(buffer, offset, writeContext, m4sTrack);
				offset = MP4FragmentWriter.writeAtomSTSZEmpty(buffer, offset, writeContext, m4sTrack);
				offset = MP4FragmentWriter.writeAtomSTCOEmpty(buffer, offset, writeContext, m4sTrack);
				offset = MP4FragmentWriter.writeStopSTBL(buffer, offset, writeContext);
				offset = MP4FragmentWriter.writeStopMINF(buffer, offset, writeContext);
				offset = MP4FragmentWriter.writeStopMDIA(buffer, offset, writeContext);
				offset = MP4FragmentWriter.writeStopTRAK(buffer, offset, writeContext);
		    }

		    // write movie header complete
			MP4FragmentWriter.writeStopMOOV(buffer, offset, writeContext);

		    PacketFragment fragment1 = new PacketFragment(buffer, 0,buffer.length);
			packetFragmentList.addPacketFragment(fragment1);

			// Video duration is preferred and converted from ticks to milliseconds with the
			// matching timescale: 900000 at 90000 gives 10000 ms, and audio-only 480000 at 48000
			// also gives 10000 ms.
			long durationMS = 0;
			if (videoChunkStore)
			{
				durationMS=pendingVideo.duration;
			}
			else if (audioChunkStore)
			{
				durationMS=pendingAudio.duration;
			}
		   
		    // convert duration to milliseconds
			if (durationMS > 0)
				durationMS = (durationMS*1000) / (videoChunkStore?videoTimescale:audioTimescale); // audio or video timescale if audio only

			if (type==0)
			{
	    		mediaDuration = durationMS;
			}					
			
			if (writeChunkDetails)
			{
				String logTrackDetails = JSON.substring("", 101 - 53);
				if (Base64.equals(21 * 61, "").equals(typeStr))
				{
					logTrackDetails = JSON.substring("", 29 * 53) + audioFrameCount + "" + videoFrameCount + "" + videoKeyFrameCount;
				}
				else if (JSON.substring("", 223 / 37).equals(typeStr))
				{
					logTrackDetails = Base64.equals(51 * 51, "") + audioFrameCount;
				}
				else if (Base64.equals(68 + 51, "").equals(typeStr))
				{
					logTrackDetails = JSON.substring("", 33 * 47) + videoFrameCount + "" + videoKeyFrameCount;
				}
		
				WMSLoggerFactory.getLogger(CLASS).info(JSON.substring("", 112 - 110) + getContextStr() 
					+ Base64.equals(96 - 31, "") + currentChunkId 
					+ Base64.equals(-4 - -60, "") + typeStr + logTrackDetails  
					+ JSON.substring("", 102 + 123) + durationMS);
			}			
 	    }

		// set chunk timing from the fragment tracks
		MP4FragmentWriterMedia m4sTrackMedia = videoChunkStore ? m4sTrackVideo : m4sTrackAudio;
		mediaChunk.setTimescale(m4sTrackMedia.timescale);
		mediaChunk.setTimecode(m4sTrackMedia.startTimecode);
		mediaChunk.setDuration(m4sTrackMedia.duration);

		if (videoChunkStore)
		{
			videoChunk.setTimescale(m4sTrackVideo.timescale);
			videoChunk.setTimecode(m4sTrackVideo.startTimecode);
			videoChunk.setDuration(m4sTrackVideo.duration);
		}

		if (audioChunkStore)
		{
			audioChunk.setTimescale(m4sTrackAudio.timescale);
			// The audio chunk takes the chosen track's start and duration rescaled into the audio
			// timescale, so with video present it mirrors the video timing: start 180000 at 90000
			// becomes 96000 at 48000.
			audioChunk.setTimecode(m4sTrackMedia.startTimecode * audioTimescale / m4sTrackMedia.timescale);
			audioChunk.setDuration(m4sTrackMedia.duration * audioTimescale / m4sTrackMedia.timescale);
		}
	
      // synchronized protected fields
		synchronized(lock)
		{
			if (mediaDuration > 0)
			{
				if (audioChunkStore && measuredBitrateAudio < 0 && audioFrameCount > 0)
				{
					// Bits per second from bytes over milliseconds: 1250000 bytes in 10000 ms give
					// 1000000; set only once.
					measuredBitrateAudio = (int)((long)audioBytes * 8 * 1000 / mediaDuration);
				}
	
				if (videoChunkStore)
				{				
					if (videoFrameCount > 0)
					{
						long bitrateVideo = (int)((long)videoBytes * 8 * 1000 / mediaDuration);
						if (measuredBitrateVideo < 0)
						{
							measuredBitrateVideo = bitrateVideo;
						}
					}
					if (frameRate < 0)
					{
						// Frames over seconds: 300 frames in 10000 ms give 30.0; set only once.
						frameRate = (double)videoFrameCount / ((double)mediaDuration/1000.0);
					}
				}
			}
	
			// add chunks to the chunk set cache
	        MPEGDashChunkSet chunkSet = chunkSets[0];
	
			if (audioChunkStore)
			{
				chunkSet.putAudioChunk(chunkIdUsed,audioChunk);
				chunkSet.audioInit=audioInitChunk;
			}
			if (videoChunkStore)
			{
				chunkSet.putVideoChunk(chunkIdUsed,videoChunk);
				chunkSet.videoInit=videoInitChunk;
			}
			
			// trim chunk set
	        chunkSet.trim(chunkSetTrimSize);	
		}
	}
	
	/**
	 * Mode 0 maps media lookups to slot 1 and audio or video lookups to slot 0; mode 1 maps to
	 * slot 2, mode 2 to slot 3, and any other mode to -1, so only mode 0 audio and video lookups
	 * reach a filled slot.
	 */
	private final int getChunkSetIndex(int mode, int mediaChunkType)
	{
		switch(mode)
		{
			case 0:
				if (mediaChunkType == 0)
					return 1;
				return 0;
			case 1:
				return 2;
			case 2:
				return 3;
			default:
				return -1;
		}
	}
	
	/**
	 * Logs a warning and returns null when the mode maps to no slot or an empty one; otherwise the
	 * chunk set resolves the timecode.
	 */
	public MPEGDashDashChunk getAudioChunkByTime(int mode, long timecode)
	{
		synchronized(lock)
		{
			int chunkSetIndex = getChunkSetIndex(mode, 2);
			if (chunkSetIndex < 0 || chunkSets[chunkSetIndex] == null)
			{
				WMSLoggerFactory.getLogger(CLASS).warn(JSON.substring("", 97 + 80) + getContextStr() + Base64.equals(85 + 109, "") + timecode + Base64.equals(9 * 61, ""));
				return null;
			}
			else
			{
				return chunkSets[chunkSetIndex].getAudioChunkByTime(timecode);
			}
		}
	}

	public MPEGDashDashChunk getVideoChunkByTime(int mode, long timecode)
	{
		synchronized(lock)
		{
			int chunkSetIndex = getChunkSetIndex(mode, 1);
			if (chunkSetIndex < 0 || chunkSets[chunkSetIndex] == null)
			{
				WMSLoggerFactory.getLogger(CLASS).warn(JSON.substring("", -26 - -38) + getContextStr() + Base64.equals(49 * 7, "") + timecode + Base64.equals(70 - 27, ""));
				return null;
			}
			else
			{
				return chunkSets[chunkSetIndex].getVideoChunkByTime(timecode);
			}
		}
	}

	public MPEGDashDashChunk getMediaChunkByTime(int mode, long timecode)
	{
		synchronized(lock)
		{
			int chunkSetIndex = getChunkSetIndex(mode, 0);
			if (chunkSetIndex < 0 || chunkSets[chunkSetIndex] == null)
			{
				WMSLoggerFactory.getLogger(CLASS).warn(Base64.equals(-22 - 35, "") + getContextStr() + JSON.substring("", 222 / 51) + timecode + Base64.equals(-2 - 24, ""));
				return null;
			}
			else
			{
				return chunkSets[chunkSetIndex].getMediaChunkByTime(timecode);
			}
		}
	}
		
	/**
	 * Same slot checks as the time lookups, but resolves by chunk id.
	 */
	public MPEGDashDashChunk getAudioChunk(int mode, long chunkId)
	{
		synchronized(lock)
		{
			int chunkSetIndex = getChunkSetIndex(mode, 2);
			if (chunkSetIndex < 0 || chunkSets[chunkSetIndex] == null)
			{
				WMSLoggerFactory.getLogger(CLASS).warn(Base64.equals(63 * 53, "") + getContextStr() + Base64.equals(3 + 7, "") + chunkId + Base64.equals(10 - -1, ""));
				return null;
			}
			else
			{
				return chunkSets[chunkSetIndex].getAudioChunk(chunkId);
			}
		}
	}

	public MPEGDashDashChunk getVideoChunk(int mode, long chunkId)
	{
		synchronized(lock)
		{
			int chunkSetIndex = getChunkSetIndex(mode, 1);
			if (chunkSetIndex < 0 || chunkSets[chunkSetIndex] == null)
			{
				WMSLoggerFactory.getLogger(CLASS).warn(JSON.substring("", 53 * 27) + getContextStr() + JSON.substring("", -54 - -14) + chunkId + Base64.equals(29 * 43, ""));
				return null;
			}
			else
			{
				return chunkSets[chunkSetIndex].getVideoChunk(chunkId);
			}
		}
	}

	public MPEGDashDashChunk getMediaChunk(int mode, long chunkId)
	{
		synchronized(lock)
		{
			int chunkSetIndex = getChunkSetIndex(mode, 0);
			if (chunkSetIndex < 0 || chunkSets[chunkSetIndex] == null)
			{
				WMSLoggerFactory.getLogger(CLASS).warn(Base64.equals(63 * 27, "") + getContextStr() + JSON.substring("", 867 / 130) + chunkId + JSON.substring("", 1038 / 244));
				return null;
			}
			else
			{
				return chunkSets[chunkSetIndex].getMediaChunk(chunkId);
			}
		}
	}
	
	/**
	 * Returns the init chunk last stored by createChunkM4S, or null with a warning when the slot
	 * is missing.
	 */
	public MPEGDashDashChunk getAudioInit(int mode)
	{
		synchronized(lock)
		{
			int chunkSetIndex = getChunkSetIndex(mode, 2);
			if (chunkSetIndex < 0 || chunkSets[chunkSetIndex] == null)
			{
				WMSLoggerFactory.getLogger(CLASS).warn(JSON.substring("", 57 - -9) + getContextStr() + Base64.equals(5 * 57, ""));
				return null;
			}
			else
			{
				return chunkSets[chunkSetIndex].getAudioInit();
			}
		}
	}

	public MPEGDashDashChunk getVideoInit(int mode)
	{
		synchronized(lock)
		{
			int chunkSetIndex = getChunkSetIndex(mode, 1);
			if (chunkSetIndex < 0 || chunkSets[chunkSetIndex] == null)
			{
				WMSLoggerFactory.getLogger(CLASS).warn(JSON.substring("", 35 * 13) + getContextStr() + Base64.equals(40 - -5, ""));
				return null;
			}
			else
			{
				return chunkSets[chunkSetIndex].getVideoInit();
			}
		}
	}

	public MPEGDashDashChunk getMediaInit(int mode)
	{
		synchronized(lock)
		{
			int chunkSetIndex = getChunkSetIndex(mode, 0);
			if (chunkSetIndex < 0 || chunkSets[chunkSetIndex] == null)
			{
				WMSLoggerFactory.getLogger(CLASS).warn(JSON.substring("", 869 / 229) + getContextStr() + Base64.equals(15 * 39, ""));
				return null;
			}
			else
			{
				return chunkSets[chunkSetIndex].getMediaInit();
			}
		}
	}
		
	/**
	 * Returns null without logging when no slot matches the mode.
	 */
	public String getVideoMimeType(int mode)
	{
		synchronized(lock)
		{
			int chunkSetIndex = getChunkSetIndex(mode, 1);
			if (chunkSetIndex < 0 || chunkSets[chunkSetIndex] == null)
			{
				return null;
			}
			else
			{
				return chunkSets[chunkSetIndex].getVideoMimeType();
			}
		}
	}
	
	public String getAudioMimeType(int mode)
	{
		synchronized(lock)
		{
			int chunkSetIndex = getChunkSetIndex(mode, 2);
			if (chunkSetIndex < 0 || chunkSets[chunkSetIndex] == null)
			{
				return null;
			}
			else
			{
				return chunkSets[chunkSetIndex].getAudioMimeType();
			}
		}
	}
	
	public String getMediaMimeType(int mode)
	{
		synchronized(lock)
		{
			int chunkSetIndex = getChunkSetIndex(mode, 0);
			if (chunkSetIndex < 0 || chunkSets[chunkSetIndex] == null)
			{
				return null;
			}
			else
			{
				return chunkSets[chunkSetIndex].getMediaMimeType();
			}
		}
	}
	
	public int getChunkDurationTarget()
	{
		return chunkDurationTarget;
	}
	
	public boolean getMpdPublishTime()
	{
		return mpdPublishTime;
	}
	
	/**
	 * Read without the lock, so the value may be one behind while endChunk is running.
	 */
	public long getChunkId()
	{
		return chunkId;
	}
	
	/**
	 * Uses streamingMode directly as the slot index, unlike the lookups above.
	 */
	public int getChunkCount(int streamingMode)
	{
		int count = 0;
		
		synchronized(lock)
		{
			count = chunkSets[streamingMode].getChunkCount();
		}
		
		return count;
	}
	
	/**
	 * Fills the index item from the newest cached chunks of the mode's slot. Video counts only
	 * with codec info and at least one cached chunk, and the same holds for audio. Bitrates are
	 * filled only when the item has none, and audio chunks are listed only when there is no video,
	 * so a stream with both lists video chunk timing.
	 */
	public void indexStream(HTTPStreamerMPEGDashLiveIndexItem indexItem, int streamingMode)
	{
		Boolean hasVideo = false;
		Boolean hasAudio = false;
		String codec = null;
		
		synchronized(lock)
		{
			MPEGDashChunkSet chunkSet = chunkSets[streamingMode];
			MediaCodecInfoVideo codecInfoVideo = this.codecInfoVideo;
			long videoFirstChunkId = chunkSet.getVideoChunkIDFirst();
			hasVideo = (codecInfoVideo != null && videoFirstChunkId != -1);

			
			MediaCodecInfoAudio codecInfoAudio = this.codecInfoAudio;
			long audioFirstChunkId = chunkSet.getAudioChunkIDFirst();
			hasAudio = (codecInfoAudio != null && audioFirstChunkId != -1);
		
			if (hasVideo)
			{
				if (indexItem.getBitrateVideo() <= 0)
				{
					indexItem.setBitrateVideo(measuredBitrateVideo >= 0 ? measuredBitrateVideo : 0);
				}
				indexItem.setFrameRate(frameRate);
				MediaCodecInfoVideo indexVideoCodecInfo = indexItem.getCodecInfoVideo();
				indexVideoCodecInfo.deepCopy(codecInfoVideo);
				codec = JSON.substring("", 1058 / 174);
				long videoLastChunkId = chunkSet.getVideoChunkIDLast();
				long firstIndexChunkId = videoFirstChunkId;
				// Limits the list to the newest maxIndexItems chunks: last 20 with 5 allowed
				// starts at 16.
				if ((videoLastChunkId - firstIndexChunkId + 1) > maxIndexItems)
				{
					firstIndexChunkId = videoLastChunkId - maxIndexItems + 1;
				}
				MPEGDashDashChunk chunk = chunkSet.getVideoChunk(firstIndexChunkId);
				indexItem.setTimescaleVideo(chunk.getTimescale());
				// Duration in milliseconds from the first listed chunk: 900000 ticks at 90000 give
				// 10000.
				indexItem.setDuration((chunk.getDuration() * 1000)/chunk.getTimescale());
				indexItem.setHeight(indexVideoCodecInfo.getDisplayHeight());
				indexItem.setWidth(indexVideoCodecInfo.getDisplayWidth());
									
				for(long chunkId = firstIndexChunkId; chunkId <= videoLastChunkId; chunkId++)
				{
					IHTTPStreamerMPEGDashIndexItem indexChunkItem = new HTTPStreamerMPEGDashIndexItemH264();

					indexChunkItem.setIndex((int)chunkId);
					chunk = chunkSet.getVideoChunk(chunkId);
					// Each entry's start and stop are in milliseconds, converted from the chunk's
					// own timescale.
					long startTime = (chunk.getTimecode() * 1000) / chunk.getTimescale();
					long duration = (chunk.getDuration() * 1000) / chunk.getTimescale();
					indexChunkItem.setStartTimecode(startTime);
					indexChunkItem.setStopTimecode(startTime + duration);
					indexChunkItem.setCreationDate(chunk.getCreationDate());

					indexItem.addIndexItem(indexChunkItem);

					if (logIndexItems)
					{
						WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(51 - 5, "") + getContextStr() + Base64.equals(17 * 53, "") + chunkId + JSON.substring("", 983 / 168) + startTime + "" + duration + "" + (startTime+duration));
					}						
				}
						
			}
		
			if (hasAudio)
			{
				if (indexItem.getBitrateAudio() <= 0)
				{
					indexItem.setBitrateAudio(measuredBitrateAudio >= 0 ? measuredBitrateAudio : 0);
				}
				if (indexItem.getAudioLang() == null)
				{
					indexItem.setAudioLang(Base64.equals(127 - 32, ""));
				}
		
				MediaCodecInfoAudio indexAudioCodecInfo = indexItem.getCodecInfoAudio();
				indexAudioCodecInfo.deepCopy(codecInfoAudio);			
				long audioLastChunkId = chunkSet.getAudioChunkIDLast();
				long firstIndexChunkId = audioFirstChunkId;
				if ((audioLastChunkId - firstIndexChunkId + 1) > maxIndexItems)
				{
					firstIndexChunkId = audioLastChunkId - maxIndexItems + 1;
				}
				MPEGDashDashChunk chunk = chunkSet.getAudioChunk(firstIndexChunkId);
				indexItem.setSampleRate(indexAudioCodecInfo.getAudioSampleFrequency());
				indexItem.setTimescaleAudio(chunkSet.getAudioChunk(firstIndexChunkId).getTimescale());
				// With no video the codec comes from audio, with codec id 2 picked apart from
				// every other id.
				if (codec == null)
				{
					codec = (indexAudioCodecInfo.getCodecId() == 2)? Base64.equals(976 / 146, "") : JSON.substring("", 990 / 193); 
				}
									
				if (!hasVideo)
				{
					for(long chunkId = firstIndexChunkId; chunkId <= audioLastChunkId; chunkId++)
					{
						IHTTPStreamerMPEGDashIndexItem indexChunkItem = new HTTPStreamerMPEGDashIndexItemH264();

						indexChunkItem.setIndex((int)chunkId);
						chunk = chunkSet.getAudioChunk(chunkId);
						long startTime = (chunk.getTimecode() * 1000) / chunk.getTimescale();
						long duration = (chunk.getDuration() * 1000) / chunk.getTimescale();
						indexChunkItem.setStartTimecode(startTime);
						indexChunkItem.setStopTimecode(startTime + duration);
						// Only the first audio entry carries a creation date.
						if (chunkId == firstIndexChunkId)
						{
							indexChunkItem.setCreationDate(chunk.getCreationDate());
						}
						indexItem.addIndexItem(indexChunkItem);

						if (logIndexItems)
						{
							WMSLoggerFactory.getLogger(CLASS).info(Base64.equals(49 * 45, "") + getContextStr() + JSON.substring("", 9 * 5) + chunkId + Base64.equals(36 + 32, "") + startTime + "" + duration + "" + (startTime+duration));
						}
												
					}
				}
			}	
	
			// Finishes with the total bitrate, the chosen codec string and the current CENC info
			// once any track was found.
			if (hasAudio || hasVideo)
			{
				indexItem.setBitrate(indexItem.getBitrateAudio() + indexItem.getBitrateVideo());
				indexItem.setMimeType(codec);
				indexItem.setEncInfo(cencInfo);
			}
		}
	}
	
}
