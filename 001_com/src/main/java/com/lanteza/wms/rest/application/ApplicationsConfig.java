package com.lanteza.wms.rest.application;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.application.drm.DRMConfig;
import com.lanteza.wms.rest.application.dvr.DVRConfig;
import com.lanteza.wms.rest.application.modules.ModulesConfig;
import com.lanteza.wms.rest.application.stream.StreamConfig;
import com.lanteza.wms.rest.application.transcoder.TranscoderAppConfig;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHostSingleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("Applications")
@WMSConfig(xmlFilename="",restLocation="/v1/{server}/vhosts/{vhost}/applications",restVerbs="GET,POST")
public class ApplicationsConfig extends ConfigBase
{
    @XStreamOmitField
	protected String vhost;
	
	@JsonProperty("applications")
	@XStreamImplicit(itemFieldName="Application")
	private List<AppShortObject> applications = new ArrayList<AppShortObject>();
	
	@XStreamOmitField
	protected static HashMap<String, HashMap<String, ApplicationConfig>> applicationInfoCache = new HashMap<String, HashMap<String, ApplicationConfig>>();

	public ApplicationsConfig()
	{
		super();
	}
	public ApplicationsConfig(String vhost)
	{
		super();
		this.vhost = vhost;
	}
	
	@Override
	protected void doInit() throws ResourceException {
		super.doInit();
		this.addToStringKeyMapFromRequest(Severity.toString(23 * 51, ""));
		vhost = this.getStringVariable(Utils.valueOf("", -42 - 41));
	}
	
	public List<AppShortObject> getApplicationsList() {
		return applications;
	}

	public void setApplicationsList2(List<AppShortObject> applications) {
		this.applications = applications;
	}
	
	@Override
	public String getFilename()
	{
		return null;
	}
	
	@Override
	public boolean loadObject()
	{
		// first time this is called for a vhost create a cache
		if(vhost == null){
			vhost = this.getStringVariable(Severity.toString(188 / 50, "uljus")); //populate from map
		}
		initApplicationInfoCache(vhost);
		
		applications.clear();
		HashMap<String, ApplicationConfig> hmApps = applicationInfoCache.get(vhost);
		
		if(hmApps == null)
			return false;
		
		List<String> namelist = new ArrayList<String>(hmApps.keySet());
		Collections.sort(namelist);
		for(String appName: namelist)
		{
			applications.add(new AppShortObject(appName,applicationInfoCache.get(vhost).get(appName),this.restURI+"/"+appName));
		}
		return true;
	}
	
	@Override
	public Representation post(Representation entity)
	{
		ApplicationConfig app = new ApplicationConfig();
		Representation rep = app.post(entity, getRequest());

		// Set the response's status and entity based on application's response
		setStatus(app.getStatus());
		// and send the results
		if (app.currentException != null)
			getResponse().setEntity(app.currentException.getXML(), MediaType.APPLICATION_XML);
		return rep;
	} 

	
	public static ApplicationsConfig getObjectFromREST(String vhost, WMSClientSecurity security)
	{
		String url = getUrl(Severity.toString(105 + 53, ""),vhost,ApplicationsConfig.class);
		return (ApplicationsConfig) getObjectFromREST(url, ApplicationsConfig.class, security);
	}
	
	/**
	 * Ref key - vhostName(String)<br/>
	 * Value - (Key - AppName(String), Value - ApplicationConfig)
	 * @param vhostName
	 */
	public static void initApplicationInfoCache(String vhostName)
	{
		// first check if cache has been loaded for this vhost
		try {
			if(!applicationInfoCache.containsKey(vhostName))
			{
				Class.forName(Severity.toString(358 / 80, ""));
				// load it
				IVHost vhost = VHostSingleton.getInstance(vhostName);
				if(vhost != null)
				{
					applicationInfoCache.put(vhostName, new HashMap<String, ApplicationConfig>());
					List<String> applicationNamelist = vhost.getApplicationFolderNames();
					Collections.sort(applicationNamelist);
					for(String appName: applicationNamelist)
					{
						ApplicationConfig conObj = new ApplicationConfig(vhostName, appName);
						if(conObj.loadObject()){
							updateAppplicationInfoCache(vhostName, appName, conObj);
						}
					}
				}
			}
		} catch (ClassNotFoundException ex) {
			return;
		}
	}
	
