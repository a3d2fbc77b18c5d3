/*
 * Contract for a manager, initialized with a vhost, that starts, stops and splits recordings of
 * live streams, each identified by application instance and stream name, and looks up their
 * recorders.
 */
package com.lanteza.wms.livestreamrecord.manager;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.vhost.IVHost;

import java.util.Map;

public interface ILiveStreamRecordManager
{
	public void init(IVHost vhost);

	public void startRecording(IApplicationInstance appInstance, String streamName, StreamRecorderParameters params);

	public void stopRecording(IApplicationInstance appInstance, String streamName);

	public void splitRecording(IApplicationInstance appInstance, String streamName);

	public IStreamRecorder getRecorder(IApplicationInstance appInstance, String streamName);

	/**
	 * @return a copy of the application instance's recorders by stream name
	 */
	public Map<String, IStreamRecorder> getRecordersMap(IApplicationInstance appInstance);
}
