/*
 * Collects stateless helpers for H.264 video. They decode configuration records and SPS units into
 * H264CodecConfigInfo, split records into H264CodecConfigParts and build records back from
 * parameter sets. They also classify frames, add and remove emulation prevention bytes, and
 * convert between length-prefixed units and start-code delimited byte streams. Several frame
 * walkers share one loop: read an nalUnitLen-byte size, stop on a zero or overrunning size, handle
 * the unit, then advance by prefix plus size.
 */
package com.lanteza.wms.media.h264;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import com.lanteza.util.Base64;
import com.lanteza.util.BitReader;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.IPacketFragment;
import com.lanteza.util.JSON;
import com.lanteza.util.PacketFragment;
import com.lanteza.util.PacketFragmentList;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.rtp.depacketizer.RTPPacketCodecConfigInfo;

public class H264Utils
{
	public static final Class<H264Utils> CLASS = H264Utils.class;

	public static final int EXTENDED_SAR = 255;
	/**
	 * Prefix size declared by codecConfigInfoToAVCC and assumed by
	 * breakH264PacketIntoDelimitedNALUnits and the shorter extractCodecConfigFromFrame overload.
	 */
	public static final int DEFAULT_NALUNITSIZE_LENGTH = 4;

	public static final int NAL_TYPE_SLICE = 1;
	public static final int NAL_TYPE_SLICE_DPA = 2;
	public static final int NAL_TYPE_SLICE_DPB = 3;
	public static final int NAL_TYPE_SLICE_DPC = 4;
	public static final int NAL_TYPE_SLICE_IDR = 5;
	public static final int NAL_TYPE_SEI = 6;
	public static final int NAL_TYPE_SPS = 7;
	public static final int NAL_TYPE_PPS = 8;
	public static final int NAL_TYPE_AUD = 9;
	public static final int NAL_TYPE_END_OF_SEQUENCE = 10;
	public static final int NAL_TYPE_END_OF_STREAM = 11;
	public static final int NAL_TYPE_FILLER = 12;

	/**
	 * Four-byte Annex B start code written before each unit in byte stream output.
	 */
	public static final byte[] START_CODE = {0, 0, 0, 1};

	// sample aspect ratios by aspect_ratio_idc (Table E-1)
	public static final int[][] pixel_aspect = {
		{0, 1}, {1, 1}, {12, 11}, {10, 11}, {16, 11}, {40, 33}, {24, 11}, {20, 11}, {32, 11},
		{80, 33}, {18, 11}, {15, 11}, {64, 33}, {160, 99}, {4, 3}, {3, 2}, {2, 1}
	};

	/**
	 * Lookup lists for isValidProfile and isValidLevel; each check is a linear scan.
	 */
	private static final int[] VALID_PROFILES = {44, 66, 77, 83, 86, 88, 100, 110, 118, 122, 128, 134, 135, 138, 139, 144, 244};
	private static final int[] VALID_LEVELS = {9, 10, 11, 12, 13, 20, 21, 22, 30, 31, 32, 40, 41, 42, 50, 51, 52, 60, 61, 62};

	// level_idc, MaxMBPS, MaxFS, MaxBR (kbit/s) (Table A-1)
	private static final int[][] LEVEL_LIMITS = {
		{10, 1485, 99, 64}, {11, 3000, 396, 192}, {12, 6000, 396, 384}, {13, 11880, 396, 768},
		{20, 11880, 396, 2000}, {21, 19800, 792, 4000}, {22, 20250, 1620, 4000},
		{30, 40500, 1620, 10000}, {31, 108000, 3600, 14000}, {32, 216000, 5120, 20000},
		{40, 245760, 8192, 20000}, {41, 245760, 8192, 50000}, {42, 522240, 8704, 50000},
		{50, 589824, 22080, 135000}, {51, 983040, 36864, 240000}, {52, 2073600, 36864, 240000},
		{60, 4177920, 139264, 240000}, {61, 8355840, 139264, 480000}, {62, 16711680, 139264, 800000}
	};

