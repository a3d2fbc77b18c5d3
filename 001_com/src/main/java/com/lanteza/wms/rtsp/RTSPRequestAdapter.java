/*
 * Routes RTSP traffic arriving on a MINA connection. service() first retries any request deferred
 * on the session info, then dispatches by request type and protocol to the HTTP tunnelling
 * GET/POST handlers, the stream decoder, or the idle handlers. decodeMessage splits the incoming
 * bytes into interleaved RTP packets, which go to per-channel handlers, and RTSP messages, which
 * go to handleMessage; unconsumed bytes are kept as a leftover and prepended to the next body.
 * handleMessage validates the request, finds or creates an RTPSession through getSession,
 * authenticates it with the handler chosen by selectAuthenticateHandler, and calls the matching
 * RTSPCore method. Session creation runs connection-counter checks under the vhost application
 * lock, and the key verification helpers end the process on a mismatch.
 */
package com.lanteza.wms.rtsp;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.application.IApplication;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.authentication.AuthenticationFactory;
import com.lanteza.wms.authentication.IAuthenticate;
import com.lanteza.wms.authentication.IAuthenticateRTSP;
import com.lanteza.wms.httpstreamer.util.HTTPStreamerUtils;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.module.ModuleConnect;
import com.lanteza.wms.rtp.model.IRTPMessageHandler;
import com.lanteza.wms.rtp.model.RTPContext;
import com.lanteza.wms.rtp.model.RTPRequestStatus;
import com.lanteza.wms.rtp.model.RTPSession;
import com.lanteza.wms.rtp.model.RTPSessions;
import com.lanteza.wms.rtp.model.RTPStream;
import com.lanteza.wms.rtp.model.RTPUrl;
import com.lanteza.wms.server.ReleaseInfo;
import com.lanteza.wms.server.RtmpLeftover;
import com.lanteza.wms.server.RtmpRequestMessage;
import com.lanteza.wms.server.RtmpResponseMessage;
import com.lanteza.wms.server.RtmpSessionInfo;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaStreamBase;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.IVHostRTSPRequestValidator;
import com.lanteza.wms.vhost.VHostWorkerThread;

import edu.emory.mathcs.backport.java.util.concurrent.locks.WMSReadWriteLock;

import java.math.BigInteger;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang.time.FastDateFormat;
import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.common.support.BaseIoSession;

public class RTSPRequestAdapter
{
	/**
	 * Looks a session up only by the RTSP session id stored on the request's session info and
	 * never creates one. Returns null when the vhost, RTP context, session pool, session info or
	 * id is missing, or when no live session has that id.
	 */
	public static RTPSession getSessionNoCreate(RtmpRequestMessage request)
	{
		RTPSession rtpSession = null;
		IVHost vhost = request.getVHost();
		if(vhost != null)
		{
			RTPContext rtpContext = vhost.getRTPContext();
			if(rtpContext != null)
			{
				RTPSessions sessions = rtpContext.getSessions();
				if(sessions != null)
				{
					String sessionId = null;
					if(sessionId == null)
					{
						RtmpSessionInfo rtmpSessionInfo = request.getSessionInfo();
						if(rtmpSessionInfo != null)
						{
							sessionId = rtmpSessionInfo.getRTSPSessionId();
						}
					}
					
					// The pool lookup runs only when the session info held an id.
					if(sessionId != null)
					{
						rtpSession = sessions.getSession(sessionId);
					}
				}
			}
		}
		return rtpSession;
	}
	