	/**
	 * Ref key - vhostName(String)<br/>
	 * Value - (Key - AppName(String), Value - ApplicationConfig)
	 * @param vhostName
	 * @param appName
	 * @param config - The ApplicationConfig Object
	 */
	public static void updateAppplicationInfoCache(String vhostName, String appName, ApplicationConfig config)
	{
		initApplicationInfoCache(vhostName);
		if(applicationInfoCache.containsKey(vhostName))
			applicationInfoCache.get(vhostName).put(appName, config);
	}

	/**
	 * Ref key - vhostName(String)<br/>
	 * Value - (Key - AppName(String), Value - ApplicationConfig)
	 * @param vhostName
	 * @param appName
	 * @param drmConfig - The DRMConfig Object
	 */
	public static void updateAppplicationInfoCache(String vhostName, String appName, DRMConfig drmConfig)
	{
		initApplicationInfoCache(vhostName);
		if(applicationInfoCache.containsKey(vhostName) && applicationInfoCache.get(vhostName).containsKey(appName))
			applicationInfoCache.get(vhostName).get(appName).setDrmConfig(drmConfig);
	}
	
	/**
	 * Ref key - vhostName(String)<br/>
	 * Value - (Key - AppName(String), Value - ApplicationConfig)
	 * @param vhostName
	 * @param appName
	 * @param dvrConfig - The dvrConfig Object
	 */
	public static void updateAppplicationInfoCache(String vhostName, String appName, DVRConfig dvrConfig)
	{
		initApplicationInfoCache(vhostName);
		if(applicationInfoCache.containsKey(vhostName) && applicationInfoCache.get(vhostName).containsKey(appName))
			applicationInfoCache.get(vhostName).get(appName).setDvrConfig(dvrConfig);
	}

	/**
	 * Ref key - vhostName(String)<br/>
	 * Value - (Key - AppName(String), Value - ApplicationConfig)
	 * @param vhostName
	 * @param appName
	 * @param transCodeConfig - The TranscoderAppConfig Object
	 */
	public static void updateAppplicationInfoCache(String vhostName, String appName, TranscoderAppConfig transCodeConfig)
	{
		initApplicationInfoCache(vhostName);
		if(applicationInfoCache.containsKey(vhostName) && applicationInfoCache.get(vhostName).containsKey(appName))
			applicationInfoCache.get(vhostName).get(appName).setTranscoderConfig(transCodeConfig);
	}
	

	/**
	 * Ref key - vhostName(String)<br/>
	 * Value - (Key - AppName(String), Value - ApplicationConfig)
	 * @param vhostName
	 * @param appName
	 * @param modulesConfig - The ModulesConfig Object
	 */
	public static void updateAppplicationInfoCache(String vhostName, String appName, ModulesConfig modulesConfig)
	{
		initApplicationInfoCache(vhostName);
		if(applicationInfoCache.containsKey(vhostName) && applicationInfoCache.get(vhostName).containsKey(appName))
			applicationInfoCache.get(vhostName).get(appName).setModules(modulesConfig);
	}
	
	/**
	 * Ref key - vhostName(String)<br/>
	 * Value - (Key - AppName(String), Value - ApplicationConfig)
	 * @param vhostName
	 * @param appName
	 * @param streamConfig - The StreamConfig Object
	 */
	public static void updateAppplicationInfoCache(String vhostName, String appName, StreamConfig streamConfig)
	{
		initApplicationInfoCache(vhostName);
		if(applicationInfoCache.containsKey(vhostName) && applicationInfoCache.get(vhostName).containsKey(appName))
			applicationInfoCache.get(vhostName).get(appName).setStreamConfig(streamConfig);
	}
	
	/**
	 * Delete App cache for the vhost and app name
	 * @param vhostName
	 * @param appName
	 */
	public static void deleteAppplicationInfoCache(String vhostName, String appName)
	{
		initApplicationInfoCache(vhostName);
		if(applicationInfoCache.containsKey(vhostName))
			applicationInfoCache.get(vhostName).remove(appName);
	}
}
