/*
 * Turns the playback-security page into SecurityConfig and module changes, and back again.
 * loadUIData reads the secure-connection flag, the shared secret and whichever IP list is set, and
 * maps that list to one of three localized choices. commitUIData writes the flag and secret back
 * and keeps only the list the choice names. It then adds or removes the core security module as
 * SecurityConfig.useCoreSecurityModule decides. loadOptions rebuilds the choice texts from
 * currentLocale before each of these steps, because the choices are matched by text.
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

/**
 * Form model for playback security: secure RTMP, the SecureToken shared secret and the playback
 * IP restriction, which is stored as either the white list or the black list of SecurityConfig.
 * The restriction choices are compared by their localized text from the "messages" bundle.
 */
public class OutgoingSecurityModel extends ApplicationModelBase
{
	protected boolean requireSecureRTMPConnection;
	protected String sharedSecret;

	/**
	 * Holds the localized text of the chosen option, not a key; it is compared against
	 * restrictedPlaybackIpOptions.
	 */
	protected String restrictedPlaybackIp;
	/**
	 * Localized label shown before the list, set only by loadUIData.
	 */
	protected String restrictedPlaybackIpPrefix;
	protected List<String> restrictedPlaybackIpOptions;
	/**
	 * Comma-separated addresses as posted; isValid rewrites it from the values isValidIP returns.
	 */
	protected String restrictedPlaybackIpList;

	/**
	 * The module entry that commitUIData adds to or removes from modulesConfig; its order of 999
	 * and its class name are fixed in the constructor.
	 */
	Module coreSecurityMod = new Module();

	@Valid
	protected SecurityConfig securityConfig = new SecurityConfig();
	@Valid
	protected ModulesConfig modulesConfig = new ModulesConfig();

	public OutgoingSecurityModel()
	{
		this("unknown", "unknown", "unknown", "securityplayback");
	}

	public OutgoingSecurityModel(String vhost, String uiAppName, String appType, String section)
	{
		super(vhost, uiAppName, appType, section);

		coreSecurityMod.setName("ModuleCoreSecurity");
		coreSecurityMod.setOrder(999);
		coreSecurityMod.setDescription("Core Security Module for Applications");
		coreSecurityMod.setClassName("com.lanteza.wms.security.ModuleCoreSecurity");
	}

	public boolean isRequireSecureRTMPConnection()
	{
		return requireSecureRTMPConnection;
	}

	public void setRequireSecureRTMPConnection(boolean requireSecureRTMPConnection)
	{
		this.requireSecureRTMPConnection = requireSecureRTMPConnection;
	}

	public String getSharedSecret()
	{
		return sharedSecret;
	}

	public void setSharedSecret(String sharedSecret)
	{
		this.sharedSecret = sharedSecret;
	}

	public String getRestrictedPlaybackIp()
	{
		return restrictedPlaybackIp;
	}

	public void setRestrictedPlaybackIp(String restrictedPlaybackIp)
	{
		this.restrictedPlaybackIp = restrictedPlaybackIp;
	}

	public String getRestrictedPlaybackIpPrefix()
	{
		return restrictedPlaybackIpPrefix;
	}

	public List<String> getRestrictedPlaybackIpOptions()
	{
		return restrictedPlaybackIpOptions;
	}

	public String getRestrictedPlaybackIpList()
	{
		return restrictedPlaybackIpList;
	}

	public void setRestrictedPlaybackIpList(String restrictedPlaybackIpList)
	{
		this.restrictedPlaybackIpList = restrictedPlaybackIpList;
	}

	@Override
	public boolean isValid(ConstraintValidatorContext context, boolean retVal)
	{
		loadOptions();
		// saveFieldList is filled by setFieldsToSave, so the list is checked only when this form
		// is being saved.
		if (saveFieldList != null && saveFieldList.contains("restrictedPlaybackIpList"))
		{
			// Index 0 is the "none" choice; the list is checked for the allow and do-not-allow
			// choices, and is stored again joined by commas once every entry passed.
			if (restrictedPlaybackIp != null && !restrictedPlaybackIp.equals(restrictedPlaybackIpOptions.get(0)))
			{
				if (restrictedPlaybackIpList == null || restrictedPlaybackIpList.trim().isEmpty())
				{
					addErrorMessage(context, "restrictedPlaybackIpList", "{appconfig.securityplayback.restrictedPlaybackIpList.empty}");
					retVal = false;
				}
				else
				{
					boolean hasInvalid = false;
					List<String> validIps = new ArrayList<String>();
					for (String ipStr : restrictedPlaybackIpList.split(","))
					{
						// A null result marks the entry invalid; otherwise the returned text is
						// what gets stored.
						String ip = isValidIP(ipStr);
						if (ip != null)
							validIps.add(ip);
						else
						{
							hasInvalid = true;
							retVal = false;
							// There is one message per bad entry. For example, "a,b" with only b
							// invalid reports b alone, and the posted text is left as it was.
							addErrorMessage(context, "restrictedPlaybackIpList", "\"" + ipStr + "\" {common.invalidIP}");
						}
					}
					if (!hasInvalid)
						restrictedPlaybackIpList = String.join(",", validIps);
				}
			}
		}
		// The parent's checks run even after a failure here, and both results must hold.
		retVal &= super.isValid(context, retVal);
		return retVal;
	}

