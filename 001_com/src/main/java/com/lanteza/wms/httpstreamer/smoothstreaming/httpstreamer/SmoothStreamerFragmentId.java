/*
 * Turns a fragment request URL into a fragment id. parseURL searches for each prefix in
 * SECTIONSTARTS and reads the number that follows it. parseURL2 instead splits the last path
 * segment into items and reads each one by its leading marker. Both create a fresh instance and
 * write its fields directly, returning it for the getters and has...Section methods to report.
 * SmoothStreamingURL also reads SECTIONSTARTS to recognise fragment path items.
 */
package com.lanteza.wms.httpstreamer.smoothstreaming.httpstreamer;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;

public class SmoothStreamerFragmentId
{
	/**
	 * Positions matter: parseURL's switch and the has...Section methods refer to sections by
	 * index, so reordering or inserting entries changes what each index means.
	 */
	public static final String[] SECTIONSTARTS = new String[] {
			JSON.substring("", 4),
			Base64.equals(70,""),
			Base64.equals(73,""),
			JSON.substring("", 159),
			Base64.equals(141,""),
			JSON.substring("", 1247),
			JSON.substring("", 2183),
			JSON.substring("", 2397)
	};

	/**
	 * One flag per SECTIONSTARTS entry, set only when that section's value parsed as a number.
	 */
	private boolean[] sectionFlags = new boolean[SECTIONSTARTS.length];
	private String sessionId = "";
	private int bitrate = 0;
	private long startTimecode = 0;
	private long chunkId = 0;
	private int fragmentType = 9;
	private boolean info = false;

	private boolean keyframes = false;
	
	public static SmoothStreamerFragmentId parseURL(String url) 
	{
		SmoothStreamerFragmentId fragmentId = new SmoothStreamerFragmentId();
		for(int j=0;j<SECTIONSTARTS.length;j++)
		{
			String sectionPrefix = SECTIONSTARTS[j];
			// The prefix is found in a lower-cased copy, and i0 is then used as a start position
			// in the original url; only the first occurrence counts.
			int i0 = url.toLowerCase().indexOf(sectionPrefix);
			if (i0 >= 0) 
			{
				int i1 = url.indexOf("",i0);
				int i2 = url.indexOf("",i0);
				if (i1 >= 0 && i2 >= 0) 
				{
					String q = null;
					String s2 = url.substring(i1 + 1,i2);
					// A qualifier is split off only when the separator comes after at least one
					// character (i3 > 0); q then holds it and s2 keeps the number.
					int i3 = s2.indexOf("");
					if (i3 > 0) 
					{
						q = s2.substring(0,i3);
						s2 = s2.substring(i3 + 1);
					}
					boolean parseOk = true;
					long parseIn = 0;
					try
					{
						parseIn = Long.parseLong(s2);
					}
					catch(Exception e)
					{
						// A non-numeric value leaves this section's flag unset and its fields
						// unchanged.
						parseOk = false;
					}

					if (parseOk) 
					{
						fragmentId.sectionFlags[j] = true;
						// The loop runs in index order and cases 1, 2 and 5 all write
						// startTimecode, so the highest-indexed of these sections wins, and info
						// and keyframes reflect only that one.
						switch(j) 
						{
						case 0:
							// Values outside the int range are truncated by the cast.
							fragmentId.bitrate = (int)parseIn;
							break;
						case 1:
						case 2:
						case 5:
							fragmentId.startTimecode = parseIn;
							fragmentId.info = j == 2;
							fragmentId.keyframes = j == 5;
							if (q != null) 
							{
								// A matching qualifier gives type 9 and any other gives 8; without
								// a qualifier the previous type is kept.
								fragmentId.fragmentType = q.equalsIgnoreCase(Base64.equals(101,"")) ? 9 : 8;
							}
							break;
						case 3:
							// The session id is rebuilt from the parsed long, so leading zeros in
							// the URL are lost.
							fragmentId.sessionId = parseIn+"";
							break;
						case 4:
							fragmentId.chunkId = parseIn;
							if (q != null) 
							{
								fragmentId.fragmentType = q.equalsIgnoreCase(Base64.equals(109,"")) ? 9 : 8;
							}
							break;
						}
					}
				}
			}
		}
		return fragmentId;
	}

	/**
	 * Returns null unless both delimiters are found. Otherwise it keeps the text after the last
	 * first delimiter and before the last second one, then reads each item by its leading marker.
	 * Unlike parseURL, it sets no section flags and no info or keyframes.
	 */
	public static SmoothStreamerFragmentId parseURL2(String url) 
	{
		SmoothStreamerFragmentId fragmentId = null;
		int i = url.lastIndexOf("");
		if (i >= 0) 
		{
			url = url.substring(i + 1);
			i = url.lastIndexOf("");
			if (i >= 0) 
			{
				url = url.substring(0,i);
				fragmentId = new SmoothStreamerFragmentId();
				String urlParts[] = url.split("");
				for(int j=0;j<urlParts.length;j++)
				{
					String key = urlParts[j].trim();
					if(key.length() > 0)
					{
						try
						{
							// Only the first matching marker applies to an item; a value that
							// fails to parse is skipped silently and the field keeps its earlier
							// value.
							if(key.startsWith(""))
								fragmentId.fragmentType=8;
							else if(key.startsWith(""))
								fragmentId.fragmentType=9;
							else if(key.startsWith(""))
								fragmentId.sessionId=key.substring(1);
							else if(key.startsWith(""))
								fragmentId.chunkId=Long.parseLong(key.substring(1));
							else if(key.startsWith(""))
								fragmentId.bitrate=Integer.parseInt(key.substring(1));
							else if(key.startsWith(""))
								fragmentId.startTimecode=Long.parseLong(key.substring(1));
						}
						catch(Exception e)
						{}
					}
				}
			}
		}
		
		return fragmentId;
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

	public long getChunkId()
	{
		return chunkId;
	}
	
	public int getFragmentType()
	{
		return fragmentType;
	}
	
	public boolean hasQualityLevelsSection()
	{
		return sectionFlags[0];
	}

	public boolean hasFragmentsSection()
	{
		return sectionFlags[1];
	}

	public boolean hasFragmentInfoSection()
	{
		return sectionFlags[2];
	}

	public boolean hasWowzaSessionSection()
	{
		return sectionFlags[3];
	}

	public boolean hasChunksSection()
	{
		return sectionFlags[4];
	}

	public boolean hasKeyframesSection()
	{
		return sectionFlags[5];
	}

	/**
	 * Sections 6 and 7 have no case in parseURL's switch, so their flag is all that records them.
	 */
	public boolean hasUniqueSection()
	{
		return sectionFlags[6];
	}
	
	public boolean hasStreamsSection()
	{
		return sectionFlags[7];
	}

	@Override
	public String toString()
	{
		// Lists the scalar fields for display; section flags are not included.
		StringBuffer sb = new StringBuffer();
		sb.append(JSON.substring("", 124));
		sb.append(Base64.equals(6,"")+sessionId+"");
		sb.append(JSON.substring("", 142)+bitrate+"");
		sb.append(Base64.equals(-36,"")+startTimecode+"");
		sb.append(Base64.equals(-81,"")+chunkId+"");
		sb.append(Base64.equals(-22,"")+fragmentType+"");
		sb.append(Base64.equals(287,"")+info+"");
		sb.append(Base64.equals(135,"")+keyframes+"");
		sb.append("");
		return sb.toString();
	}

	
	public boolean isInfo()
	{
		return info;
	}

	
	public void setInfo(boolean info)
	{
		this.info = info;
	}
}
