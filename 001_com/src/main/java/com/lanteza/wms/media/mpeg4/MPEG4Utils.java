/*
 * Parses MPEG-4 video headers located by their start codes. decodeConfigBytes reads profile,
 * level, aspect ratio, time base and frame size from the sequence and layer headers.
 * extractCodecBytes cuts those headers out of a packet. formatPacket sets a packet's frame type
 * from its VOP header and, for intra frames, prepends header bytes of the kind extractCodecBytes
 * returns. All three rely on findVOL and MPEG2Utils.findStartCode.
 */
package com.lanteza.wms.media.mpeg4;

import com.lanteza.util.BitReader;
import com.lanteza.util.PacketFragment;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.mpeg2.MPEG2Utils;
import com.lanteza.wms.rtp.depacketizer.RTPPacket;

public class MPEG4Utils
{
	public static final int START_CODE_VOS = 0xb0;
	public static final int START_CODE_GOV = 0xb3;
	public static final int START_CODE_VO = 0xb5;
	public static final int START_CODE_VOP = 0xb6;
	public static final int START_CODE_VOL_FIRST = 0x20;
	public static final int START_CODE_VOL_LAST = 0x2f;

	/**
	 * Pixel aspect ratios as {num, den}, indexed by the 4-bit aspect_ratio_info code; code 0 is
	 * never looked up and code 15 is read from the stream instead.
	 */
	private static final int[][] PIXEL_ASPECT = {{0, 1}, {1, 1}, {12, 11}, {10, 11}, {16, 11}, {40, 33}};

	/**
	 * Returns the position of the first start code in [pos, end) whose code byte is a video object
	 * layer code (0x20 to 0x2f), or -1 when there is none.
	 */
	private static int findVOL(byte[] buffer, int pos, int end)
	{
		while ((pos = MPEG2Utils.findStartCode(buffer, pos, end)) >= 0)
		{
			int code = buffer[pos + 3] & 0xff;
			if (code >= START_CODE_VOL_FIRST && code <= START_CODE_VOL_LAST)
				return pos;
			pos += 3;
		}
		return -1;
	}

	/**
	 * Returns null only when no layer start code is found; a parse error is logged and the info is
	 * returned with whatever fields were read before the error.
	 */
	public static MPEG4CodecConfigInfo decodeConfigBytes(byte[] buffer, int offset, int len)
	{
		int end = offset + len;
		int vol = findVOL(buffer, offset, end);
		if (vol < 0)
			return null;

		MPEG4CodecConfigInfo info = new MPEG4CodecConfigInfo();
		try
		{
			// The byte after the sequence start code packs profile in its high nibble and level in
			// its low one, e.g. 0xF5 gives profile 15, level 5.
			int vos = MPEG2Utils.findStartCode(buffer, offset, end, START_CODE_VOS);
			if (vos >= 0 && vos + 4 < end)
			{
				info.profile_and_level_indication = buffer[vos + 4] & 0xff;
				info.profile = (info.profile_and_level_indication >> 4) & 0x0f;
				info.level = info.profile_and_level_indication & 0x0f;
			}

			BitReader br = new BitReader(buffer, vol + 4, end - (vol + 4));
			br.getInt(1); // random_accessible_vol
			info.vo_type = br.getInt(8);
			info.vo_ver_id = 1;
			if (br.getInt(1) > 0) // is_object_layer_identifier
			{
				info.vo_ver_id = br.getInt(4);
				br.getInt(3); // video_object_layer_priority
			}
			info.aspect_ratio_info = br.getInt(4);
			// Code 15 carries an explicit 8-bit ratio; codes 1 to 5 come from PIXEL_ASPECT (2
			// gives 12:11); every other code leaves the ratio at 0, which turns off display
			// scaling below.
			if (info.aspect_ratio_info == 15)
			{
				info.aspect_ratio_info_num = br.getInt(8);
				info.aspect_ratio_info_den = br.getInt(8);
			}
			else if (info.aspect_ratio_info > 0 && info.aspect_ratio_info < PIXEL_ASPECT.length)
			{
				info.aspect_ratio_info_num = PIXEL_ASPECT[info.aspect_ratio_info][0];
				info.aspect_ratio_info_den = PIXEL_ASPECT[info.aspect_ratio_info][1];
			}
			info.vol_control_parameters = br.getInt(1);
			if (info.vol_control_parameters > 0)
			{
				br.getInt(2); // chroma_format
				br.getInt(1); // low_delay
				if (br.getInt(1) > 0) // vbv_parameters
				{
					br.getInt(16); // first_half_bit_rate, marker
					br.getInt(16); // latter_half_bit_rate, marker
					br.getInt(16); // first_half_vbv_buffer_size, marker
					br.getInt(3); // latter_half_vbv_buffer_size
					br.getInt(12); // first_half_vbv_occupancy, marker
					br.getInt(16); // latter_half_vbv_occupancy, marker
				}
			}
			info.shape = br.getInt(2);
			if (info.shape == 3 && info.vo_ver_id != 1)
				br.getInt(4); // video_object_layer_shape_extension
			br.getInt(1); // marker
			info.time_base_den = br.getInt(16);
			br.getInt(1); // marker
			info.fixed_vop_rate = br.getInt(1);
			if (info.fixed_vop_rate > 0)
			{
				// The increment field is just wide enough to count to time_base_den, at least 1
				// bit: for 30000, 2^14 is too small and 2^15 is not, so 15 bits are read; 1001
				// then gives about 29.97 fps.
				int bits = 1;
				while ((1 << bits) < info.time_base_den)
					bits++;
				info.time_base_num = br.getInt(bits);
				if (info.time_base_num > 0)
					info.frameRate = (double)info.time_base_den / info.time_base_num;
			}
			// Only the rectangular shape (0) carries a frame size here; other shapes leave width
			// and height at their defaults.
			if (info.shape == 0)
			{
				br.getInt(1); // marker
				info.frameWidth = br.getInt(13);
				br.getInt(1); // marker
				info.frameHeight = br.getInt(13);
				br.getInt(1); // marker
				info.progressive_frame = br.getInt(1) > 0 ? 0 : 1; // interlaced
			}

			info.displayWidth = info.frameWidth;
			info.displayHeight = info.frameHeight;
			// Wide pixels stretch the width and tall ones the height, rounded to nearest: 352 at
			// 12:11 gives (4224 + 5) / 11 = 384.
			if (info.aspect_ratio_info_num > 0 && info.aspect_ratio_info_den > 0)
			{
				if (info.aspect_ratio_info_num > info.aspect_ratio_info_den)
					info.displayWidth = (info.frameWidth * info.aspect_ratio_info_num + info.aspect_ratio_info_den / 2) / info.aspect_ratio_info_den;
				else if (info.aspect_ratio_info_den > info.aspect_ratio_info_num)
					info.displayHeight = (info.frameHeight * info.aspect_ratio_info_den + info.aspect_ratio_info_num / 2) / info.aspect_ratio_info_num;
			}
		}
		catch (Exception e)
		{
			WMSLoggerFactory.getLogger(MPEG4Utils.class).error("MPEG4Utils.decodeConfigBytes: " + e.toString(), e);
		}
		return info;
	}

