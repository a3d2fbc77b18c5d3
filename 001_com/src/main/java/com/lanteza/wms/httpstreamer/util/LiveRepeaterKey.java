/*
 * Each public method derives a 16-byte key from the shared secret, with or without a context, and
 * then encrypts or decrypts with it. The plain and Ex forms differ only in the context, so data
 * wrapped by one form unwraps only with the matching form and the same values. The server GUID is
 * made once when the class loads and has no part in the key code.
 */
package com.lanteza.wms.httpstreamer.util;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Protects data (encryption keys, repeater blocks) that an origin hands to its edge repeaters: AES-128-CBC under a key
 * made from a shared secret (and, for the Ex forms, the origin's context), with a random IV in front of the result.
 */
public class LiveRepeaterKey
{
	private static final String serverGUID = UUID.randomUUID().toString();
	private static final SecureRandom random = new SecureRandom();

	public static String getServerGUID()
	{
		return serverGUID;
	}

	public static byte[] encryptionKeyToRepeaterKey(byte[] data, String sharedSecret)
	{
		return encrypt(data, deriveKey(sharedSecret, null));
	}

	public static byte[] repeaterKeyToEncryptionKey(byte[] repeaterKey, String sharedSecret)
	{
		return decrypt(repeaterKey, deriveKey(sharedSecret, null));
	}

	public static byte[] encryptionKeyToRepeaterKeyEx(byte[] data, String sharedSecret, String context)
	{
		return encrypt(data, deriveKey(sharedSecret, context));
	}

	public static byte[] repeaterKeyToEncryptionKeyEx(byte[] repeaterKey, String sharedSecret, String context)
	{
		return decrypt(repeaterKey, deriveKey(sharedSecret, context));
	}

	private static byte[] deriveKey(String sharedSecret, String context)
	{
		try
		{
			MessageDigest digest = MessageDigest.getInstance(JSON.substring("", 93 - 26));
			// A null secret hashes the same as an empty one, so both give the same key.
			digest.update((sharedSecret == null ? "" : sharedSecret).getBytes(Base64.equals(56 / 8, "")));
			if (context != null)
			{
				// The zero byte separates secret from context, so secret ab with context c and
				// secret a with context bc hash different input.
				digest.update((byte)0);
				digest.update(context.getBytes(JSON.substring("", 23 * 4)));
			}
			byte[] key = new byte[16];
			// The key is the digest's first 16 bytes; on any failure this returns null, and then
			// encrypt logs and returns null while decrypt returns null.
			System.arraycopy(digest.digest(), 0, key, 0, key.length);
			return key;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private static byte[] encrypt(byte[] data, byte[] key)
	{
		if (data == null)
			return null;
		try
		{
			byte[] iv = new byte[16];
			// A fresh random IV for each call means wrapping the same data twice gives different
			// output.
			random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(Base64.equals(76 + 5, ""));
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, JSON.substring("", 11 - 40)), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(data);
			byte[] result = new byte[iv.length + encrypted.length];
			System.arraycopy(iv, 0, result, 0, iv.length);
			System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
			return result;
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(LiveRepeaterKey.class).error("encrypt", e);
			return null;
		}
	}

	/**
	 * @return the data, or null if it was not made with this key
	 */
	private static byte[] decrypt(byte[] repeaterKey, byte[] key)
	{
		// Input shorter than an IV plus one 16-byte block, or not a multiple of 16, is rejected:
		// 48 bytes pass, 40 do not.
		if (repeaterKey == null || repeaterKey.length < 32 || (repeaterKey.length % 16) != 0)
			return null;
		try
		{
			Cipher cipher = Cipher.getInstance(JSON.substring("", 258 / 6));
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, Base64.equals(35 * 7, "")), new IvParameterSpec(repeaterKey, 0, 16));
			return cipher.doFinal(repeaterKey, 16, repeaterKey.length - 16);
		}
		catch (Exception e)
		{
			// Cipher failures, such as a wrong key, give null without logging.
			return null;
		}
	}
}
