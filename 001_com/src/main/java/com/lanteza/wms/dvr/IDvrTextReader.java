package com.lanteza.wms.dvr;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.dvr.io.IDvrFileSystem;
import com.lanteza.wms.stream.IMediaStream;

import java.io.IOException;

/**
 * Declares a character reader for a named text item in a DVR file system. init comes first, then
 * open, reads into a buffer and close.
 */
public interface IDvrTextReader
{
	public void init(IApplicationInstance appInstance, IMediaStream stream, IDvrFileSystem fileSystem, String name);
	public boolean exists();
	public void open() throws IOException;
	public long length();
	public int read(char[] buffer, int offset, int len) throws IOException;
	public void close() throws IOException;
}
