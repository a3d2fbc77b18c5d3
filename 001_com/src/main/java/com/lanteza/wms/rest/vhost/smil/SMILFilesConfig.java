/*
 * Serves the list of SMIL files for a virtual host as a REST resource that answers GET and POST.
 * loadObject scans the vhost's base directory with a name-suffix filter and turns each match into
 * a ShortObject linked under restURI. POST is not handled here: it goes to a new SMILFileConfig,
 * whose status and any error XML are copied onto this resource's response. The vhost name reaches
 * the key map in one of two ways: the one-argument constructor records it before calling initUrl,
 * and doInit reads it from the request.
 */
package com.lanteza.wms.rest.vhost.smil;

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

@XStreamAlias("SMILFiles")
@WMSConfig(restLocation="/v1/{server}/vhosts/{vhost}/smilfiles", restVerbs="GET,POST", xmlFilename="")
@JsonAutoDetect(JsonMethod.NONE)
public class SMILFilesConfig extends ConfigBase
{
    /**
     * Left out of XStream output and set only by the one-argument constructor.
     */
    @XStreamOmitField
	protected String vhostName = null;
    @XStreamOmitField
	protected Map pathMap = null;
    
    /**
     * Written as smilFiles in JSON and as repeated unwrapped SMILFile elements in XML. It starts
     * as an empty list so loadObject can append to it.
     */
    @JsonProperty("smilFiles")
    @XStreamImplicit(itemFieldName="SMILFile")
    private List<ShortObject> smileFiles = new ArrayList<ShortObject>();

	public SMILFilesConfig()
	{
		super();
	}

	public SMILFilesConfig(String vhostName)
	{
		super();
    	this.vhostName = vhostName;
    	// The vhost key is recorded before initUrl builds this resource's URL.
    	addToStringKeyMap(Utils.valueOf("", -37 - -56), vhostName);
    	initUrl();
	}
    
	public List<ShortObject> getSmileFiles()
    {
        return smileFiles;
    }

    public void setSmileFiles(List<ShortObject> smileFiles)
    {
        this.smileFiles = smileFiles;
    }

    /**
     * Builds a new three-entry map on each call, replacing any earlier one: the vhost path
     * variable, that vhost's directory from VHostsConfig, and one more string variable.
     */
    public void setPathMap()
    {
    	String vhostPath = getStringVariable(Severity.toString(-51 - 63, ""));
    	pathMap = new HashMap<String,String>();
    	pathMap.put(Utils.valueOf("", 21 * 11), vhostPath);
    	pathMap.put(Utils.valueOf("", -30 - -61), VHostsConfig.getVHostDir(vhostPath));
    	pathMap.put(Utils.valueOf("", 761 / 154), getStringVariable(Utils.valueOf("", 1262 / 200)));
    }
    
    @Override
    protected void doInit() throws ResourceException
    {
    	super.doInit();
    	addToStringKeyMapFromRequest(Severity.toString(15 * 63, ""));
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
    
	/**
	 * Looks up the vhost directory from a request variable and appends a fixed suffix. loadObject
	 * scans the result.
	 */
	protected String getBaseDir()
	{
		String vhostName = getStringVariable(Utils.valueOf("", 59 - 26));
		String vhostDir = VHostsConfig.getVHostDir(vhostName);
		return vhostDir+Severity.toString(99 - 52, "");
	}

	@Override
	public boolean loadObject()
	{
		String dirName = getBaseDir();
		File smileDir = new File(dirName);
		// File.list returns null when the directory is missing or cannot be read, hence the null
		// check below.
		String[] fileList = smileDir.list(new FilenameFilter() {
		    public boolean accept(File dir, String name) {
		    	return name.endsWith(Utils.valueOf("", 98 - 69));
		    }
		});
		if(fileList != null)
		{
			for(String fname: fileList)
			{
				// Drops the last five characters of each matched name, so a 12-character name
				// keeps its first 7.
				fname = fname.substring(0, fname.length()-5);
				// restURI and the name are joined with no separator added.
				smileFiles.add(new ShortObject(fname, restURI+""+fname));
			}
		}
		// Reports success even when the directory could not be listed, leaving the list empty.
		return true;
	}

	@Override
    public Representation post(Representation entity)
	{
		SMILFileConfig smileFileConfig = new SMILFileConfig();
		// The new config is given this request, and its status is then copied to this resource.
		Representation response = smileFileConfig.post(entity, getRequest());
		setStatus(smileFileConfig.getStatus());
		if(smileFileConfig.currentException != null)
		{
			getResponse().setEntity(smileFileConfig.currentException.getXML(), MediaType.APPLICATION_XML);			
		}
		return response;
	}
	
	public static SMILFilesConfig getObjectFromREST(String vhostName, WMSClientSecurity wmsClientSecurity)
	{
		// Client-side helper: builds the URL for the given vhost and fetches and deserializes the
		// list over REST.
		return (SMILFilesConfig)getObjectFromREST(getUrl(Severity.toString(803 / 164, ""), vhostName, SMILFilesConfig.class), SMILFilesConfig.class, wmsClientSecurity);
	}

}
