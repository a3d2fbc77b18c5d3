package com.lanteza.wms.drm.playready;

import com.lanteza.util.BufferUtils;

/**
 * The protection header of an encrypted file: the id of its DRM system and the header data.
 */
public class PlayReadyMediaInfo
{
	private byte[] systemId = null;
	private byte[] extraData = null;

	public void setSystemId(byte[] systemId)
	{
		this.systemId = systemId;
	}

	// as a GUID: 8-4-4-4-12 hex digits
	public String getSystemIdAsString()
	{
		// Any length other than 16 bytes gives null.
		if (systemId == null || systemId.length != 16)
			return null;
		String hex = BufferUtils.encodeHexString(systemId).toUpperCase();
		// Bytes 00 11 22 ... FF give 00112233-4455-6677-8899-AABBCCDDEEFF, upper-cased.
		return hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-" + hex.substring(16, 20) + "-" + hex.substring(20);
	}

	public byte[] getExtraData()
	{
		return extraData;
	}

	public void setExtraData(byte[] extraData)
	{
		this.extraData = extraData;
	}
}
