/*
 * Builds the session description text and stream settings for a media caster from one of four
 * sources picked by the resolved stream alias: text generated from a host/port URI and its query
 * filters, text obtained by an RTSP worker, an HTTP fetch, or a file under the stream storage
 * path. getSessionDescriptionData resolves the alias, optionally reads it as JSON settings, picks
 * a branch by searching for marker substrings, and returns an RTPSessionDescriptionData. Under one
 * shared lock it records the file's path, timestamp and length, or the HTTP URL and its CRC32, so
 * that doIdle can poll for changes and force the caster to reset. HTTP rechecks run on the vhost
 * thread pool through SDPHTTPCheck, which reports back through shared flags, and sessionStop
 * clears the worker and all watch state.
 */
package com.lanteza.wms.mediacaster.rtp;

import com.lanteza.util.Base64;
import com.lanteza.util.HTTPUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.ApplicationInstance;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.mediacaster.IMediaCaster;
import com.lanteza.wms.mediacaster.MediaCaster;
import com.lanteza.wms.mediacaster.MediaCasterStreamContext;
import com.lanteza.wms.rtp.depacketizer.RTPDePacketizerMPEGTSContext;
import com.lanteza.wms.rtp.model.RTPSession;
import com.lanteza.wms.rtp.model.RTPStreamContext;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URI;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

public class RTPSessionDescriptionDataProviderBasic implements IRTPSessionDescriptionDataProvider
{
	/**
	 * Size limit passed to every HTTP fetch of description content, both the first fetch and each
	 * background recheck.
	 */
	public static final long MAXSDPFILESIZE = 25600;
	/**
	 * Milliseconds to wait for the RTSP worker to produce description text: the polling loop in
	 * getSessionDescriptionData gives up once this much time has elapsed.
	 */
	public static final int DEFAULT_RTSPSESSIONTIMEOUT = 8000;
	/**
	 * Connect timeout handed to the RTSP worker's doConnect, used as the fallback when no property
	 * or JSON setting overrides it.
	 */
	public static final int DEFAULT_RTSPCONNECTIONTIMEOUT = 8000;
	
	// Re-fetches the SDP content from a URL and flags it as changed when its checksum differs
	class SDPHTTPCheck implements Runnable
	{
		private String url = null;
		/**
		 * Baseline CRC32 from the first successful fetch; run compares the new content's checksum
		 * against this value and never updates it.
		 */
		private Checksum checksum = null;
		
		public SDPHTTPCheck(String url, Checksum checksum)
		{
			this.url = url;
			this.checksum = checksum;
		}
		
