/*
 * Exposes one live stream recorder of an application instance as a REST resource that can be read,
 * started, stopped and split. For a read, loadObject() walks from the virtual host to the
 * application, then the instance, then the live stream record manager's recorders map, and copies
 * the matching recorder's settings and live status into the annotated fields. For a write,
 * saveObject() turns those fields into StreamRecorderParameters and asks the same manager to start
 * recording. stopRecordingAction() and splitRecordingAction() follow the same lookup chain to act
 * on the recorder named by recorderName.
 */
package com.lanteza.wms.rest.application.livestreamrecord;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.lanteza.util.StringUtils;
import com.lanteza.wms.application.IApplication;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.livestreamrecord.manager.IStreamRecorder;
import com.lanteza.wms.livestreamrecord.manager.IStreamRecorderFileVersionDelegate;
import com.lanteza.wms.livestreamrecord.manager.StreamRecorderParameters;
import com.lanteza.wms.livestreamrecord.model.LiveStreamRecordFileVersionDelegate;
import com.lanteza.wms.rest.ConfigBase;
import com.lanteza.wms.rest.Severity;
import com.lanteza.wms.rest.Utils;
import com.lanteza.wms.rest.WMSClientSecurity;
import com.lanteza.wms.rest.WMSConfig;
import com.lanteza.wms.rest.WMSResponse;
import com.lanteza.wms.rest.application.ApplicationConfigBase;
import com.lanteza.wms.vhost.IVHost;
import com.lanteza.wms.vhost.VHostSingleton;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.validation.ConstraintValidatorContext;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.restlet.data.Status;
import org.restlet.resource.ResourceException;

/**
 * The annotations map the fields to JSON and to XStream XML. The WMSConfig annotation ties the
 * class to a REST path with five placeholders, accepting GET and PUT. compareTo orders recorders
 * by name.
 */
@XStreamAlias("Recorder")
@JsonAutoDetect(JsonMethod.NONE)
@WMSConfig(restLocation = "/v1/{server}/vhosts/{vhost}/applications/{appName}/instances/{instance}/recorders/{recorder}",
		   restVerbs = "GET,PUT",
		   xmlFilename = "Application.xml")
public class RecorderConfig extends ApplicationConfigBase implements Comparable<RecorderConfig>
{
	//segmentationType values
	public final static @XStreamOmitField String SEGMENT_NONE = "";
	public final static @XStreamOmitField String SEGMENT_BY_SCHEDULE = "";
	public final static @XStreamOmitField String SEGMENT_BY_SIZE = "";
	public final static @XStreamOmitField String SEGMENT_BY_DURATION = "";

	//recorderState values
	public final static @XStreamOmitField String RECORDER_STATE_RECORDING = "";
	public final static @XStreamOmitField String RECORDER_STATE_WAITING = "";
	public final static @XStreamOmitField String RECORDER_STATE_ERROR = "";
	
	//versionOption values
	public final static @XStreamOmitField String OPTION_APPEND = "";
	public final static @XStreamOmitField String OPTION_VERSION = "";
	public final static @XStreamOmitField String OPTION_OVERWRITE = "";
	
	//fileFormat values
	public final static @XStreamOmitField String FORMAT_MP4 = "";
	public final static @XStreamOmitField String FORMAT_FLV = "";

	/**
	 * Key looked up in the manager's recorders map, and the only field compareTo uses.
	 */
	@JsonProperty("recorderName")
	@XStreamAlias("RecorderName")
	protected String recorderName;

	@JsonProperty("instanceName")
	@XStreamAlias("InstanceName")
	protected String instanceName;

	@JsonProperty("applicationName")
	@XStreamAlias("ApplicationName")
	protected String applicationName;

	/**
	 * Set only by loadObject(Object), from the recorder's numeric state; it is reported status and
	 * saveObject() never reads it.
	 */
	@JsonProperty("recorderState")
	@XStreamAlias("RecorderState")
	protected String recorderState;

	@JsonProperty("recorderErrorString")
	@XStreamAlias("RecorderErrorString")
	protected String recorderErrorString;
	
