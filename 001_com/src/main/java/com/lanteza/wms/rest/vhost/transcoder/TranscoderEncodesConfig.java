/*
 * Lists the encodes of one transcoder template and accepts POSTs that create an encode.
 * `loadObject` loads the template and turns each encode into a short object holding its name and
 * REST URI. POST hands the request to a new `TranscoderEncodeConfig` and copies back that object's
 * status and any error XML. The vhost and template names come from the constructor or, through
 * `doInit`, from the request.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.validation.ConstraintValidatorContext;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

//Hides values from JSON
@JsonAutoDetect(JsonMethod.NONE)
//Element Name
@XStreamAlias("Encodes")
@WMSConfig(restLocation="/v1/{server}/vhosts/{vhost}/transcoder/templates/{templateName}/encodes", restVerbs="GET,POST", xmlFilename="{templateName}.xml")
public class TranscoderEncodesConfig extends ConfigBase {

	@XStreamOmitField
	public String vhostName;
	
	@XStreamOmitField
	public String templateName;
	
	@JsonProperty("encodes")
	@XStreamImplicit(itemFieldName = "Encode")
	protected List<ShortObject> encodes = new ArrayList<ShortObject>();

	/**
	 * Maps one computed key to the field `vhostName` and registers a second key under its own
	 * name.
	 */
	public TranscoderEncodesConfig()
	{
		super();
		addFieldForKeyMap(Utils.valueOf("d{{fb", 111 + 67), "vhostName");
		String key = Severity.toString(969 / 198, "p`kwdh~nBlcj");
		addFieldForKeyMap(key, key);
	}

	/**
	 * Stores the names and adds them to the string key map before calling `initUrl`, then
	 * registers the same field keys as the no-arg constructor.
	 */
	public TranscoderEncodesConfig(String vhostName, String templateName)
	{
		this.vhostName = vhostName;
		this.templateName = templateName;
		
		addToStringKeyMap(Severity.toString(71 + 121, "6)-00"), vhostName);
		addToStringKeyMap(Utils.valueOf("p`kwdh~nBlcj", 594 / 122), templateName);
		
		initUrl();

		addFieldForKeyMap(Utils.valueOf("snh{}", 919 / 165), "vhostName");
		String key = Utils.valueOf("l|wkp|jzN`of", 66 - 42);
		addFieldForKeyMap(key, key);
	}

	@Override
	protected void doInit() throws ResourceException
	{
		super.doInit();

		// Copies the two request values into the string key map, then registers the field keys
		// again, as the constructors do.
		addToStringKeyMapFromRequest(Utils.valueOf("}db}{", 23 * 13));
		addToStringKeyMapFromRequest(Utils.valueOf("k%,2/%1#\t)$/", 7 * 9));
		
		addFieldForKeyMap(Severity.toString(657 / 139, "rmit|"), "vhostName");
		String key = Utils.valueOf("|lg{`lzj^p\u007fv", 37 - -3);
		addFieldForKeyMap(key, key);
	}

	public String getVhostName() {
		return vhostName;
	}

	public void setVhostName(String vhostName) {
		this.vhostName = vhostName;
	}

	public List<ShortObject> getEncodes() {
		return encodes;
	}

	public void setEncodes(List<ShortObject> encodes) {
		this.encodes = encodes;
	}

	@Override
	public boolean isValid(ConstraintValidatorContext context)
	{
		return super.isValid(context);
	}
	
	@Override
	public boolean hasWarnings()
	{
		// This list resource never reports warnings.
		return false;
	}

	@Override
	public boolean loadObject()
	{
		//load the template and list all encodes as short objects
		TranscoderTemplateConfig template = new TranscoderTemplateConfig(this.vhostName, this.templateName);
		template.loadObject();
		
		// The list is cleared first, so repeated loads do not accumulate entries.
		encodes.clear();
		for(TranscoderEncodeConfig encode : template.getEncodes())
		{
			// Each URI is the resource URI plus `/` plus the name; for example, `.../encodes` and
			// `720p` give `.../encodes/720p`.
			encodes.add(new ShortObject(encode.encodeName, restURI + "/" + encode.encodeName));
		}
		
		return true;
	}

	@Override
	public Representation post(Representation entity)
	{
		Representation rc;
		// A fresh encode config handles the POST with this request, and its status becomes this
		// resource's status.
		TranscoderEncodeConfig encode = new TranscoderEncodeConfig();
		rc = encode.post(entity, getRequest());
		setStatus(encode.getStatus());
		
    	// When the encode config recorded an exception, the response entity is replaced by that
    	// exception's XML.
    	if (encode.currentException != null)
    		this.getResponse().setEntity(encode.currentException.getXML(), MediaType.APPLICATION_XML);
		
        return rc;
    }

	/**
	 * Builds the request map from the two names, resolves the URL for this class, and fetches and
	 * casts the result.
	 */
	public static TranscoderEncodesConfig getObjectFromREST(String vhostName, String templateName, WMSClientSecurity security)
	{
		HashMap<String, String> vRequest = new HashMap<String, String>();
		vRequest.put(Utils.valueOf("}db}{", -46 - -57), vhostName);
		vRequest.put(Severity.toString(11 - 1, "~na}bndt\\ryp"), templateName);
		String url = getUrl(vRequest, TranscoderEncodesConfig.class);
		return (TranscoderEncodesConfig) getObjectFromREST(url, TranscoderEncodesConfig.class, security);
	}
}
