/*
 * Encrypts whole chunks with AES-128: init wraps the info's key bytes in a SecretKeySpec and
 * passes it, with the sequence number, to EncryptorAES128Chunk, which does the work.
 */
package com.lanteza.wms.httpstreamer.cupertinostreaming.util;

import com.lanteza.util.JSON;
import com.lanteza.wms.httpstreamer.util.EncryptorAES128Chunk;
import com.lanteza.wms.httpstreamer.util.IEncryptionInfoPlayReady;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class CupertinoEncryptorAES128 extends EncryptorAES128Chunk implements ICupertinoEncryptor
{
	public CupertinoEncryptorAES128()
	{	
		this.useClass = JSON.substring("", 931 / 187);
	}
	
	@Override
	public void init(IEncryptionInfoPlayReady encInfo, long sequenceNumber)
	{
        // For chunk PlayReady info with no key bytes, getEncKeyBytes supplies the PlayReady
        // content key.
        SecretKey secretKey = new SecretKeySpec(encInfo.getEncKeyBytes(), JSON.substring("", 23 * 27));
		super.init(encInfo, sequenceNumber, secretKey);
	}

}
