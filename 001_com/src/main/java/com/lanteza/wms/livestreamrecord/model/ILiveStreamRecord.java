/*
 * Contract of a live stream recorder that writes one stream to files, possibly split into segments
 * by size, duration or schedule. In the shown code, a worker thread calls work about every 50 ms
 * and workStop once at the end, a stream notifier forwards publish and unpublish, and a schedule
 * worker calls splitRecordingNow. The file version delegates build each file name from
 * getBaseFilePath, getStreamName, getSegmentNumber and getStartTime.
 */
package com.lanteza.wms.livestreamrecord.model;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.livestreamrecord.manager.IStreamRecorder;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.util.crontab.CrontabEvent;

import java.util.Map;

import org.joda.time.DateTime;

public interface ILiveStreamRecord
{
	public void init(IApplicationInstance appInstance);

	/**
	 * This form also receives the IStreamRecorder the recording belongs to.
	 */
	public void init(IApplicationInstance appInstance, IStreamRecorder streamRecorder);

	public int getSplitType();

	public long getSegmentSize();

	public long getSegmentDuration();

	public long getCurrentSize();

	public long getCurrentDuration();

	public void setSegmentSize(long size);

	public void setSegmentDuration(long duration);

	public CrontabEvent getSegmentSchedule();

	public int getSegmentNumber();

	public String getBaseFilePath();

	public String getCurrentFile();

	public void startRecording(IMediaStream stream, String recordingName, boolean appendIn, Map<String,Object> metaData, int recordType);

	public void startRecordingSegmentBySize(IMediaStream stream, String recordingName, Map<String,Object> metaData, long size);

	public void startRecordingSegmentByDuration(IMediaStream stream, String recordingName, Map<String,Object> metaData, long duration);

	public void startRecordingSegmentBySchedule(IMediaStream stream, String recordingName, Map<String,Object> metaData, String schedule);

	/**
	 * The delegate picks each file name; the shown delegates read getBaseFilePath and, for the
	 * template form, the stream name, segment number and start time.
	 */
	public void setFileVersionDelegate(ILiveStreamRecordFileVersionDelegate delegate);

	public ILiveStreamRecordFileVersionDelegate getFileVersionDelegate();

	public String getFilePath();

	public void startRecording(IMediaStream stream, boolean startRecording);

	public void startRecording(IMediaStream stream, String recordingName, boolean append);

	public void startRecording(IMediaStream stream, String recordingName, boolean appendIn, Map<String,Object> metaData);

	public String getStreamName();

	public DateTime getStartTime();

	public boolean isStartOnKeyFrame();

	public void setStartOnKeyFrame(boolean startOnKeyFrame);

	public boolean isRecordData();

	public void setRecordData(boolean recordData);

	public boolean isVersionFile();

	public void setVersionFile(boolean versionFile);

	public boolean isAppendFile();

	public boolean isSplitOnTcDiscontinuity();

	public void setSplitOnTcDiscontinuity(boolean splitOnTcDiscontinuity);

	public Object getWriteLock();

	public void stopRecording();

	public boolean isMoveFirstVideoFrameToZero();

	public void setMoveFirstVideoFrameToZero(boolean moveFirstVideoFrameToZero);

	public void setDebug(boolean debug);

	public int getRecorderState();

	public String getErrorString();

	/**
	 * Called by the schedule worker each time the segment schedule fires.
	 */
	public void splitRecordingNow();

	/**
	 * Called by LiveStreamRecordActionNotifier on every publish of the stream, with no arguments
	 * passed through.
	 */
	public void onPublish();

	/**
	 * Called by LiveStreamRecordActionNotifier on every unpublish of the stream.
	 */
	public void onUnPublish();

	public ILiveStreamRecordNotify addListener(ILiveStreamRecordNotify liveStreamRecordNotify);

	public boolean removeListener(ILiveStreamRecordNotify liveStreamRecordNotify);

	/**
	 * Called once by LiveStreamRecorderWorker after its loop ends, even when work threw or the
	 * thread was interrupted.
	 */
	public void workStop();

	/**
	 * Called repeatedly by LiveStreamRecorderWorker, with a 50 ms sleep between calls, until it is
	 * told to quit.
	 */
	public void work();
}
