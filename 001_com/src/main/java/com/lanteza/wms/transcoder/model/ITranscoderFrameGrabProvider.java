/*
 * Declares how frame grab requests are queued, at the frame's own size or at a given width and
 * height, and then taken out in one call.
 */
package com.lanteza.wms.transcoder.model;

import java.util.List;

public interface ITranscoderFrameGrabProvider
{
	public void grabFrame(ITranscoderFrameGrabResult transcoderFrameGrabResult);
	public void grabFrame(ITranscoderFrameGrabResult transcoderFrameGrabResult, int frameWidth, int frameHeight);
	public List<TranscoderFrameGrabHolder> getAndClearPendingFrameGrabs();
}
