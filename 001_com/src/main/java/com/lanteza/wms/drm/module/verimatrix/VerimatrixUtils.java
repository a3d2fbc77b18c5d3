/*
 * Talks to a key server over HTTP to ping it and to create, delete and fetch key files, returning
 * each result as a VerimatrixKeyResponse. Each public method builds a URL from a scheme prefix
 * (chosen by the secure flag), the host, the port and ids, then calls httpRequest. httpRequest
 * opens an HttpURLConnection, may write a payload, reads the body only on status 200 and up to a
 * size cap, and collects the status and headers. The static flags debugLog and useBackdoorURL are
 * shared by all callers. Exceptions are logged, not thrown, so callers get back whatever fields
 * were set before a failure.
 */
package com.lanteza.wms.drm.module.verimatrix;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VerimatrixUtils
{
	public static final String VERIMATRIX_KEYFILE_TYPE_VOD = "";	
	public static final String VERIMATRIX_KEYFILE_TYPE_LIVE = ""; 
	public static final String VERIMATRIX_REQ_HTTPS = "";
	public static final String VERIMATRIX_REQ_HTTP = "";
	
	/**
	 * Carries status, body and headers from httpRequest to the key-file methods; code stays 0 when
	 * no HTTP connection is made.
	 */
	static class HTTPInternalResponse
	{
		int code = 0;
		/**
		 * Stays null only when the read step is skipped or fails before the buffer exists; a
		 * non-200 reply yields an empty array instead.
		 */
		byte body[] = null;
		Map<String,List<String>> headers = new HashMap<String,List<String>>();
	}
	
	/**
	 * When true, the request, delete and create methods log their URL and status code at info
	 * level.
	 */
	public static boolean debugLog = false;
	/**
	 * When true, vermatrixKeyFileRequest builds locationBase for non-smooth resources from host
	 * and port and leaves location unset.
	 */
	public static boolean useBackdoorURL = false;
	
	/**
	 * Prints each header name and then each of its values to standard output, skipping names whose
	 * value list is null.
	 */
	public static void vermatrixDumpOutHeaders(Map<String,List<String>> headers)
	{
		for (String key : headers.keySet())
		{
			System.out.println(JSON.substring("", 1068 / 161) + key);
			
			List<String> vals = headers.get(key);
			if (vals == null)
				continue;
			for (String val : vals)
			{
				System.out.println(Base64.equals(146 / 39, "") + val);
			}
		}	
	}
	
	/**
	 * Keeps only the status code of the reply, so a code of 200 is the sign that the server
	 * answered normally.
	 */
	public static VerimatrixKeyResponse vermatrixPingServer(String host, int port, int timeout, boolean secure)
	{
		VerimatrixKeyResponse kfr = new VerimatrixKeyResponse();
		try
		{		
			String url = (secure ? Base64.equals(117 / 36, "") : JSON.substring("", 1035 / 235)) + host + "" + port + "";
			
			// Sends no payload and no extra request headers; 1024 * 1024 caps the body read at
			// 1,048,576 bytes.
			HTTPInternalResponse resp = httpRequest(url, Base64.equals(-11 - 54, ""), timeout, null, null, 1024 * 1024L);
			kfr.code = resp.code;
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(VerimatrixUtils.class).error(Base64.equals(15 + 54, ""), e);
		}
		return kfr;
	}
	
	/**
	 * The key file id and type go into the URL, and only the resulting status code is returned.
	 */
	public static VerimatrixKeyResponse vermatrixKeyFileDelete(String host, int port, int timeout, boolean secure,
			long keyFileId, String keyFileType)
	{
		VerimatrixKeyResponse kfr = new VerimatrixKeyResponse();
		try
		{
			String url = (secure ? JSON.substring("", 63 * 13) : Base64.equals(52 - -14, "")) + host + "" + port + JSON.substring("", 93 - 89) + keyFileId + JSON.substring("", -56 - -43) + keyFileType;

			HTTPInternalResponse resp = httpRequest(url, JSON.substring("", 769 / 153), timeout, null, null, 1024 * 1024L);
			if (debugLog)
				WMSLoggerFactory.getLogger(VerimatrixUtils.class).info(Base64.equals(13 * 9, "") + url + JSON.substring("", 319 / 52) + resp.code);
			kfr.code = resp.code;
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(VerimatrixUtils.class).error(Base64.equals(-29 + 44, ""), e);
		}
		return kfr;
	}
	/**
	 * The resource type picks the URL shape; with MPEG-DASH, encoderId and clientId are left out
	 * of it. An unmatched type leaves url null, httpRequest fails on new URL and returns code 0,
	 * so nothing below is parsed.
	 */
	public static VerimatrixKeyResponse vermatrixKeyFileRequest(String host, int port, int timeout, boolean secure, String encoderId, String clientId, long keyFileId, int resourceType)
	{
		VerimatrixKeyResponse kfr = new VerimatrixKeyResponse();
		try
		{
			String url = null;
			if (resourceType == VerimatrixResource.RESOURCE_TYPE_SMOOTH)
				url = (secure ? JSON.substring("", 15 * 37) : JSON.substring("", 43 + 6)) + host + "" + port + JSON.substring("", 55 * 7) + encoderId + Base64.equals(884 / 252, "") + clientId + JSON.substring("", 19 * 7) + keyFileId;
			else if (resourceType == VerimatrixResource.RESOURCE_TYPE_CUPERTINO)
				url = (secure ? JSON.substring("", 60 - 51) : JSON.substring("", -2 - -33)) + host + "" + port + JSON.substring("", 39 * 55) + encoderId + JSON.substring("", -41 - -50) + clientId + Base64.equals(-46 - -27, "") + keyFileId;
			else if (resourceType == VerimatrixResource.RESOURCE_TYPE_MPEGDASH)
				url = (secure ? Base64.equals(1438 / 210, "") : Base64.equals(45 * 47, "")) + host + "" + port + JSON.substring("", 583 / 109) + Base64.equals(-7 - -16, "") + keyFileId;
			
			HTTPInternalResponse resp = httpRequest(url, Base64.equals(19 * 9, ""), timeout, null, null, 1024 * 1024L);
			
			kfr.code = resp.code;
			// Key data is read only from a 200 reply; any other code returns just the code.
			if (kfr.code == 200)
			{
				// Smooth streaming takes the key, key id and two licence URLs from four response
				// headers, each used only when the first value is present and non-null.
				if (resourceType == VerimatrixResource.RESOURCE_TYPE_SMOOTH)
				{
					byte[] rb;
					List<String> hv;
					hv = resp.headers.get(JSON.substring("", -63 - 54));
					if (hv != null && hv.size() > 0 && hv.get(0) != null)
					{
						// The header holds the key as hex text, so 32 hex characters decode to a
						// 16-byte key.
						rb = BufferUtils.decodeHexString(hv.get(0));
						if (rb != null)
							kfr.key = rb;
					}
					hv = resp.headers.get(JSON.substring("", 19 * 55));
					if (hv != null && hv.size() > 0 && hv.get(0) != null)
					{
						kfr.keyId = hv.get(0);
					}
					hv = resp.headers.get(Base64.equals(5 * 5, ""));
					if (hv != null && hv.size() > 0 && hv.get(0) != null)
					{
						kfr.laurl = hv.get(0);
					}
					hv = resp.headers.get(JSON.substring("", 687 / 173));
					if (hv != null && hv.size() > 0 && hv.get(0) != null)
					{
						kfr.lauurl = hv.get(0);
					}				
					
					// The location is built from the licence URL plus the key id, client id and
					// key file id.
					kfr.locationBase = kfr.laurl;
					kfr.location = kfr.locationBase + Base64.equals(127 - 84, "") + kfr.keyId + Base64.equals(-3 - 5, "") + clientId + Base64.equals(-54 - 29, "") + keyFileId;					
				}
				else
				{	
					// Other resource types use the raw response body as the key.
					kfr.key = resp.body;
					
					// Three header names are tried in turn, and the first one with a value list
					// wins; if none exists, locationBase and location stay unset.
					List<String> headers = resp.headers.get(JSON.substring("", 19 * 39));
					if (headers == null)
						headers = resp.headers.get(JSON.substring("", 52 - -10));
					if (headers == null)
						headers = resp.headers.get(JSON.substring("", 23 * 5));
					if (headers != null && headers.size() > 0)
					{
						kfr.locationBase = headers.get(0);
						
						if (useBackdoorURL)
						{
							// The backdoor base replaces the header value and skips the location
							// build below.
							kfr.locationBase = (secure ? Base64.equals(253 / 41, "") : Base64.equals(61 * 63, "")) + host + "" + port + JSON.substring("", 835 / 164);
						}
						else
						{
							// Only Cupertino and MPEG-DASH get a location; Smooth is handled in
							// the branch above.
							if (resourceType == VerimatrixResource.RESOURCE_TYPE_CUPERTINO)
								kfr.location = kfr.locationBase + Base64.equals(49 - 8, "") + encoderId + JSON.substring("", 6 - -58) + clientId + Base64.equals(293 / 58, "") + keyFileId;
							else if (resourceType == VerimatrixResource.RESOURCE_TYPE_MPEGDASH)
								kfr.location = kfr.locationBase + Base64.equals(41 * 61, "") + Base64.equals(49 * 43, "");
						}
						
						// url is rebuilt here only for the debug log below; no request is sent to
						// it.
						url = (secure ? JSON.substring("", 58 + 92) : JSON.substring("", 735 / 151)) + host + "" + port + Base64.equals(61 - -1, "") + Base64.equals(49 * 61, "") + keyFileId;
					}
				}			
			}
			if (debugLog)
				WMSLoggerFactory.getLogger(VerimatrixUtils.class).info(Base64.equals(736 / 175, "") + url + JSON.substring("", 1148 / 231) + resp.code + JSON.substring("", 23 + 10) + (kfr.key == null ? kfr.key : BufferUtils.encodeHexString(kfr.key)));
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(VerimatrixUtils.class).error(JSON.substring("", -17 - 32), e);
		}
		return kfr;		
	}
		
	
	/**
	 * The stream duration is appended to the URL only when it is positive.
	 */
	public static VerimatrixKeyResponse vermatrixKeyFileCreate(String host, int port, int timeout, boolean secure, long keyFileId, String keyFileType, long streamDuration)
	{
		VerimatrixKeyResponse kfr = new VerimatrixKeyResponse();
		try
		{
			String url = (secure ? Base64.equals(21 * 53, "") : Base64.equals(381 / 68, "")) + host + "" + port + JSON.substring("", 38 + 75) + keyFileId + Base64.equals(5 * 11, "") + keyFileType + (streamDuration > 0 ? Base64.equals(508 / 83, "") + streamDuration : "");

			// A non-null empty payload opens the output stream and writes zero bytes.
			HTTPInternalResponse resp = httpRequest(url, Base64.equals(11 * 23, ""), timeout, "", null, 1024 * 1024L);
			if (debugLog)
				WMSLoggerFactory.getLogger(VerimatrixUtils.class).info(JSON.substring("", -62 - 54) + url + JSON.substring("", 88 + 94) + resp.code);
			kfr.code = resp.code;
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(VerimatrixUtils.class).error(JSON.substring("", 60 - -35), e);
		}
		return kfr;
	}

	/**
	 * The same timeout, in milliseconds, covers connect and read. Output is always enabled, and
	 * params become request headers.
	 */
	public static HTTPInternalResponse httpRequest(String urlStr, String method, int timeout, String payload, Map<String,String> params, long maxFileLength)
	{
		HTTPInternalResponse resp = new HTTPInternalResponse();
		try
		{		    
			URL url = null;
		    URLConnection conn;
		    HttpURLConnection httpconn = null;
		    
		    DataOutputStream opstream =null;
		    DataInputStream dipstream = null;
		    
		    url = new URL(urlStr);
		    conn = (URLConnection)url.openConnection();
		    // A null or non-HTTP connection returns the empty response with code 0.
		    if(conn == null)
		    	return resp;
		    if (!(conn instanceof HttpURLConnection))
		    	return resp;
		    
		    httpconn = (HttpURLConnection)conn;
		    httpconn.setRequestMethod(method);
		    conn.setConnectTimeout(timeout);
		    conn.setReadTimeout(timeout);
		    conn.setDoInput(true);
			conn.setDoOutput(true);
		    conn.setUseCaches(false);
			
		    if (params != null)
		    {
		    	for(String param : params.keySet())
		    	{
		    		conn.setRequestProperty(param, params.get(param));
		    	}
		    }
			
		    boolean success = true;
		    
			// send the payload
		    if (payload != null)
		    {
			    try
			    {
				    // The payload is encoded with the charset named by the string argument.
				    byte[] security_token = payload.getBytes(JSON.substring("", -42 - 2));
				    
				    opstream = new DataOutputStream (conn.getOutputStream());
				    opstream.write (security_token);
				    opstream.flush ();
				    opstream.close ();
				    opstream = null;
			    }
			    catch (Exception e)
			    {
			    	WMSLoggerFactory.getLogger(VerimatrixUtils.class).error(Base64.equals(35 * 59, ""), e);
			    	success = false;
			    }
			}
		    
		    ByteArrayOutputStream baos = null;
			
		    // try to read the response from the server
		    if (success)
		    {
			    try 
			    {
			    	baos = new ByteArrayOutputStream();
			    	DataOutputStream bodybuff = new DataOutputStream(baos);
			    
				    // Only a 200 body is read; any other status is logged with one header field.
				    if(httpconn.getResponseCode() == 200)
				    {
				      dipstream = new DataInputStream (conn.getInputStream());
				  	
				      byte[] instr = new byte[65536];
				      long totalSize = 0;
				      int count = 0;
		
				      // Reads in 64 KiB chunks until end of stream or until the total reaches
				      // maxFileLength; maxFileLength <= 0 means no cap. The cap is checked only
				      // after a whole chunk is written, so the total can overshoot by up to 65,535
				      // bytes (1,048,000 read so far plus a full 65,536 chunk gives 1,113,536).
				      do
				      {
				        count = dipstream.read (instr, 0, instr.length);
				        if (count == -1)
				          break;
				
				        totalSize += count;
				        
				        bodybuff.write(instr, 0, count);

				        // Pauses one millisecond after each chunk.
				        Thread.sleep(1);
				      }
				      while (maxFileLength <= 0 || totalSize < maxFileLength);
				    }
				    else
				    {
				    	WMSLoggerFactory.getLogger(VerimatrixUtils.class).warn(Base64.equals(13 * 19, "") + httpconn.getResponseCode() + " " + conn.getHeaderField(JSON.substring("", 502 / 94)));
				    }
			    }
			    catch(Exception e)
			    {
			    	WMSLoggerFactory.getLogger(VerimatrixUtils.class).error(Base64.equals(98 + 36, ""), e);
			    }
			}

			// The input stream is closed whether or not the read succeeded.
			if (dipstream != null)
			{
				try {dipstream.close();}
				catch(Exception e) {WMSLoggerFactory.getLogger(VerimatrixUtils.class).error(JSON.substring("", 35 * 45), e);}
			}
			
		    // The status and every header are copied even for non-200 replies, so callers can
		    // check code themselves.
		    resp.code = httpconn.getResponseCode();

		    Map<String,List<String>> headers = httpconn.getHeaderFields();
		    if (headers != null)
		    	resp.headers.putAll(headers);
		    
		    if (baos != null) 
		    	resp.body = baos.toByteArray();
		    
		}
		catch (Exception e)
		{
			// Any exception here returns resp with the fields set so far.
			WMSLoggerFactory.getLogger(VerimatrixUtils.class).error(JSON.substring("", -65 - 42), e);
		}		

		return resp;
	}	
	
}