	// the visual object sequence and video object layer headers, up to the first GOV or VOP
	public static byte[] extractCodecBytes(RTPPacket packet)
	{
		byte[] data = packet.getBytes(packet.getSize());
		if (data == null)
			return null;
		int vol = findVOL(data, 0, data.length);
		if (vol < 0)
			return null;
		// Starts at the sequence header when one comes before the layer header, otherwise at the
		// layer header itself.
		int start = vol;
		int vos = MPEG2Utils.findStartCode(data, 0, vol, START_CODE_VOS);
		if (vos >= 0)
			start = vos;
		int end = vol + 4;
		while ((end = MPEG2Utils.findStartCode(data, end, data.length)) >= 0)
		{
			int code = data[end + 3] & 0xff;
			if (code == START_CODE_VOP || code == START_CODE_GOV)
				break;
			end += 4;
		}
		if (end < 0)
			end = data.length;
		byte[] ret = new byte[end - start];
		System.arraycopy(data, start, ret, 0, ret.length);
		return ret;
	}

	public static boolean formatPacket(RTPPacket packet, byte[] codecConfig)
	{
		byte[] data = packet.getBytes(packet.getSize());
		if (data == null)
			return false;
		int vop = MPEG2Utils.findStartCode(data, 0, data.length, START_CODE_VOP);
		if (vop < 0 || vop + 4 >= data.length)
			return false;

		int frameType;
		// The top two bits after the VOP start code are the coding type: 0 (intra) becomes 1, 2
		// (bidirectional) becomes 3, and 1 or 3 become 2.
		switch (((data[vop + 4] & 0xff) >> 6) & 0x03)
		{
			case 0:
				frameType = 1;
				break;
			case 2:
				frameType = 3;
				break;
			default:
				frameType = 2;
				break;
		}
		packet.setFrameType(frameType);
		// An intra frame with no layer header ahead of its VOP gets the given configuration bytes
		// as its first fragment.
		if (frameType == 1 && codecConfig != null && findVOL(data, 0, vop) < 0)
			packet.addFragment(0, new PacketFragment(codecConfig, 0, codecConfig.length));
		return true;
	}
}
