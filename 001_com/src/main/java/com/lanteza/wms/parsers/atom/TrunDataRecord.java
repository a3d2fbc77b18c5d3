/*
 * One sample of a trun box; each field whose flag bit is unset stays 0.
 */
package com.lanteza.wms.parsers.atom;

public class TrunDataRecord
{
	public long duration = 0;
	public int size = 0;
	public int flags = 0;
	public long ctts = 0;

	@Override
	public String toString()
	{
		return "{duration:" + duration + ", size:" + size + ", flags:" + flags + ", ctts:" + ctts + "}";
	}
}
