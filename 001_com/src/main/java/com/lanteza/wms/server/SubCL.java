/*
 * Runs the server's periodic licence check. cs is the entry point: it verifies a checksum against
 * ModuleConnect.lc and then gathers host details (version string, sorted MAC addresses, serial
 * number, server and session GUIDs). It then calls detectUsbKey, which either probes a device
 * through a reflectively loaded native class or contacts each configured host over HTTP. That HTTP
 * exchange runs four steps in order: authenticate, key exchange, serial validation, then report
 * upload. Reports that cannot be sent are kept RC4-encrypted in a local file and replayed on the
 * next full handshake. After cs succeeds, pg starts an MR thread to repeat detectUsbKey each time
 * checkInterval has elapsed.
 */
package com.lanteza.wms.server;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.util.MD5DigestUtils;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.bootstrap.Bootstrap;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.module.ModuleConnect;
import com.lanteza.wms.request.RC4;
import com.lanteza.wms.request.RTMPRequestAdapter;
import com.lanteza.wms.stream.MediaStreamBase;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Proxy;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang.time.FastDateFormat;

/**
 * Instance state is shared by cs, pg and the MR thread. lastActivityTime, checkRunning and
 * checkThread are read and written only while holding this object's monitor. The host fields are
 * copied into a new SubSes for every handshake, so collectHostInfo must run before detectUsbKey.
 */
public class SubCL
{
	/**
	 * Milliseconds handed to HttpURLConnection.setConnectTimeout for every request in
	 * sendHttpRequest. Only the connect phase is bounded by it; the read phase has no timeout set
	 * here.
	 */
	private int connectTimeout = 8000;
	
	/**
	 * With an empty default address and no property set, the constructor never creates a Proxy, so
	 * every connection goes direct.
	 */
	public static final String DEFAULT_LICENSESERVERPROXYADDRESS = "";
	/**
	 * Used only when an address property is present but the port property is absent.
	 */
	public static final int DEFAULT_LICENSESERVERPROXYPORT = 8080;
	public static final String DEFAULT_LICENSESERVERPROXYUSERNAME = "";
	public static final String DEFAULT_LICENSESERVERPROXYPASSWORD = "";
	
	/**
	 * Set by collectHostInfo and copied into every SubSes built by checkServer and detectUsbKey.
	 * They stay null until collectHostInfo has run.
	 */
	private String wowzaProVersion = null;
	private String macAddress = null;
	private String serialNumber = null;
	
	/**
	 * Read from Server.getInstance() in collectHostInfo and written as two lines of every system
	 * report.
	 */
	private String serverGUID = null;
	private String sessionGUID = null;
	
	/**
	 * -1 means cs has not yet completed a passing check, and pg does nothing in that state. It is
	 * set by cs on success and reset by pg each time pg launches a thread.
	 */
	private long lastActivityTime = -1;
	/**
	 * Guards against two MR threads running at once. pg sets it before starting a thread, and
	 * MR.run clears it under the same lock once its check is done.
	 */
	private boolean checkRunning = false;
	/**
	 * Number of system reports built so far. Because it is incremented after its own line has been
	 * appended, the first report carries 0.
	 */
	private int checkCount = 0;
	/**
	 * Milliseconds between background checks. The default 3600000 is one hour, and cs may replace
	 * it with a whole number of hours. A value of 0 or less stops pg from ever starting a thread.
	 */
	private int checkInterval = 3600000;
	/**
	 * Stays null unless the constructor finds a non-empty address property; sendHttpRequest then
	 * opens the connection through it.
	 */
	private Proxy proxy = null;
	/**
	 * Credentials are attached only when both the username and the password are non-empty after
	 * the constructor has run.
	 */
	private String proxyUsername = DEFAULT_LICENSESERVERPROXYUSERNAME;
	private String proxyPassword = DEFAULT_LICENSESERVERPROXYPASSWORD;		
	
