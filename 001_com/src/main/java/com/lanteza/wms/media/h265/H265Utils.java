/*
 * Parses and builds H.265 codec configuration, and scans length-prefixed H.265 frames. decodeHVCC
 * walks the parameter-set arrays of an HVCC record; each VPS or SPS payload is unescaped with
 * H264Utils.nalUnescape and read bit by bit by decodeVPS or decodeSPS into one shared
 * H265CodecConfigInfo, and both call decodeProfileTierLevel. codecConfigInfoToHVCC runs the other
 * way: it decodes the raw VPS and SPS of an RTPPacketCodecConfigInfo only to take profile, chroma
 * and bit-depth values, then writes a new HVCC record around the original NAL bytes. The frame
 * helpers step through NAL units that each start with an nalUnitLen-byte length prefix, reading
 * the 6-bit type from the first header byte.
 */
package com.lanteza.wms.media.h265;

import com.lanteza.util.Base64;
import com.lanteza.util.BitReader;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.IPacketFragment;
import com.lanteza.util.JSON;
import com.lanteza.util.PacketFragment;
import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.h264.H264Utils;
import com.lanteza.wms.rtp.depacketizer.RTPPacketCodecConfigInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods and constants, so each call works only on its arguments and on the
 * objects it creates and returns.
 */
public class H265Utils
{
	/**
	 * Class token passed to WMSLoggerFactory.getLogger when the parse methods log a caught
	 * exception.
	 */
	public static final Class<H265Utils> CLASS = H265Utils.class; 
	public static final String CLASSNAME = "";
	
    /**
     * aspect_ratio_idc value that makes decodeSPS read explicit 16-bit sar_width and sar_height
     * instead of taking them from the H264Utils.pixel_aspect table.
     */
    public static final int EXTENDED_SAR = 255;
    /**
     * Prefix size used by the overloads that take no nalUnitLen. It equals the value 3 + 1 that
     * codecConfigInfoToHVCC writes into the low two bits of header byte 21.
     */
    public static final int DEFAULT_NALUNITSIZE_LENGTH = 4;
	/**
	 * Count of fixed bytes before the numOfArrays byte in an HVCC record. decodeHVCC and
	 * breakApartHVCC start reading at this offset, and the writer fills exactly these bytes.
	 */
	public static final int HVCC_HEADER_SIZE = 22;

	public static final String CODEC_ID_STR = "";
	public static final String CODEC_ID_STR_ALT = "";
	
	public static final String CODEC_DATA_ID_STR = "";
	
	/**
	 * Values of the 6-bit nal_unit_type field. The frame helpers get it as (firstHeaderByte >> 1)
	 * & 0x3f, and the HVCC code gets it as arrayTypeByte & 0x3f.
	 */
	public static final int NAL_TYPE_SLICE_ORD_0 = 0;
	public static final int NAL_TYPE_SLICE_ORD_1 = 1;
	public static final int NAL_TYPE_SLICE_TSA_2 = 2;
	public static final int NAL_TYPE_SLICE_TSA_3 = 3;
	public static final int NAL_TYPE_SLICE_STSA_4 = 4;
	public static final int NAL_TYPE_SLICE_STSA_5 = 5;
	public static final int NAL_TYPE_SLICE_RADL_6 = 6;
	public static final int NAL_TYPE_SLICE_RADL_7 = 7;
	public static final int NAL_TYPE_SLICE_RASL_8 = 8;
	public static final int NAL_TYPE_SLICE_RASL_9 = 9;
	public static final int NAL_TYPE_SLICE_BLA_16 = 16;
	public static final int NAL_TYPE_SLICE_BLA_17 = 17;
	public static final int NAL_TYPE_SLICE_BLA_18 = 18;
	public static final int NAL_TYPE_SLICE_IDR_19 = 19;
	public static final int NAL_TYPE_SLICE_IDR_20 = 20;
	public static final int NAL_TYPE_SLICE_CRA = 21;
	public static final int NAL_TYPE_SLICE_VPS = 32;
	public static final int NAL_TYPE_SLICE_SPS = 33;
	public static final int NAL_TYPE_SLICE_PPS = 34;
	public static final int NAL_TYPE_SLICE_AUD = 35;
	public static final int NAL_TYPE_SLICE_EOS = 36;
	public static final int NAL_TYPE_SLICE_EOB = 37;
	public static final int NAL_TYPE_SLICE_FILLER = 38;
	public static final int NAL_TYPE_SLICE_SEI_39 = 39;
	public static final int NAL_TYPE_SLICE_SEI_40 = 40;
	
	/**
	 * Reads profile_tier_level from the current reader position and returns a new object; the info
	 * argument is not read. The general part always takes 2+1+5+32+4+44+8 = 96 bits. When
	 * sps_max_sub_layers_minus1 is 0, no sub-layer arrays are created and they stay null, so
	 * callers must check before indexing them.
	 */
	public static H265CodecConfigInfoProfileTierLevel decodeProfileTierLevel(H265CodecConfigInfo info, BitReader br, int sps_max_sub_layers_minus1)
	{
		H265CodecConfigInfoProfileTierLevel ptl = new H265CodecConfigInfoProfileTierLevel();
		
		ptl.general_profile_space = br.getInt(2);
		ptl.general_tier_flag = br.getInt(1);
		ptl.general_profile_idc = br.getInt(5);

		// Each of the 32 compatibility bits goes into its own array slot.
		// ptl.getCompatibilityFlags later packs them into one int for the HVCC writer.
		for (int i=0; i<32; i++){
			ptl.general_profile_compatibility_flag[i] = br.getInt(1); // 4 byte
		}
				    
		ptl.general_progressive_source_flag = br.getInt(1);
		ptl.general_interlaced_source_flag = br.getInt(1);
		ptl.general_non_packed_constraint_flag = br.getInt(1);
		ptl.general_frame_only_constraint_flag = br.getInt(1);
		
		// The 44 bits go through getLong because they do not fit in an int.
		ptl.general_reserved_zero_44bits = br.getLong(44);
		 
		ptl.general_level_idc = br.getInt(8);
		
		// Profile and level present flags are read in pairs, one pair per sub-layer below the
		// highest. For example, minus1 = 2 reads 4 bits here.
		if (sps_max_sub_layers_minus1 > 0)
		{
		    ptl.sub_layer_profile_present_flag = new int[sps_max_sub_layers_minus1];
		    ptl.sub_layer_level_present_flag = new int[sps_max_sub_layers_minus1];
 			// sub_layer_profile_present_flag[ i ]
			// sub_layer_level_present_flag[ i ]	
		    for(int i = 0; i < sps_max_sub_layers_minus1; i++){
		        ptl.sub_layer_profile_present_flag[i] = br.getInt(1);
		        ptl.sub_layer_level_present_flag[i] = br.getInt(1);
		    }
		}
	  
		// The reserved pairs pad the flag section to 8 pairs. With minus1 = 2 the loop runs i =
		// 2..7, which is 6 pairs or 12 bits, so the total is 4 + 12 = 16 bits. The array has size
		// 8 and its slots below minus1 stay 0.
		if (sps_max_sub_layers_minus1 > 0){
			ptl.reserved_zero_2bits = new int[8];
		    for (int i = sps_max_sub_layers_minus1; i < 8; i++){
		    	ptl.reserved_zero_2bits[i] = br.getInt(2);
		    }
		}
		
		if(sps_max_sub_layers_minus1 > 0)
		{
			ptl.sub_layer_profile_space = new int[sps_max_sub_layers_minus1];
			ptl.sub_layer_tier_flag = new int[sps_max_sub_layers_minus1];
			ptl.sub_layer_profile_idc = new int[sps_max_sub_layers_minus1];
			ptl.sub_layer_profile_compatibility_flag = new int[sps_max_sub_layers_minus1][];
			ptl.sub_layer_progressive_source_flag = new int[sps_max_sub_layers_minus1];
			ptl.sub_layer_interlaced_source_flag = new int[sps_max_sub_layers_minus1];
			ptl.sub_layer_non_packed_constraint_flag = new int[sps_max_sub_layers_minus1];
			ptl.sub_layer_frame_only_constraint_flag = new int[sps_max_sub_layers_minus1];
			ptl.sub_layer_reserved_zero_44bits = new long[sps_max_sub_layers_minus1];
			ptl.sub_layer_level_idc = new int[sps_max_sub_layers_minus1];
			
			// Per-sub-layer fields are read only when the matching flag from the first loop is
			// set. Skipped slots keep their default 0, and a compatibility row stays null, so the
			// arrays stay indexed by sub-layer even when some entries are absent.
			for (int i = 0; i < sps_max_sub_layers_minus1; i++){
		    	
				if(ptl.sub_layer_profile_present_flag[i] > 0)
				{
					
					// sub_layer_profile_space[ i ]
					ptl.sub_layer_profile_space[i] = br.getInt(2);
							
					// sub_layer_tier_flag[ i ]
					ptl.sub_layer_tier_flag[i] = br.getInt(1);
				  	
					// sub_layer_profile_idc[ i ]
					ptl.sub_layer_profile_idc[i] = br.getInt(5);
				   	
					// sub_layer_profile_compatibility_flag[ i ][j]
					ptl.sub_layer_profile_compatibility_flag[i] = new int[32];
					for(int j=0; j<32; ++j)
					{
						ptl.sub_layer_profile_compatibility_flag[i][j] = br.getInt(1);
					}
					
					// sub_layer_progressive_source_flag[ i ]
					ptl.sub_layer_progressive_source_flag[i] = br.getInt(1);
					// sub_layer_interlaced_source_flag[ i ]
					ptl.sub_layer_interlaced_source_flag[i] = br.getInt(1);
					// sub_layer_non_packed_constraint_flag[ i ]
					ptl.sub_layer_non_packed_constraint_flag[i] = br.getInt(1);
					// sub_layer_frame_only_constraint_flag[ i ]
					ptl.sub_layer_frame_only_constraint_flag[i] = br.getInt(1);
				    	
					// sub_layer_reserved_zero_44bits[ i ]
					ptl.sub_layer_reserved_zero_44bits[i] = br.getLong(44);
				}
				// Level is gated by its own flag, independent of the profile flag. A sub-layer can
				// therefore have a level_idc with no profile fields.
				if(ptl.sub_layer_level_present_flag[i] > 0)
				{
					// sub_layer_level_idc[ i ]
					ptl.sub_layer_level_idc[i] = br.getInt(8); 
				}			    	
			}		   
		}
		return ptl;
	}

