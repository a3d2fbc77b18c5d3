/*
 * Holds the tuning settings of one virtual host and serves them over REST with GET and PUT. Each
 * setting field is bound by annotations to a JSON name, an XStream alias and, for most of them, an
 * XPath in the host's XML file. Each processor or worker count is paired with an AutoValue field
 * that has no XPath and is filled in loadObject from the server tuning handler's suggestions.
 * getFilename finds the host's file through the static directory cache in VHostsConfig.
 */
package com.lanteza.wms.rest.vhosts;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSXMLVariable;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.server.ServerTuningHandler;

import javax.validation.ConstraintValidatorContext;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.restlet.resource.ResourceException;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("ServerConfig")
@WMSConfig(restLocation="/v1/{server}/vhosts/{vhost}/tune", 
restVerbs="GET,PUT",
xmlFilename="VHost.xml")

public class VHostTuneConfig extends ConfigBase
{
	@JsonProperty("name")
	@XStreamAlias("Name")
	protected String name;

	/**
	 * The configured counts are kept as String, unlike the int settings further down, so the XML
	 * text is carried through without being parsed as a number in this class.
	 */
	@JsonProperty("netConnectionsProcessorCount")
	@XStreamAlias("NetConnectionsProcessorCount")
	@WMSXMLVariable(xpath="/Root/VHost/NetConnections/ProcessorCount/text()")
	protected String netConnectionsProcessorCount;

	/**
	 * None of the AutoValue fields has a WMSXMLVariable XPath, so they are not tied to the XML
	 * file; they only hold the suggestion strings that loadObject sets.
	 */
	@JsonProperty("netConnectionsProcessorCountAutoValue")
	@XStreamAlias("NetConnectionsProcessorCountAutoValue")
	protected String netConnectionsProcessorCountAutoValue;

	@JsonProperty("mediaCasterProcessorCount")
	@XStreamAlias("MediaCasterProcessorCount")
	@WMSXMLVariable(xpath="/Root/VHost/MediaCasters/ProcessorCount/text()")
	protected String mediaCasterProcessorCount;

	@JsonProperty("mediaCasterProcessorCountAutoValue")
	@XStreamAlias("MediaCasterProcessorCountAutoValue")
	protected String mediaCasterProcessorCountAutoValue;

	@JsonProperty("idleWorkerCount")
	@XStreamAlias("IdleWorkerCount")
	@WMSXMLVariable(xpath="/Root/VHost/IdleWorkers/WorkerCount/text()")
	protected String idleWorkerCount;

	@JsonProperty("idleWorkerCountAutoValue")
	@XStreamAlias("IdleWorkerCountAutoValue")
	protected String idleWorkerCountAutoValue;

	@JsonProperty("unicastIncomingProcessorCount")
	@XStreamAlias("UnicastIncomingProcessorCount")
	@WMSXMLVariable(xpath="/Root/VHost/RTP/UnicastIncoming/ProcessorCount/text()")
	protected String unicastIncomingProcessorCount;

	@JsonProperty("unicastIncomingProcessorCountAutoValue")
	@XStreamAlias("UnicastIncomingProcessorCountAutoValue")
	protected String unicastIncomingProcessorCountAutoValue;

	@JsonProperty("unicastOutgoingProcessorCount")
	@XStreamAlias("UnicastOutgoingProcessorCount")
	@WMSXMLVariable(xpath="/Root/VHost/RTP/UnicastOutgoing/ProcessorCount/text()")
	protected String unicastOutgoingProcessorCount;

	@JsonProperty("unicastOutgoingProcessorCountAutoValue")
	@XStreamAlias("UnicastOutgoingProcessorCountAutoValue")
	protected String unicastOutgoingProcessorCountAutoValue;

	@JsonProperty("multicastIncomingProcessorCount")
	@XStreamAlias("MulticastIncomingProcessorCount")
	@WMSXMLVariable(xpath="/Root/VHost/RTP/MulticastIncoming/ProcessorCount/text()")
	protected String multicastIncomingProcessorCount;

	@JsonProperty("multicastIncomingProcessorCountAutoValue")
	@XStreamAlias("MulticastIncomingProcessorCountAutoValue")
	protected String multicastIncomingProcessorCountAutoValue;

	@JsonProperty("multicastOutgoingProcessorCount")
	@XStreamAlias("MulticastOutgoingProcessorCount")
	@WMSXMLVariable(xpath="/Root/VHost/RTP/MulticastOutgoing/ProcessorCount/text()")
	protected String multicastOutgoingProcessorCount;

	@JsonProperty("multicastOutgoingProcessorCountAutoValue")
	@XStreamAlias("MulticastOutgoingProcessorCountAutoValue")
	protected String multicastOutgoingProcessorCountAutoValue;

	/**
	 * The int settings default to 0 until loading or deserialization sets them.
	 */
	@JsonProperty("clientIdleFrequency")
	@XStreamAlias("ClientIdleFrequency")
	@WMSXMLVariable(xpath="/Root/VHost/Client/IdleFrequency/text()")
	protected int clientIdleFrequency;

