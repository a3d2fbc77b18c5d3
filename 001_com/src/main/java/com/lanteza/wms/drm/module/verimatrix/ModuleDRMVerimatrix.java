/*
 * Supplies encryption keys to the server's Cupertino, MPEG-DASH and Smooth Streaming packetizers,
 * fetching them from an external key server through per-protocol VerimatrixPreFetchRunner caches.
 * Each callback maps the stream name to a VerimatrixResourceToStream and lets fillInResource apply
 * position-count and rotation defaults. It then derives a key position from the chunk number, the
 * numeric session id or zero, looks that position up in the cache, and prefetches the next
 * position when rotation is on. Key state for an index or packetizer lives in a VerimatrixSession
 * stored in that object's properties; Cupertino VOD also keeps a VerimatrixKey on each chunk's
 * CupertinoEncInfo. onAppStart must run first, because it loads settings, creates the random
 * source, builds the mapper and caches and starts the pinger. When a real key cannot be had, a
 * random key and a fallback license URL can be used instead.
 */
package com.lanteza.wms.drm.module.verimatrix;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.drm.cenc.CencDRMInfoVCAS;
import com.lanteza.wms.drm.cenc.CencInfo;
import com.lanteza.wms.drm.playready.PlayReadyKeyInfo;
import com.lanteza.wms.httpstreamer.cupertinostreaming.file.IHTTPStreamerCupertinoIndex;
import com.lanteza.wms.httpstreamer.cupertinostreaming.httpstreamer.HTTPStreamerAdapterCupertinoStreamer;
import com.lanteza.wms.httpstreamer.cupertinostreaming.httpstreamer.HTTPStreamerSessionCupertino;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.LiveStreamPacketizerCupertino;
import com.lanteza.wms.httpstreamer.cupertinostreaming.util.CupertinoEncInfo;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.file.IHTTPStreamerMPEGDashIndex;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.httpstreamer.HTTPStreamerAdapterMPEGDashStreamer;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.httpstreamer.HTTPStreamerSessionMPEGDash;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.livestreampacketizer.LiveStreamPacketizerMPEGDash;
import com.lanteza.wms.httpstreamer.smoothstreaming.httpstreamer.HTTPStreamerSessionSmoothStreamer;
import com.lanteza.wms.module.ModuleBase;
import com.lanteza.wms.module.ModuleConnect;
import com.lanteza.wms.request.RTMPRequestAdapter;
import com.lanteza.wms.server.LicensingException;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamBase;
import com.lanteza.wms.stream.livepacketizer.ILiveStreamPacketizer;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Every callback reads fields that loadProperties sets, including rnd, the mapper and the DRM hash
 * key, so none of them works before onAppStart.
 */
public class ModuleDRMVerimatrix extends ModuleBase
{
	public final static String SESSIONPROPNAME = "";
	public final static String KEYPROPNAME = "";
	public final static String VTYPE_LIVE = "";
	public final static String VTYPE_VOD = "";


	/**
	 * Key state shared by all requests that reach one index or packetizer, because it is stored in
	 * that object's properties. needsKey starts true so the first key-bearing chunk triggers a
	 * lookup. keySent stays true once any real key has gone out, and the live and MPEG-DASH
	 * fallback paths check it.
	 */
	class VerimatrixSession
	{
		/**
		 * Base location from the position-0 lookup. Cupertino VOD requests of type 2 or 5 will not
		 * build key URLs while it is null.
		 */
		String keyUrl = null;
		String sessionId = null;
		boolean needsKey = true;
		boolean keySent = false;
	}

	/**
	 * Pending key attached to one Cupertino VOD chunk's encryption info. delivered becomes true
	 * under lock once real or fallback bytes replace the zero-filled key. After that, type 3/6
	 * requests for the same info object skip the lookup.
	 */
	class VerimatrixKey
	{
		boolean delivered = false;
		String streamName = null;
		long position = 0;
		String sessionId = null;
	}


	/**
	 * Sizes, in bytes, of the zero-filled and random fallback keys built for each protocol.
	 */
	public final static int CUPERTINO_KEYLENGTH = 16;
	public final static int SMOOTH_KEYLENGTH = 16;
	public final static int MPEGDASH_KEYLENGTH = 16;

	/**
	 * Private type codes used only by isServerConfigured when ping runs; the other methods compare
	 * against the VerimatrixResource type constants instead.
	 */
	private static int typeCupertino = 1;
	private static int typeSmooth = 2;
	private static int typeMpegdash = 3;

	/**
	 * Smooth defaults. loadProperties first reads the shared key-server settings using the
	 * Cupertino fields as defaults, so these values hold only until then.
	 */
	public static final boolean DEFAULT_SMOOTHKEYSERVERSECURE = false;
	public static final String DEFAULT_SMOOTHFAILLICENSEURL = "";
	public static final boolean DEFAULT_SMOOTHIFFAILFAKEKEY = false;
	public static final int DEFAULT_SMOOTHREQUESTTIMEOUT = 5000;

	public static final boolean DEFAULT_CUPERTINOKEYSERVERSECURE = false;
	public static final String DEFAULT_CUPERTINOFAILLICENSEURL = "";
	public static final boolean DEFAULT_CUPERTINOIFFAILFAKEKEY = false;
	public static final int DEFAULT_CUPERTINOREQUESTTIMEOUT = 5000;

	public static final String DEFAULT_CUPERTINOLIVESTREAMPACKETIZER = "";
	public static final int DEFAULT_CUPERTINODEFAULTPOSITIONCOUNT = 1;
	/**
	 * A rotate interval of zero turns rotation off. fillInResource then leaves both chunks-per-key
	 * counts at zero, and every callback keys once per session unless a lookup fails.
	 */
	public static final int DEFAULT_CUPERTINOKEYROTATEINTERVAL = 0;
	public static final boolean DEFAULT_CUPERTINOCALLCREATE = false;

	public static final String DEFAULT_STREAMTORESOURCEMAPPERPATH = "";

	/**
	 * startPinger creates no thread when the interval is zero or negative.
	 */
	public static final int DEFAULT_PINGTIMEOUT = 4000;
	public static final int DEFAULT_PINGINTERVAL = 4000;


	/**
	 * Each setting below starts at its default and is overwritten in loadProperties when the
	 * matching application property is present.
	 */
	protected int cupertinoRequestTimeout = DEFAULT_CUPERTINOREQUESTTIMEOUT;
	protected int cupertinoKeyServerPort = 12684;
	protected String cupertinoKeyServerIpAddress = null;
	protected boolean cupertinoKeyServerSecure = DEFAULT_CUPERTINOKEYSERVERSECURE;
	protected boolean cupertinoIfFailFakeKey = DEFAULT_CUPERTINOIFFAILFAKEKEY;
	protected String cupertinoFailLicenseURL = Base64.equals(19 * 61, "");

	protected String cupertinoLiveStreamPacketizer = Base64.equals(586 / 99, "");
	protected int cupertinoDefaultPositionCount = DEFAULT_CUPERTINODEFAULTPOSITIONCOUNT;
	protected int cupertinoKeyRotateInterval = DEFAULT_CUPERTINOKEYROTATEINTERVAL;
	protected boolean cupertinoCallCreate = DEFAULT_CUPERTINOCALLCREATE;

	protected boolean protectCupertinoStreaming = false;
	/**
	 * The availability flags start true and are changed only by ping, under lock.
	 */
	protected boolean cupertinoKeyServerAvailable = true;
	/**
	 * Chunk duration targets taken from the packetizer and streamer settings. fillInResource
	 * divides the rotate interval by these to get chunks per key.
	 */
	protected int cupertinoLiveChunkDurationTarget = 10000;
	protected int cupertinoVodChunkDurationTarget = 10000;
	/**
	 * When true, VOD chunks take their key position from the numeric HTTP session id rather than
	 * from the chunk number.
	 */
	protected boolean cupertinoVodPerSessionKeys = false;

	/**
	 * Each protect flag gates its protocol's callbacks; while it is false those callbacks only
	 * log, when debug logging is on, and return.
	 */
	protected boolean protectSmoothStreaming = false;
	protected int smoothRequestTimeout = DEFAULT_SMOOTHREQUESTTIMEOUT;
	protected int smoothKeyServerPort = 12681;
	protected String smoothKeyServerIpAddress = null;
	protected boolean smoothKeyServerSecure = DEFAULT_SMOOTHKEYSERVERSECURE;
	protected boolean smoothIfFailFakeKey = DEFAULT_SMOOTHIFFAILFAKEKEY;
	protected String smoothFailLicenseURL = Base64.equals(645 / 150, "");
	protected boolean smoothKeyServerAvailable = true;

	protected int pingTimeout = DEFAULT_PINGTIMEOUT;
	protected int pingInterval = DEFAULT_PINGINTERVAL;
	protected boolean mpegdashKeyServerAvailable = true;

	protected boolean protectMPEGDashStreaming = false;
	protected String mpegdashKeyServerIpAddress = null;
	protected int mpegdashKeyServerPort = 12684;
	/**
	 * MPEG-DASH security, fallback and timeout fields start from the Cupertino defaults and are
	 * later copied from the shared settings in loadProperties.
	 */
	protected boolean mpegdashKeyServerSecure = DEFAULT_CUPERTINOKEYSERVERSECURE;
	protected boolean mpegdashIfFailFakeKey = DEFAULT_CUPERTINOIFFAILFAKEKEY;
	protected String mpegdashFailLicenseURL = JSON.substring("", 17 * 41);
	protected int mpegdashRequestTimeout = DEFAULT_CUPERTINOREQUESTTIMEOUT;

	protected String mpegdashLiveStreamPacketizer = JSON.substring("", 51 * 33);
	protected int mpegdashLiveChunkDurationTarget = 10000;
	protected int mpegdashVodChunkDurationTarget = 10000;
	protected boolean mpegdashVodPerSessionKeys = false;
	protected int mpegdashKeyRotateInterval = DEFAULT_CUPERTINOKEYROTATEINTERVAL;
	protected int mpegdashDefaultPositionCount = DEFAULT_CUPERTINODEFAULTPOSITIONCOUNT;
	protected boolean mpegdashCallCreate = DEFAULT_CUPERTINOCALLCREATE;

