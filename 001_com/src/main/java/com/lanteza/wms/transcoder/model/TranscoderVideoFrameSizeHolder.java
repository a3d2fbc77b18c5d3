/*
 * Computes the output frame size for a configured TranscoderVideoFrameSize once the real source
 * video size is known. The constructor seeds the actual size and rounding step from the
 * configuration, and frameSize must be non-null there. calculateActualSize then narrows the source
 * by crop or source rectangle, derives the missing dimension from the fit mode, rounds both sides
 * to the step and clamps them to fixed limits. Callers read the result through getActualWidth and
 * getActualHeight. frameIndex is set from outside and is used only in toString and the debug log.
 */
package com.lanteza.wms.transcoder.model;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.transcoder.util.TranscoderStreamUtils;

public class TranscoderVideoFrameSizeHolder
{
	/**
	 * calculateActualSize clamps the output to these bounds, so a 10000-pixel width becomes 7680
	 * and a 2-pixel height becomes 4.
	 */
	public static final int FRAMESIZE_MAX_WIDTH = 7680;
	public static final int FRAMESIZE_MAX_HEIGHT = 4320;
	public static final int FRAMESIZE_MIN_WIDTH = 4;
	public static final int FRAMESIZE_MIN_HEIGHT = 4;

	private TranscoderVideoFrameSize frameSize = null;

	private long frameIndex = -1;
	private long actualWidth = -1;
	private long actualHeight = -1;
	/**
	 * Copied from the frame size at construction; setRound changes the step for later calculations
	 * without touching the frame size.
	 */
	private int round = 2;

	public TranscoderVideoFrameSizeHolder(TranscoderVideoFrameSize frameSize)
	{
		this.frameSize = frameSize;
		this.actualWidth = frameSize.width;
		this.actualHeight = frameSize.height;
		this.round = frameSize.round;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(Base64.equals(43 - 53, ""));
		sb.append(Base64.equals(63 * 3, "") + Long.toString(this.frameIndex) + JSON.substring("", 53 * 5));
		sb.append(Base64.equals(-33 - 15, "") + (this.frameSize == null ? Base64.equals(31 * 61, "") : (Integer.toString(this.frameSize.width) + "" + Integer.toString(this.frameSize.height))) + Base64.equals(45 + 86, ""));
		sb.append(JSON.substring("", 23 + 6) + Long.toString(this.actualWidth) + "" + Long.toString(this.actualHeight) + JSON.substring("", 69 + 97));
		sb.append(JSON.substring("", 57 + 79) + (this.frameSize == null ? Base64.equals(42 + 83, "") : TranscoderStreamUtils.frameSizeFitModeToString(this.frameSize.fitMode)) + JSON.substring("", 98 + 3));
		sb.append(Base64.equals(11 * 31, "") + TranscoderStreamUtils.fourccToString(this.frameSize.getFourcc()));
		sb.append("");
		return sb.toString();
	}

