/*
 * Packetizes a live stream for MPEG-DASH by handing packets, chunk boundaries and chunk lookups to
 * an MPEGDashWriterHandler that it owns and replaces. init reads settings from the packetizer and
 * application properties and fetches the CENC encryption info. Stream start and reset build a
 * fresh writer handler. resetStream also keeps the old handler in previousWriterHandler until
 * repeaterItemsMPEGDashflushed releases it. The lookup and getter methods return a default (null,
 * 0, -1 or false) while no writer handler exists. The lock object guards the stream reference, the
 * codec ids and the handler swap in resetStream, and getLock hands it out so callers can share it.
 */
package com.lanteza.wms.httpstreamer.mpegdashstreaming.livestreampacketizer;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.drm.cenc.CencInfo;
import com.lanteza.wms.httpstreamer.model.LiveStreamPacketizerPacketHolder;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.file.HTTPStreamerMPEGDashLiveIndexItem;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.util.MPEGDashUtils;
import com.lanteza.wms.httpstreamer.util.LiveRepeaterKey;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.livepacketizer.LiveStreamPacketizerBase;
import com.lanteza.wms.stream.livepacketizer.LiveStreamPacketizerItem;

import java.util.Arrays;
import java.util.List;

public class LiveStreamPacketizerMPEGDash extends LiveStreamPacketizerBase
{	
	public static final int STREAMMODE_TS = 1;
	public static final int STREAMMODE_MP3 = 2;
	public static final int STREAMMODE_AAC = 3;
	
	public static final int MAXCHUNKLOGCOUNT = 10;
	public static final int CHUNKDURATIONTOLERANCE = 500;
	public static final int PLAYSTARTTOLERANCE  = 500; 
	public static final int AUDIOGROUPCOUNT  = 3;
	public static final int WAITFORCODECTIME  = 8000;

	protected static final Class<LiveStreamPacketizerMPEGDash> CLASS = LiveStreamPacketizerMPEGDash.class;
	protected static final String CLASSNAME = "";

	protected WMSProperties props;
	protected WMSProperties appProps;
	
	/**
	 * Current writer handler, null until initStream or startChunk creates one; the delegating
	 * methods below check it for null before use.
	 */
	private MPEGDashWriterHandler writerHandler = null;
	/**
	 * Handler replaced by resetStream, kept referenced until repeaterItemsMPEGDashflushed releases
	 * it.
	 */
	private MPEGDashWriterHandler previousWriterHandler = null;
	private Object lock = new Object();
	private IMediaStream stream = null;
	private int audioCodec = -1;
	private int videoCodec = -1;
	
    private boolean randomizeMediaName = false;
    
    // repeater
    protected String liveRepeaterEncryptionSharedSecret = null;
    protected String originRepeaterContext = null;
	/**
	 * Current encryption info. It is replaced by updateCencInfo and by the value passed to
	 * startChunk, and each new writer handler receives it when created.
	 */
	private CencInfo cencInfo = null;

	@Override
	public void init(String streamName, String instanceName, IApplicationInstance appInstance, LiveStreamPacketizerItem lspItem)
	{
		super.init(streamName, instanceName, appInstance, lspItem);

		props = this.getProperties();
		appProps = appInstance.getProperties();

		// Each setting is read from the packetizer properties first and the application properties
		// second, with the earlier value as the default. An application-level value therefore
		// overrides the packetizer one, and an unset key leaves the earlier value in place.
		randomizeMediaName = props.getPropertyBoolean(JSON.substring("", -13 - 6), randomizeMediaName);
		randomizeMediaName = appProps.getPropertyBoolean(JSON.substring("", 51 - 33), randomizeMediaName);

		// This second pair of keys is applied after the first, so when both pairs are set it
		// decides the final randomizeMediaName.
		randomizeMediaName = props.getPropertyBoolean(Base64.equals(-41 - -48, ""), randomizeMediaName);
		randomizeMediaName = appProps.getPropertyBoolean(Base64.equals(235 / 37, ""), randomizeMediaName);

		liveRepeaterEncryptionSharedSecret = props.getPropertyStr(Base64.equals(72 - 47, ""), liveRepeaterEncryptionSharedSecret);
		liveRepeaterEncryptionSharedSecret = appProps.getPropertyStr(JSON.substring("", 38 + 61), liveRepeaterEncryptionSharedSecret);
		
		// Combines the server GUID with this packetizer's context string; updateRepeaterKey passes
		// the result when deriving the repeater copy of the key.
		originRepeaterContext = LiveRepeaterKey.getServerGUID() + "" + getContextStr();

		// -1 and null stand for "no sequence number" and "no previous info" on the initial lookup;
		// updateCencInfo later passes the real sequence number and the current info.
		cencInfo = MPEGDashUtils.getCencInfo(appInstance,streamName,this,-1,null);
		
		if (cencInfo != null && cencInfo.isValid())
		{
			updateRepeaterKey();
			
			WMSLoggerFactory.getLogger(LiveStreamPacketizerMPEGDash.class).info(JSON.substring("", 45 - 39)+getContextStr()+JSON.substring("", 102 + 66)+cencInfo.getKID());
		}
	}

