/*
 * Abstract base for a media stream: it keeps per-stream state and builds the control and status
 * messages sent to the stream's client. That state includes the name, the play, record and append
 * flags, and the size, byte count and timecode of each audio, video and data channel. Each status
 * sender builds a ResponseFunction with an AMF body, then either queues it on the client's
 * ResponseFunctions when the OutputStream is null or writes it at once in the client's send chunk
 * size. Only directly written bytes are counted. Data calls go out two ways: sendInternal
 * broadcasts at once through the parent MediaStreamMap, while sendDirect calls are queued under
 * sendDirectLock and flushed by processSendDirectMessages. Listener sets are copied under their
 * own lock before notifying, so listeners run outside the lock. Names, sizes, timecodes and flags
 * share `lock`, the receive flags use the object monitor, and the DVR and transcoder maps each
 * have their own lock and are created on first put.
 */
package com.lanteza.wms.stream;

import com.lanteza.util.AMFUtils;
import com.lanteza.util.Base64;
import com.lanteza.util.ElapsedTimer;
import com.lanteza.util.IOPerformanceCounter;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFData;
import com.lanteza.wms.amf.AMFDataByteArray;
import com.lanteza.wms.amf.AMFDataContextSerialize;
import com.lanteza.wms.amf.AMFDataItem;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.amf.AMFDataObj;
import com.lanteza.wms.amf.AMFObj;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.amf.IAMFPacketExtraData;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.client.Client;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.h264.H264SEIMessages;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;
import com.lanteza.wms.netconnection.INetConnection;
import com.lanteza.wms.request.RequestFunction;
import com.lanteza.wms.response.ResponseFunction;
import com.lanteza.wms.response.ResponseFunctions;
import com.lanteza.wms.rtp.model.RTPStream;
import com.lanteza.wms.stream.livedvr.ILiveStreamDvrRecorder;
import com.lanteza.wms.stream.livepacketizer.ILiveStreamPacketizer;
import com.lanteza.wms.stream.livetranscoder.ILiveStreamTranscoder;

import java.io.File;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses supply publish and trim. The empty hooks, and the getters that return null, -1 or
 * true here, are the base behaviour that subclasses can override.
 */
public abstract class MediaStream implements IMediaStream
{
	public static final String FLV_STREAM_EXT = "";
	public static final String MP3_STREAM_EXT = "";

	public static final String ID3_STREAM_EXT = "";

	public static final String MP4_STREAM_EXT = "";
	public static final String SMIL_STREAM_EXT = "";

	public static final String NGRP_STREAM_EXT = "";

	public static final String AMLST_STREAM_EXT = "";

	/**
	 * One queued sendDirect payload: the already serialized AMF bytes plus the encoding they were
	 * written with. An encoding above zero later selects message type 15 instead of 18.
	 */
	class SendDirectMessage
	{
		byte data[] = null;
		int encoding = 0;

		public SendDirectMessage(byte data[], int encoding)
		{
			this.data = data;
			this.encoding = encoding;
		}
	}
	
	/**
	 * Not final and computed when the class loads; it is the initial value of ext and the
	 * extension passed by the one-argument setName.
	 */
	public static String BASE_STREAM_EXT = JSON.substring("", 55*41);

	/**
	 * Selectors for sendControlBytes. Only 0, 1, 3 and 4 have a case there, so any other number
	 * makes that method send nothing and return 0.
	 */
	public static final int SEND_CONTROL0 = 0;
	public static final int SEND_CONTROL1 = 1;
	public static final int SEND_CONTROL3 = 3;
	public static final int SEND_CONTROL4 = 4;

	public static final String STREAM_DEFAULTNAME = "";

	/**
	 * Stream id within the client connection; it is stamped on every response and request function
	 * built in this class.
	 */
	protected int src = 0;
	protected String name = STREAM_DEFAULTNAME;
	/**
	 * Expected byte size of the packet being assembled on each channel. The matching audioBytes,
	 * videoBytes and dataBytes counters record how much has arrived, and the get*Missing methods
	 * return the difference.
	 */
	protected int audioSize = 0;
	protected int videoSize = 0;
	protected int dataSize = 0;
	/**
	 * Channel timecodes, updated either absolutely or by adding a delta. processSendDirectMessages
	 * and sendInternal stamp data with the larger of the audio and video values.
	 */
	protected long audioTC = 0;
	protected long videoTC = 0;
	protected long dataTC = 0;
	/**
	 * Message type of the current data packet; processSendDirectMessages overwrites it with 15 or
	 * 18 for each queued message.
	 */
	protected int dataType = 18;
	protected MediaStreamMap parent = null;
	protected IClient client = null;
	protected INetConnection netConnection = null;
	protected boolean isRecord = false;
	protected boolean isAppend = false;
	protected boolean isPlay = false;
	protected boolean isClustered = false;
	/**
	 * Play range as last passed to setName; the one-argument setName stores -2 and -1 here.
	 */
	protected double playStart = 0;
	protected double playLen = -1;
	protected String ext = BASE_STREAM_EXT;
	protected int playTransition = 0;
	protected boolean isPlaying = true;
	protected boolean isOpen = false;

	protected int bufferTime = 0;

	protected IMediaStreamPlay player = null;

	protected WMSProperties properties = new WMSProperties();

	protected String streamType = JSON.substring("",  19*41);

	protected FastPlaySettings fastPlaySettings = null;

	protected boolean receiveAudio = true;
	protected boolean receiveVideo = true;
	protected int receiveVideoFPS = -1;

	/**
	 * At most one callback per method name, looked up by handleCallback from the first element of
	 * each data message. registerCallback replaces any earlier entry for the same name.
	 */
	protected Map<String, IMediaStreamCallback> callbacks = new HashMap<String, IMediaStreamCallback>();
	/**
	 * Listeners that receive every dispatched data message, whatever its method name, after the
	 * named callback.
	 */
	protected Set<IMediaStreamCallback> callbackListeners = new HashSet<IMediaStreamCallback>();

	protected Set<IMediaStreamActionNotify> actionListeners = new HashSet<IMediaStreamActionNotify>();

	protected Set<IMediaStreamH264SEINotify> h264SEIListeners = new HashSet<IMediaStreamH264SEINotify>();
	protected Set<IMediaStreamLivePacketNotify> livePacketListeners = new HashSet<IMediaStreamLivePacketNotify>();

	protected IOPerformanceCounter mediaIOPerformance = new IOPerformanceCounter();
	/**
	 * Received byte counts for the current packets. Each one drops back to 0 when it exactly
	 * reaches its channel's size.
	 */
	protected int audioBytes = 0;
	protected int videoBytes = 0;
	protected int dataBytes = 0;

	protected String queryStr = "";

	protected ElapsedTimer elapsedTime = new ElapsedTimer();
	
    protected boolean sendPlayStopLogEvent  = false;
    protected boolean sendRecordStopLogEvent  = false;
    protected boolean sendPublishStopLogEvent  = false;

	protected IMediaStreamMetaDataProvider metaDataProvider = null;

	protected int headerSize = 0;

	protected RTPStream rtpStream = null;

	protected IHTTPStreamerSession httpStreamerSession = null;

	protected String liveStreamPacketizerList = null;
	protected String liveStreamTranscoderList = null;

	protected String liveStreamPacketizer = null;
	protected String liveStreamRepeater = null;
	
	/**
	 * Null whenever nothing is queued. addSendDirectMessage creates the list and adds at once, and
	 * processSendDirectMessages sets it back to null after draining, so a non-null list always
	 * holds at least one message.
	 */
	protected List<SendDirectMessage> sendDirectMessages = null;
	/**
	 * Guards sendDirectMessages only; the other stream state uses `lock`.
	 */
	protected Object sendDirectLock = new Object();

	protected boolean isMediaCasterPlay = true;
	protected boolean mergeOnMetadata = true;
	
	protected Object transcoderLock = new Object();
	/**
	 * Created lazily by putLiveStreamTranscoder under transcoderLock. Readers treat null as an
	 * empty map.
	 */
	protected Map<String, ILiveStreamTranscoder> transcoderMap = null;

	protected Object dvrLock = new Object();
	/**
	 * Created lazily by putDvrRecorder under dvrLock; readers treat null as empty.
	 */
	protected Map<String, ILiveStreamDvrRecorder> dvrMap = null;
	
	protected boolean isTranscodeResult = false;
	protected boolean isPublisherStream = false;
	
	protected long tss = 0L;
	
	protected String dvrRecorderList = null;
	protected String dvrRecorder = null;
	protected String dvrRepeater = null;
	protected IMediaStreamPlay dvrPlayer = null;

	/**
	 * Monitor for name, sizes, byte counters, timecodes and the record, play and append flags. It
	 * is separate from the object monitor that the receive flags use.
	 */
	protected Object lock = new Object();

	/**
	 * Hook run as the last step of close; empty in this class.
	 */
	protected void reset()
	{
	}

	/**
	 * Requires a non-null parent, because its application instance is read at once.
	 */
	@Override
	public void init(MediaStreamMap parent, int src, WMSProperties properties)
	{
		this.parent = parent;
		this.src = src;
		// The given properties are copied first and the application instance's stream properties
		// second, both into this stream's own WMSProperties object, so the caller's object is
		// never the one stored.
		WMSProperties.cloneProperties(properties, this.properties);

		IApplicationInstance appInstance = parent.getAppInstance();
		if (appInstance != null)
			WMSProperties.cloneProperties(appInstance.getStreamProperties(), this.properties);

		// isAppend is read from the merged properties, and its current value (false unless set
		// earlier) is the default when the key is absent.
		isAppend = this.properties.getPropertyBoolean(Base64.equals(423 / 140, ""), isAppend);
	}

	@Override
	public int getBufferTime()
	{
		return bufferTime;
	}

	@Override
	public void setBufferTime(int bufferTime)
	{
		int origBufferTime = this.bufferTime;
		this.bufferTime = bufferTime;

		// The active player gets the same value, so a change made after playback starts still
		// reaches it.
		if (player != null)
			player.setBufferTime(bufferTime);
	}

	@Override
	public boolean isPlaying()
	{
		return isPlaying;
	}

	@Override
	public void setIsPlaying(boolean isPlaying)
	{
		this.isPlaying = isPlaying;
	}

	@Override
	public int getAudioSize()
	{
		synchronized (lock)
		{
			return audioSize;
		}
	}

	@Override
	public int getVideoSize()
	{
		synchronized (lock)
		{
			return videoSize;
		}
	}

	@Override
	public int getDataSize()
	{
		synchronized (lock)
		{
			return dataSize;
		}
	}

	@Override
	public void startAudioPacket()
	{
	}

	@Override
	public void startVideoPacket()
	{
	}

	@Override
	public void startDataPacket()
	{
	}

	@Override
	public void setAudioSize(int audioSize)
	{
		synchronized (lock)
		{
			this.audioSize = audioSize;
		}
	}

	@Override
	public void setVideoSize(int videoSize)
	{
		synchronized (lock)
		{
			this.videoSize = videoSize;
		}
	}

	@Override
	public void setDataSize(int dataSize)
	{
		synchronized (lock)
		{
			this.dataSize = dataSize;
		}
	}

	@Override
	public int getSrc()
	{
		return src;
	}

	@Override
	public void setSrc(int src)
	{
		this.src = src;
	}

	@Override
	public String getName()
	{
		synchronized (lock)
		{
			return name;
		}
	}

	@Override
	public void setName(String name)
	{
		// Delegates with fixed defaults: ext2 null, the base extension, an empty query string,
		// playStart -2, playLen -1 and transition 1.
		setName(name, null, BASE_STREAM_EXT, "", -2, -1, 1);
	}

	@Override
	public void setName(String name, String ext)
	{
		setName(name, null, ext, "", -2, -1, 1);
	}

	/**
	 * Changes only the stored name under the lock; unlike setName it neither re-registers the
	 * stream with the parent map nor informs the player.
	 */
	public void setJustName(String name)
	{
		synchronized (lock)
		{
			this.name = name;
		}
	}

	/**
	 * Only forwards to the player; none of this stream's own name or play fields change, and
	 * without a player the call does nothing.
	 */
	@Override
	public void switchName(String name, String ext2, String ext, String queryStr, double playStart, double playLen, int playTransition)
	{
		if (player != null)
			player.switchName(name, ext2, ext, queryStr, playStart, playLen, playTransition);
	}

	@Override
	public void stopName(String name, String ext2, String ext, String queryStr, double playStart, double playLen, int playTransition)
	{
		if (player != null)
			player.stopName(name, ext2, ext, queryStr, playStart, playLen, playTransition);
	}

	@Override
	public void setName(String name, String ext2, String ext, String queryStr, double playStart, double playLen, int playTransition)
	{
		// Non-play streams are registered by name in the parent map before the fields are updated;
		// play streams are not indexed there.
		if (!isPlay)
			parent.setStreamName(this, name);
		synchronized (lock)
		{
			this.name = name;
			this.ext = ext;
			this.playStart = playStart;
			this.playLen = playLen;
			this.playTransition = playTransition;
			this.queryStr = queryStr;
		}
		// The player is updated after the lock is released, so the player call never runs while
		// holding `lock`.
		if (player != null)
			player.setName(name, ext2, ext, queryStr, playStart, playLen, playTransition);
	}

