/*
 * Holds per-host RTP bookkeeping and tears it down. Sessions live in an RTPSessions registry.
 * Streams set up ahead of use sit in a timestamped cache until they are uncached by id or expired
 * by doWatchdog. RTSP tunnels are dropped by the watchdog a minute after their close time.
 * Packetizer lookups are fixed maps filled in the constructor. Port pairs come from the server's
 * UDP port manager, fetched in init or lazily on first use. shutdown ends sessions first, then
 * cached streams, then tunnels.
 */
package com.lanteza.wms.rtp.model;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rtp.depacketizer.IRTPDePacketizer;
import com.lanteza.wms.rtp.depacketizer.RTPDePacketizerItem;
import com.lanteza.wms.rtp.depacketizer.RTPDePacketizerList;
import com.lanteza.wms.rtp.packetizer.RTPPacketizerMPEG4AAC;
import com.lanteza.wms.rtp.packetizer.RTPPacketizerMPEGTS;
import com.lanteza.wms.rtp.packetizer.RTPPacketizerRFC2190H263;
import com.lanteza.wms.rtp.packetizer.RTPPacketizerRFC2250MP3;
import com.lanteza.wms.rtp.packetizer.RTPPacketizerSpeex;
import com.lanteza.wms.rtp.transport.UDPTransportManager;
import com.lanteza.wms.rtsp.RTSPTunnelingSession;
import com.lanteza.wms.server.Server;
import com.lanteza.wms.transport.udp.UDPPortManager;
import com.lanteza.wms.vhost.IVHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// a virtual host's RTP state: sessions, depacketizers and packetizers, port pairs, cached and tunneled streams
public class RTPContext
{
	/**
	 * Milliseconds a cached stream may wait before doWatchdog shuts it down. The test is strictly
	 * greater, so a stream cached at 1000 is kept at 61000 and expired at 61001.
	 */
	public static final long CACHEDSTREAM_TIMEOUT = 60000;
	/**
	 * Milliseconds after a tunnel's close time before doWatchdog removes it. A tunnel that reports
	 * a close time of zero or less is never expired by the watchdog.
	 */
	public static final long TUNNELINGSESSION_TIMEOUT = 60000;

	/**
	 * Pairs a cached stream with the wall-clock millisecond it was cached, which is the base for
	 * the timeout check.
	 */
	class CachedStream
	{
		RTPStream stream;
		long cacheTime;

		CachedStream(RTPStream stream, long cacheTime)
		{
			this.stream = stream;
			this.cacheTime = cacheTime;
		}
	}

	private IVHost vhost = null;
	private RTPSessions sessions = new RTPSessions();
	private RTPDePacketizerList dePacketizerList = new RTPDePacketizerList();
	/**
	 * Packetizer registries keyed by codec id (audio, video) or by index (whole stream). They are
	 * filled only in the constructor and only read afterwards.
	 */
	private Map<Integer, RTPPacketizerItem> audioPacketizers = new HashMap<Integer, RTPPacketizerItem>();
	private Map<Integer, RTPPacketizerItem> videoPacketizers = new HashMap<Integer, RTPPacketizerItem>();
	private Map<Integer, RTPPacketizerItem> streamPacketizers = new HashMap<Integer, RTPPacketizerItem>();
	/**
	 * Both maps are guarded by synchronizing on the map itself. The watchdog and shutdown collect
	 * entries under the lock and shut them down after releasing it, so a slow shutdown never holds
	 * the map.
	 */
	private Map<String, CachedStream> cachedStreams = new HashMap<String, CachedStream>();
	private Map<String, RTSPTunnelingSession> tunnelingSessions = new HashMap<String, RTSPTunnelingSession>();
	private UDPPortManager udpPortManager = null;

