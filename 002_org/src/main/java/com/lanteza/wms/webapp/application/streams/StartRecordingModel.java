/*
 * Backs the start-recording dialog of one incoming stream. loadUIData fills the option lists and
 * derives the displayed choices and a default base file from the stored values. isValid checks the
 * file name, the path, and the size or duration that the chosen segmentation needs. commitUIData
 * maps the chosen labels back to recorder values and builds a new RecorderConfig, setting only the
 * segment setting that matches the segmentation type. The localized segmentation labels and
 * SEGMENT_TYPES are matched by position, so both must keep the same order.
 */
package com.lanteza.wms.webapp.application.streams;

import com.lanteza.wms.rest.application.livestreamrecord.RecorderConfig;
import com.lanteza.wms.webapp.application.ApplicationModelBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.validation.ConstraintValidatorContext;

/**
 * Form model of the start-recording dialog of an incoming stream. commitUIData turns the dialog's
 * fields into recorderConfig, which the controller sends to the server to start the recorder.
 * The segmentation choice is shown by its localized label; segmentationType holds the recorder's
 * value for it.
 */
public class StartRecordingModel extends ApplicationModelBase
{
	/**
	 * Values sent as the recorder's segmentation type; SEGMENT_TYPES lists them in the order of
	 * the dialog's labels.
	 */
	public static final String SEGMENT_NONE = "None";
	public static final String SEGMENT_BY_DURATION = "SegmentByDuration";
	public static final String SEGMENT_BY_SIZE = "SegmentBySize";
	public static final String SEGMENT_BY_SCHEDULE = "SegmentBySchedule";

	/**
	 * In five-field cron form this is minute 0 of every hour; it is the schedule behind the
	 * every-hour choice.
	 */
	public static final String EVERY_HOUR_SCHEDULE = "0 * * * *";

	protected String instanceName;
	protected String streamName;
	protected String recorderName;
	/**
	 * Recorder value, not a label; segmentationOption holds the label shown for it.
	 */
	protected String segmentationType = SEGMENT_NONE;
	protected String segmentationOption;
	protected List<String> segmentationOptionOptions = new ArrayList<String>();
	protected boolean moveFirstVideoFrameToZero = true;
	protected String baseFile;
	protected String outputPath = "";
	protected String fileFormat = "mp4";
	protected List<String> fileFormatOptions = new ArrayList<String>();
	protected boolean recordData = true;
	protected boolean startOnKeyFrame = true;
	/**
	 * Durations and size are kept as posted text and parsed leniently when used, so bad text
	 * counts as zero.
	 */
	protected String durationHours = "0";
	protected String durationMinutes = "15";
	protected String durationSeconds = "0";
	protected String segmentSize = "10";
	protected String scheduleOption;
	protected List<String> scheduleOptionOptions = new ArrayList<String>();
	protected String scheduleString = EVERY_HOUR_SCHEDULE;
	protected String option = "version";
	protected List<String> optionOptions = new ArrayList<String>();
	/**
	 * The ${...} placeholders are left as written and sent unchanged to the recorder.
	 */
	protected String fileTemplate = "${BaseFileName}_${RecordingStartTime}_${SegmentNumber}";
	protected String fileVersionDelegateName = "com.lanteza.wms.livestreamrecord.model.LiveStreamRecordFileVersionDelegate";

	/**
	 * Null until commitUIData succeeds; after that it holds the settings to send.
	 */
	public RecorderConfig recorderConfig = null;

	public StartRecordingModel()
	{
	}

	public StartRecordingModel(String vhost, String uiAppName, String appType, String section, String instanceName, String streamName)
	{
		super(vhost, uiAppName, appType, section);
		this.instanceName = instanceName;
		this.streamName = streamName;
		// The recorder takes the stream's name unless the form sets another.
		this.recorderName = streamName;
	}

	public String getInstanceName()
	{
		return instanceName;
	}

	public void setInstanceName(String instanceName)
	{
		this.instanceName = instanceName;
	}

	public String getStreamName()
	{
		return streamName;
	}

	public void setStreamName(String streamName)
	{
		this.streamName = streamName;
	}

	public String getRecorderName()
	{
		return recorderName;
	}

	public void setRecorderName(String recorderName)
	{
		this.recorderName = recorderName;
	}

	public String getSegmentationType()
	{
		return segmentationType;
	}

	public void setSegmentationType(String segmentationType)
	{
		this.segmentationType = segmentationType;
	}

	public String getSegmentationOption()
	{
		return segmentationOption;
	}

	public void setSegmentationOption(String segmentationOption)
	{
		this.segmentationOption = segmentationOption;
	}

	public List<String> getSegmentationOptionOptions()
	{
		return segmentationOptionOptions;
	}

	public boolean isMoveFirstVideoFrameToZero()
	{
		return moveFirstVideoFrameToZero;
	}

	public void setMoveFirstVideoFrameToZero(boolean moveFirstVideoFrameToZero)
	{
		this.moveFirstVideoFrameToZero = moveFirstVideoFrameToZero;
	}

