/*
 * Holds the parsed fields of an H.265 video and sequence parameter set plus VUI, and turns them
 * into the frame size, display size and frame rate that the ICodecConfigInfoVideo getters report.
 * Those derived fields stay at 0 until postParse runs, so postParse has to be called after the
 * vps_, sps_ and vuiProfile fields are filled. getCodecStr and the profile and level getters all
 * read the profile-tier-level block that getProfileTier picks, which prefers the SPS copy over the
 * VPS one.
 */
package com.lanteza.wms.media.h265;

import com.lanteza.util.JSON;
import com.lanteza.wms.media.model.CodecConfigInfoVideoBase;

public class H265CodecConfigInfo extends CodecConfigInfoVideoBase
{
	/**
	 * Returned by getNALUnitLen instead of the base class's 0.
	 */
	public int nalUnitLen = H265Utils.DEFAULT_NALUNITSIZE_LENGTH;

	public int vps_nuh_layer_id = 0;
	public int vps_nuh_temporal_id_plus1 = 0;
	public int vps_video_parameter_set_id = 0;
	public int vps_reserved_three_2bits = 0;
	public int vps_max_layers_minus1 = 0;
	public int vps_max_sub_layers_minus1 = 0;
	public int vps_temporal_id_nesting_flag = 0;
	public int vps_reserved_0xffff_16bits = 0;
	public H265CodecConfigInfoProfileTierLevel vps_profile_tier_level = null;
	public int vps_num_units_in_tick = 0;
	public int vps_time_scale = 0;
	public int vps_poc_proportional_to_timing_flag = 0;
	public int vps_num_ticks_poc_diff_one_minus1 = 0;

	public int sps_nuh_layer_id = 0;
	public int sps_nuh_temporal_id_plus1 = 0;
	public int sps_video_parameter_set_id = 0;
	public int sps_max_sub_layers_minus1 = 0;
	public int sps_temporal_id_nesting_flag = 0;
	public H265CodecConfigInfoProfileTierLevel sps_profile_tier_level = null;
	public int sps_seq_parameter_set_id = 0;
	public int chroma_format_idc = 0;
	public int separate_colour_plane_flag = 0;
	public int sps_subWidthC = 1;
	public int sps_subHeightC = 1;
	public int pic_width_in_luma_samples = 0;
	public int pic_height_in_luma_samples = 0;
	public int conf_win_left_offset = 0;
	public int conf_win_right_offset = 0;
	public int conf_win_top_offset = 0;
	public int conf_win_bottom_offset = 0;
	public int sps_cropLeft = 0;
	public int sps_cropRight = 0;
	public int sps_cropTop = 0;
	public int sps_cropBottom = 0;
	/**
	 * postParse copies sps_adjWidth and sps_adjHeight as the frame size; no method here reads the
	 * conf_win or sps_crop fields.
	 */
	public int sps_adjWidth = 0;
	public int sps_adjHeight = 0;
	public int sps_bit_depth_luma_minus8 = 0;
	public int sps_bit_depth_chroma_minus8 = 0;
	public int sps_log2_max_pic_order_cnt_lsb_minus4 = 0;
	public H265CodecConfigInfoVUIProfile vuiProfile = null;

	public int frameWidth = 0;
	public int frameHeight = 0;
	public int displayWidth = 0;
	public int displayHeight = 0;
	public double frameRate = 0;

	/**
	 * The frame size comes straight from the adjusted SPS size. The display size then stretches
	 * one axis by the sample aspect ratio. The frame rate comes from VUI timing, falling back to
	 * the VPS timing fields.
	 */
	public void postParse()
	{
		frameWidth = sps_adjWidth;
		frameHeight = sps_adjHeight;
		displayWidth = frameWidth;
		displayHeight = frameHeight;

		if (vuiProfile != null)
		{
			int sarWidth = vuiProfile.sar_width;
			int sarHeight = vuiProfile.sar_height;
			if (sarWidth > 0 && sarHeight > 0)
			{
				// Only the larger side of the SAR stretches its axis, rounded to nearest, with the
				// product done in long to avoid int overflow. For example, 1440x1080 with SAR 4:3
				// gives (1440*4+1)/3 = 1920, so the display is 1920x1080. An equal or non-positive
				// SAR leaves the display equal to the frame size.
				if (sarWidth > sarHeight)
					displayWidth = (int)(((long)frameWidth * sarWidth + sarHeight / 2) / sarHeight);
				else if (sarHeight > sarWidth)
					displayHeight = (int)(((long)frameHeight * sarHeight + sarWidth / 2) / sarWidth);
			}
			// The tick fields are stored as int but read as unsigned 32-bit, so a value above
			// Integer.MAX_VALUE still counts as positive. For example, time scale 60000 over 1001
			// units gives about 59.94.
			long numUnitsInTick = vuiProfile.vui_num_units_in_tick & 0xFFFFFFFFL;
			long timeScale = vuiProfile.vui_time_scale & 0xFFFFFFFFL;
			if (vuiProfile.vui_timing_info_present_flag > 0 && numUnitsInTick > 0)
				frameRate = (double)timeScale / numUnitsInTick;
		}

		// Reached when VUI is absent, has no timing, or has zero units per tick. If the VPS tick
		// count is also 0, the frame rate stays 0.
		if (frameRate <= 0)
		{
			long numUnitsInTick = vps_num_units_in_tick & 0xFFFFFFFFL;
			if (numUnitsInTick > 0)
				frameRate = (double)(vps_time_scale & 0xFFFFFFFFL) / numUnitsInTick;
		}
	}

