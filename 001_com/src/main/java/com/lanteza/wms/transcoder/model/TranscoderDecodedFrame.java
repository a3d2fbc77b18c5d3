package com.lanteza.wms.transcoder.model;

public class TranscoderDecodedFrame
{
	/**
	 * A timecode of -1 is the default before one is set.
	 */
	public long timecode = -1;
	public long frameType = 0;
	// indexes of the native decoder and encoder buffers that hold the frame
	public long decoderNextFrame = -1;
	public long encoderNextFrame = -1;
}
