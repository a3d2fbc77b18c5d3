/*
 * Declares what a virtual host offers its callers. That covers its lifecycle from a config file
 * name through shutdown, suspending and unbinding host ports, clients looked up, removed or killed
 * by int id, and applications loaded, started or shut down by name. It also has getter and setter
 * pairs for pool sizes, timeouts, idle checks and path limits, and accessors for the host's
 * streaming lists, contexts and listeners. It fixes the shared numeric codes for license counter
 * slots, per-protocol counter slots, video and audio codecs, file formats and message content
 * types. Every field here is implicitly public static final.
 */
package com.lanteza.wms.vhost;

import com.lanteza.io.IOScheduler;
import com.lanteza.util.IOPerformanceCounter;
import com.lanteza.util.NoMBean;
import com.lanteza.wms.application.IApplication;
import com.lanteza.wms.application.IApplicationNotify;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.authentication.AuthenticationList;
import com.lanteza.wms.client.ConnectionCounter;
import com.lanteza.wms.client.ConnectionCounterSimple;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.dvr.model.DvrStoreList;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerContext;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerList;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerAdapter;
import com.lanteza.wms.livestreamrecord.manager.ILiveStreamRecordManager;
import com.lanteza.wms.mediacaster.MediaCasterList;
import com.lanteza.wms.mediacaster.MediaCasterSettings;
import com.lanteza.wms.pushpublish.model.PushPublishContext;
import com.lanteza.wms.rtp.model.RTPContext;
import com.lanteza.wms.rtp.transport.RTPUDPDatagramConfig;
import com.lanteza.wms.rtp.transport.UDPTransportManager;
import com.lanteza.wms.stream.MediaReaderList;
import com.lanteza.wms.stream.MediaWriterList;
import com.lanteza.wms.stream.livedvr.DvrRecorderList;
import com.lanteza.wms.stream.livepacketizer.LiveStreamPacketizerList;
import com.lanteza.wms.stream.livetranscoder.LiveStreamTranscoderList;
import com.lanteza.wms.timedtext.cea608.CEACaptionConversionContext;
import com.lanteza.wms.timedtext.model.TimedTextProviderConfiguration;
import com.lanteza.wms.transcoder.vod.TranscoderVODContext;
import com.lanteza.wms.util.IIdleWorkerNotify;
import com.lanteza.wms.util.IdleWorkersUtil;

import edu.emory.mathcs.backport.java.util.concurrent.locks.WMSReadWriteLock;

import java.util.List;
import java.util.Map;
import java.util.Properties;

public interface IVHost {
	/**
	 * Name string that marks the default virtual host.
	 */
	public static final String VHOST_DEFAULT = "_defaultVHost_";

	/**
	 * License counter slots are dense indices 0 through 19, so an array of length
	 * LICENSECOUNTER_TOTAL has exactly one cell per slot. A new slot must take the next index and
	 * raise the total to match.
	 */
	public static final int LICENSECOUNTER_PUBLISHER = 0;
	public static final int LICENSECOUNTER_TRANSCODE_DECODE = 1;
	public static final int LICENSECOUNTER_TRANSCODE_ENCODE = 2;
	public static final int LICENSECOUNTER_NDVR = 3;
	public static final int LICENSECOUNTER_DRM_EZDRM_LIVE = 4;
	public static final int LICENSECOUNTER_DRM_EZDRM_VOD = 5;
	public static final int LICENSECOUNTER_DRM_VERIMATRIX_LIVE = 6;
	public static final int LICENSECOUNTER_DRM_VERIMATRIX_VOD = 7;
	public static final int LICENSECOUNTER_PUBLISHERTRANSCODER = 8;
	public static final int LICENSECOUNTER_DRM_BUYDRM_LIVE = 9;
	public static final int LICENSECOUNTER_DRM_BUYDRM_VOD = 10;
	public static final int LICENSECOUNTER_TRANSCODE_DECODEPOLLING = 11;
	public static final int LICENSECOUNTER_TRANSCODE_ENCODEPOLLING = 12;
	public static final int LICENSECOUNTER_TRANSCODE_STREAMNAMES = 13;
	public static final int LICENSECOUNTER_TRANSCODE_DECODECOUNTAUDIO = 14;
	public static final int LICENSECOUNTER_TRANSCODE_DECODECOUNTVIDEO = 15;
	public static final int LICENSECOUNTER_TRANSCODE_DECODECOUNTAUDIOVIDEO = 16;
	public static final int LICENSECOUNTER_TRANSCODE_ENCODECOUNTAUDIO = 17;
	public static final int LICENSECOUNTER_TRANSCODE_ENCODECOUNTVIDEO = 18;
	public static final int LICENSECOUNTER_TRANSCODE_ENCODECOUNTAUDIOVIDEO = 19;
	
