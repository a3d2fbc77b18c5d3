package com.lanteza.wms.httpstreamer.model;

import com.lanteza.wms.amf.AMFPacket;

/**
 * A packet read from an MP4 file for an HTTP segment: the FLV style packet (its absolute timecode in milliseconds),
 * the timecode in the segment format's timescale, the file sample and where the media data starts in the packet.
 */
public class MediaReaderH264Packet
{
	/**
	 * Kept as given, not copied; getPacketType and getTimecode read through it and fall back when
	 * it is null.
	 */
	private AMFPacket packet = null;
	private long timecodeAlt = 0;
	/**
	 * -1 means no file sample is known; the no-argument constructor leaves it so.
	 */
	private long sample = -1;
	private long sampleDesc = 0;
	private int dataOffset = 0;
	/**
	 * -1 until setCodec is called; nothing in this class reads it back.
	 */
	private int codec = -1;
	private boolean codecConfig = false;

	public MediaReaderH264Packet()
	{
	}

	public MediaReaderH264Packet(AMFPacket packet, long timecodeAlt, long sample, int dataOffset, boolean codecConfig)
	{
		this.packet = packet;
		this.timecodeAlt = timecodeAlt;
		this.sample = sample;
		this.dataOffset = dataOffset;
		this.codecConfig = codecConfig;
	}

	public AMFPacket getPacket()
	{
		return packet;
	}

	public void setPacket(AMFPacket packet)
	{
		this.packet = packet;
	}

	public int getPacketType()
	{
		// -1 when there is no packet.
		return packet == null ? -1 : packet.getType();
	}

	/**
	 * @return the absolute timecode in milliseconds
	 */
	public long getTimecode()
	{
		// 0 when there is no packet, so a packet-less instance reads as time zero.
		return packet == null ? 0 : packet.getAbsTimecode();
	}

	public long getTimecodeAlt()
	{
		return timecodeAlt;
	}

	public long getSample()
	{
		return sample;
	}

	public long getSampleDesc()
	{
		return sampleDesc;
	}

	public void setSampleDesc(long sampleDesc)
	{
		this.sampleDesc = sampleDesc;
	}

	public int getDataOffset()
	{
		return dataOffset;
	}

	public void setDataOffset(int dataOffset)
	{
		this.dataOffset = dataOffset;
	}

	public void setCodec(int codec)
	{
		this.codec = codec;
	}

	public void setCodecConfig(boolean codecConfig)
	{
		this.codecConfig = codecConfig;
	}
}
