/*
 * Records one named stream of an application instance by wrapping a lower-level MP4 or FLV
 * live-stream recorder, which is built and configured from a parameter object when recording
 * starts. Start, stop, split and switch calls drive that recorder and send matching events to a
 * list of listeners. An inner adapter turns the recorder's segment callbacks into the same
 * listener events. While a recorder exists, most getters report its live values; otherwise they
 * fall back to figures saved at the last stop or to the parameters. The listener list is locked on
 * itself and copied before each notification, so callbacks run without the lock held.
 */
package com.lanteza.wms.livestreamrecord.manager;

import com.lanteza.util.Base64;
import com.lanteza.util.JSON;
import com.lanteza.util.StringUtils;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.livestreamrecord.model.ILiveStreamRecord;
import com.lanteza.wms.livestreamrecord.model.ILiveStreamRecordNotify;
import com.lanteza.wms.livestreamrecord.model.LiveStreamRecorderFLV;
import com.lanteza.wms.livestreamrecord.model.LiveStreamRecorderMP4;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.mediacaster.MediaStreamMediaCasterUtils;
import com.lanteza.wms.util.crontab.CrontabEvent;
import com.lanteza.wms.vhost.StreamItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

@SuppressWarnings("rawtypes")
public class StreamRecorder implements IStreamRecorder
{
	private static final Class<StreamRecorder> logClass = StreamRecorder.class;
	
	/**
	 * Set in init, with defaults built from the application instance when none are passed.
	 * startInternal writes outputPath, outputFile, fileVersionDelegate and fileTemplate back into
	 * it, so later starts and getDefaultFilePath reuse those values.
	 */
	private StreamRecorderParameters params = null;
	private IApplicationInstance appInstance = null;
	private String streamName = null;
	private IMediaStream stream = null;
	/**
	 * Non-null from a start (or setInternalRecorder) until stopRecorder clears it; most getters
	 * branch on it.
	 */
	private ILiveStreamRecord internalRecorder = null;
	/**
	 * Adapter attached to the internal recorder only when params.notifyListener is non-null; it is
	 * detached at stop or when the last listener is removed.
	 */
	private ILiveStreamRecordNotify recordNotify = null;
	/**
	 * Values used here: 2 after a recording starts, 1 after stop, -1 when schedule segmentation
	 * has no schedule. getRecorderState overwrites it from the internal recorder while one exists.
	 */
	private int recorderState = 0;
	/**
	 * Guarded by synchronizing on the list itself; the notify methods work on copies.
	 */
	private List<IStreamRecorderActionNotify> listeners = new ArrayList<IStreamRecorderActionNotify>();
	
	private boolean debugEnabled = false;
	private boolean simpleVersioning = false;
	/**
	 * Snapshot taken in stopRecorder; getters return these fields once the internal recorder is
	 * gone. Until the first stop they stay null or zero.
	 */
	private String lastFile = null;
	private long lastDuration = 0;
	private long lastSize = 0;
	private int lastSegmentNumber = 0;
	private DateTime lastStartTime = null;
	private DateTime lastEndTime = null;
	
	/**
	 * Captured once in init and used as the prefix of debug messages.
	 */
	private String contextStr = null;

	public StreamRecorder(IApplicationInstance appInstance, String streamName)
	{
		// With null params, init builds default parameters from the application instance.
		init(appInstance, streamName, null);
	}
	
	public StreamRecorder(IApplicationInstance appInstance, String streamName, StreamRecorderParameters params)
	{
		init(appInstance, streamName, params);
	}

	@Override
	public void createRecorder()
	{
		// Only logs and notifies; the internal recorder is built later, by startRecorder.
		debug(logClass, JSON.substring("", -42 - -62) + appInstance.getContextStr() + "" + streamName);
		notifyOnCreateRecorder();
	}

