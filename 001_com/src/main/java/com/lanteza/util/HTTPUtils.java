package com.lanteza.util;

import com.lanteza.wms.logging.WMSLoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.lang.time.FastDateFormat;

public class HTTPUtils
{
	/**
	 * Shared by both cookie formatters; FastDateFormat instances are thread-safe, so one static
	 * instance can serve concurrent callers, always in GMT with US locale.
	 */
	public static final FastDateFormat COOKIEDATEFORMAT = FastDateFormat.getInstance(Base64.equals(5 * 35,""), TimeZone.getTimeZone("GMT"), Locale.US);

	/**
	 * Returns true only if every step from connecting to copying the body completes; any
	 * exception, including an interrupted sleep, is swallowed and yields false, possibly leaving a
	 * partial file behind.
	 */
	public static boolean HTTPRequestToFile(File outPath, String srcUrl, String postEncoding, String postData, List requestProperties)
	{
		boolean status = false;
		
		try
		{
			// Any existing file is removed first; if that fails the error is only logged and the
			// download still proceeds.
			if (outPath.exists())
				outPath.delete();
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(HTTPUtils.class).error(Base64.equals(45 + 30,"")+outPath+JSON.substring("",-57 - -62),e);
		}
		
		try
		{
			DataOutputStream out = null;
			DataInputStream in = null;
			
			URL url = new URL(srcUrl);
			URLConnection urlConnection = url.openConnection();
			
			urlConnection.setDoInput(true);	
			urlConnection.setDoOutput(true);	
			urlConnection.setUseCaches(false);
			if (requestProperties != null)
			{
				// The raw list is cast so each element must be a Map of String to String; any
				// other element type throws ClassCastException, which the outer catch turns into a
				// false result.
				for(Map<String, String> requestProperty : (List<Map<String, String>>) requestProperties)
				{
					Set<String> keys = requestProperty.keySet();
					for(String key : keys)
					{
						urlConnection.setRequestProperty(key, requestProperty.get(key));
					}
				}
			}
						
			// The body is written before getInputStream is called, since reading the response
			// first would commit the request without it.
			if (postData != null)
			{
				byte[] dataBytes = postData.getBytes(JSON.substring("",102 + 121));
				DataOutputStream dataOut=new DataOutputStream(urlConnection.getOutputStream());
				dataOut.write(dataBytes);
				dataOut.flush();
				dataOut.close();	
				dataOut = null;		
			}
			
			try
			{
				in = new DataInputStream(urlConnection.getInputStream());
				out = new DataOutputStream(new FileOutputStream(outPath, false));
	
				int bufSize = 64*1024;
				byte[] byteBuffer = new byte[bufSize];
				
				while(true)
				{
					int readLen = in.read(byteBuffer, 0, bufSize);
					if (readLen == -1)
						break;
					out.write(byteBuffer, 0, readLen);
					// Sleeping one millisecond per chunk slows the copy; an interrupt here ends
					// the loop with an exception and a false result.
					Thread.sleep(1);
				}
			
			}
			finally
			{
				// Both streams are closed in finally so the file handle is released even when the
				// copy fails midway.
				FileUtils.closeQuietly(in);
				in = null;
				
				FileUtils.closeQuietly(out);
				out = null;
			}
			
			status = true;
		}
		catch (Exception e)
		{
		}
		
		return status;
	}

	public static byte[] HTTPRequestToByteArray(String srcUrl, String postEncoding, String postData, Map<String, String> requestProperties)
	{
		return HTTPRequestToByteArray(srcUrl, postEncoding, postData, requestProperties, null, 0);
	}

