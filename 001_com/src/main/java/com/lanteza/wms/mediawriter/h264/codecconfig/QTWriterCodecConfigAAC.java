/*
 * Holds the AAC decoder configuration of an audio track and converts it to and from an esds
 * descriptor payload. extractAACCodecInfoFromStream takes the stream's audio codec config packet,
 * drops its first two bytes and passes the rest to setAACCodecConfig, which decodes it and copies
 * channel count and sample rate into the audio base class; the object is then added to the track
 * with sample type 1. getESDSData writes the ES, DecoderConfig, DecoderSpecificInfo and SLConfig
 * descriptors from the fields. parse reads the same layout back after the base class parse and
 * returns 0 on any mismatch.
 */
package com.lanteza.wms.mediawriter.h264.codecconfig;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.aac.AACFrame;
import com.lanteza.wms.media.aac.AACUtils;
import com.lanteza.wms.mediawriter.h264.util.QTWriterContextTrack;
import com.lanteza.wms.mediawriter.h264.util.QTWriterUtils;
import com.lanteza.wms.stream.IMediaStream;

import java.util.Arrays;
import java.util.Objects;

public class QTWriterCodecConfigAAC extends QTWriterTrackCodecConfigAudio 
{
	/**
	 * Fixed part of the esds payload: 4 header bytes, 2 ES tag/length, 2 ES ID, 1 flags, 2
	 * DecoderConfig tag/length, 13 DecoderConfig body and 3 SLConfig bytes, which sums to 27;
	 * codecConfigSize() adds the variable part.
	 */
	private static int baseSize = 0;
	
	/**
	 * Four-byte word read just before the ES descriptor in parse and written unchanged as the
	 * first four bytes of getESDSData.
	 */
	private int headerValue = 0;
	private String codecName = Base64.equals(35 * 15, "");
	
	private byte[] codecConfig = null;
	private AACFrame codecConfigInfo = null;
	
	/**
	 * ES ID read by parseDecoderConfig; getESDSData writes its trackId argument in this position
	 * instead.
	 */
	private short unknownShort = 0;
	private byte esFlags = 0;
	/**
	 * 0x40 is the MPEG-4 audio object type indication; parseDecoderConfig rejects any other value.
	 */
	private byte objectType = 0x40;
	/**
	 * 0x15 is audio stream type 5 shifted left two bits with the reserved bit set;
	 * parseDecoderConfig rejects any other value.
	 */
	private byte streamType = 0x15;
	private int bufferSizeDB = 0;
	private int maxBitrate = 0;
	private int avgBitrate = 0;
	/**
	 * Single payload byte of the SLConfig descriptor; parseDecoderConfig accepts only 2.
	 */
	private byte audioProfile = 2;
	
	static
	{
		baseSize = 27;
	}
	
	public QTWriterCodecConfigAAC()
	{
	}
	
	/**
	 * Gets the AACFrame object
	 * @return
	 */
	public AACFrame getAACCodecConfigInfo()
	{
		return codecConfigInfo;
	}
	
	/**
	 * Gets the AAC codec config bytes (AudioSpecificConfig).
	 * @return
	 */
	public byte[] getAACCodecConfig()
	{
		return codecConfig;
	}
	
	/**
	 * Set the AAC codec config bytes (AudioSpecificConfig) 
	 * @param c
	 */
	public void setAACCodecConfig(byte[] c)
	{
		// A null array clears the decoded info. If decoding returns null, the channel count and
		// sample rate keep their previous values.
		codecConfig = c;
		if (codecConfig != null)
			codecConfigInfo = AACUtils.decodeAACCodecConfig(codecConfig, 0);
		else
			codecConfigInfo = null;
		if (codecConfigInfo != null)
		{
			setAudioChannelCount(codecConfigInfo.getChannels());
			setAudioSampleRate(codecConfigInfo.getSampleRate());
			WMSLoggerFactory.getLogger(QTWriterCodecConfigAAC.class).debug(JSON.substring("", 23 * 59) + codecConfigInfo.toString());
		}
	}
	
