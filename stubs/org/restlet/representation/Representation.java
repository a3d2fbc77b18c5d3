// Stands in for Restlet's org.restlet.representation.Representation: a message body of some media type.
package org.restlet.representation;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.restlet.data.MediaType;
import org.restlet.data.Reference;

public abstract class Representation
{
	private volatile MediaType mediaType;

	protected Representation(MediaType mediaType)
	{
		this.mediaType = mediaType;
	}

	public MediaType getMediaType()
	{
		return mediaType;
	}

	public void setMediaType(MediaType mediaType)
	{
		this.mediaType = mediaType;
	}

	// The Content-Location of the body; these bodies never carry one.
	public Reference getLocationRef()
	{
		return null;
	}

	public abstract String getText() throws IOException;

	public InputStream getStream() throws IOException
	{
		// Always UTF-8, where Restlet uses the representation's own character set.
		return new ByteArrayInputStream(getText().getBytes(StandardCharsets.UTF_8));
	}

	public void write(OutputStream out) throws IOException
	{
		out.write(getText().getBytes(StandardCharsets.UTF_8));
	}
}
