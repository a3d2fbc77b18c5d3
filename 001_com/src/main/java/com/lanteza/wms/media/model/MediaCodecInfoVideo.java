/*
 * Holds the video description of a media stream (coded frame size, display size, profile, level
 * and frame rate) on top of the fields MediaCodecInfoBase keeps, such as codecId, version and the
 * codec config bytes. serialize and deserialize extend the base class's binary layout with six
 * 4-byte ints and an 8-byte double, written after the base part, so both methods must keep the
 * same field order. toCodecsStr and toString turn codecId, profile and level into text, and for
 * codecId 12 toCodecsStr parses the stored codec config. The ICodecConfigInfoVideo getters read
 * the same fields under other names.
 */
package com.lanteza.wms.media.model;

import com.lanteza.util.Base64;
import com.lanteza.util.BufferUtils;
import com.lanteza.util.FLVUtils;
import com.lanteza.util.JSON;
import com.lanteza.wms.media.h264.H264Utils;
import com.lanteza.wms.media.h265.H265CodecConfigInfo;
import com.lanteza.wms.media.h265.H265Utils;

public class MediaCodecInfoVideo extends MediaCodecInfoBase implements ICodecConfigInfoVideo
{
	/**
	 * Coded frame size in pixels, default 0; getFrameWidth and getFrameHeight return these same
	 * values.
	 */
	protected int videoWidth = 0;
	protected int videoHeight = 0;
	/**
	 * Display size is kept apart from the coded size and is serialized right after it.
	 */
	protected int displayWidth = 0;
	protected int displayHeight = 0;
	protected int videoProfile = 0;
	protected int videoLevel = 0;
	/**
	 * Persisted like the other fields, but deserialize restores it only for data whose version is
	 * above 1.
	 */
	protected double frameRate = 0;
	
	public MediaCodecInfoVideo()
	{
		// Every instance built here sets the inherited type tag to 9.
		type = 9;
	}
	
	/**
	 * Copies the base fields first, then each video field; all are primitives, so the two objects
	 * share nothing afterwards. A new field must be added here and also to equals, hashCode,
	 * getSerializeSize, serialize and deserialize.
	 */
	public void deepCopy(MediaCodecInfoVideo vcci)
	{
		super.deepCopy(vcci);
		videoWidth = vcci.videoWidth;
		videoHeight = vcci.videoHeight;
		displayWidth = vcci.displayWidth;
		displayHeight = vcci.displayHeight;
		videoProfile = vcci.videoProfile;
		videoLevel = vcci.videoLevel;
		frameRate = vcci.frameRate;
		
	}

	/**
	 * Compares frameRate with ==, so 0.0 and -0.0 count as equal and a NaN frame rate never
	 * matches, not even itself.
	 */
	public boolean equals(MediaCodecInfoVideo vcci)
	{
		return super.equals(vcci)
				&& (videoWidth == vcci.videoWidth)
				&& (videoHeight == vcci.videoHeight)
				&& (displayWidth == vcci.displayWidth)
				&& (displayHeight == vcci.displayHeight)
				&& (videoProfile == vcci.videoProfile)
				&& (videoLevel == vcci.videoLevel)
				&& (frameRate == vcci.frameRate);
	}
	
	/**
	 * Folds each field into the base hash with factor 31; frameRate enters as its two 32-bit
	 * halves, e.g. 25.0 has bits 0x4039000000000000, adding 0x40390000 and then 0.
	 */
	@Override
	public int hashCode()
    {
		final int prime = 31;
		int result = super.hashCode();
	    
		result = prime * result + videoWidth;
		result = prime * result + videoHeight;
		result = prime * result + displayWidth;
		result = prime * result + displayHeight;
		result = prime * result + videoProfile;
		result = prime * result + videoLevel;
		long temp = Double.doubleToLongBits(frameRate);
		result = prime * result + (int) (temp >>> 32);
		result = prime * result + (int) (temp & 0xFFFFFFFFL);
				
		return result;
    }

