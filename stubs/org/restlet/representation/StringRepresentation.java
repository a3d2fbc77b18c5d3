// Stands in for Restlet's org.restlet.representation.StringRepresentation: a body held as text.
package org.restlet.representation;

import org.restlet.data.MediaType;

public class StringRepresentation extends Representation
{
	private final String text;

	public StringRepresentation(CharSequence text)
	{
		this(text, MediaType.TEXT_PLAIN);
	}

	public StringRepresentation(CharSequence text, MediaType mediaType)
	{
		super(mediaType);
		this.text = text == null ? null : text.toString();
	}

	@Override
	public String getText()
	{
		return text;
	}
}