	/**
	 * Fills info from one unescaped SPS NAL, starting at the NAL header. Fields are read strictly
	 * in bitstream order, and many syntax elements are read only to move the reader past them. Any
	 * exception, including the range check below, is caught and logged, so info keeps whatever was
	 * set before the failure, and the caller gets no error signal.
	 */
	public static void decodeSPS(H265CodecConfigInfo info, BitReader br)
	{
		try	{
			// skip() runs before the 6-bit nal_unit_type, the 6-bit layer id and the 3-bit
			// temporal id, so the header fields are consumed in the order of the H.265 NAL unit
			// header.
			br.skip();
			
			br.getInt(6); // nal_unit_type
			
			// The layer and temporal ids stored here are NAL header fields, not SPS payload
			// fields.
			info.sps_nuh_layer_id = br.getInt(6);
			info.sps_nuh_temporal_id_plus1 = br.getInt(3);		
			info.sps_video_parameter_set_id = br.getInt(4);
			info.sps_max_sub_layers_minus1 = br.getInt(3);
			info.sps_temporal_id_nesting_flag = br.getInt(1);
		    
			// The SPS passes its own sub-layer count, so the sub-layer part of profile_tier_level
			// is sized by this SPS rather than by the VPS.
			info.sps_profile_tier_level = decodeProfileTierLevel(info, br, info.sps_max_sub_layers_minus1);

		    info.sps_seq_parameter_set_id = br.readExpGolomb();
		    info.chroma_format_idc = br.readExpGolomb();
		    // separate_colour_plane_flag is present only for 4:4:4 (chroma_format_idc 3), so
		    // reading it for other formats would misalign every later field.
		    if(info.chroma_format_idc == 3) info.separate_colour_plane_flag = br.getInt(1);

		    // Maps chroma_format_idc to the horizontal and vertical chroma subsampling factors
		    // used to scale the conformance window. Values above 3 leave the factors unchanged.
		    switch(info.chroma_format_idc) {
		    	case 0:
		    		info.sps_subWidthC = 1;
		    		info.sps_subHeightC = 1;
		    		break;
		    	case 1:
		    		info.sps_subWidthC = 2;
		    		info.sps_subHeightC = 2;
		    		break;
		    	case 2:
		    		info.sps_subWidthC = 2;
		    		info.sps_subHeightC = 1;
		    		break;
		    	case 3:
		    		info.sps_subWidthC = 1;
		    		info.sps_subHeightC = 1;
		    		break;
		    	default:
		    		break;
		    }

		    // Coded picture size in luma samples, before cropping.
		    info.pic_width_in_luma_samples = br.readExpGolomb();
		    info.pic_height_in_luma_samples = br.readExpGolomb();

		    // conformance_window_flag. When clear, the conf_win fields keep whatever value they
		    // already hold, and the crop below is computed from those.
		    if (br.getInt(1) > 0) {
		    	 int conformance_window_left_offset = br.readExpGolomb();
		    	 int conformance_window_right_offset = br.readExpGolomb();
		    	 int conformance_window_top_offset = br.readExpGolomb();
		    	 int conformance_window_bottom_offset = br.readExpGolomb();
		        
		    	 info.conf_win_left_offset = conformance_window_left_offset;
		    	 info.conf_win_right_offset = conformance_window_right_offset;
		    	 info.conf_win_top_offset = conformance_window_top_offset;
		    	 info.conf_win_bottom_offset = conformance_window_bottom_offset;
		    }
		    
		    // Conformance offsets are in chroma units, so each is multiplied by the subsampling
		    // factor. For example, 4:2:0 with bottom offset 4 gives cropBottom 8, and a coded
		    // height of 1088 becomes sps_adjHeight 1080.
		    info.sps_cropLeft = info.conf_win_left_offset * info.sps_subWidthC;
		    info.sps_cropRight =  info.conf_win_right_offset * info.sps_subWidthC;
		    info.sps_cropTop  =  info.conf_win_top_offset * info.sps_subHeightC;
		    info.sps_cropBottom =  info.conf_win_bottom_offset * info.sps_subHeightC;

		    info.sps_adjWidth = info.pic_width_in_luma_samples - (info.sps_cropLeft + info.sps_cropRight);
		    info.sps_adjHeight = info.pic_height_in_luma_samples - (info.sps_cropTop + info.sps_cropBottom);

		    info.sps_bit_depth_luma_minus8 = br.readExpGolomb();
		    info.sps_bit_depth_chroma_minus8 = br.readExpGolomb();
		    info.sps_log2_max_pic_order_cnt_lsb_minus4 = br.readExpGolomb();
		    
		    int sps_max_sub_layers_minus1;
		    // sps_sub_layer_ordering_info_present_flag. When set, the local start becomes 0 and
		    // the loop reads three values for every sub-layer. When clear, it starts at the
		    // highest index, so only one triple is read. For example, minus1 = 2 reads 9 or 3
		    // values.
		    if (br.getInt(1) > 0) {
		      sps_max_sub_layers_minus1 = 0;
		    }
		    else {
		    	sps_max_sub_layers_minus1 = info.sps_max_sub_layers_minus1;
		    }
		    for (int i  = sps_max_sub_layers_minus1; i<=info.sps_max_sub_layers_minus1; ++i) {
		    	br.readExpGolomb(); // sps_max_dec_pic_buffering
		    	br.readExpGolomb(); // sps_max_num_reorder_pics
		    	br.readExpGolomb(); // sps_max_latency_increase
		    }
		    
		    br.readExpGolomb(); // log2_min_luma_coding_block_size_minus3
		    br.readExpGolomb(); // log2_diff_max_min_luma_coding_block_size
		    br.readExpGolomb(); // log2_min_transform_block_size_minus2
		    br.readExpGolomb(); // log2_diff_max_min_transform_block_size
		    br.readExpGolomb(); // max_transform_hierarchy_depth_inter
		    br.readExpGolomb(); // max_transform_hierarchy_depth_intra
		    // scaling_list_enabled_flag, then sps_scaling_list_data_present_flag. The && stops the
		    // second bit from being read when the first is 0, which matches the bitstream, where
		    // the second flag exists only if the first is set.
		    if (br.getInt(1) > 0 && br.getInt(1) > 0){
		    	for (int sizeId = 0; sizeId < 4; sizeId++) {
		    		// Size ids 0 to 2 have 6 matrices and size id 3 has 2, giving 6+6+6+2 = 20
		    		// scaling lists to walk.
		    		for (int matrixId = 0; matrixId < ((sizeId==3) ? 2 : 6); matrixId++) {
		    			boolean scaling_list_pred_mode_flag = br.getInt(1) > 0;
		    			if (!scaling_list_pred_mode_flag) {
		    				br.readExpGolomb(); // scaling_list_pred_matrix_id_delta
		    			} else {
		    				// Coefficients per list: size id 0 gives 1<<4 = 16, size id 1 gives
		    				// 1<<6 = 64, and larger ids are capped at 64 by Math.min.
		    				int coefNum = Math.min(64, (1 << (4 + (sizeId << 1))));
		    				if (sizeId > 1) {
		    					// Only 16x16 and 32x32 lists (size id 2 and 3) carry a separate DC
		    					// coefficient before the deltas.
		    					br.readExpGolombSigned(); // scaling_list_dc_coef_minus8
		    				}
		    				for(int i = 0; i < coefNum; i++) {
		    					br.readExpGolombSigned(); // scaling_list_delta_coef
		    				}
		    			}
		    		}
		    	}
		    }
		    
		    // amp_enabled_flag
		    br.getInt(1);	    
		    // sample_adaptive_offset_enabled_flag
		    br.getInt(1);
		    // pcm_enabled_flag
		    if (br.getInt(1) > 0) {
		    	// These four fields exist only when pcm_enabled_flag is set, so they are read only
		    	// inside this branch.
		    	br.getInt(4); // pcm_sample_bit_depth_luma_minus1
		    	br.getInt(4); // pcm_sample_bit_depth_chroma_minus1
		  	    
		    	br.readExpGolomb(); // log2_min_pcm_luma_coding_block_size_minus3
		    	br.readExpGolomb(); // log2_diff_max_min_pcm_luma_coding_block_size
		  	    // pcm_loop_filter_disabled_flag
		    	br.getInt(1);
		    }
		    
		    // num_short_term_ref_pic_sets sizes the NumDeltaPocs array below, so it is bounded
		    // before the allocation. A value outside 0..64 throws, and the outer catch logs it and
		    // ends the parse.
		    int num_short_term_ref_pic_sets = br.readExpGolomb();
		    if (num_short_term_ref_pic_sets < 0 || num_short_term_ref_pic_sets > 64)
		    	throw new IllegalArgumentException("num_short_term_ref_pic_sets out of range: " + num_short_term_ref_pic_sets);

		    // NumDeltaPocs[i] records how many delta POCs set i holds, because an inter-predicted
		    // set needs the count of the set it references to know how many flag pairs to read.
		    if (num_short_term_ref_pic_sets > 0) {
		      int[] NumDeltaPocs = new int[num_short_term_ref_pic_sets];
		      for (int i = 0; i < num_short_term_ref_pic_sets; ++i)
		      {
		        int inter_ref_pic_set_prediction_flag = 0;
		        // Set 0 never carries the prediction flag, so it is always coded explicitly.
		        if (i > 0){
		          inter_ref_pic_set_prediction_flag = br.getInt(1);
		        }
		        if (inter_ref_pic_set_prediction_flag > 0)
		        {
		          int delta_idx_minus1 = 0;
		          if (i == num_short_term_ref_pic_sets)
		            delta_idx_minus1 = br.readExpGolomb();
		          br.getInt(1); // delta_rps_sign
		          br.readExpGolomb(); // abs_delta_rps_minus1
		          // delta_idx_minus1 stays 0 for every index the loop reaches, so each predicted
		          // set references the one just before it, which has already filled its
		          // NumDeltaPocs entry.
		          int refRpsIdx = i - (delta_idx_minus1 + 1);
		         
		          // Reads NumDeltaPocs[ref] + 1 entries. use_delta_flag defaults to 1 and is read
		          // only when used_by_curr_pic_flag is 0. Every entry whose use_delta_flag is 1
		          // adds one to this set's count. For example, a reference count of 2 reads 3
		          // entries.
		          for (int j = 0; j <= NumDeltaPocs[refRpsIdx]; ++j){
		        	  int used_by_curr_pic_flag = br.getInt(1);
		        	  int use_delta_flag = 1;
		        	  if (used_by_curr_pic_flag == 0)
		        		  use_delta_flag = br.getInt(1);
		        	  if (use_delta_flag > 0)
		        		  NumDeltaPocs[i]++;
		          }
		        }
		        else
		        {
		          // An explicit set lists negative and then positive deltas, each as an exp-Golomb
		          // delta followed by a used flag, and its count is their sum.
		          int num_negative_pics = br.readExpGolomb();
		          int num_positive_pics = br.readExpGolomb();
		          NumDeltaPocs[i] = num_negative_pics + num_positive_pics;
		          for (int j = 0; j < num_negative_pics; ++j)
		          {
		            br.readExpGolomb(); // delta_poc_s0_minus1
		            br.getInt(1); // used_by_curr_pic_s0_flag
		          }
		          for (int j = 0; j < num_positive_pics; ++j)
		          {
		            br.readExpGolomb(); // delta_poc_s1_minus1
		            br.getInt(1); // used_by_curr_pic_s1_flag
		          }
		        }
		      }
		    }

		    // long_term_ref_pics_present_flag gates the list of long-term POC entries. Each entry
		    // is read as exp-Golomb here.
		    if (br.getInt(1) > 0) {
		      int num_long_term_ref_pics_sps = br.readExpGolomb();
		      for (int j = 0; j < num_long_term_ref_pics_sps; ++j)
		      {
		        br.readExpGolomb(); // lt_ref_pic_poc_lsb_sps
		        br.getInt(1); // used_by_curr_pic_lt_sps_flag
		      }
		    }
		    
		    br.getInt(1); // sps_temporal_mvp_enabled_flag
		    br.getInt(1); // sps_strong_intra_smoothing_enable_flag
		    
		    // vui_parameters_present_flag
		    if (br.getInt(1) > 0)
		    {
		    	// A VUI object is created only when VUI is present, so info.vuiProfile stays as it
		    	// was when the flag is 0.
		    	info.vuiProfile = new H265CodecConfigInfoVUIProfile();
		    	
		    	// aspect_ratio_info_present_flag
		    	info.vuiProfile.aspect_ratio_info_present_flag = br.getInt(1);
		    	// aspect_ratio_idc 255 carries explicit sizes. Any other idc inside the
		    	// H264Utils.pixel_aspect table takes its pair from there. An idc beyond the table
		    	// leaves sar_width and sar_height unset.
		    	if(info.vuiProfile.aspect_ratio_info_present_flag > 0)
		    	{
		        	// aspect_ratio_idc
		    		info.vuiProfile.aspect_ratio_idc = br.getInt(8);
		        	if (info.vuiProfile.aspect_ratio_idc == EXTENDED_SAR){
		          		// sar_width
		          		info.vuiProfile.sar_width = br.getInt(16);
		          		// sar_height
		          		info.vuiProfile.sar_height = br.getInt(16);
		        	} else if (info.vuiProfile.aspect_ratio_idc >= 0 && info.vuiProfile.aspect_ratio_idc < H264Utils.pixel_aspect.length) {
		          		info.vuiProfile.sar_width = H264Utils.pixel_aspect[info.vuiProfile.aspect_ratio_idc][0];
		          		info.vuiProfile.sar_height = H264Utils.pixel_aspect[info.vuiProfile.aspect_ratio_idc][1];
		          	}
		        }
		    	
		    	// aspect_ratio_info_present_flag
		    	info.vuiProfile.aspect_ratio_info_present_flag = br.getInt(1);
		    	if (info.vuiProfile.aspect_ratio_info_present_flag > 0){
		          // overscan_appropriate_flag
		    		info.vuiProfile.overscan_appropriate_flag = br.getInt(1);
		        }
		    	
		    	// video_signal_type_present_flag
		    	info.vuiProfile.video_signal_type_present_flag = br.getInt(1);
		        // Format and range are read only with video_signal_type_present_flag, and the
		        // three 8-bit colour fields only when colour_description_present_flag is also set.
		        if (info.vuiProfile.video_signal_type_present_flag > 0)
		        {
		        	// video_format
		        	info.vuiProfile.video_format = br.getInt(3);
		          	// video_full_range_flag
		        	info.vuiProfile.video_full_range_flag = br.getInt(1);
		        	// colour_description_present_flag
		        	info.vuiProfile.colour_description_present_flag = br.getInt(1);
		        	if (info.vuiProfile.colour_description_present_flag > 0)
		        	{
		            	// colour_primaries
		        		info.vuiProfile.colour_primaries = br.getInt(8);
		            	// transfer_characteristics
		        		info.vuiProfile.transfer_characteristics = br.getInt(8);
		            	// matrix_coeffs
		        		info.vuiProfile.matrix_coeffs = br.getInt(8);
		          	}
		        }

		        // chroma_loc_info_present_flag
		        info.vuiProfile.chroma_loc_info_present_flag = br.getInt(1);
		        // Both chroma location types are exp-Golomb values read only under
		        // chroma_loc_info_present_flag.
		        if (info.vuiProfile.chroma_loc_info_present_flag > 0){
		          	// chroma_sample_loc_type_top_field
		        	info.vuiProfile.chroma_sample_loc_type_top_field = br.readExpGolomb();
		          	// chroma_sample_loc_type_bottom_field
		        	info.vuiProfile.chroma_sample_loc_type_bottom_field = br.readExpGolomb();
		        }
		        
		        // neutral_chroma_indication_flag
		        info.vuiProfile.neutral_chroma_indication_flag = br.getInt(1);
		        
		        // field_seq_flag
		        info.vuiProfile.field_seq_flag = br.getInt(1);
		        
		        // frame_field_info_present_flag
		        info.vuiProfile.frame_field_info_present_flag = br.getInt(1);
		        
		        // default_display_window_flag
		        info.vuiProfile.default_display_window_flag = br.getInt(1);
		        // Default display window offsets are stored as read and are not scaled, unlike the
		        // conformance window above.
		        if (info.vuiProfile.default_display_window_flag > 0){
		        	// def_disp_win_left_offset
		        	info.vuiProfile.def_disp_win_left_offset = br.readExpGolomb();
		        	// def_disp_win_right_offset
		        	info.vuiProfile.def_disp_win_right_offset = br.readExpGolomb();
		        	// def_disp_win_top_offset
		        	info.vuiProfile.def_disp_win_top_offset = br.readExpGolomb();
		        	// def_disp_win_bottom_offset
		        	info.vuiProfile.def_disp_win_bottom_offset = br.readExpGolomb();
		        }
		        
		        // vui_timing_info_present_flag
		        info.vuiProfile.vui_timing_info_present_flag = br.getInt(1);
		        // Timing values are 32-bit fields read only when vui_timing_info_present_flag is
		        // set. Reading stops after vui_poc_proportional_to_timing_flag, so later VUI
		        // fields are not parsed.
		        if (info.vuiProfile.vui_timing_info_present_flag > 0){
		          // vui_num_units_in_tick
		        	info.vuiProfile.vui_num_units_in_tick = br.getInt(32);
		          // vui_time_scale
		        	info.vuiProfile.vui_time_scale = br.getInt(32);
		          // vui_poc_proportional_to_timing_flag
		        	info.vuiProfile.vui_poc_proportional_to_timing_flag = br.getInt(1);
		        }
		}
		    
		} catch(Exception e) {
			// Any failure during the SPS parse lands here. It is logged with the exception, and
			// info keeps the fields filled so far.
			WMSLoggerFactory.getLogger(CLASS).error(Base64.equals(-47 - 21, ""), e);
		}
	}	
	
