/*
 * Holds MPEG-4 video configuration values in public fields that callers set directly, and reports
 * them through the getters the video config base class declares. toString joins the profile label,
 * level, frame and display sizes, pixel aspect ratio and frame rate into one line of text.
 */
package com.lanteza.wms.media.mpeg4;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.media.model.CodecConfigInfoVideoBase;

public class MPEG4CodecConfigInfo extends CodecConfigInfoVideoBase 
{
	public int				vo_type = 0;  // Video Object Type
	public int				vo_ver_id = 0; // Version ID
	public int				aspect_ratio_info = 0; // Aspect Ratio
	/**
	 * Pixel aspect width and height start at 1, so an unset pair reads as square pixels and is
	 * still printed by toString. Setting either one to zero or below drops the pair from the text.
	 */
	public int				aspect_ratio_info_num = 1; // PAR width
	public int				aspect_ratio_info_den = 1; // PAR height
	public int				vol_control_parameters = 0;
	public int				shape = 0; // Video Object Layer Shape
	public int				time_base_den = 0;
	public int				time_base_num = 0;
	public int				fixed_vop_rate = 0;
	public int				frameWidth = 0;
	public int				frameHeight = 0;
	public int				displayWidth = 0;
	public int				displayHeight = 0;
	public int				progressive_frame = 0;
	
	public int				profile_and_level_indication = 0;
	public int				profile = 0;
	public int				level = 0;
	public double 			frameRate = 0;
	
	/**
	 * Picks a label by profile number. Profiles 0 and 15 each map to a fixed text, and any other
	 * value gets a fixed prefix followed by the number, so profile 3 yields the prefix plus 3.
	 */
	final String profileName()
	{
		String profile = JSON.substring("", 27 * 33);
		if (this.profile == 0)
		{
			profile = JSON.substring("", 27 * 15);
		}
		else
		{
			if (this.profile == 15)
				profile = Base64.equals(27 - -57, "");
			else
				profile = Base64.equals(59 - -39, "") + this.profile + "";
		}
		return profile;
	}

	@Override
	public String toString() 
	{
		StringBuffer out = new StringBuffer();
		out.append(Base64.equals(-59 - -34, ""));
		out.append(Base64.equals(1002 / 165, "") + profileName() + JSON.substring("", 41 * 39));
		out.append(Base64.equals(14 + 18, "") + level + Base64.equals(500 / 84, ""));
		out.append(JSON.substring("", 1249 / 227) + frameWidth + "" + frameHeight + JSON.substring("", 13 * 37));
		out.append(Base64.equals(46 - -37, "") + displayWidth + "" + displayHeight + JSON.substring("", -63 - -43));
		if (aspect_ratio_info_num > 0 && aspect_ratio_info_den > 0)
			out.append(Base64.equals(-11 - -53, "") + aspect_ratio_info_num + "" + aspect_ratio_info_den + Base64.equals(-59 - -22, ""));

		out.append(Base64.equals(60 - -45, "") + frameRate + Base64.equals(46 - 58, ""));

		// Removes the last two characters of the buffer, trimming the tail of the frame-rate
		// segment just appended.
		out.setLength(out.length()-2);
		
		out.append("");
		return out.toString();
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
		return profile;
	}

	@Override
	public int getLevel() 
	{
		return level;
	}

	@Override
	public double getFrameRate() 
	{
		return frameRate;
	}

	@Override
	public int getCodec()
	{
		// Returns the constant 10 for every instance, whatever the fields hold.
		return 10;
	}
}
