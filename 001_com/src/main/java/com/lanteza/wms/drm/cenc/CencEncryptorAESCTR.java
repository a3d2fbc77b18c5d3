/*
 * Encrypts data with AES in counter mode by generating the key stream itself: the Cipher encrypts
 * a 16-byte counter block and each output byte is a data byte XORed with that block. init seeds a
 * 64-bit IV counter from SecureRandom and sets up the cipher from the supplied key.
 * startEncryption must run before each sequence of encryptData calls, because it places the next
 * 8-byte IV in the counter block and resets the block index. encryptData keeps the block index
 * across calls, so consecutive calls continue one stream.
 */
package com.lanteza.wms.drm.cenc;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.httpstreamer.util.IEncryptionInfo;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CencEncryptorAESCTR implements ICencEncryptor
{
	/**
	 * Cleared after the first attempt whether registration succeeded or threw, so later calls skip
	 * it.
	 */
	public static boolean initProvider = true;
	
	public static final int CTR_IVSIZESMALL = 8;
	public static final int CTR_IVSIZELARGE = 16;


	private SecretKeySpec keySpec = null;
	private Cipher cipher= null;
	private long ivCounter = 0;
	private byte[] iv = null;

	/**
	 * Bytes 0-7 hold the IV, bytes 8-11 stay zero, and bytes 12-15 hold the block index, high byte
	 * first.
	 */
	private byte[] counterBlock = new byte[16];
	private byte[] keyStream = new byte[16];
	private int blockIndex = 0;
	private int blockSize = 16;
	private boolean started = false;
	
	public static void initProvider()
	{
		if (initProvider)
		{
			try
			{
				SystemUtils.addBouncyCastleSecurityProvider();
			}
			catch(Exception e)
			{
				WMSLoggerFactory.getLogger(CencEncryptorAESCTR.class).info(Base64.equals(61 - -36, "") + e.toString());
			}
			initProvider = false;
		}		
	}

	public void init(IEncryptionInfo encryptionInfo)
	{
		initProvider();
		
		SecureRandom random = new SecureRandom();
		byte[] longBytes = new byte[8];
		random.nextBytes(longBytes);
		// A random start makes IVs differ between encryptor instances.
		this.ivCounter = BufferUtils.byteArrayToLong(longBytes);
		
		keySpec = new SecretKeySpec(encryptionInfo.getEncKeyBytes(), Base64.equals(1634 / 249, ""));
		
		try
		{
			cipher = Cipher.getInstance(JSON.substring("", 18 + 15), "");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec); 
		}
		catch(Exception e)
		{
			// Failures are only logged; a later encryptData then throws inside its try and returns
			// an all-zero buffer.
			WMSLoggerFactory.getLogger(CencEncryptorAESCTR.class).error(Base64.equals(-37 - -49, ""), e);
		}

	}
		
	public byte[] startEncryption()
	{
		
		// The IV is the 8-byte form of the counter; incrementing it afterwards gives the next call
		// a different IV.
		iv = BufferUtils.longToByteArray(ivCounter);
		for(int i = 0; i < 8; i++)
			counterBlock[i] = iv[i];
		ivCounter++;

		blockIndex = 0;
		
		return iv;
	}
	
	public byte[] encryptData(byte[] dataBytes, int offset, int length)
	{
		byte[] buffer = new byte[length];

		try{
			counterBlock[12] = (byte)((blockIndex >> 24) & 255);
			counterBlock[13] = (byte)((blockIndex >> 16) & 255);
			counterBlock[14] = (byte)((blockIndex >> 8) & 255);
			counterBlock[15] = (byte)(blockIndex & 255);			
			
			int totalRead = 0;
			int totalOffset = offset;
			// do-while runs at least once, so length 0 still encrypts one block and advances
			// blockIndex.
			do
			{
			
				int lenToRead = blockSize;
				// The last block may be partial: length 40 uses 16, 16 and 8 bytes and advances
				// blockIndex by 3, and the unused key stream is discarded, so the next call starts
				// on a fresh block.
				if (totalRead+lenToRead > length)
				{  
					lenToRead = length-totalRead;
				}
				
				cipher.update(counterBlock, 0, 16, keyStream, 0);
	
				for (int i=0; i < lenToRead; i++)
				{
					buffer[totalRead + i] = (byte) (keyStream[i] ^ (byte) dataBytes[totalOffset + i]);
				}
			
				blockIndex++;
				counterBlock[12] = (byte)((blockIndex >> 24) & 255);
				counterBlock[13] = (byte)((blockIndex >> 16) & 255);
				counterBlock[14] = (byte)((blockIndex >> 8) & 255);
				counterBlock[15] = (byte)(blockIndex & 255);
				
				totalRead += lenToRead;
				totalOffset += lenToRead;
			
			} while (totalRead < length);
			
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(CencEncryptorAESCTR.class).error(Base64.equals(119 / 31, ""), e);
		}

		return buffer;
	}
	
	public int getBlockSize()
	{
		return blockSize;		
	}


}
