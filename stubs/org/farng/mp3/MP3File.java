// Stands in for jid3lib's MP3File (org.farng.mp3), which no registry serves: reads the ID3v2 tag at the start and the ID3v1 tag at the end of an MP3 file.
package org.farng.mp3;

import org.farng.mp3.id3.AbstractID3v1;
import org.farng.mp3.id3.AbstractID3v2;

import com.lanteza.io.IRandomAccessReader;

public class MP3File
{
	private AbstractID3v2 id3v2Tag = null;
	private AbstractID3v1 id3v1Tag = null;

	// the tags are only read, so writeable makes no difference
	public MP3File(IRandomAccessReader reader, boolean writeable)
	{
		long length = reader.length();

		byte[] header = new byte[10];
		reader.seek(0);
		if (readFully(reader, header) && header[0] == 'I' && header[1] == 'D' && header[2] == '3' && (header[3] & 0xff) >= 2 && (header[3] & 0xff) <= 4)
		{
			int size = ((header[6] & 0x7f) << 21) | ((header[7] & 0x7f) << 14) | ((header[8] & 0x7f) << 7) | (header[9] & 0x7f);
			if (size > 0 && size + 10 <= length)
			{
				byte[] tag = new byte[size + 10];
				reader.seek(0);
				if (readFully(reader, tag))
					id3v2Tag = new AbstractID3v2(tag);
			}
		}

		if (length >= 128)
		{
			byte[] tag = new byte[128];
			reader.seek(length - 128);
			if (readFully(reader, tag) && tag[0] == 'T' && tag[1] == 'A' && tag[2] == 'G')
				id3v1Tag = new AbstractID3v1(tag);
		}
	}

	private static boolean readFully(IRandomAccessReader reader, byte[] buffer)
	{
		int total = 0;
		while (total < buffer.length)
		{
			int read = reader.read(buffer, total, buffer.length - total);
			if (read <= 0)
				return false;
			total += read;
		}
		return true;
	}

	public boolean hasID3v2Tag()
	{
		return id3v2Tag != null;
	}

	public AbstractID3v2 getID3v2Tag()
	{
		return id3v2Tag;
	}

	public boolean hasID3v1Tag()
	{
		return id3v1Tag != null;
	}

	public AbstractID3v1 getID3v1Tag()
	{
		return id3v1Tag;
	}
}
