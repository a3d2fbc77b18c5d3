package com.lanteza.wms.httpstreamer.util;

import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Encrypts a whole media segment with AES-128-CBC, block after block, padding the last one.
 */
public abstract class EncryptorAES128Chunk
{
	protected String useClass = JSON.substring("", 37 * 11);
	protected Cipher cipher = null;

	/**
	 * @return the IV of the encryption info, or else the sequence number as a 16 byte big-endian number
	 */
	public static byte[] getIV(IEncryptionInfoPlayReady encInfo, long sequenceNumber)
	{
		byte[] iv = encInfo.getEncIVBytes();
		if (iv != null && iv.length == 16)
			return iv;
		iv = new byte[16];
		// Only the low 8 bytes carry the number, big-endian; the first 8 stay zero. Example:
		// sequence 258 gives bytes 14 and 15 the values 1 and 2.
		for (int i = 0; i < 8; i++)
			iv[15 - i] = (byte)(sequenceNumber >> (8 * i));
		return iv;
	}

	protected void init(IEncryptionInfoPlayReady encInfo, long sequenceNumber, SecretKey secretKey)
	{
		try
		{
			cipher = Cipher.getInstance(useClass);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(getIV(encInfo, sequenceNumber)));
		}
		catch (Exception e)
		{
			// A failed init leaves cipher null, so encryptChunk returns null instead of throwing.
			cipher = null;
			WMSLoggerFactory.getLogger(EncryptorAES128Chunk.class).error("init: " + useClass, e);
		}
	}

	/**
	 * @return the encrypted bytes so far (null if the cipher holds them all back), all that is left when isLast
	 */
	public byte[] encryptChunk(byte[] buffer, int offset, int len, boolean isLast)
	{
		if (cipher == null)
			return null;
		try
		{
			// doFinal ends the segment and returns the cipher to its initialized state with the
			// same IV.
			return isLast ? cipher.doFinal(buffer, offset, len) : cipher.update(buffer, offset, len);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(EncryptorAES128Chunk.class).error("encryptChunk", e);
			return null;
		}
	}

	/**
	 * A segment encryptor leaves the frames as they are: null.
	 */
	public byte[] encryptAudioFrame(int audioCodecId, byte[] buffer, int offset, int len, int headerLen)
	{
		return null;
	}

	/**
	 * A segment encryptor leaves the NAL units as they are: null.
	 */
	public byte[] encryptVideoNALUnit(byte[] buffer, int offset, int len)
	{
		return null;
	}

	public boolean isChunkEncryptor()
	{
		return true;
	}

	public boolean isSampleEncryptor()
	{
		return false;
	}

	public void close()
	{
		// After close, encryptChunk returns null until init runs again.
		cipher = null;
	}
}
