/*
 * Keeps per-connection state across requests: the detected protocol code, request parsing
 * progress, queued messages, leftover data, RTP interleave handlers, HTTP streamer sessions, a
 * pending request and write-progress counters. RtmpResponseEncoder reads isSSL to choose its write
 * path. The HTTP session set and the handler map are guarded by their own locks, and the pending
 * request is held atomically. The other fields are plain and unsynchronized here, so callers must
 * serialize access to them. resetHeader clears the per-request parse fields between requests but
 * keeps an unfinished chunked message.
 */
package com.lanteza.wms.server;

import com.lanteza.util.Base64;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerAdapter;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;
import com.lanteza.wms.rtp.model.IRTPMessageHandler;
import com.lanteza.wms.vhost.HostPort;
import com.lanteza.wms.vhost.IVHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public class RtmpSessionInfo
{
	/**
	 * Protocol codes stored in the int protocol field. gotHeader treats the two RTSP tunneling
	 * codes as already having a header.
	 */
	public static final byte PROTOCOL_UNKNOWN = 0;
	public static final byte PROTOCOL_RTMP = 1;
	public static final byte PROTOCOL_RTMPT = 3;
	public static final byte PROTOCOL_WOWZ = 4;
	public static final byte PROTOCOL_MEDIACASTER = 0x10;
	public static final byte PROTOCOL_NETCONNECTION = 0x11;
	public static final byte PROTOCOL_UNKNOWNHTTP = 0x20;
	public static final byte PROTOCOL_HTTP = 0x21;
	public static final byte PROTOCOL_RTSP = 0x22;
	public static final byte PROTOCOL_RTSPHTTP = 0x23;
	public static final byte PROTOCOL_MMSH = 0x24;
	public static final byte PROTOCOL_HTTPSTREAMER = 0x25;
	public static final byte PROTOCOL_RTSPTUNNELINGGET = 0x26;
	public static final byte PROTOCOL_RTSPTUNNELINGPOST = 0x27;
	public static final byte PROTOCOL_SIP = 0x28;

	private boolean open = false;
	private boolean closed = false;
	private int reqIndex = 0;
	private int clientId = -1;
	private int protocol = 0;
	private int headerLength = 0;
	private int contentLength = 0;
	private boolean idleRunning = false;
	private boolean ssl = false;
	private String ipAddress = "";
	private String localIpAddress = "";
	/**
	 * Counter changed by incInHandler and decInHandler without synchronization.
	 */
	private int inHandler = 0;
	/**
	 * Raw list of queued objects, including request messages and null entries. addMessageQueue
	 * never stores two nulls in a row.
	 */
	private List messageQueue = new ArrayList();
	private String path = "";
	private String userAgent = null;
	private String protocolStr = Base64.equals(9*47, "");
	private IServer server = null;
	private HostPort hostPort = null;
	private boolean didNotifySessionOpen = false;
	private String contentType = "";
	private String accept = "";
	private String method = "";
	private String rtspSessionId = null;
	private String rtspTunnelingSessionId = null;
	private boolean rtspPacket = false;
	private List<RtmpLeftover> leftovers = new ArrayList<RtmpLeftover>();
	private Map<Integer, IRTPMessageHandler> rtpInterleaveHandlers = new HashMap<Integer, IRTPMessageHandler>();
	private IVHost vHost = null;
	private IHTTPStreamerAdapter httpStreamerAdapter = null;
	private boolean closeOnIdle = false;
	private AtomicReference<RtmpRequestMessage> pendingRequest = new AtomicReference<RtmpRequestMessage>(null);
	/**
	 * These three values stay at -1 until a caller records them.
	 */
	private long lastBytesWrittenBytes = -1;
	private long lastBytesToWriteBytes = -1;
	private long lastBytesToWriteTimecode = -1;
	private Set<IHTTPStreamerSession> httpSessions = new HashSet<IHTTPStreamerSession>();
	private int rtspRequestTimeout = 10000;
	private int lowLevelIsSending = 0;
	/**
	 * A non-null value means a chunked message is in progress. chunkedMsgDone lets the next
	 * resetHeader drop it.
	 */
	private RtmpChunkedInfo chunkedInfo = null;
	private boolean chunkedMsgDone = false;
	
	public RtmpSessionInfo(boolean ssl, String ipAddress)
	{
		this.ssl = ssl;
		this.ipAddress = ipAddress;
	}
	
	public void addHTTPSession(IHTTPStreamerSession httpSession)
	{
		addHTTPSession(httpSession, 0);
	}
	
	/**
	 * A maxSessions of 0 or less means no limit. For example, with a limit of 2 and 2 sessions
	 * held, the new one is silently ignored. Adding the same session twice keeps one entry.
	 */
	public void addHTTPSession(IHTTPStreamerSession httpSession, int maxSessions)
	{
		synchronized(httpSessions)
		{
			if (maxSessions > 0 && httpSessions.size() >= maxSessions)
				return;
			httpSessions.add(httpSession);
		}		
	}
	
	/**
	 * Returns a copy made under the lock, so callers can iterate without holding it while others
	 * add sessions.
	 */
	public Set<IHTTPStreamerSession> getHTTPSession()
	{
		Set<IHTTPStreamerSession> clone = new HashSet<IHTTPStreamerSession>();
		synchronized(httpSessions)
		{
			clone.addAll(httpSessions);
		}
		return clone;
	}
	
	/**
	 * Atomic get-and-clear, so when two threads race, only one receives the pending request.
	 */
	public RtmpRequestMessage getAndClearPendingRequest()
	{
		return pendingRequest.getAndSet(null);
	}
	
	public RtmpRequestMessage getPendingRequest()
	{
		return pendingRequest.get();
	}
	
	public void setPendingRequest(RtmpRequestMessage pendingRequest)
	{
		this.pendingRequest.set(pendingRequest);
	}
	
	public boolean isPendingRequest()
	{
		return pendingRequest.get() != null;
	}
	
	/**
	 * Clears the per-request fields. Chunked info survives unless chunkedMsgDone was set, and the
	 * done flag is always cleared, so a chunked message spans header resets until it is marked
	 * done.
	 */
	public void resetHeader()
	{
		headerLength = 0;
		contentLength = 0;
		path = "";
		userAgent = null;
		if (chunkedMsgDone)
			this.chunkedInfo = null;
		this.chunkedMsgDone = false; 
	}

	public int getClientId()
	{
		return clientId;
	}

	public void setClientId(int clientId)
	{
		this.clientId = clientId;
	}

	public boolean isOpen()
	{
		return open;
	}

	public void setOpen(boolean open)
	{
		this.open = open;
	}

	public boolean isClosed()
	{
		return closed;
	}

	public void setClosed(boolean closed)
	{
		this.closed = closed;
	}

	public int getReqIndex()
	{
		return reqIndex;
	}

	public void setReqIndex(int reqIndex)
	{
		this.reqIndex = reqIndex;
	}
	
	/**
	 * Increments first and returns the new value, so the first call from 0 returns 1.
	 */
	public int incReqIndex()
	{
		reqIndex++;
		return reqIndex;
	}

	public int getProtocol()
	{
		return protocol;
	}

	public void setProtocol(int protocol)
	{
		this.protocol = protocol;
	}

	public int getHeaderLength()
	{
		return headerLength;
	}

	public void setHeaderLength(int headerLength)
	{
		this.headerLength = headerLength;
	}

	public int getContentLength()
	{
		return contentLength;
	}

	public void setContentLength(int contentLength)
	{
		this.contentLength = contentLength;
	}

	/**
	 * A positive header length means the header was parsed. The RTSP tunneling protocols count as
	 * having one regardless.
	 */
	public boolean gotHeader()
	{
		if (headerLength > 0 || protocol == RtmpSessionInfo.PROTOCOL_RTSPTUNNELINGGET || protocol == RtmpSessionInfo.PROTOCOL_RTSPTUNNELINGPOST)
			return true;
		else
			return false;
	}

	/**
	 * Total request size is the header bytes plus the content bytes, for example 120 + 400 = 520.
	 */
	public int getReqSize()
	{
		return headerLength + contentLength;
	}

	public boolean isIdleRunning()
	{
		return idleRunning;
	}

	public void setIdleRunning(boolean idleRunning)
	{
		this.idleRunning = idleRunning;
	}

	public boolean isSSL()
	{
		return ssl;
	}
	
	public void setSSL(boolean ssl)
	{
		this.ssl = ssl;
	}
	
	public String getIpAddress()
	{
		return ipAddress;
	}

	public void setIpAddress(String ipAddress)
	{
		this.ipAddress = ipAddress;
	}

	public int getInHandler()
	{
		return inHandler;
	}

	public int incInHandler()
	{
		inHandler++;
		return inHandler;
	}

	public int decInHandler()
	{
		inHandler--;
		return inHandler;
	}

	/**
	 * Removes and returns the head entry, which may be null. ArrayList.remove(0) throws
	 * IndexOutOfBoundsException on an empty queue, so check isMessageQueueEmpty first.
	 */
	public Object getFirstMessageQueue()
	{
		return messageQueue.remove(0);
	}

	public boolean isMessageQueueEmpty()
	{
		return messageQueue.size() == 0;
	}

	/**
	 * Only RtmpRequestMessage entries add their content length. Nulls and other objects count 0.
	 */
	public long getMessageQueueBytes()
	{
		long bytes = 0;
		for (Object queueObject : messageQueue)
		{
			if (queueObject instanceof RtmpRequestMessage)
				bytes += ((RtmpRequestMessage)queueObject).getContentLength();
		}
		return bytes;
	}

	/**
	 * A non-null entry is always added. For example, after [A, null] another null is skipped,
	 * after [A] a null is added, and into an empty queue a null is added.
	 */
	public void addMessageQueue(Object queueObject)
	{
		boolean addObj = true;
		
		// a null entry is not queued directly after another null entry
		if (queueObject == null && messageQueue.size() > 0)
		{
			Object lastObj = messageQueue.get(messageQueue.size() - 1);
			if (lastObj != null)
				addObj = true;
			else
				addObj = false;
		}
		if (addObj)
			messageQueue.add(queueObject);
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}
	
	public String getUserAgent()
	{
		return userAgent;
	}

	public void setUserAgent(String userAgent)
	{
		this.userAgent = userAgent;
	}

	public IServer getServer()
	{
		return server;
	}

	public void setServer(IServer server)
	{
		this.server = server;
	}

	public HostPort getHostPort()
	{
		return hostPort;
	}

	public void setHostPort(HostPort hostPort)
	{
		this.hostPort = hostPort;
	}

	public boolean isDidNotifySessionOpen()
	{
		return didNotifySessionOpen;
	}

	public void setDidNotifySessionOpen(boolean didNotifySessionOpen)
	{
		this.didNotifySessionOpen = didNotifySessionOpen;
	}

	public String getProtocolStr()
	{
		return protocolStr;
	}

	public void setProtocolStr(String protocolStr)
	{
		this.protocolStr = protocolStr;
	}

	public String getContentType()
	{
		return contentType;
	}

	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	public String getRTSPSessionId()
	{
		return rtspSessionId;
	}
	
	public void setRTSPSessionId(String rtspSessionId)
	{
		this.rtspSessionId = rtspSessionId;
	}

	public boolean isRTSPPacket()
	{
		return rtspPacket;
	}
	
	public void setRTSPPacket(boolean rtspPacket)
	{
		this.rtspPacket = rtspPacket;
	}
	
	public void addLeftover(RtmpLeftover leftover)
	{
		leftovers.add(leftover);
	}

	public boolean isLeftover()
	{
		return leftovers.size() > 0;
	}
	
	public void clearLeftover()
	{
		leftovers.clear();
	}
	
	/**
	 * Returns the live list, not a copy, so changes by the caller affect this session.
	 */
	public List<RtmpLeftover> getLeftovers()
	{
		return leftovers;
	}
	
	/**
	 * Handlers are keyed by the int passed in. The lookup runs under the map's lock and returns
	 * null when none is registered.
	 */
	public IRTPMessageHandler getRTPInterleaveHandler(int dataLength)
	{
		Integer key = new Integer(dataLength);
		IRTPMessageHandler messageHandler = null;
		synchronized(rtpInterleaveHandlers)
		{
			messageHandler = rtpInterleaveHandlers.get(key);
		}
		return messageHandler;
	}

	/**
	 * A handler added for an existing key replaces the earlier one.
	 */
	public void addRTPInterleaveHandler(int dataLength, IRTPMessageHandler messageHandler)
	{
		Integer key = new Integer(dataLength);
		synchronized(rtpInterleaveHandlers)
		{
			rtpInterleaveHandlers.put(key, messageHandler);
		}
	}
	
	public void clearRTPInterleaveHandler()
	{
		synchronized(rtpInterleaveHandlers)
		{
			rtpInterleaveHandlers.clear();
		}
	}
	
	public String getAccept()
	{
		return accept;
	}

	public void setAccept(String accept)
	{
		this.accept = accept;
	}

	public String getMethod()
	{
		return method;
	}

	public void setMethod(String method)
	{
		this.method = method;
	}
	
	public IVHost getVHost()
	{
		return vHost;
	}

	public void setVHost(IVHost vHost)
	{
		this.vHost = vHost;
	}

	public IHTTPStreamerAdapter getHTTPStreamerAdapter()
	{
		return httpStreamerAdapter;
	}

	public void setHTTPStreamerAdapter(IHTTPStreamerAdapter httpStreamerAdapter)
	{
		this.httpStreamerAdapter = httpStreamerAdapter;
	}	

	public boolean isCloseOnIdle()
	{
		return closeOnIdle;
	}

	public void setCloseOnIdle(boolean closeOnIdle)
	{
		this.closeOnIdle = closeOnIdle;
	}
	
	
	public long getLastBytesToWriteBytes()
	{
		return lastBytesToWriteBytes;
	}

	public void setLastBytesToWriteBytes(long lastBytesToWriteBytes)
	{
		this.lastBytesToWriteBytes = lastBytesToWriteBytes;
	}

	public long getLastBytesToWriteTimecode()
	{
		return lastBytesToWriteTimecode;
	}

	public void setLastBytesToWriteTimecode(long lastBytesToWriteTimecode)
	{
		this.lastBytesToWriteTimecode = lastBytesToWriteTimecode;
	}

	public int getRTSPRequestTimeout()
	{
		return rtspRequestTimeout;
	}

	public void setRTSPRequestTimeout(int rtspRequestTimeout)
	{
		this.rtspRequestTimeout = rtspRequestTimeout;
	}

	public int getLowLevelIsSending()
	{
		return lowLevelIsSending;
	}

	public void setLowLevelIsSending(int lowLevelIsSending)
	{
		this.lowLevelIsSending = lowLevelIsSending;
	}
	
	public String getRTSPTunnelingSessionId()
	{
		return rtspTunnelingSessionId;
	}
	
	public void setRTSPTunnelingSessionId(String rtspTunnelingSessionId)
	{
		this.rtspTunnelingSessionId = rtspTunnelingSessionId;
	}

	public String getLocalIpAddress()
	{
		return localIpAddress;
	}

	public void setLocalIpAddress(String localIpAddress)
	{
		this.localIpAddress = localIpAddress;
	}

	public long getLastBytesWrittenBytes()
	{
		return lastBytesWrittenBytes;
	}

	public void setLastBytesWrittenBytes(long lastBytesWrittenBytes)
	{
		this.lastBytesWrittenBytes = lastBytesWrittenBytes;
	}
	
	public RtmpChunkedInfo getChunkedInfo()
	{
		return chunkedInfo;
	}

	public void setChunkedInfo(RtmpChunkedInfo chunkedInfo)
	{
		this.chunkedInfo = chunkedInfo;
	}
	
	/**
	 * True from setChunkedInfo with a non-null value until resetHeader runs after
	 * setChunkedMsgDone(true).
	 */
	public boolean inChunkedMessage()
	{
		return chunkedInfo != null;
	}

	public boolean isChunkedMsgDone()
	{
		return chunkedMsgDone;
	}

	public void setChunkedMsgDone(boolean chunkedMsgDone)
	{
		this.chunkedMsgDone = chunkedMsgDone;
	}
	
}