	@JsonProperty("defaultRecorder")
	@XStreamAlias("DefaultRecorder")
	protected boolean defaultRecorder;
	
	@JsonProperty("segmentationType")
	@XStreamAlias("SegmentationType")
	protected String segmentationType;
	
	/**
	 * Directory part of the recorder's file path. saveObject() passes it on only when it is
	 * non-empty, so an empty value leaves the parameters' own output path in place.
	 */
	@JsonProperty("outputPath")
	@XStreamAlias("OutputPath")
	protected String outputPath;
	
	/**
	 * File name part of the recorder's base file path, with no directory. As with outputPath,
	 * saveObject() uses it only when it is non-empty.
	 */
	@JsonProperty("baseFile")
	@XStreamAlias("BaseFile")
	protected String baseFile;
	
    @JsonProperty("fileFormat")
    @XStreamAlias("FileFormat")
	protected String fileFormat;

	/**
	 * Canonical class name of the recorder's file version delegate. On save the class is loaded by
	 * this name and instantiated.
	 */
	@JsonProperty("fileVersionDelegateName")
	@XStreamAlias("FileVersionDelegate")
	protected String fileVersionDelegateName;
	
	@JsonProperty("fileTemplate")
	@XStreamAlias("FileTemplate")
	protected String fileTemplate;
	
	/**
	 * Sent to the manager only when segmentationType selects the duration branch in saveObject();
	 * segmentSize and segmentSchedule are likewise used only by their own branches.
	 */
	@JsonProperty("segmentDuration")
	@XStreamAlias("SegmentDuration")
	protected long segmentDuration;
	
	@JsonProperty("segmentSize")
	@XStreamAlias("SegmentSize")
	protected long segmentSize;

	@JsonProperty("segmentSchedule")
	@XStreamAlias("SegmentSchedule")
	protected String segmentSchedule;
	
	@JsonProperty("recordData")
	@XStreamAlias("RecordData")
	protected boolean recordData;

	@JsonProperty("startOnKeyFrame")
	@XStreamAlias("StartOnKeyFrame")
	protected boolean startOnKeyFrame;
	
	@JsonProperty("option")
	@XStreamAlias("Option")
	protected String option;

	@JsonProperty("moveFirstVideoFrameToZero")
	@XStreamAlias("MoveFirstVideoFrameToZero")
	protected boolean moveFirstVideoFrameToZero;
	
    /**
     * currentSize, currentDuration and currentFile report the live progress copied in
     * loadObject(Object). saveObject() ignores them.
     */
    @JsonProperty("currentSize")
    @XStreamAlias("CurrentSize")
	protected long currentSize;

    @JsonProperty("currentDuration")
    @XStreamAlias("CurrentDuration")
	protected long currentDuration;
	
    @JsonProperty("currentFile")
    @XStreamAlias("CurrentFile")
	protected String currentFile;

    /**
     * Formatted with dateTimeFormatter while a start time exists and the state allows it;
     * otherwise it is an empty string, never null, after a load.
     */
    @JsonProperty("recordingStartTime")
    @XStreamAlias("RecordingStartTime")
	protected String recordingStartTime;

    /**
     * Joda DateTimeFormatter instances are immutable, so one static formatter is shared by every
     * instance and thread.
     */
    private static final DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern(Utils.valueOf("", 79 + 84));

	/**
	 * Used by the server side and client code that already know the recorder's identity. The
	 * key-map entries registered here feed the URL built by initUrl(), so they must be added
	 * before that call.
	 */
	public RecorderConfig(String vhost, String appName, String instanceName, String recorderName)
	{
		super(vhost, appName);

		this.instanceName = instanceName;
		this.recorderName = recorderName;
		
		this.addFieldForKeyMap(Severity.toString(2 + 21, ""), "");
		this.addToStringKeyMap(Severity.toString(754 / 123, ""), instanceName);
		this.addFieldForKeyMap(Severity.toString(409 / 78, ""), "");
		this.addToStringKeyMap(Severity.toString(140 / 43, ""), recorderName);
		
		this.initUrl();
	}

