/*
 * Per application instance settings of one HTTP streamer, set up by init from the instance and the
 * streamer definition. They cover session limits, the stream type, the repeater media caster
 * definition, the origin and stream domain switches, and a filter applied to query string maps.
 */
package com.lanteza.wms.httpstreamer.model;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.mediacaster.MediaCasterItem;

import java.util.Map;

public interface IHTTPStreamerApplicationContext
{
	public void init(IApplicationInstance appInstance, HTTPStreamerItem httpStreamerItem);

	public IApplicationInstance getAppInstance();

	public WMSProperties getProperties();

	public String getCacheControlStatus4xx();

	public int getMaxHTTPSessionsPerTCPSession();

	public int getResponseOnIncompleteChunk();

	public String getStreamTypeStr();

	public MediaCasterItem getRepeaterMediaCasterDef();

	public boolean isHTTPOriginOn();

	public boolean isStreamDomainProtectionActive();

	public Map<String, String> filterQueryStr(Map<String, String> queryStrMap);
}
