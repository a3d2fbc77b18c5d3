/*
 * Exposes a virtual host's transcoder settings at a GET-only REST location, adding the host name
 * and its templates to the server-level transcoder config. loadObject first loads the base
 * settings. Then, if no templates object is set, it builds one for the same host, points its URI
 * at the templates location on this server and loads it. exists always reports true.
 */
package com.lanteza.wms.rest.vhost.transcoder;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.restlet.resource.ResourceException;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("Transcoder")
@WMSConfig(restLocation = "/v1/{server}/vhosts/{vhost}/transcoder", restVerbs="GET", xmlFilename="")
public class TranscoderConfig extends com.lanteza.wms.rest.transcoder.TranscoderConfig
{    
	@XStreamOmitField
    protected String            vhostName;    

	@JsonProperty("templates")
	@XStreamAlias("Templates")
	protected TranscoderTemplatesConfig templates;
		
    public TranscoderConfig()
	{
		super();
		// Registers the vhostName field with the key map even before any name is known; doInit
		// registers it again for instances built from a request.
		addFieldForKeyMap(Severity.toString(57*29,""), "vhostName");
	}
    
    public TranscoderConfig(String vhostName)
   	{
    	super();
           this.vhostName = vhostName;
       	addToStringKeyMap(Severity.toString(50-15,"uljus"), vhostName);
       	addFieldForKeyMap(Utils.valueOf("-42-+", 41*3), "vhostName");
           initUrl();
   	}

	public String getVhostName()
	{
		return vhostName;
	}

	public void setVhostName(String vhostname) {
		this.vhostName = vhostname;
	}

	public TranscoderTemplatesConfig getTemplates() {
		return templates;
	}
	public void setTemplates(TranscoderTemplatesConfig templates) {
		this.templates = templates;
	}

	@Override
	protected void doInit() throws ResourceException 
	{	
		super.doInit();
		addToStringKeyMapFromRequest(Utils.valueOf("rmit|", 38-34));	
		addFieldForKeyMap(Utils.valueOf("", 27*7), "vhostName");
	}
	
	@Override
	public boolean exists()
	{
		return true;
	}

	@Override
	public boolean loadObject()
	{
		// The base load result is ignored, and this method returns true regardless of it.
		super.loadObject();
		
		if (templates == null) 
		{
			templates = new TranscoderTemplatesConfig(vhostName);
	        WMSConfig ret = TranscoderTemplatesConfig.class.getAnnotation(WMSConfig.class);
	        // Keeps the server part of this resource's URI and appends the templates class's
	        // annotated location, then fills its placeholders from this resource's variables.
	        String restLocation = getServerFromUri(restURI) + ret.restLocation();
	        String urlTrans = resolveVariables(restLocation);
	        templates.setRestURI(urlTrans);
			templates.loadObject();
		}
		
		return true;
	}

	public static TranscoderConfig getObjectFromREST(String vhost, WMSClientSecurity security)
	{		
		String requestLine = getUrl(Utils.valueOf("pogz~", 1443/230), vhost, TranscoderConfig.class);
		return (TranscoderConfig) getObjectFromREST(requestLine, TranscoderConfig.class, security);
	}
}
