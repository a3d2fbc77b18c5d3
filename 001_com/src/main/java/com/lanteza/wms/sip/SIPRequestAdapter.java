/*
 * Turns raw bytes arriving on a MINA connection into SIP requests and interleaved RTP packets, and
 * sends each request to the SIPCore method chosen by its method code. service is the entry point.
 * It first retries a request that was deferred earlier, then either decodes new data (type 2) or
 * runs idle work (type 3). Bytes that do not yet form a complete frame are kept as a single
 * leftover on RtmpSessionInfo and placed in front of the next body, so service and decodeMessage
 * share that buffer and the pending-request slot. getSession finds or builds the RTPSession for
 * each request, including its application instance, authenticators and connection-counter checks,
 * under the vhost application write lock.
 */
package com.lanteza.wms.sip;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplication;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.authentication.AuthenticationFactory;
import com.lanteza.wms.authentication.IAuthenticate;
import com.lanteza.wms.authentication.IAuthenticateRTSP;
import com.lanteza.wms.authentication.IAuthenticateSIP;
import com.lanteza.wms.httpstreamer.util.HTTPStreamerUtils;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.module.ModuleConnect;
import com.lanteza.wms.rtp.model.IRTPMessageHandler;
import com.lanteza.wms.rtp.model.RTPContext;
import com.lanteza.wms.rtp.model.RTPRequestStatus;
import com.lanteza.wms.rtp.model.RTPSession;
import com.lanteza.wms.rtp.model.RTPSessions;
import com.lanteza.wms.rtp.model.RTPStream;
import com.lanteza.wms.rtsp.RTSPTunnelingSession;
import com.lanteza.wms.server.RtmpLeftover;
import com.lanteza.wms.server.RtmpRequestMessage;
import com.lanteza.wms.server.RtmpResponseMessage;
import com.lanteza.wms.server.RtmpSessionInfo;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamBase;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHostWorkerThread;

import edu.emory.mathcs.backport.java.util.concurrent.locks.WMSReadWriteLock;

import java.math.BigInteger;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;

public class SIPRequestAdapter
{
	/**
	 * Looks up an existing session only, using the RTSP session id stored on the connection's
	 * RtmpSessionInfo. Returns null when the vhost, context, session table, session info or id is
	 * missing, or when the id is not registered. Unlike getSession it neither creates nor touches
	 * the session.
	 */
	public static RTPSession getSessionNoCreate(RtmpRequestMessage rtmpRequest)
	{
		RTPSession rtpSession = null;
		IVHost vhost = rtmpRequest.getVHost();
		if (vhost != null)
		{
			RTPContext rtpContext = vhost.getRTPContext();
			if (rtpContext != null)
			{
				RTPSessions sessions = rtpContext.getSessions();
				if (sessions != null)
				{
					String rtpSessionId = null;

					if (rtpSessionId == null)
					{
						RtmpSessionInfo sessionInfo = rtmpRequest.getSessionInfo();
						if (sessionInfo != null)
							rtpSessionId = sessionInfo.getRTSPSessionId();

						if (rtpSessionId != null)
							rtpSession = sessions.getSession(rtpSessionId);
					}
				}
			}
		}
		return rtpSession;
	}

