package com.lanteza.util;

import com.lanteza.wms.logging.WMSLoggerFactory;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5DigestUtils
{
	// null where the digest is not to be had
	public static byte[] generateHashBytes(String value)
	{
		try
		{
			// UTF-8 makes the hash of non-ASCII values the same on every platform. A missing
			// algorithm gives null instead of an exception.
			return MessageDigest.getInstance(Base64.equals(23 - 61, "")).digest(value.getBytes(StandardCharsets.UTF_8));
		}
		catch (NoSuchAlgorithmException e)
		{
			WMSLoggerFactory.getLogger(MD5DigestUtils.class).error("MD5DigestUtils.generateHashBytes: " + e.toString());
			return null;
		}
	}

	/**
	 * The MD5 hash of the value as lower case hex; null where the digest is not to be had.
	 */
	public static String generateHash(String value)
	{
		byte[] hash = generateHashBytes(value);
		return hash == null ? null : BufferUtils.encodeHexString(hash);
	}

	/**
	 * The response of digest access authentication (RFC 2617) that a client computes for a request.
	 * Without qop the older form MD5(HA1:nonce:HA2) is used.
	 */
	public static String generateAuth(String method, String uri, String username, String password, String realm, String nonce, String qop, String nonceCount, String cnonce)
	{
		// HA1 is the hash of username:realm:password.
		String ha1 = generateHash(username + ":" + realm + ":" + password);
		String ha2 = generateHash(method + ":" + uri);
		// Only the older form is used when qop is empty.
		if (StringUtils.isEmpty(qop))
			return generateHash(ha1 + ":" + nonce + ":" + ha2);
		// With qop, nonceCount and cnonce go between the nonce and qop.
		return generateHash(ha1 + ":" + nonce + ":" + nonceCount + ":" + cnonce + ":" + qop + ":" + ha2);
	}

	public static String generateAuthHTTP(String method, String uri, String username, String password, String realm, String nonce, String qop, String nonceCount, String cnonce)
	{
		return generateAuth(method, uri, username, password, realm, nonce, qop, nonceCount, cnonce);
	}
}
