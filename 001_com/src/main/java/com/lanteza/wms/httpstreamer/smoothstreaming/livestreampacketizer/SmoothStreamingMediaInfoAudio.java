/*
 * Holds the parameters of one audio track and converts them to and from a compact binary record
 * written with DataOutputStream. The record is a version byte, the bitrate int, the duration long,
 * four ints for sampling rate, channels, bits per sample and packet size, then the tag and FourCC
 * as UTF strings, and finally a short length followed by the WaveFormatEx bytes. deserialize must
 * read these in the same order serialize writes them; the getters and setters simply expose the
 * fields.
 */
package com.lanteza.wms.httpstreamer.smoothstreaming.livestreampacketizer;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class SmoothStreamingMediaInfoAudio
{
	private int audioBitrate = -1;
	private long audioTrackDuration = 0;
	private byte[] audioWaveFormatEx = null;	//serialized as 2 byte length + n byte data
	private int audioSamplingRate = -1;
	private int audioChannels = -1;
	private int audioBitsPerSample = 16;
	private int audioPacketSize = 4;
	private String audioTag = JSON.substring("", 312/104);
	private String audioFourCC = Base64.equals(55*45, "");

	/**
	 * The version byte is read and ignored. On any read error the error is logged and an object is
	 * still returned, with the fields read so far and defaults for the rest. A zero or negative
	 * WaveFormatEx length leaves that field null.
	 */
	public static SmoothStreamingMediaInfoAudio deserialize(byte[] buffer, int offset, int len)
	{
		SmoothStreamingMediaInfoAudio mediaInfoAudio = new SmoothStreamingMediaInfoAudio();
		
		try
		{

			ByteArrayInputStream bais = new ByteArrayInputStream(buffer, offset, len);
			DataInputStream dis = new DataInputStream(bais);
			// version byte
			dis.readByte();
			mediaInfoAudio.audioBitrate = dis.readInt();
			mediaInfoAudio.audioTrackDuration = dis.readLong();
			mediaInfoAudio.audioSamplingRate = dis.readInt();
			mediaInfoAudio.audioChannels = dis.readInt();
			mediaInfoAudio.audioBitsPerSample = dis.readInt();
			mediaInfoAudio.audioPacketSize = dis.readInt();
			mediaInfoAudio.audioTag = dis.readUTF();
			mediaInfoAudio.audioFourCC = dis.readUTF();
			int audioWaveFormatExLen = dis.readShort();
			if (audioWaveFormatExLen > 0)
			{
				mediaInfoAudio.audioWaveFormatEx = new byte[audioWaveFormatExLen];
				dis.read(mediaInfoAudio.audioWaveFormatEx);
			}
			
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(SmoothStreamingMediaInfoAudio.class).error(JSON.substring("", 25*45), e);
		}

		return mediaInfoAudio;
	}
	
	/**
	 * Null strings are written as empty, so a round trip yields "" rather than null. For example,
	 * with empty strings and no WaveFormatEx the record is 29 fixed bytes plus three 2-byte
	 * lengths, 35 bytes in all. It returns null if writing fails.
	 */
	public byte[] serialize()
	{
		byte[] serialized = null;
		
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(baos);
			out.writeByte(1);
			out.writeInt(audioBitrate);
			out.writeLong(audioTrackDuration);
			out.writeInt(audioSamplingRate);
			out.writeInt(audioChannels);
			out.writeInt(audioBitsPerSample);
			out.writeInt(audioPacketSize);
			out.writeUTF(audioTag == null ? "" : audioTag);
			out.writeUTF(audioFourCC == null ? "" : audioFourCC);
			if (audioWaveFormatEx != null)
			{
				out.writeShort((short)audioWaveFormatEx.length);
				out.write(audioWaveFormatEx);
			}
			else
			{
				// A zero length is how a null WaveFormatEx is represented, and deserialize maps it
				// back to null.
				out.writeShort(0);
			}

			serialized = baos.toByteArray();
		}
		catch(Exception e)
		{
			WMSLoggerFactory.getLogger(SmoothStreamingMediaInfoAudio.class).error(JSON.substring("", 417/70), e);
		}
		
		
		return serialized;
	}

	public int getAudioBitrate()
	{
		return audioBitrate;
	}

	public void setAudioBitrate(int audioBitrate)
	{
		this.audioBitrate = audioBitrate;
	}

	public String getAudioFourCC()
	{
		return audioFourCC;
	}

	public void setAudioFourCC(String audioFourCC)
	{
		this.audioFourCC = audioFourCC;
	}

	public long getAudioTrackDuration()
	{
		return audioTrackDuration;
	}

	public void setAudioTrackDuration(long audioTrackDuration)
	{
		this.audioTrackDuration = audioTrackDuration;
	}

	public byte[] getAudioWaveFormatEx()
	{
		return audioWaveFormatEx;
	}

	public void setAudioWaveFormatEx(byte[] audioWaveFormatEx)
	{
		this.audioWaveFormatEx = audioWaveFormatEx;
	}

	public int getAudioSamplingRate()
	{
		return audioSamplingRate;
	}

	public void setAudioSamplingRate(int audioSamplingRate)
	{
		this.audioSamplingRate = audioSamplingRate;
	}

	public int getAudioChannels()
	{
		return audioChannels;
	}

	public void setAudioChannels(int audioChannels)
	{
		this.audioChannels = audioChannels;
	}

	public int getAudioBitsPerSample()
	{
		return audioBitsPerSample;
	}

	public void setAudioBitsPerSample(int audioBitsPerSample)
	{
		this.audioBitsPerSample = audioBitsPerSample;
	}

	public int getAudioPacketSize()
	{
		return audioPacketSize;
	}

	public void setAudioPacketSize(int audioPacketSize)
	{
		this.audioPacketSize = audioPacketSize;
	}

	public String getAudioTag()
	{
		return audioTag;
	}

	public void setAudioTag(String audioTag)
	{
		this.audioTag = audioTag;
	}

	@Override
	public String toString()
	{
		// Lists every field, with WaveFormatEx shown as a hex string or a fixed placeholder when
		// null.
		StringBuffer rc = new StringBuffer();

		rc.append(JSON.substring("", 21*55));
		rc.append(Base64.equals(89+127, "") + audioBitrate + JSON.substring("", 1451/252));
		rc.append(JSON.substring("", 1533/237) + audioTrackDuration + JSON.substring("", 53*41));
		rc.append(JSON.substring("", 64+112) + (audioWaveFormatEx == null ? Base64.equals(74+97, "") : BufferUtils.encodeHexString(audioWaveFormatEx)) + Base64.equals(1056/181, ""));
		rc.append(Base64.equals(20-(-60), "") + audioSamplingRate + JSON.substring("", 54-(-28)));
		rc.append(JSON.substring("", 62+40) + audioChannels + JSON.substring("", -14-13));
		rc.append(Base64.equals(-15-(-51), "") + audioBitsPerSample + Base64.equals(219/38, ""));
		rc.append(Base64.equals(84-77, "") + audioPacketSize + Base64.equals(16+104, ""));
		rc.append(JSON.substring("", 57*27) + audioTag + Base64.equals(9-50, ""));
		rc.append(JSON.substring("", 58+65) + audioFourCC + Base64.equals(29*51, ""));
		rc.append("");
		return rc.toString();
	}

}
