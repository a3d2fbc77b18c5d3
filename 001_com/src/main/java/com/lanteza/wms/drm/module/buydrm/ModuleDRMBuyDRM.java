/*
 * Connects PlayReady key handling to HTTP streaming for Cupertino, Smooth Streaming and MPEG-DASH,
 * in both VOD and live. onAppStart must run first: it reads the application properties and chooses
 * where stream names map to keys, either a custom IBuyDRMStreamNameToKeyInfo class or a map file.
 * It also fills the env map, creates the shared BuyDRMKeyCache and starts a daemon BuyDRMWorker.
 * Each handler runs only when its protocol flag is set and isSetupGood passes. It then asks the
 * key cache for the stream's key and branches on the response status. Status 1 notifies listeners,
 * copies the key into the protocol's encryption info and adds a license to the stream; statuses 3
 * and 5 can install a random key instead.
 */
package com.lanteza.wms.drm.module.buydrm;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.MD5DigestUtils;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.drm.cenc.CencDRMInfoPlayready;
import com.lanteza.wms.drm.cenc.CencInfo;
import com.lanteza.wms.drm.playready.PlayReadyKeyInfo;
import com.lanteza.wms.httpstreamer.cupertinostreaming.file.IHTTPStreamerCupertinoIndex;
import com.lanteza.wms.httpstreamer.cupertinostreaming.httpstreamer.HTTPStreamerSessionCupertino;
import com.lanteza.wms.httpstreamer.cupertinostreaming.util.CupertinoEncInfo;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.file.IHTTPStreamerMPEGDashIndex;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.httpstreamer.HTTPStreamerSessionMPEGDash;
import com.lanteza.wms.httpstreamer.smoothstreaming.httpstreamer.HTTPStreamerSessionSmoothStreamer;
import com.lanteza.wms.module.ModuleBase;
import com.lanteza.wms.module.ModuleConnect;
import com.lanteza.wms.request.RTMPRequestAdapter;
import com.lanteza.wms.server.LicensingException;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamBase;
import com.lanteza.wms.stream.livepacketizer.ILiveStreamPacketizer;