	/**
	 * Static helper method to create a QTWriterCodecConfigAAC object from a stream and add it to the supplied track.
	 * @param stream
	 * @param track
	 * @param timecode
	 */
	public static void extractAACCodecInfoFromStream(IMediaStream stream, QTWriterContextTrack track, long timecode)
	{
		extractAACCodecInfoFromStream(stream, track, timecode, null);
	}

	/**
	 * Static helper method to create a QTWriterCodecConfigAAC object from a stream and add it to the supplied track.
	 * @param stream
	 * @param track
	 * @param timecode
	 * @param audioPacket codec config packet to use instead of the stream's one, may be null
	 */
	public static void extractAACCodecInfoFromStream(IMediaStream stream, QTWriterContextTrack track, long timecode, AMFPacket audioPacket)
	{
		try
		{
			if (audioPacket == null)
				audioPacket = stream.getAudioCodecConfigPacket(timecode);
			// Packets shorter than 4 bytes are ignored and no codec config is added. The copy
			// length comes from the data array, not from getSize(); a 6-byte packet yields a
			// 4-byte AudioSpecificConfig.
			if (audioPacket != null && audioPacket.getSize() >= 4)
			{
				byte[] audioBuf = audioPacket.getData();
				byte[] codecConfig = new byte[audioBuf.length-2]; 
				System.arraycopy(audioBuf, 2, codecConfig, 0, codecConfig.length);		

				QTWriterCodecConfigAAC codecConfiguration = new QTWriterCodecConfigAAC();
				codecConfiguration.setAACCodecConfig(codecConfig);
				// Sample type 1 marks the track as AAC, matching the values used by the other
				// codec config classes.
				track.addCodecConfig(codecConfiguration, true);
				track.setSampleType(1);
				WMSLoggerFactory.getLogger(QTWriterUtils.class).debug(JSON.substring("", 205 / 64) + codecConfiguration.getAudioSampleRate() + JSON.substring("", 17 * 27) + codecConfiguration.getAudioChannelCount());
			}
		}
		catch(Exception e)
		{
			// Every failure is only logged together with the output path, so the track may be left
			// without an audio codec config.
			WMSLoggerFactory.getLogger(QTWriterUtils.class).error(Base64.equals(26 - -26, "")+track.getContext().getOutPath() + JSON.substring("", 42 + 44), e);
		}
	}

	/**
	 * Gets the ESDS byte data
	 * @param trackId the track ID of the codec
	 * @return the ESDS byte buffer
	 */
	public byte[] getESDSData(int trackId)
	{
		// Example with a 2-byte AudioSpecificConfig: codecConfigSize() is 4, size is 31, the ES
		// length byte is 25 and the DecoderConfig length byte is 17. Each length is a single byte,
		// so the output is valid only while it fits in one byte.
		int size = baseSize+codecConfigSize();
		byte[] esds = new byte[size];
		
		int offset = 0;
		BufferUtils.intToByteArray(headerValue, esds, offset, 4);
		offset += 4;
		esds[offset++] = 3;
		// ES descriptor length excludes the 4-byte header word and the ES tag and length bytes
		// themselves.
		esds[offset++] = (byte)(size-6);
		BufferUtils.intToByteArray(trackId, esds, offset, 2);
		offset += 2;
		esds[offset++] = esFlags;
		esds[offset++] = 4;
		esds[offset++] = (byte)(DECODER_TAG_BASE_SIZE+codecConfigSize());
		esds[offset++] = objectType;
		esds[offset++] = streamType;
		BufferUtils.intToByteArray(bufferSizeDB, esds, offset, 3);
		offset += 3;
		BufferUtils.intToByteArray(maxBitrate, esds, offset, 4);
		offset += 4;
		BufferUtils.intToByteArray(avgBitrate, esds, offset, 4);
		offset += 4;
		// Without a codec config, the DecoderSpecificInfo descriptor (tag 5) is left out and both
		// length bytes shrink to match.
		if (codecConfigSize() != 0)
		{
			esds[offset++] = 5;
			esds[offset++] = (byte)codecConfig.length;
			System.arraycopy(codecConfig, 0, esds, offset, codecConfig.length);
			offset += codecConfig.length;
		}	
		esds[offset++] = 6;
		esds[offset++] = 0x01;
		esds[offset++] = audioProfile;
		return esds;
	}
	
