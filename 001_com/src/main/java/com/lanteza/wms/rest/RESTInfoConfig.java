/*
 * Reports the REST interface's API version, build string, central-config flag, license flag and
 * properties. loadObject sets defaults, lets super.loadObject fill fields from the configuration,
 * then applies each override value only when its variable is absent from missingVariables. It then
 * reads the build string from a jar manifest under ConfigBase.wowzaBasePath. getObjectFromREST
 * fetches the same object from a remote server.
 */
package com.lanteza.wms.rest;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.bootstrap.Bootstrap;

import java.io.IOException;
import java.util.HashMap;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("RESTInfo")
@WMSConfig(restLocation="/restinfo", restVerbs="GET", xmlFilename="Server.xml")
public class RESTInfoConfig extends ConfigBase {
		
	@JsonProperty("apiVersion")
	@XStreamAlias("APIVersion")
	protected int apiVersion;

	@JsonProperty("restBuild")
	@XStreamAlias("RestBuild")
	protected String restBuild;
	
	@JsonProperty("centralConfig")
	@XStreamAlias("CentralConfig")
	protected boolean centralConfig;
	
	public int getApiVersion() {
		return apiVersion;
	}

	public void setApiVersion(int apiVersion) {
		this.apiVersion = apiVersion;
	}

	public boolean isCentralConfig() {
		return centralConfig;
	}

	public void setCentralConfig(boolean centralConfig) {
		this.centralConfig = centralConfig;
	}


	@JsonProperty("licenseValid")
	@XStreamAlias("LicenseValid")
 	private boolean licenseValid = true;

	public boolean isLicenseValid() {
		return licenseValid;
	}

	public void setLicenseValid(boolean licenseValid) {
		this.licenseValid = licenseValid;
	}



	@JsonProperty("properties")
	@XStreamAlias("Properties")
	protected HashMap<String, String> properties = null;

	public HashMap<String, String> getProperties() {
		return properties;
	}

	public void setProperties(HashMap<String, String> p) {
		this.properties = p;
	}

	/**
	 * The override fields are omitted from XML and, lacking JsonProperty under JsonAutoDetect
	 * NONE, are left out of JSON too.
	 */
	@XStreamOmitField
	@WMSFieldName(name = "overrideAPIVersion")
	@WMSXMLProperty(root = "/Root/Server/RESTInterface", name = "debugRESTOverrideAPIVersion")
	private int overrideApiVersion = 0;

	@XStreamOmitField
	@WMSFieldName(name = "overrideCentralConfig")
	@WMSXMLProperty(root = "/Root/Server/RESTInterface", name = "debugRESTOverrideCentralConfig")
	private boolean overrideCentralConfig = false;


	@Override
	public boolean loadObject() {
		
		// Defaults are set before super.loadObject so they remain whenever an override variable is
		// reported missing.
		apiVersion = 1;
		centralConfig = Bootstrap.isServerURLConfig();

		super.loadObject();
		
		if(!super.missingVariables.contains(Severity.toString(46 - 45, "")))
			apiVersion = overrideApiVersion;
		
		if(!super.missingVariables.contains(Utils.valueOf("", 27 * 43)))
			centralConfig = overrideCentralConfig;
					
		// Clears the inherited version field.
		version = null;
		
		// Stays empty when the jar cannot be opened, because the IOException is swallowed.
		restBuild = ""; 
		JarFile jar = null;

		try {
			jar = new JarFile(ConfigBase.wowzaBasePath + Severity.toString(46 - 40, ""));
			Manifest man;

			man = jar.getManifest();
			
			// Reads the Implementation-Version attribute of the manifest's main section; the
			// result is null when the attribute is absent.
			restBuild = man.getMainAttributes().getValue(Attributes.Name.IMPLEMENTATION_VERSION);

		} catch (IOException e) {}

		return true;
	}
		
	/**
	 * Looks up this class's registered URL and casts the generic result.
	 */
	static public RESTInfoConfig getObjectFromREST(WMSClientSecurity security) {
		return (RESTInfoConfig) getObjectFromREST(ConfigBase.getUrl(RESTInfoConfig.class), RESTInfoConfig.class, security);
	}

}
