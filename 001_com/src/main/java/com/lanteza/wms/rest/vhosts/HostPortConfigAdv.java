/*
 * Exposes one host port of a virtual host as a REST resource for its advanced settings, read with
 * GET and written with PUT. Each annotated field is tied by XPath to the HostPort element of the
 * vhost XML file whose Name matches the {portname} placeholder. Socket options sit under
 * SocketConfiguration and are left out of XStream output. Either the two-argument constructor
 * registers the vhost and port keys and builds the URL, or doInit takes them from the incoming
 * request. After the base load, loadObject works out processorCountAutoValue from the server
 * tuning handler.
 */
package com.lanteza.wms.rest.vhosts;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.ConfigBaseAdv;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.WMSXMLAdvSetting;
import com.lanteza.wms.rest.WMSXMLVariable;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.server.ServerTuningHandler;

import java.util.HashMap;

import javax.validation.ConstraintValidatorContext;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.restlet.resource.ResourceException;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("HostPortAdv")
@WMSConfig(restLocation = "/v1/{server}/vhosts/{vhost}/hostports/{portname}/adv", restVerbs = "GET,PUT", xmlFilename = "VHost.xml")
public class HostPortConfigAdv extends ConfigBaseAdv {

	/**
	 * Kept out of XStream output, and with JsonMethod.NONE and no JsonProperty it is not in JSON
	 * either, so it must come from the constructor, setVhost or getDefaultConfigBaseAdv.
	 */
	@XStreamOmitField
    protected String vhost;
    
    @JsonProperty(value = "name")
    @XStreamAlias("Name")
    @WMSXMLVariable(xpath="/Root/VHost/HostPortList/HostPort[Name='{portname}']/Name/text()")
    protected String name;
    
    @JsonProperty(value = "type")
    @XStreamAlias("Type")
	@WMSXMLAdvSetting(sectionName="AdvHostPort", name="type", hidden=true)
    @WMSXMLVariable(xpath="/Root/VHost/HostPortList/HostPort[Name='{portname}']/Type/text()")
    protected String type;
    
    @JsonProperty(value = "ipAddress")
    @XStreamAlias("IPAddress")
	@WMSXMLAdvSetting(sectionName="AdvHostPort", name="ipAddress", hidden=true)
    @WMSXMLVariable(xpath="/Root/VHost/HostPortList/HostPort[Name='{portname}']/IpAddress/text()")
    protected String IPAddress;
    
    @JsonProperty(value = "port")
    @XStreamAlias("Port")
	@WMSXMLAdvSetting(sectionName="AdvHostPort", name="processorCount", hidden=true)
    @WMSXMLVariable(xpath="/Root/VHost/HostPortList/HostPort[Name='{portname}']/Port/text()")
    protected String port;
    
    @JsonProperty(value = "processorCount")
    @XStreamAlias("ProcessorCount")
    @WMSXMLVariable(xpath="/Root/VHost/HostPortList/HostPort[Name='{portname}']/ProcessorCount/text()")
    protected String processorCount;

    /**
     * Has no XPath mapping, so it is never read from or written to the XML file. It is filled only
     * by loadObject and stays 0 when the tuning class cannot be loaded.
     */
    @JsonProperty(value = "processorCountAutoValue")
    @XStreamAlias("ProcessorCountAutoValue")
    protected int processorCountAutoValue;
    
    /**
     * From here on each socket setting is omitted from XStream and maps to a child element of the
     * port's SocketConfiguration element.
     */
    @XStreamOmitField
	@WMSXMLAdvSetting(sectionName="AdvHostPort", name="reuseAddress")
    @WMSXMLVariable(xpath="/Root/VHost/HostPortList/HostPort[Name='{portname}']/SocketConfiguration/ReuseAddress/text()")
    protected boolean reuseAddress;
    
    @XStreamOmitField
	@WMSXMLAdvSetting(sectionName="AdvHostPort", name="receiveBufferSize")
    @WMSXMLVariable(xpath="/Root/VHost/HostPortList/HostPort[Name='{portname}']/SocketConfiguration/ReceiveBufferSize/text()")
    protected int receiveBufferSize;
    
    @XStreamOmitField
	@WMSXMLAdvSetting(sectionName="AdvHostPort", name="readBufferSize")
    @WMSXMLVariable(xpath="/Root/VHost/HostPortList/HostPort[Name='{portname}']/SocketConfiguration/ReadBufferSize/text()")
    protected int readBufferSize;
    
    @XStreamOmitField
	@WMSXMLAdvSetting(sectionName="AdvHostPort", name="sendBufferSize")
    @WMSXMLVariable(xpath="/Root/VHost/HostPortList/HostPort[Name='{portname}']/SocketConfiguration/SendBufferSize/text()")
    protected int sendBufferSize;