	public RTPContext(IVHost vhost)
	{
		this.vhost = vhost;

		// Audio ids 10, 2 and 11 map to the RTPPacketizerMPEG4AAC, RTPPacketizerRFC2250MP3 and
		// RTPPacketizerSpeex classes by name, video id 9 to RTPPacketizerRFC2190H263, and stream
		// index 0 to RTPPacketizerMPEGTS. Any other id makes the getters return null.
		audioPacketizers.put(10, new RTPPacketizerItem(8, 10, RTPPacketizerMPEG4AAC.class.getName()));
		audioPacketizers.put(2, new RTPPacketizerItem(8, 2, RTPPacketizerRFC2250MP3.class.getName()));
		audioPacketizers.put(11, new RTPPacketizerItem(8, 11, RTPPacketizerSpeex.class.getName()));
		videoPacketizers.put(9, new RTPPacketizerItem(9, 9, RTPPacketizerRFC2190H263.class.getName()));
		streamPacketizers.put(0, new RTPPacketizerItem(0, 0, RTPPacketizerMPEGTS.class.getName()));
	}

	public IVHost getVHost()
	{
		return vhost;
	}

	/**
	 * getUDPPortManager does the same fetch lazily, so port calls made before init still reach the
	 * manager.
	 */
	public void init()
	{
		udpPortManager = Server.getInstance().getUDPPortManager();
	}

	/**
	 * Synchronized so that concurrent first callers do not race on the lazy fetch.
	 */
	private synchronized UDPPortManager getUDPPortManager()
	{
		if (udpPortManager == null)
			udpPortManager = Server.getInstance().getUDPPortManager();
		return udpPortManager;
	}

	public UDPTransportManager getUDPTransportManager()
	{
		return vhost.getUDPTransportManager();
	}

	public RTPSessions getSessions()
	{
		return sessions;
	}

	/**
	 * Removes the session from the registry first so lookups stop finding it. It then unregisters
	 * the idle handler so the idle workers stop calling onIdle, and then shuts the session down.
	 * The app instance is read before shutdown, and the destroy notice is sent in finally, so
	 * listeners hear of it even if shutdown throws. A session with no app instance sends no
	 * notice.
	 */
	public void shutdownRTPSession(RTPSession rtpSession)
	{
		sessions.removeSession(rtpSession.getSessionId());

		RTPIdleHandler idleHandler = rtpSession.getIdleHandler();
		if (idleHandler != null)
		{
			vhost.getIdleWorkers().unregisterIdleClient(idleHandler);
			rtpSession.setIdleHandler(null);
		}

		IApplicationInstance appInstance = rtpSession.getAppInstance();
		try
		{
			rtpSession.shutdown();
		}
		finally
		{
			if (appInstance != null)
				sessions.notifySessionDestroy(appInstance, rtpSession);
		}
	}

	/**
	 * Returns the port that identifies a newly reserved pair. The overloads reserve or free a
	 * specific pair by that port.
	 */
	public int acquireUDPPortPair()
	{
		return getUDPPortManager().acquireUDPPortPair();
	}

	public void acquireUDPPortPair(int port)
	{
		getUDPPortManager().acquireUDPPortPair(port);
	}

	public void releaseUDPPortPair(int port)
	{
		getUDPPortManager().releaseUDPPortPair(port);
	}

	public RTPDePacketizerList getDePacketizerList()
	{
		return dePacketizerList;
	}

	// the first configured depacketizer that can handle the track's sample type
	public String getDePacketizerName(RTPTrack track)
	{
		for (RTPDePacketizerItem item : dePacketizerList.getDePacketizerItems())
		{
			IRTPDePacketizer instance = item.getInstance();
			if (instance != null && instance.canHandle(track))
				return item.getName();
		}
		return null;
	}

	public RTPPacketizerItem getAudioPacketizerItem(IApplicationInstance appInstance, int codecId)
	{
		return audioPacketizers.get(codecId);
	}

	public RTPPacketizerItem getVideoPacketizerItem(IApplicationInstance appInstance, int codecId)
	{
		return videoPacketizers.get(codecId);
	}

	public RTPPacketizerItem getStreamPacketizerItem(IApplicationInstance appInstance, int index)
	{
		return streamPacketizers.get(index);
	}

	// a stream announced ahead of its setup waits here under its stream id
	public void cacheRTPStream(RTPStream stream)
	{
		synchronized(cachedStreams)
		{
			cachedStreams.put(stream.getStreamId(), new CachedStream(stream, System.currentTimeMillis()));
		}
	}