	/**
	 * Fills the vps_ fields of info from one unescaped VPS NAL, using the same header handling,
	 * profile_tier_level reader and catch-and-log pattern as decodeSPS. Layer-set flags and
	 * ordering info are read only to move the reader past them.
	 */
	public static void decodeVPS(H265CodecConfigInfo info, BitReader br)
	{
		try	{
			// Same header sequence as decodeSPS: skip(), then the 6-bit nal_unit_type, the 6-bit
			// layer id and the 3-bit temporal id.
			br.skip();

			br.getInt(6); // nal_unit_type

			// Fixed-width VPS fields take 4+2+6+3+1+16 = 32 bits, so profile_tier_level starts on
			// a byte boundary after the 2-byte NAL header.
			info.vps_nuh_layer_id 								= br.getInt(6);				//u(6)
			info.vps_nuh_temporal_id_plus1 			= br.getInt(3);				//u(3)
			info.vps_video_parameter_set_id   	= br.getInt(4);				//u(4)
			info.vps_reserved_three_2bits				= br.getInt(2);				//u(2) // reserved
			info.vps_max_layers_minus1          = br.getInt(6);				//u(6)
			info.vps_max_sub_layers_minus1      = br.getInt(3);				//u(3)
			info.vps_temporal_id_nesting_flag   = br.getInt(1);				//u(1)
			info.vps_reserved_0xffff_16bits     = br.getInt(16);      //u(16) // reserved ffff
		    
			// Profile_tier_level is sized by the VPS sub-layer count. Its result is stored
			// separately from the SPS copy.
			info.vps_profile_tier_level = decodeProfileTierLevel(info, br, info.vps_max_sub_layers_minus1);
		    
			int vps_max_sub_layers_minus1;
			// vps_sub_layer_ordering_info_present_flag works as in decodeSPS: when set, a triple
			// is read for every sub-layer, otherwise only for the highest.
			if (br.getInt(1) > 0) {
				vps_max_sub_layers_minus1 = 0;
			} else {
				vps_max_sub_layers_minus1 = info.vps_max_sub_layers_minus1;
			}
			for (int i  = vps_max_sub_layers_minus1; i<=info.vps_max_sub_layers_minus1; i++) {
				br.readExpGolomb(); // vps_max_dec_pic_buffering
				br.readExpGolomb(); // vps_max_num_reorder_pics
				br.readExpGolomb(); // vps_max_latency_increase
			}
			// Each layer set after set 0 has vps_max_layer_id + 1 inclusion flags. For example,
			// max id 0 with 2 sets reads 1 bit.
			int vps_max_layer_id = br.getInt(6);
			int vps_num_layer_sets_minus1 = br.readExpGolomb();
	    	for (int i = 1; i <= vps_num_layer_sets_minus1; i++)
	        	for (int j =0; j <= vps_max_layer_id; j++)
	          		br.getInt(1); // vps_layer_id_included_flag[i][j]

	    
			// vps_timing_info_present_flag
			if(br.getInt(1) > 0 )
			{		
				// vps_num_units_in_tick
	    		info.vps_num_units_in_tick =  br.getInt(32);
			
				// vps_time_scale
	    		info.vps_time_scale = br.getInt(32);
			
				// vps_poc_proportional_to_timing_flag
	    		info.vps_poc_proportional_to_timing_flag = br.getInt(1);
			
				// vps_num_ticks_poc_diff_one_minus1 is present only when POC is proportional to
				// timing. Parsing of the VPS ends after it.
				if(info.vps_poc_proportional_to_timing_flag > 0)
	    		{
					info.vps_num_ticks_poc_diff_one_minus1 = br.readExpGolomb();
	    		}    	    
			
			}
		} catch(Exception e) {
			// Parse failures are logged with the exception. The fields of info set so far remain.
			WMSLoggerFactory.getLogger(H265Utils.CLASS).error(JSON.substring("", 13 + 63), e);
		}
	}
	
