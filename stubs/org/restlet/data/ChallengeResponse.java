// Stands in for Restlet's org.restlet.data.ChallengeResponse: the credentials of an Authorization header, Basic or Digest.
package org.restlet.data;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class ChallengeResponse
{
	private final String identifier;
	private final char[] secret;
	private final Map<String, String> parameters;

	private ChallengeResponse(String identifier, char[] secret, Map<String, String> parameters)
	{
		this.identifier = identifier;
		this.secret = secret;
		this.parameters = parameters;
	}

	// Reads an Authorization header value; null when it is missing or of another scheme.
	public static ChallengeResponse parse(String header)
	{
		// Restlet's ChallengeResponse has no such factory; there the engine parses the
		// Authorization header through its authenticator helpers.
		if (header == null)
			return null;
		String value = header.trim();
		int space = value.indexOf(' ');
		if (space < 0)
			return null;
		String schemeName = value.substring(0, space);
		String credentials = value.substring(space + 1).trim();
		if (schemeName.equalsIgnoreCase(ChallengeScheme.HTTP_BASIC.getTechnicalName()))
		{
			String decoded;
			try
			{
				decoded = new String(Base64.getDecoder().decode(credentials), StandardCharsets.UTF_8);
			}
			catch (IllegalArgumentException e)
			{
				return null;
			}
			int colon = decoded.indexOf(':');
			if (colon < 0)
				return null;
			return new ChallengeResponse(decoded.substring(0, colon), decoded.substring(colon + 1).toCharArray(), new HashMap<String, String>());
		}
		if (schemeName.equalsIgnoreCase(ChallengeScheme.HTTP_DIGEST.getTechnicalName()))
		{
			Map<String, String> parameters = parseParameters(credentials);
			String response = parameters.get("response");
			return new ChallengeResponse(parameters.get("username"), response == null ? null : response.toCharArray(), parameters);
		}
		return null;
	}

	// Splits name=value pairs separated by commas; values may be quoted and hold commas.
	private static Map<String, String> parseParameters(String text)
	{
		Map<String, String> parameters = new HashMap<String, String>();
		int i = 0;
		while (i < text.length())
		{
			int equals = text.indexOf('=', i);
			if (equals < 0)
				break;
			String name = text.substring(i, equals).trim().toLowerCase();
			int j = equals + 1;
			String value;
			if (j < text.length() && text.charAt(j) == '"')
			{
				StringBuilder sb = new StringBuilder();
				j++;
				while (j < text.length() && text.charAt(j) != '"')
				{
					if (text.charAt(j) == '\\' && j + 1 < text.length())
						j++;
					sb.append(text.charAt(j++));
				}
				value = sb.toString();
				j = text.indexOf(',', j);
			}
			else
			{
				int comma = text.indexOf(',', j);
				value = (comma < 0 ? text.substring(j) : text.substring(j, comma)).trim();
				j = comma;
			}
			parameters.put(name, value);
			if (j < 0)
				break;
			i = j + 1;
		}
		return parameters;
	}

	public String getIdentifier()
	{
		return identifier;
	}

	public char[] getSecret()
	{
		return secret;
	}

	public String getServerNonce()
	{
		return parameters.get("nonce");
	}

	public Reference getDigestRef()
	{
		String uri = parameters.get("uri");
		return uri == null ? null : new Reference(uri);
	}

	public String getQuality()
	{
		return parameters.get("qop");
	}

	public int getServerNounceCount()
	{
		String nc = parameters.get("nc");
		try
		{
			return nc == null ? 0 : Integer.parseInt(nc, 16);
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	public String getClientNonce()
	{
		return parameters.get("cnonce");
	}
}