	/**
	 * Equals the number of license slots (20), one past the highest index 19.
	 */
	public static final int LICENSECOUNTER_TOTAL = 20;
	/**
	 * Subset of six slot indices: 4, 5, 6, 7, 9 and 10. Slot 8 lies between them but is not
	 * listed, so a loop over this array never touches it.
	 */
	public static final int[] LICENSECOUNTERS_DRM = new int[] { IVHost.LICENSECOUNTER_DRM_EZDRM_LIVE, IVHost.LICENSECOUNTER_DRM_EZDRM_VOD,
			IVHost.LICENSECOUNTER_DRM_VERIMATRIX_LIVE, IVHost.LICENSECOUNTER_DRM_VERIMATRIX_VOD, IVHost.LICENSECOUNTER_DRM_BUYDRM_LIVE,
			IVHost.LICENSECOUNTER_DRM_BUYDRM_VOD };

	/**
	 * Per-protocol slots 0 through 7, with COUNTER_TOTAL equal to their count of 8, following the
	 * same dense-index rule as the license slots.
	 */
	public static final int COUNTER_RTMP = 0;
	public static final int COUNTER_RTP = 1;
	public static final int COUNTER_HTTPCUPERTINO = 2;
	public static final int COUNTER_HTTPSMOOTH = 3;
	public static final int COUNTER_HTTPSANJOSE = 4;
	public static final int COUNTER_HTTPWEBM = 5;
	public static final int COUNTER_HTTPMPEGDASH = 6;
	public static final int COUNTER_HTTPDVRCHUNKS = 7;
	public static final int COUNTER_TOTAL = 8;

	/**
	 * Video codec ids use -1 for unknown, and the known ids run from 2 to 12, so 0 and 1 are not
	 * video codes here.
	 */
	public static final int CODEC_VIDEO_UNKNOWN = -1;
	public static final int CODEC_VIDEO_SPARK = 2;
	public static final int CODEC_VIDEO_SCREEN = 3;
	public static final int CODEC_VIDEO_VP6 = 4;
	public static final int CODEC_VIDEO_VP6A = 5;
	public static final int CODEC_VIDEO_SCREEN2 = 6;
	public static final int CODEC_VIDEO_H264 = 7;
	public static final int CODEC_VIDEO_VP8 = 8;
	public static final int CODEC_VIDEO_H263 = 9;
	public static final int CODEC_VIDEO_MPEG4 = 10;
	public static final int CODEC_VIDEO_MPEG2 = 11;
	public static final int CODEC_VIDEO_H265 = 12;

	/**
	 * Audio codec ids, with -1 for unknown. Two pairs share a number: PCM_SWF and AC3 are both 1,
	 * and RESERVED and VORBIS are both 9, so the names in a pair compare equal and the number
	 * alone can't tell which was meant.
	 */
	public static final int CODEC_AUDIO_UNKNOWN = -1;
	public static final int CODEC_AUDIO_PCM_BE = 0;
	public static final int CODEC_AUDIO_PCM_SWF = 1;
	public static final int CODEC_AUDIO_AC3 = 1;
	public static final int CODEC_AUDIO_MP3 = 2;
	public static final int CODEC_AUDIO_PCM_LE = 3;
	public static final int CODEC_AUDIO_NELLYMOSER_16MONO = 4;
	public static final int CODEC_AUDIO_NELLYMOSER_8MONO = 5;
	public static final int CODEC_AUDIO_NELLYMOSER = 6;
	public static final int CODEC_AUDIO_G711_ALAW = 7;
	public static final int CODEC_AUDIO_G711_MULAW = 8;
	public static final int CODEC_AUDIO_RESERVED = 9;
	public static final int CODEC_AUDIO_VORBIS = 9;
	public static final int CODEC_AUDIO_AAC = 10;
	public static final int CODEC_AUDIO_SPEEX = 11;
	/**
	 * Jumps from 11 to 15, leaving 12 through 14 without an audio name.
	 */
	public static final int CODEC_AUDIO_MP3_8 = 15;

	/**
	 * Only one stream codec is known, 0, beside -1 for unknown.
	 */
	public static final int CODEC_STREAM_UNKNOWN = -1;
	public static final int CODEC_STREAM_MP2T = 0;

