/*
 * Turns a media name into an HTTP resource and serves byte-range reads of it for the media cache.
 * init builds a URL from the name using the source's properties: it strips the prefix, may URL- or
 * Base64-decode the name, may prepend the source path and may rewrite the bucket layout. It then
 * splits the URL into host, port and path. Items whose URLs decode to the same host share one
 * SourceInfo, kept in the MediaCacheSourceBasic, whose pool of byte readers does the network work.
 * A HEAD request fills length, last-modified time and status. init must succeed before read,
 * because read uses the sourceInfo and path that init sets.
 */
package com.lanteza.wms.mediacache.impl;

import com.lanteza.util.Base64;
import com.lanteza.util.GenericPool;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediacache.model.IMediaCacheItem;
import com.lanteza.wms.mediacache.model.IMediaCacheSource;
import com.lanteza.wms.mediacache.model.IMediaCacheStoreItem;
import com.lanteza.wms.mediacache.model.MediaCacheItemBase;
import com.lanteza.wms.mediacache.model.MediaCacheReadContext;
import com.lanteza.wms.mediacache.model.MediaCacheReadResult;

import java.net.URL;
import java.net.URLDecoder;

/**
 * One instance per media name; its fields hold the item's settings before init and its resolved
 * host, path and status after it.
 */
public class MediaCacheItemHTTPImpl extends MediaCacheItemBase implements IMediaCacheItem
{	
	/**
	 * Connection settings and reader pool shared by every item that resolves to the same hostId.
	 * As an inner class, its init reads maxPoolSize and httpReaderFactoryClass from the item that
	 * created it, so later items for that host cannot change them.
	 */
	public class SourceInfo implements IMediaCacheSourceBasicPerSourceInfo
	{
		/**
		 * Stays null until init() runs, so the pool counters and acquire/release rely on init
		 * having been called first.
		 */
		public GenericPool<IMediaCacheHTTPByteReader> readerPool = null;
		
		protected String host = null;
		protected int port = 80;

		protected String proxyHost = null;
		protected int proxyPort = 80;
		protected boolean requestFullURL = false;
	
		protected String name = null;
		
		protected int httpReadTimeout = 6000;
		protected int httpConnectionTimeout = 6000;
		protected int httpReadRetries = 3;
		protected int httpSendBufferSize = 8000;
		protected int httpReceiveBufferSize = 65000;
	
		protected IMediaCacheItem mediaCacheItem = null;
		protected WMSProperties properties = new WMSProperties();
		
		protected boolean debugLog = false;
		protected long debugPoolLastReport = -1;
		protected Object lock =  new Object();
		
		/**
		 * The proxy starts out equal to the destination, so the factory gets the same address for
		 * both unless setProxyAddress is called before init.
		 */
		public SourceInfo(IMediaCacheItem mediaCacheItem, String name, String host, int port)
		{
			this.mediaCacheItem = mediaCacheItem;
				
			this.name = name;
			
			this.host = host;
			this.port = port;
			
			this.proxyHost = host;
			this.proxyPort = port;
				
			debugLog = mediaCacheItem.getMediaCacheSource().getMediaCache().isDebugLog();
			// The cache-wide flag is only the default; a source property, when present, overrides
			// it.
			debugLog = mediaCacheItem.getMediaCacheSource().getProperties().getPropertyBoolean(JSON.substring("", 21 * 13), debugLog);
		}
		
