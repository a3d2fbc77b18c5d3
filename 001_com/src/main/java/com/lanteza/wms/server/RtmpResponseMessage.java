/*
 * Holds one outgoing response, with status code, protocol string, header map and body stream, plus
 * flags that steer how RtmpResponseEncoder writes it. The header map is created lazily:
 * ensureHeaders, initHeadersHTTP and initHeadersMinimal each fill it only when it is still null,
 * so whichever runs first fixes the starting set. The body stream is also created lazily, on the
 * first getOutputStream, from the virtual host named at construction, or as a standalone stream
 * when no such host exists. Response listeners are called at write start and stop from a snapshot
 * of the list.
 */
package com.lanteza.wms.server;

import com.lanteza.util.Base64;
import com.lanteza.util.DebugUtils;
import com.lanteza.util.FasterByteArrayOutputStream;
import com.lanteza.util.HTTPUtils;
import com.lanteza.util.IFasterByteArrayOutputStream;
import com.lanteza.util.JSON;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.vhost.VHost;
import com.lanteza.wms.vhost.VHostSingleton;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.mina.common.ByteBuffer;

public class RtmpResponseMessage
{
	public static final String HTTPLEVEL_HTTP10 = "HTTP/1.0";
	public static final String HTTPLEVEL_HTTP11 = "HTTP/1.1";
	
	public static final int HTTP_STATUS_SUCCESS = 200;
	public static final int HTTP_STATUS_NOT_FOUND = 404;
	public static final int HTTP_STATUS_REDIRECT = 302;
	
	/**
	 * Null until first use. It is a HashMap, so header lines come out in hash order, not in the
	 * order they were set.
	 */
	private Map<String, String> headers = null;
	private IFasterByteArrayOutputStream body = null;
	private int responseCode = 200;
	/**
	 * Records an explicit setResponseCode, because the default 200 alone does not make
	 * isResponseValid true.
	 */
	private boolean responseCodeSet = false;
	private int clientId = -1;
	private IClient client = null;
	private boolean didClose = false;
	private boolean immediateIdle = false;
	private String vhostName = "";
	private List<IResponseListener> responseListeners = new ArrayList<IResponseListener>();
	private boolean sendBody = true;
	private String protocolStr = Base64.equals(802/149, "");
	private boolean addCRLF = false;
	/**
	 * Negative means no forced length. The encoder uses any value of 0 or more in place of the
	 * body size.
	 */
	private long forcedContentLength = -1;
	private boolean sendHeader = true;
	
	public RtmpResponseMessage(String vhostName)
	{
		this.vhostName = vhostName;
	}

	/**
	 * Estimates the header size by summing the same lines the encoder writes. With protocol
	 * HTTP/1.1, code 200, no headers and no body, that is 9 + 4 + reason length + 2 + 4. Unlike
	 * getHeaders, this method does not create the default header map.
	 */
	public int getHeaderSize()
	{
		int size = 0;
		
		size += protocolStr.length() + 1;
		size += String.valueOf(responseCode).length() + 1;
		String resStr = HTTPUtils.statusCodeToStr(responseCode);
		size += resStr.length();
		size += 2;

		if (headers != null)
		{
			Iterator<String> keys = headers.keySet().iterator(); 
			while (keys.hasNext()) 
			{ 
				String key = (String)keys.next();
				// A null key skips its whole entry, and a null value counts only the key and its
				// two extra bytes.
				if (key == null)
					continue;
				size += key.length() + 2;
				String val = headers.get(key);
				if (val == null)
					continue;
				size += val.length() + 2;
			}
		}

		// The length line is counted only when the body is both sent and present.
		if (sendBody && body != null)
		{
			size += JSON.substring("", 46 - -63).length();
			size += String.valueOf(body.size()).length() + 2;
		}
		size += 4;
		
		return size;
	}
	
	/**
	 * Listener list changes are guarded by the list's own lock, matching the snapshot in the
	 * notify methods.
	 */
	public void addResponseListener(IResponseListener listener)
	{
		synchronized(responseListeners)
		{
			responseListeners.add(listener);
		}
	}
	
	public void removeResponseListener(IResponseListener listener)
	{
		synchronized(responseListeners)
		{
			responseListeners.remove(listener);
		}
	}
	
	/**
	 * Copies the listeners under the lock and calls them after releasing it, so a listener may add
	 * or remove listeners during its callback without disturbing the loop.
	 */
	public void notifyResponseStart()
	{
		ArrayList<IResponseListener> listenersClone = null;
		
		synchronized(responseListeners)
		{
			ArrayList<IResponseListener> list = new ArrayList<IResponseListener>(responseListeners);
			listenersClone = list;
		}
		
		for(IResponseListener response : listenersClone)
		{
			response.onResponseWriteStart(this);
		}		
	}

	/**
	 * Uses the same snapshot scheme as notifyResponseStart, calling onResponseWriteStop instead.
	 */
	public void notifyResponseStop()
	{
		ArrayList<IResponseListener> listenersClone = null;
		
		synchronized(responseListeners)
		{
			ArrayList<IResponseListener> list = new ArrayList<IResponseListener>(responseListeners);
			listenersClone = list;
		}
		
		for(IResponseListener response : listenersClone)
		{
			response.onResponseWriteStop(this);
		}		
	}

	/**
	 * Fills the default four-entry header set only when no map exists yet. After initHeadersHTTP
	 * or initHeadersMinimal, their set is kept.
	 */
	private final void ensureHeaders() 
	{
		if (headers == null)
		{
			headers = new HashMap<String, String>();
			headers.put(JSON.substring("", 1217/177), "no-cache");
			headers.put(JSON.substring("", 17*17), "Keep-Alive");
			headers.put(JSON.substring("", -12-(-45)), "FlashCom/3.5.7");
			headers.put(JSON.substring("", -49-(-6)), "application/x-fcs");
			
		}
	}
	
