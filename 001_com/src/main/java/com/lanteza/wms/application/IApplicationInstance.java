/*
 * Declares the operations of one application instance, the type IApplication.getAppInstance()
 * returns; getApplication() leads back to the owner. Most members come in matched pairs: add and
 * remove calls for listeners, sessions, publishers and play streams, and get and set calls for
 * configuration values held as int or String. Alongside these are getters for groups of
 * WMSProperties, connection and I/O counters, and per-feature control objects. The notify methods
 * take the objects involved in an event and return nothing, and the counting methods come in
 * overall forms and per-name or per-protocol forms.
 */
package com.lanteza.wms.application;

import com.lanteza.util.IOPerformanceCounter;
import com.lanteza.wms.client.ConnectionCounter;
import com.lanteza.wms.client.ConnectionCounterSimple;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.client.IClientNotify;
import com.lanteza.wms.dvr.DvrApplicationContext;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.mediacache.model.MediaCacheSourceFilter;
import com.lanteza.wms.mediacaster.IMediaCasterNotify;
import com.lanteza.wms.mediacaster.IMediaCasterValidateMediaCaster;
import com.lanteza.wms.mediacaster.MediaCasterStreamMap;
import com.lanteza.wms.module.IModuleNotify;
import com.lanteza.wms.module.ModuleFunctions;
import com.lanteza.wms.module.ModuleList;
import com.lanteza.wms.pushpublish.model.IPushPublishSession;
import com.lanteza.wms.rtp.model.RTPSession;
import com.lanteza.wms.sharedobject.ISharedObjectNotify;
import com.lanteza.wms.stream.IMediaReader;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.IMediaStreamFileMapper;
import com.lanteza.wms.stream.IMediaStreamNotify;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.stream.livedvr.ILiveStreamDvrRecorder;
import com.lanteza.wms.stream.livedvr.ILiveStreamDvrRecorderControl;
import com.lanteza.wms.stream.livepacketizer.ILiveStreamPacketizer;
import com.lanteza.wms.stream.livepacketizer.ILiveStreamPacketizerControl;
import com.lanteza.wms.stream.livetranscoder.ILiveStreamTranscoder;
import com.lanteza.wms.stream.livetranscoder.ILiveStreamTranscoderControl;
import com.lanteza.wms.stream.livetranscoder.LiveStreamTranscoderApplicationContext;
import com.lanteza.wms.stream.publish.Publisher;
import com.lanteza.wms.vhost.IVHost;

