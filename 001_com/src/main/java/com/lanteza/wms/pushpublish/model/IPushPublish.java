/*
 * Contract of a push publisher. init takes the source stream together with the profile and stream
 * settings maps, and load applies one such map. connect, disconnect and resetConnection manage the
 * link to the destination host and port.
 */
package com.lanteza.wms.pushpublish.model;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.stream.IMediaStream;

import java.util.HashMap;

public interface IPushPublish
{
	/**
	 * In PushPublishBase either map may be null, and stream settings override profile settings.
	 */
	public void init(IApplicationInstance appInstance, String srcStreamName, IMediaStream srcStream, HashMap<String, String> profileProperties, HashMap<String, String> streamProperties, boolean debugLog);
	public void load(HashMap<String, String> properties);
	public IPushPublishSession createPushPublishSession();
	public int getPushPublishType();
	public void connect();
	public void disconnect();
	public void resetConnection();
	public String getContextStr();
	public void setReconnectWaitTime(int reconnectWaitTime);
	public IApplicationInstance getAppInstance();
	public void setAppInstance(IApplicationInstance appInstance);
	public IMediaStream getSrcStream();
	public String getSrcStreamName();
	public void setSrcStreamName(String srcStreamName);
	public String getDstStreamName();
	public void setDstStreamName(String dstStreamName);
	public String getHostname();
	public void setHost(String host);
	public int getPort();
	public void setPort(int port);
	/**
	 * Takes the port as text; PushPublishBase stores -1 for text that is not an integer.
	 */
	public void setPort(String port);
	public boolean isSendOriginalTimecodes();
	public void setSendOriginalTimecodes(boolean sendOriginalTimecodes);
	public long getOriginalTimecodeThreshold();
	public void setOriginalTimecodeThreshold(long originalTimecodeThreshold);
	public boolean isDebugLog();
	public void setDebugLog(boolean debugLog);
}