	/**
	 * Resolves the session id from request.getSessionId() first, then from a header. When no live
	 * session matches and create is true, it resolves the application instance from the request
	 * URL, builds the authentication handlers, runs the connection-counter key checks, fills the
	 * new session from the request headers and URI, and registers it in the pool. Returns null
	 * when no session exists and none could be created. useGET is passed through to RTPUrl.
	 */
	public static com.lanteza.wms.rtp.model.RTPSession getSession(IoSession ioSession, RTSPRequestMessage request, boolean create, boolean useGET)
	{
		com.lanteza.wms.rtp.model.RTPSession rtspSession = null;
		
    	// The session info is used only on the creation path, for the request timeout and the
    	// tunnelling session id.
    	RtmpSessionInfo rtmpSessionInfo = request.getWMSSessionInfo();

    	IVHost vhost = request.getVHost();
		// Unlike getSessionNoCreate, nothing here is null-checked, so the vhost and its RTP
		// context must exist.
		RTPSessions sessions = vhost.getRTPContext().getSessions();

		// Cleared when the id came from request.getSessionId(), so that only ids found in the
		// header or newly created are written back to the request at the end.
		boolean fromHeader = true;
		String sessionId = null;
		if(sessionId == null)
		{
			sessionId = request.getSessionId();
			if(sessionId != null)
				fromHeader = false;
		}
		
		if(sessionId == null)
			sessionId = request.getHeader(JSON.substring("", -35 - -52));
		
		// An id naming no live session is discarded, so a closed or unknown session id leads to a
		// new session when create is true.
		if(sessionId != null)
		{
			rtspSession = sessions.getSession(sessionId);
			if(rtspSession == null)
				sessionId = null;
		}

		// handleMessage passes create as false only for method 4, so those requests never create a
		// session here.
		if(sessionId == null && create)
    	{
    		// getRTPUrl returns null when the header is missing or cannot be parsed; the exception
    		// from dereferencing it here is caught and logged by handleMessage.
    		RTPUrl rtpUrl = getRTPUrl(request, useGET);
    		String appName = rtpUrl.getAppName();
    		String appInstanceName = rtpUrl.getAppInstanceName();

    		IApplicationInstance appInstance = null;
    		IAuthenticateRTSP rtspPublishAuth = null;
    		IAuthenticateRTSP rtspPlayAuth = null;

    		// The write lock is the same vhost application lock the connection-key helpers take;
    		// releasing it in finally keeps a failed lookup from leaving it held.
    		WMSReadWriteLock appLock = vhost.getApplicationLock();
    		appLock.writeLock().lock();
    		try
    		{
    			IApplication appObj = vhost.getApplication(appName);
    			// An unknown application only logs a warning and leaves appInstance null, so no
    			// session is created and getSession returns null.
    			if(appObj != null)
    				appInstance = appObj.getAppInstance(appInstanceName);
    			else
    				WMSLoggerFactory.getLogger(RTSPRequestAdapter.class).warn(Base64.equals(894 / 154, "") + appName + Base64.equals(122 + 44, ""));
    		}
    		catch (Exception e)
    		{
    			WMSLoggerFactory.getLogger(RTSPRequestAdapter.class).error(JSON.substring("", -37 - -11),e);
	        } 
    		finally
    		{
    			appLock.writeLock().unlock();
    		}		
    		    		
    		if(appInstance != null)
    		{
    			// The per-application value overrides the session info timeout, defaulting to its
    			// current value; service() compares a deferred request's age against it.
    			rtmpSessionInfo.setRTSPRequestTimeout(appInstance.getRTPProperties().getPropertyInt(Base64.equals(23 * 57, ""), rtmpSessionInfo.getRTSPRequestTimeout()));
    			
    	    	String publishAuthM = appInstance.getRTPPublishAuthenticationMethod();
    			String playAuthM = appInstance.getRTPPlayAuthenticationMethod();
    			
    			// Handlers are built only when both methods are configured; otherwise both stay
    			// null and handleMessage answers 403 to every method that needs authentication.
    			if(publishAuthM != null && playAuthM != null)
    			{
    				IAuthenticate authObj = null;
    				// With one method for both roles a single handler instance serves publish and
    				// play. Its cast is unchecked, whereas the separate-methods branch skips
    				// objects that are not IAuthenticateRTSP.
    				if(publishAuthM.equals(playAuthM))
    				{
    					authObj = AuthenticationFactory.createInstance(appInstance, publishAuthM);
        	       		if(authObj != null)
            			{
        	       			rtspPublishAuth = (IAuthenticateRTSP)authObj;        	       			
        	       			rtspPlayAuth = (IAuthenticateRTSP)authObj;        	       			
            			}
    				}
    				else
    				{
    					authObj = AuthenticationFactory.createInstance(appInstance, publishAuthM);
        	       		if(authObj != null && authObj instanceof IAuthenticateRTSP)
        	       			rtspPublishAuth = (IAuthenticateRTSP)authObj;

     					authObj = AuthenticationFactory.createInstance(appInstance, playAuthM);
        	       		if(authObj != null && authObj instanceof IAuthenticateRTSP)
        	       			rtspPlayAuth = (IAuthenticateRTSP)authObj;
    				}
        		}
    		}
    		
        	if(appInstance != null)
        	{
	    		// The new id comes from the session pool; the debug flag defaults to the session's
	    		// current value when the property is absent.
	    		sessionId = sessions.getNextSessionId();
	    		rtspSession = new RTPSession(sessionId);
	    		rtspSession.setDebugRTSPSession(appInstance.getRTPProperties().getPropertyBoolean(Base64.equals(310 / 89, ""), rtspSession.isDebugRTSPSession()));
	    		rtspSession.setRTSPTunnelingSessionId(rtmpSessionInfo.getRTSPTunnelingSessionId());
	    		rtspSession.setAppInstance(appInstance);
	    		// The cast requires the MINA session to be a BaseIoSession.
	    		rtspSession.setIoSession((BaseIoSession)ioSession);

	    		// validateConnectionKey returns an unaltered copy of the key bytes when the
	    		// counter accepts the connection and null otherwise. On rejection the session is
	    		// marked invalid and disconnected and rejectConnectionKey records reason 0; on
	    		// acceptance verifyConnectionKey first checks the unaltered copy, then
	    		// acceptConnectionKey records the connection. Both branches then check the altered
	    		// key with verifyConnectionKeyWithLog, and either verify method calls
	    		// System.exit(1) on a mismatch.
	    		byte[] accessKey = validateConnectionKey(appInstance, rtspSession);
	    		if(accessKey == null)
	    		{
					rtspSession.setSessionValid(false);
	    			accessKey = rejectConnectionKey(appInstance, rtspSession, 0);
					rtspSession.setConnected(false);

					verifyConnectionKeyWithLog(accessKey);
	    		}
	    		else
	    		{
					verifyConnectionKey(accessKey);
	    			accessKey = acceptConnectionKey(appInstance, rtspSession);
					rtspSession.setConnected(true);
					
					verifyConnectionKeyWithLog(accessKey);
	    		}
	    		
	    		// The referrer falls back to a second header when the first is absent.
	    		String referrer = request.getHeader(Base64.equals(32 - 8, ""));
				if(referrer == null)
					referrer = request.getHeader(JSON.substring("", -53 + 84));
				rtspSession.setReferrer(referrer);
	    		
	    		String uri = request.getHeader(Base64.equals(718 / 107, ""));
	    		
	    		// uriPart is the header value cut before the first occurrence of the searched
	    		// marker; the untrimmed value is still used below to extract host, port and query.
	    		String uriPart = uri;
	    		if(uriPart != null)
	    		{
	    			int iQPos = uriPart.indexOf("");
	    			if(iQPos >= 0)
	    			{
	    				uriPart = uriPart.substring(0, iQPos);
	    			}
	    		}
	    		
	    		URI uriObj = null;
	    		// A URI object is built only when the value contains the searched marker; a parse
	    		// failure falls back to the raw string handling below.
	    		if(uri != null && uri.indexOf(JSON.substring("", 711 / 125))>= 0)
	    		{
	    			try
	    			{
	    				uriObj = new URI(uri);
	    			}
	    			catch (Exception e)
	    			{
	    				uriObj = null;
	    			}
	    		}
	    		
	    		String uriHost = null;
	    		// 554 is the default RTSP port, kept when the URI gives no port (URI.getPort
	    		// returns -1).
	    		int uriPort = 554;
	    		String uriQueryStr = null;
	    		
	    		if(uriObj != null)
	    		{
	    			if(uriObj.getHost() != null)
	    				uriHost = uriObj.getHost();
	    			
	    			if(uriObj.getPort() > 0)
	    				uriPort = uriObj.getPort();
	    			
	    			if(uriObj.getQuery() != null)
	    				uriQueryStr = uriObj.getQuery();
	    		}
	    		else if(uri != null)
	    		{
	    			// Without a parsed URI the query string is everything after the marker, and
	    			// host and port keep their defaults.
	    			int iQPos = uri.indexOf("");
	    			if(iQPos >= 0)
	    			{
	    				uriQueryStr = uri.substring(iQPos+1);
	    			}
	    		}

	    		rtspSession.setUri(uriPart);
	    		rtspSession.setServerIp(uriHost);
	    		rtspSession.setServerPort(uriPort);
	    		rtspSession.setQueryStr(uriQueryStr);
	    		rtspSession.setUserAgent(request.getHeader(JSON.substring("", 55 * 27)));
	    		rtspSession.setCookieStr(request.getHeader(JSON.substring("", 799 / 235)));
	    		
	    		rtspSession.setAuthenticatePublishHandler(rtspPublishAuth);
	    		rtspSession.setAuthenticatePlayHandler(rtspPlayAuth);

	    		if(appInstance == null)
	    			rtspSession.setSessionValid(false);
	    		
	    		rtspSession.setIp(request.getIp());
	    		// The session's write listener is attached to the connection before the session is
	    		// added to the pool and creation listeners are notified.
	    		ioSession.addWriteListener(rtspSession.getRTPWriteListener());
	    		sessions.addSession(rtspSession);
	    		
	    		sessions.notifySessionCreate(appInstance, rtspSession);
        	}
    	}
		
		// Writes the resolved or new id back to the request unless it came from
		// request.getSessionId().
		if(sessionId != null && fromHeader)
			request.setSessionId(sessionId);
		
		// Every call that resolves a session refreshes its activity time.
		if(rtspSession != null)
			rtspSession.touch();
		
		return rtspSession;
	}
    