import edu.emory.mathcs.backport.java.util.concurrent.locks.WMSReadWriteLock;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface IApplicationInstance
{
	/**
	 * Each add*Listener here has a remove*Listener taking the same listener type, so a listener
	 * can be taken off the way it was put on.
	 */
	public void addClientListener(IClientNotify listener);

	public void addHTTPStreamerSession(IHTTPStreamerSession session);

	public void addMediaCasterListener(IMediaCasterNotify listener);

	public void addMediaStreamListener(IMediaStreamNotify listener);

	public void addModuleListener(IModuleNotify listener);

	/**
	 * Adding takes the stream and a name, but removePlayStreamByName() takes only the stream.
	 */
	public void addPlayStreamByName(IMediaStream stream, String streamName);

	public void addPublisher(Publisher publisher);

	/**
	 * Adding and removePushPublishSession() both take the stream together with the session.
	 */
	public void addPushPublishSession(IMediaStream stream, IPushPublishSession session);

	/**
	 * Same shape as DatagramPortRange.createAllPorts(), its (min, max) constructor and
	 * isValid(port), though the signatures here do not name that class.
	 */
	public void addRTPIncomingDatagramPortAll();

	public void addRTPIncomingDatagramPortRange(int min, int max);

	public void addRTPSession(RTPSession rtpSession);

	/**
	 * Both adding and removeSharedObjectListener() take the persistent flag along with the
	 * listener.
	 */
	public void addSharedObjectListener(ISharedObjectNotify listener, boolean persistent);

	public boolean containsHTTPStreamer(String streamName);

	public boolean containsLiveStreamPacketizer(String packetzierName);

	/**
	 * Returns an array, while parseAllowDomains() takes a single String.
	 */
	public String[] getAllowDomains();

	public IApplication getApplication();

	public int getApplicationInstanceTouchTimeout();

	public int getApplicationTimeout();

	/**
	 * Two counts with no arguments, returned as int.
	 */
	public int getClientCount();

	public int getClientCountTotal();

	public int getClientIdleFrequency();

	/**
	 * The signatures do not say whether this list is a copy or live, nor which calls need the lock
	 * that getClientsLockObj() returns.
	 */
	public List<IClient> getClients();

	public WMSReadWriteLock getClientsLockObj();

	/**
	 * Like IApplication, the overload taking an int returns ConnectionCounterSimple.
	 */
	public ConnectionCounter getConnectionCounter();

	public ConnectionCounterSimple getConnectionCounter(int connectionType);

	public String getContextStr();

	public DvrApplicationContext getDvrApplicationContext();

	public WMSProperties getDvrProperties();

	public String getDvrRecorderList();

	/**
	 * The boolean create argument is the only difference from a plain lookup by class string.
	 */
	public IHTTPStreamerApplicationContext getHTTPStreamerApplicationContext(String httpStreamClass, boolean create);

	public String getHTTPStreamerList();

	public WMSProperties getHTTPStreamerProperties();

	/**
	 * Three forms of the HTTP streamer session count: a total, one protocol with one stream name,
	 * and a per-name map for one protocol.
	 */
	public int getHTTPStreamerSessionCount();

	public int getHTTPStreamerSessionCount(int protocol, String streamName);

	public Map<String, Integer> getHTTPStreamerSessionCountsByName(int protocol);

	public List<IHTTPStreamerSession> getHTTPStreamerSessions();

	/**
	 * An overall counter and one selected by an int protocol.
	 */
	public IOPerformanceCounter getIOPerformanceCounter();

	public IOPerformanceCounter getIOPerformanceCounter(int protocol);

	/**
	 * A long value, alongside touch(), which takes no arguments and returns nothing.
	 */
	public long getLastTouchTime();

	public ILiveStreamDvrRecorderControl getLiveStreamDvrRecorderControl();

	public ILiveStreamPacketizerControl getLiveStreamPacketizerControl();

	public String getLiveStreamPacketizerList();

	public WMSProperties getLiveStreamPacketizerProperties();

	public ILiveStreamTranscoderControl getLiveStreamTranscoderControl();

	public String getLiveStreamTranscoderList();

	public WMSProperties getManagerProperties();

	public int getMaxStorageDirDepth();

	public int getMaximumPendingReadBytes();

	public int getMaximumPendingWriteBytes();

	public int getMaximumSetBufferTime();

	public List<MediaCacheSourceFilter> getMediaCacheFilters();

	public WMSProperties getMediaCasterProperties();

	public MediaCasterStreamMap getMediaCasterStreams();

	public IMediaCasterValidateMediaCaster getMediaCasterValidator();

	public int getMediaReaderContentType(String streamExt);

	public WMSProperties getMediaReaderProperties();

	public WMSProperties getMediaWriterProperties();

	public int getMediacasterRTPRTSPRTPTransportMode();

	public ModuleFunctions getModFunctions();

	public ModuleList getModuleList();

	public String getName();

	public int getPingTimeout();

	/**
	 * Play streams by name come as a count, a per-name map of counts, and the list of streams for
	 * one name.
	 */
	public int getPlayStreamCount(String streamName);

	public Map<String, Integer> getPlayStreamCountsByName();

	public List<IMediaStream> getPlayStreamsByName(String streamName);

	public WMSProperties getProperties();

	/**
	 * Returns nothing, so any result has to come back through the caller's boolean array, as in
	 * IApplication.
	 */
	public void getProtocolUsage(boolean[] ret);

	public List<String> getPublishStreamNames();

	public int getPublisherCount();

	public int getRTPAVSyncMethod();

	public int getRTPIdleFrequency();

	public int getRTPMaxRTCPWaitTime();

	public String getRTPPlayAuthenticationMethod();

	public WMSProperties getRTPProperties();

	public String getRTPPublishAuthenticationMethod();

	/**
	 * RTP sessions follow the same pattern as play streams: a total, a count for one name, a
	 * per-name map and the full list.
	 */
	public int getRTPSessionCount();

	public int getRTPSessionCount(String streamName);

	public Map<String, Integer> getRTPSessionCountsByName();

	public List<RTPSession> getRTPSessions();

	public String getRTSPBindIpAddress();

	public String getRTSPConnectionAddressType();

	public String getRTSPConnectionIpAddress();

	public int getRTSPMaximumPendingWriteBytes();

	public String getRTSPOriginAddressType();

	public String getRTSPOriginIpAddress();

	public int getRTSPSessionTimeout();

	public String getRepeaterOriginUrl();

	public String getRepeaterQueryString();

	public String getRsoStorageDir();

	public String getSharedObjectReadAccess();

	public String getSharedObjectWriteAccess();

	public String getStreamAudioSampleAccess();

	public IMediaStreamFileMapper getStreamFileMapper();

	/**
	 * getStreamKeyPath() and getStreamStoragePath() have no setters, unlike the matching Dir
	 * values.
	 */
	public String getStreamKeyDir();

	public String getStreamKeyPath();

	public WMSProperties getStreamProperties();

	public String getStreamReadAccess();

	public WMSProperties getStreamRecorderProperties();

	public String getStreamStorageDir();

	public String getStreamStoragePath();

	public String getStreamType();

	public String getStreamVideoSampleAccess();

	public String getStreamWriteAccess();

	public MediaStreamMap getStreams();

	public double getTimeRunningSeconds();

	public WMSProperties getTimedTextProperties();

	public LiveStreamTranscoderApplicationContext getTranscoderApplicationContext();

	public WMSProperties getTranscoderProperties();

	public IVHost getVHost();

	public String getVODTimedTextProviderList();

	public int getValidationFrequency();

	public boolean isAcceptConnection();

	public boolean isDebugAppTimeout();

	public boolean isRTPIncomingDatagramPortValid(int port);

	public void notifyHTTPSessionCreate(IHTTPStreamerSession session);

	/**
	 * The DVR recorder and packetizer callbacks come as create, init and destroy; create and init
	 * also take the stream name.
	 */
	public void notifyLiveStreamDvrRecorderCreate(ILiveStreamDvrRecorder liveStreamPacketizer, String streamName);

	public void notifyLiveStreamDvrRecorderDestroy(ILiveStreamDvrRecorder liveStreamPacketizer);

	public void notifyLiveStreamDvrRecorderInit(ILiveStreamDvrRecorder liveStreamPacketizer, String streamName);

	public void notifyLiveStreamPacketizerCreate(ILiveStreamPacketizer liveStreamPacketizer, String streamName);

	public void notifyLiveStreamPacketizerDestroy(ILiveStreamPacketizer liveStreamPacketizer);

	public void notifyLiveStreamPacketizerInit(ILiveStreamPacketizer liveStreamPacketizer, String streamName);

	/**
	 * The transcoder callbacks each take the stream as well as the transcoder.
	 */
	public void notifyLiveStreamTranscoderCreate(ILiveStreamTranscoder liveStreamTranscoder, IMediaStream stream);

	public void notifyLiveStreamTranscoderDestroy(ILiveStreamTranscoder liveStreamTranscoder, IMediaStream stream);

	public void notifyLiveStreamTranscoderInit(ILiveStreamTranscoder liveStreamTranscoder, IMediaStream stream);

	/**
	 * Media reader callbacks cover create, init, open, metadata extraction and close; every one
	 * except create also takes the stream.
	 */
	public void notifyMediaReaderClose(IMediaReader mediaReader, IMediaStream stream);

	public void notifyMediaReaderCreate(IMediaReader mediaReader);

	public void notifyMediaReaderExtractMetaData(IMediaReader mediaReader, IMediaStream stream);

	public void notifyMediaReaderInit(IMediaReader mediaReader, IMediaStream stream);

	public void notifyMediaReaderOpen(IMediaReader mediaReader, IMediaStream stream);

	/**
	 * The metadata arrives as a map from String to Object.
	 */
	public void notifyMediaWriterOnFLVAddMetadata(IMediaStream stream, Map<String, Object> metadata);

	public void notifyMediaWriterOnWriteComplete(IMediaStream stream, File file);

	/**
	 * The protocol is passed as a String, and create and destroy take the same three arguments.
	 */
	public void notifyPushPublishSessionCreate(String protocol, IMediaStream stream, IPushPublishSession session);

	public void notifyPushPublishSessionDestroy(String protocol, IMediaStream stream, IPushPublishSession session);

	public void parseAllowDomains(String allowDomain);

	public void registerPlayRTPSession(RTPSession rtpSession);

	public void removeClientListener(IClientNotify listener);

	public void removeHTTPStreamerSession(IHTTPStreamerSession session);

	public void removeMediaCasterListener(IMediaCasterNotify listener);

	public void removeMediaStreamListener(IMediaStreamNotify listener);

	public void removeModuleListener(IModuleNotify listener);

	public void removePlayStreamByName(IMediaStream stream);

	public void removePublisher(Publisher publisher);

	public void removePushPublishSession(IMediaStream stream, IPushPublishSession session);

	public void removeRTPSession(RTPSession rtpSession);

	public void removeSharedObjectListener(ISharedObjectNotify listener, boolean persistent);

	public void setAcceptConnection(boolean acceptConnections);

	public void setApplicationTimeout(int applicationTimeout);

	public void setClientIdleFrequency(int clientIdleFrequency);

	public void setDvrRecorderList(String dvrRecorderList);

	public void setHTTPStreamerList(String httpStreamerList);

	public void setLiveStreamPacketizerList(String liveStreamPacketizerList);

	public void setLiveStreamTranscoderList(String liveStreamTranscoderList);

	public void setMaxStorageDirDepth(int maxStorageDirDepth);

	public void setMaximumPendingReadBytes(int maximumPendingReadBytes);

	public void setMaximumPendingWriteBytes(int maximumPendingWriteBytes);

	public void setMaximumSetBufferTime(int maximumSetBufferTime);

	public void setMediaCasterValidator(IMediaCasterValidateMediaCaster validator);

	public void setMediacasterRTPRTSPRTPTransportMode(int mediacasterRTPRTSPRTPTransportMode);

	public void setPingTimeout(int pingTimeout);

	public void setRTPAVSyncMethod(int rtpAVSyncMethod);

	public void setRTPIdleFrequency(int rtpIdleFrequency);

	public void setRTPMaxRTCPWaitTime(int rtpMaxRTCPWaitTime);

	public void setRTPPlayAuthenticationMethod(String rtpPlayAuthenticationMethod);

	public void setRTPPublishAuthenticationMethod(String rtpPublishAuthenticationMethod);

	public void setRTSPBindIpAddress(String rtspBindIpAddress);

	public void setRTSPConnectionAddressType(String rtspConnectionAddressType);

	public void setRTSPConnectionIpAddress(String rtspConnectionIpAddress);

	public void setRTSPMaximumPendingWriteBytes(int rtspMaximumPendingWriteBytes);

	public void setRTSPOriginAddressType(String rtspOriginAddressType);

	public void setRTSPOriginIpAddress(String rtspOriginIpAddress);

	public void setRTSPSessionTimeout(int rtspSessionTimeout);

	public void setRepeaterOriginUrl(String repeaterOriginUrl);

	public void setRepeaterQueryString(String repeaterQueryString);

	public void setRsoStorageDir(String rsoStorageDir);

	public void setSharedObjectReadAccess(String sharedObjectReadAccess);

	public void setSharedObjectWriteAccess(String sharedObjectWriteAccess);

	public void setStreamAudioSampleAccess(String streamAudioSampleAccess);

	public void setStreamKeyDir(String streamKeysDir);

	public void setStreamReadAccess(String streamReadAccess);

	public void setStreamStorageDir(String streamStorageDir);

	public void setStreamType(String streamType);

	public void setStreamVideoSampleAccess(String streamVideoSampleAccess);

	public void setStreamWriteAccess(String streamWriteAccess);

	public void setVODTimedTextProviderList(String vodTimedTextProviderList);

	public void setValidationFrequency(int validationFrequency);

	/**
	 * Takes an immediate flag in addition to the restart flag of IApplication.shutdown().
	 */
	public void shutdown(boolean immediate, boolean restart);

	public void shutdownClient(IClient client);

	/**
	 * Returns a boolean outcome and takes a name, an extension and a type, while
	 * stopMediaCasterStream() takes only the stream name.
	 */
	public boolean startMediaCasterStream(String mediaCasterName, String streamExt, String mediaCasterType);

	public void stopMediaCasterStream(String streamName);

	public void touch();
}
