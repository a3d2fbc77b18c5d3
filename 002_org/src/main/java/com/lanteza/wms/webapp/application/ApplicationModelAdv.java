/*
 * Advanced-properties model of an application's main page; the no-argument form targets every
 * advanced section of a placeholder application.
 */
package com.lanteza.wms.webapp.application;

/**
 * Advanced properties of an application's main page.
 */
public class ApplicationModelAdv extends ApplicationModelBaseAdv
{
	public ApplicationModelAdv()
	{
		super("unknown", "unknown", "unknown", "main", "*");
	}

	public ApplicationModelAdv(String vhost, String appName, String appType, String section, String advSection)
	{
		super(vhost, appName, appType, section, advSection);
	}
}
