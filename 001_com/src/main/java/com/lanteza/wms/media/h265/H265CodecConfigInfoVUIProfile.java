/*
 * Plain holder for VUI fields. H265CodecConfigInfo.postParse reads only sar_width and sar_height
 * for the display size and the three vui_ timing fields for the frame rate.
 */
package com.lanteza.wms.media.h265;

public class H265CodecConfigInfoVUIProfile
{
	public int aspect_ratio_info_present_flag = 0;
	public int aspect_ratio_idc = 0;
	/**
	 * Both must be positive for postParse to use them; if either is 0, the display size stays
	 * equal to the frame size.
	 */
	public int sar_width = 0;
	public int sar_height = 0;
	public int overscan_appropriate_flag = 0;
	public int video_signal_type_present_flag = 0;
	public int video_format = 0;
	public int video_full_range_flag = 0;
	public int colour_description_present_flag = 0;
	public int colour_primaries = 0;
	public int transfer_characteristics = 0;
	public int matrix_coeffs = 0;
	public int chroma_loc_info_present_flag = 0;
	public int chroma_sample_loc_type_top_field = 0;
	public int chroma_sample_loc_type_bottom_field = 0;
	public int neutral_chroma_indication_flag = 0;
	public int field_seq_flag = 0;
	public int frame_field_info_present_flag = 0;
	public int default_display_window_flag = 0;
	public int def_disp_win_left_offset = 0;
	public int def_disp_win_right_offset = 0;
	public int def_disp_win_top_offset = 0;
	public int def_disp_win_bottom_offset = 0;
	public int vui_timing_info_present_flag = 0;
	/**
	 * Stored as int, but postParse treats it as unsigned 32-bit, as it does vui_time_scale.
	 */
	public int vui_num_units_in_tick = 0;
	public int vui_time_scale = 0;
	public int vui_poc_proportional_to_timing_flag = 0;
}
