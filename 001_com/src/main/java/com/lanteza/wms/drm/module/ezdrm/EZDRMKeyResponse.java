package com.lanteza.wms.drm.module.ezdrm;

public class EZDRMKeyResponse
{
	// Base64
	public String contentKey = null;
	// hex, maybe in GUID form
	public String keyId = null;
	// Base64
	public String keyChecksum = null;
	/**
	 * A field stays null when the answer lacks its element.
	 */
	public String licenseURL = null;
}
