/*
 * Keeps the raw profile bytes, the first SPS and the PPS units split out of a configuration
 * record, and renders them as hex and comma-separated Base64 strings.
 */
package com.lanteza.wms.media.h264;

import java.util.ArrayList;
import java.util.List;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;

public class H264CodecConfigParts
{
	public byte[] profileLevel = null;
	public byte[] sps = null;
	public List<byte[]> ppss = null;

	public void addPPS(byte[] pps)
	{
		if (ppss == null)
			ppss = new ArrayList<byte[]>();
		ppss.add(pps);
	}

	public String getProfileLevelIdStr()
	{
		byte[] bytes = profileLevel;
		// Without explicit profile bytes, SPS bytes 1 to 3 (profile_idc, constraint flags,
		// level_idc) are used instead.
		if (bytes == null && sps != null && sps.length >= 4)
			bytes = new byte[] {sps[1], sps[2], sps[3]};
		return bytes == null ? null : BufferUtils.encodeHexString(bytes);
	}

	public String getSpropParameterSetsStr()
	{
		StringBuilder ret = new StringBuilder();
		if (sps != null)
			ret.append(Base64.encodeBytes(sps, Base64.DONT_BREAK_LINES));
		if (ppss != null)
		{
			for (byte[] pps : ppss)
			{
				// Commas go only between entries, so a PPS list with no SPS does not start with
				// one.
				if (ret.length() > 0)
					ret.append(',');
				ret.append(Base64.encodeBytes(pps, Base64.DONT_BREAK_LINES));
			}
		}
		return ret.toString();
	}
}