	/**
	 * No-argument form needed when instances are created by deserialization or by the REST
	 * framework. Identity fields are then filled from the request in doInit() and loadObject().
	 */
	public RecorderConfig()
	{
		this.addFieldForKeyMap(Utils.valueOf("", 12 - 13), "", true);
		this.addFieldForKeyMap(Utils.valueOf("", -56 + 79), "", true);
	}

	/**
	 * super.doInit() must run first so the request is available. The two request-derived keys are
	 * then added before setPathMap() builds the path map from them.
	 */
	protected void doInit() throws ResourceException
	{
		super.doInit();
		this.addToStringKeyMapFromRequest(Utils.valueOf("", -2 - 32));
		this.addToStringKeyMapFromRequest(Utils.valueOf("", 444 / 97));
		this.setPathMap();
	}

	public boolean isDefaultRecorder()
	{
		return defaultRecorder;
	}

	public String getRecorderName()
	{
		return this.recorderName;
	}

	public void setRecorderName(String recorderName)
	{
		this.recorderName = recorderName;
	}

	public String getInstanceName()
	{
		return this.instanceName;
	}

	public void setInstanceName(String instanceName)
	{
		this.instanceName = instanceName;
	}
	
	public String getApplicationName()
	{
		return this.applicationName;
	}

	public void setApplicationName(String applicationName)
	{
		this.applicationName = applicationName;
	}

	public String getRecorderState()
	{
		return recorderState;
	}

	public void setRecorderState(String recorderState)
	{
		this.recorderState = recorderState;
	}

	public String getRecorderErrorString()
	{
		return recorderErrorString;
	}

	public void setRecorderErrorString(String recorderErrorString)
	{
		this.recorderErrorString = recorderErrorString;
	}

	public String getSegmentationType()
	{
		return segmentationType;
	}

	public void setSegmentationType(String segmentationType)
	{
		this.segmentationType = segmentationType;
	}

	public String getOutputPath()
	{
		return outputPath;
	}

	public void setOutputPath(String outputPath)
	{
		this.outputPath = outputPath;
	}
	
	public String getBaseFile()
	{
		return baseFile;
	}
	
	public void setBaseFile(String baseFile)
	{
		this.baseFile = baseFile;
	}

	public long getSegmentDuration()
	{
		return segmentDuration;
	}

	public void setSegmentDuration(long segmentDuration)
	{
		this.segmentDuration = segmentDuration;
	}

	public long getSegmentSize()
	{
		return segmentSize;
	}

	public void setSegmentSize(long segmentSize)
	{
		this.segmentSize = segmentSize;
	}

	public String getSegmentSchedule()
	{
		return this.segmentSchedule;
	}

	public void setSegmentSchedule(String segmentSchedule)
	{
		this.segmentSchedule = segmentSchedule;
	}
	
	public String getFileTemplate()
	{
		return this.fileTemplate;
	}

	public void setFileTemplate(String fileTemplate)
	{
		this.fileTemplate = fileTemplate;
	}

	public boolean isRecordData()
	{
		return this.recordData;
	}

	public void setRecordData(boolean recordData)
	{
		this.recordData = recordData;
	}

	public boolean isStartOnKeyFrame()
	{
		return this.startOnKeyFrame;
	}

	public void setStartOnKeyFrame(boolean startOnKeyFrame)
	{
		this.startOnKeyFrame = startOnKeyFrame;
	}

	public String getOption()
	{
		return option;
	}

	public void setOption(String option)
	{
		this.option = option;
	}

	public boolean isMoveFirstVideoFrameToZero()
	{
		return moveFirstVideoFrameToZero;
	}

	public void setMoveFirstVideoFrameToZero(boolean moveFirstVideoFrameToZero)
	{
		this.moveFirstVideoFrameToZero = moveFirstVideoFrameToZero;
	}

	public long getCurrentSize()
	{
		return currentSize;
	}

