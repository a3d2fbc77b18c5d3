// Stands in for Restlet's org.restlet.data.MediaType: a content type name, with the types the REST API offers and reads.
package org.restlet.data;

import java.util.Locale;

public final class MediaType
{
	public static final MediaType ALL = new MediaType("*/*");
	public static final MediaType APPLICATION_JSON = new MediaType("application/json");
	public static final MediaType APPLICATION_XML = new MediaType("application/xml");
	public static final MediaType TEXT_XML = new MediaType("text/xml");
	public static final MediaType TEXT_HTML = new MediaType("text/html");
	public static final MediaType TEXT_PLAIN = new MediaType("text/plain");

	private static final MediaType[] KNOWN = { ALL, APPLICATION_JSON, APPLICATION_XML, TEXT_XML, TEXT_HTML, TEXT_PLAIN };

	private final String name;

	private MediaType(String name)
	{
		this.name = name;
	}

	// Parses a Content-Type or Accept item; parameters such as the charset are dropped.
	public static MediaType valueOf(String value)
	{
		if (value == null || value.trim().isEmpty())
			return null;
		String name = value.split(";")[0].trim().toLowerCase(Locale.ENGLISH);
		for (MediaType type : KNOWN)
		{
			if (type.name.equals(name))
				return type;
		}
		return new MediaType(name);
	}

	public String getName()
	{
		return name;
	}

	// True when this type, possibly a wildcard, covers the other one.
	public boolean includes(MediaType other)
	{
		if (name.equals("*/*") || name.equals(other.name))
			return true;
		return name.endsWith("/*") && other.name.startsWith(name.substring(0, name.length() - 1));
	}

	/**
	 * Compares names only in this stub; Restlet's MediaType equality also compares parameters.
	 */
	@Override
	public boolean equals(Object other)
	{
		return other instanceof MediaType && ((MediaType) other).name.equals(name);
	}

	@Override
	public int hashCode()
	{
		return name.hashCode();
	}

	@Override
	public String toString()
	{
		return name;
	}
}
