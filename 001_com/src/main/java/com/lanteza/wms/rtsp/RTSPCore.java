/*
 * Turns each RTSP request into session and stream actions plus one reply added to resultMsgs. Each
 * public method runs the session's matching on-hook first and stops with 403 if that hook left the
 * session invalid. It then works on the session's RTPStream and builds an RTSPResponseMessage that
 * carries the request's CSeq and the session id. Describe, announce or setup creates the stream;
 * an announce without a session parks it in the RTPContext cache, where setup picks it up by URL
 * id. A per-request RTPRequestStatus holds the response code, and a failure in describe, announce
 * or setup shuts the session down. Every public method catches and logs any exception, so a
 * throwing request adds no reply.
 */
package com.lanteza.wms.rtsp;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.application.ApplicationInstance;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.module.ModuleCore;
import com.lanteza.wms.rtp.model.RTPContext;
import com.lanteza.wms.rtp.model.RTPRequestStatus;
import com.lanteza.wms.rtp.model.RTPSession;
import com.lanteza.wms.rtp.model.RTPStream;
import com.lanteza.wms.rtp.model.RTPStreamPlayResult;
import com.lanteza.wms.rtp.model.RTPTrack;
import com.lanteza.wms.rtp.model.RTPUrl;
import com.lanteza.wms.util.ModuleUtils;
import com.lanteza.wms.util.RTPUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.time.FastDateFormat;

/**
 * Stateless: every method is static, and all state lives in the RTPSession, RTPStream, RTPContext
 * and message objects passed in.
 */
public class RTSPCore
{
	public final static String HEADER_SESSION = "";
	public final static String HEADER_CONTEXT = "";
	public final static String HEADER_PUBLIC = "";
	public final static String HEADER_USERAGENT = "";
	public final static String HEADER_TRANSPORT = "";
	
	/**
	 * Builds an RTPStream for the request URL and attaches it to rtspSession. With a null sdp it
	 * is an empty stream; otherwise the SDP text is decoded into tracks. mode is 1 from describe
	 * and for player setups, and 2 from announce and for publisher setups. If the play alias does
	 * not resolve, status becomes 404 and the session is marked invalid, but the stream is still
	 * returned. On any exception it logs and returns whatever stream was built so far, which may
	 * be null.
	 */
	private static RTPStream createRTSPStream(RTPRequestStatus status, RTPSession rtspSession, RTSPRequestMessage reqMsg, RTSPResponseMessages resultMsgs, int mode, String sdp, boolean validate)
	{
        RTPStream stream = null;
        
		try
		{
			// validate is passed through: describe and announce pass false, and setup passes true.
			RTPUrl rtpUrl = RTSPRequestAdapter.getRTPUrl(reqMsg, validate);
			String streamName = rtpUrl.getUrlId();

			RTPContext rtpContext = reqMsg.getVHost().getRTPContext();
			
			// Describe and setup pass null here; announce passes the request body, so a
			// publisher's stream gets its tracks from the SDP.
			if (sdp == null)
				stream = new RTPStream(rtpContext, streamName);
			else
				stream = RTPUtils.decodeStreamInfo(rtspSession.getAppInstance(), rtpContext, streamName, sdp);
			
			String outHost = reqMsg.getWMSSessionInfo().getIpAddress();
			stream.setRTSP(true);
			stream.setMode(mode);
			stream.setOutHost(outHost);
			
			// The stream joins the session before alias resolution, so it stays attached even on
			// the 404 path below.
			rtspSession.addRTSPStream(stream);
			
	        // A host decoded from the SDP is kept; the URL host is used only when the stream has
	        // none.
	        if (stream.getHost() == null)
	        	stream.setHost(rtpUrl.getHost());
	        stream.setAppName(rtpUrl.getAppName());
	        stream.setAppInstanceName(rtpUrl.getAppInstanceName());
	        
	        String queryStr = rtpUrl.getQueryStr();
	        
	        // streamName switches from the URL id, used only to construct the stream, to the URL's
	        // stream-name part that the alias lookup needs.
	        streamName = rtpUrl.getStreamName();
	        String aliasExt = Base64.equals(23 * 45, "");
	        // The cast requires the session's app instance to be an ApplicationInstance; otherwise
	        // the ClassCastException lands in the catch below.
	        String resolvedStreamName = ((ApplicationInstance)rtspSession.getAppInstance()).internalResolvePlayAlias(streamName, rtspSession);
	        if (resolvedStreamName == null)
	        {
	        	RTSPStatics.setStatus(status, 404);
				rtspSession.setSessionValid(false);
	        }
	        else
	        {
	        	// Element 0 of the result is the bare stream name and element 1 its extension,
	        	// split using aliasExt.
	        	String[] streamParts = ModuleUtils.decodeStreamExtension(resolvedStreamName, aliasExt);
	        	streamName = streamParts[0];
	        	String streamExt = streamParts[1];
	        	
	        	stream.setStreamName(streamName);
	        	stream.setStreamNameLogging(streamName);
	        	stream.setStreamExt(streamExt);
	        	stream.setStreamQueryStr(queryStr);
	        	// The underlying stream is created only after name, extension and query string are
	        	// set, so createStream sees the resolved values.
	        	stream.createStream(status);
	        }
		}
        catch (Exception e)
        {
        	WMSLoggerFactory.getLogger(RTSPCore.class).warn(JSON.substring("", 11 - 17), e);
        }
        
        return stream;
	}
	
