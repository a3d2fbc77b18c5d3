/*
 * Holds one application's DRM settings and exposes them as a REST resource that answers GET and
 * PUT. Fields carrying a WMSXMLProperty map onto Application.xml under /Root/Application. Jackson
 * sees only the fields marked with JsonProperty, and XStream uses the aliases. The two
 * constructors make sure three shared static module descriptors exist. loadXMLNode fills the
 * license fields from thread-local server status before the inherited XML load. isValid checks
 * each enabled key-server group for an address and a port. saveObject refreshes the application
 * info cache before the inherited save.
 */
package com.lanteza.wms.rest.application.drm;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.WMSXMLProperty;
import com.lanteza.wms.rest.application.ApplicationConfigBase;
import com.lanteza.wms.rest.application.ApplicationsConfig;
import com.lanteza.wms.rest.application.modules.Module;
import com.lanteza.wms.rest.server.ServerStatusConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.validation.ConstraintValidatorContext;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.w3c.dom.Node;

/**
 * Because auto-detection is NONE, a field without JsonProperty never reaches JSON. The {vhost} and
 * {appName} placeholders in restLocation are filled from the map that getObjectFromREST builds.
 */
@JsonAutoDetect(JsonMethod.NONE)
@XStreamAlias("DVR")
@WMSConfig(restLocation="/v1/{server}/vhosts/{vhost}/applications/{appName}/drm", xmlFilename="Application.xml", restVerbs="GET,PUT")
public class DRMConfig extends ApplicationConfigBase
{
	/**
	 * licenseType and inUse have no WMSXMLProperty, so they are never read from Application.xml.
	 * loadXMLNode sets them from server status instead.
	 */
	@JsonProperty("licenseType")
	@XStreamAlias("LicenseType")
	protected String licenseType;
	@JsonProperty("inUse")
	@XStreamAlias("InUse")
	protected boolean inUse;
	
	@JsonProperty("ezDRMUsername")
	@XStreamAlias("EZDRMUsername")
	@WMSXMLProperty(root = "/Root/Application", name = "", defaultValue = "")       
	protected String drmEZDRMUsername;
	
	@JsonProperty("ezDRMPassword")
	@XStreamAlias("EZDRMPassword")
	@WMSXMLProperty(root = "/Root/Application", name = "", defaultValue = "")       
	protected String drmEZDRMPassword;

	/**
	 * Every WMSXMLProperty default is a string. Booleans default to "false", so protection stays
	 * off when the XML has no matching entry.
	 */
	@JsonProperty("buyDRMUserKey")
	@XStreamAlias("BuyDRMUserKey")
	@WMSXMLProperty(root = "/Root/Application", name = "drmBuyDRMUserKey", defaultValue = "")       
	protected String drmBuyDRMUserKey;
	
	@JsonProperty("buyDRMProtectSmoothStreaming")
	@XStreamAlias("BuyDRMProtectSmoothStreaming")
	@WMSXMLProperty(root = "/Root/Application", name = "drmBuyDRMProtectSmoothStreaming", defaultValue = "false")       
	protected boolean drmBuyDRMProtectSmoothStreaming;	
	
	@JsonProperty("buyDRMProtectCupertinoStreaming")
	@XStreamAlias("BuyDRMProtectCupertinoStreaming")
	@WMSXMLProperty(root = "/Root/Application", name = "drmBuyDRMProtectCupertinoStreaming", defaultValue = "false")       
	protected boolean drmBuyDRMProtectCupertinoStreaming;
	
	@JsonProperty("buyDRMProtectMpegDashStreaming")
	@XStreamAlias("BuyDRMProtectMpegDashStreaming")
	@WMSXMLProperty(root = "/Root/Application", name = "drmBuyDRMProtectMpegDashStreaming", defaultValue = "false")       
	protected boolean drmBuyDRMProtectMpegDashStreaming;
	
	@JsonProperty("verimatrixProtectCupertinoStreaming")
	@XStreamAlias("VerimatrixProtectCupertinoStreaming")
	@WMSXMLProperty(root = "/Root/Application", name = "drmVerimatrixProtectCupertinoStreaming", defaultValue = "false")       
	protected boolean drmVerimatrixProtectCupertinoStreaming;

