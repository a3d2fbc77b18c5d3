/*
 * Holds the general and per-sub-layer profile, tier and level values. It packs the general ones
 * into the two forms that H265CodecConfigInfo.getCodecStr prints: a 32-bit compatibility mask and
 * six constraint bytes.
 */
package com.lanteza.wms.media.h265;

public class H265CodecConfigInfoProfileTierLevel
{
	public int general_profile_space = 0;
	public int general_tier_flag = 0;
	public int general_profile_idc = 0;
	public int[] general_profile_compatibility_flag = new int[32];
	public int general_progressive_source_flag = 0;
	public int general_interlaced_source_flag = 0;
	public int general_non_packed_constraint_flag = 0;
	public int general_frame_only_constraint_flag = 0;
	public long general_reserved_zero_44bits = 0;
	public int general_level_idc = 0;

	/**
	 * The sub-layer arrays are null by default; nothing in this class sizes or reads them.
	 */
	public int[] sub_layer_profile_present_flag = null;
	public int[] sub_layer_level_present_flag = null;
	public int[] reserved_zero_2bits = null;
	public int[] sub_layer_profile_space = null;
	public int[] sub_layer_tier_flag = null;
	public int[] sub_layer_profile_idc = null;
	public int[][] sub_layer_profile_compatibility_flag = null;
	public int[] sub_layer_progressive_source_flag = null;
	public int[] sub_layer_interlaced_source_flag = null;
	public int[] sub_layer_non_packed_constraint_flag = null;
	public int[] sub_layer_frame_only_constraint_flag = null;
	public long[] sub_layer_reserved_zero_44bits = null;
	public int[] sub_layer_level_idc = null;

	/**
	 * Any positive entry counts as set, and entry 0 lands in the top bit. For example, entries 1
	 * and 2 give 0x60000000. The array must hold at least 32 entries.
	 */
	public int getCompatibilityFlags()
	{
		int flags = 0;
		for (int i = 0; i < 32; i++)
		{
			if (general_profile_compatibility_flag[i] > 0)
				flags |= 1 << (31 - i);
		}
		return flags;
	}

	/**
	 * Builds a 48-bit value with the four source and constraint flags in bits 47 to 44, above the
	 * 44 reserved bits masked to size. It then emits the value as six bytes, high byte first. For
	 * example, only the progressive flag set gives 80 00 00 00 00 00.
	 */
	public byte[] getConstraintIndicatorFlags()
	{
		long bits = ((long)general_progressive_source_flag << 47) | ((long)general_interlaced_source_flag << 46)
				| ((long)general_non_packed_constraint_flag << 45) | ((long)general_frame_only_constraint_flag << 44)
				| (general_reserved_zero_44bits & 0xFFFFFFFFFFFL);
		byte[] ret = new byte[6];
		for (int i = 0; i < 6; i++)
			ret[i] = (byte)((bits >> (8 * (5 - i))) & 0xff);
		return ret;
	}
}
