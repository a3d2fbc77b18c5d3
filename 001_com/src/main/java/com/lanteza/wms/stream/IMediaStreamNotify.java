/*
 * Callbacks for a media stream being created or destroyed.
 */
package com.lanteza.wms.stream;

public interface IMediaStreamNotify
{
	public void onMediaStreamCreate(IMediaStream stream);
	public void onMediaStreamDestroy(IMediaStream stream);
}
