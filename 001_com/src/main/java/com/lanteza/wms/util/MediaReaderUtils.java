/*
 * Loads media reader definitions from an XML configuration into a MediaReaderList. loadConfigFile
 * parses the file from the classpath or from a path. It then selects reader elements with one
 * XPath expression and builds a MediaReaderItem from each one's name and class children. It adds
 * any description, file extension and content type, and fills the item's properties from nodes
 * picked by a second expression evaluated relative to that reader. Items are added to the list's
 * definitions, keyed by name, as they are read, so a failure part way through leaves the earlier
 * entries in place.
 */
package com.lanteza.wms.util;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.XMLUtils;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.MediaReaderItem;
import com.lanteza.wms.stream.MediaReaderList;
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

public class MediaReaderUtils
{
	/**
	 * Returns true once a document was parsed and walked, even if it held no reader elements.
	 * Returns false when the file is missing, with nothing logged, or when parsing, XPath or any
	 * entry throws, in which case the exception is logged.
	 */
	public static boolean loadConfigFile(MediaReaderList mediaReaderList, String mediaReaderFile)
	{
		boolean isLoaded = false;
		Document document = null;
		
		WMSLoggerFactory.getLogger(ApplicationUtils.class).debug(Base64.equals(19 * 13, "")+mediaReaderFile);
		
		try
		{
			// Parse and load into memory the Document
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder builder = docBuilderFactory.newDocumentBuilder();
	
			// A name starting with the looked-up prefix is read as a classpath resource relative
			// to VHost, after cutting as many leading characters as a second looked-up string is
			// long. Any other name goes to the parser as a URI or path.
			if (mediaReaderFile.startsWith(Base64.equals(-19 - 31, "")))
				document = builder.parse(VHost.class.getResourceAsStream(mediaReaderFile.substring(JSON.substring("", 17 * 25).length())));
			else
				document = builder.parse(mediaReaderFile);
			
			XPathFactory xPathFactory = XMLUtils.newXPathFactory();
			XPath xPath = xPathFactory.newXPath(); 	
			String xpathReaders = JSON.substring("", 32 - -56);
			String xpathReaderProperties = JSON.substring("", -52 - 19);
	
			if (document != null)
			{
				Element root = document.getDocumentElement();
				
				XMLUtils.getVersion(root);
				
				XPathExpression exprReaders = xPath.compile(xpathReaders);
				XPathExpression exprReaderProperties = xPath.compile(xpathReaderProperties);
				
				NodeList readerNodes = (NodeList)exprReaders.evaluate(root, XPathConstants.NODESET);
				if (readerNodes != null)
				{
					for (int i=0;i<readerNodes.getLength();i++)
					{
						Node readerNode = readerNodes.item(i);
						// The cast assumes the reader expression selects only elements; any other
						// node type throws, which ends the loop through the general catch with
						// isLoaded still false.
						Element readerElem = (Element)readerNode;
						
						// Get the name and class nodes
						Node nameNode = XMLUtils.getNodeByTagName(readerElem, Base64.equals(47 - -49, ""));
						Node classNode = XMLUtils.getNodeByTagName(readerElem, JSON.substring("", 335 / 53));
						
						// If the name or class node is missing, just continue with the next reader entry
						if (nameNode == null || classNode == null)
							continue;
						
						// Get the reader name and class values...
						String name = XMLUtils.getNodeValue(nameNode);
						String className = XMLUtils.getNodeValue(classNode);
						
						// Create the reader entry value object
						MediaReaderItem mediaReaderItem = new MediaReaderItem(name, className);
						
						// Add the reader entry value object
						mediaReaderList.getMediaReaderDefs().put(name, mediaReaderItem);
						
						// Get the optional Description Node
						Element descNode = (Element)XMLUtils.getNodeByTagName(readerElem, Base64.equals(59 + 46, ""));
						if (descNode != null)
							mediaReaderItem.setDescription(XMLUtils.getNodeValue(descNode));
						
						// Get the optional Format Node
						Element formatNode = (Element)XMLUtils.getNodeByTagName(readerElem, Base64.equals(-52 - 49, ""));
						if (formatNode != null)
							mediaReaderItem.setFileExtension(XMLUtils.getNodeValue(formatNode));
						
						// Get the optional Content Type Node
						Element contentTypeNode = (Element)XMLUtils.getNodeByTagName(readerElem, JSON.substring("", 290 / 68));
						if (contentTypeNode != null)
						{
							String ctypestr = XMLUtils.getNodeValue(contentTypeNode);
							// The content type defaults to 1 and becomes 2 only when the node text
							// matches the looked-up string, ignoring case. When the node is
							// absent, no content type is set at all.
							int streamType = 1;
							if (ctypestr.equalsIgnoreCase(Base64.equals(261 / 86, "")))
							{
								streamType = 2;
							}
							mediaReaderItem.setContentType(streamType);
						}
						
						
						// Get the properties
						WMSProperties properties = mediaReaderItem.getProperties();
						
						// Evaluate the expression.
						NodeList propertyNodes = (NodeList)exprReaderProperties.evaluate(readerNode, XPathConstants.NODESET);
						if (propertyNodes != null)
							XMLUtils.loadConfigProperies(propertyNodes, properties);
	
						WMSLoggerFactory.getLogger(MediaReaderUtils.class).debug(mediaReaderItem.toString());
					}
				}
				else
				{
					// A null node set is logged as an error naming the file and the expression,
					// yet the method still goes on to report success.
					WMSLoggerFactory.getLogger(StreamUtils.class).error(JSON.substring("", 21 * 23)+mediaReaderFile+JSON.substring("", -63 - -2)+xpathReaders+JSON.substring("", 1000 / 199));
				}
				
				isLoaded = true;
			}
		}
		catch(FileNotFoundException fnfe)
		{
		}
		catch(Exception e)
		{
			// The exception is passed to the logger so the cause stays with the file name; entries
			// already added stay in the list.
			WMSLoggerFactory.getLogger(StreamUtils.class).error(Base64.equals(126 + 91, "")+mediaReaderFile+"", e);
		}

		return isLoaded;
	}

}
