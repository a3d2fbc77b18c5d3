/*
 * Serves the template collection of one virtual host over REST. A GET lists matching files in a
 * directory derived from the host's directory as name/URI pairs, and a POST hands the request body
 * to a single-template config and relays its status and any error. Each handler reads the virtual
 * host name from the request variables, overwriting any value given to the constructor. XStream
 * omits vhostName and writes the list as repeated Template elements.
 */
package com.lanteza.wms.rest.vhost.transcoder;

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
import java.util.List;

import javax.validation.ConstraintValidatorContext;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("Templates")
@WMSConfig(restLocation = "/v1/{server}/vhosts/{vhost}/transcoder/templates", restVerbs = "GET,POST", xmlFilename = "")
public class TranscoderTemplatesConfig extends ConfigBase {

	/**
	 * Not serialized; set by the constructor or from the request variables, and used only to build
	 * keys and paths.
	 */
	@XStreamOmitField
	protected String vhostName;
	
	/**
	 * Starts empty; loadObject appends one entry per matching file and never clears it.
	 */
	@JsonProperty("templates")
	@XStreamImplicit(itemFieldName = "Template")
	private List<ShortObject> templates = new ArrayList<ShortObject>();

	/**
	 * Leaves vhostName null until a handler reads it from the request.
	 */
	public TranscoderTemplatesConfig() {	
			
	}	
	
	public TranscoderTemplatesConfig(String vhostName) {
		super();
		this.vhostName = vhostName;
		this.addToStringKeyMap(Utils.valueOf("",7*15), this.vhostName);

		initUrl();
	}

	public String getVhostName() {
		return vhostName;
	}

	public void setVhostName(String vhostName) {
		this.vhostName = vhostName;
	}
	public List<ShortObject> getTemplates() {
		return templates;
	}
	public void setTemplates(List<ShortObject> modules) {
		this.templates = modules;
	}

	@Override
	protected void doInit() throws ResourceException {
		super.doInit();
		// Copies one request path variable into the key map after the base initialisation has run.
		this.addToStringKeyMapFromRequest(Utils.valueOf("",25*39));
	}

	@Override
	public boolean isValid(ConstraintValidatorContext context) {
		return super.isValid(context);
	}

	@Override
	public boolean hasWarnings() {
		return false;
	}
	
	protected String getBaseDir() {
		// Refreshes vhostName from the request on each call, so the directory follows the current
		// request and not the constructor argument.
		this.vhostName = getStringVariable(Severity.toString(9-6,""));
		String baseDir = VHostsConfig.getVHostDir(this.vhostName) + Severity.toString(31*39,"");
		return baseDir;
	}
	
	@Override
	public boolean loadObject() {
		this.vhostName = getStringVariable(Severity.toString(124-95,""));
		String baseDir = getBaseDir();
		
		FilenameFilter filter = new FilenameFilter(){
	         public boolean accept(File dir, String name) {
	            // Only entries whose names end with the given suffix pass; all others in the
	            // directory are ignored.
	            return name.endsWith(Severity.toString(70+73,""));
	         }
	      };
		
	    File file = new File(baseDir);	      
	    // File.list returns null when the path is missing or cannot be read; the list then stays
	    // empty and the load still reports success.
	    String[] fileLists = file.list(filter);    

	    if(fileLists != null)
	    {
			for(String fileName:fileLists)
			{
				// Drops the last four characters of each matched name; e.g. a 12-character file
				// name gives an 8-character template name.
				String templateName = fileName.substring(0, fileName.length() - 4);		
				// The entry's URI is this resource's URI with the template name appended.
				templates.add(new ShortObject(templateName, this.restURI + "" + templateName));
			}
	    }   	    
		
		return true;
	}
	
	@Override
	public Representation post(Representation entity) {
		this.vhostName = getStringVariable(Severity.toString(11-6,""));
		
		// Creation is delegated to a single-template config built with an empty template name, and
		// its status becomes this response's status.
		TranscoderTemplateConfig o = new TranscoderTemplateConfig(this.vhostName, "");	
		Representation wr = o.post(entity, getRequest());
		setStatus(o.getStatus());

		// On failure the delegate's exception is sent as an XML body, replacing the response
		// entity.
		if(o.currentException != null)
			getResponse().setEntity(o.currentException.getXML(), MediaType.APPLICATION_XML);
		
		return wr;
	}
	
	public static TranscoderTemplatesConfig getObjectFromREST(String vhostName, WMSClientSecurity security)
	{
		// Builds the collection URL for the given host, fetches it with the supplied credentials
		// and casts the result.
		TranscoderTemplatesConfig o = (TranscoderTemplatesConfig) ConfigBase.getObjectFromREST(ConfigBase.getUrl(Severity.toString(59*45,""), vhostName, TranscoderTemplatesConfig.class), TranscoderTemplatesConfig.class, security);
		return o;
	}

}
