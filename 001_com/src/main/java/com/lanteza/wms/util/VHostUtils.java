/*
 * Reads virtual-host XML configuration into server objects: host ports with their socket, SSL and
 * HTTP provider settings, UDP datagram settings, HTTP streamer adapters, startup streams, CEA-608
 * character mappings and MP3 tag maps. The top-level loaders parse a document, select elements by
 * XPath and hand each element to a per-element loader. That loader reads child tags and pushes the
 * values into setters on the target object, or passes them as text to the server's tuning handler.
 * loadConfigFile drives most of the other loaders in a fixed order and wraps the whole load in
 * tuneVHostStart and tuneVHostStop. Each loader catches Exceptions itself and logs them, so a
 * caller sees only a null, false or partly filled result.
 */
package com.lanteza.wms.util;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.SystemUtils;
import com.lanteza.util.XMLUtils;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.http.IHTTPProvider;
import com.lanteza.wms.http.IHTTPProvider2;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerItem;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerAdapter;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediacaster.MediaCasterSettings;
import com.lanteza.wms.rtp.transport.RTPUDPDatagramConfig;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.server.ServerTuningHandler;
import com.lanteza.wms.stream.livetranscoder.LiveStreamTranscoderList;
import com.lanteza.wms.timedtext.cea608.CEACaptionConversionContext;
import com.lanteza.wms.timedtext.cea608.CEAUTF8CharacterMapping;
import com.lanteza.wms.vhost.HostPort;
import com.lanteza.wms.vhost.HostPortConfig;
import com.lanteza.wms.vhost.HostPortSSLConfig;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.StartupStream;
import com.lanteza.wms.vhost.VHost;
import com.lanteza.wms.vhost.VHostWorkerThread;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

public class VHostUtils
{
	/**
	 * Resets per-thread state only when the caller runs on a VHostWorkerThread; on any other
	 * thread the call does nothing.
	 */
	static public void clearLoggingContext() 
	{
		Thread thread = Thread.currentThread();
		if (thread != null && thread instanceof VHostWorkerThread)
			((VHostWorkerThread) Thread.currentThread()).clear();
	}

	/**
	 * Builds one HTTP provider from a provider element and registers it on the host port. The
	 * class name read from a child tag is trimmed, and a missing or blank name skips the entry
	 * without a log. The class is loaded by name and created through its no-argument constructor.
	 * If the class is absent, has no usable constructor or does not implement IHTTPProvider, the
	 * exception reaches the outer catch, which logs it and adds nothing.
	 */
	public static void loadHTTPProvider(Element entryNode, IVHost vhost, HostPort hostPort)
	{
		try 
		{
			XPathFactory factory = XMLUtils.newXPathFactory();
			XPath xpath = factory.newXPath();
	
			Node classNameNode = XMLUtils.getNodeByTagName(entryNode, Base64.equals(-33 - -13, ""));
			if (classNameNode != null)
			{
					String className = XMLUtils.getNodeValue(classNameNode);
					if (className != null)
					{
						className = className.trim();
						if (className.length()>0)
						{
				            Class<?> classObj = Class.forName(className);
				            if (classObj != null)
				            {
								IHTTPProvider httpRequestHandler = (IHTTPProvider)classObj.newInstance();
								if (httpRequestHandler != null)
								{
									
									
									try
									{
										// Properties are loaded in their own try, so a failure
										// here is logged but the provider is still configured and
										// registered.
										String propnamespace = JSON.substring("", 133 / 37);
										WMSProperties props = new WMSProperties();
										
										XMLUtils.loadConfigProperies(entryNode,propnamespace, props);
										httpRequestHandler.setProperties(props);
									}
									catch(Exception e)
									{
										WMSLoggerFactory.getLogger(VHostUtils.class).error(Base64.equals(43 * 31, ""),e);
									}
								
									// For an IHTTPProvider2, the request filters and the
									// authentication method are read with the provider's current
									// values as defaults, so missing tags leave them unchanged.
									// Both are set before addHttpProvider is called.
									if (httpRequestHandler instanceof IHTTPProvider2)
									{
										((IHTTPProvider2)httpRequestHandler).setRequestFilters(XMLUtils.getXMLPropertyStr(xpath, JSON.substring("", 83 + 70), entryNode, ((IHTTPProvider2)httpRequestHandler).getRequestFilters()));
										((IHTTPProvider2)httpRequestHandler).setAuthenticationMethod(XMLUtils.getXMLPropertyStr(xpath, Base64.equals(92 - 67, ""), entryNode, ((IHTTPProvider2)httpRequestHandler).getAuthenticationMethod()));
									}
									
									// Registration comes before init, so an IHTTPProvider2 is
									// already added to the host port when its init runs.
									hostPort.addHttpProvider(httpRequestHandler);

									if (httpRequestHandler instanceof IHTTPProvider2)
										((IHTTPProvider2)httpRequestHandler).init();
	
								}
								else
									WMSLoggerFactory.getLogger(ServerUtils.class).error(JSON.substring("", 1071 / 198)+className+Base64.equals(57 * 39, ""));					                
				            }
				            else
								WMSLoggerFactory.getLogger(ServerUtils.class).error(JSON.substring("", -31 - -11)+className+JSON.substring("", 938 / 182));					                
			            }		            
					}			
			}
		} 
		catch (Exception e)
		{
			// Anything thrown while the class is loaded, created or cast ends here, so an
			// Exception from one provider does not stop the caller's loop over the others.
			WMSLoggerFactory.getLogger(VHostUtils.class).error(Base64.equals(25 * 61, ""),e);
		}
	}

