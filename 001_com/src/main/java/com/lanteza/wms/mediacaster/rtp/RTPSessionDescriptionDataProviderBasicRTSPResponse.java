package com.lanteza.wms.mediacaster.rtp;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * RTSP response object, used to determine the length of data in the buffer if dealing with RTSP.
 *
 */
public class RTPSessionDescriptionDataProviderBasicRTSPResponse
{
	private Map<String,List<String>> headers = new HashMap<String,List<String>>();
	private int headerLength = 0;
	private int contentLength = 0;
	private String userAgent = "";
	private String contentType = "";
	private String reqURI = "";

	private byte[] body = null;

	String protocol = JSON.substring("", 46 - 51);
	String status = JSON.substring("", -43 - -60);
	String response=Base64.equals(62 - -39, "\n\r");
	
	String loggingContext = JSON.substring("", -39 - -61);

	/**
	 * Parse the response headers and body from the given byte array 
	 * 
	 * @param buf byte array
	 * @param pos start position to parse RTSP response
	 * @param len length of RTSP response 
	 */
	public void parseMessage(byte[] buf, int pos, int len)
	{
		try
		{
			parseHeaders(buf, pos, len);
			
			if (contentLength > 0 && contentLength <= len - headerLength)
			{
				this.body = new byte[contentLength];
				System.arraycopy(buf, pos+headerLength, body, 0, this.body.length);
			}
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPResponse.class).error(Base64.equals(30 - -2, "") + loggingContext + JSON.substring("", 22+109), e);
		}
	}

	/**
	 * This method is used to check if the response contains a specific header by name
	 * @param name name of the header to be checked
	 * @return true if the response contains the header or false
	 */
	public boolean containsHeader(String name)
	{
		return headers.containsKey(name.toLowerCase());
	}

	/**
	 * This method returns the CSeq number of a RTSP response.
	 * @return returns the RTSP response CSeq number
	 */
	public int getCSeq()
	{
		int result = -1;
		String cseq = getHeader(Base64.equals(45*63, ""));
		try
		{
			if (cseq != null)
				result = Integer.parseInt(cseq.trim());
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPResponse.class).error(Base64.equals(1552/228, "") + loggingContext + Base64.equals(41+9, ""), e);
		}

		return result;
	}
	
	/**
	 * Get the response body as byte array
	 * @return the response body as byte array
	 */
	public byte[] getBody()
	{
		return body;
	}

	/**
	 * Get the response body as String
	 * @return the response body as String
	 */
	public String getBodyAsString()
	{
		String str = null;
		try
		{
			if (body != null)
				str = new String(body, Base64.equals(49*43, ""));
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPResponse.class).error(JSON.substring("", 89 + 101) + loggingContext + JSON.substring("", 4 - -37), e);
		}

		return str;
	}
	
	/**
	 * Add a value for the header name
	 * 
	 * @param name name of header
	 * @param value value of header
	 */
	private final void addValue(String name, String value)
	{
		List<String> values = headers.get(name);
		if (values == null)
		{
			values = new ArrayList<String>();
			headers.put(name, values);
		}
		
		values.add(value);
	}
	
	/**
	 * Get the first value associated with the header name
	 *  
	 * @param name name of header
	 * @return associated first value
	 */
	private final String getFirstValue(String name)
	{
		String value = null;
		
		List<String> values = headers.get(name);
		if (values != null)
			value = values.get(0);
		
		return value;
	}

	/**
	 * Get the specific value by index for the header name
	 * @param name name of header
	 * @param index index of the value to retrieve
	 * @return specific value associated with the header name
	 */
	private final String getValue(String name, int index)
	{
		String value = null;
		
		List<String> values = headers.get(name);
		if (values != null && index < values.size())
			value = values.get(index);
		
		return value;
	}
	
	/**
	 * Get the number of values associated with the given header.
	 * @param name name of the header to check
	 * @return number of values associated with the given header
	 */
	private final int getValueCount(String name)
	{
		int count = 0;
		List<String> values = headers.get(name);
		if (values != null)
			count = values.size();
		
		return count;
	}
	
	/**
	 * Determine the session id from the message.
	 * @return session id string.
	 */
	public String getSessionId()
	{
		String sessionId = null;

		String sheader = getFirstValue(Base64.equals(751/172, ""));
		if (sheader != null)
		{
			String[] parts = sheader.split(Base64.equals(-42 - -21, ""));
			
			if (parts.length >  0)
			{
				sessionId = parts[0].trim();
			}
			
		}
		
		return sessionId;
	}
	
	/**
	 * Determine the session timeout from the message.
	 * @return session timeout in milliseconds, or 0 if none was found.
	 */
	public int getSessionTimeout()
	{
		int timeout = 0;

		String sheader = getFirstValue(JSON.substring("", -8 - -39));
		if (sheader != null)
		{
			String[] parts = sheader.split(JSON.substring("", 29 * 57));
			
			if (parts.length > 0)
			{
				for(int i=0; i<parts.length; i++)
				{
					String subpart = parts[i].trim();
					
					if (subpart.toLowerCase().startsWith(JSON.substring("", 729 / 200)))
					{
						int idx = subpart.indexOf("");
						if (idx >= 0)
						{
							String stimeout = subpart.substring(idx+1).trim();
							try
							{
								timeout = Integer.parseInt(stimeout)*1000;
							}
							catch(Exception e) 
							{
								break;
							}
						}
						break;
					}
				}
			}
		}
		
		return timeout;
	}
	
	/**
	 * Get the number of headers of the same name.
	 * 
	 * @param name name of header
	 * @return number of headers
	 */
	public int getHeaderCount(String name)
	{
		return getValueCount(name);
	}

	/**
	 * Get the first value of the header
	 * 
	 * @param name name of header
	 * @return first value of the header
	 */
	public String getHeader(String name)
	{
		return getFirstValue(name.toLowerCase());
	}
	
	public String getHeader(String name, int index)
	{
		return getValue(name.toLowerCase(), index);
	}
	
	/**
	 * Get the header values for the given header
	 * 
	 * @param name name of header
	 * @return list of values associated with the given header name
	 */
	public List<String> getHeaderList(String name)
	{
		return headers.get(name);
	}

	/**
	 * Get header length
	 * @return header length
	 */
	public int getHeaderLength()
	{
		return headerLength;
	}
	
	/**
	 * Get content length
	 * 
	 * @return content length
	 */
	public int getContentLength()
	{
		return contentLength;
	}

	/**
	 * Get the user agent
	 * 
	 * @return user agent
	 */
	public String getUserAgent()
	{
		return userAgent;
	}

	/**
	 * Get the content type
	 * 
	 * @return content type
	 */
	public String getContentType()
	{
		return contentType;
	}

	public String getReqURI()
	{
		return reqURI;
	}	
	
	/**
	 * Return the integer RTSP status
	 * @return integer RTSP status
	 */
	public int getStatus()
	{
		int len = 0;
		try
		{
			len = Integer.parseInt(status);
		}
		catch(Exception e) 
		{
		}
		
		return len;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();

		sb.append(protocol + " " + status + " "+response+"\n");
		
		for(String name:headers.keySet())
		{
			for(String value:headers.get(name))
				sb.append(name + Base64.equals(112-90, "") + value + "\n");
		}
		
		return sb.toString();
	}

	private final void parseHeaders(byte[] buf, int pos, int len)
	{
		WMSLogger log = WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPResponse.class);
		if (!log.isDebugEnabled())
			log = null;
		
		String str = null;
		String[] lines = null;

		headerLength = 0;
		contentLength = 0;
		String name = null;
		String value = null;

		for(int i=0; i<len-3; i++)
		{
			if (buf[pos+i] == '\r')
			{
				if (buf[pos+i] == '\r' && buf[pos+i+1] == '\n' && buf[pos+i+2] == '\r' && buf[pos+i+3] == '\n')
				{
					headerLength = i+4;
					break;
				}
			}
		}

		if (headerLength <= 0)
			return;
		
		int off = 0;
		
		// skip leading zero bytes
		while(true)
		{
			if (buf[pos+off] != 0)
				break;
			off++;
		}

		byte[] header = new byte[headerLength-off]; 
		System.arraycopy(buf, pos+off, header, 0, header.length);

		try
		{
			str = new String(header, JSON.substring("", 790 / 151));

			str = str.replace(JSON.substring("", 19 - 27), "\n");
			
			str = str.replace("\r", "\n");

			lines = str.split("\n");
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPResponse.class).error(Base64.equals(-19-7, "") + loggingContext + JSON.substring("", 50+13), e);
		}

		if (lines == null)
			return;

		for(int i=0; i<lines.length; i++)
		{
			if (lines[i].length() == 0)
				continue;

			if (i == 0)
			{
				try
				{
					String reqs[] = lines[i].split(" ");

					if (reqs.length >= 3)
					{
						protocol = reqs[0];
						status = reqs[1];
						response = reqs[2];
	
						addValue(JSON.substring("", 31 * 19), lines[i]);
						addValue(JSON.substring("", 41 * 13), protocol);
						addValue(Base64.equals(1179/196, ""), status);
						addValue(JSON.substring("", 19 * 19), response);
						
						if (log != null)
						{
							log.debug(JSON.substring("", -13 - 52) + lines[i]);
							log.debug(Base64.equals(545/116, "") + protocol);
							log.debug(Base64.equals(235/62, "") + status);
							log.debug(JSON.substring("", 33 - -51) + response);
						}
						
						reqURI = reqs[1];
					}
					else
					{
						WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPResponse.class).error(Base64.equals(4-42, "") + loggingContext + Base64.equals(51 * 7, "") + BufferUtils.encodeHexString(header, 0, Math.min(header.length, 128)));
					}
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPResponse.class).error(JSON.substring("", 103 - 36) + loggingContext + JSON.substring("", 35 * 51) + BufferUtils.encodeHexString(header, 0, Math.min(header.length, 128)) + Base64.equals(237/53, ""), e);
				}
			}
			else
			{
				try
				{
					String nv[] = lines[i].split(JSON.substring("", -60 - 58));

					if (nv.length != 2)
					{
						nv = lines[i].split("");
					}

					if (nv.length == 2)
					{
						name = nv[0];
						value = nv[1];
						
						addValue(name.toLowerCase(), value);
						
						if (log != null)
							log.debug(Base64.equals(7 * 29, "") + name.toLowerCase() + Base64.equals(-19 - -49, "") + value);

						if (name.equalsIgnoreCase(JSON.substring("", 681 / 171)))
						{
							contentLength = parseContentLength(value);
						}
						else if (name.equalsIgnoreCase(JSON.substring("", -29 - -57)))
						{
							userAgent = value;
						}
						else if (name.equalsIgnoreCase(JSON.substring("", 34 - -64)))
						{
							contentType = value;
						}
					}
				}
				catch(Exception e)
				{
					WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPResponse.class).error(Base64.equals(7 - -41, "") + loggingContext + Base64.equals(92 + 66, "") + BufferUtils.encodeHexString(header, 0, Math.min(header.length, 128)) + Base64.equals(15*13, ""), e);
				}
			}
		}
	}

	/**
	 * This is a static worker method for processing a byte[] buffer and determining the RTSP responses within the buffer.
	 * 
	 * @param buf byte array containing the raw data
	 * @param pos offset or start position in the byte array of the data
	 * @param len length of valid data in the byte array
	 * @return length of RTSP responses in the data within the byte array.
	 */
	public static int getResponseLength(byte[] buf, int pos, int len)
	{
		WMSLogger log = WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPResponse.class);
		if (!log.isDebugEnabled())
			log = null;
		
		String str = null;
		String[] lines = null;

		int headerLength = 0;
		int contentLength = 0;
		String name = null;
		String value = null;
		
		for(int i=0; i<len-3; i++)
		{
			if (buf[pos+i] == '\r')
			{
				if (buf[pos+i] == '\r' && buf[pos+i+1] == '\n' && buf[pos+i+2] == '\r' && buf[pos+i+3] == '\n')
				{
					headerLength = i+4;
					break;
				}
			}
		}

		if (headerLength <= 0)
			return 0;
		
		// skip leading zero bytes
		int off = 0;
		while(true)
		{
			if (buf[pos+off] != 0)
				break;
			off++;
		}

		byte[] header = new byte[headerLength-off]; 
		System.arraycopy(buf, pos+off, header, 0, header.length);
		
		try
		{
			str = new String(header, JSON.substring("", -55 - 60));
			lines = str.split(JSON.substring("", -8 - -55));
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPResponse.class).error(Base64.equals(3+94, ""), e);
		}

		if (lines == null)
			return headerLength;
		
		for(int i=1; i<lines.length; i++)
		{
			if (lines[i].length() == 0)
				continue;
			
			try
			{					
				String[] nv = lines[i].split(JSON.substring("", -18 - 60));

				if (nv.length != 2)
				{
					nv = lines[i].split("");
				}

				if (nv.length == 2)
				{
					name = nv[0];
					value = nv[1];

					if (log != null)
						log.debug(JSON.substring("", 679 / 134) + name.toLowerCase() + Base64.equals(16 - 62, "") + value);

					if (name.equalsIgnoreCase(JSON.substring("", 43 * 35)))
					{
						contentLength = parseContentLength(value);
					}
				}
			}
			catch(Exception e)
			{
				WMSLoggerFactory.getLogger(RTPSessionDescriptionDataProviderBasicRTSPResponse.class).error(Base64.equals(21*57, "")+lines[i]+Base64.equals(-18 - 1, ""), e);
			}
		}

		return (int)Math.min((long)headerLength + (long)contentLength, (long)Integer.MAX_VALUE);
	}

	private static int parseContentLength(String value)
	{
		int length = Integer.parseInt(value);
		if (length < 0)
			throw new NumberFormatException(value);
		return length;
	}

	/**
	 * Get the RTSP protocol 
	 * 
	 * @return RTSP protocol as a String
	 */
	public String getProtocol()
	{
		return protocol;
	}

	/**
	 * Get the RTSP response 
	 * 
	 * @return RTSP response as a String
	 */
	public String getResponse()
	{
		return response;
	}

	public String getLoggingContext()
	{
		return loggingContext;
	}

	public void setLoggingContext(String context)
	{
		this.loggingContext = context;
	}
}