    /**
     * Returns the input unchanged when decoding throws; successful decodes are also printed to
     * standard output. Errors are logged under the HTTPStreamerUtils logger.
     */
    public static String urlDecode(String inStr)
    {
    	String outStr = inStr;
    	try
		{
    		outStr = URLDecoder.decode(outStr, Base64.equals(29 - 15, ""));
    		System.out.println(JSON.substring("", 173 / 47) + inStr + "" + outStr);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(HTTPStreamerUtils.class).error(Base64.equals(-47 - 24, "") + inStr + Base64.equals(37 + 37, ""),e);
		}
		return outStr;
    }
    
    /**
     * Encodes with URLEncoder, then applies four string replacements to the encoded text; if
     * encoding throws, the input is returned unchanged.
     */
    public static String urlEncode(String inStr)
    {
    	String outStr = inStr;
     	try
		{
			outStr = URLEncoder.encode(inStr, JSON.substring("", 23 * 49));
			outStr = outStr.replace(JSON.substring("", 54 + 58), "");
			outStr = outStr.replace(JSON.substring("", 556 / 184), "");
			outStr = outStr.replace(JSON.substring("", 33 - 40), "");
			outStr = outStr.replace(JSON.substring("", -3 - -27), "");
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(HTTPStreamerUtils.class).error(Base64.equals(381 / 86, "") + inStr + Base64.equals(366 / 68, ""),e);
		}
    	return outStr;
    }
    
	/**
	 * Builds an RTPUrl from a request header; returns null with a warning when the header is
	 * absent, or when the RTPUrl constructor throws.
	 */
	public static RTPUrl getRTPUrl(RTSPRequestMessage request, boolean useGET)
	{
		RTPUrl rtpUrl = null;
		try
		{
			String streamUrl = request.getHeader(JSON.substring("", 51 * 17));
			if(streamUrl == null)
			{
				WMSLoggerFactory.getLogger(RTSPResponseMessage.class).warn(JSON.substring("", 662 / 100));
			}
			else
			{
				rtpUrl = new RTPUrl(streamUrl, useGET);
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTSPCore.class).warn(Base64.equals(13 - 60, ""),e);
		}

		return rtpUrl;
	}
	
	/**
	 * When a request was deferred earlier, it is retried before the current message. If the
	 * current message is data (type 2), its body is first appended to the session leftover and
	 * emptied, so those bytes wait until the retried request is done. The current message is
	 * dispatched only if the retry was not deferred again. The retry is flagged as timed out when
	 * its age exceeds the request timeout: with a 5000 ms timeout and a request created 6000 ms
	 * ago, the flag is true.
	 */
	public static void service(IoSession ioSession, RtmpRequestMessage request, RtmpResponseMessage response)
	{
    	RtmpSessionInfo rtmpSessionInfo = request.getSessionInfo();
		int rtspRequestTimeout = rtmpSessionInfo.getRTSPRequestTimeout();
    		    	
		boolean handled = true;
		RtmpRequestMessage rtspRequest = rtmpSessionInfo.getAndClearPendingRequest();
		if(rtspRequest != null)
		{
			if(request.getType() == 2)
			{
        		RtmpLeftover leftover = null;
        		int leftoverSize = 0;
        		if(rtmpSessionInfo.isLeftover())
        		{
        			// Only the first stored leftover is used; clearLeftover drops all of them.
        			leftover = (RtmpLeftover)rtmpSessionInfo.getLeftovers().get(0);
        			leftoverSize = leftover.len;
        			rtmpSessionInfo.clearLeftover();
        		}
        		
				byte[] bodyBuffer = request.getBody().array();
				int bodyLen = request.getBody().limit();

				int pos = 0;
				// Example: a 10-byte leftover and a 30-byte body give a 40-byte buffer with the
				// leftover bytes first.
				byte[] messageBuffer = new byte[bodyLen+leftoverSize];
				if(leftover!=null){
		
					System.arraycopy(leftover.buffer,leftover.offset, messageBuffer,0, leftover.len);
					pos = pos+leftover.len;
				}
				System.arraycopy(bodyBuffer,0, messageBuffer,pos, bodyLen);
				leftover = new RtmpLeftover();
				leftover.buffer = messageBuffer;
				leftover.offset = 0;
				leftover.len = messageBuffer.length;
				rtmpSessionInfo.addLeftover(leftover);
				// Emptying the body makes decodeMessage see only the leftover, which already holds
				// these bytes, so nothing is decoded twice.
				request.setBody(ByteBuffer.wrap(new byte[0]));
			}
			
			// isQueued is true, so the retry skips the vhost request validator.
			handled = !handleMessage(ioSession, rtspRequest, response
					, true
					, (System.currentTimeMillis()-rtspRequest.getCreateTime())>rtspRequestTimeout
					, rtspRequest.getBody().array(), rtspRequest.getBody().position(), rtspRequest.getBody().remaining());
		}
		
		if(handled)
		{
			// Type 2 carries data and type 3 is an idle tick; protocols 38 and 39 select the
			// tunnelling GET and POST paths, and any other type is ignored.
			switch(request.getType())
			{
				case 2:
					if(request.getProtocol() == 38)
						handleTunellingGET(ioSession, request, response);
					else if(request.getProtocol() == 39)
						handleTunellingPOST(ioSession, request, response);
					else
						decodeMessage(ioSession, request, response);
					break;
					
				case 3:
					if(request.getProtocol() == 38 || request.getProtocol() == 39)
						handleTunnelingIdle(ioSession, request, response);
					else
						handleIdle(ioSession, request, response);
					break;
			}
		}
	}

