/*
 * Turns a serialized encryption description back into an IDvrEncryptionInfo object. A version byte
 * and a type byte come first, then a two-byte flags field from version 2 on. Type 1 builds a
 * CupertinoEncInfo, and from version 2 it may also hold a nested PlayReadyKeyInfo, which is read
 * by calling this factory recursively. Type 2 builds a PlayReadyKeyInfo. Variable fields are read
 * as a signed two-byte length followed by that many bytes. An unknown type, or any exception while
 * reading, gives null.
 */
package com.lanteza.wms.dvr;

import com.lanteza.util.Base64;
import com.lanteza.wms.drm.playready.PlayReadyKeyInfo;
import com.lanteza.wms.httpstreamer.cupertinostreaming.util.CupertinoEncInfo;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.nio.ByteBuffer;

public class DvrEncryptionInfoFactory
{
	private static final Class<DvrEncryptionInfoFactory> loggerClass = DvrEncryptionInfoFactory.class;
	
	/**
	 * ByteBuffer.wrap gives a big-endian buffer over the whole array, which the nested PlayReady
	 * blob relies on when it is passed back in as its own array.
	 */
	public static IDvrEncryptionInfo deserialize(byte[] data)
	{
		ByteBuffer buffer = ByteBuffer.wrap(data);
		return deserialize(buffer);
	}
	
	/**
	 * Reads from the buffer's current position and advances it, so a caller that passes a shared
	 * buffer will find it positioned after the consumed fields.
	 */
	public static IDvrEncryptionInfo deserialize(ByteBuffer buffer)
	{
		try
		{
			IDvrEncryptionInfo enc = null;
			
			byte version = buffer.get();
			byte type = buffer.get();
			short flags = 0;
			
			// Version 1 data has no flags field, so reading it unconditionally would shift every
			// later field by two bytes.
			if (version >= 2)
				flags = buffer.getShort();
			
			switch (type)
			{
				case 1:
					byte[] pbEncryptKeyBytes = null;
					String encKeyURI = null;
					String encIV = null;
					String previousIV = null;
					String nextIV = null;
					
					// A length of zero or below, including any value above 32767 read as a
					// negative short, leaves the field null and reads no bytes. Strings use the
					// platform's default charset.
					short arraySize = buffer.getShort();
					if (arraySize > 0)
					{
						byte[] temp = new byte[arraySize];
						buffer.get(temp, 0, arraySize);
						encKeyURI = new String(temp);
					}
							
					arraySize = buffer.getShort();
					if (arraySize > 0)
					{
						byte[] temp = new byte[arraySize];
						buffer.get(temp, 0, arraySize);
						encIV = new String(temp);
					}
										
					arraySize = buffer.getShort();
					if (arraySize > 0)
					{
						pbEncryptKeyBytes = new byte[arraySize];
						buffer.get(pbEncryptKeyBytes, 0, arraySize);
					}
								
					// Version 1 stops after the key URI, IV string and key bytes; the extra fields
					// below exist only from version 2.
					if (version < 2)
						enc = new CupertinoEncInfo(encKeyURI, pbEncryptKeyBytes, encIV);
					else
					{
						// Only bit 0 of the flags is used, to mark the key as embedded.
						boolean embedded = (flags & 1) == 1;
						
						short encyptionMethod = buffer.getShort();
						
						arraySize = buffer.getShort();
						if (arraySize > 0)
						{
							byte[] temp = new byte[arraySize];
							buffer.get(temp, 0, arraySize);
							previousIV = new String(temp);
						}
						
						arraySize = buffer.getShort();
						if (arraySize > 0)
						{
							byte[] temp = new byte[arraySize];
							buffer.get(temp, 0, arraySize);
							nextIV = new String(temp);
						}

						byte[] encIVBytes = null;
						arraySize = buffer.getShort();
						if (arraySize > 0)
						{
							encIVBytes = new byte[arraySize];
							buffer.get(encIVBytes, 0, arraySize);
						}
						
						// nested PlayReady key info
						PlayReadyKeyInfo prInfo = null;
						// The nested PlayReady data is length-prefixed, so it is read into its own
						// array and parsed separately; the outer buffer moves past it whatever the
						// inner parse finds.
						arraySize = buffer.getShort();
						if (arraySize > 0)
						{
							byte[] tempDrmEncryptionBytes = new byte[arraySize];
							buffer.get(tempDrmEncryptionBytes, 0, arraySize);
							
							// A nested blob that parses to a non-PlayReady type, or to null, is
							// dropped without an error.
							IDvrEncryptionInfo drmEncryptionInfo = DvrEncryptionInfoFactory.deserialize(tempDrmEncryptionBytes);
							if (drmEncryptionInfo != null && drmEncryptionInfo instanceof PlayReadyKeyInfo)
								prInfo = (PlayReadyKeyInfo)drmEncryptionInfo;
						}
						
						CupertinoEncInfo cupertinoEncInfo = new CupertinoEncInfo(encyptionMethod, encKeyURI, pbEncryptKeyBytes, encIV, previousIV, nextIV, embedded);
						if (prInfo != null)
							cupertinoEncInfo.setPlayReadyKeyInfo(prInfo);
						if (encIVBytes != null)
							cupertinoEncInfo.setEncIVBytes(encIVBytes);
						enc = cupertinoEncInfo;
					}
					break;
				case 2:
					// Type 2 begins with two four-byte integers, then five length-prefixed fields
					// in the order key id, seed, content key, checksum and license URL.
					int algorithmId = buffer.getInt();
					int ivlen = buffer.getInt();
					
					byte[] keyIdArray = null;
					byte[] seedArray = null;
					byte[] contentKeyArray = null;	
					byte[] checksumArray = null;
					String licenseURL = null;
					
					arraySize = buffer.getShort();
					if (arraySize > 0)
					{
						keyIdArray = new byte[arraySize];
						buffer.get(keyIdArray, 0, arraySize);
					}
					
					arraySize = buffer.getShort();
					if (arraySize > 0)
					{
						seedArray = new byte[arraySize];
						buffer.get(seedArray, 0, arraySize);
					}
					
					arraySize = buffer.getShort();
					if (arraySize > 0)
					{
						contentKeyArray = new byte[arraySize];
						buffer.get(contentKeyArray, 0, arraySize);
					}
					
					arraySize = buffer.getShort();
					if (arraySize > 0)
					{
						checksumArray = new byte[arraySize];
						buffer.get(checksumArray, 0, arraySize);
					}
					
					arraySize = buffer.getShort();
					if (arraySize > 0)
					{
						byte[] temp = new byte[arraySize];
						buffer.get(temp, 0, arraySize);
						licenseURL = new String(temp);
					}
						
					PlayReadyKeyInfo prkInfo = new PlayReadyKeyInfo();
					prkInfo.setAlgorithmId(algorithmId);
					prkInfo.setIvLen(ivlen);
					prkInfo.setKeyId(keyIdArray);
					prkInfo.setSeed(seedArray);
					prkInfo.setContentKey(contentKeyArray);
					prkInfo.setChecksum(checksumArray);
					prkInfo.setLicenseURL(licenseURL);
					enc = prkInfo;
					break;
				default:
					// An unknown type returns null without reading further, and no exception is
					// logged.
					enc = null;
					break;
			}
			
			return enc;	
		}
		catch(Exception e)
		{
			// A truncated buffer, for example one that ends inside a length-prefixed field, throws
			// while reading; the error is logged here and null is returned.
			WMSLoggerFactory.getLogger(loggerClass).error(Base64.equals(121 + 78, ""), e);
		}
		
		return null;
	}
}