	/**
	 * Parses a whole array as one HVCC record.
	 */
	public static H265CodecConfigInfo decodeHVCC(byte[] src) {
		return decodeHVCC(src, 0, src.length);
	}
	
	/**
	 * Parses from pos to the end of the array.
	 */
	public static H265CodecConfigInfo decodeHVCC(byte[] src, int pos) {
		return decodeHVCC(src, pos, src.length-pos);
	}
	
	/**
	 * Always returns a new info object, even for a short or bad record. Fields that were not
	 * parsed keep their initial values, and postParse still runs unless an exception interrupts
	 * it. All offsets are relative to pos and all bounds checks are against len.
	 */
	public static H265CodecConfigInfo decodeHVCC(byte[] src, int pos, int len)
	{
		H265CodecConfigInfo info = new H265CodecConfigInfo();
		
		try	{
		
		// Parsing starts at the numOfArrays byte right after the 22-byte fixed header.
		int offs = HVCC_HEADER_SIZE;
		// Needs the numOfArrays byte and at least one more byte after it. A shorter record skips
		// straight to postParse.
		if (offs+1 < len)
		{
			// nal unit size
			int nalUnitLenMinus = src[pos+(offs-1)] & 0x03;
			// The low two bits of the last header byte hold the prefix size minus one. For
			// example, a value of 3 gives nalUnitLen 4.
			info.nalUnitLen = nalUnitLenMinus+1;
		
			// numofarrays
			int numOfArrays = src[pos+offs];
			// numOfArrays is a signed byte, so a value above 127 reads as negative and no arrays
			// are parsed.
			offs++;
		
			// Each array header is 1 type byte and a 2-byte NAL count. The offs+3 test stops
			// before a header that would run past len.
			for (int i = 0; i<numOfArrays && offs+3 < len; i++)
			{
				// The type byte also carries flag bits such as array completeness, so only its low
				// 6 bits are used as the NAL type in the switch below.
				int nalType = src[pos + offs];
				offs++;

				// Each NAL in the array follows as a 2-byte length and then its payload.
				int nalCount = BufferUtils.byteArrayToInt(src, pos + offs, 2);
				offs += 2;

				for (int n = 0; n<nalCount && offs+2 < len; n++)
				{
					int nalLen = BufferUtils.byteArrayToInt(src, pos + offs, 2);
					offs += 2;
					
					// A NAL whose length would run past len ends this array's loop, and the outer
					// loop goes on to the next array header.
					if (offs+nalLen > len)
						break;

					// For example, an array type byte of 0xA0 gives 0xA0 & 0x3f = 32, a VPS. Only
					// VPS and SPS are decoded. PPS and any other type are stepped over by their
					// length.
					switch(nalType & 0x3f)
					{
					case NAL_TYPE_SLICE_VPS:
						{
						// The payload is unescaped into a new buffer before bit reading, so the
						// reader sees the raw parameter-set bits.
						byte[] vpsSrc = H264Utils.nalUnescape(src, pos+offs, nalLen);
						BitReader br = new BitReader(vpsSrc, 0, vpsSrc.length);
						decodeVPS(info, br);				
						}
						break;
					case NAL_TYPE_SLICE_SPS:
						{
						byte[] spsSrc = H264Utils.nalUnescape(src, pos+offs, nalLen);
						BitReader br = new BitReader(spsSrc, 0, spsSrc.length);
						decodeSPS(info, br);				
						}
						break;
					case NAL_TYPE_SLICE_PPS:
						break;
					}
					// Advances past the payload whatever the type, so the next length is read from
					// the right place.
					offs += nalLen;
				}
			}
		}
		
		// Runs after all arrays so it sees every VPS and SPS field set above.
		info.postParse();
		
		} catch(Exception e) {
			WMSLoggerFactory.getLogger(CLASS).error(JSON.substring("", 7 + 52), e);
		}
		// Returned even after a logged failure.
		return info;
	}
	
