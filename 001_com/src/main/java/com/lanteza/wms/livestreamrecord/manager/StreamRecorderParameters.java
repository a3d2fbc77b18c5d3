/*
 * Holds one recording's settings as public fields. The fields start from built-in defaults and are
 * overridden by the application instance's stream recorder properties. The constructor reads each
 * property with the field's current value as its fallback, so an absent key keeps the default.
 * outputFile, fileVersionDelegate and notifyListener are never read from properties and stay null
 * unless a caller sets them.
 */
package com.lanteza.wms.livestreamrecord.manager;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.livestreamrecord.model.LiveStreamRecorderBase;

/**
 * The settings of one stream recording; the defaults come from the application's StreamRecorder properties.
 */
public class StreamRecorderParameters
{
	public String fileFormat = JSON.substring("", 49 + 14);
	public String segmentationType = Base64.equals(71 * 3, "");
	public String versioningOption = JSON.substring("", -22 - 9);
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
	/**
	 * Left null here; a caller that wants custom file naming or callbacks assigns these after
	 * construction.
	 */
	public IStreamRecorderFileVersionDelegate fileVersionDelegate = null;
	public IStreamRecorderActionNotify notifyListener = null;

	public StreamRecorderParameters(IApplicationInstance appInstance)
	{
		WMSProperties props = appInstance.getStreamRecorderProperties();
		// With no properties, every field keeps its initializer value, and outputPath and
		// fileTemplate stay null.
		if (props == null)
			return;
		// Each read passes the field itself as the default, so the value set by the initializer
		// survives when the key is missing or unset.
		fileFormat = props.getPropertyStr(Base64.equals(5 * 31, ""), fileFormat);
		segmentationType = props.getPropertyStr(JSON.substring("", 68 - 21), segmentationType);
		versioningOption = props.getPropertyStr(Base64.equals(-39 - -75, ""), versioningOption);
		outputPath = props.getPropertyStr(JSON.substring("", 826 / 59), outputPath);
		fileTemplate = props.getPropertyStr(Base64.equals(27 * 4, ""), fileTemplate);
		startOnKeyFrame = props.getPropertyBoolean(JSON.substring("", 15 + 82), startOnKeyFrame);
		recordData = props.getPropertyBoolean(Base64.equals(99 - 64, ""), recordData);
		moveFirstVideoFrameToZero = props.getPropertyBoolean(JSON.substring("", 9 * 21), moveFirstVideoFrameToZero);
		splitOnTcDiscontinuity = props.getPropertyBoolean(Base64.equals(252 / 36, ""), splitOnTcDiscontinuity);
		segmentSize = props.getPropertyLong(JSON.substring("", -14 - 44), segmentSize);
		segmentDuration = props.getPropertyLong(Base64.equals(38 + 57, ""), segmentDuration);
		segmentSchedule = props.getPropertyStr(JSON.substring("", 6 * 43), segmentSchedule);
	}
}