	public String getBaseFile()
	{
		return baseFile;
	}

	public void setBaseFile(String baseFile)
	{
		this.baseFile = baseFile;
	}

	public String getOutputPath()
	{
		return outputPath;
	}

	public void setOutputPath(String outputPath)
	{
		this.outputPath = outputPath;
	}

	public String getFileFormat()
	{
		return fileFormat;
	}

	public void setFileFormat(String fileFormat)
	{
		this.fileFormat = fileFormat;
	}

	public List<String> getFileFormatOptions()
	{
		return fileFormatOptions;
	}

	public boolean isRecordData()
	{
		return recordData;
	}

	public void setRecordData(boolean recordData)
	{
		this.recordData = recordData;
	}

	public boolean isStartOnKeyFrame()
	{
		return startOnKeyFrame;
	}

	public void setStartOnKeyFrame(boolean startOnKeyFrame)
	{
		this.startOnKeyFrame = startOnKeyFrame;
	}

	public String getDurationHours()
	{
		return durationHours;
	}

	public void setDurationHours(String durationHours)
	{
		this.durationHours = durationHours;
	}

	public String getDurationMinutes()
	{
		return durationMinutes;
	}

	public void setDurationMinutes(String durationMinutes)
	{
		this.durationMinutes = durationMinutes;
	}

	public String getDurationSeconds()
	{
		return durationSeconds;
	}

	public void setDurationSeconds(String durationSeconds)
	{
		this.durationSeconds = durationSeconds;
	}

	public String getSegmentSize()
	{
		return segmentSize;
	}

	public void setSegmentSize(String segmentSize)
	{
		this.segmentSize = segmentSize;
	}

	public String getScheduleOption()
	{
		return scheduleOption;
	}

	public void setScheduleOption(String scheduleOption)
	{
		this.scheduleOption = scheduleOption;
	}

	public List<String> getScheduleOptionOptions()
	{
		return scheduleOptionOptions;
	}

	public String getScheduleString()
	{
		return scheduleString;
	}

	public void setScheduleString(String scheduleString)
	{
		this.scheduleString = scheduleString;
	}

	public String getOption()
	{
		return option;
	}

	public void setOption(String option)
	{
		this.option = option;
	}

	public List<String> getOptionOptions()
	{
		return optionOptions;
	}

	public String getFileTemplate()
	{
		return fileTemplate;
	}

	public void setFileTemplate(String fileTemplate)
	{
		this.fileTemplate = fileTemplate;
	}

	public String getFileVersionDelegateName()
	{
		return fileVersionDelegateName;
	}

	public void setFileVersionDelegateName(String fileVersionDelegateName)
	{
		this.fileVersionDelegateName = fileVersionDelegateName;
	}

	/**
	 * The option lists; segmentation and schedule choices are localized, in the order none,
	 * duration, size, schedule and every hour, custom.
	 */
	@Override
	public void loadOptions()
	{
		ResourceBundle messages = ResourceBundle.getBundle("messages", currentLocale);

		segmentationOptionOptions = new ArrayList<String>();
		segmentationOptionOptions.add(messages.getString("startRecordingDialog.segmentationTypeNone"));
		segmentationOptionOptions.add(messages.getString("startRecordingDialog.segmentationTypeDuration"));
		segmentationOptionOptions.add(messages.getString("startRecordingDialog.segmentationTypeSize"));
		segmentationOptionOptions.add(messages.getString("startRecordingDialog.segmentationTypeSchedule"));

		scheduleOptionOptions = new ArrayList<String>();
		scheduleOptionOptions.add(messages.getString("startRecordingDialog.scheduleOption.everyhour"));
		scheduleOptionOptions.add(messages.getString("startRecordingDialog.scheduleOption.custom"));

		fileFormatOptions = new ArrayList<String>();
		fileFormatOptions.add("mp4");
		fileFormatOptions.add("flv");

		optionOptions = new ArrayList<String>();
		optionOptions.add("version");
		optionOptions.add("append");
		optionOptions.add("overwrite");
	}

	@Override
	public boolean loadUIData()
	{
		boolean retVal = super.loadUIData();
		loadOptions();
		// A stream "cam1" with the default format gives "cam1.mp4"; a base file already set is
		// kept.
		if (baseFile == null || baseFile.isEmpty())
			baseFile = streamName + "." + fileFormat;
		// indexOf gives -1 for an unknown or null type, which Math.max turns into the first label;
		// "SegmentBySize" is index 2, the size label.
		segmentationOption = segmentationOptionOptions.get(Math.max(0, Arrays.asList(SEGMENT_TYPES).indexOf(segmentationType)));
		if (scheduleOption == null)
			scheduleOption = scheduleOptionOptions.get(EVERY_HOUR_SCHEDULE.equals(scheduleString) ? 0 : 1);
		return retVal;
	}

