/*
 * Declares the writer that chunk media is sent to. It reports which media it can record, takes
 * onMetadata and codec info, and builds chunks with separate calls to start a chunk, add packet
 * holders to it and end it.
 */
package com.lanteza.wms.dvr;

import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.media.model.MediaCodecInfoAudio;
import com.lanteza.wms.media.model.MediaCodecInfoVideo;

public interface IDvrPacketWriter
{
	public boolean canRecordAudio();
	public boolean canRecordVideo();
	public boolean canRecordData();
	public void sendOnMetadata(long clockTime, AMFPacket amfPacket);
	/**
	 * Starts a chunk from an audio media sequence, audio and video codec types, and a clock time
	 * given both as is and in a 90-based form.
	 */
	public void startChunk(int aMediaSeq, int aCodecType, int vCodecType, long clockTime, long clockTime90);
	public void endChunk(long vChunkEndTime, long vPacketTime);
	public void addToChunk(DvrPacketHolder holder);
	public void setCodecInfoAudio(MediaCodecInfoAudio audio);
	public void setCodecInfoVideo(MediaCodecInfoVideo video);
}