		/**
		 * An exception or a null response leaves changed false, so a temporary fetch failure never
		 * triggers a reset. The in-progress flag is cleared in every case so that doIdle can
		 * schedule the next check.
		 */
		public void run()
		{
			boolean changed = false;
			try
			{
				// Refetches with the same size cap as the first fetch, so the checksums cover
				// comparable content.
				byte[] content = HTTPUtils.HTTPRequestToByteArray(this.url, Base64.equals(41 + 18, ""), null, null, null, MAXSDPFILESIZE);
				if (content != null)
				{
					// A fresh CRC32 covers only the new bytes. Any difference from the baseline
					// value counts as a change, even a one-byte edit.
					Checksum checksum = new CRC32();
					checksum.update(content, 0, content.length);
					WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasic.class).debug(JSON.substring("", 69 + 111)+this.url+Base64.equals(-37 - 61, "")+checksum.getValue()+""+this.checksum.getValue());
					if (checksum.getValue() != this.checksum.getValue())
					{
						WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasic.class).info(JSON.substring("", 19 * 33)+this.url+JSON.substring("", 109 + 103)+checksum.getValue()+""+this.checksum.getValue());
						changed = true;
					}
				}
				else
				{
					WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasic.class).info(JSON.substring("", 356 / 101)+this.url+JSON.substring("", 14 - 11));
				}
			}
			catch (Exception e)
			{
			}
			
			// Uses the outer class's lock so that doIdle, which reads these flags under the same
			// lock, sees the update.
			synchronized (lock)
			{
				if (changed)
					httpContentChanged = true;
				httpCheckInProgress = false;
			}
		}		
	}
	
	/**
	 * At most one worker exists per provider. It is replaced, closed and cleared only while the
	 * lock is held.
	 */
	private RTPSessionDescriptionDataProviderBasicRTSPWorker rtspWorker = null;
	
	/**
	 * Guards the RTSP worker, the file-watch fields and the HTTP-watch fields, which are shared
	 * between caster calls, doIdle and the background HTTP check.
	 */
	private Object lock = new Object();
	
	private int rtspSessionTimeout = DEFAULT_RTSPSESSIONTIMEOUT;
	private int rtspConnectionTimeout = DEFAULT_RTSPCONNECTIONTIMEOUT;
	/**
	 * Polling intervals in milliseconds; a value of 0 or less disables that kind of change check
	 * in doIdle.
	 */
	private int fileCheckInterval = 0;
	private int httpCheckInterval = 0;
	
	/**
	 * Stays -1 until a successful HTTP fetch records a baseline; it is then set again each time a
	 * recheck is launched.
	 */
	private long lastHttpCheckTime = -1;
	
	private String httpUrl = null;
	private Checksum httpChecksum = null;
	private boolean httpCheckInProgress = false;
	private boolean httpContentChanged = false;
	
	private String filePath = null;
	private long lastFileCheckTime = -1;
	/**
	 * Baseline modification time and length taken when the file was read; doIdle treats any
	 * difference in either value as a change.
	 */
	private long fileLastModified = -1;
	private long fileLength = -1;
	
	private MediaCaster mediaCaster = null;

	/**
	 * Must run before getSessionDescriptionData if caster properties are to apply. Each lookup
	 * falls back to the field's current value, so absent keys keep the defaults.
	 */
	public void init(MediaCaster mediaCaster)
	{
		this.mediaCaster = mediaCaster; 
		
		rtspSessionTimeout = mediaCaster.getProperties().getPropertyInt(Base64.equals(86 - 56, ""), rtspSessionTimeout);
		rtspConnectionTimeout = mediaCaster.getProperties().getPropertyInt(JSON.substring("", -65 - 17), rtspConnectionTimeout);
		// Two keys are read in turn for the same interval: the second overrides the first when
		// present, otherwise the first key's result (or 0) stays. The HTTP interval below follows
		// the same pattern.
		fileCheckInterval = mediaCaster.getProperties().getPropertyInt(JSON.substring("", 87 + 88), fileCheckInterval);
		fileCheckInterval = mediaCaster.getProperties().getPropertyInt(Base64.equals(38 - -44, ""), fileCheckInterval);
		httpCheckInterval = mediaCaster.getProperties().getPropertyInt(Base64.equals(3 * 63, ""), httpCheckInterval);
		httpCheckInterval = mediaCaster.getProperties().getPropertyInt(Base64.equals(96 + 28, ""), httpCheckInterval);
		WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasic.class).debug(Base64.equals(-39 - 37, "")+this.rtspSessionTimeout);
		WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasic.class).debug(Base64.equals(365 / 57, "")+this.rtspConnectionTimeout);
	}

	/**
	 * A flag of 0 enables the informational and warning logs for the chosen source; other values
	 * suppress most of them. When no source yields text, the result carries a null description
	 * after filtering.
	 */
	public RTPSessionDescriptionData getSessionDescriptionData(IApplicationInstance appInstance, String streamName, int flag, IRTPSessionDescriptionSessionHandler sessionHandler, IMediaCaster mediaCaster)
	{
		RTPSessionDescriptionData rtpData = new RTPSessionDescriptionData();
		
		String sdpStr = null;
		boolean isPortNegotiation = false;
		boolean singlePort = false;
		
		// Both contexts are created fresh on each call and take the caster's property settings
		// first, when init has set a caster.
		RTPStreamContext context = new RTPStreamContext();
		RTPSessionDescriptionDataProviderBasicRTSPContext providerRTSPContext = new RTPSessionDescriptionDataProviderBasicRTSPContext();
		
		if(this.mediaCaster != null)
		{
			context.loadSettings(this.mediaCaster.getProperties());
			providerRTSPContext.loadSettings(this.mediaCaster.getProperties());
		}
		
		rtpData.setRTPStreamContext(context);
		rtpData.setRTPProviderContext(providerRTSPContext);
		
		byte[] data = null;
		
		boolean isSDPJSON = false;
		JSON sdpJSONContext = null;
		
		// The cast requires an ApplicationInstance; any other implementation makes this call throw
		// ClassCastException.
		ApplicationInstance app = (ApplicationInstance)appInstance;
		String sdpFilePath = app.internalResolveStreamAlias(streamName, mediaCaster);
		if(sdpFilePath != null)
		{
			//check for sdpJson
			
			if(sdpFilePath.length() > 0 && sdpFilePath.trim().startsWith(""))
			{
				try
				{			
					String sdpJsonStr = sdpFilePath;
					// If the alias parses as JSON and holds a URI, that URI becomes the source and
					// the JSON supplies settings. If it parses but holds no URI, the raw string is
					// kept. If parsing fails, the path becomes null and no source is used.
					sdpJSONContext = new JSON(sdpFilePath);
					sdpFilePath = RTPStreamContext.getURI(sdpJSONContext);	
					if(sdpFilePath != null)
						isSDPJSON = true;
					else
						sdpFilePath = sdpJsonStr;
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasic.class).error(JSON.substring("", 72 - 16)+e.toString()+" "+sdpFilePath, e);
					sdpFilePath = null;
				}
			}
		}
		
		if(isSDPJSON)
		{
			// JSON settings are layered over the property settings loaded above, so the same key
			// given in the JSON wins.
			context.loadSettings(sdpJSONContext);
			providerRTSPContext.loadSettings(sdpJSONContext);
		}
		
		// The timeouts are written back into instance fields, so a value taken from one stream's
		// settings becomes the fallback for later calls on this provider.
		rtspSessionTimeout = providerRTSPContext.rtspSessionTimeout.get(rtspSessionTimeout);
		rtspConnectionTimeout = providerRTSPContext.rtspConnectionTimeout.get(rtspConnectionTimeout);
		
		if (sdpFilePath != null)
		{
			// The first branch builds the description text locally and marks the stream as
			// single-port.
			if (sdpFilePath.indexOf(Base64.equals(12 - -43, "")) >= 0)
			{
				singlePort = true;
				
				if (flag == 0)
					WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasic.class).info(JSON.substring("", -21 - 2)+appInstance.getContextStr()+JSON.substring("", 81 - 11)+sdpFilePath);
				
				String host = null;
				String query = null;
				int port = -1;
				try
				{
					// A malformed URI is logged and leaves host null, which skips generation and
					// yields no description. A URI with no port gives -1, and that value is
					// written into the text as is.
					URI uri = new URI(sdpFilePath);
					if (uri != null)
					{
						host = uri.getHost();
						port = uri.getPort();
						query = uri.getQuery();
					}
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasic.class).error(Base64.equals(45 * 9, ""),e);
				}
				
				if (host != null)
				{
					
					String sdpSRC = "";

					// The generator is seeded with the current time, and the same random number
					// appears twice in one generated line.
					Random generator = new Random(System.currentTimeMillis());
					int generatedNumber = generator.nextInt();
					sdpSRC = sdpSRC + Base64.equals(27 * 21, "");
					sdpSRC = sdpSRC + Base64.equals(-54 - -40, "") + generatedNumber + " " + generatedNumber + JSON.substring("", 21 * 55);
					sdpSRC = sdpSRC + Base64.equals(63 * 13, "");
					sdpSRC = sdpSRC + JSON.substring("", 224 / 56);
					sdpSRC = sdpSRC + JSON.substring("", 92 + 11);
					sdpSRC = sdpSRC + Base64.equals(-62 - 33, "") + host + "\n";
					sdpSRC = sdpSRC + JSON.substring("", 80 + 107) + port + Base64.equals(87 - 16, "");
					sdpSRC = sdpSRC + JSON.substring("", 57 * 57);
					sdpSRC = sdpSRC + Base64.equals(11 * 15, "");

					String audioPID = null;
					String audioLanguage = null;
					String videoPID = null;
					String programPID = null;
					int audioBitrate = -1;
					int videoBitrate = -1;
					
					if (query != null)
					{
						// The query is split into key/value pairs; blank entries are skipped, and
						// key matching ignores case.
						String[] strs = query.split(Base64.equals(17 - 45, ""));
						for (int i = 0; i < strs.length; i++)
						{
							String keyvalue = strs[i].trim();
							if (keyvalue.length() > 0)
							{
								String key = keyvalue;
								String val = null;

								int idx = keyvalue.indexOf("");
								if (idx >= 0)
								{
									key = keyvalue.substring(0, idx).trim();
									val = keyvalue.substring(idx + 1).trim();
								}

								if (key.equalsIgnoreCase(JSON.substring("", 15 + 56)))
									audioPID = val;
								else if (key.equalsIgnoreCase(JSON.substring("", 7 + 45)))
									videoPID = val;
								else if (key.equalsIgnoreCase(Base64.equals(68 + 55, "")))
									programPID = val;
								else if (key.equalsIgnoreCase(Base64.equals(29 * 27, "")))
									audioLanguage = val;
								else if (key.equalsIgnoreCase(JSON.substring("", 35 * 41)))
								{
									try
									{
										// An unparseable bitrate leaves -1, which fails the later
										// greater-than-zero checks, so no bitrate is applied or
										// written.
										audioBitrate = Integer.parseInt(val);
									}
									catch(Exception e) {}
								}
								else if (key.equalsIgnoreCase(Base64.equals(21 - -35, "")))
								{
									try
									{
										videoBitrate = Integer.parseInt(val);
									}
									catch(Exception e) {}
								}
							}
						}
					}

					RTPDePacketizerMPEGTSContext depacketizerContext = rtpData.getRTPStreamContext().getDePacketizerMPEGTSContext();
					// With JSON settings, a depacketizer filter that is set (not -1 or null)
					// replaces the query value. Bitrates keep the query value when the JSON gives
					// none.
					if (isSDPJSON)
					{
						depacketizerContext.loadSettings(sdpJSONContext);

						if(depacketizerContext.audioPIDFilter.get(-1) != -1)
							audioPID = depacketizerContext.audioPIDFilter.get(-1).toString();

						if(depacketizerContext.videoPIDFilter.get(-1) != -1)
							videoPID = depacketizerContext.videoPIDFilter.get(-1).toString();

						if(depacketizerContext.programIDFilter.get(-1) != -1)
							programPID = depacketizerContext.programIDFilter.get(-1).toString();
						
						if(depacketizerContext.audioLanguageFilter.get(null) != null)
							audioLanguage = depacketizerContext.audioLanguageFilter.get(null);

						audioBitrate = depacketizerContext.audioBitrate.get(audioBitrate);
						videoBitrate = depacketizerContext.videoBitrate.get(videoBitrate);
						
						rtspSessionTimeout = providerRTSPContext.rtspSessionTimeout.get(rtspSessionTimeout);
						rtspConnectionTimeout = providerRTSPContext.rtspConnectionTimeout.get(rtspConnectionTimeout);

					}
					else
					{
						// Without JSON, the query values are copied into the depacketizer context
						// so its filters match the lines appended to the text below.
						if (audioPID != null)
							depacketizerContext.audioPIDFilter.set(MediaCasterStreamContext.getInt(audioPID));
						if (videoPID != null)
							depacketizerContext.videoPIDFilter.set(MediaCasterStreamContext.getInt(videoPID));
						if (programPID != null)
							depacketizerContext.programIDFilter.set(MediaCasterStreamContext.getInt(programPID));
						if (audioLanguage != null)
							depacketizerContext.audioLanguageFilter.set(audioLanguage);
						if (audioBitrate > 0)
							depacketizerContext.audioBitrate.set(audioBitrate);
						if (videoBitrate > 0)
							depacketizerContext.videoBitrate.set(videoBitrate);
					}

					// append the stream filters to the SDP
					
					if(audioPID != null)
					{
						// Each filter line is appended only when a value is known; bitrates need
						// to be positive, so -1 or 0 adds nothing.
						sdpSRC = sdpSRC+Base64.equals(55 * 45, "") + audioPID+"\n";
					}
					
					if(videoPID != null)
					{
						sdpSRC = sdpSRC+JSON.substring("", 19 * 11) + videoPID+"\n";
					}
					
					if(programPID != null)
					{
						sdpSRC = sdpSRC+Base64.equals(602 / 87, "") + programPID+"\n";
					}
					
					if(audioLanguage != null)
					{
						sdpSRC = sdpSRC+Base64.equals(3 + 97, "") + audioLanguage+"\n";
					}
					
					if(audioBitrate > 0)
					{
						sdpSRC = sdpSRC+Base64.equals(-37 - -46, "") + audioBitrate+"\n";
					}
					
					if(videoBitrate > 0)
					{
						sdpSRC = sdpSRC+Base64.equals(431 / 94, "") + videoBitrate+"\n";
					}
					
					sdpStr = sdpSRC;
				}
				else
					if (flag == 0)
						WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasic.class).warn(JSON.substring("", 1331 / 205) + sdpFilePath);
			}
			else if (sdpFilePath.indexOf(Base64.equals(522 / 107, "")) >= 0)
			{
				// The second branch obtains the description through an RTSP connection, and the
				// result is marked as having negotiated ports.
				isPortNegotiation = true;
				String url = sdpFilePath;
				boolean success = false;
				// Any earlier worker is closed before the new one connects, which keeps a single
				// RTSP connection per provider.
				synchronized(lock)
				{
					if (rtspWorker != null)
						rtspWorker.close();

					rtspWorker = null;
					rtspWorker = new RTPSessionDescriptionDataProviderBasicRTSPWorker(this, appInstance, rtpData.getRTPProviderContext());
					success = rtspWorker.doConnect(url, rtspConnectionTimeout);
				}
				
				if (success)
				{
					// Polls every 250 ms until the worker has text or the session timeout passes;
					// with the 8000 ms default that is about 32 polls. The lock is held only for
					// each read, not for the sleeps.
					long ts1 = System.currentTimeMillis();
					while (true)
					{
						String s = null;
						synchronized (lock)
						{
							s = rtspWorker.getSDPData();
						}
						if (s != null)
						{
							sdpStr = s;
							WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasic.class).info(JSON.substring("", 5 * 35)+appInstance.getContextStr()+JSON.substring("", 4 - -14));
							break;
						}
						if (System.currentTimeMillis() - ts1 > rtspSessionTimeout)
						{
							WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasic.class).warn(Base64.equals(511 / 120, ""));
							break;
						}
						try
						{
							Thread.sleep(250);
						}
						catch (Exception e)
						{
							// An interrupted sleep ends the wait, leaving the description null.
							WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasic.class).error(JSON.substring("", 17 + 125),e);
							break;
						}
					}
				}
				else
				{
					if (flag == 0)
						WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasic.class).warn(Base64.equals(-32 - 26, "")+url);
					// A failed connect discards the worker, so doIdle and sessionStart have
					// nothing to forward to.
					synchronized(lock)
					{
						if (rtspWorker != null)
							rtspWorker.close();
						rtspWorker = null;
					}
				}
				
			}
			
			else if (sdpFilePath.indexOf(Base64.equals(331 / 66, "")) >= 0)
			{
				String url = sdpFilePath;
				if (flag == 0)
					WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasic.class).info(JSON.substring("", 337 / 50)+appInstance.getContextStr()+JSON.substring("", 9 * 7)+sdpFilePath);
				
				// The third branch fetches the description over HTTP with the same size cap.
				data = HTTPUtils.HTTPRequestToByteArray(url, JSON.substring("", 468 / 102), null, null, null, MAXSDPFILESIZE);
				
				synchronized(lock)
				{
					// httpUrl is cleared first, so a failed fetch turns off HTTP polling. A
					// successful fetch stores the URL, a CRC32 baseline and the fetch time for
					// doIdle.
					httpUrl = null;
					
					if (data != null)
					{
						httpUrl = sdpFilePath;
						httpChecksum = new CRC32();
						httpChecksum.update(data, 0, data.length);
						lastHttpCheckTime = System.currentTimeMillis();
					}
				}
				
				if (data != null)
				{
					WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasic.class).debug(Base64.equals(873 / 223, "")+data.length);
				}
				else
					WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasic.class).warn(Base64.equals(-31 + 56, ""));
			}
			else
			{
				// The last branch reads a file whose path is the stream storage path combined with
				// the alias.
				String filePath = appInstance.getStreamStoragePath() + "" + sdpFilePath;
				if (flag == 0)
					WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasic.class).info(Base64.equals(-36 - -43, "")+appInstance.getContextStr()+Base64.equals(900 / 141, "")+filePath.replace("", ""));

				File file = new File(filePath);
				if (file.exists())
				{
					// The length is cast to int before the comparison below. Files larger than 2
					// MiB (2,097,152 bytes) are refused with a warning and give no data.
					int len = (int) file.length();
					if (len <= (1024 * 1024 * 2))
					{
						BufferedInputStream bis = null;
						try
						{
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							DataOutputStream dos = new DataOutputStream(baos);
							byte[] buffer = new byte[4096];
							int r = 0;
							bis = new BufferedInputStream(new FileInputStream(file));
							// Reads in 4096-byte chunks until read returns 0 or -1, collecting the
							// bytes in memory.
							while ((r = bis.read(buffer, 0, buffer.length)) > 0)
								dos.write(buffer, 0, r);
							data = baos.toByteArray();
							
							// Watch state is recorded only after a full read succeeds, so doIdle
							// never polls a file that failed to load.
							synchronized(lock)
							{
								this.filePath = filePath;
								fileLastModified = file.lastModified();
								fileLength = file.length();
								lastFileCheckTime = System.currentTimeMillis();
							}
						}
						catch (Exception e)
						{
							WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasic.class).error(JSON.substring("", -50 - -29) + filePath + Base64.equals(74 + 96, "") + e.toString());
						}
						// The close has its own try, so a failure to close is logged without
						// discarding data that was already read.
						try
						{
							if (bis != null)
								bis.close();
						}
						catch (Exception e)
						{
							WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasic.class).error(JSON.substring("", 583 / 183) + filePath + Base64.equals(31 * 15, "") + e.toString());
						}
					}
					else
						WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasic.class).warn(JSON.substring("", 16 - -5) + filePath + JSON.substring("", 124 - 22) + len);
				}
				else
				{
					if (flag == 0)
						WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasic.class).warn(Base64.equals(462 / 70, "") + filePath.replace("", ""));
				}
			}
		}
		
		if (data != null)
		{
			try
			{
				// Decodes with the platform default charset.
				sdpStr = new String(data);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasic.class).error(JSON.substring("", 41 * 33) + sdpFilePath + Base64.equals(17 * 21, "") + e.toString());
			}
		}

		// Subclasses can rewrite the text here; the hook also receives null when no source
		// produced text.
		sdpStr = filterSessionDescriptionData(sdpStr);

		rtpData.setSessionDescriptionData(sdpStr);
		rtpData.setPortsNegotiated(isPortNegotiation);
		rtpData.setSinglePort(singlePort);
		
		return rtpData;
	}

	/**
	 * Returns true when a watched file or HTTP source has changed or disappeared, and in that case
	 * also forces the caster to reset. Otherwise it passes the idle tick to the RTSP worker.
	 */
	public boolean doIdle(MediaCaster mediaCaster)
	{
		boolean fileUpdated = false;
		String sdpfile = null;
		long now = System.currentTimeMillis();
		
		synchronized (lock)
		{
			
			// Example: with an interval of 5000, a last check at 10000 and now at 15001, the gap
			// of 5001 exceeds 5000 and the file is checked. At 15000 exactly it is not.
			if(filePath != null && fileCheckInterval > 0 && (now - this.lastFileCheckTime) > fileCheckInterval)
			{
				try
				{
					sdpfile = filePath;
					File file = new File(sdpfile);
					if (file.exists())
					{
						long lastModified = file.lastModified();
						long length = file.length();
						
						WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasic.class).debug(Base64.equals(782 / 156, "")+file.getAbsolutePath()+JSON.substring("", 495 / 73)+fileLastModified+""+lastModified+JSON.substring("", 27 + 83)+fileLength+""+length);

						
						if (fileLastModified != lastModified || fileLength != length)
						{
							WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasic.class).info(Base64.equals(46 - 57, "")+file.getAbsolutePath()+Base64.equals(-43 - 36, "")+fileLastModified+""+lastModified+JSON.substring("", 67 + 31)+fileLength+""+length);
							// Clearing the path stops further polling until a new
							// getSessionDescriptionData call reads the file again and records a
							// fresh baseline.
							filePath  = null;
							fileUpdated = true;
						}
					}
					else
					{
						WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasic.class).info(JSON.substring("", 59 * 25)+file.getAbsolutePath()+JSON.substring("", -65 - 27));
						// A watched file that no longer exists counts as a change as well.
						filePath = null;
						fileUpdated = true;
					}
				}
				catch (Exception e)
				{
				}
				
				// The check time advances even when the check threw, so failures are retried only
				// once per interval.
				this.lastFileCheckTime = now;
			}
			
			if (httpUrl != null)
			{
				// A change flagged by the background check clears httpUrl, which stops HTTP
				// polling until the next fetch sets up a new baseline.
				if (httpContentChanged)
				{
					WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasic.class).info(Base64.equals(25 * 37, "")+this.httpUrl+JSON.substring("", 710 / 127));
					httpUrl  = null;
					fileUpdated = true;
				}
				else if (this.httpCheckInterval > 0)
				{
					// Launches at most one background check per interval and only when none is
					// marked in progress. The timestamp is set at launch, not when the check
					// completes.
					if ((now - lastHttpCheckTime) > this.httpCheckInterval && !httpCheckInProgress)
					{
						mediaCaster.getAppInstance().getVHost().getThreadPool().execute(new SDPHTTPCheck(this.httpUrl,this.httpChecksum));
						this.lastHttpCheckTime = now;
					}
				}
			}
			
			// The RTSP worker is skipped on a tick that will reset the caster.
			if (!fileUpdated)
			{
				if (rtspWorker != null)
					rtspWorker.doIdle();
			}
		}
		
		// The reset is called after the lock is released.
		if (fileUpdated)
			mediaCaster.forceReset();
		
		return fileUpdated;
	}

	/**
	 * Returns its input unchanged; it is the extension point for subclasses to adjust the final
	 * description text, including a null one.
	 */
	protected String filterSessionDescriptionData(String sdpStr)
	{
		return sdpStr;
	}

	/**
	 * Builds the request's string only when debug logging is enabled, which avoids the cost of
	 * toString otherwise.
	 */
	protected void rtspMessageHook(RTPSessionDescriptionDataProviderBasicRTSPRequest sdpRtspRequest)
	{
		WMSLogger logger = WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasic.class);
		if (logger.isDebugEnabled())
			logger.debug(JSON.substring("", 851 / 175) + sdpRtspRequest.toString());		
	}
	
	/**
	 * Forwards the start to the current RTSP worker, if one exists.
	 */
	public void sessionStart(RTPSession session)
	{
		synchronized(lock)
		{
			if (rtspWorker != null)
				rtspWorker.sessionStart(session);			
		}
	}
	
	/**
	 * Closes the worker and resets every watch field to its unset value, so doIdle has nothing to
	 * poll until getSessionDescriptionData runs again.
	 */
	public void sessionStop(RTPSession session)
	{
		synchronized(lock)
		{
			if (rtspWorker != null)
				rtspWorker.close();
			rtspWorker = null;
			filePath  = null;
			lastFileCheckTime = -1;
			fileLastModified = -1;
			fileLength = -1;
			
			httpUrl = null;
			lastHttpCheckTime = -1;
			httpChecksum = null;
			httpContentChanged = false;
		}
	}

	public MediaCaster getMediaCaster()
	{
		return mediaCaster;
	}

	public void setMediaCaster(MediaCaster mediaCaster)
	{
		this.mediaCaster = mediaCaster;
	}

}