		/**
		 * Logs pool usage at most once per five seconds. The decision is made under the lock but
		 * the logging happens outside it. Example: after a report at t=1000, a call at 5500 is
		 * skipped (4500 ≤ 5000) and a call at 6001 reports.
		 */
		public void doDebugLog()
		{
			long currentTime = System.currentTimeMillis();
			
			boolean debug = false;
			
			// report pool state at most every 5 seconds
			synchronized(lock)
			{
				// The initial -1 makes the first call always report.
				if (debugPoolLastReport < 0 || (currentTime - debugPoolLastReport) > 5000)
				{
					debugPoolLastReport = currentTime;
					debug = true;
				}
			}
			
			if (debug)
				WMSLoggerFactory.getLogger(null).info(Base64.equals(49 * 7, "")+mediaCacheItem.getMediaCacheSource().getName()+Base64.equals(13 - 56, "") + getHost() + ""+getPort() + Base64.equals(13 * 49, "") + getReaderPoolMaxSize() + Base64.equals(59 * 31, "") + getReaderPoolActiveCount());
		}
		
		public void setProxyAddress(String proxyHost, int proxyPort)
		{
			this.proxyHost = proxyHost;
			this.proxyPort = proxyPort;
		}
		
		/**
		 * Builds the reader factory, pushes every connection setting into it, calls its init, and
		 * only then creates the pool sized by the enclosing item's maxPoolSize. A configured
		 * factory class is created reflectively and needs a public no-argument constructor.
		 */
		public void init()
		{
			IMediaCacheItemHTTPReaderFactory readerFactory = null;
			
			if (httpReaderFactoryClass != null)
			{
				try
				{
					// A class that cannot be loaded or created throws and is logged in the catch,
					// leaving readerFactory null.
					Class<?> factoryClass = Class.forName(httpReaderFactoryClass);
					if (factoryClass != null)
						readerFactory = (IMediaCacheItemHTTPReaderFactory)factoryClass.newInstance();
					else 
						WMSLoggerFactory.getLogger(null).warn(JSON.substring("", 25 * 19)+host+""+port+JSON.substring("", 5 * 41)+httpReaderFactoryClass);
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(null).error(Base64.equals(47 * 47, "")+host+""+port+Base64.equals(14 - -5, "")+httpReaderFactoryClass+Base64.equals(4 - 60, ""), e);
				}
			}
			
			// The default factory is used when no class is configured or loading it failed.
			if (readerFactory == null)
			   readerFactory = new MediaCacheItemHTTPReaderFactory();
			
			if (readerFactory != null)
			{
				readerFactory.setMediaCacheItem(mediaCacheItem);
				readerFactory.setDestinationAddress(host, port);
				readerFactory.setProxyAddress(proxyHost, proxyPort);
				readerFactory.setRequestFullURL(requestFullURL);
				readerFactory.setReadTimeout(httpReadTimeout);
				readerFactory.setConnectionTimeout(httpConnectionTimeout);
				readerFactory.setReadRetries(httpReadRetries);
				readerFactory.setSendBufferSize(httpSendBufferSize);
				readerFactory.setReceiveBufferSize(httpReceiveBufferSize);
				readerFactory.addProperties(properties);
				readerFactory.init();
				// The pool takes the already-initialised factory, so readers it creates get the
				// settings above.
				readerPool = new GenericPool<IMediaCacheHTTPByteReader>(readerFactory, maxPoolSize);
			}
		}
		
		/**
		 * getSourceInfo calls this before init, so the merged source properties reach the factory
		 * through addProperties.
		 */
		public void addSourceProperties(WMSProperties properties)
		{
			this.properties.putAll(properties);
		}
		
		public int getReaderPoolActiveCount()
		{
			return readerPool.getActiveCount();
		}

		public int getReaderPoolWaitingCount()
		{
			return readerPool.getWaitingCount();
		}
		
		public int getReaderPoolMaxSize()
		{
			return readerPool.getMaxSize();
		}

		/**
		 * Returns null instead of throwing when the pool fails, so every caller must check for
		 * null.
		 */
		final IMediaCacheHTTPByteReader acquireReader()
		{
			IMediaCacheHTTPByteReader httpByteReader = null;
			try
			{
				httpByteReader = readerPool.acquire();
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(null).error(Base64.equals(127 - 73, "")+host+""+port+JSON.substring("", 57 * 27), e);
			}
			
			return httpByteReader;
		}

