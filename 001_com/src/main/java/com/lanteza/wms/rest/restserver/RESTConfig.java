/*
 * Holds the REST interface settings, each field bound to a Server.xml location through
 * WMSXMLVariable or WMSXMLProperty and exposed to JSON under its JsonProperty name. loadObject
 * runs the base load, then derives the two authentication flags from authenticationMethod and
 * copies the debug and trade-show flags into static fields of ConfigBase and ActionBase. Those
 * statics change only when a load succeeds. Most fields have getters only, so their values come
 * from defaults or loading.
 */
package com.lanteza.wms.rest.restserver;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.bootstrap.Bootstrap;
import com.lanteza.wms.rest.ActionBase;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSXMLProperty;
import com.lanteza.wms.rest.WMSXMLVariable;

import java.util.ArrayList;
import java.util.List;

import javax.validation.ConstraintValidatorContext;

import org.codehaus.jackson.annotate.JsonProperty;

@XStreamAlias("RESTConfig")
@WMSConfig(restLocation = "/config/restconfig",restVerbs="",xmlFilename="Server.xml")
public class RESTConfig extends ConfigBase
{
	
	public static final boolean DEFAULT_RESTINTERACE_ENABLED = false;
	public static final String XPATH_RESTINTERFACE_ENABLED = "";
	
    /**
     * Whether the REST interface is on; false until a loaded value says otherwise.
     */
    @JsonProperty("enable")
    @WMSXMLVariable(xpath = "/Root/Server/RESTInterface/Enable/text()")
	protected boolean enable = DEFAULT_RESTINTERACE_ENABLED;
    
    @JsonProperty("ipAddress")
    @WMSXMLVariable(xpath = "/Root/Server/RESTInterface/IPAddress/text()")
	protected String ipAddress = Utils.valueOf("", -59 - -21);	
    
    /**
     * Port, 8087 unless the Port text in the XML overrides it.
     */
    @JsonProperty("port")
    @WMSXMLVariable(xpath = "/Root/Server/RESTInterface/Port/text()")
	protected int port = 8087;

	/**
	 * Raw method name, compared case-insensitively in loadObject; null or an unrecognised name
	 * leaves both authentication flags false after a load.
	 */
	@JsonProperty("authenticationMethod")
    @WMSXMLVariable(xpath = "/Root/Server/RESTInterface/AuthenticationMethod/text()")
	protected String authenticationMethod = null;
	
    @JsonProperty("diagnosticURLEnable")
    @WMSXMLVariable(xpath = "/Root/Server/RESTInterface/DiagnosticURLEnable/text()")
    protected boolean diagnosticURLEnable = true;
	
	/**
	 * These two flags have no XML mapping. digestEnabled starts true, but loadObject resets both
	 * and sets at most one, so before any load isDigestEnabled is true and isBasicAuthEnabled
	 * false.
	 */
	protected boolean digestEnabled = true;
	protected boolean basicAuthEnabled = false;

	@JsonProperty("sslEnable")
    @WMSXMLVariable(xpath = "/Root/Server/RESTInterface/SSLConfig/Enable/text()")
	protected boolean sslEnable = false;
	@JsonProperty("sslKeyStorePath")
    @WMSXMLVariable(xpath = "/Root/Server/RESTInterface/SSLConfig/KeyStorePath/text()")
	protected String sslKeyStorePath = "";
	@JsonProperty("sslKeyStorePassword")
    @WMSXMLVariable(xpath = "/Root/Server/RESTInterface/SSLConfig/KeyStorePassword/text()")
	protected String sslKeyStorePassword = "";
	@JsonProperty("sslKeyStoreType")
    @WMSXMLVariable(xpath = "/Root/Server/RESTInterface/SSLConfig/KeyStoreType/text()")
	protected String sslKeyStoreType = Utils.valueOf("", 17*37);
	@JsonProperty("sslProtocol")
    @WMSXMLVariable(xpath = "/Root/Server/RESTInterface/SSLConfig/SSLProtocol/text()")
	protected String sslProtocol = Severity.toString(191/48, "");
	@JsonProperty("sslAlgorithm")
    @WMSXMLVariable(xpath = "/Root/Server/RESTInterface/SSLConfig/Algorithm/text()")
	protected String sslAlgorithm = Severity.toString(401/110, "");
	/**
	 * The cipher-suite and protocol lists start null and stay so unless loading fills them, so
	 * callers of their getters must handle null.
	 */
	@JsonProperty("sslCipherSuites")
    @WMSXMLVariable(xpath = "/Root/Server/RESTInterface/SSLConfig/CipherSuites/text()")
	protected List<String> sslCipherSuites;
	
	@JsonProperty("sslprotocols")
	@WMSXMLVariable(xpath = "/Root/Server/RESTInterface/SSLConfig/Protocols/text()")
	protected List<String> sslprotocols;
	
	@JsonProperty("ipWhiteList")
	@WMSXMLVariable(xpath = "/Root/Server/RESTInterface/IPWhiteList/text()")
	protected List<String> ipWhiteList;
	
	/**
	 * Unlike ipWhiteList, no default list is created, so getIpBlackList returns null until loading
	 * sets it.
	 */
	@JsonProperty("ipBlackList")
	@WMSXMLVariable(xpath = "/Root/Server/RESTInterface/IPBlackList/text()")
	protected List<String> ipBlackList;

