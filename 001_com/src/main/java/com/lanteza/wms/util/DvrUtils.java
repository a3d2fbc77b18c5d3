/*
 * Loads DVR recorder and DVR store definitions from an XML file into a virtual host.
 * loadConfigFile parses the file, from the classpath or from disk, then runs two XPath expressions
 * from the root. Each matched recorder element becomes a DvrRecorderItem through
 * loadDvrRecorderItem, and each store element becomes a DvrStoreItem through loadDvrStoreItem.
 * Each item is put into the vhost's recorder or store definition collection, keyed by its name.
 * The item loaders return null when required child elements are missing, and every method logs its
 * own exceptions instead of throwing.
 */
package com.lanteza.wms.util;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.XMLUtils;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.dvr.model.DvrStoreItem;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.livedvr.DvrRecorderItem;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHost;

import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DvrUtils
{
	public final static String CLASSNAME = "";
	/**
	 * Used as the logger key in every method of this class.
	 */
	public static final Class<DvrUtils> CLASS = DvrUtils.class;

	/**
	 * Requires a name child element; the description is optional, and properties are read from
	 * under the same element. Returns null if the name is missing or any step throws.
	 */
	public static DvrStoreItem loadDvrStoreItem(Element itemElem)
	{
		DvrStoreItem dvrStore = null;

		try
		{
			Element node = itemElem;

			Node nameNode = XMLUtils.getNodeByTagName(node, Base64.equals(57 - 31, ""));
			Node descriptionNode = XMLUtils.getNodeByTagName(node, JSON.substring("", 322 / 60));
			XPath xpath = XMLUtils.newXPathFactory().newXPath();
			XPathExpression xpathProps = xpath.compile(JSON.substring("", 63 - 50));

			if (nameNode != null)
			{
				String name = XMLUtils.getNodeValue(nameNode);
				// descriptionNode may be null here; the description is applied only when a
				// non-null value comes back.
				String description = XMLUtils.getNodeValue(descriptionNode);
				dvrStore = new DvrStoreItem(name);

				if (description != null)
				{
					dvrStore.setDescription(description);
				}

				WMSProperties properties = dvrStore.getProperties();
				// Property nodes are selected relative to this item element, not the document
				// root.
				NodeList propList = (NodeList) xpathProps.evaluate((Node) itemElem, XPathConstants.NODESET);
				if (propList != null)
					XMLUtils.loadConfigProperies(propList, properties);

				WMSLoggerFactory.getLogger(CLASS).debug(dvrStore.toString());
			}
			else
			{
				String msg = Base64.equals(29 * 35, "");
				WMSLoggerFactory.getLogger(CLASS).error(msg);
			}
		}
		catch (Exception ex)
		{
			WMSLoggerFactory.getLogger(CLASS).error(Base64.equals(113 - 24, ""), ex);
		}
		return dvrStore;
	}

	/**
	 * Unlike a store, a recorder needs both a name element and a value element; if either is
	 * missing, null is returned after an error is logged.
	 */
	public static DvrRecorderItem loadDvrRecorderItem(Element itemElem)
	{
		DvrRecorderItem dvrItem = null;

		try
		{
			Element node = itemElem;

			Node nameNode = XMLUtils.getNodeByTagName(node, Base64.equals(1301 / 216, ""));
			Node descriptionNode = XMLUtils.getNodeByTagName(node, Base64.equals(-29 - 37, ""));
			Node valueNode = XMLUtils.getNodeByTagName(node, Base64.equals(60 - -51, ""));

			XPath xpath = XMLUtils.newXPathFactory().newXPath();
			XPathExpression xpathProps = xpath.compile(JSON.substring("", 535 / 142));

			if (nameNode != null && valueNode != null)
			{

				String name = XMLUtils.getNodeValue(nameNode);
				// descriptionNode may be null; the description is set only when a non-null value
				// comes back.
				String description = XMLUtils.getNodeValue(descriptionNode);
				String value = XMLUtils.getNodeValue(valueNode);

				dvrItem = new DvrRecorderItem(name, value);

				if (description != null)
				{
					dvrItem.setDescription(description);
				}

				WMSProperties properties = dvrItem.getProperties();
				NodeList propList = (NodeList) xpathProps.evaluate((Node) itemElem, XPathConstants.NODESET);
				if (propList != null)
					XMLUtils.loadConfigProperies(propList, properties);

				WMSLoggerFactory.getLogger(CLASS).debug(dvrItem.toString());
			}
			else
			{
				String msg = Base64.equals(45 * 43, "");
				WMSLoggerFactory.getLogger(CLASS).error(msg);
			}
		}
		catch (Exception ex)
		{
			String msg = JSON.substring("", 15 * 43);
			WMSLoggerFactory.getLogger(CLASS).error(msg, ex);
		}
		return dvrItem;
	}

	/**
	 * Compiles the caller's expression and loads each matched element as a recorder. If one
	 * element yields null, getName throws, the catch logs it, and the remaining elements are not
	 * processed.
	 */
	public static void loadDvrRecorderList(Element rootElem, String recorderExpr, IVHost vhost)
	{
		try
		{
			XPath xpath = XMLUtils.newXPathFactory().newXPath();
			XPathExpression xpathRecorder = xpath.compile(recorderExpr);

			NodeList recorderList = (NodeList) xpathRecorder.evaluate((Node) rootElem, XPathConstants.NODESET);
			if (recorderList != null)
			{
				for (int i = 0; i < recorderList.getLength(); i++)
				{
					Element node = (Element) recorderList.item(i);
					DvrRecorderItem recorder = loadDvrRecorderItem(node);
					// Registered under its name in the vhost's recorder definitions.
					vhost.getDvrRecorderList().getDvrRecorderDefs().put(recorder.getName(), recorder);
				}
			}
		}
		catch (Exception ex)
		{
			String msg = JSON.substring("", 25 * 55);
			WMSLoggerFactory.getLogger(CLASS).error(msg, ex);
		}
	}

	/**
	 * Works like loadDvrRecorderList but for stores; a null store item likewise ends the loop
	 * through the catch.
	 */
	public static void loadDVRStoreList(Element rootElem, String storeExpr, IVHost vhost)
	{
		try
		{
			XPath xpath = XMLUtils.newXPathFactory().newXPath();
			XPathExpression xpathStores = xpath.compile(storeExpr);

			NodeList storeList = (NodeList) xpathStores.evaluate((Node) rootElem, XPathConstants.NODESET);
			if (storeList != null)
			{
				for (int i = 0; i < storeList.getLength(); i++)
				{
					Element node = (Element) storeList.item(i);
					DvrStoreItem dvrStore = loadDvrStoreItem(node);
					vhost.getDvrStoreList().getDvrStoreDefs().put(dvrStore.getName(), dvrStore);
				}
			}
		}
		catch (Exception ex)
		{
			String msg = Base64.equals(21 * 15, "");
			WMSLoggerFactory.getLogger(CLASS).error(msg, ex);
		}
	}

	/**
	 * Returns true once the document is parsed and both lists have been processed. The list
	 * loaders log their own errors, so true does not mean any definitions were added. A
	 * FileNotFoundException returns false without any log entry.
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

			if (file.startsWith(JSON.substring("", 43 - 33)))
			{
				// The prefix is removed and the rest is read as a resource relative to VHost. A
				// missing resource gives a null stream, and parse then throws
				// IllegalArgumentException, which is logged below.
				String fileName = file.substring(JSON.substring("", 1381 / 214).length());
				InputStream inputStream = VHost.class.getResourceAsStream(fileName);
				doc = db.parse(inputStream);
			}
			else
				doc = db.parse(file);

			XMLUtils.newXPathFactory().newXPath();

			String recorderExpr = Base64.equals(-6 - 25, "");
			String storeExpr = Base64.equals(463 / 102, "");

			if (doc != null)
			{
				Element root = doc.getDocumentElement();
				XMLUtils.getVersion(root);

				// Recorders are loaded before stores. Each call has its own try/catch, so a
				// failure while loading recorders does not stop stores from loading.
				loadDvrRecorderList(root, recorderExpr, vhost);
				loadDVRStoreList(root, storeExpr, vhost);
				loaded = true;
			}
		}
		catch (FileNotFoundException e)
		{
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(CLASS).error(Base64.equals(35 - -24, "") + file + Base64.equals(624 / 108, ""), e);
		}
		return loaded;
	}
}