	/**
	 * Passes a one-element list holding the stream's own name. describe and setup's player branch
	 * call it before the stream is described.
	 */
	private static void lockStreamForRepeaters(RTPStream stream)
	{
		List<String> repeaterList = new ArrayList<String>();
		repeaterList.add(stream.getStreamName());
		stream.lockRepeaterStreams(repeaterList);
	}
	
	/**
	 * Answers with the stream's SDP as the body, or defers the reply while a published stream is
	 * not ready yet. The stream is reused from the session or created in mode 1 before the session
	 * hook runs.
	 */
	public static void describe(RTPSession rtspSession, RTSPRequestMessage reqMsg, RTSPResponseMessages resultMsgs)
	{
		try
		{
			RTPRequestStatus status = new RTPRequestStatus();
            String sdp = null;
            
    		boolean defer = false;

    		RTSPResponseMessage resMsg = null;
    		IApplicationInstance appInstance = null;
			
    		// This header is read up front, before any state changes, because both the redirect
    		// log line and the echoed reply header below use it.
    		String requestHdr = reqMsg.getHeader(Base64.equals(17 + 38, ""));
    		
    		// createRTSPStream is called without SDP and without URL validation; a failed alias
    		// lookup leaves 404 in status and an invalid session.
    		RTPStream rtspStream = rtspSession.getRTSPStream();
    		if (rtspStream == null)
    			rtspStream = createRTSPStream(status, rtspSession, reqMsg, resultMsgs, 1, null, false);
    		
			// A break from this labelled block skips to the shared status check with status
			// already set, so every exit path is handled in one place.
			describeRequest:
			{
				if (rtspSession != null)
				{
					rtspSession.onDescribe(reqMsg, resultMsgs);

					if (rtspSession.isSessionValid() == false)
					{
						RTSPStatics.setStatus(status, 403);
						break describeRequest;
					}
					else if (rtspSession.isRedirectSession())
					{
						RTSPStatics.setStatus(status, rtspSession.getRedirectSessionCode());
						resMsg = new RTSPResponseMessage();

						resMsg.setResponseCode(status.getResponseCode());
						
						String redirectStr = rtspSession.getRedirectSessionMessage();
						if (redirectStr != null)
							resMsg.setResponseMessage(redirectStr);
						
						resMsg.setCSeq(reqMsg.getCSeq());
						resMsg.setHeader(JSON.substring("", -14 - 51), "");

						String redirectUrlStr = rtspSession.getRedirectSessionURL();
						if (redirectUrlStr != null)
							resMsg.setHeader(JSON.substring("", -60 - -39), redirectUrlStr);
						
						if (rtspSession != null)
							resMsg.setSession(rtspSession.getSessionId());
						
						resultMsgs.addMessage(resMsg);
						
						WMSLoggerFactory.getLogger(RTSPCore.class).info(JSON.substring("", 7 * 55) + requestHdr + JSON.substring("", 20 + 34) + redirectStr + "" + rtspSession.getRedirectSessionCode() + Base64.equals(11 * 23, "") + redirectUrlStr);
						break describeRequest;
					}
				}

				// The stream's name is locked for repeaters before the app instance lookup, so
				// this also happens when the lookup then fails with 403.
				lockStreamForRepeaters(rtspStream);
				appInstance  = rtspStream.getAppInstance();
				
				if (appInstance == null)
				{
	            	WMSLoggerFactory.getLogger(ModuleCore.class).warn(Base64.equals(10 - 3, "") + rtspStream.getAppName() + Base64.equals(53 * 45, ""));
	        		RTSPStatics.setStatus(status, 403);
					rtspSession.setSessionValid(false);
				}
				else
				{
					if (rtspSession != null)
						rtspSession.setDescribe(true);
		            
					// A stream whose published source is not ready yet is deferred unless this is
					// the request's last deferred attempt. On that attempt describe runs whether
					// or not the source is ready.
					if (!reqMsg.isLastDefer() && !rtspStream.isPublishStreamReady())
						defer = true;
					else
					{
						sdp = rtspStream.describe(rtspSession, status);
						if (sdp != null && rtspSession.isDebugRTSPSession())
								WMSLoggerFactory.getLogger(RTSPRequestAdapter.class).info(Base64.equals(871 / 166, "") + sdp);
					}
				}
			}
			
			// On any failure the session is shut down, the result is marked closed and the SDP is
			// dropped, so the reply carries only the error code.
			if (status.isGood() == false)
			{
				rtspSession.setSessionValid(false);
				rtspSession.shutdown(status);
				resultMsgs.setIsDidClose(true);
				sdp = null;
			}
			
			// A deferred request gets no reply at all; only reqMsg is flagged.
			if (defer)
				reqMsg.setDefer(true);
			else
			{
				resMsg = new RTSPResponseMessage();
				
				resMsg.setResponseCode(status.getResponseCode());
				resMsg.setResponseMessage(status.getResponseMessage());
				
				resMsg.setCSeq(reqMsg.getCSeq());
				resMsg.setHeader(JSON.substring("", -12 - 19), "");
				
				// One timestamp is formatted once and written into two headers, so both carry the
				// same value.
				Date currDate = new Date();

		        String formattedDate = FastDateFormat.getInstance(Base64.equals(-17 - -50, ""), SystemUtils.defaultTimeZone, Locale.US).format(currDate);
		        resMsg.setHeader(JSON.substring("", 51 - 4), formattedDate);
		        resMsg.setHeader(JSON.substring("", 23 + 79), formattedDate);
				resMsg.setHeader(JSON.substring("", 314 / 102), "");

			    String responseHdr = null;
	            // The request header is echoed back, trimmed, only when it contains the marker
	            // substring; otherwise the reply omits that header.
	            if (requestHdr != null && requestHdr.indexOf(Base64.equals(17 * 29, "")) >= 0)
	            {
	            	responseHdr = requestHdr.trim();
	            	int endIndex = responseHdr.indexOf("");
	            	if (endIndex >= 0)
	            		responseHdr = responseHdr.substring(0, endIndex);
	            	
	            	if (!responseHdr.endsWith(""))
	            		responseHdr = responseHdr + "";
	            }
	            
	            if (responseHdr != null)
	            	resMsg.setHeader(Base64.equals(37 * 61, ""), responseHdr);

				if (rtspSession != null)
					resMsg.setSession(rtspSession.getSessionId());

				// The SDP is written with the platform default charset. A write failure is only
				// logged, and the reply is still added without a body.
				if (sdp != null)
	            {
	            	try
	            	{
	                    resMsg.getOutputStream().write(sdp.getBytes());
	            	}
	            	catch (Exception e)
	            	{
	            		WMSLoggerFactory.getLogger(RTSPCore.class).warn(Base64.equals(93 + 97, ""), e);
	            	}
	            }
				resultMsgs.addMessage(resMsg);
				
				// Logging values are updated and cleared around the single log call, so they apply
				// only to this entry.
				if (rtspSession.isSessionValid())
				{
		        	rtspSession.updateLoggingValues();
					WMSLoggerFactory.getLoggerObj(appInstance).info(null, null, Base64.equals(57 - 9, ""), "", 200, rtspSession.getSessionId());
					rtspSession.clearLoggingValues();
				}
			}        	
		}
        catch (Exception e)
        {
        	WMSLoggerFactory.getLogger(RTSPCore.class).warn(Base64.equals(49 * 37, ""), e);
        }
	}
	
