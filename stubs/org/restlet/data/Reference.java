// Stands in for Restlet's org.restlet.data.Reference: a request URI split into its path and query.
package org.restlet.data;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class Reference
{
	private final String uri;

	public Reference(String uri)
	{
		this.uri = uri;
	}

	// The raw path: after the scheme and authority, before the query.
	public String getPath()
	{
		String path = uri;
		int hash = path.indexOf('#');
		if (hash >= 0)
			path = path.substring(0, hash);
		int question = path.indexOf('?');
		if (question >= 0)
			path = path.substring(0, question);
		int scheme = path.indexOf("://");
		if (scheme >= 0)
		{
			int slash = path.indexOf('/', scheme + 3);
			path = slash >= 0 ? path.substring(slash) : "";
		}
		return path;
	}

	public String getQuery()
	{
		String rest = uri;
		int hash = rest.indexOf('#');
		if (hash >= 0)
			rest = rest.substring(0, hash);
		int question = rest.indexOf('?');
		return question >= 0 ? rest.substring(question + 1) : null;
	}

	public String getQuery(boolean decode)
	{
		String query = getQuery();
		if (!decode || query == null)
			return query;
		try
		{
			return URLDecoder.decode(query, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return query;
		}
	}

	@Override
	public String toString()
	{
		return uri;
	}
}