	@JsonProperty("verimatrixCupertinoKeyServerIpAddress")
	@XStreamAlias("VerimatrixCupertinoKeyServerIpAddress")
	@WMSXMLProperty(root = "/Root/Application", name = "drmVerimatrixCupertinoKeyServerIpAddress", defaultValue = "")       
	protected String drmVerimatrixCupertinoKeyServerIpAddress;
	
	/**
	 * The default of "0" means no port is set. isValid rejects any port below 1 while the matching
	 * protection flag is on.
	 */
	@JsonProperty("verimatrixCupertinoKeyServerPort")
	@XStreamAlias("VerimatrixCupertinoKeyServerPort")
	@WMSXMLProperty(root = "/Root/Application", name = "drmVerimatrixCupertinoKeyServerPort", defaultValue = "0")       
	protected int drmVerimatrixCupertinoKeyServerPort;
	
	@JsonProperty("verimatrixCupertinoVODPerSessionKeys")
	@XStreamAlias("VerimatrixCupertinoVODPerSessionKeys")
	@WMSXMLProperty(root = "/Root/Application", name = "drmVerimatrixCupertinoVODPerSessionKeys", defaultValue = "false")       
	protected boolean drmVerimatrixCupertinoVODPerSessionKeys;

	@JsonProperty("verimatrixProtectSmoothStreaming")
	@XStreamAlias("VerimatrixProtectSmoothStreaming")
	@WMSXMLProperty(root = "/Root/Application", name = "drmVerimatrixProtectSmoothStreaming", defaultValue = "false")       
	protected boolean drmVerimatrixProtectSmoothStreaming;

	@JsonProperty("verimatrixSmoothKeyServerIpAddress")
	@XStreamAlias("VerimatrixSmoothKeyServerIpAddress")
	@WMSXMLProperty(root = "/Root/Application", name = "drmVerimatrixSmoothKeyServerIpAddress", defaultValue = "")       
	protected String drmVerimatrixSmoothKeyServerIpAddress;
	
	@JsonProperty("verimatrixSmoothKeyServerPort")
	@XStreamAlias("VerimatrixSmoothKeyServerPort")
	@WMSXMLProperty(root = "/Root/Application", name = "drmVerimatrixSmoothKeyServerPort", defaultValue = "0")       
	protected int drmVerimatrixSmoothKeyServerPort;
	
	@JsonProperty("cupertinoEncryptionAPIBased")
	@XStreamAlias("CupertinoEncryptionAPIBased")
	@WMSXMLProperty(root = "/Root/Application", name = "cupertinoEncryptionAPIBased", defaultValue = "false")       
	protected boolean cupertinoEncryptionAPIBased;

	/**
	 * The two stream-map objects have no WMSXMLProperty and are carried only as nested JSON or
	 * XStream objects. Either may be null until a setter or a deserializer fills it.
	 */
	@JsonProperty("buyDRMStreamMaps")
	@XStreamAlias("BuyDRMStreamMaps")  
	protected BuyDRMStreamMapsConfig buyDRMStreamMapObject;
	
	@JsonProperty("verimatrixStreamMaps")
	@XStreamAlias("VerimatrixStreamMaps")  
	protected VerimatrixStreamMapsConfig verimatrixStreamMapObject;

	/**
	 * These static descriptors are shared by every instance and by every application.
	 * XStreamOmitField keeps them out of XML output, and initModules creates them.
	 */
	@XStreamOmitField
	public static Module drmEZDRMMod = null;
	@XStreamOmitField
	public static Module drmBUYDRMMod = null;	
    @XStreamOmitField
	public static Module drmVerimatrixMod = null;

    /**
     * Both constructors call initModules, so the shared descriptors exist once any DRMConfig has
     * been built.
     */
    public DRMConfig() {
    	initModules();
    }
	
	public DRMConfig(String vhost, String appName) {
		super(vhost, appName);
	   	initModules();
	}
	
	public String getLicenseType() {
		return licenseType;
	}

	public void setLicenseType(String licenseType) {
		this.licenseType = licenseType;
	}	

	public boolean isInUse() {
		return inUse;
	}

	public void setInUse(boolean inUse) {
		this.inUse = inUse;
	}


