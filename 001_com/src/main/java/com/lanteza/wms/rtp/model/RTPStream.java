/*
 * Holds the state of one RTP/RTSP stream: its tracks keyed by track id, SDP stream info and
 * attributes, RTSP and UDP transport settings, and the server-side IMediaStream it publishes into
 * or plays from. The usual order is: set the application, instance and stream names; createStream
 * builds a clientless media stream and, for non-live playback, opens a media reader; describe
 * builds the SDP text and adds tracks with packetizers; play or record then runs startPlayback.
 * idle is called repeatedly to enforce the RTSP session timeout (fed by touch and isTimeout) and
 * to drive playback. shutdown releases any repeater items taken by lockRepeaterStreams and closes
 * tracks, reader, stream and UDP transport in that order. Most mutable state is guarded by
 * streamLock, which createStream also hands to the RTP player so both use one monitor.
 */
package com.lanteza.wms.rtp.model;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.amf.AMFDataArray;
import com.lanteza.wms.amf.AMFDataItem;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.amf.AMFDataMixedArray;
import com.lanteza.wms.amf.AMFDataObj;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.IApplication;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerSessionBase;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.aac.AACFrame;
import com.lanteza.wms.media.aac.AACUtils;
import com.lanteza.wms.media.h264.H264CodecConfigParts;
import com.lanteza.wms.media.h264.H264Utils;
import com.lanteza.wms.media.model.CodecConfigInfoUtils;
import com.lanteza.wms.media.model.ICodecConfigInfoVideo;
import com.lanteza.wms.mediacaster.MediaCasterItem;
import com.lanteza.wms.mediacaster.MediaCasterStreamItem;
import com.lanteza.wms.mediacaster.MediaCasterStreamMap;
import com.lanteza.wms.module.ModuleCore;
import com.lanteza.wms.rtp.packetizer.IRTPPacketizer;
import com.lanteza.wms.rtp.transport.IUDPTransport;
import com.lanteza.wms.rtp.transport.RTPMulticastTransport;
import com.lanteza.wms.rtp.transport.RTPUDPTransportMina;
import com.lanteza.wms.rtsp.RTSPCore;
import com.lanteza.wms.rtsp.RTSPRequestAdapter;
import com.lanteza.wms.rtsp.RTSPStatics;
import com.lanteza.wms.rtsp.RTSPTunnelingSession;
import com.lanteza.wms.server.RtmpResponseMessage;
import com.lanteza.wms.server.RtmpSessionInfo;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.stream.IMediaReader;
import com.lanteza.wms.stream.IMediaReaderStreamPosition;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.IMediaStreamPlay;
import com.lanteza.wms.stream.MediaReaderFactory;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.stream.PlaylistSeekResult;
import com.lanteza.wms.stream.file.PlaylistCursor;
import com.lanteza.wms.stream.file.PlaylistReaderWriteResults;
import com.lanteza.wms.stream.file.PlaylistWriteControl;
import com.lanteza.wms.stream.mediacaster.MediaStreamMediaCasterUtils;
import com.lanteza.wms.stream.rtp.MediaStreamRTPPlay;
import com.lanteza.wms.stream.rtp.RTPPlayer;
import com.lanteza.wms.transport.udp.UDPPortSharingManager;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.StreamItem;
import com.lanteza.wms.vhost.VHost;

import edu.emory.mathcs.backport.java.util.concurrent.locks.WMSReadWriteLock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.mina.common.IoSession;

/**
 * Methods that read or change tracks, the media stream or VOD timecodes take streamLock. Most
 * plain setters and getters do not lock, so they are meant for setup before the stream is shared.
 */
public class RTPStream
{
	/**
	 * Result of getRTPInfo: the formatted RTP-Info value plus the sequence numbers of the last
	 * audio and video packets found. A sequence of -1 means no packet of that kind was found, and
	 * startPlayback then leaves that target sequence unset on the player.
	 */
	class RTPInfo
	{
		String rtpInfoValue = null;
		long audioSeq = -1;
		long videoSeq = -1;
	}
	
	/**
	 * Places where an extra SDP line added with putRTSPSessionExtraLine is written by describe:
	 * the session-level block, the audio media section, or the video media section. In MPEG-TS
	 * output, lines tagged for video go into the single stream section.
	 */
	public static final int SDPLOCATION_STREAM = 0;
	public static final int SDPLOCATION_AUDIO = 1;
	public static final int SDPLOCATION_VIDEO = 2;
	
    /**
     * Set once by startPlayback from whichever of play or record is called first, unless setMode
     * was called before; later calls do not change it.
     */
    public final static int MODE_UNKNOWN = 0;
    public final static int MODE_PLAY    = 1;
    public final static int MODE_PUBLISH = 2;
    
	/**
	 * Chosen by createStream from the application instance and forced to SYSTEMCLOCK by
	 * startPlayback when the stream starts with at most one track.
	 */
	public static final int AVSYNCMETHODS_UNKNOWN       = 0;
	public static final int AVSYNCMETHODS_SENDERREPORT  = 1; 	// audio/video interleaving based on RTCP senderreport
	public static final int AVSYNCMETHODS_SYSTEMCLOCK   = 2; 	// audio/video interleaving based on server system clock
	public static final int AVSYNCMETHODS_RTPTIMECODE   = 3; 	// audio/video interleaving based on RTP packet timecode

    /**
     * Tracks built by describe or added by callers, keyed by track id; adding a track with an
     * existing id replaces the old one.
     */
    private Map<String, RTPTrack> tracks = new HashMap<String, RTPTrack>();
    /**
     * Tracks kept apart from the public map; getMetadataPacket describes these instead of the
     * public tracks whenever at least one exists, and clearTracks does not touch them.
     */
    private Map<String, RTPTrack> internalTracks = new HashMap<String, RTPTrack>();
    /**
     * Maps a track id as written in SDP to the full id used elsewhere.
     */
    private Map<String, String> trackIds = new HashMap<String, String>();

    private RTPSession session = null;
    private RTPContext rtpContext = null;
    private IMediaStream stream = null;
    
    private String streamId = null;
    /**
     * Shared monitor for this object's mutable state; it is also given to the RTP player in
     * createStream, so code holding it blocks player work on the same stream.
     */
    private Object streamLock = new Object();

	private boolean resyncAudioVideoOnSR = false;
    
    // sdp
    public static final String STREAMINFO_SESSIONPROTOCOLVERSION = "";
    public static final String STREAMINFO_SESSIONPORIGIN         = "";
    public static final String STREAMINFO_SESSIONNAME            = "";
    public static final String STREAMINFO_SESSIONINFORMATION     = "";
    public static final String STREAMINFO_SESSIONURI             = "uri";
    public static final String STREAMINFO_SESSIONEMAILADDRESS    = "";
    public static final String STREAMINFO_SESSIONPHONENUMBER     = "";
    public static final String STREAMINFO_SESSIONCONNECTIONDATA  = "";
    public static final String STREAMINFO_SESSIONBANDWIDTH       = "";
    public static final String STREAMINFO_SESSIONTIMING          = "";
    public static final String STREAMINFO_SESSIONREPEATTIMES     = "";
    public static final String STREAMINFO_SESSIONTIMEZONES       = "";
    public static final String STREAMINFO_SESSIONATTRIBUTES      = "";
    
    public static final String DEFAULT_RTSPSESSIONNAME = "";
    public static final boolean DEFAULT_RTPIGNOREPROFILELEVELID = false;
    public static final boolean DEFAULT_RTPIGNORESPROPPARAMETERSETS = false;
    
    private Map<String, String> streamInfo = new HashMap<String, String>();
    private Map<String, String> streamAttributes = new HashMap<String, String>();

    /**
     * Track ids for which metadata has already been sent; see checkSendMetadata.
     */
    private Set<String> metadataSentTrackIds = new HashSet<String>();
	
    private String streamType = null;							// transcoder stream type
    private String host = null;
    private String outHost = null;	 							// outgoing NAT
    private String appName = JSON.substring("", 717 / 225);
    private String appInstanceName = JSON.substring("", 51 * 61);
    private String streamName = JSON.substring("", 604 / 200);
    private String streamNameLogging = Base64.equals(1030 / 203, "");
    private String streamExt = Base64.equals(60 + 59, "");
    private String streamQueryStr = "";
    private String rtspBindIpAddress = null;
    private String rtspConnectionIpAddress = Base64.equals(-21 - 30, "");
    private String rtspConnectionAddressType = Base64.equals(9 * 31, "");
    private String rtspOriginIpAddress = Base64.equals(1041 / 170, "");
    private String rtspOriginAddressType = Base64.equals(9 * 25, "");
	private boolean rtspAlwaysUseSDPPorts = false;
    private long streamSessionId = -1;
    private long streamSessionVersion = -1;
    private String streamSessionIp = null;
    private boolean checkSSRC = true;
    private boolean checkIpAddr = false;
	/**
	 * Created on the first call to getUDPTransport and cached until shutdown clears it.
	 */
	private IUDPTransport udpTransport = null;
	private int avSyncMethod = AVSYNCMETHODS_SENDERREPORT;
	/**
	 * Replaced in createStream by the application instance's value.
	 */
	private int maxRTCPWaitTime = 10000;
    
    
    // mpegts
	private int mpegtsVideoPID = -1;
	private int mpegtsAudioPID = -1;
	private int mpegtsAudioBitrate = -1;
	private int mpegtsVideoBitrate = -1;
	private String mpegtsAudioLanguage = null;
	private int mpegtsProgramID = -1;

	private boolean rtsp = false;
    private boolean rtspPull = false;		
	private int mode = MODE_UNKNOWN;
	private String transportMode = null;
	/**
	 * Wall-clock start used by getNormalizedNTPTimecode as the base for outgoing NTP times.
	 */
	private long creationTimeMillis = System.currentTimeMillis();
	/**
	 * First time value passed to getNormalizedNTPTimecode; -1 until that call.
	 */
	private long ntpBaseTimecode = -1;
	/**
	 * Repeater state; the list of names also serves as the monitor for lockRepeaterStreams and
	 * unlockRepeaterStreams.
	 */
	private List<String> repeaterStreamNames = new ArrayList<String>();
	private List<MediaCasterStreamItem> repeaterStreamItems = new ArrayList<MediaCasterStreamItem>();
	/**
	 * Set once by lockRepeaterStreams and never reset here, so the acquire step runs at most once
	 * per object.
	 */
	private boolean repeaterStreamsLocked = false;
    /**
     * Set by initProperties after settings have been loaded, so later getAppInstance calls skip
     * the reload.
     */
    private boolean propertiesInitialized = false;
	/**
	 * Compared in isPublishStreamReady with the live stream's elapsed time; once exceeded, the
	 * stream counts as ready even without audio or video packets. Zero or less turns the shortcut
	 * off.
	 */
	private int streamReadyTimeout = 10000;
    private String metadataProviderClassName = null;
    private boolean forceMPEGTSOut = false;
    private boolean mpegtsOut = false;
    private boolean forceRTSPInterleaved = false;
    private boolean requireAudioReady = true;
    private boolean requireVideoReady = true;
    private boolean refuseIncomingUDPConnections = false;
    private boolean refuseOutgoingUDPConnections = false;
    
    private String rtspSessionName = "";
    private String rtspSessionDescription = null;
    private List<RTSPExtraLine> rtspExtraLines = new ArrayList<RTSPExtraLine>();
    private boolean sendSDESEvents = true;
    /**
     * Next interleaved channel number handed out by getAutoAllocateInterleavePorts; grows by two
     * per call.
     */
    private int nextInterleavePort = 0;
    
    private boolean live = false;
    private IMediaReader mediaReader = null;
    private boolean enableRTSPVOD = true;		
    /**
     * Milliseconds of inactivity after which idle closes the RTSP connection; isTimeout compares
     * it with differences of System.currentTimeMillis values. Zero or less turns the check off.
     */
    private int rtspSessionTimeout = 90000;
    private boolean rtpIgnoreProfileLevelId = false;
    private boolean rtpIgnoreSPropParameterSets = false;
	private int rtspMaximumPendingWriteBytes = 0;
	/**
	 * touch bumps activityCounter; isTimeout remembers the last counter it saw and when it saw it.
	 * Both are guarded by activityLock rather than streamLock so touching never waits on stream
	 * work.
	 */
	private long activityCounter = 0;
	private Object activityLock = new Object();
	private long lastSeenActivityCounter = -1;
	private long lastTimeoutCheckTime = -1;
	/**
	 * Starts true; startPlayback clears it and pause sets it again.
	 */
	private boolean paused = true;
	/**
	 * Set by startPlayback when a started stream is played again with an explicit range or as a
	 * live stream.
	 */
	private boolean resetPlayStream = false;
	/**
	 * Set at the end of the first successful startPlayback; it decides whether later calls set up
	 * the stream again or only log and notify.
	 */
	private boolean streamStarted = false;
	
	// vod properties
	private long vodStartTimeTC = 0;
	private long vodLastTimeTC = 0;
	private long vodPlayLen = 0;
	
	// announce properties
	private RTPDestination rtpDestination = null;
	private String sdpLang = Base64.equals(86 + 86, "");
	/**
	 * Loaded from RTPStreamContext by applyContext and only stored here.
	 */
	private int udpManagedDeliveryDelay = 0;
	private int udpManagedDeliveryCount = 0;
	
	private boolean blockUDPOut = false;
	
	private RTPStreamContext rtpStreamContext = null;
	
	/**
	 * Only stores the context and id; names, tracks and the media stream are supplied later, and
	 * settings are loaded lazily by getAppInstance.
	 */
	public RTPStream(RTPContext rtpContext, String streamId)
	{
		this.rtpContext = rtpContext;
		this.streamId = streamId;
	}

	public RTPContext getRTPContext()
	{
		return this.rtpContext;
	}
	
	/**
	 * Exposes the shared monitor so callers can group several calls into one locked section.
	 */
	public Object getStreamLock()
	{
		return this.streamLock;
	}
	
	/**
	 * Links the track back to this stream before storing it, so the track can reach stream
	 * settings once it is reachable through the map.
	 */
	public void addTrack(RTPTrack track)
	{
		synchronized(this.streamLock)
		{
			track.setStream(this);
			this.tracks.put(track.getTrackId(), track);
		}
	}
    
    public RTPTrack removeTrack(String trackId)
    {
    	synchronized(this.streamLock)
    	{
    		return this.tracks.remove(trackId);
    	}
    }

	/**
	 * Same as addTrack but into the internal map, which only getMetadataPacket reads.
	 */
	public void addTrackInternal(RTPTrack track)
	{
		synchronized(this.streamLock)
		{
			track.setStream(this);
			this.internalTracks.put(track.getTrackId(), track);
		}
	}
    
    public RTPTrack removeTrackInternal(String trackId)
    {
    	synchronized(this.streamLock)
    	{
    		return this.internalTracks.remove(trackId);
    	}
    }
    
    /**
     * Empties only the public map; internal tracks stay.
     */
    public void clearTracks()
    {
    	synchronized(this.streamLock)
    	{
    		this.tracks.clear();
    	}
    }
    
    /**
     * Byte counts arriving before createStream or after shutdown are dropped, since there is no
     * media stream to count them.
     */
    public void incrementMediaInBytes(long length)
    {
    	synchronized(this.streamLock)
    	{
			if (this.stream != null)
				this.stream.incrementMediaInBytes(length);    		
    	}
    }

    /**
     * Matches a requested id that ends with a track id or equals it ignoring case, so a request
     * such as "a/b/track1" finds track "track1". With several matching tracks, the one returned
     * depends on HashMap iteration order; a null id throws NullPointerException once any track
     * exists.
     */
    public RTPTrack sloppyGetTrack(String trackId)
    {
    	RTPTrack result = null;
    	
    	synchronized(this.streamLock)
    	{
            for(RTPTrack track : this.tracks.values())
            {      	
    			// The suffix test runs first; the case-insensitive test only matters when the
    			// suffix differs only in case or the ids differ in length.
    			if (trackId.endsWith(track.getTrackId()))
    			{
    				result = track;
    			}
    			else if (trackId.equalsIgnoreCase(track.getTrackId()))
    			{
    				result = track;
    			}
    			
            	if (result != null)
            		break;		
            }    		
    	}
    	
        return result;
    }

    /**
     * Exact lookup with no suffix or case tolerance; use sloppyGetTrack for ids taken from request
     * URLs.
     */
    public RTPTrack getTrack(String trackId)
    {
    	synchronized(this.streamLock)
    	{
    		return this.tracks.get(trackId);
    	}
    }

