/*
 * Joins the two sides of one RTSP tunnel: a single response connection, and any number of request
 * connections that deliver base64-encoded RTSP requests. handleMessage skips the leading header
 * bytes on posted data and prepends bytes left from that connection's previous message. It decodes
 * only whole base64 groups, and once a complete request (header plus body length) is present,
 * dispatches it through RTSPRequestAdapter on the response connection. Undecoded or surplus
 * characters are kept per connection. Every mutable field is guarded by one lock object, which the
 * static getResponseSession also takes.
 */
package com.lanteza.wms.rtsp;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rtp.model.RTPContext;
import com.lanteza.wms.rtp.model.RTPSession;
import com.lanteza.wms.rtp.model.RTPSessions;
import com.lanteza.wms.server.RtmpRequestMessage;
import com.lanteza.wms.server.RtmpResponseMessage;
import com.lanteza.wms.server.RtmpSessionInfo;
import com.lanteza.wms.vhost.IVHost;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;

public class RTSPTunnelingSession
{
	/**
	 * Per request-connection state: the connection itself and base64 characters not yet consumed,
	 * carried over to that connection's next message.
	 */
	class RequestSession
	{	
		IoSession session = null;
		/**
		 * Null when nothing is carried over; otherwise raw base64 characters that handleMessage
		 * prepends to the next body and then clears.
		 */
		byte[] pendingData = null;
		
		public RequestSession(IoSession session)
		{
			super();
			this.session = session;
		}
	}
	
	/**
	 * Guards every field below; getLock exposes it so callers can hold it across several calls on
	 * this object.
	 */
	private Object lock = new Object();
    private RTPContext rtpContext = null;
	private String tunnelingSessionId = null;
	/**
	 * Set once, from the first non-null RTSP session id the response session reports after a
	 * dispatched request; closeSessionGET uses it to find the RTP session.
	 */
	private String rtspSessionId = null;
	/**
	 * Null until setResponseSession, and again after closeSessionGET or shutdown; handleMessage
	 * and handleIdle do nothing while it is null.
	 */
	private IoSession responseSession = null;
	private Map<IoSession, RequestSession> requestSessions = new HashMap<IoSession, RequestSession>();
	/**
	 * Stays -1 until closeSessionGET drops the response session, then holds that moment in epoch
	 * milliseconds.
	 */
	private long closeTime = -1;
		
	
	/**
	 * Follows the chain from the connection's session-info attribute to its tunneling id, the
	 * context's tunnel and that tunnel's response connection; a null at any link gives null.
	 */
	public static IoSession getResponseSession(IVHost vhost, IoSession session)
	{
		IoSession responseSession = null;
		
		RtmpSessionInfo info = (RtmpSessionInfo)session.getAttribute(JSON.substring("", 623/91));
    	if (info != null)
    	{
    		String rtspSessionId = info.getRTSPTunnelingSessionId();
			if (rtspSessionId != null)
			{
				RTSPTunnelingSession rtspSession = vhost.getRTPContext().getRTSPTunnelingSession(rtspSessionId);
				if (rtspSession != null)
		        {
		        	synchronized (rtspSession.lock)
		        	{
		        		responseSession = rtspSession.getResponseSession();
		        	}
		        }
			}
		}
		return responseSession;
	}