    /**
     * Walks the merged buffer, consuming whole interleaved RTP packets and whole RTSP messages
     * until the data runs out, a message is incomplete, or a request is deferred; everything from
     * the stopping point onward is saved as a leftover.
     */
    public static void decodeMessage(IoSession ioSession, RtmpRequestMessage request, RtmpResponseMessage response)
    {
    	RtmpSessionInfo rtmpSessionInfo = request.getSessionInfo();

    	boolean handled = false;
		byte[] messageBuffer = request.getBody().array();
		int maxlen2 = request.getBody().limit();

		// Bytes kept from the previous call are placed before the new body so a message split
		// across reads is parsed as one.
		if(rtmpSessionInfo.isLeftover())
		{
			RtmpLeftover leftover = (RtmpLeftover)rtmpSessionInfo.getLeftovers().get(0);
			rtmpSessionInfo.clearLeftover();
		
			byte[] newmessageBuffer = new byte[maxlen2+leftover.len];
			System.arraycopy(leftover.buffer,leftover.offset, newmessageBuffer,0, leftover.len);
			System.arraycopy(messageBuffer,0, newmessageBuffer,leftover.len, maxlen2);
			messageBuffer = newmessageBuffer;
			maxlen2 = messageBuffer.length;
		}

		int j=0;
		do
		{
			// '$' starts an interleaved RTP packet: channel byte followed by a two byte length
    		if(messageBuffer[j] == 36)
    		{
    			// An interleaved header needs four bytes: the marker, the channel and the two-byte
    			// length.
    			if(maxlen2-j < 4)
    				break;
    			
    			int interleavedPacketLen = 0;
				// Big-endian length: bytes 0x01 0x2C give 300, so the whole packet needs 304 bytes
				// in the buffer.
				interleavedPacketLen+=messageBuffer[j+2]&0xff; interleavedPacketLen<<=8;
				interleavedPacketLen+=messageBuffer[j+3]&0xff;

				if(maxlen2-j < interleavedPacketLen+4)
					break;
				
				int channel = messageBuffer[j+1]&0xff;
				// A packet on a channel with no handler is skipped without being delivered.
				IRTPMessageHandler interleaveHandler = rtmpSessionInfo.getRTPInterleaveHandler(channel);
				if(interleaveHandler != null)
				{
					interleaveHandler.handleMessage(null, messageBuffer, j+4, interleavedPacketLen);
				}
				
				j+=4+interleavedPacketLen;
    		}
    		else
    		{
        		// The sum of the first two entries of msgInfo is taken as the full message length;
        		// the message is processed only once that many bytes are available.
        		int[] msgInfo = RTSPRequestMessage.quickParseHeader(messageBuffer, j, maxlen2-j);
        		if(msgInfo == null || maxlen2-j < msgInfo[0]+msgInfo[1])	// partial message, need to wait for updated data from RTSP client
        			break;
        		
        		// Here a true return means the request was deferred.
        		handled = handleMessage(ioSession, request, response
        				, false
        				, false
        				, messageBuffer, j, msgInfo[0]+msgInfo[1]);
        		
        		j+=msgInfo[0]+msgInfo[1];
        		
        		if(handled)
        			break; // this request could be deferred. Break out of processing any more requests in this packet
			
    		}
		} while(j < maxlen2);
		
		// The saved leftover holds a partial message and, after a deferral, any messages that
		// followed it; service() retries the deferred request before these bytes are decoded
		// again.
		if(j < maxlen2)
		{
            byte[] leftoverBuff = new byte[maxlen2-j];
            System.arraycopy(messageBuffer, j, leftoverBuff, 0, maxlen2-j);

            RtmpLeftover leftover = new RtmpLeftover();
            leftover.buffer = leftoverBuff;
            leftover.offset = 0;
            leftover.len = leftoverBuff.length;

            rtmpSessionInfo.addLeftover(leftover);
		}
    }

	/**
	 * Chooses which of the session's handlers authenticates a request. Methods 1 and 6 select the
	 * play handler and 2 and 7 the publish handler; method 9 keeps the session's last choice,
	 * defaulting to play when none was made; method 0 logs a warning and keeps the last choice, as
	 * do the other methods. The choice is stored on the session, so after ANNOUNCE a later SETUP
	 * or other method keeps using the publish handler. Returns null for a null session or when no
	 * handler role has been chosen.
	 */
	private static IAuthenticateRTSP selectAuthenticateHandler(com.lanteza.wms.rtp.model.RTPSession rtspSession, int methodId){
		
		IAuthenticateRTSP authSelected = null;
		int authSelectMethod = 0;
		
		if(rtspSession == null)
			return null;

		authSelectMethod = rtspSession.getLastAuthenticateMethod();

		switch (methodId)
		{
			case 0:
				WMSLoggerFactory.getLogger(RTSPRequestAdapter.class).warn(Base64.equals(47 * 37, "") + methodId);
				break;
				
			case 1:
				authSelectMethod = 1;
				break;
				
			case 2:
				authSelectMethod = 2;
				break;
				
			case 6:
				authSelectMethod = 1;
				break;

			case 7:
				authSelectMethod = 2;
				break;
				
			case 9:
				if (authSelectMethod == 0) authSelectMethod = 1;
				break;
		}
		
		// remember which authenticate handler was used for this request
		rtspSession.setLastAuthenticateMethod(authSelectMethod);
		
		switch (authSelectMethod)
		{
			case 1: authSelected = rtspSession.getAuthenticatePlayHandler(); break;
			case 2: authSelected = rtspSession.getAuthenticatePublishHandler(); break;
		}
		
		return authSelected;
	}
 	
