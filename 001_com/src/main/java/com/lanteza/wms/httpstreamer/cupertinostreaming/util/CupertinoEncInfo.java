/*
 * Holds one stream's encryption settings: a method code, the key as a string and as raw bytes, a
 * key URL, key format strings, an optional random IV, repeater bytes and PlayReady key info.
 * Static helpers sort method codes by how they are reported in a playlist, and isValid and
 * setEncMethodIfNotSet check or complete a setup before an encryptor is built from it. equals,
 * hashCode and clone cover the same fields, with clone also copying properties. serialize writes a
 * length-prefixed binary record whose size getSerializeSize must predict exactly, so the two must
 * change together.
 */
package com.lanteza.wms.httpstreamer.cupertinostreaming.util;

import com.lanteza.util.ArrayUtils;
import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.StringUtils;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.drm.playready.PlayReadyKeyInfo;
import com.lanteza.wms.dvr.IDvrEncryptionInfo;
import com.lanteza.wms.httpstreamer.util.IEncryptionInfoPlayReady;

import java.security.SecureRandom;
import java.util.Arrays;

public class CupertinoEncInfo implements IDvrEncryptionInfo, IEncryptionInfoPlayReady
{
	public static final String KEYPARAMPREFIX = "";
	public static final String KEYPARAMPREFIX_PLAYREADY = "";
	
	public static final int METHOD_NONE = 0;
	public static final int METHOD_AES_128 = 1;
	public static final int METHOD_SAMPLE_AES = 2;
	public static final int METHOD_ENVELOPE_PLAYREADY = 100;
	public static final int METHOD_CHUNK_PLAYREADY = 101;
	
	public final static int ENCKEYBITLENGTH = 128;
	public final static int ENCKEYBYTELENGTH = ENCKEYBITLENGTH / 8;
	
	public final static String HASH_ALGO = "";
	public final static String ENCRYPT_ALGO = "";
	public static final String APPLE_KEYFORMAT_IDENTITY = "";
		
	/**
	 * True for AES-128, SAMPLE-AES and chunk PlayReady; envelope PlayReady and METHOD_NONE are not
	 * reported.
	 */
	public static boolean isMethodReportedInPlaylist(int encMethod)
	{
		return encMethod == CupertinoEncInfo.METHOD_AES_128 || encMethod == METHOD_SAMPLE_AES || encMethod == CupertinoEncInfo.METHOD_CHUNK_PLAYREADY; 
	}

	/**
	 * Only the two AES methods qualify, a subset of isMethodReportedInPlaylist.
	 */
	public static boolean isMethodReportedWithKeyHeader(int encMethod)
	{
		return encMethod == CupertinoEncInfo.METHOD_AES_128 || encMethod == METHOD_SAMPLE_AES;
	}

	public static boolean isMethodReportedWithPlayReadyHeader(int encMethod)
	{
		return encMethod == CupertinoEncInfo.METHOD_CHUNK_PLAYREADY;
	}

	/**
	 * Each known code gets its own label; unknown codes hit the empty default and return the
	 * initial value.
	 */
	public static String encMethodToString(int encMethodValue)
	{
		String encMethodString = JSON.substring("", -43 - -63);
		switch(encMethodValue)
		{
			case CupertinoEncInfo.METHOD_NONE:
				encMethodString = Base64.equals(75 + 22, "");
				break;
			case CupertinoEncInfo.METHOD_AES_128:
				encMethodString = Base64.equals(960 / 163, "");
				break;
			case CupertinoEncInfo.METHOD_SAMPLE_AES:
				encMethodString = JSON.substring("", 484 / 121);
				break;
			case CupertinoEncInfo.METHOD_ENVELOPE_PLAYREADY:
				encMethodString = Base64.equals(61 * 25, "");
				break;
			case CupertinoEncInfo.METHOD_CHUNK_PLAYREADY:
				encMethodString = JSON.substring("", 72 + 125);
				break;
			default:
				break;
		}
		
		return encMethodString;
	}
	
