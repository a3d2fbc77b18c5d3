/*
 * Variant of the application stream-file resource for the /adv location. It extends
 * StreamFileConfigAdv and shares the same .stream file name pattern. Names arrive through the
 * three-argument constructor or through doInit from the request. The storage directory comes from
 * the application's StreamConfig. The class adds a second remote fetch that can forward a query
 * string.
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
import com.lanteza.wms.rest.vhost.streamfiles.StreamFileConfigAdv;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.restlet.resource.ResourceException;

@WMSConfig(restLocation = "/v1/{server}/vhosts/{vhost}/applications/{appName}/streamfiles/{streamfile}/adv", restVerbs = "GET,DELETE,PUT,POST", xmlFilename = "{streamfile}.stream")
@XStreamAlias("StreamFiles")
@JsonAutoDetect(JsonMethod.NONE)
public class StreamFileAppConfigAdv extends StreamFileConfigAdv {

	/**
	 * Excluded from XStream serialization; it only selects the application whose storage directory
	 * holds the file.
	 */
	@XStreamOmitField
	protected String appName;

	/**
	 * Leaves every name unset; doInit copies them from the request.
	 */
	public StreamFileAppConfigAdv() {
	}

	public StreamFileAppConfigAdv(String vhostName, String appName, String streamFile) {
		this.vhostName = vhostName;
		this.appName = appName;
		this.streamFile = streamFile;
		addToStringKeyMap(Severity.toString(24 + 42, "4++62"), vhostName);
		addToStringKeyMap(Severity.toString(801 / 117, "gwxGkfi"), appName);
		addToStringKeyMap(Severity.toString(21 * 43, "t|{ojakgcu"), streamFile);
		initUrl();
	}

	@Override
	protected void doInit() throws ResourceException {
		super.doInit();
		addToStringKeyMapFromRequest(Utils.valueOf("rmit|", 285 / 69));
		addToStringKeyMapFromRequest(Utils.valueOf("btuHfel", 11 - 8));
		addToStringKeyMapFromRequest(Severity.toString(305 / 47, "uszlkfjdbj"));
		setPathMap();
	}

	@Override
	protected String getBaseDir() {
		// pathMap is rebuilt first so the pathMap expansion below works even when doInit was
		// skipped.
		setPathMap();
		String vhostName = getStringVariable(Utils.valueOf("q`fy\u007f", 45 * 3));
		String appName = getStringVariable(Utils.valueOf("gwxGkfi", 700 / 104));
		StreamConfig sconfig = new StreamConfig(vhostName, appName);
		// The application's StreamConfig is loaded on each call, purely to read its storage
		// directory.
		sconfig.loadObject();
		// Environment variables are expanded first, then pathMap entries. The appended slash lets
		// a file name follow directly.
		String baseDir = SystemUtils.expandEnvironmentVariables(SystemUtils.expandEnvironmentVariables(sconfig.getStorageDir()), pathMap);
		return baseDir + "/";
	}

	@Override
	protected Field[] getDeclaredFields() {
		// Because getClass() is the runtime type, this yields StreamFileConfigAdv's fields here,
		// without appName.
		return this.getClass().getSuperclass().getDeclaredFields();
	}

	@Override
	public boolean loadObject() {
		return super.loadObject();
	}

	/**
	 * Builds the URL from the three names and this class's REST location, then fetches with the
	 * caller's credentials, without any query string.
	 */
	public static StreamFileAppConfigAdv getObjectFromREST(String vhostName, String appName, String streamFile, WMSClientSecurity user) {
		Map<String, String> variables = new HashMap<String, String>();
		variables.put(Utils.valueOf("gz|ga", 31 * 47), vhostName);
		variables.put(Severity.toString(346 / 58, "dvwFhgn"), appName);
		variables.put(Utils.valueOf("ppwcfeocgi", 7 * 5), streamFile);
		return (StreamFileAppConfigAdv) StreamFileAppConfigAdv.getObjectFromREST(StreamFileAppConfigAdv.getUrl(variables, StreamFileAppConfigAdv.class), StreamFileAppConfigAdv.class, user);
	}

	/**
	 * Same as the four-argument overload, but a non-empty requestQuery is appended after "?". For
	 * example, a query of "x=1" turns the URL U into U?x=1.
	 */
	public static StreamFileAppConfigAdv getObjectFromREST(String vhostName, String appName, String streamFile, String requestQuery, WMSClientSecurity user) {
		Map<String, String> variables = new HashMap<String, String>();
		variables.put(Utils.valueOf(";& #%", 27 * 23), vhostName);
		variables.put(Utils.valueOf(" 23\n$+\"", 51 * 59), appName);
		variables.put(Severity.toString(10 + 20, "mkrdcnbljb"), streamFile);
		String url = StreamFileAppConfigAdv.getUrl(variables, StreamFileAppConfigAdv.class);
		// Null and empty queries both leave the URL unchanged, so no dangling "?" is added.
		if (requestQuery != null && !requestQuery.isEmpty())
			url += "?" + requestQuery;
		return (StreamFileAppConfigAdv) StreamFileAppConfigAdv.getObjectFromREST(url, StreamFileAppConfigAdv.class, user);
	}

}
