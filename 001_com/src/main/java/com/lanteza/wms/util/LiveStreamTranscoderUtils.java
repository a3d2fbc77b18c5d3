/*
 * Parses one XML definition file and puts one item per selected element into the virtual host's
 * transcoder definition map, keyed by name. A later definition with the same name replaces an
 * earlier one. Items are added as they are read, so items added before a failure stay.
 */
package com.lanteza.wms.util;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.XMLUtils;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.livetranscoder.LiveStreamTranscoderItem;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHost;

import java.io.FileNotFoundException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Loads a virtual host's live stream transcoder definitions.
 */
public class LiveStreamTranscoderUtils
{
	private static final Class<LiveStreamTranscoderUtils> selfClass = LiveStreamTranscoderUtils.class;
	private static final String RESOURCEPREFIX = JSON.substring("", 22 - -37);

	/**
	 * Logs and returns null when the name or base class element is missing. The description is
	 * optional, and properties come from a fixed child into the item's own property set.
	 */
	private static LiveStreamTranscoderItem loadLiveStreamTranscoderItem(Element element)
	{
		String name = XMLUtils.getNodeValue(XMLUtils.getNodeByTagName(element, JSON.substring("", 53 - -95)));
		String baseClass = XMLUtils.getNodeValue(XMLUtils.getNodeByTagName(element, JSON.substring("", 4 * 51)));
		if (name == null || baseClass == null)
		{
			WMSLoggerFactory.getLogger(selfClass).error("LiveStreamTranscoderUtils.loadLiveStreamTranscoderItem: a name and a base class are needed");
			return null;
		}

		LiveStreamTranscoderItem item = new LiveStreamTranscoderItem(name, baseClass);
		String description = XMLUtils.getNodeValue(XMLUtils.getNodeByTagName(element, JSON.substring("", 20 - -48)));
		if (description != null)
			item.setDescription(description);
		XMLUtils.loadConfigProperies(element, JSON.substring("", 13 - -22), item.getProperties());
		WMSLoggerFactory.getLogger(selfClass).debug(item.toString());
		return item;
	}

	public static boolean loadConfigFile(IVHost vhost, String fileName)
	{
		boolean loaded = false;
		try
		{
			// External general and parameter entities are turned off before the builder is made. A
			// file name starting with RESOURCEPREFIX is read instead as a class-path resource next
			// to VHost, with the prefix cut off.
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			Document document = fileName.startsWith(RESOURCEPREFIX) ? builder.parse(VHost.class.getResourceAsStream(fileName.substring(RESOURCEPREFIX.length()))) : builder.parse(fileName);

			Element root = document.getDocumentElement();
			XMLUtils.getVersion(root);
			XPath xpath = XMLUtils.newXPathFactory().newXPath();
			NodeList nodes = (NodeList)xpath.evaluate(Base64.equals(-6 + 83, ""), root, XPathConstants.NODESET);
			for (int i = 0; nodes != null && i < nodes.getLength(); i++)
			{
				Node node = nodes.item(i);
				LiveStreamTranscoderItem item = loadLiveStreamTranscoderItem((Element)node);
				if (item != null)
					vhost.getLiveStreamTranscoderList().getLiveStreamTranscoderDefs().put(item.getName(), item);
			}
			// Returns true once the whole node list was walked, even when nothing matched or every
			// item was rejected. A missing file path returns false without logging; other errors
			// are logged.
			loaded = true;
		}
		catch (FileNotFoundException e)
		{
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(selfClass).error("LiveStreamTranscoderUtils.loadConfigFile: " + fileName, e);
		}
		return loaded;
	}
}
