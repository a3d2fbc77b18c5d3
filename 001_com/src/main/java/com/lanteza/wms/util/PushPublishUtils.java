/*
 * Reads push-publish profile definitions from an XML file or a classpath resource and registers
 * each profile's settings as a flat string map in the virtual host's PushPublishContext, keyed by
 * the lower-cased profile id. Profile elements are selected by XPath. For each one, an id, a
 * version and a host value are required. Metadata values are gathered with a name filter under a
 * description prefix, and the settings element named after the version is flattened recursively.
 * The find/get/remove helpers give case-insensitive access to maps of this kind.
 */
package com.lanteza.wms.util;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.XMLUtils;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.pushpublish.model.PushPublishContext;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHost;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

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

public final class PushPublishUtils
{
	private static final Class<PushPublishUtils> logClass = PushPublishUtils.class;
	
	public final static String CLASSNAME = "";


	/**
	 * Removes the profile setting.
	 */
	public static String removeMapString(HashMap<String, String> map, String string)
	{
		return findMapString(map, string, true);
	}
	
	
	/**
	 * Gets the profile setting.
	 */
	public static String getMapString(HashMap<String, String> map, String string)
	{
		return findMapString(map, string, false);
	}
	
	/**
	 * Finds the profile setting, optionally removing it.
	 */
	public static String findMapString(HashMap<String, String> map, String string, boolean remove)
	{
		String val="", mapKey;
		// The lookup is a linear scan; if several keys differ only in case, such as "Host" and
		// "HOST", whichever the HashMap iterates first wins.
		mapKey = GetMapStringKey(map.keySet(), string);
		if (mapKey != null)
		{
			if (remove) 
				val = map.remove(mapKey);
			else
				val = map.get(mapKey);
			// A null return can mean either that no key matched or that the matched key holds
			// null.
			return val;
		}
		return null;
	}

	/**
	 * Gets the map key matching the attribute, ignoring case.
	 */
	public static String GetMapStringKey(Set<String> keys, String attr)
	{
		String key=null;
		String keyValue = "";
		// A null or empty name returns null without scanning the keys.
		if (attr == null || attr.length() == 0)
			return null;
			
		for (String mapKey: keys)
		{
			// The comparison ignores case, so an attr of "host" finds the key "HOST" and returns
			// the key as it is stored.
			if (mapKey.equalsIgnoreCase(attr))
			{
				key = mapKey;
				break;
			}
		}
		return key;
	}

	
	/**
	 * Collects the node values.
	 */  
	private static HashMap<String, String> collectNodeValues(Node parent, String prefix)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		NodeList children = parent.getChildNodes();

