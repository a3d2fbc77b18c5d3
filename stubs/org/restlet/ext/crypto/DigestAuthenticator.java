// Stands in for Restlet's org.restlet.ext.crypto.DigestAuthenticator: challenges for HTTP Digest credentials with nonces keyed by the server key.
package org.restlet.ext.crypto;

import org.restlet.Context;
import org.restlet.data.ChallengeScheme;
import org.restlet.ext.crypto.internal.HttpDigestHelper;
import org.restlet.security.ChallengeAuthenticator;

public class DigestAuthenticator extends ChallengeAuthenticator
{
	private final String serverKey;

	public DigestAuthenticator(Context context, String realm, String serverKey)
	{
		super(context, ChallengeScheme.HTTP_DIGEST, realm);
		this.serverKey = serverKey;
	}

	public String getServerKey()
	{
		return serverKey;
	}

	// Milliseconds a nonce stays usable.
	public long getMaxServerNonceAge()
	{
		return 5 * 60 * 1000L;
	}

	@Override
	protected String getChallenge(boolean stale)
	{
		return super.getChallenge(stale) + ", nonce=\"" + HttpDigestHelper.makeNonce(serverKey) + "\", qop=\"auth\", algorithm=MD5" + (stale ? ", stale=true" : "");
	}
}
