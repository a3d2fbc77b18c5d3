/*
 * Form model for an application's incoming-publish security settings. It maps a SecurityConfig and
 * a ModulesConfig, both loaded over REST, onto dropdown choices and text fields, checks the edited
 * IP list, and maps the choices back. loadOptions builds three localized option lists, and
 * loadUIData, isValid and commitUIData call it first because they compare selections with
 * positions 0, 1 and 2 of those lists. loadRESTObjects fills the two config objects, loadUIData
 * turns them into field values, and commitUIData writes the edited fields back. setFieldsToSave
 * picks the saved fields depending on whether the application is an edge application, and that
 * list also decides whether isValid checks the IP list.
 */
package com.lanteza.wms.webapp.application.security;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.application.modules.Module;
import com.lanteza.wms.rest.application.modules.ModulesConfig;
import com.lanteza.wms.rest.application.security.SecurityConfig;
import com.lanteza.wms.webapp.application.ApplicationModelBase;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.validation.ConstraintValidatorContext;
import javax.validation.Valid;

public class IncomingSecurityModel extends ApplicationModelBase
{
	protected String rtmpPublishing;
	protected List<String> rtmpPublishingOptions;

	protected String rtspPublishing;
	protected List<String> rtspPublishingOptions;
	
	protected String restrictedPublishIp;
	protected String restrictedPublishIpPrefix;
	protected List<String> restrictedPublishIpOptions;
	protected String restrictedPublishIpList;

	protected boolean blockDuplicateStreamNames;
	protected String flashVersionString;
	protected boolean requireSecureRTMPConnection;
	protected String originSharedSecret;
	
	/**
	 * The same instance is added to or removed from modulesConfig in commitUIData, depending on
	 * securityConfig.useCoreSecurityModule(). Its name, order, description and class are set in
	 * the constructor.
	 */
	Module coreSecurityMod = new Module();
	
	@Valid
	protected SecurityConfig securityConfig = new SecurityConfig();
	@Valid
	protected ModulesConfig modulesConfig = new ModulesConfig();
	
	public IncomingSecurityModel()
	{
		// Delegates with placeholder names so that coreSecurityMod is configured whichever
		// constructor runs.
		this("unknown","unknown","unknown","securitypublishing");
	}
	
	public IncomingSecurityModel(String vhost, String uiAppName, String appType, String section) {
		super(vhost, uiAppName, appType, section);
		
		coreSecurityMod.setName("ModuleCoreSecurity");
		coreSecurityMod.setOrder(999);
		coreSecurityMod.setDescription("Core Security Module for Applications");
		coreSecurityMod.setClassName("com.lanteza.wms.security.ModuleCoreSecurity");
	}

	public SecurityConfig getSecurityConfig() {
		return securityConfig;
	}

	public void setSecurityConfig(SecurityConfig securityConfig) {
		this.securityConfig = securityConfig;
	}

	public ModulesConfig getModulesConfig() {
		return modulesConfig;
	}

	public void setModulesConfig(ModulesConfig modulesConfig) {
		this.modulesConfig = modulesConfig;
	}

	public String getRtmpPublishing() {
		return rtmpPublishing;
	}

	public void setRtmpPublishing(String rtmpPublishing) {
		this.rtmpPublishing = rtmpPublishing;
	}

	public List<String> getRtmpPublishingOptions() {
		return rtmpPublishingOptions;
	}

	public void setRtmpPublishingOptions(List<String> rtmpPublishingOptions) {
		this.rtmpPublishingOptions = rtmpPublishingOptions;
	}

	public String getRtspPublishing() {
		return rtspPublishing;
	}

	public void setRtspPublishing(String rtspPublishing) {
		this.rtspPublishing = rtspPublishing;
	}

	public List<String> getRtspPublishingOptions() {
		return rtspPublishingOptions;
	}

	public void setRtspPublishingOptions(List<String> rtspPublishingOptions) {
		this.rtspPublishingOptions = rtspPublishingOptions;
	}

	public String getFlashVersionString() {
		return flashVersionString;
	}

	public void setFlashVersionString(String flashVersionString) {
		this.flashVersionString = flashVersionString;
	}

	public boolean isRequireSecureRTMPConnection()
	{
		return requireSecureRTMPConnection;
	}

	public void setRequireSecureRTMPConnection(boolean requireSecureRTMPConnection)
	{
		this.requireSecureRTMPConnection = requireSecureRTMPConnection;
	}

	public String getRestrictedPublishIpList() {
		return restrictedPublishIpList;
	}

	public void setRestrictedPublishIpList(String restrictedPublishIpList) {
		this.restrictedPublishIpList = restrictedPublishIpList;
	}

