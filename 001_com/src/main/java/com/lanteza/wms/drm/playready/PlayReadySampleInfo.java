package com.lanteza.wms.drm.playready;

/**
 * The encryption of one sample of an encrypted file: its IV, its sub samples (null if the whole sample is
 * encrypted), and the algorithm and key id when the sample index names its own.
 */
public class PlayReadySampleInfo
{
	/**
	 * algorithmID and keyID are read only when isLocalKeyId is set.
	 */
	public int algorithmID = PlayReadyKeyInfo.ALGORITHMID_CTR;
	public boolean isLocalKeyId = false;
	public int ivSize = 0;
	public byte[] keyID = null;
	public byte[] iv = null;
	public PlayReadySubSampleInfo[] subSample = null;
}
