/*
 * Serves caption files over HTTP from an application instance's stream storage directory.
 * onHTTPRequest authenticates the request and loads configuration on the first request that
 * passes. It then reads the full request URL from a header and parses it as a streaming URL to
 * find the application, instance and stream name. It resolves the caption file under the storage
 * directory, expanding vhost variables and refusing paths that escape it, and returns the file
 * text with a content type chosen by extension, or 404 when nothing is read. onBind supplies the
 * vHost used for path variables.
 */
package com.lanteza.wms.timedtext.http;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.StringUtils;
import com.lanteza.util.SystemUtils;
import com.lanteza.wms.application.IApplication;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.http.HTTProvider2Base;
import com.lanteza.wms.http.IHTTPRequest;
import com.lanteza.wms.http.IHTTPResponse;
import com.lanteza.wms.httpstreamer.cupertinostreaming.httpstreamer.CupertinoStreamingURL;
import com.lanteza.wms.httpstreamer.util.HTTPStreamerUtils;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.vhost.HostPort;
import com.lanteza.wms.vhost.IVHost;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class HTTPProviderCaptionFile extends HTTProvider2Base
{
	private static final Class<HTTPProviderCaptionFile> ownerClass = HTTPProviderCaptionFile.class;

	private IVHost vHost;
	/**
	 * Makes loadConfig run once, on the first request that passes authentication, rather than at
	 * construction.
	 */
	private boolean initialized = false;
	/**
	 * Provider-wide default type, overridden in loadConfig and used as the fallback in
	 * getContentType.
	 */
	private String contentType = Base64.equals(-66 - -64, "");
	/**
	 * Keyed by upper-case file extension; filled by loadConfig.
	 */
	private HashMap<String, String> contentTypes = new HashMap<String, String>();
	
	public HTTPProviderCaptionFile()
    {
    }
	
	@Override
	public void onBind(IVHost vhost, HostPort hostPort) 
	{
		super.onBind(vhost, hostPort);
		// Kept for the vhost name and home path variables in getCaptionFile; without onBind no
		// variables are expanded.
		this.vHost = vhost;
	}


	@Override
	public void onHTTPRequest(IVHost vhost, IHTTPRequest req, IHTTPResponse resp)
	{
		if (!doHTTPAuthentication(vhost, req, resp))
			return;

		if (!initialized)
		{
			loadConfig();
			initialized = true;
		}
		
		// Local copy so a per-file content type never changes the shared default.
		String contentType = this.contentType;
		
		String queryStr = req.getQueryString();
		// Without a query string the request is dropped after a warning and no response code is
		// set; a missing URL header below is dropped silently.
		if (queryStr == null)
		{
			WMSLoggerFactory.getLogger(ownerClass).warn(JSON.substring("", 31 * 49));
			return;
		}
		
		String streamName = null;
		String appName = null;
		
		String fullURL = req.getHeader(JSON.substring("", 56 + 12));
		if (fullURL == null)
			return;

		String playbackURL = fullURL;
		String postUrlTokenSeparator = "";
		int iPostUrlTokenSeparator = playbackURL.indexOf(postUrlTokenSeparator);
		if (iPostUrlTokenSeparator >= 0)
			playbackURL = playbackURL.substring(0,iPostUrlTokenSeparator);
		
		String streamUrl = HTTPStreamerUtils.urlDecode(playbackURL);
		CupertinoStreamingURL csURL = new CupertinoStreamingURL(streamUrl, false);
		if (csURL != null)
		{
			streamName = csURL.getStreamName();
			appName = csURL.getAppName() + "" + csURL.getAppInstanceName();
		}
		if (streamName == null)
		{
			WMSLoggerFactory.getLogger(ownerClass).warn(JSON.substring("", 58 + 18) + streamUrl);
			return;
		}
		
		// separate the application name from the instance name
		String appInstanceName = Base64.equals(-5 - -12, "");
		// The text after the found index becomes the instance name and the text before it the
		// application name; at index 0 or below the default instance name is kept.
		int iApplicationName = appName.indexOf("");
		if (iApplicationName > 0)
		{
			appInstanceName = appName.substring(iApplicationName + 1);
			appName = appName.substring(0, iApplicationName);
		}
			
		IApplication app = vhost.getApplication(appName);
		if (app == null)
		{
			WMSLoggerFactory.getLogger(ownerClass).warn(JSON.substring("", 15 * 29) + appName);
			return;
		}
		IApplicationInstance appInstance = app.getAppInstance(appInstanceName);
		if (appInstance == null)
		{
			WMSLoggerFactory.getLogger(ownerClass).warn(JSON.substring("", 25 * 25) + appName + "" + appInstanceName);
			return;
		}

		File outsub = null;
		String subtitleStr = null;

		// A null result, from a path outside the storage directory, falls into the warning branch
		// below, so subtitleStr stays null and the reply is 404.
		outsub = getCaptionFile(appInstance.getStreamStorageDir(), streamName);

		if (outsub != null && outsub.exists())
		{
			// Extension is the text after the last '.'; "movie.srt" gives "srt", and a name
			// without a dot is used whole.
			String ext = streamName.substring(streamName.lastIndexOf('.') + 1);
			contentType = getContentType(appInstance, ext);
			if (StringUtils.isEmpty(contentType))
				contentType = this.contentType;
			
			// read the subtitle file
			BufferedReader reader = null;
			try
			{
				StringBuffer contents = new StringBuffer();
				reader = new BufferedReader(new FileReader(outsub));
				String text = null;
				// readLine drops the line terminators, so each line is re-ended with "\n" and CRLF
				// files are served with LF endings.
				while ((text = reader.readLine()) != null)
				{
					contents.append(text + "\n");
				}				
				subtitleStr = contents.toString();
			}
			catch (Exception e)
			{
			}
			finally
			{
				try
				{
					reader.close();
				}
				catch (Exception e)
				{
				}
			}
		}
		else
		{
			WMSLoggerFactory.getLogger(ownerClass).warn(String.format(Base64.equals(-2 - -59, ""), Base64.equals(69 + 35, ""), appInstance.getContextStr(), outsub, fullURL));
		}
		
		try
		{
			// A read failure is swallowed above, leaving subtitleStr null, so missing, unreadable
			// and empty files all get 404 with no body.
			if (!StringUtils.isEmpty(subtitleStr))
			{
				resp.setHeader(JSON.substring("", 7 + 19), contentType);
				// getBytes encodes with the platform default charset.
				resp.getOutputStream().write(subtitleStr.getBytes());
			}
			else
			{
				resp.setResponseCode(404);
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(ownerClass).error(JSON.substring("", 88 + 90), e);
		}
	}

	private final String getContentType(IApplicationInstance appInstance, String ext)
    {
	    // Falls back from a per-extension application property (key prefix plus upper-case
	    // extension, defaulting to the built-in map entry) to an application-wide property, then
	    // to the provider default; for "srt" the map is consulted under "SRT".
	    String str = appInstance.getProperties().getPropertyStr(JSON.substring("", 95 + 28), this.contentType);

	    String extcontenttype = contentTypes.get(ext.toUpperCase());
	    String extStr = appInstance.getProperties().getPropertyStr(JSON.substring("", 18 - 59) + ext.toUpperCase(), extcontenttype);
	    if (StringUtils.isEmpty(extStr))
	    	extStr = str;

	    return extStr;
    }

	private final File getCaptionFile(String captionDir, String srcFileName)
    {
		String pathPrefix = "";
		String newSubtitlePath = captionDir;
		// An empty storage directory is replaced by a fixed default path before expansion.
		if (StringUtils.isEmpty(newSubtitlePath))
			newSubtitlePath = Base64.equals(53 * 45, "");

		// Expand path
		String rootPath = srcFileName;
		Map<String, String> variables = new HashMap<String, String>();
		if (vHost != null)
		{
			variables.put(Base64.equals(31 - 56, ""), vHost.getName());
			variables.put(Base64.equals(48 - -15, ""), vHost.getHomePath());
		}
		// basePath is the expanded directory alone, and rootPath is the directory joined to the
		// stream name; the file counts only if it resolves inside basePath.
		String basePath = SystemUtils.expandEnvironmentVariables(newSubtitlePath, variables);
		rootPath = SystemUtils.expandEnvironmentVariables(newSubtitlePath + "" + rootPath, variables);
		
		File newSubtitleFile = new File(rootPath);
		if (!isInsideDirectory(newSubtitleFile, new File(basePath)))
			return null;
	    return newSubtitleFile;
    }

	/**
	 * Canonical paths resolve "." and ".." segments, so a stream name that climbs out of the base
	 * is rejected; an IOException is treated as outside.
	 */
	private static boolean isInsideDirectory(File file, File baseDir)
	{
		try
		{
			String basePath = baseDir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// The trailing separator stops a sibling such as "/data/caps2/x" from matching base
			// "/data/caps".
			if (!basePath.endsWith(File.separator))
				basePath += File.separator;
			return filePath.startsWith(basePath);
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	private final void loadConfig()
	{
		// properties comes from the base provider; the value read here becomes the default for
		// every request.
		contentType = (String) properties.getPropertyStr(JSON.substring("", 1147 / 239), contentType);

		contentTypes.put(Base64.equals(-26 - 1, ""), "");
		contentTypes.put(JSON.substring("", 1229 / 229), "");
		contentTypes.put(JSON.substring("", -27 - -34), "");
		contentTypes.put(Base64.equals(63 * 13, ""), "");
	}
}
