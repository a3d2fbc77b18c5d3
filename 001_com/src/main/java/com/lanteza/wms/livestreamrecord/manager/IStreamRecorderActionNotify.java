/*
 * Callbacks on a stream recorder's actions and on segment boundaries; each passes the recorder,
 * and onSwitchRecorder also passes the stream it moves to.
 */
package com.lanteza.wms.livestreamrecord.manager;

import com.lanteza.wms.stream.IMediaStream;

public interface IStreamRecorderActionNotify
{
	public void onCreateRecorder(IStreamRecorder recorder);

	public void onStartRecorder(IStreamRecorder recorder);

	public void onSplitRecorder(IStreamRecorder recorder);

	public void onSwitchRecorder(IStreamRecorder recorder, IMediaStream newStream);

	public void onStopRecorder(IStreamRecorder recorder);

	public void onSegmentStart(IStreamRecorder recorder);

	public void onSegmentEnd(IStreamRecorder recorder);
}
