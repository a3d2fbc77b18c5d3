/*
 * Checks the HTTP provider that hands out secure tokens: a bare GET is wrapped in the server's
 * RTMP message types, run through the provider, and the response body read back as text. With a
 * token definition for the access type, the body is the new token encrypted with the definition's
 * shared secret and the token is kept by the vhost's manager; without one the body is empty and
 * nothing is kept.
 */
package com.lanteza.wms.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanteza.wms.http.HTTPRequest;
import com.lanteza.wms.http.HTTPResponse;
import com.lanteza.wms.security.encryption.TEA;
import com.lanteza.wms.server.RtmpRequestMessage;
import com.lanteza.wms.server.RtmpResponseMessage;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHost;

import java.nio.charset.StandardCharsets;

import org.apache.mina.common.ByteBuffer;
import org.junit.Test;

public class HTTPSecureTokensTest
{
	private static String get(HTTPSecureTokens provider, IVHost vhost)
	{
		// A request line and the blank line that ends the headers with no body, so the header
		// length is the whole array and the content length is 0.
		byte[] header = "GET /securetoken HTTP/1.1\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		RtmpRequestMessage request = new RtmpRequestMessage();
		request.setBody(ByteBuffer.wrap(header));
		request.setHeaderLength(header.length);
		request.setContentLength(0);
		RtmpResponseMessage response = new RtmpResponseMessage(vhost.getName());
		provider.onHTTPRequest(vhost, new HTTPRequest(request), new HTTPResponse(response));
		// The body is read through the MINA buffer's underlying NIO buffer, from its position to
		// its limit.
		java.nio.ByteBuffer body = response.getBody().buf();
		byte[] bytes = new byte[body.remaining()];
		body.get(bytes);
		return new String(bytes, StandardCharsets.ISO_8859_1);
	}

	@Test
	public void tokenIsHandedOutEncryptedWithTheSharedSecretAndKept()
	{
		IVHost vhost = new VHost("secureTokenVHost");
		SecureTokenManager manager = SecureTokenManager.getInstance(vhost);
		// the access type comes from a request parameter whose name is one of the code's hidden strings ("")
		manager.getSecureTokenDefs().put("", new SecureTokenDef("sharedSecret"));

		String encrypted = get(new HTTPSecureTokens(), vhost);
		String token = TEA.decrypt(encrypted, "sharedSecret");
		// 36 characters, the length of the token string that the manager's token list must hold as
		// a key.
		assertEquals(36, token.length());
		assertTrue(manager.getTokenList().containsKey(token));
	}

	@Test
	public void accessTypeWithoutADefinitionGetsNoToken()
	{
		IVHost vhost = new VHost("secureTokenVHost2");
		assertEquals("", get(new HTTPSecureTokens(), vhost));
		assertTrue(SecureTokenManager.getInstance(vhost).getTokenList().isEmpty());
	}
}
