/*
 * A stream event listener that forwards only publish and unpublish to one recorder and ignores the
 * stream, name and flag arguments; play, pause, seek and stop do nothing.
 */
package com.lanteza.wms.livestreamrecord.model;

import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.IMediaStreamActionNotify;

/**
 * Passes a stream's publish and unpublish on to a recorder that runs on its own, without a stream recorder.
 */
public class LiveStreamRecordActionNotifier implements IMediaStreamActionNotify
{
	private ILiveStreamRecord liveStreamRecord = null;

	/**
	 * The recorder has to be non-null; each publish or unpublish calls it directly.
	 */
	public LiveStreamRecordActionNotifier(ILiveStreamRecord liveStreamRecord)
	{
		this.liveStreamRecord = liveStreamRecord;
	}

	@Override
	public void onPublish(IMediaStream stream, String streamName, boolean isRecord, boolean isAppend)
	{
		// Every publish is forwarded, including a repeat without an unpublish in between; the
		// recorder decides how to react.
		liveStreamRecord.onPublish();
	}

	@Override
	public void onUnPublish(IMediaStream stream, String streamName, boolean isRecord, boolean isAppend)
	{
		liveStreamRecord.onUnPublish();
	}

	@Override
	public void onPlay(IMediaStream stream, String streamName, double playStart, double playLen, int playReset)
	{
	}

	@Override
	public void onPause(IMediaStream stream, boolean isPause, double location)
	{
	}

	@Override
	public void onSeek(IMediaStream stream, double location)
	{
	}

	@Override
	public void onStop(IMediaStream stream)
	{
	}
}