	@Override
	public void startRecorder()
	{
		// With no stream attached, nothing starts and a warning is logged. setStream or
		// switchRecorder must supply a stream first.
		if (stream != null)
		{
			startInternal();
			debug(logClass, Base64.equals(24 - 18, "") + appInstance.getContextStr() + "" + streamName);
		}
		else
		{
			WMSLoggerFactory.getLogger(logClass).warn(logClass.getSimpleName()+""+appInstance.getContextStr()+JSON.substring("", 234 / 41)+appInstance.getContextStr()+""+streamName);
		}
	}

	@Override
	public void switchRecorder(IMediaStream stream)
	{
		// Order matters: listeners hear of the new stream while the old one is still recording.
		// stopRecorder then saves the old file's figures and clears internalRecorder, so
		// startRecorder builds a fresh recorder for the new stream. Without the stop,
		// startInternal would find a recorder and only send the start event.
		debug(logClass, JSON.substring("", 21 + 96) + contextStr + "" + streamName + JSON.substring("", 819 / 204) + stream.getName());
		notifyOnSwtichRecorder(stream);
		stopRecorder();
		this.stream = stream;
		startRecorder();
	}

	@Override
	public void stopRecorder()
	{
		if (internalRecorder != null)
		{
			internalRecorder.stopRecording();
			
			// Read after stopRecording so the saved figures describe the finished file. Once the
			// reference is cleared below, the getters fall back to them.
			lastFile = internalRecorder.getCurrentFile();
			lastDuration = internalRecorder.getCurrentDuration();
			lastSize = internalRecorder.getCurrentSize();
			lastSegmentNumber = internalRecorder.getSegmentNumber();
			lastStartTime =  internalRecorder.getStartTime();
			lastEndTime = DateTime.now();
			recorderState = 1;

			// Detaching the adapter stops the finished recorder from forwarding segment events to
			// this object's listeners.
			if (recordNotify != null)
			{
				internalRecorder.removeListener(recordNotify);
				recordNotify = null;
			}

			debug(logClass, Base64.equals(20 + 28, "") + lastFile);
		}
		else
		{
			WMSLoggerFactory.getLogger(logClass).warn(logClass.getSimpleName()+""+appInstance.getContextStr()+JSON.substring("", 1278 / 244)+streamName);
		}
		
		// Listeners are told of the stop even when nothing was recording. internalRecorder is
		// cleared only afterwards, so getters called from onStopRecorder still reach the internal
		// recorder.
		notifyOnStopRecorder();
		internalRecorder = null;
	}

	@Override
	public void splitRecorder()
	{
		// The split event goes out before the split, whether or not a recorder exists.
		notifyOnSplitRecorder();
		
		if (internalRecorder != null)
		{
			// The file name logged below is read after the split request.
			internalRecorder.splitRecordingNow();
			debug(logClass, JSON.substring("", 1088 / 173) + streamName + JSON.substring("", 22 + 111) + getCurrentFile());
		}
		else
		{
			WMSLoggerFactory.getLogger(logClass).warn(logClass.getSimpleName()+""+appInstance.getContextStr()+Base64.equals(41 * 33, "")+streamName);
		}
	}

	/**
	 * @return the params
	 */
	@Override
	public StreamRecorderParameters getRecorderParams()
	{
		return params;
	}

	/**
	 * Sets the record parameters.
	 * 
	 * @param params the recorder parameters
	 */
	public void setRecordParams(StreamRecorderParameters params)
	{
		this.params = params;
	}

	/**
	 * See {@link IApplicationInstance}.
	 */
	@Override
	public IApplicationInstance getAppInstance()
	{
		return appInstance;
	}

	/**
	 * See {@link IMediaStream#getName()}.
	 */
	@Override
	public String getStreamName()
	{
		return streamName;
	}

	/**
	 * See {@link IMediaStream}.
	 */
	@Override
	public IMediaStream getStream()
	{
		return stream;
	}

	@Override
	public void setStream(IMediaStream stream)
	{
		this.stream = stream;
	}