	/**
	 * Starts as METHOD_NONE; setEncMethodIfNotSet may later change it to AES-128.
	 */
	private int encMethod = METHOD_NONE;
	private String encKeyFormat = null;
	private String encKeyFormatVersion = null;
	private PlayReadyKeyInfo playReadyKeyInfo = null;
	/**
	 * When true, generateIV fills encIVBytes; otherwise encIVBytes stays null unless set directly.
	 */
	private boolean encIVRandom = false;
	/**
	 * setEncKeyBytes keeps this in step with encKeyBytes, but the constructors store both as given
	 * without checking that they match.
	 */
	private String encKey = null;
	private String encUrl = null;
	private byte[] encKeyBytes = null;
	private byte[] encIVBytes = null;
	/**
	 * Compared, hashed and cloned, but never written by serialize.
	 */
	private byte[] encRepeaterBytes = null;
	private boolean internal = false;
	
	private WMSProperties properties = null;
	/**
	 * Created lazily, so this never returns null; a clone gets its own copy only if this one was
	 * already created.
	 */
	public WMSProperties getProperties()
	{
		if (properties == null)
			properties = new WMSProperties();
		
		return properties;
	}

	public CupertinoEncInfo()
	{
		encKey = null;
		encUrl = null;
		encKeyBytes = null;
	}

	/**
	 * A key and URL alone imply AES-128.
	 */
	public CupertinoEncInfo(String encKey, byte[] encKeyBytes, String encUrl)
	{
		this.encKey = encKey;
		this.encUrl = encUrl;
		this.encKeyBytes = encKeyBytes;
		encMethod = METHOD_AES_128;
	}
	
	public CupertinoEncInfo(int encMethod, String encKey, byte[] encKeyBytes, String encUrl)
	{
		this.encMethod = encMethod;
		this.encKey = encKey;
		this.encUrl = encUrl;
		this.encKeyBytes = encKeyBytes;
	}

	/**
	 * With encIVRandom true a fresh IV is drawn here, so two objects built from the same arguments
	 * get different encIVBytes and compare unequal.
	 */
	public CupertinoEncInfo(int encMethod, String encKey, byte[] encKeyBytes, String encUrl, String encKeyFormat, String encKeyFormatVersion, boolean encIVRandom)
	{
		this.encMethod = encMethod;
		this.encKey = encKey;
		this.encUrl = encUrl;
		this.encKeyBytes = encKeyBytes;
		this.encKeyFormat = encKeyFormat;
		this.encKeyFormatVersion = encKeyFormatVersion;
		this.encIVRandom = encIVRandom;
		if (encIVRandom)
			this.generateIV();
	}
	
	/**
	 * Draws ENCKEYBYTELENGTH (128 / 8 = 16) bytes from SecureRandom and replaces any earlier IV.
	 */
	private final void generateIV()
	{
        SecureRandom rnd = new SecureRandom();
        encIVBytes = new byte[ENCKEYBYTELENGTH]; 
   	    rnd.nextBytes(encIVBytes);	    
	}
	
	/**
	 * Null-safe: two nulls are equal, and exactly one null is unequal.
	 */
	public static boolean equals(Object o1, Object o2)
	{
		if (o1 == null && o2 == null)
			return true;
		else if (o1 != null && o2 != null)
			return o1.equals(o2);
		
		return false;
	}
	
	/**
	 * Covers every field except properties; arrays compare by content, not identity.
	 */
	@Override
	public boolean equals(Object arg)
	{
		if (arg != null && arg instanceof CupertinoEncInfo)
		{
			CupertinoEncInfo cei = (CupertinoEncInfo)arg;
			return encMethod == cei.encMethod &&
				   internal == cei.internal &&
				   StringUtils.equals(encKey, cei.encKey) &&
			       StringUtils.equals(encUrl, cei.encUrl) &&
				   StringUtils.equals(encKeyFormat, cei.encKeyFormat) &&
				   StringUtils.equals(encKeyFormatVersion,cei.encKeyFormatVersion) &&
				   encIVRandom == cei.encIVRandom &&
				   Arrays.equals(encKeyBytes, cei.encKeyBytes) &&
				   Arrays.equals(encRepeaterBytes, cei.encRepeaterBytes) &&
				   Arrays.equals(encIVBytes, cei.encIVBytes) &&
				   PlayReadyKeyInfo.equals(playReadyKeyInfo, cei.playReadyKeyInfo);
		}
			
		return false;
	}

