/*
 * Holds one configured live caption provider: its name, source type, base and implementation class
 * names, description, output types and extra properties. LiveTimedTextProviderBase.init reads its
 * source type.
 */
package com.lanteza.wms.timedtext.live.model;

import com.lanteza.util.StringUtils;
import com.lanteza.wms.application.WMSProperties;

import java.util.ArrayList;
import java.util.List;

public class LiveTimedTextProviderItem
{
	private String name = null;
	private String sourceType = null;
	private String baseClass = null;
	private String className = null;
	private String description = "";

	private List<String> outputTypes = new ArrayList<String>();
	private WMSProperties properties = new WMSProperties();

	public LiveTimedTextProviderItem(String name, String sourceType, String baseClass, String className)
	{
		this.name = name;
		this.sourceType = sourceType;
		this.baseClass = baseClass;
		this.className = className;
	}

	public String getName()
	{
		return name;
	}

	public String getSourceType()
	{
		return sourceType;
	}

	public String getBaseClass()
	{
		return baseClass;
	}

	public String getClassName()
	{
		return className;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setOutputTypes(String[] outputTypes)
	{
		// A null or empty array leaves the current list as it is; otherwise the list is replaced
		// rather than appended to, with each entry trimmed, so {" x", "y "} gives [x, y].
		if (outputTypes == null || outputTypes.length == 0)
			return;
		this.outputTypes = new ArrayList<String>();
		for (String outputType : outputTypes)
			this.outputTypes.add(outputType.trim());
	}

	public List<String> getOutputTypes()
	{
		// Returns the held list itself, so changes made by callers show in this item.
		return outputTypes;
	}

	public WMSProperties getProperties()
	{
		return properties;
	}

	@Override
	public String toString()
	{
		return "LiveTimedTextProviderItem[name:" + name + " sourceType:" + sourceType + " baseClass:" + baseClass + " class:" + className + " outputTypes:" + StringUtils.toStringList(outputTypes) + "]";
	}
}