	/**
	 * Splits an HVCC record into copies of its VPS, SPS and PPS NAL units, keeping their order.
	 * Each payload is copied into its own array, so the parts do not share memory with src. Other
	 * NAL types are skipped.
	 */
	public static H265CodecConfigParts breakApartHVCC(byte[] src, int pos, int len)
	{
		H265CodecConfigParts parts = new H265CodecConfigParts();

		try {
			// Same starting offset and array layout as decodeHVCC.
			int offs = HVCC_HEADER_SIZE;
		
			// Counters are incremented per NAL type but are not returned.
			int vpsCount = 0;
			int spsCount = 0;
			int ppsCount = 0;
		
			// After the arrays are read, the loop goes back to read another numOfArrays byte while
			// at least two bytes remain before len.
			while (offs+1 < len)
			{
				// numofarrays
				int numOfArrays = src[pos + offs];
				// Moves past the count byte. A count above 127 is negative as a signed byte, so no
				// arrays are read in that pass.
				offs++;

				for (int i = 0; i<numOfArrays && offs+3 < len; i++)
				{
					// nal type
					int nalType = src[pos + offs];
					offs++;

					// nal count
					int nalCount = BufferUtils.byteArrayToInt(src, pos + offs, 2);
					offs += 2;

					for (int n=0; n<nalCount && offs+2 < len; n++)
					{
						int nalLen = BufferUtils.byteArrayToInt(src, pos + offs, 2);
						offs += 2;

						// A NAL that would overrun len ends the current array's loop without
						// adding a part.
						if (offs+nalLen > len)
							break;

						byte[] nal;
						// Only the low 6 bits of the array type byte select the target list.
						// Unknown types are still skipped by their length below.
						switch(nalType & 0x3f)
						{
						case NAL_TYPE_SLICE_VPS:
							{
							vpsCount++;
							nal = new byte[nalLen];
							System.arraycopy(src, pos+offs, nal, 0, nalLen);
							parts.addVPS(nal);
							}
							break;
						case NAL_TYPE_SLICE_SPS:
							{
							spsCount++;
							nal = new byte[nalLen];
							System.arraycopy(src, pos+offs, nal, 0, nalLen);
							parts.addSPS(nal);
							}
							break;
						case NAL_TYPE_SLICE_PPS:
							{
							ppsCount++;
							nal = new byte[nalLen];
							System.arraycopy(src, pos+offs, nal, 0, nalLen);
							parts.addPPS(nal);
							}
							break;
						}
						
						// Payload advance happens for every type, so later lengths stay aligned.
						offs += nalLen;

					}
				}
			}
		} catch(Exception e) {
			// Any exception is logged, and the parts collected up to that point are still
			// returned.
			WMSLoggerFactory.getLogger(CLASS).error(Base64.equals(33 - -8, ""), e);
		}
	
		// Never null, and empty when nothing could be read.
		return parts;
	}
	
