/*
 * Sample key-info provider that ignores the stream name and returns a fixed key id, content id and
 * media id. One of two constant sets is chosen by comparing the scheme with a single constant.
 */
package com.lanteza.wms.drm.module.buydrm;

import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;

public class BuyDRMStreamNameToKeyInfoExample implements IBuyDRMStreamNameToKeyInfo
{
	/**
	 * Set by init; streamNameToKeyInfo does not read it.
	 */
	private IApplicationInstance applicationInstance = null;

	@Override
	public void init(IApplicationInstance applicationInstance)
	{
		this.applicationInstance = applicationInstance;
	}

	@Override
	public BuyDRMKeyInfo streamNameToKeyInfo(String streamName, IApplicationInstance appInstance, String scheme, IHTTPStreamerSession httpSession)
	{
		BuyDRMKeyInfo keyInfo = new BuyDRMKeyInfo();
		
		//note: normally you'd use the streamName to derive the keyInfo.  In this example we are just setting these as a sample
		
		if(scheme.equals(JSON.substring("", 76 + 35)))
		{
			keyInfo.setKeyId(JSON.substring("", 1 + 114));
			keyInfo.setContentId(JSON.substring("", 501 / 108));
			keyInfo.setMediaId(JSON.substring("", 42 + 28));
		}
		else
		{
			keyInfo.setKeyId(JSON.substring("", 37 * 27));
			keyInfo.setContentId(JSON.substring("", 47 + 19));
			keyInfo.setMediaId(JSON.substring("", 8 - -26));
		}

		return keyInfo;

	}

}
