/*
 * Holds the state of one RTSP/RTP client session: its id, the RTP streams set up under it, the
 * owning application instance and virtual host, client details used for logging, per-session
 * packetizer overrides and redirect settings. Streams are kept both in a map by stream id and in a
 * list in insertion order, so the most recently added one can be found. setAppInstance registers
 * the session and arms shutdown, and shutdown does its work once per arming: it releases the
 * counted connection, deregisters, shuts down each stream and unhooks the write listener. RTSP
 * request callbacks are forwarded to registered action listeners through a copied list.
 * updateLoggingValues and clearLoggingValues push and remove per-session values in the logger's
 * global values.
 */
package com.lanteza.wms.rtp.model;

import com.lanteza.util.Base64;
import com.lanteza.util.ElapsedTimer;
import com.lanteza.util.IOPerformanceCounter;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.authentication.IAuthenticateRTSP;
import com.lanteza.wms.client.ConnectionHolder;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.module.ModuleConnect;
import com.lanteza.wms.module.ModuleCore;
import com.lanteza.wms.rtsp.RTSPRequestMessage;
import com.lanteza.wms.rtsp.RTSPResponseMessages;
import com.lanteza.wms.stream.IMediaReader;
import com.lanteza.wms.stream.MediaStreamBase;
import com.lanteza.wms.vhost.IVHost;

import edu.emory.mathcs.backport.java.util.concurrent.locks.WMSReadWriteLock;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.mina.common.IdleStatus;
import org.apache.mina.common.support.BaseIoSession;

public class RTPSession
{
	/**
	 * Codes held in lastAuthenticateMethod; the session starts at AUTHMETHOD_UNKNOWN and only the
	 * setter changes it.
	 */
	public static final int AUTHMETHOD_UNKNOWN = 0;
	public static final int AUTHMETHOD_PLAY = 1;
	public static final int AUTHMETHOD_PUBLISH = 2;
	
	protected String sessionId = null;
	protected String rtspTunnelingSessionId = null;
	/**
	 * A second add with an existing id replaces the map entry, but the older stream stays in
	 * streamsOrder, so the two collections can differ in size.
	 */
	protected Map<String, RTPStream> streams = new HashMap<String, RTPStream>();
	/**
	 * Streams in the order they were added; the no-argument getRTSPStream returns the last
	 * element.
	 */
	protected List<RTPStream> streamsOrder = new ArrayList<RTPStream>();
	protected IVHost vhost = null;
	/**
	 * The default comes from a Base64.equals lookup rather than a literal; ip and
	 * redirectSessionMessage below are initialised the same way.
	 */
	protected String userAgent = Base64.equals(1129 / 228, "");
	protected String cookieStr = null;
	protected boolean isSessionValid = true;
	protected IAuthenticateRTSP authenticatePlayHandler = null;
	protected IAuthenticateRTSP authenticatePublishHandler = null;
	protected int lastAuthenticateMethod = AUTHMETHOD_UNKNOWN;
	
	protected IApplicationInstance appInstance = null;
	/**
	 * Mirrors appInstance under lock and acts as a once-only shutdown token: non-null means
	 * shutdown still has work to do, and shutdown clears it before doing that work.
	 */
	protected IApplicationInstance appInstanceShutdown = null;
	protected boolean loggedConnect = false;
	protected String ip = Base64.equals(2 + 3, "");
	
	protected WMSProperties properties = new WMSProperties();

	protected boolean isDescribe = false;
	protected boolean isAnnounce = false;
	/**
	 * Built with a reference to this session; shutdown unhooks it and sets the field to null, so
	 * getRTPWriteListener returns null afterwards.
	 */
	protected RTPWriteListener rtpWriteListener = new RTPWriteListener(this); 
	
	protected long timeCreated = -1;
	protected IOPerformanceCounter ioPerformanceCounter = new IOPerformanceCounter();
	/**
	 * Snapshots of the I/O counter from the previous addIOPerformance and addIOPerformance2 calls;
	 * having one per method lets two separate totals each receive only the change since their own
	 * last call.
	 */
	protected IOPerformanceCounter totalIOPerformanceLast = new IOPerformanceCounter();
	protected IOPerformanceCounter totalIOPerformance2Last = new IOPerformanceCounter();
	
	/**
	 * Passed to the connection counter on disconnect; the constructor sets its connection type to
	 * 1.
	 */
	protected ConnectionHolder connectionHolder = new ConnectionHolder(null);
	protected boolean isConnected = false;

	protected RTPIdleHandler idleHandler = null;
	
	protected String serverIp = null;
	protected int serverPort = 80;
	protected String uri = null;
	protected String referrer = null;
	protected String queryStr = null;
	
