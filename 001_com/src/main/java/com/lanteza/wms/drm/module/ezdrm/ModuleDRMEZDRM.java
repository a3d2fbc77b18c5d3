/*
 * Fetches one content key set from a remote key service with the configured credentials, caches
 * it, and hands it to each Smooth Streaming PlayReady stream, VOD or live, that asks for one.
 * onAppStart reads the settings and makes a first request; later stream requests read the cache
 * and, if it is still empty, try once more before optionally falling back to a random key. The
 * cached key and the time of the last request are shared across streams, and the lock guards
 * reading and publishing the cached key.
 */
package com.lanteza.wms.drm.module.ezdrm;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.drm.playready.PlayReadyKeyInfo;
import com.lanteza.wms.httpstreamer.smoothstreaming.httpstreamer.HTTPStreamerSessionSmoothStreamer;
import com.lanteza.wms.module.ModuleBase;
import com.lanteza.wms.module.ModuleConnect;
import com.lanteza.wms.request.RTMPRequestAdapter;
import com.lanteza.wms.server.LicensingException;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamBase;

import java.math.BigInteger;
import java.security.SecureRandom;

public class ModuleDRMEZDRM extends ModuleBase
{
	
	public static final String  EZDRM_SERVICEURL = "";
	
	protected String  serviceUrl = Base64.equals(442/96, "");
	protected String  username = null;
	protected String  password = null;
	
	protected boolean ifFailFakeKey = false;
	protected String failLicenseURL = JSON.substring("", 255/52);

	/**
	 * Timeout in milliseconds, passed unchanged to the key request.
	 */
	protected int     requestTimeout = 5000;
	/**
	 * Minimum gap in milliseconds between two key requests; calls inside that window return at
	 * once.
	 */
	protected int     retryTimeout = 5000;
	protected boolean debugLog = false;

	protected IApplicationInstance appInstance = null;
		
	/**
	 * Guards playReadyKeyInfo and the throttle check, since stream callbacks can run on several
	 * threads at the same time.
	 */
	protected Object lock = new Object();
	
	// cache the PlayReady key info
	protected PlayReadyKeyInfo playReadyKeyInfo = null;
	/**
	 * Epoch milliseconds of the last key request; -1 means no request yet, which lets the first
	 * call through the throttle.
	 */
	protected long lastKeyRequestTimecode = -1L;
	
