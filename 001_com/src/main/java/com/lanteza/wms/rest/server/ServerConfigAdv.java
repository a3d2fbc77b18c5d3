/*
 * Maps the advanced server settings in Server.xml to fields and serves them through REST GET and
 * PUT at the server's adv location. Each field names its source in the XML, either by an XPath
 * expression or by a property name under /Root/Server. The JMX and license-proxy fields are left
 * out of XStream output and are grouped into named sections through their advanced-setting
 * annotations. JSON auto-detection is switched off, so only members marked with JsonProperty, here
 * the listener list, appear in JSON. Static helpers fetch a populated instance from the REST
 * endpoint using the caller's security context.
 */
package com.lanteza.wms.rest.server;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.ConfigBaseAdv;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSXMLAdvSetting;
import com.lanteza.wms.rest.WMSXMLList;
import com.lanteza.wms.rest.WMSXMLProperty;
import com.lanteza.wms.rest.WMSXMLVariable;

import java.util.ArrayList;
import java.util.List;

import javax.validation.ConstraintValidatorContext;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;

@WMSConfig(restVerbs="GET,PUT", restLocation="/v1/{server}/server/adv", xmlFilename="Server.xml")
@XStreamAlias("ServerAdv")
@JsonAutoDetect(JsonMethod.NONE)
public class ServerConfigAdv extends ConfigBaseAdv {
	

	/**
	 * Each listener is found under the ServerListeners element and keyed by its BaseClass text,
	 * which fills the baseclass placeholder in the listener's own XPath.
	 */
	@WMSXMLList(xpath = "/Root/Server/ServerListeners", keyxpath="/ServerListener/BaseClass", keyName="baseclass")
	@JsonProperty("serverListeners")
	@XStreamAlias("ServerListeners")
	protected List<ServerListenerConfig> serverListeners;
	
	/**
	 * Returns the live list rather than a copy, so callers' changes alter this object's state.
	 */
	public List<ServerListenerConfig> getServerListeners() {
		return serverListeners;
	}

	public void setServerListeners(List<ServerListenerConfig> serverListeners) {
		this.serverListeners = serverListeners;
	}
	
	// Adv JMX Config Params
	@WMSXMLVariable(xpath = "/Root/Server/JMXRemoteConfiguration/Enable/text()")
	@WMSXMLAdvSetting(name = "enable", sectionName = "JMXRemoteConfiguration")
	@XStreamOmitField
	protected boolean jmxEnable;
	
	/**
	 * This and the following JMX fields read the text of one child element of
	 * JMXRemoteConfiguration, and are grouped under that section name.
	 */
	@WMSXMLVariable(xpath = "/Root/Server/JMXRemoteConfiguration/IpAddress/text()")
	@WMSXMLAdvSetting(name = "ipAddress", sectionName = "JMXRemoteConfiguration")
	@XStreamOmitField
	protected String jmxIpAddress;
	
	@WMSXMLVariable(xpath = "/Root/Server/JMXRemoteConfiguration/RMIServerHostName/text()")
	@WMSXMLAdvSetting(name = "rmiServerHostName", sectionName = "JMXRemoteConfiguration")
	@XStreamOmitField
	protected String rmiServerHostName;
	
	@WMSXMLVariable(xpath = "/Root/Server/JMXRemoteConfiguration/RMIConnectionPort/text()")
	@WMSXMLAdvSetting(name = "rmiConnectionPort", sectionName = "JMXRemoteConfiguration")
	@XStreamOmitField
	protected int rmiConnectionPort;
	
	@WMSXMLVariable(xpath = "/Root/Server/JMXRemoteConfiguration/Authenticate/text()")
	@WMSXMLAdvSetting(name = "authenticate", sectionName = "JMXRemoteConfiguration")
	@XStreamOmitField
	protected boolean authenticate;
	
	@WMSXMLVariable(xpath = "/Root/Server/JMXRemoteConfiguration/RMIRegistryPort/text()")
	@WMSXMLAdvSetting(name = "rmiRegistryPort", sectionName = "JMXRemoteConfiguration")
	@XStreamOmitField
	protected int rmiRegistryPort;
	