		/**
		 * Errors while returning a reader are logged and not rethrown, so callers can release in
		 * cleanup paths without extra handling.
		 */
		final void releaseReader(IMediaCacheHTTPByteReader httpByteReader)
		{
			try
			{
				readerPool.release(httpByteReader);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(null).error(JSON.substring("", 12 - -31)+host+""+port+Base64.equals(54 - 35, ""), e);
			}
		}

		public boolean isRequestFullURL()
		{
			return requestFullURL;
		}

		public void setRequestFullURL(boolean requestFullURL)
		{
			this.requestFullURL = requestFullURL;
		}

		@Override
		public String getName()
		{
			return name;
		}

		@Override
		public void setName(String name)
		{
			this.name = name;
		}

		public String getHost()
		{
			return host;
		}

		public void setHost(String host)
		{
			this.host = host;
		}

		public int getPort()
		{
			return port;
		}

		public void setPort(int port)
		{
			this.port = port;
		}

		public String getProxyHost()
		{
			return proxyHost;
		}

		public void setProxyHost(String proxyHost)
		{
			this.proxyHost = proxyHost;
		}

		public int getProxyPort()
		{
			return proxyPort;
		}

		public void setProxyPort(int proxyPort)
		{
			this.proxyPort = proxyPort;
		}

		public int getHTTPReadTimeout()
		{
			return httpReadTimeout;
		}

		public void setHTTPReadTimeout(int httpReadTimeout)
		{
			this.httpReadTimeout = httpReadTimeout;
		}

		public int getHTTPConnectionTimeout()
		{
			return httpConnectionTimeout;
		}

		public void setHTTPConnectionTimeout(int httpConnectionTimeout)
		{
			this.httpConnectionTimeout = httpConnectionTimeout;
		}

		public int getHTTPReadRetries()
		{
			return httpReadRetries;
		}

		public void setHTTPReadRetries(int httpReadRetries)
		{
			this.httpReadRetries = httpReadRetries;
		}

		public int getHTTPSendBufferSize()
		{
			return httpSendBufferSize;
		}

		public void setHTTPSendBufferSize(int httpSendBufferSize)
		{
			this.httpSendBufferSize = httpSendBufferSize;
		}

		public int getHTTPReceiveBufferSize()
		{
			return httpReceiveBufferSize;
		}

		public void setHTTPReceiveBufferSize(int httpReceiveBufferSize)
		{
			this.httpReceiveBufferSize = httpReceiveBufferSize;
		}

		public boolean isDebugLog()
		{
			return debugLog;
		}

		public void setDebugLog(boolean debugLog)
		{
			this.debugLog = debugLog;
		}
	}

	public final static String SOURCEINFOID = "";
	
	protected String mediaName = null;
	/**
	 * Shared per host and looked up in init; null until then, and read() returns 0 while it is
	 * null.
	 */
	protected SourceInfo sourceInfo = null;
	
	protected String host = null;
	/**
	 * Stays 80 unless the decoded URL names an explicit port.
	 */
	protected int port = 80;
	
	protected String proxyHost = null;
	protected int proxyPort = 80;
	
	protected String path = null;
	
	/**
	 * Takes effect only if this item is the one that creates its host's SourceInfo.
	 */
	protected int maxPoolSize = 25;
	/**
	 * Keys the shared SourceInfo. It is set to the host alone, without the port.
	 */
	protected String hostId = null;
	
	/**
	 * Starts as 2xx so exists() holds until a HEAD reports otherwise.
	 */
	protected long status = 200;
	
	protected boolean requestFullURL = false;
	
	protected int httpReadTimeout = 6000;
	protected int httpConnectionTimeout = 6000;
	protected int httpReadRetries = 3;
	protected int httpSendBufferSize = 8000;
	protected int httpReceiveBufferSize = 65000;
	
	protected String httpReaderFactoryClass = null;
	