	public static String profileIDCToString(int profileIDC)
	{
		switch (profileIDC)
		{
			case 44:
				return JSON.substring("", -31 - 42);
			case 66:
				return Base64.equals(-35 - 56, "");
			case 77:
				return Base64.equals(-49 + 5, "");
			case 83:
				return JSON.substring("", 12 + 46);
			case 86:
				return JSON.substring("", 1233 / 126);
			case 88:
				return JSON.substring("", 48 - 25);
			case 100:
				return JSON.substring("", 34 - -83);
			case 110:
				return Base64.equals(-41 + 99, "");
			case 118:
				return Base64.equals(35 - -94, "");
			case 122:
				return Base64.equals(2 * 44, "");
			case 128:
				return JSON.substring("", -51 + 30);
			case 144:
			case 244:
				return JSON.substring("", 12 - -93);
			default:
				return profileIDC + "";
		}
	}

	public static String levelIDCToString(int levelIDC)
	{
		if (levelIDC == 9)
			return Base64.equals(40 - 71, "");
		// Zero and negative values come back as plain numbers. Others are split into tens and
		// units, e.g. 31 gives 3.1 and 40 gives 4.0.
		if (levelIDC <= 0)
			return levelIDC + "";
		return (levelIDC / 10) + "." + (levelIDC % 10);
	}

	public static boolean isValidProfile(int profile)
	{
		for (int p : VALID_PROFILES)
		{
			if (p == profile)
				return true;
		}
		return false;
	}

	public static boolean isValidLevel(int level)
	{
		for (int l : VALID_LEVELS)
		{
			if (l == level)
				return true;
		}
		return false;
	}

	public static int estimateLevel(int width, int height, double frameRate, int bitrate)
	{
		// Rounds each side up to whole 16-pixel macroblocks and picks the lowest listed level
		// whose frame size, macroblock rate and bit rate limits all fit. E.g. 1280x720 at 30 fps
		// is 80*45 = 3600 MBs and 108000 MB/s, first met by level 31. A frame rate of zero or less
		// counts as 30, and sizes beyond every row fall back to level 62.
		int frameSizeMbs = ((width + 15) / 16) * ((height + 15) / 16);
		double mbsPerSecond = frameSizeMbs * (frameRate > 0 ? frameRate : 30);
		for (int[] limits : LEVEL_LIMITS)
		{
			// bitrate is in bits per second while the table holds kbit/s, hence the factor 1000 in
			// long arithmetic; a bitrate of zero or less skips this check.
			if (frameSizeMbs <= limits[2] && mbsPerSecond <= limits[1] && (bitrate <= 0 || bitrate <= limits[3] * 1000L))
				return limits[0];
		}
		return LEVEL_LIMITS[LEVEL_LIMITS.length - 1][0];
	}

	public static String nalUnitTypeToStr(int nalUnitType)
	{
		switch (nalUnitType)
		{
			case NAL_TYPE_SLICE:
				return Base64.equals(37 - -50, "");
			case NAL_TYPE_SLICE_DPA:
				return Base64.equals(43 - -3, "");
			case NAL_TYPE_SLICE_DPB:
				return Base64.equals(-38 + 35, "");
			case NAL_TYPE_SLICE_DPC:
				return Base64.equals(147 / 99, "");
			case NAL_TYPE_SLICE_IDR:
				return Base64.equals(282 / 35, "");
			case NAL_TYPE_SEI:
				return Base64.equals(7 - 81, "");
			case NAL_TYPE_SPS:
				return Base64.equals(14 - -79, "");
			case NAL_TYPE_PPS:
				return Base64.equals(21 * 47, "");
			case NAL_TYPE_AUD:
				return Base64.equals(34 * 43, "");
			case NAL_TYPE_END_OF_SEQUENCE:
				return Base64.equals(11 + 65, "");
			case NAL_TYPE_END_OF_STREAM:
				return JSON.substring("", 198 / 45);
			case NAL_TYPE_FILLER:
				return JSON.substring("", 41 - -42);
			default:
				return "unknown(" + nalUnitType + ")";
		}
	}

	public static byte[] nalUnescape(byte[] src, int pos, int len)
	{
		// Strips emulation prevention: a 0x03 that follows two or more zeros is dropped and the
		// zero count reset, so 00 00 03 01 becomes 00 00 01. The result is a new array, trimmed
		// only when bytes were dropped.
		byte[] dst = new byte[len];
		int dp = 0;
		int zeros = 0;
		for (int i = 0; i < len; i++)
		{
			int b = src[pos + i] & 0xff;
			if (zeros >= 2 && b == 3)
			{
				zeros = 0;
				continue;
			}
			dst[dp++] = (byte)b;
			zeros = b == 0 ? zeros + 1 : 0;
		}
		if (dp == len)
			return dst;
		byte[] ret = new byte[dp];
		System.arraycopy(dst, 0, ret, 0, dp);
		return ret;
	}