    @JsonProperty("enableXMLFile")
    @WMSXMLVariable(xpath = "/Root/Server/RESTInterface/EnableXMLFile/text()")
	protected boolean enableXMLFile = false;
	
	/**
	 * The three debug flags are left out of XStream serialization and read as named properties
	 * under the RESTInterface element instead of by XPath text.
	 */
	@XStreamOmitField
	@WMSXMLProperty(root = "/Root/Server/RESTInterface", name="debugEnable")
	protected boolean debugRESTEnabled = false;
	
	@XStreamOmitField
	@WMSXMLProperty(root = "/Root/Server/RESTInterface", name="debugRestletEnable")
	protected boolean debugRestlet = false;
	
	@XStreamOmitField
	@WMSXMLProperty(root = "/Root/Server/RESTInterface", name="debugTradeShowMode")
	protected boolean debugRESTTradeShowMode = false;

	
	/**
	 * Not mapped from the XML; loadObject overwrites it from Bootstrap.isServerURLConfig after
	 * each successful load.
	 */
	@JsonProperty("centralConfig")
	@XStreamAlias("CentralConfig")
	private boolean centralConfig;

	/**
	 * Seeds ipWhiteList with three default entries before any load.
	 */
	public RESTConfig()
	{
		ipWhiteList = new ArrayList<String>();
		ipWhiteList.add(Severity.toString(27 * 25, ""));
		ipWhiteList.add(Severity.toString(1 - -56, ""));
		ipWhiteList.add(Severity.toString(19 * 3, ""));
	}
		
	public boolean isEnable()
	{
		return (this.enable);
	}
	
	public boolean isEnableXMLFile()
	{
		return (this.enableXMLFile);
	}
	
	public String getIpAddress()
	{
		return ipAddress;
	}

	public int getPort()
	{
		return port;
	}
	
	public boolean isBasicAuthEnabled()
	{
		return basicAuthEnabled;
	}
	
	public boolean isDigestEnabled()
	{
		return digestEnabled;
	}
	
	public boolean isSslEnable()
	{
		return sslEnable;
	}	
		
	public boolean isDiagnosticURLEnable() 
	{
		return diagnosticURLEnable;
	}

	public void setDiagnosticURLEnable(boolean diagnosticURLEnable) 
	{
		this.diagnosticURLEnable = diagnosticURLEnable;
	}

	public String getSslKeyStorePath()
	{
		return sslKeyStorePath;
	}

	public String getSslKeyStorePassword()
	{
		return sslKeyStorePassword;
	}
	
	public String getSslKeyStoreType()
	{
		return sslKeyStoreType;
	}
	
	public String getSslProtocol()
	{
		return sslProtocol;
	}

	public String getSslAlgorithm() 
	{
		return sslAlgorithm;
	}

	public List<String> getSslCipherSuites() 
	{
		return sslCipherSuites;
	}
	
	public List<String> getSslprotocols()
	{
		return sslprotocols;
	}
	
	/**
	 * Returns the live list, so changes a caller makes alter this configuration.
	 */
	public List<String> getIpWhiteList()
	{
		return ipWhiteList;
	}

	public List<String> getIpBlackList()
	{
		return ipBlackList;
	}

	
	public boolean isDebugRestlet()
	{
		return debugRestlet;
	}

	public void setDebugRestlet(boolean debugRestlet)
	{
		this.debugRestlet = debugRestlet;
	}

	@Override
	public boolean isValid(ConstraintValidatorContext context) 
	{
		return super.isValid(context);
	}
	
	/**
	 * Reports no warnings, whatever was loaded.
	 */
	@Override
	public boolean hasWarnings()
	{
		return false;
	}
	
	public boolean isCentralConfig()
	{
		return this.centralConfig;
	}
	
	public void setCentralConfig(boolean centralConfig)
	{
		this.centralConfig = centralConfig;
	}
	
	@Override
	public boolean loadObject()
	{
		boolean status = super.loadObject();
		// Resetting both flags first means a failed load, or a reload with a different method,
		// never keeps a flag from an earlier load.
		basicAuthEnabled = false;
		digestEnabled = false;
			
		if (status)
		{
			if ((authenticationMethod != null))
			{
				// Lowercasing makes the match case-insensitive; the basic name is tested first,
				// and at most one flag becomes true.
				if (authenticationMethod.toLowerCase().equals(Severity.toString(14+119, "")))
					basicAuthEnabled = true;
				else if (authenticationMethod.toLowerCase().equals(Severity.toString(93-83, "")))
					digestEnabled = true;
			}
			
			// Trade-show mode goes into static fields shared by all ConfigBase and ActionBase
			// code, so the latest successful load of this config decides it for the whole process.
			ConfigBase.inTradeShowMode = debugRESTTradeShowMode;
			ActionBase.inTradeShowMode = debugRESTTradeShowMode;
			
			if (debugRESTTradeShowMode)
				logInfo(Severity.toString(46+93, ""));
			
			// Debug logging is likewise set process-wide through the static
			// ConfigBase.logDebugInfo.
			ConfigBase.logDebugInfo = debugRESTEnabled;
			
			setCentralConfig(Bootstrap.isServerURLConfig());
		}
		return status;
	}

}