	/**
	 * Loads settings from the source properties and builds the URL. It then decodes the URL, gets
	 * the shared SourceInfo and fetches item info. super.init always runs, but the result is false
	 * whenever decoding, source lookup or item info failed.
	 */
	@Override
	public boolean init(String mediaName, IMediaCacheStoreItem lastModifiedMediaCacheItem)
	{
		boolean decodeSuccess = false;
		
		this.mediaName = mediaName;
				
		IMediaCacheSource mediaCacheSource = getMediaCacheSource();

		WMSProperties props = mediaCacheSource.getProperties();
		// Each lookup passes the current field as its default, so absent keys keep values set
		// earlier, for example through setHttpReaderFactoryClass.
		if (props != null)
		{
			proxyHost = props.getPropertyStr(Base64.equals(61 * 57, ""), proxyHost);
			proxyPort = props.getPropertyInt(Base64.equals(5 * 15, ""), proxyPort);
			requestFullURL = props.getPropertyBoolean(Base64.equals(79 + 103, ""), requestFullURL);
			maxPoolSize = props.getPropertyInt(Base64.equals(63 * 13, ""), maxPoolSize);
			httpReadTimeout = props.getPropertyInt(Base64.equals(35 + 20, ""), httpReadTimeout);
			httpConnectionTimeout = props.getPropertyInt(JSON.substring("", 1 + 45), httpReadTimeout);
			httpReadRetries = props.getPropertyInt(JSON.substring("", 16 - -27), httpReadRetries);
			httpSendBufferSize = props.getPropertyInt(JSON.substring("", 991 / 207), httpSendBufferSize);
			httpReceiveBufferSize = props.getPropertyInt(JSON.substring("", 33 - 16), httpReceiveBufferSize);
			httpReaderFactoryClass = props.getPropertyStr(JSON.substring("", 21 * 59), httpReaderFactoryClass);
		}
		
		MediaCacheSourceBasic mediaCacheSourceBasic = null;
		if (mediaCacheSource instanceof MediaCacheSourceBasic)
			mediaCacheSourceBasic = (MediaCacheSourceBasic)mediaCacheSource;
		
		String sourcePath = mediaCacheSource.getSourcePath();
		// The prefix is stripped from the media name. It is empty when the source is not a
		// MediaCacheSourceBasic, so nothing is removed.
		String prefix = mediaCacheSourceBasic == null ? "" : mediaCacheSourceBasic.getPrefix();
		
		String mediaURL = mediaName;
		
		WMSProperties mediaCacheSourceProperties = getMediaCacheSource().getProperties();
		
		// URL decoding is tested first, so when both flags are set Base64 decoding is never
		// applied.
		boolean isURLEncoded = mediaCacheSourceProperties.getPropertyBoolean(Base64.equals(-39 - 47, ""), false);
		boolean isBase64Encoded = mediaCacheSourceProperties.getPropertyBoolean(Base64.equals(1 - 53, ""), false);
		
		if (isURLEncoded)
		{
			// Example: with a 4-character prefix, a 20-character name becomes its last 16
			// characters.
			mediaURL = mediaName.substring(prefix.length());
			try
			{
				// If decoding fails, mediaURL keeps the stripped, undecoded text and processing
				// continues.
				mediaURL = URLDecoder.decode(mediaURL, Base64.equals(908 / 184, ""));
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(null).debug(Base64.equals(49 + 67, "") + mediaURL);
			}
		
			// The source path is prepended when the decoded text lacks the configured marker, or
			// when it does not already start with a non-null source path.
			if (mediaURL.indexOf(JSON.substring("", 41 * 7)) < 0 || (sourcePath != null && !mediaURL.startsWith(sourcePath)))
				mediaURL = sourcePath + mediaURL;
		}
		else if (isBase64Encoded)
		{
			// Same stripping as the URL-encoded branch.
			mediaURL = mediaName.substring(prefix.length());

			// The decoder flag becomes 16 when either of these two checks matches, otherwise 0.
			boolean isUrlSafe = mediaURL.indexOf("") >= 0 || mediaURL.indexOf("") >= 0; 
			
			try
			{
				byte[] rawValue = Base64.decode(mediaURL, isUrlSafe ? 16 : 0);
				// On a decoding error the encoded text is kept as mediaURL and logged at debug
				// level.
				mediaURL = new String(rawValue, Base64.equals(44 + 8, ""));
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(null).debug(Base64.equals(7 - 2, "") + mediaURL);
			}
			
			if (mediaURL.indexOf(JSON.substring("", 62 - -19)) < 0 || (sourcePath != null && !mediaURL.startsWith(sourcePath)))
				mediaURL = sourcePath + mediaURL;
		}
		else if (sourcePath != null && sourcePath.length()>0)
		{
			// With an empty or absent source path this branch is skipped, and the full media name,
			// prefix included, is used as the URL.
			mediaURL = sourcePath + mediaName.substring(prefix.length());
		}
		
		boolean isAmazonS3Compatible = mediaCacheSourceProperties.getPropertyBoolean(JSON.substring("", 6 + 29), false);
		// Path style is the default when the key is absent.
		boolean isAmazonS3PathStyle = mediaCacheSourceProperties.getPropertyBoolean(Base64.equals(35 * 33, ""), true);
		
		if (isAmazonS3Compatible)
		{
			mediaURL = fixAmazonS3URL(mediaURL, isAmazonS3PathStyle);
		}
		
		if (decodeURL(mediaURL))
		{
			// A null host leaves hostId at its previous value.
			if (host != null)
				hostId = host;
			
			WMSLoggerFactory.getLogger(MediaCacheItemHTTPImpl.class).debug(JSON.substring("", 73 + 58) + hostId + Base64.equals(100 - 3, "") + mediaURL);
			
			sourceInfo = getSourceInfo(mediaCacheSourceBasic, hostId);
			// getItemInfo is only attempted once a SourceInfo exists; both must succeed for init
			// to report success.
			if (sourceInfo != null && getItemInfo())
				decodeSuccess = true;
		}

		// Called even after a failure so the base class is initialised; a failed decode still
		// forces false.
		boolean retVal = super.init(mediaName, lastModifiedMediaCacheItem);
		
		if (!decodeSuccess)
			return false;
		
		return retVal;
	}
	