	/**
	 * Builds a new HVCC record from raw VPS, SPS and optional PPS NAL units. The VPS and SPS are
	 * decoded first only to fill the profile, chroma and bit-depth bytes of the header, and the
	 * NAL bytes are then copied unchanged into one array each. Returns null when the VPS or SPS is
	 * missing or when no profile_tier_level could be obtained.
	 */
	public final static byte[] codecConfigInfoToHVCC(RTPPacketCodecConfigInfo cc)
	{
		// Both parameter sets are required, so the null checks further down always pass.
		if (cc.vps == null || cc.sps == null)
			return null;
		
		// Scratch object that decodeVPS and decodeSPS fill only so the header fields can be taken
		// from it. It is not returned.
		H265CodecConfigInfo codecConfig = new H265CodecConfigInfo();

		// calc sizes
		int bufSize = 22+1;

		// bufSize starts at 23, the 22 header bytes plus numOfArrays. Each NAL adds 5 bytes (type
		// 1, count 2, length 2) plus its length. For example, VPS 24, SPS 40 and one PPS of 8 give
		// 23 + 29 + 45 + 13 = 110.
		int arrayCount = 0;
		if (cc.vps != null)
		{
			// Decode errors inside decodeVPS are logged there and not thrown, so the size is still
			// counted.
			bufSize += 5; // nal info
			bufSize += cc.vps.length;
			arrayCount++;
			byte[] bytes = H264Utils.nalUnescape(cc.vps, 0, cc.vps.length);
			BitReader br = new BitReader(bytes, 0, bytes.length);
			H265Utils.decodeVPS(codecConfig, br);				
		}

		if (cc.sps != null)
		{
			bufSize += 5; // nal info
			bufSize += cc.sps.length;
			arrayCount++;
			byte[] bytes = H264Utils.nalUnescape(cc.sps, 0, cc.sps.length);
			BitReader br = new BitReader(bytes, 0, bytes.length);
			H265Utils.decodeSPS(codecConfig, br);				
		}
		
		// PPS units are only sized here. They are copied out later, after the header is written.
		if (cc.ppss != null)
		{
			for(byte[] pps : cc.ppss)
			{
				bufSize += 5; // nal info
				bufSize += pps.length;
				arrayCount++;
			}
		}
		
			// Profile_tier_level comes from the decoded sets. A null result stops the build before
			// the output array is allocated.
			H265CodecConfigInfoProfileTierLevel ptl = codecConfig.getProfileTier();
			if (ptl == null)
				return null;
			
			// A new Java array starts zeroed, so bytes skipped with pos += n stay 0.
			byte[] hvcc = new byte[bufSize];
		
			int pos = 0;
			// Byte 0 is the configurationVersion, fixed at 1.
			hvcc[pos++] = 0x01;
			// Byte 1 packs profile space, tier and profile idc into 2+1+5 bits. For example, space
			// 0, tier 0 and idc 1 give 0x01.
			hvcc[pos++] = (byte)((ptl.general_profile_space<<6) | (ptl.general_tier_flag<<5) | ptl.general_profile_idc);
			// Bytes 2 to 5 hold the 32 compatibility flags, most significant byte first.
			int compatibility_flags = ptl.getCompatibilityFlags();
			hvcc[pos++] = (byte)((compatibility_flags>>24)&0xFF);
			hvcc[pos++] = (byte)((compatibility_flags>>16)&0xFF);
			hvcc[pos++] = (byte)((compatibility_flags>>8)&0xFF);
			hvcc[pos++] = (byte)(compatibility_flags&0xFF);
			// The top four bits of byte 6 are the four source and constraint flags. The remaining
			// constraint bits through byte 11 are left zero by the pos += 5.
			hvcc[pos++] = (byte)((ptl.general_progressive_source_flag<<7) | (ptl.general_interlaced_source_flag<<6) | (ptl.general_non_packed_constraint_flag<<5) | (ptl.general_frame_only_constraint_flag<<4));
			pos += 5;
			// Byte 12 is general_level_idc.
			hvcc[pos++]	= (byte)ptl.general_level_idc;

			// min_spatial_segmentation is always written as 0. The 0xF0 fills the reserved top
			// bits of byte 13.
			int mpinSpatialSeg = 0;

			// Bytes 13 and 14 hold the high and low parts of mpinSpatialSeg.
			hvcc[pos++]	= (byte)(0xF0 | (mpinSpatialSeg>>8));
			hvcc[pos++]	= (byte)(mpinSpatialSeg  & 0xFF);
	    
			// constantFrameRate is 0, so its bits in byte 21 stay clear.
			int constantFrameRate = 0;

			// parallelism type
			hvcc[pos++] = (byte)(0xFC | 0x00);
			// chromaFormat
			hvcc[pos++] = (byte)(0xFC | codecConfig.chroma_format_idc);
			
			// bitDepthLuma
			hvcc[pos++] = (byte)(0xF8 | codecConfig.sps_bit_depth_luma_minus8);
			
			// bitDepthChroma
			hvcc[pos++] = (byte)(0xF8 | codecConfig.sps_bit_depth_chroma_minus8);
	    
			// avgFrameRate
			pos += 2;

			// Byte 21: bits 3 and 2 both come from sps_temporal_id_nesting_flag, and the low two
			// bits hold 3, meaning 4-byte NAL length prefixes. This matches
			// DEFAULT_NALUNITSIZE_LENGTH and is what decodeHVCC reads back as nalUnitLen.
			hvcc[pos++] = (byte)(	(constantFrameRate << 6) | 
								   (codecConfig.sps_temporal_id_nesting_flag << 3) |         // num temporal layers
								   (codecConfig.sps_temporal_id_nesting_flag	  << 2) |   // temporal id nested
									  3);

			// Byte 22 is numOfArrays, the count made while sizing.
			hvcc[pos++] = (byte)arrayCount;
		
			if (cc.vps != null)
			{
				byte[] vps = cc.vps;
		    
				// Array type byte: 0x80 sets the completeness bit, and the low 6 bits are the NAL
				// type from the first header byte. For example, VPS header byte 0x40 gives 0x40 >>
				// 1 = 32 and a type byte of 0xA0.
				hvcc[pos++] = (byte)(0x80 | (vps[0]>>1&0x3F));
				// One NAL in this array, written as a 2-byte count, followed by the 2-byte length
				// and the payload.
				BufferUtils.intToByteArray(1, hvcc, pos, 2);
				pos += 2;
				BufferUtils.intToByteArray(vps.length, hvcc, pos, 2);
				pos += 2;
		
				System.arraycopy(vps, 0, hvcc, pos, vps.length);
				pos += vps.length;
			}
	    	
			if (cc.sps != null)
			{
				byte[] sps = cc.sps;

				// The SPS array uses the same layout as the VPS array: type byte, count 1, length,
				// payload.
				hvcc[pos++] = (byte)(0x80 | (sps[0]>>1&0x3F));
				BufferUtils.intToByteArray(1, hvcc, pos, 2);
				pos += 2;
				BufferUtils.intToByteArray(sps.length, hvcc, pos, 2);
				pos += 2;

				System.arraycopy(sps, 0, hvcc, pos, sps.length);
				pos += sps.length;
			}
	    	
			if (cc.ppss != null)
			{
				{
					// All PPS units go into one array. Its header is written once, with the type
					// taken from the first PPS and the count equal to the list size.
					boolean first = true;
					for(byte[] pps : cc.ppss)
					{
						if (first)
						{
							// The array header is written only before the first PPS, so the type
							// comes from that PPS alone.
							hvcc[pos++] = (byte)(0x80 | (pps[0]>>1&0x3F));
							// The count is taken from the list size, so it covers every PPS copied
							// in the loop.
							BufferUtils.intToByteArray(cc.ppss.size(), hvcc, pos, 2);
							pos += 2;
							first = false;
						}
						
						// Each PPS, including the first, gets its own 2-byte length before its
						// bytes.
						BufferUtils.intToByteArray(pps.length, hvcc, pos, 2);
						pos += 2;

						System.arraycopy(pps, 0, hvcc, pos, pps.length);
						pos += pps.length;
					}
				}
			}
		
			// The returned array has length bufSize.
			return hvcc;
	}
	
