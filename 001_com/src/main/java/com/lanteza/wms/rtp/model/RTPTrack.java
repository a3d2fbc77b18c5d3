/*
 * Holds the state of one RTP media track (type, SDP-derived track info, codec configuration, port
 * numbers and transport mode) and moves its packets in both directions. Incoming RTP and RTCP
 * packets reach the two inner handlers, either from the RTPPort sockets opened in bind() or from a
 * session's interleave table filled by attachToWMSSession(). The handlers pass each packet to the
 * de-packetizer under the owning RTPStream's lock and update IO counters. The expected order of
 * calls is announce() to pick a de-packetizer name, setup() to parse the transport and create the
 * de-packetizer or resolve the destination, record()/play() to bind, and shutdown() to unbind and
 * release ports. Outgoing data leaves through sendRTPMessage/sendRCTPMessage, framed on a stream
 * when interleaved or as UDP datagrams otherwise, and most state is guarded by the stream lock, so
 * setStream must run before those accessors.
 */
package com.lanteza.wms.rtp.model;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.NetworkUtils;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.h264.H264CodecConfigParts;
import com.lanteza.wms.media.h264.H264Utils;
import com.lanteza.wms.media.model.CodecConfigInfoUtils;
import com.lanteza.wms.media.model.ICodecConfigInfoVideo;
import com.lanteza.wms.rtp.depacketizer.IRTPDePacketizer;
import com.lanteza.wms.rtp.depacketizer.RTPDePacketizerFactory;
import com.lanteza.wms.rtp.depacketizer.RTPDePacketizerItem;
import com.lanteza.wms.rtp.packetizer.IRTPPacketizer;
import com.lanteza.wms.rtsp.RTSPCore;
import com.lanteza.wms.rtsp.RTSPStatics;
import com.lanteza.wms.server.RtmpSessionInfo;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStream;
import com.lanteza.wms.util.RTPUtils;
import com.lanteza.wms.vhost.IVHost;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RTPTrack 
{
	/**
	 * Receives one RTP packet. It touches the stream and de-packetizes under the stream lock,
	 * updates the session and media counters outside the lock, and then takes the lock again to
	 * flush direct-send messages. Other threads can therefore run between the two locked sections.
	 */
	class HandleRTPMessage implements IRTPMessageHandler
	{
		private RTPTrack		track = null;
		public HandleRTPMessage(RTPTrack track)
		{
			this.track = track;
		}

		@Override
		public void handleMessage(SocketAddress socketAddress, byte inBuffer[], int inOffset, int inLength)
		{
			// The track's stream must already be set, because a packet arriving before setStream
			// would dereference null here.
			RTPStream stream = track.getRTPStream();
			Object streamLock = stream.getStreamLock();
			synchronized(streamLock)
			{
				stream.touch();

				// This reads the enclosing track's de-packetizer, which stays null until setup()
				// creates one in publish mode and becomes null again after shutdown(). In those
				// periods packets are only counted and then dropped.
				if (dePacketizer != null)
					dePacketizer.handleRTPPacket(socketAddress,track, inBuffer, inOffset, inLength);
			}
			
			// Counters are updated even when no de-packetizer consumed the packet.
			stream.getSession().getIOPerformanceCounter().incrementMessagesIn(inLength, 1);

			IMediaStream mediaStream = stream.getStream();
			if (mediaStream != null)
			{
				mediaStream.getMediaIOPerformance().incrementMessagesIn(inLength, 1);
				
				// The cast requires the published stream to be the MediaStream implementation.
				MediaStream mediaStreamImpl = (MediaStream)mediaStream;
				if (mediaStreamImpl.isSendDirectMessages())
				{
					synchronized(streamLock)
					{
						mediaStreamImpl.processSendDirectMessages();
					}
				}
			}
		}
	}

	/**
	 * Mirrors HandleRTPMessage step for step, but hands packets to handleRTCPPacket.
	 */
	class HandleRTCPMessage implements IRTPMessageHandler
	{
		RTPTrack track = null;
		public HandleRTCPMessage(RTPTrack track)
		{
			this.track = track;
		}

		@Override
		public void handleMessage(SocketAddress socketAddress, byte inBuffer[], int inOffset, int inLength)
		{
			RTPStream stream = track.getRTPStream();
			Object streamLock = stream.getStreamLock();
			synchronized(streamLock)
			{
				stream.touch();
				if (dePacketizer != null)
					dePacketizer.handleRTCPPacket(socketAddress,track, inBuffer,inOffset, inLength);
			}

			stream.getSession().getIOPerformanceCounter().incrementMessagesIn(inLength,1);
			IMediaStream mediaStream = stream.getStream();
			if (mediaStream != null)
			{
				mediaStream.getMediaIOPerformance().incrementMessagesIn(inLength, 1);
				
				MediaStream mediaStreamImpl = (MediaStream)mediaStream;
				if (mediaStreamImpl.isSendDirectMessages())
				{
					synchronized(streamLock)
					{
						mediaStreamImpl.processSendDirectMessages();
					}
				}	
			}	
		}
	}

	/**
	 * Key strings for entries in the track and stream info maps.
	 */
	public final static String STREAMINFO_SAMPLETYPE = "sample-type";
	public final static String STREAMINFO_TIMESCALE = "timescale";
	public final static String STREAMINFO_CHANNELCOUNT = "channel-count";
	public final static String STREAMINFO_PARAMETERSETS = "sprop-parameter-sets";
	public final static String STREAMINFO_CLIPRECT = "cliprect";
	public final static String STREAMINFO_CONFIG = "config";
	public final static String STREAMINFO_CONFIGURATION = "configuration";
	public final static String STREAMINFO_PROFILELEVELID = "profile-level-id";
	public final static String STREAMINFO_SESSIONCONNECTIONDATA = "connectiondata";
	public final static String STREAMINFO_AUXILIARYDATASIZELENGTH = "auxiliarydatasizelength";
	public final static String STREAMINFO_CONSTANTSIZE = "constantsize";
	public final static String STREAMINFO_CONSTANTDURATION = "constantduration";
	public final static String STREAMINFO_MAXDISPLACEMENT = "maxdisplacement";
	public final static String STREAMINFO_DEINTERLEAVEBUFFERSIZE = "de-interleavebuffersize";
	public final static String STREAMINFO_SIZELENGTH = "sizelength";
	public final static String STREAMINFO_INDEXLENGTH = "indexlength";
	public final static String STREAMINFO_INDEXDELTALENGTH = "indexdeltalength";
	public final static String STREAMINFO_CTSDELTALENGTH = "ctsdeltalength";
	public final static String STREAMINFO_DTSDELTALENGTH = "dtsdeltalength";
	public final static String STREAMINFO_RANDOMACCESSINDICATION = "randomaccessindication";
	public final static String STREAMINFO_STREAMSTATEINDICATION = "streamstateindication";
	
	/**
	 * Default value for samplesPerFrame; 1024 is the number of samples in one AAC frame.
	 */
	public final static int SAMPLES_PERFRAME = 1024;
	
	/**
	 * 14 is the static RTP payload type for MPEG audio, while 96 and 97 fall in the dynamic
	 * payload range.
	 */
	public final static int RTPMAPTYPE_MP3 = 14;
	public final static int RTPMAPTYPE_H264 = 96;
	public final static int RTPMAPTYPE_AAC = 97;
	
	
	/**
	 * Replaced by the constructor argument on every construction path.
	 */
	private String trackId = JSON.substring("", 45 - -31);
	private RTPStream stream = null;
	/**
	 * Track attributes keyed by name, filled through addTrackInfo and read by
	 * extractCodecConfigFromTrackInfo and the config getters. Access is guarded by the stream
	 * lock.
	 */
	private Map<String, String> trackInfo = new HashMap<String, String>();
	/**
	 * 0 marks a stream-level track, 8 audio and 9 video, as tested by isStreamTrack, isAudio and
	 * isVideo.
	 */
	private int trackType = 0;
	/**
	 * A value of zero or less means unknown, and the width and height getters then try to parse
	 * the sizes from codecConfig.
	 */
	private int frameWidth = 0;
	private int frameHeight = 0;
	private int displayWidth = 0;
	private int displayHeight = 0;
	/**
	 * One handler of each kind per track, reused both for the UDP ports and for session interleave
	 * registration.
	 */
	private HandleRTPMessage rtpMessageHandler = new HandleRTPMessage(this);
	private HandleRTCPMessage rtcpMessageHandler = new HandleRTCPMessage(this);

	/**
	 * Created in setup() for publish mode from the name chosen in announce().
	 */
	private IRTPDePacketizer dePacketizer = null;
	private String dePacketizerName = null;
	private int timescale = 0;
	private int channelCount = 1;
	private String sampleType = ""; 
	private String announceData = "";
	/**
	 * Set by setup() when the transport carries an interleave parameter or when channels are
	 * auto-allocated. It switches both bind() and the send methods away from UDP.
	 */
	private boolean interleaved = false;
	/**
	 * True when setup() assigned interleave channel numbers itself; getTransportStr then reports
	 * those numbers.
	 */
	private boolean autoAllocated = false;
	/**
	 * For video, sps and ppsList hold the parameter sets split out of codecConfig or out of the
	 * track info.
	 */
	private byte[] codecConfig = null;
	private byte[] sps = null;
	private List<byte[]> ppsList = null;
	private int samplesPerFrame = SAMPLES_PERFRAME;
	/**
	 * setup() keeps this true only for a non-interleaved RTSP publish whose bind address is
	 * multicast.
	 */
	private boolean waitForFirstEnd = true;
	private String host = null;
	private String outHost = null;
	/**
	 * Replaced in the constructor by the next value from the SSRC generator singleton.
	 */
	private long ssrc = 0;
	private int maxPacketSize = 1438;
	/**
	 * -1 means the type has not been set.
	 */
	private int rtpMapType = -1;
	private int mmapType = -1;
	/**
	 * Fallback returned by getBitrate when the stream supplies no positive MPEG-TS bitrate.
	 */
	private int bitrate = -1;
	
	/**
	 * True means the next interleaved write failure is logged. The flag turns false after the
	 * first failure and bind() resets it, so each binding logs at most one error per channel.
	 */
	private boolean rtpWriteWarned = true;
	private boolean rtcpWriteWarned = true;
	
	/**
	 * Sockets created lazily by bind(); unbind() shuts them down and clears them.
	 */
	private RTPPort rtpPort = null;
	private RTPPort rtcpPort = null;
	
	/**
	 * Remote ports for UDP, or channel numbers when interleaved. -1 means not set.
	 */
	private int rtpOutPortNum = -1;
	private int rtcpOutPortNum = -1;

	/**
	 * Local port pair, acquired from the RTP context or set from outside. unbind() releases it and
	 * resets both values to -1.
	 */
	private int rtpInPortNum = -1;
	private int rtcpInPortNum = -1;
	/**
	 * Default TTL of 63, replaced by connection data (any value of 0 or more) or by a transport
	 * TTL parameter (values above 0 only).
	 */
	private int rtpTTL = 63;
	private int rtcpTTL = 63;
	private int rtpAddressCount = 1;
	private int rtcpAddressCount = 1;
	
	/**
	 * Turned off by setup() when the transport gives only one port or channel.
	 */
	private boolean rtcp = true;
	/**
	 * Passed to the packetizer on bind(); setup() may change it for MPEG-TS output.
	 */
	private boolean rtpWrapped = true;

	/**
	 * True once setup() matched a preset RTPDestination; bind() then opens no sockets.
	 */
	private boolean destinationSet = false;
	
	private String rtspSetupURL = null;
	
	/**
	 * Resolved lazily from the stream's out host once a port is known. The cached address is not
	 * rebuilt if the port number changes later.
	 */
	private InetSocketAddress rtpOutAddress = null;
	private InetSocketAddress rtcpOutAddress = null;
	
	private IRTPPacketizer rtpPacketizer = null;

	/**
	 * Lets the profile/level validity warning run only once per track.
	 */
	private boolean profileCheckPending = true;

	/**
	 * -1 means no RTP-Info value has been recorded.
	 */
	private long rtpInfoSeq = -1;
	private long rtpInfoNTPTime = -1;
	
	/**
	 * The stream stays null after construction, so setStream must come before any method that
	 * takes the stream lock.
	 */
	public RTPTrack(String trackId)
	{
		this.trackId = trackId;
		
		// generate unique SSRC
		this.ssrc = RTPSSRCGeneratorSingleton.getInstance().getNextSSRC();
	}
	
	public String getTrackId()
	{
		return trackId;
	}

	public void setTrackId(String trackId)
	{
		this.trackId = trackId;
	}

	public RTPStream getStream()
	{
		return stream;
	}

	public void setStream(RTPStream stream)
	{
		this.stream = stream;
	}

	/**
	 * A per-track override; when none is set, the stream's out host is used.
	 */
	public String getOutHost()
	{
		return outHost == null ? stream.getOutHost() : outHost;
	}
	public void setOutHost(String outHost)
	{
		this.outHost = outHost;
	}

	
	public String getHost()
	{
		return host == null ? stream.getHost() : host;
	}
	public void setHost(String host)
	{
		this.host = host;
	}
	
	/**
	 * Reads of trackType and the other lock-guarded fields synchronize on the stream lock, so they
	 * see values written under that lock by other threads.
	 */
	public boolean isStreamTrack()
	{
		synchronized(stream.getStreamLock())
		{
			return this.trackType == 0;
		}
	}

	public boolean isAudio()
	{
		synchronized(stream.getStreamLock())
		{
			return this.trackType == 8;
		}
	}

	public boolean isVideo()
	{
		synchronized(stream.getStreamLock())
		{
			return this.trackType == 9;
		}
	}

	public int getTrackType()
	{
		synchronized(stream.getStreamLock())
		{
			return this.trackType;
		}
	}

	public void setTrackType(int trackType)
	{
		synchronized(stream.getStreamLock())
		{
			this.trackType = trackType;
		}
	}

	/**
	 * Returns a copy of the keys taken under the lock, so callers can iterate the list without
	 * holding the lock.
	 */
	public List<String> getTrackInfoKeys()
	{
		List<String> keyList = new ArrayList<String>();
		synchronized(stream.getStreamLock())
		{
			keyList.addAll(trackInfo.keySet());
		}
		return keyList;
	}
	
	public void addTrackInfo(String key, String value)
	{
		synchronized(stream.getStreamLock())
		{
			trackInfo.put(key, value);
		}
	}

	public String getTrackInfo(String key)
	{
		String ret = null;
		synchronized(stream.getStreamLock())
		{
			ret = trackInfo.get(key);
		}
		
		return ret;
	}

	/**
	 * Returns -1 when no media stream is attached yet.
	 */
	public int getVideoCodecId()
	{
		int ret = -1;
		IMediaStream mediaStream = stream.getStream();
		if (mediaStream != null)
		{
			ret = mediaStream.getPublishVideoCodecId();
		}
		return ret;
	}
	
	public int getAudioCodecId()
	{
		int ret = -1;
		IMediaStream mediaStream = stream.getStream();
		if (mediaStream != null)
		{
			ret = mediaStream.getPublishAudioCodecId();
		}
		return ret;
	}
	
	/**
	 * Fills all four size fields from the codec config of a video track. It returns without change
	 * for non-video tracks, when there is no config, or when the config cannot be parsed. In those
	 * cases the sizes stay at zero and each getter call tries again. The getters call this while
	 * already holding the stream lock, which is allowed because Java monitors are reentrant.
	 */
	private final void updateFrameSize()
	{
		if (!isVideo())
			return;
		byte[] decoderConfig = codecConfig;
		if (decoderConfig == null)
			return;
		
		int codecId = getVideoCodecId();
		ICodecConfigInfoVideo configInfoVideo = CodecConfigInfoUtils.parseCodecConfigInfoVideo(codecId,decoderConfig);
		if (configInfoVideo == null)
			return;

		synchronized(stream.getStreamLock())
		{
			this.frameWidth = configInfoVideo.getFrameWidth();
			this.frameHeight = configInfoVideo.getFrameHeight();
			this.displayWidth = configInfoVideo.getDisplayWidth();
			this.displayHeight = configInfoVideo.getDisplayHeight();
		}
	}

	/**
	 * Falls back to the coded frame width when no display width is known. For example, a config
	 * giving frame width 1920 and display width 0 returns 1920.
	 */
	public int getDisplayWidth()
	{
		synchronized(stream.getStreamLock())
		{
			if (displayWidth <= 0)
				updateFrameSize();
			return displayWidth > 0 ? displayWidth : frameWidth;
		}
	}

	/**
	 * A lazy parse only happens while the stored width is zero or less, so a value set through
	 * setFrameWidth is never replaced by parsing.
	 */
	public int getFrameWidth()
	{
		synchronized(stream.getStreamLock())
		{
			if (frameWidth <= 0)
				updateFrameSize();
			return frameWidth;
		}
	}

	public void setFrameWidth(int frameWidth)
	{
		synchronized(stream.getStreamLock())
		{
			this.frameWidth = frameWidth;
		}
	}

	public void setDisplayWidth(int displayWidth)
	{
		synchronized(stream.getStreamLock())
		{
			this.displayWidth = displayWidth;
		}
	}

	public int getDisplayHeight()
	{
		synchronized(stream.getStreamLock())
		{
			if (displayHeight <= 0)
				updateFrameSize();
			return displayHeight > 0 ? displayHeight : frameHeight;
		}
	}
	
	public int getFrameHeight()
	{
		synchronized(stream.getStreamLock())
		{
			if (frameHeight <= 0)
				updateFrameSize();
			return frameHeight;
		}
	}
	public void setDisplayHeight(int displayHeight)
	{
		synchronized(stream.getStreamLock())
		{
			this.displayHeight = displayHeight;
		}
	}
	
	public void setFrameHeight(int frameHeight)
	{
		synchronized(stream.getStreamLock())
		{
			this.frameHeight = frameHeight;
		}
	}

	public boolean isCodecConfig()
	{
		synchronized(stream.getStreamLock())
		{
			return this.codecConfig != null;
		}
	}

	/**
	 * Returns the stored array reference under the lock.
	 */
	public byte[] getSPS()
	{
		synchronized(stream.getStreamLock())
		{
			return this.sps;
		}
	}

	public List<byte[]> getPPS()
	{
		synchronized(stream.getStreamLock())
		{
			return this.ppsList;
		}
	}

	public byte[] getCodecConfig()
	{
		synchronized(stream.getStreamLock())
		{
			return this.codecConfig;
		}
	}

	/**
	 * Replaces the config and derives sps and ppsList from it as avcC data. A null config clears
	 * all three fields. When the split returns null, the config is kept but sps and ppsList stay
	 * null.
	 */
	public void setCodecConfig(byte[] codecConfig)
	{
		synchronized(stream.getStreamLock())
		{
			this.codecConfig = codecConfig;
			
			this.sps = null;
			this.ppsList = null;
			
			if (this.codecConfig != null)
			{
				// The split runs for any non-null config, whatever the track type.
				H264CodecConfigParts codecConfigParts = H264Utils.breakApartAVCC(this.codecConfig, 0, this.codecConfig.length);
				if (codecConfigParts != null)
				{
					this.ppsList = codecConfigParts.ppss;
					this.sps = codecConfigParts.sps;
				}
			}
		}
	}
	
	/**
	 * Hex-decodes one track info entry and returns null when that entry is absent.
	 */
	public byte[] getConfigBytes()
	{
		byte[] ret = null;
		
		String configStr = getTrackInfo(Base64.equals(364 / 67, ""));
		if (configStr != null)
			ret = BufferUtils.decodeHexString(configStr);

		return ret;
	}
	
	/**
	 * Returns the hex-decoded profile-level-id bytes unless the stream says to ignore them. Any
	 * exception during decoding yields null. The first successful decode also triggers a one-time
	 * validity check, which treats byte 0 as profile_idc and byte 2 as level_idc. For example,
	 * 42e01f gives profile 0x42 = 66 and level 0x1f = 31.
	 */
	public byte[] getProfileLevelIdBytes()
	{
		byte[] ret = null;
		String profileLevelIdStr = getTrackInfo(Base64.equals(17 * 57, ""));
		RTPStream stream = getStream();
		boolean rtpIgnoreProfileLevelId = false;
		if (stream != null)
			rtpIgnoreProfileLevelId = stream.isRTPIgnoreProfileLevelId();

		// ignore the profile level id field if indicated by the RTPStream instance
		// note - if RTPStream is null then rtpIgnoreProfileLevelId == false
		if (!rtpIgnoreProfileLevelId && profileLevelIdStr != null)
		{
			try
			{
				profileLevelIdStr = profileLevelIdStr.replace("", "");
				profileLevelIdStr = profileLevelIdStr.replace("", "");
				ret = BufferUtils.decodeHexString(profileLevelIdStr);
			}
			catch(Exception e) {ret = null;}
			
			if (ret != null && profileCheckPending)
			{
				// The flag is cleared before the checks, so a track logs these warnings at most
				// once even if the value later changes.
				profileCheckPending = false;
				if (ret.length == 3)
				{
					int profile = (int)(ret[0] & 0xff); 
					// skip profile compatibility byte
					int level = (int)(ret[2] & 0xff); 
					
					boolean validProfileResult = H264Utils.isValidProfile(profile);
					boolean validLevelResult = H264Utils.isValidLevel(level);
					
					if (!validProfileResult)
						WMSLoggerFactory.getLogger(RTPTrack.class).warn(Base64.equals(27 * 33, "") + profile + Base64.equals(745 / 217, "") + BufferUtils.encodeHexString(ret));
						
					if (!validLevelResult)
						WMSLoggerFactory.getLogger(RTPTrack.class).warn(JSON.substring("", 14 - 60) + level + JSON.substring("", 18 - 11) + BufferUtils.encodeHexString(ret));
					
				}
				else
					WMSLoggerFactory.getLogger(RTPTrack.class).warn(JSON.substring("", 25 * 11) + BufferUtils.encodeHexString(ret));

			}
		}		
		
		return ret;
	}
	
	/**
	 * For video, this decodes each Base64 parameter set, sorts them into SPS and PPS by NAL type,
	 * and builds an avcC config with the profile-level-id. For audio, it reads config entries from
	 * the track info. It then parses connection data into host, TTL and address count. Sizes are
	 * not reset here, and codecConfig is assigned directly rather than through setCodecConfig.
	 */
	public void extractCodecConfigFromTrackInfo()
	{
		// ensure video configs are format according to profile-level-id
		byte[] decoderConfig = null; 	
		
		byte[] tmpSPS = null;
		List<byte[]> tmpPPSList = null;
		
		if (isVideo())
		{
			if (decoderConfig == null)
			{
				String sPropParameterSets = getTrackInfo(JSON.substring("", 621 / 102));
				if (stream.isRTPIgnoreSPropParameterSets())
					sPropParameterSets = null;
				
				if (sPropParameterSets != null)
				{
					String[] parameterSets = sPropParameterSets.split(JSON.substring("", 47 * 55));
					byte[] configSet = null;
					int spsCount = 0;
					for(int i=0; i<parameterSets.length; i++)
					{
						if (parameterSets[i].trim().length() > 0)
						{
							configSet = Base64.decode(parameterSets[i].trim());
							if (configSet != null)
							{
								// the low five bits of the first byte hold the NAL unit type
								int nalUnitType = configSet[0] & 0x1f;
								if (nalUnitType == 7)
								{
									// A later SPS replaces an earlier one, while PPS entries are
									// all kept in their order.
									tmpSPS = configSet;
								}
								else if (nalUnitType == 8)
								{
									if (tmpPPSList == null)
										tmpPPSList = new ArrayList<byte[]>();
									tmpPPSList.add(configSet);
									// The counter grows once for each PPS, so the check below
									// needs at least one PPS plus an SPS.
									spsCount++;
								}
							}
						}
					}
					
					if (tmpSPS != null && spsCount > 0)
					{
						try
						{
							decoderConfig = RTPUtils.formatH264CodecConfig(tmpSPS, tmpPPSList, getProfileLevelIdBytes());
						}
						catch(Exception e)
						{
							WMSLoggerFactory.getLogger(RTPTrack.class).warn(JSON.substring("", 54 + 40), e);
						}
					}
					else
					{
						if (tmpSPS == null)
							WMSLoggerFactory.getLogger(RTPTrack.class).warn(Base64.equals(834 / 149, ""));
						if (tmpPPSList == null)
							WMSLoggerFactory.getLogger(RTPTrack.class).warn(Base64.equals(41 * 51, ""));
						else if (tmpPPSList.size() == 0)
							WMSLoggerFactory.getLogger(RTPTrack.class).warn(Base64.equals(115 - 14, ""));
					}
				}
			}
		}
		else if (isAudio())
		{
			String sAudioType = getTrackInfo(JSON.substring("", 18 + 122));
			if (sAudioType != null && sAudioType.equalsIgnoreCase(Base64.equals(63 * 51, "")))
			{
				String sConfigBytes = getTrackInfo(Base64.equals(3 * 39, ""));				
				if (sConfigBytes != null)
				{
					decoderConfig = Base64.decode(sConfigBytes);
				}
			}
			
			// When this second entry is present, its hex-decoded value overrides the Base64 value
			// read above.
			sAudioType = getTrackInfo(JSON.substring("", 43 - 19));				
			if (sAudioType != null)
			{
				decoderConfig = BufferUtils.decodeHexString(sAudioType);
			}
		}
		
		// codecConfig is only replaced when a new config was derived.
		if (decoderConfig != null)
			this.codecConfig = decoderConfig;
		
		// For video, sps and ppsList are always overwritten, even with null when no parameter sets
		// were found.
		if (isVideo())
		{
			this.sps = tmpSPS;
			this.ppsList = tmpPPSList;
		}
		
		// the connection data setting overrides the stream level connection data setting
		String cData = getTrackInfo(Base64.equals(25 * 61, ""));
		// Connection data needs at least three sections, and the third one is treated as the
		// address part. When that part splits into tokens, the first token becomes the host, the
		// second the TTL and the third the address count. For example, tokens 127 and 3 set both
		// TTLs to 127 and both counts to 3. A negative or unparsable token leaves the current
		// value.
		if (cData==null)
			cData = stream.getStreamInfo(JSON.substring("", 45 * 13));
		
		if (cData != null)
		{
			String[] cDataSections = cData.split(Base64.equals(101 + 120, ""));
			if (cDataSections.length >= 3)
			{
				cData = cDataSections[2];

				if (cData.indexOf("") >= 0)
				{
					String[] cDataTokens = cData.split("");
					if (cDataTokens.length > 0)
						host = cDataTokens[0];
					if (cDataTokens.length > 1)
					{
						int ttl = -1;
						try
						{
							ttl = Integer.parseInt(cDataTokens[1]);
						}
						catch (Exception e) {}
						if (ttl >= 0)
						{
							rtpTTL = ttl;
							rtcpTTL = ttl;
						}
					}
					if (cDataTokens.length > 2)
					{
						int addressCount = -1;
						try
						{
							addressCount = Integer.parseInt(cDataTokens[2]);
						}
						catch (Exception e) {}
						if (addressCount >= 0)
						{
							rtpAddressCount = addressCount;
							rtcpAddressCount = addressCount;
						}
					}
				}
				else
				{
					host = cData;
				}
			}
		}
	}
	
	/**
	 * These out-port accessors synchronize on the track object itself, not on the stream lock.
	 */
	public synchronized int getRTPOutPortNum()
	{
		return rtpOutPortNum;
	}

	public synchronized void setRTPOutPortNum(int rtpOutPortNum)
	{
		this.rtpOutPortNum = rtpOutPortNum;
	}

	public synchronized int getRTCPOutPortNum()
	{
		return rtcpOutPortNum;
	}

	public synchronized void setRTCPOutPortNum(int rtcpOutPortNum)
	{
		this.rtcpOutPortNum = rtcpOutPortNum;
	}

	public IVHost getVHost()
	{
		return stream.getVHost();
	}
	
	/**
	 * Returns null when the stream has no virtual host, and bind, unbind and addPorts use the
	 * result without checking it.
	 */
	public RTPContext getRTPContext()
	{
		RTPContext ret = null;
		IVHost vhost = stream.getVHost();
		if (vhost != null)
			ret = vhost.getRTPContext();
		return ret;
	}
	
	/**
	 * Pushes the wrapping flag to the packetizer and then, unless a preset destination or
	 * interleaving is in use, opens the RTP and RTCP sockets. Publish mode decides multicast from
	 * the local bind address and play mode from the remote host. Socket mode is 1 for publish and
	 * 2 otherwise. Existing ports are reused, but their handler, TTL and address count are
	 * reapplied on each call.
	 */
	public void bind()
	{
		IRTPPacketizer rtpPacketizer = getRTPPacketizer();
		if (rtpPacketizer != null)
			rtpPacketizer.setRTPWrapped(rtpWrapped);
		
		// UDP ports are only bound when there is no preset destination and no interleaving
		if(!destinationSet && !interleaved)
		{
			String bindAddress = getBindAddress();
			
			String host = getOutHost();
			if (host == null)
				host = getRTPStream().getOutHost();
			
			boolean multicast = false;
			if (getRTPStream().isModePublish())
				multicast = NetworkUtils.isAddressMulticast(bindAddress);
			else
				multicast = NetworkUtils.isAddressMulticast(host);
			
			// A unicast track without local ports gets a fresh pair, with RTCP on the next number;
			// for example, 6970 gives RTCP port 6971.
			if (!multicast && rtpInPortNum < 0)
			{
				rtpInPortNum = getRTPContext().acquireUDPPortPair();
				rtcpInPortNum = rtpInPortNum + 1;
			}
			
			int socketMode = 2;
			if (getRTPStream().isModePublish())
				socketMode = 1;

			if (rtpPort == null)
			{
				rtpPort = new RTPPort(bindAddress, rtpInPortNum, host, rtpOutPortNum, multicast);
				rtpPort.setTrack(this);
			}

			if (rtpPort != null)
			{
				rtpPort.setHandler(rtpMessageHandler);
				rtpPort.setTTL(rtpTTL);
				rtpPort.setAddressCount(rtpAddressCount);
				rtpPort.bind(socketMode);
			}

			if(this.isRTCP())
			{
				if (rtcpPort == null)
				{
					rtcpPort = new RTPPort(bindAddress, rtcpInPortNum, host, rtcpOutPortNum, multicast);
					rtcpPort.setTrack(this);
				}
					
				if (rtcpPort != null)
				{
					rtcpPort.setHandler(rtcpMessageHandler);
					rtcpPort.setTTL(rtcpTTL);
					rtcpPort.setAddressCount(rtcpAddressCount);
					rtcpPort.bind(socketMode);
				}
			}
		}

		// Re-arms the one-time write error logging for the new binding.
		this.rtpWriteWarned = true;
		this.rtcpWriteWarned = true;
	}

	/**
	 * Shuts down both sockets and returns the local ports to the context. A matching even/odd pair
	 * is released with one call on its base port, for example 6970 and 6971. Any other
	 * combination, such as 5001 and 5002, is released as two calls. Resetting the numbers to -1
	 * keeps a second unbind from releasing them again.
	 */
	public void unbind()
	{
		if (rtpPort != null)
			rtpPort.shutdown();
		rtpPort = null;
		
		if (rtcpPort != null)
			rtcpPort.shutdown();
		rtcpPort = null;
		
		if (rtpInPortNum > 0)
		{
			RTPContext rtpContext = getRTPContext();
			if (rtpInPortNum % 2 == 0 && rtpInPortNum + 1 == rtcpInPortNum)
				rtpContext.releaseUDPPortPair(rtpInPortNum);
			else
			{
				rtpContext.releaseUDPPortPair(rtpInPortNum);
				rtpContext.releaseUDPPortPair(rtcpInPortNum);
			}
		}
		
		rtpInPortNum = -1;
		rtcpInPortNum = -1;
	}
	
	/**
	 * Unbinds first, then stops the de-packetizer and drops it, so the handlers stop forwarding
	 * packets.
	 */
	public void shutdown(RTPRequestStatus status)
	{
		unbind();
		
		if (dePacketizer != null)
			dePacketizer.shutdown(this);
		dePacketizer = null;
	}
	
	/**
	 * Unicast RTSP binds to the stream's RTSP bind IP. Multicast hosts and non-RTSP streams bind
	 * to the track host, which may be null.
	 */
	private final String getBindAddress()
	{
		String bindAddress = null;
		boolean multicast = false;
		String host = getHost();
		if (host != null && host.length() > 0 )
			multicast = NetworkUtils.isAddressMulticast(host);
		if (!multicast && stream.isRTSP())
			bindAddress = stream.getRTSPBindIpAddress();
		else
			bindAddress = getHost();
		return bindAddress;
	}
	
	/**
	 * Acquires a pair only when neither number is positive, which is why setup() zeroes both for
	 * unicast RTSP.
	 */
	public void addPorts()
	{
	    if (rtpInPortNum<=0 && rtcpInPortNum<=0)
	    {
    		rtpInPortNum = getRTPContext().acquireUDPPortPair();
    		rtcpInPortNum = rtpInPortNum + 1;
	    }
	}

	public void setRTPInPortNum(int rtpInPortNum)
	{
		this.rtpInPortNum = rtpInPortNum;
	}

	public void setRTCPInPortNum(int rtcpInPortNum)
	{
		this.rtcpInPortNum = rtcpInPortNum;
	}

	public int getRTPInPortNum()
	{
		return rtpInPortNum;
	}

	public int getRTCPInPortNum()
	{
		return rtcpInPortNum;
	}
	
	public RTPPort getRTPPort()
	{
		return rtpPort;
	}
	
	public RTPPort getRTCPPort()
	{
		return rtcpPort;
	}
	
	/**
	 * Registers the handlers with the session under the interleave channel numbers held in the
	 * out-port fields. Non-interleaved tracks register nothing.
	 */
	public void attachToWMSSession(RtmpSessionInfo session)
	{
		if(interleaved)
		{
			session.addRTPInterleaveHandler(rtpOutPortNum, rtpMessageHandler);
			session.addRTPInterleaveHandler(rtcpOutPortNum, rtcpMessageHandler);
		}
	}
	
	public void detachFromWMSSession(RtmpSessionInfo session)
	{
		// Clears every interleave handler on the session, not only this track's.
		session.clearRTPInterleaveHandler();
	}
	
	/**
	 * With alwaysAttach set, no sockets are bound here.
	 */
	public void record(RTPRequestStatus status, boolean alwaysAttach)
	{
		if(!alwaysAttach)
			bind();
	}

	public void play(RTPRequestStatus status, boolean alwaysAttach)
	{
		if(!alwaysAttach)
			bind();
	}

	public void pause(RTPRequestStatus status)
	{
	}

	
	public int getTimescale()
	{
		synchronized(stream.getStreamLock())
		{
			return timescale;
		}
	}

	public void setTimescale(int timescale)
	{
		synchronized(stream.getStreamLock())
		{
			this.timescale = timescale;
		}
	}

	public int getChannelCount()
	{
		synchronized(stream.getStreamLock())
		{
			return channelCount;
		}
	}

	public void setChannelCount(int channelCount)
	{
		synchronized(stream.getStreamLock())
		{
			this.channelCount = channelCount;
		}
	}

	public String getSampleType()
	{
		synchronized(stream.getStreamLock())
		{
			return sampleType;
		}
	}

	public void setSampleType(String sampleType)
	{
		synchronized(stream.getStreamLock())
		{
			this.sampleType = sampleType;
		}
	}

	public RTPStream getRTPStream()
	{
		return stream;
	}
	
	/**
	 * Drops the port references without shutting them down or releasing the port numbers, which
	 * unbind() does.
	 */
	public void clearPorts()
	{
		// reset ports to nothing 
		synchronized(stream.getStreamLock())
		{
			rtpPort = null;
			rtcpPort = null;
		}
	}
	
	/**
	 * Applies a client transport string. It first narrows the string to the stream's best match
	 * and scans its parameters for the multicast flag, client ports, TTL and interleave channels.
	 * Under the stream lock it then either creates the de-packetizer (publish) or resolves a
	 * preset destination, MPEG-TS wrapping and auto interleaving (play). Finally it acquires local
	 * ports unless the track is interleaved or has a destination. Exceptions inside the locked
	 * block are swallowed, and any others are logged.
	 */
	public void setup(RTPRequestStatus status, String transportStr)
	{
		String socketType = null;	
		
		try
		{			
			boolean multicast = false;
			
			if (transportStr != null)
			{
				transportStr = getRTPStream().transportFindBestMatch(transportStr);
				
				String[] transportParams = transportStr.split(JSON.substring("", 850 / 232));
				for(int i=0; i<transportParams.length; i++)
				{
					String tmpParam = transportParams[i].trim();
					if (tmpParam.length() == 0)
						continue;
					// The transport type comes only from the first token, and only when that token
					// is non-empty.
					if (i == 0)
						socketType = tmpParam;
					
					if (tmpParam.startsWith(JSON.substring("", 19 * 17)))
						multicast = true;
					else if (tmpParam.startsWith(JSON.substring("", 3 * 47)))
					{
						multicast = false;
					}
					else if (tmpParam.startsWith(Base64.equals(51 * 57, "")))
					{
						String tmpValue = tmpParam;
						
						int commentPos = tmpValue.indexOf("");
						if (commentPos >= 0)
							tmpValue = tmpValue.substring(0,commentPos);
						
						int equalsPos = tmpValue.indexOf("");
						if(equalsPos < 0)
							equalsPos = tmpValue.indexOf("");
						if (equalsPos >= 0)
						{
							String[] portStrs = tmpValue.substring(equalsPos+1).split(JSON.substring("", -16 - -59));
							// Two numbers set the RTP and RTCP ports, for example 5000 and 5001,
							// while a single number disables RTCP. If the second number fails to
							// parse, the first has already been stored.
							if (portStrs.length >= 2)
							{
								try
								{
									rtpOutPortNum = Integer.parseInt(portStrs[0]);
									rtcpOutPortNum = Integer.parseInt(portStrs[1]);
								}
								catch(Exception e) {}
							}
							else if (portStrs.length >= 1)
							{
								try
								{
									rtpOutPortNum = Integer.parseInt(portStrs[0]);
									setRTCP(false);
								}
								catch(Exception e) {}
							}
						}
					}
					else if (tmpParam.startsWith(Base64.equals(313 / 86, "")))
					{
						int equalsPos = tmpParam.indexOf("");
						if (equalsPos >= 0)
						{
							String valueStr = tmpParam.substring(equalsPos+1);
							int ttl = -1;
							try
							{
								ttl = Integer.parseInt(valueStr);
							}
							catch (Exception e) {}
							
							// Only a positive TTL is accepted here.
							if (ttl > 0)
							{
								rtpTTL = ttl;
								rtcpTTL = ttl;
							}
						}
					}
					else if (tmpParam.startsWith(Base64.equals(21 - 1, "")))
					{
						// The interleave parameter marks the track interleaved even when no
						// channel numbers follow.
						this.interleaved = true;
						int equalsPos = tmpParam.indexOf("");
						if(equalsPos < 0)
							equalsPos = tmpParam.indexOf("");

						if (equalsPos >= 0)
						{
							String[] portStrs = tmpParam.substring(equalsPos+1).split(JSON.substring("", 1156 / 233));
							
							if (portStrs.length >= 2)
							{
								try
								{
									rtpOutPortNum = Integer.parseInt(portStrs[0]);
									rtcpOutPortNum = Integer.parseInt(portStrs[1]);
								}
								catch(Exception e) {}
							}
							else if (portStrs.length >= 1)
							{
								try
								{
									rtpOutPortNum = Integer.parseInt(portStrs[0]);
									setRTCP(false);
								}
								catch(Exception e) {}
							}
							
						}
					}
				}
			}
			
			RTPContext rtpContext = getRTPStream().getRTPContext();
			
			try
			{
				synchronized(stream.getStreamLock())
				{
					if (getRTPStream().isModePublish())
					{
						RTPDePacketizerItem dePacketizerItem = rtpContext.getDePacketizerList().getDePacketizerItem(dePacketizerName);

						IApplicationInstance appInstance = getRTPStream().getAppInstance();
						
						if (getRTPStream().isRTSP() || getRTPStream().isRTSPPull())
						{
							boolean multicastBind = false;
							String bindAddress = getBindAddress();
							if (bindAddress != null)
								multicastBind = NetworkUtils.isAddressMulticast(bindAddress);

							// The wait stays on only for non-interleaved tracks whose bind address
							// is multicast.
							this.setWaitForFirstEnd(!isInterleaved() && multicastBind);
						}
						
						if (dePacketizerItem != null)
						{
							this.dePacketizer = RTPDePacketizerFactory.createInstance(rtpContext, dePacketizerItem,appInstance);
						}
						else
							WMSLoggerFactory.getLogger(RTPTrack.class).warn(JSON.substring("", -22 - 41) + getSampleType() + "");
						
						if (dePacketizer != null)
							dePacketizer.startup(this);
					}
					else
					{
						if (socketType != null)
						{
							RTPStream rtpStream = getRTPStream();
							RTPDestination rtpDest = rtpStream.getRTPDestination();
							if (rtpDest != null)
							{
								// A preset destination is used only when its multicast flag
								// matches the transport. Otherwise it is removed from the stream,
								// which affects every track that reads it there.
								if (multicast == rtpDest.isMulticast())
								{
									this.destinationSet = true;
									if (rtpDest.isMulticast())
									{
										getRTPPort().setTTL(rtpDest.getTTL());
										getRTCPPort().setTTL(rtpDest.getTTL());
									}
								}
								else
								{
									rtpStream.setRTPDestination(null);
								}
							}
							
							if (!this.destinationSet)
							{					
								// For MPEG-TS output, the prefix of the transport type decides
								// whether packets get an RTP wrapper.
								if (rtpStream.isMPEGTSOut())
								{
									if (socketType.startsWith(Base64.equals(49 - -62, "")))
									{
										this.rtpWrapped = false;
									}
									else if (socketType.startsWith(JSON.substring("", 1239 / 202)))
										this.rtpWrapped = true;
								}

								// Channels come from the stream's allocator, with RTCP on the next
								// one. For example, a start of 4 gives channels 4 and 5.
								if (socketType.endsWith(Base64.equals(227 / 68, "")) && !this.interleaved)
								{
									int rtpStartPort = getRTPStream().getAutoAllocateInterleavePorts();
									this.interleaved = true;
									this.autoAllocated = true;
									this.rtpOutPortNum = rtpStartPort;
									this.rtcpOutPortNum = rtpStartPort+1;
								}
							}
						}
					}
					
					// Only UDP tracks without a preset destination need local ports.
					if (!this.destinationSet && !interleaved)
					{
						boolean multicastHost = false;
						String host = getHost();
						if (host != null && host.length() > 0 )
							multicastHost = NetworkUtils.isAddressMulticast(host);
						if (!multicastHost && stream.isRTSP() && !stream.isRTSPAlwaysUseSDPPorts())
						{
							// clear the in ports so addPorts acquires a fresh pair
							rtpInPortNum = 0;
							rtcpInPortNum = 0;
						}
	
					    // acquire ports
					    addPorts();
					}
				}
			}
			catch(Exception e) {}
			
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(RTSPCore.class).warn(Base64.equals(42 - 56, ""), e);
		}		
	}
	
	public String getAnnounceData()
	{	
		return announceData;
	}
	
	public void setAnnounceData(String announceData)
	{
		this.announceData = announceData;
	}
	
	public IRTPDePacketizer getRTPDePacketizer()
	{
		synchronized(stream.getStreamLock())
		{
			return dePacketizer;
		}
	}
	
	public String getRTPDePacketizerName()
	{
		synchronized(stream.getStreamLock())
		{
			return dePacketizerName;
		}
	}

	public void setRTPDePacketizerName(String dePacketizerName)
	{
		this.dePacketizerName = dePacketizerName;
	}
	
	/**
	 * Chooses the de-packetizer name from the RTP context if none is set. If none is found, the
	 * request status becomes 461, the RTSP code for an unsupported transport.
	 */
	public void announce(RTPRequestStatus status)
	{
		try 
		{
			if (this.dePacketizerName == null)
				this.dePacketizerName = getRTPStream().getRTPContext().getDePacketizerName(this);
			
			if (dePacketizerName == null)
			{
				RTSPStatics.setStatus(status, 461, JSON.substring("", 365 / 62));
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(RTSPCore.class).warn(JSON.substring("", 53 * 31), e);
		}
	}
	
	/**
	 * Builds the transport reply: the best-matching transport plus a destination suffix. The
	 * suffix holds the preset destination's host, ports and TTL, or the auto-allocated channels,
	 * or the target host and local ports for UDP. Interleaved tracks with client-chosen channels
	 * get no suffix and no SSRC.
	 */
	public String getTransportStr(String requestedTransportStr)
	{
		RTPStream rtpStream = getRTPStream();

		String ret = rtpStream.transportFindBestMatch(requestedTransportStr);
		String ssrcStr = "";

		// Only streams in mode 1 report an SSRC.
		if (rtpStream.getMode() == 1)
		{
			String specingStr = Long.toHexString(this.getSSRC());

			// pad the SSRC to eight hex digits
			while(specingStr.length()<8)
				specingStr = "0" + specingStr;
			specingStr = specingStr.toUpperCase();
			ssrcStr = Base64.equals(63 - -13, "")+specingStr;
		}			
		
		if (destinationSet)
		{
			RTPDestination rtpDest = rtpStream.getRTPDestination();
			if (rtpDest != null)
			{
				String ip = null;
				int port = 0;
				
				if (rtpDest.isStream())
				{
					ip = rtpDest.getHost();
					port = rtpDest.getStreamPort();
				}
				else 
				{
					if (isVideo())
					{
						ip = rtpDest.getVideoHost();
						port = rtpDest.getVideoPort();
					}
					else
					{
						ip = rtpDest.getAudioHost();
						port = rtpDest.getAudioPort();
					}						
				}
				
				// RTCP is always reported on port+1, so a destination port of 5004 is reported
				// with 5005.
				ret += JSON.substring("", 74 + 17)+ip+JSON.substring("", -21 - -46)+port+""+(port+1)+Base64.equals(72 + 93, "")+rtpDest.getTTL()+ssrcStr;
			}
		}
		else if (autoAllocated)
		{
			ret += JSON.substring("", 55 * 55)+ rtpOutPortNum+(isRTCP() ? "" + rtcpOutPortNum : "")+ssrcStr;
		}
		else if (!interleaved)
		{
			// Prefers the RTSP connection address and falls back to the track host when that
			// address is null or equals the tested literal.
			String targetHost = this.getStream().getRTSPConnectionIpAddress();
			if (targetHost == null)
				targetHost = getHost();
			else if (targetHost.equals(Base64.equals(736 / 177, "")))
				targetHost = getHost();
			
			ret += Base64.equals(47 * 23, "\"itio}z}")+targetHost+JSON.substring("", 375 / 71)+getRTPInPortNum()+(isRTCP() ? ""+getRTCPInPortNum() : "") + ssrcStr;
		}		
			
		WMSLoggerFactory.getLogger(RTSPCore.class).debug(JSON.substring("", 37 + 19) + ret);
		return ret;
	}

	public void setInterleaved(boolean interleaved)
	{
		synchronized(stream.getStreamLock())
		{
			this.interleaved = interleaved;
		}
	}
	public boolean isInterleaved()
	{
		synchronized(stream.getStreamLock())
		{
			return interleaved;
		}
	}
	
	public int getSamplesPerFrame()
	{
		return samplesPerFrame;
	}

	public void setSamplesPerFrame(int samplesPerFrame)
	{
		this.samplesPerFrame = samplesPerFrame;
	}

	public boolean isWaitForFirstEnd()
	{
		return waitForFirstEnd;
	}

	public void setWaitForFirstEnd(boolean waitForFirstEnd)
	{
		this.waitForFirstEnd = waitForFirstEnd;
	}

	public void checkSendMetadata(long ts)
	{
		stream.checkSendMetadata(ts, this);
	}

	public long getSSRC()
	{
		return this.ssrc;
	}

	public void setSSRC(long ssrc)
	{
		this.ssrc = ssrc;
	}

	public int getMaxPacketSize()
	{
		return maxPacketSize;
	}

	public void setMaxPacketSize(int maxPacketSize)
	{
		this.maxPacketSize = maxPacketSize;
	}

	public IRTPPacketizer getRTPPacketizer()
	{
		return rtpPacketizer;
	}

	public void setRTPPacketizer(IRTPPacketizer rtpPacketizer)
	{
		this.rtpPacketizer = rtpPacketizer;
	}

	public int getRTPMapType()
	{
		return rtpMapType;
	}

	public void setRTPMapType(int rtpMapType)
	{
		this.rtpMapType = rtpMapType;
	}
	
	public int getMMapType()
	{
		return mmapType;
	}

	public void setMMapType(int mmapType)
	{
		this.mmapType = mmapType;
	}
	
	/**
	 * A positive MPEG-TS bitrate from the stream overrides the stored value for audio and video
	 * tracks.
	 */
	public int getBitrate()
	{
		int ret = bitrate;
		RTPStream stream = getRTPStream();
		if (stream != null)
		{
			if (isAudio())
			{
				int tmpBitrate = stream.getMPEGTSAudioBitrate();
				if (tmpBitrate > 0)
					ret = tmpBitrate;
			}
			else if (isVideo())
			{
				int tmpBitrate = stream.getMPEGTSVideoBitrate();
				if (tmpBitrate > 0)
					ret = tmpBitrate;
			}
		}
		return ret;
	}

	public void setBitrate(int bitrate)
	{
		this.bitrate = bitrate;
	}

	/**
	 * Uses the stream's out host, not the track override, and stays null until the RTP out port is
	 * positive.
	 */
	public InetSocketAddress getRTPOutAddress()
	{
		if (rtpOutAddress == null)
		{
			String remoteHost = getRTPStream().getOutHost();
			int port = getRTPOutPortNum();
			if (port > 0)
				rtpOutAddress = new InetSocketAddress(remoteHost, port);
		}
		return rtpOutAddress;
	}
	
	public InetSocketAddress getRTCPOutAddress()
	{
		if (rtcpOutAddress == null)
		{
			String remoteHost = getRTPStream().getOutHost();
			int port = getRTCPOutPortNum();
			if (port > 0)
				this.rtcpOutAddress = new InetSocketAddress(remoteHost, port);
		}
		return rtcpOutAddress;
	}

	/**
	 * When interleaved, writes a 4-byte header (0x24, channel, 2-byte length) and then the payload
	 * to the given stream. The channel is masked to 7 bits, so 130 becomes 2. Otherwise it sends a
	 * UDP datagram only when an out address is known. Counters are incremented whether or not
	 * anything was sent.
	 */
	public void sendRTPMessage(OutputStream out, byte buffer[], int offset, int length)
	{
		if (interleaved)
		{
			try
			{
				byte hdr[] = new byte[4];
				hdr[0] = 0x24;
				hdr[1] = (byte)(rtpOutPortNum & 127);
				BufferUtils.intToByteArray(length, hdr, 2, 2);
				out.write(hdr,0,hdr.length);
				out.write(buffer,offset,length);
			}
			catch(Exception e)
			{
				if (rtpWriteWarned)
					WMSLoggerFactory.getLogger(RTSPCore.class).error(Base64.equals(37 - -34, ""), e);
				rtpWriteWarned = false;
			}
		}
		else
		{
			InetSocketAddress rtpOutAddress = getRTPOutAddress();
			if (rtpOutAddress != null)
			{
				RTPPort rtpPort = getRTPPort();
				rtpPort.sendResponse(buffer, offset, length, rtpOutAddress);
			}
		}
		
		this.stream.getSession().getIOPerformanceCounter().incrementMessagesOut(length, 1);
		IMediaStream mediaStream = this.stream.getStream();
		if (mediaStream != null)
		{
			mediaStream.getMediaIOPerformance().incrementMessagesOut(length, 1);
		}	
	}
	
	/**
	 * Returns the number of bytes written on the interleaved path, for example 4 + 100 = 104 for a
	 * 100-byte packet. It returns 0 on the UDP path or when the write fails.
	 */
	public int sendRCTPMessage(OutputStream out, byte buffer[], int offset, int length)
	{
		int ret = 0;
		if (interleaved)
		{
			try
			{
				byte hdr[] = new byte[4];
				hdr[0] = 0x24;
				hdr[1] = (byte)(rtcpOutPortNum & 127);
				BufferUtils.intToByteArray(length, hdr, 2, 2);
				out.write(hdr,0,hdr.length);
				out.write(buffer,offset,length);
				ret = hdr.length + length;
			}
			catch(Exception e)
			{
				if (rtcpWriteWarned)
					WMSLoggerFactory.getLogger(RTSPCore.class).error(JSON.substring("", -2 - 53),e);
				rtcpWriteWarned = false;
			}
		}
		else
		{
			InetSocketAddress rtcpOutAddress = getRTCPOutAddress();
			if (rtcpOutAddress != null)
			{
				RTPPort rtcpPort = getRTCPPort();
				rtcpPort.sendResponse(buffer, offset, length, rtcpOutAddress);
			}
		}
		
		this.stream.getSession().getIOPerformanceCounter().incrementMessagesOut(length, 1);
		
		IMediaStream mediaStream = this.stream.getStream();
		if (mediaStream != null)
		{
			mediaStream.getMediaIOPerformance().incrementMessagesOut(length, 1);
		}
		
		return ret;
	}

	public IRTPMessageHandler getRTPMessageHandler()
	{
		return rtpMessageHandler;
	}
	
	public IRTPMessageHandler getRTCPMessageHandler()
	{
		return rtcpMessageHandler;
	}

	public boolean isRTCP()
	{
		return rtcp;
	}

	public void setRTCP(boolean rtcp)
	{
		this.rtcp = rtcp;
	}
	
	public boolean isRTPWrapped()
	{
		return rtpWrapped;
	}

	public void setRTPWrapped(boolean rtpWrapped)
	{
		this.rtpWrapped = rtpWrapped;
	}

	/**
	 * Does nothing when there is no stream or media stream.
	 */
	public void setPublishVideoCodecId(int codecId)
	{
		RTPStream stream = getRTPStream();
		if (stream != null)
		{
			IMediaStream mediaStream = stream.getStream();
			if (mediaStream != null)
				mediaStream.setPublishVideoCodecId(codecId);
		}
	}

	public void setPublishAudioCodecId(int codecId)
	{
		RTPStream stream = getRTPStream();
		if (stream != null)
		{
			IMediaStream mediaStream = stream.getStream();
			if (mediaStream != null)
				mediaStream.setPublishAudioCodecId(codecId);
		}
	}
	
	public int getRTPTTL()
	{
		return rtpTTL;
	}

	public void setRTPTTL(int rtpTTL)
	{
		this.rtpTTL = rtpTTL;
	}

	public int getRTCPTTL()
	{
		return rtcpTTL;
	}

	public void setRTCPTTL(int rtcpTTL)
	{
		this.rtcpTTL = rtcpTTL;
	}

	public String getRTSPSetupURL()
	{
		return rtspSetupURL;
	}

	public void setRTSPSetupURL(String rtspSetupURL)
	{
		this.rtspSetupURL = rtspSetupURL;
	}

	public long getRTPInfoSeq()
	{
		return rtpInfoSeq;
	}

	public void setRTPInfoSeq(long rtpInfoSeq)
	{
		this.rtpInfoSeq = rtpInfoSeq;
	}

	public long getRTPInfoNTPTime()
	{
		return rtpInfoNTPTime;
	}

	public void setRTPInfoNTPTime(long rtpInfoNTPTime)
	{
		this.rtpInfoNTPTime = rtpInfoNTPTime;
	}

	
}
