// Stands in for Restlet's org.restlet.ext.crypto.internal.HttpDigestVerifier: the base of a verifier of HTTP Digest credentials.
package org.restlet.ext.crypto.internal;

import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.ChallengeResponse;
import org.restlet.ext.crypto.DigestAuthenticator;
import org.restlet.security.LocalVerifier;
import org.restlet.security.Verifier;

public abstract class HttpDigestVerifier implements Verifier
{
	private final DigestAuthenticator digestAuthenticator;

	/**
	 * Ignores wrappedVerifier and realm, which Restlet's verifier keeps for checking responses.
	 */
	public HttpDigestVerifier(DigestAuthenticator digestAuthenticator, LocalVerifier wrappedVerifier, String realm)
	{
		this.digestAuthenticator = digestAuthenticator;
	}

	public DigestAuthenticator getDigestAuthenticator()
	{
		return digestAuthenticator;
	}

	// The MD5 of "identifier:realm:password" as hex characters, or null for an unknown identifier.
	public abstract char[] getWrappedSecretDigest(String identifier);

	public String getIdentifier(Request request, Response response)
	{
		ChallengeResponse challenge = request.getChallengeResponse();
		return challenge == null ? null : challenge.getIdentifier();
	}

	public char[] getSecret(Request request, Response response)
	{
		ChallengeResponse challenge = request.getChallengeResponse();
		return challenge == null ? null : challenge.getSecret();
	}
}
