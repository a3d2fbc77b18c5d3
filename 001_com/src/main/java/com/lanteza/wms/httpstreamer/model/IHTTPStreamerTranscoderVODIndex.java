package com.lanteza.wms.httpstreamer.model;

/**
 * What a protocol keeps of a session's transcoded VOD renditions as a whole (for example the largest frame size).
 */
public interface IHTTPStreamerTranscoderVODIndex
{
}