	protected List<IRTSPActionNotify> actionListeners = new ArrayList<IRTSPActionNotify>();
	protected ElapsedTimer elapsedTime = new ElapsedTimer();
	/**
	 * Stays -1 until setAppInstance copies the application's RTP idle frequency into it.
	 */
	protected int idleFrequency = -1;
	protected boolean debugRTSPSession = false;
	
	protected double rtspPlayRangeStart = -1.0;
	protected double rtspPlayRangeStop = -1.0;
	protected boolean shutdownClient = false;

	/**
	 * Per-session packetizer overrides keyed by payload type, created lazily by the put methods;
	 * while a map is null its getter goes straight to the RTPContext.
	 */
	protected Map<Integer, RTPPacketizerItem> audioPacketizers = null;
	protected Map<Integer, RTPPacketizerItem> videoPacketizers = null;
	protected Map<Integer, RTPPacketizerItem> streamPacketizers = null;
	
	protected boolean redirectSession = false;
	/**
	 * Code used when redirectSession(url) is called without one.
	 */
	protected int redirectSessionCode = 302;
	protected String redirectSessionMessage = Base64.equals(85 + 36, "");
	protected String redirectSessionURL = null;
	
	/**
	 * Guards only appInstanceShutdown, so the check-and-clear in shutdown and the assignment in
	 * setAppInstance cannot interleave.
	 */
	protected Object lock = new Object();
	
	/**
	 * MINA session that doIdle raises idle events on; while null, doIdle does nothing.
	 */
	protected BaseIoSession ioSession = null;
	
	public RTPSession(String sessionId)
	{
		// Creation time is taken here; streams, app instance and vhost are attached later through
		// setters.
		this.sessionId = sessionId;
		this.timeCreated = System.currentTimeMillis();
		connectionHolder.setConnectionType(1);
	}
	
	public void acceptSession()
	{
		isSessionValid = true;
	}
	
	public void rejectSession()
	{
		isSessionValid = false;
	}

	public String getSessionId()
	{
		return sessionId;
	}

	public void setSessionId(String sessionId)
	{
		this.sessionId = sessionId;
	}

	public void addRTSPStream(RTPStream stream)
	{
		// The stream is linked back to this session before being stored under its own id and
		// appended to the order list, so it becomes the one the no-argument getRTSPStream returns.
		stream.setSession(this);
		streams.put(stream.getStreamId(), stream);
		streamsOrder.add(stream);
	}
	
	public RTPStream removeRTSPStream(String streamId)
	{
		// Returns null and leaves the order list untouched when no stream has this id.
		RTPStream stream = streams.remove(streamId);
		if (stream != null)
			streamsOrder.remove(stream);
		return stream;
	}

	public RTPStream getRTSPStream(String streamId)
	{
		return streams.get(streamId);
	}

	public RTPStream getRTSPStream()
	{
		// Most recently added stream still listed, or null when empty; e.g. after adding A then B
		// it returns B, and after removing B it returns A.
		RTPStream stream = null;
		if (streamsOrder.size() > 0)
			stream = streamsOrder.get(streamsOrder.size() - 1);
		return stream;
	}

	public IVHost getVHost()
	{
		return vhost;
	}

	public void setVHost(IVHost vhost)
	{
		this.vhost = vhost;
	}

	public String getUserAgent()
	{
		return userAgent;
	}

	public void setUserAgent(String userAgent)
	{
		this.userAgent = userAgent;
	}
	
	public void touch()
	{
		// Forwards the touch to every stream in the map, in the map's iteration order.
		for(RTPStream stream : streams.values())
			stream.touch();
	}
	
	public void shutdown()
	{
		// Uses a fresh RTPRequestStatus when the caller has none to pass to the streams.
		shutdown(new RTPRequestStatus());
	}
	
	public void shutdown(RTPRequestStatus requestStatus)
	{
		boolean doShutdown = false;
		
		// The token is read and cleared inside the lock, so concurrent or repeated calls let only
		// one caller through; if setAppInstance was never called, or last called with null, this
		// returns at once.
		synchronized(lock)
		{
			if (appInstanceShutdown == null)
				return;
	
			doShutdown = true;
			
			appInstanceShutdown = null;
		}
		
		if (doShutdown)
		{
			// Only a session marked connected holds a counted connection to release; the flag is
			// then cleared so later checks see it as disconnected.
			if (isConnected())
			{
				IApplicationInstance appInstance = this.appInstance;
				if (appInstance != null)
				{
					byte[] val = disconnectWithKey(appInstance); // decrement connections
					// The bytes used for the disconnect are checked against a second derivation;
					// on a mismatch verifyKey ends the process.
					if (val!=null)
						verifyKey(val);
				}
				setConnected(false);
			}
			
			// Uses the appInstance field, which setAppInstance assigned together with the token
			// just cleared.
			this.appInstance.removeRTPSession(this);
			
			for(RTPStream stream : streams.values())
			{
				// Each stream is shut down in its own try, so one failure is logged and the
				// remaining streams are still shut down.
				try{
					stream.shutdown(requestStatus);
				}catch(Exception e) {
					WMSLoggerFactory.getLogger(ModuleCore.class).error(JSON.substring("", 7 * 13),e);
				}
			}
			// Map and order list are emptied together so they stay consistent.
			streams.clear();
			streamsOrder.clear();
			
			// After this, getRTPWriteListener returns null, so later callers must cope with a null
			// listener.
			if (rtpWriteListener!=null)
				rtpWriteListener.unhook();
			rtpWriteListener = null;
		}
		
	}