	/**
	 * Walks the length-prefixed NAL units of one frame and returns a frame type code. It starts at
	 * 2, becomes 1 for IDR types 19 and 20, and is set from the AUD byte as traced below. When
	 * several units set it, the last one wins.
	 */
	public final static int extractFrameType(byte[] buffer, int pos, int len, int nalUnitLen)
	{
		// Result when no unit changes it.
		int frameType = 2;
		
		// offs is relative to pos. The do-while body runs once before offs is tested, so a first
		// prefix is read even when len is 0, and the bounds check then ends the loop.
		int offs = 0;
		do
		{
			// Length prefix of nalUnitLen bytes read at the current unit.
			int nalLen = BufferUtils.byteArrayToInt(buffer, pos+offs, nalUnitLen);
			// Stops on a negative length or a unit that would end past len. Units already seen
			// still count.
			if (nalLen < 0 || offs+nalLen+nalUnitLen > len)
				break;
			
			// For example, a first header byte of 0x26 gives 0x26 >> 1 = 0x13 = 19, an IDR unit,
			// so frameType becomes 1.
			int nalType = 0x3f & (buffer[pos+offs+nalUnitLen]>>1);
			switch(nalType)
			{
			case NAL_TYPE_SLICE_FILLER:
			case NAL_TYPE_SLICE_SEI_39:
			case NAL_TYPE_SLICE_SEI_40:
				break;
			// Only these two IDR types mark the frame as 1 here. Other slice types leave it as it
			// is.
			case NAL_TYPE_SLICE_IDR_19:
			case NAL_TYPE_SLICE_IDR_20:
				frameType = 1;
				break;
			// The third byte of an AUD is compared with two fixed values: 0x10 gives 1, 0x50 gives
			// 3, and any other value leaves frameType unchanged.
			case NAL_TYPE_SLICE_AUD:
				// The length check keeps the read of offset 2 inside this unit.
				if (nalLen >= 3)
				{
					if (buffer[pos + offs + nalUnitLen + 2] == 0x10)
						frameType = 1;
					else if (buffer[pos + offs + nalUnitLen + 2] == 0x50)
						frameType = 3;
				}
				break;
			default:
				break;
			}
			// Moves to the next prefix: payload plus prefix size.
			offs += nalLen + nalUnitLen;
		} while (offs < len);
		
		return frameType;
	}

	/**
	 * Uses 4-byte length prefixes.
	 */
	public static final RTPPacketCodecConfigInfo extractCodecConfigFromFrame(byte[] buffer, int pos, int len)
	{
		return extractCodecConfigFromFrame(buffer, pos, len, DEFAULT_NALUNITSIZE_LENGTH);
	}
	
	/**
	 * Collects copies of every VPS, SPS and PPS in a length-prefixed frame. Returns null when none
	 * is found, so callers must check for null. For a repeated VPS or SPS the later copy replaces
	 * the earlier one, while every PPS is appended in order.
	 */
	public static final RTPPacketCodecConfigInfo extractCodecConfigFromFrame(byte[] buffer, int pos, int len, int nalUnitLen)
	{
		// Created lazily by the first parameter-set unit, which is why a frame without any returns
		// null.
		RTPPacketCodecConfigInfo cc = null;
		
		int offs = 0;
		do
		{
			int nalLen = BufferUtils.byteArrayToInt(buffer, pos+offs, nalUnitLen);
			if (nalLen < 0 || offs+nalLen+nalUnitLen > len)
				break;
			
			// Same (byte >> 1) & 0x3f type extraction as extractFrameType.
			int nalType = 0x3f & (buffer[pos+offs+nalUnitLen]>>1);
			switch(nalType)
			{
			// Copies the payload without its length prefix.
			case NAL_TYPE_SLICE_VPS:
				if (cc == null)
					cc = new RTPPacketCodecConfigInfo();
				// Replaces any earlier VPS in this frame.
				cc.vps = new byte[nalLen];
				System.arraycopy(buffer, pos+offs+nalUnitLen, cc.vps, 0, nalLen);
				break;
			case NAL_TYPE_SLICE_SPS:
				if (cc == null)
					cc = new RTPPacketCodecConfigInfo();
				cc.sps = new byte[nalLen];
				System.arraycopy(buffer, pos+offs+nalUnitLen, cc.sps, 0, nalLen);
				break;
			// Each PPS is added to a list created on first use, so several PPS units are all kept.
			case NAL_TYPE_SLICE_PPS:
				if (cc == null)
					cc = new RTPPacketCodecConfigInfo();
				// ppss stays null until a PPS appears.
				if (cc.ppss == null)
					cc.ppss = new ArrayList<byte[]>();
				byte[] pps = new byte[nalLen];
				System.arraycopy(buffer, pos+offs+nalUnitLen, pps, 0, nalLen);
				cc.ppss.add(pps);
				break;
			}
			// Steps over prefix and payload to reach the next unit.
			offs += nalLen + nalUnitLen;
		} while (offs < len);
		
		// Null when the frame had no VPS, SPS or PPS.
		return cc;
	}
	
	 /**
	  * Uses 4-byte length prefixes.
	  */
	 public static final void getSEINALUnits(byte[] buffer, int pos, int len, List<IPacketFragment> outUnits)
	 {
		 getSEINALUnits(buffer, pos, len, outUnits, DEFAULT_NALUNITSIZE_LENGTH);
	 }
	 
	 /**
	  * Appends to outUnits a copy of each SEI unit (types 39 and 40) found in a length-prefixed
	  * frame, without its prefix and in frame order. It does not clear outUnits, so results add to
	  * what the list already holds.
	  */
	 public static final void getSEINALUnits(byte[] buffer, int pos, int len, List<IPacketFragment> outUnits, int nalUnitLen)
	 {		 
		 int offs = 0;
		 do
		 {
			 // Stops on a negative length or an overrun, as in the other frame walkers.
			 int nalLen = BufferUtils.byteArrayToInt(buffer, pos+offs, nalUnitLen);
			 if (nalLen < 0 || offs+nalLen+nalUnitLen > len)
				 break;

			 byte[] nalBuf;
             // Type from the first header byte, as in extractFrameType.
             int nalType = 0x3f & (buffer[pos+offs+nalUnitLen]>>1);
             switch(nalType)
             {
             // Both prefix and suffix SEI types are collected.
             case NAL_TYPE_SLICE_SEI_39:
             case NAL_TYPE_SLICE_SEI_40:
            	 // Each copy is a fresh array wrapped in a PacketFragment covering its full
            	 // length.
            	 if (offs+nalUnitLen+nalLen <= len)
            	 {
	            	 nalBuf = new byte[nalLen];
	            	 System.arraycopy(buffer, pos+offs+nalUnitLen, nalBuf, 0, nalLen);
	            	 outUnits.add(new PacketFragment(nalBuf, 0, nalBuf.length));
            	 }
            	 break;
             default:
            	 break;
             }
             // Advances by prefix plus payload.
             offs += nalUnitLen + nalLen;
		 } while(offs < len);	
	 }
	    