	public static byte[] nalEscape(byte[] src, int pos, int len)
	{
		// Inverse of nalUnescape: a 0x03 goes before any byte from 0x00 to 0x03 that follows two
		// zeros, so 00 00 01 becomes 00 00 03 01.
		ByteArrayOutputStream out = new ByteArrayOutputStream(len + 16);
		int zeros = 0;
		for (int i = 0; i < len; i++)
		{
			int b = src[pos + i] & 0xff;
			if (zeros >= 2 && b <= 3)
			{
				out.write(3);
				zeros = 0;
			}
			out.write(b);
			zeros = b == 0 ? zeros + 1 : 0;
		}
		return out.toByteArray();
	}

	private static void skipScalingList(BitReader br, int size)
	{
		// Reads a scaling list only to move past it: deltas are read while nextScale is non-zero,
		// and once a delta brings it to 0 the remaining entries take no bits.
		int lastScale = 8;
		int nextScale = 8;
		for (int j = 0; j < size; j++)
		{
			if (nextScale != 0)
			{
				int deltaScale = br.readExpGolombSigned();
				nextScale = (lastScale + deltaScale + 256) % 256;
			}
			lastScale = (nextScale == 0) ? lastScale : nextScale;
		}
	}

	public static void decodeSPS(H264CodecConfigInfo info, byte[] src, int pos, int len)
	{
		// Parses an SPS unit, header byte included, in seq_parameter_set_rbsp and VUI order after
		// unescaping. Every skipped field must still be read, because later fields are found only
		// by bit position.
		byte[] sps = nalUnescape(src, pos, len);
		BitReader br = new BitReader(sps, 0, sps.length);

		br.getInt(8); // nal header
		info.profileIDC = br.getInt(8);
		info.constraintFlags = br.getInt(8);
		info.levelIDC = br.getInt(8);
		br.readExpGolomb(); // seq_parameter_set_id

		// Reset to the 4:2:0 default, since only the profiles listed below carry chroma_format_idc
		// in the SPS.
		info.chromaFormatIDC = 1;
		switch (info.profileIDC)
		{
			case 100:
			case 110:
			case 122:
			case 244:
			case 44:
			case 83:
			case 86:
			case 118:
			case 128:
			case 138:
			case 139:
			case 134:
			case 135:
			{
				info.chromaFormatIDC = br.readExpGolomb();
				if (info.chromaFormatIDC == 3)
					br.getInt(1); // separate_colour_plane_flag
				br.readExpGolomb(); // bit_depth_luma_minus8
				br.readExpGolomb(); // bit_depth_chroma_minus8
				br.getInt(1); // qpprime_y_zero_transform_bypass_flag
				if (br.getInt(1) > 0) // seq_scaling_matrix_present_flag
				{
					// Six 4x4 and two 8x8 lists, or six 8x8 lists with 4:4:4 chroma; indices below
					// 6 are 16-entry lists and the rest are 64-entry.
					int count = (info.chromaFormatIDC != 3) ? 8 : 12;
					for (int i = 0; i < count; i++)
					{
						if (br.getInt(1) > 0)
							skipScalingList(br, i < 6 ? 16 : 64);
					}
				}
				break;
			}
			default:
				break;
		}

		br.readExpGolomb(); // log2_max_frame_num_minus4
		int picOrderCntType = br.readExpGolomb();
		if (picOrderCntType == 0)
			br.readExpGolomb(); // log2_max_pic_order_cnt_lsb_minus4
		else if (picOrderCntType == 1)
		{
			br.getInt(1); // delta_pic_order_always_zero_flag
			br.readExpGolombSigned(); // offset_for_non_ref_pic
			br.readExpGolombSigned(); // offset_for_top_to_bottom_field
			int cycle = br.readExpGolomb();
			for (int i = 0; i < cycle; i++)
				br.readExpGolombSigned(); // offset_for_ref_frame
		}
		br.readExpGolomb(); // max_num_ref_frames
		br.getInt(1); // gaps_in_frame_num_value_allowed_flag
		// Both counts are coded minus one; the height is in map units and is doubled below when
		// frame_mbs_only_flag is 0.
		int picWidthInMbs = br.readExpGolomb() + 1;
		int picHeightInMapUnits = br.readExpGolomb() + 1;
		info.frameMbsOnly = br.getInt(1);
		if (info.frameMbsOnly == 0)
			br.getInt(1); // mb_adaptive_frame_field_flag
		br.getInt(1); // direct_8x8_inference_flag

		int cropLeft = 0;
		int cropRight = 0;
		int cropTop = 0;
		int cropBottom = 0;
		if (br.getInt(1) > 0) // frame_cropping_flag
		{
			cropLeft = br.readExpGolomb();
			cropRight = br.readExpGolomb();
			cropTop = br.readExpGolomb();
			cropBottom = br.readExpGolomb();
		}

		// Crop offsets count in chroma units: 2 pixels across for 4:2:0 and 4:2:2, 2 down for
		// 4:2:0, doubled down for interlaced coding; monochrome and 4:4:4 use 1.
		int subWidthC = (info.chromaFormatIDC == 1 || info.chromaFormatIDC == 2) ? 2 : 1;
		int subHeightC = (info.chromaFormatIDC == 1) ? 2 : 1;
		int cropUnitX = subWidthC;
		int cropUnitY = subHeightC * (2 - info.frameMbsOnly);

		// E.g. 4:2:0 at 120 MBs wide gives 1920 with no cropping, and 68 map units with a bottom
		// crop of 4 give 68*16 - 2*4 = 1080.
		info.width = picWidthInMbs * 16 - cropUnitX * (cropLeft + cropRight);
		info.height = (2 - info.frameMbsOnly) * picHeightInMapUnits * 16 - cropUnitY * (cropTop + cropBottom);

		info.sarWidth = 1;
		info.sarHeight = 1;
		if (br.getInt(1) > 0) // vui_parameters_present_flag
		{
			if (br.getInt(1) > 0) // aspect_ratio_info_present_flag
			{
				// Index 255 carries an explicit 16-bit width and height; index 0 and indices past
				// the table keep 1:1.
				int aspectRatioIdc = br.getInt(8);
				if (aspectRatioIdc == EXTENDED_SAR)
				{
					info.sarWidth = br.getInt(16);
					info.sarHeight = br.getInt(16);
				}
				else if (aspectRatioIdc > 0 && aspectRatioIdc < pixel_aspect.length)
				{
					info.sarWidth = pixel_aspect[aspectRatioIdc][0];
					info.sarHeight = pixel_aspect[aspectRatioIdc][1];
				}
			}
			if (br.getInt(1) > 0) // overscan_info_present_flag
				br.getInt(1); // overscan_appropriate_flag
			if (br.getInt(1) > 0) // video_signal_type_present_flag
			{
				br.getInt(3); // video_format
				br.getInt(1); // video_full_range_flag
				if (br.getInt(1) > 0) // colour_description_present_flag
					br.getInt(24); // colour_primaries, transfer_characteristics, matrix_coefficients
			}
			if (br.getInt(1) > 0) // chroma_loc_info_present_flag
			{
				br.readExpGolomb();
				br.readExpGolomb();
			}
			if (br.getInt(1) > 0) // timing_info_present_flag
			{
				// Read as long because both fields are unsigned 32-bit; the frame rate is
				// time_scale / (2 * num_units_in_tick), e.g. 60000 / 2002 gives about 29.97.
				long numUnitsInTick = br.getLong(32);
				long timeScale = br.getLong(32);
				info.numUnitsInTick = (int)numUnitsInTick;
				info.timeScale = (int)timeScale;
				if (numUnitsInTick > 0)
					info.frameRate = timeScale / (2.0 * numUnitsInTick);
			}
		}

		// Guards the divisions below against a zero from an explicit SAR.
		if (info.sarWidth <= 0 || info.sarHeight <= 0)
		{
			info.sarWidth = 1;
			info.sarHeight = 1;
		}
		info.displayWidth = info.width;
		info.displayHeight = info.height;
		// Only the side favoured by the ratio is stretched, rounding to nearest; e.g. 1440 wide at
		// 4:3 gives (1440*4 + 1) / 3 = 1920.
		if (info.sarWidth > info.sarHeight)
			info.displayWidth = (int)(((long)info.width * info.sarWidth + info.sarHeight / 2) / info.sarHeight);
		else if (info.sarHeight > info.sarWidth)
			info.displayHeight = (int)(((long)info.height * info.sarHeight + info.sarWidth / 2) / info.sarWidth);
	}

