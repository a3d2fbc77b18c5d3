package com.lanteza.wms.httpstreamer.util;

import com.lanteza.wms.drm.playready.PlayReadyKeyInfo;

/**
 * getIV uses getEncIVBytes only when it returns exactly 16 bytes; any other length falls back to
 * the sequence number.
 */
public interface IEncryptionInfoPlayReady extends IEncryptionInfo
{
	public PlayReadyKeyInfo getPlayReadyKeyInfo();

	/**
	 * @return the fixed initialization vector, or null to derive it from the segment's sequence number
	 */
	public byte[] getEncIVBytes();
}