	public void setCurrentSize(long currentSize)
	{
		this.currentSize = currentSize;
	}

	public long getCurrentDuration()
	{
		return currentDuration;
	}

	public void setCurrentDuration(long currentDuration)
	{
		this.currentDuration = currentDuration;
	}

	public String getCurrentFile()
	{
		return currentFile;
	}

	public void setCurrentFile(String currentFile)
	{
		this.currentFile = currentFile;
	}

	public String getRecordingStartTime()
	{
		return recordingStartTime;
	}

	public void setRecordingStartTime(String recordingStartTime)
	{
		this.recordingStartTime = recordingStartTime;
	}

	public String getFileVersionDelegateName()
	{
		return fileVersionDelegateName;
	}

	public void setFileVersionDelegateName(String fileVersionDelegateName)
	{
		this.fileVersionDelegateName = fileVersionDelegateName;
	}
	
	public String getFileFormat()
	{
		return fileFormat;
	}

	public void setFileFormat(String fileFormat)
	{
		this.fileFormat = fileFormat;
	}

	/**
	 * Returns true only when the virtual host, application, instance and a recorder under
	 * recorderName all exist; any missing link leaves the result false. The four identity fields
	 * are overwritten from the request's path variables first, so values set through the
	 * constructor are replaced. Only ClassNotFoundException, SecurityException and
	 * IllegalArgumentException are caught and logged; any other exception propagates to the
	 * caller.
	 */
	public boolean loadObject()
	{
		boolean success = false;
		this.vhost = getStringVariable(Severity.toString(-23 - -4, ""));
		this.appName = getStringVariable(Severity.toString(3 * 5, ""));
		this.instanceName = getStringVariable(Severity.toString(121 + 89, ""));
		this.recorderName = getStringVariable(Severity.toString(47 - 35, ""));
		try
		{
			// If this class cannot be loaded, control jumps to the first catch and the method
			// returns false without touching the host.
			Class.forName(Utils.valueOf("", 374 / 111));
			IVHost vhostObj = VHostSingleton.getInstance(vhost);
			if (vhostObj != null)
			{
				IApplication appObj = vhostObj.getApplication(appName);
				if (appObj != null)
				{
					IApplicationInstance appInstanceObj = appObj.getAppInstance(instanceName);
					if (appInstanceObj != null)
					{
						// The recorders map is keyed by recorder name. containsKey is checked
						// before loadObject(Object) is called, so that method never receives a
						// null recorder from this path.
						Map recordersMap = vhostObj.getLiveStreamRecordManager().getRecordersMap(appInstanceObj);
						if (recordersMap.containsKey(recorderName))
						{
							loadObject(recordersMap.get(recorderName));
							success = true;
						}
					}
				}
			}
		}
		catch (ClassNotFoundException e)
		{
			logException(Utils.valueOf("", 93 - 30), e);
		}
		catch (SecurityException e)
		{
			logException(Severity.toString(36 - 19, ""), e);
		}
		catch (IllegalArgumentException e)
		{
			logException(Utils.valueOf("", 112 - 18), e);
		}

		return success;
	}

