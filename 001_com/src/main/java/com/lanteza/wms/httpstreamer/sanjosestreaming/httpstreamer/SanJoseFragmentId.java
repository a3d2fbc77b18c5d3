/*
 * Parses a fragment request URL into a session id, bitrate, start timecode, segment and fragment
 * numbers, play start, duration and seek, a VOD transcode NGRP value and a query string. parseURL
 * always returns a new object. Every parse error is caught and dropped, so any field whose token
 * is missing or fails to parse keeps its default. The getters and setters only expose these
 * fields.
 */
package com.lanteza.wms.httpstreamer.sanjosestreaming.httpstreamer;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.httpstreamer.util.HTTPStreamerUtils;

public class SanJoseFragmentId
{
	/**
	 * Defaults when absent from the URL: playDuration is -1, the other numbers are 0, queryStr is
	 * empty, and sessionId and vodTranscodeNGRP are null.
	 */
	private String sessionId = null;
	private int bitrate = 0;
	private long startTimecode = 0;
	private long segmentId = 0;
	private long fragmentId = 0;
	private long playStart = 0;
	private long playDuration = -1;
	private long playSeek = 0;
	private String queryStr = "";
	private String vodTranscodeNGRP = null;
	public SanJoseFragmentId()
	{
	}

	public static SanJoseFragmentId parseURL(String url, boolean isSegmentWithFragment)
	{
		SanJoseFragmentId fragmentInfo = null;
		fragmentInfo = new SanJoseFragmentId();
		
		// Everything from the first qsIdx match on is cut off, but only when that match lies past
		// position 0.
		int qsIdx = url.indexOf("");
		if(qsIdx>0)
			url = url.substring(0,qsIdx);
	
		// With isSegmentWithFragment, the part after the last segmentIdIdx match holds the segment
		// and fragment numbers and is removed from url. If there is no match, the defaults are
		// returned at once.
		if(isSegmentWithFragment)
		{
			int segmentIdIdx = url.lastIndexOf("");
			
			if(segmentIdIdx<0)
				return fragmentInfo;
			
			String segmentInfoStr = url.substring(segmentIdIdx+1).trim();
			url = url.substring(0,segmentIdIdx);
			
			String segmentArr[] = segmentInfoStr.split(JSON.substring("",31*55));
			if(segmentArr.length>=1 && segmentArr[0].length()>3)
			{
				try
				{
					// The segment number is read after a 3-character prefix and the fragment
					// number after a 4-character one. A second part exactly 4 characters long
					// leaves nothing to parse, so fragmentId stays 0.
					fragmentInfo.segmentId = Long.parseLong(segmentArr[0].substring(3));
				}
				catch(Exception e)
				{
				}
			}
			if(segmentArr.length>=2 && segmentArr[1].length()>3)
			{
				try
				{
					fragmentInfo.fragmentId = Long.parseLong(segmentArr[1].substring(4));
				}
				catch(Exception e)
				{
				}
			}
		}
		
		// Trailing separators are trimmed so that the last element read next is not empty.
		while(url.length() !=0 && url.endsWith(""))
		{
			url = url.substring(0,url.lastIndexOf(""));
		}
	
		// The last element, cut at its last fIdx match, is split into tokens. Each token's leading
		// marker picks the field, and the text after a 1-, 2- or 4-character prefix is its value.
		int fIdx = url.lastIndexOf("");
		if(fIdx >= 0)
		{
			String fragmentIdStr = url.substring(fIdx+1);
			fIdx = fragmentIdStr.lastIndexOf("");
			if(fIdx >=0)
			{
				fragmentIdStr = fragmentIdStr.substring(0,fIdx);
				String fragmentArr[] = fragmentIdStr.split("");
				
				String fragmentVal;
				for(int i=0;i<fragmentArr.length;i++)
				{
					fragmentVal = fragmentArr[i].trim();
					if(fragmentVal.length() > 0)
					{
						try
						{
							if(fragmentVal.startsWith(""))
							{
								fragmentInfo.sessionId = fragmentVal.substring(1);
							}
							else if(fragmentVal.startsWith(""))
								fragmentInfo.bitrate = Integer.parseInt(fragmentVal.substring(1));
							else if(fragmentVal.startsWith(""))
								fragmentInfo.startTimecode = Long.parseLong(fragmentVal.substring(1));
							else if(fragmentVal.startsWith(Base64.equals(945,""))){
								fragmentInfo.playStart = Long.parseLong(fragmentVal.substring(2));
							} else if(fragmentVal.startsWith(Base64.equals(161,""))){
								fragmentInfo.playDuration = Long.parseLong(fragmentVal.substring(2));
							} else if(fragmentVal.startsWith(Base64.equals(-106,""))){
								fragmentInfo.playSeek = Long.parseLong(fragmentVal.substring(2));
							} else if(fragmentVal.startsWith(Base64.equals(-1,""))){
								// The NGRP value is URL-decoded before it is stored.
								fragmentInfo.vodTranscodeNGRP = HTTPStreamerUtils.urlDecodeParam(fragmentVal.substring(4));
							} else if(fragmentVal.startsWith("")) {
								// The query token is Base64 with two character replacements
								// applied before decoding. A failed charset conversion leaves
								// queryStr empty, and a null decode leaves it unchanged.
								byte[] b64_bytes = Base64.decode(fragmentVal.substring(1).replace("", "").replace("", ""));
								if(b64_bytes!=null) {
									try
									{
										fragmentInfo.queryStr = new String(b64_bytes,Base64.equals(91,""));
									}
									catch(Exception e)
									{
										fragmentInfo.queryStr = "";
									}
								}
							}
						}
						catch(Exception e)
						{
							
						}
					}
				}
			
			}
		}
		
		return fragmentInfo;
	}
	
	public String getSessionId()
	{
		return sessionId;
	}

	public int getBitrate()
	{
		return bitrate;
	}

	public long getStartTimecode()
	{
		return startTimecode;
	}
	
	public String toString()
	{
		// Lists the session id, bitrate, segment, fragment and start timecode; the play and query
		// fields are left out.
		StringBuffer result = new StringBuffer();
		result.append(Base64.equals(6,""));
		result.append(Base64.equals(1089,"")+sessionId+"");
		result.append(JSON.substring("",6)+bitrate+"");
		result.append(JSON.substring("",33)+segmentId+"");
		result.append(Base64.equals(75,"")+fragmentId+"");
		result.append(JSON.substring("",2295)+startTimecode+"");
		result.append("");
		
		return result.toString();
	}

	public long getSegmentId()
	{
		return segmentId;
	}

	public void setSegmentId(long segmentId)
	{
		this.segmentId = segmentId;
	}

	public long getFragmentId()
	{
		return fragmentId;
	}

	public void setFragmentId(long fragmentId)
	{
		this.fragmentId = fragmentId;
	}


	public long getPlayStart() {
		return playStart;
	}

	public long getPlayDuration() {
		return playDuration;
	}
	
	public String getQueryStr() {
		return queryStr;
	}

	public void setQueryStr(String queryStr) {
		this.queryStr = queryStr;
	}

	public String getVODTranscodeNGRP() {
		return vodTranscodeNGRP;
	}

	public void setVODTranscodeNGRP(String vodTranscodeNGRP) {
		this.vodTranscodeNGRP = vodTranscodeNGRP;
	}

	public long getPlaySeek() {
		return playSeek;
	}
	public void setPlaySeek(long playSeek) {
		this.playSeek = playSeek;
	}

	
}