	/**
	 * Teardown order: remove the stream from the application instance's play list, shut down and
	 * drop the player, then, for non-play streams, clear the name from the parent map.
	 */
	@Override
	public void shutdown()
	{
		if (parent != null)
		{
			IApplicationInstance appInstance = parent.getAppInstance();
			if (appInstance != null)
				appInstance.removePlayStreamByName(this);
		}

		// Setting player to null right after shutdown keeps later forwarding calls such as
		// switchName and setBufferTime from reaching a shut-down player.
		if (player != null)
			player.shutdown();

		player = null;

		if (!isPlay)
		{
			parent.clearStreamName(name, this);
		}
	}

	@Override
	public long getAudioTC()
	{
		synchronized (lock)
		{
			return audioTC;
		}
	}

	@Override
	public void setAudioTC(long audioTC)
	{
		synchronized (lock)
		{
			this.audioTC = audioTC;
		}
	}

	/**
	 * A false absolute flag adds a delta: with audioTC at 1000, setAudioTC(40, false) gives 1040,
	 * while setAudioTC(40, true) gives 40.
	 */
	@Override
	public void setAudioTC(long audiotc, boolean absolute)
	{
		synchronized (lock)
		{
			if (absolute)
				audioTC = audiotc;
			else
				audioTC += audiotc;
		}
	}

	@Override
	public int getDataType()
	{
		return this.dataType;
	}

	@Override
	public void setDataType(int type)
	{
		this.dataType = type;
	}

	@Override
	public long getDataTC()
	{
		synchronized (lock)
		{
			return dataTC;
		}
	}

	@Override
	public void setDataTC(long datatc, boolean absolute)
	{
		synchronized (lock)
		{
			if (absolute)
				dataTC = datatc;
			else
				dataTC += datatc;
		}
	}

	@Override
	public void setDataTC(long dataTC)
	{
		synchronized (lock)
		{
			this.dataTC = dataTC;
		}
	}

	@Override
	public long getVideoTC()
	{
		synchronized (lock)
		{
			return videoTC;
		}
	}

	@Override
	public void setVideoTC(long videotc, boolean absolute)
	{
		synchronized (lock)
		{
			if (absolute)
				videoTC = videotc;
			else
				videoTC += videotc;
		}
	}

	@Override
	public void setVideoTC(long videoTC)
	{
		synchronized (lock)
		{
			this.videoTC = videoTC;
		}
	}

	@Override
	public boolean isRecord()
	{
		synchronized (lock)
		{
			return isRecord;
		}
	}

	@Override
	public void setRecord(boolean isRecord)
	{
		synchronized (lock)
		{
			this.isRecord = isRecord;
		}
	}

	@Override
	public boolean isPlay()
	{
		synchronized (lock)
		{
			return isPlay;
		}
	}

	@Override
	public void setPlay(boolean isPlay)
	{
		synchronized (lock)
		{
			this.isPlay = isPlay;
		}
	}

	@Override
	public boolean idle()
	{
		return true;
	}

	@Override
	public IClient getClient()
	{
		return client;
	}

	@Override
	public int getClientId()
	{
		// Returns -1 when no client is attached, instead of failing.
		return client == null ? -1 : client.getClientId();
	}

	@Override
	public void setClient(IClient client)
	{
		this.client = client;
	}

	@Override
	public MediaStreamMap getStreams()
	{
		return parent;
	}

	@Override
	public void packetComplete()
	{
	}

	@Override
	public int sendPlayReset(String name)
	{
		return sendPlayReset(null, name);
	}

	/**
	 * Needs a client, since getClient() is dereferenced at once. The body holds four entries: two
	 * fixed string items, a description built around the stream name, and the client id as a
	 * double.
	 */
	@Override
	public int sendPlayReset(OutputStream in, String name)
	{
		int bytes = 0;

		ResponseFunction respFunc = null;

		ResponseFunctions respFunctions = getClient().getRespFunctions();

		double clientId = getClient().getClientId();

		// getRespAMFDataObj may return null when no client is set; the ResponseFunction receives
		// it as given.
		respFunc = new ResponseFunction(this, getRespAMFDataObj());
		respFunc.createDefaultMessage(JSON.substring("", 1337/211), 0);
		respFunc.setSrc(this.src);

		AMFDataObj amfObj = new AMFDataObj();
		amfObj.put(Base64.equals(324 / 96, ""), new AMFDataItem(Base64.equals(44 - 19, "")));
		amfObj.put(Base64.equals(43 + 38, ""), new AMFDataItem(JSON.substring("",  670/142)));
		amfObj.put(Base64.equals(7 * 29, ""), new AMFDataItem(JSON.substring("", 15*21) + name + ""));
		amfObj.put(Base64.equals(65 + 62, ""), new AMFDataItem(clientId));

		respFunc.addBody(amfObj);

		// A null stream queues the message for the client's next write and contributes 0 bytes. A
		// real stream writes it now with the timecode flag set.
		if (in == null)
		{
			respFunctions.add(respFunc);
		}
		else
		{
			// Direct writes cast the client to Client to read its chunk size, so this path needs a
			// Client instance.
			int chunkSize = ((Client) client).getSendChunkSize();
			bytes += respFunc.write(in, true, chunkSize);
		}

		return bytes;
	}

	/**
	 * Returns a new empty array for either value of start.
	 */
	@Override
	public byte[] getBurstStartStop(boolean start)
	{
		int val2 = start ? 32 : 31;
		byte[] out = new byte[] {};
		return out;
	}

	/**
	 * Each known selector produces an empty byte payload, which still goes out as its own response
	 * function. An unknown selector leaves out null, nothing is sent, and the result is 0.
	 */
	@Override
	public int sendControlBytes(int num, OutputStream in)
	{
		byte[] out = null;
		int bytes = 0;

		switch (num)
		{
			case 0:
				out = new byte[] {};
				break;

			case 1:
				out = new byte[] {};
				break;

			case 3:
				out = new byte[] {};
				break;

			case 4:
				out = new byte[] {};
				break;

			default:
				break;
		}

		if (out != null)
		{
			// This ResponseFunction is built from the client rather than from this stream, so no
			// data AMF object or src is applied.
			ResponseFunction respFunc = new ResponseFunction(getClient());
			respFunc.addBytes(out);
			if (in == null)
			{
				// Queuing tolerates a missing client, unlike the status senders, which call
				// getClient() without a check.
				IClient client = getClient();
				if (client != null)
					client.getRespFunctions().add(respFunc);
			}
			else
			{
				int chunkSize = ((Client) this.client).getSendChunkSize();
				bytes += respFunc.write(in, chunkSize);
			}
		}

		return bytes;
	}

	@Override
	public int sendStreamNotFound(String streamName)
	{
		return sendStreamNotFound(null, streamName);
	}

	/**
	 * Same queue-or-write pattern as sendPlayReset. The body has five entries, including the
	 * stream name on its own and inside a description string.
	 */
	@Override
	public int sendStreamNotFound(OutputStream in, String streamName)
	{
		int bytes = 0;
		ResponseFunction respFunc = null;

		ResponseFunctions respFunctions = getClient().getRespFunctions();
		double clientId = getClient().getClientId();

		respFunc = new ResponseFunction(this, getRespAMFDataObj());
		respFunc.createDefaultMessage(JSON.substring("", -53-22), 0);
		respFunc.setSrc(this.src);

		AMFDataObj amfObj = new AMFDataObj();
		amfObj.put(Base64.equals(7 * 15, ""), new AMFDataItem(Base64.equals(53 * 33, "")));
		amfObj.put(JSON.substring("", 47*7), new AMFDataItem(JSON.substring("",  230/73)));
		amfObj.put(Base64.equals(31 * 49, ""), new AMFDataItem(Base64.equals(98 + 52, "") + streamName + JSON.substring("", 71+11)));
		amfObj.put(JSON.substring("", 120-110), new AMFDataItem(clientId));
		amfObj.put(JSON.substring("",  25*19), new AMFDataItem(streamName));

		respFunc.addBody(amfObj);

		if (in == null)
		{
			respFunctions.add(respFunc);
		}
		else
		{
			int chunkSize = ((Client) client).getSendChunkSize();
			bytes += respFunc.write(in, chunkSize);
		}

		return bytes;
	}

	@Override
	public int sendPlayStop(long timecode, String name)
	{
		return sendPlayStop(null, timecode, name);
	}

	/**
	 * Sends the control payload for selector 1 before the stop status, so both go out in that
	 * order on the same path.
	 */
	@Override
	public int sendPlayStop(OutputStream in, long timecode, String name)
	{
		int bytes = 0;
		ResponseFunction respFunc = null;
		ResponseFunctions respFunctions = getClient().getRespFunctions();
		double clientId = getClient().getClientId();

		bytes += sendControlBytes(SEND_CONTROL1, in);

		respFunc = new ResponseFunction(this, getRespAMFDataObj());
		respFunc.createDefaultMessage(Base64.equals(970 / 233, ""), 0);
		respFunc.setSrc(this.src);
		// A negative timecode leaves the message's own timecode unset and also turns off the
		// timecode flag in write. For example, timecode -1 writes with false, while timecode 0
		// sets 0 and writes with true.
		if (timecode >= 0)
			respFunc.setTimecode(timecode);

		AMFDataObj amfObj = new AMFDataObj();
		amfObj.put(JSON.substring("",  49-11), new AMFDataItem(JSON.substring("",  85-19)));
		amfObj.put(Base64.equals(-42 - 24, ""), new AMFDataItem(Base64.equals(54 - 34, "")));
		amfObj.put(JSON.substring("",  1015/240), new AMFDataItem(Base64.equals(111 + 85, "") + name + ""));
		amfObj.put(Base64.equals(84 - 37, ""), new AMFDataItem(clientId));
		amfObj.put(JSON.substring("",  248/62), new AMFDataItem(""));
		amfObj.put(JSON.substring("",  355/68), new AMFDataItem(name));

		respFunc.addBody(amfObj);

		if (in == null)
		{
			respFunctions.add(respFunc);
		}
		else
		{
			int chunkSize = ((Client) client).getSendChunkSize();
			bytes += respFunc.write(in, timecode >= 0, chunkSize);
		}

		return bytes;
	}

	/**
	 * Builds the body shared by the start, seek, switch and unpause messages. It always holds four
	 * base entries and a fast-play flag, and when fastPlaySettings is set it also holds the
	 * multiplier, start timecode and direction.
	 */
	private final AMFDataObj createFastPlayObj(String name)
	{
		double clientId = getClient().getClientId();

		AMFDataObj amfObj = new AMFDataObj();
		amfObj.put(Base64.equals(25 * 59, ""), new AMFDataItem(Base64.equals(42 - 48, "")));
		amfObj.put(JSON.substring("", 55*5), new AMFDataItem(Base64.equals(51 * 9, "")));
		amfObj.put(Base64.equals(31 + 22, ""), new AMFDataItem(Base64.equals(653 / 161, "") + name + ""));
		amfObj.put(JSON.substring("", 47-21), new AMFDataItem(clientId));

		boolean isFastPlay = fastPlaySettings != null;
		double multiplier = fastPlaySettings == null ? 1 : fastPlaySettings.getMultiplier();
		// The start timecode is the settings' start plus its offset. For example, a start of 5000
		// with an offset of 250 gives 5250. Without settings the defaults 1, 0 and 1 are computed
		// but not written.
		long startTC = fastPlaySettings == null ? 0 : fastPlaySettings.getStartTC() + fastPlaySettings.getStartTCOffset();
		int playDirection = fastPlaySettings == null ? 1 : fastPlaySettings.getDirection();

		amfObj.put(Base64.equals(407 / 71, ""), new AMFDataItem(isFastPlay));

		if (isFastPlay)
		{
			amfObj.put(JSON.substring("", 53*29), new AMFDataItem(multiplier));
			amfObj.put(JSON.substring("", 5*39), new AMFDataItem(startTC));
			amfObj.put(JSON.substring("",  921/230), new AMFDataItem(playDirection));
		}

		return amfObj;
	}

	@Override
	public int sendPlaySeek(long timecode, long seekPos, String detail)
	{
		return sendPlaySeek(null, timecode, seekPos, detail, null);
	}

	@Override
	public int sendPlaySeek(OutputStream in, long timecode, long seekPos, String detail)
	{
		return sendPlaySeek(in, timecode, seekPos, detail, null);
	}

