/*
 * Declares calls that start a fragment with a stream id and timecodes, add packet holders to it,
 * and end it at a timecode. It also declares setters for metadata and codec info, and flags that
 * report whether audio, video and data are packetized.
 */
package com.lanteza.wms.httpstreamer.sanjosestreaming.livestreampacketizer;

import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;

/**
 * Where the HDS packet handler writes its fragments.
 */
public interface ISanJoseChunkWriter
{
	public void startChunk(int streamId, int audioTimecode, int videoTimecode, long timecode);

	public void addToChunk(SanJosePacketHolder holder);

	public void endChunk(long timecode);

	public void setMetaData(SanJosePacketHolder holder);

	public void setCodecInfoAudio(MediaCodecInfoAudio codecInfoAudio);

	public void setCodecInfoVideo(MediaCodecInfoVideo codecInfoVideo);

	public boolean isPacketizeAudio();

	public boolean isPacketizeVideo();

	public boolean isPacketizeData();
}
