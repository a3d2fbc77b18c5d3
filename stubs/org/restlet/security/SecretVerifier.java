// Stands in for Restlet's org.restlet.security.SecretVerifier: checks an identifier and secret, and on success records the user.
package org.restlet.security;

import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.ChallengeResponse;

public abstract class SecretVerifier implements Verifier
{
	public abstract int verify(String identifier, char[] secret);

	@Override
	public int verify(Request request, Response response)
	{
		ChallengeResponse challenge = request.getChallengeResponse();
		if (challenge == null || challenge.getIdentifier() == null || challenge.getSecret() == null)
			return RESULT_MISSING;
		int result = verify(challenge.getIdentifier(), challenge.getSecret());
		if (result == RESULT_VALID)
			request.getClientInfo().setUser(new User(challenge.getIdentifier()));
		return result;
	}
}