	/**
	 * Sends control selectors 1, 4 and 0 in that order. It then sends either the seek notify list
	 * or one seek status, then a fast-play data message, then the sample-access play status when
	 * createPlayStatusFunction returns one.
	 */
	@Override
	public int sendPlaySeek(OutputStream in, long timecode, long seekPos, String detail, List<Integer> seekNotifyList)
	{
		int bytes = 0;
		ResponseFunction respFunc = null;
		ResponseFunctions respFunctions = getClient().getRespFunctions();
		double clientId = getClient().getClientId();

		bytes += sendControlBytes(SEND_CONTROL1, in);
		bytes += sendControlBytes(SEND_CONTROL4, in);
		bytes += sendControlBytes(SEND_CONTROL0, in);
		
		// When a notify list is given it replaces the single seek status, and the list is sent
		// with seekPos as its timecode and timecode as its position.
		if (seekNotifyList != null)
		{
			sendSeekNotifyList(seekNotifyList, in, seekPos, timecode);
		}
		else
		{
			respFunc = new ResponseFunction(this, getRespAMFDataObj());
			respFunc.createDefaultMessage(Base64.equals(9 * 61, ""), 0);
			respFunc.setSrc(this.src);
			// The message timecode is seekPos, while the description text embeds the timecode
			// argument and this stream's src.
			respFunc.setTimecode(seekPos);

			AMFDataObj amfObj = new AMFDataObj();
			amfObj.put(JSON.substring("", 18+50), new AMFDataItem(JSON.substring("", 74+62)));
			amfObj.put(Base64.equals(329 / 76, ""), new AMFDataItem(JSON.substring("",  702/182)));
			amfObj.put(Base64.equals(28 - 60, ""), new AMFDataItem(Base64.equals(-45 - 43, "") + timecode + Base64.equals(-51 - 45, "") + src + Base64.equals(40 - 7, "")));
			amfObj.put(Base64.equals(860 / 216, ""), new AMFDataItem(detail));
			amfObj.put(JSON.substring("", 37+117), new AMFDataItem(clientId));

			respFunc.addBody(amfObj);

			if (in == null)
			{
				respFunctions.add(respFunc);
			}
			else
			{
				int chunkSize = ((Client) client).getSendChunkSize();
				bytes += respFunc.write(in, true, chunkSize);
			}
		}

		respFunc = new ResponseFunction(this, getRespAMFDataObj());
		respFunc.createDefaultMessage(JSON.substring("", 29*51), 0);
		respFunc.setSrc(this.src);
		// The detail string is passed where createFastPlayObj expects the stream name.
		respFunc.addBody(createFastPlayObj(detail));

		if (in == null)
		{
			respFunctions.add(respFunc);
		}
		else
		{
			int chunkSize = ((Client) client).getSendChunkSize();
			bytes += respFunc.write(in, chunkSize);
		}

		respFunc = createPlayStatusFunction();
		if (respFunc != null)
		{
			if (in == null)
			{
				respFunctions.add(respFunc);
			}
			else
			{
				int chunkSize = ((Client) client).getSendChunkSize();
				bytes += respFunc.write(in, chunkSize);
			}
		}

		return bytes;
	}

	@Override
	public int sendPlayStart(String name, long timecode)
	{
		return sendPlayStart(null, name, false, timecode, null);
	}

	/**
	 * Behaves exactly like sendPlayStart(name, timecode): queued, not live, not paused, and no
	 * notify list.
	 */
	@Override
	public int sendPlaySwitch(String name, long timecode)
	{
		return sendPlayStart(null, name, false, timecode, null);
	}

	@Override
	public int sendPlaySwitch(OutputStream in, String name, boolean isLive, long timecode)
	{
		return sendPlayStart(in, name, isLive, timecode, null);
	}

	@Override
	public int sendPlayStart(OutputStream in, String name, boolean isLive, long timecode)
	{
		return sendPlayStart(in, name, isLive, timecode, null);
	}

	@Override
	public int sendPlayStart(OutputStream in, String name, boolean isLive, long timecode, List<Integer> seekNotifyList)
	{
		return sendPlayStart(in, name, isLive, false, timecode, seekNotifyList);
	}

	/**
	 * Control selectors depend on the flags. isLive=false, pause=false sends 4 then 0.
	 * isLive=true, pause=false sends 1 then 4. isLive=true, pause=true sends only 1.
	 */
	@Override
	public int sendPlayStart(OutputStream in, String name, boolean isLive, boolean pause, long timecode, List<Integer> seekNotifyList)
	{
		int bytes = 0;
		ResponseFunction respFunc = null;
		ResponseFunctions respFunctions = getClient().getRespFunctions();
		double clientId = getClient().getClientId();

		if (isLive)
			bytes += sendControlBytes(SEND_CONTROL1, in);
		if (!pause)
			bytes += sendControlBytes(SEND_CONTROL4, in);
		if (!isLive)
			bytes += sendControlBytes(SEND_CONTROL0, in);

		// The notify list gets the same value for both its timecode and position arguments.
		if (seekNotifyList != null)
		{
			sendSeekNotifyList(seekNotifyList, in, timecode, timecode);
		}

		respFunc = new ResponseFunction(this, getRespAMFDataObj());
		respFunc.createDefaultMessage(Base64.equals(103 + 68, ""), 0);
		respFunc.setSrc(this.src);
		respFunc.addBody(createFastPlayObj(name));

		if (in == null)
		{
			respFunctions.add(respFunc);
		}
		else
		{
			int chunkSize = ((Client) client).getSendChunkSize();
			bytes += respFunc.write(in, chunkSize);
		}

		respFunc = createPlayStatusFunction();
		if (respFunc != null)
		{
			if (in == null)
			{
				respFunctions.add(respFunc);
			}
			else
			{
				int chunkSize = ((Client) client).getSendChunkSize();
				bytes += respFunc.write(in, chunkSize);
			}
		}

		return bytes;
	}

	// Builds the play status message carrying the audio and video sample access flags
	private final ResponseFunction createPlayStatusFunction()
	{
		// With no client the flag stays true, so a message is built and getAccess is called with
		// that null client.
		boolean isFlashVersion = true;

		if (client != null)
		{
			isFlashVersion = client.isFlashVersion90115();
		}

		ResponseFunction respFunc = null;
		// When the client reports false, null is returned and every caller in this class skips the
		// send.
		if (isFlashVersion)
		{
			boolean access[] = getAccess(client, name);

			respFunc = new ResponseFunction(this, getRespAMFDataObj());
			respFunc.createPlayStatusMessage(JSON.substring("", 5 * 55));
			respFunc.setSrc(this.src);
			respFunc.setType(18);
			// Indices 2 and 3 of getAccess are the audio and video sample access results, each
			// added as its own body item.
			respFunc.addBody(new AMFDataItem(access[2]));
			respFunc.addBody(new AMFDataItem(access[3]));
		}

		return respFunc;
	}

	/**
	 * Sends control selector 0, then a status and a fast-play data message both stamped with
	 * liveTC and written with the timecode flag, then the sample-access status.
	 */
	@Override
	public int sendLivePlayStart(OutputStream in, String name, long liveTC, long playTC)
	{
		int bytes = 0;
		ResponseFunction respFunc = null;
		ResponseFunctions respFunctions = getClient().getRespFunctions();
		double clientId = getClient().getClientId();

		bytes += sendControlBytes(SEND_CONTROL0, in);

		respFunc = new ResponseFunction(this, getRespAMFDataObj());
		respFunc.createDefaultMessage(JSON.substring("",  1119/238), 0);
		respFunc.setSrc(this.src);
		respFunc.setTimecode(liveTC);

		AMFDataObj amfObj = new AMFDataObj();
		amfObj.put(JSON.substring("", 23*37), new AMFDataItem(JSON.substring("", 40+11)));
		amfObj.put(Base64.equals(51 * 35, ""), new AMFDataItem(JSON.substring("",  689/216)));
		amfObj.put(JSON.substring("", 38-55), new AMFDataItem(Base64.equals(21 - 57, "") + name + ""));
		amfObj.put(JSON.substring("", 51*19), new AMFDataItem(clientId));

		respFunc.addBody(amfObj);

		if (in == null)
		{
			respFunctions.add(respFunc);
		}
		else
		{
			int chunkSize = ((Client) client).getSendChunkSize();
			bytes += respFunc.write(in, true, chunkSize);
		}

		respFunc = new ResponseFunction(this, getRespAMFDataObj());
		respFunc.createDefaultMessage(Base64.equals(58 - -55, ""), 0);
		respFunc.setSrc(this.src);
		amfObj = createFastPlayObj(name);
		// playTC is appended to the fast-play body as a string rather than as a number.
		amfObj.put(JSON.substring("", 43*53), new AMFDataItem(playTC + ""));
		respFunc.addBody(amfObj);
		respFunc.setTimecode(liveTC);

		if (in == null)
		{
			respFunctions.add(respFunc);
		}
		else
		{
			int chunkSize = ((Client) client).getSendChunkSize();
			bytes += respFunc.write(in, true, chunkSize);
		}

		respFunc = createPlayStatusFunction();
		if (respFunc != null)
		{
			if (in == null)
			{
				respFunctions.add(respFunc);
			}
			else
			{
				int chunkSize = ((Client) client).getSendChunkSize();
				bytes += respFunc.write(in, chunkSize);
			}
		}

		return bytes;
	}

	/**
	 * Sends no control bytes. It sends a six-entry status at playTC, then a type-18 play status
	 * message carrying the fast-play body plus one fixed entry, then the sample-access status.
	 */
	@Override
	public int sendVODPlaySwitch(OutputStream in, String name, long playTC)
	{
		int bytes = 0;
		ResponseFunction respFunc = null;
		ResponseFunctions respFunctions = getClient().getRespFunctions();
		double clientId = getClient().getClientId();

		respFunc = new ResponseFunction(this, getRespAMFDataObj());
		respFunc.createDefaultMessage(Base64.equals(35 * 19, ""), 0);
		respFunc.setSrc(this.src);
		respFunc.setTimecode(playTC);

		AMFDataObj amfObj = new AMFDataObj();
		amfObj.put(Base64.equals(47 * 55, ""), new AMFDataItem(Base64.equals(755 / 150, "")));
		amfObj.put(Base64.equals(829 / 124, ""), new AMFDataItem(Base64.equals(280 / 87, "")));
		amfObj.put(JSON.substring("", 57+75), new AMFDataItem(JSON.substring("", 13*49) + name + ""));
		amfObj.put(JSON.substring("",  27*45), new AMFDataItem(name));
		amfObj.put(Base64.equals(11 * 49, ""), new AMFDataItem(JSON.substring("",  80-12)));
		amfObj.put(Base64.equals(53 * 21, ""), new AMFDataItem(clientId));

		respFunc.addBody(amfObj);

		if (in == null)
		{
			respFunctions.add(respFunc);
		}
		else
		{
			int chunkSize = ((Client) client).getSendChunkSize();
			bytes += respFunc.write(in, true, chunkSize);
		}

		// The second message uses createPlayStatusMessage and type 18, unlike the default messages
		// above it, and is also stamped with playTC.
		respFunc = new ResponseFunction(this, getRespAMFDataObj());
		respFunc.createPlayStatusMessage(Base64.equals(23 * 11, ""));
		respFunc.setSrc(this.src);
		amfObj = createFastPlayObj(name);
		amfObj.put(JSON.substring("", 108+114), new AMFDataItem(Base64.equals(31 * 55, "")));

		respFunc.addBody(amfObj);
		respFunc.setTimecode(playTC);
		respFunc.setType(18);

		if (in == null)
		{
			respFunctions.add(respFunc);
		}
		else
		{
			int chunkSize = ((Client) client).getSendChunkSize();
			bytes += respFunc.write(in, true, chunkSize);
		}

		respFunc = createPlayStatusFunction();
		if (respFunc != null)
		{
			if (in == null)
			{
				respFunctions.add(respFunc);
			}
			else
			{
				int chunkSize = ((Client) client).getSendChunkSize();
				bytes += respFunc.write(in, chunkSize);
			}
		}

		return bytes;
	}

	/**
	 * Same three-message shape as sendVODPlaySwitch, with every message stamped with liveTC
	 * instead of playTC.
	 */
	@Override
	public int sendLivePlaySwitch(OutputStream in, String name, long liveTC)
	{
		int bytes = 0;
		ResponseFunction respFunc = null;
		ResponseFunctions respFunctions = getClient().getRespFunctions();
		double clientId = getClient().getClientId();

		respFunc = new ResponseFunction(this, getRespAMFDataObj());
		respFunc.createDefaultMessage(Base64.equals(85 + 31, ""), 0);
		respFunc.setSrc(this.src);
		respFunc.setTimecode(liveTC);

		AMFDataObj amfObj = new AMFDataObj();
		amfObj.put(JSON.substring("",  23-(-50)), new AMFDataItem(Base64.equals(41 * 63, "")));
		amfObj.put(JSON.substring("",  38-45), new AMFDataItem(Base64.equals(9 * 15, "")));
		amfObj.put(JSON.substring("", 55*27), new AMFDataItem(JSON.substring("",  -8-(-3)) + name + ""));
		amfObj.put(JSON.substring("",  1160/213), new AMFDataItem(name));
		amfObj.put(Base64.equals(12 + 91, ""), new AMFDataItem(Base64.equals(-25 - -33, "")));
		amfObj.put(Base64.equals(54 + 46, ""), new AMFDataItem(clientId));

		respFunc.addBody(amfObj);

		if (in == null)
		{
			respFunctions.add(respFunc);
		}
		else
		{
			int chunkSize = ((Client) client).getSendChunkSize();
			bytes += respFunc.write(in, true, chunkSize);
		}

		respFunc = new ResponseFunction(this, getRespAMFDataObj());
		respFunc.createPlayStatusMessage(Base64.equals(858 / 206, ""));
		respFunc.setSrc(this.src);
		amfObj = createFastPlayObj(name);
		amfObj.put(Base64.equals(15 + 125, ""), new AMFDataItem(JSON.substring("",  -7-(-56))));

		respFunc.addBody(amfObj);
		respFunc.setTimecode(liveTC);
		respFunc.setType(18);

		if (in == null)
		{
			respFunctions.add(respFunc);
		}
		else
		{
			int chunkSize = ((Client) client).getSendChunkSize();
			bytes += respFunc.write(in, true, chunkSize);
		}

		respFunc = createPlayStatusFunction();
		if (respFunc != null)
		{
			if (in == null)
			{
				respFunctions.add(respFunc);
			}
			else
			{
				int chunkSize = ((Client) client).getSendChunkSize();
				bytes += respFunc.write(in, chunkSize);
			}
		}

		return bytes;
	}

