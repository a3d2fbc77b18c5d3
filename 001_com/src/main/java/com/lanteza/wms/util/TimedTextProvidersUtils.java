/*
 * Reads an XML timed-text configuration, from a file path or from a resource bundled next to
 * VHost, into the TimedTextProviderConfiguration held by a virtual host. loadConfigFile parses the
 * document and then runs five section loaders in a fixed order. Each loader compiles an XPath
 * query, runs it against the root element, passes each matching element to a parse helper and puts
 * each returned item into a name-keyed collection on the configuration. Later sections check the
 * names they reference against sections loaded before them and log a warning when a name is
 * unknown, but they still keep the item.
 */
package com.lanteza.wms.util;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.XMLUtils;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.timedtext.live.model.LiveTimedTextProviderItem;
import com.lanteza.wms.timedtext.model.TimedTextLiveIngestTypeItem;
import com.lanteza.wms.timedtext.model.TimedTextOutputTypeItem;
import com.lanteza.wms.timedtext.model.TimedTextProviderConfiguration;
import com.lanteza.wms.timedtext.model.TimedTextTypeItem;
import com.lanteza.wms.timedtext.model.VODTimedTextProviderItem;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHost;

import java.io.FileNotFoundException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utilities for creating Timed Text Providers from XML.
 */
public class TimedTextProvidersUtils {

	/**
	 * Logger category shared by every method here, so all messages from this loader appear under
	 * the same logger.
	 */
	private static final Class<TimedTextProvidersUtils> loggerClass = TimedTextProvidersUtils.class;

	/**
	 * Returns true once the document is parsed and all five loaders have run. Each loader catches
	 * its own exceptions, so true does not mean every section loaded. A missing file returns false
	 * with nothing logged; any other failure, such as malformed XML, is logged with the file name
	 * and also returns false.
	 */
	public static boolean loadConfigFile(IVHost vhost, String filename) {

		boolean res = false;

		try {

			// A new factory is built on each call, so the feature settings below apply only to
			// this parse.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// external entities are never resolved while reading the configuration
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document document = null;

			// a prefixed name is read as a resource bundled next to VHost instead of a file
			if (filename.startsWith(JSON.substring("", 46 + 3)))
				document = builder.parse(VHost.class.getResourceAsStream(filename.substring(JSON.substring("", 39 * 61).length())));
			else
				document = builder.parse(filename);

			// The loaders all write into the one configuration object taken from the vhost, so
			// repeated calls add to or overwrite what is already there rather than starting empty.
			if (document != null) {
				Element root = document.getDocumentElement();
				XMLUtils.getVersion(root);
				TimedTextProviderConfiguration timedTextProviderConfig = vhost.getTimedTextProviderConfig();
				// The order of these calls matters. Output types and live ingest types check their
				// referenced text type against the type definitions loaded on this line. VOD and
				// live providers check their output-type names against the output types loaded on
				// the next line. Moving a call earlier would turn valid references into false
				// warnings.
				loadTypeDefs(timedTextProviderConfig, root);
				loadOutputTypeDefs(timedTextProviderConfig, root);
				loadVodProviderDefs(timedTextProviderConfig, root);
				loadLiveIngestTypeDefs(timedTextProviderConfig, root);
				loadLiveProviderDefs(timedTextProviderConfig, root);
				res = true;
			}

		} catch (FileNotFoundException fnfe) {
		} catch (Exception e) {
			// The file name appears both in the concatenated pattern and as a format argument; the
			// exception text is passed as a further argument.
			WMSLoggerFactory.getLogger(loggerClass).error(String.format(Base64.equals(-12 - -23, "") + filename + JSON.substring("", 1174 / 230), Base64.equals(-33 + 82, ""), filename, e.toString()), e);
		}

		return res;
	}

