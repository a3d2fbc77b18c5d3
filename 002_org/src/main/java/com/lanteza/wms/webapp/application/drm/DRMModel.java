/*
 * Backs one DRM settings page of an application: it copies DRM state out of a DRMConfig and a
 * ModulesConfig into flat fields for the form, validates what the user enters, and writes it back.
 * The section string picks which of three providers (EZDRM, BuyDRM, Verimatrix) is handled, and
 * setUIData, isValid, commitUIData and setFieldsToSave each branch on it the same way. A provider
 * counts as enabled when its module key is in the modules list, so enabling or disabling one means
 * adding or removing that key. The two config objects must be present (from loadRESTObjects or the
 * appConfig constructor) before loadUIData fills the fields; commitUIData then writes the fields
 * back and setFieldsToSave names which config fields are sent.
 */
package com.lanteza.wms.webapp.application.drm;

import static com.lanteza.wms.rest.application.drm.DRMConfig.drmBUYDRMMod;
import static com.lanteza.wms.rest.application.drm.DRMConfig.drmEZDRMMod;
import static com.lanteza.wms.rest.application.drm.DRMConfig.drmVerimatrixMod;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.application.ApplicationConfig;
import com.lanteza.wms.rest.application.drm.BuyDRMStreamMapsConfig;
import com.lanteza.wms.rest.application.drm.BuyDRMStreamMapsConfig.BuyDRMStreamMapConfig;
import com.lanteza.wms.rest.application.drm.DRMConfig;
import com.lanteza.wms.rest.application.drm.VerimatrixStreamMapsConfig;
import com.lanteza.wms.rest.application.drm.VerimatrixStreamMapsConfig.VerimatrixStreamMapConfig;
import com.lanteza.wms.rest.application.modules.ModulesConfig;
import com.lanteza.wms.webapp.application.ApplicationModelBase;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.validation.ConstraintValidatorContext;

/**
 * Form model for the DRM pages; the fields below mirror DRMConfig values for whichever section is
 * shown, and only that section's fields are loaded and committed.
 */
public class DRMModel extends ApplicationModelBase
{
	/**
	 * Copied from drmConfig in setUIData; commitUIData does not write it back.
	 */
	protected String licenseType = null;
	/**
	 * Also copied from drmConfig on load and never committed.
	 */
	protected boolean inUse = false;
	
	// drm
	protected boolean ezDRMEnabled = false;
	/**
	 * Must be non-empty, like the password, when EZDRM is enabled on the drm_ezdrm section; both
	 * are stored as empty strings in the config once EZDRM is disabled.
	 */
	protected String drmEZDRMUsername = null;
	protected String drmEZDRMPassword = null;

	protected boolean buyDRMEnabled = false;
	/**
	 * Enabled state as loaded by setUIData for the drm_buydrm section, kept alongside the edited
	 * buyDRMEnabled; this class only sets it.
	 */
	protected boolean buyDRMEnabledLastValue = false;
	/**
	 * isValid accepts only hex digits and hyphens here.
	 */
	protected String drmBuyDRMUserKey = null;
	protected boolean drmBuyDRMProtectCupertinoStreaming = false;
	protected boolean drmBuyDRMProtectSmoothStreaming = false;
	protected boolean drmBuyDRMProtectMpegDashStreaming = false;
	/**
	 * Working copy of the stream map entries; setUIData appends the config's entries, and
	 * commitUIData copies back those not flagged removed.
	 */
	protected List<BuyDRMStreamMapConfig> buyDRMStreamMapList = new ArrayList<BuyDRMStreamMapConfig>();

	protected boolean verimatrixEnabled = false;
	/**
	 * Verimatrix counterpart of buyDRMEnabledLastValue, set on load of the drm_verimatrix section.
	 */
	protected boolean verimatrixEnabledLastValue = false;
	protected boolean drmVerimatrixProtectCupertinoStreaming = false;
	protected String drmVerimatrixCupertinoKeyServerIpAddress;
	/**
	 * Defaults to 0, which isValid rejects whenever Cupertino protection is on, so the port must
	 * be set explicitly.
	 */
	protected int drmVerimatrixCupertinoKeyServerPort;
	/**
	 * Committed and saved only when appType is vod.
	 */
	protected boolean drmVerimatrixCupertinoVODPerSessionKeys = false;
	protected boolean drmVerimatrixProtectSmoothStreaming = false;
	protected String drmVerimatrixSmoothKeyServerIpAddress;
	protected int drmVerimatrixSmoothKeyServerPort;
	/**
	 * Verimatrix working copy, filled and written back the same way as the BuyDRM list.
	 */
	protected List<VerimatrixStreamMapConfig> verimatrixStreamMapList = new ArrayList<VerimatrixStreamMapConfig>();

