/*
 * Two callbacks, each receiving the IApplication that is being created or destroyed.
 */
package com.lanteza.wms.application;

public interface IApplicationNotify
{
	public void onApplicationCreate(IApplication application);

	public void onApplicationDestroy(IApplication application);
}
