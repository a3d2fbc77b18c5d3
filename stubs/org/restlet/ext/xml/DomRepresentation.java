// Stands in for Restlet's org.restlet.ext.xml.DomRepresentation: a body built as a DOM document and written as XML.
package org.restlet.ext.xml;

import java.io.IOException;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.w3c.dom.Document;

public class DomRepresentation extends Representation
{
	private Document document;

	public DomRepresentation(MediaType mediaType)
	{
		super(mediaType);
	}

	public synchronized Document getDocument() throws IOException
	{
		if (document == null)
		{
			try
			{
				document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			}
			catch (ParserConfigurationException e)
			{
				throw new IOException(e);
			}
		}
		return document;
	}

	@Override
	public String getText() throws IOException
	{
		try
		{
			StringWriter writer = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(getDocument()), new StreamResult(writer));
			return writer.toString();
		}
		catch (TransformerException e)
		{
			throw new IOException(e);
		}
	}
}
