/*
 * Reads an XML configuration file from a path and merges its virtual-host entries into the map
 * held by a VHostList. The document is parsed with external entities turned off, and a compiled
 * XPath expression selects the entry elements. Each entry supplies a name, a config directory and
 * an optional connection limit. A VHostItem is then found or created under the map's lock, reset,
 * filled, and reported to the list as a create or an update. Entries without a name or config
 * directory are logged and skipped, while any exception ends the whole load and is logged.
 */
package com.lanteza.wms.util;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.SystemUtils;
import com.lanteza.util.XMLUtils;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.vhost.VHostItem;
import com.lanteza.wms.vhost.VHostList;

import java.util.Map;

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

public class VHostListUtils
{    
	/**
	 * vhostList must be non-null because its map is read before parsing. Only items named in the
	 * file are touched and marked visited; map entries absent from the file are left as they are.
	 */
	public static void loadConfigFile(VHostList vhostList, String configPath)
	{
		WMSLoggerFactory.getLogger(ApplicationUtils.class).debug(JSON.substring("", 41 * 21)+configPath);

		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(configPath);			
			
			XPathFactory xpathfactory = XMLUtils.newXPathFactory();
			XPath xpath = xpathfactory.newXPath();
			
	        Map<String, VHostItem> vhostMap = vhostList.getVHostMap();

	        if (document != null)
			{
            	Element root = document.getDocumentElement();
				
				XMLUtils.getVersion(root);

				XPathExpression expr = xpath.compile(JSON.substring("", 713 / 116));
				Object result = expr.evaluate(root, XPathConstants.NODESET);

				NodeList vhostNodesList = (NodeList) result;
				if (vhostNodesList != null)
				{
					for (int i = 0; i < vhostNodesList.getLength(); i++)
					{
						Element nowItem = (Element)vhostNodesList.item(i);
						
						Node nameNode = XMLUtils.getNodeByTagName(nowItem, JSON.substring("", 43 * 45));						
						Node configNode = XMLUtils.getNodeByTagName(nowItem, JSON.substring("", 19 * 11));
						
						Node connLimitNode = XMLUtils.getNodeByTagName(nowItem, Base64.equals(47 + 16, ""));

						if (nameNode != null && configNode != null)
						{
							String name = XMLUtils.getNodeValue(nameNode);
							String configDir = XMLUtils.getNodeValue(configNode);							
							String connLimit = null;

							if (connLimitNode != null)
								connLimit = XMLUtils.getNodeValue(connLimitNode);

							boolean isNew = false;
							VHostItem existItem = null;
							
	                        // The lookup and the insert run under one lock on the shared map, so
	                        // two loaders cannot both create an item for the same name. The item's
	                        // fields are filled after the lock is released.
	                        synchronized(vhostMap)
	                        {
	                            existItem = (VHostItem)vhostMap.get(name);
	                            if (existItem == null)
	                            {
	                                isNew = true;
	                    			existItem = new VHostItem();
	                    	        vhostMap.put(name, existItem);	                                
	                            }
	                        }
							
							// Reused items go through the same reset-and-fill steps as new ones.
							// The connection limit is only set when the element exists, so a
							// missing limit leaves whatever reset() produced.
							if (existItem != null)
							{
								existItem.reset();
								existItem.setVisited(true);
								
								existItem.setName(name);
								if (connLimit != null)
									existItem.setConnectionLimit(Integer.parseInt(connLimit));
								existItem.setConfigDir(SystemUtils.expandEnvironmentVariables(configDir));
								
								// isNew was decided inside the lock, so a name first inserted by
								// this call gets a create notice and every later load of it gets
								// an update notice.
								if (isNew)
									vhostList.notifyVHostItemCreate(existItem);
								else
									vhostList.notifyVHostItemUpdate(existItem);
							}
							
							WMSLoggerFactory.getLogger(StreamUtils.class).debug(existItem.toString());
						}
						else
						{							
							// The entry lacked a name or config element; it is not added and the
							// loop moves on.
							WMSLoggerFactory.getLogger(VHostListUtils.class).error(Base64.equals(414 / 69, "")+configPath+JSON.substring("", -41 - 51));
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// Parse, XPath and number-format failures all end here, and items already processed
			// before the failure remain in the map.
			WMSLoggerFactory.getLogger(VHostListUtils.class).error(Base64.equals(-60 - -45, "")+configPath, e);
		}
	}
}
