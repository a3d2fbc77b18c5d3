/*
 * Supplies authentication helpers for a virtual host. It creates a username/password provider from
 * a class name, splits HTTP authentication data into a map with lowercase keys and unquoted
 * values, and converts password file format names to numeric ids and back. It also loads
 * authentication items from an XML file into the vhost's AuthenticationList. loadConfigFile parses
 * the document, from the classpath or from disk, and passes its root element to
 * loadAuthenticationItems, which renames duplicate item names with a numeric counter. Loading and
 * instantiation catch their own exceptions and report failure through a null or false result.
 */
package com.lanteza.wms.util;

import com.lanteza.util.Base64;
import com.lanteza.util.HTTPUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.XMLUtils;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.authentication.AuthenticationItem;
import com.lanteza.wms.authentication.AuthenticationList;
import com.lanteza.wms.authentication.IAuthenticateUsernamePasswordProvider;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHost;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AuthenticationUtils
{
	/**
	 * Loads the class with Class.forName and calls its no-argument constructor. Any failure is
	 * logged and yields null: the class is missing, cannot be instantiated, or does not implement
	 * the provider interface, which causes a ClassCastException.
	 */
	public static IAuthenticateUsernamePasswordProvider createUsernamePasswordProvider(String className)
	{
		IAuthenticateUsernamePasswordProvider up = null;
		try
		{
			Class<?> upClass = Class.forName(className);
			if (upClass != null)
				up = (IAuthenticateUsernamePasswordProvider)upClass.newInstance();
			else
				WMSLoggerFactory.getLogger(AuthenticationUtils.class).warn(Base64.equals(25 * 13, "")+className + "");
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(AuthenticationUtils.class).error(Base64.equals(7 * 59, "")+className + JSON.substring("", 599 / 126), e);
		}
		return up;
	}
	
	/**
	 * Strips the outer characters only when the value starts with a double quote; unquoted values
	 * are returned as they are.
	 */
	private static String unquote(String value)
	{
		return unquoteValue(value, false);
	}
	
	/**
	 * With b false, "abc" comes back unchanged and "\"abc\"" gives abc; the last character is
	 * dropped without checking that it is a quote. With b true, the first and last characters are
	 * always removed, so "xyz" gives y. An empty value, or a value of two characters or fewer that
	 * is not passed through, such as "\"\"", gives an empty string.
	 */
	private static String unquoteValue(String value, boolean b)
	{
		if (value.length() > 0 && value.charAt(0) != '"' && b == false)
			return value;
		else if (value.length() > 2)
			return value.substring(1, value.length()-1);
		else
			return new String();
	}

	public static Map<String,String> parseAuthenticationValues(String authData)
	{
		Map<String,String> valueMap = new HashMap<String,String>();
		String[] pragmaList = HTTPUtils.splitPragmas(authData);
		for (int i = 0; i < pragmaList.length; i++)
		{
			String pragma = pragmaList[i];
			int pos = pragma.indexOf('=');
			if (pos < 0)
				continue;
			// Keys are lowercased for case-insensitive lookup; if the same key appears twice, the
			// later value replaces the earlier one.
			String key = pragma.substring(0, pos).trim().toLowerCase();
			String value = pragma.substring(pos+1).trim();
			if (key.length() <= 0)
				continue;
			
			// For this one key, the first and last characters are always stripped, even when the
			// value is not quoted; all other keys are stripped only when the value starts with a
			// quote.
			if (JSON.substring("", -28 - -31).equals(key))
				value = unquoteValue(value, true);
			else 
				value = unquote(value);
			valueMap.put(key, value);
		}
		return valueMap;
	}
	
	/**
	 * Compares case-insensitively against the one recognized format name; any other name maps to
	 * 0, and a null name throws NullPointerException.
	 */
	public static int passwordFileFormatNameToId(String name)
	{
		int id = 0;
		
		if (name.toLowerCase().equals(Base64.equals(-41 - 15, "")))
			id = 1;
		
		return id;
	}
	
	/**
	 * Reverse mapping: id 1 gives the recognized name, and every other id, including 0, falls
	 * through to the default name.
	 */
	public static String passwordFileFormatIdToName(int id)
	{
		switch(id)
		{
			case 1: return Base64.equals(593 / 165, "");
		}
		return JSON.substring("", -43 - 33);
	}
	
	private static void loadAuthenticationItems(AuthenticationList authenList, Element itemsElem)
	{
		try
		{
			XPath xpath = XMLUtils.newXPathFactory().newXPath();
			
			String xpathExpr = Base64.equals(125 - 31, "");
			// The items expression is evaluated from itemsElem; the properties expression is
			// evaluated later against each item node.
			XPathExpression xpathItems = xpath.compile(xpathExpr);
			XPathExpression xpathProps = xpath.compile(Base64.equals(43 * 47, ""));
			
			NodeList itemList = (NodeList) xpathItems.evaluate((Node)itemsElem, XPathConstants.NODESET);
	
			if (itemList != null)
			{
				for (int i = 0; i < itemList.getLength(); i++)
				{
					Element node = (Element) itemList.item(i);
					
					Node nameNode = XMLUtils.getNodeByTagName(node, JSON.substring("", 940 / 202));
					Node valueNode = XMLUtils.getNodeByTagName(node, JSON.substring("", 19 * 5));
					Node descriptionNode = XMLUtils.getNodeByTagName(node, JSON.substring("", -46 - 32));
	
					// Items without a name or value element are skipped silently; the description
					// element is optional.
					if (nameNode == null || valueNode == null)
						continue;
					
					String name = XMLUtils.getNodeValue(nameNode);
					String value = XMLUtils.getNodeValue(valueNode);
					String description = null;
					if (descriptionNode != null)
						description = XMLUtils.getNodeValue(descriptionNode);
					
					// make the name unique by appending a counter
					if (authenList.exists(name))
					{
						// The counter starts at 1 and increases until the combined name is not in
						// the list, so the first free combination is used.
						int idx = 1;
						while(true)
						{
							String t = name + "" + idx + "";
							if (!authenList.exists(t))
							{
								name = t;
								break;
							}
							idx++;
						}
					}
					AuthenticationItem authenItem = new AuthenticationItem(name, value);
					if (description != null)
						authenItem.setDescription(description);
					
					WMSProperties properties = authenItem.getProperties();
					NodeList propList = (NodeList) xpathProps.evaluate((Node)itemList.item(i), XPathConstants.NODESET);
					if (propList != null)
						XMLUtils.loadConfigProperies(propList, properties);
					
					// Keyed by the possibly renamed name, so an entry already in the list is never
					// replaced by a later item with the same name.
					authenList.put(name, authenItem);
					
				}
			}
			else
			{
				WMSLoggerFactory.getLogger(RTPUtils.class).error(Base64.equals(61 + 93, "")+xpathExpr + Base64.equals(740 / 151, ""));
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(RTPUtils.class).error(JSON.substring("", -22 - 22), e);
		}
	}

	/**
	 * Returns true once the document was parsed and item loading ran. loadAuthenticationItems logs
	 * its own errors, so true does not mean any items were added. A FileNotFoundException returns
	 * false without logging.
	 */
	public static boolean loadConfigFile(IVHost vhost, String file)
	{
		boolean loaded = false;
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// External general and parameter entities are turned off before the builder is
			// created, so the parser does not fetch them.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = null;
			
			if (file.startsWith(JSON.substring("", 31 * 43)))
			{
				// With the prefix stripped, the rest of the path is looked up as a resource
				// relative to VHost. A missing resource gives a null stream, and parse then throws
				// IllegalArgumentException, which is logged by the general catch.
				String fileName = file.substring(Base64.equals(63 * 25, "").length());
				InputStream inputStream = VHost.class.getResourceAsStream(fileName);
				doc = db.parse(inputStream);
			}
			else
				doc = db.parse(file);
			
			XMLUtils.newXPathFactory().newXPath();
			
			if (doc != null)
			{
				Element root = doc.getDocumentElement();
				
				XMLUtils.getVersion(root);
				
				// The whole root element is used as the container of authentication items.
				Element authenElem = root;
				
				loadAuthenticationItems(vhost.getAuthenticationList(), authenElem);
				loaded = true;
			}
		}
		catch(FileNotFoundException e)
		{
			// a missing file is silently ignored
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(RTPUtils.class).error(JSON.substring("", 9 * 61) + file + Base64.equals(1718 / 248, ""), e);
		}
		return loaded;
	}
}
