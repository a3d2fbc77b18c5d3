/*
 * Holds the advanced, section-grouped properties of one stream file for the advanced form. The
 * constructor gives advancedTables an empty list per section. loadRESTObjects fetches the
 * application or virtual-host advanced config, limited to one section unless advSection is null,
 * empty or "*", and loadUIData fills the tables from it through the base class. commitUIData
 * refetches the config before merging the tables into it, and setFieldsToSave marks the tables and
 * the config's "advancedSettings" for saving.
 */
package com.lanteza.wms.webapp.streamfiles;

import com.lanteza.wms.rest.AdvancedSetting;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.application.streamfiles.StreamFileAppConfigAdv;
import com.lanteza.wms.rest.vhost.streamfiles.StreamFileConfigAdv;
import com.lanteza.wms.webapp.ModelBaseAdv;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;

/**
 * Advanced properties of one stream file.
 */
public class StreamFileModelAdv extends ModelBaseAdv
{
	protected String vhost;
	protected String appName;
	protected String appType;
	protected String streamName;

	@Valid
	protected StreamFileConfigAdv streamFileConfigAdv = null;

	public StreamFileModelAdv()
	{
		// Delegates with "unknown" names and no application, so the table setup in the full
		// constructor still runs.
		this("unknown", null, null, "unknown");
	}

	public StreamFileModelAdv(String vhost, String appName, String appType, String streamName)
	{
		// "*" selects every section.
		this(vhost, appName, appType, streamName, "*");
	}

	public StreamFileModelAdv(String vhost, String appName, String appType, String streamName, String advSection)
	{
		this.vhost = vhost;
		this.appName = appName;
		this.appType = appType;
		this.streamName = streamName;
		this.advSection = advSection;

		// Each section starts with an empty table, so a posted form can bind rows into it.
		for (String section : new StreamFileConfigAdv().getAllSections())
			advancedTables.put(section, new ArrayList<AdvancedSetting>());
	}

	public String getVhost()
	{
		return vhost;
	}

	public void setVhost(String vhost)
	{
		this.vhost = vhost;
	}

	public String getAppName()
	{
		return appName;
	}

	public void setAppName(String appName)
	{
		this.appName = appName;
	}

	public String getAppType()
	{
		return appType;
	}

	public String getStreamName()
	{
		return streamName;
	}

	public void setStreamName(String streamName)
	{
		this.streamName = streamName;
	}

	@Override
	protected List<ConfigBase> getAllConfigBaseObjects()
	{
		List<ConfigBase> retVal = super.getAllConfigBaseObjects();
		retVal.add(streamFileConfigAdv);
		return retVal;
	}

	@Override
	public boolean loadRESTObjects()
	{
		// An advSection of "rtp" gives the query "s=rtp"; null, "" or "*" give an empty query,
		// which fetches every section.
		String query = (advSection == null || advSection.isEmpty() || advSection.equals("*")) ? "" : "s=" + advSection;
		if (appName != null && !appName.isEmpty())
			streamFileConfigAdv = StreamFileAppConfigAdv.getObjectFromREST(vhost, appName, streamName, query, getClientSecurity());
		else
			streamFileConfigAdv = StreamFileConfigAdv.getObjectFromREST(vhost, streamName, query, getClientSecurity());
		return streamFileConfigAdv != null;
	}

	@Override
	public boolean loadUIData()
	{
		boolean retVal = super.loadUIData();
		loadAdvancedData(streamFileConfigAdv);
		return retVal;
	}

	@Override
	public boolean commitUIData()
	{
		// The config fetched here is the one commitUIDataAdv merges the tables into, so edits
		// apply to the server's current data.
		loadRESTObjects();
		commitUIDataAdv(streamFileConfigAdv);
		return true;
	}

	@Override
	public void setFieldsToSave()
	{
		saveFieldList = new ArrayList<String>();
		saveFieldList.add("advancedTables");
		streamFileConfigAdv.addToSaveFieldList("advancedSettings");
	}
}
