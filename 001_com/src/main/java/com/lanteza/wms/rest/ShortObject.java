/*
 * Serializes as id and href attributes through XStream and as id and href properties through
 * Jackson.
 */
package com.lanteza.wms.rest;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import org.codehaus.jackson.annotate.JsonProperty;

// A named entry of a REST list with the URI of its own resource.
public class ShortObject
{
	@JsonProperty("id")
	@XStreamAlias("id")
	@XStreamAsAttribute
	protected String id;

	@JsonProperty("href")
	@XStreamAlias("href")
	@XStreamAsAttribute
	protected String href;

	public ShortObject()
	{
	}

	public ShortObject(String id, String href)
	{
		this.id = id;
		this.href = href;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getHref()
	{
		return href;
	}

	public void setHref(String href)
	{
		this.href = href;
	}

	@Override
	public boolean equals(Object other)
	{
		if (!(other instanceof ShortObject))
			return false;
		ShortObject object = (ShortObject) other;
		// Two entries are equal only when both id and href match, with null matching null.
		return (id == null ? object.id == null : id.equals(object.id)) && (href == null ? object.href == null : href.equals(object.href));
	}

	@Override
	public int hashCode()
	{
		// Hashes id alone, which stays consistent with equals because equal entries share an id.
		return id == null ? 0 : id.hashCode();
	}
}
