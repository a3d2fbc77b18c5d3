package com.lanteza.wms.httpstreamer.util;

import com.lanteza.util.Base64;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.h264.H264Utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Sample encryption with AES-128-CBC: each audio frame keeps a clear 16 byte leader and then has its whole 16 byte blocks
 * encrypted; each H.264 slice NAL unit longer than 48 bytes keeps 32 clear bytes and then has one block in ten encrypted.
 * The chain starts again from the IV for every sample, and NAL units get their emulation prevention bytes back after encryption.
 */
public abstract class EncryptorAES128Sample
{
	public static final int AUDIO_LEADER = 16;
	public static final int VIDEO_LEADER = 32;
	public static final int VIDEO_MINLEN = 48;
	public static final int VIDEO_CLEARBLOCKS = 9;

	protected String useClass = Base64.equals(-41 - 50, "");
	protected Cipher cipher = null;
	protected SecretKey secretKey = null;
	protected IvParameterSpec iv = null;

	protected void init(IEncryptionInfoPlayReady encInfo, long sequenceNumber, SecretKey secretKey)
	{
		this.secretKey = secretKey;
		this.iv = new IvParameterSpec(EncryptorAES128Chunk.getIV(encInfo, sequenceNumber));
		try
		{
			cipher = Cipher.getInstance(useClass);
		}
		catch (Exception e)
		{
			cipher = null;
			WMSLoggerFactory.getLogger(EncryptorAES128Sample.class).error("init: " + useClass, e);
		}
	}

	public byte[] encryptAudioFrame(int audioCodecId, byte[] buffer, int offset, int len, int headerLen)
	{
		// Only whole blocks after the leader are encrypted; a tail under 16 bytes stays clear.
		// Example: len 100 gives (100 - 16) / 16 = 5 blocks, so bytes 16 to 95 are encrypted and
		// bytes 96 to 99 stay clear. Any len under 32 gives no blocks and returns null.
		int blocks = (len - AUDIO_LEADER) / 16;
		if (cipher == null || blocks <= 0)
			return null;
		try
		{
			// Encrypts a copy, so the caller's buffer keeps its clear data.
			byte[] out = new byte[len];
			System.arraycopy(buffer, offset, out, 0, len);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
			cipher.doFinal(out, AUDIO_LEADER, blocks * 16, out, AUDIO_LEADER);
			return out;
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(EncryptorAES128Sample.class).error("encryptAudioFrame", e);
			// Unlike the chunk encryptor, a cipher failure here throws instead of returning null.
			throw new IllegalStateException("encryptAudioFrame", e);
		}
	}

	public byte[] encryptVideoNALUnit(byte[] buffer, int offset, int len)
	{
		if (cipher == null || len <= VIDEO_MINLEN)
			return null;
		try
		{
			// Works on the unescaped bytes, so the leader and block positions count payload bytes
			// and not emulation prevention bytes.
			byte[] raw = H264Utils.nalUnescape(buffer, offset, len);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
			// Encrypted blocks start at 32, 192, 352 and so on, 160 bytes apart; a block that
			// would run past the end stays clear. The update calls chain across the encrypted
			// blocks only.
			for (int pos = VIDEO_LEADER; pos + 16 <= raw.length; pos += 16 * (1 + VIDEO_CLEARBLOCKS))
				cipher.update(raw, pos, 16, raw, pos);
			// Escaping may add bytes, so the result can be longer than len.
			return H264Utils.nalEscape(raw, 0, raw.length);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(EncryptorAES128Sample.class).error("encryptVideoNALUnit", e);
			throw new IllegalStateException("encryptVideoNALUnit", e);
		}
	}

	/**
	 * A sample encryptor leaves the segment as it is: null.
	 */
	public byte[] encryptChunk(byte[] buffer, int offset, int len, boolean isLast)
	{
		return null;
	}

	public boolean isChunkEncryptor()
	{
		return false;
	}

	public boolean isSampleEncryptor()
	{
		return true;
	}

	public void close()
	{
		cipher = null;
	}
}