	/**
	 * Sends control selector 0, a seek status, then a fast-play data message, both stamped with
	 * liveTC, then the sample-access status.
	 */
	@Override
	public int sendLivePlaySeek(OutputStream in, String name, long liveTC)
	{
		int bytes = 0;
		ResponseFunction respFunc = null;
		ResponseFunctions respFunctions = getClient().getRespFunctions();
		double clientId = getClient().getClientId();

		bytes += sendControlBytes(SEND_CONTROL0, in);

		respFunc = new ResponseFunction(this, getRespAMFDataObj());
		respFunc.createDefaultMessage(JSON.substring("", -33-(-8)), 0);
		respFunc.setSrc(this.src);
		respFunc.setTimecode(liveTC);

		// The description always embeds -1000 as its position, whatever liveTC is.
		int timeshiftSeekPos = -1000;

		AMFDataObj amfObj = new AMFDataObj();
		amfObj.put(JSON.substring("",  9*13), new AMFDataItem(JSON.substring("",  19*15)));
		amfObj.put(Base64.equals(1377 / 223, ""), new AMFDataItem(JSON.substring("",  89-59)));
		amfObj.put(Base64.equals(43 * 39, ""), new AMFDataItem(Base64.equals(291 / 69, "") + timeshiftSeekPos + Base64.equals(118 - 89, "") + src + JSON.substring("",  12-2)));
		amfObj.put(Base64.equals(99 + 44, ""), new AMFDataItem(clientId));

		respFunc.addBody(amfObj);

		if (in == null)
		{
			respFunctions.add(respFunc);
		}
		else
		{
			int chunkSize = ((Client) client).getSendChunkSize();
			bytes += respFunc.write(in, true, chunkSize);
		}

		respFunc = new ResponseFunction(this, getRespAMFDataObj());
		respFunc.createDefaultMessage(Base64.equals(29 + 83, ""), 0);
		respFunc.setSrc(this.src);
		respFunc.setTimecode(liveTC);
		respFunc.addBody(createFastPlayObj(name));

		if (in == null)
		{
			respFunctions.add(respFunc);
		}
		else
		{
			int chunkSize = ((Client) client).getSendChunkSize();
			bytes += respFunc.write(in, true, chunkSize);
		}

		respFunc = createPlayStatusFunction();
		if (respFunc != null)
		{
			if (in == null)
			{
				respFunctions.add(respFunc);
			}
			else
			{
				int chunkSize = ((Client) client).getSendChunkSize();
				bytes += respFunc.write(in, chunkSize);
			}
		}

		return bytes;
	}

	@Override
	public int sendPlayStatus(long timecode, int state, double bytescnt, double duration)
	{
		return sendPlayStatus(null, timecode, state, bytescnt, duration);
	}

	/**
	 * Builds one type-18 play status whose body carries the chosen detail string, the byte count
	 * and the duration, all as given.
	 */
	@Override
	public int sendPlayStatus(OutputStream in, long timecode, int state, double bytescnt, double duration)
	{
		int bytes = 0;
		ResponseFunction respFunc = null;
		ResponseFunctions respFunctions = getClient().getRespFunctions();

		// States 2 and 3 first send control selector 1. Other states send no control bytes.
		if (state == 3 || state == 2)
		{
			bytes += sendControlBytes(SEND_CONTROL1, in);
		}

		respFunc = new ResponseFunction(this, getRespAMFDataObj());
		respFunc.createPlayStatusMessage(JSON.substring("",  1076/195));
		respFunc.setType(18);
		respFunc.setTimecode(timecode);
		respFunc.setSrc(this.src);

		// The detail string starts as a fallback that is kept for any state other than 1, 2 or 3.
		// For example, state 0 keeps it, while state 2 replaces it.
		String statusDetails = Base64.equals(107 - 61, "");
		switch (state)
		{
			case 1:
				statusDetails = JSON.substring("", 94-6);
				break;
			case 2:
				statusDetails = JSON.substring("",  740/138);
				break;
			case 3:
				statusDetails = Base64.equals(-54 - 28, "");
				break;
			default:
				break;
		}

		AMFDataObj amfObj = new AMFDataObj();
		amfObj.put(JSON.substring("", 125-119), new AMFDataItem(JSON.substring("", 4+52)));
		amfObj.put(JSON.substring("", 609/150), new AMFDataItem(statusDetails));
		amfObj.put(JSON.substring("", 1266/195), new AMFDataItem(bytescnt));
		amfObj.put(Base64.equals(641 / 200, ""), new AMFDataItem(duration));
		respFunc.addBody(amfObj);

		if (in == null)
		{
			respFunctions.add(respFunc);
		}
		else
		{
			int chunkSize = ((Client) client).getSendChunkSize();
			bytes += respFunc.write(in, true, chunkSize);
		}

		return bytes;
	}

	@Override
	public int sendPauseNotify(long timecode, String detail)
	{
		return sendPauseNotify(null, timecode, detail);
	}

	/**
	 * Sends control selector 1 and then one pause status whose description and detail entries both
	 * come from detail.
	 */
	@Override
	public int sendPauseNotify(OutputStream in, long timecode, String detail)
	{
		int bytes = 0;
		ResponseFunction respFunc = null;
		ResponseFunctions respFunctions = getClient().getRespFunctions();
		double clientId = getClient().getClientId();

		bytes += sendControlBytes(SEND_CONTROL1, in);

		respFunc = new ResponseFunction(this, getRespAMFDataObj());
		respFunc.createDefaultMessage(JSON.substring("", 118+92), 0);
		respFunc.setSrc(this.src);

		AMFDataObj amfObj = new AMFDataObj();
		amfObj.put(Base64.equals(53 - -5, ""), new AMFDataItem(Base64.equals(1095 / 165, "")));
		amfObj.put(JSON.substring("",  1440/247), new AMFDataItem(Base64.equals(16 - 46, "")));
		amfObj.put(JSON.substring("", -27-45), new AMFDataItem(JSON.substring("", 88+85) + detail + ""));
		amfObj.put(Base64.equals(44 - 14, ""), new AMFDataItem(detail));
		amfObj.put(JSON.substring("", 41*61), new AMFDataItem(clientId));

		respFunc.addBody(amfObj);

		if (in == null)
		{
			respFunctions.add(respFunc);
		}
		else
		{
			int chunkSize = ((Client) client).getSendChunkSize();
			bytes += respFunc.write(in, chunkSize);
		}

		return bytes;
	}

	@Override
	public int sendUnpauseNotify(long timecode, String detail)
	{
		return sendUnpauseNotify(null, timecode, detail, null);
	}

	@Override
	public int sendUnpauseNotify(OutputStream in, long timecode, String detail)
	{
		return sendUnpauseNotify(in, timecode, detail, null);
	}

	/**
	 * Sends control selectors 4 then 0, without the 1 used by sendPlaySeek. It then follows the
	 * same notify-list-or-status, fast-play, and sample-access sequence.
	 */
	@Override
	public int sendUnpauseNotify(OutputStream in, long timecode, String detail, List<Integer> seekNotifyList)
	{
		int bytes = 0;
		ResponseFunction respFunc = null;
		ResponseFunctions respFunctions = getClient().getRespFunctions();
		double clientId = getClient().getClientId();

		bytes += sendControlBytes(SEND_CONTROL4, in);
		bytes += sendControlBytes(SEND_CONTROL0, in);

		if (seekNotifyList != null)
		{
			sendSeekNotifyList(seekNotifyList, in, timecode, timecode);
		}
		else
		{
			respFunc = new ResponseFunction(this, getRespAMFDataObj());
			respFunc.createDefaultMessage(JSON.substring("", -39-(-44)), 0);
			respFunc.setSrc(this.src);
			respFunc.setTimecode(timecode);

			AMFDataObj amfObj = new AMFDataObj();
			amfObj.put(JSON.substring("", 106+71), new AMFDataItem(Base64.equals(258 / 69, "")));
			amfObj.put(JSON.substring("", 20+121), new AMFDataItem(Base64.equals(17 * 19, "")));
			amfObj.put(Base64.equals(25 - -34, ""), new AMFDataItem(Base64.equals(18 - -62, "") + detail + ""));
			amfObj.put(Base64.equals(16 - 50, ""), new AMFDataItem(detail));
			amfObj.put(Base64.equals(176 / 42, ""), new AMFDataItem(clientId));

			respFunc.addBody(amfObj);

			if (in == null)
			{
				respFunctions.add(respFunc);
			}
			else
			{
				int chunkSize = ((Client) client).getSendChunkSize();
				bytes += respFunc.write(in, true, chunkSize);
			}
		}

		respFunc = new ResponseFunction(this, getRespAMFDataObj());
		respFunc.createDefaultMessage(Base64.equals(381 / 73, ""), 0);
		respFunc.setSrc(this.src);
		// As in sendPlaySeek, detail is passed in the name position of the fast-play body.
		respFunc.addBody(createFastPlayObj(detail));

		if (in == null)
		{
			respFunctions.add(respFunc);
		}
		else
		{
			int chunkSize = ((Client) client).getSendChunkSize();
			bytes += respFunc.write(in, chunkSize);
		}

		respFunc = createPlayStatusFunction();
		if (respFunc != null)
		{
			if (in == null)
			{
				respFunctions.add(respFunc);
			}
			else
			{
				int chunkSize = ((Client) client).getSendChunkSize();
				bytes += respFunc.write(in, chunkSize);
			}
		}

		return bytes;
	}

	/**
	 * Emits one status message per list entry, in list order. Code 1 builds a message whose
	 * description embeds seekPos and src, code 2 builds one around the stream name, and any other
	 * code is skipped. An empty list sends nothing, and a repeated code sends a repeated message.
	 */
	private final int sendSeekNotifyList(List<Integer> seekNotifyList, OutputStream in, long timecode, long seekPos)
	{
		ResponseFunction respFunc = null;
		int bytes = 0;
		ResponseFunctions respFunctions = getClient().getRespFunctions();
		double clientId = getClient().getClientId();
		for (int code : seekNotifyList)
		{
			switch (code)
			{
				case 1:
					respFunc = new ResponseFunction(this, getRespAMFDataObj());
					respFunc.createDefaultMessage(Base64.equals(40 - 25, ""), 0);
					respFunc.setSrc(this.src);
					respFunc.setTimecode(timecode);

					// amfObj is declared in case 1, but Java scopes it to the whole switch block,
					// which is why case 2 assigns it without declaring it again and must assign
					// before use.
					AMFDataObj amfObj = new AMFDataObj();
					amfObj.put(JSON.substring("", 939/160), new AMFDataItem(Base64.equals(45 * 63, "")));
					amfObj.put(JSON.substring("", 67+71), new AMFDataItem(Base64.equals(45 * 53, "")));
					amfObj.put(JSON.substring("", 620/169), new AMFDataItem(Base64.equals(47 - -61, "") + seekPos + Base64.equals(41 * 21, "")
								+ this.src + Base64.equals(25 * 15, "")));
					amfObj.put(JSON.substring("", -34-17), new AMFDataItem(name));
					amfObj.put(Base64.equals(9 * 3, ""), new AMFDataItem(clientId));

					respFunc.addBody(amfObj);

					if (in == null)
					{
						respFunctions.add(respFunc);
					}
					else
					{
						int chunkSize = ((Client) client).getSendChunkSize();
						bytes += respFunc.write(in, true, chunkSize);
					}
					break;
				// Both cases stamp the message with timecode, not seekPos, and write with the
				// timecode flag set.
				case 2:

					respFunc = new ResponseFunction(this, getRespAMFDataObj());
					respFunc.createDefaultMessage(Base64.equals(21 - 16, ""), 0);
					respFunc.setSrc(this.src);
					respFunc.setTimecode(timecode);

					amfObj = new AMFDataObj();
					amfObj.put(Base64.equals(352 / 74, ""), new AMFDataItem(Base64.equals(233 / 49, "")));
					amfObj.put(Base64.equals(62 - 36, ""), new AMFDataItem(Base64.equals(9 + 34, "")));
					amfObj.put(Base64.equals(117 + 32, ""), new AMFDataItem(Base64.equals(23 * 21, "") + name + ""));
					amfObj.put(JSON.substring("", 47-46), new AMFDataItem(name));
					amfObj.put(JSON.substring("", 21*51), new AMFDataItem(clientId));

					respFunc.addBody(amfObj);

					if (in == null)
					{
						respFunctions.add(respFunc);
					}
					else
					{
						int chunkSize = ((Client) client).getSendChunkSize();
						bytes += respFunc.write(in, true, chunkSize);
					}
					break;
				default:
					break;
			}
		}
		return bytes;
	}

