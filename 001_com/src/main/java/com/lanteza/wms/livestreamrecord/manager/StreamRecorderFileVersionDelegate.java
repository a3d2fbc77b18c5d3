/*
 * Adapts template-based file naming to a stream recorder: it reads the recorder's base path,
 * stream name, segment number and start time and passes them to the inherited getFilename.
 */
package com.lanteza.wms.livestreamrecord.manager;

import com.lanteza.wms.livestreamrecord.model.LiveStreamRecordFileVersionDelegate;

public class StreamRecorderFileVersionDelegate extends LiveStreamRecordFileVersionDelegate implements IStreamRecorderFileVersionDelegate
{
	@Override
	public String getFilename(IStreamRecorder streamRecorder)
	{
		return getFilename(streamRecorder.getBaseFilePath(), streamRecorder.getStreamName(), streamRecorder.getSegmentNumber(), streamRecorder.getStartTime());
	}
}