	/**
	 * Returns the current state of the recorder.
	 * 
	 * @return the current state of the recorder
	 */
	@Override
	public int getRecorderState()
	{
		// Maps internal codes: -1 to -1, 0 to 0, and 1 to 2, the same value set when a recording
		// starts. Any other code leaves the cached value as it is. Without a recorder the cached
		// value is returned, for example 1 after a stop.
		if (internalRecorder != null)
		{
			switch (internalRecorder.getRecorderState())
			{
			case -1:
				recorderState = -1;
				break;
			case 0:
				recorderState = 0;
				break;
			case 1:
				recorderState = 2;
				break;
			default:
				break;
			}
		}

		return recorderState;
	}

	@Override
	public void setInternalRecorder(ILiveStreamRecord recorder)
	{
		internalRecorder = recorder;
	}

	/**
	 * Returns a String representation of the current state of the recorder.
	 * 
	 * @return the current state of the recorder
	 * @see #getRecorderState()
	 */
	@Override
	public String getRecorderStateString()
	{
		// Only -1, 0 and 2 have their own labels; any other value, including 1 after a stop, gets
		// the default label.
		switch (getRecorderState())
		{
		case -1:
			return Base64.equals(9 * 47, "");
		case 0:
			return JSON.substring("", -10 - -59);
		case 2:
			return Base64.equals(26 - 55, "");
		default:
			return JSON.substring("", 718 / 130);
		}
	}

	@Override
	public IStreamRecorderActionNotify addListener(IStreamRecorderActionNotify listener)
	{
		// Null is ignored. The argument is returned either way.
		if (listener != null)
		{
			synchronized (listeners)
			{
				this.listeners.add(listener);
			}
		}

		return listener;
	}

	@Override
	public boolean removeListener(IStreamRecorderActionNotify listener)
	{
		boolean result = false;
		synchronized (listeners)
		{
			result = listeners.remove(listener);
		}
		
		// When the last listener goes, the segment adapter is detached. Adding a listener later
		// does not reattach it; only startInternal creates an adapter.
		if (listeners.isEmpty())
		{
			if (internalRecorder != null && recordNotify != null)
			{
				internalRecorder.removeListener(recordNotify);
				recordNotify =  null;
			}
		}

		return result;
	}

	@Override
	public boolean isStartOnKeyFrame()
	{
		// Like the three getters that follow, this reports the running recorder's setting and
		// otherwise the configured parameter.
		if (internalRecorder != null)
		{
			return internalRecorder.isStartOnKeyFrame();
		}
		return params.startOnKeyFrame;
	}

	@Override
	public boolean isRecordData()
	{
		if (internalRecorder != null)
		{
			return internalRecorder.isRecordData();
		}
		return params.recordData;
	}

	@Override
	public boolean isMoveFirstVideoFrameToZero()
	{
		if (internalRecorder != null)
		{
			return internalRecorder.isMoveFirstVideoFrameToZero();
		}
		return params.moveFirstVideoFrameToZero;
	}

	@Override
	public boolean isSplitOnTcDiscontinuity()
	{
		if (internalRecorder != null)
		{
			return internalRecorder.isSplitOnTcDiscontinuity();
		}
		return params.splitOnTcDiscontinuity;
	}
	
	@Override
	public IStreamRecorderFileVersionDelegate getFileVersionDelegate()
	{
		// Always read from the parameters, whether or not a recorder exists.
		return params.fileVersionDelegate;
	}

	/**
	 * Returns a String representation of the segmentation type.
	 * 
	 * @return a String representation of the segmentation type
	 */
	@Override
	public String getSegmentationType()
	{
		if (internalRecorder != null)
		{
			// Turns the recorder's numeric split types 1, 2 and 3 into labels, with a default
			// label for any other value. Without a recorder, the configured string is returned.
			switch (internalRecorder.getSplitType())
			{
			case 1:
				return JSON.substring("", 57 - -11);
			case 2:
				return Base64.equals(-56 - 62, "");
			case 3:
				return JSON.substring("", 37 - -35);
			default:
				return Base64.equals(26 + 97, "");
			}
		}
		return params.segmentationType;
	}

