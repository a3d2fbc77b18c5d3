// Stands in for Restlet's org.restlet.ext.jackson.JacksonRepresentation: an object written as JSON, or JSON read back into an object, through Jackson.
package org.restlet.ext.jackson;

import java.io.IOException;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;

public class JacksonRepresentation<T> extends Representation
{
	private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private T object;
	private final Class<T> objectClass;
	private final Representation source;
	private String text;

	// Writes the object at once, so a failure shows where the representation is made.
	public JacksonRepresentation(T object) throws IOException
	{
		super(MediaType.APPLICATION_JSON);
		this.object = object;
		this.objectClass = null;
		this.source = null;
		this.text = MAPPER.writeValueAsString(object);
	}

	public JacksonRepresentation(Representation source, Class<T> objectClass)
	{
		super(MediaType.APPLICATION_JSON);
		this.objectClass = objectClass;
		this.source = source;
	}

	public synchronized T getObject() throws IOException
	{
		if (object == null && source != null)
			object = MAPPER.readValue(source.getText(), objectClass);
		return object;
	}

	@Override
	public synchronized String getText() throws IOException
	{
		if (text == null)
			text = MAPPER.writeValueAsString(getObject());
		return text;
	}
}