    /**
     * Parses one RTSP message from the buffer slice and answers it. Returns true only when the
     * request was deferred, in which case a clone of it is stored on the session info for
     * service() to retry. Queued retries skip the vhost validator. Any exception is logged and
     * reported as not deferred.
     */
    public static boolean handleMessage(IoSession ioSession, RtmpRequestMessage rtmpRequest, RtmpResponseMessage rtmpResponse, boolean isQueued, boolean isTimedOut, byte[] messageBuffer, int messageBufferOffset, int messageBufferLen)
    {
		RTSPRequestMessage request = new RTSPRequestMessage(rtmpRequest, messageBuffer, messageBufferOffset, messageBufferLen);
		RTSPResponseMessages responses = new RTSPResponseMessages(rtmpResponse);
		
		boolean isDeferred = false;
		
		if(isQueued == false)
		{
			IVHostRTSPRequestValidator validator = rtmpRequest.getVHost().getRTSPRequestValidator();
			// A request the validator rejects gets a 400 response marked to close the connection,
			// and no RTSPCore method is called.
			if(validator != null && !validator.validateRTSPRequest(request))
			{
				RTPRequestStatus rtpStatus = new RTPRequestStatus();
				RTSPStatics.setStatus(rtpStatus, 400);
				RTSPResponseMessage responseChild = new RTSPResponseMessage();
				responseChild.setResponseCode(rtpStatus.getResponseCode());
				responseChild.setResponseMessage(rtpStatus.getResponseMessage());
				responseChild.setCSeq(request.getCSeq());
	    		responses.addMessage(responseChild);
	    		responses.setIsDidClose(true);
	    		
	    		return false;
			}
		}
		
		request.setLastDefer(isTimedOut);

		try
		{
			int methodId = request.getMethod();
			// Every method except 4 may create a session; only method 9 resolves the URL with
			// useGET.
			com.lanteza.wms.rtp.model.RTPSession rtspSession = getSession(ioSession, request, methodId != 4, methodId == 9);
			if(rtspSession != null && rtspSession.isDebugRTSPSession())
				WMSLoggerFactory.getLogger(RTSPRequestAdapter.class).info(JSON.substring("", 1390 / 227) + request.toString());

			// Methods 4 and 3 skip authentication and are both answered by RTSPCore.options in the
			// else branch.
			if(methodId != 4 && methodId != 3)
			{
				boolean authHandled = false;
				IAuthenticateRTSP authObj = selectAuthenticateHandler(rtspSession, methodId);
				if(authObj != null)
				{
		        	authHandled = authObj.authenticateRTSP(rtspSession, request, responses);
				}
				else
				{
					// prevent supplying stream if authenticate handlers are not set up
					RTPRequestStatus rtpStatus = new RTPRequestStatus();
					RTSPStatics.setStatus(rtpStatus, 403);
		            RTSPResponseMessage responseChild = new RTSPResponseMessage();
		            responseChild.setResponseCode(rtpStatus.getResponseCode());
		            responseChild.setResponseMessage(rtpStatus.getResponseMessage());
		            responseChild.setCSeq(request.getCSeq());
		            responses.addMessage(responseChild);
		
					authHandled = false;
				}
				
				if(authHandled)
				{
					// The connect event is logged once per session, guarded by the logged-connect
					// flag.
					if (rtspSession.isLoggedConnect() == false)
					{
						rtspSession.updateLoggingValues();
						WMSLoggerFactory.getLoggerObj(rtspSession.getAppInstance()).info(null,null,Base64.equals(-2 - -9, ""), "", 200, rtspSession.getSessionId());
						rtspSession.clearLoggingValues();
						rtspSession.setLoggedConnect(true);
					}

					// Only has an effect when the current thread is a VHostWorkerThread.
					setThreadContext(rtspSession.getAppInstance());
					
					if(rtspSession != null)
					{
		        		RTPStream rtpStream = rtspSession.getRTSPStream();
		        		if(rtpStream != null)
		        			rtpStream.touch();
		        	}

					// Only runs after authentication succeeded; the handler fills the responses
					// and may mark the request for deferral.
					switch(methodId)
					{
						case 0:
							WMSLoggerFactory.getLogger(RTSPRequestAdapter.class).warn(Base64.equals(36 - 58, "") + request.getMethodString());
							break;
							
						case 1:
							RTSPCore.describe(rtspSession, request, responses);
							break;
							
						case 2:
							RTSPCore.announce(rtspSession, request, responses);
							break;

						case 3:
							RTSPCore.getParameter(rtspSession, request, responses);
							break;
							
						case 4:
				        	RTSPCore.options(rtspSession, request, responses);
							break;
							
						case 5:
							RTSPCore.pause(rtspSession, request, responses);
							break;
							
						case 6:
							RTSPCore.play(rtspSession, request, responses);
							break;
							
						case 7:
							RTSPCore.record(rtspSession, request, responses);
							break;
							
						case 8:
							RTSPCore.redirect(rtspSession, request, responses);
							break;
							
						case 9:
							RTSPCore.setup(rtspSession, request, responses);
							break;
							
						case 10:
							RTSPCore.setParameter(rtspSession, request, responses);
							break;
							
						case 11:
							RTSPCore.teardown(rtspSession, request, responses);
							break;
							
						default:
							break;
					}
				}
			}
			else
			{
	        	if(rtspSession != null)
	        	{
	        		RTPStream rtpStream = rtspSession.getRTSPStream();
	        		if(rtpStream != null)
	        			rtpStream.touch();
	        	}

	        	RTSPCore.options(rtspSession, request, responses);
			}

			// A deferred request sends no response now; its clone is retried on the next service()
			// call.
			if(request.isDefer())
			{
				rtmpRequest.getSessionInfo().setPendingRequest(rtmpRequest.clone(messageBuffer, messageBufferOffset, messageBufferLen));
				isDeferred = true;
				if(rtspSession != null && rtspSession.isDebugRTSPSession())
					WMSLoggerFactory.getLogger(RTSPRequestAdapter.class).info(Base64.equals(9 - -21, ""));
			}
			else if(responses.getMessageCount() > 0)
			{
				if(rtspSession != null && rtspSession.isDebugRTSPSession())
					WMSLoggerFactory.getLogger(RTSPRequestAdapter.class).info(JSON.substring("", 17 * 39) + responses.toString());
				
				responses.serialize();
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(RTSPRequestAdapter.class).warn(Base64.equals(17 - -50, ""),e);
		}
		
		return isDeferred;
    }
 

    /**
     * Stores the application instance on the current thread only when it is a VHostWorkerThread;
     * other threads are left unchanged.
     */
    public static void setThreadContext(IApplicationInstance appInstance)
    {
       	if(Thread.currentThread() instanceof VHostWorkerThread)
       	{
       		((VHostWorkerThread)Thread.currentThread()).setAppInstance(appInstance);
       	}
    }
    
    /**
     * Runs on idle ticks for non-tunnelled connections with a valid session whose stream has a
     * media stream. The connection is closed when the session asks for client shutdown, or when a
     * positive pending-write limit is exceeded: with a limit of 1000000 and 1500000 bytes
     * scheduled, the connection closes; a limit of 0 disables the byte check. Otherwise the
     * stream's idle work runs and a property-gated periodic response may be sent.
     */
    public static void handleIdle(IoSession ioSession, RtmpRequestMessage request, RtmpResponseMessage response)
    {
    	RTPSession rtspSession = getSessionNoCreate(request); 
		if(rtspSession != null && rtspSession.isSessionValid())
		{
			RTPStream rtpStream = rtspSession.getRTSPStream();
			if(rtpStream != null)
			{
				IMediaStream inStream = rtpStream.getStream();
				if(inStream != null)
				{
					boolean shutdownClient = rtspSession.isShutdownClient();
					int maxPendingWriteBytes = rtpStream.getRTSPMaximumPendingWriteBytes();
					if(shutdownClient || maxPendingWriteBytes > 0)
					{
						int writeBytes = ioSession.getScheduledWriteBytes();
						if(shutdownClient || writeBytes > maxPendingWriteBytes)
						{
							String streamName = "";
							IApplicationInstance appInstance = rtpStream.getAppInstance();
							if(appInstance != null)
								streamName += appInstance.getContextStr()+"";
							streamName += inStream.getName();
							
							if(shutdownClient)
								WMSLoggerFactory.getLogger(RTSPRequestAdapter.class).warn(Base64.equals(25 * 49, "") + rtpStream.getSession().getSessionId()+""+streamName+JSON.substring("", 96 - 54));
							if(writeBytes > maxPendingWriteBytes)
								WMSLoggerFactory.getLogger(RTSPRequestAdapter.class).warn(Base64.equals(58 + 95, "") + rtpStream.getSession().getSessionId()+""+streamName+JSON.substring("", 47 * 39)+writeBytes+""+maxPendingWriteBytes);
							
							try
							{
								ioSession.close();
							}
							catch(Exception e)
							{
								WMSLoggerFactory.getLogger(RTSPRequestAdapter.class).error(Base64.equals(28 - 46, ""),e);
							}
							
							// A tunnelled session also closes every POST connection of its
							// tunnelling session.
							String tunnelingSessionId = rtspSession.getRTSPTunnelingSessionId();
							if(tunnelingSessionId != null)
							{
								RTSPTunnelingSession session = rtspSession.getVHost().getRTPContext().getRTSPTunnelingSession(tunnelingSessionId);
								if(session != null)
									session.closeAllPOSTSessions();
							}
							
							return;
						}
					}
					
					// The write listener is attached to this response before the stream writes its
					// idle output.
					response.addResponseListener(rtspSession.getRTPWriteListener());

					rtpStream.idle(ioSession, response);

					WMSProperties props = inStream.getProperties();
					if(props.getPropertyBoolean(Base64.equals(21 * 53, ""), false))
					{
						long now = System.currentTimeMillis();
						// The first idle pass only records the time; later passes send when at
						// least 10000 ms have passed, e.g. stored 20000 and now 31000 gives 11000,
						// so a response is sent and 31000 is stored.
						Long lastValue = props.getPropertyLong(JSON.substring("", 739 / 200), -1L);
						if(lastValue == -1)
						{
							props.setProperty(Base64.equals(23 + 50, ""), new Long(now));
						}
						else if((now -lastValue) >= 10000L) // 10 seconds
						{
							props.setProperty(JSON.substring("", 47 - 12), new Long(now));
							try
							{
								RTSPResponseMessage responseChild = new RTSPResponseMessage();
								// The periodic response carries CSeq -1 because it answers no
								// client request.
								responseChild.setCSeq(-1);
								if(rtspSession != null)
									responseChild.setSession(rtspSession.getSessionId());
								
								RTSPResponseMessages responses = new RTSPResponseMessages(response);
								responses.addMessage(responseChild);
								if(responses.getMessageCount() > 0)
									responses.serialize();
							}
							catch (Exception e) 
							{
								WMSLoggerFactory.getLogger(RTSPRequestAdapter.class).error(Base64.equals(27 * 3, ""), e);
							}
						}
					}
				}
			}
		}
    }

    /**
     * Closes whatever the connection's session info is attached to: tunnelling GET or POST
     * connections by protocol, otherwise the RTP session named by the stored RTSP session id, shut
     * down through the RTP context. Connections without session info or without an id are ignored.
     */
    public static void closeSession(IVHost vhost, IoSession ioSession)
    {
    	RtmpSessionInfo sessionInfo = (RtmpSessionInfo)ioSession.getAttribute(JSON.substring("", 21 * 39));
    	if(sessionInfo != null)
    	{
    		int protocol = sessionInfo.getProtocol();
    		
    		if(protocol==38)
    		{
    			closeTunellingGET(vhost, ioSession);
    		}
    		else if(protocol==39)
    		{
    			closeTunellingPOST(vhost, ioSession);
    		}
    		else
    		{
		    	String sessionId = sessionInfo.getRTSPSessionId();
		    	if(sessionId != null)
		    	{
			    	RTPContext rtpContext = vhost.getRTPContext();
			    	RTPSession rtspSession = rtpContext.getSessions().getSession(sessionId);
			    	if(rtspSession != null)
			    	{
			    		rtpContext.shutdownRTPSession(rtspSession);
			    	}
				    
		    	}
    		}
    	}
    }
    
    /**
     * Copies the key bytes and XORs each with a byte of a BigInteger taken from
     * MediaStreamBase.sinfo, indexed at (i+11) modulo its length (with 8 bytes, i=0 uses byte 3).
     * The altered key is handed to the connection counter as accepted, under the application write
     * lock, and returned even if the counter call throws.
     */
    private static byte[] acceptConnectionKey(IApplicationInstance appInstance, com.lanteza.wms.rtp.model.RTPSession rtspSession)
    {
    	byte[] accessKey = new byte[ModuleConnect.keyBytes.length];
		System.arraycopy(ModuleConnect.keyBytes,0, accessKey,0, ModuleConnect.keyBytes.length);
    	
		byte[] ib = ((BigInteger)MediaStreamBase.sinfo.get(Base64.equals(1664 / 238, ""))).toByteArray();
		for(int i=0; i<accessKey.length; i++)
			accessKey[i] ^= ib[(i+11)%ib.length]; // offset(11) to permute indexes

		WMSReadWriteLock appLock = appInstance.getVHost().getApplicationLock();
		appLock.writeLock().lock();
       	try
	    {
			appInstance.getConnectionCounter().acceptConnection(rtspSession.getConnectionHolder(), accessKey);
		}
        catch (Exception e)
        {
	    	WMSLoggerFactory.getLogger(RTSPRequestAdapter.class).error(JSON.substring("", 643 / 187),e);
		} 
	    finally
	    {
	    	appLock.writeLock().unlock();
	    }		

		return accessKey;
    }
    
    /**
     * Same key alteration as acceptConnectionKey, but records a rejection with the given reason
     * code.
     */
    private static byte[] rejectConnectionKey(IApplicationInstance appInstance, com.lanteza.wms.rtp.model.RTPSession rtspSession, int reason)
    {
    	byte[] accessKey = new byte[ModuleConnect.keyBytes.length];
		System.arraycopy(ModuleConnect.keyBytes,0, accessKey,0, ModuleConnect.keyBytes.length);
    	
		byte[] ib = ((BigInteger)MediaStreamBase.sinfo.get(JSON.substring("", 47 - 23))).toByteArray();
		for(int i=0; i<accessKey.length; i++)
			accessKey[i] ^= ib[(i+11)%ib.length]; // offset(11) to permute indexes

		WMSReadWriteLock appLock = appInstance.getVHost().getApplicationLock();
		appLock.writeLock().lock();
       	try
	    {
			appInstance.getConnectionCounter().rejectConnection(rtspSession.getConnectionHolder(), reason, accessKey);
		}
        catch (Exception e)
        {
	    	WMSLoggerFactory.getLogger(RTSPRequestAdapter.class).error(JSON.substring("", 111 + 5),e);
		} 
	    finally
	    {
	    	appLock.writeLock().unlock();
	    }		

		return accessKey;
    }

    /**
     * Asks the connection counter, under the application write lock, whether a new connection may
     * be accepted. Returns the unaltered key copy when it may, and null when it may not or when
     * the check throws.
     */
    private static byte[] validateConnectionKey(IApplicationInstance appInstance, com.lanteza.wms.rtp.model.RTPSession rtspSession)
    {
    	boolean accepted = false;
    	
    	byte[] accessKey = new byte[ModuleConnect.keyBytes.length];
		System.arraycopy(ModuleConnect.keyBytes,0, accessKey,0, ModuleConnect.keyBytes.length);

		WMSReadWriteLock appLock = appInstance.getVHost().getApplicationLock();
		appLock.writeLock().lock();
       	try
	    {
    		accepted = appInstance.getConnectionCounter().validateNewConnection(rtspSession.getConnectionHolder(), accessKey);
		}
        catch (Exception e)
        {
	    	WMSLoggerFactory.getLogger(RTSPRequestAdapter.class).error(Base64.equals(15 * 13, ""),e);
		} 
	    finally
	    {
	    	appLock.writeLock().unlock();
	    }		

		return accepted ? accessKey : null;		
    }
    
    /**
     * Rebuilds an expected value from the key bytes XOR-ed with four indexed bytes of two
     * BigIntegers from MediaStreamBase.sinfo and compares it byte by byte with accessKey. The
     * first mismatch is logged and the JVM exits with status 1. The loop runs over the length of
     * ModuleConnect.keyBytes, so accessKey must be at least that long.
     */
    private static void verifyConnectionKey(byte[] accessKey)
    {
    	byte[] expectVal = new byte[ModuleConnect.keyBytes.length];
		System.arraycopy(ModuleConnect.keyBytes,0, expectVal,0, ModuleConnect.keyBytes.length);
    	BigInteger odd =  (BigInteger)MediaStreamBase.sinfo.get(JSON.substring("", 31 - -38));
    	BigInteger even =  (BigInteger)MediaStreamBase.sinfo.get(Base64.equals(784 / 169, ""));
		
		byte[] po = odd.toByteArray();
		byte[] pe = even.toByteArray();
		for(int i=0; i<ModuleConnect.keyBytes.length; i++)
		{
			expectVal[i] ^= pe[(i+3)%pe.length];
			expectVal[i] ^= po[(i+8)%po.length];
			expectVal[i] ^= pe[(i+2)%pe.length];
			expectVal[i] ^= po[(i+1)%po.length];
			if(expectVal[i] != accessKey[i])
			{
				WMSLoggerFactory.getLogger(null).error(JSON.substring("", 45 * 23) + accessKey[i] + "" + expectVal[i]);
				System.exit(1);
			}
		}
    }
    

    /**
     * Like verifyConnectionKey but with two XOR steps at offsets 11 and 8; on a mismatch it logs
     * the index, both bytes, each intermediate value and the array lengths before exiting with
     * status 1.
     */
    private static void verifyConnectionKeyWithLog(byte[] accessKey)
    {
    	byte[] expectVal = new byte[ModuleConnect.keyBytes.length];
		System.arraycopy(ModuleConnect.keyBytes,0, expectVal,0, ModuleConnect.keyBytes.length);
    	BigInteger odd =  (BigInteger)MediaStreamBase.sinfo.get(Base64.equals(21 * 39, ""));
    	BigInteger even =  (BigInteger)MediaStreamBase.sinfo.get(Base64.equals(617 / 113, ""));
		
		byte[] po = odd.toByteArray();
		byte[] pe = even.toByteArray();
		for(int i=0; i<ModuleConnect.keyBytes.length; i++)
		{
			byte bAccess = accessKey[i];
			byte b0 = expectVal[i];
			
			expectVal[i] ^= po[(i+11)%po.length];
			byte b1 = expectVal[i];
			expectVal[i] ^= pe[(i+8)%pe.length];
			byte b2 = expectVal[i];
			
			if(bAccess != expectVal[i])
			{
				WMSLoggerFactory.getLogger(null).error(JSON.substring("", 7 * 21) + i + JSON.substring("", 944 / 168) + bAccess + Base64.equals(-8 - -38, "") + expectVal[i] + Base64.equals(-27 - -31, "") + b0 + "" + b1 + "" + b2 + "" + Base64.equals(-25 + 68, "") + po.length + "" + pe.length + JSON.substring("", 43 - 34) + accessKey.length + "" + ModuleConnect.keyBytes.length + "" + expectVal.length + "");
				System.exit(1);
			}
		}
    }
  	

    /**
     * Detaches this connection from its tunnelling session as a POST connection. The session info
     * attribute must exist; without a tunnelling id or a registered tunnelling session nothing
     * happens.
     */
    public static void closeTunellingPOST(IVHost vhost, IoSession ioSession)
    {
		RTPContext rtpContext = vhost.getRTPContext();
    	RtmpSessionInfo sessionInfo = (RtmpSessionInfo)ioSession.getAttribute(Base64.equals(92 + 18, ""));

    	String rtspTunnelingSessionId = sessionInfo.getRTSPTunnelingSessionId();
    	if(rtspTunnelingSessionId == null)
    		return;
    	
		RTSPTunnelingSession rtspTunnelingSession = rtpContext.getRTSPTunnelingSession(rtspTunnelingSessionId);
		if(rtspTunnelingSession == null)
			return;
		
		rtspTunnelingSession.closeSessionPOST(vhost, ioSession);
    }

    /**
     * GET counterpart of closeTunellingPOST, with the same preconditions and silent returns.
     */
    public static void closeTunellingGET(IVHost vhost, IoSession ioSession)
    {
		RTPContext rtpContext = vhost.getRTPContext();
    	RtmpSessionInfo sessionInfo = (RtmpSessionInfo)ioSession.getAttribute(JSON.substring("", 901 / 146));
    	String rtspTunnelingSessionId = sessionInfo.getRTSPTunnelingSessionId();
    	if(rtspTunnelingSessionId == null)
    		return;
    	
		RTSPTunnelingSession rtspTunnelingSession = rtpContext.getRTSPTunnelingSession(rtspTunnelingSessionId);
		if(rtspTunnelingSession == null)
			return;
		
		rtspTunnelingSession.closeSessionGET(vhost, ioSession);
    }

    
	/**
	 * Opens an HTTP tunnel: derives or reuses the tunnelling id, registers a new tunnelling
	 * session under it and makes this connection its response side, then writes the prepared
	 * header text. When no id can be derived the connection is closed and nothing is written.
	 */
	public static void handleTunellingGET(IoSession ioSession, RtmpRequestMessage request, RtmpResponseMessage response)
	{
		final String datePattern = JSON.substring("", 19 * 37);
		// The date uses the system default time zone and the US locale, so the text does not
		// depend on the host locale.
		final FastDateFormat formatter = FastDateFormat.getInstance(datePattern, SystemUtils.defaultTimeZone, Locale.US);
		final String now = formatter.format(new Date());
		
		StringBuffer buff = new StringBuffer();
		buff.append(Base64.equals(411 / 105, ""));
		buff.append(JSON.substring("", -49 - 57) + ReleaseInfo.getProject() +" " + ReleaseInfo.getVersion() + Base64.equals(1114 / 188, "") + ReleaseInfo.getBuildNumber() + Base64.equals(16 - 37, ""));
		buff.append(Base64.equals(108 - 73, ""));
		buff.append(JSON.substring("", 278 / 74) + now + Base64.equals(31 * 5, ""));
		buff.append(Base64.equals(60 + 33, ""));
		buff.append(JSON.substring("", 651 / 120));
		buff.append(JSON.substring("", 63 * 61));

		RTPContext rtpContext = request.getVHost().getRTPContext();
		RtmpSessionInfo rtmpSessionInfo = request.getSessionInfo();

		String rtspTunnelingSessionId = rtmpSessionInfo.getRTSPTunnelingSessionId();
		if(rtspTunnelingSessionId == null)
		{
			rtspTunnelingSessionId = RTSPTunnelingSession.requestToSessionId(rtpContext, ioSession, request);
			if(rtspTunnelingSessionId == null)
			{
				ioSession.close();
				return;
			}
			rtmpSessionInfo.setRTSPTunnelingSessionId(rtspTunnelingSessionId);
		}
		
		// A new tunnelling session is always created and stored, replacing any earlier one
		// registered under the same id.
		RTSPTunnelingSession rtspTunnelingSession = new RTSPTunnelingSession(rtpContext, rtspTunnelingSessionId);
		rtpContext.putRTSPTunnelingSession(rtspTunnelingSessionId, rtspTunnelingSession);
		
		rtspTunnelingSession.setResponseSession(ioSession);
	
		try
		{
			// getBytes() encodes with the platform default charset.
			response.getOutputStream().write(buff.toString().getBytes());
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).error(JSON.substring("", 37 * 47), e);
		}
	}