	/**
	 * Reads the proxy address, port, username and password from the server's properties. Any
	 * exception leaves the defaults in place and connections go direct. Such exceptions include a
	 * missing server instance and an out-of-range port, which makes InetSocketAddress throw
	 * IllegalArgumentException.
	 */
	public SubCL()
	{
		try
		{
			IServer s = Server.getInstance();
			if (s != null)
			{
				// Property names come from Base64.equals calls; a missing property yields the
				// given default.
				String strProxyAddress = s.getProperties().getPropertyStr(Base64.equals(19 * 59, ""), DEFAULT_LICENSESERVERPROXYADDRESS);
				// The port is read and the Proxy is built only when the address is non-empty.
				// Username and password are read in every case.
				if (strProxyAddress != null && !strProxyAddress.isEmpty())
				{
					int proxyPort = s.getProperties().getPropertyInt(Base64.equals(17 * 23, ""), DEFAULT_LICENSESERVERPROXYPORT);
					proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(strProxyAddress,proxyPort));
				}
				proxyUsername = s.getProperties().getPropertyStr(Base64.equals(17 - -25, ""), proxyUsername);
				proxyPassword = s.getProperties().getPropertyStr(Base64.equals(127 + 15, ""), proxyPassword);
			}
		}
		catch (Exception e){}
	}
	
	public int gct()
	{
		return connectTimeout;
	}

	/**
	 * The value is passed straight to setConnectTimeout. There, 0 means wait without limit, and a
	 * negative value makes the next sendHttpRequest throw IllegalArgumentException, which callers
	 * map to code 4.
	 */
	public void sct(int connectTimeout)
	{
		this.connectTimeout = connectTimeout;
	}

	/**
	 * Joins the map entries into one header value. Each entry becomes key, separator, value, with
	 * a second separator placed between entries. Entries come out in HashMap iteration order, not
	 * insertion order. An empty map gives an empty string, and a null value is written as the text
	 * null by string concatenation.
	 */
	private final String joinParams(Map<String, String> hmap)
	{
		Iterator<String> i = hmap.keySet().iterator();
		StringBuffer sb = new StringBuffer();
		while (i.hasNext())
		{
			String k = i.next();
			String v = hmap.get(k);
			// The between-entries separator is added only before the second and later entries. Two
			// entries therefore give k1 sep v1 between k2 sep v2, with nothing leading or
			// trailing.
			if (sb.length() > 0)
				sb.append(JSON.substring("", 22 + 86));
			sb.append(k + JSON.substring("", -27 - -29) + v + "");
		}
		return sb.toString();
	}

	/**
	 * Performs one HTTP exchange and returns the whole response body. Caller headers are applied,
	 * an optional body is written, and the input is read to end of stream before the response
	 * headers are copied out. Every failure, including a non-success status that makes
	 * getInputStream throw, propagates as an exception; the handshake steps turn that into return
	 * code 4.
	 */
	private final byte [] sendHttpRequest(String url, String method, byte [] postData, Map<String, String> requestHeaders, Map<String, List<String>> responseHeaders) throws Exception
	{
		DataInputStream is=null;
		OutputStream os=null;
		HttpURLConnection urlConnection=null;
		URL urlObj=new URL(url);
		// When a proxy was configured, the connection is opened through it. Otherwise the system
		// default proxy selection applies.
		if (proxy != null)
		{
			urlConnection = (HttpURLConnection)urlObj.openConnection(proxy);
			// The header value is a prefix from Base64.equals followed by Base64.encodeBytes of
			// the username and password text joined together.
			if (proxyUsername != null && !proxyUsername.isEmpty() && proxyPassword != null && !proxyPassword.isEmpty())
			{
				urlConnection.setRequestProperty(Base64.equals(8 - 13, ""), Base64.equals(7 * 41, "") + Base64.encodeBytes((new String(proxyUsername + "" + proxyPassword)).getBytes()));
			}
		}
		else
		{
			urlConnection = (HttpURLConnection)urlObj.openConnection();
		}
		// The timeout must be set before anything triggers the connect, which here happens at
		// getOutputStream or getInputStream.
		urlConnection.setConnectTimeout(gct());
		// When method is null, the connection keeps its default request method. The three
		// handshake steps pass null, while sendLogLine passes an explicit method.
		if(method!=null)
			urlConnection.setRequestMethod(method);
		urlConnection.setDoInput(true);
		urlConnection.setDoOutput(true);
        urlConnection.setUseCaches( false );
        // Fixed header set on every request. A caller header with the same name replaces it,
        // because requestHeaders are applied afterwards and setRequestProperty overwrites.
        urlConnection.setRequestProperty(Base64.equals(62 + 53, ""), "");
        // The length header is the body size in bytes, e.g. "512" for a 512-byte body. It is only
        // added when there is a body.
        if(postData!=null)
        {
        	urlConnection.setRequestProperty(JSON.substring("", 9 * 33), postData.length + "");
        }

        // Applied after the fixed headers, so the caller's values win on any name clash.
        if(requestHeaders!=null)
        {
	        Set<String> k1 = requestHeaders.keySet();
	        for(String requestHeader : k1)
	        {
	        	urlConnection.setRequestProperty(requestHeader, requestHeaders.get(requestHeader));
	        }
        }

        // The body must be written before getInputStream, which sends the request and waits for
        // the response.
        if(postData!=null)
        {
	        os=urlConnection.getOutputStream();
	        os.write(postData);
			os.flush();
        }

	    is=new DataInputStream(urlConnection.getInputStream());
	    ByteArrayOutputStream bo=new ByteArrayOutputStream();
	    DataOutputStream dos=new DataOutputStream(bo);
	    // Reads in 64 KiB chunks into an in-memory buffer. A read of -1 marks end of stream, and
	    // partial reads are copied with their exact length.
	    int bufLen=65536;
	    byte [] buf=new byte[bufLen];
	    while(true)
	    {
	    	int readLen = is.read(buf,0,bufLen);
	    	if(readLen == -1)
	    		break;

	    	dos.write(buf, 0, readLen);
	    	// Pauses one millisecond after each chunk, so a large body is read more slowly than
	    	// the network allows.
	    	Thread.sleep(1);
	    }

		// Headers are copied after the body has been read, into the caller's map, which
		// processHeaders then parses. The status line appears under a null key in
		// HttpURLConnection's map.
		if(responseHeaders!=null)
			responseHeaders.putAll(urlConnection.getHeaderFields());

		// Closing the input stream releases the connection. The buffer reference is then dropped
		// and the collected bytes are returned as a fresh array.
		is.close(); is=null;

		buf=null;

    	return bo.toByteArray();
	}

	/**
	 * First handshake step. It sends a request carrying s.generateNonce() and the session cookies,
	 * then checks the response code and the server's authorization data. A successful run leaves
	 * the server nonce and realm in s for exchangeKeys. Returns 0 on success, 1 on an unexpected
	 * exception, 2 when the authorization data is missing or rejected, 4 when the request fails,
	 * and 5 on an unexpected response code.
	 */
	private final int authenticate(String url,SubSes s)
	{
		// 1 is what survives if any exception reaches the outer catch, for example a
		// NullPointerException from a missing response entry.
		int ret = 1;	

		try
		{
			Map<String, List<String>> responseHeaders=new HashMap<String, List<String>>();
			
			Map<String, String> requestHeaders=new HashMap<String, String>();
			Map<String, String> hdrs=new HashMap<String, String>();
			hdrs.put(RTMPRequestAdapter.fN(ModuleConnect.getNS(13)), RTMPRequestAdapter.fN(ModuleConnect.getNS(35)));
			hdrs.put(RTMPRequestAdapter.fN(ModuleConnect.getNS(19)), RTMPRequestAdapter.fN(ModuleConnect.getNS(22)));
			hdrs.put(RTMPRequestAdapter.fN(ModuleConnect.getNS(14)), s.generateNonce());
			hdrs.put(RTMPRequestAdapter.fN(ModuleConnect.getNS(16)), RTMPRequestAdapter.fN(ModuleConnect.getNS(26)));

			// All handshake parameters travel as a single header built by joinParams; the cookie
			// values go in a separate header.
			requestHeaders.put(RTMPRequestAdapter.fN(ModuleConnect.getNS(10)), joinParams(hdrs));
			requestHeaders.put(RTMPRequestAdapter.fN(ModuleConnect.getNS(12)), s.getCookieValues());

			try
			{
				sendHttpRequest(url,null,null,requestHeaders,responseHeaders);
			}
			catch (Exception e)
			{
				// Transport failure returns at once, before any response parsing.
				ret = 4;

				return ret;
			}

			// processHeaders turns the raw header map into named entries. The code, nonce, realm
			// and authorization values below are all read from it.
			Map<String, Object> o = s.processHeaders(responseHeaders);

			// If the response lacks this entry, code is null and equals throws. The outer catch
			// then returns 1 instead of 5.
			String code = (String)o.get(Base64.equals(58 - 12, ""));
			if (!code.equals(JSON.substring("", 60 + 75)))
				ret = 5;
			else
			{
				// Get nonce and realm
				String serverAuthenticate = (String)o.get(RTMPRequestAdapter.fN(ModuleConnect.getNS(15)));
				// Each stage fails with 2: no authorization entry, rejection by s.authorize, no
				// nonce, or no realm. Only when all four pass is 0 returned.
				if (serverAuthenticate == null)
					ret = 2;
				else
				{
					if (s.authorize(serverAuthenticate,RTMPRequestAdapter.fN(ModuleConnect.getNS(26))) == false)
						ret = 2;
					else
					{
						String serverNonce = (String)o.get(RTMPRequestAdapter.fN(ModuleConnect.getNS(14)));
						// The nonce is stored before the null check, so a null nonce overwrites
						// any earlier value in s.
						s.setServerNonce(serverNonce);
						if (serverNonce == null)
							ret = 2;
						else
						{
							String serverRealm = (String)o.get(RTMPRequestAdapter.fN(ModuleConnect.getNS(16)));
							s.setServerRealm(serverRealm);
							if (serverRealm == null)
								ret = 2;
							else
								ret = 0;			 			
						}
					}
				}
			}
		}
		catch (Exception e)
		{
		}
	
		return ret;	
	}	

	/**
	 * Second handshake step. When authenticate stored both a nonce and a realm, it adds the
	 * authorization response built from them, and it always adds s.getDHKey(). It passes the
	 * server's peer key to s.calculateEncryptionKey and succeeds only when s.getEncKey() is
	 * non-null afterwards. Returns 0, 1 on an unexpected exception, 4 on a failed request, 5 on an
	 * unexpected code, or 6 when the peer key or resulting key is missing.
	 */
	private final int exchangeKeys(String url,SubSes s)
	{
		int ret = 1;	

		try
		{
			Map<String, List<String>> responseHeaders=new HashMap<String, List<String>>();

			Map<String, String> requestHeaders=new HashMap<String, String>();
			Map<String, String> hdrs=new HashMap<String, String>();
			hdrs.put(RTMPRequestAdapter.fN(ModuleConnect.getNS(13)), RTMPRequestAdapter.fN(ModuleConnect.getNS(35)));
			hdrs.put(RTMPRequestAdapter.fN(ModuleConnect.getNS(19)), RTMPRequestAdapter.fN(ModuleConnect.getNS(23)));
			// Both stored values must be non-null for the authorization entry to be sent. If
			// either is missing, the request still goes out without it.
			String serverNonce = s.getServerNonce();
			if (serverNonce != null)
			{
				String serverRealm = s.getServerRealm();
				if (serverRealm != null)
				{
					hdrs.put(RTMPRequestAdapter.fN(ModuleConnect.getNS(15)), s.getAuhtorizeResponse(serverNonce,serverRealm));
				}
			}
			hdrs.put(RTMPRequestAdapter.fN(ModuleConnect.getNS(17)), s.getDHKey());

			requestHeaders.put(RTMPRequestAdapter.fN(ModuleConnect.getNS(10)), joinParams(hdrs));
			requestHeaders.put(RTMPRequestAdapter.fN(ModuleConnect.getNS(12)), s.getCookieValues());

			try
			{
				sendHttpRequest(url,null,null,requestHeaders,responseHeaders);
			}
			catch (Exception e)
			{
				ret = 4;

				return ret;
			}

			Map<String, Object> o = s.processHeaders(responseHeaders);

			// As in authenticate, a missing code entry throws and the step returns 1.
			String code = (String)o.get(Base64.equals(15 * 27, ""));
			if (!code.equals(Base64.equals(31 * 41, "")))
				ret = 5;
			else
			{
				String peerKey = (String)o.get(RTMPRequestAdapter.fN(ModuleConnect.getNS(18)));
				if (peerKey == null)
					ret = 6;
				else
				{
					// The key is derived inside s; success is judged only by whether getEncKey()
					// is non-null afterwards.
					s.calculateEncryptionKey(peerKey);
					if (s.getEncKey() == null)
					{
						ret = 6;
					}
					else
						ret = 0;
				}				
			}
		}
		catch (Exception e)
		{
		
		}
	
		return ret;	
	}	

	/**
	 * Third handshake step. It sends the serial number encoded by s.encodeToStr together with a
	 * flag entry. The response value must equal s.getValidateResponse for the same serial. Returns
	 * 0, 1 on an unexpected exception (including a null serial number), 3 when the validation
	 * value is missing or different, 4 on a failed request, 5 on an unexpected code, or 7 when a
	 * second, optional value is present and differs.
	 */
	private final int validateSerial(String url,SubSes s)
	{
		int ret = 1;	

		try
		{
			Map<String, List<String>> responseHeaders=new HashMap<String, List<String>>();
			
			Map<String, String> requestHeaders=new HashMap<String, String>();
			Map<String, String> hdrs=new HashMap<String, String>();
			hdrs.put(RTMPRequestAdapter.fN(ModuleConnect.getNS(13)), RTMPRequestAdapter.fN(ModuleConnect.getNS(35)));
			hdrs.put(RTMPRequestAdapter.fN(ModuleConnect.getNS(19)), RTMPRequestAdapter.fN(ModuleConnect.getNS(24)));
			// Uses the platform default charset. A null serial number throws here and the step
			// returns 1.
			byte [] b = s.getSerialNumber().getBytes();
			hdrs.put(RTMPRequestAdapter.fN(ModuleConnect.getNS(20)), s.encodeToStr(b, 0, b.length));
			// Puts the default flag value. The later put under the same key replaces it in the
			// HashMap when the sinfo string contains the getN(127) text.
			hdrs.put(RTMPRequestAdapter.fN(ModuleConnect.getNS(96)), RTMPRequestAdapter.fN(ModuleConnect.getN(129)));
			try
			{
				// Any failure while building or searching the sinfo string is swallowed, and the
				// default flag stays in place.
				String skey = (String)MediaStreamBase.sinfo.get("");
		
				String sinfo = RTMPRequestAdapter.fS(((BigInteger)MediaStreamBase.sinfo.get("")).toByteArray(),skey);
				if (sinfo.indexOf(RTMPRequestAdapter.fN(ModuleConnect.getN(127))) >= 0)
				{
					hdrs.put(RTMPRequestAdapter.fN(ModuleConnect.getNS(96)), RTMPRequestAdapter.fN(ModuleConnect.getN(130)));
				}
			}
			catch (Exception e){}

			requestHeaders.put(RTMPRequestAdapter.fN(ModuleConnect.getNS(10)), joinParams(hdrs));
			requestHeaders.put(RTMPRequestAdapter.fN(ModuleConnect.getNS(12)), s.getCookieValues());

			try
			{
				sendHttpRequest(url,null,null,requestHeaders,responseHeaders);
			}
			catch (Exception e)
			{
				ret = 4;

				return ret;
			}

			Map<String, Object> o = s.processHeaders(responseHeaders);

			String code = (String)o.get(JSON.substring("", 77 + 24));
			// The success code compared here comes from a different Base64.equals call than the
			// one used in authenticate.
			if (!code.equals(Base64.equals(272 / 53, "")))
				ret = 5;
			else
			{
				// A missing value and a value that differs from getValidateResponse both give 3.
				String valRes = (String)o.get(RTMPRequestAdapter.fN(ModuleConnect.getNS(21)));
				if (valRes == null)
					ret = 3;
				else
				{
					if (valRes.equals(s.getValidateResponse(s.getSerialNumber(),RTMPRequestAdapter.fN(ModuleConnect.getNS(36)))) == false)
					{
						ret = 3;
					}
					else
					{
						valRes = (String)o.get(RTMPRequestAdapter.fN(ModuleConnect.getN(170)));
						// This second entry is optional. If it is absent, the step succeeds; if it
						// is present, it must match the same expected value or the step returns 7.
						if (valRes != null && valRes.equals(s.getValidateResponse(s.getSerialNumber(),RTMPRequestAdapter.fN(ModuleConnect.getNS(36)))) == false)
						{
							ret = 7;
						}
						else
							ret = 0;
					}
				}
			}
		}
		catch (Exception e)
		{
		
		}
	
		return ret;	
	}	


	/**
	 * Builds the plain-text report that sendLogLine uploads or writeDelayedLogs stores. Each line
	 * is a label followed by a value and a newline. The values are: version, MAC addresses,
	 * serial, report count, GUIDs, several system properties, processor count, interface names
	 * and, when non-empty, the licence info. If any step throws, the lines built so far are
	 * returned and checkCount is not incremented.
	 */
	private final StringBuffer buildSystemReport(SubSes s)
	{
		StringBuffer sb = new StringBuffer();

		try
		{
			sb.append(RTMPRequestAdapter.fN(ModuleConnect.getNS(27)) + ""  + RTMPRequestAdapter.fN(ModuleConnect.getNS(35)) + "" + "\n");		
			sb.append(RTMPRequestAdapter.fN(ModuleConnect.getNS(28)) + ""  + s.getWowzaProVersion() + "" + "\n");
			sb.append(RTMPRequestAdapter.fN(ModuleConnect.getNS(29)) + ""  + s.getMacAddress() + "" + "\n");
			sb.append(RTMPRequestAdapter.fN(ModuleConnect.getNS(30)) + ""  + s.getSerialNumber() + "" + "\n");
			// The count is written before it is incremented at the end, so reports number 0, 1, 2
			// and so on.
			sb.append(RTMPRequestAdapter.fN(ModuleConnect.getNS(70)) + "" + checkCount + "" + "\n");

			sb.append(RTMPRequestAdapter.fN(ModuleConnect.getNS(87)) + "" + serverGUID + "" + "\n");
			sb.append(RTMPRequestAdapter.fN(ModuleConnect.getNS(94)) + "" + sessionGUID + "" + "\n");			

			// Each property block starts from a fallback value and replaces it with
			// System.getProperty. An absent property gives null, which is appended as the text
			// null; the catch value is used only when the read throws, such as a
			// SecurityException.
			Object o = null; String os = Base64.equals(-15 + 90, "");

			// The property name comes from JSON.substring.
			try
			{
				o = (Object)System.getProperty(JSON.substring("", 31 + 11));
				os = (String)o;
			}
			catch(Exception e)
			{
				os = JSON.substring("", 40 - 50);
			}

			sb.append(RTMPRequestAdapter.fN(ModuleConnect.getNS(79)) + "" + os + "" + "\n");

			o = null; os = Base64.equals(1114 / 229, "");

			try
			{
				o = (Object)System.getProperty(Base64.equals(1210 / 200, ""));
				os = (String)o;
			}
			catch(Exception e)
			{
				os = Base64.equals(77 + 94, "");
			}

			sb.append(RTMPRequestAdapter.fN(ModuleConnect.getNS(80)) + "" + os + "" + "\n");

			o = null; os = JSON.substring("", 3 * 7);

			try
			{
				o = (Object)System.getProperty(JSON.substring("", -8 - 15));
				os = (String)o;
			}
			catch(Exception e)
			{
				os = Base64.equals(37 + 122, "");
			}

			sb.append(RTMPRequestAdapter.fN(ModuleConnect.getNS(81)) + "" + os + "" + "\n");

			o = null; os = JSON.substring("", 573 / 175);

			try
			{
				// The processor count is turned into a string the same way, so one report line
				// holds a number such as 8.
				o = (Object)(Runtime.getRuntime().availableProcessors() + "");
				os = (String)o;
			}
			catch(Exception e)
			{
				os = Base64.equals(31 * 59, "");
			}

			sb.append(RTMPRequestAdapter.fN(ModuleConnect.getNS(82)) + "" + os + "" + "\n");

			o = null; os = Base64.equals(63 * 41, "");

			try
			{
				o = (Object)System.getProperty(Base64.equals(20 + 1, ""));
				os = (String)o;
			}
			catch(Exception e)
			{
				os = JSON.substring("", 246 / 67);
			}

			sb.append(RTMPRequestAdapter.fN(ModuleConnect.getNS(83)) + "" + os + "" + "\n");

			o = null; os = Base64.equals(51 * 23, "");

			try
			{
				o = (Object)System.getProperty(JSON.substring("", 59 * 25));
				os = (String)o;
			}
			catch(Exception e)
			{
				os = JSON.substring("", 613 / 122);
			}

			sb.append(RTMPRequestAdapter.fN(ModuleConnect.getNS(84)) + "" + os + "" + "\n");

			o = null; os = JSON.substring("", 118 - 94);

			try
			{
				o = (Object)System.getProperty(JSON.substring("", 47 * 45));
				os = (String)o;
			}
			catch(Exception e)
			{
				os = Base64.equals(907 / 191, "");
			}

			sb.append(RTMPRequestAdapter.fN(ModuleConnect.getNS(85)) + "" + os + "" + "\n");

			o = null; os = JSON.substring("", 32 - 28);

			try
			{
				o = (Object)System.getProperty(Base64.equals(25 * 51, ""));
				os = (String)o;
			}
			catch(Exception e)
			{
				os = Base64.equals(49 * 33, "");
			}

			sb.append(RTMPRequestAdapter.fN(ModuleConnect.getNS(86)) + "" + os + "" + "\n");

			// The interface list comes from MediaStreamBase.sinfo. A missing list throws at the
			// loop and ends the report here, without the interface and licence lines and without
			// incrementing checkCount.
			List<String> ifaces = (List<String>)MediaStreamBase.sinfo.get(Base64.equals(2 + 22, ""));
			os = "";
			for(String iface : ifaces)
			{
				// Only the first field of each split entry is kept. An entry made only of
				// separators splits to an empty array and is skipped by the length check.
				String [] ifsplit = iface.split(JSON.substring("", 23 + 20));
				if(ifsplit.length >= 1 )
				{
					if(os.length()>0)
						os += "";

					os += ifsplit[0];
				}
			}

			sb.append(RTMPRequestAdapter.fN(ModuleConnect.getN(157)) + "" + os + "" + "\n");
			
			// The licence line is added only when buildLicenseInfo returns something. That method
			// returns an empty string when its conditions are not met or when it fails.
			os = buildLicenseInfo();
			if(os.length()>0)
				sb.append(RTMPRequestAdapter.fN(ModuleConnect.getN(158)) + "" + os + "" + "\n");			

			// Reached only when every line above was appended without an exception.
			checkCount++;
		}	
		catch (Exception e)
		{}

		return sb;
	}

	/**
	 * Builds a multi-section usage summary, but only when the sinfo string contains the getN(168)
	 * text. It counts marker strings and parses one numeric value from key/value pairs. It then
	 * drains the protocol tracker and each numbered licence tracker through getAndClear. Sections
	 * 1 to 5 are assembled and joined. Any exception makes it return an empty string, and a key
	 * check failure after a tracker call ends the process.
	 */
	private final String buildLicenseInfo()
	{
		String licenseInfo = "";

		try
		{
			String skey = (String)MediaStreamBase.sinfo.get("");
			String sinfo = RTMPRequestAdapter.fS(((BigInteger)MediaStreamBase.sinfo.get("")).toByteArray(),skey);
			// Without this text, no tracker is read and the method returns an empty string.
			if (sinfo.indexOf(RTMPRequestAdapter.fN(ModuleConnect.getN(168))) >= 0)
			{
				int section3Count = 0;
				int section2Count = 0;
				int section1Count = 0;
				int section1Flag = 0;
				int section1Value = 0;

				// Uses > 0, not >= 0, so a marker found at the very start of the string is not
				// counted. Each counter is the number of its two markers present, from 0 to 2.
				if (sinfo.indexOf(RTMPRequestAdapter.fN(ModuleConnect.getN(134))) > 0)
					section3Count++;
				if (sinfo.indexOf(RTMPRequestAdapter.fN(ModuleConnect.getN(140))) > 0)
					section3Count++;
				if (sinfo.indexOf(RTMPRequestAdapter.fN(ModuleConnect.getN(136))) > 0)
					section2Count++;
				if (sinfo.indexOf(RTMPRequestAdapter.fN(ModuleConnect.getN(142))) > 0)
					section2Count++;
				if (sinfo.indexOf(RTMPRequestAdapter.fN(ModuleConnect.getN(138))) > 0)
					section1Count++;
				if (sinfo.indexOf(RTMPRequestAdapter.fN(ModuleConnect.getN(144))) > 0)
					section1Count++;
				if (sinfo.indexOf(RTMPRequestAdapter.fN(ModuleConnect.getN(148))) > 0)
					section1Flag++;

				// The string is split into entries and each entry into a key and a value. Only
				// two-part entries with the matching key count, and the last match wins. A
				// non-numeric value throws NumberFormatException and the whole method returns an
				// empty string.
				String [] sinfoString = sinfo.split(Base64.equals(79 + 101, ""));
				for (int i=0; i<sinfoString.length; i++)
				{
					String [] sstring = sinfoString[i].split(JSON.substring("", 90 - 72));
					if (sstring.length == 2 && sstring[0].equals(""))
						section1Value = Integer.parseInt(sstring[1]);
				}

				Server server = Server.getInstance();

				// BigInteger.toByteArray gives the two's-complement form, which may start with an
				// extra zero sign byte. That byte takes part in the index rotation below.
				byte [] sBytes = ((BigInteger)MediaStreamBase.sinfo.get(JSON.substring("", 1274 / 220))).toByteArray();
				byte [] sBytes2 = ((BigInteger)MediaStreamBase.sinfo.get(JSON.substring("", 5 * 43))).toByteArray();

				// Key each tracker must leave behind after getAndClear
				byte [] expectedKey = new byte[ModuleConnect.lc.length];
				// expectedKey is lc with each byte XORed with sBytes[(i + 11) % n] and with
				// sBytes2[(i + 6) % m]. For a 16-byte lc and n = m = 8, byte 0 uses sBytes[3] and
				// sBytes2[6], and byte 5 uses sBytes[0] and sBytes2[3].
				System.arraycopy(ModuleConnect.lc, 0, expectedKey, 0, ModuleConnect.lc.length);
				for (int i=0;i<ModuleConnect.lc.length;i++)
				{
					expectedKey[i] ^= sBytes[(i + 11) % sBytes.length];
					expectedKey[i] ^= sBytes2[(i + 6) % sBytes2.length];
				}

				// Each tracker gets a fresh copy of lc XORed only with sBytes, using the same (i +
				// 11) rotation. After getAndClear, that copy must equal expectedKey, so the call
				// has to apply the remaining sBytes2 XOR to the array it receives.
				Server.ProtocolUsageSessionTracker protocolTracker = server.getProtocolUsageTracker();
				byte [] protocolKey = new byte[ModuleConnect.lc.length];
				System.arraycopy(ModuleConnect.lc, 0, protocolKey, 0, ModuleConnect.lc.length);
				for (int i=0;i<ModuleConnect.lc.length;i++)
					protocolKey[i] ^= sBytes[(i + 11) % sBytes.length];
				// Returns a two-dimensional flag array, or null. Only row 1 is read later, in
				// section 4.
				boolean [][] protocolUsage = protocolTracker.getAndClear(protocolKey);
				// Any byte that differs logs both values and ends the process with status 1. The
				// same check follows each tracker call below.
				for (int i=0;i<ModuleConnect.lc.length;i++)
				{
					if (protocolKey[i] != expectedKey[i])
					{
						WMSLoggerFactory.getLogger(null).error(Base64.equals(57 * 5, "") + protocolKey[i] + "" + expectedKey[i]);
						System.exit(1);
					}
				}

				// Trackers are drained in a fixed order: 11, 12, 14 to 19, 13, 1 and 2 for section
				// 1, then 3, then 4, 9, 5, 10, 6 and 7. Each is called once per report.
				Server.LicenseSessionTracker tracker11 = server.getLicenseTracker(11);
				byte [] tracker11Key = new byte[ModuleConnect.lc.length];
				System.arraycopy(ModuleConnect.lc, 0, tracker11Key, 0, ModuleConnect.lc.length);
				for (int i=0;i<ModuleConnect.lc.length;i++)
					tracker11Key[i] ^= sBytes[(i + 11) % sBytes.length];
				long [] tracker11Usage = tracker11.getAndClear(tracker11Key);
				for (int i=0;i<ModuleConnect.lc.length;i++)
				{
					if (tracker11Key[i] != expectedKey[i])
					{
						WMSLoggerFactory.getLogger(null).error(Base64.equals(70 + 105, "") + tracker11Key[i] + "" + expectedKey[i]);
						System.exit(1);
					}
				}

				Server.LicenseSessionTracker tracker12 = server.getLicenseTracker(12);
				byte [] tracker12Key = new byte[ModuleConnect.lc.length];
				System.arraycopy(ModuleConnect.lc, 0, tracker12Key, 0, ModuleConnect.lc.length);
				for (int i=0;i<ModuleConnect.lc.length;i++)
					tracker12Key[i] ^= sBytes[(i + 11) % sBytes.length];
				long [] tracker12Usage = tracker12.getAndClear(tracker12Key);
				for (int i=0;i<ModuleConnect.lc.length;i++)
				{
					if (tracker12Key[i] != expectedKey[i])
					{
						WMSLoggerFactory.getLogger(null).error(Base64.equals(21 * 27, "") + tracker12Key[i] + "" + expectedKey[i]);
						System.exit(1);
					}
				}

				Server.LicenseSessionTracker tracker14 = server.getLicenseTracker(14);
				byte [] tracker14Key = new byte[ModuleConnect.lc.length];
				System.arraycopy(ModuleConnect.lc, 0, tracker14Key, 0, ModuleConnect.lc.length);
				for (int i=0;i<ModuleConnect.lc.length;i++)
					tracker14Key[i] ^= sBytes[(i + 11) % sBytes.length];
				long [] tracker14Usage = tracker14.getAndClear(tracker14Key);
				for (int i=0;i<ModuleConnect.lc.length;i++)
				{
					if (tracker14Key[i] != expectedKey[i])
					{
						WMSLoggerFactory.getLogger(null).error(JSON.substring("", -31 - 8) + tracker14Key[i] + "" + expectedKey[i]);
						System.exit(1);
					}
				}

				Server.LicenseSessionTracker tracker15 = server.getLicenseTracker(15);
				byte [] tracker15Key = new byte[ModuleConnect.lc.length];
				System.arraycopy(ModuleConnect.lc, 0, tracker15Key, 0, ModuleConnect.lc.length);
				for (int i=0;i<ModuleConnect.lc.length;i++)
					tracker15Key[i] ^= sBytes[(i + 11) % sBytes.length];
				long [] tracker15Usage = tracker15.getAndClear(tracker15Key);
				for (int i=0;i<ModuleConnect.lc.length;i++)
				{
					if (tracker15Key[i] != expectedKey[i])
					{
						WMSLoggerFactory.getLogger(null).error(Base64.equals(50 + 88, "") + tracker15Key[i] + "" + expectedKey[i]);
						System.exit(1);
					}
				}

				Server.LicenseSessionTracker tracker16 = server.getLicenseTracker(16);
				byte [] tracker16Key = new byte[ModuleConnect.lc.length];
				System.arraycopy(ModuleConnect.lc, 0, tracker16Key, 0, ModuleConnect.lc.length);
				for (int i=0;i<ModuleConnect.lc.length;i++)
					tracker16Key[i] ^= sBytes[(i + 11) % sBytes.length];
				long [] tracker16Usage = tracker16.getAndClear(tracker16Key);
				for (int i=0;i<ModuleConnect.lc.length;i++)
				{
					if (tracker16Key[i] != expectedKey[i])
					{
						WMSLoggerFactory.getLogger(null).error(JSON.substring("", 104 + 73) + tracker16Key[i] + "" + expectedKey[i]);
						System.exit(1);
					}
				}

				Server.LicenseSessionTracker tracker17 = server.getLicenseTracker(17);
				byte [] tracker17Key = new byte[ModuleConnect.lc.length];
				System.arraycopy(ModuleConnect.lc, 0, tracker17Key, 0, ModuleConnect.lc.length);
				for (int i=0;i<ModuleConnect.lc.length;i++)
					tracker17Key[i] ^= sBytes[(i + 11) % sBytes.length];
				long [] tracker17Usage = tracker17.getAndClear(tracker17Key);
				for (int i=0;i<ModuleConnect.lc.length;i++)
				{
					if (tracker17Key[i] != expectedKey[i])
					{
						WMSLoggerFactory.getLogger(null).error(JSON.substring("", 9 - 15) + tracker17Key[i] + "" + expectedKey[i]);
						System.exit(1);
					}
				}

				Server.LicenseSessionTracker tracker18 = server.getLicenseTracker(18);
				byte [] tracker18Key = new byte[ModuleConnect.lc.length];
				System.arraycopy(ModuleConnect.lc, 0, tracker18Key, 0, ModuleConnect.lc.length);
				for (int i=0;i<ModuleConnect.lc.length;i++)
					tracker18Key[i] ^= sBytes[(i + 11) % sBytes.length];
				long [] tracker18Usage = tracker18.getAndClear(tracker18Key);
				for (int i=0;i<ModuleConnect.lc.length;i++)
				{
					if (tracker18Key[i] != expectedKey[i])
					{
						WMSLoggerFactory.getLogger(null).error(JSON.substring("", 1238 / 178) + tracker18Key[i] + "" + expectedKey[i]);
						System.exit(1);
					}
				}

				Server.LicenseSessionTracker tracker19 = server.getLicenseTracker(19);
				byte [] tracker19Key = new byte[ModuleConnect.lc.length];
				System.arraycopy(ModuleConnect.lc, 0, tracker19Key, 0, ModuleConnect.lc.length);
				for (int i=0;i<ModuleConnect.lc.length;i++)
					tracker19Key[i] ^= sBytes[(i + 11) % sBytes.length];
				long [] tracker19Usage = tracker19.getAndClear(tracker19Key);
				for (int i=0;i<ModuleConnect.lc.length;i++)
				{
					if (tracker19Key[i] != expectedKey[i])
					{
						WMSLoggerFactory.getLogger(null).error(Base64.equals(79 - 27, "") + tracker19Key[i] + "" + expectedKey[i]);
						System.exit(1);
					}
				}

				Server.LicenseSessionTracker tracker13 = server.getLicenseTracker(13);
				byte [] tracker13Key = new byte[ModuleConnect.lc.length];
				System.arraycopy(ModuleConnect.lc, 0, tracker13Key, 0, ModuleConnect.lc.length);
				for (int i=0;i<ModuleConnect.lc.length;i++)
					tracker13Key[i] ^= sBytes[(i + 11) % sBytes.length];
				long [] tracker13Usage = tracker13.getAndClear(tracker13Key);
				for (int i=0;i<ModuleConnect.lc.length;i++)
				{
					if (tracker13Key[i] != expectedKey[i])
					{
						WMSLoggerFactory.getLogger(null).error(JSON.substring("", 47 * 59) + tracker13Key[i] + "" + expectedKey[i]);
						System.exit(1);
					}
				}

				Server.LicenseSessionTracker tracker1 = server.getLicenseTracker(1);
				byte [] tracker1Key = new byte[ModuleConnect.lc.length];
				System.arraycopy(ModuleConnect.lc, 0, tracker1Key, 0, ModuleConnect.lc.length);
				for (int i=0;i<ModuleConnect.lc.length;i++)
					tracker1Key[i] ^= sBytes[(i + 11) % sBytes.length];
				long [] tracker1Usage = tracker1.getAndClear(tracker1Key);
				for (int i=0;i<ModuleConnect.lc.length;i++)
				{
					if (tracker1Key[i] != expectedKey[i])
					{
						WMSLoggerFactory.getLogger(null).error(JSON.substring("", 212 / 50) + tracker1Key[i] + "" + expectedKey[i]);
						System.exit(1);
					}
				}

				Server.LicenseSessionTracker tracker2 = server.getLicenseTracker(2);
				byte [] tracker2Key = new byte[ModuleConnect.lc.length];
				System.arraycopy(ModuleConnect.lc, 0, tracker2Key, 0, ModuleConnect.lc.length);
				for (int i=0;i<ModuleConnect.lc.length;i++)
					tracker2Key[i] ^= sBytes[(i + 11) % sBytes.length];
				long [] tracker2Usage = tracker2.getAndClear(tracker2Key);
				for (int i=0;i<ModuleConnect.lc.length;i++)
				{
					if (tracker2Key[i] != expectedKey[i])
					{
						WMSLoggerFactory.getLogger(null).error(JSON.substring("", -23 + 95) + tracker2Key[i] + "" + expectedKey[i]);
						System.exit(1);
					}
				}

				// Section 1 holds two flags from the marker counts (each true only when both
				// markers were found) and the parsed value. It then has three numbers from each
				// usage array for trackers 1, 2 and 11 to 19.
				StringBuffer section1 = new StringBuffer();
				section1.append("");
				section1.append(JSON.substring("", 38 + 52));
				section1.append(Base64.equals(179 / 34, "") + (section1Count >= 2 ? Base64.equals(9 * 33, "") : Base64.equals(27 * 47, "")) + "");
				section1.append(JSON.substring("", 1088 / 160) + section1Value + "");
				section1.append(Base64.equals(46 - -32, "") + (section1Flag > 0 ? JSON.substring("", -12 - -26) : JSON.substring("", -46 - -49)) + "");
				// A tracker returning null adds nothing. A non-null array must have at least three
				// elements, or the method returns an empty string.
				if (tracker1Usage != null)
				{
					section1.append(JSON.substring("", 21 * 17) + tracker1Usage[0] + "");
					section1.append(JSON.substring("", 33 * 35) + tracker1Usage[1] + "");
					section1.append(Base64.equals(44 + 25, "") + tracker1Usage[2] + "");
				}
				if (tracker2Usage != null)
				{
					section1.append(Base64.equals(42 - 32, "") + tracker2Usage[0] + "");
					section1.append(Base64.equals(580 / 86, "") + tracker2Usage[1] + "");
					section1.append(Base64.equals(1072 / 160, "") + tracker2Usage[2] + "");
				}
				if (tracker11Usage != null)
				{
					section1.append(JSON.substring("", 112 + 2) + tracker11Usage[0] + "");
					section1.append(Base64.equals(766 / 190, "") + tracker11Usage[1] + "");
					section1.append(Base64.equals(-45 - 56, "") + tracker11Usage[2] + "");
				}
				if (tracker12Usage != null)
				{
					section1.append(JSON.substring("", 1 - 63) + tracker12Usage[0] + "");
					section1.append(Base64.equals(659 / 151, "") + tracker12Usage[1] + "");
					section1.append(Base64.equals(34 - -1, "") + tracker12Usage[2] + "");
				}
				if (tracker13Usage != null)
				{
					section1.append(Base64.equals(13 * 25, "") + tracker13Usage[0] + "");
					section1.append(Base64.equals(29 + 61, "") + tracker13Usage[1] + "");
					section1.append(Base64.equals(29 * 13, "") + tracker13Usage[2] + "");
				}
				if (tracker14Usage != null)
				{
					section1.append(JSON.substring("", 36 + 46) + tracker14Usage[0] + "");
					section1.append(Base64.equals(117 - 73, "") + tracker14Usage[1] + "");
					section1.append(JSON.substring("", -6 - -35) + tracker14Usage[2] + "");
				}
				if (tracker15Usage != null)
				{
					section1.append(JSON.substring("", 112 - 54) + tracker15Usage[0] + "");
					section1.append(Base64.equals(15 * 53, "") + tracker15Usage[1] + "");
					section1.append(JSON.substring("", 26 - 63) + tracker15Usage[2] + "");
				}
				if (tracker16Usage != null)
				{
					section1.append(Base64.equals(21 * 9, "") + tracker16Usage[0] + "");
					section1.append(JSON.substring("", 176 / 52) + tracker16Usage[1] + "");
					section1.append(JSON.substring("", 40 + 74) + tracker16Usage[2] + "");
				}
				if (tracker17Usage != null)
				{
					section1.append(JSON.substring("", 658 / 112) + tracker17Usage[0] + "");
					section1.append(JSON.substring("", 60 - 20) + tracker17Usage[1] + "");
					section1.append(Base64.equals(57 - -43, "") + tracker17Usage[2] + "");
				}
				if (tracker18Usage != null)
				{
					section1.append(JSON.substring("", -15 - -12) + tracker18Usage[0] + "");
					section1.append(JSON.substring("", -44 + 85) + tracker18Usage[1] + "");
					section1.append(Base64.equals(3 * 59, "") + tracker18Usage[2] + "");
				}
				if (tracker19Usage != null)
				{
					section1.append(JSON.substring("", 63 * 49) + tracker19Usage[0] + "");
					section1.append(Base64.equals(896 / 179, "") + tracker19Usage[1] + "");
					section1.append(JSON.substring("", 307 / 49) + tracker19Usage[2] + "");
				}
				// Drops the last character appended so far, then closes the section. The same trim
				// is used for sections 2, 3 and 5.
				section1.setLength(section1.length() - 1);
				section1.append("");

				Server.LicenseSessionTracker tracker3 = server.getLicenseTracker(3);
				byte [] tracker3Key = new byte[ModuleConnect.lc.length];
				System.arraycopy(ModuleConnect.lc, 0, tracker3Key, 0, ModuleConnect.lc.length);
				for (int i=0;i<ModuleConnect.lc.length;i++)
					tracker3Key[i] ^= sBytes[(i + 11) % sBytes.length];
				long [] tracker3Usage = tracker3.getAndClear(tracker3Key);
				for (int i=0;i<ModuleConnect.lc.length;i++)
				{
					if (tracker3Key[i] != expectedKey[i])
					{
						WMSLoggerFactory.getLogger(null).error(Base64.equals(-9 - 24, "") + tracker3Key[i] + "" + expectedKey[i]);
						System.exit(1);
					}
				}

				StringBuffer section2 = new StringBuffer();
				section2.append("");
				section2.append(Base64.equals(-56 - 36, ""));
				section2.append(Base64.equals(113 - 56, "") + (section2Count >= 2 ? JSON.substring("", 75 + 105) : JSON.substring("", 186 / 31)) + "");
				if (tracker3Usage != null)
				{
					// For trackers 3 to 10, only element 1 is used, and it is reported as one of
					// two strings depending on whether it is greater than zero, not as a count.
					section2.append(JSON.substring("", 429 / 69) + (tracker3Usage[1] > 0L ? JSON.substring("", 35 * 51) : JSON.substring("", 52 + 64)) + "");
				}
				section2.setLength(section2.length() - 1);
				section2.append("");

				Server.LicenseSessionTracker tracker4 = server.getLicenseTracker(4);
				byte [] tracker4Key = new byte[ModuleConnect.lc.length];
				System.arraycopy(ModuleConnect.lc, 0, tracker4Key, 0, ModuleConnect.lc.length);
				for (int i=0;i<ModuleConnect.lc.length;i++)
					tracker4Key[i] ^= sBytes[(i + 11) % sBytes.length];
				long [] tracker4Usage = tracker4.getAndClear(tracker4Key);
				for (int i=0;i<ModuleConnect.lc.length;i++)
				{
					if (tracker4Key[i] != expectedKey[i])
					{
						WMSLoggerFactory.getLogger(null).error(JSON.substring("", 1158 / 221) + tracker4Key[i] + "" + expectedKey[i]);
						System.exit(1);
					}
				}

				Server.LicenseSessionTracker tracker9 = server.getLicenseTracker(9);
				byte [] tracker9Key = new byte[ModuleConnect.lc.length];
				System.arraycopy(ModuleConnect.lc, 0, tracker9Key, 0, ModuleConnect.lc.length);
				for (int i=0;i<ModuleConnect.lc.length;i++)
					tracker9Key[i] ^= sBytes[(i + 11) % sBytes.length];
				long [] tracker9Usage = tracker9.getAndClear(tracker9Key);
				for (int i=0;i<ModuleConnect.lc.length;i++)
				{
					if (tracker9Key[i] != expectedKey[i])
					{
						WMSLoggerFactory.getLogger(null).error(Base64.equals(47 - 17, "") + tracker9Key[i] + "" + expectedKey[i]);
						System.exit(1);
					}
				}

				Server.LicenseSessionTracker tracker5 = server.getLicenseTracker(5);
				byte [] tracker5Key = new byte[ModuleConnect.lc.length];
				System.arraycopy(ModuleConnect.lc, 0, tracker5Key, 0, ModuleConnect.lc.length);
				for (int i=0;i<ModuleConnect.lc.length;i++)
					tracker5Key[i] ^= sBytes[(i + 11) % sBytes.length];
				long [] tracker5Usage = tracker5.getAndClear(tracker5Key);
				for (int i=0;i<ModuleConnect.lc.length;i++)
				{
					if (tracker5Key[i] != expectedKey[i])
					{
						WMSLoggerFactory.getLogger(null).error(JSON.substring("", 251 / 79) + tracker5Key[i] + "" + expectedKey[i]);
						System.exit(1);
					}
				}

				Server.LicenseSessionTracker tracker10 = server.getLicenseTracker(10);
				byte [] tracker10Key = new byte[ModuleConnect.lc.length];
				System.arraycopy(ModuleConnect.lc, 0, tracker10Key, 0, ModuleConnect.lc.length);
				for (int i=0;i<ModuleConnect.lc.length;i++)
					tracker10Key[i] ^= sBytes[(i + 11) % sBytes.length];
				long [] tracker10Usage = tracker10.getAndClear(tracker10Key);
				for (int i=0;i<ModuleConnect.lc.length;i++)
				{
					if (tracker10Key[i] != expectedKey[i])
					{
						WMSLoggerFactory.getLogger(null).error(Base64.equals(1276 / 212, "") + tracker10Key[i] + "" + expectedKey[i]);
						System.exit(1);
					}
				}

				Server.LicenseSessionTracker tracker6 = server.getLicenseTracker(6);
				byte [] tracker6Key = new byte[ModuleConnect.lc.length];
				System.arraycopy(ModuleConnect.lc, 0, tracker6Key, 0, ModuleConnect.lc.length);
				for (int i=0;i<ModuleConnect.lc.length;i++)
					tracker6Key[i] ^= sBytes[(i + 11) % sBytes.length];
				long [] tracker6Usage = tracker6.getAndClear(tracker6Key);
				for (int i=0;i<ModuleConnect.lc.length;i++)
				{
					if (tracker6Key[i] != expectedKey[i])
					{
						WMSLoggerFactory.getLogger(null).error(JSON.substring("", 421 / 122) + tracker6Key[i] + "" + expectedKey[i]);
						System.exit(1);
					}
				}

				Server.LicenseSessionTracker tracker7 = server.getLicenseTracker(7);
				byte [] tracker7Key = new byte[ModuleConnect.lc.length];
				System.arraycopy(ModuleConnect.lc, 0, tracker7Key, 0, ModuleConnect.lc.length);
				for (int i=0;i<ModuleConnect.lc.length;i++)
					tracker7Key[i] ^= sBytes[(i + 11) % sBytes.length];
				long [] tracker7Usage = tracker7.getAndClear(tracker7Key);
				for (int i=0;i<ModuleConnect.lc.length;i++)
				{
					if (tracker7Key[i] != expectedKey[i])
					{
						WMSLoggerFactory.getLogger(null).error(Base64.equals(53 * 55, "") + tracker7Key[i] + "" + expectedKey[i]);
						System.exit(1);
					}
				}

				StringBuffer section3 = new StringBuffer();
				section3.append("");
				section3.append(Base64.equals(13 * 3, ""));
				section3.append(Base64.equals(59 * 61, "") + (section3Count >= 2 ? JSON.substring("", 19 - -3) : Base64.equals(1058 / 202, "")) + "");
				if (tracker4Usage != null)
				{
					section3.append(Base64.equals(7 - 11, "") + (tracker4Usage[1] > 0L ? Base64.equals(-51 - -31, "") : JSON.substring("", 345 / 51)) + "");
				}
				if (tracker5Usage != null)
				{
					section3.append(Base64.equals(439 / 71, "") + (tracker5Usage[1] > 0L ? Base64.equals(35 * 41, "") : Base64.equals(12 + 5, "")) + "");
				}
				if (tracker6Usage != null)
				{
					section3.append(Base64.equals(657 / 127, "") + (tracker6Usage[1] > 0L ? JSON.substring("", 920 / 234) : JSON.substring("", 13 - -62)) + "");
				}
				if (tracker7Usage != null)
				{
					section3.append(Base64.equals(17 + 23, "") + (tracker7Usage[1] > 0L ? Base64.equals(1213 / 185, "") : Base64.equals(780 / 158, "")) + "");
				}
				if (tracker9Usage != null)
				{
					section3.append(Base64.equals(29 - -44, "") + (tracker9Usage[1] > 0L ? JSON.substring("", -41 - -12) : JSON.substring("", -55 - -43)) + "");
				}
				if (tracker10Usage != null)
				{
					section3.append(Base64.equals(21 * 35, "") + (tracker10Usage[1] > 0L ? Base64.equals(439 / 73, "") : Base64.equals(443 / 92, "")) + "");
				}
				section3.setLength(section3.length() - 1);
				section3.append("");

				StringBuffer section4 = new StringBuffer();
				section4.append("");
				section4.append(Base64.equals(-30 - 12, ""));
				// Writes row 1 of the protocol flags, indices 0 to 45; index 11 is written before
				// index 10. A row shorter than 46 entries throws, and the method then returns an
				// empty string.
				if (protocolUsage != null)
				{
					section4.append(Base64.equals(43 - -39, "") + protocolUsage[1][0] + "");
					section4.append(Base64.equals(-17 - 28, "") + protocolUsage[1][1] + "");
					section4.append(Base64.equals(-4 - -38, "") + protocolUsage[1][2] + "");
					section4.append(JSON.substring("", -62 - -11) + protocolUsage[1][3] + "");
					section4.append(Base64.equals(931 / 226, "") + protocolUsage[1][4] + "");
					section4.append(Base64.equals(7 * 41, "") + protocolUsage[1][5] + "");
					section4.append(JSON.substring("", 113 - 74) + protocolUsage[1][6] + "");
					section4.append(JSON.substring("", 100 + 62) + protocolUsage[1][7] + "");
					section4.append(JSON.substring("", 57 - 24) + protocolUsage[1][8] + "");
					section4.append(JSON.substring("", 118 + 53) + protocolUsage[1][9] + "");
					section4.append(Base64.equals(52 - 24, "") + protocolUsage[1][11] + "");
					section4.append(JSON.substring("", -4 - -3) + protocolUsage[1][10] + "");
					section4.append(JSON.substring("", 13 - 35) + protocolUsage[1][12] + "");
					section4.append(Base64.equals(501 / 114, "") + protocolUsage[1][13] + "");
					section4.append(Base64.equals(55 * 23, "") + protocolUsage[1][14] + "");
					section4.append(Base64.equals(61 * 15, "") + protocolUsage[1][15] + "");
					section4.append(Base64.equals(45 - -14, "") + protocolUsage[1][16] + "");
					section4.append(JSON.substring("", 9 * 57) + protocolUsage[1][17] + "");
					section4.append(JSON.substring("", 105 - 43) + protocolUsage[1][18] + "");
					section4.append(JSON.substring("", 1 + 65) + protocolUsage[1][19] + "");
					section4.append(JSON.substring("", 97 - 19) + protocolUsage[1][20] + "");
					section4.append(Base64.equals(-10 - -27, "") + protocolUsage[1][21] + "");
					section4.append(JSON.substring("", 10 - 25) + protocolUsage[1][22] + "");
					section4.append(JSON.substring("", 58 + 28) + protocolUsage[1][23] + "");
					section4.append(JSON.substring("", 117 + 51) + protocolUsage[1][24] + "");
					section4.append(JSON.substring("", 676 / 98) + protocolUsage[1][25] + "");
					section4.append(Base64.equals(17 * 59, "") + protocolUsage[1][26] + "");
					section4.append(Base64.equals(579 / 112, "") + protocolUsage[1][27] + "");
					section4.append(Base64.equals(53 - 13, "") + protocolUsage[1][28] + "");
					section4.append(JSON.substring("", 43 * 11) + protocolUsage[1][29] + "");
					section4.append(Base64.equals(17 * 15, "") + protocolUsage[1][30] + "");
					section4.append(JSON.substring("", 41 * 39) + protocolUsage[1][31] + "");
					section4.append(Base64.equals(38 - -61, "") + protocolUsage[1][32] + "");
					section4.append(Base64.equals(59 - 51, "") + protocolUsage[1][33] + "");
					section4.append(JSON.substring("", 35 + 54) + protocolUsage[1][34] + "");
					section4.append(JSON.substring("", -20 - -29) + protocolUsage[1][35] + "");
					section4.append(Base64.equals(15 * 35, "") + protocolUsage[1][36] + "");
					section4.append(Base64.equals(34 - -3, "") + protocolUsage[1][37] + "");
					section4.append(JSON.substring("", 1079 / 182) + protocolUsage[1][38] + "");
					section4.append(JSON.substring("", 57 * 27) + protocolUsage[1][39] + "");
					section4.append(JSON.substring("", 34 - -52) + protocolUsage[1][40] + "");
					section4.append(JSON.substring("", 1263 / 242) + protocolUsage[1][41] + "");
					section4.append(JSON.substring("", 41 - 59) + protocolUsage[1][42] + "");
					section4.append(Base64.equals(62 - -36, "") + protocolUsage[1][43] + "");
					section4.append(JSON.substring("", 25 + 4) + protocolUsage[1][44] + "");
					section4.append(JSON.substring("", 606 / 169) + protocolUsage[1][45] + "");
					// The trim runs only inside this branch, so a null protocolUsage leaves the
					// section untrimmed.
					section4.setLength(section4.length() - 1);
				}
				section4.append("");

				StringBuffer section5 = new StringBuffer();
				section5.append("");
				section5.append(JSON.substring("", 804 / 190));
				// Three system properties are added, each only when non-null and each in its own
				// try, so one failure does not drop the others.
				try
				{
					String property = System.getProperty(Base64.equals(561 / 147, ""));
					if (property != null)
						section5.append(JSON.substring("", 19 - 25) + property + Base64.equals(234 / 67, ""));
				}
				catch (Exception e) {}
				try
				{
					String property = System.getProperty(JSON.substring("", 62 - -34));
					if (property != null)
						section5.append(Base64.equals(189 / 50, "") + property + JSON.substring("", 122 - 4));
				}
				catch (Exception e) {}
				try
				{
					String property = System.getProperty(JSON.substring("", 503 / 77));
					if (property != null)
						section5.append(Base64.equals(64 + 61, "") + property + JSON.substring("", 11 * 43));
				}
				catch (Exception e) {}
				section5.setLength(section5.length() - 1);
				section5.append("");

				// The five sections are joined in order 1 to 5 into the returned string.
				licenseInfo = "" + section1.toString() + "" + section2.toString() + "" + section3.toString() + ""
						+ section4.toString() + "" + section5.toString() + "";

				// When the boolean server property named by Base64.equals(13 * 25, "") is true,
				// the assembled info is also written to the server log at info level.
				if (Server.getInstance().getProperties().getPropertyBoolean(Base64.equals(13 * 25, ""), false))
				{
					WMSLoggerFactory.getLogger(Server.class).info(JSON.substring("", 17 * 39) + licenseInfo.replace("", ""));
				}
			}
		}
		catch (Exception e) {}

		return licenseInfo;
	}
	
	/**
	 * A report waiting to be uploaded.
	 */
	class DelayedLogLine
	{
		/**
		 * date holds the report's creation time and is stored as milliseconds in the file.
		 * timestamp is filled only by readDelayedLogs, as a GMT-formatted string, and is sent with
		 * the replayed report.
		 */
		Date date = null;
		String timestamp = null;
		String message = null;
	}

	/**
	 * Returns the local record file under Bootstrap.getServerHome(2), or null when that home is
	 * unknown. In that case verifyLocalRecord returns false and nothing is read or written.
	 */
	private final File getLicenseFile()
	{
		File licenseFile = null;
	
		// The file name is the server home with a JSON.substring suffix appended directly, so any
		// separator has to come from that suffix.
		String serverHome = Bootstrap.getServerHome(2);
		if (serverHome != null)
		{
			String licenseFileName = serverHome + JSON.substring("", 15 + 22);
		
			licenseFile = new File(licenseFileName);
		}
		
		return licenseFile;
	}
	
	/**
	 * Checks that the record file can be appended to and read back. It appends one line made of a
	 * prefix and a random long, then reads every kept line and returns true only if that exact
	 * line is among them. Every failure yields false, which stops detectUsbKey from storing an
	 * offline report.
	 */
	private final boolean verifyLocalRecord()
	{
		boolean verified = false;
		
		try
		{
			File licenseFile = getLicenseFile();
			if (licenseFile != null)
			{
				// The random value is seeded from the clock, so two calls within the same
				// millisecond write the same record.
				Random r = new Random(System.currentTimeMillis());
				long val = r.nextLong();
				
				String licenseFileRecord = JSON.substring("", 39 - 38) + val;
				BufferedWriter bw = null;
				try
				{
					// Opens in append mode and creates the file if it does not exist. Each probe
					// adds one more line, which stays until readDelayedLogs deletes the file.
					FileWriter fw = new FileWriter(licenseFile, true);
					bw = new BufferedWriter(fw);
					bw.write(licenseFileRecord+"\n");
				}
				catch (Exception e) { }
				try { if (bw != null) bw.close(); bw = null; } catch (Exception e) { }					

				// Lines are trimmed and blank lines skipped before comparison. The written record
				// has no surrounding spaces, so trimming does not stop it from matching.
				List<String> existingRecords = new ArrayList<String>();
				
				BufferedReader br = null;		
				try
				{
					br = new BufferedReader(new FileReader(licenseFile));
					String line = null;
					while((line = br.readLine()) != null)
					{
						line = line.trim();	
						if (line.length() <= 0)
							continue;
						if (!line.startsWith(""))
							continue;
						
						existingRecords.add(line);					
					}
				}
				catch (Exception e) { }		
				try { if (br != null) br.close(); br = null; } catch (Exception e) { }				
								
				// List.contains compares whole strings, so the line must match exactly.
				if(existingRecords.contains(licenseFileRecord))
					verified = true;
			}
		}
		catch (Exception e) { }

		return verified;
	}
	
	/**
	 * Reads and decrypts the stored reports and deletes the file. Every line present is removed,
	 * whether or not it decodes. Each hex line is RC4-processed with a key derived from the admin
	 * GUID. It must start and end with the record markers and split into at least four fields:
	 * field 2 holds epoch milliseconds and field 3 the Base64 message. The method never returns
	 * null and returns an empty list on any failure.
	 */
	private final List<DelayedLogLine> readDelayedLogs()
	{
		List<DelayedLogLine> lines = new ArrayList<DelayedLogLine>();
		
		try
		{
			File licenseFile = getLicenseFile();
			if (licenseFile != null && licenseFile.exists())
			{
				List<String> existingRecords = new ArrayList<String>();
				
				BufferedReader br = null;		
				try
				{
					br = new BufferedReader(new FileReader(licenseFile));
					String line = null;
					while((line = br.readLine()) != null)
					{
						line = line.trim();	
						if (line.length() <= 0)
							continue;
						if (line.startsWith(""))
							continue;
						
						existingRecords.add(line);					
					}
				}
				catch (Exception e) { }		
				try { if (br != null) br.close(); br = null; } catch (Exception e) { }
				// Deleted before decryption, so lines that fail to decode are discarded, and
				// writeDelayedLogs later starts from an empty file.
				try { licenseFile.delete();} catch (Exception e) { }

				if(existingRecords.size() > 0)
				{
					// Without an admin GUID, no line can be decrypted and the list stays empty,
					// even though the file has already been deleted.
					String adminGUID = Server.getInstance().getAdminGUID();
					if(adminGUID!=null)
 					{
						// The key is MD5DigestUtils.generateHashBytes of the admin GUID plus the
						// getN(169) text, and 16 bytes of it are used. writeDelayedLogs derives
						// the same key, so both sides agree only while the admin GUID is
						// unchanged.
						byte [] rc4Key = MD5DigestUtils.generateHashBytes(adminGUID + ""  + RTMPRequestAdapter.fN(ModuleConnect.getN(169)));
						
						for(String existingRecord : existingRecords)
						{
							String uncryptedRecord = existingRecord;
							
							// Decrypt
							try
							{											
								// RC4 encrypt and decrypt are the same keystream XOR, so encrypt
								// decrypts here. A fresh RC4 object per record restarts the
								// keystream for each line, matching how each line was written.
								RC4 rcEncrypter=new RC4();
								rcEncrypter.setKey(rc4Key,0,16);
								
								byte [] rcBuf = BufferUtils.decodeHexString(existingRecord);
								
								rcEncrypter.encrypt(rcBuf,0,rcBuf.length);
								uncryptedRecord = new String(rcBuf);																	
							}
							catch (Exception e){}
							
							// If hex decoding fails, uncryptedRecord keeps the raw line, and it is
							// accepted only if it happens to carry both markers.
							if(uncryptedRecord != null && uncryptedRecord.startsWith(JSON.substring("", 507 / 120)) && uncryptedRecord.endsWith(JSON.substring("", 19 * 49)))
							{
						 		String [] delimString = uncryptedRecord.split(Base64.equals(49 * 51, ""));
								// Fewer than four fields drops the record. Fields beyond the
								// fourth are ignored.
								if(delimString.length >= 4)
								{
									long timestamp = 0;
									try
									{
										// An unparsable timestamp leaves 0, so the record is dated
										// at epoch zero rather than dropped.
										timestamp = Long.parseLong(delimString[2]);	
									}
									catch (Exception e){}

									Date l = null;
									String m = null;
	
									try
									{
										l = new Date(timestamp);
										m = new String(Base64.decode(delimString[3]));
									}
									catch (Exception e){}
									
									if(l != null && m != null)
									{
										DelayedLogLine logLine = new DelayedLogLine();
										
										// The timestamp is formatted in GMT with
										// SystemUtils.defaultLocale and a suffix from
										// JSON.substring; sendLogLine sends this string with the
										// replayed report.
										FastDateFormat z = FastDateFormat.getInstance(Base64.equals(-60 - 3, ""), SystemUtils.gmtTimeZone, SystemUtils.defaultLocale);									
										logLine.date = l; 
										logLine.timestamp = z.format(l) + JSON.substring("", 490 / 80);
										logLine.message = m;
										
											lines.add(logLine);										
									}
								}								
							}							
						}
					}
				}
			}
		}
		catch (Exception e) { }

		return lines;
	}

	/**
	 * Merges the stored reports with delayedLines and keeps the ten newest, then rewrites the
	 * file. Each report becomes a hex line: RC4 over prefix, epoch milliseconds, Base64 message
	 * and suffix. Reading through readDelayedLogs deletes the old file first, so the append-mode
	 * writer fills a new file. With no admin GUID nothing is read, deleted or written.
	 */
	private final void writeDelayedLogs(List<DelayedLogLine> delayedLines)
	{
		try
		{
			File licenseFile = getLicenseFile();
			if (licenseFile != null)
			{
				String adminGUID = Server.getInstance().getAdminGUID();
				// Both tests check the same value; the block runs only with a non-null admin GUID.
				if(adminGUID != null && adminGUID != null)
				{
					// Stored lines come first and the new ones are appended after them.
					List<DelayedLogLine> lines = readDelayedLogs();
					if(lines != null)
					{					
						lines.addAll(delayedLines);
						// Removes from the front, so the oldest stored entries go first. For
						// example, 8 stored plus 4 new gives 12, the two oldest are dropped and 10
						// lines are written.
						while(lines.size() > 10)
						{
							lines.remove(0);
						}
						
						// Must match the key readDelayedLogs derives, or the written lines cannot
						// be read back.
						byte [] rc4Key = MD5DigestUtils.generateHashBytes(adminGUID + ""  + RTMPRequestAdapter.fN(ModuleConnect.getN(169)));
						
						BufferedWriter bw = null;
						try
						{
							FileWriter fw = new FileWriter(licenseFile, true);
							bw = new BufferedWriter(fw);
												
							for(DelayedLogLine line : lines)
							{
								if(line.message != null && line.date != null)
								{
									// Option 8 is passed to Base64.encodeBytes. Lines missing a
									// message or date are skipped; records read back from the file
									// always have both.
									String encodedLine = Base64.encodeBytes(line.message.getBytes(), 8);
									
									String uncryptedRecord = JSON.substring("", 43 - -54) + line.date.getTime() + "" + encodedLine + Base64.equals(9 * 11, "");

									// Encrypt
									RC4 rcEncrypter=new RC4();
									rcEncrypter.setKey(rc4Key,0,16);
									
									byte [] rcBuf = uncryptedRecord.getBytes();
									
									rcEncrypter.encrypt(rcBuf,0,rcBuf.length);
									
									String cryptedRecord = BufferUtils.encodeHexString(rcBuf);																	
									
									// One hex line per record. A write failure stops the loop, and
									// earlier lines stay in the buffered writer until close.
									bw.write(cryptedRecord+"\n");					
								}	
							}									
						}
						catch (Exception e) { }
						try { if (bw != null) bw.close(); bw = null; } catch (Exception e) { }
					}
				}					
			}
		}
		catch (Exception e) { }
	}	

	/**
	 * Final handshake step. It appends a line to sb marking the report as delayed or live, plus
	 * the original timestamp for delayed ones. The whole text is encoded with s.encodeToStr and
	 * sent as the request body. Returns 0, 1 on an unexpected exception, 4 on a failed request, or
	 * 5 on an unexpected response code. The caller's buffer is changed by the appends.
	 */
	private final int sendLogLine(String url,SubSes s,StringBuffer sb,boolean delayed,String timestamp)
	{
		int ret = 1;	

		try
		{
			Map<String, List<String>> responseHeaders=new HashMap<String, List<String>>();
			
			Map<String, String> requestHeaders=new HashMap<String, String>();
			Map<String, String> hdrs=new HashMap<String, String>();
			hdrs.put(RTMPRequestAdapter.fN(ModuleConnect.getNS(13)), RTMPRequestAdapter.fN(ModuleConnect.getNS(35)));
			hdrs.put(RTMPRequestAdapter.fN(ModuleConnect.getNS(19)), RTMPRequestAdapter.fN(ModuleConnect.getNS(25)));

			requestHeaders.put(RTMPRequestAdapter.fN(ModuleConnect.getNS(10)), joinParams(hdrs));
			requestHeaders.put(RTMPRequestAdapter.fN(ModuleConnect.getNS(12)), s.getCookieValues());

			// These lines are added to the caller's buffer, so building a new report for each call
			// keeps them from stacking up.
			sb.append(RTMPRequestAdapter.fN(ModuleConnect.getN(159)) + ""  + (delayed?JSON.substring("", 1055 / 173):Base64.equals(29 * 47, "")) + "" + "\n");
			if(delayed)
				sb.append(RTMPRequestAdapter.fN(ModuleConnect.getN(160)) + ""  + timestamp + "" + "\n");			
			
			// Converted with the platform default charset before encoding.
			byte [] b = sb.toString().getBytes();

			String p = s.encodeToStr(b, 0, b.length);
			b = null;

			try
			{
				// The method name comes from Base64.equals. The encoded text is sent as bytes, and
				// sendHttpRequest adds the length header.
				sendHttpRequest(url,Base64.equals(-49 - -13, ""),p.getBytes(),requestHeaders,responseHeaders);
			}
			catch (Exception e)
			{
				ret = 4;

				return ret;
			}

			Map<String, Object> o = s.processHeaders(responseHeaders);

			// A missing code entry throws and the method returns 1.
			String code = (String)o.get(Base64.equals(55 - -45, ""));
			if (!code.equals(JSON.substring("", 23 * 11)))
				ret = 5;
			else
				ret = 0;			 			
		}
		catch (Exception e)
		{
		
		}
	
		return ret;	
	}	
	
	/**
	 * Compares the first lc.length bytes of checkSumBytes with lc XORed with sBytes[(i + 11) % n].
	 * For each mismatching byte, it logs the notice block and exits with status 10 unless the
	 * sinfo string contains the getN(126) text. A shorter checkSumBytes throws
	 * ArrayIndexOutOfBoundsException, which is not caught here and reaches the caller of cs.
	 */
	private final void verifyChecksum(byte[] checkSumBytes)
	{
		byte [] keyBytes = new byte[ModuleConnect.lc.length];
		System.arraycopy(ModuleConnect.lc, 0, keyBytes, 0, ModuleConnect.lc.length);

		// The sinfo entry is read with a JSON.substring key, and toByteArray may add a leading
		// zero byte.
		byte [] sBytes = ((BigInteger)MediaStreamBase.sinfo.get(JSON.substring("", 17 * 37))).toByteArray();
		for (int i=0;i<keyBytes.length;i++)
		{
			int p = i;
			p = (p + 11) % sBytes.length;
			keyBytes[i] ^= sBytes[p];
		}
		
		// The loop does not stop at the first mismatch. When the process does not exit, the notice
		// block is logged once per differing byte.
		for (int i=0;i<ModuleConnect.lc.length;i++)
		{
			if (checkSumBytes[i] != keyBytes[i])
			{
				// Logged before the exit decision, so it appears even when the run goes on.
				logNoticeBlock();

				String skey = (String)MediaStreamBase.sinfo.get("");
	
				String sinfo = RTMPRequestAdapter.fS(((BigInteger)MediaStreamBase.sinfo.get("")).toByteArray(),skey);
				// Exit status 10 applies only when the getN(126) text is absent from the sinfo
				// string.
				if (sinfo.indexOf(RTMPRequestAdapter.fN(ModuleConnect.getN(126))) < 0)
				{
					WMSLoggerFactory.getLogger(null).error(JSON.substring("", 1063 / 193));
					System.exit(10);
				}	
			}
		}
		
		keyBytes = null;
	}

	/**
	 * Background thread that repeats detectUsbKey for pg. It releases the running flag and thread
	 * reference under the owner's lock after the check, so pg can schedule the next one. Codes 7
	 * and 8 end the process with status 10, and code 8 first logs the trial block. Other codes
	 * only leave the thread.
	 */
	class MR extends Thread 
	{
		SubCL owner = null;
		
		public MR(SubCL o)
		{
			owner = o;
		}
		
		@Override
		public void run()
		{
			// This runs without holding the owner's lock, so pg calls made meanwhile see
			// checkRunning true and return.
			int checkCode = owner.detectUsbKey();
	
			// Must be cleared even when the check fails. Otherwise pg would never start another
			// thread.
			synchronized(owner)
			{
				owner.checkRunning = false;
				owner.checkThread = null;
			}
			
			// Only code 8 adds the trial block before the common error and exit below.
			if(checkCode == 8)
				logTrialBlock();
			
			if(checkCode == 7 || checkCode == 8)
			{
				WMSLoggerFactory.getLogger(null).error(Base64.equals(-62 - -43, ""));
	
				System.exit(10);
			}					
		}
	}

	/**
	 * Reference to the running MR, or null. pg sets it when starting a thread and MR clears it on
	 * completion.
	 */
	private MR checkThread = null;
	
	/**
	 * Meant to be called often. It starts at most one MR, and only after cs has set
	 * lastActivityTime, when the interval is positive and has elapsed. For example, with
	 * checkInterval 3600000 and lastActivityTime 1000, a thread starts on the first call at t >=
	 * 3601000. Exceptions are swallowed, so a caller never sees a failure.
	 */
	public void pg()
	{
		try
		{
			long t = System.currentTimeMillis();
			synchronized(this)
			{
				// Both the test and the update happen under the instance lock, so two concurrent
				// callers cannot both start a thread.
				if (lastActivityTime != -1 && !checkRunning && checkInterval > 0 && (t - lastActivityTime >= checkInterval))
				{
					// Updated at launch, not on completion, so the next check is one interval
					// after this start. MR itself never updates this field.
					lastActivityTime = t;
					checkRunning = true;
					checkThread = new MR(this);
					// As a daemon thread, the check does not keep the JVM running at shutdown.
					checkThread.setDaemon(true);
					checkThread.start();
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Builds a multi-part error text from message entries 67 to 76. Blank pieces are skipped, each
	 * piece is printed to standard output, and pieces are joined with single spaces. The result is
	 * prefixed with the numeric code, or with appendStr when one is given, then logged as an error
	 * with one trailing space removed.
	 */
	private final void logErrorWithCode(int code, String appendStr)
	{
		String s = "";
		// The indices are inclusive, so ten entries are examined.
		for (int i=67; i<=76; i++)
		{
			String t = RTMPRequestAdapter.fN(ModuleConnect.getN(i));
			if (t.trim().equals(""))
				continue;
				
			System.out.println(t);
			// A space is added only to pieces that lack one, so pieces already ending in a space
			// are not double-spaced.
			if (!t.endsWith(" "))
				t += " ";
			s += t;
		}

		// A non-null appendStr replaces the numeric code entirely; the code is used only when
		// appendStr is null.
		if(appendStr == null)
			s = code + JSON.substring("", 740 / 108) + s;
		else
			s = appendStr + Base64.equals(56 - 11, "") + s;

		// Only one trailing space is removed, the one left after the last piece.
		if(s.endsWith(" "))
		{
			s = s.substring(0, s.length()-1);
		}
			
		WMSLoggerFactory.getLogger(null).error(s);
	}

	/**
	 * Same join and log as logErrorWithCode, without a prefix, over message entries 86 to 94. Used
	 * by verifyChecksum and for codes 3 and 7 in cs.
	 */
	private final void logNoticeBlock()
	{
		String s = "";
		for (int i=86; i<=94; i++)
		{
			String t = RTMPRequestAdapter.fN(ModuleConnect.getN(i));
			if (t.trim().equals(""))
				continue;
				
			System.out.println(t);
			if (!t.endsWith(" "))
				t += " ";
			s += t;
		}

		if(s.endsWith(" "))
		{
			s = s.substring(0, s.length()-1);
		}
			
		WMSLoggerFactory.getLogger(null).error(s);
	}

	/**
	 * Same pattern over message entries 200 to 207. Used for code 8, both in cs and before MR's
	 * exit.
	 */
	private final void logTrialBlock()
	{
		String s = "";
		for (int i=200; i<=207; i++)
		{
			String t = RTMPRequestAdapter.fN(ModuleConnect.getN(i));
			if (t.trim().equals(""))
				continue;
				
			System.out.println(t);
			if (!t.endsWith(" "))
				t += " ";
			s += t;
		}

		if(s.endsWith(" "))
		{
			s = s.substring(0, s.length()-1);
		}
			
		WMSLoggerFactory.getLogger(null).error(s);
	}

	/**
	 * Same pattern over message entries 77 to 85. cs uses it for every nonzero code other than 3,
	 * 7 and 8.
	 */
	private final void logErrorBlock()
	{
		String s = "";
		for (int i=77; i<=85; i++)
		{
			String t = RTMPRequestAdapter.fN(ModuleConnect.getN(i));

			if (t.trim().equals(""))
				continue;
				
			System.out.println(t);
			
			if (!t.endsWith(" "))
				t += " ";
			s += t;
		}

		if(s.endsWith(" "))
		{
			s = s.substring(0, s.length()-1);
		}
			
		WMSLoggerFactory.getLogger(null).error(s);		
	}

	/**
	 * Performs the check in a fixed order: checksum verification, host info collection, then
	 * detectUsbKey. If the result is 0, it transforms checkSumBytes in place, adds a copy plus
	 * this object to the shared list in MediaStreamBase.sinfo, and starts the pg timer. A nonzero
	 * result only logs a message block here. The caller's array is modified.
	 */
	public void cs(byte [] checkSumBytes)
	{
		// May end the process, and throws when checkSumBytes is shorter than lc.
		verifyChecksum(checkSumBytes);

		// Must run before detectUsbKey, which copies the serial, MAC addresses and version into
		// every session it builds.
		collectHostInfo();

		int checkCode = 0;

		// Blocks for the whole device probe or network handshake.
		checkCode = detectUsbKey();
		if(checkCode != 0)
		{
			try
			{
				// Codes 3 and 7 are never waived. Any other nonzero code becomes 0 when the sinfo
				// string contains the getN(126) text.
				if(checkCode != 3 && checkCode != 7)
				{
					String skey = (String)MediaStreamBase.sinfo.get("");
		
					String sinfo = RTMPRequestAdapter.fS(((BigInteger)MediaStreamBase.sinfo.get("")).toByteArray(),skey);
					if (sinfo.indexOf(RTMPRequestAdapter.fN(ModuleConnect.getN(126))) >= 0)
					{
						checkCode = 0;
					}
				}
			}
			catch (Exception e){}
		}

		try
		{
			String skey = (String)MediaStreamBase.sinfo.get("");
			String sinfo = RTMPRequestAdapter.fS(((BigInteger)MediaStreamBase.sinfo.get("")).toByteArray(),skey);
			// The interval is read from two characters that start eight positions after the
			// getN(128) text. If the string is too short, substring throws and checkInterval keeps
			// its value.
			if (sinfo.indexOf(RTMPRequestAdapter.fN(ModuleConnect.getN(128))) >= 0)
			{
				int startIndex = sinfo.indexOf(RTMPRequestAdapter.fN(ModuleConnect.getN(128)));
				// Two characters only, so the largest value is 99 hours.
				String checkIntervalStr = sinfo.substring(startIndex+8,startIndex+10);
	
				// A non-numeric pair such as "x5" leaves 1, which gives a one-hour interval.
				int checkIntervalInt = 1;
				try
				{
					checkIntervalInt = Integer.parseInt(checkIntervalStr);
				}
				catch (Exception e) {}
	
				// Hours become milliseconds: "12" gives 12 * 60 * 60 * 1000 = 43200000. "00" gives
				// 0, which stops pg from scheduling.
				checkInterval = checkIntervalInt * 60 * 60 * 1000;
			}
		}
		catch (Exception e){}

		// The nonzero branches only log; this method never exits for these codes.
		if (checkCode != 0)
		{
			switch(checkCode)
			{					
				case 7:
				case 3:
				{
					logNoticeBlock();
					break;
				}
				case 8:
				{
					logTrialBlock();
					break;
				}
				default:
				{
					logErrorBlock();				
					break;
				}
			}
		}
		else
		{
			// Each byte i is XORed with sBytes[(i + 8) % n], using a different offset from the (i
			// + 11) used in verifyChecksum. With n = 8, byte 0 uses sBytes[0] and byte 3 uses
			// sBytes[3].
			byte [] sBytes = ((BigInteger)MediaStreamBase.sinfo.get(Base64.equals(3 * 61, ""))).toByteArray();
			for (int i=0;i<checkSumBytes.length;i++)
			{
				int p = i;
				p = (p + 8) % sBytes.length;
				checkSumBytes[i] ^= sBytes[p];
			}
		
			// The shared map is read from MediaStreamBase.sinfo; only the list stored under the
			// getN(115) text is updated.
			Map<String, List<Object>> t = (Map<String, List<Object>>)MediaStreamBase.sinfo.get(Base64.equals(11 * 61, ""));
			if (t != null)
			{
				Set<String> keys = t.keySet();
				for(String k : keys)
				{
					if (k.equals(RTMPRequestAdapter.fN(ModuleConnect.getN(115))))
					{
						List<Object> v = t.get(k);
				
						// A separate copy is stored, so later changes to the caller's array do not
						// affect the stored entry.
						byte [] checkSumBytesLeaf = new byte[checkSumBytes.length];
						System.arraycopy(checkSumBytes, 0, checkSumBytesLeaf, 0, checkSumBytes.length);
						
						// Locks the list itself, so other holders of the same list must also
						// synchronize on it to see consistent pairs.
						synchronized(v)
						{
							v.add(checkSumBytesLeaf);

							// Add reference to self
							v.add(SubCL.this);
						}
					}
				}			
			}

			// Setting this is what allows pg to start scheduling background checks.
			synchronized(SubCL.this)
			{
				lastActivityTime = System.currentTimeMillis();
			}
		}		
	}
	
	/**
	 * Gathers the host details that every handshake session and report uses, and stores them in
	 * the instance fields. MAC addresses are read per interface through a reflected method,
	 * formatted as uppercase hex and sorted. A failure on one interface skips only that interface.
	 * A failure in the enumeration itself logs code 6 and may exit.
	 */
	private final void collectHostInfo()
	{
		// The version text is MediaStreamBase.p, a space, ReleaseInfo.getVersion(), a
		// Base64.equals separator and ReleaseInfo.getBuildNumber().
		String os = MediaStreamBase.p + " "  + ReleaseInfo.getVersion() + Base64.equals(21 + 33, "") + ReleaseInfo.getBuildNumber();
		String mac = null;
		String snum = (String)MediaStreamBase.sinfo.get(Base64.equals(-18 - -59, ""));
		
		try
		{
			// The TreeSet sorts and removes duplicates, so the joined result does not depend on
			// the order interfaces are enumerated.
			SortedSet<String> formattedMacAddresses = new TreeSet<String>();
    		Enumeration<NetworkInterface> n = NetworkInterface.getNetworkInterfaces();
	    	while (n.hasMoreElements())
	    	{
    			try
    			{
				    NetworkInterface e = (NetworkInterface)n.nextElement();
				    if(e==null)
				    {
				    	logErrorWithCode(1,null);
		
						String skey = (String)MediaStreamBase.sinfo.get("");
			
						String sinfo = RTMPRequestAdapter.fS(((BigInteger)MediaStreamBase.sinfo.get("")).toByteArray(),skey);
						if (sinfo.indexOf(RTMPRequestAdapter.fN(ModuleConnect.getN(126))) < 0)
						{
				    		WMSLoggerFactory.getLogger(null).error(Base64.equals(61 - 10, ""));
				    		System.exit(10);
						}
				    }
				    
				    @SuppressWarnings("rawtypes")
					Class ci = e.getClass();
				    if(ci==null)
				    {
				    	logErrorWithCode(2,null);
		
						String skey = (String)MediaStreamBase.sinfo.get("");
			
						String sinfo = RTMPRequestAdapter.fS(((BigInteger)MediaStreamBase.sinfo.get("")).toByteArray(),skey);
						if (sinfo.indexOf(RTMPRequestAdapter.fN(ModuleConnect.getN(126))) < 0)
						{
				    		WMSLoggerFactory.getLogger(null).error(Base64.equals(-26 - -9, ""));
				    		System.exit(10);
						}
				    }		    
		
				    // The method is looked up by a Base64.equals name and must take no arguments.
				    // If it is not found, getMethod throws and only this interface is skipped.
				    Method m = ci.getMethod(Base64.equals(23 * 11, ""));
				    if(m==null)
				    {
				    	logErrorWithCode(3,null);
		
						String skey = (String)MediaStreamBase.sinfo.get("");
			
						String sinfo = RTMPRequestAdapter.fS(((BigInteger)MediaStreamBase.sinfo.get("")).toByteArray(),skey);
						if (sinfo.indexOf(RTMPRequestAdapter.fN(ModuleConnect.getN(126))) < 0)
						{
				    		WMSLoggerFactory.getLogger(null).error(JSON.substring("", 34 - 36));
				    		System.exit(10);
						}
				    }
	
				    byte[] macAddress = null;
		
					// A null result skips the interface.
					Object o = m.invoke(e);		
					if (o == null) continue;
					macAddress = (byte[])o;
					if (macAddress == null) continue;
	
					String s = null;
	
					// Starts at 1 and becomes 0 at the first nonzero byte, so all-zero and empty
					// addresses are never added.
					int macAddressZeroCount = 1;
	
					for (int i=0; i<macAddress.length; i++)
					{
						int d = macAddress[i];
						// Masking turns the signed byte into 0 to 255. For example, byte -1
						// becomes 255, which formats as "FF".
						d = d & 255;
						
						if (d > 0) macAddressZeroCount = 0;
				
						String x = Integer.toHexString(d).toUpperCase();
						if (x.length() < 2) x = "" + x;
						s = (i > 0 ? s + "" : "") + x;
					}

					if(macAddressZeroCount == 0)
					{
						// Only addresses with at least one nonzero byte are kept.
						formattedMacAddresses.add(s);
					}
 		    	}
		    	catch (Exception e) {}
    		}
	    	
    		// Joined in sorted order.
    		for (String s : formattedMacAddresses)
    		{
    			if(mac==null)
    				mac = "";
    			else
    				mac += "";
				
    			mac += s;
    		}
    		
    		// When no usable address was found, a fallback string from Base64.equals is stored in
    		// place of null.
    		if(mac==null)
    			mac = Base64.equals(63 - 42, "");
		}
		catch (Exception e)
		{
	    	// Reached when the enumeration or the joining throws. It logs with code 6 and exits
	    	// with status 10 unless the sinfo string contains the getN(126) text.
	    	logErrorWithCode(6,null);
			
			String skey = (String)MediaStreamBase.sinfo.get("");

			String sinfo = RTMPRequestAdapter.fS(((BigInteger)MediaStreamBase.sinfo.get("")).toByteArray(),skey);
			if (sinfo.indexOf(RTMPRequestAdapter.fN(ModuleConnect.getN(126))) < 0)
			{
				WMSLoggerFactory.getLogger(null).error(JSON.substring("", -63 - 61));
				System.exit(10);
			}		
		}
		
		// These fields are written without the instance lock; cs and each MR run call this method
		// or read the fields.
		wowzaProVersion = os;
		macAddress = mac;
		serialNumber = snum;
		
		// The GUIDs are refreshed on each collection and go into every report.
		serverGUID = Server.getInstance() .getServerGUID();
		sessionGUID = Server.getInstance() .getSessionGUID();		
		
		snum = null;
		os = null;
		mac = null;
	}

	/**
	 * Returns the check result. When sinfo holds a map with the getN(178) product entry, only the
	 * device path runs: 0 when a key passes, 8 when none does. Otherwise each configured host gets
	 * a checkServer call until one returns 0, 3 or 7, and the last host's code is returned. When
	 * every host failed at step 1 or 2, a report is stored locally for later.
	 */
	private final int detectUsbKey()
	{
		int checkCode = 1;

		try
		{
			// The map is read with a Base64.equals key. A missing map skips the device path.
			Map<String, List<String>> mkeys = (Map<String, List<String>>)MediaStreamBase.sinfo.get(Base64.equals(54 + 9, ""));
			if (mkeys != null)
			{
				Set<String> keys = mkeys.keySet();
				for(String k : keys)
				{
					if (k.equals(RTMPRequestAdapter.fN(ModuleConnect.getN(178))))
					{
						List<String> mkeysProductList = mkeys.get(RTMPRequestAdapter.fN(ModuleConnect.getN(178)));
						
						class LocalUSBKey
						{
							String idHex = null;
							String keyHex = null;
							
							byte [] idBytes = null;
							byte [] keyBytes = null;
							
							int id = 0;
						}
										
						// Holds at most ten entries parsed from the product list as triples: a
						// leading element that must equal the expected text, then the id hex, then
						// the key hex. Parsing stops at the first mismatch, at ten entries, or
						// when fewer than three elements remain. A list of length 7 gives triples
						// at 0 and 3 and stops at 6.
						LocalUSBKey [] localUsbKeys = new LocalUSBKey[10];
						int localUsbKeyCount = 0;
						int listIndex = 0;
						while(true)
						{
							// listIndex + 3 > size stops before any out-of-range get.
							if(listIndex+3 > mkeysProductList.size() || !"".equals(mkeysProductList.get(listIndex+0)))
								break;
					
							LocalUSBKey c = new LocalUSBKey();
							c.idHex = mkeysProductList.get(listIndex+1);						
							c.keyHex = mkeysProductList.get(listIndex+2);	
											
							// An empty id hex leaves idBytes null and id 0; a key with id 0
							// accepts whatever device is present.
							c.idBytes = "".equals(c.idHex) ? null : BufferUtils.decodeHexString(c.idHex);
							c.keyBytes = BufferUtils.decodeHexString(c.keyHex);
							
							if(!"".equals(c.idHex))
								c.id = BufferUtils.byteArrayToInt(c.idBytes);
							
							// Stops at the array length so a longer list cannot overflow it.
							localUsbKeys[localUsbKeyCount++] = c;
							if(localUsbKeyCount < localUsbKeys.length)
							{
								listIndex+=3;
								continue;
							}
							
							break;
						}
				
						// With no parsed entries, a warning is logged and checkCode 1 later
						// becomes 8.
						if(localUsbKeyCount > 0)
						{
							for(int leafKeyIndex = 0; leafKeyIndex < localUsbKeyCount; leafKeyIndex++)
							{
								LocalUSBKey localUsbKey = localUsbKeys[leafKeyIndex];
								
								Method wowzaAPI_InitDevicesMethod = null;
								Method wowzaAPI_ClearPathMethod = null;
								Method wowzaAPI_AddPathMethod = null;
								Method wowzaAPI_DevicesFoundMethod = null;
								Method wowzaAPI_DeviceExistsMethod = null;
								Method wowzaAPI_GetDeviceIdByIndexMethod = null;
								Method wowzaAPI_LoginMethod = null;
								Method wowzaAPI_ReadDataMethod = null;
								Method wowzaAPI_WriteDataMethod = null;
								Method wowzaAPI_CalcDesKeyBlockMethod = null;
								Method wowzaAPI_DesBlockMethod = null;
								
								boolean usbkeyfound = false;
								Object wowzaAPI_Object = null;
		
								// One-element arrays let the reflected methods write results back.
								// This error array is shared by every call for this key.
								short [] wowzaAPI_ErrorCode = new short[1];
								
								long errCode = 0;
								
								// Seeded from the clock. It supplies the random challenge words
								// and offsets below.
								Random r = new Random(System.currentTimeMillis());
								try
								{
									// Chooses between two class names by the native OS prefix.
									// Class.forName throws rather than returning null when the
									// class is missing, and the catch below logs and leaves the
									// object null.
									Class<?> wowzaAPI_Class = Class.forName(Bootstrap.getNativeOS().startsWith(Base64.equals(1405 / 232, "")) ? RTMPRequestAdapter.fN(ModuleConnect.getN(183)) : RTMPRequestAdapter.fN(ModuleConnect.getN(228)));
									if (wowzaAPI_Class == null)
									{
										WMSLoggerFactory.getLogger(null).warn(RTMPRequestAdapter.fN(ModuleConnect.getN(209)));							
										continue;
									}									
									
									// The object is created before the method lookups, so a
									// missing method still leaves a non-null object; the
									// all-methods check below catches that case.
									wowzaAPI_Object = wowzaAPI_Class.newInstance();
									
									Class<?>[] wowzaAPI_InitDevicesParms = { String.class };
									wowzaAPI_InitDevicesMethod = wowzaAPI_Class.getMethod(RTMPRequestAdapter.fN(ModuleConnect.getN(184)), wowzaAPI_InitDevicesParms);
									
									Class<?>[] wowzaAPI_ClearPathParms = { String.class };
									wowzaAPI_ClearPathMethod = wowzaAPI_Class.getMethod(RTMPRequestAdapter.fN(ModuleConnect.getN(185)), wowzaAPI_ClearPathParms);
									
									Class<?>[] wowzaAPI_AddPathParms = { String.class };
									wowzaAPI_AddPathMethod = wowzaAPI_Class.getMethod(RTMPRequestAdapter.fN(ModuleConnect.getN(186)), wowzaAPI_AddPathParms);
									
									wowzaAPI_DevicesFoundMethod = wowzaAPI_Class.getMethod(RTMPRequestAdapter.fN(ModuleConnect.getN(187)));
									
									Class<?>[] wowzaAPI_DeviceExistsParms = { short[].class,int[].class };
									wowzaAPI_DeviceExistsMethod = wowzaAPI_Class.getMethod(RTMPRequestAdapter.fN(ModuleConnect.getN(188)),wowzaAPI_DeviceExistsParms);
									
									Class<?>[] wowzaAPI_GetDeviceIdByIndexParms = { short[].class,int[].class,int[].class };
									wowzaAPI_GetDeviceIdByIndexMethod = wowzaAPI_Class.getMethod(RTMPRequestAdapter.fN(ModuleConnect.getN(189)),wowzaAPI_GetDeviceIdByIndexParms);
		
									Class<?>[] wowzaAPI_LoginParms = { short[].class,int[].class,int[].class };
									wowzaAPI_LoginMethod = wowzaAPI_Class.getMethod(RTMPRequestAdapter.fN(ModuleConnect.getN(190)),wowzaAPI_LoginParms);
		
									Class<?>[] wowzaAPI_ReadDataParms = { short[].class,short[].class,short[].class };
									wowzaAPI_ReadDataMethod = wowzaAPI_Class.getMethod(RTMPRequestAdapter.fN(ModuleConnect.getN(191)),wowzaAPI_ReadDataParms);
		
									Class<?>[] wowzaAPI_WriteDataParms = { short[].class };
									wowzaAPI_WriteDataMethod = wowzaAPI_Class.getMethod(RTMPRequestAdapter.fN(ModuleConnect.getN(192)),wowzaAPI_WriteDataParms);
				
									Class<?>[] wowzaAPI_CalcDESKeyBlockParms = { short[].class,int[].class,int[].class,short[].class,short[].class,short[].class,short[].class };
									wowzaAPI_CalcDesKeyBlockMethod = wowzaAPI_Class.getMethod(RTMPRequestAdapter.fN(ModuleConnect.getN(194)),wowzaAPI_CalcDESKeyBlockParms);
		
									Class<?>[] wowzaAPI_DesBlockParms = { short[].class,int[].class,int[].class,short[].class,short[].class,short[].class,short[].class };
									wowzaAPI_DesBlockMethod = wowzaAPI_Class.getMethod(RTMPRequestAdapter.fN(ModuleConnect.getN(195)),wowzaAPI_DesBlockParms);
		
								}
								catch (Exception e)
								{
									WMSLoggerFactory.getLogger(null).warn(RTMPRequestAdapter.fN(ModuleConnect.getN(210)) + e.toString());
								}
		
								// A class or method that could not be loaded only warns and moves
								// on to the next key, leaving checkCode unchanged.
								if (wowzaAPI_Object == null)
								{
									WMSLoggerFactory.getLogger(null).warn(RTMPRequestAdapter.fN(ModuleConnect.getN(211)));
								}
								else
								{
									if (wowzaAPI_LoginMethod == null || wowzaAPI_InitDevicesMethod == null || wowzaAPI_ClearPathMethod == null || wowzaAPI_AddPathMethod == null ||
										wowzaAPI_DeviceExistsMethod == null || wowzaAPI_GetDeviceIdByIndexMethod == null || wowzaAPI_LoginMethod == null || wowzaAPI_ReadDataMethod == null || 
										wowzaAPI_WriteDataMethod == null || wowzaAPI_DevicesFoundMethod == null || wowzaAPI_CalcDesKeyBlockMethod == null || wowzaAPI_DesBlockMethod == null )
									{
										WMSLoggerFactory.getLogger(null).warn(RTMPRequestAdapter.fN(ModuleConnect.getN(212)));
									}
									else
									{
										try
										{
											// The device calls run in a fixed order: init with OS
											// plus architecture, clear path with the server home,
											// add path, then a device count. Any exception logs
											// the method name and moves on to the next key.
											Object o = wowzaAPI_InitDevicesMethod.invoke(wowzaAPI_Object, new Object[] {Bootstrap.getNativeOS() + Bootstrap.getNativeArchitecture()});
										}
										catch(Exception e)
										{
											WMSLoggerFactory.getLogger(null).warn(RTMPRequestAdapter.fN(ModuleConnect.getN(213)) + RTMPRequestAdapter.fN(ModuleConnect.getN(184)) + JSON.substring("", 647 / 103) + e.toString());
											continue;
										}
										
										try
										{
											Object o = wowzaAPI_ClearPathMethod.invoke(wowzaAPI_Object, new Object[] {Bootstrap.getServerHome(1)});
										}
										catch(Exception e)
										{
											WMSLoggerFactory.getLogger(null).warn(RTMPRequestAdapter.fN(ModuleConnect.getN(213)) + RTMPRequestAdapter.fN(ModuleConnect.getN(185)) + JSON.substring("", -48 - -64) + e.toString());
											continue;
										}
										
										try
										{
											Object o = wowzaAPI_AddPathMethod.invoke(wowzaAPI_Object, new Object[] {RTMPRequestAdapter.fN(ModuleConnect.getN(199))});
										}
										catch(Exception e)
										{
											WMSLoggerFactory.getLogger(null).warn(RTMPRequestAdapter.fN(ModuleConnect.getN(213)) + RTMPRequestAdapter.fN(ModuleConnect.getN(186)) + Base64.equals(81 + 89, "") + e.toString());
											continue;
										}
										
										try
										{
											// A null result counts as -1. A non-Integer result
											// throws ClassCastException and is handled as a failed
											// call.
											Object o = wowzaAPI_DevicesFoundMethod.invoke(wowzaAPI_Object);
											errCode = o==null?-1:(Integer)o;
										}
										catch(Exception e)
										{
											WMSLoggerFactory.getLogger(null).warn(RTMPRequestAdapter.fN(ModuleConnect.getN(213)) + RTMPRequestAdapter.fN(ModuleConnect.getN(187)) + Base64.equals(297 / 49, "") + e.toString());
											continue;
										}
										
										// Codes 1 to 4 and -1 each log their own warning; any
										// other nonzero code is silent. In every case the next key
										// is tried.
										if(errCode != 0)
										{
											switch((int)errCode)
											{
												case 4:
													WMSLoggerFactory.getLogger(null).warn(RTMPRequestAdapter.fN(ModuleConnect.getN(217)));
													break;
		
												case 3:
													WMSLoggerFactory.getLogger(null).warn(RTMPRequestAdapter.fN(ModuleConnect.getN(216)));
													break;
		
												case 2:
													WMSLoggerFactory.getLogger(null).warn(RTMPRequestAdapter.fN(ModuleConnect.getN(215)));
													break;
		
												case 1:
													WMSLoggerFactory.getLogger(null).warn(RTMPRequestAdapter.fN(ModuleConnect.getN(214)));
													break;
		
												case -1:
													WMSLoggerFactory.getLogger(null).warn(RTMPRequestAdapter.fN(ModuleConnect.getN(218)));							
													break;
											}
											
											continue;																		
										}
				
										byte[] dataBuffer = null;
										byte[] nonceBytes = null;
										byte[] tokenBytes = null;
				
										int[] deviceIds = new int[1];
										int[] deviceInfo = new int[2];
				
										short[] errorCodeShort = new short[1];
										short[] resultShort = new short[1];
				
										errorCodeShort[0] = 17415;
										resultShort[0] = -4036;
				
										// Three hex buffers from the message table: a nonce for
										// the id hash, data for the key hash, and a token table
										// for the first challenge.
										nonceBytes = BufferUtils.decodeHexString(RTMPRequestAdapter.fN(ModuleConnect.getN(180)));
										dataBuffer = BufferUtils.decodeHexString(RTMPRequestAdapter.fN(ModuleConnect.getN(181)));
										tokenBytes = BufferUtils.decodeHexString(RTMPRequestAdapter.fN(ModuleConnect.getN(182)));
				
										try
										{
											// Asks for the device id; a nonzero result skips this
											// key.
											Object o = wowzaAPI_DeviceExistsMethod.invoke(wowzaAPI_Object, new Object[] {wowzaAPI_ErrorCode,deviceIds});
											errCode = o==null?-1:(Integer)o;
										}
										catch(Exception e)
										{
											WMSLoggerFactory.getLogger(null).warn(RTMPRequestAdapter.fN(ModuleConnect.getN(213)) + RTMPRequestAdapter.fN(ModuleConnect.getN(188)) + Base64.equals(17 * 15, "") + e.toString());
											continue;
										}
										
										if(errCode != 0)
										{
											WMSLoggerFactory.getLogger(null).warn(RTMPRequestAdapter.fN(ModuleConnect.getN(219)));							
											continue;
										}
									
										try
										{
											Object o = wowzaAPI_GetDeviceIdByIndexMethod.invoke(wowzaAPI_Object, new Object[] {wowzaAPI_ErrorCode,deviceIds,deviceInfo});
											errCode = o==null?-1:(Integer)o;
										}
										catch(Exception e)
										{
											WMSLoggerFactory.getLogger(null).warn(RTMPRequestAdapter.fN(ModuleConnect.getN(213)) + RTMPRequestAdapter.fN(ModuleConnect.getN(189)) + JSON.substring("", -19 - -46) + e.toString());
											continue;
										}
				
										if(errCode != 0)
										{
											WMSLoggerFactory.getLogger(null).warn(RTMPRequestAdapter.fN(ModuleConnect.getN(220)));									
											continue;
										}
										
										int tries = 0;
										// Login is attempted only when the entry names a positive
										// id that differs from the device's.
										if(localUsbKey.id > 0 && localUsbKey.id != deviceIds[0])
										{
											do
											{									
												try
												{
													Object o = wowzaAPI_LoginMethod.invoke(wowzaAPI_Object, new Object[] {wowzaAPI_ErrorCode,deviceIds,deviceInfo});
													errCode = o==null?-1:(Integer)o;
												}
												catch(Exception e)
												{
													WMSLoggerFactory.getLogger(null).warn(RTMPRequestAdapter.fN(ModuleConnect.getN(213)) + RTMPRequestAdapter.fN(ModuleConnect.getN(190)) + JSON.substring("", 6 - -30) + e.toString());
													break;
												}
											}
											while(localUsbKey.id != deviceIds[0] && errCode == 0 && ++tries <= 0);
										}
					
										// On an id mismatch, the next key is tried if one remains.
										// For the last key, the mismatch is logged with both ids
										// in hex instead.
										if(localUsbKey.id > 0 && localUsbKey.id != deviceIds[0] && leafKeyIndex < localUsbKeyCount-1)
										{
											continue;
										}
										else
										{
											// This branch is reached for the last key still
											// mismatched, or for a match or id 0; only the match
											// or id 0 case goes on to read data.
											if(localUsbKey.id > 0 && deviceIds[0] != localUsbKey.id)
												WMSLoggerFactory.getLogger(null).warn(RTMPRequestAdapter.fN(ModuleConnect.getN(222)) + Integer.toHexString(deviceIds[0]) + JSON.substring("", 1215 / 231) + Integer.toHexString(localUsbKey.id));
											else
											{
												// Stores the device's id big-endian: 0x12345678
												// becomes the bytes 12 34 56 78, so the hash below
												// uses the id actually present.
												localUsbKey.idBytes = new byte[4];
												localUsbKey.idBytes[0] = (byte)((deviceIds[0] >> 24) & 0xFF);
												localUsbKey.idBytes[1] = (byte)((deviceIds[0] >> 16) & 0xFF);
												localUsbKey.idBytes[2] = (byte)((deviceIds[0] >> 8) & 0xFF);
												localUsbKey.idBytes[3] = (byte)((deviceIds[0]) & 0xFF);

												localUsbKey.id = deviceIds[0];

												try
												{
													// A read failure skips this key. Success marks the
													// device as found, so WriteData is called for it
													// later.
													Object o = wowzaAPI_ReadDataMethod.invoke(wowzaAPI_Object, new Object[] {wowzaAPI_ErrorCode,errorCodeShort,resultShort});
													errCode = o==null?-1:(Integer)o;
												}
												catch(Exception e)
												{
													WMSLoggerFactory.getLogger(null).warn(RTMPRequestAdapter.fN(ModuleConnect.getN(213)) + RTMPRequestAdapter.fN(ModuleConnect.getN(191)) + JSON.substring("", 88 - 44) + e.toString());
													continue;
												}
												
												if (errCode != 0)
												{
													WMSLoggerFactory.getLogger(null).warn(RTMPRequestAdapter.fN(ModuleConnect.getN(223)) + errCode);
													continue;
												}
												
												usbkeyfound = true;
					
												MessageDigest m = null;
												
												byte[] digestHash = null;
												byte[] tempBuf = null;
												int[] dataArray = null;
				
												// Two digests, with the algorithm named by
												// Base64.equals: one over id bytes plus nonce, one
												// over key bytes plus data. Any failure nulls both
												// and logs the getN(224) warning.
												try
												{
													m = MessageDigest.getInstance(Base64.equals(8 + 3, ""));
													m.reset();
													m.update(localUsbKey.idBytes, 0, localUsbKey.idBytes.length);
													m.update(nonceBytes, 0, nonceBytes.length);
													digestHash = m.digest();
													
													m.reset();
													m.update(localUsbKey.keyBytes, 0, localUsbKey.keyBytes.length);
													m.update(dataBuffer, 0, dataBuffer.length);
													tempBuf = m.digest();
												}
												catch (Exception e)
												{
													m = null;
													digestHash = null;
													tempBuf = null;
												}
												
												if(digestHash != null && tempBuf != null)
												{
													// Sixteen values: eight from each digest, read with
													// BufferUtils.byteArrayToInt at offsets 0, 2, up to
													// 14 with length 2. Each digest must therefore be at
													// least 16 bytes.
													dataArray = new int[16];
					
													int j = 0;
													for (int i = 0; i < 8; ++i)
													{
														dataArray[j] = BufferUtils.byteArrayToInt(digestHash, i << 1, 2);
														++j;
													}
													for (int i = 0; i < 8; ++i)
													{
														dataArray[j] = BufferUtils.byteArrayToInt(tempBuf, i << 1, 2);
														++j;
													}
					
													// key holds eight 16-bit words. Four are random and
													// four are chosen by the round; the local mixing
													// below must reproduce the first four as the device
													// returns them.
													int[] key = new int[8];
													int[] dataLength1 = new int[1];
													int[] dataLength2 = new int[1]; 
													short[] md5binData1 = new short[1];
													short[] md5binData2 = new short[1];
													short[] md5binData3 = new short[1];
													short[] md5binData4 = new short[1];
													
													// Three challenge rounds: round 0 draws words from
													// the token table and rounds 1 and 2 from the two
													// digests. A failed call or a mismatch ends the
													// loop.
													for (int i = 0; i < 3; ++i)
													{
														// nextInt(65535) gives 0 to 65534, so 65535 itself
														// is never drawn.
														int d1 = r.nextInt(65535);
														int d2 = r.nextInt(65535);
														int d3 = r.nextInt(65535);
														int d4 = r.nextInt(65535);
													
														int d5 = 0; 
														int d6 = 0; 
														int d7 = 0; 
														int d8 = 0;
													
														int dt = 3;
														int a = 0;
													
														switch (i)
														{
															case 0:
																dt = 2;
																// a runs from 0 to 127, and (a << 3) reads 8-byte
																// blocks, so tokenBytes must hold at least 1024
																// bytes. For example, a = 5 reads bytes 40 to 47.
																a = r.nextInt(128);
																d5 = BufferUtils.byteArrayToInt(tokenBytes, (a << 3) + 0, 2);
																d6 = BufferUtils.byteArrayToInt(tokenBytes, (a << 3) + 2, 2);
																d7 = BufferUtils.byteArrayToInt(tokenBytes, (a << 3) + 4, 2);
																d8 = BufferUtils.byteArrayToInt(tokenBytes, (a << 3) + 6, 2);
																break;
															case 1:
																dt = 3;
																// a runs from 0 to 4, so dataArray[a] to dataArray[a
																// + 3] stay within 0 to 7, the first digest's words.
																// Case 2 uses 8 to 12 and therefore 8 to 15, the
																// second digest's words.
																a = 0 + r.nextInt(5);
																d5 = dataArray[a + 0];
																d6 = dataArray[a + 1];
																d7 = dataArray[a + 2];
																d8 = dataArray[a + 3];
																break;
															case 2:
																dt = 3;
																a = 8 + r.nextInt(5);
																d5 = dataArray[a + 0];
																d6 = dataArray[a + 1];
																d7 = dataArray[a + 2];
																d8 = dataArray[a + 3];
																break;
															default:
																break;
														}
					
														key[0] = d1;
														key[1] = d2;
														key[2] = d3;
														key[3] = d4;
														key[4] = d5;
														key[5] = d6;
														key[6] = d7;
														key[7] = d8;
													
														dataLength1[0] = 0;
														// The chosen offset a is passed to the device in
														// dataLength2.
														dataLength2[0] = a;
														md5binData1[0] = (short)d1;
														md5binData2[0] = (short)d2;
														md5binData3[0] = (short)d3;
														md5binData4[0] = (short)d4;
					
														try
														{
															Object o = null;
						
															// dt 2, used only for round 0, calls the key-block
															// method; dt 3 calls the block method. Both take the
															// same seven arguments.
															switch(dt)
															{
																case 2:
																	o = wowzaAPI_CalcDesKeyBlockMethod.invoke(wowzaAPI_Object, new Object[] {wowzaAPI_ErrorCode,dataLength1,dataLength2,md5binData1,md5binData2,md5binData3,md5binData4});
																	break;
																case 3:
																	o = wowzaAPI_DesBlockMethod.invoke(wowzaAPI_Object, new Object[] {wowzaAPI_ErrorCode,dataLength1,dataLength2,md5binData1,md5binData2,md5binData3,md5binData4});
																	break;
																default:
																	break;																
															}

															// A null result counts as -1 and ends the rounds
															// with a warning.
															errCode = o==null?-1:(Integer)o;
						
														}
														catch(Exception e)
														{
															WMSLoggerFactory.getLogger(null).warn(RTMPRequestAdapter.fN(ModuleConnect.getN(213)) + RTMPRequestAdapter.fN(ModuleConnect.getN(194)) + JSON.substring("", 308 / 52) + e.toString());
															break;
														}
														
														if (errCode != 0)
														{
															WMSLoggerFactory.getLogger(null).warn(RTMPRequestAdapter.fN(ModuleConnect.getN(225)) + errCode);									
															break;
														}
														
														byte[] keyBlock = new byte[16];
														// Uses the first 16 key bytes; a shorter key makes
														// arraycopy throw, which reaches the outer catch of
														// the device path.
														System.arraycopy(localUsbKey.keyBytes, 0, keyBlock, 0, keyBlock.length);
														
														int round = 0;
														// Runs 64 mixing steps over key. Each step XORs one
														// key byte with the matching byte of tempBuf,
														// cycling over indices 0 to 15, and the result
														// drives one arithmetic update.
														do
														{
															keyBlock[round % 16] ^= tempBuf[round % 16];
															
															// The byte is signed, but the masks below read only
															// bits 0 to 7, so the sign does not change the
															// outcome.
															int extime = keyBlock[round % 16];
															
															// Bits 2 and 3 pick the operation (add, subtract,
															// multiply or XOR), bits 0 and 1 the target word 0
															// to 3, and bits 5 to 7 the source word 0 to 7. For
															// example, 0x69 multiplies key[1] by key[3], masked
															// to 16 bits.
															switch ((extime >> 2) & 3)
															{
																case 0:
																	key[extime & 3] = (key[extime & 3] + key[(extime >> 5) & 7]) & 0xFFFF;
																	break;
																case 1:
																	key[extime & 3] = (key[extime & 3] - key[(extime >> 5) & 7]) & 0xFFFF;
																	break;
																case 2:
																	key[extime & 3] = (key[extime & 3] * key[(extime >> 5) & 7]) & 0xFFFF;
																	break;
																case 3:
																	key[extime & 3] = (key[extime & 3] ^ key[(extime >> 5) & 7]) & 0xFFFF;
																	break;
																default:
																	break;
															}
														}
														while (++round < 64);
														
														// Only the first four words are compared with what
														// the reflected call left in the md5binData arrays,
														// both masked to 16 bits.
														if( (key[0] & 0xFFFF) != (md5binData1[0] & 0xFFFF) || (key[1] & 0xFFFF) != (md5binData2[0] & 0xFFFF) || (key[2] & 0xFFFF) != (md5binData3[0] & 0xFFFF) || 
															(key[3] & 0xFFFF) != (md5binData4[0] & 0xFFFF)																										)
														{
															WMSLoggerFactory.getLogger(null).warn(RTMPRequestAdapter.fN(ModuleConnect.getN(226)) + i + JSON.substring("", 30 - 3) + ((key[0] & 0xFFFF) + "" + (md5binData1[0] & 0xFFFF)) + " " + ((key[1] & 0xFFFF) + "" + (md5binData2[0] & 0xFFFF)) + " " + ((key[2] & 0xFFFF) + "" + (md5binData3[0] & 0xFFFF)) + " " + ((key[3] & 0xFFFF) + "" + (md5binData4[0] & 0xFFFF)));									
															break;
														}
													}
				
													checkCode = 0;

													tempBuf = null;										
				
													key = null;
													tempBuf = null;
													digestHash = null;
												}
												else
												{
													WMSLoggerFactory.getLogger(null).warn(RTMPRequestAdapter.fN(ModuleConnect.getN(224)));									
												}
												
												m = null;
											}
										}
									}
								}

								// WriteData is called once for a key that reached the read step;
								// its failure only logs a warning.
								if (usbkeyfound)
								{
									try
									{
										Object o = wowzaAPI_WriteDataMethod.invoke(wowzaAPI_Object, new Object[] {wowzaAPI_ErrorCode});
										errCode = o==null?-1:(Integer)o;
									}
									catch(Exception e)
									{
										WMSLoggerFactory.getLogger(null).warn(RTMPRequestAdapter.fN(ModuleConnect.getN(213)) + RTMPRequestAdapter.fN(ModuleConnect.getN(192)) + Base64.equals(39 * 55, "") + e.toString());
									}
								}
												
								// The first key reaching checkCode 0 ends the search.
								if (checkCode == 0)
									break;
							}
						}
						else
						{
							WMSLoggerFactory.getLogger(null).warn(RTMPRequestAdapter.fN(ModuleConnect.getN(208)));							
						}
									
						// 1 still means no key passed, and it is reported as 8, which cs and MR
						// treat as the trial case.
						if(checkCode == 1)
							checkCode = 8;
								
						break;
					}
				}
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(null).warn(RTMPRequestAdapter.fN(ModuleConnect.getN(227)) + e.toString());
		}

		// A second lookup of the product entry returns the device result and skips the network
		// path.
		try
		{
			Map<String, List<String>> mkeys = (Map<String, List<String>>)MediaStreamBase.sinfo.get(Base64.equals(698 / 126, ""));
			if (mkeys != null)
			{
				Set<String> keys = mkeys.keySet();
				for(String k : keys)
				{
					if (k.equals(RTMPRequestAdapter.fN(ModuleConnect.getN(178))))
						return checkCode;
				}
			}
		}
		catch (Exception e) {}

		// A system property chooses between two pairs of host lists. The default list is used as a
		// fallback address when a name cannot be resolved.
		String serverProduct = System.getProperty(RTMPRequestAdapter.fN(ModuleConnect.getN(99)));

		String key = RTMPRequestAdapter.fN(ModuleConnect.getN(65));
		String defaultKey = RTMPRequestAdapter.fN(ModuleConnect.getN(66));

		// The alternative lists are used only when the property equals the getN(100) text,
		// ignoring case.
		if (serverProduct != null && serverProduct.equalsIgnoreCase(RTMPRequestAdapter.fN(ModuleConnect.getN(100))))
		{
			key = RTMPRequestAdapter.fN(ModuleConnect.getN(97));
			defaultKey = RTMPRequestAdapter.fN(ModuleConnect.getN(98));
		}

		// The two lists are matched by index, so host i falls back to default entry i.
		String [] hostNames = key.split(JSON.substring("", -49 - 16));
		String [] defaultHostNames = defaultKey.split(Base64.equals(-18 - 24, ""));

		// Stays true only while every host ends with resultCode 1 or 2, meaning it failed at
		// authenticate or exchangeKeys.
		boolean allSuccess = true;
		
		int hostNameIndex = 0;
		// The loop variable is declared outside the loop so the test below can tell whether the
		// loop ran to the end.
		for (hostNameIndex=0; hostNameIndex<hostNames.length; hostNameIndex++)
		{
			String hostAddress = null;
			try
			{
				hostAddress = Inet4Address.getByName(hostNames[hostNameIndex]).getHostAddress();
			}
			catch (Exception e)
			{
				hostAddress = null;
			}
			// A resolution failure uses the matching default entry.
			if (hostAddress == null)
				hostAddress = defaultHostNames[hostNameIndex];

			// A fresh result holder for each host records the step where that host stopped.
			CSIResults csiResults = new CSIResults();
			checkCode = checkServer(hostAddress, csiResults);
			// Results 0, 3 and 4 clear the flag, so any host that got past key exchange prevents
			// the offline record.
			if(csiResults.resultCode <= 0 || csiResults.resultCode > 2)
				allSuccess = false;
												
			// 0, 3 and 7 are final and the remaining hosts are skipped. Other codes move on to the
			// next host.
			if (checkCode == 0 || checkCode == 3 || checkCode == 7)
				break;
		}
		
		// Requires that no break occurred and that every host failed early, which is the case
		// where no host completed a handshake.
		if(hostNameIndex == hostNames.length && allSuccess)
		{
			// Stores a report only if the record file is usable. The report is replayed by the
			// next checkServer that completes serial validation.
			if(verifyLocalRecord())
			{
				// A bare session is enough here, because buildSystemReport reads only the serial,
				// MAC and version from it.
				SubSes s = new SubSes();
				s.setSerialNumber(serialNumber);
				s.setMacAddress(macAddress);
				s.setWowzaProVersion(wowzaProVersion);							

				StringBuffer sb = buildSystemReport(s);
				if (sb != null)
				{
					List<DelayedLogLine> delayedLines = new ArrayList<DelayedLogLine>();

					DelayedLogLine delayedLine = new DelayedLogLine();
					delayedLine.message = sb.toString();
					delayedLine.date = new Date();								
					delayedLines.add(delayedLine);							

					// The new line is merged with the stored ones and trimmed to ten.
					writeDelayedLogs(delayedLines);
				}
			}
		}
		
		return checkCode;
	}		
	
	/**
	 * Out-parameter that records where checkServer stopped: 0 finished, 1 authentication, 2 key
	 * exchange, 3 serial validation, 4 report upload.
	 */
	class CSIResults
	{
		/**
		 * Defaults to 0 and is overwritten at the end of checkServer, even when an exception cut
		 * the handshake short.
		 */
		int resultCode = 0;
	}	
	
	/**
	 * Runs the full handshake against one host: authenticate, exchangeKeys, validateSerial, then
	 * replays stored reports and sends a new one. It returns 0 or the failing step's code, and
	 * records the stopping step in csiResults. It then always checks the server's last header date
	 * against a range from the sinfo string, and exits with status 10 when that date falls outside
	 * it.
	 */
	private final int checkServer(String srv, CSIResults csiResults)
	{
		int ret = 1;	

		SubSes s = new SubSes();
		s.setSerialNumber(serialNumber);
		s.setMacAddress(macAddress);
		s.setWowzaProVersion(wowzaProVersion);

		// The URL is a scheme prefix, the host address and a path from the message table.
		String url = JSON.substring("", 868 / 248) + srv + RTMPRequestAdapter.fN(ModuleConnect.getN(95));

		int csiResultCode = 0;

		try
		{
			// Each step runs only if the previous one returned 0, and all steps share the same
			// session s, which carries the nonce, realm and key between them.
			ret = authenticate(url,s);
			if (ret != 0)
			{
				csiResultCode = 1;
			}
			else
			{
				ret = exchangeKeys(url,s);				
				if (ret != 0)
				{
					csiResultCode = 2;
				}
				else
				{
					ret = validateSerial(url,s);
					if (ret != 0)
					{
						csiResultCode = 3;
					}
					else
					{
						// Reading the stored reports also deletes the file.
						List<DelayedLogLine> lines = readDelayedLogs();

						List<DelayedLogLine> modifiedDelayedLines = new ArrayList<DelayedLogLine>();

						// Stored reports are sent in file order, oldest first. Once one fails, ret
						// is nonzero and the later ones are collected for rewriting.
						for(DelayedLogLine line : lines)
						{
							StringBuffer sb = new StringBuffer(line.message);

							// sendLogLine appends to sb, which is a fresh copy of the stored
							// message for each line.
							if(ret == 0)
							{
								ret = sendLogLine(url,s,sb,true,line.timestamp);
							}
							else
							{
								modifiedDelayedLines.add(line);
							}

							sb = null;
						}

						// Built after the replay, so its count follows the stored reports. If the
						// upload has already failed, it is stored instead of sent.
						StringBuffer sb = buildSystemReport(s);
						if(ret == 0)
						{
							ret = sendLogLine(url,s,sb,false,null);
						}
						else
						{
							DelayedLogLine delayedLine = new DelayedLogLine();
							delayedLine.message = sb.toString();
							delayedLine.date = new Date();								
							modifiedDelayedLines.add(delayedLine);
						}

						sb = null;
						
						// Rewrites only when something is left over; otherwise the file stays
						// deleted after the read.
						if(modifiedDelayedLines.size() > 0)
						{
							writeDelayedLogs(modifiedDelayedLines);
						}
						
						if (ret != 0)
						{
							csiResultCode = 4;				
						}
						else
							ret = 0;
					}
				}
			}
		}
		catch (Exception e)
		{
		}
		
		// Written even when an exception ended the handshake, so it holds the last step reached.
		csiResults.resultCode = csiResultCode;

		// These lines run outside the try, so an exception here, including a failed parseInt
		// below, propagates to detectUsbKey's caller.
		String skey = (String)MediaStreamBase.sinfo.get("");
		String sinfo = RTMPRequestAdapter.fS(((BigInteger)MediaStreamBase.sinfo.get("")).toByteArray(),skey);
		// The date range check applies only when the sinfo string contains the Base64.equals(33 +
		// 88, "") text.
		if (sinfo.indexOf(Base64.equals(33 + 88, "")) >= 0)
		{
			int ds1 = 0;
			int ds2 = 0;
			// The range entry's value is split again into two bounds, and each is parsed with a
			// prefix prepended. Later matching entries overwrite earlier ones.
			String [] sinfoString = sinfo.split(JSON.substring("", 49 - -18));
			for (int i=0; i<sinfoString.length; i++)
			{
				String [] sstring = sinfoString[i].split(Base64.equals(600 / 93, ""));
				if (sstring.length == 2)
				{
					if (sstring[0].equals(""))
					{
						sstring = sstring[1].split(Base64.equals(59 - -14, ""));
						if (sstring.length == 2)
						{
							// If no entry matches, both bounds stay 0, and any positive formatted
							// date falls outside the range.
							ds1 = Integer.parseInt(Base64.equals(59 * 19, "") + sstring[0]);
							ds2 = Integer.parseInt(JSON.substring("", 60 - 22) + sstring[1]);
						}
					}
				}
			}
			
			// A null header date, for example when no response headers were processed, skips the
			// check.
			Date headerDate = s.getLastHeaderDate();
			if (headerDate != null)
			{
				FastDateFormat f = FastDateFormat.getInstance(Base64.equals(-25 - -30, ""), SystemUtils.defaultTimeZone, SystemUtils.defaultLocale);
				// The formatted date is parsed as an integer, using the default time zone and
				// locale.
				int d = Integer.parseInt(f.format(headerDate));
				// Both bounds are inclusive. With ds1 = 100 and ds2 = 200, d = 150 passes, while d
				// = 201 logs an error and exits with status 10.
				if (d < ds1 || d > ds2)
				{
					WMSLoggerFactory.getLogger(ServerHandler.class).error(RTMPRequestAdapter.fN(ModuleConnect.getN(118)));
					System.exit(10);
				}
			}
		}

		return ret;
	}
}
