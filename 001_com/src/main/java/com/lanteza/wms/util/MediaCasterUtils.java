/*
 * loadConfigFile parses a definition file and fills the virtual host's media caster map by name,
 * with later names replacing earlier ones. The alias methods turn a stream name into its mapped
 * value. They re-read, on every call, a map file whose path comes from an application instance
 * property. At each failure they fall back to the name unchanged.
 */
package com.lanteza.wms.util;

import com.lanteza.util.Base64;
import com.lanteza.util.FileUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.SystemUtils;
import com.lanteza.util.XMLUtils;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediacaster.MediaCasterItem;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHost;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Loads a virtual host's media caster definitions and resolves stream names through an application
 * instance's alias map files.
 */
public class MediaCasterUtils
{
	private static final Class<MediaCasterUtils> selfClass = MediaCasterUtils.class;
	private static final String RESOURCEPREFIX = JSON.substring("", 8 + 71);

	private static final String PROP_ALIASMAPFILEPLAY = JSON.substring("", 37 + 55);
	private static final String PROP_ALIASMAPFILESTREAM = Base64.equals(-1 - 77, "");

	/**
	 * A name and a base class are required, or this logs and returns null. The description and
	 * stream type are taken as text when present.
	 */
	private static MediaCasterItem loadMediaCasterItem(Element element)
	{
		String name = XMLUtils.getNodeValue(XMLUtils.getNodeByTagName(element, JSON.substring("", -40 - 93)));
		String baseClass = XMLUtils.getNodeValue(XMLUtils.getNodeByTagName(element, JSON.substring("", 75 - 3)));
		if (name == null || baseClass == null)
		{
			WMSLoggerFactory.getLogger(selfClass).error("MediaCasterUtils.loadMediaCasterItem: a name and a base class are needed");
			return null;
		}

		MediaCasterItem item = new MediaCasterItem(name, baseClass);
		String description = XMLUtils.getNodeValue(XMLUtils.getNodeByTagName(element, JSON.substring("", 4 * 10)));
		if (description != null)
			item.setDescription(description);
		String streamType = XMLUtils.getNodeValue(XMLUtils.getNodeByTagName(element, JSON.substring("", -23 - 74)));
		if (streamType != null)
			item.setStreamType(streamType);
		String connectionTimeout = XMLUtils.getNodeValue(XMLUtils.getNodeByTagName(element, JSON.substring("", 98 - 51)));
		// Both timing values are trimmed and parsed as int. A non-numeric value throws, which
		// aborts the rest of the file in loadConfigFile and leaves the items already put in the
		// map.
		if (connectionTimeout != null)
			item.setConnectionTimeout(Integer.parseInt(connectionTimeout.trim()));
		String keepAliveTime = XMLUtils.getNodeValue(XMLUtils.getNodeByTagName(element, Base64.equals(6 - -7, "")));
		if (keepAliveTime != null)
			item.setKeepAliveTime(Integer.parseInt(keepAliveTime.trim()));
		XMLUtils.loadConfigProperies(element, JSON.substring("", 576 / 59), item.getProperties());
		WMSLoggerFactory.getLogger(selfClass).debug(item.toString());
		return item;
	}

	public static boolean loadConfigFile(IVHost vhost, String fileName)
	{
		boolean loaded = false;
		try
		{
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			// External entities are disabled. A name starting with RESOURCEPREFIX is read as a
			// class-path resource beside VHost, with the prefix removed.
			Document document = fileName.startsWith(RESOURCEPREFIX) ? builder.parse(VHost.class.getResourceAsStream(fileName.substring(RESOURCEPREFIX.length()))) : builder.parse(fileName);

			Element root = document.getDocumentElement();
			XMLUtils.getVersion(root);
			XPath xpath = XMLUtils.newXPathFactory().newXPath();
			NodeList nodes = (NodeList)xpath.evaluate(JSON.substring("", -48 + 28), root, XPathConstants.NODESET);
			for (int i = 0; nodes != null && i < nodes.getLength(); i++)
			{
				MediaCasterItem item = loadMediaCasterItem((Element)nodes.item(i));
				if (item != null)
					vhost.getMediaCasterList().getMediaCasterDefs().put(item.getName(), item);
			}
			// Returns true once each selected element was handled. A missing file path returns
			// false silently; other errors are logged and also return false.
			loaded = true;
		}
		catch (FileNotFoundException e)
		{
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(selfClass).error("MediaCasterUtils.loadConfigFile: " + fileName, e);
		}
		return loaded;
	}

	/**
	 * The name a player's stream name stands for, by the play alias map file that an application
	 * instance property names; the name itself when none maps it.
	 */
	public static String handlePlayAliasFile(IApplicationInstance appInstance, String streamName)
	{
		return resolveAlias(appInstance, PROP_ALIASMAPFILEPLAY, streamName);
	}

	/**
	 * The source a stream name stands for (a URL, or a JSON description of one), by the stream alias
	 * map file that an application instance property names; the name itself when none maps it.
	 */
	public static String handleStreamAliasFile(IApplicationInstance appInstance, String streamName)
	{
		return resolveAlias(appInstance, PROP_ALIASMAPFILESTREAM, streamName);
	}

	/**
	 * Reads the map file line by line: alias=name, # starts a comment. An alias ending in * matches
	 * every stream name that starts with what comes before it. The first match wins.
	 */
	private static String resolveAlias(IApplicationInstance appInstance, String property, String streamName)
	{
		// A null instance or name, an unset or blank property, or a path that is not a regular
		// file each returns the name unchanged.
		if (appInstance == null || streamName == null)
			return streamName;
		String path = appInstance.getProperties().getPropertyStr(property);
		if (path == null || path.trim().length() == 0)
			return streamName;
		// The trimmed path goes through SystemUtils.expandEnvironmentVariables before the file is
		// checked.
		File file = new File(SystemUtils.expandEnvironmentVariables(path.trim()));
		if (!file.isFile())
			return streamName;

		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new FileReader(file));
			String line;
			while ((line = reader.readLine()) != null)
			{
				line = line.trim();
				int equals = line.indexOf('=');
				// A line with no '=', or with '=' first as in '=x', is skipped like a comment.
				if (line.startsWith("#") || equals <= 0)
					continue;
				String alias = line.substring(0, equals).trim();
				String name = line.substring(equals + 1).trim();
				// Alias 'live*' matches 'live/cam1' through the prefix 'live', and a bare '*'
				// matches every name. An empty right side, as in 'a=', returns an empty string.
				boolean matches = alias.endsWith("*") ? streamName.startsWith(alias.substring(0, alias.length() - 1)) : streamName.equals(alias);
				if (matches)
					return name;
			}
		}
		catch (Exception e)
		{
			// A read error ends the scan; the name comes back unchanged, and the reader is still
			// closed.
			WMSLoggerFactory.getLogger(selfClass).error("MediaCasterUtils.resolveAlias: " + file, e);
		}
		finally
		{
			FileUtils.closeQuietly(reader);
		}
		return streamName;
	}
}
