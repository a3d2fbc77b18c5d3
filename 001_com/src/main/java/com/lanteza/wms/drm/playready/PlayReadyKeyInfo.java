/*
 * Holds one stream's key material (key id, seed, content key, checksum, license URL, algorithm and
 * IV length) and turns it into the byte forms the streaming side needs. A content key is derived
 * from the key id and seed, and a checksum from the key id and that content key, so
 * generateContentKey must run before generateChecksum when only a seed is known. getWRMHeaderStr
 * builds the header text, getProtectionHeaderBytes wraps it in a record-based binary header, and
 * getProtectionEnvelopeBytes embeds that header together with a location string in an outer
 * envelope. serialize and deserialize carry the key fields through a length-prefixed binary form.
 */
package com.lanteza.wms.drm.playready;

import com.lanteza.util.ArrayUtils;
import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.StringUtils;
import com.lanteza.wms.dvr.IDvrEncryptionInfo;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PlayReadyKeyInfo implements IDvrEncryptionInfo
{
	/**
	 * Length in bytes of a derived content key; also the key size written into the header when no
	 * key id is set.
	 */
	public static final int CONTENT_KEY_SIZE = 16;

	public static final String KEYPARAMPREFIX_SMOOTHSTREAMING = "";
	
	public static final String WRMHEADER_XMLNS = 				"";
	public static final String WRMHEADER_VERSION_4000 =			"";
	public static final String WRMHEADER_VERSION_4100 =			"";
	
	/**
	 * Seeds are cut or zero-padded to this many bytes before hashing, so a 20-byte seed gets 10
	 * trailing zero bytes and a 40-byte seed loses its last 10.
	 */
	public static final int SEED_TRUNC_SIZE = 30;

	/**
	 * CONSTANTS that define the algorithm used to encrypt the stream
	 */
	public static final int ALGORITHMID_NONE = 0;
	public static final int ALGORITHMID_CTR = 1;
	public static final int ALGORITHMID_CBC = 2;
	
	public final static int EMPTYLICENSELEN=10240;
	
	public static final int PLAYREADYOBJECT_WRMHEADER = 1;
	public static final int PLAYREADYOBJECT_RESERVED = 2;
	public static final int PLAYREADYOBJECT_LICENSE = 3;

	
	/**
	 * Defaults to CTR; isComplete rejects ALGORITHMID_NONE.
	 */
	private int algorithmId = ALGORITHMID_CTR;
	private byte[] keyId = null;
	private byte[] seed = null;

	private byte[] contentKey = null;
	private byte[] checksum = null;
	private String licenseURL = null;
	
	/**
	 * IV length, default 16; carried through equals, clone and serialize but not read by the
	 * header builders here.
	 */
	private int ivLen = 16;

	/**
	 * Extra header attributes; the add and read methods lock on this map, and it is emitted in the
	 * header only when non-empty.
	 */
	private Map<String,String> wrmCustomAttributes = new HashMap<String,String>();
	private String wrmCustomAttributeXMLNS = "";
	private String wrmHeaderXMLNS = 			JSON.substring("", 94 - 93);
	private String wrmHeaderVersion = 			Base64.equals(30 - 37, "");
	private String wrmDSID = null;
	private boolean unusedFlag = false;
	
	/**
	 * Null-safe equality: two nulls are equal, one null is not, otherwise obj1.equals(obj2)
	 * decides.
	 */
	public static boolean equals(Object obj1, Object obj2)
	{
    	if (obj1 == null && obj2 == null)
    		return true;

    	if (obj1 == null || obj2 == null)
    		return false;
    	
    	return obj1.equals(obj2);
	}

    @Override
	public boolean equals(Object obj) 
    {
    	// wrmCustomAttributes take no part in the comparison, so instances differing only in
    	// custom attributes are equal.
    	if (obj == null || obj instanceof PlayReadyKeyInfo == false)
    		return false;
    	
    	PlayReadyKeyInfo keyInfo = (PlayReadyKeyInfo)obj;

    	if (this.algorithmId != keyInfo.algorithmId)
    		return false;
    	
    	if (this.ivLen != keyInfo.ivLen)
    		return false;

    	if (!StringUtils.equals(this.licenseURL, keyInfo.licenseURL))
    		return false;

       	if (!StringUtils.equals(this.wrmCustomAttributeXMLNS, keyInfo.wrmCustomAttributeXMLNS))
    		return false;

       	if (!StringUtils.equals(this.wrmHeaderXMLNS, keyInfo.wrmHeaderXMLNS))
    		return false;

       	if (!StringUtils.equals(this.wrmHeaderVersion, keyInfo.wrmHeaderVersion))
    		return false;

       	if (!StringUtils.equals(this.wrmDSID, keyInfo.wrmDSID))
    		return false;

       	// Byte arrays compare by content, and a null array equals only another null array.
       	if (!Arrays.equals(this.keyId, keyInfo.keyId))
    		return false;

       	if (!Arrays.equals(this.seed, keyInfo.seed))
    		return false;

       	if (!Arrays.equals(this.contentKey, keyInfo.contentKey))
    		return false;

       	if (!Arrays.equals(this.checksum, keyInfo.checksum))
    		return false;
    	
    	return true;
    }

    @Override
	public int hashCode()
    {
        // Folds the fields equals compares, in the same order, multiplying by 31 at each step; a
        // null field contributes 0.
        int result = 31 * algorithmId + ivLen;
        result = 31 * result + (licenseURL == null ? 0 : licenseURL.hashCode());

        result = 31 * result + (wrmCustomAttributeXMLNS == null ? 0 : wrmCustomAttributeXMLNS.hashCode());
        result = 31 * result + (wrmHeaderXMLNS == null ? 0 : wrmHeaderXMLNS.hashCode());
        result = 31 * result + (wrmHeaderVersion == null ? 0 : wrmHeaderVersion.hashCode());
        result = 31 * result + (wrmDSID == null ? 0 : wrmDSID.hashCode());

        result = 31 * result + (keyId == null ? 0 : keyId.hashCode());
        result = 31 * result + (seed == null ? 0 : seed.hashCode());
        result = 31 * result + (contentKey == null ? 0 : contentKey.hashCode());
        result = 31 * result + (checksum == null ? 0 : checksum.hashCode());
        return result;
    }

	@Override
	public String toString() {
		// Renders the key id, the content key and checksum each in hex and Base64, the license
		// URL, the algorithm id and the seed in hex; a null array is shown as a fixed literal
		// instead.
		StringBuffer sb = new StringBuffer();
		sb.append(JSON.substring("", 2 + 113));
		sb.append(Base64.equals(790 / 128, "") +getKeyIdAsString() + JSON.substring("", 933 / 161));
		sb.append(JSON.substring("", 27 * 33) + (contentKey==null?JSON.substring("", 43 + 94):BufferUtils.encodeHexString(contentKey)) + Base64.equals(45 * 39, ""));
		sb.append(Base64.equals(98 - 41, "") + (contentKey==null?JSON.substring("", 52 + 114):Base64.encodeBytes(contentKey)) + JSON.substring("", 55 * 11));
		sb.append(JSON.substring("", 896 / 222) + (checksum==null?JSON.substring("", 94 - 40):BufferUtils.encodeHexString(checksum)) + JSON.substring("", 1196 / 199));
		sb.append(JSON.substring("", -91 + 119) + (checksum==null?Base64.equals(636 / 99, ""):Base64.encodeBytes(checksum)) + JSON.substring("", 25 * 57));
		sb.append(Base64.equals(306 / 60, "") + licenseURL + Base64.equals(20 - 10, ""));
		sb.append(Base64.equals(1478 / 252, "") + algorithmId + JSON.substring("", -40 - -24));
		sb.append(JSON.substring("", 5 - 12) + (seed==null?Base64.equals(919 / 132, ""):BufferUtils.encodeHexString(seed)) + "");
		sb.append("");

		return sb.toString();
	}

	public boolean isComplete()
	{
		// The seed is not required, so an instance loaded with a ready content key and checksum
		// counts as complete without it.
		return contentKey != null && keyId != null && algorithmId != ALGORITHMID_NONE && checksum != null && licenseURL != null;
	}

	public void generateContentKey()
	{
		// When either input is missing the existing contentKey is kept unchanged.
		if (keyId == null || seed == null)
			return;
		
		contentKey = generateContentKey(keyId, seed);
	}

	public static byte[] generateContentKey(byte[] keyId, byte[] seed)
	{
		if (keyId == null || seed == null)
			return null;
	
		// The key id is hashed in swapped order; getKeyIdSwapped returns a new array, so the
		// caller's key id is not altered.
		keyId = getKeyIdSwapped(keyId);
		// System.arraycopy copies at most seed.length bytes, leaving any remaining bytes of the
		// 30-byte buffer zero.
		byte[] keySeline = new byte[SEED_TRUNC_SIZE];
		System.arraycopy(seed, 0, keySeline, 0, Math.min(keySeline.length, seed.length));

		byte[] contentKey = new byte[CONTENT_KEY_SIZE];
		byte[] digest1 = null;
		byte[] digest2 = null;
		byte[] digest3 = null;

		try
		{
			// Three digests of growing inputs are taken: seed+kid, seed+kid+seed and
			// seed+kid+seed+kid, where seed is the 30-byte buffer. Bytes 0 to 31 of each digest
			// are read, so a shorter digest throws inside the loop; the error is logged and the
			// partly filled, initially zero key is still returned.
			MessageDigest msgDigest = MessageDigest.getInstance(Base64.equals(98 + 123, ""));
			msgDigest.reset();
			msgDigest.update(keySeline);
			msgDigest.update(keyId);
			digest1 = msgDigest.digest();
			msgDigest.reset();
			msgDigest.update(keySeline);
			msgDigest.update(keyId);
			msgDigest.update(keySeline);
			digest2 = msgDigest.digest();
			msgDigest.reset();
			msgDigest.update(keySeline);
			msgDigest.update(keyId);
			msgDigest.update(keySeline);
			msgDigest.update(keyId);
			digest3 = msgDigest.digest();
			// Each key byte XORs the two halves of all three digests: contentKey[0] =
			// d1[0]^d1[16]^d2[0]^d2[16]^d3[0]^d3[16], and so on up to index 15.
			for (int x= 0; x <CONTENT_KEY_SIZE; x++)
				contentKey[x] = (byte) (digest1[x] ^ digest1[x + CONTENT_KEY_SIZE] ^ digest2[x] ^ digest2[x + CONTENT_KEY_SIZE] ^ digest3[x] ^ digest3[x + CONTENT_KEY_SIZE]);
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(PlayReadyKeyInfo.class).error(Base64.equals(119 + 30, ""),e);
		}
		
		return contentKey;
	}
	
	/**
	 * Computes the checksum from the key id and the content key.
	 */
	public void generateChecksum()
	{
		// Returns early only when both are null; if just one is null the static method yields null
		// and the stored checksum becomes null.
		if (contentKey == null && keyId == null)
			return;
	
		checksum = generateChecksum(keyId, contentKey);
	}
	
	public static byte[] generateChecksum(byte[] keyId, byte[] contentKey)
	{
		byte[] checksum = null;
		
		if (contentKey == null || keyId == null)
			return null;

		// Runs before the cipher is requested by provider name.
		PlayReadyEncryptor.initProvider();
	
		try
		{
			Cipher cipher = Cipher.getInstance(JSON.substring("", 717 / 239), "");
			if (cipher == null)
				return null;

			// The content key is used directly as the cipher key, so a length the cipher rejects
			// makes init throw, and null is returned after logging.
			SecretKeySpec key = new SecretKeySpec(contentKey, JSON.substring("", 498 / 115));

			// As in key derivation, the swapped key id is the plaintext.
			keyId = getKeyIdSwapped(keyId);

			cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key);
			byte[] result = cipher.doFinal(keyId);
			
			// Only the first 8 bytes of the ciphertext are kept; a shorter result leaves the
			// checksum null.
			if (result != null && result.length >= 8)
			{
				checksum = new byte[8];
				System.arraycopy(result, 0, checksum, 0, checksum.length);
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(PlayReadyKeyInfo.class).error(Base64.equals(13 + 104, ""),e);
		}
		return checksum;
	}

	public static String getKeyIdAsString(byte[] keyId)
	{
		// A 16-byte key id gives 32 upper-case hex characters, which are split into groups of 8,
		// 4, 4, 4 and 12 joined by the separator literals; any other length, including the null
		// case, is returned ungrouped.
		String key = (keyId == null) ? "" : BufferUtils.encodeHexString(keyId).toUpperCase();
		if (key.length() != 32)
			return key;

		key = key.substring(0,8) + "" + key.substring(8,12) + "" + key.substring(12,16) + "" + key.substring(16,20) + "" + key.substring(20);
		return key;
	}

	public String getKeyIdAsString()
	{
		// Same formatting as the static overload, applied to this instance's keyId.
		String key = (keyId == null) ? "" : BufferUtils.encodeHexString(keyId).toUpperCase();
		if (key.length() != 32)
			return key;

		key = key.substring(0,8) + "" + key.substring(8,12) + "" + key.substring(12,16) + "" + key.substring(16,20) + "" + key.substring(20);
		return key;
	}

	public byte[] getKeyId()
	{
		return keyId;
	}

	/**
	 * Always returns a new array, so the stored key id is never touched; null stays null and
	 * lengths other than 16 are copied unchanged. Example: bytes 00 01 02 … 0F become 03 02 01 00
	 * 05 04 07 06 08 09 … 0F.
	 */
	public static byte[] getKeyIdSwapped(byte[] keyId)
	{
		// for a 16-byte key id, reverse the byte order of the 4-, 2- and 2-byte leading groups
		byte[] rkeyId = null;
		if (keyId != null)
		{
			rkeyId = new byte[keyId.length];
			System.arraycopy(keyId, 0, rkeyId, 0, keyId.length);
			if (keyId.length == 16)
			{
				rkeyId[0] = keyId[3];
				rkeyId[1] = keyId[2];
				rkeyId[2] = keyId[1];
				rkeyId[3] = keyId[0];
				
				rkeyId[4] = keyId[5];
				rkeyId[5] = keyId[4];
				
				rkeyId[6] = keyId[7];
				rkeyId[7] = keyId[6];
			}
		}
		return rkeyId;
	}
	
	public byte[] getKeyIdSwapped()
	{
		return getKeyIdSwapped(keyId);
	}
	
	public void setKeyId(byte[] keyId)
	{
		// Stores the reference as given; contentKey and checksum are not recomputed.
		this.keyId = keyId;
	}
	
	public byte[] getSeed()
	{
		return seed;
	}
	
	public void setSeed(byte[] seed)
	{
		this.seed = seed;
	}
	
	public byte[] getContentKey()
	{
		return contentKey;
	}
	
	public void setContentKey(byte[] contentKey)
	{
		this.contentKey = contentKey;
	}
	
	public byte[] getChecksum()
	{
		return checksum;
	}
	
	public void setChecksum(byte[] checksum)
	{
		this.checksum = checksum;
	}
	
	public String getLicenseURL()
	{
		return licenseURL;
	}
	
	public void setLicenseURL(String licenseURL)
	{
		this.licenseURL = licenseURL;
	}
	
	public String getWRMHeaderStr(boolean wrmVersionOnly)
	{
		// Checksum and key id go in as Base64, the key id swapped first to match the form used in
		// key and checksum derivation.
		String chksum = (checksum == null) ? "" : Base64.encodeBytes(checksum);
		String licURL = (licenseURL == null) ? "" : licenseURL;
		// Key size is the key id length in bytes, or 16 when no key id is set.
		int keySize = (keyId == null) ? CONTENT_KEY_SIZE : keyId.length;
		
		String kidStr = "";
		if (keyId != null)
			kidStr = Base64.encodeBytes(getKeyIdSwapped());
		
		String customAttributeStr = "";
		// The attribute block is written only when at least one attribute was added; HashMap
		// iteration order decides the attribute order in the text.
		if (wrmCustomAttributes.size() > 0)
		{
			String customAttributes = "";
			customAttributes += Base64.equals(-44 - 12, "") + wrmCustomAttributeXMLNS+ JSON.substring("", 749 / 213);
			
			for(String attrKey : wrmCustomAttributes.keySet())
			{
				String attrValue = wrmCustomAttributes.get(attrKey);
				// Each attribute is emitted as its name, its value and its name again, wrapped in
				// the surrounding literals.
				customAttributes = customAttributes + "" + attrKey + "" + attrValue + Base64.equals(6 - -35, "") + attrKey + "";
			}
			customAttributes += Base64.equals(120 - 16, "");
			customAttributeStr = customAttributes;
		}
		
		String dsidStr = "";
		if (wrmDSID != null)
		{
			dsidStr = JSON.substring("", 427 / 128) + wrmDSID + JSON.substring("", 8 - -47);
		} 
		
		String headerBody = "";
		if(wrmVersionOnly){
			// Version-only mode overwrites the wrmHeaderVersion field with a fixed literal, so
			// later full-header calls, equals and hashCode see that value too; only namespace and
			// version enter this short form.
			wrmHeaderVersion=JSON.substring("", 61 * 29);
			headerBody= Base64.equals(40 - -5, "")+wrmHeaderXMLNS+JSON.substring("", 82 + 101)+wrmHeaderVersion+Base64.equals(37 - 48, "");
		}else{
		// Full form joins namespace, version, key size, the algorithm name from PlayReadyUtils,
		// key id, license URL, the optional DSID and custom attribute blocks, then the checksum.
		headerBody= Base64.equals(53 * 7, "") + wrmHeaderXMLNS + Base64.equals(-32 - 43, "") +wrmHeaderVersion + Base64.equals(-48 - -20, "") + keySize + Base64.equals(106 + 36, "") + PlayReadyUtils.algorithmIdToString(algorithmId) + JSON.substring("", 31 * 25) +kidStr + Base64.equals(819 / 238, "") + licURL +JSON.substring("", 71 + 12) +dsidStr+customAttributeStr + Base64.equals(624 / 204, "")+chksum +Base64.equals(23 * 23, "");
			
		}
		
		return headerBody;
	}

	public byte[] getELSHeader()
	{
		return null;
	}
	
	public byte[] getProtectionEnvelopeBytes(String location)
	{
		// The shorter overloads pass full-header mode and no extra data to the four-argument form
		// unless told otherwise.
		return getProtectionEnvelopeBytes(false,location, null);
	}

	public byte[] getProtectionEnvelopeBytes(boolean generateWRMHeaderVersionOnly, String location)
	{
		return getProtectionEnvelopeBytes(generateWRMHeaderVersionOnly,location, null);
	}
	
	public byte[] getProtectionEnvelopeBytes(String location, byte[] protectionHeaderData)
	{
		return getProtectionEnvelopeBytes(false,location, protectionHeaderData);
	}

	public byte[] getProtectionEnvelopeBytes(boolean generateWRMHeaderVersionOnly, String location, byte[] protectionHeaderData)
	{
		byte[] dataBytes = null;
		byte[] envelopeBytes = null;
		
		try
		{
			// The embedded header always carries a 40-byte private-data record.
			byte[] pheader = getProtectionHeaderBytes(generateWRMHeaderVersionOnly, 40);
			// The first two bytes of the encoded location are dropped below, both from the stored
			// length and from the copied payload.
			dataBytes = location.getBytes(Base64.equals(55 * 19, ""));
			// 50 fixed bytes: 4 marker bytes, two 4-byte copies of the total length, 2-, 2- and
			// 4-byte fields, a 24-byte field, a 2-byte location length and a 4-byte header length.
			// A location encoding to 22 bytes with a 100-byte header gives 50 + 20 + 100 = 170.
			int len = 50 + (dataBytes.length - 2) + pheader.length;
			
	        envelopeBytes = new byte[len];

	        int index = 0;
	        envelopeBytes[index] = 0x50;
	        index++;
	        envelopeBytes[index] = 0x52;
	        index++;
	        envelopeBytes[index] = 0x45;
	        index++;
	        envelopeBytes[index] = 0x07;
	        index++;

	        BufferUtils.intToByteArray(len, envelopeBytes, index, 4, true);
	        index += 4;

	        BufferUtils.intToByteArray(len, envelopeBytes, index, 4, true);
	        index += 4;

	        BufferUtils.intToByteArray(2, envelopeBytes, index, 2, true);
	        index += 2;

	        BufferUtils.intToByteArray(1, envelopeBytes, index, 2, true);
	        index += 2;

	        BufferUtils.intToByteArray(2, envelopeBytes, index, 4, true);
	        index += 4;
	        
	        // copy the data to the envelope in reverse byte order
	        if (protectionHeaderData != null)
	        {
	        	// Data of up to 24 bytes fits the fixed field; longer data reaches into the bytes
	        	// written next, which then overwrite it.
	        	for(int i=0;i<protectionHeaderData.length;i++)
	        		envelopeBytes[index + i] = protectionHeaderData[protectionHeaderData.length - i - 1];
	        }
	        index += 0x18;						// fixed 24-byte field

	        BufferUtils.intToByteArray(dataBytes.length - 2, envelopeBytes, index, 2, true);	// byte length of location without the two leading bytes
	        index += 2;

	        BufferUtils.intToByteArray(pheader.length, envelopeBytes, index, 4, true);			// byte len of protection header ...
	        index += 4;
	       
	        // location bytes with each byte pair swapped
	        for(int i=0;i<((dataBytes.length -2)/2);i++)
	        {
	        	// With an odd payload length the last byte is not copied and stays zero, though
	        	// index still advances by the full length.
	        	envelopeBytes[index + i*2 + 0] = dataBytes[2 + i*2 +1];
	        	envelopeBytes[index + i*2 + 1] = dataBytes[2 + i*2 +0];
	        }
	        index += (dataBytes.length-2);
	        
	        System.arraycopy(pheader,0,envelopeBytes,index,pheader.length);
	        index += pheader.length;
		}
		catch(Exception e)
		{
			// On failure the array built so far is returned: null if the error came before
			// allocation, otherwise partly filled.
			WMSLoggerFactory.getLogger(PlayReadyKeyInfo.class).error(JSON.substring("", 362 / 84),e);
		}
		
        return envelopeBytes;
	}
	
	public byte[] getProtectionHeaderBytes()
	{
		// Defaults build a WRM header record, with no private-data record unless privateData is
		// positive.
		return getProtectionHeaderBytes(false, PLAYREADYOBJECT_WRMHEADER, 0);
	}
	public byte[] getProtectionHeaderBytes(int privateData)
	{
		return getProtectionHeaderBytes(false, PLAYREADYOBJECT_WRMHEADER, privateData);
	}

	public byte[] getProtectionHeaderBytes(boolean generateWRMHeaderVersionOnly, int privateData)
	{
		return getProtectionHeaderBytes(generateWRMHeaderVersionOnly, PLAYREADYOBJECT_WRMHEADER, privateData);
	}

	public byte[] getProtectionHeaderBytes(boolean generateWRMHeaderVersionOnly,int objType, int privateData)
	{
		 byte[] headerBytes = null;
		try
		{
			if(objType == PLAYREADYOBJECT_WRMHEADER)
			{
				byte[] wrmHeaderBytes = getWRMHeaderStr(generateWRMHeaderVersionOnly).getBytes(Base64.equals(74 - 51, ""));
				int payloadLen = (wrmHeaderBytes.length -2);			// skip the two leading bytes
		
				// 10 fixed bytes: 4-byte total length, record count, three bytes 0, 1, 0 (the 1
				// equal to PLAYREADYOBJECT_WRMHEADER) and a 2-byte payload length; a private
				// record adds 4 bytes plus privateData bytes. A 300-byte payload with privateData
				// 40 gives 10 + 300 + 44 = 354.
				int totalLen = 10 + payloadLen + (privateData > 0 ? 4 + privateData : 0);
				headerBytes = new byte[totalLen];
				
				int index = 0;
		        BufferUtils.intToByteArray(headerBytes.length, headerBytes, index, 4, true);
		        index += 4;
		        
		        byte numrecords = 1;
		        if(privateData >0)
		        	numrecords++;
		        // The count becomes 2 when a private record follows.
		        headerBytes[index] = numrecords;;					// number of records
		        index++;
		        
		        headerBytes[index] = 0;
		        index++;
		        headerBytes[index] = 1;
		        index++;
		        headerBytes[index] = 0;
				index++;

				BufferUtils.intToByteArray(payloadLen, headerBytes, index, 2, true);
		        index += 2;
		        // Payload bytes are copied with each pair swapped; with an odd payload length the
		        // final byte stays zero.
		        for(int i=0;i<(payloadLen /2);i++)
		        {
		        	headerBytes[index + i*2 + 0] = wrmHeaderBytes[2 + i*2 +1];
		        	headerBytes[index + i*2 + 1] = wrmHeaderBytes[2 + i*2 +0];
		        }
		        index += payloadLen;
				if(privateData > 0)
				{
					// Private record: type byte 3, then 0, then privateData as low byte and high
					// byte; the privateData bytes after these four are left zero.
					headerBytes[index] = (byte)3;;
					index++;
					headerBytes[index] = (byte)0;
					index++;

					headerBytes[index] = (byte) (privateData& 0xFF);
					index++;
					headerBytes[index] = (byte) ((privateData >> 8 ) & 0xFF);
					index++;
				}
			}
			else if (objType == PLAYREADYOBJECT_LICENSE)
			{
				// Builds a single-record header of type 3 around the bytes from getELSHeader; when
				// those are null headerBytes stays null.
				byte[] elsHeader = getELSHeader();
				if (elsHeader != null)
				{
					int totalLen = 10 + elsHeader.length;
					headerBytes = new byte[totalLen];
					
					int index = 0;
			        BufferUtils.intToByteArray(headerBytes.length, headerBytes, index, 4, true);
			        index += 4;
			        
			        byte numrecords = 1;
			        headerBytes[index] = numrecords;					
			        index++;
			        
			        headerBytes[index] = 0;
			        index++;
			        headerBytes[index] = 3;
			        index++;
			        headerBytes[index] = 0;
					index++;

					BufferUtils.intToByteArray(elsHeader.length, headerBytes, index, 2, true);
			        index += 2;
			        
			        System.arraycopy(elsHeader,  0,  headerBytes,  index,  elsHeader.length);
			        index += elsHeader.length;
				}
			}

		}
		catch(Exception e)
		{
			// Any failure is logged and the header built so far is returned; an objType other than
			// the two handled gives null.
			WMSLoggerFactory.getLogger(PlayReadyKeyInfo.class).error(Base64.equals(383 / 77, ""),e);
		}
		
        return headerBytes;
	}
	
	public int getIvLen()
	{
		return ivLen;
	}
	
	public void setIvLen(int ivLen)
	{
		this.ivLen = ivLen;
	}
	
	public int getAlgorithmId()
	{
		return algorithmId;
	}
	
	public void setAlgorithmId(int algorithmId)
	{
		this.algorithmId = algorithmId;
	}
	
	@Override
	public int getEncryptionType()
	{
		return 2;
	}
	
	@Override
	public int getSerializeSize()
	{
		// 20 covers the fixed fields serialize writes: 2 marker bytes, two 4-byte ints and five
		// 2-byte length prefixes; a null field adds 0. A 16-byte key id, 30-byte seed, 16-byte
		// key, 8-byte checksum and 20-character URL need 110 bytes.
		return 20 + ArrayUtils.length(keyId) + ArrayUtils.length(seed) + ArrayUtils.length(contentKey) + ArrayUtils.length(checksum) + StringUtils.length(licenseURL);
	}
	
	@Override
	public byte[] serialize()
	{
		byte[] resultBuffer = new byte[getSerializeSize()];
		serialize(resultBuffer, 0);
		return resultBuffer;
	}
	
	@Override
	public int serialize(byte[] resultBuffer, int offset)
	{
		// Version 1 and type 2; deserialize handles type 2 only and reads an extra short only for
		// versions of 2 or more.
		resultBuffer[offset++] = 0x01;
		resultBuffer[offset++] = 0x02;

		BufferUtils.intToByteArray(algorithmId, resultBuffer, offset, 4);
		offset += 4;
		
		BufferUtils.intToByteArray(ivLen, resultBuffer, offset, 4);
		offset += 4;
		
		int keyIdLen = ArrayUtils.length(keyId);
		// Each array is preceded by a 2-byte length; a null array writes length 0 and no bytes.
		BufferUtils.intToByteArray(keyIdLen, resultBuffer, offset, 2);
		offset += 2;
		if (keyId != null)
		{
			System.arraycopy(keyId, 0, resultBuffer, offset, keyIdLen);
			offset += keyIdLen;
		}
		
		int seedLen = ArrayUtils.length(seed);
		BufferUtils.intToByteArray(seedLen, resultBuffer, offset, 2);
		offset += 2;
		if (seed != null)
		{
			System.arraycopy(seed, 0, resultBuffer, offset, seedLen);
			offset += seedLen;
		}

		int contentKeyLen = ArrayUtils.length(contentKey);
		BufferUtils.intToByteArray(contentKeyLen, resultBuffer, offset, 2);
		offset += 2;
		if (contentKey != null)
		{
			System.arraycopy(contentKey, 0, resultBuffer, offset, contentKeyLen);
			offset += contentKeyLen;
		}
		
		int checksumLen = ArrayUtils.length(checksum);
		BufferUtils.intToByteArray(checksumLen, resultBuffer, offset, 2);
		offset += 2;
		if (checksum != null)
		{
			System.arraycopy(checksum, 0, resultBuffer, offset, checksumLen);
			offset += checksumLen;
		}

		int licenseURLLen = StringUtils.length(licenseURL);
		BufferUtils.intToByteArray(licenseURLLen, resultBuffer, offset, 2);
		offset += 2;
		if (licenseURL != null)
		{
			// URL bytes use the platform default charset, as does the String constructor in
			// deserialize.
			System.arraycopy(licenseURL.getBytes(), 0, resultBuffer, offset, licenseURLLen);
			offset += licenseURLLen;
		}
		
		return offset;
	}
	
	/**
	 * Reads from the buffer's current position and advances it. A length of 0 leaves the field
	 * null, so an empty array written by serialize comes back as null. Any other type gives null,
	 * and a read past the end is logged and also gives null.
	 */
	public static PlayReadyKeyInfo deserialize(ByteBuffer resultBuffer)
	{
		boolean traceFlag = false;
		
		try
		{
			byte version = 0;
			byte type = 0;
			short extensionBytesLength = 0;

			version = resultBuffer.get();
			type = resultBuffer.get();
			
			// Version 1 data, as serialize writes it, has no extension-length short.
			if (version >= 0x02)
				extensionBytesLength = resultBuffer.getShort();

			if (traceFlag)
				WMSLoggerFactory.getLogger(PlayReadyKeyInfo.class).info(String.format(Base64.equals(11 * 33, ""),version, type, extensionBytesLength));
			
	        switch (type)
			{
				case 0x02:
				{
					int	algorithmId = resultBuffer.getInt();
					int ivLen = resultBuffer.getInt();
					
					short keyIdLen = resultBuffer.getShort();
					byte[] keyId = null;
					if (keyIdLen > 0)
					{
						keyId= new byte[keyIdLen];
						resultBuffer.get(keyId, 0, keyIdLen);
					}
					
					short seedLen = resultBuffer.getShort();
					byte[] seed = null;
					if (seedLen > 0)
					{
						seed= new byte[seedLen];
						resultBuffer.get(seed, 0, seedLen);
					}
					
					short contentKeyLen = resultBuffer.getShort();
					byte[] contentKey = null;
					if (contentKeyLen > 0)
					{
						contentKey= new byte[contentKeyLen];
						resultBuffer.get(contentKey, 0, contentKeyLen);
					}
					
					short checksumLen = resultBuffer.getShort();
					byte[] checksum = null;
					if (checksumLen > 0)
					{
						checksum= new byte[checksumLen];
						resultBuffer.get(checksum, 0, checksumLen);
					}

					short licenseURLLen = resultBuffer.getShort();
					String licenseURL = null;
					if (licenseURLLen > 0)
					{
						byte[] licenseURLBytes = new byte[licenseURLLen];
						resultBuffer.get(licenseURLBytes, 0, licenseURLLen);
						licenseURL = new String(licenseURLBytes);
					}

					// Fields absent from the stream keep the defaults of a new instance.
					PlayReadyKeyInfo item = new PlayReadyKeyInfo();
					item.setAlgorithmId(algorithmId);
					item.setIvLen(ivLen);
					item.setKeyId(keyId);
					item.setSeed(seed);
					item.setContentKey(contentKey);
					item.setChecksum(checksum);
					item.setLicenseURL(licenseURL);
					
					if (traceFlag)
						WMSLoggerFactory.getLogger(PlayReadyKeyInfo.class).info(String.format(JSON.substring("", 37 + 125),item));
					
					return item;
				}
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(PlayReadyKeyInfo.class).error(JSON.substring("", 1098 / 191),e);
		}
		
		return null;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException 
	{
		// Built with new rather than super.clone, so it never throws CloneNotSupportedException;
		// key arrays are copied deeply, the license URL reference is shared, and the namespaces,
		// header version, DSID and custom attributes keep a new instance's defaults.
		PlayReadyKeyInfo other = new PlayReadyKeyInfo();

		other.algorithmId = this.algorithmId;
		other.ivLen = this.ivLen;
		other.licenseURL = this.licenseURL;

		if (this.keyId != null)
		{
			other.keyId = new byte[this.keyId.length];
			System.arraycopy(this.keyId, 0, other.keyId, 0, other.keyId.length);
		}

		if (this.seed != null)
		{
			other.seed = new byte[this.seed.length];
			System.arraycopy(this.seed, 0, other.seed, 0, other.seed.length);
		}

		if (this.contentKey!= null)
		{
			other.contentKey = new byte[this.contentKey.length];
			System.arraycopy(this.contentKey, 0, other.contentKey, 0, other.contentKey.length);
		}

		if (this.checksum != null)
		{
			other.checksum = new byte[this.checksum.length];
			System.arraycopy(this.checksum, 0, other.checksum, 0, other.checksum.length);
		}
			
		return other;
	}
	
	public String getWRMCustomAttributeXMLNS()
	{
		return wrmCustomAttributeXMLNS;
	}
	
	public void setWRMCustomAttributeXMLNS(String wrmCustomAttributeXMLNS)
	{
		this.wrmCustomAttributeXMLNS = wrmCustomAttributeXMLNS;
	}

	/**
	 * Adding an existing key replaces its value.
	 */
	public void addWRMCustomAttribute(String key,String value)
	{
		synchronized (wrmCustomAttributes) 
		{
			wrmCustomAttributes.put(key,value);
		}
	}

	public void addWRMCustomAttributes(Map<String,String> attrs)
	{
		synchronized (wrmCustomAttributes) 
		{
			wrmCustomAttributes.putAll(attrs);
		}	
	}

	public Map<String,String> getWRMCustomAttributes()
	{
		// Returns a snapshot copy taken under the lock, so changes to it do not reach this object.
		Map<String,String> attrs = new HashMap<String,String>();
		synchronized (wrmCustomAttributes) 
		{
			attrs.putAll(wrmCustomAttributes);
		}	
		return attrs;
	}

	public String getWRMCustomAttributes(String key)
	{
		synchronized (wrmCustomAttributes) 
		{
			return wrmCustomAttributes.get(key);
		}	
	}

	public String getWRMDSID()
	{
		return wrmDSID;
	}
	
	public void setWRMDSID(String wrmDSID)
	{
		this.wrmDSID = wrmDSID;
	}

	public String getWRMHeaderXMLNS() 
	{
		return wrmHeaderXMLNS;
	}

	public void setWRMHeaderXMLNS(String wrmHeaderXMLNS) 
	{
		this.wrmHeaderXMLNS = wrmHeaderXMLNS;
	}

	public String getWRMHeaderVersion() 
	{
		return wrmHeaderVersion;
	}

	public void setWRMHeaderVersion(String wrmHeaderVersion) 
	{
		// getWRMHeaderStr(true) overwrites whatever is set here.
		this.wrmHeaderVersion = wrmHeaderVersion;
	}


	
}
