/*
 * Maps the SSL settings of one host port inside a virtual host between a REST resource, JSON, XML
 * and that vhost's XML file. Jackson sees only the annotated properties, XStream uses the aliases,
 * and each setting except the enable flag is bound by an xpath that selects the HostPort by its
 * {portname} value. Objects are built either from a vhost and id, which fill the key map before
 * the URL is made, or by the resource lifecycle through doInit, which reads the same keys from the
 * request. Loading and saving go through the base class, with only small adjustments here.
 */
package com.lanteza.wms.rest.vhosts;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.WMSXMLVariable;

import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.restlet.resource.ResourceException;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("SSLConfig")
@WMSConfig(restLocation = "/v1/{server}/vhosts/{vhost}/hostports/{portname}/sslconfig", xmlFilename = "VHost.xml")
public class SSLConfig extends ConfigBase {
	public 
	@XStreamOmitField
	String name;
	
	protected
	@XStreamOmitField
	String vhost;
	
	/**
	 * Defaults to false and, unlike the other settings, has no xpath binding to the file.
	 */
	@JsonProperty("sslEnable")
	@XStreamAlias("SSLEnable")
	protected boolean sslEnable = false;
	
	@JsonProperty("sslKeyStorePath")
	@XStreamAlias("SSLKeyStorePath")
	@WMSXMLVariable(xpath = "/Root/VHost/HostPortList/HostPort[Name='{portname}']/SSLConfig/KeyStorePath/text()")
	protected String sslKeyStorePath;
	
	@JsonProperty("sslKeyStorePassword")
	@XStreamAlias("SSLKeyStorePassword")
	@WMSXMLVariable(xpath = "/Root/VHost/HostPortList/HostPort[Name='{portname}']/SSLConfig/KeyStorePassword/text()")
	protected String sslKeyStorePassword;
	
	@JsonProperty("sslKeyStoreType")
	@XStreamAlias("SSLKeyStoreType")
	@WMSXMLVariable(xpath = "/Root/VHost/HostPortList/HostPort[Name='{portname}']/SSLConfig/KeyStoreType/text()")
	protected String sslKeyStoreType;

	@JsonProperty("sslProtocol")
	@XStreamAlias("SSLProtocol")
	@WMSXMLVariable(xpath = "/Root/VHost/HostPortList/HostPort[Name='{portname}']/SSLConfig/SSLProtocol/text()")
	protected String sslProtocol;

	@JsonProperty("sslAlgorithm")
	@XStreamAlias("SSLAlgorithm")
	@WMSXMLVariable(xpath = "/Root/VHost/HostPortList/HostPort[Name='{portname}']/SSLConfig/Algorithm/text()")
	protected String sslAlgorithm;

	/**
	 * Despite its field name, this list holds the cipher suites: its JSON name, XML alias and
	 * xpath all point at CipherSuites.
	 */
	@JsonProperty("sslCipherSuites")
	@XStreamAlias("SSLCipherSuites")
	@WMSXMLVariable(xpath = "/Root/VHost/HostPortList/HostPort[Name='{portname}']/SSLConfig/CipherSuites/text()")
	protected List<String> ssl;

	@JsonProperty("sslProtocols")
	@XStreamAlias("SSLProtocols")
	@WMSXMLVariable(xpath = "/Root/VHost/HostPortList/HostPort[Name='{portname}']/SSLConfig/Protocols/text()")
	protected List<String> sslProtocols;
	
	public SSLConfig() { }
	
	/**
	 * Both keys are stored before initUrl runs, so the URL is built after the key map holds id and
	 * vhost.
	 */
	public SSLConfig(String vhost, String id)
	{
		this.vhost = vhost;
		this.name = id;
		
		addToStringKeyMap(Severity.toString(61 * 51, ""), id);
		addToStringKeyMap(Utils.valueOf("", -7 - -15), vhost);
		initUrl();		
	}
	
	@Override
	protected void doInit() throws ResourceException {
		// Runs the base initialization first, then copies the same two keys from the incoming
		// request that the two-argument constructor takes as arguments.
		super.doInit();
		addToStringKeyMapFromRequest(Utils.valueOf("", 49 - 22));
		addToStringKeyMapFromRequest(Utils.valueOf("", 341 / 88));
	}

	public boolean isSslEnable() {
		return sslEnable;
	}

	public void setSslEnable(boolean sslEnable) {
		this.sslEnable = sslEnable;
	}
	
	public String getSslKeyStorePath() {
		return sslKeyStorePath;
	}

	public void setSslKeyStorePath(String sslKeyStorePath) {
		this.sslKeyStorePath = sslKeyStorePath;
	}

	public String getSslKeyStorePassword() {
		return sslKeyStorePassword;
	}

	public void setSslKeyStorePassword(String sslKeyStorePassword) {
		this.sslKeyStorePassword = sslKeyStorePassword;
	}

	public String getSslKeyStoreType() {
		return sslKeyStoreType;
	}

	public void setSslKeyStoreType(String sslKeyStoreType) {
		this.sslKeyStoreType = sslKeyStoreType;
	}

	public String getSslProtocol() {
		return sslProtocol;
	}

	public void setSslProtocol(String sslProtocol) {
		this.sslProtocol = sslProtocol;
	}

	public String getSslAlgorithm() {
		return sslAlgorithm;
	}

	public void setSslAlgorithm(String sslAlgorithm) {
		this.sslAlgorithm = sslAlgorithm;
	}

	public List<String> getSsl() {
		return ssl;
	}

	public void setSsl(List<String> ssl) {
		this.ssl = ssl;
	}

	public List<String> getSslProtocols() {
		return sslProtocols;
	}

	public void setSslProtocols(List<String> sslProtocols) {
		this.sslProtocols = sslProtocols;
	}

	@Override
	public String getFilename() {
		// The path is the directory that VHostsConfig.getVHostDir returns for the stored key
		// variable, then a separator string, then the XML file name.
		String vhosts = VHostsConfig.getVHostDir(
				getStringVariable(Severity.toString(103 + 2, "")));
		return vhosts + Severity.toString(-6 - -20, "") + getXMLFilename();
	}

	@Override
	public boolean loadObject() {
		// restURI is cleared whether or not the load succeeded, and the base result is returned as
		// it is.
		boolean ret = super.loadObject();
		restURI = null; 
		return ret;		
	}

	@Override
	public WMSResponse saveObject() throws ConfigBaseException {
		// The base save response is returned unchanged in every case.
		WMSResponse obj = super.saveObject();
		if (obj.isSuccess()) {
		}
		return obj;		
	}
}
