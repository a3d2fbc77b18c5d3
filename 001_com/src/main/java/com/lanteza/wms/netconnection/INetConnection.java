/*
 * Declares an outgoing server connection: connecting with a handshake callback, and making calls
 * whose results return through INetConnectionCallResult handlers. It also registers streams and
 * named callbacks. It exposes per-connection state kept between reads and writes, such as
 * left-over bytes, partial functions, chunk sizes and bytes-received confirmation counters. Idle
 * and ping handling, publish streams and AMF object encoding belong here too. Most of this state
 * is exposed as getter and setter pairs.
 */
package com.lanteza.wms.netconnection;

import com.lanteza.util.IOPerformanceCounter;
import com.lanteza.wms.amf.AMFDataObj;
import com.lanteza.wms.amf.AMFObj;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.protocol.wowz.WOWZSession;
import com.lanteza.wms.request.RequestFunction;
import com.lanteza.wms.response.ResponseFunctions;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamMap;

import java.util.List;
import java.util.Map;

/**
 * An RTMP connection this server opens to another server.
 */
public interface INetConnection
{
	public ResponseFunctions getRespFunctions();

	/**
	 * The handshake result passed here is the same value that getHandshakeResult and
	 * setHandshakeResult expose.
	 */
	public void connect(String hostName, int hostPort, int idleTimeout, INetConnectionCallResult handshakeResult);

	/**
	 * Extra connect parameters come as varargs after the connect object; the outcome goes to
	 * handler.
	 */
	public void callConnect(INetConnectionCallResult handler, AMFDataObj connectObj, Object... params);

	public void call(String method, INetConnectionCallResult handler, Object... params);

	/**
	 * This overload ties the call to a media stream.
	 */
	public void call(String method, IMediaStream ms, INetConnectionCallResult handler, Object... params);

	public MediaStreamMap getStreams();

	public void setStreams(MediaStreamMap streams);

	public int getHandshake();

	public void setHandshake(int handshake);

	public INetConnectionCallResult getHandshakeResult();

	public void setHandshakeResult(INetConnectionCallResult handshakeResult);

	public byte[] getLeftOverData();

	public int getLeftOverCID();

	/**
	 * Stores a slice of a byte array given by pos and length, optionally with a cid that
	 * getLeftOverCID returns. isLeftOverData tests it and clearLeftOverData resets it.
	 */
	public void setLeftOverData(byte[] leftOverData, int pos, int length);

	public void setLeftOverData(byte[] leftOverData, int pos, int length, int cid);

	public void clearLeftOverData();

	public boolean isLeftOverData();

	public Map getPartialFunctions();

	public void setPartialFunctions(Map partialFunctions);

	public void clearPartialFunctions();

	/**
	 * Partial functions are keyed by an Integer cid, with a RequestFunction as the value, in a raw
	 * Map.
	 */
	public void addPartialFunction(Integer cid, RequestFunction request);

	public List getReqAMFObjs();

	/**
	 * Receive and send chunk sizes are held separately.
	 */
	public int getReceiveChunkSize();

	public void setReceiveChunkSize(int receiveChunkSize);

	public int getSendChunkSize();

	public void setSendChunkSize(int sendChunkSize);

	public String getStreamType();

	public void setStreamType(String streamType);

	public void registerStream(IMediaStream stream);

	public void unregisterStream(IMediaStream stream);

	public void packetComplete();

	public NetConnectionCallResults getCallResults();

	public void handleCallback(RequestFunction function);

	public void unregisterCallback(String methodName);

	/**
	 * Callbacks are registered and unregistered by method name.
	 */
	public void registerCallback(String methodName, INetConnectionCallback callback);

	public void close();

	public IApplicationInstance getAppInstance();

	public int getNetConnectionId();

	public int getClientId();

	public void setClientId(int clientId);

	public AMFObj getResponseAMFObj(int idx);

	public INetConnectionIdle getIdleHandler();

	public void setIdleHandler(INetConnectionIdle idleHandler);

	public int getIdleFrequency();

	public void setIdleFrequency(int idleFrequency);

	/**
	 * ping takes a result handler and returns an int; handlePingResult takes a ping id and a flag
	 * saying whether to check timeouts.
	 */
	public int ping(INetConnectionPingResult resultHandler);

	public void handlePingResult(int pingId, boolean checkTimeouts);

	public void checkPingTimeout();

	public long getLastIdlePingTime();

	public void setLastIdlePingTime(long lastIdlePingTime);

	public void checkLastIdlePing();

	public long getTotalInBytes();

	public IOPerformanceCounter getTotalIOPerformanceCounter();

	public long getNextConfirmBytesReceived();

	public void setNextConfirmBytesReceived(long nextConfirmBytesReceived);

	/**
	 * Advances the next confirmation threshold and returns a long.
	 */
	public long incrementNextConfirmBytesReceived();

	public boolean isObjectEncodingAMF3();

	public boolean isObjectEncodingAMF0();

	/**
	 * The encoding is set as an int, with separate tests for AMF0 and AMF3.
	 */
	public void setObjectEncoding(int objectEncoding);

	public int getObjectEncoding();

	/**
	 * Response AMF objects for audio, video and data are looked up per stream.
	 */
	public AMFObj getRespAMFAudioObj(IMediaStream ms);

	public AMFObj getRespAMFVideoObj(IMediaStream ms);

	public AMFObj getRespAMFDataObj(IMediaStream ms);

	public void removePublishStreams(IMediaStream publishStream);

	public List getPublishStreams();

	public void addPublishStreams(IMediaStream publishStream);

	public INetConnectionPublisher getPublishHandler();

	public void setPublishHandler(INetConnectionPublisher publishHandler);

	public boolean isValidatingConnection();

	public void setValidatingConnection(boolean validatingConnection);

	public long getLastValidateTime();

	public void setLastValidateTime(long lastValidateTime);

	public IOPerformanceCounter getMediaIOPerformanceCounter();

	public void sendMediaStreamBufferTime(IMediaStream stream, int bufferTime);

	public int getLiveRepeaterCapabilities();

	public void setLiveRepeaterCapabilities(int liveRepeaterCapabilities);

	public int getProtocol();

	public void setProtocol(int protocol);

	public WOWZSession getWowzSession();

	public void setWowzSession(WOWZSession wowzSession);

	public boolean isSSL();

	public void setSSL(boolean ssl);
}
