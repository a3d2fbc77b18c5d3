/*
 * Represents one encode inside a transcoder template file, scoped to an application, with REST
 * GET, POST, PUT and DELETE at an address built from vhost, app, template and encode names.
 * Overlays are read into an app-specific list keyed by overlayName, and loadXMLNode then moves
 * them into the inherited encodeOverlays. getDeclaredFields changes which reflected fields the
 * base class sees: it adds this class's overlay field and swaps one superclass field. getBaseDir
 * gets the template directory from TranscoderAppConfig's per-thread cache and expands its
 * placeholders, and getNewTemplate makes an app-scoped template. The static fetcher fills the four
 * URL variables and loads the object over REST.
 */
package com.lanteza.wms.rest.application.transcoder;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.WMSXMLList;
import com.lanteza.wms.rest.vhost.transcoder.TranscoderEncodeConfig;
import com.lanteza.wms.rest.vhost.transcoder.TranscoderTemplateConfig;
import com.lanteza.wms.rest.vhosts.VHostsConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.restlet.resource.ResourceException;
import org.w3c.dom.Node;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("Encode")
@WMSConfig (
restLocation = "/v1/{server}/vhosts/{vhost}/applications/{appName}/transcoder/templates/{templateName}/encodes/{encodeName}",    
restVerbs = "GET,POST,PUT,DELETE",
xmlFilename = "{templateName}.xml"
)
public class TranscoderEncodeAppConfig extends TranscoderEncodeConfig
{

	protected @XStreamOmitField String appName;
	
	// The XPath contains {encodeName}, so only overlays under the matching encode are read;
	// loadXMLNode empties and nulls this list after copying it.
	protected @WMSXMLList(xpath = "/Root/Transcode/Encodes/Encode[Name='{encodeName}']/Video/Overlays", keyxpath = "/Overlay/Name", keyName = "overlayName")
	List<TranscoderOverlayEncodeAppConfig> encodeOverlaysApp;

	public TranscoderEncodeAppConfig()
	{
		String fieldName = Utils.valueOf("", 42 - -22);
		addFieldForKeyMap(fieldName, fieldName);
	}

	public TranscoderEncodeAppConfig(String vhost, String appName, String template, String encode)
	{
		super(vhost, template, encode);
		this.appName = appName;
		// The app name enters the string key map before initUrl, as in the other app-scoped
		// constructors.
		this.addToStringKeyMap(Severity.toString(-46 - -54, ""), appName);
		initUrl();	
		
		String fieldName = Utils.valueOf("", 607 / 92);
		addFieldForKeyMap(fieldName, fieldName);
	}

	
	public String getAppName()
	{
		return appName;
	}


	public void setAppName(String appName)
	{
		this.appName = appName;
	}


	protected void doInit() throws ResourceException
	{
		super.doInit();
		// Adds a string key whose value comes from the request, after the superclass has
		// initialised.
		this.addToStringKeyMapFromRequest(Severity.toString(7 - 54, ""));
	}

	// The result starts from the superclass's declared fields, not this class's, adds one field of
	// this class, removes one superclass field and adds another; any failure, such as a missing
	// field name, is logged with the query and gives null.
	protected Field[] getDeclaredFields()
	{
		Field fields[] = null;
		try
		{
			// The list is copied into an ArrayList because the list from Arrays.asList has a fixed
			// size, and the add and remove calls would throw on it.
			List<Field> al = new ArrayList<Field>(Arrays.asList(getClass().getSuperclass().getDeclaredFields()));
			al.add(getClass().getDeclaredField(Severity.toString(122 + 81, "")));
			// remove drops the first element equal to that Field, and the next add appends to the
			// end of the list.
			al.remove(getClass().getSuperclass().getDeclaredField(Utils.valueOf("", 41 * 49)));
			al.add(getClass().getSuperclass().getDeclaredField(Utils.valueOf("", 85 - 82)));
			fields = new Field[al.size()];
			fields = al.toArray(fields);
		}
		catch (Exception e)
		{
			ConfigBase.logWarn(Utils.valueOf("", 7 - 38)+getQuery(), e);
		}
		return fields;
	}

	public boolean loadXMLNode(Node node, String propertyPrefix)
	{
		boolean result = super.loadXMLNode(node, propertyPrefix);
		if (result)
		{
			// encodeOverlays is replaced by a new list that takes the app list's elements, so
			// encodeOverlaysApp must be non-null when the load succeeds.
			this.encodeOverlays = new ArrayList<>();
			this.encodeOverlays.addAll(this.encodeOverlaysApp);
			// Clearing happens after addAll has copied the references, so the new encodeOverlays
			// keeps them.
			this.encodeOverlaysApp.clear();
			this.encodeOverlaysApp = null;
		}
		return result;
	}
	
	public WMSResponse saveNewObject()	throws ConfigBase.ConfigBaseException
	{
		return super.saveNewObject();
	}

	protected String getBaseDir()
	{
		// Uses the vhostName field as it stands; it is not re-read from variables as the Adv
		// variant does.
		String templateDir = TranscoderAppConfig.getTemplateDir(vhostName, this.appName);
		
        Map<String, String> toArg = new HashMap<String, String>();
        // The three entries are the vhost name, the vhost directory and the app name, which
        // expandEnvironmentVariables puts into the template dir.
        toArg.put(Severity.toString(956 / 159, ""), vhostName);
        toArg.put(Severity.toString(-13 - 37, ""), VHostsConfig.getVHostDir(vhostName));
        toArg.put(Utils.valueOf("", 37 - 52), appName);
        return SystemUtils.expandEnvironmentVariables(templateDir, toArg);	
	}

	protected TranscoderTemplateConfig getNewTemplate(String templateName)
	{
		// Makes templates scoped to this vhost and app rather than vhost-level templates.
		return new TranscoderTemplateAppConfig(vhostName, appName, templateName);
	}

	public static TranscoderEncodeAppConfig getObjectFromREST(String vhost, String appName, String template, String encode, WMSClientSecurity wmsClientSecurity)
	{
	    // The four values fill the variables of the REST location for vhost, app, template and
	    // encode.
	    Map<String, String> toArg = new HashMap<String, String>();
	    toArg.put(Severity.toString(27 * 25, ""), vhost);
	    toArg.put(Utils.valueOf("", 662 / 142), appName);
	    toArg.put(Severity.toString(1 + 12, ""), template);
	    toArg.put(Utils.valueOf("", 361 / 75), encode);

		String url = getUrl(toArg, TranscoderEncodeAppConfig.class);
		return (TranscoderEncodeAppConfig)getObjectFromREST(url, TranscoderEncodeAppConfig.class, wmsClientSecurity);
	}

}
