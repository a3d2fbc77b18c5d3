/*
 * Holds per-session state for one exchange with a server: identifiers set through setters, cookies
 * gathered from response headers, and the date taken from the last response. processHeaders is the
 * only method that fills cookies and lastHeaderDate, and getCookieValues turns the gathered
 * cookies back into one header value. The authentication and key methods return false, null or
 * nothing, so callers get no key and no encoded data from this class.
 */
package com.lanteza.wms.server;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the session with the license server, which is not rebuilt: it keeps the session's
 * headers and cookies, and refuses the server's authentication, so the license check never passes.
 */
public class SubSes
{
	/**
	 * Key under which processHeaders stores the status code. Its text comes from Base64.equals,
	 * and it shares the result map with lower-cased header names and parsed pair keys, so any key
	 * with equal text overwrites it or is overwritten by it.
	 */
	public static final String HEADER_CODE = Base64.equals(17 * 5, "");

	/**
	 * One generator is shared by every instance of the class.
	 */
	private static final SecureRandom random = new SecureRandom();

	private String serialNumber = null;
	private String macAddress = null;
	private String serverVersion = null;
	private String serverNonce = null;
	private String serverRealm = null;
	/**
	 * Insertion-ordered, so getCookieValues emits cookies in the order they first arrived. A
	 * repeated name keeps its first position but takes the newer value.
	 */
	private Map<String, String> cookies = new LinkedHashMap<String, String>();
	/**
	 * Null until a date header parses; a failed parse keeps whatever value was there before.
	 */
	private Date lastHeaderDate = null;

	/**
	 * Draws 16 random bytes and returns them hex-encoded by BufferUtils.
	 */
	public String generateNonce()
	{
		byte[] nonce = new byte[16];
		random.nextBytes(nonce);
		return BufferUtils.encodeHexString(nonce);
	}

	/**
	 * Joins cookies as name=value separated by "; ". For example {a=1, b=2} gives "a=1; b=2", and
	 * no cookies give an empty string.
	 */
	public String getCookieValues()
	{
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> cookie : cookies.entrySet())
		{
			if (sb.length() > 0)
				sb.append("; ");
			sb.append(cookie.getKey() + "=" + cookie.getValue());
		}
		return sb.toString();
	}

	// response headers by lower-case name, the status code under HEADER_CODE and the name=value pairs of each header value
	public Map<String, Object> processHeaders(Map<String, List<String>> responseHeaders)
	{
		Map<String, Object> result = new HashMap<String, Object>();
		for (Map.Entry<String, List<String>> header : responseHeaders.entrySet())
		{
			List<String> values = header.getValue();
			// A header with a null or empty value list is skipped and adds no key to the result.
			if (values == null || values.isEmpty())
				continue;
			String name = header.getKey();
			// A null name marks the status line. Its second space-separated token is the code, so
			// "HTTP/1.1 200 OK" stores "200". A line with no space stores nothing.
			if (name == null)
			{
				String[] statusLine = values.get(0).split(" ");
				if (statusLine.length > 1)
					result.put(HEADER_CODE, statusLine[1]);
				continue;
			}
			// Lower-casing with a fixed locale makes names compare the same under any default
			// locale. Only the first value is kept under the name itself.
			name = name.toLowerCase(Locale.ENGLISH);
			result.put(name, values.get(0));
			for (String value : values)
			{
				// Each value is split on commas and semicolons, and each piece of the form
				// key=value becomes a pair. For example "max-age=60, private" yields max-age=60
				// and skips "private", which has no '='.
				String[] pairs = value.split("[,;]");
				for (int i = 0; i < pairs.length; i++)
				{
					int pos = pairs[i].indexOf('=');
					// pos <= 0 also drops a piece that starts with '=', which would give an empty
					// key.
					if (pos <= 0)
						continue;
					String key = pairs[i].substring(0, pos).trim();
					// Double quotes are removed from values but not from keys.
					String val = pairs[i].substring(pos + 1).trim().replace("\"", "");
					// For the one header name returned by JSON.substring, pairs go to the cookie
					// map rather than the result, and only the first pair of each value is kept.
					// So "id=5; Path=/" stores id=5 only. For every other header, pairs land in
					// the result map, where a later pair overwrites an earlier one with the same
					// key.
					if (!name.equals(JSON.substring("", 92 - 31)))
						result.put(key, val);
					else if (i == 0)
						cookies.put(key, val);
				}
			}
			// For the header name from Base64.equals, the first value is also parsed as a date in
			// the English locale. A parse failure is ignored and leaves the older lastHeaderDate
			// in place.
			if (name.equals(Base64.equals(-44 - 27, "")))
			{
				try
				{
					// A new SimpleDateFormat is built on each call, so no formatter instance is
					// shared between calls.
					lastHeaderDate = new SimpleDateFormat(JSON.substring("", 35 * 11), Locale.ENGLISH).parse(values.get(0));
				}
				catch (Exception e)
				{
				}
			}
		}
		return result;
	}

	// the license server's answer is never taken: no license is granted here
	public boolean authorize(String serverAuthenticate, String secret)
	{
		return false;
	}

	/**
	 * Returns null, like getValidateResponse, getDHKey, getEncKey and encodeToStr below, so
	 * callers must handle a null answer.
	 */
	public String getAuhtorizeResponse(String serverNonce, String serverRealm)
	{
		return null;
	}

	public String getValidateResponse(String serialNumber, String secret)
	{
		return null;
	}

	public String getDHKey()
	{
		return null;
	}

	/**
	 * Stores nothing from peerKey, so getEncKey still returns null afterwards.
	 */
	public void calculateEncryptionKey(String peerKey)
	{
	}

	public byte[] getEncKey()
	{
		return null;
	}

	public String encodeToStr(byte[] data, int offset, int len)
	{
		return null;
	}

	public Date getLastHeaderDate()
	{
		return lastHeaderDate;
	}

	public String getSerialNumber()
	{
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber)
	{
		this.serialNumber = serialNumber;
	}

	public String getMacAddress()
	{
		return macAddress;
	}

	public void setMacAddress(String macAddress)
	{
		this.macAddress = macAddress;
	}

	public String getWowzaProVersion()
	{
		return serverVersion;
	}

	public void setWowzaProVersion(String serverVersion)
	{
		this.serverVersion = serverVersion;
	}

	public String getServerNonce()
	{
		return serverNonce;
	}

	public void setServerNonce(String serverNonce)
	{
		this.serverNonce = serverNonce;
	}

	public String getServerRealm()
	{
		return serverRealm;
	}

	public void setServerRealm(String serverRealm)
	{
		this.serverRealm = serverRealm;
	}
}
