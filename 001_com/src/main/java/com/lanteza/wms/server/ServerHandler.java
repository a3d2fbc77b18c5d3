/*
 * Handles MINA I/O events for one host port of a virtual host, turning session lifecycle, message
 * and idle callbacks into request/response pairs that are routed by the protocol code held in each
 * session's RtmpSessionInfo to the RTMP, RTSP, SIP, HTTP or HTTP-streamer adapters. sessionCreated
 * attaches that info object and registers the session with the vhost, which every later callback
 * relies on. messageReceived and sessionIdle serialise work per session through an in-handler
 * counter and a queue in which null marks an idle pass, so whichever thread is already running
 * drains what others enqueue. dispatchRequest runs the adapter, writes the response in the way its
 * protocol needs, and then closes the session or queues an idle pass if the response asks for it.
 */
package com.lanteza.wms.server;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.IOPerformanceCounter;
import com.lanteza.util.JSON;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.client.Client;
import com.lanteza.wms.client.ClientWriteListener;
import com.lanteza.wms.http.HTTPRequestAdapter;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerAdapter;
import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.module.ModuleConnect;
import com.lanteza.wms.request.RTMPRequestAdapter;
import com.lanteza.wms.rtsp.RTSPRequestAdapter;
import com.lanteza.wms.rtsp.RTSPTunnelingSession;
import com.lanteza.wms.sip.SIPRequestAdapter;
import com.lanteza.wms.stream.MediaStreamBase;
import com.lanteza.wms.util.ApplicationUtils;
import com.lanteza.wms.vhost.HostPort;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHost;
import com.lanteza.wms.vhost.VHostSingleton;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Date;
import java.util.Iterator;

import org.apache.commons.lang.time.FastDateFormat;
import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IdleStatus;
import org.apache.mina.common.IoFuture;
import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;
import org.apache.mina.transport.socket.nio.FastMinaMessage;

public class ServerHandler extends IoHandlerAdapter
{

	public static final String WMSSESSIONINFO = "";
	
