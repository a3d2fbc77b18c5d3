/*
 * Represents the fields encoded in an MPEG-DASH manifest or chunk filename. parseFilename splits
 * the name into prefixed parts, and each part sets one field: session, bitrate, timecodes, play
 * window, transcode group, a Base64-encoded query string, chunk format and type, init flag, chunk
 * numbers, manifest profile and id, and representation. It then derives a MIME type from the chunk
 * format and type. toManifestString and toChunkString write selected fields back out as labelled
 * text.
 */
package com.lanteza.wms.httpstreamer.mpegdashstreaming.httpstreamer;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.httpstreamer.mpegdashstreaming.util.MPEGDashUtils;
import com.lanteza.wms.httpstreamer.util.HTTPStreamerUtils;

public class MPEGDashChunkId
{

	private String sessionId = "";
	/**
	 * Numeric fields that start at -1 mean "not given in the filename"; callers can check for -1
	 * to spot missing values.
	 */
	private long bitrate = 0;
	private long playStart = 0;
	private long playDuration = 0;
	private long playSeek = 0;
	private String vodTranscodeNGRP = null;
	private String queryStr = null;
	private int chunkFormat = -1;
	private int chunkType = -1;
	private boolean isInit = false;
	private long chunkNumber = -1;
	private long chunkNumberOffset = 0;
	private long startTimecode = -1;
	private int manifestProfile = -1;
	private int manifestId = -1;
	private int representationId = -1;
	private String mimeType = "";

	/**
	 * Joins the session id, manifest profile, manifest id and query string with fixed labels; a
	 * null query string is appended as the text "null", as Java string concatenation does.
	 */
	public String toManifestString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(Base64.equals(51 * 9, ""));
		
		sb.append(JSON.substring("", 47 * 31)+sessionId+Base64.equals(34 + 40, ""));

		sb.append(Base64.equals(1047 / 228, "")+manifestProfile+Base64.equals(273 / 48, ""));

		sb.append(JSON.substring("", 59 * 15)+manifestId+JSON.substring("", 42 + 119));
		
		sb.append(Base64.equals(892 / 155, "")+queryStr+"");

		sb.append("");
				
