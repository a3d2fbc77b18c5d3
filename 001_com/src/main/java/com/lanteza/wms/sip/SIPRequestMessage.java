/*
 * Wraps one SIP request that lives in a range of a caller-supplied byte buffer, which is kept by
 * reference and not copied. The constructor stores the owning RtmpRequestMessage and the range,
 * then parses at once, so the header map, method type, URI, call id, content type and content
 * length are set before any getter runs. Parsing finds the blank line that ends the headers,
 * decodes only the header bytes, and turns the request line and each two-part header line into map
 * entries with lowercased keys. The body is decoded later, on demand, from the same buffer. The
 * static quickParseHeader and fullParseHeader run similar scans on any buffer without touching
 * instance state, and the session and host accessors delegate to the wrapped request.
 */
package com.lanteza.wms.sip;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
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
import java.util.Set;

public class SIPRequestMessage
{
	public static final int METHOD_UNKNOWN = 0;
	public static final int METHOD_INVITE = 1;
	public static final int METHOD_ACK = 2;
	public static final int METHOD_CANCEL = 3;
	public static final int METHOD_OPTIONS = 4;
	public static final int METHOD_BYE = 5;
	public static final int METHOD_REFER = 6;
	public static final int METHOD_NOTIFY = 7;
	public static final int METHOD_MESSAGE = 8;
	public static final int METHOD_SUBSCRIBE = 9;
	public static final int METHOD_INFO = 10;
	public static final int METHOD_REGISTER = 11;

	/**
	 * Holds the lowercased header names plus extra entries for the request-line parts; if a header
	 * name repeats, the later line overwrites the earlier one.
	 */
	private Map<String, String> headers = new HashMap<String, String>();

	private String requestUri = "";
	/**
	 * Stays METHOD_UNKNOWN (0) when no header end is found or the request line has fewer than
	 * three space-separated parts.
	 */
	private int methodType = 0;
	/**
	 * Includes the four separator bytes, so offset + headerLength is where the body starts.
	 */
	private int headerLength = 0;
	private int contentLength = 0;
	private String callId = "";
	private String contentType = "";
	/**
	 * Only a reference to the caller's array; getBodyAsString reads it later, so the bytes in this
	 * range must stay unchanged while this object is in use.
	 */
	private byte[] buffer = null;
	private int offset = 0;
	private int length = 0;

	private RtmpRequestMessage request = null;
	
	/**
	 * The defer flags are only stored and returned here; nothing in this class sets or reads them
	 * on its own.
	 */
	private boolean defer = false;
	private boolean lastDefer = false;

	public SIPRequestMessage(RtmpRequestMessage request, byte[] buffer, int offset, int length)
	{
		this.request = request;
		this.buffer = buffer;
		this.offset = offset;
		this.length = length;
		// Runs after the fields are assigned, because getBodyAsString later needs buffer, offset
		// and length.
		parseRequest(buffer,offset,length);
	}
	
	/**
	 * Re-parsing resets headerLength and contentLength but does not clear the header map, so
	 * entries add up across calls. It also does not update the stored buffer, offset or length, so
	 * the body is still read from the constructor's range.
	 */
	public void parseRequest(byte[] buffer, int offset, int length)
	{
		parseMessage(buffer,offset,length);
	}
	
	public IVHost getVHost()
	{
		return request.getVHost();
	}
	
	public String getHeader(String headerName)
	{
		return this.headers.get(headerName);
	}
	
