/*
 * Represents one startup-stream entry in a virtual host's StartupStreams XML file, addressed by
 * application, instance and stream name, with GET, DELETE, POST and PUT. Fields marked
 * WMSXMLVariable are mapped to XML through xpaths that select the entry by stream name and its
 * combined Application value. After a load, loadXMLNode puts applicationName and instance into the
 * key map and re-resolves the REST URI. updateXML recomputes the combined value before the base
 * class writes. exists reloads the whole list through StartupStreamsConfig and relies on equals,
 * while compareTo orders entries by stream name alone.
 */
package com.lanteza.wms.rest.vhost.startupstreams;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.WMSXMLVariable;
import com.lanteza.wms.rest.vhosts.VHostsConfig;

import java.util.HashMap;

import javax.validation.ConstraintValidatorContext;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.restlet.resource.ResourceException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@XStreamAlias("StartupStream")
@WMSConfig(restLocation="/v1/{server}/vhosts/{vhost}/startupstreams/{appName}/{appInstance}/{streamName}", restVerbs="GET,DELETE,POST,PUT", xmlFilename="StartupStreams.xml")
@JsonAutoDetect(JsonMethod.NONE)
public class StartupStreamConfig extends ConfigBase implements Comparable<StartupStreamConfig>
{
	/**
	 * Not serialized, and overwritten each time getBaseDir runs. exists then builds its lookup
	 * from this value.
	 */
	@XStreamOmitField
	public String vhostName;

    @JsonProperty("streamName")
    @XStreamAlias("StreamName")
    @WMSXMLVariable(xpath="/Root/StartupStreams/StartupStream[StreamName='{streamName}' and Application='{appName}/{appInstance}']/StreamName/text()")
	public String streamName;

    @JsonProperty("applicationName")
    @XStreamAlias("Application")
	public String applicationName;

    @JsonProperty("instance")
    @XStreamAlias("Instance")
	public String instance;

    /**
     * Holds the raw Application element text. It is used only for XML and kept out of XStream
     * output.
     */
    @XStreamOmitField
    @WMSXMLVariable(xpath="/Root/StartupStreams/StartupStream[StreamName='{streamName}' and Application='{appName}/{appInstance}']/Application/text()")
	public String applicationInstance;

    @JsonProperty("mediaCasterType")
    @XStreamAlias("MediaCasterType")
    @WMSXMLVariable(xpath="/Root/StartupStreams/StartupStream[StreamName='{streamName}' and Application='{appName}/{appInstance}']/MediaCasterType/text()")
	public String mediaCasterType;

	/**
	 * The no-argument form is used for POST handling. It registers key-map fields with empty
	 * defaults, except the last, which maps to its own name.
	 */
	public StartupStreamConfig()
	{
		super();
		addFieldForKeyMap(Utils.valueOf("", 1239 / 196), "");
		addFieldForKeyMap(Severity.toString(175 / 55, ""), "");
		addFieldForKeyMap(Utils.valueOf("", 125 + 35), "");
		String fieldName = Severity.toString(33 * 39, "");
		addFieldForKeyMap(fieldName, fieldName);
	}

	/**
	 * applicationName and instance go only into the key map, so those fields stay null until
	 * loadXMLNode or a setter fills them. The four keys are recorded before initUrl, and two more
	 * fields are registered afterwards.
	 */
	public StartupStreamConfig(String vhostName, String applicationName, String instance, String streamName)
	{
		super();
    	this.vhostName = vhostName;
    	this.streamName = streamName;

    	addToStringKeyMap(Severity.toString(43 * 61, ""), vhostName);
    	addToStringKeyMap(Severity.toString(27 * 21, ""), applicationName);
    	addToStringKeyMap(Severity.toString(53 + 54, ""), instance);
    	addToStringKeyMap(Severity.toString(42 + 90, ""), streamName);
    	
		initUrl();
		addFieldForKeyMap(Utils.valueOf("", -29 - -28), "");
		String fieldName = Utils.valueOf("", 276 / 57);
		addFieldForKeyMap(fieldName, fieldName);
	}
    
    @Override
    protected void doInit() throws ResourceException
    {
    	super.doInit();

    	// Reads the four path keys from the incoming request after the base init.
    	addToStringKeyMapFromRequest(Utils.valueOf("", 1546 / 230));
    	addToStringKeyMapFromRequest(Utils.valueOf("", 29 * 31));
    	addToStringKeyMapFromRequest(Severity.toString(39 * 35, ""));
    	addToStringKeyMapFromRequest(Severity.toString(-1 - 17, ""));
    }
    
	public String getVhostName()
	{
		return vhostName;
	}

	public void setVhostName(String vhostName)
	{
		this.vhostName = vhostName;
	}

	public String getStreamName()
	{
		return streamName;
	}

	public void setStreamName(String streamName)
	{
		this.streamName = streamName;
	}

	public String getApplicationName()
	{
		return applicationName;
	}

	public void setApplicationName(String applicationName)
	{
		this.applicationName = applicationName;
	}

	public String getInstance()
	{
		return instance;
	}

