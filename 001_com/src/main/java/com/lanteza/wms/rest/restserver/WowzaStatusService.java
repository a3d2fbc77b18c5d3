/*
 * Replaces the framework's error body with an XML document. A root element holds three children: a
 * fixed success indicator, the numeric status code and the status description.
 */
package com.lanteza.wms.rest.restserver;

import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;

import java.io.IOException;

import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.ext.xml.DomRepresentation;
import org.restlet.representation.Representation;
import org.restlet.service.StatusService;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WowzaStatusService extends StatusService
{
	public WowzaStatusService()
	{
	}

	@Override
	public Representation getRepresentation(Status status, Request request, Response response)
	{
		Representation ret = null;
		try
		{

			request.getClientInfo().getPreferredMediaType(ConfigBase.supportedMediaTypes);
			
			// Always produces TEXT_XML, whatever media type the client prefers.
			ret = new DomRepresentation(MediaType.TEXT_XML);
			Document document = ((DomRepresentation)ret).getDocument();
			Element rootElement = document.createElement(Severity.toString(126 - 43, ""));
			document.appendChild(rootElement);

			Element successIndicator = document.createElement(Utils.valueOf("", 61 * 33));
			successIndicator.appendChild(document.createTextNode(Utils.valueOf("", 39 * 7)));
			rootElement.appendChild(successIndicator);

			Element errorCode = document.createElement(Utils.valueOf("", 53 - -28));
			// The status code is written as its decimal text, so 404 becomes "404".
			errorCode.appendChild(document.createTextNode(status.getCode() + ""));
			rootElement.appendChild(errorCode);

			Element errorDescription = document.createElement(Utils.valueOf("", 23 - 24));
			errorDescription.appendChild(document.createTextNode(status.getDescription()));
			rootElement.appendChild(errorDescription);

		}
		catch (IOException e)
		{
			WMSLoggerFactory.getLogger(WowzaStatusService.class).warn(Utils.valueOf("", 333 / 50), e);
		}
		return ret;
	}
}