	// end drm
	protected DRMConfig drmConfig = new DRMConfig();
	/**
	 * Module list whose keys decide which DRM providers are enabled; it and drmConfig start empty
	 * and are replaced by the loaded config.
	 */
	protected ModulesConfig modules = new ModulesConfig();

	public DRMModel()
	{
		// Placeholder identity; section "drm" matches none of the drm_* branches, so validation
		// and commit then do only base-class work.
		this("unknown", "unknown", "unknown", "drm");
	}

	public DRMModel(String vhost, String uiAppName, String appType, String section)
	{
		super(vhost, uiAppName, appType, section);
	}

	/**
	 * Takes both config objects from an already-fetched ApplicationConfig, so setUIData can run
	 * without loadRESTObjects.
	 */
	public DRMModel(ApplicationConfig appConfig, String vhost, String uiAppName, String appType, String section)
	{
		this(vhost, uiAppName, appType, section);
		this.drmConfig = appConfig.getDrmConfig();
		this.modules = appConfig.getModules();
	}

	public String getLicenseType()
	{
		return licenseType;
	}

	public void setLicenseType(String licenseType)
	{
		this.licenseType = licenseType;
	}

	public boolean isInUse()
	{
		return inUse;
	}

	public void setInUse(boolean inUse)
	{
		this.inUse = inUse;
	}

	public DRMConfig getDrmConfig()
	{
		return drmConfig;
	}

	public void setDrmConfig(DRMConfig drmConfig)
	{
		this.drmConfig = drmConfig;
	}

	public boolean isEzDRMEnabled()
	{
		return ezDRMEnabled;
	}

	public void setEzDRMEnabled(boolean ezDRMEnabled)
	{
		this.ezDRMEnabled = ezDRMEnabled;
	}

	public String getDrmEZDRMUsername()
	{
		return drmEZDRMUsername;
	}

	public void setDrmEZDRMUsername(String drmEZDRMUsername)
	{
		this.drmEZDRMUsername = drmEZDRMUsername;
	}

	public String getDrmEZDRMPassword()
	{
		return drmEZDRMPassword;
	}

	public void setDrmEZDRMPassword(String drmEZDRMPassword)
	{
		this.drmEZDRMPassword = drmEZDRMPassword;
	}

	public boolean isBuyDRMEnabled()
	{
		return buyDRMEnabled;
	}

	public void setBuyDRMEnabled(boolean buyDRMEnabled)
	{
		this.buyDRMEnabled = buyDRMEnabled;
	}

	public boolean isBuyDRMEnabledLastValue()
	{
		return buyDRMEnabledLastValue;
	}

	public void setBuyDRMEnabledLastValue(boolean buyDRMEnabledLastValue)
	{
		this.buyDRMEnabledLastValue = buyDRMEnabledLastValue;
	}

	public String getDrmBuyDRMUserKey()
	{
		return drmBuyDRMUserKey;
	}

	public void setDrmBuyDRMUserKey(String drmBuyDRMUserKey)
	{
		this.drmBuyDRMUserKey = drmBuyDRMUserKey;
	}

	public boolean isDrmBuyDRMProtectCupertinoStreaming()
	{
		return drmBuyDRMProtectCupertinoStreaming;
	}

	public void setDrmBuyDRMProtectCupertinoStreaming(boolean drmBuyDRMProtectCupertinoStreaming)
	{
		this.drmBuyDRMProtectCupertinoStreaming = drmBuyDRMProtectCupertinoStreaming;
	}

	public boolean isDrmBuyDRMProtectSmoothStreaming()
	{
		return drmBuyDRMProtectSmoothStreaming;
	}