	public String getRestrictedPublishIpPrefix() {
		return restrictedPublishIpPrefix;
	}

	public void setRestrictedPublishIpPrefix(String restrictedPublishIpPrefix) {
		this.restrictedPublishIpPrefix = restrictedPublishIpPrefix;
	}

	public String getRestrictedPublishIp() {
		return restrictedPublishIp;
	}

	public void setRestrictedPublishIp(String restrictedPublishIp) {
		this.restrictedPublishIp = restrictedPublishIp;
	}

	public List<String> getRestrictedPublishIpOptions() {
		return restrictedPublishIpOptions;
	}

	public void setRestrictedPublishIpOptions(List<String> restrictedPublishIpOptions) {
		this.restrictedPublishIpOptions = restrictedPublishIpOptions;
	}

	public boolean isBlockDuplicateStreamNames() {
		return blockDuplicateStreamNames;
	}

	public void setBlockDuplicateStreamNames(boolean blockDuplicateStreamNames) {
		this.blockDuplicateStreamNames = blockDuplicateStreamNames;
	}
	
	public String getOriginSharedSecret() {
		return originSharedSecret;
	}

	public void setOriginSharedSecret(String originSharedSecret) {
		this.originSharedSecret = originSharedSecret;
	}

	@Override
	public boolean hasWarnings()
	{
		boolean retVal = false;
		if(!ignoreWarnings)
		{
		}
		// The base-class result is used whether or not ignoreWarnings is set.
		retVal |= super.hasWarnings();
		
		return retVal;
	}
	
	@Override
	public boolean isValid(ConstraintValidatorContext context, boolean retVal)
	{
		// Ensures the IP list is checked at most once, even if more than one of the three matching
		// names is in saveFieldList.
		boolean clientRestrictionsChecked = false;
		loadOptions();
		// With no save list, only the base validation runs.
		if(saveFieldList!=null)
		{
			for(String field : saveFieldList)
			{
				
				if(!clientRestrictionsChecked &&(field.equals("restrictedPublishIpList") || field.equals("restrictedPublishIpOptions") || field.equals("restrictedPublishIp"))){
					// Option 0 is the no-restriction choice, and any other choice needs a
					// non-empty list. restrictedPublishIpOptions was just rebuilt by loadOptions,
					// so index 0 exists.
					if(restrictedPublishIp != null && !restrictedPublishIp.equals(restrictedPublishIpOptions.get(0)))
					{
						if(restrictedPublishIpList == null || restrictedPublishIpList.isEmpty() || restrictedPublishIpList.length() == 0){
							addErrorMessage(context, "restrictedPublishIpList", "{appconfig.securitypub.restrictedPublishIpList.empty}");
							retVal = false;
						}						
						else if(restrictedPublishIpList != null)
						{
							boolean hasInvalid = false;
							List<String> validIps = new ArrayList<String>();
							
							String []ips = restrictedPublishIpList.split(",");
							
							for(String ipStr : ips)
							{
								String temp = isValidIP(ipStr);
								if(temp != null)
									validIps.add(temp);
								else{
									retVal = false;
									hasInvalid = true;
									addErrorMessage(context, "restrictedPublishIpList", "\""+ipStr+"\" {common.invalidIP}");
								}
							}
							
							// The field is rewritten only when every entry passed. The rewrite
							// joins the strings isValidIP returned with commas and no spaces, and
							// commitUIData saves that form.
							if(!hasInvalid){
								restrictedPublishIpList = "";
								for(int ipIdx = 0; ipIdx< validIps.size(); ipIdx++)
								{
									restrictedPublishIpList += validIps.get(ipIdx);
									if(ipIdx < validIps.size()-1)
										restrictedPublishIpList+=",";
								}
							}
						}
					}
					clientRestrictionsChecked=true;
				}
				
			}
		}			
			
		
		// Base validation always runs. The incoming retVal already carries any failure found
		// above, and AND keeps a false from either side.
		retVal &= super.isValid(context, retVal);
		
		return retVal;
	}
	
