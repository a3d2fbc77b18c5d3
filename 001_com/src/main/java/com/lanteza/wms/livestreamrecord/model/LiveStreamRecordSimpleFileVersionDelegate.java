/*
 * Picks a free file name next to the base file by appending a version number, probing the file
 * system until a candidate is missing.
 */
package com.lanteza.wms.livestreamrecord.model;

import java.io.File;

/**
 * Names versions name_0.ext, name_1.ext, ...: the first that does not exist yet.
 */
public class LiveStreamRecordSimpleFileVersionDelegate implements ILiveStreamRecordFileVersionDelegate
{
	@Override
	public String getFilename(ILiveStreamRecord liveStreamRecord)
	{
		return getFilename(liveStreamRecord.getBaseFilePath());
	}

	protected String getFilename(String baseFilePath)
	{
		File baseFile = new File(baseFilePath);
		// Names without a dot, or with only a leading dot, get no extension, so .hidden becomes
		// .hidden_0.
		String[] nameParts = LiveStreamRecordFileVersionDelegate.splitExtension(baseFile.getName());
		File file = null;
		int version = 0;
		// Example: for base /rec/live.mp4 with live_0.mp4 and live_1.mp4 present, it tries _0 and
		// _1 and returns /rec/live_2.mp4; the unversioned base name is never returned.
		do
		{
			file = new File(baseFile.getParentFile(), nameParts[0] + "_" + version + nameParts[1]);
			version++;
		}
		while (file.exists());
		return file.getPath();
	}
}
