/*
 * Decides, as a boolean, whether a SIP request on an RTPSession passes, with the response messages
 * passed alongside.
 */
package com.lanteza.wms.authentication;

import com.lanteza.wms.rtp.model.RTPSession;
import com.lanteza.wms.sip.SIPRequestMessage;
import com.lanteza.wms.sip.SIPResponseMessages;

public interface IAuthenticateSIP
{
	public boolean authenticateSIP(RTPSession rtpSession, SIPRequestMessage request, SIPResponseMessages responses);
}
