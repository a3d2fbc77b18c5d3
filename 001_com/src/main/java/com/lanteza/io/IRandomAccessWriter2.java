/*
 * The writing twin of the random access reader: init() names the media item, open() and close()
 * bracket the writes, and seek() then write() put bytes at any offset. Through its parent
 * interface it can also be handed client and stream IO counters.
 */
package com.lanteza.io;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.stream.IMediaStream;

import java.io.IOException;

public interface IRandomAccessWriter2 extends ITrackRandomAccessReaderPerformance
{
	public void init(IApplicationInstance appInstance, IMediaStream stream, String basePath, String mediaName, String mediaExtension);

	public void open() throws IOException;

	public void close() throws IOException;

	public boolean isOpen();

	public boolean exists();

	public long lastModified();

	public long length();

	public long getFilePointer();

	public void seek(long pos);

	public void write(byte[] buffer, int offset, int len);

	public String getPath();

	public String getBasePath();

	public String getMediaName();

	public String getMediaExtension();

	public int getDirecton();

	public void setDirecton(int direction);
}
