/*
 * Holds server-wide settings from Server.xml, offered over REST for GET and PUT; each annotated
 * field is bound to an XPath, a JSON name and an XML alias. Thread pool sizes, the command
 * interface host and port, and RTP port sharing are mapped directly. The two auto values have no
 * XPath; loadObject fills them from the running server's tuning handler when its class can be
 * loaded. Loading then continues in ConfigBase, and getObjectFromREST fetches the whole object
 * from the REST URL built for this class.
 */
package com.lanteza.wms.rest.server;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSXMLVariable;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.server.ServerTuningHandler;

import javax.validation.ConstraintValidatorContext;
import javax.validation.constraints.NotNull;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("ServerConfig")
@WMSConfig(restLocation = "/v1/{server}/server",
		   restVerbs = "GET,PUT",
		   xmlFilename = "Server.xml")
public class ServerConfig extends ConfigBase
{

	@JsonProperty("name")
    @XStreamAlias("Name")
    @WMSXMLVariable(xpath = "/Root/Server/Name/text()")
	protected String name;

	@JsonProperty("description")
    @XStreamAlias("Description")
    @WMSXMLVariable(xpath = "/Root/Server/Description/text()")
	protected String description;

	@JsonProperty("defaultStreamPrefix")
    @XStreamAlias("DefaultStreamPrefix")
    @WMSXMLVariable(xpath = "/Root/Server/Streams/DefaultStreamPrefix/text()")
	protected String defaultStreamPrefix;

	/**
	 * Bean validation rejects the object when ipAddress is null.
	 */
	@NotNull
	@JsonProperty("ipAddress")
    @XStreamAlias("IPAddress")
    @WMSXMLVariable(xpath = "/Root/Server/CommandInterface/HostPort/IpAddress/text()")
	protected String ipAddress;

	/**
	 * Declared as int, so when no value is set it holds the Java default of 0.
	 */
	@JsonProperty("port")
    @XStreamAlias("Port")
    @WMSXMLVariable(xpath = "/Root/Server/CommandInterface/HostPort/Port/text()")
	protected int port;

	/**
	 * The configured pool size is kept as text; the suggested size is held beside it in
	 * handlerThreadPoolAutoValue.
	 */
	@JsonProperty("handlerThreadPool")
    @XStreamAlias("HandlerThreadPool")
    @WMSXMLVariable(xpath = "/Root/Server/HandlerThreadPool/PoolSize/text()")
	protected String handlerThreadPool;

	@JsonProperty("handlerThreadPoolAutoValue")
    @XStreamAlias("HandlerThreadPoolAutoValue")
	protected String handlerThreadPoolAutoValue;

	@JsonProperty("transportThreadPool")
    @XStreamAlias("TransportThreadPool")
    @WMSXMLVariable(xpath = "/Root/Server/TransportThreadPool/PoolSize/text()")
	protected String transportThreadPool;

	/**
	 * Likewise not bound to XML; it holds the suggested transport thread count as a string.
	 */
	@JsonProperty("transportThreadPoolAutoValue")
    @XStreamAlias("TransportThreadPoolAutoValue")
	protected String transportThreadPoolAutoValue;
	
	@JsonProperty("rtpDataPortSharing")
    @XStreamAlias("RTPDataPortSharing")
    @WMSXMLVariable(xpath = "/Root/Server/RTP/DatagramPortSharing/text()")
	protected boolean rtpDataPortSharing;

	/**
	 * Despite its name, this field maps to the DatagramStartingPort element.
	 */
	@JsonProperty("rtpDataPortSharingPort")
    @XStreamAlias("RTPDataPortSharingPort")
    @WMSXMLVariable(xpath = "/Root/Server/RTP/DatagramStartingPort/text()")
	protected int rtpDataPortSharingPort;

	/**
	 * Starts as an empty ServerListenersConfig rather than null, so getServerListeners returns an
	 * object even before any load.
	 */
	@JsonProperty("serverListeners")
    @XStreamAlias("ServerListeners")
    protected ServerListenersConfig serverListeners = new ServerListenersConfig();