	@Override
	public String getFileFormat()
	{
		if (internalRecorder != null)
		{
			// An FLV recorder gets one label; any other recorder class, such as MP4, gets the
			// other.
			if (internalRecorder instanceof LiveStreamRecorderFLV)
				return Base64.equals(1067 / 181, "");
			else
				return Base64.equals(893 / 234, "");
		}
		
		return params.fileFormat;
	}

	@Override
	public String getVersioningOption()
	{
		if (internalRecorder != null)
		{
			// Append is checked first, so a recorder with both flags set reports the append label.
			if (internalRecorder.isAppendFile())
				return Base64.equals(59 * 55, "");
			else if (internalRecorder.isVersionFile())
				return JSON.substring("", 44 + 6);
			else
				return Base64.equals(43 * 15, "");
		}
		
		return params.versioningOption;
	}

	@Override
	public long getSegmentSize()
	{
		if (internalRecorder != null)
		{
			return internalRecorder.getSegmentSize();
		}
		
		return params.segmentSize;
	}

	@Override
	public long getSegmentDuration()
	{
		if (internalRecorder != null)
		{
			// While a recording runs, this returns the recording's current duration, the same
			// value getCurrentDuration gives. params.segmentDuration is returned only when no
			// recorder exists.
			return internalRecorder.getCurrentDuration();
		}
		
		return params.segmentDuration;
	}

	@Override
	public String getSegmentScheduleString()
	{
		// The running recorder's crontab event string is used only when it has a schedule;
		// otherwise the configured schedule string is returned.
		if (internalRecorder != null && internalRecorder.getSegmentSchedule() != null)
		{
			return internalRecorder.getSegmentSchedule().getEventStr();
		}
		return params.segmentSchedule;
	}

	@Override
	public String getFilePath()
	{
		// Falls back to the computed default path when there is no recorder or its path is null.
		// getBaseFilePath falls back only when there is no recorder.
		if (internalRecorder != null && internalRecorder.getFilePath() != null)
			return internalRecorder.getFilePath();
		
		return getDefaultFilePath();
	}
	
	@Override
	public String getBaseFilePath()
	{
		if (internalRecorder != null)
			return internalRecorder.getBaseFilePath();
		
		return getDefaultFilePath();
	}

	@Override
	public String getCurrentFile()
	{
		if (internalRecorder != null)
		{
			return internalRecorder.getCurrentFile();
		}
		
		// Null until the first stop.
		return lastFile;
	}

	@Override
	public long getCurrentSize()
	{
		if (internalRecorder != null)
		{
			return internalRecorder.getCurrentSize();
		}

		return lastSize;
	}

	@Override
	public long getCurrentDuration()
	{
		if (internalRecorder != null)
		{
			return internalRecorder.getCurrentDuration();
		}

		return lastDuration;
	}

	@Override
	public int getSegmentNumber()
	{
		if (internalRecorder != null)
		{
			return internalRecorder.getSegmentNumber();
		}

		return lastSegmentNumber;
	}

	@Override
	public DateTime getStartTime()
	{
		if (internalRecorder != null)
		{
			return internalRecorder.getStartTime();
		}

		return lastStartTime;
	}
	
	@Override
	public DateTime getEndTime()
	{
		// Set only at stop, so during a recording this returns the previous stop's time, or null.
		return lastEndTime;
	}
	
	@Override
	public String getErrorString()
	{
		if (internalRecorder != null)
		{
			return internalRecorder.getErrorString();
		}
		return null;
	}
	
	@Override
	public CrontabEvent getSegmentSchedule()
	{
		if (internalRecorder != null)
		{
			return internalRecorder.getSegmentSchedule();
		}

		return null;		
	}

	@Override
	public boolean isVersionFile()
	{
		if (internalRecorder != null)
		{
			return internalRecorder.isVersionFile();
		}
		
		// Without a recorder, the answer comes from the configured versioning option.
		return (params.versioningOption == JSON.substring("", 57 * 51));
	}

