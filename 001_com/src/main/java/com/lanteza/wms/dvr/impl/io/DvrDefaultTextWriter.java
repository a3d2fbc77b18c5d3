/*
 * Writes text as UTF-8 to a file whose path the DVR file system resolves. setAppend must come
 * before open to choose between adding to the file and replacing it; write needs an open writer.
 */
package com.lanteza.wms.dvr.impl.io;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.dvr.IDvrTextWriter;
import com.lanteza.wms.dvr.io.IDvrFileSystem;
import com.lanteza.wms.stream.IMediaStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Writes or appends UTF-8 text (a manifest) to a file of the DVR file system.
 */
public class DvrDefaultTextWriter implements IDvrTextWriter
{
	protected File file;
	protected boolean append = false;
	protected Writer writer = null;

	@Override
	public void init(IApplicationInstance appInstance, IMediaStream stream, IDvrFileSystem fileSystem, String name)
	{
		this.file = new File(fileSystem.getAbsolutePath(name));
	}

	@Override
	public void setAppend(boolean append)
	{
		this.append = append;
	}

	@Override
	public void open() throws IOException
	{
		// append is read only here, so a change made after open takes effect at the next open.
		writer = new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.UTF_8);
	}

	@Override
	public void write(String text) throws IOException
	{
		writer.write(text);
	}

	@Override
	public void close() throws IOException
	{
		// Closing the writer also closes the file stream under it; nulling it makes a repeated
		// close do nothing.
		if (writer != null)
			writer.close();
		writer = null;
	}
}