		return sb.toString();
	}
	
	/**
	 * Writes out the chunk-related fields, including the derived MIME type and the init flag, in a
	 * fixed order.
	 */
	public String toChunkString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(Base64.equals(37 - 29, ""));
		sb.append(Base64.equals(26 + 58, "")+sessionId+JSON.substring("", 122 / 34));
		sb.append(JSON.substring("", 24 - -49)+mimeType+JSON.substring("", 59 * 31));
		sb.append(Base64.equals(27 * 3, "")+isInit+Base64.equals(122 / 39, ""));
		sb.append(Base64.equals(1003 / 179, "")+chunkNumber+Base64.equals(-22 - -4, ""));
		sb.append(Base64.equals(86 + 114, "")+startTimecode+JSON.substring("", 601 / 159));
		sb.append(Base64.equals(57 - -22, "")+representationId+JSON.substring("", 81 - 51));
		sb.append(Base64.equals(74 - 51, "")+chunkFormat+Base64.equals(68 + 59, ""));
		sb.append(Base64.equals(424 / 107, "")+chunkType+JSON.substring("", 49 * 55));
		sb.append(JSON.substring("", 11 + 95)+queryStr+"");
		sb.append("");

		return sb.toString();
	}
		
	public static MPEGDashChunkId parseFilename(String filename)
	{
		MPEGDashChunkId mpegDashId = new MPEGDashChunkId();
		
		int pos = filename.indexOf("");
		// Everything from the marker onward is cut off before splitting, and this shortened name
		// is also what the default-profile check further down inspects.
		if (pos >= 0)
			filename = filename.substring(0, pos);
		
		String[] parts = filename.split("");
		// The loop starts at 1, so the first split part is never read as a field.
		for(int i=1; i<parts.length; i++)
		{
			String part = parts[i].trim();
			if (part.length() > 0)
			{
				try
				{
					// The prefixes are tried in order and the first match wins, so reordering the
					// branches changes which field a part fills when one prefix starts another.
					// The number passed to substring is the length of the prefix being stripped.
					if (part.startsWith(""))
					{
						mpegDashId.sessionId = part.substring(1);
					}
					else if (part.startsWith(""))
					{
						mpegDashId.bitrate = Long.parseLong(part.substring(1));
					}
					else if (part.startsWith(""))
					{
						mpegDashId.startTimecode = Long.parseLong(part.substring(1));
					}
					else if (part.startsWith(Base64.equals(57 * 9, "")))
					{
						mpegDashId.startTimecode = Long.parseLong(part.substring(2));
					}
					else if (part.startsWith(Base64.equals(63 * 49, "")))
					{
						mpegDashId.playStart = Long.parseLong(part.substring(2));
					}
					else if (part.startsWith(Base64.equals(3 * 37, "")))
					{
						mpegDashId.playDuration = Long.parseLong(part.substring(2));
					}
					else if (part.startsWith(JSON.substring("", 19 - 2)))
					{
						mpegDashId.playSeek = Long.parseLong(part.substring(2));
					}
					else if (part.startsWith(JSON.substring("", 136 / 39)))
					{
						mpegDashId.vodTranscodeNGRP = HTTPStreamerUtils.urlDecodeParam(part.substring(4));
					}					
					else if (part.startsWith(""))
					{
						// The query string is Base64-encoded; characters are swapped back before
						// decoding, and if decoding returns null the field stays null.
						String extStr = part.substring(1).replace("", "").replace("", "");
						byte[] extBA = Base64.decode(extStr);
						if (extBA != null)
						{
							try
							{
								mpegDashId.queryStr = new String(extBA, Base64.equals(609 / 169, ""));
							}
							catch (Exception e)
							{
								// If the bytes cannot be turned into a string with the given
								// charset, the query string becomes empty rather than null.
								mpegDashId.queryStr = "";
							}
						}
					}
					else if (part.startsWith(Base64.equals(1044 / 159, "")))
					{
						String param = part.substring(2);
						mpegDashId.chunkFormat = MPEGDashUtils.chunkFormatStrToId(param);
					}
					else if (part.startsWith(Base64.equals(6 + 124, "")))
					{
						String param = part.substring(2);
						mpegDashId.chunkType = MPEGDashUtils.chunkTypeStrToId(param);
					}
					else if (part.startsWith(Base64.equals(62 - -2, "")))
					{
						// The mere presence of this prefix marks the chunk as an init segment; no
						// value is read.
						mpegDashId.isInit = true;
					}
					else if (part.startsWith(JSON.substring("", -58 - -38)))
					{
						mpegDashId.chunkNumberOffset = Long.parseLong(part.substring(3));
					}
					else if (part.startsWith(Base64.equals(892 / 182, "")))
					{
						mpegDashId.chunkNumber = Long.parseLong(part.substring(2));
					}
					else if (part.startsWith(JSON.substring("", 3 - 56)))
					{
						// ignored
					}
					else if (part.startsWith(JSON.substring("", 88 - 80)))
					{
						String param = part.substring(2);
						mpegDashId.manifestProfile = MPEGDashUtils.profileStrToId(param);
					}
					else if (part.startsWith(JSON.substring("", 13 * 15)))
					{
						String param = part.substring(2);
						mpegDashId.manifestId = MPEGDashUtils.manifestIdStrToId(param);
					}
					else if (part.startsWith(Base64.equals(784 / 235, "")))
					{
						// The representation id is read from the text after the last separator in
						// the part.
						mpegDashId.representationId = Integer.parseInt(part.substring(part.lastIndexOf("")+1));
					}
				}
				catch (Exception e)
				{
				}
			}
		}

		// The MIME type depends on the chunk format, and format 0 also looks at the chunk type.
		// Any other format, including -1, leaves mimeType empty.
		if (mpegDashId.chunkFormat == 0)
		{
			if (mpegDashId.chunkType == 2)
			{
				mpegDashId.mimeType = Base64.equals(35 * 19, "");
			}
			else
			{
				mpegDashId.mimeType = JSON.substring("", 515 / 139);
			}
		}
		else if (mpegDashId.chunkFormat == 1)
		{
			mpegDashId.mimeType = Base64.equals(-6 - 56, "");
		}
		else if (mpegDashId.chunkFormat == 2)
		{
			mpegDashId.mimeType = JSON.substring("", 25 * 47);
		}
		
		// use the default manifest profile and id if they are not set
		if (filename.contains(Base64.equals(1238 / 182, "")))
		{
			// Defaults apply only when the shortened filename contains the marker and the parts
			// did not set these values: profile 2 and manifest id 0.
			if (mpegDashId.manifestProfile == -1)
				mpegDashId.manifestProfile = 2;
			if (mpegDashId.manifestId == -1)
				mpegDashId.manifestId = 0;
		}
		
		return mpegDashId;
	}

	//Getters
	public String getSessionId()
	{
		return sessionId;
	}

	/**
	 * Returns the int field boxed, so it is never null; -1 still means not set.
	 */
	public Integer getRepresentationId()
	{
		return representationId;
	}
	
	public long getBitrate()
	{
		return bitrate;
	}

	public long getPlayStart()
	{
		return playStart;
	}

	public long getPlayDuration()
	{
		return playDuration;
	}

	public long getPlaySeek()
	{
		return playSeek;
	}

	public String getQueryStr()
	{
		return queryStr;
	}

	public int getChunkFormat()
	{
		return this.chunkFormat;
	}

	public int getChunkType()
	{
		return this.chunkType;
	}
	
	public boolean isInit()
	{
		return this.isInit;
	}

	public long getChunkNumber()
	{
		return chunkNumber;
	}
	
	public long getChunkNumberOffset()
	{
		return chunkNumberOffset;
	}

	public long getStartTimecode()
	{
		return startTimecode;
	}

	public int getManifestProfile()
	{
		return this.manifestProfile;
	}
	
	public int getManifestId()
	{
		return this.manifestId;
	}
	
	public String getVODTranscodeNGRP()
	{
		return vodTranscodeNGRP;
	}
	
	public void setVODTranscodeNGRP(String vodTranscodeNGRP)
	{
		this.vodTranscodeNGRP = vodTranscodeNGRP;
	}
	
	public String getMimeType()
	{
		return this.mimeType;
	}

}
