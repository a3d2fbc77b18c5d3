/*
 * Pairs a pending frame grab with the callback to notify when the frame arrives, plus an optional
 * width and height.
 */
package com.lanteza.wms.transcoder.model;

public class TranscoderFrameGrabHolder
{
	public ITranscoderFrameGrabResult grabResult = null;
	// 0: the size of the frame being grabbed
	public int width = 0;
	public int height = 0;

	/**
	 * This constructor leaves width and height at 0.
	 */
	public TranscoderFrameGrabHolder(ITranscoderFrameGrabResult grabResult)
	{
		this.grabResult = grabResult;
	}

	public TranscoderFrameGrabHolder(ITranscoderFrameGrabResult grabResult, int width, int height)
	{
		this.grabResult = grabResult;
		this.width = width;
		this.height = height;
	}
}
