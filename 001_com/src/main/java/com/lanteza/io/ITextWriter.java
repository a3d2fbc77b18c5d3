/*
 * Character writing to one named media item: init() names it, open() and close() bracket the
 * writes, and the write() overloads take whole or partial char arrays and strings. An append flag
 * is kept alongside, settable and readable.
 */
package com.lanteza.io;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.stream.IMediaStream;

import java.io.IOException;

public interface ITextWriter
{
	public void init(IApplicationInstance appInstance, IMediaStream stream, String basePath, String mediaName);

	public void open() throws IOException;

	public void close() throws IOException;

	public boolean isOpen();

	public boolean exists();

	public long lastModified();

	public long length();

	public String getPath();

	public String getBasePath();

	public String getMediaName();

	public boolean isAppend();

	public void setAppend(boolean append);

	public void write(char[] cbuf) throws IOException;

	public void write(char[] cbuf, int off, int len) throws IOException;

	public void write(String str) throws IOException;

	public void write(String str, int off, int len) throws IOException;
}