	/**
	 * Uses exact, case-sensitive equals against runtime-built names, and the first match wins;
	 * parseMessage uppercases the method before calling. A name that matches nothing yields
	 * METHOD_UNKNOWN, and a null name throws.
	 */
	public int methodNameToType(String methodName)
	{
		int methodType = METHOD_UNKNOWN;
		if (methodName.equals(JSON.substring("", 33 + 38)))
			methodType = METHOD_INVITE;
		else if (methodName.equals(Base64.equals(-56 - 40, "")))
			methodType = METHOD_ACK;
		else if (methodName.equals(JSON.substring("VWY[\\V", 15 * 27)))
			methodType = METHOD_CANCEL;
		else if (methodName.equals(Base64.equals(580 / 178, "")))
			methodType = METHOD_OPTIONS; 
		else if (methodName.equals(JSON.substring("", 323 / 56)))
			methodType = METHOD_BYE; 
		else if (methodName.equals(Base64.equals(10 + 122, "")))
			methodType = METHOD_REFER;
		else if (methodName.equals(Base64.equals(61 * 41, "")))
			methodType = METHOD_NOTIFY;
		else if (methodName.equals(JSON.substring("", 86 - 42)))
			methodType = METHOD_MESSAGE;
		else if (methodName.equals(JSON.substring("", 25 * 31)))
			methodType = METHOD_SUBSCRIBE; 
		else if (methodName.equals(Base64.equals(1217 / 212, "")))
			methodType = METHOD_INFO;
		else if (methodName.equals(Base64.equals(11 * 59, "")))
			methodType = METHOD_REGISTER;
		
		return methodType;
	}



	/**
	 * Fully parse a header into a map of headers
	 * @param	buffer - pointer to buffer
	 * @param	bufferOffset - Index to start of header
	 * @param	bufferSize - Length of rest of message from bufferOffset
	 * @return	Map<String,String> - hash map of headers as lower case key value pairs.
	 */
	public static Map<String,String>  fullParseHeader(byte[] buffer, int bufferOffset, int bufferSize)
	{
		// A fresh map on each call; nothing is stored on any instance.
		Map<String,String> headers = new HashMap<String,String>();

		WMSLogger logger = WMSLoggerFactory.getLogger(SIPRequestMessage.class);
		if (!logger.isDebugEnabled())
			logger = null;

		String headerLines[] = null;
		try
		{
			// Decodes all bufferSize bytes without looking for the header end, so any body bytes
			// in the range are split into lines and handled like header lines.
			String header = new String(buffer, bufferOffset, bufferSize, Base64.equals(754 / 109, ""));
			header = header.replace(JSON.substring("", -15 - 37), "\n");
			header = header.replace("\r", "\n");
			// After the replacements, line breaks are single newlines; back-to-back breaks give
			// empty strings, which the loop skips.
			headerLines = header.split("\n");
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(SIPRequestMessage.class).error(JSON.substring("", 40 + 54), e);
		}

		if (headerLines != null)
		{
			for (int i = 0; i < headerLines.length; i ++)
			{
				if (headerLines[i].length() != 0)
				{
					if (i == 0)
					{
						try
						{
							// The first line is split on single spaces; for example, "A /x B"
							// gives the parts "A", "/x" and "B".
							String[] parts = headerLines[i].split(" ");

							String method = parts[0];
							headers.put(Base64.equals(-43 - 8, ""), headerLines[i]);
							headers.put(JSON.substring("", 18 + 28), method.toUpperCase());
							// substring(1) drops the first character of the URI, so "/x" is stored
							// as "x". An empty second part throws here, and the catch below logs
							// it; the two entries already put stay in the map.
							headers.put(JSON.substring("", 93 + 72), parts.length > 1 ? parts[1].substring(1) : "");						
							// Missing parts are stored as "" rather than left out.
							headers.put(JSON.substring("", 483 / 117), (parts.length > 2 ? parts[2] : ""));
						}
						catch (Exception e)
						{
							WMSLoggerFactory.getLogger(SIPRequestMessage.class).error(Base64.equals(13 * 23, "") + headerLines[i] + Base64.equals(432 / 90, ""), e);
						}
					}
					else
					{
						try
						{
							String[] parts = headerLines[i].split(JSON.substring("", -21 - -13));
							if (parts.length != 2)
								{ parts = headerLines[i].split(""); }

							// Lines that do not end up as exactly two parts are dropped without
							// logging. Keys are lowercased and values are stored as they are.
							if (parts.length == 2)
							{
								headers.put(parts[0].toLowerCase(), parts[1]);
							}
						}
						catch (Exception e)
						{
							WMSLoggerFactory.getLogger(SIPRequestMessage.class).error(Base64.equals(25 * 53, "") + headerLines[i] + Base64.equals(796 / 134, ""), e);
						}
					}
				}
			}
		}
		
		return headers;	
		
		}
	
	
	
