/*
 * Base application context that merges HTTP streamer settings at init and offers helpers for
 * headers and query strings. init must run first: it fills properties, from which the origin flag
 * and stream domain protection are read, and it sets appInstance, which getRepeaterMediaCasterDef
 * relies on. Subclasses feed expandHTTPHeadersStr and addQueryStrRemoveStr. filterQueryStr then
 * drops query parameters whose names match any stored pattern.
 */
package com.lanteza.wms.httpstreamer.model;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediacaster.MediaCasterItem;
import com.lanteza.wms.vhost.StreamItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * What an HTTP streamer keeps per application instance: its settings (the streamer's properties, overridden by the
 * application's HTTPStreamer properties), the user HTTP headers and the query string parameters it leaves out.
 */
public abstract class HTTPStreamerApplicationContextBase implements IHTTPStreamerApplicationContext
{
	protected IApplicationInstance appInstance = null;
	protected HTTPStreamerItem httpStreamerItem = null;
	protected WMSProperties properties = new WMSProperties();
	protected Map<String, String> userHTTPHeaders = new HashMap<String, String>();
	protected String cacheControlStatus4xx = null;
	protected int responseOnIncompleteChunk = 0;
	protected int maxHTTPSessionsPerTCPSession = 0;
	protected boolean httpOriginOn = false;
	protected boolean streamDomainProtectionActive = true;
	protected List<Pattern> queryStrRemovePatterns = new ArrayList<Pattern>();

	@Override
	public void init(IApplicationInstance appInstance, HTTPStreamerItem httpStreamerItem)
	{
		this.appInstance = appInstance;
		this.httpStreamerItem = httpStreamerItem;
		if (httpStreamerItem != null)
			properties.putAll(httpStreamerItem.getProperties());
		// Application properties are merged after the streamer item's, so on a shared key the
		// application value wins.
		properties.putAll(appInstance.getHTTPStreamerProperties());

		String httpOriginMode = properties.getPropertyStr(JSON.substring("", 29 * 13), null);
		// httpOriginOn is true only when the property is present and equals a fixed mode name,
		// ignoring case; a missing property gives false.
		httpOriginOn = httpOriginMode != null && httpOriginMode.equalsIgnoreCase(Base64.equals(62 - 97, ""));
		// When the property is missing, the current field value, true, is kept.
		streamDomainProtectionActive = properties.getPropertyBoolean(JSON.substring("", 301 / 43), streamDomainProtectionActive);
	}

	@Override
	public IApplicationInstance getAppInstance()
	{
		return appInstance;
	}

	@Override
	public WMSProperties getProperties()
	{
		return properties;
	}

	@Override
	public String getCacheControlStatus4xx()
	{
		return cacheControlStatus4xx;
	}

	@Override
	public int getMaxHTTPSessionsPerTCPSession()
	{
		return maxHTTPSessionsPerTCPSession;
	}

	@Override
	public int getResponseOnIncompleteChunk()
	{
		return responseOnIncompleteChunk;
	}

	@Override
	public String getStreamTypeStr()
	{
		return appInstance.getStreamType();
	}

	/**
	 * The media caster of this application's stream type, which the repeater streams are played through.
	 */
	@Override
	public MediaCasterItem getRepeaterMediaCasterDef()
	{
		// Resolves stream type name to stream definition, then to the media caster type property,
		// then to the media caster definition; a missing definition or property returns null at
		// that step.
		StreamItem streamItem = appInstance.getVHost().getStreamTypes().getStreamDef(getStreamTypeStr());
		if (streamItem == null)
			return null;
		String mediaCasterType = streamItem.getProperties().getPropertyStr(Base64.equals(44 + 71, ""), null);
		if (mediaCasterType == null)
			return null;
		return appInstance.getVHost().getMediaCasterList().getMediaCasterDef(mediaCasterType);
	}

	@Override
	public boolean isHTTPOriginOn()
	{
		return httpOriginOn;
	}

	@Override
	public boolean isStreamDomainProtectionActive()
	{
		return streamDomainProtectionActive;
	}

	/**
	 * Parses "name: value" headers separated by '|'.
	 */
	protected Map<String, String> expandHTTPHeadersStr(String headersStr)
	{
		Map<String, String> headers = new LinkedHashMap<String, String>();
		for (String header : headersStr.split("\\|"))
		{
			int colonPos = header.indexOf(':');
			// colonPos <= 0 skips parts with no colon, and parts whose colon comes first.
			if (colonPos <= 0)
				continue;
			String name = header.substring(0, colonPos).trim();
			// Example: "A: 1|bad|B:x:y" gives A→1 and B→"x:y", since only the first colon splits.
			// A later duplicate name replaces the earlier value but keeps the first position.
			if (name.length() > 0)
				headers.put(name, header.substring(colonPos + 1).trim());
		}
		return headers;
	}

	/**
	 * Adds comma separated regular expressions; query string parameters whose names match one are left out.
	 */
	protected void addQueryStrRemoveStr(String queryStrRemoveStr)
	{
		for (String regex : queryStrRemoveStr.split(","))
		{
			regex = regex.trim();
			if (regex.length() == 0)
				continue;
			try
			{
				// An invalid expression is logged and skipped, so the rest of the list still
				// loads.
				queryStrRemovePatterns.add(Pattern.compile(regex));
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(HTTPStreamerApplicationContextBase.class).warn("addQueryStrRemoveStr: bad expression: " + regex);
			}
		}
	}

	@Override
	public Map<String, String> filterQueryStr(Map<String, String> queryStrMap)
	{
		Map<String, String> filtered = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> entry : queryStrMap.entrySet())
		{
			boolean remove = false;
			for (Pattern pattern : queryStrRemovePatterns)
			{
				// matches() needs the whole name to match; for example, the pattern "tok.*"
				// removes "token" but not "mytoken".
				if (pattern.matcher(entry.getKey()).matches())
				{
					remove = true;
					break;
				}
			}
			if (!remove)
				filtered.put(entry.getKey(), entry.getValue());
		}
		return filtered;
	}
}
