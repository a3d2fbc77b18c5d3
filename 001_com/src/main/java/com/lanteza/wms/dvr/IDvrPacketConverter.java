/*
 * Declares the builders of audio, video and data chunks from a DVR start time, sequence number,
 * duration and packet holder, and of onMetadata chunks from a timecode and AMF packet.
 */
package com.lanteza.wms.dvr;

import com.lanteza.wms.amf.AMFPacket;

public interface IDvrPacketConverter
{
	public DvrChunk createDvrAudioChunk(long dvrStart, int sequenceNumber, int duration, DvrPacketHolder packet);
	public DvrChunk createDvrVideoChunk(long dvrStart, int sequenceNumber, int duration, DvrPacketHolder packet);
	public DvrChunk createDvrDataChunk(long dvrStart, int sequenceNumber, int duration, DvrPacketHolder packet);
	public DvrChunk createDvrOnMetadataChunk(long dvrStart, long timecode, AMFPacket packet);
}