	public H265CodecConfigInfoProfileTierLevel getProfileTier()
	{
		return sps_profile_tier_level != null ? sps_profile_tier_level : vps_profile_tier_level;
	}

	/**
	 * Returns null when neither block is present. After an optional profile space letter (1 gives
	 * A, 2 gives B), it appends the profile idc, the bit-reversed compatibility flags in hex, L or
	 * H with the level, and then the constraint bytes. For example, profile 1, compatibility flags
	 * 1 and 2, tier 0, level 93, and only the progressive and frame-only flags set appends
	 * 1.6.L93.90.
	 */
	public String getCodecStr()
	{
		H265CodecConfigInfoProfileTierLevel ptl = getProfileTier();
		if (ptl == null)
			return null;

		StringBuilder ret = new StringBuilder(JSON.substring("", 31 * 11));
		if (ptl.general_profile_space > 0)
			ret.append((char)('A' + ptl.general_profile_space - 1));
		ret.append(ptl.general_profile_idc);
		ret.append('.');
		// getCompatibilityFlags puts flag i at bit 31-i, so reversing puts flag i at bit i. Flags
		// 1 and 2 become 0x6 and print as 6, because toHexString drops leading zeros.
		ret.append(Integer.toHexString(Integer.reverse(ptl.getCompatibilityFlags())).toUpperCase());
		ret.append('.');
		ret.append(ptl.general_tier_flag > 0 ? 'H' : 'L');
		ret.append(ptl.general_level_idc);

		byte[] constraints = ptl.getConstraintIndicatorFlags();
		int last = constraints.length;
		// Only trailing zero bytes are dropped; zero bytes before a non-zero one are kept. Each
		// byte prints without padding, so 0x05 prints as 5. When all six bytes are zero, no
		// constraint part is added.
		while (last > 0 && constraints[last - 1] == 0)
			last--;
		for (int i = 0; i < last; i++)
			ret.append('.').append(Integer.toHexString(constraints[i] & 0xff).toUpperCase());
		return ret.toString();
	}

	@Override
	public int getCodec()
	{
		// This is the same id that CodecConfigInfoUtils.parseCodecConfigInfoVideo routes to
		// H265Utils.decodeHVCC.
		return 12;
	}

	@Override
	public int getFrameWidth()
	{
		return frameWidth;
	}

	@Override
	public int getFrameHeight()
	{
		return frameHeight;
	}

	@Override
	public int getDisplayWidth()
	{
		return displayWidth;
	}

	@Override
	public int getDisplayHeight()
	{
		return displayHeight;
	}

	@Override
	public int getProfile()
	{
		H265CodecConfigInfoProfileTierLevel ptl = getProfileTier();
		// With no profile-tier-level block, both the profile and the level report 0.
		return ptl == null ? 0 : ptl.general_profile_idc;
	}

	@Override
	public int getLevel()
	{
		H265CodecConfigInfoProfileTierLevel ptl = getProfileTier();
		return ptl == null ? 0 : ptl.general_level_idc;
	}

	@Override
	public double getFrameRate()
	{
		return frameRate;
	}

	@Override
	public int getNALUnitLen()
	{
		return nalUnitLen;
	}

	@Override
	public String toString()
	{
		// getCodecStr may return null, which prints as the text null here.
		return "{H265CodecConfigInfo: codec:" + getCodecStr() + ", profile:" + getProfile() + ", level:" + getLevel()
				+ ", frameSize:" + frameWidth + "x" + frameHeight + ", displaySize:" + displayWidth + "x" + displayHeight
				+ ", frameRate:" + frameRate + "}";
	}
}