	/**
	 * File format ids skip 0: -1 is unknown, FLV is 1 and MP4 is 2.
	 */
	public static final int FILEFORMAT_UNKNOWN = -1;
	public static final int FILEFORMAT_FLV = 1;
	public static final int FILEFORMAT_MP4 = 2;

	/**
	 * Message content-type bytes, with 0x00 standing for unknown; 0x02 and 0x07 get no constant.
	 */
	public static final byte CONTENTTYPE_UKNOWN = 0x00;
	public static final byte CONTENTTYPE_SETCHUNKSIZE = 0x01;
	public static final byte CONTENTTYPE_WATCHDOG = 0x03;
	public static final byte CONTENTTYPE_BUFFERSIZE = 0x04;

	/**
	 * The (byte) casts change nothing here, because every value in this block fits in a signed
	 * byte, the largest being 0x7F.
	 */
	public static final byte CONTENTTYPE_ACKBANDWIDTH = (byte) 0x05;
	public static final byte CONTENTTYPE_SETBANDWIDTH = (byte) 0x06;

	public static final byte CONTENTTYPE_AUDIO = (byte) 0x08;
	public static final byte CONTENTTYPE_VIDEO = (byte) 0x09;
	/**
	 * Each unsuffixed name repeats the byte of its 0 form, while the 3 form has a byte of its own.
	 * For example, DATA and DATA0 are both 0x12 and DATA3 is 0x0F. Shared objects (0x13 and 0x10)
	 * and functions (0x14 and 0x11) follow the same pattern.
	 */
	public static final byte CONTENTTYPE_DATA = (byte) 0x12;
	public static final byte CONTENTTYPE_DATA0 = (byte) 0x12;
	public static final byte CONTENTTYPE_DATA3 = (byte) 0x0F;

	public static final byte CONTENTTYPE_SHAREDOBJECTS = (byte) 0x13;
	public static final byte CONTENTTYPE_SHAREDOBJECTS0 = (byte) 0x13;
	public static final byte CONTENTTYPE_SHAREDOBJECTS3 = (byte) 0x10;

	public static final byte CONTENTTYPE_FUNCTION = (byte) 0x14;
	public static final byte CONTENTTYPE_FUNCTION0 = (byte) 0x14;
	public static final byte CONTENTTYPE_MEDIACHUNK = (byte) 0x16;
	public static final byte CONTENTTYPE_FUNCTION3 = (byte) 0x11;
	/**
	 * 0x7F is Byte.MAX_VALUE, the top of the signed byte range.
	 */
	public static final byte CONTENTTYPE_PLAYCALLBACK = (byte) 0x7F;

	/**
	 * The configuration file is passed as a string, not as a parsed object.
	 */
	public void init(String vhostConfigFile);

	public void shutdown();

	public StreamList getStreamTypes();

	public String getProperty(String key);

	public int getClientTimeout();

	/**
	 * Ids are plain ints, the same type that getClient, removeClient and killClient take.
	 */
	public int getNextNetConnectionId();

	public IClient getClient(int id);

	/**
	 * Overload of getClient(int) that adds a setChained flag alongside the id.
	 */
	public IClient getClient(int id, boolean setChained);

	public void removeClient(int clientID);

	/**
	 * killClient and removeClient are separate operations on the same int id, while RTSP sessions
	 * are addressed by a string session id.
	 */
	public void killClient(int id);

	public void killRTSPSession(String sessionId);

	/**
	 * Applications are addressed by name. Whether one is loaded (isApplicationLoaded) and whether
	 * it exists (applicationExists) are asked separately.
	 */
	public IApplication getApplication(String appName);

	public boolean isApplicationLoaded(String appName);

	public String getHomePath();

	public WMSProperties getProperties();

	public WMSProperties getManagerProperties();

	/**
	 * Each pool size has its own getter and setter pair.
	 */
	public int getCoreTransportPoolSize();

	public void setCoreTransportPoolSize(int coreTransportPoolSize);

	public int getCoreHandlerPoolSize();

	public void setCoreHandlerPoolSize(int coreHandlerPoolSize);

	public int getFileIOPoolSize();

	public void setFileIOPoolSize(int fileIOPoolSize);

	public void setClientTimeout(int clientTimeout);

	public HostPortList getHostPortsList();

	/**
	 * Each of the three pool getters returns a ThreadPool, whose init builds a fixed-size executor
	 * of the given size.
	 */
	@NoMBean
	public ThreadPool getThreadPool();

	@NoMBean
	public ThreadPool getTransportThreadPool();

	@NoMBean
	public ThreadPool getHandlerThreadPool();