    public void addTrackId(String sdpTrackId, String fullTrackId)
    {
    	synchronized(this.streamLock)
    	{
    		this.trackIds.put(sdpTrackId, fullTrackId);
    	}
    }
    
    public String getTrackId(String sdpTrackId)
    {
    	synchronized(this.streamLock)
    	{
    		return this.trackIds.get(sdpTrackId);
    	}
    }
    
    /**
     * Returns a copy, so callers can iterate without holding streamLock.
     */
    public List<String> getTrackNames()
    {
    	List<String> result = new ArrayList<String>();
    	
    	synchronized(this.streamLock)
    	{        	
	        for(String trackId : this.tracks.keySet())
	        	result.add(trackId);
    	}
    	
    	return result;
    }
   
    public RTPSession getSession()
    {
    	return this.session;
    }
    
    public void setSession(RTPSession session)
    {
    	this.session = session;
    }
    
    public String getStreamId()
    {
    	return this.streamId;
    }
    
    /**
     * Null before createStream succeeds and after shutdown.
     */
    public IMediaStream getStream()
    {
    	synchronized(this.streamLock)
    	{
    		return this.stream;
    	}
    }
    
    /**
     * Returns the first audio track in HashMap iteration order; with several audio tracks which
     * one that is is not fixed. getVideoTrack and getStreamTrack work the same way.
     */
    public RTPTrack getAudioTrack()
    {
    	RTPTrack track = null;
    	
    	synchronized(this.streamLock)
    	{    		
    		for(RTPTrack t : this.tracks.values())
    		{
    			if (t.isAudio() == true)
    			{
    				track = t;
    				break;
    			}
    		}
    	}
    	
    	return track;
    }

    public RTPTrack getVideoTrack()
    {
    	RTPTrack track = null;
    	
    	synchronized(this.streamLock)
    	{    		
    		for(RTPTrack t : this.tracks.values())
    		{
    			if (t.isVideo() == true)
    			{
    				track = t;
    				break;
    			}
    		}
    	}
    	
    	return track;
    }

    public RTPTrack getStreamTrack()
    {
    	RTPTrack track = null;
    	
    	synchronized(this.streamLock)
    	{
    		for(RTPTrack t : this.tracks.values())
    		{
    			if (t.isStreamTrack() == true)
    			{
    				track = t;
    				break;
    			}
    		}
    	}
    	
    	return track;
    }
    
    public void addStreamInfo(String name, String value)
    {
    	synchronized(this.streamLock)
    	{
    		this.streamInfo.put(name, value);
    	}
    }
    
    public String getStreamInfo(String name)
    {
    	synchronized(this.streamLock)
    	{
    		return this.streamInfo.get(name);
    	}
    }
    
    public void addStreamAttribute(String name, String value)
    {
    	synchronized(this.streamLock)
    	{
    		this.streamAttributes.put(name, value);
    	}
    }
    
    /**
     * Copies the session reference under the lock and calls out of it, so getVHost on the session
     * never runs while holding streamLock.
     */
    public IVHost getVHost()
    {
    	RTPSession session;
    	synchronized(this.streamLock)
    	{
    		session = this.session;
    	}
    	
    	if (session != null)
    		return session.getVHost();
    	
    	return null;
    }
    