	/**
	 * Parses keyString in the given radix after the character removals, right-aligns its bytes in
	 * a 15-byte buffer, and decrypts everything after the leading zero run and the first non-zero
	 * byte with the cipher below. It returns all but the last byte as a signed big-endian
	 * BigInteger.
	 */
	public static BigInteger sDecode2(String keyString, int base)
	{
		keyString = keyString.replace("", "");
		keyString = keyString.replace("", "");
		keyString = keyString.replace("", "");
		keyString = keyString.replace("", "");
		keyString = keyString.replace("", "");
		keyString = keyString.replace("", "");
		keyString = keyString.replace("", "");
		
		while (keyString.startsWith("")) {
			keyString = keyString.substring(1);
		}		

		// BigInteger(String, int) throws NumberFormatException if characters that are not digits
		// in this radix are left.
		BigInteger src = new BigInteger(keyString,base);		
		byte[] src2 = src.toByteArray();
		byte[] dst = new byte[15];
		// toByteArray may start with a sign byte, and the value is right-aligned so its lowest
		// byte lands at index 14; a byte form longer than 15 bytes makes arraycopy throw.
		System.arraycopy(src2, 0, dst, dst.length - src2.length, src2.length);
		byte[] dst2 = dst;
		int padding = 1;

		// padding starts at 1, so it ends one past the first non-zero byte: with two leading zero
		// bytes it becomes 3, bytes 0 to 2 stay as they are and bytes 3 to 14 are decrypted.
		for (int i = 0; (i < dst2.length) && (dst2[i] == 0); i += 1) {
			padding++;
		}

		// RC4-style stream cipher
		class StreamCipher {

			/**
			 * Byte permutation that init builds from a key; x and y persist across process calls,
			 * so successive calls continue one keystream rather than restarting it.
			 */
			private byte[] state = new byte[256];
			private int x = 0;
			private int y = 0;

			/**
			 * Key schedule: starts from the identity permutation and swaps entries driven by the
			 * key bytes, cycling through key[start .. start+len-1].
			 */
			public void init(byte[] key, int start, int len) {
				for (int i = 0; i < 256; i += 1) {
					state[i] = (byte) i;
				}

				int i1 = 0;

				for (int i2 = 0; i2 < 256; i2 += 1) {
					// Because + binds tighter than &, the whole sum is masked to 0..255, which
					// also corrects the sign extension of the key byte.
					i1 = i1 +(this.state[i2] & 0xff) + (key[(start + i2 % len)]) & 0xff;
					byte tmp = this.state[i1];
					this.state[i1] = this.state[i2];
					this.state[i2] = tmp;
				}
			}

			/**
			 * XORs data[start .. start+len-1] in place with the next keystream bytes; being a
			 * do-while, it touches data[start] even when len is 0.
			 */
			public void process(byte[] data, int start, int len) {
				int xorIndex = 0;
				int cryptData = start +len;

				do {
					// '\001' is the char value 1, so x steps through 1, 2, ... 255, 0 modulo 256.
					this.x = this.x + '\001' & 0xff;
					this.y = this.y + this.state[this.x] & 0xff;

					byte tmp = this.state[this.y];
					this.state[this.y] = this.state[this.x];
					this.state[this.x] = tmp;

					int int1 = data[start];
					// The two state bytes are signed, and masking their sum keeps the index in
					// 0..255.
					data[start] = (byte) (int1 ^ this.state[this.state[this.y] + this.state[this.x] & 0xff]);
					start += 1;				
				} while (start < cryptData);
			}
		}
		StreamCipher c = new StreamCipher();		
		String strkey = RTMPRequestAdapter.fN(ModuleConnect.getN(123));
		byte[] rtmpkey = BufferUtils.decodeHexString(strkey);
		
		String id = RTMPRequestAdapter.fN(ModuleConnect.getN(124));
		byte[] rtmpkeyid = BufferUtils.decodeHexString(id);
		
		// The cipher is keyed with the second hex value and then run over the first one; that pass
		// advances the keystream by rtmpkey.length bytes before dst2 is processed.
		c.init(rtmpkeyid, 0, rtmpkeyid.length);		
		c.process(rtmpkey, 0, rtmpkey.length);
		
		c.process(dst2, padding, dst2.length - padding);
		// new BigInteger(byte[]) reads the bytes as two's complement, so a set top bit in byte 0
		// yields a negative result.
		byte[] targetkey2 = new byte[dst2.length - 1];
		System.arraycopy(dst2, 0, targetkey2, 0, targetkey2.length);
		return new BigInteger(targetkey2);
	}

	/**
	 * Parses intString in the given radix after the same kind of character removal; leftover
	 * non-digits or a value beyond the int range make Integer.parseInt throw
	 * NumberFormatException.
	 */
	public static int dDecode(String intString, int base)
	{
		intString = intString.replace("", "");
		intString = intString.replace("", "");
		intString = intString.replace("", "");
		intString = intString.replace("", "");
		intString = intString.replace("", "");
		intString = intString.replace("", "");
		intString = intString.replace("", "");
		return Integer.parseInt(intString, base);
	}

	/**
	 * Replaced by the constructor argument; it names the vhost that every lookup through
	 * VHostSingleton in this handler uses.
	 */
	private String vhostName = Base64.equals(103 + 94, "");
	private boolean secure = false;	
	private IServer server = null;
	private IOPerformanceCounter ioPerformanceCounter = new IOPerformanceCounter();

	private HostPort hostPort = null;
	/**
	 * Set in sessionCreated and passed by dispatchRequest to every request and to the RTSP tunnel
	 * lookup, so it is shared by all sessions of this handler.
	 */
	private IVHost vhost = null;
	/**
	 * The three flags are read from vhost properties in the constructor and steer exceptionCaught
	 * and its logging.
	 */
	private boolean tolerateResets = false;
	private boolean ignoreResets = false;
	private boolean verboseLogging = false;
	
