package com.lanteza.wms.httpstreamer.model;

public class HTTPStreamerByteRange
{
	private long rangeStart = 0;
	private long rangeLen = Long.MAX_VALUE;

	public HTTPStreamerByteRange()
	{
	}

	/**
	 * Parses one range of a Range header value: "bytes=start-end", "bytes=start-" or "bytes=-suffixLength".
	 * A suffix range is kept with a negative start and the suffix length as its length.
	 * @return the range, or null if the value is not a single byte range
	 */
	public static HTTPStreamerByteRange parse(String rangeStr)
	{
		if (rangeStr == null)
			return null;
		String value = rangeStr.trim();
		int eqPos = value.indexOf('=');
		if (eqPos < 0 || !value.substring(0, eqPos).trim().equalsIgnoreCase("bytes"))
			return null;
		value = value.substring(eqPos + 1).trim();
		if (value.indexOf(',') >= 0)
			return null;
		int dashPos = value.indexOf('-');
		if (dashPos < 0)
			return null;
		try
		{
			String startStr = value.substring(0, dashPos).trim();
			String endStr = value.substring(dashPos + 1).trim();
			HTTPStreamerByteRange byteRange = new HTTPStreamerByteRange();
			if (startStr.length() == 0)
			{
				if (endStr.length() == 0)
					return null;
				byteRange.rangeStart = -1;
				byteRange.rangeLen = Long.parseLong(endStr);
			}
			else
			{
				byteRange.rangeStart = Long.parseLong(startStr);
				if (endStr.length() > 0)
				{
					long rangeEnd = Long.parseLong(endStr);
					if (rangeEnd < byteRange.rangeStart)
						return null;
					byteRange.rangeLen = rangeEnd - byteRange.rangeStart + 1;
				}
			}
			return byteRange;
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	public long getRangeStart()
	{
		return rangeStart;
	}

	public void setRangeStart(long rangeStart)
	{
		this.rangeStart = rangeStart;
	}

	public long getRangeLen()
	{
		return rangeLen;
	}

	public void setRangeLen(long rangeLen)
	{
		this.rangeLen = rangeLen;
	}

	@Override
	public String toString()
	{
		if (rangeStart < 0)
			return "bytes=-" + rangeLen;
		if (rangeLen == Long.MAX_VALUE)
			return "bytes=" + rangeStart + "-";
		return "bytes=" + rangeStart + "-" + (rangeStart + rangeLen - 1);
	}
}