    public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}
    
    /**
     * Reads the field without the lock, so the answer may be stale while another thread is
     * creating or shutting down the stream.
     */
    public boolean streamExists()
    {
    	return this.stream != null;
    }
    
    /**
     * Decides whether a published stream can be served yet. With no media caster type configured,
     * or for non-live streams, it is ready at once. For live streams the named stream must exist;
     * it is then ready once its elapsed time passes streamReadyTimeout, or when the stream reports
     * ready for the required tracks and a last audio and/or video packet is present as
     * requireAudioReady and requireVideoReady demand.
     */
    public boolean isPublishStreamReady()
    {
    	boolean result = false;
		if (this.getMediaCasterType() == null)
    	{
    		result = true;
    	}
    	else
    	{
	    	IApplicationInstance appInstance = this.getAppInstance();
	    	if (appInstance != null)
	    	{
		    	boolean bLiveStream = this.isLive();
		    	if (bLiveStream == false)
		    	{
		    		result = true;
		    	}
		    	else
		    	{
		    		IMediaStream stream = null;
		    		IMediaReader mediaReader = null;
		
		    		if (bLiveStream)
		    		{
		    			stream = appInstance.getStreams().getStream(this.getStreamName());
		    			if (stream == null)
		    				return result;
		    		}
		    		else
		    		{
		    			mediaReader = this.mediaReader;
		    			if (mediaReader == null)
		    				return result;
		    		}
		    		
		    		// Example: with the default 10000 and a stream running for 12000, the stream
		    		// counts as ready even if no packets have arrived.
		    		if (this.streamReadyTimeout > 0)
		    		{
		    			if (stream.getElapsedTime().getTime() > this.streamReadyTimeout)
		    			{
		    				result = true;
		    				return result;
		    			}
		    		}
		    		
		    		if (stream.isPublishStreamReady(requireAudioReady, requireVideoReady))
		    		{
			    		AMFPacket audioPacket = null;
			    		AMFPacket videoPacket = null;
			    		
			    		if (bLiveStream)
			    		{
			        		AMFPacket pktArray[] = this.getLastPacketsByType(stream);
			        		audioPacket = pktArray[0];
			        		videoPacket = pktArray[1];
			
			        		// isPublishStreamReady alone is not trusted: a required track must
			        		// also have a usable last packet in the stream's play list.
			        		if ((requireAudioReady && audioPacket == null) || (requireVideoReady && videoPacket == null))
			        			return result;
			    		}
			    		
			    		result = true;
		    		}
		    	}
	    	}
    	}

		return result;
    }

    /**
     * Acquires media caster (repeater) items for the given stream names, once per object. The flag
     * is set before any work, so a failure during acquisition still counts as locked and is not
     * retried. Ready requirements are read from the media caster definition first and then from
     * the application's media caster properties, which override them because each read passes the
     * previous value as default.
     */
    public void lockRepeaterStreams(List<String> streamNames)
	{
		synchronized(repeaterStreamNames)
		{
			if (repeaterStreamsLocked)
				return;
			
			repeaterStreamsLocked = true;
			
	    	String encoderTypeId = getMediaCasterType();
			if (encoderTypeId != null)
	    	{
		    	IApplicationInstance appInstance = this.getAppInstance();
		    	IVHost vhost = appInstance.getVHost();
		    	
		    	MediaCasterStreamMap streamMap = appInstance.getMediaCasterStreams();
				MediaCasterItem mediaCasterItem = vhost.getMediaCasterList().getMediaCasterDef(encoderTypeId);
				
		    	// When this property is true on the media caster definition, each name is mapped
		    	// before acquisition and the mapped name becomes this stream's name; with several
		    	// names the last one wins.
		    	boolean publishedNameEnable = mediaCasterItem != null && mediaCasterItem.getProperties().getPropertyBoolean(JSON.substring("", 12 + 87), false);
		    	
				if (mediaCasterItem == null)
				{
			    	WMSLoggerFactory.getLogger(HTTPStreamerSessionBase.class).warn(Base64.equals(63 - 44, "") + encoderTypeId);
				}
				else
				{
					this.requireAudioReady = mediaCasterItem.getProperties().getPropertyBoolean(Base64.equals(173 / 43, ""), this.requireAudioReady);
					this.requireAudioReady = appInstance.getMediaCasterProperties().getPropertyBoolean(Base64.equals(21 * 35, ""), this.requireAudioReady);
			    	this.requireVideoReady = mediaCasterItem.getProperties().getPropertyBoolean(Base64.equals(-13 - 62, ""), this.requireVideoReady);
			    	this.requireVideoReady = appInstance.getMediaCasterProperties().getPropertyBoolean(Base64.equals(100 + 87, ""), this.requireVideoReady);
				    
					// Acquisition runs under the stream map's write lock so it cannot interleave
					// with other acquire or release calls; an exception stops the loop but the
					// finally block always unlocks.
					WMSReadWriteLock mediaCasterStreamLock = streamMap.getLock();		    		
		    		mediaCasterStreamLock.writeLock().lock();
		    		try
		    		{
			    		for(String streamName : streamNames)
			    		{
			    			if (publishedNameEnable)
			    			{
			    				streamName = MediaStreamMediaCasterUtils.mapMediaCasterName(appInstance, null, streamName);
			    				this.setStreamName(streamName);
			    			}
			    			
				    		MediaCasterStreamItem mediaCasterStreamItem = streamMap.acquire(streamName, mediaCasterItem);
				    		if (mediaCasterStreamItem != null)
				    			repeaterStreamItems.add(mediaCasterStreamItem);
			    		}	
		    			
		    		}
		    		catch (Exception e)
		    		{
		    			WMSLoggerFactory.getLogger(HTTPStreamerSessionBase.class).error(JSON.substring("", 63 * 33), e);
		    		}
		    		finally
		    		{
		    			mediaCasterStreamLock.writeLock().unlock();
		    		}
		    		
		    		// Logging happens after the write lock is released, keeping the locked section
		    		// short.
		    		for(String streamName : streamNames)
		    		{
		    			String streamId = streamName;
		    			WMSLoggerFactory.getLogger(HTTPStreamerSessionBase.class).info(JSON.substring("", 39 + 68) + streamId);
		    		}
				}
	    	}
	    	
		}
	}

	/**
	 * Releases every acquired repeater item under the media caster stream map's write lock and
	 * logs each released id afterwards. It returns at once when nothing was locked or acquired, or
	 * when no application instance can be found. The flag and the item list are left as they are.
	 */
	public void unlockRepeaterStreams()
	{
		synchronized(repeaterStreamNames)
		{
			if (repeaterStreamsLocked == false || repeaterStreamItems.size() <= 0)
				return;

			IApplicationInstance appInstance = getAppInstance();
			if (appInstance == null)
				return;
	    	
	    	List<String> streamIds = new ArrayList<String>();
			WMSReadWriteLock mediaCasterStreamLock = appInstance.getMediaCasterStreams().getLock();		    		
    		mediaCasterStreamLock.writeLock().lock();
    		try
    		{			
				for(MediaCasterStreamItem mediaCasterStreamItem: repeaterStreamItems)
				{
					if (mediaCasterStreamItem == null)
						continue;
		    		mediaCasterStreamItem.release();
		    		streamIds.add(mediaCasterStreamItem.getMediaCasterId());
				}
    		}
    		catch (Exception e)
    		{
    			WMSLoggerFactory.getLogger(HTTPStreamerSessionBase.class).error(Base64.equals(107 + 93, ""), e);
    		}
    		finally
    		{
    			mediaCasterStreamLock.writeLock().unlock();
    		}
    		
    		for(String streamId : streamIds)
    		{
    			WMSLoggerFactory.getLogger(HTTPStreamerSessionBase.class).info(Base64.equals(84 + 1, "") + streamId);
    		}
		}
	}
	
	/**
	 * Gets the media caster type for this stream's type (its own, else the application default):
	 * first from the stream type definition's properties, then from the application's stream
	 * properties, which override it when present. Returns null without an application instance or
	 * when the stream type has no definition.
	 */
	public String getMediaCasterType()
	{
		String mediaCasterType = null;
		
    	IApplicationInstance appInstance = this.getAppInstance();
    	if (appInstance != null)
    	{ 	
    		String streamType = this.getStreamType();
    		if (streamType == null)
    			streamType = appInstance.getStreamType();
    		
	    	IVHost vhost = appInstance.getVHost();	    		    	
	    	StreamItem streamTypeItem = vhost.getStreamTypes().getStreamDef(streamType);
	    	if (streamTypeItem != null)
	    	{
	    		mediaCasterType = streamTypeItem.getProperties().getPropertyStr(JSON.substring("", 15 - 4), mediaCasterType);
	    		mediaCasterType = appInstance.getStreamProperties().getPropertyStr(JSON.substring("", 16 + 80), mediaCasterType);
	    	}
    	}
    		
		return mediaCasterType;
	}

    /**
     * Picks a reader by stream extension from the vhost's reader list, initializes it with the
     * storage path and name and, if openStream is set, opens the file. Returns null when no reader
     * matches the extension; if init or open throws, the error is logged and the reader created so
     * far is still returned.
     */
    private final IMediaReader openMediaReader(IApplicationInstance appInstance, IMediaStream stream, String streamName, String streamExt, boolean openStream)
    {
   	 	IMediaReader mediaReader = null;
   	 
        try
        {
        	IVHost vhost = appInstance.getVHost();
       	 	String mediaReaderName = streamExt;
       	 	mediaReader = MediaReaderFactory.getInstance(appInstance, vhost.getMediaReaders(), mediaReaderName);
       	 	if (mediaReader != null)
       	 	{
       	 		String streamStoragePath = appInstance.getStreamStoragePath();
       	 		mediaReader.init(appInstance, stream, streamExt, streamStoragePath, streamName);
	   			if (openStream)
	   				mediaReader.open(streamStoragePath, streamName);
       	 	}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(ModuleCore.class).error(Base64.equals(5 + 32, ""), e);
		}
   	 	
   	 	return mediaReader;
    }
    
    /**
     * Creates the server-side media stream once. A second call while a stream exists does nothing
     * and returns false; true is returned only when a new stream was made. It also copies the
     * application's AV sync method and RTCP wait time, and for non-live playback opens the media
     * reader that describe and startPlayback depend on.
     */
    public boolean createStream(RTPRequestStatus status)
    {
    	boolean result = false;
    	
    	try
    	{
    		synchronized(this.streamLock)
    		{
    			if (this.stream == null)
    			{
	    			IApplicationInstance appInstance = this.getAppInstance();
			    	if (appInstance != null)
			    	{
			    		this.setAVSyncMethod(appInstance.getRTPAVSyncMethod());
			    		this.setMaxRTCPWaitTime(appInstance.getRTPMaxRTCPWaitTime());
			    		
			    		MediaStreamMap streamMap = appInstance.getStreams();
			    		
			    		int streamIndex = streamMap.getNextStreamIndex();
			    		String streamType = this.getStreamType();
			    		if (streamType == null)
			    			streamType = appInstance.getStreamType();
			    		
		    			// Anything not yet in publish mode (including unknown mode) gets a fixed
		    			// play stream type instead of the configured one.
		    			if (this.isModePublish() == false)
		    				streamType = JSON.substring("", 90 - 19);
			
			    		stream = streamMap.getStreamClientless(streamIndex, streamType);
			
			    		if (stream != null)
			    		{
			    			// Back reference so the media stream can reach this RTP stream.
			    			stream.setRTPStream(this);
			    			
			    			// Sharing streamLock keeps player work and this object's locked
			    			// sections from running at the same time.
			    			RTPPlayer rtpPlayer = this.getRTPPlayer();
			    			if (rtpPlayer != null)
			    				rtpPlayer.setLock(this.streamLock);
							
							appInstance.getModFunctions();
							{
								WMSLoggerFactory.putGlobalLogValue(JSON.substring("", -38 - 62), appInstance.getVHost().getName());
		    					WMSLoggerFactory.putGlobalLogValue(JSON.substring("", 61 - 6), appInstance.getApplication().getName());
		    					WMSLoggerFactory.putGlobalLogValue(JSON.substring("", 71 + 110), appInstance.getName());
							}
							WMSLoggerFactory.getLogger(null).info(null, stream, Base64.equals(10 - 24, ""), "", 200, Base64.equals(780 / 175, "") + streamType + JSON.substring("", -39 - 59) + streamIndex);
							
				    		// VOD files are only opened here when RTSP VOD is enabled; otherwise
				    		// mediaReader stays null and describe later answers 404 for non-live
				    		// streams.
				    		if (enableRTSPVOD && !this.isLive())
				    			mediaReader = openMediaReader(appInstance, stream, getStreamName(), getStreamExt(), true);
				    		
				    		result = true;
			    		}
			    	}
    			}
    		}
    	}
    	catch(Exception e)
    	{
   			WMSLoggerFactory.getLogger(ModuleCore.class).error(Base64.equals(-41 - -8, ""), e);
    	}
    	
    	return result;
    }
    
    /**
     * Tears everything down, each step in its own try so one failure never skips the rest:
     * repeater release (outside streamLock), track shutdown, reader close, stop logging, stream
     * close and unpublish or play removal, stop notification, removal from the stream map, and UDP
     * unbind. Fields are cleared last, so a later createStream can build a fresh stream.
     */
    public void shutdown(RTPRequestStatus status)
    {
    	this.unlockRepeaterStreams();
    	
    	try
    	{
    		synchronized(this.streamLock)
    		{
    			// Works on a copy of the track list and local copies of the fields, so the fields
    			// can be nulled at the end whatever happened in between.
    			List<RTPTrack> tracks = new ArrayList<RTPTrack>();
    			tracks.addAll(this.tracks.values());
    			IMediaReader mediaReader = this.mediaReader;
    			IMediaStream stream = this.stream;
    			IUDPTransport udpTransport = this.udpTransport;
    			
    			IApplicationInstance appInstance = this.getAppInstance();
    			
    			// Built once to give every error message the reader, stream, transport and
    			// application involved.
    			String context = Base64.equals(657 / 187, "") + mediaReader + Base64.equals(42 + 112, "") + stream + Base64.equals(113 + 80, "") + udpTransport + JSON.substring("", 41 * 63) + appInstance + "";
    		
    			for(RTPTrack track : tracks)
    			{
    				try
    				{
    					track.shutdown(status);
    				}
    				catch(Exception e)
    				{
    	   				WMSLoggerFactory.getLogger(ModuleCore.class).error(Base64.equals(55 - -40, "") + context + JSON.substring("", 10 - 7), e);
    				}
    			}
    			
    			if (mediaReader != null)
    			{
    				try
    				{
    					mediaReader.close();
    				}
    				catch(Exception e)
    				{
    	   				WMSLoggerFactory.getLogger(ModuleCore.class).error(Base64.equals(55 + 80, "") + context + Base64.equals(61 * 9, ""), e);
    				}
    			}
    			
    			if (stream != null)
    			{
    				try
					{
    					if (appInstance != null)
    					{
        					WMSLoggerFactory.putGlobalLogValue(Base64.equals(-47 - -40, ""), appInstance.getVHost().getName());
        					WMSLoggerFactory.putGlobalLogValue(Base64.equals(366 / 85, ""), appInstance.getApplication().getName());
        					WMSLoggerFactory.putGlobalLogValue(JSON.substring("", -66 - -15), appInstance.getName());
    					}
						if (stream.isPlay())
							WMSLoggerFactory.getLogger(ModuleCore.class).info(null, stream, JSON.substring("", -32 - 5), "", 200, stream.getName());
						else
			    			WMSLoggerFactory.getLogger(ModuleCore.class).info(null, stream, JSON.substring("", 842 / 143), "", 200, stream.getName());
					}
					catch (Exception e)
					{
		   				WMSLoggerFactory.getLogger(ModuleCore.class).error(Base64.equals(57 * 51, "") + context + Base64.equals(-14 - -42, ""), e);
					}
					
					try
					{
						stream.close();
						
						// A publishing stream is put through publish and then stopPublishing; a
						// play stream is removed from the application's play list instead.
						if(stream.isPlay() == false)
						{
							stream.publish();
							stream.stopPublishing();
						}
						else
						{
							if (appInstance != null)
								appInstance.removePlayStreamByName(stream);
						}
						
						if (stream.isPlay())
						{
							// startPlayback sets this flag; clearing it before the notification
							// means this path reports a play stop at most once.
							if (stream.isSendPlayStopLogEvent())
							{
								stream.setSendPlayStopLogEvent(false);
								stream.notifyActionStop();
							}
						}
						else
						{
							stream.notifyActionUnPublish(stream.getName(), stream.isRecord(), stream.isAppend());
						}
					}
					catch (Exception e)
					{
						// Logs only the top stack frame of the root cause, or of the exception
						// itself when there is no cause.
						Throwable t = e.getCause() != null ? e.getCause() : e;
						
						String stackSummaryStr = Base64.equals(25 * 45, "");
						StackTraceElement stackTraceElements[] = t.getStackTrace();
						if (stackTraceElements != null && stackTraceElements.length > 0)
							stackSummaryStr = stackTraceElements[0].getClassName() + "" + stackTraceElements[0].getMethodName() + "" + stackTraceElements[0].getFileName() + "" + stackTraceElements[0].getLineNumber() + "";

						WMSLoggerFactory.getLogger(ModuleCore.class).error(Base64.equals(53 * 9, "") + context + "" + stackSummaryStr + JSON.substring("", 49 * 17), e);
					}
					
					try
					{
						if (appInstance != null)
							appInstance.getStreams().removeStream(stream.getSrc());
					}
					catch(Exception e)
					{
		   				WMSLoggerFactory.getLogger(ModuleCore.class).error(JSON.substring("", 39 + 124) + context + Base64.equals(62 - -32, ""), e);
					}
    			}
    			
				try
				{
					if (udpTransport != null)
						udpTransport.unbindAll();
				}
				catch(Exception e)
				{
	   				WMSLoggerFactory.getLogger(ModuleCore.class).error(Base64.equals(17 * 53, "") + context + Base64.equals(50 - 5, ""), e);
				}
				
    			// Tracks are cleared but internal tracks are not.
    			this.mediaReader = null;
    			this.stream = null;
    			this.udpTransport = null;
    			this.tracks.clear();
    		}
    	}
    	catch (Exception e)
    	{
   			WMSLoggerFactory.getLogger(ModuleCore.class).error(JSON.substring("", 4 + 97), e);
		}
    }
    
    /**
     * Loads settings once per object. It starts from the application's RTSP addresses,
     * pending-write limit and timeout, layers the application's RTP properties over them, applies
     * that, and then applies any context set through setRTPStreamContext so its values win. live
     * is changed only when the stream type definition has that property key at all. The flag is
     * checked again under streamLock so two threads cannot both load.
     */
    public void initProperties(IApplicationInstance appInstance)
    {
    	IVHost vhost = appInstance.getVHost();
    	
    	if (appInstance == null || this.propertiesInitialized)
    		return;
    	
    	try
    	{
    		synchronized(this.streamLock)
    		{
    			if (this.propertiesInitialized)
    				return;
    			
    			RTPStreamContext rtpStreamContext = new RTPStreamContext();
    			rtpStreamContext.rtspBindIpAddress.set(appInstance.getRTSPBindIpAddress());
    			rtpStreamContext.rtspConnectionIpAddress.set(appInstance.getRTSPConnectionIpAddress());
    			rtpStreamContext.rtspConnectionAddressType.set(appInstance.getRTSPConnectionAddressType());
    			rtpStreamContext.rtspOriginIpAddress.set(appInstance.getRTSPOriginIpAddress());
    			rtpStreamContext.rtspOriginAddressType.set(appInstance.getRTSPOriginAddressType());
    			rtpStreamContext.rtspMaximumPendingWriteBytes.set(appInstance.getRTSPMaximumPendingWriteBytes());
    			rtpStreamContext.rtspSessionTimeout.set(appInstance.getRTSPSessionTimeout());
    			rtpStreamContext.loadSettings(appInstance.getRTPProperties());
				applyContext(rtpStreamContext);
				// Applied second so per-stream context values override the application-wide ones.
				applyContext(this.getRTPStreamContext());
				
				String streamType = this.getStreamType();
				if (streamType == null)
					streamType = appInstance.getStreamType();

				StreamItem streamTypeItem = ((VHost)vhost).getStreamTypes().getStreamDef(streamType);
				if (streamTypeItem != null)
				{
					WMSProperties props = streamTypeItem.getProperties();
					
					if (props.containsKey(JSON.substring("", -11 - 21)))
						this.live = props.getPropertyBoolean(Base64.equals(27 - 24, ""), this.live);
				}
				
				this.propertiesInitialized = true;
    		}
    	}
    	catch(Exception e)
    	{
    		WMSLoggerFactory.getLogger(ModuleCore.class).error(Base64.equals(96 + 95, ""), e);    		
    	}
    }

    /**
     * Copies every setting from the context into this object. Each value is read with the current
     * value passed as the fallback, and does nothing for a null context.
     */
    private final void applyContext(RTPStreamContext ctx)
    {
    	if (ctx == null)
    		return;
    	
		this.setRTSPBindIpAddress(ctx.rtspBindIpAddress.get(this.getRTSPBindIpAddress()));
		this.setRTSPConnectionIpAddress(ctx.rtspConnectionIpAddress.get(this.getRTSPConnectionIpAddress()));
		this.setRTSPConnectionAddressType(ctx.rtspConnectionAddressType.get(this.getRTSPConnectionAddressType()));
		this.setRTSPOriginIpAddress(ctx.rtspOriginIpAddress.get(this.getRTSPOriginIpAddress()));
		this.setRTSPOriginAddressType(ctx.rtspOriginAddressType.get(this.getRTSPOriginAddressType()));
		this.setRTSPMaximumPendingWriteBytes(ctx.rtspMaximumPendingWriteBytes.get(this.getRTSPMaximumPendingWriteBytes()));
		this.setRTSPSessionTimeout(ctx.rtspSessionTimeout.get(this.getRTSPSessionTimeout()));
		this.streamReadyTimeout = ctx.streamReadyTimeout.get(this.streamReadyTimeout);
		this.metadataProviderClassName = ctx.rtpMetadataProviderPath.get(this.metadataProviderClassName);
		this.forceMPEGTSOut = ctx.isForceMPEGTSOut.get(this.forceMPEGTSOut);
		this.forceRTSPInterleaved = ctx.isForceRTSPInterleaved.get(this.forceRTSPInterleaved);
		this.udpManagedDeliveryDelay = ctx.udpManagedDeliveryDelay.get(udpManagedDeliveryDelay);
		this.udpManagedDeliveryCount = ctx.udpManagedDeliveryCount.get(udpManagedDeliveryCount);
		this.rtspSessionName = ctx.rtspSessionName.get(this.rtspSessionName);
		this.rtspSessionDescription = ctx.rtspSessionDescription.get(this.rtspSessionDescription);
		this.sendSDESEvents = ctx.sendSDESEvents.get(this.sendSDESEvents);
		this.enableRTSPVOD = ctx.enableRTSPVOD.get(this.enableRTSPVOD);
		this.rtspAlwaysUseSDPPorts = ctx.rtspAlwaysUseSDPPorts.get(this.rtspAlwaysUseSDPPorts);
		this.rtpIgnoreProfileLevelId = ctx.rtpIgnoreProfileLevelId.get(this.rtpIgnoreProfileLevelId);
		this.rtpIgnoreSPropParameterSets = ctx.rtpIgnoreSPropParameterSets.get(this.rtpIgnoreSPropParameterSets);
		this.resyncAudioVideoOnSR = ctx.resyncAudioVideoOnSR.get(this.resyncAudioVideoOnSR);
		this.blockUDPOut = ctx.blockUDPOut.get(this.blockUDPOut);
		this.refuseIncomingUDPConnections = ctx.refuseIncomingUDPConnections.get(refuseIncomingUDPConnections);
		this.refuseOutgoingUDPConnections = ctx.refuseOutgoingUDPConnections.get(refuseOutgoingUDPConnections);
    }

    /**
     * Looks up the application instance by name under the vhost's application write lock, logging
     * a warning when the application is missing. Returns null without a vhost or names. Every
     * successful lookup also calls initProperties, which returns at once after the first load.
     */
    public IApplicationInstance getAppInstance()
    {
    	IApplicationInstance appInstance = null;
    	
    	IVHost vhost = this.getVHost();
    	if (vhost != null && this.appName != null && this.appInstanceName != null)
    	{
    		WMSReadWriteLock lock = vhost.getApplicationLock();
    		lock.writeLock().lock();
    		try
    		{
        		IApplication app = vhost.getApplication(this.appName);
        		if (app != null)
        			appInstance = app.getAppInstance(this.appInstanceName);
        		else
        			WMSLoggerFactory.getLogger(RTPStream.class).warn(Base64.equals(344 / 88, "") + this.appName + Base64.equals(49 * 53, ""));
    		}
    		catch(Exception e)
    		{
    			WMSLoggerFactory.getLogger(RTPStream.class).error(JSON.substring("", 29 - 46), e);
    		}
    		finally
    		{
    			lock.writeLock().unlock();
    		}
    	}
    	
    	if (appInstance != null)
    		this.initProperties(appInstance);
    	
    	return appInstance;
    }

    public boolean isPaused()
    {
    	synchronized(this.streamLock)
    	{
    		return this.paused;
    	}
    }
    
    /**
     * Reader duration converted to seconds, e.g. 125000 ms gives 125.0; -1 when there is no reader
     * or the duration is not positive.
     */
    public double getDuration()
    {
    	double duration = -1;
    	
    	synchronized(this.streamLock)
    	{
    		if (this.mediaReader != null)
    		{
    			long ms = this.mediaReader.getDuration();
    			if (ms > 0)
    				duration = (double)ms / 1000.0;
    		}
    	}
    	
    	return duration;
    }

    public boolean isResetPlayStream()
    {
    	synchronized(this.streamLock)
    	{
    		return this.resetPlayStream;
    	}
    }
    
    public void setResetPlayStream(boolean resetPlayStream)
    {
    	synchronized(this.streamLock)
    	{
    		this.resetPlayStream = resetPlayStream;
    	}
    }
    
    /**
     * Reaches the RTP player inside the media stream; null unless the stream's player is a
     * MediaStreamRTPPlay. Callers must have a media stream, since this reads this.stream without
     * checking it.
     */
    private final RTPPlayer getRTPPlayer()
    {
    	RTPPlayer rtpPlayer = null;
    	IMediaStreamPlay player = this.stream.getPlayer();
		if (player != null && player instanceof MediaStreamRTPPlay)
		{
			MediaStreamRTPPlay mediaStreamRTPPlay = (MediaStreamRTPPlay)player;
			rtpPlayer = mediaStreamRTPPlay.getInternalPlayer();
		}
		
    	return rtpPlayer;
    }
    
    /**
     * Shared body of play and record. The returned result starts with the requested range and is
     * unchanged if createStream has not made a stream. For play mode without a push destination it
     * seeks VOD content to the requested range and builds the RTP-Info value. On the first call
     * only, it sets up the media stream for publishing or playing. Every call logs and sends a
     * publish, play or seek notification. Errors are logged and whatever was filled in is
     * returned.
     */
    private final RTPStreamPlayResult startPlayback(RTPRequestStatus status, int _mode, double rangeStartSeconds, double rangeStopSeconds)
    {    	
    	RTPStreamPlayResult result = new RTPStreamPlayResult();
    	result.setRangeStart(rangeStartSeconds);
    	result.setRangeStop(rangeStopSeconds);
    	
    	if (this.stream == null)
    		return result;
    	
    	try
    	{
    		RTPInfo rtpInfo = null;
    		String rtpInfoValue = null;
    		
    		synchronized(this.streamLock)
        	{
    			if (this.mode == MODE_UNKNOWN)
    				this.mode = _mode;
    			
    			// True only for non-live content played without a range (start below zero); such a
    			// call continues from the reader's current position instead of seeking.
    			boolean rangeStarted = (rangeStartSeconds < 0 && !this.isLive()) ? true : false;
					    			
    			this.paused = false;
    			// A started stream played again with a range, or a live stream played again, is
    			// flagged so the player resets.
    			if (this.streamStarted && rangeStarted == false)
    			{
    				this.resetPlayStream = true;
    			}
    			
    			IApplicationInstance appInstance = this.getAppInstance();
    			MediaStreamMap streamMap = appInstance.getStreams();
    			RTPSession rtpSession = this.getSession();

    			// No range given: report the range stored on the session earlier; a given range is
    			// stored for later calls.
    			if (rangeStartSeconds < 0)
    			{
    				result.setRangeStart(rtpSession.getRTSPPlayRangeStart());
    				result.setRangeStop(rtpSession.getRTSPPlayRangeStop());
    			}
    			else
    			{
    				rtpSession.setRTSPPlayRangeStart(rangeStartSeconds);
    				rtpSession.setRTSPPlayRangeStop(rangeStopSeconds);
    			}

    			boolean record = false;
    			boolean append = stream.isAppend();
				if (this.mode == MODE_PLAY && this.rtpDestination == null)
				{
					// init vod seek
	    			if (!this.isLive() && !rangeStarted)
	    			{
	    				// Requested times become milliseconds, e.g. 12.3456 s rounds to 12346.
	    				long startTimecode = 0;
	    				long stopTimecode = 0;

	    				this.vodPlayLen = 0;
	    				this.vodStartTimeTC = 0;

	    				IMediaReader mediaReader = this.getMediaReader(); 
		    			if (mediaReader != null)
		    			{
		    				if (rangeStartSeconds >= 0)
		    				{
			    				startTimecode = Math.round(rangeStartSeconds * 1000.0);
			    				stopTimecode = Math.round(rangeStopSeconds * 1000.0);
			    				
			    				// Play length is set only when the stop time is within 2 ms of the
			    				// reader duration, e.g. duration 60000 and stop 59.999 s (59999)
			    				// gives a play length of 59999.
			    				if (stopTimecode > 0 && Math.abs(mediaReader.getDuration() - stopTimecode) <= 2)
			    					this.vodPlayLen = stopTimecode;
				    			
				    			if (startTimecode > 0)
				    			{
				    				PlaylistSeekResult result2 = mediaReader.seek(startTimecode, 3);
				    				// A failed seek starts from the beginning.
				    				if (result2 == null)
				    				{
				    					this.vodStartTimeTC = 0;
				    					mediaReader.rewind();
				    				}
				    				else
				    				{
				    					long resultTimecode = 0;
				    					
					    				// The selector is the constant 1, so the first case runs:
					    				// the video position is used when valid, landing the start
					    				// on the video position the seek returned, else the
					    				// general stream position.
					    				switch(1)
					    				{
					    					case 1:
					    					{
							    				boolean hasVideo = result2.getVideoStreamPos() == null ? false : result2.getVideoStreamPos().isValid();
							    				if (hasVideo)
							    				{
								    				resultTimecode = result2.getResultVideoTimecode();
								    				mediaReader.setStreamPosition(result2.getVideoStreamPos());
							    				}
							    				else
							    				{
								    				resultTimecode = result2.getResultTimecode();
								    				mediaReader.setStreamPosition(result2.getStreamPos());
							    				}
							    				break;
					    					}
					    					
					    					case 3:
					    					{
				    							resultTimecode = result2.getResultTimecode();
						    					mediaReader.setStreamPosition(result2.getStreamPos());
					    						break;
					    					}

					    					case 4:
					    					{
				    							resultTimecode = result2.getResultTimecode();
						    					mediaReader.setStreamPosition(result2.getStreamPos());
					    						break;
					    					}

					    					default:
					    						break;
					    				}
					    				
					    				this.vodStartTimeTC = resultTimecode;
				    				}
				    			}
				    			else
				    			{
			    					this.vodStartTimeTC = 0;
			    					mediaReader.rewind();
				    			}
		    				}
		    				else
		    				{
		    					this.vodStartTimeTC = 0;
								mediaReader.rewind();		    					
		    				}
		    			}

		    			// The last-played position restarts at the new start point.
		    			this.vodLastTimeTC = this.vodStartTimeTC;
	    			}

					// Sequence numbers default to 1 when the stream has no RTP player.
					int videoPacketSeq = 1;
					int audioPacketSeq = 1;
					
			    	// get the starting packet sequence from the rtpplayer
		    		RTPPlayer rtpPlayer = this.getRTPPlayer();
		    		if (rtpPlayer != null)
		    		{
		    			videoPacketSeq = rtpPlayer.getNextVideoSequence();
		    			audioPacketSeq = rtpPlayer.getNextAudioSequence();
		    		}
					
			    	// Without a range, the true start is found by peeking ahead with windows of
			    	// 1000, 2000 ... 8000 until the first audio (type 8) or video (type 9) packet
			    	// turns up; its timecode becomes the reported range start and the basis for
			    	// RTP-Info and VOD throttling. If eight peeks find nothing, no RTP-Info is
			    	// set.
			    	if (rangeStarted)
			    	{
			    		long firstPacketTC = -1;
			    		List<AMFPacket> packets = null;
			    		
	    				// initialize result with the true range start
		    			for(int n=0; n<8; n++)
		    			{
		    				packets = rtpPlayer.peekVODPackets(this, 1000+(n*1000));
		    		    	for(AMFPacket rtpPkt : packets)
		    		    	{
		    		    		int type = rtpPkt.getType();
		    		    		if (type == 8 || type == 9)
		    		    		{
		    		    			firstPacketTC = rtpPkt.getAbsTimecode();
		    		    			break;
		    		    		}
		    		    	}
		    		    	
		    		    	if (firstPacketTC >= 0)
		    		    		break;
		    			}
			    		
		    			
		                if (firstPacketTC >= 0)
		                {
		    				result.setRangeStart((double)firstPacketTC / 1000.0);
		    				rtpInfoValue = formatRTPInfo(firstPacketTC, videoPacketSeq, audioPacketSeq);
		    				rtpPlayer.resetVODThrottling(firstPacketTC);
		                }
			    	}
			    	else
			    	{
				    	// With a range, RTP-Info comes from the last packets at the range start,
				    	// found by getRTPInfo.
				    	rtpInfo = this.getRTPInfo(rangeStartSeconds, videoPacketSeq, audioPacketSeq);
				    	if (rtpInfo != null)
				    		rtpInfoValue = rtpInfo.rtpInfoValue;
			    	}
					
					result.setRTPInfo(rtpInfoValue);			
				}

    			// The media stream's own monitor is taken inside streamLock, so code that takes
    			// both must take them in this order.
    			synchronized(this.stream)
    			{
	    			// Setup runs only on the first call; later calls only log and notify.
	    			if (!streamStarted)
	    			{
	    				if (this.isModePublish())
	    				{
	    					stream.setOpen(true);
	    					stream.setRecord(record);
	    					stream.setAppend(append);
	    					stream.setName(this.streamName);
	    					stream.setExt(this.streamExt);
	    					stream.setQueryStr(this.streamQueryStr);
	    					streamMap.notifyPlayPublish(stream);
	    					stream.startPublishing();
	    				}
	    				else
	    				{
	    					stream.setOpen(true);
	    					stream.setPlay(true);
	    					// Play streams are named with the play arguments: no extra name, start
	    					// 0, length -1, reset 1.
	    					stream.setName(this.streamName, null, this.streamExt, this.streamQueryStr, 0, -1, 1);
	    					stream.setIsPlaying(true);
	    					IMediaStreamPlay player = stream.getPlayer();
	    					if (player != null)
	    					{
								// The player is reset and any running play interrupted before
								// starting, so it starts clean.
								player.reset(true);
	    						player.interruptPlay();
	    						player.startPlay();
	    					}
	    				}
	    			}
    	        	
					{
						WMSLoggerFactory.putGlobalLogValue(Base64.equals(-111 + 126, ""), appInstance.getVHost().getName());
    					WMSLoggerFactory.putGlobalLogValue(Base64.equals(49 * 43, ""), appInstance.getApplication().getName());
    					WMSLoggerFactory.putGlobalLogValue(JSON.substring("", 110 + 126), appInstance.getName());
					}
					
	    			if (isModePublish())
	    			{
	                	this.getSession().updateLoggingValues();
	    				WMSLoggerFactory.getLogger(ModuleCore.class).info(null, stream, JSON.substring("", 66 + 69), "", 200, this.streamName);
	    				
	    				if (record)
	    					WMSLoggerFactory.getLogger(ModuleCore.class).info(null, stream, Base64.equals(191 / 42, ""), "", 200, this.streamName);
	    				
	    				this.getSession().clearLoggingValues();
	    				// Publish notification is sent on every call, including restarts.
	    				stream.notifyActionPublish(this.streamName, record, append);
	    			}
	    			else
	    			{
	    				// A started VOD stream is resuming; it reports a seek to the new start
	    				// rather than a new play.
	    				boolean playResume = streamStarted && !this.isLive();
	    				
	                	this.getSession().updateLoggingValues();
	    				if (rangeStarted)
	    					WMSLoggerFactory.getLogger(ModuleCore.class).info(null, stream, JSON.substring("", 79 + 61), "", 200, this.streamName);
	    				else if (playResume)
	    					WMSLoggerFactory.getLogger(ModuleCore.class).info(null, stream, JSON.substring("", 39 * 43), "", 200, this.streamName);
    					else
    						WMSLoggerFactory.getLogger(ModuleCore.class).info(null, stream, Base64.equals(613 / 112, ""), "", 200, this.streamName);

    					this.getSession().clearLoggingValues();
    					
    					stream.setSendPlayStopLogEvent(true);
    					
    					// The RTP session is registered with the application only once, on first
    					// start.
    					if (rtpSession != null && !streamStarted)
    						appInstance.registerPlayRTPSession(rtpSession);

    					if (playResume)
    						stream.notifyActionSeek(this.vodStartTimeTC);
    					else
    						stream.notifyActionPlay(this.streamName, 0, -1, 1);
	    			}
    			}
    			
	        	IMediaStream stream = this.getStream();
	        	
	        	// Gives the player the sequence numbers of the packets RTP-Info was based on, so
	        	// delivery lines up with the announced values.
	        	if (rtpInfo  != null && stream != null)
	        	{
	        		IMediaStreamPlay player = stream.getPlayer();
	    			if (player != null && player instanceof MediaStreamRTPPlay)
	    			{
	    				MediaStreamRTPPlay mediaStreamRTPPlay = (MediaStreamRTPPlay)player;
	    				if (rtpInfo.audioSeq >= 0)
	    					mediaStreamRTPPlay.setRTPTargetAudioPacketSeq(rtpInfo.audioSeq);
	    				
	    				if (rtpInfo.videoSeq >= 0)
	    					mediaStreamRTPPlay.setRTPTargetVideoPacketSeq(rtpInfo.videoSeq);
	    			}
	        	}
	        	
	            // A stream starting for the first time with at most one track switches to
	            // system-clock sync; with several tracks, or on later calls, the sync method is
	            // left as it is.
	            if (tracks.size() > 1 || streamStarted)
	            {
	            	
	            }
	            else
	            {
	        		this.setAVSyncMethod(AVSYNCMETHODS_SYSTEMCLOCK);
	            }

	            this.streamStarted = true;
		    }
    	}
    	catch(Exception e)
    	{
    		WMSLoggerFactory.getLogger(ModuleCore.class).error(JSON.substring("", 385 / 98), e);
    	}
		
    	return result;
    }
    
    /**
     * A start of -1 means no range; see startPlayback.
     */
    public RTPStreamPlayResult record(RTPRequestStatus status)
    {
    	return this.record(status, -1, -1);
    }

    public RTPStreamPlayResult record(RTPRequestStatus status, double rangeStartSeconds, double rangeStopSeconds)
    {
    	return this.startPlayback(status, MODE_PUBLISH, rangeStartSeconds, rangeStopSeconds);
    }

    /**
     * Plays without a range; for VOD this continues from the reader's current position.
     */
    public RTPStreamPlayResult play(RTPRequestStatus status)
    {
    	return this.play(status, -1, -1);
    }

    public RTPStreamPlayResult play(RTPRequestStatus status, double rangeStartSeconds, double rangeStopSeconds)
    {
    	return this.startPlayback(status, MODE_PLAY, rangeStartSeconds, rangeStopSeconds);
    }
    
    public void attachToWMSSession(RtmpSessionInfo sessionInfo)
    {
		synchronized(this.streamLock)
		{
			for(RTPTrack track : this.tracks.values())
			{
				track.attachToWMSSession(sessionInfo);
			}
		}
    }
    
    public void detachFromWMSSession(RtmpSessionInfo sessionInfo)
    {
		synchronized(this.streamLock)
		{
			for(RTPTrack track : this.tracks.values())
			{
				track.detachFromWMSSession(sessionInfo);
			}
		}
    }
    
    /**
     * Marks the stream paused and pauses tracks one by one; the first track that sets a bad status
     * stops the loop, so later tracks stay unpaused.
     */
    public void pause(RTPRequestStatus status)
    {	
    	try
    	{
    		synchronized(this.streamLock)
    		{
    			this.paused = true;
    			
    			IMediaStream stream = this.getStream();
    			if (stream != null)
    				WMSLoggerFactory.getLogger(ModuleCore.class).info(null, stream, JSON.substring("", 39 * 19), "", 200, streamName);

    			for(RTPTrack track : this.tracks.values())
    			{
    				track.pause(status);
    				if (status.isGood() == false)
    					break;
    			}
    		}
    	}
    	catch(Exception e)
    	{
    		WMSLoggerFactory.getLogger(ModuleCore.class).error(JSON.substring("", 495 / 144), e);
    	}

    }
    
    /**
     * Announces each track in turn and stops at the first bad status. Unlike pause, it does not
     * take streamLock.
     */
    public void announce(RTPRequestStatus status)
    {
		for(RTPTrack track : this.tracks.values())
		{
			track.announce(status);
			if (status.isGood() == false)
				break;
		}
    }
    
    public boolean isResyncAudioVideoOnSR() {
		return resyncAudioVideoOnSR;
	}

	public void setResyncAudioVideoOnSR(boolean resyncAudioOnSR) {
		this.resyncAudioVideoOnSR = resyncAudioOnSR;
	}

	/**
	 * Builds a serialized AMF data message describing the stream: a per-track array with
	 * timescale, sample type and codec details, flat top-level entries for audio channels, sample
	 * rate, codec and bitrate and for video codec, sizes, frame rate and bitrate, and an object
	 * with stream info and attributes. Returns null if building or serializing throws.
	 */
	public byte[] getMetadataPacket()
	{
		byte[] result = null;
		
		try
		{
			AMFDataMixedArray dataArray = new AMFDataMixedArray();
						
			IMediaStream stream = this.getStream();
			// Without a media stream, codec ids 10 and 7 are assumed, the same values the AAC and
			// H.264 branches below check for.
			int audioCodecId = 10, videoCodecId = 7;
			if (stream != null)
			{
				audioCodecId = stream.getPublishAudioCodecId();
				videoCodecId = stream.getPublishVideoCodecId();
			}

			AMFDataArray trackArray = new AMFDataArray();
			// Internal tracks, when present, are described instead of the public ones.
			Collection<RTPTrack> tracks = this.internalTracks.size() > 0 ? this.internalTracks.values() : this.tracks.values();  
					
			for(RTPTrack track : tracks)
			{
				AMFDataObj trackObj = new AMFDataObj();
				trackObj.put(JSON.substring("", 29 - 5), new AMFDataItem(track.getTimescale()));
				trackObj.put(JSON.substring("", 96 - 60), new AMFDataItem(JSON.substring("", 55 + 55)));
				AMFDataArray sampleTypeArray = new AMFDataArray();
				AMFDataObj sampleTypeObj = new AMFDataObj();
				sampleTypeObj.put(Base64.equals(-39 - -40, ""), new AMFDataItem(track.getSampleType()));
				sampleTypeArray.add(sampleTypeObj);
				trackObj.put(Base64.equals(103 + 17, ""), sampleTypeArray);

				int bitrate = track.getBitrate();
				byte codecConfig[] = track.getCodecConfig();
				
				if (track.isAudio())
				{
					trackObj.put(Base64.equals(84 - 29, ""), "");
					
					int channels = track.getChannelCount();
					int sampleRate = track.getTimescale();
					
					if (codecConfig != null)
					{
						String hexCodecConfig = BufferUtils.encodeHexString(codecConfig);
						trackObj.put(Base64.equals(76 + 38, ""), hexCodecConfig);
						
						// For codec id 10 the track's codec config is decoded as AAC, and its
						// channel count and sample rate replace the track's own values when
						// decoding succeeds.
						if (audioCodecId == 10)
						{
							AACFrame aacFrame = AACUtils.decodeAACCodecConfig(codecConfig, 0);
							if (aacFrame != null)
							{
								trackObj.put(JSON.substring("", 3 - 50), aacFrame.toString());
								channels = aacFrame.getChannels();
								sampleRate = aacFrame.getSampleRate();
							}
						}
					}
					
					String audioCodecId2 = FLVUtils.audioCodecToMetaDataString(audioCodecId);
					
					// These keys sit at the top level, so with several audio tracks the last track
					// in iteration order wins.
					dataArray.put(JSON.substring("", 59 * 51), new AMFDataItem(channels));
					dataArray.put(Base64.equals(7 + 15, ""), new AMFDataItem(sampleRate));
					dataArray.put(Base64.equals(818 / 168, ""), new AMFDataItem(audioCodecId2));					
					
					// Bitrate is divided by 1024, e.g. 131072 becomes 128; a zero or negative
					// bitrate writes no entry.
					if (bitrate > 0)
						dataArray.put(Base64.equals(122 + 67, ""), new AMFDataItem(bitrate / 1024));
				}
				
				if (track.isVideo())
				{
					trackObj.put(JSON.substring("", 405 / 135), "");
					
					int cropWidth = track.getDisplayWidth();
					int cropHeight = track.getDisplayHeight();
					int encWidth = track.getFrameWidth();
					int encHeight = track.getFrameHeight();
					int trackWidth = track.getDisplayWidth();
					int trackHeight = track.getDisplayHeight();
					double frameRate = 0.0;
					
					if (codecConfig != null)
					{
						// Profile-level-id and parameter set strings are added only when the codec
						// config splits apart as avcC data.
						H264CodecConfigParts codecConfigParts = H264Utils.breakApartAVCC(codecConfig, 0, codecConfig.length);
						if (codecConfigParts != null)
						{
							String profileLevelId = codecConfigParts.getProfileLevelIdStr();
							String sPropParameterSets = codecConfigParts.getSpropParameterSetsStr();

							trackObj.put(JSON.substring("", 55 * 31), profileLevelId);
							trackObj.put(JSON.substring("", 61 + 30), sPropParameterSets);
						}
						
						ICodecConfigInfoVideo infoVideo = CodecConfigInfoUtils.parseCodecConfigInfoVideo(videoCodecId, codecConfig);
						if (infoVideo != null)
						{
							trackObj.put(JSON.substring("", 238 / 71), infoVideo.toString());

							// Sizes from parsed codec config are used only when the track reports
							// neither display width nor height.
							if (cropWidth <= 0 && cropHeight <= 0)
							{
								cropWidth = infoVideo.getDisplayWidth();
								cropHeight = infoVideo.getDisplayHeight();
								encWidth = infoVideo.getFrameWidth();
								encHeight = infoVideo.getFrameHeight();
								trackWidth = infoVideo.getDisplayWidth();
								trackHeight = infoVideo.getDisplayHeight();
							}

							frameRate = infoVideo.getFrameRate();
						}
					}
					
					String videoCodecId2 = FLVUtils.videoCodecToMetaDataString(videoCodecId);
					
					dataArray.put(Base64.equals(19 * 5, ""), new AMFDataItem(videoCodecId2));
					
					// Size entries are written only when both display dimensions are positive.
					if (cropWidth > 0 && cropHeight > 0)
					{
						dataArray.put(JSON.substring("", 444 / 148), new AMFDataItem(cropWidth));
						dataArray.put(JSON.substring("", 51 * 21), new AMFDataItem(cropHeight));
						dataArray.put(JSON.substring("", 47 - -18), new AMFDataItem(encWidth));
						dataArray.put(Base64.equals(14 + 98, ""), new AMFDataItem(encHeight));
						dataArray.put(Base64.equals(105 - 12, ""), new AMFDataItem(trackWidth));
						dataArray.put(JSON.substring("", 33 - 38), new AMFDataItem(trackHeight));
					}

					if (frameRate > 0)
					{
						dataArray.put(Base64.equals(37 - 54, ""), new AMFDataItem(frameRate));
					}
					
					if (bitrate > 0)
						dataArray.put(JSON.substring("", 45 * 55), new AMFDataItem(bitrate / 1024));
				}
				
				trackArray.add(trackObj);
			}
			dataArray.put(Base64.equals(595 / 115, ""), trackArray);

			
			AMFDataObj streamInfoObj = new AMFDataObj();
			// Null values are skipped; the attributes object is nested inside the stream info
			// object.
			for(String key : this.streamInfo.keySet())
			{
				String value = this.streamInfo.get(key);
				if (value == null)
					continue;
				streamInfoObj.put(key, new AMFDataItem(value));
			}
			
			AMFDataObj attrObj = new AMFDataObj();
			for(String key : this.streamAttributes.keySet())
			{
				String value = this.streamAttributes.get(key);
				if (value == null)
					continue;
				attrObj.put(key, new AMFDataItem(value));
			}
			streamInfoObj.put(JSON.substring("", 117 - 8), attrObj);
			dataArray.put(Base64.equals(76 - 62, ""), streamInfoObj);

			
			// The message is a name item followed by the mixed array, serialized into one byte
			// array.
			AMFDataList dataList = new AMFDataList();
			dataList.add(new AMFDataItem(JSON.substring("", 257 / 41)));
			dataList.add(dataArray);
			
			result = dataList.serialize();
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(ModuleCore.class).error(JSON.substring("", 31 - 34), e);
		}
	
		return result;
	}
	
    /**
     * Instantiates the configured metadata provider class by reflection on every call, without
     * caching. Returns null when no class name is set, no application instance is found, or
     * loading or instantiation throws.
     */
    private final IRTPMetadataProvider createMetadataProvider()
    {
		IRTPMetadataProvider metadataProvider = null;
		IApplicationInstance appInstance = this.getAppInstance();
		if (appInstance != null)	
		{
			if (this.metadataProviderClassName != null)
			{
				try
				{
					Class<?> clazz = Class.forName(this.metadataProviderClassName);
					if (clazz == null)
					{
						WMSLoggerFactory.getLogger(RTPStream.class).warn(Base64.equals(-33 - -22, "") + this.metadataProviderClassName);
					}
					else
					{
						metadataProvider = (IRTPMetadataProvider)clazz.newInstance();
						if (metadataProvider == null)
							WMSLoggerFactory.getLogger(RTPStream.class).warn(JSON.substring("", 61 * 49) + this.metadataProviderClassName);
					}
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(RTPStream.class).error(Base64.equals(1480 / 234, ""), e);
				}
			}
		}
		
		return metadataProvider;
    }
    
	/**
	 * Writes a metadata packet into the media stream as data type 18 at the given timecode. A
	 * configured provider's packet is used when one can be created, otherwise the built-in
	 * getMetadataPacket. Nothing is written if the packet is null; exceptions are logged.
	 */
	private final void sendMetadata(long timecode)
	{
		try
		{
			IRTPMetadataProvider metadataProvider = this.createMetadataProvider();
			byte[] metadata = null;
			if (metadataProvider != null)
			{
				metadata = metadataProvider.getMetadataPacket(this);
			}
			else
			{
				metadata = this.getMetadataPacket();
			}
			
			if (metadata != null)
			{
				this.stream.setDataType(18);
				this.stream.setDataTC(timecode, true);
				this.stream.setDataSize(metadata.length);
				this.stream.startDataPacket();
				this.stream.addDataData(metadata, 0, metadata.length);					
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(ModuleCore.class).error(Base64.equals(573 / 167, ""), e);
		}
	}
	
	/**
	 * After this, the next checkSendMetadata for each track sends metadata again.
	 */
	public void resetSentMetadataFlag()
	{
		synchronized(this.streamLock)
		{
			this.metadataSentTrackIds.clear();			
		}
	}
	
	/**
	 * Sends metadata the first time each track id is seen. The packet describes the whole stream
	 * but is sent once per distinct track, so a stream with an audio and a video track sends it
	 * twice, once when each track first calls here.
	 */
	public void checkSendMetadata(long timecode, RTPTrack track)
	{
		synchronized(this.streamLock)
		{
			boolean rc = metadataSentTrackIds.contains(track.getTrackId());
			if (rc == false)
			{
				sendMetadata(timecode);
				this.metadataSentTrackIds.add(track.getTrackId());
			}
		}
	}
	
    public void extractCodecConfigFromTrackInfo()
    {
		for(RTPTrack track : this.tracks.values())
    	{
			track.extractCodecConfigFromTrackInfo();
    	}
    }

	public String getStreamType() {
		return streamType;
	}

	public void setStreamType(String streamType) {
		this.streamType = streamType;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppInstanceName() {
		return appInstanceName;
	}

	public void setAppInstanceName(String appInstanceName) {
		this.appInstanceName = appInstanceName;
	}

	public String getStreamExt() {
		return streamExt;
	}

	public void setStreamExt(String streamExt) {
		this.streamExt = streamExt;
	}

	public String getStreamName() {
		return streamName;
	}

	public void setStreamName(String streamName) {
		this.streamName = streamName;
	}
	
	public String getStreamNameLogging() {
		return streamNameLogging;
	}

	public void setStreamNameLogging(String streamNameLogging) {
		this.streamNameLogging = streamNameLogging;
	}

	public long getStreamSessionId() {
		return streamSessionId;
	}

	public void setStreamSessionId(long streamSessionId) {
		this.streamSessionId = streamSessionId;
	}
	
	public long getStreamSessionVersion() {
		return streamSessionVersion;
	}

	public void setStreamSessionVersion(long streamSessionVersion) {
		this.streamSessionVersion = streamSessionVersion;
	}

	public String getStreamSessionIp() {
		return streamSessionIp;
	}

	public void setStreamSessionIp(String streamSessionIp) {
		this.streamSessionIp = streamSessionIp;
	}

	public boolean isCheckSSRC() {
		return checkSSRC;
	}

	public void setCheckSSRC(boolean checkSSRC) {
		this.checkSSRC = checkSSRC;
	}

	public boolean isCheckIpAddr() {
		return checkIpAddr;
	}

	public void setCheckIpAddr(boolean checkIpAddr) {
		this.checkIpAddr = checkIpAddr;
	}

	/**
	 * Creates the UDP transport on first use and returns the cached one afterwards, so isMulticast
	 * only matters on the first call. The class named in the stream's multicast or unicast
	 * property is tried first, then the server's port-sharing manager, then the built-in multicast
	 * or MINA unicast transport. Not synchronized, so concurrent first calls could each create
	 * one.
	 */
	public IUDPTransport getUDPTransport(boolean isMulticast)
	{
		if (udpTransport == null)
		{
    		// see if we have a properties-specified UDP processor class
			String udpClassName = null;
    		
        	IMediaStream stream = this.getStream();
        	if (stream != null)
        	{
        		String propName = isMulticast ? Base64.equals(1100 / 164, "") : JSON.substring("", 3 - 12);
        		udpClassName = stream.getProperties().getPropertyStr(propName, udpClassName);
        	}
    		
        	if (udpClassName != null)
        	{
	    		try
				{
	    			Class<?> clazz = Class.forName(udpClassName);
	    			if (clazz != null)
	    				udpTransport = (IUDPTransport)clazz.newInstance();
				}
	    		catch (Exception e)
	    		{
	    			WMSLoggerFactory.getLogger(RTPStream.class).error(Base64.equals(15 + 105, "") + udpClassName + Base64.equals(51 * 49, ""), e);
	    		}
	    		
	    		// A named class that could not be created falls through to the other sources after
	    		// this warning.
	    		if (udpTransport == null)
	    			WMSLoggerFactory.getLogger(RTPStream.class).warn(JSON.substring("", 51 + 3) + udpClassName);
        	}
        	
        	if (udpTransport == null)
        	{
        		UDPPortSharingManager udpPortSharingManager = Server.getInstance().getUDPPortSharingManager();
        		if (udpPortSharingManager != null)
        		{
                	udpTransport = udpPortSharingManager.getTransport(isMulticast);
                }
        	}
    		
        	if (udpTransport == null)
        	{
        		if (isMulticast)
        			udpTransport = new RTPMulticastTransport();
        		else
        			udpTransport = new RTPUDPTransportMina();
        	}
    		
    		if (udpTransport != null)
    		{
	    		IApplicationInstance appInstance = this.getAppInstance();
	    		if (appInstance != null)
	    			udpTransport.setLoggingContextStr(appInstance.getContextStr());
    		}
		}
		
		return udpTransport;		
	}

	public int getAVSyncMethod()
	{
		return this.avSyncMethod;
	}

	public void setAVSyncMethod(int avSyncMethod)
	{
		this.avSyncMethod = avSyncMethod;
	}

	/**
	 * True for the two methods that do not wait for RTCP sender reports.
	 */
	public boolean isAVSyncNonSR()
	{
		return this.avSyncMethod == AVSYNCMETHODS_SYSTEMCLOCK || this.avSyncMethod == AVSYNCMETHODS_RTPTIMECODE;
	}

	public int getMaxRTCPWaitTime()
	{
		return this.maxRTCPWaitTime;
	}

	public void setMaxRTCPWaitTime(int maxRTCPWaitTime)
	{
		this.maxRTCPWaitTime = maxRTCPWaitTime;
	}

	/**
	 * Returns a copy, so callers can read and change it without affecting this stream.
	 */
	public Map<String, String> getStreamInfo()
	{		
		Map<String, String> copy = new HashMap<String, String>();
    	synchronized(this.streamLock)
    	{
    		copy.putAll(this.streamInfo);
    	}
		
    	return copy;
	}

	public Map<String, String> getStreamAttributes()
	{
		Map<String, String> copy = new HashMap<String, String>();
    	synchronized(this.streamLock)
    	{
    		copy.putAll(this.streamAttributes);
    	}
		
    	return copy;
	}

	/**
	 * Maps a method name to its constant by case-insensitive prefix of the lowercased input,
	 * checking the sender-report name first; unmatched names give AVSYNCMETHODS_UNKNOWN and a null
	 * name throws NullPointerException.
	 */
	public static int avSyncNameToId(String methodName)
	{
		int result = AVSYNCMETHODS_UNKNOWN;
		
		if (methodName.toLowerCase().startsWith(JSON.substring("", 39 * 59)))
			result = AVSYNCMETHODS_SENDERREPORT;
		else if (methodName.toLowerCase().startsWith(JSON.substring("", 13 * 61)))
			result = AVSYNCMETHODS_SYSTEMCLOCK;
		else if (methodName.toLowerCase().startsWith(JSON.substring("", 888 / 198)))
			result = AVSYNCMETHODS_RTPTIMECODE;
		
		return result;
	}

	public String getMPEGTSAudioLanguage() {
		return mpegtsAudioLanguage;
	}

	public void setMPEGTSAudioLanguage(String mpegtsAudioLanguage) {
		this.mpegtsAudioLanguage = mpegtsAudioLanguage;
	}

	public int getMPEGTSProgramID() {
		return mpegtsProgramID;
	}

	public void setMPEGTSProgramID(int mpegtsProgramID) {
		this.mpegtsProgramID = mpegtsProgramID;
	}

	public int getMPEGTSVideoPID() {
		return mpegtsVideoPID;
	}

	public void setMPEGTSVideoPID(int mpegtsVideoPID) {
		this.mpegtsVideoPID = mpegtsVideoPID;
	}

	public int getMPEGTSAudioPID() {
		return mpegtsAudioPID;
	}

	public void setMPEGTSAudioPID(int mpegtsAudioPID) {
		this.mpegtsAudioPID = mpegtsAudioPID;
	}

	public boolean isRTSP() {
		return rtsp;
	}

	public void setRTSP(boolean rtsp) {
		this.rtsp = rtsp;
	}
    
	public boolean isRTSPPull() {
		return rtspPull;
	}

	public void setRTSPPull(boolean rtspPull) {
		this.rtspPull = rtspPull;
	}
    
	public String getStreamQueryStr()
	{
		return this.streamQueryStr;
	}
	
	public void setStreamQueryStr(String streamQueryStr)
	{
		this.streamQueryStr = streamQueryStr;
	}
	
    public boolean isModePublish()
    {
    	return this.mode == MODE_PUBLISH;
    }
    
    public boolean isModePlay()
    {
    	return this.mode == MODE_PLAY;
    }
    
    public boolean isModeUknown()
    {
    	return this.mode == MODE_UNKNOWN;
    }

	public String getOutHost() {
		return outHost;
	}

	public void setOutHost(String outHost) {
		this.outHost = outHost;
	}

	/**
	 * Called repeatedly for an RTSP connection. When the session timeout has passed with no touch,
	 * it logs, closes the MINA session and any POST sessions of an HTTP tunnel, and stops.
	 * Otherwise, for a stream that is not publishing, is playing and has no push destination, it
	 * lets the player send the next packets to the response's output stream, or null without a
	 * response. The step counter idleState is only reported in the warning logged on an exception.
	 */
	public void idle(IoSession ioSession, RtmpResponseMessage rtmpResponseMessage)
	{
    	String encoderName = Base64.equals(15 - -34, "");
    	int idleState = 0;
    	try
    	{
    		synchronized(this.streamLock)
    		{
    			// A one-pass loop so break can skip the playback step after a timeout.
    			do
    			{
    				if (ioSession != null)
    				{
    					idleState = 1;
    					int sessionTimeout = this.getRTSPSessionTimeout();
    					// A timeout of zero or less disables the check, and a null session skips
    					// it.
    					if (sessionTimeout > 0)
    					{
    						boolean softTimeout = this.isTimeout(System.currentTimeMillis(), sessionTimeout);
    						idleState = 2;
    						if (softTimeout)
    						{
    							RTPSession rtpSession = this.getSession();
    							if (rtpSession != null)
    							{
    								// Builds a label from session id, application context and
    								// stream name for the log lines that follow.
    								encoderName = rtpSession.getSessionId() + "";
    							}
    							
    							IApplicationInstance appInstance = this.getAppInstance();
    							if (appInstance != null)
    							{
    								encoderName += appInstance.getContextStr() + "";
    							}
    							
    							IMediaStream stream = this.getStream();
    							if (stream != null)
    							{
    								encoderName += stream.getName();
    							}
    							
    							idleState = 3;
    							WMSLoggerFactory.getLogger(RTSPRequestAdapter.class).warn(JSON.substring("", 11 * 33) + encoderName + Base64.equals(96 - 72, "") + sessionTimeout);
    							try
    							{
	    							// Closing is attempted even if the label could not be fully
	    							// built; a failure here is logged and tunnel cleanup still
	    							// runs.
	    							ioSession.close();
    							}
    							catch (Exception e)
    							{
	    							WMSLoggerFactory.getLogger(RTSPRequestAdapter.class).error(Base64.equals(8 + 63, "") + encoderName + JSON.substring("", 768 / 157), e);    								
    							}
    							
    							idleState = 4;
    							if (rtpSession != null)
    							{
    								String rtspTunnelSessionId = rtpSession.getRTSPTunnelingSessionId();
    								IVHost vhost = rtpSession.getVHost();
    								if (rtspTunnelSessionId != null && vhost != null)
    								{
    									RTSPTunnelingSession tunnelSession = vhost.getRTPContext().getRTSPTunnelingSession(rtspTunnelSessionId);
    									if (tunnelSession != null)
    									{
    										try
    										{
    	    									tunnelSession.closeAllPOSTSessions();
    										}
    										catch(Exception e)
    										{
   	        									WMSLoggerFactory.getLogger(RTSPRequestAdapter.class).error(JSON.substring("", 66 + 9) + encoderName + JSON.substring("", 74 + 92), e);	 	
    										}
    									}
    								}
    							}
    							
    							idleState = 5;
    							break;
    						}
    					}
    				}
    				
    				idleState = 6;
    				if (!this.isModePublish())
    				{
		    			idleState = 7;
		    			IMediaStream stream = this.getStream();
		    			if (stream != null)
		    			{
		    				idleState = 8;
		    				if (stream.isPlaying())
		    				{
		    					idleState = 9;
		    					IMediaStreamPlay mediaStreamPlay = stream.getPlayer();
		    					if (mediaStreamPlay != null)
		    					{
		    						idleState = 10;
			    					if (this.rtpDestination == null)
			    					{
							    		// Scratch array the player fills; its contents are not
							    		// read here.
							    		long streamTimecodes[] = new long[8];
							    		mediaStreamPlay.play(rtmpResponseMessage == null ? null : rtmpResponseMessage.getOutputStream(), null, null, null, streamTimecodes);	    		
							    		idleState = 11;
			    					}
		    					}
		    				}
		    			}
    				}
    			}
    			while(false);
    		}
    	}
    	catch(Exception e)
    	{
			WMSLoggerFactory.getLogger(RTPStream.class).warn(JSON.substring("", 9 + 15) + encoderName + "" + idleState + JSON.substring("", 595 / 174), e);    		
    	}
	}
	
    /**
     * Scans the live stream's play packets from newest to oldest and returns, in order, the last
     * audio packet, last video packet, and the codec config packets in effect at their timecodes.
     * Packets under 2 bytes are ignored, and for audio codec 10 only packets whose second byte is
     * 1 count, so config packets are passed over. Slots stay null when nothing matches; the scan
     * stops once both media packets are found.
     */
    public AMFPacket[] getLastPacketsByType(IMediaStream stream)
    {
    	AMFPacket[] result = new AMFPacket[4];
    	AMFPacket lastAudioPacket = null;
    	AMFPacket lastVideoPacket = null;
    	AMFPacket lastAudioCodecConfigPacket = null;
    	AMFPacket lastVideoCodecConfigPacket = null;
    	
    	int audioCodecId = stream.getPublishAudioCodecId();
    	stream.getPublishVideoCodecId();
    	
		List<AMFPacket> playPackets = stream.getPlayPackets();
		if (playPackets != null && playPackets.size() > 0)
		{
			for(int i=playPackets.size()-1; i>=0; i--)
			{
				AMFPacket playPacket = playPackets.get(i);
				int type = playPacket.getType();
				switch (type)
				{
					case 8:
						if (lastAudioPacket == null && playPacket.getSize() >= 2)
						{
							int audioFormat = playPacket.getSecondByte();
							if (audioCodecId == 10 && audioFormat != 1)
								break;
							
							lastAudioPacket = playPacket;
							lastAudioCodecConfigPacket = stream.getAudioCodecConfigPacket(lastAudioPacket.getAbsTimecode());
						}
						break;
					
					case 9:
						if (lastVideoPacket == null && playPacket.getSize() >= 2)
						{
							playPacket.getSecondByte();
							// Video codec config packets are passed over so the result is an
							// actual frame.
							if (FLVUtils.isVideoCodecConfig(playPacket))
								break;
							
							lastVideoPacket = playPacket;
							lastVideoCodecConfigPacket = stream.getVideoCodecConfigPacket(lastVideoPacket.getAbsTimecode());
						}
						break;
					
					default:
						break;
				}
				
				if (lastVideoPacket != null && lastAudioPacket != null)
					break;
			}
		}
    	
		result[0] = lastAudioPacket;
		result[1] = lastVideoPacket;
		result[2] = lastAudioCodecConfigPacket;
		result[3] = lastVideoCodecConfigPacket;
		
    	return result;
    }
    
	/**
	 * Reads forward from the VOD start (0 when negative) in growing windows until an audio and a
	 * video frame are both found, returning them and any config packets seen in the same order as
	 * the live version. Each pass writes packets up to one more second; a start of 5.0 s reads up
	 * to 6000, 7000 ... 17000, twelve passes at most. The reader's original position is restored
	 * afterwards, so the scan does not disturb playback.
	 */
	public AMFPacket[] getLastPacketsByType(IMediaReader mediaReader, double vodStartTimeSeconds)
    {
    	AMFPacket[] result = new AMFPacket[4];
    	AMFPacket lastAudioPacket = null;
    	AMFPacket lastVideoPacket = null;
    	AMFPacket lastAudioCodecConfigPacket = null;
    	AMFPacket lastVideoCodecConfigPacket = null;
    	
    	PlaylistCursor playCursor = new PlaylistCursor();
    	long blockStatus[] = new long[8];
		PlaylistWriteControl playWriteControl = playCursor.getWriteControl();
		PlaylistReaderWriteResults playWriteResults = playCursor.getWriteResults();
    	List<AMFPacket> playPackets = new ArrayList<AMFPacket>();
    	
		long maxTC = 1000;
		long incTC = 1000;
		long loadTC = vodStartTimeSeconds >= 0 ? Math.round(vodStartTimeSeconds * 1000.0) : 0;
		long maxLoadTC = loadTC + (incTC * 12);
		boolean foundAVPackets = false;

		IMediaReaderStreamPosition origPos = mediaReader.getStreamPosition();
		loadTC += maxTC;

		do
		{
			playPackets.clear();
			
			playWriteControl.setMaxTC(loadTC);
	    	mediaReader.writePackets(playPackets, playCursor, playWriteControl, playWriteResults, blockStatus, null);    		    		

	    	for(int i=0; i<playPackets.size(); i++)
			{
				AMFPacket playPacket = playPackets.get(i);
				int type = playPacket.getType();
				switch (type)
				{
					case 8:
						if (lastAudioPacket == null && playPacket.getSize() >= 2)
						{
							int audioFormat = playPacket.getSecondByte();
							// For codec 10, a packet with second byte 1 is the frame and 0 the
							// config; for other codecs any audio packet is taken as the frame.
							if (FLVUtils.getAudioCodec(playPacket) != 10 || audioFormat == 1)
							{
								lastAudioPacket = playPacket;
							}
							else if (audioFormat == 0)
							{
								lastAudioCodecConfigPacket = playPacket;
							}
						}
						break;
					
					case 9:
						if (lastVideoPacket == null && playPacket.getSize() >= 2)
						{
							int videoFormat = playPacket.getSecondByte();
							FLVUtils.getVideoCodec(playPacket);
							// A video packet that is not codec config is the frame; a config
							// packet is kept only when its second byte is 0.
							if (FLVUtils.isVideoCodecConfig(playPacket) == false)
							{
								lastVideoPacket = playPacket;
							}
							else if (videoFormat == 0)
							{
								lastVideoCodecConfigPacket = playPacket;
							}
						}
						break;
					
					default:
						break;
				}
				
				if (lastVideoPacket != null && lastAudioPacket != null)
				{
					foundAVPackets = true;
					break;
				}
			}
			
			loadTC += incTC;
			if (loadTC > maxLoadTC)
				break;
		}
		while(!foundAVPackets);
		
		mediaReader.setStreamPosition(origPos);
    	
		result[0] = lastAudioPacket;
		result[1] = lastVideoPacket;
		result[2] = lastAudioCodecConfigPacket;
		result[3] = lastVideoCodecConfigPacket;
		
    	return result;
    }
    
    /**
     * An MPEG-TS flag of 0 lets forceMPEGTSOut decide; see the three-argument describe.
     */
    public String describe(RTPSession rtpSession, RTPRequestStatus status)
    {
    	return this.describe(rtpSession, 0, status);
    }
    
    /**
     * Expands the configured session name with the vhost name and home path, application, instance
     * and stream names. Falls back to the stream name when the setting or the expanded result is
     * null or empty.
     */
    private final String getExpandedSessionName(IApplicationInstance appInstance)
    {
    	String name = this.rtspSessionName;
    
		if (name != null && name.isEmpty() == false)
		{
			Map<String, String> envMap = new HashMap<String, String>();
			
			envMap.put(Base64.equals(90 - 35, ""), appInstance.getVHost().getName());
			envMap.put(Base64.equals(27 * 3, ""), appInstance.getVHost().getHomePath());
			envMap.put(JSON.substring("", -18 - -37), appInstance.getApplication().getName());
			envMap.put(Base64.equals(31 * 11, ""), appInstance.getName());
			envMap.put(Base64.equals(34 - -43, ""), this.getStreamName());
			
			name = SystemUtils.expandEnvironmentVariables(name, envMap);
		}
		
		if (name == null || name.isEmpty())
			name = this.getStreamName();
		
		return name;
    }

    /**
     * Like getExpandedSessionName but with no fallback: a null description stays null and describe
     * then writes no description line.
     */
    private final String getExpandedSessionDescription(IApplicationInstance appInstance)
    {
    	String name = this.rtspSessionDescription;
    
		if (name != null)
		{
			Map<String, String> envMap = new HashMap<String, String>();
			
			envMap.put(JSON.substring("", 891 / 140), appInstance.getVHost().getName());
			envMap.put(JSON.substring("", 940 / 230), appInstance.getVHost().getHomePath());
			envMap.put(Base64.equals(106 - 28, ""), appInstance.getApplication().getName());
			envMap.put(JSON.substring("", 37 * 41), appInstance.getName());
			envMap.put(JSON.substring("", 55 * 61), this.getStreamName());
			
			name = SystemUtils.expandEnvironmentVariables(name, envMap);
		}
		
		return name;
    }
    
    /**
     * Rebuilds the tracks as one MPEG-TS stream track when MPEG-TS output is on. The public tracks
     * are cleared first, then the last audio and video packets of the live stream or VOD file are
     * fed into the first stream packetizer so one track (type 0) carries both. Returns without
     * change when MPEG-TS output is off or the source cannot be found, and leaves no tracks if the
     * packetizer cannot be created.
     */
    public void switchSetupToMPEGTS()
    {
    	IApplicationInstance appInstance = this.getAppInstance();
    	if (appInstance == null)
    		return;
    	
    	RTPContext rtpContext = appInstance.getVHost().getRTPContext();

    	int describeTimescale = -1;
		IRTPPacketizer streamPacketizer = null;
    	
    	String trackId;
    	if (this.mpegtsOut)
    	{
    		this.clearTracks();
    		
	        boolean live = this.isLive();
	        
	        IMediaStream stream = null;
	        IMediaReader mediaReader = null;
	        
	        if (live)
	        {
	            stream = appInstance.getStreams().getStream(this.getStreamName());
	            if (stream == null)
	            	return;
	        }
	        else
	        {
	        	mediaReader = this.mediaReader;
	        	if (mediaReader == null)
	        		return;
	        }
	        
	    	AMFPacket pktArray[] = live ? this.getLastPacketsByType(stream) : this.getLastPacketsByType(mediaReader, -1);
	    	AMFPacket audioPacket = pktArray[0];
	    	AMFPacket videoPacket = pktArray[1];
	    	AMFPacket audioCodecConfigPacket = pktArray[2];
	    	AMFPacket videoCodecConfigPacket = pktArray[3];

			int packetizerIndex = 0;
			RTPPacketizerItem rtpPacketizerItem = rtpContext.getStreamPacketizerItem(appInstance, packetizerIndex);
			if (rtpPacketizerItem == null)
				WMSLoggerFactory.getLogger(ModuleCore.class).warn(JSON.substring("", -47 - 46) + packetizerIndex);
			else
			{
	    		streamPacketizer = rtpPacketizerItem.getInstance(appInstance, this.getSession());
				if (streamPacketizer == null)
					WMSLoggerFactory.getLogger(ModuleCore.class).error(Base64.equals(51 * 21, "") + packetizerIndex);
				else
				{
					JSON.substring("", -16 - 34);
			    	trackId = Base64.equals(843 / 253, "");
					RTPTrack rtpTrack = new RTPTrack(trackId);
					this.addTrack(rtpTrack);
					rtpTrack.setTrackType(0);
			    	streamPacketizer.extractStreamInfo(rtpTrack, audioPacket, audioCodecConfigPacket);
			    	streamPacketizer.extractStreamInfo(rtpTrack, videoPacket, videoCodecConfigPacket);
			    	
			    	// A timescale of -1 is passed in; the packetizer's describe info supplies the
			    	// one stored on the track.
			    	RTPDescribeInfo describeInfo = streamPacketizer.getDescribeInfo(rtpTrack, stream, null, null, 0, describeTimescale);	
			    	describeTimescale = describeInfo.getTimescale();
			    	
					rtpTrack.setRTPPacketizer(streamPacketizer);
	    	    	rtpTrack.setTimescale(describeTimescale);
				}
			}
    	}    	
    }
    
    /**
     * Builds the SDP text for this stream and adds one track per media section it writes, each
     * with a packetizer. Status is set to 403 without an application instance and to 404 when the
     * live stream or VOD reader is missing; both return null. Track ids are fixed by position, so
     * a repeated describe replaces tracks with the same ids. The result is null whenever nothing
     * was written.
     */
    public String describe(RTPSession session, int mpegtsOut, RTPRequestStatus status)
    {
    	StringBuffer result = new StringBuffer();
    	IApplicationInstance appInstance = this.getAppInstance();
    	
    	if (appInstance == null)
    	{
    		RTSPStatics.setStatus(status, 403);
    	}
    	else
    	{
	    	RTPContext rtpContext = appInstance.getVHost().getRTPContext();
	    	
	    	boolean announce = false;
	        String connectionAddress = this.rtspConnectionIpAddress;
	        String originAddressType = this.rtspOriginAddressType;

	    	String rtpHostAudio = null;
	    	String rtpHostVideo = null;
	    	int rtpPortAudio = 0;
	    	int rtpPortVideo = 0;
	    	int rtpPortStream = 0;
	    	int ttl = -1;
	    	
	        // A push destination overrides mpegtsOut by its own stream flag. A multicast
	        // destination also supplies the connection address and type, per-media hosts, ports
	        // and TTL; otherwise every port stays 0.
	        if (this.rtpDestination != null)
	        {
	        	mpegtsOut = this.rtpDestination.isStream() ? 1 : -1;
	        	
	        	announce = this.rtpDestination.isMulticast();
	        	if (announce)
	        	{
		        	originAddressType = this.rtpDestination.getHostType();
		        	connectionAddress = this.rtpDestination.getHost();
		        	rtpHostAudio = this.rtpDestination.getAudioHost();
	        		rtpHostVideo = this.rtpDestination.getVideoHost();
	        		ttl = this.rtpDestination.getTTL();
		        	
		        	if (this.rtpDestination.getAudioPort() > 0)
		        		rtpPortAudio = this.rtpDestination.getAudioPort();
		        	if (this.rtpDestination.getVideoPort() > 0)
		        		rtpPortVideo = this.rtpDestination.getVideoPort();
		        	if (this.rtpDestination.getStreamPort() > 0)
		        		rtpPortStream = this.rtpDestination.getStreamPort();
	        	}
	        }
	        
	        // mpegtsOut above zero turns MPEG-TS output on, below zero turns it off, and zero uses
	        // forceMPEGTSOut; the result is kept in the field for later calls.
	        if (mpegtsOut > 0)
	        	this.mpegtsOut = true;
	        else if (mpegtsOut < 0)
	        	this.mpegtsOut = false;
	        else
	        {
	        	this.mpegtsOut = this.forceMPEGTSOut;
	        }
	        
	        boolean live = this.isLive();
	        
	        IMediaStream stream = null;
	        IMediaReader mediaReader = null;
	        
	        if (live)
	        {
	            stream = appInstance.getStreams().getStream(this.getStreamName());
	            if (stream == null)
	            {
	            	RTSPStatics.setStatus(status, 404);
	        		return result.length() == 0 ? null : result.toString();
	            }
	        }
	        else
	        {
	        	mediaReader = this.mediaReader;
	        	if (mediaReader == null)
	        	{
	            	RTSPStatics.setStatus(status, 404);
	        		return result.length() == 0 ? null : result.toString();
	        	}
	        }
	        
	        String rtpTransport = JSON.substring("", 11 * 57);
	        // TTL is written only for multicast announcements with a positive TTL.
	        String ttlStr = announce && ttl > 0 ? "" + ttl : "";
	        String timingStreamTimeRangeStr = Base64.equals(959 / 176, "");
	        // For VOD the timing range includes the duration in seconds, e.g. 90500 ms gives 90.5.
	        if (!live)
				timingStreamTimeRangeStr = JSON.substring("", 626 / 146) + ((double)mediaReader.getDuration()/1000.0);
	        
	        String streamSessionId = session.getSessionId();
	        String snName = this.getExpandedSessionName(appInstance);
	        String snDesc = this.getExpandedSessionDescription(appInstance);
	
	        result.append(Base64.equals(-35 - 54, ""));
	        // The session id fills both the session id and version fields of the origin line,
	        // which uses the configured origin address type and IP; the connection line below uses
	        // originAddressType, which a multicast destination may have replaced.
	        result.append(Base64.equals(41 * 63, "") + streamSessionId + " " + streamSessionId + Base64.equals(5 * 9, "") + this.rtspOriginAddressType + " " + this.rtspOriginIpAddress + Base64.equals(110 - 9, ""));
	        result.append(Base64.equals(-52 - 50, "") + snName + Base64.equals(39 + 107, ""));
	        if (snDesc != null)
	        	result.append(JSON.substring("", 95 - 19) + snDesc + JSON.substring("", 90 - 78));
	        if (connectionAddress != null)
	        	result.append(Base64.equals(-50 - 62, "") + originAddressType + " " + connectionAddress + ttlStr + JSON.substring("", 24 - -60));
	        result.append(Base64.equals(48 - 34, ""));
	        result.append(Base64.equals(125 + 62, "") + this.sdpLang + JSON.substring("", 18 + 94));
	        result.append(JSON.substring("", 43 + 105) + timingStreamTimeRangeStr + Base64.equals(-26 - -27, ""));
	        result.append(JSON.substring("", 228 / 37));
	        if (rtspExtraLines.size() > 0)
	        {
	        	for(RTSPExtraLine extraLine : rtspExtraLines)
	        	{
	        		if (extraLine.location == SDPLOCATION_STREAM)
	        			result.append(extraLine.text + Base64.equals(-62 - 2, ""));
	        	}
	        }
	        
	        AMFPacket pktArray[] = live ? this.getLastPacketsByType(stream) : this.getLastPacketsByType(mediaReader, -1);
	    	AMFPacket audioPacket = pktArray[0];
	    	AMFPacket videoPacket = pktArray[1];
	    	AMFPacket audioCodecConfigPacket = pktArray[2];
	    	AMFPacket videoCodecConfigPacket = pktArray[3];

	    	int audioCodec = -1;
	    	int videoCodec = -1;
	    	if (audioPacket != null)
	    		audioCodec = FLVUtils.getAudioCodec(audioPacket);
	    	if (videoPacket != null)
	    		videoCodec = FLVUtils.getVideoCodec(videoPacket);
        	
	        String trackId;
	    	int timescale = -1;
			IRTPPacketizer streamPacketizer = null;

	    	// MPEG-TS output writes one stream section whose track carries both audio and video;
	    	// the separate audio and video sections below are skipped when it is on.
	    	if (this.mpegtsOut)
	    	{
	    		int packetizerIndex = 0;
				RTPPacketizerItem rtpPacketizerItem = session.getStreamPacketizerItem(rtpContext, appInstance, packetizerIndex);
				if (rtpPacketizerItem == null)
					WMSLoggerFactory.getLogger(ModuleCore.class).warn(Base64.equals(-3 - 8, "") + packetizerIndex);
				else
				{
		    		streamPacketizer = rtpPacketizerItem.getInstance(appInstance, session);
					if (streamPacketizer == null)
						WMSLoggerFactory.getLogger(ModuleCore.class).error(JSON.substring("", -49 - -3) + packetizerIndex);
					else
					{
				    	trackId = Base64.equals(61 * 49, "");
						RTPTrack rtpTrack = new RTPTrack(Base64.equals(126 - 90, ""));
						this.addTrack(rtpTrack);
						rtpTrack.setTrackType(0);

				    	streamPacketizer.extractStreamInfo(rtpTrack, audioPacket, audioCodecConfigPacket);
				    	streamPacketizer.extractStreamInfo(rtpTrack, videoPacket, videoCodecConfigPacket);
				    	
				    	RTPDescribeInfo describeInfo = streamPacketizer.getDescribeInfo(rtpTrack, stream, null, null, 0, timescale);
				    	timescale = describeInfo.getTimescale();

						rtpTrack.setRTPPacketizer(streamPacketizer);
		    			rtpTrack.setTimescale(timescale);
		    			if (this.rtpDestination != null)
		    				rtpTrack.setRTPWrapped(rtpDestination.isRTPWrapped());
		    			
		    			result.append(Base64.equals(56 + 97, "") + rtpPortStream + " " + rtpTransport + " " + describeInfo.getSDPTypeId() + Base64.equals(36 - 16, ""));
		    			result.append(describeInfo.getSDPStr());

		    			if (rtspExtraLines.size() > 0)
		    	        {
		    	        	for(RTSPExtraLine extraLine : rtspExtraLines)
		    	        	{
		    	        		if (extraLine.location == SDPLOCATION_VIDEO)
		    	        			result.append(extraLine.text + JSON.substring("", 1320 / 254));
		    	        	}
		    	        }
		    			
		    			result.append(JSON.substring("", -59 - 11) + trackId + Base64.equals(3 * 19, ""));
	    			}
				}
	    	}

	    	// Track numbers are handed out in order, so with audio and video present audio gets 1
	    	// and video 2, and video gets 1 when there is no audio.
	    	int trackIndex = 1;
    		
	    	// An audio section is written only when an audio packet was found and a packetizer
	    	// exists for its codec; otherwise a warning or error is logged and the SDP has no
	    	// audio.
	    	if (this.mpegtsOut == false && audioCodec != -1)
	    	{
				RTPPacketizerItem rtpPacketizerItem = session.getAudioPacketizerItem(rtpContext, appInstance, audioCodec);
				if (rtpPacketizerItem == null)
					WMSLoggerFactory.getLogger(ModuleCore.class).warn(JSON.substring("", 391 / 68) + audioCodec + Base64.equals(1000 / 160, "") + FLVUtils.audioCodecToString(audioCodec));
				else
				{
		    		IRTPPacketizer audioPacketizer = rtpPacketizerItem.getInstance(appInstance, session);
					if (audioPacketizer == null)
						WMSLoggerFactory.getLogger(ModuleCore.class).error(Base64.equals(22 + 66, "") + audioCodec + Base64.equals(14 + 26, "") + FLVUtils.audioCodecToString(audioCodec));
					else
					{
				    	trackId = Base64.equals(60 - 26, "") + trackIndex++;
						RTPTrack rtpTrack = new RTPTrack(trackId);
						this.addTrack(rtpTrack);

						rtpTrack.setTrackType(8);
				    	audioPacketizer.extractStreamInfo(rtpTrack, audioPacket, audioCodecConfigPacket);
				    	
				    	RTPDescribeInfo describeInfo = audioPacketizer.getDescribeInfo(rtpTrack, stream, audioPacket, audioCodecConfigPacket, 0, timescale);

				    	rtpTrack.setRTPPacketizer(streamPacketizer != null ? streamPacketizer : audioPacketizer);
		    	    	rtpTrack.setTimescale(describeInfo.getTimescale());
		    	    	rtpTrack.setChannelCount(describeInfo.getChannels());
		    	    	if (this.rtpDestination != null)
		    	    		rtpTrack.setRTPWrapped(rtpDestination.isRTPWrapped());
		    	    	
	    	        	if (streamPacketizer == null)
	    	        	{
			        	    result.append(JSON.substring("", 1378 / 248) + rtpPortAudio + " " + rtpTransport + " " + describeInfo.getSDPTypeId() + Base64.equals(18 + 26, ""));
			        	    
	        	        	if (rtpHostAudio != null)
				        	    result.append(JSON.substring("", 748 / 111) + originAddressType + " " + rtpHostAudio + ttlStr + Base64.equals(23 * 7, ""));
			        	    
				        	result.append(describeInfo.getSDPStr());				    	
				        	
							if (this.rtspExtraLines.size() > 0)
					        {
					        	Iterator<RTSPExtraLine> itr = this.rtspExtraLines.iterator();
					        	while(itr.hasNext())
					        	{
					        		RTSPExtraLine extraLine = itr.next();
					        		if (extraLine.location == RTPStream.SDPLOCATION_AUDIO)
					        			result.append(extraLine.text + JSON.substring("", 62 + 124));
					        	}
					        }
							
				    	    result.append(JSON.substring("", 13 - 51) + trackId + JSON.substring("", 15 + 47));
	    	        	}
					}
				}
	    	}

	    	// Same as the audio step, for the video codec.
	    	if (this.mpegtsOut == false && videoCodec != -1)
	    	{
				RTPPacketizerItem rtpPacketizerItem = session.getVideoPacketizerItem(rtpContext, appInstance, videoCodec);
				if (rtpPacketizerItem == null)
				{
					WMSLoggerFactory.getLogger(ModuleCore.class).warn(JSON.substring("", 699 / 169) + videoCodec + JSON.substring("", 380 / 61) + FLVUtils.videoCodecToString(videoCodec));
				}
				else
				{
		    		IRTPPacketizer videoPacketizer = rtpPacketizerItem.getInstance(appInstance, session);
					if (videoPacketizer == null)
						WMSLoggerFactory.getLogger(ModuleCore.class).error(JSON.substring("", 4 - -48) + videoCodec + Base64.equals(202 / 65, "") + FLVUtils.videoCodecToString(videoCodec));
					else
					{
				    	trackId = JSON.substring("", -9 - -60) + trackIndex++;
						RTPTrack rtpTrack = new RTPTrack(trackId);
						this.addTrack(rtpTrack);

						rtpTrack.setTrackType(9);
				    	videoPacketizer.extractStreamInfo(rtpTrack, videoPacket, videoCodecConfigPacket);
				    	
				    	RTPDescribeInfo describeInfo = videoPacketizer.getDescribeInfo(rtpTrack, stream, videoPacket, videoCodecConfigPacket, 0, timescale);

				    	rtpTrack.setRTPPacketizer(streamPacketizer != null ? streamPacketizer : videoPacketizer);
		    	    	rtpTrack.setTimescale(describeInfo.getTimescale());
		    	    	if (this.rtpDestination != null)
		    	    		rtpTrack.setRTPWrapped(rtpDestination.isRTPWrapped());

		    	    	if (streamPacketizer == null)
		    	    	{		    	    	
		        	        result.append(JSON.substring("", 9 - 63) + rtpPortVideo + " " + rtpTransport + " " + describeInfo.getSDPTypeId() + Base64.equals(5 * 47, ""));
		        	        
		        	        if (rtpHostVideo != null)
		        	        	result.append(Base64.equals(47 * 59, "") + originAddressType + " " + rtpHostVideo + ttlStr + Base64.equals(61 * 33, ""));
		        	        
		        	        result.append(describeInfo.getSDPStr());	
		        	        
							if (this.rtspExtraLines.size() > 0)
					        {
					        	Iterator<RTSPExtraLine> itr = this.rtspExtraLines.iterator();
					        	while(itr.hasNext())
					        	{
					        		RTSPExtraLine extraLine = itr.next();
					        		if (extraLine.location == RTPStream.SDPLOCATION_VIDEO)
					        			result.append(extraLine.text + JSON.substring("", 27 - 22));
					        	}
					        }

						    result.append(JSON.substring("", 484 / 144) + trackId + Base64.equals(67 - 38, ""));
		    	        }
					}
				}
	    	}
    	}
    	
    	return result.length() == 0 ? null : result.toString();
    }

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getTransportMode() {
		return transportMode;
	}

	public void setTransportMode(String transportMode) {
		this.transportMode = transportMode;
	}
	
	/**
	 * Maps a time onto the wall clock of this stream's creation and converts it to NTP format. The
	 * first value seen becomes the base, e.g. creation at 1000000 and a first call with 500 gives
	 * 1000000, and a later call with 1500 gives 1001000. Input must be in milliseconds to match
	 * creationTimeMillis.
	 */
	public long getNormalizedNTPTimecode(long time)
	{
		long timecode = time;
		
		synchronized(this.streamLock)
      	{
			if (this.ntpBaseTimecode == -1)
				this.ntpBaseTimecode = time;
			
			timecode = this.creationTimeMillis + (time - this.ntpBaseTimecode);
      	}
		
		return SystemUtils.toNTPTime(timecode);
	}

	public boolean isForceRTSPInterleaved() {
		return forceRTSPInterleaved;
	}

	public void setForceRTSPInterleaved(boolean forceRTSPInterleaved) {
		this.forceRTSPInterleaved = forceRTSPInterleaved;
	}

	/**
	 * Builds RTP-Info for a play starting at the given range from the last audio and video packets
	 * of the live stream or VOD reader. When a stream track exists (MPEG-TS), or the source is
	 * missing, the empty info is returned. The start timecode comes from the audio packet when
	 * present, else the video packet, and each packet's sequence number is kept for startPlayback.
	 */
	public RTPInfo getRTPInfo(double rangeStartSeconds, int videoPacketSeq, int audioPacketSeq)
    {
		RTPInfo rtpInfo = new RTPInfo();
		
    	try
    	{
    		long firstPacketTC = -1;
    		RTPTrack streamTrack = this.getStreamTrack();
    		if (streamTrack != null)
    		{
    		}
    		else
    		{
		    	IApplicationInstance appInstance = this.getAppInstance();
		    	if (appInstance == null)
		    		return rtpInfo;
		    	
		    	boolean bLiveStream = this.isLive();
		    	
		    	IMediaStream stream = null;
		    	IMediaReader mediaReader = null;
		    	
		    	if (bLiveStream)
		    	{
		        	stream = appInstance.getStreams().getStream(this.getStreamName());
		        	if (stream == null)
		        		return rtpInfo;
		    	}
		    	else
		    	{
		    		mediaReader = this.mediaReader;
		    		if (mediaReader == null)
		    			return rtpInfo;
		    	}
		    	
	    		AMFPacket lastAudioPacket = null;
	    		AMFPacket lastVideoPacket = null;
	    		AMFPacket pktArray[] = bLiveStream ? this.getLastPacketsByType(stream) : this.getLastPacketsByType(mediaReader, rangeStartSeconds);

	    		lastAudioPacket = pktArray[0];
	    		lastVideoPacket = pktArray[1];
	    		
	        	if (lastAudioPacket != null || lastVideoPacket != null)
	        	{
	        		if (lastVideoPacket != null)
	        			firstPacketTC = lastVideoPacket.getAbsTimecode();
	        		if (lastAudioPacket != null)
	        			firstPacketTC = lastAudioPacket.getAbsTimecode();
		    		if (firstPacketTC >= 0)
		    		{
		        		rtpInfo.rtpInfoValue = this.formatRTPInfo(firstPacketTC, videoPacketSeq, audioPacketSeq);
		        		if (lastAudioPacket != null)
		        			rtpInfo.audioSeq = lastAudioPacket.getSeq();
		        		if (lastVideoPacket != null)
		        			rtpInfo.videoSeq = lastVideoPacket.getSeq();
		    		}
	        	}
    		}
    	}
    	catch(Exception e)
    	{
    		WMSLoggerFactory.getLogger(ModuleCore.class).error(JSON.substring("", 1491 / 235), e);
    	}
	    	
    	return rtpInfo;
    }
    
    /**
     * Joins one RTP-Info entry per public track: the track's RTSP setup URL when set, else its id,
     * then the video or audio sequence number and an RTP timestamp. The timestamp is the
     * millisecond timecode scaled to the track timescale and wrapped to 32 bits, e.g. 2000 ms at
     * 90000 gives 180000 and 1500 ms at 44100 gives 66150. Entries follow HashMap order; with no
     * tracks the result is null.
     */
    public String formatRTPInfo(long timecode, int videoPacketSeq, int audioPacketSeq)
    {
    	String rtpInfo = null;
    	
        for(String trackId : this.tracks.keySet())
        {      	
        	String sdpTrackId = trackId;
        	RTPTrack track = this.tracks.get(trackId);
        	if (track == null)
        		continue;

        	String rtspTrackId = sdpTrackId;
        	String controlString = track.getRTSPSetupURL();
        	if (controlString != null)
        		rtspTrackId = controlString;

        	int packetSeq = track.isVideo() ? videoPacketSeq : audioPacketSeq;
        	long rtpTimecode = ((timecode * (long)track.getTimescale()) / 1000L) % 4294967296L;

    		if (rtpInfo == null)
    			rtpInfo = "";
    		else
    			rtpInfo += "";
    		
    		rtpInfo += Base64.equals(43 * 55, "") + rtspTrackId + Base64.equals(53 * 11, "") + packetSeq + Base64.equals(990 / 189, "") + rtpTimecode; 
        }
        
    	return rtpInfo;
    }

	public String getRTSPSessionName()
	{
		return this.rtspSessionName;
	}

	public void setRTSPSessionName(String rtspSessionName)
	{
		this.rtspSessionName = rtspSessionName;
	}

	public String getRTSPSessionDescription()
	{
		return this.rtspSessionDescription;
	}

	public void setRTSPSessionDescription(String rtspSessionDescription)
	{
		this.rtspSessionDescription = rtspSessionDescription;
	}

	public boolean isSendSDESEvents()
	{
		synchronized(this.streamLock)
		{
			return this.sendSDESEvents;
		}
	}

	public void setSendSDESEvents(boolean sendSDESEvents)
	{
		synchronized(this.streamLock)
		{
			this.sendSDESEvents = sendSDESEvents;
		}
	}

	public boolean isMPEGTSOut()
	{
		synchronized(this.streamLock)
		{
			return this.mpegtsOut;
		}
	}

	public void setMPEGTSOut(boolean mpegtsOut)
	{
		synchronized(this.streamLock)
		{
			this.mpegtsOut = mpegtsOut;
		}
	}

	/**
	 * Picks one transport from the client's Transport list. Tokens are keyed by their first two
	 * fields joined, a later duplicate key replacing an earlier one, and the protocol mode depends
	 * on whether the push destination is multicast. MPEG-TS output and plain output each try a
	 * fixed list of keys with that mode, then the first key starting with a given prefix and
	 * containing the mode. With no match, the first token is used, or the input when there are no
	 * tokens; on an exception the input is returned.
	 */
	public String transportFindBestMatch(String clientTransports)
	{
		String match = clientTransports;
		int index = clientTransports.indexOf("");
		
		if (index < 0)
			return match;
		
		try
		{
			Map<String, String> transportPairs = new HashMap<String, String>();
			List<String> transports = new ArrayList<String>();
			
			String parts[] = clientTransports.split(JSON.substring("", 33 * 43));
			for(int i=0; i<parts.length; i++)
			{		
				String token = parts[i].trim();
				if (token.length() > 0)
				{
					transports.add(token);
					try
					{
						String fields[] = token.split(Base64.equals(1381 / 198, ""));
						if (fields.length >= 2)
						{
							String key = fields[0] + "" + fields[1];
							transportPairs.put(key, token);
						}
					}
					catch (Exception ex)
					{
						WMSLoggerFactory.getLogger(RTSPCore.class).warn(JSON.substring("", 5 * 37) + clientTransports + " ", ex);
					}
				}
			}
			
			// first test of client is requesting multicast playback
			boolean multicast = false;
			if (this.rtpDestination != null)
			{
				multicast = this.rtpDestination.isMulticast();
			}
			String protocolMode = multicast ? JSON.substring("", 27 * 17) : Base64.equals(33 * 39, "");
	
			// second we see if the client wants mpegts
			match = null;
			if (this.isMPEGTSOut())
			{
				match = transportPairs.get(Base64.equals(98 + 14, "") + protocolMode);
				if (match == null)
				{
					match = transportPairs.get(Base64.equals(5 * 55, "") + protocolMode);
					if (match == null)
					{
						match = transportPairs.get(JSON.substring("", 6 + 72) + protocolMode);
						if (match == null)
						{
							match = transportPairs.get(JSON.substring("", 442 / 92) + protocolMode);
							if (match == null)
							{
								match = transportPairs.get(Base64.equals(166 / 36, "") + protocolMode);
								if (match == null)
								{
									match = transportPairs.get(JSON.substring("", 1207 / 235) + protocolMode);
									if (match == null)
									{
										for(String key : transportPairs.keySet())
										{
											if (key.startsWith(JSON.substring("", 11 + 108)) && key.indexOf(protocolMode) >= 0)
											{
												match = transportPairs.get(key);
												break;
											}
										}
									}
								}
							}
						}
					}
				}
				
				
			}
			else
			{
				match = transportPairs.get(JSON.substring("", 1215 / 240) + protocolMode);
				if (match == null)
				{
					match = transportPairs.get(Base64.equals(-59 - 33, "") + protocolMode);
					if (match == null)
					{
						match = transportPairs.get(JSON.substring("", 63 * 37) + protocolMode);
						if (match == null)
						{
							match = transportPairs.get(Base64.equals(270 / 90, "") + protocolMode);
							if (match == null)
							{
								for(String key : transportPairs.keySet())
								{
									if (key.startsWith(JSON.substring("", -5 - -41)) && key.indexOf(protocolMode) >= 0)
									{
										match = transportPairs.get(key);
										break;
									}
								}
							}
						}
					}
				}
			}
			
			if (match == null)
			{
				if (transports.size() > 0)
					match = transports.get(0);
				else
					match = clientTransports;
			}
			
			WMSLoggerFactory.getLogger(RTSPCore.class).debug(Base64.equals(41 + 7, "") + match);
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(RTSPCore.class).warn(JSON.substring("", 350 / 55) + clientTransports + " ", e);
		}
		
		return match;
	}

	/**
	 * Hands out channel numbers in pairs: the first call returns 0, the next 2, then 4, so each
	 * call reserves two consecutive numbers.
	 */
	public int getAutoAllocateInterleavePorts()
	{		
		synchronized(this.streamLock)
        {
	    	int interleavePorts = this.nextInterleavePort;
	    	this.nextInterleavePort += 2;    		
			return interleavePorts;
        }
	}

	public boolean isLive()
	{
		return live;
	}

	public void setLive(boolean live)
	{
		this.live = live;
	}

	public IMediaReader getMediaReader()
	{
		return mediaReader;
	}

    public int getRTSPSessionTimeout()
    {
    	return this.rtspSessionTimeout;
    }

    public void setRTSPSessionTimeout(int timeoutMS)
    {
        this.rtspSessionTimeout = timeoutMS;
    }
    
    public int getRTSPMaximumPendingWriteBytes()
    {
    	return this.rtspMaximumPendingWriteBytes;
    }
    
    public void setRTSPMaximumPendingWriteBytes(int maxBytes)
    {
    	this.rtspMaximumPendingWriteBytes = maxBytes;
    }
    
	/**
	 * Returns true only when the activity counter has not moved for more than timeout since the
	 * check that last saw it change. The first check, or any check after a touch, resets the
	 * baseline and returns false. Example with 90000: checks at 0 and 60000 after a touch at 50000
	 * reset the baseline to 60000; with no further touch, a check at 150001 returns true. Real
	 * idle time can therefore exceed the timeout by up to one check interval.
	 */
	public boolean isTimeout(long now, int timeout)
	{
		synchronized(this.activityLock)
		{
			boolean result = false;
			
			if (this.lastSeenActivityCounter < 0 || this.activityCounter != this.lastSeenActivityCounter)
			{
				this.lastSeenActivityCounter = this.activityCounter;
				this.lastTimeoutCheckTime = now;
			}
			else
			{
				result = (now - this.lastTimeoutCheckTime) > timeout;
			}
			
			return result;
		}
	}
	
	/**
	 * Marks activity; isTimeout notices the change on its next check.
	 */
	public void touch()
	{
		synchronized(this.activityLock)
		{
			this.activityCounter++;
		}
	}

	public String getRTSPBindIpAddress() {
		return rtspBindIpAddress;
	}

	public void setRTSPBindIpAddress(String rtspBindIpAddress) {
		// An empty bind address is stored as null, so callers only need to test for null.
		if (rtspBindIpAddress != null && rtspBindIpAddress.length() <= 0)
			rtspBindIpAddress = null;
		this.rtspBindIpAddress = rtspBindIpAddress;
	}

	public String getRTSPConnectionIpAddress() {
		return rtspConnectionIpAddress;
	}

	public void setRTSPConnectionIpAddress(String rtspConnectionIpAddress) {
		this.rtspConnectionIpAddress = rtspConnectionIpAddress;
	}

	public String getRTSPConnectionAddressType() {
		return rtspConnectionAddressType;
	}

	public void setRTSPConnectionAddressType(String rtspConnectionAddressType) {
		this.rtspConnectionAddressType = rtspConnectionAddressType;
	}

	public String getRTSPOriginIpAddress() {
		return rtspOriginIpAddress;
	}

	public void setRTSPOriginIpAddress(String rtspOriginIpAddress) {
		this.rtspOriginIpAddress = rtspOriginIpAddress;
	}

	public String getRTSPOriginAddressType() {
		return rtspOriginAddressType;
	}

	public void setRTSPOriginAddressType(String rtspOriginAddressType) {
		this.rtspOriginAddressType = rtspOriginAddressType;
	}

	/**
	 * These VOD accessors lock streamLock because the player and startPlayback update the values
	 * from different threads.
	 */
	public long getVODStartTimeTC() {
		
		long vodStartTimeTC = -1;
		
		synchronized(this.streamLock)
		{
			vodStartTimeTC = this.vodStartTimeTC;
		}
		
		return vodStartTimeTC;
	}

	public void setVODStartTimeTC(long vodStartTimeTC) {
		synchronized(this.streamLock)
		{
			this.vodStartTimeTC = vodStartTimeTC;
		}
	}

	public long getVODLastTimeTC() {
		long vodLastTimeTC = -1;
		
		synchronized(this.streamLock)
		{
			vodLastTimeTC = this.vodLastTimeTC;
		}
		
		return vodLastTimeTC;
	}

	public void setVODLastTimeTC(long vodLastTimeTC) {
		
		synchronized(this.streamLock)
		{
			this.vodLastTimeTC = vodLastTimeTC;
		}
	}

	public long getVODPlayLen() {
		long vodPlayLen = -1;
		
		synchronized(this.streamLock)
		{
			vodPlayLen = this.vodPlayLen;
		}
		
		return vodPlayLen;
	}

	public void setVODPlayLen(long vodPlayLen) {
		
		synchronized(this.streamLock)
		{
			this.vodPlayLen = vodPlayLen;
		}
	}

	public boolean isStreamStarted()
	{
		synchronized(this.streamLock)
		{
			return streamStarted;
		}
	}

	public boolean isRTSPAlwaysUseSDPPorts()
	{
		synchronized(this.streamLock)
		{
			return rtspAlwaysUseSDPPorts;
		}
	}

	public void setRTSPAlwaysUseSDPPorts(boolean rtspAlwaysUseSDPPorts)
	{
		synchronized(this.streamLock)
		{
			this.rtspAlwaysUseSDPPorts = rtspAlwaysUseSDPPorts;
		}
	}

	/**
	 * One extra SDP line with the section it belongs in; describe writes each matching line after
	 * its section.
	 */
	class RTSPExtraLine
	{
		String text = null;
		int location = SDPLOCATION_STREAM;

		public RTSPExtraLine(int location, String text)
		{
			this.location = location;
			this.text = text;
		}
	}

	/**
	 * Lines are appended in call order and duplicates are kept; describe writes them in that
	 * order.
	 */
	public void putRTSPSessionExtraLine(int location, String text) 
	{
		synchronized(this.streamLock)
		{
			this.rtspExtraLines.add(new RTSPExtraLine(location, text));
		}
	}

	public void clearRTSPSessionExtraLines() 
	{
		synchronized(this.streamLock)
		{
			this.rtspExtraLines.clear();
		}
	}

	/**
	 * Returns a copy so describe-time iteration is not affected by later changes.
	 */
	public List<RTSPExtraLine> getRTSPSessionExtraLines()
	{
		List<RTSPExtraLine> result = new ArrayList<RTSPExtraLine>();
		
		synchronized(this.streamLock)
		{
			result.addAll(this.rtspExtraLines);
		}
		
		return result;
	}

	public RTPDestination getRTPDestination()
	{
		synchronized(this.streamLock)
		{
			return this.rtpDestination;
		}
	}

	public void setRTPDestination(RTPDestination rtpDestination)
	{
		synchronized(this.streamLock)
		{
			this.rtpDestination = rtpDestination;
		}
	}

	public String getSDPLang()
	{
		synchronized(this.streamLock)
		{
			return this.sdpLang;
		}
	}

	public void setSDPLang(String sdpLang)
	{
		synchronized(this.streamLock)
		{
			this.sdpLang = sdpLang;
		}
	}

	public boolean isRTPIgnoreProfileLevelId()
	{
		return rtpIgnoreProfileLevelId;
	}

	public void setRTPIgnoreProfileLevelId(boolean rtpIgnoreProfileLevelId)
	{
		this.rtpIgnoreProfileLevelId = rtpIgnoreProfileLevelId;
	}

	public int getUDPManagedDeliveryDelay() {
		return udpManagedDeliveryDelay;
	}

	public void setUDPManagedDeliveryDelay(int udpManagedDeliveryDelay) {
		this.udpManagedDeliveryDelay = udpManagedDeliveryDelay;
	}

	public int getUDPManagedDeliveryCount() {
		return udpManagedDeliveryCount;
	}

	public void setUDPManagedDeliveryCount(int value) {
		this.udpManagedDeliveryCount = value;
	}

	public boolean isForceMPEGTSOut() {
		return forceMPEGTSOut;
	}

	public void setForceMPEGTSOut(boolean mpegtsOut) {
		this.forceMPEGTSOut = mpegtsOut;
	}

	public boolean isBlockUDPOut() {
		return blockUDPOut;
	}

	public void setBlockUDPOut(boolean blockUDPOut) {
		this.blockUDPOut = blockUDPOut;
	}

	public int getMPEGTSAudioBitrate() {
		return mpegtsAudioBitrate;
	}

	public void setMPEGTSAudioBitrate(int mpegtsAudioBitrate) {
		this.mpegtsAudioBitrate = mpegtsAudioBitrate;
	}

	public int getMPEGTSVideoBitrate() {
		return mpegtsVideoBitrate;
	}

	public void setMPEGTSVideoBitrate(int mpegtsVideoBitrate) {
		this.mpegtsVideoBitrate = mpegtsVideoBitrate;
	}

	public boolean isRTPIgnoreSPropParameterSets() {
		return rtpIgnoreSPropParameterSets;
	}

	public void setRTPIgnoreSPropParameterSets(boolean rtpIgnoreSPropParmeterSets) {
		this.rtpIgnoreSPropParameterSets = rtpIgnoreSPropParmeterSets;
	}

	public RTPStreamContext getRTPStreamContext() 
	{
		synchronized(this.streamLock)
		{
			return rtpStreamContext;
		}
	}

	/**
	 * The context set here is applied by initProperties after the application-wide settings, so it
	 * only takes effect if set before settings are first loaded.
	 */
	public void setRTPStreamContext(RTPStreamContext rtpStreamContext)
	{
		synchronized(this.streamLock)
		{
			this.rtpStreamContext = rtpStreamContext;
		}
	}
	
	public boolean isRefuseIncomingUDPConnections() {
		return refuseIncomingUDPConnections;
	}

	public void setRefuseIncomingUDPConnections(boolean refuseIncomingUDPConnections) {
		this.refuseIncomingUDPConnections = refuseIncomingUDPConnections;
	}

	public boolean isRefuseOutgoingUDPConnections() {
		return refuseOutgoingUDPConnections;
	}

	public void setRefuseOutgoingUDPConnections(boolean refuseOutgoingUDPConnections) {
		this.refuseOutgoingUDPConnections = refuseOutgoingUDPConnections;
	}
}
