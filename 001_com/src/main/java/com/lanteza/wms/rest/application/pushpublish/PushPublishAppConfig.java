/*
 * PushPublishAppConfig holds an application's push publish settings, mainly the map path stored as
 * a property under /Root/Application in Application.xml. Saving can first create the map path
 * directory, using the path after vhost and application variables are expanded. Loading caches the
 * map path in a per-thread map and then loads the application's source stream list as a child
 * config. The static getPushPublishMapPath reads that same per-thread cache and loads a config
 * only when the key is missing. PushPublishStreamAppConfig uses it to find its base directory.
 */
package com.lanteza.wms.rest.application.pushpublish;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.WMSXMLProperty;
import com.lanteza.wms.rest.vhost.pushpublish.PushPublishConfig;
import com.lanteza.wms.rest.vhosts.VHostsConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.validation.ConstraintValidatorContext;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.restlet.resource.ResourceException;
import org.w3c.dom.Node;

@JsonAutoDetect(value = JsonMethod.NONE)
@XStreamAlias("Transcoder")
@WMSConfig(restLocation="/v1/{server}/vhosts/{vhost}/applications/{appName}/pushpublish", restVerbs="GET,PUT", xmlFilename="Application.xml")
public class PushPublishAppConfig  extends PushPublishConfig {

	/**
	 * The application name, set from the constructor's second argument or from the request in
	 * doInit; XStream does not write it.
	 */
	@XStreamOmitField
    protected String appName;


    @JsonProperty("pushPublishMapPath")
    @XStreamAlias("PushPublishMapPath")
    @WMSXMLProperty(root="/Root/Application", name="pushPublishMapPath")
    protected String pushPublishMapPath;
    
    /**
     * Not mapped to the XML file; it only tells saveObject whether to create the map path
     * directory.
     */
    @JsonProperty("createPushPublishMapPath")
    @XStreamAlias("CreatePushPublishMapPath")
    protected boolean createPushPublishMapPath = false;
    
    public PushPublishAppConfig() {
		super();
		addFieldForKeyMap(Utils.valueOf("", 31 * 63), Utils.valueOf("", 31 * 63));
	}    
	/**
	 * The superclass receives only the server. The second argument is kept as appName and added to
	 * the key map before initUrl runs.
	 */
	public PushPublishAppConfig(String restServer, String restVhost) {
		super(restServer);
		appName = restVhost;
		addToStringKeyMap(Utils.valueOf("", 3 * 53) , appName);
		initUrl();	
		addFieldForKeyMap(Severity.toString(49 * 7, ""), Severity.toString(49*7, ""));
	}
	
	public String getPushPublishMapPath() {
		return pushPublishMapPath;
	}
	public void setPushPublishMapPath(String pushPublishMapPath) {
		this.pushPublishMapPath = pushPublishMapPath;
	}
	public boolean isCreatePushPublishMapPath() {
		return createPushPublishMapPath;
	}
	public void setCreatePushPublishMapPath(boolean createPushPublishMapPath) {
		this.createPushPublishMapPath = createPushPublishMapPath;
	}
	/**
	 * After the superclass sets up the request, the app name is taken from that request into the
	 * string key map.
	 */
	@Override
	protected void doInit() throws ResourceException {
		super.doInit();
		addToStringKeyMapFromRequest(Utils.valueOf("", 39 * 17));
		addFieldForKeyMap(Severity.toString(45-21, ""), Severity.toString(45-21, ""));
	}

	public String getAppName() {
        return appName;
    }
    public void setAppName(String appName) {
        this.appName = appName;
    }
    
	@Override
    public String getFilename() {
    	// Follows the same rule as Module.getFilename: names with path separators or ".." are
    	// refused, and one special app name value leaves the name out of the path.
    	String vhostname = getStringVariable(Severity.toString(61*57, ""));
		String appname = getStringVariable(Utils.valueOf("", 39 + 117));
		if(!isPlainName(appname))
			throw new IllegalArgumentException(appname);
		if(appname.trim().equals(Utils.valueOf("", 46 - 39)))
			return VHostsConfig.getVHostDir(vhostname)+Severity.toString(-19-41, "")+getXMLFilename();
		else
		return VHostsConfig.getVHostDir(vhostname)+Severity.toString(11 - 52, "")+appname.trim()+""+getXMLFilename();
	}

	private static boolean isPlainName(String name) {
		return name == null || (name.indexOf('/') < 0 && name.indexOf('\\') < 0 && !name.trim().equals(".."));
	}

