// Stands in for Restlet's org.restlet.ext.crypto.internal.HttpDigestHelper: makes server nonces that carry their time and a hash keyed by the server key, and checks them.
package org.restlet.ext.crypto.internal;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.restlet.ext.crypto.DigestUtils;

public class HttpDigestHelper
{
	public static String makeNonce(String serverKey)
	{
		long time = System.currentTimeMillis();
		String text = time + ":" + DigestUtils.toMd5(time + ":" + serverKey);
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	// True when the nonce was made with this server key no longer than maxServerNonceAge milliseconds ago.
	public static boolean isNonceValid(String nonce, String serverKey, long maxServerNonceAge)
	{
		if (nonce == null)
			return false;
		String text = new String(Base64.getDecoder().decode(nonce), StandardCharsets.UTF_8);
		int colon = text.indexOf(':');
		if (colon < 0)
			return false;
		long time = Long.parseLong(text.substring(0, colon));
		if (!text.substring(colon + 1).equals(DigestUtils.toMd5(time + ":" + serverKey)))
			return false;
		return System.currentTimeMillis() - time <= maxServerNonceAge;
	}
}
