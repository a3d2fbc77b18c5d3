package com.lanteza.wms.livestreamrecord.manager;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.livestreamrecord.model.LiveStreamRecorderBase;

/**
 * The settings of one stream recording; the defaults come from the application's StreamRecorder properties.
 */
public class StreamRecorderParameters
{
	public String fileFormat = "mp4";
	public String segmentationType = "none";
	public String versioningOption = "version";
	public String outputPath = null;
	public String outputFile = null;
	public String fileTemplate = null;
	public boolean startOnKeyFrame = LiveStreamRecorderBase.DEFAULT_STARTONKEYFRAME;
	public boolean recordData = LiveStreamRecorderBase.DEFAULT_RECORDDATA;
	public boolean moveFirstVideoFrameToZero = LiveStreamRecorderBase.DEFAULT_MOVEFIRSTVIDEOFRAMETOZERO;
	public boolean splitOnTcDiscontinuity = LiveStreamRecorderBase.DEFAULT_SPLITONTCDISCONTINUITY;
	public long segmentSize = LiveStreamRecorderBase.DEFAULT_SEGMENTSIZE;
	public long segmentDuration = LiveStreamRecorderBase.DEFAULT_SEGMENTDURATION;
	public String segmentSchedule = LiveStreamRecorderBase.DEFAULT_SEGMENTSCHEDULE;
	public IStreamRecorderFileVersionDelegate fileVersionDelegate = null;
	public IStreamRecorderActionNotify notifyListener = null;

	public StreamRecorderParameters(IApplicationInstance appInstance)
	{
		WMSProperties props = appInstance.getStreamRecorderProperties();
		if (props == null)
			return;
		fileFormat = props.getPropertyStr("streamRecorderFileFormat", fileFormat);
		segmentationType = props.getPropertyStr("streamRecorderSegmentationType", segmentationType);
		versioningOption = props.getPropertyStr("streamRecorderVersioningOption", versioningOption);
		outputPath = props.getPropertyStr("streamRecorderOutputPath", outputPath);
		fileTemplate = props.getPropertyStr("streamRecorderFileVersionTemplate", fileTemplate);
		startOnKeyFrame = props.getPropertyBoolean("streamRecorderStartOnKeyFrame", startOnKeyFrame);
		recordData = props.getPropertyBoolean("streamRecorderRecordData", recordData);
		moveFirstVideoFrameToZero = props.getPropertyBoolean("streamRecorderMoveFirstVideoFrameToZero", moveFirstVideoFrameToZero);
		splitOnTcDiscontinuity = props.getPropertyBoolean("streamRecorderSplitOnTcDiscontinuity", splitOnTcDiscontinuity);
		segmentSize = props.getPropertyLong("streamRecorderSegmentSize", segmentSize);
		segmentDuration = props.getPropertyLong("streamRecorderSegmentDuration", segmentDuration);
		segmentSchedule = props.getPropertyStr("streamRecorderSegmentSchedule", segmentSchedule);
	}
}
