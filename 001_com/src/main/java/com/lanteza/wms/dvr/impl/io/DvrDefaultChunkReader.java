/*
 * Reads one chunk as raw bytes from a file whose path the DVR file system resolves. init fixes the
 * file, open starts a file stream, read fills caller buffers from it, and close releases it.
 */
package com.lanteza.wms.dvr.impl.io;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.dvr.io.IDvrChunkReader;
import com.lanteza.wms.dvr.io.IDvrFileSystem;
import com.lanteza.wms.stream.IMediaStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stored chunk from a file of the DVR file system.
 */
public class DvrDefaultChunkReader implements IDvrChunkReader
{
	protected File file;
	protected String chunkPath;
	protected InputStream in = null;

	@Override
	public void init(IApplicationInstance appInstance, IMediaStream stream, IDvrFileSystem fileSystem, String chunkPath)
	{
		this.chunkPath = chunkPath;
		this.file = new File(fileSystem.getAbsolutePath(chunkPath));
	}

	@Override
	public String getMediaName()
	{
		return chunkPath;
	}

	@Override
	public void open() throws IOException
	{
		in = new FileInputStream(file);
	}

	@Override
	public long length()
	{
		return file.length();
	}

	@Override
	public int read(byte[] buffer, int offset, int len) throws IOException
	{
		// Keeps reading until len bytes arrive or the stream ends, so a short read mid-file is not
		// passed on; e.g. len 100 with reads of 60 and then end returns 60, and a stream already
		// at its end returns 0, not -1.
		int total = 0;
		while (total < len)
		{
			int count = in.read(buffer, offset + total, len - total);
			if (count < 0)
				break;
			total += count;
		}
		return total;
	}

	@Override
	public void close() throws IOException
	{
		// Nulling the stream lets close run again, or before open, without touching a stream.
		if (in != null)
			in.close();
		in = null;
	}
}
