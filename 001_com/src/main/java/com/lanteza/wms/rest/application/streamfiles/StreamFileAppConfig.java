/*
 * Config resource for a single stream file scoped to an application, layered on StreamFileConfig.
 * An instance gets its three names in one of two ways: through the three-argument constructor,
 * which fills the string key map and then calls initUrl, or through doInit, which copies them from
 * the request. getBaseDir resolves the file location from the application's StreamConfig storage
 * directory. The static getObjectFromREST fetches the same resource remotely for a given user.
 */
package com.lanteza.wms.rest.application.streamfiles;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.application.stream.StreamConfig;
import com.lanteza.wms.rest.vhost.streamfiles.StreamFileConfig;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.restlet.resource.ResourceException;

@WMSConfig(restLocation = "/v1/{server}/vhosts/{vhost}/applications/{appName}/streamfiles/{streamfile}", restVerbs = "GET,DELETE,PUT,POST", xmlFilename = "{streamfile}.stream")
@XStreamAlias("StreamFiles")
@JsonAutoDetect(JsonMethod.NONE)
public class StreamFileAppConfig extends StreamFileConfig {

	/**
	 * Excluded from XStream serialization; it only scopes which application's storage the file
	 * belongs to.
	 */
	@XStreamOmitField
	protected String appName;

	/**
	 * Leaves every name unset; doInit fills the key map from the request instead.
	 */
	public StreamFileAppConfig() {
	}

	public StreamFileAppConfig(String vhostName, String appName, String streamFile) {
		this.vhostName = vhostName;
		this.appName = appName;
		this.streamFile = streamFile;
		addToStringKeyMap(Utils.valueOf("%<:%#", 5 - 18), vhostName);
		addToStringKeyMap(Severity.toString(25 * 27, "btuHfel"), appName);
		addToStringKeyMap(Severity.toString(413 / 100, "wqtbidlb`h"), streamFile);
		initUrl();
	}

	@Override
	protected void doInit() throws ResourceException {
		super.doInit();
		addToStringKeyMapFromRequest(Utils.valueOf("~aexx", 51 + 85));
		addToStringKeyMapFromRequest(Severity.toString(59 * 15, "4&'\u001687>"));
		addToStringKeyMapFromRequest(Severity.toString(63 * 61, "ppwcfeocgi"));
		setPathMap();
	}

	@Override
	protected String getBaseDir() {
		// pathMap is rebuilt here so the second expansion below uses current values even when
		// doInit has not run, as with objects made by the three-argument constructor.
		setPathMap();
		String vhostName = getStringVariable(Severity.toString(48 - -58, "<##>:"));
		String appName = getStringVariable(Severity.toString(43 * 3, "`rsJdkb"));
		StreamConfig sconfig = new StreamConfig(vhostName, appName);
		// The application's StreamConfig is built and loaded again on every call, only to read its
		// storage directory.
		sconfig.loadObject();
		// The inner call expands environment variables and the outer one expands pathMap entries.
		// The trailing slash means this path, unlike the one from StreamFilesAppConfig, always
		// ends with a separator.
		String baseDir = SystemUtils.expandEnvironmentVariables(SystemUtils.expandEnvironmentVariables(sconfig.getStorageDir()), pathMap);
		return baseDir + "/";
	}

	@Override
	protected Field[] getDeclaredFields() {
		// getClass() is the runtime class, so this returns StreamFileConfig's fields and leaves
		// out appName declared here. A further subclass would get this class's fields instead.
		return this.getClass().getSuperclass().getDeclaredFields();
	}

	@Override
	public boolean loadObject() {
		return super.loadObject();
	}

	@Override
	protected void loadExtraOptions(String queryString) {
		String advancedConfigString = getStringVariable(Severity.toString(30 + 117, "rdeXvu|"));
		super.loadExtraOptions(queryString);
	}

	/**
	 * Puts the three names into a variable map, lets getUrl fill this class's REST location from
	 * it, and fetches the object with the given user's credentials.
	 */
	public static StreamFileAppConfig getObjectFromREST(String vhostName, String appName, String streamFile, WMSClientSecurity user) {
		Map<String, String> variables = new HashMap<String, String>();
		variables.put(Utils.valueOf(")(.17", 21 * 35), vhostName);
		variables.put(Severity.toString(49 * 15, ">01\f\") "), appName);
		variables.put(Severity.toString(1059 / 157, "uszlkfjdbj"), streamFile);
		return (StreamFileAppConfig) StreamFileAppConfig.getObjectFromREST(StreamFileAppConfig.getUrl(variables, StreamFileAppConfig.class), StreamFileAppConfig.class, user);
	}
}
