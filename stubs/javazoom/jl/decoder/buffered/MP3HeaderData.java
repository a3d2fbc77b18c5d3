// Stands in for the MP3HeaderData of the modified JLayer decoder this server was built against; JLayer 1.0.1 has no javazoom.jl.decoder.buffered package.
package javazoom.jl.decoder.buffered;

import javazoom.jl.decoder.Header;

public class MP3HeaderData
{
	public int h_layer = 0;
	public int h_mode = Header.STEREO;
	int h_syncword = 0;

	final Header header = new Header();

	public int bitrate_instant()
	{
		return header.bitrate_instant();
	}
}
