/*
 * A file-like cursor over a cache item: it is opened, moved with seek, read through a file pointer
 * and closed. The opaque object lets a caller attach its own state.
 */
package com.lanteza.wms.mediacache.model;

public interface IMediaCacheReader
{
	public void open();

	public void close();

	public long length();

	public long lastModified();

	public long getFilePointer();

	public void seek(long pos);

	public int read(byte[] b, int off, int len);

	public IMediaCacheItem getMediaCacheItem();

	public void setMediaCacheItem(IMediaCacheItem mediaCacheItem);

	public Object getOpaqueObject();

	public void setOpaqueObject(Object opaqueObject);
}
