/*
 * Holds one stream's encryption settings: the key as text and as bytes, the provider URL, optional
 * repeater bytes, and an internal flag. The constructor sets the first three; the repeater bytes
 * stay null and the flag false until their setters are called.
 */
package com.lanteza.wms.httpstreamer.sanjosestreaming.util;

public class SanJoseEncInfo
{
	/**
	 * 128 bits is ENCKEYBYTELENGTH times 8, which matches the 16 bytes a 32-character hex key
	 * decodes to.
	 */
	public static final int ENCKEYBITLENGTH = 128;
	public static final int ENCKEYBYTELENGTH = 16;

	public static final String HASH_ALGO = "";
	public static final String ENCRYPT_ALGO = "";

	private String encKey = null;
	private String encUrl = null;
	private byte[] encKeyBytes = null;
	private byte[] encRepeaterBytes = null;
	private boolean internal = false;
	
	public SanJoseEncInfo(String encKey, byte[] encKeyBytes, String encUrl)
	{
		this.encKey = encKey;
		this.encUrl = encUrl;
		this.encKeyBytes = encKeyBytes;
	}
	
	public String getEncKey()
	{
		return this.encKey;
	}
	
	public void setEncKey(String encKey)
	{
		this.encKey = encKey;
	}
	
	public String getEncUrl()
	{
		return this.encUrl;
	}

	public void setEncUrl(String encUrl)
	{
		this.encUrl = encUrl;
	}

	/**
	 * Returns the stored array itself, so changes made by the caller affect this instance.
	 */
	public byte[] getEncKeyBytes()
	{
		return encKeyBytes;
	}

	public void setEncKeyBytes(byte[] encKeyBytes)
	{
		this.encKeyBytes = encKeyBytes;
	}

	public byte[] getEncRepeaterBytes()
	{
		return encRepeaterBytes;
	}

	public void setEncRepeaterBytes(byte[] encRepeaterBytes)
	{
		this.encRepeaterBytes = encRepeaterBytes;
	}
	
	public boolean isInternal()
	{
		return this.internal;		
	}
	public void setInternal(boolean flag)
	{
		this.internal = flag;
	}

}
