// Stands in for the Bitstream of the modified JLayer decoder this server was built against: reads MP3 frames from a random access reader (public framesize and frame_bytes, rewind, tail_size); replaces the served JLayer 1.0.1 class.
package javazoom.jl.decoder;

import com.lanteza.io.IRandomAccessReader;

public final class Bitstream
{
	public static final int MAX_FRAMESIZE = 8192;
	private static final int MAX_RESYNC_BYTES = 65536;

	public int framesize = -1;
	public byte[] frame_bytes = new byte[MAX_FRAMESIZE];

	private IRandomAccessReader reader = null;
	private final Header header = new Header();
	private final byte[] headerBytes = new byte[4];
	private long id3v2Size = 0;
	private long header_pos = -1;
	private int tailSize = -1;

	public Bitstream(IRandomAccessReader reader)
	{
		this.reader = reader;
		long start = reader.getFilePointer();
		byte[] id3 = new byte[10];
		if (readFully(id3, 0, 10) == 10 && id3[0] == 'I' && id3[1] == 'D' && id3[2] == '3')
		{
			id3v2Size = 10 + (((id3[6] & 0x7f) << 21) | ((id3[7] & 0x7f) << 14) | ((id3[8] & 0x7f) << 7) | (id3[9] & 0x7f));
			if ((id3[5] & 0x10) != 0)
				id3v2Size += 10; // footer
		}
		reader.seek(start + id3v2Size);
	}

	private int readFully(byte[] buffer, int offset, int len)
	{
		int total = 0;
		while (total < len)
		{
			int read = reader.read(buffer, offset + total, len - total);
			if (read <= 0)
				break;
			total += read;
		}
		return total;
	}

	// file position of the first frame header
	public int header_pos()
	{
		return (int)(header_pos >= 0 ? header_pos : id3v2Size);
	}

	// bytes of ID3v1 tags at the end of the stream
	public int tail_size()
	{
		if (tailSize < 0)
		{
			tailSize = 0;
			long pos = reader.getFilePointer();
			long length = reader.length();
			byte[] tag = new byte[4];
			if (length >= 128)
			{
				reader.seek(length - 128);
				if (readFully(tag, 0, 3) == 3 && tag[0] == 'T' && tag[1] == 'A' && tag[2] == 'G')
				{
					tailSize = 128;
					if (length >= 128 + 227)
					{
						reader.seek(length - 128 - 227);
						if (readFully(tag, 0, 4) == 4 && tag[0] == 'T' && tag[1] == 'A' && tag[2] == 'G' && tag[3] == '+')
							tailSize += 227;
					}
				}
			}
			reader.seek(pos);
		}
		return tailSize;
	}

	public void rewind()
	{
		reader.seek(header_pos());
		framesize = -1;
	}

	// reads the next frame from the current position, null at the end of the stream
	public Header readFrame()
	{
		if (reader == null)
			return null;

		long pos = reader.getFilePointer();
		if (readFully(headerBytes, 0, 4) < 4)
			return null;
		int headerstring = ((headerBytes[0] & 0xff) << 24) | ((headerBytes[1] & 0xff) << 16) | ((headerBytes[2] & 0xff) << 8) | (headerBytes[3] & 0xff);

		int skipped = 0;
		while (!Header.isValidHeader(headerstring))
		{
			if (skipped++ > MAX_RESYNC_BYTES || readFully(headerBytes, 0, 1) < 1)
				return null;
			headerstring = (headerstring << 8) | (headerBytes[0] & 0xff);
			pos++;
		}

		header.parse(headerstring);
		framesize = header.framesize;
		if (framesize <= 0 || framesize > MAX_FRAMESIZE)
			return header;
		if (readFully(frame_bytes, 0, framesize) < framesize)
			return null;

		if (header_pos < 0)
		{
			header_pos = pos;
			header.parseVBR(frame_bytes, framesize);
		}
		return header;
	}

	public void closeFrame()
	{
		framesize = -1;
	}

	public void close()
	{
		reader = null;
	}
}
