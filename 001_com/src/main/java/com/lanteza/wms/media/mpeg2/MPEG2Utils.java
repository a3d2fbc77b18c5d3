/*
 * Works on MPEG-2 video bytes by scanning for 00 00 01 start codes and reading the code byte that
 * follows each one. decodeConfigBytes reads the sequence header and its extensions into an
 * MPEG2CodecConfigInfo. extractCodecBytes cuts that header span out of an RTP packet, and the
 * formatPacket that takes codecConfig uses such bytes to prefix pictures that lack them. The other
 * formatPacket splits a packet into one packet per picture, and pictureFrameType gives each
 * picture's frame type from its coding type.
 */
package com.lanteza.wms.media.mpeg2;

import java.util.ArrayList;
import java.util.List;

import com.lanteza.util.BitReader;
import com.lanteza.util.PacketFragment;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rtp.depacketizer.RTPPacket;

public class MPEG2Utils
{
	public static final int START_CODE_PICTURE = 0x00;
	public static final int START_CODE_USER_DATA = 0xb2;
	public static final int START_CODE_SEQUENCE_HEADER = 0xb3;
	public static final int START_CODE_EXTENSION = 0xb5;
	public static final int START_CODE_SEQUENCE_END = 0xb7;
	public static final int START_CODE_GOP = 0xb8;

	/**
	 * Indexed by frame_rate_code; for example, code 3 gives 25. Code 0, or a code past the end of
	 * the table, leaves the frame rate at 0.
	 */
	private static final double[] FRAME_RATES = {0, 24000.0 / 1001, 24, 25, 30000.0 / 1001, 30, 50, 60000.0 / 1001, 60};

	// offset of the next 00 00 01 xx start code, -1 if none
	public static int findStartCode(byte[] buffer, int pos, int end)
	{
		// Runs only while i + 3 is below end, so the code byte can always be read. For example, 00
		// 00 01 B3 with end 4 is found at 0.
		for (int i = pos; i + 3 < end; i++)
		{
			if (buffer[i] == 0 && buffer[i + 1] == 0 && buffer[i + 2] == 1)
				return i;
		}
		return -1;
	}

	public static int findStartCode(byte[] buffer, int pos, int end, int code)
	{
		int i = pos;
		while ((i = findStartCode(buffer, i, end)) >= 0)
		{
			if ((buffer[i + 3] & 0xff) == code)
				return i;
			// Steps only to the code byte, so a start code that overlaps the rejected one is still
			// found.
			i += 3;
		}
		return -1;
	}

	public static MPEG2CodecConfigInfo decodeConfigBytes(byte[] buffer, int offset, int len)
	{
		int end = offset + len;
		int seq = findStartCode(buffer, offset, end, START_CODE_SEQUENCE_HEADER);
		// Needs the 4-byte start code plus the 8 header bytes before end; otherwise it returns
		// null.
		if (seq < 0 || seq + 12 > end)
			return null;

		MPEG2CodecConfigInfo info = new MPEG2CodecConfigInfo();
		try
		{
			BitReader br = new BitReader(buffer, seq + 4, end - (seq + 4));
			info.frameWidth = br.getInt(12);
			info.frameHeight = br.getInt(12);
			info.aspectRatioInformation = br.getInt(4);
			info.frameRateCode = br.getInt(4);
			// The 18-bit field counts units of 400 bit/s; for example, 37500 gives 15,000,000.
			info.bitRate = br.getInt(18) * 400;
			if (info.frameRateCode > 0 && info.frameRateCode < FRAME_RATES.length)
				info.frameRate = FRAME_RATES[info.frameRateCode];

			int pos = seq + 4;
			int frameRateN = 0;
			int frameRateD = 0;
			// Extensions are read only up to the first picture or GOP start code, and the scan
			// moves 4 bytes past each start code it checks.
			while ((pos = findStartCode(buffer, pos, end)) >= 0)
			{
				int code = buffer[pos + 3] & 0xff;
				if (code == START_CODE_PICTURE || code == START_CODE_GOP)
					break;
				if (code == START_CODE_EXTENSION && pos + 5 < end)
				{
					BitReader ext = new BitReader(buffer, pos + 4, end - (pos + 4));
					int id = ext.getInt(4);
					if (id == 1) // sequence extension
					{
						info.profileAndLevelIndication = ext.getInt(8);
						// The profile is bits 6 to 4 and the level is bits 3 to 0 of that byte;
						// for example, 0x48 gives profile 4, level 8.
						info.profile = (info.profileAndLevelIndication >> 4) & 0x07;
						info.level = info.profileAndLevelIndication & 0x0f;
						info.progressiveSequence = ext.getInt(1);
						info.chromaFormat = ext.getInt(2);
						// The 2-bit extensions become bits 13 and 12 above the 12-bit sizes read
						// from the header.
						info.frameWidth |= ext.getInt(2) << 12;
						info.frameHeight |= ext.getInt(2) << 12;
						ext.getInt(12); // bit_rate_extension
						ext.getInt(1); // marker
						ext.getInt(8); // vbv_buffer_size_extension
						ext.getInt(1); // low_delay
						frameRateN = ext.getInt(2);
						frameRateD = ext.getInt(5);
					}
					else if (id == 2) // sequence display extension
					{
						ext.getInt(3); // video_format
						if (ext.getInt(1) > 0)
							ext.getInt(24); // colour_primaries, transfer_characteristics, matrix_coefficients
					}
				}
				pos += 4;
			}
			// The base rate is scaled by (n+1)/(d+1) only when there is a base rate and an
			// extension that is not all zero. For example, 30 with n 1 and d 0 gives 60.
			if (info.frameRate > 0 && (frameRateN > 0 || frameRateD > 0))
				info.frameRate = info.frameRate * (frameRateN + 1) / (frameRateD + 1);

			// aspect_ratio_information gives the display aspect ratio
			info.displayWidth = info.frameWidth;
			info.displayHeight = info.frameHeight;
			// Only the display width changes, derived from the height and rounded. For example,
			// case 2 with height 480 gives (1920+1)/3 = 640, and case 3 with height 1080 gives
			// 17284/9 = 1920. Any other value keeps the frame width.
			switch (info.aspectRatioInformation)
			{
				case 2:
					info.displayWidth = (info.frameHeight * 4 + 1) / 3;
					break;
				case 3:
					info.displayWidth = (info.frameHeight * 16 + 4) / 9;
					break;
				case 4:
					info.displayWidth = (info.frameHeight * 221 + 50) / 100;
					break;
				default:
					break;
			}
		}
		catch (Exception e)
		{
			// If reading fails, the partly filled info is still returned, not null.
			WMSLoggerFactory.getLogger(MPEG2Utils.class).error("MPEG2Utils.decodeConfigBytes: " + e.toString(), e);
		}
		return info;
	}