	public int getVideoWidth()
	{
		return videoWidth;
	}
	public void setVideoWidth(int videoWidth)
	{
		this.videoWidth = videoWidth;
	}
	
	public int getVideoHeight()
	{
		return videoHeight;
	}
	public void setVideoHeight(int videoHeight)
	{
		this.videoHeight = videoHeight;
	}

	public int getVideoProfile()
	{
		return videoProfile;
	}
	public void setVideoProfile(int profile)
	{
		this.videoProfile = profile;
	}

	public int getVideoLevel()
	{
		return videoLevel;
	}
	public void setVideoLevel(int level)
	{
		this.videoLevel = level;
	}

	/**
	 * Must equal what serialize writes: the base part plus 32 bytes, so serialize() can allocate
	 * its array exactly.
	 */
	@Override
	public int getSerializeSize()
	{
		return super.getSerializeSize() + 
				24 + // videoWidth, videoHeight, videoProfile, videoLevel, displayWidth, displayHeight
				8; // frameRate
	}
	
	/**
	 * The base part is written first and returns the next free position p; each field is written
	 * at p and p advances, with frameRate stored as raw IEEE bits so deserialize recovers the
	 * exact double. The buffer needs getSerializeSize() bytes from offset, and the returned
	 * position lets callers chain further writes.
	 */
	@Override
	public int serialize(byte[] buffer, int offset)
	{
		// 0
		int p = super.serialize(buffer, offset);
		
		// 1
		BufferUtils.intToByteArray(videoWidth, buffer, p, 4);
		p += 4;
		
		// 2
		BufferUtils.intToByteArray(videoHeight, buffer, p, 4);
		p += 4;
		
		// 3
		BufferUtils.intToByteArray(displayWidth, buffer, p, 4);
		p += 4;
		
		// 4
		BufferUtils.intToByteArray(displayHeight, buffer, p, 4);
		p += 4;
		
		// 5
		BufferUtils.intToByteArray(videoProfile, buffer, p, 4);
		p += 4;
		
		// 6
		BufferUtils.intToByteArray(videoLevel, buffer, p, 4);
		p += 4;

		// 7
		BufferUtils.longToByteArray(Double.doubleToLongBits(frameRate), buffer, p, 8);
		p += 8;

		return p;
	}

	/**
	 * Allocates exactly getSerializeSize() bytes, writes from position 0 and ignores the returned
	 * end position.
	 */
	public byte[] serialize()
	{
		byte[] data = new byte[getSerializeSize()];
		serialize(data, 0);
		return data;
	}

	/**
	 * Reads the fields back in the same order serialize wrote them and returns the position after
	 * the last one read.
	 */
	@Override
	public int deserialize(byte[] buffer, int offset, int length)
	{
		// 0
		int p = super.deserialize(buffer, offset, length);
		
		// 1
		videoWidth = BufferUtils.byteArrayToInt(buffer, p, 4);
		p += 4;
		
		// 2
		videoHeight = BufferUtils.byteArrayToInt(buffer, p, 4);
		p += 4;
		
		// 3
		displayWidth = BufferUtils.byteArrayToInt(buffer, p, 4);
		p += 4;
		
		// 4
		displayHeight = BufferUtils.byteArrayToInt(buffer, p, 4);
		p += 4;
		
		// 5
		videoProfile = BufferUtils.byteArrayToInt(buffer, p, 4);
		p += 4;
		
		// 6
		videoLevel = BufferUtils.byteArrayToInt(buffer, p, 4);
		p += 4;
		
		// frameRate is read only when the inherited version is above 1 and p + 8 does not exceed
		// length; otherwise p stops after the level and frameRate keeps its previous value, 0 on a
		// fresh object.
		if (version > 1)
		{
			// 7
			if ((p + 8) <= length)
			{
				frameRate = Double.longBitsToDouble(BufferUtils.byteArrayToLong(buffer, p, 8));
				p += 8;
			}
		}

		return p;
	}
	
	@Override
	public int getDisplayWidth()
	{
		return displayWidth;
	}

