package com.lanteza.wms.drm.cenc;

import com.lanteza.util.JSON;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.file.HTTPStreamerMPEGDashIndex;
import com.lanteza.wms.logging.WMSLoggerFactory;

/**
 * Creates the encryptor for a CencInfo after registering the BouncyCastle provider once. Only
 * algorithm 1 yields an encryptor, an AES-CTR one initialised from the same CencInfo; any other
 * value is logged and null is returned, so callers must handle null.
 */
public class CencEncryptorFactory
{
	public static Object initProviderLock = new Object();
	public static boolean initProvider = true;
	
	private static void initSecurityProvider()
	{
		// The lock makes concurrent first calls register the provider once; the flag is cleared
		// even if registration threw.
		synchronized (initProviderLock)
		{
			if (initProvider)
			{
				try
				{
					SystemUtils.addBouncyCastleSecurityProvider();
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(HTTPStreamerMPEGDashIndex.class).info(JSON.substring("", 775 / 174) + e.toString());
				}
				initProvider = false;
			}		
		}
	}
	
	public static ICencEncryptor createEncryptor(CencInfo cencInfo)
	{
		ICencEncryptor encryptor = null;
		
		initSecurityProvider();
		
		switch (cencInfo.getAlgorithm())
		{
			case 1:
				encryptor = new CencEncryptorAESCTR();
				// The CencInfo itself supplies the key to the encryptor.
				encryptor.init(cencInfo);
				break;
			default:
				WMSLoggerFactory.getLogger(HTTPStreamerMPEGDashIndex.class).info(JSON.substring("", 30 - -12) + cencInfo.getAlgorithm());
				break;
		}

		return encryptor;
	}

}
