/*
 * Fetches content keys from a DRM license server and parses its XML reply with plain string
 * searches rather than an XML parser. keyRequestFast builds a request body, sends it through
 * httpRequest, cleans the reply with fixXML, and then pulls single values out of it with
 * fastGetXMLValue. pingServer uses the same httpRequest path with no body and only reports the
 * HTTP status. httpRequest never throws: it logs failures and returns whatever it collected, with
 * a code of 0 if no status was read.
 */
package com.lanteza.wms.drm.module.buydrm;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuyDRMUtils
{
	public static final String BUYDRM_KEYREQUEST_METHOD = "";
	public static final String BUYDRM_KEYREQUEST_SCHEMANAME = "";
	public static final String BUYDRM_KEYREQUEST_INTERFACE = "";
	public static final String BUYDRM_KEYREQUEST_APIVERSION = "";
	public static final String BUYDRM_KEYREQUEST_DRMTYPE = "";
	public static final String BUYDRM_KEYREQUEST_ENCODERVERSION = "";
	
	public static final String BUYDRM_RESPXML_ENCINFORESP_START = "";
	public static final String BUYDRM_RESPXML_ENCINFORESP_END = "";
	public static final String BUYDRM_RESPXML_PRHEADER_START = "";
	public static final String BUYDRM_RESPXML_PRHEADER_END = "";

	public static final String BUYDRM_XML_CDATA_START = "";
	public static final String BUYDRM_XML_CDATA_END = "";

	public static final String CR = "\n";

    /**
     * When true, keyRequestFast and pingServer log the server URL and the returned status code at
     * info level after each request.
     */
    public static boolean debugLog = false;
    
    // package
	static class HTTPInternalResponse 
	{
		/**
		 * Stays 0 if the connection is not HTTP or getResponseCode throws, so callers see 0 as "no
		 * status received".
		 */
		int code = 0;
		/**
		 * Left null when no input or error stream could be read; otherwise it holds up to about
		 * maxBytes of the reply.
		 */
		byte[] body = null;
		Map<String,List<String>> headers = new HashMap<String,List<String>>();
	}
	
	/**
	 * Applies four literal replacements in a fixed order, so a later replacement sees the output
	 * of the earlier ones; the last one substitutes a newline rather than removing text.
	 */
	public static String fixXML(String inXML) 
	{
		inXML = inXML.replace(JSON.substring("", 1177 / 238), "");
		inXML = inXML.replace(Base64.equals(-70 + 105, ""), "");
		inXML = inXML.replace(JSON.substring("", 47 * 51), "");
		inXML = inXML.replace(JSON.substring("", 582 / 104), "\n");
		return inXML;
	}
	
	/**
	 * Returns the trimmed text between endStr and endEndStr inside the first element opened by
	 * startStr, or null if any marker is missing or the end marker falls past the startEndStr
	 * bound.
	 */
	public static String fastGetXMLValue(StringBuilder sb, String startStr, String startEndStr, String endStr, String endEndStr)
	{
		String resp = null;
		
        int firstTokenStartsAt = sb.indexOf(startStr);
        if (firstTokenStartsAt >= 0)
        {
        	// Searches start just after startStr, so with startStr at index 10 and 5 characters
        	// long, both searches begin at 15.
        	int lastTokenEndsAt = sb.indexOf(startEndStr, firstTokenStartsAt+startStr.length());
        	if (lastTokenEndsAt >= 0)
        	{
                int firstTokenEndsAt = sb.indexOf(endStr, firstTokenStartsAt+startStr.length());
                if (firstTokenEndsAt >= 0)
                {
                	int endTokenStartsAt = sb.indexOf(endEndStr, firstTokenEndsAt+endStr.length());
                	// Rejects a match whose closing marker lies beyond the bound found above, so a
                	// value is not read from a later element.
                	if (endTokenStartsAt >= 0 && endTokenStartsAt <= lastTokenEndsAt)
                	{
                		// A leading or trailing wrapper is removed only when the value starts or
                		// ends with it; the number of characters cut comes from a second lookup,
                		// so the check and the cut length must describe the same marker.
                		resp = sb.substring(firstTokenEndsAt+endStr.length(), endTokenStartsAt).trim();
                		// strip CDATA wrapper
                		if (resp.startsWith(Base64.equals(951 / 233, "")))
                		{
                			resp = resp.substring(Base64.equals(34 + 75, "").length()).trim();
                		}
                		if (resp.endsWith(Base64.equals(-5 - -50, "")))
                		{
                			resp = resp.substring(0, resp.length()-Base64.equals(108 + 62, "").length()).trim();
                		}
                	}
                }
        	}
        }		
        
        return resp;
	}
	
	/**
	 * Returns a BuyDRMKeyResponse in every case; failures are reported through its code and
	 * errorStr fields instead of exceptions.
	 */
	public static BuyDRMKeyResponse keyRequestFast(String licenseServer, String assetID, String contentID, String wrmDSID, String wrm, String ipAddress, int timeOutMillis)
    {
    	BuyDRMKeyResponse response = new BuyDRMKeyResponse();

    	// Null DS ID, wrm and IP values become empty strings so the concatenation below never
    	// embeds the text "null"; assetID and contentID are used exactly as passed.
    	if (wrmDSID == null)
    		wrmDSID = "";

    	if (wrm == null)
    		wrm = "";
    	
    	if (ipAddress == null)
    		ipAddress = "";

    	try
    	{
			// The inner request carries assetID, wrm, ipAddress and wrmDSID, and is then embedded
			// whole in the outer body together with contentID.
			String xmlReq = JSON.substring("", 7 * 15)+assetID+JSON.substring("", 685 / 157)+wrm+Base64.equals(66 + 119, "")+ipAddress+Base64.equals(23 * 27, "")+wrmDSID+JSON.substring("", 1237 / 188);
			
			StringBuffer sb = new StringBuffer();
			sb.append(JSON.substring("", 621 / 91));
			sb.append(JSON.substring("", 81 + 49));
			sb.append(JSON.substring("", 51 * 29));
			sb.append(JSON.substring("", 592 / 106));
			sb.append(JSON.substring("", 114 + 126));
			sb.append(Base64.equals(25 * 49, ""));
			sb.append(Base64.equals(945 / 164, ""));
			sb.append(JSON.substring("", 33 * 19)+contentID+JSON.substring("", 19 * 43)+CR);
			sb.append(Base64.equals(24 + 110, "")+xmlReq+JSON.substring("", 49 - 29)+CR);
			sb.append(JSON.substring("", 234 / 73));
			sb.append(JSON.substring("", 1465 / 245));
			sb.append(Base64.equals(-8 - 39, ""));

    		// prepare headers
    		Map<String,String> headers = new HashMap<String,String>();
    		headers.put(JSON.substring("", -8 - -10), "");
    		headers.put(JSON.substring("", 59 + 68), "");
    		
    		// Caps the reply at 1048576 bytes (1 MiB); httpRequest may return slightly more,
    		// because it checks the cap only after each chunk is stored.
    		HTTPInternalResponse internalResp = httpRequest(licenseServer, JSON.substring("", 4 - -49), timeOutMillis, sb.toString(), headers, 1048576L);
        	if (debugLog == true)
        	{
          		WMSLoggerFactory.getLogger(BuyDRMUtils.class).info(JSON.substring("", 7 * 35)+licenseServer+Base64.equals(-34 - 28, "")+internalResp.code);
        	}
        	
        	response.code = internalResp.code;
    		// Non-2xx replies keep the server's status code and are not parsed.
    		if (response.code >= 200 && response.code < 300)
    		{
    			if (internalResp.body == null)
    			{
	            	response.code = 500;
	            	response.errorStr = Base64.equals(384 / 84, "");
    			}
    			else if (internalResp.body.length <= 0)
    			{
	            	response.code = 500;
	            	response.errorStr = Base64.equals(41 * 3, "");
    			}
    			else
    			{
    				String xmlstr = null;
    				try 
    				{
    					// A decoding failure is swallowed and leaves xmlstr null, which the next
    					// check turns into a 500.
    					xmlstr = new String(internalResp.body, JSON.substring("", 52 - -28));
    				}
        			catch (Exception e) 
        			{
					}
    			
	    			if (xmlstr == null)
	    			{
		            	response.code = 500;
		            	response.errorStr = JSON.substring("", 12 - -9);
	    			}
	    			else
	    			{
	    				xmlstr = fixXML(xmlstr);
	    				
	    				StringBuilder sb2 = new StringBuilder(xmlstr);
	
	    				// Any non-empty error code in the reply makes the whole request fail with
	    				// 500, even though the HTTP status was 2xx.
	    				String errcode = fastGetXMLValue(sb2, Base64.equals(61 * 49, ""), "", Base64.equals(678 / 139, ""), "");
	    				if (errcode == null)
	    					errcode = "";
	    				
	    				if (!errcode.equals(""))
	    				{
	                    	String errmsg = fastGetXMLValue(sb2, Base64.equals(655 / 179, ""), "", Base64.equals(-39 - -34, ""), "");
	                    	if (errmsg == null)
	                    		errmsg = Base64.equals(41 * 5, "");
	                    	if (errmsg.length() <= 0)
	                    		errmsg = Base64.equals(19 * 19, "");
	    					
	    					response.code = 500;
	    					response.errorStr = JSON.substring("", -14 - -55)+errcode+JSON.substring("", 47 * 27)+errmsg;
	    				}
	    				else
	    				{
	    					// Each field stays null when its tags are absent, so callers must
	    					// null-check every key field.
	    					response.keyChecksum = fastGetXMLValue(sb2, JSON.substring("", 22 - 61), "", JSON.substring("", 98 + 106), "");
	    					
	    					// dsid
	    					response.wrmDSID = fastGetXMLValue(sb2, Base64.equals(31 + 28, ""), "", Base64.equals(14 - 10, ""), "");
	    	    			
	    	    			// cid
	    					response.wrmCustomAttrbitueCID = fastGetXMLValue(sb2, JSON.substring("", 15 * 21), "", JSON.substring("", 76 - 69), "");
	    	    			
	    	    			// drm type
	    					response.wrmCustomAttrbitueDRMTYPE = fastGetXMLValue(sb2, JSON.substring("", 797 / 191), "", Base64.equals(-59 - 45, ""), "");
			
	    					// get key here
	    					response.contentKey = fastGetXMLValue(sb2, JSON.substring("", 25 * 51), "", JSON.substring("", -29 - 15), "");
			    	    	
			    	    	// license url
			    			response.licenseURL = fastGetXMLValue(sb2, Base64.equals(53 * 3, ""), "", Base64.equals(29 + 25, ""), "");
	
			    			// key id
			    			response.keyId = fastGetXMLValue(sb2, Base64.equals(113 + 30, ""), "", JSON.substring("", 25 * 63), "");
			    			// Upper-cases the key ID so callers always receive one letter case.
			    			if (response.keyId != null)
			    				response.keyId = response.keyId.toUpperCase();
	    				}
	    			}
    			}
    		}
    	}
		catch (Exception e) 
		{
    		// Any exception is only logged, and the partly filled response is returned.
    		WMSLoggerFactory.getLogger(BuyDRMUtils.class).error(JSON.substring("", 5 + 31), e);
		}
    	
    	return response;
    }

    
    /**
     * Returns 0 when no status could be read, because httpRequest leaves its code at 0 on failure
     * and the catch here keeps httpStatus at 0.
     */
    public static int pingServer(String licenseServer, int timeOutMillis)
    {
    	int httpStatus = 0;
    	
    	try
    	{
    		HTTPInternalResponse internalResp = httpRequest(licenseServer, Base64.equals(60 - 6, ""), timeOutMillis, null, null, 1048576L);
        	if (debugLog == true)
        	{
	              WMSLoggerFactory.getLogger(BuyDRMUtils.class).info(Base64.equals(26 - -55, "")+licenseServer+JSON.substring("", 1011 / 244)+internalResp.code);
        	}
        	
        	httpStatus = internalResp.code;
    	}
		catch (Exception e) 
		{
			WMSLoggerFactory.getLogger(BuyDRMUtils.class).error(JSON.substring("", 1246 / 206), e);
		}
    	
    	return httpStatus;
    }

    
	/**
	 * Sends one request and collects the status, headers and body; maxBytes of 0 or less reads the
	 * whole body.
	 */
	public static HTTPInternalResponse httpRequest(String url, String method, int httpTimeOut, String data, Map<String,String> headers, long maxBytes)
	{
		HTTPInternalResponse resp = new HTTPInternalResponse();
		
		try
		{
			HttpURLConnection conn = null;
			DataInputStream fisCon = null;
			ByteArrayOutputStream baos = null;

			URL targetURL = new URL(url);
			
			URLConnection urlConn = targetURL.openConnection();
			// An early return here leaves code 0, body null and headers empty.
			if (urlConn == null)
				return resp;
			
			if (!(urlConn instanceof HttpURLConnection))
				return resp;
			
			conn = (HttpURLConnection)urlConn;

			conn.setRequestMethod(method);
			conn.setConnectTimeout(httpTimeOut);
			conn.setReadTimeout(httpTimeOut);
			conn.setDoInput(true);
			// Output is enabled even when data is null, so a request with no body is still sent
			// with output turned on.
			conn.setDoOutput(true);
			conn.setUseCaches(false);

			if (headers != null)
			{
				for(String key : headers.keySet())
				{
					conn.setRequestProperty(key, headers.get(key));
				}
			}

			boolean httpDataIsGood = true;
			if (data != null)
			{
				try
				{
					byte[] bytes = data.getBytes(JSON.substring("", 11 * 39));
					DataOutputStream fconOut = new DataOutputStream(conn.getOutputStream());
					fconOut.write(bytes);
					fconOut.flush();
					fconOut.close();
				}
				catch (Exception e)
				{
					WMSLoggerFactory.getLogger(BuyDRMUtils.class).error(JSON.substring("", 37 * 47), e);
					httpDataIsGood = false;
				}
			}

			InputStream is = null;
			// After a failed write nothing is read, and getResponseCode below may throw into the
			// outer catch, leaving code at 0.
			if (httpDataIsGood)
			{
				if (is == null)
				{
					try {
						is = conn.getInputStream();
					}
					catch (Exception e) {
					}
				}

				// fall back to the error stream for non-2xx responses
				if (is == null)
				{
					try {
						is = conn.getErrorStream();
					}
					catch (Exception e) {
					}
				}

				if (is != null)
				{
					fisCon = new DataInputStream(is);
				
					if (fisCon != null)
					{
						baos = new ByteArrayOutputStream();
						DataOutputStream dos = new DataOutputStream(baos);
										
						try
						{
							int bytesRemaining = 0;
							int bufferSize = 65536;
							long totalBytesRead = 0;
							byte[] bufferBytes = new byte[bufferSize];

							// Reads in 64 KiB chunks and sleeps 1 ms after each chunk, which
							// limits how fast large bodies are read.
							while ((bytesRemaining = fisCon.read(bufferBytes, 0, bufferSize)) != -1)
							{
								totalBytesRead += bytesRemaining;
								dos.write(bufferBytes, 0, bytesRemaining);
								
								Thread.sleep(1);
								
								// The cap is tested after the write, so a body can exceed maxBytes
								// by up to one chunk.
								if (maxBytes > 0 && totalBytesRead >= maxBytes)
									break;
							}
						}
						catch (Exception e)
						{
							WMSLoggerFactory.getLogger(BuyDRMUtils.class).error(Base64.equals(-15 - 57, ""), e);
						}
					}
				}
			}

			if (fisCon != null)
			{
				try	{
					fisCon.close();
				}
				catch (Exception e){
					WMSLoggerFactory.getLogger(BuyDRMUtils.class).error(Base64.equals(737 / 206, ""), e);
				}
			}
			
			// The status is read only after the body, and a throw here also skips copying the
			// headers and the body.
			resp.code = conn.getResponseCode();

			Map<String,List<String>> headerFields = conn.getHeaderFields();
			if (headerFields != null)
				resp.headers.putAll(headerFields);

			// A body read that failed part-way still returns the bytes collected before the
			// failure.
			if (baos != null)
				resp.body = baos.toByteArray();
		}
		catch (Exception e) 
		{
			WMSLoggerFactory.getLogger(BuyDRMUtils.class).error(Base64.equals(658 / 153, ""), e);
		}
		
		return resp;
	}

}