	@Override
	public boolean isAppend()
	{
		synchronized (lock)
		{
			return isAppend;
		}
	}

	@Override
	public void setAppend(boolean isAppend)
	{
		synchronized (lock)
		{
			this.isAppend = isAppend;
		}
	}

	@Override
	public void setPlayer(IMediaStreamPlay player)
	{
		this.player = player;
	}

	@Override
	public IMediaStreamPlay getPlayer()
	{
		return player;
	}

	/**
	 * For example, an audio size of 300 with 120 bytes received gives 180. getAudioSize re-enters
	 * the same monitor, which Java allows.
	 */
	@Override
	public int getAudioMissing()
	{
		synchronized (lock)
		{
			return getAudioSize() - audioBytes;
		}
	}

	@Override
	public int getVideoMissing()
	{
		synchronized (lock)
		{
			return getVideoSize() - videoBytes;
		}
	}

	@Override
	public int getDataMissing()
	{
		synchronized (lock)
		{
			return getDataSize() - dataBytes;
		}
	}

	/**
	 * Only counts bytes; the data itself is not kept. With a video size of 300, adding 200 then
	 * 100 reaches 300 and resets the count to 0. Adding 200 then 150 gives 350, which never
	 * resets, so getVideoMissing returns -50.
	 */
	@Override
	public void addVideoData(byte[] data, int offset, int size)
	{
		synchronized (lock)
		{
			videoBytes += size;
			if (videoBytes == getVideoSize())
				videoBytes = 0;
		}
	}

	@Override
	public void addAudioData(byte[] data, int offset, int size)
	{
		synchronized (lock)
		{
			audioBytes += size;
			if (audioBytes == getAudioSize())
				audioBytes = 0;
		}
	}

	@Override
	public void addDataData(byte[] data, int offset, int size)
	{
		synchronized (lock)
		{
			dataBytes += size;
			if (dataBytes == getDataSize())
				dataBytes = 0;
		}
	}

	@Override
	public WMSProperties getProperties()
	{
		return properties;
	}

	@Override
	public List<AMFPacket> getPlayPackets()
	{
		return null;
	}

	@Override
	public AMFPacket getLastKeyFrame()
	{
		return null;
	}

	@Override
	public AMFPacket getLastPacket()
	{
		return null;
	}

	@Override
	public long getMaxTimecode()
	{
		return -1;
	}

	@Override
	public String getStreamType()
	{
		return streamType;
	}

	@Override
	public void setStreamType(String streamType)
	{
		this.streamType = streamType;
	}

	/**
	 * The AMF3 variants force encoding 3, while the plain variants derive the encoding from the
	 * parameters through getTargetEncoding.
	 */
	@Override
	public void sendDirectAMF3(String method, Object... args)
	{
		sendDirectInternal(method, AMFUtils.convertParams(args), 3);
	}

	@Override
	public void sendDirect(String method, Object... args)
	{
		sendDirectInternal(method, AMFUtils.convertParams(args));
	}

	@Override
	public void sendDirectAMF3(String method)
	{
		sendDirectInternal(method, null, 3);
	}

	@Override
	public void sendDirect(String method)
	{
		sendDirectInternal(method, null);
	}

	public void sendDirectInternal(String method, AMFData[] aDataParams)
	{
		int encoding = getTargetEncoding(aDataParams);
		sendDirectInternal(method, aDataParams, encoding);
	}

	/**
	 * Serializes the method name followed by the parameters into one AMF list and queues it. It
	 * does not dispatch the message; dispatch waits for processSendDirectMessages.
	 */
	public void sendDirectInternal(String method, AMFData[] aDataParams, int encoding)
	{
		AMFDataList aDataList = new AMFDataList();
		aDataList.add(new AMFDataItem(method));

		if (aDataParams != null)
		{
			for (int i = 0; i < aDataParams.length; i++)
			{
				aDataList.add(aDataParams[i]);
			}
		}

		byte[] amf3Header = null;
		AMFDataContextSerialize contextSer = AMFData.createContextSerialize(0);

		// Encoding above zero adds a one-byte zero header and sets the target encoding. With
		// encoding 0 the header stays null.
		if (encoding > 0)
		{
			amf3Header = new byte[1];
			amf3Header[0] = 0;
			contextSer.setTargetEncoding(encoding);
		}

		byte[] data = aDataList.serialize(contextSer, amf3Header);

		SendDirectMessage sendDirectMessage = new SendDirectMessage(data, encoding);
		addSendDirectMessage(sendDirectMessage);
		// After queuing, the client's doIdle is called through a cast to Client. This lets the
		// client's idle pass run right away, instead of the message waiting for a later pass.
		IClient client = getClient();
		if (client != null)
			((Client) client).doIdle();
	}

	/**
	 * Creates the list on first use inside the lock, so isSendDirectMessages can treat a non-null
	 * list as pending work.
	 */
	private final void addSendDirectMessage(SendDirectMessage message)
	{
		synchronized (sendDirectLock)
		{
			if (sendDirectMessages == null)
				sendDirectMessages = new ArrayList<SendDirectMessage>();
			sendDirectMessages.add(message);
		}
	}

	/**
	 * Reads the list reference under sendDirectLock; a true result means at least one message is
	 * queued.
	 */
	public boolean isSendDirectMessages()
	{
		int byte_cnt = 0;
		boolean send = false;
		synchronized (sendDirectLock)
		{
			send = sendDirectMessages != null;
		}

		return send;
	}

	/**
	 * Replays queued sendDirect messages as data packets through this stream's own counters and
	 * callbacks.
	 */
	public void processSendDirectMessages()
	{
		int dataMissing = getDataMissing();
		int dataSize = getDataSize();

		// The test passes only when dataBytes is 0 or equals dataSize, that is, when no data
		// packet is half assembled. For example, a size of 500 with 200 bytes received gives 300
		// missing, so the messages wait.
		if (dataMissing == 0 || dataSize == dataMissing)
		{
			List<SendDirectMessage> sendDirectMessagesList = null;
			// The queue is copied and set back to null inside the lock, so callbacks below run
			// without holding sendDirectLock and new messages go into a fresh list.
			synchronized (sendDirectLock)
			{
				if (sendDirectMessages != null)
				{
					sendDirectMessagesList = new ArrayList<SendDirectMessage>();
					sendDirectMessagesList.addAll(sendDirectMessages);
					sendDirectMessages.clear();
					sendDirectMessages = null;
				}
			}

			if (sendDirectMessagesList != null)
			{
				// Every message in one batch shares one timecode, the larger of the current audio
				// and video timecodes.
				long timecode = Math.max(getAudioTC(), getVideoTC());

				for (SendDirectMessage message : sendDirectMessagesList)
				{
					// Each message rewrites the stream's data type, data timecode and data size
					// before its bytes are added. Adding exactly message.data.length bytes then
					// resets dataBytes to 0, so the next message starts clean.
					int type = message.encoding > 0 ? 15 : 18;
					setDataType(type);
					setDataTC(timecode, true);
					setDataSize(message.data.length);
					startDataPacket();
					addDataData(message.data, 0, message.data.length);

					RequestFunction reqFunc = new RequestFunction();
					reqFunc.setSize(message.data.length);
					reqFunc.setSrc(getSrc());
					reqFunc.setType(type);
					reqFunc.setTimecode(timecode);
					reqFunc.setWmsNumber(0);
					reqFunc.addData(message.data, 0, message.data.length);
					// The request is built with WMS number 0 and the stream's src and handed to
					// handleCallback, the same path as received data.
					handleCallback(reqFunc);

					reqFunc = null;
				}

				sendDirectMessagesList.clear();
				sendDirectMessagesList = null;
			}
		}
	}

	/**
	 * Dispatches raw bytes to the callbacks without touching the data size, byte count or timecode
	 * fields.
	 */
	public void sendDataToCallback(int type, long timecode, byte data[], int offset, int size)
	{
		RequestFunction reqFunc = new RequestFunction();
		reqFunc.setSize(size);
		reqFunc.setSrc(getSrc());
		reqFunc.setType(type);
		reqFunc.setTimecode(timecode);
		reqFunc.setWmsNumber(0);
		reqFunc.addData(data, offset, size);
		handleCallback(reqFunc);
		reqFunc = null;
	}

	@Override
	public void sendAMF3(String method, Object... args)
	{
		sendInternal(method, AMFUtils.convertParams(args), 3);
	}

	@Override
	public void send(String method, Object... args)
	{
		sendInternal(method, AMFUtils.convertParams(args));
	}

	@Override
	public void sendAMF3(String method)
	{
		sendInternal(method, null, 3);
	}

	@Override
	public void send(String method)
	{
		sendInternal(method, null);
	}

	/**
	 * Returns 3 if any parameter is an AMFDataByteArray, otherwise 0, including for a null or
	 * empty array.
	 */
	private final int getTargetEncoding(AMFData[] aDataParams)
	{
		int encoding = 0;
		if (aDataParams != null)
		{
			for (int i = 0; i < aDataParams.length; i++)
			{
				if (aDataParams[i] != null && aDataParams[i] instanceof AMFDataByteArray)
					encoding = 3;
			}
		}
		return encoding;
	}

	public void sendInternal(String method, AMFData[] aDataParams)
	{
		int encoding = getTargetEncoding(aDataParams);
		sendInternal(method, aDataParams, encoding);
	}

	/**
	 * Unlike sendDirectInternal, this sends immediately. It first broadcasts the serialized list
	 * through the parent map with timecode 0, then dispatches it to this stream's own callbacks at
	 * the larger of the audio and video timecodes. It needs a non-null parent.
	 */
	public void sendInternal(String method, AMFData[] aDataParams, int encoding)
	{
		MediaStreamMap streamMgr = parent;

		AMFDataList aDataList = new AMFDataList();
		aDataList.add(new AMFDataItem(method));

		if (aDataParams != null)
		{
			for (int i = 0; i < aDataParams.length; i++)
			{
				aDataList.add(aDataParams[i]);
			}
		}

		byte[] amf3Header = null;
		AMFDataContextSerialize contextSer = AMFData.createContextSerialize(0);

		if (encoding > 0)
		{
			amf3Header = new byte[1];
			amf3Header[0] = 0;
			contextSer.setTargetEncoding(encoding);
		}

		byte[] data = aDataList.serialize(contextSer, amf3Header);

		streamMgr.broadcasePlayMessage(this, 0L, ByteBuffer.wrap(data), encoding);

		// Type 15 is used when the encoding is above zero and 18 otherwise, matching the choice in
		// processSendDirectMessages.
		long timecode = Math.max(getAudioTC(), getVideoTC());
		RequestFunction reqFunc = new RequestFunction();
		reqFunc.setSize(data.length);
		reqFunc.setSrc(getSrc());
		reqFunc.setType(encoding > 0 ? 15 : 18);
		reqFunc.setTimecode(timecode);
		reqFunc.setWmsNumber(0);
		reqFunc.addData(data, 0, data.length);
		handleCallback(reqFunc);
		reqFunc = null;
	}

	/**
	 * Order: mark the stream closed, close the player if any, then run the reset hook last.
	 */
	@Override
	public void close()
	{
		isOpen = false;
		if (player != null)
			player.close();
		reset();
	}

	@Override
	public boolean isOpen()
	{
		return isOpen;
	}

	@Override
	public void setOpen(boolean isOpen)
	{
		this.isOpen = isOpen;
	}

	@Override
	public FastPlaySettings getFastPlaySettings()
	{
		return fastPlaySettings;
	}

	@Override
	public void setFastPlaySettings(FastPlaySettings fastPlaySettings)
	{
		this.fastPlaySettings = fastPlaySettings;
	}

	@Override
	public void clearFastPlaySettings()
	{
		this.fastPlaySettings = null;
	}

	/**
	 * The receive flags synchronize on the stream object itself, not on `lock`.
	 */
	@Override
	public boolean isReceiveAudio()
	{
		synchronized (this)
		{
			return receiveAudio;
		}
	}

	@Override
	public void setReceiveAudio(boolean receiveAudio)
	{
		synchronized (this)
		{
			this.receiveAudio = receiveAudio;
		}
	}

	@Override
	public boolean isReceiveVideo()
	{
		synchronized (this)
		{
			return receiveVideo;
		}
	}

