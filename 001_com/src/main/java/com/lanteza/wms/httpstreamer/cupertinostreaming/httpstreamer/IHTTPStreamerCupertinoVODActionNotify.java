/*
 * Callback contract for code that watches a VOD HLS index. The four lifecycle callbacks before
 * onDestroy receive the same context: the index, the application context, the HTTP session and
 * three path and name strings. The two fill callbacks instead receive one index item and the
 * segment chunk being built from it. onDestroy receives only the index.
 */
package com.lanteza.wms.httpstreamer.cupertinostreaming.httpstreamer;

import com.lanteza.wms.httpstreamer.cupertinostreaming.file.IHTTPStreamerCupertinoIndex;
import com.lanteza.wms.httpstreamer.cupertinostreaming.file.IHTTPStreamerCupertinoIndexItem;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.LiveStreamPacketizerCupertinoChunk;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerApplicationContext;
import com.lanteza.wms.httpstreamer.model.IHTTPStreamerSession;

/**
 * Listens to the life of HLS VOD indexes: created, initialized, opened, indexed, each segment filled, destroyed.
 */
public interface IHTTPStreamerCupertinoVODActionNotify
{
	public void onCreate(IHTTPStreamerCupertinoIndex index, IHTTPStreamerApplicationContext appContext, IHTTPStreamerSession httpSession, String filePath, String mediaFilePath, String fileName);

	public void onInit(IHTTPStreamerCupertinoIndex index, IHTTPStreamerApplicationContext appContext, IHTTPStreamerSession httpSession, String filePath, String mediaFilePath, String fileName);

	public void onOpen(IHTTPStreamerCupertinoIndex index, IHTTPStreamerApplicationContext appContext, IHTTPStreamerSession httpSession, String filePath, String mediaFilePath, String fileName);

	public void onIndex(IHTTPStreamerCupertinoIndex index, IHTTPStreamerApplicationContext appContext, IHTTPStreamerSession httpSession, String filePath, String mediaFilePath, String fileName);

	/**
	 * audioOnly marks a segment that carries only audio; IHTTPStreamerCupertinoVODActionNotify3
	 * adds overloads that pass the full rendition in its place.
	 */
	public void onFillChunkStart(IHTTPStreamerCupertinoIndex index, IHTTPStreamerCupertinoIndexItem item, LiveStreamPacketizerCupertinoChunk chunk, boolean audioOnly);

	/**
	 * Takes the same arguments as onFillChunkStart, so an implementation can match the two calls
	 * by their chunk.
	 */
	public void onFillChunkEnd(IHTTPStreamerCupertinoIndex index, IHTTPStreamerCupertinoIndexItem item, LiveStreamPacketizerCupertinoChunk chunk, boolean audioOnly);

	public void onDestroy(IHTTPStreamerCupertinoIndex index);
}