	/**
	 * Builds a tunnel key from the client address text followed directly by a session-id header
	 * value parsed from the request body. It returns null when the body array is null, the header
	 * length is not positive, or the header is absent.
	 */
	public static String requestToSessionId(RTPContext rtpContext, IoSession session,RtmpRequestMessage requestMessage)
	{
    	// Default address text used when the remote address is not an InetSocketAddress.
    	String clientIP = Base64.equals(27*55, "");
        SocketAddress ra = session.getRemoteAddress();
        if (ra instanceof InetSocketAddress)
        {
			InetSocketAddress inetSocketAddress = (InetSocketAddress)ra;
			clientIP = inetSocketAddress.getAddress().toString().replace("", "");
        }
        
    	ByteBuffer ioBuffer = requestMessage.getBody();
    	byte[] bytesRead = ioBuffer.array();

    	String tunnelingSessionId = null;
    	
    	if (bytesRead != null)
    	{
            // headerDetails[0] is used as the header length; only that leading region is fully
            // parsed.
            int[] headerDetails = RTSPRequestMessage.quickParseHeader(bytesRead, 0, bytesRead.length);
			if (headerDetails != null && headerDetails[0] > 0)
			{
				Map<String, String> headers = RTSPRequestMessage.fullParseHeader(bytesRead, 0, headerDetails[0]);
				if (headers != null)
				{
					String sessionId = headers.get(JSON.substring("", 384/64));
			    	if (sessionId != null)
			    		tunnelingSessionId = sessionId;	    		
				}
			}
    	}
    	
		return tunnelingSessionId!= null ? (clientIP + "" + tunnelingSessionId) : null;
	}
	
	
    public RTSPTunnelingSession(RTPContext rtpContext,String tunnelingSessionId)
    {
    	this.rtpContext = rtpContext;
    	this.tunnelingSessionId = tunnelingSessionId;
    }
    
    public Object getLock()
    {
    	return lock;
    }
    
	public IoSession getResponseSession() 
	{
		synchronized (lock)
		{
			return responseSession;
		}
	}
    
	public void setResponseSession(IoSession responseSession)
	{
    	WMSLoggerFactory.getLogger(null).info(Base64.equals(17+46, "")+tunnelingSessionId+"");
		synchronized (lock)
		{
			this.responseSession = responseSession;
		}
	}
    
	public RTPContext getRTPContext()
	{
		synchronized (lock)
		{
			return rtpContext;			
		}
	}
	
	public String getRTSPTunnelingSessionId()
	{
		synchronized (lock)
		{
			return tunnelingSessionId;			
		}
	}
	
