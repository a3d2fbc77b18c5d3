/*
 * Contract for an RTMP publisher's authentication plug-in: init binds it to its publisher, then it
 * amends the query string and reads the server's connect response.
 */
package com.lanteza.wms.pushpublish.protocol.rtmp;

import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.request.RequestFunction;

public interface IPushPublishRTMPAuthProvider
{
	public void init(PushPublishRTMP publisher);
	public String addAuthQueryString(String queryStr);
	public void handleConnectResponse(RequestFunction function, AMFDataList parameters);
	public String getUserName();
	public void setUserName(String userName);
	public String getPassword();
	public void setPassword(String password);
	public PushPublishRTMP getPublisher();
}