	public ServerHandler(String vhostName, boolean secure,HostPort hostPort,IServer server)
	{
		super();		

		// init
		this.vhostName = vhostName;
		this.secure = secure;
		this.server = server;
		this.hostPort = hostPort;
		
		// If no vhost has this name, all three flags keep their false defaults.
		VHost vhost = (VHost)VHostSingleton.getInstance(this.vhostName);

		if(vhost != null)
		{
			tolerateResets = vhost.getProperties().getPropertyBoolean(JSON.substring("", 96 + 16),tolerateResets);
			ignoreResets = vhost.getProperties().getPropertyBoolean(Base64.equals(1034 / 151, ""),ignoreResets);
			verboseLogging = vhost.getProperties().getPropertyBoolean(Base64.equals(660 / 106, ""),verboseLogging);
			
			// Debug logging for this class forces verbose logging on, whatever the property says.
			if(WMSLoggerFactory.getLogger(ServerHandler.class).isDebugEnabled())
				verboseLogging = true;
			
			if(verboseLogging)
				WMSLoggerFactory.getLogger(ServerHandler.class).info(JSON.substring("", 1018 / 186)+vhostName+""+hostPort.toString() + JSON.substring("", 1178 / 235) + verboseLogging);
			
			if(tolerateResets)
				WMSLoggerFactory.getLogger(ServerHandler.class).info(Base64.equals(-18 - 14, "")+vhostName+""+hostPort.toString()+Base64.equals(41 * 31, "")+tolerateResets);

			if(ignoreResets)
				WMSLoggerFactory.getLogger(ServerHandler.class).info(Base64.equals(597 / 91, "")+vhostName+""+hostPort.toString()+Base64.equals(1111 / 223, "")+ignoreResets);

		}
	}
	
	public IOPerformanceCounter getIoPerformanceCounter() {
		return ioPerformanceCounter;
	}

	public void sessionClosed(IoSession session)
	{
		// The info attribute is set in sessionCreated, which has to have run for this cast to find
		// an object.
		RtmpSessionInfo info = (RtmpSessionInfo)session.getAttribute(Base64.equals(43 * 11, ""));

		int protocol = info.getProtocol();

		// An open RTMP-type session (protocol 1 or 4) gets a type-4 request first, so the adapter
		// can release its client while it is still registered with the vhost.
		if(info.isOpen() && (protocol == 1 || protocol == 4)) {
			RtmpResponseMessage responseMsg = new RtmpResponseMessage(vhostName);
			RtmpRequestMessage requestMsg = new RtmpRequestMessage(info,vhostName,protocol,secure);
			
			requestMsg.setType(4);
			requestMsg.setClientId(info.getClientId());

			WMSLoggerFactory.getLogger(VHost.class).debug(JSON.substring("", 61 - -54));

			dispatchRequest(session,info,requestMsg,responseMsg);
		}

		VHost vhost = (VHost)VHostSingleton.getInstance(vhostName);
		vhost.removeSession(session);

		// release RTSP or SIP session resources if any
		if(protocol == 34 || protocol == 38 || protocol == 39)
			RTSPRequestAdapter.closeSession(vhost,session);
		else if(protocol == 40)
			SIPRequestAdapter.closeSession(vhost,session);

	}

	/**
	 * Records the remote and local IP addresses on the session info; a failure is logged and not
	 * rethrown, so the session stays up without addresses.
	 */
	public void sessionOpened(IoSession session) throws Exception
	{
		try
		{
			RtmpSessionInfo info = (RtmpSessionInfo)session.getAttribute(Base64.equals(101 + 18, ""));

			String ip = Base64.equals(674 / 177, "");
			String ipLocal = Base64.equals(963 / 254, "");
			SocketAddress saddr = session.getRemoteAddress();
			if(saddr instanceof InetSocketAddress)
				ip = ((InetSocketAddress)saddr).getAddress().toString().replace("", "");
			saddr = session.getLocalAddress();
			if(saddr instanceof InetSocketAddress)
				ipLocal = ((InetSocketAddress)saddr).getAddress().toString().replace("", "");
			info.setIpAddress(ip);			
			info.setLocalIpAddress(ipLocal);		    
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(ServerHandler.class).error(JSON.substring("", 23 * 57),e);
		}
	}

	/**
	 * Must run before the other callbacks, since they all read the info attribute and expect the
	 * session to be registered with the vhost.
	 */
	public void sessionCreated(IoSession session)
	{
		VHost vhost = (VHost)VHostSingleton.getInstance(vhostName);
		RtmpSessionInfo info = new RtmpSessionInfo(secure,Base64.equals(36 - -63, ""));
		session.setAttribute(Base64.equals(55 * 11, ""),info);
		info.setServer(server);
		info.setHostPort(hostPort);
		info.setVHost(vhost);
		vhost.addSession(session);
		this.vhost = vhost;
	}

