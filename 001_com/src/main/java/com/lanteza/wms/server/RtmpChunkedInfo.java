/*
 * Checks, without consuming anything, whether an HTTP chunked body starting at a given offset has
 * fully arrived in a buffer. processBytes walks each chunk-size line and skips over the chunk data
 * by absolute index. It returns done, need-more-data or error, and findLineEnd locates each CRLF
 * along the way.
 */
package com.lanteza.wms.server;

import org.apache.mina.common.ByteBuffer;

public class RtmpChunkedInfo
{
	public static final int CHUNKED_DONE = 0;
	public static final int CHUNKED_NEEDDATA = 2;
	public static final int CHUNKED_ERROR = 3;

	// scans the HTTP chunked body from offset; the buffer holds all bytes received so far
	public int processBytes(ByteBuffer in, int offset)
	{
		int pos = offset;
		int limit = in.limit();
		while (true)
		{
			int lineEnd = findLineEnd(in, pos, limit);
			if (lineEnd < 0)
				return CHUNKED_NEEDDATA;

			int chunkSize = 0;
			boolean digits = false;
			for (int i = pos; i < lineEnd; i++)
			{
				// Only the leading hex digits count, so anything after them, such as ";ext", ends
				// the loop; "1a;x" gives 0x1a = 26.
				int digit = Character.digit((char)(in.get(i) & 0xff), 16);
				if (digit < 0)
					break;
				chunkSize = (chunkSize << 4) | digit;
				digits = true;
				// A value whose top bit becomes set ends the scan with an error.
				if (chunkSize < 0)
					return CHUNKED_ERROR;
			}
			if (!digits)
				return CHUNKED_ERROR;

			pos = lineEnd + 2;
			if (chunkSize == 0)
			{
				while (true)
				{
					int trailerEnd = findLineEnd(in, pos, limit);
					if (trailerEnd < 0)
						return CHUNKED_NEEDDATA;
					// An empty trailer line ends the body.
					if (trailerEnd == pos)
						return CHUNKED_DONE;
					pos = trailerEnd + 2;
				}
			}

			// Skips the data and its CRLF: if the size line's CRLF starts at 10, pos is 12, and
			// size 5 moves it to 19.
			pos += chunkSize + 2;
			if (pos > limit)
				return CHUNKED_NEEDDATA;
		}
	}

	private final int findLineEnd(ByteBuffer in, int start, int limit)
	{
		// The i + 1 < limit bound keeps the '\n' read inside the data, so a '\r' as the last byte
		// gives -1.
		for (int i = start; i + 1 < limit; i++)
		{
			if (in.get(i) == '\r' && in.get(i + 1) == '\n')
				return i;
		}
		return -1;
	}
}
