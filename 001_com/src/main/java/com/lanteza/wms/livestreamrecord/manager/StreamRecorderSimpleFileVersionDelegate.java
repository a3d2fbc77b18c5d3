/*
 * Adapts numbered-suffix file naming to a stream recorder by passing only its base file path to
 * the inherited getFilename; stream name, segment number and times play no part.
 */
package com.lanteza.wms.livestreamrecord.manager;

import com.lanteza.wms.livestreamrecord.model.LiveStreamRecordSimpleFileVersionDelegate;

public class StreamRecorderSimpleFileVersionDelegate extends LiveStreamRecordSimpleFileVersionDelegate implements IStreamRecorderFileVersionDelegate
{
	@Override
	public String getFilename(IStreamRecorder streamRecorder)
	{
		return getFilename(streamRecorder.getBaseFilePath());
	}
}
