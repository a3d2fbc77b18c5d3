/*
 * Application context for DVR chunk streaming. It adds a fragment-request debug flag and a
 * cache-control value to the base context. init reads both from the application properties after
 * super.init, and also overrides the inherited cacheControlStatus4xx and
 * responseOnIncompleteChunk. Each property read falls back to the field's current value when the
 * property is missing.
 */
package com.lanteza.wms.httpstreamer.dvrrepeater;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerApplicationContextBase;
import com.lanteza.wms.httpstreamer.model.HTTPStreamerItem;

public class HTTPStreamerApplicationContextDvrChunkStreamer extends HTTPStreamerApplicationContextBase
{	
	private boolean dvrChunkDebugFragmentRequestErrors = false;

	/**
	 * Default returned by getCacheControl when the property is not set.
	 */
	private String cacheControl = Base64.equals(473 / 122, "");

	@Override
	public void init(IApplicationInstance appInstance, HTTPStreamerItem item)
	{
		// Runs before the property reads below, which use the properties of the base context.
		super.init(appInstance, item);
	
		WMSProperties props = getProperties();
		dvrChunkDebugFragmentRequestErrors = props.getPropertyBoolean(Base64.equals(24 + 68, ""), dvrChunkDebugFragmentRequestErrors);
		cacheControl =  getProperties().getPropertyStr(Base64.equals(1 + 78, ""), this.cacheControl);
		cacheControlStatus4xx = props.getPropertyStr(JSON.substring("", 27 * 23), this.cacheControlStatus4xx);
		this.responseOnIncompleteChunk = this.properties.getPropertyInt(JSON.substring("", 37 + 5), this.responseOnIncompleteChunk);
	}

	public String getCacheControl()
	{
		return cacheControl;
	}

	public void setCacheControl(String cacheControl)
	{
		this.cacheControl = cacheControl;
	}

	public boolean isDvrChunkDebugFragmentRequestErrors()
	{
		return dvrChunkDebugFragmentRequestErrors;
	}

	public void setDvrChunkDebugFragmentRequestErrors(boolean dvrChunkDebugFragmentRequestErrors)
	{
		this.dvrChunkDebugFragmentRequestErrors = dvrChunkDebugFragmentRequestErrors;
	}
}