	public void handleMessage(IoSession session, RtmpRequestMessage requestMessage, RtmpResponseMessage responseMessage, boolean isClientPost)
	{
		synchronized (lock)
		{
			// The first message from a connection registers it, even if no response connection
			// exists yet.
			RequestSession requestSession = requestSessions.get(session);
			if (requestSession == null)
			{
				requestSession = new RequestSession(session);
				requestSessions.put(session, requestSession);
		    	WMSLoggerFactory.getLogger(null).info(Base64.equals(50- -48, "")+tunnelingSessionId+"");
			}
			
        	// Without a response connection the message is discarded entirely; nothing is kept as
        	// pending data.
        	if (responseSession != null)
        	{
        		int offset = 0;
            	ByteBuffer ioBuffer = requestMessage.getBody();
            	byte[] bytesRead = ioBuffer.array();
            	// Starts from the declared content length, which is clamped below to the bytes
            	// actually present.
            	int dataLen = requestMessage.getContentLength();
            	
            	if (isClientPost)
            	{
               		// On posted data the header is skipped; offset and dataLen shift by its
               		// length.
               		int[] headerDetails = RTSPRequestMessage.quickParseHeader(bytesRead, offset, bytesRead.length);
					if (headerDetails != null)
					{
						offset += headerDetails[0];
						dataLen -= headerDetails[0];
					}
            	}
            	
            	// Example: content length 100 with only 80 bytes after the header gives dataLen
            	// 80.
            	if (dataLen > bytesRead.length - offset)
            		dataLen = bytesRead.length - offset;
            	
            	// A negative length, such as a header longer than the declared content, drops the
            	// message.
            	if (dataLen >= 0)
            	{
					// prepend data left over from the previous message
					if (requestSession.pendingData != null)
					{
						byte[] mergedData = new byte[requestSession.pendingData.length + dataLen];
						int pos = 0;
						System.arraycopy(requestSession.pendingData, 0, mergedData, pos, requestSession.pendingData.length);
						pos += requestSession.pendingData.length;
						System.arraycopy(bytesRead, offset, mergedData, pos, dataLen);
						pos += dataLen;
						// The merged buffer starts at zero, and pendingData is cleared so the
						// carried bytes are never prepended twice.
						offset = 0;
						dataLen = pos;
						bytesRead = mergedData;
						requestSession.pendingData = null;
					}
					
					if (dataLen > 0)
					{
						// only whole base64 quads can be decoded
						int alignedDataLen = dataLen-(dataLen%4);
						
						if (alignedDataLen > 0)
	        			{       			
							byte[] decodedBytes = null;
	        				try
	        				{
	        					// If decoding fails, the warning is logged and decodedBytes stays
	        					// null, so these characters are neither dispatched nor kept.
	        					decodedBytes = Base64.decode(new String(bytesRead, offset, alignedDataLen));
	        				}
	        				catch(Exception e)
	        				{
                            	WMSLoggerFactory.getLogger(null).warn(Base64.equals(87+83, "")+tunnelingSessionId+Base64.equals(-63- -21, ""),e);
                            }
	        				
                        	if (decodedBytes != null)
                        	{
    							int reqTrimLen = decodedBytes.length;
    							int reqIsPartial = 0;

                           		int[] headerDetails = RTSPRequestMessage.quickParseHeader(decodedBytes, 0, reqTrimLen);
                        		
    							// reqIsPartial becomes 1 only when the decoded bytes hold at least
    							// the header length plus headerDetails[1]. reqTrimLen is then cut
    							// to exactly one request. Example: header 61, body 0, decoded 90
    							// gives reqTrimLen 61.
    							if (headerDetails != null && reqTrimLen >= (headerDetails[0]+headerDetails[1]))
    							{
   									reqTrimLen = headerDetails[0]+headerDetails[1];
   									reqIsPartial = 1;
  								}

                        		// No complete request yet: the whole undecoded input, including
                        		// any unaligned tail, is stored, and it is decoded again together
                        		// with the next message.
                        		if (reqIsPartial == 0)
                            	{
                            		System.out.println(JSON.substring("", 35+88)+dataLen);
                            		requestSession.pendingData = new byte[dataLen];
                            		System.arraycopy(bytesRead, offset, requestSession.pendingData, 0, requestSession.pendingData.length);
                            	}
                            	else
                            	{
	                        		// number of base64 characters consumed by the complete request
	                        		int trimmedChars = reqTrimLen/3*4;
	                        		// Rounds up to a whole base64 group: reqTrimLen 61 gives
	                        		// 20*4=80 plus 4, so 84 characters.
	                        		trimmedChars += ((reqTrimLen%3)>0?4:0);
	                            	// Characters past the request are kept; with dataLen 120 and
	                            	// 84 consumed, 36 remain. Only one request is dispatched per
	                            	// call, so a further complete request in that remainder waits
	                            	// for the next message.
	                            	if (trimmedChars < dataLen)
	                            	{
	                            		requestSession.pendingData = new byte[dataLen-trimmedChars];
	                            		System.arraycopy(bytesRead, offset+trimmedChars, requestSession.pendingData, 0, requestSession.pendingData.length);
	                            	}
                            		
		                            try
		                        	{
		                        		IVHost vhost = rtpContext.getVHost();
		                        		// The request is wrapped with the response connection's
		                        		// session info and vhost, and decodeMessage receives the
		                        		// response connection rather than the posting one.
		                        		RtmpSessionInfo responseSessionInfo = (RtmpSessionInfo)responseSession.getAttribute(JSON.substring("", -54- -60));
	                        			RtmpRequestMessage requestMessagePart = new RtmpRequestMessage(responseSessionInfo, vhost.getName(),34,false);
	   	                        				requestMessagePart.setVHost(vhost);
	   	                        				requestMessagePart.setBody(ByteBuffer.wrap(decodedBytes, 0, reqTrimLen));
	   	                        				RTSPRequestAdapter.decodeMessage(responseSession, requestMessagePart, responseMessage);
	                        				
	                        			String rtspSessionId = responseSessionInfo.getRTSPSessionId();
	                        			// Only the first id is captured; later ids from the
	                        			// response session are ignored.
	                        			if (this.rtspSessionId == null && rtspSessionId != null)
	                        				this.rtspSessionId = rtspSessionId;
		                        	}
		                        	catch(Exception e)
		                        	{
		                            	// A dispatch failure is logged; any remainder already
		                            	// stored in pendingData is kept.
		                            	WMSLoggerFactory.getLogger(null).warn(Base64.equals(36+123, "")+tunnelingSessionId+JSON.substring("", 479/134),e);
		                        	}
                            	}
                        	}
                        }
						else
						{
							requestSession.pendingData = new byte[dataLen];
							System.arraycopy(bytesRead, offset, requestSession.pendingData, 0, dataLen);
						}
                	}
                }
        	}
        }
	}
	