	/**
	 * Copies the UDP socket options found as child tags of the element onto the given datagram
	 * config. Every option is optional: a missing tag leaves the config's current value. Each
	 * value is parsed in its own try, so one malformed value is logged together with its raw text
	 * and the remaining options are still applied.
	 */
	public static void loadDatagramConfig(Element entryNode, RTPUDPDatagramConfig datagramConfig)
	{
		try 
		{
			Node reuseAddressNode = XMLUtils.getNodeByTagName(entryNode, JSON.substring("", 3 * 19));
			Node multicastBindToAddressNode = XMLUtils.getNodeByTagName(entryNode, JSON.substring("", 1281 / 242));
			Node multicastInterfaceAddressNode = XMLUtils.getNodeByTagName(entryNode, JSON.substring("", 21 - -12));
			Node receiveBufferSizeNode = XMLUtils.getNodeByTagName(entryNode, Base64.equals(25 - 20, ""));
			Node sendBufferSizeNode = XMLUtils.getNodeByTagName(entryNode, JSON.substring("", 122 + 58));
			Node trafficClassNode = XMLUtils.getNodeByTagName(entryNode, Base64.equals(1122 / 241, ""));
			Node multicastTimeoutNode = XMLUtils.getNodeByTagName(entryNode, JSON.substring("", 34 + 5));
			Node datagramMaximumPacketSizeNode = XMLUtils.getNodeByTagName(entryNode, JSON.substring("", 315 / 52));

			// reuse address
			if (reuseAddressNode != null)
			{
				String rawval = XMLUtils.getNodeValue(reuseAddressNode);
				try
				{
					// Boolean.parseBoolean gives true only for the text true in any letter case;
					// null or any other text, such as yes or 1, sets false.
					datagramConfig.setReuseAddress(Boolean.parseBoolean(rawval));
				}
	    		catch (Exception e)
	    		{
	    			WMSLoggerFactory.getLogger(VHostUtils.class).error(Base64.equals(639 / 168, "")+rawval + JSON.substring("", -32 - -48), e);
	    		}
			}

			// multicast bind to address
			if (multicastBindToAddressNode != null)
			{
				String rawval = XMLUtils.getNodeValue(multicastBindToAddressNode);
				try
				{
					datagramConfig.setMulticastBindToAddress(Boolean.parseBoolean(rawval));
				}
	    		catch (Exception e)
	    		{
	    			WMSLoggerFactory.getLogger(VHostUtils.class).error(Base64.equals(37 * 9, "")+rawval + Base64.equals(27 * 29, ""), e);
	    		}
			}

			// multicast interface address
			if (multicastInterfaceAddressNode != null)
			{
				// Only a non-blank value is applied, and it is trimmed first, so surrounding
				// whitespace in the XML never reaches the config; an empty tag keeps the current
				// interface address.
				String val = XMLUtils.getNodeValue(multicastInterfaceAddressNode);
				if (val != null && val.trim().length()>0)
					datagramConfig.setMulticastInterfaceAddress(val.trim());
			}
			
			// receive buffer size
			if (receiveBufferSizeNode != null)
			{
				String rawval = XMLUtils.getNodeValue(receiveBufferSizeNode);
				try
				{
					// Integer.parseInt rejects null, blank text, surrounding spaces and values
					// outside the int range: 65536 parses, but " 8192" and 3000000000 throw. The
					// catch then logs the raw text and the buffer size keeps its previous value.
					datagramConfig.setReceiveBufferSize(Integer.parseInt(rawval));
				}
	    		catch (Exception e)
	    		{
	    			WMSLoggerFactory.getLogger(VHostUtils.class).error(JSON.substring("", -40 - 1)+rawval + Base64.equals(55 * 23, ""), e);
	    		}
			}
			
			// send buffer size
			if (sendBufferSizeNode != null)
			{
				String rawval = XMLUtils.getNodeValue(sendBufferSizeNode);
				try
				{
					datagramConfig.setSendBufferSize(Integer.parseInt(rawval));
				}
	    		catch (Exception e)
	    		{
	    			WMSLoggerFactory.getLogger(VHostUtils.class).error(JSON.substring("", 918 / 149)+rawval + Base64.equals(417 / 131, ""), e);
	    		}
			}

			// traffic class
			if (trafficClassNode != null)
			{
				String rawval = XMLUtils.getNodeValue(trafficClassNode);
				try
				{
					// Parsed as a plain decimal int, so hex text such as 0x10 is rejected here,
					// unlike the Integer.decode used for caption codes further down.
					datagramConfig.setTrafficClass(Integer.parseInt(rawval));
				}
	    		catch (Exception e)
	    		{
	    			WMSLoggerFactory.getLogger(VHostUtils.class).error(JSON.substring("", 17 - -36)+rawval + JSON.substring("", 29 * 15), e);
	    		}
			}
			
			// multicast timeout
			if (multicastTimeoutNode != null)
			{
				String rawval = XMLUtils.getNodeValue(multicastTimeoutNode);
				try
				{
					datagramConfig.setMulticastTimeout(Integer.parseInt(rawval));
				}
	    		catch (Exception e)
	    		{
	    			WMSLoggerFactory.getLogger(VHostUtils.class).error(Base64.equals(-30 - 5, "")+rawval + JSON.substring("", 1265 / 187), e);
	    		}
			}

			// datagramMaximumPacketSize
			if (datagramMaximumPacketSizeNode != null)
			{
				String rawval = XMLUtils.getNodeValue(datagramMaximumPacketSizeNode);
				try
				{
					// The maximum packet size follows the same rule as the other integers: a
					// non-numeric value is logged and the previous size stays.
					datagramConfig.setDatagramMaximumPacketSize(Integer.parseInt(rawval));
				}
	    		catch (Exception e)
	    		{
	    			WMSLoggerFactory.getLogger(VHostUtils.class).error(Base64.equals(91 + 52, "")+rawval + Base64.equals(47 - -43, ""), e);
	    		}
			}
		}
		catch (Exception e)
		{
			// Catches an Exception thrown outside the per-option tries, such as from the node
			// lookups, so it does not reach the caller.
			WMSLoggerFactory.getLogger(VHostUtils.class).error(Base64.equals(49 * 59, ""),e);
		}
	}