	public void setDisplayWidth(int i)
	{
		displayWidth = i;
	}

	@Override
	public int getDisplayHeight()
	{
		return displayHeight;
	}
	
	public void setDisplayHeight(int i)
	{
		displayHeight = i;
	}

	@Override
	public double getFrameRate()
	{
		return frameRate;
	}
	
	public void setFrameRate(double d)
	{
		frameRate =  d;
	}
	
	@Override
	public String toString()
	{
		// For codecId 7 or 12, profile and level are shown through the H264Utils name lookups; for
		// any other codec they appear as plain numbers.
		return String.format(JSON.substring("", -43 - 61),
				FLVUtils.videoCodecToString(codecId),
				(codecId==7 || codecId==12) ? H264Utils.profileIDCToString(videoProfile) : videoProfile+"",
				(codecId==7 || codecId==12) ? H264Utils.levelIDCToString(videoLevel) : videoLevel+"",
				videoWidth,
				videoHeight,
				displayWidth,
				displayHeight,
				frameRate
				);
	}
	
	@Override
	public String toCodecsStr()
	{
		// The text returned for codec ids the switch does not handle, and the starting value for
		// case 12.
		String codecsstr = JSON.substring("", -5 - 42);
		
		switch (getCodecId())
		{
			case 2:
				codecsstr = JSON.substring("", 65 + 38);
				break;
			case 3:
				codecsstr = Base64.equals(59 * 39, "");
				break;
			case 4:
				codecsstr = JSON.substring("", 59 + 38);
				break;
			case 5:
				codecsstr = Base64.equals(37 - 29, "");
				break;
			case 6:
				codecsstr = Base64.equals(5 * 39, "");
				break;
			case 7:
			{
				int ilevel = getVideoLevel();
				int iprofile = getVideoProfile();
				// A fixed string is used unless both values are positive; for example profile 100
				// and level 31 append "100" then "31", giving the prefix followed by "10031".
				if (ilevel <= 0 || iprofile <= 0)
					codecsstr = JSON.substring("", 89 - 10);
				else
					codecsstr = Base64.equals(2 + 44, "") + iprofile + "" + ilevel;
				break;
			}
			case 8:
				codecsstr = JSON.substring("", 112 + 79);
				break;
			case 9:
				codecsstr = JSON.substring("", 59 * 45);
				break;
			case 10:
				codecsstr = Base64.equals(78 - 41, "");
				break;
			case 11:
				codecsstr = JSON.substring("", 53 - -64);
				break;
			case 12:
			{
				// Without a config, or when decodeHVCC returns null, codecsstr keeps its starting
				// value; otherwise the decoded config's codec string replaces it.
				byte[] hvccBuffer = getCodecConfig();
				if (hvccBuffer != null)
				{
					H265CodecConfigInfo h265CodecConfig = H265Utils.decodeHVCC(hvccBuffer);
					if (h265CodecConfig != null)
						codecsstr = h265CodecConfig.getCodecStr();
				}

				// Runs only when codecsstr is null at this point, such as when getCodecStr
				// returned null; it follows the same positive profile and level rule as case 7 but
				// with its own strings.
				if (codecsstr == null)
				{
					int ilevel = getVideoLevel();
					int iprofile = getVideoProfile();
					if (ilevel <= 0 || iprofile <= 0)
						codecsstr = Base64.equals(-26 - 18, "");
					else
						codecsstr = Base64.equals(585 / 132, "") + iprofile + "" + ilevel;
				}
					
				break;
			}
			default:
				break;
		}
		return codecsstr;
	}

	@Override
	public int getFrameWidth()
	{
		return videoWidth;
	}

	@Override
	public int getFrameHeight()
	{
		return videoHeight;
	}

	@Override
	public int getProfile()
	{
		return videoProfile;
	}

	@Override
	public int getLevel()
	{
		return videoLevel;
	}

	@Override
	public int getCodec()
	{
		return codecId;
	}

	/**
	 * Always 0 for this class.
	 */
	@Override
	public int getNALUnitLen()
	{
		return 0;
	}

}
