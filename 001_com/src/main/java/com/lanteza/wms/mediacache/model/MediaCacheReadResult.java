package com.lanteza.wms.mediacache.model;

/**
 * Bytes read from a cache source: len bytes of buffer, starting at offset.
 */
public class MediaCacheReadResult
{
	/**
	 * buffer stays null until a read fills it.
	 */
	public byte[] buffer = null;
	public long offset = 0;
	public long len = 0;
}