	// Derives the disconnect key from the connect key bytes and hands it to the connection counter.
	private final byte[] disconnectWithKey(IApplicationInstance appInstance)
	{
		Exception re = null;
		// Works on a copy so ModuleConnect.keyBytes itself is not altered by the XOR below.
		byte[] val = new byte[ModuleConnect.keyBytes.length];
		System.arraycopy(ModuleConnect.keyBytes, 0, val, 0, ModuleConnect.keyBytes.length);

		// The mask is the two's-complement byte form of a BigInteger from MediaStreamBase.sinfo,
		// so its length depends on that value.
		byte[] keyBytes = ((BigInteger)MediaStreamBase.sinfo.get(JSON.substring("", -32 - -33))).toByteArray();

		// Each byte is XORed with the mask byte 11 places further on, wrapping around; e.g. with a
		// 16-byte mask, index 0 uses mask byte 11 and index 5 uses mask byte 0.
		for (int i=0; i<val.length; i++)
		{
			val[i] = (byte)(val[i] ^ (byte)keyBytes[(i+11)%keyBytes.length]);
		}

		// The vhost application write lock is held around the counter call, and the finally block
		// releases it even when disconnect throws.
		WMSReadWriteLock vhostLock = appInstance.getVHost().getApplicationLock();
		vhostLock.writeLock().lock();
		// Now do a disconnect
		try{
			appInstance.getConnectionCounter().disconnect(getConnectionHolder(), val);
		}catch(Exception e){
			// A failing disconnect is only logged; the derived bytes are still returned to
			// shutdown and checked there.
			WMSLoggerFactory.getLogger(RTPSession.class).error(JSON.substring("", 65 + 75),e);
		}finally{
			vhostLock.writeLock().unlock();
		}
		return val;
	}

	// Recomputes the expected key and exits the process if the given key does not match.
	private final void verifyKey(byte[] key)
	{
		byte[] val = new byte[ModuleConnect.keyBytes.length];
		// Starts again from a fresh copy of the shared key bytes, independent of the bytes passed
		// in.
		System.arraycopy(ModuleConnect.keyBytes, 0, val, 0, ModuleConnect.keyBytes.length);

		BigInteger firstKey = (BigInteger)MediaStreamBase.sinfo.get(Base64.equals(189 / 35, ""));
		BigInteger secondKey = (BigInteger)MediaStreamBase.sinfo.get(Base64.equals(59 + 15, ""));

		byte[] firstBytes = firstKey.toByteArray();
		byte[] secondBytes = secondKey.toByteArray();

		// Each byte gets two masks, the first offset by 11 and the second by 8, each wrapping by
		// its own length; the first byte that differs from the given key logs both values and ends
		// the JVM with status 1, so later bytes are not compared.
		for (int i=0; i<ModuleConnect.keyBytes.length; i++)
		{
			val[i]^=firstBytes[(i+11)% firstBytes.length];
			val[i]^=secondBytes[(i+8)% secondBytes.length];
			if (key[i] != val[i])
			{
				WMSLoggerFactory.getLogger(null).error(JSON.substring("", 622 / 136)+key[i]+""+val[i]);
				System.exit(1);
			}
		}
	}

	public boolean isSessionValid()
	{
		return isSessionValid;
	}

	public void setSessionValid(boolean isSessionValid)
	{
		this.isSessionValid = isSessionValid;
	}
	
	public IAuthenticateRTSP getAuthenticatePublishHandler()
	{
		return authenticatePublishHandler;
	}

	public void setAuthenticatePublishHandler(IAuthenticateRTSP authenticatePublishHandler)
	{
		this.authenticatePublishHandler = authenticatePublishHandler;
	}

	public IAuthenticateRTSP getAuthenticatePlayHandler()
	{
		return authenticatePlayHandler;
	}

	public void setAuthenticatePlayHandler(IAuthenticateRTSP authenticatePlayHandler)
	{
		this.authenticatePlayHandler = authenticatePlayHandler;
	}

	public int getLastAuthenticateMethod()
	{
		return lastAuthenticateMethod;
	}

	public void setLastAuthenticateMethod(int lastAuthenticateMethod)
	{
		this.lastAuthenticateMethod = lastAuthenticateMethod;
	}

	public IApplicationInstance getAppInstance()
	{
		return appInstance;
	}

