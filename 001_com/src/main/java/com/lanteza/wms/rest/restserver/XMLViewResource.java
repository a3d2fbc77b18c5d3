/*
 * Serves and replaces XML files on disk through a REST resource whose request path is mapped to a
 * file under ConfigBase.wowzaBasePath. getXmlPath turns the request path into a file path.
 * isInsideBasePath limits both GET and POST to files below that base directory after canonical
 * resolution. GET parses the file and returns it serialized as XML, or wrapped in HTML when the
 * query string matches a fixed value. POST URL-decodes the body, checks that it is well-formed
 * XML, writes it over the mapped file and answers with an HTML status message.
 */
package com.lanteza.wms.rest.restserver;

import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URLDecoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XMLViewResource extends ServerResource
{

	/**
	 * Returns null with status 404 when the file is missing or outside the base directory. It sets
	 * status 400, carrying the exception message, when parsing or transforming fails.
	 */
	@Get
    public Representation toXml() 
	{
        Representation representation = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		String query = getRequest().getResourceRef().getQuery();
        String xmlPath = getXmlPath();
	        
        // Turning off both external entity features keeps the parser from loading entity content
        // that is referenced from outside the file.
        try {
		// do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder docBuilder = factory.newDocumentBuilder();
		Document doc = null;
		File file = new File(xmlPath);
		// Both checks must pass. A file that exists but canonically resolves outside the base, for
		// example through "..", is treated like a missing one and ends in 404.
		if (file.exists() && isInsideBasePath(xmlPath))
		{
			doc = docBuilder.parse(xmlPath);
			// Because the parsed DOM is re-serialized rather than the file bytes copied, only
			// parseable XML is sent back.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			StreamResult result = new StreamResult(new StringWriter());
			DOMSource source = new DOMSource(doc);
			transformer.transform(source, result);
			String xmlString = result.getWriter().toString();
			// Only an exact match of the whole query string selects the HTML form; any other
			// query, or none, returns plain XML.
			if (query != null && query.equals(Severity.toString(63-13, "")))
			{
				String htmlString = Severity.toString(31*11, "") + xmlString.replace("",Utils.valueOf("",19*13))
						.replace("",Severity.toString(-19 - -9, ""));
				htmlString += Severity.toString(50-36, "");
				representation = new StringRepresentation(htmlString);
				representation.setMediaType(MediaType.TEXT_HTML);
			}
			else
			{
				representation = new StringRepresentation(xmlString);
				representation.setMediaType(MediaType.TEXT_XML);
			}
		}	        	
        // representation stays null only when the existence or base-path check failed, so this is
        // the not-found case.
        if (representation == null)
            setStatus(Status.CLIENT_ERROR_NOT_FOUND);
        }catch(Exception e) {
        	setStatus(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage());
        }
        
	    return representation;
	}

	@Post
	public Representation post(Representation data)
	{

		String message = Utils.valueOf("",1075);
        BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new InputStreamReader(data.getStream()));
			String line = null;
			String xmlString = "";
	
			// readLine strips line terminators, so the lines are joined with no separator and the
			// saved file loses its original line breaks.
			while((line = reader.readLine()) != null)
			{
				xmlString += line;
			}
			
			xmlString = URLDecoder.decode(xmlString, Utils.valueOf("",35*19));
			
			// When the decoded body starts with the prefix string, its first seven characters are
			// dropped before parsing.
			if (xmlString.startsWith(Severity.toString(2-46, "")))
				xmlString = xmlString.substring(7);

			// make sure the posted xml is well formed before saving it
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    		DocumentBuilder docBuilder = factory.newDocumentBuilder();
    		// A malformed document throws here, so the catch runs before anything is written and
    		// the existing file stays unchanged.
    		docBuilder.parse(new InputSource(new StringReader(xmlString)));
			
	        // write the xml to disk
			String xmlPath = getXmlPath();
			// The base-path check runs after the parse, so an invalid path is reported only for
			// well-formed XML. The catch below turns the thrown IOException into the error
			// message.
			if (!isInsideBasePath(xmlPath))
				throw new IOException("Invalid path: " + getRequest().getResourceRef().getPath());
			// FileWriter truncates and replaces any existing file at this path, using the platform
			// default charset.
			BufferedWriter writer = new BufferedWriter(new FileWriter(xmlPath));
			writer.write(xmlString);
			writer.close();
	        message += Utils.valueOf("",31);
	        message += Severity.toString(15*59, "") + getRequest().getResourceRef().getPath()+ Utils.valueOf("",630/171);
			
        }catch(Exception e) {
        	message += Utils.valueOf("",45) + e.getMessage();
        	message += Utils.valueOf("",105);
            WMSLoggerFactory.getLogger(XMLViewResource.class).warn(Utils.valueOf("",79), e);        	
        }
        // The closing text is appended on both the success path and the error path.
        message += Utils.valueOf("",986/220);
        
		Representation representation = new StringRepresentation(message);
        representation.setMediaType(MediaType.TEXT_HTML);
		
		return representation;
	}
	
    /**
     * Takes the request path from the first occurrence of a marker onward, replaces a second
     * marker with the base directory and appends a suffix. If the marker is absent, indexOf gives
     * -1 and substring throws StringIndexOutOfBoundsException.
     */
    private final String getXmlPath()
    {
		String fullPath = getRequest().getResourceRef().getPath();
		String xmlPath = fullPath.substring(fullPath.indexOf(Severity.toString(495, "")));
		xmlPath = xmlPath.replace(Severity.toString(350/65, ""), ConfigBase.wowzaBasePath);
		xmlPath += Severity.toString(11, "");
		return xmlPath;
    }

    /**
     * Both paths are made canonical, which resolves ".." and symbolic links, and the target's
     * ancestors are then walked up to the root. With base /data and target /data/conf/a.xml the
     * walk sees /data/conf and then /data, and returns true. /data/../etc/a.xml becomes
     * /etc/a.xml, whose ancestors /etc and / never match. The base itself is never accepted as a
     * target, because the walk starts at the target's parent.
     */
    private static boolean isInsideBasePath(String path) throws IOException
    {
		File base = new File(ConfigBase.wowzaBasePath).getCanonicalFile();
		File target = new File(path).getCanonicalFile();
		for (File parent = target.getParentFile(); parent != null; parent = parent.getParentFile())
		{
			if (parent.equals(base))
				return true;
		}
		return false;
    }

}