	/**
	 * The argument must be an IStreamRecorder, or the cast throws ClassCastException. The
	 * recorder's segmentation type, versioning option, file format and file version delegate must
	 * be non-null, because each is dereferenced without a check.
	 */
	public void loadObject(Object o)
	{
		IStreamRecorder recorder = (IStreamRecorder)o;
		
		// State -1 and state 2 each map to their own label. Every other value, including 0 and 1,
		// falls into the default label.
		switch (recorder.getRecorderState())
		{
			case -1:
				this.recorderState = Utils.valueOf("", 751 / 243);
				break;
			case 2:
				this.recorderState = Utils.valueOf("", 21 * 43);
				break;
			default:
				this.recorderState = Severity.toString(-15 - -49, "");
				break;
		}
		
		String recorderSegmentationType = recorder.getSegmentationType();
		// The comparisons ignore case, so a segmentation type such as "Size" or "SIZE" selects the
		// same branch. Any unrecognised value takes the final else.
		if (recorderSegmentationType.equalsIgnoreCase(Severity.toString(31 * 17, "")))
		{
			this.segmentationType = Utils.valueOf("", 45 + 70);
		}
		else if (recorderSegmentationType.equalsIgnoreCase(Severity.toString(29 * 43, "")))
		{
			this.segmentationType = Severity.toString(45 - -29, "");
		}
		else if (recorderSegmentationType.equalsIgnoreCase(Utils.valueOf("", -39 - -56)))
		{
			this.segmentationType = Severity.toString(25 * 35, "");
		}
		else
		{
			this.segmentationType = Severity.toString(107 / 34, "");	
		}

		String versionOption = recorder.getVersioningOption();
		// Three-way mapping of the versioning option, with the last branch as the catch-all for
		// unmatched values.
		if (versionOption.equalsIgnoreCase(Utils.valueOf("", 705 / 108)))
		{
			this.option = Severity.toString(312 / 48, "");
		}
		else if (versionOption.equalsIgnoreCase(Severity.toString(11 * 55, "")))
		{
			this.option = Severity.toString(1285 / 232, "");
		}
		else
		{
			this.option = Utils.valueOf("", 56 + 50);
		}

		// Splits the two paths with java.io.File. For example, "/content/rec.mp4" gives outputPath
		// "/content", and a base path of "/content/rec.mp4" gives baseFile "rec.mp4".
		this.outputPath = getParentPath(recorder.getFilePath());
		this.baseFile = getFileName(recorder.getBaseFilePath());
		// Upper-casing means a recorder reporting "mp4" is shown as "MP4".
		this.fileFormat = recorder.getFileFormat().toUpperCase();
		this.segmentDuration = recorder.getSegmentDuration();
		this.segmentSize = recorder.getSegmentSize();
		this.segmentSchedule = recorder.getSegmentScheduleString();
		this.recordData = recorder.isRecordData();
		this.startOnKeyFrame = recorder.isStartOnKeyFrame();
		this.recorderErrorString = recorder.getErrorString();
		this.moveFirstVideoFrameToZero = recorder.isMoveFirstVideoFrameToZero();
		this.currentFile = recorder.getCurrentFile();
		this.currentSize = recorder.getCurrentSize();
		this.currentDuration = recorder.getCurrentDuration();
		// Skips formatting when the freshly mapped state equals the compared label or no start
		// time is known, so the date formatter never receives null.
		if (!recorderState.equals(Severity.toString(567 / 135, "")) && recorder.getStartTime() != null)
		{
			this.recordingStartTime = recorder.getStartTime().toString(dateTimeFormatter);
		}
		else
		{
			this.recordingStartTime = "";
		}
		// A fallback template is filled in only when none is set. The delegate check below can
		// still replace it.
		if (StringUtils.isEmpty(fileTemplate))
		{
			this.fileTemplate = Utils.valueOf("", 502 / 154);
		}
		// Records the delegate's class name so the same delegate type can be recreated by
		// saveObject().
		this.fileVersionDelegateName = recorder.getFileVersionDelegate().getClass().getCanonicalName();
		// Only the LiveStreamRecordFileVersionDelegate type exposes a file template. For other
		// delegate types the template keeps its previous or fallback value.
		if (recorder.getFileVersionDelegate() instanceof LiveStreamRecordFileVersionDelegate)
		{
			LiveStreamRecordFileVersionDelegate versionDelegate = (LiveStreamRecordFileVersionDelegate)recorder.getFileVersionDelegate();
			this.fileTemplate = versionDelegate.getFileTemplate();
		}
	}

	public boolean hasWarnings()
	{
		return super.hasWarnings();
	}

	public boolean isValid(ConstraintValidatorContext context)
	{
		return super.isValid(context);
	}

	/**
	 * Case-insensitive comparison, so "CamA" and "cama" compare as 0 and would sort together. A
	 * null recorderName on either side throws NullPointerException.
	 */
	public int compareTo(RecorderConfig o)
	{
		int result = this.recorderName.compareToIgnoreCase(o.recorderName);
		return result;
	}

