/*
 * Abstract base of a stream player: init stores the owning stream and the stream map that
 * subclasses read, setBufferTime only records the value, and initLiveStreamRepeating does nothing
 * unless overridden.
 */
package com.lanteza.wms.stream;

public abstract class MediaStreamPlay implements IMediaStreamPlay
{
	public IMediaStream parent = null;
	protected MediaStreamMap streams = null;
	protected int bufferTime = 0;

	public void init(IMediaStream parent, MediaStreamMap streams)
	{
		this.parent = parent;
		this.streams = streams;
	}

	public IMediaStream getParent()
	{
		return parent;
	}

	public void setBufferTime(int bufferTime)
	{
		this.bufferTime = bufferTime;
	}

	public void initLiveStreamRepeating(String liveStreamPacketizer, String liveStreamRepeater)
	{
	}
}
