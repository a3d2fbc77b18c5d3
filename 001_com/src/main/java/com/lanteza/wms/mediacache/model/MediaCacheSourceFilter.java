/*
 * Turns a wildcard source string into one match rule and tests names against it. The constructor
 * reads where the asterisks sit, picks the filter type and strips them to form the pattern;
 * isMatch then applies that type with plain string tests, not regular expressions.
 */
package com.lanteza.wms.mediacache.model;

public class MediaCacheSourceFilter
{
	@SuppressWarnings("unused")
	private static final Class<MediaCacheSourceFilter> THIS_CLASS = MediaCacheSourceFilter.class;
	
	public static final int FILTER_UNKNOWN = -1;
	public static final int FILTER_STARTSWITH = 1;
	public static final int FILTER_ENDSWITH = 2;
	public static final int FILTER_REGEX = 3;
	public static final int FILTER_MATCHALL = 4;
	public static final int FILTER_CONTAINS = 5;
	public static final int FILTER_EXACTMATCH = 6;

	private String source = null;
	private String pattern = null;
	private int filterType = FILTER_UNKNOWN;
	
	/**
	 * A null source throws here. For example, "*live*" gives CONTAINS with "live", "*.mp4" gives
	 * ENDSWITH with ".mp4" and "cam*" gives STARTSWITH with "cam". "**" gives CONTAINS with an
	 * empty pattern, which matches every name.
	 */
	public MediaCacheSourceFilter(String source)
	{
		this.source = source;
		
		// a lone wildcard matches everything
		if (source.equals("*"))
			filterType = FILTER_MATCHALL;
		else if (source.startsWith("*") && source.endsWith("*"))
		{
			filterType = FILTER_CONTAINS;
			pattern =this.source.substring(1, this.source.length()-1);
		}
		else if (source.startsWith("*"))
		{
			filterType = FILTER_ENDSWITH;
			pattern = this.source.substring(1);
		}
		else if (source.endsWith("*"))
		{
			filterType = FILTER_STARTSWITH;
			pattern = this.source.substring(0, this.source.length() - 1);
		}
		else
		{
			filterType = FILTER_EXACTMATCH;
			pattern = this.source;
		}
	}
	
	public boolean isMatch(String inString)
	{

		// Any filter type the switch does not handle leaves this false, so nothing matches.
		boolean match = false;
		
		switch (filterType)
		{
			case FILTER_STARTSWITH:
				match = inString.startsWith(pattern);
				break;
			case FILTER_ENDSWITH:
				match = inString.endsWith(pattern);
				break;
			case FILTER_MATCHALL:
				match = true;
				break;
			case FILTER_CONTAINS:
				match = inString.indexOf(pattern) >= 0;
				break;
			case FILTER_EXACTMATCH:
				match = inString.equals(pattern);
				break;

		}
		
		return match;
	}
}
