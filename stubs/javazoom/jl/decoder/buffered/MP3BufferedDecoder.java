// Stands in for the MP3BufferedDecoder of the modified JLayer decoder this server was built against: decodes MP3 frame headers held in memory; JLayer 1.0.1 has no javazoom.jl.decoder.buffered package.
package javazoom.jl.decoder.buffered;

import javazoom.jl.decoder.Header;

public class MP3BufferedDecoder
{
	public static final byte INITIAL_SYNC = 0;
	public static final byte STRICT_SYNC = 1;

	// bits that must stay the same from frame to frame: sync, version, layer, sample frequency
	private static final int STRICT_MASK = 0xfffe0c00;

	// the header bits of the first four bytes if they hold a valid frame header, else 0
	public static int syncHeader(byte syncmode, byte[] buffer, MP3HeaderData headerData)
	{
		if (buffer == null || buffer.length < 4)
			return 0;
		int headerstring = ((buffer[0] & 0xff) << 24) | ((buffer[1] & 0xff) << 16) | ((buffer[2] & 0xff) << 8) | (buffer[3] & 0xff);
		if (!Header.isValidHeader(headerstring))
			return 0;
		if (syncmode == STRICT_SYNC && headerData.h_syncword != 0 && (headerstring & STRICT_MASK) != (headerData.h_syncword & STRICT_MASK))
			return 0;
		return headerstring;
	}

	public static void decodeHeader(int headerstring, int syncmode, MP3HeaderData headerData)
	{
		headerData.header.parse(headerstring);
		headerData.h_layer = headerData.header.layer();
		headerData.h_mode = headerData.header.mode();
		if (syncmode == INITIAL_SYNC || headerData.h_syncword == 0)
			headerData.h_syncword = headerstring;
	}

	// frame length in bytes, less the 4 header bytes
	public static int calculateFrameSize(MP3HeaderData headerData)
	{
		return headerData.header.calculate_framesize();
	}

	public static int frequency(MP3HeaderData headerData)
	{
		return headerData.header.frequency();
	}

	public static int samples_per_frame(MP3HeaderData headerData)
	{
		return headerData.header.samples_per_frame();
	}
}