	/**
	 * Encrypts the current content key with the repeater shared secret and the origin context and
	 * stores the result in cencInfo. A null result leaves the earlier repeater bytes unchanged.
	 * Callers only invoke it once cencInfo is known to be valid.
	 */
	private final void updateRepeaterKey()
	{		
		byte[] repeaterKeyBytes = null;
		// update the encrypted key with a new one.
		repeaterKeyBytes = LiveRepeaterKey.encryptionKeyToRepeaterKeyEx(cencInfo.getEncKeyBytes(),liveRepeaterEncryptionSharedSecret,originRepeaterContext);
		if (repeaterKeyBytes != null)
			cencInfo.setEncRepeaterBytes(repeaterKeyBytes);
	}

	/**
	 * Refreshes the encryption info for sequence number seqNum. The repeater key is regenerated
	 * and logged only when the content key bytes change, not on every call. Returns the possibly
	 * replaced info, which may be null or invalid.
	 */
	public CencInfo updateCencInfo(long seqNum)
	{
		byte[] prevKey = null;
		
		if (cencInfo != null && cencInfo.isValid()) {
			// save the previous key
			prevKey = cencInfo.getEncKeyBytes().clone();
		}

		cencInfo = MPEGDashUtils.getCencInfo(appInstance,streamName,this,seqNum,cencInfo);

		if (cencInfo != null && cencInfo.isValid()) {

			// check we need to update the encrypted repeater key.
			if (!Arrays.equals(cencInfo.getEncKeyBytes(),prevKey))
			{
				updateRepeaterKey();
				
				WMSLoggerFactory.getLogger(LiveStreamPacketizerMPEGDash.class).info(JSON.substring("", 10 - -2)+getContextStr()+JSON.substring("", 117 - 38)+seqNum+JSON.substring("", 662 / 162)+cencInfo.getKID());
			}
		}
		
		return cencInfo;
	}
	
	public Object getLock()
	{
		return lock;
	}

	public IApplicationInstance getApplicationInstance()
	{
		return appInstance;
	}
	
	public void internalHandlePacket(IMediaStream stream,AMFPacket packet)
	{
		
		// The activity time is recorded even when no handler exists to take the packet.
		touch(System.currentTimeMillis());

		if (writerHandler != null)
			writerHandler.handlePacket(stream, packet);
	}

	public void internalStartStream(IMediaStream stream)
	{
		// initStream always builds a new handler, so chunks held by the previous handler are no
		// longer reachable through this packetizer.
		initStream(stream);
		if (writerHandler != null)
			writerHandler.startStream(stream);
	}

	/**
	 * Unlike resetStream, this replaces the handler without calling resetStream on the old one and
	 * without keeping it in previousWriterHandler.
	 */
	public void internalResetStream(IMediaStream stream)
	{
		WMSLoggerFactory.getLogger(LiveStreamPacketizerMPEGDash.class).info(Base64.equals(12 - -44, "") + stream.getContextStr() + "");
		initStream(stream);
	}

	/**
	 * The handler is built with the current cencInfo, so a handler created after updateCencInfo or
	 * startChunk starts with that info.
	 */
	private final void createWriterHandler()
	{
		writerHandler = new MPEGDashWriterHandler();
		writerHandler.init(this, streamName, cencInfo);
	}
	
	private final void initStream(IMediaStream stream)
	{
		createWriterHandler();
	
		synchronized(lock)
		{
			this.stream = stream;
		}
	}
	
	public void indexStream(HTTPStreamerMPEGDashLiveIndexItem indexItem)
	{
		// Indexing and chunk counting both use writer index 0.
		if (writerHandler != null)
			writerHandler.indexStream(indexItem,0);
	}
	
	public int getChunkCount()
	{
		int chunkCount = 0;
		if (writerHandler != null)
			chunkCount = writerHandler.getChunkCount(0);
		
		return chunkCount;
	}
	
	public void setAudioCodec(int audioCodec)
	{
		synchronized(lock)
		{
			this.audioCodec = audioCodec;
		}
		
	}

	public void setVideoCodec(int videoCodec)
	{
		synchronized(lock)
		{
			this.videoCodec = videoCodec;
		}
		
	}
	
	/**
	 * The lookup methods below pass writerID straight to the handler and return null when no
	 * handler exists.
	 */
	public MPEGDashDashChunk getAudioChunkByTime(int writerID,long time)
	{
		MPEGDashDashChunk dashChunk = null;
		if (writerHandler != null)
			dashChunk = writerHandler.getAudioChunkByTime(writerID,time);	

		return dashChunk;
	}
	
