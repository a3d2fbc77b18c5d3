/*
 * Subclasses still supply open, close, read and the file queries. Here init() only records its
 * arguments and seek() only moves pos, so no file is touched until a subclass acts.
 */
package com.lanteza.io;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.stream.IMediaStream;

/**
 * Base of readers that keep their read position themselves: it holds what init() is given, the
 * position (pos) and the play direction.
 */
public abstract class RandomAccessReaderBase implements IRandomAccessReader
{
	protected IApplicationInstance appInstance = null;
	protected IMediaStream stream = null;
	protected String basePath = "";
	protected String mediaName = "";
	protected String mediaExtension = "";
	protected long pos = 0;
	/**
	 * Starts at 1 and is stored unchecked by setDirecton.
	 */
	protected int direction = 1;

	public void init(IApplicationInstance appInstance, IMediaStream stream, String basePath, String mediaName, String mediaExtension)
	{
		this.appInstance = appInstance;
		this.stream = stream;
		this.basePath = basePath;
		this.mediaName = mediaName;
		this.mediaExtension = mediaExtension;
	}

	public long getFilePointer()
	{
		return pos;
	}

	public void seek(long pos)
	{
		// Negative positions clamp to zero, so seek(-5) leaves pos at 0; positions past the end
		// are kept as given.
		this.pos = Math.max(0, pos);
	}

	public String getPath()
	{
		// Plain concatenation with no separator added: basePath "media/" and mediaName "a.mp4"
		// give "media/a.mp4", while a base path without the trailing slash runs straight into the
		// name.
		return basePath + mediaName;
	}

	public String getBasePath()
	{
		return basePath;
	}

	public String getMediaName()
	{
		return mediaName;
	}

	public String getMediaExtension()
	{
		return mediaExtension;
	}

	public int getDirecton()
	{
		return direction;
	}

	public void setDirecton(int direction)
	{
		this.direction = direction;
	}
}
