/*
 * Empty implementation of the transcoder VOD index contract, with no state or behavior of its own.
 */
package com.lanteza.wms.httpstreamer.cupertinostreaming.file;

import com.lanteza.wms.httpstreamer.model.IHTTPStreamerTranscoderVODIndex;

public class HTTPStreamerCupertinoTranscoderVODIndex implements IHTTPStreamerTranscoderVODIndex
{
}