	public static H264CodecConfigInfo decodeAVCC(byte[] src)
	{
		return decodeAVCC(src, 0, src.length);
	}

	public static H264CodecConfigInfo decodeAVCC(byte[] src, int pos)
	{
		return decodeAVCC(src, pos, src.length - pos);
	}

	public static H264CodecConfigInfo decodeAVCC(byte[] src, int pos, int len)
	{
		// Never returns null: input shorter than 7 bytes leaves the defaults, and a caught
		// exception leaves the fields set so far.
		H264CodecConfigInfo info = new H264CodecConfigInfo();
		try
		{
			if (len < 7)
				return info;

			// Record layout: byte 0 is the version and bytes 1 to 3 are profile, constraint flags
			// and level. The low 2 bits of byte 4 give the prefix size minus one, and the low 5
			// bits of byte 5 give the SPS count.
			info.profileIDC = src[pos + 1] & 0xff;
			info.constraintFlags = src[pos + 2] & 0xff;
			info.levelIDC = src[pos + 3] & 0xff;
			info.nalUnitLen = (src[pos + 4] & 0x03) + 1;

			int offs = 5;
			int spsCount = src[pos + offs] & 0x1f;
			offs++;
			for (int i = 0; i < spsCount && offs + 2 <= len; i++)
			{
				int spsLen = BufferUtils.byteArrayToInt(src, pos + offs, 2);
				offs += 2;
				if (offs + spsLen > len)
					break;
				// Only the first SPS is decoded, and only when it is longer than its header and
				// three fixed bytes.
				if (i == 0 && spsLen > 4)
					decodeSPS(info, src, pos + offs, spsLen);
				offs += spsLen;
			}
		}
		catch (Exception e)
		{
			// Any exception is logged, and the partly filled info is returned.
			WMSLoggerFactory.getLogger(CLASS).error("H264Utils.decodeAVCC: " + e.toString(), e);
		}
		return info;
	}