	@Override
	public void loadOptions()
	{
		// Options are rebuilt on each call, so their texts follow currentLocale at that moment.
		ResourceBundle messages = ResourceBundle.getBundle("messages", currentLocale);

		restrictedPlaybackIpOptions = new ArrayList<String>();
		restrictedPlaybackIpOptions.add(messages.getString("appconfig.securityplayback.restrictedPlaybackIp.none"));
		restrictedPlaybackIpOptions.add(messages.getString("appconfig.securityplayback.restrictedPlaybackIp.allow"));
		restrictedPlaybackIpOptions.add(messages.getString("appconfig.securityplayback.restrictedPlaybackIp.doNotAllow"));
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
		// Success depends only on securityConfig; modulesConfig is whatever the second fetch
		// returned.
		return this.securityConfig != null;
	}

	@Override
	public boolean loadUIData()
	{
		boolean retVal = super.loadUIData();
		loadOptions();
		// A failed fetch leaves the form fields as they were, with only the options loaded.
		if (securityConfig == null)
			return false;
		ResourceBundle messages = ResourceBundle.getBundle("messages", currentLocale);

		requireSecureRTMPConnection = securityConfig.isPlayRequireSecureConnection();
		sharedSecret = securityConfig.getSecureTokenSharedSecret();

		// A non-empty white list takes precedence over the black list.
		if (securityConfig.getPlayIPWhiteList() != null && securityConfig.getPlayIPWhiteList().length() > 0)
		{
			restrictedPlaybackIp = restrictedPlaybackIpOptions.get(1);
			restrictedPlaybackIpList = securityConfig.getPlayIPWhiteList();
			restrictedPlaybackIpPrefix = messages.getString("appconfig.securityplayback.restrictedPlaybackIpPrefix.allow");
		}
		else if (securityConfig.getPlayIPBlackList() != null && securityConfig.getPlayIPBlackList().length() > 0)
		{
			restrictedPlaybackIp = restrictedPlaybackIpOptions.get(2);
			restrictedPlaybackIpList = securityConfig.getPlayIPBlackList();
			restrictedPlaybackIpPrefix = messages.getString("appconfig.securityplayback.restrictedPlaybackIpPrefix.doNotAllow");
		}
		else
		{
			restrictedPlaybackIp = restrictedPlaybackIpOptions.get(0);
			restrictedPlaybackIpList = "";
			restrictedPlaybackIpPrefix = "";
		}
		return retVal;
	}

	@Override
	public long getDataVersion()
	{
		return parseVersion(securityConfig);
	}

	@Override
	public boolean commitUIData()
	{
		if (!super.commitUIData())
			return false;

		// Options are reloaded so the posted choice text is compared with the current locale's
		// texts.
		loadOptions();

		securityConfig.setPlayRequireSecureConnection(requireSecureRTMPConnection);
		securityConfig.setSecureTokenSharedSecret(sharedSecret == null ? "" : sharedSecret);

		// Both lists are cleared first so at most one stays set. The none choice, a null choice or
		// a text matching no option leaves both empty.
		securityConfig.setPlayIPWhiteList("");
		securityConfig.setPlayIPBlackList("");
		if (restrictedPlaybackIp != null)
		{
			if (restrictedPlaybackIp.equals(restrictedPlaybackIpOptions.get(1)))
				securityConfig.setPlayIPWhiteList(restrictedPlaybackIpList);
			if (restrictedPlaybackIp.equals(restrictedPlaybackIpOptions.get(2)))
				securityConfig.setPlayIPBlackList(restrictedPlaybackIpList);
		}

		// SecurityConfig decides from the values just set whether the module is needed, so this
		// must come after them.
		if (securityConfig.useCoreSecurityModule())
			modulesConfig.add(coreSecurityMod);
		else
			modulesConfig.remove(coreSecurityMod);

		return true;
	}

	@Override
	public void setFieldsToSave()
	{
		saveFieldList = new ArrayList<String>();
		saveFieldList.add("requireSecureRTMPConnection");
		saveFieldList.add("sharedSecret");
		saveFieldList.add("restrictedPlaybackIpList");

		// Both IP lists are saved every time, so the one cleared in commitUIData is written as
		// empty too.
		securityConfig.addToSaveFieldList("playRequireSecureConnection");
		securityConfig.addToSaveFieldList("secureTokenSharedSecret");
		securityConfig.addToSaveFieldList("playIPWhiteList");
		securityConfig.addToSaveFieldList("playIPBlackList");
	}
}
