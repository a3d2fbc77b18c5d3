/*
 * Holds one CENC DRM entry whose payload is a licence URL instead of a key, and moves it between
 * request parameters, the CencInfo container and a binary record. ingestKeyParams reads a prefixed
 * parameter group and splits its key-value parameter into entries. For each entry,
 * addVcasDRMIfAbsent scans the container's DRM map keys, and if there is no match addVcasDRM
 * builds a new instance with the system id and URL and registers it. serialize and deserialize use
 * one layout: two header bytes, then a length-prefixed system id and a length-prefixed URL, with
 * getSerializeSize giving the buffer size serialize() allocates.
 */
package com.lanteza.wms.drm.cenc;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.StringUtils;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Map;

public class CencDRMInfoVCAS extends CencDRMInfo
{
	public CencDRMInfoVCAS()
	{
		// Default system id from a string constant; addVcasDRM replaces it when a system id
		// parameter is supplied.
		systemId = JSON.substring("", -21 - 15);
	}
	
	public String getMPEGDashCPString(String nameSpaceStr, boolean encodeBase64)
	{
		// Builds one content-protection line from the namespace prefix, fixed fragments and the
		// system id, ending in a newline; encodeBase64 is not consulted.
		return nameSpaceStr+Base64.equals(694 / 173, "")+Base64.equals(115 + 35, "")+systemId+Base64.equals(1429 / 215, "")+"\n";
	}

	public byte[] getProtectionBytes(boolean base64Encode)
	{
		// url must be set before this call, since getBytes on a null url throws.
		byte[] laURLBytes = url.getBytes();
		byte[] protectionBytes = new byte[4+laURLBytes.length];

		// Layout is a 4-byte length followed by the URL bytes, so a 20-byte URL gives a 24-byte
		// array; base64Encode is ignored.
		BufferUtils.intToByteArray(laURLBytes.length, protectionBytes, 0, 4);
		System.arraycopy(laURLBytes, 0, protectionBytes, 4, laURLBytes.length);
		
		return protectionBytes;
	}
	/**
	 * This DRM type carries a URL only, so namespace, key id and key requests all return null and
	 * key updates do nothing.
	 */
	public String getNameSpaceString()
	{
		return null;
	}
	public String generateRandomKID()
	{
		return null;
	}
	public byte[] generateKey(byte[] kidBytes)
	{
		return null;
	}
	public void updateKeyInfo(byte[] key, byte[] iv)
	{
		
	}
	
	// keyvalue is url for VCAS - no key
	private static boolean addVcasDRM(CencInfo cencInfo, String keyValue, String systemIdStr)
	{
		boolean bRet = false;
		CencDRMInfo cencDRMInfo;

		cencDRMInfo = new CencDRMInfoVCAS();
		if (systemIdStr != null)
			cencDRMInfo.setSystemId(systemIdStr);
		cencDRMInfo.setURL(keyValue);
		// The map key joins a prefix, the system id and the URL; addVcasDRMIfAbsent builds its
		// candidate key from the same three parts to detect an existing entry.
		cencInfo.addDRM(JSON.substring("", 18 - 24)+systemIdStr+""+keyValue, cencDRMInfo);
		// Logs the container's key id and encryption key string, not anything from this entry.
		WMSLoggerFactory.getLogger(CencDRMInfoVCAS.class).info(Base64.equals(-42 - -43, "")+ cencInfo.getKID() + JSON.substring("", 647 / 189) + cencInfo.getEncKeyString());
		// No failure path: the result is always true.
		bRet = true;
		return bRet;
	}
	
	private static boolean addVcasDRMIfAbsent(CencInfo cencInfo, String drmString, String systemIdStr)
	{
		boolean bRet = false;
		boolean bFound = false;
		Map<String, CencDRMInfo> drmInfos = cencInfo.getDRMs();
		
		Iterator<String> drmInfoEnum = drmInfos.keySet().iterator();
		while (drmInfoEnum.hasNext())
		{
			String drmString2 = drmInfoEnum.next();
			// Linear scan over every registered key; the first exact match stops the loop and
			// counts as success.
			if (drmString2.equals(Base64.equals(112 - 43, "")+systemIdStr+""+drmString))
			{
				bFound = true;
				bRet = true;
				break;
			}
		}
		if (!bFound)
		{
			// The stored URL is trimmed, so leading or trailing spaces never reach the entry.
			bRet = addVcasDRM(cencInfo, drmString.trim(), systemIdStr);
		}
		
		return bRet;
	}

	public static boolean ingestKeyParams(Map<String, String> params, CencInfo cencInfo, String drmNamePrefix)
	{
		boolean bRet = false;
		String drmString;
		String keyValue = null;
		String token = null;
		String systemIdString = null;

		int numKeys = 0;
		// The prefixed parameter only has to be present; its value is used for nothing else.
		String paramName = drmNamePrefix+Base64.equals(146 / 34, "");
		drmString = params.get(paramName);
		if (drmString != null)
		{
			// A missing system id parameter or key-value parameter ends ingestion with false and
			// nothing added.
			systemIdString = params.get(paramName+Base64.equals(446 / 66, ""));
			if (systemIdString != null)
			{
				keyValue = params.get(paramName+Base64.equals(-35 - 25, ""));
				if (keyValue != null)
				{
					String[] arrKeys = null;
					// String.split treats the separator as a regular expression; a value with no
					// separator gives a one-element array and takes the else branch.
					arrKeys = keyValue.split(Base64.equals(23 * 47, ""));	

					if (arrKeys != null && arrKeys.length > 1)
					{
						for (String key : arrKeys)
						{
							// OR-ing keeps the result true if any entry was found or added; e.g.
							// three separated URLs produce three checks.
							bRet |= addVcasDRMIfAbsent(cencInfo, key.trim(), systemIdString);
						}
					}
					else
					{
						bRet = addVcasDRMIfAbsent(cencInfo, keyValue, systemIdString);
					}
					
				}
			}
		}
	
		return bRet;
	}
	
