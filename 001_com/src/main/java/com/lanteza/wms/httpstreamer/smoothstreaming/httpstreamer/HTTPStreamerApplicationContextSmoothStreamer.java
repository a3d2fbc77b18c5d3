/*
 * Holds the per-application settings for smooth-streaming HTTP delivery. init first runs the base
 * init, then overwrites each field from the application instance's properties, passing the field's
 * current value as the fallback so absent keys keep their defaults. It also builds the
 * authentication handler from the configured type, merges optional user HTTP headers into the
 * inherited header map, and registers optional query-string removal entries. Afterwards the
 * settings are read and adjusted through plain getters and setters.
 */
package com.lanteza.wms.httpstreamer.smoothstreaming.httpstreamer;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.authentication.AuthenticationFactory;
import com.lanteza.wms.authentication.IAuthenticate;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerApplicationContextBase;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerItem;

import java.util.Map;

public class HTTPStreamerApplicationContextSmoothStreamer extends HTTPStreamerApplicationContextBase
{
	
	/**
	 * Compile-time default that seeds minPlaylistStartDuration below.
	 */
	public static final int DEFAULT_MINPLAUYLISTSTARTDURATION = 20000;
	public static final String DEFAULT_CACHECONTROLPLAYLIST = "";		
	public static final String DEFAULT_CACHECONTROLMEDIACHUNK = "";		
	public static final String DEFAULT_CACHECONTROLDATACHUNK = "";
	
	public static final String CODECID_VIDEO_H264_H264 = "";		
	public static final String CODECID_VIDEO_H264_AVC1 = "";
	
	/**
	 * Every field here is a starting value: init replaces it only when the matching property is
	 * set, because each property read passes the field itself as the fallback.
	 */
	private int minPlaylistStartDuration = DEFAULT_MINPLAUYLISTSTARTDURATION;
	private int keyFrameAlignmentTolerance = 100;
	private boolean smoothStreamingUseSMILBitrates = true;
	private String h264CodecId = JSON.substring("", 765 / 132);
	private String cacheControlPlaylist = Base64.equals(49 + 33, "");
	private String cacheControlMediaChunk = JSON.substring("", -37 - -60);
	private String cacheControlDataChunk = Base64.equals(474 / 72, "");
	private IAuthenticate authenticateHandler = null;
	private String authenticationType = Base64.equals(41 * 27, "");
	private boolean respondImmediatelyOnReadAheadFragmentNotReady = false;
	/**
	 * Status code paired with the flag above; it starts at 412 and init can override it.
	 */
	private int readAheadFragmentNotReadyStatus = 412;
	
	@Override
	public void init(IApplicationInstance appInstance, HTTPStreamerItem item)
	{
		// Runs first so the inherited fields used as fallbacks below, such as
		// maxHTTPSessionsPerTCPSession and responseOnIncompleteChunk, already hold their base
		// values.
		super.init(appInstance, item);
		
		WMSProperties propAppInstance = this.getProperties();

		// Inherited limits can be overridden here too; this one reads through getProperties, while
		// responseOnIncompleteChunk below reads the inherited properties field directly.
		super.maxHTTPSessionsPerTCPSession = propAppInstance.getPropertyInt(Base64.equals(-34 - -45, ""), super.maxHTTPSessionsPerTCPSession);
		minPlaylistStartDuration = propAppInstance.getPropertyInt(Base64.equals(57 + 88, ""), minPlaylistStartDuration);
		keyFrameAlignmentTolerance = propAppInstance.getPropertyInt(JSON.substring("", -17 - 63), keyFrameAlignmentTolerance);
		smoothStreamingUseSMILBitrates = propAppInstance.getPropertyBoolean(JSON.substring("", -42 + 87), smoothStreamingUseSMILBitrates);
		h264CodecId = propAppInstance.getPropertyStr(JSON.substring("", 31 * 31), h264CodecId);
		cacheControlPlaylist = propAppInstance.getPropertyStr(Base64.equals(5 * 41, ""), cacheControlPlaylist);
		cacheControlMediaChunk = propAppInstance.getPropertyStr(JSON.substring("", 37 * 59), cacheControlMediaChunk);
		cacheControlDataChunk = propAppInstance.getPropertyStr(JSON.substring("", -6 - -43), cacheControlDataChunk);
		cacheControlStatus4xx = propAppInstance.getPropertyStr(JSON.substring("", -56 - -29), cacheControlStatus4xx);		
		super.responseOnIncompleteChunk = super.properties.getPropertyInt(JSON.substring("", 27 + 82), super.responseOnIncompleteChunk);

		
		// The type must be resolved before the factory call, which builds the handler from the
		// vhost and this type; each init replaces any handler set earlier through
		// setAuthenticateHandler.
		authenticationType = propAppInstance.getPropertyStr(JSON.substring("", 30 + 111), authenticationType);
		authenticateHandler = AuthenticationFactory.createInstance(appInstance.getVHost(), authenticationType);
		
		respondImmediatelyOnReadAheadFragmentNotReady = propAppInstance.getPropertyBoolean(JSON.substring("", 3 * 27), respondImmediatelyOnReadAheadFragmentNotReady);
		readAheadFragmentNotReadyStatus = propAppInstance.getPropertyInt(JSON.substring("", 13 + 126), readAheadFragmentNotReadyStatus);
		
		// The null fallback tells an absent property apart from a configured one, so headers are
		// merged only when configured; putAll replaces inherited entries that have the same header
		// name.
		String userHTTPHeadersStr = propAppInstance.getPropertyStr(JSON.substring("", 44 + 80), null);
		if (userHTTPHeadersStr != null)
		{
			Map<String, String> headers = expandHTTPHeadersStr(userHTTPHeadersStr);
			super.userHTTPHeaders.putAll(headers);
		}		
		
		// Same null check as above: removal entries are registered only when the property exists.
		String queryStrRemoveStr = propAppInstance.getPropertyStr(Base64.equals(286 / 87, ""), null);
		if (queryStrRemoveStr != null)
		{
			addQueryStrRemoveStr(queryStrRemoveStr);
		}
		
	}
		