	public void setDrmBuyDRMProtectSmoothStreaming(boolean drmBuyDRMProtectSmoothStreaming)
	{
		this.drmBuyDRMProtectSmoothStreaming = drmBuyDRMProtectSmoothStreaming;
	}

	public boolean isDrmBuyDRMProtectMpegDashStreaming()
	{
		return drmBuyDRMProtectMpegDashStreaming;
	}

	public void setDrmBuyDRMProtectMpegDashStreaming(boolean drmBuyDRMProtectMpegDashStreaming)
	{
		this.drmBuyDRMProtectMpegDashStreaming = drmBuyDRMProtectMpegDashStreaming;
	}

	public List<BuyDRMStreamMapConfig> getBuyDRMStreamMapList()
	{
		return buyDRMStreamMapList;
	}

	public void setBuyDRMStreamMapList(List<BuyDRMStreamMapConfig> buyDRMStreamMapList)
	{
		this.buyDRMStreamMapList = buyDRMStreamMapList;
	}

	public boolean isVerimatrixEnabled()
	{
		return verimatrixEnabled;
	}

	public void setVerimatrixEnabled(boolean verimatrixEnabled)
	{
		this.verimatrixEnabled = verimatrixEnabled;
	}

	public boolean isVerimatrixEnabledLastValue()
	{
		return verimatrixEnabledLastValue;
	}

	public void setVerimatrixEnabledLastValue(boolean verimatrixEnabledLastValue)
	{
		this.verimatrixEnabledLastValue = verimatrixEnabledLastValue;
	}

	public List<VerimatrixStreamMapConfig> getVerimatrixStreamMapList()
	{
		return verimatrixStreamMapList;
	}

	public boolean isDrmVerimatrixProtectCupertinoStreaming() {
		return drmVerimatrixProtectCupertinoStreaming;
	}

