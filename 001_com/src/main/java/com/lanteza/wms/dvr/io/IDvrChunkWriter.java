/*
 * Contract for writing one chunk by its path: init with the file system and path, then open, write
 * byte ranges, and close.
 */
package com.lanteza.wms.dvr.io;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.stream.IMediaStream;

import java.io.IOException;

public interface IDvrChunkWriter
{
	public void init(IApplicationInstance appInstance, IMediaStream stream, IDvrFileSystem fileSystem, String chunkPath);
	public void open() throws IOException;
	public void write(byte[] buffer, int offset, int len) throws IOException;
	public void close() throws IOException;
}