	@Override
	public void loadOptions()
	{
		// Option texts come from the "messages" bundle for currentLocale, so a stored selection is
		// matched by its display text. A selection made under another locale matches no option.
		ResourceBundle messages = ResourceBundle.getBundle("messages", currentLocale);
		
		rtmpPublishingOptions = new ArrayList<String>();
		rtmpPublishingOptions.add(messages.getString("appconfig.securitypublishing.rtmpPublishing.open"));
		rtmpPublishingOptions.add(messages.getString("appconfig.securitypublishing.rtmpPublishing.requirePassword"));
		rtmpPublishingOptions.add(messages.getString("appconfig.securitypublishing.rtmpPublishing.RTMP"));
		
		rtspPublishingOptions = new ArrayList<String>();
		rtspPublishingOptions.add(messages.getString("appconfig.securitypublishing.rtspPublishing.open"));
		rtspPublishingOptions.add(messages.getString("appconfig.securitypublishing.rtspPublishing.requirePassword"));
		rtspPublishingOptions.add(messages.getString("appconfig.securitypublishing.rtspPublishing.RTSP"));
		
		restrictedPublishIpOptions = new ArrayList<String>();
		restrictedPublishIpOptions.add(messages.getString("appconfig.securitypublishing.restrictedPublishIp.none"));
		restrictedPublishIpOptions.add(messages.getString("appconfig.securitypublishing.restrictedPublishIp.allow"));
		restrictedPublishIpOptions.add(messages.getString("appconfig.securitypublishing.restrictedPublishIp.doNotAllow"));
		
	}
	
	@Override
	protected List<ConfigBase> getAllConfigBaseObjects()
	{
		List<ConfigBase> retVal = super.getAllConfigBaseObjects();
		retVal.add(securityConfig);
		retVal.add(modulesConfig);
		return retVal;
	}

	@Override
	public boolean loadRESTObjects()
	{
		this.securityConfig = SecurityConfig.getObjectFromREST(vhost, uiAppName, getClientSecurity());
		this.modulesConfig = ModulesConfig.getObjectFromREST(vhost, uiAppName, getClientSecurity());
		return true;
	}

	@Override
	public boolean loadUIData()
	{
		boolean retVal = super.loadUIData();
		
		loadOptions();
		if (securityConfig == null)
			return false;
		ResourceBundle messages = ResourceBundle.getBundle("messages", currentLocale);
		
		// A write access of exactly "*" gives option 1 when a password is required and option 0
		// otherwise. Any other value, including null, gives option 2. commitUIData reverses this
		// by writing "" for option 2 and "*" for the other two.
		if(securityConfig.getClientStreamWriteAccess()!=null && securityConfig.getClientStreamWriteAccess().equals("*"))
		{
			if(securityConfig.isPublishRequirePassword())
				rtmpPublishing = rtmpPublishingOptions.get(1);
			else
				rtmpPublishing = rtmpPublishingOptions.get(0);
		}
		else
		{
			rtmpPublishing = rtmpPublishingOptions.get(2);
		}
		
		
		// Compared after lowercasing, so "Digest" also selects option 1. Any value other than
		// digest or none selects option 2, which commitUIData saves back as "block".
		String pubMethod = securityConfig.getPublishAuthenticationMethod();
		if(pubMethod.toLowerCase().equals("digest")){
			rtspPublishing = rtspPublishingOptions.get(1);
		}
		else if(pubMethod.toLowerCase().equals("none")){
			rtspPublishing = rtspPublishingOptions.get(0);
		}
		else{
			rtspPublishing = rtspPublishingOptions.get(2);
		}
		
		// The whitelist wins when both lists are non-empty. commitUIData clears both lists before
		// writing one, so saving then keeps only the whitelist.
		if(securityConfig.getPublishIPWhiteList()!=null && securityConfig.getPublishIPWhiteList().length()>0)
		{
			restrictedPublishIp = restrictedPublishIpOptions.get(1);
			restrictedPublishIpList = securityConfig.getPublishIPWhiteList();
			restrictedPublishIpPrefix = messages.getString("appconfig.securitypublishing.restrictedPublishIpPrefix.allow");
		}
		else if(securityConfig.getPublishIPBlackList()!=null && securityConfig.getPublishIPBlackList().length()>0)
		{
			restrictedPublishIp = restrictedPublishIpOptions.get(2);
			restrictedPublishIpList = securityConfig.getPublishIPBlackList();
			restrictedPublishIpPrefix = "IP Addresses blocked";
			restrictedPublishIpPrefix = messages.getString("appconfig.securitypublishing.restrictedPublishIpPrefix.doNotAllow");
		}
		else
		{
			restrictedPublishIp = restrictedPublishIpOptions.get(0);
			restrictedPublishIpList = "";
			restrictedPublishIpPrefix = "";
		}
		
		
		blockDuplicateStreamNames = securityConfig.isPublishBlockDuplicateStreamNames();
		flashVersionString = securityConfig.getPublishValidEncoders();
		
		// A null secret in the config leaves the field at its earlier value.
		if(securityConfig.getSecureTokenOriginSharedSecret()!=null)
		{
			originSharedSecret = securityConfig.getSecureTokenOriginSharedSecret();
		}
		
		return retVal;
	}

