/*
 * Synchronized counter that hands out startId, startId+1 and so on, one value per call.
 */
package com.lanteza.wms.mediacaster;

public class MediaCasterID
{
	private int mediaCasterId = 0;

	public MediaCasterID(int startId)
	{
		this.mediaCasterId = startId;
	}

	public synchronized int incMediaCasterID()
	{
		return mediaCasterId++;
	}
}
