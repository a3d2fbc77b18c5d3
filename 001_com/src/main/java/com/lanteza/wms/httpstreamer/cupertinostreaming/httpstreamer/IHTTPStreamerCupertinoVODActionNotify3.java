/*
 * Adds overloads of the three segment fill callbacks that take a CupertinoStreamingRendition where
 * the inherited forms take the audioOnly flag. The boolean forms are still part of the contract,
 * so an implementer provides both sets.
 */
package com.lanteza.wms.httpstreamer.cupertinostreaming.httpstreamer;

import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.httpstreamer.cupertinostreaming.file.IHTTPStreamerCupertinoIndex;
import com.lanteza.wms.httpstreamer.cupertinostreaming.file.IHTTPStreamerCupertinoIndexItem;
import com.lanteza.wms.httpstreamer.cupertinostreaming.livestreampacketizer.LiveStreamPacketizerCupertinoChunk;
import com.lanteza.wms.media.mp3.model.idtags.ID3Frames;

/**
 * Hears the segment events with the whole rendition (audio only, video only, key frames only) instead of the audio only flag.
 */
public interface IHTTPStreamerCupertinoVODActionNotify3 extends IHTTPStreamerCupertinoVODActionNotify2
{
	/**
	 * Same role as the inherited onFillChunkStart, with the rendition of the segment in place of
	 * audioOnly.
	 */
	public void onFillChunkStart(IHTTPStreamerCupertinoIndex index, IHTTPStreamerCupertinoIndexItem item, LiveStreamPacketizerCupertinoChunk chunk, CupertinoStreamingRendition rendition);

	public void onFillChunkEnd(IHTTPStreamerCupertinoIndex index, IHTTPStreamerCupertinoIndexItem item, LiveStreamPacketizerCupertinoChunk chunk, CupertinoStreamingRendition rendition);

	public void onFillChunkDataPacket(IHTTPStreamerCupertinoIndex index, IHTTPStreamerCupertinoIndexItem item, LiveStreamPacketizerCupertinoChunk chunk, CupertinoStreamingRendition rendition, AMFPacket dataPacket, ID3Frames id3Frames);
}