	@Override
	public long getDataVersion()
	{
		// Any failure gives 0, whether securityConfig is null, the version is null or the version
		// is not numeric.
		long retVal = 0;

		try
		{
			retVal = Long.parseLong(securityConfig.getVersion());
		}
		catch (Exception e)
		{
		}

		return retVal;
	}
	
	@Override
	public boolean commitUIData()
	{
		if(!super.commitUIData())
			return false;

		loadOptions();
		
		// A null selection leaves both the password flag and the write access untouched. Example:
		// option 2 sets requirePassword to false and write access to "", and loading that back
		// selects option 2 again.
		if(rtmpPublishing != null)
		{
			if(rtmpPublishing.equals(rtmpPublishingOptions.get(0)))
			{
				//open
			}
			
			if(rtmpPublishing.equals(rtmpPublishingOptions.get(1)))
					securityConfig.setPublishRequirePassword(true);
			else
				securityConfig.setPublishRequirePassword(false);
			
			if(rtmpPublishing.equals(rtmpPublishingOptions.get(2)))
				securityConfig.setClientStreamWriteAccess("");
			else
				securityConfig.setClientStreamWriteAccess("*");
		}
		
		
		// A null selection leaves the authentication method unchanged. An unmatched selection is
		// saved as "block".
		if(rtspPublishing!=null)
		{
			if(rtspPublishing.equals(rtspPublishingOptions.get(0)))
				securityConfig.setPublishAuthenticationMethod("none");
			else if(rtspPublishing.equals(rtspPublishingOptions.get(1)))
				securityConfig.setPublishAuthenticationMethod("digest");
			else
				securityConfig.setPublishAuthenticationMethod("block");
		}
		
		// Both lists are cleared first so that switching between allow, do-not-allow and none
		// leaves no stale list behind. With a null selection, both lists end up empty.
		securityConfig.setPublishIPWhiteList("");
		securityConfig.setPublishIPBlackList("");
		
		if(restrictedPublishIp != null)
		{
			if(restrictedPublishIp.equals(restrictedPublishIpOptions.get(1)))
				securityConfig.setPublishIPWhiteList(restrictedPublishIpList);
			
			if(restrictedPublishIp.equals(restrictedPublishIpOptions.get(2)))
				securityConfig.setPublishIPBlackList(restrictedPublishIpList);
		}
		
		
		securityConfig.setPublishValidEncoders(flashVersionString);
		
		if(blockDuplicateStreamNames)
			securityConfig.setPublishBlockDuplicateStreamNames(true);
		else
			securityConfig.setPublishBlockDuplicateStreamNames(false);

		// Called after all publish settings above are written, so it is evaluated on the edited
		// configuration.
		if(securityConfig.useCoreSecurityModule())
		{
			modulesConfig.add(coreSecurityMod);
		}
		else
		{
			modulesConfig.remove(coreSecurityMod);
		}
		
		// A null or empty field is stored as "", which clears any secret saved earlier.
		if(originSharedSecret!=null && originSharedSecret.length()>0)
		{
			securityConfig.setSecureTokenOriginSharedSecret(originSharedSecret);
		}
		else
		{
			securityConfig.setSecureTokenOriginSharedSecret("");
		}
		
		return true;
	}

	@Override
	public void setFieldsToSave()
	{
		super.setFieldsToSave();
		
		// Replaces whatever list the base call may have built in saveFieldList. Entries added to
		// securityConfig's own save list are separate.
		saveFieldList = new ArrayList<String>();
		
		// Edge applications save only the origin shared secret. All others save the publishing
		// settings. Only the page-level names here are read by isValid, and
		// "restrictedPublishIpList" is the one that turns on the IP-list check.
		if(isLiveEdgeApp() || isVODEdgeApp())
		{
			saveFieldList.add("originSharedSecret");
			securityConfig.addToSaveFieldList("secureTokenOriginSharedSecret");			
		}
		else
		{
			saveFieldList.add("flashVersionString");
			saveFieldList.add("rtspPublishing");
			saveFieldList.add("restrictedPublishIpList");
			
			// These are SecurityConfig property names and differ from the page field names, so the
			// two lists are kept separately.
			securityConfig.addToSaveFieldList("publishRTMPAllowed");
			securityConfig.addToSaveFieldList("publishRequirePassword");
			securityConfig.addToSaveFieldList("clientStreamWriteAccess");
			securityConfig.addToSaveFieldList("publishIPWhiteList");
			securityConfig.addToSaveFieldList("publishIPBlackList");
			securityConfig.addToSaveFieldList("publishBlockDuplicateStreamNames");
			securityConfig.addToSaveFieldList("publishValidEncoders");
			securityConfig.addToSaveFieldList("publishAuthenticationMethod");
		}
		
		
	}
}
