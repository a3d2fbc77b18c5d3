/*
 * Declares the full surface of a connected client. It covers accepting, rejecting or redirecting
 * its connection, calling and pinging it, subscribing to streams, and reading its addresses,
 * timings and I/O counters. It also gets and sets the read, write and sample access strings for
 * its streams and shared objects. Many operations come in overloads that add optional detail, such
 * as a description, an AMF object or an error code. It links the client to its IVHost,
 * IApplication, IApplicationInstance, WMSProperties and WOWZSession.
 */
package com.lanteza.wms.client;

import com.lanteza.util.ElapsedTimer;
import com.lanteza.util.IOPerformanceCounter;
import com.lanteza.wms.amf.AMFData;
import com.lanteza.wms.amf.AMFDataObj;
import com.lanteza.wms.amf.AMFObj;
import com.lanteza.wms.application.IApplication;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.module.IModuleCallResult;
import com.lanteza.wms.module.IModulePingResult;
import com.lanteza.wms.protocol.wowz.WOWZSession;
import com.lanteza.wms.response.ResponseFunctions;
import com.lanteza.wms.rtp.model.RTPStream;
import com.lanteza.wms.stream.FastPlaySettings;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.vhost.HostPort;
import com.lanteza.wms.vhost.IVHost;

import java.io.File;
import java.util.List;

public interface IClient
{
	/**
	 * Three overloads: no argument, an AMFData object, or a description string. The
	 * setAcceptConnectionObj, Description and ExObj setters take the same kinds of values
	 * separately.
	 */
	public void acceptConnection();

	public void acceptConnection(AMFData obj);

	public void acceptConnection(String description);

	public void addAcceptConnectionAttribute(String name, AMFDataObj obj);

	public void addAcceptConnectionAttribute(String name, String str);

	public void call(String functionName);

	/**
	 * Takes a function name, an IModuleCallResult and a variable list of parameters; the callback
	 * type is the one ClientCallResults files under an int index. The one-argument form passes
	 * only a name.
	 */
	public void call(String functionName, IModuleCallResult callResult, Object... params);

	public void clearFastPlaySettings();

	/**
	 * fcSubscribe can also name a media caster, and fcUnSubscribeAll takes no stream name.
	 */
	public void fcSubscribe(String streamName);

	public void fcSubscribe(String streamName, String mediaCasterName);

	public void fcUnSubscribe(String streamName);

	public void fcUnSubscribeAll();

	public IApplicationInstance getAppInstance();

	public IApplication getApplication();

	public int getBufferTime();

	public int getClientId();

	public long getConnectTime();

	/**
	 * Start and run time come in several forms: getDateStarted and getTimeRunning as Strings,
	 * getConnectTime as a long, getElapsedTime as an ElapsedTimer, and getTimeRunningSeconds as a
	 * double.
	 */
	public String getDateStarted();

	public ElapsedTimer getElapsedTime();

	public FastPlaySettings getFastPlaySettings();

	public String getFlashVer();

	public int getIdleFrequency();

	public String getIp();

	public long getLastValidateTime();

	public int getLiveRepeaterCapabilities();

	public String getLiveStreamPacketizerList();

	public String getLiveStreamTranscoderList();

	public int getMaximumPendingWriteBytes();

	public int getMaximumSetBufferTime();

	/**
	 * There are two IOPerformanceCounter getters, one for media I/O and one for total I/O.
	 */
	public IOPerformanceCounter getMediaIOPerformanceCounter();

	public int getObjectEncoding();

	public String getPageUrl();

	public long getPingRoundTripTime();

	public int getPingTimeout();

	public int getPlayStreamCount();

	/**
	 * getPlayStreams and getPublishStreams return raw Lists, so callers must cast their elements.
	 */
	public List getPlayStreams();

	public WMSProperties getProperties();

	public int getProtocol();

	public int getPublishStreamCount();

	public List getPublishStreams();

	public String getQueryStr();

	public RTPStream getRTPStream();

	public String getReferrer();

	public String getRepeaterOriginUrl();

	/**
	 * Three per-stream AMFObj getters, for audio, data and video, each keyed by an IMediaStream;
	 * getResponseAMFObj takes an int index instead.
	 */
	public AMFObj getRespAMFAudioObj(IMediaStream stream);

	public AMFObj getRespAMFDataObj(IMediaStream stream);

