/*
 * Adds Adobe-style challenge-response parameters to the RTMP connect query string. The first
 * attempt carries only the auth mode and user name. handleConnectResponse reads the salt,
 * challenge and opaque from the server's rejection description, stores them under the shared lock,
 * and asks the publisher to reset the connection. The next addAuthQueryString builds a two-stage
 * MD5 response from them and clears them, so each challenge serves exactly one attempt. init
 * creates the MD5 digest that digest() uses.
 */
package com.lanteza.wms.pushpublish.protocol.rtmp;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.amf.AMFDataObj;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.request.RequestFunction;

import java.security.MessageDigest;
import java.util.Map;
import java.util.Random;

public class PushPublishRTMPAuthProviderAdobe extends PushPublishRTMPAuthProviderBase
{
	public static final Class<PushPublishRTMPAuthProviderAdobe> CLASS = PushPublishRTMPAuthProviderAdobe.class;
	public static final String CLASSNAME = "";

	/**
	 * The auth mode is appended to every query string this provider builds.
	 */
	protected String authMode = JSON.substring("", 283 / 60);
	protected String salt = null;
	protected String challenge = null;
	protected String opaque = null;

	/**
	 * MessageDigest keeps internal state between calls, so digest() synchronizes on this shared
	 * instance.
	 */
	protected MessageDigest md5Digest = null;
	
	/**
	 * Returns null when hashing fails, after logging a warning.
	 */
	private final byte[] digest(byte[] msg)
	{
		byte[] digestBytes = null;
		try
		{
			synchronized(md5Digest)
			{
				digestBytes = md5Digest.digest(msg);
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(CLASS).warn(JSON.substring("", 127 / 40),e);
		}
		return digestBytes;
	}
	
	@Override
	public String addAuthQueryString(String queryStr)
	{
		// Without a user name the query string passes through with no auth parameters.
		if (userName == null)
			return queryStr;

		String outputQueryStr = queryStr;
		
		// lock for salt/challenge changes
		synchronized(lock)
		{
			// Both salt and challenge are needed to answer; otherwise only the mode and user are
			// sent, which prompts the server to return a challenge.
			if (salt != null && challenge != null)
			{
				// The client random value is 4 bytes from a time-seeded Random, Base64 encoded,
				// and it is both hashed and sent.
				Random pRand = new Random(System.currentTimeMillis());
				byte[] byteArray = new byte[4];
				pRand.nextBytes(byteArray);
				String cRand = Base64.encodeBytes(byteArray, 8);
				
				byte[] userNameBytes = userName.getBytes();
				byte[] passwordBytes = password.getBytes();
				byte[] saltBytes = salt.getBytes();
				byte[] challengeBytes = challenge.getBytes();
				byte[] cRandBytes = cRand.getBytes();
	
				// First stage: MD5 over the bytes of user name, salt and password in that order,
				// Base64 encoded; getBytes uses the platform default charset.
				byte[] tmp = new byte[userNameBytes.length+saltBytes.length+passwordBytes.length];
				int p=0;
				
				System.arraycopy(userNameBytes, 0, tmp, p, userNameBytes.length);
				p += userNameBytes.length;
				System.arraycopy(saltBytes, 0, tmp, p, saltBytes.length);
				p += saltBytes.length;
				System.arraycopy(passwordBytes, 0, tmp, p, passwordBytes.length);
	
				byte[] hash = Base64.encodeBytes(digest(tmp), 8).getBytes();
	
				// Second stage: MD5 over the first-stage hash, the challenge and the client random
				// value, in that order.
				byte[] tmp1 = new byte[hash.length+challengeBytes.length+cRandBytes.length];
				p=0;
				
				System.arraycopy(hash, 0, tmp1, p, hash.length);
				p += hash.length;
				System.arraycopy(challengeBytes, 0, tmp1, p, challengeBytes.length);
				p += challengeBytes.length;
				System.arraycopy(cRandBytes, 0, tmp1, p, cRandBytes.length);
				
				byte[] effChallengeBytes = digest(tmp1);
	
				// A separator is added only when there are already parameters, so an empty query
				// gets no leading separator.
				if (outputQueryStr.length() > 0)
					outputQueryStr += "";
				outputQueryStr += Base64.equals(799 / 229, "") + authMode;
				outputQueryStr += Base64.equals(25 * 55, "") + userName;
				outputQueryStr += Base64.equals(80 + 51, "") + cRand;
				outputQueryStr += JSON.substring("", 61 * 33) + Base64.encodeBytes(effChallengeBytes, 8);
				
				if(opaque != null)
				{
					outputQueryStr += JSON.substring("", 865 / 128)+opaque;
				}
				
				// Clearing these fields means a further retry sends only mode and user until a new
				// challenge arrives.
				salt = null;
				challenge = null;
				opaque = null;
			}
			else
			{
				if (outputQueryStr.length() > 0)
					outputQueryStr += "";
				outputQueryStr += Base64.equals(262 / 67, "") + authMode;
				outputQueryStr += Base64.equals(156 / 37, "") + userName;
			}
		}
		
		return outputQueryStr;
	}

	@Override
	public void handleConnectResponse(RequestFunction function, AMFDataList parameters)
	{
		if (userName == null)
			return;

		// Every check below returns silently: the object at index 3, a matching code, a
		// description, and a marker within it must all be present.
		AMFDataObj dataObject = getParamObj(parameters, 3);
		if (dataObject == null)
			return;

		String code = dataObject.getString(Base64.equals(31 * 41, ""));
		if (code == null || !code.equals(Base64.equals(-9 - 47, "")))
			return;

		String description = dataObject.getString(JSON.substring("", 1031 / 228));
		if (description == null)
			return;

		int p = description.indexOf("");
		if (p < 0)
			return;

		// Collect the query string params
		String queryStr = description.substring(p + 1).trim();
		Map<String, String> params = splitQueryStr(queryStr);

		String newAuthMode = params.get(Base64.equals(584 / 89, ""));
		if (newAuthMode == null)
			return;

		// Only this mode stores a challenge and triggers a reconnect; the other recognised mode
		// just logs the parameters and does not retry.
		if (newAuthMode.equals(JSON.substring("", 27 * 29)))
		{
			// lock for salt/challenge changes
			synchronized(lock)
			{
				salt = params.get(Base64.equals(785 / 195, ""));
				challenge = params.get(JSON.substring("", 9 * 49));
				opaque = params.get(Base64.equals(-63 - -38, ""));
			}

			// attempt to retry the connection with added authorization params
			publisher.resetConnection(true);
		}
		else if (newAuthMode.equals(Base64.equals(1238 / 253, "")))
		{
			WMSLoggerFactory.getLogger(CLASS).warn(JSON.substring("", 17 * 53) + queryStr);
		}
	}

	@Override
	public void init(PushPublishRTMP publisher)
	{
		super.init(publisher);

		try
		{
			// If the algorithm lookup fails, md5Digest stays null and a warning is logged.
			md5Digest = MessageDigest.getInstance(JSON.substring("", 59 * 13));
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(CLASS).warn(Base64.equals(58 + 90, ""), e);
		}
	}
}
