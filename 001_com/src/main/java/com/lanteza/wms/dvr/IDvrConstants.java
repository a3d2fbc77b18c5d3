package com.lanteza.wms.dvr;

public interface IDvrConstants
{
	/**
	 * Time scales in which a playlist request can be expressed. DvrTimeScaleUtils converts
	 * PACKET_TIME and UTC_TIME requests into DVR_TIME.
	 */
	public enum DvrTimeScale
	{
		DVR_TIME, PACKET_TIME, UTC_TIME
	}
}
