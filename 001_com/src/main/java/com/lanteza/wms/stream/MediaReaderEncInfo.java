package com.lanteza.wms.stream;

import com.lanteza.wms.drm.playready.PlayReadyKeyInfo;

public class MediaReaderEncInfo
{
	public static final int ENCMETHOD_NONE = 0;
	public static final int ENCMETHOD_PLAYREADY = 1;

	private int encMethod = ENCMETHOD_NONE;
	private PlayReadyKeyInfo playReadyDecryptorKey = null;

	public int getEncMethod()
	{
		return encMethod;
	}

	public void setEncMethod(int encMethod)
	{
		this.encMethod = encMethod;
	}

	public PlayReadyKeyInfo getPlayReadyDecryptorKey()
	{
		return playReadyDecryptorKey;
	}

	public void setPlayReadyDecryptorKey(PlayReadyKeyInfo playReadyDecryptorKey)
	{
		this.playReadyDecryptorKey = playReadyDecryptorKey;
	}
}