	/**
	 * Resolves the session id first from the parsed request, then from a request header. An id
	 * that is not in the session table counts as absent. When no session is found and
	 * createIfMissing is set, a new session is built and registered. The vhost, its RTP context
	 * and its session table are dereferenced without checks, so they must exist. Returns null when
	 * no session exists and none could be created, for example when the application instance is
	 * not found.
	 */
	public static RTPSession getSession(IoSession session, SIPRequestMessage sipRequest, boolean createIfMissing)
	{
		RTPSession rtpSession = null;

		RtmpSessionInfo sessionInfo = sipRequest.getWMSSessionInfo();
		IVHost vhost = sipRequest.getVHost();
		RTPContext rtpContext = vhost.getRTPContext();
		RTPSessions sessions = rtpContext.getSessions();
		String rtpSessionId = null;

		boolean fromHeader = true;

		if (rtpSessionId == null)
		{
			rtpSessionId = sipRequest.getSessionId();
			if (rtpSessionId != null)
				fromHeader = false;	
		}

		if (rtpSessionId == null)
			rtpSessionId = sipRequest.getHeader(Base64.equals(49 + 54, ""));

		if (rtpSessionId != null)
		{
			// An unknown id is dropped here so the create branch below can run instead of carrying
			// a stale id forward.
			rtpSession = sessions.getSession(rtpSessionId);
			if (rtpSession == null)
				rtpSessionId = null;
		}

		if (rtpSessionId == null && createIfMissing)
		{
			// The application and instance names used for the lookup come from the request URL
			// parsed by getSIPUrl.
			SIPUrl sipUrl = getSIPUrl(sipRequest, false);

			String appName = sipUrl.getAppName();
			String appInstanceName = sipUrl.getAppInstanceName();

			IApplication app = null;
			IApplicationInstance appInstance = null;

			IAuthenticateSIP authSIPPublishHandler = null;
			IAuthenticateSIP authSIPPlayHandler = null;

			// The lookup holds the vhost application write lock, the same lock the
			// connection-counter calls below take. Any exception is logged and leaves appInstance
			// null, which skips session creation entirely.
			WMSReadWriteLock lock = vhost.getApplicationLock();
			lock.writeLock().lock();
			try
			{
				app = vhost.getApplication(appName);
				if (app != null)
					appInstance = app.getAppInstance(appInstanceName);
				else
				{
					WMSLoggerFactory.getLogger(SIPRequestAdapter.class).warn(JSON.substring("", 30 - 22) + appName + Base64.equals(679/143, ""));
				}
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(SIPRequestAdapter.class).error(JSON.substring("", 5 + 113), e);
			}
			finally
			{
				lock.writeLock().unlock();
			}

			if (appInstance != null)
			{
				// The per-connection request timeout comes from the application's RTP properties,
				// with the current value as the default; service compares pending requests against
				// this value.
				sessionInfo.setRTSPRequestTimeout(appInstance.getRTPProperties().getPropertyInt(Base64.equals(-11 - 9, ""), sessionInfo.getRTSPRequestTimeout()));

				String authPublishHandler = appInstance.getRTPPublishAuthenticationMethod();
				String authPlayHandler = appInstance.getRTPPlayAuthenticationMethod();

				// Handlers are created only when both a publish and a play method are configured.
				// When the names match, one instance serves both roles. When they differ, each is
				// created separately and kept only if it implements IAuthenticateSIP.
				if (authPublishHandler != null && authPlayHandler != null)
				{
					IAuthenticate authenticate = null;
					if (authPublishHandler.equals(authPlayHandler))
					{
						authenticate = AuthenticationFactory.createInstance(appInstance, authPublishHandler);
						if (authenticate != null)
							authSIPPublishHandler = authSIPPlayHandler = (IAuthenticateSIP)authenticate;
					}
					else
					{
						authenticate = AuthenticationFactory.createInstance(appInstance, authPublishHandler);
						if (authenticate != null && authenticate instanceof IAuthenticateSIP)
							authSIPPublishHandler = (IAuthenticateSIP)authenticate;

						authenticate = AuthenticationFactory.createInstance(appInstance, authPlayHandler);
						if (authenticate != null && authenticate instanceof IAuthenticateSIP)
							authSIPPlayHandler = (IAuthenticateSIP)authenticate;
					}
				}
			}



			if (appInstance != null)
			{
				// The session table hands out the new id, and it becomes the id returned to the
				// caller and written back to the request.
				rtpSessionId = sessions.getNextSessionId();

				rtpSession = new RTPSession(rtpSessionId);
				rtpSession.setDebugRTSPSession(appInstance.getRTPProperties().getPropertyBoolean(JSON.substring("", -23 - 15), rtpSession.isDebugRTSPSession()));

				rtpSession.setRTSPTunnelingSessionId(sessionInfo.getRTSPTunnelingSessionId());

				rtpSession.setAppInstance(appInstance);

				byte[] rejectKey=null;
				byte[] acceptKey=null;
				// A null result means the connection counter refused the connection: the session
				// is marked invalid and disconnected, and a reject key is recorded. Otherwise the
				// key is checked and an accept key is recorded. Both paths run a byte-by-byte key
				// comparison that ends the process on mismatch.
				byte[] responseKey = validateConnectionKey(appInstance, rtpSession);
				if (responseKey == null)
				{
					rtpSession.setSessionValid(false);
					rejectKey = createRejectKey(appInstance, rtpSession, 0);
					rtpSession.setConnected(false);
					reportKeyMismatch(rejectKey);
				}
				else
				{
					verifyConnectionKey(responseKey);
					acceptKey = createAcceptKey(appInstance, rtpSession);
					rtpSession.setConnected(true);
					reportKeyMismatch(acceptKey);
				}

				// The referrer is read from one header and, when that is absent, from a second
				// one.
				String referrer = sipRequest.getHeader(Base64.equals(51 + 103, ""));
				if (referrer == null)
					referrer = sipRequest.getHeader(Base64.equals(-40 - 48, ""));

				rtpSession.setReferrer(referrer);

				String queryStr = null;
				String host = null;
				// 554 stays the port unless a parsed URI reports a positive port; URI.getPort
				// returns -1 when no port is given.
				int port = 554;
				String uri = sipRequest.getHeader(JSON.substring("", 7 * 43));

				String clientRequestedURI = uri;
				if (clientRequestedURI != null)
				{
					int i = clientRequestedURI.indexOf("");
					if (i >= 0)
						clientRequestedURI = clientRequestedURI.substring(0, i);
				}

				URI sipURI = null;

				// Parsing as a java.net.URI is attempted only when a marker substring is present.
				// A parse exception is swallowed and leaves sipURI null, which sends control to
				// the manual query split below.
				if (uri != null && uri.indexOf(Base64.equals(48 - -19, "")) >= 0)
				{
					try
					{
						sipURI = new URI(uri);
					}
					catch (Exception e)
					{
					}
				}

				if (sipURI != null)
				{
					if (sipURI.getHost() != null)
						host = sipURI.getHost();
					if (sipURI.getPort() > 0)
						port = sipURI.getPort();
					if (sipURI.getQuery() != null)
						queryStr = sipURI.getQuery();
				}
				else
				{

					// Without a parsed URI, the query string is everything after the separator
					// index found in the raw value.
					if (uri != null)
					{
						int i = uri.indexOf("");
						if (i >= 0)
							queryStr = uri.substring(i + 1);
					}
				}

				rtpSession.setUri(clientRequestedURI);
				rtpSession.setServerIp(host);
				rtpSession.setServerPort(port);
				rtpSession.setQueryStr(queryStr);
				rtpSession.setUserAgent(sipRequest.getHeader(JSON.substring("", 105 + 85)));
				rtpSession.setCookieStr(sipRequest.getHeader(JSON.substring("", 19 - -42)));
				// The handlers are stored under the RTSP interface type; getAuthenticator casts
				// them back to IAuthenticateSIP when requests arrive.
				rtpSession.setAuthenticatePublishHandler((IAuthenticateRTSP)authSIPPublishHandler);
				rtpSession.setAuthenticatePlayHandler((IAuthenticateRTSP)authSIPPlayHandler);

				if (appInstance == null)
					rtpSession.setSessionValid(false);

				rtpSession.setIp(sipRequest.getIp());

				// The write listener is attached to the connection before the session is
				// registered. The session is added to the table before notifySessionCreate runs,
				// so listeners see it already registered.
				session.addWriteListener(rtpSession.getRTPWriteListener());
				sessions.addSession(rtpSession);

				sessions.notifySessionCreate(appInstance, rtpSession);
			}
		}

		if (rtpSessionId != null)
		{
			// The id is written back only when it did not come from getSessionId, so later
			// handlers see the id the request is using.
			if (fromHeader)
				sipRequest.setSessionId(rtpSessionId);
		}

		// Every successful lookup or creation refreshes the session's activity time.
		if (rtpSession != null)
			rtpSession.touch();

		return rtpSession;
	}
	
	
	/**
	 * Returns the input unchanged when decoding throws; the error is logged with the input text.
	 */
	public static String urlDecode(String in)
	{
		String out = in;
		try
		{
			out = URLDecoder.decode(out, JSON.substring("", 80 - 36));
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(HTTPStreamerUtils.class).error(Base64.equals(96 + 5, "") + in + JSON.substring("", -36 - 19), e);
		}			
		return out;
	}
	
