/*
 * Extends IMediaReader with two MPEG-DASH steps: indexFile splits a file into timed entries on an
 * index item, and fillChunk fills a chunk for one of those entries.
 */
package com.lanteza.wms.httpstreamer.mpegdashstreaming.file;

import com.lanteza.wms.httpstreamer.mpegdashstreaming.livestreampacketizer.MPEGDashDashChunk;
import com.lanteza.wms.stream.IMediaReader;

public interface IMediaReaderMPEGDash extends IMediaReader
{
    public static final String MEDIAREADER_POSTFIX = "mpegdash";

    public void indexFile(HTTPStreamerMPEGDashIndexItem indexItem);

    public void fillChunk(HTTPStreamerMPEGDashIndexItem indexList, IHTTPStreamerMPEGDashIndexItem indexItem, MPEGDashDashChunk chunkItem);

}