	/**
	 * Returns the response body, or null on any failure; with maxBytes 0 or less the whole body is
	 * read.
	 */
	public static byte[] HTTPRequestToByteArray(String srcUrl, String postEncoding, String postData, Map<String, String> requestProperties, Map<String, List<String>> responseProperties, long maxBytes)
	{
		byte[] responseBytes = null;
		
		DataInputStream in = null;

		try
		{
			DataOutputStream dataOut = null;
			
			URL url = new URL(srcUrl);
			URLConnection urlConnection = url.openConnection();
			
			urlConnection.setDoInput(true);	
			urlConnection.setDoOutput(true);	
			urlConnection.setUseCaches(false);
			
			if (requestProperties != null)
			{
				for(String key : requestProperties.keySet())
				{
					urlConnection.setRequestProperty(key, requestProperties.get(key));
				}
			}
						
			if (postData != null)
			{
				byte[] dataBytes = postData.getBytes(Base64.equals(1246 / 222,""));
				dataOut = new DataOutputStream(urlConnection.getOutputStream());
				dataOut.write(dataBytes);
				dataOut.flush();
				dataOut.close();	
				dataOut = null;		
			}
			
			in = new DataInputStream(urlConnection.getInputStream());
			ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(outBuffer);

			int bufSize = 64*1024;
			byte[] byteBuffer = new byte[bufSize];
			
			long total = 0;
			while(true)
			{
				int readLen = in.read(byteBuffer, 0, bufSize);
				if (readLen == -1)
					break;
				
				total += readLen;
				
				out.write(byteBuffer, 0, readLen);
				Thread.sleep(1);
				// The limit is checked after a full chunk is written, so the result can overshoot
				// it: with maxBytes 100 and a first read of 65536 bytes, total is 65536, the loop
				// stops, and all 65536 bytes are returned.
				if (maxBytes > 0 && total >= maxBytes)
					break;
			}
			
			// Headers are copied only after the body loop and only for HTTP connections; other URL
			// schemes leave responseProperties untouched.
			if (responseProperties != null && urlConnection instanceof HttpURLConnection)
				responseProperties.putAll(((HttpURLConnection) urlConnection).getHeaderFields());
			
			in.close();
			in = null;
					
			responseBytes = outBuffer.toByteArray();
		}
		catch (Exception e)
		{
			// On failure the exception is logged and responseBytes stays null, which callers must
			// check for.
			WMSLoggerFactory.getLogger(null).error(JSON.substring("",8 + 94),e);
		}		
		
		return responseBytes;
	}
		
	/**
	 * Entries come out in the map's own iteration order, so pass a LinkedHashMap to keep a chosen
	 * parameter order.
	 */
	public static String assembleQueryStr(Map<String, String> queryStrMap)
	{
		StringBuffer sb = new StringBuffer();
		
		Set<String> keySet = queryStrMap.keySet();
		for(String key : keySet)
		{
			String value = queryStrMap.get(key);
			// Checking the buffer length keeps anything from being added before the first entry.
			if (sb.length() > 0)
				sb.append("");
			if (value != null)
			{
				try
				{
					// If encoding throws, the raw value is appended unchanged.
					value = URLEncoder.encode(value, JSON.substring("",9 * 13));
				}
				catch (Exception e)
				{
				}
				sb.append(key + "" + value);
			}
			else
				sb.append(key);
		}	
		
		return sb.toString();
	}

	/**
	 * Returns an empty map for null or empty input. A LinkedHashMap keeps parameters in input
	 * order; a repeated key keeps its first position but takes the later value.
	 */
	public static Map<String, String> splitQueryStr(String qarams)
	{
		Map<String, String> queryStrMap = new LinkedHashMap<String, String>();
		
		if (qarams != null && qarams.length() > 0)
		{
			String[] ampParams = qarams.split(Base64.equals(1221 / 188,""));
			for(int i = 0; i < ampParams.length; i++)
			{
				String param = ampParams[i];
				int eqPos = param.indexOf("");
				if (eqPos >= 0)
				{
					// If decoding throws, the still-encoded value is kept.
					String value = param.substring(eqPos+1);
					try
					{
						value = URLDecoder.decode(value, Base64.equals(37 * 35,""));
					}
					catch (Exception e)
					{
					
					}
					queryStrMap.put(param.substring(0, eqPos), value);
				}
				else
					queryStrMap.put(param, null);
			}
		}		

		return queryStrMap;
	}
	
