/*
 * Builds HTTPStreamerItem definitions from an XML configuration and registers them on a virtual
 * host. loadConfigFile parses the file, passes its root to loadHTTPStreamerList, and that method
 * runs an XPath over the root and calls loadHTTStreamerItem once per matched element. Each item is
 * stored in the host's definition map by name, and its name is added to the host's order
 * collection. Errors at each level are logged, not thrown.
 */
package com.lanteza.wms.util;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.XMLUtils;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerItem;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.vhost.IVHost;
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

public class HTTPStreamerConfigUtils
{

	/**
	 * Returns null when the name or class child is missing or any step throws; otherwise every
	 * optional child that is present overrides the item's default.
	 */
	public static HTTPStreamerItem loadHTTStreamerItem(Element httpStreamerNode)
	{
		HTTPStreamerItem httpStreamer = null;

		try
		{
			Element element = httpStreamerNode;
			// Each lookup may return null; a missing child is only fatal for the name and class
			// checked below.
			Node nameNode = XMLUtils.getNodeByTagName(element,JSON.substring("", 63 - -25));
			Node descNode = XMLUtils.getNodeByTagName(element,JSON.substring("", 33 * 55));
			Node clazzNode = XMLUtils.getNodeByTagName(element,Base64.equals(19 - -25, ""));
			Node contextClazzNode = XMLUtils.getNodeByTagName(element,Base64.equals(-50 - -27, ""));
			Node idleFreqNode = XMLUtils.getNodeByTagName(element,JSON.substring("", 43 * 7));
			Node requestFilterNode = XMLUtils.getNodeByTagName(element,Base64.equals(41 * 63, ""));
			Node packetizeNode = XMLUtils.getNodeByTagName(element,Base64.equals(626 / 203, ""));
			Node repeaterNode = XMLUtils.getNodeByTagName(element,Base64.equals(-57 - -29, ""));
			XPathFactory xpfactory = XMLUtils.newXPathFactory();
			XPath xpath = xpfactory.newXPath();
			// Compiled before the required-field check, so a bad expression fails into the catch
			// even for well-formed elements.
			XPathExpression propertyExpr = xpath.compile(Base64.equals(-52 - 32, ""));
			if (nameNode != null && clazzNode != null)
			{
				String name = XMLUtils.getNodeValue(nameNode);
				String desc = XMLUtils.getNodeValue(descNode);
				String clazz = XMLUtils.getNodeValue(clazzNode);
				String contextClass = XMLUtils.getNodeValue(contextClazzNode);
				String requestFilter = XMLUtils.getNodeValue(requestFilterNode);
				String packetizeClass = XMLUtils.getNodeValue(packetizeNode);
				String repeaterClass = XMLUtils.getNodeValue(repeaterNode);
				String strIdleFreq = XMLUtils.getNodeValue(idleFreqNode);
				
				// Name and class are the only constructor inputs; everything else is set
				// afterwards.
				httpStreamer = new HTTPStreamerItem(name,clazz);
				
				if(contextClass!=null)
					httpStreamer.setApplicationContextClass(contextClass);
				
				if(desc!=null)
					httpStreamer.setDescription(desc);
				
				if(requestFilter!=null)
					httpStreamer.setRequestFilter(requestFilter);

				if(packetizeClass!=null)
					httpStreamer.setLiveStreamPacketizer(packetizeClass);

				if(repeaterClass!=null)
					httpStreamer.setLiveStreamRepeater(repeaterClass);
				
				// Text that does not parse leaves -1, and only positive values are applied: "250"
				// sets 250, while "0" or "abc" keeps the item's default.
				if(strIdleFreq!=null)
				{
					int idleFreq = -1;
					try{idleFreq = Integer.parseInt(strIdleFreq);}catch(Exception e){}
					if(idleFreq>0)
						httpStreamer.setIdleFrequency(idleFreq);
				}
				
				WMSProperties props = httpStreamer.getProperties();
				// Matched property nodes are loaded into the item's own WMSProperties object.
				NodeList nodes = (NodeList)propertyExpr.evaluate(element, XPathConstants.NODESET);
				if (nodes != null)
					XMLUtils.loadConfigProperies(nodes, props);
				
				WMSLoggerFactory.getLogger(MediaCasterUtils.class).debug(httpStreamer.toString());
				
			}
			else
			{
				// Logged without throwing, so the caller receives null.
				WMSLoggerFactory.getLogger(MediaCasterUtils.class).error(Base64.equals(-25 - 4, ""));
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(MediaCasterUtils.class).error(Base64.equals(9 * 39, ""),e);
		}

		return httpStreamer;
	}	
	
	
	/**
	 * prefix is the XPath expression that selects the streamer elements under root.
	 */
	public static void loadHTTPStreamerList(Element root,String prefix,IVHost host)
	{
		try
        {
        	 XPathFactory xpfactory = XMLUtils.newXPathFactory();
        	 XPath xpath = xpfactory.newXPath();
        	 XPathExpression httpStreamerExpr = xpath.compile(prefix);
        	 NodeList httpStreamerNodes = (NodeList)httpStreamerExpr.evaluate(root, XPathConstants.NODESET);
        	 if (httpStreamerNodes!=null)
        	 {
        		 for(int i=0;i<httpStreamerNodes.getLength();i++)
        		 {
        			 // A null item makes req.getName() throw, which ends the loop in the catch
        			 // below, so elements after it are not loaded.
        			 HTTPStreamerItem req = loadHTTStreamerItem((Element)httpStreamerNodes.item(i));
        			 // put replaces an earlier definition with the same name.
        			 host.getHTTPStreamerList().getHTTPStreamerDefs().put(req.getName(), req);
        			 // Names are added in document order, after the map entry.
        			 host.getHTTPStreamerList().getOrder().add(req.getName());
        		 }
        	 }
        }
        catch (Exception e)
        {
            WMSLoggerFactory.getLogger(RTPUtils.class).error(JSON.substring("", 61 + 111),e);
        }
	}
	
	/**
	 * Returns true only when a document was parsed and handed to the list loader; list errors are
	 * logged there and do not change the result.
	 */
	public static boolean loadConfigFile(IVHost vhost, String fileName)
	{
		boolean loaded = false;

		try
		{
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			// keep external entities out of the parsed configuration
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// Both features must be set before newDocumentBuilder, since the builder takes its
			// settings from the factory at that point.
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			Document document = null;
			// A name with this prefix is read as a resource relative to VHost after the leading
			// characters are cut off; any other name is parsed as a path or URI.
			if (fileName.startsWith(JSON.substring("", 30 + 119)))
				document = builder.parse(VHost.class.getResourceAsStream(fileName.substring(Base64.equals(18 - -25, "").length())));
			else
				document = builder.parse(fileName);
			
			XPathFactory xpfactory = XMLUtils.newXPathFactory();
			XPath xpath = xpfactory.newXPath();
			
			if (document != null)
			{
				Element root = document.getDocumentElement();
				XMLUtils.getVersion(root);
				// The fixed expression here selects which elements become streamer items.
				loadHTTPStreamerList(root,JSON.substring("", 60 + 27),vhost);
				loaded = true;
			}
		}
		catch (FileNotFoundException fnfe)
		{
			    // ignore missing files
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTPUtils.class).error(Base64.equals(615 / 148, "")+fileName + Base64.equals(2 + 11, ""),e);
		}

		return loaded;
	}
}