	/**
	 * Results stay in actualWidth and actualHeight. Fit modes other than 2, 3 and 6 leave those
	 * fields as they were, so they keep the configured size or the result of an earlier call.
	 */
	public void calculateActualSize(long videoWidth, long videoHeight)
	{
		int[] crop = this.frameSize.getCrop();
		int[] srcRect = this.frameSize.getSrcRect();

		long srcWidth = videoWidth;
		long srcHeight = videoHeight;
		// Crop takes precedence over srcRect when both are set.
		if (crop != null)
		{
			srcWidth = videoWidth - crop[0] - crop[1];
			srcHeight = videoHeight - crop[2] - crop[3];

			// A crop larger than the frame would give zero or a negative size, which would be a
			// bad divisor below: width 100 with crops of 60 and 50 gives -10, which is forced to
			// 1.
			if (srcWidth <= 0)
				srcWidth = 1;
			if (srcHeight <= 0)
				srcHeight = 1;
		}
		else if (srcRect != null)
		{
			// Only the rectangle's size matters here; entries 0 and 1 are ignored.
			srcWidth = srcRect[2];
			srcHeight = srcRect[3];

			if (srcWidth <= 0)
				srcWidth = 1;
			if (srcHeight <= 0)
				srcHeight = 1;
		}

		// set when the height is derived from the configured width
		boolean isFitModeWidth = false;
		// set when the width is derived from the configured height
		boolean isFitModeHeight = false;
		switch (this.frameSize.fitMode)
		{
			case 2:
				// Height follows the configured width at the source aspect ratio, computed in long
				// arithmetic and truncated: width 640 from a 1920x1080 source gives 640*1080/1920
				// = 360.
				this.actualHeight = (this.frameSize.width * srcHeight) / srcWidth;
				isFitModeWidth = true;
				break;
			case 3:
				// Width follows the configured height: height 480 from a 1920x1080 source gives
				// 921600/1080 = 853, truncated.
				this.actualWidth = (this.frameSize.height * srcWidth) / srcHeight;
				isFitModeHeight = true;
				break;
			case 6:
				this.actualWidth = srcWidth;
				this.actualHeight = srcHeight;
				break;
			default:
				break;
		}

		// Sizes before rounding, kept so the warning below can tell whether rounding moved a
		// dimension.
		long base_w = this.actualWidth;
		long base_h = this.actualHeight;

		// Rounds to the nearest multiple of round, with half-way going up: with round 2, 853 has
		// remainder 1 >= 1, so it becomes 852 + 2 = 854.
		this.actualWidth = ((long) (this.actualWidth / this.round)) * this.round + ((this.actualWidth % this.round) >= (this.round / 2) ? this.round
				: 0);
		this.actualHeight = ((long) (this.actualHeight / this.round)) * this.round + ((this.actualHeight % this.round) >= (this.round / 2) ? this.round
				: 0);

		if (this.round > 2)
		{
			// The warning is skipped for the dimension that fit mode 2 or 3 derived itself, so
			// only a rounded dimension that was not derived that way is reported.
			if ((isFitModeHeight == false && base_w != this.actualWidth) || (isFitModeWidth == false && base_h != this.actualHeight))
			{
				WMSLogger logger = WMSLoggerFactory.getLogger(TranscoderVideoFrameSizeHolder.class);
				logger.warn(Base64.equals(5 * 53, "") + round + JSON.substring("", 568 / 136) + base_w + ""
						+ base_h + JSON.substring("", -41 - -16) + this.actualWidth + "" + this.actualHeight);
			}
		}

		// Width is checked against the maximum first and then the minimum, and height the same
		// way, so a value outside either bound ends exactly on that bound.
		if (this.actualWidth > FRAMESIZE_MAX_WIDTH)
		{
			WMSLoggerFactory.getLogger(TranscoderVideoFrameSizeHolder.class).warn(
					JSON.substring("", 1072 / 238) + this.actualWidth + JSON.substring("", 11 * 31) + FRAMESIZE_MAX_WIDTH);
			this.actualWidth = FRAMESIZE_MAX_WIDTH;
		}

		if (this.actualWidth < FRAMESIZE_MIN_WIDTH)
		{
			WMSLoggerFactory.getLogger(TranscoderVideoFrameSizeHolder.class).warn(
					JSON.substring("", 222 / 68) + this.actualWidth + JSON.substring("", 529 / 156) + FRAMESIZE_MIN_WIDTH);
			this.actualWidth = FRAMESIZE_MIN_WIDTH;
		}

		if (this.actualHeight > FRAMESIZE_MAX_HEIGHT)
		{
			WMSLoggerFactory.getLogger(TranscoderVideoFrameSizeHolder.class).warn(
					JSON.substring("", -7 - -12) + this.actualHeight + Base64.equals(9 * 59, "") + FRAMESIZE_MAX_HEIGHT);
			this.actualHeight = FRAMESIZE_MAX_HEIGHT;
		}

		if (this.actualHeight < FRAMESIZE_MIN_HEIGHT)
		{
			WMSLoggerFactory.getLogger(TranscoderVideoFrameSizeHolder.class).warn(
					Base64.equals(55 * 63, "") + this.actualHeight + Base64.equals(177 / 39, "") + FRAMESIZE_MIN_HEIGHT);
			this.actualHeight = FRAMESIZE_MIN_HEIGHT;
		}

		WMSLogger logger = WMSLoggerFactory.getLogger(TranscoderVideoFrameSizeHolder.class);
		if (logger.isDebugEnabled())
			logger.debug(Base64.equals(1166 / 183, "") + this.frameIndex + Base64.equals(55 * 7, "")
					+ srcWidth + "" + srcHeight + Base64.equals(1031 / 212, "") + this.actualWidth + ""
					+ this.actualHeight);
	}

	public TranscoderVideoFrameSize getVideoFrameSize()
	{
		return frameSize;
	}

	public void setVideoFrameSize(TranscoderVideoFrameSize frameSize)
	{
		this.frameSize = frameSize;
	}

	public long getFrameIndex()
	{
		return frameIndex;
	}

	public void setFrameIndex(long frameIndex)
	{
		this.frameIndex = frameIndex;
	}

	public long getActualWidth()
	{
		return actualWidth;
	}

	public void setActualWidth(long actualWidth)
	{
		this.actualWidth = actualWidth;
	}

	public long getActualHeight()
	{
		return actualHeight;
	}

	public void setActualHeight(long actualHeight)
	{
		this.actualHeight = actualHeight;
	}

	public int getRound()
	{
		return round;
	}

	public void setRound(int round)
	{
		this.round = round;
	}
}