	public String getName();

	public void setAdminInterfaceHostPort(HostPort adminInterfaceHostPort);

	public int getClientCount();

	public int getNetConnectionProcessorCount();

	public void setNetConnectionProcessorCount(int netConnectionProcessorCount);

	/**
	 * Listeners are registered in add and remove pairs, for applications, acceptors and idle
	 * workers alike.
	 */
	public void addApplicationListener(IApplicationNotify listener);

	public void removeApplicationListener(IApplicationNotify listener);

	public void addAcceptorListener(IAcceptorNotify listener);

	public void removeAcceptorListener(IAcceptorNotify listener);

	public IOScheduler getIOScheduler();

	public IOPerformanceCounter getIoPerformanceCounter();

	/**
	 * Both the I/O and the connection counters come as a no-argument form plus a form taking an
	 * int index. The indexed connection form returns ConnectionCounterSimple rather than
	 * ConnectionCounter.
	 */
	public IOPerformanceCounter getIoPerformanceCounter(int index);

	public ConnectionCounter getConnectionCounter();

	public ConnectionCounterSimple getConnectionCounter(int index);

	/**
	 * Start date and running time come back as strings, with getTimeRunningSeconds giving the
	 * running time as a double.
	 */
	public String getDateStarted();

	public String getTimeRunning();

	public double getTimeRunningSeconds();

	public int getConnectionLimit();

	public MediaReaderList getMediaReaders();

	public MediaWriterList getMediaWriters();

	/**
	 * Raw Map with no type parameters, so callers must cast what they read from it.
	 */
	public Map getMp3TagMap();

	public CEACaptionConversionContext getCEACaptionConversionContext();

	public void updateLoggingDuration();

	public int getApplicationTimeout();

	public void setApplicationTimeout(int applicationTimeout);

	public int getPingTimeout();

	public void setPingTimeout(int pingTimeout);

	public int getValidationFrequency();

	public void setValidationFrequency(int validationFrequency);

	public int getMaximumPendingWriteBytes();

	public void setMaximumPendingWriteBytes(int maximumPendingWriteBytes);

	public int getMaximumPendingReadBytes();

	public void setMaximumPendingReadBytes(int maximumPendingReadBytes);

	public int getMaximumSetBufferTime();

	public void setMaximumSetBufferTime(int maximumSetBufferTime);

	/**
	 * Hands out the lock object itself rather than wrapping operations in it, so acquiring and
	 * releasing the lock in the right order is up to the caller.
	 */
	public WMSReadWriteLock getApplicationLock();

	/**
	 * The idle frequencies for clients, RTP, net connections and the overall check each have their
	 * own getter and setter.
	 */
	public int getClientIdleFrequency();

	public int getRTPIdleFrequency();

	public int getNetConnectionIdleFrequency();

	public int getIdleCheckFrequency();

	public void setClientIdleFrequency(int clientIdleFrequency);

	public void setRTPIdleFrequency(int rtpIdleFrequency);

	public void setNetConnectionIdleFrequency(int netConnectionIdleFrequency);

	public void setIdleCheckFrequency(int idleFrequency);

	public int getIdleWorkerCount();

	public void setIdleWorkerCount(int idleWorkersCount);

	public int getKeepAliveTimeout();

	public void setKeepAliveTimeout(int keepAliveTimeout);

	public void addIdleWorkerListener(IIdleWorkerNotify listener);

	public void removeIdleWorkerListener(IIdleWorkerNotify listener);

	public HostPortConfig getNetConnectionHostPortConfig();

	public MediaCasterSettings getMediaCasterSettings();

	public MediaCasterList getMediaCasterList();

	/**
	 * Raw Lists, with no element type declared.
	 */
	public List getApplicationNames();

	public List getApplicationFolderNames();

	public boolean applicationExists(String appname);

	public RTPContext getRTPContext();

	public HTTPStreamerContext getHTTPStreamerContext();

	public RTPUDPDatagramConfig getRTPDatagramConfigIncoming();

	public RTPUDPDatagramConfig getRTPDatagramConfigOutgoing();

	public AuthenticationList getAuthenticationList();

	public int getIdleMinimumWaitTime();

	public void setIdleMinimumWaitTime(int idleMinimumWaitTime);
	
	public IdleWorkersUtil getIdleWorkers();
	
	/**
	 * The shutting-down state is a flag with a public setter, so any caller can raise or clear it.
	 */
	public boolean isShuttingDown();
	
	public void setShuttingDown(boolean shuttingDown);
	
	public void reparentClient(IClient client);
	