	public String getDrmEZDRMUsername() {
		return drmEZDRMUsername;
	}

	public void setDrmEZDRMUsername(String drmEZDRMUsername) {
		this.drmEZDRMUsername = drmEZDRMUsername;
	}

	public String getDrmEZDRMPassword() {
		return drmEZDRMPassword;
	}

	public void setDrmEZDRMPassword(String drmEZDRMPassword) {
		this.drmEZDRMPassword = drmEZDRMPassword;
	}


	public String getDrmBuyDRMUserKey() {
		return drmBuyDRMUserKey;
	}

	public void setDrmBuyDRMUserKey(String drmBuyDRMUserKey) {
		this.drmBuyDRMUserKey = drmBuyDRMUserKey;
	}

	public boolean isDrmBuyDRMProtectSmoothStreaming() {
		return drmBuyDRMProtectSmoothStreaming;
	}
	public void setDrmBuyDRMProtectSmoothStreaming(boolean drmBuyDRMProtectSmoothStreaming) {
		this.drmBuyDRMProtectSmoothStreaming = drmBuyDRMProtectSmoothStreaming;
	}

	public boolean isDrmBuyDRMProtectCupertinoStreaming() {
		return drmBuyDRMProtectCupertinoStreaming;
	}
	public void setDrmBuyDRMProtectCupertinoStreaming(boolean drmBuyDRMProtectCupertinoStreaming) {
		this.drmBuyDRMProtectCupertinoStreaming = drmBuyDRMProtectCupertinoStreaming;
	}

	public boolean isDrmBuyDRMProtectMpegDashStreaming() {
		return drmBuyDRMProtectMpegDashStreaming;
	}
	public void setDrmBuyDRMProtectMpegDashStreaming(boolean drmBuyDRMProtectMpegDashStreaming) {
		this.drmBuyDRMProtectMpegDashStreaming = drmBuyDRMProtectMpegDashStreaming;
	}

	public BuyDRMStreamMapsConfig getBuyDRMStreamMapObject() {
		return buyDRMStreamMapObject;
	}

	public void setBuyDRMStreamMapObject(BuyDRMStreamMapsConfig buyDRMStreamMapObject) {
		this.buyDRMStreamMapObject = buyDRMStreamMapObject;
	}

	public boolean isDrmVerimatrixProtectCupertinoStreaming() {
		return drmVerimatrixProtectCupertinoStreaming;
	}
	public void setDrmVerimatrixProtectCupertinoStreaming(boolean drmVerimatrixProtectCupertinoStreaming) {
		this.drmVerimatrixProtectCupertinoStreaming = drmVerimatrixProtectCupertinoStreaming;
	}

	public String getDrmVerimatrixCupertinoKeyServerIpAddress() {
		return drmVerimatrixCupertinoKeyServerIpAddress;
	}
	public void setDrmVerimatrixCupertinoKeyServerIpAddress(String drmVerimatrixCupertinoKeyServerIpAddress) {
		this.drmVerimatrixCupertinoKeyServerIpAddress = drmVerimatrixCupertinoKeyServerIpAddress;
	}

	public int getDrmVerimatrixCupertinoKeyServerPort() {
		return drmVerimatrixCupertinoKeyServerPort;
	}
	public void setDrmVerimatrixCupertinoKeyServerPort(int drmVerimatrixCupertinoKeyServerPort) {
		this.drmVerimatrixCupertinoKeyServerPort = drmVerimatrixCupertinoKeyServerPort;
	}

	public boolean isDrmVerimatrixCupertinoVODPerSessionKeys() {
		return drmVerimatrixCupertinoVODPerSessionKeys;
	}
	public void setDrmVerimatrixCupertinoVODPerSessionKeys(boolean drmVerimatrixCupertinoVODPerSessionKeys) {
		this.drmVerimatrixCupertinoVODPerSessionKeys = drmVerimatrixCupertinoVODPerSessionKeys;
	}


	public boolean isDrmVerimatrixProtectSmoothStreaming() {
		return drmVerimatrixProtectSmoothStreaming;
	}
	public void setDrmVerimatrixProtectSmoothStreaming(boolean drmVerimatrixProtectSmoothStreaming) {
		this.drmVerimatrixProtectSmoothStreaming = drmVerimatrixProtectSmoothStreaming;
	}

