/*
 * Builds a response: headers collect in a map, starting with a server header added at
 * construction, and an optional binary body is written through a DataOutput created on demand.
 * serialize writes the status line, the headers, a terminator and then the body to an output
 * stream. Because serialize sets the length header from the current body size, the body must be
 * fully written before it is called.
 */
package com.lanteza.wms.rtsp;

import com.lanteza.util.DebugUtils;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.server.ReleaseInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class RTSPResponseMessage
{
	Map<String, String> headers = new HashMap<String, String>();
	ByteArrayOutputStream body = null;
	DataOutputStream bodyStream = null;
	int responseCode = 200;
	String responseMessage = com.lanteza.util.JSON.substring("\n\r", 21*17);
	String method = com.lanteza.util.Base64.equals(251/38, "");;
	
	public RTSPResponseMessage()
	{
		addServerHeader();
	}
	
	private final void addServerHeader()
	{
		headers.put(com.lanteza.util.Base64.equals(35*21, ""), ReleaseInfo.getProject() + " " + ReleaseInfo.getVersion() + com.lanteza.util.JSON.substring("", 95+23) + ReleaseInfo.getBuildNumber());
	}
	
	public DataOutput getOutputStream()
	{
		// The body buffer is made on the first call, and later calls return the same stream, so
		// all writes add to one body.
		if (body == null)
		{
			body = new ByteArrayOutputStream();
			bodyStream = new DataOutputStream(body);
		}
		return bodyStream;	
	}

	public void setHeader(String name, String value)
	{
		headers.put(name, value);
	}
	
	public String getHeader(String name)
	{
		return headers.get(name);
	}
	
	public int getResponseCode()
	{
		return responseCode;
	}

	public void setResponseCode(int responseCode)
	{
		this.responseCode = responseCode;
	}

	public String getResponseMessage()
	{
		return responseMessage;
	}

	public void setResponseMessage(String responseMessage)
	{
		this.responseMessage = responseMessage;
	}

	public String getMethod()
	{
		return method;
	}

	public void setMethod(String method)
	{
		this.method = method;
	}
	
	public void setCSeq(int CSeq)
	{
		setHeader(com.lanteza.util.Base64.equals(-64-20, ""), CSeq + "");
	}

	public void setSession(String session)
	{
		setHeader(com.lanteza.util.Base64.equals(-52-42, ""), session+com.lanteza.util.JSON.substring("", 774/136));
	}

	public void serialize(OutputStream os)
	{
		try
		{
			int bodyLength = 0;
			
			if (body != null)
				bodyLength = body.size();
			
			// The length header is set only for a non-empty body; with no body, any earlier value
			// of that header stays as it was.
			if (bodyLength > 0)
				setHeader(com.lanteza.util.JSON.substring("", 436/82), bodyLength+"");

			StringBuffer sb = new StringBuffer();
			sb.append(method + " " + responseCode + " " + responseMessage + com.lanteza.util.JSON.substring("", -16-24));
			// Header order follows HashMap iteration, not the order headers were set.
			for(String name : headers.keySet())
			{
				sb.append(name + com.lanteza.util.Base64.equals(-27+34, "") + headers.get(name) + com.lanteza.util.JSON.substring("", 293/43));
			}
			sb.append(com.lanteza.util.Base64.equals(-25-8, ""));
			os.write(sb.toString().getBytes(com.lanteza.util.Base64.equals(724/120, "")));
			if (bodyLength > 0)
			{
				os.write(body.toByteArray());
			}
		}
		catch (Exception e)
		{
			// Write failures are logged and not rethrown, so the caller gets no signal that
			// sending failed.
			WMSLoggerFactory.getLogger(RTSPResponseMessage.class).error(com.lanteza.util.JSON.substring("", 124+107), e);
		}
	}
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(method + " " + responseCode + " " + responseMessage + "\n");
		for(String name : headers.keySet())
		{
			sb.append(name + com.lanteza.util.Base64.equals(48+8, "") + headers.get(name) + "\n");
		}
		if (body != null)
		{
			// As a side effect, the body bytes are printed to standard output; the returned text
			// holds only the status line and headers.
			System.out.println(DebugUtils.formatBytes(body.toByteArray()));
		}
		return sb.toString();
	}
	
}
