package com.lanteza.wms.httpstreamer.sanjosestreaming.util;

import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.httpstreamer.sanjosestreaming.livestreampacketizer.SanJosePacketHolder;

import java.nio.charset.StandardCharsets;

public class SanJoseUtilities
{
	/**
	 * @return the bytes an HDS bootstrap string takes: its UTF-8 bytes and the closing zero
	 */
	public static int getABSTStringLength(String str)
	{
		// Null counts as an empty string, which still takes its one zero byte.
		return (str == null ? 0 : str.getBytes(StandardCharsets.UTF_8).length) + 1;
	}

	/**
	 * Writes a packet as an FLV tag: the 11 byte tag header, the data and the 4 byte size of the tag.
	 * @return the tag, or null if the holder has no packet
	 */
	public static byte[] holderToRTMPBlock(SanJosePacketHolder holder)
	{
		AMFPacket packet = holder.getPacket();
		if (packet == null)
			return null;
		int dataLen = packet.getSize();
		long timecode = holder.getTimecode();
		byte[] block = new byte[11 + dataLen + 4];
		block[0] = (byte)holder.getType();
		block[1] = (byte)(dataLen >> 16);
		block[2] = (byte)(dataLen >> 8);
		block[3] = (byte)dataLen;
		block[4] = (byte)(timecode >> 16);
		block[5] = (byte)(timecode >> 8);
		block[6] = (byte)timecode;
		// FLV stores the low 24 bits of the timecode first and the top 8 bits after them; bytes 8
		// to 10 stay zero.
		block[7] = (byte)(timecode >> 24);
		System.arraycopy(packet.getData(), 0, block, 11, dataLen);
		// The trailing size covers the header and the data but not itself: 100 data bytes give
		// 111.
		int tagLen = 11 + dataLen;
		block[11 + dataLen] = (byte)(tagLen >> 24);
		block[12 + dataLen] = (byte)(tagLen >> 16);
		block[13 + dataLen] = (byte)(tagLen >> 8);
		block[14 + dataLen] = (byte)tagLen;
		return block;
	}
}