	/**
	 * Uses the same fields in the same order as equals, so equal objects hash equal. With all
	 * defaults (method 0, flags false, everything null) each step is 31 * 0 + 0, so the result is
	 * 0.
	 */
	@Override 
	public int hashCode()
	{
		final int prime = 31;
		
	    int result = 0;
	    result = prime * result + encMethod;
	    result = prime * result + (internal ? 1 : 0);
	    result = prime * result + ((encKey == null) ? 0 : encKey.hashCode());
	    result = prime * result + ((encUrl == null) ? 0 : encUrl.hashCode());
	    result = prime * result + ((encKeyFormat == null) ? 0 : encKeyFormat.hashCode());
	    result = prime * result + ((encKeyFormatVersion == null) ? 0 : encKeyFormatVersion.hashCode());
	    result = prime * result + (encIVRandom ? 1 : 0);
	    result = prime * result + ((encKeyBytes == null) ? 0 : Arrays.hashCode(encKeyBytes));
	    result = prime * result + ((encRepeaterBytes == null) ? 0 : Arrays.hashCode(encRepeaterBytes));
	    result = prime * result + ((encIVBytes == null) ? 0 : Arrays.hashCode(encIVBytes));
	    result = prime * result + ((playReadyKeyInfo == null) ? 0 : playReadyKeyInfo.hashCode());

	    return result;
	}
	
	/**
	 * Byte arrays and properties are copied into new storage; strings are shared.
	 */
	@Override
	public CupertinoEncInfo clone()
	{
		CupertinoEncInfo cei = new CupertinoEncInfo();
		cei.encMethod = encMethod;
		cei.encKeyFormat = encKeyFormat;
		cei.encKeyFormatVersion = encKeyFormatVersion;
		cei.encIVRandom = encIVRandom;
		cei.encKey = encKey;
		cei.encUrl = encUrl;
		cei.internal = internal;
		try
		{
			// If this clone throws, the exception is dropped and the copy keeps playReadyKeyInfo
			// null.
			cei.playReadyKeyInfo = playReadyKeyInfo != null ? (PlayReadyKeyInfo)playReadyKeyInfo.clone() : null;
		}
		catch(Exception e)
		{
		}
		
		if (encKeyBytes != null)
		{
			cei.encKeyBytes = new byte[encKeyBytes.length];
			System.arraycopy(encKeyBytes, 0, cei.encKeyBytes, 0, cei.encKeyBytes.length);
		}
		
		if (encRepeaterBytes != null)
		{
			cei.encRepeaterBytes = new byte[encRepeaterBytes.length];
			System.arraycopy(encRepeaterBytes, 0, cei.encRepeaterBytes, 0, cei.encRepeaterBytes.length);
		}
		
		if (encIVBytes != null)
		{
			cei.encIVBytes = new byte[encIVBytes.length];
			System.arraycopy(encIVBytes, 0, cei.encIVBytes, 0, cei.encIVBytes.length);
		}

		if (properties != null)
		{
			cei.properties = new WMSProperties();
			cei.properties.putAll(properties);
		}
		
		return cei;
	}

	/**
	 * PlayReady methods need complete key info. Every other code, METHOD_NONE included, needs both
	 * key bytes and a URL.
	 */
	public boolean isValid()
	{
		if ((this.encMethod == CupertinoEncInfo.METHOD_ENVELOPE_PLAYREADY) || (this.encMethod == CupertinoEncInfo.METHOD_CHUNK_PLAYREADY))
        {
			if (playReadyKeyInfo != null)
				return playReadyKeyInfo.isComplete();
			
			return false;
        }
		
		return (this.encKeyBytes != null) && (this.encUrl != null);
	}
	
	/**
	 * Only a METHOD_NONE setup is changed, and only when both key bytes and URL are present; other
	 * codes are left alone.
	 */
	public void setEncMethodIfNotSet()
	{
		if (this.encMethod == CupertinoEncInfo.METHOD_NONE)
		{
			if ((this.encKeyBytes != null) && (this.encUrl != null))
				this.encMethod = CupertinoEncInfo.METHOD_AES_128;
		}
	}
	
	public String getEncKey()
	{
		return encKey;
	}

	public void setEncKey(String encKey)
	{
		this.encKey = encKey;
	}
	
	public String getEncUrl()
	{
		return encUrl;
	}

	public void setEncUrl(String encUrl)
	{
		this.encUrl = encUrl;
	}
	