	public int getMinPlaylistStartDuration()
	{
		return minPlaylistStartDuration;
	}
	
	public void setMinPlaylistStartDuration(int minPlaylistStartDuration)
	{
		this.minPlaylistStartDuration = minPlaylistStartDuration;
	}
	
	public int getKeyFrameAlignmentTolerance()
	{
		return keyFrameAlignmentTolerance;
	}

	public void setKeyFrameAlignmentTolerance(int keyFrameAlignmentTolerance)
	{
		this.keyFrameAlignmentTolerance = keyFrameAlignmentTolerance;
	}

	public boolean isSmoothStreamingUseSMILBitrates()
	{
		return smoothStreamingUseSMILBitrates;
	}

	public void setSmoothStreamingUseSMILBitrates(boolean smoothStreamingUseSMILBitrates)
	{
		this.smoothStreamingUseSMILBitrates = smoothStreamingUseSMILBitrates;
	}
	
	public String getH264CodecId()
	{
		return h264CodecId;
	}

	public void setH264CodecId(String h264CodecId)
	{
		this.h264CodecId = h264CodecId;
	}
	
	public String getCacheControlPlaylist()
	{
		return cacheControlPlaylist;
	}

	public void setCacheControlPlaylist(String cacheControlPlaylist)
	{
		this.cacheControlPlaylist = cacheControlPlaylist;
	}

	public String getCacheControlMediaChunk()
	{
		return cacheControlMediaChunk;
	}

	public void setCacheControlMediaChunk(String cacheControlMediaChunk)
	{
		this.cacheControlMediaChunk = cacheControlMediaChunk;
	}
	
	public String getCacheControlDataChunk()
	{
		return cacheControlDataChunk;
	}

	public void setCacheControlDataChunk(String cacheControlDataChunk)
	{
		this.cacheControlDataChunk = cacheControlDataChunk;
	}
	
	public IAuthenticate getAuthenticateHandler()
	{
		return authenticateHandler;
	}
	
	/**
	 * Replaces the handler built in init; a later init call would overwrite it again.
	 */
	public void setAuthenticateHandler(IAuthenticate handler)
	{
		this.authenticateHandler = handler;
	}

	public boolean isRespondImmediatelyOnReadAheadFragmentNotReady()
	{
		return respondImmediatelyOnReadAheadFragmentNotReady;
	}

	public void setRespondImmediatelyOnReadAheadFragmentNotReady(boolean respondImmediatelyOnReadAheadFragmentNotReady)
	{
		this.respondImmediatelyOnReadAheadFragmentNotReady = respondImmediatelyOnReadAheadFragmentNotReady;
	}
	
	public int getReadAheadFragmentNotReadyStatus()
	{
		return readAheadFragmentNotReadyStatus;
	}

	public void setReadAheadFragmentNotReadyStatus(int readAheadFragmentNotReadyStatus)
	{
		this.readAheadFragmentNotReadyStatus = readAheadFragmentNotReadyStatus;
	}
}
