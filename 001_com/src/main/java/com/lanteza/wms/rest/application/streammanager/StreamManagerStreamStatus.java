/*
 * Declares a class with no fields and a constructor that does nothing.
 */
package com.lanteza.wms.rest.application.streammanager;

public class StreamManagerStreamStatus
{
	public StreamManagerStreamStatus()
	{
	}
}
