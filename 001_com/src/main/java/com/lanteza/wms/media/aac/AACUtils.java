/*
 * Parses and writes AAC headers: the AudioSpecificConfig and the 7-byte ADTS frame header, both as
 * AACFrame objects. It also scans for the first run of ADTS frames and wraps a config in a
 * WAVEFORMATEX block. Index fields map to sample rates and channel counts through the two lookup
 * tables, which give 0 for any index outside them. Decoders return null when the input is too
 * short or, for ADTS, fails the sync, layer, rate or length check.
 */
package com.lanteza.wms.media.aac;

import com.lanteza.util.Base64;
import com.lanteza.util.BitReader;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLoggerFactory;

public class AACUtils
{
	/**
	 * Header length without the optional CRC; frame sizes include it.
	 */
	public static final int ADTS_HEADER_SIZE = 7;
	/**
	 * Largest value the 13-bit ADTS frame length field can hold.
	 */
	public static final int MAX_FRAME_SIZE = 8191;

	/**
	 * Indexed by the 4-bit sampling frequency index; indices 13 to 15 map to 0, which decodeFrame
	 * rejects.
	 */
	public static final int[] AAC_SAMPLERATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350, 0, 0, 0};
	/**
	 * Indexed by the channel configuration: index 0 gives 0 channels and index 7 gives 8.
	 */
	public static final int[] AAC_CHANNELS = {0, 1, 2, 3, 4, 5, 6, 8};

	public static final int PROFILE_AAC_MAIN = 1;
	public static final int PROFILE_AAC_LC = 2;
	public static final int PROFILE_AAC_SSR = 3;
	public static final int PROFILE_AAC_LTP = 4;
	public static final int PROFILE_AAC_SBR = 5;
	public static final int PROFILE_AAC_PS = 29;

	/**
	 * The listed object types, including the escaped types 32 to 34, map to fixed names; any other
	 * value is returned as its decimal digits, so 42 gives "42".
	 */
	public static String profileObjectTypeToString(int profileObjectType)
	{
		switch (profileObjectType)
		{
			case PROFILE_AAC_MAIN:
				return Base64.equals(28 - 44, "");
			case PROFILE_AAC_LC:
				return JSON.substring("", 54 - -11);
			case PROFILE_AAC_SSR:
				return Base64.equals(671 / 70, "");
			case PROFILE_AAC_LTP:
				return JSON.substring("", 1162 / 126);
			case PROFILE_AAC_SBR:
				return JSON.substring("", 18 * 18);
			case PROFILE_AAC_PS:
				return JSON.substring("", 43 * 7);
			case 32:
				return JSON.substring("", 69 + 45);
			case 33:
				return Base64.equals(77 - 43, "");
			case 34:
				return Base64.equals(168 / 149, "");
			default:
				return profileObjectType + "";
		}
	}

	public static int rateIndexToSampleRate(int rateIndex)
	{
		// Example: index 4 gives 44100, while index 13 or -1 gives 0.
		return (rateIndex >= 0 && rateIndex < AAC_SAMPLERATES.length) ? AAC_SAMPLERATES[rateIndex] : 0;
	}

	public static int channelIndexToChannels(int channelIndex)
	{
		return (channelIndex >= 0 && channelIndex < AAC_CHANNELS.length) ? AAC_CHANNELS[channelIndex] : 0;
	}

	private static int readObjectType(BitReader br)
	{
		// Five bits; 31 is an escape, and six more bits are added to 32, so 31 followed by 000001
		// yields 33.
		int objectType = br.getInt(5);
		if (objectType == 31)
			objectType = 32 + br.getInt(6);
		return objectType;
	}

	private static int readSampleRate(BitReader br, int[] rateIndex)
	{
		// rateIndex is an out-parameter. Index 15 means an explicit 24-bit rate follows; that rate
		// is returned as is, and 15 is left in rateIndex[0].
		rateIndex[0] = br.getInt(4);
		if (rateIndex[0] == 15)
			return br.getInt(24);
		return rateIndexToSampleRate(rateIndex[0]);
	}

	// decodes an AudioSpecificConfig (ISO/IEC 14496-3 1.6.2.1)
	public static AACFrame decodeAACCodecConfig(byte[] buffer, int offset)
	{
		// Two bytes hold object type, rate index and channel index in the plain case; further bits
		// are read only as the object type requires.
		if (buffer == null || offset + 2 > buffer.length)
			return null;

		AACFrame frame = new AACFrame();
		// A read past the buffer end throws; it is logged at debug level, and the frame is
		// returned with the fields set so far, not null.
		try
		{
			BitReader br = new BitReader(buffer, offset, buffer.length - offset);
			int[] rateIndex = new int[1];

			// Example: bytes 0x12 0x10 are bits 00010 0100 0010 0..., giving object type 2, rate
			// index 4 (44100), channel index 2 and a frameLengthFlag of 0, so 1024 samples.
			int objectType = readObjectType(br);
			int sampleRate = readSampleRate(br, rateIndex);
			int channelIndex = br.getInt(4);

			frame.setProfileObjectType(objectType);
			frame.setRateIndex(rateIndex[0]);
			frame.setSampleRate(sampleRate);
			frame.setChannelIndex(channelIndex);
			frame.setChannels(channelIndexToChannels(channelIndex));
			frame.setSampleCount(1024);

			// SBR and PS: a non-zero extension rate replaces the core rate, samples per frame
			// double to 2048, PS mono is reported as stereo, and the core object type is read next
			// for the switch below.
			if (objectType == PROFILE_AAC_SBR || objectType == PROFILE_AAC_PS)
			{
				int[] extRateIndex = new int[1];
				int extSampleRate = readSampleRate(br, extRateIndex);
				if (extSampleRate > 0)
					frame.setSampleRate(extSampleRate);
				frame.setSampleCount(2048);
				if (objectType == PROFILE_AAC_PS && frame.getChannels() == 1)
					frame.setChannels(2);
				objectType = readObjectType(br);
			}

			// Only the listed object types carry the flag read below; any other type keeps the
			// sample count already set.
			switch (objectType)
			{
				case 1:
				case 2:
				case 3:
				case 4:
				case 6:
				case 7:
				case 17:
				case 19:
				case 20:
				case 21:
				case 22:
				case 23:
					// GASpecificConfig: frameLengthFlag
					if (br.getInt(1) > 0)
						frame.setSampleCount(frame.getSampleCount() == 2048 ? 1920 : 960);
					break;
				default:
					break;
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(AACUtils.class).debug("AACUtils.decodeAACCodecConfig: " + e.toString());
		}
		return frame;
	}

	public static void encodeAACCodecConfig(AACFrame frame, byte[] buffer, int offset)
	{
		// Writes only object type, rate index and channel index, each masked to its field width.
		// Example: type 2, index 4, channel index 2 gives (2<<11)|(4<<7)|(2<<3) = 0x1210.
		int objectType = frame.getProfileObjectType() & 0x1f;
		int value = (objectType << 11) | ((frame.getRateIndex() & 0x0f) << 7) | ((frame.getChannelIndex() & 0x0f) << 3);
		BufferUtils.intToByteArray(value, buffer, offset, 2);
	}

	// decodes an ADTS frame header, null if there is no valid header at the offset
	public static AACFrame decodeFrame(byte[] buffer, int offset)
	{
		// All 7 header bytes have to lie inside the buffer.
		if (buffer == null || offset < 0 || offset + ADTS_HEADER_SIZE > buffer.length)
			return null;

		int b0 = buffer[offset] & 0xff;
		int b1 = buffer[offset + 1] & 0xff;
		int b2 = buffer[offset + 2] & 0xff;
		int b3 = buffer[offset + 3] & 0xff;
		int b4 = buffer[offset + 4] & 0xff;
		int b5 = buffer[offset + 5] & 0xff;
		int b6 = buffer[offset + 6] & 0xff;

		// Requires the 12-bit sync 0xFFF and layer 0; the ID bit that picks MPEG-2 or MPEG-4 is
		// accepted either way.
		if (b0 != 0xff || (b1 & 0xf0) != 0xf0 || (b1 & 0x06) != 0)
			return null;

		// Example header FF F1 50 80: (0x50 >> 2) & 0x0f = 4, so 44100.
		int rateIndex = (b2 >> 2) & 0x0f;
		int sampleRate = rateIndexToSampleRate(rateIndex);
		if (sampleRate <= 0)
			return null;

		// 13 bits spread across b3 to b5. Example: b3 low bits 0, b4 0x2E and b5 0x7F give
		// (46<<3)|3 = 371.
		int frameLength = ((b3 & 0x03) << 11) | (b4 << 3) | ((b5 >> 5) & 0x07);
		if (frameLength < ADTS_HEADER_SIZE)
			return null;

		AACFrame frame = new AACFrame();
		frame.setErrorBitsAbsent((b1 & 0x01) != 0);
		// The 2-bit profile plus 1 is the object type, so values 0 to 3 become 1 to 4; b2 0x50
		// gives 2.
		frame.setProfileObjectType(((b2 >> 6) & 0x03) + 1);
		frame.setRateIndex(rateIndex);
		frame.setSampleRate(sampleRate);
		// 3 bits, from b2's low bit and b3's top two; b2 0x50 and b3 0x80 give channel index 2.
		int channelIndex = ((b2 & 0x01) << 2) | ((b3 >> 6) & 0x03);
		frame.setChannelIndex(channelIndex);
		frame.setChannels(channelIndexToChannels(channelIndex));
		frame.setSize(frameLength);
		// The field stores the number of raw data blocks minus one, and each block carries 1024
		// samples.
		int blocks = (b6 & 0x03) + 1;
		frame.setSampleCount(1024 * blocks);
		return frame;
	}

	public static AACFrame decodeFrame(byte[] buffer, long offset)
	{
		// The offset is narrowed to int before the int overload's checks run.
		return decodeFrame(buffer, (int)offset);
	}

	public static boolean compareFrameParams(byte[] buffer, int offset, int rateIndex, int channelIndex)
	{
		// Reads only the rate and channel index bits of bytes 2 and 3, with no sync or length
		// check, so the result is meaningful only where a header starts at offset.
		if (buffer == null || offset + 4 > buffer.length)
			return false;
		int b2 = buffer[offset + 2] & 0xff;
		int b3 = buffer[offset + 3] & 0xff;
		int frameRateIndex = (b2 >> 2) & 0x0f;
		int frameChannelIndex = ((b2 & 0x01) << 2) | ((b3 >> 6) & 0x03);
		return frameRateIndex == rateIndex && frameChannelIndex == channelIndex;
	}

	// writes the 7 byte ADTS header of a frame of frame.getSize() bytes (header included)
	public static void frameToDTSBuffer(AACFrame frame, byte[] buffer, int offset)
	{
		int profile = frame.getProfileObjectType();
		// ADTS holds only object types 1 to 4; any other, such as 5 or 29, is written as LC.
		if (profile < 1 || profile > 4)
			profile = PROFILE_AAC_LC;
		int rateIndex = frame.getRateIndex();
		int channelIndex = frame.getChannelIndex();
		int frameLength = frame.getSize();

		buffer[offset] = (byte)0xff;
		// 0xF1 holds the last sync bits, ID 0 for MPEG-4, layer 0, and protection absent, so no
		// CRC follows.
		buffer[offset + 1] = (byte)0xf1;
		buffer[offset + 2] = (byte)((((profile - 1) & 0x03) << 6) | ((rateIndex & 0x0f) << 2) | ((channelIndex >> 2) & 0x01));
		buffer[offset + 3] = (byte)(((channelIndex & 0x03) << 6) | ((frameLength >> 11) & 0x03));
		buffer[offset + 4] = (byte)((frameLength >> 3) & 0xff);
		// The low 5 bits here and the top 6 of the next byte set buffer fullness to 0x7FF, and the
		// last 2 bits record one raw block. Example: frameLength 371 gives b4 46 and b5 0x7F.
		buffer[offset + 5] = (byte)(((frameLength & 0x07) << 5) | 0x1f);
		buffer[offset + 6] = (byte)0xfc;
	}

	// finds the first ADTS frame that is followed by another one; returns its offset
	public static long decodeFirstChunkAACP(byte[] buffer, int offset, long length)
	{
		// Scans byte by byte; a header is accepted when the frame after it starts with a header of
		// matching rate and channel indices, or when that header would lie past the end.
		long end = offset + length;
		for (int pos = offset; pos + ADTS_HEADER_SIZE <= end; pos++)
		{
			AACFrame frame = decodeFrame(buffer, pos);
			if (frame == null)
				continue;
			int next = pos + frame.getSize();
			if (next + ADTS_HEADER_SIZE > end)
				return pos;
			AACFrame nextFrame = decodeFrame(buffer, next);
			// On a mismatch or an invalid next header, the scan moves on by one byte from pos, not
			// by the frame size.
			if (nextFrame != null && nextFrame.getRateIndex() == frame.getRateIndex() && nextFrame.getChannelIndex() == frame.getChannelIndex())
				return pos;
		}
		// With no candidate, the start offset is returned, the same as a hit at offset.
		return offset;
	}

	// WAVEFORMATEX (format tag 0x00FF, raw AAC) followed by the AudioSpecificConfig
	public static byte[] codecConfigToWaveFormatEX(byte[] buffer, int offset, int len)
	{
		AACFrame frame = decodeAACCodecConfig(buffer, offset);
		if (frame == null)
			return null;

		// An 18-byte header and then the config bytes: format tag, channels, samples per second,
		// average bytes per second 0, block align 1, bits per sample 16, and an extra size of len.
		byte[] wfx = new byte[18 + len];
		BufferUtils.intToByteArray(0x00ff, wfx, 0, 2, true);
		BufferUtils.intToByteArray(frame.getChannels(), wfx, 2, 2, true);
		BufferUtils.intToByteArray(frame.getSampleRate(), wfx, 4, 4, true);
		BufferUtils.intToByteArray(0, wfx, 8, 4, true);
		BufferUtils.intToByteArray(1, wfx, 12, 2, true);
		BufferUtils.intToByteArray(16, wfx, 14, 2, true);
		BufferUtils.intToByteArray(len, wfx, 16, 2, true);
		// Throws if len exceeds the bytes after offset; the decode above reads from the rest of
		// the buffer, not only the first len bytes.
		System.arraycopy(buffer, offset, wfx, 18, len);
		return wfx;
	}
}
