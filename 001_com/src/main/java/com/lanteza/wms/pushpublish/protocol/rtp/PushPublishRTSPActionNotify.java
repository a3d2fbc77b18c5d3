/*
 * Receives RTSP action callbacks and forwards only DESCRIBE requests, with their session, request
 * and response messages, to ModulePushPublish.onRTPDescribe. Every other callback has an empty
 * body and does nothing.
 */
package com.lanteza.wms.pushpublish.protocol.rtp;

import com.lanteza.wms.pushpublish.module.ModulePushPublish;
import com.lanteza.wms.rtp.model.IRTSPActionNotify;
import com.lanteza.wms.rtp.model.RTPSession;
import com.lanteza.wms.rtsp.RTSPRequestMessage;
import com.lanteza.wms.rtsp.RTSPResponseMessages;

public class PushPublishRTSPActionNotify implements IRTSPActionNotify
{
	/**
	 * Set once in the constructor; onDescribe calls it without a null check.
	 */
	ModulePushPublish pushPublish = null;
	
	public PushPublishRTSPActionNotify(ModulePushPublish pushPublish)
	{
		this.pushPublish = pushPublish;
	}
	
	/**
	 * Hands the request to the module, which fills in the response messages.
	 */
	public void onDescribe(RTPSession rtpSession, RTSPRequestMessage req, RTSPResponseMessages respMsgs)
	{
		pushPublish.onRTPDescribe(rtpSession, req, respMsgs);
	}
	
	/**
	 * Announce requests are received but produce no action or response content here.
	 */
	public void onAnnounce(RTPSession rtpSession, RTSPRequestMessage req, RTSPResponseMessages respMsgs)
	{
	}
	
	public void onGetParameter(RTPSession rtpSession, RTSPRequestMessage req, RTSPResponseMessages respMsgs)
	{
	}
	
	public void onSetParameter(RTPSession rtpSession, RTSPRequestMessage req, RTSPResponseMessages respMsgs)
	{
	}
	
	public void onOptions(RTPSession rtpSession, RTSPRequestMessage req, RTSPResponseMessages respMsgs)
	{
	}
	
	public void onPause(RTPSession rtpSession, RTSPRequestMessage req, RTSPResponseMessages respMsgs)
	{
	}
	
	public void onPlay(RTPSession rtpSession, RTSPRequestMessage req, RTSPResponseMessages respMsgs)
	{
	}
	
	public void onRecord(RTPSession rtpSession, RTSPRequestMessage req, RTSPResponseMessages respMsgs)
	{
	}
	
	public void onRedirect(RTPSession rtpSession, RTSPRequestMessage req, RTSPResponseMessages respMsgs)
	{
	}
	
	public void onSetup(RTPSession rtpSession, RTSPRequestMessage req, RTSPResponseMessages respMsgs)
	{
	}
	
	/**
	 * Teardown is ignored here as well, so no push-publish state changes when an RTSP session
	 * ends.
	 */
	public void onTeardown(RTPSession rtpSession, RTSPRequestMessage req, RTSPResponseMessages respMsgs)
	{
	}
}
