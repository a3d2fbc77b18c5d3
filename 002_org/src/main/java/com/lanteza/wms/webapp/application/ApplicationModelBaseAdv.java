/*
 * Loads and saves one group of an application's advanced properties through a REST object chosen
 * by the page section, and exposes them to the form as per-section tables. loadRESTObjects fetches
 * the object, limited to advSection when one is named; loadUIData fills the tables from it, and
 * commitUIData writes them back. newConfigAdv and loadRESTObjects must pick the same type for a
 * section, or the seeded tables will not match the fetched sections.
 */
package com.lanteza.wms.webapp.application;

import com.lanteza.wms.rest.AdvancedSetting;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.ConfigBaseAdv;
import com.lanteza.wms.rest.application.ApplicationConfigAdv;
import com.lanteza.wms.rest.application.drm.DRMConfigAdv;
import com.lanteza.wms.rest.application.dvr.DVRConfigAdv;
import com.lanteza.wms.rest.application.transcoder.TranscoderAppConfigAdv;
import com.lanteza.wms.webapp.ModelBaseAdv;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;

/**
 * Base of the advanced-properties models of an application's pages. The page section picks the
 * REST object: the DVR, transcoder and DRM sections have their own, every other section uses the
 * application's advanced properties.
 */
public class ApplicationModelBaseAdv extends ModelBaseAdv
{
	protected String vhost;
	protected String uiAppName;
	protected String appType;
	protected String uiAppType;
	protected String section;

	@Valid
	protected ConfigBaseAdv configAdv = null;

	/**
	 * Fields are set before newConfigAdv() is used below, which builds an object only to list that
	 * type's section names; no REST call happens here.
	 */
	public ApplicationModelBaseAdv(String vhost, String appName, String appType, String section, String advSection)
	{
		this.vhost = vhost;
		this.uiAppName = appName;
		this.appType = appType == null ? null : appType.toLowerCase();
		this.uiAppType = ApplicationModelBase.fixAppType(this.appType);
		this.section = section;
		this.advSection = advSection;

		// Each section starts with an empty table, so a posted form can bind rows into it.
		for (String sec : newConfigAdv().getAllSections())
			advancedTables.put(sec, new ArrayList<AdvancedSetting>());
	}

	private ConfigBaseAdv newConfigAdv()
	{
		// A null section falls through to the application's advanced properties, here and in
		// loadRESTObjects alike.
		String sec = section == null ? "" : section;
		if (sec.equals("ndvr"))
			return new DVRConfigAdv();
		if (sec.equals("transcoder"))
			return new TranscoderAppConfigAdv();
		if (sec.startsWith("drm"))
			return new DRMConfigAdv();
		return new ApplicationConfigAdv();
	}

	public String getVhost()
	{
		return vhost;
	}

	public void setVhost(String vhost)
	{
		this.vhost = vhost;
	}

	public String getUiAppName()
	{
		return uiAppName;
	}

	public void setUiAppName(String uiAppName)
	{
		this.uiAppName = uiAppName;
	}

	public String getAppType()
	{
		return appType;
	}

	public void setAppType(String appType)
	{
		this.appType = appType;
	}

	public String getUiAppType()
	{
		return uiAppType;
	}

	public String getSection()
	{
		return section;
	}

	public void setSection(String section)
	{
		this.section = section;
	}

	@Override
	protected List<ConfigBase> getAllConfigBaseObjects()
	{
		List<ConfigBase> retVal = super.getAllConfigBaseObjects();
		// The object is saved only for a null, "*" or custom advSection, or for one of its own
		// sections; otherwise the list holds only what the parent returns.
		if (configAdv != null && (advSection == null || advSection.equals("*") || advSection.equals(CUSTOM_SECTION) || configAdv.getAllSections().contains(advSection)))
			retVal.add(configAdv);
		return retVal;
	}

	@Override
	public boolean loadRESTObjects()
	{
		// No section, an empty one or "*" asks for everything; otherwise, e.g. advSection "abc",
		// the query is "s=abc".
		String query = (advSection == null || advSection.isEmpty() || advSection.equals("*")) ? "" : "s=" + advSection;
		String sec = section == null ? "" : section;
		if (sec.equals("ndvr"))
			configAdv = DVRConfigAdv.getObjectFromREST(vhost, uiAppName, query, getClientSecurity());
		else if (sec.equals("transcoder"))
			configAdv = TranscoderAppConfigAdv.getObjectFromREST(vhost, uiAppName, query, getClientSecurity());
		else if (sec.startsWith("drm"))
			configAdv = DRMConfigAdv.getObjectFromREST(vhost, uiAppName, query, getClientSecurity());
		else
			configAdv = ApplicationConfigAdv.getObjectFromREST(vhost, uiAppName, query, getClientSecurity());
		return configAdv != null;
	}

	@Override
	public boolean loadUIData()
	{
		boolean retVal = super.loadUIData();
		loadAdvancedData(configAdv);
		return retVal;
	}

	@Override
	public boolean commitUIData()
	{
		// The object is fetched fresh so the posted tables merge into the server's current values.
		// The result is true whatever the fetch returned.
		loadRESTObjects();
		commitUIDataAdv(configAdv);
		return true;
	}

	@Override
	public void setFieldsToSave()
	{
		saveFieldList = new ArrayList<String>();
		saveFieldList.add("advancedTables");
		// configAdv is used directly, so this expects a load that returned true.
		configAdv.addToSaveFieldList("advancedSettings");
	}
}