	/**
	 * Client-side helper. It fills the four path placeholders, builds the resource URL for this
	 * class and fetches it with the given credentials. The result is cast back to RecorderConfig.
	 */
	public static RecorderConfig getObjectFromREST(String vhost, String appName, String instanceName, String recorderName, WMSClientSecurity security)
	{
		Map<String, String> pathMap = new HashMap<String, String>();
		pathMap.put(Severity.toString(52 - 21, ""), vhost);
		pathMap.put(Severity.toString(19 - -55, ""), appName);
		pathMap.put(Severity.toString(59 * 61, ""), instanceName);
		pathMap.put(Severity.toString(47 * 61, ""), recorderName);
		
		Object config = getObjectFromREST(getUrl(pathMap, RecorderConfig.class), RecorderConfig.class, security);
		return (RecorderConfig)config;
	}	
	
	/**
	 * Uses the identity fields already on this object; nothing is re-read from the request. The
	 * message gets the recorder name only after stopRecording returns. When the lookup chain stops
	 * at a null, the default message is kept.
	 */
	public WMSResponse stopRecordingAction(String template)
	{
		RecorderConfig requestObject = this;
       	
    	WMSResponse response = new WMSResponse();
    	response.message = Utils.valueOf("", 27 - 53);
    	response.success = true;
    	
		try
		{
			// A missing class jumps to the ClassNotFoundException handler, which sets its own
			// message. Every other exception's own message becomes the response message.
			Class.forName(Utils.valueOf("", 93 + 87));
			IVHost vhostObj = VHostSingleton.getInstance(requestObject.vhost);
			if (vhostObj != null)
			{
				IApplication appObj = vhostObj.getApplication(requestObject.appName);
				if (appObj != null)
				{
					IApplicationInstance appInstanceObj = appObj.getAppInstance(requestObject.instanceName);
					if (appInstanceObj != null)
					{
				    	vhostObj.getLiveStreamRecordManager().stopRecording(appInstanceObj, requestObject.recorderName);
				    	response.message = Severity.toString(-1 - -31, "") + requestObject.recorderName + Utils.valueOf("", 117 - 3);
					}
				}
			}
		}
		catch (ClassNotFoundException e)
		{
			response.message = Utils.valueOf("", 87 + 100);
			this.logException(Severity.toString(33 * 33, ""), e);
		}
		catch (Exception e)
		{
			response.message = e.getMessage();
			this.logException(Severity.toString(55 * 15, ""), e);
		}

		// When the response is not successful, the error is logged, the status is set to 404 and
		// null is returned. Otherwise the message is logged at info level and the response is
		// returned.
		if (!response.isSuccess())
		{
            this.logError(Severity.toString(127 - 99, "") + response.message);	
        	setStatus(Status.CLIENT_ERROR_NOT_FOUND);
        	return null;
		}
		else
		{
        	this.logInfo(Utils.valueOf("", 23 - -53) + response.message);	
			return response;
		}

	}
	
	/**
	 * Same lookup and response handling as stopRecordingAction(), but it asks the manager to split
	 * the named recorder's current recording.
	 */
	public WMSResponse splitRecordingAction(String template)
	{
		RecorderConfig requestObject = this;
		
    	WMSResponse response = new WMSResponse();
    	response.message = Severity.toString(20 - -31, "");
    	response.success = true;
    	
		try
		{
			Class.forName(Severity.toString(103 + 105, ""));
			IVHost vhostObj = VHostSingleton.getInstance(requestObject.vhost);
			if (vhostObj != null)
			{
				IApplication appObj = vhostObj.getApplication(requestObject.appName);
				if (appObj != null)
				{
					IApplicationInstance appInstanceObj = appObj.getAppInstance(requestObject.instanceName);
					if (appInstanceObj != null)
					{
				    	vhostObj.getLiveStreamRecordManager().splitRecording(appInstanceObj, requestObject.recorderName);
				    	response.message = Utils.valueOf("", 29 * 17) + requestObject.recorderName + Utils.valueOf("", 11 - -16);
					}
				}
			}
		}
		catch (ClassNotFoundException e)
		{
			response.message = Utils.valueOf("", 47 * 11);
			this.logException(Utils.valueOf("", -60 + 91), e);
		}
		catch (Exception e)
		{
			response.message = e.getMessage();
			this.logException(Utils.valueOf("", 43 + 102), e);
		}

		if (!response.isSuccess())
		{
            this.logError(Utils.valueOf("", 1250 / 183) + response.message);	
        	setStatus(Status.CLIENT_ERROR_NOT_FOUND);
        	return null;
		}
		else
		{
        	this.logInfo(Severity.toString(7 * 13, "") + response.message);	
			return response;
		}

	}

