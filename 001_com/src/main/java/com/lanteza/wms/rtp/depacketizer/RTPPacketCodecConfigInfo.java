/*
 * Plain holder for H.264/H.265 parameter sets: VPS, SPS, PPS list.
 */
package com.lanteza.wms.rtp.depacketizer;

import java.util.List;

public class RTPPacketCodecConfigInfo
{
	public byte[] vps = null; // H.265
	public byte[] sps = null; // H.264/265
	public List<byte[]> ppss = null; // H.264/265
}
