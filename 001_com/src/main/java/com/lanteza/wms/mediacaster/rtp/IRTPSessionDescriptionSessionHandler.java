/*
 * Callback handed to getSessionDescriptionData to report a disconnect.
 */
package com.lanteza.wms.mediacaster.rtp;

public interface IRTPSessionDescriptionSessionHandler
{
	public void onDisconnect();
}