		for (int k = 0; k < children.getLength(); k++)
		{
			Node child = children.item(k);
			if (child.getNodeType() == Node.ELEMENT_NODE) 
			{
				String childNodeName = null;
				Element elem = (Element)child; 
				childNodeName = elem.getNodeName();
				// An element with more than one child node is treated as a container and flattened
				// with its name added to the prefix. An element with one child or none is a leaf.
				// For example, <a><b>x</b></a> written without whitespace gives a a single child,
				// so a is stored as a leaf with value "x".
				if(elem.getChildNodes().getLength() > 1)
					map.putAll(collectNodeValues(child, prefix + childNodeName + ""));
				else
				{
					String value = elem.getTextContent();
					// getTextContent concatenates all descendant text, and the result is trimmed
					// before it is stored.
					map.put(prefix + childNodeName, value.trim());
				}
			}  
		}
		return map;
	}

	/**
	 * Collects the filtered nodes' values.
	 */  
	private static HashMap<String, String> collectFilteredValues(Node parent, String prefix)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		NodeList children = parent.getChildNodes();

		for (int k = 0; k < children.getLength(); k++)
		{
			Node child = children.item(k);
			if (child.getNodeType() == Node.ELEMENT_NODE) 
			{
				String childNodeName = null;
				Element elem = (Element)child; 
				childNodeName = elem.getNodeName();
				// Nested elements are passed to collectNodeValues, so the name filter and the
				// lower-casing below apply only to direct children.
				if(elem.getChildNodes().getLength() > 1)
					map.putAll(collectNodeValues(child, prefix + childNodeName + ""));
				else
				{
					String value = elem.getTextContent();
					// A leaf whose lower-cased name matches the looked-up regular expression is
					// left out.
					if(childNodeName.toLowerCase().matches(JSON.substring("", 6 + 44)))
						continue;
					// Keys are lower-cased with Locale.ENGLISH so the result does not depend on
					// the default locale. Values are not trimmed here, unlike in
					// collectNodeValues.
					map.put((prefix + childNodeName).toLowerCase(Locale.ENGLISH), value);
				}
			}  
		}
		return map;
	}

	/**
	 * Loads the push publish configuration file.
	 */
	static public boolean loadConfigFile(IVHost vhost, String configFile)
	{
		boolean result = false;
		
		try
		{
			
			PushPublishContext  pushPublishContext = vhost.getPushPublishContext();
			Document doc;
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// external entities are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Paths that start with the looked-up marker are read from the classpath relative to
			// VHost, after stripping as many leading characters as the length of a second
			// looked-up string. A missing resource makes parse fail, and the outer handler logs
			// it.
			if(configFile.startsWith(JSON.substring("", 29 * 57)))
				doc = builder.parse(VHost.class.getResourceAsStream(configFile.substring(JSON.substring("", -10 - -19).length())));
			else
			doc = builder.parse(configFile);

			XPathFactory xpFactory = XMLUtils.newXPathFactory();
			XPath xpath = xpFactory.newXPath();

			if (doc != null)
			{
				Element elemRoot = doc.getDocumentElement();
				String xpProfiles = JSON.substring("", 6 + 74);
				// Errors in profile processing are logged here and leave result false, while parse
				// errors reach the outer handlers.
				try {

					XPathExpression expProfiles = xpath.compile(xpProfiles);
					NodeList nodesProfile = (NodeList)expProfiles.evaluate(elemRoot, XPathConstants.NODESET);

					if (nodesProfile != null)
					{
						for (int i = 0; i < nodesProfile.getLength(); i++)
						{
							Node childNode = nodesProfile.item(i); 
							if (childNode != null)
							{

								Element elemProfile = (Element)childNode;
								String id = XMLUtils.getNodeValueByTagName(elemProfile, JSON.substring("", 606 / 110));
								if (id != null) {
									// Lower-casing with Locale.ENGLISH makes ids that differ only
									// in case register under the same key.
									id = id.toLowerCase(Locale.ENGLISH);
								}else{
									WMSLoggerFactory.getLogger(logClass).error(JSON.substring("", 29 * 37));
									continue;
								}
								
								// The version is required because it also names the settings
								// element looked up below.
								String version = XMLUtils.getNodeValueByTagName(elemProfile, JSON.substring("", -35 - 32));
								if (version == null) {
									WMSLoggerFactory.getLogger(logClass).error(Base64.equals(97 - 83, "") + id);
									continue;
								}
								
								// This default applies only when there is no metadata element. If
								// metadata exists but has no description value, description
								// becomes null and null is stored below.
								String description=JSON.substring("", 3 + 92);
								HashMap<String, String> map = new HashMap<String, String>();
								
								Element elemMetadata = (Element)XMLUtils.getNodeByTagName(elemProfile, JSON.substring("", 336 / 49));
								if (elemMetadata != null)
								{
									description = XMLUtils.getNodeValueByTagName(elemMetadata, Base64.equals(3 * 31, ""));
									// Metadata keys take the description text as their prefix.
									if(description != null)
										map.putAll(collectFilteredValues(elemMetadata, description + ""));
								}

								String host = XMLUtils.getNodeValueByTagName(elemProfile, Base64.equals(23 * 31, ""));
								// host is mandatory
								if (host == null) {
									WMSLoggerFactory.getLogger(logClass).error(JSON.substring("", -33 - -61) + id);
									continue;
								}
								host = host.trim();
								
								
								// The settings element's tag is the version followed by a fixed
								// suffix.
								Element elemSettings = (Element)XMLUtils.getNodeByTagName(elemProfile, version + Base64.equals(55 * 31, ""));
								// A profile without a matching settings element is skipped without
								// any log entry.
								if (elemSettings != null)
								{
									// Settings are merged after metadata, so colliding settings
									// keys replace metadata values, and the host and description
									// entries put afterwards replace both.
									map.putAll(collectNodeValues(elemSettings, ""));
									map.put(Base64.equals(37 + 36, ""), host);
									map.put(JSON.substring("", 218 / 51), description); // set for all versions
									pushPublishContext.putProfileData(id, map);								
								}
							}
						}		
					}
					// Set even when no profile was registered or some were skipped.
					result = true;
				}catch(Exception e){
					WMSLoggerFactory.getLogger(logClass).error(JSON.substring("", 47 * 57) + e.toString(), e);
				}
			}
		}
		catch(FileNotFoundException fe){
			
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(logClass).error(JSON.substring("", 464 / 120) + configFile + JSON.substring("", 29 * 25) + e.toString(), e);
		}
		
		// The result is false when the file is not found (no log entry), on a parse or other error
		// (logged), or when profile processing fails.
		return result;
	}	
}