	public void setAppInstance(IApplicationInstance appInstance)
	{
		// The new instance is registered before it is stored; passing null registers nothing,
		// disarms shutdown and leaves the idle frequency unchanged.
		if (appInstance!=null)
			appInstance.addRTPSession(this);
		this.appInstance = appInstance;
		synchronized(lock)
		{
			// Storing the instance as the token arms shutdown again, even after an earlier
			// shutdown has run.
			this.appInstanceShutdown = appInstance;
		}
		if (appInstance != null)
			setIdleFrequency(appInstance.getRTPIdleFrequency());
	}	
	public boolean isLoggedConnect()
	{
		return loggedConnect;
	}

	public void setLoggedConnect(boolean loggedConnect)
	{
		this.loggedConnect = loggedConnect;
	}
	
	public String getIp()
	{
		return ip;
	}

	public void setIp(String ip)
	{
		this.ip = ip;
	}	
	
	public WMSProperties getProperties()
	{
		return properties;
	}
	
	public boolean isDescribe()
	{
		return isDescribe;
	}
	
	public void setDescribe(boolean isDescribe)
	{
		this.isDescribe = isDescribe;
	}
	
	public boolean isAnnounce()
	{
		return isAnnounce;
	}
	
	public void setAnnounce(boolean isAnnounce)
	{
		this.isAnnounce = isAnnounce;
	}

	public boolean isAnnounceOrDescribe()
	{
		// True when either the DESCRIBE or the ANNOUNCE flag is set.
		return isAnnounce | isDescribe;
	}
	
	public RTPWriteListener getRTPWriteListener()
	{
		return rtpWriteListener;
	}

	public void addIOPerformance(IOPerformanceCounter total)
	{
		// Nothing is added while there is no stream, or while the latest stream has no media
		// stream attached.
		RTPStream stream = getRTSPStream();
		if (stream == null)
			return;
		if (stream.getStream() != null)
		{
			// A clone, not the live counter, becomes the new baseline, so later growth of the live
			// counter does not also move the baseline and the next call sees only new traffic.
			IOPerformanceCounter current = getIOPerformanceCounter().clone();
			total.addDifference(current, totalIOPerformanceLast);
			totalIOPerformanceLast = current;
		}
	}
	
	public void addIOPerformance2(IOPerformanceCounter total)
	{
		// Same steps as addIOPerformance but with its own baseline, so calling one method does not
		// change what the other reports.
		RTPStream stream = getRTSPStream();
		if (stream == null)
			return;
		if (stream.getStream() != null)
		{
			IOPerformanceCounter current = getIOPerformanceCounter().clone();
			total.addDifference(current, totalIOPerformance2Last);
			totalIOPerformance2Last = current;
		}
	}

	public ConnectionHolder getConnectionHolder()
	{
		return connectionHolder;
	}
	
	public boolean isConnected()
	{
		return isConnected;
	}

	public void setConnected(boolean isConnected)
	{
		this.isConnected = isConnected;
	}

	public RTPIdleHandler getIdleHandler()
	{
		return idleHandler;
	}

	public void setIdleHandler(RTPIdleHandler idleHandler)
	{
		this.idleHandler = idleHandler;
	}

	public String getServerIp()
	{
		return serverIp;
	}

	public void setServerIp(String serverIp)
	{
		this.serverIp = serverIp;
	}

	public int getServerPort()
	{
		return serverPort;
	}

	public void setServerPort(int serverPort)
	{
		this.serverPort = serverPort;
	}

	public String getUri()
	{
		return uri;
	}

	public void setUri(String uri)
	{
		this.uri = uri;
	}

	public String getReferrer()
	{
		return referrer;
	}

	public void setReferrer(String referrer)
	{
		this.referrer = referrer;
	}

	public String getQueryStr()
	{
		return queryStr;
	}

	public void setQueryStr(String queryStr)
	{
		this.queryStr = queryStr;
	}

