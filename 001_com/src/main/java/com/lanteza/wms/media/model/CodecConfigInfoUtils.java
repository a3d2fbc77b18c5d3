/*
 * Picks the decoder for a video codec id and returns its parsed config. Returns null for a null or
 * empty config, or for an id with no case.
 */
package com.lanteza.wms.media.model;

import com.lanteza.wms.media.h264.H264Utils;
import com.lanteza.wms.media.h265.H265Utils;
import com.lanteza.wms.media.mpeg2.MPEG2Utils;
import com.lanteza.wms.media.mpeg4.MPEG4Utils;

public class CodecConfigInfoUtils
{
	public static ICodecConfigInfoVideo parseCodecConfigInfoVideo(int videoCodecId, byte[] codecConfig)
	{
		if (codecConfig == null || codecConfig.length == 0)
			return null;

		switch (videoCodecId)
		{
			case 7:
				return H264Utils.decodeAVCC(codecConfig);
			// 12 and 11 match the ids that H265CodecConfigInfo and MPEG2CodecConfigInfo return
			// from getCodec.
			case 12:
				return H265Utils.decodeHVCC(codecConfig);
			case 10:
				return MPEG4Utils.decodeConfigBytes(codecConfig, 0, codecConfig.length);
			case 11:
				return MPEG2Utils.decodeConfigBytes(codecConfig, 0, codecConfig.length);
			default:
				return null;
		}
	}
}
