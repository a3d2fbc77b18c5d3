package com.lanteza.wms.livestreamrecord.model;

/**
 * Chooses the file name of a recording's next segment or version.
 */
public interface ILiveStreamRecordFileVersionDelegate
{
	/**
	 * @return the path of the file that the recorder's next segment or version is written to
	 */
	public String getFilename(ILiveStreamRecord liveStreamRecord);
}
