/*
 * Name-keyed get, put and remove access to an object's members.
 */
package com.lanteza.wms.amf;

public interface IAMFDataObj
{
	public AMFData get(String name);

	public void put(String name, AMFData value);

	public void put(String name, String value);

	public AMFData remove(String name);
}