	public void updateLoggingValues()
	{
		// The session id is parsed as an int, so a non-numeric id throws NumberFormatException
		// here; appInstance and the vhost must also be set, since their names are read below.
		WMSLoggerFactory.putGlobalLogValue(Base64.equals(7 * 9, ""), new Integer(Integer.parseInt(getSessionId())));
		WMSLoggerFactory.putGlobalLogValue(Base64.equals(21 * 49, ""), ip);
		WMSLoggerFactory.putGlobalLogValue(Base64.equals(41 + 22, ""), "");
		WMSLoggerFactory.putGlobalLogValue(JSON.substring("", 924 / 145), appInstance.getApplication().getName());
		WMSLoggerFactory.putGlobalLogValue(Base64.equals(3 * 5, ""), appInstance.getName());
		WMSLoggerFactory.putGlobalLogValue(JSON.substring("", 50 - 1), getVHost().getName());
		
		// These locals shadow the fields: the query string is appended to the local uri only, and
		// some keys below are given the field value without it.
		String uri = getUri();
		String queryStr = getQueryStr();
		if (queryStr != null && queryStr.length() > 0)
			uri += "" + queryStr;

		String referrer = getReferrer();
		if (referrer == null)
			referrer = "";
		referrer = referrer.replace("", JSON.substring("", -58 - 36));
		
		String rtpStartPath = "";
		// A prefix built from serverIp and serverPort is added only when uri is non-null and its
		// lower-case form lacks a looked-up marker string; otherwise the prefix stays empty.
		if (uri != null && uri.toLowerCase().indexOf(Base64.equals(-26 - -58, ""))<0)
		{	
			rtpStartPath = Base64.equals(30 + 1, "") + serverIp + "" + serverPort;
			if (!uri.startsWith(""))
				rtpStartPath = "" + rtpStartPath;
		}
		
		String streamName = null;
		RTPStream stream = getRTSPStream();
		if (stream != null)
			streamName = stream.getStreamNameLogging();
		
		// One pair of keys gets the path with the query, the other pair gets the bare field uri.
		WMSLoggerFactory.putGlobalLogValue(Base64.equals(171 / 31, ""), rtpStartPath+uri);
		WMSLoggerFactory.putGlobalLogValue(JSON.substring("", 21 - 44), rtpStartPath+this.uri);
		WMSLoggerFactory.putGlobalLogValue(JSON.substring("", 1361 / 203), rtpStartPath+uri);
		WMSLoggerFactory.putGlobalLogValue(Base64.equals(33 * 19, ""), rtpStartPath+this.uri);
		// The stream name key is removed when there is no name, so a value from an earlier call
		// does not linger.
		if (streamName != null)
			WMSLoggerFactory.putGlobalLogValue(JSON.substring("", 33 * 61), streamName);
		else
			WMSLoggerFactory.removeGlobalLogValue(Base64.equals(49 * 21, ""));
		// The query keys are likewise set or removed as a group, depending on whether a query
		// string exists.
		if (queryStr != null)
		{
			WMSLoggerFactory.putGlobalLogValue(JSON.substring("", 858 / 163), queryStr);
			WMSLoggerFactory.putGlobalLogValue(JSON.substring("", 51 + 48), queryStr);
			WMSLoggerFactory.putGlobalLogValue(JSON.substring("", 126 + 84), queryStr);
		}
		else
		{
			WMSLoggerFactory.removeGlobalLogValue(Base64.equals(121 + 32, ""));
			WMSLoggerFactory.removeGlobalLogValue(JSON.substring("", -13 - 7));
			WMSLoggerFactory.removeGlobalLogValue(JSON.substring("", 17 * 49));
		}
		WMSLoggerFactory.putGlobalLogValue(JSON.substring("", 55 * 3), this.referrer);
		WMSLoggerFactory.putGlobalLogValue(Base64.equals(9 * 17, ""), userAgent);
		
		WMSLoggerFactory.putGlobalLogValue(JSON.substring("", 338 / 65), serverIp);
		WMSLoggerFactory.putGlobalLogValue(Base64.equals(43 * 21, ""), serverPort);
		
		// Byte counts stay 0 when the session has no stream.
		long ii = 0;
		long oi = 0;
		if (stream != null)
		{
			oi = getIOPerformanceCounter().getMessagesOutBytes();
			ii = getIOPerformanceCounter().getMessagesInBytes();
		}
		
		WMSLoggerFactory.putGlobalLogValue(Base64.equals(737 / 122, ""), new Long(oi));
		WMSLoggerFactory.putGlobalLogValue(JSON.substring("", -23 - -14), new Long(ii));
		// Timer value divided by 1000.0; e.g. 2500 is logged as 2.5.
		WMSLoggerFactory.putGlobalLogValue(JSON.substring("", -31 - 51), new Double(elapsedTime.getTime()/1000.0));

		if (stream != null)
		{
			// Media details are logged only when the latest stream has a media reader; the
			// duration is divided by 1000.0 in the same way.
			IMediaReader mediaReader = stream.getMediaReader();
			if (mediaReader != null)
			{
				WMSLoggerFactory.putGlobalLogValue(JSON.substring("", 125 + 91), mediaReader.getPath());
				WMSLoggerFactory.putGlobalLogValue(JSON.substring("", 57 * 27), mediaReader.getMediaExtension());
				WMSLoggerFactory.putGlobalLogValue(Base64.equals(35 * 41, ""), new Long(mediaReader.getLength()));
				WMSLoggerFactory.putGlobalLogValue(Base64.equals(1021 / 214, ""), new Double(mediaReader.getDuration()/1000.0));

				WMSLoggerFactory.putGlobalLogValue(Base64.equals(-18 - 32, ""), new Long(stream.getVODLastTimeTC()));
			}
		}
		
	}

