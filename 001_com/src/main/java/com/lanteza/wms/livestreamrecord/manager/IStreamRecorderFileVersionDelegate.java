package com.lanteza.wms.livestreamrecord.manager;

/**
 * Chooses the file name of a stream recorder's next segment or version.
 */
public interface IStreamRecorderFileVersionDelegate
{
	/**
	 * @return the path of the file that the recorder's next segment or version is written to
	 */
	public String getFilename(IStreamRecorder streamRecorder);
}
