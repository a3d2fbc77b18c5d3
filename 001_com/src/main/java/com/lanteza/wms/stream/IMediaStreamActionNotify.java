/*
 * Callbacks for stream actions: play with start, length and reset values, publish and unpublish
 * with record and append flags, pause with a location, seek, and stop.
 */
package com.lanteza.wms.stream;

public interface IMediaStreamActionNotify
{
	public void onPlay(IMediaStream stream, String streamName, double playStart, double playLen, int playReset);
	public void onPublish(IMediaStream stream, String streamName, boolean isRecord, boolean isAppend);
	public void onUnPublish(IMediaStream stream, String streamName, boolean isRecord, boolean isAppend);
	public void onPause(IMediaStream stream, boolean isPause, double location);
	public void onSeek(IMediaStream stream, double location);
	public void onStop(IMediaStream stream);
}
