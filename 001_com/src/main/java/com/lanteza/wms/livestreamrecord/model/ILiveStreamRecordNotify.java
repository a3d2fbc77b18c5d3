/*
 * Callbacks as a recorder begins and ends each segment file.
 */
package com.lanteza.wms.livestreamrecord.model;

public interface ILiveStreamRecordNotify
{
	public void onSegmentStart(ILiveStreamRecord liveStreamRecord);

	public void onSegmentEnd(ILiveStreamRecord liveStreamRecord);
}
