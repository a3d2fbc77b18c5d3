package com.lanteza.wms.mediacache.impl;

/**
 * The answer to an HTTP request of a MediaCacheHTTPByteReader. For a read, buffer holds the
 * response from its start, so the body begins at headerLength and is contentLength bytes long;
 * roffset and rlen are the range that the server said it sent.
 */
public class MediaCacheHTTPByteReaderResult
{
	public int status = 0;
	public long contentLength = 0;
	public long lastModified = 0;
	public byte[] buffer = null;
	public long headerLength = 0;
	public long roffset = 0;
	public long rlen = 0;
	public int tries = 0;
	public long elapseTime = 0;
}
