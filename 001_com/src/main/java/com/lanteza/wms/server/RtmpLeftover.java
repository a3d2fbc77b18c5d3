/*
 * Mutable holder of a byte array plus an offset and length into it, with public fields and no
 * logic.
 */
package com.lanteza.wms.server;

public class RtmpLeftover
{
	public byte[] buffer = null;
	public int offset = 0;
	public int len = 0;
}
