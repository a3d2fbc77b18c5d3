/*
 * Key server answer: HTTP status, key, key id, license URLs and location.
 */
package com.lanteza.wms.drm.module.verimatrix;

public class VerimatrixKeyResponse
{
	// HTTP status of the key server's answer
	public int code = 0;
	public byte[] key = null;
	public String keyId = null;
	public String laurl = null;
	public String lauurl = null;
	public String location = null;
	public String locationBase = null;

	public boolean isGoodKey()
	{
		// Good only with HTTP 200 and a 16-byte key.
		return code == 200 && key != null && key.length == 16;
	}
}
