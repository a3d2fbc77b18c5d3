/*
 * Character reading of one named media item: init() gives it the application instance, stream,
 * base path and name, open() starts it, read() fills part of a char array, and close() ends it.
 */
package com.lanteza.io;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.stream.IMediaStream;

import java.io.IOException;

public interface ITextReader
{
	public void init(IApplicationInstance appInstance, IMediaStream stream, String basePath, String mediaName);

	public void open() throws IOException;

	public int read(char[] buf, int off, int len) throws IOException;

	public boolean ready() throws IOException;

	public void close() throws IOException;

	public boolean isOpen();

	public boolean exists();

	public long lastModified();

	public long length();

	public String getPath();

	public String getBasePath();

	public String getMediaName();
}