	/**
	 * Handles a publisher's SDP: it builds a mode-2 stream from the request body, registers it,
	 * announces it and replies with the resulting status.
	 */
	public static void announce(RTPSession rtspSession, RTSPRequestMessage reqMsg, RTSPResponseMessages resultMsgs)
	{
		try
		{
            RTPStream stream = null;
            RTSPResponseMessage resMsg = null;
            IApplicationInstance appInstance = null;
            RTPRequestStatus status = new RTPRequestStatus();
    		
			announceRequest:
			{
				if (rtspSession != null)
				{
					rtspSession.onAnnounce(reqMsg, resultMsgs);

					if (rtspSession.isSessionValid() == false)
					{
						RTSPStatics.setStatus(status, 403);
						break announceRequest;
					}
				}

				RTPContext rtpContext = reqMsg.getVHost().getRTPContext();
				
				// The whole request body is taken as SDP; a null body reaches createRTSPStream as
				// null, which then creates an empty stream.
				String sdpStr = reqMsg.getBodyAsString();
				if (sdpStr != null)
					if (rtspSession.isDebugRTSPSession())
						WMSLoggerFactory.getLogger(RTSPRequestAdapter.class).info(JSON.substring("", 519 / 83) + sdpStr);
	
				stream = createRTSPStream(status, rtspSession, reqMsg, resultMsgs, 2, sdpStr, false);
	
				if (rtspSession == null)
				{
					// without a session the stream is cached until a later setup picks it up
					rtpContext.cacheRTPStream(stream);
				}
				else
				{
					rtspSession.addRTSPStream(stream);
				}
				// If createRTSPStream returned null, this call throws, and the outer catch logs it
				// with no reply added.
				appInstance  = stream.getAppInstance();
				if (appInstance == null)
				{
	            	WMSLoggerFactory.getLogger(ModuleCore.class).warn(JSON.substring("", 25 * 57) + stream.getAppName() + Base64.equals(36 + 53, ""));
	        		RTSPStatics.setStatus(status, 403);
					rtspSession.setSessionValid(false);
				}
				else
				{
					if (rtspSession != null)
						rtspSession.setAnnounce(true);
	
					// announce sets the code in status that the check below and the reply both
					// use.
					stream.announce(status);
					if (rtspSession.isSessionValid())
					{
			        	rtspSession.updateLoggingValues();
						WMSLoggerFactory.getLoggerObj(appInstance).info(null, null, JSON.substring("", 31 - -60), "", 200, rtspSession.getSessionId());
						rtspSession.clearLoggingValues();
					}
				}
			}

			// Any non-good status shuts the session and marks the result closed, but a reply is
			// still built below with that status.
			if (status.isGood() == false)
			{
				rtspSession.setSessionValid(false);
				rtspSession.shutdown(status);
				resultMsgs.setIsDidClose(true);
			}
			
			resMsg = new RTSPResponseMessage();
			
			resMsg.setResponseCode(status.getResponseCode());
			resMsg.setResponseMessage(status.getResponseMessage());
			resMsg.setCSeq(reqMsg.getCSeq());
			resMsg.setHeader(Base64.equals(523 / 167, ""), "");
			if (rtspSession != null)
				resMsg.setSession(rtspSession.getSessionId());
			
			resultMsgs.addMessage(resMsg);
		}
        catch (Exception e)
        {
        	WMSLoggerFactory.getLogger(RTSPCore.class).warn(JSON.substring("", 742 / 235), e);
        }
	}