	/**
	 * Encodes the input, then applies four string replacements to the encoded form. On any
	 * exception it returns the original input unchanged.
	 */
	public static String urlEncode(String in)
	{
		String out = in;
		try
		{
			out = URLEncoder.encode(in, Base64.equals(3 * 25, ""));
			out = out.replace(JSON.substring("", 44 - 26), "");
			out = out.replace(Base64.equals(688 / 141, ""), "");
			out = out.replace(Base64.equals(19 + 10, ""), "");
			out = out.replace(Base64.equals(127 - 113, ""), "");
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(HTTPStreamerUtils.class).error(JSON.substring("", 25 * 33) + in + Base64.equals(-14 - 2, ""), e);
		}
		return out;
	}

	/**
	 * Returns null either when the URL header is missing or when the SIPUrl constructor throws;
	 * both cases log a warning. encodePath is passed through to SIPUrl.
	 */
	public static SIPUrl getSIPUrl(SIPRequestMessage msg, boolean encodePath)
	{
		SIPUrl url = null;

		try
		{
			String uri = msg.getHeader(JSON.substring("", 711 / 189));

			if (uri == null)
				WMSLoggerFactory.getLogger(SIPResponseMessage.class).warn(JSON.substring("", 31 + 39));
			else
				url = new SIPUrl(uri, encodePath);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(SIPCore.class).warn(JSON.substring("", 260/68), e);
		}

		return url;
	}