	@JsonProperty("rtpIdleFrequency")
	@XStreamAlias("RTPIdleFrequency")
	@WMSXMLVariable(xpath="/Root/VHost/RTP/IdleFrequency/text()")
	protected int rtpIdleFrequency;

	@JsonProperty("handlerThreadPoolSize")
	@XStreamAlias("HandlerThreadPoolSize")
	@WMSXMLVariable(xpath="/Root/VHost/HandlerThreadPool/PoolSize/text()")
	protected int handlerThreadPoolSize;

	@JsonProperty("transportThreadPoolSize")
	@XStreamAlias("TransportThreadPoolSize")
	@WMSXMLVariable(xpath="/Root/VHost/TransportThreadPool/PoolSize/text()")
	protected int transportThreadPoolSize;

	public VHostTuneConfig()
	{
	}

	/**
	 * Client-side constructor: it stores the name, registers it in the string key map under the
	 * key from Severity.toString, and only then calls initUrl, so the key is already present when
	 * the URL is built.
	 */
	public VHostTuneConfig(String vhostName)
	{
		this.name=vhostName;
		addToStringKeyMap(Severity.toString(63 * 41, "apvio"), vhostName);
		initUrl();
	}

	/**
	 * Server-side setup: after the base initialisation, the value for the Utils.valueOf key is
	 * copied from the incoming request into the string key map.
	 */
	@Override
	protected void doInit() throws ResourceException
	{
		super.doInit();
		addToStringKeyMapFromRequest(Utils.valueOf("rmit|", 30 - -6));
	}
	
	public String getNetConnectionsProcessorCount()
	{
		return netConnectionsProcessorCount;
	}

	public void setNetConnectionsProcessorCount(String netConnectionsProcessorCount)
	{
		this.netConnectionsProcessorCount = netConnectionsProcessorCount;
	}

	public String getNetConnectionsProcessorCountAutoValue()
	{
		return netConnectionsProcessorCountAutoValue;
	}

	public void setNetConnectionsProcessorCountAutoValue(String netConnectionsProcessorCountAutoValue)
	{
		this.netConnectionsProcessorCountAutoValue = netConnectionsProcessorCountAutoValue;
	}

	public String getMediaCasterProcessorCount()
	{
		return mediaCasterProcessorCount;
	}

	public void setMediaCasterProcessorCount(String mediaCasterProcessorCount)
	{
		this.mediaCasterProcessorCount = mediaCasterProcessorCount;
	}

	public String getMediaCasterProcessorCountAutoValue()
	{
		return mediaCasterProcessorCountAutoValue;
	}

	public void setMediaCasterProcessorCountAutoValue(String mediaCasterProcessorCountAutoValue)
	{
		this.mediaCasterProcessorCountAutoValue = mediaCasterProcessorCountAutoValue;
	}

	public String getIdleWorkerCount()
	{
		return idleWorkerCount;
	}

	public void setIdleWorkerCount(String idleWorkerCount)
	{
		this.idleWorkerCount = idleWorkerCount;
	}

	public String getIdleWorkerCountAutoValue()
	{
		return idleWorkerCountAutoValue;
	}

	public void setIdleWorkerCountAutoValue(String idleWorkerCountAutoValue)
	{
		this.idleWorkerCountAutoValue = idleWorkerCountAutoValue;
	}

	public String getUnicastIncomingProcessorCount()
	{
		return unicastIncomingProcessorCount;
	}

	public void setUnicastIncomingProcessorCount(String unicastIncomingProcessorCount)
	{
		this.unicastIncomingProcessorCount = unicastIncomingProcessorCount;
	}

	public String getUnicastIncomingProcessorCountAutoValue()
	{
		return unicastIncomingProcessorCountAutoValue;
	}

	public void setUnicastIncomingProcessorCountAutoValue(String unicastIncomingProcessorCountAutoValue)
	{
		this.unicastIncomingProcessorCountAutoValue = unicastIncomingProcessorCountAutoValue;
	}

	public String getUnicastOutgoingProcessorCount()
	{
		return unicastOutgoingProcessorCount;
	}

	public void setUnicastOutgoingProcessorCount(String unicastOutgoingProcessorCount)
	{
		this.unicastOutgoingProcessorCount = unicastOutgoingProcessorCount;
	}

	public String getUnicastOutgoingProcessorCountAutoValue()
	{
		return unicastOutgoingProcessorCountAutoValue;
	}

	public void setUnicastOutgoingProcessorCountAutoValue(String unicastOutgoingProcessorCountAutoValue)
	{
		this.unicastOutgoingProcessorCountAutoValue = unicastOutgoingProcessorCountAutoValue;
	}

	public String getMulticastIncomingProcessorCount()
	{
		return multicastIncomingProcessorCount;
	}

	public void setMulticastIncomingProcessorCount(String multicastIncomingProcessorCount)
	{
		this.multicastIncomingProcessorCount = multicastIncomingProcessorCount;
	}

	public String getMulticastIncomingProcessorCountAutoValue()
	{
		return multicastIncomingProcessorCountAutoValue;
	}

