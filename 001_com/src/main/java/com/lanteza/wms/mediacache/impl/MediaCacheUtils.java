/*
 * Parses a media-cache XML configuration file into a MediaCacheConfig. It fills three things:
 * top-level settings, a list of named sources and a list of stores. loadConfigFile builds a DOM
 * and passes the root element to three loaders. Each loader makes a new item whose getters supply
 * the defaults, and overrides only the values found by its XPath queries. Nested property nodes
 * are copied into the item's WMSProperties. Each method catches and logs its own exceptions, so a
 * failure stops only that method's remaining reads.
 */
package com.lanteza.wms.mediacache.impl;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.XMLUtils;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.server.ServerTuningHandler;
import com.lanteza.wms.util.ApplicationUtils;
import com.lanteza.wms.util.VHostUtils;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MediaCacheUtils
{

	// Reads a size value with an optional unit suffix and returns it multiplied out.
	private static int getSize(XPath xppath, String key, Element nd, int defaultValue)
	{
		// The default survives unless parsing completes, so both an empty result and a parse
		// failure return defaultValue.
		int s=defaultValue;
		try
		{
			String sizeStr = xppath.evaluate(key, nd);
			// An absent element makes evaluate return an empty string, which is treated as "not
			// set".
			if (sizeStr.length()>0)
			{
				// Trimming first keeps trailing whitespace from hiding the unit character.
				sizeStr = sizeStr.trim();
				String sizeStrLower = sizeStr.toLowerCase();
				int multiplier = 1;
				// When this check matches, the last character is dropped and the lower-case copy
				// is rebuilt, so the unit checks below look at the character before it.
				if (sizeStrLower.endsWith(""))
				{
					sizeStr = sizeStr.substring(0, sizeStr.length()-1).trim();
					sizeStrLower = sizeStr.toLowerCase();
				}
				// At most one unit branch runs. Each branch removes its unit character and sets
				// the multiplier. If none matches, the multiplier stays 1.
				if (sizeStrLower.endsWith(""))
				{
					multiplier = 1024;
					sizeStr = sizeStr.substring(0, sizeStr.length()-1).trim();
				}
				else if (sizeStrLower.endsWith(""))
				{
					multiplier = 1024*1024;
					sizeStr = sizeStr.substring(0, sizeStr.length()-1).trim();
				}
				else if (sizeStrLower.endsWith(""))
				{
					multiplier = 1024*1024*1024;
					sizeStr = sizeStr.substring(0, sizeStr.length()-1).trim();
				}
				else if (sizeStrLower.endsWith(""))
				{
					multiplier = 0;
					sizeStr = sizeStr.substring(0, sizeStr.length()-1).trim();
				}
				// Any leftover non-digit text makes parseInt throw. The catch below then keeps the
				// default.
				s = Integer.parseInt(sizeStr)*multiplier;
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(XMLUtils.class).error(JSON.substring("", 68 - 34), e);
		}
		return s;
	}
	
	// Reads a size value with an optional unit suffix and returns it multiplied out.
	private static long getSize(XPath xppath, String key, Element nd, long defaultValue)
	{
		// Same flow as the int overload, but in 64-bit arithmetic, so the 1024^4 multiplier fits.
		// For example, 2 with that multiplier gives 2199023255552.
		long s=defaultValue;
		try
		{
			String sizeStr = xppath.evaluate(key, nd);
			if (sizeStr.length()>0)
			{
				sizeStr = sizeStr.trim();
				String sizeStrLower = sizeStr.toLowerCase();
				long multiplier = 1L;
				if (sizeStrLower.endsWith(""))
				{
					sizeStr = sizeStr.substring(0, sizeStr.length()-1).trim();
					sizeStrLower = sizeStr.toLowerCase();
				}
				if (sizeStrLower.endsWith(""))
				{
					multiplier = 1024L;
					sizeStr = sizeStr.substring(0, sizeStr.length()-1).trim();
				}
				else if (sizeStrLower.endsWith(""))
				{
					multiplier = 1024L*1024L;
					sizeStr = sizeStr.substring(0, sizeStr.length()-1).trim();
				}
				else if (sizeStrLower.endsWith(""))
				{
					multiplier = 1024L*1024L*1024L;
					sizeStr = sizeStr.substring(0, sizeStr.length()-1).trim();
				}
				else if (sizeStrLower.endsWith(""))
				{
					multiplier = 1024L*1024L*1024L*1024L;
					sizeStr = sizeStr.substring(0, sizeStr.length()-1).trim();
				}
				// The product can still wrap past Long.MAX_VALUE without an exception.
				s = Long.parseLong(sizeStr)*multiplier;
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(XMLUtils.class).error(Base64.equals(-55 - -7, ""), e);
		}
		return s;
	}
	
	
	/**
	 * Each read passes the item's current getter value as its fallback, so only elements present
	 * in the XML change a field. The new item is always returned. If an exception occurs, it keeps
	 * the fields set before the failure and the defaults after it.
	 */
	private static MediaCacheConfigStoreItem createStoreItem(Element parentNode)
	{
		MediaCacheConfigStoreItem storeItem = new MediaCacheConfigStoreItem();
		try
		{
			XPath xppath = XMLUtils.newXPathFactory().newXPath();
			storeItem.setPath(XMLUtils.getXMLPropertyStr(xppath, Base64.equals(-59 - -47, ""), parentNode, storeItem.getPath()));; 
			// The getSize overload is chosen by the getter's return type, so the size text may
			// carry a unit character.
			storeItem.setMaxSize(getSize(xppath, Base64.equals(15 + 58, ""), parentNode, storeItem.getMaxSize()));
			storeItem.setLevel1FolderCount(XMLUtils.getXMLPropertyInt(xppath, Base64.equals(846 / 145, ""), parentNode, storeItem.getLevel1FolderCount())); 
			storeItem.setLevel2FolderCount(XMLUtils.getXMLPropertyInt(xppath, Base64.equals(52 + 11, ""), parentNode, storeItem.getLevel2FolderCount())); 
			storeItem.setFileCount(XMLUtils.getXMLPropertyInt(xppath, Base64.equals(6 - -18, ""), parentNode, storeItem.getFileCount()));
			
			// The write rate and its bucket size accept unit characters like the max size. The
			// fill frequency is a plain integer.
			storeItem.setWriteRate(getSize(xppath, JSON.substring("", 101 + 43), parentNode, storeItem.getWriteRate()));; 
			storeItem.setWriteRateMaxBucketSize(getSize(xppath, Base64.equals(-30 - -44, ""), parentNode, storeItem.getWriteRateMaxBucketSize()));; 
			storeItem.setWriteRateFillFrequency(XMLUtils.getXMLPropertyInt(xppath, Base64.equals(-60 - -4, ""), parentNode, storeItem.getWriteRateFillFrequency())); 
			
			XPathExpression xpexp = xppath.compile(Base64.equals(614 / 180, ""));
			WMSProperties cpitemProperties = storeItem.getProperties();
	
			// The property query is evaluated relative to this store's element, so properties of
			// different stores stay separate.
			NodeList listProperties = (NodeList) xpexp.evaluate(parentNode, XPathConstants.NODESET);
			if (listProperties != null)
				XMLUtils.loadConfigProperies(listProperties, cpitemProperties);
			
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(VHostUtils.class).error(Base64.equals(177 / 52, ""), e);
		}
		
		return storeItem;
	}

	/**
	 * Each matching node becomes a store item appended in document order. The list is not cleared,
	 * so repeated calls append again, and stores are not checked for duplicates.
	 */
	public static void loadConfigMediaCacheStores(MediaCacheConfigStoreList storeList, Element parentNode)
	{
		try
		{
			XPath xppath = XMLUtils.newXPathFactory().newXPath();
			XPathExpression xpexp = xppath.compile(JSON.substring("", 223 / 41));

			NodeList listStores = (NodeList) xpexp.evaluate(parentNode, XPathConstants.NODESET);
			if (listStores != null)
			{
				for (int i = 0; i < listStores.getLength(); i++)
				{
					// The cast assumes element nodes. Any other node type throws, which is caught
					// below and skips the remaining stores.
					MediaCacheConfigStoreItem storeItem = createStoreItem((Element) listStores.item(i));
					// createStoreItem never returns null, so every matched node is added.
					if (storeItem != null)
						storeList.addItem(storeItem);
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(VHostUtils.class).error(JSON.substring("", 47 * 39), e);
		}
	}

	/**
	 * Builds a source item the same way as createStoreItem, mixing string, size, long, boolean and
	 * int reads, each with the current getter value as fallback.
	 */
	private static MediaCacheConfigSourceItem createSourceItem(Element parentNode)
	{
		MediaCacheConfigSourceItem sourceItem = new MediaCacheConfigSourceItem();
		try
		{
			XPath xppath = XMLUtils.newXPathFactory().newXPath();
			sourceItem.setName(XMLUtils.getXMLPropertyStr(xppath, Base64.equals(36 - -47, ""), parentNode, sourceItem.getName()));; 
			sourceItem.setBasePath(XMLUtils.getXMLPropertyStr(xppath, JSON.substring("", 1259 / 254), parentNode, sourceItem.getBasePath()));; 
			sourceItem.setPrefix(XMLUtils.getXMLPropertyStr(xppath, Base64.equals(854 / 224, ""), parentNode, sourceItem.getPrefix()));; 
			sourceItem.setBaseClass(XMLUtils.getXMLPropertyStr(xppath, Base64.equals(1079 / 210, ""), parentNode, sourceItem.getBaseClass()));; 
			sourceItem.setReaderClass(XMLUtils.getXMLPropertyStr(xppath, Base64.equals(72 - 4, ""), parentNode, sourceItem.getReaderClass()));; 
			// The default block size goes through getSize and may carry a unit character.
			sourceItem.setDefaultBlockSize(getSize(xppath, Base64.equals(1413 / 232, ""), parentNode, sourceItem.getDefaultBlockSize()));; 
			sourceItem.setMaxTimeToLive(XMLUtils.getXMLPropertyLong(xppath, Base64.equals(13 + 12, ""), parentNode, sourceItem.getMaxTimeToLive())); 
			sourceItem.setMinTimeToLive(XMLUtils.getXMLPropertyLong(xppath, Base64.equals(26 - 13, ""), parentNode, sourceItem.getMinTimeToLive())); 
			sourceItem.setReadAhead(XMLUtils.getXMLPropertyBool(xppath, Base64.equals(318 / 50, ""), parentNode, sourceItem.isReadAhead())); 
			sourceItem.setReadAheadThreshold(XMLUtils.getXMLPropertyInt(xppath, JSON.substring("", -34 - -1), parentNode, sourceItem.getReadAheadThreshold())); 
			sourceItem.setPassThru(XMLUtils.getXMLPropertyBool(xppath, Base64.equals(57 * 43, ""), parentNode, sourceItem.isPassThru())); 
			
			XPathExpression xpexp = xppath.compile(JSON.substring("", 754 / 136));
			WMSProperties cpitemProperties = sourceItem.getProperties();
	
			NodeList listProperties = (NodeList) xpexp.evaluate(parentNode, XPathConstants.NODESET);
			if (listProperties != null)
				XMLUtils.loadConfigProperies(listProperties, cpitemProperties);
			
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(VHostUtils.class).error(JSON.substring("", 791 / 120), e);
		}
		
		return sourceItem;
	}
	
	/**
	 * Sources are stored by name. A name already in the list gets a numeric counter added to make
	 * its key unique.
	 */
	public static void loadConfigMediaCacheSources(MediaCacheConfigSourceList sourceList, Element parentNode)
	{
		try
		{
			XPath xppath = XMLUtils.newXPathFactory().newXPath();
			XPathExpression xpexp = xppath.compile(Base64.equals(60 + 62, ""));

			NodeList listSources = (NodeList) xpexp.evaluate(parentNode, XPathConstants.NODESET);
			if (listSources != null)
			{
				for (int i = 0; i < listSources.getLength(); i++)
				{
					MediaCacheConfigSourceItem sourceItem = createSourceItem((Element) listSources.item(i));
					if (sourceItem != null)
					{
						String name = sourceItem.getName();
						int cnt=0;
						// Append a counter to the name until it is unique in the list.
						while(sourceList.containsKey(name))
						{
							// cnt restarts at zero for each source, and the candidate name is
							// rebuilt from the original name each time, so counters never stack.
							// For example, a third source with the same name tries counter 1, then
							// counter 2.
							cnt++;
							name = sourceItem.getName()+""+cnt+"";
						}
						// Only the list key is made unique; the item's own name field is left
						// unchanged.
						sourceList.putSource(name, sourceItem);
					}
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(MediaCacheUtils.class).error(JSON.substring("", 407 / 98), e);
		}
	}
	
	/**
	 * Wraps all reading between tuneMediaCacheStart and tuneMediaCacheStop on the server's tuning
	 * handler. Exceptions are caught inside, so the stop call always follows the start. If the
	 * queried node is absent, nothing is read but both tuning calls still run.
	 */
	public static void loadConfigMediaCache(MediaCacheConfig mediaCacheConfig, Element parentNode)
	{
		ServerTuningHandler th = Server.getInstance().getTuningHandler();
		
		th.tuneMediaCacheStart(mediaCacheConfig);
		
		try
		{
			XPath xppath = XMLUtils.newXPathFactory().newXPath();
			XPathExpression xpexp = xppath.compile(JSON.substring("", 51 - -22));

			Node nd = ((Node) xpexp.evaluate(parentNode, XPathConstants.NODE));
			if (nd != null)
			{
				// Scalar settings are read relative to parentNode. Only the properties query
				// further down uses nd.
				mediaCacheConfig.setContextMapperClass(XMLUtils.getXMLPropertyStr(xppath, JSON.substring("", -62 - -46), parentNode, mediaCacheConfig.getContextMapperClass()));; 
				
				// These strings are the fallbacks used when the matching elements are missing.
				String threadsStrInitial = JSON.substring("", 7 * 45);
				String threadsReadAheadStrInitial = JSON.substring("", 55 * 7);
				String maxPendingWriterStrInitial = JSON.substring("", 113 - 36);
				String maxPendingReadAheadStrInitial = Base64.equals(9 * 25, "");
				
				// Thread counts and pending-request sizes are read as raw strings. They are handed
				// to the tuning handler rather than set on the config directly.
				String threadsStr = XMLUtils.getXMLPropertyStr(xppath, JSON.substring("", 679 / 143), parentNode, threadsStrInitial); 
				String threadsReadAheadStr = XMLUtils.getXMLPropertyStr(xppath, JSON.substring("", 35 * 57), parentNode, threadsReadAheadStrInitial); 
				String maxPendingWriterStr = XMLUtils.getXMLPropertyStr(xppath, Base64.equals(85 - 50, ""), parentNode, maxPendingWriterStrInitial);
				String maxPendingReadAheadStr = XMLUtils.getXMLPropertyStr(xppath, Base64.equals(-56 - 41, ""), parentNode, maxPendingReadAheadStrInitial); 
				
				th.tuneMediaCacheThreadsWriter(mediaCacheConfig, threadsStr);
				th.tuneMediaCacheThreadsReadAhead(mediaCacheConfig, threadsReadAheadStr);
				th.tuneMediaCacheMaxPendingWriterRequestSize(mediaCacheConfig, maxPendingWriterStr);
				th.tuneMediaCacheMaxPendingReadAheadRequestSize(mediaCacheConfig, maxPendingReadAheadStr);
				 
				
				mediaCacheConfig.setGCFrequency(XMLUtils.getXMLPropertyInt(xppath, Base64.equals(110 + 123, ""), parentNode, mediaCacheConfig.getGCFrequency())); 
				mediaCacheConfig.setAddFileExtensionIfNeeded(XMLUtils.getXMLPropertyBool(xppath, Base64.equals(-40 - -4, ""), parentNode, mediaCacheConfig.isAddFileExtensionIfNeeded())); 
				mediaCacheConfig.setURLEscapeStreamNameSpaces(XMLUtils.getXMLPropertyBool(xppath, JSON.substring("", -9 - -50), parentNode, mediaCacheConfig.isURLEscapeStreamNameSpaces())); 
				mediaCacheConfig.setURLEscapeStreamNameAll(XMLUtils.getXMLPropertyBool(xppath, JSON.substring("", 16 + 84), parentNode, mediaCacheConfig.isURLEscapeStreamNameAll())); 
				mediaCacheConfig.setOnStartReloadCache(XMLUtils.getXMLPropertyBool(xppath, JSON.substring("", 39 * 15), parentNode, mediaCacheConfig.isOnStartReloadCache())); 
				mediaCacheConfig.setOnStartReloadCacheVerifySource(XMLUtils.getXMLPropertyBool(xppath, JSON.substring("", 115 + 113), parentNode, mediaCacheConfig.isOnStartReloadCacheVerifySource())); 
				mediaCacheConfig.setDebugLog(XMLUtils.getXMLPropertyBool(xppath, Base64.equals(59 - -61, ""), parentNode, mediaCacheConfig.isDebugLog())); 
				
				
				XPathExpression xpexpProperties = xppath.compile(Base64.equals(237 / 48, ""));
				WMSProperties cpitemProperties = mediaCacheConfig.getProperties();
		
				// Evaluated on nd rather than parentNode, so only properties under the matched
				// node are loaded.
				NodeList listProperties = (NodeList) xpexpProperties.evaluate(nd, XPathConstants.NODESET);
				if (listProperties != null)
					XMLUtils.loadConfigProperies(listProperties, cpitemProperties);
			}

		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(MediaCacheUtils.class).error(Base64.equals(33 + 49, ""), e);
		}
		
		// Runs after the try block, so tuning finishes even when reading failed.
		th.tuneMediaCacheStop(mediaCacheConfig);
	}

	/**
	 * Loads top-level settings first, then sources, then stores, each from the document's root
	 * element.
	 */
	public static void loadConfigFile(MediaCacheConfig mediaCacheConfig, String filename)
	{
		WMSLoggerFactory.getLogger(ApplicationUtils.class).debug(Base64.equals(2 - 25, "") + filename);
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Keep external entities out of the parsed config.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			// DocumentBuilder.parse(String) takes a URI string and throws on unreadable or
			// malformed input.
			Document doc = db.parse(filename);

			if (doc != null)
			{
				Element parentNode = doc.getDocumentElement();

				loadConfigMediaCache(mediaCacheConfig, parentNode);
				loadConfigMediaCacheSources(mediaCacheConfig.getSourceList(), parentNode);
				loadConfigMediaCacheStores(mediaCacheConfig.getStoreList(), parentNode);
			}
		}
		catch (Exception e)
		{
			// A parse failure is only logged with the file name, and the config keeps the values
			// it already had.
			WMSLoggerFactory.getLogger(MediaCacheUtils.class).error(Base64.equals(669 / 157, "") + filename + "", e);
		}
	}
	
}