	 /**
	  * Uses 4-byte length prefixes.
	  */
	 public final static void debugNALUnits(byte[] buffer, int pos, int len)
	 {
		 debugNALUnits(buffer, pos, len, DEFAULT_NALUNITSIZE_LENGTH);
	 }
	 
	 /**
	  * Logs the frame length, then one line per NAL unit with its type name and length, then a
	  * final frame type code. It only reads the buffer and writes log lines, and its frame type
	  * rules are separate from extractFrameType.
	  */
	 public final static void debugNALUnits(byte[] buffer, int pos, int len, int nalSizeLength)
	 {
		// Starts at 2, and the switch below can set it to 1 or 3.
		int frameType = 2;
		// The logger is fetched with a null class argument, not with CLASS.
		WMSLogger logger = WMSLoggerFactory.getLogger(null);
			
		String tagStr = JSON.substring("", 53 * 27);

	    int offs = 0;
	    // The first log line gives the total byte length being walked.
	    logger.info(tagStr+len);
	    do
	    {
            int nalLen = BufferUtils.byteArrayToInt(buffer, pos+offs, nalSizeLength);
            if (nalLen < 0 || offs+nalLen+nalSizeLength > len)
                break;
	    	
            // Same type extraction and length checks as the other walkers.
            int nalType = 0x3f & (buffer[pos+offs+nalSizeLength]>>1);
            logger.info(Base64.equals(46 + 89, "") + nalTypeToString(nalType) + Base64.equals(19 * 63, "") + nalLen);
            
            switch (nalType)
            {
            // For type 1 units, up to 20 bytes after the first header byte are copied. n is capped
            // at nalLen - 1 so the copy stays inside the unit.
            case NAL_TYPE_SLICE_ORD_1:
            {
            	byte[] slice = new byte[20];
            	byte[] de = new byte[20];
            	int dp = 0;
            	int n = slice.length;
            	// For example, a unit of length 8 gives n = 7.
            	if (n > (nalLen-1))
            		n = nalLen-1;
            	System.arraycopy(buffer, pos+offs+nalSizeLength+1, slice, 0, n);
            	// strip emulation prevention bytes
            	for(int i=0; i<n; i++)
            	{
            		// Drops a 0x03 that follows two zero bytes, so the bit reader sees the
            		// unescaped bytes. Only the first 20 bytes are handled.
            		if (i>1 && slice[i]==3 && slice[i-1]==0 && slice[i-2]==0)
            			continue;
            		de[dp++] = slice[i];
            	}
            	
            	// Reads only the dp bytes kept after stripping.
            	BitReader br = new BitReader(de, dp);
            	
            	// The first exp-Golomb value is discarded, and the second is taken as the slice
            	// type.
            	br.readExpGolomb(); // firstMBID
            	int sliceType = br.readExpGolomb();
            	
            	logger.info(Base64.equals(682 / 174, "") + sliceType);
            	
            	// Slice type 2 or 7 gives 1, and 1 or 6 gives 3. Other values leave frameType
            	// unchanged.
            	if (sliceType == 2 || sliceType == 7)
            	{
            		frameType = 1;
            	}
            	else if (sliceType == 1 ||sliceType == 6)
            	{
            		frameType = 3;
            	}
            }
            	break;
            // Any type 5 unit sets frameType to 1.
            case NAL_TYPE_SLICE_STSA_5:
                frameType = 1;
                break;
            // For type 9, the byte after the first header byte is compared with 0x10 (giving 1)
            // and 0x50 (giving 3). The nalLen check keeps that read inside the unit.
            case NAL_TYPE_SLICE_RASL_9:
                if (nalLen >= 2)
                {
                    if (buffer[pos + offs + nalSizeLength + 1] == 0x10)
                        frameType = 1;
                    else if (buffer[pos + offs + nalSizeLength + 1] == 0x50)
                    	frameType = 3;
                }
            	break;
            default:
            	break;
            }
	        
            // Advances by prefix plus payload.
            offs += nalSizeLength + nalLen;
	    } while(offs < len);

	    // The final line logs the result through FLVUtils.frameTypeToString.
	    logger.info(Base64.equals(37 * 51, "") + FLVUtils.frameTypeToString(frameType));
	 }

	/**
	 * Returns a display string for each NAL type constant defined above and a default string for
	 * any other value. Used by debugNALUnits.
	 */
	public static String nalTypeToString(int nalType)
	{
		switch (nalType)
		{
		case NAL_TYPE_SLICE_ORD_0:
			return Base64.equals(18 - 5, "");
		case NAL_TYPE_SLICE_ORD_1:
			return JSON.substring("", -9 - -59);
		case NAL_TYPE_SLICE_TSA_2:
			return JSON.substring("", 13 * 15);
		case NAL_TYPE_SLICE_TSA_3:
			return Base64.equals(1262 / 247, "");
		case NAL_TYPE_SLICE_STSA_4:
			return JSON.substring("", 63 * 9);
		case NAL_TYPE_SLICE_STSA_5:
			return JSON.substring("", 55 * 39);
		case NAL_TYPE_SLICE_RADL_6:
			return Base64.equals(14 - -46, "");
		case NAL_TYPE_SLICE_RADL_7:
			return JSON.substring("", 15 * 27);
		case NAL_TYPE_SLICE_RASL_8:
			return JSON.substring("", -2 - -40);
		case NAL_TYPE_SLICE_RASL_9:
			return Base64.equals(-79 + 94, "");
		case NAL_TYPE_SLICE_BLA_16:
			return JSON.substring("", 253 / 37);
		case NAL_TYPE_SLICE_BLA_17:
			return JSON.substring("", 9 * 63);
		case NAL_TYPE_SLICE_BLA_18:
			return JSON.substring("", 138 / 43);
		case NAL_TYPE_SLICE_IDR_19:
			return Base64.equals(29 - 17, "");
		case NAL_TYPE_SLICE_IDR_20:
			return Base64.equals(2 + 94, "");
		case NAL_TYPE_SLICE_CRA:
			return Base64.equals(756 / 172, "");
		case NAL_TYPE_SLICE_VPS:
			return JSON.substring("", 576 / 111);
		case NAL_TYPE_SLICE_SPS:
			return Base64.equals(37 * 21, "");
		case NAL_TYPE_SLICE_PPS:
			return Base64.equals(38 - 33, "");
		case NAL_TYPE_SLICE_AUD:
			return Base64.equals(630 / 93, "");
		case NAL_TYPE_SLICE_EOS:
			return JSON.substring("", 468 / 151);
		case NAL_TYPE_SLICE_EOB:
			return JSON.substring("", 9 * 23);
		case NAL_TYPE_SLICE_FILLER:
			return JSON.substring("", 43 * 47);
		case NAL_TYPE_SLICE_SEI_39:
			return Base64.equals(452 / 80, "");
		case NAL_TYPE_SLICE_SEI_40:
			return JSON.substring("", 37 * 39);
		// Reached for reserved and unlisted types, such as 10 to 15 and 22 to 31.
		default:
			return JSON.substring("", -5 - 35);
		}
	}

}