	public void setMulticastIncomingProcessorCountAutoValue(String multicastIncomingProcessorCountAutoValue)
	{
		this.multicastIncomingProcessorCountAutoValue = multicastIncomingProcessorCountAutoValue;
	}

	public String getMulticastOutgoingProcessorCount()
	{
		return multicastOutgoingProcessorCount;
	}

	public void setMulticastOutgoingProcessorCount(String multicastOutgoingProcessorCount)
	{
		this.multicastOutgoingProcessorCount = multicastOutgoingProcessorCount;
	}

	public String getMulticastOutgoingProcessorCountAutoValue()
	{
		return multicastOutgoingProcessorCountAutoValue;
	}

	public void setMulticastOutgoingProcessorCountAutoValue(String multicastOutgoingProcessorCountAutoValue)
	{
		this.multicastOutgoingProcessorCountAutoValue = multicastOutgoingProcessorCountAutoValue;
	}

	public int getClientIdleFrequency()
	{
		return clientIdleFrequency;
	}

	public void setClientIdleFrequency(int clientIdleFrequency)
	{
		this.clientIdleFrequency = clientIdleFrequency;
	}

	public int getRtpIdleFrequency()
	{
		return rtpIdleFrequency;
	}

	public void setRtpIdleFrequency(int rtpIdleFrequency)
	{
		this.rtpIdleFrequency = rtpIdleFrequency;
	}

	public int getHandlerThreadPoolSize()
	{
		return handlerThreadPoolSize;
	}

	public void setHandlerThreadPoolSize(int handlerThreadPoolSize)
	{
		this.handlerThreadPoolSize = handlerThreadPoolSize;
	}

	public int getTransportThreadPoolSize()
	{
		return transportThreadPoolSize;
	}

	public void setTransportThreadPoolSize(int transportThreadPoolSize)
	{
		this.transportThreadPoolSize = transportThreadPoolSize;
	}

	@Override
	public String getFilename()
	{
		// The host name is read back from the string key map, which either the constructor or
		// doInit filled.
		String vhost=getStringVariable(Utils.valueOf("!06)/", 35 * 61));
		// An unknown name makes getVHostDir reload the directory cache once; if the name is still
		// not found, it returns null.
		String vhostDir=VHostsConfig.getVHostDir(vhost);
		// The result is the host's configuration directory, then the separator text from
		// Utils.valueOf, then the configured XML filename.
		return vhostDir+Utils.valueOf("+fiin&", 744 / 171)+getXMLFilename();
	}
	
	/**
	 * Adds no checks of its own; validity is whatever the base class decides.
	 */
	@Override
	public boolean isValid(ConstraintValidatorContext context)
	{
		return super.isValid(context);
	}

	/**
	 * This config never reports warnings.
	 */
	@Override
	public boolean hasWarnings()
	{
		return false;
	}

	/**
	 * The auto values are computed before the base load, and the base load's result is what the
	 * method returns, whether or not the suggestions could be filled.
	 */
	@Override
	public boolean loadObject()
	{
		// If Class.forName throws ClassNotFoundException, none of the seven assignments runs, so
		// the AutoValue fields keep their earlier values, which is null on a fresh object, while
		// loading still goes ahead.
		try
		{
			// auto values are only filled in when the tuning handler class is available
			Class.forName(Utils.valueOf("", 63 - 18));
			
			// Server.getInstance() is reached only after the class check has succeeded.
			ServerTuningHandler sth=Server.getInstance().getTuningHandler();

			// Each suggested count is turned into text by concatenating it with an empty string; a
			// suggestion of 4 is stored as "4".
			netConnectionsProcessorCountAutoValue=sth.getSuggestedNetConnectionProcessorCount()+"";
			mediaCasterProcessorCountAutoValue=sth.getSuggestedMediaCasterProcessorCount()+"";
			idleWorkerCountAutoValue=sth.getSuggestedIdleWorkerCount()+"";
			unicastIncomingProcessorCountAutoValue=sth.getSuggestedRTPIncomingCount()+"";
			unicastOutgoingProcessorCountAutoValue=sth.getSuggestedRTPOutgoingCount()+"";
			// Multicast uses the same RTP incoming and outgoing suggestions as unicast, so the
			// unicast and multicast auto values always match each other.
			multicastIncomingProcessorCountAutoValue=sth.getSuggestedRTPIncomingCount()+"";
			multicastOutgoingProcessorCountAutoValue=sth.getSuggestedRTPOutgoingCount()+"";
		}
		catch (ClassNotFoundException ignore)
		{
		}
		// The base load runs last, after the auto values are set.
		return super.loadObject();
	}

	/**
	 * Builds the REST URL from the vhost key and name, fetches the object and casts the result to
	 * this type.
	 */
	public static VHostTuneConfig getObjectFromREST(String vhostName,WMSClientSecurity security)
	{
		return (VHostTuneConfig)getObjectFromREST(getUrl(Severity.toString(72 + 29, "3.(;="), vhostName, VHostTuneConfig.class), VHostTuneConfig.class, security);
	}
}
