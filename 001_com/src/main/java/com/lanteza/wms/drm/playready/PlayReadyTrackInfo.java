/*
 * A plain holder for one track's data type (which starts at a preset string), algorithm id, IV
 * size and key id; the setters store values without any checks.
 */
package com.lanteza.wms.drm.playready;

import com.lanteza.util.JSON;

public class PlayReadyTrackInfo
{
	private String dataType = JSON.substring("", 25);
	/**
	 * Starts at 0, which is neither of the algorithm ids 1 and 2 that PlayReadyEncryptor handles.
	 */
	private int algorithmID = 0;
	private int ivSize = 0;
	private byte[] keyID = null;
	
	public PlayReadyTrackInfo()
	{
	}
	
	public String getDataType()
	{
		return dataType;
	}
	
	public void setDataType(String dataType)
	{
		this.dataType = dataType;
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

	/**
	 * Stores the array reference that is passed in.
	 */
	public void setKeyID(byte[] keyID)
	{
		this.keyID = keyID;
	}
	
}