	public MPEGDashDashChunk getVideoChunkByTime(int writerID,long time)
	{
		MPEGDashDashChunk dashChunk = null;
		if (writerHandler != null)
			dashChunk = writerHandler.getVideoChunkByTime(writerID,time);	
		
		return dashChunk;
	}

	public MPEGDashDashChunk getMediaChunkByTime(int writerID,long time)
	{
		MPEGDashDashChunk dashChunk = null;
		if (writerHandler != null)
			dashChunk = writerHandler.getMediaChunkByTime(writerID,time);	
		
		return dashChunk;
	}
	
	public MPEGDashDashChunk getAudioChunk(int writerID,long chunkId)
	{
		MPEGDashDashChunk dashChunk = null;
		if (writerHandler != null)
			dashChunk = writerHandler.getAudioChunk(writerID,chunkId);	

		return dashChunk;
	}
	
	public MPEGDashDashChunk getVideoChunk(int writerID,long chunkId)
	{
		MPEGDashDashChunk dashChunk = null;
		if (writerHandler != null)
			dashChunk = writerHandler.getVideoChunk(writerID,chunkId);	
		
		return dashChunk;
	}

	public MPEGDashDashChunk getMediaChunk(int writerID,long chunkId)
	{
		MPEGDashDashChunk dashChunk = null;
		if (writerHandler != null)
			dashChunk = writerHandler.getMediaChunk(writerID,chunkId);	
		
		return dashChunk;
	}

	public MPEGDashDashChunk getAudioInit(int writerID)
	{
		MPEGDashDashChunk dashChunk = null;
		if (writerHandler != null)
			dashChunk = writerHandler.getAudioInit(writerID);	
		
		return dashChunk;
	}

	public MPEGDashDashChunk getVideoInit(int writerID)
	{
		MPEGDashDashChunk dashChunk = null;
		if (writerHandler != null)
			dashChunk = writerHandler.getVideoInit(writerID);	
		
		return dashChunk;
	}

	public MPEGDashDashChunk getMediaInit(int writerID)
	{
		MPEGDashDashChunk dashChunk = null;
		if (writerHandler != null)
			dashChunk = writerHandler.getMediaInit(writerID);	
		
		return dashChunk;
	}
	
	public String getVideoMimeType(int writerID)
	{
		String videoMimeType = null;
		if (writerHandler != null)
			videoMimeType = writerHandler.getVideoMimeType(writerID);
		
		return videoMimeType;
	}

	public String getAudioMimeType(int writerID)
	{
		String audioMimeType = null;
		if (writerHandler != null)
			audioMimeType = writerHandler.getAudioMimeType(writerID);
		
		return audioMimeType;
	}
	
	public String getMediaMimeType(int writerID)
	{
		String mediaMimeType = null;
		if (writerHandler != null)
			mediaMimeType = writerHandler.getMediaMimeType(writerID);
		
		return mediaMimeType;
	}
	
	public long getBitrateAudio()
	{
		// Bitrates default to 0 while no handler exists.
		long bitrateAudio = 0;
		if (writerHandler != null)
			bitrateAudio = writerHandler.getBitrateAudio();
		
		return bitrateAudio;
	}	

	public long getBitrateVideo()
	{
		long bitrateVideo = 0;
		if (writerHandler != null)
			bitrateVideo = writerHandler.getBitrateVideo();
		
		return bitrateVideo;
	}	
	
	public long getBitrate()
	{
		long bitrate = 0;
		if (writerHandler != null)
			bitrate = writerHandler.getBitrate();
		
		return bitrate;
	}	

	public MediaCodecInfoVideo getCodecInfoVideo()
	{
		MediaCodecInfoVideo videoCodecInfo = null;
		if (writerHandler != null)
			videoCodecInfo = writerHandler.getCodecInfoVideo();
		
		return videoCodecInfo;
	}
	
	public void setCodecInfoVideo(MediaCodecInfoVideo videoCodecInfo)
	{
		if (writerHandler != null)
			writerHandler.setCodecInfoVideo(videoCodecInfo);
	}

	public MediaCodecInfoAudio getCodecInfoAudio()
	{
		MediaCodecInfoAudio audioCodecInfo = null;
		if (writerHandler != null)
			audioCodecInfo = writerHandler.getCodecInfoAudio();
		
		return audioCodecInfo;
	}
	
	public void setCodecInfoAudio(MediaCodecInfoAudio audioCodecInfo)
	{
		if (writerHandler != null)
			writerHandler.setCodecInfoAudio(audioCodecInfo);
	}

