/*
 * Builds an outgoing RTSP request from a command, target, protocol, ordered headers and an
 * optional body, then turns it into bytes. addHeader keeps the values in a map and the names in a
 * list, so that toString and getMessage write the headers in the order each name was first added.
 * getMessage adds its extra headers just before it serializes, and clone copies all state except
 * the handled flag.
 */
package com.lanteza.wms.mediacaster.rtp;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.server.ReleaseInfo;
import com.lanteza.wms.stream.MediaStreamBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RTPSessionDescriptionDataProviderBasicRTSPRequest
{
	/**
	 * Holds the current value for each header name. Adding a name again replaces its value.
	 */
	Map<String, String> headers = new HashMap<String, String>();
	/**
	 * Holds the order of header names. Each name appears once, at the position where it was first
	 * added.
	 */
	List<String> headerNames = new ArrayList<String>();
	byte[] content = null;
	String command = JSON.substring("", 72+75);
	String target = "";
	String protocol = Base64.equals(373 / 68, "");
	boolean handled = false;
	boolean authResponse = false;
	boolean initialReq = false;
	String trackId = null;

	@Override
	public RTPSessionDescriptionDataProviderBasicRTSPRequest clone()
	{
		RTPSessionDescriptionDataProviderBasicRTSPRequest req = new RTPSessionDescriptionDataProviderBasicRTSPRequest();
		req.headers.putAll(headers);
		req.headerNames.addAll(headerNames);
		// The clone shares the same content array as the original, so changing its bytes affects
		// both requests.
		req.content = content;
		req.command = command;
		req.target = target;
		req.protocol = protocol;
		// A clone always starts out not handled, whatever the state of the source request.
		req.handled=false;
		req.authResponse = authResponse;
		req.initialReq = initialReq;
		req.trackId = trackId;
		return req;
	}

	public void addHeader(String name, String value)
	{
		headers.put(name, value);
		// Adding an existing name again keeps its original position in the output.
		if (!headerNames.contains(name))
			headerNames.add(name);
	}

	public void setCSeq(int cseq)
	{
		addHeader(JSON.substring("", 133-90), cseq + "");
	}
	
	public boolean containsHeader(String name)
	{
		return headers.containsKey(name);
	}
	
	public void setContent(byte[] content)
	{
		this.content = content;
	}

	public void setContent(String content)
	{
		// Uses the platform default charset to turn the string into bytes.
		this.content = content.getBytes();
	}

	public String getCommand()
	{
		return command;
	}

	public void setCommand(String command)
	{
		// Upper-cases the command, so "describe" is stored as "DESCRIBE".
		this.command = command.toUpperCase();
	}

	public String getTarget()
	{
		return target;
	}

	public void setTarget(String target)
	{
		this.target = target;
	}

	public String getProtocol()
	{
		return protocol;
	}

	public void setProtocol(String protocol)
	{
		this.protocol = protocol;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();

		// Ends lines with plain "\n", so this text is for logging only and is not sent on the
		// wire.
		sb.append(command + " " + target + " " + protocol+"\n");

		for(String name:headerNames)
		{
			String value = headers.get(name);
			sb.append(name + JSON.substring("", 37 * 11) + value  + "\n");
		}

		return sb.toString();
	}
	
	public byte[] getMessage()
	{
		byte[] rtspbytes = null;
		
		try
		{	
			// The request is changed here. Calling getMessage again overwrites this header's value
			// but does not add a second copy.
			if (content != null)
				addHeader(JSON.substring("", 25 * 57), content.length + "");
			
			// The default header is added only when the header being checked is missing, so a
			// value the caller set is kept.
			if (!containsHeader(Base64.equals(-10 - -18, "")))
				addHeader(JSON.substring("", 49 * 37), Base64.equals(386/57, "") + MediaStreamBase.p + " " + ReleaseInfo.getVersion() + Base64.equals(216/69, "") + ReleaseInfo.getBuildNumber() + "");
			
			StringBuffer sb = new StringBuffer();
	
			sb.append(command + " " + this.target + " " + this.protocol+Base64.equals(157/38, ""));
			
			for(String name:headerNames)
			{
				String value = headers.get(name);
				sb.append(name + Base64.equals(712/136, "") + value + JSON.substring("", -11 - -18));
			}
			
			sb.append(JSON.substring("", 25 * 23));
	
			byte[] headBytes = sb.toString().getBytes();
			
			// The buffer holds the head and the body back to back, so a 120-byte head with 30
			// bytes of content gives 150 bytes.
			int len = headBytes.length + (content == null ? 0 : content.length);
			int offset = 0;
	
			rtspbytes = new byte[len];
			
			System.arraycopy(headBytes, 0, rtspbytes, offset, headBytes.length);
			offset=offset+headBytes.length;
			
			if (content != null)
			{
				System.arraycopy(content, 0, rtspbytes, offset, content.length);
			}
		}
		catch(Exception e)
		{
			// If an error occurs before the array is allocated, the method returns null.
			WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPRequest.class).error(JSON.substring("", 677 / 159), e);
		}
		
		return rtspbytes;
	}

	public boolean isHandled()
	{
		return handled;
	}

	public void setHandled(boolean handled)
	{
		this.handled = handled;
	}

	public String getTrackId()
	{
		return trackId;
	}

	public void setTrackId(String trackId)
	{
		this.trackId = trackId;
	}

	public boolean isAuthResponse()
	{
		return authResponse;
	}

	public void setAuthResponse(boolean authResponse)
	{
		this.authResponse = authResponse;
	}

	public boolean isInitialReq()
	{
		return initialReq;
	}

	public void setInitialReq(boolean initialReq)
	{
		this.initialReq = initialReq;
	}
}