	/**
	 * Only vhost and appName are refreshed from the request; instanceName and recorderName come
	 * from the body or the constructor. response.success is set true only after startRecording
	 * returns, so a missing host, application or instance, or a null segmentationType, starts
	 * nothing.
	 */
	public WMSResponse saveObject()
			throws ConfigBase.ConfigBaseException
	{
		RecorderConfig requestObject = this;

    	WMSResponse response = new WMSResponse();
    	this.vhost = getStringVariable(Utils.valueOf("", 33 * 57));
    	this.appName = getStringVariable(Utils.valueOf("", 1075 / 225));

		try
		{
			Class.forName(Severity.toString(31 * 63, ""));
			IVHost vhostObj = VHostSingleton.getInstance(vhost);
			if (vhostObj != null)
			{
				IApplication appObj = vhostObj.getApplication(appName);
				if (appObj != null)
				{
					IApplicationInstance appInstanceObj = appObj.getAppInstance(instanceName);
					if (appInstanceObj != null)
					{
						String contextStr = vhost + "" + appInstanceObj.getContextStr();
				    	
						if (requestObject.segmentationType != null)
						{

							// The parameters are seeded from the application instance, so any
							// setting not assigned below keeps that instance's value.
							StreamRecorderParameters streamRecorderParameters = new StreamRecorderParameters(appInstanceObj);

							// Only the setting that matches the chosen segmentation is copied. For
							// example, the duration branch sets segmentDuration and leaves size
							// and schedule at their instance defaults. Unmatched types take the
							// final else.
							if (segmentationType.equals(Utils.valueOf("", -47 - -31)))
							{
								streamRecorderParameters.segmentationType = Utils.valueOf("", 80 - 15);
								streamRecorderParameters.segmentSchedule = requestObject.segmentSchedule;
							}
							else if (segmentationType.equals(Severity.toString(43 - 18, "")))
							{
								streamRecorderParameters.segmentationType = Utils.valueOf("", -43 - 61);
								streamRecorderParameters.segmentDuration = requestObject.segmentDuration;
							}
							else if (segmentationType.equals(Utils.valueOf("", 71 - 21)))
							{
								streamRecorderParameters.segmentationType = Utils.valueOf("", 822 / 135);
								streamRecorderParameters.segmentSize = requestObject.segmentSize;
							}
							else
							{
								streamRecorderParameters.segmentationType = Utils.valueOf("", 59 * 7);
							}

							// option and fileFormat are dereferenced here, so a null value throws
							// NullPointerException. The generic catch then turns that into the
							// response message.
							if (option.equals(Utils.valueOf("", -47 - 6)))
							{
								streamRecorderParameters.versioningOption = Severity.toString(319 / 104, "");
							}
							else if (option.equals(Utils.valueOf("", 86 - 2)))
							{
								streamRecorderParameters.versioningOption = Utils.valueOf("", 7 * 23);
							}
							else
							{
								streamRecorderParameters.versioningOption = Utils.valueOf("", 45 * 51);
							}

							streamRecorderParameters.recordData = requestObject.recordData;
							streamRecorderParameters.startOnKeyFrame = requestObject.startOnKeyFrame;
							streamRecorderParameters.moveFirstVideoFrameToZero = requestObject.moveFirstVideoFrameToZero;

							if (!StringUtils.isEmpty(requestObject.outputPath))
								streamRecorderParameters.outputPath = requestObject.outputPath;
							if (!StringUtils.isEmpty(requestObject.baseFile))
								streamRecorderParameters.outputFile = requestObject.baseFile;
							
							// Two-way choice: one recognised format string, and every other value,
							// including lower case, maps to the other format.
							if (fileFormat.equals(Severity.toString(641 / 121, "")))
								streamRecorderParameters.fileFormat = Severity.toString(3 * 23, "");
							else
								streamRecorderParameters.fileFormat = Utils.valueOf("", 31 * 11);
							
							if (!StringUtils.isEmpty(fileTemplate))
								streamRecorderParameters.fileTemplate = fileTemplate;

							if (!StringUtils.isEmpty(fileVersionDelegateName))
							{
	        					try
	        					{
	        						// Passing initialize=false loads the class without running its
	        						// static initializers until newInstance(). The class must
	        						// implement IStreamRecorderFileVersionDelegate and have an
	        						// accessible no-argument constructor.
	        						Class objClass = java.lang.Class.forName(fileVersionDelegateName, false, RecorderConfig.class.getClassLoader());
	        						if (objClass != null && IStreamRecorderFileVersionDelegate.class.isAssignableFrom(objClass))
	        						{
	        							IStreamRecorderFileVersionDelegate versionDelegate = (IStreamRecorderFileVersionDelegate)objClass.newInstance();
	        							streamRecorderParameters.fileVersionDelegate = versionDelegate;
	        						}
	        						else
	        						{
		        						// A name that does not implement the interface is only
		        						// warned about. Recording still starts, with the delegate
		        						// left as the parameters' default.
		        						logWarn(Utils.valueOf("", 1 + 122) + fileVersionDelegateName + Severity.toString(18 + 115, ""));		        					
	        						}
	        					}
	        					catch(Exception e)
	        					{
	        						logException(Utils.valueOf("", 178 / 40) + fileVersionDelegateName + " ", e);
	        					}
							}
					    	// Recording starts only after every parameter above is set; parameters
					    	// changed after this call are not seen by the manager.
					    	vhostObj.getLiveStreamRecordManager().startRecording(appInstanceObj, requestObject.recorderName, streamRecorderParameters);
					    	response.success = true;
												
						}
					}
				}
			}
		}
		catch (ClassNotFoundException e)
		{
			response.message = Utils.valueOf("", 42 - -52);
			this.logException(Severity.toString(9 + 120, ""), e);
		}
		catch (Exception e)
		{
			response.message = e.getMessage();
			this.logException(Severity.toString(95 - 35, ""), e);
		}

		if (!response.isSuccess())
		{
            this.logError(Severity.toString(55 - -8, "") + response.message);	
        	setStatus(Status.CLIENT_ERROR_NOT_FOUND);
        	return null;
		}
		else
		{
			// On success, any message set earlier is replaced by a fixed text before it is logged
			// and returned.
			response.message = Utils.valueOf("", 447 / 70);
            this.logInfo(Utils.valueOf("", 440 / 71) + response.message);	
			return response;
		}
	}

	/**
	 * Always reports the resource as present, whatever the recorder's actual state.
	 */
	public boolean exists()
	{
		return true;
	}
	
	/**
	 * Returns null for null input and "" when the path has no directory. For example, "rec.mp4"
	 * gives "" and "/content/rec.mp4" gives "/content".
	 */
	private static String getParentPath(String fileName)
	{
		if (fileName != null)
		{
			String path = new File(fileName).getParent(); 
			if (path == null)
				path = "";
			return path;
		}
		return null;
	}

	/**
	 * Returns the last path element, so "/content/rec.mp4" gives "rec.mp4". A null input gives
	 * null.
	 */
	private static String getFileName(String fileName)
	{
		if (fileName != null)
		{
			String path = new File(fileName).getName(); 
			return path;
		}
		return null;
	}

}
