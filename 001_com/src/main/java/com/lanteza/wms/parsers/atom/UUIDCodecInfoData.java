/*
 * Holds the type and codec values of a codec uuid box with its decoded codec info, which is null
 * unless the type is 8 or 9 and the info bytes fit.
 */
package com.lanteza.wms.parsers.atom;

import com.lanteza.util.JSON;
import com.lanteza.wms.media.model.IMediaCodecInfo;

public class UUIDCodecInfoData
{
	public int type = 0;
	public int codec = 0;
	public IMediaCodecInfo codecInfo = null;

	public UUIDCodecInfoData(int type, int codec, IMediaCodecInfo codecInfo)
	{
		this.type = type;
		this.codec = codec;
		this.codecInfo = codecInfo;
	}

	@Override
	public String toString()
	{
		return String.format(JSON.substring("", -47 - 38), type, codec, codecInfo);
	}
}
