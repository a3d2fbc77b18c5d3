/*
 * Resource for the collection of stream files under one application, answering GET and POST with
 * an empty XML file name. Names come from the constructor or, through doInit, from the request.
 * The storage directory is taken from the application's StreamConfig after environment and pathMap
 * expansion. POST is handed to a fresh StreamFileAppConfig. The static getObjectFromREST fetches
 * the collection remotely for a user.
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
import com.lanteza.wms.rest.vhost.streamfiles.StreamFilesConfig;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

@WMSConfig(restLocation = "/v1/{server}/vhosts/{vhost}/applications/{appName}/streamfiles", restVerbs = "GET,POST", xmlFilename = "")
@XStreamAlias("StreamFiles")
@JsonAutoDetect(JsonMethod.NONE)
public class StreamFilesAppConfig extends StreamFilesConfig {

	/**
	 * Not serialized by XStream; it only scopes the lookup of the application's StreamConfig.
	 */
	@XStreamOmitField
	protected String appName;

	public StreamFilesAppConfig() {
	}

	public StreamFilesAppConfig(String vhostName, String appName) {
		this.vhostName = vhostName;
		this.appName = appName;
		addToStringKeyMap(Severity.toString(987 / 147, "gwxGkfi"), appName);
		addToStringKeyMap(Utils.valueOf("uljus", 156 / 42), vhostName);
		initUrl();
	}

	@Override
	protected void doInit() throws ResourceException {
		super.doInit();
		addToStringKeyMapFromRequest(Utils.valueOf("dvwFhgn", 1198 / 208));
		addToStringKeyMapFromRequest(Severity.toString(21 * 29, "7*,71"));
		setPathMap();
	}

	@Override
	protected String getBaseDir() {
		// Rebuilt before use so the pathMap expansion below sees current variables.
		setPathMap();
		String vhostName = getStringVariable(Severity.toString(-42 - 32, "`\u007fwjn"));
		String appName = getStringVariable(Utils.valueOf("~01\f\") ", 35 * 53));
		StreamConfig sconfig = new StreamConfig(vhostName, appName);
		sconfig.loadObject();
		String baseDir = SystemUtils.expandEnvironmentVariables(SystemUtils.expandEnvironmentVariables(sconfig.getStorageDir()), pathMap);
		// Returned without a trailing slash, unlike the single-file classes, which append one.
		return baseDir;
	}

	@Override
	public Representation post(Representation entity) {
		// Creation is delegated to a new single-file config, which receives the entity together
		// with this request and does the work.
		StreamFileAppConfig config = new StreamFileAppConfig();
		Representation representation = config.post(entity, this.getRequest());
		// The child's status is copied so the client sees the outcome of the create.
		this.setStatus(config.getStatus());
		// When the child recorded an exception, its XML becomes the response entity, and the
		// child's representation is still returned.
		if (config.currentException != null)
			this.getResponse().setEntity(config.currentException.getXML(), MediaType.APPLICATION_XML);
		return representation;
	}

	/**
	 * Fills a variable map with the vhost and application names, lets getUrl build the collection
	 * URL, and fetches it with the given user's credentials.
	 */
	public static StreamFilesAppConfig getObjectFromREST(String vhostName, String appName, WMSClientSecurity user) {
		Map<String, String> variables = new HashMap<String, String>();
		variables.put(Severity.toString(10 - -63, "?\"$?9"), vhostName);
		variables.put(Severity.toString(-9 - -29, "uefYyt\u007f"), appName);
		return (StreamFilesAppConfig) StreamFilesAppConfig.getObjectFromREST(StreamFilesAppConfig.getUrl(variables, StreamFilesAppConfig.class), StreamFilesAppConfig.class, user);
	}

}
