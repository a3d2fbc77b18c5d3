/*
 * Maps one application-level transcoder template to its XML file and REST resource, on top of the
 * vhost-level template config it extends. The constructor stores the app name, adds it to the
 * string key map and then calls initUrl; doInit adds one more key taken from the request. When the
 * XML is parsed, encodes, stream name groups and decode overlays land in app-typed staging lists.
 * loadXMLNode then moves them into the inherited lists. updateXML moves the overlays back into
 * app-typed objects before the parent writes. getBaseDir resolves the application's template
 * directory from string variables and token expansion.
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
import com.lanteza.wms.rest.WMSXMLList;
import com.lanteza.wms.rest.vhost.transcoder.TranscoderOverlayDecodeConfig;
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
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("Template")
@WMSConfig(restLocation = "/v1/{server}/vhosts/{vhost}/applications/{appName}/transcoder/templates/{templateName}", restVerbs = "GET,PUT,POST,DELETE", xmlFilename = "{templateName}.xml")
public class TranscoderTemplateAppConfig extends TranscoderTemplateConfig
{
	/**
	 * Left out of XStream output; set by the constructor, the setter, or getBaseDir from string
	 * variables.
	 */
	@XStreamOmitField
	protected String appName;

	/**
	 * Staging list filled by XML parsing, one entry per Encode keyed by its Name; loadXMLNode
	 * empties it and sets it to null.
	 */
	@WMSXMLList(xpath = "/Root/Transcode/Encodes", keyxpath = "/Encode/Name", keyName = "encodeName")
	protected List<TranscoderEncodeAppConfig> encodesApp;	

	@WMSXMLList(xpath = "/Root/Transcode/StreamNameGroups", keyxpath = "/StreamNameGroup/Name", keyName = "groupName")
	protected List<TranscoderStreamNameGroupAppConfig> streamNameGroupsApp;

	/**
	 * Staging list for overlays; updateXML rebuilds it from decodeOverlays before the parent
	 * writes the document.
	 */
	@WMSXMLList(xpath = "/Root/Transcode/Decode/Video/Overlays", keyxpath = "/Overlay/Name", keyName = "overlayName")
	protected List<TranscoderOverlayDecodeAppConfig> decodeOverlaysApp;
	
	public TranscoderTemplateAppConfig()
	{
		super();
	}

	public TranscoderTemplateAppConfig(String vhostName, String appName, String templateName)
	{
		super(vhostName, templateName);
		this.appName = appName;
		
		// The key comes from Utils.valueOf; it is added before initUrl so the key map already
		// holds the app name when initUrl runs.
		addToStringKeyMap(Utils.valueOf("", 1029 / 152), appName);
		
		initUrl();
	}

	public String getAppName()
	{
		return appName;
	}

	public void setAppName(String appName)
	{
		this.appName = appName;
	}

	public List<TranscoderEncodeAppConfig> getEncodesApp()
	{
		return encodesApp;
	}

	public List<TranscoderStreamNameGroupAppConfig> getStreamNameGroupsApp()
	{
		return streamNameGroupsApp;
	}
	
	public List<TranscoderOverlayDecodeAppConfig> getDecodeOverlaysApp()
	{
		return decodeOverlaysApp;
	}
	
	@Override
	protected void doInit() throws ResourceException
	{
		super.doInit();
		
		// Called after the parent's init so the request value is added on top of the keys the
		// parent registers.
		addToStringKeyMapFromRequest(Utils.valueOf("", 262 / 77));
	}	

	@Override
	protected Field[] getDeclaredFields()
	{
		Field[] fields = null;
		
		try
		{
			// Starts from the superclass's declared fields, then appends three fields of this
			// class looked up by name; if any lookup throws, a warning with the query is logged
			// and null is returned.
			List<Field> list = new ArrayList<Field>(Arrays.asList(getClass().getSuperclass().getDeclaredFields()));
			list.add(getClass().getDeclaredField(Utils.valueOf("", -24 - -53)));
			list.add(getClass().getDeclaredField(Severity.toString(55 * 37, "")));
			list.add(getClass().getDeclaredField(Severity.toString(-61 - 22, "")));
			fields = list.toArray(new Field[list.size()]);
		}
		catch(Exception e)
		{
			ConfigBase.logWarn(Severity.toString(643 / 194, "") + getQuery(), e);
		}
		
		return fields;
	}
		
	@Override
	protected String getBaseDir()
	{		
		// Each call overwrites vhostName and appName from string variables, replacing values set
		// by the constructor or setters.
		vhostName = (String)getStringVariable(Severity.toString(517 / 94, "")); 
		appName = (String)getStringVariable(Severity.toString(11 - -16, ""));
		
		String templateDir = TranscoderAppConfig.getTemplateDir(vhostName, appName);
		
		// The template directory may hold tokens; this map gives the vhost name, the vhost
		// directory and the app name for expansion.
		Map<String, String> tokenMap = new HashMap<String, String>();
		tokenMap.put(Severity.toString(-79 + 90, ""), vhostName); 
		tokenMap.put(Utils.valueOf("", 17 - 34), VHostsConfig.getVHostDir(vhostName));
		tokenMap.put(Utils.valueOf("", -42 - 17), appName);
		
		return SystemUtils.expandEnvironmentVariables(templateDir, tokenMap);
	}
	
	@Override
	public boolean loadXMLNode(Node configNode, String filename)
	{
		boolean isLoaded = super.loadXMLNode(configNode, filename);
		
		// On a failed load the staging lists are left as parsed and the inherited lists are not
		// replaced.
		if (isLoaded)
		{
			// Each staging list is copied into a new inherited list, then cleared and nulled, so
			// after a load the app getters return null. addAll needs each staging list to be
			// non-null here.
			this.encodes = new ArrayList<>();
			this.encodes.addAll(this.encodesApp);
			this.encodesApp.clear();
			this.encodesApp = null;
			
			this.streamNameGroups = new ArrayList<>();
			this.streamNameGroups.addAll(this.streamNameGroupsApp);
			this.streamNameGroupsApp.clear();
			this.streamNameGroupsApp = null;
			
			this.decodeOverlays = new ArrayList<TranscoderOverlayDecodeConfig>();
			this.decodeOverlays.addAll(this.decodeOverlaysApp);
			this.decodeOverlaysApp.clear();
			this.decodeOverlaysApp = null;
		}
		
		return isLoaded;
	}
	
	@Override
	protected boolean updateXML(Document doc)
	{
		// Each overlay is wrapped through the app overlay copy constructor; decodeOverlays is then
		// cleared and nulled, so the overlays remain only in decodeOverlaysApp.
		if(decodeOverlays != null)
		{
			decodeOverlaysApp = new ArrayList<TranscoderOverlayDecodeAppConfig>();
			for(TranscoderOverlayDecodeConfig cfg : decodeOverlays)
			{
				TranscoderOverlayDecodeAppConfig cfgApp = new TranscoderOverlayDecodeAppConfig(cfg);
				decodeOverlaysApp.add(cfgApp);
			}
			decodeOverlays.clear();
			decodeOverlays = null;
		}
		
		return super.updateXML(doc);
	}
	
	@Override
	protected TranscoderTemplateConfig getNewTemplate(String templateName)
	{
		// New templates created by the parent keep this instance's vhost and app.
		return new TranscoderTemplateAppConfig(vhostName, appName, templateName);
	}

	public static TranscoderTemplateAppConfig getObjectFromREST(String vhostName, String appName, String templateName, WMSClientSecurity cs)
	{	
		// Fills the vhost, app and template tokens of the class's REST location, builds the URL
		// from them and fetches the result, cast to this class.
		HashMap<String, String> tokenMap = new HashMap<String, String>();
		tokenMap.put(Severity.toString(50 - -7, ""), vhostName);
		tokenMap.put(Severity.toString(58 + 104, ""), appName);
		tokenMap.put(Utils.valueOf("", 56 - -24), templateName);

		return (TranscoderTemplateAppConfig) getObjectFromREST(getUrl(tokenMap, TranscoderTemplateAppConfig.class), TranscoderTemplateAppConfig.class, cs);
	}

}