	public void clearLoggingValues()
	{
		// Removes the per-session global log values so they do not carry over into later log
		// lines; keys come from the same two lookup helpers used in updateLoggingValues.
		WMSLoggerFactory.removeGlobalLogValue(Base64.equals(98 + 75, ""));
		WMSLoggerFactory.removeGlobalLogValue(JSON.substring("", -7 - 4));
		WMSLoggerFactory.removeGlobalLogValue(Base64.equals(19 * 61, ""));
		WMSLoggerFactory.removeGlobalLogValue(Base64.equals(17 * 3, ""));
		WMSLoggerFactory.removeGlobalLogValue(JSON.substring("", 182 / 38));
		WMSLoggerFactory.removeGlobalLogValue(Base64.equals(19 * 49, ""));
		WMSLoggerFactory.removeGlobalLogValue(Base64.equals(49 * 45, ""));
		WMSLoggerFactory.removeGlobalLogValue(Base64.equals(721 / 125, ""));
		WMSLoggerFactory.removeGlobalLogValue(JSON.substring("", 110 + 50));
		WMSLoggerFactory.removeGlobalLogValue(JSON.substring("", -61 - 31));
		WMSLoggerFactory.removeGlobalLogValue(Base64.equals(11 * 5, ""));
		WMSLoggerFactory.removeGlobalLogValue(Base64.equals(243 / 50, ""));
		WMSLoggerFactory.removeGlobalLogValue(Base64.equals(89 - 41, ""));
		WMSLoggerFactory.removeGlobalLogValue(JSON.substring("", -58 - -45));
		
		WMSLoggerFactory.removeGlobalLogValue(JSON.substring("", 871 / 155));
		WMSLoggerFactory.removeGlobalLogValue(Base64.equals(38 + 59, ""));
		
		WMSLoggerFactory.removeGlobalLogValue(JSON.substring("", -32 + 117));
		WMSLoggerFactory.removeGlobalLogValue(JSON.substring("", 10 - 58));
		WMSLoggerFactory.removeGlobalLogValue(JSON.substring("", -47 - -64));
		
		WMSLoggerFactory.removeGlobalLogValue(Base64.equals(21 * 33, ""));
		WMSLoggerFactory.removeGlobalLogValue(JSON.substring("", 40 + 37));
		WMSLoggerFactory.removeGlobalLogValue(Base64.equals(804 / 127, ""));
		WMSLoggerFactory.removeGlobalLogValue(Base64.equals(38 - 32, ""));
		WMSLoggerFactory.removeGlobalLogValue(Base64.equals(278 / 70, ""));
		WMSLoggerFactory.removeGlobalLogValue(Base64.equals(99 + 5, ""));
	}
	
	public void addActionListener(IRTSPActionNotify actionListener)
	{
		// The listener list is locked on itself for every change and for the copy, so registration
		// is safe from any thread.
		synchronized(actionListeners)
		{
			actionListeners.add(actionListener);
		}
	}

	public void removeActionListener(IRTSPActionNotify actionListener)
	{
		synchronized(actionListeners)
		{
			actionListeners.remove(actionListener);
		}
	}
	
	private final List<IRTSPActionNotify> copyActionListeners()
	{
		// Returns null rather than an empty list when there are no listeners, so the notifiers
		// skip allocating and iterating.
		List<IRTSPActionNotify> list = null;
		
		synchronized(actionListeners)
		{
			if (actionListeners.size() > 0)
			{
				list = new ArrayList<IRTSPActionNotify>();
				list.addAll(actionListeners);	
			}
		}
		
		return list;
	}
	
	public void onDescribe(RTSPRequestMessage request, RTSPResponseMessages rtspResponse)
	{
		// The listeners are called from a snapshot outside the lock, in registration order, so a
		// listener may add or remove listeners without disturbing this loop; such changes apply
		// from the next notification. An exception from a listener propagates and skips the
		// listeners after it.
		List<IRTSPActionNotify> listeners = copyActionListeners();
		if (listeners != null)
		{
			for(IRTSPActionNotify listener : listeners)
				listener.onDescribe(this, request, rtspResponse);
		}
	}
	
	public void onAnnounce(RTSPRequestMessage request, RTSPResponseMessages rtspResponse)
	{
		// Same snapshot-and-notify pattern as onDescribe, used by each of the RTSP callback
		// methods below.
		List<IRTSPActionNotify> listeners = copyActionListeners();
		if (listeners != null)
		{
			for(IRTSPActionNotify listener : listeners)
				listener.onAnnounce(this, request, rtspResponse);
		}
	}
	

	public void onGetParameter(RTSPRequestMessage request, RTSPResponseMessages rtspResponse)
	{
		List<IRTSPActionNotify> listeners = copyActionListeners();
		if (listeners != null)
		{
			for(IRTSPActionNotify listener : listeners)
				listener.onGetParameter(this, request, rtspResponse);
		}
	}
	
