// Stands in for Restlet's org.restlet.ext.xstream.XstreamRepresentation: an object written as XML, or XML read back into an object, through XStream.
package org.restlet.ext.xstream;

import java.io.IOException;

import org.restlet.data.MediaType;
import org.restlet.representation.Representation;

import com.thoughtworks.xstream.XStream;

public class XstreamRepresentation<T> extends Representation
{
	private final XStream xstream = new XStream();
	private T object;
	private final Representation source;

	public XstreamRepresentation(T object)
	{
		super(MediaType.APPLICATION_XML);
		this.object = object;
		this.source = null;
		if (object != null)
			xstream.processAnnotations(object.getClass());
	}

	public XstreamRepresentation(Representation source, Class<T> targetClass)
	{
		// The media type here is always XML, whatever the source holds; Restlet's version takes
		// the source's media type and reads JSON through a JSON driver.
		super(MediaType.APPLICATION_XML);
		this.source = source;
		xstream.processAnnotations(targetClass);
	}

	public XStream getXstream()
	{
		return xstream;
	}

	@SuppressWarnings("unchecked")
	public synchronized T getObject() throws IOException
	{
		if (object == null && source != null)
			object = (T) xstream.fromXML(source.getText());
		return object;
	}

	@Override
	public String getText() throws IOException
	{
		return xstream.toXML(getObject());
	}
}
