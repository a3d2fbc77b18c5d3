/*
 * Read-only holder of an encryption method code, 0 by default, and a PlayReady decryptor key, null
 * by default.
 */
package com.lanteza.wms.stream;

import com.lanteza.wms.drm.playready.PlayReadyKeyInfo;

public class MediaReaderEncInfo
{
	private int encMethod = 0;
	private PlayReadyKeyInfo playReadyDecryptorKey = null;

	public int getEncMethod()
	{
		return encMethod;
	}

	public PlayReadyKeyInfo getPlayReadyDecryptorKey()
	{
		return playReadyDecryptorKey;
	}
}