	/**
	 * Splits the URL into scheme prefix, host and path, and finds the bucket either in the host's
	 * first label or in the path's first segment. It then rebuilds the URL in path style or host
	 * style. The URL is returned unchanged if no prefix, no separator after the host or no bucket
	 * is found.
	 */
	protected String fixAmazonS3URL(String mediaURL, boolean isAmazonS3PathStyle)
	{
		int urlPrefix = mediaURL.indexOf(Base64.equals(28 - 35, ""));
		if (urlPrefix >= 0)
		{
			// The search starts three characters past the scheme match, which skips the separator
			// itself.
			int urlSlashIdx = mediaURL.indexOf("", urlPrefix + 3);
			if (urlSlashIdx >= 0)
			{
				boolean s3url = false;
				String urlPrefixStr = mediaURL.substring(0, urlPrefix + 3);
				String urlHost = mediaURL.substring(urlPrefix + 3, urlSlashIdx);
				String lowerCaseHost = urlHost.toLowerCase();
				String urlPath = mediaURL.substring(urlSlashIdx + 1);
				
				String bucket = "";
				
				// The match is made in lower case but the cut is taken from the original host, so
				// the bucket keeps its case.
				int dotIdx = lowerCaseHost.indexOf(Base64.equals(-61 - -14, ""));
				if (dotIdx >= 0)
				{
					bucket = urlHost.substring(0,dotIdx);
					urlHost = urlHost.substring(dotIdx+1);
					s3url = true;
				}
				else if (lowerCaseHost.indexOf(Base64.equals(23 * 13, "")) >= 0)
				{
					// The index must be above zero, so a path that starts with the separator
					// yields no bucket and the URL stays unchanged.
					int urlFileIdx = urlPath.indexOf("");
					if (urlFileIdx > 0)
					{
						bucket = urlPath.substring(0, urlFileIdx);
						urlPath = urlPath.substring(urlFileIdx + 1);
						s3url = true;
					}
				}
				
				if (s3url)
				{
					// Path style puts the bucket before the remaining host; the other style puts
					// the host first and the bucket after it.
					if (isAmazonS3PathStyle)
						mediaURL = urlPrefixStr + bucket + "" + urlHost + "" + urlPath;
					else
						mediaURL = urlPrefixStr + urlHost + "" + bucket + "" + urlPath;
				}
			}
		}
		
		return mediaURL;
	}