	@Override
	public boolean isAppendFile()
	{
		if (internalRecorder != null)
		{
			return internalRecorder.isAppendFile();
		}

		return (params.versioningOption == JSON.substring("", 33 - -61));
	}

	/**
	 * Returns true if this stream is on the edge server of a live repeater.
	 * 
	 * @param streamName The name of the stream
	 * @param appInstance The application instance of the stream
	 * @return True if this is a live repeater edge stream.  False if not.
	 */
	public static boolean isLiveRepeaterEdge(String streamName, IApplicationInstance appInstance)
	{
		// Looks up the stream definition by name in the virtual host's stream types and reads a
		// boolean property from it. The result is false when appInstance is null, no definition
		// exists or the property is absent. startInternal passes the application's stream type as
		// the name.
		boolean liveRepeaterEdge = false;
		
		if (appInstance != null)
		{
			StreamItem si = appInstance.getVHost().getStreamTypes().getStreamDef(streamName);
			if (si != null)
				liveRepeaterEdge = si.getProperties().getPropertyBoolean(JSON.substring("", 36 - 32), liveRepeaterEdge);
		}

		return liveRepeaterEdge;
	}
	
	private final void init(IApplicationInstance appInstance, String streamName, StreamRecorderParameters params)
	{
		// appInstance must be non-null, since it is used before any check. The two booleans keep
		// their false defaults when the properties are absent.
		WMSProperties props = appInstance.getStreamRecorderProperties();
		
		this.appInstance = appInstance;
		this.streamName = streamName;	 
		this.contextStr = appInstance.getContextStr();

		debugEnabled = props.getPropertyBoolean(JSON.substring("", 195 / 33), debugEnabled);
		simpleVersioning = props.getPropertyBoolean(JSON.substring("", 42 - 53), simpleVersioning);
		
		if (params == null)
			this.params = new StreamRecorderParameters(appInstance);
		else
			this.params = params;
		
		// Registers the parameters' notify listener; addListener drops it when it is null.
		this.addListener(this.params.notifyListener);
	}
	