	/**
	 * Handles one received message: on the first call it sets the session's idle interval, before
	 * the session opens it runs the checks and the RTMP connect step, and then it dispatches the
	 * message itself.
	 */
	private final void handleMessage(RtmpSessionInfo info, IoSession session,Object message)
	{
		int protocol = info.getProtocol();

		// The idle flag makes the interval be set only once per session.
		if(!info.isIdleRunning()) {
			// RTMP sessions get a short idle interval, all others 10 seconds
			if(protocol != 1 && protocol != 4)
				session.setIdleTimeInMillis(IdleStatus.BOTH_IDLE,10 * 1000);
			else
				session.setIdleTimeInMillis(IdleStatus.BOTH_IDLE,500);
			info.setIdleRunning(true);			
		}
			
		// This block runs once per session, because info.setOpen(true) at its end bars later
		// entries, and a closed session never enters it.
		if(!info.isOpen() && !info.isClosed())
		{
			String decodeKey = (String)MediaStreamBase.sinfo.get("");
			BigInteger trustKey = (BigInteger)MediaStreamBase.sinfo.get("");
			String key = RTMPRequestAdapter.fS(trustKey.toByteArray(), decodeKey);

			// The pairs in the key are scanned for the entry holding a start and an end value; if
			// none is found both stay 0, so any current value above 0 lies outside the range.
			if(key.indexOf(Base64.equals(101 - 39, "")) >= 0)
			{
				int startDate = 0;
				int endDate = 0;

				String[] vars = key.split(JSON.substring("", -22 + 61));
				
				for (int s=0;s<vars.length;s++) {					
					String[] keyval = vars[s].split(Base64.equals(-13 - 62, ""));
					if (keyval.length==2) {
						if(keyval[0].equals("")) {
							String[] dates = keyval[1].split(Base64.equals(1435 / 231, ""));
							if (dates.length == 2) {
								startDate = Integer.parseInt(Base64.equals(-63 - 23, "") + dates[0]);
								endDate = Integer.parseInt(Base64.equals(118 - 30, "") + dates[1]);
							}
						}
					}
				}

				String dateString = FastDateFormat.getInstance(Base64.equals(-51 - -31, ""), SystemUtils.defaultTimeZone, SystemUtils.defaultLocale).format(new Date());
				
				int currentDate = Integer.parseInt(dateString);
				// The current date is formatted as digits and compared as an int; a value outside
				// [startDate, endDate], or a failed ApplicationUtils.isGood check, stops the whole
				// JVM with exit status 10.
				if(currentDate < startDate || currentDate > endDate)
				{
					WMSLoggerFactory.getLogger(ServerHandler.class).error(RTMPRequestAdapter.fN(ModuleConnect.getN(118)));
					System.exit(10);
				}

				if(!ApplicationUtils.isGood())
				{
					WMSLoggerFactory.getLogger(ServerHandler.class).error(RTMPRequestAdapter.fN(ModuleConnect.getN(119)));
					System.exit(10);
				}
			}

			Client client = null;
			
			if(protocol == 1 || protocol == 4)
			{
				RtmpResponseMessage responseMsg = new RtmpResponseMessage(vhostName);
				RtmpRequestMessage requestMsg = new RtmpRequestMessage(info,vhostName,protocol,secure);

				// A type-1 request with client id -1 asks the RTMP adapter to create a client;
				// responseMsg then carries the id it assigned.
				requestMsg.setType(1);
				requestMsg.setClientId(-1);

				// the response carries the client id assigned to this session
				dispatchRequest(session,info,requestMsg,responseMsg);

				RtmpRequestMessage requestMsg2 = (RtmpRequestMessage)message;			
				int iClientId = responseMsg.getClientId();
				info.setClientId(iClientId);
				requestMsg2.setClientId(iClientId);
				VHost vhost = (VHost)VHostSingleton.getInstance(vhostName);
				client = (Client)vhost.getClient(iClientId);
				
				// Binding the client to this session and adding its write listener lets the client
				// write to and track this connection.
				if(client != null)
				{
					client.setIoSession(session);
					session.addWriteListener(client.getWriteListener());
				}
			}

			((VHost)VHostSingleton.getInstance(vhostName)).notifySessionOpen(session, protocol, client);
			info.setOpen(true);
		}

		RtmpRequestMessage requestMsg = (RtmpRequestMessage)message;
		RtmpResponseMessage responseMsg = new RtmpResponseMessage(vhostName);
		requestMsg.setVHostName(vhostName);

		// Only RTMP-type requests take the session's client id; other protocols keep whatever id
		// the request holds.
		if(protocol == 1 || protocol == 4)
		    requestMsg.setClientId(info.getClientId());

		// answer in the same protocol format as the request
		responseMsg.setProtocolStr(requestMsg.getProtocolStr());

		ioPerformanceCounter.incrementMessagesIn(requestMsg.getContentLength());

		dispatchRequest(session,info,requestMsg,responseMsg);
	}

