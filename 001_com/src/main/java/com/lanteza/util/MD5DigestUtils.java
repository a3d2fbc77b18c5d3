package com.lanteza.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5DigestUtils
{
	public static byte[] generateHashBytes(String value)
	{
		try
		{
			return MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The MD5 hash of the value as lower case hex.
	 */
	public static String generateHash(String value)
	{
		return BufferUtils.encodeHexString(generateHashBytes(value));
	}

	/**
	 * The response of digest access authentication (RFC 2617) that a client computes for a request.
	 * Without qop the older form MD5(HA1:nonce:HA2) is used.
	 */
	public static String generateAuth(String method, String uri, String username, String password, String realm, String nonce, String qop, String nonceCount, String cnonce)
	{
		String ha1 = generateHash(username + ":" + realm + ":" + password);
		String ha2 = generateHash(method + ":" + uri);
		if (StringUtils.isEmpty(qop))
			return generateHash(ha1 + ":" + nonce + ":" + ha2);
		return generateHash(ha1 + ":" + nonce + ":" + nonceCount + ":" + cnonce + ":" + qop + ":" + ha2);
	}

	public static String generateAuthHTTP(String method, String uri, String username, String password, String realm, String nonce, String qop, String nonceCount, String cnonce)
	{
		return generateAuth(method, uri, username, password, realm, nonce, qop, nonceCount, cnonce);
	}
}
