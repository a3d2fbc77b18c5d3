/*
 * The key string's UTF-8 bytes are cut or zero-padded to 16 and read as four ints. Each 8-byte
 * block runs independently through 32 rounds, with no chaining between blocks, and decrypt undoes
 * encrypt round by round in reverse.
 */
package com.lanteza.wms.security.encryption;

import com.lanteza.util.BufferUtils;

import java.nio.charset.StandardCharsets;

// the Tiny Encryption Algorithm over 8 byte blocks; text is zero padded UTF-8, the cipher text is hex
public class TEA
{
	private static final int DELTA = 0x9E3779B9;
	private static final int ROUNDS = 32;

	private static final int[] toKey(String key)
	{
		byte[] keyBytes = new byte[16];
		byte[] src = key.getBytes(StandardCharsets.UTF_8);
		// Keys longer than 16 bytes are cut, so two keys that differ only after byte 16 encrypt
		// alike.
		System.arraycopy(src, 0, keyBytes, 0, Math.min(src.length, keyBytes.length));
		int[] k = new int[4];
		for (int i = 0; i < 4; i++)
			k[i] = BufferUtils.byteArrayToInt(keyBytes, i * 4);
		return k;
	}

	public static String encrypt(String data, String key)
	{
		int[] k = toKey(key);
		byte[] src = data.getBytes(StandardCharsets.UTF_8);
		// Rounds the length up: 5 bytes of text give (5 + 7) / 8 * 8 = 8 bytes, and empty text
		// yields zero blocks.
		byte[] buf = new byte[((src.length + 7) / 8) * 8];
		System.arraycopy(src, 0, buf, 0, src.length);
		for (int pos = 0; pos < buf.length; pos += 8)
		{
			int v0 = BufferUtils.byteArrayToInt(buf, pos);
			int v1 = BufferUtils.byteArrayToInt(buf, pos + 4);
			int sum = 0;
			for (int i = 0; i < ROUNDS; i++)
			{
				sum += DELTA;
				v0 += ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
				v1 += ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
			}
			BufferUtils.intToByteArray(v0, buf, pos, 4);
			BufferUtils.intToByteArray(v1, buf, pos + 4, 4);
		}
		return BufferUtils.encodeHexString(buf);
	}

	public static String decrypt(String data, String key)
	{
		int[] k = toKey(key);
		byte[] buf = BufferUtils.decodeHexString(data);
		if (buf == null || buf.length % 8 != 0)
			return null;
		for (int pos = 0; pos < buf.length; pos += 8)
		{
			int v0 = BufferUtils.byteArrayToInt(buf, pos);
			int v1 = BufferUtils.byteArrayToInt(buf, pos + 4);
			// Equals the sum reached after 32 additions in encrypt; int overflow wraps the same
			// way in both.
			int sum = DELTA * ROUNDS;
			for (int i = 0; i < ROUNDS; i++)
			{
				v1 -= ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
				v0 -= ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
				sum -= DELTA;
			}
			BufferUtils.intToByteArray(v0, buf, pos, 4);
			BufferUtils.intToByteArray(v1, buf, pos + 4, 4);
		}
		int len = buf.length;
		// Stripping trailing zeros also removes any zero bytes the original text itself ended
		// with.
		while (len > 0 && buf[len - 1] == 0)
			len--;
		return new String(buf, 0, len, StandardCharsets.UTF_8);
	}
}
