package com.lanteza.io;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.stream.IMediaStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a random access reader ahead in blocks of readAheadSize bytes, so that many small reads
 * cost one read of the reader below. When fewer than readAheadTrigger bytes are left in the block
 * ahead of the read position, the block is moved up and filled again. It is also an InputStream
 * over the same bytes.
 */
public class ScheduledRandomAccessReaderWrapper extends InputStream implements IRandomAccessReader
{
	private IRandomAccessReader reader = null;
	private int readAheadTrigger = 0;
	private byte[] buffer = null;
	private long bufferFilePos = 0;
	private int bufferLen = 0;
	private long filePointer = 0;

	public ScheduledRandomAccessReaderWrapper(IMediaStream stream, IRandomAccessReader reader, int readAheadSize, int readAheadTrigger)
	{
		this.reader = reader;
		// At least one byte, so a zero or negative size still gives a usable block.
		this.buffer = new byte[Math.max(1, readAheadSize)];
		// A trigger larger than the block would send every read to the reader below.
		this.readAheadTrigger = Math.min(readAheadTrigger, buffer.length);
	}

	public void init(IApplicationInstance appInstance, IMediaStream stream, String basePath, String mediaName, String mediaExtension)
	{
		reader.init(appInstance, stream, basePath, mediaName, mediaExtension);
	}

	public synchronized void open() throws IOException
	{
		if (!reader.isOpen())
			reader.open();
		// Any earlier block is dropped, so after a reopen the file is read again from position 0.
		bufferLen = 0;
		filePointer = 0;
	}

	@Override
	public synchronized void close() throws IOException
	{
		bufferLen = 0;
		reader.close();
	}

	public boolean isOpen()
	{
		return reader.isOpen();
	}

	public boolean exists()
	{
		return reader.exists();
	}

	public long lastModified()
	{
		return reader.lastModified();
	}

	public long length()
	{
		return reader.length();
	}

	public synchronized long getFilePointer()
	{
		return filePointer;
	}

	public synchronized void seek(long pos)
	{
		// Only the position moves. If the new position falls inside the current block, that block
		// is used again.
		filePointer = Math.max(0, pos);
	}

	@Override
	public int read() throws IOException
	{
		byte[] one = new byte[1];
		// The & 0xff keeps a data byte of 0xff from being returned as -1, the end of stream.
		return read(one, 0, 1) == 1 ? (one[0] & 0xff) : -1;
	}

	/**
	 * Reads up to len bytes at the read position. At the end of the data it returns -1, as an
	 * InputStream must for its readers to stop.
	 */
	@Override
	public synchronized int read(byte[] dest, int offset, int len)
	{
		// Reads longer than the block skip it and go straight to the reader below.
		if (len > buffer.length)
		{
			reader.seek(filePointer);
			int n = reader.read(dest, offset, len);
			filePointer += Math.max(0, n);
			return n > 0 ? n : -1;
		}
		int total = 0;
		while (total < len)
		{
			int available = available(filePointer);
			// The block is refilled when it runs low, not only when it is empty. A trigger of 0
			// acts as 1.
			if (available < Math.max(1, readAheadTrigger))
			{
				fill();
				available = available(filePointer);
			}
			// Nothing available after a refill means the end of the data.
			if (available <= 0)
				break;
			int n = Math.min(available, len - total);
			System.arraycopy(buffer, (int)(filePointer - bufferFilePos), dest, offset + total, n);
			filePointer += n;
			total += n;
		}
		// A short count is returned as it is. -1 comes back only when bytes were asked for and
		// none were read.
		return total == 0 && len > 0 ? -1 : total;
	}

	private int available(long pos)
	{
		if (pos < bufferFilePos || pos >= bufferFilePos + bufferLen)
			return 0;
		return (int)(bufferFilePos + bufferLen - pos);
	}

	/**
	 * Keeps the bytes still ahead of the read position, moved to the front, and reads the rest of
	 * the block after them.
	 */
	private void fill()
	{
		// Example: block at 1000 holding 4096 bytes, position 4500. 596 bytes are kept, the block
		// moves to 4500, and 3500 more are read starting at 5096.
		int kept = available(filePointer);
		if (kept > 0)
			System.arraycopy(buffer, (int)(filePointer - bufferFilePos), buffer, 0, kept);
		bufferFilePos = filePointer;
		bufferLen = kept;
		reader.seek(bufferFilePos + kept);
		int n = reader.read(buffer, kept, buffer.length - kept);
		// After a failed or empty read the block holds only the kept bytes.
		if (n > 0)
			bufferLen += n;
	}

	public String getPath()
	{
		return reader.getPath();
	}

	public String getBasePath()
	{
		return reader.getBasePath();
	}

	public String getMediaName()
	{
		return reader.getMediaName();
	}

	public String getMediaExtension()
	{
		return reader.getMediaExtension();
	}

	public int getDirecton()
	{
		return reader.getDirecton();
	}

	public void setDirecton(int direction)
	{
		reader.setDirecton(direction);
	}
}