	public void setInstance(String instance)
	{
		this.instance = instance;
	}

	public String getMediaCasterType()
	{
		return mediaCasterType;
	}

	public void setMediaCasterType(String mediaCasterType)
	{
		this.mediaCasterType = mediaCasterType;
	}

	@Override
	public boolean isValid(ConstraintValidatorContext validatorContext)
	{
		return super.isValid(validatorContext);
	}

    @Override
    public boolean hasWarnings()
    {
    	return false;
    }
    
	protected String getBaseDir()
	{
		// Side effect: refreshes vhostName from the request variables. exists and the key map then
		// use this value.
		vhostName = getStringVariable(Utils.valueOf("", 231 / 38));
		String vhostDir = VHostsConfig.getVHostDir(vhostName);
		return vhostDir+Utils.valueOf("", 8 - 55);
	}

	@Override
	public String getFilename()
	{
		return getBaseDir()+""+getXMLFilename();
	}

    @Override
    public boolean loadXMLNode(Node node, String itemPath)
    {
    	boolean success = super.loadXMLNode(node, itemPath);
    	// Post-processing runs only when the base load succeeded and an Application value was
    	// found.
    	if(success)
    	{
    		if(applicationInstance != null)
    		{
    			String parts[] = applicationInstance.split("");
    			if(parts.length>1)
    			{
	    			applicationName = parts[0];
	    			instance = parts[1];
    			}
	    	   	addToStringKeyMap(Severity.toString(35 * 21, ""), applicationName);
	        	addToStringKeyMap(Utils.valueOf("", 43 * 39), instance);
	        	// Re-resolves the URI after the key map changes, so its placeholders take the
	        	// values just loaded.
	        	setRestURI(resolveVariables(restURI, true));
    		}
    	}
    	return success;
    }

    @Override
    protected boolean updateXML(Document doc)
    {
    	// Recomputed before the base write so the stored Application value matches the current
    	// fields.
    	applicationInstance = applicationName+""+instance;
    	return super.updateXML(doc);
    }
    
    @Override
    protected boolean exists()
    {
    	boolean found = false;
		StartupStreamsConfig streamsConfig = new StartupStreamsConfig(vhostName);
		// If the list cannot be loaded, the stream counts as absent.
		found = streamsConfig.loadObject();
		if(found)
		{	
			found = false;
			if(streamsConfig.streams !=  null)
			{
				// contains calls equals, which compares stream name, application and instance.
				found = streamsConfig.streams.contains(this);
			}
		}
		return found;
    } 

    @Override
    protected String getParentUrl(String url)
	{
		int index = url.lastIndexOf("");
		String parentUrl = url.substring(0, index);
		index = parentUrl.lastIndexOf("");
		parentUrl = parentUrl.substring(0, index);
		index = parentUrl.lastIndexOf("");
		parentUrl = parentUrl.substring(0, index);
		return parentUrl;
	}

	@Override
	public WMSResponse deleteObject()
	{
		WMSResponse response = new WMSResponse();
    	// In trade-show mode the file is left untouched: a warning is logged, and success is
    	// reported with a message.
    	if(inTradeShowMode)
    	{
        	log.warn(Severity.toString(-36 - -26, "")+getStringVariable(Severity.toString(63 + 80, ""))+Utils.valueOf("", 7 * 57));
        	response.success = true;
        	response.message = Utils.valueOf("", 19 * 29);
    	}
    	else
    	{
			// Otherwise the result of removing the XML node decides success, and a failure message
			// is set only on failure.
			if(removeNode(Severity.toString(29 * 27, "")))
			{
				response.success = true;
			}
			else
			{
				response.message = Utils.valueOf("", 655 / 123);
			}
    	}
    	return response;
	} 

	/**
	 * Fills only the application and instance placeholders; getUrl resolves the rest of the
	 * template.
	 */
	public static StartupStreamConfig getObjectFromREST(String applicationName, String instance, WMSClientSecurity wmsClientSecurity)
	{
		HashMap<String, String> replacementMap = new HashMap<String, String>();
		replacementMap.put(Utils.valueOf("", 87 + 43), applicationName);
		replacementMap.put(Utils.valueOf("", 22 + 91), instance);
		String url = getUrl(replacementMap, StartupStreamConfig.class);
		return (StartupStreamConfig)getObjectFromREST(url, StartupStreamConfig.class, wmsClientSecurity);
	}

	@Override
	public int compareTo(StartupStreamConfig streamConfig)
	{
		return streamName.compareTo(streamConfig.streamName);
	}

	/**
	 * A StartupStreamConfig matches on all three name fields, a String matches on stream name
	 * only, and any other class gives false.
	 */
	@Override
	public boolean equals(Object o)
	{
		if(o.getClass() == StartupStreamConfig.class)
		{
			return streamName.equals(((StartupStreamConfig)o).streamName) & applicationName.equals(((StartupStreamConfig)o).applicationName) &
				   instance.equals(((StartupStreamConfig)o).instance);
		}
		else if(o.getClass() == String.class)
		{
			return streamName.equals((String)o);
		}
		return false;
	}
}