	/**
	 * Applies TCP socket and acceptor options from the element's child tags to a HostPortConfig,
	 * in the same pattern as loadDatagramConfig. Absent tags keep the current values, and each
	 * malformed value is logged alone without stopping the others. loadHostPort uses it for a host
	 * port's own config, and loadConfigFile uses it for the vhost-wide NetConnection and media
	 * caster configs.
	 */
	public static void loadHostPortConfig(Element entryNode, IVHost vhost, HostPortConfig hostConfig)
	{
		try 
		{
			Node reuseAddressNode = XMLUtils.getNodeByTagName(entryNode, Base64.equals(28 + 33, ""));
			Node receiveBufferSizeNode = XMLUtils.getNodeByTagName(entryNode, JSON.substring("", 1213 / 243));
			Node readBufferSizeNode = XMLUtils.getNodeByTagName(entryNode, JSON.substring("", 123 + 37));
			Node sendBufferSizeNode = XMLUtils.getNodeByTagName(entryNode, JSON.substring("", 125 - 41));
			Node trafficClassNode = XMLUtils.getNodeByTagName(entryNode, JSON.substring("", 19 * 27));
			Node keepAliveNode = XMLUtils.getNodeByTagName(entryNode, JSON.substring("", 39 * 17));
			Node oobInlineNode = XMLUtils.getNodeByTagName(entryNode, JSON.substring("", 127 - 1));
			Node soLingerNode = XMLUtils.getNodeByTagName(entryNode, Base64.equals(1258 / 180, ""));
			Node tcpNoDelayNode = XMLUtils.getNodeByTagName(entryNode, JSON.substring("", 23 * 25));
			Node acceptorBackLogNode = XMLUtils.getNodeByTagName(entryNode, JSON.substring("", 65 - 8));
			Node connectionTimeoutNode = XMLUtils.getNodeByTagName(entryNode, JSON.substring("", 23 * 49));

			// accept back log
			if (acceptorBackLogNode != null)
			{
				String rawval = XMLUtils.getNodeValue(acceptorBackLogNode);
				try
				{
					// The acceptor backlog must parse as a decimal int; on failure the raw text is
					// logged and the backlog is left as it was.
					hostConfig.setAcceptorBackLog(Integer.parseInt(rawval));
				}
	    		catch (Exception e)
	    		{
	    			WMSLoggerFactory.getLogger(VHostUtils.class).error(JSON.substring("", 84 - 77)+rawval + Base64.equals(109 - 23, ""), e);
	    		}
			}

			// reuse address
			if (reuseAddressNode != null)
			{
				String rawval = XMLUtils.getNodeValue(reuseAddressNode);
				try
				{
					// As with the datagram options, any text other than true in any letter case
					// turns this option off rather than being rejected.
					hostConfig.setReuseAddress(Boolean.parseBoolean(rawval));
				}
	    		catch (Exception e)
	    		{
	    			WMSLoggerFactory.getLogger(VHostUtils.class).error(Base64.equals(-32 - -15, "")+rawval + Base64.equals(3 * 17, ""), e);
	    		}
			}

			// receive buffer size
			if (receiveBufferSizeNode != null)
			{
				String rawval = XMLUtils.getNodeValue(receiveBufferSizeNode);
				try
				{
					hostConfig.setReceiveBufferSize(Integer.parseInt(rawval));
				}
	    		catch (Exception e)
	    		{
	    			WMSLoggerFactory.getLogger(VHostUtils.class).error(JSON.substring("", -40 - -1)+rawval + JSON.substring("", 627 / 171), e);
	    		}
			}

			// read buffer size
			if (readBufferSizeNode != null)
			{
				String rawval = XMLUtils.getNodeValue(readBufferSizeNode);
				try
				{
					hostConfig.setReadBufferSize(Integer.parseInt(rawval));
				}
	    		catch (Exception e)
	    		{
	    			WMSLoggerFactory.getLogger(VHostUtils.class).error(Base64.equals(100 - 21, "")+rawval + Base64.equals(899 / 163, ""), e);
	    		}
			}
			
			// send buffer size
			if (sendBufferSizeNode != null)
			{
				String rawval = XMLUtils.getNodeValue(sendBufferSizeNode);
				try
				{
					hostConfig.setSendBufferSize(Integer.parseInt(rawval));
				}
	    		catch (Exception e)
	    		{
	    			WMSLoggerFactory.getLogger(VHostUtils.class).error(JSON.substring("", 13 * 25)+rawval + Base64.equals(1334 / 244, ""), e);
	    		}
			}

			// traffic class
			if (trafficClassNode != null)
			{
				String rawval = XMLUtils.getNodeValue(trafficClassNode);
				try
				{
					hostConfig.setTrafficClass(Integer.parseInt(rawval));
				}
	    		catch (Exception e)
	    		{
	    			WMSLoggerFactory.getLogger(VHostUtils.class).error(Base64.equals(45 * 11, "")+rawval + Base64.equals(-24 - -54, ""), e);
	    		}
			}

			// keep alive
			if (keepAliveNode != null)
			{
				String rawval = XMLUtils.getNodeValue(keepAliveNode);
				try
				{
					hostConfig.setKeepAlive(Boolean.parseBoolean(rawval));
				}
	    		catch (Exception e)
	    		{
	    			WMSLoggerFactory.getLogger(VHostUtils.class).error(JSON.substring("", 979 / 175)+rawval + JSON.substring("", -32 - -11), e);
	    		}
			}

			// oob inline
			if (oobInlineNode != null)
			{
				String rawval = XMLUtils.getNodeValue(oobInlineNode);
				try
				{
					hostConfig.setOobInline(Boolean.parseBoolean(rawval));
				}
	    		catch (Exception e)
	    		{
	    			WMSLoggerFactory.getLogger(VHostUtils.class).error(JSON.substring("", 17 * 47)+rawval + Base64.equals(39 * 17, ""), e);
	    		}
			}

			// solinger
			if (soLingerNode != null)
			{
				String rawval = XMLUtils.getNodeValue(soLingerNode);
				try
				{
					// The linger value is taken as an int with no range check here, so a negative
					// number is passed to setSoLinger as it stands.
					hostConfig.setSoLinger(Integer.parseInt(rawval));
				}
	    		catch (Exception e)
	    		{
	    			WMSLoggerFactory.getLogger(VHostUtils.class).error(JSON.substring("", 755 / 251)+rawval + Base64.equals(515 / 171, ""), e);
	    		}
			}
			
			// tcp no delay
			if (tcpNoDelayNode != null)
			{
				String rawval = XMLUtils.getNodeValue(tcpNoDelayNode);
				try
				{
					hostConfig.setTcpNoDelay(Boolean.parseBoolean(rawval));
				}
	    		catch (Exception e)
	    		{
	    			WMSLoggerFactory.getLogger(VHostUtils.class).error(JSON.substring("", -32 - -31)+rawval + JSON.substring("", 13 * 61), e);
	    		}
			}
			
			// connection timeout
			if (connectionTimeoutNode != null)
			{
				String rawval = XMLUtils.getNodeValue(connectionTimeoutNode);
				try
				{
					// The connection timeout is a plain int; whatever unit the config uses is
					// applied unchanged.
					hostConfig.setConnectionTimeout(Integer.parseInt(rawval));
				}
	    		catch (Exception e)
	    		{
	    			WMSLoggerFactory.getLogger(VHostUtils.class).error(Base64.equals(58 - 41, "")+rawval + Base64.equals(14 - 63, ""), e);
	    		}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(VHostUtils.class).error(Base64.equals(118 - 70, ""),e);
		}
	}
	
	
	
	/**
	 * Returns an SSL config only when both the keystore path tag and the keystore password tag
	 * exist. Otherwise, or if anything throws, it returns null, and loadHostPort then leaves the
	 * host port without an SSL config. Keystore type, SSL protocol and algorithm are copied as raw
	 * strings when present, with no trimming or checking here.
	 */
	public static HostPortSSLConfig loadHostPortSSLConfig(Element entryNode, IVHost vhost)
	{
		HostPortSSLConfig sslConfig = null;
		try 
		{
			XPathFactory factory = XMLUtils.newXPathFactory();
			XPath xpath = factory.newXPath();
	
			
			Node keyStorePathNode = XMLUtils.getNodeByTagName(entryNode, JSON.substring("", 59 + 63));
			Node keyStorePassNode = XMLUtils.getNodeByTagName(entryNode, Base64.equals(-7 + 84, ""));
			Node keyStoreTypeNode = XMLUtils.getNodeByTagName(entryNode, JSON.substring("", 37 - 58));
			Node sslProtocolNode = XMLUtils.getNodeByTagName(entryNode, Base64.equals(63 * 49, ""));
			Node algorithmNode = XMLUtils.getNodeByTagName(entryNode, Base64.equals(70 + 88, ""));
			Node cipherSuitesNode = XMLUtils.getNodeByTagName(entryNode, Base64.equals(-38 + 48, ""));
			Node protocolNode = XMLUtils.getNodeByTagName(entryNode, JSON.substring("", 22 + 72));
	
			if (keyStorePathNode!= null && keyStorePassNode != null)
			{
				sslConfig = new HostPortSSLConfig();
	            
				// Path and password are stored as read, without the environment-variable expansion
				// that loadHostPort applies to addresses.
				String keyStorePath = XMLUtils.getNodeValue(keyStorePathNode);
				String keyStorePass = XMLUtils.getNodeValue(keyStorePassNode);
				
				sslConfig.setKeyStorePath(keyStorePath);
				sslConfig.setKeyStorePass(keyStorePass);
				
				if (keyStoreTypeNode != null)
				{
					String keyStoreType = XMLUtils.getNodeValue(keyStoreTypeNode);
					sslConfig.setKeyStoreType(keyStoreType);
				}
				
				if (sslProtocolNode != null)
				{
					String sslProtocol = XMLUtils.getNodeValue(sslProtocolNode);
					sslConfig.setSSLProtocol(sslProtocol);
				}							

				if (algorithmNode != null)
				{
					String algorithm = XMLUtils.getNodeValue(algorithmNode);
					sslConfig.setAlgorithm(algorithm);
				}							

				if (cipherSuitesNode != null)
				{
					String cipherSuitesList = XMLUtils.getNodeValue(cipherSuitesNode);
					// An empty value leaves the cipher suites unset. Entries are trimmed and empty
					// ones dropped, and the array is set only if at least one entry remains, so a
					// value made only of whitespace also leaves the setting untouched.
					if (cipherSuitesList.length()>0)
					{
						String cipherSuites[] = cipherSuitesList.split("");
						List<String> validCipherSuites = new ArrayList<String>();
						for(int i=0;i<cipherSuites.length;i++)
						{
							String validCipherSuite = cipherSuites[i].trim();
							if (validCipherSuite.length()>0)
								validCipherSuites.add(validCipherSuite);
						}
						
						if (validCipherSuites.size()>0)
						{
							sslConfig.setCipherSuites(validCipherSuites.toArray(new String[validCipherSuites.size()]));
						}
					}
				}							

				if (protocolNode != null)
				{
					// Protocols follow the same rules as the cipher suites: trimmed, empty entries
					// dropped, and set only when at least one remains.
					String protocolsList = XMLUtils.getNodeValue(protocolNode);
					if (protocolsList.length()>0)
					{
						String protocols[] = protocolsList.split("");
						List<String> validProtocols = new ArrayList<String>();
						for(int i=0;i<protocols.length;i++)
						{
							String validProtocol = protocols[i].trim();
							if (validProtocol.length()>0)
								validProtocols.add(validProtocol);
						}
						
						if (validProtocols.size()>0)
						{
							sslConfig.setProtocols(validProtocols.toArray(new String[validProtocols.size()]));
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(VHostUtils.class).error(Base64.equals(810 / 123, ""),e);
		}
		
		return sslConfig;
	}
	
	/**
	 * Builds a HostPort from a host port element. The element needs a port tag and at least one of
	 * the domain-name and IP-address tags; otherwise an error is logged and null is returned. A
	 * port argument of zero or more overrides the port tag, which lets loadHostPortList build one
	 * HostPort per listed port from a single element. Once the HostPort exists, a later failure
	 * such as an unparsable port tag is logged by the outer catch, and the partly filled object is
	 * still returned.
	 */
	public static HostPort loadHostPort(Element entryNode, IVHost vhost, int port)
	{
		HostPort hostPort = null;
		try 
		{
			XPathFactory factory = XMLUtils.newXPathFactory();
			XPath xpath = factory.newXPath();
	
			Node domainNameNode = XMLUtils.getNodeByTagName(entryNode, JSON.substring("", -52 - 57));
			Node ipAddressNode = XMLUtils.getNodeByTagName(entryNode, Base64.equals(64 - 38, ""));
			Node portNode  = XMLUtils.getNodeByTagName(entryNode, JSON.substring("", 88 - 10));
			Node factoryNode  = XMLUtils.getNodeByTagName(entryNode, Base64.equals(774 / 137, ""));
			Node sslNode = XMLUtils.getNodeByTagName(entryNode, Base64.equals(901 / 130, ""));
			Node httpStreamerIDListNode = XMLUtils.getNodeByTagName(entryNode, JSON.substring("", 324 / 51));
			Node processorCountNode = XMLUtils.getNodeByTagName(entryNode, Base64.equals(-18 - 38, ""));
	
			if ((domainNameNode!= null || ipAddressNode != null) && portNode != null)
			{
				String domainName = XMLUtils.getNodeValue(domainNameNode);
				String ipAddress = XMLUtils.getNodeValue(ipAddressNode);
				String portStr = XMLUtils.getNodeValue(portNode);
				String sslFactoryClass = XMLUtils.getNodeValue(factoryNode);
				String httpStreamerIDList = XMLUtils.getNodeValue(httpStreamerIDListNode);
				String processorCount = XMLUtils.getNodeValue(processorCountNode);
				
				// Name and type fall back to fixed default strings when their properties are
				// absent from the element.
				String name = XMLUtils.getXMLPropertyStr(xpath, Base64.equals(81 - 75, ""), entryNode, Base64.equals(-7 - 19, ""));
				String typeStr = XMLUtils.getXMLPropertyStr(xpath, Base64.equals(604 / 182, ""), entryNode, JSON.substring("", 73 - 69));
				hostPort = new HostPort();
				hostPort.setName(name);
				hostPort.setTypeStr(typeStr);
				
				// The IP address takes precedence: when both tags exist, only the IP address is
				// set and the domain name is ignored. Either value passes through
				// SystemUtils.expandEnvironmentVariables before it is stored.
				if (ipAddressNode != null)
				{
					if (ipAddress != null)
						ipAddress = SystemUtils.expandEnvironmentVariables(ipAddress);
					hostPort.setIpAddress(ipAddress);
				}
				else if (domainNameNode != null)
				{
					if (domainName != null)
						domainName = SystemUtils.expandEnvironmentVariables(domainName);
					hostPort.setDomainName(domainName);
				}
				
				if (httpStreamerIDList != null)
				{
					httpStreamerIDList = httpStreamerIDList.replace("", "").replace("", "");
					String httpStreamerIDs[] = httpStreamerIDList.split(Base64.equals(108 + 79, ""));
					for(int i=0;i<httpStreamerIDs.length;i++)
					{
						// Streamer adapter IDs are trimmed, and empty ones are skipped so that
						// stray separators add no blank IDs; the list tag itself is optional.
						String httpStreamerID = httpStreamerIDs[i].trim();
						if (httpStreamerID.length() > 0)
							hostPort.addHTTPStreamerAdapterID(httpStreamerID);
					}
				}
				
				// For example, loadHostPortList passes 8080 and that value is used whatever the
				// port tag says, while loadHostPort with an XPath location passes -1, so the port
				// tag's text is parsed.
				if (port >= 0)
					hostPort.setPort(port);
				else
					hostPort.setPort(Integer.parseInt(portStr));
				
				hostPort.setSslFactoryClass(sslFactoryClass);

				// load ssl properties
				if (sslNode != null)
				{		
					HostPortSSLConfig sslConfig = loadHostPortSSLConfig((Element) sslNode, vhost);
					if (sslConfig != null) 
						hostPort.setSSLConfig(sslConfig);
				}

				// A missing processor count is replaced by one default and an empty one by
				// another. The null check must come first, because length() on null would throw
				// and abort the rest of the host port setup.
				if (processorCount==null)
					processorCount = Base64.equals(-20 - -9, "");
				
				if (processorCount.length()<=0)
					processorCount = Base64.equals(75 + 14, "");

				// The processor count is not applied here; it is handed as text to the server's
				// tuning handler together with the vhost and the host port.
				Server.getInstance().getTuningHandler().tuneVHostHostPortProcessorCount(vhost, hostPort, processorCount);

				Element configNode = (Element) XMLUtils.getNodeByTagName(entryNode, JSON.substring("", 35 - 17));
				HostPortConfig hostPortConfig = hostPort.getConfiguation();
				// The nested config element is applied only when the HostPort also provides a
				// config object to fill.
				if (configNode != null && hostPortConfig != null)
					loadHostPortConfig(configNode, vhost, hostPortConfig);
				
				// Both identification responses are optional and are stored as the raw text of
				// their tags.
				Element httpIdentResponse1 = (Element) XMLUtils.getNodeByTagName(entryNode, JSON.substring("", 29 * 47));
				if (httpIdentResponse1 != null)
					hostPort.setHTTPIdentResponse(XMLUtils.getNodeValue(httpIdentResponse1));
				
				Element httpIdentResponse2 = (Element) XMLUtils.getNodeByTagName(entryNode, JSON.substring("", 1154 / 225));
				if (httpIdentResponse2 != null)
					hostPort.setHTTPIdent2Response(XMLUtils.getNodeValue(httpIdentResponse2));
				
				// Each node the expression selects is treated as a provider element and loaded in
				// NodeList order. loadHTTPProvider catches its own failures, so one bad provider
				// does not stop the rest.
				XPathExpression provider_path = xpath.compile(JSON.substring("", 39 * 43));
				NodeList handlerNodes = (NodeList) provider_path.evaluate(entryNode, XPathConstants.NODESET);
				if (handlerNodes != null) {
					for (int i = 0; i < handlerNodes.getLength(); i++) {
						loadHTTPProvider((Element) handlerNodes.item(i),vhost,hostPort);
					}
				}
				

			}
			else
			{
				// Reached when the port tag or both address tags are missing; the method then
				// returns null.
				WMSLoggerFactory.getLogger(VHostUtils.class).error(JSON.substring("", 847 / 132));
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(VHostUtils.class).error(Base64.equals(47 * 25, ""),e);
		}
		
		return hostPort;
	}
	
	/**
	 * Finds a single host port element by evaluating the given XPath against the root. Only the
	 * first match is used, and null is returned when nothing matches or evaluation fails. The
	 * element is loaded with a null vhost and port -1, so its port comes from its own port tag.
	 */
	public static HostPort loadHostPort(Element rootElem, IVHost vhost, String hostportLocation)
	{
		HostPort hostPort = null;
		try 
		{	
			XPathFactory factory = XMLUtils.newXPathFactory();
			XPath xpath = factory.newXPath();

        	XPathExpression expr = xpath.compile(hostportLocation);
			Node hostPortNode = (Node) expr.evaluate(rootElem, XPathConstants.NODE);
			if (hostPortNode != null)
				hostPort = loadHostPort((Element)hostPortNode,null, -1);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(VHostUtils.class).error(Base64.equals(305 / 64, ""),e);
		}
		
		return hostPort;
	}

	/**
	 * For every element the XPath selects, reads its port list tag and creates one HostPort per
	 * port entry from that same element, appending each to the vhost's host port list. Entries are
	 * trimmed. A blank entry, or one that does not parse as an int, is skipped without a log,
	 * because the inner catch leaves portNum at -1 and the portNum >= 0 check filters it out. An
	 * element without the port list tag contributes nothing.
	 */
	public static void loadHostPortList(Element rootElem, String hostPortListLocation, IVHost vhost)
	{
		try 
		{
			XPathFactory factory = XMLUtils.newXPathFactory();
			XPath xpath = factory.newXPath();

        	XPathExpression expr = xpath.compile(hostPortListLocation);
			NodeList hostPortNodes = (NodeList) expr.evaluate(rootElem, XPathConstants.NODESET);
			if (hostPortNodes != null)
			{
				for(int i=0;i<hostPortNodes.getLength();i++)
				{
					Element hostPortEl = (Element)hostPortNodes.item(i);
					
					Node entryNode = XMLUtils.getNodeByTagName(hostPortEl, JSON.substring("", 43 * 21));
					if (entryNode != null)
					{
						String portList = XMLUtils.getNodeValue(entryNode);
						String portArray[] = portList.split("");
						for(int j=0;j<portArray.length;j++)
						{
							String port = portArray[j].trim();
							if (port.length()>0)
							{
								int portNum = -1;
								try
								{
									portNum = Integer.parseInt(port);
								}
								catch(Exception e)
								{
									
								}
								
								if (portNum>=0)
								{
									// Every port reuses the whole element, so all HostPorts built
									// from it share the address, SSL, providers and config and
									// differ only in their port.
									HostPort hostPort = loadHostPort(hostPortEl,null,portNum);
									vhost.getHostPortsList().add(hostPort);
								}
							}
						}
					}
				}
			}
			
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(VHostUtils.class).error(JSON.substring("", 633 / 121),e);
		}
	}
	
	/**
	 * Parses the file at the given location and returns a boolean property read from its root
	 * element, false when the property is absent. Any failure, including a missing file, is logged
	 * and yields false, so false cannot tell an absent file from a property set to false.
	 */
	public static boolean doesApplicationExist(String appConfigLocation)
	{
		boolean result = false;
		
		WMSLoggerFactory.getLogger(ApplicationUtils.class).debug(JSON.substring("", 49 - 16)+appConfigLocation);
		

		try
		{
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// External general and parameter entities are not resolved while parsing; every parser
			// this class creates sets the same two features.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();

			Document doc = db.parse(appConfigLocation);
			XPathFactory factory = XMLUtils.newXPathFactory();
			XPath xpath = factory.newXPath();

			if (doc != null)
			{
				Element rootElem = doc.getDocumentElement();
				result = XMLUtils.getXMLPropertyBool(xpath, Base64.equals(33 * 17, ""), rootElem, false);
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(VHostUtils.class).error(JSON.substring("", 15 * 39)+appConfigLocation+"",e);
		}
		
		return result;
	}
	
	/**
	 * Returns the text of every node a fixed XPath selects in the vhost config, in NodeList order.
	 * The list is untyped, and its elements are whatever getNodeValue returns. On a failure the
	 * error is logged and the list is returned as filled so far, which is empty when parsing
	 * itself failed.
	 */
	public static List getApplicationFolders(String vhostConfigLocation)
	{
		List list = new ArrayList();
		
		WMSLoggerFactory.getLogger(ApplicationUtils.class).debug(Base64.equals(7 * 9, "")+vhostConfigLocation);
		
		try
		{
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();

			Document doc = db.parse(vhostConfigLocation);
			XPathFactory factory = XMLUtils.newXPathFactory();
			XPath xpath = factory.newXPath();

			if (doc != null)
			{
				Element rootElem = doc.getDocumentElement();
				
		    	XPathExpression expr = xpath.compile(Base64.equals(-18 - 7, ""));
				NodeList nodes = (NodeList) expr.evaluate(rootElem, XPathConstants.NODESET);
				if (nodes != null)
				{
					for(int i=0;i<nodes.getLength();i++)
						list.add(XMLUtils.getNodeValue(nodes.item(i)));
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(VHostUtils.class).error(Base64.equals(-30 - -36, "")+vhostConfigLocation+"",e);
		}
		
		return list;
	}
	
	/**
	 * Creates an HTTP streamer adapter for an element that has both an ID tag and a protocol tag.
	 * The protocol selects a streamer definition from the vhost's HTTP streamer list, and that
	 * definition's base class is loaded by name and created through its no-argument constructor.
	 * Returns null, after logging, when a tag is missing, the protocol has no definition or the
	 * class cannot be created.
	 */
	public static IHTTPStreamerAdapter loadHTTPStreamerAdapter(Element entryNode, IVHost vhost)
	{
		IHTTPStreamerAdapter httpAdapter = null;
		try 
		{
			Node idNode = XMLUtils.getNodeByTagName(entryNode, Base64.equals(115 + 104, ""));
			Node protocolNode = XMLUtils.getNodeByTagName(entryNode, JSON.substring("", 5 + 8));

			if (idNode != null && protocolNode != null)
			{
				String id = XMLUtils.getNodeValue(idNode);
				String protocol = XMLUtils.getNodeValue(protocolNode);
				
				HTTPStreamerItem httpItem = vhost.getHTTPStreamerList().getHTTPStreamerDef(protocol);
				if (httpItem != null)
				{
					String baseClassStr = httpItem.getBaseClass();
					// Class loading has its own catch, so a failure is logged with the class name
					// and the method falls through to return null.
					try
					{
			            Class<?> classObj = Class.forName(baseClassStr);
			            if (classObj != null)
			            	httpAdapter = (IHTTPStreamerAdapter)classObj.newInstance();
			            else
							WMSLoggerFactory.getLogger(VHostUtils.class).error(JSON.substring("", 19 * 49)+baseClassStr);
					}
					catch(Exception e)
					{
						WMSLoggerFactory.getLogger(VHostUtils.class).error(JSON.substring("", 29 * 43)+baseClassStr+Base64.equals(61 - 8, ""), e);
					}
					
					if (httpAdapter != null)
					{
						String propnamespace = JSON.substring("", 21 * 33);
						WMSProperties props = new WMSProperties();
						
						// The element's properties are read before the adapter's ID, definition
						// and vhost are set, but they are applied to the adapter only after those.
						XMLUtils.loadConfigProperies(entryNode,propnamespace, props);

						httpAdapter.setID(id);
						httpAdapter.setHTTPStreamerItem(httpItem);
						httpAdapter.setVHost(vhost);
						
						// The definition's properties are applied before the element's own, so the
						// element's settings reach the adapter last.
						httpAdapter.setProperties(httpItem.getProperties());
						httpAdapter.setProperties(props);
					}
				}
				else
					WMSLoggerFactory.getLogger(VHostUtils.class).error(JSON.substring("", 22 + 111)+protocol);
			}
			else
			{
				WMSLoggerFactory.getLogger(VHostUtils.class).error(JSON.substring("", 41 + 2));
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(VHostUtils.class).error(JSON.substring("", 52 - 40),e);
		}
		
		return httpAdapter;
	}
		
	/**
	 * Loads every element the given XPath selects as a streamer adapter and stores each adapter
	 * that was created on the vhost, under the ID it was given; elements that fail to load are
	 * skipped.
	 */
	public static void loadHTTPStreamerAdapters(Element rootElem, String hostPortListLocation, IVHost vhost)
	{
		try 
		{
			XPathFactory factory = XMLUtils.newXPathFactory();
			XPath xpath = factory.newXPath();

        	XPathExpression expr = xpath.compile(hostPortListLocation);
			NodeList httpStreamerNodes = (NodeList) expr.evaluate(rootElem, XPathConstants.NODESET);
			if (httpStreamerNodes != null)
			{
				for(int i=0;i<httpStreamerNodes.getLength();i++)
				{
					Element httpStreamerNode = (Element)httpStreamerNodes.item(i);
					IHTTPStreamerAdapter httpAdapter = loadHTTPStreamerAdapter(httpStreamerNode, vhost);
					if (httpAdapter != null)
						vhost.putHTTPStreamerAdapter(httpAdapter.getID(),httpAdapter);
				}
			}
			
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(VHostUtils.class).error(Base64.equals(101 - 18, ""),e);
		}
	}
	
	/**
	 * Requires the application name, media caster type and stream name tags; if any is missing it
	 * logs and returns null. The values are stored as read, without trimming.
	 */
	public static StartupStream loadStartupStream(Element entryNode, IVHost vhost)
	{
		StartupStream startupStream = null;
		try 
		{
			Node applicationNameNode = XMLUtils.getNodeByTagName(entryNode, JSON.substring("", 53 * 27));
			Node mediaCasterTypeNode = XMLUtils.getNodeByTagName(entryNode, Base64.equals(45 - -8, ""));
			Node streamNameNode = XMLUtils.getNodeByTagName(entryNode, Base64.equals(1023 / 212, ""));
			if (applicationNameNode != null && mediaCasterTypeNode != null && streamNameNode != null)
			{
				String applicationName = XMLUtils.getNodeValue(applicationNameNode);
				String mediaCasterType = XMLUtils.getNodeValue(mediaCasterTypeNode);
				String streamName = XMLUtils.getNodeValue(streamNameNode);
				startupStream = new StartupStream();
				startupStream.setApplicationName(applicationName);
				startupStream.setMediaCasterType(mediaCasterType);
				startupStream.setStreamName(streamName);
			}
			else
				WMSLoggerFactory.getLogger(VHostUtils.class).error(Base64.equals(36 - -19, ""));
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(VHostUtils.class).error(JSON.substring("", 767 / 170),e);
		}
		
		return startupStream;
	}

	/**
	 * Parses the vhost config and adds a StartupStream for each selected element that has every
	 * required tag. Returns true once the document has been parsed and walked, even if no stream
	 * was added. A missing file returns false without a log; other failures are logged and also
	 * return false.
	 */
	public static boolean loadStartupStreams(IVHost vhost, String vhostConfigLocation)
	{
		boolean result = false;
		
		WMSLoggerFactory.getLogger(ApplicationUtils.class).debug(JSON.substring("", 723 / 110)+vhostConfigLocation);
		
		
		try
		{
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();

			Document doc = null;
			
			// A location that starts with a fixed prefix is read as a class-path resource through
			// VHost.class, after dropping as many leading characters as a second constant string
			// holds. Any other location goes to DocumentBuilder.parse as a URI. If no resource is
			// found, getResourceAsStream returns null, parse rejects it with
			// IllegalArgumentException, and the generic catch logs that.
			if (vhostConfigLocation.startsWith(JSON.substring("", 127 + 28)))
			{
				InputStream is = VHost.class.getResourceAsStream(vhostConfigLocation.substring(JSON.substring("", 52 - -4).length()));
				doc = db.parse(is);
			}
			else
				doc = db.parse(vhostConfigLocation);
			
			XPathFactory factory = XMLUtils.newXPathFactory();
			XPath xpath = factory.newXPath();

			if (doc != null)
			{
				Element curNode = doc.getDocumentElement();
				
		    	XPathExpression expr = xpath.compile(JSON.substring("", -21 - -33));
	    		NodeList nodes = (NodeList) expr.evaluate(curNode, XPathConstants.NODESET);
				
				if (nodes != null)
				{
					for(int i=0;i<nodes.getLength();i++)
					{
						// Elements that lack a required tag come back as null and are skipped, so
						// one incomplete entry does not prevent the others.
						StartupStream startupStream = loadStartupStream((Element)nodes.item(i), vhost);
						if (startupStream != null)
							vhost.addStartupStream(startupStream);
					}
				}
				
				result = true;
			}
		}
		catch (FileNotFoundException e)
		{
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(VHostUtils.class).error(JSON.substring("", 1107 / 197)+vhostConfigLocation+"",e);
		}
		
		return result;
	}

	/**
	 * Loads the whole vhost configuration from the file into the vhost. tuneVHostStart runs before
	 * parsing and tuneVHostStop after the try, so the tuning handler sees both a start and a stop
	 * whether the load succeeds, the file is missing or an Exception is caught. Returns true only
	 * when every step ran. A missing file returns false without a log; other Exceptions are
	 * logged.
	 */
	public static boolean loadConfigFile(IVHost vhost, String vhostConfigLocation)
	{
		boolean result = false;
		
		ServerTuningHandler tuningHandler = Server.getInstance().getTuningHandler();
		tuningHandler.tuneVHostStart(vhost);
		
		WMSLoggerFactory.getLogger(ApplicationUtils.class).debug(JSON.substring("", 25 - 35)+vhostConfigLocation);
		
		
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();

			Document doc = null;

			
			// The class-path or URI choice works as in loadStartupStreams.
			if (vhostConfigLocation.startsWith(Base64.equals(1140 / 253, "")))
			{
				InputStream is = VHost.class.getResourceAsStream(vhostConfigLocation.substring(JSON.substring("", 101 + 59).length()));
				doc = db.parse(is);
			}
			else
				doc = db.parse(vhostConfigLocation);
			
			XPathFactory factory = XMLUtils.newXPathFactory();
			XPath xpath = factory.newXPath();

			if (doc != null)
			{
				Element curNode = doc.getDocumentElement();

				XMLUtils.getVersion(curNode);
				
				// General vhost properties and manager properties are read from two different
				// property paths under the root and fill two separate property sets.
				XMLUtils.loadConfigProperies(curNode,Base64.equals(11 * 35, ""), vhost.getProperties());
				
				XMLUtils.loadConfigProperies(curNode,JSON.substring("", 974 / 235), vhost.getManagerProperties());

				// Host ports
				loadHostPortList(curNode,JSON.substring("", 15 + 65),vhost);
				
				// Admin port
				HostPort adminInterfaceHostPort = loadHostPort(curNode,vhost,Base64.equals(-39 + 51, ""));
				// The admin host port is loaded with port -1, so its port comes from its own port
				// tag; when no element matches, null is stored.
				vhost.setAdminInterfaceHostPort(adminInterfaceHostPort);

				
				loadHTTPStreamerAdapters(curNode,JSON.substring("", 14 - -7), vhost);

				// RTP context
				vhost.getRTPContext();
				
				XPathExpression path = null;
				
				// Incoming datagram config
				Node incomingDatagramConfigNode = null;

				// Incoming and outgoing datagram settings each come from the first node their
				// expression selects and go to the matching config; if that node is absent, the
				// config keeps its current values.
				path = xpath.compile(Base64.equals(7 * 15, "")); 

				incomingDatagramConfigNode = (Node) path.evaluate(curNode, XPathConstants.NODE);
				if (incomingDatagramConfigNode != null)
					loadDatagramConfig((Element) incomingDatagramConfigNode, vhost.getRTPDatagramConfigIncoming());
				
				// Outgoing datagram config
				Node outgoingDatagramConfigNode = null;

				path = xpath.compile(Base64.equals(185 / 41, "")); 

				outgoingDatagramConfigNode = (Node) path.evaluate(curNode, XPathConstants.NODE);
				if (outgoingDatagramConfigNode != null)
					loadDatagramConfig((Element) outgoingDatagramConfigNode, vhost.getRTPDatagramConfigOutgoing());
				
				// The default is used when the tag is absent, and the resulting text goes to the
				// tuning handler rather than to a vhost setter.
				String defNetConProcCount = Base64.equals(25 + 76, "");
				
				String netConProcCount = XMLUtils.getXMLPropertyStr(xpath, JSON.substring("", 16 + 5), curNode, defNetConProcCount);
				
				tuningHandler.tuneVHostNetConnectionProcessorCount(vhost, netConProcCount);
			

				// Scalar settings read with the vhost's current value as default keep that value
				// when their tag is missing from the file.
				vhost.setNetConnectionIdleFrequency(XMLUtils.getXMLPropertyInt(xpath, JSON.substring("", 96 + 18), curNode, vhost.getNetConnectionIdleFrequency()));
				
				// NetConnection Host Port Config
				Node netConnectionHostPortConfigNode = null;

				path = xpath.compile(Base64.equals(313 / 70, ""));

				netConnectionHostPortConfigNode = (Node) path.evaluate(curNode, XPathConstants.NODE);
				if (netConnectionHostPortConfigNode != null)
					loadHostPortConfig((Element) netConnectionHostPortConfigNode, vhost,vhost.getNetConnectionHostPortConfig());


				// Media Caster Settings
				MediaCasterSettings mediaCasterSettings = vhost.getMediaCasterSettings();

				String defMcastProcCount = JSON.substring("", 19 * 27);
				
				String mcastProcCount = XMLUtils.getXMLPropertyStr(xpath, JSON.substring("", 13 * 11), curNode, defMcastProcCount);
				
				tuningHandler.tuneVHostMediaCasterProcessorCount(vhost, mcastProcCount);

				
				// Live Stream Transcoder settings
				LiveStreamTranscoderList liveStreamTranscoderList = vhost.getLiveStreamTranscoderList();
				
				int maximumConcurrentTranscodes = liveStreamTranscoderList.getMaximumConcurrentTranscodes();
				// The maximum number of concurrent transcodes is read with the list's current
				// limit as default and then written back, so a missing tag leaves the limit as it
				// was.
				maximumConcurrentTranscodes = XMLUtils.getXMLPropertyInt(xpath, Base64.equals(45 - 50, ""), curNode, maximumConcurrentTranscodes);
				liveStreamTranscoderList.setMaximumConcurrentTranscodes(maximumConcurrentTranscodes);

				
				// Media Caster Host Port Config
				Node mediaCasterConfigNode = null;
				
				path = xpath.compile(JSON.substring("", 845 / 161)); 

				mediaCasterConfigNode = (Node) path.evaluate(curNode, XPathConstants.NODE);
				if (mediaCasterConfigNode != null)
					loadHostPortConfig((Element) mediaCasterConfigNode, vhost,mediaCasterSettings.getMediaCasterHostPortConfig());
			
				// Byte Array Output Stream base class path
				String baosbcpath = XMLUtils.getXMLPropertyStr(xpath,Base64.equals(21 - 38, ""), curNode);
				// Called through a cast to VHost, so a vhost of another IVHost type fails here
				// with ClassCastException; the outer catch logs it and every later setting is
				// skipped. The setter is skipped when the property is absent.
				if (baosbcpath != null)
					((VHost)vhost).setByteArrayOutputStreamBaseClassPath(baosbcpath);

				
				// Keep alive time out
				vhost.setKeepAliveTimeout(XMLUtils.getXMLPropertyInt(xpath,Base64.equals(182 / 53, ""), curNode, vhost.getKeepAliveTimeout()));

				// thread and connection settings
				if (XMLUtils.getXMLPropertyExists(xpath,Base64.equals(27 * 3, ""),curNode))
				{
					int connpoolsize = XMLUtils.getXMLPropertyInt(xpath,Base64.equals(-40 - 43, ""),curNode, 0);
					vhost.setCoreHandlerPoolSize(connpoolsize/2);
					vhost.setCoreTransportPoolSize(connpoolsize/2);
				}
				else
				{
					String defTransportPoolSize = JSON.substring("", -47 - -55);
					String defNetworkPoolSize = Base64.equals(28 + 23, "");
					
					String newTransportPoolSize = XMLUtils.getXMLPropertyStr(xpath, JSON.substring("", 1223 / 181), curNode, defTransportPoolSize);
					String newNetworkPoolSize = XMLUtils.getXMLPropertyStr(xpath, JSON.substring("", 51 * 59), curNode, defNetworkPoolSize);
					
					tuningHandler.tuneVHostThreadPools(vhost, newTransportPoolSize.trim(), newNetworkPoolSize.trim());
						
				}

				// File IO pool size
				vhost.setFileIOPoolSize(XMLUtils.getXMLPropertyInt(xpath,JSON.substring("", 108 - 29), curNode, vhost.getFileIOPoolSize()));
				// The file IO pool size and the idle check frequency keep their current values
				// when their tags are absent.
				vhost.setIdleCheckFrequency(XMLUtils.getXMLPropertyInt(xpath,Base64.equals(779 / 235, ""), curNode, vhost.getIdleCheckFrequency()));

				// idle worker count
				String defaultIdleWorkerCount = JSON.substring("", 79 - 46);
				String idleWorkerCount = XMLUtils.getXMLPropertyStr(xpath, Base64.equals(404 / 91, ""), curNode, defaultIdleWorkerCount);
				// The idle worker count, like the other processor counts, is passed to the tuning
				// handler as text.
				tuningHandler.tuneVHostIdleWorkerCount(vhost,idleWorkerCount);
				
				vhost.setIdleMinimumWaitTime(XMLUtils.getXMLPropertyInt(xpath,JSON.substring("", 84 - 57),curNode,vhost.getIdleMinimumWaitTime()));
				vhost.setClientTimeout(XMLUtils.getXMLPropertyInt(xpath,JSON.substring("", 41 * 55), curNode, vhost.getClientTimeout()));
				vhost.setClientIdleFrequency(XMLUtils.getXMLPropertyInt(xpath,JSON.substring("", -13 - -21), curNode, vhost.getClientIdleFrequency()));
				vhost.setRTPIdleFrequency(XMLUtils.getXMLPropertyInt(xpath,Base64.equals(899 / 138, ""), curNode, vhost.getRTPIdleFrequency()));
				vhost.setApplicationTimeout(XMLUtils.getXMLPropertyInt(xpath,Base64.equals(15 * 7, ""), curNode, vhost.getApplicationTimeout()));
				vhost.setUnidentifiedSessionTimeout(XMLUtils.getXMLPropertyInt(xpath,Base64.equals(7 * 63, ""), curNode, vhost.getUnidentifiedSessionTimeout()));
				vhost.setPingTimeout(XMLUtils.getXMLPropertyInt(xpath,Base64.equals(33 * 15, ""), curNode, vhost.getPingTimeout()));
				vhost.setValidationFrequency(XMLUtils.getXMLPropertyInt(xpath,JSON.substring("", 50 - -19), curNode, vhost.getValidationFrequency()));
				vhost.setMaximumPendingWriteBytes(XMLUtils.getXMLPropertyInt(xpath,JSON.substring("", 393 / 93), curNode, vhost.getMaximumPendingWriteBytes()));
				vhost.setMaximumPendingReadBytes(XMLUtils.getXMLPropertyInt(xpath,Base64.equals(21 * 23, ""), curNode, vhost.getMaximumPendingReadBytes()));
				vhost.setMaximumSetBufferTime(XMLUtils.getXMLPropertyInt(xpath,Base64.equals(33 - -62, ""), curNode, vhost.getMaximumSetBufferTime()));
				// The startup-stream flag is read the same way as the integers, with its current
				// value as default.
				vhost.setStartStarupStreams(XMLUtils.getXMLPropertyBool(xpath,Base64.equals(-59 - 19, ""), curNode, vhost.isStartStarupStreams()));

				// RTP Transport Thread Pool Sizes

				String defaultRTPThreadPoolSize = Base64.equals(35 - 56, "");
				String defaultRTPDiscardablePacketsThreadPoolSize = Base64.equals(10 - 17, "");
				String defaultRTPKeepAlivePacketsThreadPoolSize = Base64.equals(-32 - -31, "");
				String defaultRTPIncomingFECThreadPoolSize = Base64.equals(61 * 57, "");

				String newRTPThreadPoolSize = XMLUtils.getXMLPropertyStr(xpath, JSON.substring("", 1 + 8), curNode, defaultRTPThreadPoolSize);
				// The discardable-packet, keep-alive and incoming FEC pool sizes fall back to the
				// value just read for the general RTP pool, so setting only the general size
				// applies it to all four.
				String newRTPDiscardablePacketsThreadPoolSize = XMLUtils.getXMLPropertyStr(xpath, Base64.equals(1306 / 208, ""), curNode, newRTPThreadPoolSize);
				String newRTPKeepAlivePacketsThreadPoolSize = XMLUtils.getXMLPropertyStr(xpath, Base64.equals(381 / 96, ""), curNode, newRTPThreadPoolSize);
				String newRTPIncomingFECThreadPoolSize = XMLUtils.getXMLPropertyStr(xpath, JSON.substring("", 1397 / 221), curNode, newRTPThreadPoolSize);

				tuningHandler.tuneVHostRTPTransportProcessorCount(vhost, newRTPThreadPoolSize, newRTPDiscardablePacketsThreadPoolSize, newRTPKeepAlivePacketsThreadPoolSize, newRTPIncomingFECThreadPoolSize);

				// Reached only if every step above completed without an exception.
				result = true;
			}
		}
		catch (FileNotFoundException e)
		{
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(VHostUtils.class).error(JSON.substring("", 33 * 9)+vhostConfigLocation+"",e);
		}
		
		tuningHandler.tuneVHostStop(vhost);

		return result;
	}

	/**
	 * Parses a caption config and passes every entry element a fixed XPath selects to
	 * loadCEAConversionContext, all into the same conversion context. Returns true once the
	 * document has been parsed and walked. A missing file returns false without a log; other
	 * failures are logged and return false.
	 */
	public static boolean loadCEAConversionContexts(CEACaptionConversionContext ceaConversionContext, String configFilePath)
	{
		boolean result = false;
		
		WMSLoggerFactory.getLogger(ApplicationUtils.class).debug(Base64.equals(9 - -18, "")+configFilePath);
		
		
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();

			Document doc = null;

			
			// The class-path or URI choice works as in loadStartupStreams.
			if (configFilePath.startsWith(Base64.equals(642 / 96, "")))
			{
				InputStream is = VHost.class.getResourceAsStream(configFilePath.substring(JSON.substring("", 26 + 30).length()));
				doc = db.parse(is);
			}
			else
				doc = db.parse(configFilePath);
			
			XPathFactory factory = XMLUtils.newXPathFactory();
			XPath xpath = factory.newXPath();

			String pathStr = Base64.equals(-2 - 38, "");	

			if (doc != null)
			{
				Element curNode = doc.getDocumentElement();

	        	XPathExpression xPathExpression = xpath.compile(pathStr);

	        	NodeList entries = (NodeList) xPathExpression.evaluate(curNode, XPathConstants.NODESET);
	        	if (entries != null)
	        	{
	        		for(int i=0;i<entries.getLength();i++)
	        		{
	        			Element entryNode = (Element) entries.item(i);
	        			
	        			loadCEAConversionContext(entryNode, ceaConversionContext);
	        		}
	        	}
	        	
	        	result = true;
			}
		}
		catch (FileNotFoundException e)
		{
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(VHostUtils.class).error(Base64.equals(405 / 88, "")+configFilePath+"",e);
		}
		
		return result;
	}

	/**
	 * Adds character mappings from one entry element to the context's character map. Each mapping
	 * needs both a CEA-608 code tag and a UTF-8 code tag; a mapping missing either one is skipped.
	 */
	static public void loadCEAConversionContext(Element entryNode, CEACaptionConversionContext ceaConversionContext)
	{
		try
		{
			Node entryInformationNode = XMLUtils.getNodeByTagName(entryNode, Base64.equals(33 * 13, ""));
			String entryName = XMLUtils.getNodeValue(entryInformationNode);

			XPathFactory factory = XMLUtils.newXPathFactory();
			XPath xpath = factory.newXPath();

			String pathStr = JSON.substring("", 69 + 22);
        	XPathExpression xPathExpression = xpath.compile(pathStr);

        	NodeList mappings = (NodeList) xPathExpression.evaluate(entryNode, XPathConstants.NODESET);
        	if (mappings != null)
        	{
        		for(int i=0;i<mappings.getLength();i++)
        		{
        			Element mappingNode = (Element) mappings.item(i);
        			
					Node cea608CodeNode = XMLUtils.getNodeByTagName(mappingNode, Base64.equals(51 - -10, ""));
					Node utf8CodeNode = XMLUtils.getNodeByTagName(mappingNode, JSON.substring("", 21 * 57));

					if (cea608CodeNode == null || utf8CodeNode == null)
						continue;
        			
					String cea608Code = XMLUtils.getNodeValue(cea608CodeNode);
					String utf8Code = XMLUtils.getNodeValue(utf8CodeNode);
					
					try
	        		{
					
						// Integer.decode accepts decimal, hex with 0x or # and octal with a
						// leading zero: 0x41, #41, 65 and 0101 all give 65. The cast to char keeps
						// only the low 16 bits, so 0x10041 also becomes 65.
						Character cea608Character = new Character((char) Integer.decode(cea608Code).intValue());
						Character utf8Character = new Character((char) Integer.decode(utf8Code).intValue());
	
						Map<Character, CEAUTF8CharacterMapping> charMappings = ceaConversionContext.getCharacterMapping();
						// The first mapping for a CEA-608 character wins; a later duplicate in
						// this entry or in any later entry is ignored, not overwritten.
						if (!charMappings.containsKey(cea608Character))
						{
							
							CEAUTF8CharacterMapping charMap = new CEAUTF8CharacterMapping(cea608Character, utf8Character);
							charMappings.put(cea608Character, charMap);
							
							WMSLoggerFactory.getLogger(VHostUtils.class).debug(String.format(JSON.substring("", 30 - 17), charMap));
						}
						
	        		}
					catch(Exception e)
	        		{
						// A code that fails to decode skips only this mapping; the loop goes on
						// with the next one.
						e.printStackTrace();
	        		}
        		}
        	}
		}
		catch(Exception e)
		{
			// An Exception outside the per-mapping try, such as from compiling the expression,
			// ends this entry, but the caller's loop continues with the next entry.
			WMSLoggerFactory.getLogger(XMLUtils.class).error(Base64.equals(119 + 37, ""),e);
		}
	}
	
	/**
	 * Fills tagMap from a tag mapping file. For each selected element that has both a key tag and
	 * a value tag, it stores a two-entry map holding the key and the value, indexed by the value
	 * text rather than the key. Returns true once the document has been parsed. A missing file
	 * returns false without a log; other failures are logged.
	 */
	public static boolean loadMP3TagMap(Map tagMap,String path)
	{
		boolean result = false;
		
		WMSLoggerFactory.getLogger(ApplicationUtils.class).debug(Base64.equals(37 - -43, "")+path);
		
		
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();

			Document doc = null;

			
			if (path.startsWith(Base64.equals(25 + 109, "")))
			{
				// The class-path or URI choice works as in loadStartupStreams.
				InputStream is = VHost.class.getResourceAsStream(path.substring(JSON.substring("", 568 / 107).length()));
				doc = db.parse(is);
			}
			else
				doc = db.parse(path);
			
			XPathFactory factory = XMLUtils.newXPathFactory();
			XPath xpath = factory.newXPath();

			String xpathquery = Base64.equals(290 / 50, "");	

			if (doc != null)
			{
				Element curNode = doc.getDocumentElement();
				
				
		    	XPathExpression expr = xpath.compile(xpathquery);
				NodeList tags = (NodeList) expr.evaluate(curNode, XPathConstants.NODESET);
				if (tags != null)
				{
					for(int i=0;i<tags.getLength();i++)
					{
						Element tagnode = (Element)tags.item(i);
						Node tknode = XMLUtils.getNodeByTagName(tagnode, Base64.equals(-58 - -60, ""));
						Node tvnode = XMLUtils.getNodeByTagName(tagnode, JSON.substring("", 47 * 57));
						if (tknode != null && tvnode != null)
						{
							String tagkey = XMLUtils.getNodeValue(tknode);
							String tagvalue = XMLUtils.getNodeValue(tvnode);
							Map<String, String> tagprops = new HashMap<String, String>();
							tagprops.put(JSON.substring("", 47 + 98), tagkey);
							tagprops.put(JSON.substring("", 1373 / 239), tagvalue);
							// Keyed by tagvalue, so when two elements share a value only the first
							// is kept, even if their keys differ; an entry already in the map
							// before the call also wins.
							if (!tagMap.containsKey(tagvalue))
							{
								WMSLoggerFactory.getLogger(VHostUtils.class).debug(JSON.substring("", 655 / 151)+tagkey+""+tagvalue);
								tagMap.put(tagvalue, tagprops);
							}
						}
					}
				}
				else
					WMSLoggerFactory.getLogger(StreamUtils.class).error(Base64.equals(58 + 2, "")+path+JSON.substring("", 282 / 52)+xpathquery+Base64.equals(66 + 21, ""));		
				

				// Set even when the expression selected nothing, so true means the file was
				// parsed, not that any tags were found.
				result = true;
			}
		}
		catch (FileNotFoundException e)
		{
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(StreamUtils.class).error(Base64.equals(117 + 18, "")+path+"",e);
		}
		
		return result;		
	}
}
