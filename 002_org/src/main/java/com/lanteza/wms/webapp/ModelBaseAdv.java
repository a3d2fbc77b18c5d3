package com.lanteza.wms.webapp;

import com.lanteza.wms.rest.AdvancedSetting;
import com.lanteza.wms.rest.ConfigBaseAdv;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * Base of the advanced-properties form models. The documented settings of a ConfigBaseAdv are
 * shown in one table per section (advancedTables); the undocumented ones are the custom list.
 * advSection names the section being edited, "*" for all of them and "Custom" for the custom
 * list.
 */
public class ModelBaseAdv extends ModelBase
{
	public static final String CUSTOM_SECTION = "Custom";

	protected String advSection = "*";
	/**
	 * The TreeMap keeps the section tables in name order.
	 */
	protected TreeMap<String, List<AdvancedSetting>> advancedTables = new TreeMap<String, List<AdvancedSetting>>();
	protected List<AdvancedSetting> customList = new ArrayList<AdvancedSetting>();
	protected List<String> advPathOptions = new ArrayList<String>();
	protected String advPath = null;

	public String getAdvSection()
	{
		return advSection;
	}

	public void setAdvSection(String advSection)
	{
		this.advSection = advSection;
	}

	public TreeMap<String, List<AdvancedSetting>> getAdvancedTables()
	{
		return advancedTables;
	}

	public void setAdvancedTables(TreeMap<String, List<AdvancedSetting>> advancedTables)
	{
		this.advancedTables = advancedTables;
	}

	public List<AdvancedSetting> getCustomList()
	{
		return customList;
	}

	public void setCustomList(List<AdvancedSetting> customList)
	{
		this.customList = customList;
	}

	public List<String> getAdvPathOptions()
	{
		return advPathOptions;
	}

	public String getAdvPath()
	{
		return advPath;
	}

	public void setAdvPath(String advPath)
	{
		this.advPath = advPath;
	}

	/**
	 * Sorts the settings of the REST object into the section tables and the custom list.
	 */
	public void loadAdvancedData(ConfigBaseAdv configAdv)
	{
		customList.clear();
		// Tables are emptied but kept, so a section seen before stays in the map even when the new
		// object has no settings for it.
		for (List<AdvancedSetting> table : advancedTables.values())
			table.clear();
		if (configAdv == null || configAdv.advancedSettingsList == null)
			return;

		for (AdvancedSetting setting : configAdv.advancedSettingsList)
		{
			if (setting.type != null && setting.type.equalsIgnoreCase("boolean"))
				setting.uiBooleanValue = Boolean.parseBoolean(setting.value);
			if (setting.documented)
			{
				List<AdvancedSetting> table = advancedTables.get(setting.sectionName);
				if (table == null)
				{
					table = new ArrayList<AdvancedSetting>();
					advancedTables.put(setting.sectionName, table);
				}
				table.add(setting);
			}
			else
				customList.add(setting);
		}

		// When the object names no paths, the previous options stay.
		if (configAdv.pathsForUndocumentedProperties != null)
		{
			advPathOptions.clear();
			advPathOptions.addAll(configAdv.pathsForUndocumentedProperties);
		}
	}

	/**
	 * Writes the edited tables back into the REST object. Only the section being edited is
	 * written: a documented setting that is turned off is disabled, a custom setting no longer in
	 * the list is dropped and a new one is added.
	 */
	public void commitUIDataAdv(ConfigBaseAdv configAdv)
	{
		// Null, empty and "*" all mean every section.
		boolean all = advSection == null || advSection.isEmpty() || advSection.equals("*");

		for (String section : advancedTables.keySet())
		{
			if (!all && !section.equals(advSection))
				continue;
			for (AdvancedSetting setting : advancedTables.get(section))
			{
				if (setting.name == null)
					continue;
				if (setting.type != null && setting.type.equalsIgnoreCase("boolean"))
					setting.value = setting.uiBooleanValue ? "true" : "false";
				if (setting.sectionName == null)
					setting.sectionName = section;
				if (setting.enabled)
					configAdv.update(setting);
				else
					configAdv.disable(setting.sectionName, setting.name);
			}
		}

		if (all || advSection.equals(CUSTOM_SECTION))
		{
			List<String> names = new ArrayList<String>();
			for (AdvancedSetting setting : customList)
			{
				if (setting.name != null && !setting.name.trim().isEmpty())
					names.add(setting.name);
			}
			// Undocumented settings whose name is no longer in the list are removed first, so
			// deleting a row on the page deletes the setting.
			if (configAdv.advancedSettingsList != null)
			{
				Iterator<AdvancedSetting> it = configAdv.advancedSettingsList.iterator();
				while (it.hasNext())
				{
					AdvancedSetting setting = it.next();
					if (!setting.documented && !names.contains(setting.name))
						it.remove();
				}
			}
			for (AdvancedSetting setting : customList)
			{
				if (setting.name == null || setting.name.trim().isEmpty())
					continue;
				String sectionName = setting.sectionName == null ? "" : setting.sectionName;
				setting.enabled = true;
				// An unknown name is added. The setting's section, when set, is preferred over its
				// section name, and a missing section name becomes "".
				if (!configAdv.update(setting))
					configAdv.add(setting.section != null ? setting.section : sectionName, setting.name, setting.value, setting.defaultValue, setting.type);
			}
		}
	}

	/**
	 * Takes one setting out of a section table, so the page does not offer it.
	 */
	public boolean removeAdvancedSetting(String section, String name)
	{
		List<AdvancedSetting> table = advancedTables.get(section);
		if (table == null)
			return false;
		Iterator<AdvancedSetting> it = table.iterator();
		while (it.hasNext())
		{
			if (name.equals(it.next().name))
			{
				// Only the first setting with that name is removed.
				it.remove();
				return true;
			}
		}
		return false;
	}
}
