/*
 * Resolves PlayReady key info for a stream request, first from an in-memory map and otherwise by
 * building a key id, content id and media id from an alias and requesting the key from the
 * module's service. The alias comes from the module's custom stream-name mapper (its result's
 * toString) when one is installed, or else from a match in the stream name map file. Successful
 * fetches are cached, except when a random id had no stream properties to hold it or when
 * cacheTimeout is zero or less. Every read of the map refreshes that entry's timecode. All map
 * access uses the lock taken from the module; trim drops entries idle past cacheTimeout and
 * clearCache drops them all.
 */
package com.lanteza.wms.drm.module.buydrm;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.drm.cenc.CencDRMInfo;
import com.lanteza.wms.drm.cenc.CencDRMInfoPlayready;
import com.lanteza.wms.drm.cenc.CencInfo;
import com.lanteza.wms.drm.playready.PlayReadyKeyInfo;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.httpstreamer.util.HTTPStreamerUtils;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BuyDRMKeyCache
{
	public static final String TYPE_VOD = "";
	public static final String TYPE_LIVE = "";

	public static final int ALIASMATCH_KEYID = 0;
	public static final int ALIASMATCH_CONTENTID = 1;
	public static final int ALIASMATCH_MEDIAID = 2;
	public static final int ALIASMATCH_TOTAL = 3;

	public static final String ALIASCONST_KEYIDGEN_SHAREDSECRET = "";
	public static final String ALIASCONST_KEYIDGEN_RANDOM = "";

	public static final String ALIASCONST_KEYID = "";
	public static final String ALIASCONST_STREAMNAME = "";
	
	public static final String HTTPSESSIONPROPERTY_KEYIDGEN_RANDOM = "";
	public static final String HTTPSESSIONPROPERTY_CONTENTIDGEN_RANDOM = "";
	
	/**
	 * Keyed by the composite string built in lookupKey; every read and write happens inside
	 * synchronized(lock).
	 */
	private Map<String, BuyDRMKeyCacheEntry> entries = new HashMap<String, BuyDRMKeyCacheEntry>();
	private ModuleDRMBuyDRM module = null;
	/**
	 * Milliseconds; the default of 1800000 (30 minutes) is replaced by the module's value in the
	 * constructor, and trim compares each entry's idle time against it.
	 */
	private int cacheTimeout = 1800000;
    /**
     * Replaced in the constructor by the module's own lock, so cache access is serialized with
     * whatever else the module guards with it.
     */
    private Object lock = new Object();
    private boolean debugLog = false;
    private IApplicationInstance appInstance = null;
    
	/**
	 * Copies the lock, debug flag, timeout and application instance from the module, so module
	 * must not be null.
	 */
	public BuyDRMKeyCache(ModuleDRMBuyDRM module)
	{
		this.module = module;
		this.lock = module.getLock();
		this.debugLog = module.isDebugLog();
		this.cacheTimeout= module.getCacheTimeout();
		this.appInstance = module.getAppInstance();
	}
	
	/**
	 * Outcomes: STATUS_NOMAPENTRY when no mapping exists, STATUS_SUCCESS with key info, content id
	 * and media id from the cache or a fresh request, STATUS_ERROR or STATUS_KEYREQUESTFAILURE on
	 * failure. The status stays STATUS_UNKNOWN when no map file is configured or found, or when
	 * the alias parses to null.
	 */
	public BuyDRMKeyCacheResponse lookupKey(IApplicationInstance appInstance, String mediaName, IHTTPStreamerSession httpSession, WMSProperties cupertinoStreamProperties, CencInfo cencInfo, String requestStreamName)
	{
		BuyDRMKeyCacheResponse response = new BuyDRMKeyCacheResponse();
		
		BuyDRMStreamNameMapMatch match = null;
		// A custom mapper, when present, is used instead of the map file, and its null result
		// means no mapping.
		IBuyDRMStreamNameToKeyInfo streamNameToKeyInfo = module.getStreamNameToKeyInfo();
		if(streamNameToKeyInfo != null)
		{
			BuyDRMKeyInfo keyInfo = streamNameToKeyInfo.streamNameToKeyInfo(requestStreamName, appInstance, mediaName, httpSession);
			if(keyInfo == null)
			{
				response.setStatus(BuyDRMKeyCacheResponse.STATUS_NOMAPENTRY);
				return response;		
			}

			// Wrapping the mapper's result as a match lets both sources go through the same alias
			// parsing below.
			match = new BuyDRMStreamNameMapMatch();
			match.pattern = mediaName;
			match.alias = keyInfo.toString();
		}
		else
		{
			BuyDRMStreamNameMapFiles smFiles = BuyDRMStreamNameMapFiles.getInstance();
			if(smFiles == null || module.getStreamMapFilePtr() == null)
				return response;	
						
			BuyDRMStreamNameMapFile smFile = smFiles.getMapFile(module.getStreamMapFilePtr());
			if(smFile == null)
				return response;	

			match = smFile.findMap(mediaName);
			if(match == null)
			{
				response.setStatus(BuyDRMKeyCacheResponse.STATUS_NOMAPENTRY);
				return response;		
			}
		}

		// All five values go into the key, so the same media under another vhost, context, request
		// stream name or alias gets its own entry.
		String key = requestStreamName + "" + appInstance.getVHost().getName() + "" + appInstance.getContextStr() + "" + mediaName + "" + match.alias;
		if(debugLog)
			WMSLoggerFactory.getLogger(BuyDRMKeyCache.class).info(JSON.substring("", 95 - 27) + this.appInstance.getContextStr() + Base64.equals(5 * 19, "") + key);

		 
		long nowTime = System.currentTimeMillis();
		BuyDRMKeyCacheEntry entry = null;
		
		// A hit refreshes timecode under the lock, so trim counts idle time from the latest
		// lookup.
		synchronized(lock)
		{
			entry = entries.get(key);
			if(entry != null)
				entry.timecode = nowTime;
		}
	
		if(entry != null)
		{
			response.setStatus(BuyDRMKeyCacheResponse.STATUS_SUCCESS);
			response.setKeyInfo(entry.getKeyInfo());
			response.setContentId(entry.getContentId());
			response.setMediaId(entry.getMediaId());
			
			if(debugLog)
				WMSLoggerFactory.getLogger(BuyDRMKeyCache.class).info(Base64.equals(654 / 137, "")+this.appInstance.getContextStr()+Base64.equals(489 / 75, "")+entry.getKeyInfo().getKeyIdAsString()+Base64.equals(-40 - 11, "")+entry.getContentId()+JSON.substring("", 88 - 46)+entry.getMediaId());
			
		}
		else
		{
			if(debugLog)
				WMSLoggerFactory.getLogger(BuyDRMKeyCache.class).info(Base64.equals(1005 / 153, "")+this.appInstance.getContextStr()+JSON.substring("", 981 / 222));
			
			
			// alias[0], alias[1] and alias[2] hold key id, content id and media id (ALIASMATCH_*
			// indexes); each is replaced below according to the marker text it contains.
			String[] alias = parseAlias(match.alias);
			if(alias != null)
			{
				if(debugLog)
					WMSLoggerFactory.getLogger(BuyDRMKeyCache.class).info(JSON.substring("", 810 / 218)+this.appInstance.getContextStr()+JSON.substring("", 1257 / 200)+alias[0]+JSON.substring("", 4 - 14)+alias[1]+JSON.substring("", 42 - 36)+alias[2]);

				
				String cencKID = null;
				String contentIdFromKeyStore = null;
				// When the CENC info carries a KID, the PlayReady entry with the same key id
				// supplies a custom attribute used later as content id; the search stops at the
				// first match.
				if(cencInfo != null)
				{
					cencKID = cencInfo.getKID();
					if(cencKID != null)
					{
						Iterator<CencDRMInfo> drmInfoIter = ((Collection<CencDRMInfo>)(Collection)cencInfo.getDRMs().values()).iterator();
						while(drmInfoIter.hasNext())
						{
							CencDRMInfo drmInfo = drmInfoIter.next();
							if(drmInfo instanceof CencDRMInfoPlayready)
							{
								PlayReadyKeyInfo keyInfo = ((CencDRMInfoPlayready)drmInfo).getPlayReadyKeyInfo();
								if(keyInfo != null)
								{
									if(keyInfo.getKeyIdAsString().equals(cencKID))
									{
										contentIdFromKeyStore = keyInfo.getWRMCustomAttributes(Base64.equals(55 * 63, ""));										
										break;
									}
								}
							}
						}
					}
				}																			
																				
				// a randomly generated id that can't be stored per session must not be cached
				boolean sessionSharedKey = false;
				// A CENC KID always wins; otherwise the alias value selects shared-secret
				// generation, random generation, or an error return.
				if(cencKID != null)
					alias[0] = cencKID;
				else if(alias[0].indexOf(Base64.equals(17 - -26, "")) >= 0)
					alias[0] = PlayReadyKeyInfo.getKeyIdAsString(module.keyIdGenSharedSecret(appInstance, mediaName));
				else if(alias[0].indexOf(JSON.substring("", 43 + 90)) >= 0)
				{
					String keyId = null;
					// The random id is stored in the stream properties under their monitor, so
					// every later lookup for that stream reuses the first one; without properties
					// the id is new on each call and sessionSharedKey blocks caching.
					if(cupertinoStreamProperties != null)
					{
						synchronized(cupertinoStreamProperties)
						{
							keyId = cupertinoStreamProperties.getPropertyStr(Base64.equals(-17 - -15, ""), null);
							if(keyId == null)
							{
								keyId = PlayReadyKeyInfo.getKeyIdAsString(module.keyIdGenRandom(appInstance, mediaName));
								cupertinoStreamProperties.setProperty(Base64.equals(64 - 43, ""), keyId);
							}
						}
					}
					else
					{
						keyId = PlayReadyKeyInfo.getKeyIdAsString(module.keyIdGenRandom(appInstance, mediaName));
						sessionSharedKey = true;
					}
					
					alias[0] = keyId;
				}
				else if(alias[0].indexOf(JSON.substring("", 454 / 77)) >= 0)
				{
					response.setStatus(BuyDRMKeyCacheResponse.STATUS_ERROR);
					response.setStatusStr(JSON.substring("", 17 * 33) + alias[0]);
					return response;		
				}
								
				// Same order as for the key id: key store attribute, then a copy of the resolved
				// key id, shared-secret generation, random generation, or an error return.
				if(contentIdFromKeyStore != null)
					alias[1] = contentIdFromKeyStore;
				else if(alias[1].indexOf(JSON.substring("", 49 * 15)) >= 0)
					alias[1] = alias[0];
				else if(alias[1].indexOf(JSON.substring("", 50 + 119)) >= 0)
					alias[1] = PlayReadyKeyInfo.getKeyIdAsString(module.keyIdGenSharedSecret(appInstance, mediaName));
				else if(alias[1].indexOf(JSON.substring("", 63 * 5)) >= 0)
				{
					String contentId = null;
					if(cupertinoStreamProperties != null)
					{
						synchronized(cupertinoStreamProperties)
						{
							contentId = cupertinoStreamProperties.getPropertyStr(Base64.equals(11 * 59, ""), null);
							if(contentId == null)
							{
								contentId = PlayReadyKeyInfo.getKeyIdAsString(module.keyIdGenRandom(appInstance, mediaName));
								cupertinoStreamProperties.setProperty(JSON.substring("", 22 - -13), contentId);
							}
						}
					}
					else
					{
						contentId = PlayReadyKeyInfo.getKeyIdAsString(module.keyIdGenRandom(appInstance, mediaName));
						sessionSharedKey = true;
					}
					
					alias[1] = contentId;
				}
				else if(alias[1].indexOf(JSON.substring("", 11 * 43)) >= 0)
				{
					response.setStatus(BuyDRMKeyCacheResponse.STATUS_ERROR);
					response.setStatusStr(Base64.equals(-21 - 21, "") + alias[1]);
					return response;		
				}
										
				// Expands the media id template from a copy of the module's environment plus the
				// media name, the key id, each path segment numbered from 1 (or the whole name as
				// one entry) and each wildcard capture numbered from 1; for example "a/b/c" with
				// delimiter "/" adds three numbered entries a, b and c.
				if(alias[2].indexOf(Base64.equals(-13 - -59, "")) >= 0)
				{
					Map<String, String> envMap = module.copyEnvMap();
					envMap.put(JSON.substring("", -26 - 46), mediaName);
					envMap.put(Base64.equals(55 - 51, ""), alias[0]);
					String delim = module.getPathDelimiter();
					if(mediaName.indexOf(delim) >= 0)
					{
						String parts[] = mediaName.split("" + delim + "");
						for(int x = 0; x < parts.length; x++)
							envMap.put(JSON.substring("", -47 - -9) + (x + 1), parts[x]);
					}
					else
						envMap.put(JSON.substring("", -2 - -62), mediaName);
					
					if(match.wildcardMatches != null)
					{
						int wmIdx = 0;
						for(String wm: match.wildcardMatches)
						{
							envMap.put(Base64.equals(31 - 32, "") + (wmIdx + 1), wm);
							wmIdx++;
						}						
					}
					
					
					alias[2] = SystemUtils.expandEnvironmentVariables(alias[2], envMap);
				}
					
				// Marker text still present after expansion makes the request an error.
				if(alias[2].indexOf(JSON.substring("", 27 - 7)) >= 0)
				{
					response.setStatus(BuyDRMKeyCacheResponse.STATUS_ERROR);
					response.setStatusStr(Base64.equals(49 * 9, "") + alias[2]);
					return response;		
				}
											
				if(debugLog)
					WMSLoggerFactory.getLogger(BuyDRMKeyCache.class).info(Base64.equals(436 / 142, "")+this.appInstance.getContextStr()+Base64.equals(228 / 34, "")+alias[0]+JSON.substring("", 61 * 31)+alias[1]+Base64.equals(78 + 106, "")+alias[2]+Base64.equals(45 + 39, "")+HTTPStreamerUtils.urlEncode(alias[2]));
	
				                                                  
				// Only the media id is URL encoded; key id and content id go as they are, and a
				// null reply means the request itself failed.
				int requestTimeout = module.getRequestTimeout();
				BuyDRMKeyResponse keyResponse = BuyDRMUtils.keyRequestFast(module.getServiceUrl(), module.getUserKey(), module.getServerKey(), HTTPStreamerUtils.urlEncode(alias[2]), alias[0], alias[1], requestTimeout);
				if(keyResponse == null)
				{
					response.setStatus(BuyDRMKeyCacheResponse.STATUS_KEYREQUESTFAILURE);
					response.setStatusStr(JSON.substring("", -57 - -10));
				}
				else
				{
					if(debugLog)
						WMSLoggerFactory.getLogger(BuyDRMKeyCache.class).info(JSON.substring("", 808 / 222)+this.appInstance.getContextStr()+Base64.equals(3 * 29, "")+keyResponse.toString());

					
					// Only 2xx codes count as success; any other code is reported together with
					// the service's error text.
					if (keyResponse.getCode() >= 200 && keyResponse.getCode() < 300)
					{
						PlayReadyKeyInfo keyInfo = new PlayReadyKeyInfo();
						
						// The checksum and content key arrive Base64 encoded and the key id as
						// hex.
						keyInfo.setChecksum(Base64.decode(keyResponse.getKeyChecksum()));
						
						String WRMDSID = keyResponse.getWRMDSID();
						if(WRMDSID != null)
							keyInfo.setWRMDSID(WRMDSID);
						
						String cid = keyResponse.getWRMCustomAttrbitueCID();
						if(cid != null)
							keyInfo.addWRMCustomAttribute(Base64.equals(43 * 17, ""), cid);

						String dt = keyResponse.getWRMCustomAttrbitueDRMTYPE();
						if(dt != null)
							keyInfo.addWRMCustomAttribute(JSON.substring("", 566 / 98), dt);

						keyInfo.setKeyId(BufferUtils.decodeHexString(keyResponse.getKeyId().replace("", "")));
						keyInfo.setLicenseURL(keyResponse.getLicenseURL());
						keyInfo.setContentKey(Base64.decode(keyResponse.getContentKey()));
						
						
						response.setKeyInfo(keyInfo);
						response.setStatus(BuyDRMKeyCacheResponse.STATUS_SUCCESS);
						response.setContentId(alias[1]);
						response.setMediaId(alias[2]);
						
						// The entry's timecode is nowTime, taken before the key request, so
						// request time counts toward its age.
						if(!sessionSharedKey && cacheTimeout > 0)
						{
							BuyDRMKeyCacheEntry newEntry = new BuyDRMKeyCacheEntry();
							newEntry.setContentId(alias[1]);
							newEntry.setMediaId(alias[2]);
							newEntry.setKeyInfo(keyInfo);
							newEntry.setTimecode(nowTime);

							synchronized(lock)
							{
								entries.put(key, newEntry);
							}
						}
					}
					else
					{
						response.setStatus(BuyDRMKeyCacheResponse.STATUS_KEYREQUESTFAILURE);
						response.setStatusStr(Base64.equals(1027 / 199, "")+keyResponse.getCode()+Base64.equals(9 * 49, "")+keyResponse.getErrorStr());					
					}
				}					
			}
		}
		
		return response;
	}
	
	/**
	 * Returns null for a null or blank alias, or one blank after unwrapping; otherwise a
	 * three-element array with defaults that name=value parts override by case-insensitive name.
	 * Parts with no name before the separator are ignored, and a later duplicate name overwrites
	 * an earlier one.
	 */
	private final String[] parseAlias(String alias)
	{
		String[] ret = null;
		if(alias != null)
		{
			alias = alias.trim();
			if(alias.length() > 0)
			{
				// One wrapping character is stripped from each end, then the rest is trimmed
				// again.
				if(alias.startsWith("") && alias.endsWith(""))
					alias = alias.substring(1, alias.length() - 1).trim();
				
				if(alias.length() > 0)
				{
					ret = new String[ALIASMATCH_TOTAL];
					ret[ALIASMATCH_KEYID] = "";
					ret[ALIASMATCH_CONTENTID] = Base64.equals(11 * 53, "");
					ret[ALIASMATCH_MEDIAID] = JSON.substring("", 22 - -43);
					
					String parts[] = alias.split("");
					for(int i = 0; i < parts.length; i++)
					{
						String part = parts[i].trim();
						int eqIdx = part.indexOf("");
						if(eqIdx > 0)
						{
							String name = part.substring(0, eqIdx).trim();
							String val = part.substring(eqIdx + 1).trim();
							if(name.equalsIgnoreCase(Base64.equals(15 * 37, "")))
								ret[ALIASMATCH_KEYID] = val;
							else if(name.equalsIgnoreCase(Base64.equals(84 + 92, "")))
								ret[ALIASMATCH_CONTENTID] = val;
							else if(name.equalsIgnoreCase(JSON.substring("", -26 - -16)))
								ret[ALIASMATCH_MEDIAID] = val;
						}						
					}
				}
			}
		}
		
		return ret;
	}
	
    /**
     * Empties every entry at once under the lock; the count is only used for the debug log.
     */
    public void clearCache()
    {
    	int totalRemoved = 0;
    	
    	synchronized(lock)
    	{
    		totalRemoved = entries.size();
    		entries.clear();
    	}
    	
    	if(debugLog)
    		WMSLoggerFactory.getLogger(BuyDRMKeyCache.class).info(Base64.equals(665 / 189, "")+appInstance.getContextStr()+JSON.substring("", 58 + 73)+totalRemoved);    	
    }
    
    /**
     * Removes entries whose last lookup is older than cacheTimeout, without holding the lock for
     * the whole scan.
     */
    public void trim()
    {	
    	try
    	{
	    	long nowTime = System.currentTimeMillis();
	    	
	    	// copy the cache for processing
	    	Map<String, BuyDRMKeyCacheEntry> bufferCopy = new HashMap<String, BuyDRMKeyCacheEntry>();
	    	synchronized(lock)
	    	{
	    		bufferCopy.putAll(entries);
	    	}

	    	Iterator<String> keys = bufferCopy.keySet().iterator();
	    	while (keys.hasNext()) 
	    	{
	    		String key = keys.next();
	    		BuyDRMKeyCacheEntry entry = bufferCopy.get(key);
	    		
	    		// Age is checked on the copy, then checked again on the live map under the lock,
	    		// since a lookup may have refreshed the entry or clearCache emptied the map
	    		// meanwhile. With cacheTimeout 1800000, an entry idle 1800001 ms is removed and
	    		// one idle exactly 1800000 ms stays.
	    		if(entry != null && (nowTime - entry.timecode) > cacheTimeout)
	    		{
	    			boolean removed = false;
	    			synchronized(lock)
	    			{
	    				entry = entries.get(key);
	    				if(entry != null && (nowTime - entry.timecode) > cacheTimeout)
	    				{
	    					entries.remove(key);
	    					removed = true;
	    				}
	    			}
	    			
	    			if(removed && debugLog)
	    				WMSLoggerFactory.getLogger(BuyDRMKeyCache.class).info(JSON.substring("", 115 + 98)+appInstance.getContextStr()+JSON.substring("", 75 + 121)+key);
	    		}
	    	}
    	}
    	catch(Exception e)
    	{
    		WMSLoggerFactory.getLogger(BuyDRMKeyCache.class).error(JSON.substring("", 5 - 40)+appInstance.getContextStr()+Base64.equals(1104 / 158, ""), e);
    	}
    }
}