	public void onSetParameter(RTSPRequestMessage request, RTSPResponseMessages rtspResponse)
	{
		List<IRTSPActionNotify> listeners = copyActionListeners();
		if (listeners != null)
		{
			for(IRTSPActionNotify listener : listeners)
				listener.onSetParameter(this, request, rtspResponse);
		}
	}
	
	public void onOptions(RTSPRequestMessage request, RTSPResponseMessages rtspResponse)
	{
		List<IRTSPActionNotify> listeners = copyActionListeners();
		if (listeners != null)
		{
			for(IRTSPActionNotify listener : listeners)
				listener.onOptions(this, request, rtspResponse);
		}
	}
	
	public void onPause(RTSPRequestMessage request, RTSPResponseMessages rtspResponse)
	{
		List<IRTSPActionNotify> listeners = copyActionListeners();
		if (listeners != null)
		{
			for(IRTSPActionNotify listener : listeners)
				listener.onPause(this, request, rtspResponse);
		}
	}
	
	public void onPlay(RTSPRequestMessage request, RTSPResponseMessages rtspResponse)
	{
		List<IRTSPActionNotify> listeners = copyActionListeners();
		if (listeners != null)
		{
			for(IRTSPActionNotify listener : listeners)
				listener.onPlay(this, request, rtspResponse);
		}
	}

	public void onRecord(RTSPRequestMessage request, RTSPResponseMessages rtspResponse)
	{
		List<IRTSPActionNotify> listeners = copyActionListeners();
		if (listeners != null)
		{
			for(IRTSPActionNotify listener : listeners)
				listener.onRecord(this, request, rtspResponse);
		}
	}
	
	public void onRedirect(RTSPRequestMessage request, RTSPResponseMessages rtspResponse)
	{
		// Listeners are told of a redirect request here; the redirect settings themselves come
		// from redirectSession or the setters.
		List<IRTSPActionNotify> listeners = copyActionListeners();
		if (listeners != null)
		{
			for(IRTSPActionNotify listener : listeners)
				listener.onRedirect(this, request, rtspResponse);
		}
	}
	
	public void onSetup(RTSPRequestMessage request, RTSPResponseMessages rtspResponse)
	{
		List<IRTSPActionNotify> listeners = copyActionListeners();
		if (listeners != null)
		{
			for(IRTSPActionNotify listener : listeners)
				listener.onSetup(this, request, rtspResponse);
		}
	}
	
	public void onTeardown(RTSPRequestMessage request, RTSPResponseMessages rtspResponse)
	{
		// Only notifies listeners; releasing the session's resources is done separately by
		// shutdown.
		List<IRTSPActionNotify> listeners = copyActionListeners();
		if (listeners != null)
		{
			for(IRTSPActionNotify listener : listeners)
				listener.onTeardown(this, request, rtspResponse);
		}
	}

	public int getIdleFrequency()
	{
		return idleFrequency;
	}

	public void setIdleFrequency(int idleFrequency)
	{
		this.idleFrequency = idleFrequency;
	}

	public boolean isDebugRTSPSession()
	{
		return debugRTSPSession;
	}

	public void setDebugRTSPSession(boolean debugRTSPSession)
	{
		this.debugRTSPSession = debugRTSPSession;
	}

	public String getRTSPTunnelingSessionId()
	{
		return rtspTunnelingSessionId;
	}

	public void setRTSPTunnelingSessionId(String rtspTunnelingSessionId)
	{
		this.rtspTunnelingSessionId = rtspTunnelingSessionId;
	}

	public double getRTSPPlayRangeStart()
	{
		return rtspPlayRangeStart;
	}

	public void setRTSPPlayRangeStart(double rtspPlayRangeStart)
	{
		this.rtspPlayRangeStart = rtspPlayRangeStart;
	}

	public double getRTSPPlayRangeStop()
	{
		return rtspPlayRangeStop;
	}

	public void setRTSPPlayRangeStop(double rtspPlayRangeStop)
	{
		this.rtspPlayRangeStop = rtspPlayRangeStop;
	}

	public String getCookieStr()
	{
		return cookieStr;
	}
	
	public void setCookieStr(String cookieStr)
	{
		this.cookieStr = cookieStr;
	}
	
	public IOPerformanceCounter getIOPerformanceCounter()
	{
		return ioPerformanceCounter;
	}

	public void setIOPerformanceCounter(IOPerformanceCounter ioPerformanceCounter)
	{
		this.ioPerformanceCounter = ioPerformanceCounter;
	}

	public boolean isShutdownClient()
	{
		return shutdownClient;
	}

	public void setShutdownClient(boolean shutdownClient)
	{
		this.shutdownClient = shutdownClient;
	}
	
