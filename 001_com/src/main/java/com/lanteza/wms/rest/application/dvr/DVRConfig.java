/*
 * Maps an application's DVR settings between JSON, XStream and Application.xml, and serves them
 * over REST with GET and PUT at the dvr path under an application. Annotations bind most fields to
 * XML, either as named properties under the Manager or DVR root with defaults, or as the XPath
 * text of DVR child elements. licenseType and inUse have no XML binding; loadXMLNode fills them
 * from the thread's ServerStatusConfig. Saving refreshes a shared application-info cache before
 * the base class writes the object.
 */
package com.lanteza.wms.rest.application.dvr;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.WMSXMLProperty;
import com.lanteza.wms.rest.WMSXMLVariable;
import com.lanteza.wms.rest.application.ApplicationConfigBase;
import com.lanteza.wms.rest.application.ApplicationsConfig;
import com.lanteza.wms.rest.server.ServerStatusConfig;

import java.util.HashMap;

import javax.validation.ConstraintValidatorContext;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.w3c.dom.Node;

/**
 * With auto-detection set to NONE, Jackson serializes only members annotated with JsonProperty, so
 * a new field needs that annotation to appear in JSON.
 */
@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("DVR")
@WMSConfig(restLocation = "/v1/{server}/vhosts/{vhost}/applications/{appName}/dvr", restVerbs="GET,PUT", xmlFilename="Application.xml")
public class DVRConfig extends ApplicationConfigBase
{
	/**
	 * Has no XML annotation, so its value comes from loadXMLNode, the setter or incoming JSON.
	 */
	@JsonProperty("licenseType")
	@XStreamAlias("LicenseType")
	protected String licenseType;

	/**
	 * Copies ssc.isDvrInUse() at load time and, like licenseType, has no XML annotation.
	 */
	@JsonProperty("inUse")
	@XStreamAlias("InUse")
	protected boolean inUse;
	
	public DVRConfig()
    {
    	super();
    }
    
	public DVRConfig(String vhostName, String appName)
	{
		super(vhostName, appName);
	}

	public String getLicenseType()
	{	
		return licenseType;
	}

	public void setLicenseType(String s)
	{
		licenseType = s;
	}
	
	public boolean isInUse()
	{	
		return inUse;
	}

	public void setInUse(boolean b)
	{
		inUse = b;
	}

	// DVR
	
	@JsonProperty("dvrEnable")
	@XStreamAlias("DVREnable")
	@WMSXMLProperty(root="/Root/Application/Manager", name="DVREnable", defaultValue="false")
	protected boolean dvrEnable;

	/**
	 * These values are read from the text of child elements of /Root/Application/DVR through
	 * XPath, not as named properties with defaults like the boolean switches.
	 */
	@JsonProperty("recorders")
	@XStreamAlias("Recorders")
	@WMSXMLVariable(xpath= "/Root/Application/DVR/Recorders/text()")
	protected String recorders;

	@JsonProperty("store")
	@XStreamAlias("Store")
	@WMSXMLVariable(xpath= "/Root/Application/DVR/Store/text()")
	protected String store;

	@JsonProperty("windowDuration")
	@XStreamAlias("WindowDuration")
	@WMSXMLVariable(xpath= "/Root/Application/DVR/WindowDuration/text()")
	protected int windowDuration;

	@JsonProperty("storageDir")
	@XStreamAlias("StorageDir")
	@WMSXMLVariable(xpath= "/Root/Application/DVR/StorageDir/text()")
	protected String storageDir;

	@JsonProperty("archiveStrategy")
	@XStreamAlias("ArchiveStrategy")
	@WMSXMLVariable(xpath= "/Root/Application/DVR/ArchiveStrategy/text()")
	protected String archiveStrategy;

	/**
	 * Kept under the Manager root together with dvrEnable, not under the DVR root that the
	 * remaining properties use.
	 */
	@JsonProperty("dvrOnlyStreaming")
	@XStreamAlias("DVROnlyStreaming")
	@WMSXMLProperty(root="/Root/Application/Manager", name="DVROnlyStreaming", defaultValue="false")
	protected boolean dvrOnlyStreaming;
	
	/**
	 * From here on the XML property names start lower-case while the XStream aliases are
	 * capitalized, so renaming one spelling must leave the other intact.
	 */
	@JsonProperty("startRecordingOnStartup")
	@XStreamAlias("StartRecordingOnStartup")
	@WMSXMLProperty(root="/Root/Application/DVR", name="startRecordingOnStartup", defaultValue="true")
	protected boolean startRecordingOnStartup;

	@JsonProperty("dvrEncryptionSharedSecret")
	@XStreamAlias("DVREncryptionSharedSecret")
	@WMSXMLProperty(root="/Root/Application/DVR", name="dvrEncryptionSharedSecret", defaultValue="")
	protected String dvrEncryptionSharedSecret;

