/*
 * Listener for the life of a push publisher's RTMP connection, where each callback receives the
 * connection session it concerns. It covers the connect attempt with its success or failure, and
 * the handshake result. It also covers the server's replies to commands, the idle, open and close
 * events of the socket session, session validation and its outcome, and the creation and teardown
 * of the publisher session.
 */
package com.lanteza.wms.pushpublish.protocol.rtmp;

import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.request.RequestFunction;

import java.io.OutputStream;

public interface IPushPublishRTMPNotify
{
	public void onConnectStart(PushPublishRTMPNetConnectionSession session);
	public void onConnectSuccess(PushPublishRTMPNetConnectionSession session);
	public void onConnectFailure(PushPublishRTMPNetConnectionSession session);
	/**
	 * Here and in each callback below that takes them, request and params carry the server's
	 * message and its AMF values.
	 */
	public void onHandshakeResult(PushPublishRTMPNetConnectionSession session, RequestFunction request, AMFDataList params);
	public void onAkamaiSetChallenge(PushPublishRTMPNetConnectionSession session, RequestFunction request, AMFDataList params);
	public void onAkamaiSetOriginConnectionInfo(PushPublishRTMPNetConnectionSession session, RequestFunction request, AMFDataList params);
	public void onAkamaiClientLogin(PushPublishRTMPNetConnectionSession session, RequestFunction request, AMFDataList params);
	public void onFCPublish(PushPublishRTMPNetConnectionSession session, RequestFunction request, AMFDataList params);
	public void onFCAnnounce(PushPublishRTMPNetConnectionSession session, RequestFunction request, AMFDataList params);
	public void onConnect(PushPublishRTMPNetConnectionSession session, RequestFunction request, AMFDataList params);
	public void onStreamCreate(PushPublishRTMPNetConnectionSession session, RequestFunction request, AMFDataList params);
	public void onStreamOnPlayStatus(PushPublishRTMPNetConnectionSession session, RequestFunction request, AMFDataList params);
	public void onStreamOnStatus(PushPublishRTMPNetConnectionSession session, RequestFunction request, AMFDataList params);
	/**
	 * The only callback given an output stream; the long array lets the implementation pass a
	 * count back through its elements.
	 */
	public void onPublishHandlerPlay(PushPublishRTMPNetConnectionSession session, OutputStream out, long[] bytesRead);
	public void onSessionIdle(PushPublishRTMPNetConnectionSession session);
	public void onSessionOpened(PushPublishRTMPNetConnectionSession session);
	public void onSessionClosed(PushPublishRTMPNetConnectionSession session);
	public void onValidateSession(PushPublishRTMPNetConnectionSession session);
	public void onValidateSessionResult(PushPublishRTMPNetConnectionSession session, boolean result);
	public void onPushPublisherSessionCreate(PushPublishRTMPNetConnectionSession session);
	public void onPushPublisherSessionDestroy(PushPublishRTMPNetConnectionSession session);
}