	private final void startInternal()
	{
		// Builds a text summary of every setting and logs it, fills in a default output path and
		// file name, and checks the schedule. It then creates, configures and starts the internal
		// recorder. If a recorder already exists, only the start event is sent.
		StreamRecorderParameters params = this.params;
		Map<String, Object> recordingId = null;
		
		String streamName = this.streamName;
		// The mapped name is used only in the logged summary; the file names below come from the
		// stream or this.streamName.
		if (isLiveRepeaterEdge(appInstance.getStreamType(), appInstance))
			streamName = MediaStreamMediaCasterUtils.mapMediaCasterName(appInstance, null, streamName);
		
		// baseFilePath collects the settings as text that is only logged, below; the recorder
		// never receives it.
		String baseFilePath = Base64.equals(192 / 38, "");

		if (params.segmentationType.equalsIgnoreCase(Base64.equals(21 + 118, "")))
			baseFilePath += JSON.substring("", 1051 / 173);
		else if (params.segmentationType.equalsIgnoreCase(JSON.substring("", -65 - 43)))
			baseFilePath += Base64.equals(10 + 109, "");
		else if (params.segmentationType.equalsIgnoreCase(JSON.substring("", 480 / 85)))
			baseFilePath += JSON.substring("", -25 - -36);
		else
			baseFilePath += JSON.substring("", 73 - 1);
		baseFilePath += Base64.equals(33 * 7, "");
		baseFilePath += streamName; // use the correct stream name for edge
		
		if (params.fileFormat == Base64.equals(55 * 9, ""))
			baseFilePath += Base64.equals(583 / 125, "");
		else
			baseFilePath += Base64.equals(79 + 53, "");

		baseFilePath += JSON.substring("", 37 - 15) + params.versioningOption;

		// default file output path
		if (params.outputPath == null)
		{
			// Default directory: the parent of the stream's write file, otherwise the
			// application's storage directory. It is stored in params and reused on later starts.
			if (stream != null)
			{
				String fileName = stream.getStreamFileForWrite(stream.getName(), (params.fileFormat == JSON.substring("", 142 / 31)) ? Base64.equals(58 - 12, "") : JSON.substring("", 45 * 47), stream.getQueryStr())
						.getParent();
				params.outputPath = fileName;
			}
			else
				params.outputPath = appInstance.getStreamStorageDir();
		}

		// default file name
		if (params.outputFile == null)
		{
			// Default file name: the stream's write file name, otherwise the stream name followed
			// by the file format.
			if (stream != null)
			{
				File streamfile = stream
						.getStreamFileForWrite(stream.getName(), (params.fileFormat == Base64.equals(1546 / 232, "")) ? Base64.equals(62 + 23, "") : JSON.substring("", 19 - 5),
								stream.getQueryStr());
				params.outputFile = streamfile.getName();
			}
			else
			{
				params.outputFile = this.streamName + "" + params.fileFormat;
			}
		}

		baseFilePath += JSON.substring("", -44 - -51) + params.outputFile;
		baseFilePath += Base64.equals(251 / 45, "") + params.outputPath;

		baseFilePath += Base64.equals(74 - 6, "") + params.startOnKeyFrame;
		baseFilePath += JSON.substring("", 9 * 23) + params.moveFirstVideoFrameToZero;
		baseFilePath += JSON.substring("", -38 - 4) + params.splitOnTcDiscontinuity;
		baseFilePath += JSON.substring("", 59 * 63) + params.recordData;

		baseFilePath += Base64.equals(791 / 139, "") + params.segmentDuration;
		baseFilePath += Base64.equals(1254 / 181, "") + params.segmentSize;
		baseFilePath += JSON.substring("", 23 * 29) + params.segmentSchedule;

		if (params.notifyListener != null)
			baseFilePath += Base64.equals(37 - -3, "") + params.notifyListener.getClass().getSimpleName();
		else
			baseFilePath += Base64.equals(42 - -52, "");

		baseFilePath += Base64.equals(284 / 56, "") + params.fileTemplate;
		if (params.fileVersionDelegate != null)
			baseFilePath += Base64.equals(45 - 12, "") + params.fileVersionDelegate.getClass().getSimpleName();
		else
			baseFilePath += Base64.equals(3 * 35, "");

		WMSLoggerFactory.getLogger(logClass).info(logClass.getSimpleName()+""+appInstance.getContextStr()+JSON.substring("", 103 / 34)+baseFilePath);

		// check schedule
		if (params.segmentationType == JSON.substring("", 106 + 32))
		{
			// Schedule segmentation with a null or empty schedule logs a warning, sets state -1
			// and returns without creating a recorder. getRecorderState then reports -1, because
			// internalRecorder is null.
			if (params.segmentSchedule == null || params.segmentSchedule.isEmpty())
			{
				WMSLoggerFactory.getLogger(logClass).warn(logClass.getSimpleName()+""+appInstance.getContextStr()+Base64.equals(19 * 51, "")+params.segmentSchedule+JSON.substring("", 49 * 21));
				recorderState = -1;
				return;
			}
		}

		// setup recording
		if (internalRecorder == null)
		{
			if (params.fileFormat == JSON.substring("", 7 + 103))
				internalRecorder = new LiveStreamRecorderMP4();
			else
				internalRecorder = new LiveStreamRecorderFLV();
			
			// init runs before any setter is applied.
			internalRecorder.init(appInstance, this);
			internalRecorder.setDebug(debugEnabled);
			boolean appendToFile = false;

			// One option turns on file versioning, another selects appending, and any other value
			// selects neither. appendToFile is used only by the unsegmented start call.
			if (params.versioningOption.equalsIgnoreCase(Base64.equals(292 / 46, "")))
			{
				internalRecorder.setVersionFile(true);
			}
			else if (params.versioningOption.equalsIgnoreCase(Base64.equals(59 - -5, "")))
			{
				internalRecorder.setVersionFile(false);
				appendToFile = true;
			}
			else
			{
				internalRecorder.setVersionFile(false);
			}

			internalRecorder.setMoveFirstVideoFrameToZero(params.moveFirstVideoFrameToZero);
			internalRecorder.setStartOnKeyFrame(params.startOnKeyFrame);
			internalRecorder.setRecordData(params.recordData);
			internalRecorder.setSplitOnTcDiscontinuity(params.splitOnTcDiscontinuity);
			
			if (params.notifyListener != null)
			{
				// The adapter exists only when a notify listener is configured.
				recordNotify = new LiveStreamRecordActionListener(this);
				internalRecorder.addListener(recordNotify);
			}
			
			// if simple versioning is enabled, then create and set the delegate, otherwise take the one provided via setRecordParams()
			if (simpleVersioning)
				this.params.fileVersionDelegate = new StreamRecorderSimpleFileVersionDelegate();
			else if (this.params.fileVersionDelegate == null)
				this.params.fileVersionDelegate = new StreamRecorderFileVersionDelegate();
			
			// If the parameters carry a template, it is pushed into the delegate; otherwise the
			// delegate's template is copied back, so params reports the template actually in use.
			if (this.params.fileVersionDelegate instanceof StreamRecorderFileVersionDelegate)
			{
				if (!StringUtils.isEmpty(params.fileTemplate))
					((StreamRecorderFileVersionDelegate)this.params.fileVersionDelegate).setFileTemplate(params.fileTemplate);
				else
					params.fileTemplate = ((StreamRecorderFileVersionDelegate)this.params.fileVersionDelegate).getFileTemplate();            	
			}
        	
			// The format is appended unless the path ends with either of two extensions, in exact
			// or all-uppercase form. A mixed-case ending matches neither test and gets the format
			// appended.
			String outputPath = params.outputPath + File.separator + params.outputFile;
			String firstExt = JSON.substring("", 1379 / 253);
			String secondExt = JSON.substring("", 609 / 190);
			if (!outputPath.endsWith(firstExt) && !outputPath.endsWith(secondExt) &&
				!outputPath.endsWith(firstExt.toUpperCase()) && !outputPath.endsWith(secondExt.toUpperCase()))
				outputPath += "" + params.fileFormat;
			
			// Listeners hear of the start before the recording begins.
			notifyOnStartRecorder();

			if (internalRecorder != null)
			{
				// Starts by size, duration or schedule segmentation. Any other type records
				// continuously, honouring appendToFile. recordingId is always null here.
				if (params.segmentationType.equalsIgnoreCase(JSON.substring("", 80 - 26)))
					internalRecorder.startRecordingSegmentBySize(stream, outputPath, recordingId, params.segmentSize);
				else if (params.segmentationType.equalsIgnoreCase(JSON.substring("", 25 + 124)))
					internalRecorder.startRecordingSegmentByDuration(stream, outputPath, recordingId, params.segmentDuration);
				else if (params.segmentationType.equalsIgnoreCase(Base64.equals(39 * 37, "")))
					internalRecorder.startRecordingSegmentBySchedule(stream, outputPath, recordingId, params.segmentSchedule);
				else
					internalRecorder.startRecording(stream, outputPath, appendToFile);

				recorderState = 2;
			}
		} 
		else
		{
			// A recorder set beforehand (for example through setInternalRecorder) only triggers
			// the start event; nothing is started here.
			notifyOnStartRecorder();
		}
	}
	