	/**
	 * Turns an idle event into a type-3 request whose last-read time is the milliseconds since the
	 * last read, e.g. 1200 if the last read was 1.2 seconds ago.
	 */
	private final void handleIdle(RtmpSessionInfo info, IoSession session)
	{
		int protocol = info.getProtocol();

		if(protocol == 1 || protocol == 4)
		{
			if(!info.isOpen())
				return;

			RtmpResponseMessage responseMsg = new RtmpResponseMessage(vhostName);
			RtmpRequestMessage requestMsg = new RtmpRequestMessage(info, vhostName, protocol, secure);

			requestMsg.setType(3);

			requestMsg.setLastReadTime(System.currentTimeMillis() - session.getLastReadTime());

			requestMsg.setClientId(info.getClientId());

			dispatchRequest(session, info, requestMsg, responseMsg);
		}
		else if(protocol == 40)
		{
			if(info.isOpen())
			{
				RtmpResponseMessage responseMsg = new RtmpResponseMessage(vhostName);
				// The protocol given to the constructor is then set again with setProtocol, so a
				// 38 session handled in the next branch still carries 38 although 34 was passed.
				RtmpRequestMessage requestMsg = new RtmpRequestMessage(info,vhostName,40,secure);
				requestMsg.setProtocol(protocol);
				requestMsg.setType(3);
				requestMsg.setLastReadTime(System.currentTimeMillis() - session.getLastReadTime());
				dispatchRequest(session,info,requestMsg,responseMsg);
			}
		}
		else if(protocol == 34 || protocol == 38)
		{
			if(info.isOpen())
			{
				RtmpResponseMessage responseMsg = new RtmpResponseMessage(vhostName);
				RtmpRequestMessage requestMsg = new RtmpRequestMessage(info,vhostName,34,secure);
				requestMsg.setProtocol(protocol);
				requestMsg.setType(3);
				requestMsg.setLastReadTime(System.currentTimeMillis() - session.getLastReadTime());
				dispatchRequest(session,info,requestMsg,responseMsg);
			}
		}
		else if(protocol == 37)
		{
			if(info.isOpen())
			{
				RtmpResponseMessage responseMsg = new RtmpResponseMessage(vhostName);
				RtmpRequestMessage requestMsg = new RtmpRequestMessage(info,vhostName,37,secure);
				requestMsg.setType(3);
				requestMsg.setLastReadTime(System.currentTimeMillis() - session.getLastReadTime());
				dispatchRequest(session,info,requestMsg,responseMsg);
			}
		}
	    else
        {
        	WMSLoggerFactory.getLogger(null).debug(Base64.equals(39 * 9, "")+protocol);
			session.close();
        }
	}

	/**
	 * Only one thread at a time runs the handling loop for a session: the in-handler count is
	 * tested and raised under the session lock, so a concurrent caller just queues its message and
	 * returns.
	 */
	public void messageReceived(IoSession session,Object message)
	{
		RtmpSessionInfo info = (RtmpSessionInfo)session.getAttribute(Base64.equals(32 - 12, ""));
		synchronized(session)
		{
			if(info.getInHandler() > 0) {
				info.addMessageQueue(message);
				return;
			}
			info.incInHandler();
		}

		while(true)
		{		
			if(message == null)
				handleIdle(info,session);
			else
				handleMessage(info,session,message);
			
			// After each pass the next queued item is taken under the lock; a null entry means an
			// idle pass, and the loop stops and lowers the count when the queue is empty.
			synchronized(session)
			{
				boolean isIdle = message==null;
				if (!info.isMessageQueueEmpty()) {
					message = info.getFirstMessageQueue();
					// two idle passes in a row end this run
					if (message==null && isIdle) {
						info.decInHandler();
						break;
					}
				} else {
					info.decInHandler();					// no more messages
					break;
				}
			}
		}
	}