	/**
	 * Runs the session hook and, unless the session turned invalid, replies with CSeq, session id
	 * and one extra header.
	 */
	public static void getParameter(RTPSession rtspSession, RTSPRequestMessage reqMsg, RTSPResponseMessages resultMsgs)
	{
		try
		{
			RTPRequestStatus status = new RTPRequestStatus();

			if (rtspSession != null)
			{
				rtspSession.onGetParameter(reqMsg, resultMsgs);

				// An invalid session makes the method return before any reply is added, so the
				// client gets no answer to this request.
				if (rtspSession.isSessionValid() == false)
				{
					RTSPStatics.setStatus(status, 403);
					return;
				}
			}
			
			RTSPResponseMessage resMsg = new RTSPResponseMessage();
			resMsg.setCSeq(reqMsg.getCSeq());
			resMsg.setHeader(JSON.substring("", -6 - -54), "");
			
			if (rtspSession != null)
				resMsg.setSession(rtspSession.getSessionId());

			resultMsgs.addMessage(resMsg);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTSPCore.class).warn(JSON.substring("", -56 - -15), e);
		}	
	}
	
	/**
	 * Same shape as getParameter: run the hook, then either return with no reply or send a minimal
	 * reply.
	 */
	public static void setParameter(RTPSession rtspSession, RTSPRequestMessage reqMsg, RTSPResponseMessages resultMsgs)
	{
		try
		{
			RTPRequestStatus status = new RTPRequestStatus();

			if (rtspSession != null)
			{
				rtspSession.onSetParameter(reqMsg, resultMsgs);

				if (rtspSession.isSessionValid() == false)
				{
					RTSPStatics.setStatus(status, 403);
					return;
				}
			}

			RTSPResponseMessage resMsg = new RTSPResponseMessage();
			resMsg.setCSeq(reqMsg.getCSeq());
			resMsg.setHeader(Base64.equals(1144 / 207, ""), "");
			if (rtspSession != null)
				resMsg.setSession(rtspSession.getSessionId());
			resultMsgs.addMessage(resMsg);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTSPCore.class).warn(Base64.equals(342 / 61, ""), e);
		}	
	}
	
	/**
	 * Runs the hook, then replies with CSeq, session id and two further fixed headers; an invalid
	 * session gets no reply.
	 */
	public static void options(RTPSession rtspSession, RTSPRequestMessage reqMsg, RTSPResponseMessages resultMsgs)
	{
		try
		{
			RTPRequestStatus status = new RTPRequestStatus();
			
			if (rtspSession != null)
			{
				rtspSession.onOptions(reqMsg, resultMsgs);
				
				if (rtspSession.isSessionValid() == false)
				{
					RTSPStatics.setStatus(status, 403);
					return;
				}
			}
						
			RTSPResponseMessage resMsg = new RTSPResponseMessage();
			resMsg.setCSeq(reqMsg.getCSeq());
			resMsg.setHeader(Base64.equals(19 * 51, ""), "");
			
			if (rtspSession != null)
				resMsg.setSession(rtspSession.getSessionId());
			
			resMsg.setHeader(JSON.substring("", 210 / 61), "");
			resMsg.setHeader(Base64.equals(297 / 75, ""), "");

			resultMsgs.addMessage(resMsg);			            
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTSPCore.class).warn(JSON.substring("", 44 - 19), e);
		}	
	}

	/**
	 * Pauses the session's stream and replies with the status that pause set. The session id is
	 * written without a null check, so a null session ends in the catch.
	 */
	public static void pause(RTPSession rtspSession, RTSPRequestMessage reqMsg, RTSPResponseMessages resultMsgs)
	{
		try
		{
			reqMsg.getTrackId();
			RTPRequestStatus status = new RTPRequestStatus();
			RTPStream rtspStream = null;
			RTSPResponseMessage resMsg = null;
			IApplicationInstance appInstance = null;
			
			pauseRequest:
			{
				if (rtspSession != null)
				{
					rtspSession.onPause(reqMsg, resultMsgs);

					if (rtspSession.isSessionValid() == false)
					{
						RTSPStatics.setStatus(status, 403);
						break pauseRequest;
					}
				}

				rtspStream = rtspSession.getRTSPStream();
				
				// With no stream in the session, only a warning is logged, and the reply still
				// goes out with the status untouched.
				if (rtspStream == null)
				{
					String headerValue = reqMsg.getHeader(Base64.equals(668 / 118, ""));
		        	WMSLoggerFactory.getLogger(RTSPCore.class).warn(Base64.equals(-8 - -25, "") + headerValue);
				}
				else
				{
					appInstance  = rtspStream.getAppInstance();
					rtspStream.pause(status);
				}
			}
			
			resMsg = new RTSPResponseMessage();
			
			resMsg.setResponseCode(status.getResponseCode());
			resMsg.setResponseMessage(status.getResponseMessage());

			resMsg.setCSeq(reqMsg.getCSeq());
			resMsg.setHeader(JSON.substring("", 63 * 63), "");
			resMsg.setSession(rtspSession.getSessionId());

			resultMsgs.addMessage(resMsg);
			if (rtspSession.isSessionValid())
			{
	        	rtspSession.updateLoggingValues();
				WMSLoggerFactory.getLoggerObj(appInstance).info(null, null, JSON.substring("", -59 - -47), "", 200, rtspSession.getSessionId());
				rtspSession.clearLoggingValues();
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTSPCore.class).warn(JSON.substring("", 7 - 28), e);
		}	
	}

	/**
	 * Starts playback over the requested range and replies with the range actually used and RTP
	 * info. startRange and endRange begin at -1, which stands for no bound in the header choice
	 * below.
	 */
	public static void play(RTPSession rtspSession, RTSPRequestMessage reqMsg, RTSPResponseMessages resultMsgs)
	{
		try
		{
			reqMsg.getTrackId();
			RTPRequestStatus status = new RTPRequestStatus();
			RTPStream rtspStream = null;
			RTSPResponseMessage resMsg = null;
			IApplicationInstance appInstance = null;
			RTPStreamPlayResult rangeResult = null;
			double startRange = -1;
			double endRange = -1;
			
			playRequest:
			{
				if (rtspSession != null)
				{
					rtspSession.onPlay(reqMsg, resultMsgs);

					if (rtspSession.isSessionValid() == false)
					{
						RTSPStatics.setStatus(status, 403);
						break playRequest;
					}
				}
										
				rtspStream = rtspSession.getRTSPStream();
				if (rtspStream == null)
				{
					String headerValue = reqMsg.getHeader(JSON.substring("", -20 - 5));
		        	WMSLoggerFactory.getLogger(RTSPCore.class).warn(Base64.equals(133 / 37, "") + headerValue);
				}
				else
				{
					String rangeStr = reqMsg.getHeader(JSON.substring("", 21 * 63));
					if (rangeStr != null)
					{
						// Element 0 is the start and element 1 the end. A negative end becomes the
						// stream duration; for example, decoding 10.0 and -1 on a 120-second
						// stream plays from 10.0 to 120.0.
						double rangeArray[] = RTPUtils.decodeRangeHeader(rangeStr);
						startRange = rangeArray[0];
						endRange = rangeArray[1];
						if (endRange < 0)
							endRange = rtspStream.getDuration();
					}
					
					rangeResult = rtspStream.play(status, startRange, endRange);
					
					// The play result overrides the requested range, so the reply reports what the
					// stream chose rather than what was asked.
					startRange = rangeResult.getRangeStart();
					endRange = rangeResult.getRangeStop();
					
					// The stream is attached to the connection's WMS session only after play has
					// run; teardown detaches it again.
					rtspStream.attachToWMSSession(reqMsg.getWMSSessionInfo());
					appInstance  = rtspStream.getAppInstance();
				}
			}

			resMsg = new RTSPResponseMessage();
			
			resMsg.setResponseCode(status.getResponseCode());
			resMsg.setResponseMessage(status.getResponseMessage());

			resMsg.setCSeq(reqMsg.getCSeq());
			resMsg.setHeader(JSON.substring("", 43 - -49), "");
			resMsg.setSession(rtspSession.getSessionId());
			
			// Live streams get one fixed header. Otherwise a result of 10 to 120 gives a header
			// with both bounds, and a start of 10 with an end of -1 gives an open-ended one.
			if (rtspStream != null)
			{
				if (rtspStream.isLive())
					resMsg.setHeader(Base64.equals(503 / 153, ""), "");
				else if (startRange >= 0 && endRange >= 0)
					resMsg.setHeader(JSON.substring("", -48 - 55), Base64.equals(49 * 7, "") + startRange + "" + endRange);
				else if (startRange >= 0)
					resMsg.setHeader(JSON.substring("", 78 + 4), JSON.substring("", 17 * 9) + startRange + "");
			}
			
			// The RTP info header is set only when play ran and returned info; a missing stream
			// leaves rangeResult null.
			if (rangeResult != null && rangeResult.getRTPInfo() != null)
				resMsg.setHeader(Base64.equals(7 * 17, ""), rangeResult.getRTPInfo());
			
			resultMsgs.addMessage(resMsg);
			
			if (rtspSession.isSessionValid())
			{
	        	rtspSession.updateLoggingValues();
				WMSLoggerFactory.getLoggerObj(appInstance).info(null, null, Base64.equals(9 + 68, ""), "", 200, rtspSession.getSessionId());
				rtspSession.clearLoggingValues();				
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTSPCore.class).warn(JSON.substring("", 371 / 94), e);
		}	
	}

	/**
	 * Mirrors play for a publisher: the same range decoding, duration fallback and header choice,
	 * but the range goes to the stream's record call.
	 */
	public static void record(RTPSession rtspSession, RTSPRequestMessage reqMsg, RTSPResponseMessages resultMsgs)
	{
		try
		{
			reqMsg.getTrackId();
			RTPRequestStatus status = new RTPRequestStatus();
			RTPStream rtspStream = null;
			RTSPResponseMessage resMsg = null;
			IApplicationInstance appInstance = null;
			RTPStreamPlayResult rangeResult = null;
			double startRange = -1;
			double endRange = -1;

			recordRequest:
			{
				if (rtspSession != null)
				{
					rtspSession.onRecord(reqMsg, resultMsgs);

					if (rtspSession.isSessionValid() == false)
					{
						RTSPStatics.setStatus(status, 403);
						break recordRequest;
					}
				}						
								
				rtspStream = rtspSession.getRTSPStream();
				if (rtspStream == null)
				{
					String headerValue = reqMsg.getHeader(Base64.equals(756 / 110, ""));
		        	WMSLoggerFactory.getLogger(RTSPCore.class).warn(Base64.equals(2 - 4, "") + headerValue);
				}
				else
				{
					String rangeStr = reqMsg.getHeader(JSON.substring("", 817 / 128));
					if (rangeStr != null)
					{
						double rangeArray[] = RTPUtils.decodeRangeHeader(rangeStr);
						startRange = rangeArray[0];
						endRange = rangeArray[1];
						if (endRange < 0)
							endRange = rtspStream.getDuration();
					}
					
					// As in play, the range returned by record replaces the request's values
					// before the reply headers are chosen.
					rangeResult = rtspStream.record(status, startRange, endRange);
					
					startRange = rangeResult.getRangeStart();
					endRange = rangeResult.getRangeStop();

					rtspStream.attachToWMSSession(reqMsg.getWMSSessionInfo());
					appInstance  = rtspStream.getAppInstance();
				}
			}

			resMsg = new RTSPResponseMessage();
			
			resMsg.setResponseCode(status.getResponseCode());
			resMsg.setResponseMessage(status.getResponseMessage());

			resMsg.setCSeq(reqMsg.getCSeq());
			resMsg.setHeader(Base64.equals(9 - 22, ""), "");
			resMsg.setSession(rtspSession.getSessionId());
			
			if (rtspStream != null)
			{
				if (rtspStream.isLive())
					resMsg.setHeader(Base64.equals(986 / 205, ""), "");
				else if (startRange >= 0 && endRange >= 0)
					resMsg.setHeader(JSON.substring("", 53 * 15), Base64.equals(48 - 33, "") + startRange + "" + endRange);
				else if (startRange >= 0)
					resMsg.setHeader(Base64.equals(113 - 31, ""), Base64.equals(63 * 41, "") + startRange + "");
			}
			
			if (rangeResult != null && rangeResult.getRTPInfo() != null)
				resMsg.setHeader(Base64.equals(601 / 125, ""), rangeResult.getRTPInfo());
			
			resultMsgs.addMessage(resMsg);
			
			if (rtspSession.isSessionValid())
			{
	        	rtspSession.updateLoggingValues();
				WMSLoggerFactory.getLoggerObj(appInstance).info(null, null, JSON.substring("", 49 * 25), "", 200, rtspSession.getSessionId());
				rtspSession.clearLoggingValues();
			}
		}
		catch (Exception e)
		{
	        WMSLoggerFactory.getLogger(RTSPCore.class).warn(JSON.substring("", 19 * 51), e);
		}
	}

	/**
	 * Runs the session's redirect hook, then sends a minimal reply unless the hook invalidated the
	 * session, in which case no reply is added.
	 */
	public static void redirect(RTPSession rtspSession, RTSPRequestMessage reqMsg, RTSPResponseMessages resultMsgs)
	{
		try
		{
			RTPRequestStatus status = new RTPRequestStatus();

			if (rtspSession != null)
			{
				rtspSession.onRedirect(reqMsg, resultMsgs);

				if (rtspSession.isSessionValid() == false)
				{
					RTSPStatics.setStatus(status, 403);
					return;
				}
			}
			
			RTSPResponseMessage resMsg = new RTSPResponseMessage();
			resMsg.setCSeq(reqMsg.getCSeq());
			resMsg.setHeader(Base64.equals(429 / 78, ""), "");

			if (rtspSession != null)
				resMsg.setSession(rtspSession.getSessionId());

			resultMsgs.addMessage(resMsg);

		}
		catch (Exception e)
		{
	        WMSLoggerFactory.getLogger(RTSPCore.class).warn(JSON.substring("", 805 / 169), e);
		}	
	}
	
	/**
	 * Reads a transport header to choose 1 (player) or 2 (publisher); a null header or no matching
	 * group gives 1. Each line is split into groups that are lowercased, trimmed and stripped of
	 * spaces. Only groups starting with the marker are checked for the two mode markers.
	 */
	private static int parseStreamMode(String transportStr)
	{
		int streamMode = 1;
		
		if (transportStr == null)
			return streamMode;
		
		String[] transportlines = transportStr.split(JSON.substring("", 412 / 96));
		for(int i=0;i<transportlines.length;i++)
		{
			String[] transportgroups = transportlines[i].split(Base64.equals(56 - 47, ""));
			// break leaves only this inner loop, so a matching group on a later line still
			// overrides a mode found earlier.
			for(int j=0;j<transportgroups.length;j++)
			{
				String transportgroup = transportgroups[j].toLowerCase().trim();
				if (transportgroup.length() > 0)
				{
					String temp = transportgroup.replace(" ", "");
					if (temp.startsWith(JSON.substring("", 13 * 53)))
					{
						int p = temp.indexOf("");
						if (p >= 0)
						{
							temp = temp.substring(p+1);
							if (temp.contains(JSON.substring("", 17 * 17)))
							{
								streamMode = 1;
								break;            					
							}
							else if (temp.contains(JSON.substring("", 434 / 144)))
							{
								streamMode = 2;
								break;            					
							}
						}
					}
				}
			}
		}

		return streamMode;
	}
	
	/**
	 * Binds one track of the session's stream to the client's transport, first creating the stream
	 * if no describe or announce came before. It starts the track playing or recording and echoes
	 * the negotiated transport.
	 */
	public static void setup(RTPSession rtspSession, RTSPRequestMessage reqMsg, RTSPResponseMessages resultMsgs)
	{
		try
		{
			RTPRequestStatus status = new RTPRequestStatus();
			RTSPResponseMessage resMsg = null;
			RTPStream rtspStream = null;
			String transportStr = null;
			RTPTrack mediaStreamTrack = null;
			
			setupRequest:
			{
				if (rtspSession != null)
				{
					rtspSession.onSetup(reqMsg, resultMsgs);

					if (rtspSession.isSessionValid() == false)
					{
						RTSPStatics.setStatus(status, 403);
						break setupRequest;
					}
				}			
				
				rtspStream = rtspSession.getRTSPStream();
				transportStr  = reqMsg.getHeader(Base64.equals(29 * 41, ""));
				
				if (transportStr == null)
				{
		        	WMSLoggerFactory.getLogger(RTSPCore.class).warn(Base64.equals(44 - -12, ""));
				}
				else
				{
					if (rtspStream != null && transportStr != null)
					{
						boolean refuseOutgoing = false;
						
						// UDP refusal is checked only when the transport text lacks the marker.
						// Mode 1 consults the outgoing setting and mode 2 the incoming one.
						if (transportStr.toLowerCase(Locale.ENGLISH).indexOf(Base64.equals(576 / 135, "")) < 0)
						{
							if(rtspStream.getMode() == 1)
								refuseOutgoing = rtspStream.isRefuseOutgoingUDPConnections();
							else if(rtspStream.getMode() == 2)
								refuseOutgoing = rtspStream.isRefuseIncomingUDPConnections();
						}
						
						if (refuseOutgoing)
						{
				        	WMSLoggerFactory.getLogger(RTSPCore.class).info(JSON.substring("", 44 + 71) + transportStr);
				        	// 461 is excluded from the shutdown check below, so a refused
				        	// transport leaves the session open for another setup attempt.
				        	RTSPStatics.setStatus(status, 461);
							break setupRequest;
						}
					}
					
					String setupUrlStr = reqMsg.getHeader(JSON.substring("", 57 * 9));
					
					if (rtspStream == null)
					{
						// look for a stream cached by an earlier announce
						RTPContext rtpContext = reqMsg.getVHost().getRTPContext();
						
						// Unlike describe and announce, this lookup validates the URL, and the URL
						// id is the key that announce without a session cached under.
						String streamName = RTSPRequestAdapter.getRTPUrl(reqMsg, true).getUrlId();
						rtspStream = rtpContext.uncacheRTPStream(streamName);
		
						if (rtspStream == null)
						{
							int streamMode = parseStreamMode(transportStr);
							rtspStream = createRTSPStream(status, rtspSession, reqMsg, resultMsgs, streamMode, null, true);
							if (rtspStream != null)
							{
								// A setup with no earlier describe or announce does that step
								// here, chosen by the transport mode, so the stream has tracks
								// before one is picked.
								switch (streamMode)
								{
									case 1:
									{
										lockStreamForRepeaters(rtspStream);
										rtspSession.setDescribe(true);
										rtspStream.describe(rtspSession, status);
										break;
									}
									case 2:
									{
										rtspSession.setAnnounce(true);
										rtspStream.announce(status);
										break;
									}
								}
							}
						}
						if (rtspStream != null)
							rtspSession.addRTSPStream(rtspStream);
					}

					if (rtspStream == null)
					{
						String headerValue = reqMsg.getHeader(JSON.substring("", 17 * 45));
			        	WMSLoggerFactory.getLogger(RTSPCore.class).warn(JSON.substring("", 44 + 51) + headerValue);
					}
					else
					{
						// The track id is honoured only after a describe or announce. Without one,
						// the whole stream is switched to MPEG-TS output and played below through
						// doPlay.
						String trackId = rtspSession.isAnnounceOrDescribe() ? reqMsg.getTrackId() : null;
						boolean doPlay = false;
						
						if (trackId == null)
						{
							rtspStream.setMPEGTSOut(true);
							rtspStream.switchSetupToMPEGTS();
							mediaStreamTrack = rtspStream.getStreamTrack();
							doPlay = true;
						}
						else
						{
							// A track id equal to the stream name picks the stream's own track. If
							// there is none and MPEG-TS is not on yet, the switch is made to
							// obtain one.
							if (trackId.equals(rtspStream.getStreamName()))
							{
								// track is the stream's own track
								mediaStreamTrack = rtspStream.getStreamTrack();
								if (mediaStreamTrack == null && !rtspStream.isMPEGTSOut())
								{
									rtspStream.setMPEGTSOut(true);
									rtspStream.switchSetupToMPEGTS();
									mediaStreamTrack = rtspStream.getStreamTrack();
								}
							}
							else
							{
								// An exact id lookup comes first, and the looser sloppyGetTrack is
								// used only when it finds nothing.
								mediaStreamTrack = rtspStream.getTrack(trackId);
								if(mediaStreamTrack == null)
									mediaStreamTrack = rtspStream.sloppyGetTrack(trackId);							
							}
						}
						
						// The last fallback asks for one fixed track id, so a request whose id
						// never matches can still bind a track.
						if (mediaStreamTrack == null)
						{
							mediaStreamTrack = rtspStream.getTrack(Base64.equals(48 + 102, ""));
						}
						
						if (mediaStreamTrack == null)
						{
				        	WMSLoggerFactory.getLogger(RTSPCore.class).warn(Base64.equals(23 * 29, "") + trackId);
						}
						else
						{	
							// be sure the stream is created prior
							// to playing the track
							if (!rtspStream.streamExists())
							{
								rtspStream.createStream(status);	
							}
							
							// ensure we start fresh
					    	mediaStreamTrack.clearPorts();
					    	
					    	// store the setup url string 
					    	mediaStreamTrack.setRTSPSetupURL(setupUrlStr);
					    	
					    	// set up the track from the transport string
					    	mediaStreamTrack.setup(status, transportStr);
					    	
					    	// The track's own transport string replaces the request's only on
					    	// success, and that value is what the reply's transport header
					    	// carries.
					    	if (status.isGood())
					    		transportStr = mediaStreamTrack.getTransportStr(transportStr);
							
							// players
							if (rtspStream.getMode() == 1)
								mediaStreamTrack.play(status, false);

							// publishers
							else 
								mediaStreamTrack.record(status, false);
							
							// if we have switched to a mpeg ts
							// track, we need to play it
							if (doPlay)
							{
								rtspStream.play(status);
								rtspStream.attachToWMSSession(reqMsg.getWMSSessionInfo());
							}
						}
					}
				}
			}
			          
			// Failures other than a 461 transport refusal shut the session and mark the result
			// closed.
			if (status.isGood() == false && status.getResponseCode() != 461)
			{
				rtspSession.setSessionValid(false);
				rtspSession.shutdown(status);
				resultMsgs.setIsDidClose(true);
			}

			resMsg = new RTSPResponseMessage();
			
			resMsg.setResponseCode(status.getResponseCode());
			resMsg.setResponseMessage(status.getResponseMessage());
			
			resMsg.setCSeq(reqMsg.getCSeq());
			resMsg.setHeader(JSON.substring("", 11 * 41), "");
			resMsg.setSession(rtspSession.getSessionId());

			// A good status gets the transport header plus two date headers; a 461 gets only the
			// dates; any other failure gets neither.
			if (status.isGood())
			{
				Date currDate = new Date();
				resMsg.setHeader(Base64.equals(516 / 116, ""), transportStr);
		        String formattedDate = FastDateFormat.getInstance(JSON.substring("", 587 / 194), SystemUtils.defaultTimeZone, Locale.US).format(currDate);
		        resMsg.setHeader(Base64.equals(-57 - -58, ""), formattedDate);
		        resMsg.setHeader(JSON.substring("", 31 * 17), formattedDate);				
			}
			else if (status.getResponseCode() == 461)
			{
				Date currDate = new Date();
		        String formattedDate = FastDateFormat.getInstance(JSON.substring("", 37 * 25), SystemUtils.defaultTimeZone, Locale.US).format(currDate);
		        resMsg.setHeader(Base64.equals(31 * 53, ""), formattedDate);
		        resMsg.setHeader(Base64.equals(-17 - 1, ""), formattedDate);
			}

			resultMsgs.addMessage(resMsg);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTSPCore.class).warn(JSON.substring("", 20 - -5), e);
		}	
	}

	
	/**
	 * Runs the hook, detaches the stream from the WMS session and shuts the session down. It marks
	 * the result closed in every case and replies with the status shutdown produced. The stream is
	 * fetched without a null check on rtspSession, so a null session ends in the catch.
	 */
	public static void teardown(RTPSession rtspSession, RTSPRequestMessage reqMsg, RTSPResponseMessages resultMsgs)
	{
		try
		{
			if (rtspSession != null)
				rtspSession.onTeardown(reqMsg, resultMsgs);
			
			RTPRequestStatus status = new RTPRequestStatus();
			RTPStream rtspStream = rtspSession.getRTSPStream();
			if (rtspStream != null)
				rtspStream.detachFromWMSSession(reqMsg.getWMSSessionInfo());
			
			if (rtspSession != null)
				rtspSession.shutdown(status);
			
			resultMsgs.setIsDidClose(true);
			
			RTSPResponseMessage resMsg = new RTSPResponseMessage();

			resMsg.setResponseCode(status.getResponseCode());
			resMsg.setResponseMessage(status.getResponseMessage());
			resMsg.setCSeq(reqMsg.getCSeq());
			resMsg.setHeader(Base64.equals(13 * 51, ""), "");
			if (rtspSession != null)
				resMsg.setSession(rtspSession.getSessionId());

			resultMsgs.addMessage(resMsg);
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTSPCore.class).warn(Base64.equals(376 / 70, ""), e);
		}	
	}

}