	/**
	 * Removes the entry as it returns it, so each cached stream is handed out at most once.
	 * Returns null if the id is unknown or the stream has already expired.
	 */
	public RTPStream uncacheRTPStream(String streamId)
	{
		synchronized(cachedStreams)
		{
			CachedStream cachedStream = cachedStreams.remove(streamId);
			return cachedStream == null ? null : cachedStream.stream;
		}
	}

	public RTSPTunnelingSession getRTSPTunnelingSession(String tunnelingSessionId)
	{
		synchronized(tunnelingSessions)
		{
			return tunnelingSessionId == null ? null : tunnelingSessions.get(tunnelingSessionId);
		}
	}

	public void putRTSPTunnelingSession(String tunnelingSessionId, RTSPTunnelingSession tunnelingSession)
	{
		synchronized(tunnelingSessions)
		{
			tunnelingSessions.put(tunnelingSessionId, tunnelingSession);
		}
	}

	/**
	 * Meant to run periodically. It iterates over a copy of each key set so that removing entries
	 * inside the loop is legal.
	 */
	public void doWatchdog()
	{
		long now = System.currentTimeMillis();

		List<RTPStream> expiredStreams = new ArrayList<RTPStream>();
		synchronized(cachedStreams)
		{
			for (String key : new ArrayList<String>(cachedStreams.keySet()))
			{
				CachedStream cachedStream = cachedStreams.get(key);
				if (now - cachedStream.cacheTime > CACHEDSTREAM_TIMEOUT)
				{
					cachedStreams.remove(key);
					expiredStreams.add(cachedStream.stream);
				}
			}
		}
		// Shut down outside the lock so a slow stream shutdown does not block cacheRTPStream or
		// uncacheRTPStream.
		for (RTPStream stream : expiredStreams)
			shutdownStream(stream);

		List<RTSPTunnelingSession> expiredSessions = new ArrayList<RTSPTunnelingSession>();
		synchronized(tunnelingSessions)
		{
			for (String key : new ArrayList<String>(tunnelingSessions.keySet()))
			{
				RTSPTunnelingSession tunnelingSession = tunnelingSessions.get(key);
				long closeTime = tunnelingSession.getCloseTime();
				// A close time of zero or less keeps the tunnel, however long it has existed.
				if (closeTime > 0 && now - closeTime > TUNNELINGSESSION_TIMEOUT)
				{
					tunnelingSessions.remove(key);
					expiredSessions.add(tunnelingSession);
				}
			}
		}
		for (RTSPTunnelingSession tunnelingSession : expiredSessions)
			tunnelingSession.shutdown();
	}

	/**
	 * Errors are logged and swallowed so one failing stream does not stop the sweep over the rest.
	 */
	private void shutdownStream(RTPStream stream)
	{
		try
		{
			stream.shutdown(new RTPRequestStatus());
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTPContext.class).error("RTPContext.shutdownStream: ", e);
		}
	}

	/**
	 * Works on a copy of the session list, because shutdownRTPSession removes each entry from the
	 * registry. A failure on one session is logged and the loop goes on.
	 */
	public void shutdown()
	{
		for (RTPSession rtpSession : sessions.getSessionList())
		{
			try
			{
				shutdownRTPSession(rtpSession);
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(RTPContext.class).error("RTPContext.shutdown: ", e);
			}
		}

		List<RTPStream> streams = new ArrayList<RTPStream>();
		synchronized(cachedStreams)
		{
			for (CachedStream cachedStream : cachedStreams.values())
				streams.add(cachedStream.stream);
			cachedStreams.clear();
		}
		for (RTPStream stream : streams)
			shutdownStream(stream);

		// Tunnels are copied out and the map is cleared under its lock, then shut down without
		// holding it.
		List<RTSPTunnelingSession> tunnels = null;
		synchronized(tunnelingSessions)
		{
			tunnels = new ArrayList<RTSPTunnelingSession>(tunnelingSessions.values());
			tunnelingSessions.clear();
		}
		for (RTSPTunnelingSession tunnelingSession : tunnels)
			tunnelingSession.shutdown();
	}
}
