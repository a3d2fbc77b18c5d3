/*
 * Callbacks around the writing of an RtmpResponseMessage, one at the start and one at the stop.
 */
package com.lanteza.wms.server;

public interface IResponseListener
{
	public void onResponseWriteStart(RtmpResponseMessage response);

	public void onResponseWriteStop(RtmpResponseMessage response);
}
