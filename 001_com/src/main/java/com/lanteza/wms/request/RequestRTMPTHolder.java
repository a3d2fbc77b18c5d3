package com.lanteza.wms.request;

/**
 * An RTMPT request that came before the one its sequence number waits for.
 */
public class RequestRTMPTHolder
{
	/**
	 * This request's place in the client's RTMPT order.
	 */
	public long sequence = 0;
	public int reqType = 0;
	public byte[] buffer = null;
}
