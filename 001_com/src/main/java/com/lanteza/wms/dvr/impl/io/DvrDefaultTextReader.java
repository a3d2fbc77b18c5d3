/*
 * Loads a whole UTF-8 text file into memory on open and hands it out in pieces through read.
 * Before open, length is the file's byte count; after open it is the decoded character count,
 * which is smaller when the text has multi-byte characters.
 */
package com.lanteza.wms.dvr.impl.io;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.dvr.IDvrTextReader;
import com.lanteza.wms.dvr.io.IDvrFileSystem;
import com.lanteza.wms.stream.IMediaStream;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads a UTF-8 text file (a manifest) of the DVR file system. Once open, its
 * length is counted in characters.
 */
public class DvrDefaultTextReader implements IDvrTextReader
{
	protected File file;
	protected char[] content = null;
	protected int position = 0;

	@Override
	public void init(IApplicationInstance appInstance, IMediaStream stream, IDvrFileSystem fileSystem, String name)
	{
		this.file = new File(fileSystem.getAbsolutePath(name));
	}

	@Override
	public boolean exists()
	{
		return file.exists();
	}

	@Override
	public void open() throws IOException
	{
		content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).toCharArray();
		position = 0;
	}

	@Override
	public long length()
	{
		return content != null ? content.length : file.length();
	}

	@Override
	public int read(char[] buffer, int offset, int len) throws IOException
	{
		if (content == null)
			throw new IOException("DvrDefaultTextReader.read: not open: " + file);
		// count is what remains, capped at len; e.g. 10 characters at position 8 with len 5 gives
		// 2, the next call gives -1, and len 0 always gives 0.
		int count = Math.min(len, content.length - position);
		if (count <= 0)
			return (len == 0) ? 0 : -1;
		System.arraycopy(content, position, buffer, offset, count);
		position += count;
		return count;
	}

	@Override
	public void close() throws IOException
	{
		// After close, read throws and length falls back to the file size until open loads the
		// file again.
		content = null;
	}
}