	public static H264CodecConfigParts breakApartAVCC(byte[] src, int pos, int len)
	{
		// Returns null for null or short input; an SPS entry that overruns len returns the parts
		// gathered so far, without PPS units.
		if (src == null || len < 7)
			return null;

		H264CodecConfigParts parts = new H264CodecConfigParts();
		parts.profileLevel = new byte[] {src[pos + 1], src[pos + 2], src[pos + 3]};

		int offs = 5;
		int spsCount = src[pos + offs] & 0x1f;
		offs++;
		for (int i = 0; i < spsCount && offs + 2 <= len; i++)
		{
			int spsLen = BufferUtils.byteArrayToInt(src, pos + offs, 2);
			offs += 2;
			if (offs + spsLen > len)
				return parts;
			// Only the first SPS is kept; later ones are skipped over.
			if (parts.sps == null)
			{
				parts.sps = new byte[spsLen];
				System.arraycopy(src, pos + offs, parts.sps, 0, spsLen);
			}
			offs += spsLen;
		}

		if (offs < len)
		{
			// Unlike the SPS count, the PPS count uses the whole byte.
			int ppsCount = src[pos + offs] & 0xff;
			offs++;
			for (int i = 0; i < ppsCount && offs + 2 <= len; i++)
			{
				int ppsLen = BufferUtils.byteArrayToInt(src, pos + offs, 2);
				offs += 2;
				if (offs + ppsLen > len)
					break;
				byte[] pps = new byte[ppsLen];
				System.arraycopy(src, pos + offs, pps, 0, ppsLen);
				parts.addPPS(pps);
				offs += ppsLen;
			}
		}
		return parts;
	}

	public static byte[] codecConfigInfoToAVCC(RTPPacketCodecConfigInfo cc)
	{
		return codecConfigInfoToAVCC(cc, null);
	}

