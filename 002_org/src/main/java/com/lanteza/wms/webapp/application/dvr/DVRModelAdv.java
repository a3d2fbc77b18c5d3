/*
 * Model for advanced DVR settings; the default constructor passes "unknown" values, section "ndvr"
 * and "*".
 */
package com.lanteza.wms.webapp.application.dvr;

import com.lanteza.wms.webapp.application.ApplicationModelBaseAdv;

public class DVRModelAdv extends ApplicationModelBaseAdv
{
	public DVRModelAdv()
	{
		super("unknown", "unknown", "unknown", "ndvr", "*");
	}
	
	public DVRModelAdv(String vhost, String appName, String appType, String section, String advSection)
	{
		super(vhost, appName, appType, section, advSection);
	}
}