	public String getDrmVerimatrixSmoothKeyServerIpAddress() {
		return drmVerimatrixSmoothKeyServerIpAddress;
	}
	public void setDrmVerimatrixSmoothKeyServerIpAddress(String drmVerimatrixSmoothKeyServerIpAddress) {
		this.drmVerimatrixSmoothKeyServerIpAddress = drmVerimatrixSmoothKeyServerIpAddress;
	}

	public int getDrmVerimatrixSmoothKeyServerPort() {
		return drmVerimatrixSmoothKeyServerPort;
	}
	public void setDrmVerimatrixSmoothKeyServerPort(int drmVerimatrixSmoothKeyServerPort) {
		this.drmVerimatrixSmoothKeyServerPort = drmVerimatrixSmoothKeyServerPort;
	}

	
	public VerimatrixStreamMapsConfig getVerimatrixStreamMapObject() {
		return verimatrixStreamMapObject;
	}

	public void setVerimatrixStreamMapObject(VerimatrixStreamMapsConfig verimatrixStreamMapObject) {
		this.verimatrixStreamMapObject = verimatrixStreamMapObject;
	}
	
	public boolean isCupertinoEncryptionAPIBased() {
		return cupertinoEncryptionAPIBased;
	}
	
	public void setCupertinoEncryptionAPIBased(boolean cupertinoEncryptionAPIBased) {
		this.cupertinoEncryptionAPIBased = cupertinoEncryptionAPIBased;
	}	
	
	@Override
	protected Field[] getDeclaredFields()
	{
		// getClass().getDeclaredFields() returns only the runtime class's own fields, not
		// inherited ones, so this list holds just the DRM fields.
		List<Field> fields = Arrays.asList(getClass().getDeclaredFields());
		List<Field> retFields = new ArrayList<Field>();
		// A field is dropped only when its name both starts with the first helper-supplied prefix
		// and ends with the second helper-supplied suffix. A field that matches only one of the
		// two is kept.
		for (Field f: fields)
			if (!(f.getName().startsWith(Utils.valueOf("", 80)) && f.getName().endsWith(Severity.toString(41, ""))))
				retFields.add(f);
		// The array is sized to the filtered list, so it holds no trailing null slots.
		return retFields.toArray(new Field[retFields.size()]);
	}

	
    /**
     * Each descriptor is built only while its static field is null. A second call, for example
     * from a later constructor, changes nothing. All three descriptors get order 999.
     */
    public static void initModules()
    {
        if(drmEZDRMMod == null)
        {
        	drmEZDRMMod = new Module();
        	drmEZDRMMod.setName(Severity.toString(4, ""));
        	drmEZDRMMod.setOrder(999);
        	drmEZDRMMod.setDescription(Severity.toString(12, ""));
        	drmEZDRMMod.setClassName(Utils.valueOf("", 4));
        }
        if(drmBUYDRMMod == null)
        {
        	drmBUYDRMMod = new Module();
        	drmBUYDRMMod.setName(Utils.valueOf("", 68));
        	drmBUYDRMMod.setOrder(999);
        	drmBUYDRMMod.setDescription(Utils.valueOf("", 54));
        	drmBUYDRMMod.setClassName(Severity.toString(765, ""));
        }

        if(drmVerimatrixMod == null)
        {
        	drmVerimatrixMod = new Module();
        	drmVerimatrixMod.setName(Utils.valueOf("", 10));
        	drmVerimatrixMod.setOrder(999);
        	drmVerimatrixMod.setDescription(Severity.toString(7, ""));
        	drmVerimatrixMod.setClassName(Severity.toString(100, ""));
        }
    }