	// the sequence header with its extensions, up to the first GOP or picture
	public static byte[] extractCodecBytes(RTPPacket packet)
	{
		byte[] data = packet.getBytes(packet.getSize());
		if (data == null)
			return null;
		int seq = findStartCode(data, 0, data.length, START_CODE_SEQUENCE_HEADER);
		if (seq < 0)
			return null;
		// The span ends at the first picture or GOP start code after the header. When none
		// follows, the loop leaves end at -1 and the span runs to the end of the data.
		int end = seq + 4;
		while ((end = findStartCode(data, end, data.length)) >= 0)
		{
			int code = data[end + 3] & 0xff;
			if (code == START_CODE_PICTURE || code == START_CODE_GOP)
				break;
			end += 4;
		}
		if (end < 0)
			end = data.length;
		byte[] ret = new byte[end - seq];
		System.arraycopy(data, seq, ret, 0, ret.length);
		return ret;
	}

	// FLV frame type of the picture whose picture start code is at pos
	public static int pictureFrameType(byte[] data, int pos)
	{
		if (pos + 6 > data.length)
			return 2;
		// The coding type is bits 5 to 3 of the second byte after the start code. 1 maps to 1 and
		// 3 maps to 3; anything else, or a picture too short to read, maps to 2.
		int pictureCodingType = ((data[pos + 5] & 0xff) >> 3) & 0x07;
		switch (pictureCodingType)
		{
			case 1:
				return 1;
			case 3:
				return 3;
			default:
				return 2;
		}
	}

	public static boolean formatPacket(RTPPacket packet, byte[] codecConfig)
	{
		byte[] data = packet.getBytes(packet.getSize());
		if (data == null)
			return false;
		int picture = findStartCode(data, 0, data.length, START_CODE_PICTURE);
		if (picture < 0)
			return false;
		int frameType = pictureFrameType(data, picture);
		packet.setFrameType(frameType);
		// The config is prepended as the first fragment only for frame type 1, and only when no
		// sequence header comes before the picture in this packet. With no data or no picture, the
		// method returns false before it touches the packet.
		if (frameType == 1 && codecConfig != null && findStartCode(data, 0, picture, START_CODE_SEQUENCE_HEADER) < 0)
			packet.addFragment(0, new PacketFragment(codecConfig, 0, codecConfig.length));
		return true;
	}

	// splits a packet that holds several pictures into one packet per picture
	public static List<RTPPacket> formatPacket(RTPPacket packet, long timecode)
	{
		List<RTPPacket> ret = new ArrayList<RTPPacket>();
		byte[] data = packet.getBytes(packet.getSize());
		if (data == null)
			return ret;

		List<Integer> pictures = new ArrayList<Integer>();
		int pos = 0;
		while ((pos = findStartCode(data, pos, data.length, START_CODE_PICTURE)) >= 0)
		{
			pictures.add(pos);
			pos += 4;
		}
		if (pictures.isEmpty())
			return ret;

		// The first piece starts at 0, so any headers before the first picture go with it; each
		// later piece starts where the previous one ended.
		int start = 0;
		for (int i = 0; i < pictures.size(); i++)
		{
			int end = data.length;
			if (i + 1 < pictures.size())
			{
				end = pictures.get(i + 1);
				// a sequence header or GOP before the next picture belongs to it
				int header = findStartCode(data, pictures.get(i) + 4, end, START_CODE_SEQUENCE_HEADER);
				int gop = findStartCode(data, pictures.get(i) + 4, end, START_CODE_GOP);
				// A sequence header found between two pictures wins over a GOP as the split point.
				// For example, pictures at 20 and 520 with a GOP at 500 give pieces 0 to 500 and
				// 500 to the end.
				if (header >= 0)
					end = header;
				else if (gop >= 0)
					end = gop;
			}
			// Every piece views the same data array at its own range. Each gets the source
			// packet's timecode, with the timecode argument as its millis timecode.
			RTPPacket tile = packet.clone();
			tile.clearFragments();
			tile.addFragment(new PacketFragment(data, start, end - start));
			tile.setTimecode(packet.getTimecode());
			tile.setTimecodeMillis(timecode);
			// The search from start to end finds this piece's own picture, since no other picture
			// start lies in that range.
			tile.setFrameType(pictureFrameType(data, findStartCode(data, start, end, START_CODE_PICTURE)));
			ret.add(tile);
			start = end;
		}
		return ret;
	}
}
