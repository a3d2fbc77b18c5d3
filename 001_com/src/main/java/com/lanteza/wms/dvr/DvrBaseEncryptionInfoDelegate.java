package com.lanteza.wms.dvr;

import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;

/**
 * Supplies the encryption information of a stored chunk to the players: by
 * default the information of the requested type recorded with the chunk.
 */
public class DvrBaseEncryptionInfoDelegate
{
	/**
	 * Null when the entry is not a chunk entry or records no encryptions.
	 */
	public IDvrEncryptionInfo getEncryptionInfo(int encryptionType, int index, DvrManifestEntry chunk, IHTTPStreamerApplicationContext appCtx, IDvrStreamStore store)
	{
		if (chunk instanceof DvrManifestChunkEntry)
		{
			DvrEncryptionInfoHolder encryptions = ((DvrManifestChunkEntry)chunk).getEncryptions();
			if (encryptions != null)
				return encryptions.getEncryption(encryptionType);
		}
		return null;
	}
}