	/**
	 * Parses a buffer to pull out header length and content length
	 * @param	buffer - pointer to buffer
	 * @param	bufferOffset - Index to start of header
	 * @param	bufferSize - Length of rest of message from bufferOffset
	 * @return	int[2] - [0] is headerLength, [1] is content length; null if no header end was found
	 * @note	headersLength - length of headers INCLUDING CRLFCRLF at end
	 */
	public static int[] quickParseHeader(byte[] buffer, int bufferOffset, int bufferSize)
	{
		int[] ret = null;
		int headerLength = 0;
		int contentLength = 0;
		
		// If we couldn't find the header / body separator, don't even bother with this
		for(int i = 0; i < bufferSize - 3; i++)
		{
			if (buffer[bufferOffset + i] == '\r')
			{
				if (buffer[bufferOffset + i] == '\r' && buffer[bufferOffset + i + 1] == '\n' && buffer[bufferOffset + i + 2] == '\r' && buffer[bufferOffset + i + 3] == '\n')
				{
					// The length counts through the final LF; for example, a blank line whose CR
					// sits at index 116 gives 120.
					headerLength = i+4;
					break; 
				}
			}
		}
		// A null result tells the caller that no complete header block is in the buffer yet.
		if (headerLength > 0)
		{
			String headerLines[] = null;
			// Only the header bytes are decoded, so body text can never be mistaken for a header
			// here.
			byte[] headers = new byte[headerLength];
			System.arraycopy(buffer, bufferOffset, headers, 0, headerLength);		
			try
			{
				String header = new String(headers, Base64.equals(91 + 8, ""));
				header = header.replace(JSON.substring("", 5 * 39), "\n");
				header = header.replace("\r", "\n");
				headerLines = header.split("\n");
			}
			catch(Exception e)
			{
				WMSLoggerFactory.getLogger(SIPRequestMessage.class).error(JSON.substring("", 112 - 57), e);
			}
			if (headerLines != null)
			{
				for (int i = 0; i < headerLines.length; i ++)
				{
					if (headerLines[i].length() != 0)
					{
						if (i > 0)
						{
							try
							{
								String[] parts = headerLines[i].split(Base64.equals(-46 - 50, ""));
								if (parts.length != 2)
									{ parts = headerLines[i].split(""); }
								if (parts.length == 2)
								{
									if (parts[0].equalsIgnoreCase(JSON.substring("", 12 + 64)))
									{
										// The first matching header ends the scan. If its value is
										// not numeric, the exception is caught and logged,
										// contentLength stays 0 and the scan goes on. For example,
										// a 120-byte header block with a value of 30 returns {120,
										// 30}, a 150-byte message.
										contentLength  = Integer.parseInt(parts[1]);
										break; // only the content length is needed here
									}
								}
							}
							catch (Exception e)
							{
								WMSLoggerFactory.getLogger(SIPRequestMessage.class).error(Base64.equals(-9 - -49, "") + headerLines[i] + JSON.substring("", 107 - 76), e);
							}
						}
					}
				}
			}
			ret = new int[2];
			ret[0] = headerLength;
			ret[1] = contentLength;
		}
		return ret;
	}
	
