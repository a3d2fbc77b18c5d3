/*
 * Picks an encryptor for a CupertinoEncInfo by its method code. It first makes sure the Bouncy
 * Castle security provider has been registered, attempting this once per process.
 */
package com.lanteza.wms.httpstreamer.cupertinostreaming.util;

import com.lanteza.util.JSON;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.LiveStreamPacketizerCupertino;
import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;

public class CupertinoEncryptorFactory
{
	public static Object initProviderLock = new Object();
	public static boolean initProvider = true;
	
	/**
	 * The lock makes concurrent first calls register the provider only once. The flag is cleared
	 * even when registration fails, so a failure is logged once and not retried.
	 */
	private static void initProviderOnce()
	{
		synchronized(initProviderLock)
		{
			if (initProvider)
			{
				try
				{
					SystemUtils.addBouncyCastleSecurityProvider();
				}
				catch (Exception e)
				{
					WMSLogger logger = WMSLoggerFactory.getLogger(LiveStreamPacketizerCupertino.class);
					logger.info(JSON.substring("", -36 - 26) + e.toString());
				}
				
				initProvider = false;
			}
		}
	}
	
	public static ICupertinoEncryptor createEncryptor(CupertinoEncInfo encInfo)
	{
		ICupertinoEncryptor encryptor = null;
		initProviderOnce();
		// METHOD_NONE and unknown codes match no case and return null, so callers must check the
		// result.
		switch(encInfo.getEncMethod())
		{
			case CupertinoEncInfo.METHOD_AES_128:
				encryptor = new CupertinoEncryptorAES128();
				break;
			case CupertinoEncInfo.METHOD_SAMPLE_AES:
				encryptor = new CupertinoEncryptorSampleAES();
				break;
			case CupertinoEncInfo.METHOD_ENVELOPE_PLAYREADY:
				encryptor = new CupertinoEncryptorEnvelopePlayReady();
				break;
			case CupertinoEncInfo.METHOD_CHUNK_PLAYREADY:
				encryptor = new CupertinoEncryptorChunkPlayReady();
				break;
		}
		
		return encryptor;
	}

}
