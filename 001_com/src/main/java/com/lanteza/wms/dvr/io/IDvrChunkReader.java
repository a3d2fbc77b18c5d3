/*
 * Contract for reading one stored chunk by its path: init with the file system and path, then
 * open, read byte ranges, and close.
 */
package com.lanteza.wms.dvr.io;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.stream.IMediaStream;

import java.io.IOException;

public interface IDvrChunkReader
{
	public void init(IApplicationInstance appInstance, IMediaStream stream, IDvrFileSystem fileSystem, String chunkPath);
	public String getMediaName();
	public void open() throws IOException;
	public long length();
	public int read(byte[] buffer, int offset, int len) throws IOException;
	public void close() throws IOException;
}