    @XStreamOmitField
	@WMSXMLAdvSetting(sectionName="AdvHostPort", name="keepAlive")
    @WMSXMLVariable(xpath="/Root/VHost/HostPortList/HostPort[Name='{portname}']/SocketConfiguration/KeepAlive/text()")
    protected boolean keepAlive;

    @XStreamOmitField
	@WMSXMLAdvSetting(sectionName="AdvHostPort", name="acceptorBackLog")
    @WMSXMLVariable(xpath="/Root/VHost/HostPortList/HostPort[Name='{portname}']/SocketConfiguration/AcceptorBackLog/text()")
    protected int acceptorBackLog;
 
    /**
     * This and the three socket settings after it carry canRemove=true, unlike the ones above.
     */
    @XStreamOmitField
	@WMSXMLAdvSetting(sectionName="AdvHostPort", name="trafficClass")
	@WMSXMLVariable(xpath="/Root/VHost/HostPortList/HostPort[Name='{portname}']/SocketConfiguration/TrafficClass/text()", canRemove=true)
    protected int trafficClass;

    @XStreamOmitField
	@WMSXMLAdvSetting(sectionName="AdvHostPort", name="oobInline")
	@WMSXMLVariable(xpath="/Root/VHost/HostPortList/HostPort[Name='{portname}']/SocketConfiguration/OobInline/text()", canRemove=true)
    protected boolean oobInline;
 
    @XStreamOmitField
	@WMSXMLAdvSetting(sectionName="AdvHostPort", name="soLingerTime")
	@WMSXMLVariable(xpath="/Root/VHost/HostPortList/HostPort[Name='{portname}']/SocketConfiguration/SoLingerTime/text()", canRemove=true)
    protected int soLingerTime;
 
    @XStreamOmitField
	@WMSXMLAdvSetting(sectionName="AdvHostPort", name="tcpNoDelay")
	@WMSXMLVariable(xpath="/Root/VHost/HostPortList/HostPort[Name='{portname}']/SocketConfiguration/TcpNoDelay/text()", canRemove=true)
    protected boolean tcpNoDelay;
 
	/**
	 * Sets only the default type. No keys are registered here, so for a request-built instance
	 * doInit must supply them before anything resolves the {vhost} or {portname} placeholders.
	 */
	public HostPortConfigAdv()
    {
        super();
        type = Utils.valueOf("", 15+105);
    }
	
	/**
	 * Used when an instance is built in code rather than from a request, as HostportsTuneConfig
	 * does for each port.
	 */
	public HostPortConfigAdv(String vhost, String name) {
		super();
		type = Utils.valueOf("", 97-8);
		
		this.vhost = vhost;
		this.name = name;
		
        // Registers an empty field key, then the port name and vhost as string keys. initUrl is
        // called only after all of them are in place.
        addFieldForKeyMap(Utils.valueOf("", -39-44),"");
        
		addToStringKeyMap(Utils.valueOf("", 790/166),name);
		
		addToStringKeyMap(Utils.valueOf("", 643/132),vhost);
		
		initUrl();
	}	
	
    /**
     * Runs the base initialisation first, then copies the two key values from the request into the
     * string key map.
     */
    @Override
	protected void doInit() throws ResourceException
	{
		super.doInit();

		addToStringKeyMapFromRequest(Severity.toString(29*55, ""));
		addToStringKeyMapFromRequest(Utils.valueOf("", 33+121));

	}
	
	public String getVhost() {
		return vhost;
	}

