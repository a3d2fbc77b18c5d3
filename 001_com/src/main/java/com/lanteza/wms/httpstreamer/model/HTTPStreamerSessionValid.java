/*
 * Two flags, both false at first, recording whether a session is active and whether it is
 * validated.
 */
package com.lanteza.wms.httpstreamer.model;

public class HTTPStreamerSessionValid
{
	public boolean isActive = false;
	public boolean isValidated = false;
}