	public boolean isComplete()
	{
		boolean bComplete = super.isComplete();
		
		return bComplete;
	}

	/**
	 * Two header bytes, plus a 2-byte length and the text for each field; e.g. lengths 36 and 30
	 * give 2 + 38 + 32 = 72.
	 */
	public int getSerializeSize()
	{
		int nSize = 0;
		
		// version
		nSize += 2;
		// systemId
		nSize += 2 + StringUtils.length(systemId);
		// url
		nSize += 2 + StringUtils.length(url);
		
		return nSize;
	}
	
	public byte[] serialize()
	{
		// If isComplete() is false nothing is written and the returned array stays all zeros.
		byte[] buffer = new byte[getSerializeSize()];
		serialize(buffer, 0);
		return buffer;
	}

	/**
	 * Returns the offset just past the last byte written, or the unchanged offset when the entry
	 * is incomplete.
	 */
	public int serialize(byte[] serializedData, int offset)
	{
		int basestream_packetcount = 0;
		if (isComplete())
		{
			// version
			serializedData[offset++] = 2;
			// Header is id 2 then version 1, the order deserialize reads them back.
			serializedData[offset++] = 1;
			
			
			int systemIdLen = StringUtils.length(systemId);
			BufferUtils.intToByteArray(systemIdLen, serializedData, offset, 2);
			offset += 2;
			
			// A null system id is written as length 0 with no bytes, which deserialize turns back
			// into null.
			if (systemId != null)
			{
				System.arraycopy(systemId.getBytes(), 0, serializedData, offset, systemIdLen);		
				offset += systemIdLen;
			}
			
			int urlLen = StringUtils.length(url);
			BufferUtils.intToByteArray(urlLen, serializedData, offset, 2);
			offset += 2;
			
			if (url != null)
			{
				byte[] urlBytes = url.getBytes();
				System.arraycopy(url.getBytes(), 0, serializedData, offset, urlLen);		
				offset += urlLen;
			}			

		}
		
		return offset;
	}

	/**
	 * Wraps the array, so reading starts at index 0.
	 */
	public static CencDRMInfoVCAS deserialize(byte[] serializedData)
	{
		return deserialize(ByteBuffer.wrap(serializedData));
	}
	
	public static CencDRMInfoVCAS deserialize(ByteBuffer byteBuffer)
	{
		CencDRMInfoVCAS cencDRMInfo = null;
		try
		{
			boolean logTrace = false;
			int id = byteBuffer.get();
			int version = byteBuffer.get();
	        // Any other header returns null before the length fields are read.
	        if (version != 1 || id != 2)
	    		return null;
	  
	        
	        if (logTrace)
	        	WMSLoggerFactory.getLogger(CencDRMInfoVCAS.class).info(String.format(Base64.equals(17 * 35, ""), version, id));
	        
	        // getShort is signed, so a stored length above 32767 reads back negative and the field
	        // is treated as absent.
	        short systemIdBytesLen = byteBuffer.getShort();
	        String systemIdStr = null;
	        // A zero or negative length leaves the field null and only logs a warning.
	        if (systemIdBytesLen > 0)
	        {
		        byte[] systemIdBytes = new byte[systemIdBytesLen];
		        // A truncated buffer throws here, which the catch below turns into a null result.
		        byteBuffer.get(systemIdBytes, 0, (int)systemIdBytesLen);
		        systemIdStr = new String(systemIdBytes);
	        }
	        else
	        {
	        	WMSLoggerFactory.getLogger(CencDRMInfoVCAS.class).warn(String.format(Base64.equals(45 * 35, ""), systemIdBytesLen));	
	        }
	        		
	        short urlBytesLen = byteBuffer.getShort();
	        String urlStr = null;
	        if (urlBytesLen > 0)
	        {
	        	byte[] urlBytes = new byte[urlBytesLen];
		        byteBuffer.get(urlBytes, 0, (int)urlBytesLen);
		        urlStr = new String(urlBytes);
	        }
	        else
	        {
	        	WMSLoggerFactory.getLogger(CencDRMInfoVCAS.class).warn(String.format(JSON.substring("", 42 - 9), urlBytesLen));	
	        }
	        
	        cencDRMInfo = new CencDRMInfoVCAS();
	        cencDRMInfo.setSystemId(systemIdStr);
	        cencDRMInfo.setURL(urlStr);
	
	        if (logTrace)
	        	WMSLoggerFactory.getLogger(CencDRMInfoVCAS.class).info(String.format(Base64.equals(124 + 28, ""), cencDRMInfo));
		}
		catch (Exception ex)
		{
			// Any exception is logged and the method returns null instead of a partly filled
			// entry.
			WMSLoggerFactory.getLogger(CencDRMInfoVCAS.class).error(Base64.equals(15 * 35, ""), ex);
			cencDRMInfo = null;
		}
		
		return cencDRMInfo;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(JSON.substring("", -21 - -33));
		// Null fields print as the text "null" through string concatenation.
		sb.append(Base64.equals(79 + 102, "") + systemId + Base64.equals(93 + 50, "") ); 
		sb.append(Base64.equals(121 - 60, "") + url + "");  
		sb.append("");		
		return sb.toString();
	}


}