	@Override
	public boolean isValid(ConstraintValidatorContext context)
	{
		// Starts from the base class result, so an earlier failure stays false. The checks below
		// can only turn valid to false, never back to true.
		boolean valid = super.isValid(context);
		
		// The checks run on a full save (saveFieldList is null) or when the field list names both
		// helper-supplied fields. A partial save that lacks either one skips all key-server
		// checks.
		if (saveFieldList == null ||
				(saveFieldList.contains(Severity.toString(-39, "")) && 
				 saveFieldList.contains(Utils.valueOf("", 5))  ))
		{
			if (isDrmVerimatrixProtectCupertinoStreaming())
			{
				// Both null and "" fail. Any string of one or more characters passes; its format
				// is not checked here.
				if (getDrmVerimatrixCupertinoKeyServerIpAddress() == null || getDrmVerimatrixCupertinoKeyServerIpAddress().length() < 1)
				{
					addErrorMessage(context, Utils.valueOf("", 1617), "");
					valid = false;
				}
		
				// Port 0, the XML default, fails, and so does any negative port. Port 1 passes,
				// and there is no upper bound.
				if (getDrmVerimatrixCupertinoKeyServerPort() < 1)
				{
					addErrorMessage(context, Severity.toString(3, ""), "");
					valid = false;
				}
			}
	
			// This group is checked on its own, separately from the one above. With both flags on
			// and nothing filled in, four error messages are added.
			if (isDrmVerimatrixProtectSmoothStreaming())
			{		
				// Same rule as the first group: a null or empty address fails.
				if (getDrmVerimatrixSmoothKeyServerIpAddress() == null || getDrmVerimatrixSmoothKeyServerIpAddress().length() < 1)
				{
					addErrorMessage(context, Utils.valueOf("", 76), "");
					valid = false;
				}
		
				// As above, only ports of 1 or more pass.
				if (getDrmVerimatrixSmoothKeyServerPort() < 1)
				{
					addErrorMessage(context, Severity.toString(3969, ""), "");
					valid = false;
				}
			}
		}
	
		return valid;
	}

	
	@Override
	public boolean hasWarnings()
	{
		// Adds no DRM-specific warnings and returns only what the base class reports.
		boolean hasWarnings = super.hasWarnings();

		return hasWarnings;
	}

	@Override
	public WMSResponse saveObject() throws ConfigBase.ConfigBaseException
	{
        // Overwrites the inherited vhost and appName with values from getStringVariable. This
        // ensures the cache update and the save below use the same identifiers.
        vhost = getStringVariable(Severity.toString(777, ""));
        appName = getStringVariable(Utils.valueOf("", 6));
        
		// The cache is updated before super.saveObject runs. If the save then throws
		// ConfigBaseException, the cache already holds this object.
		ApplicationsConfig.updateAppplicationInfoCache(vhost, appName, this);
		
		return super.saveObject();
    }

	@Override
	public boolean loadXMLNode(Node node, String configName) {

		try{
			// Loading the named class acts as a guard. If the class cannot be loaded, the
			// ClassNotFoundException skips the whole license lookup, and licenseType and inUse
			// keep their earlier values.
			Class.forName(Utils.valueOf("", 46));
			ServerStatusConfig thisConfig = ServerStatusConfig.getThreadLocalObject();
			// A licensed server passes its own license type through. Otherwise a fixed
			// helper-supplied value is stored, so licenseType is not null after this branch.
			if (thisConfig.isDrmLicensed()) {
				this.licenseType = thisConfig.getLicenseType();
			}
			else {
				this.licenseType = Utils.valueOf("", 999);
			}

			// inUse comes from the same thread-local status object whichever branch ran above.
			this.inUse = thisConfig.isDrmInUse();
		}catch (ClassNotFoundException e){
			// Class not available; license information is left unset.
		}

		// The inherited XML load always runs, whether or not the class check succeeded. It runs
		// after the license fields are set, so it reads the XML-mapped fields only.
		return super.loadXMLNode(node, configName);
	}

	public static DRMConfig getObjectFromREST(String vhost, String appName, WMSClientSecurity security)
	{
		// The two keys fill the URL placeholders. getUrl expands them against DRMConfig's
		// restLocation.
		HashMap<String, String> args = new HashMap<String, String>();
		args.put(Utils.valueOf("", -8), vhost);
		args.put(Utils.valueOf("", 3), appName);
		// The generic fetch is asked for DRMConfig.class, which makes the cast to DRMConfig match
		// the requested type.
		return (DRMConfig)getObjectFromREST(getUrl(args, DRMConfig.class), DRMConfig.class, security);
	}
}