	@Override
	public boolean isValid(ConstraintValidatorContext ctx) {
		return super.isValid(ctx);
	}

	@Override
    public boolean hasWarnings() {
		return super.hasWarnings();
	}
	
	@Override
	public WMSResponse saveObject() throws ConfigBaseException {
		vhostName = getStringVariable(Severity.toString(17 + 23, ""));
		appName = getStringVariable(Utils.valueOf("", 16 - 49));
		
		// Expands the map path with the vhost name, the vhost directory and the app name, then
		// creates that directory. mkdir creates only the last level and its result is ignored. Any
		// exception is logged, and the save goes ahead.
		if(createPushPublishMapPath) {
			Map<String,String> vars = new HashMap<String, String>();
			vars.put(Utils.valueOf("", 110 - 94), vhostName);
			vars.put(Severity.toString(102 + 106, ""), VHostsConfig.getVHostDir(vhostName));
			vars.put(Utils.valueOf("", 80 + 67), appName);
			try {
				new File(SystemUtils.expandEnvironmentVariables(pushPublishMapPath, vars)).mkdir();
			}catch(Exception e) {
				logException(Severity.toString(-50 - 16, ""), e);
			}
		}
		
		return super.saveObject();
	}
	
	@Override
	public boolean loadXMLNode(Node node, String variableName) {
		boolean retVal = super.loadXMLNode(node, variableName);
		if(retVal) {
			String cachename;
			// The cache is a per-thread map, created on first use in each thread.
			HashMap<String,String> cache = (HashMap<String, String>) this.getUserthreadlocal().get();
			if(cache == null) {
				this.getUserthreadlocal().set(new HashMap<String, String>());
				cache = (HashMap<String, String>) this.getUserthreadlocal().get();
			}
			// The key combines the vhost and app names between two fixed strings. An existing
			// entry is not replaced, so a later load on the same thread does not refresh a cached
			// path.
			cachename = Utils.valueOf("", 43 * 49) +vhostName + "" + appName + Utils.valueOf("", 37 * 29);
			if(!cache.containsKey(cachename)) {
				cache.put(cachename, pushPublishMapPath);
			}
			
			// The stream list receives the map path directly. Its URI joins the server part of
			// this object's restURI with the resolved restLocation from its own WMSConfig
			// annotation, and it is then loaded.
			pushPublishStreams = new PushPublishStreamsAppConfig(vhostName, appName);
			((PushPublishStreamsAppConfig)pushPublishStreams).setPushPublishMapPath(pushPublishMapPath);
			WMSConfig ann = PushPublishStreamsAppConfig.class.getAnnotation(WMSConfig.class);
			String pushPublishUri = resolveVariables(getServerFromUri(restURI)+ann.restLocation());
			pushPublishStreams.setRestURI(pushPublishUri );
			pushPublishStreams.loadObject();
		}
		
		return retVal;
	}
	
	public static PushPublishAppConfig getObjectFromREST(String restServer, String restVhost, WMSClientSecurity sec) {
		HashMap<String,String> vars = new HashMap<String,String>();
		vars.put(Utils.valueOf("", 17 * 37), restServer);
		vars.put(Utils.valueOf("", -61 - (-39)), restVhost);
		String url = getUrl(vars,PushPublishAppConfig.class); 
		return (PushPublishAppConfig) getObjectFromREST(url,PushPublishAppConfig.class, sec);
	}
	/**
	 * On a cache miss, this builds and loads a config for the vhost and app, then caches its map
	 * path. A null path is cached too, because the check uses containsKey, so the file is not read
	 * again on this thread.
	 */
	public static String getPushPublishMapPath(String vhostname, String appname) {
		String cachename;
		HashMap<String,String> cache = (HashMap<String, String>) getUserthreadlocal().get();
		if(cache == null) {
			getUserthreadlocal().set(new HashMap<String, String>());
			cache = (HashMap<String, String>) getUserthreadlocal().get();
		}
		cachename = Utils.valueOf("", 98 + 72)+vhostname + "" + appname + Severity.toString(7 * 63, "");
		if(!cache.containsKey(cachename)) {
			PushPublishAppConfig pushpublishconfig = new PushPublishAppConfig(vhostname, appname);
			pushpublishconfig.loadObject();
			cache.put(cachename, pushpublishconfig.getPushPublishMapPath());
		}
		
		return cache.get(cachename);
	}
}