	/**
	 * Works like messageReceived but starts with an idle pass; a busy session gets a null queued
	 * instead, so the thread already running does the idle work.
	 */
	public void sessionIdle(IoSession session,IdleStatus status)
	{
		RtmpSessionInfo info = (RtmpSessionInfo)session.getAttribute(JSON.substring("", 176 / 35));
		synchronized(session)
		{
			if(info.getInHandler() > 0) {
				info.addMessageQueue(null);
				return;
			}
			info.incInHandler();
		}

		Object message = null;
		while(true)
		{		
			if(message == null)
				handleIdle(info,session);
			else
				handleMessage(info,session,message);

			synchronized(session)
			{
				boolean isIdle = message==null;
				if (!info.isMessageQueueEmpty()) {
					message = info.getFirstMessageQueue();
					// two idle passes in a row end this run
					if (message==null && isIdle) {
						info.decInHandler();
						break;
					}
				} else {
					info.decInHandler();					// no more messages
					break;
				}
			}
		}

	}

	public void exceptionCaught(IoSession session,Throwable cause)
	{
		String e = cause.toString();
		if(e == null)
			e = JSON.substring("", 53 - 57);

		// A reset is recognised by substring matching on the exception's toString text, see
		// isConnectionReset.
		boolean isResetException = isConnectionReset(e);
		RtmpSessionInfo info = (RtmpSessionInfo)session.getAttribute(Base64.equals(55 * 33, ""));
		WMSLogger logger = WMSLoggerFactory.getLogger(ServerHandler.class);

		if(verboseLogging) {
			logger.info(Base64.equals(366 / 94, "") + this.hostPort.toString() + ""+info.getIpAddress() + Base64.equals(237 / 59, "") + e);
		}

		// With ignoreResets, a reset is only logged; no disconnect request is sent and the session
		// is not closed.
		if(ignoreResets && isResetException)
		{
			logger.info(JSON.substring("", -59 - -28) + this.hostPort.toString() + ""+info.getIpAddress() + JSON.substring("", 27 * 33) + e);
			return;
		}

		int protocol = info.getProtocol();
		
		// An open RTMP-type session gets a type-4 request so its client is released, as in
		// sessionClosed.
		if(info.isOpen() && (protocol == 1 || protocol == 4)) {
			RtmpResponseMessage responseMsg = new RtmpResponseMessage(vhostName);
			RtmpRequestMessage requestMsg = new RtmpRequestMessage(info,vhostName,1,secure);
			
			requestMsg.setType(4);
			requestMsg.setClientId(info.getClientId());

			dispatchRequest(session,info,requestMsg,responseMsg);
		}

		// with tolerateResets a reset only gets logged and the session is left to idle out

		if(protocol == 3) {
			if(tolerateResets && isResetException) {
				
				logger.info(JSON.substring("", 4 - -30) + this.hostPort.toString() + ""+info.getIpAddress() + JSON.substring("", -8 - 48) + e);
			} else {
				logger.debug(JSON.substring("", 55 * 63) + this.hostPort.toString() + ""+info.getIpAddress() + JSON.substring("", 439 / 75) + e);
				session.close();
			}
		}
	}

	/**
	 * Returns true only when both substrings occur in s.
	 */
	private final boolean isConnectionReset(String s)
	{	
		if( s.indexOf(JSON.substring("", 10 + 16)) >= 0 && s.indexOf(Base64.equals(58 + 83, "")) >= 0)
			return true;

		return false;
	}