	public ServerConfig()
	{
		super();
    	initUrl();
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	public String getDefaultStreamPrefix()
	{
		return defaultStreamPrefix;
	}
	
	public void setDefaultStreamPrefix(String defaultStreamPrefix)
	{
		this.defaultStreamPrefix = defaultStreamPrefix;
	}
	
    /**
     * Returns the inherited version field unchanged.
     */
    @Override
	public String getVersion()
	{
		return version;
	}
	
	public int getPort()
	{
		return port;
	}
	
	public void setPort(int port)
	{
		this.port = port;
	}
	
	public String getIpAddress()
	{
		return ipAddress;
	}
	
	public void setIpAddress(String ipAddress)
	{
		this.ipAddress = ipAddress;
	}
	
	public String getHandlerThreadPool()
	{
		return handlerThreadPool;
	}
	
	public void setHandlerThreadPool(String handlerThreadPool)
	{
		this.handlerThreadPool = handlerThreadPool;
	}
	
	public String getHandlerThreadPoolAutoValue()
	{
		return handlerThreadPoolAutoValue;
	}
	
	public void setHandlerThreadPoolAutoValue(String handlerThreadPoolAutoValue)
	{
		this.handlerThreadPoolAutoValue = handlerThreadPoolAutoValue;
	}
	
	public String getTransportThreadPool()
	{
		return transportThreadPool;
	}
	
	public void setTransportThreadPool(String transportThreadPool)
	{
		this.transportThreadPool = transportThreadPool;
	}
	
	public String getTransportThreadPoolAutoValue()
	{
		return transportThreadPoolAutoValue;
	}
	
	public void setTransportThreadPoolAutoValue(String transportThreadPoolAutoValue)
	{
		this.transportThreadPoolAutoValue = transportThreadPoolAutoValue;
	}
	
	public boolean isRtpDataPortSharing()
	{
		return rtpDataPortSharing;
	}
	
	public void setRtpDataPortSharing(boolean rtpDataPortSharing)
	{
		this.rtpDataPortSharing = rtpDataPortSharing;
	}
	
	public int getRtpDataPortSharingPort()
	{
		return rtpDataPortSharingPort;
	}
	
	public void setRtpDataPortSharingPort(int rtpDataPortSharingPort)
	{
		this.rtpDataPortSharingPort = rtpDataPortSharingPort;
	}
	
	public ServerListenersConfig getServerListeners()
	{
		return serverListeners;
	}

	public void setServerListeners(
			ServerListenersConfig serverListeners)
	{
		this.serverListeners = serverListeners;
	}

	/**
	 * Adds no checks beyond the superclass validation.
	 */
	@Override
	public boolean isValid(ConstraintValidatorContext context)
	{
		boolean isValid = super.isValid(context);
		return isValid;
	}

	/**
	 * Always reports no warnings.
	 */
	@Override
	public boolean hasWarnings()
	{
		boolean hasWarning = false;
		return hasWarning;
	}

	@Override
	public boolean loadObject()
	{
		// If the class named by the string cannot be loaded, the catch leaves both auto values as
		// they were and loading still proceeds.
		try
		{
			// tuning values are only available when running inside the server
			Class.forName(Utils.valueOf("",-64 - -7));
			ServerTuningHandler tuningHandler = Server.getInstance().getTuningHandler();
			// The suggested counts are ints turned into strings by concatenation with ""; for
			// example, 8 becomes "8".
			handlerThreadPoolAutoValue = tuningHandler.getSuggestedServerHandlerThreadCount()+"";
			transportThreadPoolAutoValue = tuningHandler.getSuggestedServerTransportThreadCount()+"";
		}
		catch (ClassNotFoundException e)
		{
		}
		
		// The auto values are computed before the superclass load runs, and its result is returned
		// as is.
		return super.loadObject();
	}

	/**
	 * Casts the object fetched from this class's REST URL to ServerConfig.
	 */
	public static ServerConfig getObjectFromREST(WMSClientSecurity security)
	{
		return (ServerConfig) getObjectFromREST(getUrl(ServerConfig.class), ServerConfig.class, security);
	}

}