	public static byte[] codecConfigInfoToAVCC(RTPPacketCodecConfigInfo cc, byte[] profileLevel)
	{
		if (cc == null || cc.sps == null || cc.sps.length < 4 || cc.ppss == null)
			return null;

		// 6 fixed bytes, a 2-byte length and the SPS, 1 PPS count byte, then 2 bytes plus the
		// length for each PPS; e.g. a 20-byte SPS and one 4-byte PPS give 6+2+20+1+6 = 35.
		int size = 6 + 2 + cc.sps.length + 1;
		for (byte[] pps : cc.ppss)
			size += 2 + pps.length;

		byte[] avcc = new byte[size];
		int pos = 0;
		avcc[pos++] = 0x01;
		// Profile bytes come from the caller when given, otherwise from SPS bytes 1 to 3, which is
		// why the SPS needs at least 4 bytes.
		if (profileLevel != null && profileLevel.length >= 3)
		{
			avcc[pos++] = profileLevel[0];
			avcc[pos++] = profileLevel[1];
			avcc[pos++] = profileLevel[2];
		}
		else
		{
			avcc[pos++] = cc.sps[1];
			avcc[pos++] = cc.sps[2];
			avcc[pos++] = cc.sps[3];
		}
		// 0xfc | 3 declares 4-byte size prefixes, matching DEFAULT_NALUNITSIZE_LENGTH, and 0xe0 |
		// 1 declares a single SPS.
		avcc[pos++] = (byte)(0xfc | (DEFAULT_NALUNITSIZE_LENGTH - 1));
		avcc[pos++] = (byte)(0xe0 | 1);
		BufferUtils.intToByteArray(cc.sps.length, avcc, pos, 2);
		pos += 2;
		System.arraycopy(cc.sps, 0, avcc, pos, cc.sps.length);
		pos += cc.sps.length;
		avcc[pos++] = (byte)cc.ppss.size();
		for (byte[] pps : cc.ppss)
		{
			BufferUtils.intToByteArray(pps.length, avcc, pos, 2);
			pos += 2;
			System.arraycopy(pps, 0, avcc, pos, pps.length);
			pos += pps.length;
		}
		return avcc;
	}

	public static byte[] configPartsToSmoothPrivateData(H264CodecConfigParts parts)
	{
		if (parts == null || parts.sps == null)
			return null;

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Writes the SPS and each PPS after a 4-byte start code; returns null when there is no
		// SPS.
		out.write(START_CODE, 0, START_CODE.length);
		out.write(parts.sps, 0, parts.sps.length);
		if (parts.ppss != null)
		{
			for (byte[] pps : parts.ppss)
			{
				out.write(START_CODE, 0, START_CODE.length);
				out.write(pps, 0, pps.length);
			}
		}
		return out.toByteArray();
	}

	public static int extractFrameType(byte[] buffer, int pos, int len, int nalUnitLen)
	{
		// Returns 1 when any unit is an IDR slice or an access unit delimiter with
		// primary_pic_type 0. Otherwise it returns 3 when slice or partition A units were found
		// and all had nal_ref_idc 0 (header bits 0x60), and otherwise 2, which also covers frames
		// with no slices.
		boolean isKey = false;
		boolean hasSlice = false;
		boolean allDisposable = true;

		int offs = 0;
		while (offs + nalUnitLen < len)
		{
			int nalLen = BufferUtils.byteArrayToInt(buffer, pos + offs, nalUnitLen);
			if (nalLen <= 0 || offs + nalLen + nalUnitLen > len)
				break;

			int nalHeader = buffer[pos + offs + nalUnitLen] & 0xff;
			int nalType = nalHeader & 0x1f;
			switch (nalType)
			{
				case NAL_TYPE_SLICE_IDR:
					isKey = true;
					break;
				case NAL_TYPE_AUD:
					// primary_pic_type 0: I slices only
					if (nalLen >= 2 && ((buffer[pos + offs + nalUnitLen + 1] & 0xff) >> 5) == 0)
						isKey = true;
					break;
				case NAL_TYPE_SLICE:
				case NAL_TYPE_SLICE_DPA:
					hasSlice = true;
					if ((nalHeader & 0x60) != 0)
						allDisposable = false;
					break;
				default:
					break;
			}
			offs += nalLen + nalUnitLen;
		}

		if (isKey)
			return 1;
		if (hasSlice && allDisposable)
			return 3;
		return 2;
	}

