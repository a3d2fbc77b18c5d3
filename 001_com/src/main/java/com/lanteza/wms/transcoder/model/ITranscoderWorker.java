/*
 * Declares a worker's context string, its running and encoder-in-use state, destroy, and a frame
 * counter that can be read and set.
 */
package com.lanteza.wms.transcoder.model;

public interface ITranscoderWorker
{
	public String getContextStr();
	public boolean isRunning();
	public void destroy();
	public long getFrameCount();
	public void setFrameCount(long frameCount);
	public boolean isEncoderInUse();
}