	@WMSXMLVariable(xpath = "/Root/Server/JMXRemoteConfiguration/PasswordFile/text()")
	@WMSXMLAdvSetting(name = "passwordFile", sectionName = "JMXRemoteConfiguration")
	@XStreamOmitField
	protected String jmxPasswordFile;
	
	@WMSXMLVariable(xpath = "/Root/Server/JMXRemoteConfiguration/AccessFile/text()")
	@WMSXMLAdvSetting(name = "accessFile", sectionName = "JMXRemoteConfiguration")
	@XStreamOmitField
	protected String jmxAccessFile;
	
	@WMSXMLVariable(xpath = "/Root/Server/JMXRemoteConfiguration/SSLSecure/text()")
	@WMSXMLAdvSetting(name = "sslSecure", sectionName = "JMXRemoteConfiguration")
	@XStreamOmitField
	protected boolean jmxSLLSecure;
	
	
	/**
	 * The four license-proxy values are read as named properties under /Root/Server. When a value
	 * is absent, the declared default applies: an empty string for the address, user name and
	 * password, and 8080 for the port.
	 */
	@WMSXMLProperty(root="/Root/Server", name="licenseServerProxyAddress")
	@WMSXMLAdvSetting(name = "licenseServerProxyAddress", defaultString = "", hasDefault = true, sectionName = "LicenseServerProxy")
	@XStreamOmitField
	protected String licenseServerProxyAddress;
	
	@WMSXMLProperty(root="/Root/Server", name="licenseServerProxyPort")
	@WMSXMLAdvSetting(name = "licenseServerProxyPort", defaultInt = 8080, hasDefault = true, sectionName = "LicenseServerProxy")
	@XStreamOmitField
	protected int licenseServerProxyPort;
	
	@WMSXMLProperty(root="/Root/Server", name="licenseServerProxyUsername")
	@WMSXMLAdvSetting(name = "licenseServerProxyUsername", defaultString = "", hasDefault = true, sectionName = "LicenseServerProxy")
	@XStreamOmitField
	protected String licenseServerProxyUsername;
	
	@WMSXMLProperty(root="/Root/Server", name="licenseServerProxyPassword")
	@WMSXMLAdvSetting(name = "licenseServerProxyPassword", defaultString = "", hasDefault = true, sectionName = "LicenseServerProxy")
	@XStreamOmitField
	protected String licenseServerProxyPassword;
	
	/**
	 * Sets up the REST location at construction, so getUrl and the fetch helpers can resolve this
	 * class's endpoint.
	 */
	public ServerConfigAdv() {
		initUrl();
	}
	
	@Override
	protected void subConstructor(boolean versioning) {
		// The base setup runs first; the list assigned next replaces any value it set for these
		// paths.
		super.subConstructor(versioning);
		// Three fixed entries are registered as paths for undocumented properties.
		pathsForUndocumentedProperties = new ArrayList<String>();
		pathsForUndocumentedProperties.add(Utils.valueOf("", -4 - -49));
		pathsForUndocumentedProperties.add(Severity.toString(1054 / 206, ""));
		pathsForUndocumentedProperties.add(Utils.valueOf("", 888 / 187));
	}
	
	/**
	 * Adds no warning checks of its own; the base class decides.
	 */
	@Override
	public boolean hasWarnings()
	{
		return super.hasWarnings();
	}
	
	/**
	 * Adds no validation rules of its own; validation is left entirely to the base class.
	 */
	@Override
	public boolean isValid(ConstraintValidatorContext context) {
		return super.isValid(context);
	}
	
	
	public static ServerConfigAdv getObjectFromREST(WMSClientSecurity security) {
		return (ServerConfigAdv) getObjectFromREST(getUrl(ServerConfigAdv.class), ServerConfigAdv.class, security);
	}
	
	/**
	 * The sub-path is appended to the class URL only when it is non-null and non-empty. For
	 * example, a base URL plus "/x" becomes the base URL with "/x" on the end, while null or ""
	 * fetches the plain endpoint.
	 */
	public static ServerConfigAdv getObjectFromREST(String subPath, WMSClientSecurity security) {
		String url = getUrl(ServerConfigAdv.class);
		
		if(subPath != null && !subPath.isEmpty())
			url+="" + subPath;
		
		return (ServerConfigAdv) getObjectFromREST(url, ServerConfigAdv.class, security);
	}

}