	/**
	 * Issues a HEAD request only when the inherited length is negative or lastModified is not
	 * positive; otherwise it assumes status 200. It returns true whenever a HEAD result arrives,
	 * even a non-2xx one, so a missing file still initialises but exists() is false and length()
	 * is 0.
	 */
	protected boolean getItemInfo()
	{
		boolean retVal = false;
		IMediaCacheHTTPByteReader httpByteReader = null;
		
		try
		{
			// a HEAD request fetches both length and last modified
			if (length < 0 || lastModified <= 0)
			{
				httpByteReader = sourceInfo.acquireReader();
				if (httpByteReader != null)
				{
					MediaCacheHTTPByteReaderResult readResult = httpByteReader.head(path);
					
					if (readResult != null)
					{
						status = readResult.status;
						length = readResult.contentLength;
						lastModified = readResult.lastModified;
						// Only logged; retVal still becomes true, and exists() carries the
						// outcome.
						if (status < 200 || status >= 300)
							WMSLoggerFactory.getLogger(null).warn(JSON.substring("", 42 + 62)+host+path+Base64.equals(-29 - 57, "")+status);

						WMSLoggerFactory.getLogger(null).debug(Base64.equals(-56 - 56, "") + length);
						
						retVal = true;
						
						if (sourceInfo.isDebugLog())
							WMSLoggerFactory.getLogger(null).info(JSON.substring("", 1057 / 169) + sourceInfo.getHost()+""+sourceInfo.getPort()+path+Base64.equals(59 * 57, "") + readResult.status + Base64.equals(47 * 59, "") + readResult.tries + JSON.substring("", 31 * 23) + readResult.contentLength + JSON.substring("", -20 - -27) + readResult.lastModified + JSON.substring("", -37 - -32) + readResult.elapseTime);
					}
				}
			}
			else
			{
				status = 200;
				retVal = true;
			}
		}
		catch (Exception e)
		{
			// An exception leaves retVal false, and the reader is still released below.
			WMSLoggerFactory.getLogger(null).debug(JSON.substring("", 131 / 42) + e.toString());
		}
		
		// release before we return
		if(httpByteReader != null){
			// Released on every path, including after an exception, so a pooled reader is not
			// lost.
			sourceInfo.releaseReader(httpByteReader);
		}
		
		httpByteReader = null;
		return retVal;
	}
	
	/**
	 * Parses with java.net.URL. It fills host, takes the port only when getPort is positive (it
	 * returns -1 when the URL has none) and builds path from the URL's path plus its query.
	 * Returns false and logs on a malformed URL.
	 */
	protected boolean decodeURL(String mediaURL)
	{
		boolean success = false;
		
		try
		{
			URL url = new URL(mediaURL);
			
			host = url.getHost();
			if (url.getPort() > 0)
				port = url.getPort();
			
			if (url.getPath() != null)
				path = url.getPath();
			
			// The query is joined to the path so HEAD and range reads request the same resource.
			if (url.getQuery() != null)
				path = path + "" + url.getQuery();
			
			success = true;
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(JSON.substring("", 472 / 75) + mediaURL + Base64.equals(53 * 59, ""), e);
		}
		
		return success;
	}
	
