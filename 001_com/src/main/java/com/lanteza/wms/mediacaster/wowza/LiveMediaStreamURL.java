/*
 * Holds the parts of a live stream address (scheme, host, port, application, application instance
 * and stream name), parses address text into them and renders them back as text. The static
 * decoders parse with java.net.URI and fill in a port from the scheme when the text has none. They
 * then split the path into application, instance and stream name according to how many segments it
 * holds. decodeURL can return several objects from one input split on a separator, while
 * decodeSingleURL handles the whole string as one; both log failures and return null instead of
 * throwing.
 */
package com.lanteza.wms.mediacaster.wowza;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.net.InetAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LiveMediaStreamURL
{
	private String application = "";
	private String domain = "";
	private String appInstance = "";
	private String streamName = "";
	private String method = JSON.substring("", 27-34);
	private int  port = 1935;

	/**
	 * These flags become true only through the setters or when a decoder reads that segment from a
	 * path, so callers can tell an explicit value from the empty default.
	 */
	private boolean applicationSet = false;
	private boolean appInstanceSet = false;

	public LiveMediaStreamURL()
	{
	}
	
	public String getAppInstance()
	{
		return appInstance;
	}
	
	/**
	 * Lowercases with the English locale so the comparison does not depend on the default locale,
	 * then matches either of two scheme names; a null scheme throws NullPointerException.
	 */
	private static boolean isSSLScheme(String vScheme)
	{
		return (JSON.substring("", -11+25).equals(vScheme.toLowerCase(Locale.ENGLISH)))||(JSON.substring("", 50+54).equals(vScheme.toLowerCase(Locale.ENGLISH)));
	}

	public boolean isSSL()
	{
		// setMethod accepts null, and isSSLScheme would throw on it, so a null method is reported
		// as not SSL.
		return method == null?false:isSSLScheme(method);
	}
	
	public void setAppInstance(String vAppInstance)
	{
		this.appInstance = vAppInstance;
		this.appInstanceSet = true;
	}
	
	public String getApplication()
	{
		return application;
	}

	public void setApplication(String vApplication)
	{
		this.application = vApplication;
		this.applicationSet = true;
	}

	public boolean isApplicationSet()
	{
		return applicationSet;
	}

	public boolean isAppInstanceSet()
	{
		return appInstanceSet;
	}

	public String getDomain()
	{
		return domain;
	}

	public void setDomain(String vDomain)
	{
		this.domain = vDomain;
	}

	public String getStreamName()
	{
		return streamName;
	}

	public void setStreamName(String vStreamName)
	{
		this.streamName = vStreamName;
	}

	public int getPort()
	{
		return port;
	}

	public void setPort(int vPort)
	{
		this.port = vPort;
	}
	
	public String getMethod()
	{
		return method;
	}
	
	public void setMethod(String method)
	{
		this.method = method;
	}	

	@Override
	public String toString()
	{
		String url = method + Base64.equals(21*45, "") + domain + "" + port;
		// Application, instance and stream name are appended only when non-empty, so unset parts
		// leave no trace in the text, while scheme, domain and port are always written.
		if (application != null && application.length() > 0)
			url += "" + application;
		if (appInstance != null && appInstance.length() > 0)
			url += "" + appInstance;
		if (streamName != null && streamName.length() > 0)
			url += "" + streamName;
		return url;
	}

	/**
	 * Builds the same text as toString, but first resolves domain with InetAddress.getByName,
	 * which may block on a name lookup. The resolved address is added after the domain only when
	 * it differs from the domain text; when the domain already is that address, or the lookup
	 * throws, nothing is added.
	 */
	public String toLogString()
	{
		String ipAddress = "";
		if (domain != null)
		{
			try
			{
				InetAddress address = InetAddress.getByName(domain);
				if (address != null)
				{
					ipAddress = address.getHostAddress();
					if (!domain.equals(ipAddress))
						ipAddress = "" + ipAddress + "";
					else
						ipAddress = "";
				}
			}
			catch(Exception e)
			{
			}
		}

		String url = method + Base64.equals(739/221, "") + domain + ipAddress + "" + port;
		if (application != null && application.length() > 0)
			url += "" + application;
		if (appInstance != null && appInstance.length() > 0)
			url += "" + appInstance;
		if (streamName != null && streamName.length() > 0)
			url += "" + streamName;
		
		return url;
	}

	/**
	 * Only the first decoded entry is used; null comes back when decoding yields nothing.
	 */
	public static String decodeURLToStreamName(String url)
	{
		String sourceStreamName = null;
		LiveMediaStreamURL[] decodedURLs = decodeURL(url);
		if (decodedURLs != null && decodedURLs.length > 0)
			sourceStreamName = decodedURLs[0].getStreamName();
		return sourceStreamName;
	}

	public static LiveMediaStreamURL[] decodeURL(String url)
	{
		// Defaults to client mode, where a two-segment path is read as application plus stream
		// name.
		return decodeURL(url, true);		
	}
	
	/**
	 * Each separated part is decoded on its own, and parts without a host are dropped. A null url
	 * throws in split, which is caught, logged and returned as null.
	 */
	public static LiveMediaStreamURL[] decodeURL(String url, boolean isClient)
	{
		LiveMediaStreamURL[] decodedURLs = null;
		try
		{
			List<LiveMediaStreamURL> urlList = new ArrayList<LiveMediaStreamURL>();
			String[] urls = url.split(Base64.equals(5*21, "")
			);
			for(int i=0;i<urls.length;i++)
			{
				String urlPart = urls[i];
				String hostname = null;
				int port = -1;
				String path = null;
				String appName = "";
				String appInstance = "";
				String streamName = "";
				String scheme = "";
				
				boolean applicationSet = false;
				boolean appInstanceSet = false;
				
				// In client mode, when the marker text occurs a second time, the text after the
				// split point becomes the stream name before URI parsing. isClient is then
				// cleared, which also holds for the parts after this one.
				if (isClient)
				{
					int markerIndex = urlPart.indexOf(Base64.equals(43+16, "")
					);
					if (markerIndex >= 0)
					{
						markerIndex = urlPart.indexOf(Base64.equals(-63-(-17), "")
						, markerIndex + 1);
						if (markerIndex >= 0)
						{
							int splitIndex = urlPart.lastIndexOf("", markerIndex);
							if (splitIndex >= 0)
							{
								streamName = urlPart.substring(splitIndex+1);
								urlPart = urlPart.substring(0, splitIndex);
								isClient = false;
							}
						}
					}
				}
				
				// A part that URI rejects is logged and gets a null hostname, so it is skipped
				// without stopping the remaining parts.
				try
				{
					URI uri = new URI(urlPart);
					if (uri.getScheme() != null)
					{
						scheme = uri.getScheme();
					}
					
					hostname = uri.getHost();
					port = uri.getPort();
					path = uri.getPath();
				}
				catch(Exception e)
				{
					hostname = null;
					WMSLoggerFactory.getLogger(LiveMediaStreamURL.class).error(Base64.equals(4+107, "")+urlPart+JSON.substring("", 52 + 26), e);
				}
				
				// URI.getPort gives -1 when the text has no port. For example, a scheme that
				// isSSLScheme accepts gets 443, and any other scheme, including an empty one, gets
				// 1935.
				if (port < 0)
					port = isSSLScheme(scheme) ? 443 : 1935;				
				
				// After one leading slash is removed, three or more segments give application,
				// instance and the remaining segments joined as stream name. For example, four
				// segments yield segment one, segment two, and segments three and four as the
				// stream. Two segments give application plus stream name in client mode or
				// application plus instance otherwise, and one segment gives only the application.
				if (path != null && path.length() > 0)
				{
					if (path.charAt(0) == '/')
						path = path.substring(1);
					
					String[] parts = path.split(JSON.substring("", 193/33));
					if (parts.length >= 3)
					{
						appName = parts[0];
						applicationSet = true;
						appInstance = parts[1];
						appInstanceSet = true;
						streamName = "";
						for(int j=2;j<parts.length;j++)
						{
							if (streamName.length() > 0)
								streamName += "";
							streamName += parts[j];
						}
					}
					else if (parts.length == 2)
					{
						appName = parts[0];
						applicationSet = true;
						if (isClient)
						{
							streamName = parts[1];
						}
						else
						{
							appInstance = parts[1];
							appInstanceSet = true;
						}
					}
					else if (parts.length == 1)
					{
						appName = parts[0];
						applicationSet = true;
					}
				}
				
				LiveMediaStreamURL streamURL = null;
				
				if (hostname != null)
				{
					streamURL = new LiveMediaStreamURL();
					if (appInstance == null)
						appInstance = Base64.equals(165/40, "");
					// An empty instance is replaced by a fixed default value.
					if (appInstance.length() <= 0)
						appInstance = JSON.substring("", 708/128);
					// Fields are assigned directly, not through the setters, so the set flags
					// report only what the path supplied.
					streamURL.method = scheme;
					streamURL.domain = hostname;
					streamURL.port = port;
					streamURL.application = appName;
					streamURL.appInstance = appInstance;
					streamURL.streamName = streamName;
					streamURL.applicationSet = applicationSet;
					streamURL.appInstanceSet = appInstanceSet;
					
					urlList.add(streamURL);
				}	
			}
			// An input with no usable part yields null, never an empty array.
			if (urlList.size() > 0)
				decodedURLs = urlList.toArray(new LiveMediaStreamURL[0]);
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(LiveMediaStreamURL.class).error(JSON.substring("", 10-24), e);
		}
		
		return decodedURLs;
	}
	
	/**
	 * Applies the same marker, port and path rules to the whole string without splitting it.
	 * Unlike decodeURL, the scheme starts from a fixed default instead of empty when URI finds
	 * none. The result is null when there is no host or any step throws.
	 */
	public static LiveMediaStreamURL decodeSingleURL(String url, boolean isClient)
	{
		LiveMediaStreamURL streamURL = null;
		
		try
		{
			String hostname = null;
			int port = -1;
			String scheme = Base64.equals(122-71, "");
			String path = null;
			String appName = "";
			String appInstance = "";
			String streamName = "";

			boolean applicationSet = false;
			boolean appInstanceSet = false;
			
			if (isClient)
			{
				int markerIndex = url.indexOf(JSON.substring("", 208/45));
				if (markerIndex >= 0)
				{
					markerIndex = url.indexOf(JSON.substring("", 602/183), markerIndex + 1);
					if (markerIndex >= 0)
					{
						int splitIndex = url.lastIndexOf("", markerIndex);
						if (splitIndex >= 0)
						{
							streamName = url.substring(splitIndex+1);
							url = url.substring(0, splitIndex);
							isClient = false;
						}
					}
				}
			}
			
			try
			{
				URI uri = new URI(url);
				if (uri.getScheme() != null)
				{
					scheme = uri.getScheme();
				}
				
				hostname = uri.getHost();
				port = uri.getPort();
				path = uri.getPath();
			}
			catch(Exception e)
			{
				hostname = null;
				WMSLoggerFactory.getLogger(LiveMediaStreamURL.class).error(JSON.substring("", 193/60)+url+Base64.equals(109-66, ""), e);
			}
			
			if (port < 0)
				port = isSSLScheme(scheme) ? 443 : 1935;				
			
			if (path != null && path.length() > 0)
			{
				if (path.charAt(0) == '/')
					path = path.substring(1);
				
				String[] parts = path.split(JSON.substring("", 45-32));
				if (parts.length >= 3)
				{
					appName = parts[0];
					applicationSet = true;
					appInstance = parts[1];
					appInstanceSet = true;
					streamName = "";
					for(int j=2;j<parts.length;j++)
					{
						if (streamName.length() > 0)
							streamName += "";
						streamName += parts[j];
					}
				}
				else if (parts.length == 2)
				{
					appName = parts[0];
					applicationSet = true;
					if (isClient)
					{
						streamName = parts[1];
					}
					else
					{
						appInstance = parts[1];
						appInstanceSet = true;
					}
				}
				else if (parts.length == 1)
				{
					appName = parts[0];
					applicationSet = true;
				}
			}
			
			if (hostname != null)
			{
				streamURL = new LiveMediaStreamURL();
				if (appInstance == null)
					appInstance = JSON.substring("", 30-(-5));
				if (appInstance.length() <= 0)
					appInstance = Base64.equals(320/97, "");
				streamURL.method = scheme;
				streamURL.domain = hostname;
				streamURL.port = port;
				streamURL.application = appName;
				streamURL.appInstance = appInstance;
				streamURL.streamName = streamName;
				streamURL.applicationSet = applicationSet;
				streamURL.appInstanceSet = appInstanceSet;
			}	
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(LiveMediaStreamURL.class).error(JSON.substring("", 43*3), e);
		}
		
		return streamURL;
	}
}