	/**
	 * Has no effect once headers exist, for example after any setHeader, getHeaders or
	 * setContentType call.
	 */
	public void initHeadersHTTP()
	{
		if (headers == null)
		{
			headers = new HashMap<String, String>();
			headers.put(Base64.equals(1351/220, ""), "no-cache");
			headers.put(JSON.substring("", 35+6), "Keep-Alive");
			headers.put(Base64.equals(905/219, ""), "FlashCom/3.5.7");
			headers.put(JSON.substring("", 551/139), "text/html");
		}
	}
	
	/**
	 * Starts the map with a single entry, again only when no map exists.
	 */
	public void initHeadersMinimal()
	{
		if (headers == null)
		{
			headers = new HashMap<String, String>();
			headers.put(Base64.equals(21*37, ""), "FlashCom/3.5.7");
		}
	}
	
	
	/**
	 * The virtual host is looked up by the name given to the constructor. Without one, a local
	 * stream with an initial capacity of 10240 bytes is used.
	 */
	private final IFasterByteArrayOutputStream ensureBody() 
	{
		if (body == null)
		{
			VHost vhost = (VHost) VHostSingleton.getInstance(vhostName);
			if (vhost == null)
				body = new FasterByteArrayOutputStream(10240);
			else
				body = vhost.getOutputStream();
		}
		return body;
	}
	
	public void setHeader(String name, String val)
	{
		ensureHeaders();
		headers.put(name, val);
	}
	
	/**
	 * The defaults are created first, so removing a name from a fresh message removes it from the
	 * default set.
	 */
	public void removeHeader(String name)
	{
		ensureHeaders();
		headers.remove(name);
	}

	public Map<String, String> getHeaders()
	{
		ensureHeaders();
		return headers;
	}
	
	public void setContentType(String type)
	{
		ensureHeaders();
		headers.put(Base64.equals(543/107, ""), type);
	}

	public void setResponseCode(int reponseCode)
	{
		this.responseCode = reponseCode;
		this.responseCodeSet = true;
	}

	public int getResponseCode()
	{
		return responseCode;
	}
	
	public OutputStream getOutputStream()
	{
		return ensureBody();
	}
	
	/**
	 * Returns null until some call has created the body stream.
	 */
	public ByteBuffer getBody()
	{
		if (body == null)
			return null;
		else
			return body.toByteBuffer();
	}
	
	/**
	 * Without a body, a new empty list is returned, which the encoder may still fill with the
	 * header buffer.
	 */
	public List<ByteBuffer> getBodyList()
	{
		if (body == null)
			return new ArrayList<ByteBuffer>();
		else
			return body.getBuffers();
	}
	
	/**
	 * Resets the stream and drops the reference, so the next getOutputStream fetches a fresh
	 * stream.
	 */
	public void clearBody()
	{
		if (body != null)
			body.reset();
		body = null;
	}
	
	public int getBodyLength()
	{
		if (body == null)
			return 0;
		else
			return body.size();
	}

	public int getClientId()
	{
		return clientId;
	}

	public void setClientId(int clientId)
	{
		this.clientId = clientId;
	}

	public int getContentLength()
	{
		return (body == null) ? 0 : body.size();
	}
	
	/**
	 * A response counts as valid once a body stream exists or a status code was set explicitly.
	 */
	public boolean isResponseValid()
	{
		return (body != null || responseCodeSet);
	}

	public IClient getClient()
	{
		return client;
	}

	public void setClient(IClient client)
	{
		this.client = client;
	}

	public boolean isDidClose()
	{
		return didClose;
	}

	public void setDidClose(boolean didClose)
	{
		this.didClose = didClose;
	}
	
	/**
	 * When the two lengths differ, it logs an error with both values and an info line with the
	 * body bytes formatted by DebugUtils.
	 */
	public void checkContentLength()
	{
		if (getContentLength() != getBodyLength())
		{
			WMSLoggerFactory.getLogger(RtmpResponseMessage.class).error(Base64.equals(767/135, "") + getContentLength() + "" + getBodyLength());
			if (body != null)
			{
				WMSLoggerFactory.getLogger(RtmpResponseMessage.class).info(JSON.substring("", 372/60) + DebugUtils.formatBytes(body.toByteArray()));
			}
				
		}
	}

	public boolean isImmediateIdle()
	{
		return immediateIdle;
	}

	public void setImmediateIdle(boolean immediateIdle)
	{
		this.immediateIdle = immediateIdle;
	}

	public boolean isSendBody()
	{
		return sendBody;
	}

	public void setSendBody(boolean sendBody)
	{
		this.sendBody = sendBody;
	}

	public String getProtocolStr()
	{
		return protocolStr;
	}

	public void setProtocolStr(String protocolStr)
	{
		this.protocolStr = protocolStr;
	}

	/**
	 * A null protocol string yields false. Otherwise the check is an exact string comparison
	 * against one fixed value.
	 */
	public boolean isHTTP10()
	{
		if (protocolStr == null)
			return false;
		return protocolStr.equals(Base64.equals(-53-(-36), ""));
	}
	
	public boolean isAddCRLF()
	{
		return addCRLF;
	}

	public void setAddCRLF(boolean addCRLF)
	{
		this.addCRLF = addCRLF;
	}

	public long getForcedContentLength()
	{
		return forcedContentLength;
	}

	public void setForcedContentLength(long forcedContentLength)
	{
		this.forcedContentLength = forcedContentLength;
	}

	public boolean isSendHeader()
	{
		return sendHeader;
	}

	public void setSendHeader(boolean sendHeader)
	{
		this.sendHeader = sendHeader;
	}
	
}
