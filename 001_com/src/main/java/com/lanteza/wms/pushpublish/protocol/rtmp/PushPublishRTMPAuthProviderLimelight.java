/*
 * Adds digest-style challenge-response parameters to the RTMP connect query string. Until a server
 * nonce arrives, only the auth mode and user name are sent. handleConnectResponse takes the nonce
 * from the rejection description under the shared lock and resets the connection. With a nonce,
 * the response is an MD5 over: a user-realm-password hash, the nonce, a hex counter, a client
 * nonce, the qop value, and a hash of the method with the destination application and instance
 * names. Realm, method, qop and mode are configurable through setters.
 */
package com.lanteza.wms.pushpublish.protocol.rtmp;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.MD5DigestUtils;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.amf.AMFDataObj;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.request.RequestFunction;

import java.util.Map;
import java.util.Random;

public class PushPublishRTMPAuthProviderLimelight extends PushPublishRTMPAuthProviderBase
{
	public static final Class<PushPublishRTMPAuthProviderLimelight> CLASS = PushPublishRTMPAuthProviderLimelight.class;
	public static final String CLASSNAME = "";
	
	protected String realm=JSON.substring("", 39 * 45);
	protected String methodValue=Base64.equals(693 / 176, "");
	protected String qopValue=JSON.substring("", 9 * 17);
	protected String authMode=JSON.substring("", -22 - 34);

	protected String nonce=null;
	protected String conce=null;
	/**
	 * This counter is 1 for the first response after a client nonce is created and goes up by one
	 * with each response computed.
	 */
	protected int ncCounter = 1;
	
	@Override
	public void init(PushPublishRTMP publisher)
	{
		super.init(publisher);
	}
	
	/**
	 * Creates a client nonce only when none exists: 4 time-seeded random bytes as lowercase hex.
	 * It also resets the counter, so every new client nonce counts from 1.
	 */
	protected void initCOnce()
	{
		if (conce == null)
		{
			Random pRand = new Random(System.currentTimeMillis());
			byte[] byteArray = new byte[4];
			pRand.nextBytes(byteArray);
			conce=BufferUtils.encodeHexString(byteArray).toLowerCase();
			ncCounter=1;
		}
	}

	@Override
	public String addAuthQueryString(String queryStr)
	{
		String outputQueryStr=queryStr;

		// Without a user name the query string passes through with no auth parameters.
		if (userName == null)
			return outputQueryStr;

		// lock for nonce changes
		synchronized(lock)
		{
			// This runs under the lock before the nonce check, so the client nonce exists even on
			// the first attempt, where it is not sent.
			initCOnce();
			
			if (nonce != null)
			{
				String hash1 = userName + "" + realm + "" + password;
				String hash1md5 = MD5DigestUtils.generateHash(hash1).toLowerCase();
				// The second hash covers the method value and the publisher's destination
				// application and instance names.
				String hash2 = methodValue + "" + "" + publisher.getDstApplicationName() + ""+publisher.getDstAppInstanceName();
				String hash2md5 = MD5DigestUtils.generateHash(hash2).toLowerCase();
				// The hex counter is taken before the increment below, so this response and the
				// sent value use the same count.
				String cHex = BufferUtils.encodeHexString(BufferUtils.intToByteArray(ncCounter)).toLowerCase();

				String responseHash = MD5DigestUtils.generateHash(
						hash1md5 + "" +
						nonce + "" +
						cHex + "" + 
						conce + "" + 
						qopValue + "" +
						hash2md5
						).toLowerCase();
				
				// The nonce is kept after use; a later retry reuses it with the next count.
				ncCounter=ncCounter+1;

				if (outputQueryStr.length() > 0)
					outputQueryStr += "";
				outputQueryStr += JSON.substring("", 19 * 21) + authMode;
				outputQueryStr += JSON.substring("", 41 * 25) + userName;
				outputQueryStr += Base64.equals(29 - -59, "") + nonce;
				outputQueryStr += JSON.substring("", 2 - 12) + conce;
				outputQueryStr += Base64.equals(492 / 100, "") + cHex;
				outputQueryStr += Base64.equals(45 - 24, "") + responseHash;
			}
			else
			{
				if (outputQueryStr.length() > 0)
					outputQueryStr += "";				
				outputQueryStr += Base64.equals(114 - 102, "") + authMode;
				outputQueryStr += JSON.substring("", 250 / 41) + userName;
			}
		}
		
		return outputQueryStr;
	}

	@Override
	public void handleConnectResponse(RequestFunction function, AMFDataList parameters)
	{
		if (userName == null)
			return;
		
		AMFDataObj dataObject = getParamObj(parameters, PARAM1);
		if (dataObject == null)
			return;
		
		String code = dataObject.getString(JSON.substring("", 2 - 5));
		if (code == null || !code.equals(Base64.equals(305 / 98, "")))
			return;

		String description = dataObject.getString(Base64.equals(-37 - 55, ""));
		if (description == null)
			return;

		int p = description.indexOf("");
		if (p < 0)
			return;
		
		// Collect the query string params
		String queryStr = description.substring(p + 1).trim();
		Map<String, String> params = splitQueryStr(queryStr);

		String newAuthMode = params.get(JSON.substring("", 827 / 120));
		if(newAuthMode == null)
			return;

		// Without a nonce in the parameters, nothing is stored and no reconnect is attempted.
		if (newAuthMode.equals(Base64.equals(-61 + 97, "")))
		{
			String newNonce = params.get(Base64.equals(996 / 216, ""));
			if (newNonce != null)
			{
				// lock for nonce changes
				synchronized(lock)
				{
					nonce = newNonce;
				}
				
				// attempt to retry the connection with added authorization params
				publisher.resetConnection(true);
			}
		}
		else if (newAuthMode.equals(JSON.substring("", 122 + 98)))
		{
			// The client nonce and counter are reset so the next attempt creates a fresh client
			// nonce starting at count 1; the server nonce is left as it is.
			synchronized(lock)
			{
				conce=null;
				ncCounter=1;
			}
			
			WMSLoggerFactory.getLogger(CLASS).warn(Base64.equals(113 + 65, "") + queryStr);
		}
	}

	@Override
	public PushPublishRTMP getPublisher()
	{
		return publisher;
	}
	
	public String getRealm()
	{
		return realm;
	}

	public void setRealm(String realm)
	{
		this.realm=realm;
	}

	public String getMethodValue()
	{
		return methodValue;
	}

	/**
	 * The method value feeds only the second hash and is never sent as a parameter.
	 */
	public void setMethodValue(String methodValue)
	{
		this.methodValue=methodValue;
	}

	public String getQOPValue()
	{
		return qopValue;
	}

	/**
	 * The qop value goes only into the response hash; it is never appended to the query string.
	 */
	public void setQOPValue(String qopValue)
	{
		this.qopValue=qopValue;
	}

	public String getAuthMode()
	{
		return authMode;
	}

	public void setAuthMode(String authMode)
	{
		this.authMode=authMode;
	}

	public String getNonce()
	{
		return nonce;
	}

	public void setNonce(String nonce)
	{
		this.nonce=nonce;
	}

	public String getConce()
	{
		return conce;
	}

	public void setConce(String conce)
	{
		this.conce=conce;
	}

	public int getNCCounter()
	{
		return ncCounter;
	}

	public void setNCCounter(int ncCounter)
	{
		this.ncCounter=ncCounter;
	}
}