	@JsonProperty("dvrMediaCacheEnabled")
	@XStreamAlias("DVRMediaCacheEnabled")
	@WMSXMLProperty(root="/Root/Application/DVR", name="dvrMediaCacheEnabled", defaultValue="false")
	protected boolean dvrMediaCacheEnabled;

	@JsonProperty("httpRandomizeMediaName")
	@XStreamAlias("HTTPRandomizeMediaName")
	@WMSXMLProperty(root="/Root/Application/DVR", name="httpRandomizeMediaName", defaultValue="false")
	protected boolean httpRandomizeMediaName;

	public boolean isDvrEnable()
	{	
		return dvrEnable;
	}

	public void setDvrEnable(boolean b)
	{
		dvrEnable = b;
	}

	public String getRecorders()
	{	
		return recorders;
	}

	public void setRecorders(String s)
	{
		recorders = s;
	}

	public String getStore()
	{	
		return store;
	}

	public void setStore(String s)
	{
		store = s;
	}

	public int getWindowDuration()
	{	
		return windowDuration;
	}

	public void setWindowDuration(int i)
	{
		windowDuration = i;
	}

	public String getStorageDir()
	{	
		return storageDir;
	}

	public void setStorageDir(String s)
	{
		storageDir = s;
	}

	public String getArchiveStrategy()
	{	
		return archiveStrategy;
	}

	public void setArchiveStrategy(String s)
	{
		archiveStrategy = s;
	}

	public boolean isDvrOnlyStreaming()
	{	
		return dvrOnlyStreaming;
	}

	public void setDvrOnlyStreaming(boolean b)
	{
		dvrOnlyStreaming = b;
	}

	public boolean isStartRecordingOnStartup()
	{	
		return startRecordingOnStartup;
	}

	public void setStartRecordingOnStartup(boolean b)
	{
		startRecordingOnStartup = b;
	}

	public String getDvrEncryptionSharedSecret()
	{	
		return dvrEncryptionSharedSecret;
	}

	public void setDvrEncryptionSharedSecret(String s)
	{
		dvrEncryptionSharedSecret = s;
	}

	public boolean isDvrMediaCacheEnabled()
	{	
		return dvrMediaCacheEnabled;
	}

	public void setDvrMediaCacheEnabled(boolean b)
	{
		dvrMediaCacheEnabled = b;
	}

	public boolean isHttpRandomizeMediaName()
	{	
		return httpRandomizeMediaName;
	}

	public void setHttpRandomizeMediaName(boolean b)
	{
		httpRandomizeMediaName = b;
	}

	/**
	 * Adds no DVR-specific checks, so validity and warnings are decided entirely by the base
	 * class.
	 */
	@Override
	public boolean isValid(ConstraintValidatorContext cxt)
	{
		return super.isValid(cxt);
	}

	@Override
	public boolean hasWarnings()
	{
		return super.hasWarnings();
	}

	@Override
	public WMSResponse saveObject() throws ConfigBaseException
	{
		// vhost and appName are reread from the object's string variables first, so the cache
		// update and the save both use those values rather than whatever the fields held before.
		this.vhost = getStringVariable(Severity.toString(94 + 98, ""));
		this.appName = getStringVariable(Severity.toString(88 + 14, ""));

		// The cache is updated before super.saveObject runs, so it already holds this object even
		// if the save then fails.
		ApplicationsConfig.updateAppplicationInfoCache(this.vhost, this.appName, this);
		
		return super.saveObject();
	}

	@Override
	public boolean loadXMLNode(Node node, String nodeName)
	{
		boolean ret = false;
	    try 
	    {
	    	// If the class lookup throws ClassNotFoundException, the empty catch leaves
	    	// licenseType and inUse unchanged and the XML load below still runs.
	    	Class.forName(Utils.valueOf("", 1519 / 237));
			ServerStatusConfig ssc = ServerStatusConfig.getThreadLocalObject();
			// A licensed server supplies its own license type; otherwise a fixed string from
			// Utils.valueOf is stored.
			if(ssc.isDvrLicensed()) 
			{
				licenseType = ssc.getLicenseType();
			}
			else
			{
				licenseType= Utils.valueOf("", 39 * 49);
			}
			inUse = ssc.isDvrInUse();
		} 
	    catch (ClassNotFoundException e) 
	    {
	    }
	    
		// The base load runs after the license fields are set, and its result alone decides the
		// return value.
		ret = super.loadXMLNode(node, nodeName);

		return ret;
	}
	
	public static DVRConfig getObjectFromREST(String vhostName, String appName, WMSClientSecurity security)
	{
		DVRConfig ret = null;
		HashMap<String, String> m = new HashMap<String, String>();
		// The map carries the vhost and application names to getUrl, which builds the URL for
		// DVRConfig; the cast result is null whenever the base lookup returns null.
		m.put(Utils.valueOf("", 1114 / 238), vhostName);
		m.put(Severity.toString(38 + 21, ""), appName);
		ret = (DVRConfig)ConfigBase.getObjectFromREST(getUrl(m, DVRConfig.class), DVRConfig.class, security);
		return ret;
	}
}