	/**
	 * Must stay in the same order as segmentationOptionOptions, since each side is looked up by
	 * the other's index.
	 */
	private static final String[] SEGMENT_TYPES = {SEGMENT_NONE, SEGMENT_BY_DURATION, SEGMENT_BY_SIZE, SEGMENT_BY_SCHEDULE};

	private static long parseLong(String value)
	{
		try
		{
			// Null or non-numeric text such as "abc" throws and is read as 0; surrounding spaces
			// are allowed, so " 15 " gives 15.
			return Long.parseLong(value.trim());
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	/**
	 * Segment duration in milliseconds from the hours, minutes and seconds fields.
	 */
	private long segmentDurationMillis()
	{
		// For example, 1 h, 2 min, 3 s gives ((1*60+2)*60+3)*1000 = 3723000 ms; the defaults 0,
		// 15, 0 give 900000.
		return ((parseLong(durationHours) * 60L + parseLong(durationMinutes)) * 60L + parseLong(durationSeconds)) * 1000L;
	}

	/**
	 * Segment size in bytes from the megabytes field, which may have up to three decimals.
	 */
	private long segmentSizeBytes()
	{
		try
		{
			// The cast drops any fraction of a byte. "10" gives 10485760 and "1.5" gives 1572864,
			// while null or bad text gives 0.
			return (long) (Double.parseDouble(segmentSize.trim()) * 1024 * 1024);
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	@Override
	public boolean isValid(ConstraintValidatorContext context, boolean retVal)
	{
		// The base file is always checked; the output path only when given, since an empty one is
		// allowed.
		if (!isValidFileName(baseFile))
		{
			addErrorMessage(context, "baseFile", "{common.invalidFileName}");
			retVal = false;
		}
		if (outputPath != null && !outputPath.isEmpty() && !isValidPath(outputPath))
		{
			addErrorMessage(context, "outputPath", "{common.invalidPathName}");
			retVal = false;
		}
		// Duration and size are checked only for their own segmentation type, so values for an
		// unchosen type do not block saving. This reads segmentationType as it stands; the posted
		// label is mapped to it only in commitUIData.
		if (SEGMENT_BY_DURATION.equals(segmentationType) && segmentDurationMillis() <= 0)
		{
			addErrorMessage(context, "durationSeconds", "{startRecordingDialog.segmentDurationSeconds.minimum}");
			retVal = false;
		}
		if (SEGMENT_BY_SIZE.equals(segmentationType) && segmentSizeBytes() <= 0)
		{
			addErrorMessage(context, "segmentSize", "{startRecordingDialog.segmentSize.minimum}");
			retVal = false;
		}
		// The parent's checks run with the result so far, and their answer is returned.
		return super.isValid(context, retVal);
	}

	@Override
	public boolean commitUIData()
	{
		if (!super.commitUIData())
			return false;
		// Labels are rebuilt for currentLocale so the posted labels can be matched.
		loadOptions();

		// A label not among the current locale's labels leaves segmentationType unchanged.
		if (segmentationOption != null && segmentationOptionOptions.contains(segmentationOption))
			segmentationType = SEGMENT_TYPES[segmentationOptionOptions.indexOf(segmentationOption)];
		// The every-hour label forces the hourly schedule; the custom label keeps scheduleString
		// as posted.
		if (scheduleOption != null && scheduleOption.equals(scheduleOptionOptions.get(0)))
			scheduleString = EVERY_HOUR_SCHEDULE;

		// A new config is built on each commit; the names given to the constructor are set again
		// below.
		recorderConfig = new RecorderConfig(vhost, uiAppName, instanceName, recorderName);
		recorderConfig.setRecorderName(recorderName);
		recorderConfig.setInstanceName(instanceName);
		recorderConfig.setApplicationName(uiAppName);
		recorderConfig.setSegmentationType(segmentationType);
		// The output path goes through fixFilePathSlashes; the other fields are copied as they
		// are.
		recorderConfig.setOutputPath(fixFilePathSlashes(outputPath));
		recorderConfig.setBaseFile(baseFile);
		recorderConfig.setFileFormat(fileFormat);
		recorderConfig.setRecordData(recordData);
		recorderConfig.setStartOnKeyFrame(startOnKeyFrame);
		recorderConfig.setMoveFirstVideoFrameToZero(moveFirstVideoFrameToZero);
		recorderConfig.setOption(option);
		recorderConfig.setFileTemplate(fileTemplate);
		recorderConfig.setFileVersionDelegateName(fileVersionDelegateName);
		// At most one segment setting is filled, matching the type. SegmentByDuration sends
		// milliseconds, SegmentBySize sends bytes, and None sends neither.
		if (SEGMENT_BY_DURATION.equals(segmentationType))
			recorderConfig.setSegmentDuration(segmentDurationMillis());
		else if (SEGMENT_BY_SIZE.equals(segmentationType))
			recorderConfig.setSegmentSize(segmentSizeBytes());
		else if (SEGMENT_BY_SCHEDULE.equals(segmentationType))
			recorderConfig.setSegmentSchedule(scheduleString);
		return true;
	}
}
