/*
 * Result of IRTPPacketizer.getDescribeInfo for a track: the SDP text, timescale, channel count and
 * SDP type id. The numbers stay -1 and the text stays empty until a setter fills them.
 */
package com.lanteza.wms.rtp.model;

public class RTPDescribeInfo
{
	private String sdpStr = "";
	private int timescale = -1;
	private int channels = -1;
	private int sdpTypeId = -1;

	public String getSDPStr()
	{
		return sdpStr;
	}

	public void setSDPStr(String sdpStr)
	{
		this.sdpStr = sdpStr;
	}

	public int getTimescale()
	{
		return timescale;
	}

	public void setTimescale(int timescale)
	{
		this.timescale = timescale;
	}

	public int getChannels()
	{
		return channels;
	}

	public void setChannels(int channels)
	{
		this.channels = channels;
	}

	public int getSDPTypeId()
	{
		return sdpTypeId;
	}

	public void setSDPTypeId(int sdpTypeId)
	{
		this.sdpTypeId = sdpTypeId;
	}
}