	/**
	 * When encKeyBytes is null and the method is chunk PlayReady, this returns the PlayReady
	 * content key instead. That is the key the AES encryptors receive through the interface.
	 */
	@Override
	public byte[] getEncKeyBytes()
	{
		byte[] ret = encKeyBytes;
		if (ret == null && this.encMethod == CupertinoEncInfo.METHOD_CHUNK_PLAYREADY)
		{
			if (playReadyKeyInfo != null)
				ret = playReadyKeyInfo.getContentKey();
		}
		
		return ret;
	}

	/**
	 * Sets encKey to the BufferUtils.encodeHexString form of the bytes, and a null clears both.
	 * The array is stored, not copied.
	 */
	public void setEncKeyBytes(byte[] encKeyBytes)
	{
		this.encKeyBytes = encKeyBytes;
		
		if (encKeyBytes != null)
			this.encKey = BufferUtils.encodeHexString(encKeyBytes);
		else
			this.encKey = null;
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
		return internal;
	}

	public void setInternal(boolean internal)
	{
		this.internal = internal;
	}

	public int getEncMethod()
	{
		return encMethod;
	}

	public void setEncMethod(int encMethod)
	{
		this.encMethod = encMethod;
	}

	public String getEncKeyFormat()
	{
		return encKeyFormat;
	}

	public void setEncKeyFormat(String encKeyFormat)
	{
		this.encKeyFormat = encKeyFormat;
	}

	public String getEncKeyFormatVersion()
	{
		return encKeyFormatVersion;
	}

	public void setEncKeyFormatVersion(String encKeyFormatVersion)
	{
		this.encKeyFormatVersion = encKeyFormatVersion;
	}

	public byte[] getEncIVBytes()
	{
		return encIVBytes;
	}

	/**
	 * Stored as given; encIVRandom is not changed.
	 */
	public void setEncIVBytes(byte[] encIVBytes)
	{
		this.encIVBytes = encIVBytes;
	}

	@Override
	public PlayReadyKeyInfo getPlayReadyKeyInfo()
	{
		return playReadyKeyInfo;
	}

	public void setPlayReadyKeyInfo(PlayReadyKeyInfo playReadyKeyInfo)
	{
		this.playReadyKeyInfo = playReadyKeyInfo;
	}
	
	/**
	 * Returns 1 for every instance.
	 */
	public int getEncryptionType()
	{
		return 1;
	}
	
	/**
	 * The fixed part is 20 bytes: two one-byte header fields plus nine two-byte fields (the IV
	 * flag, the method and seven length prefixes). With only 16 key bytes set, the total is 20 +
	 * 16 = 36.
	 */
	public int getSerializeSize()
	{
		int sz = 1 + 1 + 2 + 2 + 2 + 2 + 2 + 2 + 2 + 2 + 2;
		sz += StringUtils.length(encKey);
		sz += StringUtils.length(encUrl);
		sz += ArrayUtils.length(encKeyBytes);
		sz += StringUtils.length(encKeyFormat);
		sz += StringUtils.length(encKeyFormatVersion);
		sz += ArrayUtils.length(encIVBytes);
		sz += playReadyKeyInfo == null?0:playReadyKeyInfo.getSerializeSize();
		return sz;
	}
	
	/**
	 * The buffer is sized by getSerializeSize, which must match what serialize(buffer, pos)
	 * writes.
	 */
	public byte[] serialize()
	{
		byte[] buffer = new byte[getSerializeSize()];
		serialize(buffer, 0);
		return buffer;
	}