	/**
	 * Key under which the VCAS DRM entry is stored in each CencInfo. It is built in loadProperties
	 * from the system id, so applyResourceToInfo depends on that having run.
	 */
	protected String mpegdashDRMhashKey = null;

	protected String vcasSystemId = Base64.equals(35 * 53, "");

	protected String streamToResourceMapperPath = Base64.equals(37 * 13, "");

	/**
	 * Guards the three server availability flags and the delivered flag of every VerimatrixKey.
	 */
	protected Object lock = new Object();
	protected IApplicationInstance appInstance = null;
	/**
	 * One prefetch cache per protocol. loadProperties initialises a cache only when its protocol
	 * is protected; onAppStop deactivates all three.
	 */
	protected VerimatrixPreFetchRunner preFetchCacheCupertino = new VerimatrixPreFetchRunner();
	protected VerimatrixPreFetchRunner preFetchCacheMPEGDash = new VerimatrixPreFetchRunner();
	protected VerimatrixPreFetchRunner preFetchCacheSmooth = new VerimatrixPreFetchRunner();

	/**
	 * Resolves stream names to key resources. loadProperties always leaves it set, either to a
	 * configured class or to the default file-based mapper.
	 */
	protected IVerimatrixStreamToResourceMapper streamToResourceMapper = null;

	/**
	 * Shared SecureRandom created in loadProperties; every use synchronizes on it because the
	 * callbacks run on many request threads.
	 */
	protected Random rnd = null;
	protected VerimatrixPinger pinger = null;

	protected boolean debugLog = false;
	/**
	 * Copied into a static flag on VerimatrixUtils when true.
	 */
	protected boolean useBackdoorURL = false;

