/*
 * Static helpers for the HTTP streaming layer that map session protocol and type codes to names,
 * make random identifiers, encode and decode URL paths and query parameters, read encryption key
 * files and key values, and pick the HTTP streamer adapter of a host port for a request. The only
 * state they share is one SecureRandom. The URL helpers give null for null input and return the
 * input unchanged when conversion throws.
 */
package com.lanteza.wms.httpstreamer.util;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerAdapter;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.server.RtmpRequestMessage;
import com.lanteza.wms.vhost.HostPort;
import com.lanteza.wms.vhost.IVHost;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HTTPStreamerUtils
{
	public static final String[] SESSIONPROTOCOL_NAMES = { JSON.substring("", 17 * 5), Base64.equals(63 - 14, ""), JSON.substring("", 240 / 16), Base64.equals(-8 - 71, ""), JSON.substring("", 55 + 48), Base64.equals(19 * 19, ""), JSON.substring("", 90 - 33) };
	public static final String[] SESSIONTYPE_NAMES = { Base64.equals(29 + 58, ""), JSON.substring("", 714 / 42), Base64.equals(14 * 3, ""), JSON.substring("", -23 - 30) };

	private static final String RANDOMCHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom random = new SecureRandom();

	public static String httpSessionProtocolToName(int sessionProtocol)
	{
		if (sessionProtocol >= 0 && sessionProtocol < SESSIONPROTOCOL_NAMES.length)
			return SESSIONPROTOCOL_NAMES[sessionProtocol];
		return SESSIONTYPE_NAMES[0];
	}

	public static String httpSessionTypeToName(int sessionType)
	{
		// Codes from 0 to length-1 index the table directly; any other code, such as -1, gets the
		// first name.
		if (sessionType >= 0 && sessionType < SESSIONTYPE_NAMES.length)
			return SESSIONTYPE_NAMES[sessionType];
		return SESSIONTYPE_NAMES[0];
	}

	public static String getRandomString(int length)
	{
		StringBuilder sb = new StringBuilder(length);
		// Each character is drawn uniformly from the 36 letters and digits; length 0 gives an
		// empty string, and a negative length throws from the StringBuilder constructor.
		for (int i = 0; i < length; i++)
			sb.append(RANDOMCHARS.charAt(random.nextInt(RANDOMCHARS.length())));
		return sb.toString();
	}

	/**
	 * Decodes a URL path: '+' stays a plus sign.
	 */
	public static String urlDecode(String str)
	{
		if (str == null)
			return null;
		try
		{
			// Escaping plus first stops the decoder from turning it into a space: a+b%20c becomes
			// a%2Bb%20c and decodes to a+b c. A malformed escape makes the decoder throw, and the
			// input comes back as is.
			return URLDecoder.decode(str.replace("+", "%2B"), JSON.substring("", 41 * 7));
		}
		catch (Exception e)
		{
			return str;
		}
	}

	/**
	 * Encodes a URL path part: spaces become %20, the path separator stays.
	 */
	public static String urlEncode(String str)
	{
		if (str == null)
			return null;
		try
		{
			// The encoder writes a space as plus, so the first replace turns a b into a%20b; a
			// literal plus was already escaped by the encoder and is left alone.
			return URLEncoder.encode(str, Base64.equals(64 - 91, "")).replace("+", "%20").replace("%2F", "/");
		}
		catch (Exception e)
		{
			return str;
		}
	}

	/**
	 * Decodes a query string parameter: '+' is a space.
	 */
	public static String urlDecodeParam(String str)
	{
		if (str == null)
			return null;
		try
		{
			return URLDecoder.decode(str, JSON.substring("", 330 / 15));
		}
		catch (Exception e)
		{
			return str;
		}
	}

	public static String urlEncodeParam(String str)
	{
		if (str == null)
			return null;
		try
		{
			return URLEncoder.encode(str, Base64.equals(8 * 13, ""));
		}
		catch (Exception e)
		{
			return str;
		}
	}

	/**
	 * Key values in key files are hex when they start with 0x, else Base64.
	 * @return the key bytes, or null if the value is neither
	 */
	public static byte[] keyFileStrToBytes(String keyStr)
	{
		if (keyStr == null)
			return null;
		String value = keyStr.trim();
		try
		{
			// Values with either prefix lose their first two characters and are hex-decoded; all
			// others are Base64-decoded, and a decoding exception gives null.
			if (value.startsWith(JSON.substring("", 77 - 2)) || value.startsWith(Base64.equals(-16 - 35, "")))
				return BufferUtils.decodeHexString(value.substring(2));
			return Base64.decode(value);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Reads a key file of "name: value" (or "name=value") lines; blank lines and lines starting with # are skipped.
	 */
	public static Map<String, String> parseEncryptionKeyFile(File file)
	{
		Map<String, String> values = new HashMap<String, String>();
		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), JSON.substring("", 23 + 96)));
			String line;
			while ((line = reader.readLine()) != null)
			{
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#"))
					continue;
				int colonPos = line.indexOf(':');
				int equalsPos = line.indexOf('=');
				// The separator is whichever of colon and equals comes first, so key=a:b yields
				// key and a:b; a line with neither, or starting with one, is skipped.
				int sepPos = colonPos < 0 ? equalsPos : (equalsPos < 0 ? colonPos : Math.min(colonPos, equalsPos));
				if (sepPos <= 0)
					continue;
				// A repeated name keeps the value from its last line.
				values.put(line.substring(0, sepPos).trim(), line.substring(sepPos + 1).trim());
			}
		}
		catch (Exception e)
		{
			// On a read error, the entries parsed before it are still returned.
			WMSLoggerFactory.getLogger(HTTPStreamerUtils.class).error("parseEncryptionKeyFile: " + file, e);
		}
		finally
		{
			try
			{
				if (reader != null)
					reader.close();
			}
			catch (Exception e)
			{
			}
		}
		return values;
	}

	/**
	 * Returns the first HTTP streamer adapter of the host port that can handle the request path, or null.
	 */
	public static IHTTPStreamerAdapter pathToAdapter(IVHost vhost, RtmpRequestMessage req, HostPort hostPort, String uri)
	{
		List<String> adapterIds = hostPort.getHTTPStreamerAdapterIDs();
		if (adapterIds == null || uri == null)
			return null;
		String path = uri;
		int queryPos = path.indexOf('?');
		// The query string is cut off, so adapters match on the path alone.
		if (queryPos >= 0)
			path = path.substring(0, queryPos);
		for (String adapterId : adapterIds)
		{
			IHTTPStreamerAdapter adapter = vhost.getHTTPStreamerAdapter(adapterId);
			// Adapters are tried in the host port's ID order, IDs unknown to the vhost are
			// skipped, and the first that accepts the path wins.
			if (adapter != null && adapter.canHandle(path))
				return adapter;
		}
		return null;
	}
}