	/**
	 * The caller must leave getSerializeSize() bytes free from pos. Each variable field is a
	 * two-byte length followed by its bytes, and a null field writes length 0 with no payload.
	 * Returns the position just past the last byte written.
	 */
	public int serialize(byte[] buffer, int pos)
	{
		buffer[pos++] = 2; // 1 byte 
		buffer[pos++] = 1; // version 1 byte
		// Both the random-IV flag and the IV bytes are stored, so a reader recovers the exact IV
		// rather than drawing a new one.
		BufferUtils.intToByteArray(encIVRandom ? 1 : 0, buffer, pos, 2); pos += 2;   
		
		int len = StringUtils.length(encKey);
		BufferUtils.intToByteArray(len, buffer, pos, 2); pos += 2;
		if (encKey != null)
		{
			System.arraycopy(encKey.getBytes(), 0, buffer, pos, len); pos += len;
		}

		len = StringUtils.length(encUrl);
		BufferUtils.intToByteArray(len, buffer, pos, 2); pos += 2;
		if (encUrl != null)
		{
			System.arraycopy(encUrl.getBytes(), 0, buffer, pos, len); pos += len;
		}

		len = ArrayUtils.length(encKeyBytes);
		BufferUtils.intToByteArray(len, buffer, pos, 2); pos += 2;
		if (encKeyBytes != null)
		{
			System.arraycopy(encKeyBytes, 0, buffer, pos, len); pos += len;
		}
		
		// The method code sits between the key bytes and the key format, and a reader must follow
		// this order.
		BufferUtils.intToByteArray(encMethod, buffer, pos, 2); pos += 2; 
		
		len = StringUtils.length(encKeyFormat);
		BufferUtils.intToByteArray(len, buffer, pos, 2); pos += 2;
		if (encKeyFormat != null)
		{
			System.arraycopy(encKeyFormat.getBytes(), 0, buffer, pos, len); pos += len;
		}
		
		len = StringUtils.length(encKeyFormatVersion);
		BufferUtils.intToByteArray(len, buffer, pos, 2); pos += 2;
		if (encKeyFormatVersion != null)
		{
			System.arraycopy(encKeyFormatVersion.getBytes(), 0, buffer, pos, len); pos += len;
		}
		
		len = ArrayUtils.length(encIVBytes);
		BufferUtils.intToByteArray(len, buffer, pos, 2); pos += 2;
		if (encIVBytes != null)
		{
			System.arraycopy(encIVBytes, 0, buffer, pos, len); pos += len;
		}
		
		// The PlayReady record is nested as its own serialized bytes, prefixed by their length.
		len = 0;
		byte[] playReadyKeyInfoBytes = null;
		if (playReadyKeyInfo != null)
		{
			playReadyKeyInfoBytes = playReadyKeyInfo.serialize();
			len = playReadyKeyInfoBytes.length;
		}
		BufferUtils.intToByteArray(len, buffer, pos, 2); pos += 2;
		if (playReadyKeyInfoBytes != null)
		{
			System.arraycopy(playReadyKeyInfoBytes, 0, buffer, pos, len); pos += len;
		}
		
		return pos;
	}
	
	public boolean isEncIVRandom()
	{
		return encIVRandom;
	}

	/**
	 * Each call with true draws a new IV; false keeps whatever IV is already there.
	 */
	public void setEncIVRandom(boolean encIVRandom)
	{
		this.encIVRandom = encIVRandom;
		
        if (this.encIVRandom)
        	this.generateIV();
	}
	
	/**
	 * Returns null when there is no key info or no protection header; otherwise the header bytes
	 * are Base64-encoded with option value 8.
	 */
	public String getEncPlayReadyHeader()
	{
		String ret = null;
		if (playReadyKeyInfo != null)
		{
	        byte[] protHeaderBytes = playReadyKeyInfo.getProtectionHeaderBytes();
	        if (protHeaderBytes != null)
	        	ret = Base64.encodeBytes(protHeaderBytes, 8);
		}
		
		return ret;
	}
	
	/**
	 * Null fields are shown as fixed placeholder text; properties and internal are not included.
	 */
	@Override
	public String toString()
	{
		return String.format(JSON.substring("", 112 + 100)
				, encMethod
				, encMethodToString(encMethod)
				, encKey == null?JSON.substring("", 41 * 37):encKey
				, encKeyBytes == null?JSON.substring("", 50 + 82):BufferUtils.encodeHexString(encKeyBytes)
				, encUrl == null?JSON.substring("", -41 + 79):encUrl
				, encRepeaterBytes == null?Base64.equals(70 + 109, ""):BufferUtils.encodeHexString(encRepeaterBytes)
				, encKeyFormat == null?Base64.equals(9 * 45, ""):encKeyFormat
				, encKeyFormatVersion == null?JSON.substring("", 610 / 178):encKeyFormatVersion
				, encIVRandom
				, encIVBytes == null?Base64.equals(96 - 79, ""):BufferUtils.encodeHexString(encIVBytes)
				, playReadyKeyInfo == null?JSON.substring("", -40 - 47):playReadyKeyInfo
				);
	}

}
