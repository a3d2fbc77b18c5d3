/*
 * Builds and reads the audio part of a sample description entry: the base class's version and
 * revision level, followed by 16 bytes of audio fields. getBytes writes the fields in a fixed
 * order, and parse reads them back in the same order once the base class has read past the 16-byte
 * entry header, so the two must change together. A pre-formatted entry bypasses these fields in
 * getSize and getBytes.
 */
package com.lanteza.wms.mediawriter.h264.codecconfig;

import com.lanteza.util.BufferUtils;

public class QTWriterTrackCodecConfigAudio extends QTWriterTrackCodecConfig
{
	/**
	 * Vendor 4, channel count 2, sample size 2, compression id 2, packet size 2 and sample rate 4
	 * bytes.
	 */
	private static final int AUDIO_FIELDS_SIZE = 16;

	private int vendor = 0;
	/**
	 * Until a parse, these defaults give 2 channels of 16-bit samples.
	 */
	private int audioChannelCount = 2;
	private int audioSampleSize = 16;
	private int compressionId = 0;
	private int packetSize = 0;
	private int audioSampleRate = 0;

	public int getAudioChannelCount()
	{
		return audioChannelCount;
	}

	public void setAudioChannelCount(int audioChannelCount)
	{
		this.audioChannelCount = audioChannelCount;
	}

	public int getAudioSampleRate()
	{
		return audioSampleRate;
	}

	public void setAudioSampleRate(int audioSampleRate)
	{
		this.audioSampleRate = audioSampleRate;
	}

	@Override
	public int getSize()
	{
		if (isPreFormatted())
			return super.getSize();
		// 4 base bytes plus 16 audio bytes make 20.
		return super.getSize() + AUDIO_FIELDS_SIZE;
	}

	@Override
	public byte[] getBytes()
	{
		if (isPreFormatted())
			return super.getBytes();
		byte[] bytes = new byte[getSize()];
		int offset = 0;
		byte[] base = super.getBytes();
		System.arraycopy(base, 0, bytes, offset, base.length);
		offset += base.length;
		BufferUtils.intToByteArray(vendor, bytes, offset, 4);
		offset += 4;
		BufferUtils.intToByteArray(audioChannelCount, bytes, offset, 2);
		offset += 2;
		BufferUtils.intToByteArray(audioSampleSize, bytes, offset, 2);
		offset += 2;
		BufferUtils.intToByteArray(compressionId, bytes, offset, 2);
		offset += 2;
		BufferUtils.intToByteArray(packetSize, bytes, offset, 2);
		offset += 2;
		// The rate goes into the upper 16 bits as the integer part of 16.16 fixed point, so 44100
		// is written as 0xAC440000. A rate above 65535 keeps only its low 16 bits.
		BufferUtils.longToByteArray(((long)audioSampleRate & 0xffff) << 16, bytes, offset, 4); // 16.16 fixed point
		return bytes;
	}

	@Override
	public int parse(byte[] atomBytes)
	{
		int offset = super.parse(atomBytes);
		// A base result of 0 means the entry was too short. Fewer than 16 bytes after the version
		// also returns 0, with the audio fields left unchanged.
		if (offset <= 0 || offset + AUDIO_FIELDS_SIZE > atomBytes.length)
			return 0;
		vendor = BufferUtils.byteArrayToInt(atomBytes, offset);
		offset += 4;
		audioChannelCount = BufferUtils.byteArrayToInt(atomBytes, offset, 2);
		offset += 2;
		audioSampleSize = BufferUtils.byteArrayToInt(atomBytes, offset, 2);
		offset += 2;
		compressionId = BufferUtils.byteArrayToInt(atomBytes, offset, 2);
		offset += 2;
		packetSize = BufferUtils.byteArrayToInt(atomBytes, offset, 2);
		offset += 2;
		// Shifting right by 16 keeps the integer part of the fixed-point rate and drops the
		// fraction.
		audioSampleRate = (int)(BufferUtils.byteArrayToLong(atomBytes, offset, 4) >>> 16);
		offset += 4;
		return offset;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof QTWriterTrackCodecConfigAudio))
			return false;
		QTWriterTrackCodecConfigAudio other = (QTWriterTrackCodecConfigAudio)obj;
		// super.equals also compares version, revision level and any pre-formatted bytes.
		return vendor == other.vendor && audioChannelCount == other.audioChannelCount && audioSampleSize == other.audioSampleSize
				&& compressionId == other.compressionId && packetSize == other.packetSize && audioSampleRate == other.audioSampleRate
				&& super.equals(obj);
	}

	@Override
	public int hashCode()
	{
		// Besides the base hash, only channel count and sample rate are mixed in. Objects that are
		// equal still hash alike, because equals compares both fields.
		return 31 * super.hashCode() + 31 * audioChannelCount + audioSampleRate;
	}
}
