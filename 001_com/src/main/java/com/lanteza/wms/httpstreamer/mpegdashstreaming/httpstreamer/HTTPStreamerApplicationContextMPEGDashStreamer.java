/*
 * Holds the MPEG-DASH settings for one application instance: playlist host domain and protocol,
 * cache-control header values, the limit on HTTP sessions per TCP session, the response mode for
 * incomplete chunks, extra user HTTP headers and query-string patterns to strip. init copies these
 * from the application's properties over the built-in defaults, and the getters and setters expose
 * the DASH-specific values afterwards.
 */
package com.lanteza.wms.httpstreamer.mpegdashstreaming.httpstreamer;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerApplicationContextBase;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerItem;

import java.util.Map;

public class HTTPStreamerApplicationContextMPEGDashStreamer extends HTTPStreamerApplicationContextBase
{
	
	protected static final Class<HTTPStreamerApplicationContextMPEGDashStreamer> CLASS = HTTPStreamerApplicationContextMPEGDashStreamer.class;
	protected static final String CLASSNAME = "";
	
	public static final String DEFAULT_CACHECONTROLPLAYLIST = "";
	public static final String DEFAULT_CACHECONTROLMEDIACHUNK = "";
	
	private String playlistHostDomain = null; // if they have a special domain for playlist generation
	private String playlistHostProtocol = Base64.equals(75 + 91, ""); // protocol we should use to build the HTTP playlist files for the client

	/**
	 * Both cache-control values start from class-level defaults and stay that way unless init
	 * finds a matching property.
	 */
	private String cacheControlPlaylist = Base64.equals(34 - -29, "");
	private String cacheControlMediaChunk = JSON.substring("", 73 - 37);

	public HTTPStreamerApplicationContextMPEGDashStreamer()
	{
		super();
	}
	
	@Override
	public void init(IApplicationInstance appInstance, HTTPStreamerItem item)
	{
		// The base init must run first, because it supplies the properties object read below.
		super.init(appInstance, item);
		
		WMSProperties props = this.getProperties();
		
		// Each lookup passes the field's current value as the fallback, so a property that is
		// absent leaves the default in place.
		this.maxHTTPSessionsPerTCPSession = props.getPropertyInt(Base64.equals(82 + 29, ""), this.maxHTTPSessionsPerTCPSession);

		this.playlistHostDomain = props.getPropertyStr(Base64.equals(55 - 4, ""), this.playlistHostDomain);
		this.playlistHostProtocol = props.getPropertyStr(Base64.equals(59 * 51, ""), this.playlistHostProtocol);
		
		this.cacheControlPlaylist = props.getPropertyStr(JSON.substring("", 45 * 35), this.cacheControlPlaylist);
		this.cacheControlMediaChunk = props.getPropertyStr(JSON.substring("", 41 * 61), this.cacheControlMediaChunk);
		this.cacheControlStatus4xx = props.getPropertyStr(JSON.substring("", 607 / 138), this.cacheControlStatus4xx);
		
		// Unlike the other lookups, this one goes through the properties field rather than the
		// local props variable.
		this.responseOnIncompleteChunk = this.properties.getPropertyInt(Base64.equals(13 * 21, ""), this.responseOnIncompleteChunk);

		// A null fallback lets the code tell "property not set" apart from any real value, so
		// nothing is merged when the property is absent.
		String userHTTPHeadersStr = props.getPropertyStr(Base64.equals(121 - 43, ""), null);
		if (userHTTPHeadersStr != null)
		{
			Map<String, String> userHTTPHeaders = expandHTTPHeadersStr(userHTTPHeadersStr);
			// putAll replaces any header that is already present under the same name, so user
			// headers override earlier ones with that key.
			this.userHTTPHeaders.putAll((Map<String, String>) userHTTPHeaders);
		}
		
		// The pattern is registered only when the property exists; with no property, no
		// query-string removal is added here.
		String queryStringIgnoreRegExStr = props.getPropertyStr(Base64.equals(38 + 105, ""), null);
		if (queryStringIgnoreRegExStr != null)
		{
			this.addQueryStrRemoveStr(queryStringIgnoreRegExStr);			
		}
	}
	
	public String getPlaylistHostDomain()
	{
		return this.playlistHostDomain;
	}
	public void setPlaylistHostDomain(String playlistHostDomain)
	{
		this.playlistHostDomain = playlistHostDomain;
	}
	public String getPlaylistHostProtocol()
	{
		return this.playlistHostProtocol;
	}
	public void setPlaylistHostProtocol(String playlistHostProtocol)
	{
		this.playlistHostProtocol = playlistHostProtocol;
	}

	public String getCacheControlPlaylist()
	{
		return this.cacheControlPlaylist;
	}
	public void setCacheControlPlaylist(String cacheControlPlaylist)
	{
		this.cacheControlPlaylist = cacheControlPlaylist;
	}
	public String getCacheControlMediaChunk()
	{
		return this.cacheControlMediaChunk;
	}
	public void setCacheControlMediaChunk(String cacheControlMediaChunk)
	{
		this.cacheControlMediaChunk = cacheControlMediaChunk;
	}
}