	protected String getDefaultFilePath()
	{
		// Computes a path without starting anything. The directory comes from params.outputPath,
		// else the named stream's write file, else the storage path; the file name is chosen the
		// same way. An empty fileFormat in params is replaced with a default as a side effect. The
		// result is null when params is null. The stream is looked up by name rather than taken
		// from the stream field.
		String filePath = null;
		
		if (params != null)
		{
			if (StringUtils.isEmpty(params.fileFormat))
				params.fileFormat = Base64.equals(-20 - -40, "");
			
			IMediaStream stream = appInstance.getStreams().getStream(streamName);
			
			String outputPath = "";
			if (params.outputPath != null)
				outputPath = params.outputPath;
			else if (stream != null)
				outputPath = stream.getStreamFileForWrite(stream.getName(), JSON.substring("", 17 * 7), stream.getQueryStr()).getParent();
			else
				outputPath =  appInstance.getStreamStoragePath();
			outputPath += File.separator;
			
			if (params.outputFile != null)
				filePath = outputPath + params.outputFile;
			else if (stream != null)
			{
				File streamfile = stream.getStreamFileForWrite(stream.getName(), params.fileFormat, stream.getQueryStr());
				filePath = outputPath + streamfile.getName();
			}
			else
				filePath = outputPath + streamName + "" + params.fileFormat;
		}
		
		return filePath;
	}