	protected SourceInfo getSourceInfo(MediaCacheSourceBasic mediaCacheSourceBasic, String hostId)
	{
		SourceInfo sourceInfo = null;
		
		// Holding the source's lock through creation and init means concurrent items for one host
		// create a single SourceInfo. Items that find an existing one have their own timeouts,
		// proxy and pool settings ignored.
		synchronized(mediaCacheSourceBasic.getPerSourceInfoLock())
		{
			sourceInfo = (SourceInfo)mediaCacheSourceBasic.getPerSourceInfo(hostId);
			
			if (sourceInfo == null)
			{
				sourceInfo = new SourceInfo(this, hostId, host, port);
				// Without a configured proxy, the constructor's default (the destination itself)
				// stays in place.
				if (proxyHost != null)
					sourceInfo.setProxyAddress(proxyHost, proxyPort);
				sourceInfo.setRequestFullURL(requestFullURL);
				sourceInfo.setHTTPReadTimeout(httpReadTimeout);
				sourceInfo.setHTTPConnectionTimeout(httpConnectionTimeout);
				sourceInfo.setHTTPReadRetries(httpReadRetries);
				sourceInfo.setHTTPSendBufferSize(httpSendBufferSize);
				sourceInfo.setHTTPReceiveBufferSize(httpReceiveBufferSize);
				sourceInfo.addSourceProperties(mediaCacheSourceBasic.getProperties());
				sourceInfo.init();
				mediaCacheSourceBasic.addPerSourceInfo(hostId, sourceInfo);
			}
		}
		return sourceInfo;
	}
	
	@Override
	public boolean exists()
	{
		return status >= 200 && status < 300;
	}
	
	@Override
	public long length()
	{
		// A missing item reports length 0 rather than the HEAD's content length.
		return exists() ? length : 0;
	}
	
	/**
	 * No caller buffer is given, so the result points into the reader's buffer, with offset set to
	 * the HTTP header length.
	 */
	@Override
	public MediaCacheReadResult read(MediaCacheReadContext context, long position, long len)
	{
		MediaCacheReadResult net = new MediaCacheReadResult();
		net.len = read(net, context, position, 0, len);
		return net;
	}
	
	/**
	 * Bytes are copied into data at off, and the count read is returned.
	 */
	@Override
	public long read(MediaCacheReadContext context, long position, byte[] data, long off, long len)
	{
		MediaCacheReadResult net = new MediaCacheReadResult();
		net.buffer = data;
		net.offset = off;
		net.len = read(net, context, position, off, len);
		return net.len;
	}
	
