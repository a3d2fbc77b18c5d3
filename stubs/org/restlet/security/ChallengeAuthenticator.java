// Stands in for Restlet's org.restlet.security.ChallengeAuthenticator: lets a request on when its verifier accepts it, else answers 401 with a challenge.
package org.restlet.security;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.ChallengeScheme;
import org.restlet.data.Status;
import org.restlet.routing.Filter;

public class ChallengeAuthenticator extends Filter
{
	private final ChallengeScheme scheme;
	private final String realm;
	private volatile Verifier verifier;

	public ChallengeAuthenticator(Context context, ChallengeScheme scheme, String realm)
	{
		super(context);
		this.scheme = scheme;
		this.realm = realm;
	}

	public String getRealm()
	{
		return realm;
	}

	public void setVerifier(Verifier verifier)
	{
		this.verifier = verifier;
	}

	@Override
	protected int beforeHandle(Request request, Response response)
	{
		int result = verifier == null ? Verifier.RESULT_MISSING : verifier.verify(request, response);
		// Unlike Restlet, success here does not mark the client info as authenticated.
		if (result == Verifier.RESULT_VALID)
			return CONTINUE;
		response.setStatus(Status.CLIENT_ERROR_UNAUTHORIZED);
		response.getChallengeRequests().add(getChallenge(result == Verifier.RESULT_STALE));
		return STOP;
	}

	// The WWW-Authenticate value sent with a 401.
	protected String getChallenge(boolean stale)
	{
		return scheme.getTechnicalName() + " realm=\"" + realm + "\"";
	}
}