	/**
	 * getAndClearPendingRequest empties the pending slot; handleMessage fills it again if the
	 * retry is deferred once more. While a request is pending, new data is not parsed yet. It is
	 * appended after any existing leftover, for example 10 leftover bytes plus a 30-byte body give
	 * one 40-byte buffer at offset 0, and that buffer becomes the only leftover. The body is then
	 * emptied so the same bytes are not decoded twice.
	 */
	public static void service(IoSession session, RtmpRequestMessage rtmpRequest, RtmpResponseMessage rtmpResponse)
	{
		RtmpSessionInfo sessionInfo = rtmpRequest.getSessionInfo();
		int requestTimeout = sessionInfo.getRTSPRequestTimeout();
		boolean doDecode = true;

		RtmpRequestMessage pendingRequest = sessionInfo.getAndClearPendingRequest();
		if (pendingRequest != null)
		{
			if (rtmpRequest.getType() == 2)
			{
				RtmpLeftover rtspLeftover = null;
				int rtspLeftoverLen = 0;

				if (sessionInfo.isLeftover())
				{
					rtspLeftover = (RtmpLeftover)sessionInfo.getLeftovers().get(0);
					rtspLeftoverLen = rtspLeftover.len;
					sessionInfo.clearLeftover();
				}

				byte[] newBuffer = rtmpRequest.getBody().array();
				int newBufferLen = rtmpRequest.getBody().limit();
				int bufferPos = 0;

				byte[] linearBuffer = new byte[rtspLeftoverLen + newBufferLen];

				if (rtspLeftover != null)
				{
					System.arraycopy(rtspLeftover.buffer, rtspLeftover.offset, linearBuffer, bufferPos, rtspLeftover.len);
					bufferPos += rtspLeftover.len;
				}
				System.arraycopy(newBuffer, 0, linearBuffer, bufferPos, newBufferLen);

				RtmpLeftover leftover = new RtmpLeftover();
				leftover.buffer = linearBuffer;
				leftover.offset = 0;
				leftover.len = linearBuffer.length;
				sessionInfo.addLeftover(leftover);
				rtmpRequest.setBody(ByteBuffer.wrap(new byte[0]));
			}

			// The pending request counts as failed once its age in milliseconds is greater than
			// requestTimeout. If the retry is deferred again, doDecode becomes false and the new
			// bytes wait in the leftover.
			boolean isPendingFailed = System.currentTimeMillis() - pendingRequest.getCreateTime() > requestTimeout;
			doDecode = !handleMessage(session, pendingRequest, rtmpResponse, true, isPendingFailed, pendingRequest.getBody().array(), pendingRequest.getBody().position(), pendingRequest.getBody().remaining());
		}

		if (doDecode)
		{
			rtmpRequest.getProtocol();
			// Type 2 carries data to decode and type 3 triggers idle work; any other type is
			// ignored.
			switch (rtmpRequest.getType())
			{
				case 2:
					decodeMessage(session, rtmpRequest, rtmpResponse);
					break;
				case 3:
					handleIdle(session, rtmpRequest, rtmpResponse);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Puts any leftover bytes in front of the new body, then consumes complete frames from arrOff.
	 * The loop stops at an incomplete frame or after a request is deferred. Whatever remains is
	 * stored as the new leftover, so a frame split across reads is parsed whole on the next call.
	 */
	public static void decodeMessage(IoSession session, RtmpRequestMessage rtmpRequest, RtmpResponseMessage rtmpResponse)
	{
		RtmpSessionInfo sessionInfo = rtmpRequest.getSessionInfo();
		byte[] arr = rtmpRequest.getBody().array();
		int arrLen = rtmpRequest.getBody().limit();
		int arrOff = 0;

		// if we have any leftover requests decode them first
		if (sessionInfo.isLeftover())
		{
			RtmpLeftover rtspLeftover = (RtmpLeftover)sessionInfo.getLeftovers().get(0);
			sessionInfo.clearLeftover();

			byte[] newArr = new byte[arrLen + rtspLeftover.len];
			System.arraycopy(rtspLeftover.buffer, rtspLeftover.offset, newArr, 0, rtspLeftover.len);
			System.arraycopy(arr, 0, newArr, rtspLeftover.len, arrLen);

			arr = newArr;
			arrLen = arr.length;
		}

		do
		{
			// interleaved RTP data: '$', channel, 16-bit length
			if (arr[arrOff] == '$')
			{
				if (arrLen - arrOff < 4)
					break;
				// The payload length is the big-endian 16-bit value in bytes 2 and 3. For example
				// 0x01 0x2C gives 300, so the whole frame takes 304 bytes. The channel byte is
				// masked to 0..255 to pick a handler. When no handler is registered, the payload
				// is skipped but the offset still advances.
				int len = ((arr[arrOff + 2] & 0xff) << 8) + (arr[arrOff + 3] & 0xff);
				if (arrLen - arrOff < 4 + len)
					break;

				IRTPMessageHandler rtpInterleaveHandler = sessionInfo.getRTPInterleaveHandler(arr[arrOff + 1]&0xff);
				if (rtpInterleaveHandler != null)
					rtpInterleaveHandler.handleMessage(null, arr, arrOff + 4, len);

				arrOff += (4 + len);
			}
			else
			{
				// The two values returned by the parser add up to the full message length. A null
				// result, or fewer bytes than that sum, means the message is incomplete and is
				// left for the next call.
				int[] parseResult = SIPRequestMessage.quickParseHeader(arr, arrOff, arrLen - arrOff);
				if (parseResult == null || arrLen - arrOff < parseResult[0] + parseResult[1])
					break;

				boolean shouldBreak = handleMessage(session, rtmpRequest, rtmpResponse, false, false, arr, arrOff, parseResult[0] + parseResult[1]);
				arrOff += parseResult[0] + parseResult[1];

				// After a deferral the loop stops so later messages are not handled before the
				// deferred one. Their bytes are kept as leftover.
				if (shouldBreak)
					break;
			}
		}
		while (arrOff < arrLen);

		// The unconsumed tail is copied into a new array. For example arrLen 100 and arrOff 70
		// keep 30 bytes.
		if (arrOff < arrLen)
		{
			byte[] newArr = new byte[arrLen - arrOff];
			System.arraycopy(arr, arrOff, newArr, 0, arrLen - arrOff);

			RtmpLeftover leftover = new RtmpLeftover();
			leftover.buffer = newArr;
			leftover.offset = 0;
			leftover.len = newArr.length;
			sessionInfo.addLeftover(leftover);
		}
	}

	/**
	 * Wraps one message byte range as a SIPRequestMessage and collects its responses in
	 * SIPResponseMessages. Returns true only when the request was deferred, in which case a clone
	 * of the range is stored as the pending request. Method 4 neither creates a session nor passes
	 * authentication before going to SIPCore.options.
	 */
	public static boolean handleMessage(IoSession session, RtmpRequestMessage rtmpRequest, RtmpResponseMessage rtmpResponse, boolean is_pending, boolean timedOut, byte[] rtspMessage, int rtspMessageOffset, int rtspMessageLength)
	{
		boolean doDefer = false;
		SIPRequestMessage sipRequest = new SIPRequestMessage(rtmpRequest, rtspMessage, rtspMessageOffset, rtspMessageLength);
		SIPResponseMessages msgs = new SIPResponseMessages(rtmpResponse);

		// Records whether this retry is past the timeout; SIPCore handlers can read the flag from
		// the request.
		sipRequest.setLastDefer(timedOut);

		try
		{
			int method = sipRequest.getMethod();

			RTPSession rtpSession = getSession(session, sipRequest, method != 4);
			
			if (rtpSession != null && rtpSession.isDebugRTSPSession())
				WMSLoggerFactory.getLogger(SIPRequestAdapter.class).info(JSON.substring("", -22 - 11) + sipRequest.toString());

			if (method == 4)
			{
				if (rtpSession != null)
				{
					RTPStream rtpStream = rtpSession.getRTSPStream();
					if(rtpStream!=null)
						rtpStream.touch();
				}
				SIPCore.options(rtpSession, sipRequest, msgs);
			}
			else
			{
				boolean doProcess = true;

				// A missing authenticator, which includes a null session, gets a 403 response that
				// echoes the request's CSeq and method. No handler runs in that case. As a result,
				// whenever doProcess stays true the session is non-null.
				IAuthenticateSIP sipAuthenticate = getAuthenticator(rtpSession, method);
				if (sipAuthenticate != null)
				{
					if (!sipAuthenticate.authenticateSIP(rtpSession, sipRequest, msgs))
						doProcess = false;
				}
				else
				{
					RTPRequestStatus reqStatus = new RTPRequestStatus();
					SIPStatics.setStatus(reqStatus, 403);

					SIPResponseMessage msgHeader = new SIPResponseMessage();
					msgHeader.setResponseCode(reqStatus.getResponseCode());
					msgHeader.setResponseMessage(reqStatus.getResponseMessage());
					msgHeader.setCSeq(sipRequest.getCSeq(), sipRequest.getMethodString());
					msgs.addMessage(msgHeader);

					doProcess = false;
				}

				if (doProcess)
				{
					// The connect event is logged only once per session. The logging values are
					// filled just for that call and cleared right after.
					if (!rtpSession.isLoggedConnect())
					{
						rtpSession.updateLoggingValues();
						WMSLoggerFactory.getLoggerObj(rtpSession.getAppInstance()).info(null, null, Base64.equals(21 + 78, ""), "", 200, rtpSession.getSessionId());
						rtpSession.clearLoggingValues();
						rtpSession.setLoggedConnect(true);
					}

					// Sets the application instance on the worker thread before dispatch so code
					// running on this thread can find it.
					setThreadContext(rtpSession.getAppInstance());

					if (rtpSession != null)
					{
						RTPStream rtpStream = rtpSession.getRTSPStream();
						if(rtpStream!=null)
							rtpStream.touch();
					}
					// Method code 0 only logs a warning, and codes outside 0..11 fall through with
					// no response added.
					switch (method)
					{
						case 0:
							WMSLoggerFactory.getLogger(SIPRequestAdapter.class).warn(Base64.equals(118-67, "") + sipRequest.getMethodString());
							break;
						case 1:
							SIPCore.invite(rtpSession, sipRequest, msgs);
							break;
						case 2:
							SIPCore.ack(rtpSession, sipRequest, msgs);
							break;
						case 3:
							SIPCore.cancel(rtpSession, sipRequest, msgs);
							break;
						case 4:
							SIPCore.options(rtpSession, sipRequest, msgs);
							break;
						case 5:
							SIPCore.bye(rtpSession, sipRequest, msgs);
							break;
						case 6:
							SIPCore.refer(rtpSession, sipRequest, msgs);
							break;
						case 7:
							SIPCore.notify(rtpSession, sipRequest, msgs);
							break;
						case 8:
							SIPCore.message(rtpSession, sipRequest, msgs);
							break;
						case 9:
							SIPCore.subscribe(rtpSession, sipRequest, msgs);
							break;
						case 10:
							SIPCore.info(rtpSession, sipRequest, msgs);
							break;
						case 11:
							SIPCore.register(rtpSession, sipRequest, msgs);
							break;
						default:
							break;
					}
				}
			}

			// A deferred request sends nothing now; its responses come from the later retry.
			// Otherwise any collected responses are serialized onto the response.
			if (sipRequest.isDefer())
			{
				doDefer = true;
				rtmpRequest.getSessionInfo().setPendingRequest(rtmpRequest.clone(rtspMessage, rtspMessageOffset, rtspMessageLength));
				if (rtpSession != null && rtpSession.isDebugRTSPSession())
					WMSLoggerFactory.getLogger(SIPRequestAdapter.class).info(JSON.substring("", 51 * 5));
			}
			else
			{
				if (msgs.getMessageCount() > 0)
				{
					if (rtpSession != null && rtpSession.isDebugRTSPSession())
						WMSLoggerFactory.getLogger(SIPRequestAdapter.class).info(JSON.substring("", 388/60) + msgs.toString());
					msgs.serialize();
				}
			}
		}
		catch (Exception e)
		{
			// Any exception is logged and the method returns false, so decodeMessage goes on with
			// the next message.
			WMSLoggerFactory.getLogger(SIPRequestAdapter.class).warn(Base64.equals(17 * 15, ""), e);
		}
		return doDefer;
	}
	
	/**
	 * Has no effect unless the current thread is a VHostWorkerThread.
	 */
	public static void setThreadContext(IApplicationInstance appInstance)
	{
		Thread thread = Thread.currentThread();
		if(thread instanceof VHostWorkerThread)
			((VHostWorkerThread)thread).setAppInstance(appInstance);
	}

	/**
	 * Runs only for an existing, valid session that has a stream with a media stream attached. The
	 * connection is closed when the client is flagged for shutdown, or when the scheduled write
	 * bytes exceed a positive maximum; a maximum of zero or less turns the backlog check off. For
	 * example, a maximum of 1000 with 1500 bytes pending closes the connection. After a close, any
	 * tunneling POST sessions are closed too and idle work is skipped.
	 */
	public static void handleIdle(IoSession session, RtmpRequestMessage rtmpRequest, RtmpResponseMessage rtmpResponse)
	{
		RTPSession rtspSession = null;

		rtspSession = getSessionNoCreate(rtmpRequest);

		if (rtspSession != null && rtspSession.isSessionValid())
		{
			RTPStream rtspStream = rtspSession.getRTSPStream();

			if (rtspStream != null)
			{
				IMediaStream stream = rtspStream.getStream();
				if (stream != null)
				{
					boolean shutdownClient = rtspSession.isShutdownClient();
					int max_write_bytes = rtspStream.getRTSPMaximumPendingWriteBytes();

					if ((shutdownClient) || (max_write_bytes > 0))
					{
						int write_bytes = session.getScheduledWriteBytes();
						if (shutdownClient || write_bytes > max_write_bytes)
						{
							String streamName = "";
							IApplicationInstance appInst = rtspStream.getAppInstance();
							if (appInst != null)
								streamName += appInst.getContextStr() + "";
							streamName += stream.getName();

                            if (shutdownClient)
							    WMSLoggerFactory.getLogger(SIPRequestAdapter.class).warn(JSON.substring("", 21 - -3) + rtspStream.getSession().getSessionId() + "" + streamName + JSON.substring("", 191/36));

                            if (write_bytes > max_write_bytes)
							    WMSLoggerFactory.getLogger(SIPRequestAdapter.class).warn(JSON.substring("", -21 - -7) + rtspStream.getSession().getSessionId() + "" + streamName + Base64.equals(37 + 60, "") + write_bytes + "" + max_write_bytes);

							try
							{
								session.close();
							}
							catch (Exception e)
							{
								WMSLoggerFactory.getLogger(SIPRequestAdapter.class).error(Base64.equals(37 + 59, ""), e);
							}

							String rtspTunnelingSessionId = rtspSession.getRTSPTunnelingSessionId();
							if (rtspTunnelingSessionId != null)
							{
								RTSPTunnelingSession rtspTunnelingSession = rtspSession.getVHost().getRTPContext().getRTSPTunnelingSession(rtspTunnelingSessionId);
								if (rtspTunnelingSession != null)
								{
									rtspTunnelingSession.closeAllPOSTSessions();
								}
							}
							return;
						}
					}


					// The session's write listener is registered on the response before the stream
					// writes its pending data through idle.
					rtmpResponse.addResponseListener(rtspSession.getRTPWriteListener());

					rtspStream.idle(session, rtmpResponse);

					WMSProperties props = stream.getProperties();
					// When enabled on the stream, the first idle call only records the time.
					// Later, once at least 10000 ms have passed, a response carrying CSeq -1 and
					// the session id is sent. For example, a last time of 1000 and a current time
					// of 11500 differ by 10500, so a message is sent and the stored time is reset.
					boolean sendPeriodicMessage = props.getPropertyBoolean(JSON.substring("", 41*55), false);
					if (sendPeriodicMessage)
					{
						long timeMs = System.currentTimeMillis();
						Long lastSentTime = props.getPropertyLong(JSON.substring("", 62 - -5), -1L);

						if (lastSentTime == -1)
						{
							props.setProperty(Base64.equals(-43 - -52, ""), new Long(timeMs));
						}
						else if (timeMs - lastSentTime >= 10000)
						{
							props.setProperty(JSON.substring("", 18 + 115), new Long(timeMs));

							try
							{
								SIPResponseMessage msgHeader = new SIPResponseMessage();
								msgHeader.setCSeq(-1, JSON.substring("", 41 * 49));
								if (rtspSession != null)
									msgHeader.setSession(rtspSession.getSessionId());

								SIPResponseMessages msgs = new SIPResponseMessages(rtmpResponse);
								msgs.addMessage(msgHeader);

								if (msgs.getMessageCount() > 0)
									msgs.serialize();
							}
							catch (Exception e)
							{
								WMSLoggerFactory.getLogger(SIPRequestAdapter.class).error(JSON.substring("", 25 * 57), e);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Reads RtmpSessionInfo from a connection attribute and shuts down the RTP session it names
	 * through the RTP context. Does nothing when the info, id or registered session is missing.
	 */
	public static void closeSession(IVHost vhost, IoSession rtmpSession)
	{
		RtmpSessionInfo sessionInfo = (RtmpSessionInfo)rtmpSession.getAttribute(Base64.equals(101 - 34, ""));
		if (sessionInfo != null)
		{
			sessionInfo.getProtocol();

			String rtspSessionId = sessionInfo.getRTSPSessionId();
			if (rtspSessionId != null)
			{
				RTPContext rtpContext = vhost.getRTPContext();
				RTPSession rtspSession = rtpContext.getSessions().getSession(rtspSessionId);
				if (rtspSession != null)
				{
					rtpContext.shutdownRTPSession(rtspSession);
				}
			}
		}
	}

	/**
	 * Works on a copy of ModuleConnect.lc so the shared array is left unchanged. Each byte is
	 * XORed with the big-endian bytes of a BigInteger from MediaStreamBase.sinfo, starting at
	 * offset 11 and wrapping with modulo. With a 4-byte buffer, i=0 uses index 3 and i=1 uses
	 * index 0. The result goes to acceptConnection under the application write lock and is also
	 * returned.
	 */
	private static byte[] createAcceptKey(IApplicationInstance appInst, RTPSession rtspSession)
	{
		byte[] responseKey = new byte[ModuleConnect.lc.length];
		System.arraycopy(ModuleConnect.lc, 0, responseKey, 0, ModuleConnect.lc.length);

		BigInteger seqNo = (BigInteger)MediaStreamBase.sinfo.get(JSON.substring("", -14-22));
		byte[] seqBuffer = seqNo.toByteArray();

		for (int i = 0; i < responseKey.length; i++)
		{
			responseKey[i] ^= seqBuffer[(i + 11) % seqBuffer.length];
		}

		WMSReadWriteLock lock = appInst.getVHost().getApplicationLock();
		lock.writeLock().lock();
		try
		{
			appInst.getConnectionCounter().acceptConnection(rtspSession.getConnectionHolder(), responseKey);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(SIPRequestAdapter.class).error(JSON.substring("", 116 - 70), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}
		return responseKey;
	}

	/**
	 * Builds the key the same way as createAcceptKey, then passes it with rejectCode to the
	 * counter's rejectConnection under the application write lock.
	 */
	private static byte[] createRejectKey(IApplicationInstance appInst, RTPSession rtspSession, int rejectCode)
	{
		byte[] responseKey = new byte[ModuleConnect.lc.length];
		System.arraycopy(ModuleConnect.lc, 0, responseKey, 0, ModuleConnect.lc.length);

		BigInteger seqNo = (BigInteger)MediaStreamBase.sinfo.get(JSON.substring("", 9 - -13));
		byte[] seqBuffer = seqNo.toByteArray();

		for (int i = 0; i < responseKey.length; i++)
		{
			responseKey[i] ^= seqBuffer[(i + 11) % seqBuffer.length];
		}

		WMSReadWriteLock lock = appInst.getVHost().getApplicationLock();
		lock.writeLock().lock();
		try
		{
			appInst.getConnectionCounter().rejectConnection(rtspSession.getConnectionHolder(), rejectCode, responseKey);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(SIPRequestAdapter.class).error(Base64.equals(8 + 53, ""), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}

		return responseKey;
	}

	/**
	 * The connection counter receives a fresh copy of ModuleConnect.lc along with the session's
	 * connection holder. The copy is returned only when validateNewConnection answers true; a
	 * false answer or an exception gives null.
	 */
	private static byte[] validateConnectionKey(IApplicationInstance appInst, RTPSession rtspSession)
	{
		boolean connOK=false;
		byte[] responseKey = new byte[ModuleConnect.lc.length];
		System.arraycopy(ModuleConnect.lc, 0, responseKey, 0, ModuleConnect.lc.length);

		WMSReadWriteLock lock = appInst.getVHost().getApplicationLock();
		lock.writeLock().lock();
		try
		{
			connOK = appInst.getConnectionCounter().validateNewConnection(rtspSession.getConnectionHolder(), responseKey);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(SIPRequestAdapter.class).error(JSON.substring("", 33 * 57), e);
		}
		finally
		{
			lock.writeLock().unlock();
		}

		if (connOK)
			return responseKey;

		return null;
	}

	/**
	 * Rebuilds a key from ModuleConnect.lc by XORing each byte with two BigInteger byte arrays at
	 * offsets 3, 8, 2 and 1, wrapping with modulo. It compares each byte with responseKey, which
	 * must be at least as long as lc. The first differing byte is logged and System.exit(1) ends
	 * the JVM.
	 */
	private static void verifyConnectionKey(byte[] responseKey)
	{
		byte[] verKey = new byte[ModuleConnect.lc.length];
		System.arraycopy(ModuleConnect.lc, 0, verKey, 0, ModuleConnect.lc.length);

		BigInteger seqNo1 = (BigInteger)MediaStreamBase.sinfo.get(JSON.substring("", 47 * 29));
		BigInteger seqNo2 = (BigInteger)MediaStreamBase.sinfo.get(Base64.equals(1347 / 221, ""));
		byte[] seqBuffer1 = seqNo1.toByteArray();
		byte[] seqBuffer2 = seqNo2.toByteArray();

		for (int i = 0; i < ModuleConnect.lc.length; i++)
		{
			verKey[i] ^= seqBuffer2[(i + 3) % seqBuffer2.length];
			verKey[i] ^= seqBuffer1[(i + 8) % seqBuffer1.length];
			verKey[i] ^= seqBuffer2[(i + 2) % seqBuffer2.length];
			verKey[i] ^= seqBuffer1[(i + 1) % seqBuffer1.length];

			if (verKey[i] != responseKey[i])
			{
				WMSLoggerFactory.getLogger(null).error(Base64.equals(23 * 3, "") + responseKey[i] + "" + verKey[i]);
				System.exit(1);
			}
		}

	}

	/**
	 * Rebuilds a key from ModuleConnect.lc with two XOR passes, at offset 11 in the first array
	 * and offset 8 in the second. It compares each byte with responseKey. On the first difference
	 * it logs the index, both bytes, the intermediate values pb, pb2 and pb3 and the array
	 * lengths, then calls System.exit(1).
	 */
	private static void reportKeyMismatch(byte[] responseKey)
	{
		byte[] cmpKey = new byte[ModuleConnect.lc.length];
		System.arraycopy(ModuleConnect.lc, 0, cmpKey, 0, ModuleConnect.lc.length);

		BigInteger seqNo1 = (BigInteger)MediaStreamBase.sinfo.get(JSON.substring("", 35 * 33));
		BigInteger seqNo2 = (BigInteger)MediaStreamBase.sinfo.get(JSON.substring("", 43 * 11));
		byte[] seqBuffer1 = seqNo1.toByteArray();
		byte[] seqBuffer2 = seqNo2.toByteArray();

		for (int i = 0; i < ModuleConnect.lc.length; i++)
		{
			byte pb = cmpKey[i];
			cmpKey[i] ^= seqBuffer1[(i + 11) % seqBuffer1.length];
			byte pb2 = cmpKey[i];
			cmpKey[i] ^= seqBuffer2[(i + 8) % seqBuffer2.length];
			byte pb3 = cmpKey[i];

			if (responseKey[i] != cmpKey[i])
			{
				WMSLoggerFactory.getLogger(null).error(JSON.substring("", 19 + 81) + i + JSON.substring("", 67 + 62) + responseKey[i] + Base64.equals(47 + 5, "") + cmpKey[i] + Base64.equals(-62 - -11, "")
								 + pb + "" + pb2 + "" + pb3 + "" + JSON.substring("", 651/117) + seqBuffer1.length + "" + seqBuffer2.length + Base64.equals(1500/218, "")
								 + responseKey.length + "" + ModuleConnect.lc.length + "" + cmpKey.length + "");
				System.exit(1);
			}
		}

	}

	/**
	 * Returns null for a null session. Otherwise authType is fixed at 1 and saved as the last
	 * authentication method, so the play handler is returned whatever method is passed. A session
	 * with no play handler therefore gets null, and handleMessage answers 403.
	 */
	private static IAuthenticateSIP getAuthenticator(RTPSession rtpSession, int method)
	{
		IAuthenticateSIP authHandler = null;

		if (rtpSession == null)
			return null;

		rtpSession.getLastAuthenticateMethod();
		int authType = 1;

		rtpSession.setLastAuthenticateMethod(authType);
		switch (authType)
		{
			case 1:
				authHandler = (IAuthenticateSIP)rtpSession.getAuthenticatePlayHandler();
				break;
			case 2:
				authHandler = (IAuthenticateSIP)rtpSession.getAuthenticatePublishHandler();
				break;
			default:
				break;
		}
		return authHandler;
	}
}