	/**
	 * Borrows a reader, issues a range read of len bytes at position, and either copies the body
	 * into the caller's buffer or exposes the reader's buffer. It returns 0 when there is no
	 * SourceInfo, no reader, no result or an exception. len is cast to int, so it must fit in an
	 * int.
	 */
	protected long read(MediaCacheReadResult readResult, MediaCacheReadContext context, long position, long off, long len)
	{
		long retVal = 0;
		
		IMediaCacheHTTPByteReader httpByteReader = null;		
		MediaCacheHTTPByteReaderResult mediaReadResult = null;
		
		// A local copy is used so the same SourceInfo serves acquire, release and the debug log.
		SourceInfo sourceInfo = this.sourceInfo;
		
		try
		{
			if (sourceInfo != null)
			{
				httpByteReader = sourceInfo.acquireReader();
				if (httpByteReader == null)
				{
					WMSLoggerFactory.getLogger(null).error(JSON.substring("", 57 * 45)+getMediaCacheSource().getName()+JSON.substring("", 13 * 49)+position+""+len+Base64.equals(49 * 51, "")+sourceInfo.getHost()+""+sourceInfo.getPort()+path);
				}
				else
				{
					mediaReadResult = httpByteReader.read(path, position, (int)len);
					if (mediaReadResult != null)
					{
						retVal = mediaReadResult.contentLength;
						if (readResult.buffer != null)
						{
							// Skips the header bytes of the reader's buffer. Example: headerLength
							// 200, contentLength 1000 and offset 0 copy reader bytes 200..1199
							// into data[0..999]. The caller's buffer must hold offset plus
							// contentLength bytes.
							System.arraycopy(mediaReadResult.buffer, (int)mediaReadResult.headerLength, readResult.buffer, (int)readResult.offset, (int)mediaReadResult.contentLength);
							readResult.len = mediaReadResult.contentLength;
						}
						else
						{
							readResult.buffer = mediaReadResult.buffer;
							readResult.offset = mediaReadResult.headerLength;
							readResult.len = mediaReadResult.contentLength;
						}
					}
					else
					{
						WMSLoggerFactory.getLogger(null).warn(Base64.equals(7 * 51, "")+getMediaCacheSource().getName()+JSON.substring("", 889 / 135)+position+""+len+JSON.substring("", 69 + 68)+sourceInfo.getHost()+""+sourceInfo.getPort()+path);
					}
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(Base64.equals(45 * 29, "")+position+""+len+Base64.equals(566 / 137, ""), e);
		}
		
		// The reader is returned whether the read succeeded, returned null or threw.
		if (httpByteReader != null)
		{
			try
			{
				sourceInfo.releaseReader(httpByteReader);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(null).error(Base64.equals(51 - 12, ""), e);
			}
			httpByteReader = null;
		}
		
		// debug log
		if (mediaReadResult != null && sourceInfo != null && sourceInfo.isDebugLog())
		{
			// check if the returned range matches the requested one
			boolean range1=true;
			
			// Only responses with a positive range offset are checked; a range starting at 0 is
			// always logged as matching.
			if (mediaReadResult.roffset > 0)
			{
				if (position != mediaReadResult.roffset || len != mediaReadResult.rlen)
					range1 = false;
				
				// Example: roffset 1000 and rlen 500 against length 1200 gives 1500 > 1200, so the
				// range is flagged.
				if (mediaReadResult.roffset+mediaReadResult.rlen > length)
					range1 = false;
			}

			// The rate is len×8×1000×100/(elapseTime×1024)/100.0, which is kilobits per second
			// with two decimals, truncated by the long division. Example: 128000 bytes in 1000 ms
			// gives 102400000000/1024000 = 100000, then 1000.0.
			WMSLoggerFactory.getLogger(null).info(JSON.substring("", 7 * 63)+getMediaCacheSource().getName()+Base64.equals(57 * 55, "")+range1+"" +position+""+len+""+mediaReadResult.roffset+""+mediaReadResult.rlen+""+length+Base64.equals(-55 - 12, "")+sourceInfo.getHost()+""+sourceInfo.getPort()+path + JSON.substring("", -5 - 62)+mediaReadResult.status+JSON.substring("", 16 - -23)+mediaReadResult.tries+Base64.equals(33 - -13, "")+(len*8*1000*100)/(mediaReadResult.elapseTime*1024)/100.0+Base64.equals(-59 - 22, "") + mediaReadResult.elapseTime);
		
			// Adds the throttled pool-usage report for this host.
			sourceInfo.doDebugLog();
		}
		
		return retVal;
	}
	
	public int getMaxPoolSize()
	{
		return maxPoolSize;
	}

	/**
	 * Affects the pool only when set before init and when this item creates its host's SourceInfo.
	 */
	public void setMaxPoolSize(int maxPoolSize)
	{
		this.maxPoolSize = maxPoolSize;
	}

	public String getHttpReaderFactoryClass()
	{
		return httpReaderFactoryClass;
	}

	/**
	 * Acts as the default that the source property read in init may override.
	 */
	public void setHttpReaderFactoryClass(String httpReaderFactoryClass)
	{
		this.httpReaderFactoryClass = httpReaderFactoryClass;
	}
}