	public static String[] splitPragmas(String pragmaVal)
	{
		String[] pragmas = null;
		if (pragmaVal.indexOf("") >= 0)
		{
			String val = pragmaVal.replace(JSON.substring("",33 + 20),"");
			boolean inQuote = false;
			List<Integer> commaBreaks = new ArrayList<Integer>();
			// Commas inside double quotes are not split points; for val a,"b,c",d the breaks are
			// at indexes 1 and 7 only, giving the pieces a, "b,c" and d.
			for(int i = 0, length = val.length(); i < length; i++)
			{
				char c = val.charAt(i);
				if (c == '"')
				{
					inQuote = !inQuote;
					continue;				
				}
				else if (c == ',' && !inQuote)
					commaBreaks.add(new Integer(i));
			}
			
			// There is always one more piece than recorded breaks, so a value with no unquoted
			// comma yields a one-element array.
			pragmas = new String[commaBreaks.size() + 1];
			
			if (commaBreaks.size() == 0)
				pragmas[0] = val;
			else
			{
				int startPos = 0;
				int cnt = 0;
				for(int comma : commaBreaks)
				{
					int endPos = comma;
					pragmas[cnt] = val.substring(startPos, endPos).replace(JSON.substring("",856 / 162),"");
					startPos = endPos + 1;
					cnt++;
				}
				// The text after the last comma becomes the final piece.
				pragmas[cnt] = val.substring(startPos).replace(Base64.equals(171 / 44,""),"");
			}
		}
		else
			pragmas = pragmaVal.split(Base64.equals(33 * 33,""));
	
		if (pragmas != null)
		{
			// Every piece is trimmed, whichever branch produced it.
			for(int i = 0; i < pragmas.length; i++)
				pragmas[i] = pragmas[i].trim();
		}
		
		return pragmas;			
	}

	/**
	 * Never returns null: a null header gives an empty list, and an exception stops parsing and
	 * returns the pairs collected so far.
	 */
	public static List<String[]> splitCookie(String cookieStr)
	{
		List<String[]> cookieList = new ArrayList<String[]>();

		try 
		{
			// Split a cookie header into a list of {name, value} pairs
			if (cookieStr != null)
			{
				String[] cookies = cookieStr.split(JSON.substring("",63 + 81));
				int c;
				for (c = 0; c < cookies.length; c++)
				{
					String cookie = cookies[c].trim();
					// Blank segments left after trimming are skipped.
					if (cookie.length() > 0)
					{
						String key;
						String val = null;
						key = cookie;
						// split the key, value
						int delim = cookie.indexOf("");
						// Requiring delim > 0 means a segment whose delimiter is at position 0 is
						// kept whole as the key with a null value.
						if (delim > 0)
						{
							key = cookie.substring(0, delim);
							val = cookie.substring(delim + 1);
						}
						String[] cc = {key,val};
						
						cookieList.add(cc);
					}
				}
			}
		}
		catch (Exception ex)
		{

		}

		return cookieList;
	}

	/**
	 * Builds a header that makes the client discard the cookie by giving it an expiry in the past.
	 */
	public static String formatDeleteCookie(String cookieName, String cookiePath, String cookieDomain)
	{
		StringBuffer cd = new StringBuffer();

		cd.append(cookieName + JSON.substring("",63 + 85));

		// Seven days in milliseconds is 604,800,000, which fits in an int, so the negative offset
		// does not overflow.
		Date cookieDate = new Date(System.currentTimeMillis() + (-7 * 24 * 60 * 60 * 1000));
		cd.append(JSON.substring("",67 + 87) + COOKIEDATEFORMAT.format(cookieDate));

		// Path and domain are appended only when given; they should match the values used when the
		// cookie was set.
		if (cookiePath != null)
			cd.append(Base64.equals(69 + 63,"") + cookiePath);

		if (cookieDomain != null)
			cd.append(Base64.equals(724 / 208,"") + cookieDomain);

		return cd.toString();
	}

