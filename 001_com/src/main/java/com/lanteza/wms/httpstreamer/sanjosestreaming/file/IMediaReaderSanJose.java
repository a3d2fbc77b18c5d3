/*
 * Declares a reader that indexes a file into an index item, fills a fragment from it for a
 * requested bitrate, and is then closed.
 */
package com.lanteza.wms.httpstreamer.sanjosestreaming.file;

import com.lanteza.wms.httpstreamer.sanjosestreaming.livestreampacketizer.LiveStreamPacketizerSanJoseChunk;

public interface IMediaReaderSanJose
{
	public void indexFile(HTTPStreamerSanJoseIndexItem item);

	public void fillChunk(HTTPStreamerSanJoseIndexItem item, IHTTPStreamerSanJoseIndexItem indexItem, LiveStreamPacketizerSanJoseChunk chunk, int requestedBitrate);

	public void close();
}
