/*
 * Contract for one named stream's recording as LiveStreamRecordManager drives it: createRecorder
 * first, then setStream and startRecorder once a stream exists, switchRecorder when the name is
 * published again, and splitRecorder and stopRecorder on request. The remaining getters expose the
 * recording's settings, as carried by StreamRecorderParameters, and the progress of the current
 * file and segment.
 */
package com.lanteza.wms.livestreamrecord.manager;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.livestreamrecord.model.ILiveStreamRecord;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.util.crontab.CrontabEvent;

import org.joda.time.DateTime;

public interface IStreamRecorder
{
	public void createRecorder();

	public void startRecorder();

	/**
	 * The manager calls this instead of startRecorder when the recorder already holds a stream and
	 * a new one publishes under the same name.
	 */
	public void switchRecorder(IMediaStream stream);

	public void stopRecorder();

	public void splitRecorder();

	public StreamRecorderParameters getRecorderParams();

	public IApplicationInstance getAppInstance();

	public String getStreamName();

	/**
	 * The manager treats null as not yet started, and in that case calls setStream before
	 * startRecorder.
	 */
	public IMediaStream getStream();

	public void setStream(IMediaStream stream);

	public int getRecorderState();

	public void setInternalRecorder(ILiveStreamRecord recorder);

	public String getRecorderStateString();

	public IStreamRecorderActionNotify addListener(IStreamRecorderActionNotify listener);

	public boolean removeListener(IStreamRecorderActionNotify listener);

	public boolean isStartOnKeyFrame();

	public boolean isRecordData();

	public boolean isMoveFirstVideoFrameToZero();

	public boolean isSplitOnTcDiscontinuity();

	public IStreamRecorderFileVersionDelegate getFileVersionDelegate();

	public String getSegmentationType();

	public String getFileFormat();

	public String getVersioningOption();

	public long getSegmentSize();

	public long getSegmentDuration();

	public String getSegmentScheduleString();

	public String getFilePath();

	public String getBaseFilePath();

	public String getCurrentFile();

	public long getCurrentSize();

	public long getCurrentDuration();

	public int getSegmentNumber();

	public DateTime getStartTime();

	public DateTime getEndTime();

	public String getErrorString();

	public CrontabEvent getSegmentSchedule();

	public boolean isVersionFile();

	public boolean isAppendFile();
}