	public AMFObj getRespAMFVideoObj(IMediaStream stream);

	public ResponseFunctions getRespFunctions();

	public AMFObj getResponseAMFObj(int index);

	public HostPort getServerHostPort();

	public String getSharedObjectReadAccess();

	public String getSharedObjectWriteAccess();

	public String getStreamAudioSampleAccess();

	/**
	 * The getStreamFile overloads add an extension, and then an autoCreateDir flag, to the stream
	 * name.
	 */
	public File getStreamFile(String name);

	public File getStreamFile(String name, String ext);

	public File getStreamFile(String name, String ext, boolean autoCreateDir);

	public String getStreamReadAccess();

	public String getStreamType();

	public String getStreamVideoSampleAccess();

	public String getStreamWriteAccess();

	public String getTimeRunning();

	public double getTimeRunningSeconds();

	public IOPerformanceCounter getTotalIOPerformanceCounter();

	public String getUri();

	public IVHost getVHost();

	public WOWZSession getWowzSession();

	public ClientWriteListener getWriteListener();

	public boolean isAcceptConnection();

	public boolean isConnected();

	public boolean isEncrypted();

	public boolean isFlashMediaLiveEncoder();

	public boolean isFlashVersion10();

	public boolean isFlashVersion90115();

	public boolean isFlashVersionH264Capable();

	public boolean isLiveRepeater();

	public boolean isObjectEncodingAMF0();

	public boolean isObjectEncodingAMF3();

	public boolean isSSL();

	public boolean isSecure();

	public boolean isSendCloseOnRejectConnection();

	public boolean isValidateFMLEConnections();

	/**
	 * Takes an IModulePingResult, the callback type ClientPingResults stores under an int id, and
	 * returns an int.
	 */
	public int ping(IModulePingResult result);

	/**
	 * Takes a URL, optionally a description, and then either an AMFData object or an error-code
	 * string.
	 */
	public void redirectConnection(String redirectURL);

	public void redirectConnection(String redirectURL, String description);

	public void redirectConnection(String redirectURL, String description, AMFData obj);

	public void redirectConnection(String redirectURL, String description, String errorCode);

	/**
	 * Five overloads: no argument, an AMFData object, a description, or a description with either
	 * an AMFData object or an error-code string.
	 */
	public void rejectConnection();

	public void rejectConnection(AMFData obj);

	public void rejectConnection(String description);

	public void rejectConnection(String description, AMFData obj);

	public void rejectConnection(String description, String errorCode);

	public void reparentClient(IVHost vhost);

	public void setAcceptConnection(boolean value);

	public void setAcceptConnectionDescription(String acceptConnectionDescription);

	public void setAcceptConnectionExObj(AMFDataObj acceptConnectionExObj);

	public void setAcceptConnectionObj(AMFData acceptConnectionObj);

	public void setBufferTime(int bufferTime);

	public void setFastPlaySettings(FastPlaySettings fastPlaySettings);

	public void setFlashVer(String flashVer);

	public void setIdleFrequency(int idleFrequency);

	public void setLastValidateTime(long lastValidateTime);

	public void setLiveRepeaterCapabilities(int liveRepeaterCapabilities);

	public void setLiveStreamPacketizerList(String liveStreamPacketizerList);

	public void setLiveStreamTranscoderList(String liveStreamTranscoderList);

	public void setObjectEncoding(int objectEncoding);

	public void setRepeaterOriginUrl(String repeaterOriginUrl);

	public void setSendCloseOnRejectConnection(boolean sendCloseOnRejectConnection);

	public void setSharedObjectReadAccess(String sharedObjectReadAccess);

	public void setSharedObjectWriteAccess(String sharedObjectWriteAccess);

	public void setShutdownClient(boolean shutdownFlag);

	public void setStreamAudioSampleAccess(String streamAudioSampleAccess);

	public void setStreamReadAccess(String streamReadAccess);

	public void setStreamType(String streamType);

	public void setStreamVideoSampleAccess(String streamVideoSampleAccess);

	public void setStreamWriteAccess(String streamWriteAccess);

	public void setThreadContext();

	public void setValidateFMLEConnections(boolean validateFMLEConnections);

	public void setWowzSession(WOWZSession wowzSession);

	public void shutdownClient();

	/**
	 * Takes the version to test as an int array and returns an int.
	 */
	public int testFlashVersion(int[] versionToTest);

	public void touch();
}
