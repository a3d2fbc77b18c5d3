/*
 * Base for CENC DRM descriptors that hold a system ID, a URL and PSSH bytes, leaving DASH
 * content-protection strings, key generation and serialization to subclasses. Three integer
 * constants name the supported kinds, and getDrmInfoType returns the first byte of a serialized
 * buffer as an int.
 */
package com.lanteza.wms.drm.cenc;

import com.lanteza.util.BufferUtils;

public abstract class CencDRMInfo
{

	public final static int CENC_DRM_INFO_TYPE_PLAYREADY = 1;
	public final static int CENC_DRM_INFO_TYPE_VCAS = 2;
	public final static int CENC_DRM_INFO_TYPE_WIDEVINE = 3;
	
	protected String systemId = null;
	protected String url = null;
	protected byte[] pssh = null;

	// CencDRMInfo abstracts
	public abstract String getNameSpaceString();
	public abstract String getMPEGDashCPString(String defaultKID, boolean forUse);
	public abstract byte[] getProtectionBytes(boolean forUse);
	public abstract String generateRandomKID();
	public abstract byte[] generateKey(byte[] param);
	public abstract void updateKeyInfo(byte[] keyID, byte[] key);
	public abstract byte[] serialize();
	public abstract int serialize(byte[] buf, int pos);

    public String getURL()
    {
    	return this.url;
    }
    public void setURL(String url)
    {
    	this.url = url;
    }
    
    public void setSystemId(String systemId)
    {
    	this.systemId = systemId;
    }
    
    public byte[] getSystemIdBytes()
    {
    	// Hyphens are stripped before hex decoding, so a dashed GUID of 36 characters becomes 32
    	// hex digits and 16 bytes. systemId must be set first, because a null value throws
    	// NullPointerException.
    	byte[] systemIdBuf = BufferUtils.decodeHexString(this.systemId.replace("-", ""));
    	byte[] keyIdBytes = null;
    	keyIdBytes = new byte[systemIdBuf.length];
    	System.arraycopy(systemIdBuf, 0, keyIdBytes, 0, systemIdBuf.length);    	
    	
    	return keyIdBytes;
    }
    public String getSystemId()
    {
    	return this.systemId;
    }
    
    public byte[] getPssh()
    {    	
    	// Callers get a copy, so changing it leaves the stored array untouched, while setPssh
    	// keeps the caller's array as given.
    	return this.pssh != null ?(byte[]) this.pssh.clone() : null;
    }
    public void setPssh(byte[] pssh)
    {
    	this.pssh = pssh;
    }
    
    public boolean isComplete()
    {
    	// PSSH bytes are not needed for completeness; only the URL and system ID are checked.
    	return this.url != null && this.systemId != null;
    }
        
    public static int getDrmInfoType(byte[] serializedData)
    {
    	// The byte is sign-extended, so values above 127 come back negative, and an empty array
    	// throws ArrayIndexOutOfBoundsException.
    	return serializedData[0]; 
    }
    
}
