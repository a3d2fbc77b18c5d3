package com.lanteza.wms.dvr;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.dvr.io.IDvrFileSystem;
import com.lanteza.wms.stream.IMediaStream;

import java.io.IOException;

/**
 * Declares a text writer for a named item in a DVR file system, with an append option to set
 * before open.
 */
public interface IDvrTextWriter
{
	public void init(IApplicationInstance appInstance, IMediaStream stream, IDvrFileSystem fileSystem, String name);
	public void setAppend(boolean append);
	public void open() throws IOException;
	public void write(String text) throws IOException;
	public void close() throws IOException;
}