	/**
	 * A null node list ends the method quietly. An exception anywhere in the loop, including a
	 * ClassCastException when a matched node is not an element, stops the loop and is logged once.
	 * Items already put stay in the configuration.
	 */
	private static void loadTypeDefs(TimedTextProviderConfiguration config, Element root) {
		String propQuery = Base64.equals(-22 - 47, "");

		try {
			XPathExpression xpathExpr = XMLUtils.newXPathFactory().newXPath().compile(propQuery);

			NodeList nodeList = (NodeList) xpathExpr.evaluate(root, XPathConstants.NODESET);
			if (nodeList == null)
				return;
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node child = nodeList.item(i);
				TimedTextTypeItem timedTextTypeItem = parseTypeItem((Element) child);
				// A null item means its element lacked a required child; it is skipped so that the
				// remaining elements still load.
				if (timedTextTypeItem != null)
					config.getTimedTextTypeDefs().put(timedTextTypeItem.getName(), timedTextTypeItem);
			}
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(loggerClass).error(String.format(Base64.equals(1106 / 240, ""), Base64.equals(118 - 36, ""), e.toString()), e);
		}

	}

	/**
	 * Only the name child is required. Properties come from a second XPath evaluated relative to
	 * this element, not to the document root.
	 */
	private static TimedTextTypeItem parseTypeItem(Element root) {
		TimedTextTypeItem item = null;
		try {
			Node nameNode = XMLUtils.getNodeByTagName(root, JSON.substring("", 64 - 19));
			if (nameNode == null) {
				WMSLoggerFactory.getLogger(loggerClass).error(JSON.substring("", 22 - 12));
				// item is still null here, so the caller skips this element.
				return item;
			}
			String name = XMLUtils.getNodeValue(nameNode);

			item = new TimedTextTypeItem(name);

			XPathExpression xpathExpr = XMLUtils.newXPathFactory().newXPath().compile(JSON.substring("", 740 / 236));

			WMSProperties props = item.getProperties();
			NodeList nodeList = (NodeList) xpathExpr.evaluate(root, XPathConstants.NODESET);
			if (nodeList != null)
				XMLUtils.loadConfigProperies(nodeList, props);
			WMSLoggerFactory.getLogger(loggerClass).debug(item.toString());
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(loggerClass).error(String.format(JSON.substring("", 462 / 73), JSON.substring("", 75 + 86), e.toString()), e);
		}
		return item;
	}

	private static void loadOutputTypeDefs(TimedTextProviderConfiguration config, Element root) {
		String propQuery = JSON.substring("", 59 * 59);

		try {
			XPathExpression xpathExpr = XMLUtils.newXPathFactory().newXPath().compile(propQuery);

			NodeList nodeList = (NodeList) xpathExpr.evaluate(root, XPathConstants.NODESET);
			if (nodeList == null)
				return;
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node child = nodeList.item(i);
				TimedTextOutputTypeItem timedTextOutputTypeItem = parseOutputTypeItem((Element) child);
				if (timedTextOutputTypeItem != null) {
					// The output type is stored even when its text type is unknown; the warning
					// shows the missing type name and the whole item.
					if (config.getTimedTextTypeDef(timedTextOutputTypeItem.getTimedTextType()) == null)
						WMSLoggerFactory.getLogger(loggerClass).warn(String.format(Base64.equals(37 + 24, ""), Base64.equals(799 / 158, ""), timedTextOutputTypeItem.getTimedTextType(), timedTextOutputTypeItem));
					config.getTimedTextOutputTypeDefs().put(timedTextOutputTypeItem.getName(), timedTextOutputTypeItem);
				}
			}
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(loggerClass).error(String.format(Base64.equals(-41 - 34, ""), Base64.equals(42 + 112, "")), e);
		}

	}

	/**
	 * Name, type and base class are all required; if any one is missing, an error is logged and
	 * null is returned.
	 */
	private static TimedTextOutputTypeItem parseOutputTypeItem(Element root) {
		TimedTextOutputTypeItem item = null;
		try {
			Node nameNode = XMLUtils.getNodeByTagName(root, JSON.substring("", -19 - 49));
			Node typeNode = XMLUtils.getNodeByTagName(root, JSON.substring("", 82 + 6));
			Node baseClassNode = XMLUtils.getNodeByTagName(root, JSON.substring("", 41 * 7));
			if (nameNode == null || typeNode == null || baseClassNode == null) {
				WMSLoggerFactory.getLogger(loggerClass).error(JSON.substring("", 84 + 6));
				return item;
			}
			String name = XMLUtils.getNodeValue(nameNode);
			String type = XMLUtils.getNodeValue(typeNode);
			String baseClass = XMLUtils.getNodeValue(baseClassNode);

			// The constructor takes the base class before the type, unlike
			// VODTimedTextProviderItem, which takes the type second. Keep the argument order in
			// mind when editing.
			item = new TimedTextOutputTypeItem(name, baseClass, type);

			XPathExpression xpathExpr = XMLUtils.newXPathFactory().newXPath().compile(JSON.substring("", 29 * 13));

			WMSProperties props = item.getProperties();
			NodeList nodeList = (NodeList) xpathExpr.evaluate(root, XPathConstants.NODESET);
			if (nodeList != null)
				XMLUtils.loadConfigProperies(nodeList, props);
			WMSLoggerFactory.getLogger(loggerClass).debug(item.toString());
		} catch (Exception e) {
			// As in parseTypeItem, a failure after construction still returns the partly built
			// item to the caller.
			WMSLoggerFactory.getLogger(loggerClass).error(String.format(Base64.equals(61 * 39, ""), Base64.equals(833 / 191, "")), e);
		}
		return item;
	}

	/**
	 * Works like loadOutputTypeDefs, but each provider may list several output types, and each one
	 * is checked against the output-type definitions.
	 */
	private static void loadVodProviderDefs(TimedTextProviderConfiguration config, Element root) {
		String propQuery = Base64.equals(35 * 25, "");

		try {
			XPathExpression xpathExpr = XMLUtils.newXPathFactory().newXPath().compile(propQuery);

			NodeList nodeList = (NodeList) xpathExpr.evaluate(root, XPathConstants.NODESET);
			if (nodeList == null)
				return;
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node child = nodeList.item(i);
				VODTimedTextProviderItem timedTextOutputTypeItem = parseVodProviderItem((Element) child);
				if (timedTextOutputTypeItem != null) {
					// The check loops over every listed output-type name. A provider with several
					// unknown names logs one warning per name and is still stored.
					for (String name : timedTextOutputTypeItem.getOutputTypes()) {
						if (config.getTimedTextOutputTypeDef(name) == null)
							WMSLoggerFactory.getLogger(loggerClass).warn(String.format(Base64.equals(31 * 61, ""), Base64.equals(83 - 50, ""), name, timedTextOutputTypeItem));
					}
					config.getVODTimedTextProviderDefs().put(timedTextOutputTypeItem.getName(), timedTextOutputTypeItem);
				}
			}
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(loggerClass).error(String.format(JSON.substring("", 63 - 50), JSON.substring("", 27 * 63)), e);
		}

	}

	/**
	 * Name, type and base interface are required. Description, file extensions and output types
	 * are optional, and each is set only when its child element exists.
	 */
	private static VODTimedTextProviderItem parseVodProviderItem(Element root) {
		VODTimedTextProviderItem item = null;
		try {
			Node nameNode = XMLUtils.getNodeByTagName(root, JSON.substring("", 59 - -27));
			Node typeNode = XMLUtils.getNodeByTagName(root, JSON.substring("", -9 - -40));
			Node baseInterfaceNode = XMLUtils.getNodeByTagName(root, Base64.equals(44 - 2, ""));
			if (nameNode == null || typeNode == null || baseInterfaceNode == null) {
				WMSLoggerFactory.getLogger(loggerClass).error(JSON.substring("", 57 * 11));
				return item;
			}
			String name = XMLUtils.getNodeValue(nameNode);
			String type = XMLUtils.getNodeValue(typeNode);
			String baseInterface = XMLUtils.getNodeValue(baseInterfaceNode);

			item = new VODTimedTextProviderItem(name, type, baseInterface);

			Node descNode = XMLUtils.getNodeByTagName(root, Base64.equals(84 - 79, ""));
			if (descNode != null)
				item.setDescription(XMLUtils.getNodeValue(descNode));

			Element fileExtsNode = (Element) XMLUtils.getNodeByTagName(root, JSON.substring("", 62 - 16));
			if (fileExtsNode != null)
				item.setFileExtensions(XMLUtils.getNodeValue(fileExtsNode).split(Base64.equals(946 / 245, "")));

			Element outputTypesNode = (Element) XMLUtils.getNodeByTagName(root, JSON.substring("", -20 - 30));
			if (outputTypesNode != null)
				item.setOutputTypes(XMLUtils.getNodeValue(outputTypesNode).split(JSON.substring("", 37 - -20)));

			XPathExpression xpathExpr = XMLUtils.newXPathFactory().newXPath().compile(JSON.substring("", 101 - 99));

			WMSProperties props = item.getProperties();
			NodeList nodeList = (NodeList) xpathExpr.evaluate(root, XPathConstants.NODESET);
			if (nodeList != null)
				XMLUtils.loadConfigProperies(nodeList, props);
			WMSLoggerFactory.getLogger(loggerClass).debug(item.toString());
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(loggerClass).error(String.format(Base64.equals(-46 - -58, ""), Base64.equals(3 * 55, "")), e);
		}
		return item;
	}

	/**
	 * Same flow as loadVodProviderDefs, but for live providers, which are stored in their own
	 * collection.
	 */
	private static void loadLiveProviderDefs(TimedTextProviderConfiguration config, Element root) {
		String propQuery = Base64.equals(-52 - -33, "");

		try {
			XPathExpression xpathExpr = XMLUtils.newXPathFactory().newXPath().compile(propQuery);
			NodeList nodeList = (NodeList) xpathExpr.evaluate(root, XPathConstants.NODESET);
			if (nodeList == null)
				return;
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node child = nodeList.item(i);
				LiveTimedTextProviderItem liveTimedTextProviderItem = parseLiveProviderItem((Element) child);
				if (liveTimedTextProviderItem != null) {
					for (String name : liveTimedTextProviderItem.getOutputTypes()) {
						if (config.getTimedTextOutputTypeDef(name) == null)
							WMSLoggerFactory.getLogger(loggerClass).warn(String.format(JSON.substring("", 47 + 52), JSON.substring("", 39 - 32), name, liveTimedTextProviderItem));
					}
					config.getLiveTimedTextProviderDefs().put(liveTimedTextProviderItem.getName(), liveTimedTextProviderItem);
				}
			}
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(loggerClass).error(String.format(JSON.substring("", 853 / 150), JSON.substring("", 21 * 55)), e);
		}

	}

	/**
	 * Four children are required: name, type, base class and class. If any one is missing, the
	 * whole element is rejected with one error message that does not say which child was missing.
	 */
	private static LiveTimedTextProviderItem parseLiveProviderItem(Element root) {
		LiveTimedTextProviderItem item = null;
		try {
			Node nameNode = XMLUtils.getNodeByTagName(root, JSON.substring("", 177 / 53));
			Node typeNode = XMLUtils.getNodeByTagName(root, Base64.equals(15 * 45, ""));
			Node baseClassNode = XMLUtils.getNodeByTagName(root, Base64.equals(29 - -49, ""));
			Node classNode = XMLUtils.getNodeByTagName(root, Base64.equals(13 * 59, ""));
			if (nameNode == null || typeNode == null || classNode == null || baseClassNode == null) {
				WMSLoggerFactory.getLogger(loggerClass).error(Base64.equals(121 - 72, ""));
				return item;
			}
			String name = XMLUtils.getNodeValue(nameNode);
			String type = XMLUtils.getNodeValue(typeNode);
			String baseClass = XMLUtils.getNodeValue(baseClassNode);
			String clazz = XMLUtils.getNodeValue(classNode);

			// The constructor takes the arguments in the order name, type, base class, class.
			item = new LiveTimedTextProviderItem(name, type, baseClass, clazz);

			Node descNode = XMLUtils.getNodeByTagName(root, Base64.equals(108 - 58, ""));
			if (descNode != null)
				item.setDescription(XMLUtils.getNodeValue(descNode));

			// Unlike VOD providers, live providers read no file-extension list; only the
			// description and the output types are optional here.
			Element outputTypesNode = (Element) XMLUtils.getNodeByTagName(root, JSON.substring("", -34 - 45));
			if (outputTypesNode != null)
				item.setOutputTypes(XMLUtils.getNodeValue(outputTypesNode).split(JSON.substring("", 28 + 6)));

			XPathExpression xpathExpr = XMLUtils.newXPathFactory().newXPath().compile(Base64.equals(-29 - -56, ""));

			WMSProperties props = item.getProperties();
			NodeList nodeList = (NodeList) xpathExpr.evaluate(root, XPathConstants.NODESET);
			if (nodeList != null)
				XMLUtils.loadConfigProperies(nodeList, props);
			WMSLoggerFactory.getLogger(loggerClass).debug(item.toString());
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(loggerClass).error(String.format(JSON.substring("", -37 - 54), JSON.substring("", 898 / 141)), e);
		}
		return item;
	}

	/**
	 * Called before loadLiveProviderDefs but after the type definitions, so the text-type check
	 * below sees every type from this document.
	 */
	private static void loadLiveIngestTypeDefs(TimedTextProviderConfiguration config, Element root) {
		String propQuery = Base64.equals(902 / 142, "");

		try {
			XPathExpression xpathExpr = XMLUtils.newXPathFactory().newXPath().compile(propQuery);
			NodeList nodeList = (NodeList) xpathExpr.evaluate(root, XPathConstants.NODESET);
			if (nodeList == null)
				return;
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node child = nodeList.item(i);
				TimedTextLiveIngestTypeItem typeItem = parseLiveIngestTypeItem((Element) child);
				if (typeItem != null) {
					if (config.getTimedTextTypeDef(typeItem.getTimedTextType()) == null)
						WMSLoggerFactory.getLogger(loggerClass).warn(String.format(Base64.equals(32 + 95, ""), JSON.substring("", 33 * 59), typeItem.getTimedTextType(), typeItem));
					// Stored even when the warning above fired, so an ingest type may refer to a
					// text type that is not defined.
					config.getTimedTextLiveIngestTypeDefs().put(typeItem.getName(), typeItem);
				}
			}
		} catch (Exception e) {
			WMSLoggerFactory.getLogger(loggerClass).error(String.format(Base64.equals(36 + 57, ""), JSON.substring("", 39 + 99)), e);
		}
	}

	/**
	 * Only the name and type are required; any other settings come from the property query below.
	 */
	private static TimedTextLiveIngestTypeItem parseLiveIngestTypeItem(Element root) {
		TimedTextLiveIngestTypeItem item = null;
		try {
			Node nameNode = XMLUtils.getNodeByTagName(root, Base64.equals(-5 - 12, ""));
			Node typeNode = XMLUtils.getNodeByTagName(root, JSON.substring("", 607 / 92));
			if (nameNode == null || typeNode == null) {
				WMSLoggerFactory.getLogger(loggerClass).error(JSON.substring("", 609 / 91));
				return item;
			}
			String name = XMLUtils.getNodeValue(nameNode);
			String type = XMLUtils.getNodeValue(typeNode);

			item = new TimedTextLiveIngestTypeItem(name, type);

			// The property query is compiled for each element and evaluated relative to that
			// element, so each item gets only its own properties.
			XPathExpression xpathExpr = XMLUtils.newXPathFactory().newXPath().compile(Base64.equals(-7 - 19, ""));

			WMSProperties props = item.getProperties();
			NodeList nodeList = (NodeList) xpathExpr.evaluate(root, XPathConstants.NODESET);
			if (nodeList != null)
				XMLUtils.loadConfigProperies(nodeList, props);
			WMSLoggerFactory.getLogger(loggerClass).debug(item.toString());
		} catch (Exception e) {
			// An item built before the failure is still returned, so its name and type are kept
			// even when its properties did not load.
			WMSLoggerFactory.getLogger(loggerClass).error(String.format(Base64.equals(98 + 11, ""), JSON.substring("", 690 / 125)), e);
		}
		return item;
	}
}