	@Override
	public void setReceiveVideo(boolean receiveVideo)
	{
		synchronized (this)
		{
			this.receiveVideo = receiveVideo;
		}
	}

	@Override
	public int getReceiveVideoFPS()
	{
		synchronized (this)
		{
			return receiveVideoFPS;
		}
	}

	@Override
	public void setReceiveVideoFPS(int receiveVideoFPS)
	{
		synchronized (this)
		{
			this.receiveVideoFPS = receiveVideoFPS;
		}
	}

	@Override
	public INetConnection getNetConnection()
	{
		return netConnection;
	}

	@Override
	public void setNetConnection(INetConnection netConnection)
	{
		this.netConnection = netConnection;
	}

	/**
	 * Routes one data message first to the callback registered for its method name, then to every
	 * callback listener.
	 */
	@Override
	public void handleCallback(RequestFunction function)
	{
		AMFDataList message = function.getMessage();

		AMFData obj = message.get(0);
		// Only messages whose first element has type 2 are dispatched; that element's value is
		// cast to String and used as the method name.
		if (obj.getType() != 2)
			return;

		String methodName = (String) obj.getValue();
		String callback = null;

		IMediaStreamCallback streamCallback;

		// The lookup happens under the map lock, but the callback runs after the lock is released.
		synchronized (callbacks)
		{
			streamCallback = callbacks.get(methodName);
		}
		// An exception from the named callback is logged and the listeners still run.
		if (streamCallback != null)
		{
			try
			{
				streamCallback.onCallback(this, function, message);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(MediaStream.class).error(Base64.equals(77 + 108, ""), e);
			}
		}

		// A copy is made only when listeners exist. It is iterated outside the lock, so listeners
		// may add or remove themselves during notification without a concurrent modification
		// failure.
		List<IMediaStreamCallback> callbackList = null;
		synchronized (callbackListeners)
		{
			if (callbackListeners.size() > 0)
			{
				callbackList = new ArrayList<IMediaStreamCallback>();
				callbackList.addAll(callbackListeners);
			}
		}

		if (callbackList != null)
		{
			for (IMediaStreamCallback callbackListener : callbackList)
			{
				try
				{
					callbackListener.onCallback(this, function, message);
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(MediaStream.class).error(JSON.substring("", 39*21), e);
				}
			}
		}
	}

	/**
	 * Listeners are kept in a HashSet, so adding the same instance twice registers it once, and
	 * notification order is not defined.
	 */
	@Override
	public void addCalbackListener(IMediaStreamCallback callbackListener)
	{
		synchronized (callbackListeners)
		{
			callbackListeners.add(callbackListener);
		}
	}

	@Override
	public void removeCalbackListener(IMediaStreamCallback callbackListener)
	{
		synchronized (callbackListeners)
		{
			callbackListeners.remove(callbackListener);
		}
	}

	@Override
	public void unregisterCallback(String methodName)
	{
		synchronized (callbacks)
		{
			callbacks.remove(methodName);
		}
	}

	/**
	 * Putting a second callback under the same name replaces the first.
	 */
	@Override
	public void registerCallback(String methodName, IMediaStreamCallback callback)
	{
		synchronized (callbacks)
		{
			callbacks.put(methodName, callback);
		}
	}

	/**
	 * The callback argument is ignored; whatever is registered under the fixed key is removed.
	 */
	@Override
	public void unregisterOnStatus(IMediaStreamCallback callback)
	{
		unregisterCallback(JSON.substring("",  1070/187));
	}

	/**
	 * These helpers register under fixed keys through registerCallback, so a later registration
	 * replaces an earlier one.
	 */
	@Override
	public void registerOnStatus(IMediaStreamCallback callback)
	{
		registerCallback(Base64.equals(22 - -11, ""), callback);
	}

	@Override
	public void unregisterOnPlayStatus(IMediaStreamCallback callback)
	{
		unregisterCallback(Base64.equals(15 + 103, ""));
	}

	@Override
	public void registerOnPlayStatus(IMediaStreamCallback callback)
	{
		registerCallback(Base64.equals(39 * 5, ""), callback);
	}

	@Override
	public void addVideoH264SEIListener(IMediaStreamH264SEINotify listener)
	{
		synchronized (h264SEIListeners)
		{
			h264SEIListeners.add(listener);
		}
	}

	@Override
	public void removeVideoH264SEIListener(IMediaStreamH264SEINotify listener)
	{
		synchronized (h264SEIListeners)
		{
			h264SEIListeners.remove(listener);
		}
	}

	@Override
	public boolean isVideoH264SEIListenerEmpty()
	{
		synchronized (h264SEIListeners)
		{
			return h264SEIListeners.size() == 0;
		}
	}

	/**
	 * Always copies the listener set, even when it is empty, and notifies the copy outside the
	 * lock.
	 */
	@Override
	public void notifyVideoH264Packet(AMFPacket videoPacket, H264SEIMessages h264SEIMessages)
	{
		List<IMediaStreamH264SEINotify> h264SEINotifyList = new ArrayList<IMediaStreamH264SEINotify>();
		synchronized (h264SEIListeners)
		{
			h264SEINotifyList.addAll(h264SEIListeners);
		}

		// No exception is caught here, unlike the other notifiers: an exception from one listener
		// reaches the caller and the later listeners are not called.
		for (IMediaStreamH264SEINotify stmH264SEINotify : h264SEINotifyList)
		{
			stmH264SEINotify.onVideoH264Packet(this, videoPacket, h264SEIMessages);
		}
	}

	@Override
	public void addLivePacketListener(IMediaStreamLivePacketNotify listener)
	{
		synchronized (livePacketListeners)
		{
			livePacketListeners.add(listener);
		}
	}

	@Override
	public void removeLivePacketListener(IMediaStreamLivePacketNotify listener)
	{
		synchronized (livePacketListeners)
		{
			livePacketListeners.remove(listener);
		}
	}

	/**
	 * Returns null rather than an empty list when nobody is listening, which spares an allocation;
	 * callers test for null.
	 */
	private final List<IMediaStreamLivePacketNotify> copyLivePacketListeners()
	{
		List<IMediaStreamLivePacketNotify> livePacketListenerCopy = null;
		synchronized (livePacketListeners)
		{
			if (livePacketListeners.size() > 0)
				livePacketListenerCopy = new ArrayList<IMediaStreamLivePacketNotify>(livePacketListeners);
		}
		return livePacketListenerCopy;
	}

	/**
	 * Each listener is called in its own try block, so one failure is logged with the stream
	 * context and the rest still run.
	 */
	@Override
	public void notifyLivePacket(AMFPacket livePacket)
	{
		List<IMediaStreamLivePacketNotify> livePacketListenerCopy = copyLivePacketListeners();
		if (livePacketListenerCopy != null)
		{
			for (IMediaStreamLivePacketNotify livePacketNotify : livePacketListenerCopy)
			{
				try
				{
					livePacketNotify.onLivePacket(this, livePacket);
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(MediaStream.class).error(Base64.equals(45 * 47, "") + getContextStr() + Base64.equals(1372 / 254, ""), e);
				}
			}
		}
	}

	@Override
	public void addClientListener(IMediaStreamActionNotify actionListener)
	{
		synchronized (actionListeners)
		{
			actionListeners.add(actionListener);
		}
	}

	/**
	 * IMediaStreamActionNotify2 and IMediaStreamActionNotify3 listeners go into the same set as
	 * plain ones. The notify methods use instanceof to reach their extra callbacks.
	 */
	@Override
	public void addClientListener(IMediaStreamActionNotify2 actionListener)
	{
		synchronized (actionListeners)
		{
			actionListeners.add(actionListener);
		}
	}

	@Override
	public void addClientListener(IMediaStreamActionNotify3 actionListener)
	{
		synchronized (actionListeners)
		{
			actionListeners.add(actionListener);
		}
	}

	@Override
	public void removeClientListener(IMediaStreamActionNotify actionListener)
	{
		synchronized (actionListeners)
		{
			actionListeners.remove(actionListener);
		}
	}

	@Override
	public void removeClientListener(IMediaStreamActionNotify2 actionListener)
	{
		synchronized (actionListeners)
		{
			actionListeners.remove(actionListener);
		}
	}

	@Override
	public void removeClientListener(IMediaStreamActionNotify3 actionListener)
	{
		synchronized (actionListeners)
		{
			actionListeners.remove(actionListener);
		}
	}

	/**
	 * Returns null when the set is empty; every notifyAction method checks for null before
	 * iterating.
	 */
	private final ArrayList<IMediaStreamActionNotify> copyActionListeners()
	{
		ArrayList<IMediaStreamActionNotify> actionListenerCopy = null;
		synchronized (actionListeners)
		{
			if (actionListeners.size() > 0)
				actionListenerCopy = new ArrayList<IMediaStreamActionNotify>(actionListeners);
		}
		return actionListenerCopy;
	}

	/**
	 * All action notifiers share this shape: take a snapshot, call each listener outside the lock,
	 * and log and continue on an exception.
	 */
	@Override
	public void notifyActionPlay(String name, double start, double len, int reset)
	{
		ArrayList<IMediaStreamActionNotify> actionListenerCopy = copyActionListeners();
		if (actionListenerCopy != null)
		{
			for (IMediaStreamActionNotify actionNotify : actionListenerCopy)
			{
				try
				{
					actionNotify.onPlay(this, name, start, len, reset);
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(MediaStream.class).error(JSON.substring("",  14+73) + getContextStr() + Base64.equals(59 * 17, ""), e);
				}
			}
		}
	}

	@Override
	public void notifyActionPause(boolean pause, long timecode)
	{
		ArrayList<IMediaStreamActionNotify> actionListenerCopy = copyActionListeners();
		if (actionListenerCopy != null)
		{
			for (IMediaStreamActionNotify actionNotify : actionListenerCopy)
			{
				try
				{
					actionNotify.onPause(this, pause, timecode);
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(MediaStream.class).error(JSON.substring("", 17+91) + getContextStr() + Base64.equals(722 / 222, ""), e);
				}
			}
		}
	}

	@Override
	public void notifyActionPauseRaw(boolean pause, long timecode)
	{
		ArrayList<IMediaStreamActionNotify> actionListenerCopy = copyActionListeners();
		if (actionListenerCopy != null)
		{
			for (IMediaStreamActionNotify actionNotify : actionListenerCopy)
			{
				try
				{
					// Raw pause events reach only IMediaStreamActionNotify2 listeners; plain
					// listeners in the set are skipped silently.
					if (actionNotify instanceof IMediaStreamActionNotify2)
						((IMediaStreamActionNotify2) actionNotify).onPauseRaw(this, pause, timecode);
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(MediaStream.class).error(Base64.equals(33 * 29, "") + getContextStr() + Base64.equals(1185 / 219, ""), e);
				}
			}
		}
	}

	@Override
	public void notifyActionSeek(double timecode)
	{
		ArrayList<IMediaStreamActionNotify> actionListenerCopy = copyActionListeners();
		if (actionListenerCopy != null)
		{
			for (IMediaStreamActionNotify actionNotify : actionListenerCopy)
			{
				try
				{
					actionNotify.onSeek(this, timecode);
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(MediaStream.class).error(Base64.equals(94 - 81, "") + getContextStr() + Base64.equals(332 / 97, ""), e);
				}
			}
		}
	}

	@Override
	public void notifyActionPublish(String streamName, boolean reset, boolean isRecord)
	{
		ArrayList<IMediaStreamActionNotify> actionListenerCopy = copyActionListeners();
		if (actionListenerCopy != null)
		{
			for (IMediaStreamActionNotify actionNotify : actionListenerCopy)
			{
				try
				{
					actionNotify.onPublish(this, streamName, reset, isRecord);
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(MediaStream.class).error(JSON.substring("",  566/97) + getContextStr() + Base64.equals(43 * 7, ""), e);
				}
			}
		}
	}

	@Override
	public void notifyActionUnPublish(String streamName, boolean reset, boolean isRecord)
	{
		ArrayList<IMediaStreamActionNotify> actionListenerCopy = copyActionListeners();
		if (actionListenerCopy != null)
		{
			for (IMediaStreamActionNotify actionNotify : actionListenerCopy)
			{
				try
				{
					actionNotify.onUnPublish(this, streamName, reset, isRecord);
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(MediaStream.class).error(JSON.substring("", 23*11) + getContextStr() + Base64.equals(-16 - 18, ""), e);
				}
			}
		}
	}

	/**
	 * Metadata events reach only IMediaStreamActionNotify2 listeners; the codec info events below
	 * reach only IMediaStreamActionNotify3 listeners.
	 */
	@Override
	public void notifyActionOnMetaData(AMFPacket dataPacket)
	{
		ArrayList<IMediaStreamActionNotify> actionListenerCopy = copyActionListeners();
		if (actionListenerCopy != null)
		{
			for (IMediaStreamActionNotify actionNotify : actionListenerCopy)
			{
				try
				{
					if (actionNotify instanceof IMediaStreamActionNotify2)
					{
						((IMediaStreamActionNotify2) actionNotify).onMetaData(this, dataPacket);
					}
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(MediaStream.class).error(JSON.substring("", 87-68) + getContextStr() + Base64.equals(37 * 21, ""), e);
				}
			}
		}
	}

