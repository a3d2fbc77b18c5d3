/*
 * Holds which application page a model serves (vhost, application name, type and section), and
 * before each REST call fills that call's URI from urlVariables. The constructor lowercases the
 * type and derives its display text with fixAppType. The is...App checks hand that lowercased type
 * to ApplicationHelper.
 */
package com.lanteza.wms.webapp.application;

import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.webapp.ModelBase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the models of one application's pages: which vhost and application, its type, and the
 * page section. urlVariables fills placeholders such as "{appName}" in the REST objects' URLs
 * before they are sent.
 */
public class ApplicationModelBase extends ModelBase
{
	protected String vhost;
	protected String uiAppName;
	protected String appType;
	protected String uiAppType;
	protected String section;

	/**
	 * Each key is the literal placeholder text to find in the REST URI, and each value is the raw
	 * text to insert; prepareForREST encodes it.
	 */
	public Map<String, String> urlVariables = new HashMap<String, String>();

	public ApplicationModelBase()
	{
	}

	public ApplicationModelBase(String vhost, String uiAppName, String appType, String section)
	{
		this.vhost = vhost;
		this.uiAppName = uiAppName;
		// The type is stored lowercased so the checks below see one spelling; setAppType stores
		// its argument as given and leaves uiAppType unchanged.
		this.appType = appType == null ? null : appType.toLowerCase();
		this.uiAppType = fixAppType(this.appType);
		this.section = section;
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

	public void setUiAppType(String uiAppType)
	{
		this.uiAppType = uiAppType;
	}

	public String getSection()
	{
		return section;
	}

	public void setSection(String section)
	{
		this.section = section;
	}

	/**
	 * Display name of an application type as the URLs carry it, e.g. "liveedge" gives
	 * "Live Edge". An unknown type is returned as given.
	 */
	public static String fixAppType(String appType)
	{
		if (appType == null)
			return null;
		String type = appType.toLowerCase();
		if (type.equals("live"))
			return "Live";
		if (type.equals("vod"))
			return "VOD";
		if (type.equals("liveedge"))
			return "Live Edge";
		if (type.equals("vodedge"))
			return "VOD Edge";
		if (type.equals("livehttporigin"))
			return "Live HTTP Origin";
		if (type.equals("vodhttporigin"))
			return "VOD HTTP Origin";
		// Comparison ignores case, so "VodEdge" gives "VOD Edge"; an unmatched type such as
		// "MyType" comes back with its case kept.
		return appType;
	}

	public boolean isLiveApp()
	{
		return ApplicationHelper.isLiveApp(appType);
	}

	public boolean isVODApp()
	{
		return ApplicationHelper.isVODApp(appType);
	}

	public boolean isLiveEdgeApp()
	{
		return ApplicationHelper.isLiveEdgeApp(appType);
	}

	public boolean isVODEdgeApp()
	{
		return ApplicationHelper.isVODEdgeApp(appType);
	}

	public boolean isLiveHTTPOriginApp()
	{
		return ApplicationHelper.isLiveHTTPOriginApp(appType);
	}

	public boolean isVODHTTPOriginApp()
	{
		return ApplicationHelper.isVODHTTPOriginApp(appType);
	}

	@Override
	protected void prepareForREST(ConfigBase config)
	{
		String uri = config.getRestURI();
		if (uri == null)
			return;
		// Each entry replaces every occurrence of its key. For example, key "{appName}" with value
		// "my app" turns ".../{appName}/x" into ".../my+app/x", since URLEncoder writes a space as
		// '+'.
		for (Map.Entry<String, String> variable : urlVariables.entrySet())
		{
			String value = variable.getValue() == null ? "" : variable.getValue();
			try
			{
				// Every Java platform must support UTF-8, so the catch is not reached. Braces are
				// encoded as %7B and %7D, so an inserted value cannot form a brace placeholder.
				value = URLEncoder.encode(value, "UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
			}
			uri = uri.replace(variable.getKey(), value);
		}
		config.setRestURI(uri);
	}
}