	public void setDrmVerimatrixProtectCupertinoStreaming(boolean drmVerimatrixCupertinoSupport) {
		this.drmVerimatrixProtectCupertinoStreaming = drmVerimatrixCupertinoSupport;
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

	public void setDrmVerimatrixProtectSmoothStreaming(boolean drmVerimatrixSmoothSupport) {
		this.drmVerimatrixProtectSmoothStreaming= drmVerimatrixSmoothSupport;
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
	

	public void setVerimatrixStreamMapList(List<VerimatrixStreamMapConfig> verimatrixStreamMapList) {
		this.verimatrixStreamMapList = verimatrixStreamMapList;
	}
	
	/**
	 * Reports only base-class warnings, and none at all when ignoreWarnings is set; no
	 * DRM-specific warnings are added.
	 */
	@Override
	public boolean hasWarnings()
	{
		boolean retVal = false;

		if (!ignoreWarnings)
			retVal |= super.hasWarnings();

		return retVal;
	}

	
	/**
	 * Checks only the current section's fields and only when its provider is enabled, recording
	 * each failure against its field through addErrorMessage so all errors show at once instead of
	 * stopping at the first. The result is then combined with the base-class check, which receives
	 * the DRM verdict so far.
	 */
	@Override
	public boolean isValid(ConstraintValidatorContext context)
	{

		boolean retVal = true;
		
		
		// Section names are compared exactly; any other value skips every DRM check.
		if (section.equals("drm_ezdrm"))
		{
			if (ezDRMEnabled)
			{
				if (drmEZDRMUsername == null || drmEZDRMUsername.isEmpty())
				{
					addErrorMessage(context, "drmEZDRMUsername", "{appconfig.drm_ezdrm.drmEZDRMUsername.empty}");
					retVal = false;
				}
				if (drmEZDRMPassword == null || drmEZDRMPassword.isEmpty()) 
				{
					addErrorMessage(context, "drmEZDRMPassword", "{appconfig.drm_ezdrm.drmEZDRMPassword.empty}");
					retVal = false;
				}

			}
		}
		else if (section.equals("drm_buydrm"))
		{
			if (buyDRMEnabled)
			{

				if (drmBuyDRMUserKey == null || drmBuyDRMUserKey.isEmpty())
				{
					addErrorMessage(context, "drmBuyDRMUserKey", "{appconfig.drm_buydrm.drmBuyDRMUserKey.empty}");
					retVal = false;
				}
				// Runs for an empty key too, but an empty string has no character to match, so
				// only the empty message is reported; a null key skips this check.
				if(drmBuyDRMUserKey!=null) {
					// Matches any character that is not a hex digit or a hyphen. For example,
					// "0a1B-ff" passes, while "0a1g" fails on the g.
					Pattern p = Pattern.compile("[^a-fA-F\\p{Digit}-]");
		            								
		            if (p.matcher(drmBuyDRMUserKey).find()) {
		            	addErrorMessage(context, "drmBuyDRMUserKey", "{appconfig.drm_buydrm.drmBuyDRMUserKey.invalid}");
						retVal = false;
					}
		            
		        }
				
			}
		}
		else if (section.equals("drm_verimatrix"))
		{
			if (verimatrixEnabled)
			{
				// Address and port are required only when Cupertino protection is ticked; an
				// unticked option leaves its fields unchecked.
				if (drmVerimatrixProtectCupertinoStreaming) {
					if(drmVerimatrixCupertinoKeyServerIpAddress!=null && !drmVerimatrixCupertinoKeyServerIpAddress.isEmpty()) {
						// isValidIP is inherited; a null result is what marks the address invalid
						// here.
						String temp =isValidIP(drmVerimatrixCupertinoKeyServerIpAddress);
						if(temp==null) {
							addErrorMessage(context, "drmVerimatrixCupertinoKeyServerIpAddress", "{appconfig.drm_verimatrix.drmVerimatrixCupertinoKeyServerIpAddress.invalid}");
							retVal = false;
						}
					}
					else {
						addErrorMessage(context, "drmVerimatrixCupertinoKeyServerIpAddress", "{appconfig.drm_verimatrix.drmVerimatrixCupertinoKeyServerIpAddress.empty}");
						retVal = false;
					}
					
					// Port must lie in 1..65535: 0, the field default, fails, and 8080 passes.
					if (drmVerimatrixCupertinoKeyServerPort < 1 || drmVerimatrixCupertinoKeyServerPort > 65535) {
			            addErrorMessage(context, "drmVerimatrixCupertinoKeyServerPort", "{appconfig.drm_verimatrix.drmVerimatrixCupertinoKeyServerPort.invalid}");
						retVal = false;
			        }
				}
				
				// Same rules as the Cupertino block, applied to the Smooth key server fields with
				// their own message keys.
				if (drmVerimatrixProtectSmoothStreaming) {
					if(drmVerimatrixSmoothKeyServerIpAddress!=null && !drmVerimatrixSmoothKeyServerIpAddress.isEmpty()) {
						String temp =isValidIP(drmVerimatrixSmoothKeyServerIpAddress);
						if(temp==null) {
							addErrorMessage(context, "drmVerimatrixSmoothKeyServerIpAddress", "{appconfig.drm_verimatrix.drmVerimatrixSmoothKeyServerIpAddress.invalid}");
							retVal = false;
						}
					}
					else {
						addErrorMessage(context, "drmVerimatrixSmoothKeyServerIpAddress", "{appconfig.drm_verimatrix.verimatrixSmoothServerAddress.empty}");
						retVal = false;
					}
					
					if (drmVerimatrixSmoothKeyServerPort < 1 || drmVerimatrixSmoothKeyServerPort > 65535) {
			            addErrorMessage(context, "drmVerimatrixSmoothKeyServerPort", "{appconfig.drm_verimatrix.VerimatrixSmoothKeyServerPort.invalid}");
						retVal = false;
			        }
				}
				
				
			}
		}

		// validation on ApplicationModelBase
		retVal &= super.isValid(context, retVal);
		return retVal;

	}

	/**
	 * Adds the module list and the DRM config to the base class's objects.
	 */
	@Override
	protected List<ConfigBase> getAllConfigBaseObjects()
	{
		List<ConfigBase> retVal = super.getAllConfigBaseObjects();
		retVal.add(modules);
		retVal.add(drmConfig);
		return retVal;
	}

	/**
	 * Replaces both config objects with fresh ones fetched for this vhost and application; the UI
	 * fields keep their values until setUIData runs. Returns true without checking the fetched
	 * objects.
	 */
	@Override
	public boolean loadRESTObjects()
	{
		ApplicationConfig appConfig = ApplicationConfig.getObjectFromREST(vhost, uiAppName, getClientSecurity());
		modules = appConfig.getModules();
		drmConfig = appConfig.getDrmConfig();
		return true;
	}

	/**
	 * Fills the fields only if the base class loaded successfully; otherwise its false result is
	 * returned.
	 */
	@Override
	public boolean loadUIData()
	{
		boolean retVal = super.loadUIData();

		if (retVal)
		{
			retVal = setUIData();
		}

		return retVal;
	}

	/**
	 * Returns false and leaves every field as it was if either config object is missing. Otherwise
	 * the three enabled flags are always derived from the module list, while provider-specific
	 * values are copied only for the current section.
	 */
	public boolean setUIData()
	{
		boolean retVal = false;

		if (modules != null && drmConfig != null)
		{
			licenseType = drmConfig.getLicenseType();
			inUse = drmConfig.isInUse();
			retVal = true;
			
			// drm
			
			ezDRMEnabled = usingEZDRM();
			
			buyDRMEnabled = usingBuyDRM();
			
			verimatrixEnabled = usingVerimatrix();
			
			// Section values other than the three drm_* names load no provider fields.
			if(section.equals("drm_ezdrm")) {
				drmEZDRMUsername = drmConfig.getDrmEZDRMUsername();
				drmEZDRMPassword = drmConfig.getDrmEZDRMPassword();
			}
			else if(section.equals("drm_buydrm")) {
				// Captures the enabled state as loaded, before the user edits buyDRMEnabled.
				buyDRMEnabledLastValue = buyDRMEnabled;
				drmBuyDRMUserKey = drmConfig.getDrmBuyDRMUserKey();
				drmBuyDRMProtectCupertinoStreaming = drmConfig.isDrmBuyDRMProtectCupertinoStreaming();
				drmBuyDRMProtectSmoothStreaming = drmConfig.isDrmBuyDRMProtectSmoothStreaming();
				drmBuyDRMProtectMpegDashStreaming = drmConfig.isDrmBuyDRMProtectMpegDashStreaming();
				// Entries are appended to the working list rather than replacing it; a missing map
				// object or list leaves it unchanged.
				if (drmConfig.getBuyDRMStreamMapObject() != null) {
					
					if (drmConfig.getBuyDRMStreamMapObject().getBuyDRMStreamMapList() != null)
						buyDRMStreamMapList.addAll(drmConfig.getBuyDRMStreamMapObject().getBuyDRMStreamMapList());
				}
				
			}
			else if(section.equals("drm_verimatrix")) {
				// Same capture of the loaded state for Verimatrix.
				verimatrixEnabledLastValue = verimatrixEnabled;
				drmVerimatrixProtectCupertinoStreaming = drmConfig.isDrmVerimatrixProtectCupertinoStreaming();
				drmVerimatrixCupertinoKeyServerIpAddress = drmConfig.getDrmVerimatrixCupertinoKeyServerIpAddress();
				drmVerimatrixCupertinoKeyServerPort = drmConfig.getDrmVerimatrixCupertinoKeyServerPort();
				drmVerimatrixCupertinoVODPerSessionKeys = drmConfig.isDrmVerimatrixCupertinoVODPerSessionKeys();
				drmVerimatrixProtectSmoothStreaming = drmConfig.isDrmVerimatrixProtectSmoothStreaming();
				drmVerimatrixSmoothKeyServerIpAddress = drmConfig.getDrmVerimatrixSmoothKeyServerIpAddress();
				drmVerimatrixSmoothKeyServerPort = drmConfig.getDrmVerimatrixSmoothKeyServerPort();
				if (drmConfig.getVerimatrixStreamMapObject() != null) {
					if (drmConfig.getVerimatrixStreamMapObject().getVerimatrixStreamMapList() != null)
						verimatrixStreamMapList.addAll(drmConfig.getVerimatrixStreamMapObject().getVerimatrixStreamMapList());
				}
				
			}
			
			// end drm
		}

		return retVal;
	}
	
	
	/**
	 * A provider counts as in use exactly when its module key is in the list; these checks read
	 * the list as it stands at call time.
	 */
	private boolean usingBuyDRM()
	{
		return modules.contains(drmBUYDRMMod);
	}
	
	private boolean usingEZDRM()
	{
		return modules.contains(drmEZDRMMod);
	}
	
	private boolean usingVerimatrix()
	{
		return modules.contains(drmVerimatrixMod);
	}
	

	
	/**
	 * Parses the config's version string as a number; any failure, such as a non-numeric or null
	 * version or a missing config, yields 0.
	 */
	@Override
	public long getDataVersion()
	{
		long retVal = 0;
		try
		{
			retVal = Long.parseLong(drmConfig.getVersion());
		}
		catch (Exception e)
		{
		}
		return retVal;
	}

	/**
	 * Stops with false if the base-class commit fails; otherwise writes the current section's
	 * fields into drmConfig and the module list and returns true. Enabling a provider adds its
	 * module key and turns on cupertinoEncryptionAPIBased; disabling removes the key and blanks
	 * its settings.
	 */
	@Override
	public boolean commitUIData()
	{
		if (!super.commitUIData())
			return false;

		if(section.equals("drm_ezdrm")) {
			if (ezDRMEnabled) {
				// Checked first so the key is not added twice.
				if (!modules.contains(drmEZDRMMod))
					modules.add(drmEZDRMMod);
				
				drmConfig.setDrmEZDRMUsername(drmEZDRMUsername);
				drmConfig.setDrmEZDRMPassword(drmEZDRMPassword);
				
				// Any enabled provider sets this flag, whatever the state of the other providers.
				drmConfig.setCupertinoEncryptionAPIBased(true);
			}
			else {
				modules.remove(drmEZDRMMod);
				
				drmConfig.setDrmEZDRMUsername("");
				drmConfig.setDrmEZDRMPassword("");
				
				// Runs after the removal, so the flag turns off only when no provider key remains;
				// for example, disabling EZDRM while the BuyDRM key is still listed keeps it true.
				if (!usingBuyDRM() && !usingVerimatrix() && !usingEZDRM())
					drmConfig.setCupertinoEncryptionAPIBased(false);
			}
		}
		else if(section.equals("drm_buydrm")) {
			if (buyDRMEnabled) {
				if (!modules.contains(drmBUYDRMMod))
					modules.add(drmBUYDRMMod);
				
				drmConfig.setDrmBuyDRMUserKey(drmBuyDRMUserKey);
				drmConfig.setDrmBuyDRMProtectCupertinoStreaming(drmBuyDRMProtectCupertinoStreaming);
				drmConfig.setDrmBuyDRMProtectSmoothStreaming(drmBuyDRMProtectSmoothStreaming);
				drmConfig.setDrmBuyDRMProtectMpegDashStreaming(drmBuyDRMProtectMpegDashStreaming);
				// Map object and list are created on demand so the copy below always has a list to
				// fill.
				if (drmConfig.getBuyDRMStreamMapObject() == null) {
					drmConfig.setBuyDRMStreamMapObject(new BuyDRMStreamMapsConfig());
				}
				if (drmConfig.getBuyDRMStreamMapObject().getBuyDRMStreamMapList() == null) {
					drmConfig.getBuyDRMStreamMapObject().setBuyDRMStreamMapList(new ArrayList<BuyDRMStreamMapConfig>());
				}
				
				// A default map file path is set only when none is stored, so an existing path is
				// kept.
				if (drmConfig.getBuyDRMStreamMapObject().getDrmBuyDRMStreamNameMapFile() == null || drmConfig.getBuyDRMStreamMapObject().getDrmBuyDRMStreamNameMapFile().isEmpty()) {
					drmConfig.getBuyDRMStreamMapObject().setDrmBuyDRMStreamNameMapFile("${com.lanteza.wms.context.VHostConfigHome}/conf/buydrmstreammap.txt");
				}
				
				// The model's list is separate (filled by addAll in setUIData), so clearing the
				// config's list first does not lose the entries about to be copied; entries
				// flagged removed are dropped.
				drmConfig.getBuyDRMStreamMapObject().getBuyDRMStreamMapList().clear();

				for (BuyDRMStreamMapConfig smap : buyDRMStreamMapList)
				{
					if (smap.isRemoved())
						continue;
					drmConfig.getBuyDRMStreamMapObject().getBuyDRMStreamMapList().add(smap);
				}
				
				
				drmConfig.setCupertinoEncryptionAPIBased(true);
			}
			else {
				modules.remove(drmBUYDRMMod);
				
				drmConfig.setDrmBuyDRMUserKey("");
				drmConfig.setDrmBuyDRMProtectCupertinoStreaming(false);
				drmConfig.setDrmBuyDRMProtectSmoothStreaming(false);
				drmConfig.setDrmBuyDRMProtectMpegDashStreaming(false);

				// Only the map file path is blanked here; the stored map entries are left as they
				// are.
				if (drmConfig.getBuyDRMStreamMapObject() != null) {
					drmConfig.getBuyDRMStreamMapObject().setDrmBuyDRMStreamNameMapFile("");
				}
				
				if (!usingBuyDRM() && !usingVerimatrix() && !usingEZDRM())
					drmConfig.setCupertinoEncryptionAPIBased(false);
			}
		}
		else if(section.equals("drm_verimatrix")) {
			if (verimatrixEnabled) {
				modules.add(drmVerimatrixMod);
				drmConfig.setDrmVerimatrixProtectCupertinoStreaming(drmVerimatrixProtectCupertinoStreaming);
				// A null address is stored as an empty string.
				if(drmVerimatrixCupertinoKeyServerIpAddress == null) {
					drmConfig.setDrmVerimatrixCupertinoKeyServerIpAddress("");
				}
				else {
					drmConfig.setDrmVerimatrixCupertinoKeyServerIpAddress(drmVerimatrixCupertinoKeyServerIpAddress);
				}
				drmConfig.setDrmVerimatrixCupertinoKeyServerPort(drmVerimatrixCupertinoKeyServerPort);
				// The VOD per-session setting is written only for vod applications, matching
				// setFieldsToSave.
				if(appType.equals("vod"))
					drmConfig.setDrmVerimatrixCupertinoVODPerSessionKeys(drmVerimatrixCupertinoVODPerSessionKeys);
				drmConfig.setDrmVerimatrixProtectSmoothStreaming(drmVerimatrixProtectSmoothStreaming);
				if(drmVerimatrixSmoothKeyServerIpAddress == null) {
					drmConfig.setDrmVerimatrixSmoothKeyServerIpAddress("");
				}
				else {
					drmConfig.setDrmVerimatrixSmoothKeyServerIpAddress(drmVerimatrixSmoothKeyServerIpAddress);
				}
				drmConfig.setDrmVerimatrixSmoothKeyServerPort(drmVerimatrixSmoothKeyServerPort);
				if (drmConfig.getVerimatrixStreamMapObject() == null) {
					drmConfig.setVerimatrixStreamMapObject(new VerimatrixStreamMapsConfig());
				}
				if (drmConfig.getVerimatrixStreamMapObject().getVerimatrixStreamMapList() == null) {
					drmConfig.getVerimatrixStreamMapObject().setVerimatrixStreamMapList(new ArrayList<VerimatrixStreamMapConfig>());
				}
				
				if (drmConfig.getVerimatrixStreamMapObject().getDrmVerimatrixStreamToResourceMapperPath()== null || drmConfig.getVerimatrixStreamMapObject().getDrmVerimatrixStreamToResourceMapperPath().isEmpty()) {
					drmConfig.getVerimatrixStreamMapObject().setDrmVerimatrixStreamToResourceMapperPath("${com.lanteza.wms.context.VHostConfigHome}/conf/verimatrixstreammap.txt");
				}
				
				// Same rebuild as for BuyDRM: clear the config's list, then copy back entries not
				// flagged removed.
				drmConfig.getVerimatrixStreamMapObject().getVerimatrixStreamMapList().clear();

				for (VerimatrixStreamMapConfig smap : verimatrixStreamMapList)
				{
					if (smap.isRemoved())
						continue;
					drmConfig.getVerimatrixStreamMapObject().getVerimatrixStreamMapList().add(smap);
				}
				
				
				drmConfig.setCupertinoEncryptionAPIBased(true);
			}
			else 
			{
				// "ENABLE" is unchecked. So remove the verimatrix module
				modules.remove(drmVerimatrixMod);
				
				// clearing out all the fields
				drmConfig.setDrmVerimatrixProtectCupertinoStreaming(false);
				drmConfig.setDrmVerimatrixCupertinoKeyServerIpAddress("");
				// Port goes back to 0, the same value an unset field holds.
				drmConfig.setDrmVerimatrixCupertinoKeyServerPort(0);
				drmConfig.setDrmVerimatrixCupertinoVODPerSessionKeys(false);
				drmConfig.setDrmVerimatrixProtectSmoothStreaming(false);
				drmConfig.setDrmVerimatrixSmoothKeyServerIpAddress("");
				drmConfig.setDrmVerimatrixSmoothKeyServerPort(0);
				if (drmConfig.getVerimatrixStreamMapObject() != null) {
					drmConfig.getVerimatrixStreamMapObject().setDrmVerimatrixStreamToResourceMapperPath("");
				}
				
				// As in the other sections, the flag turns off only once no provider key is left.
				if (!usingBuyDRM() && !usingVerimatrix() && !usingEZDRM())
					drmConfig.setCupertinoEncryptionAPIBased(false);
			}
		}

		
		return true;
	}
	

	/**
	 * Names the config fields to send on save: the module list and cupertinoEncryptionAPIBased
	 * always, plus the current section's fields. The stream map object's own fields are registered
	 * only if it exists, so commitUIData should run first to create it when the provider is
	 * enabled.
	 */
	@Override
	public void setFieldsToSave()
	{
		modules.addToSaveFieldList("modulesList");
		drmConfig.addToSaveFieldList("cupertinoEncryptionAPIBased");
		if(section.equals("drm_ezdrm")) {
			drmConfig.addToSaveFieldList("drmEZDRMUsername");
			drmConfig.addToSaveFieldList("drmEZDRMPassword");
		}
		else if(section.equals("drm_buydrm")) {
			drmConfig.addToSaveFieldList("drmBuyDRMUserKey");
			drmConfig.addToSaveFieldList("drmBuyDRMProtectCupertinoStreaming");
			drmConfig.addToSaveFieldList("drmBuyDRMProtectSmoothStreaming");
			drmConfig.addToSaveFieldList("drmBuyDRMProtectMpegDashStreaming");
			drmConfig.addToSaveFieldList("buyDRMStreamMapObject");
			if (drmConfig.getBuyDRMStreamMapObject() != null) {
				drmConfig.getBuyDRMStreamMapObject().addToSaveFieldList("drmBuyDRMStreamNameMapFile");
				drmConfig.getBuyDRMStreamMapObject().addToSaveFieldList("buyDRMStreamMapList");
			}
		}
		else if(section.equals("drm_verimatrix")) {
			drmConfig.addToSaveFieldList("drmVerimatrixProtectCupertinoStreaming");
			drmConfig.addToSaveFieldList("drmVerimatrixCupertinoKeyServerIpAddress");
			drmConfig.addToSaveFieldList("drmVerimatrixCupertinoKeyServerPort");
			drmConfig.addToSaveFieldList("drmVerimatrixProtectSmoothStreaming");
			drmConfig.addToSaveFieldList("drmVerimatrixSmoothKeyServerIpAddress");
			drmConfig.addToSaveFieldList("drmVerimatrixSmoothKeyServerPort");
			drmConfig.addToSaveFieldList("verimatrixStreamMapObject");
			if (drmConfig.getVerimatrixStreamMapObject() != null) {
				drmConfig.getVerimatrixStreamMapObject().addToSaveFieldList("drmVerimatrixStreamToResourceMapperPath");
				drmConfig.getVerimatrixStreamMapObject().addToSaveFieldList("verimatrixStreamMapList");
			}
			if(appType.equals("vod"))
				drmConfig.addToSaveFieldList("drmVerimatrixCupertinoVODPerSessionKeys");
		}
	}

	
	/**
	 * True if any of the three providers is enabled, as last set by setUIData or by the form.
	 */
	public boolean isDRMEnabled()
	{
		return  isBuyDRMEnabled() || isEzDRMEnabled()|| isVerimatrixEnabled();
	}
	
}
