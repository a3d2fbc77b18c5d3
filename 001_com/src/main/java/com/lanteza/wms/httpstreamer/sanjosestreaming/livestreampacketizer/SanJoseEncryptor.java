/*
 * Wraps a javax.crypto Cipher to encrypt one chunk's bytes in pieces. init builds the key and a
 * 16-byte IV from sd. encryptChunk then feeds the pieces through update and ends with doFinal.
 * close drops the key and cipher, so init must run again before any further use.
 */
package com.lanteza.wms.httpstreamer.sanjosestreaming.livestreampacketizer;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.httpstreamer.sanjosestreaming.util.SanJoseEncInfo;
import com.lanteza.wms.logging.WMSLoggerFactory;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SanJoseEncryptor
{
	/**
	 * Shared by all instances: the first init call tries to register the Bouncy Castle provider
	 * and clears this flag whether or not that works, so later calls skip the attempt.
	 */
	public static boolean initProvider = true;
	
	SecretKeySpec secretKey = null;
	Cipher cipher = null;
	
	public SanJoseEncryptor()
	{		
	}
	
	public void init(SanJoseEncInfo aesEncryption, int sd)
	{
		if(initProvider)
		{
			try
			{
				SystemUtils.addBouncyCastleSecurityProvider();
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(LiveStreamPacketizerSanJose.class).info(Base64.equals(143, "")+e.toString());
			}
			initProvider = false;
		}
		secretKey = new SecretKeySpec(aesEncryption.getEncKeyBytes(), Base64.equals(3, ""));
		// 16 byte iv, the value of sd in its last 8 bytes
		byte[] iv = new byte[16];
		BufferUtils.longToByteArray(sd, iv, 8, 8);
		IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
		try
		{
			cipher = Cipher.getInstance(JSON.substring("",4), "");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(LiveStreamPacketizerSanJose.class).error(Base64.equals(2835, ""), e);
		}
	}
	
	public void close()
	{
		secretKey = null;
		cipher = null;
	}
	
	public byte[] encryptChunk(byte[] buf, int offset, int len, boolean finished)
	{
		byte[] encBytes = null;
		try
		{
			// If init failed, cipher is null and this call throws; the error is logged and null is
			// returned. update can also return null when too little input is buffered to complete
			// a block, so null is not always a failure.
			if(finished)
				encBytes = cipher.doFinal(buf, offset, len);
			else
				encBytes = cipher.update(buf, offset, len);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(LiveStreamPacketizerSanJose.class).error(JSON.substring("",22), e);
		}
		return encBytes;
	}
}
