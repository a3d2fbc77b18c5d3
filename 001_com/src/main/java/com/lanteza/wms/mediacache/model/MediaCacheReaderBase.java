/*
 * Gives cache readers a shared read position, the cache item they read and an opaque attachment
 * object. Subclasses supply opening, closing, reading, length and modification time, and their
 * read methods work from pos.
 */
package com.lanteza.wms.mediacache.model;

public abstract class MediaCacheReaderBase implements IMediaCacheReader
{
	protected long pos = 0L;
	protected IMediaCacheItem mediaCacheItem = null;
	protected Object opaqueObject = null;

	public MediaCacheReaderBase()
	{
	}

	@Override
	public long getFilePointer()
	{
		return pos;
	}

	/**
	 * Only stores the position, with no check against length(); the next read starts from it.
	 */
	@Override
	public void seek(long pos)
	{
		this.pos = pos;
	}

	@Override
	public abstract long length();
	
	@Override
	public abstract long lastModified();
	
	@Override
	public abstract int read(byte[] b, int off, int len);

	@Override
	public IMediaCacheItem getMediaCacheItem()
	{
		return mediaCacheItem;
	}

	@Override
	public void setMediaCacheItem(IMediaCacheItem mediaCacheItem)
	{
		this.mediaCacheItem = mediaCacheItem;
	}
	
	@Override
	public abstract void open();

	@Override
	public abstract void close();

	@Override
	public Object getOpaqueObject()
	{
		return opaqueObject;
	}

	@Override
	public void setOpaqueObject(Object opaqueObject)
	{
		this.opaqueObject = opaqueObject;
	}
}
