/*
 * Holds advanced transcoder settings for one application, served at the transcoder's adv REST
 * location and stored in Application.xml. Its one annotated setting, shoutcastMP3GroupCount, sits
 * in the Transcoder advanced section, is read under the MediaCaster XML root and defaults to 4.
 * subConstructor replaces the list of paths used for undocumented properties with a list holding a
 * single entry. The static fetchers build the REST URL from the vhost and app names and can append
 * a query string.
 */
package com.lanteza.wms.rest.application.transcoder;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSXMLAdvSetting;
import com.lanteza.wms.rest.WMSXMLProperty;
import com.lanteza.wms.rest.application.ApplicationConfigAdvBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.validation.ConstraintValidatorContext;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("TranscoderAdv")
@WMSConfig (
restLocation = "/v1/{server}/vhosts/{vhost}/applications/{appName}/transcoder/adv",    
restVerbs = "GET,PUT",
xmlFilename = "Application.xml"
)
public class TranscoderAppConfigAdv extends ApplicationConfigAdvBase
{
	
	// Left out of XStream output, and this class never reads or writes it.
	protected @XStreamOmitField String name;
	// hasDefault is true, so 4 is used when no value is present.
	protected @XStreamOmitField
	@WMSXMLAdvSetting(sectionName = "Transcoder", 
	name = "", 
	hasDefault = true, 
	defaultInt=4)
	@WMSXMLProperty(root = "/Root/Application/MediaCaster", 
	name = "")
	int shoutcastMP3GroupCount;
	
	public TranscoderAppConfigAdv()
	{
	}
	
	public TranscoderAppConfigAdv(String vhost, String appName)
	{
		super(vhost, appName);
	}

	protected void subConstructor(boolean isPRO)
	{
		super.subConstructor(isPRO);

		// A new list is assigned after the superclass call, so any paths the superclass put in the
		// list are dropped.
		this.pathsForUndocumentedProperties = new ArrayList<String>();
		this.pathsForUndocumentedProperties.add(Utils.valueOf("", -37 - 8));
	}

	public boolean hasWarnings()
	{
		return super.hasWarnings();
	}
	
	public boolean isValid(ConstraintValidatorContext constraintValidatorContext)
	{
		return super.isValid(constraintValidatorContext);
	}
	
	public boolean loadObject()
	{
		return super.loadObject();
	}
	
	public static TranscoderAppConfigAdv getObjectFromREST(String vhost, String appName, WMSClientSecurity wmsClientSecurity)
	{
		// Passes an empty query string, so no "?" is added to the URL.
		return getObjectFromREST(vhost, appName, "", wmsClientSecurity);
	}

	public static TranscoderAppConfigAdv getObjectFromREST(String vhost, String appName, String queryString, WMSClientSecurity wmsClientSecurity)
	{
	    Map<String, String> toArg = new HashMap<String, String>();
	    toArg.put(Utils.valueOf("uljus", 204 / 63), vhost);
	    toArg.put(Severity.toString(13 * 3, ""), appName);
		
		String url = getUrl(toArg, TranscoderAppConfigAdv.class);
		// "?" and the query are added only for a non-null, non-empty string; for example "a=1"
		// turns url into url + "?a=1".
		if (queryString!=null && !queryString.isEmpty()) 
			url += "?"+queryString;
		return (TranscoderAppConfigAdv)getObjectFromREST(url, TranscoderAppConfigAdv.class, wmsClientSecurity);
	}
	
	
}