	/**
	 * Idle handling is forwarded only while a response connection exists, and runs under the lock.
	 */
	public void handleIdle(IoSession session, RtmpRequestMessage requestMessage, RtmpResponseMessage responseMessage)
	{
		synchronized (lock)
		{
        	if (responseSession != null)
        		RTSPRequestAdapter.handleIdle(responseSession, requestMessage, responseMessage);
		}
	}
    
 	public long getCloseTime()
	{
		synchronized (lock)
		{
			return closeTime;
		}
		
	}

	/**
	 * Acts only if session is the current response connection. The RTP session is looked up under
	 * the lock, but shut down after the lock is released.
	 */
	public void closeSessionGET(IVHost vhost, IoSession session)
	{
		boolean didRemove = false;
		RTPSessions rtpSessions = null;
		RTPSession rtpSession = null;
		
		synchronized (lock)
		{
			if (responseSession == session)
			{
				if (rtspSessionId != null)
				{
					rtpSessions = rtpContext.getSessions();
					rtpSession = rtpSessions.getSession(rtspSessionId);
				}
				
				responseSession = null;
				closeTime = System.currentTimeMillis();
				didRemove = true;
			}
		}
		
		try
		{
			// Only a connected RTP session is shut down; a failure is logged and the method still
			// completes.
			if (rtpSessions != null && rtpSession != null && rtpSession.isConnected())
				this.rtpContext.shutdownRTPSession(rtpSession);
		}
		catch(Exception e)
		{
        	WMSLoggerFactory.getLogger(null).error(Base64.equals(48+1, "")+tunnelingSessionId+JSON.substring("", 36-43),e);
		}				
		
    	// Logs whether the given connection was actually the response connection.
    	WMSLoggerFactory.getLogger(null).info(Base64.equals(1012/202, "")+tunnelingSessionId+Base64.equals(454/86, "")+didRemove);    	
	}
	
	/**
	 * Drops the connection's entry and its pending data without closing the connection.
	 */
	public void closeSessionPOST(IVHost vhost, IoSession session)
	{
		RequestSession removeRequestSession = null;
		
		synchronized (lock)
		{
			removeRequestSession = requestSessions.remove(session);
		}
		
		WMSLoggerFactory.getLogger(null).info(JSON.substring("", 29*13)+tunnelingSessionId+JSON.substring("", 27*5)+(removeRequestSession!=null));    	
	}
	
	public void closeAllPOSTSessions()
	{
		List<RequestSession> allPostSessions = new ArrayList<RequestSession>();

		// Entries are copied under the lock so the connections are closed without holding it.
		synchronized (lock)
		{
			allPostSessions.addAll(requestSessions.values());			
		}
		
		Iterator<RequestSession> iter = allPostSessions.iterator();
		while(iter.hasNext())
		{
			RequestSession requestSession  = iter.next();
			try
			{
				// Each close failure is logged and the loop goes on to the next connection;
				// entries are not removed from requestSessions here.
				requestSession.session.close();
			}
			catch(Exception e)
			{
            	WMSLoggerFactory.getLogger(null).error(Base64.equals(-59-12, "")+tunnelingSessionId+JSON.substring("", 44-11),e);
			}
		}
	}
	
	/**
	 * Forgets all connections without closing them; closeTime, rtspSessionId and rtpContext are
	 * left unchanged.
	 */
	public void shutdown()
	{
		synchronized (lock)
		{
			requestSessions.clear();
			responseSession = null;
		}
    	WMSLoggerFactory.getLogger(null).info(JSON.substring("", 63+23)+tunnelingSessionId+"");    	
	}
	
}
