/*
 * Looks up a password by username. The three setters give the provider an IClient, an RTPSession
 * or an IVHost as context.
 */
package com.lanteza.wms.authentication;

import com.lanteza.wms.client.IClient;
import com.lanteza.wms.rtp.model.RTPSession;
import com.lanteza.wms.vhost.IVHost;

public interface IAuthenticateUsernamePasswordProvider
{
	public String getPassword(String username);

	public void setClient(IClient client);

	public void setRTPSession(RTPSession rtpSession);

	public void setVHost(IVHost vhost);
}