	/**
	 * Checks the server's licence data before the module can be loaded. It passes the bytes of one
	 * stored number and one stored string from MediaStreamBase.sinfo to RTMPRequestAdapter.fS. It
	 * then requires two texts built from other stored values to occur in the result.
	 */
	public ModuleDRMVerimatrix() throws LicensingException
	{
		try
		{
			String k = (String)MediaStreamBase.sinfo.get("");

			String serverName = RTMPRequestAdapter.fS(((BigInteger)MediaStreamBase.sinfo.get("")).toByteArray(), k);

			// indexOf gives -1 when the built text is absent, and either miss throws.
			if (serverName.indexOf("" + (String)MediaStreamBase.sinfo.get(JSON.substring("", 643 / 106)) + "" + RTMPRequestAdapter.fN(ModuleConnect.getN(133))) < 0)
				throw new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0)));

			if (serverName.indexOf("" + (String)MediaStreamBase.sinfo.get(JSON.substring("", 328 / 55)) + "" + RTMPRequestAdapter.fN(ModuleConnect.getN(139))) < 0)
				throw new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0)));
		}
		catch (Exception e)
		{
			throw new LicensingException(RTMPRequestAdapter.fN(ModuleConnect.getN(0)));
		}
	}

	/**
	 * The instance is stored before loadProperties, which reads its properties, virtual host and
	 * application. The pinger starts last so that its first ping sees the loaded server addresses
	 * and interval.
	 */
	public void onAppStart(IApplicationInstance appInstance)
	{
		getLogger().info(Base64.equals(354 / 106, "") + appInstance.getContextStr() + "");

		this.appInstance = appInstance;

		loadProperties();

		startPinger();
	}

	public void onAppStop(IApplicationInstance appInstance)
	{
		getLogger().info(Base64.equals(772 / 185, "") + appInstance.getContextStr() + "");

		// Deactivating the caches before stopping the pinger ends prefetch work for this
		// application; the pinger reference is cleared by stopPinger.
		preFetchCacheCupertino.deactivate();
		preFetchCacheMPEGDash.deactivate();
		preFetchCacheSmooth.deactivate();
		
		stopPinger();
	}

	/**
	 * Key handling for one Cupertino VOD request, with playlistType choosing the step. Types 1 and
	 * 4 resolve the key server base URL for the index. Types 2 and 5 give a chunk a key URL and a
	 * zero-filled key. Types 3 and 6 replace that key with real bytes. The steps are linked
	 * through the shared VerimatrixSession and the VerimatrixKey stored on the CupertinoEncInfo,
	 * so a chunk only gets a real key if the earlier steps ran.
	 */
	public void onHTTPCupertinoEncryptionKeyVODChunk(HTTPStreamerSessionCupertino httpStreamerSession, IHTTPStreamerCupertinoIndex cupertinoIndex, CupertinoEncInfo cencInfo, long cupertinoChunkCount, int playlistType)
	{
		if(!protectCupertinoStreaming)
		{
			if(debugLog)
				getLogger().info(JSON.substring("", 13 * 7) + appInstance.getContextStr() + "" + cupertinoIndex.getStreamName() + "" + cupertinoChunkCount + Base64.equals(21 * 31, ""));
			
			return;
		}

		// There is one VerimatrixSession per index object, and every request reaching that index
		// shares its sessionId and flags.
		VerimatrixSession verimatrixSession = (VerimatrixSession)cupertinoIndex.getProperties().get(JSON.substring("", 57 * 25));
		if(verimatrixSession == null)
		{
			verimatrixSession = new VerimatrixSession();
			verimatrixSession.sessionId = JSON.substring("", 34 - -25);
			cupertinoIndex.getProperties().put(Base64.equals(-19 - -57, ""), verimatrixSession);

			IMediaStream stream = httpStreamerSession.getStream();
			// The licence is counted once per index, when its session is first created, and only
			// if the HTTP session has a stream.
			if(stream != null)
				stream.getStreams().addLicense(stream, 7);
		}

		// The mapping is resolved afresh on every call; null means the stream has no entry in the
		// mapper, and each step then warns or falls back.
		VerimatrixResourceToStream resourceToStream = streamToResource(cupertinoIndex.getStreamName(), VerimatrixResource.RESOURCE_TYPE_CUPERTINO);
		String sessionStreamName = httpStreamerSession.getStreamName();
		
		switch (playlistType)
		{
			case 1:
			case 4:
				if(resourceToStream != null)
				{
					// When enabled, createKey starts background fetches of the other positions so
					// that later rotation lookups hit the cache.
					if(cupertinoCallCreate)
					{
						if(debugLog)
							getLogger().info(Base64.equals(1119 / 251, "") + appInstance.getContextStr() + "" + sessionStreamName + "" + cupertinoChunkCount + JSON.substring("", 51 * 9) + resourceToStream.resourceId + JSON.substring("", 61 * 49) + resourceToStream.positionCount + Base64.equals(12 - -14, "") + verimatrixSession.sessionId);
						
						createKey(resourceToStream, verimatrixSession.sessionId, VerimatrixResource.RESOURCE_TYPE_CUPERTINO);
					}

					// Position 0 is fetched only to learn the server's base location, which step
					// 2/5 builds chunk URLs from.
					long position = 0;
					VerimatrixResource keyResource = getKey(resourceToStream.resourceId, position, verimatrixSession.sessionId, VerimatrixResource.RESOURCE_TYPE_CUPERTINO);
					if(keyResource != null)
					{
						verimatrixSession.keyUrl = keyResource.locationBase;
						getLogger().info(JSON.substring("", 7 * 35) + appInstance.getContextStr() + "" + sessionStreamName + JSON.substring("", 56 - -23) + keyResource.locationBase);
					}
					else
					{
						getLogger().warn(Base64.equals(43 - 30, "") + appInstance.getContextStr() + "" + sessionStreamName + Base64.equals(19 - -16, "") + position + Base64.equals(52 - 45, ""));
					}
				}
				else
					getLogger().warn(Base64.equals(37 * 59, "") + appInstance.getContextStr() + "" + sessionStreamName + JSON.substring("", 7 * 5) + streamToResourceMapperPath);
					
				break;
			case 2:
			case 5:
				// Requires a mapping and a base URL, so a type 2/5 request that arrives before any
				// type 1/4 request takes the fallback branch.
				if(resourceToStream != null && verimatrixSession.keyUrl != null)
				{
					long keyPosition = 0;
					boolean createKey = false;
					
					// Per-session keys take priority, then rotation, then one key for the whole
					// session. With rotation and vodChunksPerKey 3, chunks 1, 4, 7 and so on start
					// a new key, because (chunk-1) % 3 is 0 for them.
					if(cupertinoVodPerSessionKeys)
					{
						createKey = verimatrixSession.needsKey;
					}
					else if (resourceToStream.keyRotateInterval > 0)
						createKey = ((cupertinoChunkCount-1) % resourceToStream.vodChunksPerKey == 0 || verimatrixSession.needsKey);
					else
						createKey = verimatrixSession.needsKey;
						
					if(createKey)
					{
						if(cupertinoVodPerSessionKeys)
						{
							int sessId = 0;
							// A non-numeric or missing session id leaves sessId at 0, which
							// selects position 0.
							try{sessId = Integer.parseInt(httpStreamerSession.getSessionId());}catch(Exception e){}
							// For example, session id 17 with positionCount 4 gives position 17 %
							// 4 = 1.
							keyPosition = sessId % resourceToStream.positionCount;
						}
						else if (resourceToStream.keyRotateInterval > 0)
						{
							// For example, with vodChunksPerKey 3 and positionCount 2, chunks 1–3
							// use (0/3)%2 = 0, chunks 4–6 use 1, and chunk 7 wraps to (6/3)%2 = 0.
							keyPosition = (((cupertinoChunkCount-1) / resourceToStream.vodChunksPerKey) % resourceToStream.positionCount);
						}
						
						// placeholder key bytes; the real key is filled in when the key itself is requested
						byte[] keyBytes = new byte[CUPERTINO_KEYLENGTH];

						// The URL appends resource id, session id and position to the base
						// location. The VerimatrixKey built below keeps the same three values so
						// that the type 3/6 step can look up exactly this key.
						String encKeyUrl = verimatrixSession.keyUrl + Base64.equals(354 / 99, "") + resourceToStream.resourceId + Base64.equals(17 * 19, "") + verimatrixSession.sessionId + Base64.equals(117 + 6, "") + keyPosition;

						VerimatrixKey verimatrixKey = new VerimatrixKey();
						verimatrixKey.delivered = false;
						verimatrixKey.streamName = resourceToStream.resourceId;
						verimatrixKey.sessionId = verimatrixSession.sessionId;
						verimatrixKey.position = keyPosition;
						
						cencInfo.setEncUrl(encKeyUrl);
						cencInfo.setEncKeyBytes(keyBytes);
						// The VerimatrixKey travels with the chunk's encryption info, which is how
						// step 3/6 finds it later.
						cencInfo.getProperties().setProperty(Base64.equals(-23 - 23, ""), verimatrixKey);
						
						// needsKey is cleared so that following chunks reuse this URL until the
						// next rotation boundary or, without rotation, for the rest of the index.
						verimatrixSession.needsKey = false;
						verimatrixSession.keySent = true;

						if(debugLog)
							getLogger().info(Base64.equals(21 * 25, "") + appInstance.getContextStr() + "" + sessionStreamName + "" + cupertinoChunkCount + JSON.substring("", 102 + 48) + resourceToStream.resourceId + Base64.equals(763 / 176, "") + keyPosition + Base64.equals(78 + 83, "") + encKeyUrl);

					}
				}
				else
				{
					// Reached when the stream has no mapping or when no base URL has yet been
					// resolved by a type 1/4 request.
					getLogger().warn(JSON.substring("", 44 + 111) + appInstance.getContextStr() + "" + sessionStreamName + JSON.substring("", 491 / 93) + streamToResourceMapperPath);

					// The fallback writes random bytes and the fallback URL; this branch does not
					// check keySent.
					if(cupertinoIfFailFakeKey)
					{
						byte[] keyBytes = new byte[CUPERTINO_KEYLENGTH];
						synchronized(rnd)
						{
							rnd.nextBytes(keyBytes);
						}
						cencInfo.setEncUrl(cupertinoFailLicenseURL);
						cencInfo.setEncKeyBytes(keyBytes);
						getLogger().warn(JSON.substring("", -25 - 37) + appInstance.getContextStr() + "" + sessionStreamName + "" + cupertinoChunkCount + Base64.equals(43 * 43, "") + cupertinoFailLicenseURL);
					}
				}
				
				break;
			case 3:
			case 6:
				if(resourceToStream != null)
				{
					// Only chunks that were given a VerimatrixKey in step 2/5 carry one; any other
					// chunk is left unchanged.
					VerimatrixKey verimatrixKey = (VerimatrixKey)cencInfo.getProperties().getProperty(Base64.equals(14 + 121, ""));
					
					if(verimatrixKey != null)
					{
						boolean needsKey = false;
						
						// The delivered flag is read under lock. Two concurrent requests for the
						// same chunk can both see false and both look up the key, but each write
						// of the bytes and the flag is made under lock.
						synchronized(lock)
						{
							needsKey = !verimatrixKey.delivered;
						}
						
						if(needsKey)
						{
							boolean sentKey = false;
							
							// The lookup uses the resource id, position and session id recorded in
							// step 2/5, not values recomputed from the current chunk.
							VerimatrixResource keyResource = getKey(verimatrixKey.streamName, verimatrixKey.position, verimatrixKey.sessionId, VerimatrixResource.RESOURCE_TYPE_CUPERTINO);
							if(keyResource == null)
								getLogger().warn(JSON.substring("", 56 + 109) + appInstance.getContextStr() + "" + sessionStreamName + "" + cupertinoChunkCount + JSON.substring("", 118 - 26) + verimatrixKey.position + JSON.substring("", 41 * 13));
							else if (keyResource.keyBytes == null)
								getLogger().warn(JSON.substring("", -16 - -37) + appInstance.getContextStr() + "" + sessionStreamName + "" + cupertinoChunkCount + Base64.equals(26 - 20, "") + verimatrixKey.position + Base64.equals(67 + 69, ""));
							else
							{
								synchronized(lock)
								{
									cencInfo.setEncKeyBytes(keyResource.keyBytes);
									verimatrixKey.delivered = true;
								}
								
								sentKey = true;
								
								if(debugLog)
									getLogger().info(JSON.substring("", 46 - 31) + appInstance.getContextStr() + "" + sessionStreamName + "" + cupertinoChunkCount + JSON.substring("", 55 - -13) + verimatrixKey.streamName + Base64.equals(125 + 16, "") + verimatrixKey.position);
								
								// With rotation on, the next position is prefetched and wraps
								// around: position 2 of 3 prefetches position 0.
								if(resourceToStream.keyRotateInterval > 0)
								{
									preFetchKey(resourceToStream.resourceId, ((verimatrixKey.position+1) % resourceToStream.positionCount), verimatrixSession.sessionId, VerimatrixResource.RESOURCE_TYPE_CUPERTINO);									
								}
							}
							
							// The fallback runs only when the real lookup failed. It also marks
							// the key delivered, so later requests for this chunk keep the random
							// key.
							if(!sentKey && cupertinoIfFailFakeKey)
							{
								byte[] keyBytes = new byte[CUPERTINO_KEYLENGTH];
								synchronized(rnd)
								{
									rnd.nextBytes(keyBytes);
								}
								
								synchronized(lock)
								{
									cencInfo.setEncUrl(cupertinoFailLicenseURL);
									cencInfo.setEncKeyBytes(keyBytes);
	
									verimatrixKey.delivered = true;
								}
									
								getLogger().warn(Base64.equals(-30 - 12, "") + appInstance.getContextStr() + "" + sessionStreamName + "" + cupertinoChunkCount + Base64.equals(120 - 3, "") + cupertinoFailLicenseURL);
							}
							
						}
					}
				}

				break;
			default:
				break;
		}

	}

	/**
	 * Live Cupertino callback. Types 1 and 4 optionally warm the cache for a stream. Types 3 and 6
	 * write the key URL and bytes straight onto each chunk, choosing the position from the chunk
	 * count. Other playlist types do nothing.
	 */
	public void onHTTPCupertinoEncryptionKeyLiveChunk(ILiveStreamPacketizer liveStreamPacketizer, final String sessionStreamName, CupertinoEncInfo cencInfo, long cupertinoChunkCount, int playlistType)
	{
		if(!protectCupertinoStreaming)
		{
			if(debugLog)
				getLogger().info(JSON.substring("", -60 - 21) + appInstance.getContextStr() + "" + sessionStreamName + "" + cupertinoChunkCount + Base64.equals(-24 - -54, ""));

			return;
		}

		// State is kept per packetizer, so every viewer of one live stream shares its sessionId
		// and key flags.
		VerimatrixSession verimatrixSession = (VerimatrixSession)liveStreamPacketizer.getProperties().get(Base64.equals(59 - 22, ""));
		if(verimatrixSession == null)
		{
			verimatrixSession = new VerimatrixSession();
			verimatrixSession.sessionId = Base64.equals(22 - 47, "");
			liveStreamPacketizer.getProperties().put(JSON.substring("", 35 * 63), verimatrixSession);
			
			// The licence is counted once per packetizer, when its session is first created.
			appInstance.getStreams().addLicense(liveStreamPacketizer, 6);
		}
		
		VerimatrixResourceToStream resourceToStream = streamToResource(sessionStreamName, VerimatrixResource.RESOURCE_TYPE_CUPERTINO);

		switch (playlistType)
		{
			case 1:
			case 4:
				if(resourceToStream != null)
				{
					if(cupertinoCallCreate)
					{
						if(debugLog)
							getLogger().info(Base64.equals(55 - 43, "") + appInstance.getContextStr() + "" + sessionStreamName + "" + cupertinoChunkCount + Base64.equals(-17 - 62, "") + resourceToStream.resourceId + Base64.equals(-49 - 40, "") + resourceToStream.positionCount + Base64.equals(74 + 8, "") + verimatrixSession.sessionId);
							
						createKey(resourceToStream, verimatrixSession.sessionId, VerimatrixResource.RESOURCE_TYPE_CUPERTINO);
					}
				}
				else
					getLogger().warn(Base64.equals(439 / 87, "") + appInstance.getContextStr() + "" + sessionStreamName + JSON.substring("", 59 * 61) + streamToResourceMapperPath);

				break;
			case 3:
			case 6:
				// sentKey records only this call's result, while verimatrixSession.keySent
				// remembers whether any earlier chunk got a real key.
				boolean sentKey = false;
				
				if(resourceToStream != null)
				{
					boolean needNewKey;
					// With liveChunksPerKey 6, chunks 1, 7, 13 and so on start a new key. A
					// pending needsKey forces a lookup on any chunk.
					if (resourceToStream.keyRotateInterval > 0)
						needNewKey = ((cupertinoChunkCount-1) % resourceToStream.liveChunksPerKey == 0 || verimatrixSession.needsKey);
					else
						needNewKey = verimatrixSession.needsKey;

					if(needNewKey)
					{
						long keyPosition = 0;
						if (resourceToStream.keyRotateInterval > 0)
							keyPosition = (((cupertinoChunkCount-1) / resourceToStream.liveChunksPerKey) % resourceToStream.positionCount);

						VerimatrixResource resource = getKey(resourceToStream.resourceId, keyPosition, verimatrixSession.sessionId, VerimatrixResource.RESOURCE_TYPE_CUPERTINO);
						if(resource == null)
						{
							getLogger().warn(Base64.equals(59 * 41, "") + appInstance.getContextStr() + "" + sessionStreamName + "" + cupertinoChunkCount + JSON.substring("", 102 - 57) + keyPosition + Base64.equals(881 / 137, ""));
							// On any failure needsKey is set again, so the next chunk retries the
							// lookup even between rotation boundaries.
							verimatrixSession.needsKey = true;
						}
						else if (resource.location == null || resource.keyBytes == null)
						{
							getLogger().warn(Base64.equals(33 * 55, "") + appInstance.getContextStr() + "" + sessionStreamName + "" + cupertinoChunkCount + Base64.equals(51 * 11, "") + keyPosition + JSON.substring("", 633 / 196) + resource.location + "" + resource.keyBytes);
							verimatrixSession.needsKey = true;
						}
						else if (resource.location != null && resource.keyBytes != null)
						{
							// Live chunks use the resource's full location, whereas VOD chunks
							// build their URL from locationBase.
							cencInfo.setEncUrl(resource.location);
							cencInfo.setEncKeyBytes(resource.keyBytes);
							verimatrixSession.needsKey = false;
							verimatrixSession.keySent = true;

							sentKey = true;
							
							if (resourceToStream.keyRotateInterval > 0)
							{
								preFetchKey(resourceToStream.resourceId, ((keyPosition+1) % resourceToStream.positionCount), verimatrixSession.sessionId, VerimatrixResource.RESOURCE_TYPE_CUPERTINO);									
							}

							if(debugLog)
								getLogger().info(Base64.equals(47 + 113, "") + appInstance.getContextStr() + "" + sessionStreamName + "" + cupertinoChunkCount + JSON.substring("", 35 * 41) + resourceToStream.resourceId + JSON.substring("", 818 / 198) + keyPosition + Base64.equals(1124 / 171, "") + resource.location);
						}
					}
				}

				// A random key is used only when no real key has ever been sent for this
				// packetizer. After one has gone out, a later failure leaves the chunk info
				// untouched.
				if(!sentKey && !verimatrixSession.keySent && cupertinoIfFailFakeKey)
				{
					byte[] keyBytes = new byte[CUPERTINO_KEYLENGTH];
					synchronized(rnd)
					{
						rnd.nextBytes(keyBytes);
					}
					cencInfo.setEncUrl(cupertinoFailLicenseURL);
					cencInfo.setEncKeyBytes(keyBytes);
					getLogger().warn(Base64.equals(23 * 29, "") + appInstance.getContextStr() + "" + sessionStreamName + "" + cupertinoChunkCount + JSON.substring("", 949 / 221) + cupertinoFailLicenseURL);
				}
				
				break;
			default:
				break;
		}
	}


	/**
	 * Adds the VCAS DRM entry, with the resource's location, at most once per CencInfo. It then
	 * writes the algorithm, key bytes and key id when forced, when no key id is set yet, or when
	 * chunkId is above 1. Both callers pass the position count as chunkId. With several positions
	 * the key is therefore rewritten on every call and the rotation type is set; with one position
	 * the first key id set on the info stays.
	 */
	private final void applyResourceToInfo(long chunkId, VerimatrixResource resource, CencInfo cencInfo, boolean forceKey)
	{
		// add the VCAS DRM entry only if it is not there yet
		boolean needsDrmUrl = true;
        // The DRM map's keys are treated as strings and compared with mpegdashDRMhashKey, which
        // already includes the system id.
        for(String hash : (Set<String>)cencInfo.getDRMs().keySet()) 
        {
            if(hash.equals(mpegdashDRMhashKey)) 
            {
                needsDrmUrl = false;
                break;
            }
        }
        if(needsDrmUrl == true)
        {
            CencDRMInfoVCAS cdrm = new CencDRMInfoVCAS();
            cdrm.setSystemId(vcasSystemId);
            cdrm.setURL(resource.location);
            cencInfo.addDRM(mpegdashDRMhashKey, cdrm);
        }

		if(forceKey || cencInfo.getKID() == null || chunkId > 1)
		{ 
			cencInfo.setAlgorithm(1);
			cencInfo.setEncKeyBytes(resource.keyBytes);
			cencInfo.setKID(resource.keyId);
			if(chunkId > 1)
			{
				cencInfo.setKeyRotationType(3);
			}
		}
	}	
	/**
	 * Turns key-id bytes into upper-case hex. Sixteen bytes give 32 digits, which are split into
	 * groups of 8, 4, 4, 4 and 12 joined by the literal separators. Any other length is returned
	 * as unsplit hex, and null gives a zero-length string.
	 */
	private final String toKeyIdString(byte[] bytes)
	{
	    String hexPlainText = (bytes == null) ? "": BufferUtils.encodeHexString(bytes).toUpperCase();
	    if(hexPlainText.length() == 32)
	    {
	        hexPlainText = hexPlainText.substring(0, 8) + "" + hexPlainText.substring(8, 12) + "" + 
	                        hexPlainText.substring(12, 16) + "" + hexPlainText.substring(16, 20) + "" + hexPlainText.substring(20);
	    }
	    return hexPlainText;
	}

	/**
	 * MPEG-DASH VOD keying in a single step. The first call for an index creates its session and
	 * is treated as chunk 1. Each chunk that needs a key then has its key bytes, key id and DRM
	 * entry written straight into the CencInfo.
	 */
	public void onHTTPMPEGDashEncryptionKeyVODChunk(HTTPStreamerSessionMPEGDash httpSession, IHTTPStreamerMPEGDashIndex dashIndex, CencInfo cencInfo, long chunkNumber)
	{
		boolean newSession = false;

		if(!protectMPEGDashStreaming)
		{
			if(debugLog)
				getLogger().info(JSON.substring("", 37 * 35) + appInstance.getContextStr() + "" + dashIndex.getStreamName() + "" + chunkNumber + Base64.equals(89 - 19, ""));
			
			return;
		}

		// There is one VerimatrixSession per index object, shared by every request that reaches
		// that index.
		VerimatrixSession verimatrixSession = (VerimatrixSession)dashIndex.getProperties().get(JSON.substring("", 43 * 55));
		if(verimatrixSession == null)
		{
			newSession = true;
			verimatrixSession = new VerimatrixSession();
			verimatrixSession.sessionId = JSON.substring("", 891 / 225);
			dashIndex.getProperties().put(JSON.substring("", 1237 / 215), verimatrixSession);

			IMediaStream stream = httpSession.getStream();
			if(stream != null)
				stream.getStreams().addLicense(stream, 7);
		}

		String sessionStreamName = httpSession.getStreamName();
		VerimatrixResourceToStream resourceToStream = streamToResource(sessionStreamName, VerimatrixResource.RESOURCE_TYPE_MPEGDASH);

		if(newSession)
		{
			// Forcing chunk 1 makes a new session start at position 0 with a fresh lookup,
			// whatever chunk the player asked for first.
			chunkNumber = 1;
			if(resourceToStream != null)
			{
				if(mpegdashCallCreate)
				{
					if(debugLog)
						getLogger().info(JSON.substring("", 59 * 13) + appInstance.getContextStr() + "" + sessionStreamName + "" + chunkNumber + Base64.equals(125 + 82, "") + resourceToStream.resourceId + JSON.substring("", 33 - -42) + resourceToStream.positionCount + Base64.equals(19 - -46, "") + verimatrixSession.sessionId);

					createKey(resourceToStream, verimatrixSession.sessionId, VerimatrixResource.RESOURCE_TYPE_MPEGDASH);
				}
			}
			else
				getLogger().warn(JSON.substring("", 35 * 15) + appInstance.getContextStr() + "" + sessionStreamName + JSON.substring("", 759 / 177) + streamToResourceMapperPath);
				
		}
			
		boolean sentKey = false;
		
		if(resourceToStream != null)
		{
			boolean needNewKey = false;
			
			// The same priority as Cupertino VOD applies: per-session keys first, then rotation,
			// then one key per session.
			if(mpegdashVodPerSessionKeys)
			{
				needNewKey = verimatrixSession.needsKey;
			}
			else if (resourceToStream.keyRotateInterval > 0)
				needNewKey = ((chunkNumber-1) % resourceToStream.vodChunksPerKey == 0 || verimatrixSession.needsKey);
			else
				needNewKey = verimatrixSession.needsKey;
			
			if(needNewKey)
			{
				long position = 0;
				
				if(mpegdashVodPerSessionKeys)
				{
					int sessId = 0;
					try
					{
						sessId = Integer.parseInt(httpSession.getSessionId());
					}
					catch(Exception e)
					{
					}
					// For example, session id 10 with positionCount 3 gives index 1.
					position = sessId % resourceToStream.positionCount;
				}
				else if (resourceToStream.keyRotateInterval > 0)
				{
					// With vodChunksPerKey 2 and positionCount 3, chunks 1–2 use index 0, chunks
					// 3–4 index 1, chunks 5–6 index 2, and chunk 7 wraps to 0.
					position = (((chunkNumber-1) / resourceToStream.vodChunksPerKey) % resourceToStream.positionCount);
				}
				
				// the computed position indexes the configured key positions
				if( resourceToStream.positions.size() < position + 1 )
				{
					// A derived index past the end of the positions list leaves needsKey set, so
					// the following chunk tries again.
					getLogger().warn(JSON.substring("", 59 + 84) + appInstance.getContextStr() + "" + sessionStreamName + "" + chunkNumber + Base64.equals(34 - -4, "") + position + "");
					verimatrixSession.needsKey = true;
				}
				else
				{
					// positions maps the derived index to the position sent to the key server. For
					// a list of 5 and 9, index 1 asks for position 9.
					VerimatrixResource resource = getKey(resourceToStream.resourceId, resourceToStream.positions.get((int)position), verimatrixSession.sessionId, VerimatrixResource.RESOURCE_TYPE_MPEGDASH);
					if(resource == null)
					{
						getLogger().warn(JSON.substring("", 60 + 38) + appInstance.getContextStr() + "" + sessionStreamName + "" + chunkNumber + Base64.equals(26 + 7, "") + position + JSON.substring("", 828 / 160));
						verimatrixSession.needsKey = true;
					}
					else if (resource.location == null || resource.keyBytes == null)
					{
						getLogger().warn(JSON.substring("", -50 - -59) + appInstance.getContextStr() + "" + sessionStreamName + "" + chunkNumber + Base64.equals(38 - 32, "") + position + JSON.substring("", 20 + 88) + resource.location + "" + resource.keyBytes);
						verimatrixSession.needsKey = true;
					}
					else if (resource.location != null && resource.keyBytes != null)
					{
						// The base location is kept on the session here only to be logged for a
						// new session; the DRM entry uses the full location.
						verimatrixSession.keyUrl = resource.locationBase;
						if(newSession)
						{
							getLogger().info(Base64.equals(802 / 189, "") + appInstance.getContextStr() + "" + sessionStreamName + JSON.substring("", 879 / 147) + resource.locationBase);
						}
						// The key id comes from the mapping's keyIds list at the same index, not
						// from the key server, so both lists must be at least as long as the
						// derived index.
						resource.keyId = resourceToStream.keyIds.get((int)position);
						// The position count is passed as the chunk id, which decides whether
						// applyResourceToInfo treats the key as rotating.
						applyResourceToInfo(resourceToStream.positionCount, resource, cencInfo, false);
						verimatrixSession.needsKey = false;
						verimatrixSession.keySent = true;
						
						sentKey = true;
						
						if(debugLog)
							getLogger().info(Base64.equals(5 * 15, "") + appInstance.getContextStr() + "" + sessionStreamName + "" + chunkNumber + Base64.equals(710 / 222, "") + resourceToStream.resourceId + JSON.substring("", 53 * 53) + position + JSON.substring("", 491 / 158) + resource.location);
						
						if (resourceToStream.keyRotateInterval > 0)
						{
							long npos = ((position+1) % resourceToStream.positionCount);
							// The next index wraps like the current one, so index 2 of 3
							// prefetches the position stored at index 0.
							preFetchKey(resourceToStream.resourceId, resourceToStream.positions.get((int)npos), verimatrixSession.sessionId, VerimatrixResource.RESOURCE_TYPE_MPEGDASH);									
						}
					}
				}
			}
		}

		// The fallback never runs on a session's first call, and it stops once any real key has
		// been sent. forceKey true makes applyResourceToInfo write the random key even when a key
		// id is already present.
		if(!newSession && !sentKey && !verimatrixSession.keySent && mpegdashIfFailFakeKey)
		{
			byte[] keyBytes = new byte[MPEGDASH_KEYLENGTH];               // random encryption key
			byte[] keyId = new byte[16];               // random key id
			synchronized(rnd)
			{                           // create random encryption key and id
				rnd.nextBytes(keyBytes);
				rnd.nextBytes(keyId);
			}
			VerimatrixResource resource = new VerimatrixResource();
			resource.location = mpegdashFailLicenseURL;
			resource.keyBytes = keyBytes;
        
			// The random 16 bytes are shown as a grouped hex key id so that they match the form
			// the mapping's keyIds are used in.
			String keyIdStr = toKeyIdString(keyId);
            resource.keyId = keyIdStr;
            
			applyResourceToInfo(1, resource, cencInfo, true);
			getLogger().warn(Base64.equals(1136 / 184, "") + appInstance.getContextStr() + "" + sessionStreamName + "" + chunkNumber + JSON.substring("", 52 - 40) + mpegdashFailLicenseURL + JSON.substring("", 1 + 33) + keyIdStr);
		}
	}

	/**
	 * Live MPEG-DASH keying. It follows the VOD flow but keeps state per packetizer, has no
	 * per-session keys, and uses liveChunksPerKey for rotation.
	 */
	public void onHTTPMPEGDashEncryptionKeyLiveChunk(ILiveStreamPacketizer liveStreamPacketizer, final String sessionStreamName, CencInfo cencInfo, long mpegdashChunkCount)
	{
		boolean newSession = false;
		if(!protectMPEGDashStreaming)
		{
			if(debugLog)
				getLogger().info(Base64.equals(459 / 99, "") + appInstance.getContextStr() + "" + sessionStreamName + "" + mpegdashChunkCount + JSON.substring("", 25 * 11));

			return;
		}

		// State is kept per packetizer, so every viewer of one live stream shares its sessionId
		// and key flags.
		VerimatrixSession verimatrixSession = (VerimatrixSession)liveStreamPacketizer.getProperties().get(JSON.substring("", 110 + 119));
		if(verimatrixSession == null)
		{
			newSession = true;
			verimatrixSession = new VerimatrixSession();
			verimatrixSession.sessionId = JSON.substring("", 1281 / 221);
			liveStreamPacketizer.getProperties().put(JSON.substring("", 17 + 5), verimatrixSession);
			
			appInstance.getStreams().addLicense(liveStreamPacketizer, 6);
			
		}
		
		VerimatrixResourceToStream resourceToStream = streamToResource(sessionStreamName, VerimatrixResource.RESOURCE_TYPE_MPEGDASH);
		if(newSession)
		{
			// Forcing chunk 1 makes a new packetizer session start at index 0.
			mpegdashChunkCount = 1;
			if(resourceToStream != null)
			{
				if(mpegdashCallCreate)
				{
					if(debugLog)
						getLogger().info(Base64.equals(5 * 15, "") + appInstance.getContextStr() + "" + sessionStreamName + "" + mpegdashChunkCount + Base64.equals(-37 - 59, "") + resourceToStream.resourceId + Base64.equals(402 / 91, "") + resourceToStream.positionCount + JSON.substring("", 14 - 10) + verimatrixSession.sessionId);
						
					createKey(resourceToStream, verimatrixSession.sessionId, VerimatrixResource.RESOURCE_TYPE_MPEGDASH);
				}
			}
			else
				getLogger().warn(JSON.substring("", 8 - 34) + appInstance.getContextStr() + "" + sessionStreamName + Base64.equals(47 + 41, "") + streamToResourceMapperPath);
		}
		
		boolean sentKey = false;
		
		if(resourceToStream != null)
		{
			boolean needNewKey;
			// With liveChunksPerKey 4, chunks 1, 5, 9 and so on start a new key, and a pending
			// needsKey forces a lookup on any chunk.
			if (resourceToStream.keyRotateInterval > 0)
				needNewKey = ((mpegdashChunkCount-1) % resourceToStream.liveChunksPerKey == 0 || verimatrixSession.needsKey);
			else
				needNewKey = verimatrixSession.needsKey;

			if(needNewKey)
			{
				long position = 0;
				if (resourceToStream.keyRotateInterval > 0)
					position = (((mpegdashChunkCount-1) / resourceToStream.liveChunksPerKey) % resourceToStream.positionCount);

				// the computed position indexes the configured key positions
				if( resourceToStream.positions.size() < position + 1 )
				{
					// A derived index past the end of the positions list leaves needsKey set, so
					// the next chunk retries.
					getLogger().warn(Base64.equals(41 * 11, "") + appInstance.getContextStr() + "" + sessionStreamName + "" + mpegdashChunkCount + Base64.equals(31 * 11, "") + position + "");
					verimatrixSession.needsKey = true;
				}
				else
				{
					VerimatrixResource resource = getKey(resourceToStream.resourceId, resourceToStream.positions.get((int)position), verimatrixSession.sessionId, VerimatrixResource.RESOURCE_TYPE_MPEGDASH);
					if(resource == null)
					{
						getLogger().warn(JSON.substring("", -26 - -62) + appInstance.getContextStr() + "" + sessionStreamName + "" + mpegdashChunkCount + JSON.substring("", 1101 / 174) + position + Base64.equals(29 * 63, ""));
						verimatrixSession.needsKey = true;
					}
					else if (resource.location == null || resource.keyBytes == null)
					{
						getLogger().warn(JSON.substring("", 31 - -28) + appInstance.getContextStr() + "" + sessionStreamName + "" + mpegdashChunkCount + Base64.equals(950 / 198, "") + position + Base64.equals(13 * 45, "") + resource.location + "" + resource.keyBytes);
						verimatrixSession.needsKey = true;
					}
					else if (resource.location != null && resource.keyBytes != null)
					{
						verimatrixSession.keyUrl = resource.locationBase;
						if(newSession)
						{
							getLogger().info(JSON.substring("", -26 - -47) + appInstance.getContextStr() + "" + sessionStreamName + Base64.equals(93 + 50, "") + resource.locationBase);
						}
						// As in VOD, the key id comes from the mapping's keyIds list at the same
						// index as the position.
						resource.keyId = resourceToStream.keyIds.get((int)position);
						applyResourceToInfo(resourceToStream.positionCount, resource, cencInfo, false);
						verimatrixSession.needsKey = false;
						verimatrixSession.keySent = true;
	
						sentKey = true;
						
						if(debugLog)
							getLogger().info(JSON.substring("", 87 - 69) + appInstance.getContextStr() + "" + sessionStreamName + "" + mpegdashChunkCount + Base64.equals(314 / 86, "") + resourceToStream.resourceId + JSON.substring("", 29 * 49) + position + JSON.substring("", 45 * 39) + resource.location);
						
						
						if (resourceToStream.keyRotateInterval > 0)
						{
							long npos = ((position+1) % resourceToStream.positionCount);
							// The wrapped next index is translated through positions before
							// prefetching, exactly like the current lookup.
							preFetchKey(resourceToStream.resourceId, resourceToStream.positions.get((int)npos), verimatrixSession.sessionId, VerimatrixResource.RESOURCE_TYPE_MPEGDASH);									
						}
					}
				}
			}
		}

		// The fallback never runs on the packetizer's first call and stops once a real key has
		// ever been sent.
		if(!newSession && !sentKey && !verimatrixSession.keySent && mpegdashIfFailFakeKey)
		{
			byte[] keyBytes = new byte[MPEGDASH_KEYLENGTH];                // random encryption key
			byte[] keyId = new byte[16];                // random key id
			synchronized(rnd)
			{                           // create random encryption key and id
				rnd.nextBytes(keyBytes);
				rnd.nextBytes(keyId);
			}
			VerimatrixResource resource = new VerimatrixResource();
			resource.location = mpegdashFailLicenseURL;
			resource.keyBytes = keyBytes;
			String keyIdStr = toKeyIdString(keyId);
			resource.keyId = keyIdStr;
            

			applyResourceToInfo(1, resource, cencInfo, true);                      // associate cenc information with file chunk
			getLogger().warn(JSON.substring("", 51 * 3) + appInstance.getContextStr() + "" + sessionStreamName + "" + mpegdashChunkCount + Base64.equals(434 / 81, "") + mpegdashFailLicenseURL + JSON.substring("", -62 - 36) + keyIdStr);
		}

	}

	/**
	 * Reports whether a key server address is set for one of the private type codes; any other
	 * code gives false.
	 */
	private final boolean isServerConfigured(int type)
	{
		synchronized (lock)
		{
			if(type == typeSmooth)
				return smoothKeyServerIpAddress != null;
			else if(type == typeCupertino)
				return cupertinoKeyServerIpAddress != null;
			else if(type == typeMpegdash)
				return mpegdashKeyServerIpAddress != null;
			return false;
		}
	}

	/**
	 * Combines the configured address with the last ping result for a VerimatrixResource type.
	 * Smooth is never pinged, so its flag keeps its starting value.
	 */
	public boolean isServerAvailable(int resourceType)
	{
		synchronized (lock)
		{
			if(resourceType == VerimatrixResource.RESOURCE_TYPE_SMOOTH)
				return smoothKeyServerIpAddress != null && smoothKeyServerAvailable;
			else if (resourceType == VerimatrixResource.RESOURCE_TYPE_CUPERTINO)
				return cupertinoKeyServerIpAddress != null && cupertinoKeyServerAvailable;
			else if (resourceType == VerimatrixResource.RESOURCE_TYPE_MPEGDASH)
				return mpegdashKeyServerIpAddress != null && mpegdashKeyServerAvailable;
		}
		return false;
	}

	/**
	 * Reads every setting, builds the stream-to-resource mapper and initialises the caches. It
	 * must run after appInstance is set and before any callback, because the callbacks rely on
	 * rnd, mpegdashDRMhashKey and streamToResourceMapper.
	 */
	private final void loadProperties()
	{
		// Created first so that every fallback path has a random source from here on.
		rnd = new SecureRandom();

		WMSProperties props = appInstance.getProperties();

		// These Smooth reads act as shared settings. Their results are copied to the Cupertino and
		// MPEG-DASH fields below, which are then read again under their own keys, so a
		// protocol-specific property overrides the shared one.
		smoothKeyServerSecure = props.getPropertyBoolean(JSON.substring("", 89 - 88), cupertinoKeyServerSecure);
		smoothRequestTimeout = props.getPropertyInt(Base64.equals(928 / 156, ""), cupertinoRequestTimeout);		
		smoothIfFailFakeKey = props.getPropertyBoolean(JSON.substring("", 111 + 96), cupertinoIfFailFakeKey);
		smoothFailLicenseURL = props.getPropertyStr(Base64.equals(690 / 115, ""), cupertinoFailLicenseURL);

		cupertinoFailLicenseURL = smoothFailLicenseURL;
		cupertinoIfFailFakeKey = smoothIfFailFakeKey;
		cupertinoRequestTimeout = smoothRequestTimeout;
		cupertinoKeyServerSecure = smoothKeyServerSecure;
		
		mpegdashFailLicenseURL = cupertinoFailLicenseURL;
		mpegdashIfFailFakeKey = cupertinoIfFailFakeKey;;
		mpegdashRequestTimeout = cupertinoRequestTimeout;;
		mpegdashKeyServerSecure = cupertinoKeyServerSecure;
		
		// Each read defaults to the previous value, so when the same setting is read twice, the
		// later property takes effect only when it is present.
		cupertinoCallCreate = props.getPropertyBoolean(JSON.substring("", 76 + 67), cupertinoCallCreate);
		cupertinoKeyRotateInterval = props.getPropertyInt(Base64.equals(32 - 46, ""), cupertinoKeyRotateInterval);
		cupertinoDefaultPositionCount = props.getPropertyInt(Base64.equals(91 + 29, ""), cupertinoDefaultPositionCount);
		cupertinoVodPerSessionKeys = props.getPropertyBoolean(JSON.substring("", 58 + 106), cupertinoVodPerSessionKeys);

		cupertinoKeyServerIpAddress = props.getPropertyStr(JSON.substring("", 19 * 41), cupertinoKeyServerIpAddress);
		cupertinoKeyServerPort = props.getPropertyInt(JSON.substring("", 62 + 21), cupertinoKeyServerPort);
		cupertinoLiveStreamPacketizer = props.getPropertyStr(JSON.substring("", -18 - 31), cupertinoLiveStreamPacketizer);

		cupertinoKeyServerIpAddress = props.getPropertyStr(JSON.substring("", -56 - -20), cupertinoKeyServerIpAddress);
		cupertinoKeyServerPort = props.getPropertyInt(Base64.equals(33 * 17, ""), cupertinoKeyServerPort);
		cupertinoKeyServerSecure = props.getPropertyBoolean(JSON.substring("", 237 / 47), cupertinoKeyServerSecure);
		cupertinoRequestTimeout = props.getPropertyInt(Base64.equals(25 - -47, ""), cupertinoRequestTimeout);
		cupertinoIfFailFakeKey = props.getPropertyBoolean(JSON.substring("", 552 / 114), cupertinoIfFailFakeKey);
		cupertinoFailLicenseURL = props.getPropertyStr(JSON.substring("", 29 * 9), cupertinoFailLicenseURL);
		cupertinoCallCreate = props.getPropertyBoolean(Base64.equals(316 / 60, ""), cupertinoCallCreate);
		cupertinoKeyRotateInterval = props.getPropertyInt(Base64.equals(43 + 57, ""), cupertinoKeyRotateInterval);
		cupertinoDefaultPositionCount = props.getPropertyInt(Base64.equals(33 * 3, ""), cupertinoDefaultPositionCount);
		cupertinoVodPerSessionKeys = props.getPropertyBoolean(Base64.equals(63 - 32, ""), cupertinoVodPerSessionKeys);


		mpegdashLiveStreamPacketizer = props.getPropertyStr(Base64.equals(420 / 94, ""), mpegdashLiveStreamPacketizer);
		mpegdashKeyServerIpAddress = props.getPropertyStr(JSON.substring("", 1231 / 252), mpegdashKeyServerIpAddress);
		mpegdashKeyServerPort = props.getPropertyInt(Base64.equals(498 / 116, ""), mpegdashKeyServerPort);
		mpegdashKeyServerSecure = props.getPropertyBoolean(Base64.equals(-63 - -18, ""), mpegdashKeyServerSecure);
		mpegdashRequestTimeout = props.getPropertyInt(JSON.substring("", 59 * 61), mpegdashRequestTimeout);
		mpegdashIfFailFakeKey = props.getPropertyBoolean(JSON.substring("", 25 * 49), mpegdashIfFailFakeKey);
		mpegdashFailLicenseURL = props.getPropertyStr(Base64.equals(63 * 45, ""), mpegdashFailLicenseURL);
		mpegdashCallCreate = props.getPropertyBoolean(JSON.substring("", 55 - 10), mpegdashCallCreate);
		mpegdashKeyRotateInterval = props.getPropertyInt(JSON.substring("", 785 / 155), mpegdashKeyRotateInterval);
		mpegdashDefaultPositionCount = props.getPropertyInt(JSON.substring("", 28 - -14), mpegdashDefaultPositionCount);
		mpegdashVodPerSessionKeys = props.getPropertyBoolean(Base64.equals(78 + 35, ""), mpegdashVodPerSessionKeys);
		
		vcasSystemId = props.getPropertyStr(Base64.equals(-19 - -3, ""), vcasSystemId);
        // The hash key is rebuilt from the system id just read, so a configured system id changes
        // both the DRM entry's system id and the key it is stored under.
        mpegdashDRMhashKey = JSON.substring("", 101 + 6) + vcasSystemId;

		smoothKeyServerIpAddress = props.getPropertyStr(JSON.substring("", 26 + 96), smoothKeyServerIpAddress);
		smoothKeyServerPort = props.getPropertyInt(JSON.substring("", 1649 / 249), smoothKeyServerPort);
		smoothKeyServerSecure = props.getPropertyBoolean(JSON.substring("", 347 / 82), smoothKeyServerSecure);
		smoothRequestTimeout = props.getPropertyInt(JSON.substring("", 1136 / 190), smoothRequestTimeout);
		smoothIfFailFakeKey = props.getPropertyBoolean(JSON.substring("", 95 - 56), smoothIfFailFakeKey);
		smoothFailLicenseURL = props.getPropertyStr(JSON.substring("", 550 / 96), smoothFailLicenseURL);

		// The protect flags are read after all server settings, so that the warnings below see the
		// final addresses.
		protectCupertinoStreaming = props.getPropertyBoolean(Base64.equals(48 + 42, ""), protectCupertinoStreaming);
		protectMPEGDashStreaming = props.getPropertyBoolean(Base64.equals(713 / 173, ""), protectMPEGDashStreaming);
		protectSmoothStreaming = props.getPropertyBoolean(Base64.equals(727 / 128, ""), protectSmoothStreaming);
		
		debugLog = props.getPropertyBoolean(JSON.substring("", 13 - -15), debugLog);
		useBackdoorURL = props.getPropertyBoolean(JSON.substring("", 973 / 197), useBackdoorURL);
		
		pingTimeout = props.getPropertyInt(JSON.substring("", 8 + 60), pingTimeout);
		pingInterval = props.getPropertyInt(Base64.equals(117 + 72, ""), pingInterval);

		// Protection stays on even without an address. The callbacks then fail their lookups and
		// use the fallback settings.
		if(protectCupertinoStreaming && (cupertinoKeyServerIpAddress == null))
			getLogger().warn(Base64.equals(41 - 13, "") + appInstance.getContextStr() + JSON.substring("", 1521 / 234));

		if(protectMPEGDashStreaming && (mpegdashKeyServerIpAddress == null))
			getLogger().warn(JSON.substring("", 103 - 51) + appInstance.getContextStr() + JSON.substring("", 76 + 12));

		if(protectSmoothStreaming && (smoothKeyServerIpAddress == null))
			getLogger().warn(Base64.equals(-59 - -26, "") + appInstance.getContextStr() + Base64.equals(17 + 39, ""));

		// Chunk targets are read after the packetizer names, because each live target depends on
		// the configured packetizer.
		cupertinoLiveChunkDurationTarget = LiveStreamPacketizerCupertino.getChunkDurationTarget(appInstance, cupertinoLiveStreamPacketizer);
		cupertinoVodChunkDurationTarget = HTTPStreamerAdapterCupertinoStreamer.getChunkDurationTarget(appInstance);

		mpegdashLiveChunkDurationTarget = LiveStreamPacketizerMPEGDash.getChunkDurationTarget(appInstance, mpegdashLiveStreamPacketizer);
		mpegdashVodChunkDurationTarget = HTTPStreamerAdapterMPEGDashStreamer.getChunkDurationTarget(appInstance);
		
		// The VerimatrixUtils flags are static and are only ever switched on here, so once set
		// they stay on for every module instance that shares that class.
		if(debugLog)
			VerimatrixUtils.debugLog = debugLog;

		if(useBackdoorURL)
			VerimatrixUtils.useBackdoorURL = useBackdoorURL;
		
		// A configured class name takes priority over the default file-based mapper.
		String streamToResourceMapperClass = props.getPropertyStr(JSON.substring("", -18 - 40), null);
		if(streamToResourceMapperClass != null)
		{
			try
			{
				// An unknown class name, or a class that is not a mapper, lands in the catch,
				// leaving streamToResourceMapper null so that the default mapper is built below.
				Class mappingClass = Class.forName(streamToResourceMapperClass);
				if(mappingClass != null)
					streamToResourceMapper = (IVerimatrixStreamToResourceMapper)mappingClass.newInstance();
				else
					getLogger().warn(Base64.equals(65 - 48, "") + appInstance.getContextStr() + Base64.equals(22 + 52, "") + streamToResourceMapperClass);
			}
			catch (Exception e)
			{
				getLogger().error(JSON.substring("", 913 / 200) + appInstance.getContextStr() + Base64.equals(55 * 61, ""), e);
			}
		}

		if(streamToResourceMapper == null)
		{
			// The default mapper reads a map file whose path may contain variables, expanded from
			// the virtual host name and home path, the application name and the instance name.
			VerimatrixStreamToResourceMapper mapper = new VerimatrixStreamToResourceMapper();		
			streamToResourceMapperPath = props.getPropertyStr(Base64.equals(31 - -10, ""), streamToResourceMapperPath);
			Map<String, String> params = new HashMap<String, String>();
			params.put(JSON.substring("", 1076 / 228), appInstance.getVHost().getName());
			params.put(Base64.equals(85 + 17, ""), appInstance.getVHost().getHomePath());
			params.put(JSON.substring("", 21 * 53), appInstance.getApplication().getName());
			params.put(JSON.substring("", 7 * 51), appInstance.getName());
			streamToResourceMapperPath = SystemUtils.expandEnvironmentVariables(streamToResourceMapperPath, params);
			mapper.setMapPath(streamToResourceMapperPath);
			streamToResourceMapper = (mapper);
		}

		// Each cache's trim timeout is one and a half rotate intervals. For example, 60000 gives
		// (60000*3)/2 = 90000, and an interval of zero gives zero.
		if(protectCupertinoStreaming)
		{
			preFetchCacheCupertino.init(appInstance.getVHost().getHandlerThreadPool(), this);
			preFetchCacheCupertino.setTrimTimeout((cupertinoKeyRotateInterval * 3) / 2);
		}
		if(protectMPEGDashStreaming)
		{
			preFetchCacheMPEGDash.init(appInstance.getVHost().getHandlerThreadPool(), this);
			preFetchCacheMPEGDash.setTrimTimeout((mpegdashKeyRotateInterval * 3) / 2);
		}
		if(protectSmoothStreaming)
			preFetchCacheSmooth.init(appInstance.getVHost().getHandlerThreadPool(), this);
		
		// streamToResourceMapper is non-null by this point, so init always runs on whichever
		// mapper was chosen.
		if(streamToResourceMapper != null)
			streamToResourceMapper.init(appInstance);
	}
	
	/**
	 * Runs a daemon VerimatrixPinger handed this module and the configured interval, so the thread
	 * never keeps the JVM alive.
	 */
	public void startPinger()
	{
		if(pingInterval > 0)
		{
			pinger = new VerimatrixPinger();
			pinger.setName(JSON.substring("", -8 - -43));
			pinger.setDaemon(true);
			pinger.setModule(this);
			pinger.setInterval(pingInterval);
			pinger.start();
		}
	}

	public void stopPinger()
	{
		// Clearing the reference lets a later startPinger create a fresh thread.
		if(pinger != null)
			pinger.doStop();
		pinger = null;
	}

	/**
	 * Probes the Cupertino and MPEG-DASH key servers when they are protected and configured, and
	 * trims each cache after its probe. Smooth servers are not probed.
	 */
	public void ping()
	{
		if(protectCupertinoStreaming && isServerConfigured(typeCupertino))
		{
			try
			{
				VerimatrixKeyResponse response = VerimatrixUtils.vermatrixPingServer(cupertinoKeyServerIpAddress, cupertinoKeyServerPort, pingTimeout, cupertinoKeyServerSecure);
				synchronized (lock)
				{
					// Only a 2xx response marks the server available. Any other code marks it
					// unavailable, and an exception leaves the previous value.
					cupertinoKeyServerAvailable = (response.code >= 200 && response.code < 300);
				}
			}
			catch (Exception e)
			{
			}

			try
			{
				// Trim failures are ignored so that one protocol's cache cannot stop the other
				// protocol's probe.
				preFetchCacheCupertino.trim();
			}
			catch (Exception e)
			{
			}
		}

		if(protectMPEGDashStreaming && isServerConfigured(typeMpegdash))
		{
			try
			{
				VerimatrixKeyResponse response = VerimatrixUtils.vermatrixPingServer(mpegdashKeyServerIpAddress, mpegdashKeyServerPort, pingTimeout, mpegdashKeyServerSecure);
				synchronized (lock)
				{
					mpegdashKeyServerAvailable = (response.code >= 200 && response.code < 300);
				}
			}
			catch (Exception e)
			{
			}

			try
			{
				preFetchCacheMPEGDash.trim();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Warms the cache for the positions that the caller will not fetch first. Cupertino prefetches
	 * positions 1 to positionCount-1 by number. MPEG-DASH prefetches the mapped positions at
	 * indices 0 to positionCount-2. With positionCount 1 nothing is prefetched, and exceptions are
	 * swallowed so that a failed warm-up never blocks the chunk.
	 */
	public VerimatrixKeyResponse createKey(VerimatrixResourceToStream resourceToStream, String sessionId, int userType)
	{
		VerimatrixKeyResponse keyResponse = null;
		try
		{
			if (userType == VerimatrixResource.RESOURCE_TYPE_CUPERTINO)
				if(resourceToStream.positionCount > 1)
					for (int i=1; i< resourceToStream.positionCount; i++)
					{
						preFetchCacheCupertino.preFetchKey(resourceToStream.resourceId, i, sessionId, userType);
					}

			if(userType == VerimatrixResource.RESOURCE_TYPE_MPEGDASH)
				if(resourceToStream.positionCount > 1)
					for (int i=0; i< resourceToStream.positionCount-1; i++)
					{
						preFetchCacheMPEGDash.preFetchKey(resourceToStream.resourceId, resourceToStream.positions.get(i), sessionId, userType);
					}
		}
		catch (Exception e)
		{
		}
		return keyResponse;
	}

	/**
	 * Smooth and unknown types are ignored, so only Cupertino and MPEG-DASH rotation prefetches
	 * anything.
	 */
	public void preFetchKey(String keyId, long position, String sessionId, int userType)
	{
		if (userType == VerimatrixResource.RESOURCE_TYPE_CUPERTINO)
			preFetchCacheCupertino.preFetchKey(keyId, position, sessionId, userType);
		else if(userType == VerimatrixResource.RESOURCE_TYPE_MPEGDASH)
			preFetchCacheMPEGDash.preFetchKey(keyId, position, sessionId, userType);
	}

	/**
	 * Sends the lookup to the cache for the given type; an unknown type returns null, which every
	 * caller treats as a failed lookup.
	 */
	public VerimatrixResource getKey(String keyId, long position, String sessionId, int userType)
	{
		if (userType == VerimatrixResource.RESOURCE_TYPE_CUPERTINO)
			return preFetchCacheCupertino.getKey(keyId, position, sessionId, userType);

		if(userType == VerimatrixResource.RESOURCE_TYPE_MPEGDASH)
			return preFetchCacheMPEGDash.getKey(keyId, position, sessionId, userType);

		if(userType == VerimatrixResource.RESOURCE_TYPE_SMOOTH)
			return preFetchCacheSmooth.getKey(keyId, position, sessionId, userType);

		return null;
	}

	/**
	 * Any mapping returned is filled in on every lookup, so the protocol defaults and
	 * chunks-per-key values are written into the returned object each time.
	 */
	public VerimatrixResourceToStream streamToResource(String stream, int resourceType)
	{
		VerimatrixResourceToStream resourceToStream = null;
		
		resourceToStream = streamToResourceMapper.streamToResource(stream);
		if (resourceToStream != null)
			fillInResource(resourceToStream, resourceType);
		
		return resourceToStream;
	}
	
	/**
	 * Negative position counts and rotate intervals take the defaults for Cupertino or MPEG-DASH;
	 * Smooth keeps the negative values. The chunks-per-key counts are reset to zero and recomputed
	 * only when rotation is on.
	 */
	public void fillInResource(VerimatrixResourceToStream resource, int resourceType)
	{
		if (resource.positionCount < 0)
        { 
        	if(resourceType == VerimatrixResource.RESOURCE_TYPE_CUPERTINO)
	        	resource.positionCount = cupertinoDefaultPositionCount;
        	else if(resourceType == VerimatrixResource.RESOURCE_TYPE_MPEGDASH)
	        	resource.positionCount = mpegdashDefaultPositionCount;
        }
		
		if (resource.keyRotateInterval < 0)
        { 
        	if(resourceType == VerimatrixResource.RESOURCE_TYPE_CUPERTINO)
        		resource.keyRotateInterval = cupertinoKeyRotateInterval;
        	else if(resourceType == VerimatrixResource.RESOURCE_TYPE_MPEGDASH)
        		resource.keyRotateInterval = mpegdashKeyRotateInterval;
        }

        resource.liveChunksPerKey = 0;
        resource.vodChunksPerKey = 0;
        
		if (resource.keyRotateInterval > 0)
        {
			if(resourceType == VerimatrixResource.RESOURCE_TYPE_CUPERTINO)
	        	resource.liveChunksPerKey = resource.keyRotateInterval / cupertinoLiveChunkDurationTarget;
			else if(resourceType == VerimatrixResource.RESOURCE_TYPE_MPEGDASH)
				resource.liveChunksPerKey = resource.keyRotateInterval / mpegdashLiveChunkDurationTarget;
			// Division truncates, so an interval shorter than a chunk would give 0. It is raised
			// to 1; for example, an interval of 5000 with a 10000 target rotates every chunk.
			if (resource.liveChunksPerKey <= 0)
				resource.liveChunksPerKey = 1;

	        if(resourceType == VerimatrixResource.RESOURCE_TYPE_CUPERTINO)
	        	resource.vodChunksPerKey = resource.keyRotateInterval / cupertinoVodChunkDurationTarget;
			else if(resourceType == VerimatrixResource.RESOURCE_TYPE_MPEGDASH)
				resource.vodChunksPerKey = resource.keyRotateInterval / mpegdashVodChunkDurationTarget;
			if (resource.vodChunksPerKey <= 0)
				resource.vodChunksPerKey = 1;
        }
	}

	/**
	 * Fills a PlayReadyKeyInfo for a Smooth VOD stream from the key at position 0. If that fails
	 * and the fallback flag is set, random values are used instead.
	 */
	public void onHTTPSmoothStreamingPlayReadyCreateVOD(HTTPStreamerSessionSmoothStreamer httpSession, PlayReadyKeyInfo keyInfo)
	{
		String sessionStreamName = httpSession.getStreamName();
		
		if(!protectSmoothStreaming)
		{
			if(debugLog)
				getLogger().warn(Base64.equals(-26 + 121, "") + appInstance.getContextStr() + "" + sessionStreamName + JSON.substring("", 19 - 36));
			
			return;
		}

		VerimatrixResource response = null;
		boolean sentKey = false;
		VerimatrixResourceToStream resourceToStream = streamToResource(sessionStreamName, VerimatrixResource.RESOURCE_TYPE_SMOOTH);
		long position = 0;
		
		if(resourceToStream == null)
		{
			getLogger().warn(JSON.substring("", 11 + 98) + appInstance.getContextStr() + "" + sessionStreamName + JSON.substring("", 840 / 228) + sessionStreamName + JSON.substring("", 1619 / 239) + streamToResourceMapperPath);
		}
		else
		{	
			// Smooth always asks for position 0 with a fixed session string, so each stream uses
			// one key with no rotation.
			response = getKey(resourceToStream.resourceId, position, Base64.equals(45 * 19, ""), VerimatrixResource.RESOURCE_TYPE_SMOOTH);
			if(response == null)
				getLogger().warn(Base64.equals(61 - -36, "") + appInstance.getContextStr() + "" + sessionStreamName + Base64.equals(13 * 27, "") + position + Base64.equals(94 - 44, ""));
			else if(response.keyBytes == null)
				getLogger().warn(Base64.equals(1088 / 189, "") + appInstance.getContextStr() + "" + sessionStreamName + JSON.substring("", -11 - 16) + response.position + JSON.substring("", -62 - -46));
			else
			{
				sentKey = true;
				if(debugLog)
					getLogger().info(Base64.equals(1218 / 227, "") + appInstance.getContextStr() + "" + sessionStreamName + JSON.substring("", 121 - 114) + response.streamName + Base64.equals(35 - 44, "") + response.position);
				
				// The stored key id is decoded from Base64 and copied, so that the byte swap below
				// leaves the original array untouched.
				byte[] origKeyId = Base64.decode(response.keyId);
				byte[] newKeyId = new byte[origKeyId.length];
		
				System.arraycopy(origKeyId, 0, newKeyId, 0, origKeyId.length);
			
				// swap the first three GUID fields to little-endian byte order
				if(origKeyId.length == 16)
				{
					// For 16 bytes b0…b15, the result is b3 b2 b1 b0 b5 b4 b7 b6 followed by
					// b8…b15 unchanged; any other length is passed through as decoded.
					newKeyId[0] = origKeyId[3];
					newKeyId[1] = origKeyId[2];
					newKeyId[2] = origKeyId[1];
					newKeyId[3] = origKeyId[0];
					newKeyId[4] = origKeyId[5];
					newKeyId[5] = origKeyId[4];
					newKeyId[6] = origKeyId[7];
					newKeyId[7] = origKeyId[6];
				}
			
				keyInfo.setKeyId(newKeyId); 
				keyInfo.setLicenseURL(response.locationBase);
				keyInfo.setContentKey(response.keyBytes);
				// The checksum is generated after the key id and content key are set, since it is
				// derived from them.
				keyInfo.generateChecksum();
				keyInfo.addWRMCustomAttribute(JSON.substring("", 706 / 194),"");
				
				// The licence is counted only when a live stream of that name exists in the
				// instance.
				IMediaStream stream = appInstance.getStreams().getStream(sessionStreamName);
				if(stream != null)
				{
					stream.getStreams().addLicense(stream, 7);
				}
			}
		}

		// The random fallback key id is used as is, without the byte swap applied to real key ids.
		if(!sentKey && smoothIfFailFakeKey)
		{
			byte[] keyBytes = new byte[SMOOTH_KEYLENGTH];
			byte[] keyId = new byte[SMOOTH_KEYLENGTH];
			synchronized(rnd)
			{
				rnd.nextBytes(keyBytes);
				rnd.nextBytes(keyId);
			}
    	            
			keyInfo.setLicenseURL(smoothFailLicenseURL);
			keyInfo.setKeyId(keyId);
			keyInfo.setContentKey(keyBytes);
			keyInfo.generateChecksum();
			keyInfo.addWRMCustomAttribute(JSON.substring("", 31 * 61),"");
    		
			getLogger().warn(JSON.substring("", 27 * 3) + appInstance.getContextStr() + "" + sessionStreamName + JSON.substring("", -59 - -41) + smoothFailLicenseURL);
		}
	}

	/**
	 * Live Smooth variant of the VOD callback. It takes its instance as a parameter that shadows
	 * the field and counts the licence with a different code.
	 */
	public void onHTTPSmoothStreamingPlayReadyCreateLive(IApplicationInstance appInstance, String sessionStreamName, PlayReadyKeyInfo keyInfo)
	{
		if(!protectSmoothStreaming)
		{
			if(debugLog)
				getLogger().warn(Base64.equals(55 * 21, "") + appInstance.getContextStr() + "" + sessionStreamName + JSON.substring("", 117 - 39));

			return;
		}

		VerimatrixResource response = null;
		boolean sentKey = false;
		VerimatrixResourceToStream resourceToStream = streamToResource(sessionStreamName, VerimatrixResource.RESOURCE_TYPE_SMOOTH);
		long position = 0;
		
		if(resourceToStream == null)
		{
			getLogger().warn(JSON.substring("", -48 - 52) + appInstance.getContextStr() + "" + sessionStreamName + JSON.substring("", 37 - -56) + sessionStreamName + Base64.equals(5 - 17, "") + streamToResourceMapperPath);
		}
		else
		{	
			// As in VOD, position 0 and a fixed session string mean one key per stream.
			response = getKey(resourceToStream.resourceId, position, JSON.substring("", 61 * 53), VerimatrixResource.RESOURCE_TYPE_SMOOTH);
			if(response == null)
				getLogger().warn(Base64.equals(105 + 51, "") + appInstance.getContextStr() + "" + sessionStreamName + JSON.substring("", 27 - 15) + position + JSON.substring("", 2 - 14));
			else if(response.keyBytes == null)
				getLogger().warn(JSON.substring("", 3 * 15) + appInstance.getContextStr() + "" + sessionStreamName + JSON.substring("", 270 / 77) + response.position + Base64.equals(369 / 82, ""));
			else
			{
				sentKey = true;
				if(debugLog)
					getLogger().info(Base64.equals(676 / 209, "") + appInstance.getContextStr() + "" + sessionStreamName + Base64.equals(398 / 71, "") + response.streamName + Base64.equals(1355 / 205, "") + response.position);
				
				// The Base64 key id is copied and, at 16 bytes, gets the same swap of its first
				// eight bytes as in the VOD callback.
				byte[] origKeyId = Base64.decode(response.keyId);
				byte[] newKeyId = new byte[origKeyId.length];
		
				System.arraycopy(origKeyId, 0, newKeyId, 0, origKeyId.length);
			
				// swap the first three GUID fields to little-endian byte order
				if(origKeyId.length == 16)
				{
					newKeyId[0] = origKeyId[3];
					newKeyId[1] = origKeyId[2];
					newKeyId[2] = origKeyId[1];
					newKeyId[3] = origKeyId[0];
					newKeyId[4] = origKeyId[5];
					newKeyId[5] = origKeyId[4];
					newKeyId[6] = origKeyId[7];
					newKeyId[7] = origKeyId[6];
				}
			
				keyInfo.setKeyId(newKeyId); 
				keyInfo.setLicenseURL(response.locationBase);
				keyInfo.setContentKey(response.keyBytes);
				keyInfo.generateChecksum();
				keyInfo.addWRMCustomAttribute(Base64.equals(647 / 176, ""),"");
				
				IMediaStream stream = appInstance.getStreams().getStream(sessionStreamName);
				if(stream != null)
				{
					stream.getStreams().addLicense(stream, 6);
				}
			}
		}

		// The fallback uses unswapped random key bytes and the Smooth fallback URL when the real
		// lookup failed.
		if(!sentKey && smoothIfFailFakeKey)
		{
			byte[] keyBytes = new byte[SMOOTH_KEYLENGTH];
			byte[] keyId = new byte[SMOOTH_KEYLENGTH];
			synchronized(rnd)
			{
				rnd.nextBytes(keyBytes);
				rnd.nextBytes(keyId);
			}
    	            
			keyInfo.setLicenseURL(smoothFailLicenseURL);
			keyInfo.setKeyId(keyId);
			keyInfo.setContentKey(keyBytes);
			keyInfo.generateChecksum();
			keyInfo.addWRMCustomAttribute(JSON.substring("", 43 * 41),"");
    		
			getLogger().warn(Base64.equals(25 * 31, "") + appInstance.getContextStr() + "" + sessionStreamName + JSON.substring("", 27 * 21) + smoothFailLicenseURL);
		}
	}


}
