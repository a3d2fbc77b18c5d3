/*
 * Verifies HTTP Digest credentials against plaintext passwords from the user password file.
 * getWrappedSecretDigest builds the HA1 hash from identifier, realm and password, and verify
 * rebuilds the expected response hash from the challenge, the method and the request URI. Checks
 * run in order: challenge present, secret present, nonce fresh, nonce and URI present, URI match,
 * hash match. Only a fully valid result attaches a User to the request.
 */
package com.lanteza.wms.rest.restserver;

import com.lanteza.util.MD5DigestUtils;

import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.ChallengeResponse;
import org.restlet.data.Reference;
import org.restlet.engine.security.AuthenticatorUtils;
import org.restlet.ext.crypto.DigestAuthenticator;
import org.restlet.ext.crypto.DigestUtils;
import org.restlet.ext.crypto.internal.HttpDigestHelper;
import org.restlet.ext.crypto.internal.HttpDigestVerifier;
import org.restlet.security.LocalVerifier;
import org.restlet.security.User;

public class HTTPVerifierWowzaDigest extends HttpDigestVerifier
{
	/**
	 * Realm used for HA1; it is taken from the authenticator, not from the constructor's realm
	 * argument, which goes only to the superclass.
	 */
	String realm = null;
	
	public HTTPVerifierWowzaDigest(DigestAuthenticator digestAuthenticator,LocalVerifier sectretVerifier,String realm)
	{
		super(digestAuthenticator,sectretVerifier,realm);
		this.realm = digestAuthenticator.getRealm();
	}

	@Override
	public char [] getWrappedSecretDigest(String identifier)
	{
		char [] result = null;
		String password = HTTPVerifierWowzaUtils.getPassword(identifier);
		if (password != null)
		{
			// HA1 input has the Digest form username:realm:password; user bob in realm R with
			// password p hashes the text bob:R:p.
			String digestString = identifier + ":" + realm + ":" + password;
							
			String secretHash = MD5DigestUtils.generateHash(digestString);
			if (secretHash != null)
				result = secretHash.toCharArray();	
		}
		
		return(result);		
	}

	@Override
	public int verify(Request request, Response response)
	{
		int result = RESULT_VALID;

		final ChallengeResponse challenge = request.getChallengeResponse();

		if(challenge == null)
		{
			result = RESULT_MISSING;
		}
		else
		{
			final String nonce = challenge.getServerNonce();
			final String digestUri = (challenge.getDigestRef() == null) ? null : challenge.getDigestRef().toString();
			final String qop = challenge.getQuality();
			final int nc = challenge.getServerNounceCount();
			final String cnonce = challenge.getClientNonce();
			final String identifier = getIdentifier(request, response);
			String secret = null;
			// The secret carried by the challenge is what response1 is compared with at the end.
			final char[] wrappedSecret = this.getSecret(request, response);

			if(wrappedSecret != null)
				secret = new String(wrappedSecret);
			else
				result = RESULT_INVALID;

			try
			{
				// A nonce the authenticator's server key did not produce, or one older than the
				// maximum age, gives RESULT_STALE; any exception from the check gives
				// RESULT_INVALID.
				if(!HttpDigestHelper.isNonceValid(nonce, this.getDigestAuthenticator().getServerKey(),
						this.getDigestAuthenticator().getMaxServerNonceAge()))
				{
					result = RESULT_STALE;
				}
			}
			catch(Exception e)
			{
				result = RESULT_INVALID;
			}

			if(result == RESULT_VALID)
			{
				if(AuthenticatorUtils.anyNull(nonce, digestUri))
				{
					result = RESULT_MISSING;
				}
				else
				{
					final Reference refUri = request.getResourceRef();
					String requestUri = refUri.getPath();

					// Append the query string when the digest uri contains one
					if(refUri.getQuery() != null && digestUri.indexOf('?') > -1)
					{
						requestUri += "?" + refUri.getQuery();
					}
					else if(digestUri.indexOf('?') > -1)
					{
						// Fall back to the query of the original reference
						requestUri += "?" + request.getOriginalRef().getQuery();
					}

					final boolean validUri = digestUri.equals(requestUri);
					if(validUri)
					{
						final char[] a1Digest = getWrappedSecretDigest(identifier);

						if(a1Digest != null)
						{
							// HA2 is the MD5 of method:uri, for example of GET:/a?x=1.
							final String a2md5 = DigestUtils.toMd5(request.getMethod().toString() + ":"	+ requestUri);

							final StringBuilder responseBuffer = new StringBuilder();
							responseBuffer.append(a1Digest).append(':').append(nonce);

							// For compatibility with RFC2069 digest
							if(!(AuthenticatorUtils.anyNull(qop, cnonce, nc)))
							{
								responseBuffer.append(':').append(AuthenticatorUtils.formatNonceCount(nc));
								responseBuffer.append(':').append(cnonce);
								responseBuffer.append(':').append(qop);
							}

							responseBuffer.append(':').append(a2md5);

							// Digest computation
							final String response1 = DigestUtils.toMd5(responseBuffer.toString());
							if(!response1.equals(secret))
							{
								result = RESULT_INVALID;
							}
						}
						else
						{
							result = RESULT_INVALID;
						}
					}
					else
					{
						result = RESULT_INVALID;
					}
				}
			}

			if(result == RESULT_VALID)
			{
				// Recording the identifier as the request's user lets later handlers, such as
				// Diag, read the authenticated name.
				request.getClientInfo().setUser(new User(identifier));
			}

		}
		return(result);
	}
	
}
