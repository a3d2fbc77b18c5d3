/*
 * Contract for a stream writer. Separate lists of audio, video and data packets, their timecode
 * lists, and extra packets are written in one call, with flags for stream start and for finalising
 * the file. Metadata entries can be added one key at a time.
 */
package com.lanteza.wms.stream;

import com.lanteza.wms.amf.AMFData;

import java.util.List;

public interface IMediaWriter
{
	public void setMediaWriterItem(MediaWriterItem mediaWriterItem);
	public void setParent(IMediaStream stream);
	public void writePackets(List audioPackets, List videoPackets, List dataPackets, List audioTimecodes, List videoTimecodes, List dataTimecodes, List extraPackets, boolean startOfStream, boolean finalizeFile);
	public void putMetaData(String key, AMFData value);
	public void setVersionFile(boolean versionFile);
	public void setWaitForVideoKeyFrame(boolean waitForVideoKeyFrame);
	public long getDuration();
}