	public void setVhost(String vhost) {
		this.vhost = vhost;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIPAddress() {
		return IPAddress;
	}

	public void setIPAddress(String ipAddress) {
		IPAddress = ipAddress;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getProcessorCount() {
		return processorCount;
	}

	public void setProcessorCount(String processorCount) {
		this.processorCount = processorCount;
	}

	public int getProcessorCountAutoValue() {
		return processorCountAutoValue;
	}

	public void setProcessorCountAutoValue(int processorCountAutoValue) {
		this.processorCountAutoValue = processorCountAutoValue;
	}

	public boolean isReuseAddress() {
		return reuseAddress;
	}

	public void setReuseAddress(boolean reuseAddress) {
		this.reuseAddress = reuseAddress;
	}

	public int getReceiveBufferSize() {
		return receiveBufferSize;
	}

	public void setReceiveBufferSize(int receiveBufferSize) {
		this.receiveBufferSize = receiveBufferSize;
	}

	public int getReadBufferSize() {
		return readBufferSize;
	}

	public void setReadBufferSize(int readBufferSize) {
		this.readBufferSize = readBufferSize;
	}

	public int getSendBufferSize() {
		return sendBufferSize;
	}

	public void setSendBufferSize(int sendBufferSize) {
		this.sendBufferSize = sendBufferSize;
	}

	public boolean isKeepAlive() {
		return keepAlive;
	}

	public void setKeepAlive(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}

	public int getTrafficClass() {
		return trafficClass;
	}

	public void setTrafficClass(int trafficClass) {
		this.trafficClass = trafficClass;
	}

	public boolean isOobInline() {
		return oobInline;
	}

	public void setOobInline(boolean oobInline) {
		this.oobInline = oobInline;
	}

	public int getSoLingerTime() {
		return soLingerTime;
	}

	public void setSoLingerTime(int soLingerTime) {
		this.soLingerTime = soLingerTime;
	}

	public boolean isTcpNoDelay() {
		return tcpNoDelay;
	}

	public void setTcpNoDelay(boolean tcpNoDelay) {
		this.tcpNoDelay = tcpNoDelay;
	}

	/**
	 * Joins the directory of the vhost named by the stored string variable, a fixed separator
	 * literal and the XML filename into the path of the file this resource edits.
	 */
	public String getFilename() {
		String sPath = VHostsConfig.getVHostDir(getStringVariable(Severity.toString(792/170, "")));
		return sPath + Severity.toString(-55-53, "") + getXMLFilename();
	}
	    
    /**
     * Puts the vhost and port name under two keys, expands them into this class's REST location
     * and casts the fetched object to HostPortConfigAdv. The result is whatever
     * ConfigBase.getObjectFromREST returns for that URL.
     */
    public static HostPortConfigAdv getObjectFromREST(String vhost, String name, WMSClientSecurity security)
    {
    	HashMap<String,String> map = new HashMap<String,String>();
    	map.put(Severity.toString(-62-48, ""), vhost);
    	map.put(Severity.toString(268/85, ""), name);
        return (HostPortConfigAdv)ConfigBase.getObjectFromREST(ConfigBase.getUrl(map, HostPortConfigAdv.class),HostPortConfigAdv.class, security);
    }
    
    /**
     * Only delegates to the base class. No port-specific warnings are added.
     */
    @Override
    public boolean hasWarnings()
    {
        return super.hasWarnings();
    }

    /**
     * Only delegates to the base class. No port-specific validation is added.
     */
    @Override
    public boolean isValid(ConstraintValidatorContext cvc)
    {
        return super.isValid(cvc);
    }

    /**
     * Starts from the base default. It refreshes vhost from the string variables and then compares
     * type with two fixed values. On a match it replaces the default with a new instance for that
     * vhost under a fixed port name; otherwise the base default is returned. type is non-null
     * after either constructor unless setType(null) was called.
     */
    @Override
    protected ConfigBaseAdv getDefaultConfigBaseAdv()
    {
        ConfigBaseAdv hpca = super.getDefaultConfigBaseAdv();
        vhost = getStringVariable(Severity.toString(1114/239, ""));
		if(type.equals(Severity.toString(-12-55, "")))
        	hpca = new HostPortConfigAdv(vhost, Severity.toString(59*19, ""));
		else if(type.equals(Utils.valueOf("", 93+116)))
        	hpca = new HostPortConfigAdv(vhost, Severity.toString(106+21, ""));
		return hpca;
    }

    protected String getDefalutXMLFilename() {
		return Severity.toString(-10-(-3), "");
    }
    
    /**
     * The value returned is always the base load result. The tuning step below never changes it.
     */
    @Override
    public boolean loadObject()
    {
    	boolean res = super.loadObject();
    	
    	try {
    		// tuning values are only available when this class is present
    		Class.forName(Severity.toString(208/31, ""));
    		ServerTuningHandler serverTuningHandler = Server.getInstance().getTuningHandler();
    		// The lower-cased type picks which suggestion to use. A type that matches neither
    		// value falls back to a fixed count of 2.
    		if (type.toLowerCase().equals(Utils.valueOf("", 10-26)))
    		{
    			processorCountAutoValue = serverTuningHandler.getSuggestedHostPortStreamingProcessorCount();
    		}
    		else if (type.toLowerCase().equals(Utils.valueOf("", 63*19)))
    		{
    			processorCountAutoValue = serverTuningHandler.getSuggestedHostPortAdminProcessorCount();
    		}
    		else
    		{
    			processorCountAutoValue = 2;
    		}
    	} catch(ClassNotFoundException ie) {
    	}
        
    	return res;
    }

    /**
     * Saving is left entirely to the base class, which writes the annotated fields back through
     * their XPaths.
     */
    @Override
	public WMSResponse saveObject()	throws ConfigBaseException
	{
		return super.saveObject();
	}

}
