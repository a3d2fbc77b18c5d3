/*
 * A pair of callbacks, each handed the IApplicationInstance that is being created or destroyed.
 */
package com.lanteza.wms.application;

public interface IApplicationInstanceNotify
{
	public void onApplicationInstanceCreate(IApplicationInstance applicationInstance);

	public void onApplicationInstanceDestroy(IApplicationInstance applicationInstance);
}
