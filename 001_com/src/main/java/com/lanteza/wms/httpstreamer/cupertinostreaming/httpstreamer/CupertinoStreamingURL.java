/*
 * Parses a streaming request, given either as a full URL or as a bare path, into an application
 * name, instance name, stream name, optional file name and query string, then reads playback
 * options out of the file name. Both constructors set default application and instance names
 * before calling decode. decode chooses decodeURL or decodeNonURL by whether the text contains a
 * marker, and both paths end in decodePath, which fills most fields. decodeURL also records the
 * host and a domain that includes the port. Setters let callers override parsed values afterwards,
 * and only the query string accessors are synchronized.
 */
package com.lanteza.wms.httpstreamer.cupertinostreaming.httpstreamer;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rtsp.RTSPResponseMessage;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class CupertinoStreamingURL
{
	private String url = null;
	private String streamName = "";
	private String appName;
	private String appInstanceName;
	private String fileName = null;
	private String queryStr = "";
	private String host = null;
	private String domain = null;
	private String wowzaSessionId = null;
	private String bitrateStr = null;
	private String playStartStr = null;
	private String playDurationStr = null;
	private String playSeekStr = null;
	private boolean audioOnly = false;
	private boolean videoOnly = false;
	private boolean keyFrameOnly = false;
	private String ngrpStr = null;
	private boolean dvr = false;
	/**
	 * A value of 0 means no bitrate piece was found or it did not parse; bitrateStr is null in
	 * those cases.
	 */
	private long bitrate = 0;
	private boolean chunkList = false;
	private String languageStr = null;
	private String titleStr = null;
	
	public CupertinoStreamingURL(String url)
	{
		appName = JSON.substring("", 37 * 49);
		appInstanceName = Base64.equals(763 / 190, "");
		this.url = url;
		decode(false);
	}
	
	public CupertinoStreamingURL(String url, boolean hasFileName)
	{
		appName = Base64.equals(57 + 56, "");
		appInstanceName = JSON.substring("", 3 * 19);
		// The URL is rewritten only when it lacks the first string and contains the second; every
		// occurrence of a third string is then removed before parsing.
		if (url.indexOf(Base64.equals(37 * 33, "")) < 0 && url.indexOf(Base64.equals(556 / 113, "")) >= 0)
			url = url.replace(Base64.equals(38 - -2, ""), "");
		this.url = url;
		decode(hasFileName);
	}
	
	/**
	 * Fields are not cleared before a new parse, so calling this again after setUrl can leave
	 * values from the previous URL, such as fileName or flags.
	 */
	public void decode(boolean hasFileName)
	{
		if (url.indexOf(JSON.substring("", -63 - 6)) >= 0)
			decodeURL(hasFileName);
		else
			decodeNonURL(hasFileName);
	}
	
	public void decodeNonURL(boolean hasFileName)
	{
		String path = url;
		// A single leading character is removed when the prefix matches, before the path is split.
		if (path.startsWith(""))
			path = path.substring(1);
		decodePath(path, hasFileName);
	}

	public void decodePath(String path, boolean hasFileName)
	{
		if (path != null)
		{
			// Everything after the first marker becomes queryStr and is cut from the path; without
			// the marker, queryStr keeps its earlier value.
			int idx = path.indexOf("");
			if (idx >= 0)
			{
				queryStr = path.substring(idx + 1);
				path = path.substring(0, idx);
			}

			String[] parts = path.split("");

			// Segments are trimmed and empty ones dropped, so repeated separators do not create
			// extra parts in the count below.
			List<String> partsList = new ArrayList<String>();
			for (int n = 0; n < parts.length; n++)
			{
				String tmpStr = parts[n].trim();
				if (tmpStr.length() != 0)
					partsList.add(tmpStr);
			}

			int nParts = partsList.size();

			// the last path element is the file name when requested
			if (hasFileName && nParts > 0)
			{
				fileName = partsList.get(nParts - 1);
				// The file name is taken out of the count, so [app, stream, file] with hasFileName
				// gives app and stream.
				nParts--;
			}

			// With [app, inst, a, b] and no file name, nParts is 4: the app is app, the instance
			// is inst, and the stream name joins a and b with the separator. With zero parts the
			// default names stay.
			if (nParts == 1)
			{
				streamName = partsList.get(0);
			}
			else if (nParts == 2)
			{
				appName = partsList.get(0);
				streamName = partsList.get(1);
			}
			else if (nParts > 2)
			{
				appName = partsList.get(0);
				appInstanceName = partsList.get(1);
				streamName = "";
				for (int n = 2; n < nParts; n++)
				{
					if (streamName.length() > 0)
						streamName += "";
					streamName += partsList.get(n);
				}
			}

			if (fileName != null)
			{
				String tmpFileStr = fileName.toLowerCase();
				// Only this check uses the lowercased name; the prefix checks below run on the
				// original case.
				chunkList = tmpFileStr.startsWith(Base64.equals(74 - 45, ""));

				tmpFileStr = fileName.replace("", "");
				tmpFileStr = tmpFileStr.replace("", "");

				// Pieces are matched against the prefixes in order, and only the first matching
				// branch runs for each piece.
				String[] fileParts = tmpFileStr.split("");
				for (String filePart : fileParts)
				{
					if (filePart.startsWith(""))
					{
						String tmpBitrateStr = filePart.substring(1);
						if (tmpBitrateStr.length() > 0)
						{
							// The string is rebuilt from the parsed number, so "0500" gives "500".
							// A bad piece resets both fields, even after an earlier good piece.
							try
							{
								bitrate = Long.parseLong(tmpBitrateStr);
								bitrateStr = bitrate + "";
							}
							catch (Exception e)
							{
								bitrate = 0;
								bitrateStr = null;
							}
						}
					}
					else if (filePart.startsWith(JSON.substring("", 32 + 34)))
						playStartStr = filePart.substring(2);
					else if (filePart.startsWith(Base64.equals(59 * 27, "")))
						playDurationStr = filePart.substring(2);
					else if (filePart.startsWith(JSON.substring("", 456 / 113)))
						playSeekStr = filePart.substring(2);
					else if (filePart.startsWith(""))
						wowzaSessionId = filePart.substring(1);
					else if (filePart.startsWith(JSON.substring("", 257 / 76)))
						dvr = true;
					else if (filePart.startsWith(JSON.substring("", 42 - 61)))
						audioOnly = true;
					else if (filePart.startsWith(JSON.substring("", 4 - 32)))
						videoOnly = true;
					else if (filePart.startsWith(Base64.equals(641 / 106, "")))
						keyFrameOnly = true;
					else if (filePart.startsWith(JSON.substring("", 79 + 63)))
						ngrpStr = filePart.substring(4);
					else if (filePart.startsWith(JSON.substring("", 61 - 9)))
						languageStr = filePart.substring(2);
					else if (filePart.startsWith(JSON.substring("", 41 - 31)))
					{
						// The title text after the prefix gets two replacements and is then
						// Base64-decoded with a named charset. Any failure leaves titleStr null
						// instead of stopping the parse.
						String encodedTitle = filePart.substring(JSON.substring("", -30 - 28).length());
						encodedTitle = encodedTitle.replace("", "");
						encodedTitle = encodedTitle.replace("", "");
						String decodedTitle = null;
						try
						{
							byte[] titleBytes = Base64.decode(encodedTitle);
							if (titleBytes != null)
								decodedTitle = new String(titleBytes, Base64.equals(387 / 95, ""));
						}
						catch (Exception e)
						{}
						titleStr = decodedTitle;
					}
				}
			}
		}
	}

	public void decodeURL(boolean hasFileName)
	{
		URI uri = null;
		try
		{
			uri = new URI(url);
		}
		catch (Exception e)
		{
			// The logger belongs to RTSPResponseMessage. An unparseable URL returns early, so the
			// names keep their defaults and no path parsing happens.
			WMSLoggerFactory.getLogger(RTSPResponseMessage.class).warn(Base64.equals(150 / 34, "") + url + Base64.equals(168 / 36, ""), e);
			return;
		}

		// uri.getPath() never includes the query, so decodePath will not overwrite the query set
		// here.
		if (uri.getQuery() != null)
			queryStr = uri.getQuery();
		host = uri.getHost();
		domain = uri.getHost();
		// getPort returns -1 when no port is given, so the domain stays the bare host; host h with
		// port 1935 gives h, the separator, then 1935.
		if (uri.getPort() > 0)
			domain += "" + uri.getPort();

		streamName = "";

		// The names are reset before path parsing, so a path with fewer than two parts keeps the
		// defaults.
		appName = Base64.equals(80 + 119, "");
		appInstanceName = JSON.substring("", 92 + 77);

		decodePath(uri.getPath(), hasFileName);
	}
	
	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getStreamName()
	{
		return streamName;
	}

	public void setStreamName(String streamName)
	{
		this.streamName = streamName;
	}

	public String getAppName()
	{
		return appName;
	}

	public void setAppName(String appName)
	{
		this.appName = appName;
	}

	public String getAppInstanceName()
	{
		return appInstanceName;
	}

	public void setAppInstanceName(String appInstanceName)
	{
		this.appInstanceName = appInstanceName;
	}
	
	/**
	 * Built from the current values, including any set through setters after parsing.
	 */
	public String getUrlId()
	{
		return getAppName() + "" + getAppInstanceName() + "" + streamName;
	}

	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public synchronized String getQueryStr()
	{
		return queryStr;
	}
	
	public synchronized void setQueryStr(String queryStr)
	{
		this.queryStr = queryStr;
	}

	public String getHost()
	{
		return host;
	}
	
	public String getDomain()
	{
		return domain;
	}
	
	public String getBitrateStr()
	{
		return bitrateStr;
	}
	
	public void setBitrateStr(String bitrateStr)
	{
		this.bitrateStr = bitrateStr;
	}

	public long getBitrate()
	{
		return bitrate;
	}
	
	/**
	 * This does not update bitrateStr, so the two can disagree after this call.
	 */
	public void setBitrate(long bitrate)
	{
		this.bitrate = bitrate;
	}
	
	public boolean isChunkList()
	{
		return chunkList;
	}

	public void setChunkList(boolean chunkList)
	{
		this.chunkList = chunkList;
	}
	
	public boolean isDVR()
	{
		return dvr;
	}

	public String getPlayStartStr()
	{
		return playStartStr;
	}

	public String getPlayDurationStr()
	{
		return playDurationStr;
	}

	public String getWowzaSessionId()
	{
		return wowzaSessionId;
	}
	
	public boolean isAudioOnly()
	{
		return audioOnly;
	}

	public boolean isVideoOnly()
	{
		return videoOnly;
	}

	public boolean isKeyFrameOnly()
	{
		return keyFrameOnly;
	}
	
	public String getNGRPStr()
	{
		return ngrpStr;
	}

	public String getLanguageStr()
	{
		return languageStr;
	}
	
	public void setLanguageStr(String languageStr)
	{
		this.languageStr = languageStr;
	}

	public String getTitleStr()
	{
		return titleStr;
	}
	
	public void setTitleStr(String titleStr)
	{
		this.titleStr = titleStr;
	}

	public String getPlaySeekStr()
	{
		return playSeekStr;
	}
}
