/*
 * Holds a virtual host's advanced properties, grouped by section, for the advanced form. Each
 * section gets an empty table at construction. loadRESTObjects fetches all sections, or only a
 * named advSection through the "s=" query. commitUIData refetches the config before merging the
 * tables into it through the base class.
 */
package com.lanteza.wms.webapp.vhost;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.vhosts.VHostConfigAdv;
import com.lanteza.wms.webapp.ModelBaseAdv;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;

/**
 * Advanced properties of a virtual host, by section.
 */
public class VhostModelAdv extends ModelBaseAdv
{
	protected String vhost;

	@Valid
	protected VHostConfigAdv vhostConfigAdv = new VHostConfigAdv();

	public VhostModelAdv()
	{
		this("unknown");
	}

	public VhostModelAdv(String vhost)
	{
		this(vhost, "*");
	}

	public VhostModelAdv(String vhost, String advSection)
	{
		this.vhost = vhost;
		this.advSection = advSection;
		for (String section : vhostConfigAdv.getAllSections())
			advancedTables.put(section, new ArrayList<>());
	}

	public String getVhost()
	{
		return vhost;
	}

	public void setVhost(String vhost)
	{
		this.vhost = vhost;
	}

	@Override
	protected List<ConfigBase> getAllConfigBaseObjects()
	{
		List<ConfigBase> retVal = super.getAllConfigBaseObjects();
		// Adds the config only for a null or "*" section, CUSTOM_SECTION, or a section the config
		// knows; any other section name leaves it out of the list.
		if (vhostConfigAdv != null && (advSection == null || advSection.equals("*") || advSection.equals(CUSTOM_SECTION) || vhostConfigAdv.getAllSections().contains(advSection)))
			retVal.add(vhostConfigAdv);
		return retVal;
	}

	@Override
	public boolean loadRESTObjects()
	{
		if (advSection == null || advSection.isEmpty() || advSection.equals("*"))
			vhostConfigAdv = VHostConfigAdv.getObjectFromREST(vhost, getClientSecurity());
		else
			vhostConfigAdv = VHostConfigAdv.getObjectFromREST(vhost, "s=" + advSection, getClientSecurity());
		return vhostConfigAdv != null;
	}

	@Override
	public boolean loadUIData()
	{
		boolean retVal = super.loadUIData();
		loadAdvancedData(vhostConfigAdv);
		return retVal;
	}

	@Override
	public boolean commitUIData()
	{
		// The merge works on the config just fetched, so it applies to the server's current data.
		loadRESTObjects();
		commitUIDataAdv(vhostConfigAdv);
		return true;
	}

	@Override
	public void setFieldsToSave()
	{
		saveFieldList = new ArrayList<String>();
		saveFieldList.add("advancedTables");
		vhostConfigAdv.addToSaveFieldList("advancedSettings");
	}
}
