/*
 * Holds three public values for a transcoded VOD index: an audio bitrate, a maxWidth and a
 * maxHeight, all starting at zero.
 */
package com.lanteza.wms.httpstreamer.smoothstreaming.file;

import com.lanteza.wms.httpstreamer.model.IHTTPStreamerTranscoderVODIndex;

public class HTTPStreamerSmoothStreamerTranscoderVODIndex implements IHTTPStreamerTranscoderVODIndex
{
	public int audioBitrate = 0;
	public int maxWidth = 0;
	public int maxHeight = 0;
}
