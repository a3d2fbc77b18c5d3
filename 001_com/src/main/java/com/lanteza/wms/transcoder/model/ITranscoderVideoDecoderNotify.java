/*
 * Declares callbacks placed before and after the decode step and the scale step of one source
 * video frame. Each callback receives the video session, the source and the running frame count.
 */
package com.lanteza.wms.transcoder.model;

public interface ITranscoderVideoDecoderNotify
{
	public void onBeforeDecodeFrame(TranscoderSessionVideo sessionVideo, TranscoderStreamSourceVideo sourceVideo, long frameCount);
	public void onAfterDecodeFrame(TranscoderSessionVideo sessionVideo, TranscoderStreamSourceVideo sourceVideo, long frameCount);
	public void onBeforeScaleFrame(TranscoderSessionVideo sessionVideo, TranscoderStreamSourceVideo sourceVideo, long frameCount);
	public void onAfterScaleFrame(TranscoderSessionVideo sessionVideo, TranscoderStreamSourceVideo sourceVideo, long frameCount);
}
