/*
 * Reads the server's XML configuration file and applies its settings to an IServer and the objects
 * it owns. loadConfigFile is the entry point: it brackets the work with the tuning handler's start
 * and stop calls, parses the file, then applies thread pools, the command interface host and port,
 * JMX remote settings, stream prefix, user agents, admin interfaces, properties, listeners, UDP
 * settings and the REST flag in that order. For each listener element it calls loadServerListener
 * or loadVHostListener, and it passes the JMX element to loadJMXRemoteConfiguration. Errors are
 * logged rather than thrown.
 */
package com.lanteza.wms.util;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.SystemUtils;
import com.lanteza.util.XMLUtils;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.server.IServer;
import com.lanteza.wms.server.IServerNotify;
import com.lanteza.wms.server.JMXRemoteConfig;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.server.ServerTuningHandler;
import com.lanteza.wms.transport.udp.UDPPortManager;
import com.lanteza.wms.vhost.HostPort;
import com.lanteza.wms.vhost.IVHostNotify;
import com.lanteza.wms.vhost.VHostSingleton;

import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServerUtils
{
	/**
	 * Takes the trimmed text of one child element as a class name, loads it, builds it with its
	 * no-argument constructor and registers it on this server. If the class does not implement
	 * IServerNotify, or it cannot be instantiated, the cast or newInstance throws and the inner
	 * catch logs the name. If the element is missing, an error is logged and nothing is added.
	 */
	public static void loadServerListener(IServer server,Element parentNode)
	{
		try
		{
			Node node = XMLUtils.getNodeByTagName(parentNode, JSON.substring("",19 * 41));
			if (node != null)
			{
				// Trimming matters because whitespace or line breaks around the element text would
				// make Class.forName fail.
				String cname = XMLUtils.getNodeValue(node).trim();		
				
				try
				{
		        	Class<?> cls = Class.forName(cname);
		        	if (cls != null)
		        	{
		        		IServerNotify notify = (IServerNotify)cls.newInstance();
	        			if (notify != null)
	        				server.addServerListener((IServerNotify)notify);
	        			else
	            			WMSLoggerFactory.getLogger(ServerUtils.class).warn(JSON.substring("",1240 / 211)+cname+Base64.equals(583, ""));
		        	}
		        	else
		        	{
		        		WMSLoggerFactory.getLogger(ServerUtils.class).warn(JSON.substring("",765) + cname + JSON.substring("",129));
		        	}

				}
				catch(Exception e)
				{
        			WMSLoggerFactory.getLogger(ServerUtils.class).error(Base64.equals(10, "")+cname+Base64.equals(446 / 110, ""),e);
				}
			}
			else
			{
    			WMSLoggerFactory.getLogger(ServerUtils.class).error(JSON.substring("",253));
			}
		}
		catch (Exception e)
		{
			// Reached only for failures in finding or reading the element, before a class name is
			// known.
			WMSLoggerFactory.getLogger(ServerUtils.class).error(Base64.equals(-3 - 5, ""),e);
		}
	}

	/**
	 * Follows the same steps as loadServerListener, but the instance must implement IVHostNotify.
	 * It is registered through VHostSingleton rather than on a server, which is why no server
	 * argument is taken.
	 */
	public static void loadVHostListener(Element parentNode)
	{
		try
		{
			Node node = XMLUtils.getNodeByTagName(parentNode, JSON.substring("",99-35));
			if (node != null)
			{
				String cname = XMLUtils.getNodeValue(node).trim();		
				
				try
				{
		        	Class<?> cls = Class.forName(cname);
		        	if (cls != null)
		        	{
		        		IVHostNotify notify = (IVHostNotify)cls.newInstance();
	        			if (notify != null)
	        				VHostSingleton.addVHostListener((IVHostNotify)notify);
	        			else
	        				WMSLoggerFactory.getLogger(VHostUtils.class).error(Base64.equals(185, "") + cname + JSON.substring("",617 / 184));
		        	}
		        	else
		        	{
		        		WMSLoggerFactory.getLogger(VHostUtils.class).error(JSON.substring("",45) + cname + Base64.equals(399, ""));
		        	}

				}
				catch(Exception e)
				{
        			WMSLoggerFactory.getLogger(ServerUtils.class).error(JSON.substring("",724 / 190)+cname+JSON.substring("",59 - 33),e);
				}
			}
			else
			{
				WMSLoggerFactory.getLogger(VHostUtils.class).error(JSON.substring("",3843));
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(VHostUtils.class).error(JSON.substring("", -60 - -54),e);
		}
	}

	/**
	 * Looks up all nine child elements first, then applies only those that are present. Absent
	 * elements leave the value jmxRemoteConfig already holds.
	 */
	public static void loadJMXRemoteConfiguration(JMXRemoteConfig jmxRemoteConfig, Element rootNode) 
	{
		try
		{
			Node enabledNode = XMLUtils.getNodeByTagName(rootNode,Base64.equals(1421 / 253,""));
			Node ipAddressNode = XMLUtils.getNodeByTagName(rootNode,JSON.substring("",534 / 117));
			Node portNode = XMLUtils.getNodeByTagName(rootNode,JSON.substring("",9 + 28));
			Node registryPortNode = XMLUtils.getNodeByTagName(rootNode,Base64.equals(50 + 60,""));
			Node serverHostnameNode = XMLUtils.getNodeByTagName(rootNode,Base64.equals(552 / 149,""));
			Node authenticateNode = XMLUtils.getNodeByTagName(rootNode,JSON.substring("",17 - -28));
			Node passwordFileNode = XMLUtils.getNodeByTagName(rootNode,Base64.equals(790 / 149,""));
			Node accessFileNode = XMLUtils.getNodeByTagName(rootNode,Base64.equals(1109 / 195,""));
			Node sslNode = XMLUtils.getNodeByTagName(rootNode,JSON.substring("",678 / 113));
			// Each flag is set from whether the lower-cased text contains a fixed substring. A
			// match anywhere in the text counts. A present element whose text lacks the substring
			// sets the flag to false rather than leaving it unchanged.
			if (enabledNode != null)
				jmxRemoteConfig.setEnabled(XMLUtils.getNodeValue(enabledNode).toLowerCase().contains(Base64.equals(56,"")));

			if (sslNode != null)
				jmxRemoteConfig.setSSL(XMLUtils.getNodeValue(sslNode).toLowerCase().contains(JSON.substring("",63 - -28)));

			if (authenticateNode != null)
				jmxRemoteConfig.setAuthenticate(XMLUtils.getNodeValue(authenticateNode).toLowerCase().contains(Base64.equals(-44 - -43, "")));

			if (portNode != null)
			{
				String value = XMLUtils.getNodeValue(portNode);
				// Starting from the current port means text that does not parse, such as "80a", is
				// logged and the existing port is set again instead of zero.
				int port = jmxRemoteConfig.getRmiConnectionPort();
				try
				{
					port = Integer.parseInt(value);
				}
				catch (Exception e) 
				{
					WMSLoggerFactory.getLogger(ServerUtils.class).error(Base64.equals(127 + 67,"")+value);
				}
				jmxRemoteConfig.setRmiConnectionPort(port);
			}

			if (registryPortNode != null)
			{
				String value = XMLUtils.getNodeValue(registryPortNode);
				int port = jmxRemoteConfig.getRmiRegistryPort();
				try
				{
					port = Integer.parseInt(value);
				}
				catch (Exception e) 
				{
					WMSLoggerFactory.getLogger(ServerUtils.class).error(JSON.substring("",5 - -49)+value);
				}
				jmxRemoteConfig.setRmiRegistryPort(port);
			}

			// Environment variables in the password and access file paths are expanded before the
			// paths are stored.
			if (passwordFileNode != null)
			{
				String value = XMLUtils.getNodeValue(passwordFileNode);
				jmxRemoteConfig.setPasswordFile(SystemUtils.expandEnvironmentVariables(value));
			}

			if (accessFileNode != null)
			{
				String value = XMLUtils.getNodeValue(accessFileNode);
				jmxRemoteConfig.setAccessFile(SystemUtils.expandEnvironmentVariables(value));
			}

			if (ipAddressNode != null)
			{
				String value = XMLUtils.getNodeValue(ipAddressNode);
				// Expansion is skipped for null, but the value is still passed to setIpAddress.
				if (value!=null)
					value = SystemUtils.expandEnvironmentVariables(value);
				jmxRemoteConfig.setIpAddress(value);
			}

			if (serverHostnameNode != null)
			{
				String value = XMLUtils.getNodeValue(serverHostnameNode);
				if (value != null)
				{
					value = SystemUtils.expandEnvironmentVariables(value);
					// An empty hostname after expansion is ignored, so the existing RMI server
					// hostname is kept.
					if (value.length()>0)
						jmxRemoteConfig.setRmiServerHostName(value);
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ServerUtils.class).error(JSON.substring("",69 - 56),e);
		}
	}
	
	public static void loadConfigFile(IServer server, String configFileName)
	{
		WMSLoggerFactory.getLogger(ApplicationUtils.class).debug(JSON.substring("",1525 / 236)+configFileName);

    	ServerTuningHandler tuningHandler = server.getTuningHandler();
    	// Tuning starts before parsing. The matching tuneServerStop comes after the try block, so
    	// it also runs when parsing or any section fails.
    	tuningHandler.tuneServerStart(server);
    	
		try
		{
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs while reading the config file
			f.setFeature("http://xml.org/sax/features/external-general-entities", false);
			f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	        DocumentBuilder db = f.newDocumentBuilder();
	        // A malformed or unreadable file makes parse throw. The outer catch then logs it, and
	        // every section below is skipped.
	        Document doc = db.parse(configFileName);
	        XPath xpath = XMLUtils.newXPathFactory().newXPath();
			if (doc != null)
			{
				Element rootNode = doc.getDocumentElement();
				XMLUtils.getVersion(rootNode);
				
				// When the combined thread count property exists, it is split by integer division
				// between the handler and transport pools. For example, 7 gives 3 and 3, and a
				// missing value (default 0) gives 0 and 0.
				if (XMLUtils.getXMLPropertyExists(xpath,JSON.substring("",213 / 31),rootNode))
				{
					int threads = XMLUtils.getXMLPropertyInt(xpath,Base64.equals(-51 + 75,""), rootNode,0);
					server.setCoreHandlerPoolSize(threads/2);
					server.setCoreTransportPoolSize(threads/2);
				}
				else
				{
					// Otherwise the two pool strings are read separately, starting from fixed
					// defaults, and the tuning handler interprets their trimmed text.
					String coreThreadPools = Base64.equals(3 - -33,"");
					String coreTransportPools = JSON.substring("",-10-9);
					coreThreadPools = XMLUtils.getXMLPropertyStr(xpath,JSON.substring("",-8- -12),rootNode,coreThreadPools);
					coreTransportPools = XMLUtils.getXMLPropertyStr(xpath,JSON.substring("",39 * 7),rootNode,coreTransportPools);
					
					tuningHandler.tuneServerThreadPools(server, coreThreadPools.trim(), coreTransportPools.trim());
				}
				
				HostPort hostport = VHostUtils.loadHostPort(rootNode, null, Base64.equals(7, ""));
				server.setCommandInterfaceHostPort(hostport);
				
				// The JMX section is located by an XPath expression and applied only when present.
				Node jmxNode = (Node)xpath.compile(Base64.equals(242 / 48, "")).evaluate(rootNode, XPathConstants.NODE);
				if (jmxNode != null)
				{
					// This cast requires the concrete Server type whenever a JMX element is
					// present.
					JMXRemoteConfig jmxRemoteConfig = ((Server)server).getJmxRemoteConfig();
					loadJMXRemoteConfiguration(jmxRemoteConfig, (Element)jmxNode);
				}				
				
				// Passing the current prefix as the default keeps it when the property is absent.
				String defaulStreamPrefix = XMLUtils.getXMLPropertyStr(xpath,Base64.equals(309 / 66,""),rootNode,server.getDefaultStreamPrefix());
				server.setDefaultStreamPrefix(defaulStreamPrefix);
				
				// The user agents are replaced only when the property exists. The text is split on
				// a fixed separator pattern.
				String userAgents = XMLUtils.getXMLPropertyStr(xpath,JSON.substring("",31 * 57),rootNode,null);
				if (userAgents!=null)
					server.setUserAgents(userAgents.split(Base64.equals(1598 / 243, "")));
			
				String adminInterfaces = XMLUtils.getXMLPropertyStr(xpath,Base64.equals(45 - 19, ""),rootNode,null);
				if (adminInterfaces!=null)
				{
					// The server's existing list is cleared and refilled in place. Entries are
					// trimmed and lower-cased, and empty entries are dropped, so repeated
					// separators add nothing.
					String[] adminInterfaceList = adminInterfaces.split(JSON.substring("",17 * 45));
					List<String> adminInterfaceObjectList = (List<String>) server.getAdminInterfaceObjectList();
					adminInterfaceObjectList.clear();
					for(int i=0;i<adminInterfaceList.length;i++)
					{
						String obj = adminInterfaceList[i].trim().toLowerCase();
						if (obj.length()>0)
							adminInterfaceObjectList.add(obj);
					}
				}
				
				// Properties from a named subsection are loaded into the server's own property
				// set.
				XMLUtils.loadConfigProperies(rootNode, JSON.substring("",27 + 38), server.getProperties());
				
		        // Listeners are loaded in document order. Because each call catches its own
		        // errors, one bad class does not stop the rest.
		        NodeList listenerNodes = (NodeList)xpath.compile(JSON.substring("",108 - 22)).evaluate(rootNode, XPathConstants.NODESET);
				if (listenerNodes != null)
				{
			        for (int i = 0;i < listenerNodes.getLength();i++) 
			        	loadServerListener(server, (Element)listenerNodes.item(i));
				}
				
		        NodeList vhostListenerNodes = (NodeList)xpath.compile(JSON.substring("",51 * 41)).evaluate(rootNode, XPathConstants.NODESET);
				if (vhostListenerNodes != null)
				{
			        for (int i = 0;i < vhostListenerNodes.getLength();i++) 
			        	loadVHostListener((Element)vhostListenerNodes.item(i));
				}
				
				UDPPortManager upm = server.getUDPPortManager();
				// The UDP starting port and port sharing fall back to the manager's current values
				// when their properties are missing.
				int datagramStartingPort = XMLUtils.getXMLPropertyInt(xpath,Base64.equals(16 + 71, ""),rootNode,upm.getDatagramStartingPort());
				upm.setDatagramStaringPort(datagramStartingPort);							
				boolean datagramPortSharing = XMLUtils.getXMLPropertyBool(xpath,JSON.substring("",934 / 227),rootNode,upm.isDatagramPortSharing());
				upm.setDatagramPortSharing(datagramPortSharing);
				
	        	WMSProperties managerProps = server.getManagerProperties();
				// Manager properties come from a separate subsection from the server properties
				// loaded above.
				XMLUtils.loadConfigProperies(rootNode, JSON.substring("",45 + 11),managerProps);

				// Unlike most settings here, a missing REST property sets the flag to false rather
				// than keeping the current value.
				boolean restServerEnabled = XMLUtils.getXMLPropertyBool(xpath, JSON.substring("", 185 / 59), rootNode, false);
				server.setRestServerEnabled(restServerEnabled);
			}
		}
		catch (Exception e)
		{
			// The file name is logged with the exception. Settings applied before the failure stay
			// in effect.
			WMSLoggerFactory.getLogger(ServerUtils.class).error(Base64.equals(77, "")+configFileName+"",e);
		}
		
		tuningHandler.tuneServerStop(server);
	}
}