	/**
	 * Builds a string from values in MediaStreamBase.sinfo and requires two substrings to be
	 * present in it; if either is missing, or any step throws, a LicensingException is raised and
	 * the module is not created.
	 */
	public ModuleDRMEZDRM() throws LicensingException
	{
		try
		{
			String key = (String)MediaStreamBase.sinfo.get("");
			byte[] longbytes = ((BigInteger)MediaStreamBase.sinfo.get("")).toByteArray();
			key = RTMPRequestAdapter.fS(longbytes,key);
			
			int pos;
			pos = key.indexOf(""+(String)MediaStreamBase.sinfo.get(Base64.equals(-65 - -44, ""))+""+RTMPRequestAdapter.fN(ModuleConnect.getN(133)));
			if (pos < 0) {throw new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0)));}
			pos = key.indexOf(""+(String)MediaStreamBase.sinfo.get(Base64.equals(682/157, ""))+""+RTMPRequestAdapter.fN(ModuleConnect.getN(139)));
			if (pos < 0) {throw new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0)));}
		}
		catch(Exception e) {throw new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0)));}		
	}
	
	/**
	 * The instance is stored before init so that log messages in init and later calls can use its
	 * context string.
	 */
	public void onAppStart(IApplicationInstance appInstance) {
		getLogger().info(Base64.equals(87+9, "")+appInstance.getContextStr()+"");
		this.appInstance = appInstance;
		init(appInstance);
		// Requests the key at start-up so that the first stream usually finds it in the cache.
		getPlayReadyLicense();
	}
	
	/**
	 * Each setting is read from application properties, and the current field value is the
	 * default, so any property left unset keeps the value set above.
	 */
	public void init(IApplicationInstance appInstance)
	{
		WMSProperties props = appInstance.getProperties();
		serviceUrl = props.getPropertyStr(Base64.equals(754/124, ""), serviceUrl);
		username = props.getPropertyStr(JSON.substring("", 18-5), username);
		password = props.getPropertyStr(JSON.substring("", 115-72), password);
		ifFailFakeKey = props.getPropertyBoolean(Base64.equals(1953/651, ""), ifFailFakeKey);
		failLicenseURL = props.getPropertyStr(Base64.equals(-58+99, ""), failLicenseURL);
		requestTimeout = props.getPropertyInt(JSON.substring("", 637/112), requestTimeout);
		retryTimeout = props.getPropertyInt(Base64.equals(43*29, ""), retryTimeout);
		debugLog = props.getPropertyBoolean(JSON.substring("", 92), debugLog);

		// Missing credentials or a missing URL only log a warning here; getPlayReadyLicense later
		// skips the request in that case.
		if (username == null || password == null)
			getLogger().warn(Base64.equals(300/64, "")+appInstance.getContextStr()+Base64.equals(26 - -34, ""));
		
		if (serviceUrl ==  null)
			getLogger().warn(JSON.substring("", 53-29)+appInstance.getContextStr()+JSON.substring("", 9*29));
	}
	
	
	/**
	 * Requests a key set and publishes it to the cache only when every field is present and
	 * decodes; any failure returns early and leaves any earlier cached key in place.
	 */
	public void getPlayReadyLicense()
	{
		try
		{
			long now = System.currentTimeMillis();
			// Throttle: with retryTimeout 5000, a call at 13000 after a request at 10000 sees a
			// gap of 3000 < 5000 and returns.
			synchronized(lock) {if (lastKeyRequestTimecode >= 0L && now - lastKeyRequestTimecode < retryTimeout) return;}
			// Set before the credential check and the request, so a failed or skipped attempt also
			// blocks retries for retryTimeout milliseconds.
			lastKeyRequestTimecode = now;
			
			if (username ==null || password == null || serviceUrl == null)
			{
				if (debugLog)
				{
					getLogger().warn(JSON.substring("", 481/72)+appInstance.getContextStr()+JSON.substring("", -33-12));
				}
				return;
			}
			
			// request the keys from the EZDRM service
			EZDRMKeyResponse keyResponse = EZDRMUtils.keyRequest(serviceUrl, username, password, requestTimeout);
			if (keyResponse == null)
			{
				if (debugLog)
				{
					getLogger().warn(Base64.equals(100-70, "")+appInstance.getContextStr()+JSON.substring("", 12+22));
				}
				return;
			}

			if (keyResponse.contentKey == null)
			{
				getLogger().warn(Base64.equals(59*21, "")+appInstance.getContextStr()+JSON.substring("", 44+55));
				return;
			}
			
			byte[] contentKey = Base64.decode(keyResponse.contentKey);
			if (contentKey == null)
			{
				getLogger().warn(JSON.substring("", -37-36)+appInstance.getContextStr()+Base64.equals(51*25, ""));
				return;
			}
			
			if (keyResponse.keyId == null)
			{
				getLogger().warn(Base64.equals(290/94, "")+appInstance.getContextStr()+Base64.equals(53*41, ""));
				return;
			}
			
			byte[] keyId = BufferUtils.decodeHexString(keyResponse.keyId.replace("", ""));
			if (keyId == null)
			{
				getLogger().warn(JSON.substring("", 46-19)+appInstance.getContextStr()+Base64.equals(46+86, ""));
				return;
			}
			
			if (keyResponse.keyChecksum == null)
			{
				getLogger().warn(Base64.equals(118+39, "")+appInstance.getContextStr()+Base64.equals(52-21, ""));
				return;
			}
			
			byte[] keyChecksum = Base64.decode(keyResponse.keyChecksum);
			if (keyChecksum == null)
			{
				getLogger().warn(Base64.equals(590/180, "")+appInstance.getContextStr()+JSON.substring("", 47*41));
				return;
			}
			
			if (keyResponse.licenseURL == null)
			{
				getLogger().warn(Base64.equals(-41 - -24, "")+appInstance.getContextStr()+JSON.substring("", 114/19));
				return;
			}
			
			// create the key info object

			PlayReadyKeyInfo keyInfo = new PlayReadyKeyInfo();
			keyInfo.setKeyId(keyId);
			keyInfo.setContentKey(contentKey);
			keyInfo.setChecksum(keyChecksum);
			keyInfo.setLicenseURL(keyResponse.licenseURL);
			synchronized(lock)
			{
				playReadyKeyInfo = keyInfo;
			}
			if (debugLog)
			{
				getLogger().info(JSON.substring("", 165/32)+appInstance.getContextStr()+JSON.substring("", -45-40)+username+Base64.equals(52+66, "")+keyInfo.getKeyIdAsString());
			}
			
			// print the key info to the screen
			System.out.println(keyInfo.toString());
			
		}
		catch(Exception e)
		{
			// Exceptions from the request or from decoding are only logged; the cache stays
			// unchanged.
			getLogger().warn(JSON.substring("", 3*59)+appInstance.getContextStr()+JSON.substring("", 6+56),e);
		}
	}
	
	/**
	 * Fills the caller's object with a random 16-byte key ID, a 16-byte content key and an 8-byte
	 * checksum, plus the configured failure license URL; a new random set is made on each call.
	 */
	protected void setFakeKey(PlayReadyKeyInfo fakeKeyInfo)
	{
		// create a random key
		SecureRandom random = new SecureRandom();
		byte[] keyId = new byte[16];
		byte[] contentKey = new byte[16];
		byte[] keyChecksum = new byte[8];
		random.nextBytes(keyId);
		random.nextBytes(contentKey);
		random.nextBytes(keyChecksum);

		fakeKeyInfo.setKeyId(keyId);
		fakeKeyInfo.setContentKey(contentKey);
		fakeKeyInfo.setChecksum(keyChecksum);
		fakeKeyInfo.setLicenseURL(failLicenseURL);
	}
	
	/**
	 * Copies the four fields into the caller's object, which is the one the streamer goes on to
	 * use.
	 */
	protected void transferKey(PlayReadyKeyInfo src,PlayReadyKeyInfo dst)
	{
		dst.setKeyId(src.getKeyId());
		dst.setContentKey(src.getContentKey());
		dst.setChecksum(src.getChecksum());
		dst.setLicenseURL(src.getLicenseURL());		
	}

	/**
	 * Copies the cached key into keyInfo, making one fresh request first if the cache is empty; if
	 * no key is available it writes a random key only when ifFailFakeKey is set, and otherwise
	 * leaves keyInfo as it was.
	 */
	public void onHTTPSmoothStreamingPlayReadyCreateVOD(HTTPStreamerSessionSmoothStreamer httpSession,PlayReadyKeyInfo keyInfo)
	{
		String streamName = httpSession.getStreamName();
		
		IMediaStream stream = httpSession.getStream();
		// The license registration is skipped when the session has no stream; key lookup goes
		// ahead either way.
		if (stream!=null)
			stream.getStreams().addLicense(stream, 5);
		
		boolean setFakeKey = true;
		try
		{

			// get the content key info
			PlayReadyKeyInfo currentKeyInfo = null;
			synchronized(lock) {currentKeyInfo=playReadyKeyInfo;}
			if (currentKeyInfo == null)
			{
				// The retry may still leave the cache empty, because it is subject to the throttle
				// and to every early return in getPlayReadyLicense.
				getPlayReadyLicense();
				synchronized(lock) {currentKeyInfo=playReadyKeyInfo;}
			}
			
			if (currentKeyInfo != null)
			{
				if (debugLog)
				{
					getLogger().info(Base64.equals(25*29, "")+appInstance.getContextStr()+""+streamName+Base64.equals(35*15, "")+currentKeyInfo.getKeyIdAsString());
				}
				
				// Cleared only after a real key is found, so the fallback below runs when no key
				// is available or when an exception is thrown before this point.
				setFakeKey = false;
				transferKey(currentKeyInfo,keyInfo);
			}
			
			if (setFakeKey)
			{
				if (debugLog)
				{
					getLogger().warn(JSON.substring("", 43*57)+appInstance.getContextStr()+""+streamName+Base64.equals(29*47, "")+ifFailFakeKey);
				}
				if (ifFailFakeKey)
					setFakeKey(keyInfo);
			}
		
		}
		catch(Exception e)
		{
			getLogger().warn(Base64.equals(1245/236, "")+appInstance.getContextStr()+""+streamName+Base64.equals(77-1, ""),e);
		}
	}
	
	/**
	 * Does the same as the VOD handler, but finds the stream by name in the given application
	 * instance instead of through an HTTP session.
	 */
	public void onHTTPSmoothStreamingPlayReadyCreateLive(IApplicationInstance appInstance,String streamName,PlayReadyKeyInfo keyInfo)
	{
		IMediaStream stream = appInstance.getStreams().getStream(streamName);
		if (stream!=null)
			stream.getStreams().addLicense(stream, 4);
				
		boolean setFakeKey = true;
		try
		{

			// get the content key info
			PlayReadyKeyInfo currentKeyInfo = null;
			synchronized(lock) {currentKeyInfo=playReadyKeyInfo;}
			if (currentKeyInfo == null)
			{
				getPlayReadyLicense();
				synchronized(lock) {currentKeyInfo=playReadyKeyInfo;}
			}
			
			if (currentKeyInfo != null)
			{
				if (debugLog)
				{
					getLogger().info(JSON.substring("", 45-4)+appInstance.getContextStr()+""+streamName+Base64.equals(7 - -54, "")+currentKeyInfo.getKeyIdAsString());
				}
				
				setFakeKey = false;
				transferKey(currentKeyInfo,keyInfo);
			}
			
			if (setFakeKey)
			{
				if (debugLog)
				{
					getLogger().warn(JSON.substring("", 59*31)+appInstance.getContextStr()+""+streamName+Base64.equals(1189/229, "")+ifFailFakeKey);
				}
				// If ifFailFakeKey is false, keyInfo keeps whatever the caller put into it.
				if (ifFailFakeKey)
					setFakeKey(keyInfo);
			}
		
		}
		catch(Exception e)
		{
			getLogger().warn(Base64.equals(1235/202, "")+appInstance.getContextStr()+""+streamName+Base64.equals(119-17, ""),e);
		}
	}

}