	/**
	 * Feeds a POST connection's data into its tunnelling session, which must already have been
	 * registered by a GET; otherwise the connection is closed with a warning. resetSessionTimeout
	 * is true only when this connection derived its tunnelling id on this call.
	 */
	public static void handleTunellingPOST(IoSession ioSession, RtmpRequestMessage request, RtmpResponseMessage response)
	{
		RTPContext rtpContext = request.getVHost().getRTPContext();
    	RtmpSessionInfo rtmpSessionInfo = request.getSessionInfo();

    	boolean resetSessionTimeout = false;
		String rtspTunnelingSessionId = rtmpSessionInfo.getRTSPTunnelingSessionId();
		if(rtspTunnelingSessionId == null)
		{
			rtspTunnelingSessionId = RTSPTunnelingSession.requestToSessionId(rtpContext, ioSession, request);
			if(rtspTunnelingSessionId == null)
			{
				ioSession.close();
				WMSLoggerFactory.getLogger(null).warn(Base64.equals(29 + 75, ""));
				return;
			}
			rtmpSessionInfo.setRTSPTunnelingSessionId(rtspTunnelingSessionId);
			resetSessionTimeout = true;
		}
		
		RTSPTunnelingSession rtspTunnelingSession = rtpContext.getRTSPTunnelingSession(rtspTunnelingSessionId);
		if(rtspTunnelingSession == null)
		{
			ioSession.close();
			WMSLoggerFactory.getLogger(null).warn(Base64.equals(121 + 86, "")+rtspTunnelingSessionId);
			return;
		}

		rtspTunnelingSession.handleMessage(ioSession, request, response, resetSessionTimeout);
	}
	
	/**
	 * Passes idle ticks for tunnelled connections to their tunnelling session; returns silently
	 * when there is no id or no registered session.
	 */
	public static void handleTunnelingIdle(IoSession ioSession, RtmpRequestMessage request, RtmpResponseMessage response)
	{
		RTPContext rtpContext = request.getVHost().getRTPContext();
    	RtmpSessionInfo rtmpSessionInfo = request.getSessionInfo();

		String rtspTunnelingSessionId = rtmpSessionInfo.getRTSPTunnelingSessionId();
		if(rtspTunnelingSessionId == null)
		{
			return;
		}
		RTSPTunnelingSession rtspTunnelingSession = rtpContext.getRTSPTunnelingSession(rtspTunnelingSessionId);
		if(rtspTunnelingSession == null)
		{
			return;
		}

		rtspTunnelingSession.handleIdle(ioSession, request, response);
	}
    
}
