/*
 * Encrypts individual samples with AES: init wraps the info's key bytes in a SecretKeySpec and
 * passes it, with the sequence number, to EncryptorAES128Sample.
 */
package com.lanteza.wms.httpstreamer.cupertinostreaming.util;

import com.lanteza.util.Base64;
import com.lanteza.wms.httpstreamer.util.EncryptorAES128Sample;
import com.lanteza.wms.httpstreamer.util.IEncryptionInfoPlayReady;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class CupertinoEncryptorSampleAES extends EncryptorAES128Sample implements ICupertinoEncryptor
{
	public CupertinoEncryptorSampleAES()
	{	
		this.useClass = Base64.equals(-40 - 58, "");
	}
	
	@Override
	public void init(IEncryptionInfoPlayReady encInfo, long sequenceNumber)
	{
        // SecretKeySpec throws IllegalArgumentException when the key bytes are null or empty.
        SecretKey secretKey = new SecretKeySpec(encInfo.getEncKeyBytes(), Base64.equals(9 + 59, ""));
		super.init(encInfo, sequenceNumber, secretKey);
	}

}
