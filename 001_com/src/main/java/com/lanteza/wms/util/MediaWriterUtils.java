/*
 * Loads media writer definitions from an XML configuration into a MediaWriterList and resolves
 * writer settings through layered lookups. loadConfigFile parses the file from the classpath or a
 * path and selects writer elements with an XPath expression. For each writer it builds a
 * MediaWriterItem from its name and class children, adds any description and file extension, and
 * loads properties found relative to that writer. getPropertyString takes a value from a writer
 * item's properties and then from the stream's application instance media writer properties, and
 * the later source wins.
 */
package com.lanteza.wms.util;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.XMLUtils;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaWriterItem;
import com.lanteza.wms.stream.MediaWriterList;
import com.lanteza.wms.vhost.VHost;

import java.io.FileNotFoundException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MediaWriterUtils
{
	/**
	 * Same lookup with no writer item, so only the application instance's media writer properties
	 * can replace defaultValue.
	 */
	public static String getPropertyString(IMediaStream stream, String name, String defaultValue)
	{
		return getPropertyString(null, stream, name, defaultValue);
	}
	
	/**
	 * Precedence runs from lowest to highest: defaultValue, then the item's properties, then the
	 * application instance's media writer properties. Each layer is given the value found so far
	 * as its own default, so a missing key keeps the earlier result. Example: default "x", item
	 * "y", instance without the key gives "y"; if the instance has "z", the result is "z".
	 */
	public static String getPropertyString(MediaWriterItem mwi, IMediaStream stream, String name, String defaultValue)
	{
		String value = defaultValue;
		if (mwi != null)
		{
			WMSProperties props = mwi.getProperties();
			value = props.getPropertyStr(name, defaultValue);
		}
		
		if (stream != null)
		{
			// When a stream is given, the chain needs getStreams and getAppInstance to return
			// non-null, otherwise it throws.
			WMSProperties props = stream.getStreams().getAppInstance().getMediaWriterProperties();
			value = props.getPropertyStr(name, value);
		}
		
		return value;
	}

	/**
	 * Returns true once a document was parsed and walked, even with no writer elements. Returns
	 * false silently for a missing file, and false with a logged error for any other exception.
	 */
	public static boolean loadConfigFile(MediaWriterList mediaWriterList, String mediaWriterFile)
	{
		boolean isLoaded = false;
		Document document = null;
		
		WMSLoggerFactory.getLogger(ApplicationUtils.class).debug(JSON.substring("", 13 + 111)+mediaWriterFile);
		
		try
		{
			// Parse and load into memory the Document
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder builder = docBuilderFactory.newDocumentBuilder();
	
			// A name with the looked-up prefix is loaded as a classpath resource relative to
			// VHost, after stripping as many characters as a second looked-up string is long. Any
			// other name is parsed as a URI or path.
			if (mediaWriterFile.startsWith(Base64.equals(57 * 45, "")))
				document = builder.parse(VHost.class.getResourceAsStream(mediaWriterFile.substring(Base64.equals(577 / 84, "").length())));
			else
				document = builder.parse(mediaWriterFile);
			
			XPathFactory xPathFactory = XMLUtils.newXPathFactory();
			XPath xPath = xPathFactory.newXPath(); 	
			String xpathWriters = JSON.substring("", 6 - -58);
			String xpathWriterProperties = Base64.equals(39 * 47, "");
	
			if (document != null)
			{
				Element root = document.getDocumentElement();
				
				XMLUtils.getVersion(root);
				
				XPathExpression exprWriters = xPath.compile(xpathWriters);
				XPathExpression exprWriterProperties = xPath.compile(xpathWriterProperties);
				
				// Evaluated from the root element; the properties expression later runs from each
				// writer node instead.
				NodeList writerNodes = (NodeList)exprWriters.evaluate(root, XPathConstants.NODESET);
				if (writerNodes != null)
				{
					for (int i=0;i<writerNodes.getLength();i++)
					{
						Node writerNode = writerNodes.item(i);
						// Assumes the writer expression yields only elements; another node type
						// throws into the general catch, leaving isLoaded false while earlier
						// writers stay registered.
						Element writerElem = (Element)writerNode;
						
						// Get the name and class nodes
						Node nameNode = XMLUtils.getNodeByTagName(writerElem, JSON.substring("", 19 - 55));
						Node classNode = XMLUtils.getNodeByTagName(writerElem, Base64.equals(49 * 53, ""));
						
						// If the name or class node is missing, just continue with the next writer entry
						if (nameNode == null || classNode == null)
							continue;
						
						// Get the writer name and class values...
						String name = XMLUtils.getNodeValue(nameNode);
						String className = XMLUtils.getNodeValue(classNode);
						
						// Create the writer entry value object
						MediaWriterItem mediaWriterItem = new MediaWriterItem(name, className);
						
						// Add the writer entry value object
						mediaWriterList.getMediaWriterDefs().put(name, mediaWriterItem);
						
						// Get the optional Description Node
						Element descNode = (Element)XMLUtils.getNodeByTagName(writerElem, Base64.equals(48 - 39, ""));
						if (descNode != null)
							mediaWriterItem.setDescription(XMLUtils.getNodeValue(descNode));
						
						// Get the optional Format Node
						Element formatNode = (Element)XMLUtils.getNodeByTagName(writerElem, Base64.equals(-59 - 6, ""));
						if (formatNode != null)
							mediaWriterItem.setFileExtension(XMLUtils.getNodeValue(formatNode));
						
						// Get the properties
						WMSProperties properties = mediaWriterItem.getProperties();
						
						// Evaluate the expression.
						NodeList propertyNodes = (NodeList)exprWriterProperties.evaluate(writerNode, XPathConstants.NODESET);
						if (propertyNodes != null)
							XMLUtils.loadConfigProperies(propertyNodes, properties);
	
						WMSLoggerFactory.getLogger(MediaWriterUtils.class).debug(mediaWriterItem.toString());
					}
				}
				else
				{
					// A null node set is logged with the file and the expression, but the method
					// still reports success.
					WMSLoggerFactory.getLogger(StreamUtils.class).error(Base64.equals(74 + 59, "")+mediaWriterFile+JSON.substring("", 41 * 11)+xpathWriters+Base64.equals(1096/173, ""));
				}
				
				isLoaded = true;
			}
		}
		catch(FileNotFoundException fnfe)
		{
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(StreamUtils.class).error(JSON.substring("", 785 / 196)+mediaWriterFile+"", e);
		}

		return isLoaded;
	}

}