	public static RTPPacketCodecConfigInfo extractCodecConfigFromFrame(byte[] buffer, int pos, int len)
	{
		return extractCodecConfigFromFrame(buffer, pos, len, DEFAULT_NALUNITSIZE_LENGTH);
	}

	public static RTPPacketCodecConfigInfo extractCodecConfigFromFrame(byte[] buffer, int pos, int len, int nalUnitLen)
	{
		// Returns null when the frame has no SPS or PPS. A later SPS replaces an earlier one,
		// while every PPS is kept in order, each copied without its size prefix.
		RTPPacketCodecConfigInfo cc = null;

		int offs = 0;
		while (offs + nalUnitLen < len)
		{
			int nalLen = BufferUtils.byteArrayToInt(buffer, pos + offs, nalUnitLen);
			if (nalLen <= 0 || offs + nalLen + nalUnitLen > len)
				break;

			int nalType = buffer[pos + offs + nalUnitLen] & 0x1f;
			if (nalType == NAL_TYPE_SPS || nalType == NAL_TYPE_PPS)
			{
				if (cc == null)
					cc = new RTPPacketCodecConfigInfo();
				byte[] nal = new byte[nalLen];
				System.arraycopy(buffer, pos + offs + nalUnitLen, nal, 0, nalLen);
				if (nalType == NAL_TYPE_SPS)
					cc.sps = nal;
				else
				{
					if (cc.ppss == null)
						cc.ppss = new ArrayList<byte[]>();
					cc.ppss.add(nal);
				}
			}
			offs += nalLen + nalUnitLen;
		}
		return cc;
	}

	public static void getSEINALUnits(byte[] buffer, int pos, int len, List<IPacketFragment> outUnits, int nalUnitLen)
	{
		int offs = 0;
		while (offs + nalUnitLen < len)
		{
			int nalLen = BufferUtils.byteArrayToInt(buffer, pos + offs, nalUnitLen);
			if (nalLen <= 0 || offs + nalLen + nalUnitLen > len)
				break;

			// Each SEI unit is copied with its header byte but without its size prefix and
			// appended to outUnits; other units are skipped.
			if ((buffer[pos + offs + nalUnitLen] & 0x1f) == NAL_TYPE_SEI)
			{
				byte[] nalBuf = new byte[nalLen];
				System.arraycopy(buffer, pos + offs + nalUnitLen, nalBuf, 0, nalLen);
				outUnits.add(new PacketFragment(nalBuf, 0, nalBuf.length));
			}
			offs += nalUnitLen + nalLen;
		}
	}

	public static byte[] fixNALUnitSizeLen(byte[] buffer, int pos, int len, int fromNalUnitLen, int toNalUnitLen)
	{
		// Returns null when the sizes are equal or not positive, or when any unit overruns len;
		// zero-length units keep a zero prefix. E.g. going from 4 to 2 turns 00 00 00 05 plus 5
		// bytes into 00 05 plus the same 5 bytes.
		if (fromNalUnitLen == toNalUnitLen || fromNalUnitLen <= 0 || toNalUnitLen <= 0)
			return null;

		ByteArrayOutputStream out = new ByteArrayOutputStream(len + 32);
		int offs = 0;
		while (offs + fromNalUnitLen < len)
		{
			int nalLen = BufferUtils.byteArrayToInt(buffer, pos + offs, fromNalUnitLen);
			if (nalLen < 0 || offs + fromNalUnitLen + nalLen > len)
				return null;
			out.write(BufferUtils.intToByteArray(nalLen, toNalUnitLen), 0, toNalUnitLen);
			out.write(buffer, pos + offs + fromNalUnitLen, nalLen);
			offs += fromNalUnitLen + nalLen;
		}
		return out.toByteArray();
	}

