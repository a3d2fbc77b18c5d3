/*
 * Details for a play reply: the range start and stop, which stay -1.0 until set, and an RTP-Info
 * string, which stays null until set.
 */
package com.lanteza.wms.rtp.model;

public class RTPStreamPlayResult
{
	private double rangeStart = -1.0;
	private double rangeStop = -1.0;
	private String rtpInfo = null;

	public double getRangeStart()
	{
		return rangeStart;
	}

	public void setRangeStart(double rangeStart)
	{
		this.rangeStart = rangeStart;
	}

	public double getRangeStop()
	{
		return rangeStop;
	}

	public void setRangeStop(double rangeStop)
	{
		this.rangeStop = rangeStop;
	}

	public String getRTPInfo()
	{
		return rtpInfo;
	}

	public void setRTPInfo(String rtpInfo)
	{
		this.rtpInfo = rtpInfo;
	}
}
