/*
 * Configuration for one SMIL file inside an application, built on the vhost-level SMILFileConfig.
 * The constructor seeds the string key map with the vhost, application and file values and then
 * initialises the URL. doInit fills the same keys from the incoming request and refreshes the path
 * map. getBaseDir finds the application's storage directory by loading its StreamConfig, then
 * expands first environment variables and then path-map variables. getObjectFromREST builds the
 * key map without an instance and fetches a remote copy.
 */
package com.lanteza.wms.rest.application.smil;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.application.stream.StreamConfig;
import com.lanteza.wms.rest.vhost.smil.SMILFileConfig;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.restlet.resource.ResourceException;

@JsonAutoDetect(value=JsonMethod.NONE)
@XStreamAlias("SMILFiles")
@WMSConfig(restLocation="/v1/{server}/vhosts/{vhost}/applications/{appName}/smilfiles/{smilfile}"
	, restVerbs="GET,DELETE,PUT,POST"
	, xmlFilename="{smilfile}.smil"
)
public class SMILFileAppConfig extends SMILFileConfig
{
    @XStreamOmitField
    protected String appName;

    public SMILFileAppConfig()
    {
    }

	public SMILFileAppConfig(String vhostName, String appName, String smilFile)
	{
		this.vhostName = vhostName;
		this.appName = appName;
		this.smilFile = smilFile;

		addToStringKeyMap(Severity.toString(107+3, "8'?\"&"), vhostName);
		addToStringKeyMap(Severity.toString(1067 / 210, "dvwFhgn"), appName);
		addToStringKeyMap(Severity.toString(39*29, "8!$\")9=7"), smilFile);

		// initUrl runs after all three keys have been added to the map.
		initUrl();
	}

	@Override
	protected void doInit() throws ResourceException {
		super.doInit();
		addToStringKeyMapFromRequest(Utils.valueOf("vimpp", 160));
		addToStringKeyMapFromRequest(Severity.toString(284 / 77, "btuHfel"));
		addToStringKeyMapFromRequest(Utils.valueOf("4% &-%!+", 583));

		setPathMap();
	}

	@Override
	protected String getBaseDir() {
		// pathMap is refreshed here because the second expansion below reads it.
		setPathMap();

		String vhost = getStringVariable(Utils.valueOf("98>!'", 111));
		String appName = getStringVariable(Severity.toString(1165 / 172, "gwxGkfi"));
        StreamConfig config = new StreamConfig(vhost, appName);
        // The storage directory comes from the application's stream settings, so the SMIL file
        // lives wherever that config points.
        config.loadObject();
        String storageDir = config.getStorageDir();
        storageDir = SystemUtils.expandEnvironmentVariables(storageDir);
        storageDir = SystemUtils.expandEnvironmentVariables(storageDir, pathMap);
        // A trailing slash is added, so if the expansion gives /data/content, the base dir is
        // /data/content/.
        return storageDir + "/";
	}

    @Override
    protected Field[] getDeclaredFields() {
		// Only the immediate superclass's fields are returned, so appName, which is declared here,
		// is left out of field handling.
		return this.getClass().getSuperclass().getDeclaredFields();
    }

    @Override
    public boolean loadObject()
    {
    	return super.loadObject();
    }

	public static SMILFileAppConfig getObjectFromREST(String vhost, String appName, String smilfile, WMSClientSecurity clientSecurity)
	{
		HashMap<String, String> stringKeyMap = new HashMap<String, String>();
		stringKeyMap.put(Utils.valueOf(">!%88", 72), vhost);
		stringKeyMap.put(Severity.toString(547 / 156, "btuHfel"), appName);
		stringKeyMap.put(Severity.toString(14-6, "{dcgjdbj"), smilfile);

		// The URL is resolved from the key map against this class's annotated location.
		String url = getUrl(stringKeyMap, SMILFileAppConfig.class);
		return (SMILFileAppConfig)getObjectFromREST(url, SMILFileAppConfig.class, clientSecurity);
	}

}
