/*
 * Sink contract for segment output: a writer is told when a segment starts, receives its packets
 * one by one and is told when it ends, with separate setters for the audio and video codec info.
 */
package com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer;

import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;

/**
 * Where the HLS packet handler writes its segments.
 */
public interface ICupertinoChunkWriter
{
	public void startChunk(int streamMode, int videoCodecId, MediaCodecInfoVideo codecInfoVideo, int audioCodecId, MediaCodecInfoAudio codecInfoAudio, long chunkIndex, long timecode);

	public void addToChunk(CupertinoPacketHolder packetHolder);

	public void endChunk(long chunkIndex);

	public void setCodecInfoAudio(MediaCodecInfoAudio codecInfoAudio);

	public void setCodecInfoVideo(MediaCodecInfoVideo codecInfoVideo);

	/**
	 * The three isPacketize queries let a caller ask whether this writer takes audio, video and
	 * data packets.
	 */
	public boolean isPacketizeAudio();

	public boolean isPacketizeVideo();

	public boolean isPacketizeData();
}
