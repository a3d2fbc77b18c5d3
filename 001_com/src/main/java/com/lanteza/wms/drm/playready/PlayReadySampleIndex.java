package com.lanteza.wms.drm.playready;

/**
 * Where the sample encryption entries of a fragment of an encrypted file are (filePos, size), and their settings.
 */
public class PlayReadySampleIndex
{
	// 0x1: algorithm, IV size and key id given here; 0x2: sub samples
	private int flags = 0;
	/**
	 * CTR until an index names its own algorithm.
	 */
	private int algorithmID = PlayReadyKeyInfo.ALGORITHMID_CTR;
	private int ivSize = 0;
	private byte[] keyID = null;
	/**
	 * Only when set do the algorithm and key id here apply instead of the track's.
	 */
	private boolean localKeyId = false;
	private long filePos = 0;
	/**
	 * Size in bytes of the entries starting at filePos.
	 */
	private int size = 0;

	public int getFlags()
	{
		return flags;
	}

	public void setFlags(int flags)
	{
		this.flags = flags;
	}

	public int getAlgorithmID()
	{
		return algorithmID;
	}

	public void setAlgorithmID(int algorithmID)
	{
		this.algorithmID = algorithmID;
	}

	public int getIvSize()
	{
		return ivSize;
	}

	public void setIvSize(int ivSize)
	{
		this.ivSize = ivSize;
	}

	public byte[] getKeyID()
	{
		return keyID;
	}

	public void setKeyID(byte[] keyID)
	{
		this.keyID = keyID;
	}

	public boolean isLocalKeyId()
	{
		return localKeyId;
	}

	public void setLocalKeyId(boolean localKeyId)
	{
		this.localKeyId = localKeyId;
	}

	public long getFilePos()
	{
		return filePos;
	}

	public void setFilePos(long filePos)
	{
		this.filePos = filePos;
	}

	public int getSize()
	{
		return size;
	}

	public void setSize(int size)
	{
		this.size = size;
	}
}
