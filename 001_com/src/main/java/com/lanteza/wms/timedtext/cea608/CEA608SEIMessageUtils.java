/*
 * Tells whether an H.264 SEI message carries CEA-608 caption data by checking three things, all
 * taken from ClosedCaptionCEA608Utils: the payload type, the start code bytes at the start of the
 * payload, and the user data type code right after them. removeCEA608Captions drops every such
 * message from a set and returns how many it removed.
 */
package com.lanteza.wms.timedtext.cea608;

import com.lanteza.wms.media.h264.H264SEIMessage;
import com.lanteza.wms.media.h264.H264SEIMessages;

/**
 * Finds the SEI messages that carry CEA-608 caption data: registered user data with the ATSC
 * start code followed by the cc_data type code.
 */
public class CEA608SEIMessageUtils
{
	public static boolean isCEA608Caption(H264SEIMessage seiMessage)
	{
		if (seiMessage == null || seiMessage.getPayloadType() != ClosedCaptionCEA608Utils.SEI_PAYLOADTYPE)
			return false;

		byte[] startCode = ClosedCaptionCEA608Utils.SEI_STARTCODE;
		byte[] buffer = seiMessage.getPayloadBuffer();
		int offset = seiMessage.getPayloadOffset();
		// With a start code of n bytes at offset o, the payload must be longer than n and the
		// buffer must hold at least o + n + 1 bytes, so the type code byte can be read.
		if (buffer == null || seiMessage.getPayloadLen() <= startCode.length || offset + startCode.length >= buffer.length)
			return false;

		for (int i = 0; i < startCode.length; i++)
		{
			if (buffer[offset + i] != startCode[i])
				return false;
		}
		return buffer[offset + startCode.length] == ClosedCaptionCEA608Utils.SEI_USERDATATYPECODE;
	}

	public static int removeCEA608Captions(H264SEIMessages seiMessages)
	{
		int removed = 0;
		if (seiMessages == null)
			return removed;

		// Walking backward keeps the indices of messages not yet checked valid as others are
		// removed.
		for (int i = seiMessages.getMessageCount() - 1; i >= 0; i--)
		{
			if (isCEA608Caption(seiMessages.getMessage(i)))
			{
				seiMessages.removeMessage(i);
				removed++;
			}
		}
		return removed;
	}
}
