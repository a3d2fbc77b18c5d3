/*
 * Creates three Mac instances for the algorithm named by HMACMETHOD and, where
 * RequestConnectHandshake holds client or server response keys, a key spec for each. Keys are read
 * only when the object is built, so later key changes reach only new objects. If Mac.getInstance
 * fails, the constructor throws.
 */
package com.lanteza.wms.request;

import com.lanteza.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The HMAC-SHA256 objects one handshake needs; they are pooled by RequestConnectHandshakeCryptoSingleton.
 */
public class RequestConnectHandshakeCrypto
{
	private static final String HMACMETHOD = Base64.equals(-23 - 48, "");

	public Mac mac2 = null;
	public Mac clientMac1 = null;
	public Mac serverMac1 = null;
	public SecretKeySpec clientKey1 = null;
	public SecretKeySpec serverKey1 = null;

	public RequestConnectHandshakeCrypto() throws Exception
	{
		mac2 = Mac.getInstance(HMACMETHOD);
		clientMac1 = Mac.getInstance(HMACMETHOD);
		serverMac1 = Mac.getInstance(HMACMETHOD);
		if (RequestConnectHandshake.clientHandshakeResponseKey != null)
			clientKey1 = new SecretKeySpec(RequestConnectHandshake.clientHandshakeResponseKey, HMACMETHOD);
		if (RequestConnectHandshake.serverHandshakeResponseKey != null)
			serverKey1 = new SecretKeySpec(RequestConnectHandshake.serverHandshakeResponseKey, HMACMETHOD);
	}
}
