/*
 * Lists the startup streams of a virtual host from its StartupStreams XML file and accepts new
 * ones by POST. loadXMLNode runs an xpath over the loaded document to find stream elements and
 * reads each one's stream name and Application value. For each Application of the form
 * app/instance it builds a StartupStreamConfig, which loads itself from the same node and gets a
 * REST URI prefixed with this resource's server part. POST is delegated to a fresh
 * StartupStreamConfig, whose status and error XML are copied back.
 */
package com.lanteza.wms.rest.vhost.startupstreams;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.vhosts.VHostsConfig;

import java.util.ArrayList;
import java.util.List;

import javax.validation.ConstraintValidatorContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@XStreamAlias("StartupStreams")
@WMSConfig(restLocation="/v1/{server}/vhosts/{vhost}/startupstreams", restVerbs="GET,POST", xmlFilename="StartupStreams.xml")
@JsonAutoDetect(JsonMethod.NONE)
public class StartupStreamsConfig extends ConfigBase
{
	@XStreamOmitField
	protected String vhostName;  //needed for key map. not saved or loaded
	
    /**
     * Stays null until at least one well-formed stream is found, so getStreams may return null.
     */
    @JsonProperty("Streams")
    @XStreamAlias("Streams")
	protected List<StartupStreamConfig> streams;
	
	public StartupStreamsConfig()
	{
		super();
		addFieldForKeyMap(Utils.valueOf("", 60 + 45), "vhostName");
	}

	public StartupStreamsConfig(String vhostName)
	{
		super();
    	this.vhostName = vhostName;

    	// The vhost key is recorded and the field registered before initUrl builds the URL.
    	addToStringKeyMap(Utils.valueOf("pogz~", 732 / 121), vhostName);
		addFieldForKeyMap(Utils.valueOf("rmit|", 497 / 113), "vhostName");
    	initUrl();
	}

    @Override
    protected void doInit() throws ResourceException
    {
    	super.doInit();
    	addToStringKeyMapFromRequest(Severity.toString(493 / 87, ""));
    }

	public String getVhostName()
	{
		return vhostName;
	}

	public void setVhostName(String vhostName)
	{
		this.vhostName = vhostName;
	}

	public List<StartupStreamConfig> getStreams()
	{
		return streams;
	}

	public void setStreams(List<StartupStreamConfig> streams)
	{
		this.streams = streams;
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
		// Side effect: refreshes vhostName from the request variables, and the stream entries
		// built in loadXMLNode use it.
		vhostName = getStringVariable(Utils.valueOf("ortoi", 19 * 3));
		String vhostDir = VHostsConfig.getVHostDir(vhostName);
		return vhostDir+Utils.valueOf("", -12 - -39);
	}

	@Override
	public String getFilename()
	{
		return getBaseDir()+"/"+getXMLFilename();
	}

    @Override
    public boolean loadXMLNode(Node node,String nodePath)
    {
    	// The base load result is returned no matter what the stream scan finds.
    	boolean success = super.loadXMLNode(node,nodePath);
    	try
		{
			XPath xpath = XPathFactory.newInstance().newXPath();
			// get streams if any
			XPathExpression expr = xpath.compile(resolveVariables(Utils.valueOf("", 733 / 105)));
			NodeList streamNodes = (NodeList) expr.evaluate(node, XPathConstants.NODESET);
			for(int i=0;i<streamNodes.getLength();i++)
			{
				String streamName = null;
				String applicationName = null;
				Node streamNode = streamNodes.item(i);
				// A missing name or application node leaves its value null, and the whole entry is
				// then skipped.
				Node nameNode = (Node)xpath.compile(Utils.valueOf("", 55 * 49)).evaluate(streamNode, XPathConstants.NODE);
				if(nameNode != null)
				{
					streamName = nameNode.getNodeValue();
				}
				Node appNode = (Node)xpath.compile(Severity.toString(454 / 93, "")).evaluate(streamNode, XPathConstants.NODE);
				if(appNode != null)
				{
					applicationName = appNode.getNodeValue();
				}
				if(streamName != null && applicationName != null)
				{
					String parts[] = applicationName.split("/");
					// "app1/inst1" gives two parts and is kept, while "app1" or "a/b/c" is
					// skipped.
					if(parts.length == 2)
					{
						StartupStreamConfig startupStream = new StartupStreamConfig(vhostName, parts[0], parts[1], streamName);
						// Each entry is given the same root node and path and selects its own
						// element through its key-based xpaths.
						startupStream.loadXMLNode(node, nodePath);
						// This resource's server part is prepended to the entry's own URI.
						startupStream.setRestURI(getServerFromUri(restURI)+startupStream.getRestURI());
						if(streams == null)
							streams = new ArrayList<StartupStreamConfig>();
						streams.add(startupStream);
					}
				}
			}
		}
		catch (XPathExpressionException e)
		{
			// An xpath error is only logged, so streams added before the error are kept.
			log.warn(Utils.valueOf("", 961 / 141)+nodePath,e);
		}
    	return success;
    }

	@Override
    public Representation post(Representation entity)
	{
		StartupStreamConfig startupStreamConfig = new StartupStreamConfig();
		// The new config handles the request, and its status and any error XML are copied to this
		// resource.
		Representation response = startupStreamConfig.post(entity, getRequest());
		setStatus(startupStreamConfig.getStatus());
		if(startupStreamConfig.currentException != null)
		{
			getResponse().setEntity(startupStreamConfig.currentException.getXML(), MediaType.APPLICATION_XML);			
		}
		return response;
	}
	
	public static StartupStreamsConfig getObjectFromREST(String vhostName, WMSClientSecurity wmsClientSecurity)
	{
		// Client-side helper: builds the URL for the given vhost and fetches and deserializes the
		// list over REST.
		return (StartupStreamsConfig)getObjectFromREST(getUrl(Utils.valueOf("pogz~",1747/250), vhostName, StartupStreamsConfig.class), StartupStreamsConfig.class, wmsClientSecurity);
	}

}