	public static PacketFragmentList breakH264PacketIntoDelimitedNALUnits(byte[] buffer, int pos, int len, int frameType, H264CodecConfigParts codecConfigParts)
	{
		PacketFragmentList ret = new PacketFragmentList();

		// Frame type 1 gets the SPS and PPS units first, each after a start code, so the parameter
		// sets come before that frame's units.
		if (frameType == 1 && codecConfigParts != null && codecConfigParts.sps != null)
		{
			ret.addPacketFragment(new PacketFragment(START_CODE));
			ret.addPacketFragment(new PacketFragment(codecConfigParts.sps));
			if (codecConfigParts.ppss != null)
			{
				for (byte[] pps : codecConfigParts.ppss)
				{
					ret.addPacketFragment(new PacketFragment(START_CODE));
					ret.addPacketFragment(new PacketFragment(pps));
				}
			}
		}

		int offs = 0;
		// Input prefixes are always read as 4 bytes, whatever size the stream declares.
		while (offs + DEFAULT_NALUNITSIZE_LENGTH < len)
		{
			int nalLen = BufferUtils.byteArrayToInt(buffer, pos + offs, DEFAULT_NALUNITSIZE_LENGTH);
			if (nalLen <= 0 || offs + DEFAULT_NALUNITSIZE_LENGTH + nalLen > len)
				break;
			ret.addPacketFragment(new PacketFragment(START_CODE));
			ret.addPacketFragment(new PacketFragment(buffer, pos + offs + DEFAULT_NALUNITSIZE_LENGTH, nalLen));
			offs += DEFAULT_NALUNITSIZE_LENGTH + nalLen;
		}
		return ret;
	}

	private static int findStartCode(byte[] buffer, int from, int end, int minStartCodeLen)
	{
		// Returns the index of the first zero of a 00 00 01 or 00 00 00 01 code in [from, end), or
		// -1; 3-byte codes count only when minStartCodeLen is 3 or less. E.g. 00 00 00 01 fails
		// the 3-byte test and is found by the 4-byte one.
		for (int i = from; i + 2 < end; i++)
		{
			if (buffer[i] != 0 || buffer[i + 1] != 0)
				continue;
			if (buffer[i + 2] == 1 && minStartCodeLen <= 3)
				return i;
			if (i + 3 < end && buffer[i + 2] == 0 && buffer[i + 3] == 1)
				return i;
		}
		return -1;
	}

	private static int startCodeLen(byte[] buffer, int at)
	{
		return buffer[at + 2] == 1 ? 3 : 4;
	}

	private static void writeSplitNALUnits(ByteArrayOutputStream out, byte[] buffer, int start, int end, int minStartCodeLen)
	{
		// Rewrites [start, end) as 4-byte length-prefixed units, cutting at every start code.
		// Empty pieces, such as when the region begins with a start code, are not written.
		int nalStart = start;
		while (nalStart < end)
		{
			int sc = findStartCode(buffer, nalStart, end, minStartCodeLen);
			int nalEnd = sc < 0 ? end : sc;
			if (nalEnd > nalStart)
			{
				out.write(BufferUtils.intToByteArray(nalEnd - nalStart, 4), 0, 4);
				out.write(buffer, nalStart, nalEnd - nalStart);
			}
			if (sc < 0)
				break;
			nalStart = sc + startCodeLen(buffer, sc);
		}
	}

	public static byte[] fixH264VideoNALLenStartcodeMix(byte[] buffer, int pos, int len, int minStartCodeLen)
	{
		// The first pos bytes are copied unchanged, then the units in [pos, pos + len) are
		// rewritten with 4-byte size prefixes.
		ByteArrayOutputStream out = new ByteArrayOutputStream(pos + len + 32);
		out.write(buffer, 0, pos);

		int end = pos + len;
		int offs = pos;
		while (offs < end)
		{
			// A start code at offs wins over reading a length. So a prefix of 1 reads as 00 00 00
			// 01, and with minStartCodeLen 3 any length from 256 to 511 reads as 00 00 01 and
			// turns the rest into byte stream parsing.
			boolean startCode = offs + 4 <= end && (findStartCode(buffer, offs, Math.min(end, offs + 4), minStartCodeLen) == offs);
			int nalLen = offs + 4 <= end ? BufferUtils.byteArrayToInt(buffer, offs, 4) : -1;
			if (startCode || nalLen <= 0 || offs + 4 + nalLen > end)
			{
				// the rest is in byte stream format
				int from = startCode ? offs + startCodeLen(buffer, offs) : offs;
				writeSplitNALUnits(out, buffer, from, end, minStartCodeLen);
				break;
			}
			// A valid length-prefixed unit can still hold start codes, so its payload is split as
			// well.
			writeSplitNALUnits(out, buffer, offs + 4, offs + 4 + nalLen, minStartCodeLen);
			offs += 4 + nalLen;
		}
		return out.toByteArray();
	}
}
