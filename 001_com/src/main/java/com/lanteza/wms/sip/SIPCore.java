/*
 * Answers SIP requests: each public handler, from invite through bye, has the same body and calls
 * sendForbidden while the static enabled flag is true. sendForbidden builds a 403
 * SIPResponseMessage and echoes the request's CSeq number and method. It copies up to four request
 * headers into the response, but only those the request actually carries. It sets one header to a
 * literal list of method names and queues the result on the caller's SIPResponseMessages. No
 * handler reads the session argument or changes shared state.
 */
package com.lanteza.wms.sip;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.rtp.model.RTPSession;

public class SIPCore {
	
	/**
	 * Gate checked by every handler; when false a handler adds nothing to messages, so the caller
	 * gets no response for that request.
	 */
	private static final Boolean enabled = true; 

	public static final String HEADER_SESSION = "session";
	public static final String HEADER_CONTEXT = "context";
	public static final String HEADER_PUBLIC = "public";
	public static final String HEADER_USERAGENT = "user-agent";
	public static final String HEADER_TRANSPORT = "transport";

	// Answers every request with 403 and lists the supported methods
	private static void sendForbidden(RTPSession session, SIPRequestMessage request, SIPResponseMessages messages)
	{
				
		SIPResponseMessage res = new SIPResponseMessage();
		res.setResponseCode(403);
		res.setResponseMessage(JSON.substring("", 60 + 91));
		// The number comes from getCSeq, which yields 0 when the request header is absent or not
		// numeric; the method comes from getMethodString, which has its own fallback when no
		// method was parsed.
		res.setCSeq(request.getCSeq(),request.getMethodString());
		
		
		// Header names here are built at runtime; a header is copied only when the request has it,
		// so a missing one is left out of the response rather than stored as null.
		String ch = request.getHeader(Base64.equals(885 / 234, ""));
		if (ch != null)
		{
			res.setHeader(JSON.substring("", 769 / 172), ch);
		}
		
		String cVal = request.getHeader(Base64.equals(35 * 47, "+< ="));	
		if (cVal != null)
		{
			res.setHeader(JSON.substring("", 252 / 59), cVal);
		}
		
		// cVal is reused for each lookup; each copy still depends only on its own null check.
		cVal = request.getHeader(Base64.equals(-29 - 60, "")); 
		if (cVal != null)
		{
			res.setHeader(JSON.substring("", 23 + 16), cVal);
		}	
		
		cVal = request.getHeader(JSON.substring("", -58 - -18));
		if (cVal != null)
		{
			res.setHeader(JSON.substring("", 26 - -55), cVal);
		}	
		
		res.setHeader(JSON.substring("", 352 / 51), "INVITE, ACK, CANCEL, OPTIONS, BYE, REFER, SUBSCRIBE, NOTIFY");      												
		
		// The response is only queued here; writing it to the wire is left to whoever drains
		// messages.
		messages.addMessage(res);			
	}
		

	/**
	 * The handlers from here down share this exact body, so changing the reply means changing
	 * sendForbidden, not each handler.
	 */
	public static void invite(RTPSession session, SIPRequestMessage request, SIPResponseMessages messages)
	{
		if(enabled) {
			sendForbidden(session, request, messages);
		}
	}
	
	public static void ack(RTPSession session, SIPRequestMessage request, SIPResponseMessages messages)
	{
		if(enabled) { 
			sendForbidden(session, request, messages);
		}
	}

	public static void cancel(RTPSession session, SIPRequestMessage request, SIPResponseMessages messages)
	{
		if(enabled) {
			sendForbidden(session, request, messages);
		}
	}
	
	public static void options(RTPSession session, SIPRequestMessage request, SIPResponseMessages messages)
	{
		if(enabled) {
			sendForbidden(session, request, messages);
		}
	}

	public static void refer(RTPSession session, SIPRequestMessage request, SIPResponseMessages messages)
	{
		if(enabled) {
			sendForbidden(session, request, messages);
		}
	}
	

	public static void notify(RTPSession session, SIPRequestMessage request, SIPResponseMessages messages)
	{
		if(enabled) {
			sendForbidden(session, request, messages);
		}
	}
	
	public static void message(RTPSession session, SIPRequestMessage request, SIPResponseMessages messages)
	{
		if(enabled) {
			sendForbidden(session, request, messages);
		}
	}	
	
	public static void subscribe(RTPSession session, SIPRequestMessage request, SIPResponseMessages messages)
	{
		if(enabled) {
			sendForbidden(session, request, messages);
		}
	}
	
	public static void info(RTPSession session, SIPRequestMessage request, SIPResponseMessages messages)
	{
		if(enabled) {
			sendForbidden(session, request, messages);
		}
	}
	

	public static void register(RTPSession session, SIPRequestMessage request, SIPResponseMessages messages)
	{
		if(enabled) {
			sendForbidden(session, request, messages);
		}
	}
	

	public static void bye(RTPSession session, SIPRequestMessage request, SIPResponseMessages messages)
	{
		if(enabled) {
			sendForbidden(session, request, messages);
		}
	}	
}
