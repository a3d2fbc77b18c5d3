/*
 * Common state of a transcoder source: the transcoder and stream it belongs to, which init sets, a
 * decode implementation starting at the default, and a logged-stop flag.
 */
package com.lanteza.wms.transcoder.model;

public class TranscoderStreamSourceBase
{
	protected LiveStreamTranscoder liveStreamTranscoder = null;
	protected TranscoderStream transcoderStream = null;
	protected int implementation = TranscoderStream.DECODING_IMPLEMENTATION_DEFAULT;
	protected boolean logStop = false;

	public void init(LiveStreamTranscoder liveStreamTranscoder, TranscoderStream transcoderStream)
	{
		this.liveStreamTranscoder = liveStreamTranscoder;
		this.transcoderStream = transcoderStream;
	}

	public int getImplementation()
	{
		return implementation;
	}

	public void setImplementation(int implementation)
	{
		this.implementation = implementation;
	}

	public boolean isLogStop()
	{
		return logStop;
	}

	public void setLogStop(boolean logStop)
	{
		this.logStop = logStop;
	}
}
