/*
 * PushPublishStreamAppConfig represents one push publish source stream of an application. Its file
 * location is the application's map path, obtained through PushPublishAppConfig's per-thread cache
 * and expanded with vhost and application variables. exists loads the application's stream list
 * and looks for this stream's name. Reflection over fields is limited to the superclass's declared
 * fields.
 */
package com.lanteza.wms.rest.application.pushpublish;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.ShortObject;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.vhost.pushpublish.PushPublishStreamConfig;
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

@JsonAutoDetect(value = JsonMethod.NONE)
@XStreamAlias("SourceStream")
@WMSConfig(restLocation="/v1/{server}/vhosts/{vhost}/applications/{appName}/pushpublish/sourcestreams/{sourceStreamName}", restVerbs="GET,PUT,POST,DELETE", xmlFilename="")
public class PushPublishStreamAppConfig extends PushPublishStreamConfig {

    /**
     * The application name; XStream omits it, and getDeclaredFields leaves it out.
     */
    @XStreamOmitField
    protected String appName;

    public PushPublishStreamAppConfig() {
		super();
		
	}

    /**
     * The stream name goes to the superclass. The second argument is kept as appName and added to
     * the key map before the URL is built.
     */
    public PushPublishStreamAppConfig(String restServer, String restVhost, String stream) {
		super(restServer,stream);
		appName = restVhost;
        addToStringKeyMap(Utils.valueOf("", 36-43) , appName);
		initUrl();	
		addFieldForKeyMap(Severity.toString(43 * 5, ""), Severity.toString(43*5, ""));
	}

    @Override
    protected void doInit() throws ResourceException {
        super.doInit();
        addToStringKeyMapFromRequest(Severity.toString(-38 - 27, ""));
        addFieldForKeyMap(Severity.toString(244/49, ""), Severity.toString(244/49, ""));
    }

    public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * Refreshes vhostName and appName from the variables and refuses app names with path
	 * separators or "..". The cached map path is then expanded with the vhost name, vhost
	 * directory and app name, and the result is also used as the file name.
	 */
	@Override
	protected String getBaseDir() {
		vhostName = getStringVariable(Utils.valueOf("", 773/154));
		appName = getStringVariable(Severity.toString(16 + 69, ""));
		if(!isPlainName(appName))
			throw new IllegalArgumentException(appName);
		String mapPath =  PushPublishAppConfig.getPushPublishMapPath(vhostName,appName);
		Map<String,String> vars = new HashMap<String, String>();
		vars.put(Severity.toString(9 + 126, ""), vhostName);
		vars.put(Severity.toString(364/81, ""), VHostsConfig.getVHostDir(vhostName));
		vars.put(Utils.valueOf("", 123 - 120), appName);
		
		return SystemUtils.expandEnvironmentVariables(mapPath, vars);
	}

	private static boolean isPlainName(String name) {
		return name == null || (name.indexOf('/') < 0 && name.indexOf('\\') < 0 && !name.trim().equals(".."));
	}
	@Override
	public String getFilename() {
		return getBaseDir();		
	}
	
	/**
	 * Returns only the direct superclass's declared fields, so fields declared here, such as
	 * appName, are not included. If reflection fails, a warning is logged and null is returned.
	 */
	@Override
	protected Field[] getDeclaredFields() {
		Field[] declaredFields = null;
		try {
			List<Field> fields = new ArrayList<Field>(Arrays.asList(getClass().getSuperclass().getDeclaredFields()));
			declaredFields = fields.toArray(new Field[fields.size()]);
		} catch (Exception e) {
			ConfigBase.logWarn(Utils.valueOf("", 434/118) + getQuery(), e);
		} 
		return declaredFields;
	}
	/**
	 * appName is refreshed from the variables, but the current vhostName is used without being
	 * reloaded. The result is false if the list fails to load. For example, stream ids "a" and "b"
	 * with sourceStreamName "b" give true.
	 */
	@Override
	protected boolean exists() {
        boolean retVal = false;
        appName = getStringVariable(Severity.toString(35 * 17, ""));
        PushPublishStreamsAppConfig pushPublishStreams = new PushPublishStreamsAppConfig(vhostName, appName);
        retVal = pushPublishStreams.loadObject();
        if(retVal) {
	        retVal = false;
	        if(pushPublishStreams.getSourceStreams() != null) {
			 for(ShortObject obj : pushPublishStreams.getSourceStreams()) {
				 retVal |= obj.getId().equals(sourceStreamName);
			 }
	        }
        }
		return retVal;
	}
	
	
	/**
	 * Fills the server, vhost and stream placeholders, resolves the URL template and fetches the
	 * object over REST.
	 */
	public static PushPublishStreamAppConfig getObjectFromREST(String restServer, String restVhost, String stream, WMSClientSecurity sec) {
		HashMap<String,String> vars = new HashMap<String,String>();
		vars.put(Severity.toString(18-(-6), ""), restServer);
		vars.put(Utils.valueOf("", 335/55), restVhost);
		vars.put(Severity.toString(-11 - (-55), ""), stream);
		String url = getUrl(vars,PushPublishStreamAppConfig.class); 
		return (PushPublishStreamAppConfig) getObjectFromREST(url,PushPublishStreamAppConfig.class, sec);
	}
	

}