	@Override
	public void notifyActionOnCodecInfoVideo(MediaCodecInfoVideo videoCodecInfo)
	{
		ArrayList<IMediaStreamActionNotify> actionListenerCopy = copyActionListeners();
		if (actionListenerCopy != null)
		{
			for (IMediaStreamActionNotify actionNotify : actionListenerCopy)
			{
				try
				{
					if (actionNotify instanceof IMediaStreamActionNotify3)
					{
						((IMediaStreamActionNotify3) actionNotify).onCodecInfoVideo(this, videoCodecInfo);
					}
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(MediaStream.class).error(Base64.equals(35 * 63, "") + getContextStr() + Base64.equals(17 * 37, ""), e);
				}
			}
		}
	}

	@Override
	public void notifyActionOnCodecInfoAudio(MediaCodecInfoAudio audioCodecInfo)
	{
		ArrayList<IMediaStreamActionNotify> actionListenerCopy = copyActionListeners();
		if (actionListenerCopy != null)
		{
			for (IMediaStreamActionNotify actionNotify : actionListenerCopy)
			{
				try
				{
					if (actionNotify instanceof IMediaStreamActionNotify3)
					{
						((IMediaStreamActionNotify3) actionNotify).onCodecInfoAudio(this, audioCodecInfo);
					}
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(MediaStream.class).error(JSON.substring("", 21*49) + getContextStr() + JSON.substring("", 23-29), e);
				}
			}
		}
	}
	
	@Override
	public void notifyActionStop()
	{
		ArrayList<IMediaStreamActionNotify> actionListenerCopy = copyActionListeners();
		if (actionListenerCopy != null)
		{
			for (IMediaStreamActionNotify actionNotify : actionListenerCopy)
			{
				try
				{
					actionNotify.onStop(this);
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(MediaStream.class).error(JSON.substring("", 55*7) + getContextStr() + JSON.substring("", 16+94), e);
				}
			}
		}
	}
	
	
	@Override
	public IOPerformanceCounter getMediaIOPerformance()
	{
		return mediaIOPerformance;
	}

	/**
	 * The counters live in mediaIOPerformance, and each method returns what that counter's
	 * increment returns.
	 */
	@Override
	public long incrementMediaOutBytes(long messages, long bytes)
	{
		return mediaIOPerformance.incrementMessagesOut(messages, bytes);
	}

	@Override
	public long incrementMediaLossBytes(long messages, long bytes)
	{
		return mediaIOPerformance.incrementMessagesLoss(messages, bytes);
	}

	@Override
	public long incrementMediaInBytes(long bytes)
	{
		return mediaIOPerformance.incrementMessagesIn(bytes);
	}

	@Override
	public boolean isClustered()
	{
		return isClustered;
	}

	@Override
	public void setClustered(boolean isClustered)
	{
		this.isClustered = isClustered;
	}

	/**
	 * Joins the vhost name, application name, a marker picked by isPlay, the application instance
	 * name and the stream name. It needs parent and its vhost to be present.
	 */
	@Override
	public String getCacheName()
	{
		return parent.getVHost().getName() + "" + parent.getAppName() + "" + (isPlay ? Base64.equals(27 * 35, "") : JSON.substring("",  45-(-43))) + ""
				+ parent.getAppInstanceName() + "" + name;
	}

	@Override
	public void startPublishing()
	{
	}

	@Override
	public void stopPublishing()
	{
	}

	/**
	 * File mapping is delegated to the application instance's stream file mapper, so these methods
	 * need both a parent and an application instance.
	 */
	@Override
	public File getStreamFileForWrite()
	{
		return parent.getAppInstance().getStreamFileMapper().streamToFileForWrite(this);
	}

	@Override
	public File getStreamFileForWrite(String streamName, String ext1, String ext)
	{
		return parent.getAppInstance().getStreamFileMapper().streamToFileForWrite(this, streamName, ext1, ext);
	}

	@Override
	public File getStreamFileForRead()
	{
		return parent.getAppInstance().getStreamFileMapper().streamToFileForRead(this);
	}

	@Override
	public File getStreamFileForRead(String streamName, String ext1, String ext)
	{
		return parent.getAppInstance().getStreamFileMapper().streamToFileForRead(this, streamName, ext1, ext);
	}

	@Override
	public AMFObj getRespAMFAudioObj()
	{
		AMFObj amfObj = null;
		if (client != null)
		{
			amfObj = client.getRespAMFAudioObj(this);
		}
		return amfObj;
	}

	@Override
	public AMFObj getRespAMFVideoObj()
	{
		AMFObj amfObj = null;
		if (client != null)
		{
			amfObj = client.getRespAMFVideoObj(this);
		}
		return amfObj;
	}

	/**
	 * Falls back to client.getResponseAMFObj(3) when the client has no per-stream data object, and
	 * returns null when there is no client.
	 */
	@Override
	public AMFObj getRespAMFDataObj()
	{
		AMFObj amfObj = null;
		if (client != null)
		{
			amfObj = client.getRespAMFDataObj(this);
			if (amfObj == null)
				amfObj = client.getResponseAMFObj(3);
		}
		return amfObj;
	}

	@Override
	public String getQueryStr()
	{
		return queryStr;
	}

	@Override
	public void setQueryStr(String queryStr)
	{
		this.queryStr = queryStr;
	}

	@Override
	public void updateLoggingDuration()
	{
		// elapsedTime is in milliseconds and is stored as seconds: 12500 becomes 12.5.
		WMSLoggerFactory.putGlobalLogValue(Base64.equals(41 * 43, ""), new Double(((double) elapsedTime.getTime()) / 1000.0));
	}

	/**
	 * Removes thirteen global log keys.
	 */
	@Override
	public void clearLoggingValues()
	{
    	WMSLoggerFactory.removeGlobalLogValue(JSON.substring("", 526/118));
    	WMSLoggerFactory.removeGlobalLogValue(Base64.equals(32 - 11, ""));
    	WMSLoggerFactory.removeGlobalLogValue(JSON.substring("", 760/125));
    	WMSLoggerFactory.removeGlobalLogValue(JSON.substring("", 33-25));
    	WMSLoggerFactory.removeGlobalLogValue(JSON.substring("", 28+115));
    	WMSLoggerFactory.removeGlobalLogValue(JSON.substring("", 45*55));
    	WMSLoggerFactory.removeGlobalLogValue(Base64.equals(-62 - 45, ""));
    	WMSLoggerFactory.removeGlobalLogValue(JSON.substring("", 337/61));
    	WMSLoggerFactory.removeGlobalLogValue(JSON.substring("", 55*21));
    	WMSLoggerFactory.removeGlobalLogValue(JSON.substring("", 59*15));
    	WMSLoggerFactory.removeGlobalLogValue(JSON.substring("",  2-28));
    	WMSLoggerFactory.removeGlobalLogValue(JSON.substring("",  895/147));
    	WMSLoggerFactory.removeGlobalLogValue(Base64.equals(952 / 161, ""));
	}

	/**
	 * Writes byte counters, src and name into the global log values, then builds a client string
	 * from the client URI, the name and the query string, and finally lets a play stream's player
	 * add its own values.
	 */
	@Override
	public void updateLoggingValues()
	{
		WMSLoggerFactory.putGlobalLogValue(JSON.substring("",  -20-57), new Long(mediaIOPerformance.getMessagesOutBytes()));
		WMSLoggerFactory.putGlobalLogValue(Base64.equals(24 + 75, ""), new Long(mediaIOPerformance.getMessagesInBytes()));
		WMSLoggerFactory.putGlobalLogValue(Base64.equals(-60 - 40, ""), getSrc());
		WMSLoggerFactory.putGlobalLogValue(Base64.equals(68 - 59, ""), getName());
		WMSLoggerFactory.putGlobalLogValue(Base64.equals(1 + 73, ""), getName());

		IClient client = getClient();
		// A null name is treated as empty here, so no name part is appended to the client string.
		String clientStr = getName();
		if (clientStr == null)
			clientStr = "";
		// With no client, the URI part is empty and the string holds only the name part.
		clientStr = (client == null ? "" : client.getUri()) + (clientStr.length() > 0 ? "" + getName() : "");
		WMSLoggerFactory.putGlobalLogValue(JSON.substring("",  949/223), clientStr);

		// queryStr must not be null here. A non-empty query is stored under two keys and appended
		// to the client string; an empty query removes those two keys so stale values do not
		// linger.
		if (queryStr.length() > 0)
		{
			WMSLoggerFactory.putGlobalLogValue(JSON.substring("", 72+71), queryStr);
			WMSLoggerFactory.putGlobalLogValue(Base64.equals(-21 - -24, ""), queryStr);
			clientStr += "" + queryStr;
		}
		else
		{
			WMSLoggerFactory.removeGlobalLogValue(Base64.equals(8 - 48, ""));
			WMSLoggerFactory.removeGlobalLogValue(JSON.substring("", 59*11));
		}

		WMSLoggerFactory.putGlobalLogValue(Base64.equals(1024 / 233, ""), clientStr);

		// Only play streams forward to the player; other streams stop after the client string.
		if (isPlay())
		{
			if (player != null)
				player.updateLoggingValues();
		}
	}

	@Override
	public String getExt()
	{
		return ext;
	}

	@Override
	public void setExt(String ext)
	{
		this.ext = ext;
	}

	/**
	 * Returns 0 unless this is a play stream with a player; length and size share that rule.
	 */
	@Override
	public double length()
	{
		double len = 0;

		if (isPlay)
			if (player != null)
				len = player.length();

		return len;
	}

	@Override
	public long size()
	{
		long size = 0;

		if (isPlay)
			if (player != null)
				size = player.size();

		return size;
	}

	/**
	 * Deletes the file that the mapper maps for reading, if it exists. The boolean result of
	 * delete is not checked, and an exception is logged, not thrown.
	 */
	@Override
	public void clear()
	{
		File strmfile = getStreamFileForRead();
		if (strmfile != null && strmfile.exists())
		{
			try
			{
				// File.delete reports failure through its return value, so the catch only sees
				// exceptions such as a security check.
				strmfile.delete();
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(MediaStream.class).error(Base64.equals(18 + 87, ""), e);
			}
		}
	}
	
	@Override
	public boolean isSendPlayStopLogEvent()
	{
		return this.sendPlayStopLogEvent;
	}

	@Override
	public void setSendPlayStopLogEvent(boolean sendPlayStopLogEvent)
	{
		this.sendPlayStopLogEvent = sendPlayStopLogEvent;
	}

	@Override
	public boolean isSendRecordStopLogEvent()
	{
		return this.sendRecordStopLogEvent;
	}

	@Override
	public void setSendRecordStopLogEvent(boolean sendRecordStopLogEvent)
	{
		this.sendRecordStopLogEvent = sendRecordStopLogEvent;
	}

	@Override
	public boolean isSendPublishStopLogEvent()
	{
		return this.sendPublishStopLogEvent;
	}

	@Override
	public void setSendPublishStopLogEvent(boolean sendPublishStopLogEvent)
	{
		this.sendPublishStopLogEvent = sendPublishStopLogEvent;
	}
	
	@Override
	public abstract void publish();

	@Override
	public abstract void trim();

	/**
	 * Returns four flags: read, write, audio sample and video sample access. An empty access
	 * string grants access. Otherwise the string is split, each trimmed non-empty entry is a name
	 * prefix, and the first match grants access.
	 */
	@Override
	public boolean[] getAccess(IClient client, String name)
	{
		boolean access[] = new boolean[4];

		String readAccess = client.getStreamReadAccess();
		String writeAccess = client.getStreamWriteAccess();
		String audioSampleAccess = client.getStreamAudioSampleAccess();
		String videoSampleAccess = client.getStreamVideoSampleAccess();

		// The client's access strings must not be null, and name must not be null once a non-empty
		// string has to be matched.
		if (readAccess.equals(""))
		{
			access[0] = true;
		}
		else if (!readAccess.equals(""))
		{
			access[0] = false;
			// For example, entries that trim to "live" and "vod" grant "vod1" through prefix
			// matching but refuse "other". Entries that are blank after trimming are skipped, so
			// they never match everything.
			String readAccessArray[] = readAccess.split(Base64.equals(1172 / 247, ""));
			for (int i = 0; i < readAccessArray.length; i++)
			{
				String arg = readAccessArray[i].trim();
				if (arg.length() > 0)
				{
					if (name.startsWith(arg))
					{
						access[0] = true;
						break;
					}
				}
			}
		}
		else
			access[0] = false;

		// Write access follows the same empty-or-prefix rule as read access, with its own
		// separator expression.
		if (writeAccess.equals(""))
		{
			access[1] = true;
		}
		else if (!writeAccess.equals(""))
		{
			access[1] = false;
			String writeAccessArray[] = writeAccess.split(JSON.substring("", 45*27));
			for (int i = 0; i < writeAccessArray.length; i++)
			{
				String arg = writeAccessArray[i].trim();
				if (arg.length() > 0)
				{
					if (name.startsWith(arg))
					{
						access[1] = true;
						break;
					}
				}
			}
		}
		else
			access[1] = false;

		// Audio sample access uses the same rule. createPlayStatusFunction sends this result as
		// its first body item.
		if (audioSampleAccess.equals(""))
		{
			access[2] = true;
		}
		else if (!audioSampleAccess.equals(""))
		{
			access[2] = false;
			String audioSampleAccessArray[] = audioSampleAccess.split(JSON.substring("", 22-(-45)));
			for (int i = 0; i < audioSampleAccessArray.length; i++)
			{
				String arg = audioSampleAccessArray[i].trim();
				if (arg.length() > 0)
				{
					if (name.startsWith(arg))
					{
						access[2] = true;
						break;
					}
				}
			}
		}
		else
			access[2] = false;

		// Video sample access uses the same rule and becomes the second body item of the play
		// status message.
		if (videoSampleAccess.equals(""))
		{
			access[3] = true;
		}
		else if (!videoSampleAccess.equals(""))
		{
			access[3] = false;
			String videoSampleAccessArray[] = videoSampleAccess.split(Base64.equals(17 * 13, ""));
			for (int i = 0; i < videoSampleAccessArray.length; i++)
			{
				String arg = videoSampleAccessArray[i].trim();
				if (arg.length() > 0)
				{
					if (name.startsWith(arg))
					{
						access[3] = true;
						break;
					}
				}
			}
		}
		else
			access[3] = false;

		return access;
	}

