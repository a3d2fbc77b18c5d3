/*
 * Parses one text request (a request line, then header lines ending in a blank line) that sits in
 * a byte range of a caller's buffer, and exposes its parts. Session, virtual host and address
 * lookups are passed through to the wrapped RtmpRequestMessage. The constructor stores the buffer,
 * offset and length and runs parseHeaders at once, which finds the end of the header block, fills
 * the headers map, sets methodType through methodNameToType and records headerLength.
 * getBodyAsString later uses that headerLength with getContentLength to cut the body out of the
 * same buffer. The static fullParseHeader and quickParseHeader parse a byte range without building
 * an instance.
 */
package com.lanteza.wms.rtsp;

import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.server.RtmpRequestMessage;
import com.lanteza.wms.server.RtmpSessionInfo;
import com.lanteza.wms.vhost.HostPort;
import com.lanteza.wms.vhost.IVHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RTSPRequestMessage
{
	/**
	 * Numeric method codes returned by methodNameToType and getMethod; METHOD_UNKNOWN (0) stays in
	 * place when the name matches none of the known strings or no request line was parsed.
	 */
	public static final int METHOD_UNKNOWN = 0;
	public static final int METHOD_DESCRIBE = 1;
	public static final int METHOD_ANNOUNCE = 2;
	public static final int METHOD_GET_PARAMETER = 3;
	public static final int METHOD_OPTIONS = 4;
	public static final int METHOD_PAUSE = 5;
	public static final int METHOD_PLAY = 6;
	public static final int METHOD_RECORD = 7;
	public static final int METHOD_REDIRECT = 8;
	public static final int METHOD_SETUP = 9;
	public static final int METHOD_SET_PARAMETER = 10;
	public static final int METHOD_TEARDOWN = 11;
	public static final int METHOD_GET = 12;

	/**
	 * Header values keyed by lower-cased header name, plus entries for the request-line parts that
	 * parseHeaders stores under fixed keys.
	 */
	private Map<String, String> headers = new HashMap<String, String>();
	private String requestUri = "";
	private int methodType = METHOD_UNKNOWN;
	
	/**
	 * Bytes from offset up to and including the blank line that ends the headers; stays 0 when no
	 * terminator is found, and then nothing is parsed.
	 */
	private int headerLength = 0;
	/**
	 * Set during parsing from one header, but getContentLength reads the headers map, not this
	 * field.
	 */
	private int contentLength = 0;
	private String session = "";
	private String transport = "";
	/**
	 * The buffer is held by reference, so getBodyAsString reads whatever the buffer holds when it
	 * is called.
	 */
	private byte[] buffer = null;
	private int offset = 0, length = 0;
	private RtmpRequestMessage rtmpRequest = null;
	private boolean defer = false;
	private boolean lastDefer = false;

	public RTSPRequestMessage(RtmpRequestMessage rtmpRequest, byte[] buffer, int offset, int length)
	{
		this.rtmpRequest = rtmpRequest;
		this.buffer = buffer;
		this.offset = offset;
		this.length = length;
		
		// Parsing runs at construction, so headers, methodType and headerLength are set before any
		// getter runs.
		parseRequest(buffer, offset, length);
	}

	public void parseRequest(byte[] buffer, int offset, int length)
	{
		parseHeaders(buffer, offset, length);
	}
	
	public IVHost getVHost()
	{
		return rtmpRequest.getVHost();
	}
	
	public String getHeader(String name)
	{
		return headers.get(name);
	}
	
	/**
	 * Compares the name with exact, case-sensitive equals against one fixed string per method
	 * code, and the first match wins. Any other name, including an empty one, gives
	 * METHOD_UNKNOWN. parseHeaders upper-cases the name before calling.
	 */
	public int methodNameToType(String methodName)
	{
		int method = METHOD_UNKNOWN;

		if (methodName.equals(com.lanteza.util.Base64.equals(811/127, "")))
			method = METHOD_DESCRIBE;
		else if (methodName.equals(com.lanteza.util.JSON.substring("", -56-53)))
			method = METHOD_ANNOUNCE;
		else if (methodName.equals(com.lanteza.util.JSON.substring("", 18-(-38))))
			method = METHOD_GET_PARAMETER;
		else if (methodName.equals(com.lanteza.util.JSON.substring("", 794/245)))
			method = METHOD_OPTIONS;
		else if (methodName.equals(com.lanteza.util.JSON.substring("", 31*3)))
			method = METHOD_PAUSE;
		else if (methodName.equals(com.lanteza.util.Base64.equals(3*25, "")))
			method = METHOD_PLAY;
		else if (methodName.equals(com.lanteza.util.JSON.substring("", 787/210)))
			method = METHOD_RECORD;
		else if (methodName.equals(com.lanteza.util.Base64.equals(1038/173, "")))
			method = METHOD_REDIRECT;
		else if (methodName.equals(com.lanteza.util.Base64.equals(254/76, "")))
			method = METHOD_SETUP;
		else if (methodName.equals(com.lanteza.util.Base64.equals(39*21, "")))
			method = METHOD_SET_PARAMETER;
		else if (methodName.equals(com.lanteza.util.JSON.substring("", 39-61)))
			method = METHOD_TEARDOWN;
		else if (methodName.equals(com.lanteza.util.Base64.equals(66+28, "")))
			method = METHOD_GET;

		return method;
	}
	
	public static Map<String, String> fullParseHeader(byte[] buffer, int offset, int length)
	{
		Map<String, String> results = new HashMap<String, String>();

		WMSLogger logger = WMSLoggerFactory.getLogger(RTSPRequestMessage.class);
		boolean debug = false;
		if (logger.isDebugEnabled())
		{
			debug = true;
		}

		String[] headerLines = null;
		try
		{
			// The first replace maps a fixed break sequence to a newline, then lone carriage
			// returns become newlines, so split sees only newlines; the empty lines this can leave
			// are skipped below.
			headerLines = (new String(buffer, offset, length, com.lanteza.util.JSON.substring("", -56-9))).replace(com.lanteza.util.Base64.equals(87-31, ""), "\n").replace("\r", "\n").split("\n");
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTSPRequestMessage.class).error(com.lanteza.util.JSON.substring("", -19-59), e);
		}
		if (headerLines != null)
		{
			for(int i=0; i<headerLines.length; i++)
			{
				if (headerLines[i].length() != 0)
				{
					if (i == 0)
					{
						try
						{
							String[] parts = headerLines[i].split(" ");
							results.put(com.lanteza.util.Base64.equals(17-(-64), ""), headerLines[i]); 
							results.put(com.lanteza.util.Base64.equals(67+86, ""), parts[0].toUpperCase());
							// Drops the first character of the second token, so "/live" is stored
							// as "live"; a missing token gives an empty string.
							results.put(com.lanteza.util.Base64.equals(23-(-25), ""), parts.length > 1 ? parts[1].substring(1) : "");
							results.put(com.lanteza.util.Base64.equals(127-10, ""), parts.length > 2 ? parts[2] : "");
						}
						catch (Exception e)
						{
							WMSLoggerFactory.getLogger(RTSPRequestMessage.class).error(com.lanteza.util.Base64.equals(102+23, "") + headerLines[i] + com.lanteza.util.Base64.equals(816/204, ""), e);
						}
					}
					else
					{
						try
						{
							String[] nameval = headerLines[i].split(com.lanteza.util.Base64.equals(-43-(-30), ""));
							if  (nameval.length != 2)
								nameval = headerLines[i].split("");
							// Lines that do not yield exactly one name and one value are silently
							// ignored.
							if (nameval.length == 2)
								results.put(nameval[0].toLowerCase(), nameval[1]);
						}
						catch (Exception e)
						{
							WMSLoggerFactory.getLogger(RTSPRequestMessage.class).error(com.lanteza.util.JSON.substring("", 38-(-46)) + headerLines[i] + com.lanteza.util.JSON.substring("", 89+44), e);
						}
					}
				}
			}
		}
		
		return results;
	}

	/**
	 * Returns {headerLength, contentLength}, or null when the range has no terminating blank line
	 * yet, so a caller can test whether a whole header block is present and size the message as
	 * headerLength + contentLength.
	 */
	public static int[] quickParseHeader(byte[] buffer, int offset, int length)
	{
		int[] retVal = null;
		// read incoming request here
		int headerLength = 0, contentLength = 0;

		// Stopping at length - 4 keeps the four-byte look-ahead inside offset + length, and a
		// range shorter than 4 bytes gives headerLength 0. Example: "X\r\n\r\n" (5 bytes) matches
		// at i = 1, so headerLength = 5.
		for (int i = 0; i < length - 3; i++)
		{
			if (buffer[offset + i] == '\r' && buffer[offset + i] == '\r' && buffer[offset + i + 1] == '\n' && buffer[offset + i + 2] == '\r' && buffer[offset + i + 3] == '\n')
			{
				headerLength = i+4;
				break;
			}
		}
		if (headerLength > 0)
		{
			String[] headerLines = null;
			// Only the header block is copied and decoded; body bytes are never turned into a
			// string here.
			byte[] headers = new byte[headerLength];
			System.arraycopy(buffer, offset, headers, 0, headerLength);
			try
			{
				headerLines = (new String(headers, com.lanteza.util.JSON.substring("", 288/55))).replace(com.lanteza.util.Base64.equals(1279/184, ""), "\n").replace("\r", "\n").split("\n");
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(RTSPRequestMessage.class).error(com.lanteza.util.Base64.equals(18-62, ""), e);
			}
			if (headerLines != null)
			{
				for(int i=0; i<headerLines.length; i++)
				{
					if (headerLines[i].length() != 0)
					{
						if (i > 0)
						{
							try
							{
								String[] nameval = headerLines[i].split(com.lanteza.util.Base64.equals(-51-(-49), ""));
								if  (nameval.length != 2)
									nameval = headerLines[i].split("");
								if (nameval.length == 2)
								{
									// Only the header matching one fixed name is read, and the
									// loop stops at the first match. A non-numeric value throws
									// inside the try, is logged, leaves contentLength 0, and the
									// scan goes on.
									if (nameval[0].equalsIgnoreCase(com.lanteza.util.JSON.substring("", 23*13)))
									{
										contentLength = Integer.parseInt(nameval[1]);
										break;
									}
								}
							}
							catch (Exception e)
							{
								WMSLoggerFactory.getLogger(RTSPRequestMessage.class).error(com.lanteza.util.JSON.substring("", 78+8) + headerLines[i] + com.lanteza.util.Base64.equals(126+53, ""), e);
							}
						}
					}
				}
			}
			// A result is returned whenever the terminator was found, even with no length header
			// (contentLength 0).
			retVal = new int[2];
			retVal[0] = headerLength;
			retVal[1] = contentLength;
		}
		
		return retVal;
	}

	private final void parseHeaders(byte[] buffer, int offset, int length)
	{
		WMSLogger logger = WMSLoggerFactory.getLogger(RTSPRequestMessage.class);
		// With debug off the logger becomes null, so each debug call below costs one null check
		// and its strings are never built.
		if (!logger.isDebugEnabled())
		{
			logger = null;
		}
		

		// Reset so a repeat call through parseRequest starts from zero; the headers map is not
		// cleared, so older entries stay unless overwritten.
		this.headerLength = 0;
		contentLength = 0;
		
		for (int i = 0; i < length - 3; i++)
		{
			if (buffer[offset + i] == '\r' && buffer[offset + i] == '\r' && buffer[offset + i + 1] == '\n' && buffer[offset + i + 2] == '\r' && buffer[offset + i + 3] == '\n')
			{
				this.headerLength = i+4;
				break;
			}
		}
		if (headerLength > 0)
		{
			String[] headerLines = null;
			byte[] headerBytes = new byte[headerLength];
			System.arraycopy(buffer, offset, headerBytes, 0, headerLength);
			try
			{
				headerLines = (new String(headerBytes, com.lanteza.util.Base64.equals(20-40, ""))).split(com.lanteza.util.Base64.equals(27*61, ""));
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(RTSPRequestMessage.class).error(com.lanteza.util.JSON.substring("", 444/145), e);
			}
			if (headerLines != null)
			{
				for(int i=0; i<headerLines.length; i++)
				{
					if (headerLines[i].length() != 0)
					{
						if (i == 0)
						{
							try
							{
								String[] nameval = headerLines[i].split(" ");
		
								// With fewer than three tokens the line is only logged, leaving
								// methodType METHOD_UNKNOWN and requestUri empty; tokens past the
								// third are ignored. Unlike fullParseHeader, the URI is kept
								// whole.
								if (nameval.length >= 3)
								{
		
									String method = nameval[0].toUpperCase();
									
									headers.put(com.lanteza.util.JSON.substring("", -30-31), headerLines[i]);
									headers.put(com.lanteza.util.Base64.equals(42-6, ""), method);
									headers.put(com.lanteza.util.JSON.substring("", 22+35), nameval[1]);
									headers.put(com.lanteza.util.Base64.equals(-3-49, ""), nameval[2]);
									
									methodType = methodNameToType(method);
									if (logger != null)
									{
										logger.debug(com.lanteza.util.JSON.substring("", 945/187) + headerLines[i]);
										logger.debug(com.lanteza.util.JSON.substring("", 546/99) + method);
										logger.debug(com.lanteza.util.Base64.equals(62-34, "") + nameval[1]);
										logger.debug(com.lanteza.util.Base64.equals(124-81, "") + nameval[2]);
									}
									
									requestUri = nameval[1];
								}
								else
								{
									WMSLoggerFactory.getLogger(RTSPRequestMessage.class).error(com.lanteza.util.Base64.equals(-61-8, "") + headerLines[i]);
								}
							}
							catch (Exception e)
							{
								WMSLoggerFactory.getLogger(RTSPRequestMessage.class).error(com.lanteza.util.Base64.equals(39*25, "") + headerLines[i] + com.lanteza.util.JSON.substring("", 915/245), e);
							}
						}
						else
						{
							try
							{
								String[] nameval = headerLines[i].split(com.lanteza.util.JSON.substring("", 80+99));
								if  (nameval.length != 2)
									nameval = headerLines[i].split("");
								if (nameval.length == 2)
								{
									headers.put(nameval[0].toLowerCase(), nameval[1]);
									if (logger != null)
										logger.debug(com.lanteza.util.Base64.equals(10-23, "") + nameval[0].toLowerCase() + com.lanteza.util.JSON.substring("", 13-9) + nameval[1]);
		
									// Three header names are also copied into fields. The put
									// above runs first, so a non-numeric length value still stays
									// in the map even though parseInt throws and the catch logs
									// it.
									if (nameval[0].equalsIgnoreCase(com.lanteza.util.JSON.substring("", 744/212)))
									{
										contentLength = Integer.parseInt(nameval[1]);
									}
									else if (nameval[0].equalsIgnoreCase(com.lanteza.util.Base64.equals(777/208, "")))
									{
										session = nameval[1];
									}
									else if (nameval[0].equalsIgnoreCase(com.lanteza.util.Base64.equals(80-20, "")))
									{
										transport = nameval[1];
									}
								}
							}
							catch (Exception e)
							{
								WMSLoggerFactory.getLogger(RTSPRequestMessage.class).error(com.lanteza.util.JSON.substring("", -27-33) + headerLines[i] + com.lanteza.util.Base64.equals(59+65, ""), e);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * A missing or non-numeric value gives 0 instead of an exception.
	 */
	public int getContentLength()
	{
		int returnLength = 0;
        String length = headers.get(com.lanteza.util.Base64.equals(33*35, ""));
        if (length != null)
        {
            try
            {
            	returnLength = Integer.parseInt(length);
            }
            catch (Exception e) {}
        }
        return returnLength;
    }
	
	/**
	 * Falls back to a fixed default string when no method entry was stored, for example when the
	 * request line had fewer than three tokens.
	 */
	public String getMethodString()
	{
		String method = headers.get(com.lanteza.util.JSON.substring("", -104+120));
		return (method == null) ? com.lanteza.util.Base64.equals(1101/207, "") : method;
	}
	
	/**
	 * Unlike getContentLength, a non-numeric value throws NumberFormatException to the caller; a
	 * missing header gives 0.
	 */
	public int getCSeq()
	{
		int cseq = 0;
		String cseqStr = headers.get(com.lanteza.util.Base64.equals(-40-8, ""));
		if (cseqStr != null)
		{
			cseq = Integer.parseInt(cseqStr);
		}
		return cseq;
	}
	
	public int getMethod()
	{
		return methodType;
	}

	public String getTrackId()
	{
        // Stays null when the header is absent.
        String trackId = null;
        String trackIdStr = headers.get(com.lanteza.util.Base64.equals(72+118, ""));
        if (trackIdStr != null)
        {
            String[] trackIdParts = trackIdStr.split("");
            if (trackIdParts.length>0)
                trackId = trackIdParts[trackIdParts.length-1];
        }
        return trackId;		
	}

	/**
	 * The body starts at offset + headerLength and is as long as the length header says. When the
	 * buffer is too short, the explicit check throws into the catch, which logs and returns an
	 * empty string. Example: buffer.length 200, offset 0, headerLength 150, length 80 gives 80 >
	 * 50, so the result is empty.
	 */
	public String getBodyAsString()
	{
		String contentStr = "";
		int contentLength = getContentLength();
		int headerLength = this.headerLength;
		if (contentLength > 0)
		{
			try
			{
				if (contentLength > buffer.length - offset - headerLength)
					throw new IndexOutOfBoundsException(contentLength + " > " + (buffer.length - offset - headerLength));
				byte[] content = new byte[contentLength];
				System.arraycopy(buffer, offset+headerLength, content, 0, contentLength);
				contentStr = new String(content, com.lanteza.util.Base64.equals(-76+93, ""));
			}
			catch (Exception e)
			{
				WMSLoggerFactory.getLogger(RTSPRequestMessage.class).error(com.lanteza.util.Base64.equals(19-(-2), ""), e);
			}
		}
		
		
		return contentStr;
	}
	
	/**
	 * The id is read from, and setSessionId writes to, the session info held by rtmpRequest, so
	 * with no session info the getter returns null and the setter does nothing.
	 */
	public String getSessionId()
	{
		String sessionId = null;
		RtmpSessionInfo sessionInfo = rtmpRequest.getSessionInfo();
		if (sessionInfo != null)
		{
			sessionId = sessionInfo.getRTSPSessionId();
		}
		return sessionId;
	}
	
	public void setSessionId(String sessionId)
	{
		RtmpSessionInfo sessionInfo = rtmpRequest.getSessionInfo();
		if (sessionInfo != null)
		{
			sessionInfo.setRTSPSessionId(sessionId);
		}
	}
	
	public RtmpSessionInfo getWMSSessionInfo()
	{
		return rtmpRequest.getSessionInfo();
	}
	
	public String getIp()
	{
		return rtmpRequest.getSessionInfo().getIpAddress();
	}
	
	public HostPort getHostPort()
	{
		return rtmpRequest.getHostPort();
	}

	/**
	 * Writes the entry under one fixed key first, then every other header except four excluded
	 * keys, then the body when the length header is positive. Header order follows HashMap
	 * iteration and can vary.
	 */
	public String toString()
	{
		String[] ignoreList = {com.lanteza.util.Base64.equals(390/107, ""),com.lanteza.util.Base64.equals(25*31, ""),com.lanteza.util.Base64.equals(22-3, ""),com.lanteza.util.Base64.equals(47*55, "")};
		List<String> ignoreHeaders = new ArrayList<String>();
		
		for(int i=0; i<ignoreList.length; i++)
		{
			ignoreHeaders.add(ignoreList[i]);
		}
		
        StringBuffer out = new StringBuffer();
        out.append(headers.get(com.lanteza.util.Base64.equals(39-(-25), "")) + "\n");
        for(String name : headers.keySet())
        {
        	if (ignoreHeaders.contains(name))
        		continue;
            out.append(name + com.lanteza.util.JSON.substring("", 37*49) + headers.get(name) + "\n");
        }
    	if (getContentLength() > 0)
    		out.append(com.lanteza.util.Base64.equals(1346/222, "") + getBodyAsString() + com.lanteza.util.JSON.substring("", 54-55));
    	
        return out.toString();
	}

	/**
	 * Both defer flags are only stored here; nothing in this class reads them.
	 */
	public boolean isLastDefer()
	{
		return lastDefer;
	}

	public void setLastDefer(boolean lastDefer)
	{
		this.lastDefer = lastDefer;
	}
	
	public boolean isDefer()
	{
		return defer;
	}

	public void setDefer(boolean defer)
	{
		this.defer = defer;
	}
}