	public Properties getDynamicLogProperties();
	public void setDynamicLogProperties(Properties props);

	public void shutdownApplication(String appName);

	/**
	 * Overload that adds a deepShutdown flag to the by-name shutdown.
	 */
	public void shutdownApplication(String appName, boolean deepShutdown);

	/**
	 * Unbinding and suspending all host ports are separate operations, and isSuspended reports the
	 * suspended state.
	 */
	public void unbindAllHostPorts();

	public void suspendAllHostPorts();
	
	/**
	 * Closes one host port, and the flag says whether its open connections are closed too.
	 */
	public void closeHostPort(HostPort hostPort, boolean closeConnections);
	
	public boolean isSuspended();

	/**
	 * Touch and start each come in two forms: one takes only the application name, the other adds
	 * an instance name.
	 */
	public boolean touchApplicationInstance(String appName);

	public boolean touchApplicationInstance(String appName, String instanceName);

	public boolean startApplicationInstance(String appName);

	public boolean startApplicationInstance(String appName, String instanceName);
	
	public UDPTransportManager getUDPTransportManager();

	// HTTPStreamerList methods
	public HTTPStreamerList getHTTPStreamerList();
	/**
	 * HTTP streamer adapters are stored and looked up by string name, and
	 * getHTTPStreamerAdapterIDs lists those names.
	 */
	public IHTTPStreamerAdapter getHTTPStreamerAdapter(String httpstreamerAdapterName);
	public void putHTTPStreamerAdapter(String httpstreamerAdapterName, IHTTPStreamerAdapter httpstreamerAdapter);
	public List<String> getHTTPStreamerAdapterIDs();

	// LiveStreamPacketizerList methods
	public LiveStreamPacketizerList getLiveStreamPacketizerList();

	public LiveStreamTranscoderList getLiveStreamTranscoderList();

	public TimedTextProviderConfiguration getTimedTextProviderConfig();

	/**
	 * Startup streams are StartupStream entries, each holding an application, a media caster type
	 * and a stream name. A boolean flag sits beside the start and stop calls.
	 */
	public List<StartupStream> getStartupStreams();
	public void addStartupStream(StartupStream startStream);
	public boolean isStartStarupStreams();
	public void setStartStarupStreams(boolean startStarupStreams);
	public void startStartupStreams();
	public void stopStartupStreams();
	
	// DvrRecorderList methods
	public DvrRecorderList getDvrRecorderList();

	// DvrStoreList Methods
	public DvrStoreList getDvrStoreList();

	public ILiveStreamRecordManager getLiveStreamRecordManager();
	
	/**
	 * Maps a stream file name to an int content type.
	 */
	public int getMediaReaderContentType(String streamFileName);
	
	/**
	 * Returns void, so results come back only through the boolean array the caller passes in.
	 */
	public void getProtocolUsage(boolean[] protocolUsageFlags);

	public TranscoderVODContext getTranscoderVODContext();

	/**
	 * The HTTP streamer and RTSP request paths each have a replaceable validator and a maximum
	 * path length.
	 */
	public IVHostHTTPStreamerRequestValidator getHTTPStreamerRequestValidator();

	public void setHTTPStreamerRequestValidator(IVHostHTTPStreamerRequestValidator httpStreamerRequestValidator);

	public int getHTTPStreamerMaxPathLen();
	public void setHTTPStreamerMaxPathLen(int httpStreamersMaxPathLen);
	
	public IVHostRTSPRequestValidator getRTSPRequestValidator();
	public void setRTSPRequestValidator(IVHostRTSPRequestValidator rtspRequestValidator);
	
	public int getRTSPMaxPathLen();
	public void setRTSPMaxPathLen(int rtspMaxPathLen);

	/**
	 * Returns a long rather than an int, unlike the other counts here.
	 */
	public long getLiveStreamTranscoderSessionCount();

	public PushPublishContext getPushPublishContext();

	/**
	 * The unidentified-session timeout and the startup-streams delay are plain int settings with
	 * setters.
	 */
	public int getUnidentifiedSessionTimeout();
	public void setUnidentifiedSessionTimeout(int unidentifiedSessionTimeout);
	
	public int getStartupStreamsDelayTime();
	public void setStartupStreamsDelayTime(int startupStreamsDelayTime);
	
	/**
	 * String keys declared after the methods; as interface fields they are static final all the
	 * same.
	 */
	public static final String ACCEPTORS_ACCEPTOR = "acceptor";
	public static final String ACCEPTORS_HANDLERADAPTER = "handlerAdapter";
}
