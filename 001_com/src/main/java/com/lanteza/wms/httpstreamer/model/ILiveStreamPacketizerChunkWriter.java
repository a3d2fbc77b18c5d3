/*
 * Receives a live packetizer's output one segment at a time. startChunk takes the segment's state,
 * codec ids, start timecode, repeater context and encryption info. addToChunk takes packet
 * holders, and endChunk takes a closing timecode. The remaining methods take codec info and report
 * which media types and codecs the writer accepts.
 */
package com.lanteza.wms.httpstreamer.model;

import com.lanteza.wms.drm.cenc.CencInfo;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;

/**
 * Where a live packet handler writes its segments.
 */
public interface ILiveStreamPacketizerChunkWriter
{
	public void startChunk(int chunkState, int videoCodecId, int audioCodecId, long timecode, String repeaterContext, CencInfo cencInfo);

	public void addToChunk(LiveStreamPacketizerPacketHolder packetHolder);

	public void endChunk(long timecode);

	public void setCodecInfoAudio(MediaCodecInfoAudio codecInfoAudio);

	public void setCodecInfoVideo(MediaCodecInfoVideo codecInfoVideo);

	public boolean isPacketizeAudio();

	public boolean isPacketizeVideo();

	public boolean isPacketizeData();

	public boolean isValidAudioCodec(int audioCodecId);

	public boolean isValidVideoCodec(int videoCodecId);
}