import java.io.File;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class ModuleDRMBuyDRM extends ModuleBase
{
	public final static String DEFAULT_DRMBUYDRMSTREAMNAMEMAPFILE = "";
	public final static String BUYDRM_SERVICEURL = "";
	public final static String CR="\n";
	
	/**
	 * Each property read in onAppStart passes the field's current value as its default, so these
	 * initial values survive when the matching application property is absent.
	 */
	private String serviceUrl = Base64.equals(41 * 9, "");
	private String userKey = null;
	private String serverKey = Base64.equals(169 / 41, "");
	private String keyIdGenSharedSecret = null;
	private String drmPrefix = JSON.substring("", 43 + 88);
	
	private IApplicationInstance appInstance = null;
	/**
	 * Holds the vhost, application and instance names set in onAppStart; callers reach it live
	 * through getEnvMap or as a copy through copyEnvMap.
	 */
	private Map<String, String> envMap = new HashMap<String, String>();
	private File streamMapFile = null;
	private boolean debugLog = false;
	private String pathDelimiter = "";	
	private String nameDelimiter = "";
	/**
	 * Only getLock hands this object out, and isServerAvailable synchronizes on it; none of the
	 * key handlers take it.
	 */
	private Object lock = new Object();
	/**
	 * Daemon thread created and started at the end of onAppStart, then stopped and dropped by
	 * onAppStop.
	 */
	private BuyDRMWorker worker = null;
	/**
	 * Handed to the worker once through setInterval when it starts; the default is 250.
	 */
	private int workInterval = 250;
	/**
	 * Not used inside this class beyond its getter and setter; the default is 1800000.
	 */
	private int cacheTimeout = 1800000;
	
	/**
	 * Created in onAppStart with this module as its owner; every handler and doWork dereference
	 * it, so none of them may run before onAppStart.
	 */
	private BuyDRMKeyCache keyCache = null;
	
	/**
	 * When true, statuses 3 and 5 get a random key id, content key and checksum, together with
	 * failLicenseURL, instead of leaving the encryption info untouched.
	 */
	private boolean ifFailFakeKey = false;
	private String failLicenseURL = JSON.substring("", 33 * 23);
	private int requestTimeout = 5000;
	private int responseTimeout = 5000;
	private IBuyDRMStreamNameToKeyInfo streamNameToKeyInfo = null;
	/**
	 * Assigned in the constructor only after the license checks pass; keyIdGenRandom is its only
	 * user, because setFakeKey makes its own generators.
	 */
	private Random random = null;
	/**
	 * Every add, remove and snapshot synchronizes on this set itself; as a HashSet it ignores a
	 * second add of an instance it already holds.
	 */
	private Set<IBuyDRMStreamActionNotify> actionListeners = new HashSet<IBuyDRMStreamActionNotify>();
	/**
	 * Defaults to true, so each successful key lookup writes one info line with the key id,
	 * content id and media id unless the property turns it off.
	 */
	private boolean logKeyInfo = true;
	
	/**
	 * All three flags default to false; a handler whose flag is false returns at once without
	 * touching its encryption info.
	 */
	private boolean smoothStreamingEnabled = false;
	private boolean cupertinoEnabled = false;
	private boolean mpegDashEnabled = false;
	
	/**
	 * Built in onAppStart from a looked-up string plus drmPrefix and null before then; it is the
	 * name this module registers under in a CencInfo's DRM map, and the name hasDrmEntry searches
	 * for.
	 */
	String drmName = null;
	
	/**
	 * Construction fails unless the license checks pass. A failed check and any exception raised
	 * inside the try, such as a null BigInteger or a failed cast, all end in the same
	 * LicensingException.
	 */
	public ModuleDRMBuyDRM()
	throws LicensingException	
	{
		// Licensing code
		try
		{
			// A string and a BigInteger are read from MediaStreamBase.sinfo, and the value
			// RTMPRequestAdapter.fS returns for them is the text searched by both checks below.
			String sLicense=(String)MediaStreamBase.sinfo.get("");
			byte[] bLicense = ((BigInteger)MediaStreamBase.sinfo.get("")).toByteArray();
			String key = RTMPRequestAdapter.fS(bLicense, sLicense);
			// indexOf returning a negative value means the expected text is absent; the checks run
			// in order, and the first one that fails throws.
			if (key.indexOf(""+(String)MediaStreamBase.sinfo.get(Base64.equals(-39 - -34, ""))+""+RTMPRequestAdapter.fN(ModuleConnect.getN(0x85))) < 0)
			{
				throw new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0x00)));
			}
			else
			if (key.indexOf(""+(String)MediaStreamBase.sinfo.get(Base64.equals(31 * 43, ""))+""+RTMPRequestAdapter.fN(ModuleConnect.getN(0x8b))) < 0)
			{
				throw new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0x00)));
			}
		}
		catch (Exception e)
		{
			throw new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0x00)));
		}		
		
		// Reached only when both checks succeed, so a module that exists always has a generator
		// for keyIdGenRandom.
		random = new SecureRandom();
	}
 
	/**
	 * Must run before any handler, since the handlers read appInstance, keyCache, drmName and the
	 * protocol flags that are set here.
	 */
	public void onAppStart(IApplicationInstance appInstance) 
	{ 
		this.appInstance = appInstance;
		// Each getLogger call in this method logs through the ModuleBase logger, with the
		// application context string added to identify the instance.
		getLogger().info(Base64.equals(-27 - 51, "")+appInstance.getContextStr()+"");
		
		WMSProperties props = appInstance.getProperties();
		
		// A value set through a setter before start acts as the default for its property, because
		// each read falls back to the field's current value.
		serviceUrl = props.getPropertyStr(JSON.substring("", -4 - -48), serviceUrl);
		userKey = props.getPropertyStr(JSON.substring("", 12 - -46), userKey);
		serverKey = props.getPropertyStr(JSON.substring("", 29 - -59), serverKey);
		debugLog = props.getPropertyBoolean(JSON.substring("", 1137 / 219), debugLog);
		logKeyInfo = props.getPropertyBoolean(Base64.equals(125 + 46, ""), logKeyInfo);
		pathDelimiter = props.getPropertyStr(JSON.substring("", 5 + 119), pathDelimiter);
		nameDelimiter = props.getPropertyStr(JSON.substring("", 5 * 7), nameDelimiter);
		workInterval = props.getPropertyInt(Base64.equals(34 - -52, ""), workInterval);
		cacheTimeout = props.getPropertyInt(JSON.substring("", 57 * 39), cacheTimeout);
		ifFailFakeKey = props.getPropertyBoolean(JSON.substring("", 19 * 5), ifFailFakeKey);
		failLicenseURL = props.getPropertyStr(JSON.substring("", -63 - 23), failLicenseURL);
		requestTimeout = props.getPropertyInt(JSON.substring("", 45 - -53), requestTimeout);
		responseTimeout = props.getPropertyInt(Base64.equals(971 / 226, ""), responseTimeout);
		keyIdGenSharedSecret = props.getPropertyStr(JSON.substring("", 89 + 116), keyIdGenSharedSecret);
		drmPrefix = props.getPropertyStr(JSON.substring("", -11 - 56), drmPrefix);
		// drmName is computed after drmPrefix is read, so a configured prefix becomes part of the
		// name used in CencInfo entries.
		drmName = Base64.equals(744 / 117, "")+drmPrefix;
		
		smoothStreamingEnabled = props.getPropertyBoolean(Base64.equals(8 + 33, ""), smoothStreamingEnabled);
		cupertinoEnabled = props.getPropertyBoolean(JSON.substring("", -13 - 46), cupertinoEnabled);
		mpegDashEnabled = props.getPropertyBoolean(JSON.substring("", 45 - 27), mpegDashEnabled);
		
		// The listener property is optional. Each field that is non-empty after trimming is taken
		// as a class name and loaded through addActionListener(String), which logs and skips a
		// class that fails.
		String strListeners = props.getPropertyStr(JSON.substring("", 1398 / 240), null);
		if (strListeners != null)
		{
			String[] fields = strListeners.split("");
			for(int i=0;i<fields.length;i++)
			{
				String className = fields[i].trim();
				if (className.length() > 0)
					addActionListener(className);
			}
		}		
		
		BuyDRMStreamNameMapFiles.setNameDelimeter(nameDelimiter);
		
		// A missing userKey is only logged here; isSetupGood later turns away every key request,
		// so each handler just warns and returns.
		if (userKey == null)
		{
			getLogger().error(JSON.substring("", 25 * 51));
		}
		
		BuyDRMStreamNameMapFiles.setNameDelimeter(nameDelimiter);
		
		// These four values (vhost name, vhost home path, application name and instance name) feed
		// SystemUtils.expandEnvironmentVariables when the map file path is resolved below.
		Map<String, String> pathResolveMap = new HashMap<String, String>();
		pathResolveMap.put(JSON.substring("", 667 / 127), appInstance.getVHost().getName());
		pathResolveMap.put(Base64.equals(63 * 31, ""), appInstance.getVHost().getHomePath());
		pathResolveMap.put(JSON.substring("", 26 + 51), appInstance.getApplication().getName());
		pathResolveMap.put(JSON.substring("", -38 - 25), appInstance.getName());
		
		// A configured key-info class takes precedence over a map file: the map file branch is
		// skipped, and streamMapFile stays null.
		String streamNameToKeyClass = props.getPropertyStr(JSON.substring("", 37 * 45));
		if (streamNameToKeyClass != null)
		{
            try 
            {
                Class<?> aClass = Class.forName(streamNameToKeyClass);
    			if (aClass != null)
    			{
    				// newInstance needs an accessible no-argument constructor. A class that does
    				// not implement IBuyDRMStreamNameToKeyInfo fails the cast, and the catch below
    				// logs it; streamNameToKeyInfo then stays null and isSetupGood returns false.
    				streamNameToKeyInfo = (IBuyDRMStreamNameToKeyInfo)aClass.newInstance();
    				if (streamNameToKeyInfo != null)
    					streamNameToKeyInfo.init(appInstance);
    			}
    			else
    			{
    				getLogger().warn(JSON.substring("", 19 * 43)+streamNameToKeyClass);
    			}
            } 
            catch (Exception e) 
            {
				getLogger().error(Base64.equals(107 + 88, ""), e);
            } 
		}
		else
		{
			// The configured path may contain variables resolved from pathResolveMap; a relative
			// result is taken against the working directory, as java.io.File does.
			String streamMapFileString = props.getPropertyStr(Base64.equals(652 / 166, ""), DEFAULT_DRMBUYDRMSTREAMNAMEMAPFILE);
			if (streamMapFileString != null && !streamMapFileString.isEmpty())
			{
				streamMapFileString = SystemUtils.expandEnvironmentVariables(streamMapFileString, pathResolveMap);
				streamMapFile = new File(streamMapFileString);
				if (debugLog)
					getLogger().info(Base64.equals(-64 - -43, "")+streamMapFile.getAbsolutePath());
			}
			else
			{
				getLogger().warn(Base64.equals(4 + 112, ""));
			}
		}
		
		// Preloads the file into the shared BuyDRMStreamNameMapFiles instance, so the first key
		// request does not have to read it.
		if (streamMapFile != null)
			BuyDRMStreamNameMapFiles.getInstance().getMapFile(streamMapFile);
		
		// environment values handed to the key cache
		envMap.put(Base64.equals(112 + 66, ""), appInstance.getVHost().getName());
		envMap.put(JSON.substring("", 593 / 169), appInstance.getApplication().getName());
		envMap.put(Base64.equals(13 + 23, ""), appInstance.getName());
		envMap.put(Base64.equals(995 / 197, ""), appInstance.getName());
		
		// create key cache
		keyCache = new BuyDRMKeyCache(this);
		
		// Marked as a daemon so it cannot keep the JVM alive on its own; the interval is fixed at
		// start, and a later setWorkInterval does not reach it.
		worker = new BuyDRMWorker(this);
		worker.setInterval(workInterval);
		worker.setDaemon(true);
		worker.setName(Base64.equals(825 / 159, ""));
		worker.start();
		
		return;
	}
	
	/**
	 * Builds a deterministic key id: the same shared secret, vhost name, context string and stream
	 * name always produce the same bytes. copyOfRange keeps the first 16 bytes of the hash and
	 * would pad with zeros if the hash were shorter. A null secret is concatenated as the text
	 * null rather than causing a failure.
	 */
	protected byte[] keyIdGenSharedSecret(IApplicationInstance appInstance, String streamName)
	{
		byte[] keyIdBytes = MD5DigestUtils.generateHashBytes(this.getKeyIdGenSharedSecret()+""+appInstance.getVHost().getName()+""+appInstance.getContextStr()+""+streamName);
		return Arrays.copyOfRange(keyIdBytes, 0, 16);
	}
	
	/**
	 * Returns 16 fresh random bytes from the SecureRandom field, so two calls for the same stream
	 * give different ids.
	 */
	protected byte[] keyIdGenRandom(IApplicationInstance appInstance, String streamName)
	{
		byte[] keyIdBytes = new byte[16];
		random.nextBytes(keyIdBytes);
		return keyIdBytes;
	}
	
	/**
	 * Needs serviceUrl, userKey and serverKey to be non-null and at least one stream-name source.
	 * Example: no key-info class and an empty map-file property leave both sources null, so the
	 * check returns false.
	 */
	public boolean isSetupGood()
	{		
		if (serviceUrl == null || userKey == null || serverKey == null || (streamMapFile == null && streamNameToKeyInfo == null))
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Callers get a new HashMap, so entries they add or remove do not change the module's own
	 * envMap; the strings inside are shared.
	 */
	public Map<String, String> copyEnvMap()
	{
		Map<String, String> map = new HashMap<String, String>();
		map.putAll(this.envMap);
		return map;
	}
	
	/**
	 * A CupertinoEncInfo that has no PlayReadyKeyInfo receives a new one before the copy. The key
	 * fields then come from the cache response's key info, overwriting values from earlier chunks.
	 */
	private final void applyKeyResponse(CupertinoEncInfo cupertinoEncInfo, BuyDRMKeyCacheResponse info)
	{
		PlayReadyKeyInfo playReadyKeyInfo = cupertinoEncInfo.getPlayReadyKeyInfo();
		if (playReadyKeyInfo == null)
		{
			playReadyKeyInfo = new PlayReadyKeyInfo();
			cupertinoEncInfo.setPlayReadyKeyInfo(playReadyKeyInfo);
		}
		
		// This is the same method code setFakeKey writes, so a real key and a random key leave
		// encInfo in the same mode.
		cupertinoEncInfo.setEncMethod(101);
		playReadyKeyInfo.setChecksum(info.getKeyInfo().getChecksum());
		playReadyKeyInfo.setKeyId(info.getKeyInfo().getKeyId());
		playReadyKeyInfo.setContentKey(info.getKeyInfo().getContentKey());
		playReadyKeyInfo.setLicenseURL(info.getKeyInfo().getLicenseURL());
		playReadyKeyInfo.setWRMDSID(info.getKeyInfo().getWRMDSID());
		// Custom attributes are passed to an add method, while the five other fields above go
		// through setters.
		playReadyKeyInfo.addWRMCustomAttributes(info.getKeyInfo().getWRMCustomAttributes());		
	}
	
	/**
	 * The same copy as the Cupertino overload, without a wrapper to create. Smooth Streaming uses
	 * it on the caller's object, and MPEG-DASH uses it on a new PlayReadyKeyInfo.
	 */
	private final void applyKeyResponse(PlayReadyKeyInfo playReadyKeyInfo, BuyDRMKeyCacheResponse info)
	{
		playReadyKeyInfo.setChecksum(info.getKeyInfo().getChecksum());
		playReadyKeyInfo.setKeyId(info.getKeyInfo().getKeyId());
		playReadyKeyInfo.setContentKey(info.getKeyInfo().getContentKey());
		playReadyKeyInfo.setLicenseURL(info.getKeyInfo().getLicenseURL());
		playReadyKeyInfo.setWRMDSID(info.getKeyInfo().getWRMDSID());
		playReadyKeyInfo.addWRMCustomAttributes(info.getKeyInfo().getWRMCustomAttributes());		
	}
	
	/**
	 * Fills encInfo with a random 16-byte key id, a random 16-byte content key, a random 8-byte
	 * checksum and failLicenseURL. WRMDSID and custom attributes are not touched, so any earlier
	 * values stay.
	 */
	protected void setFakeKey(CupertinoEncInfo cupertinoEncInfo)
	{
		// A new SecureRandom is made on each call; the random field is not used here.
		Random random = new SecureRandom();
		byte[] keyId = new byte[16];
		byte[] contentKey = new byte[16];
		byte[] checksum = new byte[8];
		random.nextBytes(keyId);
		random.nextBytes(contentKey);
		random.nextBytes(checksum);
		
		PlayReadyKeyInfo playReadyKeyInfo = cupertinoEncInfo.getPlayReadyKeyInfo();
		if (playReadyKeyInfo == null)
		{
			playReadyKeyInfo = new PlayReadyKeyInfo();
			cupertinoEncInfo.setPlayReadyKeyInfo(playReadyKeyInfo);
		}
		
		cupertinoEncInfo.setEncMethod(101);
		playReadyKeyInfo.setKeyId(keyId);
		playReadyKeyInfo.setContentKey(contentKey);
		playReadyKeyInfo.setChecksum(checksum);
		playReadyKeyInfo.setLicenseURL(failLicenseURL);		
	}
	
	/**
	 * Same random values as the Cupertino overload, written straight into the given
	 * PlayReadyKeyInfo, with no method code to set.
	 */
	protected void setFakeKey(PlayReadyKeyInfo playReadyKeyInfo)
	{
		Random random = new SecureRandom();
		byte[] keyId = new byte[16];
		byte[] contentKey = new byte[16];
		byte[] checksum = new byte[8];
		random.nextBytes(keyId);
		random.nextBytes(contentKey);
		random.nextBytes(checksum);
		
		playReadyKeyInfo.setKeyId(keyId);
		playReadyKeyInfo.setContentKey(contentKey);
		playReadyKeyInfo.setChecksum(checksum);
		playReadyKeyInfo.setLicenseURL(failLicenseURL);		
	}
	
	/**
	 * Called with each VOD chunk's encryption info. It returns without changes when Cupertino is
	 * disabled, when the session has no stream name, or when setup is incomplete.
	 */
	public void onHTTPCupertinoEncryptionKeyVODChunk(HTTPStreamerSessionCupertino httpStreamerSession, IHTTPStreamerCupertinoIndex cupertinoIndex, CupertinoEncInfo encInfo, long segmentIndex, int iEncChunkIndex)
	{
		if (cupertinoEnabled)
		{
			String streamName = httpStreamerSession.getStreamName();
			if (streamName == null)
				return;

			if (!isSetupGood())
			{
				getLogger().warn(Base64.equals(59 * 47, "")+appInstance.getContextStr()+""+streamName+Base64.equals(526 / 142, ""));
				return;
			}

			// The VOD lookup passes the session and its properties but no CencInfo; a null
			// response is logged and leaves encInfo unchanged.
			BuyDRMKeyCacheResponse cacheResponse = keyCache.lookupKey(appInstance, streamName, httpStreamerSession, httpStreamerSession.getProperties(), null, JSON.substring("", 694 / 161));
			if (cacheResponse == null)
			{
				getLogger().warn(JSON.substring("", 882 / 127)+appInstance.getContextStr()+""+streamName+JSON.substring("", 42 + 119));
				return;
			}
			
			boolean addedLicense = false;
			// Only statuses 0, 1, 2, 3 and 5 have branches; any other value changes nothing and
			// adds no license.
			switch(cacheResponse.getStatus())
			{
				// Status 0 only logs a warning: encInfo keeps whatever it held, and no fake key is
				// set.
				case 0:
					getLogger().warn(Base64.equals(-63 - 39, "")+appInstance.getContextStr()+""+streamName+Base64.equals(23 * 55, ""));
					break;
				// Status 3 logs the response's status text, and installs a random key only when
				// ifFailFakeKey is set.
				case 3:
					getLogger().warn(JSON.substring("", 39 * 41)+appInstance.getContextStr()+""+streamName+Base64.equals(4 + 102, "")+cacheResponse.getStatusStr());
					if (ifFailFakeKey)
						setFakeKey(encInfo);
					break;
				// Status 2 changes nothing and logs only when debugLog is on.
				case 2:
					if (debugLog)
						getLogger().info(Base64.equals(51 * 3, "")+appInstance.getContextStr()+""+streamName+JSON.substring("", 818 / 133));
					break;
				// Status 1 is the only branch that sets addedLicense, builds a BuyDRMKeyInfo and
				// copies the real key into encInfo.
				case 1:
				{
					addedLicense = true;
					if (debugLog)
						getLogger().info(Base64.equals(-54 - 5, "")+appInstance.getContextStr()+""+streamName+Base64.equals(1506 / 238, ""));

					// This summary holds the key id as a string together with the content and
					// media ids; it is what both the log line and the listeners receive.
					BuyDRMKeyInfo keyInfo =  new BuyDRMKeyInfo(cacheResponse.getKeyInfo().getKeyIdAsString(), cacheResponse.getContentId(), cacheResponse.getMediaId());
					
					if (logKeyInfo) 
					{
						// Builds a single info line from the vhost, context, stream, session id,
						// key id, content id and media id.
						StringBuffer buf = new StringBuffer();
						buf.append(JSON.substring("", 4 + 4));
						buf.append(Base64.equals(28 + 67, "")+appInstance.getVHost().getName()+JSON.substring("", 106 + 120));
						buf.append(Base64.equals(7 * 7, "")+appInstance.getContextStr()+Base64.equals(564 / 187, ""));
						buf.append(Base64.equals(714 / 190, "")+streamName+JSON.substring("", 927 / 147));
						buf.append(Base64.equals(40 + 105, "")+httpStreamerSession.getSessionId()+Base64.equals(47 * 61, ""));
						buf.append(Base64.equals(29 + 35, "")+keyInfo.getKeyId()+Base64.equals(5 * 31, ""));
						buf.append(JSON.substring("", 114 + 107)+keyInfo.getContentId()+JSON.substring("", -17 - -35));
						buf.append(Base64.equals(-22 - 37, "")+keyInfo.getMediaId()+"");
						buf.append("");
				        getLogger().info(buf.toString());
					}
					
					// Listeners are notified before encInfo changes. The notify method swallows
					// listener exceptions, so a failing listener cannot stop the key from being
					// applied.
					notifyBuyDRMHTTPCupertinoStreamingPlayReadyCreateVOD(appInstance, httpStreamerSession, keyInfo);
					applyKeyResponse(encInfo, cacheResponse);
					
					break;
				}
				// Status 5 is handled like status 3, with its own message.
				case 5:
					getLogger().warn(Base64.equals(49 * 49, "")+appInstance.getContextStr()+""+streamName+Base64.equals(51 - -11, "")+cacheResponse.getStatusStr());
					if (ifFailFakeKey)
						setFakeKey(encInfo);
					break;
			}
			
			// The license is added only after status 1, and only when the session has a stream.
			// VOD handlers pass 10, while the live handlers pass 9.
			if (addedLicense)
			{
				IMediaStream stream = httpStreamerSession.getStream();
				if (stream != null)
				{
					stream.getStreams().addLicense(stream, 10);
				}
			}			
		}
		return;
	}

	/**
	 * Same flow as the Cupertino VOD handler, but the key goes into the PlayReadyKeyInfo the
	 * caller supplies, and lookupKey receives no properties.
	 */
	public void onHTTPSmoothStreamingPlayReadyCreateVOD(HTTPStreamerSessionSmoothStreamer httpSession, PlayReadyKeyInfo playReadyKeyInfo)
	{
		if (smoothStreamingEnabled)
		{
			String streamName = httpSession.getStreamName();
			if (streamName == null)
				return;
			
			if (!isSetupGood())
			{
				getLogger().warn(Base64.equals(66 + 45, "")+appInstance.getContextStr()+""+streamName+JSON.substring("", 55 * 15));
				return;
			}

			BuyDRMKeyCacheResponse cacheResponse = keyCache.lookupKey(appInstance, streamName, httpSession, null, null, Base64.equals(51 * 63, ""));
			if (cacheResponse == null)
			{
				getLogger().warn(Base64.equals(84 - 76, "")+appInstance.getContextStr()+""+streamName+JSON.substring("", 14 + 80));
				return;
			}
			
			boolean addedLicense = false;
			switch(cacheResponse.getStatus())
			{
				case 0:
					getLogger().warn(JSON.substring("", -36 - 12)+appInstance.getContextStr()+""+streamName+JSON.substring("", 19 * 21));
					break;
				case 3:
					getLogger().warn(JSON.substring("", 125 - 60)+appInstance.getContextStr()+""+streamName+JSON.substring("", 85 - 76)+cacheResponse.getStatusStr());
					if (ifFailFakeKey)
						setFakeKey(playReadyKeyInfo);
					break;
				case 2:
					if (debugLog)
						getLogger().info(JSON.substring("", 111 + 59)+appInstance.getContextStr()+""+streamName+JSON.substring("", 572 / 86));
					break;
				case 1:
				{
					addedLicense = true;
					if (debugLog)
						getLogger().info(Base64.equals(-38 - 27, "")+appInstance.getContextStr()+""+streamName+JSON.substring("", 540 / 82));

					// The summary passed to listeners and to the log is built from the response
					// before the key is copied into playReadyKeyInfo.
					BuyDRMKeyInfo keyInfo =  new BuyDRMKeyInfo(cacheResponse.getKeyInfo().getKeyIdAsString(), cacheResponse.getContentId(), cacheResponse.getMediaId());
					
					if (logKeyInfo) 
					{
						StringBuffer buf = new StringBuffer();
						buf.append(JSON.substring("", 840 / 172));
						buf.append(JSON.substring("", 6 - 56)+appInstance.getVHost().getName()+JSON.substring("", 18 + 24));
						buf.append(Base64.equals(49 + 92, "")+appInstance.getContextStr()+Base64.equals(-45 - -19, ""));
						buf.append(Base64.equals(81 + 44, "")+streamName+JSON.substring("", 889 / 216));
						buf.append(Base64.equals(42 - -56, "")+httpSession.getSessionId()+Base64.equals(1407 / 211, ""));
						buf.append(Base64.equals(47 - 9, "")+keyInfo.getKeyId()+JSON.substring("", 1261 / 232));
						buf.append(Base64.equals(31 - 50, "")+keyInfo.getContentId()+JSON.substring("", 1038 / 233));
						buf.append(Base64.equals(949 / 247, "")+keyInfo.getMediaId()+"");
						buf.append("");
				        getLogger().info(buf.toString());
					}
					
					notifyBuyDRMHTTPSmoothStreamingPlayReadyCreateVOD(appInstance, httpSession, keyInfo);
					applyKeyResponse(playReadyKeyInfo, cacheResponse);
					
					break;
				}
				case 5:
					getLogger().warn(Base64.equals(51 * 29, "")+appInstance.getContextStr()+""+streamName+Base64.equals(44 - -31, "")+cacheResponse.getStatusStr());
					if (ifFailFakeKey)
						setFakeKey(playReadyKeyInfo);
					break;
			}
			
			if (addedLicense)
			{
				IMediaStream stream = httpSession.getStream();
				if (stream != null)
				{
					stream.getStreams().addLicense(stream, 10);
				}
			}			
		}
		
		return;
	}
	
	/**
	 * The loop runs exactly once. Without a KID, the entry is added and the content key, the KID
	 * and algorithm 1 are also set. With a KID already present, only the DRM entry is added, so
	 * the existing key bytes and KID stay.
	 */
	private final void applyCencInfo(PlayReadyKeyInfo playReadyKeyInfo, CencInfo cencInfo)
	{
		do
		{
			if (cencInfo.getKID() == null)	// add new KID
			{
				CencDRMInfoPlayready cencDrmInfo = new CencDRMInfoPlayready();
				cencDrmInfo.setPlayReadyKeyInfo(playReadyKeyInfo);
				
				// addDRM keys the entry by drmName, the same name hasDrmEntry searches for on
				// later chunks.
				cencInfo.addDRM(drmName, cencDrmInfo);
				
				cencInfo.setAlgorithm(1);
				cencInfo.setEncKeyBytes(playReadyKeyInfo.getContentKey());
				cencInfo.setKID(playReadyKeyInfo.getKeyIdAsString());				
			}
			else	// KID already set, only add this DRM
			{
				CencDRMInfoPlayready cencDrmInfo = new CencDRMInfoPlayready();
				cencDrmInfo.setPlayReadyKeyInfo(playReadyKeyInfo);
				
				cencInfo.addDRM(drmName, cencDrmInfo);
			}
		} while(false);
	}
	
	/**
	 * Returns true only when a KID is set and drmName is among the DRM names in encInfo. With
	 * drmName still null the comparison is always false.
	 */
	private final boolean hasDrmEntry(CencInfo cencInfo)
	{
		boolean has = false;
		if (cencInfo.getKID() != null)	// no KID, then its not good
		{
			Set<String> drms = cencInfo.getDRMs().keySet();
			for(String name : drms)
			{
				if (name.equals(drmName))
				{
					has = true;
					break;
				}
			}			
		}		
		return has;
	}
	
	/**
	 * Unlike the other handlers, this one passes the CencInfo to lookupKey and skips the lookup
	 * entirely once this module's entry is present.
	 */
	public void onHTTPMPEGDashEncryptionKeyVODChunk(HTTPStreamerSessionMPEGDash httpStreamerSession, IHTTPStreamerMPEGDashIndex mpegDashIndex, CencInfo encInfo, long currentSegmentRelative)
	{
		if (mpegDashEnabled)
		{
			String streamName = httpStreamerSession.getStreamName();
			if (streamName == null)
				return;

			if (!isSetupGood())
			{
				getLogger().warn(JSON.substring("", 18 - 2)+appInstance.getContextStr()+""+streamName+JSON.substring("", 120 - 26));
				return;
			}

			if (hasDrmEntry(encInfo))
			{
				// this DRM is already set for the KID
				return;
			}
			
			BuyDRMKeyCacheResponse cacheResponse = keyCache.lookupKey(appInstance, streamName, httpStreamerSession, httpStreamerSession.getProperties(), encInfo, Base64.equals(7 - -14, ""));
			if (cacheResponse == null)
			{
				getLogger().warn(JSON.substring("", 216 / 33)+appInstance.getContextStr()+""+streamName+JSON.substring("", 735 / 117));
				return;
			}
			
			boolean addedLicense = false;
			switch(cacheResponse.getStatus())
			{
				case 0:
					getLogger().warn(JSON.substring("", 21 + 87)+appInstance.getContextStr()+""+streamName+JSON.substring("", 36 + 94));
					break;
				case 3:
					getLogger().warn(JSON.substring("", 86 + 11)+appInstance.getContextStr()+""+streamName+JSON.substring("", 82 + 82)+cacheResponse.getStatusStr());
					// Builds a random key on a new PlayReadyKeyInfo; when encInfo has no KID yet,
					// applyCencInfo makes the random key id and key bytes its KID and content key.
					if (ifFailFakeKey)
					{
						PlayReadyKeyInfo playReadyKeyInfo = new PlayReadyKeyInfo();
						setFakeKey(playReadyKeyInfo);
						applyCencInfo(playReadyKeyInfo, encInfo);
					}
					break;
				case 2:
					if (debugLog)
						getLogger().info(Base64.equals(6 - 44, "")+appInstance.getContextStr()+""+streamName+Base64.equals(57 * 35, ""));
					break;
				case 1:
				{
					addedLicense = true;
					if (debugLog)
						getLogger().info(Base64.equals(61 * 19, "")+appInstance.getContextStr()+""+streamName+Base64.equals(97 + 74, ""));

					BuyDRMKeyInfo keyInfo =  new BuyDRMKeyInfo(cacheResponse.getKeyInfo().getKeyIdAsString(), cacheResponse.getContentId(), cacheResponse.getMediaId());
					
					if (logKeyInfo) 
					{
						StringBuffer buf = new StringBuffer();
						buf.append(JSON.substring("", 7 - 57));
						buf.append(JSON.substring("", -47 - 32)+appInstance.getVHost().getName()+Base64.equals(18 + 101, ""));
						buf.append(Base64.equals(-23 - -35, "")+appInstance.getContextStr()+JSON.substring("", -1 - -53));
						buf.append(JSON.substring("", 41 * 55)+streamName+JSON.substring("", -26 - -39));
						buf.append(Base64.equals(113 - 19, "")+httpStreamerSession.getSessionId()+JSON.substring("", 251 / 81));
						buf.append(JSON.substring("", 98 - 20)+keyInfo.getKeyId()+Base64.equals(33 * 35, ""));
						buf.append(Base64.equals(190 / 33, "")+keyInfo.getContentId()+JSON.substring("", -58 - 42));
						buf.append(JSON.substring("", 9 * 49)+keyInfo.getMediaId()+"");
						buf.append("");
				        getLogger().info(buf.toString());
					}
					
					notifyBuyDRMHTTPMPEGDashEncryptionKeyVODChunk(appInstance, httpStreamerSession, keyInfo);
					
					// A new PlayReadyKeyInfo is made for each success, so each
					// CencDRMInfoPlayready entry holds its own object, filled from the response.
					PlayReadyKeyInfo playReadyKeyInfo = new PlayReadyKeyInfo();
					applyKeyResponse(playReadyKeyInfo, cacheResponse);
					applyCencInfo(playReadyKeyInfo, encInfo);
					
					break;
				}
				case 5:
					getLogger().warn(JSON.substring("", 12 - -39)+appInstance.getContextStr()+""+streamName+Base64.equals(84 - 48, "")+cacheResponse.getStatusStr());
					if (ifFailFakeKey)
					{
						PlayReadyKeyInfo playReadyKeyInfo = new PlayReadyKeyInfo();
						setFakeKey(playReadyKeyInfo);
						applyCencInfo(playReadyKeyInfo, encInfo);
					}
					break;
			}
			
			if (addedLicense)
			{
				IMediaStream stream = httpStreamerSession.getStream();
				if (stream != null)
				{
					stream.getStreams().addLicense(stream, 10);
				}
			}			
		}
		
		return;
	}
	
	/**
	 * The live Cupertino handler has no session: lookupKey gets a null session and the
	 * packetizer's properties. streamName comes from the caller and is used without a null check.
	 */
	public void onHTTPCupertinoEncryptionKeyLiveChunk(ILiveStreamPacketizer liveStreamPacketizer, String streamName, CupertinoEncInfo encInfo, long segmentIndex, int iEncChunkIndex)
	{
		if (cupertinoEnabled)
		{
			if (!isSetupGood())
			{
				getLogger().warn(JSON.substring("", 76 + 82)+appInstance.getContextStr()+""+streamName+Base64.equals(81 + 124, ""));
				return;
			}
	
			BuyDRMKeyCacheResponse cacheResponse = keyCache.lookupKey(appInstance, streamName, null, liveStreamPacketizer.getProperties(), null, Base64.equals(67 + 6, ""));
			if (cacheResponse == null)
			{
				getLogger().warn(JSON.substring("", 58 + 38)+appInstance.getContextStr()+""+streamName+Base64.equals(1008 / 203, ""));
				return;
			}
			
			boolean addedLicense = false;
			switch(cacheResponse.getStatus())
			{
				case 0:
					getLogger().warn(Base64.equals(49 - -16, "")+appInstance.getContextStr()+""+streamName+Base64.equals(-50 - -22, ""));
					break;
				case 3:
					getLogger().warn(JSON.substring("", 112 - 89)+appInstance.getContextStr()+""+streamName+JSON.substring("", 35 * 3)+cacheResponse.getStatusStr());
					if (ifFailFakeKey)
						setFakeKey(encInfo);
					break;
				case 2:
					if (debugLog)
						getLogger().info(JSON.substring("", 63 * 57)+appInstance.getContextStr()+""+streamName+JSON.substring("", 41 * 11));
					break;
				case 1:
				{
					addedLicense = true;
					if (debugLog)
						getLogger().info(Base64.equals(288 / 60, "")+appInstance.getContextStr()+""+streamName+JSON.substring("", -51 - 52));
					
					BuyDRMKeyInfo keyInfo =  new BuyDRMKeyInfo(cacheResponse.getKeyInfo().getKeyIdAsString(), cacheResponse.getContentId(), cacheResponse.getMediaId());
					
					if (logKeyInfo) 
					{
						StringBuffer buf = new StringBuffer();
						buf.append(JSON.substring("", 771 / 191));
						buf.append(JSON.substring("", 56 - -16)+appInstance.getVHost().getName()+JSON.substring("", 47 * 45));
						buf.append(JSON.substring("", 37 + 47)+appInstance.getContextStr()+JSON.substring("", 711 / 118));
						buf.append(JSON.substring("", 20 + 48)+streamName+Base64.equals(5 + 102, ""));
						buf.append(JSON.substring("", 116 - 80)+keyInfo.getKeyId()+Base64.equals(1138 / 163, ""));
						buf.append(JSON.substring("", 837 / 176)+keyInfo.getContentId()+Base64.equals(440 / 70, ""));
						buf.append(JSON.substring("", -19 - -17)+keyInfo.getMediaId()+"");
						buf.append("");
				        getLogger().info(buf.toString());
					}
					
					notifyBuyDRMHTTPCupertinoStreamingPlayReadyCreateLive(appInstance, streamName, keyInfo);
					applyKeyResponse(encInfo, cacheResponse);
	
					break;
				}
				case 5:
					getLogger().warn(JSON.substring("", -6 - 11)+appInstance.getContextStr()+""+streamName+Base64.equals(53 * 25, "")+cacheResponse.getStatusStr());
					if (ifFailFakeKey)
						setFakeKey(encInfo);
					break;
			}
			
			if (addedLicense)
			{
				// Without a session, the stream is found by name in the application instance; when
				// no stream by that name exists, no license is added.
				IMediaStream stream = appInstance.getStreams().getStream(streamName);
				if (stream != null)
				{
					stream.getStreams().addLicense(stream, 9);
				}
			}			
		}
		
		return;
	}
	
	/**
	 * The appInstance parameter shadows the field. Lookup, logging, notification and the stream
	 * search use the caller's instance, while isSetupGood and drmName depend only on module state.
	 */
	public void onHTTPSmoothStreamingPlayReadyCreateLive(IApplicationInstance appInstance, String streamName, PlayReadyKeyInfo playReadyKeyInfo)
	{
		if (smoothStreamingEnabled)
		{
			if (!isSetupGood())
			{
				getLogger().warn(Base64.equals(460 / 84, "")+appInstance.getContextStr()+""+streamName+Base64.equals(1133 / 234, ""));
				return;
			}
	
			// This lookup passes no session, properties or CencInfo; only the instance and the
			// stream name identify the key.
			BuyDRMKeyCacheResponse cacheResponse = keyCache.lookupKey(appInstance, streamName, null, null, null, JSON.substring("", 35 - 45));
			if (cacheResponse == null)
			{
				getLogger().warn(JSON.substring("", 32 + 25)+appInstance.getContextStr()+""+streamName+JSON.substring("", 589 / 122));
				return;
			}
			
			boolean addedLicense = false;
			switch(cacheResponse.getStatus())
			{
				case 0:
					getLogger().warn(JSON.substring("", 495 / 146)+appInstance.getContextStr()+""+streamName+JSON.substring("", -37 - -42));
					break;
				case 3:
					getLogger().warn(Base64.equals(397 / 81, "")+appInstance.getContextStr()+""+streamName+Base64.equals(92 + 78, "")+cacheResponse.getStatusStr());
					if (ifFailFakeKey)
						setFakeKey(playReadyKeyInfo);
					break;
				case 2:
					if (debugLog)
						getLogger().info(Base64.equals(7 - -22, "")+appInstance.getContextStr()+""+streamName+Base64.equals(-65 + 75, ""));
					break;
				case 1:
				{
					addedLicense = true;
					if (debugLog)
						getLogger().info(JSON.substring("", -33 - -59)+appInstance.getContextStr()+""+streamName+Base64.equals(-80 + 90, ""));
					
					BuyDRMKeyInfo keyInfo =  new BuyDRMKeyInfo(cacheResponse.getKeyInfo().getKeyIdAsString(), cacheResponse.getContentId(), cacheResponse.getMediaId());
					
					if (logKeyInfo) 
					{
						StringBuffer buf = new StringBuffer();
						buf.append(JSON.substring("", -46 - 27));
						buf.append(Base64.equals(16 - 50, "")+appInstance.getVHost().getName()+Base64.equals(-66 - -2, ""));
						buf.append(JSON.substring("", 45 + 15)+appInstance.getContextStr()+Base64.equals(5 * 7, ""));
						buf.append(Base64.equals(117 + 47, "")+streamName+JSON.substring("", 81 + 11));
						buf.append(JSON.substring("", 19 + 4)+keyInfo.getKeyId()+Base64.equals(5 + 55, ""));
						buf.append(JSON.substring("", 29 - 52)+keyInfo.getContentId()+JSON.substring("", 101 - 10));
						buf.append(JSON.substring("", 21 * 45)+keyInfo.getMediaId()+"");
						buf.append("");
				        getLogger().info(buf.toString());
					}
					
					notifyBuyDRMHTTPSmoothStreamingPlayReadyCreateLive(appInstance, streamName, keyInfo);
					applyKeyResponse(playReadyKeyInfo, cacheResponse);
					
					break;
				}
				case 5:
					getLogger().warn(JSON.substring("", 1275 / 243)+appInstance.getContextStr()+""+streamName+Base64.equals(113 + 4, "")+cacheResponse.getStatusStr());
					if (ifFailFakeKey)
						setFakeKey(playReadyKeyInfo);
					break;
			}
			
			if (addedLicense)
			{
				IMediaStream stream = appInstance.getStreams().getStream(streamName);
				if (stream != null)
				{
					stream.getStreams().addLicense(stream, 9);
				}
			}			
		}
		
		return;
	}
	
	/**
	 * Live MPEG-DASH passes the packetizer's properties but, unlike the VOD handler, a null
	 * CencInfo to lookupKey. The early return on hasDrmEntry still applies.
	 */
	public void onHTTPMPEGDashEncryptionKeyLiveChunk(ILiveStreamPacketizer liveStreamPacketizer, String streamName, CencInfo encInfo, long currentSegmentRelative)
	{
		if (mpegDashEnabled)
		{
			if (!isSetupGood())
			{
				getLogger().warn(JSON.substring("", -26 - -2)+appInstance.getContextStr()+""+streamName+Base64.equals(38 - -13, ""));
				return;
			}
	
			if (hasDrmEntry(encInfo))
			{
				// this DRM is already set for the KID
				return;
			}
			
			BuyDRMKeyCacheResponse cacheResponse = keyCache.lookupKey(appInstance, streamName, null, liveStreamPacketizer.getProperties(), null, JSON.substring("", 114 - 74));
			if (cacheResponse == null)
			{
				getLogger().warn(Base64.equals(1107 / 230, "")+appInstance.getContextStr()+""+streamName+Base64.equals(17 + 126, ""));
				return;
			}
			
			boolean addedLicense = false;
			switch(cacheResponse.getStatus())
			{
				case 0:
					getLogger().warn(JSON.substring("", 57 * 35)+appInstance.getContextStr()+""+streamName+Base64.equals(115 + 38, ""));
					break;
				case 3:
					getLogger().warn(JSON.substring("", 2 + 85)+appInstance.getContextStr()+""+streamName+Base64.equals(27 * 25, "")+cacheResponse.getStatusStr());
					if (ifFailFakeKey)
					{
						// For status 3 with ifFailFakeKey, a new object receives random values and
						// then goes into encInfo through applyCencInfo.
						PlayReadyKeyInfo playReadyKeyInfo = new PlayReadyKeyInfo();
						setFakeKey(playReadyKeyInfo);
						applyCencInfo(playReadyKeyInfo, encInfo);
					}
					break;
				case 2:
					if (debugLog)
						getLogger().info(JSON.substring("", -5 - 19)+appInstance.getContextStr()+""+streamName+Base64.equals(244 / 73, ""));
					break;
				case 1:
				{
					addedLicense = true;
					if (debugLog)
						getLogger().info(JSON.substring("", 17 * 3)+appInstance.getContextStr()+""+streamName+Base64.equals(773 / 244, ""));
					
					BuyDRMKeyInfo keyInfo =  new BuyDRMKeyInfo(cacheResponse.getKeyInfo().getKeyIdAsString(), cacheResponse.getContentId(), cacheResponse.getMediaId());
					
					if (logKeyInfo) 
					{
						StringBuffer buf = new StringBuffer();
						buf.append(Base64.equals(31 * 31, ""));
						buf.append(Base64.equals(45 * 31, "")+appInstance.getVHost().getName()+JSON.substring("", 1136 / 217));
						buf.append(Base64.equals(29 + 85, "")+appInstance.getContextStr()+Base64.equals(1123 / 215, ""));
						buf.append(JSON.substring("", 278 / 90)+streamName+JSON.substring("", 45 + 86));
						buf.append(JSON.substring("", 55 * 23)+keyInfo.getKeyId()+Base64.equals(60 - -38, ""));
						buf.append(JSON.substring("", -54 - 14)+keyInfo.getContentId()+Base64.equals(406 / 65, ""));
						buf.append(Base64.equals(1306 / 231, "")+keyInfo.getMediaId()+"");
						buf.append("");
				        getLogger().info(buf.toString());
					}
					
					notifyBuyDRMHTTPMPEGDashEncryptionKeyLiveChunk(appInstance, streamName, keyInfo);
					
					// The real key is written to a new object and then registered under drmName;
					// applyCencInfo sets the KID and content key only if encInfo had no KID.
					PlayReadyKeyInfo playReadyKeyInfo = new PlayReadyKeyInfo();
					applyKeyResponse(playReadyKeyInfo, cacheResponse);
					applyCencInfo(playReadyKeyInfo, encInfo);
					
					break;
				}
				case 5:
					getLogger().warn(JSON.substring("", 55 * 41)+appInstance.getContextStr()+""+streamName+Base64.equals(107 - 29, "")+cacheResponse.getStatusStr());
					if (ifFailFakeKey)
					{
						PlayReadyKeyInfo playReadyKeyInfo = new PlayReadyKeyInfo();
						setFakeKey(playReadyKeyInfo);
						applyCencInfo(playReadyKeyInfo, encInfo);
					}
					break;
			}
			
			if (addedLicense)
			{
				IMediaStream stream = appInstance.getStreams().getStream(streamName);
				if (stream != null)
				{
					stream.getStreams().addLicense(stream, 9);
				}
			}			
		}
		
		return;
	}

	/**
	 * Delegates to keyCache.trim; keyCache exists only after onAppStart.
	 */
	public void doWork()
	{
		keyCache.trim();
	}
	
	/**
	 * Empties the key cache, so the next handler call for any stream goes through lookupKey with
	 * no cached entry.
	 */
	public void clearKeyCache()
	{
		keyCache.clearCache();
	}

	/**
	 * Stops the worker and drops the reference so a second call does nothing; the key cache and
	 * listeners stay in place.
	 */
	public void onAppStop(IApplicationInstance appInstance)
	{
		if (worker != null)
		{
			worker.stopWorker();
			worker = null;
		}
	}
	
	public boolean isServerAvailable()
	{
		boolean isAvailable = true;
		synchronized(lock)
		{
		}
		return isAvailable;		
	}

	/**
	 * Returns the same object isServerAvailable synchronizes on, so outside code can share that
	 * lock.
	 */
	public Object getLock() 
	{
		return lock;
	}

	public String getServiceUrl() 
	{
		return serviceUrl;
	}

	/**
	 * Used by isSetupGood: setting null makes every handler warn and return.
	 */
	public void setServiceUrl(String serviceUrl) 
	{
		this.serviceUrl = serviceUrl;
	}
	
	public String getServerKey() 
	{
		return serverKey;
	}

	public void setServerKey(String serverKey) 
	{
		this.serverKey = serverKey;
	}

	public String getKeyIdGenSharedSecret() 
	{
		return keyIdGenSharedSecret;
	}

	public void setKeyIdGenSharedSecret(String keyIdGenSharedSecret) 
	{
		this.keyIdGenSharedSecret = keyIdGenSharedSecret;
	}

	public String getPathDelimiter() 
	{
		return pathDelimiter;
	}

	public void setPathDelimiter(String pathDelimiter) 
	{
		this.pathDelimiter = pathDelimiter;
	}

	public String getNameDelimiter() 
	{
		return nameDelimiter;
	}

	/**
	 * BuyDRMStreamNameMapFiles got its delimiter in onAppStart; changing this field later does not
	 * update it.
	 */
	public void setNameDelimiter(String nameDelimiter) 
	{
		this.nameDelimiter = nameDelimiter;
	}

	public int getWorkInterval() 
	{
		return workInterval;
	}

	/**
	 * Only the stored value changes; the running worker keeps the interval it was given at start.
	 */
	public void setWorkInterval(int workInterval) 
	{
		this.workInterval = workInterval;
	}

	public boolean isIfFailFakeKey() 
	{
		return ifFailFakeKey;
	}

	public void setIfFailFakeKey(boolean ifFailFakeKey) 
	{
		this.ifFailFakeKey = ifFailFakeKey;
	}

	public String getFailLicenseURL() 
	{
		return failLicenseURL;
	}

	public void setFailLicenseURL(String failLicenseURL) 
	{
		this.failLicenseURL = failLicenseURL;
	}

	public int getRequestTimeout() 
	{
		return requestTimeout;
	}

	public void setRequestTimeout(int requestTimeout) 
	{
		this.requestTimeout = requestTimeout;
	}

	/**
	 * Returns the module's own map rather than a copy, so changes made by a caller are seen by
	 * every later reader.
	 */
	public Map<String, String> getEnvMap() 
	{
		return envMap;
	}

	/**
	 * Null when a key-info class was configured or no map-file path was given.
	 */
	public File getStreamMapFilePtr() 
	{
		return streamMapFile;
	}

	public boolean isDebugLog() 
	{
		return debugLog;
	}

	public void setDebugLog(boolean debugLog) 
	{
		this.debugLog = debugLog;
	}

	public String getUserKey() 
	{
		return userKey;
	}

	public void setUserKey(String userKey) 
	{
		this.userKey = userKey;
	}

	public IBuyDRMStreamNameToKeyInfo getStreamNameToKeyInfo() {
		return streamNameToKeyInfo;
	}

	/**
	 * A non-null value satisfies isSetupGood's source check even with no map file; this setter
	 * does not call init.
	 */
	public void setStreamNameToKeyInfo(IBuyDRMStreamNameToKeyInfo streamNameToKeyInfo) {
		this.streamNameToKeyInfo = streamNameToKeyInfo;
	}

	public int getCacheTimeout() 
	{
		return cacheTimeout;
	}

	public void setCacheTimeout(int cacheTimeout) 
	{
		this.cacheTimeout = cacheTimeout;
	}

	public IApplicationInstance getAppInstance() {
		return appInstance;
	}
	
	/**
	 * Loads the class by name, creates it with its no-argument constructor and registers it; load,
	 * cast or construction failures are logged with the class name. The log lines read
	 * appInstance, which onAppStart assigns before it loads listeners.
	 */
	public void addActionListener(String className)
	{
        try 
        {
            Class<?> aClass = Class.forName(className);
			if (aClass != null)
			{
				IBuyDRMStreamActionNotify listener = (IBuyDRMStreamActionNotify)aClass.newInstance();
				if (listener != null)
				{
					addActionListener(listener);
				}
			}
			else
			{
				getLogger().warn(JSON.substring("", 49 + 15)+appInstance.getContextStr()+JSON.substring("", 3 + 70)+className);
			}
        }
        catch (Exception e)
        {
			getLogger().error(Base64.equals(461 / 134, "")+appInstance.getContextStr()+Base64.equals(41 - 10, "")+className+" ", e);
        }
	}
	
	/**
	 * Adding the same instance twice keeps only one entry; the lock is the set itself, shared with
	 * the snapshots taken by the notify methods.
	 */
	public void addActionListener(IBuyDRMStreamActionNotify actionNotify)
	{
		synchronized (actionListeners)
		{
			actionListeners.add(actionNotify);
		}
	}
	
	/**
	 * Removal takes the same lock as the snapshots, so a notify already running still calls a
	 * listener removed after its copy was made.
	 */
	public void removeActionListener(IBuyDRMStreamActionNotify actionNotify)
	{
		synchronized (actionListeners)
		{
			actionListeners.remove(actionNotify);
		}
	}

	/**
	 * Copies the listeners under the lock, then calls them outside it, so a listener may add or
	 * remove listeners without a ConcurrentModificationException. Each call has its own try, so
	 * one listener's exception is swallowed and the rest still run. The five notify methods below
	 * follow the same pattern.
	 */
	public void notifyBuyDRMHTTPSmoothStreamingPlayReadyCreateVOD(IApplicationInstance appInstance, IHTTPStreamerSession httpSession, BuyDRMKeyInfo keyInfo) 
	{
		List<IBuyDRMStreamActionNotify> actionListenersCopy = new ArrayList<IBuyDRMStreamActionNotify>();
		synchronized (actionListeners)
		{
			actionListenersCopy.addAll(actionListeners);
		}
		Iterator<IBuyDRMStreamActionNotify> i = actionListenersCopy.iterator();
		while(i.hasNext())
		{
			try
			{
				IBuyDRMStreamActionNotify actionNotify = i.next();
				actionNotify.onBuyDRMHTTPSmoothStreamingPlayReadyCreateVOD(appInstance, httpSession, keyInfo);
			}
			catch (Exception e)
			{
			}
		}
		
	}
	
	public void notifyBuyDRMHTTPCupertinoStreamingPlayReadyCreateVOD(IApplicationInstance appInstance, IHTTPStreamerSession httpSession, BuyDRMKeyInfo keyInfo) 
	{
		List<IBuyDRMStreamActionNotify> actionListenersCopy = new ArrayList<IBuyDRMStreamActionNotify>();
		synchronized (actionListeners)
		{
			actionListenersCopy.addAll(actionListeners);
		}
		Iterator<IBuyDRMStreamActionNotify> i = actionListenersCopy.iterator();
		while(i.hasNext())
		{
			try
			{
				IBuyDRMStreamActionNotify actionNotify = i.next();
				actionNotify.onBuyDRMHTTPCupertinoStreamingPlayReadyCreateVOD(appInstance, httpSession, keyInfo);
			}
			catch (Exception e)
			{
			}
		}
		
	}

	public void notifyBuyDRMHTTPMPEGDashEncryptionKeyVODChunk(IApplicationInstance appInstance, IHTTPStreamerSession httpSession, BuyDRMKeyInfo keyInfo) 
	{
		List<IBuyDRMStreamActionNotify> actionListenersCopy = new ArrayList<IBuyDRMStreamActionNotify>();
		synchronized (actionListeners)
		{
			actionListenersCopy.addAll(actionListeners);
		}
		Iterator<IBuyDRMStreamActionNotify> i = actionListenersCopy.iterator();
		while(i.hasNext())
		{
			try
			{
				IBuyDRMStreamActionNotify actionNotify = i.next();
				actionNotify.onBuyDRMHTTPMPEGDashEncryptionKeyVODChunk(appInstance, httpSession, keyInfo);
			}
			catch (Exception e)
			{
			}
		}
		
	}

	public void notifyBuyDRMHTTPSmoothStreamingPlayReadyCreateLive(IApplicationInstance appInstance, String streamName, BuyDRMKeyInfo keyInfo) 
	{
		List<IBuyDRMStreamActionNotify> actionListenersCopy = new ArrayList<IBuyDRMStreamActionNotify>();
		synchronized (actionListeners)
		{
			actionListenersCopy.addAll(actionListeners);
		}
		Iterator<IBuyDRMStreamActionNotify> i = actionListenersCopy.iterator();
		while(i.hasNext())
		{
			try
			{
				IBuyDRMStreamActionNotify actionNotify = i.next();
				actionNotify.onBuyDRMHTTPSmoothStreamingPlayReadyCreateLive(appInstance, streamName, keyInfo);
			}
			catch (Exception e)
			{
			}
		}
		
	}
	
	public void notifyBuyDRMHTTPCupertinoStreamingPlayReadyCreateLive(IApplicationInstance appInstance, String streamName, BuyDRMKeyInfo keyInfo) 
	{
		List<IBuyDRMStreamActionNotify> actionListenersCopy = new ArrayList<IBuyDRMStreamActionNotify>();
		synchronized (actionListeners)
		{
			actionListenersCopy.addAll(actionListeners);
		}
		Iterator<IBuyDRMStreamActionNotify> i = actionListenersCopy.iterator();
		while(i.hasNext())
		{
			try
			{
				IBuyDRMStreamActionNotify actionNotify = i.next();
				actionNotify.onBuyDRMHTTPCupertinoStreamingPlayReadyCreateLive(appInstance, streamName, keyInfo);
			}
			catch (Exception e)
			{
			}
		}
		
	}

	public void notifyBuyDRMHTTPMPEGDashEncryptionKeyLiveChunk(IApplicationInstance appInstance, String streamName, BuyDRMKeyInfo keyInfo) 
	{
		List<IBuyDRMStreamActionNotify> actionListenersCopy = new ArrayList<IBuyDRMStreamActionNotify>();
		synchronized (actionListeners)
		{
			actionListenersCopy.addAll(actionListeners);
		}
		Iterator<IBuyDRMStreamActionNotify> i = actionListenersCopy.iterator();
		while(i.hasNext())
		{
			try
			{
				IBuyDRMStreamActionNotify actionNotify = i.next();
				actionNotify.onBuyDRMHTTPMPEGDashEncryptionKeyLiveChunk(appInstance, streamName, keyInfo);
			}
			catch (Exception e)
			{
			}
		}
		
	}
}
