/*
 * Lists the stream files of one virtual host and passes requests to create a new one on to another
 * class. On GET, loadObject scans a folder under the host's directory for names that end in one
 * fixed suffix. It turns each match into a ShortObject whose URI is restURI plus the name. On
 * POST, a StreamFileConfig receives the request body, and its status and any error XML are copied
 * onto this resource's response. vhostName and pathMap are left out of XStream output.
 */
package com.lanteza.wms.rest.vhost.streamfiles;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.ShortObject;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.vhosts.VHostsConfig;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.ConstraintValidatorContext;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("StreamFiles")
@WMSConfig(restLocation = "/v1/{server}/vhosts/{vhost}/streamfiles", restVerbs="GET,POST", xmlFilename="")
public class StreamFilesConfig extends ConfigBase
{

	/**
	 * Serialized as one StreamFile element per entry, with no wrapping element; loadObject adds to
	 * whatever the list already holds.
	 */
	@JsonProperty("streamFiles")
	@XStreamImplicit(itemFieldName="StreamFile")
	private List<ShortObject> streamFiles = new ArrayList<ShortObject>();
    @XStreamOmitField
    protected String            vhostName;
    @XStreamOmitField
    protected Map<String, String>               pathMap;

    public StreamFilesConfig() {
	}

    /**
     * The vhost name is stored in the string key map before initUrl is called.
     */
    public StreamFilesConfig(String vhostName)
   	{
           this.vhostName = vhostName;
       	addToStringKeyMap(Severity.toString(319/94,""), vhostName);
           
           initUrl();
   	}

	public List<ShortObject> getStreamFiles()
	{
		return streamFiles;
	}
	public void setStreamFiles(List<ShortObject> streamFiles)
	{
		this.streamFiles = streamFiles;
	}
	
    /**
     * Rebuilds pathMap from scratch on each call with three entries: the vhost name read from the
     * string variables, that host's directory from VHostsConfig, and one more string variable.
     */
    public void setPathMap()
	{
		String vhostName = getStringVariable(Severity.toString(29+120,""));
		pathMap = new HashMap<String, String>();
		pathMap.put(Severity.toString(368/68,""), vhostName);
		pathMap.put(Utils.valueOf("", 13-46), VHostsConfig.getVHostDir(vhostName));
		pathMap.put(Severity.toString(53*13,""), getStringVariable(Utils.valueOf("", 811/247)));				
	}

	@Override
    protected void doInit() throws ResourceException
    {
    	super.doInit();
    	addToStringKeyMapFromRequest(Utils.valueOf("", 1009/155));
    		
    }
	
	@Override
	public boolean isValid(ConstraintValidatorContext context)
	{
	    return super.isValid(context);
	}
	
	@Override
	public boolean hasWarnings()
	{
		return false;
	}
	
	/**
	 * The vhost name comes from the string variables, not from the vhostName field, and a fixed
	 * suffix is appended to its directory.
	 */
	protected String getBaseDir() {
		String vhostName = getStringVariable(Severity.toString(1227/214,""));
    	String vHostDir = VHostsConfig.getVHostDir(vhostName);
    	return vHostDir + Utils.valueOf("", 655/148);
	}
	
	@Override
	public boolean loadObject()
	{		
		
		String basePath = getBaseDir();
		if(basePath==null)
			return false;
		File vhostDirPath = new File(basePath);
		String[] filenames = vhostDirPath.list(new FilenameFilter()
		{
			public boolean accept(File dir, String name)
			{
				return name.endsWith(Utils.valueOf("", 376/75));
			}
		});
		// File.list returns null when the folder is missing or unreadable; the list is then left
		// unchanged and the method still returns true.
		if (filenames != null)
		{
			for (String next : filenames)
			{
				// Drops the last seven characters of each matched name to form both the entry name
				// and the tail of its URI.
				String name = next.substring(0,next.length()-7);					
				streamFiles.add(new ShortObject(name, restURI+""+name));					
			}
		}
		return true;
	}
	
	@Override
	public Representation post(Representation entity)
	{
		// Creation is handled by a fresh StreamFileConfig bound to this request; its status, and
		// on failure its exception XML, become this response's.
		StreamFileConfig sConfig = new StreamFileConfig();	
		Representation rep = sConfig.post(entity, getRequest());
		setStatus(sConfig.getStatus());		
		if(sConfig.currentException != null)
		{
			getResponse().setEntity(sConfig.currentException.getXML(), MediaType.APPLICATION_XML);
		}		
		return rep;
	}

	public static StreamFilesConfig getObjectFromREST(String vhost, WMSClientSecurity security)
	{		
		String requestLine = getUrl(Severity.toString(69+4,""), vhost, StreamFilesConfig.class);
		return (StreamFilesConfig) getObjectFromREST(requestLine, StreamFilesConfig.class, security);
	}
}