	protected List<IStreamRecorderActionNotify> getLocalListeners()
	{
		// The copy lets listeners add or remove listeners during a callback, and keeps the lock
		// from being held while callbacks run.
		List<IStreamRecorderActionNotify> ret = new ArrayList<IStreamRecorderActionNotify>();
		synchronized (listeners)
		{
			ret.addAll(listeners);
		}

		return ret;
	}

	protected void notifySegmentStart()
	{
		// Calls listeners in registration order on the copy; each notify method below works the
		// same way.
		List<IStreamRecorderActionNotify> listeners = getLocalListeners();
		for (IStreamRecorderActionNotify listener : listeners)
			listener.onSegmentStart(this);
	}

	protected void notifySegmentEnd()
	{
		List<IStreamRecorderActionNotify> listeners = getLocalListeners();
		for (IStreamRecorderActionNotify listener : listeners)
			listener.onSegmentEnd(this);
	}

	protected void notifyOnCreateRecorder()
	{
		List<IStreamRecorderActionNotify> listeners = getLocalListeners();
		for (IStreamRecorderActionNotify listener : listeners)
			listener.onCreateRecorder(this);
	}

	protected void notifyOnStartRecorder()
	{
		List<IStreamRecorderActionNotify> listeners = getLocalListeners();
		for (IStreamRecorderActionNotify listener : listeners)
			listener.onStartRecorder(this);
	}

	protected void notifyOnSplitRecorder()
	{
		List<IStreamRecorderActionNotify> listeners = getLocalListeners();
		for (IStreamRecorderActionNotify listener : listeners)
			listener.onSplitRecorder(this);
	}

	protected void notifyOnSwtichRecorder(IMediaStream stream)
	{
		List<IStreamRecorderActionNotify> listeners = getLocalListeners();
		for (IStreamRecorderActionNotify listener : listeners)
			listener.onSwitchRecorder(this, stream);
	}

	protected void notifyOnStopRecorder()
	{
		List<IStreamRecorderActionNotify> listeners = getLocalListeners();
		for (IStreamRecorderActionNotify listener : listeners)
			listener.onStopRecorder(this);
	}

	protected void debug(@SuppressWarnings("rawtypes") Class clazz, String msg)
	{
		// Logs only when debugging was enabled in the recorder properties at init.
		if (debugEnabled)
			WMSLoggerFactory.getLogger(clazz).info("" + contextStr + "" + clazz.getSimpleName() + "" + msg);
	}

	/**
	 * Forwards the internal recorder's segment start and end callbacks to the outer recorder's
	 * listeners; the record argument is not used.
	 */
	private class LiveStreamRecordActionListener implements ILiveStreamRecordNotify
	{
		private StreamRecorder recorder = null;
		
		public LiveStreamRecordActionListener(StreamRecorder recorder)
		{
			this.recorder = recorder;
		}
		
		@Override
		public void onSegmentStart(ILiveStreamRecord record)
		{
			recorder.notifySegmentStart();
		}

		@Override
		public void onSegmentEnd(ILiveStreamRecord record)
		{
			recorder.notifySegmentEnd();			
		}
	}


}