	/**
	 * Two AAC configs match only when their decoded info and their raw bytes are equal and the
	 * base audio fields are equal too.
	 */
	public boolean equals(Object obj)
	{
		if (obj instanceof QTWriterCodecConfigAAC)
		{
			QTWriterCodecConfigAAC audioConfig = (QTWriterCodecConfigAAC)obj;
			if (Objects.equals(this.codecConfigInfo, audioConfig.codecConfigInfo) && Arrays.equals(this.codecConfig, audioConfig.codecConfig))
				return super.equals(obj);
		}
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.lanteza.wms.mediawriter.h264.codecconfig.QTWriterTrackCodecConfigAudio#parse(byte[])
	 */
	public int parse(byte[] bytes)
	{
		// Returns the offset just past the esds content, or 0 when the base parse fails, the child
		// type string differs or any descriptor check fails.
		int offset = super.parse(bytes);
		if (offset > 0)
		{
			// atom size, not used
			BufferUtils.byteArrayToInt(bytes, offset);
			offset += 4;
			String type = BufferUtils.byteArrayToString(bytes, offset, 4);
			offset += 4;
			// The four-character type is compared with a fixed atom name; any other type makes
			// parse return 0.
			if (type.equals(Base64.equals(39 - 29, "")))
			{
				headerValue = BufferUtils.byteArrayToInt(bytes, offset);
				offset += 4;
				offset = parseDecoderConfig(bytes, offset);
			}
			else
				offset = 0;

		}
		return offset;
	}
	
	private final static int DECODER_TAG_BASE_SIZE = 13;
	
	/**
	 * Two bytes of DecoderSpecificInfo tag and length plus the payload, or 0 when no config is
	 * set.
	 */
	private final int codecConfigSize()
	{
		if (codecConfig != null)
			return 2 + codecConfig.length;
		return 0;
	}

	/**
	 * Descriptor length bytes are read but the offset always advances by the fixed field sizes, so
	 * only single-byte length encodings parse correctly. The method returns 0 on any unexpected
	 * tag or value.
	 */
	private final int parseDecoderConfig(byte[] bytes, int offset)
	{
		// see ES_DescrTag in ISO/IEC 14496-1
		byte type = bytes[offset++];
		byte size = bytes[offset++]; 
		if (type == 3)
		{
			unknownShort = (short)BufferUtils.byteArrayToShort(bytes, offset);
			offset += 2;
			esFlags = bytes[offset++];
		}
		else		
			return 0;
	
		// see DecoderConfigDescrTag in ISO/IEC 14496-1	
		byte decoderConfigType = bytes[offset++];
		byte decoderConfigSize = bytes[offset++];
		objectType = bytes[offset++];
		streamType = bytes[offset++];
		if (decoderConfigType != 4 || objectType != 0x40 || streamType != 0x15)
			return 0;
		
		bufferSizeDB = BufferUtils.byteArrayToInt(bytes, offset, 3);
		offset += 3;
		maxBitrate = BufferUtils.byteArrayToInt(bytes, offset);
		offset += 4;
		avgBitrate = BufferUtils.byteArrayToInt(bytes, offset);
		offset += 4;

		byte decoderInfoType = bytes[offset++];
		byte decoderInfoSize = bytes[offset++];			
		if (decoderInfoType != 5)
			return 0;
		// A length byte of 128 or more reads as negative and is rejected, as is any length that
		// runs past the end of the array.
		if (decoderInfoSize < 0 || decoderInfoSize > bytes.length - offset)
			return 0;

		byte[] b = new byte[decoderInfoSize];
		System.arraycopy(bytes, offset, b, 0, decoderInfoSize);
		// setAACCodecConfig also refreshes channel count and sample rate from the parsed bytes.
		setAACCodecConfig(b);
		offset += decoderInfoSize;

		byte slConfigType = bytes[offset++];
		byte slConfigSize = bytes[offset++];			
		audioProfile = bytes[offset++];
		// The fields are assigned before this check, so a rejected entry still leaves them
		// changed.
		if (slConfigType != 6 || slConfigSize != 1 || audioProfile != 2)
			return 0;
		return offset;
	}
}