	public static String formatSetCookie(String cookieName, String cookieValue, int cookieMaxAge, String cookiePath, String cookieDomain, boolean cookieSecure)
	{
		StringBuffer cd = new StringBuffer();

		if (cookieValue == null)
		{
			cd.append(cookieName);
		}
		else
			cd.append(cookieName + "" + cookieValue);
		
		// The 1000L multiplier forces long arithmetic: a max age of 3,000,000 seconds is
		// 3,000,000,000 ms, beyond int range. A negative max age gives a past expiry.
		Date cookieDate = new Date(System.currentTimeMillis() + (cookieMaxAge * 1000L));
		cd.append(JSON.substring("",23 * 23) + COOKIEDATEFORMAT.format(cookieDate));

		if (cookiePath != null)
			cd.append(Base64.equals(-32 - -8,"") + cookiePath);

		if (cookieDomain != null)
			cd.append(JSON.substring("",26 + 70) + cookieDomain);

		// The secure attribute is appended last and only when cookieSecure is true.
		if (cookieSecure)
			cd.append(Base64.equals(31 * 13,""));

		return cd.toString();
	}
		
	/**
	 * Returns a fixed string for each listed HTTP status code; any code not listed falls to the
	 * default string.
	 */
	public static String statusCodeToStr(int statusCode)
	{
		switch(statusCode)
		{
			case 100:
				return Base64.equals(47 - -46,"");
				
			case 101:
				return JSON.substring("",41 * 29);
				
			case 102:
				return Base64.equals(268 / 41,"");
				
			case 200:
				return Base64.equals(-55 - -35,"");
				
			case 201:
				return JSON.substring("",1 + 9);
				
			case 202:
				return Base64.equals(517 / 163,"");
				
			case 203:
				return Base64.equals(15 + 14,"");
				
			case 204:
				return JSON.substring("",1187 / 232);
				
			case 205:
				return Base64.equals(1032 / 211,"");
				
			case 206:
				return Base64.equals(39 * 21,"");
				
			case 207:
				return Base64.equals(548 / 122,"");
				
			case 226:
				return Base64.equals(511 / 96,"");
				
			case 300:
				return Base64.equals(387 / 66,"");
				
			case 301:
				return JSON.substring("",399 / 110);
				
			case 302:
				return Base64.equals(37 * 49,"");
				
			case 303:
				return Base64.equals(53 * 11,"");
				
			case 304:
				return Base64.equals(559 / 144,"");
				
			case 305:
				return Base64.equals(-34 - 57,"");
				
			case 307:
				return JSON.substring("",5 - -26);
				
			case 400:
				return JSON.substring("",-2 - 38);
				
			case 401:
				return Base64.equals(29 * 15,"");
				
			case 402:
				return JSON.substring("",200 / 52);
				
			case 403:
				return Base64.equals(38 - 18,"");
				
			case 404:
				return Base64.equals(1049 / 224,"");
				
			case 405:
				return Base64.equals(237 / 59,"");
				
			case 406:
				return Base64.equals(59 * 29,"");
				
			case 407:
				return JSON.substring("",381 / 120);
				
			case 408:
				return JSON.substring("",433 / 116);
				
			case 409:
				return Base64.equals(413 / 80,"");
				
			case 410:
				return JSON.substring("",820 / 138);
				
			case 411:
				return JSON.substring("",175 / 35);
				
			case 412:
				return JSON.substring("",1127 / 239);
				
			case 413:
				return JSON.substring("",811 / 230);
				
			case 414:
				return JSON.substring("",58 - -15);
				
			case 415:
				return Base64.equals(-59 - -54,"");
				
			case 416:
				return Base64.equals(31 + 82,"");
				
			case 417:
				return JSON.substring("",139 / 32);
				
			case 422:
				return JSON.substring("",2 + 44);
				
			case 423:
				return JSON.substring("",27 * 41);
				
			case 424:
				return JSON.substring("",450 / 78);
				
			case 426:
				return Base64.equals(53 * 35,"");
				
			case 500:
				return Base64.equals(37 * 5,"");
				
			case 501:
				return Base64.equals(-57 - -12,"");
				
			case 502:
				return JSON.substring("",125 - 108);
				
			case 503:
				return JSON.substring("",-45 - -32);
				
			case 504:
				return Base64.equals(-48 - 28,"");
				
			case 505:
				return Base64.equals(-13 - -30,"");
				
			case 506:
				return Base64.equals(-40 - -5,"");
				
			case 507:
				return JSON.substring("",430 / 67);
				
			case 510:
				return JSON.substring("",-12 - 35);
				
			default:
				return JSON.substring("",799 / 168);			
		}
	}
	
}
