/*
 * Contract of one HTTP streamer session. It covers the session's identity and host, timing and
 * timeout, acceptance, redirect and validation state, details taken from the HTTP request, caches
 * kept per stream name, play position and range, and the VOD transcoder links that the MP4 reader
 * uses. The vhost's session table stores and removes a session under its session id, and it parses
 * that id as an int to hand numeric ids back to its generator. The reader transcodes a chunk only
 * when both the transcoder session and the rendition found for the chunk's bitrate are non-null.
 */
package com.lanteza.wms.httpstreamer.model;

import com.lanteza.util.ElapsedTimer;
import com.lanteza.util.IOPerformanceCounter;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.client.ConnectionHolder;
import com.lanteza.wms.http.IHTTPRequest;
import com.lanteza.wms.http.IHTTPResponse;
import com.lanteza.wms.server.RtmpSessionInfo;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.transcoder.vod.TranscoderVODSession;
import com.lanteza.wms.vhost.IVHost;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IHTTPStreamerSession
{
	public void lockRepeaterStreams(List<String> wmsMediaProviderRepeaterList,String streamType,String loadBalancerId,String streamName);

	public ConnectionHolder getConnectionHolder();

	public Object getLock();

	public String getSessionId();

	/**
	 * Set the id before the session is added to the vhost's session table, which stores the
	 * session under the id it has at that moment. If the id changes afterwards, removal looks
	 * under the new id and does not find the stored entry.
	 */
	public void setSessionId(String sessionId);

	public IVHost getVHost();

	public void setVHost(IVHost vhost);

	/**
	 * touch and isTimeout take the current time from the caller instead of reading a clock
	 * themselves.
	 */
	public void touch(long now);

	public long getLastRequest();

	public boolean isTimeout(long now);

	public void setActive(boolean isActive);

	public boolean isActive();

	public void shutdown();

	public IMediaStream getStream();

	public void setStream(IMediaStream stream);

	public boolean isTimeoutSession();

	public void setTimeoutSession(boolean timeoutSession);

	public int getSessionTimeout();

	public void setSessionTimeout(int sessionTimeout);

	public boolean isValidated();

	public boolean checkAndSetPlayLogged();

	public boolean isPlayLogged();

	public void setPlayLogged(boolean isPlayLogged);

	public void addIOPerformance(IOPerformanceCounter orig);

	public void addIOPerformance2(IOPerformanceCounter orig);

	public IHTTPStreamerAdapter getHTTPStreamerAdapter();

	public void setHTTPStreamerAdapter(IHTTPStreamerAdapter httpProvider);

	public IApplicationInstance getAppInstance();

	public void setAppInstance(IApplicationInstance appInstance);

	public int getSessionType();

	public void setSessionType(int sessionType);

	public String getLiveStreamingPacketizer();

	public void setLiveStreamingPacketizer(String liveStreamingPacketizer);

	public String getIpAddress();

	public void setIpAddress(String ipAddress);

	public void updateLoggingValues();

	public void clearLoggingValues();

	public int getSessionProtocol();

	public void setSessionProtocol(int sessionProtocol);

	public String getServerIp();

	public void setServerIp(String serverIp);

	public int getServerPort();

	public void setServerPort(int serverPort);

	public String getUserAgent();

	public void setUserAgent(String userAgent);

	public String getUri();

	public void setUri(String uri);

	public String getReferrer();

	public void setReferrer(String referrer);

	public String getQueryStr();

	public void setQueryStr(String queryStr);

	public void rejectSession();

	public void acceptSession();

	public boolean isAcceptSession();

	public void setAcceptSession(boolean acceptSession);

	public String getCookieStr();

	public void setCookieStr(String cookie);

	public void extractHTTPRequestInfo(IHTTPRequest req);

	public void addUserHTTPHeaders(IHTTPResponse resp);

	public void setUserHTTPHeader(String hdrName,String hdrVal);

	public Map<String,String> getUserHTTPHeaders();

	public Map<String,String> getHTTPHeaderMap();

	public String getHTTPHeader(String key);

	public int getHTTPIntHeader(String key);

	public Set<String> getHTTPHeaderNames();

	/**
	 * Cache of HTTPStreamerStreamNameParts by stream name, read with getStreamNameParts, tested
	 * with containsStreamNameParts and filled with putStreamNameParts.
	 */
	public HTTPStreamerStreamNameParts getStreamNameParts(String streamName);

	public boolean containsStreamNameParts(String streamName);

	public void putStreamNameParts(String streamName,HTTPStreamerStreamNameParts streamNameParts);

	public long getStreamPosition();

	public void setStreamPosition(long streamPosition);

	public IOPerformanceCounter getIOPerformanceCounter();

	/**
	 * A second cache by stream name, holding HTTPStreamerFileInfo, with the same get, put and test
	 * methods.
	 */
	public HTTPStreamerFileInfo getFileInfo(String streamName);

	public void putFileInfo(String streamName,HTTPStreamerFileInfo httpStreamerFileInfo);

	public boolean isFileInfo(String streamName);

	public String getStreamName();

	public void setStreamName(String streamName);

	public String getStreamExt();

	public void setStreamExt(String streamExt);

	public boolean isValidStreamDomainStr(String streamDomainStr);

	public String validStreamDomainToString();

	public boolean containsStreamDomainStr(String wmsMediaProviderRepeaterName);

	public void removeStreamDomainStr(String wmsMediaProviderRepeaterName);

	public void addStreamDomainStrs(List<String> streamDomainStrs);

	public void addStreamDomainStr(String wmsMediaProviderRepeaterName);

	public ElapsedTimer getElapsedTime();

	public String getTimeRunning();

	public double getTimeRunningSeconds();

	public WMSProperties getProperties();

	public String getUserQueryStr();

	public void setUserQueryStr(String userQueryStr);

	public void setDvrSessionInfo(DvrSessionInfo dvrSessionInfo);

	public DvrSessionInfo getDvrSessionInfo();

	public long getPlayStart();

	public void setPlayStart(long playStart);

	public long getPlayDuration();

	public void setPlayDuration(long playDuration);

	public long getPlaySeek();

	public void setPlaySeek(long playSeek);

	public boolean isRedirectSession();

	public void setRedirectSession(boolean redirectSession);

	public int getRedirectSessionCode();

	public void setRedirectSessionCode(int redirectSessionCode);

	public String getRedirectSessionURL();

	public void setRedirectSessionURL(String setRedirectSessionURL);

	public void redirectSession(String redirectSessionURL);

	public void redirectSession(String redirectSessionURL,int redirectSessionCode);

	public byte[] getRedirectSessionBody();

	public void setRedirectSessionBody(byte[] redirectSessionBody);

	public String getRedirectSessionContentType();

	public void setRedirectSessionContentType(String redirectSessionContentType);

	public void doSessionRedirect(IHTTPResponse resp);

	public void doSessionRedirect(IHTTPResponse resp,String uri,String contentType,int responseCode);

	public boolean isHTTPOrigin();

	public void setHTTPOrigin(boolean isHTTPOrigin);

	/**
	 * The MP4 reader transcodes nothing when this returns null.
	 */
	public TranscoderVODSession getTranscoderVODSession();

	public boolean getAndClearNotifyCreate();

	public void setTranscoderVODSession(TranscoderVODSession transcoderVODSession);

	public String getVODTranscodeNGRP();

	public void setVODTranscodeNGRP(String vodTranscodeNGRP);

	public IHTTPStreamerTranscoderVODIndex getTranscoderVODIndex();

	public void setTranscoderVODIndex(IHTTPStreamerTranscoderVODIndex transcoderVODIndex);

	public List<String> getTranscoderVODIndexDestinationsOrder();

	/**
	 * T appears only in the return type, so each caller chooses the rendition type it reads the
	 * map with, and the cast behind it is unchecked.
	 */
	public <T extends IHTTPStreamerTranscoderVODDestinationIndex> Map<String,T> getTranscoderVODIndexDestinationsMap();

	public void indexTranscoderVOD(IHTTPStreamerApplicationContext httpStreamerApplicationContext,String filePath);

	/**
	 * The MP4 reader calls this with String.valueOf(chunk.bitrate), so the key is the bitrate as a
	 * decimal string, for example "800000". A null result, or a null destination, leaves that
	 * chunk untranscoded.
	 */
	public IHTTPStreamerTranscoderVODDestinationIndex getTranscoderVODIndex(String streamName);

	public void addHTTPSessionToTCPSession(RtmpSessionInfo tcpSession, IHTTPStreamerApplicationContext applicationContext);
}
