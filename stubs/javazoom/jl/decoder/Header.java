// Stands in for the Header of the modified JLayer decoder this server was built against (samples_per_frame, getSyncHeader(byte[])); replaces the served JLayer 1.0.1 class.
package javazoom.jl.decoder;

import java.nio.charset.StandardCharsets;

public final class Header
{
	public static final int MPEG2_LSF = 0;
	public static final int MPEG25_LSF = 2;
	public static final int MPEG1 = 1;

	public static final int STEREO = 0;
	public static final int JOINT_STEREO = 1;
	public static final int DUAL_CHANNEL = 2;
	public static final int SINGLE_CHANNEL = 3;

	// kbit/s by [version == MPEG1 ? 0 : 1][layer - 1][bitrate index]
	private static final int[][][] BITRATES = {
		{
			{0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448, 0},
			{0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384, 0},
			{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0}
		},
		{
			{0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256, 0},
			{0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0},
			{0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0}
		}
	};

	// Hz by [version][sample frequency index]
	private static final int[][] FREQUENCIES = {
		{22050, 24000, 16000, 0},
		{44100, 48000, 32000, 0},
		{11025, 12000, 8000, 0}
	};

	private int headerstring = 0;
	private int h_version = MPEG1;
	private int h_layer = 0;
	private int h_protection_bit = 1;
	private int h_bitrate_index = 0;
	private int h_sample_frequency = 0;
	private int h_padding_bit = 0;
	private int h_mode = STEREO;
	private boolean h_vbr = false;
	private int h_vbr_frames = 0;
	private int h_vbr_bytes = 0;

	public int framesize = 0;

	public static boolean isValidHeader(int headerstring)
	{
		return ((headerstring & 0xffe00000) == 0xffe00000)
				&& (((headerstring >>> 19) & 3) != 1)
				&& (((headerstring >>> 17) & 3) != 0)
				&& (((headerstring >>> 12) & 15) != 15)
				&& (((headerstring >>> 10) & 3) != 3);
	}

	/**
	 * Takes a 32-bit header word that the caller has already read and checked. JLayer's Header
	 * instead reads the word from a Bitstream in read_header, and it sets up a CRC check when the
	 * protection bit is clear, which this stub never does.
	 */
	public void parse(int headerstring)
	{
		this.headerstring = headerstring;
		int versionBits = (headerstring >>> 19) & 3;
		h_version = versionBits == 3 ? MPEG1 : (versionBits == 2 ? MPEG2_LSF : MPEG25_LSF);
		h_layer = 4 - ((headerstring >>> 17) & 3);
		h_protection_bit = (headerstring >>> 16) & 1;
		h_bitrate_index = (headerstring >>> 12) & 15;
		h_sample_frequency = (headerstring >>> 10) & 3;
		h_padding_bit = (headerstring >>> 9) & 1;
		h_mode = (headerstring >>> 6) & 3;
		h_vbr = false;
		h_vbr_frames = 0;
		h_vbr_bytes = 0;
		calculate_framesize();
	}

	// reads a Xing/Info or VBRI header from the data of the first frame (the bytes after the 4 header bytes)
	public void parseVBR(byte[] frameBytes, int len)
	{
		int sideInfo;
		if (h_version == MPEG1)
			sideInfo = h_mode == SINGLE_CHANNEL ? 17 : 32;
		else
			sideInfo = h_mode == SINGLE_CHANNEL ? 9 : 17;
		if (h_protection_bit == 0)
			sideInfo += 2;

		if (sideInfo + 16 <= len)
		{
			String tag = new String(frameBytes, sideInfo, 4, StandardCharsets.ISO_8859_1);
			if (tag.equals("Xing") || tag.equals("Info"))
			{
				int flags = readInt(frameBytes, sideInfo + 4);
				int pos = sideInfo + 8;
				if ((flags & 1) != 0 && pos + 4 <= len)
				{
					h_vbr_frames = readInt(frameBytes, pos);
					pos += 4;
				}
				if ((flags & 2) != 0 && pos + 4 <= len)
					h_vbr_bytes = readInt(frameBytes, pos);
				// Only the frame and byte counts of a Xing header are read. JLayer's Header also
				// keeps the header's 100-byte table of contents, and this stub does not.
				h_vbr = tag.equals("Xing") && h_vbr_frames > 0;
				return;
			}
		}
		if (32 + 18 <= len && new String(frameBytes, 32, 4, StandardCharsets.ISO_8859_1).equals("VBRI"))
		{
			h_vbr_bytes = readInt(frameBytes, 32 + 10);
			h_vbr_frames = readInt(frameBytes, 32 + 14);
			h_vbr = h_vbr_frames > 0;
		}
	}

	private static int readInt(byte[] b, int pos)
	{
		return ((b[pos] & 0xff) << 24) | ((b[pos + 1] & 0xff) << 16) | ((b[pos + 2] & 0xff) << 8) | (b[pos + 3] & 0xff);
	}

	public int layer()
	{
		return h_layer;
	}

	public int mode()
	{
		return h_mode;
	}

	public boolean vbr()
	{
		return h_vbr;
	}

	public int frequency()
	{
		return FREQUENCIES[h_version][h_sample_frequency];
	}

	public int samples_per_frame()
	{
		if (h_layer == 1)
			return 384;
		if (h_layer == 2 || h_version == MPEG1)
			return 1152;
		return 576;
	}

	public int bitrate_instant()
	{
		if (h_layer < 1 || h_layer > 3)
			return 0;
		return BITRATES[h_version == MPEG1 ? 0 : 1][h_layer - 1][h_bitrate_index] * 1000;
	}

	public int bitrate()
	{
		if (h_vbr && h_vbr_frames > 0 && h_vbr_bytes > 0 && frequency() > 0)
			return (int)((h_vbr_bytes * 8L * frequency()) / ((long)h_vbr_frames * samples_per_frame()));
		return bitrate_instant();
	}

	// frame length in bytes, less the 4 header bytes
	public int calculate_framesize()
	{
		int frequency = frequency();
		int bitrate = bitrate_instant();
		if (frequency <= 0 || bitrate <= 0)
		{
			framesize = 0;
			return framesize;
		}
		int length;
		if (h_layer == 1)
			length = ((12 * bitrate / frequency) + h_padding_bit) * 4;
		else
			length = (samples_per_frame() / 8) * bitrate / frequency + h_padding_bit;
		framesize = length - 4;
		return framesize;
	}

	public int max_number_of_frames(int streamsize)
	{
		if (h_vbr)
			return h_vbr_frames;
		int length = framesize + 4 - h_padding_bit;
		return length <= 0 ? 0 : streamsize / length;
	}

	public void getSyncHeader(byte[] syncHeader)
	{
		syncHeader[0] = (byte)(headerstring >>> 24);
		syncHeader[1] = (byte)(headerstring >>> 16);
		syncHeader[2] = (byte)(headerstring >>> 8);
		syncHeader[3] = (byte)headerstring;
	}
}