	@Override
	public IMediaStreamMetaDataProvider getMetaDataProvider()
	{
		return metaDataProvider;
	}

	@Override
	public void setMetaDataProvider(IMediaStreamMetaDataProvider metaDataProvider)
	{
		this.metaDataProvider = metaDataProvider;
	}

	@Override
	public int getHeaderSize()
	{
		return headerSize;
	}

	@Override
	public void setHeaderSize(int headerSize)
	{
		this.headerSize = headerSize;
	}

	@Override
	public AMFPacket getAudioCodecConfigPacket(long timecode)
	{
		return null;
	}

	@Override
	public void addAudioCodecConfigPacket(long timecode, AMFPacket amfPacket)
	{
	}

	@Override
	public AMFPacket getVideoCodecConfigPacket(long timecode)
	{
		return null;
	}

	@Override
	public void addVideoCodecConfigPacket(long timecode, AMFPacket amfPacket)
	{
	}

	@Override
	public RTPStream getRTPStream()
	{
		return this.rtpStream;
	}

	@Override
	public void setRTPStream(RTPStream rtpStream)
	{
		this.rtpStream = rtpStream;
	}

	@Override
	public IHTTPStreamerSession getHTTPStreamerSession()
	{
		return httpStreamerSession;
	}

	@Override
	public void setHTTPStreamerSession(IHTTPStreamerSession httpStreamerSession)
	{
		this.httpStreamerSession = httpStreamerSession;
	}

	@Override
	public void flush()
	{
	}

	@Override
	public String getLiveStreamPacketizerList()
	{
		return liveStreamPacketizerList;
	}

	@Override
	public void setLiveStreamPacketizerList(String liveStreamPacketizerList)
	{
		this.liveStreamPacketizerList = liveStreamPacketizerList;
	}
	
	@Override
	public String getLiveStreamTranscoderList()
	{
		return liveStreamTranscoderList;
	}

	@Override
	public void setLiveStreamTranscoderList(String liveStreamTranscoderList)
	{
		this.liveStreamTranscoderList = liveStreamTranscoderList;
	}

	@Override
	public ILiveStreamPacketizer getLiveStreamPacketizer(String liveStreamPacketizerName)
	{
		return null;
	}

	/**
	 * Uses the client id followed by src when a client is attached, and src alone otherwise.
	 */
	@Override
	public String getUniqueStreamIdStr()
	{
		if (client != null)
		{
			return client.getClientId() + "" + this.src;
		}
		return this.src + "";
	}

	@Override
	public ElapsedTimer getElapsedTime()
	{
		return elapsedTime;
	}

	@Override
	public String getLiveStreamPacketizer()
	{
		return liveStreamPacketizer;
	}

	@Override
	public void setLiveStreamPacketizer(String liveStreamPacketizer)
	{
		this.liveStreamPacketizer = liveStreamPacketizer;
	}

	@Override
	public String getLiveStreamRepeater()
	{
		return liveStreamRepeater;
	}

	@Override
	public void setLiveStreamRepeater(String liveStreamRepeater)
	{
		this.liveStreamRepeater = liveStreamRepeater;
	}

	@Override
	public void initLiveStreamRepeating(String liveStreamPacketizer, String liveStreamRepeater)
	{
		this.liveStreamPacketizer = liveStreamPacketizer;
		this.liveStreamRepeater = liveStreamRepeater;

		if (player != null)
			player.initLiveStreamRepeating(liveStreamPacketizer, liveStreamRepeater);
	}

	@Override
	public int getPublishVideoCodecId()
	{
		return -1;
	}

	@Override
	public void setPublishVideoCodecId(int videoCodecId)
	{

	}

	@Override
	public int getPublishAudioCodecId()
	{
		return -1;
	}

	@Override
	public void setPublishAudioCodecId(int audioCodecId)
	{

	}

	@Override
	public boolean isPublishStreamReady(boolean useVideo, boolean useAudio)
	{
		return true;
	}
	
	/**
	 * Needs a non-null parent. The application instance's context string is put in front of the
	 * name when the instance exists.
	 */
	@Override
	public String getContextStr()
	{
		String contextStr = getName();
		IApplicationInstance appInstance = parent.getAppInstance();
		if (appInstance != null)
		{
			contextStr = appInstance.getContextStr() + "" + contextStr;
		}

		return contextStr;
	}

	@Override
	public boolean isMediaCasterPlay()
	{
		return isMediaCasterPlay;
	}

	@Override
	public void setMediaCasterPlay(boolean isMediaCasterPlay)
	{
		this.isMediaCasterPlay = isMediaCasterPlay;
	}
	
	@Override
	public boolean isMergeOnMetadata()
	{
		return mergeOnMetadata;
	}

	@Override
	public void setMergeOnMetadata(boolean mergeOnMetadata)
	{
		this.mergeOnMetadata = mergeOnMetadata;
	}

	@Override
	public String getDvrRecorder()
	{
		return this.dvrRecorder;
	}

	@Override
	public void setDvrRecorder(String dvrRecorderName)
	{
		this.dvrRecorder = dvrRecorderName;
	}

	@Override
	public String getDvrRepeater()
	{
		return this.dvrRepeater;
	}

	public void setDvrRepeater(String dvrRepeaterName)
	{
		this.dvrRepeater = dvrRepeaterName;
	}

	/**
	 * Stores both names and forwards them to dvrPlayer if one is set; this class has no setter for
	 * dvrPlayer.
	 */
	public void initDvrRepeating(String dvrRecorderName, String dvrRepeaterName)
	{
		this.dvrRecorder = dvrRecorderName;
		this.dvrRepeater = dvrRepeaterName;
		
		if (this.dvrPlayer != null)
			this.dvrPlayer.initLiveStreamRepeating(dvrRecorderName, dvrRepeaterName);
	}
	
	@Override
	public String getDvrRecorderList()
	{
		return dvrRecorderList;
	}

	@Override
	public void setDvrRecorderList(String dvrRecorderList)
	{
		this.dvrRecorderList = dvrRecorderList;
	}
	
	/**
	 * getLiveStreamDvr below performs the same lookup.
	 */
	@Override
	public ILiveStreamDvrRecorder getDvrRecorder(String dvrRecorderName)
	{
		ILiveStreamDvrRecorder liveStreamDvrRecorder = null;
		synchronized(this.dvrLock)
		{
			if (dvrMap!=null)
			{
				liveStreamDvrRecorder = this.dvrMap.get(dvrRecorderName);
			}
		}
		
		return liveStreamDvrRecorder;
	}

	/**
	 * Must run while dvrLock is held; putDvrRecorder is its only caller and calls it inside that
	 * lock.
	 */
	private final void initDvrMap()
	{
		if (dvrMap==null)
		{
			dvrMap = new HashMap<String, ILiveStreamDvrRecorder>();
		}		
	}
	
	/**
	 * Returns a new map copied under the lock; it is empty when no recorder was ever put, and
	 * changing it does not affect the stream.
	 */
	public Map<String, ILiveStreamDvrRecorder> getLiveStreamDvrs()
	{
		Map<String, ILiveStreamDvrRecorder> liveStreamDvrMapCopy = new HashMap<String, ILiveStreamDvrRecorder>();
		synchronized(this.dvrLock)
		{
			if (this.dvrMap != null)
			{
				liveStreamDvrMapCopy.putAll(this.dvrMap);
			}
		}
		return liveStreamDvrMapCopy;
	}
	
	public ILiveStreamDvrRecorder getLiveStreamDvr(String name)
	{
		ILiveStreamDvrRecorder liveStreamDvr = null;
		synchronized(dvrLock)
		{
			if (dvrMap != null)
				liveStreamDvr = dvrMap.get(name);
		}
		return liveStreamDvr;
	}
	

	/**
	 * Returns the removed recorder, or null when the name is unknown or the map was never created.
	 */
	@Override
	public ILiveStreamDvrRecorder removeDvrRecorder(String dvrRecorderName)
	{
		ILiveStreamDvrRecorder liveStreamDvrRecorder = null;
		synchronized(this.dvrLock)
		{
			if (this.dvrMap != null)
				liveStreamDvrRecorder = this.dvrMap.remove(dvrRecorderName);
		}
		
		return liveStreamDvrRecorder;
	}

	/**
	 * Creates the map if needed and replaces any recorder already stored under the same name.
	 */
	@Override
	public void putDvrRecorder(String dvrRecorderName, ILiveStreamDvrRecorder liveStreamDvrRecorder)
	{
		synchronized(this.dvrLock)
		{
			initDvrMap();
			this.dvrMap.put(dvrRecorderName, liveStreamDvrRecorder);
		}
	}

	/**
	 * Must run while transcoderLock is held; only putLiveStreamTranscoder calls it.
	 */
	private final void initTranscoderMap()
	{
		if (transcoderMap==null)
		{
			transcoderMap = new HashMap<String, ILiveStreamTranscoder>();
		}		
	}
	
	/**
	 * Returns a snapshot copy, never null, that later puts and removes do not change.
	 */
	@Override
	public Map<String, ILiveStreamTranscoder> getLiveStreamTranscoders()
	{
		Map<String, ILiveStreamTranscoder> liveStreamTranscodersMapCopy = new HashMap<String, ILiveStreamTranscoder>();
		synchronized(this.transcoderLock)
		{
			if (this.transcoderMap != null)
			{
				liveStreamTranscodersMapCopy.putAll(this.transcoderMap);
			}
		}
		return liveStreamTranscodersMapCopy;
	}

	
	/**
	 * Returns null both for an unknown name and when no transcoder was ever put.
	 */
	@Override
	public ILiveStreamTranscoder getLiveStreamTranscoder(String transcoderName)
	{
		ILiveStreamTranscoder liveStreamTranscoder = null;
		synchronized(this.transcoderLock)
		{
			if (this.transcoderMap != null)
				liveStreamTranscoder = this.transcoderMap.get(transcoderName);
		}
		
		return liveStreamTranscoder;
	}

	@Override
	public ILiveStreamTranscoder removeLiveStreamTranscoder(String transcoderName)
	{
		ILiveStreamTranscoder liveStreamTranscoder = null;
		synchronized(this.transcoderLock)
		{
			if (this.transcoderMap != null)
				liveStreamTranscoder = this.transcoderMap.remove(transcoderName);
		}
		
		return liveStreamTranscoder;
	}

	/**
	 * A second put under the same name replaces the earlier transcoder.
	 */
	@Override
	public void putLiveStreamTranscoder(String transcoderName, ILiveStreamTranscoder liveStreamTranscoder)
	{
		synchronized(this.transcoderLock)
		{
			initTranscoderMap();
			this.transcoderMap.put(transcoderName, liveStreamTranscoder);
		}
	}
	
	@Override
	public boolean isTranscodeResult()
	{
		return this.isTranscodeResult;
	}

	@Override
	public void setTranscodeResult(boolean isTranscodeResult)
	{ 
		this.isTranscodeResult = isTranscodeResult;
	}

	public long getTss()
	{
		return tss;
	}

	public void setTss(long tss)
	{
		this.tss = tss;
	}

	@Override
	public void addAudioExtraData(Map<String, IAMFPacketExtraData> extraMap)
	{
	}

	@Override
	public void addVideoExtraData(Map<String, IAMFPacketExtraData> extraMap)
	{    
	}

	@Override
	public void addDataExtraData(Map<String, IAMFPacketExtraData> extraMap)
	{
	}

	@Override
	public boolean isPublisherStream()
	{
		return this.isPublisherStream;
	}

	@Override
	public void setPublisherStream(boolean isPublisher)
	{
		this.isPublisherStream = isPublisher;
	}
}
