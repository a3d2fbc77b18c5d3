package com.lanteza.wms.media.h263;

import com.lanteza.util.BitReader;

public class H263Utils
{
	/**
	 * Width and height by source format code. Index 0 is unused, and codes outside 1..5 leave the
	 * size at 0.
	 */
	private static final int[][] SOURCE_FORMAT_SIZES = {{0, 0}, {128, 96}, {176, 144}, {352, 288}, {704, 576}, {1408, 1152}};

	// decodes the ITU-T H.263 picture header at the offset, null if there is no picture start code
	public static H263Frame decodeH263Header(byte[] buffer, int offset, int len)
	{
		// Five bytes cover the 22-bit start code, the 8-bit temporal reference and the plain PTYPE
		// bits read below.
		if (len < 5 || offset + 5 > buffer.length)
			return null;

		BitReader br = new BitReader(buffer, offset, len);
		if (br.getInt(22) != 0x20) // picture start code
			return null;

		H263Frame frame = new H263Frame();
		frame.temporalReference = br.getInt(8);
		br.getInt(2); // marker, H.261 distinction
		br.getInt(3); // split screen, document camera, freeze picture release
		frame.sourceFormat = br.getInt(3);
		// Format 7 means the extended PLUSPTYPE header. Without UFEP 1 the format code stays 7, so
		// width and height stay 0.
		if (frame.sourceFormat == 7)
		{
			// PLUSPTYPE
			int ufep = br.getInt(3);
			if (ufep == 1)
			{
				frame.sourceFormat = br.getInt(3);
				br.getInt(15); // rest of the optional part
			}
			frame.pictureCodingType = br.getInt(3);
		}
		else
			frame.pictureCodingType = br.getInt(1);

		// Unknown or forbidden format codes keep width and height at 0.
		if (frame.sourceFormat > 0 && frame.sourceFormat < SOURCE_FORMAT_SIZES.length)
		{
			frame.width = SOURCE_FORMAT_SIZES[frame.sourceFormat][0];
			frame.height = SOURCE_FORMAT_SIZES[frame.sourceFormat][1];
		}
		frame.frameType = frame.pictureCodingType == 0 ? 1 : 2;
		return frame;
	}
}
