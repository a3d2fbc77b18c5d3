/*
 * Writes one chunk as raw bytes to a file whose path the DVR file system resolves. Calls go init,
 * open, write and close, and open replaces any existing file because the stream is not opened in
 * append mode.
 */
package com.lanteza.wms.dvr.impl.io;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.dvr.io.IDvrChunkWriter;
import com.lanteza.wms.dvr.io.IDvrFileSystem;
import com.lanteza.wms.stream.IMediaStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a chunk to a file of the DVR file system.
 */
public class DvrDefaultChunkWriter implements IDvrChunkWriter
{
	protected File file;
	protected OutputStream out = null;

	@Override
	public void init(IApplicationInstance appInstance, IMediaStream stream, IDvrFileSystem fileSystem, String chunkPath)
	{
		this.file = new File(fileSystem.getAbsolutePath(chunkPath));
	}

	@Override
	public void open() throws IOException
	{
		out = new FileOutputStream(file);
	}

	@Override
	public void write(byte[] buffer, int offset, int len) throws IOException
	{
		// Needs open first, since out is null before open and after close.
		out.write(buffer, offset, len);
	}

	@Override
	public void close() throws IOException
	{
		if (out != null)
			out.close();
		out = null;
	}
}