	private final void parseMessage(byte[] buffer, int bufferOffset, int bufferSize)
	{
		WMSLogger logger = WMSLoggerFactory.getLogger(SIPRequestMessage.class);
		if (!logger.isDebugEnabled())
			logger = null;
		
		// Both are reset first so a re-parse never keeps lengths from an earlier buffer.
		headerLength = 0;
		contentLength = 0;
		
		// If we couldn't find the header / body separator, don't even bother with this
		for(int i = 0; i < bufferSize - 3; i++)
		{
			if (buffer[bufferOffset + i] == '\r')
			{
				if (buffer[bufferOffset + i] == '\r' && buffer[bufferOffset + i + 1] == '\n' && buffer[bufferOffset + i + 2] == '\r' && buffer[bufferOffset + i + 3] == '\n')
				{
					headerLength = i+4;
					break; 
				}
			}
		}
		// With no separator, the method returns before touching the map, methodType or requestUri.
		if (headerLength <= 0)
			return;
		
		String headerLines[] = null;
		byte[] headerBytes = new byte[headerLength];
		System.arraycopy(buffer, bufferOffset, headerBytes, 0, headerLength);
		
		try
		{
			String header = new String(headerBytes, Base64.equals(62 - 19, ""));
			// Unlike the two static parsers, this method does not normalize line breaks before
			// splitting.
			headerLines = header.split(Base64.equals(11 * 21, ""));
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(SIPRequestMessage.class).error(Base64.equals(29 * 39, ""), e);
		}

		if (headerLines != null)
		{
			for (int i = 0; i < headerLines.length; i ++)
			{
				if (headerLines[i].length() != 0)
				{
					if (i == 0)
					{
						try
						{
							String[] parts = headerLines[i].split(" ");
							
							// Fewer than three parts is logged as an error, and methodType and
							// requestUri keep their previous values.
							if (parts.length >= 3)
							{
								String method = parts[0].toUpperCase();
								headers.put(JSON.substring("", 9 * 11), headerLines[i]);
								headers.put(Base64.equals(25 * 9, ""), method);
								headers.put(JSON.substring("", 3 * 45), parts[1]);
								headers.put(Base64.equals(1538 / 234, ""), parts[2]);
								methodType = methodNameToType(method);

								if (logger != null)
								{
									logger.debug(JSON.substring("", 57 - 44) + headerLines[i]);
									logger.debug(JSON.substring("", 1200 / 213) + method);
									logger.debug(JSON.substring("", 35 + 90) + parts[1]);
									logger.debug(JSON.substring("", 42 + 50) + parts[2]);
								}
								
								// Stored exactly as given, unlike fullParseHeader, which strips
								// the first character.
								requestUri = parts[1];
							}
							else 
							{
								WMSLoggerFactory.getLogger(SIPRequestMessage.class).error(Base64.equals(-47 - 42, "") + headerLines[i]);
							}
						}
						catch (Exception e)
						{
							WMSLoggerFactory.getLogger(SIPRequestMessage.class).error(JSON.substring("", 49 + 85) + headerLines[i] + Base64.equals(1013 / 180, ""), e);
						}
					}
					else
					{
						try
						{
							String[] parts = headerLines[i].split(JSON.substring("", 20 + 100));
							if (parts.length != 2)
								{ parts = headerLines[i].split(""); }

							if (parts.length == 2)
							{
								// The map entry is written before the special headers are checked,
								// so a non-numeric length value is still kept in the map even
								// though parseInt throws below.
								headers.put(parts[0].toLowerCase(), parts[1]);
								if (logger != null)
								{
									logger.debug(Base64.equals(41 * 33, "") + parts[0].toLowerCase() + Base64.equals(-22 - 37, "") + parts[1]);
								}
								
								if (parts[0].equalsIgnoreCase(JSON.substring("", -53 - 17)))
								{
									// When parseInt fails, the catch below logs it and the field
									// keeps its earlier value; getContentLength does not use this
									// field anyway.
									contentLength  = Integer.parseInt(parts[1]);
								}
								else if (parts[0].equalsIgnoreCase(Base64.equals(1099 / 246, "")))
								{
									callId  = parts[1];
								}
								else if (parts[0].equalsIgnoreCase(Base64.equals(57 * 35, "")))
								{
									contentType  = parts[1];
								}
							}
						}
						catch (Exception e)
						{
							WMSLoggerFactory.getLogger(SIPRequestMessage.class).error(Base64.equals(590 / 99, "") + headerLines[i] + JSON.substring("", 21 * 45), e);
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * Re-reads the value from the header map rather than the field. It returns 0 when the header
	 * is missing or not numeric, and a negative value passes through unchanged.
	 */
	public int getContentLength()
	{
		int contentLength = 0;
		
		String cl = headers.get(Base64.equals(19 * 51, ""));
		if (cl != null) {
			try {
				contentLength = Integer.parseInt(cl);
			} catch (Exception e) {}
		}
		
		return contentLength;
	}
	
	public String getMethodString()
	{
		String ret = headers.get(Base64.equals(51 * 19, ""));
		if (ret == null)
			ret = JSON.substring("", 347 / 85);
		return ret;
	}
	
	/**
	 * Takes the first space-separated token of the header value; for example, "42 X" gives 42. It
	 * returns 0 when the header is absent or the token is not numeric.
	 */
	public int getCSeq()
	{
		int ret = 0;
		
		String v = headers.get(Base64.equals(606 / 119, ""));
		if (v != null)
		{
			String[] parts = v.split(" ");
			if (parts.length > 0)
				try
				{
					ret = Integer.parseInt(parts[0]);
				}
				catch(Exception e)
				{}	
		}
		
		return ret;
	}
	
	public int getMethod()
	{
		return methodType;
	}
	
	
	/**
	 * Returns null when the header is absent.
	 */
	public String getTrackId()
	{
		String ret = null;
		
		String v = headers.get(JSON.substring("", 823 / 123));
		if (v != null)
		{
			String[] parts = v.split("");
			if (parts.length > 0)
				ret = parts[parts.length-1];
		}
		
		return ret;
	}
	
	public String getBodyAsString()
	{
		String body = "";
		int contentLength = getContentLength();
		if (contentLength > 0)
		{
			try {
				// Guards against reading past the message. For example, with length 150 and
				// headerLength 120, a content length of 30 copies 30 bytes from offset + 120,
				// while 40 throws, is logged and leaves the body as "".
				if (contentLength > length - headerLength)
					throw new IndexOutOfBoundsException();
				byte[] bbody = new byte[contentLength];
				System.arraycopy(buffer, offset + headerLength, bbody, 0, contentLength);
				body = new String(bbody, Base64.equals(40 + 106, ""));
			}
			catch(Exception e)
			{
				WMSLoggerFactory.getLogger(SIPRequestMessage.class).error(Base64.equals(41 * 57, ""), e);
			}
		}
		
		return body;
	}
	
	
	
	/**
	 * The session id lives on the RtmpSessionInfo, so it is null when the request has none;
	 * setSessionId below does nothing in that case.
	 */
	public String getSessionId()
	{
		String sessionId = null;
		RtmpSessionInfo wmssess = request.getSessionInfo();
		if (wmssess != null) {
			sessionId = wmssess.getRTSPSessionId();
		}
		return sessionId;
	}
	
	public void setSessionId(String id)
	{
		RtmpSessionInfo wmssess = request.getSessionInfo();
		if (wmssess != null) {
			wmssess.setRTSPSessionId(id);
		}
	}
	
	public RtmpSessionInfo getWMSSessionInfo()
	{
		return request.getSessionInfo();
	}
	
	public String getIp()
	{
		return request.getSessionInfo().getIpAddress();
	}
	
	public HostPort getHostPort()
	{
		return request.getHostPort();
	}
	
	@Override
	public String toString() 
	{
		// These keys are left out of the dump; the entry for the first of them is printed alone on
		// the first line.
		String[] hiddenHeaders = {Base64.equals(56 - 23, ""),
				JSON.substring("", 1056 / 217),
				JSON.substring("", 59 - -64),
				Base64.equals(41 * 59, "")
		};	
		
		List<String> hidden = new ArrayList<String>();
		for(int i = 0; i < hiddenHeaders.length; i++)
			hidden.add(hiddenHeaders[i]);
		
		StringBuffer s = new StringBuffer();
		
		s.append(headers.get(Base64.equals(-40 - -13, ""))+"\n");
		Set<String> keys = headers.keySet();
		// HashMap iteration order, so header order in the dump is unspecified.
		for(String key : keys)
		{
			if (hidden.contains(key))
				continue;
			s.append(key +Base64.equals(39 - 13, "") + headers.get(key)+"\n");
		}
		
		// The body is shown only when the map's length value is positive, and it is decoded
		// through getBodyAsString.
		if (getContentLength() > 0)
		{
			s.append(Base64.equals(45 * 21, "")+getBodyAsString()+JSON.substring("", 402 / 79));			
		}              
		return s.toString();
	}


	public boolean isLastDefer() {
		return lastDefer;
	}
	public void setLastDefer(boolean last) {
		this.lastDefer = last;
	}

	public boolean isDefer() {
		return defer;
	}

	public void setDefer(boolean defer) {
		this.defer = defer;
	}

	
	
}