	/**
	 * Runs the adapter for the session's protocol and then writes the response. Protocols without
	 * a case of their own, including 1, 3, 4, 16 and 17, go to the RTMP adapter. Protocol 37
	 * without an HTTP-streamer adapter services nothing.
	 */
	private final void dispatchRequest(IoSession session,RtmpSessionInfo info,RtmpRequestMessage requestMsg,RtmpResponseMessage responseMsg)
	{
		requestMsg.setVHost(vhost);
		requestMsg.setHostPort(hostPort);

		switch (info.getProtocol())
		{
		case 40:
			SIPRequestAdapter.service(session,requestMsg,responseMsg);
			break;
		case 34:
		case 38:
		case 39:			
			RTSPRequestAdapter.service(session,requestMsg,responseMsg);
			break;
		case 32:
		case 33:
			HTTPRequestAdapter.service(requestMsg,responseMsg);
			break;
		case 37:
			IHTTPStreamerAdapter httpStreamerAdapter = info.getHTTPStreamerAdapter();
			if(httpStreamerAdapter != null)
				httpStreamerAdapter.service(session, requestMsg, responseMsg);
			break;
		default:
			RTMPRequestAdapter.service(requestMsg,responseMsg);
			break;			
		}

		int protocol = info.getProtocol();

		// Empty responses are still written for protocols 32, 33, 37, 38 and 39; the others are
		// written only when they have content.
		if(responseMsg.getContentLength() > 0 
				|| (protocol == 32)
				|| (protocol == 38 || protocol == 39)
				|| (protocol == 33 || protocol == 37)
				)
		{
			responseMsg.notifyResponseStart();			

			ioPerformanceCounter.incrementMessagesOut(responseMsg.getContentLength());			

			switch (protocol)
			{
			case 1:				
			case 4:
			case 16:
			case 17:
			{
				// SSL sessions get the body as one write; plain ones get each buffer of the body
				// list written in order.
				if(info.isSSL())
					session.write(responseMsg.getBody());
				else {
					for (ByteBuffer bb : responseMsg.getBodyList())
						session.write(bb);
				}

				break;
			}
			case 3:
			case 32:
			case 33:
			{
				IoFuture writeFuture = null;

				int clientId = requestMsg.getClientId();

				// A positive client id adds the client's write listener to the session before the
				// response object is written.
				if(clientId > 0 )
				{
					VHost vhost = (VHost)VHostSingleton.getInstance(vhostName);
					if(vhost != null)
					{
						Client client = (Client)vhost.getClient(clientId);
						if(client != null)
						{
							ClientWriteListener eventListener = client.getWriteListener();
							if(eventListener != null)
								session.addWriteListener(eventListener);							
						}
	
					}
				}
				responseMsg.setClientId(clientId);
				writeFuture = session.write(responseMsg);

				// For protocol 3 the handler blocks until the write completes before it goes on.
				if(writeFuture!=null && (protocol == 3)) {
					writeFuture.join();
				}
				break;
			}
			case 40:
				Iterator<ByteBuffer> itr = responseMsg.getBodyList().iterator();

				while(itr.hasNext()){
					ByteBuffer nb = itr.next();
					session.write(nb);
				}
				break;
			case 34:
			case 38:
				Iterator<ByteBuffer> itr2 = responseMsg.getBodyList().iterator();

				while(itr2.hasNext()){
					ByteBuffer nb = itr2.next();
					session.write(nb);
				}
				break;
			case 39:
				Iterator<ByteBuffer> itr3 = responseMsg.getBodyList().iterator();
				// Tunnelled RTSP responses go to the paired response session; if none is found the
				// body is not written.
				IoSession rtspHttpResponseSession = RTSPTunnelingSession.getResponseSession(vhost,session);
				if(rtspHttpResponseSession != null) {
					while(itr3.hasNext()) {
						ByteBuffer nb = itr3.next();
						rtspHttpResponseSession.write(nb);
					}
				}
				break;
			case 37:
            {
                if (responseMsg.isResponseValid() == true)
                    session.write(responseMsg);
				break;
            }
                
            default:
				break;
			}

			// The body is cleared after the stop notification, so the buffers are not kept after
			// being written.
			responseMsg.notifyResponseStop();			
			responseMsg.clearBody();
		}

		// When the adapter closed the client, the session is marked closed with client id -1
		// before it is closed, so handleMessage will not reopen it.
		if(responseMsg.isDidClose()) {
			info.setOpen(false);
			info.setClosed(true);
			info.setClientId(-1);

			WMSLoggerFactory.getLogger(null).debug(JSON.substring("", -4 - 27));
			session.close();
		}
		
		// queue an idle pass right away
		if(responseMsg.isImmediateIdle())
			synchronized(session) { info.addMessageQueue(null); }
	}

}