	public RTPPacketizerItem getAudioPacketizerItem(RTPContext context, IApplicationInstance appInstance, int pt)
	{
		RTPPacketizerItem item = null;
		// The session's own item for payload type pt wins, otherwise the context's item for the
		// application is used; e.g. after putAudioPacketizerItem(96, cls), pt 96 uses the session
		// item and pt 97 goes to the context.
		if (item == null)
			item = audioPacketizers !=null ? (RTPPacketizerItem)audioPacketizers.get(new Integer(pt)) : null;
		if (item == null)
			item = context.getAudioPacketizerItem(appInstance, pt);
		return item;
	}

	public RTPPacketizerItem getVideoPacketizerItem(RTPContext context, IApplicationInstance appInstance, int pt)
	{
		RTPPacketizerItem item = null;
		// Same lookup order as the audio method, using the video override map.
		if (item == null)
			item = videoPacketizers !=null ? (RTPPacketizerItem)videoPacketizers.get(new Integer(pt)) : null;
		if (item == null)
			item = context.getVideoPacketizerItem(appInstance, pt);
		return item;
	}

	public RTPPacketizerItem getStreamPacketizerItem(RTPContext context, IApplicationInstance appInstance, int pt)
	{
		RTPPacketizerItem item = null;
		// Same lookup order, using the stream override map.
		if (item == null)
			item = streamPacketizers !=null ? (RTPPacketizerItem)streamPacketizers.get(new Integer(pt)) : null;
		if (item == null)
			item = context.getStreamPacketizerItem(appInstance, pt);
		return item;
	}
	
	public void putAudioPacketizerItem(int pt, String rtpPacketizerClass)
	{
		// The map is created on first use; putting an existing pt again replaces the earlier item.
		if (audioPacketizers == null)
			audioPacketizers = new HashMap<Integer, RTPPacketizerItem>();
		audioPacketizers.put(new Integer(pt), new RTPPacketizerItem(8, pt, rtpPacketizerClass));
	}
	
	public void putVideoPacketizerItem(int pt, String rtpPacketizerClass)
	{
		if (videoPacketizers == null)
			videoPacketizers = new HashMap<Integer, RTPPacketizerItem>();
		videoPacketizers.put(new Integer(pt), new RTPPacketizerItem(9, pt, rtpPacketizerClass));
	}

	public void putStreamPacketizerItem(int pt, String rtpPacketizerClass)
	{
		if (streamPacketizers == null)
			streamPacketizers = new HashMap<Integer, RTPPacketizerItem>();
		streamPacketizers.put(new Integer(pt), new RTPPacketizerItem(0, pt, rtpPacketizerClass));
	}

	public ElapsedTimer getElapsedTime()
	{
		return elapsedTime;
	}
	
	public String getTimeRunning()
	{
		return elapsedTime.getTimeString();
	}

	public double getTimeRunningSeconds()
	{
		return elapsedTime.getTimeSeconds();
	}

	public boolean isRedirectSession()
	{
		return redirectSession;
	}

	public void setRedirectSession(boolean redirectSession)
	{
		this.redirectSession = redirectSession;
	}

	public int getRedirectSessionCode()
	{
		return redirectSessionCode;
	}

	public void setRedirectSessionCode(int redirectSessionCode)
	{
		this.redirectSessionCode = redirectSessionCode;
	}

	public String getRedirectSessionURL()
	{
		return redirectSessionURL;
	}

	public void setRedirectSessionURL(String redirectSessionURL)
	{
		this.redirectSessionURL = redirectSessionURL;
	}
	
	public void redirectSession(String redirectSessionURL)
	{
		// Turns on the redirect and keeps the current code, which is 302 unless changed.
		this.redirectSession = true;
		this.redirectSessionURL = redirectSessionURL;
	}

	public void redirectSession(String redirectSessionURL, int redirectSessionCode)
	{
		// Also replaces the redirect code, which stays in effect for later redirectSession(url)
		// calls.
		this.redirectSession = true;
		this.redirectSessionURL = redirectSessionURL;
		this.redirectSessionCode = redirectSessionCode;
	}
	
	public String getRedirectSessionMessage()
	{
		return redirectSessionMessage;
	}

	public void setRedirectSessionMessage(String redirectSessionMessage)
	{
		this.redirectSessionMessage = redirectSessionMessage;
	}

	public BaseIoSession getIoSession()
	{
		return ioSession;
	}

	public void setIoSession(BaseIoSession ioSession)
	{
		this.ioSession = ioSession;
	}

	public void doIdle()
	{
		// Raises MINA's both-idle count on the bound session and fires a sessionIdle event through
		// its filter chain, so filters in that chain receive a both-idle event on demand.
		if (ioSession!=null)
		{
			ioSession.increaseIdleCount(IdleStatus.BOTH_IDLE);
			ioSession.getFilterChain().fireSessionIdle(ioSession, IdleStatus.BOTH_IDLE);
		}
	}

	
}