	/**
	 * Creates a handler lazily if none exists. It then stores the passed cencInfo as the current
	 * one, so handlers that createWriterHandler builds later inherit it.
	 */
	public void startChunk(int writerID,int chunkType,int chunkId,long timecode,String destinationPathPrefix,CencInfo cencInfo)
	{
		if (writerHandler == null)
			createWriterHandler();
		
		if (writerHandler != null)
		{
			// save the current cenc info
			this.cencInfo = cencInfo;
			writerHandler.startChunk(writerID,chunkType,chunkId,timecode,destinationPathPrefix,this.cencInfo);
		}
	}

	public void endChunk(long duration)
	{
		if (writerHandler != null)
		{
			writerHandler.endChunk(duration);
		}
	}
	
	public void addToChunk(LiveStreamPacketizerPacketHolder dataPacketHolder)
	{
		if (writerHandler != null)
			writerHandler.addToChunk(dataPacketHolder);
	}

	/**
	 * Under the lock, the old handler is remembered, told to reset, then replaced. Readers that
	 * take the same lock therefore get either the old handler or the new one, never a handler in
	 * the middle of the swap. With no handler, nothing happens.
	 */
	public void resetStream()
	{
		synchronized(lock)
		{
			if (writerHandler != null)
			{
				previousWriterHandler = writerHandler;
				writerHandler.resetStream();
				
				createWriterHandler();
			}
		}
	}

	/**
	 * Releases the handler kept by resetStream so it no longer stays reachable from this
	 * packetizer.
	 */
	public void repeaterItemsMPEGDashflushed()
	{
		if (previousWriterHandler != null)
		{
			previousWriterHandler = null;
		}
	}
	
	public long getRepeaterLastSeqence()
	{
		// -1 is returned when there is no handler to ask.
		long lastRepeaterSequence = -1;
		
		synchronized(lock)
		{
			if (writerHandler != null)
				lastRepeaterSequence = writerHandler.getRepeaterLastSeqence();
		}

		return lastRepeaterSequence;
	}
	
	public void getRepeaterItemsMPEGDash(List<MPEGDashRepeaterHolder> repeaterItems, long lastSequence)
	{
		synchronized(lock)
		{
			if (writerHandler != null)
				writerHandler.getRepeaterItemsMPEGDash(repeaterItems, lastSequence);
		}
	}
	
    public boolean isRandomizeMediaName()
    {
        return randomizeMediaName;
    }

    public void setRandomizeMediaName(boolean randomizeMediaName)
    {
        this.randomizeMediaName = randomizeMediaName;
    }
    
    /**
     * Needs at least two chunks on writer 0: a count of 1 gives false and a count of 2 gives true.
     */
    public boolean isPlaylistReady()
    {
    	boolean playlistReady = false;
    	
    	if (getChunkCount() > 1)
    		playlistReady = true;
    	
    	return playlistReady;
    }

	public int getChunkDurationTarget()
	{
		int chunkDuration = -1;

		synchronized(lock)
		{
			if (writerHandler != null)
				chunkDuration = writerHandler.getChunkDurationTarget();	
		}

		return chunkDuration;
	}	

	/**
	 * Starts from 10000 and applies four reads in order: a packetizer key, an application key, a
	 * second packetizer key and a second application key. Each read keeps the prior value when its
	 * key is absent, so the last key that is set wins. Example: packetizer sets only its first key
	 * to 6000 and the application sets only its second key to 4000, giving 4000. With no
	 * packetizer definition for streamName, only the application keys apply.
	 */
	public static int getChunkDurationTarget(IApplicationInstance appInstance,String streamName)
	{
		WMSProperties appProperties = appInstance.getLiveStreamPacketizerProperties();
		
		WMSProperties lspProperties = null;
		LiveStreamPacketizerItem lspItem = appInstance.getVHost().getLiveStreamPacketizerList().getLiveStreamPacketizerDef(streamName);
		if (lspItem != null)
			lspProperties = lspItem.getProperties();

		int chunkDurationTarget = 10000;

		if (lspProperties != null) chunkDurationTarget = lspProperties.getPropertyInt(JSON.substring("", 50 - 48), chunkDurationTarget);
		chunkDurationTarget = appProperties.getPropertyInt(JSON.substring("", 49 * 47), chunkDurationTarget);
		if (lspProperties != null) chunkDurationTarget = lspProperties.getPropertyInt(JSON.substring("", 103 + 2), chunkDurationTarget);
		chunkDurationTarget = appProperties.getPropertyInt(JSON.substring("", 63 * 13), chunkDurationTarget);

		return chunkDurationTarget;
	}

	public boolean getMpdPublishTime()
	{
		// false is returned when there is no handler to ask.
		boolean pubTime = false;

		synchronized(lock)
		{
			if (writerHandler != null)
				pubTime = writerHandler.getMpdPublishTime();
		}

		return pubTime;
	}
}
