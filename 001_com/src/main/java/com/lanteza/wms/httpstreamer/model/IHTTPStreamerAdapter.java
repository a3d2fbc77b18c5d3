/*
 * Contract for one HTTP streaming protocol handler on a virtual host. It is given properties, its
 * streamer definition and its host, has init, and serves requests through service for paths that
 * canHandle accepts. It also shuts down sessions in an application instance, and reports an idle
 * frequency and the session protocol number it works with.
 */
package com.lanteza.wms.httpstreamer.model;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.server.RtmpRequestMessage;
import com.lanteza.wms.server.RtmpResponseMessage;
import com.lanteza.wms.vhost.IVHost;

import org.apache.mina.common.IoSession;

public interface IHTTPStreamerAdapter
{
	public WMSProperties getProperties();

	public void setProperties(WMSProperties properties);

	public HTTPStreamerItem getHTTPStreamerItem();

	public void setHTTPStreamerItem(HTTPStreamerItem item);

	public IVHost getVHost();

	public void setVHost(IVHost vhost);

	public void init();

	public String getAdapterName();

	public String getID();

	public void setID(String ID);

	public boolean canHandle(String reqPath);

	public int getIdleFrequency();

	public void service(IoSession session, RtmpRequestMessage rtmpRequest, RtmpResponseMessage rtmpResponse);

	public void shutdownSession(IApplicationInstance appInstance, IHTTPStreamerSession httpSession);

	public int getSessionProtocol();

	public void setSessionProtocol(int sessionProtocol);
}
